/*
 * Turns each battery notification into a charge flag and a level, both read from the first byte;
 * the constructor passes null as the prefix list.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class BatteryNotifyProtocol extends BaseNotifyProtocol {
    public BatteryNotifyProtocol() {
        this(BleConfig.getUuid("battery_notity"), null);
    }

    private BatteryNotifyProtocol(String serviceUUID, byte[][] valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        // Lower 7 bits: quantity, top bit: flag
        int quantity = bytes[0] & 127;
        // Byte 0x85 gives quantity 5 and isCharging true; the & 255 stops the sign bit from
        // spreading before the unsigned shift.
        onNotifyBattaryQuantity(((bytes[0] & 255) >>> 7) == 1, quantity);
    }

    public abstract void onNotifyBattaryQuantity(boolean isCharging, int quantity);
}
