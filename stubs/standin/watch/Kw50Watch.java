/*
 * Watch stand-in: a KW50 band (app watch type 23) for runs without a device. It stands in for the
 * band at the far end of the KW50 link: installed with WristbandClient.setTransport(watch), it takes
 * the SDK's packets and answers them in the band's bytes (8-byte header AB|flags|len|crc16|seq,
 * payload cmd|00|key|len|data, notifications of at most 20 bytes). It holds the records a run gives
 * it (steps, sleep, heart rate), keeps the settings, weather, notifications and files it is sent.
 */
package standin.watch;

import com.garmetor.wristband2.core.client.WristbandClient;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Kw50Watch implements WristbandClient.Transport {

    public static final String NAME = "KW50";
    public static final String ADDRESS = "C0:50:00:00:23:01";

    // settings blocks in the order of the config reply, by settings key
    private static final int[][] BLOCKS = {{5, 5}, {6, 6}, {7, 7}, {8, 5}, {9, 6}};

    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "kw50-watch");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, List<byte[]>> records = new TreeMap<>();
    private final Map<Integer, byte[]> settings = new TreeMap<>();
    private volatile WristbandClient.Link link;
    private int seq;
    private ByteArrayOutputStream file;
    private byte[] fileHead;

    public volatile String version = "1.0.0";
    public volatile int features = 0x03; // weather, extended do-not-disturb
    /** When set, the band acks but answers no request (a lost reply). */
    public volatile boolean silent;
    public volatile byte[] time, weather, firmware, userInfo, target, alarms;
    public volatile int finds, resets, reads, errorAcks, acks, refusals;
    public final List<String> notifications = Collections.synchronizedList(new ArrayList<String>());
    public final List<byte[]> faces = Collections.synchronizedList(new ArrayList<byte[]>());

    public Kw50Watch() {
        for (int[] b : BLOCKS) {
            settings.put(b[0], new byte[b[1]]);
        }
    }

    /** A half-hour of walking starting at time (s since 1970). */
    public Kw50Watch steps(long time, int steps, int meters, int kcal) {
        return record(2, u32(time), u16(steps), u16(meters), u16(kcal));
    }

    /** A sleep phase: 1 deep, 2 light, 3 awake. */
    public Kw50Watch sleep(long time, int minutes, int state) {
        return record(3, u32(time), u16(minutes), new byte[]{(byte) state});
    }

    public Kw50Watch heartRate(long time, int bpm) {
        return record(4, u32(time), new byte[]{(byte) bpm});
    }

    private synchronized Kw50Watch record(int key, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        records.computeIfAbsent(key, k -> new ArrayList<>()).add(out.toByteArray());
        return this;
    }

    public byte[] setting(int key) {
        return settings.get(key);
    }

    // ---- the link

    @Override
    public void connect(final String address, final WristbandClient.Link l) {
        link = l;
        radio.execute(() -> l.onConnectionChanged(ADDRESS.equalsIgnoreCase(address)));
    }

    @Override
    public void send(final byte[] bytes) {
        final WristbandClient.Link l = link;
        if (l == null) {
            throw new IllegalStateException("no link");
        }
        final byte[] copy = bytes.clone();
        radio.execute(() -> receive(l, copy));
    }

    @Override
    public void close() {
        link = null;
    }

    /** The band walks out of range. */
    public void dropLink() {
        final WristbandClient.Link l = link;
        link = null;
        if (l != null) {
            radio.execute(() -> l.onConnectionChanged(false));
        }
    }

    /** Puts raw bytes on the air, as a notification of the band. */
    public void deliver(final byte[] raw) {
        final WristbandClient.Link l = link;
        radio.execute(() -> l.onReceived(raw));
    }

    /** The band sends a data packet of its own. */
    public void notify(final int cmd, final int key, final byte[] data) {
        final WristbandClient.Link l = link;
        radio.execute(() -> reply(l, cmd, key, data));
    }

    /** Waits until everything the band was given has been handled, and the phone's answers to it too. */
    public void settle() {
        try {
            for (int i = 0; i < 3; i++) {
                radio.submit(() -> { }).get(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- what the band does with a packet

    private void receive(WristbandClient.Link l, byte[] b) {
        if (l != link || b.length < 8 || (b[0] & 0xFF) != 0xAB) {
            return;
        }
        if ((b[1] & 0x10) != 0) {
            // the phone's ack of a packet of the band
            if ((b[1] & 0x20) != 0) refusals++;
            else acks++;
            return;
        }
        int len = u16(b, 2);
        boolean good = b.length == 8 + len && crc(b, 8, len) == u16(b, 4) && len >= 2;
        byte[] ack = new byte[8];
        ack[0] = (byte) 0xAB;
        ack[1] = (byte) (good ? 0x10 : 0x30);
        ack[6] = b[6];
        ack[7] = b[7];
        l.onReceived(ack);
        if (!good) {
            errorAcks++;
            return;
        }
        int cmd = b[8];
        for (int i = 10; i + 3 <= b.length; ) {
            int key = b[i] & 0xFF;
            int n = u16(b, i + 1);
            handle(l, cmd, key, Arrays.copyOfRange(b, i + 3, Math.min(b.length, i + 3 + n)));
            i += 3 + n;
        }
    }

    private synchronized void handle(WristbandClient.Link l, int cmd, int key, byte[] d) {
        if (cmd == 1) {
            if (key == 1 && !silent) {
                ByteArrayOutputStream c = new ByteArrayOutputStream();
                for (int[] blk : BLOCKS) {
                    c.write(settings.get(blk[0]), 0, blk[1]);
                }
                c.write(features);
                byte[] v = version.getBytes(StandardCharsets.US_ASCII);
                c.write(v, 0, v.length);
                reply(l, 1, 1, c.toByteArray());
            } else if (key == 2) {
                finds++;
            } else if (key == 3) {
                resets++;
                records.clear();
            }
        } else if (cmd == 2) {
            if (key == 1) time = d;
            else if (key == 2) alarms = d;
            else if (key == 3) userInfo = d;
            else if (key == 4) target = d;
            else if (settings.containsKey(key)) settings.put(key, d);
        } else if (cmd == 3) {
            if (key == 1) notifications.add((d[0] & 0xFF) + ":" + new String(d, 1, d.length - 1, StandardCharsets.UTF_8));
            else if (key == 2) weather = d;
        } else if (cmd == 5 && key < 0x10 && !silent) {
            reads++;
            for (Map.Entry<Integer, List<byte[]>> e : records.entrySet()) {
                if (key == 1 || key == e.getKey()) {
                    for (byte[] r : e.getValue()) {
                        reply(l, 5, e.getKey(), r);
                    }
                }
            }
            reply(l, 5, key, new byte[0]);
        } else if (cmd == 7 && !silent) {
            file(l, key, d);
        }
    }

    private void file(WristbandClient.Link l, int key, byte[] d) {
        if (key == 1) {
            fileHead = d;
            file = new ByteArrayOutputStream();
            reply(l, 7, 1, new byte[]{(byte) (d.length == 7 && (d[0] == 1 || d[0] == 2) ? 1 : 0)});
        } else if (key == 2 && file != null && u32(d, 0) == file.size()) {
            file.write(d, 4, d.length - 4);
        } else if (key == 3 && file != null) {
            byte[] all = file.toByteArray();
            boolean ok = u32(fileHead, 1) == all.length && u16(fileHead, 5) == crc(all, 0, all.length);
            if (ok && fileHead[0] == 1) {
                firmware = all;
            } else if (ok) {
                faces.add(all);
            }
            file = null;
            reply(l, 7, 3, new byte[]{(byte) (ok ? 1 : 0)});
        }
    }

    /** Sends one data packet in 20-byte notifications. */
    private void reply(WristbandClient.Link l, int cmd, int key, byte[] data) {
        int len = 5 + data.length;
        byte[] p = new byte[8 + len];
        p[0] = (byte) 0xAB;
        put16(p, 2, len);
        put16(p, 6, seq++);
        p[8] = (byte) cmd;
        p[10] = (byte) key;
        put16(p, 11, data.length);
        System.arraycopy(data, 0, p, 13, data.length);
        put16(p, 4, crc(p, 8, len));
        for (int i = 0; i < p.length; i += 20) {
            l.onReceived(Arrays.copyOfRange(p, i, Math.min(p.length, i + 20)));
        }
    }

    // ---- bytes

    /** CRC-16/CCITT-FALSE (KctWatch's FunDo frames use it too). */
    public static int crc(byte[] b, int off, int len) {
        int c = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            c ^= (b[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
            }
        }
        return c & 0xFFFF;
    }

    private static int u16(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    private static long u32(byte[] b, int i) {
        return ((long) u16(b, i) << 16) | u16(b, i + 2);
    }

    private static void put16(byte[] b, int i, int v) {
        b[i] = (byte) (v >> 8);
        b[i + 1] = (byte) v;
    }

    private static byte[] u16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static byte[] u32(long v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
