/*
 * Checks what KCTBluetoothService stores from the watch's history and live readings by reading
 * rows back through the app's DAOs. setUp installs a KW09 bound as type "18". Each test fills the
 * watch's records, opens the main screen with connectedMain, which waits for the first sync, and
 * then queries today's or yesterday's rows.
 */
package com.king.world.linkto.sports.watch.kct;

import static com.king.world.linkto.sports.watch.kct.KctRun.syncs;
import static com.king.world.linkto.sports.watch.kct.KctRun.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.king.world.linkto.sports.bean.BodyTemperature;
import com.king.world.linkto.sports.db.dao.BloodOxygenDao;
import com.king.world.linkto.sports.db.dao.BloodPressureDao;
import com.king.world.linkto.sports.db.dao.BodyTemperatureDao;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.TemperatureAlarmActivity;
import com.king.world.linkto.sports.utils.DateTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import standin.watch.KctWatch;

/** The branches of KCTBluetoothService (and the main screen's step handler) that store what the watch sends. */
@RunWith(RobolectricTestRunner.class)
public class KctServiceTest {

    private KctWatch watch;
    /**
     * Local midnight in epoch seconds; the DAO calls below take it in milliseconds (today * 1000)
     * or in seconds, depending on the method.
     */
    private final long today = DateTool.StrToDate(DateTool.DateToStr(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime() / 1000;

    @After
    public void tearDown() {
        KctRun.uninstall();
    }

    @Before
    public void setUp() {
        watch = KctRun.install("KW09");
        KctRun.bound(watch, "18");
    }

    /**
     * Counts workout sync requests, starts a sync by hand, and waits for exactly one more request
     * and the syncing flag cleared.
     */
    private static void syncAgain(MainActivity main, KctWatch watch) {
        int n = syncs(watch, 0xA5);
        main.synKW03Data();
        until(5000, () -> syncs(watch, 0xA5) == n + 1 && !MainActivity.isDataSyning);
    }

    @Test
    public void aSecondSyncOfTheSameHistoryAddsNoRows() {
        watch.steps.put(today + 8 * 3600, new int[]{1200, 600, 900});
        watch.steps.put(today + 9 * 3600, new int[]{800, 400, 600});
        watch.sleep.put(today - 2 * 3600, 1);
        watch.sleep.put(today + 3600, 2);
        watch.sleep.put(today + 6 * 3600, 0);
        watch.hearts.put(today + 9 * 3600, 72);
        watch.hearts.put(today + 9 * 3600 + 600, 90);
        watch.temperatures.put(today + 10 * 3600, 36.6);
        MainActivity main = KctRun.connectedMain(watch);
        syncAgain(main, watch);

        // today * 1000 to + 86399999 covers 00:00:00.000 to 23:59:59.999. The two hourly records
        // give two rows, and their steps sum to 1200 + 800 = 2000.
        assertEquals(2, new PedometerLocalDao(main).getPedometersIncrementByDay(today * 1000, today * 1000 + 86399999).size());
        assertEquals(2000, new PedometerLocalDao(main).getPedometersByDay(new Date(today * 1000)).getStep());
        // All three sleep entries are read under yesterday's date, where the night that began at
        // 22:00 is kept.
        assertEquals(3, new SleepInfoLocalDao(main).getSleepInfoLocalByDay(today - 86400).size());
        assertEquals(2, new HeartRateLocalDao(main).getHeartRateLocalByDay(today, today + 86400).size());
        assertEquals(1, new BodyTemperatureDao(main).getBodyTemperaturesByDay(today * 1000, 0).size());
        // A sync must not change the saved watch type.
        assertEquals("18", SharedPreferencesUtils.getWatchType());
    }

    @Test
    public void temperaturesAreClampedTo35To42AndAHighLiveOneRaisesTheAlarm() {
        watch.temperatures.put(today + 10 * 3600, 34.2);
        watch.temperatures.put(today + 11 * 3600, 43.1);
        watch.temperatures.put(today + 12 * 3600, 36.5);
        watch.pressures.add(new int[]{118, 76});
        watch.oxygens.add(96);
        MainActivity main = KctRun.connectedMain(watch);
        List<BodyTemperature> stored = new BodyTemperatureDao(main).getBodyTemperaturesByDay(today * 1000, 0);
        // 34.2 is raised to 35.0 and 43.1 lowered to 42.0, while 36.5 is kept; the rows come back
        // in time order.
        assertEquals(3, stored.size());
        assertEquals(35.0, stored.get(0).getValue(), 0);
        assertEquals(42.0, stored.get(1).getValue(), 0);
        assertEquals(36.5, stored.get(2).getValue(), 0);
        assertEquals(118, new BloodPressureDao(main).getLastBloodPressure().getSbp());
        assertEquals(96, new BloodOxygenDao(main).getLastBloodOxygen().getValue());

        // live readings: out of range ones are not stored; one over the alarm threshold (37.3 at index 0) alarms
        SharedPreferencesUtils.setTemperatureAlarm(true);
        SharedPreferencesUtils.setTemperatureAlarmIndex(0);
        // 43.0 is out of range and not stored; 38.0 is stored and is over the threshold, so it
        // opens the alarm screen.
        watch.liveTemperature(today + 13 * 3600, 43.0);
        watch.liveTemperature(today + 14 * 3600, 38.0);
        Intent alarm = KctRun.started(main, 3000);
        assertEquals(TemperatureAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(38.0, alarm.getDoubleExtra("temperature", 0), 0);
        stored = new BodyTemperatureDao(main).getBodyTemperaturesByDay(today * 1000, 0);
        // Only the 38.0 reading adds a row, the fourth.
        assertEquals(4, stored.size());
        assertEquals(38.0, stored.get(3).getValue(), 0);
    }
}
