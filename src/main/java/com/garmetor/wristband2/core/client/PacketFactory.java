package com.garmetor.wristband2.core.client;

import com.garmetor.wristband2.packet.PacketData;
import com.garmetor.wristband2.utils.BytesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Framing of the bytes on the link. A packet is an 8-byte header followed by its payload:
 * <pre>
 * header:  0xAB | flags (0x10 ack, 0x20 error) | payload length (2) | CRC-16 of payload (2) | sequence id (2)
 * payload: cmdId | 0x00 (version) | then per key: keyId | data length (2) | data
 * </pre>
 * Numbers are big-endian; the CRC is CRC-16/CCITT-FALSE. Every data packet is answered with an
 * ack: a bare header with the ack flag and the packet's sequence id.
 */
public class PacketFactory {

    public static final byte MAGIC = (byte) 0xAB;
    public static final int HEADER_LENGTH = 8;
    public static final int FLAG_ACK = 0x10;
    public static final int FLAG_ERROR = 0x20;

    /**
     * The ack for sequenceId; error tells the peer the packet was bad.
     */
    public static byte[] buildPacket(boolean error, int sequenceId) {
        byte[] header = new byte[HEADER_LENGTH];
        header[0] = MAGIC;
        header[1] = (byte) (FLAG_ACK | (error ? FLAG_ERROR : 0));
        BytesUtil.putInt(header, 6, 2, sequenceId);
        return header;
    }

    /**
     * A data packet carrying one key.
     */
    public static byte[] buildPacket(PacketData packet, int sequenceId) {
        byte[] data = packet.getKeyData();
        int length = 5 + data.length;
        byte[] bytes = new byte[HEADER_LENGTH + length];
        bytes[0] = MAGIC;
        BytesUtil.putInt(bytes, 2, 2, length);
        BytesUtil.putInt(bytes, 6, 2, sequenceId);
        bytes[8] = packet.getCmdId();
        bytes[10] = packet.getKeyId();
        BytesUtil.putInt(bytes, 11, 2, data.length);
        System.arraycopy(data, 0, bytes, 13, data.length);
        BytesUtil.putInt(bytes, 4, 2, crc16(bytes, HEADER_LENGTH, length));
        return bytes;
    }

    /**
     * The keys of a payload; null when the payload is malformed.
     */
    public static List<PacketData> parsePayload(byte[] payload) {
        if (payload.length < 2) {
            return null;
        }
        List<PacketData> list = new ArrayList<>();
        int i = 2;
        while (i < payload.length) {
            if (i + 3 > payload.length) {
                return null;
            }
            int length = BytesUtil.bytesToInt(payload, i + 1, 2, true);
            if (i + 3 + length > payload.length) {
                return null;
            }
            byte[] data = new byte[length];
            System.arraycopy(payload, i + 3, data, 0, length);
            list.add(new PacketData(payload[0], payload[i], data));
            i += 3 + length;
        }
        return list;
    }

    public static int crc16(byte[] bytes, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

}
