// Stand-in for the phy OTA SDK's update callback (com.phy.ota.sdk, not served by the registry):
// progress in percent, completion, or an error code.
package com.phy.ota.sdk.firware;

public interface UpdateFirewareCallBack {
    void onError(int code);

    void onProcess(float progress);

    void onUpdateComplete();
}
