/*
 * Runs a firmware update for the connected watch and picks one of three paths from the stored
 * watch type. Type "22" uses OTASDKUtils, which reports back to this activity's onError, onProcess
 * and onUpdateComplete. Type "23" uses DfuManager with mDfuCallback. Any other type uses
 * KCTBluetoothManager: a firmware-update command or a disconnect, then an address-filtered scan
 * through OtaScanCallback, then upgrade_DFU, with progress arriving in mIDFUProgressCallback.
 * Every path ends by posting message 1 (success) or 2 (failure) to MyHandler, which shows a toast
 * and finishes. The static KCTBluetoothService.isDFU flag and the fields isInDFU, isOTAING and
 * dfuServiceController keep an update from starting twice.
 */
package com.king.world.linkto.sports.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.dfu.DfuCallback;
import com.garmetor.wristband2.dfu.DfuManager;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.KCTDFUServiceController;
import com.valbelia.bluetooth.callback.IConnectListener;
import com.valbelia.bluetooth.callback.IDFUProgressCallback;
import com.valbelia.bluetooth.callback.ScanCallback;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanSettings;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.libs.kct.KCTBluetoothService;
import com.king.world.linkto.sports.libs.kct.MessageEvent;
import com.king.world.linkto.sports.libs.kct.Utils;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.phy.ota.sdk.OTASDKUtils;
import com.phy.ota.sdk.firware.UpdateFirewareCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements UpdateFirewareCallBack so that the OTASDKUtils built in initEventAndData with this as
 * its callback reports to onError, onProcess and onUpdateComplete.
 */
public class BleDfuActivity extends BaseActivity implements
        View.OnClickListener, UpdateFirewareCallBack {
    ////////DFU相关
    private BluetoothDevice device;
    /**
     * Parsed from otaPath only when the path is not empty, so it stays null otherwise.
     */
    private Uri dfuFileUri;
    /**
     * Read from the "filePath" extra with "" as its default; when it is empty, none of the three
     * upgrade_DFU calls runs.
     */
    private String otaPath;
    private String otaMac;
    /**
     * The scan callback that is currently live. OtaScanCallback compares itself against this field
     * to tell whether it has been replaced or cancelled; the field is nulled once the target is
     * found and again in onDestroy.
     */
    private BleDfuActivity.OtaScanCallback otaScanCallback;

    /**
     * Built once and shared by every DFU scan that iConnectListener starts; it is passed to
     * startScan together with the single-address filter.
     */
    private static final ScanSettings OTA_SCAN_SETTINGS = new ScanSettings.Builder()
            .setLegacy(false)
            .setScanMode(2)
            .build();

    private String mac;
    /**
     * Appended after each status string. The exact value "ota修复" also makes initEventAndData start
     * the update at once, with no button press.
     */
    private String otaVersion = "";
    private TextView mTextPercentage;
    private TextView mTextUploading;
    private ProgressBar mProgressBar;
    private Button loading_dfu_zip;
    private ImageView iv_back;
    private LinearLayout llyt_progressbar;
    private OTASDKUtils otasdkUtils;
    /**
     * Guards the "22" and "23" paths in onClick against a second start. It is set in updateFirware
     * and updateFirwareByKW50 and cleared only by the success callbacks; the error callbacks post
     * message 2 instead, which finishes the screen.
     */
    private boolean isOTAING;
    private AlertDialog mExitDialog;
    private KCTDFUServiceController dfuServiceController;
    private DfuManager mDfuManager;
    /**
     * Becomes true once switchDeviceToDfuMode sends the update command. It is cleared on
     * disconnect, completion, abort, error and scan failure. While it is true, a button press runs
     * a plain scanDevice(true) instead of sending the command again.
     */
    private boolean isInDFU;

    private MyHandler myHandler = new MyHandler(this);

    /**
     * Turns messages 1 and 2 into a success or failure toast followed by finish(). If the activity
     * is already finishing, a second result message is dropped; for example, an error reported
     * both by onError and by the "ota_error" event shows only one toast.
     */
    private static class MyHandler extends BaseUIHandler<BleDfuActivity> {
        public MyHandler(BleDfuActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference can come back null once the activity is gone, and in that case the
            // message is ignored.
            BleDfuActivity mActivity = ref.get();
            if (mActivity != null) {
                if (mActivity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        mActivity.showToast(1);
                        mActivity.finish();
                        break;
                    case 2:
                        mActivity.showToast(2);
                        mActivity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ble_dfu;
    }

    /**
     * Registered only on the default path in initEventAndData, after the connection check passes,
     * and unregistered in onDestroy.
     */
    private IConnectListener iConnectListener = new IConnectListener() {
        @Override
        public void onConnectState(int state, int code) {
            // A DFU scan starts only when the state is STATE_DISCONNECTED and the shared
            // KCTBluetoothService.isDFU flag is set. If the stored device name is already
            // "DfuTarg", the stored address is scanned as is. Otherwise the address is first
            // passed through Utils.getNewMac.
            if (state == KCTBluetoothManager.STATE_DISCONNECTED && KCTBluetoothService.isDFU) {
                LogUtil.i("wl", "scanning DFU mode device...");
                String deviceMacAddress;
                if (SharedPreferencesUtils.getDeviceName().equals("DfuTarg")) {
                    deviceMacAddress = SharedPreferencesUtils.getDeviceMacAddress();
                } else {
                    deviceMacAddress = Utils.getNewMac(SharedPreferencesUtils.getDeviceMacAddress());
                }
                List<ScanFilter> filter = new ArrayList<>();
                ScanFilter build = new ScanFilter.Builder()
                        .setDeviceAddress(deviceMacAddress)
                        .build();
                filter.add(build);
                LogUtil.i("wl", "ota device: [" + deviceMacAddress + "], scan...");

                // The remote device built from the same address is the object that OtaScanCallback
                // compares scan results against. Assigning a new callback here makes any earlier
                // one stop its own scan the next time it is called.
                otaScanCallback = new OtaScanCallback(BluetoothAdapter.getDefaultAdapter()
                        .getRemoteDevice(deviceMacAddress));
                KCTBluetoothManager.getInstance().startScan(filter, OTA_SCAN_SETTINGS, otaScanCallback);
            }
        }

        @Override
        public void onCommand_d2a(byte[] command) {
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
        }

        @Override
        public void onScanDevice(com.valbelia.bluetooth.bean.BluetoothLeDevice bluetoothLeDevice) {
            // Handles results of scanDevice(true) from onClick. Both guards are needed: device is
            // only set once initEventAndData has found a connected device, and a non-null
            // controller means an upgrade is already running, so further results are ignored.
            if (device == null)
                return;
            if (dfuServiceController != null)
                return;
            String name = bluetoothLeDevice.getDevice().getName();
            LogUtil.i("wl", "ota修复：" + name);
            if (name == null || !name.contains("DfuTarg"))
                return;

            // There are two accepted targets. The first is the address derived from the connected
            // device with Utils.getNewMac; the second is the stored address unchanged. The first
            // one that matches wins.
            String newMac = Utils.getNewMac(device.getAddress());

            if (bluetoothLeDevice.getDevice().getAddress().equals(newMac)) {
                // The scan is stopped before upgrade_DFU so that no more results arrive. Storing
                // the returned controller makes later calls return early at the guard above.
                KCTBluetoothManager.getInstance().scanDevice(false);
                LogUtil.i("wl", "reconnecting to upgrade...");
                if (!TextUtils.isEmpty(otaPath)) {
                    dfuServiceController = KCTBluetoothManager.getInstance().upgrade_DFU(otaPath, newMac);
                }
            } else if (bluetoothLeDevice.getDevice().getAddress().equals(SharedPreferencesUtils.getDeviceMacAddress())) {
                KCTBluetoothManager.getInstance().scanDevice(false);
                LogUtil.i("wl", "fix ota reconnecting to upgrade...");
                if (!TextUtils.isEmpty(otaPath)) {
                    dfuServiceController = KCTBluetoothManager.getInstance().upgrade_DFU(otaPath, SharedPreferencesUtils.getDeviceMacAddress());
                }

            }
        }
    };

    /**
     * Progress listener for the KCT DFU transfer, registered in initEventAndData and unregistered
     * in onDestroy.
     */
    private IDFUProgressCallback mIDFUProgressCallback = new IDFUProgressCallback() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": connecting");

        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": connected");

        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": DFU process starting");

        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": DFU process started");

        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": enabling DFU mode");

        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent,
                                      float speed, float avgSpeed,
                                      int currentPart, int partsTotal) {
            LogUtil.i("wl", String.format(Locale.getDefault(),
                    "%s: on progress: %d%%, speed: %.2f, avgSpeed: %.2f, currentPart: %d, partsTotal: %d",
                    deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal));

            // Mirrors the reported percentage on the bar and in the text; for example, percent 42
            // shows as "42%".
            mProgressBar.setProgress(percent);
            mTextPercentage.setText(percent + "%");
            mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_upgrading)
                    + " " + otaVersion);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": firmware validating");

        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": disconnecting");

            // Clearing this means that a later button press with a non-empty otaPath sends the
            // firmware-update command again rather than only scanning.
            isInDFU = false;
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": disconnected");
            isInDFU = false;
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": DFU completed");

            // Clears the local flag, the shared flag and the controller before posting success.
            // This keeps onDestroy from aborting a finished transfer and keeps iConnectListener
            // from starting another scan on the next disconnect.
            isInDFU = false;
            KCTBluetoothService.isDFU = false;
            dfuServiceController = null;
            mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_successed)
                    + " " + otaVersion);
            myHandler.sendEmptyMessage(1);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            LogUtil.i("wl", deviceAddress + ": DFU aborted");
            // An abort clears the local state but leaves KCTBluetoothService.isDFU set and posts
            // no message, so the screen stays open.
            isInDFU = false;
            dfuServiceController = null;
        }

        //OTA fail
        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            LogUtil.i("wl", deviceAddress + ": DFU error: error=" + error
                    + ", errorType=" + errorType + ", message=" + message);
            // Mirrors onDfuCompleted but reports failure. Message 2 shows the failure toast and
            // closes the screen.
            KCTBluetoothService.isDFU = false;
            isInDFU = false;
            dfuServiceController = null;
            mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_failed));
            myHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Callback for the type "23" path; it is attached to mDfuManager before init() in
     * initEventAndData.
     */
    private DfuCallback mDfuCallback = new DfuCallback() {
        @Override
        public void onError(int error, int state) {
            LogUtil.i("wl", "-----kw50f固件更新失败------" + error + "," + state);
            mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_failed));
            myHandler.sendEmptyMessage(2);
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public void onProgressChanged(int progress) {
            LogUtil.i("wl", "---kw50--onProcess-----" + progress);
            mProgressBar.setProgress(progress);
            mTextPercentage.setText(progress + "%");
            mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_upgrading)
                    + " " + otaVersion);
        }

        @Override
        public void onSuccess() {
            LogUtil.i("wl", "---kw50--onUpdateComplete-----");
            // Only success clears isOTAING. onError above leaves it set, but it posts message 2,
            // which finishes the activity.
            isOTAING = false;
            mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_successed)
                    + " " + otaVersion);
            myHandler.sendEmptyMessage(1);
        }

        @Override
        public void onStateChanged(int state, boolean success) {
            // Every state falls to the default case and is ignored.
            switch (state) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cleanup follows the same type check as initEventAndData. Type "23" only releases
        // DfuManager; the other types abort a running controller, stop any live DFU scan and
        // unregister both KCT listeners.
        if (SharedPreferencesUtils.getWatchType().equals("23")) {
            mDfuManager.release();
        } else {
            if (dfuServiceController != null) {
                dfuServiceController.abort();

            }
            if (otaScanCallback != null) {
                KCTBluetoothManager.getInstance().stopScan(otaScanCallback);
                otaScanCallback = null;
            }
            KCTBluetoothManager.getInstance().unregisterDFUProgressListener();
            KCTBluetoothManager.getInstance().unregisterListener(iConnectListener);
        }
        // Reset on every type, so the disconnect check in iConnectListener does not see a stale
        // true after this screen closes.
        KCTBluetoothService.isDFU = false;
        super.onDestroy();
    }

    @Override
    protected void initToolbar() {
        // Registration here pairs with the unregister in onDestroy; without it onMessageEvent
        // never receives the "ota" or "ota_error" events.
        EventBus.getDefault().register(this);
    }

    @Override

    protected void onViewCreated() {
        super.onViewCreated();
        // Keeps the screen awake for the length of the transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loading_dfu_zip = (Button) findViewById(R.id.loading_dfu_zip);
        loading_dfu_zip.setOnClickListener(this);
        mTextPercentage = (TextView) findViewById(R.id.textviewProgress);
        mTextUploading = (TextView) findViewById(R.id.textviewUploading);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_file);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        llyt_progressbar = (LinearLayout) findViewById(R.id.llyt_progressbar);
        exitDialogInit();
        // The back icon, like the hardware back key in onKeyDown, asks for confirmation instead of
        // leaving at once.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mExitDialog.isShowing()) {
                    mExitDialog.show();
                }
            }
        });
        // Runs after the views are bound, because a device without BLE finishes the activity right
        // away.
        isBLESupported();
    }

    @Override
    protected void initEventAndData() {
        // getExtras() is dereferenced directly, so the launching Intent must carry extras. Missing
        // keys fall back to "".
        otaPath = getIntent().getExtras().getString("filePath", "");
        otaVersion = getIntent().getExtras().getString("version", "");

        // Uses llyt_progressbar, mTextUploading and loading_dfu_zip, so the views from
        // onViewCreated must already be bound.
        if (SharedPreferencesUtils.getWatchType().equals("22")) {
            if (MyApplication.instance.getBandUtil().isOTA()) {
                // The BandUtil OTA state decides which field receives the stored address and which
                // receives getOTAMac(stored, -1) or getOTAMac(stored, 1).
                mac = com.king.world.linkto.sports.libs.phy.util.Utils.getOTAMac(SharedPreferencesUtils.getDeviceMacAddress(), -1);
                otaMac = SharedPreferencesUtils.getDeviceMacAddress();
            } else {
                otaMac = com.king.world.linkto.sports.libs.phy.util.Utils.getOTAMac(SharedPreferencesUtils.getDeviceMacAddress(), 1);
                mac = (SharedPreferencesUtils.getDeviceMacAddress());
            }
            otasdkUtils = new OTASDKUtils(this, this);
            // The value "ota修复" starts the OTASDKUtils update immediately and greys out the
            // button, the same way updateFirware does.
            if (otaVersion.equals("ota修复")) {
                llyt_progressbar.setVisibility(View.VISIBLE);
                mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_ready)
                        + " " + otaVersion);
                loading_dfu_zip.setBackgroundColor(getResources().getColor(R.color.gray));
                loading_dfu_zip.setEnabled(false);
                updateFirware(otaPath);
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
            mDfuManager = new DfuManager(this);
            mDfuManager.setDfuCallback(mDfuCallback);
            mDfuManager.init();
        } else {
            // The default path needs a live KCT connection and a connected device. Both early
            // returns happen before the listeners are registered.
            if (KCTBluetoothManager.getInstance().getConnectState() != KCTBluetoothManager.STATE_CONNECTED) {
                Toast.makeText(this, R.string.device_not_connect, Toast.LENGTH_SHORT).show();
                return;
            }

            device = KCTBluetoothManager.getInstance().getConnectDevice();
            if (device == null) {
                Toast.makeText(this, R.string.device_not_connect, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!TextUtils.isEmpty(otaPath)) {
                dfuFileUri = Uri.parse(otaPath);

            }
            KCTBluetoothManager.getInstance().registerListener(iConnectListener);
            KCTBluetoothManager.getInstance().registerDFUProgressListener(mIDFUProgressCallback);
            if (otaVersion.equals("ota修复")) {
                llyt_progressbar.setVisibility(View.VISIBLE);
                mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_ready)
                        + " " + otaVersion);
                loading_dfu_zip.setBackgroundColor(getResources().getColor(R.color.gray));
                loading_dfu_zip.setEnabled(false);
                // Setting the shared flag before disconnecting matters. The resulting
                // STATE_DISCONNECTED reaches iConnectListener.onConnectState, which only starts
                // the address-filtered DFU scan while this flag is true.
                KCTBluetoothService.isDFU = true;
                KCTBluetoothManager.getInstance().disConnect_a2d();
            }
        }
    }


    /**
     * Builds the confirmation dialog once. The positive button dismisses it and finishes the
     * activity; the negative button only dismisses it.
     */
    void exitDialogInit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.my_dialot_title));
        builder.setTitle(getString(R.string.my_dialot_count));
        builder.setPositiveButton(getString(R.string.my_dialot_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNegativeButton(getString(R.string.my_dialot_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        mExitDialog = builder.create();
    }

    /**
     * A device without the BLE feature gets a toast and finish(). If the hardware exists but
     * Bluetooth is off, the system enable prompt is launched with request code 0.
     */
    private void isBLESupported() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getText(R.string.dfu_no_ble), Toast.LENGTH_SHORT).show();
            finish();
        } else if (!isBLEEnabled()) {
            showBLEDialog();
        }
    }

    /**
     * Returns true if Bluetooth is enabled.
     *
     * @return true if Bluetooth is enabled, false otherwise
     */
    private boolean isBLEEnabled() {
        // A null adapter counts as disabled.
        final BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void showBLEDialog() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. It shows the exit dialog and returns without calling
        // super.onKeyDown.
        if (keyCode == 4) {
            if (!mExitDialog.isShowing()) {
                mExitDialog.show();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.loading_dfu_zip) {
            if (SharedPreferencesUtils.getWatchType().equals("22")) {
                if (!isOTAING) {
                    updateFirware(otaPath);
                }
            } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                // Type "23" needs a live wristband connection; without one the screen shows a
                // toast and closes instead of starting.
                if (!WristbandApplication.getWristbandManager().isConnected()) {
                    Toast.makeText(this, getString(R.string.connect_fail), 0).show();
                    finish();
                    return;
                }
                if (!isOTAING) {
                    updateFirwareByKW50(otaPath);
                }
            } else {

                // With no file path, or once the device has already been switched to DFU mode,
                // this only starts a general scan. Results go to iConnectListener.onScanDevice,
                // which calls upgrade_DFU only when otaPath is not empty.
                if (TextUtils.isEmpty(otaPath) || isInDFU) {
                    KCTBluetoothManager.getInstance().scanDevice(true);

                    llyt_progressbar.setVisibility(View.VISIBLE);
                    mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_ready)
                            + " " + otaVersion);
                    loading_dfu_zip.setBackgroundColor(getResources().getColor(R.color.gray));
                    loading_dfu_zip.setEnabled(false);
                } else {
                    if (KCTBluetoothManager.getInstance().getConnectState() != KCTBluetoothManager.STATE_CONNECTED) {
                        Toast.makeText(this, R.string.device_not_connect, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Sends the firmware-update command and then greys out and disables the
                    // button, so the command cannot be sent twice from here.
                    switchDeviceToDfuMode();
                    llyt_progressbar.setVisibility(View.VISIBLE);
                    mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_ready)
                            + " " + otaVersion);
                    loading_dfu_zip.setBackgroundColor(getResources().getColor(R.color.gray));
                    loading_dfu_zip.setEnabled(false);
                }
            }
        }
    }

    /**
     * 通过 OTASDKUtils 升级固件
     *
     * @param filePath
     */
    private void updateFirware(String filePath) {
        // The flag is set before anything else, so a second click is refused even before
        // OTASDKUtils reports. The update targets the stored device address.
        isOTAING = true;
        llyt_progressbar.setVisibility(View.VISIBLE);
        mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_ready)
                + " " + otaVersion);
        loading_dfu_zip.setBackgroundColor(getResources().getColor(R.color.gray));
        loading_dfu_zip.setEnabled(false);
        otasdkUtils.updateFirware(SharedPreferencesUtils.getDeviceMacAddress(), filePath);
    }

    /**
     * 通过 DfuManager 升级 kw50 固件
     *
     * @param filePath
     */
    private void updateFirwareByKW50(String filePath) {
        isOTAING = true;
        llyt_progressbar.setVisibility(View.VISIBLE);
        mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_ready)
                + " " + otaVersion);
        loading_dfu_zip.setBackgroundColor(getResources().getColor(R.color.gray));
        loading_dfu_zip.setEnabled(false);
        // The type "23" counterpart of updateFirware. Results come back through mDfuCallback.
        mDfuManager.start(filePath, true);
    }

    /**
     * Only a connected device has isInDFU set and receives the firmware-update command. When not
     * connected, it only logs and returns.
     */
    private void switchDeviceToDfuMode() {
        if (KCTBluetoothManager.getInstance().getConnectState() != KCTBluetoothManager.STATE_CONNECTED) {
            LogUtil.i("wl", "switching device to DFU mode...");
            return;
        }

        LogUtil.i("wl", "switching device to DFU mode...");
        isInDFU = true;
        KCTBluetoothManager.getInstance().sendCommand_a2d(
                BLEBluetoothManager.BLE_COMMAND_a2d_sendFirmwareUpdate_pack()
        );
    }

    /**
     * OTASDKUtils failure callback. The text change goes through runOnUiThread so the view is
     * updated on the main thread, while the handler message can be sent from any thread.
     */
    @Override
    public void onError(final int i) {
        LogUtil.i("wl", "---kw39--onError-----" + i);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_failed));
            }
        });
        myHandler.sendEmptyMessage(2);
    }

    @Override
    public void onProcess(final float v) {
        LogUtil.i("wl", "---kw39--onProcess-----" + v);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Casting to int truncates the float; for example, 42.9 shows as 42 and "42%".
                mProgressBar.setProgress((int) v);
                mTextPercentage.setText((int) v + "%");
                mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_upgrading)
                        + " " + otaVersion);
            }
        });
    }

    @Override
    public void onUpdateComplete() {
        LogUtil.i("wl", "---kw39--onUpdateComplete-----");
        // Cleared before the message is posted, so the flag no longer blocks a new start while the
        // screen is closing.
        isOTAING = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_successed)
                        + " " + otaVersion);

            }
        });
        myHandler.sendEmptyMessage(1);
    }


    /**
     * Maps the handler codes to toasts: 1 is success, 2 is failure, and any other value does
     * nothing.
     */
    private void showToast(int result) {
        switch (result) {
            case 1:
                Toast.makeText(this, getString(R.string.ota_successed), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.ota_failed), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    // Called on the UI thread when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        LogUtil.i("wl", "-------onMessageEvent-----" + event.getMessage());
        // "ota" disconnects the device, which starts the DFU scan through iConnectListener when
        // KCTBluetoothService.isDFU is set. "ota_error" repeats the failure handling of onError
        // but leaves the shared flag alone.
        switch (event.getMessage()) {
            case "ota":
                KCTBluetoothManager.getInstance().disConnect_a2d();
                break;
            case "ota_error":
                isInDFU = false;
                dfuServiceController = null;
                mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_failed));
                myHandler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
    }


    /**
     * Holds the one device the DFU scan is waiting for. As an inner class it reads and clears the
     * activity's otaScanCallback, otaPath and dfuServiceController.
     */
    private class OtaScanCallback implements ScanCallback {
        private BluetoothDevice device;

        OtaScanCallback(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void onScanResult(int callbackType, @NonNull com.valbelia.bluetooth.bean.BluetoothLeDevice result) {
            LogUtil.i("wl", "----ota--onScanResult-----");
            // A callback that is no longer the current one stops its own scan. This covers results
            // that arrive after a newer scan replaced it or after onDestroy cleared the field.
            if (this != otaScanCallback) {
                // canceled
                KCTBluetoothManager.getInstance().stopScan(this);
                return;
            }

            // BluetoothDevice equality compares addresses, so this matches the device built from
            // the filter address in onConnectState.
            if (result.getDevice().equals(this.device)) {
                LogUtil.i("wl", "OtaScanCallback: onScanResult: found [" + result + "]. connect");
                KCTBluetoothManager.getInstance().stopScan(this);
                // Clearing the field means any result still in flight fails the identity check and
                // stops the scan instead of starting a second upgrade.
                otaScanCallback = null;
                if (!TextUtils.isEmpty(otaPath)) {
                    dfuServiceController = KCTBluetoothManager.getInstance().upgrade_DFU(otaPath, device.getAddress());
                }
            }
        }

        @Override
        public void onBatchScanResults(@NonNull List<com.valbelia.bluetooth.bean.BluetoothLeDevice> results) {
            LogUtil.i("wl", "------onBatchScanResults-----");
            if (this != otaScanCallback) {
                // canceled
                KCTBluetoothManager.getInstance().stopScan(this);
                return;
            }

            for (com.valbelia.bluetooth.bean.BluetoothLeDevice result : results) {
                // Each batched result goes through the same single-result path with callbackType
                // 0, so the first match starts the upgrade and the others are then ignored.
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtil.i("wl", "------onScanFailed-----");
            if (this != otaScanCallback) {
                // canceled
                KCTBluetoothManager.getInstance().stopScan(this);
                return;
            }
            LogUtil.i("wl", "OtaScanCallback: onScanFailed(" + errorCode + "). connect");
            // A failed scan is treated as a failed update: the DFU state is cleared and message 2
            // closes the screen.
            isInDFU = false;
            dfuServiceController = null;
            mTextUploading.setText(SharedPreferencesUtils.getDeviceName() + ": " + getString(R.string.ota_failed));
            myHandler.sendEmptyMessage(2);
        }
    }


}
