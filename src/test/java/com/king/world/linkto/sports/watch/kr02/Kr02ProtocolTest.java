/*
 * Feeds hand-built frames straight to the SDK's notify and reply handlers, without a link, and
 * records each callback as a line in got, so one assertion compares the whole sequence. Notify
 * frames go through deliver, which offers each frame and its characteristic UUID to a fresh set of
 * all ten handlers, so a frame taken by two handlers or by none shows up as an extra or missing
 * line. Reply frames go through frames, which gives each one the index of its place in the sync.
 * The last test instead runs the real app through a Kr02Link to check that a short frame leaves
 * the connection up.
 */
package com.king.world.linkto.sports.watch.kr02;

import static com.king.world.linkto.sports.watch.kr02.Kr02Link.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.norrifen.sdk.blesdk.base.BleNotifyHandler;
import com.norrifen.sdk.blesdk.base.DataReceiveOperation;
import com.norrifen.sdk.blesdk.protocol.BleConfig;
import com.norrifen.sdk.blesdk.protocol.response.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.watch.Kr02Watch;

/**
 * Parsing of the KR02 notify and reply protocols, each kind of frame, and frames too short for what they carry.
 * The protocol has no checksum: each frame is one GATT value, which the link layer already checks.
 */
@RunWith(RobolectricTestRunner.class)
public class Kr02ProtocolTest {
    /**
     * Characteristic UUIDs are read from BleConfig, so the test follows whatever values the SDK
     * defines.
     */
    static final String CB01 = BleConfig.UUID_CB01, CB13 = BleConfig.UUID_CB13, CB21 = BleConfig.UUID_CB21,
            CB31 = BleConfig.UUID_CB31, BATTERY = BleConfig.getUuid(BleConfig.BATTERY_NOTITY);
    /**
     * JUnit builds a new instance per test, so each test starts with an empty list.
     */
    final List<String> got = new ArrayList<>();

    /**
     * Each int is cut to its low byte, so values above 127 such as 0xe1 need no cast at each call.
     */
    static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = (byte) v[i];
        }
        return out;
    }

    /**
     * Anonymous subclasses override only the callbacks and turn each one into a line; each call
     * builds new handlers, so no handler state carries from one frame to the next.
     */
    List<BleNotifyHandler> notifyHandlers() {
        return Arrays.asList(
                new StepNotifyCommand() {
                    public void onNotifyStep(int steps, int calories, int distance) { got.add("step " + steps + " " + calories + " " + distance); }
                },
                new HeartRateNotifyProtocol() {
                    public void onNotifyHeartRate(int heartRate) { got.add("heart " + heartRate); }
                },
                new FindPhoneNotifyProtocol() {
                    public void onNotifyStartFindPhone() { got.add("find phone"); }
                    public void onNotifyStopFindPhone() { got.add("stop find phone"); }
                },
                new BatteryNotifyProtocol() {
                    public void onNotifyBattaryQuantity(boolean charging, int quantity) { got.add("battery " + charging + " " + quantity); }
                },
                new SettingsNotifyProtocol() {
                    public void onSettingsChangedByDevice(byte setting) { got.add("settings " + setting); }
                },
                new TakePhotoNotifyCommand() {
                    public void onNotifyTakePhoto() { got.add("photo"); }
                },
                new FindDeviceNotifyCommand() {
                    public void onNotifyStopFindDevice() { got.add("stop find device"); }
                },
                new WarningProtocol() {
                    public void onAlarmclockWarn(long t) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(t);
                        // Formats the alarm time as a local date with hours and minutes.
                        got.add(String.format("alarm %tF %<tR", c));
                    }
                    public void onLongTimeSitWarn(int minute) { got.add("sit " + minute); }
                    // String concatenation joins the six fields digit by digit instead of adding
                    // them: 1, 2, 3, 8, 0, 5 give 123805.
                    public void onMedicineWarn(int a, int b, int c, int d, int e, int f) { got.add("medicine " + a + b + c + d + e + f); }
                    public void onNeedStopAlarmClock() { got.add("stop alarm"); }
                    public void onNeedStopLongTimeSitWarn() { got.add("stop sit"); }
                    public void onNeedStopMedicineWarn() { got.add("stop medicine"); }
                },
                new TouchTestCommand() {
                    public void onTouched() { got.add("touched"); }
                    public void onUntouched() { got.add("untouched"); }
                    // Logs the length of what the handler passes on and its first byte.
                    public void onGetTestData(byte[] data) { got.add("test data " + data.length + " " + data[0]); }
                },
                new AgpsProtocol() {
                    public void onAgpsFailed() { got.add("agps failed"); }
                    public void onAgpsPacketRequest(int n) { got.add("agps packet " + n); }
                    public void onAgpsRequestFinished() { got.add("agps done"); }
                });
    }

    /**
     * Every handler sees every frame, and only the one that matches both the UUID and the head
     * should add a line.
     */
    void deliver(String uuid, byte[] frame) {
        for (BleNotifyHandler h : notifyHandlers()) {
            h.onGetData(uuid, frame);
        }
    }

    @Test
    public void eachNotifyFrameReachesItsHandlerOnly() {
        deliver(CB01, b(0x10, 0x10, 0xe1, 0x00, 0x96, 0x0b, 0xb8));
        deliver(CB01, b(0x15, 0xb4));
        deliver(CB01, b(0x14, 1));
        deliver(CB01, b(0x14, 0));
        // 0x80 | 55 sets the top bit, which is reported as charging true with 55; 90 alone reports
        // not charging.
        deliver(BATTERY, b(0x80 | 55));
        deliver(BATTERY, b(90));
        deliver(CB01, b(0x63, 1));
        deliver(CB01, b(0x13));
        deliver(CB13, b(0x3e));
        deliver(CB13, b(0x31, 11, 12, 17, 7, 30));
        deliver(CB13, b(0x34, 1, 2, 3, 8, 0, 5));
        deliver(CB13, b(0x37, 0x01, 0x2c));
        deliver(CB13, b(0x32));
        deliver(CB13, b(0x35));
        deliver(CB13, b(0x38));
        deliver(CB31, b(0x42, 1));
        deliver(CB31, b(0x42, 0));
        // A 19-byte frame with head 0x43 reaches onGetTestData as 18 bytes starting with 9, so the
        // head byte is removed.
        byte[] test = new byte[19];
        test[0] = 0x43;
        test[1] = 9;
        deliver(CB31, test);
        deliver(CB21, b(0x75, 0x01, 0x02));
        deliver(CB21, b(0x77));
        deliver(CB21, b(0x78));
        // Lines follow delivery order, one per frame, 21 in all.
        assertEquals(Arrays.asList("step 4321 150 3000", "heart 180", "find phone", "stop find phone", "battery true 55",
                "battery false 90", "settings 1", "photo", "stop find device", "alarm 2026-12-17 07:30", "medicine 123805",
                "sit 300", "stop alarm", "stop medicine", "stop sit", "touched", "untouched", "test data 18 9",
                "agps packet 258", "agps done", "agps failed"), got);
    }

    @Test
    public void framesShorterThanTheirHeadOrOnAnotherCharacteristicAreNotTaken() {
        // An empty frame, head-only frames that need a further byte, a step-shaped frame on
        // another characteristic and an alarm-shaped frame on CB01 instead of CB13 must all leave
        // got empty.
        deliver(CB01, b());
        deliver(CB01, b(0x14));
        deliver(CB31, b(0x42));
        deliver(CB11(), b(0x10, 0, 1, 0, 1, 0, 1));
        deliver(CB01, b(0x31, 11, 12, 17, 7, 30));
        assertEquals(new ArrayList<String>(), got);
    }

    /** Gives a reply handler its frames in turn, each with the index of the data head it matches. */
    static void frames(DataReceiveOperation handler, byte[]... frames) {
        // Position decides the index, so frames have to be passed in the order of their heads.
        for (int i = 0; i < frames.length; i++) {
            handler.handleData(i, frames[i]);
        }
    }

    static String CB11() {
        // The sport-aim reply UUID, used here as a characteristic that no notify handler takes.
        return BleConfig.getUuid(BleConfig.SPORT_AIM_R);
    }

    @Test
    public void eachReplyFrameIsRead() {
        // Each sync gets a totals frame, an item frame and a one-byte finish frame; times arrive
        // in seconds and reach callbacks in milliseconds, as the sleep frames' 10 and 20 becoming
        // 10000 and 20000 show.
        frames(new SyncStepCommand() {
            public void onGetTotalStepData(int days, int steps, int cal, int dist, int time) { got.add("steps " + days + " " + steps + " " + cal + " " + dist + " " + time); }
            public void onGetStepItemData(long t, int s, int c, int d, int st, int hr, int stress, int spo2) { got.add("step " + t + " " + s + " " + c + " " + d + " " + st + " " + hr + " " + stress + " " + spo2); }
            public void onSyncStepFinished() { got.add("steps done"); }
            public void onOperationFailed(int e) { }
        }, b(0x51, 0, 2, 0x01, 0x86, 0xa0, 0, 0, 0x64, 0, 0x27, 0x10, 0, 0x3c),
                b(0x52, 0, 0, 0x03, 0xe8, 0x01, 0xf4, 0, 0x14, 0x01, 0x5e, 0, 0, 30, 88, 20, 97), b(0x53));
        frames(new SleepSyncProtocol() {
            public void onGetSleepItemData(int type, long start, long end) { got.add("sleep " + type + " " + start + " " + end); }
            public void onGetTotalSleepData(int count, long start, long end) { got.add("sleeps " + count + " " + start + " " + end); }
            public void onSyncSleepFinished() { got.add("sleeps done"); }
            public void onOperationFailed(int e) { }
        }, b(0x55, 0, 1, 0, 0, 0, 10, 0, 0, 0, 20), b(0x56, 2, 0, 0, 0, 10, 0, 0, 0, 20), b(0x57));
        // The two-byte count 1, 0 is read high byte first, giving hrs 256.
        frames(new HeartRateSyncProtocol() {
            public void onGetRealtimeHeartRateItemData(long t, int hr) { got.add("hr " + t + " " + hr); }
            public void onGetTotalRealtimeHeartRateData(int count) { got.add("hrs " + count); }
            public void onSyncHeartRateFinished() { got.add("hrs done"); }
            public void onOperationFailed(int e) { }
        }, b(0x59, 1, 0), b(0x5a, 0, 0, 0, 5, 200), b(0x5b));
        frames(new SyncSportCommand() {
            public void onGetTotalCount(int n) { got.add("sports " + n); }
            public void onGetSportItemData(long start, long time, int s, int c, int d, int type) { got.add("sport " + start + " " + time + " " + s + " " + c + " " + d + " " + type); }
            public void onSyncSportDataFinished() { got.add("sports done"); }
            public void onOperationFailed(int e) { }
        }, b(0x5d, 0, 1), b(0x5e, 0, 0, 0, 1, 0, 0, 0, 2, 0, 3, 0, 4, 0, 5, 3), b(0x5f));
        frames(new SyncSportHeartRateCommand() {
            public void onGetTotalRealtimeHeartRateData(int n) { got.add("sport hrs " + n); }
            public void onGetRealtimeHeartRateItemData(long t, int hr) { got.add("sport hr " + t + " " + hr); }
            public void onSyncSportHeartRateFinished() { got.add("sport hrs done"); }
            public void onOperationFailed(int e) { }
        }, b(0x67, 0, 1), b(0x68, 0, 0, 0, 7, 150), b(0x69));
        frames(new GpsSyncProtocol() {
            public void onGetGps(long t, double lat, double lng, double speed, double alt) { got.add("gps " + t + " " + lat + " " + lng + " " + speed + " " + alt); }
            public void onStartReadGps(int n) { got.add("gpss " + n); }
            public void syncGpsFinished() { got.add("gpss done"); }
            public void onOperationFailed(int e) { }
        }, b(0x71, 0, 1), b(0x72, 0x01 | 0x02 | 0x04, 0x01, 0x12, 0xa8, 0x80, 0x04, 0x4a, 0xa2, 0x00, 0, 0, 0, 9, 0, 0x03, 0xe8, 0, 0x04, 0xd2), b(0x73));
        frames(new GetSettingsProtocol() {
            public void onGetSettings(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l, int m) {
                // Concatenation after the leading String runs some fields together, so c, d and e
                // appear as 221 and g through l as 1220701.
                got.add("settings " + a + " " + b + " " + c + d + e + " " + f + " " + g + h + i + j + k + l + " " + m);
            }
            public void onOperationFailed(int e) { }
        }, b(0x7f, 0x62, 1, 170, 0, 0, 0, 65, 2, 2, 1, 0, 60, 1, 22, 0, 7, 0, 1, 30), b(0x7f, 0x62, 2));
        SportAimProtocol aim = new SportAimProtocol() {
            public void onSetSportAimFailed() { got.add("aim failed"); }
            public void onSetSportAimSuccess() { got.add("aim set"); }
            public void onOperationFailed(int e) { }
        };
        // The same handler takes both replies; the expected lines show 0 read as success and 1 as
        // failure.
        aim.handleData(0, b(0x7f, 0x24, 0));
        aim.handleData(0, b(0x7f, 0x24, 1));
        new LastChargeProtocol() {
            public void onGetLastChargeTime(long t) { got.add("charged " + t); }
            public void onOperationFailed(int e) { }
        }.handleData(0, b(0x65, 0, 0, 0, 60));
        new ModelProtocol() {
            public void onReadModel(String m) { got.add("model " + m); }
            public void onOperationFailed(int e) { }
        }.handleData(0, "KR02".getBytes());
        assertEquals(Arrays.asList("steps 2 100000 100 10000 60", "step 1000000 500 20 350 30 88 20 97", "steps done",
                "sleeps 1 10000 20000", "sleep 2 10000 20000", "sleeps done", "hrs 256", "hr 5000 200", "hrs done",
                "sports 1", "sport 1000 2000 3 4 5 3", "sports done", "sport hrs 1", "sport hr 7000 150", "sport hrs done",
                "gpss 1", "gps 9000 -30.0 -120.0 1.84 -123.4", "gpss done", "settings 170 65 221 60 1220701 30",
                "aim set", "aim failed", "charged 60000", "model KR02"), got);
    }

    @Test
    public void aFrameTooShortForItsFieldsIsDroppedAndTheLinkGoesOn() {
        // This class has no setUp, so the test sets its own adapter and preferences; the Kr02Link
        // needs no reference once its interceptor is on the device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SharedPreferencesUtils.setWatchType("8");
        SharedPreferencesUtils.setDeviceMacAddress(Kr02JobsTest.MAC);
        Kr02Watch watch = new Kr02Watch(Kr02JobsTest.MAC, "KR02");
        new Kr02Link(watch);
        Robolectric.buildActivity(MainActivity.class).setup();
        run(3000);
        // A two-byte step frame, far shorter than its fields, comes first and must yield no
        // broadcast and no disconnect.
        watch.send("cb01", 0x10, 0x01);
        watch.sendSteps(12, 1, 9);
        run(100);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        List<Integer> steps = new ArrayList<>();
        for (Intent i : sent) {
            if ("com.king.world.cb.device.SEND_STEPS".equals(i.getAction())) {
                steps.add(i.getIntExtra("stepCount", -1));
            }
        }
        // Only the complete frame's 12 steps arrive, so the short frame added nothing.
        assertEquals(Arrays.asList(12), steps);
        // The link stayed connected through the short frame.
        assertEquals(2, MyApplication.instance.mBlePresenter.getConnectState());
    }
}
