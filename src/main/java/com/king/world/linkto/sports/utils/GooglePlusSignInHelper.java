/*
 * Links a Google sign-in to the app's own login through one shared instance. initialize must run
 * before signIn, because it builds the client and sets the listener used later. signIn opens the
 * Google screen under request code 9001, and the host activity passes its onActivityResult on to
 * this helper. The account id of a successful sign-in goes to UserController.otherLogin with
 * channel "5" and the device UUID. Failures reach OnGSignError with the Google result.
 */
package com.king.world.linkto.sports.utils;

import android.app.Activity;
import android.content.Intent;

import com.garsavan.library.utils.DeviceUuidFactory;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.king.world.linkto.sports.controller.UserController;

/**
 * Google login: signs in with Google Sign-In, then logs in to the server with the Google account
 * id (third-party channel "5").
 */
public class GooglePlusSignInHelper {
    private static final int RC_SIGN_IN = 9001;
    private static final String CHANNEL = "5";
    /**
     * The shared instance keeps the activity, listener and client from the latest initialize call.
     */
    private static GooglePlusSignInHelper instance;
    private Activity mActivity;
    private OnGoogleSignInListener mListener;
    private GoogleSignInClient mClient;

    public static synchronized GooglePlusSignInHelper getInstance() {
        if (instance == null) {
            instance = new GooglePlusSignInHelper();
        }
        return instance;
    }

    /**
     * Binds the helper to the current screen; results go to listener.
     */
    public void initialize(Activity activity, OnGoogleSignInListener listener) {
        mActivity = activity;
        mListener = listener;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId().requestEmail().build();
        mClient = GoogleSignIn.getClient(activity, options);
    }

    public void signIn(Activity activity) {
        activity.startActivityForResult(mClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Takes the sign-in answer; other request codes are ignored. No answer counts as cancelled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null listener means initialize has not run, so there is no one to report to.
        if (requestCode != RC_SIGN_IN || mListener == null) {
            return;
        }
        // A missing intent, or one that yields no result, is turned into a cancelled status, so
        // the listener always gets a result object.
        GoogleSignInResult result = data == null ? null : Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            result = new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
        }
        // A sign-in marked successful but carrying no account is treated as an error, because the
        // account id is needed for the server login.
        if (!result.isSuccess() || result.getSignInAccount() == null) {
            mListener.OnGSignError(result);
            return;
        }
        // A final copy, so the anonymous callback can hand the Google result to the error path.
        final GoogleSignInResult signInResult = result;
        new UserController().otherLogin(result.getSignInAccount().getId(), CHANNEL,
                new DeviceUuidFactory(mActivity).getDeviceUuid().toString(), new UserController.UserCallbackListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The server login reports an Integer, which is passed on as the login
                        // type.
                        mListener.OnGSignSuccess((Integer) obj);
                    }

                    @Override
                    public void onFail(String exception) {
                        mListener.OnGSignError(signInResult);
                    }
                });
    }

    public interface OnGoogleSignInListener {
        void OnGSignSuccess(int type);

        void OnGSignError(GoogleSignInResult error);
    }
}
