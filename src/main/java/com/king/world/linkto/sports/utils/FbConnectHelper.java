/*
 * Links a Facebook sign-in to the app's own login. connect registers a callback on the shared
 * LoginManager and opens the Facebook login with the public_profile permission. The host activity
 * must pass its onActivityResult on to this helper so the CallbackManager can deliver the answer.
 * On success the Facebook user id goes to UserController.otherLogin with channel "1" and the
 * device UUID, and its result reaches OnFbSuccess. A cancel, an SDK error or a server failure each
 * end in OnFbError.
 */
package com.king.world.linkto.sports.utils;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garsavan.library.utils.DeviceUuidFactory;
import com.king.world.linkto.sports.controller.UserController;

import java.util.Collections;

/**
 * Facebook login: signs in with the Facebook SDK, then logs in to the server with the Facebook
 * user id (third-party channel "1").
 */
public class FbConnectHelper {
    private static final String CHANNEL = "1";
    private final Activity mActivity;
    private final OnFbSignInListener mListener;
    /**
     * Collects the login answer that onActivityResult hands over and passes it to the callback
     * registered in connect.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

    public FbConnectHelper(Activity activity, OnFbSignInListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Starts the Facebook login. Without an initialised Facebook SDK it answers with an error.
     */
    public void connect() {
        if (!FacebookSdk.isInitialized()) {
            mListener.OnFbError("Facebook login is not available");
            return;
        }
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the Facebook user id is sent on to the server; the token itself is not
                // passed.
                login(loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                mListener.OnFbError("Facebook login canceled");
            }

            @Override
            public void onError(FacebookException error) {
                mListener.OnFbError(error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Collections.singletonList("public_profile"));
    }

    /**
     * Must be called from the host activity's onActivityResult, or none of the connect callbacks
     * will fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void login(String uid) {
        new UserController().otherLogin(uid, CHANNEL, new DeviceUuidFactory(mActivity).getDeviceUuid().toString(),
                new UserController.UserCallbackListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The server login reports an Integer, which is passed to the listener as
                        // the login type.
                        mListener.OnFbSuccess((Integer) result);
                    }

                    @Override
                    public void onFail(String exception) {
                        mListener.OnFbError(exception);
                    }
                });
    }

    public interface OnFbSignInListener {
        void OnFbSuccess(int type);

        void OnFbError(String error);
    }
}
