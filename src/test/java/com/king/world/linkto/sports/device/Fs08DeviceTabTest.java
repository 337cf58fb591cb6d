package com.king.world.linkto.sports.device;

import static com.king.world.linkto.sports.device.KctDeviceTabTest.answer;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.deviceTab;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.open;
import static com.king.world.linkto.sports.watch.kct.KctRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.watch.fs08.Fs08Rig;
import com.mediatek.wearable.WearableManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Device tab with an FS08: its status and C06 unbind through the MediaTek link. */
@RunWith(RobolectricTestRunner.class)
public class Fs08DeviceTabTest {

    private Fs08Rig rig;

    @Before
    public void setUp() throws Exception {
        rig = new Fs08Rig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void c06_c23_connectSetsTheClockAndUnbindAsksTheWatchThenForgetsIt() {
        rig.connect();
        assertNotNull(rig.watch.time); // C23: the clock goes to the watch on connect
        MainActivity main = rig.open(Robolectric.buildActivity(MainActivity.class));
        Fs08Rig.idle();
        TextView status = deviceTab(main).getView().findViewById(R.id.tv_status);
        assertEquals(main.getString(R.string.bt_connected), status.getText().toString());
        Activity sw = open(main, deviceTab(main).getView().findViewById(R.id.rlyt_unbound));
        sw.findViewById(R.id.btn_switch).performClick();
        answer(sw, R.string.ok);
        // The unbind first reaches the watch as the text GET,0, and the screen only finishes after
        // that, so the two waits run in this order.
        until(3000, () -> rig.watch.received.contains("GET,0"));
        until(7000, sw::isFinishing);
        assertFalse(WearableManager.getInstance().isAvailable());
        assertEquals("", SharedPreferencesUtils.getDeviceMacAddress());
        assertEquals("", SharedPreferencesUtils.getWatchType());
        // a KW watch bound next: the tab swaps the FS08 rows for the KW rows
        SharedPreferencesUtils.setWatchType("14");
        assertNotNull(deviceTab(main).getView().findViewById(R.id.not_disturb_switch_kr02));
    }
}
