package com.jalrarel.app.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.notification.NotificationData;
import com.mediatek.wearable.WearableManager;

/**
 * Turns phone notifications into watch notification records and pushes them to the watch
 * (MediaTek link), remembering each pushed one in {@link NotificationSyncList}.
 */
public class NotificationDataManager {

    private static final String TAG = "Noti/DataManager";
    private final Context mContext;

    public NotificationDataManager(Context context) {
        mContext = context;
    }

    /** The record for a notification: package, tag and id identify it; title, text and time. */
    public NotificationData getNotificationData(Notification notification, String packageName, String tag, int id) {
        NotificationData data = new NotificationData();
        data.setPackageName(packageName);
        data.setTag(tag);
        data.setMsgId(id);
        data.setWhen(notification.when);
        Bundle extras = notification.extras;
        CharSequence title = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT);
        if (text == null) text = notification.tickerText;
        data.setTitle(title == null ? "" : title.toString());
        data.setContent(text == null ? "" : text.toString());
        return data;
    }

    /** Pushes data to the watch when it is connected, and records it as shown there. */
    public void sendNotificationData(NotificationData data) {
        if (data == null) return;
        if (!WearableManager.getInstance().isAvailable()) {
            Log.i(TAG, "watch not connected, not sent: " + data);
            return;
        }
        NotificationController.getInstance(mContext).sendNotfications(data);
        NotificationSyncList list = NotificationSyncList.getInstance();
        list.addNotificationData(data);
        list.saveSyncList();
    }
}
