/*
 * Shows one centred button and registers a shutter receiver; both call takePicture, which starts
 * the system capture app on a new timestamped file. pendingFile marks that capture until
 * onActivityResult publishes or deletes the file, and it survives recreation through the saved
 * state.
 */
package com.garsavan.library.system.widget.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Remote-shutter camera screen. Each press of its button, or each ACTION_TAKE_PICTURE broadcast
 * (the watch's shutter), takes one photo with the system camera app into DCIM/Camera. It stays
 * open until the user leaves or the opener calls finishActivity; the result is RESULT_OK with
 * the last photo's file uri once one was taken. With no camera app it says so and closes.
 */
public class CameraActivity extends Activity {

    /**
     * Registered as not exported from API 33, so on those versions broadcasts from other apps do
     * not reach it.
     */
    public static final String ACTION_TAKE_PICTURE = "com.garsavan.camera.take_picture";
    private static final int REQUEST_CAPTURE = 1;

    /**
     * Non-null only while a capture is running; it is the busy flag that turns a second trigger
     * into a no-op.
     */
    private File pendingFile;
    private final BroadcastReceiver shutterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delivered on the main thread, like the button click, so pendingFile is only touched
            // from one thread.
            takePicture();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a capture begun before recreation, so its result can still publish or delete
        // the file.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("pendingFile");
            if (path != null) pendingFile = new File(path);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        Button shutter = new Button(this);
        shutter.setText("Take photo");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(shutter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        setResult(RESULT_CANCELED);
        IntentFilter filter = new IntentFilter(ACTION_TAKE_PICTURE);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(shutterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shutterReceiver, filter);
        }
    }

    /** Starts one capture unless one is already running. */
    private void takePicture() {
        if (pendingFile != null) return;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "no camera", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        // From API 24 a file uri handed to another app throws, so a content uri from the
        // FileProvider with authority package name plus .fileprovider is used instead.
        Uri uri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file)
                : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags cover only the data and clip data uris, so the output uri is put in the
        // clip as well.
        intent.setClipData(ClipData.newRawUri("output", uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Set before launching, so a shutter broadcast arriving meanwhile is ignored.
        pendingFile = file;
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) return;
        File file = pendingFile;
        // Cleared whatever the outcome, so the next trigger can start a new capture.
        pendingFile = null;
        // Length 0 covers both a missing file and a camera app that reported success without
        // writing anything.
        if (resultCode == RESULT_OK && file != null && file.length() > 0) {
            Uri uri = Uri.fromFile(file);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            setResult(RESULT_OK, new Intent().setData(uri));
        } else if (file != null) {
            // For a cancelled or empty shot, the file reserved for it is removed.
            file.delete();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only mid-capture; the key must match the one read in onCreate.
        if (pendingFile != null) outState.putString("pendingFile", pendingFile.getPath());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(shutterReceiver);
        super.onDestroy();
    }
}
