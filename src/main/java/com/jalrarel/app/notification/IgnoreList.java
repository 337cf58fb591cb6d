package com.jalrarel.app.notification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Packages whose notifications are never forwarded to the watch: the system's own status,
 * download and settings notifications.
 */
public class IgnoreList {

    private static final IgnoreList INSTANCE = new IgnoreList();
    private final List<String> ignoreList = new ArrayList<>(Arrays.asList(
            "android",
            "com.android.systemui",
            "com.android.providers.downloads",
            "com.android.settings",
            "com.android.vending",
            "com.google.android.gms"));

    public static IgnoreList getInstance() {
        return INSTANCE;
    }

    public List<String> getIgnoreList() {
        return ignoreList;
    }
}
