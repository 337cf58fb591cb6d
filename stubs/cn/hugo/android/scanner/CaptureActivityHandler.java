// Stand-in for the QR scanner library's decode handler (cn.hugo.android.scanner, not served by the
// registry). With no camera here, the frame to decode is the picture named by the activity's
// intent extra CaptureActivity.EXTRA_IMAGE_PATH; each picture is decoded once (ZXing, QR codes),
// and restartPreviewAndDecode waits for the next one.
package cn.hugo.android.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {
    private final CaptureActivity activity;
    private String decodedPath;
    private boolean quit;

    CaptureActivityHandler(CaptureActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        restartPreviewAndDecode();
    }

    public void restartPreviewAndDecode() {
        final String path = activity.getIntent().getStringExtra(CaptureActivity.EXTRA_IMAGE_PATH);
        if (path == null || path.equals(decodedPath)) {
            return;
        }
        decodedPath = path;
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                final Result result = bitmap == null ? null : decode(bitmap);
                if (result != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!quit) {
                                activity.handleDecode(result, bitmap, 1f);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /** Reads a QR code from the picture, or null when it holds none. */
    static Result decode(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    void quitSynchronously() {
        quit = true;
        removeCallbacksAndMessages(null);
    }
}
