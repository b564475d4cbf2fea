// Stand-in for XG push's XGPushShowedResult: a notification that was shown, built by the
// stand-in XGPushBaseReceiver from the broadcast's extras.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final int notificationId;

    XGPushShowedResult(long msgId, String title, String content, String customContent, int notificationId) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.notificationId = notificationId;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", notificationId=" + notificationId + "]";
    }
}
