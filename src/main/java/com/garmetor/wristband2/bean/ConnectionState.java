package com.garmetor.wristband2.bean;

/**
 * State of the link to the wristband, as WristbandClient reports it.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
