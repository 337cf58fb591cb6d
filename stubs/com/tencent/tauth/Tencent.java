// Stand-in for the QQ SDK's Tencent (com.tencent.tauth, not served by the registry): answers as QQ
// would for the user the run signs in (openId; none: QQ is absent or the user backs out, so login()
// reports cancel and shareToQQ() an error), or with the run's error. Answers come on the main thread;
// it starts no activity, so no activity result is its own.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** The QQ user signed in on this device (given by the run) and an error QQ answers with instead. */
    public static String openId, error;
    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final String user = openId, fault = error;
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fault != null) {
                    listener.onError(new UiError(-1, fault, null));
                } else if (user == null) {
                    listener.onCancel();
                } else {
                    try {
                        listener.onComplete(new JSONObject().put("ret", 0).put("openid", user)
                                .put("access_token", UUID.randomUUID().toString().replace("-", "")).put("expires_in", "7776000"));
                    } catch (JSONException e) {
                        listener.onError(new UiError(-4, e.toString(), null));
                    }
                }
            }
        });
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final String user = openId, fault = error;
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fault != null || user == null) {
                    listener.onError(new UiError(-1, fault != null ? fault : "QQ is not installed", null));
                } else {
                    listener.onComplete(new JSONObject());
                }
            }
        });
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Returns whether the result belonged to a QQ request; this stand-in starts none. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
