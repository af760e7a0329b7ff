/*
 * Loads a Google Mobile Ads native ad and presents it as a full-screen, interstitial-style overlay
 * whose close button appears only after a countdown. load() builds an AdLoader whose callbacks set
 * the loading and ready flags, keep the NativeAd and its ResponseInfo, and notify targetListener.
 * show() attaches a revenue listener, creates the container on first use and hands off to
 * showNativeAd. showNativeAd inflates the layout, binds the ad assets and sizes the media from its
 * aspect ratio and the screen orientation, then starts a one-second countdown. When the countdown
 * ends the close view appears; clicking it, or returning to the activity after an ad click through
 * onResume, runs hide(), which destroys the ad, removes the container and reports the close.
 * show() needs a completed load first, because it returns at once while nativeAd is null.
 */
package com.ey.sdk.ad.admob;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.AdUtils;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.model.NativeStyle;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.json.JSONObject;

/**
 * Admob 原生广告（全屏插屏样式）
 */
public class AdmobNativeAd extends IBBaseAd {

    /**
     * Kept from the loaded ad so getAdInfo and the revenue payload can report which ad source
     * filled the request; it is cleared when a new load starts and when a load fails.
     */
    private ResponseInfo responseInfo;
    /**
     * Reused across getAdInfo calls; each call overwrites the same keys on this one object instead
     * of building a new one.
     */
    private JSONObject adInfoJson = null;

    private NativeAd nativeAd; //谷歌广告
    private View closeView; // 关闭按钮
    private TextView timeView; // 倒计时文本
    /**
     * Seconds left before the close view appears; showNativeAd resets it from the configured
     * delay, with a floor of 3, and startCountdown counts it down.
     */
    private int countdown = 5; // 倒计时秒数
    private NativeStyle nativeStyle;
    /**
     * Set when the ad reports a click, so that onResume, on return from the click-through, closes
     * the overlay through hide().
     */
    private boolean clicked = false;
    /**
     * Vertical space in dp kept for everything other than the media; showNativeAd overwrites it
     * for each orientation and source before sizing, and the deferred layout listener reads the
     * final value.
     */
    private int mediaHeightDp = 160;
    /**
     * Fills the shared JSON with the plugin name, current revenue and position id, plus source
     * name, instance id and instance name when a response is held; an exception from putOpt is
     * printed and whatever was filled so far is still returned.
     */
    @Override
    public String getAdInfo() {
        try {
            if (adInfoJson == null) {
                adInfoJson = new JSONObject();
            }
            adInfoJson.putOpt("ad_plug_name", "admob");
            adInfoJson.putOpt("ad_revenue", revenue);
            adInfoJson.putOpt("ad_idea", adPosId);

            if (responseInfo != null) {
                adInfoJson.putOpt("ad_channel", responseInfo.getLoadedAdapterResponseInfo().getAdSourceName());
                adInfoJson.putOpt("ad_channel_idea_pos", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceId());
                adInfoJson.putOpt("ad_display_name", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfoJson.toString();
    }

    @Override
    public void hide() {
        // Runs on the UI thread because it removes views; the mContainer check turns a second
        // call, for example from both the close click and onResume, into a no-op, so the close is
        // reported once.
        mActivity.runOnUiThread(() -> {
            if (mContainer != null) {
                // Resetting ready is what lets the next load() through, since load() ignores calls
                // while ready is true.
                revenue = 0;
                ready = false;
                clicked = false;
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = null;
                mContainer.removeAllViews();

                // The container is handed to AdUtils.destroySelf and then dropped, so the next
                // show() creates a new one.
                AdUtils.destroySelf(mContainer);
                mContainer = null;

                if (targetListener != null) {
                    targetListener.onAdClose();
                }
            }
        });
    }

    @Override
    public void load(String adPosId) {
        // Repeated calls are ignored while a request is in flight or a loaded ad is waiting; a new
        // request is accepted only after a failure or after hide() clears ready.
        if (loading) {
            Log.w("NativeAd is already loading. ignored");
            return;
        }
        if (ready) {
            Log.w("NativeAd is already loaded. ignored");
            return;
        }

        this.adPosId = adPosId;
        Log.d("NativeAd load begin. admob posId:" + this.adPosId);
        loading = true;
        ready = false;
        // Cleared so getAdInfo does not report the previous ad's source while this request is
        // pending.
        responseInfo = null;

        AdLoader.Builder builder = new AdLoader.Builder(this.mActivity, this.adPosId);
        // Success callback: marks the instance ready, keeps the ad and its response info, and
        // notifies the listener; show() depends on the nativeAd set here.
        builder.forNativeAd(loadedAd -> {
            Log.i("native load platform ============================= " + loadedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
            loading = false;
            ready = true;
            nativeAd = loadedAd;
            // 在回调中获取ResponseInfo
            responseInfo = nativeAd.getResponseInfo();
            if (targetListener != null) {
                targetListener.onAdReady();
            }
        });

        // On failure every piece of state from this request is cleared, so a later load() can
        // start over.
        builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // 广告未能加载
                        loading = false;
                        ready = false;
                        responseInfo = null;
                        nativeAd = null;
                        if (targetListener != null) {
                            targetListener.onAdFailed("Native ad is load fail msg :" + adError.getMessage());
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                        if (targetListener != null) {
                            targetListener.onAdClick();
                        }
                        // Makes the next onResume close the overlay.
                        clicked = true;
                    }

                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT) // 左上角显示
                        .build())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    // 加载界面样式
    public void loadCloseStyle() {
        // Parses the configured style as four semicolon-separated integers: delay seconds, close
        // size, close position and media size flag. For example "5;0;0;1" gives a 5 s delay, a 20
        // dp close on the left (when the source allows it) and the portrait 1:2 option. Any other
        // field count falls back to 3 s, normal size, right side and no media override. A
        // non-numeric field throws, which showNativeAd catches and answers with hide().
        if (nativeStyle == null) {
            nativeStyle = new NativeStyle();
        }
        String style = SDKManager.getInstance().getAdNativeInterStyle();
        Log.d("NativeAd style =========================== " + style);
        String[] array = style.split(";");
        if (array.length == 4) {
            nativeStyle.setDelayTime(Integer.parseInt(array[0]));
            nativeStyle.setSize(Integer.parseInt(array[1]));
            nativeStyle.setPosition(Integer.parseInt(array[2]));
            nativeStyle.setAdSize(Integer.parseInt(array[3]));
        } else {
            nativeStyle.setDelayTime(3);
            nativeStyle.setPosition(1);
            nativeStyle.setSize(1);
            nativeStyle.setAdSize(0);
        }
    }

    @Override
    public void onDestroy() {
        // Only releases the ad; the views, flags and listener are left alone, unlike hide().
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void onResume() {
        // clicked is set only by a click on the shown ad, so coming back after the click-through
        // closes the overlay.
        if (clicked) {
            hide();
        }
    }

    @Override
    public void show() {
        Log.d("NativeAd begin ==================== show");
        // Nothing is shown, and no callback fires, until a load has succeeded.
        if (nativeAd == null) {
            return;
        }

        // 监听广告收益
        nativeAd.setOnPaidEventListener(adValue -> {
            // Revenue arrives in micros and is converted to currency units, e.g. 2500 micros
            // becomes 0.0025; it is forwarded together with the ad unit id and response info.
            revenue = adValue.getValueMicros() / 1E06;
            if (targetListener != null) {
                AdmobRevenue value = new AdmobRevenue();
                value.setAdUnitId(adPosId);
                value.setResponseInfo(responseInfo);

                targetListener.onAdRevenue(adValue, value);
            }

            Log.i("NativeAd revenue ============================= value:" + String.format("%.10f", revenue) + " code:" + adValue.getCurrencyCode());
        });

        // 全屏容器
        if (mContainer == null) {
            mContainer = AdUtils.generateFullViewContainer(this.mActivity);
            mContainer.setBackgroundResource(R.drawable.half_ad_bg);
            // The container is created once and reused until hide() clears it; being clickable, it
            // consumes touches on the background so they do not reach the activity underneath.
            mContainer.setClickable(true);
        }

        showNativeAd(nativeAd);
    }

    // 是否pangle广告
    private Boolean isPangleSource() {
        // Matches the loaded adapter's source name case-insensitively by substring and returns
        // false when the response or adapter info is absent; the Meta and Admob checks work the
        // same way.
        return (nativeAd.getResponseInfo() != null && nativeAd.getResponseInfo().getLoadedAdapterResponseInfo() != null &&
                nativeAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName().toLowerCase().contains("pangle"));
    }

    // 倒计时
    private void startCountdown() {
        // Each tick runs one second later on the main looper: it lowers and shows the count and
        // schedules the next tick, or, once the count is 1, hides the number and shows the close
        // view. Starting from 5, the ticks show 4, 3, 2 and 1 and the fifth reveals the close
        // view, so it appears after 5 s. A null mContainer means hide() has run, which ends the
        // chain.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // 倒计时
            if (mContainer != null) {
                if (countdown > 1) {
                    timeView.setText(String.format("%s", --countdown));
                    startCountdown();
                } else {
                    // 倒计时结束
                    Log.d("NativeAd ======================== close time out");
                    timeView.setVisibility(View.GONE);
                    closeView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    /**
     * Builds the whole overlay; any exception while binding or sizing is printed and ends in
     * hide(), so the ad is closed rather than left half-built.
     */
    private void showNativeAd(NativeAd nativeAd) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this.mActivity);
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_standard, null);

            MediaView mediaView = adView.findViewById(R.id.native_ad_media);
            MediaContent mediaContent = nativeAd.getMediaContent();
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaView.setMediaContent(mediaContent);
            // Each asset view is registered on the NativeAdView only when its asset exists; a
            // missing icon is GONE, while missing texts are INVISIBLE so the layout keeps their
            // space.
            adView.setMediaView(mediaView);

            // Icon
            NativeAd.Image icon = nativeAd.getIcon();
            ImageView iconView = adView.findViewById(R.id.native_ad_icon);
            if (icon != null && icon.getDrawable() != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon.getDrawable());
                adView.setIconView(iconView);
            } else {
                iconView.setVisibility(View.GONE);
                Log.d("NativeAd icon =========================== miss");
            }

            // Title
            TextView titleView = adView.findViewById(R.id.native_ad_title);
            if (nativeAd.getHeadline() != null) {
                titleView.setText(nativeAd.getHeadline());
                adView.setHeadlineView(titleView);
            } else {
                titleView.setVisibility(View.INVISIBLE);
                Log.d("NativeAd title =========================== miss");
            }

            // Body
            TextView bodyView = adView.findViewById(R.id.native_ad_body);
            if (bodyView != null) {
                if (!TextUtils.isEmpty(nativeAd.getBody())) {
                    bodyView.setText(nativeAd.getBody());
                    adView.setBodyView(bodyView);
                } else {
                    bodyView.setVisibility(View.INVISIBLE);
                    Log.d("NativeAd body =========================== miss");
                }
            }

            // Action
            TextView actionView = adView.findViewById(R.id.native_ad_action);
            if (nativeAd.getCallToAction() != null) {
                actionView.setText(nativeAd.getCallToAction());
                adView.setCallToActionView(actionView);
            } else {
                actionView.setVisibility(View.INVISIBLE);
                Log.d("NativeAd action =========================== miss");
            }

            // rating，显示评级
            RatingBar ratingBar = adView.findViewById(R.id.native_ad_rating);
            if (ratingBar != null) {
                // A missing or zero rating still shows five stars, but then the bar is not
                // registered as the star rating view.
                if (nativeAd.getStarRating() != null && nativeAd.getStarRating().floatValue() > 0) {
                    ratingBar.setRating(nativeAd.getStarRating().floatValue());
                    adView.setStarRatingView(ratingBar);
                } else {
                    // 没有评级，默认给个5分评级
                    ratingBar.setRating(5f);
                }
            }

            // 0 means no ratio was reported; in portrait without the 1:2 override it stays 0 and
            // the height is measured after layout instead.
            float aspectRatio = mediaContent.getAspectRatio();
            // 比例未知时，横屏或 Meta 广告默认按 16:9 显示
            if (aspectRatio == 0 && (BaseUtils.isLandscape(this.mActivity) || isMetaSource())) {
                aspectRatio = 1.7777778f;
            }

            loadCloseStyle();

            // 竖屏，Meta/Admob 非视频素材，按配置改为 1:2
            if (!BaseUtils.isLandscape(this.mActivity) && isMetaOrAdmobSource() && nativeStyle.getAdSize() > 0) {
                // Video keeps its own ratio; only still images switch to 0.5, a height twice the
                // width.
                if (!mediaContent.getVideoController().hasVideoContent()) {
                    aspectRatio = 0.5f;
                }
            }

            Log.i("NativeAd media aspectRatio ===================================== source:" + mediaContent.getAspectRatio() + ", now:" + aspectRatio);

            // 关闭按钮
            View closeTopView = inflater.inflate(R.layout.native_ad_top, null);
            // Meta, Admob and Pangle sources ignore the configured position and use the right-side
            // close view; other sources take the left one when position is 0, and the unused view
            // is hidden.
            if (isMetaOrAdmobSource() || isPangleSource()) {
                // 关闭按钮固定右侧
                closeView = closeTopView.findViewById(R.id.native_ad_close);
            } else {
                if (nativeStyle.getPosition() == 0) {
                    // 左侧
                    closeView = closeTopView.findViewById(R.id.native_ad_close_left);
                    closeTopView.findViewById(R.id.native_ad_close).setVisibility(View.GONE);
                } else {
                    // 右侧
                    closeView = closeTopView.findViewById(R.id.native_ad_close);
                    closeTopView.findViewById(R.id.native_ad_close_left).setVisibility(View.GONE);
                }
            }

            // Size 0 shrinks both the close view and the countdown text to 20 dp squares;
            // otherwise the layout's own size is kept.
            if (nativeStyle.getSize() == 0) {
                ViewGroup.LayoutParams params = closeView.getLayoutParams();
                params.width = BaseUtils.dp2px(mActivity, 20);
                params.height = BaseUtils.dp2px(mActivity, 20);
                closeView.setLayoutParams(params);
            }

            // Hidden until startCountdown finishes; INVISIBLE keeps its space, so the top bar does
            // not shift when it appears.
            closeView.setVisibility(View.INVISIBLE);

            closeView.setOnClickListener(view -> hide());
            // The configured delay is floored at 3, so a style starting with "1;" still waits 3 s.
            countdown = Math.max(nativeStyle.getDelayTime(), 3);

            timeView = adView.findViewById(R.id.native_dis_time);
            timeView.setText(String.format("%s", countdown));
            timeView.setVisibility(View.VISIBLE);
            if (nativeStyle.getSize() == 0) {
                ViewGroup.LayoutParams params = timeView.getLayoutParams();
                params.width = BaseUtils.dp2px(mActivity, 20);
                params.height = BaseUtils.dp2px(mActivity, 20);
                timeView.setLayoutParams(params);
            }

            if (isAdmobSource()) {
                // Admob 广告，点击倒计时只打日志
                timeView.setOnClickListener(view -> Log.d("NativeAd ================================== time click"));
            }

            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            int mediaWidth = -1;
            if (BaseUtils.isLandscape(this.mActivity)) {
                // 横屏，媒体之外预留的高度
                mediaHeightDp = 60;
                if (isMetaOrAdmobSource()) {
                    if (nativeStyle.getSize() == 0) {
                        mediaHeightDp = 85;
                    } else {
                        mediaHeightDp = 90;
                    }
                }
                // Landscape: the media height is the screen height minus the reserve plus 10 dp,
                // and the width is that height times the ratio, but at least 60% of the screen
                // width. For a 1080 px tall screen where 100 dp comes to 300 px, the height is 780
                // px; at 16:9 that gives 1386 px, raised to 1404 px on a 2340 px wide screen.
                int mediaHeight = metrics.heightPixels - BaseUtils.dp2px(mActivity, mediaHeightDp + 10);
                mediaWidth = (int)Math.max(mediaHeight * aspectRatio, metrics.widthPixels * 0.6f);
                Log.i("NativeAd media size ===================================== width:" + mediaWidth + ", height:" + mediaHeight);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)mediaView.getLayoutParams();
                params.height = mediaHeight;
                params.width = mediaWidth;
                mediaView.setLayoutParams(params);
            } else {
                // 竖屏，媒体之外预留的高度
                mediaHeightDp = 130;
                if (isMetaOrAdmobSource()) {
                    if (nativeStyle.getSize() == 0) {
                        mediaHeightDp = 155;
                    } else {
                        mediaHeightDp = 160;
                    }
                }

                // Portrait with a known ratio: the height is the full screen width divided by the
                // ratio, and if that plus the reserve exceeds the screen, it is cut to screen
                // height minus the reserve and 50 dp. For example, 1080 px at 0.5 gives 2160 px;
                // on a 2340 px screen with a 480 px reserve that overflows, so the height becomes
                // 2340 − 630 = 1710 px.
                if (aspectRatio > 0) {
                    int mediaHeight = (int) (metrics.widthPixels * 1f / aspectRatio);
                    int ratioHeight = mediaHeight + BaseUtils.dp2px(mActivity, mediaHeightDp);
                    if (ratioHeight > metrics.heightPixels) {
                        // 媒体高度超出最大高度
                        mediaHeight = metrics.heightPixels - BaseUtils.dp2px(mActivity, mediaHeightDp + 50);
                    }
                    Log.i("NativeAd media size ===================================== ratio height:" + ratioHeight + ", max height:" + metrics.heightPixels + ", media height:" + mediaHeight);

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)mediaView.getLayoutParams();
                    params.height = mediaHeight;
                    mediaView.setLayoutParams(params);
                } else {
                    // 比例是0，实时计算视频大小
                    mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mediaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            new Handler().postDelayed(() -> {
                                int realHeight = mediaView.getHeight() + BaseUtils.dp2px(mActivity, mediaHeightDp);
                                Log.i("NativeAd media real size ===================================== height:" + realHeight + ", max height:" + metrics.heightPixels);
                                if (realHeight > metrics.heightPixels) {
                                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)mediaView.getLayoutParams();
                                    params.height = metrics.heightPixels - BaseUtils.dp2px(mActivity, mediaHeightDp + 50);
                                    mediaView.setLayoutParams(params);
                                }
                            }, 100);
                        }
                    });

                }
            }

            // Attaches the ad after all asset views have been registered on adView.
            adView.setNativeAd(nativeAd);

            // 添加view
            mContainer.removeAllViews();

            // Meta and Admob stack the close bar above the ad in a vertical LinearLayout, so it
            // sits outside the media; other sources lay it over the ad in a FrameLayout, added
            // after adView so it is drawn on top.
            if (isMetaOrAdmobSource()) {
                // Meta/Admob 广告
                if (isMetaSource()) {
                    // 设置黑色背景
                    closeTopView.setBackgroundColor(Color.parseColor("#000000"));
                }
                LinearLayout linearLayout = new LinearLayout(this.mActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(closeTopView);
                linearLayout.addView(adView);

                // In landscape the wrapper takes the computed media width and the screen height
                // minus 10 dp, centered; mediaWidth stays -1 in portrait, where it is not used.
                if (BaseUtils.isLandscape(this.mActivity)) {
                    // 横屏居中显示
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mediaWidth, metrics.heightPixels - BaseUtils.dp2px(mActivity, 10));
                    params.gravity = Gravity.CENTER;
                    mContainer.addView(linearLayout, params);
                } else {
                    mContainer.addView(linearLayout);
                }
            } else {
                FrameLayout frameLayout = new FrameLayout(this.mActivity);
                frameLayout.addView(adView);
                frameLayout.addView(closeTopView);

                if (BaseUtils.isLandscape(this.mActivity)) {
                    // 横屏居中显示
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mediaWidth, metrics.heightPixels - BaseUtils.dp2px(mActivity, 10));
                    params.gravity = Gravity.CENTER;
                    mContainer.addView(frameLayout, params);
                } else {
                    mContainer.addView(frameLayout);
                }
            }

            // Reported once the views are attached and before the countdown starts.
            if (targetListener != null) {
                targetListener.onAdShow();
            }

            // Video lifecycle events are only logged and do not affect the countdown or closing.
            VideoController vc = mediaContent.getVideoController();
            // 视频事件回调，开始、播放、暂停、结束
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoStart() {
                        // 视频开始的回调
                        Log.d("NativeAd video =========================== start");
                    }

                    @Override
                    public void onVideoPlay() {
                        // 视频播放的回调
                        Log.d("NativeAd video =========================== play");
                    }

                    @Override
                    public void onVideoPause() {
                        // 视频暂停的回调
                        Log.d("NativeAd video =========================== pause");
                    }

                    @Override
                    public void onVideoEnd() {
                        // 视频结束的回调
                        Log.d("NativeAd video =========================== end");
                    }
                });
            }

            startCountdown();
        } catch (Exception e) {
            e.printStackTrace();
            hide();
        }
    }

    private Boolean isMetaSource() {
        return (nativeAd.getResponseInfo() != null && nativeAd.getResponseInfo().getLoadedAdapterResponseInfo() != null &&
                nativeAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName().toLowerCase().contains("meta"));
    }

    private Boolean isAdmobSource() {
        return (nativeAd.getResponseInfo() != null && nativeAd.getResponseInfo().getLoadedAdapterResponseInfo() != null &&
                nativeAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName().toLowerCase().contains("admob"));
    }

    /**
     * Picks the layout, reserve heights and close side; like the other source checks it reads
     * nativeAd, so it is only called while an ad is held.
     */
    private Boolean isMetaOrAdmobSource() {
        return isMetaSource() || isAdmobSource();
    }
}
