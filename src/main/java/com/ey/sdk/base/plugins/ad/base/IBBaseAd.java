package com.ey.sdk.base.plugins.ad.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.ey.sdk.base.listener.IAdListener;

import org.json.JSONObject;

/**
 * One ad of an ad network. The placement that wraps it hands in the activity and listens to its
 * events.
 */
public abstract class IBBaseAd {

    public Activity mActivity;

    public ViewGroup mContainer;

    public String adPosId;

    public boolean loading = false;

    public boolean ready = false;

    public double revenue = 0;

    public JSONObject adInfoJson;

    public IAdListener targetListener;

    public void init(Activity activity, IAdListener listener) {
        this.mActivity = activity;
        this.targetListener = listener;
    }

    public abstract String getAdInfo();

    public abstract void load(String adPosId);

    public abstract void show();

    public void hide() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
