// Stand-in for a KCT watch (app watch types 13-21): a device, not a rebuilt SDK. It sits at the KCT link seam
// (KCTBluetoothManager.Link, installed with KCTBluetoothManager.setLink) and holds the data a run gives it: steps by
// hour, sleep, heart rates, blood pressure, oxygen, temperatures, workouts with GPS points, battery and firmware
// version. It answers each command the app sends in the frames KCTBluetoothCommand reads (key frames AB key body,
// FunDo frames BA ...), and sends the watch-initiated events on request. Its replies and events run on the main
// looper, one after another, as a radio delivers them.
package standin.watch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.KCTDFUServiceController;
import com.valbelia.bluetooth.callback.IDFUProgressCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's frames reach answer() only through send() while connected, each posted to the main
 * looper, and every reply goes out through event(), which drops it once connected is false or no
 * link callback is set. Accepting key 0x11 arms a flag that the next lose() turns into bootloader
 * mode, so later scans and connects see DfuTarg at dfuAddress(). upgrade() does nothing if no
 * listener from setDfuListener() is set when its posted step runs. It completes only in bootloader
 * mode, in range, at dfuAddress() and with an existing package file, and then leaves bootloader
 * mode with updateTo as version. Keys 0x32 and 0x33 wipe every stored history.
 */
public class KctWatch implements KCTBluetoothManager.Link {
    public static final String ADDRESS = "C0:11:22:33:44:55";
    public static final String DFU_NAME = "DfuTarg";

    public final String name;
    public final String address;
    public int battery = 80;
    public int braceletType = 1;
    public int platformCode = 773;
    public String version = "V1.0.0";
    /** The version the watch runs after a firmware update. */
    public String updateTo = "V1.0.1";

    /** Steps per hour start (seconds): step, calorie (0.1 kcal), distance (m). */
    public final TreeMap<Long, int[]> steps = new TreeMap<>();
    /** Sleep changes (seconds): mode (0 awake, 1 light, 2 deep). */
    public final TreeMap<Long, Integer> sleep = new TreeMap<>();
    public final TreeMap<Long, Integer> hearts = new TreeMap<>();
    public final List<int[]> pressures = new ArrayList<>();
    public final List<Integer> oxygens = new ArrayList<>();
    /** Body temperatures (seconds): degrees. */
    public final TreeMap<Long, Double> temperatures = new TreeMap<>();
    public final List<Workout> workouts = new ArrayList<>();

    /** What the app sent, frame by frame; settings by their key; the sport summary the app sent back. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    public final Map<Integer, byte[]> settings = new TreeMap<>();
    public long[] sportInfo;
    public boolean inRange = true;
    public boolean connected;
    /** Rebooted into its bootloader: it advertises as DfuTarg at its address plus one. */
    public boolean bootloader;
    public int upgrades;

    private final Handler main = new Handler(Looper.getMainLooper());
    private KCTBluetoothManager.LinkCallback scan;
    private KCTBluetoothManager.LinkCallback link;
    private IDFUProgressCallback dfu;
    private boolean bootloaderAfterDisconnect;
    private boolean upgrading;

    public static class Workout {
        public int type;
        public long start;
        public long step, seconds, distance, calorie;
        public int avgHeart, avgFrequency, avgPace;
        public int[] hearts = new int[0];
        /** latitude, longitude, altitude per point. */
        public double[][] gps = new double[0][];
    }

    public KctWatch(String name) {
        this(name, ADDRESS);
    }

    public KctWatch(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String dfuAddress() {
        int last = (Integer.parseInt(address.substring(15), 16) + 1) & 0xFF;
        return address.substring(0, 15) + String.format(Locale.US, "%02X", last);
    }

    private String currentAddress() {
        return bootloader ? dfuAddress() : address;
    }

    /** Its advertisement: flags, service 0xFF01, name, manufacturer data 0x0056 with its address. */
    public byte[] advertisement() {
        String n = bootloader ? DFU_NAME : name;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(2); b.write(0x01); b.write(0x06);
        b.write(3); b.write(0x03); b.write(0x01); b.write(0xFF);
        b.write(n.length() + 1); b.write(0x09); b.write(n.getBytes(), 0, n.length());
        b.write(9); b.write(0xFF); b.write(0x56); b.write(0x00);
        for (String part : currentAddress().split(":")) {
            b.write(Integer.parseInt(part, 16));
        }
        return b.toByteArray();
    }

    private void advertise() {
        final KCTBluetoothManager.LinkCallback cb = scan;
        if (cb != null && inRange && !connected) {
            final BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(currentAddress());
            final byte[] adv = advertisement();
            main.post(() -> cb.onScan(device, -55, adv));
        }
    }

    // ---- the link ----

    @Override
    public void startScan(int scanMode, boolean legacy, KCTBluetoothManager.LinkCallback callback) {
        scan = callback;
        advertise();
    }

    @Override
    public void stopScan() {
        scan = null;
    }

    @Override
    public void connect(BluetoothDevice device, KCTBluetoothManager.LinkCallback callback) {
        link = callback;
        callback.onState(KCTBluetoothManager.STATE_CONNECTING);
        main.post(() -> {
            if (!inRange || connected || !device.getAddress().equalsIgnoreCase(currentAddress())) {
                callback.onState(KCTBluetoothManager.STATE_DISCONNECTED);
                return;
            }
            connected = true;
            callback.onState(KCTBluetoothManager.STATE_CONNECTED);
            if (!bootloader) {
                event(key(0x41, (byte) battery));
                event(key(0x13, new Bytes().u8(braceletType).u16(platformCode).raw(version.getBytes()).toByteArray()));
            }
        });
    }

    @Override
    public boolean send(byte[] frame) {
        if (!connected) {
            return false;
        }
        received.add(frame);
        main.post(() -> answer(frame));
        return true;
    }

    @Override
    public void disconnect() {
        if (connected) {
            lose();
        }
    }

    @Override
    public void hidDisconnect(BluetoothDevice device) {
    }

    @Override
    public KCTDFUServiceController upgrade(String path, String address) {
        KCTDFUServiceController controller = new KCTDFUServiceController(() -> main.post(() -> {
            if (upgrading && dfu != null) {
                upgrading = false;
                dfu.onDfuAborted(address);
            }
        }));
        if (upgrading) {
            return controller; // a second start while one runs joins the running one
        }
        upgrading = true;
        main.post(() -> {
            IDFUProgressCallback l = dfu;
            if (l == null) {
                upgrading = false;
                return;
            }
            l.onDeviceConnecting(address);
            if (!bootloader || !inRange || !address.equalsIgnoreCase(dfuAddress()) || !new File(path).isFile()) {
                upgrading = false;
                l.onError(address, 4096, 1, "no DFU target at " + address + " or no package at " + path);
                return;
            }
            upgrades++;
            l.onDeviceConnected(address);
            l.onDfuProcessStarting(address);
            l.onDfuProcessStarted(address);
            for (int p = 25; p <= 100; p += 25) {
                l.onProgressChanged(address, p, p / 25f, p / 25f, 4, 1);
            }
            l.onDeviceDisconnecting(address);
            bootloader = false;
            version = updateTo;
            upgrading = false;
            l.onDeviceDisconnected(address);
            l.onDfuCompleted(address);
        });
        return controller;
    }

    @Override
    public void setDfuListener(IDFUProgressCallback callback) {
        dfu = callback;
    }

    // ---- what the watch does by itself ----

    /** The link drops (out of range, Bluetooth off): the app sees a disconnect. */
    public void lose() {
        connected = false;
        if (bootloaderAfterDisconnect) {
            bootloaderAfterDisconnect = false;
            bootloader = true;
        }
        KCTBluetoothManager.LinkCallback cb = link;
        if (cb != null) {
            main.post(() -> cb.onState(KCTBluetoothManager.STATE_DISCONNECTED));
        }
        main.post(this::advertise);
    }

    /** Back in range: a running scan hears it. */
    public void comeBack() {
        inRange = true;
        advertise();
    }

    public void findPhone() {
        event(key(0x51, (byte) 1));
    }

    /** 0x46 opened, 0x47 shoot, 0x48 closed. */
    public void camera(int key) {
        event(key(key, (byte) 1));
    }

    public void hangUp() {
        event(funDo(0x0D, 0x02, new byte[0]));
    }

    public void gpsStart() {
        event(funDo(0x19, 0x01, new byte[0]));
    }

    public void gpsEnd() {
        event(funDo(0x19, 0x05, new byte[0]));
    }

    public void liveTemperature(long time, double degrees) {
        Bytes b = new Bytes();
        temperature(b, time, degrees);
        event(funDo(0x12, 0x03, b.toByteArray()));
    }

    private void event(byte[] frame) {
        KCTBluetoothManager.LinkCallback cb = link;
        if (connected && cb != null) {
            main.post(() -> cb.onReceive(frame));
        }
    }

    // ---- answers ----

    private void answer(byte[] f) {
        if (f.length >= 13 && (f[0] & 0xFF) == 0xBA) {
            int type = f[3] & 0xFF, sub = f[4] & 0xFF;
            if (type == 0x12 && sub == 0x06) {
                settings.put(0x1206, slice(f, 13));
                event(funDo(0x12, 0x07, new byte[0]));
            } else if (type == 0x19 && sub == 0x06) {
                Bytes p = new Bytes(slice(f, 13));
                sportInfo = new long[]{p.u32(), p.u32(), p.u32()};
            }
            return;
        }
        if (f.length < 2 || (f[0] & 0xFF) != 0xAB) {
            return;
        }
        int key = f[1] & 0xFF;
        byte[] body = slice(f, 2);
        switch (key) {
            case 0xA3: {
                long day = day(body);
                Bytes b = new Bytes();
                for (Map.Entry<Long, int[]> e : steps.subMap(day, day + 86400).entrySet()) {
                    date(b, e.getKey(), false);
                    b.u32(e.getValue()[0]).u32(e.getValue()[1]).u32(e.getValue()[2]);
                }
                event(key(0xA3, b.toByteArray()));
                long today = dayStart(System.currentTimeMillis() / 1000);
                int[] total = new int[3];
                for (int[] v : steps.subMap(today, today + 86400).values()) {
                    for (int i = 0; i < 3; i++) total[i] += v[i];
                }
                event(key(0xAC, new Bytes().u32(total[0]).u32(total[1]).u32(total[2]).toByteArray()));
                break;
            }
            case 0xA2: {
                // the night that starts on that day: changes from 21:00 to 21:00 the next day
                long from = day(body) + 21 * 3600;
                Bytes b = new Bytes();
                for (Map.Entry<Long, Integer> e : sleep.subMap(from, from + 86400).entrySet()) {
                    Calendar c = cal(e.getKey());
                    b.u8(e.getValue()).u8(c.get(Calendar.HOUR_OF_DAY)).u8(c.get(Calendar.MINUTE));
                }
                byte[] entries = b.toByteArray();
                event(entries.length == 0 ? key(0xA2) : key(0xA2, new Bytes().u8(body[0]).u8(body[1]).u8(body[2]).raw(entries).toByteArray()));
                break;
            }
            case 0xA4: {
                long day = day(body);
                Bytes b = new Bytes();
                for (Map.Entry<Long, Integer> e : hearts.subMap(day, day + 86400).entrySet()) {
                    date(b, e.getKey(), true);
                    b.u8(e.getValue());
                }
                event(key(0xA4, b.toByteArray()));
                // the measurements kept since the last sync go with the heart history
                for (int[] p : pressures) {
                    event(key(0xB1, (byte) p[0], (byte) p[1]));
                }
                for (int o : oxygens) {
                    event(key(0xB2, (byte) o));
                }
                Bytes t = new Bytes();
                for (Map.Entry<Long, Double> e : temperatures.entrySet()) {
                    temperature(t, e.getKey(), e.getValue());
                }
                event(funDo(0x12, 0x02, t.toByteArray()));
                break;
            }
            case 0xA5: {
                long day = day(body);
                List<Workout> list = new ArrayList<>();
                for (Workout w : workouts) {
                    if (w.start >= day && w.start < day + 86400) list.add(w);
                }
                Bytes b = new Bytes();
                if (!list.isEmpty()) {
                    b.u8(list.size());
                    for (Workout w : list) {
                        b.u8(w.type).u32(w.start).u32(w.step).u32(w.seconds).u8(w.avgHeart).u32(w.distance).u32(w.calorie)
                                .u16(w.avgFrequency).u16(w.avgPace).u16(w.hearts.length);
                        for (int h : w.hearts) b.u8(h);
                        b.u16(w.gps.length);
                        for (double[] g : w.gps) {
                            b.u32(Math.round(g[0] * 1e6)).u32(Math.round(g[1] * 1e6)).u16((int) g[2]);
                        }
                    }
                }
                event(funDo(0x0A, 0xBA, b.toByteArray()));
                break;
            }
            case 0xB6:
                event(key(0xB6));
                break;
            case 0x11:
                // takes the update: after the link goes it restarts in its bootloader
                bootloaderAfterDisconnect = true;
                event(key(0x11, (byte) 1));
                break;
            case 0x32:
            case 0x33:
                steps.clear();
                sleep.clear();
                hearts.clear();
                pressures.clear();
                oxygens.clear();
                temperatures.clear();
                workouts.clear();
                event(key(key, (byte) 1));
                break;
            default:
                if (key >= 0x20 && key <= 0x31) {
                    settings.put(key, body);
                    event(key(key, (byte) 1));
                }
        }
    }

    private static void temperature(Bytes b, long time, double degrees) {
        b.u32(time).u16((int) Math.round(degrees * 100)).u16(0).u16(0).u8(0);
    }

    // ---- bytes ----

    private static byte[] slice(byte[] f, int from) {
        byte[] b = new byte[Math.max(0, f.length - from)];
        System.arraycopy(f, from, b, 0, b.length);
        return b;
    }

    private static byte[] key(int key, byte... body) {
        byte[] f = new byte[2 + body.length];
        f[0] = (byte) 0xAB;
        f[1] = (byte) key;
        System.arraycopy(body, 0, f, 2, body.length);
        return f;
    }

    static byte[] funDo(int type, int sub, byte[] payload) {
        byte[] f = new byte[13 + payload.length];
        f[0] = (byte) 0xBA;
        f[1] = 1;
        f[3] = (byte) type;
        f[4] = (byte) sub;
        f[9] = (byte) payload.length;
        f[10] = (byte) (payload.length >> 8);
        int crc = Kw50Watch.crc(payload, 0, payload.length);
        f[11] = (byte) crc;
        f[12] = (byte) (crc >> 8);
        System.arraycopy(payload, 0, f, 13, payload.length);
        return f;
    }

    private static Calendar cal(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c;
    }

    static long dayStart(long seconds) {
        Calendar c = cal(seconds);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Start of the day a sync asks for (yy MM dd HH mm ss). */
    private static long day(byte[] body) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + (body[0] & 0xFF), (body[1] & 0xFF) - 1, body[2] & 0xFF);
        return c.getTimeInMillis() / 1000;
    }

    /** yy MM dd HH, and mm ss when full. */
    private static void date(Bytes b, long seconds, boolean full) {
        Calendar c = cal(seconds);
        b.u8(c.get(Calendar.YEAR) % 100).u8(c.get(Calendar.MONTH) + 1).u8(c.get(Calendar.DAY_OF_MONTH)).u8(c.get(Calendar.HOUR_OF_DAY));
        if (full) {
            b.u8(c.get(Calendar.MINUTE)).u8(c.get(Calendar.SECOND));
        }
    }

    /** Little-endian writer and reader. */
    static class Bytes extends ByteArrayOutputStream {
        private int p;

        Bytes() {
        }

        Bytes(byte[] data) {
            write(data, 0, data.length);
        }

        Bytes u8(int v) { write(v & 0xFF); return this; }
        Bytes u16(int v) { return u8(v).u8(v >> 8); }
        Bytes u32(long v) { return u16((int) v).u16((int) (v >> 16)); }
        Bytes raw(byte[] b) { write(b, 0, b.length); return this; }

        long u32() {
            long v = 0;
            for (int i = 3; i >= 0; i--) v = v << 8 | (buf[p + i] & 0xFF);
            p += 4;
            return v;
        }
    }
}
