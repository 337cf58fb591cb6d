package com.valbelia.bluetooth.utils;

/**
 * 16-bit checksum of packet bodies: CRC-16/CCITT (polynomial 0x1021, start value 0xFFFF).
 */
public class ChecksumUtils {

    public static int compute(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
