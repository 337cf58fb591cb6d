/*
 * Stores and reads the display order of sports-data items as a comma-separated string of item
 * codes, kept in the private "king_world" preferences file under the key "sportsSort".
 * setSportsSort writes the string exactly as given. getSportsSort returns the stored string, or a
 * default list chosen by the watch type from SharedPreferencesUtils when nothing is stored yet.
 * Once any value has been saved, the watch type no longer affects the result.
 */
package com.king.world.linkto.sports.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.king.world.linkto.sports.app.MyApplication;

/**
 * 保存运动数据条目排序的工具类
 */
public class SharedPreferencesSportsDataSort {

    /**
     * SharedPreferences 文件名
     */
    public static String SP = "king_world";

    /**
     * Each call opens a new editor on the same file, and its changes are written only when the
     * caller commits it.
     */
    private static SharedPreferences.Editor getEdit() {
        return MyApplication.getContext().getSharedPreferences(SP,
                Context.MODE_PRIVATE).edit();
    }

    private static SharedPreferences getSharedPreferences() {
        return MyApplication.getContext().getSharedPreferences(SP, Context.MODE_PRIVATE);
    }

    /**
     * 运动数据中各条目 内容
     * 注意：设置参数参照保存的格式存入
     *
     * @param data
     */
    public static void setSportsSort(String data) {
        // commit writes on the calling thread and its boolean result is ignored. The string is
        // stored as given, so callers must pass the same comma-separated code format that
        // getSportsSort returns.
        getEdit().putString("sportsSort", data).commit();
    }

    public static String getSportsSort() {
        // Fallback for any watch type not matched below; for example, type "22" yields "6,7,8,9".
        String items = "6,7,8,9";
        // Types "14" and "21" get the seven codes "9,24,6,19,7,8,21", and type "20" in the next
        // branch builds the identical string.
        if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("21")) {
            StringBuffer sortBuffer = new StringBuffer();
            sortBuffer.append(9).append(",").append(24).append(",").append(6)
                    .append(",").append(19).append(",").append(7)
                    .append(",").append(8).append(",").append(21);
            items = sortBuffer.toString();
        } else if (SharedPreferencesUtils.getWatchType().equals("20")) {
            StringBuffer sortBuffer = new StringBuffer();
            sortBuffer.append(9).append(",").append(24).append(",").append(6)
                    .append(",").append(19).append(",").append(7)
                    .append(",").append(8).append(",").append(21);
            items = sortBuffer.toString();
        } else if (SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("13")) {
            // Types "15", "16" and "13" get ten codes, "9,24,6,18,19,7,8,21,22,23", which extends
            // the seven-code list with 18, 22 and 23.
            StringBuffer sortBuffer = new StringBuffer();
            sortBuffer.append(9).append(",").append(24).append(",").append(6)
                    .append(",").append(18).append(",").append(19).append(",").append(7)
                    .append(",").append(8).append(",").append(21).append(",").append(22)
                    .append(",").append(23);
            items = sortBuffer.toString();
        } else if (SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18")) {
            // Types "17" and "18" get "9,6,19,7,8,21", which is the seven-code list without 24.
            StringBuffer sortBuffer = new StringBuffer();
            sortBuffer.append(9).append(",").append(6)
                    .append(",").append(19).append(",").append(7)
                    .append(",").append(8).append(",").append(21);
            items = sortBuffer.toString();
        } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
            // Type "23" gets "9,6,8,7,21,22,30", a different order that adds code 30.
            StringBuffer sortBuffer = new StringBuffer();
            sortBuffer.append(9).append(",").append(6)
                    .append(",").append(8).append(",").append(7)
                    .append(",").append(21).append(",").append(22)
                    .append(",").append(30);
            items = sortBuffer.toString();
        }

        // The computed default is used only when the key is absent. A stored value wins whatever
        // the watch type, even an empty string.
        return getSharedPreferences().getString("sportsSort", items);
    }

}
