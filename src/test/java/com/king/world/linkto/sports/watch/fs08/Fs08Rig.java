/*
 * Brings up the app's Bluetooth side for integration tests. start() clears MainService's static
 * fields, installs an Fs08Watch as WearableManager's transport, and runs the MainService start
 * that the application had already requested. connect() points WearableManager at that watch by
 * MAC and connects it. stop() destroys the opened activities and the service, then removes the
 * device and the transport. Call start, then connect, then open activities, and call stop last.
 * idle() advances the main looper in short steps so posted and delayed work runs.
 */
package com.king.world.linkto.sports.watch.fs08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.jalrarel.main.MainService;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mediatek.wearable.WearableManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.king.world.linkto.sports.web.WebApiTest;

import standin.watch.Fs08Watch;

/** Test rig: an FS08 stand-in at the MediaTek link, and MainService as the application starts it. */
public class Fs08Rig {
    /**
     * Given to the watch and also saved as the device address in shared preferences, so both sides
     * use the same address.
     */
    static final String MAC = "C0:FF:EE:00:08:01";
    public final Fs08Watch watch = new Fs08Watch(MAC);
    ServiceController<MainService> service;

    /** Installs the watch and runs the service that MyApplication asked to start (as in a fresh process). */
    public Fs08Rig start() throws Exception {
        WebApiTest.freshEventBus();
        // Statics persist across tests in one JVM. Setting them to null means the new service
        // starts with none of the previous test's instance or receivers.
        for (String name : new String[]{"sInstance", "sCallReceiver", "sSmsReceiver"}) {
            Field f = MainService.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        WearableManager.setTransport(watch);
        // This is the service start the application recorded. The test fails here if none was
        // recorded or if it was not MainService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        SharedPreferencesUtils.setWatchType("4");
        return this;
    }

    /** The bound FS08 connects, as MainActivity.autoConnectDevice does for type 4. */
    public Fs08Rig connect() {
        SharedPreferencesUtils.setDeviceMacAddress(MAC);
        WearableManager.getInstance().setRemoteDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        WearableManager.getInstance().connect();
        // The connect outcome may be posted to the main looper, so it runs before isAvailable is
        // checked.
        idle();
        assertTrue(WearableManager.getInstance().isAvailable());
        return this;
    }

    public static void idle() {
        // Twenty steps of 50 ms give one second of virtual time, so posts delayed up to that long
        // also run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Activities opened by a test, destroyed at its end so that none stays subscribed to EventBus. */
    final List<ActivityController<?>> activities = new ArrayList<>();

    public <T extends Activity> T open(ActivityController<T> controller) {
        activities.add(controller);
        return controller.setup().get();
    }

    public void stop() {
        for (ActivityController<?> c : activities) {
            c.pause().stop().destroy();
        }
        // Undoes start and connect in reverse order, and resets the find-me status so it does not
        // carry into the next test.
        service.destroy();
        WearableManager.getInstance().setRemoteDevice(null);
        WearableManager.setTransport(null);
        PxpFmStatusRegister.getInstance().setFindMeStatus(0);
    }
}
