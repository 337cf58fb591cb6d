package com.garsavan.library.interfaces.bean;

import java.io.Serializable;

/**
 * The "data" of a "logged in elsewhere" (status 800) reply; passed on in a broadcast.
 */
public class LoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Device id of the session that took over the account. */
    private String loginDevId;

    public String getLoginDevId() {
        return loginDevId;
    }

    public void setLoginDevId(String loginDevId) {
        this.loginDevId = loginDevId;
    }
}
