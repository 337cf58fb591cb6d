// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk, not served in this API by the registry):
// the app key, redirect URL and scope a Weibo login asks for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey, redirectUrl, scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
