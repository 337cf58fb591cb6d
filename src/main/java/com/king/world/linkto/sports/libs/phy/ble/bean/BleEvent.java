package com.king.world.linkto.sports.libs.phy.ble.bean;

/**
 * EventBus message for one keyed band response (key as given by BleAnalyze, e.g. "GET_BATTERY").
 */
public class BleEvent {
    private String key;
    private Object obj;

    public BleEvent(String key, Object obj) {
        this.key = key;
        this.obj = obj;
    }

    public String getKey() {
        return key;
    }

    public Object getObj() {
        return obj;
    }
}
