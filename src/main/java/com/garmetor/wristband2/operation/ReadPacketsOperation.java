/*
 * Reads one batch of records. It subscribes to the band's incoming packets, filtered to the
 * store's group and to the asked key, or to any key when anyKey is set as for KEY_ALL. It then
 * writes the read command and gathers each data packet into a record list. An empty packet with
 * the asked key ends the batch and emits the list once. Subscribing before writing means the first
 * reply cannot be missed.
 */
package com.garmetor.wristband2.operation;

import com.garmetor.wristband2.core.client.WristbandClient;
import com.garmetor.wristband2.core.command.CommandFactory;
import com.garmetor.wristband2.core.command.model.ReadType;
import com.garmetor.wristband2.packet.PacketData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Predicate;

/**
 * Asks the band for the records of one key of a store (see ReadType) and emits them, each as its
 * key byte followed by the record, once the band's empty end packet arrives. Fails with
 * TimeoutException when the band stays silent for 10 s.
 */
public class ReadPacketsOperation extends BaseOperation<List<byte[]>> {

    private final byte keyId;
    private final ReadType readType;
    /**
     * When true, records of every key in the group are kept. Only the empty packet of keyId still
     * ends the read.
     */
    private final boolean anyKey;

    public ReadPacketsOperation(WristbandClient device, byte keyId, ReadType readType) {
        this(device, keyId, readType, false);
    }

    ReadPacketsOperation(WristbandClient device, byte keyId, ReadType readType, boolean anyKey) {
        super(device);
        this.keyId = keyId;
        this.readType = readType;
        this.anyKey = anyKey;
    }

    @Override
    protected void doExecute(ObservableEmitter<List<byte[]>> emitter, OperationCallback callback) {
        ResultObserver<PacketData, List<byte[]>> observer = new ResultObserver<PacketData, List<byte[]>>(emitter, callback) {
            private final List<byte[]> records = new ArrayList<>();

            @Override
            public void onNext(PacketData p) {
                byte[] data = p.getKeyData();
                // With anyKey, an empty packet of some other key does not end the read; it is
                // stored as a one-byte record holding just its key.
                if (p.getKeyId() == keyId && data.length == 0) {
                    emitter.onNext(records);
                    onComplete();
                } else {
                    // The key goes in front so that mixed KEY_ALL results stay apart. A heart-rate
                    // record (5, 4, [4 time bytes, bpm]) becomes six bytes starting 0x04.
                    byte[] record = new byte[data.length + 1];
                    record[0] = p.getKeyId();
                    System.arraycopy(data, 0, record, 1, data.length);
                    records.add(record);
                }
            }
        };
        device.receivedPackets()
                .filter(new Predicate<PacketData>() {
                    @Override
                    public boolean test(PacketData p) {
                        return p.getCmdId() == readType.getCmdId() && (anyKey || p.getKeyId() == keyId);
                    }
                })
                .timeout(10L, TimeUnit.SECONDS)
                .subscribe(observer);
        try {
            device.writePacket(CommandFactory.createReadCommand(readType, keyId), callback);
        } catch (Exception e) {
            // A write that throws ends the read through the same path as a stream error: finish,
            // then onError.
            observer.deliverError(e);
        }
    }

}
