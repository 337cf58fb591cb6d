/*
 * A singleton installed by setCustomCrashHanler, which remembers the handler it replaces. On a
 * crash, uncaughtException first writes a report through saveReport and swallows any failure in
 * doing so, so the earlier handler is always called afterwards.
 */
package com.king.world.linkto.sports.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.garsavan.library.utils.LLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: writes a crash report (app version, device, stack trace) to
 * &lt;external storage&gt;/&lt;LLog root&gt;/crash/crash-yyyyMMdd-HHmmss.txt, then hands the exception
 * to the handler that was installed before, so the process ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void setCustomCrashHanler(Context context) {
        // Keeps the application context when there is one, so no activity is held for the life of
        // the process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Without this check, a second call would save this handler as its own predecessor, and
        // every crash would loop back into itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveReport(thread, ex);
        } catch (Throwable t) {
            Log.e("CrashHandler", "cannot save crash report", t);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveReport(Thread thread, Throwable ex) throws Exception {
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory(), LLog.getRootPath() + File.separator + "crash");
        // If the crash directory cannot be made, no report is written and the crash continues as
        // usual.
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        // File names go down to the second; a second crash in the same second overwrites the first
        // report, since the stream does not append.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".txt");
        PrintWriter pw = new PrintWriter(new FileOutputStream(file), true);
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            pw.println("versionName=" + pi.versionName + " versionCode=" + pi.versionCode);
            pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
            pw.println("thread=" + thread.getName());
            ex.printStackTrace(pw);
        } finally {
            // Closed even if the package lookup throws, which can leave a partial report on disk.
            pw.close();
        }
    }
}
