package com.jalrarel.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mediatek.wearable.WearableManager;

/**
 * Find Me on the phone's side: sends an alert level (0 off, 1 mild, 2 high) to the connected watch
 * through the MediaTek link (which writes it to the watch's Immediate Alert service), and keeps the
 * level in PxpFmStatusRegister.
 */
public class LocalPxpFmpController {

    private static final String TAG = "LocalPxpFmpController";

    /** Makes the connected watch alert at level (0 stops it). */
    public static void findTargetDevice(int level) {
        if (WearableManager.getInstance().getRemoteDevice() == null) {
            Log.w(TAG, "findTargetDevice: no watch");
            return;
        }
        if (WearableManager.getInstance().alert(level)) {
            PxpFmStatusRegister.getInstance().setFindMeStatus(level);
        }
    }

    /** Stops an alert running on device. */
    public static void stopRemotePxpAlert(BluetoothDevice device) {
        if (device == null || !device.equals(WearableManager.getInstance().getRemoteDevice())) return;
        PxpFmStatusRegister.getInstance().setFindMeStatus(0);
        WearableManager.getInstance().alert(0);
    }
}
