/*
 * Exercises the Me tab and the screens it opens under Robolectric, driving them with clicks,
 * popups and finger-like wheel drags. Package-level static helpers find the tab, follow started
 * activities, read the latest popup and write JPEG pictures, and other tests in the package can
 * use them. Tests that talk to the server begin with WebApiTest.freshProcess and signUp, wait with
 * WebApiTest.await, which polls until its supplier returns non-null, and check
 * WebApiTest.serverLog. The avatar tests chain cropRequest, which answers the camera or gallery
 * request and returns the crop intent, with cropAndUpload, which answers the crop and follows the
 * upload through a new sign-in.
 */
package com.king.world.linkto.sports.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsavan.library.system.widget.uploadPic.FileUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.AboutAppActivity;
import com.king.world.linkto.sports.ui.activity.FeedbackActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.MovingTargetActivity;
import com.king.world.linkto.sports.ui.activity.PersonalInformationActivity;
import com.king.world.linkto.sports.ui.activity.SettingActivity;
import com.king.world.linkto.sports.ui.activity.SplashActivity;
import com.king.world.linkto.sports.ui.activity.UnitSettingActivity;
import com.king.world.linkto.sports.ui.activity.WebViewActivity;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.ui.fragment.PersonalFragment;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.view.BottomBar;
import com.king.world.linkto.sports.web.WebApiTest;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The Me tab (B19) and the screens it opens: A17–A23, through the screens and against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Runs every task queued on the main looper, so posted work such as tab switches, layout and
     * popup display has happened before a test reads views.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Me tab of a new main screen. */
    static View meTab(MainActivity main) {
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(3).performClick();
        // The tab switch caused by the click settles here; the fragment lookups below rely on it.
        idle();
        MainFragment mainFragment = (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        // PersonalFragment is a child of MainFragment, so it is looked up in MainFragment's child
        // manager, with class names as tags.
        return mainFragment.getChildFragmentManager().findFragmentByTag(PersonalFragment.class.getName()).getView();
    }

    /** Clicks a row of a screen and opens the screen it starts, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, View row, Class<T> type) {
        // getNextStartedActivity takes the oldest intent the source screen started and removes it
        // from the shadow's queue, so each call sees the next start. The screen is built from that
        // intent so its extras arrive, and setup runs it through create, start and resume.
        row.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static View popup() {
        // Idle first so a popup posted by the click is shown before the application shadow reports
        // its latest one.
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** Drags the wheel up by rows (down when negative), as a finger would. */
    static void spin(WheelView wheel, int rows) {
        // Idling lays the wheel out so it has a size. Row height assumes five rows in view; e.g. a
        // 250 px wheel gives 50 px rows, and rows = 4 moves the finger from y 125 to −75. A
        // positive count drags upward, moving the selection to later items.
        idle();
        int rowHeight = wheel.getHeight() / 5;
        assertTrue(rowHeight > 0);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - rows * rowHeight;
        long t = SystemClock.uptimeMillis();
        // Down, move and up 50 ms apart, all at the same x, make one drag the wheel's touch
        // handling sees as a finger.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills the bitmap with one colour and writes it as JPEG at quality 90. The given stream is
     * closed here, so each caller passes a new one.
     */
    static void writePicture(OutputStream out, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream o = out) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    @Test
    public void a17_helpPolicyAndAgreementPagesLoadTheirUrls() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = meTab(main);
        WebViewActivity help = open(main, me.findViewById(R.id.rlyt_common_problem), WebViewActivity.class);
        WebView web = help.findViewById(R.id.webView);
        // The help row loads its page with an App-Name header; the settings rows below load the
        // policy and agreement pages.
        assertEquals("https://api.example/manual/i18n-user-help-index-v2", shadowOf(web).getLastLoadedUrl());
        assertEquals("LinkTo Sport", shadowOf(web).getLastAdditionalHttpHeaders().get("App-Name"));
        assertEquals(help.getString(R.string.help), text(help, R.id.tv_title));
        SettingActivity settings = open(main, me.findViewById(R.id.rlyt_setting), SettingActivity.class);
        WebViewActivity policy = open(settings, settings.findViewById(R.id.rlyt_private_policy), WebViewActivity.class);
        assertEquals("https://api.example/site/i18n-secret-protocol-v2", shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        WebViewActivity agreement = open(settings, settings.findViewById(R.id.rlyt_user_agreement), WebViewActivity.class);
        assertEquals("https://api.example/site/i18n-register-protocol-v2", shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
        // each page, fetched as the web view loads it, is served with the title of its screen
        for (WebViewActivity screen : new WebViewActivity[]{help, policy, agreement}) {
            WebView view = screen.findViewById(R.id.webView);
            // Each page is fetched again as the web view would: same URL, and the same extra
            // headers copied in, so the server sees the request the screen made.
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
            shadowOf(view).getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
            assertEquals(200, page.getResponseCode());
            try (InputStream in = page.getInputStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The page's title must equal the title text of the screen that loaded it; the
                // html is the failure message.
                assertTrue(html, html.contains("<title>" + text(screen, R.id.tv_title) + "</title>"));
            }
        }
    }

    @Test
    public void a18_feedbackIsStoredByTheServerAndTheScreenCloses() throws Exception {
        // A signed-up user is needed for the feedback request to be accepted by the server.
        WebApiTest.signUp(WebApiTest.freshProcess(), "a18@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FeedbackActivity feedback = open(main, meTab(main).findViewById(R.id.rlyt_feedback), FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.ed_content)).setText("The strap came loose");
        ((EditText) feedback.findViewById(R.id.ed_email)).setText("a18@example.com");
        feedback.findViewById(R.id.btn_send).performClick();
        // await polls for up to 15 s until the screen finishes, which it does only after the
        // server answers.
        assertNotNull(WebApiTest.await(() -> feedback.isFinishing() ? true : null, 15000));
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // The server log holds the content after ": ", which shows the text itself arrived.
        assertTrue(WebApiTest.serverLog().contains(": The strap came loose"));
    }

    @Test
    public void a19_profileChangedThroughThePopupsIsSavedOnTheServer() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "a19@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonalInformationActivity info = open(main, meTab(main).findViewById(R.id.rlyt_user), PersonalInformationActivity.class);
        // 170cm is what the screen shows before any change.
        assertEquals("170cm", text(info, R.id.tv_height));
        ((EditText) info.findViewById(R.id.ed_name)).setText("Miles");
        info.findViewById(R.id.rlyt_gender).performClick();
        // Each row opens a new popup, so pop is fetched again each time before its wheel is spun
        // and its confirm button pressed.
        View pop = popup();
        // One row from the start selects female, shown as tv_gender below and sent as gender "1".
        spin(pop.findViewById(R.id.profile_wheelview), 1);
        pop.findViewById(R.id.btn_right).performClick();
        info.findViewById(R.id.rlyt_height).performClick();
        pop = popup();
        // Five rows up takes the height from 170cm to the 175cm checked below.
        spin(pop.findViewById(R.id.profile_wheelview), 5);
        pop.findViewById(R.id.btn_right).performClick();
        info.findViewById(R.id.rlyt_weight).performClick();
        pop = popup();
        spin(pop.findViewById(R.id.profile_wheelview), 5);
        pop.findViewById(R.id.btn_right).performClick();
        info.findViewById(R.id.rlyt_age).performClick();
        pop = popup();
        // the wheels start at the birthday the server gave at sign-in, 1990-01-01
        WheelView yearWheel = pop.findViewById(R.id.year_wheelview);
        assertEquals("1990", yearWheel.getSelectionItem());
        // From 1990 eight rows gives 1998; the month starts at 01, so four rows gives 05; the day
        // starts at 01, so nine rows gives 10: 1998/05/10.
        spin(yearWheel, 8);
        spin(pop.findViewById(R.id.month_wheelview), 4);
        spin(pop.findViewById(R.id.day_wheelview), 9);
        String year = "1998";
        pop.findViewById(R.id.btn_right).performClick();
        assertEquals(info.getString(R.string.female), text(info, R.id.tv_gender));
        assertEquals("175cm", text(info, R.id.tv_height));
        assertEquals("65kg", text(info, R.id.tv_weight));
        assertEquals(year + "/05/10", text(info, R.id.tv_age));

        // This btn_right is the screen's save, not a popup's; the screen closes only after the
        // server confirms.
        info.findViewById(R.id.btn_right).performClick();
        assertNotNull(WebApiTest.await(() -> info.isFinishing() ? true : null, 15000));
        assertEquals(info.getString(R.string.save_successfully), ShadowToast.getTextOfLatestToast());
        // The expected birthday is the date parsed with the pattern the screen shows, in seconds;
        // the preference keeps the same moment in milliseconds, hence × 1000.
        long birthday = DateTool.StrToDate(year + "/05/10", "yyyy/MM/dd").getTime() / 1000L;
        assertTrue(WebApiTest.serverLog().contains("\"nickname\":\"Miles\",\"stature\":\"175\",\"weight\":\"65\",\"gender\":\"1\",\"avatar\":\"\",\"birthday\":\"" + birthday + "\""));
        assertEquals("Miles", SharedPreferencesUtils.getNickname());
        assertEquals(birthday * 1000L, SharedPreferencesUtils.getAge());
        // the Me tab shows the saved name when it is back
        assertEquals("Miles", ((TextView) meTab(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(R.id.tv_user_name)).getText().toString());
    }

    /**
     * Returns null rather than false because await keeps polling on null and stops on any non-null
     * value.
     */
    static Boolean serverLogHas(String text) {
        return WebApiTest.serverLog().contains(text) ? true : null;
    }

    /** As at a fresh process start: FileProvider keeps the storage roots of the test that used it first. */
    static void freshFileProvider() throws Exception {
        // The field is static, so get(null) reads it. Once cleared, the next FileProvider call
        // builds its roots from this test's storage directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The photo popup's row, then the answer of the camera or gallery, then the crop; returns the crop request. */
    static Intent cropRequest(PersonalInformationActivity info, boolean camera) throws Exception {
        // The cache is cleared before the click because the photo intents below get their output
        // Uris from FileProvider.
        freshFileProvider();
        info.findViewById(R.id.iv_camera).performClick();
        popup().findViewById(camera ? R.id.llyt_photograph : R.id.llyt_choose).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
            // the camera app writes its shot where it was asked to
            assertEquals(FileUtil.RAW_NAME, ((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
            writePicture(new FileOutputStream(FileUtil.getHeadPhotoFileRaw()), 640, 480);
            shadowOf(info).receiveResult(pick, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The gallery answer carries the picked picture's file Uri as data; the 800×600
            // picture is written first so the app can read it.
            File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
            picked.getParentFile().mkdirs();
            writePicture(new FileOutputStream(picked), 800, 600);
            shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Either answer must lead to a crop request, the next activity started for a result.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop;
    }

    /** The crop app writes its square picture to the output it was given and answers OK; the avatar goes up to Qiniu. */
    static void cropAndUpload(PersonalInformationActivity info, Intent crop, String email) throws Exception {
        // The crop is asked to write to the temp file; a 300×300 picture is written there before
        // answering OK.
        assertEquals(FileUtil.TEMP_NAME, ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        writePicture(new FileOutputStream(FileUtil.getHeadPhotoFileTemp()), 300, 300);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        String prefix = "http://img.wearable-service.example/avatar/" + SharedPreferencesUtils.getUserId();
        // Up to 20 s for the upload to finish and the stored avatar to become an address under the
        // user's id.
        assertNotNull(WebApiTest.await(() -> SharedPreferencesUtils.getAvatar().startsWith(prefix) ? true : null, 20000));
        assertTrue(((ImageView) info.findViewById(R.id.iv_camera)).getDrawable() instanceof BitmapDrawable);
        // The temp file is gone once the upload is done.
        assertTrue(!FileUtil.getHeadPhotoFileTemp().exists());
        // the server keeps it: a new sign-in returns the same avatar
        String avatar = SharedPreferencesUtils.getAvatar();
        // The avatar preference is cleared so only the new login can set it again; the same
        // address proves the server kept it.
        SharedPreferencesUtils.setAvatar("");
        WebApiTest.Box login = new WebApiTest.Box();
        new UserController().login(email, "secret1", WebApiTest.devId(), login);
        assertEquals(0, login.await());
        assertEquals(avatar, SharedPreferencesUtils.getAvatar());
    }

    @Test
    public void a19_avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "a19camera@example.com");
        // Makes the device report a camera so the camera row leads to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        Intent crop = cropRequest(info, true);
        // The crop is asked for a square, aspectX 1.
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        cropAndUpload(info, crop, "a19camera@example.com");
        // the Me tab loads the new avatar from its address
        meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        String got = "http GET " + SharedPreferencesUtils.getAvatar().substring("http://".length()) + " -> 200";
        assertNotNull(WebApiTest.await(() -> serverLogHas(got), 15000));
    }

    @Test
    public void a19_avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        WebApiTest.signUp(WebApiTest.freshProcess(), "a19gallery@example.com");
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        // The same chain as the camera test, but the picture comes from the gallery row.
        cropAndUpload(info, cropRequest(info, false), "a19gallery@example.com");
    }

    /** Robolectric does not deliver createPendingResult's answer, so this checks the crop only. */
    @Test
    public void a19_withNoCropAppTheAppCropsTheCentreItself() throws Exception {
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        freshFileProvider();
        info.findViewById(R.id.iv_camera).performClick();
        popup().findViewById(R.id.llyt_choose).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/wide.jpg");
        picked.getParentFile().mkdirs();
        writePicture(new FileOutputStream(picked), 800, 600);
        // a phone with no app for the crop intent
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The app's own crop writes the temp file directly: a centre square of the 800×600
        // picture, scaled to 300×300.
        Bitmap cropped = BitmapFactory.decodeFile(FileUtil.getHeadPhotoFileTemp().getPath());
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
    }

    @Test
    public void a20_stepGoalChosenOnTheWheelIsSavedAndShown() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View me = meTab(main);
        MovingTargetActivity target = open(main, me.findViewById(R.id.rlyt_sport_target), MovingTargetActivity.class);
        // 4000..20000 by 500; the default goal 8000 is selected
        WheelView wheel = target.findViewById(R.id.profile_wheelview);
        // Default wheel: 4000..20000 in steps of 500, opening at the default 8000.
        assertEquals("8000", wheel.getSelectionItem());
        // Four rows of 500 take 8000 to the saved 10000.
        spin(wheel, 4);
        target.findViewById(R.id.btn_right).performClick();
        assertTrue(target.isFinishing());
        assertEquals("10000", SharedPreferencesUtils.getStepGoal());
        // back on the main screen
        screen.pause().resume();
        assertEquals("10000" + main.getString(R.string.step), ((TextView) me.findViewById(R.id.tv_target_steps)).getText().toString());
    }

    @Test
    public void a21_imperialUnitsAreSavedAndShownInTheTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnitSettingActivity units = open(main, meTab(main).findViewById(R.id.rlyt_unit), UnitSettingActivity.class);
        assertEquals(units.getString(R.string.metric), text(units, R.id.tv_unit));
        units.findViewById(R.id.rlyt_unit_setting).performClick();
        // The row named llyt_screenshot is the one that chooses imperial here; getUnit false means
        // imperial.
        popup().findViewById(R.id.llyt_screenshot).performClick();
        assertEquals(units.getString(R.string.imperial), text(units, R.id.tv_unit));
        assertEquals(units.getString(R.string.mile), text(units, R.id.tv_length_unit));
        assertEquals(units.getString(R.string.lb), text(units, R.id.tv_weight_unit));
        assertTrue(!SharedPreferencesUtils.getUnit());
        // the Data tab's workouts and the profile's weight follow
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) again.findViewById(R.id.bottomBar)).getItem(1).performClick();
        idle();
        MainFragment mainFragment = (MainFragment) again.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        View data = mainFragment.getChildFragmentManager().findFragmentByTag(DataFragment.class.getName()).getView();
        assertEquals("mile", ((TextView) data.findViewById(R.id.tv_sports_unit)).getText().toString());
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        // The profile shows its weight in pounds, and the weight wheel opens at that same value.
        assertEquals("132lb", text(info, R.id.tv_weight));
        // the weight wheel (60..500 lb) opens at the weight shown
        info.findViewById(R.id.rlyt_weight).performClick();
        assertEquals("132", ((WheelView) popup().findViewById(R.id.profile_wheelview)).getSelectionItem());
    }

    @Test
    public void a18_feedbackNeedsTextAndAValidEmailBeforeItIsSent() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.ed_content)).setText("   ");
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(feedback.getString(R.string.content_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.ed_content)).setText("Rules note");
        ((EditText) feedback.findViewById(R.id.ed_email)).setText("not-an-address");
        feedback.findViewById(R.id.btn_send).performClick();
        // With text present, a malformed email is caught next; nothing is sent and the screen
        // stays.
        assertEquals(feedback.getString(R.string.email_error2), ShadowToast.getTextOfLatestToast());
        assertTrue(!feedback.isFinishing());
        assertTrue(!WebApiTest.serverLog().contains("Rules note"));
    }

    @Test
    public void a20_wheelRangeFollowsTheProtocolTypeAndAnUnlistedGoalStartsAtTheFirst() {
        // btp_type "2": 4000..99000 by 1000
        SharedPreferencesUtils.setBtProtocolType("2");
        // The goal 50000 is set before the screen is built, so the wheel is built with it
        // selected.
        SharedPreferencesUtils.setStepGoal("50000");
        MovingTargetActivity target = Robolectric.buildActivity(MovingTargetActivity.class).setup().get();
        WheelView wheel = target.findViewById(R.id.profile_wheelview);
        assertEquals("50000", wheel.getSelectionItem());
        // A hundred rows is more than the wheel holds above 50000; the selection stops at the last
        // item, 99000.
        spin(wheel, 100);
        assertEquals("99000", wheel.getSelectionItem());
        // the 4000..20000 wheel has no 50000: it starts at 4000
        SharedPreferencesUtils.setBtProtocolType("0");
        wheel = Robolectric.buildActivity(MovingTargetActivity.class).setup().get().findViewById(R.id.profile_wheelview);
        // The stored goal is still 50000; on the 4000..20000 wheel it is not listed, so the wheel
        // opens at its first item.
        assertEquals("4000", wheel.getSelectionItem());
    }

    @Test
    public void a22_aboutShowsTheAppAndItsVersion() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AboutAppActivity about = open(settings, settings.findViewById(R.id.rlyt_about), AboutAppActivity.class);
        // The version text shown on the about screen is "V1.0".
        assertEquals("V1.0", text(about, R.id.tv_version));
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void a23_aChangedSystemLanguageRestartsAtTheSplash() {
        Activity first = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first screen under the current language stays open.
        assertTrue(!first.isFinishing());
        RuntimeEnvironment.setQualifiers("fr-rFR");
        Activity next = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // After the qualifiers change, a new screen finishes itself and starts SplashActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set, clearing the screens below.
        assertTrue(next.isFinishing());
        Intent splash = shadowOf(next).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // once only: the screens after the restart stay
        assertTrue(!Robolectric.buildActivity(SettingActivity.class).setup().get().isFinishing());
    }
}
