package com.garmetor.wristband2.dfu;

/**
 * Progress of a DfuManager transfer; called on the main thread.
 */
public interface DfuCallback {

    /** A new step (DfuManager.STATE_*) has begun; success tells the step before it went well. */
    void onStateChanged(int state, boolean success);

    /** Percent of the file sent. */
    void onProgressChanged(int progress);

    void onSuccess();

    /** error is a DfuManager.ERROR_* code, state the step it happened in. */
    void onError(int error, int state);

}
