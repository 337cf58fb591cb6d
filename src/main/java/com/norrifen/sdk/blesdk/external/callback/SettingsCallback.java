/*
 * Declares a callback pair: onGetSettings receives thirteen integer setting values at once, and
 * onOperationFailed receives an error code.
 */
package com.norrifen.sdk.blesdk.external.callback;

public interface SettingsCallback {
    void onGetSettings(int height, int weight, int language, int timeMode, int screenMode, int longtimeSit,
                       int taiwanState, int restHourStart, int restMinuteStart, int restHourEnd,
                       int restMinutesEnd, int notiToggle, int interval);

    void onOperationFailed(int errorCode);
}
