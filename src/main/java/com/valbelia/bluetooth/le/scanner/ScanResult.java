/*
 * Holds one advertisement heard in a scan: the device, its parsed record and the signal strength,
 * all fixed when it is constructed.
 */
package com.valbelia.bluetooth.le.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement heard during a scan.
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }
}
