/*
 * Runs the Device tab under Robolectric against a simulated KW50 band and checks the bytes each
 * screen sends, the preferences it keeps, and the find, camera, reset, add-device and unbind
 * flows. Kw50Run installs and binds the watch before each test and resets it after; most tests
 * begin with Kw50Run.connectedMain so the tab works with a connected band. Screens are reached
 * through the shared open helper, values are chosen by wheel index, and saving goes through the
 * share icon. The sent helper turns the expected fields into bytes and waits for the watch's
 * recorded setting to match, reporting the byte difference if it never does.
 */
package com.king.world.linkto.sports.device;

import static com.king.world.linkto.sports.device.KctDeviceTabTest.answer;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.deviceTab;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.open;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.wheel;
import static com.king.world.linkto.sports.watch.kw50.Kw50Run.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garmetor.wristband2.WristbandApplication;

import com.garsavan.library.system.widget.camera.CameraActivity;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.Clock;
import com.king.world.linkto.sports.db.dao.WatchClockDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.ClockActivity;
import com.king.world.linkto.sports.ui.activity.ClockSettingActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.PermissionsActivity;
import com.king.world.linkto.sports.watch.kw50.Kw50Run;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import standin.watch.Kw50Watch;

/** The Device tab's screens with a KW50: each setting reaches the band as its KW50 config and stays in the prefs. */
@RunWith(RobolectricTestRunner.class)
public class Kw50DeviceTabTest {

    /**
     * The simulated band from setUp; setting(n), alarms, finds, resets and the connect fields
     * record what the app sent.
     */
    private Kw50Watch watch;

    @Before
    public void setUp() {
        watch = Kw50Run.install();
        Kw50Run.bound();
    }

    @After
    public void tearDown() {
        Kw50Run.reset();
    }

    /**
     * Each int is cast to a byte, keeping its low 8 bits, so a minute count is passed as high and
     * low bytes: 540 becomes 540 >> 8 = 2 and 540 & 0xFF = 28. With no body the watch must report
     * an empty array; null would never match.
     */
    private static void sent(Supplier<byte[]> got, int... body) {
        byte[] b = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            b[i] = (byte) body[i];
        }
        try {
            // On timeout the comparison is repeated with assertArrayEquals so the failure names
            // the first differing byte instead of a bare timeout.
            until(2000, () -> Arrays.equals(b, got.get()));
        } catch (AssertionError e) {
            assertArrayEquals(b, got.get());
        }
    }

    @Test
    public void c15_c21_eachSettingScreenSendsTheChosenValues() {
        MainActivity main = Kw50Run.connectedMain(watch);
        View tab = deviceTab(main).getView();

        // C15 sedentary 09:00-18:00 (minutes from midnight)
        Activity sit = open(main, tab.findViewById(R.id.rlyt_sedentary_kr02));
        // The sedentary wheels step by the hour: index 9 gives 09:00, sent as 540 minutes, and
        // index 18 gives 18:00, 1080 minutes. The two time fields follow two leading bytes, each
        // as a big-endian pair.
        wheel(sit, R.id.start_wheelview, 9);
        wheel(sit, R.id.end_wheelview, 18);
        ((CompoundButton) sit.findViewById(R.id.sedentary_reminder_switch)).setChecked(true);
        sit.findViewById(R.id.iv_share).performClick();
        sent(() -> watch.setting(6), 1, 0, 540 >> 8, 540 & 0xFF, 1080 >> 8, 1080 & 0xFF);
        assertTrue(SharedPreferencesUtils.getSedentaryReminder());
        assertEquals("09:00,18:00", SharedPreferencesUtils.getSedentaryReminderTimeStr());

        // C16 drinking 08:30-20:00 every 60 minutes
        Activity drink = open(main, tab.findViewById(R.id.llyt_drinking));
        // These wheels step by half hours: index 17 is 17 × 30 = 510 minutes (08:30) and 40 is
        // 1200 (20:00). The interval wheel's index 1 gives 60 minutes, sent as the pair 0, 60
        // after the end time.
        wheel(drink, R.id.start_wheelview, 17);
        wheel(drink, R.id.end_wheelview, 40);
        wheel(drink, R.id.time_wheelview, 1);
        ((CompoundButton) drink.findViewById(R.id.drinking_reminder_switch)).setChecked(true);
        drink.findViewById(R.id.iv_share).performClick();
        sent(() -> watch.setting(7), 1, 510 >> 8, 510 & 0xFF, 1200 >> 8, 1200 & 0xFF, 0, 60);
        assertTrue(SharedPreferencesUtils.getDrinkingReminder());

        // C17 do-not-disturb 22:00-07:30
        Activity quiet = open(main, tab.findViewById(R.id.rlyt_not_disturb_kr02));
        // Start 44 × 30 = 1320 (22:00) is later than end 15 × 30 = 450 (07:30); the window crosses
        // midnight and both are sent as chosen, start first.
        wheel(quiet, R.id.start_wheelview, 44);
        wheel(quiet, R.id.end_wheelview, 15);
        ((CompoundButton) quiet.findViewById(R.id.monitoring_switch)).setChecked(true);
        quiet.findViewById(R.id.iv_share).performClick();
        sent(() -> watch.setting(9), 0, 1, 1320 >> 8, 1320 & 0xFF, 450 >> 8, 450 & 0xFF);
        assertTrue(SharedPreferencesUtils.getNotDisturb());
        assertEquals("22:00,07:30", SharedPreferencesUtils.getNotDisturbTimeStr());

        // C18 heart-rate monitoring 08:00-22:00, turned on where it was off
        SharedPreferencesUtils.setHeartRateMonitoring(false);
        Activity heart = open(main, tab.findViewById(R.id.rlyt_heart_rate_kr02));
        // Index 16 is 480 minutes (08:00) and 44 is 1320 (22:00), the same half-hour steps as the
        // drinking and quiet wheels.
        wheel(heart, R.id.start_wheelview, 16);
        wheel(heart, R.id.end_wheelview, 44);
        ((CompoundButton) heart.findViewById(R.id.monitoring_switch)).setChecked(true);
        heart.findViewById(R.id.iv_share).performClick();
        sent(() -> watch.setting(8), 1, 480 >> 8, 480 & 0xFF, 1320 >> 8, 1320 & 0xFF);
        assertTrue(SharedPreferencesUtils.getHeartRateMonitoring());

        // C20 a new alarm at 07:45 after the list's first (08:00, off): id, on, hour, minute, repeat
        Activity clocks = open(main, tab.findViewById(R.id.rlyt_alarm_clock_kr02));
        Activity clock = open(clocks, clocks.findViewById(R.id.iv_add));
        wheel(clock, R.id.hour_wheelview, 7);
        wheel(clock, R.id.min_wheelview, 45);
        clock.findViewById(R.id.btn_save).performClick();
        // Two five-byte records, one per alarm in list order: the existing alarm as id 0, off,
        // 8:00, repeat 0, then the new one as id 1, on, 7:45, repeat 0.
        sent(() -> watch.alarms, 0, 0, 8, 0, 0, 1, 1, 7, 45, 0);
        // the list's switch turns the 08:00 alarm, now every day, on: the band gets its repeat days
        WatchClockDao clockDao = new WatchClockDao(clocks);
        Clock daily = clockDao.getWatchClock().get(0);
        daily.setWeek(1);
        clockDao.updateWatchClockById(daily);
        // A new ClockActivity is built so its adapter reads the updated row; getView with no
        // recycled view inflates row 0, whose switch is then turned on.
        ListView list = Robolectric.buildActivity(ClockActivity.class).setup().get().findViewById(R.id.listView);
        ((CompoundButton) list.getAdapter().getView(0, null, list).findViewById(R.id.switch1)).setChecked(true);
        sent(() -> watch.alarms, 0, 1, 8, 0, 127, 1, 1, 7, 45, 0);

        // deleting both alarms leaves the band none
        for (Clock stored : new WatchClockDao(main).getWatchClock()) {
            Robolectric.buildActivity(ClockSettingActivity.class, new Intent(main, ClockSettingActivity.class).putExtra("data", stored))
                    .setup().get().findViewById(R.id.btn_delete).performClick();
        }
        // No body: after both deletes the band's alarm list must be empty.
        sent(() -> watch.alarms);

        // C21 raise to wake, 09:00-21:00
        CompoundButton screen = tab.findViewById(R.id.screen_switch_kr02);
        // The first byte follows the switch; the window is fixed at 09:00–21:00, 540 and 1260
        // minutes.
        screen.setChecked(!screen.isChecked());
        sent(() -> watch.setting(5), screen.isChecked() ? 1 : 0, 540 >> 8, 540 & 0xFF, 1260 >> 8, 1260 & 0xFF);
        assertEquals(screen.isChecked(), SharedPreferencesUtils.getScreenSettings());
    }

    @Test
    public void c07_c11_c12_resetFindAndCameraRowsReachTheBand() {
        MainActivity main = Kw50Run.connectedMain(watch);
        View tab = deviceTab(main).getView();
        tab.findViewById(R.id.rlyt_find_device_kr02).performClick();
        // Waiting for the band's first find before answering makes sure the dialog is up and the
        // ring was sent; yes then dismisses it.
        until(2000, () -> watch.finds == 1);
        answer(main, R.string.yes);

        tab.findViewById(R.id.rlyt_camera_kr02).performClick();
        // The camera row starts CameraActivity for a result with request code 2001; the shadow
        // records it without running the camera screen.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(2001, camera.requestCode);

        tab.findViewById(R.id.rlyt_reset_device_kr02).performClick();
        answer(main, R.string.yes);
        // The reset needs the yes answer; only then does the band count exactly one reset.
        until(2000, () -> watch.resets == 1);
    }

    @Test
    public void b18_c23_tabShowsTheBandAndTheConnectPushesItsUserData() {
        MainActivity main = Kw50Run.connectedMain(watch);
        View tab = deviceTab(main).getView();
        assertEquals(main.getString(R.string.bt_connected), ((TextView) tab.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(Kw50Watch.NAME, ((TextView) tab.findViewById(R.id.tv_device_name)).getText().toString());
        // C23: clock, user data and step goal went to the band on connect
        assertNotNull(watch.time);
        assertNotNull(watch.userInfo);
        assertNotNull(watch.target);
    }

    /** The names on the model tiles the add-device screen shows, top to bottom. */
    private static List<String> models(Activity screen) {
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.rlyt_watch4, R.id.rlyt_watch9, R.id.rlyt_watch8, R.id.rlyt_watch11, R.id.rlyt_watch12,
                R.id.rlyt_watch1, R.id.rlyt_watch2, R.id.rlyt_watch3, R.id.rlyt_watch5, R.id.rlyt_watch6, R.id.rlyt_watch7,
                R.id.rlyt_watch10, R.id.rlyt_watch17}) {
            ViewGroup tile = screen.findViewById(id);
            if (tile.isShown()) names.add(((TextView) tile.getChildAt(0)).getText().toString());
        }
        return names;
    }

    @Test
    public void c01_addADeviceFromTheTabChoosesTheKw50AndItsScan() {
        // An empty watch type makes the main screen start with no band chosen, as on a first run.
        SharedPreferencesUtils.setWatchType("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = deviceTab(main).getView();
        Activity series = open(main, tab.findViewById(R.id.rlyt_bind_new_device));
        // no camera permission yet: the series screen asks for it
        assertEquals(PermissionsActivity.class.getName(), shadowOf(series).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // each series shows its own models alone, by name
        assertEquals(Arrays.asList("KW33", "K20", "KW35"), models(open(series, series.findViewById(R.id.rlyt_watch2))));
        Activity models = open(series, series.findViewById(R.id.rlyt_watch6));
        assertEquals(View.VISIBLE, models.findViewById(R.id.llyt_series6).getVisibility());
        assertEquals(Arrays.asList("KW50"), models(models));
        // Picking the KW50 tile opens the scan screen directly and stores watch type "23" before
        // any scan runs.
        Activity scan = open(models, models.findViewById(R.id.rlyt_watch17));
        assertEquals(com.king.world.linkto.sports.ui.activity.DeviceScanActivity.class, scan.getClass());
        assertEquals("23", SharedPreferencesUtils.getWatchType());
    }

    @Test
    public void c06_unbindClosesTheBandAndForgetsIt() {
        MainActivity main = Kw50Run.connectedMain(watch);
        Activity sw = open(main, deviceTab(main).getView().findViewById(R.id.rlyt_unbound_kr02));
        sw.findViewById(R.id.btn_switch).performClick();
        answer(sw, R.string.ok);
        // The switch screen closes itself once the band is released; up to 7 s are allowed for the
        // disconnect.
        until(7000, sw::isFinishing);
        assertFalse(WristbandApplication.getWristbandManager().isConnected());
        // Both the MAC address and the watch type go back to "", so the app no longer treats any
        // band as bound.
        assertEquals("", SharedPreferencesUtils.getDeviceMacAddress());
        assertEquals("", SharedPreferencesUtils.getWatchType());
    }

    @Test
    public void noConnectToastWithTheBandAway() {
        // setUp binds the watch but nothing connects it here. The preference starts off so that
        // checking the switch is a change the screen must refuse.
        SharedPreferencesUtils.setSedentaryReminder(false);
        Activity sit = Robolectric.buildActivity(com.king.world.linkto.sports.ui.activity.NewSedentaryReminderActivity.class).setup().get();
        CompoundButton on = sit.findViewById(R.id.sedentary_reminder_switch);
        on.setChecked(true);
        assertEquals(sit.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
        // The refusal is complete: a no_connect toast, the switch flipped back, and the preference
        // still false.
        assertFalse(on.isChecked());
        assertFalse(SharedPreferencesUtils.getSedentaryReminder());
    }
}
