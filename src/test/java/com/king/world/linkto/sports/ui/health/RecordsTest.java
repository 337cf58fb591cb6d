/*
 * Robolectric tests for the blood-pressure, blood-oxygen and body-temperature screens, filled from
 * rows written through Rows after @Before sets up the user and fixes today and yesterday. screen
 * builds an activity and returns the view of the named fragment inside it. follow taps a view,
 * takes the next intent started on the application, checks its target class, and builds that
 * activity from the intent. Each test therefore walks from the day screen to its record list and
 * on to further screens in order. The temperature test also picks a value on a wheel in a popup
 * and checks the alarm index saved in preferences.
 */
package com.king.world.linkto.sports.ui.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.BloodOxygen;
import com.king.world.linkto.sports.bean.BloodPressure;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.BloodOxygenActivity;
import com.king.world.linkto.sports.ui.activity.BloodOxygenEncyclopediaActivity;
import com.king.world.linkto.sports.ui.activity.BloodPressureActivity;
import com.king.world.linkto.sports.ui.activity.BloodPressureEncyclopediaActivity;
import com.king.world.linkto.sports.ui.activity.BodyTemperatureActivity;
import com.king.world.linkto.sports.ui.activity.BodyTemperatureRecordActivity;
import com.king.world.linkto.sports.ui.activity.BodyTemperatureSettingActivity;
import com.king.world.linkto.sports.ui.fragment.BloodOxygenFragment;
import com.king.world.linkto.sports.ui.fragment.BloodPressureFragment;
import com.king.world.linkto.sports.ui.fragment.BodyTemperatureFragment;
import com.wx.wheelview.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B15 blood pressure, B16 blood oxygen and B17 body temperature: their screens, records and the alarm threshold. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Day starts from Rows.day, in the same seconds unit the rows are written in; they are reset
     * before each test.
     */
    private long today;
    private long yesterday;

    @Before
    public void user() {
        Rows.user("21");
        today = Rows.day(0);
        yesterday = Rows.day(-1);
    }

    private static View screen(Class<? extends FragmentActivity> activity, Class<? extends android.support.v4.app.Fragment> fragment) {
        // setup creates, starts and resumes the activity; the looper is then idled so fragments
        // added in those steps exist before the lookup.
        FragmentActivity a = Robolectric.buildActivity(activity).setup().get();
        Screens.idle();
        return Screens.find(a.getSupportFragmentManager(), fragment).getView();
    }

    /** Taps `view` and opens the activity it starts, with its intent. */
    private static <T extends Activity> T follow(View view, Class<T> expected) {
        view.performClick();
        // Read from the application's shadow, so the start is seen without a reference to the
        // activity that made it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Built from the started intent, so any extras the tapped screen put in it reach the new
        // activity.
        T opened = Robolectric.buildActivity(expected, next).setup().get();
        Screens.idle();
        return opened;
    }

    @Test
    public void b15_bloodPressureDayAndRecordList() {
        Rows.bloodPressure(yesterday + 9 * Rows.HOUR, 110, 70);
        Rows.bloodPressure(today + 8 * Rows.HOUR, 118, 76);
        // One reading from yesterday and two from today; the screen shows today's latest, 130/85,
        // and lists the test times in order, 08:00 then 12:00.
        Rows.bloodPressure(today + 12 * Rows.HOUR, 130, 85);

        View view = screen(BloodPressureActivity.class, BloodPressureFragment.class);
        Screens.draw(view);
        assertEquals("130", Screens.text(view, R.id.tv_blood_high));
        assertEquals("85", Screens.text(view, R.id.tv_blood_low));
        assertEquals("08:00:00", Screens.text(view, R.id.tv_test_time1));
        assertEquals("12:00:00", Screens.text(view, R.id.tv_test_time2));

        Activity record = follow(view.findViewById(R.id.rlyt_record), com.king.world.linkto.sports.ui.activity.BloodPressureRecordActivity.class);
        ListView list = record.findViewById(R.id.listView);
        // Yesterday's 110/70 is left out: two rows for today, newest first, so item 0 is the 130
        // reading.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(130, ((BloodPressure) list.getAdapter().getItem(0)).getSbp());
        // The tip row opens the explanation screen; follow also builds it, so that screen must
        // start without error.
        follow(record.findViewById(R.id.rlyt_tip), BloodPressureEncyclopediaActivity.class);
    }

    @Test
    public void b16_bloodOxygenDayAndRecordList() {
        Rows.bloodOxygen(yesterday + 9 * Rows.HOUR, 99);
        Rows.bloodOxygen(today + 8 * Rows.HOUR, 97);
        Rows.bloodOxygen(today + 12 * Rows.HOUR, 93);

        View view = screen(BloodOxygenActivity.class, BloodOxygenFragment.class);
        Screens.draw(view);
        assertEquals("93%", Screens.text(view, R.id.tv_value));
        // 93 is today's latest reading, so it, not the 97 at 08:00, sets the state text to
        // hypoxia.
        assertEquals(view.getContext().getString(R.string.hypoxia), Screens.text(view, R.id.tv_state));
        assertEquals("08:00:00", Screens.text(view, R.id.tv_test_time1));
        assertEquals("12:00:00", Screens.text(view, R.id.tv_test_time2));

        Activity record = follow(view.findViewById(R.id.rlyt_record), com.king.world.linkto.sports.ui.activity.BloodOxygenRecordActivity.class);
        ListView list = record.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first again: 93 ahead of 97.
        assertEquals(93, ((BloodOxygen) list.getAdapter().getItem(0)).getValue());
        follow(record.findViewById(R.id.rlyt_tip), BloodOxygenEncyclopediaActivity.class);
    }

    @Test
    public void b17_bodyTemperatureDayWeekMonthAndAlarmThreshold() {
        SharedPreferencesUtils.setTemperatureIsTip(false);
        Rows.bodyTemperature(yesterday + 9 * Rows.HOUR, 37.1);
        Rows.bodyTemperature(today + 8 * Rows.HOUR, 36.6);
        Rows.bodyTemperature(today + 11 * Rows.HOUR, 37.9);

        View view = screen(BodyTemperatureActivity.class, BodyTemperatureFragment.class);
        Screens.draw(view);
        // 37.9 is both today's latest and highest reading and 36.6 the lowest; yesterday's 37.1 is
        // not part of the day.
        assertEquals("37.9", Screens.text(view, R.id.tv_temperature));
        assertEquals(view.getContext().getString(R.string.low_fever), Screens.text(view, R.id.tv_state));
        assertEquals("37.9℃", Screens.text(view, R.id.tv_high_temperature));
        assertEquals("36.6℃", Screens.text(view, R.id.tv_low_temperature));
        // 37.3 is the alarm threshold before any change, the first step of the wheel.
        assertEquals("37.3℃", Screens.text(view, R.id.tv_alarm));

        // the record screen: the day's readings, then the highest of each day in the week and the month
        Activity record = follow(view.findViewById(R.id.rlyt_record), BodyTemperatureRecordActivity.class);
        assertEquals("37.9℃", Screens.text(record.getWindow().getDecorView(), R.id.tv_high_temperature));
        assertEquals("36.6℃", Screens.text(record.getWindow().getDecorView(), R.id.tv_low_temperature));
        record.findViewById(R.id.btn_week).performClick();
        // The week shows each day's highest; if yesterday falls on or after this week's Sunday,
        // the lowest of those is 37.1, otherwise only today's 37.9 is there, so low equals high.
        assertEquals(yesterday >= Rows.sunday(0) ? "37.1℃" : "37.9℃", Screens.text(record.getWindow().getDecorView(), R.id.tv_low_temperature));
        assertEquals("37.9℃", Screens.text(record.getWindow().getDecorView(), R.id.tv_high_temperature));
        record.findViewById(R.id.btn_month).performClick();
        Screens.draw(record.getWindow().getDecorView());
        // The same rule over the month: 37.1 only when yesterday is in the current month.
        assertEquals(Rows.inThisMonth(yesterday) ? "37.1℃" : "37.9℃", Screens.text(record.getWindow().getDecorView(), R.id.tv_low_temperature));

        // the alarm threshold: third step of the wheel, 37.3 + 2 x 0.2
        Activity setting = follow(view.findViewById(R.id.llyt_alarm), BodyTemperatureSettingActivity.class);
        // Before any change, the setting screen shows the 37.3 default.
        assertEquals("37.3℃", Screens.text(setting.getWindow().getDecorView(), R.id.tv_high_temperature));
        setting.findViewById(R.id.rlyt_temperature_alarm).performClick();
        // The alarm row opens a popup window, found as the latest one the application shadow
        // recorded.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.profile_wheelview)).setSelection(2);
        // The right button confirms the wheel's choice: index 2 gives 37.3 + 2 × 0.2 = 37.7.
        popup.findViewById(R.id.btn_right).performClick();
        assertEquals("37.7℃", Screens.text(setting.getWindow().getDecorView(), R.id.tv_high_temperature));
        // The wheel index, not the temperature, is what ends up in preferences.
        assertEquals(2, SharedPreferencesUtils.getTemperatureAlarmIndex());
    }
}
