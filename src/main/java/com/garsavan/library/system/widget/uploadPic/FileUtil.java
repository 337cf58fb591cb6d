package com.garsavan.library.system.widget.uploadPic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.garsavan.library.utils.LLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files of the photo flow: the camera's raw shot (user_photo_raw.jpg) and the upright / cropped
 * picture to upload (user_photo_temp.jpg), both in {@link #getHeadPhotoDir()}.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";
    public static final String RAW_NAME = "user_photo_raw.jpg";
    public static final String TEMP_NAME = "user_photo_temp.jpg";

    /** &lt;external storage&gt;/&lt;LLog root&gt;/photo/, created if missing; ends with a separator. */
    public static String getHeadPhotoDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), LLog.getRootPath() + File.separator + "photo");
        if (!dir.isDirectory() && !dir.mkdirs()) Log.w(TAG, "cannot create " + dir);
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where the camera writes its shot. */
    public static File getHeadPhotoFileRaw() {
        return new File(getHeadPhotoDir() + RAW_NAME);
    }

    /** The picture to upload (the crop's output). */
    public static File getHeadPhotoFileTemp() {
        return new File(getHeadPhotoDir() + TEMP_NAME);
    }

    /** Clockwise rotation (0, 90, 180, 270) the EXIF data of the JPEG at path asks for. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.w(TAG, "readPictureDegree: " + e);
            return 0;
        }
    }

    /** The bitmap rotated clockwise by angle; the same bitmap when angle is 0 or it is null. */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Saves bitmap as the JPEG to upload (user_photo_temp.jpg). */
    public static void saveCutBitmapForCache(Activity activity, Bitmap bitmap) {
        if (bitmap == null) return;
        OutputStream out = null;
        try {
            out = new FileOutputStream(getHeadPhotoFileTemp());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "saveCutBitmapForCache: " + e);
        } finally {
            if (out != null) try { out.close(); } catch (IOException ignored) { }
        }
    }

    /** Deletes the raw shot and the upload picture. */
    public static void deleteTempAndRaw() {
        getHeadPhotoFileTemp().delete();
        getHeadPhotoFileRaw().delete();
    }
}
