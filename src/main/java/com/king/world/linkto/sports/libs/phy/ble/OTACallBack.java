/*
 * Receives progress, completion and error reports during an OTA firmware update.
 */
package com.king.world.linkto.sports.libs.phy.ble;

/**
 * 描述：OTA升级回调接口类
 */
public interface OTACallBack {
    void onProcess(float progress);
    void onComplete();
    void onError(String error);
}
