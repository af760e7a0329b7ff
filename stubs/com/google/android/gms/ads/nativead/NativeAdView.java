// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.nativead): no ad network;
// binds a native ad to its asset views, turning their clicks into ad clicks.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The root view of a native ad. Asset views are registered, then the ad is set. */
public class NativeAdView extends FrameLayout {

    private MediaView mediaView;
    private View iconView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View starRatingView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaView(MediaView view) {
        this.mediaView = view;
    }

    public void setIconView(View view) {
        this.iconView = view;
    }

    public void setHeadlineView(View view) {
        this.headlineView = view;
    }

    public void setBodyView(View view) {
        this.bodyView = view;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }

    public void setStarRatingView(View view) {
        this.starRatingView = view;
    }

    /**
     * Binds the ad: a click on any registered asset view reports onAdClicked() to the loader's
     * AdListener. Then the impression's paid event is posted, if the ad has a listener.
     */
    public void setNativeAd(NativeAd nativeAd) {
        View[] assetViews = {mediaView, iconView, headlineView, bodyView, callToActionView, starRatingView};
        for (View view : assetViews) {
            if (view != null) {
                view.setOnClickListener(v -> nativeAd.reportClick());
            }
        }
        nativeAd.reportImpression();
    }
}
