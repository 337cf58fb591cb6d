/*
 * Runnable that hands a packet to handleData with the index of the prefix it matched, so the
 * receiver can tell which response arrived.
 */
package com.norrifen.sdk.blesdk.base;

final class NotifyIndexedDataTask implements Runnable {
    private DataReceiveOperation owner;
    private final int index;
    private final byte[] data;

    NotifyIndexedDataTask(DataReceiveOperation owner, int index, byte[] data) {
        this.owner = owner;
        this.index = index;
        this.data = data;
    }

    @Override
    public final void run() {
        this.owner.handleData(this.index, this.data);
    }
}
