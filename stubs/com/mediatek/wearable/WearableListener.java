// Stand-in for the MediaTek wearable SDK's listener (com.mediatek.wearable, not served by the
// registry): working-mode switches, connection-state changes, device changes and scan results.
package com.mediatek.wearable;

import android.bluetooth.BluetoothDevice;

public interface WearableListener {
    void onModeSwitch(int newMode);

    void onConnectChange(int oldStatus, int newStatus);

    void onDeviceChange(BluetoothDevice device);

    void onDeviceScan(BluetoothDevice device);
}
