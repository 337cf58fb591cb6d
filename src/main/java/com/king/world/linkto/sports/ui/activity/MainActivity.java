package com.king.world.linkto.sports.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.Constant;
import com.king.world.linkto.sports.libs.kct.MessageEvent;
import com.king.world.linkto.sports.libs.phy.ble.bean.BleEvent;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.List;

/**
 * Main screen: hosts MainFragment (Home, Data, Device, Me), connects the bound watch and receives what
 * the watch families and the notification listener send for the main screen. Started with extra
 * "type" = 1 when no watch is bound: then it opens device adding instead and closes.
 */
public class MainActivity extends BaseActivity {
    /** Connection flags of the KCT (types 13-21), KW39 (22) and KW50 (23) watches. */
    public static boolean kw11IsConnected = false;
    public static boolean kw39IsConnected = false;
    public static boolean kw50IsConnected = false;
    /** Set while a sync with the watch runs; the device tab refuses find/camera meanwhile. */
    public static boolean isDataSyning = false;
    public static int reconnectNum = 0;

    private static final List<String> KCT_TYPES = Arrays.asList("13", "14", "15", "16", "17", "18", "19", "20", "21");
    private static final String ACTION_FIND_PHONE = "com.king.world.cb.device.FIND_PHONE";
    private static final String ACTION_STOP_FIND_PHONE = "com.king.world.cb.device.STOP_FIND_PHONE";
    private static final String RINGTONE_NAME = "music/Alarm_Beep_03.ogg";
    private static final int REQUEST_FIND_PHONE = 3001;

    private MediaPlayer mMediaPlayer;
    private boolean isRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.NOTIFICATION_ACTION.equals(action)) {
                sendNotificationToWatch(intent.getStringExtra("packageName"),
                        intent.getStringExtra("title"), intent.getStringExtra("content"));
            } else if (ACTION_FIND_PHONE.equals(action)) {
                startFindPhone();
            } else if (ACTION_STOP_FIND_PHONE.equals(action)) {
                stopFindPhone();
                finishActivity(REQUEST_FIND_PHONE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        if (getIntent().getIntExtra("type", 0) == 1) {
            Intent intent = new Intent(this, AddDeviceSeriesActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
            finish();
            return;
        }
        if (findFragment(MainFragment.class) == null) {
            loadRootFragment(R.id.fl_main_container, MainFragment.newInstance());
        }
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {
        if (isFinishing()) {
            return;
        }
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(Constant.NOTIFICATION_ACTION);
        filter.addAction(ACTION_FIND_PHONE);
        filter.addAction(ACTION_STOP_FIND_PHONE);
        registerReceiver(mReceiver, filter);
        isRegistered = true;
        String mac = SharedPreferencesUtils.getDeviceMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            autoConnectDevice(mac);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegistered) {
            EventBus.getDefault().unregister(this);
            unregisterReceiver(mReceiver);
        }
        stopFindPhone();
    }

    /**
     * Connects the bound watch of the stored type by its MAC address.
     */
    public void autoConnectDevice(String mac) {
        LogUtil.i("wl", "autoConnectDevice " + mac);
        String type = SharedPreferencesUtils.getWatchType();
        if ("8".equals(type)) {
            connectKR02(mac);
        } else if (KCT_TYPES.contains(type)) {
            connectKct(mac);
        } else if ("22".equals(type)) {
            if (MyApplication.instance.getBandUtil() != null) {
                MyApplication.instance.getBandUtil().connectDevice(mac);
            }
        } else if ("23".equals(type)) {
            connectKw50(mac);
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
                WearableManager.getInstance().setRemoteDevice(adapter.getRemoteDevice(mac));
                WearableManager.getInstance().connect();
            }
        }
    }

    private void connectKR02(String mac) {
    }

    /** Connects the bound KCT watch; KCTBluetoothService reconnects it after a drop. */
    private void connectKct(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return;
        }
        com.valbelia.bluetooth.KCTBluetoothManager manager = com.valbelia.bluetooth.KCTBluetoothManager.getInstance();
        manager.init(this);
        if (manager.getConnectState() == 3 && mac.equalsIgnoreCase(manager.getConnectDevice().getAddress())) {
            onKctConnected();
        } else {
            manager.connect(adapter.getRemoteDevice(mac), 1);
        }
    }

    /** A KCT watch is connected: its clock and settings are set, then its history is synced. */
    private void onKctConnected() {
        kw11IsConnected = true;
        if (com.king.world.linkto.sports.libs.kct.KCTBluetoothService.isDFU) {
            return;
        }
        com.valbelia.bluetooth.KCTBluetoothManager manager = com.valbelia.bluetooth.KCTBluetoothManager.getInstance();
        manager.sendCommand_a2d(com.valbelia.command.BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack());
        manager.sendCommand_a2d(com.valbelia.command.BLEBluetoothManager.BLE_COMMAND_a2d_setSystemData_pack(this));
        synKW03Data();
    }

    private void connectKw50(String mac) {
    }

    /** Syncs the history of a KR02 (type 8). */
    public void synKR02Data() {
    }

    /**
     * Syncs the history of a KCT watch (types 13-21): today's steps, last night's sleep, today's heart
     * rates (the watch adds its blood pressure, oxygen and temperature readings) and workouts. The
     * replies reach KCTBluetoothService, which stores them, and onKctData; the workout reply ends the sync.
     */
    public void synKW03Data() {
        com.valbelia.bluetooth.KCTBluetoothManager manager = com.valbelia.bluetooth.KCTBluetoothManager.getInstance();
        if (manager.getConnectState() != 3) {
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
            return;
        }
        isDataSyning = true;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", java.util.Locale.US);
        long now = System.currentTimeMillis();
        String today = format.format(new java.util.Date(now));
        manager.sendCommand_a2d(com.valbelia.command.BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(3, today));
        manager.sendCommand_a2d(com.valbelia.command.BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(1, format.format(new java.util.Date(now - 86400000L))));
        manager.sendCommand_a2d(com.valbelia.command.BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(2, today));
        manager.sendCommand_a2d(com.valbelia.command.BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(4, today));
    }

    /** Syncs the history of a KW39 (type 22). */
    public void synKw39Data() {
    }

    /** Syncs the history of a KW50 (type 23). */
    public void syncDataByKW50() {
    }

    /**
     * A phone notification (from NotificationReceiver1818) to forward to the bound watch.
     */
    private void sendNotificationToWatch(String packageName, String title, String content) {
        LogUtil.i("wl", "notification " + packageName + " " + title);
        String type = SharedPreferencesUtils.getWatchType();
        if (KCT_TYPES.contains(type)) {
            if (kw11IsConnected) sendNotificationToKct(packageName, title, content);
        } else if ("22".equals(type)) {
            if (kw39IsConnected) sendNotificationToKw39(packageName, title, content);
        } else if ("23".equals(type)) {
            if (kw50IsConnected) sendNotificationToKw50(packageName, title, content);
        }
    }

    private void sendNotificationToKct(String packageName, String title, String content) {
        String text = TextUtils.isEmpty(title) ? content : title + ":" + content;
        byte[] data = com.valbelia.command.BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(2, text);
        com.valbelia.bluetooth.KCTBluetoothManager.getInstance().sendCommand_a2d(data);
    }

    private void sendNotificationToKw39(String packageName, String title, String content) {
    }

    private void sendNotificationToKw50(String packageName, String title, String content) {
    }

    /** KCT link events from KCTBluetoothService. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("connect_state".equals(event.getMessage())) {
            // KCTBluetoothService posts this for every state change; 3 is connected, 4 disconnected.
            int state = event.getValue();
            if (state == 3) {
                kw11IsConnected = true;
                reconnectNum = 0;
                EventBus.getDefault().post(new MainEvent(MainEvent.CONNECTED));
                onKctConnected();
            } else if (state == 4) {
                kw11IsConnected = false;
                EventBus.getDefault().post(new MainEvent(MainEvent.CONNECT_LOST));
            }
        } else if ("receive_data".equals(event.getMessage())) {
            onKctData(event);
        }
    }

    /**
     * What KCTBluetoothService hands the main screen (map key "type", its constants): steps are stored
     * here, today's total and the hourly history (t_pedometer_total / t_pedometer_increment, calories
     * in kcal and distance in m as the watch family FS08 stores them); live heart rates are stored as
     * source 1; the watch's find-phone, camera keys, repair flash and temperature alarm open their screens.
     */
    private void onKctData(MessageEvent event) {
        java.util.Map<String, Object> data = event.getData();
        if (data == null || !(data.get("type") instanceof Integer)) {
            return;
        }
        switch ((Integer) data.get("type")) {
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_REAL_RUN: {
                com.king.world.linkto.sports.bean.PedometerLocal total = new com.king.world.linkto.sports.bean.PedometerLocal();
                total.setStartTime(com.king.world.linkto.sports.utils.DateTool.StrToDate(com.king.world.linkto.sports.utils.DateTool.DateToStr(
                        new java.util.Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime() / 1000);
                total.setStep((Integer) data.get(com.king.world.linkto.sports.libs.kct.KCTBluetoothService.STEPS));
                total.setCal(Math.round((Float) data.get(com.king.world.linkto.sports.libs.kct.KCTBluetoothService.CALORIE)));
                total.setDist(Math.round((Float) data.get(com.king.world.linkto.sports.libs.kct.KCTBluetoothService.DISTANCE) * 1000));
                new com.king.world.linkto.sports.db.dao.PedometerLocalDao(this).addPedometerLocal(java.util.Collections.singletonList(total), 0);
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                break;
            }
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_HISTORY_RUN: {
                com.king.world.linkto.sports.bean.PedometerLocal hour = new com.king.world.linkto.sports.bean.PedometerLocal();
                hour.setStartTime(com.king.world.linkto.sports.utils.DateTool.StrToDate((String) data.get(
                        com.king.world.linkto.sports.libs.kct.KCTBluetoothService.DATETIME), "yyyy-M-d H:mm").getTime() / 1000);
                hour.setStep((Integer) data.get(com.king.world.linkto.sports.libs.kct.KCTBluetoothService.STEPS));
                hour.setCal((int) Math.round((Double) data.get(com.king.world.linkto.sports.libs.kct.KCTBluetoothService.CALORIE)));
                hour.setDist((int) Math.round((Double) data.get(com.king.world.linkto.sports.libs.kct.KCTBluetoothService.DISTANCE) * 1000));
                new com.king.world.linkto.sports.db.dao.PedometerLocalDao(this).addPedometerLocalHot(java.util.Collections.singletonList(hour), 0);
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                break;
            }
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_NO_DATA:
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                break;
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_REAL_BPM: {
                com.king.world.linkto.sports.bean.HeartRateLocal heart = new com.king.world.linkto.sports.bean.HeartRateLocal();
                heart.setStartTime(System.currentTimeMillis() / 1000);
                heart.setBpm((Integer) data.get(com.king.world.linkto.sports.libs.kct.KCTBluetoothService.HEARTRATE));
                new com.king.world.linkto.sports.db.dao.HeartRateLocalDao(this).addHeartRateLocal(java.util.Collections.singletonList(heart), 0, 1);
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
                break;
            }
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_FIND_PHONE:
                startFindPhone();
                break;
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_OPEN_CAMERA: {
                Intent camera = new Intent(this, com.garsavan.library.system.widget.camera.CameraActivity.class);
                camera.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(camera, 2001);
                break;
            }
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_PHOTOGRAPH:
                sendBroadcast(new Intent("com.garsavan.camera.take_picture"));
                break;
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_CLOSE_CAMERA:
                finishActivity(2001);
                break;
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_FIX_OTA: {
                // the watch is stuck in its bootloader: flash the last downloaded firmware again
                Intent dfu = new Intent(this, BleDfuActivity.class);
                dfu.putExtra("filePath", android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/ota.zip");
                dfu.putExtra("version", "ota修复");
                startActivity(dfu);
                break;
            }
            case com.king.world.linkto.sports.libs.kct.KCTBluetoothService.BLE_HIGH_TEMPERATURE_ALARM: {
                Intent alarm = new Intent(this, TemperatureAlarmActivity.class);
                alarm.putExtra("temperature", (Double) data.get("temperature"));
                startActivity(alarm);
                break;
            }
        }
    }

    /** KW39 replies from BandBleCallBackImpl. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(BleEvent event) {
        onKw39Data(event);
    }

    private void onKw39Data(BleEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        if (event.key == MainEvent.STOP_FIND_PHONE) {
            stopFindPhone();
        }
    }

    /**
     * The watch asks for the phone: rings the alarm tone and opens FindPhoneActivity, whose stop button
     * posts MainEvent(STOP_FIND_PHONE).
     */
    private void startFindPhone() {
        if (mMediaPlayer != null) {
            return;
        }
        try {
            AssetFileDescriptor afd = getAssets().openFd(RINGTONE_NAME);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            LogUtil.e("wl", "find phone ring: " + e);
        }
        startActivityForResult(new Intent(this, FindPhoneActivity.class), REQUEST_FIND_PHONE);
    }

    private void stopFindPhone() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtil.e("wl", "find phone ring: " + e);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
