package com.garmetor.wristband2.utils;

import android.util.Log;

/**
 * Log output of the wristband SDK; debug lines only while enabled.
 */
public class WristbandLog {

    private static final String TAG = "Wristband";
    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void e(Throwable e, String msg) {
        Log.e(TAG, msg, e);
    }

}
