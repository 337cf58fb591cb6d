/*
 * Turns the Bluetooth LE traffic reported through IDebugListener into timestamped, human-readable
 * lines and hands each one to the abstract log method that a subclass supplies. Notifications go
 * through onGetData, which picks a decoder first by characteristic UUID and then by the packet's
 * first byte, parsing big-endian counters, timestamps and GPS fields for the known commands.
 * Writes go through onWriteCharacteristic, which names the command the same way and then appends
 * the hex payload. Reads and descriptor operations are logged with only the short UUID. Every
 * callback shares one static date formatter and makes one log call.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.ByteUtil;
import com.norrifen.sdk.blesdk.base.callback.IDebugListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Subclasses only supply log; every callback builds its whole line here and passes it on in one
 * call, so the subclass decides where the text goes.
 */
public abstract class BleDebugLogger implements IDebugListener{
    /**
     * Shared by all instances and methods; the pattern ends in milliseconds after a colon, so
     * events within the same second can still be told apart in the log.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * Builds one line for a received value. The three standard characteristics are printed
     * directly and break out. Each vendor characteristic dispatches on value[0] and then falls
     * through the later stages to default, which supplies a generic line if nothing matched. A
     * null uuid makes the String switch throw NullPointerException, and an empty value throws
     * ArrayIndexOutOfBoundsException on the vendor paths because they read value[0].
     */
    @Override
    public void onGetData(String uuid, byte[] value) {
        String outStr = null;
        // The characteristic cases fall through on purpose: each stage only sets outStr when no earlier stage did.
        switch (uuid) {
            // A String switch compares with equals, so case matters. These labels are lower case,
            // and each matches only a UUID spelled exactly that way.
            case "00002a24-0000-1000-8000-00805f9b34fb": {
                // new String(value) uses the platform default charset; model and firmware revision
                // are shown as text, while the battery value below is shown as hex.
                outStr = sdf.format(new Date()) + "\t读到MODEL:" + new String(value);
                break;
            }
            case "00002a19-0000-1000-8000-00805f9b34fb": {
                outStr = sdf.format(new Date()) + "\t电量通知 " + ByteUtil.toHexString(value);
                break;
            }
            case "00002a26-0000-1000-8000-00805f9b34fb": {
                outStr = sdf.format(new Date()) + "\t读到FIRMWARE_REVISION:" + new String(value);
                break;
            }
            case "0a10cb01-0000-0000-00cb-075582842602": {
                // The inner breaks leave only this byte switch, not the outer one, so control
                // continues into the next characteristic's stage; a first byte not listed here
                // leaves outStr null for the later stages to try.
                switch (value[0]) {
                    case 0x7F: {
                        // substring(4, 8) keeps characters 4 to 7 of the UUID, so 0a10cb01-… is
                        // shown as cb01 and 00002a19-… as 2a19; a uuid shorter than eight
                        // characters throws StringIndexOutOfBoundsException.
                        outStr= sdf.format(new Date()) + " 设备响应" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                        break;
                    }
                    case 0x10: {
                        outStr= sdf.format(new Date()) + " 实时步数上传" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                        break;
                    }
                    case 0x15: {
                        outStr= sdf.format(new Date()) + " 实时心率上传" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                        break;
                    }
                    case 0x14: {
                        outStr= sdf.format(new Date()) + " 查找手机" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                        break;
                    }
                }
            }
            case "0a10cb11-0000-0000-00cb-075582842602": {
                // The null test comes first so that && skips reading value[0] once an earlier
                // stage has produced a line.
                if (outStr == null && value[0] == 0x7F) {
                    outStr= sdf.format(new Date()) + " 设备响应" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                }
            }
            case "0a10cb13-0000-0000-00cb-075582842602": {
                if (outStr == null) {
                    switch (value[0]) {
                        case 0x3E: {
                            outStr= sdf.format(new Date()) + " 收到停止查找设备通知"+ByteUtil.toHexString(value)+" "+uuid.substring(4, 8);
                            break;
                        }
                        case 0x7F: {
                            outStr= sdf.format(new Date()) + " 设备响应" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                    }
                }
            }
            case "0a10cb21-0000-0000-00cb-075582842602": {
                if (outStr == null) {
                    switch (value[0]) {
                        case 0x51: {
                            // Fields are big-endian and each byte is masked with 0xFF so it counts
                            // as 0–255 rather than sign-extending into the OR. For example, bytes
                            // 01 2C give a count of 300 and bytes 00 27 10 give 10000 steps. This
                            // record reads indices 0–13, so it needs at least 14 bytes.
                            int count = (value[1] & 0xFF) << 8 | (value[2] & 0xFF),
                                    active = (value[3] & 0xFF) << 16 | (value[4] & 0xFF) << 8 | (value[5] & 0xFF),
                                    totalDistance = (value[6] & 0xFF) << 16 | (value[7] & 0xFF) << 8 | (value[8] & 0xFF),
                                    cal = (value[9] & 0xFF) << 16 | (value[10] & 0xFF) << 8 | (value[11] & 0xFF),
                                    totalSport = (value[12] & 0xFF) << 8 | (value[13] & 0xFF);
                            outStr= sdf.format(new Date()) + " 同步计步（总）：条数=" + count + " 当日步数=" + active + " 当日距离=" + totalDistance + " 当日消耗=" + cal + " 当日运动时长=" + totalSport + " " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x52: {
                            // Bytes 1–4 go to ByteUtil.toTimeMillis, and the returned long is
                            // printed as a raw number here, unlike the other detail records, which
                            // format it with sdf. The three following fields are two bytes each,
                            // so the record needs 11 bytes.
                            long timeStamp = ByteUtil.toTimeMillis(value[1], value[2], value[3], value[4]);
                            int active = (value[5] & 0xFF) << 8 | (value[6] & 0xFF),
                                    totalDistance = (value[7] & 0xFF) << 8 | (value[8] & 0xFF),
                                    cal = (value[9] & 0xFF) << 8 | (value[10] & 0xFF);
                            outStr= sdf.format(new Date()) + " 同步计步（明细）：时间=" + timeStamp + " 步数=" + active + " 距离=" + totalDistance + " 消耗=" + cal + " " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x53: {
                            outStr= sdf.format(new Date()) + " 同步计步（结束）：" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x5D: {
                            int count = (value[1] & 0xFF) << 8 | (value[2] & 0xFF);
                            outStr= sdf.format(new Date()) + " 同步运动（总）：" + count + "条 " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x5E: {
                            // Start and end take bytes 1–4 and 5–8 and are formatted with the
                            // shared sdf. Step count, distance and calorie are two-byte big-endian
                            // values and type is one unsigned byte, so the record needs 16 bytes.
                            long start = ByteUtil.toTimeMillis(value[1], value[2], value[3], value[4]),
                                    end = ByteUtil.toTimeMillis(value[5], value[6], value[7], value[8]);
                            int stepCount = (value[9] & 0xFF) << 8 | (value[10] & 0xFF),
                                    distance = (value[11] & 0xFF) << 8 | (value[12] & 0xFF),
                                    calorie = (value[13] & 0xFF) << 8 | (value[14] & 0xFF),
                                    type = (value[15] & 0xFF);
                            outStr= sdf.format(new Date()) + " 同步运动（明细）：" + sdf.format(new Date(start)) + " -- " + sdf.format(new Date(end)) + " type=" + type + " stepCount=" + stepCount + " distance=" + distance + " calorie=" + calorie + " " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x5F: {
                            outStr= sdf.format(new Date()) + " 同步运动（结束）：" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                    }
                }
            }
            case "0a10cb23-0000-0000-00cb-075582842602": {
                if (outStr == null) {
                    switch (value[0]) {
                        case 0x55: {
                            int count = (value[1] & 0xFF) << 8 | (value[2] & 0xFF);
                            // Here the count comes first (bytes 1–2), then the start and end
                            // timestamps at bytes 3–6 and 7–10, so the summary needs 11 bytes.
                            long start = ByteUtil.toTimeMillis(value[3], value[4], value[5], value[6]),
                                    end = ByteUtil.toTimeMillis(value[7], value[8], value[9], value[10]);
                            outStr= sdf.format(new Date()) + " 同步睡眠（总）:" + count + "条 " + sdf.format(new Date(start)) + " -- " + sdf.format(new Date(end)) + " " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x56: {
                            // State is a single unsigned byte at index 1, which shifts the
                            // timestamps to bytes 2–5 and 6–9; the record needs 10 bytes.
                            int state = (value[1] & 0xFF);
                            long start = ByteUtil.toTimeMillis(value[2], value[3], value[4], value[5]),
                                    end = ByteUtil.toTimeMillis(value[6], value[7], value[8], value[9]);
                            outStr= sdf.format(new Date()) + " 同步睡眠（明细）: state=" + state + " " + sdf.format(new Date(start)) + " -- " + sdf.format(new Date(end)) + " " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x57: {
                            outStr= sdf.format(new Date()) + " 同步睡眠（结束）:" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                    }
                }
            }
            case "0a10cb25-0000-0000-00cb-075582842602": {
                if (outStr == null) {
                    switch (value[0]) {
                        case (byte) 0x71: {
                            int count = (value[1] & 0xFF) << 8 | (value[2] & 0xFF);
                            outStr= sdf.format(new Date()) + " 同步GPS（总）：" + count + "条 " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case (byte) 0x72: {
                            // The flag bits in value[1] differ in sense: bit 0x02 set means a
                            // positive latitude, while bit 0x01 or 0x04 set means a negative
                            // longitude or height. For example, flags 0x03 give positive latitude,
                            // negative longitude and positive height.
                            boolean lat_plus = (value[1] & 0x02) == 0x02;
                            boolean lng_plus = (value[1] & 0x01) == 0x00;
                            boolean h_plus = (value[1] & 0x04) == 0x00;
                            // Latitude and longitude are the ints ByteUtil.toInt reads at offsets
                            // 2 and 6. Each is cast to double before dividing so the fraction is
                            // kept, then rounded half-up to six places. A raw 13800000 becomes
                            // 23.000000, and the sign from the flags is applied afterwards.
                            BigDecimal lat = new BigDecimal((double) ByteUtil.toInt(value, 2) / 600000).setScale(6, BigDecimal.ROUND_HALF_UP),
                                    lng = new BigDecimal((double) ByteUtil.toInt(value, 6) / 600000).setScale(6, BigDecimal.ROUND_HALF_UP);
                            if (lat_plus == false) {
                                lat = lat.negate();
                            }
                            if (lng_plus == false) {
                                lng = lng.negate();
                            }
                            long timestamp = ByteUtil.toTimeMillis(value[10], value[11], value[12], value[13]);
                            // Speed and height are three-byte fields; putting 0x00 in front makes
                            // a four-byte array that toInt can read from offset 0. Speed is raw ×
                            // 0.00184 to five places (raw 1000 gives 1.84000), and height is raw /
                            // 10 to one place (raw 1234 gives 123.4). The record reads up to index
                            // 19, so it needs 20 bytes.
                            BigDecimal speed = new BigDecimal((double) ByteUtil.toInt(new byte[]{0x00, value[14], value[15], value[16]}, 0) * 1.84E-3).setScale(5, BigDecimal.ROUND_HALF_UP),
                                    height = new BigDecimal((double) ByteUtil.toInt(new byte[]{0x00, value[17], value[18], value[19]}, 0) / 10).setScale(1, BigDecimal.ROUND_HALF_UP);
                            if (h_plus == false) {
                                height = height.negate();
                            }
                            outStr= sdf.format(new Date()) + " 同步GPS（明细）：" + sdf.format(new Date(timestamp)) + (" [" + lat.toString() + " , " + lng.toString() + "]") + (" speed=" + speed.toString() + " height=" + height.toString() + " ") + ByteUtil.toHexString(value)+ " " + uuid.substring(4, 8);
                            break;
                        }
                        case (byte) 0x73: {
                            outStr= sdf.format(new Date()) + " 同步GPS（结束）：" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case (byte) 0x75: {
                            outStr= sdf.format(new Date()) + " 设备索取AGPS " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case (byte) 0x77: {
                            outStr= sdf.format(new Date()) + " AGPS结束 " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                    }
                }
            }
            case "0a10cb31-0000-0000-00cb-075582842602": {
                if (outStr == null && value[0] == 0x7F) {
                    outStr= sdf.format(new Date()) + " 设备响应" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                }
            }
            case "0a10cb33-0000-0000-00cb-075582842602": {
                if (outStr == null) {
                    switch (value[0]) {
                        case 0x59: {
                            int count = (value[1] & 0xFF) << 8 | (value[2] & 0xFF);
                            outStr= sdf.format(new Date()) + " 同步心率（总）：" + count + "条" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x5a: {
                            // Lower-case hex labels such as 0x5a are the same values as upper
                            // case. Ordinary and sports heart-rate details share one layout, with
                            // the time in bytes 1–4 and one unsigned rate byte at index 5, so they
                            // need 6 bytes.
                            long t = ByteUtil.toTimeMillis(value[1], value[2], value[3], value[4]);
                            int rate = (value[5] & 0xFF);
                            outStr= sdf.format(new Date()) + " 同步心率（明细）：" + sdf.format(new Date(t)) + (" rate=" + rate + " ") + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x5b: {
                            outStr= sdf.format(new Date()) + " 同步心率（结束）：" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x67: {
                            int count = (value[1] & 0xFF) << 8 | (value[2] & 0xFF);
                            outStr= sdf.format(new Date()) + " 同步运动心率（总）：" + count + "条 " + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x68: {
                            long t = ByteUtil.toTimeMillis(value[1], value[2], value[3], value[4]);
                            int rate = (value[5] & 0xFF);
                            outStr= sdf.format(new Date()) + " 同步运动心率（明细）：" + sdf.format(new Date(t)) + (" rate=" + rate + " ") + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                        case 0x69: {
                            outStr= sdf.format(new Date()) + " 同步运动心率（结束）：" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8);
                            break;
                        }
                    }
                }
            }
            // Reached by every vendor path and by any UUID not listed above. It writes a generic
            // received line only when no stage matched, and it does not index into value.
            default: {
                if (outStr == null) {
                    outStr=sdf.format(new Date()) + " 收到"+ByteUtil.toHexString(value)+" "+uuid.substring(4, 8);
                }
            }
        }
        // outStr is non-null here because every path either sets it and breaks or passes through
        // default.
        log(outStr);
    }

    /**
     * The only output sink. Implementations receive finished lines; read and write lines begin
     * with \r\n, while notification lines do not.
     */
    public abstract void log(String s);

    /**
     * Only the short UUID is logged, because a read request carries no payload; the leading \r\n
     * starts it on a fresh line, setting it apart from notification output.
     */
    @Override
    public void onReadCharacteristic(String uuid) {
        log("\r\n"+sdf.format(new Date()) + " 读 " + uuid.substring(4, 8));
    }

    /**
     * Both the characteristic and descriptor UUIDs are cut to their four-character ids with
     * substring(4, 8) and joined with a slash.
     */
    @Override
    public void onReadDescriptor(String uuid, String descriptorUuid) {
        log("\r\n"+sdf.format(new Date()) + " 读 " + uuid.substring(4, 8) + "/" + descriptorUuid.substring(4, 8));
    }

    /**
     * Labels an outgoing write by characteristic and first byte, using the same fall-through chain
     * as onGetData. The hex payload and short UUID are appended once after the switch, so each
     * branch only sets the prefix. Every vendor stage reads value[0], so an empty value on those
     * UUIDs throws.
     */
    @Override
    public void onWriteCharacteristic(String uuid, byte[] value) {
        String outStr = null;
        // The characteristic cases fall through on purpose: each stage only sets outStr when no earlier stage did.
        switch (uuid) {
            case "0a10cb12-0000-0000-00cb-075582842602": {
                // As in onGetData, the inner breaks leave only this byte switch; an unmatched
                // command byte continues through the later stages and ends at the bare 写 label in
                // default.
                switch (value[0]) {
                    case (byte) 0x14: {
                        outStr = "\r\n" + sdf.format(new Date()) + " 写 停止查找手机";
                        break;
                    }
                    case (byte) 0x20: {
                        outStr = "\r\n" + sdf.format(new Date()) + " 写 同步时间";
                        break;
                    }
                    case (byte) 0x21: {
                        outStr = "\r\n" + sdf.format(new Date()) + " 写 生理数据";
                        break;
                    }
                    case (byte) 0x24: {
                        outStr = "\r\n" + sdf.format(new Date()) + " 写 运动目标";
                        break;
                    }
                    case (byte) 0x26: {
                        outStr = "\r\n" + sdf.format(new Date()) + " 写 关机";
                        break;
                    }
                    case (byte) 0x29: {
                        outStr = "\r\n" + sdf.format(new Date()) + " 写 抬手识别";
                        break;
                    }
                    case (byte) 0x2B: {
                        outStr = "\r\n" + sdf.format(new Date()) + " 写 恢复出厂设置";
                        break;
                    }
                }
            }
            case "0a10cb14-0000-0000-00cb-075582842602": {
                if (outStr == null) {
                    switch (value[0]) {
                        case 0x39: {
                            outStr = "\r\n" + sdf.format(new Date()) + " 写 信息提醒";
                            break;
                        }
                        case 0x3D: {
                            outStr = "\r\n" + sdf.format(new Date()) + " 写 查找设备";
                            break;
                        }
                    }
                }
            }
            case "0a10cb22-0000-0000-00cb-075582842602": {
                if (outStr == null) {
                    switch (value[0]) {
                        case 0x50: {
                            outStr = "\r\n" + sdf.format(new Date()) + " 写 同步计步数据";
                            break;
                        }
                        case 0x5c: {
                            outStr = "\r\n" + sdf.format(new Date()) + " 写 同步运动数据";
                            break;
                        }
                    }
                }
            }
            case "0a10cb24-0000-0000-00cb-075582842602": {
                // The null test comes first so that && skips reading value[0] when an earlier
                // stage already named the command.
                if (outStr == null && value[0] == 0x54) {
                    outStr = "\r\n" + sdf.format(new Date()) + " 写 同步睡眠数据";
                }
            }
            case "0a10cb26-0000-0000-00cb-075582842602": {
                if (outStr == null) {
                    switch (value[0]) {
                        case 0x70: {
                            outStr = "\r\n" + sdf.format(new Date()) + " 写 同步GPS数据";
                            break;
                        }
                        //更新AGPS包
                        case 0x74: {
                            outStr = "\r\n" + sdf.format(new Date()) + " 写 更新AGPS包";
                            break;
                        }
                        case 0x76: {
                            outStr = "\r\n" + sdf.format(new Date()) + " 写 AGPS数据";
                            break;
                        }
                    }
                }
            }
            case "0a10cb34-0000-0000-00cb-075582842602": {
                if (outStr == null) {
                    switch (value[0]) {
                        case 0x58: {
                            outStr = "\r\n" + sdf.format(new Date()) + " 写 同步心率数据";
                            break;
                        }
                        case 0x66: {
                            outStr = "\r\n" + sdf.format(new Date()) + " 写 同步运动心率数据";
                            break;
                        }
                    }
                }
            }
            default: {
                if (outStr == null) {
                    // This fallback is what keeps outStr non-null before the append below, so an
                    // unknown write still logs as 写 followed by its bytes.
                    outStr = "\r\n" + sdf.format(new Date()) + " 写";
                }
            }
        }
        // The hex follows the label with no separator, then a space and the short UUID, as in " 写
        // 同步时间<hex> cb12".
        outStr+=ByteUtil.toHexString(value)+" "+uuid.substring(4, 8);
        log(outStr);
    }

    @Override
    public void onWriteDescriptor(String uuid, String descriptorUuid, byte[] value) {
        // Descriptor writes skip command decoding; the hex payload is followed by both short ids
        // joined with a slash.
        log("\r\n"+sdf.format(new Date()) + " 写" + ByteUtil.toHexString(value) + " " + uuid.substring(4, 8) + "/" + descriptorUuid.substring(4, 8));
    }
}
