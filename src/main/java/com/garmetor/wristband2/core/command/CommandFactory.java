/*
 * Builds the byte commands the app sends to the wristband, each a PacketData of a command group, a
 * key and a data array. Settings, push and measurement builders fill fixed layouts with single
 * bytes and multi-byte numbers written through BytesUtil.putInt. The toBytes overloads return only
 * the data of the reminder configs, and they share period() for the flag and time-window bytes.
 * createReadCommand takes its group from ReadType, so one key byte can stand for different stores.
 */
package com.garmetor.wristband2.core.command;

import com.garmetor.wristband2.bean.WristbandAlarm;
import com.garmetor.wristband2.bean.WristbandNotification;
import com.garmetor.wristband2.bean.config.DrinkWaterConfig;
import com.garmetor.wristband2.bean.config.HealthyConfig;
import com.garmetor.wristband2.bean.config.NotDisturbConfig;
import com.garmetor.wristband2.bean.config.SedentaryConfig;
import com.garmetor.wristband2.bean.config.TurnWristLightingConfig;
import com.garmetor.wristband2.core.command.model.ReadType;
import com.garmetor.wristband2.packet.PacketData;
import com.garmetor.wristband2.utils.BytesUtil;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the commands sent to the wristband (cmdId, keyId, data). Times of day are minutes from
 * midnight in 2 bytes, all numbers big-endian. Groups: 0x01 device, 0x02 settings, 0x03 pushed
 * messages, 0x05 health (measuring; see ReadType for reading records), 0x07 file transfer.
 */
public class CommandFactory {

    /**
     * Group and key bytes are only unique as a pair: 0x01 is a key in every group, and ReadType's
     * key constants reuse these values under other groups.
     */
    public static final byte CMD_DEVICE = 0x01;
    public static final byte KEY_CONFIG = 0x01;
    public static final byte KEY_FIND = 0x02;
    public static final byte KEY_RESET = 0x03;
    public static final byte KEY_CAMERA = 0x04;

    public static final byte CMD_SETTINGS = 0x02;
    public static final byte KEY_TIME = 0x01;
    public static final byte KEY_ALARMS = 0x02;
    public static final byte KEY_USER_INFO = 0x03;
    public static final byte KEY_TARGET = 0x04;
    public static final byte KEY_TURN_WRIST_LIGHTING = 0x05;
    public static final byte KEY_SEDENTARY = 0x06;
    public static final byte KEY_DRINK_WATER = 0x07;
    public static final byte KEY_HEALTHY = 0x08;
    public static final byte KEY_NOT_DISTURB = 0x09;

    public static final byte CMD_PUSH = 0x03;
    public static final byte KEY_NOTIFICATION = 0x01;
    public static final byte KEY_WEATHER = 0x02;

    public static final byte CMD_HEALTHY = 0x05;
    public static final byte KEY_MEASURE = 0x41;

    public static final byte CMD_FILE = 0x07;
    public static final byte KEY_FILE_START = 0x01;
    public static final byte KEY_FILE_DATA = 0x02;
    public static final byte KEY_FILE_END = 0x03;

    /**
     * Starts or stops a measurement of type (16 is ECG) running for minutes. The band answers a
     * start with (5, 0x41, [1 ok / 0 refused, sample interval]).
     */
    public static PacketData createMeasureCommand(int type, int minutes, boolean start) {
        // Three data bytes: start flag, type and minutes. Each is cast to a byte, so a duration
        // above 255 minutes keeps only its low 8 bits.
        return new PacketData(CMD_HEALTHY, KEY_MEASURE, new byte[]{(byte) (start ? 1 : 0), (byte) type, (byte) minutes});
    }

    public static PacketData createCommand(int cmdId, int keyId) {
        // An empty data array gives a packet that is just the pair, used to ask, or to end a file
        // transfer.
        return new PacketData(cmdId, keyId, new byte[0]);
    }

    public static PacketData createReadCommand(ReadType readType, byte keyId) {
        // The group comes from the store, for example 0x05 for HEALTHY or 0x06 for SPORT, and the
        // key picks the record kind within it.
        return new PacketData(readType.getCmdId(), keyId, new byte[0]);
    }

    /** year - 2000, month 1-12, day, hour, minute, second */
    public static PacketData createTimeCommand(Calendar c) {
        // Calendar.MONTH counts from 0, hence the +1, and the year minus 2000 must fit one byte.
        // Reading runs in the Calendar's own time zone.
        return new PacketData(CMD_SETTINGS, KEY_TIME, new byte[]{(byte) (c.get(Calendar.YEAR) - 2000),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
    }

    /** per alarm: id, enable, hour, minute, repeat mask */
    public static PacketData createAlarmsCommand(List<WristbandAlarm> alarms) {
        // Five bytes per alarm in list order, so three alarms give 15 bytes. An empty list sends
        // an empty array.
        byte[] data = new byte[alarms.size() * 5];
        for (int i = 0; i < alarms.size(); i++) {
            WristbandAlarm a = alarms.get(i);
            data[i * 5] = (byte) a.getAlarmId();
            data[i * 5 + 1] = (byte) (a.isEnable() ? 1 : 0);
            data[i * 5 + 2] = (byte) a.getHour();
            data[i * 5 + 3] = (byte) a.getMinute();
            data[i * 5 + 4] = (byte) a.getRepeat();
        }
        return new PacketData(CMD_SETTINGS, KEY_ALARMS, data);
    }

    /** male, age, height cm x10 (2), weight kg x10 (2) */
    public static PacketData createUserInfoCommand(boolean male, int age, float height, float weight) {
        byte[] data = new byte[6];
        data[0] = (byte) (male ? 1 : 0);
        data[1] = (byte) age;
        // Tenths are rounded, not cut: 175.46 cm becomes 1755. Two bytes hold values up to 65535,
        // which is 6553.5.
        BytesUtil.putInt(data, 2, 2, Math.round(height * 10));
        BytesUtil.putInt(data, 4, 2, Math.round(weight * 10));
        return new PacketData(CMD_SETTINGS, KEY_USER_INFO, data);
    }

    /** step (4), time (4), calorie (4) */
    public static PacketData createTargetCommand(int step, int time, int calorie) {
        byte[] data = new byte[12];
        // Each goal takes four bytes, so any non-negative int fits without loss.
        BytesUtil.putInt(data, 0, 4, step);
        BytesUtil.putInt(data, 4, 4, time);
        BytesUtil.putInt(data, 8, 4, calorie);
        return new PacketData(CMD_SETTINGS, KEY_TARGET, data);
    }

    /** enable, start (2), end (2) */
    public static byte[] toBytes(TurnWristLightingConfig c) {
        return period(new byte[5], 1, c.getStart(), c.getEnd(), c.isEnable());
    }

    /** enable, notDisturbEnable, start (2), end (2) */
    public static byte[] toBytes(SedentaryConfig c) {
        // Offset 2 leaves index 1 free for the second flag, which is written after period() has
        // set index 0.
        byte[] data = period(new byte[6], 2, c.getStart(), c.getEnd(), c.isEnable());
        data[1] = (byte) (c.isNotDisturbEnable() ? 1 : 0);
        return data;
    }

    /** enable, start (2), end (2), interval minutes (2) */
    public static byte[] toBytes(DrinkWaterConfig c) {
        byte[] data = period(new byte[7], 1, c.getStart(), c.getEnd(), c.isEnable());
        // The interval follows the window at index 5, for example 60 minutes as 0x00 0x3C.
        BytesUtil.putInt(data, 5, 2, c.getInterval());
        return data;
    }

    /** enable, start (2), end (2) */
    public static byte[] toBytes(HealthyConfig c) {
        return period(new byte[5], 1, c.getStart(), c.getEnd(), c.isEnable());
    }

    /** enableAllDay, enablePeriodTime, start (2), end (2) */
    public static byte[] toBytes(NotDisturbConfig c) {
        // Index 0 is the all-day flag, and the period-time flag goes into index 1.
        byte[] data = period(new byte[6], 2, c.getStart(), c.getEnd(), c.isEnableAllDay());
        data[1] = (byte) (c.isEnablePeriodTime() ? 1 : 0);
        return data;
    }

    /**
     * Writes the first flag at index 0, then start and end as 2-byte minute counts at offset and
     * offset + 2. For example 7:30 is 450, written as 0x01 0xC2. The caller sizes the array and
     * fills any bytes left.
     */
    private static byte[] period(byte[] data, int offset, int start, int end, boolean first) {
        data[0] = (byte) (first ? 1 : 0);
        BytesUtil.putInt(data, offset, 2, start);
        BytesUtil.putInt(data, offset + 2, 2, end);
        return data;
    }

    /** type, UTF-8 text */
    public static PacketData createNotificationCommand(WristbandNotification n) {
        // A null content sends only the type byte. The text is not cut, so the packet grows with
        // the UTF-8 length: a non-ASCII character takes 2 to 4 bytes.
        byte[] text = n.getContent() == null ? new byte[0] : n.getContent().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[1 + text.length];
        data[0] = n.getType();
        System.arraycopy(text, 0, data, 1, text.length);
        return new PacketData(CMD_PUSH, KEY_NOTIFICATION, data);
    }

    /** high, low, current (signed °C), weather code, UTF-8 city */
    public static PacketData createWeatherCommand(int high, int low, int current, int code, String city) {
        byte[] text = city == null ? new byte[0] : city.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[4 + text.length];
        data[0] = (byte) high;
        data[1] = (byte) low;
        // A negative temperature is stored in two's complement, so -5 becomes 0xFB and reads back
        // as -5 when taken as a signed byte.
        data[2] = (byte) current;
        data[3] = (byte) code;
        // The city starts at index 4 and takes the rest of the array, and a null city sends only
        // the four number bytes.
        System.arraycopy(text, 0, data, 4, text.length);
        return new PacketData(CMD_PUSH, KEY_WEATHER, data);
    }

}
