/*
 * Declares the GATT events a listener receives: connection state changes, characteristic reads,
 * writes and change notifications, and descriptor writes. Each method gets the BluetoothGatt, the
 * characteristic or descriptor involved, and the Android status code or new connection state.
 */
package com.king.world.linkto.sports.libs.phy.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Description: ble 操作回调
 */
public interface BleGattCallBack {
     void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

     void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

     void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

     void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

     void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

}
