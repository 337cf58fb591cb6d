/*
 * Checks the find-phone path with a connected KW39 watch. The test waits until the main screen
 * reports the watch connected, not syncing and with an empty mLinkedList, then drains the screens
 * it started on launch. After that, the watch's find-phone signal must start FindPhoneActivity
 * while the main screen's private mMediaPlayer plays. Stop finishes that screen and leaves the
 * player null, and a second round shows the watch's own off signal doing the same. tearDown resets
 * the static flags, the BLE transport and the band link so the next test starts unconnected.
 */
package com.king.world.linkto.sports.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.libs.phy.ble.core.BleCore;
import com.king.world.linkto.sports.ui.activity.FindPhoneActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.watch.kw39.Kw39Test;
import com.king.world.linkto.sports.web.WebApiTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import standin.watch.Kw39Watch;

/** D08 with a connected KW39: its find-phone key rings the phone and opens the screen; Stop or the watch ends it. */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {
    /**
     * Built inside the test once the watch is bound; tearDown pauses, stops and destroys it.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        // The activity is torn down before the band link is dropped and the transport cleared; the
        // two flags are static, so they are reset by hand or they would outlive this test.
        MyApplication.instance.getBandUtil().disConnectDevice();
        BleCore.setTransport(null);
        MainActivity.kw39IsConnected = false;
        MainActivity.isDataSyning = false;
    }

    /** The alarm tone the main screen plays, or null. */
    private MediaPlayer ring() {
        try {
            // Read by reflection because the field is private; a null result means the main screen
            // holds no player, which the test takes as the ring having ended.
            Field f = MainActivity.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(main.get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void d08_theWatchRingsThePhoneAndStopEndsIt() throws Exception {
        WebApiTest.freshEventBus();
        // Every data source reports a 1000 ms duration and no preparation delay, so the tone can
        // reach the playing state without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Kw39Watch watch = Kw39Test.install("C4:7C:8D:39:00:10");
        WebApiTest.freshProcess();
        Kw39Test.bound(watch);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // await polls the supplier for up to 15000 ms; the ternary yields true only when all three
        // conditions hold, and null otherwise, which keeps it waiting.
        assertNotNull(WebApiTest.await(() -> MainActivity.kw39IsConnected && !MainActivity.isDataSyning
                && MyApplication.instance.mLinkedList.isEmpty() ? true : null, 15000));
        // Empties the queue of intents started during launch, so the next await sees only the
        // screen that find-phone opens.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // what the main screen opened while it started
        }

        watch.findPhone(true);
        Intent open = WebApiTest.await(() -> shadowOf(main.get()).getNextStartedActivity(), 3000);
        assertEquals(FindPhoneActivity.class.getName(), open.getComponent().getClassName());
        // The tone belongs to the main screen, not to FindPhoneActivity, so it is checked there.
        assertTrue(ring().isPlaying());
        // The screen is built from the captured intent so it receives whatever extras the main
        // screen put on it.
        FindPhoneActivity screen = Robolectric.buildActivity(FindPhoneActivity.class, open).setup().get();
        screen.findViewById(R.id.btn_stop).performClick();
        assertTrue(screen.isFinishing());
        assertNull(ring());

        // the watch ends it itself
        watch.findPhone(true);
        // Only the start is awaited here; this screen is never built, so the watch's off signal
        // alone must clear the player.
        assertNotNull(WebApiTest.await(() -> shadowOf(main.get()).getNextStartedActivity(), 3000));
        watch.findPhone(false);
        assertNotNull(WebApiTest.await(() -> ring() == null ? true : null, 3000));
    }
}
