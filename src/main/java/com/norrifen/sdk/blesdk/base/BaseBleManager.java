package com.norrifen.sdk.blesdk.base;

import android.content.Context;

import com.norrifen.sdk.blesdk.protocol.response.AgpsProtocol;

/**
 * The command layer over BleManager: sends BleWriteCommands and keeps the AGPS request handler
 * registered.
 */
public abstract class BaseBleManager extends BleManager {
    private AgpsProtocol agpsCallback;

    public BaseBleManager(Context context) {
        super(context);
    }

    public static long bytesToLong(byte b0, byte b1, byte b2, byte b3) {
        return ByteUtil.toTimeMillis(b0, b1, b2, b3);
    }

    /**
     * Queues the command; while not connected its reply handler is told 3 at once.
     */
    public void sendCommand(BleWriteCommand command) {
        if (!isConnected()) {
            if (command.operation.getCallback() != null) {
                command.operation.getCallback().onOperationFailed(3);
            }
            return;
        }
        addOperation(command.operation);
    }

    /**
     * The watch asks for AGPS packets unasked, so this handler stays registered; a new one replaces
     * the old.
     */
    public void setAgpsCallback(AgpsProtocol callback) {
        if (agpsCallback != null) {
            removeDataDemander(agpsCallback);
        }
        agpsCallback = callback;
        if (callback != null) {
            addDataDemander(callback);
        }
    }
}
