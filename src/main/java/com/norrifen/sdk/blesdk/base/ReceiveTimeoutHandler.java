/*
 * Treats message 1 as the receive timeout: it stops receiving, which unregisters and sends message
 * 2 to the manager, then reports 8. Other messages are ignored.
 */
package com.norrifen.sdk.blesdk.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ReceiveTimeoutHandler extends Handler {
    private DataReceiveOperation owner;

    ReceiveTimeoutHandler(DataReceiveOperation owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            this.owner.stopReceiveData();
            this.owner.onOperationFailed(8);
        }

    }
}
