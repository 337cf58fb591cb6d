/*
 * Defines FunDo packet type 0x14 and two ways to build its payloads. create() lays out a kind byte
 * and a four-byte sub-type, then adds speed, power, battery, timestamp and ds fields depending on
 * which optional values are given, and builds a packet with sub-type 0x01. wrap() puts an
 * eight-byte header carrying type, version, length and checksum in front of a slice of a body and
 * builds a packet with sub-type 0x03. Both 0x01 and 0x03 open groups in subTypeMap that end in a
 * reply-expecting sub-type.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.valbelia.bluetooth.utils.ChecksumUtils;
import com.valbelia.bluetooth.utils.bytes.ShortWriter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FunDoPkt20 extends FunDoPacket {

  public static final int TYPE = 0X14;

  public static final int SUB_1 = 0X01;
  public static final int SUB_2 = 0X02;
  public static final int SUB_3 = 0X03;
  public static final int SUB_4 = 0X04;
  public static final int SUB_5 = 0X05;
  public static final int SUB_6 = 0X06;
  public static final int SUB_0 = 0X00;
  /**
   * The _B constants hold the same numbers as SUB_1 to SUB_6, and SUB_7_B extends that run, so any
   * table keyed by value treats them as those sub-types.
   */
  public static final int SUB_1_B = 0X01;
  public static final int SUB_2_B = 0X02;
  public static final int SUB_3_B = 0X03;
  public static final int SUB_4_B = 0X04;
  public static final int SUB_5_B = 0X05;
  public static final int SUB_6_B = 0X06;
  public static final int SUB_7_B = 0X07;

  private static final SparseArrayCompat<Boolean> needsResponseMap = new SparseArrayCompat<Boolean>() {
    {
      put(SUB_2, true);
      put(SUB_4, true);
      put(SUB_6, true);
    }
  };
  private static final SparseArrayCompat<int[]> subTypeMap = new SparseArrayCompat<int[]>() {
    {
      put(SUB_1, new int[]{SUB_1, SUB_2});
      put(SUB_3, new int[]{SUB_3, SUB_4});
      put(SUB_5, new int[]{SUB_5, SUB_6});
    }
  };

  public FunDoPkt20(byte[] bytes) {
    super(bytes);
  }

  protected FunDoPkt20(int type, int subType, boolean needResponse, boolean isResponse, boolean flag, @Nullable Integer sequence, byte[] payloads, @Nullable Boolean isFloatTag, @Nullable Long timestamp) {
    super(type, subType, needResponse, isResponse, flag, sequence, payloads, isFloatTag, timestamp);
  }

  @Override
  protected boolean needsResponse() {
    return needsResponseMap.get(getSubType(), false);
  }

  @Override
  protected int[] getSubTypes() {
    return subTypeMap.get(getSubType());
  }

  public static FunDoPacket.Builder builder() {
    return new FunDoPacket.Builder().setType(TYPE);
  }

  public static FunDoPacket create(@PacketKind int pktType, int subType) {
    return create(pktType, subType, null, null, null, null);
  }

  public static FunDoPacket create(@PacketKind int pktType, int subType, Long speed, Integer power, Integer battery, Long ts) {
    return create(pktType, subType, speed, power, battery, ts, null);
  }

  public static FunDoPacket create(@PacketKind int pktType, int subType, Long speed, Integer power, Integer battery, Long ts, Long ds) {
    byte[] payload;
    // The payload size is chosen first: 5 bytes with no optional values, 9 with speed only, 17
    // when any of power, battery or ts is set, and 21 when ds is also set. If ds is given while
    // those three are null, it is dropped.
    if (power == null && battery == null && ts == null) {
      if (speed != null) {
        payload = new byte[9];
      } else {
        payload = new byte[5];
      }
    } else {
      if (ds != null) {
        payload = new byte[21];
        // ds is written here because its offset lies past the fields that the switch fills later.
        ShortWriter.writeUInt32(payload, 17, ds);
      } else {
        payload = new byte[17];
      }
    }
    // A 5-byte payload matches no case, so it keeps only the kind byte and sub-type written after
    // the switch.
    switch (payload.length) {
      case 9:
        if (speed == null) {
          speed = 0L;
        }
        ShortWriter.writeUInt32(payload, 5, speed);
        break;
      case 17:
      case 21:
        // Any missing optional value is written as zero. In the long layouts speed sits at offset
        // 5, power at 9, battery in three bytes at 10, and ts at 13.
        if (ts == null) {
          ts = 0L;
        }
        ShortWriter.writeUInt32(payload, 13, ts);
        if (battery == null) {
          battery = 0;
        }
        ShortWriter.writeUInt24(payload, 10, battery);
        if (power == null) {
          power = 0;
        }
        // Only the low byte of power is kept, so 300 is stored as 44.
        payload[9] = power.byteValue();
        if (speed == null) {
          speed = 0L;
        }
        ShortWriter.writeUInt32(payload, 5, speed);
        break;
    }
    // Bytes 0 to 4 are written last and are common to every layout.
    ShortWriter.writeInt32(payload, 1, subType);
    payload[0] = (byte) pktType;
    return FunDoPkt20.builder().setSubType(1).setPayload(payload).build();
  }

  public static FunDoPacket wrap(int type, int ver, byte[] body) {
    return wrap(type, ver, body, 0);
  }

  public static FunDoPacket wrap(int type, int ver, byte[] body, int offset) {
    // The length defaults to the rest of body after offset; for example, a 10-byte body at offset
    // 2 gives len 8 and a 16-byte payload.
    return wrap(type, ver, body, offset, body.length - offset);
  }

  // 8-byte header: type, version, length and checksum of the body, then the body itself
  public static FunDoPacket wrap(int type, int ver, byte[] body, int offset, int len) {
    byte[] payload = new byte[8 + len];
    ShortWriter.writeUInt16(payload, 0, type);
    ShortWriter.writeUInt16(payload, 2, ver);
    ShortWriter.writeUInt16(payload, 4, len);
    // The checksum covers only body[offset, offset + len), the same bytes copied after the header.
    ShortWriter.writeUInt16(payload, 6, ChecksumUtils.compute(body, offset, len));
    System.arraycopy(body, offset, payload, 8, len);
    return FunDoPkt20.builder().setSubType(3).setPayload(payload).build();
  }

  /**
   * It is retained only in source, so the compiler discards it and it places no limit on the int
   * passed as pktType.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface PacketKind {
  }
}
