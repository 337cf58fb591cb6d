package com.garmetor.wristband2;

import android.content.Context;

import com.garmetor.wristband2.utils.WristbandLog;

/**
 * Entry point of the wristband SDK: init() with the application once, then use the one
 * WristbandManager.
 */
public class WristbandApplication {

    private static Context context;
    private static WristbandManager manager;

    public static void init(Context application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setDebugEnable(boolean enable) {
        WristbandLog.setEnabled(enable);
    }

    public static synchronized WristbandManager getWristbandManager() {
        if (manager == null) {
            manager = new WristbandManager();
        }
        return manager;
    }

}
