// Stand-in for an FS08 watch on the MediaTek link (no device here). Installed with
// WearableManager.setTransport, it holds the data set a run gives it and answers the app's text frames
// ("KCT_PEDOMETER kct_pedometer 0 0 <length> <payload>") as Fs08DeviceController reads them:
// GET,0 battery; GET,10 days "date|steps|distance|calories|0"; GET,11 hourly steps "date|HH:mm|0|steps|
// calories|distance" in pages "total,page,…"; GET,12 sleep status "date|deep h:mm|light h:mm"; GET,13
// sleep "date|HH:mm|quality" in pages; GET,14 heart rate "yyyy-MM-dd HH:mm:ss|bpm"; GET,17 the modes of
// the stored workouts; GET,18,<mode> the workout record (fields 5-25 of Fs08DeviceController's layout)
// cut into pages "mode,total,page,…", the next page on each RET,GET,18 and the record dropped when its
// last page is acknowledged. It keeps the time (SET,24) and app state (SET,15) it was sent, the
// notifications shown (ADD/DEL), the find-me alert level, and sends the wearer's own requests.
package standin.watch;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.mediatek.wearable.WearableManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Fs08Watch implements WearableManager.Transport {
    private static final String HEAD = "KCT_PEDOMETER kct_pedometer 0 0 ";

    public final String address;
    public int battery = 80;
    public final List<String> days = new ArrayList<>();
    public final List<String> hourlySteps = new ArrayList<>();
    public final List<String> sleepStatus = new ArrayList<>();
    public final List<String> sleep = new ArrayList<>();
    public final List<String> heartRates = new ArrayList<>();
    /** Workout records by mode: "mode,start y|M|d|H|m|s,duration,…" (21 fields). */
    public final Map<String, String> workouts = new LinkedHashMap<>();
    /** Items per page of history steps and sleep; characters of record per workout page. */
    public int pageItems = 20;
    public int pageChars = 60;

    public final List<String> received = new ArrayList<>();
    public final Map<String, String> notifications = new LinkedHashMap<>();
    public String time;
    public String appState;
    public int alertLevel;

    private final Handler main = new Handler(Looper.getMainLooper());
    private WearableManager manager;

    public Fs08Watch(String address) {
        this.address = address;
    }

    @Override
    public void connect(BluetoothDevice device, int mode, final WearableManager m) {
        if (!address.equalsIgnoreCase(device.getAddress())) {
            return; // another watch: it never answers
        }
        manager = m;
        main.post(() -> m.onLinkState(true));
    }

    @Override
    public void disconnect() {
        manager = null;
    }

    @Override
    public void alert(int level) {
        alertLevel = level;
    }

    @Override
    public void send(byte[] data) {
        String[] f = new String(data, StandardCharsets.UTF_8).split(" ", 6);
        if (f.length < 6) return;
        String payload = f[5];
        received.add(payload);
        String[] s = payload.split(",");
        if ("notification".equals(f[0])) {
            if ("ADD".equals(s[0])) notifications.put(s[1], payload.substring(s[0].length() + s[1].length() + 2));
            else if ("DEL".equals(s[0])) notifications.remove(s[1]);
            return;
        }
        String key = s.length > 1 ? s[0] + "," + s[1] : payload;
        switch (key) {
            case "GET,0":
                reply("GET,0," + battery);
                break;
            case "GET,10":
                reply("GET,10," + String.join(",", days));
                break;
            case "GET,11":
                page("GET,11,", hourlySteps, 1);
                break;
            case "GET,12":
                reply("GET,12," + String.join(",", sleepStatus));
                break;
            case "GET,13":
                page("GET,13,", sleep, 1);
                break;
            case "GET,14":
                reply("GET,14," + String.join(",", heartRates));
                break;
            case "GET,17":
                reply("GET,17" + (workouts.isEmpty() ? "" : "," + String.join(",", workouts.keySet())));
                break;
            case "GET,18":
                workoutPage(s[2], 1);
                break;
            case "SET,24":
                time = s[2];
                reply("RET,SET,24,ok");
                break;
            case "SET,15":
                appState = s[2];
                break;
            case "RET,GET":
                onAck(s);
                break;
            default:
                break;
        }
    }

    /** RET,GET,<n>,… : the app took a page; the next one follows. */
    private void onAck(String[] s) {
        if (s.length < 5) return;
        int total = Integer.parseInt(s[s.length - 2]);
        int page = Integer.parseInt(s[s.length - 1]);
        if ("11".equals(s[2]) && page < total) page("GET,11,", hourlySteps, page + 1);
        if ("13".equals(s[2]) && page < total) page("GET,13,", sleep, page + 1);
        if ("18".equals(s[2]) && s.length > 5) {
            if (page < total) workoutPage(s[3], page + 1);
            else workouts.remove(s[3]);
        }
    }

    private void page(String head, List<String> items, int page) {
        int total = Math.max(1, (items.size() + pageItems - 1) / pageItems);
        List<String> part = items.subList(Math.min(items.size(), (page - 1) * pageItems),
                Math.min(items.size(), page * pageItems));
        reply(head + total + "," + page + (part.isEmpty() ? "" : "," + String.join(",", part)));
    }

    private void workoutPage(String mode, int page) {
        String record = workouts.get(mode);
        if (record == null) return;
        int total = (record.length() + pageChars - 1) / pageChars;
        reply("GET,18," + mode + "," + total + "," + page + ","
                + record.substring((page - 1) * pageChars, Math.min(record.length(), page * pageChars)));
    }

    /** The wearer starts (true) or stops find-phone on the watch. */
    public void findPhone(boolean on) {
        reply("SET,40," + (on ? 1 : 0));
    }

    /** The wearer's camera keys: 1 open the phone's camera, 2 take a picture, 0 close it. */
    public void camera(int action) {
        reply("SET,14," + action);
    }

    /** The watch sends a frame to the app. */
    public void reply(String payload) {
        WearableManager m = manager;
        if (m != null) m.onReceive((HEAD + payload.length() + " " + payload).getBytes(StandardCharsets.UTF_8));
    }
}
