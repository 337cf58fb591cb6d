package com.king.world.linkto.sports.libs.phy.ble.bean;

/**
 * LED colour code sent with the LED command (opcode 0x30).
 */
public class LightColor {
    private byte color;

    public LightColor(byte color) {
        this.color = color;
    }

    public byte getColor() {
        return color;
    }
}
