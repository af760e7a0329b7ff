/*
 * The contract for the cross-promotion plugin: init with params, an action hook that takes a
 * package, sub-site and scene, and a list query that returns a string.
 */
package com.ey.sdk.base.plugins.cross;

import android.content.Context;

import org.json.JSONObject;

/**
 * Cross-promotion of other games.
 */
public abstract class IBCross {

    public abstract void init(Context context, JSONObject params);

    public abstract void crossAction(String action, String packageName, String subSite, String scene);

    public abstract String getCrossList(String type, int size);
}
