package com.valbelia.command;

import android.content.Context;
import android.text.format.DateFormat;

import com.valbelia.bluetooth.pkt.FunDo.FunDoPacket;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt1;
import com.valbelia.bluetooth.utils.bytes.ShortWriter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Packs the app's commands (a2d: app to device) into the watch's frames. Two frame kinds, both
 * read by Packet.PacketParser:
 * <ul>
 * <li>key frame AB key body (FunDoPkt1.RawPacket): the KEY_ constants. The watch answers a
 * command with a frame of the same key (body [1] done, [0] refused) and reports data with the
 * keys below.</li>
 * <li>FunDoPacket frame (0xBA, version 1): the TYPE_/SUB_ constants, used by the newer watches
 * (device type 1).</li>
 * </ul>
 * Multi-byte numbers are little-endian; a year is sent as two digits (2026 as 26); a repeat string
 * ("1111111", one flag per weekday from Monday) is sent as a bit mask, bit i for character i; a
 * switch is one byte 0/1. Bodies:
 * <pre>
 * time 0x20        yy MM dd HH mm ss weekday(1 Monday..7 Sunday)
 * alarm 0x21       count, per alarm: enable hour minute repeat type
 * sedentary 0x22   enable start(hour) end(hour) repeat time(minutes) threshold(u16 steps)
 * disturb 0x23     enable startHour startMin endHour endMin
 * auto heart 0x24  enable startHour startMin endHour endMin interval(minutes)
 * drink 0x25       enable startHour startMin endHour endMin repeat interval(minutes)
 * gesture 0x26     hand(0 left, 1 right) raise wrist
 * alert mode 0x27  mode
 * system 0x28      language(index in LANGUAGES, 0 if absent) hour(12 or 24)
 * unit 0x29        distance(0 metric, 1 imperial) temperature(0 Celsius, 1 Fahrenheit)
 * take photo 0x2A  mode(1 camera on, 0 off)
 * notification 0x30 type, UTF-8 text (at most MAX_TEXT bytes)
 * find device 0x31, reset 0x32, factory reset 0x33, firmware update 0x11: empty
 * sync 0xA2 sleep, 0xA4 heart, 0xA3 steps, 0xA5 sport, 0xB6 swim (SYNC_KEYS by type 1..5):
 *                  yy MM dd HH mm ss; the watch answers with that day's records under the same key
 * body temperature monitoring TYPE_TEMPERATURE/SUB_TEMPERATURE_CONF:
 *                  enable startHour startMin endHour endMin interval(minutes)
 * sport info TYPE_GPS/SUB_GPS_SPORT_INFO: start(u32 seconds) distance(u32 m) pace(u32 s/km)
 * </pre>
 * KCTBluetoothCommand lists what the watch sends.
 */
public class BLEBluetoothManager {
    public static final int KEY_FIRMWARE_UPDATE = 0x11;
    public static final int KEY_TIME = 0x20;
    public static final int KEY_ALARM = 0x21;
    public static final int KEY_SEDENTARY = 0x22;
    public static final int KEY_DISTURB = 0x23;
    public static final int KEY_AUTO_HEART = 0x24;
    public static final int KEY_DRINK = 0x25;
    public static final int KEY_GESTURE = 0x26;
    public static final int KEY_ALERT_MODE = 0x27;
    public static final int KEY_SYSTEM = 0x28;
    public static final int KEY_UNIT = 0x29;
    public static final int KEY_TAKE_PHOTO = 0x2A;
    public static final int KEY_NOTIFICATION = 0x30;
    public static final int KEY_FIND_DEVICE = 0x31;
    public static final int KEY_RESET = 0x32;
    public static final int KEY_FACTORY_RESET = 0x33;
    public static final int KEY_HISTORY_SLEEP = 0xA2;
    public static final int KEY_HISTORY_STEP = 0xA3;
    public static final int KEY_HISTORY_HEART = 0xA4;
    public static final int KEY_HISTORY_SPORT = 0xA5;
    public static final int KEY_SWIM = 0xB6;
    /** Sync keys by the type synData_pack takes: 1 sleep, 2 heart, 3 steps, 4 sport, 5 swim. */
    public static final int[] SYNC_KEYS = {0, KEY_HISTORY_SLEEP, KEY_HISTORY_HEART, KEY_HISTORY_STEP, KEY_HISTORY_SPORT, KEY_SWIM};

    public static final int TYPE_SPORT = 0x0A;
    public static final int SUB_SPORT_RECORDS = 0xBA;
    public static final int TYPE_CALL = 0x0D;
    public static final int SUB_CALL_REJECT = 0x02;
    public static final int TYPE_TEMPERATURE = 0x12;
    public static final int SUB_TEMPERATURE_HISTORY = 0x02;
    public static final int SUB_TEMPERATURE_LIVE = 0x03;
    public static final int SUB_TEMPERATURE_CONF = 0x06;
    public static final int SUB_TEMPERATURE_CONF_DONE = 0x07;
    public static final int TYPE_GPS = 0x19;
    public static final int SUB_GPS_REQUEST = 0x01;
    public static final int SUB_GPS_SENT = 0x04;
    public static final int SUB_GPS_SPORT_END = 0x05;
    public static final int SUB_GPS_SPORT_INFO = 0x06;

    public static final String[] LANGUAGES = {"en", "zh", "ja", "ko", "de", "fr", "es", "it", "pt", "ru"};
    public static final int MAX_TEXT = 200;

    static byte[] key(int key, byte... body) {
        return new FunDoPkt1.RawPacket(key, body).toBytes();
    }

    static byte[] funDo(int type, int subType, byte[] payload) {
        return new FunDoPacket.Builder().setType(type).setSubType(subType).setPayload(payload).build().toBytes();
    }

    static int repeatMask(Object repeat) {
        String s = repeat == null ? "" : repeat.toString();
        int mask = 0;
        for (int i = 0; i < s.length() && i < 8; i++) {
            if (s.charAt(i) == '1') {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    static byte num(Map<String, ?> map, String name) {
        return (byte) ((Number) map.get(name)).intValue();
    }

    static byte on(Map<String, ?> map, String name) {
        return (byte) (Boolean.TRUE.equals(map.get(name)) ? 1 : 0);
    }

    /** enable startHour startMin endHour endMin, the window shared by several settings. */
    static byte[] window(Map<String, ?> map, int extra) {
        byte[] b = new byte[5 + extra];
        b[0] = on(map, "enable");
        b[1] = num(map, "startHour");
        b[2] = num(map, "startMin");
        b[3] = num(map, "endHour");
        b[4] = num(map, "endMin");
        return b;
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack() {
        Calendar c = Calendar.getInstance();
        int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        return key(KEY_TIME, (byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND), (byte) weekday);
    }

    public static byte[] BLE_COMMAND_a2d_setAlarmClock_pack(ArrayList<HashMap<String, Object>> clocks) {
        byte[] b = new byte[1 + clocks.size() * 5];
        b[0] = (byte) clocks.size();
        for (int i = 0; i < clocks.size(); i++) {
            HashMap<String, Object> c = clocks.get(i);
            int p = 1 + i * 5;
            b[p] = on(c, "enable");
            b[p + 1] = num(c, "hour");
            b[p + 2] = num(c, "minute");
            b[p + 3] = (byte) repeatMask(c.get("repeat"));
            b[p + 4] = num(c, "type");
        }
        return key(KEY_ALARM, b);
    }

    public static byte[] BLE_COMMAND_a2d_setSedentary_pack(HashMap<String, Object> map) {
        byte[] b = new byte[7];
        b[0] = on(map, "enable");
        b[1] = num(map, "start");
        b[2] = num(map, "end");
        b[3] = (byte) repeatMask(map.get("repeat"));
        b[4] = num(map, "time");
        ShortWriter.writeUInt16(b, 5, ((Number) map.get("threshold")).intValue());
        return key(KEY_SEDENTARY, b);
    }

    public static byte[] BLE_COMMAND_a2d_setDisturb_pack(HashMap<String, Object> map) {
        return key(KEY_DISTURB, window(map, 0));
    }

    public static byte[] BLE_COMMAND_a2d_setAutoHeartData_pack(HashMap<String, Object> map) {
        byte[] b = window(map, 1);
        b[5] = num(map, "interval");
        return key(KEY_AUTO_HEART, b);
    }

    public static byte[] BLE_COMMAND_a2d_setDrink_pack(Map<String, Object> map) {
        byte[] b = window(map, 2);
        b[5] = (byte) repeatMask(map.get("repeat"));
        b[6] = num(map, "interval");
        return key(KEY_DRINK, b);
    }

    public static byte[] BLE_COMMAND_a2d_setGesture_pack(int hand, boolean raise, boolean wrist) {
        return key(KEY_GESTURE, (byte) hand, (byte) (raise ? 1 : 0), (byte) (wrist ? 1 : 0));
    }

    public static byte[] BLE_COMMAND_a2d_setAlertMode_pack(int mode) {
        return key(KEY_ALERT_MODE, (byte) mode);
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(Context context) {
        String language = Locale.getDefault().getLanguage();
        int index = 0;
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) {
                index = i;
                break;
            }
        }
        return key(KEY_SYSTEM, (byte) index, (byte) (DateFormat.is24HourFormat(context) ? 24 : 12));
    }

    public static byte[] BLE_COMMAND_a2d_setUnit_pack(int distanceUnit, int temperatureUnit) {
        return key(KEY_UNIT, (byte) distanceUnit, (byte) temperatureUnit);
    }

    public static byte[] BLE_COMMAND_a2d_setTakePhoto_pack(int mode) {
        return key(KEY_TAKE_PHOTO, (byte) mode);
    }

    /**
     * Text longer than MAX_TEXT bytes is cut at the last whole character before the limit.
     */
    public static byte[] BLE_COMMAND_a2d_sendNotificationData_pack(int type, String text) {
        byte[] utf8 = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        int len = Math.min(utf8.length, MAX_TEXT);
        while (len < utf8.length && len > 0 && (utf8[len] & 0xC0) == 0x80) {
            len--;
        }
        byte[] b = new byte[1 + len];
        b[0] = (byte) type;
        System.arraycopy(utf8, 0, b, 1, len);
        return key(KEY_NOTIFICATION, b);
    }

    public static byte[] BLE_COMMAND_a2d_findDevice_pack() {
        return key(KEY_FIND_DEVICE);
    }

    public static byte[] BLE_COMMAND_a2d_sendReset_pack() {
        return key(KEY_RESET);
    }

    public static byte[] BLE_COMMAND_a2d_sendFactoryReset_pack() {
        return key(KEY_FACTORY_RESET);
    }

    public static byte[] BLE_COMMAND_a2d_sendFirmwareUpdate_pack() {
        return key(KEY_FIRMWARE_UPDATE);
    }

    /**
     * date is "yyyy-MM-dd-HH-mm-ss". Null for a type without a sync key or a date of another
     * shape.
     */
    public static byte[] BLE_COMMAND_a2d_synData_pack(int type, String date) {
        if (type < 1 || type >= SYNC_KEYS.length || date == null) {
            return null;
        }
        String[] f = date.split("-");
        if (f.length != 6) {
            return null;
        }
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) (Integer.parseInt(f[i]) % (i == 0 ? 100 : 256));
        }
        return key(SYNC_KEYS[type], b);
    }

    public static byte[] BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(HashMap<String, Object> map) {
        byte[] b = window(map, 1);
        b[5] = num(map, "interval");
        return funDo(TYPE_TEMPERATURE, SUB_TEMPERATURE_CONF, b);
    }

    /**
     * Null without a start date.
     */
    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(Date start, int distance, int pace) {
        if (start == null) {
            return null;
        }
        byte[] b = new byte[12];
        ShortWriter.writeUInt32(b, 0, start.getTime() / 1000);
        ShortWriter.writeInt32(b, 4, distance);
        ShortWriter.writeInt32(b, 8, pace);
        return funDo(TYPE_GPS, SUB_GPS_SPORT_INFO, b);
    }
}
