package com.king.world.linkto.sports.watch.kw50;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.core.client.WristbandClient;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.web.WebApiTest;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.watch.Kw50Watch;

/** What a KW50 run does around the app: puts the watch stand-in on the link and in the air, and waits. */
public final class Kw50Run {

    private Kw50Run() {
    }

    /** A new watch on the link; the band link of the last test is closed. */
    public static Kw50Watch install() {
        reset();
        WebApiTest.freshEventBus();
        Kw50Watch watch = new Kw50Watch();
        WristbandClient.setTransport(watch);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return watch;
    }

    /** Closes the band link and clears the main screen's KW50 flags, so later tests start without a band. */
    public static void reset() {
        WristbandApplication.getWristbandManager().close();
        WristbandClient.setTransport(null);
        MainActivity.kw50IsConnected = false;
        MainActivity.isDataSyning = false;
    }

    /** The app has this watch bound. */
    public static void bound() {
        SharedPreferencesUtils.setWatchType("23");
        SharedPreferencesUtils.setDeviceMacAddress(Kw50Watch.ADDRESS);
        SharedPreferencesUtils.setDeviceName(Kw50Watch.NAME);
    }

    /** The watch advertises: every running LE scan hears it. */
    public static void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(Kw50Watch.ADDRESS);
        shadowOf(device).setName(Kw50Watch.NAME);
        ScanResult result = new ScanResult(device, null, -50, System.nanoTime());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Runs the main looper (and lets the link and background work go on) until done holds. */
    public static void until(long millis, BooleanSupplier done) {
        com.king.world.linkto.sports.watch.kct.KctRun.until(millis, done);
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent started(Activity activity, long millis) {
        return com.king.world.linkto.sports.watch.kct.KctRun.started(activity, millis);
    }

    /** A connected main screen with the first sync done. */
    public static MainActivity connectedMain(Kw50Watch watch) {
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        until(5000, () -> MainActivity.kw50IsConnected);
        until(5000, () -> watch.reads > 0 && !MainActivity.isDataSyning);
        return main;
    }
}
