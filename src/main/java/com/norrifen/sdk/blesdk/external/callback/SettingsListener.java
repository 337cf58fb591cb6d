/*
 * Declares a single callback that receives the changed setting as a byte.
 */
package com.norrifen.sdk.blesdk.external.callback;

public interface SettingsListener {
    void onSettingsChangedByDevice(byte type);
}
