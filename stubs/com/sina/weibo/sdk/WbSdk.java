// Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk, not served in this API by the registry):
// install() takes the app's Weibo settings and keeps nothing.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static void install(Context context, AuthInfo info) {
    }
}
