package com.norrifen.sdk.blesdk.base;

/**
 * Byte helpers for the watch protocol. Multi-byte fields are big-endian; times are unsigned
 * 32-bit seconds since 1970-01-01 UTC.
 */
public class ByteUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits per byte, no separators. */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /** The four bytes from offset as a signed big-endian int. */
    public static int toInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16
                | (bytes[offset + 2] & 0xFF) << 8 | (bytes[offset + 3] & 0xFF);
    }

    /** A 4-byte seconds time stamp as milliseconds. */
    public static long toTimeMillis(byte b0, byte b1, byte b2, byte b3) {
        return ((long) (b0 & 0xFF) << 24 | (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8 | (b3 & 0xFF)) * 1000L;
    }
}
