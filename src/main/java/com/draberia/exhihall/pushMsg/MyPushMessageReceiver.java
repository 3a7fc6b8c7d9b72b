/*
 * Handles the push SDK's callbacks. After binding it registers the user's tags and reports the
 * channel id to the app server. Tags are then reconciled: those accepted by the service are saved,
 * and any others it lists are deleted. Each pass-through message is parsed into a BWPushMessage;
 * reminder messages open an alert activity at once, while all others are stored in a local
 * database on a worker thread and may then raise a system notification and a task-update
 * broadcast. updateContent stores the receiving context in mContext, which the later helpers and
 * the worker thread depend on.
 */
package com.draberia.exhihall.pushMsg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncHttpClient;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;
import com.draberia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.baoxian.xmpp.app.BWNotifier;
import org.baoxian.xmpp.app.BWPushMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 *
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
    /**
     * TAG to Log
     */
    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
    /**
     * Compared case-insensitively with the message type to choose the alert path.
     */
    public static final String MSG_TYPE_REMIND = "Remind";
    
    /**
     * Set by updateContent; it stays null until a message has arrived, which getUserName checks.
     */
    Context mContext;

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     * 绑定后设置tag，并把channel id和用户名上传到应用server。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id。errorCode非0时为null
     * @param userId    应用user id。errorCode非0时为null
     * @param channelId 应用channel id。errorCode非0时为null
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, final String channelId, String requestId) {
        String responseString = "@@##onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId
                + " channelId=" + channelId + " requestId=" + requestId;
        Log.d(TAG, responseString);

        // 绑定成功，设置已绑定flag，可以有效的减少不必要的绑定请求
        if (errorCode == 0) {
            Utils.setBind(context, true);
        }

        // Tags are set and the server binding is sent even when errorCode is non-zero.
        List<String> tags = new ArrayList<String>();
        // Four tags come from the config: user name, zone, business office and platform. onSetTags
        // and onListTags later use the accepted ones to remove stale tags.
        ZZBConfig aZzbConfig = ZZBConfig.getInstance();
        String agentName = aZzbConfig.get("username");
        String zone_id = aZzbConfig.get("zone_id");
        String businessOffice = aZzbConfig.get("businessOffice");
        String platform = aZzbConfig.get("platform");
        tags.add(agentName);
        tags.add(zone_id);
        tags.add(businessOffice);
        tags.add(platform);
        Log.w("LoginActivity", "@@##the tag is " + tags);
        PushManager.setTags(context, tags);
        // The user name is also sent as the agent code.
        bindAgent2ChannelId(agentName, channelId);
    }

    /**
     * 把代理人编码和channel id绑定到服务器
     */
    private void bindAgent2ChannelId(String mAgentCode, String mBaeChannelId) {
        // The request carries two parameter lines: MSM_HEADER names the command and MSM_PARAM
        // carries its arguments.
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine line = new ParamLine("MSM_HEADER");
        line.putExtraParam("CmdType", "FHBX");
        line.putExtraParam("CmdModule", "BAE");
        line.putExtraParam("CmdId", "BindChannelId");
        params.put(line.getKey(), line.getNameValuePairValue());

        line = new ParamLine("MSM_PARAM");
        line.putExtraParam("agentCode", mAgentCode);
        // The push channel id is sent under the key userId.
        line.putExtraParam("userId", mBaeChannelId);
        line.putExtraParam("deviceType", "3");
        params.put(line.getKey(), line.getNameValuePairValue());
        String url = ZZBConfig.getInstance().getZZBServer();
        AsyncHttpClient aClient = new AsyncHttpClient();
        // The post is asynchronous, and both outcomes are only logged after the base handler runs,
        // so a failed binding is not retried here.
        aClient.post(url, params, new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                super.onSuccess(response);
                Log.w(MyPushMessageReceiver.TAG, "@@##onSuccess:" + (response != null ? response.toString() : "null"));
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.w(MyPushMessageReceiver.TAG, "@@##onFailure:" +  content);
            }
        });
    }
    /**
     * 接收透传消息的函数。
     *
     * @param context          上下文
     * @param message          推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "@@##透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);

        // 自定义内容获取方式，mykey对应透传消息推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateContent(context , message);
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context          上下文
     * @param title            推送的通知的标题
     * @param description      推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知到达的函数，不做处理。
     *
     * @param context          上下文
     * @param title            推送的通知的标题
     * @param description      推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags  设置成功的tag
     * @param failTags 设置失败的tag
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "@@##onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        
        Log.d(TAG, responseString);
        Log.d(TAG, "@@##sucessTags.toString():" + JSON.toJSONString(sucessTags));
        // Saves the accepted tags as a JSON array so that onListTags can tell them from stale
        // ones; this happens whatever errorCode is.
        ZZBConfig.getInstance().putToPreference("bae_tags", JSON.toJSONString(sucessTags));
        // Triggers onListTags, which completes the reconciliation.
        PushManager.listTags(context);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags 成功删除的tag
     * @param failTags 删除失败的tag
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "@@##onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        
        Log.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。删除不在已保存tag列表中的tag。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags 当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "@@##onListTags errorCode=" + errorCode
                +" tags="  + tags;
        Log.d(TAG, responseString);

        String tagsString = ZZBConfig.getInstance().get("bae_tags");
        List<String> mTags = JSON.parseArray(tagsString, String.class);
        // For example, if the service lists [alice, zone1, old] and the saved list is [alice,
        // zone1], removeAll leaves [old], and only that tag is deleted.
        if (tags != null && mTags != null) {
            // Whatever remains after removing the saved tags is deleted from the push service. If
            // "bae_tags" is missing, nothing is deleted.
            tags.removeAll(mTags);
            PushManager.delTags(context, tags);
        }
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int  errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        // 解绑定成功，设置未绑定flag，
        if (errorCode == 0) {
            Utils.setBind(context, false);
        }
    }

    /**
     * onMessage接收到透传消息后，根据message content处理提醒或发送系统通知。
     *
     * @param context 上下文
     * @param message 接收到的透传消息内容
     */
    private void updateContent(Context context, String message) {
        // Must come first, because the remind handler, notifier, broadcast and worker thread all
        // read mContext.
        mContext = context;
        if (!TextUtils.isEmpty(message)) {
            BWPushMessage bwPushMsg = null;
            if (!TextUtils.isEmpty(message)) {
                Log.i(TAG, "@@##getMessage:" + message);
                try {
                    // A body that cannot be parsed into BWPushMessage throws here, and the message
                    // is dropped after its stack trace is printed.
                    bwPushMsg = JSON.parseObject(message, BWPushMessage.class);
                    // A reminder is shown at once and is never stored in the database.
                    if(handleRemindMsg(bwPushMsg)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return ;
                }
            }
            if (bwPushMsg != null) {
                // Storage and notification run on a separate thread so that the database write
                // does not block this callback.
                HandleBWMsgThread aHandleBWMsgThread = new HandleBWMsgThread(bwPushMsg);
                aHandleBWMsgThread.start();
            }
        }
    }
    
    public boolean handleRemindMsg(BWPushMessage msg) {
        boolean isFlag = false;
        // A null message or a null type returns false, which sends the message down the storage
        // path.
        if(msg!= null && msg.getMsgType() != null && MSG_TYPE_REMIND.equalsIgnoreCase(msg.getMsgType())) {
          Intent pushIntent = new Intent();
          pushIntent.setAction("com.draberia.action.push.alert");
          // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an Activity.
          pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // The extras use the keys that PushMsgAlertActivity reads; the task type decides whether
          // its confirm button returns to login.
          pushIntent.putExtra(PushMsgAlertActivity.EXTRA_TITILE, msg.getMsgTitle());
          pushIntent.putExtra(PushMsgAlertActivity.EXTRA_TEXT, msg.getMsgText());
          pushIntent.putExtra(PushMsgAlertActivity.EXTRA_TYPE, msg.getTaskType());
          mContext.startActivity(pushIntent);
            isFlag = true;
        }
      return isFlag;
    }
    
    private void sendUpdateBroadcast(BWPushMessage bwPushMessage) {
        // Only messages typed exactly "Task" announce an update, carrying their bizId; unlike the
        // Remind check, this match is case-sensitive.
        if (bwPushMessage.getMsgType() != null
                && bwPushMessage.getMsgType().equals("Task")) {
            Intent pushIntent = new Intent();
            pushIntent.setAction("org.baoxian.action.update");
            pushIntent.putExtra("bizId", bwPushMessage.getBizId());
            mContext.sendBroadcast(pushIntent);
        }
    }

    /**
     * 获取当前登录用户名
     */
    public String getUserName() {
        // Returns the empty string until updateContent has set mContext.
        String userName = "";
        if(mContext != null) {
            ZZBConfig aZZBConfig = ZZBConfig.getInstance();
            userName = aZZBConfig.get("username");
        }
        return userName;
    }

    /**
     * 把业务消息内容封装成notifier
     * @param bwPushMsg
     * @return
     */
    @SuppressLint("WorldReadableFiles")
    public BWNotifier createBWNotifier(BWPushMessage bwPushMsg) {
        BWNotifier aBWNotifier = null;
        // Returns null unless both title and text are present.
        if(bwPushMsg != null && bwPushMsg.getMsgTitle() != null 
                && bwPushMsg.getMsgText() != null) {
            aBWNotifier = new BWNotifier(mContext);
            if (bwPushMsg.getBizId() != null
                    && bwPushMsg.getBizId().length() > 0) {
                // Derives a stable id from bizId: for example, "ab".hashCode() is 97*31+98 = 3105.
                // Math.abs leaves Integer.MIN_VALUE negative.
                int notifyID = Math.abs(bwPushMsg.getBizId().hashCode());
                aBWNotifier.setNotificationId(notifyID);
            }
            Intent buildIntent = new Intent();
            buildIntent.setAction("com.draberia.action.fhbx.VIEW_MSG");
            // The whole message is serialized into the Message extra for the screen that opens it.
            buildIntent.putExtra("Message", JSON.toJSONString(bwPushMsg));
            buildIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            aBWNotifier.setPendingIntent(buildIntent);
            aBWNotifier.setTitle(bwPushMsg.getMsgTitle());
            aBWNotifier.setMessage(bwPushMsg.getMsgText());
        }
        return aBWNotifier;
    }

    class HandleBWMsgThread extends Thread {
        private BWPushMessage mBWMessage;
        public HandleBWMsgThread(BWPushMessage bwMessage) {
            this.mBWMessage = bwMessage;
        }
        @Override
        public void run() {
            if (mBWMessage != null) {
                BWPushMessage bwMsg = mBWMessage;
                try {
                    // 添加到数据库
                    PushMsgDBHelper aPushMsgDBHelper = new PushMsgDBHelper(mContext);
                    // Stamps the message with the current user before it is saved.
                    String user = getUserName();
                    bwMsg.setMsgUser(user);
                    // The notification and the update broadcast happen only when the insert
                    // reports success.
                    if (aPushMsgDBHelper.addMsg(bwMsg)) {
                        LogUtils.log("@@##addMsg Success!");
                        ZZBConfig aZzbConfig = ZZBConfig.getInstance();
                        // Notifications count as enabled unless this preference equals "false" in
                        // any letter case; a missing value also enables them.
                        String msgType = aZzbConfig.getStringFromPrefercence("G_RECV_MSG_NEW");
                        Log.w("PushMsg", "@@#####################recvMsg:" + msgType +"-"+ bwMsg.getMsgText());

                            // 未关闭新消息提醒时发送系统通知
                            if(msgType == null || !msgType.equalsIgnoreCase("false")) {
                                BWNotifier aBWNotifier = createBWNotifier(bwMsg);
                                aBWNotifier.setNoficationId(R.string.app_name);
                                aBWNotifier.setNoficationIcon(R.drawable.icon);
                                aBWNotifier.showNotifier();
                            } 
                            sendUpdateBroadcast(bwMsg);
                    } else {
                        LogUtils.log("@@##addMsg failure!");
                    }
                } catch(Exception e) {
                    // Any exception during storage or notification is printed, and the message is
                    // not processed further.
                    e.printStackTrace();
                }
            }
        }
    }
}
