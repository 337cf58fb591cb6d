package com.valbelia.command;

import android.content.Context;

import com.valbelia.bluetooth.pkt.FunDo.FunDoPacket;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt1;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import static com.valbelia.command.BLEBluetoothManager.*;

/**
 * Decodes what the watch sends (d2a: device to app) and hands it to an IReceiveListener. The
 * function code of a key frame is its key as a signed byte (0xAC gives -84), that of a FunDoPacket
 * frame version &lt;&lt; 24 | type &lt;&lt; 16 | sub-type &lt;&lt; 8 (0x01120300). An empty body gives the
 * single argument "". Layouts as in BLEBluetoothManager; records follow each other with no count
 * unless one is named. The watch's reports:
 * <pre>
 * 0xAC live steps       step(u32) calorie(u32, 0.1 kcal) distance(u32 m) -> Integer, Float kcal, Float km
 * 0xA3 step history     per hour: yy MM dd HH step(u32) calorie(u32, 0.1 kcal) distance(u32 m)
 *                       -> list of year month day hour step calorie(Double kcal) distance(Double km)
 * 0xA2 sleep history    yy MM dd, then per change: mode hour minute -> year, month, day, list
 * 0xA4 heart history    per reading: yy MM dd HH mm ss bpm
 * 0xA5 sport history    per sport: yy MM dd startHour startMin endHour endMin type step(u32) calorie(u32, 0.1 kcal)
 * 0xB6 swim             type yy MM dd HH mm ss time(u32 s) calorie(u16) length(u16 m) number(u16) swolf(u16)
 *                       maxPace avgPace minPace(u16 each) posture, count + number(u16) per lap,
 *                       count + (posture, paddlingNumber(u16)) per posture -> one map
 * 0xAB live heart rate  bpm;  0xB1 blood pressure  systolic diastolic;  0xB2 blood oxygen  percent
 * 0x41 battery percent; 0x46 camera opened, 0x47 shoot, 0x48 camera closed, 0x51 find the phone
 * 0x13 version          braceletType platformCode(u16) version(ASCII) -> String, Integer, Integer
 * 0x11 firmware update  [1] the watch enters its bootloader, [0] refused -> Boolean
 * 0x21 alarm            done -> Boolean
 * 0x2F settings         alarm count + alarms, sedentary, user(sex weight height age goal(u32)),
 *                       notify mode, disturb, auto heart, system(language hour screen pair), drink,
 *                       goal(u32), gesture -> the ten values KCTBluetoothService reads
 * 0x0A step log         per entry: yy MM dd HH mm step(u32) calorie(u32) distance(u32) minutes(u16) -> text maps
 * 0x0D sleep log        per entry: yy MM dd HH mm mode -> text maps
 * 0x0E heart log        per entry: yy MM dd HH mm bpm -> text maps
 * 0x20..0x33           the watch's answer to that command: done -> Boolean; other keys are dropped
 * TYPE_SPORT/SUB_SPORT_RECORDS  count, per sport: type timestamp(u32 s) step(u32) time(u32 s) avgHeart
 *                       distance(u32 m) calorie(u32 kcal) avgFrequency(u16) avgPace(u16), count(u16) +
 *                       heart rate per entry, count(u16) + (latitude longitude (s32, 1e-6 degree) altitude(s16))
 * TYPE_TEMPERATURE/SUB_TEMPERATURE_HISTORY  per reading: timestamp(u32 s) temperature surface ambient
 *                       (u16 each, 0.01 degree, 0 for none) mode
 * TYPE_TEMPERATURE/SUB_TEMPERATURE_LIVE  one such reading -> Double, Long, Integer, Double, Double
 * TYPE_TEMPERATURE/SUB_TEMPERATURE_CONF_DONE, TYPE_GPS/SUB_GPS_REQUEST, SUB_GPS_SENT, SUB_GPS_SPORT_END,
 * TYPE_CALL/SUB_CALL_REJECT  no data
 * </pre>
 * A FunDoPacket frame failing its checksum, or a body too short for its layout, is reported with
 * code false.
 */
public class KCTBluetoothCommand {
    private static final String TAG = "KCTBluetoothCommand";
    public static final int KEY_BATTERY = 0x41;
    public static final int KEY_CAMERA_OPEN = 0x46;
    public static final int KEY_CAMERA_SHOOT = 0x47;
    public static final int KEY_CAMERA_CLOSE = 0x48;
    public static final int KEY_FIND_PHONE = 0x51;
    public static final int KEY_VERSION = 0x13;
    public static final int KEY_SETTINGS = 0x2F;
    public static final int KEY_STEP_LOG = 0x0A;
    public static final int KEY_SLEEP_LOG = 0x0D;
    public static final int KEY_HEART_LOG = 0x0E;
    public static final int KEY_REAL_HEART = 0xAB;
    public static final int KEY_REAL_STEP = 0xAC;
    public static final int KEY_BLOOD_PRESSURE = 0xB1;
    public static final int KEY_BLOOD_OXYGEN = 0xB2;

    private static KCTBluetoothCommand instance;

    public static synchronized KCTBluetoothCommand getInstance() {
        if (instance == null) {
            instance = new KCTBluetoothCommand();
        }
        return instance;
    }

    /** Reads a body from its start, little-endian. */
    private static class Reader {
        final byte[] b;
        int p;

        Reader(byte[] b) {
            this.b = b;
        }

        boolean more() {
            return p < b.length;
        }

        int u8() {
            if (p >= b.length) {
                throw new IndexOutOfBoundsException("short body");
            }
            return b[p++] & 0xFF;
        }

        int u16() {
            return u8() | u8() << 8;
        }

        int s16() {
            return (short) u16();
        }

        int s32() {
            return u16() | u16() << 16;
        }

        long u32() {
            return s32() & 0xFFFFFFFFL;
        }

        boolean on() {
            return u8() != 0;
        }

        String repeat() {
            int mask = u8();
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                s.append((mask >> i) & 1);
            }
            return s.toString();
        }

        String date() {
            return String.format(Locale.US, "%04d-%02d-%02d", 2000 + u8(), u8(), u8());
        }

        String time() {
            return String.format(Locale.US, "%02d:%02d", u8(), u8());
        }
    }

    public void d2a_command_Parse(Context context, byte[] bytes, IReceiveListener listener) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        Packet pkt = Packet.PacketParser.parse(bytes);
        if (pkt instanceof FunDoPacket) {
            FunDoPacket p = (FunDoPacket) pkt;
            int function = p.getVersion() << 24 | p.getType() << 16 | p.getSubType() << 8;
            if (!p.isValid()) {
                listener.onReceive(function, false, "");
                return;
            }
            try {
                parseFunDo(function, p.getType(), p.getSubType(), new Reader(p.getPayload()), listener);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "short frame " + Integer.toHexString(function), e);
                listener.onReceive(function, false, "");
            }
        } else if (pkt instanceof FunDoPkt1.RawPacket) {
            int key = bytes[1] & 0xFF;
            byte[] body = new byte[bytes.length - FunDoPkt1.RawPacket.HEADER_SIZE];
            System.arraycopy(bytes, FunDoPkt1.RawPacket.HEADER_SIZE, body, 0, body.length);
            if (!isReport(key) && !isAnswer(key)) {
                Log.e(TAG, "unknown key " + Integer.toHexString(key));
                return;
            }
            if (body.length == 0) {
                listener.onReceive((byte) key, true, "");
                return;
            }
            try {
                parseKey(key, new Reader(body), listener);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "short frame " + Integer.toHexString(key), e);
                listener.onReceive((byte) key, false, "");
            }
        } else {
            Log.e(TAG, "unknown frame " + Integer.toHexString(bytes[0] & 0xFF));
        }
    }

    private void parseKey(int key, Reader r, IReceiveListener l) {
        int function = (byte) key;
        switch (key) {
            case KEY_REAL_STEP:
                l.onReceive(function, true, (int) r.u32(), r.u32() / 10f, r.u32() / 1000f);
                break;
            case KEY_HISTORY_STEP:
                l.onReceive(function, true, records(r, TO_END, m -> {
                    m.put("year", 2000 + r.u8());
                    u8s(r, m, "month", "day", "hour");
                    m.put("step", (int) r.u32());
                    m.put("calorie", r.u32() / 10.0);
                    m.put("distance", r.u32() / 1000.0);
                }));
                break;
            case KEY_HISTORY_SLEEP: {
                int year = 2000 + r.u8();
                int month = r.u8();
                int day = r.u8();
                l.onReceive(function, true, year, month, day, records(r, TO_END, m -> u8s(r, m, "sleepMode", "sleepHour", "sleepMinute")));
                break;
            }
            case KEY_HISTORY_HEART:
                l.onReceive(function, true, records(r, TO_END, m -> {
                    m.put("year", 2000 + r.u8());
                    u8s(r, m, "month", "day", "hour", "minute", "second", "heart");
                }));
                break;
            case KEY_HISTORY_SPORT:
                l.onReceive(function, true, records(r, TO_END, m -> {
                    m.put("year", 2000 + r.u8());
                    u8s(r, m, "month", "day", "startHour", "startMin", "endHour", "endMin", "type");
                    m.put("step", (int) r.u32());
                    m.put("calorie", r.u32() / 10f);
                }));
                break;
            case KEY_SWIM: {
                HashMap<String, Object> m = new HashMap<>();
                u8s(r, m, "swimType", "swimYear", "swimMonth", "swimDay", "swimHour", "swimMinute", "swimSecond");
                m.put("swimTime", (int) r.u32());
                for (String n : new String[]{"swimCalorie", "swimLength", "swimNumber", "swimSwolf", "swimMaxPace", "swimAvgPace", "swimMinPace"}) {
                    m.put(n, r.u16());
                }
                m.put("swimPosture", r.u8());
                ArrayList<Integer> numbers = new ArrayList<>();
                for (int i = r.u8(); i > 0; i--) {
                    numbers.add(r.u16());
                }
                m.put("swimNumberList", numbers);
                m.put("swimPostureList", records(r, r.u8(), p -> {
                    p.put("posture", r.u8());
                    p.put("paddlingNumber", r.u16());
                }));
                l.onReceive(function, true, m);
                break;
            }
            case KEY_BLOOD_PRESSURE:
                l.onReceive(function, true, r.u8(), r.u8());
                break;
            case KEY_VERSION: {
                int braceletType = r.u8();
                int platformCode = r.u16();
                String version = new String(r.b, r.p, r.b.length - r.p, StandardCharsets.US_ASCII);
                l.onReceive(function, true, version, braceletType, platformCode);
                break;
            }
            case KEY_REAL_HEART:
            case KEY_BLOOD_OXYGEN:
            case KEY_BATTERY:
            case KEY_CAMERA_OPEN:
            case KEY_CAMERA_SHOOT:
            case KEY_CAMERA_CLOSE:
            case KEY_FIND_PHONE:
                l.onReceive(function, true, r.u8());
                break;
            case KEY_SETTINGS:
                l.onReceive(function, true, settings(r));
                break;
            case KEY_STEP_LOG:
                l.onReceive(function, true, records(r, TO_END, m -> {
                    m.put("date", r.date() + " " + r.time());
                    m.put("step", String.valueOf(r.u32()));
                    m.put("calorie", String.valueOf(r.u32()));
                    m.put("distance", String.valueOf(r.u32()));
                    m.put("time", String.valueOf(r.u16()));
                }));
                break;
            case KEY_SLEEP_LOG:
            case KEY_HEART_LOG:
                l.onReceive(function, true, records(r, TO_END, m -> {
                    m.put("date", r.date());
                    String time = r.time();
                    if (key == KEY_SLEEP_LOG) {
                        m.put("time", time);
                        m.put("mode", String.valueOf(r.u8()));
                    } else {
                        m.put("date", m.get("date") + " " + time);
                        m.put("heart", String.valueOf(r.u8()));
                    }
                }));
                break;
            default:
                l.onReceive(function, true, r.on());
        }
    }

    private static final int[] REPORTS = {KEY_REAL_STEP, KEY_HISTORY_STEP, KEY_HISTORY_SLEEP, KEY_HISTORY_HEART, KEY_HISTORY_SPORT, KEY_SWIM,
            KEY_REAL_HEART, KEY_BLOOD_PRESSURE, KEY_BLOOD_OXYGEN, KEY_BATTERY, KEY_CAMERA_OPEN, KEY_CAMERA_SHOOT, KEY_CAMERA_CLOSE,
            KEY_FIND_PHONE, KEY_VERSION, KEY_SETTINGS, KEY_STEP_LOG, KEY_SLEEP_LOG, KEY_HEART_LOG};

    private static boolean isReport(int key) {
        for (int k : REPORTS) {
            if (k == key) {
                return true;
            }
        }
        return false;
    }

    /** The watch's answer to a command of BLEBluetoothManager. */
    private static boolean isAnswer(int key) {
        return key == KEY_FIRMWARE_UPDATE || (key >= KEY_TIME && key <= KEY_FACTORY_RESET);
    }

    /** The ten values of the settings report, in the order KCTBluetoothService reads them. */
    private Object[] settings(Reader r) {
        ArrayList<HashMap<String, Object>> clocks = records(r, r.u8(), m -> {
            m.put("enable", r.on());
            u8s(r, m, "hour", "minute");
            m.put("repeat", r.repeat());
            m.put("type", r.u8());
        });
        HashMap<String, Object> sedentary = new HashMap<>();
        sedentary.put("enable", r.on());
        sedentary.put("start", r.u8());
        sedentary.put("end", r.u8());
        sedentary.put("repeat", r.repeat());
        sedentary.put("time", r.u8());
        sedentary.put("threshold", r.u16());
        HashMap<String, Object> user = new HashMap<>();
        u8s(r, user, "sex", "weight", "height", "age");
        user.put("goal", (int) r.u32());
        int notifyMode = r.u8();
        HashMap<String, Object> disturb = window(r);
        HashMap<String, Object> heart = window(r);
        heart.put("interval", r.u8());
        HashMap<String, Object> system = new HashMap<>();
        u8s(r, system, "language", "hour", "screen", "pair");
        HashMap<String, Object> water = window(r);
        water.put("repeat", r.repeat());
        water.put("interval", r.u8());
        int goal = (int) r.u32();
        HashMap<String, Object> gesture = new HashMap<>();
        gesture.put("hand", r.u8());
        gesture.put("raise", r.on());
        gesture.put("wrist", r.on());
        return new Object[]{clocks, sedentary, user, notifyMode, disturb, heart, system, water, goal, gesture};
    }

    private HashMap<String, Object> window(Reader r) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("enable", r.on());
        u8s(r, m, "startHour", "startMin", "endHour", "endMin");
        return m;
    }

    private static final int TO_END = -1;

    /** Reads one record into m. */
    private interface Fields {
        void read(HashMap<String, Object> m);
    }

    /** count records, or with TO_END records up to the end of the body, each read by f. */
    private static ArrayList<HashMap<String, Object>> records(Reader r, int count, Fields f) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        while (count == TO_END ? r.more() : count-- > 0) {
            HashMap<String, Object> m = new HashMap<>();
            f.read(m);
            list.add(m);
        }
        return list;
    }

    /** One byte a name, in order. */
    private static void u8s(Reader r, HashMap<String, Object> m, String... names) {
        for (String n : names) {
            m.put(n, r.u8());
        }
    }

    private void parseFunDo(int function, int type, int subType, Reader r, IReceiveListener l) {
        if (type == TYPE_SPORT && subType == SUB_SPORT_RECORDS) {
            if (!r.more()) {
                l.onReceive(function, true, "");
                return;
            }
            l.onReceive(function, true, records(r, r.u8(), m -> {
                m.put("type", r.u8());
                m.put("timestamp", r.u32());
                m.put("sportStep", r.u32());
                m.put("sportTime", r.u32());
                m.put("avgHeart", r.u8());
                m.put("sportDistance", r.u32());
                m.put("sportCalorie", r.u32());
                m.put("avgFrequency", r.u16());
                m.put("avgPace", r.u16());
                m.put("hearRateList", records(r, r.u16(), h -> h.put("hearRate", r.u8())));
                m.put("gpsList", records(r, r.u16(), g -> {
                    g.put("latitude", r.s32() / 1e6);
                    g.put("longitude", r.s32() / 1e6);
                    g.put("altitude", r.s16());
                }));
            }));
        } else if (type == TYPE_TEMPERATURE && subType == SUB_TEMPERATURE_HISTORY) {
            if (!r.more()) {
                l.onReceive(function, true, "");
                return;
            }
            l.onReceive(function, true, records(r, TO_END, m -> {
                Object[] t = temperature(r);
                m.put("temperature", t[0]);
                m.put("timestamp", t[1]);
                m.put("mode", t[2]);
                m.put("surfaceTemperature", t[3]);
                m.put("ambientTemperature", t[4]);
            }));
        } else if (type == TYPE_TEMPERATURE && subType == SUB_TEMPERATURE_LIVE) {
            l.onReceive(function, true, temperature(r));
        } else if ((type == TYPE_TEMPERATURE && subType == SUB_TEMPERATURE_CONF_DONE) || type == TYPE_GPS || (type == TYPE_CALL && subType == SUB_CALL_REJECT)) {
            l.onReceive(function, true);
        } else {
            Log.e(TAG, "unknown frame " + Integer.toHexString(function));
        }
    }

    /** temperature, timestamp, mode, surface, ambient; a surface or ambient of 0 is null. */
    private Object[] temperature(Reader r) {
        long timestamp = r.u32();
        double value = r.u16() / 100.0;
        int surface = r.u16();
        int ambient = r.u16();
        int mode = r.u8();
        return new Object[]{value, timestamp, mode, surface == 0 ? null : surface / 100.0, ambient == 0 ? null : ambient / 100.0};
    }
}
