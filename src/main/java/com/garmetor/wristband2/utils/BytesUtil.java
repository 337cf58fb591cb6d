package com.garmetor.wristband2.utils;

/**
 * Integer and hex helpers for the packet bytes.
 */
public class BytesUtil {

    /**
     * Reads length bytes (at most 4) from offset as an unsigned number.
     */
    public static int bytesToInt(byte[] bytes, int offset, int length, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            int b = bytes[offset + i] & 0xFF;
            value |= bigEndian ? b << (8 * (length - 1 - i)) : b << (8 * i);
        }
        return value;
    }

    /**
     * Writes the low length bytes of value big-endian at offset.
     */
    public static void putInt(byte[] bytes, int offset, int length, int value) {
        for (int i = 0; i < length; i++) {
            bytes[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
        }
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

}
