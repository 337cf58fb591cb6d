/*
 * Tests an advertisement result against optional conditions for the filtered scans of
 * KCTBluetoothManager: a Builder collects the conditions, build fixes them, and matches checks
 * address, name, service UUID and manufacturer data in turn, returning false at the first one that
 * fails. Unset conditions, meaning null fields or a manufacturer id below zero, are skipped, so a
 * filter from an empty Builder matches everything.
 */
package com.valbelia.bluetooth.le.scanner;

import android.os.ParcelUuid;

import java.util.List;

/**
 * Conditions a scan result must meet; every condition set must hold. Manufacturer data given as
 * null only requires the company id to be present, otherwise the data must start with it.
 */
public class ScanFilter {
    private final String deviceName;
    private final String deviceAddress;
    private final ParcelUuid serviceUuid;
    private final int manufacturerId;
    private final byte[] manufacturerData;

    private ScanFilter(String deviceName, String deviceAddress, ParcelUuid serviceUuid, int manufacturerId, byte[] manufacturerData) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.serviceUuid = serviceUuid;
        this.manufacturerId = manufacturerId;
        this.manufacturerData = manufacturerData;
    }

    public boolean matches(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        // The address comparison ignores letter case in the hex digits.
        if (deviceAddress != null && !deviceAddress.equalsIgnoreCase(result.getDevice().getAddress())) {
            return false;
        }
        if (deviceName != null) {
            // The advertised name is preferred, and the device's own name is used only when the
            // record or its name is missing. The comparison is case-sensitive, and a null name
            // never matches.
            String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : result.getDevice().getName();
            if (!deviceName.equals(name)) {
                return false;
            }
        }
        if (serviceUuid != null) {
            List<ParcelUuid> uuids = record != null ? record.getServiceUuids() : null;
            // Fails when there is no record or no service list, as well as when the UUID is absent
            // from the list.
            if (uuids == null || !uuids.contains(serviceUuid)) {
                return false;
            }
        }
        // The Builder default of -1 turns this check off, while 0 is a real id and is checked.
        if (manufacturerId >= 0) {
            byte[] data = record != null ? record.getManufacturerSpecificData(manufacturerId) : null;
            if (data == null) {
                return false;
            }
            if (manufacturerData != null) {
                // The match is a prefix match: data 01 02 03 passes filter data 01 02, but fails
                // filter data 01 03 or any filter longer than the data.
                if (data.length < manufacturerData.length) {
                    return false;
                }
                for (int i = 0; i < manufacturerData.length; i++) {
                    if (data[i] != manufacturerData[i]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static class Builder {
        private String deviceName;
        private String deviceAddress;
        private ParcelUuid serviceUuid;
        /**
         * -1 means there is no manufacturer condition.
         */
        private int manufacturerId = -1;
        private byte[] manufacturerData;

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        /**
         * A null manufacturerData keeps only the check that the id is present.
         */
        public Builder setManufacturerData(int manufacturerId, byte[] manufacturerData) {
            this.manufacturerId = manufacturerId;
            this.manufacturerData = manufacturerData;
            return this;
        }

        public ScanFilter build() {
            return new ScanFilter(deviceName, deviceAddress, serviceUuid, manufacturerId, manufacturerData);
        }
    }
}
