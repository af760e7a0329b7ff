/*
 * Sends SDK messages to android.util.Log at four levels: debug, info, warn and error. All of them
 * use one shared tag, so they can be filtered together.
 */
package com.ey.sdk.base.common.log;

/**
 * The SDK's log, onto android.util.Log with one tag.
 */
public class Log {

    public static final String TAG = "EasySDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
