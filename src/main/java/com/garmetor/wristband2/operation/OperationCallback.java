package com.garmetor.wristband2.operation;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The queue's handle on one running operation. finish() ends the operation (only the first call
 * counts) and lets the queue start the next one.
 */
public class OperationCallback {

    private final AtomicBoolean finished = new AtomicBoolean();

    public void finish() {
        if (finished.compareAndSet(false, true)) {
            onFinished();
        }
    }

    public boolean isFinished() {
        return finished.get();
    }

    protected void onFinished() {
    }

}
