// Stand-in for the Weibo SDK's WbConnectErrorMessage (com.sina.weibo.sdk, not served in this API by
// the registry): why a Weibo login failed.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String errorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
