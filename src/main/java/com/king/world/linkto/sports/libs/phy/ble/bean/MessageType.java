package com.king.world.linkto.sports.libs.phy.ble.bean;

/**
 * Kind of a message pushed to the band; code is the type byte BleCore puts in front of the text.
 */
public enum MessageType {
    PHONEIN((byte) 0x01),
    PHONEEND((byte) 0x02);

    private final byte code;

    MessageType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
