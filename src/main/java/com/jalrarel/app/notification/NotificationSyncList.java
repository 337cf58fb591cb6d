package com.jalrarel.app.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mediatek.ctrl.notification.NotificationData;
import com.jalrarel.main.BTNotificationApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The notifications currently shown on the watch, so that they can be withdrawn when the phone
 * drops them. Kept in SharedPreferences across restarts (loaded on first use); a null field is
 * stored as an absent key.
 */
public class NotificationSyncList {

    private static final String TAG = "Noti/SyncList";
    private static final String PREFS = "notification_sync_list";
    private static final String KEY = "list";
    private static NotificationSyncList sInstance;
    private final ArrayList<NotificationData> syncList = new ArrayList<>();

    private NotificationSyncList() {
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                NotificationData d = new NotificationData();
                d.setPackageName(o.optString("packageName", null));
                d.setTag(o.optString("tag", null));
                d.setMsgId(o.getInt("msgId"));
                d.setTitle(o.optString("title", null));
                d.setContent(o.optString("content", null));
                d.setWhen(o.optLong("when"));
                syncList.add(d);
            }
        } catch (JSONException e) {
            Log.w(TAG, "stored list unreadable, starting empty: " + e);
        }
    }

    public static synchronized NotificationSyncList getInstance() {
        if (sInstance == null) sInstance = new NotificationSyncList();
        return sInstance;
    }

    /** The live list; callers may remove from it and then call {@link #saveSyncList()}. */
    public ArrayList<NotificationData> getSyncList() {
        return syncList;
    }

    /** Adds data, replacing an equal entry (same package, tag and id). */
    public void addNotificationData(NotificationData data) {
        syncList.remove(data);
        syncList.add(data);
    }

    /** Removes every entry whose message id, as text, is msgId. */
    public void removeNotificationData(String msgId) {
        for (Iterator<NotificationData> it = syncList.iterator(); it.hasNext(); ) {
            if (String.valueOf(it.next().getMsgId()).equals(msgId)) it.remove();
        }
    }

    public void saveSyncList() {
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        JSONArray array = new JSONArray();
        try {
            for (NotificationData d : syncList) {
                array.put(new JSONObject().put("packageName", d.getPackageName())
                        .put("tag", d.getTag())
                        .put("msgId", d.getMsgId()).put("title", d.getTitle())
                        .put("content", d.getContent()).put("when", d.getWhen()));
            }
        } catch (JSONException e) {
            Log.w(TAG, "saveSyncList: " + e);
            return;
        }
        prefs.edit().putString(KEY, array.toString()).apply();
    }

    private static SharedPreferences prefs() {
        Context app = BTNotificationApplication.getInstance();
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
