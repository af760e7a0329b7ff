/*
 * Callbacks every plugin contract except EventPlugin inherits: an init taking a Context and JSON
 * params, which the holders call from initPlugin, plus hooks named after Activity lifecycle,
 * intent, back press, activity result and permission result events.
 */
package com.ey.sdk.base.plugin.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public interface PluginLifecycle {
    void init(Context context, JSONObject params);

    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
