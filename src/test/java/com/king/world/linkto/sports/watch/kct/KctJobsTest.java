/*
 * Drives the app end to end against a KctWatch on the KCT link. Each test gets a fresh KW03 from
 * setUp, binds it through KctRun, opens the main screen, and then acts either through the watch's
 * methods or through the app's views. KctRun.until steps the Robolectric main looper in 50 ms
 * slices until a condition holds. KctRun.syncs counts the sync frames the watch received, which is
 * how most tests tell that a request reached the watch. Server effects are checked by searching
 * WebApiTest.serverLog for request paths, and the telecom shadow is registered for the whole class
 * so the hang-up test can count ended calls.
 */
package com.king.world.linkto.sports.watch.kct;

import static com.king.world.linkto.sports.watch.kct.KctRun.pull;
import static com.king.world.linkto.sports.watch.kct.KctRun.syncs;
import static com.king.world.linkto.sports.watch.kct.KctRun.until;
import static com.king.world.linkto.sports.web.WebApiTest.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.garsavan.library.system.widget.camera.CameraActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.DailySleeepData;
import com.king.world.linkto.sports.bean.GpsLocation;
import com.king.world.linkto.sports.bean.HeartRateData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.libs.kct.DeviceScanActivity;
import com.king.world.linkto.sports.libs.kct.KCTBluetoothService;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.AddDeviceActivity;
import com.king.world.linkto.sports.ui.activity.BleDfuActivity;
import com.king.world.linkto.sports.ui.activity.FindPhoneActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.MyCaptrueActivity;
import com.king.world.linkto.sports.ui.activity.SportsListActivity;
import com.king.world.linkto.sports.ui.activity.StepsActivity;
import com.king.world.linkto.sports.ui.fragment.DailyStepFragment;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.DeviceFragment;
import com.king.world.linkto.sports.ui.fragment.HeartRateFragment;
import com.king.world.linkto.sports.ui.fragment.HomeFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.ui.fragment.SportsFragment;
import com.king.world.linkto.sports.ui.fragment.StepsFragment;
import com.king.world.linkto.sports.ui.fragment.TodaySleepFragment;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.GPSUtil;
import com.king.world.linkto.sports.web.WebApiTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import standin.watch.KctWatch;

/** The KCT jobs with the watch stand-in: C02/C03 bind, C05 reconnect, D05 sync, D03 notification, D06 GPS, D07 hang-up, C08 firmware, D08/C12 watch keys, B04-B07 refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KctJobsTest.RecordingTelecom.class)
public class KctJobsTest {

    /** TelecomManager that counts the calls the app ends. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecom extends ShadowTelecomManager {
        /**
         * Counts every endCall the app makes. It is static so a test can read it without a handle
         * on the shadow instance, which is why d07 sets it to 0 before acting.
         */
        static int ended;

        /**
         * Under Robolectric this replaces TelecomManager.endCall: it only counts and reports
         * success, so no call state has to exist.
         */
        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /**
     * The watch on the link for the current test; setUp assigns a KW03, and c03 replaces it with a
     * KW12.
     */
    private KctWatch watch;
    /**
     * Local midnight of the day the test runs, in epoch seconds: the date is formatted to
     * yyyy-MM-dd and parsed back, so 15:30 on a day becomes that day's 00:00. Watch records are
     * placed as offsets from it, e.g. today + 8 * 3600 is 08:00.
     */
    private final long today = DateTool.StrToDate(DateTool.DateToStr(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime() / 1000;

    /**
     * Runs after every test so that the link service, static flags, event bus and queued HTTP
     * requests do not carry into the next test.
     */
    @After
    public void tearDown() {
        KctRun.uninstall();
    }

    /**
     * Each test starts with a new KW03 on the link and the KCT service created and bound; the
     * watch type and binding are set by each test.
     */
    @Before
    public void setUp() {
        watch = KctRun.install("KW03");
    }

    /**
     * The tab host is found under a tag equal to its class name, so the lookup is null until
     * MainActivity has added it.
     */
    private static MainFragment mainFragment(MainActivity main) {
        return (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
    }

    /**
     * The data tab is a child of MainFragment, so its tag is looked up in MainFragment's child
     * manager, not the activity's.
     */
    private static DataFragment dataTab(MainActivity main) {
        return (DataFragment) mainFragment(main).getChildFragmentManager().findFragmentByTag(DataFragment.class.getName());
    }

    @Test
    public void c02_bindsByTheQrCodeAndTheMainScreenConnects() throws Exception {
        // A signed-in user is needed because binding posts to /v2/user/bind-watch, which is
        // checked below.
        WebApiTest.signUp(WebApiTest.freshProcess(), "kct-c02@example.com");
        // The scanner is a camera activity, so the camera permission is granted before the tile is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        add.findViewById(R.id.rlyt_watch4).performClick();
        // The capture intent is taken within 1 s, but the scanner is only built from it later,
        // after the image path has been added.
        Intent capture = KctRun.started(add, 1000);
        assertEquals(MyCaptrueActivity.class.getName(), capture.getComponent().getClassName());
        // The watch type is already saved at the tile click, before any scan.
        assertEquals("14", SharedPreferencesUtils.getWatchType());

        // the watch shows its address as a QR code; the scanner reads a picture of it
        BitMatrix m = new QRCodeWriter().encode(KctWatch.ADDRESS, BarcodeFormat.QR_CODE, 300, 300);
        // One pixel per module: a set module is black (0) and an unset one white (0xFFFFFF), so
        // the 300 by 300 matrix gives a 300 by 300 image.
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("kct-qr", ".png");
        ImageIO.write(image, "png", png);
        // The PNG's path travels in the image_path extra of the same intent the scanner is built
        // from.
        capture.putExtra("image_path", png.getPath());
        MyCaptrueActivity scanner = Robolectric.buildActivity(MyCaptrueActivity.class, capture).setup().get();
        // 20 s leaves room for the scan, the bind request and the server reply before the scanner
        // starts MainActivity.
        Intent main = KctRun.started(scanner, 20000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(KctWatch.ADDRESS, SharedPreferencesUtils.getDeviceMacAddress());
        assertTrue(serverLog().contains("/v2/user/bind-watch"));

        // The main screen is built from the scanner's intent so it gets the extras the app passed
        // along.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        until(5000, () -> MainActivity.kw11IsConnected);
        assertEquals("KW03", SharedPreferencesUtils.getDeviceName());
        assertEquals("14", SharedPreferencesUtils.getWatchType());
        // Exactly one workout sync (0xA5) shows that the first sync ran once after connecting.
        until(5000, () -> syncs(watch, 0xA5) == 1);
        assertEquals(1, syncs(watch, 0x20)); // the clock is set
    }

    @Test
    public void c03_bindsFromTheScanListAndConnects() {
        // Reinstalled under the name KW12 so the scan row and the saved device name can be told
        // apart from setUp's KW03.
        watch = KctRun.install("KW12");
        // The type is set and initKCT called before the scan screen opens; the assertions below
        // check that binding keeps "19".
        SharedPreferencesUtils.setWatchType("19");
        MyApplication.instance.initKCT();
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        ListView list = scan.findViewById(R.id.lv_device);
        // The watch is the only device around, so the list settles at one row, and the click on
        // position 0 picks it.
        until(2000, () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent main = KctRun.started(scan, 20000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        until(5000, () -> MainActivity.kw11IsConnected);
        assertEquals(KctWatch.ADDRESS, SharedPreferencesUtils.getDeviceMacAddress());
        assertEquals("KW12", SharedPreferencesUtils.getDeviceName());
        assertEquals("19", SharedPreferencesUtils.getWatchType());
    }

    @Test
    public void c05_reconnectsAfterADropAndAfterBluetoothOffAndOn() {
        KctRun.bound(watch, "14");
        KctRun.connectedMain(watch);
        // The watch is marked out of range before it drops, and the assertion below checks that
        // the link does not come back while it is.
        watch.inRange = false;
        watch.lose();
        until(5000, () -> !MainActivity.kw11IsConnected);
        until(3000, () -> true); // the service waits 2 s, then scans for the saved address
        assertTrue(!MainActivity.kw11IsConnected);
        // Once the watch is back, the service's reconnect must succeed within 5 s.
        watch.comeBack();
        until(5000, () -> MainActivity.kw11IsConnected);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off before the second drop, so the link can only return through the
        // adapter-on path below.
        shadowOf(adapter).setEnabled(false);
        watch.lose();
        until(5000, () -> !MainActivity.kw11IsConnected);
        until(3000, () -> true);
        assertTrue(!MainActivity.kw11IsConnected);
        shadowOf(adapter).setEnabled(true);
        // The state-change broadcast with STATE_ON is sent by hand; the link must come back after
        // it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        until(5000, () -> MainActivity.kw11IsConnected);
    }

    @Test
    public void d05_syncStoresEachKindOfDataShowsItAndUploadsIt() throws Exception {
        // A signed-in user is needed because the sync's uploads are checked in the server log.
        WebApiTest.signUp(WebApiTest.freshProcess(), "kct-d05@example.com");
        KctRun.bound(watch, "14");
        // Two hourly step records at 08:00 and 09:00; their first fields, 1200 + 800, give the
        // 2000 the data tab must show.
        watch.steps.put(today + 8 * 3600, new int[]{1200, 600, 900});
        watch.steps.put(today + 9 * 3600, new int[]{800, 400, 600});
        // Sleep changes at 22:00 yesterday, 01:00, 05:00 and 07:00. The spans are 3 h and 2 h at
        // value 1 and 4 h at value 2, which matches the asserted 300 light and 240 deep minutes
        // and the 5h0m and 4h0m shown.
        watch.sleep.put(today - 2 * 3600, 1);
        watch.sleep.put(today + 3600, 2);
        watch.sleep.put(today + 5 * 3600, 1);
        watch.sleep.put(today + 7 * 3600, 0);
        watch.hearts.put(today + 9 * 3600, 72);
        watch.hearts.put(today + 9 * 3600 + 600, 90);
        watch.pressures.add(new int[]{121, 79});
        watch.oxygens.add(97);
        watch.temperatures.put(today + 10 * 3600, 36.6);
        // A workout at 06:00 with two GPS points; its longitude 113.9512 is later looked for in
        // the server log.
        KctWatch.Workout run = new KctWatch.Workout();
        run.type = 1;
        run.start = today + 6 * 3600;
        run.step = 3000;
        run.seconds = 1200;
        run.distance = 2500;
        run.calorie = 150;
        run.avgHeart = 130;
        run.hearts = new int[]{120, 140};
        run.gps = new double[][]{{22.5401, 113.9501, 12}, {22.5410, 113.9512, 14}};
        watch.workouts.add(run);

        // connectedMain returns only after the first workout sync has finished and the syncing
        // flag has cleared.
        MainActivity main = KctRun.connectedMain(watch);
        // The battery level and firmware version come from the watch's replies during that first
        // sync.
        assertEquals("80", String.valueOf(MyApplication.CURRENT_BATTERY));
        assertEquals("V1.0.0", MyApplication.DEVICE_OTA_VERSION);
        DataFragment data = dataTab(main);
        TextView steps = data.getView().findViewById(R.id.tv_steps);
        // The step text is polled because the tab only updates after the synced data are stored.
        until(3000, () -> "2000".equals(steps.getText().toString()));
        assertTrue(((TextView) data.getView().findViewById(R.id.tv_blood_pressure)).getText().toString().contains("121"));
        assertTrue(((TextView) data.getView().findViewById(R.id.tv_blood_oxygen)).getText().toString().startsWith("97"));
        assertTrue(((TextView) data.getView().findViewById(R.id.tv_body_temperature)).getText().toString().startsWith("36.6"));

        // The night began at 22:00 yesterday, and it is queried under yesterday's date, today -
        // 86400 seconds.
        DailySleeepData sleep = new DeviceDataController().getDailySleepsDataByLocal(
                DateTool.DateToStr(new Date((today - 86400) * 1000), "yyyy-MM-dd"), 1, main);
        assertNotNull(sleep);
        assertEquals(300, sleep.getLightSleep());
        assertEquals(240, sleep.getDeepSleep());
        HomeFragment home = (HomeFragment) mainFragment(main).getChildFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        View night = home.getChildFragmentManager().findFragmentByTag(TodaySleepFragment.class.getName()).getView();
        // Polled until the Home tab's sleep card has loaded the night.
        until(3000, () -> "4h0m".equals(((TextView) night.findViewById(R.id.tv_deep_time)).getText().toString()));
        assertEquals("5h0m", ((TextView) night.findViewById(R.id.tv_light_time)).getText().toString());
        HeartRateData heart = new DeviceDataController().getHeartRateLocalByLastDate(main, "2");
        // The two heart readings are from 09:00 and 09:10.
        assertEquals(2, heart.getBpmData().size());

        // the workout with its GPS points comes back from the server on the Home tab's reload
        until(10000, () -> serverLog().contains("batch-peodmr-local") && serverLog().contains("113.9512"));
        // The log is read once after the wait, so the three upload paths below are checked against
        // the same snapshot.
        String log = serverLog();
        assertTrue(log.contains("/v2/upload-data/watch-track-mac"));
        assertTrue(log.contains("/v2/upload/batch-sleep-info-local"));
        assertTrue(log.contains("/v2/upload/batch-heart-rate-local"));

        // a second sync uploads the day's workout again: the Home list and the sport list still show it once
        View sports = home.getChildFragmentManager().findFragmentByTag(SportsFragment.class.getName()).getView();
        // Splitting on "watch-track-mac?" gives one more piece than there are matches (two uploads
        // give 3); only the increase matters below.
        int uploads = log.split("watch-track-mac\\?").length;
        pull(sports.findViewById(R.id.refreshLayout));
        // Waits for a new upload, and for the last by-day fetch to come after the last upload, so
        // the list has been reloaded from the server after the repeat upload.
        until(10000, () -> serverLog().split("watch-track-mac\\?").length > uploads
                && serverLog().lastIndexOf("watch-track-by-day-mac?") > serverLog().lastIndexOf("watch-track-mac?"));
        // A further second lets the reloaded list settle, so a late duplicate row would show up in
        // the count.
        WebApiTest.await(() -> null, 1000);
        // Uploading the same workout twice must still leave one row on the Home list.
        assertEquals(1, ((ListView) sports.findViewById(R.id.listView)).getAdapter().getCount());
        // The sport list opened for today, with type 8, must also show that workout once.
        ListView list = Robolectric.buildActivity(SportsListActivity.class, new Intent(main, SportsListActivity.class)
                .putExtra("type", 8).putExtra("date", new Date())).setup().get().findViewById(R.id.listView);
        // The adapter can be null until the list has loaded, so both are checked in the wait.
        until(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        WebApiTest.await(() -> null, 1000);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void d06_phoneGpsIsRecordedDuringAWatchWorkoutAndTheSummarySentBack() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "kct-d06@example.com");
        KctRun.bound(watch, "14");
        MainActivity main = KctRun.connectedMain(watch);
        // Start time in epoch seconds; the watch's sportInfo[0] must be within 1 second of it.
        long start = System.currentTimeMillis() / 1000;
        watch.gpsStart();
        // gpsStart makes the service create its location client, and fixes are only fed after
        // that.
        until(3000, () -> KctRun.service.mLocationClient != null);
        // the phone's fixes, 0.0006 degrees (about 67 m) apart
        Field f = KCTBluetoothService.class.getDeclaredField("mAMapLocationListener");
        f.setAccessible(true);
        AMapLocationListener fixes = (AMapLocationListener) f.get(KctRun.service);
        List<GpsLocation> route = new ArrayList<>();
        // 20 fixes step north 0.0006 degrees each: 19 gaps of about 67 m, about 1270 m in all,
        // hence over 1000. The same points go into route, so the expected metres come from GPSUtil
        // on identical points.
        for (int i = 0; i < 20; i++) {
            AMapLocation fix = new AMapLocation("gps");
            fix.setLatitude(22.5400 + i * 0.0006);
            fix.setLongitude(113.9377);
            fixes.onLocationChanged(fix);
            GpsLocation g = new GpsLocation();
            g.setLat(fix.getLatitude());
            g.setLng(fix.getLongitude());
            route.add(g);
        }
        watch.gpsEnd();
        // After gpsEnd the test waits for sportInfo to arrive at the watch, holding the start time
        // and the distance.
        until(3000, () -> watch.sportInfo != null);
        long metres = Math.round(GPSUtil.getDistanceMiByGpsList(route));
        assertTrue(metres > 1000);
        assertEquals(metres, watch.sportInfo[1]);
        assertEquals(start, watch.sportInfo[0], 1);

        // the next workout starts elsewhere: its first fix is not taken for a jump from the last one
        watch.sportInfo = null;
        // The first client is kept so the wait below can tell when gpsStart has created a new one.
        Object client = KctRun.service.mLocationClient;
        watch.gpsStart();
        until(3000, () -> KctRun.service.mLocationClient != client);
        // The last fix of the first run was at 22.5514, so 22.6000 is about 5.4 km away; this run
        // only has to end with a sportInfo sent back.
        AMapLocation elsewhere = new AMapLocation("gps");
        elsewhere.setLatitude(22.6000);
        elsewhere.setLongitude(113.9377);
        fixes.onLocationChanged(elsewhere);
        watch.gpsEnd();
        until(3000, () -> watch.sportInfo != null);

        // the watch's record of that workout has no track: the phone's points go with its upload
        KctWatch.Workout run = new KctWatch.Workout();
        // A watch record with the phone run's start time and distance and no GPS points.
        run.type = 1;
        run.start = start;
        run.seconds = 600;
        run.distance = metres;
        watch.workouts.add(run);
        // A sync started by hand must upload this workout with the phone's longitude 113.9377.
        main.synKW03Data();
        until(10000, () -> serverLog().contains("113.9377"));
    }

    @Test
    public void d03_anAppNotificationReachesTheWatch() {
        KctRun.bound(watch, "14");
        KctRun.connectedMain(watch);
        // Frames received so far are counted so only frames sent after the broadcast match.
        int before = watch.received.size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("notification_action")
                .putExtra("packageName", "com.example.chat").putExtra("title", "Ann").putExtra("content", "Lunch?"));
        // Waits for a new frame whose second byte is 0x30 and uses the latest one.
        until(2000, () -> watch.received.size() > before && (watch.received.get(watch.received.size() - 1)[1] & 0xFF) == 0x30);
        byte[] frame = watch.received.get(watch.received.size() - 1);
        // The text starts at byte 3 and is read as UTF-8; the title and content are joined by a
        // colon.
        assertEquals("Ann:Lunch?", new String(frame, 3, frame.length - 3, java.nio.charset.StandardCharsets.UTF_8));
    }

    @Test
    public void d07_theWatchHangsUpACall() {
        KctRun.bound(watch, "14");
        KctRun.connectedMain(watch);
        // The counter is static, so it is cleared so that only this test's ended calls are
        // counted.
        RecordingTelecom.ended = 0;
        // One hang-up from the watch must end exactly one call.
        watch.hangUp();
        until(2000, () -> RecordingTelecom.ended == 1);
    }

    @Test
    public void c08_firmwareFromTheDeviceTabIsDownloadedAndFlashedThroughTheBootloader() throws Exception {
        KctRun.bound(watch, "14");
        MainActivity main = KctRun.connectedMain(watch);
        DeviceFragment device = (DeviceFragment) mainFragment(main).getChildFragmentManager().findFragmentByTag(DeviceFragment.class.getName());
        TextView tip = device.getView().findViewById(R.id.tv_firmware_tip_kr02);
        // Polled until the app's firmware check has put the new-firmware text in the tip.
        until(5000, () -> main.getString(R.string.find_new_firmware).equals(tip.getText().toString()));
        // Mounted external storage is set before the click that starts the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        device.getView().findViewById(R.id.rlyt_firmware_update_kr02).performClick();
        // Confirms the update in the dialog the click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it popped.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so other started activities are
        // skipped until BleDfuActivity's appears.
        until(10000, () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent() != null
                && BleDfuActivity.class.getName().equals(next[0].getComponent().getClassName()));
        Intent intent = next[0];
        assertEquals("V1.0.1", intent.getStringExtra("version"));
        // The downloaded file must be 65536 bytes long.
        assertEquals(65536, new File(intent.getStringExtra("filePath")).length());

        BleDfuActivity dfu = Robolectric.buildActivity(BleDfuActivity.class, intent).setup().get();
        dfu.findViewById(R.id.loading_dfu_zip).performClick();
        // Done when the watch has counted one upgrade and the service has cleared its DFU flag.
        until(15000, () -> watch.upgrades == 1 && !KCTBluetoothService.isDFU);
        assertEquals("V1.0.1", watch.version);
        assertEquals(dfu.getString(R.string.ota_successed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void d08_c12_findPhoneAndCameraKeysFromTheWatch() {
        KctRun.bound(watch, "14");
        MainActivity main = KctRun.connectedMain(watch);
        watch.findPhone();
        // Each started call takes the next started intent, so the two assertions see the two
        // starts in order.
        assertEquals(FindPhoneActivity.class.getName(), KctRun.started(main, 2000).getComponent().getClassName());
        watch.camera(0x46);
        assertEquals(CameraActivity.class.getName(), KctRun.started(main, 2000).getComponent().getClassName());
        // An array, because the anonymous receiver can only use an effectively final local.
        int[] shots = new int[1];
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shots[0]++;
            }
        }, new IntentFilter("com.garsavan.camera.take_picture"), Context.RECEIVER_NOT_EXPORTED);
        // This key must lead to exactly one take_picture broadcast.
        watch.camera(0x47);
        until(2000, () -> shots[0] == 1);
    }

    @Test
    public void b04_b07_refreshesOfTheHomeAndDataTabsAskTheWatch() {
        KctRun.bound(watch, "14");
        MainActivity main = KctRun.connectedMain(watch);
        MainFragment tabs = mainFragment(main);
        HomeFragment home = (HomeFragment) tabs.getChildFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        // Counts are taken before the pulls so each check only sees the request its own pull
        // caused.
        int sports = syncs(watch, 0xA5), hearts = syncs(watch, 0xA4), sleeps = syncs(watch, 0xA2);
        // Workouts, heart rate and sleep are each pulled in turn and waited for before the next
        // pull.
        pull(home.getChildFragmentManager().findFragmentByTag(SportsFragment.class.getName()).getView().findViewById(R.id.refreshLayout));
        until(3000, () -> syncs(watch, 0xA5) == sports + 1);
        pull(home.getChildFragmentManager().findFragmentByTag(HeartRateFragment.class.getName()).getView().findViewById(R.id.refreshLayout));
        until(3000, () -> syncs(watch, 0xA4) == hearts + 1);
        pull(home.getChildFragmentManager().findFragmentByTag(TodaySleepFragment.class.getName()).getView().findViewById(R.id.refreshLayout));
        until(3000, () -> syncs(watch, 0xA2) == sleeps + 1);

        // B07: a pull on the data tab syncs the watch and shows its new steps
        TextView steps = dataTab(main).getView().findViewById(R.id.tv_steps);
        // A step record at 10:00 is added after the first sync, so only the pull's sync can bring
        // it; with no earlier steps the tab shows 700.
        watch.steps.put(today + 10 * 3600, new int[]{700, 300, 500});
        pull(dataTab(main).getView().findViewById(R.id.refreshLayout));
        until(5000, () -> "700".equals(steps.getText().toString()));
        // its step screen shows the watch's distance and calories (500 m, 30.0 kcal)
        dataTab(main).getView().findViewById(R.id.llyt_steps).performClick();
        // The click on the step card starts StepsActivity, which is built from that started
        // intent.
        StepsActivity stepScreen = Robolectric.buildActivity(StepsActivity.class, KctRun.started(main, 2000)).setup().get();
        // Idles the main looper so the nested step fragments are attached and filled before they
        // are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View day = stepScreen.getSupportFragmentManager().findFragmentByTag(StepsFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(DailyStepFragment.class.getName()).getView();
        // The 500 m of the existing comment appears with two decimals as 0.50km.
        assertEquals("0.50km", ((TextView) day.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("30.0kcal", ((TextView) day.findViewById(R.id.tv_calorie)).getText().toString());
    }
}
