/*
 * Carries one integer key that tells the receiver which device action is meant; RESCAN is the only
 * defined key.
 */
package com.king.world.linkto.sports.ui.event;

/**
 * @ClassName: DeviceEvent
 * @Description: 设备事件类
 */
public class DeviceEvent {

    public static final int RESCAN = 1;

    public int key;

    public DeviceEvent(int key){
        this.key = key;
    }
}
