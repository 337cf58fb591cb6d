/*
 * Pushes the phone's current time to the paired watch whenever the system date, time or time zone
 * changes. Watch type "22" goes through the application's band-command queue, while every other
 * type gets two direct Bluetooth packets: a set-time packet and then a system-data packet built
 * from the context. Broadcasts with any other action are ignored.
 */
package com.king.world.linkto.sports.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

public class TimeChangedReceiver extends BroadcastReceiver {

    private static final String ACTION_TIME_CHANGED = "android.intent.action.TIME_SET";
    private static final String ACTION_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
    private static final String ACTION_DATE_CHANGED = "android.intent.action.DATE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ACTION_DATE_CHANGED.equals(intent.getAction())
                || ACTION_TIME_CHANGED.equals(intent.getAction())
                || ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            LogUtil.i("wl", "系统时间改变广播");
            if (SharedPreferencesUtils.getWatchType().equals("22")) {
                syncTimeAndData();
            } else {
                synKW11Times();
                try {
                    // Short pause so the time packet is written before the system-data packet
                    // follows.
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synSystemData(context);
            }
        }

    }

    /**
     * Does nothing if the shared queue is null or the date-time command is empty.
     */
    private void syncTimeAndData() {
        if (MyApplication.instance.mLinkedList != null) {
            // With an empty queue the command is appended and at once taken off the head and sent;
            // otherwise it is only appended behind the pending commands and not sent here, so
            // earlier commands keep their order.
            if (MyApplication.instance.mLinkedList.size() == 0) {
                if(!TextUtils.isEmpty(MyApplication.instance.getBandUtil().setDatetimeCmd())){
                    MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().setDatetimeCmd());
                    MyApplication.instance.getBandUtil().sendCmd(MyApplication.instance.mLinkedList.removeFirst());
                }
            }else{
                if(!TextUtils.isEmpty(MyApplication.instance.getBandUtil().setDatetimeCmd())){
                    MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().setDatetimeCmd());
                }

            }
        }
    }

    /**
     * Skipped when packing returns null.
     */
    private void synKW11Times() {
        byte[] packBlocks = BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack();
        if (packBlocks != null) {
            KCTBluetoothManager.getInstance().sendCommand_a2d(packBlocks);
        }
    }

    /**
     * Same null check as the time packet; the packet content comes from the given context.
     */
    private void synSystemData(Context context) {
        byte[] packBlocks = BLEBluetoothManager.BLE_COMMAND_a2d_setSystemData_pack(context);
        if (packBlocks != null) {
            KCTBluetoothManager.getInstance().sendCommand_a2d(packBlocks);
        }
    }
}
