/*
 * Robolectric tests that walk the app's first screens: the application object after onCreate, the
 * splash screen's routing by login state, the guide's two buttons, and MainActivity's bottom bar
 * with its Home, Data, Device and Me tabs. nextStarted advances the main looper in 100 ms steps
 * and polls for an activity start, and launcher resolves and builds the launcher activity.
 * mainFragment and tab reach a tab fragment through MainFragment's child fragment manager by its
 * class-name tag. Several tests write preferences or sign in before building an activity, so the
 * activity reads that state when it is created.
 */
package com.king.world.linkto.sports.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garmetor.wristband2.WristbandApplication;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.RegisterActivity;
import com.king.world.linkto.sports.ui.activity.SplashActivity;
import com.king.world.linkto.sports.ui.activity.UserGuideActivity;
import com.king.world.linkto.sports.ui.activity.ZhOtherLoginActivity;
import com.king.world.linkto.sports.ui.fragment.DataFragment;
import com.king.world.linkto.sports.ui.fragment.DeviceFragment;
import com.king.world.linkto.sports.ui.fragment.HomeFragment;
import com.king.world.linkto.sports.ui.fragment.MainFragment;
import com.king.world.linkto.sports.ui.fragment.PersonalFragment;
import com.king.world.linkto.sports.view.BottomBar;
import com.king.world.linkto.sports.web.WebApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start path: A01 start-up, A04 splash routing, A05 the guide, B01 main tabs, B18 Device tab, B19 Me tab. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /** Runs the main looper (and lets background requests finish) until the activity starts another one. */
    static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        // Polls in 100 ms steps, so the loop runs about millis/100 times; 3000 gives 30 polls, and
        // 100 still gives one because t starts at 0.
        for (long t = 0; t < millis; t += 100) {
            // Moves the main looper's clock forward 100 ms and runs whatever falls due, so delayed
            // posts such as a splash timer fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so a later call does not see
            // the same start again.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The real sleep gives work on other threads, such as replies to web requests, time to
            // post back to the main looper before the next step.
            Thread.sleep(20);
        }
        // Null when no activity was started within the time budget.
        return null;
    }

    /**
     * Builds the activity that the package manager gives as the launcher entry, with the launch
     * intent, and runs it through setup, which creates, starts and resumes it.
     */
    static Activity launcher() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher entry points at another activity, instead of
        // testing a different start screen.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void a01_applicationOnCreateRunsWhole() {
        // The application Robolectric created must be the same object stored in MyApplication's
        // static fields, and the members set up in onCreate must be non-null.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.instance);
        assertSame(app, MyApplication.getContext());
        assertNotNull(app.mBlePresenter);
        assertNotNull(app.getBandUtil());
        assertNotNull(app.mLinkedList);
        // initTuoBuSdk is the last step of onCreate
        assertNotNull(WristbandApplication.getContext());
    }

    @Test
    public void a04_splashRoutesToGuideWhenNoOneIsLoggedIn() throws Exception {
        // With no login saved, the splash must start the guide within 3 s and finish itself, so
        // Back does not return to it.
        Activity splash = launcher();
        Intent next = nextStarted(splash, 3000);
        assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void a04_splashRoutesLoggedInUserWithNoWatchToMainInAddDeviceMode() throws Exception {
        // signed in at the web stand-in, which answers is-bind-watch with status 0 (no watch bound)
        WebApiTest.signUp(WebApiTest.freshProcess(), "a04@example.com");
        // The sign-up must leave the login flag set; otherwise the splash would take the guide
        // path that the test above covers.
        assertTrue(SharedPreferencesUtils.isLogin());
        Activity splash = launcher();
        // 20 s because the routing waits on a web request answered off the main thread, which
        // nextStarted's real sleeps let finish.
        Intent next = nextStarted(splash, 20000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // type 1 is the no-watch case; a missing extra reads as the default 0 here, so the check
        // cannot pass by accident.
        assertEquals(1, next.getIntExtra("type", 0));
    }

    @Test
    public void a05_guideOpensRegisterAndLogin() throws Exception {
        // Each click's intent is fetched right after it; a budget of 100 ms gives nextStarted
        // exactly one poll.
        Activity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(guide, 100).getComponent().getClassName());
        guide.findViewById(R.id.btn_login).performClick();
        // The register intent was already taken by the earlier nextStarted call, so this one sees
        // only the login start.
        assertEquals(ZhOtherLoginActivity.class.getName(), nextStarted(guide, 100).getComponent().getClassName());
    }

    static MainFragment mainFragment(MainActivity main) {
        // MainFragment is looked up by its class name as tag, so it must have been added with that
        // tag.
        return (MainFragment) main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
    }

    static Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        // Tab fragments live in MainFragment's child fragment manager, each tagged with its own
        // class name.
        return mainFragment(main).getChildFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void b01_mainShowsFourTabsAndATapSwitchesThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomBar bar = main.findViewById(R.id.bottomBar);
        // Four children, used here by index: 0 Home, 1 Data, 2 Device, 3 Me.
        assertEquals(4, bar.getChildCount());
        assertFalse(tab(main, HomeFragment.class).isHidden());
        bar.getItem(1).performClick();
        // The tab switch runs as a fragment transaction on the looper, so the looper is idled
        // before the hidden states are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab(main, DataFragment.class).isHidden());
        // Switching hides the old tab rather than removing it, so HomeFragment is still found by
        // its tag.
        assertTrue(tab(main, HomeFragment.class).isHidden());
    }

    @Test
    public void b18_deviceTabWithNoWatchBoundOffersBinding() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View device = tab(main, DeviceFragment.class).getView();
        // With no watch bound, the Device tab shows the not-connected string and keeps the
        // bind-new-device row visible.
        assertEquals(main.getString(R.string.bt_not_connect), ((TextView) device.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.VISIBLE, device.findViewById(R.id.rlyt_bind_new_device).getVisibility());
    }

    @Test
    public void b19_meTabShowsTheSavedProfile() {
        // Preferences are written before the activity is built, so PersonalFragment finds them
        // when it fills its views.
        SharedPreferencesUtils.setIsLogin(true);
        SharedPreferencesUtils.setNickname("Runner");
        SharedPreferencesUtils.setStepGoal("12000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getItem(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View me = tab(main, PersonalFragment.class).getView();
        assertEquals("Runner", ((TextView) me.findViewById(R.id.tv_user_name)).getText().toString());
        // The goal text is the stored string followed by the localized step unit, e.g. "12000"
        // plus R.string.step.
        assertEquals("12000" + main.getString(R.string.step), ((TextView) me.findViewById(R.id.tv_target_steps)).getText().toString());
    }
}
