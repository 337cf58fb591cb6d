/*
 * Runnable posted to the main-looper handler that hands a whole packet to handleData with index 0,
 * as used when no prefixes are set.
 */
package com.norrifen.sdk.blesdk.base;

final class NotifyDataTask implements Runnable {
    private DataReceiveOperation owner;
    private final byte[] data;

    NotifyDataTask(DataReceiveOperation owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void run() {
        this.owner.handleData(0, this.data);
    }
}
