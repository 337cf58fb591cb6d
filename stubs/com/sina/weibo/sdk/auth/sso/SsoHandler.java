// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk, not served in this API by the
// registry): authorize() answers, on the main thread, as Weibo would for the user the run signs in
// (uid; none: Weibo is absent or the user backs out, so it reports cancel), or with the run's error.
// It starts nothing, so no activity result is its own.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.util.UUID;

public class SsoHandler {
    /** The Weibo user signed in on this device (given by the run) and an error Weibo answers with instead. */
    public static String uid, error;
    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final String user = uid, fault = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fault != null) listener.onFailure(new WbConnectErrorMessage("-1", fault));
                else if (user == null) listener.cancel();
                // a Weibo token lasts 30 days
                else listener.onSuccess(new Oauth2AccessToken(user, UUID.randomUUID().toString().replace("-", ""),
                        System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
