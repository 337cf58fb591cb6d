package com.garmetor.wristband2.bean;

/**
 * A message shown on the wristband: a type byte (the app sends 1 ringing, 2 off-hook, 3 idle for
 * calls) and its text.
 */
public class WristbandNotification {

    private byte type;
    private String content;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
