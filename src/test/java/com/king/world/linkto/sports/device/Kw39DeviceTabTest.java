/*
 * Runs the main screen's Device tab under Robolectric against a simulated KW39 band and checks
 * that each screen's change reaches the band as its SET command and is stored in the preferences.
 * setUp installs and binds a fresh watch, clears the static connection flag and resets the web
 * side. Each test then calls connectedMain before touching the tab, so the band is connected and
 * the first sync has drained. The set helper only waits: it polls the watch's last value for a
 * command rather than sending anything. tearDown destroys the activity, disconnects the band and
 * clears the BLE transport so the next test installs its own.
 */
package com.king.world.linkto.sports.device;

import static com.king.world.linkto.sports.device.KctDeviceTabTest.answer;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.deviceTab;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.open;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.wheel;
import static com.king.world.linkto.sports.watch.kct.KctRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.libs.phy.ble.core.BleCore;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.watch.kw39.Kw39Test;
import com.king.world.linkto.sports.web.WebApiTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Objects;

import standin.watch.Kw39Watch;

/** The Device tab's screens with a KW39: each setting reaches the band as its ICA SET command and stays in the prefs. */
@RunWith(RobolectricTestRunner.class)
public class Kw39DeviceTabTest {

    /**
     * Rebuilt in setUp for every test; settings() holds the latest value per command and
     * commands() the raw strings, and both are read to see what the app sent.
     */
    private Kw39Watch watch;
    /**
     * Assigned only in connectedMain, yet tearDown pauses and destroys through it, so each test
     * here calls connectedMain first.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        watch = Kw39Test.install("C4:7C:8D:39:00:16");
        // A static flag left true by an earlier test would let connectedMain return before this
        // test's band has connected.
        MainActivity.kw39IsConnected = false;
        WebApiTest.freshProcess();
        Kw39Test.bound(watch);
    }

    @After
    public void tearDown() {
        // The activity is torn down before the band is disconnected and the transport cleared, so
        // its lifecycle callbacks still run with the link in place.
        mainController.pause().stop().destroy();
        MyApplication.instance.getBandUtil().disConnectDevice();
        BleCore.setTransport(null);
    }

    /**
     * Two waits in order: up to 5 s for the KW39 connection, then up to 10 s until data sync stops
     * and the application's pending list is empty. Setting commands are therefore checked only
     * after the connect-time traffic, not interleaved with it.
     */
    private MainActivity connectedMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        until(5000, () -> MainActivity.kw39IsConnected);
        until(10000, () -> !MainActivity.isDataSyning && MyApplication.instance.mLinkedList.isEmpty());
        return mainController.get();
    }

    /**
     * Despite its name this asserts: it polls for up to 3 s until the watch's stored value for the
     * command equals value. Objects.equals makes a command the band never got (null) simply keep
     * waiting.
     */
    private void set(String command, String value) {
        until(3000, () -> Objects.equals(value, watch.settings().get(command)));
    }

    @Test
    public void c15_c16_c20_c21_settingsReachTheBand() {
        // Each setting is toggled from whatever state it starts in, so the expected value is
        // derived from the switch after the toggle rather than fixed.
        MainActivity main = connectedMain();
        View tab = deviceTab(main).getView();

        // C15 sedentary: the band takes on (30 minutes) or off
        Activity sit = open(main, tab.findViewById(R.id.rlyt_sedentary_kr02));
        CompoundButton sitSwitch = sit.findViewById(R.id.sedentary_reminder_switch);
        // Flipping, rather than setting true, guarantees a change, so the switch's listener fires
        // even if the stored state was already on. When the switch ends up checked the band must
        // hold "30", otherwise "0".
        sitSwitch.setChecked(!sitSwitch.isChecked());
        set("SET,12", sitSwitch.isChecked() ? "30" : "0");
        assertEquals(sitSwitch.isChecked(), SharedPreferencesUtils.getSedentaryReminder());

        // C16 drinking on or off
        Activity drink = open(main, tab.findViewById(R.id.llyt_drinking));
        CompoundButton drinkSwitch = drink.findViewById(R.id.drinking_reminder_switch);
        drinkSwitch.setChecked(!drinkSwitch.isChecked());
        set("SET,19", drinkSwitch.isChecked() ? "1" : "0");
        assertEquals(drinkSwitch.isChecked(), SharedPreferencesUtils.getDrinkingReminder());

        // C20 a new alarm at 07:45 after the list's first (08:00, off): HH:MM|days|1|2|on
        Activity clocks = open(main, tab.findViewById(R.id.rlyt_alarm_clock_kr02));
        // The add button on the alarm list opens the editor; open turns that click into the
        // started activity.
        Activity clock = open(clocks, clocks.findViewById(R.id.iv_add));
        wheel(clock, R.id.hour_wheelview, 7);
        wheel(clock, R.id.min_wheelview, 45);
        // Saving sends the whole list, not just the new alarm: a count of 2, then the existing
        // 08:00 entry with last field 0 and the new 07:45 entry with last field 1.
        clock.findViewById(R.id.btn_save).performClick();
        set("SET,13", "2,08:00|0000000|1|2|0,07:45|0000000|1|2|1");

        // C21 raise to wake
        CompoundButton screen = tab.findViewById(R.id.screen_switch_kr02);
        // Only the middle field follows the switch: "1,1,1" when it ends checked, "1,0,1" when
        // not.
        screen.setChecked(!screen.isChecked());
        set("SET,21", "1," + (screen.isChecked() ? 1 : 0) + ",1");
        assertEquals(screen.isChecked(), SharedPreferencesUtils.getScreenSettings());
    }

    @Test
    public void c11_findRingsTheBandUntilTheUserStopsIt() {
        MainActivity main = connectedMain();
        // Clicking the row starts ringing: the band must first hold "1", then "0" once the
        // confirmation is answered yes.
        deviceTab(main).getView().findViewById(R.id.rlyt_find_device_kr02).performClick();
        set("SET,20", "1");
        answer(main, R.string.yes);
        set("SET,20", "0");
        // The settings map now holds "0", so the command history is what shows the ring command
        // was also sent, and in this exact string form.
        assertTrue(watch.commands().contains("SET,20,1"));
    }
}
