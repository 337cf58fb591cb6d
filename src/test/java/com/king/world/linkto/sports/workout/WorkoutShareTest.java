/*
 * Robolectric tests with native graphics that upload one run, open its detail from the Home tab's
 * sports list, and share it through the data card (Share2Activity), the map card (Share4Activity)
 * and the long map screenshot (Share3Activity). Each path ends in ShareChannelActivity, whose
 * intent carries the paths of the saved share image and its blurred background. Each channel's
 * outcome is set up through static sign-in fields on the QQ and Weibo classes and through the
 * package manager, then read back from logs, toasts, finishing state and started intents. tearDown
 * destroys every opened activity and clears those statics.
 */
package com.king.world.linkto.sports.workout;

import static com.king.world.linkto.sports.workout.Workouts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.Constant;
import com.king.world.linkto.sports.social.SocialLoginTest;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.Share2Activity;
import com.king.world.linkto.sports.ui.activity.Share3Activity;
import com.king.world.linkto.sports.ui.activity.Share4Activity;
import com.king.world.linkto.sports.ui.activity.ShareChannelActivity;
import com.king.world.linkto.sports.ui.activity.TrackDetailsActivity;
import com.king.world.linkto.sports.ui.fragment.HomeFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.ui.fragment.SportsFragment;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** B14: a workout's detail shared as a data card, a map card and a long map screenshot, to each channel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkoutShareTest {

    /**
     * Every activity built through open(), destroyed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // These sign-in and API fields are static, so they are cleared for the next test to start
        // signed out.
        Tencent.openId = Tencent.error = null;
        SsoHandler.uid = SsoHandler.error = null;
        Constant.wx_api = null;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running delayed posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent started(Activity activity, Class<? extends Activity> type) throws InterruptedException {
        return until(() -> {
            // Each poll advances the main looper by 10 ms, so work the activity posts with a delay
            // can start the wanted activity.
            idle(10);
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
            }
            return null;
        });
    }

    /** A run of today uploaded under the test's own account, and its detail opened from the Home tab's list. */
    private TrackDetailsActivity detail(String email) throws Exception {
        // A run of 5.23 km at 07:00 today with two heart-rate and two altitude readings; it is the
        // only workout, so the list shows one row.
        Workouts.signedIn(email);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 7);
        Workouts.upload(Workouts.workout(9, c.getTimeInMillis() / 1000, 1830, 523456, 123456, 330, 2.5,
                new double[][]{{39.90, 116.40}, {39.91, 116.41}, {39.92, 116.40}}, new int[]{70, 72}, new int[]{40, 55}));
        MainActivity main = open(MainActivity.class, null);
        MainFragment mf = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        SportsFragment sports = (SportsFragment) mf.getChildFragmentManager().findFragmentByTag(HomeFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(SportsFragment.class.getName());
        ListView list = sports.getView().findViewById(R.id.listView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 ? true : null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TrackDetailsActivity detail = open(TrackDetailsActivity.class, started(main, TrackDetailsActivity.class));
        // The detail's window gets a 480 × 800 size by hand, so its views have a size and can be
        // drawn into the share images.
        detail.getWindow().getDecorView().layout(0, 0, 480, 800);
        return detail;
    }

    /** Taps one of the share popup's four ways. */
    private static void share(Activity detail, int way) {
        detail.findViewById(R.id.iv_share).performClick();
        // The share choices sit in a popup window, read from the application's latest one; way is
        // the view id of the tapped choice.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(way).performClick();
    }

    /** The share sheet with a saved, readable share image and blurred background. */
    private ShareChannelActivity sheet(Intent intent) {
        // Both files must decode to a bitmap; a missing or unreadable file would make image null
        // and the test fail.
        Bitmap image = BitmapFactory.decodeFile(intent.getStringExtra("shareImagePath"));
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        assertNotNull(BitmapFactory.decodeFile(intent.getStringExtra("bgPath")));
        // A new sheet is opened from the same intent each time, so one intent serves several
        // channel attempts in a test.
        return open(ShareChannelActivity.class, intent);
    }

    /** The saved share image shows its dark figures on a light panel: no panel left black by the JPEG. */
    private static void readable(String path) {
        Bitmap image = BitmapFactory.decodeFile(path);
        int dark = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getPixel(x, y);
                // A pixel is dark when red + green + blue is under 120 of a possible 765.
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 120) dark++;
            }
        }
        // Example: a 480 × 800 image has 384000 pixels, so it passes with at most 38399 dark ones.
        assertTrue(dark + " dark pixels", dark < image.getWidth() * image.getHeight() / 10);
    }

    @Test
    public void b14_dataCardToQqAndWeibo() throws Exception {
        TrackDetailsActivity detail = detail("b14card@example.com");
        share(detail, R.id.iv_share2);
        Share2Activity card = open(Share2Activity.class, started(detail, Share2Activity.class));
        card.findViewById(R.id.btn_share).performClick();
        Intent channels = started(card, ShareChannelActivity.class);

        // QQ signed in: the share goes out and the sheet closes; no QQ: QQ answers an error and it closes too
        ShadowLog.clear();
        // With an openId set the QQ share completes; set back to null, the next attempt gets the
        // not-installed error, and both end in the sheet closing.
        Tencent.openId = "QQ0B14OPENID";
        ShareChannelActivity qq = sheet(channels);
        qq.findViewById(R.id.llyt_qq).performClick();
        until(() -> qq.isFinishing() ? true : null);
        Tencent.openId = null;
        ShareChannelActivity noQq = sheet(channels);
        noQq.findViewById(R.id.llyt_zone).performClick();
        until(() -> noQq.isFinishing() ? true : null);
        // Both outcomes are checked from the log under the "wl" tag after the two sheets have
        // closed.
        String log = ShadowLog.getLogsForTag("wl").toString();
        assertTrue(log, log.contains("----onComplete----") && log.contains("----onError----QQ is not installed"));

        // A Weibo uid makes the share succeed; with it cleared the share fails, and either way the
        // sheet closes.
        SsoHandler.uid = "5014000014";
        ShareChannelActivity wb = sheet(channels);
        wb.findViewById(R.id.llyt_wb).performClick();
        until(() -> wb.isFinishing() ? true : null);
        SsoHandler.uid = null;
        ShareChannelActivity noWb = sheet(channels);
        noWb.findViewById(R.id.llyt_wb).performClick();
        until(() -> noWb.isFinishing() ? true : null);
        log = ShadowLog.getLogsForTag("wl").toString();
        assertTrue(log, log.contains("--onWbShareSuccess---") && log.contains("--onWbShareFail---"));
    }

    @Test
    public void b14_mapCardToGooglePlusTwitterAndWeChatOrTheAppsNotInstalled() throws Exception {
        TrackDetailsActivity detail = detail("b14map@example.com");
        share(detail, R.id.iv_share4);
        Share4Activity card = open(Share4Activity.class, started(detail, Share4Activity.class));
        card.getWindow().getDecorView().layout(0, 0, 480, 800);
        card.findViewById(R.id.btn_share).performClick();
        Intent channels = started(card, ShareChannelActivity.class);
        readable(channels.getStringExtra("shareImagePath"));
        ShareChannelActivity sheet = sheet(channels);
        // apps the phone lacks are not found
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // no WeChat: sendReq fails and the sheet stays for another channel
        sheet.findViewById(R.id.llyt_wx).performClick();
        assertFalse(sheet.isFinishing());
        sheet.findViewById(R.id.llyt_google).performClick();
        assertEquals("You haven't installed google+ on your device", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.llyt_line).performClick();
        assertEquals("You haven't installed Line on your device", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.llyt_instagram).performClick();
        assertEquals("You haven't installed Instagram on your device", ShadowToast.getTextOfLatestToast());
        // None of the missing apps got an intent started.
        assertNull(shadowOf(sheet).getNextStartedActivity());

        // Google+ and Twitter there: the image goes to each by ACTION_SEND; the sheet closes when Twitter returns
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        sheet.findViewById(R.id.llyt_google).performClick();
        Intent plus = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, plus.getAction());
        assertEquals("com.google.android.apps.plus", plus.getPackage());
        assertNotNull(plus.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(sheet.isFinishing());
        sheet.findViewById(R.id.llyt_twitter).performClick();
        Intent tweet = shadowOf(sheet).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        // Both apps receive the same image stream.
        assertEquals(plus.getParcelableExtra(Intent.EXTRA_STREAM), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
        // The sheet stays open after Google+ and closes only when the Twitter result comes back.
        shadowOf(sheet).receiveResult(tweet, Activity.RESULT_OK, null);
        assertTrue(sheet.isFinishing());

        // WeChat there (signed with WeChat's certificate, as the SDK checks): the image goes to a chat
        shadowOf(sheet.getPackageManager()).installPackage(SocialLoginTest.weChat());
        ShareChannelActivity wx = sheet(channels);
        wx.findViewById(R.id.llyt_wx).performClick();
        // The WeChat intent is read from the application, not from the sheet.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The request is rebuilt from the intent's extras to check it targets a chat (session
        // scene) and carries an image.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertTrue(wx.isFinishing());
    }

    @Test
    public void b14_mapScreenshotLongImage() throws Exception {
        TrackDetailsActivity detail = detail("b14long@example.com");
        share(detail, R.id.iv_share3);
        Intent shot = started(detail, Share3Activity.class);
        Bitmap image = BitmapFactory.decodeFile(shot.getStringExtra("image"));
        // the map's screenshot with the whole detail below it
        assertTrue(image.getHeight() > 800);
        readable(shot.getStringExtra("image"));
        Share3Activity long3 = open(Share3Activity.class, shot);
        long3.findViewById(R.id.btn_share).performClick();
        Intent channels = started(long3, ShareChannelActivity.class);
        // The long screenshot is shared as it is: the sheet gets the same file path.
        assertEquals(shot.getStringExtra("image"), channels.getStringExtra("shareImagePath"));
        sheet(channels);
    }
}
