package com.jalrarel.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalrarel.app.notification.NotificationDataManager;
import com.jalrarel.app.notification.NotificationReceiver1818;
import com.jalrarel.app.notification.NotificationSyncList;
import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.notification.NotificationData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forwards incoming calls and SMS to the watch (MediaTek link) as notifications, while switched
 * on: the call service listens to phone-state changes (ringing pushes "number", answered or idle
 * withdraws it), the SMS service to received messages (sender and text). Needs the phone-state
 * and SMS permissions; without them no broadcast arrives.
 */
public class MainService {

    private static final String TAG = "MainService";
    /** Id of the one call notification on the watch. */
    private static final int CALL_MSG_ID = 0x7fff0000;
    private static MainService sInstance;

    private final Context mContext;
    private final NotificationDataManager mDataManager;
    private BroadcastReceiver mCallReceiver;
    private BroadcastReceiver mSmsReceiver;
    private int mSmsMsgId = 0x7fff0001;

    private MainService(Context context) {
        mContext = context;
        mDataManager = new NotificationDataManager(context);
    }

    public static synchronized MainService getInstance() {
        if (sInstance == null) sInstance = new MainService(BTNotificationApplication.getInstance());
        return sInstance;
    }

    public void startCallService() {
        if (mCallReceiver != null) return;
        mCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    if (number != null) send(NotificationReceiver1818.CALL, CALL_MSG_ID, number, number);
                } else {
                    withdrawCall();
                }
            }
        };
        register(mCallReceiver, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    public void stopCallService() {
        if (mCallReceiver == null) return;
        mContext.unregisterReceiver(mCallReceiver);
        mCallReceiver = null;
        withdrawCall();
    }

    public void startSmsService() {
        if (mSmsReceiver != null) return;
        mSmsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                if (parts == null) return;
                // A long message comes in several parts; join them per sender.
                Map<String, StringBuilder> bySender = new LinkedHashMap<>();
                for (SmsMessage part : parts) {
                    if (part == null) continue;
                    String from = part.getDisplayOriginatingAddress();
                    StringBuilder body = bySender.get(from);
                    if (body == null) bySender.put(from, body = new StringBuilder());
                    body.append(part.getDisplayMessageBody());
                }
                for (Map.Entry<String, StringBuilder> e : bySender.entrySet()) {
                    send(NotificationReceiver1818.SMS, mSmsMsgId++, e.getKey(), e.getValue().toString());
                }
            }
        };
        register(mSmsReceiver, Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
    }

    public void stopSmsService() {
        if (mSmsReceiver == null) return;
        mContext.unregisterReceiver(mSmsReceiver);
        mSmsReceiver = null;
    }

    private void register(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    private void send(String packageName, int msgId, String title, String content) {
        NotificationData data = new NotificationData();
        data.setPackageName(packageName);
        data.setMsgId(msgId);
        data.setTitle(title);
        data.setContent(content);
        data.setWhen(System.currentTimeMillis());
        mDataManager.sendNotificationData(data);
    }

    private void withdrawCall() {
        NotificationSyncList list = NotificationSyncList.getInstance();
        String id = String.valueOf(CALL_MSG_ID);
        for (NotificationData d : list.getSyncList()) {
            if (d.getMsgId() == CALL_MSG_ID) {
                NotificationController.getInstance(mContext).sendDelNotfications(CALL_MSG_ID);
                list.removeNotificationData(id);
                list.saveSyncList();
                Log.i(TAG, "call notification withdrawn");
                return;
            }
        }
    }
}
