/*
 * Wraps one message name with an optional payload: a Bluetooth device, a key-value map or an int,
 * chosen by which constructor is used. Only the payload that was passed is set and the others stay
 * null or 0, so a reader must use the getter that matches the message.
 */
package com.king.world.linkto.sports.libs.kct;

import android.bluetooth.BluetoothDevice;

import java.util.Map;

/**
 * EventBus event of KCTBluetoothService: a message name ("connect_state", "connect_device",
 * "receive_data", "ota", "ota_error") with the value that goes with it.
 */
public class MessageEvent {
    /**
     * message is final and set by every constructor. The payload fields are not final, but they
     * have no setters.
     */
    private final String message;
    private BluetoothDevice device;
    private Map<String, Object> data;
    private int value;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, BluetoothDevice device) {
        this.message = message;
        this.device = device;
    }

    public MessageEvent(String message, Map<String, Object> data) {
        this.message = message;
        this.data = data;
    }

    public MessageEvent(String message, int value) {
        this.message = message;
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public int getValue() {
        return value;
    }
}
