/*
 * Process-wide holder of one SharedPreferences file; the single instance exists from class load,
 * but its preferences stay null until initiateSharedPreferences has run.
 */
package com.king.world.linkto.sports.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app-wide SharedPreferences opened at start (MyApplication.instantiateManagers).
 */
public class SharedPreferenceManager {

    private static final String PREFS = "shared_preference_manager";
    private static final SharedPreferenceManager INSTANCE = new SharedPreferenceManager();
    private SharedPreferences sharedPreferences;

    public static SharedPreferenceManager getSharedInstance() {
        return INSTANCE;
    }

    public void initiateSharedPreferences(Context context) {
        // Opened through the application context, so the held preferences are not tied to whatever
        // Activity is passed in.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
