/*
 * Drives the band library through its public manager against a scripted watch set as its
 * transport. The tests check how incoming notifications are framed into packets, and how the
 * operation queue handles silence, malformed payloads and a lost link. connect() installs a fresh
 * watch and waits for a connected band before each test, and reset() closes the link after it.
 * Bytes reach the app through watch.deliver or watch.notify. The watch's counters (acks,
 * errorAcks, refusals, finds) record what the band sent back, and most tests call watch.settle()
 * before reading them.
 */
package com.king.world.linkto.sports.watch.kw50;

import static com.king.world.linkto.sports.watch.kw50.Kw50Run.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.WristbandManager;
import com.garmetor.wristband2.bean.ConnectionState;
import com.garmetor.wristband2.bean.HealthyDataResult;
import com.garmetor.wristband2.core.client.PacketFactory;
import com.garmetor.wristband2.core.command.model.ReadType;
import com.garmetor.wristband2.exceptions.PacketDataFormatException;
import com.garmetor.wristband2.packet.PacketData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.watch.Kw50Watch;

/** The KW50 link below the app: packet framing, and the operation queue's error paths. */
@RunWith(RobolectricTestRunner.class)
public class Kw50LinkTest {

    private Kw50Watch watch;
    private WristbandManager band;

    @Before
    public void connect() {
        watch = Kw50Run.install();
        band = WristbandApplication.getWristbandManager();
        band.connect(Kw50Watch.ADDRESS);
        // Waits up to 3 s for both the link and the watch's time field, so every test starts with
        // the connect-time exchange already done.
        until(3000, () -> band.isConnected() && watch.time != null);
    }

    @After
    public void reset() {
        // Undoes the computation-scheduler handler that the timeout test installs; without this,
        // later tests would run their timeouts on a clock nobody advances.
        RxJavaPlugins.reset();
        Kw50Run.reset();
    }

    /**
     * Builds a complete wire packet with the library's own framing, so the tests feed the receiver
     * exactly what a real reply would hold; seq is the packet's sequence number.
     */
    private static byte[] frame(int cmd, int key, byte[] data, int seq) {
        return PacketFactory.buildPacket(new PacketData(cmd, key, data), seq);
    }

    /**
     * Concatenates packets so that several frames arrive as a single notification.
     */
    private static byte[] join(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    // ---- framing

    @Test
    public void framing_aReplySplitInto20ByteNotificationsIsPutTogetherAndAcked() {
        // The long version text makes the reply larger than one 20-byte notification, so the
        // receiver has to join pieces before parsing, and must ack the whole reply once.
        watch.version = "KW50_V2.3.4-long-version-text";
        assertEquals("KW50_V2.3.4-long-version-text", band.requestWristbandConfig().blockingGet().getWristbandVersion().getVersion());
        assertTrue(band.getWristbandConfig().getWristbandVersion().isWeatherEnabled());
        watch.settle();
        assertEquals(1, watch.acks);
        assertEquals(0, watch.errorAcks);
    }

    @Test
    public void framing_twoPacketsInOneNotificationAndNoiseBeforeAHeader() {
        TestObserver<PacketData> got = band.receivedPackets().test();
        // Three bytes with no header come first; the receiver has to skip them and still find the
        // two frames delivered next.
        watch.deliver(new byte[]{0x01, 0x02, 0x03});
        watch.deliver(join(frame(5, 0x24, new byte[]{1}, 7), frame(5, 0x24, new byte[]{2, 3}, 8)));
        watch.settle();
        got.assertValueCount(2);
        // The second packet carries {2, 3}, so a length of 2 shows it was split off at the right
        // boundary rather than merged with the first.
        assertEquals(2, got.values().get(1).getKeyData().length);
        assertEquals(2, watch.acks);
    }

    @Test
    public void framing_aPacketWithABadChecksumIsRefusedAndDropped() {
        TestObserver<PacketData> got = band.receivedPackets().test();
        byte[] bad = frame(5, 0x24, new byte[]{1, 2, 3}, 9);
        // XOR with 0x55 always changes the last byte, so the checksum no longer matches whatever
        // that byte held.
        bad[bad.length - 1] ^= 0x55;
        watch.deliver(bad);
        // a header that promises more than a packet holds: its payload does not parse
        byte[] shortKey = frame(5, 0x24, new byte[]{1, 2, 3}, 10);
        shortKey[12] = 9;
        // Recomputes the CRC over everything from byte 8 onward and stores it high byte then low
        // byte in bytes 4 and 5. The tampered packet therefore passes the checksum, and only the
        // payload check can refuse it.
        shortKey[4] = (byte) (PacketFactory.crc16(shortKey, 8, shortKey.length - 8) >> 8);
        shortKey[5] = (byte) PacketFactory.crc16(shortKey, 8, shortKey.length - 8);
        watch.deliver(shortKey);
        watch.settle();
        got.assertNoValues();
        // Both bad packets count as refusals, and neither reaches receivedPackets subscribers.
        assertEquals(2, watch.refusals);
    }

    @Test
    public void framing_theBandTakesTheAppsCommandsAndRecords() {
        band.findWristband().blockingAwait();
        // With nothing recorded on the watch, a read finishes with an empty list rather than
        // waiting or failing.
        List<byte[]> none = band.readPackets(ReadType.KEY_STEP, ReadType.HEALTHY).blockingGet();
        assertEquals(0, none.size());
        watch.steps(1700000000L, 100, 70, 5).heartRate(1700000000L, 66);
        List<byte[]> all = band.readAllPackets(ReadType.HEALTHY).blockingGet();
        assertEquals(2, all.size());
        // Records come back in the order the watch stored them: the step record first, identified
        // by its first byte.
        assertEquals(ReadType.KEY_STEP, all.get(0)[0]);
        assertEquals(11, all.get(0).length);
        watch.settle();
        assertEquals(1, watch.finds);
        assertEquals(0, watch.errorAcks);
    }

    // ---- the operation queue's error paths

    @Test
    public void queue_aReadTheBandDoesNotAnswerTimesOutAndTheQueueGoesOn() throws Exception {
        // A TestScheduler replaces the computation scheduler, so the queue's timeout fires when
        // the test advances virtual time, not after real seconds.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        watch.silent = true;
        TestObserver<List<byte[]>> read = band.readAllPackets(ReadType.HEALTHY).test();
        until(3000, () -> {
            // Each poll moves the virtual clock 11 s while the silent watch never answers, until
            // the timeout error reaches the observer.
            clock.advanceTimeBy(11, TimeUnit.SECONDS);
            return read.errorCount() > 0;
        });
        read.assertError(TimeoutException.class);
        watch.silent = false;
        // A find issued after the timeout still goes through, which shows the failed read was
        // removed from the queue.
        band.findWristband().blockingAwait(3, TimeUnit.SECONDS);
        watch.settle();
        assertEquals(1, watch.finds);
    }

    @Test
    public void queue_aMalformedPacketEndsTheOperationWithAFormatError() {
        // The measurement streams results; the good reply is re-sent on each poll until one value
        // arrives, whose 75 comes back as the heart rate.
        TestObserver<HealthyDataResult> measure = band.measureHealthy(2, 1).test();
        byte[] good = {0, 0, 0, 0, 0, 0, 75, 98, 80, 120, 16};
        until(3000, () -> {
            watch.notify(5, 0x24, good);
            watch.settle();
            return measure.valueCount() > 0;
        });
        assertEquals(75, measure.values().get(0).getHeartRate());
        // A 3-byte payload on the same command and key does not parse, so the stream ends with a
        // format error. The following find shows the queue went on.
        watch.notify(5, 0x24, new byte[]{1, 2, 3});
        until(3000, () -> measure.errorCount() > 0);
        measure.assertError(PacketDataFormatException.class);
        band.findWristband().blockingAwait(3, TimeUnit.SECONDS);
    }

    @Test
    public void queue_aLostLinkFailsTheRunningAndWaitingOperationsAndLaterOnesAtOnce() {
        // Keeps the read unanswered, so the find queued after it is still waiting when the link
        // drops.
        watch.silent = true;
        TestObserver<List<byte[]>> running = band.readAllPackets(ReadType.HEALTHY).test();
        TestObserver<Void> waiting = band.findWristband().test();
        TestObserver<ConnectionState> states = band.observeConnectionState().test();
        watch.dropLink();
        // observers hear of the loss once the queue has taken it
        until(3000, () -> running.errorCount() > 0 && waiting.errorCount() > 0
                && states.values().contains(ConnectionState.DISCONNECTED));
        running.assertError(IllegalStateException.class);
        waiting.assertError(IllegalStateException.class);
        // Once the loss is known, a new operation fails straight away instead of being queued.
        band.findWristband().test().assertError(IllegalStateException.class);
        // No find ever reached the watch: the queued one failed before it was sent.
        assertEquals(0, watch.finds);
    }
}
