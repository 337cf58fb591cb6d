/*
 * Runs a two-step sign-in, Twitter first and the app server second. Call connect() to start
 * Twitter authorization, and have the hosting activity forward its onActivityResult to this
 * helper, because the Twitter auth client only receives the authorization result that way. A
 * Twitter success hands the numeric user id, as text, to the server login. The server's result
 * reaches onTwitterSuccess, and a failure at either step reaches onTwitterError.
 */
package com.king.world.linkto.sports.utils;

import android.app.Activity;
import android.content.Intent;

import com.garsavan.library.utils.DeviceUuidFactory;
import com.king.world.linkto.sports.controller.UserController;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter login: signs in with the Twitter SDK, then logs in to the server with the Twitter user
 * id (third-party channel "2").
 */
public class TwitterConnectHelper {
    private static final String CHANNEL = "2";
    private final Activity mActivity;
    private final OnTwitterSignInListener mListener;
    /**
     * Created by connect(); null before that, so onActivityResult ignores any results that arrive
     * earlier.
     */
    private TwitterAuthClient mAuthClient;

    public TwitterConnectHelper(Activity activity, OnTwitterSignInListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void connect() {
        // Each call makes a fresh client, and that client is the one onActivityResult forwards to
        // from then on.
        mAuthClient = new TwitterAuthClient();
        mAuthClient.authorize(mActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                login(String.valueOf(result.data.getUserId()));
            }

            @Override
            public void failure(TwitterException exception) {
                mListener.onTwitterError(exception.getMessage());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAuthClient != null) {
            mAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void login(String uid) {
        // The device UUID from DeviceUuidFactory is sent with the Twitter id and the channel, so
        // the server sees which device signed in.
        new UserController().otherLogin(uid, CHANNEL, new DeviceUuidFactory(mActivity).getDeviceUuid().toString(),
                new UserController.UserCallbackListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The server result is cast to Integer and unboxed into the int that
                        // onTwitterSuccess takes.
                        mListener.onTwitterSuccess((Integer) result);
                    }

                    @Override
                    public void onFail(String exception) {
                        mListener.onTwitterError(exception);
                    }
                });
    }

    public interface OnTwitterSignInListener {
        void onTwitterSuccess(int type);

        void onTwitterError(String error);
    }
}
