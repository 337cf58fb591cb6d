package com.norrifen.sdk.blesdk.base;

/**
 * The name the response classes use for ByteUtil; toInt is inherited and toLong is toTimeMillis.
 */
public class ByteUtils extends ByteUtil {
    public static long toLong(byte b0, byte b1, byte b2, byte b3) {
        return toTimeMillis(b0, b1, b2, b3);
    }
}
