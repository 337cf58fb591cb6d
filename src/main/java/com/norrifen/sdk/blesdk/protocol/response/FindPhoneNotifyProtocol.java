/*
 * Maps find-phone notifications to start and stop callbacks. The two prefixes share their first
 * byte and differ in the second, 1 for start and 0 for stop. The switch relies on that order, so
 * swapping them in the constructor swaps the callbacks.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class FindPhoneNotifyProtocol extends BaseNotifyProtocol {
    public FindPhoneNotifyProtocol() {
        this(BleConfig.getUuid("find_phone_notity"), new byte[][]{new byte[]{20, 1}, new byte[]{20, 0}});
    }

    private FindPhoneNotifyProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        switch (valueIndex) {
            case 0:
                onNotifyStartFindPhone();
                return;
            case 1:
                onNotifyStopFindPhone();
                return;
            default:
                return;
        }
    }

    public abstract void onNotifyStartFindPhone();

    public abstract void onNotifyStopFindPhone();
}
