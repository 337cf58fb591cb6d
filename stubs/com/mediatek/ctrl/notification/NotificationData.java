// Stand-in for the MediaTek notification record (com.mediatek.ctrl.notification, not served by the
// registry): one phone notification as pushed to the watch; equal when package, tag and id match.
package com.mediatek.ctrl.notification;

public class NotificationData {
    private String packageName;
    private String tag;
    private int msgId;
    private String title;
    private String content;
    private long when;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getWhen() {
        return when;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotificationData)) {
            return false;
        }
        NotificationData d = (NotificationData) o;
        return msgId == d.msgId && java.util.Objects.equals(packageName, d.packageName)
                && java.util.Objects.equals(tag, d.tag);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(packageName, tag, msgId);
    }

    @Override
    public String toString() {
        return packageName + "/" + tag + "/" + msgId + ": " + title;
    }
}
