/*
 * Runs one ECG measurement: it listens for the wristband's start reply, sends the start command,
 * then streams decoded ECG samples to the emitter. Replies are filtered and given 10 seconds. The
 * first match is flat-mapped on the device scheduler into the device's ECG data for 33 seconds,
 * which feeds EcgObserver. The first value emitted is a one-element array derived from the reply,
 * and later arrays come from ECG frames. When the stream ends, fails or is disposed, ECG mode is
 * switched off and the stop command is written.
 */
package com.garmetor.wristband2.operation;

import androidx.annotation.NonNull;

import com.garmetor.wristband2.core.client.PacketFactory;
import com.garmetor.wristband2.core.client.WristbandClient;
import com.garmetor.wristband2.core.command.CommandFactory;
import com.garmetor.wristband2.exceptions.EcgStartFailedException;
import com.garmetor.wristband2.packet.PacketData;
import com.garmetor.wristband2.utils.BytesUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class EcgOperation extends BaseOperation<int[]> {

    public EcgOperation(WristbandClient device) {
        super(device);
    }

    @Override
    protected void doExecute(ObservableEmitter<int[]> emitter, final OperationCallback callback) {

        final EcgObserver observer = new EcgObserver(emitter, callback);

        //先注册观察
        device.receivedPackets()
                .filter(new Predicate<PacketData>() {
                    @Override
                    public boolean test(PacketData packetData) {
                        return packetData.getCmdId() == 5
                                && packetData.getKeyId() == WristbandOperations.KEY_ID_65;
                    }
                })
                .timeout(10L, TimeUnit.SECONDS)
                .firstOrError()
                .observeOn(device.scheduler())
                .flatMapObservable(new Function<PacketData, ObservableSource<byte[]>>() {
                    @Override
                    public ObservableSource<byte[]> apply(PacketData packetData) throws Exception {
                        byte[] keyData = packetData.getKeyData();

                        // A keyData[0] of 1 takes the success branch. Byte 1 is an interval used
                        // to derive the first emitted value: interval 4 gives 1000 / 4 = 250,
                        // while zero or a negative byte falls back to 100.
                        boolean success = keyData[0] == 1;
                        if (success) {
                            int interval = keyData[1];
                            if (interval > 0) {
                                observer.emitter.onNext(new int[]{1000 / interval});
                            } else {
                                observer.emitter.onNext(new int[]{100});
                            }

                            // ECG mode is turned on before the data stream is returned and is
                            // turned off again in both the terminate and the dispose hooks.
                            device.setEcgMode(true);
                            return device.ecgData()
                                    .take(33L, TimeUnit.SECONDS);
                        } else {
                            throw new EcgStartFailedException();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        device.setEcgMode(false);

                        device.writePacket(CommandFactory.createMeasureCommand(16, 0, false), callback);
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        device.setEcgMode(false);

                        device.writePacket(CommandFactory.createMeasureCommand(16, 0, false), callback);
                    }
                })
                .subscribe(observer);

        // The start command goes out only after the reply filter is subscribed, so a fast reply
        // cannot be missed. A write failure is routed to the observer.
        try {
            device.writePacket(CommandFactory.createMeasureCommand(16, 0, true), callback);
        } catch (Exception e) {
            observer.deliverError(e);
        }

    }

    /**
     * Builds a command 5 packet with key 0x41 and two zero data bytes, and writes it with a 3000
     * ms timeout.
     */
    private void sendStopCommand() {
        PacketData packetData = new PacketData();
        packetData.setCmdId((byte) 5);
        packetData.setKeyId((byte) 0x41);
        packetData.setKeyData(new byte[]{(byte) 0x00, (byte) 0x00});
        device.writePacketWithTimeout(packetData, 3000L);
    }

    private class EcgObserver extends ResultObserver<byte[], int[]> {

        /**
         * Holds a start frame until the next frame shows whether a stop frame follows it.
         */
        private byte[] pendingPacket;

        private EcgObserver(ObservableEmitter<int[]> emitter, OperationCallback callback) {
            super(emitter, callback);
        }

        @Override
        public void onNext(byte[] bytes) {
            try {
                handlePacket(bytes);
            } catch (Exception e) {
                Exceptions.throwIfFatal(e);
                onError(e);
            }
        }

        private void emitValues(byte[] bytes) {
            // Each pair of bytes becomes one value, and an odd trailing byte is dropped; for
            // example, 7 bytes give 3 values.
            int length = bytes.length / 2;
            int[] values = new int[length];
            for (int i = 0; i < values.length; i++) {
                values[i] = BytesUtil.bytesToInt(bytes, i * 2, 2, true);
            }
            emitter.onNext(values);
        }

        private boolean isStartPacket(@NonNull byte[] bytes) {
            return bytes.length == 8
                    && bytes[0] == (byte) 0xAB
                    && bytes[1] == 0x00
                    && bytes[2] == 0x00
                    && bytes[3] == 0x0F;
        }

        private boolean isStopPacket(@NonNull byte[] bytes) {
            return bytes.length == 15
                    && bytes[0] == 0x05
                    && bytes[1] == 0x00
                    && bytes[2] == 0x41
                    && bytes[3] == 0x00
                    && bytes[4] == 0x0A;
        }

        private void handlePacket(byte[] bytes) {
            // A stop frame after a held start frame ends the measurement, unless byte 5 is 1. In
            // that case the held frame is discarded without being emitted.
            if (pendingPacket != null && isStopPacket(bytes)) {
                if (bytes[5] == 1) {
                    pendingPacket = null;
                } else {
                    // Bytes 6 and 7 of the held frame form an unsigned 16-bit value, and the mask
                    // undoes sign extension. For example, 0x80, 0x00 gives -32768 before the mask
                    // and 32768 after.
                    int ms = (pendingPacket[6] << 8) | (pendingPacket[7] & 0xFF);
                    ms = ms & 0xFFFF;
                    device.setEcgMode(false);
                    byte[] packet = PacketFactory.buildPacket(false, ms);
                    // Write errors are swallowed, so a failed write does not keep onComplete from
                    // running.
                    device.writeBytes(packet)
                            .onErrorComplete()
                            .subscribe();
                    onComplete();
                }
            } else {
                // Otherwise a held frame is first emitted as ordinary data, and then the new frame
                // is either held or emitted.
                if (pendingPacket != null) {
                    emitValues(pendingPacket);
                    pendingPacket = null;
                }
                if (isStartPacket(bytes)) {
                    pendingPacket = bytes;
                } else {
                    emitValues(bytes);
                }
            }
        }

    }

}
