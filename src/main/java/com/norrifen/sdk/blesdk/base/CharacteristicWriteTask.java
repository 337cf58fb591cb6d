/*
 * Runs 200 ms after a characteristic write callback. If the manager's handler still holds message
 * 1, it removes that message and sends message 2 instead.
 */
package com.norrifen.sdk.blesdk.base;

final class CharacteristicWriteTask implements Runnable {
    private GattCallbackImpl owner;

    CharacteristicWriteTask(GattCallbackImpl owner) {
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
