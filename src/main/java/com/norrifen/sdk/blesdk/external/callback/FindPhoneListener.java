/*
 * Declares two argument-less callbacks, one to start and one to stop.
 */
package com.norrifen.sdk.blesdk.external.callback;

public interface FindPhoneListener {
    void onNotifyStartFindPhone();

    void onNotifyStopFindPhone();
}
