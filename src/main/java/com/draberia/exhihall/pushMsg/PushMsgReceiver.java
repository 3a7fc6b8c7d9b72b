package com.draberia.exhihall.pushMsg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.altalix.zzb.ZZBConfig;
import com.draberia.util.LogUtils;

import org.baoxian.xmpp.app.BWNotifier;
import org.baoxian.xmpp.app.BWPushMessage;

/**
 * Handles push service broadcasts. MESSAGE carries a payload to store and notify; RECEIVE is only
 * logged.
 */
public class PushMsgReceiver extends BroadcastReceiver {

	public static final String TAG = "PushMsgReceiver";
	public static final String MSG_TYPE_REMIND = "Remind";
	public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w(TAG, "@@##onReceive !!!!");
		mContext = context;
		if(intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")){
			onReceiveMessage(context,intent);
		}else if(intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")){
			  
	        String method = intent.getStringExtra("method");

	        int errorCode = intent.getIntExtra("error_msg", 0);

	        String content = "";
	        if (intent.getByteArrayExtra("content") != null) {
	            content = new String(intent.getByteArrayExtra("content"));
	        }
	 
	        
	        Log.d(TAG, "@@##onMessage: method : " + method);
	        Log.d(TAG, "@@##onMessage: result : " + errorCode);
	        Log.d(TAG, "@@##onMessage: content : " + content);
	} 
		
	}
	
	public Context getContext(){
		return this.mContext;
	}
 
	public void onReceiveMessage(Context context, Intent intent) {

		// message_string holds the BWPushMessage as JSON. The custom-content extra is only logged.
		String message = intent.getExtras().getString("message_string");
		Log.i(TAG, "@@##onMessage: " +message);

		String pushMsg = intent.getStringExtra("extra_extra_custom_content");

		Log.d(TAG, "@@##EXTRA_EXTRA = " + pushMsg);
		if (!TextUtils.isEmpty(message)) {	
			BWPushMessage bwMsg = null;
			if (!TextUtils.isEmpty(message)) {
				try {
					bwMsg = JSON.parseObject(message, BWPushMessage.class);
					// Remind messages open an alert screen and are neither stored nor notified.
					if (handleRemindMsg(bwMsg)){ 
						return;
					}
				} catch (Exception e) {
					e.printStackTrace(); 
					// An unparseable payload is dropped.
					return;
				} 
			}
 
			if (bwMsg != null) {
				// Storing and notifying run on a separate thread, keeping database writes out of
				// onReceive, which runs on the main thread.
				HandleBWMsgThread htd1 = new HandleBWMsgThread(bwMsg);
				htd1.start();
			} 
		}
 
 
	}
	
	public boolean handleRemindMsg(BWPushMessage msg){
		boolean result =false;
 
		if(msg != null && msg.getMsgType() != null && MSG_TYPE_REMIND.equalsIgnoreCase(msg.getMsgType())){
			result = true;
 
			Intent remindIntent = new Intent();
			remindIntent.setAction("com.draberia.action.push.alert");
			// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
			remindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			remindIntent.putExtra("title", msg.getMsgTitle());
			remindIntent.putExtra("text", msg.getMsgText()) ;
			remindIntent.putExtra("type", msg.getTaskType()) ;
			mContext.startActivity(remindIntent);
		}
		return result;
	}
	class HandleBWMsgThread extends Thread {
		private BWPushMessage mBWMessage;

		public HandleBWMsgThread(BWPushMessage bwMessage) {
			mBWMessage = bwMessage;
		}

		@Override
		public void run() {
			if (mBWMessage == null)
				return;
			boolean bRet=false;
			BWPushMessage bwMsg = mBWMessage;

			try {
				PushMsgDBHelper helper =  new PushMsgDBHelper(mContext);
				String userName = getUserName();
				// Stamping the current user lets the per-user queries find the row.
				bwMsg.setMsgUser(userName);
				bRet = helper.addMsg(bwMsg);
				if (bRet) {
					LogUtils.log("@@##addMsg Success!");
					String recvMsg = ZZBConfig.getInstance().getStringFromPrefercence(
							"G_RECV_MSG_NEW");
					Log.w("PushMsg", "@@#####################recvMsg:"+recvMsg+"-"+bwMsg.getMsgText());
					// The notification shows unless the preference is "false" in any case. A
					// missing preference counts as on.
					if(recvMsg == null || !recvMsg.equalsIgnoreCase("false") ){ 
						BWNotifier notifer = createBWNotifier(bwMsg);
						notifer.showNotifier();
					}
					// Sent even when the notification is suppressed. Only "Task" messages
					// (case-sensitive) broadcast.
					sendUpdateBroadcast(bwMsg);
				} else {
					LogUtils.log("@@##addMsg failure!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	private void sendUpdateBroadcast(BWPushMessage bwPushMessage){
		if(bwPushMessage.getMsgType() != null && bwPushMessage.getMsgType().equals("Task")){
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("org.baoxian.action.update");
			broadcastIntent.putExtra("bizId", bwPushMessage.getBizId());
			mContext.sendBroadcast(broadcastIntent);
		}
	}
	
	public String getUserName(){
		String result="";
		if( mContext != null){
			result = ZZBConfig.getInstance().get(
					"username");
		}
		return result;
	}
	
 
	@SuppressLint("WorldReadableFiles")
	public BWNotifier createBWNotifier(BWPushMessage bwPushMsg) {
		BWNotifier notifier = null;
		// Returns null when the title or text is missing.
		if (bwPushMsg == null || bwPushMsg.getMsgTitle() == null
				|| bwPushMsg.getMsgText() == null)
			return notifier;
		notifier = new BWNotifier(mContext);
		if(bwPushMsg.getBizId() != null && bwPushMsg.getBizId().length() >0){
			// The same bizId gives the same id, so a newer notification replaces the older one.
			// Math.abs leaves Integer.MIN_VALUE negative.
			int notifyId =Math.abs( bwPushMsg.getBizId().hashCode());
			notifier.setNotificationId(notifyId);
		} 

		Intent intent = new Intent();
		intent.setAction("com.draberia.action.fhbx.VIEW_MSG");
		String msgJson = JSON.toJSONString(bwPushMsg);
		intent.putExtra("Message", msgJson);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
		
		notifier.setPendingIntent(intent); 

		notifier.setTitle(bwPushMsg.getMsgTitle());
		notifier.setMessage(bwPushMsg.getMsgText());
		return notifier;
	}
}
