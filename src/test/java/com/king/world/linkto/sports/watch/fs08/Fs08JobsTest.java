/*
 * Runs the FS08 watch features end to end under Robolectric, against an Fs08Watch held by an
 * Fs08Rig. The rig starts in setUp and stops in tearDown; connect() links WearableManager to the
 * watch, and idle() runs queued work. Tests load the watch's fields (days, hourly steps, sleep,
 * heart rates, workouts, battery). They then call Fs08DeviceController, open activities, send
 * broadcasts or have the watch send events. Finally they check the app's tables and views, the
 * notifications, the command strings in watch.received, and WebApiTest's server log. Tests that
 * upload clear the user id and sign up a new account first.
 */
package com.king.world.linkto.sports.watch.fs08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.garsavan.library.system.widget.camera.CameraActivity;
import com.jalrarel.app.notification.NotificationReceiver1818;
import com.king.world.linkto.sports.bean.HeartRateLocal;
import com.king.world.linkto.sports.bean.SportsDetailsData;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.controller.LocationController;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.db.dao.SleepStatusLocalDao;
import com.king.world.linkto.sports.db.dao.WatchTrackDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.BloodOxygenEncyclopediaActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.MyCaptrueActivity;
import com.king.world.linkto.sports.ui.activity.NotificationListActivity;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.HomeFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.ui.fragment.SportsFragment;
import com.king.world.linkto.sports.view.BottomBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.utils.DateTool;
import com.mediatek.wearable.WearableManager;

import com.king.world.linkto.sports.web.WebApiTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.watch.Fs08Watch;

/** The FS08 jobs with the stand-in watch: C02 (then B04), E02, D03, C13 (calls), D10, D12, C11, D08, C12. */
@RunWith(RobolectricTestRunner.class)
public class Fs08JobsTest {
    private Fs08Rig rig;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives a user id before the rig starts; tests that need a real account reset it to null
        // and sign up.
        SharedPreferencesUtils.setUserId("1001");
        rig = new Fs08Rig().start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void c02_bindByQrCodeConnectsThroughWearableManager() throws Exception {
        // Drops the id set in setUp before a new account is signed up.
        SharedPreferencesUtils.setUserId(null);
        WebApiTest.signUp(WebApiTest.freshProcess(), "fs08-bind@example.com");
        // The QR code encodes the watch's MAC string. The 200 by 200 bit matrix is copied pixel by
        // pixel, black for set bits and white otherwise, into a PNG that the scan screen reads
        // through the "image_path" extra.
        BitMatrix m = new QRCodeWriter().encode(Fs08Rig.MAC, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The default Bluetooth adapter reads as enabled before the scan screen starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        File png = new File(app.getCacheDir(), "fs08-qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity scan = Robolectric.buildActivity(MyCaptrueActivity.class,
                new Intent(app, MyCaptrueActivity.class).putExtra("image_path", png.getPath())).setup().get();
        Intent next = null;
        // Polls up to 100 times, 20 ms apart, for the next started activity; each round runs
        // queued tasks first, and the real sleep gives work on other threads time to progress.
        for (int i = 0; i < 100 && next == null; i++) {
            Fs08Rig.idle();
            next = shadowOf(scan).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Fs08Rig.MAC, SharedPreferencesUtils.getDeviceMacAddress());
        // Checks that the binding reached WearableManager itself, not only the stored preference.
        assertEquals(Fs08Rig.MAC, WearableManager.getInstance().getRemoteDevice().getAddress());
        assertTrue(WearableManager.getInstance().isAvailable());
        // on link up the service pushes the phone's time and asks for the watch's info
        assertNotNull(rig.watch.time);
        assertTrue(rig.watch.received.contains("GET,0"));
        assertTrue(WebApiTest.serverLog().contains("/v2/user/bind-watch"));

        // B04: a pull on the Home list syncs today's workout, uploaded without the watch's address, and lists it
        rig.watch.workouts.put("1", "1," + DateTool.DateToStr(new Date(), "yyyy|MM|dd") + Fs08ParsingTest.WORKOUT.substring(12));
        // MainActivity is built from the intent the scan screen started.
        MainActivity main = rig.open(Robolectric.buildActivity(MainActivity.class, next));
        Fs08Rig.idle();
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        View sports = tabs.getChildFragmentManager().findFragmentByTag(HomeFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(SportsFragment.class.getName()).getView();
        SmartRefreshLayout pull = sports.findViewById(R.id.refreshLayout);
        // A down at y 10 followed by a move to y 600 is a long downward drag that starts the
        // layout's refresh.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        ListView list = sports.findViewById(R.id.listView);
        // await polls the lambda for up to 15 s until it returns non-null; the list must then hold
        // exactly one visible item.
        assertEquals(Boolean.TRUE, WebApiTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && list.getVisibility() == View.VISIBLE ? Boolean.TRUE : null, 15000));
    }

    @Test
    public void e02_syncFillsTheTablesAndAcksEveryPage() {
        rig.connect();
        Fs08Watch w = rig.watch;
        w.days.add("2025-06-01|9000|6000|300|0");
        w.days.add("2025-06-02|4321|3000|150|0");
        w.hourlySteps.add("2025-06-02|08:00|0|1200|40|800");
        w.hourlySteps.add("2025-06-02|09:00|0|900|30|600");
        w.sleepStatus.add("2025-06-02|2:30|4:15");
        // Five sleep rows at 00:00 to 04:00 with qualities 0, 1, 2, 0, 1 from i % 3.
        for (int i = 0; i < 5; i++) w.sleep.add("2025-06-02|0" + i + ":00|" + (i % 3));
        // At two items per page, the five sleep rows go out as pages of 2, 2 and 1.
        w.pageItems = 2; // sleep comes in three pages
        w.heartRates.add("2025-06-02 08:00:00|72");
        w.heartRates.add("2025-06-02 08:10:00|80");
        w.workouts.put("1", Fs08ParsingTest.WORKOUT);

        Fs08DeviceController c = Fs08DeviceController.INSTANCE;
        c.getHistoryStepsCmd(app);
        c.getCurrentStepsCmd(app);
        c.getHistorySleepCmd(app);
        c.getHistoryHeartRateCmd(app);
        c.getSportsIndex(app);
        // All five commands are sent first; one idle then runs the watch's replies and the writes
        // they cause.
        Fs08Rig.idle();

        PedometerLocalDao steps = new PedometerLocalDao(app);
        // 2 June at local midnight in seconds; the increment query below takes milliseconds.
        long day = DateTool.StrToDate("2025-06-02", "yyyy-MM-dd").getTime() / 1000;
        assertEquals(4321, steps.getPedometersByDay(DateTool.StrToDate("2025-06-02", "yyyy-MM-dd")).getStep());
        assertEquals(9000, steps.getPedometersByDay(DateTool.StrToDate("2025-06-01", "yyyy-MM-dd")).getStep());
        assertTrue(w.received.contains("RET,GET,10"));
        assertEquals(2, steps.getPedometersIncrementByDay(day * 1000, (day + 86400) * 1000).size());
        assertTrue(w.received.contains("RET,GET,11,1,1"));
        assertEquals(150, new SleepStatusLocalDao(app).getSleepStatusLocalByDay(day).getDeepDur());
        assertTrue(w.received.contains("RET,GET,13,3,3"));
        // Sleep rows from the early hours of 2 June are stored under 1 June, one day earlier.
        assertEquals(5, new SleepInfoLocalDao(app).getSleepInfoLocalByDay(day - 86400).size());
        List<HeartRateLocal> hr = new HeartRateLocalDao(app).getHeartRateLocalByDay(day);
        assertEquals(2, hr.size());
        // the workout's pages are acked one by one and kept until the upload
        int pages = (Fs08ParsingTest.WORKOUT.length() + w.pageChars - 1) / w.pageChars;
        assertTrue(pages > 1);
        assertTrue(w.received.contains("GET,18,1"));
        // The reply for workout 1 ends with the page count and then pages - 1.
        assertTrue(w.received.contains("RET,GET,18,1," + pages + "," + (pages - 1)));
        // One stored row for each page.
        assertEquals(pages, new WatchTrackDao(app).getWatchTrackByIndex("1").size());
    }

    @Test
    public void e02_signedInSyncUploadsEachKindAndEveryWorkout() throws Exception {
        SharedPreferencesUtils.setUserId(null);
        WebApiTest.signUp(WebApiTest.freshProcess(), "fs08-sync@example.com");
        SharedPreferencesUtils.setStepGoal("3000");
        rig.connect();
        Fs08Watch w = rig.watch;
        w.days.add("2025-06-03|4000|3000|150|0");
        w.hourlySteps.add("2025-06-03|08:00|0|1200|40|800");
        w.sleepStatus.add("2025-06-03|2:30|4:15");
        w.sleep.add("2025-06-03|01:00|2");
        w.heartRates.add("2025-06-03 08:00:00|72");
        w.workouts.put("1", Fs08ParsingTest.WORKOUT);
        // A second workout under index "4", the same text with its first character changed to 4.
        w.workouts.put("4", "4" + Fs08ParsingTest.WORKOUT.substring(1));

        Fs08DeviceController c = Fs08DeviceController.INSTANCE;
        c.getHistoryStepsCmd(app);
        c.getCurrentStepsCmd(app);
        c.getHistorySleepCmd(app);
        c.getHistoryHeartRateCmd(app);
        c.getSportsIndex(app);
        // each workout is uploaded, its last page acked (the watch drops it), and the index asked again
        assertEquals(Boolean.TRUE, WebApiTest.await(() -> w.workouts.isEmpty() ? Boolean.TRUE : null, 20000));
        // A lambda that always returns null makes await run its full second, giving the last
        // uploads time to reach the log.
        WebApiTest.await(() -> null, 1000);
        String log = WebApiTest.serverLog();
        for (String path : new String[]{"batch-peodmr-local", "batch-heart-rate-local", "batch-sleep-info-local",
                "batch-sleep-status-local"}) {
            assertTrue(path, log.contains("/v2/upload/" + path));
        }
        // Splitting on the upload line gives n + 1 parts for n uploads, so at least 3 parts means
        // at least two workout uploads.
        assertTrue(log.split("POST api.wearable-service.example/v2/upload-data/watch-track\\?").length >= 3);
        // The query returns null once the pages of workout 1 are gone from the table.
        assertNull(new WatchTrackDao(app).getWatchTrackByIndex("1"));
        // the workout went up with the watch's heart samples 110, 120 and 130
        java.util.regex.Matcher uploads = java.util.regex.Pattern.compile("/watch-track\\?.*\"wId\":(\\d+)").matcher(log);
        String wId = null;
        while (uploads.find()) wId = uploads.group(1);
        Object[] got = new Object[1];
        // The callback stores either the detail or the error message in got[0], and await returns
        // whichever arrives; an error string fails the cast on the next line.
        new LocationController().getSportsTrackDetailsByMac(wId, Fs08Rig.MAC, "4", new LocationController.LocationCallbackListener() {
            @Override
            public void onSuccess(Object detail) { got[0] = detail; }

            @Override
            public void onFail(String error) { got[0] = error; }
        });
        SportsDetailsData detail = (SportsDetailsData) WebApiTest.await(() -> got[0], 10000);
        assertEquals(3, detail.getHeartArray().size());
        assertEquals(130, detail.getHeartInfo().getMaxHeart());
    }

    @Test
    public void e02_pullToRefreshOnTheDataTabShowsTodaysStepsFromTheWatch() {
        String today = DateTool.DateToStr(new Date(), "yyyy-MM-dd");
        // Rows dated today, so the Data tab's today figures come from them.
        rig.watch.days.add(today + "|5678|4000|200|0");
        rig.watch.hourlySteps.add(today + "|08:00|0|5678|200|4000");
        // The MAC is set before MainActivity opens, so the app links to the watch at start, as the
        // next assertion checks.
        SharedPreferencesUtils.setDeviceMacAddress(Fs08Rig.MAC);
        MainActivity main = rig.open(Robolectric.buildActivity(MainActivity.class));
        Fs08Rig.idle();
        assertTrue(WearableManager.getInstance().isAvailable());
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(1).performClick();
        Fs08Rig.idle();
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        View data = tabs.getChildFragmentManager().findFragmentByTag(DataFragment.class.getName()).getView();
        SmartRefreshLayout pull = data.findViewById(R.id.refreshLayout);
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        Fs08Rig.idle();
        // The pull sent "GET,10" to the watch before the view showed 5678.
        assertTrue(rig.watch.received.contains("GET,10"));
        assertEquals("5678", ((TextView) data.findViewById(R.id.tv_steps)).getText().toString());
    }

    @Test
    public void d03_chosenAppNotificationsReachTheWatchAndLeaveIt() {
        rig.connect();
        NotificationReceiver1818 listener = Robolectric.buildService(NotificationReceiver1818.class).create().get();
        StatusBarNotification whatsapp = posted("com.whatsapp", 7, "Ann", "See you at 8");
        listener.onNotificationPosted(whatsapp);
        Fs08Rig.idle();
        // The watch keeps each notification under its id as package, title and text joined by
        // commas.
        assertEquals("com.whatsapp,Ann,See you at 8", rig.watch.notifications.get("7"));

        com.king.world.linkto.sports.app.MyApplication.setIsNotifyWechat(false);
        // With this flag off, the notification from the second package never reaches the watch.
        listener.onNotificationPosted(posted("com.tencent.mm", 8, "Bob", "hi"));
        assertFalse(rig.watch.notifications.containsKey("8"));

        // Removing the first notification sends "DEL,7", and the watch drops the entry.
        listener.onNotificationRemoved(whatsapp);
        Fs08Rig.idle();
        assertFalse(rig.watch.notifications.containsKey("7"));
        assertTrue(rig.watch.received.contains("DEL,7"));
    }

    private StatusBarNotification posted(String pkg, int id, String title, String text) {
        Notification n = new Notification.Builder(app, "x").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // Uses uid 10001, no tag, initial pid and score 0, the current user and the current time
        // as post time.
        return new StatusBarNotification(pkg, pkg, id, null, 10001, 0, 0, n, Process.myUserHandle(),
                System.currentTimeMillis());
    }

    @Test
    public void c13_callSwitchForwardsARingingCallUntilItEnds() {
        rig.connect();
        Activity screen = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        Switch call = screen.findViewById(R.id.switch_call);
        // The call switch starts checked.
        assertTrue(call.isChecked());
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        // The call is forwarded under a fixed id; 0x7fff0000 is 2147418112 as a decimal string.
        String id = String.valueOf(0x7fff0000);
        // The caller's number fills both the title and the text fields.
        assertEquals("com.android.incallui,5550101,5550101", rig.watch.notifications.get(id));
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(rig.watch.notifications.containsKey(id));
        call.setChecked(false);
        // With the switch off, a ringing call adds nothing; the switch is turned back on
        // afterwards.
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(rig.watch.notifications.containsKey(id));
        call.setChecked(true);
    }

    private void ring(String state) {
        // Sends the phone-state broadcast with the same incoming number every time, then runs the
        // queued handlers.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550101"));
        Fs08Rig.idle();
    }

    @Test
    public void d10_foregroundAndBackgroundReachTheWatch() {
        rig.connect();
        ActivityController<BloodOxygenEncyclopediaActivity> screen =
                Robolectric.buildActivity(BloodOxygenEncyclopediaActivity.class).setup();
        Fs08Rig.idle();
        // "1" while the activity is resumed, "0" after it pauses.
        assertEquals("1", rig.watch.appState);
        screen.pause();
        Fs08Rig.idle();
        assertEquals("0", rig.watch.appState);
    }

    @Test
    public void d12_ongoingNotificationShowsStepsGoalAndBattery() {
        SharedPreferencesUtils.setStepGoal("8000");
        rig.watch.battery = 66;
        rig.watch.days.add("2025-06-02|1234|900|40|0");
        rig.connect();
        Fs08DeviceController.INSTANCE.getCurrentStepsCmd(app);
        Fs08Rig.idle();
        // Shows today's steps, then the 8000 goal, then the 66% battery.
        assertEquals("1234 / 8000 steps   66%", statusText());
        // a frame cut inside a two-byte character leaves the frame after it whole
        byte[] cut = "KCT_PEDOMETER kct_pedometer 0 0 5 X,9,\u00e9".getBytes(StandardCharsets.UTF_8);
        WearableManager.getInstance().onReceive(Arrays.copyOf(cut, cut.length - 1));
        WearableManager.getInstance().onReceive(new byte[]{cut[cut.length - 1]});
        rig.watch.battery = 55;
        Fs08DeviceController.INSTANCE.getDeviceInfoCmd(app);
        Fs08Rig.idle();
        assertEquals("1234 / 8000 steps   55%", statusText());

        // the KCT path sends the same broadcast
        app.sendBroadcast(new Intent("com.jalrarel.ACTOIN_UPDATE_NOTIFICATION")
                .putExtra("step", 500).putExtra("battery", 40).putExtra("targetSteps", 6000));
        Fs08Rig.idle();
        assertEquals("500 / 6000 steps   40%", statusText());
    }

    private String statusText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing notification uses id 1, and FLAG_ONGOING_EVENT must be set on it.
        Notification n = shadowOf(nm).getNotification(1);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void c11_findDeviceTogglesTheWatchAlert() {
        rig.connect();
        Activity screen = Robolectric.buildActivity(BloodOxygenEncyclopediaActivity.class).setup().get();
        // The first call sets alert level 2, the second toggles it back to 0, and the third raises
        // it again before stopFindDeviceCmd resets it to 0.
        Fs08DeviceController.INSTANCE.startFindDeviceCmd(screen);
        assertEquals(2, rig.watch.alertLevel);
        Fs08DeviceController.INSTANCE.startFindDeviceCmd(screen);
        assertEquals(0, rig.watch.alertLevel);
        Fs08DeviceController.INSTANCE.startFindDeviceCmd(screen);
        Fs08DeviceController.INSTANCE.stopFindDeviceCmd();
        assertEquals(0, rig.watch.alertLevel);
    }

    @Test
    public void d08_watchRingsThePhoneUntilItStops() {
        // Every media source reports a 1000 ms length and no preparation delay, so the alert sound
        // can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        rig.connect();
        // findPhone(true) starts the phone's vibration and brings the reply "RET,SET,40,1";
        // findPhone(false) stops it and brings the reply ending in 0.
        rig.watch.findPhone(true);
        Fs08Rig.idle();
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(v).isVibrating());
        assertTrue(rig.watch.received.contains("RET,SET,40,1"));
        rig.watch.findPhone(false);
        Fs08Rig.idle();
        assertFalse(shadowOf(v).isVibrating());
        assertTrue(rig.watch.received.contains("RET,SET,40,0"));
    }

    @Test
    public void c12_watchCameraKeysOpenShootAndClose() {
        rig.connect();
        Activity screen = Robolectric.buildActivity(BloodOxygenEncyclopediaActivity.class).setup().get();
        // Key 1 starts CameraActivity from the current screen, key 2 broadcasts the take-picture
        // action, and key 0 brings the reply "RET,SET,14,1".
        rig.watch.camera(1);
        Fs08Rig.idle();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        rig.watch.camera(2);
        Fs08Rig.idle();
        boolean shot = false;
        // Checks every broadcast sent so far for the take-picture action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shot |= "com.garsavan.camera.take_picture".equals(i.getAction());
        }
        assertTrue(shot);
        rig.watch.camera(0);
        Fs08Rig.idle();
        assertTrue(rig.watch.received.contains("RET,SET,14,1"));
    }
}
