// Stand-in for the QQ SDK's UserInfo (com.tencent.connect, not served by the registry): QQ's user
// service cannot be reached, so getUserInfo() reports an error on the main thread.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(new UiError(-1, "QQ user info is unavailable", null));
            }
        });
    }
}
