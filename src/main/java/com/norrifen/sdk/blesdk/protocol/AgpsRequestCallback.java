/*
 * Handles the device's AGPS replies for the manager. Finish stores the current time under lastTime
 * in the agpsfile preferences, clears the flag and reports success. Each packet request sends that
 * 1-based index from the downloaded file.
 */
package com.norrifen.sdk.blesdk.protocol;

import android.content.Context;
import android.util.Log;

import com.norrifen.sdk.blesdk.protocol.response.AgpsProtocol;

import java.io.File;

final class AgpsRequestCallback extends AgpsProtocol {
    private AgpsManager manager;

    AgpsRequestCallback(AgpsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAgpsRequestFinished() {
        Log.d("agps", "onFinished");
        manager.context.getSharedPreferences("agpsfile", Context.MODE_PRIVATE).edit().putLong("lastTime", System.currentTimeMillis()).commit();
        manager.downloading = false;
        if (manager.listener != null) {
            manager.listener.onUploadToBleSuccess();
        }
    }

    @Override
    public final void onAgpsPacketRequest(int index) {
        Log.d("agps", "onRequestAgpsData");
        manager.sender.sendAgpsData(new File(manager.agpsFilePath), index, manager.listener);
    }

    @Override
    public final void onAgpsFailed() {
        manager.downloading = false;
        // The flag is cleared first because startDownload returns early while it is set.
        manager.startDownload();
    }
}
