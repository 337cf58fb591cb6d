/*
 * Drives the KW39 (watch type 22) user jobs through the app's real screens against a Kw39Watch and
 * the WebApiTest server, then checks the watch's state, the stored preferences, the screens and
 * the server log. setUp gives each test a fresh watch as both the BLE and the OTA transport,
 * clears the static connection and firmware state, and starts a fresh HTTP process. Activities are
 * built through started() and chained through follow(), which copies Android's task rules, so
 * tearDown can destroy each one that is still open. Waits go through await() and
 * idleUntilSynced(), and upload checks read the server log through served() or from a mark taken
 * before the job.
 */
package com.king.world.linkto.sports.watch.kw39;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.library.interfaces.HttpRequestManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.HeartRateLocal;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.libs.phy.ble.BleAnalyze;
import com.king.world.linkto.sports.libs.phy.ble.core.BleCore;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.BleDfuActivity;
import com.king.world.linkto.sports.ui.activity.DeviceScanActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.web.WebApiTest;
import com.phy.ota.sdk.OTASDKUtils;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.DeviceFragment;
import com.king.world.linkto.sports.ui.fragment.HeartRateFragment;
import com.king.world.linkto.sports.ui.fragment.HomeFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.ui.fragment.SportsFragment;
import com.king.world.linkto.sports.ui.fragment.TodaySleepFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import standin.watch.Kw39Watch;

/** KW39 (type 22) jobs against the watch stand-in: C03 bind by scan and connect, B07/B04-B06 sync and upload, C08 firmware. */
@RunWith(RobolectricTestRunner.class)
public class Kw39Test {
    /**
     * Watch of this test, set by install() as BleCore's transport and by setUp as OTASDKUtils's,
     * so link commands and firmware writes both reach it.
     */
    Kw39Watch watch;
    /**
     * Request manager of the fresh process, used by each test to sign up its own account before
     * the job.
     */
    HttpRequestManager http;

    @Before
    public void setUp() throws Exception {
        // Sends Robolectric's Android log to standard output so the app's log lines appear in the
        // test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        WebApiTest.freshEventBus();
        watch = install("C4:7C:8D:39:00:10");
        OTASDKUtils.setTransport(watch.otaTransport());
        // kw39IsConnected is what connected() and c03 wait on, so a true left by an earlier test
        // would let them go on before this test's link is up.
        MainActivity.kw39IsConnected = false;
        // Cleared so the "V1.0.0" that c03 checks can only come from this test's watch.
        MyApplication.DEVICE_OTA_VERSION = "";
        http = WebApiTest.freshProcess();
    }

    /** Activities of this test, destroyed after it so that none stays subscribed to EventBus. */
    final List<ActivityController<?>> activities = new ArrayList<>();

    <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        // Recorded before setup() so that follow() can find the controller and tearDown can
        // destroy it.
        activities.add(controller);
        return controller.setup();
    }

    /**
     * Opens the screen the app started last as Android does in the task of this test's activities: screens
     * that finished close; an activity the manifest declares singleTask that is in the task gets the intent
     * (onNewIntent) and the screens above it close; any other opens on top.
     */
    Activity follow() throws Exception {
        // Polls the application's queue of started intents for up to 15 s; each intent is taken
        // off the queue when it is read.
        Intent next = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Iterates over a copy because finished controllers are removed from the list inside the
        // loop.
        for (ActivityController<?> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing()) {
                activities.remove(c);
                // close() takes a finishing activity through the rest of its lifecycle, so it is
                // destroyed, as c03 checks for the screens of the bind flow.
                c.close();
            }
        }
        String name = next.getComponent().getClassName();
        // The launch mode comes from the manifest entry of the started component, as Android would
        // read it.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.getComponent(), 0);
        // Only singleTask targets are searched for; the search goes from the oldest controller up,
        // so the lowest matching activity in the task is the one reused.
        for (int i = 0; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i < activities.size(); i++) {
            if (activities.get(i).get().getClass().getName().equals(name)) {
                // Every controller above the match is closed, as Android clears the task above a
                // reused singleTask activity.
                while (activities.size() > i + 1) {
                    activities.remove(i + 1).close();
                }
                // newIntent() delivers the intent through onNewIntent and keeps the same instance,
                // which lets c03 assert that the bind returns to its own main screen.
                return activities.get(i).newIntent(next).get();
            }
        }
        // Any other target is built as a new activity with the intent, and started() adds it on
        // top of the list.
        return started(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next)).get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : activities) {
            // Runs each controller still open down to onDestroy, so no activity of this test stays
            // subscribed to EventBus in the next test.
            c.pause().stop().destroy();
        }
        // Drops the link through the application's BandUtil so the next test's watch starts
        // unlinked.
        MyApplication.instance.getBandUtil().disConnectDevice();
        // Both transports are cleared; the next setUp installs its own watch.
        BleCore.setTransport(null);
        OTASDKUtils.setTransport(null);
    }

    /**
     * Builds a local time on a day counted back from today, with seconds and milliseconds zeroed;
     * at(1, 23, 0) is yesterday at 23:00:00.000, and Calendar moves back across a month's start on
     * its own.
     */
    static Date at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static <T> T await(Supplier<T> value) throws InterruptedException {
        return WebApiTest.await(() -> {
            T v = value.get();
            // Maps both null and Boolean.FALSE to null, so a supplier can return a plain condition
            // and waiting goes on until it holds or 15 s pass; callers wrap the result in
            // assertNotNull.
            return v == null || Boolean.FALSE.equals(v) ? null : v;
        }, 15000);
    }

    /** A new KW39 on the link, the phone's Bluetooth on and the parse flags of the last test dropped. */
    public static Kw39Watch install(String address) {
        Kw39Watch watch = new Kw39Watch(address);
        BleCore.setTransport(watch);
        // The phone's default adapter is switched on so the app sees Bluetooth as available.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Clears the hex-transfer flags: BleAnalyzeTest shows that a transfer left open reads the
        // next text reply as step data.
        BleAnalyze.isHexData = false;
        BleAnalyze.isHexSportData = false;
        return watch;
    }

    /** A bound KW39 as C03 leaves it: type 22, its address and name stored. */
    public static void bound(Kw39Watch watch) {
        // Writes the three preferences the bind leaves, so a test can start from a bound watch
        // without going through C03.
        SharedPreferencesUtils.setWatchType("22");
        SharedPreferencesUtils.setDeviceMacAddress(watch.address);
        SharedPreferencesUtils.setDeviceName(Kw39Watch.NAME);
    }

    /** The main screen connects the bound watch and runs the first sync until the command queue is empty. */
    MainActivity connected() throws Exception {
        MainActivity main = started(Robolectric.buildActivity(MainActivity.class)).get();
        // Waits for the link first; the first sync only counts as done once the link is up.
        assertNotNull(await(() -> MainActivity.kw39IsConnected));
        idleUntilSynced();
        return main;
    }

    void idleUntilSynced() throws InterruptedException {
        // The sync is done only when the syncing flag is down and the command queue is empty;
        // either one alone can hold while commands are still pending.
        assertNotNull(await(() -> !MainActivity.isDataSyning && MyApplication.instance.mLinkedList.isEmpty()));
        // The supplier never yields a value, so this call only waits out its 300 ms.
        WebApiTest.await(() -> null, 300);
    }

    /** The server's log line of the last request to path, with its reply. */
    static String served(String path) {
        String last = "";
        for (String line : WebApiTest.serverLog().split("\n")) {
            // The "?" after the path makes the match exact, so a request to a longer path that
            // starts with the same text is not counted.
            if (line.contains(".example" + path + "?")) {
                last = line;
            }
        }
        // Holds the latest matching line, or "" if there is none, which b04 checks with isEmpty().
        return last;
    }

    static void pull(View refreshLayout) {
        long t = SystemClock.uptimeMillis();
        SmartRefreshLayout layout = (SmartRefreshLayout) refreshLayout;
        // A press at (10, 10), then a move 590 px down 50 ms later, fed to onInterceptTouchEvent,
        // is a downward drag that starts the layout's pull-to-refresh; no up event is sent.
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
    }

    @Test
    public void c03_bindsAKw39FromTheDeviceTabOfTheOpenMainScreenAndConnectsIt() throws Exception {
        WebApiTest.signUp(http, "kw39bind@example.com");
        // The watch's battery, heart rate, steps, sleep and workout data is set before the bind,
        // so the first sync after connecting has a record of every kind to upload.
        watch.battery = 57;
        watch.heartRate = 64;
        watch.addSteps(at(0, 0, 5), 1200, 900, 4000);
        watch.addSleepState(at(0, 0, 0), 150, 300);
        watch.addSleep(at(1, 23, 0), 1);
        watch.addWorkout(at(0, 0, 50), 1800, 20, 50, 300, 1, 120, 130, 0, 140);
        // the watch advertises: Robolectric's scanner reports it to each scan started
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(watch.address);
        shadowOf(device).setName(Kw39Watch.NAME);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -48, SystemClock.elapsedRealtimeNanos()));
        // the main screen is open with no watch: Device tab, Add device, series, model, manual scan
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = started(Robolectric.buildActivity(MainActivity.class)).get();
        // The log's length before the bind; the later checks read only substring(mark), so the
        // sign-up's requests are left out.
        int mark = WebApiTest.serverLog().length();
        // Each click below starts the next screen, and follow() builds it the way the system
        // would.
        tab(main, DeviceFragment.class).getView().findViewById(R.id.rlyt_bind_new_device).performClick();
        Activity series = follow();
        series.findViewById(R.id.rlyt_watch5).performClick();
        Activity add = follow();
        add.findViewById(R.id.rlyt_watch10).performClick();
        Activity capture = follow();
        capture.findViewById(R.id.tv_manual).performClick();
        DeviceScanActivity scan = (DeviceScanActivity) follow();
        // Runs the main looper's pending work so the scan results reach the device list before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = scan.findViewById(R.id.lv_devices);
        assertEquals(1, list.getCount());
        assertEquals("KW39\n" + watch.address, list.getItemAtPosition(0));
        // Picking the watch binds it; the checks after follow() show the type, the address and the
        // server bind request.
        shadowOf(list).performItemClick(0);
        // the bind returns to the open main screen: the one screen left in the task
        assertSame(main, follow());
        assertEquals(1, activities.size());
        for (Activity closed : new Activity[]{series, add, capture, scan}) {
            assertTrue(closed.isDestroyed());
        }
        assertEquals("22", SharedPreferencesUtils.getWatchType());
        assertEquals(watch.address, SharedPreferencesUtils.getDeviceMacAddress());
        assertTrue(WebApiTest.serverLog().contains("/v2/user/bind-watch"));

        assertNotNull(await(() -> MainActivity.kw39IsConnected));
        idleUntilSynced();
        assertTrue(watch.isLinked());
        // The battery level the watch reported, 57, is kept in the application's static field.
        assertEquals(57, MyApplication.CURRENT_BATTERY);
        // the phone set the watch up: time, language, user info (goal|sex|height|weight)
        assertTrue(watch.settings().containsKey("SET,45"));
        assertTrue(watch.settings().containsKey("SET,44"));
        assertEquals(SharedPreferencesUtils.getStepGoal(), watch.settings().get("SET,10").split("\\|")[0]);
        assertEquals("V1.0.0", MyApplication.DEVICE_OTA_VERSION);
        // the first sync uploads each kind of record once (workouts are asked for 2 s after their keys)
        assertNotNull(await(() -> WebApiTest.serverLog().substring(mark).contains(".example/v2/upload-data/watch-track-mac?")));
        // Three more seconds pass before counting, so an upload sent twice would be in the log and
        // make its count 2.
        WebApiTest.await(() -> null, 3000);
        // A TreeMap keeps the paths sorted, so its toString has a fixed order for the comparison
        // below.
        Map<String, Integer> uploads = new TreeMap<>();
        for (String line : WebApiTest.serverLog().substring(mark).split("\n")) {
            if (line.contains(".example/v2/upload")) {
                // Adding 8 to the index of ".example/" keeps the leading slash;
                // "x.example/v2/upload/a?b" gives "/v2/upload/a?b", which is then cut at '?'.
                String path = line.substring(line.indexOf(".example/") + 8);
                uploads.merge(path.substring(0, path.indexOf('?')), 1, Integer::sum);
            }
        }
        // Each of the five upload paths must appear exactly once.
        assertEquals("{/v2/upload-data/watch-track-mac=1, /v2/upload/batch-heart-rate-local=1, /v2/upload/batch-peodmr-local=1, "
                + "/v2/upload/batch-sleep-info-local=1, /v2/upload/batch-sleep-status-local=1}", uploads.toString());
    }

    static Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        // MainFragment is found by its class name in the activity's manager, and each tab by its
        // own class name among MainFragment's children; a missing tab gives null.
        Fragment root = main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        return root.getChildFragmentManager().findFragmentByTag(type.getName());
    }

    static Fragment homeTab(MainActivity main, Class<? extends Fragment> type) {
        // Home sub-tabs are one level deeper, among HomeFragment's children.
        return tab(main, HomeFragment.class).getChildFragmentManager().findFragmentByTag(type.getName());
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void b07_pullOnTheDataTabSyncsTodaysStepsAndUploadsThem() throws Exception {
        WebApiTest.signUp(http, "kw39steps@example.com");
        bound(watch);
        MainActivity main = connected();
        Fragment data = tab(main, DataFragment.class);
        // Before any steps are added the data tab shows 0.
        assertEquals("0", text(data, R.id.tv_steps));
        // the day goes on: the watch counts more steps
        watch.addSteps(at(0, 0, 5), 1200, 900, 4000).addSteps(at(0, 0, 40), 300, 200, 1000);
        pull(data.getView().findViewById(R.id.refreshLayout));
        idleUntilSynced();
        assertNotNull(await(() -> "1500".equals(text(data, R.id.tv_steps))));
        // two 10-minute records uploaded and marked so
        assertNotNull(await(() -> served("/v2/upload/batch-peodmr-local").endsWith("{\"count\":2}}")));
        // Waits until the DAO has no step increments left to upload.
        assertNotNull(await(() -> new PedometerLocalDao(main).getPedometersIncrement() == null));
    }

    @Test
    public void b05_b06_homeRefreshesMeasureHeartRateAndSyncLastNightsSleep() throws Exception {
        WebApiTest.signUp(http, "kw39home@example.com");
        bound(watch);
        watch.heartRate = 64;
        MainActivity main = connected();
        Fragment heart = homeTab(main, HeartRateFragment.class);
        Fragment sleep = homeTab(main, TodaySleepFragment.class);
        // a later measurement (readings are kept one per second: the DAO drops a second one at the same time)
        Thread.sleep(1100);
        // A new value, so the reading shown after the pull can only come from the new measurement.
        watch.heartRate = 81;
        pull(heart.getView().findViewById(R.id.refreshLayout));
        idleUntilSynced();
        // the screen reloads once the reading is uploaded (MainEvent 4)
        assertNotNull(await(() -> "81".equals(text(heart, R.id.tv_bpm))));
        assertNotNull(await(() -> served("/v2/upload/batch-heart-rate-local").endsWith("{\"count\":1}}")));
        watch.addSleepState(at(0, 0, 0), 150, 300);
        // Eight records from 23:00 to 23:35, five minutes apart, with states cycling through 1, 2
        // and 3.
        for (int i = 0; i < 8; i++) {
            watch.addSleep(at(1, 23, i * 5), 1 + i % 3);
        }
        pull(sleep.getView().findViewById(R.id.refreshLayout));
        idleUntilSynced();
        // eight records 5 minutes apart, in two replies of the watch
        assertNotNull(await(() -> "0h35m".equals(text(sleep, R.id.tv_sleep_time))));
        assertNotNull(await(() -> served("/v2/upload/batch-sleep-info-local").endsWith("{\"count\":8}}")));
        // The one sleep-state entry added above is uploaded as one row.
        assertNotNull(await(() -> served("/v2/upload/batch-sleep-status-local").endsWith("{\"count\":1}}")));
    }

    @Test
    public void b04_homeSportsRefreshFetchesTheWorkoutsAndUploadsThem() throws Exception {
        WebApiTest.signUp(http, "kw39sport@example.com");
        bound(watch);
        MainActivity main = connected();
        // The workout is added after the first sync, so only the pull below can fetch it.
        watch.addWorkout(at(0, 0, 50), 1800, 20, 50, 300, 1, 120, 130, 0, 140);
        Fragment sports = homeTab(main, SportsFragment.class);
        pull(sports.getView().findViewById(R.id.refreshLayout));
        // the keys come first; BandUtil asks for their workouts 2 s later
        assertNotNull(await(() -> served("/v2/upload-data/watch-track-mac").isEmpty() ? null : true));
        assertTrue(served("/v2/upload-data/watch-track-mac").contains("\"wId\""));
        // the list reloads from the server (MainEvent 5)
        ListView list = sports.getView().findViewById(R.id.listView);
        // The list holds the one workout after reloading from the server.
        assertNotNull(await(() -> list.getCount() == 1));
    }

    /** An Intel HEX image of the given data bytes, 16 per record. */
    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int at = 0; at < data.length; at += 16) {
            int n = Math.min(16, data.length - at);
            // The checksum sums the byte count, both address bytes and the data bytes; for the
            // 0x0120 record that is 12 + 0x01 + 0x20 plus its data.
            int sum = n + (at >> 8) + (at & 0xFF);
            sb.append(String.format(":%02X%04X00", n, at));
            for (int i = 0; i < n; i++) {
                sb.append(String.format("%02X", data[at + i]));
                sum += data[at + i] & 0xFF;
            }
            // The record ends with the two's complement of the sum's low byte, so all of the
            // record's bytes add up to 0 modulo 256.
            sb.append(String.format("%02X\n", (-sum) & 0xFF));
        }
        return sb.append(":00000001FF\n").toString();
    }

    @Test
    public void c08_findsNewerFirmwareAndFlashesItThroughTheBootloader() throws Exception {
        WebApiTest.signUp(http, "kw39ota@example.com");
        bound(watch);
        MainActivity main = connected();
        // the watch reported V1.0.0; the server offers 1.0.8 for product 54
        Fragment device = tab(main, DeviceFragment.class);
        // The device tab shows the new-firmware tip once the server's offer is newer than the
        // version the watch reported.
        assertNotNull(await(() -> main.getString(R.string.find_new_firmware).equals(text(device, R.id.tv_firmware_tip_kr02))));

        // as DeviceFragment.update() opens it once the file is downloaded
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) {
            // i * 7 wraps past 127, so the image holds bytes from the whole byte range.
            image[i] = (byte) (i * 7);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "kw39_ota.hex");
        // Written as ASCII text, the form in which BleDfuActivity reads the file through its
        // filePath extra.
        Files.write(file.toPath(), hex(image).getBytes(StandardCharsets.US_ASCII));
        Intent intent = new Intent(main, BleDfuActivity.class).putExtra("filePath", file.getAbsolutePath()).putExtra("version", "1.0.8");
        BleDfuActivity dfu = started(Robolectric.buildActivity(BleDfuActivity.class, intent)).get();
        dfu.findViewById(R.id.loading_dfu_zip).performClick();
        // flashedImage is null until the watch has taken a whole image, so this waits for the
        // flash to end.
        assertNotNull(await(() -> watch.flashedImage));
        assertNotNull(await(dfu::isFinishing));
        assertEquals(Kw39Watch.NAME + ": " + dfu.getString(R.string.ota_successed) + " 1.0.8",
                ((TextView) dfu.findViewById(R.id.textviewUploading)).getText().toString());
        // The bytes parsed out of the HEX records must equal the original image exactly.
        assertArrayEquals(image, watch.flashedImage);
        assertEquals("100%", ((TextView) dfu.findViewById(R.id.textviewProgress)).getText().toString());
        // the band restarted into its firmware at its own address: the app's link dropped on the way
        assertFalse(MainActivity.kw39IsConnected);
        assertFalse(watch.isLinked());
    }
}
