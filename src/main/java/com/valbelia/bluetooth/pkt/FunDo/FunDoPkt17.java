/*
 * Defines FunDo packet type 0x11 and its ten sub-types. Static tables answer whether a packet of
 * the current sub-type expects a reply and which sub-types make up its group, and builder()
 * presets the type.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

public class FunDoPkt17 extends FunDoPacket {

  public static final int TYPE = 0X11;

  public static final int SUB_1 = 0X01;
  public static final int SUB_2 = 0X02;
  public static final int SUB_3 = 0X03;
  public static final int SUB_4 = 0X04;
  public static final int SUB_5 = 0X05;
  public static final int SUB_6 = 0X06;
  public static final int SUB_7 = 0X07;
  public static final int SUB_8 = 0X08;
  public static final int SUB_9 = 0X09;
  public static final int SUB_10 = 0X0A;

  /**
   * Sub-types 0x02 to 0x05 and 0x0A expect a reply, but of these only 0x0A also appears in a group
   * below.
   */
  private static final SparseArrayCompat<Boolean> needsResponseMap = new SparseArrayCompat<Boolean>() {
    {
      put(SUB_2, true);
      put(SUB_3, true);
      put(SUB_4, true);
      put(SUB_5, true);
      put(SUB_10, true);
    }
  };
  /**
   * Only 0x01 and 0x09 are keys, so getSubTypes() returns null for sub-types 0x02 to 0x08 and for
   * 0x0A.
   */
  private static final SparseArrayCompat<int[]> subTypeMap = new SparseArrayCompat<int[]>() {
    {
      put(SUB_1, new int[]{SUB_1});
      put(SUB_9, new int[]{SUB_9, SUB_10});
    }
  };

  public FunDoPkt17(byte[] bytes) {
    super(bytes);
  }

  protected FunDoPkt17(int type, int subType, boolean needResponse, boolean isResponse, boolean flag, @Nullable Integer sequence, byte[] payloads, @Nullable Boolean isFloatTag, @Nullable Long timestamp) {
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
}
