/*
 * Runs the KW50 jobs against a Kw50Watch through the app's screens and controllers, and checks the
 * watch's fields, the local tables, the screens and the server log. setUp installs the watch
 * through Kw50Run and tearDown resets it, so each test starts unlinked. Most tests store a bound
 * watch with Kw50Run.bound(), load records onto the watch timed from today's local midnight, open
 * the main screen with Kw50Run.connectedMain() and then poll with until() for the result. The
 * helpers below read fragments by tag, slice the server log from a mark, or store a dial file and
 * its row.
 */
package com.king.world.linkto.sports.watch.kw50;

import static com.king.world.linkto.sports.watch.kct.KctRun.pull;
import static com.king.world.linkto.sports.watch.kw50.Kw50Run.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.DailySleeepData;
import com.king.world.linkto.sports.bean.HeartRateData;
import com.king.world.linkto.sports.bean.ProductDial;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.ProductDialDao;
import com.king.world.linkto.sports.ui.activity.DialCenterActivity;
import com.king.world.linkto.sports.ui.event.WeatherEvent;
import com.king.world.linkto.sports.ui.fragment.DeviceFragment;
import com.king.world.linkto.sports.ui.fragment.HomeFragment;
import com.king.world.linkto.sports.web.WebApiTest;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.AddDeviceActivity;
import com.king.world.linkto.sports.ui.activity.BleDfuActivity;
import com.king.world.linkto.sports.ui.activity.DeviceScanActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.MyDialActivity;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.utils.DateTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import standin.watch.Kw50Watch;

/** The KW50 jobs with the watch stand-in and the server stand-in: C03 bind, B07 sync and upload, B02 weather, C09/C10 dials, C08 firmware. */
@RunWith(RobolectricTestRunner.class)
public class Kw50JobsTest {

    private Kw50Watch watch;
    /**
     * Formats now as a yyyy-MM-dd string and parses it back, giving today's local midnight in
     * seconds; 14:30 becomes 00:00 of the same day.
     */
    private final long today = DateTool.StrToDate(DateTool.DateToStr(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime() / 1000;

    @Before
    public void setUp() {
        watch = Kw50Run.install();
    }

    @After
    public void tearDown() {
        Kw50Run.reset();
    }

    @Test
    public void c03_bindsTheKw50FromTheScanAndTheMainScreenConnectsIt() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "c03.kw50@example.com");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        add.findViewById(R.id.rlyt_watch17).performClick();
        // Clicking the KW50 entry stores type "23" and starts the scan screen, whose intent is
        // read here.
        Intent scanIntent = Kw50Run.started(add, 1000);
        assertEquals(DeviceScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        assertEquals("23", SharedPreferencesUtils.getWatchType());

        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, scanIntent).setup().get();
        // The watch advertises only after the scan screen is up, so the list holds exactly the one
        // result.
        Kw50Run.advertise();
        ListView list = scan.findViewById(R.id.lv_devices);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // the queue of started activities is the whole app's: wait for the main screen among them
        Intent[] started = new Intent[1];
        // The holder array lets the lambda keep the intent, since a lambda cannot assign a local;
        // intents for other screens are read off the queue and ignored.
        until(20000, () -> {
            Intent next = shadowOf(scan).getNextStartedActivity();
            if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Intent main = started[0];
        assertNotNull(main);
        assertEquals(Kw50Watch.ADDRESS, SharedPreferencesUtils.getDeviceMacAddress());
        assertEquals(Kw50Watch.NAME, SharedPreferencesUtils.getDeviceName());
        WebApiTest.Box bindState = new WebApiTest.Box();
        // The server is asked whether the watch is bound; 1 means the bind request went through.
        new UserController().isBindWatch(bindState);
        assertEquals(1, bindState.await());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The link counts as up once the app is connected and holds the version this watch
        // reported.
        until(5000, () -> MainActivity.kw50IsConnected && watch.version.equals(MyApplication.DEVICE_OTA_VERSION));
        // The watch stores the time the phone sent it on connecting.
        assertNotNull(watch.time);
    }

    @Test
    public void b07_syncsStepsSleepAndHeartRateIntoTheTablesAndScreens() {
        Kw50Run.bound();
        // Two hours before today's midnight, that is 22:00 yesterday.
        long night = today - 3600 * 2;
        // Steps at 08:00 and 08:30 add up to 2000; sleep runs 120 minutes in state 2 from 22:00,
        // 180 in state 1 from 00:00 and 20 in state 3 from 03:00.
        watch.steps(today + 8 * 3600, 1200, 900, 40).steps(today + 8 * 3600 + 1800, 800, 600, 30)
                .sleep(night, 120, 2).sleep(night + 7200, 180, 1).sleep(night + 18000, 20, 3)
                .heartRate(today + 9 * 3600, 72).heartRate(today + 9 * 3600 + 600, 90);
        MainActivity main = Kw50Run.connectedMain(watch);

        DataFragment data = (DataFragment) mainFragment(main).getChildFragmentManager().findFragmentByTag(DataFragment.class.getName());
        TextView steps = data.getView().findViewById(R.id.tv_steps);
        until(2000, () -> "2000".equals(steps.getText().toString()));

        // The night is filed under yesterday's date, the day it began.
        DailySleeepData sleep = new DeviceDataController().getDailySleepsDataByLocal(
                DateTool.DateToStr(new Date((today - 86400) * 1000), "yyyy-MM-dd"), 1, main);
        // From the states above, 2 sums to light sleep, 1 to deep sleep and 3 to awake time.
        assertEquals(120, sleep.getLightSleep());
        assertEquals(180, sleep.getDeepSleep());
        assertEquals(20, sleep.getAwakeSleep());
        HeartRateData heart = new DeviceDataController().getHeartRateLocalByLastDate(main, "2");
        assertEquals(2, heart.getBpmData().size());
        // The readings are checked by their sum, 72 + 90, so their order in the list does not
        // matter.
        assertEquals(162, heart.getBpmData().get(0).bpm + heart.getBpmData().get(1).bpm);

        // B07 refresh: a pull on the data tab syncs the band again
        watch.steps(today + 10 * 3600, 500, 400, 20);
        // The read count before the pull, so the wait below needs a new read and not the first
        // sync's.
        int reads = watch.reads;
        pull(data.getView().findViewById(R.id.refreshLayout));
        // The pulled total is 2000 + 500.
        until(5000, () -> watch.reads > reads && "2500".equals(steps.getText().toString()));
    }

    private static String logSince(int mark) {
        return WebApiTest.serverLog().substring(mark);
    }

    @Test
    public void b07_uploadsTheSyncedRowsWhenLoggedIn() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "b07.kw50@example.com");
        // Taken before the bind and the sync, so only this test's uploads are read.
        int mark = WebApiTest.serverLog().length();
        Kw50Run.bound();
        watch.steps(today + 8 * 3600, 1200, 900, 40).sleep(today - 7200, 300, 1).heartRate(today + 9 * 3600, 72);
        MainActivity main = Kw50Run.connectedMain(watch);
        HeartRateLocalDao hearts = new HeartRateLocalDao(main);
        PedometerLocalDao steps = new PedometerLocalDao(main);
        // Waits until no heart, total-step or step-increment rows are left to upload and the sleep
        // upload has been logged.
        until(15000, () -> hearts.getDataByNotUploaded() == null && steps.getPedometersTotal() == null
                && steps.getPedometersIncrement() == null && logSince(mark).contains("/v2/upload/batch-sleep-info-local"));
        // this test's requests only (the log holds the earlier tests' too): the night's two rows go up
        String log = logSince(mark);
        assertTrue(log.contains("/v2/upload/batch-peodmr-local"));
        // With (?s) the pattern spans the whole log, but [^\n]* keeps the path, the 200 status and
        // the count of 2 on one line.
        assertTrue(log.matches("(?s).*/v2/upload/batch-sleep-info-local[^\\n]* -> 200 [^\\n]*\"count\":2.*"));
        assertTrue(log.contains("/v2/upload/batch-heart-rate-local"));
    }

    @Test
    @Config(shadows = OneCityGeocoder.class)
    public void b02_sendsTheDaysWeatherToTheWatch() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "b02.kw50@example.com");
        Kw50Run.bound();
        Application app = RuntimeEnvironment.getApplication();
        // Location permission, an enabled network provider and a last known location let the app
        // find where the phone is.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // OneCityGeocoder, shadowing the geocoder through @Config, resolves any point to this city
        // and country.
        OneCityGeocoder.city = "Beijing";
        OneCityGeocoder.countryCode = "CN";
        MainActivity main = Kw50Run.connectedMain(watch);
        HomeFragment home = (HomeFragment) mainFragment(main).getChildFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        // the refresh of a home sub-tab asks for the weather again
        EventBus.getDefault().post(new WeatherEvent(3));
        // weather stays null until the phone sends the watch a weather packet.
        until(15000, () -> watch.weather != null);
        TextView temperature = home.getView().findViewById(R.id.tv_temperature);
        // The screen's temperature text starts with the high value, followed by ℃.
        String high = temperature.getText().toString().split("℃")[0].trim();
        // Byte 0 of the packet must carry the same high temperature the screen shows.
        assertEquals(Integer.parseInt(high), watch.weather[0]);
        // From byte 4 on, the packet carries the city name in UTF-8.
        assertEquals("Beijing", new String(watch.weather, 4, watch.weather.length - 4, "UTF-8"));
    }

    @Test
    public void c09_downloadsADialFromTheStoreAndPushesItToTheWatch() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "c09.kw50@example.com");
        Kw50Run.bound();
        Kw50Run.connectedMain(watch);
        DialCenterActivity store = Robolectric.buildActivity(DialCenterActivity.class).setup().get();
        GridView grid = store.findViewById(R.id.gridView);
        // Waits until the store's grid has loaded both dials from the server.
        until(15000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        until(20000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(store.getString(R.string.ota_successed), ShadowToast.getTextOfLatestToast());
        List<ProductDial> mine = new ProductDialDao(store).getProductDials();
        assertEquals(1, mine.size());
        assertEquals("kw50_classic.bin", mine.get(0).getFileName());
        assertEquals("Classic", mine.get(0).getName());
        assertEquals(1, watch.faces.size());
        // The face that reached the watch has the size of the downloaded file, and its first 16
        // bytes are read as the file name.
        assertEquals(49152, watch.faces.get(0).length);
        assertEquals("kw50_classic.bin", new String(watch.faces.get(0), 0, 16, "UTF-8"));
        // a second dial can be downloaded after the first
        grid.performItemClick(null, 1, 1);
        until(20000, () -> watch.faces.size() == 2);
        assertEquals(45056, watch.faces.get(1).length);
    }

    @Test
    public void c08_findsNewFirmwareOnTheServerAndFlashesIt() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "c08.kw50@example.com");
        Kw50Run.bound();
        MainActivity main = Kw50Run.connectedMain(watch);
        DeviceFragment device = (DeviceFragment) mainFragment(main).getChildFragmentManager().findFragmentByTag(DeviceFragment.class.getName());
        TextView tip = device.getView().findViewById(R.id.tv_firmware_tip_kr02);
        until(15000, () -> main.getString(R.string.find_new_firmware).equals(tip.getText().toString()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        device.getView().findViewById(R.id.rlyt_firmware_update_kr02).performClick();
        // Confirms the update dialog, which starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent flash;
        do {
            // Each call waits up to 20 s for the next started intent; intents for other screens
            // are skipped until the flash screen's appears.
            flash = Kw50Run.started(main, 20000); // the download ends in the flash screen
        } while (flash.getComponent() == null || !BleDfuActivity.class.getName().equals(flash.getComponent().getClassName()));
        // The version offered by the server is passed to the flash screen.
        assertEquals("2.1.3", flash.getStringExtra("version"));
        BleDfuActivity dfu = Robolectric.buildActivity(BleDfuActivity.class, flash).setup().get();
        dfu.findViewById(R.id.loading_dfu_zip).performClick();
        until(20000, () -> dfu.isFinishing());
        assertEquals(dfu.getString(R.string.ota_successed), ShadowToast.getTextOfLatestToast());
        assertEquals(131072, watch.firmware.length);
    }

    private static MainFragment mainFragment(MainActivity main) {
        return (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
    }

    private static ProductDial dial(int id, String fileName, byte[] bytes) throws Exception {
        // Writes the file to external storage under its name and adds a matching row to
        // ProductDialDao, so My Dials can list the dial and send it without a download.
        Files.write(new File(Environment.getExternalStorageDirectory(), fileName).toPath(), bytes);
        ProductDial dial = new ProductDial();
        dial.setId(id);
        dial.setName("Dial " + id);
        dial.setFile("https://dial.example/" + fileName);
        dial.setFileName(fileName);
        dial.setImg("");
        new ProductDialDao(RuntimeEnvironment.getApplication()).addProductDial(dial);
        return dial;
    }

    @Test
    public void c10_myDialsReinstallsADialAndDeletesOne() throws Exception {
        Kw50Run.bound();
        byte[] face = new byte[700];
        // i * 7 wraps past 127, so the file spans the whole byte range and a byte-for-byte match
        // is a real check.
        for (int i = 0; i < face.length; i++) {
            face[i] = (byte) (i * 7);
        }
        dial(1, "face1.bin", face);
        dial(2, "face2.bin", new byte[]{1, 2, 3});
        Kw50Run.connectedMain(watch);

        MyDialActivity my = Robolectric.buildActivity(MyDialActivity.class).setup().get();
        GridView grid = my.findViewById(R.id.gridView);
        // Both stored rows are listed.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        until(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(my.getString(R.string.ota_successed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, watch.faces.size());
        // The watch receives the stored file unchanged.
        assertArrayEquals(face, watch.faces.get(0));

        // In edit mode a click deletes the dial instead of sending it, which removes both its row
        // and its grid entry.
        my.findViewById(R.id.btn_edit).performClick();
        grid.performItemClick(null, 1, 1);
        List<ProductDial> left = new ProductDialDao(my).getProductDials();
        assertEquals(1, left.size());
        assertEquals("face1.bin", left.get(0).getFileName());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void c08_flashesTheKw50FirmwareThroughTheDfuScreen() throws Exception {
        Kw50Run.bound();
        Kw50Run.connectedMain(watch);
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            // XOR with 0x5A mixes the bits of each index, so the image is no simple counting
            // pattern.
            image[i] = (byte) (i ^ 0x5A);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "kw50_ota.bin");
        Files.write(file.toPath(), image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BleDfuActivity.class)
                .putExtra("filePath", file.getAbsolutePath()).putExtra("version", "KW50_V1.0.1");
        BleDfuActivity dfu = Robolectric.buildActivity(BleDfuActivity.class, intent).setup().get();
        // Null before the click, so the image checked below can only come from this flash.
        assertNull(watch.firmware);
        dfu.findViewById(R.id.loading_dfu_zip).performClick();
        until(5000, () -> watch.firmware != null);
        // The watch receives the file byte for byte.
        assertArrayEquals(image, watch.firmware);
        until(2000, () -> dfu.isFinishing());
        assertEquals(dfu.getString(R.string.ota_successed), ShadowToast.getTextOfLatestToast());
    }
}
