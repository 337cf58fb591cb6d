/*
 * Holds one queued GATT request. type is a bit set: bit value 1 selects the descriptor and 16
 * selects a write. That gives 0 read characteristic, 1 read descriptor, 16 write characteristic
 * and 17 write descriptor. execute finds the characteristic in the map built at discovery, checks
 * what the type needs, registers the optional DataReceiveOperation, then issues the call. A type
 * outside those four passes the checks but matches no case, so sent stays false and 3 is reported;
 * type 2 is an example.
 */
package com.norrifen.sdk.blesdk.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public final class GattOperation {
    private String characteristicUuid;
    private String descriptorUuid;
    private byte[] value;
    private int type;
    /**
     * Optional; when set it receives the reply and the failure codes.
     */
    private DataReceiveOperation callback;

    // The type argument is not used; this always creates a characteristic read (type 0).
    public GattOperation(String characteristicUuid, int type, DataReceiveOperation callback) {
        this(characteristicUuid, null, 0, callback);
    }

    public GattOperation(String characteristicUuid, byte[] value, int type, DataReceiveOperation callback) {
        // Types 1 and 17 need a descriptor UUID, which only the five-argument constructor takes.
        this(characteristicUuid, null, value, type, callback);
    }

    public GattOperation(String characteristicUuid, String descriptorUuid, byte[] value, int type, DataReceiveOperation callback) {
        // Lowercased to match the map keys, which come from UUID.toString.
        this.characteristicUuid = characteristicUuid.toLowerCase(Locale.getDefault());
        this.descriptorUuid = null == descriptorUuid ? null : descriptorUuid.toLowerCase(Locale.getDefault());
        this.value = value;
        this.type = type;
        this.callback = callback;
    }

    public final DataReceiveOperation getCallback() {
        return this.callback;
    }

    /**
     * Returns false and reports 5, 6 or 7 when the characteristic, descriptor or write value is
     * missing; no GATT call is made then. Returns false and reports 3 when the stack refuses the
     * GATT call.
     */
    public final boolean execute(BleManager manager, BluetoothGatt gatt, HashMap characteristicMap) {
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristicMap.get(this.characteristicUuid);
        if (null == characteristic) {
            if (null != this.callback) {
                this.callback.onOperationFailed(5);
            }

            return false;
        } else {
            BluetoothGattDescriptor descriptor = null;
            if ((this.type & 1) == 1) {
                // Only types with bit value 1 look up a descriptor, so descriptor is non-null in
                // cases 1 and 17.
                descriptor = characteristic.getDescriptor(UUID.fromString(this.descriptorUuid));
                if (null == descriptor) {
                    if (null != this.callback) {
                        this.callback.onOperationFailed(6);
                    }

                    return false;
                }
            }

            if ((this.type & 16) == 16) {
                if (null == this.value || this.value.length == 0) {
                    if (null != this.callback) {
                        this.callback.onOperationFailed(7);
                    }

                    return false;
                }
            }

            if (null != this.callback) {
                // Registered and timed before the GATT call, so a reply that arrives at once is
                // not missed.
                this.callback.startReceiveData(manager);
            }

            boolean sent = false;
            switch (this.type) {
                case 0:
                    sent = gatt.readCharacteristic(characteristic);
                    break;
                case 1:
                    sent = gatt.readDescriptor(descriptor);
                    break;
                case 16:
                    // Sets the value on the shared characteristic object from the map before
                    // writing.
                    characteristic.setValue(this.value);
                    sent = gatt.writeCharacteristic(characteristic);
                    break;
                case 17:
                    descriptor.setValue(this.value);
                    sent = gatt.writeDescriptor(descriptor);
                    break;
            }

            if (!sent && null != this.callback) {
                // Cancel, not stop: the receiver is removed without sending message 2 to the
                // manager.
                this.callback.cancelReceiveData();
                this.callback.onOperationFailed(3);
            }

            return sent;
        }
    }

    public final String getCharacteristicUuid() {
        return this.characteristicUuid;
    }

    public final String getDescriptorUuid() {
        return this.descriptorUuid;
    }

    public final byte[] getValue() {
        return this.value;
    }

    public final int getType() {
        return this.type;
    }
}
