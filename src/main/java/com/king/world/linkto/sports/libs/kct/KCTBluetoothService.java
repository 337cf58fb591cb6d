/*
 * Keeps a paired watch connected over Bluetooth LE as a bound Android service, and turns the
 * watch's data packets into local database rows, server uploads and EventBus events. Connection
 * changes arrive through iConnectListener. Raw packets go to KCTBluetoothCommand for parsing, and
 * the parsed result comes back to iReceiveCallback, whose switch on the function code decides what
 * is stored, uploaded, posted or only logged. Reconnecting uses a filtered scan owned by the
 * single mReconnectScanCallback field; it starts on disconnect, when Bluetooth turns on, and on a
 * RESCAN DeviceEvent. The static isDFU flag moves the connect, scan and reconnect paths into a
 * firmware-upgrade mode, which scans for a derived address and calls upgrade_DFU instead of
 * reconnecting. While the watch runs a GPS sport, a phone-side location client records fixes, and
 * the end-of-sport packet turns them into a distance and pace that are sent back to the watch.
 */
package com.king.world.linkto.sports.libs.kct;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.internal.telephony.ITelephony;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LLog;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.IConnectListener;
import com.valbelia.bluetooth.callback.ScanCallback;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanSettings;
import com.valbelia.command.BLEBluetoothManager;
import com.valbelia.command.IReceiveListener;
import com.valbelia.command.KCTBluetoothCommand;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.BloodOxygen;
import com.king.world.linkto.sports.bean.BloodPressure;
import com.king.world.linkto.sports.bean.BodyTemperature;
import com.king.world.linkto.sports.bean.GpsLocation;
import com.king.world.linkto.sports.bean.HeartRateLocal;
import com.king.world.linkto.sports.bean.SleepInfoLocal;
import com.king.world.linkto.sports.bean.WatchSportData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.db.dao.BloodOxygenDao;
import com.king.world.linkto.sports.db.dao.BloodPressureDao;
import com.king.world.linkto.sports.db.dao.BodyTemperatureDao;
import com.king.world.linkto.sports.db.dao.GpsLocationDao;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.event.DeviceEvent;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.GPSUtil;
import com.king.world.linkto.sports.utils.MyBigDecimal;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 藍芽服務主服務
 */
@SuppressLint("NewApi")
public class KCTBluetoothService extends Service {

    /**
     * Tag for the android.util.Log calls only. The LogUtil calls log under "wl" or "xj", so a
     * trace of this service must filter on all three tags.
     */
    private static final String TAG = "KCTBluetoothService";
    /**
     * Counts reconnect attempts. Both reconnection methods increment it, and it is reset to zero
     * only when the watch reports connected. Its value is only written to the log.
     */
    private int rNum = 0;
    /**
     * Static, so one upgrade mode is shared by every instance and by other classes. This class
     * only ever sets it to true: on a connection whose saved name is "DfuTarg", or on an OTA-start
     * reply. While it is true, both reconnection methods do nothing and rescans target the upgrade
     * address.
     */
    public static boolean isDFU = false;

    //實時計步指令
    public static final int BLE_NO_DATA = 0;
    /**
     * These values go under the "type" key of the maps posted as "receive_data" MessageEvents, so
     * one subscriber can tell real-time steps, hourly history and real-time heart rate apart.
     * BLE_NO_DATA marks an empty history step reply.
     */
    public static final int BLE_REAL_RUN = 1;
    public static final int BLE_HISTORY_RUN = 2;
    public static final int BLE_REAL_BPM = 3;
    /**
     * Latest real-time step count. It is kept in a field so the battery handler can resend it in
     * its notification broadcast, and the step handler can send the last battery level with it.
     */
    private int currentSteps = 0;

    //步數鍵名
    public static final String STEPS = "steps";
    //卡路里鍵名
    public static final String CALORIE = "calorie";
    //距離鍵名
    public static final String DISTANCE = "distance";
    //心率鍵名
    public static final String HEARTRATE = "heart_rate";
    //時間鍵名
    public static final String DATETIME = "datetime";

    //找手機指令
    public static final int BLE_FIND_PHONE = 4;
    //打開相機指令
    public static final int BLE_OPEN_CAMERA = 6;
    //關閉相機指令
    public static final int BLE_CLOSE_CAMERA = 8;
    //拍照指令
    public static final int BLE_PHOTOGRAPH = 7;
    //設置鬧鐘指令
    public static final int BLE_SET_CLOCK = 5;
    //修正ota指令
    public static final int BLE_FIX_OTA = 9;

    //高溫警報
    public static final int BLE_HIGH_TEMPERATURE_ALARM = 10;

    /**
     * Latest battery level from the watch. The real-time step handler reuses it, so each
     * notification broadcast carries both the current steps and the current battery.
     */
    private int remainingBattery = 0;//剩餘電量
    /**
     * Re-read from the step-goal preference just before each notification broadcast. That
     * preference must parse as an integer, because Integer.parseInt runs inside the receive
     * callback.
     */
    private int targetSteps;

    /**
     * The one reconnect scan callback that counts as current. A callback that no longer equals
     * this field stops its own scan on its next event. stopReconnectScan stops this scan and sets
     * the field back to null.
     */
    private ReconnectScanCallback mReconnectScanCallback;
    /**
     * Shared by rescanDevice and rescanOtaDevice, so the normal reconnect scan and the upgrade
     * scan run with identical settings.
     */
    private static final ScanSettings RECONNECT_SCAN_SETTINGS = new ScanSettings.Builder()
            .setLegacy(false)
            .setScanMode(2)
            .build();
    /**
     * Resolved once when the class is loaded, so MyApplication's instance must already exist the
     * first time this class is touched. It reads the "bluetooth" preferences and gets system
     * services from inside listener callbacks.
     */
    private static final Context mContext = MyApplication.getInstance().getApplicationContext();

    /**
     * Cached by initialize. rescanDevice and rescanOtaDevice dereference mBluetoothAdapter, which
     * only initialize assigns, so initialize must have returned true before any rescan can run.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;


    /**
     * Returns the same in-process LocalBinder to every client, so a bound component can call
     * initialize and the other public methods directly on the service object.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // The manager is fetched only on the first successful call and then reused. The
            // adapter is re-read from it on every call.
            mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // A null adapter means the phone offers no Bluetooth. initialize then returns false and
        // mBluetoothAdapter stays null, so the rescan methods must not be reached.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Returns the running service object itself. This works only for clients in the same process,
     * since no IPC interface is defined.
     */
    public class LocalBinder extends Binder {
        public KCTBluetoothService getService() {
            return KCTBluetoothService.this;
        }
    }

    @Override
    public void onCreate() {
        // Each registration here is undone in onDestroy. The EventBus registration lets
        // onDeviceEvent receive RESCAN requests. The connect listener delivers connection, scan
        // and packet callbacks. The receiver watches the Bluetooth adapter's on/off state.
        super.onCreate();
        EventBus.getDefault().register(this);
        KCTBluetoothManager.getInstance().registerListener(this.iConnectListener);
        registerReceiver(this.mReceiver, makeFilter());

    }

    /**
     * Uses the default start behaviour. The service's work is driven by the listeners registered
     * in onCreate, not by start intents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Undoes everything onCreate registered. It then stops any tracked reconnect scan and
        // tears down the location client, so no scan or location callback keeps running for a
        // destroyed service.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        KCTBluetoothManager.getInstance().unregisterListener(this.iConnectListener);
        unregisterReceiver(this.mReceiver);
        stopReconnectScan();
        // Stop, destroy and null the client, the same teardown getLocation performs before
        // creating a new one, so a later sport session starts from a fresh client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        LogUtil.i("wl", "-----DeviceEvent-" + event.key);
        // RESCAN asks for a rescan of the saved watch. Other keys are ignored.
        if (event.key == DeviceEvent.RESCAN) { //重新搜索
            rescanDevice();
        }
    }

    //Binder对象，传递给外面使用，这里主要是调用Service对象的方法
    private final IBinder mBinder = new KCTBluetoothService.LocalBinder();


    /**
     * Returns true only if a tracked scan existed. Clearing the field also makes that callback see
     * itself as stale if the scanner still delivers an event to it, so it stops its own scan.
     */
    private boolean stopReconnectScan() {
        if (mReconnectScanCallback != null) {
            KCTBluetoothManager.getInstance().stopScan(mReconnectScanCallback);
            mReconnectScanCallback = null;
            return true;
        }
        return false;
    }

    /**
     * Starts a scan filtered on the saved watch address and lets ReconnectScanCallback connect
     * once the watch is seen. It returns at once when no address is saved or Bluetooth is off.
     */
    private void rescanDevice() {
        // This check dereferences mBluetoothAdapter, which is null until initialize has succeeded.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceMacAddress()) || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        BluetoothDevice device;
        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address. The catch logs it and abandons the rescan, so a bad saved address
        // does not crash the caller.
        try {
            device = mBluetoothAdapter.getRemoteDevice(SharedPreferencesUtils.getDeviceMacAddress());
        } catch (Exception e) {
            Log.e(TAG, "try reconnect error: " + e, e);
            return;
        }
        // The scanner filters on the saved address, so only that watch should produce results. The
        // device equality check in the callback is a second guard.
        List<ScanFilter> scanFilters = new ArrayList<>();
        scanFilters.add(new ScanFilter.Builder().setDeviceAddress(SharedPreferencesUtils.getDeviceMacAddress()).build());
        Log.i(TAG, "reconnect device: [" + SharedPreferencesUtils.getDeviceMacAddress() + "], scan...");
        // Overwrites the tracked callback without stopping an earlier scan first. The earlier
        // callback then finds it is no longer current on its next event and stops itself.
        mReconnectScanCallback = new ReconnectScanCallback(device);
        KCTBluetoothManager.getInstance().startScan(scanFilters, RECONNECT_SCAN_SETTINGS, mReconnectScanCallback);
    }

    /**
     * Links a filtered scan to one of two outcomes, chosen by isDFU at the moment the target
     * appears: a firmware upgrade or a normal reconnect. Every event first checks that this
     * callback is still the current one.
     */
    private class ReconnectScanCallback implements ScanCallback {
        /**
         * The device the scan is looking for, built from the address before the scan started.
         * Results are matched against it.
         */
        private BluetoothDevice device;

        ReconnectScanCallback(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void onScanResult(int callbackType, @NonNull BluetoothLeDevice result) {
            LogUtil.i("wl", "----ota--onScanResult-----");
            // Stale guard. A callback replaced by a newer rescan, or cleared by stopReconnectScan,
            // shuts down its own scan and ignores the result.
            if (this != mReconnectScanCallback) {
                KCTBluetoothManager.getInstance().stopScan(this);
                return;
            }
            // BluetoothDevice equality compares hardware addresses, so a result from any other
            // device is ignored and the scan keeps running.
            boolean idEquals = result.getDevice().equals(device);
            if (idEquals) {
                Log.i("wl", "ota ReconnectScanCallback: onScanResult: found [" + result + "]. connect");
                // In upgrade mode the scan is stopped first, then upgrade_DFU is started against
                // this device's address, using ota.zip at the root of external storage. The
                // upgrade starts only while a saved watch address exists.
                if (isDFU) {
                    stopReconnectScan();
                    if (!TextUtils.isEmpty(SharedPreferencesUtils.getDeviceMacAddress())) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ota.zip";
                        Log.e(TAG, "upgrade_DFU");
                        KCTBluetoothManager.getInstance().upgrade_DFU(path, device.getAddress());
                        LogUtil.i("wl", "ota4444444444444444");
                    }
                } else {
                    // Outside upgrade mode, reconnectionDeviceNew stops this scan and connects to
                    // the saved address.
                    reconnectionDeviceNew();
                }
            }

        }

        @Override
        public void onBatchScanResults(@NonNull List<BluetoothLeDevice> results) {
            // Replays batched results one by one through onScanResult with callback type 0, so the
            // stale check and the address match apply to each entry.
            LogUtil.i("wl", "------onBatchScanResults-----");
            if (this != mReconnectScanCallback) {
                KCTBluetoothManager.getInstance().stopScan(this);
                return;
            }
            for (BluetoothLeDevice result : results) {
                this.onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtil.i("wl", "------onScanFailed-----");
            if (this != mReconnectScanCallback) {
                KCTBluetoothManager.getInstance().stopScan(this);
                return;
            }
            Log.w(TAG, "ReconnectScanCallback: onScanFailed(" + errorCode + "). connect");
            reconnectionDeviceNew();
        }
    }

    /**
     * Upgrade version of rescanDevice. It scans for the address the watch uses while upgrading and
     * hands a hit to ReconnectScanCallback, which calls upgrade_DFU because isDFU is set. It
     * returns silently without a saved address or with Bluetooth off.
     */
    private void rescanOtaDevice() {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceMacAddress()) || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        BluetoothDevice device;
        String mac;
        try {
            // If the saved name is already "DfuTarg", the saved address is used as is. Otherwise
            // Utils.getNewMac derives the scan address from it. A null saved name throws here, and
            // the catch below logs it and ends the rescan.
            if (SharedPreferencesUtils.getDeviceName().equals("DfuTarg")) {
                mac = SharedPreferencesUtils.getDeviceMacAddress();
            } else {
                mac = Utils.getNewMac(SharedPreferencesUtils.getDeviceMacAddress());
            }
            device = mBluetoothAdapter.getRemoteDevice(mac);
        } catch (Exception e) {
            Log.e("wl", "try ota error: " + e, e);
            return;
        }
        // The filter uses the same address as the target device, so the callback's equality check
        // matches the scanned result.
        List<ScanFilter> scanFilters = new ArrayList<>();
        scanFilters.add(new ScanFilter.Builder().setDeviceAddress(mac).build());
        Log.i("wl", "ota device: [" + mac + "], scan...");
        mReconnectScanCallback = new ReconnectScanCallback(device);
        KCTBluetoothManager.getInstance().startScan(scanFilters, RECONNECT_SCAN_SETTINGS, mReconnectScanCallback);
    }

    /**
     * The most recent device reported by onConnectDevice.
     */
    private BluetoothDevice lastDevice;

    //监听设备 连接状态、扫描设备 回调
    private IConnectListener iConnectListener = new IConnectListener() {
        @Override
        public void onConnectState(int code, int connectState) {
            // When the stored watch type is "22", this listener ignores connection changes
            // completely: no connect_state event is posted and no reconnect or upgrade step runs.
            if (SharedPreferencesUtils.getWatchType().equals("22")) {
                return;
            }
            LogUtil.i("wl", "-----KCTBluetoothService--onConnectState--" + connectState);
            // Every other state change is forwarded as a "connect_state" MessageEvent before the
            // service reacts to it, so subscribers see the state even when a rescan follows.
            EventBus.getDefault().post(new MessageEvent("connect_state", connectState));
            // rNum counts reconnect attempts and is reset only here.
            if (connectState == KCTBluetoothManager.STATE_CONNECTED) //设备已连接
            {
                // A successful connection clears the unbound flag and resets the attempt counter.
                MyApplication.isUnbandDevice = false;
                rNum = 0;
                // Connected in upgrade mode: stop the device scan, then start upgrade_DFU on the
                // address that Utils.getNewMac derives from the "address" saved in the "bluetooth"
                // preferences by the version reply. When that preference is empty, nothing is
                // started.
                if (isDFU) {
                    LogUtil.i("wl", "ota22222222222222222222222");
                    KCTBluetoothManager.getInstance().scanDevice(false);
                    String mac = mContext.getSharedPreferences("bluetooth", MODE_PRIVATE).getString("address", "");
                    if (!TextUtils.isEmpty(mac)) {
                        String newAdd = Utils.getNewMac(mac);
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ota.zip";
                        Log.e(TAG, "upgrade_DFU");
                        KCTBluetoothManager.getInstance().upgrade_DFU(path, newAdd);
                        LogUtil.i("wl", "ota3333333333333333333");
                    }
                } else {
                    // A normal connection whose saved name is "DfuTarg" switches the service into
                    // upgrade mode. It stops scanning on a separate thread and posts a BLE_FIX_OTA
                    // "receive_data" event.
                    if (SharedPreferencesUtils.getDeviceName() != null && SharedPreferencesUtils.getDeviceName().equals("DfuTarg")) {
                        isDFU = true;
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                KCTBluetoothManager.getInstance().scanDevice(false);
                            }
                        }.start();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", BLE_FIX_OTA);
                        EventBus.getDefault().post(new MessageEvent("receive_data", map));
                    }
                }
            } else if (connectState == KCTBluetoothManager.STATE_DISCONNECTED) { //设备断开连接
                // Waits two seconds before rescanning. The sleep blocks whichever thread delivered
                // this callback for that time.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // In upgrade mode the rescan looks for the upgrade address; otherwise it looks for
                // the saved watch.
                if (isDFU) {
                    rescanOtaDevice();
                } else {
                    rescanDevice();
                }
            } else if (connectState == KCTBluetoothManager.STATE_CONNECTING) {
                // While a connection is being made, the general device scan is switched off with
                // scanDevice(false).
                KCTBluetoothManager.getInstance().scanDevice(false);
            }

        }

        @Override
        public void onConnectDevice(BluetoothDevice element) {
            if (element != null) {
                //设置最后一次连接的设备
                lastDevice = element;
                //记住设备
                SharedPreferencesUtils.setDeviceMacAddress(element.getAddress().toUpperCase());
                SharedPreferencesUtils.setDeviceName(element.getName());

                // The name is upper-cased before comparison, so "kw13" and "KW13" map alike. A
                // name not in this list keeps the previously stored watch type, and an empty or
                // null name skips the mapping.
                if (element != null && !TextUtils.isEmpty(element.getName())) {
                    if ("KW13".equals(element.getName().toUpperCase())) {
                        SharedPreferencesUtils.setWatchType("15");
                    } else if ("KW11".equals(element.getName().toUpperCase())) {
                        SharedPreferencesUtils.setWatchType("13");
                    } else if ("KW03".equals(element.getName().toUpperCase())) {
                        SharedPreferencesUtils.setWatchType("14");
                    } else if ("KW12".equals(element.getName().toUpperCase())) {
                        SharedPreferencesUtils.setWatchType("19");
                    } else if ("KW09".equals(element.getName().toUpperCase())) {
                        SharedPreferencesUtils.setWatchType("18");
                    } else if ("KW02".equals(element.getName().toUpperCase())) {
                        SharedPreferencesUtils.setWatchType("17");
                    } else if ("KW33".equals(element.getName().toUpperCase())) {
                        SharedPreferencesUtils.setWatchType("20");
                    } else if ("KW37".equals(element.getName().toUpperCase())) {
                        SharedPreferencesUtils.setWatchType("21");
                    } else if ("KW15".equals(element.getName().toUpperCase())) {
                        SharedPreferencesUtils.setWatchType("16");
                    }
                }
                // Posted after the preferences are written, so a subscriber that reads the saved
                // address, name or watch type sees the new values.
                EventBus.getDefault().post(new MessageEvent("connect_device", element));
            }
        }

        @Override
        public void onScanDevice(final BluetoothLeDevice element) {
            LogUtil.i("wl", "--onScanDevice22--" + element.getAddress());
            if (isDFU) {
                String mac = mContext.getSharedPreferences("bluetooth", MODE_PRIVATE).getString("address", "");
                if (!TextUtils.isEmpty(mac)) {
                    String newdevice = Utils.getNewMac(mac);
                    if (newdevice.equals(element.getDevice().getAddress())) {
                        Log.i(TAG, "address = " + element.getDevice().getAddress());
                        KCTBluetoothManager.getInstance().connect(element.getDevice(), 1);
                        LogUtil.i("wl", "ota11111111111111111111");
                    }
                }
            } else {
                // A plain string comparison, so the scanned and saved addresses must match in
                // letter case as well.
                if (element.getAddress().equals(SharedPreferencesUtils.getDeviceMacAddress())) {
                    reconnectionDevice();
                }
            }

        }

        @Override
        public void onCommand_d2a(byte[] bytes) {
            LogUtil.i("wl", "---onCommand_d2a----" + bytes.toString());
            KCTBluetoothCommand.getInstance().d2a_command_Parse(mContext, bytes, iReceiveCallback);
        }
    };


    /**
     * 重新连接设备
     */
    private void reconnectionDevice() {
        // Connects to the saved watch after stopping the general device scan; this is the path
        // taken when a general scan sees the watch. It is skipped in upgrade mode, without a saved
        // address, or with Bluetooth missing or off. Exceptions, such as an invalid saved address,
        // are printed and swallowed.
        try {
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return;
            }
            if (!KCTBluetoothService.isDFU && !TextUtils.isEmpty(SharedPreferencesUtils.getDeviceMacAddress()) && BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                KCTBluetoothManager.getInstance().scanDevice(false);
                KCTBluetoothManager.getInstance().connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SharedPreferencesUtils.getDeviceMacAddress()), 1);
                rNum++;
                LogUtil.i("wl", "-----reconnectionDevice------" + rNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reconnectionDeviceNew() {
        // Same as reconnectionDevice, except that it stops the tracked reconnect scan instead of
        // the general scan. This is the path taken from ReconnectScanCallback, including after a
        // scan failure.
        try {
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return;
            }
            if (!KCTBluetoothService.isDFU && !TextUtils.isEmpty(SharedPreferencesUtils.getDeviceMacAddress()) && BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                stopReconnectScan();
                KCTBluetoothManager.getInstance().connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SharedPreferencesUtils.getDeviceMacAddress()), 1);
                rNum++;
                LogUtil.i("wl", "-----reconnectionDeviceNew------" + rNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IntentFilter makeFilter() {
        // Only adapter on/off transitions are received, so the switch below sees a single action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(TAG, "onReceive---------");

            final String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Only STATE_ON triggers work here: turning Bluetooth back on rescans for the
                    // saved watch. The other adapter states, including off, are ignored by this
                    // receiver.
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("wl", "-----蓝牙重新打开广播----");
                            rescanDevice();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Receives every parsed packet. function selects the payload kind, and args carries its fields
     * either by position or as maps keyed per kind. Nothing happens when code is false. In many
     * branches an empty string in args[0] is the parser's marker for "no data".
     */
    private IReceiveListener iReceiveCallback = new IReceiveListener() {
        @Override
        public void onReceive(int function, boolean code, Object... args) {
            LogUtil.i("wl", "手表返回数据类型：" + function + ",数据内容：" + args.toString());
            final StringBuilder result = new StringBuilder();
            if (code) {
                switch (function) {

                    //实时计步数据 --local
                    case -84: {
                        // Real-time steps come as args[0] Integer steps, args[1] Float calorie and
                        // args[2] Float distance. They are posted as a BLE_REAL_RUN map and then
                        // broadcast for the notification.
                        if (args[0] instanceof String && args[0].equals("")) {
                            LogUtil.i("wl", "实时计步数据为null");
                        } else {
                            final Map<String, Object> map = new HashMap<String, Object>();
                            map.put("type", BLE_REAL_RUN);
                            int runStep = (Integer) args[0];
                            float fcalorie = (Float) args[1];
                            float fdistance = (Float) args[2];
                            map.put(STEPS, runStep);
                            map.put(CALORIE, fcalorie);
                            map.put(DISTANCE, fdistance);
                            EventBus.getDefault().post(new MessageEvent("receive_data", map));

                            // The step count is kept so a later battery packet can resend it. Both
                            // this branch and the battery branch send the same action with step,
                            // battery and targetSteps extras.
                            currentSteps = runStep;
                            targetSteps = Integer.parseInt(SharedPreferencesUtils.getStepGoal());

                            Intent intent1 = new Intent();
                            intent1.setAction("com.jalrarel.ACTOIN_UPDATE_NOTIFICATION");
                            intent1.putExtra("step", currentSteps);
                            intent1.putExtra("battery", remainingBattery);
                            intent1.putExtra("targetSteps", targetSteps);
                            KCTBluetoothService.this.sendBroadcast(intent1);
                            LogUtil.i("wl", "run = " + runStep + " ; calorie = " + fcalorie + " ;  distance = " + fdistance);
                        }
                    }
                    break;
                    //历史计步数据 --local
                    case -93: {
                        // An empty history step reply posts a BLE_NO_DATA event, so subscribers
                        // still get a reply for the request.
                        if (args[0] instanceof String && args[0].equals("")) {
                            LogUtil.i("wl", "history_run  null");
                            final Map<String, Object> map = new HashMap<String, Object>();
                            map.put("type", BLE_NO_DATA);
                            EventBus.getDefault().post(new MessageEvent("receive_data", map));
                        } else {
                            // Each hourly record becomes its own BLE_HISTORY_RUN event, and
                            // nothing is stored here. Calorie and distance arrive as Double in
                            // this payload, unlike the Float values of real-time steps, so the
                            // casts must match what the parser supplies.
                            ArrayList<HashMap<String, Object>> runList = (ArrayList<HashMap<String, Object>>) args[0];
                            for (int i = 0; i < runList.size(); i++) {
                                HashMap<String, Object> runMap = runList.get(i);
                                int runYear = (Integer) runMap.get("year");
                                int runMonth = (Integer) runMap.get("month");
                                int runDay = (Integer) runMap.get("day");
                                int runHour = (Integer) runMap.get("hour");
                                int runStep = (Integer) runMap.get("step");
                                double calorie = (Double) runMap.get("calorie");
                                double distance = (Double) runMap.get("distance");
                                // Minutes are fixed at 00 and the fields are not zero-padded. For
                                // example, month 3, day 7, hour 9 gives a string ending in "-3-7
                                // 9:00".
                                String dateTime = runYear + "-" + runMonth + "-" + runDay + " " + runHour + ":00";

                                final Map<String, Object> map = new HashMap<String, Object>();
                                map.put("type", BLE_HISTORY_RUN);
                                map.put(DATETIME, dateTime);
                                map.put(STEPS, runStep);
                                map.put(CALORIE, calorie);
                                map.put(DISTANCE, distance);
                                EventBus.getDefault().post(new MessageEvent("receive_data", map));

                                LogUtil.i("wl", "runYear = " + runYear + " ;  runMonth = " + runMonth + " ;  runDay = " + runDay + " ;  runHour = " + runHour + " ; runStep = " + runStep + " ; calorie = " + calorie + " ; distance = " + distance);
                            }
                        }
                    }
                    break;
                    //历史睡眠数据 --local
                    case -94: {
                        // The concatenated args are only logged. The later append to result is
                        // never read.
                        result.append("BLE_COMMAND_a2d_synData_pack response\n\n");
                        for (int i = 0; i < args.length; i++) {
                            result.append(args[i]);
                        }
                        LogUtil.i("wl", "--历史睡眠---" + result.toString());

                        // An empty sleep reply still posts REFRESH_SLEEP, so the screen refreshes
                        // without new rows.
                        if (args[0] instanceof String && args[0].equals("")) {
                            Log.e(TAG, KCTBluetoothService.this.getString(R.string.data_empty));
                            result.append("the data is empty");
                            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SLEEP));
                        } else {
                            // Sleep payload layout: args[0..2] hold year, month and day, and
                            // args[3] holds a list of entries with sleepMode, sleepHour and
                            // sleepMinute.
                            int sleepYear = (Integer) args[0];
                            int sleepMonth = (Integer) args[1];
                            int sleepDay = (Integer) args[2];
                            ArrayList<HashMap<String, Object>> sleepList = (ArrayList<HashMap<String, Object>>) args[3];
                            LogUtil.i("wl", "--sleepList--:" + sleepList.size());
                            List<SleepInfoLocal> sleepInfoLocals = new ArrayList<SleepInfoLocal>();
                            SleepInfoLocalDao sleepInfoLocalDao = new SleepInfoLocalDao(KCTBluetoothService.this);
                            for (int i = 0; i < sleepList.size(); i++) {
                                HashMap<String, Object> sleepMap = sleepList.get(i);

                                int sleepMode = (Integer) sleepMap.get("sleepMode");
                                int sleepHour = (Integer) sleepMap.get("sleepHour");
                                int sleepMinute = (Integer) sleepMap.get("sleepMinute");
                                Log.e(TAG, "sleepYear = " + sleepYear + " ;  sleepMonth = " + sleepMonth + " ;  sleepDay = " + sleepDay + " ;  sleepMode = " + sleepMode + " ; sleepHour = " + sleepHour + " ;  sleepMinute = " + sleepMinute);
                                String dateTime = sleepYear + "-" + sleepMonth + "-" + sleepDay + " " + sleepHour + ":" + sleepMinute;
                                SleepInfoLocal sleepInfoLocal = new SleepInfoLocal();
                                // Entries before 21:00 are treated as belonging to the next day. A
                                // 02:30 entry is parsed on the reported date and shifted by 86400
                                // seconds (one day); a 23:10 entry keeps the reported date. Start
                                // times are stored in seconds.
                                if (sleepHour < 21) {
                                    sleepInfoLocal.setStartTime(DateTool.StrToDate(dateTime, "yyyy-M-d H:m").getTime() / 1000 + 86400);
                                } else {
                                    sleepInfoLocal.setStartTime(DateTool.StrToDate(dateTime, "yyyy-M-d H:m").getTime() / 1000);
                                }
                                // The watch's sleepMode value is stored unchanged as the quality.
                                sleepInfoLocal.setQuality(sleepMode);
                                sleepInfoLocal.setWatchMac(SharedPreferencesUtils.getDeviceMacAddress());
                                // WatchType.getWatchType must return a numeric string here,
                                // because it is parsed to int for each entry.
                                sleepInfoLocal.setWatchType(Integer.parseInt(WatchType.getWatchType(KCTBluetoothService.this)));
                                sleepInfoLocals.add(sleepInfoLocal);
                            }
                            // The batch is saved locally first (second argument 0) and then
                            // uploaded. uploadSleepLocal posts REFRESH_SLEEP on each of its paths,
                            // success or failure.
                            sleepInfoLocalDao.addSleepInfoLocal(sleepInfoLocals, 0);
                            uploadSleepLocal(KCTBluetoothService.this, sleepInfoLocals);
                        }

                    }
                    break;
                    //历史心率数据 --local
                    case -92: {
                        LogUtil.i("wl", "-------0xA4------历史心率111111111-----");
                        // An empty heart history reply posts REFRESH_HEART_RATE without touching
                        // the database.
                        if (args[0] instanceof String && args[0].equals("")) {
                            Log.e(TAG, KCTBluetoothService.this.getString(R.string.data_empty) + "--history_heart--");
                            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
                        } else {

                            ArrayList<HashMap<String, Object>> heartList = (ArrayList<HashMap<String, Object>>) args[0];
                            List<HeartRateLocal> heartRateLocals = new ArrayList<>();
                            HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(KCTBluetoothService.this);
                            for (int i = 0; i < heartList.size(); i++) {
                                HashMap<String, Object> heartMap = heartList.get(i);
                                int heartYear = (Integer) heartMap.get("year");
                                int heartMonth = (Integer) heartMap.get("month");
                                int heartDay = (Integer) heartMap.get("day");
                                int heartHour = (Integer) heartMap.get("hour");
                                int heartMinute = (Integer) heartMap.get("minute");

                                int heartSecond = (Integer) heartMap.get("second");
                                int heart = (Integer) heartMap.get("heart");

                                Log.e(TAG, "heartYear = " + heartYear + " ;  heartMonth = " + heartMonth + " ;  heartDay = " + heartDay + " ;  heartHour = " + heartHour + " ; heartMinute = " + heartMinute + " ; heartSecond = " + heartSecond + " ;  heart = " + heart);
                                LLog.i("历史心率", "heartYear = " + heartYear + " ;  heartMonth = " + heartMonth + " ;  heartDay = " + heartDay + " ;  heartHour = " + heartHour + " ; heartMinute = " + heartMinute + " ; heartSecond = " + heartSecond + " ;  heart = " + heart);
                                // Fields are not zero-padded. For example, hour 9, minute 5,
                                // second 0 gives "9:5:0", which the "H:m:s" pattern accepts
                                // because single-digit fields are allowed.
                                String dateTime = heartYear + "-" + heartMonth + "-" + heartDay + " " + heartHour + ":" + heartMinute + ":" + heartSecond;
                                HeartRateLocal heartRateLocal = new HeartRateLocal();
                                // Stored in seconds since the epoch. The sport branches query
                                // these rows by second-based windows.
                                heartRateLocal.setStartTime(DateTool.StrToDate(dateTime, "yyyy-M-d H:m:s").getTime() / 1000);
                                heartRateLocal.setBpm(heart);
                                heartRateLocals.add(heartRateLocal);
                            }
                            // Only a non-empty batch is written. The upload still runs and sends
                            // whatever getDataByNotUploaded returns, which can include rows from
                            // earlier syncs.
                            if (heartRateLocals.size() > 0) {
                                heartRateLocalDao.addHeartRateLocal(heartRateLocals, 0, 2);
                            }
                            uploadHeatRateLocal();
                        }

                    }
                    break;
                    //历史运动数据 --local
                    case -91: {
                        // Cleared before any parsing, so the sync flag drops even for an empty
                        // reply or a payload of an unknown shape.
                        MainActivity.isDataSyning = false;
                        if (args[0] instanceof String && args[0].equals("")) {
                            Log.e(TAG, KCTBluetoothService.this.getString(R.string.data_empty));
                            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SPORTS));
                        } else {
                            // Two payload shapes are handled. A list of sessions has its distance,
                            // speed and pace computed here. A single map carries totals measured
                            // by the watch.
                            if (args[0] instanceof ArrayList) {
                                ArrayList<HashMap<String, Object>> sportList = (ArrayList<HashMap<String, Object>>) args[0];
                                for (int i = 0; i < sportList.size(); i++) {
                                    HashMap<String, Object> sportMap = sportList.get(i);
                                    int sportSportYear = (Integer) sportMap.get("year");
                                    int sportSportMonth = (Integer) sportMap.get("month");
                                    int sportSportDay = (Integer) sportMap.get("day");
                                    int sportStartHour = (Integer) sportMap.get("startHour");
                                    int sportStartMin = (Integer) sportMap.get("startMin");
                                    int sportEndHour = (Integer) sportMap.get("endHour");
                                    int sportEndMin = (Integer) sportMap.get("endMin");
                                    int sportType = (Integer) sportMap.get("type");
                                    int sportStep = (Integer) sportMap.get("step");
                                    float sportCalorie = (Float) sportMap.get("calorie");
                                    Log.e(TAG, "sportSportYear = " + sportSportYear + " ;  sportMonth = " + sportSportMonth + " ;  sportDay = " + sportSportDay + " ;  sportStartHour = " + sportStartHour + " ; sportStartMin = " + sportStartMin + " ; sportEndHour = " + sportEndHour + " ;  sportEndMin = " + sportEndMin + " ;  sportType = " + sportType + " ;  sportStep = " + sportStep + " ;  sportCalorie = " + sportCalorie);
                                    WatchSportData watchSportData = new WatchSportData();
                                    int distance;
                                    int model;
                                    String dateTimeStart = sportSportYear + "-" + sportSportMonth + "-" + sportSportDay + " " + sportStartHour + ":" + sportStartMin;
                                    String dateTimeEnd = sportSportYear + "-" + sportSportMonth + "-" + sportSportDay + " " + sportEndHour + ":" + sportEndMin;
                                    LogUtil.i("wl", "运动开始:" + dateTimeStart + ",运动结束：" + dateTimeEnd);

                                    // Maps the watch sport type to the model code stored with the
                                    // record. Unlisted types, including 0, become 0. This table
                                    // differs from the single-map and device-type-1 tables (type 2
                                    // gives 9 here but 16 in the map form), so each must be edited
                                    // on its own.
                                    switch (sportType) {
                                        case 0:
                                            model = 0;
                                            break;
                                        case 1:
                                            model = 8;
                                            break;
                                        case 2:
                                            model = 9;
                                            break;
                                        case 3:
                                            model = 18;
                                            break;
                                        case 4:
                                            model = 13;
                                            break;
                                        case 7:
                                            model = 14;
                                            break;
                                        case 11:
                                            model = 12;
                                            break;
                                        case 21:
                                            model = 22;
                                            break;
                                        default:
                                            model = 0;
                                    }
                                    // Duration in seconds between two "H:m" times on the same
                                    // reported day. For example, 8:05 to 8:35 gives 1800.
                                    int duration = (int) (DateTool.StrToDate(dateTimeEnd, "yyyy-M-d H:m").getTime() / 1000 - DateTool.StrToDate(dateTimeStart, "yyyy-M-d H:m").getTime() / 1000);
                                    LogUtil.i("wl", "--duration-" + duration);
                                    DecimalFormat df = new DecimalFormat("0.0");
                                    // Distance is derived from steps and the height preference:
                                    // steps × 0.4 × height × 0.01, then × 100. For example, 1000
                                    // steps at height 170 gives 1000 × 0.4 × 170 × 0.01 = 680,
                                    // stored as 68000. The height preference must parse as an
                                    // integer.
                                    distance = (int) ((sportStep * 0.4 * Integer.parseInt(SharedPreferencesUtils.getHeight()) * 0.01) * 10 * 10);
                                    LogUtil.i("wl", "----distance------" + distance);
                                    float avgSpeed = 0;
                                    int avgPace = 0;
                                    if (duration != 0) {
                                        // distance / 100 is integer division that undoes the ×100
                                        // scale, so 68000 becomes 680. Over a 600 s duration,
                                        // MyBigDecimal.div with scale argument 2 gives about 1.13.
                                        // A zero duration leaves the speed at 0.
                                        avgSpeed = (float) MyBigDecimal.div((distance / 100), duration, 2);
                                    }
                                    LogUtil.i("wl", "-----avgSpeed------" + avgSpeed);
                                    if (avgSpeed != 0) {
                                        // Pace is 1000 divided by speed, truncated to int, so a
                                        // speed of 1.13 gives 884. A zero speed leaves the pace at
                                        // 0 instead of dividing by zero.
                                        avgPace = (int) (1000 / avgSpeed);
                                    }
                                    LogUtil.i("wl", "-----avgPace------" + avgPace);

                                    // Detail lists that stay empty are still set on the record, so
                                    // none of its arrays is left null.
                                    List<WatchSportData.Track> tracks = new ArrayList<WatchSportData.Track>();
                                    List<WatchSportData.Heart> heart = new ArrayList<WatchSportData.Heart>();
                                    List<WatchSportData.Stride> stride = new ArrayList<WatchSportData.Stride>();
                                    List<WatchSportData.Speed> speed = new ArrayList<WatchSportData.Speed>();
                                    List<WatchSportData.Pace> pace = new ArrayList<WatchSportData.Pace>();
                                    List<WatchSportData.Alt> alt = new ArrayList<WatchSportData.Alt>();

                                    HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(KCTBluetoothService.this);
                                    // Heart-rate rows stored earlier, whose start times fall
                                    // between the session's start and end seconds, fill the heart
                                    // array with their bpm as strings.
                                    List<HeartRateLocal> heartList = heartRateLocalDao.getHeartRateLocalByDay(DateTool.StrToDate(dateTimeStart, "yyyy-M-d H:m").getTime() / 1000, DateTool.StrToDate(dateTimeEnd, "yyyy-M-d H:m").getTime() / 1000);
                                    if (heartList != null && heartList.size() > 0) {
                                        for (int j = 0; j < heartList.size(); j++) {
                                            WatchSportData.Heart heartDate = watchSportData.new Heart();
                                            heartDate.heart = String.valueOf(heartList.get(j).getBpm());
                                            heart.add(heartDate);
                                        }
                                    }

                                    watchSportData.setDistance(String.valueOf(distance));
                                    watchSportData.setAvgPace(String.valueOf(avgPace));
                                    watchSportData.setAvgSpeed(String.valueOf(avgSpeed));
                                    watchSportData.setAvgStride("0");
                                    watchSportData.setAvgAlt("0");
                                    watchSportData.setHeatRate("0");
                                    watchSportData.setStaticDuration("0");
                                    watchSportData.setStaticCount("0");
                                    watchSportData.setStrideMax("0");
                                    watchSportData.setStrideMin("0");

                                    watchSportData.setTrackArray(tracks);
                                    watchSportData.setHeartArray(heart);
                                    watchSportData.setStrideArray(stride);
                                    watchSportData.setSpeedArray(speed);
                                    watchSportData.setPaceArray(pace);
                                    watchSportData.setAltArray(alt);
                                    watchSportData.setAvgStep(String.valueOf(sportStep));
                                    watchSportData.setModel(String.valueOf(model));
                                    // Calorie arrives as a float and is multiplied by 1000 and
                                    // truncated, so 1.25 becomes 1250.
                                    watchSportData.setCal(String.valueOf((int) (sportCalorie * 1000)));
                                    watchSportData.setStartTime(String.valueOf(DateTool.StrToDate(dateTimeStart, "yyyy-M-d H:m").getTime() / 1000));
                                    watchSportData.setDuration(String.valueOf(duration));
                                    watchSportData.setWatchMac(SharedPreferencesUtils.getDeviceMacAddress());
                                    watchSportData.setWatchType(WatchType.getWatchType(KCTBluetoothService.this));
                                    LogUtil.i("wl", "运动数据：" + watchSportData.toString());
                                    uploadWatchSportData(watchSportData);
                                }
                            } else if (args[0] instanceof HashMap) {
                                HashMap<String, Object> sportHashMap = (HashMap<String, Object>) args[0];
                                // Single-map layout: type, start date and time, sportTime in
                                // seconds, plus watch totals and min/avg/max heart, frequency and
                                // pace. Of these, only type, start time, sportTime, distance,
                                // calorie, step and avgPace reach the record.
                                int type = (Integer) sportHashMap.get("type");
                                int sportYear = (Integer) sportHashMap.get("year");
                                int sportMonth = (Integer) sportHashMap.get("month");
                                int sportDay = (Integer) sportHashMap.get("day");
                                int sportHour = (Integer) sportHashMap.get("hour");
                                int sportMinute = (Integer) sportHashMap.get("minute");
                                int sportSecond = (Integer) sportHashMap.get("second");
                                int sportTime = (Integer) sportHashMap.get("sportTime");
                                int sportDistance = (Integer) sportHashMap.get("sportDistance");
                                int sportCalorie = (Integer) sportHashMap.get("sportCalorie");
                                int sportStep = (Integer) sportHashMap.get("sportStep");

                                int maxHeart = (Integer) sportHashMap.get("maxHeart");
                                int avgHeart = (Integer) sportHashMap.get("avgHeart");
                                int minHeart = (Integer) sportHashMap.get("minHeart");
                                int maxFrequency = (Integer) sportHashMap.get("maxFrequency");
                                int avgFrequency = (Integer) sportHashMap.get("avgFrequency");
                                int minFrequency = (Integer) sportHashMap.get("minFrequency");
                                int maxPace = (Integer) sportHashMap.get("maxPace");
                                int avgPace = (Integer) sportHashMap.get("avgPace");
                                int minPace = (Integer) sportHashMap.get("minPace");
                                int gpsNumber = (Integer) sportHashMap.get("gpsNumber");
                                Log.e(TAG, "type = " + type + " ;  year = " + sportYear + " ;  month = " + sportMonth + " ;  day = " + sportDay + " ; hour = " + sportHour + " ; minute = " + sportMinute + " ;  second = " + sportSecond + " ;  sportTime = " + sportTime + " ;  sportDistance = " + sportDistance + " ;  sportCalorie = " + sportCalorie + " ;  sportStep = " + sportStep + " ;  maxHeart = " + maxHeart + " ;  avgHeart = " + avgHeart + " ; minHeart = " + minHeart
                                        + " ; maxFrequency = " + maxFrequency + " ;  avgFrequency = " + avgFrequency + " ;  minFrequency = " + minFrequency + " ;  maxPace = " + maxPace + " ;  avgPace = " + avgPace + " ; minPace = " + minPace + " ;  gpsNumber = " + gpsNumber);


                                // The watch's GPS strings are only logged here. The track list for
                                // this shape stays empty.
                                ArrayList<String> gpsList = (ArrayList<String>) sportHashMap.get("gpsList");
                                if (gpsList != null) {
                                    for (int i = 0; i < gpsList.size(); i++) {
                                        String gpsDat = gpsList.get(i);
                                        Log.e(TAG, "gpsDat = " + gpsDat);
                                    }
                                }

                                WatchSportData watchSportData = new WatchSportData();
                                int distance;
                                int model;
                                String dateTimeStart = sportYear + "-" + sportMonth + "-" + sportDay + " " + sportHour + ":" + sportMinute;
                                LogUtil.i("wl", "运动开始:" + dateTimeStart);

                                // Model table for the single-map shape. Unlisted types become 0.
                                switch (type) {
                                    case 0:
                                        model = 0;
                                        break;
                                    case 1:
                                        model = 8;
                                        break;
                                    case 2:
                                        model = 16;
                                        break;
                                    case 3:
                                        model = 18;
                                        break;
                                    case 4:
                                        model = 13;
                                        break;
                                    case 20:
                                        model = 17;
                                        break;
                                    case 21:
                                        model = 22;
                                        break;
                                    case 22:
                                        model = 21;
                                        break;
                                    case 11:
                                        model = 12;
                                        break;
                                    case 14:
                                        model = 20;
                                        break;

                                    default:
                                        model = 0;

                                }
                                // The watch distance gets the same ×100 scale as the list shape,
                                // so 52 becomes 5200.
                                distance = sportDistance * 100;

                                List<WatchSportData.Track> tracks = new ArrayList<WatchSportData.Track>();
                                List<WatchSportData.Heart> heart = new ArrayList<WatchSportData.Heart>();
                                List<WatchSportData.Stride> stride = new ArrayList<WatchSportData.Stride>();
                                List<WatchSportData.Speed> speed = new ArrayList<WatchSportData.Speed>();
                                List<WatchSportData.Pace> pace = new ArrayList<WatchSportData.Pace>();
                                List<WatchSportData.Alt> alt = new ArrayList<WatchSportData.Alt>();

                                HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(KCTBluetoothService.this);
                                // The heart window runs from the session start for sportTime
                                // seconds.
                                List<HeartRateLocal> heartList = heartRateLocalDao.getHeartRateLocalByDay(DateTool.StrToDate(dateTimeStart, "yyyy-M-d H:m").getTime() / 1000, (DateTool.StrToDate(dateTimeStart, "yyyy-M-d H:m").getTime() / 1000) + sportTime);
                                if (heartList != null && heartList.size() > 0) {
                                    for (int j = 0; j < heartList.size(); j++) {
                                        WatchSportData.Heart heartDate = watchSportData.new Heart();
                                        heartDate.heart = String.valueOf(heartList.get(j).getBpm());
                                        heart.add(heartDate);
                                    }
                                }


                                watchSportData.setDistance(String.valueOf(distance));
                                watchSportData.setAvgPace(String.valueOf(avgPace));
                                // This shape supplies no speed, so 0.0 is stored, while the pace
                                // is the watch's avgPace.
                                watchSportData.setAvgSpeed(String.valueOf(0.0F));
                                watchSportData.setAvgStride("0");
                                watchSportData.setAvgAlt("0");
                                watchSportData.setHeatRate("0");
                                watchSportData.setStaticDuration("0");
                                watchSportData.setStaticCount("0");
                                watchSportData.setStrideMax("0");
                                watchSportData.setStrideMin("0");
                                watchSportData.setTrackArray(tracks);
                                watchSportData.setHeartArray(heart);
                                watchSportData.setStrideArray(stride);
                                watchSportData.setSpeedArray(speed);
                                watchSportData.setPaceArray(pace);
                                watchSportData.setAltArray(alt);
                                watchSportData.setAvgStep(String.valueOf(sportStep));
                                watchSportData.setModel(String.valueOf(model));
                                watchSportData.setCal(String.valueOf(sportCalorie));
                                watchSportData.setStartTime(String.valueOf(DateTool.StrToDate(dateTimeStart, "yyyy-M-d H:m").getTime() / 1000));
                                watchSportData.setDuration(String.valueOf(sportTime));
                                watchSportData.setWatchMac(SharedPreferencesUtils.getDeviceMacAddress());
                                watchSportData.setWatchType(WatchType.getWatchType(KCTBluetoothService.this));
                                LogUtil.i("wl", "运动数据2：" + watchSportData.toString());
                                uploadWatchSportData(watchSportData);

                            }
                        }
                    }
                    break;
                    //游泳数据
                    case -74: {
                        // An empty swim reply posts REFRESH_SPORTS. A payload of any type other
                        // than HashMap is ignored.
                        if (args[0] instanceof String && args[0].equals("")) {
                            LogUtil.i("wl", "游泳数据为null");
                            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SPORTS));
                        } else if (args[0] instanceof HashMap) {
                            HashMap<String, Object> swimMap = (HashMap<String, Object>) args[0];
                            int swimType = (Integer) swimMap.get("swimType");
                            int swimYear = (Integer) swimMap.get("swimYear");
                            int swimMonth = (Integer) swimMap.get("swimMonth");
                            int swimDay = (Integer) swimMap.get("swimDay");
                            int swimHour = (Integer) swimMap.get("swimHour");
                            int swimMinute = (Integer) swimMap.get("swimMinute");
                            int swimSecond = (Integer) swimMap.get("swimSecond");
                            int swimTime = (Integer) swimMap.get("swimTime");
                            int swimCalorie = (Integer) swimMap.get("swimCalorie");
                            int swimLength = (Integer) swimMap.get("swimLength");
                            int swimNumber = (Integer) swimMap.get("swimNumber");
                            int swimSwolf = (Integer) swimMap.get("swimSwolf");
                            int swimMaxPace = (Integer) swimMap.get("swimMaxPace");
                            int swimAvgPace = (Integer) swimMap.get("swimAvgPace");
                            int swimMinPace = (Integer) swimMap.get("swimMinPace");
                            int swimPosture = (Integer) swimMap.get("swimPosture");
                            List swimNumberList = (List) swimMap.get("swimNumberList");
                            // Per-posture stroke counts are only logged. The record keeps the
                            // total stroke count instead.
                            ArrayList<HashMap<String, Object>> swimPostureList = (ArrayList<HashMap<String, Object>>) swimMap.get("swimPostureList");
                            if (swimPostureList != null && swimPostureList.size() > 0) {
                                for (int i = 0; i < swimPostureList.size(); i++) {
                                    LogUtil.i("wl", " posture:" + (int) swimPostureList.get(i).get("posture") + ",paddlingNumber:" + (int) swimPostureList.get(i).get("paddlingNumber"));
                                }
                            }
                            LogUtil.i("wl", "swimType:" + swimType + ",swimYear:" + swimYear + ",swimMonth:" + swimMonth + ",swimDay:" + swimDay + ",swimHour:" + swimHour + ",swimMinute:" + swimMinute
                                    + ",swimSecond:" + swimSecond + ",swimTime:" + swimTime + ",swimCalorie:" + swimCalorie + ",swimLength:" + swimLength + ",swimNumber:" + swimNumber
                                    + ",swimSwolf:" + swimSwolf + ",swimMaxPace:" + swimMaxPace + ",swimAvgPace:" + swimAvgPace + ",swimMinPace:" + swimMinPace + ",swimPosture:" + swimPosture);

                            WatchSportData watchSportData = new WatchSportData();
                            // Prefixes "20" to swimYear, so the watch is expected to send the last
                            // two digits of the year. The seconds are left out of the start time.
                            String dateTimeStart = "20" + swimYear + "-" + swimMonth + "-" + swimDay + " " + swimHour + ":" + swimMinute;
                            // Scaled by 100, like the other watch distances.
                            int distance = swimLength * 100;

                            List<WatchSportData.Track> tracks = new ArrayList<WatchSportData.Track>();
                            List<WatchSportData.Heart> heart = new ArrayList<WatchSportData.Heart>();
                            List<WatchSportData.Stride> stride = new ArrayList<WatchSportData.Stride>();
                            List<WatchSportData.Speed> speed = new ArrayList<WatchSportData.Speed>();
                            List<WatchSportData.Pace> pace = new ArrayList<WatchSportData.Pace>();
                            List<WatchSportData.Alt> alt = new ArrayList<WatchSportData.Alt>();

                            HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(KCTBluetoothService.this);
                            List<HeartRateLocal> heartList = heartRateLocalDao.getHeartRateLocalByDay(DateTool.StrToDate(dateTimeStart, "yyyy-M-d H:m").getTime() / 1000, (DateTool.StrToDate(dateTimeStart, "yyyy-M-d H:m").getTime() / 1000) + swimTime);
                            if (heartList != null && heartList.size() > 0) {
                                for (int j = 0; j < heartList.size(); j++) {
                                    WatchSportData.Heart heartDate = watchSportData.new Heart();
                                    heartDate.heart = String.valueOf(heartList.get(j).getBpm());
                                    heart.add(heartDate);
                                }
                            }

                            watchSportData.setDistance(String.valueOf(distance));
                            watchSportData.setAvgPace(String.valueOf(swimAvgPace));
                            watchSportData.setAvgSpeed(String.valueOf(0.0F));
                            watchSportData.setAvgStride("0");
                            watchSportData.setAvgAlt("0");
                            watchSportData.setHeatRate("0");
                            watchSportData.setStaticDuration("0");
                            watchSportData.setStaticCount("0");
                            watchSportData.setStrideMax("0");
                            watchSportData.setStrideMin("0");
                            watchSportData.setTrackArray(tracks);
                            watchSportData.setHeartArray(heart);
                            watchSportData.setStrideArray(stride);
                            watchSportData.setSpeedArray(speed);
                            watchSportData.setPaceArray(pace);
                            watchSportData.setAltArray(alt);
                            // The stroke count (swimNumber) is stored as avgStep, and the model is
                            // fixed at 14 for every swim.
                            watchSportData.setAvgStep(String.valueOf(swimNumber));
                            watchSportData.setModel(String.valueOf(14));
                            watchSportData.setCal(String.valueOf(swimCalorie));
                            watchSportData.setStartTime(String.valueOf(DateTool.StrToDate(dateTimeStart, "yyyy-M-d H:m").getTime() / 1000));
                            watchSportData.setDuration(String.valueOf(swimTime));
                            watchSportData.setWatchMac(SharedPreferencesUtils.getDeviceMacAddress());
                            watchSportData.setWatchType(WatchType.getWatchType(KCTBluetoothService.this));
                            LogUtil.i("wl", "运动数据3：" + watchSportData.toString());
                            uploadWatchSportData(watchSportData);
                        }
                    }
                    break;

                    case 13: {
                        // Cases 13, 14, 10, 11 and 18 decode their payloads into the log only.
                        // Nothing is stored, uploaded or posted for them.
                        if (args[0] instanceof String && args[0].equals("")) {
                            Log.e(TAG, KCTBluetoothService.this.getString(R.string.data_empty));
                        } else {
                            ArrayList<HashMap<String, Object>> sleepNewList = (ArrayList<HashMap<String, Object>>) args[0];
                            if (sleepNewList != null && sleepNewList.size() > 0) {
                                for (int i = 0; i < sleepNewList.size(); i++) {
                                    HashMap<String, Object> sleepMap = sleepNewList.get(i);
                                    String date = (String) sleepMap.get("date");
                                    String time = (String) sleepMap.get("time");
                                    String mode = (String) sleepMap.get("mode");
                                    Log.e(TAG, "sleep = " + date + " : " + time + " : " + mode);
                                }
                            }
                        }
                    }
                    break;
                    case 14: {
                        if (args[0] instanceof String && args[0].equals("")) {
                            Log.e(TAG, KCTBluetoothService.this.getString(R.string.data_empty));
                        } else {
                            ArrayList<HashMap<String, Object>> heartNewList = (ArrayList<HashMap<String, Object>>) args[0];
                            if (heartNewList != null && heartNewList.size() > 0) {
                                for (int i = 0; i < heartNewList.size(); i++) {
                                    HashMap<String, Object> heartMap = heartNewList.get(i);
                                    String date = (String) heartMap.get("date");
                                    String heart = (String) heartMap.get("heart");
                                    Log.e(TAG, "heart = " + date + " : " + heart);
                                }
                            }
                        }
                    }
                    break;
                    case 10: {
                        if (args[0] instanceof String && args[0].equals("")) {
                            Log.e(TAG, KCTBluetoothService.this.getString(R.string.data_empty));
                        } else {
                            ArrayList<HashMap<String, Object>> stepNewList = (ArrayList<HashMap<String, Object>>) args[0];
                            for (int i = 0; i < stepNewList.size(); i++) {
                                HashMap<String, Object> stepMap = stepNewList.get(i);
                                String date = (String) stepMap.get("date");
                                String step = (String) stepMap.get("step");
                                String calorie = (String) stepMap.get("calorie");
                                String distance = (String) stepMap.get("distance");
                                String time = (String) stepMap.get("time");
                                Log.e(TAG, "step = " + date + " : " + step + " : " + calorie + " : " + distance + " : " + time);
                            }
                        }
                    }
                    break;
                    case 11: {
                        if (args[0] instanceof String && args[0].equals("")) {
                            Log.e(TAG, KCTBluetoothService.this.getString(R.string.data_empty));
                        } else {
                            ArrayList<HashMap<String, Object>> sportNewList = (ArrayList<HashMap<String, Object>>) args[0];
                            if (sportNewList != null && sportNewList.size() > 0) {
                                for (int i = 0; i < sportNewList.size(); i++) {
                                    HashMap<String, Object> sportMap = sportNewList.get(i);
                                    String pack_sum = (String) sportMap.get("packet_sum");
                                    String pack_index = (String) sportMap.get("packet_index");
                                    String date = (String) sportMap.get("date");
                                    String time = (String) sportMap.get("time");
                                    String step = (String) sportMap.get("step");
                                    String distance = (String) sportMap.get("distance");
                                    String calorie = (String) sportMap.get("calorie");
                                    String delta_time = (String) sportMap.get("delta_time");
                                    Log.e(TAG, "run = " + pack_sum + " : " + pack_index + " : " + date + " : " + time + " : " + step + " : " + distance + " : " + calorie + " : " + delta_time);
                                }
                            }
                        }
                    }
                    break;
                    case 18: {
                        if (args[0] instanceof String && args[0].equals("")) {
                            Log.e(TAG, KCTBluetoothService.this.getString(R.string.data_empty));
                        } else {
                            // Three string arguments carry only the packet total, packet index and
                            // sport index. Otherwise args[0] is a map, and each of its fields is
                            // logged as an Object without casting.
                            if (args.length == 3) {
                                String pack_sum = (String) args[0];
                                String pack_index = (String) args[1];
                                String sport_index = (String) args[2];
                                Log.e(TAG, "sport = " + pack_sum + " : " + pack_index + " : " + sport_index);
                            } else {
                                HashMap<String, Object> sportNewList = (HashMap<String, Object>) args[0];
                                Object pack_sum = sportNewList.get("pack_sum");
                                Log.e(TAG, "pack_sum = " + pack_sum);
                                Object pack_index = sportNewList.get("pack_index");
                                Log.e(TAG, "pack_index = " + pack_index);
                                Object sport_index = sportNewList.get("sport_index");
                                Log.e(TAG, "sport_index = " + sport_index);
                                Object sportType = sportNewList.get("sportType");
                                Log.e(TAG, "sportType = " + sportType);
                                Object startTime = sportNewList.get("startTime");
                                Log.e(TAG, "startTime = " + startTime);
                                Object time = sportNewList.get("time");
                                Log.e(TAG, "time = " + time);
                                Object distance = sportNewList.get("distance");
                                Log.e(TAG, "distance = " + distance);
                                Object calorie = sportNewList.get("calorie");
                                Log.e(TAG, "calorie = " + calorie);
                                Object pace = sportNewList.get("pace");
                                Log.e(TAG, "pace = " + pace);
                                Object speed = sportNewList.get("speed");
                                Log.e(TAG, "speed = " + speed);
                                Object frequency = sportNewList.get("frequency");
                                Log.e(TAG, "frequency = " + frequency);
                                Object steps = sportNewList.get("steps");
                                Log.e(TAG, "steps = " + steps);
                                Object altitude = sportNewList.get("altitude");
                                Log.e(TAG, "altitude = " + altitude);
                                Object heart = sportNewList.get("heart");
                                Log.e(TAG, "heart = " + heart);
                                Object pauseTime = sportNewList.get("pauseTime");
                                Log.e(TAG, "pauseTime = " + pauseTime);
                                Object pauseNumber = sportNewList.get("pauseNumber");
                                Log.e(TAG, "pauseNumber = " + pauseNumber);
                                Object maxStride = sportNewList.get("maxStride");
                                Log.e(TAG, "maxStride = " + maxStride);
                                Object minStride = sportNewList.get("minStride");
                                Log.e(TAG, "minStride = " + minStride);
                                Object heartArray = sportNewList.get("heartArray");
                                Log.e(TAG, "heartArray = " + heartArray);
                                Object frequencyArray = sportNewList.get("frequencyArray");
                                Log.e(TAG, "frequencyArray = " + frequencyArray);
                                Object speedArray = sportNewList.get("speedArray");
                                Log.e(TAG, "speedArray = " + speedArray);
                                Object paceArray = sportNewList.get("paceArray");
                                Log.e(TAG, "paceArray = " + paceArray);
                                Object altitudeArray = sportNewList.get("altitudeArray");
                                Log.e(TAG, "altitudeArray = " + altitudeArray);
                                Object trajectoryArray = sportNewList.get("trajectoryArray");
                                Log.e(TAG, "trajectoryArray = " + trajectoryArray);
                            }
                        }
                    }
                    break;
                    //实时心率数据
                    case -85: {
                        // Real-time heart rate in args[0] must be an Integer. Only values above
                        // zero are posted as BLE_REAL_BPM. Zero or negative readings are only
                        // logged.
                        LLog.i("实时心率", "实时心率：" + args[0] + ";当前时间：" + DateTool.DateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", BLE_REAL_BPM);
                        if ((Integer) args[0] > 0) {
                            map.put(HEARTRATE, (Integer) args[0]);
                            EventBus.getDefault().post(new MessageEvent("receive_data", map));
                        }
                        LogUtil.i("wl", "heart = " + (Integer) args[0]);
                    }
                    break;
                    //电量信息
                    case 65: {
                        // The battery level goes to a global field and to remainingBattery. It is
                        // then broadcast together with the last real-time step count and the step
                        // goal.
                        MyApplication.CURRENT_BATTERY = (int) args[0];
                        LogUtil.i("xj", "--当前电量-" + args[0]);
                        targetSteps = Integer.parseInt(SharedPreferencesUtils.getStepGoal());
                        remainingBattery = (int) args[0];
                        Intent intent = new Intent();
                        intent.setAction("com.jalrarel.ACTOIN_UPDATE_NOTIFICATION");
                        intent.putExtra("step", currentSteps);
                        intent.putExtra("battery", remainingBattery);
                        intent.putExtra("targetSteps", targetSteps);
                        KCTBluetoothService.this.sendBroadcast(intent);
                    }
                    break;

                    case 70: { //打开相机
                        // The camera-open, photograph and camera-close packets each post a
                        // "receive_data" map holding only their type constant. args[0] is only
                        // logged.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", BLE_OPEN_CAMERA);
                        EventBus.getDefault().post(new MessageEvent("receive_data", map));
                        LogUtil.i("xj", "--打开相机-" + args[0]);
                    }
                    break;
                    case 71: { //拍照
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", BLE_PHOTOGRAPH);
                        EventBus.getDefault().post(new MessageEvent("receive_data", map));
                        LogUtil.i("xj", "--拍照-" + args[0]);
                    }
                    break;
                    case 72: { //关闭相机
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", BLE_CLOSE_CAMERA);
                        EventBus.getDefault().post(new MessageEvent("receive_data", map));
                        LogUtil.i("xj", "--关闭相机-" + args[0]);
                    }
                    break;

                    case 81: { //查找手机
                        // The find-phone packet posts BLE_FIND_PHONE. The service itself does not
                        // alert.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", BLE_FIND_PHONE);
                        EventBus.getDefault().post(new MessageEvent("receive_data", map));
                        LogUtil.i("wl", "--查找手机-" + args[0]);
                    }
                    break;
                    case 19: {
                        // Version reply: args[0] String version, args[1] and args[2] ints. The
                        // version and platform code go to MyApplication statics and CHECK_OTA is
                        // posted.
                        String version = (String) args[0];
                        int braceletType = (int) args[1];
                        int platformCode = (int) args[2];
                        Log.e(TAG, "version = " + version + " ;  braceletType = " + braceletType + " ;  platformCode = " + platformCode);
                        MyApplication.DEVICE_OTA_VERSION = version;
                        MyApplication.DEVICE_OTA_PLATFORMCODE = platformCode;
                        EventBus.getDefault().post(new MainEvent(MainEvent.CHECK_OTA));
                        // The saved "address" is what the upgrade paths read back from the
                        // "bluetooth" preferences. commit writes synchronously, so the address is
                        // available as soon as this returns.
                        SharedPreferences preferences = mContext.getSharedPreferences("bluetooth", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("address", SharedPreferencesUtils.getDeviceMacAddress());
                        editor.putString("version", version);
                        editor.putString("braceletType", braceletType + "");
                        editor.putString("platformCode", platformCode + "");
                        editor.commit();
                    }
                    break;

                    case 17: {
                        // An empty reply and a true reply both enter upgrade mode and post "ota".
                        // A false reply posts "ota_error" and leaves isDFU unchanged.
                        if (args[0] instanceof String && args[0].equals("")) {
                            LogUtil.i("wl", "ota 升级启动");
                            isDFU = true;
                            EventBus.getDefault().post(new MessageEvent("ota"));
                        } else {
                            boolean b = (boolean) args[0];
                            if (b) {
                                LogUtil.i("wl", "ota 升级启动");
                                isDFU = true;
                                EventBus.getDefault().post(new MessageEvent("ota"));
                            } else {
                                LogUtil.i("wl", "ota 升级启动异常");
                                EventBus.getDefault().post(new MessageEvent("ota_error"));
                            }
                        }
                    }
                    break;
                    //设备类型为1时的历史运动数据
                    case 17480192: {
                        // Parsing happens only when the device type is 1, but the heart-rate and
                        // pedometer uploads after this if run for every device type.
                        if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                            MainActivity.isDataSyning = false;
                            if (args[0] instanceof String && args[0].equals("")) {
                                Log.e(TAG, KCTBluetoothService.this.getString(R.string.data_empty) + "--0x10ABA00--");
                                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SPORTS));
                            } else if (args[0] instanceof ArrayList) {
                                for (HashMap<String, Object> sportMap : (ArrayList<HashMap<String, Object>>) args[0]) {
                                    int sportType = (Integer) sportMap.get("type");
                                    // In this shape timestamp, step, time, distance and calorie
                                    // are Long, and the rest are Integer. The casts must match the
                                    // parser's types exactly. The timestamp is already in seconds.
                                    long timestamp = (Long) sportMap.get("timestamp");
                                    long sportStep = (Long) sportMap.get("sportStep");
                                    long sportTime = (Long) sportMap.get("sportTime");
                                    int avgHeart = (Integer) sportMap.get("avgHeart");
                                    long sportDistance = (Long) sportMap.get("sportDistance");
                                    long sportCalorie = (Long) sportMap.get("sportCalorie");
                                    int avgFrequency = (Integer) sportMap.get("avgFrequency");
                                    int avgPace = (Integer) sportMap.get("avgPace");
                                    double avgSpeed = 0.0;
                                    // Speed is distance over time using the unscaled values: 3000
                                    // over 1200 gives 2.5. A zero sportTime leaves it at 0.0.
                                    if (sportTime != 0) {
                                        avgSpeed = MyBigDecimal.div(sportDistance, sportTime, 2);
                                    }
                                    ArrayList<HashMap<String, Object>> heartRateList = (ArrayList<HashMap<String, Object>>) sportMap.get("hearRateList");
                                    ArrayList<HashMap<String, Object>> gpsList = (ArrayList<HashMap<String, Object>>) sportMap.get("gpsList");
                                    WatchSportData watchSportData = new WatchSportData();
                                    LogUtil.i("wl", "运动开始:" + timestamp + ",运动结束：" + (timestamp + sportTime) + ",步数：" + sportStep + ",步频：" + avgFrequency);
                                    int model;
                                    // Third model table. Types 0 and 7, for example, fall through
                                    // to 0 here.
                                    switch (sportType) {
                                        case 1:
                                            model = 8;
                                            break;
                                        case 2:
                                            model = 9;
                                            break;
                                        case 3:
                                            model = 18;
                                            break;
                                        case 4:
                                            model = 13;
                                            break;
                                        case 11:
                                            model = 12;
                                            break;
                                        case 14:
                                            model = 20;
                                            break;
                                        case 18:
                                            model = 14;
                                            break;
                                        case 20:
                                            model = 17;
                                            break;
                                        case 21:
                                            model = 22;
                                            break;
                                        case 22:
                                            model = 21;
                                            break;
                                        default:
                                            model = 0;
                                    }

                                    List<WatchSportData.Track> tracks = new ArrayList<WatchSportData.Track>();
                                    List<WatchSportData.Heart> heart = new ArrayList<WatchSportData.Heart>();
                                    List<WatchSportData.Stride> stride = new ArrayList<WatchSportData.Stride>();
                                    List<WatchSportData.Speed> speed = new ArrayList<WatchSportData.Speed>();
                                    List<WatchSportData.Pace> pace = new ArrayList<WatchSportData.Pace>();
                                    List<WatchSportData.Alt> alt = new ArrayList<WatchSportData.Alt>();

                                    if (heartRateList != null && heartRateList.size() > 0) {
                                        for (int j = 0; j < heartRateList.size(); j++) {
                                            WatchSportData.Heart heartDate = watchSportData.new Heart();
                                            // Heart samples that are zero or negative are skipped,
                                            // so the heart array may be shorter than the watch's
                                            // list.
                                            int hearRate = (Integer) heartRateList.get(j).get("hearRate");
                                            if (hearRate > 0) {
                                                heartDate.heart = String.valueOf(hearRate);
                                                heart.add(heartDate);
                                            }
                                        }
                                    }
                                    // The watch's own track is preferred. Only when it sends no
                                    // GPS points are the phone's recorded fixes for the session
                                    // used.
                                    if (gpsList != null && gpsList.size() > 0) {
                                        for (int j = 0; j < gpsList.size(); j++) {
                                            WatchSportData.Track trackData = watchSportData.new Track();
                                            WatchSportData.Alt altData = watchSportData.new Alt();
                                            int altitude = (Integer) gpsList.get(j).get("altitude");
                                            double latitude = (Double) gpsList.get(j).get("latitude");
                                            double longitude = (Double) gpsList.get(j).get("longitude");
                                            trackData.lat = String.valueOf(latitude);
                                            trackData.lng = String.valueOf(longitude);
                                            tracks.add(trackData);
                                            altData.alt = String.valueOf(altitude);
                                            alt.add(altData);
                                        }
                                    } else {
                                        //手表没有轨迹时使用手机记录的定位
                                        GpsLocationDao gpsLocationDao = new GpsLocationDao(KCTBluetoothService.this);
                                        // The timestamp is converted to milliseconds because phone
                                        // fixes carry millisecond creation times. For example,
                                        // timestamp 1000 s with sportTime 600 s queries 1,000,000
                                        // to 1,600,000 ms.
                                        long startMillis = timestamp * 1000;
                                        List<GpsLocation> gpsLocations = gpsLocationDao.getGpsLocationsByTimes(startMillis, sportTime * 1000 + startMillis);
                                        if (gpsLocations != null && gpsLocations.size() > 0) {
                                            for (int j = 0; j < gpsLocations.size(); j++) {
                                                WatchSportData.Track trackData = watchSportData.new Track();
                                                WatchSportData.Alt altData = watchSportData.new Alt();
                                                int altitude = gpsLocations.get(j).getAlt();
                                                double latitude = gpsLocations.get(j).getLat();
                                                double longitude = gpsLocations.get(j).getLng();
                                                trackData.lat = String.valueOf(latitude);
                                                trackData.lng = String.valueOf(longitude);
                                                tracks.add(trackData);
                                                // A phone fix with altitude 0 still adds a track
                                                // point but no altitude point, so the two lists can
                                                // differ in length.
                                                if (altitude != 0) {
                                                    altData.alt = String.valueOf(altitude);
                                                    alt.add(altData);
                                                }
                                            }
                                        }
                                    }

                                    // The distance is stored ×100, like the other watch shapes,
                                    // while the speed above used the raw distance.
                                    watchSportData.setDistance(String.valueOf(sportDistance * 100));
                                    watchSportData.setAvgPace(String.valueOf(avgPace));
                                    watchSportData.setAvgSpeed(String.valueOf(avgSpeed));
                                    watchSportData.setAvgStride("0");
                                    watchSportData.setAvgAlt("0");
                                    watchSportData.setHeatRate(String.valueOf(avgHeart));
                                    watchSportData.setStaticDuration("0");
                                    watchSportData.setStaticCount("0");
                                    watchSportData.setStrideMax("0");
                                    watchSportData.setStrideMin("0");
                                    watchSportData.setTrackArray(tracks);
                                    watchSportData.setHeartArray(heart);
                                    watchSportData.setStrideArray(stride);
                                    watchSportData.setSpeedArray(speed);
                                    watchSportData.setPaceArray(pace);
                                    watchSportData.setAltArray(alt);
                                    // For this shape, avgStep holds the average step frequency,
                                    // not the total steps.
                                    watchSportData.setAvgStep(String.valueOf(avgFrequency));
                                    watchSportData.setModel(String.valueOf(model));
                                    watchSportData.setCal(String.valueOf((int) sportCalorie));
                                    watchSportData.setStartTime(String.valueOf(timestamp));
                                    watchSportData.setDuration(String.valueOf(sportTime));
                                    watchSportData.setWatchMac(SharedPreferencesUtils.getDeviceMacAddress());
                                    watchSportData.setWatchType(WatchType.getWatchType(KCTBluetoothService.this));
                                    LogUtil.i("wl", "运动数据：" + watchSportData.toString());
                                    uploadWatchSportData(watchSportData);
                                }
                            }
                        }
                        // Runs after every packet of this function code. Heart-rate rows still
                        // pending are uploaded, and REFRESH_HEART_RATE is posted on each path.
                        uploadHeatRateLocal();
                        final PedometerLocalDao pedometerLocalDao = new PedometerLocalDao(mContext);
                        // Pedometer totals are uploaded only when any exist.
                        // updataIsUploadedByTotal runs only on success, so after a failure the
                        // rows remain for the next attempt.
                        if (pedometerLocalDao.getPedometersTotal() != null && pedometerLocalDao.getPedometersTotal().size() > 0) {
                            new DeviceDataController().batchUploadPedomrByLocal(JsonUtil.toJsonArray(pedometerLocalDao.getPedometersTotal()).toString(), "0", new DeviceDataController.DeviceDataCallbackListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    pedometerLocalDao.updataIsUploadedByTotal();
                                }

                                @Override
                                public void onFail(String error) {
                                }
                            });
                        }
                    }
                    break;
                    case 17957376: {
                        LogUtil.i("wl", "---历史体温--：" + args[0]);
                        // An empty history temperature reply still posts REFRESH_BODY_TEMPERATURE.
                        if (args[0] instanceof String && args[0].equals("")) {
                            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_BODY_TEMPERATURE));
                        } else {
                            if (args[0] instanceof List && args[0] != null) {
                                List<HashMap<String, Object>> objectList = (List<HashMap<String, Object>>) args[0];
                                List<BodyTemperature> bodyTemperatureList = new ArrayList<>();
                                for (int i = 0; i < objectList.size(); i++) {
                                    // timestamp, temperature and mode must be present with these
                                    // exact types. surfaceTemperature and ambientTemperature are
                                    // optional and default to 0 when absent.
                                    long time = (long) objectList.get(i).get("timestamp");
                                    double temperature = (double) objectList.get(i).get("temperature");
                                    int mode = (int) objectList.get(i).get("mode");
                                    double surfaceTemperature = 0;
                                    double ambientTemperature = 0;
                                    if (objectList.get(i).get("surfaceTemperature") != null) {
                                        surfaceTemperature = (double) objectList.get(i).get("surfaceTemperature");
                                    }

                                    if (objectList.get(i).get("ambientTemperature") != null) {
                                        ambientTemperature = (double) objectList.get(i).get("ambientTemperature");
                                    }

                                    // History readings are clamped into 35–42: 34.2 is stored as
                                    // 35.0, 43.1 as 42, and 36.8 unchanged. A NaN reading matches
                                    // none of the branches and is dropped.
                                    if (temperature >= 35 && temperature <= 42) {
                                        BodyTemperature bodyTemperature = new BodyTemperature();
                                        // Stored in milliseconds (seconds × 1000), unlike the
                                        // second-based sleep and heart rows.
                                        bodyTemperature.setStartTime(time * 1000);
                                        bodyTemperature.setValue(temperature);
                                        bodyTemperature.setAmbientTemperature(ambientTemperature);
                                        bodyTemperature.setSurfaceTemperature(surfaceTemperature);
                                        bodyTemperature.setMode(mode);
                                        bodyTemperatureList.add(bodyTemperature);
                                        LogUtil.i("wl", "---历史体温--：" + bodyTemperature.toString());
                                    } else if (temperature < 35) {
                                        new Random();
                                        BodyTemperature bodyTemperature = new BodyTemperature();
                                        bodyTemperature.setStartTime(time * 1000);
                                        bodyTemperature.setValue(35.0);
                                        bodyTemperature.setAmbientTemperature(ambientTemperature);
                                        bodyTemperature.setSurfaceTemperature(surfaceTemperature);
                                        bodyTemperature.setMode(mode);
                                        bodyTemperatureList.add(bodyTemperature);
                                        LogUtil.i("wl", "---异常历史体温11--：" + bodyTemperature.toString());
                                    } else if (temperature > 42) {
                                        BodyTemperature bodyTemperature = new BodyTemperature();
                                        bodyTemperature.setStartTime(time * 1000);
                                        bodyTemperature.setValue(42);
                                        bodyTemperature.setAmbientTemperature(ambientTemperature);
                                        bodyTemperature.setSurfaceTemperature(surfaceTemperature);
                                        bodyTemperature.setMode(mode);
                                        bodyTemperatureList.add(bodyTemperature);
                                        LogUtil.i("wl", "---异常历史体温22--：" + bodyTemperature.toString());

                                    }
                                    LogUtil.i("wl", "---无过滤历史体温--：" + temperature + ",时间：" + DateTool.DateToStr(new Date(time * 1000), "yyyy-MM-dd HH:mm:ss"));
                                }
                                // The whole batch is saved with one call, then one refresh event
                                // is posted.
                                BodyTemperatureDao bodyTemperatureDao = new BodyTemperatureDao(KCTBluetoothService.this);
                                bodyTemperatureDao.addBodyTemperatures(bodyTemperatureList, 0);
                                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_BODY_TEMPERATURE));
                            }
                        }
                    }
                    break;
                    case 17957632: {
                        // Real-time temperature layout: args[0] temperature, args[1] time in
                        // seconds, args[2] mode (logged but not stored), args[3] surface and
                        // args[4] ambient temperature, which may be null.
                        LogUtil.i("wl", "---体温--：" + args[0] + ",surfaceTemperature:" + args[3] + ",ambientTemperature:" + args[4] + ",mode:" + args[2] + ",time:" + args[1]);
                        // Unlike history readings, real-time readings outside 35–42 are not
                        // clamped. They are dropped, and only a refresh is posted.
                        if ((double) args[0] >= 35 && (double) args[0] <= 42) {
                            List<BodyTemperature> bodyTemperatureList = new ArrayList<>();
                            BodyTemperature bodyTemperature = new BodyTemperature();
                            bodyTemperature.setStartTime((long) args[1] * 1000);
                            bodyTemperature.setValue((double) args[0]);
                            if (args[3] != null) {
                                bodyTemperature.setSurfaceTemperature((Double) args[3]);
                            }
                            if (args[4] != null) {
                                bodyTemperature.setAmbientTemperature((Double) args[4]);
                            }
                            bodyTemperatureList.add(bodyTemperature);
                            BodyTemperatureDao bodyTemperatureDao = new BodyTemperatureDao(KCTBluetoothService.this);
                            bodyTemperatureDao.addBodyTemperatures(bodyTemperatureList, 0);
                            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_BODY_TEMPERATURE));

                            // Alarm threshold = alarm index × 0.2 + 37.3, so index 0 gives 37.3
                            // and index 2 gives 37.7. The alarm event fires only when the alarm
                            // preference is on and the reading has already passed the 35–42 check.
                            if ((double) args[0] >= MyBigDecimal.mul(SharedPreferencesUtils.getTemperatureAlarmIndex(), 0.2) + 37.3 && SharedPreferencesUtils.getTemperatureAlarm()) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("type", BLE_HIGH_TEMPERATURE_ALARM);
                                map.put("temperature", (double) args[0]);
                                EventBus.getDefault().post(new MessageEvent("receive_data", map));
                            }
                        } else {
                            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_BODY_TEMPERATURE));
                        }
                    }
                    break;

                    case 17958656: {
                        LogUtil.i("wl", "体温检测设置成功");
                    }
                    break;

                    case -78: {
                        LogUtil.i("wl", "---血氧--：" + args[0]);
                        List<BloodOxygen> oxygenList = new ArrayList<>();
                        BloodOxygen bloodOxygen = new BloodOxygen();
                        // The record's time is the phone's clock at receipt, in milliseconds, not
                        // a time sent by the watch. args[0] must be an Integer.
                        bloodOxygen.setStartTime(System.currentTimeMillis());
                        bloodOxygen.setValue((int) args[0]);
                        oxygenList.add(bloodOxygen);
                        BloodOxygenDao bloodOxygenDao = new BloodOxygenDao(KCTBluetoothService.this);
                        bloodOxygenDao.addBloodOxygens(oxygenList, 0);

                        EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_BLOOD_OXYGEN));
                    }
                    break;
                    case -79: {
                        LogUtil.i("wl", "--血压-高压：" + args[0] + ", 低压：" + args[1]);
                        List<BloodPressure> bloodPressureList = new ArrayList<>();
                        BloodPressure bloodPressure = new BloodPressure();
                        bloodPressure.setStartTime(System.currentTimeMillis());
                        // Blood pressure packets carry no heart rate, so 0 is stored. args[0] is
                        // systolic and args[1] diastolic.
                        bloodPressure.setHr(0);
                        bloodPressure.setSbp((int) args[0]);
                        bloodPressure.setDbp((int) args[1]);
                        bloodPressureList.add(bloodPressure);
                        BloodPressureDao pressureDao = new BloodPressureDao(KCTBluetoothService.this);
                        pressureDao.addBloodPressures(bloodPressureList, 0);
                        EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_BLOOD_PRESSURE));
                    }
                    break;
                    case 33: {
                        if (args[0] instanceof String && args[0].equals("")) {
                            LogUtil.i("wl", "设置闹钟数据返回为null");
                        } else {
                            final Map<String, Object> map = new HashMap<String, Object>();
                            map.put("type", BLE_SET_CLOCK);
                            // The watch's response object is forwarded unchanged under "response"
                            // for the subscriber to interpret.
                            map.put("response", args[0]);
                            EventBus.getDefault().post(new MessageEvent("receive_data", map));
                            LogUtil.i("wl", "--设置闹钟-" + args[0]);
                        }
                    }
                    break;
                    case 47: {
                        // Settings dump with a fixed layout. args[0] is the alarm list, args[1..9]
                        // are sedentary, user, notify mode, do-not-disturb, heart, system, water,
                        // goal and gesture settings. All are only logged. Each cast requires the
                        // parser to supply exactly these keys and types.
                        ArrayList<HashMap<String, Object>> clockList = (ArrayList<HashMap<String, Object>>) args[0];
                        for (int i = 0; i < clockList.size(); i++) {
                            HashMap<String, Object> clockMap = clockList.get(i);
                            int clockHour = (int) clockMap.get("hour");
                            int clockMinute = (int) clockMap.get("minute");
                            String clockRepeat = (String) clockMap.get("repeat");
                            int clockType = (int) clockMap.get("type");
                            boolean clockEnable = (boolean) clockMap.get("enable");
                            LogUtil.i("wl", "clock" + " j = " + i + " :  hour = " + clockHour +
                                    " ;  minute = " + clockMinute + " ;  repeat = " + clockRepeat + " ;  type = " + clockType + " ;  enable = " + clockEnable);
                        }

                        HashMap<String, Object> sedentaryMap = (HashMap<String, Object>) args[1];
                        boolean sedentaryEnable = (boolean) sedentaryMap.get("enable");
                        int sedentaryStart = (int) sedentaryMap.get("start");
                        int sedentaryEnd = (int) sedentaryMap.get("end");
                        String sedentaryRepeat = (String) sedentaryMap.get("repeat");
                        int sedentaryTime = (int) sedentaryMap.get("time");
                        int sedentaryThreshold = (int) sedentaryMap.get("threshold");
                        LogUtil.i("wl", "sedentary" + " :  sedentaryEnable = " + sedentaryEnable + " ;  sedentaryStart = " + sedentaryStart +
                                " ;  sedentaryEnd = " + sedentaryEnd + " ;  sedentaryRepeat = " + sedentaryRepeat + " ;  sedentaryTime = "
                                + sedentaryTime + " ;  sedentaryThreshold = " + sedentaryThreshold);

                        HashMap<String, Object> userMap = (HashMap<String, Object>) args[2];
                        int userSex = (int) userMap.get("sex");
                        int userWeight = (int) userMap.get("weight");
                        int userHeight = (int) userMap.get("height");
                        int userAge = (int) userMap.get("age");
                        int userGoal = (int) userMap.get("goal");
                        LogUtil.i("wl", "user" + " :  userSex = " + userSex + " ;  userWeight = " + userWeight +
                                " ;  userHeight = " + userHeight + " ;  userAge = " + userAge + " ;  userGoal = " + userGoal);

                        int notifyMode = (int) args[3];
                        LogUtil.i("wl", "notify_mode" + " :  notify_mode = " + notifyMode);

                        HashMap<String, Object> disturbMap = (HashMap<String, Object>) args[4];
                        boolean disturbEnable = (boolean) disturbMap.get("enable");
                        int disturbStartHour = (int) disturbMap.get("startHour");
                        int disturbStartMin = (int) disturbMap.get("startMin");
                        int disturbEndHour = (int) disturbMap.get("endHour");
                        int disturbEndMin = (int) disturbMap.get("endMin");
                        LogUtil.i("wl", "disturb" + " :  disturbEnable = " + disturbEnable + " ;  disturbStartHour = " + disturbStartHour +
                                " ;  disturbStartMin = " + disturbStartMin + " ;  disturbEndHour = " + disturbEndHour + " ;  disturbEndMin = "
                                + disturbEndMin);

                        HashMap<String, Object> heartMap = (HashMap<String, Object>) args[5];
                        boolean heartEnable = (boolean) heartMap.get("enable");
                        int heartStartHour = (int) heartMap.get("startHour");
                        int heartStartMin = (int) heartMap.get("startMin");
                        int heartEndHour = (int) heartMap.get("endHour");
                        int heartEndMin = (int) heartMap.get("endMin");
                        int heartInterval = (int) heartMap.get("interval");
                        LogUtil.i("wl", "heart" + " :  heartEnable = " + heartEnable + " ;  heartStartHour = " + heartStartHour +
                                " ;  heartStartMin = " + heartStartMin + " ;  heartEndHour = " + heartEndHour + " ;  heartEndMin = "
                                + heartEndMin + " ;  heartInterval = " + heartInterval);

                        HashMap<String, Object> systemMap = (HashMap<String, Object>) args[6];
                        int systemLanguage = (int) systemMap.get("language");
                        int systemHour = (int) systemMap.get("hour");
                        int systemScreen = (int) systemMap.get("screen");
                        int systemPair = (int) systemMap.get("pair");
                        LogUtil.i("wl", "system" + " :  systemLanguage = " + systemLanguage + " ;  systemHour = " + systemHour +
                                " ;  systemScreen = " + systemScreen + " ;  systemPair = " + systemPair);

                        HashMap<String, Object> waterMap = (HashMap<String, Object>) args[7];
                        boolean waterEnable = (boolean) waterMap.get("enable");
                        int waterStartHour = (int) waterMap.get("startHour");
                        int waterStartMin = (int) waterMap.get("startMin");
                        int waterEndHour = (int) waterMap.get("endHour");
                        int waterEndMin = (int) waterMap.get("endMin");
                        String waterRepeat = (String) waterMap.get("repeat");
                        int waterInterval = (int) waterMap.get("interval");
                        LogUtil.i("wl", "water" + " :  waterEnable = " + waterEnable + " ;  waterStartHour = " + waterStartHour +
                                " ;  waterStartMin = " + waterStartMin + " ;  waterEndHour = " + waterEndHour + " ;  waterEndMin = "
                                + waterEndMin + " ;  waterRepeat = " + waterRepeat + " ;  waterInterval = " + waterInterval);

                        int goal = (int) args[8];
                        LogUtil.i("wl", "goal" + " :  goal = " + goal);

                        HashMap<String, Object> gestureMap = (HashMap<String, Object>) args[9];
                        int gestureHand = (int) gestureMap.get("hand");
                        boolean gestureRaise = (boolean) gestureMap.get("raise");
                        boolean gestureWrist = (boolean) gestureMap.get("wrist");
                        LogUtil.i("wl", "gesture" + " :  gestureHand = " + gestureHand + " ;  gestureRaise = " + gestureRaise +
                                " ;  gestureWrist = " + gestureWrist);
                    }
                    break;
                    case 18415872: {  //设备申请 GPS 定位
                        LogUtil.i("wl", "设备申请 GPS 定位");
                        // The start time is kept both in memory and in preferences. The
                        // end-of-sport packet falls back to the preference when the field is null,
                        // for example after the service was recreated.
                        mStartGpsDate = new Date();
                        SharedPreferencesUtils.setGpsStartTime(mStartGpsDate.getTime());
                        // Starts a fresh location client whose fixes are stored as GpsLocation
                        // rows until the sport ends.
                        getLocation();
                    }
                    break;

                    case 18416640: {  //向设备发送GPS 坐标
                        // Only logged. Coordinates reach the watch through saveGpsSport when the
                        // sport ends.
                        LogUtil.i("wl", "向设备发送 GPS 坐标");

                    }
                    break;
                    case 18416896: {  //设备结束运动
                        try {
                            LogUtil.i("wl", "设备结束运动");
                            // Location updates are stopped first, so no fix is stored after the
                            // end time that bounds the query.
                            if (mLocationClient != null) {
                                mLocationClient.stopLocation();
                            }
                            if (mStartGpsDate == null) {
                                mStartGpsDate = new Date(SharedPreferencesUtils.getGpsStartTime());
                            }
                            long endTime = System.currentTimeMillis();
                            GpsLocationDao gpsLocationDao = new GpsLocationDao(KCTBluetoothService.this);
                            List<GpsLocation> gpsLocations = gpsLocationDao.getGpsLocationsByTimes(mStartGpsDate.getTime(), endTime);
                            if (gpsLocations != null && gpsLocations.size() > 0) {
                                // Duration in seconds since the stored start. The distance is
                                // GPSUtil's total over the stored fixes, rounded to int.
                                long mSportDuration = (endTime - mStartGpsDate.getTime()) / 1000;
                                int miles = (int) Math.round(GPSUtil.getDistanceMiByGpsList(gpsLocations));
                                int mSportDistance = (int) Math.round(GPSUtil.getDistanceMiByGpsList(gpsLocations));
                                int paceTime = 0;
                                if (mSportDuration == 0 || mSportDistance == 0) {
                                    paceTime = 0;
                                } else {
                                    if (MyBigDecimal.div((double) mSportDistance, (double) mSportDuration, 2) == 0) {
                                        paceTime = 0;
                                    } else {
                                        // Pace = 1000 / (distance / duration). For example, 2000
                                        // over 900 s gives 2.22 and a pace of (int) 450. A zero
                                        // duration, a zero distance, or a ratio that comes out as
                                        // 0 all give a pace of 0.
                                        paceTime = (int) MyBigDecimal.div(1000.0, MyBigDecimal.div((double) mSportDistance, (double) mSportDuration, 2), 2);
                                    }
                                }
                                // The summary goes to the watch only when at least one fix was
                                // stored. With no fixes, nothing is sent.
                                saveGpsSport(mStartGpsDate, mSportDistance, paceTime);
                                LogUtil.i("wl", "设备结束运动:" + DateTool.DateToStr(mStartGpsDate, "yyyy-MM-dd HH:mm:ss") + ",距离：" + mSportDistance + ",配速：" + paceTime + ",距离小数位：" + GPSUtil.getDistanceMiByGpsList(gpsLocations));
                            }
                        } catch (Exception e) {
                            // Any failure while building the summary is printed and swallowed, so
                            // the receive callback continues.
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 17629696: { //挂断电话
                        LogUtil.i("wl", "挂断电话");
                        // A hang-up request from the watch ends the current call through endCall2.
                        endCall2();
                    }
                    break;
                }
            }
        }
    };

    //挂断电话
    public void endCall() {
        // Gets the "phone" binder from the hidden ServiceManager by reflection and calls endCall
        // on it. Every failure is printed and swallowed.
        try {
            Class clazz = Class.forName("android.os.ServiceManager");
            Method method = clazz.getMethod("getService", String.class);
            IBinder binder = (IBinder) method.invoke(null, new Object[]{"phone"});
            ITelephony iTelephony = ITelephony.Stub.asInterface(binder);
            iTelephony.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endCall2() {
        // Above API 28 it uses TelecomManager.endCall. At 28 and below it reaches the hidden
        // getITelephony method of TelephonyManager by reflection. In the reflection path every
        // exception is printed and not rethrown.
        if (Build.VERSION.SDK_INT > 28) {
            TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                telecomManager.endCall();
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                Method method = Class.forName("android.telephony.TelephonyManager").getDeclaredMethod("getITelephony");
                method.setAccessible(true);
                ITelephony iTelephony = (ITelephony) method.invoke(telephonyManager);
                iTelephony.endCall();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the parsed sleep batch. Every path (not logged in, null JSON, success or failure)
     * ends by posting REFRESH_SLEEP, so the sleep screen always refreshes after a sync.
     */
    private void uploadSleepLocal(Context context, List<SleepInfoLocal> list) {
        if (!SharedPreferencesUtils.isLogin()) {
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SLEEP));
            return;
        }
        JsonArray sleepInfoJsonArray = JsonUtil.toJsonArray(list);
        if (sleepInfoJsonArray != null) {
            new DeviceDataController().batchUploadSleepByLocal(sleepInfoJsonArray.toString(), new DeviceDataController.DeviceDataCallbackListener() {
                @Override
                public void onSuccess(Object o) {
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SLEEP));
                }

                @Override
                public void onFail(String error) {
                    LogUtil.i("wl", error);
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SLEEP));
                }
            });
        } else {
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SLEEP));
        }
    }


    /**
     * Uploads one sport record per call, so a list payload makes one request per session. Unlike
     * the sleep and heart uploads, it returns without posting REFRESH_SPORTS when the user is not
     * logged in. Success and failure both post it.
     */
    private void uploadWatchSportData(WatchSportData watchSportData) {
        if (!SharedPreferencesUtils.isLogin()) {
            return;
        }
        JsonObject watchSportDataJsonObject = JsonUtil.toJsonObject(watchSportData);
        DeviceDataController controller = new DeviceDataController();
        if (watchSportData != null) {
            controller.batchUploadSportDataMac(watchSportDataJsonObject.toString(), new DeviceDataController.DeviceDataCallbackListener() {
                @Override
                public void onSuccess(Object o) {
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SPORTS));
                }

                @Override
                public void onFail(String error) {
                    LogUtil.i("wl", "------同步手表运动数据失败-----" + error);
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SPORTS));
                }
            });
        }
    }

    /**
     * Uploads heart-rate rows from getDataByNotUploaded. updataIsUploaded runs only on success.
     * REFRESH_HEART_RATE is posted on every path.
     */
    private void uploadHeatRateLocal() {
        if (!SharedPreferencesUtils.isLogin()) {
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
            return;
        }
        final HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(this);
        JsonArray heartRateLocalJsonArray = JsonUtil.toJsonArray(heartRateLocalDao.getDataByNotUploaded());
        if (heartRateLocalJsonArray != null) {
            new DeviceDataController().batchUploadHeartRateByLocal(heartRateLocalJsonArray.toString(), new DeviceDataController.DeviceDataCallbackListener() {
                @Override
                public void onSuccess(Object o) {
                    heartRateLocalDao.updataIsUploaded();
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
                }

                @Override
                public void onFail(String error) {
                    LogUtil.i("wl", error);
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
                }
            });
        } else {
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
        }
    }

    /**
     * Start of the current phone-recorded GPS sport, set when the watch asks for location. It
     * bounds the fix query at sport end.
     */
    private Date mStartGpsDate;

    private void getLocation() {
        // Only one location client exists at a time: any previous one is stopped and destroyed
        // before a new one is created.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Reset so the first fix of a new session is never compared with a fix from the previous
        // one.
        lastAMapLocation = null;
        mLocationClient = new AMapLocationClient(MyApplication.getContext());
        mLocationClient.setLocationListener(mAMapLocationListener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Fixes every 10 seconds, with address lookup and location caching enabled.
        option.setInterval(10 * 1000);
        option.setNeedAddress(true);
        option.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();

    }

    /**
     * Public and created only by getLocation. onDestroy stops it and sets it to null.
     */
    public AMapLocationClient mLocationClient = null;//初始化定位
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Only fixes with error code 0 are considered. Failed fixes are ignored without
                // logging.
                if (aMapLocation.getErrorCode() == 0) {
                    if (lastAMapLocation != null) {
                        double d = GPSUtil.getDistanceMi(lastAMapLocation.getLongitude(), lastAMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getLatitude());
                        // Jump filter: a fix 80 or more (as GPSUtil.getDistanceMi measures) from
                        // the last accepted fix is dropped. Only accepted fixes update
                        // lastAMapLocation, so each fix is compared with the last stored one.
                        if (d >= 80) {
                            return;
                        }
                    }
                    LogUtil.i("wl", "amap 定位结果:" + aMapLocation.toString());
                    List<GpsLocation> gpsLocations = new ArrayList<>();
                    GpsLocation gpsLocation = new GpsLocation();
                    gpsLocation.setLat(aMapLocation.getLatitude());
                    gpsLocation.setLng(aMapLocation.getLongitude());
                    gpsLocation.setAlt(aMapLocation.getAltitude());
                    // Creation time is the phone's clock in milliseconds. The end-of-sport and
                    // device-type-1 queries select fixes by this value.
                    gpsLocation.setCreateTime(System.currentTimeMillis());
                    gpsLocations.add(gpsLocation);
                    GpsLocationDao gpsLocationDao = new GpsLocationDao(KCTBluetoothService.this);
                    gpsLocationDao.addGpsLocation(gpsLocations);
                    lastAMapLocation = aMapLocation;
                }
            }
        }
    };
    /**
     * Last fix that passed the jump filter and was stored. getLocation resets it to null.
     */
    private AMapLocation lastAMapLocation;

    private void saveGpsSport(Date mStartGpsDate, int mSportDistance, int paceTime) {
        // Builds the GPS sport summary command from the start time, distance and pace. A null
        // command is not sent.
        byte[] bytes = BLEBluetoothManager.BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(mStartGpsDate, mSportDistance, paceTime);
        if (bytes != null) {
            KCTBluetoothManager.getInstance().sendCommand_a2d(bytes);
        }
    }
}
