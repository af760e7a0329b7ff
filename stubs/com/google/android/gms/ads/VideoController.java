// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// a video controller for media that never has video.
package com.google.android.gms.ads;

/** Controls the video of an ad's media. The stand-in's media has no video. */
public final class VideoController {

    private VideoLifecycleCallbacks videoLifecycleCallbacks;

    VideoController() {
    }

    /** Always false: stand-in media is a still placeholder. */
    public boolean hasVideoContent() {
        return false;
    }

    /** Stores the callbacks. They are never called, as there is no video. */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.videoLifecycleCallbacks = callbacks;
    }

    /** Receives video events. Subclasses override the events they need. */
    public abstract static class VideoLifecycleCallbacks {

        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }
    }
}
