// Stand-in for the Weibo SDK's WbAuthListener (com.sina.weibo.sdk, not served in this API by the
// registry): hears how a Weibo login ended.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
