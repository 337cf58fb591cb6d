/*
 * Connects the app's Bluetooth calls to a Kr02Watch: when the app opens GATT on the watch's
 * address, the interceptor gives the watch its services and callback and reports the connection.
 * advertise and drop push scan results and disconnections, and run advances the main looper that
 * all of this posts to.
 */
package com.king.world.linkto.sports.watch.kr02;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.watch.Kr02Watch;

/** Joins the KR02 stand-in to Robolectric's Bluetooth: its device connects to the watch and its scans see it. */
public final class Kr02Link {
    final Kr02Watch watch;
    final BluetoothDevice device;
    BluetoothGatt gatt;

    public Kr02Link(Kr02Watch watch) {
        this.watch = watch;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(watch.address);
        shadowOf(device).setName(watch.name);
        // Runs on each app connect; the callback is replaced by the watch's wrapper so the watch
        // sees and answers the app's traffic.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            ShadowBluetoothGatt shadow = shadowOf(g);
            for (BluetoothGattService s : watch.services()) {
                shadow.addDiscoverableService(s);
            }
            shadow.setGattCallback(watch.attach(g, shadow.getGattCallback()));
            // Posted rather than called, so the connection is reported after connectGatt returns,
            // at the next run.
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(watch.address));
        });
    }

    /** The watch comes into range of every scan running now. */
    void advertise() {
        // Copied first, so scans that stop during their own callback do not disturb the loop.
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            watch.advertise(scan);
        }
    }

    /** The watch goes out of range. */
    void drop() {
        // Needs a prior connection, since only the interceptor sets gatt.
        shadowOf(gatt).notifyDisconnection(watch.address);
    }

    static void run(long millis) {
        // Advances the main looper's clock by millis, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
