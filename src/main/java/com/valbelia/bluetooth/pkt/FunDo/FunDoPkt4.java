/*
 * Defines FunDo packet type 0x04, whose sub-types run from 0x40 to 0x56, plus 0x15. That value is
 * held in a constant named TYPE_21 but is used only as a sub-type key. Static tables keyed by
 * sub-type say whether a packet expects a reply, which sub-types form its group and which timeout
 * applies, and builder() presets the type.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

public class FunDoPkt4 extends FunDoPacket {

  public static final int TYPE = 0X04;

  public static final int SUB_64 = 0X40;
  public static final int SUB_65 = 0X41;
  public static final int SUB_66 = 0X42;
  public static final int SUB_67 = 0X43;
  public static final int SUB_68 = 0X44;
  public static final int SUB_69 = 0X45;
  public static final int SUB_70 = 0X46;
  public static final int SUB_71 = 0X47;
  public static final int SUB_72 = 0X48;
  public static final int SUB_73 = 0X49;
  public static final int SUB_74 = 0X4A;
  public static final int SUB_75 = 0X4B;
  public static final int SUB_76 = 0X4C;
  public static final int SUB_77 = 0X4D;
  public static final int SUB_78 = 0X4E;
  public static final int SUB_79 = 0X4F;
  public static final int SUB_80 = 0X50;
  public static final int SUB_81 = 0X51;
  public static final int SUB_82 = 0X52;
  public static final int SUB_83 = 0X53;
  public static final int SUB_84 = 0X54;
  public static final int TYPE_21 = 0X15;
  public static final int SUB_85 = 0X55;
  public static final int SUB_86 = 0X56;

  /**
   * Every entry is the second member of a two-element group below, and qualifying SUB_65 with the
   * class name changes nothing.
   */
  private static final SparseArrayCompat<Boolean> needsResponseMap = new SparseArrayCompat<Boolean>() {
    {
      put(FunDoPkt4.SUB_65, true);
      put(SUB_67, true);
      put(SUB_69, true);
      put(SUB_80, true);
      put(SUB_82, true);
      put(SUB_84, true);
      put(SUB_86, true);
    }
  };
  /**
   * Sub-types 0x46 to 0x4E and 0x15 stand alone, and the other keys open pairs. A sub-type that is
   * not a key, such as 0x41, makes getSubTypes() return null.
   */
  private static final SparseArrayCompat<int[]> subTypeMap = new SparseArrayCompat<int[]>() {
    {
      put(FunDoPkt4.SUB_64, new int[]{SUB_64, SUB_65});
      put(SUB_66, new int[]{SUB_66, SUB_67});
      put(SUB_68, new int[]{SUB_68, SUB_69});
      put(SUB_70, new int[]{SUB_70});
      put(SUB_71, new int[]{SUB_71});
      put(SUB_72, new int[]{SUB_72});
      put(SUB_73, new int[]{SUB_73});
      put(SUB_74, new int[]{SUB_74});
      put(SUB_75, new int[]{SUB_75});
      put(SUB_76, new int[]{SUB_76});
      put(SUB_77, new int[]{SUB_77});
      put(SUB_78, new int[]{SUB_78});
      put(SUB_79, new int[]{SUB_79, SUB_80});
      put(SUB_81, new int[]{SUB_81, SUB_82});
      put(SUB_83, new int[]{SUB_83, SUB_84});
      put(TYPE_21, new int[]{TYPE_21});
      put(SUB_85, new int[]{SUB_85, SUB_86});
    }
  };
  /**
   * Only 0x55 has a timeout value, so timeoutFor() returns null for every other sub-type,
   * including its partner 0x56.
   */
  private static final SparseArrayCompat<Long> timeoutMap = new SparseArrayCompat<Long>() {
    {
      put(SUB_85, 10000L);
    }
  };

  public FunDoPkt4(byte[] bytes) {
    super(bytes);
  }

  protected FunDoPkt4(int type, int subType, boolean needResponse, boolean isResponse, boolean flag, @Nullable Integer sequence, byte[] payloads, @Nullable Boolean isFloatTag, @Nullable Long timestamp) {
    super(type, subType, needResponse, isResponse, flag, sequence, payloads, isFloatTag, timestamp);
  }

  @Override
  protected boolean needsResponse() {
    return needsResponseMap.get(getSubType(), false);
  }

  @Override
  protected Long timeoutFor(int subType) {
    // Uses the argument, not this packet's own sub-type.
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
