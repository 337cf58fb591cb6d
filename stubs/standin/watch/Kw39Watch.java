// Watch stand-in for a KW39 band (app watch type 22): it holds the data set a run gives it (steps per
// 10 minutes, sleep, heart rate, workouts, battery, firmware) and answers the app at BleCore's byte seam
// (BleCore.setTransport) and the phy OTA SDK's seam (OTASDKUtils.setTransport), in the band's packets as
// BleAnalyze and BleCore read them. It is a device, not the band's firmware.
//
// Packets both ways: head, total, 0-based index, up to 16 payload bytes, check byte (sum of the rest).
// Head 0xED carries "ICA ..." text commands in and these replies out:
//   GET,0            "GET,0,<name>|<firmware version>"
//   GET,10           "GET,10,<yyyy-MM-dd>|<steps>|<dist>|<cal>|0" (today's total)
//   GET,11,<date>    hex 08 08 0B <count 2B> <century> <year%100> <month> <day>, 5 bytes per 10 minutes
//                    (steps 2B, dist/10 2B, cal/100 1B), 2-byte sum
//   GET,12,<date>    "GET,12,<yyyy-MM-dd>|<deep h:m>|<light h:m>,..."
//   GET,13,<date>    "GET,13,<total>,<n>,<yyyy-MM-dd>|<HH:mm>|<quality>,..." one reply per 6 items
//   GET,14           "GET,14,<yyyy-MM-dd HH:mm:ss>|<bpm>" one measurement now (heartRate)
//   GET,65,          "GET,65,<key>,..." one key per workout; GET,64,<key> hex 08 08 40 <len 2B> <century>
//                    <year%100> <month> <day> <h> <m> <s> (end) <duration s 4B> <altitude 4B> <dist 2B>
//                    <cal 2B> <type> 00 00 00 <one heart-rate byte each>, 2-byte sum
//   GET,66,          "RET,GET,66,<battery>"
//   SET,.. / SEND,.. kept in settings(), answered "RET,SET,<n>,1" / "RET,SEND,<n>,1"
// and sends on request "SEND,13,1|0" (find the phone).
// Head 0xEC carries opcode + data: 0x10 battery -> 0x10 level; 0x11 bootloader -> 0x11 status (0 in
// the bootloader, 1 otherwise) and version; 0x12 reboot into the bootloader (link drops, bootloader at
// address + 1); 0x02 time, 0x40 message and others are taken without a reply.
// OTA link: 01 enter OTA (the running firmware drops the link and starts its bootloader; the bootloader
// answers 81 00), 02 + block (82 00), 03 + CRC-32 of the image (83 00 and the new firmware runs, or 83 01).
package standin.watch;

import android.os.Handler;
import android.os.Looper;

import com.king.world.linkto.sports.libs.phy.ble.core.BleCore;
import com.phy.ota.sdk.OTASDKUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

public class Kw39Watch implements BleCore.Transport {
    public static final String NAME = "KW39";
    private static final int SLEEP_ITEMS_PER_REPLY = 6;

    public final String address;
    public int battery = 80;
    /** The pulse the band measures when asked (GET,14). */
    public int heartRate = 72;
    public String firmware = "V1.0.0";
    public byte[] bootloaderVersion = {1, 0};
    /** Set by the OTA link when an image is flashed: it runs as firmware + "+ota". */
    public byte[] flashedImage;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, int[][]> steps = new TreeMap<>();
    private final List<String[]> sleep = new ArrayList<>();
    private final List<String> sleepStates = new ArrayList<>();
    private final Map<String, byte[]> workouts = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<String> commands = new ArrayList<>();
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private final ByteArrayOutputStream binary = new ByteArrayOutputStream();
    private BleCore core;
    private boolean inBootloader;

    public Kw39Watch(String address) {
        this.address = address;
    }

    /** Bootloader address after a reboot: the band's address plus one. */
    public String bootloaderAddress() {
        long v = Long.parseLong(address.replace(":", ""), 16) + 1;
        String hex = String.format(Locale.US, "%012X", v & 0xFFFFFFFFFFFFL);
        return hex.replaceAll("(..)(?!$)", "$1:");
    }

    // ---- data set given by the run ----

    /** Adds steps, distance (m) and calories to the 10-minute slot of at. */
    public Kw39Watch addSteps(Date at, int stepCount, int distance, int calories) {
        Calendar c = Calendar.getInstance();
        c.setTime(at);
        int[][] day = steps.computeIfAbsent(day(at), k -> new int[144][3]);
        int slot = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / 10;
        day[slot][0] += stepCount;
        day[slot][1] += distance;
        day[slot][2] += calories;
        return this;
    }

    /** One sleep record: start time and quality (the app's sleep levels). */
    public Kw39Watch addSleep(Date start, int quality) {
        sleep.add(new String[]{day(start), new SimpleDateFormat("HH:mm", Locale.US).format(start), String.valueOf(quality)});
        return this;
    }

    /** A night's summary: deep and light sleep in minutes, by the date the night ends. */
    public Kw39Watch addSleepState(Date day, int deepMinutes, int lightMinutes) {
        sleepStates.add(day(day) + "|" + deepMinutes / 60 + ":" + deepMinutes % 60 + "|" + lightMinutes / 60 + ":" + lightMinutes % 60);
        return this;
    }

    /**
     * A workout ending at end; type is the band's sport code (0 walk, 1 run, 2 ride, 3 climb), distance
     * in units of 100 m, calories in kcal, one heart rate per minute.
     */
    public Kw39Watch addWorkout(Date end, int seconds, int altitude, int distance, int calories, int type, int... hearts) {
        Calendar c = Calendar.getInstance();
        c.setTime(end);
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.write(c.get(Calendar.YEAR) / 100);
        r.write(c.get(Calendar.YEAR) % 100);
        r.write(c.get(Calendar.MONTH) + 1);
        r.write(c.get(Calendar.DAY_OF_MONTH));
        r.write(c.get(Calendar.HOUR_OF_DAY));
        r.write(c.get(Calendar.MINUTE));
        r.write(c.get(Calendar.SECOND));
        int[] fields = {seconds, 4, altitude, 4, distance, 2, calories, 2, type, 1, 0, 3};
        for (int i = 0; i < fields.length; i += 2) {
            for (int b = fields[i + 1] - 1; b >= 0; b--) {
                r.write(fields[i] >> (8 * b));
            }
        }
        for (int h : hearts) {
            r.write(h);
        }
        workouts.put(String.valueOf(workouts.size() + 1), record(0x40, r.toByteArray()));
        return this;
    }

    /** Last value the app set per command, e.g. "SET,10" gives "8000|1|175|70". */
    public Map<String, String> settings() {
        return settings;
    }

    /** Every text command received, without "ICA ". */
    public List<String> commands() {
        return commands;
    }

    public boolean isLinked() {
        return core != null;
    }

    /** The wearer's find-phone key: "SEND,13,1" starts, "SEND,13,0" stops. */
    public void findPhone(boolean on) {
        replyText("SEND,13," + (on ? 1 : 0));
    }

    // ---- BleCore.Transport ----

    @Override
    public void connect(final String address, final BleCore core) {
        final boolean ok = !inBootloader && this.address.equalsIgnoreCase(address);
        if (ok) {
            this.core = core;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                core.onLinkState(ok);
            }
        });
    }

    @Override
    public void disconnect() {
        core = null;
    }

    @Override
    public void send(byte[] packet) {
        if (core == null || !checked(packet)) {
            return;
        }
        ByteArrayOutputStream buffer = packet[0] == BleCore.HEAD_TEXT ? text : binary;
        if (packet[2] == 0) {
            buffer.reset();
        }
        buffer.write(packet, 3, packet.length - 4);
        if (packet[2] != packet[1] - 1) {
            return;
        }
        byte[] message = buffer.toByteArray();
        buffer.reset();
        if (packet[0] == BleCore.HEAD_TEXT) {
            onText(new String(message, StandardCharsets.UTF_8));
        } else {
            onBinary(message);
        }
    }

    private static boolean checked(byte[] p) {
        int sum = 0;
        for (int i = 0; i < p.length - 1; i++) {
            sum += p[i];
        }
        return p.length >= 4 && (byte) sum == p[p.length - 1];
    }

    private void onText(String cmd) {
        if (cmd.startsWith("ICA ")) {
            cmd = cmd.substring(4);
        }
        commands.add(cmd);
        String[] f = cmd.split(",", -1);
        String id = f[0] + "," + (f.length > 1 ? f[1] : "");
        String arg = f.length > 2 ? cmd.substring(id.length() + 1) : "";
        switch (id) {
            case "GET,0":
                replyText("GET,0," + NAME + "|" + firmware);
                break;
            case "GET,10": {
                String today = day(new Date());
                int[] total = new int[3];
                int[][] slots = steps.get(today);
                for (int i = 0; slots != null && i < slots.length; i++) {
                    for (int k = 0; k < 3; k++) {
                        total[k] += slots[i][k];
                    }
                }
                replyText("GET,10," + today + "|" + total[0] + "|" + total[1] / 10 + "|" + total[2] / 100 + "|0");
                break;
            }
            case "GET,11":
                replyStepHistory(arg);
                break;
            case "GET,12":
                replyText(join("GET,12", sleepStates));
                break;
            case "GET,13": {
                int total = Math.max(1, (sleep.size() + SLEEP_ITEMS_PER_REPLY - 1) / SLEEP_ITEMS_PER_REPLY);
                for (int n = 0; n < total; n++) {
                    StringBuilder sb = new StringBuilder("GET,13," + total + "," + (n + 1));
                    for (int i = n * SLEEP_ITEMS_PER_REPLY; i < Math.min(sleep.size(), (n + 1) * SLEEP_ITEMS_PER_REPLY); i++) {
                        String[] s = sleep.get(i);
                        sb.append(',').append(s[0]).append('|').append(s[1]).append('|').append(s[2]);
                    }
                    replyText(sb.toString());
                }
                break;
            }
            case "GET,14":
                replyText("GET,14," + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "|" + heartRate);
                break;
            case "GET,65":
                replyText(join("GET,65", new ArrayList<>(workouts.keySet())));
                break;
            case "GET,64":
                if (workouts.containsKey(arg)) {
                    reply(BleCore.HEAD_TEXT, workouts.get(arg));
                } else {
                    replyText("RET,GET,64,0");
                }
                break;
            case "GET,66":
                replyText("RET,GET,66," + battery);
                break;
            default:
                settings.put(id, arg);
                replyText("RET," + id + ",1");
                break;
        }
    }

    private void replyStepHistory(String date) {
        int[][] slots = steps.get(date);
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        String[] ymd = date.split("-");
        int year = Integer.parseInt(ymd[0]);
        r.write(year / 100);
        r.write(year % 100);
        r.write(Integer.parseInt(ymd[1]));
        r.write(Integer.parseInt(ymd[2]));
        for (int i = 0; i < 144; i++) {
            int[] s = slots == null ? new int[3] : slots[i];
            r.write(s[0] >> 8);
            r.write(s[0]);
            r.write((s[1] / 10) >> 8);
            r.write(s[1] / 10);
            r.write(s[2] / 100);
        }
        reply(BleCore.HEAD_TEXT, record(0x0B, r.toByteArray()));
    }

    /** 08 08 kind, body length (2 bytes), body, 2-byte sum of the body. */
    private static byte[] record(int kind, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x08);
        out.write(0x08);
        out.write(kind);
        out.write(body.length >> 8);
        out.write(body.length);
        out.write(body, 0, body.length);
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xFF;
        }
        out.write(sum >> 8);
        out.write(sum);
        return out.toByteArray();
    }

    private void onBinary(byte[] message) {
        switch (message[0]) {
            case BleCore.OP_BATTERY:
                reply(BleCore.HEAD_BINARY, new byte[]{BleCore.OP_BATTERY, (byte) battery});
                break;
            case BleCore.OP_BOOT_LOAD_VERSION: {
                byte[] r = new byte[2 + bootloaderVersion.length];
                r[0] = BleCore.OP_BOOT_LOAD_VERSION;
                r[1] = (byte) (inBootloader ? 0 : 1);
                System.arraycopy(bootloaderVersion, 0, r, 2, bootloaderVersion.length);
                reply(BleCore.HEAD_BINARY, r);
                break;
            }
            case BleCore.OP_REBOOT:
                startBootloader();
                break;
            default:
                break;
        }
    }

    private void startBootloader() {
        inBootloader = true;
        final BleCore linked = core;
        core = null;
        if (linked != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    linked.onLinkState(false);
                }
            });
        }
    }

    private static String join(String head, List<String> items) {
        StringBuilder sb = new StringBuilder(head);
        for (String s : items) {
            sb.append(',').append(s);
        }
        return sb.toString();
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private void replyText(String s) {
        reply(BleCore.HEAD_TEXT, s.getBytes(StandardCharsets.UTF_8));
    }

    /** Cuts message into packets and delivers them on the main looper, in order. */
    private void reply(byte head, byte[] message) {
        final BleCore to = core;
        final List<byte[]> packets = packets(head, message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (byte[] p : packets) {
                    to.onReceive(p);
                }
            }
        });
    }

    public static List<byte[]> packets(byte head, byte[] message) {
        List<byte[]> list = new ArrayList<>();
        int total = Math.max(1, (message.length + 15) / 16);
        for (int i = 0; i < total; i++) {
            int length = Math.min(16, message.length - i * 16);
            byte[] p = new byte[length + 4];
            p[0] = head;
            p[1] = (byte) total;
            p[2] = (byte) i;
            System.arraycopy(message, i * 16, p, 3, length);
            int sum = 0;
            for (int j = 0; j < p.length - 1; j++) {
                sum += p[j];
            }
            p[p.length - 1] = (byte) sum;
            list.add(p);
        }
        return list;
    }

    // ---- OTA link (OTASDKUtils.Transport) ----

    /** The band's OTA service as the phy OTA SDK reaches it. */
    public OTASDKUtils.Transport otaTransport() {
        return new OTASDKUtils.Transport() {
            private OTASDKUtils.Link link;
            private final ByteArrayOutputStream image = new ByteArrayOutputStream();

            @Override
            public void connect(String mac, final OTASDKUtils.Link l) {
                final boolean ok = mac.equalsIgnoreCase(inBootloader ? bootloaderAddress() : address);
                link = ok ? l : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onLinkState(ok);
                    }
                });
            }

            @Override
            public void send(byte[] data) {
                if (link == null) {
                    return;
                }
                switch (data[0]) {
                    case 0x01:
                        if (!inBootloader) {
                            startBootloader();
                            final OTASDKUtils.Link dropped = link;
                            link = null;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dropped.onLinkState(false);
                                }
                            });
                            return;
                        }
                        image.reset();
                        answer(0x81, 0);
                        break;
                    case 0x02:
                        image.write(data, 1, data.length - 1);
                        answer(0x82, 0);
                        break;
                    case 0x03: {
                        CRC32 crc = new CRC32();
                        crc.update(image.toByteArray());
                        long sent = ((data[1] & 0xFFL) << 24) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
                        boolean good = crc.getValue() == sent;
                        if (good) {
                            flashedImage = image.toByteArray();
                            firmware = firmware + "+ota";
                            inBootloader = false;
                        }
                        answer(0x83, good ? 0 : 1);
                        break;
                    }
                    default:
                        break;
                }
            }

            private void answer(int op, int status) {
                final OTASDKUtils.Link to = link;
                final byte[] a = {(byte) op, (byte) status};
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        to.onReceive(a);
                    }
                });
            }

            @Override
            public void disconnect() {
                link = null;
            }
        };
    }
}
