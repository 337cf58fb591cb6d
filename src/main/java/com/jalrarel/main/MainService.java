/*
 * Connects the phone to a watch over the WearableManager link. Outgoing commands come in as
 * broadcasts and are sent through that link. Incoming byte chunks are decoded into text on the
 * main looper, collected in mRx and cut into frames, each of which has five header tokens followed
 * by that many characters of payload. onWatchData picks a handler from the payload's first two
 * comma fields and calls into Fs08DeviceController, which both parses the payload and sends the
 * reply. Steps and battery values from broadcasts and watch answers feed one ongoing status
 * notification. The call and SMS receivers are static and registered on the application context,
 * so they do not depend on which instance started them.
 */
package com.jalrarel.main;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalrarel.app.notification.NotificationDataManager;
import com.jalrarel.app.notification.NotificationReceiver1818;
import com.jalrarel.app.notification.NotificationSyncList;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.notification.NotificationData;
import com.mediatek.wearable.WearableListener;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's service for the MediaTek watches (FS08 and the legacy types), started with the
 * application. It
 * - sends the text commands broadcast as ACTION_BLUETOOTH_SEND_EXCD_CMD (EXTRA_DATA: "KCT_PEDOMETER
 *   kct_pedometer 0 0 &lt;length&gt; &lt;payload&gt;") over the MediaTek link as they are;
 * - reads the watch's frames, in the same form ("&lt;tag&gt; &lt;tag&gt; 0 0 &lt;length&gt; &lt;payload&gt;", tag
 *   kct_pedometer in either case, length in characters), and hands each payload to
 *   Fs08DeviceController: "GET,&lt;n&gt;,…" answers (0 info with battery, 10 today's steps, 11 history
 *   steps "total,page,…", 12 sleep status, 13 sleep "total,page,…", 14 heart rate, 17 workout index
 *   "mode,mode…", 18 workout pages "mode,total,page,…"), "SEND,10|12,…" live steps and heart rate,
 *   and the watch's own requests "SET,10" user info, "SET,14,1|2|0" camera, "SET,40,1|0" find phone;
 * - on link up posts MainEvent(CONNECTED) and pushes the phone's time; on loss MainEvent(CONNECT_LOST);
 * - shows the ongoing steps/goal/battery notification (ACTOIN_UPDATE_NOTIFICATION, and the FS08's own
 *   steps and battery answers);
 * - forwards incoming calls and SMS to the watch as notifications while switched on: the call service
 *   listens to phone-state changes (ringing pushes "number", answered or idle withdraws it), the SMS
 *   service to received messages (sender and text).
 */
public class MainService extends Service {

    private static final String TAG = "MainService";
    public static final String ACTION_SEND_EXCD_CMD = "com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.jalrarel.ACTOIN_UPDATE_NOTIFICATION";
    private static final String CHANNEL = "watch_status";
    private static final int STATUS_NOTIFICATION_ID = 1;
    /** Id of the one call notification on the watch. */
    private static final int CALL_MSG_ID = 0x7fff0000;
    /**
     * Set to the real service in onCreate and cleared in onDestroy; outside that window it may
     * hold a bare instance built by getInstance.
     */
    private static MainService sInstance;

    /**
     * Every received chunk is posted to this main-looper handler, so decode and readFrames run one
     * after another on a single thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Decoded text not yet used up as a whole frame; readFrames removes each frame from the front
     * once its payload is complete.
     */
    private final StringBuilder mRx = new StringBuilder();
    /**
     * REPLACE means a bad byte sequence becomes a replacement character instead of aborting the
     * decode.
     */
    private final CharsetDecoder mDecoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    /** Trailing bytes of a character not yet complete, kept for the next chunk. */
    private byte[] mPending = new byte[0];
    /** The call and SMS forwarding live on the application context, so they work from any instance. */
    private static BroadcastReceiver sCallReceiver;
    private static BroadcastReceiver sSmsReceiver;
    /**
     * Static so numbering continues across instances; it starts one above CALL_MSG_ID and is
     * incremented for every forwarded sender.
     */
    private static int sSmsMsgId = 0x7fff0001;
    private int mStep;
    /**
     * -1 means the battery level is not known yet; showStatus leaves out the percentage while the
     * value is negative.
     */
    private int mBattery = -1;
    private Activity mTopActivity;
    /**
     * The activity the remote camera was opened on, kept so the close request goes to that
     * activity even if another one has been resumed since.
     */
    private Activity mCameraHost;

    /**
     * The running service; before the system has created it, an unattached instance whose call and
     * SMS switches work all the same.
     */
    public static synchronized MainService getInstance() {
        // The bare instance never goes through onCreate; its start and stop methods still work
        // because they only use static fields and the application context from app().
        if (sInstance == null) sInstance = new MainService();
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces any bare instance made earlier, so later getInstance callers get the attached
        // service.
        sInstance = this;
        IntentFilter filter = new IntentFilter(ACTION_SEND_EXCD_CMD);
        filter.addAction(ACTION_UPDATE_NOTIFICATION);
        // Registered on the service's own context; onDestroy unregisters this same receiver.
        register(this, mCommandReceiver, filter);
        WearableManager.getInstance().registerWearableListener(mWearableListener);
        WearableManager.getInstance().registerDataListener(mDataListener);
        ((Application) getApplicationContext()).registerActivityLifecycleCallbacks(mActivityCallbacks);
        // The start methods return early when a receiver already exists, so forwarding switched on
        // earlier through a bare instance is not registered twice.
        if (BTNotificationApplication.isNotifyCall()) startCallService();
        if (BTNotificationApplication.isNotifySMS()) startSmsService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after killing it; the start intent carries
        // nothing, and all work comes through the registered receivers and listeners.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The receivers are static, so destroying the service ends call and SMS forwarding for the
        // whole app; stopping the call service also withdraws a call notification still on the
        // watch.
        stopCallService();
        stopSmsService();
        unregisterReceiver(mCommandReceiver);
        WearableManager.getInstance().unregisterWearableListener(mWearableListener);
        WearableManager.getInstance().unregisterDataListener(mDataListener);
        ((Application) getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityCallbacks);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(STATUS_NOTIFICATION_ID);
        sInstance = null;
        super.onDestroy();
    }

    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SEND_EXCD_CMD.equals(intent.getAction())) {
                byte[] data = intent.getByteArrayExtra("EXTRA_DATA");
                // A false result from sendData is taken to mean no link; the command is logged and
                // dropped, not queued.
                if (data != null && !WearableManager.getInstance().sendData(data)) {
                    Log.i(TAG, "watch not connected, not sent: " + new String(data, StandardCharsets.UTF_8));
                }
            } else {
                // Each extra is optional: a missing step or battery keeps the last known value,
                // and a missing targetSteps falls back to the stored goal.
                mStep = intent.getIntExtra("step", mStep);
                mBattery = intent.getIntExtra("battery", mBattery);
                showStatus(intent.getIntExtra("targetSteps", stepGoal()));
            }
        }
    };

    private final WearableListener mWearableListener = new WearableListener() {
        @Override
        public void onModeSwitch(int newMode) {
        }

        @Override
        public void onConnectChange(int oldStatus, int newStatus) {
            if (newStatus == WearableManager.STATE_CONNECTED) {
                // A new link starts with an empty buffer and no carried bytes, so a half frame
                // from the old link is not joined to the first bytes of the new one.
                mRx.setLength(0);
                mPending = new byte[0];
                EventBus.getDefault().post(new MainEvent(MainEvent.CONNECTED));
                // The device info request is answered as GET,0, which sets the battery and
                // refreshes the notification.
                Fs08DeviceController.INSTANCE.synTimeCmd(MainService.this);
                Fs08DeviceController.INSTANCE.getDeviceInfoCmd(MainService.this);
            } else if (newStatus == WearableManager.STATE_CONNECT_LOST) {
                EventBus.getDefault().post(new MainEvent(MainEvent.CONNECT_LOST));
            }
        }

        @Override
        public void onDeviceChange(BluetoothDevice device) {
        }

        @Override
        public void onDeviceScan(BluetoothDevice device) {
        }
    };

    /** Bytes may come on the link's own thread and split anywhere; they are joined on the main thread. */
    private final WearableManager.DataListener mDataListener = new WearableManager.DataListener() {
        @Override
        public void onReceive(final byte[] data) {
            // The listener does not copy the array; the posted runnable reads it later on the main
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRx.append(decode(data));
                    readFrames();
                }
            });
        }
    };

    private String decode(byte[] data) {
        // Carried bytes go first. Example: a 3-byte character arrives split 2+1. The first call
        // leaves those 2 bytes unread, stores them in mPending and returns nothing for them; the
        // next call prepends them and returns the character.
        ByteBuffer in = ByteBuffer.allocate(mPending.length + data.length);
        in.put(mPending).put(data).flip();
        // Each input byte yields at most one char, so the one extra slot of room means the output
        // buffer never overflows.
        CharBuffer out = CharBuffer.allocate(in.remaining() + 1);
        // Reset before each call because the incomplete bytes are carried in mPending, not in the
        // decoder's state.
        mDecoder.reset();
        // With endOfInput false, an incomplete sequence at the end stays unread in the input
        // instead of being replaced as malformed.
        mDecoder.decode(in, out, false);
        mPending = new byte[in.remaining()];
        in.get(mPending);
        out.flip();
        return out.toString();
    }

    private void readFrames() {
        while (true) {
            int end = -1;
            // The header is five space-separated tokens. For example, in "KCT_PEDOMETER
            // kct_pedometer 0 0 5 GET,0" the fifth space is at index 33, head[4] is "5", and the
            // payload is the 5 characters from index 34 to 39.
            for (int i = 0; i < 5; i++) {
                end = mRx.indexOf(" ", end + 1);
                // Fewer than five spaces so far: the buffer is kept until more data arrives.
                if (end < 0) return;
            }
            String[] head = mRx.substring(0, end).split(" ");
            int length;
            try {
                // The length counts characters, because mRx holds decoded text, not bytes.
                length = Integer.parseInt(head[4]);
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad frame dropped: " + mRx);
                // The whole buffer is discarded, including any later frames already in it; parsing
                // starts again from the next chunk.
                mRx.setLength(0);
                return;
            }
            // An incomplete payload stays in the buffer until the next chunk completes it.
            if (mRx.length() < end + 1 + length) return;
            String payload = mRx.substring(end + 1, end + 1 + length);
            // The frame is removed before the tag check, so frames with other tags are consumed
            // and ignored.
            mRx.delete(0, end + 1 + length);
            if ("kct_pedometer".equalsIgnoreCase(head[0]) && "kct_pedometer".equalsIgnoreCase(head[1])) {
                onWatchData(payload);
            }
        }
    }

    /** One payload from the watch, to Fs08DeviceController's analysis and its acknowledgement. */
    void onWatchData(String content) {
        Log.i(TAG, "watch: " + content);
        Fs08DeviceController c = Fs08DeviceController.INSTANCE;
        String[] s = content.split(",");
        // At least two comma fields are needed to build the key, for example "GET,0,85" gives the
        // key "GET,0".
        if (s.length < 2) return;
        String key = s[0] + "," + s[1];
        switch (key) {
            case "GET,0":
                // For "GET,0,85" the battery becomes 85 and is also copied to
                // MyApplication.CURRENT_BATTERY; if the third field is not numeric the battery is
                // left alone, but the device info analysis still runs.
                if (s.length > 2 && s[2].matches("\\d+")) {
                    mBattery = Integer.parseInt(s[2]);
                    MyApplication.CURRENT_BATTERY = mBattery;
                    showStatus(stepGoal());
                }
                c.onDeviceInfoAnalysis();
                break;
            case "GET,10":
                c.onCurrentStepsAnalysis(this, content);
                c.getCurrentStepsCallBackCmd(this);
                // The last field is split on "|"; only when it has exactly five parts is the
                // second part taken as today's steps, for example "a|1234|b|c|d" gives 1234.
                String[] last = s[s.length - 1].split("\\|");
                if (last.length == 5 && last[1].matches("\\d+")) {
                    mStep = Integer.parseInt(last[1]);
                    showStatus(stepGoal());
                }
                break;
            case "GET,11":
                // A page with fewer than four fields is dropped without an acknowledgement.
                if (s.length < 4) return;
                // One page comes whole; the count and page number are left out of what is parsed.
                c.onHistoryStepsAnalysis(this, content, s, content.replaceFirst("^GET,11,[^,]*,[^,]*", "GET,11"));
                // The acknowledgement echoes the payload's total and page fields.
                c.getHistoryStepsCallBackCmd(this, s[2], s[3]);
                break;
            case "GET,12":
                c.onSleepStatusAnalysis(this, content);
                break;
            case "GET,13":
                c.onHistorySleepAnalysis(this, content);
                // The analysis always runs, but the acknowledgement is sent only when the total
                // and page fields are present.
                if (s.length > 3) c.getHistorySleepCallBackCmd(this, s[2], s[3]);
                break;
            case "GET,14":
                c.onHistoryHeartRateAnalysis(this, content);
                c.getHistoryHeartRateCallBackCmd(this);
                break;
            case "GET,17":
                // The modes of the workouts stored on the watch; each is fetched after the last upload.
                if (s.length > 2 && !s[2].isEmpty()) c.synSportData(this, s[2]);
                break;
            case "GET,18":
                if (s.length < 5) return;
                // "end" is passed when the page field equals the total field, compared as strings;
                // for example "GET,18,m,3,3,..." is the last page.
                c.onSportsDataAnalysis(this, s[3].equals(s[4]) ? "end" : "next", s, content);
                break;
            case "SEND,10":
                c.onRealTimeStepsAnalysis();
                break;
            case "SEND,12":
                if (s.length > 2) c.onRealTimeHeartRateAnalysis(this, s[2]);
                break;
            case "SET,10":
                c.onUserInfoAnalysis(content);
                c.synUserInfoCallBackCmd(this);
                break;
            case "SET,14":
                String mode = s.length > 2 ? s[2] : "";
                // The camera opens only when an activity has been resumed; that activity becomes
                // the host used later to close it.
                if ("1".equals(mode) && mTopActivity != null) {
                    mCameraHost = mTopActivity;
                    c.onOpenRemoteCameraAnalysis(mCameraHost);
                } else if ("2".equals(mode)) {
                    c.onPhotographAnalysis(this);
                } else if ("0".equals(mode) && mCameraHost != null) {
                    c.onCloseRemoteCameraAnalysis(mCameraHost);
                    mCameraHost = null;
                }
                // Acknowledged for every SET,14, including unknown modes and open requests with no
                // activity to host the camera.
                c.cameraUsedCallBackCmd(this);
                break;
            case "SET,40":
                // Any value other than "1", including a missing one, stops find-phone.
                if (s.length > 2 && "1".equals(s[2])) {
                    BluetoothDevice d = WearableManager.getInstance().getRemoteDevice();
                    // String.valueOf turns a null device name into "null"; with no remote device
                    // an empty name is passed.
                    c.onStartFindPhoneAnalysis(this, d == null ? "" : String.valueOf(d.getName()));
                    c.startFindPhoneCallBackCmd(this);
                } else {
                    c.onStopFindPhoneAnalysis(this);
                    c.stopFindPhoneCallBackCmd(this);
                }
                break;
            default:
                break;
        }
    }

    private static int stepGoal() {
        try {
            // parseInt throws NumberFormatException for both null and non-numeric text, so either
            // gives a goal of 0.
            return Integer.parseInt(SharedPreferencesUtils.getStepGoal());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The ongoing notification: today's steps against the goal, and the watch's battery. */
    private void showStatus(int target) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder b;
        // A channel is required from API 26; creating one again with an existing id is allowed, so
        // this runs on every update.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(this, CHANNEL);
        } else {
            b = new Notification.Builder(this);
        }
        // For example, 3200 steps, a target of 8000 and a battery of 85 give "3200 / 8000" plus
        // the step string plus "   85%".
        String text = mStep + " / " + target + getString(R.string.step)
                + (mBattery >= 0 ? "   " + mBattery + "%" : "");
        // The fixed id makes each update replace the previous status notification instead of
        // adding another.
        nm.notify(STATUS_NOTIFICATION_ID, b.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(getString(R.string.app_name)).setContentText(text)
                .setOngoing(true).build());
    }

    private final Application.ActivityLifecycleCallbacks mActivityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            mTopActivity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the references so a destroyed activity is neither kept alive nor used as the
            // camera host.
            if (mTopActivity == activity) mTopActivity = null;
            if (mCameraHost == activity) mCameraHost = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    private static Context app() {
        // The static receivers and the send paths all use this application context, never the
        // service's own.
        return BTNotificationApplication.getInstance();
    }

    public void startCallService() {
        // Returns at once when forwarding is already on.
        if (sCallReceiver != null) return;
        sCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    // Ringing without a number sends nothing; the number is used as both title and
                    // content, under the one fixed id that withdrawCall looks for.
                    if (number != null) send(NotificationReceiver1818.CALL, CALL_MSG_ID, number, number);
                } else {
                    // Any other state, including offhook, idle or a missing state, withdraws the
                    // call notification.
                    withdrawCall();
                }
            }
        };
        register(app(), sCallReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    public void stopCallService() {
        if (sCallReceiver == null) return;
        app().unregisterReceiver(sCallReceiver);
        sCallReceiver = null;
        // Also removes a call notification still on the watch, so switching off mid-ring does not
        // leave it there.
        withdrawCall();
    }

    public void startSmsService() {
        if (sSmsReceiver != null) return;
        sSmsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                if (parts == null) return;
                // A long message comes in several parts; join them per sender.
                Map<String, StringBuilder> bySender = new LinkedHashMap<>();
                for (SmsMessage part : parts) {
                    // Null parts are skipped; the LinkedHashMap keeps senders in the order their
                    // first part arrived.
                    if (part == null) continue;
                    String from = part.getDisplayOriginatingAddress();
                    StringBuilder body = bySender.get(from);
                    if (body == null) bySender.put(from, body = new StringBuilder());
                    body.append(part.getDisplayMessageBody());
                }
                for (Map.Entry<String, StringBuilder> e : bySender.entrySet()) {
                    // Each sender's joined text is sent under a new id.
                    send(NotificationReceiver1818.SMS, sSmsMsgId++, e.getKey(), e.getValue().toString());
                }
            }
        };
        register(app(), sSmsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void stopSmsService() {
        if (sSmsReceiver == null) return;
        app().unregisterReceiver(sSmsReceiver);
        sSmsReceiver = null;
    }

    private static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a dynamic receiver needs an export flag; these receivers are registered as
        // not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private static void send(String packageName, int msgId, String title, String content) {
        NotificationData data = new NotificationData();
        data.setPackageName(packageName);
        data.setMsgId(msgId);
        data.setTitle(title);
        data.setContent(content);
        data.setWhen(System.currentTimeMillis());
        // The message time is the moment of sending, and a new NotificationDataManager is built
        // for every send.
        new NotificationDataManager(app()).sendNotificationData(data);
    }

    private static void withdrawCall() {
        NotificationSyncList list = NotificationSyncList.getInstance();
        // Looks for the call entry in the sync list; if there is none, nothing is sent, so
        // withdrawing twice does nothing.
        for (NotificationData d : list.getSyncList()) {
            if (d.getMsgId() == CALL_MSG_ID) {
                // Deletes the call on the watch, removes it from the list by its id as a string
                // and saves the list; the return ends the search at the first match.
                NotificationController.getInstance(app()).sendDelNotfications(CALL_MSG_ID);
                list.removeNotificationData(String.valueOf(CALL_MSG_ID));
                list.saveSyncList();
                Log.i(TAG, "call notification withdrawn");
                return;
            }
        }
    }
}
