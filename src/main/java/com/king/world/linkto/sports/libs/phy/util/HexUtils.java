package com.king.world.linkto.sports.libs.phy.util;

/**
 * Hex text of raw band bytes.
 */
public class HexUtils {

    /**
     * Uppercase, two digits per byte, no separators, e.g. {0x08, 0x0B} gives "080B".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
        }
        return sb.toString();
    }
}
