package com.ey.sdk.base.model;

/**
 * Layout of the native full-screen ad: close delay in seconds, close button size, its position
 * and the media size.
 */
public class NativeStyle {

    public int delayTime;

    public int size;

    public int position;

    public int adSize;

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getAdSize() {
        return adSize;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }
}
