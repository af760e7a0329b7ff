// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// media of a native ad: a fixed aspect ratio and no video.
package com.google.android.gms.ads;

/** The main media of a native ad. */
public final class MediaContent {

    private final float aspectRatio;
    private final VideoController videoController = new VideoController();

    public MediaContent(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
