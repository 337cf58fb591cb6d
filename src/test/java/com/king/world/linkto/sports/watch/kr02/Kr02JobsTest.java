package com.king.world.linkto.sports.watch.kr02;

import static com.king.world.linkto.sports.watch.kr02.Kr02Link.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.Clock;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.controller.LocationController;
import com.king.world.linkto.sports.bean.SportTrackJsonData;
import com.king.world.linkto.sports.web.WebApiTest;
import com.king.world.linkto.sports.bean.DailySleeepData;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.db.dao.WatchClockDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.FindPhoneActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.MovingTargetActivity;
import com.king.world.linkto.sports.ui.activity.MyCaptrueActivity;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.DeviceFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.view.BottomBar;
import com.mediatek.wearable.WearableManager;
import com.norrifen.sdk.blesdk.base.callback.BleConnectionObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.watch.Kr02Watch;

/** The KR02 jobs (C02, C05, B07, D11, A20, C11) with the watch stand-in at the GATT callback. */
@RunWith(RobolectricTestRunner.class)
public class Kr02JobsTest {
    /**
     * Upper-case address also used by Kr02ProtocolTest; the stored device address and the
     * connected device's address are both asserted against it.
     */
    static final String MAC = "C1:02:03:04:05:06";
    Kr02Watch watch;
    Kr02Link link;
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static and process-wide state outlives a single test in this JVM, so the event bus,
        // watch type and reconnect counter are reset before anything is built; c05 relies on
        // reconnectNum starting at 0.
        WebApiTest.freshEventBus();
        SharedPreferencesUtils.setWatchType("8");
        MainActivity.reconnectNum = 0;
        // Scans in c02 and connects in boundMain run with the shadow adapter reported as on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch = new Kr02Watch(MAC, "KR02");
        // The link registers its connection interceptor on the device for this address, so it has
        // to exist before any activity connects.
        link = new Kr02Link(watch);
    }

    /** The QR path of C02 also hands the address to the MediaTek link (a process-wide singleton): leave it as found. */
    @After
    public void tearDown() {
        WearableManager.getInstance().setRemoteDevice(null);
    }

    MainActivity boundMain() {
        // The address is stored before MainActivity is built, so the activity connects to this
        // watch.
        SharedPreferencesUtils.setDeviceMacAddress(MAC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(3000); // connects and turns on its notifications
        // 2 is the connected state in these tests; c05 reads 0 after the watch drops.
        assertEquals(2, MyApplication.instance.mBlePresenter.getConnectState());
        return main;
    }

    /**
     * Returns local wall-clock time in whole seconds, not milliseconds, so callers multiply by
     * 1000 for a Date; for example, at(1, 23, 0) is 23:00:00 yesterday, and Calendar.add rolls
     * across month ends.
     */
    static long at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** A signed-in user on the stand-in server (the tests' JVM shares it, so each test has its own e-mail). */
    static void signIn(String email) throws Exception {
        // System.nanoTime keeps the address unique per call; the watch type is written again
        // afterwards, so it is the last value stored whatever sign-up wrote.
        WebApiTest.signUp(WebApiTest.freshProcess(), email + System.nanoTime() + "@kr02.example");
        SharedPreferencesUtils.setWatchType("8");
    }

    /** Runs the main looper, letting network threads finish, until the value is there. */
    static <T> T await(java.util.function.Supplier<T> value) throws InterruptedException {
        // Waits at most 20000 ms.
        return WebApiTest.await(value, 20000);
    }

    @Test
    public void c02_scanSeesTheWatchAndTheQrCodeBindsAndConnectsIt() throws Exception {
        // Sign-in comes first because the QR decode binds the watch to the account on the server,
        // which is the bind-watch request checked below.
        signIn("bind");
        MyCaptrueActivity capture = Robolectric.buildActivity(MyCaptrueActivity.class).setup().get();
        // A scan must already be running, because advertise only reaches scans that exist at that
        // moment.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        link.advertise();
        run(100);
        // The QR text holds the address in lower case, while the check below expects it stored as
        // MAC in upper case.
        capture.handleDecode(new Result("c1:02:03:04:05:06", null, null, BarcodeFormat.QR_CODE), null, 1f);
        // Returns once the capture activity has started its next activity, which can come after a
        // server round trip.
        Intent next = await(() -> shadowOf(capture).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MAC, SharedPreferencesUtils.getDeviceMacAddress());
        // The (?s) flag lets .* span lines, so the bind request may appear anywhere in the log.
        assertTrue(WebApiTest.serverLog().matches("(?s).*/v2/user/bind-watch.* -> 200 .*"));
        // The started intent is replayed into a real MainActivity, which connects to the newly
        // stored address.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        run(3000);
        assertEquals(2, MyApplication.instance.mBlePresenter.getConnectState());
    }

    @Test
    public void c05_connectsAndReconnectsAfterTheWatchIsLost() {
        final List<String> seen = new ArrayList<>();
        // Registered before boundMain so the first connect is recorded too; the list then holds
        // each transition in order.
        MyApplication.instance.mBlePresenter.registerBleConnectionObserver(new BleConnectionObserver() {
            public void onConnectSuccess(android.bluetooth.BluetoothDevice device) { seen.add("up " + device.getAddress()); }
            public void onConnectFaild() { seen.add("failed"); }
            public void onDisconnected() { seen.add("down"); }
        });
        boundMain();
        // Disconnection is reported on the GATT that the interceptor saved, so this has to follow
        // boundMain.
        link.drop();
        run(100);
        assertEquals(0, MyApplication.instance.mBlePresenter.getConnectState());
        // The app reconnects only after its scan sees the watch again.
        link.advertise();
        run(3000);
        assertEquals(2, MyApplication.instance.mBlePresenter.getConnectState());
        assertEquals("[up " + MAC + ", down, up " + MAC + "]", seen.toString());
        // One reconnect, counted up from the 0 that setUp stored.
        assertEquals(1, MainActivity.reconnectNum);
    }

    @Test
    public void b07_syncStoresStepsSleepHeartRateAndWorkoutsAndUploadsThem() throws Exception {
        signIn("sync");
        // Each step row starts with its time in seconds; today's rows hold 3000 and 500 steps and
        // yesterday's holds 1200, which give the 3500 and 1200 checked later.
        watch.steps.add(new long[]{at(1, 9, 0), 1200, 50, 900, 15, 80, 20, 98});
        watch.steps.add(new long[]{at(0, 8, 0), 3000, 120, 2100, 30, 90, 25, 97});
        watch.steps.add(new long[]{at(0, 8, 30), 500, 20, 350, 5, 85, 22, 98});
        // Sleep rows are type, start and end: two type 1 spans of 120 and 180 minutes and one type
        // 2 span of 180 minutes across last night.
        watch.sleeps.add(new long[]{1, at(1, 23, 0), at(0, 1, 0)});
        watch.sleeps.add(new long[]{2, at(0, 1, 0), at(0, 4, 0)});
        watch.sleeps.add(new long[]{1, at(0, 4, 0), at(0, 7, 0)});
        watch.heartRates.add(new long[]{at(0, 8, 10), 88});
        watch.heartRates.add(new long[]{at(0, 8, 20), 102});
        watch.sports.add(new long[]{at(0, 8, 0), 1800, 3000, 120, 2100, 0});
        // The rows are queued before connecting; the pull below is what reads them.
        MainActivity main = boundMain();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(1).performClick();
        // Item 1 of the bottom bar selects the Data tab, and the looper has to run before its
        // fragment can be looked up.
        run(100);
        View tab = main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(DataFragment.class.getName()).getView();
        // B07: a pull on the Data tab asks the watch (MainActivity.synKR02Data)
        View pull = tab.findViewById(R.id.refreshLayout);
        // the stand-in's log is shared by the whole run: only what follows this pull counts
        final int mark = WebApiTest.serverLog().length();
        // Down, a 590-pixel drag and up make the swipe that starts a refresh; the sync flag is
        // already set when the gesture ends, before the looper runs.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(MainActivity.isDataSyning);
        run(3000);
        // 3000 ms of looper time lets all four syncs finish and clear the flag; the tab then shows
        // 3000 + 500 = 3500.
        assertFalse(MainActivity.isDataSyning);
        assertEquals("3500", ((TextView) tab.findViewById(R.id.tv_steps)).getText().toString());

        Date today = new Date(at(0, 0, 0) * 1000);
        DeviceDataController data = new DeviceDataController();
        assertEquals(3500, data.getDailyStepsDataByLocal(today, app).getcStep());
        assertEquals(1200, new PedometerLocalDao(app).getPedometersByDay(new Date(at(1, 0, 0) * 1000)).getStep());
        // 86399999 ms is one day less one millisecond, so the range covers exactly today and holds
        // the 8:00 and 8:30 rows.
        assertEquals(2, new PedometerLocalDao(app).getPedometersIncrementByDay(today.getTime(), today.getTime() + 86399999).size());
        assertEquals(4, new SleepInfoLocalDao(app).getSleepInfoLocalByDay(at(1, 0, 0)).size());
        DailySleeepData night = data.getDailySleepsDataByLocal(DateTool.DateToStr(new Date(at(1, 0, 0) * 1000), "yyyy-MM-dd"), 1, app);
        // The two type 1 spans give 120 + 180 = 300 minutes of light sleep and the type 2 span
        // gives 180 minutes of deep sleep for the night that starts yesterday.
        assertEquals(180, night.getDeepSleep());
        assertEquals(300, night.getLightSleep());
        assertEquals(2, new HeartRateLocalDao(app).getHeartRateLocalByDay(at(0, 0, 0)).size());
        // 102 is the later of today's two readings.
        assertEquals(102, new HeartRateLocalDao(app).getLastHeartRateLocal().getBpm());
        List<String> syncs = new ArrayList<>();
        for (String w : watch.written) {
            // Keeps only writes starting with cb22:5, which are the four sync requests in the
            // order the app sent them.
            if (w.startsWith("cb22:5")) {
                syncs.add(w);
            }
        }
        assertEquals("[cb22:50, cb22:54, cb22:58, cb22:5c]", syncs.toString());

        // the server has them too: the workout comes back in the day's KR02 list (B04)
        final java.util.concurrent.atomic.AtomicReference<Object> tracks = new java.util.concurrent.atomic.AtomicReference<>();
        // Uploads run on network threads after the sync, so the log after mark is polled until all
        // four upload paths appear.
        await(() -> {
            try {
                String log = WebApiTest.serverLog().substring(mark);
                return log.contains("/v2/kr02/upload-watch-track") && log.contains("/v2/upload/batch-heart-rate-local")
                        && log.contains("/v2/upload/batch-sleep-info-local") && log.contains("/v2/upload/batch-peodmr-local") ? log : null;
            } catch (Exception e) {
                // Supplier cannot throw checked exceptions, so a failure to read the log is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
        // Reads the day's KR02 workouts back from the server, which shows the upload landed;
        // onFail stores the message instead.
        new LocationController().getKR02WatchSportDataByDay(DateTool.DateToStr(today, "yyyy-MM-dd"), new LocationController.LocationCallbackListener() {
            public void onSuccess(Object o) { tracks.set(o); }
            public void onFail(String msg) { tracks.set(msg); }
        });
        // A failure message would be a String here, so the cast to a list would throw rather than
        // pass.
        List<SportTrackJsonData> list = (List<SportTrackJsonData>) await(tracks::get);
        assertEquals(1, list.size());
        assertEquals(11, list.get(0).getSportStatus());
        // 1800 is the duration given as the second value of the queued sport row.
        assertEquals(1800, list.get(0).getSportInfo().getTime());
    }

    @Test
    public void d11_watchEventsReachTheApp() {
        MainActivity main = boundMain();
        // Arguments are steps, calories and distance, as the extras below show with calorie 150
        // and distance 3000.
        watch.sendSteps(4321, 150, 3000);
        watch.sendHeartRate(77);
        run(100);
        // Robolectric keeps every broadcast sent so far, so find takes the first one with each
        // action.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent steps = find(sent, "com.king.world.cb.device.SEND_STEPS");
        assertEquals(4321, steps.getIntExtra("stepCount", 0));
        assertEquals(3000, steps.getIntExtra("distance", 0));
        assertEquals(150, steps.getIntExtra("calorie", 0));
        assertEquals(77, find(sent, "com.king.world.cb.device.SEND_HEART_RATE").getIntExtra("heartRate", 0));

        watch.sendFindPhone(true);
        run(100);
        // Starting the find-phone screen answers the start event, while the stop event below is
        // answered with a broadcast.
        assertEquals(FindPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        watch.sendFindPhone(false);
        run(100);
        assertNotNull(find(shadowOf(app).getBroadcastIntents(), "com.king.world.cb.device.STOP_FIND_PHONE"));

        // A single enabled alarm at 07:30, which the fired event below matches by today's date and
        // that time.
        Clock clock = new Clock();
        clock.setTurnOn(true);
        clock.setCirculation(1);
        clock.setHour(7);
        clock.setMinute(30);
        clock.setWeek(0);
        WatchClockDao clocks = new WatchClockDao(app);
        clocks.addWatchClock(clock);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1.
        watch.sendAlarmFired(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 7, 30);
        run(100);
        // The fired alarm, the one clock added above, is switched off in the local table.
        assertFalse(clocks.getWatchClock().get(0).isTurnOn());

        // Both preferences start false, so a true value afterwards can only come from the watch's
        // settings.
        SharedPreferencesUtils.setScreenSettings(false);
        SharedPreferencesUtils.setHeartRateMonitoring(false);
        watch.settings[6] = 1;
        watch.settings[12] = 10;
        watch.sendSettingsChanged(1);
        run(500);
        assertTrue(SharedPreferencesUtils.getScreenSettings());
        assertTrue(SharedPreferencesUtils.getHeartRateMonitoring());
        assertNotNull(find(shadowOf(app).getBroadcastIntents(), MyApplication.ACTION_SMART_DEVICE_SETTINGS));
        // The app's last 0x62 write carries the setting number 1 from the change notice.
        assertArrayEquals(new byte[]{0x62, 1}, watch.lastWrite(0x62));
    }

    @Test
    public void d11_agpsIsDownloadedOnConnectAndWrittenToTheWatch() throws Exception {
        watch.agpsFailures = 1; // the first transfer fails: the data is downloaded and sent again
        boundMain();
        // The reference file comes from the directory named by the standin.dir system property.
        byte[] file = java.nio.file.Files.readAllBytes(new java.io.File(System.getProperty("standin.dir"), "agps.ubx").toPath());
        // A nonzero lastTime in the agpsfile preferences marks the transfer as finished.
        assertNotNull(await(() -> app.getSharedPreferences("agpsfile", 0).getLong("lastTime", 0) > 0 ? "sent" : null));
        // (length + 15) / 16 rounds up to whole 16-byte packets; a 33-byte file would give 3.
        assertArrayEquals(new byte[]{0x74, 0, (byte) ((file.length + 15) / 16)}, watch.lastWrite(0x74));
        // Only the first file.length bytes the watch received are compared, so anything after them
        // is ignored.
        assertArrayEquals(file, java.util.Arrays.copyOf(watch.agps.toByteArray(), file.length));
    }

    @Test
    public void c11_findDeviceRingsTheWatchUntilTheUserStopsIt() {
        MainActivity main = boundMain();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(2).performClick();
        // Item 2 selects the Device tab; running the looper lets its fragment attach before the
        // lookup.
        run(100);
        DeviceFragment device = (DeviceFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(DeviceFragment.class.getName());
        // the tab builds its rows for types 4 and 13-23 only (refreshDeviceLayout), so the KR02 row's tap is given directly
        View row = new View(main);
        row.setId(R.id.rlyt_find_device_kr02);
        device.onClick(row);
        run(500);
        assertTrue(watch.ringing);
        List<View> buttons = new ArrayList<>();
        // The dialog's button is found by its R.string.yes text, and clicking it stops the
        // ringing.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText((ArrayList<View>) buttons, main.getString(R.string.yes), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        run(500);
        assertFalse(watch.ringing);
        // The stop is a 0x3d write with argument 0.
        assertArrayEquals(new byte[]{0x3d, 0}, watch.lastWrite(0x3d));
    }

    /**
     * Returns the first intent with the action, or null; a caller that reads extras from a
     * broadcast that was not sent throws NullPointerException.
     */
    static Intent find(List<Intent> intents, String action) {
        for (Intent i : intents) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void a20_stepGoalIsSetOnTheWatchAndSavedWhenItAgrees() {
        boundMain();
        // Built after boundMain so the goal is sent over the live connection.
        MovingTargetActivity target = Robolectric.buildActivity(MovingTargetActivity.class).setup().get();
        // The watch's value is checked instead of a fixed number, because the chosen goal only has
        // to be at least 4000.
        target.findViewById(R.id.btn_right).performClick();
        run(500);
        assertTrue(watch.sportAim >= 4000);
        // The stored goal equals what the watch holds, and the activity closes once the watch has
        // agreed.
        assertEquals(String.valueOf(watch.sportAim), SharedPreferencesUtils.getStepGoal());
        assertTrue(target.isFinishing());
    }
}
