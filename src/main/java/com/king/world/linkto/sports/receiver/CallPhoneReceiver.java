/*
 * Relays phone-call events to a connected wristband. onReceive acts only when the app appears
 * among the enabled notification listeners and the call-notification setting is on. For
 * incoming-call broadcasts it turns the number into a name, first from the static phone_name map
 * and then from a contacts lookup. It then reads the current call state and sends a ringing, idle
 * or off-hook message through one of three senders, picked by the stored watch type. lastStatus
 * keeps the state from the previous broadcast, so an idle state that follows ringing is also
 * reported as a missed call. Outgoing-call broadcasts only store their number, and any exception
 * during handling is caught and printed.
 */
package com.king.world.linkto.sports.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.bean.WristbandNotification;
import com.garsavan.library.utils.LLog;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.libs.phy.ble.bean.MessageType;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

/**
 * 来电接收器，用于上报来电
 */
@SuppressLint("CheckResult")
public class CallPhoneReceiver extends BroadcastReceiver {

    /**
     * Holds the call state recorded at the end of the previous broadcast handled by this instance.
     * It starts at 0, the same value as CALL_STATE_IDLE.
     */
    private int lastStatus = 0;
    /**
     * Set by the ringing and missed-call cases. The idle case later sends whatever this field
     * holds at that moment.
     */
    private String content;
    /**
     * Because this field is static, the number or resolved name is shared across receiver
     * instances, and each broadcast overwrites it.
     */
    private static String number;

    /**
     * Maps a phone number to a display name and is checked before the contacts provider. It is
     * read without a null check, so if it is still null when an incoming call arrives, the lookup
     * throws and the catch block ends the handling.
     */
    public static HashMap<String, String> phone_name;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("wl", "来电提醒" + intent.getAction());
        LLog.i("wl", "来电提醒" + intent.getAction());
        //判断通知栏权限是否开启，以及来电通知开关是否打开

        if (isNotificationEnabled(context) && MyApplication.isNotifyCall()) {
            try {
                if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                    //去电
                    number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                } else {
                    //来电
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // When the broadcast carries no number, handling stops here, before any
                    // message is sent and before lastStatus is updated.
                    number = intent.getStringExtra("incoming_number");
                    if (number == null) {
                        LLog.i("wl", "来电号码为空");
                        return;
                    }
                    // If no contact matches, getContactName returns the number itself, so number
                    // usually holds a name or the raw number.
                    if (phone_name.containsKey(number)) {
                        number = phone_name.get(number);
                        LLog.i("wl", "来电号码：" + number);
                    } else {
                        number = getContactName(context, number);
                    }
                    // The switch uses the device's current state from TelephonyManager, not the
                    // state extra carried in the intent.
                    switch (manager.getCallState()) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            //来电话了
                            content = context.getString(R.string.incoming_call) + number;
                            if (MyApplication.isNotifyCall()) {
                                // Watch types "13" to "21" use the KW11 sender, "22" uses KW39 and
                                // "23" uses KW50. Any other type sends nothing for this state.
                                if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13") ||
                                        SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18") ||
                                        SharedPreferencesUtils.getWatchType().equals("19")||SharedPreferencesUtils.getWatchType().equals("20")|| SharedPreferencesUtils.getWatchType().equals("21")) {
                                    // For ringing, KW11 receives the bare name or number with type
                                    // 0, not the prefixed content string.
                                    sendNotificationbyKW11(number, 0);
                                    LLog.i("wl", "来电通知指令发送成功：" + number);
                                } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
                                    sendNotificationbyKW39(number, MessageType.PHONEIN);
                                } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                                    sendNotificationbyKW50(number, (byte) 1);
                                }
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            //无任何状态
                            if (MyApplication.isNotifyCall()) {
                                //电话挂断=空闲 && 上一个状态=响铃 && 允许通知  -> 未接电话
                                if (lastStatus == TelephonyManager.CALL_STATE_RINGING) {
                                    content = context.getString(R.string.missed_call) + number;
                                    if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13") ||
                                            SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18") ||
                                            SharedPreferencesUtils.getWatchType().equals("19")||SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21")) {
                                        sendNotificationbyKW11(content, 0);
                                    }
                                }
                            }
                            // Runs on every idle state, after the missed-call message when there
                            // is one. KW11 receives content with type 15, while KW39 and KW50
                            // receive the name or number.
                            if (MyApplication.isNotifyCall()) {
                                if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13") ||
                                        SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18") ||
                                        SharedPreferencesUtils.getWatchType().equals("19")||SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21")) {
                                    sendNotificationbyKW11(content, 15);
                                } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
                                    sendNotificationbyKW39(number, MessageType.PHONEEND);
                                } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                                    sendNotificationbyKW50(number, (byte) 3);
                                }
                            }
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            //摘机（通话中）
                            if (MyApplication.isNotifyCall()) {
                                if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13") ||
                                        SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18") ||
                                        SharedPreferencesUtils.getWatchType().equals("19")||SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21")
                                        ) {
                                    // For off-hook, KW11 uses type 0x10 (16) and KW50 uses type 2,
                                    // compared with 1 for ringing and 3 for idle.
                                    sendNotificationbyKW11(number, 0x10);
                                } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
                                    sendNotificationbyKW39(number, MessageType.PHONEEND);
                                } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                                    sendNotificationbyKW50(number, (byte) 2);
                                }
                            }
                            break;
                    }
                    // The state is read again here rather than reusing the switch value. This is
                    // what the next broadcast compares against to detect a missed call.
                    lastStatus = manager.getCallState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LLog.i("wl", "来电提醒通知关闭");
        }

    }

    /**
     * 通过 KW11 发送通知
     *
     * @param type
     * @param message
     */
    private void sendNotificationbyKW11(final String message, final int type) {
        // Each message is packed and sent on its own new thread, so onReceive returns without
        // waiting for Bluetooth work and calls are not ordered against each other.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Sent only when the connect state is STATE_CONNECTED. Otherwise the message is
                // silently dropped.
                if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
                    // A null packet means nothing is sent.
                    byte[] send = BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(type, message);
                    if (send != null)
                        KCTBluetoothManager.getInstance().sendCommand_a2d(send);
                }
            }
        }.start();


    }

    /**
     * Reads the secure setting "enabled_notification_listeners", a colon-separated list of
     * flattened component names, and returns true as soon as one entry belongs to this app's
     * package. For example, "a.b/.S:c.d/.T" is split into two entries. An empty or missing setting
     * gives false.
     */
    public static boolean isNotificationEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that cannot be parsed come back null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends nothing when there is no band utility or when MainActivity.kw39IsConnected is false.
     * The second argument of sendMsg is always an empty string here.
     */
    private void sendNotificationbyKW39(String message, MessageType type) {
        if (MyApplication.instance.getBandUtil() != null) {
            if (!MainActivity.kw39IsConnected) {
                return;
            }
            MyApplication.instance.getBandUtil().sendMsg(message, "", type);
        }
    }

    /**
     * 根据号码获取联系人姓名
     *
     * @param phoneNum
     * @return
     */
    public static String getContactName(Context context, String phoneNum) {
        // A null or empty number returns null, whereas an unmatched number returns itself.
        if (android.text.TextUtils.isEmpty(phoneNum)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME // 联系人名字
        };

        try {
            // Looks up contacts by phone number through the PhoneLookup filter URI, with the
            // number URI-encoded so that characters such as "+" survive in the path.
            cursor = resolver.query(
                    Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNum)), projection, // Which columns to
                    // return
                    null, // WHERE clause; which rows to return (all rows)
                    null, // WHERE clause selection arguments (none)
                    null); // Order-by clause
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Runs only if the first query throws, falling back to the older Contacts.Phones
                // filter URI. If both throw, cursor stays null and the number itself is returned.
                cursor = resolver.query(Uri.withAppendedPath(
                        Contacts.Phones.CONTENT_FILTER_URL,
                        Uri.encode(phoneNum)), projection, null, null, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // The number is the default result for when the query finds no row.
        String name = phoneNum;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {

                // Index 1 is DISPLAY_NAME in the projection above, and only the first matching row
                // is used.
                name = cursor.getString(1);
            }
        }
        // The cursor is closed whether or not a row was read. An exception thrown between the
        // query and this point would skip the close.
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * 向 KW50 推送通知
     *
     * @param data
     * @param type
     */
    private void sendNotificationbyKW50(String data, byte type) {
        // The type byte comes from onReceive: 1 for ringing, 2 for off-hook and 3 for idle.
        WristbandNotification notification = new WristbandNotification();
        notification.setType(type);
        notification.setContent(data);
        // When the manager is not connected, the notification is dropped without any log.
        if (WristbandApplication.getWristbandManager().isConnected()) {
            WristbandApplication.getWristbandManager()
                    .sendWristbandNotification(notification)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            LogUtil.i("wl", "kw50推送通知成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.i("wl", "kw50推送通知失败" + throwable);
                        }
                    });
        }
    }

}
