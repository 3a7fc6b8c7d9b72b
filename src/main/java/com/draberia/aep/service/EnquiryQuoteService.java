/*
 * Keeps a list of enquiry id strings as JSON array text in private preferences and handles add,
 * delete, query and test actions on the IntentService worker thread. A repeating RTC_WAKEUP alarm
 * sends the Query action back to this service every 20 seconds. Each query reads the stored list,
 * stops the service when it is empty, skips the pass when no network is available, and otherwise
 * walks every id, then re-arms the alarm. NotificationExtend builds an ongoing notification whose
 * id is derived from an enquiry id.
 */
package com.draberia.aep.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.draberia.aep.zhanye.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps a list of enquiry ids in preferences and periodically queries them
 * through a repeating alarm.
 */
public class EnquiryQuoteService extends IntentService {

	public static final String ACTION_TEST = "Test";
	/**
	 * Filled only by show(); recreated empty on every onCreate.
	 */
	ArrayList<NotificationExtend> mNotificationList;
	/**
	 * The stored value is JSON array text such as ["A1","B2"].
	 */
	private static final String PRE_KEY = "EnquiryIdList";
	private static final String ACTION_QUERY = "Query";
	private static final String ACTION_DEL = "com.draberia.fhbx.action.delEnquiryTask";
	private static final String ACTION_ADD = "com.draberia.fhbx.action.addEnquiryTask";
	private static final String TAG = "EnquiryQuoteService";

	/**
	 * Milliseconds, used both as the first delay and as the repeat period.
	 */
	private static final long KEEP_QUERY_INTERVAL = 20000;// 20s

	private SharedPreferences mPrefs;
	private ConnectivityManager mConnMan;
	public static final String EXTRA_ENQUIRY_ID = "EnquiryId";

	public EnquiryQuoteService(String name) {
		super(name);
	}

	public EnquiryQuoteService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mNotificationList = new ArrayList<NotificationExtend>();
		// add alarm
		startQueryAlarm();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// When ids remain, the alarm is left armed so the next Query intent restarts the service
		// after it stops.
		JSONArray jArray = getTaskArray();
		if (jArray == null || jArray.length() == 0) {
			cancelQueryAlarm();
		}
		// unregister alarm
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Callers must set an action; a null action throws at the first equals.
		final String action = intent.getAction();
		Log.d(TAG, "onHandleIntent");
		if (action.equals(ACTION_ADD)) {
			final String enquiryID = intent.getStringExtra(EXTRA_ENQUIRY_ID);
			addTask(enquiryID);
			Log.d(TAG, "ACTION_ADD" + ":" + enquiryID);
		} else if (action.equals(ACTION_DEL)) {
			final String enquiryID = intent.getStringExtra(EXTRA_ENQUIRY_ID);
			delTask(enquiryID);
			Log.d(TAG, "ACTION_DEL" + ":" + enquiryID);
		} else if (action.equals(ACTION_QUERY)) {
			doQueryEnquiryQuote();
			Log.d(TAG, "ACTION_QUERY");
		} else if (action.equals(ACTION_TEST)) {
			Toast.makeText(this, "测试请求验证码任务！", Toast.LENGTH_SHORT).show();
		}

	}

	private void doQueryEnquiryQuote() {
		JSONArray jArray = getTaskArray();
		// This return comes before the try, so the alarm is not re-armed; stopSelf leads to
		// onDestroy, which sees the same empty list and cancels the alarm.
		if (jArray == null || jArray.length() == 0) {
			stopSelf();
			return;
		}
		try {

			NetworkInfo networkInfo = mConnMan.getActiveNetworkInfo();
			// Returning inside the try still runs the finally block, so the alarm keeps polling
			// until a network appears.
			if (networkInfo == null || !networkInfo.isAvailable()) {

				return;
			}

			for (int i = 0; i < jArray.length(); i++) {
				String enquiryID = jArray.getString(i);
				queryVehicleEnquiryById(enquiryID);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The PendingIntent matches the existing one, so setRepeating replaces the alarm and
			// the next run comes 20 s after this pass.
			startQueryAlarm();
		}
	}

	private void queryVehicleEnquiryById(String enquiryID) {
	}

	/**
	 * Inner class holding the title and text for one enquiry's notification.
	 */
	public class NotificationExtend {
		private Context mContext;
		private String mEnquiryId;
		private String mMessageText;
		private String mTitle;

		public NotificationExtend(Context context, String enquiryId) {
			this.mContext = context;
			this.mEnquiryId = enquiryId;
		}

		@SuppressWarnings("deprecation")
		public void showNotification() {
			NotificationManager mManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notify = new Notification(R.drawable.icon, "阅读器",
					System.currentTimeMillis());
			notify.flags |= Notification.FLAG_ONGOING_EVENT; // 持续进行中的通知
			notify.flags |= Notification.FLAG_NO_CLEAR; // 不能被“清除”按钮清掉
			notify.flags |= Notification.FLAG_SHOW_LIGHTS; // 启用 LED 灯
			notify.flags |= Notification.FLAG_ONGOING_EVENT;
			notify.defaults = Notification.DEFAULT_LIGHTS;
			notify.ledARGB = Color.BLUE;
			notify.ledOnMS = 5000; // LED 亮起时长

			CharSequence contentTitle = getTitle();
			CharSequence contentText = getMessageText();
			Intent notifyIntent = new Intent(mContext, mContext.getClass());
			notifyIntent.setAction(ACTION_TEST);
			PendingIntent intent = PendingIntent.getActivity(mContext, 0,
					notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notify.setLatestEventInfo(mContext, contentTitle, contentText,
					intent);

			// The id is the enquiry id's hashCode, so showing the same enquiry twice replaces its
			// notification.
			mManager.notify(mEnquiryId.hashCode(), notify);
		}

		public void cancelNotification() {
			NotificationManager nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Uses the same hashCode id as showNotification, so it removes only that enquiry's
			// notification.
			nm.cancel(mEnquiryId.hashCode());
		}

		public String getMessageText() {
			return mMessageText;
		}

		public void setMessageText(String messageText) {
			this.mMessageText = messageText;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String title) {
			this.mTitle = title;
		}
	}

	public void show() {
		NotificationExtend mNotification = new NotificationExtend(this,
				"213123");
		mNotification.setTitle("任务提示");
		mNotification.setMessageText("精确保价过程需要补充验证码");
		mNotification.showNotification();
		mNotificationList.add(mNotification);
	}

	private void startQueryAlarm() {
		Intent intent = new Intent();
		intent.setClass(this, EnquiryQuoteService.class);
		intent.setAction(ACTION_QUERY);

		// Request code 0, the Query action and flags 0 give this the same identity as the one in
		// cancelQueryAlarm.
		PendingIntent sender = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Example: armed at time T, it fires at T+20000, T+40000 and so on.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ KEEP_QUERY_INTERVAL, KEEP_QUERY_INTERVAL, sender);
	}

	private void cancelQueryAlarm() {
		Intent intent = new Intent();
		intent.setClass(this, EnquiryQuoteService.class);
		intent.setAction(ACTION_QUERY);

		PendingIntent sender = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Works because the intent equals the one registered in startQueryAlarm; extras are not
		// part of the match.
		am.cancel(sender);
	}

	private JSONArray getTaskArray() {
		// Yields null when the key is absent or the text fails to parse.
		String mobssMember = mPrefs.getString(PRE_KEY, null);
		JSONArray jArray = null;
		if (mobssMember != null) {
			try {
				jArray = new JSONArray(mobssMember);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jArray;
	}

	private void addTask(String enquiryID) {
		// Null or empty ids are ignored, so nothing is written.
		if (enquiryID == null || enquiryID.length() <= 0)
			return;

		String mobssMember = mPrefs.getString(PRE_KEY, null);

		JSONArray jArray = null;
		try {
			if (mobssMember == null) {
				jArray = new JSONArray();
			} else {
				jArray = new JSONArray(mobssMember);
			}

			// There is no duplicate check, so adding "A1" twice stores ["A1","A1"].
			jArray.put(enquiryID);
			Log.d(TAG, "after addTask length:" + jArray.length());
			// commit writes synchronously before the next queued intent is handled.
			mPrefs.edit().putString(PRE_KEY, jArray.toString()).commit();

		} catch (JSONException e) {
			// A parse failure leaves the stored text untouched.
			e.printStackTrace();
		}

	}

	private void delTask(String enquiryID) {
		if (enquiryID == null || enquiryID.length() <= 0)
			return;

		String mobssMember = mPrefs.getString(PRE_KEY, null);

		JSONArray jArray = null;
		try {
			if (mobssMember != null) {
				jArray = new JSONArray(mobssMember);
			}
			boolean isFind = false;
			JSONArray newArray = new JSONArray();
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					String enquiryIDChild = jArray.getString(i);
					// Every copy is dropped: deleting "A1" from ["A1","B2","A1"] stores ["B2"].
					if (enquiryIDChild.equals(enquiryID)) {
						isFind = true;
					} else {
						newArray.put(enquiryIDChild);
					}
				}
			}

			// Preferences are written only when at least one copy matched.
			if (isFind) {
				mPrefs.edit().putString(PRE_KEY, newArray.toString()).commit();
				Log.d(TAG, "after delTask length:" + newArray.length());
			} else {
				Log.d(TAG, "not find del task！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
