/*
 * Base packet that holds one or more byte fragments and joins them, once, into a single array in
 * toBytes(). PacketParser looks at the first byte of received data to choose between a FunDo
 * frame, a FunDo raw frame and a plain Packet.
 */
package com.valbelia.bluetooth.pkt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt1;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Packet {
    /**
     * It is static, so one counter is shared by every Packet and subclass instance.
     */
    protected static final AtomicInteger sequence = new AtomicInteger();

    protected final List<byte[]> payloads = new ArrayList<byte[]>();

    /**
     * This is filled on the first toBytes() call, and fragments added afterwards no longer change
     * its result.
     */
    protected byte[] cache;

    protected boolean flag;

    @Nullable
    protected Long timestamp;

    protected Packet() {
    }

    public Packet(@NonNull List<byte[]> payloads) {
        // Copies the list's array references, not the arrays themselves, so later writes to those
        // arrays show up in toBytes() only until the cache has been built.
        this.payloads.addAll(payloads);
    }

    public Packet(@NonNull byte[] payloads) {
        // A null array leaves the list empty, so toBytes() returns a zero-length array.
        if (payloads != null) {
            this.payloads.add(payloads);
        }
    }

    @NonNull
    protected List<byte[]> getPayloads() {
        return payloads;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setTimestamp(@Nullable Long timestamp) {
        this.timestamp = timestamp;
    }

    @Nullable
    public Long getTimestamp() {
        return timestamp;
    }

    @NonNull
    public byte[] toBytes() {
        // Locking on this keeps two threads from building the cache at the same time.
        synchronized (this) {
            if (cache == null) {
                if (payloads.isEmpty()) {
                    cache = new byte[0];
                } else {
                    // Fragments are copied in list order, so {1, 2} and {3, 4, 5} give {1, 2, 3,
                    // 4, 5}.
                    int sum = 0;
                    for (byte[] p : payloads) {
                        sum += p.length;
                    }
                    int offset = 0;
                    cache = new byte[sum];
                    for (int i = 0; i < payloads.size(); i++) {
                        byte[] p = payloads.get(i);
                        System.arraycopy(p, 0, cache, offset, p.length);
                        offset += p.length;
                    }
                }
            }
            // Callers receive the cached array itself, so writing into it changes what later calls
            // return.
            return cache;
        }
    }

    /**
     * Returns false for every packet at this level, as isComplete() below does.
     */
    public boolean matches(Packet pkt) {
        return false;
    }

    public boolean isComplete() {
        return false;
    }

    public static class PacketParser {

        public static Packet parse(byte[] data) {
            // Parsing without a sequence is the default.
            return parse(data, false);
        }

        // 0xBA starts a FunDo frame, 0xAB a raw frame; anything else stays a plain packet
        public static Packet parse(byte[] data, boolean hasSeq) {
            // An empty array becomes an empty plain Packet. A 0xBA frame shorter
            // than 13 bytes falls through and becomes a plain Packet.
            if (data.length == 0) {
                return new Packet(data);
            }
            // The comparison uses a cast byte because Java bytes are signed and 0xBA as an int
            // would never equal a stored byte.
            if (data[0] == (byte) 0xBA && data.length >= 13) {
                return FunDoPacket.Parser.parse(data, hasSeq);
            }
            // The two-byte minimum matches RawPacket's own check, so a lone 0xAB byte becomes a
            // plain Packet instead of throwing.
            if (data[0] == FunDoPkt1.RawPacket.MAGIC && data.length >= FunDoPkt1.RawPacket.HEADER_SIZE) {
                return new FunDoPkt1.RawPacket(data);
            }
            return new Packet(data);
        }
    }
}
