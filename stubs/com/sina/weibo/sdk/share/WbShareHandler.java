// Stand-in for the Weibo SDK's WbShareHandler (com.sina.weibo.sdk, not served in this API by the
// registry): shareMessage() tells the activity (when it is a WbShareCallback), on the main thread,
// that the share went out when a Weibo user is signed in (SsoHandler.uid, given by the run), or failed
// (Weibo absent, or the run's error). Weibo never replies by a new intent, so doResultIntent() has
// nothing to route.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Nothing to register with here. */
    public void registerApp() {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(activity instanceof WbShareCallback)) return;
        final WbShareCallback callback = (WbShareCallback) activity;
        final boolean sent = SsoHandler.uid != null && SsoHandler.error == null && message != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sent) callback.onWbShareSuccess();
                else callback.onWbShareFail();
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
