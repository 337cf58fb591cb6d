/*
 * Declares separate success and failure callbacks plus an error-code failure callback.
 */
package com.norrifen.sdk.blesdk.external.callback;

public interface SportAimSetCallback {
    void onSetSportAimSuccess();

    void onSetSportAimFailed();

    void onOperationFailed(int errorCode);
}
