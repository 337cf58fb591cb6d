/*
 * Describes FunDo packets of type 0x01. Static tables keyed by sub-type decide whether a packet of
 * a given sub-type expects a reply and which sub-types belong together in one group, and builder()
 * presets the type. The nested RawPacket handles the short frame that starts with 0xAB: it either
 * assembles the magic byte, type byte and body from their parts, or splits received bytes back
 * into those parts.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.valbelia.bluetooth.pkt.Packet;

public class FunDoPkt1 extends FunDoPacket {

  public static final int TYPE = 0X01;

  public static final int SUB_16 = 0X10;
  public static final int SUB_17 = 0X11;
  public static final int SUB_18 = 0X12;
  public static final int SUB_19 = 0X13;
  public static final int SUB_20 = 0X14;
  public static final int SUB_21 = 0X15;
  public static final int SUB_22 = 0X16;
  public static final int SUB_23 = 0X17;
  public static final int SUB_24 = 0X18;
  public static final int SUB_25 = 0X19;
  public static final int SUB_26 = 0X1A;
  public static final int SUB_27 = 0X1B;
  public static final int SUB_28 = 0X1C;
  public static final int SUB_29 = 0X1D;
  public static final int SUB_30 = 0X1E;

  /**
   * Only the seven odd sub-types from 0x11 to 0x1D are listed, so every other sub-type, including
   * 0x1E, makes needsResponse() fall back to false.
   */
  private static final SparseArrayCompat<Boolean> needsResponseMap = new SparseArrayCompat<Boolean>() {
    {
      put(SUB_17, true);
      put(SUB_19, true);
      put(SUB_21, true);
      put(SUB_23, true);
      put(SUB_25, true);
      put(SUB_27, true);
      put(SUB_29, true);
    }
  };
  /**
   * Each key is the first sub-type of its group, and in every two-element group the second member
   * is one of the reply-expecting sub-types above; 0x1E stands alone.
   */
  private static final SparseArrayCompat<int[]> subTypeMap = new SparseArrayCompat<int[]>() {
    {
      put(SUB_16, new int[]{SUB_16, SUB_17});
      put(SUB_18, new int[]{SUB_18, SUB_19});
      put(SUB_20, new int[]{SUB_20, SUB_21});
      put(SUB_22, new int[]{SUB_22, SUB_23});
      put(SUB_24, new int[]{SUB_24, SUB_25});
      put(SUB_26, new int[]{SUB_26, SUB_27});
      put(SUB_28, new int[]{SUB_28, SUB_29});
      put(SUB_30, new int[]{SUB_30});
    }
  };

  public FunDoPkt1(byte[] bytes) {
    super(bytes);
  }

  protected FunDoPkt1(int type, int subType, boolean needResponse, boolean isResponse, boolean flag, @Nullable Integer sequence, byte[] payloads, @Nullable Boolean isFloatTag, @Nullable Long timestamp) {
    super(type, subType, needResponse, isResponse, flag, sequence, payloads, isFloatTag, timestamp);
  }

  @Override
  protected boolean needsResponse() {
    return needsResponseMap.get(getSubType(), false);
  }

  @Override
  protected int[] getSubTypes() {
    // Returns null when the packet's own sub-type is not a key, for example 0x11, because only the
    // first member of each group is stored.
    return subTypeMap.get(getSubType());
  }

  public static FunDoPacket.Builder builder() {
    return new FunDoPacket.Builder().setType(TYPE);
  }

  public static class RawPacket extends Packet {
    public static final byte MAGIC = (byte) 0xAB;
    public static final int HEADER_SIZE = 2;

    private int type;
    private byte[] body;

    public RawPacket(int type, byte[] body) {
      this.type = type;
      this.body = body;
      // The buffer is the header plus the body, so type 0x05 with body {1, 2} gives {0xAB, 0x05,
      // 1, 2}, and a null body yields only the two header bytes.
      byte[] buffer = new byte[HEADER_SIZE + (body == null ? 0 : body.length)];
      // header: magic byte followed by the type byte
      buffer[0] = MAGIC;
      buffer[1] = (byte) type;
      if (body != null) {
        System.arraycopy(body, 0, buffer, HEADER_SIZE, body.length);
      }
      // The frame is the only fragment in payloads, so toBytes() returns these same bytes.
      payloads.add(buffer);
    }

    public RawPacket(byte[] bytes) {
      super(bytes);
      // Rejects data shorter than the header or not starting with 0xAB, so byte 1 can always be
      // read below.
      if (bytes.length < HEADER_SIZE || bytes[0] != MAGIC) {
        throw new RuntimeException("invalid Pkt data");
      }
      // Masking makes the type unsigned, so a stored byte 0xF0 reads as 240 rather than -16.
      type = (int) bytes[1] & 0xFF;
      body = new byte[bytes.length - HEADER_SIZE];
      System.arraycopy(bytes, HEADER_SIZE, body, 0, body.length);
    }
  }
}
