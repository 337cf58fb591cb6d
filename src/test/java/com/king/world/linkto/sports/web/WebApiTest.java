/*
 * Exercises the app's HTTP layer against the test web server: token fetch (A02), entry config
 * (A03), token renewal with replay, the login-elsewhere code 800, avatar upload and crash upload.
 * Each test starts with freshProcess(), so the request-manager singleton is rebuilt for the
 * current application. Calls are asynchronous and deliver on the main looper, so await() runs that
 * looper until a result shows up. Box turns UserController callbacks into polled values, and
 * serverLog() lets tests check what the server saw. The static helpers token, signUp, await and
 * freshEventBus are also used by other test classes.
 */
package com.king.world.linkto.sports.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.garsavan.library.interfaces.HttpRequestManager;
import com.garsavan.library.interfaces.bean.LoginInfo;
import com.garsavan.library.utils.DeviceUuidFactory;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.controller.UserController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** A02 token bootstrap, A03 entry config, renew-and-replay and "logged in elsewhere" (800) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    static final String PASSWORD = "secret1";

    /** Runs the main looper (network threads deliver through it) until the value is there. */
    public static <T> T await(Supplier<T> value, long millis) throws InterruptedException {
        // t counts 100 ms of looper time per pass, so 15000 gives 150 passes, each also sleeping
        // 20 ms of real time so network threads can post.
        for (long t = 0; t < millis; t += 100) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One last read after the time runs out; this may return null, which callers then assert
        // on.
        return value.get();
    }

    /** The stand-in's log: one line per request with its reply (and the codes it generates). */
    public static String serverLog() {
        try {
            // The log path follows the same system property (or default) that the server was
            // started with.
            return new String(Files.readAllBytes(new File(System.getProperty("standin.log", "target/standin.log")).toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * As at a fresh process start: drops this test's start-up requests and the request manager made by an
     * earlier test (a singleton holding that test's application), so the manager is made anew here.
     */
    public static HttpRequestManager freshProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Cancels every pending request on the old manager first; once the singleton is cleared,
        // getInstance would return a new manager and the old queue could no longer be reached.
        HttpRequestManager.getInstance(app).getRequestQueue().cancelAll(request -> true);
        Field f = HttpRequestManager.class.getDeclaredField("httpRequestManager");
        f.setAccessible(true);
        // Clearing the private static field makes the next getInstance build a manager bound to
        // this test's application.
        f.set(null, null);
        return HttpRequestManager.getInstance(app);
    }

    /** As at a fresh process start: an EventBus without the subscribers that earlier tests left registered. */
    public static void freshEventBus() {
        try {
            Field f = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            // With the default instance cleared, EventBus.getDefault() creates a new bus with no
            // subscribers.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A UserController callback kept in a box: the result, or "fail: ..." */
    public static class Box implements UserController.UserCallbackListener {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(Object result) {
            // A null success becomes "ok", because await treats null as "not yet" and would
            // otherwise wait the full 15 s.
            value.set(result == null ? "ok" : result);
        }

        @Override
        public void onFail(String exception) {
            // The prefix lets tests tell a failure message apart from a successful String result.
            value.set("fail: " + exception);
        }

        public Object await() throws InterruptedException {
            return WebApiTest.await(value::get, 15000);
        }
    }

    /** A02 with no user stored: only a failure matters here. */
    static final HttpRequestManager.HttpRequestCallbackListener NO_CALLBACK = new HttpRequestManager.HttpRequestCallbackListener() {
        @Override
        public void onSuccessJSONObject(JSONObject response) {
        }

        @Override
        public void onFail(String errorMsg) {
            // An A02 failure during token setup throws, instead of leaving the token empty in
            // silence.
            throw new AssertionError(errorMsg);
        }
    };

    public static String devId() {
        // The id the app sends as this device in register and login; a15 uses a different one to
        // stand for a second device.
        return new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid().toString();
    }

    /** A02 with no user yet: the token the start-up would have fetched. */
    public static void token(HttpRequestManager http) throws InterruptedException {
        http.getPublicKeyByServer(NO_CALLBACK);
        // An empty token is mapped to null, so await keeps polling until A02 has stored a real
        // one.
        assertNotNull(await(() -> http.getToken().isEmpty() ? null : http.getToken(), 15000));
    }

    /** Gets a token (A02 with no user), registers the e-mail and signs in through the app's UserController. */
    public static void signUp(HttpRequestManager http, String email) throws Exception {
        token(http);
        Box registered = new Box();
        new UserController().register(email, PASSWORD, devId(), registered);
        // Register succeeds with no result, so Box records "ok"; login reports 0 on success.
        assertEquals("ok", registered.await());
        Box login = new Box();
        new UserController().login(email, PASSWORD, devId(), login);
        assertEquals(0, login.await());
    }

    HttpRequestManager http;

    @Before
    public void setUp() throws Exception {
        http = freshProcess();
    }

    @Test
    public void a02_tokenBootstrapBindsTheUserAndLaterCallsAreAccepted() throws Exception {
        signUp(http, "a02@example.com");
        // Clearing the token forces a new A02, this time with a signed-in user to bind it to.
        http.setToken("");
        AtomicReference<Object> bound = new AtomicReference<>();
        http.getPublicKeyByServer(new HttpRequestManager.HttpRequestCallbackListener() {
            @Override
            public void onSuccessJSONObject(JSONObject response) {
                bound.set(response);
            }

            @Override
            public void onFail(String errorMsg) {
                bound.set(errorMsg);
            }
        });
        Object reply = await(bound::get, 15000);
        assertEquals("200", ((JSONObject) reply).optString("status"));
        assertNotEquals("", http.getToken());
        Box bindState = new Box();
        new UserController().isBindWatch(bindState);
        // 0 from isBindWatch shows the new token is accepted for a user call.
        assertEquals(0, bindState.await());
    }

    @Test
    public void a03_entryConfigIsStoredAndItsHostAndPathsAreUsed() throws Exception {
        token(http);
        // a later start with a stored token fetches the entry config directly
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("king_world", Context.MODE_PRIVATE);
        assertEquals("/v2/user/check-email-register", await(() -> prefs.getString("checkEmailRegister", null), 15000));
        // Host and paths come from the config just stored, and the checkEmail request below must
        // use them, as the log line shows.
        assertEquals("https://api.wearable-service.example", prefs.getString("hostName", null));
        Box check = new Box();
        new UserController().checkEmail("a03@example.com", check);
        assertNotNull(check.await());
        assertTrue(serverLog().contains("https GET api.wearable-service.example/v2/user/check-email-register?email=a03@example.com&info="));
    }

    @Test
    public void a03_firstStartStoresTheEntryConfigAfterTheToken() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("king_world", Context.MODE_PRIVATE);
        // Without a stored token, start-up first gets one and then stores the entry config; only
        // the config's arrival is awaited.
        assertEquals("/v2/user/check-email-register", await(() -> prefs.getString("checkEmailRegister", null), 15000));
    }

    @Test
    public void a02_staleTokenIsRenewedAndTheRequestReplayed() throws Exception {
        signUp(http, "renew@example.com");
        // Each pass sets a stale token again, so all three calls need their own renewal before the
        // replayed request succeeds with 0.
        for (int i = 0; i < 3; i++) { // every renewal gets its own tries
            http.setToken("stale-token");
            Box bindState = new Box();
            new UserController().isBindWatch(bindState);
            assertEquals(0, bindState.await());
        }
        assertNotEquals("stale-token", http.getToken());
        assertTrue(serverLog().contains("/v2/user/is-bind-watch?info={\"userId\":"));
        // The log holds the server's reply with status 20002 to a stale-token request, so renewal
        // was set off by the server and not skipped.
        assertTrue(serverLog().contains("\"status\":\"20002\""));
    }

    @Test
    public void a15_loginOnAnotherDeviceBroadcastsLoginInfo() throws Exception {
        signUp(http, "elsewhere@example.com");
        AtomicReference<LoginInfo> info = new AtomicReference<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                info.set((LoginInfo) intent.getSerializableExtra("data"));
            }
        }, new IntentFilter("com.king.world.MULTIPLAYER_LOGIN_ACTION"), Context.RECEIVER_NOT_EXPORTED);
        // the same account signs in from another device
        Box other = new Box();
        // Signing in with the same account under another device id makes the first session's later
        // calls fail.
        new UserController().login("elsewhere@example.com", PASSWORD, "other-device", other);
        assertEquals(0, other.await());
        Box bindState = new Box();
        new UserController().isBindWatch(bindState);
        // The failure text carries code 800, and the app also broadcasts the LoginInfo that the
        // receiver above captures.
        assertTrue(String.valueOf(bindState.await()).contains("800"));
        assertEquals("other-device", await(info::get, 5000).getLoginDevId());
    }

    @Test
    public void a19_avatarUploadThroughQiniuIsStoredAndServed() throws Exception {
        signUp(http, "avatar@example.com");
        Box token = new Box();
        new UserController().getUploadPicToken(token);
        String uploadToken = (String) token.await();
        File photo = File.createTempFile("user_photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        AtomicReference<JSONObject> done = new AtomicReference<>();
        // as PersonalInformationActivity uploads the cropped photo
        new com.qiniu.android.storage.UploadManager().put(photo.getPath(), "avatar/test.jpg", uploadToken,
                (key, info, res) -> done.set(info.isOK() ? res : new JSONObject()), null);
        JSONObject res = await(done::get, 20000);
        assertEquals("200", res.optString("status"));
        String url = res.getJSONObject("data").getString("avatarPath");
        assertEquals("http://img.wearable-service.example/avatar/test.jpg", url);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // 7 bytes matches the file written above: the served avatar is the uploaded content.
            assertEquals(7, in.readAllBytes().length);
        }
    }

    @Test
    public void d14_crashFileIsSentAsMultipart() throws Exception {
        File crash = File.createTempFile("crash", ".log");
        Files.write(crash.toPath(), "java.lang.IllegalStateException: test".getBytes("UTF-8"));
        Box sent = new Box();
        new UserController().uploadAppErrorByFile(crash.getPath(), sent);
        assertEquals("200", ((JSONObject) sent.await()).optString("status"));
        // "java.lang.IllegalStateException: test" is 10 + 21 + 2 + 4 = 37 bytes in UTF-8, so the
        // server logged the whole file as one multipart part.
        assertTrue(serverLog().contains("platform 1: 37 bytes"));
    }
}
