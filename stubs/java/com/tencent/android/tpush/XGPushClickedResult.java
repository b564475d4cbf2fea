// Stand-in for XG push's XGPushClickedResult: a notification the user clicked (action type 0) or
// deleted (2), built by the stand-in XGPushBaseReceiver from the broadcast's extras.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final long actionType;

    XGPushClickedResult(long msgId, String title, String content, String customContent, long actionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", actionType=" + actionType + "]";
    }
}
