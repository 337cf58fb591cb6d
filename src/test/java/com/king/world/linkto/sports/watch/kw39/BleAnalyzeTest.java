package com.king.world.linkto.sports.watch.kw39;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.king.world.linkto.sports.bean.PedometerLocal;
import com.king.world.linkto.sports.bean.WatchSportData;
import com.king.world.linkto.sports.libs.phy.ble.BandBleCallBack;
import com.king.world.linkto.sports.libs.phy.ble.BandUtil;
import com.king.world.linkto.sports.libs.phy.ble.BleAnalyze;
import com.king.world.linkto.sports.libs.phy.ble.core.BleCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.watch.Kw39Watch;

/** BleAnalyze's reassembly of the KW39's 0xED packets: in order, out of order, with a part missing. */
@RunWith(RobolectricTestRunner.class)
public class BleAnalyzeTest {
    final List<String> keys = new ArrayList<>();
    final List<Object> values = new ArrayList<>();
    BandBleCallBack saved;

    @Before
    public void setUp() {
        saved = BandUtil.bandBleCallBack;
        BandUtil.bandBleCallBack = new BandBleCallBack() {
            @Override
            public void onScanDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            }

            @Override
            public void onConnectDevice(boolean isConnected) {
            }

            @Override
            public void onResponse(String key, Object obj) {
                keys.add(key);
                values.add(obj);
            }
        };
        BleAnalyze.isHexData = false;
        BleAnalyze.isHexSportData = false;
    }

    @After
    public void tearDown() {
        BandUtil.bandBleCallBack = saved;
        BleAnalyze.isHexData = false;
        BleAnalyze.isHexSportData = false;
    }

    static List<byte[]> text(String s) {
        return Kw39Watch.packets(BleCore.HEAD_TEXT, s.getBytes(StandardCharsets.UTF_8));
    }

    /** A step history record as the watch sends it: 08 08 0B, length, date, 5 bytes per 10 minutes, sum. */
    static List<byte[]> steps(int... perSlot) {
        byte[] body = new byte[4 + 5 * perSlot.length];
        body[0] = 20;
        body[1] = 26;
        body[2] = 12;
        body[3] = 17;
        for (int i = 0; i < perSlot.length; i++) {
            body[4 + i * 5] = (byte) (perSlot[i] >> 8);
            body[5 + i * 5] = (byte) perSlot[i];
            body[7 + i * 5] = 3;
            body[8 + i * 5] = 1;
        }
        byte[] m = new byte[body.length + 7];
        m[0] = 0x08;
        m[1] = 0x08;
        m[2] = 0x0B;
        m[3] = (byte) (body.length >> 8);
        m[4] = (byte) body.length;
        System.arraycopy(body, 0, m, 5, body.length);
        return Kw39Watch.packets(BleCore.HEAD_TEXT, m);
    }

    static void feed(List<byte[]> packets, int... order) {
        for (int i : order) {
            BleAnalyze.bleDataAnalysis(packets.get(i));
        }
    }

    static int[] inOrder(List<byte[]> packets) {
        int[] o = new int[packets.size()];
        for (int i = 0; i < o.length; i++) {
            o[i] = i;
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    List<PedometerLocal> stepList(int i) {
        return (List<PedometerLocal>) values.get(i);
    }

    @Test
    public void inOrder_textStepsAndSleepPartsAreJoined() {
        List<byte[]> t = text("GET,12,2026-12-17|2:30|5:0,2026-12-16|1:10|4:20");
        assertEquals(3, t.size());
        feed(t, inOrder(t));
        List<byte[]> s = steps(100, 0, 250, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7);
        feed(s, inOrder(s));
        feed(text("GET,13,2,1,2026-12-16|23:00|1"), 0, 1);
        feed(text("GET,13,2,2,2026-12-16|23:05|2"), 0, 1);
        assertEquals(Arrays.asList("string_result", "historical_steps_result", "history_sleep_result"), keys);
        assertEquals("GET,12,2026-12-17|2:30|5:0,2026-12-16|1:10|4:20", values.get(0));
        // slots with steps only; dist x10, cal x100; start at the slot's minute of the day
        List<PedometerLocal> list = stepList(1);
        assertEquals(3, list.size());
        assertEquals(250, list.get(1).getStep());
        assertEquals(30, list.get(1).getDist());
        assertEquals(100, list.get(1).getCal());
        assertEquals(140 * 60, list.get(2).getStartTime() - list.get(0).getStartTime());
        assertEquals("2026-12-16|23:00|1,2026-12-16|23:05|2", values.get(2));
    }

    @Test
    public void outOfOrder_aPartBeforeTheFirstIsLostAndALastPartEndsTheReplyEarly() {
        feed(text("RET,SET,45,1"), 0);
        List<byte[]> t = text("RET,SET,10,1...GET,10,2026-12-17|1500|110|50|0");
        assertEquals(3, t.size());
        // the first part starts the reply over: a part received before it is dropped
        feed(t, 1, 0, 2);
        assertEquals("RET,SET,10,1...G|1500|110|50|0", values.get(1));
        // the last part ends the reply with what came so far; a part after it waits for the next first part
        feed(t, 0, 2, 1);
        assertEquals("RET,SET,10,1...G|1500|110|50|0", values.get(2));
        assertEquals(3, keys.size());
        // the next reply comes whole
        feed(text("RET,SET,46,1"), 0);
        assertEquals(Arrays.asList("string_result", "string_result", "string_result", "string_result"), keys);
        assertEquals("RET,SET,46,1", values.get(3));
    }

    @Test
    public void missingPart_aLostMiddlePartShiftsTheRecordsAndALostLastPartHoldsTheHexMode() {
        int[] slots = new int[40];
        Arrays.fill(slots, 100);
        List<byte[]> s = steps(slots);
        assertEquals(14, s.size());
        // 16 bytes lost in the middle: nothing checks the parts' indexes, so the records after the hole are misread
        int[] order = new int[13];
        for (int i = 0, k = 0; i < 14; i++) {
            if (i != 5) {
                order[k++] = i;
            }
        }
        feed(s, order);
        assertEquals("historical_steps_result", keys.get(0));
        List<PedometerLocal> list = stepList(0);
        assertEquals(35, list.size());
        for (int i = 0; i < 14; i++) {
            assertEquals(100, list.get(i).getStep());
        }
        assertEquals(25600, list.get(14).getStep());
        assertEquals(false, BleAnalyze.isHexData);

        // the last part lost: the transfer stays open and the next text reply is read as steps
        keys.clear();
        values.clear();
        feed(s, 0, 1, 2, 3);
        assertTrue(BleAnalyze.isHexData);
        feed(text("RET,SET,45,1"), 0);
        assertEquals(Arrays.asList("historical_steps_result"), keys);
        assertEquals(0, stepList(0).size());
        // that reply closed the transfer: the next one is text again
        feed(text("RET,SET,46,1"), 0);
        assertEquals("RET,SET,46,1", values.get(1));
    }
}
