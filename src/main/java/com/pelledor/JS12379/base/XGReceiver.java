/*
 * Receives the callbacks of the Tencent XG push SDK and writes what each one delivers to the log
 * through LogUtils.e. It covers registration, tag setting and deletion, pass-through text
 * messages, and notification display and click events. The unregister callback does nothing. None
 * of the handlers changes app state or starts a screen, so this receiver serves only to trace push
 * traffic while debugging.
 */
package com.pelledor.JS12379.base;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 推送回调
 */

public class XGReceiver extends XGPushBaseReceiver {
    //注册
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        // errorCode is the result code passed by the push SDK; it is only logged and the outcome is
        // not acted on.
        LogUtils.e("onRegisterResult i=" + errorCode + ";xgPushRegisterResult=" + xgPushRegisterResult.toString());
    }

    //反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    //设置标签
    @Override
    public void onSetTagResult(Context context, int errorCode, String tag) {
        LogUtils.e("onSetTagResult i=" + errorCode + ";" + tag);
    }

    //删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tag) {
        LogUtils.e("onDeleteTagResult i=" + errorCode + ";" + tag);
    }

    //消息
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        // Logs both the full message and its custom content, which is the payload the sender
        // attaches.
        LogUtils.e("xg msg:" + xgPushTextMessage.toString());
        LogUtils.e("xg msg customcontent:" + xgPushTextMessage.getCustomContent());
    }

    //打开
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        LogUtils.e("onNotifactionClickedResult");
        // Checked before getActionType, since both objects are dereferenced below.
        if (context == null || xgPushClickedResult == null) {
            return;
        }
        // Action type 0 is a click from the notification bar and 2 is a deletion. Any other value
        // logs only the entry line above.
        if (xgPushClickedResult.getActionType() == 0L) {
            // 通知在通知栏被点击
            LogUtils.e("NOTIFACTION_CLICKED_TYPE=" + xgPushClickedResult.getCustomContent());
        } else if (xgPushClickedResult.getActionType() == 2L) {
            // 通知被删除
            LogUtils.e("NOTIFACTION_DELETED_TYPE");
        }
    }

    //通知显示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        // Unlike the click handler, this has no null check before reading the custom content.
        LogUtils.e("onNotifactionShowedResult:" + xgPushShowedResult.getCustomContent());
    }
}
