package com.king.world.linkto.sports.ui.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.SleepActivity;
import com.king.world.linkto.sports.ui.activity.StepsActivity;
import com.king.world.linkto.sports.ui.fragment.DailySleepFragment;
import com.king.world.linkto.sports.ui.fragment.DailyStepFragment;
import com.king.world.linkto.sports.ui.fragment.MonthSleepFragment;
import com.king.world.linkto.sports.ui.fragment.MonthStepsFragment;
import com.king.world.linkto.sports.ui.fragment.SleepsFragment;
import com.king.world.linkto.sports.ui.fragment.StepsFragment;
import com.king.world.linkto.sports.ui.fragment.WeekSleepFragment;
import com.king.world.linkto.sports.ui.fragment.WeeklyStepsFragment;
import com.king.world.linkto.sports.view.BottomBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** B10 step history and B11 sleep history by day, week and month, from rows in the database. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void user() {
        Rows.user();
    }

    private static <T extends Fragment> View tab(Fragment parent, int index, Class<T> type) {
        ((BottomBar) parent.getView().findViewById(R.id.bottomBar)).getItem(index).performClick();
        Screens.idle();
        return Screens.find(parent.getChildFragmentManager(), type).getView();
    }

    /** Days of the shown month whose calendar cell carries the mark. */
    private static List<Integer> markedDays(View view) {
        List<Integer> days = new ArrayList<>();
        ViewGroup grid = (ViewGroup) ((ViewGroup) view.findViewById(R.id.calendarDateView)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView day = cell.findViewById(R.id.text);
            if (cell.findViewById(R.id.iv_sleep_quality).getVisibility() == View.VISIBLE && day.getCurrentTextColor() == 0xff444444) {
                days.add(Integer.parseInt(day.getText().toString()));
            }
        }
        return days;
    }

    @Test
    public void b10_stepHistoryByDayWeekAndMonthWithGoalDays() {
        long today = Rows.day(0);
        long yesterday = Rows.day(-1);
        Rows.stepTotal(yesterday + 20 * Rows.HOUR, 3000, 200000, 100000);
        Rows.stepIncrement(yesterday + 8 * Rows.HOUR, 3000);
        Rows.stepTotal(today + 20 * Rows.HOUR, 9000, 600000, 300000);
        Rows.stepIncrement(today + 8 * Rows.HOUR, 9000);
        // today reached the 8000 goal, as the watch sync records it
        new PedometerLocalDao(Rows.context()).addStepRate(today, 0);
        // the user's second band, synced for the same time, keeps to its own row
        SharedPreferencesUtils.setDeviceMacAddress("11:22:33:44:55:66");
        Rows.stepTotal(today + 20 * Rows.HOUR, 500, 0, 0);
        Rows.user();

        FragmentActivity activity = Robolectric.buildActivity(StepsActivity.class).setup().get();
        Screens.idle();
        StepsFragment steps = Screens.find(activity.getSupportFragmentManager(), StepsFragment.class);
        View day = Screens.find(steps.getChildFragmentManager(), DailyStepFragment.class).getView();
        assertEquals("9000", Screens.text(day, R.id.tv_step));
        assertEquals("6.00km", Screens.text(day, R.id.tv_distance));
        assertEquals("75min", Screens.text(day, R.id.tv_time)); // 9000 steps at two a second
        assertEquals("300.0kcal", Screens.text(day, R.id.tv_calorie));
        swipe(activity, 100, 500); // previous day
        assertEquals("3000", Screens.text(day, R.id.tv_step));
        assertEquals("2.00km", Screens.text(day, R.id.tv_distance));
        assertEquals("25min", Screens.text(day, R.id.tv_time));
        // the swipe moves every tab; the next one comes back to today (and this week and month)
        swipe(activity, 500, 100);
        assertEquals("9000", Screens.text(day, R.id.tv_step));

        // week: Sunday to Saturday of today; averages over the days gone so far this week
        boolean both = yesterday >= Rows.sunday(0);
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int sum = both ? 12000 : 9000;
        View week = tab(steps, 1, WeeklyStepsFragment.class);
        Screens.draw(week);
        assertEquals(String.valueOf(sum), Screens.text(week, R.id.tv_step));
        assertEquals(String.valueOf(sum / weekday), Screens.text(week, R.id.tv_steps));
        assertEquals((both ? 100 : 75) / weekday + "min", Screens.text(week, R.id.tv_time));

        // month: sums over the month, averages over its days gone so far, goal days marked
        boolean sameMonth = Rows.inThisMonth(yesterday);
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        sum = sameMonth ? 12000 : 9000;
        View month = tab(steps, 2, MonthStepsFragment.class);
        assertEquals(String.valueOf(sum), Screens.text(month, R.id.tv_step));
        assertEquals(String.valueOf(sum / dayOfMonth), Screens.text(month, R.id.tv_steps));
        Screens.draw(month);
        List<Integer> marked = markedDays(month);
        assertEquals(1, marked.size());
        assertEquals(dayOfMonth, (int) marked.get(0));
    }

    /** A quick horizontal swipe on the activity from x `from` to x `to`. */
    private static void swipe(android.app.Activity activity, int from, int to) {
        long t = android.os.SystemClock.uptimeMillis();
        activity.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, 400, 0));
        activity.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, (from + to) / 2, 400, 0));
        activity.onTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, to, 400, 0));
        Screens.idle();
    }

    /** Night rows: {evening start, quality} pairs, the last closing the night. */
    private static void night(long evening, long[][] rows) {
        for (long[] r : rows) {
            Rows.sleep(evening + r[0], (int) r[1]);
        }
    }

    @Test
    public void b11_sleepHistoryByDayWeekAndMonth() {
        long last = Rows.day(-1);
        long before = Rows.day(-2);
        long m = 60;
        // last night: light 22:30-00:30, deep 00:30-05:00, light 05:00-06:30, awake 06:30-07:00: deep leads
        night(last, new long[][]{{1350 * m, 1}, {1470 * m, 2}, {1740 * m, 1}, {1830 * m, 0}, {1860 * m, 0}});
        // the night before: deep 23:30-01:30, light 01:30-06:30: light leads
        night(before, new long[][]{{1410 * m, 2}, {1530 * m, 1}, {1830 * m, 0}});

        org.robolectric.android.controller.ActivityController<SleepActivity> screen = Robolectric.buildActivity(SleepActivity.class).setup();
        FragmentActivity activity = screen.get();
        Screens.idle();
        SleepsFragment sleeps = Screens.find(activity.getSupportFragmentManager(), SleepsFragment.class);
        DailySleepFragment daily = Screens.find(sleeps.getChildFragmentManager(), DailySleepFragment.class);
        View day = daily.getView();
        Screens.draw(day);
        assertEquals("22:30", Screens.text(day, R.id.tv_start_time));
        assertEquals("07:00", Screens.text(day, R.id.tv_end_time));
        assertEquals("4h30m", Screens.text(day, R.id.tv_deep_time));
        assertEquals("3h30m", Screens.text(day, R.id.tv_light_time));
        assertEquals("0h30m", Screens.text(day, R.id.tv_wake_up_time));
        assertEquals("Good sleep", Screens.text(day, R.id.tv_sleep_quality));
        assertEquals("On time", Screens.text(day, R.id.tv_start_sleep));
        // a swipe to the right on the screen: the night before (every tab moves back; a swipe left returns)
        swipe(activity, 100, 500);
        assertEquals("23:30", Screens.text(day, R.id.tv_start_time));
        assertEquals("2h0m", Screens.text(day, R.id.tv_deep_time));
        assertEquals("5h0m", Screens.text(day, R.id.tv_light_time));
        assertEquals("Fair sleep", Screens.text(day, R.id.tv_sleep_quality));
        assertEquals("Late to bed", Screens.text(day, R.id.tv_start_sleep));
        swipe(activity, 500, 100);
        assertEquals("22:30", Screens.text(day, R.id.tv_start_time));

        // week of yesterday: averages over the nights it holds
        boolean both = before >= Rows.sunday(-1);
        View week = tab(sleeps, 1, WeekSleepFragment.class);
        Screens.draw(week);
        assertEquals(both ? "23:00" : "22:30", Screens.text(week, R.id.tv_asleep_time));
        assertEquals(both ? "06:45" : "07:00", Screens.text(week, R.id.tv_wake_up_time));
        assertEquals(both ? "7h45m" : "8h30m", Screens.text(week, R.id.tv_sleep_time));

        // month: nights by quality (excellent, fine, normal)
        View month = tab(sleeps, 2, MonthSleepFragment.class);
        Screens.draw(month);
        String days = activity.getString(R.string.days);
        assertEquals((Rows.inThisMonth(last) ? 1 : 0) + days, Screens.text(month, R.id.tv_days1));
        assertEquals((Rows.inThisMonth(before) ? 1 : 0) + days, Screens.text(month, R.id.tv_days2));
        assertEquals(0 + days, Screens.text(month, R.id.tv_days3));
        // swiped on month by month into January of next year, it loads the February after it
        View calendar = month.findViewById(R.id.calendarDateView);
        for (int i = Calendar.getInstance().get(Calendar.MONTH); i < 12; i++) {
            long t = android.os.SystemClock.uptimeMillis();
            calendar.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 100, 0));
            calendar.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertTrue(sleeps.monthSleepDataHashMap.containsKey((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-02"));

        // rebuilt (e.g. turned), the screen keeps one set of day, week and month tabs
        screen.recreate();
        Screens.idle();
        sleeps = Screens.find(screen.get().getSupportFragmentManager(), SleepsFragment.class);
        assertEquals(3, sleeps.getChildFragmentManager().getFragments().size());
    }
}
