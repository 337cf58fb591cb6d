/*
 * Reports a send as successful, or a failure with an integer code.
 */
package com.norrifen.sdk.blesdk.external.callback;

public interface FindDeviceCallback {
    void onSendSuccess();

    void onOperationFailed(int code);
}
