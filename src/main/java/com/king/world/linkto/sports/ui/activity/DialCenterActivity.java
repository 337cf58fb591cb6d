/*
 * Watch-face store screen. It shows up to three dials already saved through ProductDialDao and
 * fetches a dial catalogue for the current watch type into a grid. Tapping a catalogue item that
 * is not yet downloaded opens a progress dialog and starts downloadFile on a worker thread. That
 * thread reports to MyHandler: message 1 means done, 2 means progress and 3 means failure. On
 * success, setDial records the dial and pushDial2Device sends the file to the watch through
 * DfuManager, whose callback updates and finally dismisses the same dialog. A non-null
 * mMaterialDialog acts as a busy marker: it blocks new downloads and is reused by pushDial2Device.
 */
package com.king.world.linkto.sports.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.dfu.DfuCallback;
import com.garmetor.wristband2.dfu.DfuManager;
import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.ProductDial;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.db.dao.ProductDialDao;
import com.king.world.linkto.sports.ui.adapter.DialListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DialCenterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private GridView gridView;
    private DialListAdapter mDialListAdapter;
    /**
     * Receives progress, completion and failure messages from the download thread and applies them
     * on the UI thread.
     */
    private MyHandler myHandler = new MyHandler(this);
    private RelativeLayout rlyt_my_dial_content;
    private LinearLayout llyt_dial1, llyt_dial2, llyt_dial3, llyt_no_dial;
    private ImageView iv_dial1, iv_dial2, iv_dial3;
    private RelativeLayout rlyt_my_dial;
    /**
     * Dials saved on this device, reloaded on every resume. The three "my dial" rows index into it
     * by position.
     */
    private List<ProductDial> downloadDials;
    private DeviceDataController mDeviceDataController;
    /**
     * Catalogue for the current watch type. It stays null until the controller callback succeeds,
     * and grid item clicks index into it.
     */
    private List<ProductDial> productDials;
    /**
     * These three views belong to the currently open dialog. They are replaced each time a new
     * dialog is inflated, so the handler and DFU callback always update the latest one.
     */
    private ProgressBar mProgressBar;
    private TextView tv_download_state;
    private TextView tv_progressBar;
    /**
     * Non-null while a download or push dialog is open. Grid taps are ignored until it is cleared
     * again.
     */
    private MaterialDialog mMaterialDialog;
    private DfuManager mDfuManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dial_center;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {
        // DfuManager is created and initialised once here and released in onDestroy; every push
        // goes through this one instance.
        mDfuManager = new DfuManager(this);
        mDfuManager.setDfuCallback(mDfuCallback);
        mDfuManager.init();
        // These listeners assume onViewCreated has already looked up the row views; otherwise the
        // fields would still be null.
        llyt_dial1.setOnClickListener(this);
        llyt_dial2.setOnClickListener(this);
        llyt_dial3.setOnClickListener(this);
        rlyt_my_dial.setOnClickListener(this);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.dial_center));
        iv_back.setVisibility(View.VISIBLE);
        gridView = findViewById(R.id.gridView);
        rlyt_my_dial_content = findViewById(R.id.rlyt_my_dial_content);
        llyt_dial1 = findViewById(R.id.llyt_dial1);
        llyt_dial2 = findViewById(R.id.llyt_dial2);
        llyt_dial3 = findViewById(R.id.llyt_dial3);
        llyt_no_dial = findViewById(R.id.llyt_no_dial);
        iv_dial1 = findViewById(R.id.iv_dial1);
        iv_dial2 = findViewById(R.id.iv_dial2);
        iv_dial3 = findViewById(R.id.iv_dial3);
        rlyt_my_dial = findViewById(R.id.rlyt_my_dial);

        iv_back.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A download starts only when the item has both a file URL and a name, is not
                // already downloaded, and no dialog is open. Tapping an already downloaded dial
                // does nothing here.
                if (!TextUtils.isEmpty(productDials.get(i).getFile()) && !TextUtils.isEmpty(productDials.get(i).getName()) && !productDials.get(i).isDownloaded(DialCenterActivity.this) && mMaterialDialog == null) {
                    mMaterialDialog = new MaterialDialog(DialCenterActivity.this);
                    View v = LayoutInflater.from(DialCenterActivity.this).inflate(R.layout.dialog_download_dial, null);
                    Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
                    ImageView iv_dial = v.findViewById(R.id.iv_dial);
                    mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                    tv_download_state = (TextView) v.findViewById(R.id.tv_download_state);
                    tv_progressBar = v.findViewById(R.id.tv_progressBar);
                    tv_download_state.setText(getString(R.string.downloading));
                    if (!TextUtils.isEmpty(productDials.get(i).getImg())) {
                        ImageLoader.getInstance().displayImage(productDials.get(i).getImg(), iv_dial);
                    }
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMaterialDialog != null) {
                                mMaterialDialog.dismiss();
                                mMaterialDialog = null;
                            }
                            // Cancel stops only the DFU transfer. A running download thread keeps
                            // going, and its completion message still saves and pushes the dial,
                            // opening a new dialog.
                            mDfuManager.cancel();
                        }
                    });
                    mMaterialDialog.setCanceledOnTouchOutside(false);
                    mMaterialDialog.setView(v).show();
                    downFile(productDials.get(i));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from MyDialActivity re-reads the saved dials and
        // requests the catalogue again.
        showDialData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDfuManager.release();
    }

    /**
     * Fills the saved-dial rows from the DAO, then asynchronously requests the catalogue that
     * backs the grid.
     */
    private void showDialData() {
        downloadDials = new ProductDialDao(this).getProductDials();
        if (downloadDials != null && downloadDials.size() > 0) {
            rlyt_my_dial_content.setVisibility(View.VISIBLE);
            llyt_no_dial.setVisibility(View.GONE);
            // Rows are shown by list size. One dial shows row 1, two dials show rows 1 and 2, and
            // three or more show all three rows. With five saved dials, only the first three
            // images appear.
            if (downloadDials.size() == 1) {
                llyt_dial1.setVisibility(View.VISIBLE);
                llyt_dial2.setVisibility(View.GONE);
                llyt_dial3.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(downloadDials.get(0).getImg(), iv_dial1);
            } else if (downloadDials.size() == 2) {
                llyt_dial1.setVisibility(View.VISIBLE);
                llyt_dial2.setVisibility(View.VISIBLE);
                llyt_dial3.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(downloadDials.get(0).getImg(), iv_dial1);
                ImageLoader.getInstance().displayImage(downloadDials.get(1).getImg(), iv_dial2);
            } else {
                llyt_dial1.setVisibility(View.VISIBLE);
                llyt_dial2.setVisibility(View.VISIBLE);
                llyt_dial3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(downloadDials.get(0).getImg(), iv_dial1);
                ImageLoader.getInstance().displayImage(downloadDials.get(1).getImg(), iv_dial2);
                ImageLoader.getInstance().displayImage(downloadDials.get(2).getImg(), iv_dial3);
            }
        } else {
            rlyt_my_dial_content.setVisibility(View.GONE);
            llyt_no_dial.setVisibility(View.VISIBLE);
        }
        // A new controller is created on each call, so each resume issues a fresh catalogue
        // request.
        mDeviceDataController = new DeviceDataController();
        mDeviceDataController.getDialListByWatchType(WatchType.getWatchType(this), new DeviceDataController.DeviceDataCallbackListener() {
            @Override
            public void onSuccess(Object data) {
                // If the result is null or empty, no adapter is set and the grid keeps whatever it
                // showed before.
                productDials = (List<ProductDial>) data;
                if (productDials != null && productDials.size() > 0) {
                    mDialListAdapter = new DialListAdapter(productDials, DialCenterActivity.this);
                    gridView.setAdapter(mDialListAdapter);
                }
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(DialCenterActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.llyt_dial1:
                // These indices are valid because each row is visible only when downloadDials has
                // at least that many entries.
                pushDial2Device(downloadDials.get(0));
                break;
            case R.id.llyt_dial2:
                pushDial2Device(downloadDials.get(1));
                break;
            case R.id.llyt_dial3:
                pushDial2Device(downloadDials.get(2));
                break;
            case R.id.rlyt_my_dial:
                startActivity(new Intent(this, MyDialActivity.class));
                break;
            default:
                break;
        }
    }

    // Downloads the dial file to external storage, reporting progress to the handler
    void downFile(final ProductDial productDial) {
        new Thread() {
            public void run() {
                // Runs off the UI thread. UI work goes through myHandler messages, and the bar's
                // max and progress are set directly on mProgressBar.
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(productDial.getFile());
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity httpEntity = response.getEntity();
                    // The content length is a long cast to int and becomes the bar's max, so
                    // progress is measured in bytes during the download.
                    int length = (int) httpEntity.getContentLength();
                    mProgressBar.setMax(length);
                    InputStream is = httpEntity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        try {
                            File file = getDialFile(productDial.getFileName());
                            fileOutputStream = new FileOutputStream(file);
                            // Each 1024-byte read adds to the byte count and posts message 2. For
                            // example, a 2048-byte file gives two reads, shown as 50% and then
                            // 100%.
                            byte[] buf = new byte[1024];
                            int ch;
                            int count = 0;
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                                mProgressBar.setProgress(count);
                                myHandler.sendEmptyMessage(2);
                            }
                            fileOutputStream.flush();
                        } finally {
                            try {
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } finally {
                                is.close();
                            }
                        }
                    }
                    // Message 1 is sent after the stream section whether or not a content stream
                    // existed. With no stream, no file is written, but the dial is still saved and
                    // pushed.
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = productDial;
                    myHandler.sendMessage(message);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(3);
                } catch (IOException e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(3);
                }
            }

        }.start();
    }

    private static class MyHandler extends BaseUIHandler<DialCenterActivity> {
        public MyHandler(DialCenterActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialCenterActivity activity = ref.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1: {
                        // A finished download hands the dial to setDial, which saves it and starts
                        // the push.
                        activity.setDial((ProductDial) msg.obj);
                    }
                    break;
                    case 2: {
                        // max is 0 when the server sends no content length
                        int max = activity.mProgressBar.getMax();
                        if (max > 0) {
                            // Converts bytes to a percentage. For example, progress 512 of max
                            // 2048 gives 512 * 100 / 2048 = 25, shown as "25%".
                            activity.tv_progressBar.setText((activity.mProgressBar.getProgress() * 100 / max) + "%");
                        }
                    }
                    break;
                    case 3: {
                        Toast.makeText(activity, activity.getString(R.string.ota_failed), Toast.LENGTH_SHORT).show();
                        if (activity.mMaterialDialog != null) {
                            // Clearing the field lets grid taps start a new download.
                            activity.mMaterialDialog.dismiss();
                            activity.mMaterialDialog = null;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Resolves a dial file name under the external storage directory. Download and push both call
     * it, so they resolve to the same path.
     */
    private static File getDialFile(String fileName) throws IOException {
        File base = Environment.getExternalStorageDirectory();
        File file = new File(base, fileName);
        String basePath = base.getCanonicalPath();
        // A trailing separator is added so the prefix check matches only real children. Without
        // it, a sibling directory whose name merely starts with the base path would pass.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // Canonical paths resolve ".." and links. A name such as "../x" ends up outside the base
        // directory and is rejected with an IOException instead of returning a file.
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Dial file outside storage directory: " + fileName);
        }
        return file;
    }

    /**
     * Records the dial in the DAO before pushing, so the next showDialData lists it among the
     * saved dials even if the push fails.
     */
    private void setDial(ProductDial productDial) {
        tv_download_state.setText(getString(R.string.synchronizing));
        new ProductDialDao(this).addProductDial(productDial);
        pushDial2Device(productDial);
    }

    private void pushDial2Device(ProductDial productDial) {
        // With no wristband connection, the whole screen is closed instead of just skipping the
        // push. The duration 0 equals Toast.LENGTH_SHORT.
        if (!WristbandApplication.getWristbandManager().isConnected()) {
            Toast.makeText(this, getString(R.string.connect_fail), 0).show();
            finish();
            return;
        }
        File file;
        // If the file name does not resolve inside storage, a failure toast is shown and DFU is
        // never started.
        try {
            file = getDialFile(productDial.getFileName());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.ota_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        // The transfer starts before the dialog is set up; its progress callbacks write into
        // mProgressBar and tv_progressBar.
        mDfuManager.start(file.getAbsolutePath(), false);
        // A push from a saved-dial row has no dialog yet, so one is built here. A push after a
        // download reuses the download dialog.
        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(this);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_download_dial, null);
            Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
            ImageView iv_dial = v.findViewById(R.id.iv_dial);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            tv_download_state = (TextView) v.findViewById(R.id.tv_download_state);
            tv_progressBar = v.findViewById(R.id.tv_progressBar);
            // Pushes from the saved-dial rows go through this branch, since no download dialog is
            // open for them.
            tv_download_state.setText(getString(R.string.synchronizing));
            tv_progressBar.setText("0%");
            mProgressBar.setProgress(0);
            mProgressBar.setMax(100);
            if (!TextUtils.isEmpty(productDial.getImg())) {
                ImageLoader.getInstance().displayImage(productDial.getImg(), iv_dial);
            }
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mMaterialDialog != null) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                    mDfuManager.cancel();
                }
            });
            mMaterialDialog.setCanceledOnTouchOutside(false);
            mMaterialDialog.setView(v).show();
        } else {
            tv_download_state.setText(getString(R.string.synchronizing));
            tv_progressBar.setText("0%");
            mProgressBar.setProgress(0);
            // The max is reset to 100 because DFU progress arrives as a percentage, while during
            // the download the max held the file's byte length.
            mProgressBar.setMax(100);
        }
    }

    private DfuCallback mDfuCallback = new DfuCallback() {
        @Override
        public void onSuccess() {
            Toast.makeText(DialCenterActivity.this, R.string.ota_successed, Toast.LENGTH_SHORT).show();
            // Success and error both dismiss and clear the dialog, which ends the busy state so
            // grid taps work again.
            if (mMaterialDialog != null) {
                mMaterialDialog.dismiss();
                mMaterialDialog = null;
            }
        }

        @Override
        public void onError(int i, int i1) {
            Toast.makeText(DialCenterActivity.this, getString(R.string.ota_failed), Toast.LENGTH_SHORT).show();
            if (mMaterialDialog != null) {
                mMaterialDialog.dismiss();
                mMaterialDialog = null;
            }
            // Logs the two error codes from DfuManager unchanged.
            LogUtil.i("wl", "-----kw50表盘更新失败------" + i + "," + i1);
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void onProgressChanged(int i) {
            // The value is used directly as a percentage, matching the max of 100 set in
            // pushDial2Device.
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(i);
            tv_progressBar.setText(i + "%");
        }

        @Override
        public void onStateChanged(int i, boolean b) {
            switch (i) {
                default:
                    break;
            }
        }
    };
}
