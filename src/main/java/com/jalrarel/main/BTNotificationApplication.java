/*
 * Records itself in sInstance during onCreate, then tries to start MainService. Every switch
 * getter and setter goes through getSwitch and setSwitch, which store a boolean under notify_ plus
 * the switch name in one private preferences file. Before onCreate has run, getters return their
 * defaults and setters do nothing.
 */
package com.jalrarel.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Base Application of the app. Keeps the process-wide instance and the per-app notification
 * switches (which apps' notifications are forwarded to the watch), stored in SharedPreferences.
 * Every switch is on by default except "other apps". Starts MainService, the watch link service.
 */
public class BTNotificationApplication extends Application {

    /**
     * Renaming this file or the key prefix leaves switches saved earlier unread.
     */
    private static final String PREFS = "notification_switches";
    private static final String KEY_PREFIX = "notify_";
    /**
     * Null until onCreate; prefs() depends on it being set.
     */
    private static BTNotificationApplication sInstance;

    public static BTNotificationApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before MainService is started, so code reached from there can read the switches.
        sInstance = this;
        try {
            startService(new Intent(this, MainService.class));
        } catch (IllegalStateException e) {
            // a start from the background is refused from Android 8 on; the watch link then stays down
            Log.w("BTNotificationApp", "MainService not started: " + e);
        }
    }

    private static boolean getSwitch(String name, boolean def) {
        // The guard keeps a call made before onCreate from failing in prefs(); the default is
        // returned instead.
        if (sInstance == null) return def;
        return prefs().getBoolean(KEY_PREFIX + name, def);
    }

    private static void setSwitch(String name, boolean on) {
        // Before onCreate the change is dropped, not queued.
        if (sInstance == null) return;
        // apply writes to disk in the background; the new value is visible to getSwitch at once.
        prefs().edit().putBoolean(KEY_PREFIX + name, on).apply();
    }

    private static SharedPreferences prefs() {
        // Callers check sInstance first, since this dereferences it.
        return sInstance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isNotifyCall() {
        // Each name string is part of the stored key, for example notify_Call; changing a literal
        // loses that switch's saved value.
        return getSwitch("Call", true);
    }

    public static void setIsNotifyCall(boolean on) {
        // Writes notify_Call, the key isNotifyCall reads.
        setSwitch("Call", on);
    }

    public static boolean isNotifySMS() {
        return getSwitch("SMS", true);
    }

    public static void setIsNotifySMS(boolean on) {
        setSwitch("SMS", on);
    }

    public static boolean isNotifyWechat() {
        return getSwitch("Wechat", true);
    }

    public static void setIsNotifyWechat(boolean on) {
        setSwitch("Wechat", on);
    }

    public static boolean isNotifyQQ() {
        return getSwitch("QQ", true);
    }

    public static void setIsNotifyQQ(boolean on) {
        setSwitch("QQ", on);
    }

    public static boolean isNotifyFacebook() {
        return getSwitch("Facebook", true);
    }

    public static void setIsNotifyFacebook(boolean on) {
        setSwitch("Facebook", on);
    }

    public static boolean isNotifyTwitter() {
        return getSwitch("Twitter", true);
    }

    public static void setIsNotifyTwitter(boolean on) {
        setSwitch("Twitter", on);
    }

    public static boolean isNotifyLinkedin() {
        return getSwitch("Linkedin", true);
    }

    public static void setIsNotifyLinkedin(boolean on) {
        setSwitch("Linkedin", on);
    }

    public static boolean isNotifyWhatsApp() {
        return getSwitch("WhatsApp", true);
    }

    public static void setIsNotifyWhatsApp(boolean on) {
        setSwitch("WhatsApp", on);
    }

    public static boolean isNotifyLine() {
        return getSwitch("Line", true);
    }

    public static void setIsNotifyLine(boolean on) {
        setSwitch("Line", on);
    }

    public static boolean isNotifyInstagram() {
        return getSwitch("Instagram", true);
    }

    public static void setIsNotifyInstagram(boolean on) {
        setSwitch("Instagram", on);
    }

    public static boolean isNotifySnapchat() {
        return getSwitch("Snapchat", true);
    }

    public static void setIsNotifySnapchat(boolean on) {
        setSwitch("Snapchat", on);
    }

    public static boolean isNotifySkype() {
        return getSwitch("Skype", true);
    }

    public static void setIsNotifySkype(boolean on) {
        setSwitch("Skype", on);
    }

    public static boolean isNotifyGmail() {
        return getSwitch("Gmail", true);
    }

    public static void setIsNotifyGmail(boolean on) {
        setSwitch("Gmail", on);
    }

    public static boolean isNotifyOther() {
        // The one switch that reads as off when it was never set.
        return getSwitch("Other", false);
    }

    public static void setIsNotifyOther(boolean on) {
        setSwitch("Other", on);
    }

    public static boolean isNotifyMessenge() {
        // The key uses the name exactly as spelled here.
        return getSwitch("Messenge", true);
    }

    public static void setIsNotifyMessenge(boolean on) {
        setSwitch("Messenge", on);
    }

    public static boolean isNotifyOutlook() {
        return getSwitch("Outlook", true);
    }

    public static void setIsNotifyOutlook(boolean on) {
        // Each setter touches only its own key; other switches keep their stored or default
        // values.
        setSwitch("Outlook", on);
    }

    public static boolean isNotifyViber() {
        return getSwitch("Viber", true);
    }

    public static void setIsNotifyViber(boolean on) {
        // Saved with apply like the others, so a read right after returns the new value.
        setSwitch("Viber", on);
    }
}
