/*
 * Runs a timed health measurement: it subscribes to replies with command 5 and key 0x24, then
 * writes a start command carrying keyId and durationMinutes. The reply stream lasts
 * durationMinutes minutes, and HealthyDataObserver parses each reply into a HealthyDataResult.
 * When the stream ends, fails or is disposed, a stop command with duration 0 is written for the
 * same keyId.
 */
package com.garmetor.wristband2.operation;

import com.garmetor.wristband2.core.client.WristbandClient;
import com.garmetor.wristband2.core.command.CommandFactory;
import com.garmetor.wristband2.bean.HealthyDataResult;
import com.garmetor.wristband2.exceptions.PacketDataFormatException;
import com.garmetor.wristband2.packet.PacketData;

import io.reactivex.ObservableEmitter;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class HealthyDataOperation extends BaseOperation<HealthyDataResult> {

    public static final int VERSION = 2;

    private final int keyId;
    private final int durationMinutes;

    public HealthyDataOperation(WristbandClient device, int keyId, int durationMinutes) {
        super(device);
        this.keyId = keyId;
        this.durationMinutes = durationMinutes;
    }

    @Override
    protected void doExecute(ObservableEmitter<HealthyDataResult> emitter, final OperationCallback callback) {

        final HealthyDataObserver observer = new HealthyDataObserver(emitter, callback);

        device.receivedPackets()
                .filter(new Predicate<PacketData>() {
                    @Override
                    public boolean test(PacketData packetData) {
                        return packetData.getCmdId() == 5
                                && packetData.getKeyId() == WristbandOperations.KEY_ID_36;
                    }
                })
                .take(durationMinutes, TimeUnit.MINUTES)
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        device.writePacket(CommandFactory.createMeasureCommand(keyId, 0, false), callback);
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        device.writePacket(CommandFactory.createMeasureCommand(keyId, 0, false), callback);
                    }
                })
                .subscribe(observer);

        // Subscribing before writing keeps an early reply from being missed. A write failure goes
        // to the observer.
        try {
            device.writePacket(CommandFactory.createMeasureCommand(keyId, durationMinutes, true), callback);
        } catch (Exception e) {
            observer.deliverError(e);
        }
    }

    private class HealthyDataObserver extends ResultObserver<PacketData, HealthyDataResult> {

        private HealthyDataObserver(ObservableEmitter<HealthyDataResult> emitter, OperationCallback callback) {
            super(emitter, callback);
        }

        @Override
        public void onNext(PacketData packetData) {
            // A parse failure is reported through onError, while fatal errors are rethrown
            // instead.
            try {
                parseResult(packetData);
            } catch (Exception e) {
                Exceptions.throwIfFatal(e);
                onError(e);
            }
        }

        private void parseResult(PacketData packetData) throws PacketDataFormatException {
            byte[] keyData = packetData.getKeyData();
            // At least 11 data bytes are required because bytes 6 through 10 are read. A shorter
            // or null payload raises PacketDataFormatException.
            if (keyData == null
                    || keyData.length < 11) {
                throw new PacketDataFormatException("HealthyRealTimeOperation", packetData);
            }

            HealthyDataResult result = new HealthyDataResult();
            // Each reading is one unsigned byte, so values range from 0 to 255; for example, byte
            // 0xB4 gives 180 rather than -76.
            result.setHeartRate(keyData[6] & 0xFF);
            result.setOxygen(keyData[7] & 0xFF);
            result.setDiastolicPressure(keyData[8] & 0xFF);
            result.setSystolicPressure(keyData[9] & 0xFF);
            result.setRespiratoryRate(keyData[10] & 0xFF);

            emitter.onNext(result);
        }

    }

}
