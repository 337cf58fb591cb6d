package com.garsavan.library.interfaces;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManager {

    /**
     * The app's base directory, always ending with a separator: the app's private files
     * directory when internal is true, otherwise the external storage root when it is mounted
     * (falling back to the private directory when it is not).
     */
    public String getAppDirectory(Context context, boolean internal) {
        File dir = null;
        if (!internal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory();
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String path = dir.getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
