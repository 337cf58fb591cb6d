// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android, not served by the registry):
// authorize() answers, on the main thread, as Twitter would for the user the run signs in (session;
// none: Twitter is absent or the user backs out, reported as a cancelled authorization), or with the
// run's error. It starts nothing, so no activity result is ever its own.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /** The Twitter user signed in on this device (given by the run) and an error Twitter answers with instead. */
    public static TwitterSession session;
    public static String error;

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final TwitterSession user = session;
        final String fault = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fault != null) callback.failure(new TwitterException(fault));
                else if (user == null) callback.failure(new TwitterException("Authorization failed, request was canceled."));
                else callback.success(new Result<>(user));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
