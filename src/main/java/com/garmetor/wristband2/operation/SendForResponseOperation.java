/*
 * Sends one packet to the wristband and waits for its reply. A listener on the device's incoming
 * packets is set up first, then the packet is written. The first incoming packet whose cmdId and
 * keyId both equal those of expectedResponse is emitted and the operation completes; its key data
 * is not compared. If no match arrives within 10 seconds, the result is a TimeoutException, and a
 * write that throws is sent to the same observer.
 */
package com.garmetor.wristband2.operation;

import com.garmetor.wristband2.core.client.WristbandClient;
import com.garmetor.wristband2.packet.PacketData;

import java.util.concurrent.TimeUnit;

import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Predicate;

/**
 * Sends a packet and emits the first received packet with the cmd and key of expectedResponse.
 * Fails with TimeoutException when none arrives within 10 s.
 */
public class SendForResponseOperation extends BaseOperation<PacketData> {

    private final PacketData packet;
    private final PacketData expectedResponse;

    public SendForResponseOperation(WristbandClient device, PacketData packet, PacketData expectedResponse) {
        super(device);
        this.packet = packet;
        this.expectedResponse = expectedResponse;
    }

    @Override
    protected void doExecute(ObservableEmitter<PacketData> emitter, OperationCallback callback) {
        // Emits the matched packet and then completes at once, so at most one reply reaches the
        // caller.
        ResultObserver<PacketData, PacketData> observer = new ResultObserver<PacketData, PacketData>(emitter, callback) {
            @Override
            public void onNext(PacketData packetData) {
                emitter.onNext(packetData);
                onComplete();
            }
        };
        device.receivedPackets()
                .filter(new Predicate<PacketData>() {
                    @Override
                    public boolean test(PacketData p) {
                        return p.getCmdId() == expectedResponse.getCmdId()
                                && p.getKeyId() == expectedResponse.getKeyId();
                    }
                })
                .take(1)
                .timeout(10L, TimeUnit.SECONDS)
                .subscribe(observer);
        try {
            device.writePacket(packet, callback);
        } catch (Exception e) {
            observer.deliverError(e);
        }
    }

}
