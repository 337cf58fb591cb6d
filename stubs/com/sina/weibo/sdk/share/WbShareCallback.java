// Stand-in for the Weibo SDK's WbShareCallback (com.sina.weibo.sdk, not served in this API by the
// registry): hears how a Weibo share ended.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
