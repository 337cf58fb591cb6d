package com.king.world.linkto.sports.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Follows the phone's language.
 */
public class LanguageUtil {
    private static final String PREFS = "language";
    private static final String KEY = "locale";

    /**
     * True when the app shows Chinese.
     */
    public static boolean isZh(Activity activity) {
        return "zh".equals(activity.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Compares the system language with the one seen last time. The first run only records it;
     * after a change the new one is recorded and the app restarts at cls in a new task, closing
     * the given activity.
     */
    public static void isLanguageChanged(Activity activity, Class<?> cls) {
        String current = Resources.getSystem().getConfiguration().locale.toString();
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String last = sp.getString(KEY, null);
        if (current.equals(last)) {
            return;
        }
        sp.edit().putString(KEY, current).commit();
        if (last == null) {
            return;
        }
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
