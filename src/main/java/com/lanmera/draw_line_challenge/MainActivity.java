/*
 * Each lifecycle and result callback first runs the framework's super method and then the matching
 * method on the SDKManager singleton. The SDK therefore handles each event after the Activity
 * itself, except in onDestroy.
 */
package com.lanmera.draw_line_challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ey.sdk.base.service.SDKManager;

/**
 * The launcher Activity: starts the SDK and forwards its lifecycle. The game itself is an engine
 * and not part of this project.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init receives this Activity and runs before any other SDKManager call here, since
        // onStart and the rest follow onCreate.
        SDKManager.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // The SDK tears down before super.onDestroy, while the Activity is still alive.
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // By the time the SDK hears of the press, default handling may already have asked to
        // finish the Activity.
        SDKManager.getInstance().onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unchanged, so the SDK sees its own request codes and any
        // others.
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
