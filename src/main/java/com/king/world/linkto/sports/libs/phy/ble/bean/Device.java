package com.king.world.linkto.sports.libs.phy.ble.bean;

import android.bluetooth.BluetoothDevice;

/**
 * EventBus message for one scan result: the device, its signal strength and the family tag.
 */
public class Device {
    private BluetoothDevice bluetoothDevice;
    private int rssi;
    private int type;

    public Device(BluetoothDevice bluetoothDevice, int rssi, int type) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.type = type;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public int getType() {
        return type;
    }
}
