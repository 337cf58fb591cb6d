package com.king.world.linkto.sports.device;

import static com.king.world.linkto.sports.device.KctDeviceTabTest.answer;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.deviceTab;
import static com.king.world.linkto.sports.device.KctDeviceTabTest.open;
import static com.king.world.linkto.sports.watch.kct.KctRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.watch.kr02.Kr02Link;
import com.king.world.linkto.sports.web.WebApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.watch.Kr02Watch;

/** The Device tab with a KR02: C06 unbind drops the GATT link and its reconnects. */
@RunWith(RobolectricTestRunner.class)
public class Kr02DeviceTabTest {

    @Test
    public void c06_unbindDisconnectsTheWatchAndForgetsIt() {
        // A fresh event bus keeps subscribers left by earlier tests from getting this test's
        // events.
        WebApiTest.freshEventBus();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Kr02Watch watch = new Kr02Watch("C1:02:03:04:05:16", "KR02");
        new Kr02Link(watch);
        SharedPreferencesUtils.setWatchType("8");
        SharedPreferencesUtils.setDeviceMacAddress(watch.address);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for the presenter to reach state 2 before unbinding; the check after the unbind
        // only needs it to have left that state.
        until(3000, () -> MyApplication.instance.mBlePresenter.getConnectState() == 2);
        // the tab builds its rows for types 4 and 13-23 only, so the KR02 row's tap is given directly
        View row = new View(main);
        // The plain view carries the unbind row's id, so the tab's click handler treats the tap as
        // that row.
        row.setId(R.id.rlyt_unbound_kr02);
        row.setOnClickListener(deviceTab(main));
        Activity sw = open(main, row);
        sw.findViewById(R.id.btn_switch).performClick();
        answer(sw, R.string.ok);
        until(7000, sw::isFinishing);
        assertNotEquals(2, MyApplication.instance.mBlePresenter.getConnectState());
        assertEquals("", SharedPreferencesUtils.getDeviceMacAddress());
        // Takes the main screen through pause, stop and destroy so its connection work ends with
        // the test.
        controller.pause().stop().destroy();
    }
}
