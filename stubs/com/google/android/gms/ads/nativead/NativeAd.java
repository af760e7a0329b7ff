// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.nativead): no ad network;
// a native ad with fixed text, a coloured icon and 16:9 media without video.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** A loaded native ad. Its assets are shown in a {@link NativeAdView}. */
public final class NativeAd {

    /** Revenue reported by the paid event of each impression. */
    private static final long VALUE_MICROS = 8_000L;

    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private final MediaContent mediaContent = new MediaContent(16 / 9f);
    private final Image icon = new Image(new ColorDrawable(Color.rgb(66, 133, 244)));
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;

    /**
     * Created by {@link com.google.android.gms.ads.AdLoader}; {@code adListener} is the loader's
     * listener and receives the clicks on this ad.
     */
    public NativeAd(String adUnitId, AdListener adListener) {
        this.responseInfo = new ResponseInfo(adUnitId);
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public String getHeadline() {
        return "Stand-in ad headline";
    }

    public String getBody() {
        return "Stand-in ad body text.";
    }

    public String getCallToAction() {
        return "Install";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Releases the ad: no further clicks or paid events are reported. */
    public void destroy() {
        destroyed = true;
        onPaidEventListener = null;
    }

    /** Reports a click on an asset view to the loader's listener. */
    void reportClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
        }
    }

    /** Posts the impression's paid event to the main looper, if a listener is set. */
    void reportImpression() {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnPaidEventListener listener = onPaidEventListener;
            if (!destroyed && listener != null) {
                listener.onPaidEvent(new AdValue(VALUE_MICROS, "USD"));
            }
        });
    }

    /** Called when a native ad has loaded. */
    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image asset of a native ad. */
    public static final class Image {

        private final Drawable drawable;

        private Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
