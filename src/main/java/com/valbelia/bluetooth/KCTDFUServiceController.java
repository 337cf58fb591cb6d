package com.valbelia.bluetooth;

/**
 * Handle of a running firmware upgrade; the link that runs it says how to stop it.
 */
public class KCTDFUServiceController {
    private final Runnable abortAction;

    public KCTDFUServiceController(Runnable abortAction) {
        this.abortAction = abortAction;
    }

    public void abort() {
        abortAction.run();
    }
}
