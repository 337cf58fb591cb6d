package com.jalrarel.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.jalrarel.main.BTNotificationApplication;
import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mediatek.wearable.WearableManager;

import java.util.UUID;

/**
 * Find Me on the phone's side: writes an alert level (0 off, 1 mild, 2 high) to the watch's
 * Immediate Alert service (0x1802, Alert Level 0x2A06) over a short GATT connection, and keeps
 * the level in PxpFmStatusRegister.
 */
public class LocalPxpFmpController {

    private static final String TAG = "LocalPxpFmpController";
    private static final UUID IMMEDIATE_ALERT_SERVICE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    private static final UUID ALERT_LEVEL = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");

    /** Makes the connected watch alert at level (0 stops it). */
    public static void findTargetDevice(int level) {
        BluetoothDevice device = WearableManager.getInstance().getRemoteDevice();
        if (device == null) {
            Log.w(TAG, "findTargetDevice: no watch");
            return;
        }
        PxpFmStatusRegister.getInstance().setFindMeStatus(level);
        writeAlertLevel(device, level);
    }

    /** Stops an alert running on device. */
    public static void stopRemotePxpAlert(BluetoothDevice device) {
        if (device == null) return;
        PxpFmStatusRegister.getInstance().setFindMeStatus(0);
        writeAlertLevel(device, 0);
    }

    private static void writeAlertLevel(BluetoothDevice device, final int level) {
        BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.close();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                BluetoothGattService service = gatt.getService(IMMEDIATE_ALERT_SERVICE);
                BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(ALERT_LEVEL);
                if (c == null) {
                    Log.w(TAG, "no Immediate Alert service on the watch");
                    gatt.disconnect();
                    return;
                }
                c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                c.setValue(new byte[]{(byte) level});
                if (!gatt.writeCharacteristic(c)) gatt.disconnect();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                Log.i(TAG, "alert level " + level + " written, status " + status);
                gatt.disconnect();
            }
        };
        try {
            device.connectGatt(BTNotificationApplication.getInstance(), false, callback);
        } catch (SecurityException e) {
            Log.w(TAG, "no Bluetooth permission: " + e);
        }
    }
}
