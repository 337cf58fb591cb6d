package com.valbelia.bluetooth.pkt.FunDo;

import android.support.annotation.Nullable;

import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.ChecksumUtils;
import com.valbelia.bluetooth.utils.bytes.ShortWriter;

import java.util.Arrays;

/**
 * Frame starting with 0xBA. 13-byte header: [0] 0xBA, [1] version, [2] flags (bit 0 needs a
 * response, bit 1 is a response, bit 2 flag, bit 3 float tag, bit 4 sequence present), [3] type,
 * [4] sub-type, [5..8] sequence, [9..10] payload length, [11..12] payload checksum
 * (ChecksumUtils); the payload follows. Numbers are little-endian. The per-type subclasses say
 * which sub-types expect a response, which sub-types form one exchange and their timeouts.
 */
public class FunDoPacket extends Packet {
    public static final byte MAGIC = (byte) 0xBA;
    public static final int VERSION = 0x01;
    public static final int HEADER_SIZE = 13;

    private static final int F_NEED_RESPONSE = 0x01;
    private static final int F_RESPONSE = 0x02;
    private static final int F_FLAG = 0x04;
    private static final int F_FLOAT_TAG = 0x08;
    private static final int F_SEQUENCE = 0x10;

    private final int version;
    private final int type;
    private final int subType;
    private boolean needResponse;
    private final boolean isResponse;
    @Nullable
    private Integer sequence;
    private final byte[] payload;
    @Nullable
    private final Boolean isFloatTag;
    private final boolean complete;

    /**
     * Reads a received frame. A payload shorter than its length field is kept as far as it goes
     * and the packet is not complete.
     */
    public FunDoPacket(byte[] bytes) {
        super(bytes);
        if (bytes.length < HEADER_SIZE || bytes[0] != MAGIC) {
            throw new RuntimeException("invalid Pkt data");
        }
        int flags = bytes[2] & 0xFF;
        version = bytes[1] & 0xFF;
        type = bytes[3] & 0xFF;
        subType = bytes[4] & 0xFF;
        needResponse = (flags & F_NEED_RESPONSE) != 0;
        isResponse = (flags & F_RESPONSE) != 0;
        flag = (flags & F_FLAG) != 0;
        isFloatTag = (flags & F_FLOAT_TAG) != 0;
        int len = (bytes[9] & 0xFF) | (bytes[10] & 0xFF) << 8;
        complete = bytes.length >= HEADER_SIZE + len;
        payload = Arrays.copyOfRange(bytes, HEADER_SIZE, Math.min(bytes.length, HEADER_SIZE + len));
    }

    protected FunDoPacket(int type, int subType, boolean needResponse, boolean isResponse, boolean flag, @Nullable Integer sequence, byte[] payloads, @Nullable Boolean isFloatTag, @Nullable Long timestamp) {
        this.version = VERSION;
        this.type = type;
        this.subType = subType;
        this.needResponse = needResponse;
        this.isResponse = isResponse;
        this.flag = flag;
        this.sequence = sequence;
        this.payload = payloads == null ? new byte[0] : payloads;
        this.isFloatTag = isFloatTag;
        this.timestamp = timestamp;
        this.complete = true;
    }

    /**
     * A built packet gets its header on the first call; a received one returns its bytes.
     */
    @Override
    public byte[] toBytes() {
        synchronized (this) {
            if (payloads.isEmpty()) {
                byte[] head = new byte[HEADER_SIZE];
                head[0] = MAGIC;
                head[1] = (byte) version;
                head[2] = (byte) ((needResponse ? F_NEED_RESPONSE : 0) | (isResponse ? F_RESPONSE : 0) | (flag ? F_FLAG : 0)
                        | (Boolean.TRUE.equals(isFloatTag) ? F_FLOAT_TAG : 0) | (sequence != null ? F_SEQUENCE : 0));
                head[3] = (byte) type;
                head[4] = (byte) subType;
                if (sequence != null) {
                    ShortWriter.writeInt32(head, 5, sequence);
                }
                ShortWriter.writeUInt16(head, 9, payload.length);
                ShortWriter.writeUInt16(head, 11, ChecksumUtils.compute(payload, 0, payload.length));
                payloads.add(head);
                payloads.add(payload);
            }
        }
        return super.toBytes();
    }

    public int getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * True when the received payload matches the checksum in the header.
     */
    public boolean isValid() {
        byte[] bytes = toBytes();
        int sum = (bytes[11] & 0xFF) | (bytes[12] & 0xFF) << 8;
        return complete && sum == ChecksumUtils.compute(payload, 0, payload.length);
    }

    protected boolean needsResponse() {
        return false;
    }

    protected int[] getSubTypes() {
        return null;
    }

    protected Long timeoutFor(int subType) {
        return null;
    }

    /** The packet class of the type: read from frame d, or (d null) built from b with seq. */
    private static FunDoPacket of(int type, byte[] d, Builder b, Integer seq) {
        switch (type) {
            case FunDoPkt1.TYPE:
                return d != null ? new FunDoPkt1(d) : new FunDoPkt1(type, b.subType, false, false, false, seq, b.payload, null, null);
            case FunDoPkt4.TYPE:
                return d != null ? new FunDoPkt4(d) : new FunDoPkt4(type, b.subType, false, false, false, seq, b.payload, null, null);
            case FunDoPkt16.TYPE:
                return d != null ? new FunDoPkt16(d) : new FunDoPkt16(type, b.subType, false, false, false, seq, b.payload, null, null);
            case FunDoPkt17.TYPE:
                return d != null ? new FunDoPkt17(d) : new FunDoPkt17(type, b.subType, false, false, false, seq, b.payload, null, null);
            case FunDoPkt19.TYPE:
                return d != null ? new FunDoPkt19(d) : new FunDoPkt19(type, b.subType, false, false, false, seq, b.payload, null, null);
            case FunDoPkt20.TYPE:
                return d != null ? new FunDoPkt20(d) : new FunDoPkt20(type, b.subType, false, false, false, seq, b.payload, null, null);
            case FunDoPkt22.TYPE:
                return d != null ? new FunDoPkt22(d) : new FunDoPkt22(type, b.subType, false, false, false, seq, b.payload, null, null);
            default:
                return d != null ? new FunDoPacket(d) : new FunDoPacket(type, b.subType, false, false, false, seq, b.payload, null, null);
        }
    }

    public static class Builder {
        private int type;
        private int subType;
        private byte[] payload;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setSubType(int subType) {
            this.subType = subType;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        /**
         * The sub-type's own rule decides whether a response is needed. A packet gets the next
         * number of the shared sequence.
         */
        public FunDoPacket build() {
            FunDoPacket p = of(type, null, this, Packet.sequence.incrementAndGet() & 0x7FFFFFFF);
            p.needResponse = p.needsResponse();
            return p;
        }
    }

    public static class Parser {

        /** Builds the packet class of the frame's type. */
        public static FunDoPacket parse(byte[] data, boolean hasSeq) {
            return of(data[3] & 0xFF, data, null, null);
        }
    }
}
