package com.king.world.linkto.sports.libs.kct;

import java.util.Locale;

/**
 * Addresses of a KCT watch in firmware-upgrade mode: its bootloader advertises the watch address
 * with the last byte changed by an offset.
 */
public class Utils {

    /**
     * The bootloader address of a watch, its last byte plus one. "C0:11:22:33:44:FF" gives
     * "C0:11:22:33:44:00".
     */
    public static String getNewMac(String mac) {
        return getOTAMac(mac, 1);
    }

    /**
     * The address with offset added to its last byte (wrapping within the byte), upper-case.
     */
    public static String getOTAMac(String mac, int offset) {
        int last = (Integer.parseInt(mac.substring(mac.length() - 2), 16) + offset) & 0xFF;
        return (mac.substring(0, mac.length() - 2) + String.format(Locale.US, "%02X", last)).toUpperCase(Locale.US);
    }
}
