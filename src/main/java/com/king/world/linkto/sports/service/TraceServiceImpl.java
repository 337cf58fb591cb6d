package com.king.world.linkto.sports.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.garsavan.library.module.keepalive.DaemonEnv;
import com.garsavan.library.utils.LogUtil;

/**
 * The keep-alive service started by DaemonEnv. Each start re-arms an alarm that starts it again
 * after DaemonEnv's wake-up interval, and it asks to be restarted if the system kills it.
 */
public class TraceServiceImpl extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("wl", "TraceServiceImpl: wake-up");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null) {
            PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, TraceServiceImpl.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + DaemonEnv.getWakeUpInterval(), pi);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
