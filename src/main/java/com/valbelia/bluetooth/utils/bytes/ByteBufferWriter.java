package com.valbelia.bluetooth.utils.bytes;

/**
 * Writes unsigned values into a byte array in big-endian order (most significant byte first), the
 * order of java.nio.ByteBuffer.
 */
public class ByteBufferWriter {

    public static void writeUInt16(byte[] buff, int offset, int value) {
        buff[offset] = (byte) (value >> 8);
        buff[offset + 1] = (byte) value;
    }

    public static void writeUInt32(byte[] buff, int offset, int value) {
        buff[offset] = (byte) (value >> 24);
        buff[offset + 1] = (byte) (value >> 16);
        buff[offset + 2] = (byte) (value >> 8);
        buff[offset + 3] = (byte) value;
    }
}
