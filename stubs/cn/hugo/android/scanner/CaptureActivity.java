// Stand-in for the QR scanner library's CaptureActivity (cn.hugo.android.scanner, not served by the
// registry). It shows the scan screen (back, torch, help, manual entry, a viewfinder and the guide
// overlay iv_mask_scan; ids are the app's own, looked up by name, and the buttons go to the
// activity when it is a View.OnClickListener). There is no camera here: the picture in the intent
// extra EXTRA_IMAGE_PATH stands for the camera frame, and its QR code goes to handleDecode. Used on
// its own, it returns the decoded text as the result extra "result".
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;

import cn.hugo.android.scanner.camera.CameraManager;

/**
 * Builds its screen in code, then each onResume shows the intent's picture and creates a fresh
 * CaptureActivityHandler, which decodes that picture off the main thread and posts the result back
 * to handleDecode, which finishes with it. onPause quits and drops the handler so a late decode is
 * not delivered, and onNewIntent swaps the intent so the live handler can decode a new path.
 */
public class CaptureActivity extends Activity {
    public static final String EXTRA_IMAGE_PATH = "image_path";

    protected CaptureActivityHandler handler;
    protected ImageView iv_mask_scan;
    private CameraManager cameraManager;
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager(this);
        setContentView(buildLayout());
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private static GradientDrawable shape(int color, boolean oval) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(oval ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        d.setColor(color);
        return d;
    }

    private ImageView button(String name, int color, boolean oval) {
        ImageView v = new ImageView(this);
        v.setId(id(name));
        v.setImageDrawable(shape(color, oval));
        v.setPadding(dp(10), dp(10), dp(10), dp(10));
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(48), dp(48)));
        return v;
    }

    private View buildLayout() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        root.addView(preview, new FrameLayout.LayoutParams(-1, -1));

        View frame = new View(this);
        GradientDrawable finder = new GradientDrawable();
        finder.setStroke(dp(2), 0xFF59D0A2);
        frame.setBackground(finder);
        root.addView(frame, new FrameLayout.LayoutParams(dp(220), dp(220), Gravity.CENTER));

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.addView(button("iv_back", 0xFFFFFFFF, false));
        View gap = new View(this);
        top.addView(gap, new LinearLayout.LayoutParams(0, 1, 1f));
        top.addView(button("iv_help", 0xFF2196F3, true));
        top.addView(button("iv_flashlight", 0xFFFFC107, true));
        root.addView(top, new FrameLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        bottom.setPadding(0, 0, 0, dp(32));
        bottom.addView(button("iv_manual", 0xFF59D0A2, true));
        TextView manual = new TextView(this);
        manual.setId(id("tv_manual"));
        manual.setText("Manual");
        manual.setTextColor(Color.WHITE);
        bottom.addView(manual);
        root.addView(bottom, new FrameLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        iv_mask_scan = new ImageView(this);
        iv_mask_scan.setId(id("iv_mask_scan"));
        iv_mask_scan.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_mask_scan.setVisibility(View.GONE);
        root.addView(iv_mask_scan, new FrameLayout.LayoutParams(-1, -1));

        if (this instanceof View.OnClickListener) {
            View.OnClickListener l = (View.OnClickListener) this;
            for (String name : new String[]{"iv_back", "iv_flashlight", "iv_help", "iv_manual", "tv_manual"}) {
                View v = root.findViewById(id(name));
                if (v != null) {
                    v.setOnClickListener(l);
                }
            }
        }
        return root;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (path != null) {
            preview.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        handler = new CaptureActivityHandler(this);
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        super.onPause();
    }

    /** A QR code was read from the frame barcode. */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        Intent data = new Intent();
        data.putExtra("result", rawResult.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
