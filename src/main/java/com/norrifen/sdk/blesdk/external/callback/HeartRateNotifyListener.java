/*
 * Declares a single callback that receives one integer heart-rate value.
 */
package com.norrifen.sdk.blesdk.external.callback;

public interface HeartRateNotifyListener {
    void onNotifyHeartRate(int heartRate);
}
