package com.valbelia.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

/**
 * A scanned watch as Utils recognised it from its advertisement. deviceType: 1 a watch that
 * carries its own address (or a DFU bootloader), 2 a watch with a common service, 3 a beacon.
 */
public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final String name;
    private final ScanResult scanResult;
    private final ScanRecord scanRecord;
    private final int deviceType;
    private final boolean needPair;

    public BluetoothLeDevice(BluetoothDevice device, String name, ScanResult scanResult, ScanRecord scanRecord, int deviceType, boolean needPair) {
        this.device = device;
        this.name = name;
        this.scanResult = scanResult;
        this.scanRecord = scanRecord;
        this.deviceType = deviceType;
        this.needPair = needPair;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return scanResult != null ? scanResult.getRssi() : 0;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean shouldPairBeforeConnectGatt() {
        return needPair;
    }

    @Override
    public String toString() {
        return "BluetoothLeDevice{" + name + ", " + device.getAddress() + ", type=" + deviceType + ", rssi=" + getRssi() + "}";
    }
}
