/*
 * Shows the watch faces stored in the local dial table in a grid and pushes a tapped one to the
 * connected wristband through DfuManager. The transfer runs inside a reusable progress dialog that
 * the DFU callback updates and closes. The edit button toggles a delete mode, in which taps remove
 * entries instead of pushing them, and the grid is reloaded from the database on resume and after
 * each change. DfuManager is set up in initEventAndData and released in onDestroy.
 */
package com.king.world.linkto.sports.ui.activity;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.dfu.DfuCallback;
import com.garmetor.wristband2.dfu.DfuManager;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.ProductDial;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.db.dao.ProductDialDao;
import com.king.world.linkto.sports.ui.adapter.MyDialListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class MyDialActivity extends BaseActivity implements View.OnClickListener {
    private MyHandler myHandler = new MyHandler(this);
    private TextView tv_title;
    private ImageView iv_back;
    private GridView gridView;
    private Button btn_edit;
    private TextView tv_download_state, tv_progressBar;
    private ProgressBar mProgressBar;
    private ImageView iv_dial;
    private DfuManager mDfuManager;
    private DeviceDataController mDeviceDataController;
    private MyDialListAdapter mMyDialListAdapter;
    /**
     * Reloaded by showDialData. Grid positions index straight into this list.
     */
    private List<ProductDial> downloadDials;
    /**
     * Passed to the adapter when it is built and read on every tap to choose between delete and
     * push.
     */
    private boolean isDelete = false;
    /**
     * Built on the first push and reused, with its child views held in the fields above.
     */
    private MaterialDialog mMaterialDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_dial;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.dial_center));
        iv_back.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.gridView);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        iv_back.setOnClickListener(this);
        btn_edit.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Delete mode refuses to remove the last dial, so this screen never empties the
                // list. Entries are deleted by their file value and the grid is reloaded.
                if (isDelete) {
                    if (downloadDials.size() > 1) {
                        ProductDialDao dialDao = new ProductDialDao(MyDialActivity.this);
                        dialDao.deleteProductDial(downloadDials.get(position).getFile());
                        showDialData();
                    } else {
                        Toast.makeText(MyDialActivity.this, getString(R.string.delete_dial_tip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A dial is pushed only when both its file and name are non-empty. Otherwise
                    // the tap does nothing.
                    if (!TextUtils.isEmpty(downloadDials.get(position).getFile()) && !TextUtils.isEmpty(downloadDials.get(position).getName()))
                        pushDial2Device(downloadDials.get(position));
                }
            }
        });
    }
    @Override
    protected void initEventAndData() {
        mDfuManager = new DfuManager(MyDialActivity.this);
        // The callback is set before init. Progress and result events then reach the dialog
        // fields, which pushDial2Device fills in.
        mDfuManager.setDfuCallback(mDfuCallback);
        mDfuManager.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDialData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mDfuManager.release();
    }
    /**
     * Reads the activity through ref. It ignores messages once the activity is gone or finishing,
     * and it handles no message kinds of its own.
     */
    private static class MyHandler extends BaseUIHandler<MyDialActivity> {

        public MyHandler(MyDialActivity t) {
            super(t);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyDialActivity t = ref.get();
            if (t != null) {
                if (t.isFinishing()) {
                    return;
                }
                switch (msg.what) {

                    default:
                        break;
                }
            }
        }
    }

    private void showDialData() {
        ProductDialDao dialDao = new ProductDialDao(MyDialActivity.this);
        downloadDials = dialDao.getProductDials();
        // A null or empty query leaves the current adapter in place, so the grid keeps whatever it
        // last showed.
        if (downloadDials != null && downloadDials.size() > 0) {
            mMyDialListAdapter = new MyDialListAdapter(downloadDials, isDelete, MyDialActivity.this);
            gridView.setAdapter(mMyDialListAdapter);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_edit:
                // The adapter takes isDelete at construction, so each toggle rebuilds it through
                // showDialData. The button reads complete while delete mode is on.
                if (!isDelete) {
                    isDelete = true;
                    btn_edit.setText(getString(R.string.complete));
                    showDialData();
                } else {
                    isDelete = false;
                    btn_edit.setText(getString(R.string.edit));
                    showDialData();
                }
                break;
        }
    }

    private void pushDial2Device(ProductDial productDial) {
        // With no wristband connected, the push is abandoned with a toast and the screen closes.
        if (!WristbandApplication.getWristbandManager().isConnected()) {
            Toast.makeText(MyDialActivity.this, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The transfer reads the dial from the external storage root under its file name. Deletion
        // keys on getFile instead.
        File dialFile = new File(Environment.getExternalStorageDirectory(), productDial.getFileName());
        mDfuManager.start(dialFile.getAbsolutePath(),false);
        // The dialog is built once and reused. Later pushes reset its text, image and progress to 0
        // of 100 and show it again.
        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_dial, null);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            // Kept in fields so the reuse branch and the DFU callback can update them later.
            iv_dial = (ImageView) view.findViewById(R.id.iv_dial);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            tv_download_state = (TextView) view.findViewById(R.id.tv_download_state);
            tv_progressBar = (TextView) view.findViewById(R.id.tv_progressBar);
            tv_download_state.setText(getString(R.string.synchronizing));
            tv_progressBar.setText("0%");
            mProgressBar.setProgress(0);
            mProgressBar.setMax(100);
            if (!TextUtils.isEmpty(productDial.getImg()))
                ImageLoader.getInstance().displayImage(productDial.getImg(), iv_dial);
            // Cancel both hides the dialog and stops the running transfer.
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mMaterialDialog != null)
                        mMaterialDialog.dismiss();
                    mDfuManager.cancel();
                }
            });

            // Touching outside does not close the dialog, so it cannot be hidden by accident
            // mid-transfer.
            mMaterialDialog.setCanceledOnTouchOutside(false);
            mMaterialDialog.setView(view).show();
        } else {
            tv_download_state.setText(getString(R.string.synchronizing));
            tv_progressBar.setText("0%");
            mProgressBar.setProgress(0);
            mProgressBar.setMax(100);
            if (!TextUtils.isEmpty(productDial.getImg()))
                ImageLoader.getInstance().displayImage(productDial.getImg(), iv_dial);
            mMaterialDialog.show();
        }
    }

    private DfuCallback mDfuCallback = new DfuCallback() {

        @Override
        public void onStateChanged(int state, boolean autoShowProgress) {
            // No state gets special handling. The dialog reacts only to progress, error and
            // success.
            switch (state) {
                default:
                    break;
            }
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public void onProgressChanged(int progress) {
            // Progress maps one-to-one onto the bar's maximum of 100. For example, 42 sets the bar
            // to 42 and the label to "42%".
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(progress);
            tv_progressBar.setText(progress + "%");
        }

        @Override
        public void onError(int code, int extra) {

            // A failure shows a toast, closes the dialog and logs both codes. The dial list is
            // left unchanged.
            Toast.makeText(MyDialActivity.this, getString(R.string.ota_failed), Toast.LENGTH_SHORT).show();
            if (mMaterialDialog != null)
                mMaterialDialog.dismiss();
            LogUtil.i("wl", "-----kw50表盘更新失败------"+code+","+extra);
        }

        @Override
        public void onSuccess() {
            // On success the dialog closes and a success toast is shown.
            Toast.makeText(MyDialActivity.this, R.string.ota_successed, Toast.LENGTH_SHORT).show();
            if (mMaterialDialog != null)
                mMaterialDialog.dismiss();
        }

    };
}
