package com.lanmera.draw_line_challenge;

import android.app.Activity;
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
        SDKManager.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }
}
