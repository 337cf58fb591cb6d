package com.norrifen.sdk.blesdk.base;

/**
 * A command for BaseBleManager.sendCommand: value written to the characteristic uuid with the
 * GattOperation type (16 = write, 0 = read), and the handler of its reply, or null for none.
 */
public class BleWriteCommand {
    final GattOperation operation;

    public BleWriteCommand(String uuid, byte[] value, int type, DataReceiveOperation responseHandler) {
        this.operation = new GattOperation(uuid, value, type, responseHandler);
    }
}
