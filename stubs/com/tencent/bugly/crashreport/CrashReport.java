/*
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service). The served crashreport AAR loads
 * native code and reaches its upload server when it starts, neither of which can run here; this one keeps
 * nothing and reports nowhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String id, boolean debug) {
    }
}
