/*
 * Sets up the whole app when its process starts. It turns on crash reporting, the social SDKs, two
 * image libraries, a keep-alive service, the server URL configuration and several wristband or
 * watch Bluetooth SDKs, in the fixed order laid out in onCreate. The object stores itself in the
 * static instance and mContext fields so that static helpers such as getContext and initBlueTooth
 * can reach it. BlePresenter listeners turn device events into broadcast Intents or preference
 * writes for other components to read. A number-to-name contacts map for CallPhoneReceiver is
 * filled on a pool thread, and logcat output can be copied to a file on request.
 */
package com.king.world.linkto.sports.app;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.norrifen.sdk.blesdk.base.callback.BleConnectionObserver;
import com.norrifen.sdk.blesdk.external.BlePresenter;
import com.norrifen.sdk.blesdk.external.callback.AgpsAutoSyncListener;
import com.norrifen.sdk.blesdk.external.callback.BatteryVolumeNotifyLitener;
import com.norrifen.sdk.blesdk.external.callback.FindPhoneListener;
import com.norrifen.sdk.blesdk.external.callback.HeartRateNotifyListener;
import com.norrifen.sdk.blesdk.external.callback.SettingsCallback;
import com.norrifen.sdk.blesdk.external.callback.SettingsListener;
import com.norrifen.sdk.blesdk.external.callback.StepNotifyListener;
import com.norrifen.sdk.blesdk.external.callback.WarnListener;
import com.norrifen.sdk.blesdk.protocol.BleConfig;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.garmetor.wristband2.WristbandApplication;
import com.garsavan.library.interfaces.FileManager;
import com.garsavan.library.interfaces.HttpRequestManager;
import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.interfaces.ThreadPoolFactory;
import com.garsavan.library.module.keepalive.DaemonEnv;
import com.garsavan.library.utils.LLog;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.king.world.linkto.sports.bean.ServiceUrlConfig;
import com.king.world.linkto.sports.db.dao.WatchClockDao;
import com.king.world.linkto.sports.libs.kct.KCTBluetoothService;
import com.king.world.linkto.sports.libs.phy.ble.BandBleCallBackImpl;
import com.king.world.linkto.sports.libs.phy.ble.BandUtil;
import com.king.world.linkto.sports.prefs.SharedPreferenceManager;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.receiver.CallPhoneReceiver;
import com.king.world.linkto.sports.service.TraceServiceImpl;
import com.jalrarel.main.BTNotificationApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends BTNotificationApplication {
    /**
     * Starts at 100; nothing in this class writes it, and the battery listener in initKr02SDK only
     * logs.
     */
    public static int CURRENT_BATTERY = 100;

    /**
     * Created in initKr02SDK during onCreate; the connection observer and the settings listener
     * both call through it, so it must not be replaced after registration.
     */
    public BlePresenter mBlePresenter;
    /**
     * Set in initKr02SDK to blesdk/ble.log under external storage, then passed to setDebugMode.
     */
    public String logPath;
    public List<String> contents = new ArrayList<>();
    public static boolean isBindDevice;//是否已绑定设备
    public static boolean isUnbandDevice;//解除绑定设备
    /**
     * Filled by initPhy and returned by getBandUtil; null until onCreate reaches initPhy.
     */
    private BandUtil bandUtil;
    /**
     * Created empty in initPhy, so it is null before that point in onCreate.
     */
    public LinkedList<String> mLinkedList;
    /**
     * Set near the start of onCreate; initBlueTooth and unInitBlueTooth dereference it, so they
     * must not run before onCreate.
     */
    public static MyApplication instance;
    public static boolean IsSupportPhysiologicalCycle = false;//判断当前设备是否支持经期相关功能

    public static int DEVICE_OTA_PLATFORMCODE = 0;
    public static String DEVICE_OTA_VERSION = "";
    public static String[] lastStepsBy6580;
    public static long codeLastTime;
    /**
     * 是否响应心率测量
     */
    public static boolean isCheckHeartRate6580;
    /**
     * 屏幕是否亮屏
     */
    public static boolean isScreenOn;//true 亮屏 false 熄屏
    /**
     * Broadcast once the band's parameter settings have been read back and saved to preferences,
     * so receivers can reload them.
     */
    public static final String ACTION_SMART_DEVICE_SETTINGS = "com.king.world.SMART_DEVICE_SETTINGS";

    /**
     * Registered with mBlePresenter at the end of initKr02SDK. agpsAutoSyncListener is read only
     * when a connection succeeds, so it is already initialised even though it is declared later in
     * the class.
     */
    private BleConnectionObserver observer = new BleConnectionObserver() {
        @Override
        public void onDisconnected() {
            LogUtil.i("wl", "----onDisconnected-----");
        }

        @Override
        public void onConnectSuccess(BluetoothDevice device) {
            LogUtil.i("wl", "----onConnectSuccess-----");

            // Runs on every successful connection, so AGPS auto-sync is opened again after each
            // reconnect.
            mBlePresenter.openAgpsAutoSync(true, agpsAutoSyncListener);
        }

        @Override
        public void onConnectFaild() {
            LogUtil.i("wl", "----onConnectFaild-----");
        }
    };

    /*蓝牙连接*/
    private static KCTBluetoothService mKCTBluetoothService;
    /**
     * Static so that the static initBlueTooth and unInitBlueTooth can pass the same connection
     * object to bindService and unbindService.
     */
    public static final ServiceConnection mKCTServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // If the binder is not a LocalBinder, the cast fails and the field stays unset. If
            // initialize throws, the field is set but the service is not initialised. Either way
            // the exception is only printed.
            try {
                mKCTBluetoothService = ((KCTBluetoothService.LocalBinder) service)
                        .getService();
                mKCTBluetoothService.initialize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName componentname) {
            // Android calls this when a bound service's connection is lost; it is not called by
            // unbindService.
            mKCTBluetoothService = null;
        }

    };

    @Override
    public void onCreate() {
        // The parent's setup finishes before anything below runs.
        super.onCreate();//调用父类的onCreate()
        LogUtil.i("wl", "MyApplication:onCreate()");
        // Both statics are set before any SDK starts, because initKCT further down can call
        // initBlueTooth, which uses instance.
        mContext = this;
        instance = this;
        //init Twitter
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                        "YOUR_TWITTER_CONSUMER_SECRET");
        Fabric.with(this, new Twitter(authConfig));

        final TwitterAuthConfig authConfig2 = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

        TweetUi tweetUi = new TweetUi();
        TwitterCore twitterCore = new TwitterCore(authConfig2);

        Fabric.with(this, twitterCore, tweetUi);
        TweetComposer composer = new TweetComposer();

        // This Fabric call adds Crashlytics along with the tweet composer kit.
        Fabric.with(this, new TwitterCore(authConfig2), composer, new Crashlytics());

        // 创建CrashHandler
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册CrashHandler
        crashHandler.setCustomCrashHanler(this);

        // The third argument turns off Bugly's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //设置log输出路径
        LLog.init(getPackageName());
        // Only queues the contacts load on a pool thread and returns at once, so
        // CallPhoneReceiver.phone_name may still be empty while startup continues.
        initPhoneList();//初始化电话簿
        // 默认的图片显示选项
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                // 设置图片可在内存中
                .cacheInMemory(true)
                // 设置图片也可在存储器
                .cacheOnDisc(true)
                // 不考虑EXIF方向信息
                .considerExifParams(false)
                // 仅使用IN_SAMPLE_INT 设置图片的缩放方式
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                // 设置图片的解码类型
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Disk folder for ImageLoader. It goes to UnlimitedDiscCache below, which puts no size cap
        // on what is stored there.
        File fireDir = new File(new FileManager().getAppDirectory(getApplicationContext(), false) + "xrrj/xrzz/image_cache");

        // Decoded images are capped at 480 by 800 in memory and on disk, and disk copies are saved
        // as PNG. Five threads run at priority NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO order
        // loads the most recently requested image first, and the weak memory cache lets the GC
        // reclaim bitmaps.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this.getApplicationContext())
                // 缓存用处理图像（屏幕宽度*高度）
                .memoryCacheExtraOptions(480, 800)
                // 缓存在磁盘到处理后的图像尺寸（屏幕宽度*高度）
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG,
                        50, null)
                // 设置线程池加载任务的大小
                .threadPoolSize(5)
                // 设置线程优先级加载任务（减2）
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
                .denyCacheImageMultipleSizesInMemory()
                // 设置加载显示图片队列进程
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                // 缓存到文件的目录
                .discCache(new UnlimitedDiscCache(fireDir))
                .defaultDisplayImageOptions(options).build();
        // 将配置类放在对象
        ImageLoader.getInstance().init(config);

        // Starts the keep-alive daemon around TraceServiceImpl. The last argument works out to 100
        // * 60 * 60 = 360000, and DaemonEnv decides its unit.
        DaemonEnv.initialize(this, TraceServiceImpl.class, 100 * 60 * 60);//开启保活服务
        // Without a stored token, the public key is fetched first and the URL config is requested
        // only if that succeeds. With a token, the URL config is requested directly. Both success
        // handlers save a ServiceUrlConfig only when status is the string "200".
        if (TextUtils.isEmpty(HttpRequestManager.getInstance(this).getToken())) {
            HttpRequestManager.getInstance(this).getPublicKeyByServer(new HttpRequestManager.HttpRequestCallbackListener() {
                @Override
                public void onSuccessJSONObject(JSONObject response) {
                    HttpRequestManager.getInstance(getApplicationContext()).getUrlConfig(new HttpRequestManager.HttpRequestCallbackListener() {
                        @Override
                        public void onSuccessJSONObject(JSONObject responseObject) {
                            LogUtil.i("wl", "------网络框架初始化成功-----");
                            try {
                                // The response is read twice. org.json reads the status field, and
                                // the Gson tree from JsonUtil maps the data object onto
                                // ServiceUrlConfig.
                                JsonObject jsonObject = JsonUtil.toJsonObject(responseObject.toString());
                                LogUtil.i("wl", "------getUrlConfig------" + responseObject.toString());
                                // getString throws JSONException when status is missing; the catch
                                // below only prints it, so no config is saved.
                                String status = responseObject.getString("status");
                                if ("200".equals(status)) {
                                    ServiceUrlConfig config = JsonUtil.toModel(jsonObject.getAsJsonObject("data"), ServiceUrlConfig.class);
                                    SharedPreferencesUtils.setServiceUrlConfig(config);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            // Fails only the URL-config step; the public key was already fetched
                            // by then.
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFail(String errorMsg) {
                    // When the key fetch fails, the URL config is never requested on this path.
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            HttpRequestManager.getInstance(getApplicationContext()).getUrlConfig(new HttpRequestManager.HttpRequestCallbackListener() {
                @Override
                public void onSuccessJSONObject(JSONObject responseObject) {
                    LogUtil.i("wl", "------网络框架初始化成功-----");
                    try {
                        // Same parsing as the no-token branch: the status string must equal "200"
                        // before the data object is mapped and saved.
                        JsonObject jsonObject = JsonUtil.toJsonObject(responseObject.toString());
                        LogUtil.i("wl", "------getUrlConfig------" + responseObject.toString());
                        String status = responseObject.getString("status");
                        if ("200".equals(status)) {
                            ServiceUrlConfig config = JsonUtil.toModel(jsonObject.getAsJsonObject("data"), ServiceUrlConfig.class);
                            SharedPreferencesUtils.setServiceUrlConfig(config);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    LogUtil.i("wl", "----------onFail------" + errorMsg);
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Runs after the HTTP requests are issued. Those requests finish asynchronously, so their
        // callbacks may arrive before or after this setup.
        instantiateManagers();//注册facebook

        // Order matters: mBlePresenter must exist before any connection event reaches observer.
        // The KCT SDK starts only for certain watch types, and the band utility and the
        // WristbandApplication SDK come last.
        initKr02SDK();//初始化kr02sdk
        initKCT();//初始化KCT Bluetooth SDK
        initPhy();//初始化菲瑞特手环
        initTuoBuSdk();
    }

    /**
     * 初始化Facebook、Fresco、SharedPreferences和Twitter
     */
    private void instantiateManagers() {
        // FacebookSdk and Fresco take the application itself as their context.
        FacebookSdk.sdkInitialize(this);

        Fresco.initialize(this);

        // Starts the app's SharedPreferenceManager singleton with the application context so it
        // does not hold a component's context.
        SharedPreferenceManager.getSharedInstance().initiateSharedPreferences(this.getApplicationContext());

        TwitterAuthConfig authConfig =
                new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                        "YOUR_TWITTER_CONSUMER_SECRET");
        Fabric.with(this, new Twitter(authConfig));
    }

    /**
     * Returns null if called before onCreate has assigned mContext.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Builds the BlePresenter and attaches one listener per kind of device notification. Steps,
     * heart rate and find-phone events become broadcasts. A fired alarm closes the matching local
     * clock, and a parameter-settings change is read back into preferences. File debug logging is
     * then enabled and observer is registered last.
     */
    private void initKr02SDK() {
        mBlePresenter = new BlePresenter(getApplicationContext());
        // Only logs the charging flag and level; CURRENT_BATTERY is not updated.
        mBlePresenter.setBatteryVolumeNotifyListener(new BatteryVolumeNotifyLitener() {
            @Override
            public void onNotifyBattaryQuantity(boolean chargingButtary, int volume) {
                LogUtil.i("wl", "----onNotifyBattaryQuantity----" + "是否充电：" + chargingButtary + "------电量：" + volume);

            }
        });

        mBlePresenter.setStepNotifyListener(new StepNotifyListener() {
            @Override
            public void onNotifyStep(int steps, int distance, int calories) {
                LogUtil.i("wl", "----onNotifyStep----" + " stepCount=" + steps + " distance=" + distance + " calorie=" + calories);

                // The extra keys are stepCount, distance and calorie (singular). Receivers must
                // use these exact names.
                Intent intent = new Intent("com.king.world.cb.device.SEND_STEPS");
                intent.putExtra("stepCount", steps);
                intent.putExtra("distance", distance);
                intent.putExtra("calorie", calories);

                sendBroadcast(intent);
            }
        });

        mBlePresenter.setHeartRateNotifyListener(new HeartRateNotifyListener() {
            @Override
            public void onNotifyHeartRate(int heartRate) {
                LogUtil.i("wl", "----onNotifyHeartRate------" + heartRate);
                // Sent on every heart-rate notification, with the value under the heartRate extra.
                Intent intent = new Intent("com.king.world.cb.device.SEND_HEART_RATE");
                intent.putExtra("heartRate", heartRate);
                sendBroadcast(intent);
            }
        });

        // Start and stop events use separate actions, FIND_PHONE and STOP_FIND_PHONE, so receivers
        // must register for both.
        mBlePresenter.setFindPhoneListener(new FindPhoneListener() {
            @Override
            public void onNotifyStopFindPhone() {
                LogUtil.i("wl", "------onNotifyStopFindPhone--------");

                Intent findPhone = new Intent("com.king.world.cb.device.STOP_FIND_PHONE");
                sendBroadcast(findPhone);
            }

            @Override
            public void onNotifyStartFindPhone() {

                LogUtil.i("wl", "------onNotifyStartFindPhone--------");
                Intent findPhone = new Intent("com.king.world.cb.device.FIND_PHONE");
                sendBroadcast(findPhone);
            }
        });

        mBlePresenter.setWarnListener(new WarnListener() {
            @Override
            public void onAlarmclockWarn(long id) {
                LogUtil.i("wl", "---onAlarmclockWarn------" + id);
                // A fresh DAO is built for each event, and the fired alarm's id from the device
                // goes to closeWatchClockById.
                WatchClockDao clockDao = new WatchClockDao(getApplicationContext());
                clockDao.closeWatchClockById(id);
            }

            @Override
            public void onLongTimeSitWarn(int type) {
                //长时间久坐提醒
            }

            @Override
            public void onMedicineWarn(int id, int level, int type, int hour, int minute, int minutes) {
            }

            @Override
            public void onNeedStopLongTimeSitWarn() {

            }

            @Override
            public void onNeedStopMedicineWarn() {

            }

            @Override
            public void onNeedStopAlarmClock() {

            }
        });

        mBlePresenter.setSettingsListener(new SettingsListener() {

            @Override
            public void onSettingsChangedByDevice(byte type) {
                LogUtil.i("wl", "----onSettingsChangedByDevice-----");
                // Only SETTING_TYPE_PARAMS changes cause a read-back; any other type byte is
                // ignored.
                if (type == BleConfig.SETTING_TYPE_PARAMS) {
                    mBlePresenter.getSettings(type, new SettingsCallback() {

                        @Override
                        public void onOperationFailed(int errorCode) {
                            LogUtil.i("wl", "------onOperationFailed-------" + errorCode);
                        }

                        @Override
                        public void onGetSettings(int height, int weight, int language, int timeMode,
                                                  int screenMode, int longtimeSit, int taiwanState, int restHourStart,
                                                  int restMinuteStart, int restHourEnd, int restMinutesEnd,
                                                  int notiToggle, int interval) {
                            // Only taiwanState == 1 turns the screen setting on. For example, 0 or
                            // 2 both save false.
                            if (taiwanState == 1) {
                                SharedPreferencesUtils.setScreenSettings(true);
                            } else {
                                SharedPreferencesUtils.setScreenSettings(false);
                            }

                            //是否开启心率监测
                            if (interval > 0) {
                                SharedPreferencesUtils.setHeartRateMonitoring(true);
                            } else {
                                SharedPreferencesUtils.setHeartRateMonitoring(false);
                            }
                            // Sent after both preferences are written, so a receiver that reads
                            // them sees the new values.
                            sendBroadcast(new Intent(ACTION_SMART_DEVICE_SETTINGS));
                            StringBuffer sb = new StringBuffer("获取手环设置：");
                            sb.append(" height=" + height);
                            sb.append(" weight=" + weight);
                            sb.append(" language=" + language);
                            sb.append(" timeMode=" + timeMode);
                            sb.append(" screenMode=" + screenMode);
                            sb.append(" longtimeSit=" + longtimeSit);
                            sb.append(" taiwanState=" + taiwanState);
                            // The rest window is logged only when taiwanState is 1, and it is
                            // appended with no leading space.
                            if (taiwanState == 1)
                                sb.append("restTime=" + restHourStart + ":" + restMinuteStart + " - " + restHourEnd + ":" + restMinutesEnd);
                            sb.append(" notiToggle=" + notiToggle).append(" interval=" + interval);

                            LogUtil.i("wl", "------onGetSettings-----" + sb.toString());
                        }
                    });
                }
            }
        });


        logPath = new File(Environment.getExternalStorageDirectory(), "blesdk/ble.log").getAbsolutePath();
        // The second argument is 1024 * 1024 = 1,048,576.
        mBlePresenter.setDebugMode(logPath, 1024 * 1024L);

        // Registered after all listeners are in place, so the first connection callback finds them
        // ready.
        mBlePresenter.registerBleConnectionObserver(observer);
    }


    /**
     * The stored watch type is compared as a string against "13" through "21", every value in that
     * range. For example, "16" starts the KCT SDK and binds the service, while "12" or "013" skips
     * both. getWatchType is called again for each comparison.
     */
    public void initKCT() {//仅KCT手表类型需要初始化KCT SDK
        if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15")
                || SharedPreferencesUtils.getWatchType().equals("13") || SharedPreferencesUtils.getWatchType().equals("16")
                || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18")
                || SharedPreferencesUtils.getWatchType().equals("19")
                || SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21")) {
            // The KCT manager is initialised before the service is bound, because the service may
            // use it as soon as it is bound.
            KCTBluetoothManager.getInstance().init(this);
            initBlueTooth();
        }
    }

    private void initPhy() {
        // The same BandBleCallBackImpl callback is attached to the BandUtil instance kept in
        // bandUtil.
        bandUtil = BandUtil.getBandUtil(this);
        bandUtil.setBandBleCallBack(BandBleCallBackImpl.getBandBleCallBack());
        mLinkedList = new LinkedList<>();
    }

    public BandUtil getBandUtil() {
        return bandUtil;
    }

    public static void initBlueTooth() {
        // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later
        // through mKCTServiceConnection, so mKCTBluetoothService is still unset when this returns.
        Intent gattServiceIntent = new Intent(instance, KCTBluetoothService.class);
        instance.bindService(gattServiceIntent, mKCTServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void unInitBlueTooth() {
        // Must follow a matching initBlueTooth. Android throws IllegalArgumentException when asked
        // to unbind a connection that is not bound.
        instance.unbindService(mKCTServiceConnection);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("wl", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds CallPhoneReceiver.phone_name, which maps phone numbers to contact display names, off
     * the main thread.
     */
    private void initPhoneList() {
        Runnable phoneListRunnable = new Runnable() {
            public void run() {
                // Skips the load if the map already exists, so it is filled at most once per
                // process, even when called again.
                if (com.king.world.linkto.sports.receiver.CallPhoneReceiver.phone_name != null) {
                    return;
                }
                // The map is published before it is filled, so a lookup during the query sees only
                // the rows added so far.
                com.king.world.linkto.sports.receiver.CallPhoneReceiver.phone_name = new HashMap<String, String>();

                //获得手机的联系人信息
                Cursor cursor = null;

                try {

                    // A null projection returns every column. Any exception, such as a
                    // SecurityException when contacts permission is missing, is printed and leaves
                    // the map partly filled.
                    cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

                    while (cursor.moveToNext()) {
                        //取出电话号码
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Rows without a number are skipped. Only spaces are removed from numbers,
                        // so "555 0100" becomes "5550100" but "555-0100" keeps its dash.
                        if (number == null) {
                            continue;
                        }
                        //去除空格
                        number = number.replaceAll(" ", "");
                        //取出联系人名字
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                        // When two rows share a number, the later row's name replaces the earlier
                        // one.
                        com.king.world.linkto.sports.receiver.CallPhoneReceiver.phone_name.put(number, name);
                    }//end while

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the cursor is released whether the loop ends normally
                    // or throws.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }//end run
        };

        // Runs on the shared pool from ThreadPoolFactory, not on the main thread.
        ThreadPoolFactory.getCommonThreadPool().execute(phoneListRunnable);
    }

    //保存蓝牙连接的log 日志
    public void saveKctSDKLogs() {
        // Runs on a new thread. It starts logcat at verbose level, filtered by --pid to this
        // process's id, and copies its output through writeToLocal.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Process process = null;
                try {
                    LogUtil.i("wl", "kct日志文件创建11111");
                    // The pid comes from android.os.Process; the bare Process type here is
                    // java.lang.Process.
                    process = Runtime.getRuntime().exec("logcat *:v --pid="+android.os.Process.myPid());
                    InputStream input=process.getInputStream();
                    // The file is log/kctLog.txt under LLog's root on external storage. If the log
                    // folder does not exist, FileOutputStream throws and the catch below logs the
                    // message.
                    String root = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+LLog.getRootPath()+File.separator+"log"+File.separator+"kctLog"+".txt";
                    MyApplication.writeToLocal(root,input);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("wl", "kct日志文件创建22222："+e.toString());
                } finally {
                    if (process != null) {
                        // Destroying the logcat process in finally ends the child process even
                        // when the copy fails.
                        process.destroy();
                    }
                }
            }
        }.start();
    }
    /**
     * Copies the stream to path, overwriting any existing file. Each read takes at most 1024
     * bytes, so 2500 bytes usually arrive as 1024, 1024 and 452, and each chunk is flushed right
     * away. Both streams are closed even if writing fails.
     */
    private static void writeToLocal(String path,InputStream input) throws IOException {
        final int len = 1024;
        byte[] bs = new byte[len];
        try {
            FileOutputStream ops = new FileOutputStream(path);
            try {
                int count = -1;
                while ((count = input.read(bs)) != -1) {
                    ops.write(bs, 0, count);
                    ops.flush();
                }
            } finally {
                ops.close();
            }
        } finally {
            input.close();
        }
        // Reached only when the copy ends without an exception.
        LogUtil.i("wl", "kct日志文件创建333333");
    }

    //私有成员变量
    private static Context mContext;
    private static final String TWITTER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Passed to openAgpsAutoSync on each successful connection. Every callback only logs, to
     * LogUtil and to LLog (set up in onCreate), and changes no state.
     */
    AgpsAutoSyncListener agpsAutoSyncListener = new AgpsAutoSyncListener() {
        @Override
        public void updateDownloadAgpsDataFormInternetProgress(int total,
                                                               int current) {
            // 这里是下载agps数据的进度更新;
            LogUtil.i("wl", "AGPS下载：" + current + "/" + total);
            // total and current are ints here; the band upload progress below uses longs.
            LLog.i("wl", "AGPS下载：" + current + "/" + total);
        }

        @Override
        public void onUploadToBleSuccess() {
            // 这里是通知agps更新完成;
            LogUtil.i("wl", "-------onUploadToBleSuccess---AGPS更新完成---");
            LLog.i("wl", "-------onUploadToBleSuccess---AGPS更新完成---");
        }

        @Override
        public void onUploadToBleProgressChanged(long total, long current) {
            // 这里是agps数据同步到手环的进度;
            LogUtil.i("wl", "AGPS同步到手环：" + current + "/" + total);
            // Progress is logged as current/total, for example 512/2048.
            LLog.i("wl", "AGPS同步到手环：" + current + "/" + total);
        }

        @Override
        public void onUploadToBleFailed(int errorCode, String errorMsg) {
            // 这里是agps更新失败;
            LogUtil.i("wl", "-------onUploadToBleFailed---AGPS更新失败---");
            LLog.i("wl", "-------onUploadToBleFailed---AGPS更新失败---");
        }

        @Override
        public void onStartUploadToBle() {
            // 这里是通知开始更新AGPS数据包到设备端;
            LogUtil.i("wl", "-------onStartUploadToBle---AGPS开始更新到设备---");
            LLog.i("wl", "-------onStartUploadToBle---AGPS开始更新到设备---");
        }

        @Override
        public void onStartDownloadAgpsDataFormInternet() {
            // 这里是开始下载agps数据包;
            LogUtil.i("wl", "-------onStartDownloadAgpsDataFormInternet---AGPS开始下载AGPS最新数据包---");
            LLog.i("wl", "-------onStartDownloadAgpsDataFormInternet---AGPS开始下载AGPS最新数据包---");
        }

        @Override
        public void onDownloadAgpsDataFormInternetFinished() {
            // 这里是下载agps数据包完成;
            LogUtil.i("wl", "-------onDownloadAgpsDataFormInternetFinished---AGPS下载AGPS数据包完成---");
            LLog.i("wl", "-------onDownloadAgpsDataFormInternetFinished---AGPS下载AGPS数据包完成---");
        }

        @Override
        public void onDownloadAgpsDataFormInternetFailed() {
            // 这里下载agps数据包失败;
            LogUtil.i("wl", "-------onDownloadAgpsDataFormInternetFailed---AGPS下载AGPS数据包失败---");
            LLog.i("wl", "-------onDownloadAgpsDataFormInternetFailed---AGPS下载AGPS数据包失败---");
        }
    };
    /**
     * Runs last in onCreate and leaves the WristbandApplication SDK's debug output switched on.
     */
    private void initTuoBuSdk(){
        WristbandApplication.init(this);
        WristbandApplication.setDebugEnable(true);
    }

}
