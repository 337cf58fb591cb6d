package com.king.world.linkto.sports.device;

import static com.king.world.linkto.sports.watch.kct.KctRun.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrarel.app.notification.NotificationReceiver1818;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.db.dao.BloodOxygenDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.MyCaptrueActivity;
import com.king.world.linkto.sports.ui.activity.NotificationListActivity;
import com.king.world.linkto.sports.ui.fragment.DeviceFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.watch.kct.KctRun;
import com.king.world.linkto.sports.web.WebApiTest;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.watch.KctWatch;

/** The Device tab's screens with a KCT watch: each setting reaches the watch as its KCT command and stays in the prefs. */
@RunWith(RobolectricTestRunner.class)
public class KctDeviceTabTest {

    private KctWatch watch;

    @Before
    public void setUp() {
        watch = KctRun.install("KW37");
    }

    @After
    public void tearDown() {
        KctRun.uninstall();
    }

    /** The Device tab of the main screen, shown. */
    static DeviceFragment deviceTab(MainActivity main) {
        // Both lookups go by class-name tags, the tab inside the main fragment's child manager;
        // onResume is called again so the tab redraws its rows for whatever watch type and
        // settings the preferences hold now.
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        DeviceFragment device = (DeviceFragment) tabs.getChildFragmentManager().findFragmentByTag(DeviceFragment.class.getName());
        device.onResume();
        return device;
    }

    /** Taps a row of the tab (or of a screen) and returns the screen it starts, set up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, View row) {
        row.performClick();
        // Waits up to two seconds for the Intent the tap started, then builds the Activity class
        // named by its component from that same Intent, so the screen gets the tap's extras.
        Intent next = KctRun.started(from, 2000);
        try {
            // setup takes the screen through create, start and resume, so its views and listeners
            // are ready on return; the cast is unchecked, so a wrong T fails only where the caller
            // uses the result.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Selects an item index, not a value; the tests map index to value through the preference
     * checks that follow each screen.
     */
    static void wheel(Activity screen, int id, int position) {
        ((WheelView) screen.findViewById(id)).setSelection(position);
    }

    /** Taps the dialog's button with this text. */
    static void answer(Activity activity, int text) {
        ArrayList<View> buttons = new ArrayList<>();
        // Searches the whole window of the most recent dialog for views showing the string and
        // taps the first; with no match the get throws and the test fails. The activity only
        // resolves the string.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    private void sent(int key, int... body) {
        // Each int is narrowed to a byte, so values above 127 keep their low eight bits: 500 &
        // 0xFF is 244, stored as -12.
        byte[] b = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            b[i] = (byte) body[i];
        }
        try {
            // settings holds one body per key, so a later write to the same key, as with 0x23
            // below, is checked against the newer bytes.
            until(2000, () -> Arrays.equals(b, watch.settings.get(key)));
        } catch (AssertionError e) {
            // On timeout the check is repeated as an array assertion so the failure shows both
            // byte arrays.
            assertArrayEquals(b, watch.settings.get(key));
        }
    }

    @Test
    public void c14_c21_eachSettingScreenSendsTheChosenValues() {
        watch.platformCode = 1130; // a KW37 with a thermometer: the tab shows its temperature row
        KctRun.bound(watch, "21");
        MainActivity main = KctRun.connectedMain(watch);
        View tab = deviceTab(main).getView();

        // C14 reminder mode
        Activity reminder = open(main, tab.findViewById(R.id.llyt_reminder_settings));
        reminder.findViewById(R.id.llyt_reminder_type2).performClick();
        // The reminder screen has no save step here: tapping the second type sends key 0x27 with 2
        // as its body.
        sent(0x27, 2);
        assertEquals(2, SharedPreferencesUtils.getAlertMode());

        // C15 sedentary: on, 09:00-18:00, every 90 minutes under 500 steps, Monday, Wednesday, Friday
        SharedPreferencesUtils.setSedentaryReminderRepeatPeriod("1010100");
        Activity sit = open(main, tab.findViewById(R.id.rlyt_sedentary_kr02));
        wheel(sit, R.id.start_wheelview, 9);
        wheel(sit, R.id.end_wheelview, 18);
        // Index 2 on the interval wheel is 90 minutes and index 4 on the step wheel is 500 steps,
        // as the preference checks below confirm.
        wheel(sit, R.id.time_wheelview, 2);
        wheel(sit, R.id.step_wheelview, 4);
        ((CompoundButton) sit.findViewById(R.id.sedentary_reminder_switch)).setChecked(true);
        sit.findViewById(R.id.iv_share).performClick();
        // The step count goes out low byte first: 500 is 0x01F4, sent as 0xF4 then 0x01.
        sent(0x22, 1, 9, 18, 0b10101, 90, 500 & 0xFF, 500 >> 8);
        assertTrue(SharedPreferencesUtils.getSedentaryReminder());
        assertEquals("09:00,18:00", SharedPreferencesUtils.getSedentaryReminderTimeStr());
        assertEquals(90, SharedPreferencesUtils.getSedentaryReminderTimes());
        assertEquals(500, SharedPreferencesUtils.getSedentaryReminderSteps());

        // C16 drinking: on, 08:30-20:00 every 60 minutes, Monday to Friday
        SharedPreferencesUtils.setDrinkingReminderRepeatPeriod("1111100");
        Activity drink = open(main, tab.findViewById(R.id.llyt_drinking));
        // These start and end wheels step by half hours from midnight: index 17 is 17 × 30 = 510
        // minutes, 08:30, and index 40 is 1200 minutes, 20:00.
        wheel(drink, R.id.start_wheelview, 17);
        wheel(drink, R.id.end_wheelview, 40);
        wheel(drink, R.id.time_wheelview, 1);
        ((CompoundButton) drink.findViewById(R.id.drinking_reminder_switch)).setChecked(true);
        drink.findViewById(R.id.iv_share).performClick();
        // Unlike the sedentary body this one carries hours and minutes for both ends, and 1111100
        // becomes 0b11111.
        sent(0x25, 1, 8, 30, 20, 0, 0b11111, 60);
        assertTrue(SharedPreferencesUtils.getDrinkingReminder());
        assertEquals("08:30,20:00", SharedPreferencesUtils.getDrinkingReminderTimeStr());

        // C17 do-not-disturb: the tab's switch is all day; the screen sets 22:00-07:30
        ((CompoundButton) tab.findViewById(R.id.not_disturb_switch_kr02)).setChecked(true);
        // The tab switch alone sends the whole day as 00:00 to 23:59.
        sent(0x23, 1, 0, 0, 23, 59);
        assertTrue(SharedPreferencesUtils.getNotDisturb());
        Activity quiet = open(main, tab.findViewById(R.id.rlyt_not_disturb_kr02));
        // The same half-hour wheels: index 44 is 22:00 and index 15 is 07:30, a window that
        // crosses midnight.
        wheel(quiet, R.id.start_wheelview, 44);
        wheel(quiet, R.id.end_wheelview, 15);
        quiet.findViewById(R.id.iv_share).performClick();
        sent(0x23, 1, 22, 0, 7, 30);
        assertEquals("22:00,07:30", SharedPreferencesUtils.getNotDisturbTimeStr());

        // C18 heart-rate monitoring: on, 08:00-22:00 every 30 minutes
        Activity heart = open(main, tab.findViewById(R.id.rlyt_heart_rate_kr02));
        // Index 16 is 08:00 and index 44 is 22:00; on this screen interval index 1 is 30 minutes,
        // where on the drinking screen it was 60.
        wheel(heart, R.id.start_wheelview, 16);
        wheel(heart, R.id.end_wheelview, 44);
        wheel(heart, R.id.time_wheelview, 1);
        ((CompoundButton) heart.findViewById(R.id.monitoring_switch)).setChecked(true);
        heart.findViewById(R.id.iv_share).performClick();
        sent(0x24, 1, 8, 0, 22, 0, 30);
        assertTrue(SharedPreferencesUtils.getHeartRateMonitoring());
        assertEquals("08:00,22:00", SharedPreferencesUtils.getHeartRateMonitoringTimeStr());
        assertEquals(30, SharedPreferencesUtils.getHeartRateMonitoringTimes());

        // C19 body temperature every 60 minutes
        Activity temp = open(main, tab.findViewById(R.id.rlyt_temperature));
        wheel(temp, R.id.time_wheelview, 2);
        ((CompoundButton) temp.findViewById(R.id.monitoring_switch)).setChecked(true);
        temp.findViewById(R.id.iv_share).performClick();
        // The body keeps the four time bytes at zero and puts the 60-minute interval in the last
        // byte.
        sent(0x1206, 1, 0, 0, 0, 0, 60);
        assertTrue(SharedPreferencesUtils.getTemperatureMonitoring());
        assertEquals(60, SharedPreferencesUtils.getTemMonitoringTimes());

        // C20 a new alarm at 07:45, after the list's first alarm (08:00, off)
        Activity clocks = open(main, tab.findViewById(R.id.rlyt_alarm_clock_kr02));
        // The list's add button opens the edit screen, so this open starts from the list, not from
        // the tab.
        Activity clock = open(clocks, clocks.findViewById(R.id.iv_add));
        wheel(clock, R.id.hour_wheelview, 7);
        wheel(clock, R.id.min_wheelview, 45);
        clock.findViewById(R.id.btn_save).performClick();
        sent(0x21, 2, 0, 8, 0, 0, 1, 1, 7, 45, 0, 1);

        // C21 raise to wake
        CompoundButton screen = tab.findViewById(R.id.screen_switch_kr02);
        // Flips whatever state the switch starts in, so the expected bytes are built from its
        // state after the flip.
        screen.setChecked(!screen.isChecked());
        sent(0x26, 0, screen.isChecked() ? 1 : 0, screen.isChecked() ? 1 : 0);
        assertEquals(screen.isChecked(), SharedPreferencesUtils.getScreenSettings());
    }

    @Test
    public void c07_factoryResetClearsTheWatchAndTheLocalData() {
        // The watch holds a reading before connect, so the sync gives the local table a row that
        // the reset must later delete.
        watch.oxygens.add(97);
        KctRun.bound(watch, "21");
        MainActivity main = KctRun.connectedMain(watch);
        // Waiting for the synced row first makes the final null a result of the reset, not of a
        // sync that never ran.
        until(3000, () -> new BloodOxygenDao(main).getLastBloodOxygen() != null);
        deviceTab(main).getView().findViewById(R.id.rlyt_reset_device_kr02).performClick();
        answer(main, R.string.yes);
        until(2000, () -> watch.oxygens.isEmpty());
        assertNull(new BloodOxygenDao(main).getLastBloodOxygen());
    }

    @Test
    public void c07_aKw13TakesTheFactoryResetCommand() {
        // Drops the KW37 from setUp before installing a KW13; tearDown then removes the KW13.
        KctRun.uninstall();
        watch = KctRun.install("KW13"); // the watch's name sets its type on connect
        KctRun.bound(watch, "15");
        MainActivity main = KctRun.connectedMain(watch);
        deviceTab(main).getView().findViewById(R.id.rlyt_reset_device_kr02).performClick();
        answer(main, R.string.yes);
        // The second byte of each raw frame is compared, unsigned, with 0x33.
        until(2000, () -> watch.received.stream().anyMatch(f -> (f[1] & 0xFF) == 0x33));
    }

    @Test
    public void c11_c12_findAndCameraRowsReachTheWatch() {
        KctRun.bound(watch, "21");
        MainActivity main = KctRun.connectedMain(watch);
        View tab = deviceTab(main).getView();
        // Counting frames first means only a frame sent after the tap can satisfy the wait.
        int before = watch.received.size();
        tab.findViewById(R.id.rlyt_find_device_kr02).performClick();
        until(2000, () -> watch.received.size() > before && (watch.received.get(watch.received.size() - 1)[1] & 0xFF) == 0x31);
        answer(main, R.string.yes);
        tab.findViewById(R.id.rlyt_camera_kr02).performClick();
        sent(0x2A, 1);
    }

    @Test
    public void noConnectToastWithTheWatchAway() {
        // Out of range the watch never connects, so the main screen is built directly rather than
        // through connectedMain.
        watch.inRange = false;
        KctRun.bound(watch, "14");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = deviceTab(main).getView();
        assertEquals(main.getString(R.string.bt_not_connect), ((TextView) tab.findViewById(R.id.tv_status)).getText().toString());
        tab.findViewById(R.id.rlyt_find_device_kr02).performClick();
        assertEquals(main.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
        // Clears the recorded toast so the next check proves the sedentary save raised its own.
        ShadowToast.reset();
        Activity sit = open(main, tab.findViewById(R.id.rlyt_sedentary_kr02));
        sit.findViewById(R.id.iv_share).performClick();
        assertEquals(main.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
        assertTrue(watch.received.isEmpty());
    }

    @Test
    public void b18_c23_connectSetsTheWatchUpAndTheTabWarnsOfALowBatteryForTheNewFirmware() throws Exception {
        // signed in, so the firmware check does not wait on the token fetches of the connect's other requests
        WebApiTest.signUp(WebApiTest.freshProcess(), "kct-b18@example.com");
        // This battery level of 15 is what later makes the firmware row answer with the power
        // prompt.
        watch.battery = 15;
        KctRun.bound(watch, "21");
        MainActivity main = KctRun.connectedMain(watch);
        // C23: the clock and the language/12-24h setting went to the watch on connect
        assertTrue(watch.settings.containsKey(0x20));
        assertTrue(watch.settings.containsKey(0x28));
        View tab = deviceTab(main).getView();
        assertEquals(main.getString(R.string.bt_connected), ((TextView) tab.findViewById(R.id.tv_status)).getText().toString());
        TextView tip = tab.findViewById(R.id.tv_firmware_tip_kr02);
        until(15000, () -> main.getString(R.string.find_new_firmware).equals(tip.getText().toString()));
        // Waits until the app's static battery value holds the watch's 15, so the tap below sees
        // the low level.
        until(2000, () -> MyApplication.CURRENT_BATTERY == 15);
        tab.findViewById(R.id.rlyt_firmware_update_kr02).performClick();
        assertEquals(main.getString(R.string.ota_power_prompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c04_connectionHelpFromTheQrScreenSwipesToItsSecondPage() {
        KctRun.bound(watch, "21");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity qr = Robolectric.buildActivity(MyCaptrueActivity.class).setup().get();
        Activity help = open(qr, qr.findViewById(R.id.iv_help));
        ViewGroup pages = help.findViewById(R.id.contentFrameLayout);
        assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 600 to x 100 on one row, over 100 ms, must turn the first page
        // into the second.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
    }

    @Test
    public void c06_unbindDisconnectsTheWatchAndForgetsIt() {
        KctRun.bound(watch, "21");
        MainActivity main = KctRun.connectedMain(watch);
        Activity sw = open(main, deviceTab(main).getView().findViewById(R.id.rlyt_unbound_kr02));
        sw.findViewById(R.id.btn_switch).performClick();
        answer(sw, R.string.ok);
        try {
            until(7000, sw::isFinishing);
            assertFalse(watch.connected);
            assertEquals("", SharedPreferencesUtils.getDeviceMacAddress());
            assertEquals("", SharedPreferencesUtils.getWatchType());
        } finally {
            // Resets the static flag even when an assertion fails, so the next test does not start
            // with it set.
            MyApplication.isUnbandDevice = false;
        }
    }

    @Test
    public void c13_notificationRowAsksForAccessThenItsSwitchesAreKept() {
        KctRun.bound(watch, "21");
        MainActivity main = KctRun.connectedMain(watch);
        View row = deviceTab(main).getView().findViewById(R.id.rlyt_notify_kr02);
        row.performClick();
        // Without listener access the row opens the system's notification-listener settings
        // instead of the list.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", KctRun.started(main, 1000).getAction());
        // With the app's listener named in this secure setting, the second tap on the row opens
        // the list.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                main.getPackageName() + "/" + NotificationReceiver1818.class.getName());
        Activity list = open(main, row);
        CompoundButton wechat = list.findViewById(R.id.switch_wechat);
        assertTrue(wechat.isChecked());
        wechat.setChecked(false);
        assertFalse(MyApplication.isNotifyWechat());
        // A fresh screen must show the unchecked state, so the switch was saved and not only held
        // by the first screen.
        Activity again = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_wechat)).isChecked());
    }
}
