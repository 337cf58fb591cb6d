/*
 * Writes a single packet with no reply expected, then finishes the callback and completes the
 * emitter. If the write throws, the callback is still finished before the error is signalled, so
 * finish runs on both paths.
 */
package com.garmetor.wristband2.operation;

import com.garmetor.wristband2.core.client.WristbandClient;
import com.garmetor.wristband2.packet.PacketData;

import io.reactivex.ObservableEmitter;

public class SendPacketOperation extends BaseOperation {

    private PacketData packet;

    public SendPacketOperation(WristbandClient device, PacketData packet) {
        super(device);
        this.packet = packet;
    }

    @Override
    protected void doExecute(ObservableEmitter emitter, OperationCallback callback) {
        try {
            device.writePacket(packet, callback);
            callback.finish();
            emitter.onComplete();
        } catch (Exception e) {
            callback.finish();
            emitter.tryOnError(e);
        }
    }

}
