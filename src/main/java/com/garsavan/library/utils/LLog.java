package com.garsavan.library.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and appends each line to a daily file
 * &lt;external storage&gt;/&lt;root&gt;/log/yyyy-MM-dd.txt, where root is set by {@link #init(String)}.
 */
public class LLog {

    private static String rootPath = "garsavan";

    /** Sets the folder (relative to external storage) the log files go to. */
    public static void init(String root) {
        if (root != null && root.length() > 0) rootPath = root;
    }

    /** The folder name relative to external storage, without separators. */
    public static String getRootPath() {
        return rootPath;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory(), rootPath + File.separator + "log");
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
        Writer w = null;
        try {
            w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            w.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("LLog", "write failed: " + e);
        } finally {
            if (w != null) try { w.close(); } catch (IOException ignored) { }
        }
    }
}
