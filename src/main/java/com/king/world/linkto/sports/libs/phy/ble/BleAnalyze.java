/*
 * Reassembles multi-packet notifications from the watch and turns them into callback results.
 * bleDataAnalysis takes one packet per call: byte 0 must be 0xED, byte 1 is the packet count and
 * byte 2 the zero-based index. Packet 0 resets the shared mStringBuffer, and the packet whose
 * index equals count minus one triggers parsing. The flags isHexData and isHexSportData keep the
 * later packets of a step-history or sport transfer on the same branch after the first packet
 * matched its marker, while any other transfer is collected as text. Results go to
 * BandUtil.bandBleCallBack, and because all state is static, packets from two transfers must not
 * interleave.
 */
package com.king.world.linkto.sports.libs.phy.ble;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.PedometerLocal;
import com.king.world.linkto.sports.bean.WatchSportData;
import com.king.world.linkto.sports.libs.phy.util.HexUtils;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.MyBigDecimal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description:蓝牙数据分析处理
 */
public class BleAnalyze {

    /**
     * Holds the packet from the latest bleDataAnalysis call.
     */
    private static byte[] mData;
    /**
     * Set when a packet's hex text contains 08080B and cleared on the final packet, so middle
     * packets, which need not contain the marker, still join the step-history buffer.
     */
    public static boolean isHexData = false;
    /**
     * Shared by all three branches and recreated only by a packet with index 0, so a transfer must
     * start with index 0 or appends land on null or on leftover data.
     */
    private static StringBuffer mStringBuffer;//保存解析后的数据
    private static int csn;
    private static int type;
    private static StringBuffer mSleepDataSb = new StringBuffer();
    /**
     * Same role as isHexData for transfers marked 080840.
     */
    public static boolean isHexSportData = false;


    /**
     * Packets must arrive in index order. Example: with csn 3 the indices are 0, 1 and 2; packets
     * 0 and 1 each add the 16 bytes at offsets 3 to 18, and packet 2 adds everything from offset 3
     * up to, but not including, its last byte.
     */
    public static void bleDataAnalysis(byte[] data) {
        mData = data;
        LogUtil.i("wl", "kw39手表返回原始数据：" + HexUtils.toHexString(data));
        // These are read before the 0xED check, so even an ignored packet needs at least three
        // bytes.
        csn = data[1];//第二位，数据包数量
        type = data[2];//第三位，当前包序号

        //08080B：历史计步数据；080840：运动数据；其余为字符串数据
        if (data[0] == (byte) 0xED) {
            // The marker is searched in the hex text of the whole packet, header included.
            if (HexUtils.toHexString(data).contains("08080B") || isHexData) {
                isHexData = true;
                int csn = data[1];
                int type = data[2];
                if (type == 0) {
                    mStringBuffer = new StringBuffer();
                }
                LogUtil.i("wl", "总包数：" + csn + ",当前包数:" + type);
                // A non-final packet takes exactly 16 payload bytes after the 3-byte header, so it
                // must be at least 19 bytes long.
                if ((csn - 1) != type) {
                    byte[] newBytes = new byte[16];
                    System.arraycopy(data, 3, newBytes, 0, 16);
                    mStringBuffer.append(HexUtils.toHexString(newBytes));
                } else {
                    isHexData = false;
                    byte[] newBytes = new byte[data.length - 4];
                    System.arraycopy(data, 3, newBytes, 0, data.length - 4);
                    mStringBuffer.append(HexUtils.toHexString(newBytes));

                    LogUtil.i("wl", "kw39手表返回数据222, 截取后:" + mStringBuffer.toString());
                    //日期开始的索引
                    int dataStartIndex = 10;
                    // Skips the first 10 hex characters (5 bytes) of the assembled payload and
                    // drops the last 4 (2 bytes). The rest begins with the 4-byte date.
                    String firstDate = mStringBuffer.substring(dataStartIndex, mStringBuffer.length() - 4);

                    //日期：年(2字节) 月 日
                    String year = "" + Integer.valueOf(firstDate.substring(0, 2), 16) + Integer.valueOf(firstDate.substring(2, 4), 16);
                    // Each year byte is printed in decimal and the two are concatenated, e.g. 0x14
                    // 0x18 gives "20" + "24" = "2024". Month and day are unpadded, e.g. 0x05 gives
                    // "5".
                    String month = Integer.valueOf(firstDate.substring(4, 6), 16).toString();
                    String day = Integer.valueOf(firstDate.substring(6, 8), 16).toString();
                    String dateStr = year + "-" + month + "-" + day;

                    //每条记录10个字符：步数(4) 距离(4) 卡路里(2)，每条间隔10分钟
                    String allStepHexData = firstDate.substring(8);
                    //数据量
                    int dataNumber = allStepHexData.length() / 10;
                    // Characters short of a full 10-character record are ignored, e.g. 725
                    // characters give 72 records.
                    LogUtil.i("wl", "数据量：" + dataNumber);

                    List<PedometerLocal> list = new ArrayList<>();
                    for (int i = 0; i < dataNumber; i++) {
                        String hexStep = allStepHexData.substring(i * 10, (i + 1) * 10);
                        int stepCount = Integer.valueOf(hexStep.substring(0, 4), 16);

                        // Distance is scaled by 10 and calories by 100, e.g. hex 0032 gives 500
                        // and hex 05 gives 500.
                        int dist = Integer.valueOf(hexStep.substring(4, 8), 16);
                        dist = dist * 10;
                        int cal = Integer.valueOf(hexStep.substring(8, 10), 16);
                        cal = cal * 100;

                        // Zero-step slots are dropped, so the list may be shorter than dataNumber
                        // or empty.
                        if (stepCount > 0) {
                            PedometerLocal pedometerLocal = new PedometerLocal();
                            pedometerLocal.setDist(dist);
                            pedometerLocal.setCal(cal);
                            pedometerLocal.setStep(stepCount);

                            // Record i is placed i*10 minutes into the parsed day.
                            String dateStr2 = dateStr + " " + DateTool.minTimeFormat(i * 10, ":");
                            Date date = DateTool.StrToDate(dateStr2, "yyyy-MM-dd HH:" + "mm");

                            // Seconds since the epoch.
                            long startTime = date.getTime() / 1000;

                            pedometerLocal.setStartTime(startTime);
                            list.add(pedometerLocal);
                        }
                    }
                    BandUtil.bandBleCallBack.onResponse("historical_steps_result", list);
                    LogUtil.i("wl", "-----segmentationStepDataAnalysisByKW39-----list---" + list.toString());
                    LogUtil.i("wl", "kw39手表分割数据：" + list.toString());
                    LogUtil.i("wl", "kw39手表返回数据222:" + mStringBuffer);
                    LogUtil.i("wl", "kw39手表返回数据222:日期：" + dateStr);
                }
            } else if (HexUtils.toHexString(data).contains("080840") || isHexSportData) {
                // Set here so that later packets without the marker still reach this branch.
                isHexSportData = true;
                int csn = data[1];
                int type = data[2];
                if (type == 0) {
                    mStringBuffer = new StringBuffer();
                }
                LogUtil.i("wl", "总包数：" + csn + ",当前包数:" + type);
                if ((csn - 1) != type) {
                    byte[] newBytes = new byte[16];
                    System.arraycopy(data, 3, newBytes, 0, 16);
                    mStringBuffer.append(HexUtils.toHexString(newBytes));
                } else {
                    isHexSportData = false;
                    byte[] newBytes = new byte[data.length - 4];
                    System.arraycopy(data, 3, newBytes, 0, data.length - 4);
                    mStringBuffer.append(HexUtils.toHexString(newBytes));

                    LogUtil.i("wl", "kw39手表返回数据333, 截取后:" + mStringBuffer.toString());

                    //日期开始的索引
                    int dataStartIndex = 10;
                    String firstDate = mStringBuffer.substring(dataStartIndex, mStringBuffer.length() - 4);

                    //日期
                    String year = "" + Integer.valueOf(firstDate.substring(0, 2), 16) + Integer.valueOf(firstDate.substring(2, 4), 16);
                    String month = Integer.valueOf(firstDate.substring(4, 6), 16).toString();
                    String day = Integer.valueOf(firstDate.substring(6, 8), 16).toString();
                    // Hour, minute and second are unpadded decimals, which is why the parse at the
                    // end uses single H, m and s letters.
                    String h = Integer.valueOf(firstDate.substring(8, 10), 16).toString();
                    String m = Integer.valueOf(firstDate.substring(10, 12), 16).toString();
                    String s = Integer.valueOf(firstDate.substring(12, 14), 16).toString();
                    String dateStr = year + "-" + month + "-" + day + " " + h + ":" + m + ":" + s;

                    //时间（秒）
                    String hexTime = firstDate.substring(14, 22);
                    // Duration is 4 bytes of seconds. Integer.valueOf throws NumberFormatException
                    // for 8 hex digits above 7FFFFFFF, and the same holds for the altitude field.
                    int durationInt = Integer.valueOf(hexTime, 16);

                    //海拔
                    String hexAlt = firstDate.substring(22, 30);
                    int avgAltInt = Integer.valueOf(hexAlt, 16);

                    //距离
                    String hexDist = firstDate.substring(30, 34);
                    int distanceInt = Integer.valueOf(hexDist, 16);

                    //卡路里
                    String hexCal = firstDate.substring(34, 38);
                    int calInt = Integer.valueOf(hexCal, 16);

                    //运动类型
                    String hexSportType = firstDate.substring(38, 40);
                    int sportType = Integer.valueOf(hexSportType, 16);

                    //心率，每个字节一条
                    String hexHeat = firstDate.substring(46);
                    int heatNumber = hexHeat.length() / 2;
                    LogUtil.i("wl", "运动心率数据量：" + heatNumber);

                    WatchSportData watchSportData = new WatchSportData();

                    // Device codes 0 to 3 become 8, 9, 12 and 13, and any other code passes
                    // through unchanged.
                    switch (sportType) {
                        case 0:
                            sportType = 8;
                            break;
                        case 1:
                            sportType = 9;
                            break;
                        case 2:
                            sportType = 12;
                            break;
                        case 3:
                            sportType = 13;
                            break;
                    }

                    //轨迹
                    List<WatchSportData.Track> trackArray = new ArrayList<>();
                    //心率
                    List<WatchSportData.Heart> heartArray = new ArrayList<>();
                    //步幅
                    List<WatchSportData.Stride> strideArray = new ArrayList<>();
                    //速度
                    List<WatchSportData.Speed> speedArray = new ArrayList<>();
                    //配速
                    List<WatchSportData.Pace> paceArray = new ArrayList<>();
                    //海拔
                    List<WatchSportData.Alt> altArray = new ArrayList<>();


                    int totalHeat = 0;
                    for (int i = 0; i < heatNumber; i++) {
                        String heatItem = hexHeat.substring(i * 2, (i + 1) * 2);
                        int heat = Integer.valueOf(heatItem, 16);
                        // Zero readings are left out of both the list and the average, e.g. 80, 0,
                        // 90 gives two entries and an average of 85.
                        if (heat > 0) {
                            WatchSportData.Heart heart = watchSportData.new Heart();
                            heart.heart = String.valueOf(heat);
                            heartArray.add(heart);
                            totalHeat += heat;
                        }
                    }
                    int avgHeatInt = 0;
                    if (heartArray.size() > 0) {
                        avgHeatInt = totalHeat / heartArray.size();
                    }

                    // The parsed timestamp is taken as the end of the session, and the start is
                    // found by subtracting the duration.
                    String endTime = dateStr;
                    Date endDate = DateTool.StrToDate(endTime, "yyyy-MM-dd H:m:s");
                    long startTime = 0;

                    double speedDouble = 0;
                    int paceInt = 0;

                    int strideInt = 0;


                    long endTimeLong = endDate.getTime() / 1000;
                    if (durationInt != 0) {
                        // Speed is distance over duration to 2 decimals, e.g. 1200 over 600 gives
                        // 2.0.
                        speedDouble = MyBigDecimal.div(distanceInt, durationInt, 2);//速度= 距离/时间

                        int minutes = durationInt / 60;
                        // Divides the altitude value by whole minutes, e.g. 500 over a 600-second
                        // duration gives 50. Durations under 60 seconds give 0.
                        strideInt = minutes > 0 ? avgAltInt / minutes : 0;
                        startTime = endTimeLong - durationInt;
                    } else {
                        // With zero duration the start equals the end and speed stays 0.
                        startTime = endTimeLong - 0;
                    }

                    // Truncated, e.g. a speed of 2.0 gives a pace of 500.
                    paceInt = (int) (1000 / speedDouble);//配速 = 1000/速度


                    watchSportData.setDuration(String.valueOf(durationInt));
                    // The static and stride figures are fixed at "0".
                    watchSportData.setStaticDuration("0");
                    watchSportData.setStaticCount("0");
                    watchSportData.setAvgAlt(String.valueOf(avgAltInt));
                    watchSportData.setAvgStride("0");
                    watchSportData.setAvgSpeed(String.valueOf(speedDouble));
                    watchSportData.setAvgPace(String.valueOf(paceInt));
                    watchSportData.setHeatRate(String.valueOf(avgHeatInt));
                    // Distance is stored multiplied by 100 and calories (below) by 1000.
                    watchSportData.setDistance(String.valueOf(distanceInt * 100));

                    watchSportData.setStrideMax("0");
                    watchSportData.setStrideMin("0");

                    // Only heartArray is filled; the track, stride, speed, pace and altitude lists
                    // go out empty.
                    watchSportData.setTrackArray(trackArray);
                    watchSportData.setHeartArray(heartArray);
                    watchSportData.setStrideArray(strideArray);
                    watchSportData.setSpeedArray(speedArray);
                    watchSportData.setPaceArray(paceArray);
                    watchSportData.setAltArray(altArray);


                    // avgStep carries the strideInt computed from altitude and minutes.
                    watchSportData.setAvgStep(String.valueOf(strideInt));
                    watchSportData.setModel(String.valueOf(sportType));
                    watchSportData.setCal(String.valueOf(calInt * 1000));
                    watchSportData.setStartTime(String.valueOf(startTime));

                    BandUtil.bandBleCallBack.onResponse("historical_sport_result", watchSportData);
                    LogUtil.i("wl", "kw39手表分割运动数据：" + watchSportData.toString());
                    LogUtil.i("wl", "kw39手表返回运动数据333:" + mStringBuffer);
                    LogUtil.i("wl", "kw39手表返回运动数据333:日期：" + dateStr);
                }
            } else {
                int csn = data[1];
                int type = data[2];
                if (type == 0) {
                    mStringBuffer = new StringBuffer();
                }
                if ((csn - 1) != type) {
                    byte[] newBytes = new byte[16];
                    System.arraycopy(data, 3, newBytes, 0, 16);
                    // Payload bytes become text through new String, which uses the platform
                    // default charset.
                    mStringBuffer.append(new String(newBytes));
                } else {
                    byte[] newBytes = new byte[data.length - 4];
                    System.arraycopy(data, 3, newBytes, 0, data.length - 4);
                    mStringBuffer.append(new String(newBytes));

                    LogUtil.i("wl", "kw39手表返回数据:" + mStringBuffer.toString());
                    // Sleep data comes in several numbered messages and is reported once, after
                    // the last part arrives.
                    if (mStringBuffer.toString().contains("GET,13,")) {
                        //睡眠数据分多段返回，全部收到后一起回调
                        try {
                            // Expects the buffer to start with GET,13: field 2 is the total, field
                            // 3 the part number, and fields from 4 on are data. Example:
                            // "GET,13,2,1,a,b" resets and holds "a,b", then "GET,13,2,2,c" makes
                            // "a,b,c" and fires the callback.
                            String[] items = mStringBuffer.toString().split(",");
                            int total = Integer.parseInt(items[2]);
                            int current = Integer.parseInt(items[3]);
                            if (mSleepDataSb == null || current == 1) {
                                mSleepDataSb = new StringBuffer();
                            }
                            for (int i = 4; i < items.length; i++) {
                                if (mSleepDataSb.length() > 0) {
                                    mSleepDataSb.append(",");
                                }
                                mSleepDataSb.append(items[i]);
                            }
                            if (total == current) {
                                BandUtil.bandBleCallBack.onResponse("history_sleep_result", mSleepDataSb.toString());
                            }
                        } catch (Exception e) {
                            // A message with non-numeric counts or too few fields is logged and
                            // dropped with no callback.
                            e.printStackTrace();
                        }
                    } else {
                        // Every other text reply is passed on whole.
                        BandUtil.bandBleCallBack.onResponse("string_result", mStringBuffer.toString());
                    }
                }
            }
        }
    }


    /**
     * Parses hex text, ignoring spaces, into bytes decoded as UTF-8, e.g. "48 69" becomes "Hi".
     * Null or empty input returns null, and an odd-length input drops its last character.
     */
    public static String hexStringToString(String value) {
        if (value == null || value.equals(""))
            return null;
        value = value.replace(" ", "");
        byte[] baKeyword = new byte[value.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(
                        value.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If decoding fails, the space-stripped hex text is returned instead.
        try {
            value = new String(baKeyword, "UTF-8");
            new String();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Formats each byte as two uppercase hex digits followed by a space, e.g. {0x0A, (byte) 0xFF}
     * gives "0A FF ".
     */
    private static String bytesToString(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        StringBuilder nbl = new StringBuilder();
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns negative bytes into 128 to 255, so both nibble lookups stay within 0
            // to 15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            nbl.append(hexChars[j * 2]);
            nbl.append(hexChars[j * 2 + 1]);
            nbl.append(' ');
        }
        return nbl.toString();
    }


    /**
     * 电量返回
     */
    public static void batteryDataAnalysis(byte[] data) {
        // Masking reports the first byte as unsigned, so 0xFF gives 255 rather than -1.
        BandUtil.bandBleCallBack.onResponse("GET_BATTERY", (data[0] & 0XFF));
    }


    /**
     * Bootloader版本信息
     */
    public static void bootLoadDataAnalysis(byte[] data) {
        // Only a zero status byte produces a callback, and the whole array is passed on, status
        // byte included.
        if (data[0] == 0x00) {//表示成功，返回其余字节说明版本号
            BandUtil.bandBleCallBack.onResponse("BOOT_LOAD_VERSION", data);
        }
    }

}
