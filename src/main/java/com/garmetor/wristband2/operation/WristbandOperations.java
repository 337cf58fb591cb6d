/*
 * Adds queued device operations to WristbandClient. Each public method wraps a new operation
 * around this client and hands it to the operation queue, shaping the result into a Completable,
 * Single or Observable. Connection state changes are forwarded to the same queue, with the
 * connected address passed on CONNECTED. The byte constants are key ids that the operations
 * compare against packet key ids.
 */
package com.garmetor.wristband2.operation;

import com.garmetor.wristband2.core.client.WristbandClient;
import com.garmetor.wristband2.core.command.model.ReadType;
import com.garmetor.wristband2.bean.ConnectionState;
import com.garmetor.wristband2.bean.HealthyDataResult;
import com.garmetor.wristband2.packet.PacketData;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public abstract class WristbandOperations extends WristbandClient {

    /**
     * Each name ends with the decimal value of its byte; for example, 0x29 is 41. Suffixed names
     * such as KEY_ID_48_2 repeat the same byte as their base name.
     */
    public static final byte KEY_ID_41 = 0x29;
    /**
     * EcgOperation waits for a command 5 reply with this key before streaming ECG data.
     */
    public static final byte KEY_ID_65 = (byte) 0x41;
    public static final byte KEY_ID_42 = 0x2A;
    public static final byte KEY_ID_48 = 0x30;
    public static final byte KEY_ID_43 = 0x2B;
    public static final byte KEY_ID_66 = (byte) 0x42;
    public static final byte KEY_ID_44 = 0x2C;
    public static final byte KEY_ID_67 = (byte) 0x43;
    public static final byte KEY_ID_45 = 0x2D;
    public static final byte KEY_ID_1 = 0x01;
    public static final byte KEY_ID_46 = 0x2E;
    public static final byte KEY_ID_2 = 0x02;
    public static final byte KEY_ID_47 = 0x2F;
    public static final byte KEY_ID_3 = 0x03;
    public static final byte KEY_ID_48_2 = 0x30;
    public static final byte KEY_ID_4 = 0x04;
    public static final byte KEY_ID_53 = 0x35;
    public static final byte KEY_ID_54 = 0x36;
    public static final byte KEY_ID_55 = 0x37;
    public static final byte KEY_ID_56 = 0x38;
    public static final byte KEY_ID_57 = 0x39;
    public static final byte KEY_ID_58 = 0x3A;
    public static final byte KEY_ID_59 = 0x3B;
    public static final byte KEY_ID_60 = 0x3C;
    public static final byte KEY_ID_1_2 = 0x01;
    public static final byte KEY_ID_61 = 0x3D;
    public static final byte KEY_ID_64 = 0x40;
    public static final byte KEY_ID_2_2 = 0x02;
    public static final byte KEY_ID_65_2 = (byte) 0x41;
    public static final byte KEY_ID_3_2 = 0x03;
    public static final byte KEY_ID_66_2 = (byte) 0x42;
    public static final byte KEY_ID_4_2 = 0x04;
    public static final byte KEY_ID_67_2 = (byte) 0x43;
    public static final byte KEY_ID_5 = 0x05;
    public static final byte KEY_ID_68 = 0x44;
    public static final byte KEY_ID_7 = 0x07;
    public static final byte KEY_ID_70 = 0x46;
    public static final byte KEY_ID_1_3 = 0x01;
    public static final byte KEY_ID_71 = 0x47;
    public static final byte KEY_ID_2_3 = 0x02;
    public static final byte KEY_ID_72 = 0x48;
    public static final byte KEY_ID_1_4 = 0x01;
    public static final byte KEY_ID_73 = 0x49;
    public static final byte KEY_ID_2_4 = 0x02;
    public static final byte KEY_ID_3_3 = 0x03;
    public static final byte KEY_ID_74 = 0x4A;
    public static final byte KEY_ID_4_3 = 0x04;
    public static final byte KEY_ID_75 = 0x4B;
    public static final byte KEY_ID_5_2 = 0x05;
    public static final byte KEY_ID_76 = 0x4C;
    public static final byte KEY_ID_6 = 0x06;
    public static final byte KEY_ID_77 = 0x4D;
    public static final byte KEY_ID_16 = 0x10;
    public static final byte KEY_ID_78 = 0x4E;
    public static final byte KEY_ID_17 = 0x11;
    public static final byte KEY_ID_80 = 0x50;
    public static final byte KEY_ID_18 = 0x12;
    public static final byte KEY_ID_81 = 0x51;
    public static final byte KEY_ID_19 = 0x13;
    public static final byte KEY_ID_82 = 0x52;
    public static final byte KEY_ID_20 = 0x14;
    public static final byte KEY_ID_83 = 0x53;
    public static final byte KEY_ID_21 = 0x15;
    public static final byte KEY_ID_17_2 = 0x11;
    public static final byte KEY_ID_22 = 0x16;
    public static final byte KEY_ID_18_2 = 0x12;
    public static final byte KEY_ID_23 = 0x17;
    public static final byte KEY_ID_19_2 = 0x13;
    public static final byte KEY_ID_24 = 0x18;
    public static final byte KEY_ID_20_2 = 0x14;
    public static final byte KEY_ID_25 = 0x19;
    public static final byte KEY_ID_21_2 = 0x15;
    public static final byte KEY_ID_26 = 0x1A;
    public static final byte KEY_ID_22_2 = 0x16;
    public static final byte KEY_ID_27 = 0x1B;
    public static final byte KEY_ID_32 = 0x20;
    public static final byte KEY_ID_28 = 0x1C;
    public static final byte KEY_ID_1_5 = 0x01;
    public static final byte KEY_ID_32_2 = 0x20;
    public static final byte KEY_ID_5_3 = 0x05;
    public static final byte KEY_ID_33 = 0x21;
    public static final byte KEY_ID_6_2 = 0x06;
    public static final byte KEY_ID_34 = 0x22;
    public static final byte KEY_ID_7_2 = 0x07;
    public static final byte KEY_ID_35 = 0x23;
    public static final byte KEY_ID_8 = 0x08;
    /**
     * HealthyDataOperation keeps only replies with command 5 and this key.
     */
    public static final byte KEY_ID_36 = 0x24;
    public static final byte KEY_ID_32_3 = 0x20;
    public static final byte KEY_ID_37 = 0x25;
    public static final byte KEY_ID_33_2 = 0x21;
    public static final byte KEY_ID_38 = 0x26;
    public static final byte KEY_ID_34_2 = 0x22;
    public static final byte KEY_ID_39 = 0x27;
    public static final byte KEY_ID_35_2 = 0x23;
    public static final byte KEY_ID_40 = 0x28;
    public static final byte KEY_ID_36_2 = 0x24;

    /**
     * Every operation method below goes through this one queue, which also receives connection
     * events.
     */
    private OperationQueue queue = new DefaultOperationQueue();

    protected WristbandOperations() {
        super();
    }

    /**
     * 发送数据，不需要响应
     */
    public Completable sendPacket(PacketData packet) {
        // ignoreElements keeps only completion or error, which matches SendPacketOperation, since
        // it emits no items.
        return queue.enqueue(new SendPacketOperation(this, packet))
                .ignoreElements();
    }

    /**
     * 测量心电
     */
    public Observable<int[]> measureEcg() {
        // The first array holds one rate value, and the following arrays hold 16-bit values
        // decoded from ECG frames.
        return queue.enqueue(new EcgOperation(this));
    }

    /**
     * 发送数据，并返回响应的数据
     */
    public Single<PacketData> sendForResponse(PacketData packet, PacketData expectedResponse) {
        // singleOrError fails with NoSuchElementException if the operation completes without a
        // value, and with IllegalArgumentException if it emits more than one.
        return queue.enqueue(new SendForResponseOperation(this, packet, expectedResponse))
                .singleOrError();
    }

    /**
     * 读指定数据
     */
    public Single<List<byte[]>> readPackets(byte keyId, ReadType readType) {
        // The same single-value rule applies, so the whole packet list must arrive as exactly one
        // item.
        return queue.enqueue(new ReadPacketsOperation(this, keyId, readType))
                .singleOrError();
    }

    /**
     * 读接下来数据
     */
    public Single<List<byte[]>> readAllPackets(ReadType readType) {
        // The same single-value rule applies to the list of packets read here.
        return queue.enqueue(new ReadAllPacketsOperation(this, readType))
                .singleOrError();
    }

    /**
     * 测量健康数据
     *
     * @param keyId            健康数据类型
     * @param durationMinutes  运行时长，Minutes
     */
    public Observable<HealthyDataResult> measureHealthy(int keyId, int durationMinutes) {
        // Emits one result per matching reply until durationMinutes elapse. keyId is sent in both
        // the start command and the stop command.
        return queue.enqueue(new HealthyDataOperation(this, keyId, durationMinutes));
    }

    @Override
    protected void onConnectionStateChanged(ConnectionState state) {
        // The superclass is updated before the queue is told. States other than CONNECTED and
        // DISCONNECTED are not forwarded.
        super.onConnectionStateChanged(state);
        if (state == ConnectionState.CONNECTED) {
            // getConnectedAddress is read at the moment CONNECTED arrives and is passed to the
            // queue.
            queue.onConnected(getConnectedAddress());
        } else if (state == ConnectionState.DISCONNECTED) {
            queue.onDisconnected();
        }
    }

}
