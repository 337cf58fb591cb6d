package com.garsavan.library.module.keepalive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keep-alive settings. {@link #initialize} keeps the wake-up interval and starts the service;
 * the service re-arms its own wake-up with {@link #getWakeUpInterval()}.
 */
public final class DaemonEnv {

    public static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;
    private static final int MINIMAL_WAKE_UP_INTERVAL = 3 * 60 * 1000;

    private static Context sApp;
    private static int sWakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;

    private DaemonEnv() {
    }

    /** intervalMs is raised to 3 minutes at least. */
    public static void initialize(Context app, Class<? extends Service> serviceClass, int intervalMs) {
        sApp = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        sWakeUpInterval = Math.max(intervalMs, MINIMAL_WAKE_UP_INTERVAL);
        startServiceSafely(serviceClass);
    }

    public static int getWakeUpInterval() {
        return sWakeUpInterval;
    }

    /** Starts serviceClass; a refusal (e.g. background start limits) is logged, not thrown. */
    public static void startServiceSafely(Class<? extends Service> serviceClass) {
        if (sApp == null || serviceClass == null) return;
        try {
            sApp.startService(new Intent(sApp, serviceClass));
        } catch (RuntimeException e) {
            Log.w("DaemonEnv", "cannot start " + serviceClass.getName() + ": " + e);
        }
    }
}
