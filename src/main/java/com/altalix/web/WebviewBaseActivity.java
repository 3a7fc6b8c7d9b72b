/*
 * Cordova activity base that wires a subclass-supplied CordovaWebView into the Cordova runtime and
 * passes events both ways between page and activity. Subclasses must set mCordovaWebView before
 * calling init, which installs the web view and its clients as appView. After that, onRestart,
 * onResume and the back and menu keys call triggerEvent, which runs a JavaScript triggerEvent call
 * in the page. Plugin messages arrive at onMessage, which handles back, a single-choice dialog,
 * header item requests and key-listening flags, and passes other ids to CordovaActivity. The
 * single-choice dialog reports the chosen item to JavaScript under the callback id stored in
 * mCallbackId.
 */
package com.altalix.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.draberia.zzb.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;
import org.apache.cordova.api.LOG;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebviewBaseActivity extends CordovaActivity {

	/**
	 * Must be assigned by the subclass before init(); init installs it as appView, and onResume
	 * focuses it.
	 */
	CordovaWebView mCordovaWebView;

	/**
	 * Holds the last result of backHistory() from onBackPressed.
	 */
	protected boolean isBackHistory = false;

	/**
	 * Set from the "listenerButton" message. When true, the back or menu key is passed to the page
	 * as a keyEvent instead of getting the default handling.
	 */
	protected boolean isListenerBackPress = false;
	protected boolean isListenerMenu = false;

	/**
	 * Header requests whose handler returned false, kept as action name plus data. The base
	 * handlers always return true, so only an overriding handler adds entries.
	 */
	List<TaskObject> tasks = new ArrayList<TaskObject>();
	Handler mHandler = new Handler();

	@Override
	protected void onRestart() {
		super.onRestart();
		// Events reach the page through appView, so init must have run before the activity
		// restarts or resumes.
		triggerEvent("onRestart", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		triggerEvent("onResume", null);

		mCordovaWebView.requestFocus();
	}

	@Override
	public void init() {
		// 此处方法可以修改使用自定义mCordovaWebView
		if (mCordovaWebView == null) {
			throw new NullPointerException("mCordovaWebView is Null");
		}
		CordovaWebView cordovaWebView = mCordovaWebView;
		CordovaWebViewClient webViewClient;
		// API levels below 11 get the plain CordovaWebViewClient; 11 and above get
		// IceCreamCordovaWebViewClient.
		if (Build.VERSION.SDK_INT < 11) {
			webViewClient = new CordovaWebViewClient(this, cordovaWebView);
		} else {
			webViewClient = new IceCreamCordovaWebViewClient(this,
					cordovaWebView);
		}
		init(cordovaWebView, webViewClient, new CordovaChromeClient(this,
				cordovaWebView));
	}

	/**
	 * Initialize the activity. This is called only once per instance. Override
	 * this method to provide a different CordovaWebView, CordovaWebViewClient
	 * or CordovaChromeClient.
	 * 
	 * @param webView
	 * @param webViewClient
	 * @param webChromeClient
	 */
	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void init(CordovaWebView webView,
			CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		LOG.d(TAG, "CordovaActivity.init()");

		// Set up web container
		appView = webView;
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);

		super.setIntegerProperty("loadUrlTimeoutValue", 60000);

		if (this.getBooleanProperty("disallowOverscroll", false)) {
			// Overscroll mode exists from Gingerbread on, so older devices skip this step even
			// when disallowOverscroll is set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				appView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}

		cancelLoadUrl = false;
	}

	@Override
	public Object onMessage(String id, Object data) {
		LOG.d(TAG, "@@Webvie Base onMessage(" + id + "," + data + ")-"
				+ isBackHistory);
		if ("onBackPress".equals(id)) {
			// UI work is posted with runOnUiThread so dialogs and header changes happen on the UI
			// thread, whichever thread sent the message.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
			});
		} else if ("showSingleChoiceItems".equals(id)) {
			final Object tmpObject = data;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showNetChoiceItems(tmpObject);
				}
			});
		} else if ("showSetHeaderRigthItem".equals(id)) {
			final Object tmpData = data;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!showSetHeaderRigthItem(tmpData)) {
						TaskObject teTaskObject = new TaskObject();
						teTaskObject.action = "showSetHeaderRigthItem";
						teTaskObject.object = tmpData;
						tasks.add(teTaskObject);
					}
				}
			});

		}// 设置标题栏左边按钮
		else if ("showSetHeaderLeftItem".equals(id)) {
			final Object tmpData = data;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!showSetHeaderLeftItem(tmpData)) {
						TaskObject teTaskObject = new TaskObject();
						teTaskObject.action = "showSetHeaderLeftItem";
						teTaskObject.object = tmpData;
						tasks.add(teTaskObject);
					}
				}
			});
		} else if ("setHeadrRightItemVisible".equals(id)) {
			final Object tmpData = data;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!setHeadrRightItemVisible(tmpData)) {
						TaskObject teTaskObject = new TaskObject();
						teTaskObject.action = "setHeadrRightItemVisible";
						teTaskObject.object = tmpData;
						tasks.add(teTaskObject);
					}
				}
			});
		} else if ("listenerButton".equals(id)) {
			JSONObject jsonObject = null;
			// Only a JSONObject payload updates the flags, and optBoolean treats a missing key as
			// false. So {"menu":true} enables the menu listener and turns the back listener off.
			if (data instanceof JSONObject) {
				jsonObject = (JSONObject) data;
			}

			if (jsonObject != null) {
				isListenerBackPress = jsonObject.optBoolean("backButton");
				isListenerMenu = jsonObject.optBoolean("menu");
			}
		} else
			return super.onMessage(id, data);

		// Handled ids return an empty string; all others return CordovaActivity's result.
		return "";
	}

	/**
	 * 单选框相关变量定义
	 */
	String selectedItem;
	ArrayList<String> items;

	/**
	 * Sends the tapped item's text, not its index, to mCallbackId. The callback is kept alive so
	 * the page can receive later picks on the same callback.
	 */
	DialogInterface.OnClickListener netInfoListener = new DialogInterface.OnClickListener() {

		/*
		 * 响应列表项点击事件，在这里作相应处理
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, items.get(which));
			result.setKeepCallback(true);// Keep the callback valid for the next
											// usage
			// Send the result
			mCordovaWebView.sendPluginResult(result, mCallbackId);
			Log.w(TAG, "@@##showSingleChoiceItems:mCallbackId:" + mCallbackId);
			dialog.dismiss();
		}

	};

	/**
	 * Set by each showNetChoiceItems call, so picks from any open choice dialog are answered under
	 * the latest id.
	 */
	private String mCallbackId;

	/**
	 * obj must be an Object[] of {JSONArray [selected index as text, array of item labels],
	 * callback id}. For ["1",["a","b","c"]], item "b" starts checked. A selection that matches no
	 * index leaves index at -1, so nothing is checked. A payload of the wrong shape throws inside
	 * the try, which only prints the error and shows no dialog.
	 */
	protected void showNetChoiceItems(Object obj) {

		try {
			Object[] objs = (Object[]) obj;
			mCallbackId=(String) objs[1];
			Log.w(TAG, "@@##showNetChoiceItems id:" + mCallbackId);
			JSONArray jsonArray = (JSONArray) (objs[0]);
			selectedItem = jsonArray.getString(0);

			JSONArray itemJson = jsonArray.getJSONArray(1);
			items = new ArrayList<String>();
			int index = -1;
			for (int i = 0; i < itemJson.length(); i++) {
				String item = itemJson.getString(i);
				items.add(item);
				if (selectedItem.equals(String.valueOf(i))) {// 默认项
					index = i;
				}
			}

			String[] itemStr = items.toArray(new String[0]);
			AlertDialog.Builder netInfoDialog = new AlertDialog.Builder(
					getContext());
			netInfoDialog.setSingleChoiceItems(itemStr, index, netInfoListener);
			netInfoDialog.setNegativeButton("取消", null);
			netInfoDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The base returns true, meaning handled; a subclass that returns false has the request stored
	 * in tasks.
	 */
	protected boolean showSetHeaderRigthItem(Object data) {
		Log.w(TAG, "@@basewebview showSetHeaderRigthItem!");
		return true;
	}

	protected boolean showSetHeaderLeftItem(Object data) {
		Log.w(TAG, "@@basewebview showSetHeaderLeftItem!");
		return true;
	}

	protected boolean setHeadrRightItemVisible(Object data) {
		Log.w(TAG, "@@basewebview setHeadrRightItemVisible!");
		return true;
	}

	/**
	 * 触发事件：根据事件名称和参数键值对JSON字符串，调用JS函数
	 * 
	 * @param type
	 * @param mvalues
	 */
	public void triggerEvent(String type, String mvalues) {
		// Nothing is sent only when both arguments are null. A null or empty mvalues produces the
		// one-argument form, e.g. triggerEvent('onResume').
		if (type == null && mvalues == null)
			return;
		// 构建事件JS调用语句
		String eventJS = "";
		if (mvalues == null || mvalues.length() == 0)
			eventJS = String.format("javascript:triggerEvent('%s')",
					escapeJsString(type));
		else
			eventJS = String.format("javascript:triggerEvent('%s','%s')",
					escapeJsString(type), escapeJsString(mvalues));

		appView.loadUrl(eventJS);
	}

	private static String escapeJsString(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c < 0x20
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Left empty so no splash screen is shown.
	 */
	@Override
	protected void showSplashScreen(int time) {

	}

	@Override
	public void loadUrl(String url) {
		if (appView == null) {
			throw new NullPointerException("appView is Null");
		}

		// Reads keepRunning from the properties, defaulting to true, before each load.
		this.keepRunning = this.getBooleanProperty("keepRunning", true);

		appView.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, int time) {
		if (appView == null) {
			throw new NullPointerException("appView is Null");
		}

		appView.loadUrl(url, time);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.w("WebViewBase", "@@onKeyDown!" + keyCode);
		// Returns true (consumed) for back, and for menu while it is being listened to; other keys
		// return the superclass result.
		boolean retValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isListenerBackPress) {
				Log.w("WebViewBase", "@@##onKeyDown:" + isListenerBackPress);
				triggerEvent("keyEvent", "backButton");
			} else {
				onBackPressed();
			}

		}// 监听菜单按钮事件
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isListenerMenu) {
				triggerEvent("keyEvent", "menu");
			} else {
				retValue = super.onKeyDown(keyCode, event);
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}

		return retValue;
	}

	@Override
	public void onBackPressed() {
		// When backHistory() reports false, the activity closes with a slide-right transition.
		isBackHistory = backHistory();
		Log.w("WebViewBase", "@@onBackPressed:" + isBackHistory);
		if (!isBackHistory) {
			finish();
			overridePendingTransition(R.anim.web_slide_right_in,
					R.anim.web_slide_right_out);
		}
	}

	/**
	 * Pairs a header action name with the payload that could not be applied.
	 */
	static class TaskObject {
		String action;
		Object object;
	}
}
