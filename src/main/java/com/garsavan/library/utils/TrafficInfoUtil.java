package com.garsavan.library.utils;

import android.content.Context;
import android.net.TrafficStats;

import java.util.Locale;

/**
 * Reports the bytes this app sent and received since the previous reading (process-wide),
 * from TrafficStats' per-uid counters.
 */
public class TrafficInfoUtil {

    private static long lastTotal = -1;
    private final int uid;

    public TrafficInfoUtil(Context context) {
        uid = context.getApplicationInfo().uid;
    }

    /** e.g. "2.35KB"; "unsupported" where the device keeps no per-uid counters. */
    public String getTrafficInfo() {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) return "unsupported";
        long total = rx + tx;
        long used;
        synchronized (TrafficInfoUtil.class) {
            used = lastTotal < 0 || total < lastTotal ? total : total - lastTotal;
            lastTotal = total;
        }
        return String.format(Locale.US, "%.2fKB", used / 1024f);
    }
}
