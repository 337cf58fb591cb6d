/*
 * Maps watch model names to the string IDs the app stores, and persists the selected ID in the
 * private SharedPreferences file named by SP under the key "watchCode". getWatchType returns "0"
 * when nothing has been stored yet, a value none of the constants use. Both accessors open the
 * preferences file by name on each call instead of holding a reference.
 */
package com.garsavan.library.interfaces.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class WatchType {

    public static final String KW01 = "7";
    public static final String KW11 = "22";
    public static final String KW32 = "28";
    public static final String KW98 = "15";
    public static final String KW02 = "20";
    public static final String KW50 = "32";
    public static final String KW88 = "14";
    public static final String KW10 = "17";
    public static final String KW68 = "13";
    public static final String KW28 = "12";
    public static final String KW12 = "23";
    public static final String KW13 = "24";
    public static final String GV68 = "2";
    public static final String KW26 = "11";
    public static final String KW18 = "10";
    public static final String KW05 = "18";
    public static final String KW39 = "31";
    public static final String KW06 = "9";
    public static final String KW37 = "30";
    public static final String KW36 = "29";
    public static final String KR04 = "6";
    public static final String KR01 = "3";
    public static final String KR02 = "4";
    public static final String KR03 = "5";
    public static final String KW03 = "8";
    public static final String GT88 = "19";

    public static final String KW15 = "25";
    public static final String KW99 = "16";
    public static final String KW09 = "21";
    public static final String FS08 = "1";

    /**
     * These two IDs contain a dash, so an ID is not always a plain integer, and Integer.parseInt
     * would throw on them.
     */
    public static final String SW018 = "2-2";
    public static final String SW019 = "7-2";


    /**
     * SP is not final. Reassigning it makes later reads and writes use a different preferences
     * file, where the stored code is absent.
     */
    public static String SP = "king_world";

    public static String getWatchType(Context context){
        String watchType = getSharedPreferences(context).getString("watchCode", "0");
        return watchType;
    }

    public static void setWatchType(String watchCode,Context context){
        // commit writes synchronously on the calling thread, and its boolean success result is
        // ignored.
        getEdit(context).putString("watchCode",watchCode).commit();
    }

    private static SharedPreferences.Editor getEdit(Context context) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE);
    }
}
