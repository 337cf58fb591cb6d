/*
 * Periodic AGPS check run on the manager's main-thread handler. Each run re-posts itself 300000 ms
 * (five minutes) ahead, then claims the downloading flag and calls checkAndDownload, unless a run
 * is already marked in progress.
 */
package com.norrifen.sdk.blesdk.protocol;

final class AgpsCheckRunnable implements Runnable {
    private AgpsManager manager;

    AgpsCheckRunnable(AgpsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.handler.postDelayed(manager.checkRunnable, 300000);
        if (!manager.downloading) {
            manager.downloading = true;
            manager.checkAndDownload(manager.context, manager.online);
        }
    }
}
