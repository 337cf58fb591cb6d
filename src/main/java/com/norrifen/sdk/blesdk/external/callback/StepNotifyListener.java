/*
 * Declares a single callback that receives steps, distance and calories as integers.
 */
package com.norrifen.sdk.blesdk.external.callback;

public interface StepNotifyListener {
    void onNotifyStep(int steps, int distance, int calories);
}
