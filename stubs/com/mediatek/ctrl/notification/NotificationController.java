// Stand-in for the MediaTek notification controller (com.mediatek.ctrl.notification, not served by
// the registry): pushes notifications to the watch and withdraws them, as text commands over
// WearableManager: "notification notification 0 0 <length> <payload>", payload "ADD,<id>,<package>,
// <title>,<content>" or "DEL,<id>".
package com.mediatek.ctrl.notification;

import android.content.Context;

import com.mediatek.wearable.WearableManager;

import java.nio.charset.StandardCharsets;

public class NotificationController {
    private static NotificationController sInstance;

    private NotificationController() {
    }

    public static synchronized NotificationController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationController();
        }
        return sInstance;
    }

    public void sendNotfications(NotificationData data) {
        send("ADD," + data.getMsgId() + "," + data.getPackageName() + "," + clean(data.getTitle())
                + "," + clean(data.getContent()));
    }

    public void sendDelNotfications(int msgId) {
        send("DEL," + msgId);
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace(',', ' ');
    }

    private void send(String payload) {
        byte[] body = payload.getBytes(StandardCharsets.UTF_8);
        WearableManager.getInstance().sendData(("notification notification 0 0 " + body.length + " " + payload)
                .getBytes(StandardCharsets.UTF_8));
    }
}
