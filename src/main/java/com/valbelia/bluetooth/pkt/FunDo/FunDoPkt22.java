/*
 * Defines FunDo packet type 0x16. Static tables keyed by sub-type decide whether a packet expects
 * a reply, which sub-types form its group and which timeout value applies, and builder() presets
 * the type.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

public class FunDoPkt22 extends FunDoPacket {

  public static final int TYPE = 0X16;

  /**
   * Sub-type 0x00 appears in no table, so for it needsResponse() gives false and getSubTypes() and
   * timeoutFor() give null.
   */
  public static final int SUB_0 = 0X00;
  public static final int SUB_1 = 0X01;
  public static final int SUB_2 = 0X02;
  public static final int SUB_3 = 0X03;
  public static final int SUB_4 = 0X04;
  public static final int SUB_5 = 0X05;
  /**
   * The FLAG_ and _B constants share their values with SUB_0 to SUB_4, so tables keyed by value
   * cannot tell them apart from those sub-types.
   */
  public static final int FLAG_0 = 0X00;
  public static final int FLAG_1 = 0X01;
  public static final int FLAG_2 = 0X02;
  public static final int SUB_1_B = 0X01;
  public static final int SUB_2_B = 0X02;
  public static final int SUB_3_B = 0X03;
  public static final int FLAG_3 = 0X03;
  public static final int FLAG_4 = 0X04;

  /**
   * Only the second members of the two pairs, 0x02 and 0x04, expect a reply; 0x05 stands alone and
   * gets false.
   */
  private static final SparseArrayCompat<Boolean> needsResponseMap = new SparseArrayCompat<Boolean>() {
    {
      put(SUB_2, true);
      put(SUB_4, true);
    }
  };
  private static final SparseArrayCompat<int[]> subTypeMap = new SparseArrayCompat<int[]>() {
    {
      put(SUB_1, new int[]{SUB_1, SUB_2});
      put(SUB_3, new int[]{SUB_3, SUB_4});
      put(SUB_5, new int[]{SUB_5});
    }
  };
  /**
   * Only the openers 0x01 and 0x03 have a timeout, 5000 each, so timeoutFor() returns null for
   * every other sub-type, including 0x05.
   */
  private static final SparseArrayCompat<Long> timeoutMap = new SparseArrayCompat<Long>() {
    {
      put(SUB_1, 5000L);
      put(SUB_3, 5000L);
    }
  };

  public FunDoPkt22(byte[] bytes) {
    super(bytes);
  }

  protected FunDoPkt22(int type, int subType, boolean needResponse, boolean isResponse, boolean flag, @Nullable Integer sequence, byte[] payloads, @Nullable Boolean isFloatTag, @Nullable Long timestamp) {
    super(type, subType, needResponse, isResponse, flag, sequence, payloads, isFloatTag, timestamp);
  }

  @Override
  protected boolean needsResponse() {
    return needsResponseMap.get(getSubType(), false);
  }

  @Override
  protected Long timeoutFor(int subType) {
    return timeoutMap.get(subType);
  }

  @Override
  protected int[] getSubTypes() {
    return subTypeMap.get(getSubType());
  }

  public static FunDoPacket.Builder builder() {
    return new FunDoPacket.Builder().setType(TYPE);
  }

}
