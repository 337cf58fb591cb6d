package com.valbelia.bluetooth.bean;

import java.util.UUID;

/**
 * Service UUIDs a watch advertises; Utils tells the watch kinds apart by them. The two DFU ones
 * are the Nordic bootloader services, the rest are 16-bit vendor services on the Bluetooth base
 * UUID.
 */
public class BleUuids {
    public static final UUID DFU_SERVICE_UUID = fromShort(0xFE59);
    public static final UUID DFU_ALT_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    public static final UUID DFU_EXTRA_SERVICE_UUID = fromShort(0xFF07);
    public static final UUID ADDRESS_SERVICE_UUID = fromShort(0xFF01);
    public static final UUID ADDRESS_ALT_SERVICE_UUID = fromShort(0xFF02);
    public static final UUID BEACON_SERVICE_UUID = fromShort(0xFF03);
    public static final UUID BEACON_ADDRESS_SERVICE_UUID = fromShort(0xFF04);
    public static final UUID COMMON_SERVICE_UUID = fromShort(0xFF00);
    public static final UUID COMMON_ALT_SERVICE_UUID = fromShort(0xFF05);
    public static final UUID COMMON_EXTRA_SERVICE_UUID = fromShort(0xFF06);
    public static final UUID LEGACY_SERVICE_UUID = fromShort(0xFF08);
    /** Advertised beside the address service by watches that must be bonded before GATT. */
    public static final UUID PAIR_SERVICE_UUID = fromShort(0xFF09);

    private static UUID fromShort(int uuid16) {
        return new UUID(((long) uuid16 << 32) | 0x1000L, 0x800000805F9B34FBL);
    }
}
