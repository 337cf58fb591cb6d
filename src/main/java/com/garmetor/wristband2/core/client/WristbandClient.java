package com.garmetor.wristband2.core.client;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.bean.ConnectionState;
import com.garmetor.wristband2.operation.OperationCallback;
import com.garmetor.wristband2.packet.PacketData;
import com.garmetor.wristband2.utils.BytesUtil;
import com.garmetor.wristband2.utils.WristbandLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The link to the wristband. Every byte goes through one Transport: send() carries the packets
 * built by PacketFactory out, and the transport hands every notification it receives to
 * Link.onReceived(). The default transport is GattTransport; setTransport() installs another.
 * <p>
 * Received bytes are put together into packets (see PacketFactory); each data packet is acked and
 * its keys are emitted by receivedPackets(). In ECG mode received bytes are passed raw to ecgData()
 * instead, and the ECG operation reads and acks them itself.
 */
public abstract class WristbandClient {

    /**
     * Carries the bytes between this client and the band.
     */
    public interface Transport {

        /** Opens the link to address; the outcome and every received notification go to link. */
        void connect(String address, Link link);

        /** Sends bytes; throws IllegalStateException when they cannot be sent. */
        void send(byte[] bytes);

        void close();
    }

    /**
     * The receive path: what a transport reports, from any thread.
     */
    public interface Link {

        void onConnectionChanged(boolean connected);

        void onReceived(byte[] bytes);
    }

    private static Transport transport;

    private final Subject<PacketData> packets = PublishSubject.<PacketData>create().toSerialized();
    private final Subject<byte[]> ecgBytes = PublishSubject.<byte[]>create().toSerialized();
    private final Subject<ConnectionState> states = BehaviorSubject.createDefault(ConnectionState.DISCONNECTED).toSerialized();
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "wristband-client");
            thread.setDaemon(true);
            return thread;
        }
    }));
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Map<Integer, AckWait> ackWaits = new ConcurrentHashMap<>();
    private final AtomicInteger sequenceId = new AtomicInteger();
    private final Object sendLock = new Object();
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;
    private volatile boolean ecgMode;
    private volatile Link session;
    private volatile String address;

    protected WristbandClient() {
    }

    public static synchronized void setTransport(Transport t) {
        transport = t;
    }

    private static synchronized Transport transport() {
        if (transport == null) {
            transport = new GattTransport(WristbandApplication.getContext());
        }
        return transport;
    }

    /**
     * Connects to the band at address, closing any link before.
     */
    public void connect(final String address) {
        close();
        this.address = address;
        Link link = new Link() {
            @Override
            public void onConnectionChanged(boolean connected) {
                if (session == this) {
                    linkChanged(connected);
                }
            }

            @Override
            public void onReceived(byte[] bytes) {
                if (session == this) {
                    receive(bytes);
                }
            }
        };
        session = link;
        changeState(ConnectionState.CONNECTING);
        transport().connect(address, link);
    }

    public void close() {
        if (session == null) {
            return;
        }
        session = null;
        transport().close();
        linkChanged(false);
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public ConnectionState getConnectionState() {
        return state;
    }

    /** The current state first, then each change. */
    public Observable<ConnectionState> observeConnectionState() {
        return states;
    }

    public String getConnectedAddress() {
        return isConnected() ? address : null;
    }

    protected void onConnectionStateChanged(ConnectionState state) {
        WristbandLog.d("connection " + state + " " + address);
        this.state = state;
    }

    /** Observers hear of a state once the subclasses (the operation queue) have taken it. */
    private void changeState(ConnectionState state) {
        onConnectionStateChanged(state);
        states.onNext(state);
    }

    private void linkChanged(boolean connected) {
        if (connected) {
            if (state != ConnectionState.CONNECTED) {
                changeState(ConnectionState.CONNECTED);
            }
            return;
        }
        ecgMode = false;
        synchronized (buffer) {
            buffer.reset();
        }
        for (AckWait wait : ackWaits.values()) {
            wait.release(true);
        }
        if (state != ConnectionState.DISCONNECTED) {
            changeState(ConnectionState.DISCONNECTED);
        }
    }

    /** Keys of the data packets received from the band. */
    public Observable<PacketData> receivedPackets() {
        return packets;
    }

    /** Raw received bytes while in ECG mode. */
    public Observable<byte[]> ecgData() {
        return ecgBytes;
    }

    public void setEcgMode(boolean ecgMode) {
        synchronized (buffer) {
            buffer.reset();
        }
        this.ecgMode = ecgMode;
    }

    /** A single thread of this client for work on received data. */
    public Scheduler scheduler() {
        return scheduler;
    }

    public Completable writeBytes(final byte[] bytes) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                send(bytes);
            }
        });
    }

    /**
     * Sends packet without waiting for its ack. A write that fails after its operation has
     * finished (a clean-up write on a lost link) is only logged; otherwise it throws.
     */
    public void writePacket(PacketData packet, OperationCallback callback) {
        try {
            send(PacketFactory.buildPacket(packet, nextSequenceId()));
        } catch (RuntimeException e) {
            if (callback == null || !callback.isFinished()) {
                throw e;
            }
            WristbandLog.e(e, "write of a finished operation dropped: " + packet);
        }
    }

    /**
     * Sends packet and waits up to timeoutMillis for the band's ack; throws when it does not come or
     * reports an error.
     */
    public void writePacketWithTimeout(PacketData packet, long timeoutMillis) {
        int seq = nextSequenceId();
        AckWait wait = new AckWait();
        ackWaits.put(seq, wait);
        try {
            send(PacketFactory.buildPacket(packet, seq));
            if (!wait.latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException(new TimeoutException("no ack for " + packet));
            }
            if (wait.error) {
                throw new IllegalStateException("packet refused: " + packet);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            ackWaits.remove(seq);
        }
    }

    private int nextSequenceId() {
        return sequenceId.getAndIncrement() & 0xFFFF;
    }

    private void send(byte[] bytes) {
        if (!isConnected()) {
            throw new IllegalStateException("wristband not connected");
        }
        WristbandLog.d("send " + BytesUtil.toHex(bytes));
        synchronized (sendLock) {
            transport().send(bytes);
        }
    }

    private void receive(byte[] bytes) {
        if (ecgMode) {
            ecgBytes.onNext(bytes);
            return;
        }
        WristbandLog.d("receive " + BytesUtil.toHex(bytes));
        List<byte[]> complete = new ArrayList<>();
        synchronized (buffer) {
            if (buffer.size() == 0 && (bytes.length == 0 || bytes[0] != PacketFactory.MAGIC)) {
                return;
            }
            buffer.write(bytes, 0, bytes.length);
            byte[] all = buffer.toByteArray();
            int i = 0;
            while (all.length - i >= PacketFactory.HEADER_LENGTH) {
                if (all[i] != PacketFactory.MAGIC) {
                    // Out of step: drop the rest and wait for the next header.
                    i = all.length;
                    break;
                }
                int end = i + PacketFactory.HEADER_LENGTH + BytesUtil.bytesToInt(all, i + 2, 2, true);
                if (end > all.length) {
                    break;
                }
                complete.add(Arrays.copyOfRange(all, i, end));
                i = end;
            }
            buffer.reset();
            buffer.write(all, i, all.length - i);
        }
        for (byte[] packet : complete) {
            handlePacket(packet);
        }
    }

    private void handlePacket(byte[] packet) {
        int flags = packet[1];
        int seq = BytesUtil.bytesToInt(packet, 6, 2, true);
        if ((flags & PacketFactory.FLAG_ACK) != 0) {
            AckWait wait = ackWaits.get(seq);
            if (wait != null) {
                wait.release((flags & PacketFactory.FLAG_ERROR) != 0);
            }
            return;
        }
        int length = packet.length - PacketFactory.HEADER_LENGTH;
        List<PacketData> keys = null;
        if (PacketFactory.crc16(packet, PacketFactory.HEADER_LENGTH, length) == BytesUtil.bytesToInt(packet, 4, 2, true)) {
            keys = PacketFactory.parsePayload(Arrays.copyOfRange(packet, PacketFactory.HEADER_LENGTH, packet.length));
        }
        try {
            send(PacketFactory.buildPacket(keys == null, seq));
        } catch (RuntimeException e) {
            WristbandLog.e(e, "ack not sent");
        }
        if (keys != null) {
            for (PacketData key : keys) {
                packets.onNext(key);
            }
        }
    }

    private static class AckWait {

        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile boolean error;

        void release(boolean error) {
            this.error = error;
            latch.countDown();
        }

    }

}
