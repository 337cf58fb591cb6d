/*
 * Feeds raw reply frames to KCTBluetoothCommand.d2a_command_Parse and checks the function code,
 * success flag and arguments passed to its callback. It then checks the bytes that some
 * BLEBluetoothManager packers build. Frames starting 0xAB carry the function in the second byte
 * read as a signed byte, so 0xAC gives 172 - 256 = -84 and 0x41 gives 65. For frames built by
 * funDo, the expected code is the bytes 01, type, sub, 00 read as one int: type 0x0A with sub 0xBA
 * gives 0x010ABA00 = 17480192. Multi-byte numbers in these payloads are little-endian.
 */
package com.king.world.linkto.sports.watch.kct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valbelia.command.BLEBluetoothManager;
import com.valbelia.command.KCTBluetoothCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** KCTBluetoothCommand: each function code KCTBluetoothService reads, with the argument types it casts to; short and bad frames. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class KctCommandTest {

    /** One decoded reply. */
    static class Reply {
        int function;
        /**
         * False when the parser recognised the frame but could not read it: too short, cut off, or
         * with a bad CRC.
         */
        boolean code;
        Object[] args;
    }

    private static List<Reply> parse(int... frame) {
        byte[] b = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            // The cast keeps the low 8 bits, so 128 to 255 become negative bytes, exactly as they
            // would arrive.
            b[i] = (byte) frame[i];
        }
        List<Reply> replies = new ArrayList<>();
        // The callback may run zero, one or more times for a frame. Every call is collected so a
        // test can also assert that none came.
        KCTBluetoothCommand.getInstance().d2a_command_Parse(RuntimeEnvironment.getApplication(), b, (function, code, args) -> {
            Reply r = new Reply();
            r.function = function;
            r.code = code;
            r.args = args;
            replies.add(r);
        });
        return replies;
    }

    private static Reply one(int... frame) {
        List<Reply> replies = parse(frame);
        // Requires exactly one reply and a true code, so a failed read stops the test right here.
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).code);
        return replies.get(0);
    }

    /** A FunDo frame (BA 01 flags type sub seq(4) len(2) crc(2) payload) with a CRC-16/CCITT of the payload. */
    private static int[] funDo(int type, int sub, int... payload) {
        // CRC-16 with polynomial 0x1021 and start value 0xFFFF. Each payload byte is XORed into
        // the top of the register, then eight bit steps follow. Bits above 15 pile up in the int,
        // but only the low 16 bits are written out, and left shifts never carry them down.
        int crc = 0xFFFF;
        for (int p : payload) {
            crc ^= (p & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // 13 header bytes, then the payload. Byte 2 (flags) and bytes 5 to 8 (sequence) stay zero.
        int[] f = new int[13 + payload.length];
        f[0] = 0xBA;
        f[1] = 1;
        f[3] = type;
        f[4] = sub;
        // Length and CRC are each stored low byte first.
        f[9] = payload.length & 0xFF;
        f[10] = payload.length >> 8;
        f[11] = crc & 0xFF;
        f[12] = (crc >> 8) & 0xFF;
        System.arraycopy(payload, 0, f, 13, payload.length);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static List<HashMap<String, Object>> list(Reply r) {
        // Replies that carry records pass them as a list of maps in the first argument.
        return (List<HashMap<String, Object>>) r.args[0];
    }

    @Test
    public void stepsSleepHeartAndSportHistory() {
        // 0xD2,0x04 is 0x04D2 = 1234 steps. 0x0237 = 567 becomes 56.7 and 0x037A = 890 becomes
        // 0.89.
        Reply live = one(0xAB, 0xAC, 0xD2, 0x04, 0, 0, 0x37, 0x02, 0, 0, 0x7A, 0x03, 0, 0);
        assertEquals(-84, live.function);
        assertArrayEquals(new Object[]{1234, 56.7f, 0.89f}, live.args);

        // Year less 2000, month, day and hour come first, so 26 gives 2026. Then 0x04B0 = 1200
        // steps, 0x0258 = 600 gives 60.0 calories and 0x0384 = 900 gives 0.9 distance.
        Reply steps = one(0xAB, 0xA3, 26, 12, 17, 8, 0xB0, 0x04, 0, 0, 0x58, 0x02, 0, 0, 0x84, 0x03, 0, 0);
        assertEquals(-93, steps.function);
        Map<String, Object> hour = list(steps).get(0);
        assertEquals(2026, hour.get("year"));
        assertEquals(8, hour.get("hour"));
        assertEquals(1200, hour.get("step"));
        assertEquals(60.0, hour.get("calorie"));
        assertEquals(0.9, hour.get("distance"));

        Reply sleep = one(0xAB, 0xA2, 26, 12, 16, 1, 22, 30, 2, 1, 0);
        assertEquals(-94, sleep.function);
        assertEquals(2026, sleep.args[0]);
        assertEquals(16, sleep.args[2]);
        assertEquals(22, ((List<HashMap<String, Object>>) sleep.args[3]).get(0).get("sleepHour"));
        assertEquals(2, ((List<HashMap<String, Object>>) sleep.args[3]).get(1).get("sleepMode"));
        // A sleep header with no payload is still a successful reply, not a failure.
        assertEquals("", one(0xAB, 0xA2).args[0]);

        Reply heart = one(0xAB, 0xA4, 26, 12, 17, 9, 10, 5, 72);
        assertEquals(-92, heart.function);
        assertEquals(5, list(heart).get(0).get("second"));
        assertEquals(72, list(heart).get(0).get("heart"));

        // 0x0BB8 = 3000 steps, and 0x0F = 15 is read as 1.5 calories.
        Reply sport = one(0xAB, 0xA5, 26, 12, 17, 7, 0, 7, 30, 1, 0xB8, 0x0B, 0, 0, 0x0F, 0, 0, 0);
        assertEquals(-91, sport.function);
        assertEquals(3000, list(sport).get(0).get("step"));
        assertEquals(1.5f, list(sport).get(0).get("calorie"));
        assertEquals(30, list(sport).get(0).get("endMin"));

        // 0x0258 = 600 becomes swimTime and 0x01F4 = 500 becomes swimLength.
        Reply swim = one(0xAB, 0xB6, 2, 26, 12, 17, 7, 0, 0, 0x58, 0x02, 0, 0, 50, 0, 0xF4, 0x01, 20, 0, 40, 0, 90, 0, 100, 0, 110, 0,
                1, 1, 25, 0, 1, 1, 20, 0);
        assertEquals(-74, swim.function);
        Map<String, Object> s = (Map<String, Object>) swim.args[0];
        assertEquals(600, s.get("swimTime"));
        assertEquals(500, s.get("swimLength"));
        assertEquals(1, ((List<?>) s.get("swimNumberList")).size());
        assertEquals(20, ((List<HashMap<String, Object>>) s.get("swimPostureList")).get(0).get("paddlingNumber"));
    }

    @Test
    public void liveReadingsEventsVersionAndAnswers() {
        assertArrayEquals(new Object[]{75}, one(0xAB, 0xAB, 75).args);
        assertEquals(-85, one(0xAB, 0xAB, 75).function);
        Reply bp = one(0xAB, 0xB1, 120, 80);
        assertEquals(-79, bp.function);
        assertArrayEquals(new Object[]{120, 80}, bp.args);
        assertEquals(-78, one(0xAB, 0xB2, 98).function);
        assertEquals(98, one(0xAB, 0xB2, 98).args[0]);
        assertEquals(65, one(0xAB, 0x41, 80).function);
        assertEquals(70, one(0xAB, 0x46, 1).function);
        assertEquals(71, one(0xAB, 0x47, 1).function);
        assertEquals(72, one(0xAB, 0x48, 1).function);
        assertEquals(81, one(0xAB, 0x51, 1).function);
        // 0x05,0x03 read little-endian is 0x0305 = 773, and the bytes after it are the text
        // "V1.2".
        Reply version = one(0xAB, 0x13, 1, 0x05, 0x03, 'V', '1', '.', '2');
        assertEquals(19, version.function);
        assertArrayEquals(new Object[]{"V1.2", 1, 773}, version.args);
        // A one-byte answer maps 1 to true and 0 to false.
        assertArrayEquals(new Object[]{true}, one(0xAB, 0x11, 1).args);
        assertEquals(17, one(0xAB, 0x11, 0).function);
        assertEquals(false, one(0xAB, 0x11, 0).args[0]);
        assertEquals("", one(0xAB, 0x11).args[0]);
        assertEquals(33, one(0xAB, 0x21, 1).function);
        assertEquals(true, one(0xAB, 0x21, 1).args[0]);

        // The sections are read in a fixed order, so the test lays them out one after another. The
        // alarm repeat 0x1F, read low bit first over seven positions, gives "1111100". 0x64 = 100
        // is the threshold, and 0x10,0x27 = 0x2710 = 10000 is the goal.
        Reply settings = one(0xAB, 0x2F,
                1, 1, 7, 30, 0x1F, 0,           // one alarm
                1, 9, 18, 0x7F, 60, 0x64, 0,    // sedentary
                1, 70, 175, 30, 0x10, 0x27, 0, 0, // user
                2,                              // notify mode
                0, 22, 0, 7, 0,                 // disturb
                1, 8, 0, 20, 0, 30,             // auto heart
                1, 24, 1, 0,                    // system
                1, 9, 0, 21, 0, 0x7F, 60,       // drink
                0x10, 0x27, 0, 0,               // goal
                1, 1, 0);                       // gesture
        assertEquals(47, settings.function);
        assertEquals(10, settings.args.length);
        assertEquals("1111100", ((List<HashMap<String, Object>>) settings.args[0]).get(0).get("repeat"));
        assertEquals(100, ((Map<?, ?>) settings.args[1]).get("threshold"));
        assertEquals(10000, ((Map<?, ?>) settings.args[2]).get("goal"));
        assertEquals(2, settings.args[3]);
        assertEquals(30, ((Map<?, ?>) settings.args[5]).get("interval"));
        assertEquals(10000, settings.args[8]);
        assertEquals(false, ((Map<?, ?>) settings.args[9]).get("wrist"));

        // These older history records get a "yyyy-MM-dd HH:mm" date built from their first five
        // bytes. Their mode and heart values come back as strings, unlike the Integer values
        // above.
        assertEquals(10, one(0xAB, 0x0A, 26, 12, 17, 8, 0, 100, 0, 0, 0, 5, 0, 0, 0, 70, 0, 0, 0, 1, 0).function);
        assertEquals("2026-12-17 08:00", list(one(0xAB, 0x0A, 26, 12, 17, 8, 0, 100, 0, 0, 0, 5, 0, 0, 0, 70, 0, 0, 0, 1, 0)).get(0).get("date"));
        assertEquals("2", list(one(0xAB, 0x0D, 26, 12, 17, 1, 0, 2)).get(0).get("mode"));
        assertEquals(13, one(0xAB, 0x0D, 26, 12, 17, 1, 0, 2).function);
        assertEquals("64", list(one(0xAB, 0x0E, 26, 12, 17, 9, 5, 64)).get(0).get("heart"));
        assertEquals(14, one(0xAB, 0x0E, 26, 12, 17, 9, 5, 64).function);
    }

    @Test
    public void funDoReportsOfTheNewerWatches() {
        // The timestamp bytes 0x00,0x10,0x5E,0x5F form 0x5F5E1000 = 1600000000. The latitude bytes
        // 0x44,0xEF,0x57,0x01 form 22540100, which is 22.5401 at millionths of a degree. The
        // longitude bytes form 113950100, which is 113.9501.
        Reply sport = one(funDo(0x0A, 0xBA, 1,
                1, 0x00, 0x10, 0x5E, 0x5F, 0xB8, 0x0B, 0, 0, 0xB0, 0x04, 0, 0, 130, 0xC4, 0x09, 0, 0, 150, 0, 0, 0, 160, 0, 0x2C, 0x01,
                2, 0, 120, 140,
                1, 0, 0x44, 0xEF, 0x57, 0x01, 0x94, 0xBD, 0xCA, 0x06, 12, 0));
        assertEquals(17480192, sport.function);
        HashMap<String, Object> w = list(sport).get(0);
        assertEquals(1600000000L, w.get("timestamp"));
        assertEquals(3000L, w.get("sportStep"));
        assertEquals(1200L, w.get("sportTime"));
        assertEquals(2500L, w.get("sportDistance"));
        assertEquals(150L, w.get("sportCalorie"));
        assertEquals(160, w.get("avgFrequency"));
        assertEquals(300, w.get("avgPace"));
        assertEquals(140, ((List<HashMap<String, Object>>) w.get("hearRateList")).get(1).get("hearRate"));
        HashMap<String, Object> point = ((List<HashMap<String, Object>>) w.get("gpsList")).get(0);
        assertEquals(22.5401, (Double) point.get("latitude"), 1e-9);
        assertEquals(113.9501, (Double) point.get("longitude"), 1e-9);
        assertEquals(12, point.get("altitude"));
        // An empty sport report still succeeds.
        assertEquals("", one(funDo(0x0A, 0xBA)).args[0]);

        Reply history = one(funDo(0x12, 0x02, 0x00, 0x10, 0x5E, 0x5F, 0x4A, 0x0E, 0, 0, 0, 0, 1));
        assertEquals(17957376, history.function);
        assertEquals(1600000000L, list(history).get(0).get("timestamp"));
        // 0x4A,0x0E is 0x0E4A = 3658, read as hundredths, 36.58. In the live frame, 0xD0,0x0D =
        // 3536 gives 35.36.
        assertEquals(36.58, list(history).get(0).get("temperature"));
        assertNull(list(history).get(0).get("surfaceTemperature"));
        Reply live = one(funDo(0x12, 0x03, 0x00, 0x10, 0x5E, 0x5F, 0x4A, 0x0E, 0xD0, 0x0D, 0, 0, 0));
        assertEquals(17957632, live.function);
        assertArrayEquals(new Object[]{36.58, 1600000000L, 0, 35.36, null}, live.args);
        // Same code rule as above: type 0x12 with sub 0x07 gives 0x01120700 = 17958656.
        assertEquals(17958656, one(funDo(0x12, 0x07)).function);
        assertEquals(18415872, one(funDo(0x19, 0x01)).function);
        assertEquals(18416640, one(funDo(0x19, 0x04)).function);
        assertEquals(18416896, one(funDo(0x19, 0x05)).function);
        assertEquals(17629696, one(funDo(0x0D, 0x02)).function);
    }

    @Test
    public void shortBadAndUnknownFramesAreReportedFailedOrDropped() {
        // A known 0xAB function with too few bytes gives one reply with code false, so the failure
        // is still reported.
        Reply shortSteps = parse(0xAB, 0xAC, 1, 2).get(0);
        assertEquals(-84, shortSteps.function);
        assertFalse(shortSteps.code);
        assertFalse(parse(0xAB, 0xB1, 120).get(0).code);
        int[] bad = funDo(0x12, 0x03, 0x00, 0x10, 0x5E, 0x5F, 0x4A, 0x0E, 0, 0, 0, 0, 0);
        // Index 14 is the second payload byte. Flipping one bit there breaks the CRC stored in the
        // header, which is reported as a failure under the same function code.
        bad[14] ^= 1;
        Reply badCrc = parse(bad).get(0);
        assertEquals(17957632, badCrc.function);
        assertFalse(badCrc.code);
        int[] cut = funDo(0x0A, 0xBA, 1, 1, 0, 0, 0, 0);
        Reply cutSport = parse(cut).get(0);
        assertEquals(17480192, cutSport.function);
        assertFalse(cutSport.code);
        // An unknown function byte, an unknown first byte and empty input each produce no callback
        // at all.
        assertTrue(parse(0xAB, 0x99, 1).isEmpty());
        assertTrue(parse(0x00, 0x01, 0x02).isEmpty());
        assertTrue(parse().isEmpty());
    }

    @Test
    public void commandsCarryTheirFields() {
        // The date goes one byte per field with the year less 2000, after 0xAB and the type's
        // command byte.
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xA4, 26, 12, 17, 9, 30, 0},
                BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(2, "2026-12-17-09-30-00"));
        // An unsupported type, 9 here, gives null instead of a command.
        assertNull(BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(9, "2026-12-17-09-30-00"));
        assertArrayEquals(new byte[]{(byte) 0xAB, 0x29, 1, 0}, BLEBluetoothManager.BLE_COMMAND_a2d_setUnit_pack(1, 0));
        // Header type 0x19, sub 0x06 and payload length 12 at index 9. The timestamp 1600000000
        // sits little-endian in bytes 13 to 16, and 1269 = 0x04F5 follows in bytes 17 and 18.
        byte[] info = BLEBluetoothManager.BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(new java.util.Date(1600000000000L), 1269, 400);
        assertEquals((byte) 0xBA, info[0]);
        assertEquals(0x19, info[3]);
        assertEquals(0x06, info[4]);
        assertEquals(12, info[9]);
        assertEquals(0x00, info[13]);
        assertEquals(0x5F, info[16]);
        assertEquals((byte) 0xF5, info[17]);
        assertEquals(0x04, info[18]);
    }
}
