/*
 * Robolectric tests of two Home-tab sub-screens, heart rate and last night's sleep, filled from
 * rows written through Rows after the @Before user setup. homeSubTab taps a button on
 * HomeFragment, idles the looper, and returns the view of the child fragment that the tap shows.
 * assertCurve reads the first line of that view's chart and compares its Y values in order. The
 * heart-rate test then picks yesterday in the date dialog and checks the same views again. The
 * sleep test deletes the sleep rows, writes a new night and calls reFresh so the same view
 * recomputes from them.
 */
package com.king.world.linkto.sports.ui.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.fragment.HeartRateFragment;
import com.king.world.linkto.sports.ui.fragment.HomeFragment;
import com.king.world.linkto.sports.ui.fragment.TodaySleepFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** B05 the heart-rate day view and B06 last night's sleep, on the Home tab, from rows in the database. */
@RunWith(RobolectricTestRunner.class)
public class HomeHealthTest {

    @Before
    public void user() {
        Rows.user();
    }

    private static View homeSubTab(MainActivity main, int button, Class<? extends android.support.v4.app.Fragment> type) {
        // The Home fragment hosts these sub-screens in its child fragment manager, which is where
        // the lookup below searches.
        HomeFragment home = Screens.tab(main, HomeFragment.class);
        home.getView().findViewById(button).performClick();
        // Idled so the fragment transaction started by the click has run before the lookup.
        Screens.idle();
        return Screens.find(home.getChildFragmentManager(), type).getView();
    }

    private static void assertCurve(View view, int... bpms) {
        List<PointValue> points = ((LineChartView) view.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues();
        // Count first, so a curve with extra or missing points fails before the per-point checks.
        assertEquals(bpms.length, points.size());
        for (int i = 0; i < bpms.length; i++) {
            assertEquals(bpms[i], points.get(i).getY(), 0);
        }
    }

    @Test
    public void b05_heartRateDayShowsCurveExtremesAndListAndMovesToThePreviousDay() {
        long today = Rows.day(0);
        long yesterday = Rows.day(-1);
        Rows.heartRate(yesterday + 8 * Rows.HOUR, 65, 2);
        Rows.heartRate(yesterday + 9 * Rows.HOUR, 80, 2);
        Rows.heartRate(today + 8 * Rows.HOUR, 70, 2);
        Rows.heartRate(today + 9 * Rows.HOUR, 90, 2);
        Rows.heartRate(today + 10 * Rows.HOUR, 60, 2);
        // Only the rows with last argument 2 (70, 90, 60) form today's curve and list; 75, written
        // with 1, appears only as the current bpm.
        Rows.heartRate(today + 11 * Rows.HOUR, 75, 1);

        View view = homeSubTab(Screens.main(0), R.id.rlyt_heart_rate, HeartRateFragment.class);
        // the latest real-time reading heads the screen
        assertEquals("75", Screens.text(view, R.id.tv_bpm));
        // the day's history: curve in time order, list newest first (after the header)
        assertCurve(view, 70, 90, 60);
        Screens.draw(view);
        List<PointValue> points = ((LineChartView) view.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues();
        // 90 at index 1 is the day's maximum and 60 at index 2 the minimum; only those points get
        // a label, so 70 at index 0 has none.
        assertTrue("max labelled", points.get(1).hasLabel());
        assertTrue("min labelled", points.get(2).hasLabel());
        assertFalse(points.get(0).hasLabel());
        ListView list = view.findViewById(R.id.listView);
        // One header row plus today's three history readings.
        assertEquals(1 + 3, list.getAdapter().getCount());
        // Index 1, the first row after the header, is the newest reading: 60 at 10:00.
        assertEquals(60, ((com.king.world.linkto.sports.bean.HeartRateData.BpmData) list.getAdapter().getItem(1)).bpm);

        view.findViewById(R.id.rlyt_choose_date).performClick();
        // Picking yesterday reloads the same view, so the existing view and list references are
        // checked again.
        Screens.pickDate(yesterday);
        assertEquals(com.king.world.linkto.sports.utils.DateTool.DateToStr(new java.util.Date(yesterday * 1000), "yyyy-MM-dd"),
                Screens.text(view, R.id.tv_date));
        assertCurve(view, 65, 80);
        points = ((LineChartView) view.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues();
        // With two points, 65 is the minimum and 80 the maximum, so both carry labels.
        assertTrue("that day's min and max labelled", points.get(0).hasLabel() && points.get(1).hasLabel());
        // The header plus yesterday's two readings.
        assertEquals(1 + 2, list.getAdapter().getCount());
    }

    @Test
    public void b06_lastNightSleepShowsPhasesQualityAndFallAsleepTime() {
        long night = Rows.day(-1);
        // the night before: must not count
        Rows.sleep(Rows.day(-2) + 23 * Rows.HOUR, 2);
        // The 05:00 awake row on yesterday's date closes the night that began two days back, so
        // neither row counts toward last night.
        Rows.sleep(night + 5 * Rows.HOUR, 0);
        // last night: light 22:30-00:30, deep 00:30-05:00, light 05:00-06:30, awake 06:30-07:00
        Rows.sleep(night + 22 * Rows.HOUR + 1800, 1);
        Rows.sleep(night + 24 * Rows.HOUR + 1800, 2);
        Rows.sleep(night + 29 * Rows.HOUR, 1);
        Rows.sleep(night + 30 * Rows.HOUR + 1800, 0);
        // The last row sets the end time to 07:00, and 06:30 to 07:00 gives the 0h30m awake part.
        Rows.sleep(night + 31 * Rows.HOUR, 0);

        MainActivity main = Screens.main(0);
        View view = homeSubTab(main, R.id.rlyt_sleep, TodaySleepFragment.class);
        Screens.draw(view);
        assertEquals("22:30", Screens.text(view, R.id.tv_start_time));
        assertEquals("07:00", Screens.text(view, R.id.tv_end_time));
        // Deep runs 00:30 to 05:00, 4h30m; light is 22:30 to 00:30 plus 05:00 to 06:30, 2h + 1h30m
        // = 3h30m.
        assertEquals("4h30m", Screens.text(view, R.id.tv_deep_time));
        assertEquals("3h30m", Screens.text(view, R.id.tv_light_time));
        assertEquals("0h30m", Screens.text(view, R.id.tv_wake_up_time));
        // KW88 shows the time asleep without the awake part
        assertEquals("8h0m", Screens.text(view, R.id.tv_sleep_time));
        // deep sleep leads: the best quality; asleep between 21:00 and 23:00: the middle fall-asleep text
        assertEquals("Good sleep", Screens.text(view, R.id.tv_sleep_quality));
        assertEquals("On time", Screens.text(view, R.id.tv_start_sleep));

        // a night begun after 23:00, deep sleep leading (light 23:20-00:20, deep 00:20-05:20, light 05:20-06:40): good, late
        new SleepInfoLocalDao(view.getContext()).deleteSleepInfoLocal();
        Rows.sleep(night + 23 * Rows.HOUR + 1200, 1);
        Rows.sleep(night + 24 * Rows.HOUR + 1200, 2);
        Rows.sleep(night + 29 * Rows.HOUR + 1200, 1);
        // A single awake row at 06:40 closes this night.
        Rows.sleep(night + 30 * Rows.HOUR + 2400, 0);
        // reFresh recomputes the night from the new rows into the same view, which is then read
        // again.
        Screens.find(Screens.tab(main, HomeFragment.class).getChildFragmentManager(), TodaySleepFragment.class).reFresh();
        assertEquals("23:20", Screens.text(view, R.id.tv_start_time));
        assertEquals("Good sleep", Screens.text(view, R.id.tv_sleep_quality));
        assertEquals("You slept well.", Screens.text(view, R.id.tv_sleep_quality_tip));
        // Only the fall-asleep text changes from the first night, because 23:20 is after 23:00.
        assertEquals("Late to bed", Screens.text(view, R.id.tv_start_sleep));
    }
}
