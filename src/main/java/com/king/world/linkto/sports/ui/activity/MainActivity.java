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
import com.garsavan.library.interfaces.JsonUtil;
import com.king.world.linkto.sports.bean.PedometerLocal;
import com.king.world.linkto.sports.bean.WatchSportData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.libs.phy.ble.BandUtil;
import com.king.world.linkto.sports.libs.phy.ble.bean.BleEvent;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.LinkedList;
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

    private void connectKct(String mac) {
    }

    private void connectKw50(String mac) {
    }

    /** Syncs the history of a KR02 (type 8). */
    public void synKR02Data() {
    }

    /** Syncs the history of a KCT watch (types 13-21). */
    public void synKW03Data() {
    }

    /** Syncs the history of a KW39 (type 22): today's total and its 10-minute steps. */
    public void synKw39Data() {
        BandUtil band = MyApplication.instance.getBandUtil();
        if (band == null || !kw39IsConnected) {
            return;
        }
        isDataSyning = true;
        queueKw39(band.getStepsCmd(), band.getHistoryStepsCmd());
    }

    /**
     * Adds KW39 commands to MyApplication.mLinkedList; as the rest of the code does, the first goes out
     * at once when nothing waits. Each answer sends the next (onKw39Data).
     */
    private void queueKw39(String... cmds) {
        LinkedList<String> queue = MyApplication.instance.mLinkedList;
        boolean idle = queue.isEmpty();
        for (String cmd : cmds) {
            if (!TextUtils.isEmpty(cmd)) {
                queue.addLast(cmd);
            }
        }
        if (idle && !queue.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(queue.removeFirst());
        }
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
            } else if (state == 4) {
                kw11IsConnected = false;
                EventBus.getDefault().post(new MainEvent(MainEvent.CONNECT_LOST));
            }
        } else if ("receive_data".equals(event.getMessage())) {
            onKctData(event);
        }
    }

    private void onKctData(MessageEvent event) {
    }

    /** KW39 replies from BandBleCallBackImpl. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(BleEvent event) {
        onKw39Data(event);
    }

    @SuppressWarnings("unchecked")
    private void onKw39Data(BleEvent event) {
        Object obj = event.getObj();
        switch (event.getKey()) {
            case "GET_BATTERY":
                MyApplication.CURRENT_BATTERY = (Integer) obj;
                return;
            case "BOOT_LOAD_VERSION":
                return;
            case "historical_steps_result":
                saveKw39Steps((List<PedometerLocal>) obj);
                break;
            case "history_sleep_result":
                Fs08DeviceController.INSTANCE.onHistorySleepAnalysis(this, "GET,13," + obj);
                break;
            case "historical_sport_result":
                uploadKw39Sport((WatchSportData) obj);
                break;
            case "string_result":
                onKw39Text((String) obj);
                break;
            default:
                break;
        }
        // one answer per command: send the next waiting one
        LinkedList<String> queue = MyApplication.instance.mLinkedList;
        if (!queue.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(queue.removeFirst());
        } else {
            isDataSyning = false;
        }
    }

    /** Text answers: the same "GET,<n>,<items>" records the FS08 parsers read. */
    private void onKw39Text(String text) {
        if (text.startsWith("GET,0,")) {
            String[] info = text.substring(6).split("\\|");
            if (info.length > 1) {
                MyApplication.DEVICE_OTA_VERSION = info[1];
                EventBus.getDefault().post(new MainEvent(MainEvent.CHECK_OTA));
            }
        } else if (text.startsWith("GET,10,")) {
            Fs08DeviceController.INSTANCE.onCurrentStepsAnalysis(this, text);
        } else if (text.startsWith("GET,12,")) {
            Fs08DeviceController.INSTANCE.onSleepStatusAnalysis(this, text);
        } else if (text.startsWith("GET,14,")) {
            // one measurement: stored as a real-time reading (source 1), as the heart-rate screen reads them
            Fs08DeviceController.INSTANCE.onRealTimeHeartRateAnalysis(this, text.substring(7));
        } else if (text.startsWith("GET,65,")) {
            List<String> keys = Arrays.asList(text.substring(7).split(","));
            MyApplication.instance.getBandUtil().getHistorySportsValues(keys);
        }
    }

    /** 10-minute steps, already scaled by BleAnalyze (type 3 stores them as given). */
    private void saveKw39Steps(List<PedometerLocal> list) {
        final PedometerLocalDao dao = new PedometerLocalDao(this);
        dao.addPedometerLocalHot(list, 3);
        EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
        List<PedometerLocal> increment = dao.getPedometersIncrement();
        if (SharedPreferencesUtils.isLogin() && increment != null && !increment.isEmpty()) {
            new DeviceDataController().batchUploadPedomrByLocal(JsonUtil.toJsonArray(increment).toString(), "1",
                    new DeviceDataController.DeviceDataCallbackListener() {
                        @Override
                        public void onSuccess(Object data) {
                            dao.updataIsUploadedByIncrement();
                        }

                        @Override
                        public void onFail(String msg) {
                        }
                    });
        }
    }

    /** Workouts live on the server, by watch address; the sports screens reload from it (MainEvent 5). */
    private void uploadKw39Sport(WatchSportData data) {
        if (!SharedPreferencesUtils.isLogin()) {
            return;
        }
        data.setWatchMac(SharedPreferencesUtils.getDeviceMacAddress());
        new DeviceDataController().batchUploadSportDataMac(JsonUtil.toJsonObject(data).toString(),
                new DeviceDataController.DeviceDataCallbackListener() {
                    @Override
                    public void onSuccess(Object result) {
                        EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SPORTS));
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtil.i("wl", "kw39 sport upload: " + msg);
                    }
                });
    }

    /**
     * A KW39 came up: set it from the phone, then fetch battery, firmware and all its history. When its
     * link drops, the commands still waiting are dropped with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKw39Link(MainEvent event) {
        BandUtil band = MyApplication.instance.getBandUtil();
        if (!"22".equals(SharedPreferencesUtils.getWatchType()) || band == null) {
            return;
        }
        if (event.key == MainEvent.CONNECT_LOST) {
            MyApplication.instance.mLinkedList.clear();
            isDataSyning = false;
        }
        if (event.key != MainEvent.CONNECTED || !kw39IsConnected) {
            return;
        }
        reconnectNum = 0;
        MyApplication.instance.mLinkedList.clear();
        band.getBattery();
        isDataSyning = true;
        queueKw39(band.setDatetimeCmd(), band.setLanguageCmd(), band.sendAppONCmd(), band.setUserInfoCmd(),
                band.setMotionCmd(), band.setClocksCmd(), band.setSedentaryReminderCmd(), band.setDrinkReminderCmd(),
                BandUtil.CMD_HEAD + BandUtil.CMD_GET_INIT_INFO, band.getStepsCmd(), band.getHistoryStepsCmd(),
                band.getHistorySleepStateCmd(), band.getHistorySleepCmd(), band.getSingleHeartRateCmd(),
                band.getHistorySportsKeysCmd());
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
