/*
 * Each test resets process-wide state, then drives the account screens under Robolectric. It opens
 * each next screen from the intent the previous one started, so a flow runs screen by screen.
 * Waits poll through WebApiTest.await while stepping the main looper, until an activity starts, a
 * toast appears or a dialog shows. Results are read back from SharedPreferencesUtils, from
 * UserController callbacks and from WebApiTest's server log. idle(1300) outlasts LoginActivity's
 * debounce; other forms are idled 900 ms before their buttons are checked.
 */
package com.king.world.linkto.sports.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.library.interfaces.HttpRequestManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.AddDeviceSeriesActivity;
import com.king.world.linkto.sports.ui.activity.ForgetPasswordActivity;
import com.king.world.linkto.sports.ui.activity.LoginActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.RegisterActivity;
import com.king.world.linkto.sports.ui.activity.SetPasswordActivity;
import com.king.world.linkto.sports.ui.activity.SetUserInfoActivity;
import com.king.world.linkto.sports.ui.activity.SettingActivity;
import com.king.world.linkto.sports.ui.activity.UserGuideActivity;
import com.king.world.linkto.sports.ui.activity.VerificationCodeActivity;
import com.king.world.linkto.sports.ui.activity.ZhOtherLoginActivity;
import com.king.world.linkto.sports.web.WebApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs A05-A16 through their screens to the web stand-in and back, then the input errors they check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Used as the password when logging in after signUp. a09 expects it to fail once the password
     * has been reset.
     */
    static final String PASSWORD = "secret1";

    /**
     * The request manager that WebApiTest.freshProcess returns; it is passed to WebApiTest.token
     * and WebApiTest.signUp.
     */
    HttpRequestManager http;

    @Before
    public void setUp() throws Exception {
        // Every test starts from what freshProcess sets up, so accounts and tokens from earlier
        // tests are not relied on.
        http = WebApiTest.freshProcess();
        // as at a fresh process start: no screens tracked, no code sent yet
        Field f = ActivityManager.class.getDeclaredField("activityManager");
        // setAccessible allows the write whatever the field's access modifier. The null target in
        // set works only because the field is static.
        f.setAccessible(true);
        f.set(null, null);
        // a09 and the input-error test both rely on a code being sent when the code screen opens,
        // so this timestamp starts cleared.
        MyApplication.codeLastTime = 0;
    }

    /** A02 with no user yet: the token the start-up would have fetched. */
    void token() throws Exception {
        WebApiTest.token(http);
    }

    static void idle(long millis) {
        // idleFor moves the looper clock forward and runs every task due within that span; idle(0)
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the looper (the stand-in answers on network threads) until the screen starts another one. */
    static Intent next(Activity activity, long millis) throws InterruptedException {
        // Returns null if nothing starts within millis. This is how tests assert that a screen
        // stayed put, as with next(register, 300).
        return WebApiTest.await(() -> {
            idle(0);
            // The intent returned here is consumed, so a later call sees only newer starts. That
            // is why a13 can click the same login button three times and check each target.
            return shadowOf(activity).getNextStartedActivity();
        }, millis);
    }

    static String nextName(Activity activity) throws InterruptedException {
        // A 15 s wait. A null intent gives a null name, so the caller's assertEquals fails with a
        // message rather than an exception here.
        Intent intent = next(activity, 15000);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The unchecked cast trusts the caller's declared type. A mismatch shows up as a
        // ClassCastException at the caller's assignment.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        // performClick calls the click listener at once, on this thread, even when the view is
        // disabled. This is how the tests see error toasts from buttons that are off.
        activity.findViewById(id).performClick();
    }

    /** The toast shown once the looper and the stand-in have answered. */
    static String toast(String expected) throws InterruptedException {
        // Matches only the most recent toast. It returns expected on a match and null after 15 s,
        // so assertNotNull(toast(x)) asserts that x appeared.
        return WebApiTest.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()) ? expected : null, 15000);
    }

    static View find(View root, String text) {
        // Depth-first, returning the first match. Visibility is checked only on the matching view
        // itself, not on its ancestors.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The button of the last dialog shown, by its text, once a dialog with that title is up. */
    static View dialogButton(String title, String button) throws InterruptedException {
        Dialog dialog = WebApiTest.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the most recent dialog is considered, and it must be showing and contain the
            // title text, so an earlier dialog cannot satisfy the wait.
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), title) != null ? d : null;
        }, 15000);
        // May return null when no visible view carries the button text; the caller's performClick
        // would then throw.
        return find(dialog.getWindow().getDecorView(), button);
    }

    /** Registers and signs in through the app's controllers (e-mail is this test's own). */
    void signUp(String email) throws Exception {
        WebApiTest.signUp(http, email);
    }

    /** Signs in through the app's controller; the success value is isBind, else "fail: ...". */
    static Object login(String account, String password, String devId) throws InterruptedException {
        WebApiTest.Box result = new WebApiTest.Box();
        // The Box is handed to the controller as its callback; result.await blocks until that
        // callback fills it.
        new UserController().login(account, password, devId, result);
        return result.await();
    }

    /** The account and password form of LoginActivity, filled and checked after its 1.2 s debounce. */
    static LoginActivity loginScreen(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_email, account);
        type(login, R.id.ed_pwd, password);
        // 1300 ms covers the 1.2 s debounce with margin, so the login button's enabled state is
        // settled on return.
        idle(1300);
        return login;
    }

    static String lastCode(String kind, String email) throws Exception {
        // Pattern.quote makes the dots in the e-mail match literally. The code is the run of
        // digits after the kind and the e-mail.
        Matcher m = Pattern.compile("captcha " + kind + " " + Pattern.quote(email) + " (\\d+)").matcher(WebApiTest.serverLog());
        String code = null;
        // Keeps the last match, so a resent code replaces an earlier one. The result is null when
        // nothing was logged for that kind and e-mail.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    @Test
    public void a05_a06_guestLoginFromTheGuideUsesTheDeviceUuid() throws Exception {
        token();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // The guide's no-register entry signs in as a guest with this device's id. The server-log
        // line checked below shows that id.
        click(guide, R.id.tv_no_register);
        // first run: the profile screen, with isBind 0 from the stand-in
        Intent next = next(guide, 15000);
        assertEquals(SetUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("isBind", -1));
        assertEquals(guide.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesUtils.isLogin());
        String id = SharedPreferencesUtils.getUserId();
        // A guest's nickname is "user" followed by its id; for id 42 it would be "user42".
        assertEquals("user" + id, SharedPreferencesUtils.getNickname());
        assertEquals("170", SharedPreferencesUtils.getHeight());
        String log = WebApiTest.serverLog();
        assertTrue(log.contains("account " + id + " channel9:" + WebApiTest.devId()));
    }

    @Test
    public void a07_registerWithEmailOrPhoneThenLoggedIn() throws Exception {
        token();
        // One e-mail and one 11-digit phone number. The phone case switches the form with
        // btn_phone before typing.
        for (String account : new String[]{"a07@example.com", "13812345678"}) {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            if (account.startsWith("1")) {
                click(register, R.id.btn_phone);
            }
            type(register, R.id.ed_email, account);
            assertTrue(register.findViewById(R.id.btn_next).isEnabled());
            click(register, R.id.btn_next);
            Intent next = next(register, 15000);
            assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(account, next.getStringExtra("email"));
            // type 0 opens SetPasswordActivity for registration, titled "register"; a09 shows type
            // 1 used for a reset.
            assertEquals(0, next.getIntExtra("type", -1));
            SetPasswordActivity password = open(next);
            assertEquals(password.getString(R.string.register), text(password, R.id.tv_title));
            type(password, R.id.ed_pwd, PASSWORD);
            type(password, R.id.ed_pwd2, PASSWORD);
            idle(900);
            assertTrue(password.findViewById(R.id.btn_next).isEnabled());
            click(password, R.id.btn_next);
            assertEquals(SetUserInfoActivity.class.getName(), nextName(password));
            assertEquals(password.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
            assertTrue(SharedPreferencesUtils.isLogin());
            assertEquals(account.startsWith("1") ? "user" + SharedPreferencesUtils.getUserId() : "a07", SharedPreferencesUtils.getNickname());
            // Marks the prefs as signed out so the second account registers from the same
            // signed-out state as the first.
            SharedPreferencesUtils.setIsLogin(false);
        }
    }

    @Test
    public void a09_forgotPasswordResetsItWithTheMailedCode() throws Exception {
        signUp("a09@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        // A short wait is enough because opening the forgot-password screen is a local step.
        ForgetPasswordActivity forget = open(next(login, 1000));
        type(forget, R.id.ed_email, "a09@example.com");
        idle(900);
        click(forget, R.id.btn_next);
        Intent next = next(forget, 15000);
        assertEquals(1, next.getIntExtra("type", -1));
        // the code screen sends the reset code as it opens; the stand-in logs what it mailed
        VerificationCodeActivity verify = open(next);
        assertEquals(verify.getString(R.string.code_send_success), toast(verify.getString(R.string.code_send_success)));
        String code = lastCode("reset", "a09@example.com");
        type(verify, R.id.ed_code, code);
        idle(10);
        // The entered code is spread one digit per box, so tv_num4 shows the fourth digit; "5821"
        // would show "1".
        assertEquals(code.substring(3), text(verify, R.id.tv_num4));
        click(verify, R.id.btn_verification);
        next = next(verify, 15000);
        // The verified code travels to the password screen in the "code" extra, which it needs for
        // the reset.
        assertEquals(code, next.getStringExtra("code"));
        SetPasswordActivity password = open(next);
        assertEquals(password.getString(R.string.retrieve_password), text(password, R.id.tv_title));
        type(password, R.id.ed_pwd, "newpass2");
        type(password, R.id.ed_pwd2, "newpass2");
        idle(900);
        click(password, R.id.btn_next);
        assertNotNull(toast(password.getString(R.string.reset_success)));
        // the three reset screens close; the login screen stays
        assertTrue(forget.isFinishing() && verify.isFinishing() && password.isFinishing());
        assertFalse(login.isFinishing());
        // The old password is now refused and the new one signs in, answering isBind 0.
        assertEquals("fail: wrong password", login("a09@example.com", PASSWORD, WebApiTest.devId()));
        assertEquals(0, login("a09@example.com", "newpass2", WebApiTest.devId()));
    }

    @Test
    public void a10_accountLoginWithShowHideAndClearButtons() throws Exception {
        signUp("a10@example.com");
        // Signed out, and with a different local nickname, so "a10" after login must come back
        // from the server.
        SharedPreferencesUtils.setIsLogin(false);
        SharedPreferencesUtils.setNickname("someone else");
        ZhOtherLoginActivity other = Robolectric.buildActivity(ZhOtherLoginActivity.class).setup().get();
        click(other, R.id.btn_right);
        assertEquals(LoginActivity.class.getName(), nextName(other));
        LoginActivity login = loginScreen("a10@example.com", PASSWORD);
        EditText pwd = login.findViewById(R.id.ed_pwd);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        click(login, R.id.iv_show_hide);
        // Each tap of iv_show_hide switches between the visible-password and hidden-password input
        // types.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        click(login, R.id.iv_show_hide);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        click(login, R.id.iv_del_password);
        assertEquals("", pwd.getText().toString());
        // With the password cleared the login button turns off again.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        click(login, R.id.iv_del_account);
        // Idling lets the debounced check run after the account is cleared, which hides
        // iv_del_account.
        idle(1300);
        assertEquals("", text(login, R.id.ed_email));
        assertEquals(View.GONE, login.findViewById(R.id.iv_del_account).getVisibility());
        // A mixed-case e-mail still enables the button. The actual login below is done with the
        // lower-case form.
        type(login, R.id.ed_email, "A10@Example.com");
        type(login, R.id.ed_pwd, PASSWORD);
        idle(1300);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.ed_email, "a10@example.com");
        type(login, R.id.ed_pwd, PASSWORD);
        idle(1300);
        click(login, R.id.btn_login);
        assertEquals(SetUserInfoActivity.class.getName(), nextName(login));
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesUtils.isLogin());
        assertEquals("a10", SharedPreferencesUtils.getNickname());
    }

    @Test
    public void a13_afterLoginFirstRunThenWatchBoundOrNot() throws Exception {
        signUp("a13@example.com");
        LoginActivity login = loginScreen("a13@example.com", PASSWORD);
        click(login, R.id.btn_login);
        assertEquals(SetUserInfoActivity.class.getName(), nextName(login));
        // Once first run is over, the login routes by watch binding. Unbound goes to
        // AddDeviceSeriesActivity with type 1, and after bindWatch bound goes to MainActivity.
        SharedPreferencesUtils.setIsFirst(false);
        click(login, R.id.btn_login);
        Intent next = next(login, 15000);
        assertEquals(AddDeviceSeriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        WebApiTest.Box bound = new WebApiTest.Box();
        new UserController().bindWatch(bound);
        assertEquals("ok", bound.await());
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextName(login));
    }

    @Test
    public void a14_firstRunNicknameAndGenderAreSavedOnTheServer() throws Exception {
        signUp("a14@example.com");
        SetUserInfoActivity info = Robolectric.buildActivity(SetUserInfoActivity.class,
                new Intent().putExtra("isBind", 0)).setup().get();
        // isFirst is already false after setup, so opening this screen clears the first-run flag.
        assertFalse(SharedPreferencesUtils.isFirst());
        type(info, R.id.ed_nickname, "Runner14");
        // Female has its half of the row to be tapped in
        assertTrue(info.findViewById(R.id.iv_female).getWidth() > 0);
        click(info, R.id.iv_female);
        idle(1300);
        assertTrue(info.findViewById(R.id.btn_use).isEnabled());
        click(info, R.id.btn_use);
        Intent next = next(info, 15000);
        assertEquals(AddDeviceSeriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(info.getString(R.string.save_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Runner14", SharedPreferencesUtils.getNickname());
        // the next login answers with what the server stored
        SharedPreferencesUtils.setNickname("");
        SharedPreferencesUtils.setGender("0");
        assertEquals(0, login("a14@example.com", PASSWORD, WebApiTest.devId()));
        assertEquals("Runner14", SharedPreferencesUtils.getNickname());
        // The gender is stored as the localized "female" string rather than a code.
        assertEquals(info.getString(R.string.female), SharedPreferencesUtils.getGender());
    }

    /** is-bind-watch asked from this phone: its status, or the failure ("800" when signed in elsewhere). */
    static Object bindState() throws InterruptedException {
        // An AtomicReference because the callback may arrive on another thread. Success data and
        // failure text land in the same place, so callers compare against 0 or "800".
        AtomicReference<Object> result = new AtomicReference<>();
        new UserController().isBindWatch(new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object data) {
                result.set(data);
            }

            @Override
            public void onFail(String error) {
                result.set(error);
            }
        });
        return WebApiTest.await(result::get, 15000);
    }

    /** The same account signs in on another phone; this phone's next call is answered 800. */
    static Object elsewhere(String email) throws InterruptedException {
        // Signing in with another device id moves the session there, so this phone's next call is
        // refused.
        assertEquals(0, login(email, PASSWORD, "other-device"));
        return bindState();
    }

    @Test
    public void a15_loggedInElsewhereOkForcesTheLoginCancelLogsOut() throws Exception {
        signUp("a15@example.com");
        // The settings screen is open first so it is present to show the signed-in-elsewhere
        // dialog.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("800", elsewhere("a15@example.com"));
        dialogButton(screen.getString(R.string.multiplayer_login_tip), screen.getString(R.string.ok)).performClick();
        assertNotNull(toast(screen.getString(R.string.re_login_success)));
        // this phone holds the sign-in again
        assertEquals(0, bindState());
        assertEquals("800", elsewhere("a15@example.com"));
        // Cancel on the same dialog signs this phone out and sends it to the guide, finishing the
        // settings screen.
        dialogButton(screen.getString(R.string.multiplayer_login_tip), screen.getString(R.string.cancel)).performClick();
        assertFalse(SharedPreferencesUtils.isLogin());
        assertEquals(UserGuideActivity.class.getName(), nextName(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void a16_logoutFromSettings() throws Exception {
        signUp("a16@example.com");
        String id = SharedPreferencesUtils.getUserId();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.rlyt_logout);
        View ok = dialogButton(setting.getString(R.string.sign_out), setting.getString(R.string.ok));
        // Showing the sign-out dialog alone does not sign out; only OK does.
        assertTrue(SharedPreferencesUtils.isLogin());
        ok.performClick();
        assertFalse(SharedPreferencesUtils.isLogin());
        // After logout the stored user id differs from the signed-in one.
        assertNotEquals(id, SharedPreferencesUtils.getUserId());
        assertEquals(UserGuideActivity.class.getName(), nextName(setting));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void inputErrorsAreCaughtOnTheirScreens() throws Exception {
        signUp("taken@example.com");
        // register: bad e-mail and phone formats keep Next off and say so; a registered e-mail stops there
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Missing domain suffix, missing "@", ten digits, and eleven digits that are still
        // rejected. Each keeps Next off, and a click still toasts email_error.
        for (String bad : new String[]{"taken@example", "taken.example.com", "1381234567", "12345678901"}) {
            type(register, R.id.ed_email, bad);
            assertFalse(bad, register.findViewById(R.id.btn_next).isEnabled());
            click(register, R.id.btn_next);
            assertEquals(register.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        }
        type(register, R.id.ed_email, "taken@example.com");
        click(register, R.id.btn_next);
        assertNotNull(toast(register.getString(R.string.email_registered)));
        // A registered e-mail toasts and opens nothing within 300 ms.
        assertNull(next(register, 300));
        // set password: too short or not letters and digits, then two that differ
        SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent().putExtra("email", "new@example.com").putExtra("type", 0)).setup().get();
        // Each row is a password, its confirmation, and the name of the string resource expected
        // as the toast.
        String[][] cases = {{"ab1", "ab1", "pwd_format_error"}, {"123456", "123456", "pwd_format_error"},
                {"abc_123", "abc_123", "pwd_format_error"}, {"abc123", "abc124", "two_pwd_not_match"}};
        for (String[] c : cases) {
            type(password, R.id.ed_pwd, c[0]);
            type(password, R.id.ed_pwd2, c[1]);
            idle(900);
            click(password, R.id.btn_next);
            // getIdentifier looks the message up by name. A name with no resource gives 0, and
            // getString(0) would throw.
            String expected = password.getString(password.getResources().getIdentifier(c[2], "string", password.getPackageName()));
            assertEquals(c[0], expected, ShadowToast.getTextOfLatestToast());
        }
        assertNull(next(password, 300));
        // login: short password, then a wrong one answered by the server
        LoginActivity login = loginScreen("taken@example.com", "abc12");
        // "abc12" has five characters, so the screen rejects it for length before any request is
        // made.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.pwd_length_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_pwd, "wrong1");
        click(login, R.id.btn_login);
        // "wrong1" passes the screen's checks, and the server's refusal text is shown as the
        // toast.
        assertNotNull(toast("wrong password"));
        // forgotten password of an unknown e-mail
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.ed_email, "nobody@example.com");
        idle(900);
        click(forget, R.id.btn_next);
        assertNotNull(toast(forget.getString(R.string.email_not_registered)));
        // a wrong code shows the error tip and goes no further
        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class,
                new Intent().putExtra("email", "taken@example.com").putExtra("type", 1)).setup().get();
        assertNotNull(toast(verify.getString(R.string.code_send_success)));
        String code = lastCode("reset", "taken@example.com");
        // Adds one to the real code and wraps it to four digits, so "9999" becomes "0000". The
        // typed code always differs from the one mailed.
        type(verify, R.id.ed_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        idle(10);
        click(verify, R.id.btn_verification);
        // A wrong code is answered by showing tv_error_tip, polled for up to 15 s, and no screen
        // follows.
        assertNotNull(WebApiTest.await(() -> verify.findViewById(R.id.tv_error_tip).getVisibility() == View.VISIBLE ? true : null, 15000));
        assertNull(next(verify, 300));
    }
}
