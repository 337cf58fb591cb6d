/*
 * Same as the characteristic-write task but queued from descriptor write callbacks: after 200 ms,
 * a pending message 1 on the manager's handler is swapped for message 2.
 */
package com.norrifen.sdk.blesdk.base;

final class DescriptorWriteTask implements Runnable {
    private GattCallbackImpl owner;

    DescriptorWriteTask(GattCallbackImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.manager != null && this.owner.manager.handler.hasMessages(1)) {
            this.owner.manager.handler.removeMessages(1);
            this.owner.manager.handler.sendEmptyMessage(2);
        }
    }
}
