/*
 * Turns Bluetooth LE callbacks into EventBus posts. Each scan hit becomes a Device event. A
 * connection change updates static state flags and then posts a connected or lost MainEvent. A
 * keyed response is wrapped in a BleEvent.
 */
package com.king.world.linkto.sports.libs.phy.ble;

import android.bluetooth.BluetoothDevice;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.libs.phy.ble.bean.BleEvent;
import com.king.world.linkto.sports.libs.phy.ble.bean.Device;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.event.MainEvent;

import org.greenrobot.eventbus.EventBus;

public class BandBleCallBackImpl implements BandBleCallBack {
    private static BandBleCallBackImpl bandBleCallBack = null;

    private BandBleCallBackImpl() {
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object on every
     * later call.
     */
    public static BandBleCallBackImpl getBandBleCallBack() {
        if (bandBleCallBack == null) {
            bandBleCallBack = new BandBleCallBackImpl();
        }
        return bandBleCallBack;
    }

    @Override
    public void onScanDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // The third Device argument is a fixed 1 for every scan result.
        Device device = new Device(bluetoothDevice, rssi, 1);
        EventBus.getDefault().post(device);
    }

    @Override
    public void onConnectDevice(boolean isConnected) {
        LogUtil.i("wl", "kw39连接状态：" + isConnected);
        MainActivity.kw39IsConnected = isConnected;
        // These flags are cleared on both connect and disconnect, before the event is posted.
        // Subscribers handling it on the posting thread therefore see the reset values.
        BleAnalyze.isHexData = false;
        BleAnalyze.isHexSportData = false;
        MyApplication.isUnbandDevice = false;
        if (isConnected) {
            EventBus.getDefault().post(new MainEvent(MainEvent.CONNECTED));
        } else {
            EventBus.getDefault().post(new MainEvent(MainEvent.CONNECT_LOST));
        }
    }

    @Override
    public void onResponse(String key, Object obj) {
        // The key and payload are forwarded unchanged, so subscribers tell responses apart by key.
        EventBus.getDefault().post(new BleEvent(key, obj));
    }

}
