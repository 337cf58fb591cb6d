/*
 * Declares one callback taking a charging flag and a volume integer.
 */
package com.norrifen.sdk.blesdk.external.callback;

public interface BatteryVolumeNotifyLitener {
    void onNotifyBattaryQuantity(boolean chargingButtary, int volume);
}
