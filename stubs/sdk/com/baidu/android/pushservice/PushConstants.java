/*
 * Stand-in for the Baidu push SDK's PushConstants: the broadcasts that the push service sends to
 * the app's receivers.
 *
 * ACTION_MESSAGE (a pass-through message): extra EXTRA_PUSH_MESSAGE_STRING holds the message,
 * EXTRA_EXTRA the custom content (null or a JSON string).
 * ACTION_RECEIVE (the answer to a PushManager call): EXTRA_METHOD names the call, EXTRA_ERROR_CODE
 * is 0 on success, EXTRA_CONTENT holds the UTF-8 bytes of a JSON object with "request_id" and, by
 * method, "appid", "user_id", "channel_id" (bind), "success_tags", "fail_tags" (set/del tags) or
 * "tags" (list tags).
 * ACTION_NOTIFICATION_ARRIVED / ACTION_NOTIFICATION_CLICK: EXTRA_NOTIFICATION_TITLE,
 * EXTRA_NOTIFICATION_CONTENT and EXTRA_EXTRA.
 */
package com.baidu.android.pushservice;

public class PushConstants {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_EXTRA = "extra_extra_custom_content";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";

    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SET_TAGS = "method_set_tags";
    public static final String METHOD_DEL_TAGS = "method_del_tags";
    public static final String METHOD_LIST_TAGS = "method_listtags";

    /** Error code of a tag call in which every tag failed. */
    public static final int ERROR_TAGS_FAILED = 30608;
}
