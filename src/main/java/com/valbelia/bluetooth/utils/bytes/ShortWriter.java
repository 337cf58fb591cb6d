package com.valbelia.bluetooth.utils.bytes;

/**
 * Writes values into a byte array in little-endian order (least significant byte first), the
 * order of the watch's packet fields. Only the low bits that fit the field are kept.
 */
public class ShortWriter {

    public static void writeShort(byte[] buff, int offset, int value) {
        writeUInt16(buff, offset, value);
    }

    public static void writeUInt16(byte[] buff, int offset, int value) {
        buff[offset] = (byte) value;
        buff[offset + 1] = (byte) (value >> 8);
    }

    public static void writeUInt24(byte[] buff, int offset, Integer value) {
        int v = value;
        buff[offset] = (byte) v;
        buff[offset + 1] = (byte) (v >> 8);
        buff[offset + 2] = (byte) (v >> 16);
    }

    public static void writeInt32(byte[] buff, int offset, int value) {
        buff[offset] = (byte) value;
        buff[offset + 1] = (byte) (value >> 8);
        buff[offset + 2] = (byte) (value >> 16);
        buff[offset + 3] = (byte) (value >> 24);
    }

    public static void writeUInt32(byte[] buff, int offset, Long value) {
        writeInt32(buff, offset, (int) (value & 0xFFFFFFFFL));
    }
}
