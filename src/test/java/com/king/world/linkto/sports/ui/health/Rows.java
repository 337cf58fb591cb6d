/*
 * Seeds the app's local tables for tests. user() fills the shared preferences that the DAOs and
 * controllers read: login flag, user id, watch type, MAC and step goal. Each writer builds one
 * bean, wraps it in a singleton list and hands it to the matching DAO's add method. Times arrive
 * as epoch seconds, usually built from day() or sunday(). Heart-rate, sleep and pedometer beans
 * store those seconds, while blood pressure, blood oxygen and body temperature beans are given
 * milliseconds.
 */
package com.king.world.linkto.sports.ui.health;

import android.content.Context;

import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.BloodOxygen;
import com.king.world.linkto.sports.bean.BloodPressure;
import com.king.world.linkto.sports.bean.BodyTemperature;
import com.king.world.linkto.sports.bean.HeartRateLocal;
import com.king.world.linkto.sports.bean.PedometerLocal;
import com.king.world.linkto.sports.bean.SleepInfoLocal;
import com.king.world.linkto.sports.db.dao.BloodOxygenDao;
import com.king.world.linkto.sports.db.dao.BloodPressureDao;
import com.king.world.linkto.sports.db.dao.BodyTemperatureDao;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.Calendar;
import java.util.Collections;

/** Writes rows through the app's own DAOs for a logged-in user with a bound watch. */
final class Rows {
    /**
     * Seconds in one hour, for offsets added to a midnight from day(); for example, day(0) + 10 *
     * HOUR is 10:00 today.
     */
    static final long HOUR = 3600;

    private Rows() {
    }

    static Context context() {
        return MyApplication.getContext();
    }

    /** A user and a bound watch (by default KW88, type "14"), so every DAO reads the same user, type and MAC. */
    static void user() {
        user("14");
    }

    /**
     * Each call overwrites all five preferences, so calling it again with another watchType
     * replaces the earlier values rather than adding to them.
     */
    static void user(String watchType) {
        SharedPreferencesUtils.setIsLogin(true);
        SharedPreferencesUtils.setUserId("7");
        SharedPreferencesUtils.setWatchType(watchType);
        SharedPreferencesUtils.setDeviceMacAddress("AA:BB:CC:DD:EE:FF");
        SharedPreferencesUtils.setStepGoal("8000");
    }

    /** Local midnight of the day `days` from today, in seconds. */
    static long day(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The day offset is added after the clock fields are zeroed, so the result stays on a
        // local midnight; day(-1) is yesterday at 00:00. Across a daylight-saving change, two
        // neighbouring results can be 23 or 25 hours apart rather than 86400 seconds.
        c.add(Calendar.DAY_OF_MONTH, days);
        // Integer division drops the zeroed milliseconds and gives whole epoch seconds.
        return c.getTimeInMillis() / 1000;
    }

    /** Sunday midnight (seconds) of the week that holds the day `days` from today. */
    static long sunday(int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day(days) * 1000);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so adding 1 - DAY_OF_WEEK always lands
        // on Sunday: a Wednesday (4) moves back 3 days, and a Sunday moves 0.
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Only MONTH is compared, so an instant in the same month of another year also returns true.
     */
    static boolean inThisMonth(long seconds) {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        c.setTimeInMillis(seconds * 1000);
        return c.get(Calendar.MONTH) == month;
    }

    static void heartRate(long seconds, int bpm, int type) {
        HeartRateLocal hr = new HeartRateLocal();
        hr.setStartTime(seconds);
        hr.setBpm(bpm);
        // The DAO takes a batch, so the single reading goes in as a one-element list; 0 and the
        // caller's type are passed through unchanged.
        new HeartRateLocalDao(context()).addHeartRateLocal(Collections.singletonList(hr), 0, type);
    }

    static void sleep(long seconds, int quality) {
        SleepInfoLocal s = new SleepInfoLocal();
        s.setStartTime(seconds);
        s.setQuality(quality);
        new SleepInfoLocalDao(context()).addSleepInfoLocal(Collections.singletonList(s), 0);
    }

    /** A day total (type 1 keeps the values as given). */
    static void stepTotal(long seconds, int step, int dist, int cal) {
        // Distance and calories are stored as given; stepIncrement below goes through
        // addPedometerLocalHot instead.
        new PedometerLocalDao(context()).addPedometerLocal(Collections.singletonList(pedometer(seconds, step, dist, cal)), 1);
    }

    static void stepIncrement(long seconds, int step) {
        // An increment row carries only steps; distance and calories are zero.
        new PedometerLocalDao(context()).addPedometerLocalHot(Collections.singletonList(pedometer(seconds, step, 0, 0)), 1);
    }

    private static PedometerLocal pedometer(long seconds, int step, int dist, int cal) {
        PedometerLocal p = new PedometerLocal();
        p.setStartTime(seconds);
        p.setStep(step);
        p.setDist(dist);
        p.setCal(cal);
        return p;
    }

    static void bloodPressure(long seconds, int sbp, int dbp) {
        BloodPressure bp = new BloodPressure();
        // These three beans take milliseconds, so the seconds are multiplied by 1000 here, unlike
        // heart rate, sleep and pedometer rows.
        bp.setStartTime(seconds * 1000);
        bp.setSbp(sbp);
        bp.setDbp(dbp);
        // Every blood-pressure row gets the same heart rate of 70.
        bp.setHr(70);
        new BloodPressureDao(context()).addBloodPressures(Collections.singletonList(bp), 0);
    }

    static void bloodOxygen(long seconds, int value) {
        BloodOxygen bo = new BloodOxygen();
        bo.setStartTime(seconds * 1000);
        bo.setValue(value);
        new BloodOxygenDao(context()).addBloodOxygens(Collections.singletonList(bo), 0);
    }

    static void bodyTemperature(long seconds, double value) {
        BodyTemperature bt = new BodyTemperature();
        bt.setStartTime(seconds * 1000);
        bt.setValue(value);
        new BodyTemperatureDao(context()).addBodyTemperatures(Collections.singletonList(bt), 0);
    }
}
