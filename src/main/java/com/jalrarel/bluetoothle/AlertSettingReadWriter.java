package com.jalrarel.bluetoothle;

import android.content.Context;
import android.preference.PreferenceManager;

/** Reads the alert switches (ring tone, vibration, ...) kept in the default SharedPreferences. */
public class AlertSettingReadWriter {

    public static boolean getSwtichPreferenceEnabled(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
