/*
 * Connects the bound watch, chosen by the stored watch type and MAC address, when the screen
 * starts and again on each new intent. It then syncs the watch's history into the local step,
 * sleep and heart-rate tables and uploads it when the user is logged in. KCT, KW39 and main-screen
 * events arrive over EventBus, the KR02 and KW50 answer through SDK callbacks and Rx streams, and
 * notifications and find-phone requests come through a local broadcast receiver. Public static
 * flags (connection states, isDataSyning, reconnectNum) are readable by other screens. KW39
 * commands go one at a time through MyApplication.mLinkedList, and each answer releases the next.
 */
package com.king.world.linkto.sports.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.WristbandManager;
import com.garmetor.wristband2.bean.ConnectionState;
import com.garmetor.wristband2.bean.WristbandNotification;
import com.garmetor.wristband2.core.command.model.ReadType;
import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.system.widget.camera.CameraActivity;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.Constant;
import com.king.world.linkto.sports.bean.HeartRateLocal;
import com.king.world.linkto.sports.bean.PedometerLocal;
import com.king.world.linkto.sports.bean.SleepInfoLocal;
import com.king.world.linkto.sports.bean.WatchSportData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.libs.kct.KCTBluetoothService;
import com.king.world.linkto.sports.libs.kct.MessageEvent;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.libs.phy.ble.BandUtil;
import com.king.world.linkto.sports.libs.phy.ble.bean.BleEvent;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.utils.DateTool;
import com.mediatek.wearable.WearableManager;
import com.norrifen.sdk.blesdk.base.ConnectCallback;
import com.norrifen.sdk.blesdk.external.BlePresenter;
import com.norrifen.sdk.blesdk.protocol.response.HeartRateSyncProtocol;
import com.norrifen.sdk.blesdk.protocol.response.SleepSyncProtocol;
import com.norrifen.sdk.blesdk.protocol.response.SyncSportCommand;
import com.norrifen.sdk.blesdk.protocol.response.SyncStepCommand;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Main screen: hosts MainFragment (Home, Data, Device, Me), connects the bound watch and receives what
 * the watch families and the notification listener send for the main screen. Started with extra
 * "type" = 1 when no watch is bound: then it opens device adding instead and closes.
 */
public class MainActivity extends BaseActivity {
    /** Connection flags of the KCT (types 13-21), KW39 (22) and KW50 (23) watches. */
    public static boolean kw11IsConnected = false;
    /**
     * Only read in this class: synKw39Data and onKw39Link do nothing while it is false, and
     * sendNotificationToWatch drops KW39 notifications.
     */
    public static boolean kw39IsConnected = false;
    /**
     * Set by the KW50 connection-state stream; CONNECT_LOST is posted only when DISCONNECTED
     * follows a time when this was true, so one link loss gives one event.
     */
    public static boolean kw50IsConnected = false;
    /** Set while a sync with the watch runs; the device tab refuses find/camera meanwhile. */
    public static boolean isDataSyning = false;
    /**
     * Reset to 0 on each CONNECTED of a KCT, KW39 or KW50 watch; increased each time the KR02 SDK
     * stops scanning and reconnects.
     */
    public static int reconnectNum = 0;

    /**
     * Watch-type strings as SharedPreferencesUtils.getWatchType returns them; autoConnectDevice
     * and sendNotificationToWatch treat every one of these as a KCT watch.
     */
    private static final List<String> KCT_TYPES = Arrays.asList("13", "14", "15", "16", "17", "18", "19", "20", "21");
    /**
     * From API 33 the receiver is registered as not exported, so on those versions other apps
     * cannot send this or the stop action.
     */
    private static final String ACTION_FIND_PHONE = "com.king.world.cb.device.FIND_PHONE";
    private static final String ACTION_STOP_FIND_PHONE = "com.king.world.cb.device.STOP_FIND_PHONE";
    /**
     * Opened with AssetFileDescriptor in startFindPhone; openFd throws for an asset stored
     * compressed, and then the find-phone screen opens without sound.
     */
    private static final String RINGTONE_NAME = "music/Alarm_Beep_03.ogg";
    /**
     * Request code of FindPhoneActivity, so finishActivity can close it when the watch stops the
     * search.
     */
    private static final int REQUEST_FIND_PHONE = 3001;

    /**
     * Non-null from startFindPhone until stopFindPhone releases it; a new find-phone request while
     * it is set is ignored.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * True only after initEventAndData registered both EventBus and the receiver; onDestroy
     * unregisters only then, since unregisterReceiver throws for a receiver that was never
     * registered.
     */
    private boolean isRegistered;

    /**
     * Handles three actions: a phone notification to forward, the watch asking for the phone, and
     * the end of that search.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.NOTIFICATION_ACTION.equals(action)) {
                // The three extras go on unchanged; sendNotificationToWatch decides by watch type
                // whether anything is sent.
                sendNotificationToWatch(intent.getStringExtra("packageName"),
                        intent.getStringExtra("title"), intent.getStringExtra("content"));
            } else if (ACTION_FIND_PHONE.equals(action)) {
                startFindPhone();
            } else if (ACTION_STOP_FIND_PHONE.equals(action)) {
                stopFindPhone();
                // Stopping the sound alone would leave FindPhoneActivity open; finishing by
                // REQUEST_FIND_PHONE closes the screen opened in startFindPhone.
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
        // With no watch bound, device adding opens instead; finish() makes isFinishing() true,
        // which initEventAndData checks before it registers or connects anything.
        if (getIntent().getIntExtra("type", 0) == 1) {
            Intent intent = new Intent(this, AddDeviceSeriesActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
            finish();
            return;
        }
        // When the activity is recreated the fragment is restored; loading another one would stack
        // a second MainFragment in the container.
        if (findFragment(MainFragment.class) == null) {
            loadRootFragment(R.id.fl_main_container, MainFragment.newInstance());
        }
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {
        // A screen already finishing (the type 1 case) sets up no receiver, subscription or
        // connection, and isRegistered stays false.
        if (isFinishing()) {
            return;
        }
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(Constant.NOTIFICATION_ACTION);
        filter.addAction(ACTION_FIND_PHONE);
        filter.addAction(ACTION_STOP_FIND_PHONE);
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU); older versions take the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        isRegistered = true;
        // Runs after registration so the connection events the connect produces already find this
        // subscriber.
        connectBoundWatch();
    }

    /** A bind screen returns here with a new intent: the newly bound watch is connected, as at creation. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that created the screen.
        setIntent(intent);
        connectBoundWatch();
    }

    /**
     * Nothing happens while no MAC address is stored, that is, while no watch is bound.
     */
    private void connectBoundWatch() {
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
        // kw50State is static and a newer MainActivity may have replaced it; this one disposes it
        // only while it is still its own, so the newer screen keeps following the link.
        if (kw50State != null && kw50State == ownKw50State) {
            kw50State.dispose();
            kw50State = null;
        }
        // Releases the player if the ring is still on when the screen goes away.
        stopFindPhone();
    }

    /**
     * Connects the bound watch of the stored type by its MAC address.
     */
    public void autoConnectDevice(String mac) {
        // Types map as follows: "8" is the KR02, "13" to "21" are KCT, "22" is the KW39 through
        // BandUtil, and "23" is the KW50.
        LogUtil.i("wl", "autoConnectDevice " + mac);
        String type = SharedPreferencesUtils.getWatchType();
        if ("8".equals(type)) {
            connectKR02(mac);
        } else if (KCT_TYPES.contains(type)) {
            connectKct(mac);
        } else if ("22".equals(type)) {
            // BandUtil may be null here, and then a KW39 is not connected at all.
            if (MyApplication.instance.getBandUtil() != null) {
                MyApplication.instance.getBandUtil().connectDevice(mac);
            }
        } else if ("23".equals(type)) {
            connectKw50(mac);
        } else {
            // Every other type, including an empty one, goes to WearableManager;
            // BluetoothAdapter.checkBluetoothAddress accepts only upper-case "AA:BB:CC:DD:EE:FF"
            // form, so a lower-case stored MAC is skipped.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
                WearableManager.getInstance().setRemoteDevice(adapter.getRemoteDevice(mac));
                WearableManager.getInstance().connect();
            }
        }
    }

    private void connectKR02(String mac) {
        // A failure is only logged; no retry starts from here.
        MyApplication.instance.mBlePresenter.connect(mac, new ConnectCallback() {
            @Override
            public void onOperationFailed(int errorCode) {
                LogUtil.i("wl", "KR02 connect failed " + errorCode);
            }

            @Override
            public void onStopScanAndReconnect(String macAddress) {
                // Counts the SDK's own reconnect attempts; any connected state of the other watch
                // families resets the counter.
                reconnectNum++;
            }
        });
    }

    /** Connects the bound KCT watch; KCTBluetoothService reconnects it after a drop. */
    private void connectKct(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The connect is skipped without an enabled adapter or with an address
        // checkBluetoothAddress rejects, for example a lower-case one.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return;
        }
        KCTBluetoothManager manager = KCTBluetoothManager.getInstance();
        // The manager is initialised before every use with this activity.
        manager.init(this);
        // If it is already linked to this watch (addresses compared ignoring case), the clock,
        // settings and sync run at once, because no new connection is made.
        if (manager.getConnectState() == KCTBluetoothManager.STATE_CONNECTED && mac.equalsIgnoreCase(manager.getConnectDevice().getAddress())) {
            onKctConnected();
        } else {
            manager.connect(adapter.getRemoteDevice(mac), 1);
        }
    }

    /** A KCT watch is connected: its clock and settings are set, then its history is synced. */
    private void onKctConnected() {
        // Set even during a firmware update, so the link counts as up, but no commands are sent
        // then.
        kw11IsConnected = true;
        // While KCTBluetoothService reports a firmware update, time, settings and sync are held
        // back.
        if (KCTBluetoothService.isDFU) {
            return;
        }
        KCTBluetoothManager manager = KCTBluetoothManager.getInstance();
        // The clock goes first, then the phone's system data, then the sync requests, all on the
        // same command channel.
        manager.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack());
        manager.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_setSystemData_pack(this));
        synKW03Data();
    }

    /** Follows the KW50 link for the main screen; one at a time (a new main screen replaces it). */
    private static Disposable kw50State;
    /**
     * This screen's own KW50 subscription; onDestroy compares it with the static kw50State to
     * decide whether to dispose it.
     */
    private Disposable ownKw50State;

    private void connectKw50(String mac) {
        final WristbandManager band = WristbandApplication.getWristbandManager();
        // Drops the subscription of an earlier call or an earlier main screen, so one stream at a
        // time posts link events and starts syncs.
        if (kw50State != null) {
            kw50State.dispose();
        }
        // distinctUntilChanged keeps a repeated CONNECTED from starting a second config read and
        // sync in a row; events are handled on the main thread.
        kw50State = ownKw50State = band.observeConnectionState().distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    // On a new link: flags and counter are reset, the screens are told, and then
                    // the band config is read before any sync.
                    if (state == ConnectionState.CONNECTED) {
                        kw50IsConnected = true;
                        reconnectNum = 0;
                        EventBus.getDefault().post(new MainEvent(MainEvent.CONNECTED));
                        // The version the band reports is what the firmware check (C08) asks about.
                        band.requestWristbandConfig().observeOn(AndroidSchedulers.mainThread())
                                .subscribe(config -> {
                                    MyApplication.DEVICE_OTA_VERSION = config.getWristbandVersion().getVersion();
                                    EventBus.getDefault().post(new MainEvent(MainEvent.CHECK_OTA));
                                    // User data goes after the version is stored; the sync starts
                                    // at once and does not wait for the user data to finish.
                                    pushKw50UserData(band);
                                    syncDataByKW50();
                                }, e -> {
                                    LogUtil.e("wl", "kw50 config: " + e);
                                    // A failed config read still syncs; only the version, the OTA
                                    // check and the user-data push are skipped.
                                    syncDataByKW50();
                                });
                    } else if (state == ConnectionState.DISCONNECTED && kw50IsConnected) {
                        kw50IsConnected = false;
                        EventBus.getDefault().post(new MainEvent(MainEvent.CONNECT_LOST));
                    }
                });
        // A band already linked to this address is not reconnected, and the subscription only
        // follows the existing link.
        if (!band.isConnected() || !mac.equalsIgnoreCase(band.getConnectedAddress())) {
            band.connect(mac);
        }
    }

    /** C23: the band gets the profile and the step goal, as the profile and goal screens send them. */
    private void pushKw50UserData(WristbandManager band) {
        // The stored gender is compared with the localised "male" string, so it must have been
        // stored in the same language.
        boolean male = SharedPreferencesUtils.getGender().equals(getString(R.string.male));
        // The stored value is used as the birth time in milliseconds, and the age is derived from
        // it.
        int age = SharedPreferencesUtils.getAgeFromBirthTime(new Date(SharedPreferencesUtils.getAge()));
        // The step goal is stored as a string; the same number is also the first exercise target.
        int step = Integer.parseInt(SharedPreferencesUtils.getStepGoal());
        // Weight times steps times 60 times 0.8214, truncated toward zero by the int cast; height
        // and weight are stored as strings and parsed to float.
        int calorie = (int) (Double.parseDouble(SharedPreferencesUtils.getWeight()) * step * 60 * 0.8214);
        // andThen sends the exercise target only after the user info completes; an error in either
        // ends the chain and is only logged.
        band.setUserInfo(male, age, Float.parseFloat(SharedPreferencesUtils.getHeight()), Float.parseFloat(SharedPreferencesUtils.getWeight()))
                .andThen(band.setExerciseTarget(step, step * 60, calorie))
                .subscribe(() -> { }, e -> LogUtil.e("wl", "kw50 user data: " + e));
    }

    /**
     * Syncs the history of a KR02 (type 8): steps, sleep, heart rate and workouts in turn; each kind is stored,
     * uploaded when logged in, and its screen told (MainEvent 3, 6, 4, 5). Distances come in m, calories in kcal.
     */
    public void synKR02Data() {
        // The callbacks keep the application context, not the activity.
        final Context context = getApplicationContext();
        BlePresenter presenter = MyApplication.instance.mBlePresenter;
        // Cleared only in the workout callbacks, which run whether that sync finishes or fails.
        isDataSyning = true;
        // Each step item becomes an increment row, and past days are also summed into day-total
        // rows keyed by local midnight in seconds.
        presenter.syncStepData(new SyncStepCommand() {
            final List<PedometerLocal> items = new ArrayList<>();
            final Map<Long, PedometerLocal> days = new LinkedHashMap<>();

            @Override
            public void onGetTotalStepData(int totalDays, int totalSteps, int totalCalories, int totalDistance, int totalSportTime) {
                // Today's row comes from the device's own total, keyed by today's midnight; a
                // second call replaces it.
                days.put(dayStart(System.currentTimeMillis()), kr02Steps(dayStart(System.currentTimeMillis()), totalSteps, totalCalories, totalDistance));
            }

            @Override
            public void onGetStepItemData(long time, int steps, int calories, int distance, int sportTime, int heartRate, int stress, int spo2) {
                // Item times arrive in milliseconds and are stored in seconds.
                items.add(kr02Steps(time / 1000, steps, calories, distance));
                long day = dayStart(time);
                // Items of today are not summed, since the total callback already gives today. For
                // example, two of yesterday's items with 300 and 200 steps give one day row of 500
                // steps.
                if (day != dayStart(System.currentTimeMillis())) {
                    PedometerLocal total = days.get(day);
                    days.put(day, total == null ? kr02Steps(day, steps, calories, distance)
                            : kr02Steps(day, total.getStep() + steps, total.getCal() + calories, total.getDist() + distance));
                }
            }

            @Override
            public void onSyncStepFinished() {
                final PedometerLocalDao dao = new PedometerLocalDao(context);
                // Both kinds are stored as type 2; day totals go into the total table and items
                // into the increment ("hot") table.
                dao.addPedometerLocal(new ArrayList<>(days.values()), 2);
                dao.addPedometerLocalHot(items, 2);
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                // Only the total table is uploaded, as "0"; rows are marked uploaded on success,
                // and a failure leaves them for the next sync.
                if (SharedPreferencesUtils.isLogin() && !dao.getPedometersTotal().isEmpty()) {
                    new DeviceDataController().batchUploadPedomrByLocal(JsonUtil.toJsonArray(dao.getPedometersTotal()).toString(), "0", new DeviceDataController.DeviceDataCallbackListener() {
                        @Override
                        public void onSuccess(Object data) {
                            dao.updataIsUploadedByTotal();
                        }

                        @Override
                        public void onFail(String msg) {
                            LogUtil.i("wl", "KR02 steps upload " + msg);
                        }
                    });
                }
            }

            @Override
            public void onOperationFailed(int errorCode) {
                LogUtil.i("wl", "KR02 step sync failed " + errorCode);
            }
        });
        presenter.syncSleepData(new SleepSyncProtocol() {
            final List<SleepInfoLocal> items = new ArrayList<>();
            // End of the last sleep item, in seconds, used for the closing row.
            long end;

            @Override
            public void onGetTotalSleepData(int count, long startTime, long endTime) {
            }

            @Override
            public void onGetSleepItemData(int sleepType, long startTime, long endTime) {
                // the states are the app's qualities: 0 awake, 1 light, 2 deep; "taken off" counts as awake
                items.add(kr02Sleep(startTime / 1000, sleepType == 3 ? 0 : sleepType));
                end = endTime / 1000;
            }

            @Override
            public void onSyncSleepFinished() {
                if (!items.isEmpty()) {
                    // A closing awake row at the last item's end, so the final period has an end.
                    // Light 23:00-01:00 and deep 01:00-05:00 give rows at 23:00 light, 01:00 deep
                    // and 05:00 awake.
                    items.add(kr02Sleep(end, 0));
                    new SleepInfoLocalDao(context).addSleepInfoLocal(items, 0);
                }
                // Without an upload the screen is told at once; otherwise kr02Done tells it after
                // the upload either way.
                if (!SharedPreferencesUtils.isLogin() || items.isEmpty()) {
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SLEEP));
                    return;
                }
                // Only this sync's rows are uploaded, and no sleep row is marked uploaded.
                new DeviceDataController().batchUploadSleepByLocal(JsonUtil.toJsonArray(items).toString(), kr02Done(MainEvent.REFRESH_SLEEP, null));
            }

            @Override
            public void onOperationFailed(int errorCode) {
                LogUtil.i("wl", "KR02 sleep sync failed " + errorCode);
            }
        });
        presenter.syncHeartRateData(new HeartRateSyncProtocol() {
            final List<HeartRateLocal> items = new ArrayList<>();

            @Override
            public void onGetTotalRealtimeHeartRateData(int count) {
            }

            @Override
            public void onGetRealtimeHeartRateItemData(long time, int heartRate) {
                HeartRateLocal item = new HeartRateLocal();
                item.setStartTime(time / 1000);
                item.setBpm(heartRate);
                items.add(item);
            }

            @Override
            public void onSyncHeartRateFinished() {
                HeartRateLocalDao dao = new HeartRateLocalDao(context);
                if (!items.isEmpty()) {
                    // The last argument 2 matches the KW50 history store; live KCT readings use 1.
                    dao.addHeartRateLocal(items, 0, 2);
                }
                // Every row not yet uploaded is sent, including those whose earlier upload failed,
                // and kr02Done marks them on success.
                List<HeartRateLocal> pending = dao.getDataByNotUploaded();
                if (!SharedPreferencesUtils.isLogin() || pending == null || pending.isEmpty()) {
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
                    return;
                }
                new DeviceDataController().batchUploadHeartRateByLocal(JsonUtil.toJsonArray(pending).toString(), kr02Done(MainEvent.REFRESH_HEART_RATE, dao));
            }

            @Override
            public void onOperationFailed(int errorCode) {
                LogUtil.i("wl", "KR02 heart-rate sync failed " + errorCode);
            }
        });
        presenter.syncSportData(new SyncSportCommand() {
            final List<WatchSportData> items = new ArrayList<>();

            @Override
            public void onGetTotalCount(int totalDataCount) {
            }

            @Override
            public void onGetSportItemData(long startTime, long sportTime, int steps, int calories, int distance, int type) {
                // types 0 run, 1 cycling, 2 climbing, 3 walk are the server's KR02 models 11 to 14
                WatchSportData item = new WatchSportData();
                // The server model is NEWRUNS_KR02 plus the device's type number, so any type the
                // device reports shifts the model the same way.
                item.setModel(String.valueOf(DeviceDataController.NEWRUNS_KR02 + type));
                // Start and duration arrive in milliseconds and are sent in seconds.
                item.setStartTime(String.valueOf(startTime / 1000));
                item.setDuration(String.valueOf(sportTime / 1000));
                item.setDistance(String.valueOf(distance));
                // Calories arrive in kcal and are sent times 1000, so 25 kcal goes as "25000"; the
                // distance stays in metres.
                item.setCal(String.valueOf(calories * 1000));
                item.setAvgStep(String.valueOf(steps));
                item.setWatchMac(SharedPreferencesUtils.getDeviceMacAddress());
                item.setWatchType(WatchType.getWatchType(context));
                items.add(item);
            }

            @Override
            public void onSyncSportDataFinished() {
                // The workout sync ends the whole KR02 sync, whatever the state of the other
                // three.
                isDataSyning = false;
                if (!SharedPreferencesUtils.isLogin() || items.isEmpty()) {
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SPORTS));
                    return;
                }
                new DeviceDataController().batchUploadSportDataByKR02(JsonUtil.toJsonArray(items).toString(), kr02Done(MainEvent.REFRESH_SPORTS, null));
            }

            @Override
            public void onOperationFailed(int errorCode) {
                isDataSyning = false;
                LogUtil.i("wl", "KR02 workout sync failed " + errorCode);
            }
        });
    }

    /**
     * Local midnight of the given moment, returned in seconds: 15:30 gives 00:00 of the same day,
     * in the default time zone.
     */
    private static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Builds one step row, with its start in seconds and the values as given.
     */
    private static PedometerLocal kr02Steps(long startTime, int steps, int calories, int distance) {
        PedometerLocal p = new PedometerLocal();
        p.setStartTime(startTime);
        p.setStep(steps);
        p.setCal(calories);
        p.setDist(distance);
        return p;
    }

    /**
     * Unlike sleepInfo, this tags the row with the bound watch's address and type; the type string
     * is parsed to int.
     */
    private static SleepInfoLocal kr02Sleep(long startTime, int quality) {
        SleepInfoLocal s = new SleepInfoLocal();
        s.setStartTime(startTime);
        s.setQuality(quality);
        s.setWatchMac(SharedPreferencesUtils.getDeviceMacAddress());
        s.setWatchType(Integer.parseInt(WatchType.getWatchType(MyApplication.getContext())));
        return s;
    }

    /** After an upload: marks heart rates uploaded on success and tells the screen either way. */
    private static DeviceDataController.DeviceDataCallbackListener kr02Done(final int refresh, final HeartRateLocalDao uploaded) {
        return new DeviceDataController.DeviceDataCallbackListener() {
            @Override
            public void onSuccess(Object data) {
                if (uploaded != null) {
                    uploaded.updataIsUploaded();
                }
                EventBus.getDefault().post(new MainEvent(refresh));
            }

            @Override
            public void onFail(String msg) {
                LogUtil.i("wl", "KR02 upload " + msg);
                EventBus.getDefault().post(new MainEvent(refresh));
            }
        };
    }

    /**
     * Syncs the history of a KCT watch (types 13-21): today's steps, last night's sleep, today's heart
     * rates (the watch adds its blood pressure, oxygen and temperature readings) and workouts. The
     * replies reach KCTBluetoothService, which stores them, and onKctData; the workout reply ends the sync.
     */
    public void synKW03Data() {
        // Without a link, REFRESH_STEP is still posted so the screen stops waiting, and
        // isDataSyning is left untouched.
        KCTBluetoothManager manager = KCTBluetoothManager.getInstance();
        if (manager.getConnectState() != KCTBluetoothManager.STATE_CONNECTED) {
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
            return;
        }
        isDataSyning = true;
        // Locale.US keeps ASCII digits in the date string whatever the phone's language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        long now = System.currentTimeMillis();
        String today = format.format(new Date(now));
        manager.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(3, today));
        // 86400000 ms is 24 hours, so this request carries the same time yesterday.
        manager.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(1, format.format(new Date(now - 86400000L))));
        // All four requests go out without waiting; the answers come back through onKctData.
        manager.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(2, today));
        manager.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(4, today));
    }

    /** Syncs the history of a KW39 (type 22): today's total and its 10-minute steps. */
    public void synKw39Data() {
        BandUtil band = MyApplication.instance.getBandUtil();
        // Without a band or a link nothing happens, and the sync flag is not set.
        if (band == null || !kw39IsConnected) {
            return;
        }
        isDataSyning = true;
        // A command that comes back empty is skipped by queueKw39.
        queueKw39(band.getStepsCmd(), band.getHistoryStepsCmd());
    }

    /**
     * Adds KW39 commands to MyApplication.mLinkedList; as the rest of the code does, the first goes out
     * at once when nothing waits. Each answer sends the next (onKw39Data).
     */
    private void queueKw39(String... cmds) {
        // The queue is shared through MyApplication, and onKw39Data removes the next command from
        // it after each answer.
        LinkedList<String> queue = MyApplication.instance.mLinkedList;
        // Checked before adding: when commands were already waiting, one answer is still due and
        // sending now would put two in flight. With an empty queue and A, B added, A goes out and
        // B waits.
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

    /**
     * Syncs the history of a KW50 (type 23): reads the band's health records (see ReadType), stores
     * steps, sleep and heart rate in the local tables, refreshes the screens and uploads when logged in.
     */
    public void syncDataByKW50() {
        // The flag is shared by every watch family, so a KW50 sync is skipped while any sync runs.
        if (isDataSyning) {
            return;
        }
        isDataSyning = true;
        final Context context = getApplicationContext();
        // Records are read from the band, parsed and stored on an io thread, then the screens are
        // told on the main thread.
        WristbandApplication.getWristbandManager()
                .readAllPackets(ReadType.HEALTHY)
                .observeOn(Schedulers.io())
                .map(records -> storeKw50Records(context, records))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sleeps -> {
                    // Success refreshes all three screens before uploading.
                    LogUtil.i("wl", "kw50 sync: " + sleeps.size() + " sleep rows");
                    isDataSyning = false;
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SLEEP));
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
                    uploadKw50Records(context, sleeps);
                }, e -> {
                    LogUtil.e("wl", "kw50 sync: " + e);
                    isDataSyning = false;
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                });
    }

    /** Each record is its key then the data; big-endian, times in seconds. Returns the sleep rows stored. */
    private static List<SleepInfoLocal> storeKw50Records(Context context, List<byte[]> records) {
        List<PedometerLocal> steps = new ArrayList<>();
        TreeMap<Long, PedometerLocal> days = new TreeMap<>();
        List<SleepInfoLocal> sleeps = new ArrayList<>();
        List<HeartRateLocal> hearts = new ArrayList<>();
        long sleepEnd = 0;
        for (byte[] r : records) {
            ByteBuffer b = ByteBuffer.wrap(r, 1, r.length - 1);
            if (r.length < 6) {
                continue;
            }
            // Masked to unsigned, so 0xFFFFFFFF reads as 4294967295, not -1.
            long time = b.getInt() & 0xFFFFFFFFL;
            if (r[0] == ReadType.KEY_STEP && r.length >= 11) {
                PedometerLocal p = new PedometerLocal();
                p.setStartTime(time);
                p.setStep(b.getShort() & 0xFFFF);
                p.setDist(b.getShort() & 0xFFFF);
                p.setCal(b.getShort() & 0xFFFF);
                steps.add(p);
                // Formatting to "yyyy-MM-dd" and parsing back gives the local midnight of the
                // record's day, in seconds.
                long day = DateTool.StrToDate(DateTool.DateToStr(
                        new Date(time * 1000), "yyyy-MM-dd"), "yyyy-MM-dd").getTime() / 1000;
                PedometerLocal total = days.get(day);
                if (total == null) {
                    total = new PedometerLocal();
                    total.setStartTime(day);
                    days.put(day, total);
                }
                // The day totals add up that day's records; the TreeMap keeps the days in
                // ascending order.
                total.setStep(total.getStep() + p.getStep());
                total.setDist(total.getDist() + p.getDist());
                total.setCal(total.getCal() + p.getCal());
            } else if (r[0] == ReadType.KEY_SLEEP && r.length >= 8) {
                int minutes = b.getShort() & 0xFFFF;
                // Read signed; the states 1 to 3 fit either way.
                int state = b.get();
                // A gap between the previous record's end and this start gets an awake row at that
                // end. Deep at 23:00 for 60 minutes ends at 00:00; a next record at 00:30 adds
                // awake at 00:00, while one at 00:00 adds none.
                if (sleepEnd != 0 && sleepEnd != time) {
                    sleeps.add(sleepInfo(sleepEnd, 0));
                }
                // band: 1 deep, 2 light, 3 awake; app: 2 deep, 1 light, 0 awake
                sleeps.add(sleepInfo(time, state == 1 ? 2 : state == 2 ? 1 : 0));
                sleepEnd = time + minutes * 60L;
            } else if (r[0] == ReadType.KEY_HEART_RATE && r.length >= 6) {
                HeartRateLocal h = new HeartRateLocal();
                h.setStartTime(time);
                h.setBpm(b.get() & 0xFF);
                hearts.add(h);
            }
        }
        // Closes the last sleep period with an awake row at its end.
        if (sleepEnd != 0) {
            sleeps.add(sleepInfo(sleepEnd, 0));
        }
        // Type 2 keeps metres and kcal as the step screens read them (distance x100, calories x1000).
        PedometerLocalDao pedometerDao = new PedometerLocalDao(context);
        // Increment rows are stored before the day totals.
        pedometerDao.addPedometerLocalHot(steps, 2);
        pedometerDao.addPedometerLocal(new ArrayList<>(days.values()), 2);
        new SleepInfoLocalDao(context).addSleepInfoLocal(sleeps, 0);
        // The second and third arguments match the KR02 history store (0, 2).
        new HeartRateLocalDao(context).addHeartRateLocal(hearts, 0, 2);
        // Returned for upload, since the sleep upload takes this sync's rows rather than reading
        // the table.
        return sleeps;
    }

    /**
     * Unlike kr02Sleep, sets no watch address or type.
     */
    private static SleepInfoLocal sleepInfo(long time, int quality) {
        SleepInfoLocal s = new SleepInfoLocal();
        s.setStartTime(time);
        s.setQuality(quality);
        return s;
    }

    /** Uploads the stored rows not yet uploaded, each table marked uploaded on success, and the sleep rows this sync stored. */
    private static void uploadKw50Records(Context context, List<SleepInfoLocal> sleeps) {
        // Logged out, nothing is sent and the stored rows stay not uploaded for a later sync.
        if (!SharedPreferencesUtils.isLogin()) {
            return;
        }
        final DeviceDataController controller = new DeviceDataController();
        final PedometerLocalDao pedometerDao = new PedometerLocalDao(context);
        // "0" sends the day totals and "1" the increments; each is marked in its own table on
        // success.
        if (pedometerDao.getPedometersTotal() != null) {
            controller.batchUploadPedomrByLocal(JsonUtil.toJsonArray(pedometerDao.getPedometersTotal()).toString(), "0",
                    kw50Uploaded(pedometerDao::updataIsUploadedByTotal));
        }
        if (pedometerDao.getPedometersIncrement() != null) {
            controller.batchUploadPedomrByLocal(JsonUtil.toJsonArray(pedometerDao.getPedometersIncrement()).toString(), "1",
                    kw50Uploaded(pedometerDao::updataIsUploadedByIncrement));
        }
        if (!sleeps.isEmpty()) {
            // Sleep rows are not marked after upload; a new sync sends only its own rows.
            controller.batchUploadSleepByLocal(JsonUtil.toJsonArray(sleeps).toString(), kw50Uploaded(() -> { }));
        }
        final HeartRateLocalDao heartDao = new HeartRateLocalDao(context);
        // The dao is queried twice: once for the check and once for the rows sent.
        if (heartDao.getDataByNotUploaded() != null) {
            controller.batchUploadHeartRateByLocal(JsonUtil.toJsonArray(heartDao.getDataByNotUploaded()).toString(),
                    kw50Uploaded(heartDao::updataIsUploaded));
        }
    }

    /**
     * The marker runs only on success; a failure is logged and leaves the rows for the next
     * upload.
     */
    private static DeviceDataController.DeviceDataCallbackListener kw50Uploaded(final Runnable markUploaded) {
        return new DeviceDataController.DeviceDataCallbackListener() {
            @Override
            public void onSuccess(Object o) {
                markUploaded.run();
            }

            @Override
            public void onFail(String error) {
                LogUtil.e("wl", "kw50 upload: " + error);
            }
        };
    }

    /**
     * A phone notification (from NotificationReceiver1818) to forward to the bound watch.
     */
    private void sendNotificationToWatch(String packageName, String title, String content) {
        // Only KCT, KW39 and KW50 watches get notifications, and only while linked; other types
        // and a notification arriving while unlinked are dropped, not kept.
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
        // The title and content are joined by a colon: "Meeting" and "At 10" give "Meeting:At 10";
        // without a title only the content is sent.
        String text = TextUtils.isEmpty(title) ? content : title + ":" + content;
        byte[] data = BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(2, text);
        KCTBluetoothManager.getInstance().sendCommand_a2d(data);
    }

    private void sendNotificationToKw39(String packageName, String title, String content) {
    }

    private void sendNotificationToKw50(String packageName, String title, String content) {
        // Type 4 is an app message (1-3 are the call states CallPhoneReceiver sends).
        WristbandNotification n = new WristbandNotification();
        n.setType((byte) 4);
        // The KW50 gets the same text with a space after the colon.
        n.setContent(TextUtils.isEmpty(title) ? content : title + ": " + content);
        // A failed send is only logged.
        WristbandApplication.getWristbandManager().sendWristbandNotification(n)
                .subscribe(() -> { }, e -> LogUtil.e("wl", "kw50 notification: " + e));
    }

    /** KCT link events from KCTBluetoothService. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Two messages matter here: link state changes and data the service hands on.
        if ("connect_state".equals(event.getMessage())) {
            // KCTBluetoothService posts this for every state change.
            int state = event.getValue();
            // Other states, such as connecting, change neither the flag nor the screens.
            if (state == KCTBluetoothManager.STATE_CONNECTED) {
                kw11IsConnected = true;
                reconnectNum = 0;
                EventBus.getDefault().post(new MainEvent(MainEvent.CONNECTED));
                // Runs after CONNECTED is posted; it sets the clock and settings and starts the
                // sync.
                onKctConnected();
            } else if (state == KCTBluetoothManager.STATE_DISCONNECTED) {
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
     * in kcal and distance in m, type 2 as the step screens read them); live heart rates are stored as
     * source 1; the watch's find-phone, camera keys, repair flash and temperature alarm open their screens.
     */
    private void onKctData(MessageEvent event) {
        // Events without data or without an Integer "type" are ignored.
        Map<String, Object> data = event.getData();
        if (data == null || !(data.get("type") instanceof Integer)) {
            return;
        }
        switch ((Integer) data.get("type")) {
            // Today's total, keyed by local midnight in seconds. Calories 120.6 round to 121, and
            // distance 2.5 is multiplied by 1000 and rounded to 2500.
            case KCTBluetoothService.BLE_REAL_RUN: {
                PedometerLocal total = new PedometerLocal();
                total.setStartTime(DateTool.StrToDate(DateTool.DateToStr(
                        new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime() / 1000);
                total.setStep((Integer) data.get(KCTBluetoothService.STEPS));
                total.setCal(Math.round((Float) data.get(KCTBluetoothService.CALORIE)));
                total.setDist(Math.round((Float) data.get(KCTBluetoothService.DISTANCE) * 1000));
                new PedometerLocalDao(this).addPedometerLocal(Collections.singletonList(total), 2);
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                break;
            }
            // The history time is parsed with "yyyy-M-d H:mm"; values arrive as Double here and as
            // Float in the live total, and each cast must match what the service puts.
            case KCTBluetoothService.BLE_HISTORY_RUN: {
                PedometerLocal hour = new PedometerLocal();
                hour.setStartTime(DateTool.StrToDate((String) data.get(
                        KCTBluetoothService.DATETIME), "yyyy-M-d H:mm").getTime() / 1000);
                hour.setStep((Integer) data.get(KCTBluetoothService.STEPS));
                hour.setCal((int) Math.round((Double) data.get(KCTBluetoothService.CALORIE)));
                hour.setDist((int) Math.round((Double) data.get(KCTBluetoothService.DISTANCE) * 1000));
                new PedometerLocalDao(this).addPedometerLocalHot(Collections.singletonList(hour), 2);
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                break;
            }
            // With nothing to send, the step screen is told anyway so it stops waiting.
            case KCTBluetoothService.BLE_NO_DATA:
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                break;
            case KCTBluetoothService.BLE_REAL_BPM: {
                HeartRateLocal heart = new HeartRateLocal();
                heart.setStartTime(System.currentTimeMillis() / 1000);
                heart.setBpm((Integer) data.get(KCTBluetoothService.HEARTRATE));
                // A live reading is stored as source 1 with the phone's time.
                new HeartRateLocalDao(this).addHeartRateLocal(Collections.singletonList(heart), 0, 1);
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
                break;
            }
            case KCTBluetoothService.BLE_FIND_PHONE:
                startFindPhone();
                break;
            // Single top with request code 2001, so BLE_CLOSE_CAMERA can finish it by the same
            // code.
            case KCTBluetoothService.BLE_OPEN_CAMERA: {
                Intent camera = new Intent(this, CameraActivity.class);
                camera.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(camera, 2001);
                break;
            }
            case KCTBluetoothService.BLE_PHOTOGRAPH:
                // The watch's shutter key becomes a broadcast to the open camera screen.
                sendBroadcast(new Intent("com.garsavan.camera.take_picture"));
                break;
            case KCTBluetoothService.BLE_CLOSE_CAMERA:
                finishActivity(2001);
                break;
            case KCTBluetoothService.BLE_FIX_OTA: {
                // the watch is stuck in its bootloader: flash the last downloaded firmware again
                Intent dfu = new Intent(this, BleDfuActivity.class);
                // The firmware file is expected as ota.zip at the root of external storage.
                dfu.putExtra("filePath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/ota.zip");
                dfu.putExtra("version", "ota修复");
                startActivity(dfu);
                break;
            }
            case KCTBluetoothService.BLE_HIGH_TEMPERATURE_ALARM: {
                Intent alarm = new Intent(this, TemperatureAlarmActivity.class);
                // The temperature is read as a Double and passed on to the alarm screen.
                alarm.putExtra("temperature", (Double) data.get("temperature"));
                startActivity(alarm);
                break;
            }
        }
    }

    /** KW39 replies from BandBleCallBackImpl. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(BleEvent event) {
        // All KW39 replies go through one handler, which also advances the command queue.
        onKw39Data(event);
    }

    @SuppressWarnings("unchecked")
    private void onKw39Data(BleEvent event) {
        Object obj = event.getObj();
        switch (event.getKey()) {
            case "GET_BATTERY":
                // Battery and boot version return early and do not advance the queue: the battery
                // is asked for directly, not through the queue.
                MyApplication.CURRENT_BATTERY = (Integer) obj;
                return;
            case "BOOT_LOAD_VERSION":
                return;
            case "historical_steps_result":
                saveKw39Steps((List<PedometerLocal>) obj);
                break;
            case "history_sleep_result":
                // The "GET,13," prefix makes the history look like the text record the FS08 sleep
                // parser reads.
                Fs08DeviceController.INSTANCE.onHistorySleepAnalysis(this, "GET,13," + obj);
                break;
            case "historical_sport_result":
                uploadKw39Sport((WatchSportData) obj);
                break;
            case "string_result":
                // "SEND,13," messages come from the watch, not as answers, so they return before
                // the queue moves on.
                if (((String) obj).startsWith("SEND,13,")) {
                    // the watch's find-phone key, not an answer: the queue waits on
                    if (BandUtil.CMD_FIND_PHONE_START.equals(obj)) {
                        startFindPhone();
                    } else {
                        stopFindPhone();
                        finishActivity(REQUEST_FIND_PHONE);
                    }
                    return;
                }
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
            // The text after "GET,0," is split on "|"; for "GET,0,A|B" the version is "B", and a
            // single field leaves it unchanged.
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
            // After "GET,65," comes a comma-separated list of workout keys, and the values are
            // requested for each one.
            List<String> keys = Arrays.asList(text.substring(7).split(","));
            MyApplication.instance.getBandUtil().getHistorySportsValues(keys);
        }
    }

    /** 10-minute steps, already scaled by BleAnalyze (type 3 stores them as given). */
    private void saveKw39Steps(List<PedometerLocal> list) {
        // Type 3 stores the values as given, not scaled like type 2.
        final PedometerLocalDao dao = new PedometerLocalDao(this);
        dao.addPedometerLocalHot(list, 3);
        EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
        // Only increments are uploaded, as "1"; a failure leaves them marked not uploaded for the
        // next time.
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
        // Workouts are not stored here, so while logged out they are dropped.
        if (!SharedPreferencesUtils.isLogin()) {
            return;
        }
        // The bound watch's address is added before upload, since the server keeps workouts by it.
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
        // Only a bound KW39 with a BandUtil reacts; other watch types receive the same MainEvents.
        if (!"22".equals(SharedPreferencesUtils.getWatchType()) || band == null) {
            return;
        }
        // On a lost link the waiting commands and the sync flag are dropped, and the check below
        // then returns.
        if (event.key == MainEvent.CONNECT_LOST) {
            MyApplication.instance.mLinkedList.clear();
            isDataSyning = false;
        }
        // CONNECTED counts only while the KW39 flag is already set.
        if (event.key != MainEvent.CONNECTED || !kw39IsConnected) {
            return;
        }
        reconnectNum = 0;
        // Commands left from an earlier link are dropped before the new set is queued.
        MyApplication.instance.mLinkedList.clear();
        // The battery is requested outside the queue; its answer does not advance it.
        band.getBattery();
        isDataSyning = true;
        // The settings come first, then device info, steps, sleep, one heart rate and the workout
        // keys; the flag stays set until the queue runs empty.
        queueKw39(band.setDatetimeCmd(), band.setLanguageCmd(), band.sendAppONCmd(), band.setUserInfoCmd(),
                band.setMotionCmd(), band.setClocksCmd(), band.setSedentaryReminderCmd(), band.setDrinkReminderCmd(),
                BandUtil.CMD_HEAD + BandUtil.CMD_GET_INIT_INFO, band.getStepsCmd(), band.getHistoryStepsCmd(),
                band.getHistorySleepStateCmd(), band.getHistorySleepCmd(), band.getSingleHeartRateCmd(),
                band.getHistorySportsKeysCmd());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        // Posted by FindPhoneActivity's stop button; only the sound stops here.
        if (event.key == MainEvent.STOP_FIND_PHONE) {
            stopFindPhone();
        }
    }

    /**
     * The watch asks for the phone: rings the alarm tone and opens FindPhoneActivity, whose stop button
     * posts MainEvent(STOP_FIND_PHONE).
     */
    private void startFindPhone() {
        // A player already set means it is ringing, so a second request opens no second player or
        // screen.
        if (mMediaPlayer != null) {
            return;
        }
        try {
            // Any failure while loading or starting the tone is logged, and the screen still opens
            // without sound.
            AssetFileDescriptor afd = getAssets().openFd(RINGTONE_NAME);
            mMediaPlayer = new MediaPlayer();
            // The alarm stream follows the alarm volume, not the media volume.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The asset descriptor can be closed once setDataSource has returned.
            afd.close();
            mMediaPlayer.setLooping(true);
            // prepare is synchronous, which the local asset allows.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            LogUtil.e("wl", "find phone ring: " + e);
        }
        startActivityForResult(new Intent(this, FindPhoneActivity.class), REQUEST_FIND_PHONE);
    }

    private void stopFindPhone() {
        // Does nothing when no ring was started.
        if (mMediaPlayer != null) {
            try {
                // stop throws IllegalStateException on a player that never got prepared; catching
                // it lets release still run.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtil.e("wl", "find phone ring: " + e);
            }
            mMediaPlayer.release();
            // Cleared so the next find-phone request can ring again.
            mMediaPlayer = null;
        }
    }
}
