package com.king.world.linkto.sports.libs.phy.util;

import java.util.Locale;

/**
 * Address helpers for the band's firmware update.
 */
public class Utils {

    /**
     * The band advertises its OTA bootloader at its own address plus one. The address is taken as
     * one 48-bit number, so "AA:BB:CC:DD:EE:FF" with offset 1 gives "AA:BB:CC:DD:EF:00".
     */
    public static String getOTAMac(String mac, int offset) {
        long value = Long.parseLong(mac.replace(":", ""), 16);
        value = (value + offset) & 0xFFFFFFFFFFFFL;
        String hex = String.format(Locale.US, "%012X", value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
