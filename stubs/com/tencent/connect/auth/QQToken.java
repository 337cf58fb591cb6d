// Stand-in for the QQ SDK's QQToken (com.tencent.connect, not served by the registry): the signed-in
// user's open id and access token.
package com.tencent.connect.auth;

public class QQToken {
    private String openId, accessToken;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
