/*
 * Connects the game SDK's channel interface to Google Play Billing, Credential Manager sign-in and
 * the In-App Review API. init parses the configured product IDs into per-type lists and a lookup
 * map, starts a product-details fetch and schedules a purchase sweep 20 seconds later. pay, the
 * purchase sweeps and onPurchasesUpdated all pass purchases into handlePurchase, which splits them
 * by product type into verification and completion paths that end in notifyPaySuccess or
 * notifyPayFailed. Every billing call first goes through checkBillingClient, which runs on one
 * single-threaded scheduler and queues listeners until the shared BillingClient connects.
 * productDetailsMap, subInfoMap and the query-request flags are shared state read by the JSON
 * getters and the result notifiers.
 */
package com.ey.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugins.channel.IBChannel;
import com.ey.sdk.google.pay.data.net.VerifyApi;
import com.ey.sdk.google.pay.billing.common.BillingConnectListener;
import com.ey.sdk.google.pay.billing.common.ProductConfig;
import com.ey.sdk.google.pay.billing.common.SubscriptionInfo;
import com.ey.sdk.google.pay.billing.common.FetchCallback;
import com.ey.sdk.google.pay.data.net.ApiHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Play 支付渠道插件。
 *
 * <p>提供 Google 账号登录、内购与订阅支付、服务端票据校验、商品信息与订阅状态查询、
 * 应用内评分弹窗以及 Google Play 商店跳转。</p>
 */
public class GooglePay extends IBChannel implements PurchasesUpdatedListener {

    /**
     * The single BillingClient shared by every billing call. checkInternalBillingClient creates it
     * lazily with this object as the PurchasesUpdatedListener, and replaces it with a fresh,
     * unconnected instance after the second consecutive connection failure.
     */
    public BillingClient billingClient;

    /**
     * Host activity cast from the init context. It is used to build the BillingClient and the
     * Credential Manager, to launch the billing and review flows, to show the toast, and to read
     * the package name and SharedPreferences, so init must run before any of those.
     */
    public Activity activity;

    /** 当前发起支付的订单 */
    public EasyOrder currentOrder;

    /** 为 true 时支付前提示升级 Google Play 商店 */
    public boolean storeUpgradeNeeded;

    /** productId → ProductConfig（含 productType），init 时填充 */
    public final ConcurrentHashMap<String, ProductConfig> productConfigMap = new ConcurrentHashMap<>();
    /**
     * Configured one-time product IDs, in config order. fetchProductsInfo checks this list against
     * productDetailsMap to decide whether a query is needed. An ID duplicated in the init string
     * appears twice here but only once in productConfigMap.
     */
    public final ArrayList<ProductConfig> inappConfigs = new ArrayList<>();
    /**
     * Subscription IDs, kept the same way as inappConfigs. When this list is empty, the
     * subscription sweeps and querySubStatus only log and do nothing else.
     */
    public final ArrayList<ProductConfig> subsConfigs = new ArrayList<>();

    /** 是否跳过服务端校验，来源为 init 参数，未配置 base_url 时自动开启 */
    public boolean skipPayCheck = false;

    public boolean unusedStateFlag = false;

    public boolean unusedExtraFlag = false;

    /** 为 true 时 onResume 会重新查询内购记录 */
    public boolean queryReady = false;

    /** productId → ProductDetails，fetchProductsInfo 填充后供 pay() / getProductInfo() 查找 */
    public final ConcurrentHashMap<String, ProductDetails> productDetailsMap = new ConcurrentHashMap<>();

    /**
     * Counts consecutive failed connection attempts. The first failure (count 1) retries at once;
     * the second (count 2) gives up and fails the queued listeners. Only a successful connection
     * resets it to zero.
     */
    public int connectRetryCount = 0;

    /** productId → SubscriptionInfo，订阅状态缓存 */
    public final ConcurrentHashMap<String, SubscriptionInfo> subInfoMap = new ConcurrentHashMap<>();

    /**
     * Listeners waiting for a connection. A listener is added when the client is missing or not
     * ready, and the whole set is called and then cleared once the connection succeeds or finally
     * fails. Because this is a set, a listener instance added twice while waiting is called once.
     */
    public final HashSet<BillingConnectListener> pendingConnectCallbacks = new HashSet<>();
    /**
     * Has one worker thread, so checkBillingClient bodies and the delayed sweeps from init and
     * onResume run one after another rather than at the same time.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Set by queryProducts. Until then notifyInappQueryResult stays silent, so product fetches
     * started by init or getProductInfo report nothing to the listener. Nothing in this class sets
     * it back to false.
     */
    public boolean inappQueryRequested = false;

    /**
     * Set by querySubStatus and gates notifySubsQueryResult in the same way. It is never cleared
     * here, so once it is set, later subscription sweeps also report their results.
     */
    public boolean subsQueryRequested = false;

    // ---- Google 登录相关 ----

    /** 是否需要 Google 登录，init 时由 isReqGoogleLogin 决定 */
    public boolean requireGoogleLogin = false;
    /**
     * Becomes true when the user cancels the credential picker. startGoogleSignIn then fails at
     * once until login clears the flag, which stops the internal fallback from reopening the
     * picker.
     */
    public boolean noMatchedCredential = false;

    /**
     * OAuth server client ID passed to GetGoogleIdOption. init trims it only when Google login is
     * required and the value is non-empty.
     */
    public String serverClientId;

    /** Google CredentialManager，requireGoogleLogin=true 且配置了 serverClientId 时创建 */
    public CredentialManager credentialManager;

    /**
     * Counts the fetches getProductInfo started while no product details were cached. It is capped
     * at three and never reset in this class.
     */
    public int productInfoRetryCount = 0;

    /** 内购支付成功后是否自动消耗，init 时由 isAutoConsume 决定 */
    public boolean autoConsume = true;

    /**
     * Reset value for connectRetryCount after a successful connection.
     */
    public static final int ZERO = 0;

    /**
     * 检查并获取 BillingClient（内部会自动重连）。
     *
     * @param connectListener 连接成功后的回调
     */
    public void checkBillingClient(final BillingConnectListener connectListener) {
        // The body runs on the scheduler thread, so this call returns at once and connectListener
        // is never invoked within it.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (billingClient != null) {
                        logInfo("billingClient isReady=" + billingClient.isReady());
                    }
                    // Handles three cases. A ready client calls the listener right away on this
                    // thread. A missing or unready client queues the listener and then either
                    // waits for the connection already in progress or starts a new attempt.
                    // Queuing comes first because checkInternalBillingClient drains
                    // pendingConnectCallbacks when the connection succeeds.
                    if (billingClient == null || !billingClient.isReady()) {
                        if (connectListener != null) {
                            pendingConnectCallbacks.add(connectListener);
                        }
                        // Connection state 1 is BillingClient.ConnectionState.CONNECTING. Starting
                        // a second connection now would be redundant, because the attempt already
                        // running will drain the queued listener.
                        if (billingClient != null && billingClient.getConnectionState() == 1) {// 正在连接中...
                            logInfo("正在链接Google商店中。 ");
                        } else {
                            checkInternalBillingClient();
                        }
                    } else {
                        if (connectListener != null) {
                            connectListener.onConnectSuccess(billingClient);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化/连接 Google Billing Client（内部自动重连）。
     */
    public void checkInternalBillingClient() {
        try {
            // The client is built only once; later calls reuse it and just start a new connection
            // on it. enablePendingPurchases lets the library report purchases in the pending
            // state, which handlePurchase skips because it only processes PURCHASED.
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
            }

            // A local listener that sends the outcome to all queued listeners. Keeping it separate
            // from them lets the retry logic run before any caller hears of a failure.
            BillingConnectListener billingConnectListener = new BillingConnectListener() {
                @Override
                public void onConnectSuccess(BillingClient billingClient) {
                    try {
                        connectRetryCount = ZERO;
                        // Resets the retry count, gives each queued listener the connected client,
                        // then clears the set so that each waiter is notified only once.
                        for (BillingConnectListener billingConnectListener : pendingConnectCallbacks) {
                            billingConnectListener.onConnectSuccess(billingClient);
                        }
                        pendingConnectCallbacks.clear();
                    } catch (Exception e) {
                        logInfo("checkInternalBillingClient onConnectSuccess 异常。 " + e);
                    }
                }

                @Override
                public void onConnectFailed() {
                    try {
                        // For example, the first failure makes the count 1, which is below 2, so
                        // another connection is attempted immediately with no delay. A second
                        // failure makes it 2, so the client is rebuilt and every waiter receives
                        // onConnectFailed.
                        if (++connectRetryCount < 2) { // 连续重连
                            checkInternalBillingClient();
                        } else {
                            // The rebuilt client is left unconnected. The next checkBillingClient
                            // call sees that it is not ready and starts a fresh connection on it.
                            billingClient = BillingClient.newBuilder(activity).setListener(GooglePay.this)
                                    .enablePendingPurchases().build();
                            for (BillingConnectListener billingConnectListener : pendingConnectCallbacks) {
                                billingConnectListener.onConnectFailed();
                            }
                            pendingConnectCallbacks.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // A client that is already ready skips startConnection and goes straight to the
            // success path. This happens when this method is re-entered after the client has
            // connected.
            if (billingClient.isReady()) {
                billingConnectListener.onConnectSuccess(billingClient);
            } else {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        try {
                            // Any response code other than OK counts as a failure and goes through
                            // the retry counter; the code and debug message are only logged.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                billingConnectListener.onConnectSuccess(billingClient);
                            } else {
                                String msg = "Fail:" + billingResult.getResponseCode() + ","
                                        + billingResult.getDebugMessage();
                                logInfo("checkInternalBillingClient onBillingSetupFinished: " + msg);
                                billingConnectListener.onConnectFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // On disconnect the method calls itself to reconnect the same client.
                        // Listeners queued at that moment are drained by the outcome of the new
                        // attempt.
                        checkInternalBillingClient();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回订阅状态 JSON：productId → {productId, expireTime, expireVaild}，无数据时返回空串。
     */
    @Override
    public String getAllSubInfo() {
        logInfo("start getAllSubInfo");
        // Returns an empty string rather than "{}" when the cache is empty or every entry failed
        // to serialize, so callers should test for an empty string.
        String jsonStr = "";
        try {
            if (!subInfoMap.isEmpty()) {
                JSONObject jsonAll = new JSONObject();
                // Each cached entry becomes one member keyed by its productId. For example, an
                // entry with productId "vip_month", expireTime 123456 and valid true yields
                // {"vip_month":{"productId":"vip_month","expireTime":123456,"expireVaild":true}}.
                // If two entries share a productId, only the one iterated last remains.
                for (SubscriptionInfo subInfo : subInfoMap.values()) {
                    try {
                        JSONObject jsonItem = new JSONObject();
                        jsonItem.putOpt("productId", subInfo.productId);
                        jsonItem.putOpt("expireTime", subInfo.expireTime);
                        jsonItem.putOpt("expireVaild", subInfo.valid);
                        jsonAll.putOpt(subInfo.productId, jsonItem);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        logInfo("序列化订阅状态信息失败。" + e2);
                    }
                }
                if (jsonAll.length() > 0) {
                    jsonStr = jsonAll.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("getAllSubInfo failed " + e);
        }
        logInfo("getAllSubInfo=" + jsonStr);
        return jsonStr;
    }

    /**
     * 返回商品信息 JSON 字符串；尚无商品信息时触发商品查询（最多 3 次）。
     * 每个商品 JSON 字段：id, price, originalPrice, offerTags, des, name, type, priceCurrencyCode。
     */
    @Override
    public String getProductInfo() {
        logInfo("start getProductInfo");
        String jsonStr = "";
        try {
            // When details are cached, each one becomes a JSON object and the result returns
            // synchronously. When nothing is cached yet, this call returns an empty string and
            // only starts an asynchronous fetch, so the caller has to call again later.
            if (!productDetailsMap.isEmpty()) {
                JSONArray array = new JSONArray();
                logInfo("查询内购商品数量：" + productDetailsMap.size());
                for (ProductDetails productDetails : productDetailsMap.values()) {
                    String productId = productDetails.getProductId();
                    String productDes = productDetails.getDescription();
                    String productName = productDetails.getName();
                    String formatted_price = "";
                    String raw_price = "";
                    String cur_code = "";
                    String productType = productDetails.getProductType();
                    // type defaults to 1 and becomes 2 only for subscriptions. A product whose
                    // type is neither keeps type 1 with empty price fields.
                    int type = 1;
                    List<String> offerTags = null;

                    if (productType.equals(BillingClient.ProductType.INAPP)) {
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails
                                .getOneTimePurchaseOfferDetails();
                        // One-time products have a single price, so for them originalPrice stays
                        // empty and offerTags is left out.
                        if (oneTimePurchaseOfferDetails != null) {
                            type = 1;

                            formatted_price = oneTimePurchaseOfferDetails.getFormattedPrice();
                            cur_code = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                        }

                    } else if (productType.equals(BillingClient.ProductType.SUBS)) {
                        type = 2;
                        List<ProductDetails.SubscriptionOfferDetails> subsOfferList = productDetails
                                .getSubscriptionOfferDetails();
                        if (subsOfferList != null && !subsOfferList.isEmpty()) {
                            // Only the first subscription offer is read. It is the same offer
                            // whose token launchPay uses.
                            ProductDetails.SubscriptionOfferDetails subsOffer0 = subsOfferList.get(0);

                            // offerTags stays null when the offer has no tags, which leaves the
                            // key out of the JSON entirely.
                            if (!subsOffer0.getOfferTags().isEmpty()) {
                                offerTags = subsOffer0.getOfferTags();
                            }
                            ProductDetails.PricingPhases pricingPhases = subsOffer0.getPricingPhases();
                            List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();

                            if (!pricingPhaseList.isEmpty()) {
                                ProductDetails.PricingPhase pricingPhase0 = pricingPhaseList.get(0);
                                formatted_price = pricingPhase0.getFormattedPrice();
                                cur_code = pricingPhase0.getPriceCurrencyCode();
                                // With several pricing phases, price comes from the first phase
                                // and originalPrice from the last. For example, phases [intro at
                                // 0.99, then 4.99] give a price formatted from 0.99 and an
                                // originalPrice formatted from 4.99. With a single phase, both
                                // fields carry the same string.
                                if (pricingPhaseList.size() > 1) {
                                    ProductDetails.PricingPhase pricingPhaseFinal = pricingPhaseList
                                            .get(pricingPhaseList.size() - 1);
                                    raw_price = pricingPhaseFinal.getFormattedPrice();
                                } else {
                                    raw_price = formatted_price;
                                }
                            }
                        }
                    }

                    // A product that fails to serialize is logged and dropped; the remaining
                    // products are still returned.
                    try {
                        JSONObject json = new JSONObject();
                        json.putOpt("id", productId);
                        json.putOpt("price", formatted_price);
                        json.putOpt("originalPrice", raw_price);
                        if (offerTags != null) {
                            json.putOpt("offerTags", new JSONArray(offerTags));
                        }
                        json.putOpt("des", productDes);
                        json.putOpt("name", productName);
                        json.putOpt("type", type);
                        json.putOpt("priceCurrencyCode", cur_code);
                        array.put(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logInfo("序列化商品信息失败。" + e);
                    }
                }
                if (array.length() > 0) {
                    jsonStr = array.toString();
                }
            } else {
                // The first three calls that find an empty cache each start a fetch; from the
                // fourth on, the method only logs. Because the counter is never reset, a later
                // empty cache will not trigger a fetch through this path.
                if(productInfoRetryCount<3){// 查询次数防御
                    productInfoRetryCount++;
                    // 查询商品信息。
                    fetchAllProducts();
                }else{
                    logInfo("getProductInfo 商品信息达到最大请求次数");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("getAllSubInfo failed " + e);
        }
        logInfo("getProductInfo: " + jsonStr);
        return jsonStr;
    }

    /**
     * 插件初始化入口。
     *
     * <p>流程：
     * <ol>
     *   <li>activity = context</li>
     *   <li>解析配置：isSkipPayCheck / isReqGoogleLogin / serverClientId / isAutoConsume / base_url</li>
     *   <li>未配置 base_url 时自动跳过校验</li>
     *   <li>解析商品 ID → inappConfigs / subsConfigs / productConfigMap</li>
     *   <li>查询商品信息（异步）</li>
     *   <li>20 秒后查询购买情况（补单）</li>
     * </ol>
     *
     * @param context Activity 上下文
     * @param jsonObject init 扩展参数
     */
    @Override
    public void init(Context context, JSONObject jsonObject) {
        // The context must be an Activity. Any other Context type throws ClassCastException here,
        // before the try block, so init aborts without scheduling the purchase sweep.
        activity = (Activity) context;

        // 读取扩展参数
        try {
            // Each flag is overwritten only when its key is present. Missing keys keep the field
            // defaults: skipPayCheck false, requireGoogleLogin false, autoConsume true.
            if (jsonObject.has("isSkipPayCheck")) {
                skipPayCheck = jsonObject.optBoolean("isSkipPayCheck");
            }
            if (jsonObject.has("isReqGoogleLogin")) {
                requireGoogleLogin = jsonObject.optBoolean("isReqGoogleLogin");
            }
            if (jsonObject.has("serverClientId")) {
                serverClientId = jsonObject.optString("serverClientId");
            }
            if (jsonObject.has("isAutoConsume")) {
                autoConsume = jsonObject.optBoolean("isAutoConsume", true);
            }
            // The Credential Manager is created only when login is required and a client ID
            // exists. Otherwise credentialManager stays null and login reports an empty UserInfo
            // immediately.
            if (requireGoogleLogin && !TextUtils.isEmpty(serverClientId)) {
                serverClientId = serverClientId.trim();
                credentialManager = CredentialManager.create(activity);
            }

            logInfo("login =========================== google login=" + requireGoogleLogin + ", serverClientId="
                    + serverClientId + ", isAutoConsume=" + autoConsume);

            // The assignment inside the condition stores base_url into the shared
            // ApiHelper.baseUrl whenever the key exists, even if the value is blank; the trim runs
            // only for a non-empty value. Without the key, baseUrl keeps whatever it held before.
            if (jsonObject.has("base_url") && !TextUtils.isEmpty(ApiHelper.baseUrl = jsonObject.optString("base_url"))) {
                ApiHelper.baseUrl = ApiHelper.baseUrl.trim();
            }
            // 未配置后端地址 → 自动跳过校验
            if (TextUtils.isEmpty(ApiHelper.baseUrl)) {
                skipPayCheck = true;
            }

            logInfo("isSkipPayCheck=" + skipPayCheck + ", url domainName=" + ApiHelper.baseUrl);
            // 解析内购商品 ID
            if (jsonObject.has("productInapp") && !TextUtils.isEmpty(jsonObject.optString("productInapp"))) {
                String productIds = jsonObject.getString("productInapp");
                // For example, "coins_100, coins_500,,gems" splits into four pieces. The blank
                // piece is skipped and the rest are trimmed, giving three configs. The log below
                // prints the raw, untrimmed split pieces.
                String[] inappIdList = productIds.trim().split(",");
                for (String inappId : inappIdList) {
                    if (inappId != null && !TextUtils.isEmpty(inappId = inappId.trim())) {
                        ProductConfig productConfig = new ProductConfig();
                        productConfig.productId = inappId;
                        productConfig.productType = BillingClient.ProductType.INAPP;
                        inappConfigs.add(productConfig);
                        // productConfigMap is shared by both types. An ID listed as both inapp and
                        // sub is therefore typed SUBS in the map, because subscriptions are parsed
                        // second, while it still appears in both lists.
                        productConfigMap.put(inappId, productConfig);
                    }
                }
                logInfo("init inappIdList=" + Arrays.toString(inappIdList));
            }
            // 解析订阅商品 ID
            if (jsonObject.has("productSub") && !TextUtils.isEmpty(jsonObject.optString("productSub"))) {
                String productIds = jsonObject.getString("productSub");
                String[] subsIdList = productIds.trim().split(",");
                for (String subsId : subsIdList) {
                    if (subsId != null && !TextUtils.isEmpty(subsId = subsId.trim())) {
                        ProductConfig productConfig = new ProductConfig();
                        productConfig.productId = subsId;
                        productConfig.productType = BillingClient.ProductType.SUBS;
                        subsConfigs.add(productConfig);
                        productConfigMap.put(subsId, productConfig);
                    }
                }
                logInfo("init subsIdList=" + Arrays.toString(subsIdList));
            }
            // 初始化内购 开始查询商品信息
            fetchAllProducts();
        } catch (Exception e) {
            // Any parsing exception lands here. It skips the remaining keys and the initial fetch,
            // but the sweep below is still scheduled.
            logInfo("Google Init except!!! " + e);
        }

        // 20 秒后查询购买情况（补单）
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                logInfo("startOrderCheck 开始查询购买情况");

                // The sweep makes sure product details are loaded before it queries purchases,
                // because handlePurchase reads productDetailsMap for the product type and
                // notifyPaySuccess reads it for the price.
                if (inappConfigs.isEmpty()) {
                    logInfo("inappProductList isEmpty");
                } else {
                    logInfo("start queryPurchasesForINAPP");
                    fetchProductsInfo(BillingClient.ProductType.INAPP, new FetchCallback() {
                        @Override
                        public void onFetchProductsInfoResult(boolean success) {
                            if (success) {
                                queryPurchasesForINAPP();
                            }
                        }
                    });
                }

                if (subsConfigs.isEmpty()) {
                    logInfo("subsProductList isEmpty");
                } else {
                    logInfo("start queryPurchasesForSUBS");
                    fetchProductsInfo(BillingClient.ProductType.SUBS, new FetchCallback() {
                        @Override
                        public void onFetchProductsInfoResult(boolean success) {
                            if (success) {
                                queryPurchasesForSUBS();
                            }
                        }
                    });
                }

                // Set once the sweeps have been started, not once they finish. From now on, every
                // onResume schedules another one-time-product sweep.
                queryReady = true;
            }
        }, 20, TimeUnit.SECONDS);

    }

    /**
     * 发起 Google 账号登录。
     *
     * <p>未创建 CredentialManager 时立即回调 onLoginResult(空 UserInfo)。</p>
     *
     * <p>否则拉起 Google 账号登录；用户取消登录时会设置 noMatchedCredential=true，后续尝试直接失败。</p>
     */
    @Override
    public void login() {
        logInfo("login =========================== begin");
        logInfo("login credentialManager=" + credentialManager);
        // credentialManager is non-null only if init saw isReqGoogleLogin set to true together
        // with a serverClientId.
        if (credentialManager != null) {
            // Clearing the flag lets an explicit login reopen the picker after an earlier
            // cancellation.
            noMatchedCredential = false;
            startGoogleSignIn(true);
        } else {
            if (channelListener != null) {
                channelListener.onLoginResult(new UserInfo());
            }
        }

    }

    /**
     * [Billing Callback] 购买结果回调，处理支付成功 / 用户取消 / 失败。
     *
     * <p>响应码映射：0=成功, 1=用户取消, 其他=失败。成功后调用 handlePurchase 进行后续处理。</p>
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // Any billing callback, including a failure, enables the onResume sweep, even if the
        // 20-second sweep has not run yet.
        queryReady = true;
        try {
            int responseCode = result.getResponseCode();
            String debugMessage = result.getDebugMessage();
            // An OK response with a null list matches neither of the first two branches and is
            // reported as failure code "0". Purchases in a non-null list go through
            // handlePurchase, the same path the restore sweeps use.
            if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                logInfo("onPurchasesUpdated: 支付响应成功");
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                logInfo("onPurchasesUpdated: 用户取消购买 " + debugMessage);
                // Cancellation is reported with code "-100" so callers can tell it apart from
                // errors, which carry the billing response code as text.
                notifyPayFailed(currentOrder, "-100", "userCanceled");
            } else {
                logInfo("onPurchasesUpdated: responseCode=" + responseCode + " ,debugMessage=" + debugMessage);
                notifyPayFailed(currentOrder, "" + responseCode, debugMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(currentOrder, null, e.getMessage());
        }
    }

    /**
     * 提交评分弹窗请求（Google In-App Review API）。
     * 内部逻辑：先 requestReviewFlow，成功后 launchReviewFlow。
     */
    @Override
    public void showReviewAlert() {
        logInfo("showReviewAlert: try");
        try {
            // requestReviewFlow must succeed first, because launchReviewFlow needs the ReviewInfo
            // it returns. Completion of launchReviewFlow does not reveal whether the dialog
            // actually appeared, so only a log line follows.
            ReviewManager reviewManager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> requestFlow = reviewManager.requestReviewFlow();
            requestFlow.addOnCompleteListener(task -> {
                try {
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {// got a ReviewInfo object
                            logInfo("showReviewAlertReady");
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task2 -> {
                                logInfo("showReviewAlert success");
                            });// not check rate dialog is shown or not.
                        }
                    } else {
                        // There was some problem, log or handle the error code.
                        logInfo("showReviewAlertFail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // 查看订单状态
        logInfo("onResume");
        // Before the first billing callback or the init sweep, resuming does nothing. After that,
        // each resume queries one-time purchases again after three seconds, so purchases that were
        // not yet handled are found again. Subscriptions are not rechecked here.
        if (queryReady) {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    if (inappConfigs.isEmpty()) {
                        logInfo("inappProductList isEmpty");
                    } else {
                        logInfo("start queryPurchasesForINAPP");
                        fetchProductsInfo(BillingClient.ProductType.INAPP, new FetchCallback() {
                            @Override
                            public void onFetchProductsInfoResult(boolean success) {
                                if (success) {
                                    queryPurchasesForINAPP();
                                }
                            }
                        });
                    }
                }
            }, 3, TimeUnit.SECONDS);
        }

    }

    /**
     * 发起 Google 内购支付流程。
     *
     * <p>流程：
     * <ol>
     *   <li>storeUpgradeNeeded 时弹 Toast 要求升级 Play Store</li>
     *   <li>productDetailsMap 已有 → checkBillingClient 后发起支付</li>
     *   <li>无缓存 → fetchProductsInfo 查询后再发起支付</li>
     * </ol>
     *
     * @param order 订单（含 productID、cpOrderID 等）
     */
    @Override
    public void pay(EasyOrder order) {
        try {
            logInfo(this + " 开始谷歌内购 " + order.toString());

            // Applies the same rule as init: without a backend address, verification is switched
            // off for this purchase and later ones.
            if (!skipPayCheck && TextUtils.isEmpty(ApiHelper.baseUrl)) {
                skipPayCheck = true;
            }

            // The toast is posted to the main looper because this method may run off the main
            // thread. It is only a warning; the purchase still proceeds.
            if (storeUpgradeNeeded) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            Toast.makeText(activity, "Please upgrade Google Play Store to the latest version.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            // A cached ProductDetails lets the flow skip fetching. Otherwise the product's
            // configured type decides which list to fetch, and an ID absent from the init
            // configuration fails immediately.
            if (productDetailsMap.containsKey(order.getProductID())) {
                checkBillingClient(new BillingConnectListener() {
                    @Override
                    public void onConnectSuccess(BillingClient billingClient) {
                        // currentOrder is set only after the connection is up, just before
                        // launching. onPurchasesUpdated uses it to report cancellations and
                        // errors, because that callback carries no order.
                        currentOrder = order;
                        launchPay(order);
                    }

                    @Override
                    public void onConnectFailed() {
                        notifyPayFailed(order, null, "Google Play billing connect failed");
                    }
                });
            } else {
                ProductConfig productConfig = productConfigMap.get(order.getProductID());
                if (productConfig != null) {
                    // fetchProductsInfo may report success from the cache without running a query.
                    // launchPay still rechecks the map and fails with the inconsistent-ID message
                    // if this product's details are absent.
                    fetchProductsInfo(productConfig.productType, new FetchCallback() {
                        @Override
                        public void onFetchProductsInfoResult(boolean success) {
                            if (success) {
                                checkBillingClient(new BillingConnectListener() {
                                    @Override
                                    public void onConnectSuccess(BillingClient billingClient) {
                                        currentOrder = order;
                                        launchPay(order);
                                    }

                                    @Override
                                    public void onConnectFailed() {
                                        notifyPayFailed(order, null, "Google Play billing connect failed");
                                    }
                                });
                            } else {
                                notifyPayFailed(order, null, "Failed to obtain product information");
                            }
                        }
                    });
                } else {
                    logInfo("打包参数的商品ID跟CP传入的商品ID不对应");
                    notifyPayFailed(order, null, "Failed Inconsistent product IDs");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(order, null, e.getMessage());
        }
    }

    /**
     * 查询商品信息，结果通过 channelListener.onQueryResult("inapp", bool) 回调。
     */
    @Override
    public void queryProducts() {
        logInfo("start queryProducts");
        // The flag makes the fetch results visible through notifyInappQueryResult; without it the
        // same fetch would complete silently.
        inappQueryRequested = true;
        fetchAllProducts();
    }

    /**
     * 查询订阅状态。异步结果通过 channelListener.onQueryResult("sub", bool) 回调。
     */
    @Override
    public void querySubStatus() {
        logInfo("querySubStatus");
        // The flag is set before the list is checked. An empty subscription list therefore
        // produces no callback for this request, but later sweeps will report.
        subsQueryRequested = true;
        if (subsConfigs.isEmpty()) {
            logInfo("subsProductList isEmpty");
        } else {
            logInfo("start queryPurchasesForSUBS");
            fetchProductsInfo(BillingClient.ProductType.SUBS, new FetchCallback() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    if (success) {
                        queryPurchasesForSUBS();
                    }
                }
            });
        }
    }

    /**
     * 处理交易凭证：已支付时按商品类型分发到订阅或内购处理。
     *
     * @param purchase 交易凭证
     */
    public final void handlePurchase(Purchase purchase) {
        try {

            logInfo("handlePurchase: PurchaseState=" + purchase.getPurchaseState() + " ,getProducts="
                    + purchase.getProducts());
            logInfo("handlePurchase: purchase=" + purchase);

            // Only PURCHASED purchases are processed. Pending ones are ignored here and are
            // handled only if a later query returns them as PURCHASED.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { // 已支付
                // A purchase can list several products, and each is handled separately with the
                // same Purchase. The type comes from fetched details first and falls back to the
                // init configuration, so a purchase can be handled before its details load.
                for (String productId : purchase.getProducts()) {
                    String productType = "";
                    ProductDetails productDetails = productDetailsMap.get(productId);
                    if (productDetails != null) {
                        productType = productDetails.getProductType();
                    } else {
                        ProductConfig productConfig = productConfigMap.get(productId);
                        if (productConfig != null) {
                            productType = productConfig.productType;
                        }
                    }

                    // Products unknown to both maps get an empty type and are skipped without any
                    // success or failure callback.
                    if (!TextUtils.isEmpty(productType)) {
                        if (BillingClient.ProductType.SUBS.equals(productType)) {
                            handleSubsPurchase(productId, purchase);
                        } else if (BillingClient.ProductType.INAPP.equals(productType)) {
                            handleInappPurchase(productId, purchase);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(currentOrder, null, e.getMessage());
        }

    }

    /**
     * 在本地记录已处理的购买 token。
     */
    public static void savePurchasedToken(GooglePay pay, String token) {
        // Stores the token as a key with the value "1" in a private preferences file, so a later
        // lookup can tell whether the token was recorded. apply writes asynchronously.
        pay.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE)
                .edit().putString(token, "1").apply();
    }

    @Override
    public void startAppStore(String packageName) {

        try {
            if (TextUtils.isEmpty(packageName)) {
                // An empty package name falls back to this app's own package.
                packageName = activity.getPackageName();
            }
            logInfo("startAppStore:" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // Restricting the intent to the Play Store package means a device without it throws
            // ActivityNotFoundException. The catch block logs it; no browser is opened instead.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("startAppStore: false" + e);
        }
    }

    /**
     * 重新查询单个商品详情并更新缓存。
     *
     * @param productId
     * @param productType
     */
    public final void updateProductInfo(final String productId, final String productType) {

        // Both arguments must be non-empty; otherwise nothing is queried and only a log line is
        // written.
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(productType)) {

            logInfo("开始更新商品信息，productId=" + productId + " ,productType=" + productType);

            checkBillingClient(new BillingConnectListener() {
                @Override
                public void onConnectSuccess(BillingClient billingClient) {
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                            .setProductType(productType).build());
                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(productList).build();

                    // A successful response overwrites the cached entry for each returned product,
                    // so getProductInfo and later payments see refreshed prices. A failed response
                    // leaves the old entry in place, and a connection failure is ignored.
                    billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                List<ProductDetails> productDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (productDetailsList != null) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        productDetailsMap.put(productDetails.getProductId(), productDetails);
                                    }
                                }
                            } else {
                                logInfo("更新商品信息失败。 code=" + billingResult.getResponseCode() + " msg="
                                        + billingResult.getDebugMessage());
                            }
                        }
                    });
                }

                @Override
                public void onConnectFailed() {

                }
            });
        } else {
            logInfo("更新商品信息失败，productId=" + productId + " ,productType=" + productType);
        }

    }

    /**
     * 查询内购记录，用于补单
     */
    private void queryPurchasesForINAPP() {
        logInfo("start queryPurchasesForINAPP");
        try {
            checkBillingClient(new BillingConnectListener() {
                @Override
                public void onConnectSuccess(final BillingClient billingClient) {
                    // queryPurchasesAsync returns the purchases the Billing Library still holds
                    // for this type. Each one goes through handlePurchase exactly as if it had
                    // just been bought.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult,
                                        List<Purchase> list) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        logInfo("queryPurchasesForINAPP 处理内购订单 " + list + " 个");

                                        // An OK result with a null list sends no query callback. A
                                        // non-null list, even an empty one, reports success after
                                        // every purchase has been handed over. Failures report
                                        // false.
                                        if (list != null) {
                                            for (Purchase purchase : list) {
                                                handlePurchase(purchase);
                                            }
                                            notifyInappQueryResult(GooglePay.this, true);
                                        }

                                    } else {
                                        logInfo("queryPurchasesForINAPP failed: " + "responseCode="
                                                + billingResult.getResponseCode() + " ,debugMessage="
                                                + billingResult.getDebugMessage());
                                        notifyInappQueryResult(GooglePay.this, false);
                                    }

                                }
                            });
                }

                @Override
                public void onConnectFailed() {
                    // A connection failure reports false, but only if queryProducts was called.
                    notifyInappQueryResult(GooglePay.this, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询订阅记录，用于补单
     */
    private void queryPurchasesForSUBS() {
        logInfo("start queryPurchasesForSUBS");
        try {
            checkBillingClient(new BillingConnectListener() {
                @Override
                public void onConnectSuccess(final BillingClient billingClient) {

                    // Applies the same restore flow to subscriptions: each returned purchase goes
                    // to handlePurchase, which routes it to handleSubsPurchase.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult,
                                        List<Purchase> list) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        logInfo("queryPurchasesForSUBS 处理补单  " + list
                                                + " 个");

                                        // As with one-time purchases, a null list sends no
                                        // callback, while a non-null list reports success after
                                        // handling.
                                        if (list != null) {
                                            for (Purchase purchase : list) {
                                                handlePurchase(purchase);
                                            }
                                            notifySubsQueryResult(GooglePay.this, true);
                                        }

                                    } else {
                                        logInfo("queryPurchasesForSUBS failed: " + "responseCode="
                                                + billingResult.getResponseCode() + " ,debugMessage="
                                                + billingResult.getDebugMessage());
                                        notifySubsQueryResult(GooglePay.this, false);
                                    }

                                }
                            });

                }

                @Override
                public void onConnectFailed() {
                    notifySubsQueryResult(GooglePay.this, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知内购商品查询结果（仅在 queryProducts 请求过时回调）。
     *
     * @param success
     */
    public static void notifyInappQueryResult(GooglePay pay, boolean success) {
        // The listener is read on each call, so results go to whichever listener is set at that
        // moment. Without the request flag, nothing is sent.
        IChannelListener channelListener = pay.channelListener;
        if (channelListener != null && pay.inappQueryRequested) {
            channelListener.onQueryResult("inapp", success);
        }
    }

    /**
     * 通知订阅查询结果（仅在 querySubStatus 请求过时回调）。
     *
     * @param success
     */
    public static void notifySubsQueryResult(GooglePay pay, boolean success) {
        // Reports under the "sub" key, gated the same way by subsQueryRequested.
        IChannelListener channelListener = pay.channelListener;
        if (channelListener != null && pay.subsQueryRequested) {
            channelListener.onQueryResult("sub", success);
        }
    }

    /**
     * 查询所有商品
     */
    public final void fetchAllProducts() {
        logInfo("queryProducts isReq=" + inappQueryRequested);
        // With both types configured, AllProductsFetchCallback receives the one-time result. With
        // only one type configured, a success reports through notifyInappQueryResult under the
        // "inapp" key, subscriptions included, and a failure sends nothing. With neither
        // configured, nothing happens.
        if (!inappConfigs.isEmpty() && !subsConfigs.isEmpty()) {
            fetchProductsInfo(BillingClient.ProductType.INAPP, new AllProductsFetchCallback(this));
        } else if (!inappConfigs.isEmpty()) {
            fetchProductsInfo(BillingClient.ProductType.INAPP, new FetchCallback() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    if (success) {
                        notifyInappQueryResult(GooglePay.this, true);
                    }
                }
            });
        } else if (!subsConfigs.isEmpty()) {
            fetchProductsInfo(BillingClient.ProductType.SUBS, new FetchCallback() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    if (success) {
                        notifyInappQueryResult(GooglePay.this, true);
                    }
                }
            });
        }
    }

    /**
     * 查询指定类型的商品详情；所有商品都已缓存时直接回调成功。
     *
     * @param productType
     * @param callback
     */
    public final void fetchProductsInfo(String productType, final FetchCallback callback) {
        final ArrayList<ProductConfig> productList;
        // Product types other than INAPP and SUBS leave the list null and fail immediately.
        if (productType.equals(BillingClient.ProductType.INAPP)) {
            productList = inappConfigs;
        } else if (productType.equals(BillingClient.ProductType.SUBS)) {
            productList = subsConfigs;
        } else {
            productList = null;
        }

        if (productList != null && !productList.isEmpty()) {
            boolean needQuery = true;
            // The cache counts as complete only if every configured ID of this type has details.
            // For example, configs [a, b] with only a cached trigger a full query of both. An
            // empty map always triggers a query.
            if (!productDetailsMap.isEmpty()) {
                boolean allFound = true;
                for (ProductConfig productConfig : productList) { // 检查是否有一个没有查询到。
                    String sku = productConfig.productId;
                    if (!productDetailsMap.containsKey(sku)) {
                        allFound = false;
                        break;
                    }
                }
                if (allFound) { // 都查询到了
                    needQuery = false;
                }
            }
            if (needQuery) { // 重新查询
                // ProductDetailsFetcher serves as the connect listener, so the query starts only
                // once billing is connected; it receives the product list and the caller's
                // callback.
                checkBillingClient(new ProductDetailsFetcher(this, productList, callback));
            } else {
                logInfo("fetchProductsInfo 存在缓存的商品详情信息 " + productType);
                // Unlike the query path, the cached path calls back synchronously on the caller's
                // thread.
                callback.onFetchProductsInfoResult(true);
            }
        } else {
            logInfo("fetchProductsInfo 没有商品信息 " + productType);
            // An empty or unknown list reports false at once; pay turns that into "Failed to
            // obtain product information".
            callback.onFetchProductsInfoResult(false);
        }

    }

    // -----------------------------------------------------------------
    // Google 登录 — CredentialManager + GoogleIdTokenCredential
    //
    // 仅当 requireGoogleLogin=true 时启用，需要配置 serverClientId。
    // -----------------------------------------------------------------

    /**
     * 登录失败时回调空的 UserInfo。
     */
    public final void notifyLoginFailed() {
        // An empty UserInfo is the failure signal, the same value login sends when Google login is
        // not configured.
        if (channelListener != null) {
            channelListener.onLoginResult(new UserInfo());
        }
    }

    /**
     * 拉起 Google 账号登录弹窗（内部实现）。
     *
     * <p>{@code onlyAuthorizedAccounts=true} 表示只展示已授权的 Google 账号；没有时再展示全部账号。
     * 取消登录后设置 noMatchedCredential=true，防止重复拉起。</p>
     *
     * @param onlyAuthorizedAccounts 是否只展示已授权的账号
     */
    public final void startGoogleSignIn(boolean onlyAuthorizedAccounts) {
        // After a cancellation this returns early, so the fallback from authorized accounts to all
        // accounts cannot reopen the picker.
        if (noMatchedCredential) {
            logInfo("google login failed. no matched credential");
            notifyLoginFailed();
            return;
        }
        logInfo("login =========================== call signIn");
        try {
            // Auto-select lets a single returning account sign in without a tap. The nonce is the
            // current time in milliseconds, so each request carries a different value.
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(onlyAuthorizedAccounts)
                    .setServerClientId(serverClientId)
                    .setAutoSelectEnabled(true)
                    .setNonce("" + System.currentTimeMillis())
                    .build();

            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();

            // If this signal is cancelled, the listener marks the same flag as a user
            // cancellation, blocking further attempts until login.
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    noMatchedCredential = true;
                }
            });

            // Each attempt creates a new single-thread executor, so onResult and onError run off
            // the main thread, and handleGoogleLoginResponse and the listener are called from that
            // thread.
            credentialManager.getCredentialAsync(
                    activity,
                    request,
                    cancellationSignal,
                    Executors.newSingleThreadExecutor(),
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onResult(GetCredentialResponse result) {
                            handleGoogleLoginResponse(GooglePay.this, result);
                        }

                        @Override
                        public void onError(GetCredentialException e) {
                            // There are three outcomes. A cancellation sets the flag and fails.
                            // Any other error in the first, authorized-only attempt retries once
                            // with all accounts and returns without failing. An error in the
                            // second attempt fails. For example, with no previously authorized
                            // account, the first attempt errors and the second shows all accounts.
                            if (e instanceof GetCredentialCancellationException) {
                                logInfo("google login credential cancel" + e);
                                noMatchedCredential = true;
                            } else if (onlyAuthorizedAccounts) {
                                logInfo("google login no authorized account, offer all accounts" + e);
                                startGoogleSignIn(false);
                                return;
                            } else {
                                logInfo("google login credential exception" + e);
                            }
                            notifyLoginFailed();
                        }

                    }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
            logInfo("google login failed with exception:" + ex.getMessage());
            notifyLoginFailed();
        }
    }

    /**
     * 处理 GetCredentialResponse，提取 GoogleIdTokenCredential。
     * 不是 ID Token Credential 则回调失败。
     */
    public static void handleGoogleLoginResponse(GooglePay pay, GetCredentialResponse result) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();

        // Only a custom credential of the Google ID token type produces a UserInfo. Passkeys and
        // passwords are rejected with the empty-UserInfo failure.
        if (credential instanceof PublicKeyCredential) {
            logInfo("handleSignIn failed. credential is PublicKeyCredential. not support.");
            pay.notifyLoginFailed();
        } else if (credential instanceof PasswordCredential) {
            logInfo("handleSignIn failed. credential is PasswordCredential. not support.");
            pay.notifyLoginFailed();
        } else if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                try {
                    // createFrom parses the credential's data bundle, and a malformed bundle
                    // throws and is reported as a failure. The ID token is passed to the listener
                    // as the UserInfo token.
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                    String token = googleIdTokenCredential.getIdToken();
                    String uid = googleIdTokenCredential.getId();
                    String displayName = googleIdTokenCredential.getDisplayName();
                    // An account without a profile picture leaves the URI null.
                    String profilePicUri = googleIdTokenCredential.getProfilePictureUri() != null ? googleIdTokenCredential.getProfilePictureUri().toString() : null;
                    logInfo("google login result. id=" + uid + ", name=" + displayName + ", profilePicUri=" + profilePicUri);
                    if (pay.channelListener != null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUid(uid);
                        userInfo.setName(displayName);
                        userInfo.setToken(token);
                        userInfo.setProfilePictureUri(profilePicUri);
                        pay.channelListener.onLoginResult(userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logInfo("google login failed with exception:" + e.getMessage());
                    pay.notifyLoginFailed();
                }
            } else {
                logInfo("google login failed. wrong credential type:" + credential.getType());
                pay.notifyLoginFailed();
            }
        }
    }

    // -----------------------------------------------------------------
    // 支付 — 启动、回调、服务端校验
    // -----------------------------------------------------------------

    /**
     * 构建并发起 Google 支付。订阅商品使用第一个优惠的 offerToken。
     */
    private void launchPay(EasyOrder order) {
        // The map is checked again because pay can reach this point after a fetch that did not
        // return this product.
        ProductDetails productDetails = productDetailsMap.get(order.getProductID());
        if (productDetails == null) {
            notifyPayFailed(order, null, "Failed Inconsistent product IDs");
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        // Subscription purchases need an offer token. The first offer is used, the same one
        // getProductInfo prices; one-time products need none.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
                productDetailsParamsBuilder.setOfferToken(subscriptionOfferDetailsList.get(0).getOfferToken());
            }
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParamsBuilder.build());

        logInfo("launchPay product productDetailsParamsList=" + productDetailsParamsList);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedProfileId(order.getCpOrderID())
                .build();
        // This only starts the flow; the outcome arrives later in onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams);

    }

    /**
     * 订阅购买处理：跳过校验时直接处理，否则先请求服务端校验。
     *
     * @param productId 商品 ID
     * @param purchase 交易凭证
     */
    public final void handleSubsPurchase(final String productId, final Purchase purchase) {

        // When AccountIdentifiers is absent, cpOrderID stays null in the rebuilt order.
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String cpOrderID = null;
        if (accountIdentifiers != null) {
            cpOrderID = accountIdentifiers.getObfuscatedProfileId();
        }
        // The order is rebuilt entirely from the purchase, so restored purchases found by the
        // sweeps are reported just like fresh ones.
        final EasyOrder order = new EasyOrder();
        order.setProductID(productId);
        order.setCpOrderID(cpOrderID);
        order.setProductType(BillingClient.ProductType.SUBS);
        order.setChOrderID(purchase.getOrderId());
        order.setToken(purchase.getPurchaseToken());

        if (skipPayCheck) {
            try {
                logInfo("subs 不服务端校验");
                // SubsPurchaseAcknowledger acts as a connect listener holding the purchase, the
                // order and the token; what happens after connecting is decided there.
                checkBillingClient(new SubsPurchaseAcknowledger(purchase, order, this, purchase.getPurchaseToken()));

            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed(order, null, e.getMessage());
            }
            return;
        }
        // 服务端校验
        try {
            VerifyApi verifyApi = ApiHelper.createVerifyApi();
            // The signature is computed after the other four entries are in place, so it covers
            // packageName, subscriptionId, token and timestamp. If signing throws, the request is
            // still sent without a signature.
            HashMap<String, String> verifyparams = new HashMap<>();
            verifyparams.put("packageName", activity.getPackageName());
            verifyparams.put("subscriptionId", productId);
            verifyparams.put("token", purchase.getPurchaseToken());
            verifyparams.put("timestamp", "" + System.currentTimeMillis());
            try {
                verifyparams.put("signature", ApiHelper.sign(verifyparams));
                logInfo("订阅 校验数据: " + verifyparams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            verifyApi.verifySubscription(verifyparams).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Success requires HTTP 200, a JSON body whose "code" is 200 (a missing
                        // code reads as -200), and a "data" object containing expiry_time. For
                        // example, {"code":200,"data":{"expiry_time":123}} caches an entry
                        // expiring at 123 and reports success, while {"code":403,"data":"x"} fails
                        // with code "403" and message "x".
                        if (response.code() == 200) {

                            String body = response.body().string();
                            logInfo("订阅 校验结果-请求成功: " + body);
                            body = body.trim();
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -200);
                            JSONObject data;
                            if (code == 200 && (data = jsonObject.optJSONObject("data")) != null
                                    && data.has("expiry_time")) {

                                logInfo("订阅 校验结果: 服务端校验成功，expiry_time=" + data.optLong("expiry_time"));
                                SubscriptionInfo subInfo = new SubscriptionInfo();
                                subInfo.productId = productId;
                                subInfo.purchaseToken = purchase.getPurchaseToken();
                                subInfo.expireTime = data.optLong("expiry_time");
                                subInfo.valid = true;
                                // The entry is cached under the purchase token, so getAllSubInfo
                                // emits one entry per verified purchase, re-keyed there by
                                // productId.
                                subInfoMap.put(subInfo.purchaseToken, subInfo);
                                notifyPaySuccess(GooglePay.this, order);
                            } else {
                                notifyPayFailed(order, "" + code, jsonObject.optString("data"));
                            }
                        } else {
                            // Non-200 HTTP statuses fail with code "-203" and the status as the
                            // message.
                            notifyPayFailed(order, "-203", response.code() + "");
                            logInfo("订阅 checkSubsTransactionStatus Sub 校验结果: 服务端验证请求api异常 msg="
                                    + response.code() + " ,body=" + response.body());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyPayFailed(order, null, e.getMessage());
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // Transport failures, such as having no network, fail with code "-205".
                    notifyPayFailed(order, "-205", t.getMessage());

                    logInfo("订阅 Sub 校验结果: 服务端验证请求接口返回异常 msg=" + t.getMessage());

                }
            });
        } catch (Exception e) {
            // Exceptions while building or sending the request fall back to the default code
            // "-200".
            e.printStackTrace();
            notifyPayFailed(order, null, e.getMessage());
        }
    }

    /**
     * 内购购买处理：跳过校验时直接处理，否则先请求服务端校验。
     *
     * @param productId 商品 ID
     * @param purchase 交易凭证
     */
    public final void handleInappPurchase(final String productId, final Purchase purchase) {

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String cpOrderID = null;
        if (accountIdentifiers != null) {
            cpOrderID = accountIdentifiers.getObfuscatedProfileId();
        }
        final EasyOrder order = new EasyOrder();
        order.setProductID(productId);
        order.setCpOrderID(cpOrderID);
        order.setProductType(BillingClient.ProductType.INAPP);
        order.setChOrderID(purchase.getOrderId());
        order.setToken(purchase.getPurchaseToken());

        if (skipPayCheck) {
            try {
                logInfo("inapp 不服务端校验");
                // InappPurchaseConsumer acts as a connect listener holding this object, the
                // purchase and the order.
                checkBillingClient(new InappPurchaseConsumer(this, purchase, order));

            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed(order, null, e.getMessage());
            }
            return;
        }
        // 服务端校验
        try {
            VerifyApi verifyApi = ApiHelper.createVerifyApi();
            // Uses the same signed parameter map as subscriptions, except that the product key is
            // "productId".
            HashMap<String, String> verifyparams = new HashMap<>();
            verifyparams.put("packageName", activity.getPackageName());
            verifyparams.put("productId", productId);
            verifyparams.put("token", purchase.getPurchaseToken());
            verifyparams.put("timestamp", "" + System.currentTimeMillis());
            try {
                verifyparams.put("signature", ApiHelper.sign(verifyparams));
                logInfo("校验的数据: " + verifyparams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // InappVerifyCallback handles the verification response for this one-time purchase,
            // using the purchase and the order.
            verifyApi.verifyProduct(verifyparams).enqueue(new InappVerifyCallback(this, purchase, order));
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(order, null, e.getMessage());
        }
    }


    /**
     * 支付成功：补充价格与币种后回调 onPaySuccess(order)。
     */
    public static void notifyPaySuccess(GooglePay pay, EasyOrder order) {
        logInfo("onInternalPaySuccess " + pay.channelListener);

        logInfo("onInternalPaySuccess order=" + order);
        try {
            // Price enrichment is best effort: any exception is logged and onPaySuccess is still
            // sent.
            ProductDetails productDetails = pay.productDetailsMap.get(order.getProductID());
            if (productDetails != null) {
                if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)
                        && productDetails.getOneTimePurchaseOfferDetails() != null) {
                    // Dividing micros by 10000 gives hundredths of the currency unit: 4,990,000
                    // micros (4.99) becomes 499. The int cast truncates, so 1,234,567 micros
                    // becomes 123.
                    order.setPrice(
                            (int) (productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 10000L));
                    order.setCurrency(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)
                        && productDetails.getSubscriptionOfferDetails() != null) {
                    List<ProductDetails.SubscriptionOfferDetails> subsOfferList = productDetails
                            .getSubscriptionOfferDetails();
                    // Subscriptions use the first phase of the first offer, so an introductory
                    // price is reported when the offer has one.
                    if (!subsOfferList.isEmpty()) {
                        ProductDetails.SubscriptionOfferDetails subsOffer0 = subsOfferList.get(0);
                        ProductDetails.PricingPhases pricingPhases = subsOffer0.getPricingPhases();
                        List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                        if (!pricingPhaseList.isEmpty()) {
                            ProductDetails.PricingPhase pricingPhase0 = pricingPhaseList.get(0);
                            order.setPrice((int) (pricingPhase0.getPriceAmountMicros() / 10000L));
                            order.setCurrency(pricingPhase0.getPriceCurrencyCode());
                        }
                    }
                }
                // 支付成功后，更新商品信息
                pay.updateProductInfo(productDetails.getProductId(), productDetails.getProductType());
            }
            logInfo("支付成功，获取商品信息做上报 " + order);
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("支付成功获取商品信息上报失败。" + e);
        }

        IChannelListener channelListener = pay.channelListener;
        if (channelListener != null) {
            channelListener.onPaySuccess(order);
        }
    }

    /**
     * 支付失败回调 onPayFailed(order, json)，json 含 code 与 msg。
     */
    public final void notifyPayFailed(EasyOrder order, String code, String msg) {
        // A null order, which happens when onPurchasesUpdated fires with no currentOrder set,
        // becomes a blank order with empty product and CP order IDs, so the listener always
        // receives an object.
        if (order == null) {
            order = new EasyOrder();
            order.setProductID("");
            order.setCpOrderID("");
        }

        // The token is cleared and the state set to false on the order object passed in, so any
        // caller holding that object sees the change.
        order.setToken("");
        order.setState(false);

        // An empty code defaults to "-200" and an empty message to "". For example,
        // notifyPayFailed(null, null, "Google Play billing connect failed") sends
        // {"code":"-200","msg":"Google Play billing connect failed"}.
        if (TextUtils.isEmpty(code)) {
            code = "-200";
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }

        logInfo("onInternalPayFailed " + channelListener);

        order.setCode(code);
        order.setMsg(msg);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("code", code);
            jsonObject.putOpt("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (channelListener != null) {
            String failedJson = jsonObject.toString();
            logInfo("支付失败回调信息=" + failedJson);
            channelListener.onPayFailed(order, failedJson);
        }
    }

    // -----------------------------------------------------------------
    // 日志
    // -----------------------------------------------------------------

    public static void logInfo(String text) {
        // Every message is prefixed with "[GooglePay] " so this channel's log lines can be
        // filtered.
        Log.i("[GooglePay] " + text);
    }

}
