// Stand-in for XG push's XGPushBaseReceiver (the real push service is Tencent's): an Android
// BroadcastReceiver whose onReceive hands each broadcast to the callback it is for, building the
// result objects from the intent's extras. Nothing registers with a push server; a broadcast
// like the ones below (from a test, or adb) is the push.
//
// Actions (the manifest's receiver intent-filter needs both):
//   ACTION_PUSH_MESSAGE "com.tencent.android.tpush.action.PUSH_MESSAGE"
//       -> onTextMessage, XGPushTextMessage from EXTRA_TITLE, EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT
//   ACTION_FEEDBACK     "com.tencent.android.tpush.action.FEEDBACK"
//       with int EXTRA_FEEDBACK_TYPE ("feedback_type") saying which callback:
//       TYPE_REGISTER (1)             -> onRegisterResult(ctx, EXTRA_ERROR_CODE, result from EXTRA_TOKEN, EXTRA_ACCOUNT)
//       TYPE_UNREGISTER (2)           -> onUnregisterResult(ctx, EXTRA_ERROR_CODE)
//       TYPE_SET_TAG (3)              -> onSetTagResult(ctx, EXTRA_ERROR_CODE, EXTRA_TAG)
//       TYPE_DELETE_TAG (4)           -> onDeleteTagResult(ctx, EXTRA_ERROR_CODE, EXTRA_TAG)
//       TYPE_NOTIFICATION_CLICKED (5) -> onNotifactionClickedResult, XGPushClickedResult from
//                                        EXTRA_MSG_ID (long), EXTRA_TITLE, EXTRA_CONTENT,
//                                        EXTRA_CUSTOM_CONTENT, EXTRA_ACTION_TYPE (long: 0 clicked, 2 deleted)
//       TYPE_NOTIFICATION_SHOWED (6)  -> onNotifactionShowedResult, XGPushShowedResult from
//                                        EXTRA_MSG_ID (long), EXTRA_TITLE, EXTRA_CONTENT,
//                                        EXTRA_CUSTOM_CONTENT, EXTRA_NOTIFICATION_ID (int)
// Other actions and types are ignored. EXTRA_ERROR_CODE defaults to 0 (success).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_UNREGISTER = 2;
    public static final int TYPE_SET_TAG = 3;
    public static final int TYPE_DELETE_TAG = 4;
    public static final int TYPE_NOTIFICATION_CLICKED = 5;
    public static final int TYPE_NOTIFICATION_SHOWED = 6;

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        } else if (ACTION_FEEDBACK.equals(action)) {
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
                case TYPE_REGISTER:
                    onRegisterResult(context, errorCode, new XGPushRegisterResult(
                            intent.getStringExtra(EXTRA_TOKEN), intent.getStringExtra(EXTRA_ACCOUNT)));
                    break;
                case TYPE_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case TYPE_SET_TAG:
                    onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
                    break;
                case TYPE_DELETE_TAG:
                    onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
                    break;
                case TYPE_NOTIFICATION_CLICKED:
                    onNotifactionClickedResult(context, new XGPushClickedResult(
                            intent.getLongExtra(EXTRA_MSG_ID, 0L), intent.getStringExtra(EXTRA_TITLE),
                            intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT),
                            intent.getLongExtra(EXTRA_ACTION_TYPE, 0L)));
                    break;
                case TYPE_NOTIFICATION_SHOWED:
                    onNotifactionShowedResult(context, new XGPushShowedResult(
                            intent.getLongExtra(EXTRA_MSG_ID, 0L), intent.getStringExtra(EXTRA_TITLE),
                            intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT),
                            intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)));
                    break;
                default:
                    break;
            }
        }
    }
}
