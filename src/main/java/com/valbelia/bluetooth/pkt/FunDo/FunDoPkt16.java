/*
 * Defines FunDo packet type 0x10 with five sub-types. Tables keyed by sub-type tell whether a
 * packet expects a reply and which sub-types form one group, and builder() presets the type.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

public class FunDoPkt16 extends FunDoPacket {

  public static final int TYPE = 0X10;

  public static final int SUB_1 = 0X01;
  public static final int SUB_2 = 0X02;
  public static final int SUB_3 = 0X03;
  public static final int SUB_4 = 0X04;
  public static final int SUB_5 = 0X05;

  /**
   * Only 0x03 and 0x04 expect a reply, and every other sub-type gets false.
   */
  private static final SparseArrayCompat<Boolean> needsResponseMap = new SparseArrayCompat<Boolean>() {
    {
      put(SUB_3, true);
      put(SUB_4, true);
    }
  };
  private static final SparseArrayCompat<int[]> subTypeMap = new SparseArrayCompat<int[]>() {
    {
      put(SUB_1, new int[]{SUB_1});
      // Sub-type 0x02 opens a three-member group whose two later members are the reply-expecting
      // ones. Because 0x03 and 0x04 are not keys, getSubTypes() returns null for them.
      put(SUB_2, new int[]{SUB_2, SUB_3, SUB_4});
      put(SUB_5, new int[]{SUB_5});
    }
  };

  public FunDoPkt16(byte[] bytes) {
    super(bytes);
  }

  protected FunDoPkt16(int type, int subType, boolean needResponse, boolean isResponse, boolean flag, @Nullable Integer sequence, byte[] payloads, @Nullable Boolean isFloatTag, @Nullable Long timestamp) {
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
