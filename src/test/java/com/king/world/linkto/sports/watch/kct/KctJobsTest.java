package com.king.world.linkto.sports.watch.kct;

import static com.king.world.linkto.sports.watch.kct.KctRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.DailySleeepData;
import com.king.world.linkto.sports.bean.HeartRateData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.web.WebApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import standin.watch.KctWatch;

/** The KCT jobs with the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KctJobsTest {

    private KctWatch watch;
    private final long today = DateTool.StrToDate(DateTool.DateToStr(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime() / 1000;

    @Before
    public void setUp() {
        watch = KctRun.install("KW03");
    }

    private static DataFragment dataTab(MainActivity main) {
        MainFragment mainFragment = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        return (DataFragment) mainFragment.getChildFragmentManager().findFragmentByTag(DataFragment.class.getName());
    }

    @Test
    public void d05_syncStoresEachKindOfDataShowsItAndUploadsIt() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "kct-d05@example.com");
        KctRun.bound(watch, "14");
        watch.steps.put(today + 8 * 3600, new int[]{1200, 600, 900});
        watch.steps.put(today + 9 * 3600, new int[]{800, 400, 600});
        watch.sleep.put(today - 2 * 3600, 1);
        watch.sleep.put(today + 3600, 2);
        watch.sleep.put(today + 5 * 3600, 1);
        watch.sleep.put(today + 7 * 3600, 0);
        watch.hearts.put(today + 9 * 3600, 72);
        watch.hearts.put(today + 9 * 3600 + 600, 90);
        watch.pressures.add(new int[]{121, 79});
        watch.oxygens.add(97);
        watch.temperatures.put(today + 10 * 3600, 36.6);
        KctWatch.Workout run = new KctWatch.Workout();
        run.type = 1;
        run.start = today + 6 * 3600;
        run.step = 3000;
        run.seconds = 1200;
        run.distance = 2500;
        run.calorie = 150;
        run.avgHeart = 130;
        run.hearts = new int[]{120, 140};
        run.gps = new double[][]{{22.5401, 113.9501, 12}, {22.5410, 113.9512, 14}};
        watch.workouts.add(run);

        MainActivity main = KctRun.connectedMain(watch);
        assertEquals("14", SharedPreferencesUtils.getWatchType());
        DataFragment data = dataTab(main);
        TextView steps = data.getView().findViewById(R.id.tv_steps);
        until(3000, () -> "2000".equals(steps.getText().toString()));
        assertEquals("121/79", ((TextView) data.getView().findViewById(R.id.tv_blood_pressure)).getText().toString().replace(" ", "").substring(0, 6));
        assertTrue(((TextView) data.getView().findViewById(R.id.tv_blood_oxygen)).getText().toString().startsWith("97"));
        assertTrue(((TextView) data.getView().findViewById(R.id.tv_body_temperature)).getText().toString().startsWith("36.6"));

        DailySleeepData sleep = new DeviceDataController().getDailySleepsDataByLocal(
                DateTool.DateToStr(new Date((today - 86400) * 1000), "yyyy-MM-dd"), 1, main);
        assertNotNull(sleep);
        assertEquals(300, sleep.getLightSleep());
        assertEquals(240, sleep.getDeepSleep());
        HeartRateData heart = new DeviceDataController().getHeartRateLocalByLastDate(main, "2");
        assertEquals(2, heart.getBpmData().size());
        assertEquals(80, watch.battery);

        until(10000, () -> {
            try {
                String log = WebApiTest.serverLog();
                return log.contains("113.9512") && log.contains("localSleep") || log.contains("sleep");
            } catch (Exception e) {
                return false;
            }
        });
        String log = WebApiTest.serverLog();
        System.out.println(log.substring(Math.max(0, log.length() - 4000)));
    }
}
