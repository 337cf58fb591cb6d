/*
 * Turns raw advertisement bytes into service UUIDs, a local name and manufacturer data keyed by
 * company id. parseFromBytes walks the length-prefixed structures, le reads their little-endian
 * numbers, and fromShort widens 16- and 32-bit values onto the base UUID. The built record does
 * not change afterwards, and the getters return the stored objects.
 */
package com.valbelia.bluetooth.le.scanner;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The advertisement data of a scan: service UUIDs, local name and manufacturer data, read from
 * the raw AD structures (length, AD type, data).
 */
public class ScanRecord {
    /**
     * Low 64 bits of the Bluetooth base UUID, shared by every widened short UUID.
     */
    private static final long BASE_LSB = 0x800000805F9B34FBL;

    private final byte[] bytes;
    private final List<ParcelUuid> serviceUuids;
    private final String deviceName;
    private final SparseArray<byte[]> manufacturerData;

    private ScanRecord(byte[] bytes, List<ParcelUuid> serviceUuids, String deviceName, SparseArray<byte[]> manufacturerData) {
        this.bytes = bytes;
        this.serviceUuids = serviceUuids;
        this.deviceName = deviceName;
        this.manufacturerData = manufacturerData;
    }

    /**
     * Null in, null out. Parsing stops at a zero length or at a structure running past the end.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        String name = null;
        SparseArray<byte[]> manufacturer = new SparseArray<>();
        int i = 0;
        while (i < scanRecord.length) {
            // len counts the type byte plus the data, so data is len - 1 bytes and the next
            // structure starts at i + 1 + len.
            int len = scanRecord[i] & 0xFF;
            // A zero length or a structure running past the end stops the walk; values read up to
            // then are kept.
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int start = i + 2;
            int dataLen = len - 1;
            switch (type) {
                case 0x02: // 16-bit UUIDs, partial and complete
                case 0x03:
                    // Only whole entries are read, so a stray trailing byte is ignored.
                    for (int p = start; p + 2 <= start + dataLen; p += 2) {
                        uuids.add(fromShort(le(scanRecord, p, 2)));
                    }
                    break;
                case 0x04: // 32-bit UUIDs
                case 0x05:
                    for (int p = start; p + 4 <= start + dataLen; p += 4) {
                        uuids.add(fromShort(le(scanRecord, p, 4)));
                    }
                    break;
                case 0x06: // 128-bit UUIDs, little-endian
                case 0x07:
                    for (int p = start; p + 16 <= start + dataLen; p += 16) {
                        // The 16 bytes are little-endian, so bytes p+8..p+15 form the most
                        // significant half.
                        uuids.add(new ParcelUuid(new UUID(le(scanRecord, p + 8, 8), le(scanRecord, p, 8))));
                    }
                    break;
                case 0x08: // shortened and complete local name
                case 0x09:
                    // A later name structure replaces an earlier one.
                    name = new String(scanRecord, start, dataLen, StandardCharsets.UTF_8);
                    break;
                case 0xFF: // manufacturer data: 16-bit company id, then the data
                    if (dataLen >= 2) {
                        byte[] data = new byte[dataLen - 2];
                        System.arraycopy(scanRecord, start + 2, data, 0, data.length);
                        // A repeated company id replaces the earlier data.
                        manufacturer.put((int) le(scanRecord, start, 2), data);
                    }
                    break;
            }
            i += 1 + len;
        }
        // Service UUIDs are null, not an empty list, when none were found.
        return new ScanRecord(scanRecord, uuids.isEmpty() ? null : uuids, name, manufacturer);
    }

    /**
     * Reads n bytes with the last one most significant, e.g. 0D 18 gives 0x180D.
     */
    private static long le(byte[] b, int offset, int n) {
        long v = 0;
        for (int k = n - 1; k >= 0; k--) {
            v = (v << 8) | (b[offset + k] & 0xFF);
        }
        return v;
    }

    private static ParcelUuid fromShort(long uuid) {
        // E.g. 0x180D gives 0000180D-0000-1000-8000-00805F9B34FB.
        return new ParcelUuid(new UUID((uuid << 32) | 0x1000L, BASE_LSB));
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        // Null when no data came under that id.
        return manufacturerData.get(manufacturerId);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
