// Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk, not served in this API by the registry):
// install() records the app's Weibo settings.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static synchronized void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
