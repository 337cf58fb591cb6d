/*
 * Defines FunDo packet type 0x13, whose sub-types run from 0x00 to 0x09 and continue through the
 * CODE_ values 0xA0 to 0xA8 and 0xAB. Three static tables keyed by sub-type decide whether a
 * packet expects a reply, which sub-types form its group, and which timeout value applies to a
 * group's opening sub-type. The overrides read the first two tables with the packet's own sub-type
 * and the third with whatever sub-type is passed in. builder() presets the type.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

public class FunDoPkt19 extends FunDoPacket {
  public static final int TYPE = 0X13;

  public static final int SUB_0 = 0X00;
  public static final int SUB_1 = 0X01;
  public static final int SUB_2 = 0X02;
  public static final int SUB_3 = 0X03;
  public static final int SUB_4 = 0X04;
  public static final int SUB_5 = 0X05;
  public static final int SUB_6 = 0X06;
  public static final int SUB_7 = 0X07;
  public static final int SUB_8 = 0X08;
  public static final int SUB_9 = 0X09;
  /**
   * The CODE_ values are ordinary sub-type numbers above the SUB_ range and go into the same
   * tables.
   */
  public static final int CODE_160 = 0X0A0;
  public static final int CODE_161 = 0X0A1;
  public static final int CODE_162 = 0X0A2;
  public static final int CODE_163 = 0X0A3;
  public static final int CODE_164 = 0X0A4;
  public static final int CODE_165 = 0X0A5;
  public static final int CODE_166 = 0X0A6;
  public static final int CODE_167 = 0X0A7;
  public static final int CODE_168 = 0X0A8;
  public static final int CODE_171 = 0X0AB;

  /**
   * The reply-expecting sub-types are the second members of the two-element groups, for example
   * 0x02 after 0x01 and 0xA0 after 0x09.
   */
  private static final SparseArrayCompat<Boolean> needsResponseMap = new SparseArrayCompat<Boolean>() {
    {
      put(SUB_2, true);
      put(SUB_4, true);
      put(SUB_6, true);
      put(SUB_8, true);
      put(CODE_160, true);
      put(CODE_162, true);
      put(CODE_164, true);
      put(CODE_166, true);
      put(CODE_168, true);
    }
  };
  /**
   * SUB_9 pairs with CODE_160, bridging the two ranges, while 0x00 and 0xAB stand alone.
   */
  private static final SparseArrayCompat<int[]> subTypeMap = new SparseArrayCompat<int[]>() {
    {
      put(SUB_1, new int[]{SUB_1, SUB_2});
      put(SUB_3, new int[]{SUB_3, SUB_4});
      put(SUB_5, new int[]{SUB_5, SUB_6});
      put(SUB_7, new int[]{SUB_7, SUB_8});
      put(SUB_9, new int[]{SUB_9, CODE_160});
      put(CODE_161, new int[]{CODE_161, CODE_162});
      put(CODE_163, new int[]{CODE_163, CODE_164});
      put(CODE_165, new int[]{CODE_165, CODE_166});
      put(CODE_167, new int[]{CODE_167, CODE_168});
      put(SUB_0, new int[]{SUB_0});
      put(CODE_171, new int[]{CODE_171});
    }
  };
  /**
   * The keys match the subTypeMap keys exactly, so every group's opening sub-type has a timeout;
   * for example, 0x03 gives 19000.
   */
  private static final SparseArrayCompat<Long> timeoutMap = new SparseArrayCompat<Long>() {
    {
      put(SUB_1, 6000L);
      put(SUB_3, 19000L);
      put(SUB_5, 10000L);
      put(SUB_7, 10000L);
      put(SUB_9, 10000L);
      put(CODE_161, 10000L);
      put(CODE_163, 10000L);
      put(CODE_165, 5000L);
      put(CODE_167, 10000L);
      put(SUB_0, 5000L);
      put(CODE_171, 5000L);
    }
  };

  public FunDoPkt19(byte[] bytes) {
    super(bytes);
  }

  protected FunDoPkt19(int type, int subType, boolean needResponse, boolean isResponse, boolean flag, @Nullable Integer sequence, byte[] payloads, @Nullable Boolean isFloatTag, @Nullable Long timestamp) {
    super(type, subType, needResponse, isResponse, flag, sequence, payloads, isFloatTag, timestamp);
  }

  @Override
  protected boolean needsResponse() {
    return needsResponseMap.get(getSubType(), false);
  }

  @Override
  protected Long timeoutFor(int subType) {
    // Looks up the argument rather than getSubType(), and returns null for any sub-type without an
    // entry, such as 0x04.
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
