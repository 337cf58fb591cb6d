// Stand-in for the QQ SDK's UserInfo (com.tencent.connect, not served by the registry): getUserInfo()
// answers, on the main thread, for the token's user when it is the one signed in to the QQ stand-in
// (Tencent.openId), else with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final boolean valid = token.getOpenId() != null && token.getOpenId().equals(Tencent.openId) && token.getAccessToken() != null;
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                try {
                    if (valid) listener.onComplete(new JSONObject().put("ret", 0).put("msg", ""));
                    else listener.onError(new UiError(100030, "QQ user info is unavailable for this token", null));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.toString(), null));
                }
            }
        });
    }
}
