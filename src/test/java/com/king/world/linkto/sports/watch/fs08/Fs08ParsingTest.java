/*
 * Drives Fs08DeviceController.INSTANCE directly with replies shaped as the watch sends them,
 * fields split by commas and parts of one item split by '|', then checks what lands in the local
 * DAOs or which command text was broadcast. setUp stores the user, watch type 4 and the device
 * address in shared preferences, and computes day, the start of 2025-06-02 in epoch seconds. The
 * DAO queries take day as seconds, or day*1000 and (day+86400)*1000 as a one-day millisecond
 * range. In the paged replies, the two fields after the command number are the page total and then
 * the page number, and the tests feed the pages in order.
 */
package com.king.world.linkto.sports.watch.fs08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.king.world.linkto.sports.bean.HeartRateLocal;
import com.king.world.linkto.sports.bean.PedometerLocal;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.db.dao.SleepStatusLocalDao;
import com.king.world.linkto.sports.db.dao.WatchTrackDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Fs08DeviceController's reading of each reply kind, and its page handling. */
@RunWith(RobolectricTestRunner.class)
public class Fs08ParsingTest {
    /** A workout record, fields 5-25 of the layout sportDataAnalysis reads. */
    static final String WORKOUT = "1,2025|06|02|07|30|00,1800,50,200,360,10,80,150,5,120,60,2,100,"
            + "60,110:120:130,150,90,8,10:12:15,22.5|114.0:22.6|114.1:0|0";

    /**
     * The controller is a singleton, so pages given in one call are still held when the next page
     * arrives.
     */
    private final Fs08DeviceController c = Fs08DeviceController.INSTANCE;
    private Context app;
    private long day;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setUserId("1001");
        SharedPreferencesUtils.setWatchType("4");
        SharedPreferencesUtils.setDeviceMacAddress(Fs08Rig.MAC);
        // Parsed by DateTool.StrToDate and divided by 1000, so day is a whole second count that
        // the queries below scale back to milliseconds.
        day = DateTool.StrToDate("2025-06-02", "yyyy-MM-dd").getTime() / 1000;
    }

    /** Commands the controller broadcast, as text. */
    private List<String> sent() {
        List<String> out = new ArrayList<>();
        // Robolectric records every broadcast the application sent during the test. Only
        // broadcasts with the send action are kept, and their EXTRA_DATA bytes are read back as
        // text in the default charset. Each check therefore searches everything sent so far.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD".equals(i.getAction())) {
                out.add(new String(i.getByteArrayExtra("EXTRA_DATA")));
            }
        }
        return out;
    }

    @Test
    public void currentSteps_takesFiveFieldItemsAndSkipsUnchangedDays() {
        PedometerLocalDao dao = new PedometerLocalDao(app);
        // The reply holds three items: a five-field one for 06-02, a four-field one for 06-01, and
        // "bad". Only the first is stored, so the query for 06-01 gives null.
        c.onCurrentStepsAnalysis(app, "GET,10,2025-06-02|4000|2500|120|0,2025-06-01|4|5|6,bad");
        PedometerLocal today = dao.getPedometersByDay(DateTool.StrToDate("2025-06-02", "yyyy-MM-dd"));
        assertEquals(4000, today.getStep());
        assertNull(dao.getPedometersByDay(DateTool.StrToDate("2025-06-01", "yyyy-MM-dd")));
        // A second reply for the same day with new values replaces the stored count, so 4000
        // becomes 4100.
        c.onCurrentStepsAnalysis(app, "GET,10,2025-06-02|4100|2600|125|0");
        assertEquals(4100, dao.getPedometersByDay(DateTool.StrToDate("2025-06-02", "yyyy-MM-dd")).getStep());
    }

    @Test
    public void currentSteps_reachingTheGoalMarksTheDay() {
        SharedPreferencesUtils.setStepGoal("3000");
        PedometerLocalDao dao = new PedometerLocalDao(app);
        // 3500 steps against the goal of 3000 set just above, so the day is flagged as achieved.
        c.onCurrentStepsAnalysis(app, "GET,10,2025-06-02|3500|2500|120|0");
        assertTrue(dao.isGoalAchieved(day));
    }

    @Test
    public void historySteps_onePageIsReadWhole() {
        // Page total 1 and page 1 make this page the last, so both hourly items are stored at
        // once: 1200 + 900 = 2100 steps.
        String content = "GET,11,1,1,2025-06-02|08:00|0|1200|40|800,2025-06-02|09:00|0|900|30|600";
        String[] s = content.split(",");
        c.onHistoryStepsAnalysis(app, content, s, "GET,11,2025-06-02|08:00|0|1200|40|800,2025-06-02|09:00|0|900|30|600");
        List<PedometerLocal> rows = new PedometerLocalDao(app).getPedometersIncrementByDay(day * 1000, (day + 86400) * 1000);
        assertEquals(2, rows.size());
        int total = 0;
        for (PedometerLocal p : rows) total += p.getStep();
        assertEquals(2100, total);
    }

    @Test
    public void historySteps_pagesAreJoinedAndReadAtTheLast() {
        String first = "GET,11,2,1,2025-06-02|06:00|0|100|4|80";
        c.onHistoryStepsAnalysis(app, first, first.split(","), first);
        PedometerLocalDao dao = new PedometerLocalDao(app);
        // Page 1 of 2 must store nothing yet. An empty range may come back as null or as an empty
        // list, so either one counts.
        assertTrue(dao.getPedometersIncrementByDay(day * 1000, (day + 86400) * 1000) == null
                || dao.getPedometersIncrementByDay(day * 1000, (day + 86400) * 1000).isEmpty());
        // the last page's items follow the first page's, and all are read then
        String last = "GET,11,2,2,2025-06-02|07:00|0|300|9|200";
        // Page 2 of 2 triggers storing of both pages' items together: 100 + 300 = 400 steps.
        c.onHistoryStepsAnalysis(app, last, last.split(","), last);
        List<PedometerLocal> rows = dao.getPedometersIncrementByDay(day * 1000, (day + 86400) * 1000);
        assertEquals(2, rows.size());
        assertEquals(400, rows.get(0).getStep() + rows.get(1).getStep());
    }

    @Test
    public void sleep_takesThreeFieldItemsOfEveryPage() {
        // Across the two pages there are three complete date|time|state items and one item with no
        // state. The rows are counted under day - 86400, the start of the previous day, and the
        // assert expects 3.
        c.onHistorySleepAnalysis(app, "GET,13,2,1,2025-06-02|01:00|2,2025-06-02|02:00|1");
        c.onHistorySleepAnalysis(app, "GET,13,2,2,2025-06-02|03:00|0,2025-06-02|04:00");
        assertEquals(3, new SleepInfoLocalDao(app).getSleepInfoLocalByDay(day - 86400).size());
    }

    @Test
    public void sleepStatus_hoursAndMinutesBecomeMinutes() {
        // Hours:minutes become minutes: 2*60+30 = 150 deep and 4*60+5 = 245 light.
        c.onSleepStatusAnalysis(app, "GET,12,2025-06-02|2:30|4:05");
        assertEquals(150, new SleepStatusLocalDao(app).getSleepStatusLocalByDay(day).getDeepDur());
        assertEquals(245, new SleepStatusLocalDao(app).getSleepStatusLocalByDay(day).getLightDur());
    }

    @Test
    public void heartRate_historyAndLiveValue() {
        c.onHistoryHeartRateAnalysis(app, "GET,14,2025-06-02 08:00:00|72,2025-06-02 08:10:00|80");
        List<HeartRateLocal> rows = new HeartRateLocalDao(app).getHeartRateLocalByDay(day);
        assertEquals(2, rows.size());
        // The live reply has two '|' values, and the stored latest bpm is the second one, 77.
        c.onRealTimeHeartRateAnalysis(app, "98|77");
        assertEquals(77, new HeartRateLocalDao(app).getLastHeartRateLocal().getBpm());
    }

    @Test
    public void workout_pagesAreKeptAndAckedUntilTheLast() {
        // The record is cut at characters 40 and 80, so each cut falls inside a field and the
        // pages have to be joined as text before parsing.
        String p1 = "GET,18,1,3,1," + WORKOUT.substring(0, 40);
        String p2 = "GET,18,1,3,2," + WORKOUT.substring(40, 80);
        String p3 = "GET,18,1,3,3," + WORKOUT.substring(80);
        c.onSportsDataAnalysis(app, "next", p1.split(","), p1);
        c.onSportsDataAnalysis(app, "next", p2.split(","), p2);
        // Each page before the last is answered with RET and its first five header fields. The
        // number before the payload is the payload's length: "RET,GET,18,1,3,1" has 16 characters.
        assertTrue(sent().contains("KCT_PEDOMETER kct_pedometer 0 0 16 RET,GET,18,1,3,1"));
        assertTrue(sent().contains("KCT_PEDOMETER kct_pedometer 0 0 16 RET,GET,18,1,3,2"));
        // the last page is joined and parsed; logged out, nothing is uploaded and it is not acked
        c.onSportsDataAnalysis(app, "end", p3.split(","), p3);
        assertFalse(sent().contains("KCT_PEDOMETER kct_pedometer 0 0 16 RET,GET,18,1,3,3"));
        assertEquals(3, new WatchTrackDao(app).getWatchTrackByIndex("1").size());
    }

    @Test
    public void commands_carryTheirPayloadLength() {
        c.getHistorySleepCmd(app);
        c.getHistorySleepCallBackCmd(app, "3", "2");
        c.synSportData(app, "11");
        List<String> s = sent();
        // The same length prefix applies to every command: "GET,13" is 6, "RET,GET,13,3,2" is 14
        // and "GET,18,11" is 9.
        assertTrue(s.contains("KCT_PEDOMETER kct_pedometer 0 0 6 GET,13"));
        assertTrue(s.contains("KCT_PEDOMETER kct_pedometer 0 0 6 GET,12"));
        assertTrue(s.contains("KCT_PEDOMETER kct_pedometer 0 0 14 RET,GET,13,3,2"));
        assertTrue(s.contains("KCT_PEDOMETER kct_pedometer 0 0 9 GET,18,11"));
        // the time zone goes as whole hours: +10 stays 10
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is swapped only for this one call and is restored in finally, so later
        // code keeps its zone. The time command is the last broadcast, and its final field is the
        // offset in whole hours.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+10:00"));
        try {
            c.synTimeCmd(app);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        s = sent();
        assertTrue(s.get(s.size() - 1).endsWith("|10"));
    }
}
