// Stand-in for a KR02 watch (app watch type 8, com.norrifen.sdk): a device, not rebuilt. It holds the data set a
// run gives it and answers at the GATT callback: it offers the services and characteristics of BleConfig, reads
// each value the app writes and notifies the replies the SDK's response classes parse; it also sends its own
// events. Replies and events arrive on the main looper, as the stack delivers them. The run joins it to the
// app's BluetoothGatt (under Robolectric: ShadowBluetoothDevice's connection interceptor, ShadowBluetoothGatt).
package standin.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Kr02Watch {
    private static final String BASE = "0a10cb%s-0000-0000-00cb-075582842602";
    private static final String MODEL = "00002a24-0000-1000-8000-00805f9b34fb";
    private static final String FIRMWARE = "00002a26-0000-1000-8000-00805f9b34fb";
    private static final String BATTERY = "00002a19-0000-1000-8000-00805f9b34fb";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String name;
    public String model = "KR02";
    public String firmware = "1.0.0";
    /** Step records: {time s, steps, calories, distance, sport minutes, heart rate, stress, spo2}. */
    public final List<long[]> steps = new ArrayList<>();
    /** Sleep records: {state 0 awake/1 light/2 deep, start s, end s}. */
    public final List<long[]> sleeps = new ArrayList<>();
    /** Heart-rate records: {time s, bpm}. */
    public final List<long[]> heartRates = new ArrayList<>();
    /** Workouts: {start s, duration s, steps, calories, distance, type}. */
    public final List<long[]> sports = new ArrayList<>();
    /** Settings of type 1: height, weight, language, time mode, screen mode, sit minutes, wrist-raise, rest from h/m
     * to h/m, notifications, heart-rate interval. */
    public int[] settings = {170, 60, 2, 2, 2, 60, 1, 22, 0, 7, 0, 1, 30};
    /** What the app set: the step goal, whether the watch is ringing, the AGPS data it was given. */
    public int sportAim;
    public boolean ringing;
    public final ByteArrayOutputStream agps = new ByteArrayOutputStream();
    /** How many AGPS transfers the watch refuses (0x78) before it takes one. */
    public int agpsFailures;
    /** Every value the app wrote, as "uuid4:hex". */
    public final List<String> written = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGattCharacteristic> chars = new HashMap<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int agpsPackets;

    public Kr02Watch(String address, String name) {
        this.address = address;
        this.name = name;
        service("cb00", "cb01", "cb02");
        service("cb10", "cb11", "cb12", "cb13", "cb14");
        service("cb20", "cb21", "cb22", "cb23", "cb24", "cb25", "cb26");
        service("cb30", "cb31", "cb32", "cb33", "cb34");
        service("0000180a-0000-1000-8000-00805f9b34fb", MODEL, FIRMWARE);
        service("0000180f-0000-1000-8000-00805f9b34fb", BATTERY);
    }

    private static String uuid(String s) {
        return s.length() == 4 ? String.format(BASE, s.substring(2)) : s;
    }

    // Odd cbX1/X3/X5 and the battery notify, even ones take writes, the device-information ones are read.
    private void service(String id, String... ids) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid(id)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : ids) {
            String u = uuid(c);
            boolean read = u.equals(MODEL) || u.equals(FIRMWARE);
            boolean notify = u.equals(BATTERY) || (!read && (u.charAt(7) - '0') % 2 == 1);
            int props = read ? BluetoothGattCharacteristic.PROPERTY_READ
                    : notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ
                    : BluetoothGattCharacteristic.PROPERTY_WRITE;
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(u), props,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (notify) {
                ch.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(ch);
            chars.put(u, ch);
        }
        services.add(service);
    }

    /** The services the watch offers at discovery. */
    public List<BluetoothGattService> services() {
        return services;
    }

    /** The advertisement: flags and the complete local name. */
    private byte[] scanRecord() {
        byte[] n = name.getBytes();
        byte[] r = new byte[5 + n.length];
        r[0] = 2; r[1] = 0x01; r[2] = 0x06; r[3] = (byte) (n.length + 1); r[4] = 0x09;
        System.arraycopy(n, 0, r, 5, n.length);
        return r;
    }

    /** The watch is seen by a running scan. */
    public void advertise(BluetoothAdapter.LeScanCallback scan) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        scan.onLeScan(device, -50, scanRecord());
    }

    /**
     * Joins the watch to a new connection of the app: returns the callback the stack should call, which passes
     * everything on to the app's callback and answers what the app writes.
     */
    public BluetoothGattCallback attach(BluetoothGatt g, final BluetoothGattCallback appCallback) {
        gatt = g;
        app = appCallback;
        chars.get(MODEL).setValue(model.getBytes());
        chars.get(FIRMWARE).setValue(firmware.getBytes());
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                appCallback.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                post(c.getUuid().toString(), c.getValue(), true);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                appCallback.onCharacteristicWrite(g, c, status);
                received(c.getUuid().toString(), c.getValue().clone());
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                appCallback.onDescriptorWrite(g, d, status);
            }
        };
    }

    // The stack delivers a value later, on the main looper; a read comes back through onCharacteristicRead.
    private void post(final String uuid, final byte[] value, final boolean read) {
        final BluetoothGatt g = gatt;
        final BluetoothGattCallback a = app;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (a == null || g != gatt) {
                    return;
                }
                BluetoothGattCharacteristic c = chars.get(uuid);
                c.setValue(value);
                if (read) {
                    a.onCharacteristicRead(g, c, BluetoothGatt.GATT_SUCCESS);
                } else {
                    a.onCharacteristicChanged(g, c);
                }
            }
        });
    }

    /** Sends a frame on the characteristic "cbXX" (or a full UUID); the events below and the replies use it. */
    public void send(String id, int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        post(uuid(id), b, false);
    }

    private static int[] be(long v, int n) {
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            out[i] = (int) (v >> (8 * (n - 1 - i)));
        }
        return out;
    }

    private static int[] cat(int head, int[]... parts) {
        int len = 1;
        for (int[] p : parts) {
            len += p.length;
        }
        int[] out = new int[len];
        out[0] = head;
        int pos = 1;
        for (int[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }

    private void received(String uuid, byte[] v) {
        StringBuilder hex = new StringBuilder(uuid.substring(4, 8)).append(':');
        for (byte b : v) {
            hex.append(String.format("%02x", b));
        }
        written.add(hex.toString());
        int cmd = v[0] & 0xFF;
        String reply = "cb" + (char) (uuid.charAt(6)) + (char) (uuid.charAt(7) - 1);
        switch (cmd) {
            case 0x24: // step goal
                sportAim = (v[1] & 0xFF) << 16 | (v[2] & 0xFF) << 8 | (v[3] & 0xFF);
                send(reply, 0x7f, cmd, sportAim > 0 ? 0 : 1);
                break;
            case 0x3d: // find device on/off
                ringing = v[1] == 1;
                send(reply, 0x7f, cmd, 0);
                break;
            case 0x62: { // get settings
                int[] s = settings;
                send(reply, cat(0x7f, new int[]{cmd, v[1], s[0]}, be(s[1], 4), new int[]{s[2], s[3], s[4]}, be(s[5], 2),
                        new int[]{s[6], s[7], s[8], s[9], s[10], s[11], s[12]}));
                break;
            }
            case 0x50: { // steps: today's totals, then the records
                long today = KctWatch.dayStart(System.currentTimeMillis() / 1000);
                long total = 0, cal = 0, dist = 0, sport = 0;
                for (long[] r : steps) {
                    if (r[0] >= today) {
                        total += r[1]; cal += r[2]; dist += r[3]; sport += r[4];
                    }
                }
                send(reply, cat(0x51, be(steps.size(), 2), be(total, 3), be(cal, 3), be(dist, 3), be(sport, 2)));
                for (long[] r : steps) {
                    send(reply, cat(0x52, be(r[0], 4), be(r[1], 2), be(r[2], 2), be(r[3], 2), be(0, 2),
                            new int[]{(int) r[4], (int) r[5], (int) r[6], (int) r[7]}));
                }
                send(reply, 0x53);
                break;
            }
            case 0x54: { // sleep
                long start = sleeps.isEmpty() ? 0 : sleeps.get(0)[1];
                long end = sleeps.isEmpty() ? 0 : sleeps.get(sleeps.size() - 1)[2];
                send(reply, cat(0x55, be(sleeps.size(), 2), be(start, 4), be(end, 4)));
                for (long[] r : sleeps) {
                    send(reply, cat(0x56, new int[]{(int) r[0]}, be(r[1], 4), be(r[2], 4)));
                }
                send(reply, 0x57);
                break;
            }
            case 0x58: // heart rate
                send(reply, cat(0x59, be(heartRates.size(), 2)));
                for (long[] r : heartRates) {
                    send(reply, cat(0x5a, be(r[0], 4), new int[]{(int) r[1]}));
                }
                send(reply, 0x5b);
                break;
            case 0x5c: // workouts
                send(reply, cat(0x5d, be(sports.size(), 2)));
                for (long[] r : sports) {
                    send(reply, cat(0x5e, be(r[0], 4), be(r[1], 4), be(r[2], 2), be(r[3], 2), be(r[4], 2),
                            new int[]{(int) r[5]}));
                }
                send(reply, 0x5f);
                break;
            case 0x74: // AGPS: the watch asks for each 16-byte packet in turn
                agps.reset();
                agpsPackets = (v[1] & 0xFF) << 8 | (v[2] & 0xFF);
                if (agpsFailures > 0) {
                    agpsFailures--;
                    send(reply, 0x78);
                    break;
                }
                send(reply, cat(0x75, be(1, 2)));
                break;
            case 0x76: {
                int seq = (v[1] & 0xFF) << 8 | (v[2] & 0xFF);
                agps.write(v, 3, v.length - 3);
                send(reply, seq < agpsPackets ? cat(0x75, be(seq + 1, 2)) : new int[]{0x77});
                break;
            }
            case 0x39: // message text: no reply awaited
                break;
            default: // every other setting is taken as it is
                send(reply, 0x7f, cmd, 0);
        }
    }

    // Events the watch sends by itself.

    public void sendSteps(int steps, int calories, int distance) {
        send("cb01", cat(0x10, be(steps, 2), be(calories, 2), be(distance, 2)));
    }

    public void sendHeartRate(int bpm) {
        send("cb01", 0x15, bpm);
    }

    public void sendFindPhone(boolean start) {
        send("cb01", 0x14, start ? 1 : 0);
    }

    public void sendSettingsChanged(int type) {
        send("cb01", 0x63, type);
    }

    /** An alarm set for the given local time rang. */
    public void sendAlarmFired(int year, int month, int day, int hour, int minute) {
        send("cb13", 0x31, year - 2015, month, day, hour, minute);
    }

    /** The bytes of the last write that began with the given command code, or null. */
    public byte[] lastWrite(int cmd) {
        for (int i = written.size() - 1; i >= 0; i--) {
            String hex = written.get(i).substring(5);
            if (Integer.parseInt(hex.substring(0, 2), 16) == cmd) {
                byte[] b = new byte[hex.length() / 2];
                for (int j = 0; j < b.length; j++) {
                    b[j] = (byte) Integer.parseInt(hex.substring(2 * j, 2 * j + 2), 16);
                }
                return b;
            }
        }
        return null;
    }
}
