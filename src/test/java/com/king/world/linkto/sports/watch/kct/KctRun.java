package com.king.world.linkto.sports.watch.kct;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.libs.kct.KCTBluetoothService;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.valbelia.bluetooth.KCTBluetoothManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.watch.KctWatch;

/** What a KCT run does around the app: puts the watch stand-in on the link and in the air, and waits. */
public final class KctRun {

    /** The link service of the current test. */
    public static KCTBluetoothService service;
    private static org.robolectric.android.controller.ServiceController<KCTBluetoothService> serviceController;

    private KctRun() {
    }

    /**
     * A new watch on the link, as at a fresh process start: the SDK manager, the event bus and the
     * static flags of the last test are dropped.
     */
    public static KctWatch install(String name) {
        reset();
        KctWatch watch = new KctWatch(name);
        KCTBluetoothManager.setLink(watch);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the names the phone has seen for the watch and its bootloader
        shadowOf(adapter.getRemoteDevice(watch.address)).setName(name);
        shadowOf(adapter.getRemoteDevice(watch.dfuAddress())).setName(KctWatch.DFU_NAME);
        // the app's KCT link service, as bindService would start it
        Application app = RuntimeEnvironment.getApplication();
        serviceController = Robolectric.buildService(KCTBluetoothService.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KCTBluetoothService.class), service.onBind(null));
        return watch;
    }

    /** Drops the SDK manager, the event bus and the static flags. */
    private static void reset() {
        try {
            for (Object[] f : new Object[][]{{KCTBluetoothManager.class, "instance"}, {EventBus.class, "defaultInstance"}}) {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        KCTBluetoothService.isDFU = false;
        MainActivity.kw11IsConnected = false;
        MainActivity.isDataSyning = false;
    }

    /** Leaves no KCT link, service, flags or event subscribers behind for later tests. */
    public static void uninstall() {
        if (serviceController != null) {
            serviceController.destroy();
            serviceController = null;
            service = null;
        }
        KCTBluetoothManager.getInstance().destroy();
        KCTBluetoothManager.setLink(null);
        reset();
        // no answer of this test's requests may reach the next test's application
        com.garsavan.library.interfaces.HttpRequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(r -> true);
    }

    /** The app has this watch bound as the given type (A01 binds the link service). */
    public static void bound(KctWatch watch, String type) {
        SharedPreferencesUtils.setWatchType(type);
        SharedPreferencesUtils.setDeviceMacAddress(watch.address);
        SharedPreferencesUtils.setDeviceName(watch.name);
        MyApplication.instance.initKCT();
        until(1000, () -> true);
    }

    /** Runs the main looper (and lets background work go on) until done holds. */
    public static void until(long millis, BooleanSupplier done) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("not reached in " + millis + " ms");
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent started(Activity activity, long millis) {
        Intent[] next = new Intent[1];
        until(millis, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A pull down on the refresh layout, as the user refreshes a tab. */
    public static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** Sync requests the watch got with this key (0xA2 sleep, 0xA3 steps, 0xA4 heart, 0xA5 workouts). */
    public static int syncs(KctWatch watch, int key) {
        int n = 0;
        for (byte[] f : watch.received) {
            if ((f[0] & 0xFF) == 0xAB && (f[1] & 0xFF) == key) {
                n++;
            }
        }
        return n;
    }

    /** A connected main screen with the first sync done. */
    public static MainActivity connectedMain(KctWatch watch) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(5000, () -> MainActivity.kw11IsConnected);
        until(10000, () -> syncs(watch, 0xA5) > 0 && !MainActivity.isDataSyning);
        return main;
    }
}
