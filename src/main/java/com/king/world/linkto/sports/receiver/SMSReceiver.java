/*
 * Turns each incoming SMS broadcast into a one-line text and forwards it to a connected watch over
 * Bluetooth. onReceive first checks that this app holds notification-listener access and that SMS
 * notifications are enabled, then reloads a static number-to-name map from the phone's contacts.
 * It rebuilds the message from its PDUs and resolves the sender to a contact name when possible.
 * The text is sent only for a fixed set of watch types and only while the Bluetooth link reports
 * connected.
 */
package com.king.world.linkto.sports.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.HashMap;

public class SMSReceiver extends BroadcastReceiver {

    /**
     * Contact number (spaces removed) to display name; static, so entries persist across
     * broadcasts and are only added or overwritten, never cleared.
     */
    private static HashMap<String, String> phone_name = new HashMap<String, String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("wl", "--onReceive--sms-");
        // Both gates must pass, otherwise nothing is parsed or sent.
        if (!isNotificationEnabled(context) || !MyApplication.isNotifySMS())
            return;

        StringBuffer senders = new StringBuffer();
        StringBuffer content = new StringBuffer();
        Bundle bundle = intent.getExtras();

        // Refreshed on every SMS so contacts added since the last message are found.
        getPhoneNameListFromCell(context);
        if (bundle == null)
            return;
        Object[] smsObjs = (Object[]) bundle.get("pdus");
        SmsMessage[] smsMessages = new SmsMessage[smsObjs.length];
        for (int m = 0; m < smsObjs.length; m++) {
            smsMessages[m] = SmsMessage.createFromPdu((byte[]) smsObjs[m]);
        }

        // A long SMS arrives as several PDUs; their bodies are joined in order into one text, and
        // the sender address is taken once, from the first part.
        for (SmsMessage message : smsMessages) {
            if (senders.length() == 0)
                senders.append(message.getDisplayOriginatingAddress());
            content.append(message.getDisplayMessageBody());
        }

        // Drops the first three characters before the contact lookup, e.g. sender "+11234" gives
        // "234"; a sender of exactly three characters gives "" and shorter ones stay unchanged.
        String number = senders.length() >= 3 ? senders.toString().substring(3) : senders.toString();
        String name = null;
        String msg = null;
        // Lookup tries the shortened number first, then the full sender string; with no match the
        // raw sender address is shown instead of a name.
        if (phone_name.containsKey(number)) {
            name = phone_name.get(number);
            msg = context.getString(R.string.from) + name + context.getString(R.string.sms_from) + content.toString();
        } else if (phone_name.containsKey(senders.toString())) {
            name = phone_name.get(senders.toString());
            msg = context.getString(R.string.from) + name + context.getString(R.string.sms_from) + content.toString();
        } else {
            msg = context.getString(R.string.from) + senders.toString() + context.getString(R.string.sms_from) + content.toString();
        }

        // Only these watch-type values get the SMS; for any other stored type the message is built
        // but dropped.
        if(SharedPreferencesUtils.getWatchType().equals("14")
                || SharedPreferencesUtils.getWatchType().equals("15")
                || SharedPreferencesUtils.getWatchType().equals("13")
                || SharedPreferencesUtils.getWatchType().equals("16")
                || SharedPreferencesUtils.getWatchType().equals("17")
                || SharedPreferencesUtils.getWatchType().equals("18")
                || SharedPreferencesUtils.getWatchType().equals("19")
                || SharedPreferencesUtils.getWatchType().equals("20")
                || SharedPreferencesUtils.getWatchType().equals("21")){
            // The value 1 is the notification type passed with SMS text.
            sendNotificationbyKW11(msg, 1);
        }

    }

    /**
     * Fills phone_name from every phone row in the contacts provider; rows with a null number are
     * skipped, and a later row with the same number replaces the earlier name.
     */
    private void getPhoneNameListFromCell(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

            while (cursor.moveToNext()) {

                String cuPhotoNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (cuPhotoNumber == null)
                    continue;
                // Spaces are stripped so formatted contact numbers match the unformatted sender
                // address.
                cuPhotoNumber = cuPhotoNumber.replaceAll(" ", "");
                String cuContactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                phone_name.put(cuPhotoNumber, cuContactName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Reads the secure setting holding the enabled notification listeners as colon-separated
     * flattened component names, and returns true if any entry belongs to this app's package; an
     * empty or missing setting returns false.
     */
    public static boolean isNotificationEnabled(Context context) {
        final String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that don't parse as a component name give null and are skipped.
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
     * 发送通知（短信或电话）内容
     */
    private void sendNotificationbyKW11(String infoContent, int type) {
        // When the watch isn't connected the notification is silently dropped, not queued.
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
            byte[] data = BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(type, infoContent);
            // A null packet means packing failed, so nothing is written.
            if (data != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(data);
            }
        }
    }
}
