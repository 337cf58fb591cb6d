// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk, not served in this API by the registry):
// the app key, redirect URL and scope a Weibo login asks for; nothing here reads them, so none is kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
