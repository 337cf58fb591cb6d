/*
 * Presses each third-party login button on the two login screens, with the SDK answers set through
 * static fields, and checks both the signed-in path and the backed-out path. setUp starts a fresh
 * process with a token and clears ActivityManager's static activityManager. tearDown destroys
 * every opened screen and clears each SDK's static answer, the WeChat API and the Facebook
 * session. A success must route to SetUserInfoActivity with the login_success toast, mark the user
 * logged in under the account id the server log gave that channel, and finish the screen; a cancel
 * must show its toast, start nothing and stay open. WeChat, Facebook and LinkedIn need helpers
 * that play the other side: WeChat's answer intent, Facebook's login result, and LinkedIn's
 * redirect through the web view client.
 */
package com.king.world.linkto.sports.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.bean.Constant;
import com.garsavan.library.interfaces.HttpRequestManager;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.EnOtherLoginActivity;
import com.king.world.linkto.sports.ui.activity.SetUserInfoActivity;
import com.king.world.linkto.sports.ui.activity.ZhOtherLoginActivity;
import com.king.world.linkto.sports.web.WebApiTest;
import com.king.world.linkto.sports.wxapi.WXEntryActivity;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A11 QQ, WeChat and Weibo login and A12 Facebook, Twitter, LINE and LinkedIn login, each signed in to once and cancelled once; Google cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    /**
     * Every controller built by open, kept so that tearDown can destroy them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        HttpRequestManager http = WebApiTest.freshProcess();
        // The private static singleton is set to null by reflection before each test, so state
        // held there does not carry over between tests.
        Field f = ActivityManager.class.getDeclaredField("activityManager");
        f.setAccessible(true);
        f.set(null, null);
        // The token is set on the same HttpRequestManager that freshProcess returned.
        WebApiTest.token(http);
    }

    @After
    public void tearDown() {
        // Each screen is paused, stopped and destroyed in the order it was opened.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // Null answers here mean the next login of that kind is cancelled or fails, so each is
        // reset.
        Tencent.openId = Tencent.error = null;
        SsoHandler.uid = SsoHandler.error = null;
        TwitterAuthClient.session = null;
        TwitterAuthClient.error = null;
        LineLoginApi.profile = null;
        LineLoginApi.error = null;
        Constant.wx_api = null;
        LoginManager.getInstance().logOut();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume before the screen is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void idle() {
        // Advances the main looper's clock by 10 ms and runs every task due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The screen started next, once the looper and the stand-in have answered. */
    private static Intent next(Activity activity) throws InterruptedException {
        // Each poll idles the looper first, so posted work and callbacks run, then returns the
        // next started intent or null, and await retries for up to 15000 ms.
        return WebApiTest.await(() -> {
            idle();
            return shadowOf(activity).getNextStartedActivity();
        }, 15000);
    }

    private static String toast(String expected) throws InterruptedException {
        return WebApiTest.await(() -> {
            idle();
            // Returns the expected text only once the latest toast equals it; null keeps await
            // polling.
            return expected.equals(ShadowToast.getTextOfLatestToast()) ? expected : null;
        }, 15000);
    }

    /** WeChat's package, signed with WeChat's certificate as the SDK checks. */
    public static PackageInfo weChat() throws Exception {
        // The SDK's private static WX_APP_SIGNATURE is read by reflection, so the installed
        // package's signature equals the one the SDK compares against.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) f.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        return weChat;
    }

    /** The id the stand-in gave the account it made for this third-party login. */
    private static String account(String login) throws Exception {
        // Pattern.quote makes ':' and other characters in the login literal; a log line "account
        // 42 channel4:QQ0A11OPENID" followed by a newline yields "42", and no match yields null.
        Matcher m = Pattern.compile("account (\\d+) " + Pattern.quote(login) + "\n").matcher(WebApiTest.serverLog());
        return m.find() ? m.group(1) : null;
    }

    /** A login went through thirdLogin and routed as after any login (first run: the profile screen). */
    private void signedIn(Activity screen, String login) throws Exception {
        Intent next = next(screen);
        assertNotNull(next);
        assertEquals(SetUserInfoActivity.class.getName(), next.getComponent().getClassName());
        // Read right after the next screen appears, so the login toast is still the latest.
        assertEquals(screen.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesUtils.isLogin());
        // The stored user id must be the account the server created for this exact channel and
        // external id.
        assertEquals(account(login), SharedPreferencesUtils.getUserId());
        assertTrue(screen.isFinishing());
    }

    private void cancelled(Activity screen, String text) throws Exception {
        assertEquals(text, toast(text));
        // A null next intent means the cancel started no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void a11_qq() throws Exception {
        // A non-null openId makes the QQ SDK sign in; null makes it cancel.
        Tencent.openId = "QQ0A11OPENID";
        ZhOtherLoginActivity zh = open(ZhOtherLoginActivity.class, null);
        zh.findViewById(R.id.llyt_qq).performClick();
        signedIn(zh, "channel4:QQ0A11OPENID");

        Tencent.openId = null;
        ZhOtherLoginActivity again = open(ZhOtherLoginActivity.class, null);
        again.findViewById(R.id.llyt_qq).performClick();
        cancelled(again, again.getString(R.string.cancel));
    }

    @Test
    public void a11_weibo() throws Exception {
        SsoHandler.uid = "5011000011";
        ZhOtherLoginActivity zh = open(ZhOtherLoginActivity.class, null);
        zh.findViewById(R.id.llyt_wb).performClick();
        signedIn(zh, "channel6:5011000011");
        // The Weibo uid must also be stored in the weibo_access_token preferences under the key
        // uid.
        assertEquals("5011000011", zh.getSharedPreferences("weibo_access_token", 0).getString("uid", null));

        SsoHandler.uid = null;
        ZhOtherLoginActivity again = open(ZhOtherLoginActivity.class, null);
        again.findViewById(R.id.llyt_wb).performClick();
        cancelled(again, again.getString(R.string.cancel));
    }

    /** Plays the WeChat app: the user (openid) agrees or backs out, and WeChat answers the app's entry activity. */
    private static Intent weChatAnswers(Intent request, String openId) throws Exception {
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request is rebuilt from its extras, and the app must ask for the snsapi_userinfo
        // scope.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        // The answer echoes the request's state so that the app can match the two.
        resp.state = req.state;
        if (openId == null) {
            // A null openId makes the user back out: the error code is set and no code is given.
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        } else {
            // The appid comes from the query of the _mmessage_content extra and is sent with the
            // openid to WeChat's authorize endpoint; the code field of the JSON reply becomes the
            // answer's code.
            String appId = Uri.parse(request.getStringExtra("_mmessage_content")).getQueryParameter("appid");
            try (InputStream in = new URL("https://api.weixin.qq.com/sns/app/authorize?appid=" + appId + "&openid=" + openId).openStream()) {
                resp.code = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        }
        Bundle b = new Bundle();
        resp.toBundle(b);
        // WeChat marks its answers so that the SDK takes them
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = b;
        // The content carries the same appid back, so the SDK can route the answer to this app.
        args.content = "weixin://sendresp?appid=" + Uri.parse(request.getStringExtra("_mmessage_content")).getQueryParameter("appid");
        // getPackageName is overridden so that the answer appears to come from the com.tencent.mm
        // package.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // send starts the app's entry activity, and its intent is returned for the test to open.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void a11_weChat() throws Exception {
        // no WeChat on the phone
        ZhOtherLoginActivity zh = open(ZhOtherLoginActivity.class, null);
        zh.findViewById(R.id.llyt_wx).performClick();
        // With no com.tencent.mm package installed, the click only shows no_weixin and starts
        // nothing.
        assertEquals(zh.getString(R.string.no_weixin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(zh).getNextStartedActivity());

        // WeChat installed, signed with WeChat's certificate as the SDK checks
        shadowOf(zh.getPackageManager()).installPackage(weChat());

        zh.findViewById(R.id.llyt_wx).performClick();
        // The click queues the request intent on the login screen, and the helper turns it into
        // WeChat's answer.
        Intent answer = weChatAnswers(shadowOf(zh).getNextStartedActivity(), "oWX0A11OPENID");
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = open(WXEntryActivity.class, answer);
        // The login completes on the entry activity, so that is the screen that must route and
        // finish.
        signedIn(entry, "channel3:oWX0A11OPENID");

        zh.findViewById(R.id.llyt_wx).performClick();
        WXEntryActivity back = open(WXEntryActivity.class, weChatAnswers(shadowOf(zh).getNextStartedActivity(), null));
        assertEquals(zh.getString(R.string.cancel), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(back).getNextStartedActivity());
        // Unlike the other cancels, the entry activity finishes after showing its cancel toast.
        assertTrue(back.isFinishing());
    }

    @Test
    public void a12_twitter() throws Exception {
        // The session's id becomes the external id in channel2:1200000012.
        TwitterAuthClient.session = new TwitterSession(1200000012L, "a12");
        EnOtherLoginActivity en = open(EnOtherLoginActivity.class, null);
        en.findViewById(R.id.llyt_twitter).performClick();
        signedIn(en, "channel2:1200000012");

        TwitterAuthClient.session = null;
        EnOtherLoginActivity again = open(EnOtherLoginActivity.class, null);
        again.findViewById(R.id.llyt_twitter).performClick();
        // The expected toast is the failure message the Twitter client reports.
        cancelled(again, "Authorization failed, request was canceled.");
    }

    @Test
    public void a12_line() throws Exception {
        LineLoginApi.profile = new LineProfile("U0a12line", "a12");
        EnOtherLoginActivity en = open(EnOtherLoginActivity.class, null);
        en.findViewById(R.id.llyt_line).performClick();
        Intent login = shadowOf(en).getNextStartedActivity();
        // The LINE click targets the LINE app's package; the OK result carries an empty intent,
        // and LineLoginApi.profile alone decides the outcome.
        assertEquals("jp.naver.line.android", login.getPackage());
        shadowOf(en).receiveResult(login, Activity.RESULT_OK, new Intent());
        signedIn(en, "channel7:U0a12line");

        LineLoginApi.profile = null;
        EnOtherLoginActivity again = open(EnOtherLoginActivity.class, null);
        again.findViewById(R.id.llyt_line).performClick();
        // RESULT_CANCELED with no data plays the user leaving the LINE screen.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        cancelled(again, "LINE Login Canceled by user!!");
    }

    /** Plays the SDK's Facebook login screen: the user (id) signs in, or backs out when null. */
    private static Intent facebookAnswers(Intent request, String userId) throws Exception {
        // A null intent with RESULT_CANCELED is what the login screen gets when the user backs
        // out.
        if (userId == null) return null;
        // The login request sits as a parcelable named request inside a bundle under the
        // LoginFragment request key.
        Bundle b = request.getBundleExtra("com.facebook.LoginFragment:Request");
        Object req = b.getParcelable("request");
        // The token has a random string, the app's Facebook id, the given user id and only
        // public_profile; the remaining arguments are null.
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), userId,
                Collections.singletonList("public_profile"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is private, and its parameter types are taken from the request's
        // runtime class, so reflection finds it without naming that type.
        Method m = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", req.getClass(), AccessToken.class);
        m.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) m.invoke(null, req, token));
    }

    @Test
    public void a12_facebook() throws Exception {
        EnOtherLoginActivity en = open(EnOtherLoginActivity.class, null);
        en.findViewById(R.id.llyt_facebook).performClick();
        Intent login = shadowOf(en).getNextStartedActivity();
        // The result goes back to the screen as if the SDK's login screen had returned it.
        shadowOf(en).receiveResult(login, Activity.RESULT_OK, facebookAnswers(login, "1200000021"));
        signedIn(en, "channel1:1200000021");

        EnOtherLoginActivity again = open(EnOtherLoginActivity.class, null);
        again.findViewById(R.id.llyt_facebook).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        cancelled(again, "Facebook login canceled");
    }

    @Test
    public void a12_googleCancelled() throws Exception {
        EnOtherLoginActivity en = open(EnOtherLoginActivity.class, null);
        en.findViewById(R.id.llyt_google).performClick();
        // Only the cancel path is played: the sign-in result comes back as RESULT_CANCELED with no
        // data.
        shadowOf(en).receiveResult(shadowOf(en).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        cancelled(en, "Google Sign in error@");
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Plays LinkedIn's sign-in page in the screen's web view: the member (id) signs in and allows, or refuses when null. */
    private static void linkedInPage(String member) throws Exception {
        // The LinkedIn page is shown in a dialog, so its web view is looked up in the latest
        // dialog's window.
        WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A member id is added as a query parameter; with null the URL is left as loaded, which
        // plays a refusal.
        String url = shadowOf(web).getLastLoadedUrl() + (member == null ? "" : "&member=" + member);
        try (InputStream in = new URL(url).openStream()) {
            String next = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("location");
            // The location field of the JSON reply is passed to the WebViewClient as if the page
            // had redirected there.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        }
    }

    @Test
    public void a12_linkedIn() throws Exception {
        EnOtherLoginActivity en = open(EnOtherLoginActivity.class, null);
        en.findViewById(R.id.llyt_linked_in).performClick();
        linkedInPage("li0a12member");
        signedIn(en, "channel8:li0a12member");

        EnOtherLoginActivity again = open(EnOtherLoginActivity.class, null);
        again.findViewById(R.id.llyt_linked_in).performClick();
        linkedInPage(null);
        // Refusing on the LinkedIn page must give the login fail toast and keep the screen open.
        cancelled(again, "login fail");
    }
}
