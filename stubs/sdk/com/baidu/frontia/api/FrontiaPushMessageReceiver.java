/*
 * Stand-in for Baidu Frontia's FrontiaPushMessageReceiver: the base of the app's push receiver. It
 * turns the push service's broadcasts (formats in PushConstants) into the callbacks that the app
 * overrides.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each received broadcast, chosen by its action, to one abstract callback with the intent's
 * string extras as they are, and ignores broadcasts with any other action. For ACTION_RECEIVE,
 * onResult parses the content bytes as JSON and picks the callback by the method extra, with the
 * error code falling back to 0 when absent; tag arrays become lists that keep null entries, an
 * unknown method runs no callback, and a JSON error is only printed.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title,
            String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title,
            String description, String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushConstants.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
                    intent.getStringExtra(PushConstants.EXTRA_EXTRA));
        } else if (PushConstants.ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT),
                    intent.getStringExtra(PushConstants.EXTRA_EXTRA));
        } else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT),
                    intent.getStringExtra(PushConstants.EXTRA_EXTRA));
        } else if (PushConstants.ACTION_RECEIVE.equals(action)) {
            try {
                onResult(context, intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onResult(Context context, Intent intent) throws JSONException {
        String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
        int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        JSONObject content = new JSONObject(new String(intent.getByteArrayExtra(PushConstants.EXTRA_CONTENT)));
        String requestId = content.optString("request_id");
        if (PushConstants.METHOD_BIND.equals(method)) {
            onBind(context, errorCode, content.optString("appid"), content.optString("user_id"),
                    content.optString("channel_id"), requestId);
        } else if (PushConstants.METHOD_UNBIND.equals(method)) {
            onUnbind(context, errorCode, requestId);
        } else if (PushConstants.METHOD_SET_TAGS.equals(method)) {
            onSetTags(context, errorCode, toList(content.optJSONArray("success_tags")),
                    toList(content.optJSONArray("fail_tags")), requestId);
        } else if (PushConstants.METHOD_DEL_TAGS.equals(method)) {
            onDelTags(context, errorCode, toList(content.optJSONArray("success_tags")),
                    toList(content.optJSONArray("fail_tags")), requestId);
        } else if (PushConstants.METHOD_LIST_TAGS.equals(method)) {
            onListTags(context, errorCode, toList(content.optJSONArray("tags")), requestId);
        }
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.isNull(i) ? null : array.getString(i));
        }
        return list;
    }
}
