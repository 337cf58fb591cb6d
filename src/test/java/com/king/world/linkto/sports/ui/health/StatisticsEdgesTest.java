/*
 * Tests the statistics queries of DeviceDataController, and the screens built on them, where a
 * day, week or month boundary falls. Each test seeds rows through Rows after the @Before user
 * setup, then calls the controller directly for day, week and month figures. Some tests then open
 * real activities through Screens and check what the views show. Dates are held as epoch seconds;
 * the week and several other queries take milliseconds, hence the repeated * 1000.
 */
package com.king.world.linkto.sports.ui.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.DailySleeepData;
import com.king.world.linkto.sports.bean.WeekSleepData;
import com.king.world.linkto.sports.bean.WeekStepsData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.ui.activity.SleepActivity;
import com.king.world.linkto.sports.ui.activity.StepsActivity;
import com.king.world.linkto.sports.ui.adapter.DateAdapter;
import com.king.world.linkto.sports.ui.fragment.DailySleepFragment;
import com.king.world.linkto.sports.ui.fragment.DailyStepFragment;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.SleepsFragment;
import com.king.world.linkto.sports.ui.fragment.StepsFragment;
import com.king.world.linkto.sports.ui.fragment.TodaySleepFragment;
import com.king.world.linkto.sports.ui.fragment.HomeFragment;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.utils.DateTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

/** F02 statistics at their edges: an empty day, a week across a month's end, sleep across midnight. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsEdgesTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own controller.
     */
    private final DeviceDataController controller = new DeviceDataController();

    @Before
    public void user() {
        Rows.user();
    }

    private static long date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including the time, so the result is local midnight of the
        // date; month is 1-based here and shifted to Calendar's 0-based month.
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis() / 1000;
    }

    private static String ymd(long seconds) {
        // Produces the yyyy-MM-dd string that the daily sleep query takes as its day key.
        return DateTool.DateToStr(new Date(seconds * 1000), "yyyy-MM-dd");
    }

    @Test
    public void emptyDayGivesNoFiguresAndTheScreensSayNoData() {
        long today = Rows.day(0);
        // a reading on another day only
        Rows.stepTotal(Rows.day(-3) + 10 * Rows.HOUR, 4000, 0, 0);
        // The only row is three days back, so today's step query returns null.
        assertNull(controller.getDailyStepsDataByLocal(new Date(today * 1000), Rows.context()));
        // Sleep is asked for by yesterday's date, matching the rule tested below that a night
        // belongs to the evening it started.
        assertNull(controller.getDailySleepsDataByLocal(ymd(Rows.day(-1)), 0, Rows.context()));
        assertNull(controller.getHeartRateLocalByDate(Rows.context(), today, "2"));
        assertNull(controller.getBloodPressuresByDay(Rows.context(), today * 1000, 0));
        // The week runs from this Sunday's midnight to six days later, both in milliseconds; this
        // query returns an empty list rather than null.
        assertTrue(controller.getBodyTemperatureByWeek(Rows.context(), Rows.sunday(0) * 1000, (Rows.sunday(0) + 6 * 86400) * 1000).isEmpty());

        MainActivity main = Screens.main(1);
        View data = Screens.tab(main, DataFragment.class).getView();
        assertEquals("0", Screens.text(data, R.id.tv_steps));
        // With no data the chart is hidden, yet its data still holds a fixed 49 columns.
        assertEquals(View.GONE, data.findViewById(R.id.chart).getVisibility());
        List<Column> columns = ((ColumnChartView) data.findViewById(R.id.chart)).getColumnChartData().getColumns();
        assertEquals(49, columns.size());
        assertEquals("-/- mmHg", Screens.text(data, R.id.tv_blood_pressure));

        ((com.king.world.linkto.sports.view.BottomBar) main.findViewById(R.id.bottomBar)).getItem(0).performClick();
        Screens.idle();
        HomeFragment home = Screens.tab(main, HomeFragment.class);
        // Clicking the sleep row shows TodaySleepFragment inside HomeFragment's child manager; its
        // no-data panel is visible because no sleep rows exist.
        home.getView().findViewById(R.id.rlyt_sleep).performClick();
        Screens.idle();
        View sleep = Screens.find(home.getChildFragmentManager(), TodaySleepFragment.class).getView();
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.llyt_no_data).getVisibility());
    }

    @Test
    public void weekAcrossAMonthsEndCountsEachDayOnceAndSplitsTheMonths() {
        // Sunday 27 September to Saturday 3 October 2026
        long sunday = date(2026, 9, 27);
        long saturday = date(2026, 10, 3);
        Rows.stepTotal(date(2026, 9, 30) + 20 * Rows.HOUR, 3000, 0, 0);
        Rows.stepTotal(date(2026, 10, 1) + 9 * Rows.HOUR, 1000, 0, 0);
        // 1 October has two totals, 1000 and then 5000; the week shows only 5000 for that day, so
        // the two rows are not added.
        Rows.stepTotal(date(2026, 10, 1) + 21 * Rows.HOUR, 5000, 0, 0);
        // 23 hours plus 3540 seconds is 23:59 on Saturday, still inside the week's last day.
        Rows.stepTotal(saturday + 23 * Rows.HOUR + 3540, 7000, 0, 0);
        Rows.stepTotal(date(2026, 10, 4) + 60, 9000, 0, 0); // the next Sunday: outside

        WeekStepsData week = controller.getWeekStepsDataByLocal(sunday * 1000, saturday * 1000, Rows.context());
        assertEquals(7, week.getStepData().size());
        assertEquals("2026-09-27", week.getStepData().get(0).stepDay);
        assertEquals("2026-10-03", week.getStepData().get(6).stepDay);
        // Index 0 is Sunday 27 September, so 30 September is index 3, 1 October index 4 and 3
        // October index 6.
        int[] steps = {0, 0, 0, 3000, 5000, 0, 7000};
        for (int i = 0; i < 7; i++) {
            assertEquals(steps[i], week.getStepData().get(i).stepNum);
        }
        // 3000 + 5000 + 7000 = 15000; the earlier 1000 on 1 October and the 9000 on 4 October are
        // not counted.
        assertEquals(15000, week.getSumStep());
        // a band of protocol type 1 counts a day's time once, from its steps: 5000 at two a second is 42 min
        com.king.world.linkto.sports.prefs.SharedPreferencesUtils.setBtProtocolType("1");
        Rows.stepIncrement(date(2026, 10, 1) + 9 * Rows.HOUR, 5000);
        // The 42 minutes are averaged over seven days with integer division, giving 6.
        assertEquals(42 / 7, controller.getWeekStepsDataByLocal(sunday * 1000, saturday * 1000, Rows.context()).getAvgTime());
        assertEquals(3000, controller.getMonthStepsDataByLocal("2026-09", Rows.context()).getSumStep());
        // October adds 5000 for the 1st, 7000 for the 3rd and 9000 for the 4th, which makes 21000;
        // September holds only the 3000 on the 30th.
        assertEquals(21000, controller.getMonthStepsDataByLocal("2026-10", Rows.context()).getSumStep());

        Rows.bodyTemperature(date(2026, 9, 30) + 9 * Rows.HOUR, 36.8);
        Rows.bodyTemperature(date(2026, 10, 2) + 9 * Rows.HOUR, 37.4);
        // Both readings fall inside the week that crosses the month's end, but only the one on 2
        // October belongs to October.
        assertEquals(2, controller.getBodyTemperatureByWeek(Rows.context(), sunday * 1000, saturday * 1000).size());
        assertEquals(1, controller.getBodyTemperatureByMonth(Rows.context(), "2026-10").size());
    }

    /** The week strip's selected day and the day figures after picking a date in a month's last, partial week. */
    @Test
    public void pickingADayInAMonthsLastPartialWeekShowsThatWeek() {
        // the last day of the latest month that does not end on a Saturday
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        do {
            c.add(Calendar.DAY_OF_MONTH, -1);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        } while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);
        // Zeroing the time makes the chosen day a local midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long day = c.getTimeInMillis() / 1000;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        Rows.stepTotal(day + 12 * Rows.HOUR, 4321, 0, 0);
        // Light sleep starts at 23:00 and the quality-0 row ends it at 06:00 the next day (30
        // hours after midnight), which makes 7 hours.
        Rows.sleep(day + 23 * Rows.HOUR, 2);
        Rows.sleep(day + 30 * Rows.HOUR, 0);

        FragmentActivity steps = Robolectric.buildActivity(StepsActivity.class).setup().get();
        Screens.idle();
        StepsFragment stepsFragment = Screens.find(steps.getSupportFragmentManager(), StepsFragment.class);
        // Clicking the date text opens the pop-up that pickDate finds as the latest popup window.
        stepsFragment.getView().findViewById(R.id.tv_date).performClick();
        Screens.pickDate(day);
        View stepDay = Screens.find(stepsFragment.getChildFragmentManager(), DailyStepFragment.class).getView();
        assertEquals("4321", Screens.text(stepDay, R.id.tv_step));
        assertSelected(stepDay, dayOfMonth);

        FragmentActivity sleeps = Robolectric.buildActivity(SleepActivity.class).setup().get();
        Screens.idle();
        SleepsFragment sleepsFragment = Screens.find(sleeps.getSupportFragmentManager(), SleepsFragment.class);
        sleepsFragment.getView().findViewById(R.id.tv_date).performClick();
        Screens.pickDate(day);
        DailySleepFragment daily = Screens.find(sleepsFragment.getChildFragmentManager(), DailySleepFragment.class);
        // 23:00 to 06:00 is 7 hours, shown as "7h0m".
        assertEquals("7h0m", Screens.text(daily.getView(), R.id.tv_deep_time));
        assertSelected(daily.getView(), dayOfMonth);
    }

    /** The strip shows the picked day selected, and the next month's first day beside it. */
    private static void assertSelected(View view, int dayOfMonth) {
        // Takes the GridView at child 0 of flipper1; its adapter holds the strip's day numbers as
        // strings.
        GridView grid = (GridView) ((ViewGroup) view.findViewById(R.id.flipper1)).getChildAt(0);
        DateAdapter adapter = (DateAdapter) grid.getAdapter();
        assertEquals(String.valueOf(dayOfMonth), adapter.getDayNumbers()[adapter.getTodayPosition()]);
        // The cell after the picked day must exist and read "1"; the loop above picks a day that
        // is not a Saturday, since a Saturday would be the last cell of the week strip.
        assertEquals("1", adapter.getDayNumbers()[adapter.getTodayPosition() + 1]);
    }

    @Test
    public void sleepAcrossMidnightBelongsToTheEveningItStarted() {
        // Ten days back keeps both nights and the following day in the past.
        long d = Rows.day(-10);
        long next = d + 86400;
        // night of d: 23:30 light, 00:30 deep, 06:00 up (end)
        Rows.sleep(d + 23 * Rows.HOUR + 1800, 1);
        Rows.sleep(next + 1800, 2);
        Rows.sleep(next + 6 * Rows.HOUR, 0);
        // night of d+1 starting after midnight: 00:30 deep, 07:30 end
        Rows.sleep(next + 86400 + 1800, 2);
        Rows.sleep(next + 86400 + 7 * Rows.HOUR + 1800, 0);

        DailySleeepData first = controller.getDailySleepsDataByLocal(ymd(d), 0, Rows.context());
        // Light sleep runs from 23:30 to 00:30 (60 min) and deep sleep from 00:30 to 06:00 (330
        // min), so the total is 390.
        assertEquals(60, first.getLightSleep());
        assertEquals(330, first.getDeepSleep());
        assertEquals(390, first.getsDuration());
        assertEquals(0, first.gettQuality()); // asleep after 23:00: the late fall-asleep rating
        // The second night starts at 00:30 two days after d, yet it is found under next, the
        // evening before it; its deep sleep from 00:30 to 07:30 is 420 min.
        DailySleeepData second = controller.getDailySleepsDataByLocal(ymd(next), 0, Rows.context());
        assertEquals(420, second.getDeepSleep());
        assertEquals(next + 86400 + 1800, second.getStartSleep());

        WeekSleepData week = controller.getWeekSleepsDataByLocal(d * 1000, next * 1000, Rows.context());
        // 23:30 and 00:30 average to midnight, not noon
        assertEquals("00:00", week.getAvgStart());
        // (390 + 420) / 2 = 405 minutes.
        assertEquals(405, week.getAvgDuration());
    }
}
