/*
 * Finds the current process name by matching this process's pid against the running-process list
 * from the system ActivityManager service. Returns null when the service or the list is
 * unavailable, or when no entry matches.
 */
package com.king.world.linkto.sports.app;

import android.content.Context;

import java.util.List;

public class ApkHelper {
    public static String getProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        android.app.ActivityManager aplActivityManager = (android.app.ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (aplActivityManager == null) return null;
        List<android.app.ActivityManager.RunningAppProcessInfo> aplAppProcList = aplActivityManager.getRunningAppProcesses();
        if (aplAppProcList == null)
            return null;
        for (android.app.ActivityManager.RunningAppProcessInfo tmp : aplAppProcList) {
            if (tmp.pid == pid) {
                return tmp.processName;
            }
        }
        return null;
    }
}
