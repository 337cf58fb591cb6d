/*
 * Robolectric tests of MainActivity's Data tab, filled from rows written through Rows before
 * Screens.main(1) is called. The step test checks that only today's rows reach the step text and
 * the half-hour column chart, with each increment placed in the column of the half hour it falls
 * in. The health test checks that each card shows the latest reading with its time, and that
 * tapping each card starts its history activity.
 */
package com.king.world.linkto.sports.ui.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.BloodOxygenActivity;
import com.king.world.linkto.sports.ui.activity.BloodPressureActivity;
import com.king.world.linkto.sports.ui.activity.BodyTemperatureActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.utils.DateTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

/** B07 today's steps and B09 the blood-pressure, blood-oxygen and body-temperature cards of the Data tab. */
@RunWith(RobolectricTestRunner.class)
public class DataTabTest {

    @Test
    public void b07_todaysStepsFillTheRingTextAndHalfHourColumns() {
        Rows.user();
        long today = Rows.day(0);
        long yesterday = Rows.day(-1);
        // Yesterday's total and increment must be left out; were they counted, the text would not
        // be 5000 and the columns would sum to 8000.
        Rows.stepTotal(yesterday + 20 * Rows.HOUR, 3000, 200000, 100);
        Rows.stepIncrement(yesterday + 8 * Rows.HOUR, 3000);
        Rows.stepTotal(today + 20 * Rows.HOUR, 5000, 300000, 200);
        // 07:45 and 08:00 fall in the half hour that ends at 08:00 (column 16), 08:20 in the one ending at 08:30
        Rows.stepIncrement(today + 7 * Rows.HOUR + 2700, 400);
        // 08:00 itself counts in the column ending at 08:00 (index 16), so that column holds 400 +
        // 600 = 1000.
        Rows.stepIncrement(today + 8 * Rows.HOUR, 600);
        // 08:20 falls in index 17 with 4000; 400 + 600 + 4000 = 5000, matching today's total row.
        Rows.stepIncrement(today + 8 * Rows.HOUR + 1200, 4000);

        View view = Screens.tab(Screens.main(1), DataFragment.class).getView();
        assertEquals("5000", Screens.text(view, R.id.tv_steps));
        List<Column> columns = ((ColumnChartView) view.findViewById(R.id.chart)).getColumnChartData().getColumns();
        // Index k covers the half hour ending at k × 30 minutes, so indexes 0 through 48 span
        // 00:00 to 24:00.
        assertEquals(49, columns.size());
        Screens.draw(view);
        int sum = 0;
        for (Column c : columns) {
            // Each column carries one value, so summing the first value of every column gives the
            // day's charted total.
            sum += (int) c.getValues().get(0).getValue();
        }
        assertEquals(5000, sum);
        assertEquals(1000, columns.get(16).getValues().get(0).getValue(), 0);
        assertEquals(4000, columns.get(17).getValues().get(0).getValue(), 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.chart).getVisibility());
    }

    @Test
    public void b09_healthCardsShowTheLatestReadingsAndOpenTheirHistories() {
        Rows.user("21");
        // The device name is set before the tab is built; with it, the body-temperature card is
        // expected to be visible.
        SharedPreferencesUtils.setDeviceName("KW37Pro");
        long today = Rows.day(0);
        long yesterday = Rows.day(-1);
        Rows.bloodPressure(yesterday + 9 * Rows.HOUR, 118, 76);
        // Today's reading is later than yesterday's, so each card must pick the latest row, not
        // the first one stored.
        Rows.bloodPressure(today + 9 * Rows.HOUR, 125, 82);
        Rows.bloodOxygen(yesterday + 9 * Rows.HOUR, 95);
        Rows.bloodOxygen(today + 10 * Rows.HOUR, 98);
        Rows.bodyTemperature(yesterday + 9 * Rows.HOUR, 37.1);
        Rows.bodyTemperature(today + 11 * Rows.HOUR, 36.6);

        MainActivity main = Screens.main(1);
        View view = Screens.tab(main, DataFragment.class).getView();
        Screens.draw(view);
        assertEquals("125/82 mmHg", Screens.text(view, R.id.tv_blood_pressure));
        // Row times are in seconds, hence the × 1000 for Date; the expected text uses the same
        // pattern as the screen, in local time.
        assertEquals(DateTool.DateToStr(new Date((today + 9 * Rows.HOUR) * 1000), "yyyy/MM/dd HH:mm"), Screens.text(view, R.id.tv_blood_pressure_date));
        assertEquals("98%", Screens.text(view, R.id.tv_blood_oxygen));
        assertEquals(DateTool.DateToStr(new Date((today + 10 * Rows.HOUR) * 1000), "yyyy/MM/dd HH:mm"), Screens.text(view, R.id.tv_tv_blood_oxygen_date));
        // 36.6 is shown although yesterday's 37.1 is higher: the card shows the latest reading,
        // not the highest.
        assertEquals("36.6℃", Screens.text(view, R.id.tv_body_temperature));
        assertEquals(View.VISIBLE, view.findViewById(R.id.llyt_body_temperature).getVisibility());

        int[] cards = {R.id.llyt_blood_pressure, R.id.llyt_blood_oxygen, R.id.llyt_body_temperature};
        Class<?>[] opens = {BloodPressureActivity.class, BloodOxygenActivity.class, BodyTemperatureActivity.class};
        // Each card's intent is read right after its click, since getNextStartedActivity removes
        // the intent it returns.
        for (int i = 0; i < cards.length; i++) {
            view.findViewById(cards[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
        }
    }
}
