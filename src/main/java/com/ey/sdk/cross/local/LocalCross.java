/*
 * Manages a list of promoted apps, each stored as a CrossInfo keyed by package name. init parses
 * bundled "cross_data" and then requests cloud config. The cloud callback, loadCrossData, stores
 * newer data and parses it again. getCrossList picks entries that have a picture for a given type,
 * sorts them and returns them as JSON. crossAction handles shows and clicks: it sends a tracking
 * GET on a background thread, opens the app or a store page, and logs an event. Every listing,
 * show and click lowers the entry's weight. Weights are kept per package under "cross."+package,
 * so later parses reuse them.
 */
package com.ey.sdk.cross.local;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.cross.IBCross;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.cross.local.base.CrossInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalCross extends IBCross {

    public Context context;
    /**
     * Keyed by package name; parseCrossData adds or replaces entries and only init clears the map,
     * so a package missing from newer data stays in it.
     */
    public final HashMap<String, CrossInfo> crossInfos = new HashMap<>();
    /**
     * Last known cross_data string, kept in memory so loadCrossData can compare new data without
     * reading storage again.
     */
    public String cacheJson;

    /**
     * The description is a JSON object keyed by language code. For example, a device set to "fr"
     * with no "fr" key uses "en". The result is null when the description is empty, the chosen key
     * holds no object, or parsing throws.
     */
    public final JSONObject getLocalizedDescription(CrossInfo info) {
        try {
            JSONObject localDesc = null;
            if (!TextUtils.isEmpty(info.getDescription())) {
                JSONObject jsonObject = new JSONObject(info.getDescription());
                Locale locale = context.getResources().getConfiguration().locale;
                String language = locale.getLanguage();
                Log.d("cross ============================ language:" + language);
                String localeKey = TextUtils.isEmpty(language) || !jsonObject.has(language) ? "en" : language;//language转英文
                localDesc = jsonObject.optJSONObject(localeKey);
            }
            return localDesc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //    打开app store或商店，集中在一处处理跳转
    public final void openStore(CrossInfo info, String subSite) {
        // An installed app is launched directly, with the reward data attached as an extra when
        // present; nothing happens if it has no launch intent.
        if (isAppInstalled(info.getPackageName())) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.getPackageName());
            if (intent != null) {
                if (!TextUtils.isEmpty(info.getRewardData())) {
                    Log.d("cross ============================ reward:" + info.getRewardData());
                    intent.putExtra("REWARD_CROSS_DATA", info.getRewardData());
                }
                context.startActivity(intent);
            }
        } else {
            final String packageName = info.getPackageName();
            if (info.getPlatform().toLowerCase().contains("google")) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.setPackage("com.android.vending");
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    String str = "&referrer=utm_source%3Dcross%26utm_medium%3D" + subSite + "%26utm_campaign%3D" + context.getPackageName();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + str);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(goToMarket);
                }
            }
            else if (info.getPlatform().toLowerCase().contains("xiaomi")) {
                openXiaomiStore(info.getPackageName());
            }
        }
    }

    @Override
    public void crossAction(String action, String packageName, String subSite, String scene) {
        try {
            Log.d("cross ============================= report action:" + action + ", packageName:" + packageName + ", type:" + subSite);
            // Packages that are not in crossInfos are ignored completely, including the tracking
            // event.
            if (crossInfos.containsKey(packageName)) {
                // Only "show" counts as an impression, with a 10% cut; any other action string is
                // treated as a click, with a 15% cut and a store jump.
                if (action.equals("show")) {
                    reportImpression(crossInfos.get(packageName), subSite);
                    reduceWeight(crossInfos.get(packageName), 10);//展示和预展示
                } else {
                    //点击时，在这里进行扣减和跳转
                    reportClick(crossInfos.get(packageName), subSite);
                    reduceWeight(crossInfos.get(packageName), 15);
                    openStore(crossInfos.get(packageName), subSite);
                }
                try {
                    JSONObject statisJson = new JSONObject();
                    statisJson.put("cross_action", action);
                    statisJson.put("cross_package", packageName);
                    statisJson.put("cross_type", subSite);
                    statisJson.put("cross_sence", scene);
                    EasyPlatform.getInstance().track(10, "cross_event", statisJson);
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCrossList(String type, int size) {
        JSONArray array = new JSONArray();
        ArrayList<CrossInfo> list = new ArrayList<>();
        // Keeps only entries whose picture JSON has the requested type key; an entry without
        // picture JSON throws here, is printed and is skipped.
        for (CrossInfo value : crossInfos.values()) {
            try {
                JSONObject jsonObject = new JSONObject(value.getPictureUrl());
                if (jsonObject.has(type)) {
                    list.add(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("cross ============================= type:" + type + ", total:" + list.size() + ", select:" + size);
        try {
            // No match returns "" rather than "[]".
            if (list.size() == 0) return "";
//            对集合list排序
            sortCrossList(list);
            for (CrossInfo i : list) {
                JSONObject object = new JSONObject();
                object.put("game_type", type);
                object.put("game_name", i.getGameName());
                object.put("game_package", i.getPackageName());
                String adUrl = "";
                try {
                    if (!TextUtils.isEmpty(i.getPictureUrl())) {
                        JSONObject pics = new JSONObject(i.getPictureUrl());
                        if (pics.has(type)) {
                            adUrl = pics.getString(type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                object.put("game_pic", adUrl);
                JSONObject desc = getLocalizedDescription(i);
                if (desc != null) {
                    object.put("game_text", desc);
                } else {
                    object.put("game_text", "");
                }
                object.put("game_install", isAppInstalled(i.getPackageName()) ? 1 : 0);//游戏是否安装
                String packageName = i.getPackageName();
                // "Active" means installed but not yet flagged under "cross.install."+package. The
                // first listing after install shows weight 1000, sets the flag so later lists
                // treat the app normally, and cuts the weight by 15%.
                boolean isActive = isAppInstalled(packageName) && !StoreUtils.getBoolean(context, "cross.install." + packageName, false);
                if (isActive) {
                    object.put("game_weight", 1000);
                    StoreUtils.putBoolean(context, "cross.install." + i.getPackageName(), true);
                    reduceWeight(i, 15);
                    Log.d("cross ============================= active package:" + i.getPackageName());
                } else {
                    object.put("game_weight", i.getWeight());
                    // Every ordinary listing costs the entry 5% of its weight, so frequently
                    // listed entries slide down the order.
                    reduceWeight(i, 5);
                }
                array.put(object);
                // The size check runs after adding, so a size of zero or less still returns one
                // entry.
                if (array.length() >= size) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    @Override
    public void init(Context context, JSONObject config) {
        Log.d("cross ============================= init");
        this.context = context;
        // The cache is read before parsing so loadCrossData can later tell whether cloud data
        // changed.
        cacheJson = StoreUtils.getString(context, "cross_data");
        crossInfos.clear();
//        开始解析数据
        if (config.has("cross_data")) {
            parseCrossData(config.optString("cross_data"));
        }
//        接着通过云配置更新数据
        requestCloudConfig();
    }

    private void loadCrossData(JSONObject config) {
        if (config != null && config.has("cross_data")) {
            String newJson = config.optString("cross_data");
//              两个json内容不同，保存新的数据，为了不频繁读期存储，直接用变量保存，先读后写
            if (!newJson.equals(cacheJson)) {
                cacheJson = config.optString("cross_data");
                StoreUtils.putString(context, "cross_data", cacheJson);
            }
            parseCrossData(cacheJson);
        }
    }

    /**
     * Sorts active entries (installed and not yet flagged) ahead of the rest, and then by weight
     * from high to low, as the reversed compare arguments show.
     */
    private int compareCrossInfo(CrossInfo o1, CrossInfo o2) {
        final String packageName2 = o2.getPackageName();
        boolean isActiveO2 = isAppInstalled(packageName2) && !StoreUtils.getBoolean(context, "cross.install." + packageName2, false);//未激活
        final String packageName1 = o1.getPackageName();
        boolean isActiveO1 = isAppInstalled(packageName1) && !StoreUtils.getBoolean(context, "cross.install." + packageName1, false);
        int result = Boolean.compare(isActiveO2, isActiveO1);
        if (result == 0) {
            result = Integer.compare(o2.getWeight(), o1.getWeight());
        }
        return result;
    }

    public final void parseCrossData(String jsonStr) {
        try {
            if (TextUtils.isEmpty(jsonStr)) return;
            JSONArray jsonArray = new JSONArray(jsonStr);
            Log.d("cross ============================= size:" + jsonArray.length());
//        开始解析所有数据，不区分类型
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    CrossInfo info = new CrossInfo();
                    JSONObject child = jsonArray.optJSONObject(i);
                    Iterator<String> keys = child.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Keys are matched with contains and checked in this order, so any key
                        // holding "package_name" as a substring sets the package.
                        if (key.contains("platform_type")) {
                            info.setPlatform(child.optString(key));
                        } else if (key.contains("package_name")) {
                            info.setPackageName(child.optString(key));
                        } else if (key.contains("game_name")) {
                            info.setGameName(child.optString(key));
                        } else if (key.contains("impression_tracking_url")) {
                            info.setImpressionTrackingUrl(child.optString(key));
                        } else if (key.contains("click_tracking_url")) {
                            info.setClickTrackingUrl(child.optString(key));
                        } else if (key.contains("store_app_url")) {
                            info.setStoreAppUrl(child.optString(key));
                        } else if (key.contains("game_pic_url")) {
                            // The field is kept only when the value under the exact key is a JSON
                            // object; it is stored as that object's text.
                            if (child.optJSONObject("game_pic_url") != null) {
                                info.setPictureUrl(child.optString(key));
                            }
                        } else if (key.contains("game_text_desc")) {
                            if (child.optJSONObject("game_text_desc") != null) {
                                info.setDescription(child.optString(key));
                            }
                        } else if (key.contains("game_reward_data")) {
                            if (child.optJSONObject("game_reward_data") != null) {
                                info.setRewardData(child.optString(key));
                            }
                        } else if (key.contains("game_weight")) {
                            info.setWeight(child.optInt(key));
                        }
                    }
                    // Entries without a package name are dropped; a later entry with the same
                    // package replaces an earlier one.
                    if (!TextUtils.isEmpty(info.getPackageName())) {
                        String pkg = info.getPackageName();
                        int weight = StoreUtils.getInt(context, "cross." + pkg, 0);
                        Log.d("cross ============================= package:" + info.getPackageName() + ", save weight:" + weight + ", source:" + info.getWeight() + ", install:" + isAppInstalled(info.getPackageName()));
                        // A stored weight above zero overrides the source weight; a stored 0 lets
                        // the source weight come back on the next parse.
                        if (weight > 0) info.setWeight(weight);
                        crossInfos.put(info.getPackageName(), info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("cross ============================= map size:" + crossInfos.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestCloudConfig() {
        EasyPlatform.getInstance().reqCloudConfig(this::loadCrossData);
    }

    public final void sortCrossList(ArrayList<CrossInfo> list) {
        Collections.sort(list, this::compareCrossInfo);
    }

    /**
     * The weight is scaled by (100 - percent)/100 and truncated. For example, 100 cut by 10
     * becomes 90, and then 81. A weight of 1 cut by 10 gives 0.9, which truncates to 0. The result
     * is persisted at once.
     */
    public final void reduceWeight(CrossInfo info, int percent) {
        if (info != null) {
            float offset = 1 - (percent * 1.0f / 100);
            int newWeight = (int) (info.getWeight() * offset);
            Log.d("cross sub ============================= package:" + info.getPackageName() + ", weight:" + newWeight);
            info.setWeight(newWeight);
            String pkg = info.getPackageName();
            StoreUtils.putInt(context, "cross." + pkg, newWeight);
        }
    }

    public final void reportClick(CrossInfo info, String subSite) {
        new Thread(() -> {
//        集成进tenjin的归因
            if (TextUtils.isEmpty(info.getClickTrackingUrl()) || !info.getClickTrackingUrl().contains("http")) {
                Log.e("cross report click url is null or error");
            } else {
                String gaid = SDKManager.getInstance().getGaid();
                String query = "tenjin_parameter_0=" + gaid + "&site_id=" + context.getPackageName();
                // The query is concatenated with no "?" or "&" added, so the separator has to be
                // part of the configured URL; subSite is then appended after the site_id value,
                // joined with a dot.
                String clickUrl = info.getClickTrackingUrl() + query;
                if (!TextUtils.isEmpty(subSite))
                    clickUrl += "." + subSite;

                Log.d("cross report ============================= click url:" + clickUrl);
                //创建Request对象，设置url地址
                Request request = new Request.Builder().url(clickUrl).build();
                //创建一个Call对象,参数就是Request请求对象
                OkHttpClient okHttpClient = new OkHttpClient();
                Call call = okHttpClient.newCall(request);
//          请求加入调度，重写回调方法
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("cross click report tenjin fail: " + call);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Log.d("cross click report tenjin success");
                        response.close();
                    }
                });
            }
        }).start();
    }

    public final void reportImpression(CrossInfo info, String subSite) {
        new Thread(() -> {
            // Same checks and URL construction as reportClick, using the impression URL.
            if (TextUtils.isEmpty(info.getImpressionTrackingUrl()) || !info.getImpressionTrackingUrl().contains("http")) {
                Log.e("cross report show url is null or error");
            } else {
                String gaid = SDKManager.getInstance().getGaid();
                String query = "tenjin_parameter_0=" + gaid + "&site_id=" + context.getPackageName();
                String showUrl = info.getImpressionTrackingUrl() + query;
                if (!TextUtils.isEmpty(subSite))
                    showUrl += "." + subSite;

                Log.d("cross report ============================= show url:" + showUrl);
                //创建Request对象，设置url地址
                Request request = new Request.Builder().url(showUrl).build();
                //创建一个Call对象,参数就是Request请求对象
                OkHttpClient okHttpClient = new OkHttpClient();
                Call call = okHttpClient.newCall(request);
//          请求加入调度，重写回调方法
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("cross show report tenjin fail: " + call);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Log.d("cross show report tenjin success");
                        response.close();
                    }
                });
            }
        }).start();
    }

    /**
     * Reports whether package info can be read for the name; NameNotFoundException is the only
     * signal for "not installed".
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Tries the store-specific scheme in its own app first; if no activity handles it, it opens
     * the same store's web page for the package.
     */
    public void openXiaomiStore(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mimarket://details?id=" + packageName));
            intent.setPackage("com.xiaomi.mipicks");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e0) {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://global.app.mi.com/details?lo=ID&la=en_US&id=" + packageName));
            context.startActivity(intent1);
        }
    }
}
