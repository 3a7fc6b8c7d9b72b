/*
 * Runs HTTP requests for the web page and returns the parsed JSON body to the JavaScript callback
 * that asked for it. execute replies at once with a kept NO_RESULT. httpRequest then builds a
 * CordovaHttpResponseHandler bound to that callback id and hands it to a CordevaHttpRequest that
 * is created once and reused. The handler parses the response text into a JSONObject and sends it
 * to the web view under the saved callback id. Around the request it shows and hides a waiting
 * dialog through the plugin, and options from the page control that dialog.
 */
package com.altalix.web;

import android.net.ParseException;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.io.IOException;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 请求 
 */
public class ZZbRequestPlugin extends ZZBCordovaPlugin {
	public static final String TAG = "ZZbRequestPlugin";
	/**
	 * Created on the first request and reused for every later one.
	 */
	CordevaHttpRequest request;
	private CallbackContext mCallbackContext;
	
	/**
	 * Holds one request's callback id and dialog options; httpRequest makes a new instance per
	 * request.
	 */
	static class CordovaHttpResponseHandler extends AsyncAbsHttpResponseHandler {

		private String mCallBackId;
		private CordovaWebView webView;
		private ZZBCordovaPlugin mZZBCordovaPlugin;
		/**
		 * 是否自动dismiss缓冲对话框，默认是是自动的。
		 */
		private boolean mAutoDismissWaitingDlg;
		/**
		 * False suppresses both the waiting dialog at start and its dismissal at finish.
		 */
		private boolean mIsShow;
		private String mName;

		/**
		 * 构造函数。
		 * 
		 * @param webView
		 *            WebView，请求发生调用对应的WebView,在请求回来后调用WebView的sendPluginResult
		 * @param callBackId
		 *            回调函数id,应用逻辑端缓存一系列的回调函数。
		 */
		public CordovaHttpResponseHandler(CordovaWebView webView,
				String callBackId) {
			super();
			this.mCallBackId = callBackId;
			this.webView = webView;
			mZZBCordovaPlugin = null;
			mAutoDismissWaitingDlg = true;
			mIsShow = true;
			mName = "";
		}

		@Override
		protected void handleMessage(Message msg) {
			// Parsed successes arrive as a JSONObject in msg.obj and go to onSuccess; every other
			// message type keeps the base class handling.
			if (msg.what == SUCCESS_OK_MESSAGE) {
				onSuccess((JSONObject) msg.obj);
			} else {
				super.handleMessage(msg);
			}
		}

		@Override
		protected void handleSuccessMessage(HttpEntity response) {
			try {
				String actualResponse = EntityUtils.toString(response, "UTF-8");
				Log.i("ZZBReq", "Return JSON String: " + actualResponse);
				JSONObject jsonObject = null;
				// An empty or whitespace-only body leaves jsonObject null, so onSuccess sends
				// nothing. A body that is valid JSON but not an object, such as an array, becomes
				// a failure.
				if (actualResponse != null && actualResponse.trim().length() > 0) {
					Object value = new JSONTokener(actualResponse).nextValue();
					if (!(value instanceof JSONObject)) {
						throw new JSONException("Response is not a JSON object");
					}
					jsonObject = (JSONObject) value;
				}
				sendSuccessOKMessage(jsonObject);
			} catch (ParseException e) {
				e.printStackTrace();
				sendFailureMessage(e, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				sendFailureMessage(e, e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				sendFailureMessage(e, e.getMessage());
			}
		}

		/**
		 * 调用成功，返回json。
		 * 
		 * @param jsonObject
		 *            返回的json对象
		 */
		public void onSuccess(JSONObject jsonObject) {
			// Nothing is sent for a null object or callback id, so the kept callback gets no
			// answer.
			if (jsonObject != null && mCallBackId != null) {
				PluginResult pluginResult = new PluginResult(
						PluginResult.Status.OK, jsonObject);
				webView.sendPluginResult(pluginResult, mCallBackId);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Hides the waiting dialog before the base handling, then shows the failure text in a
			// dialog.
			mZZBCordovaPlugin.dismissWaitingDialog();
			super.onFailure(error, content);
			mZZBCordovaPlugin.showDialog(content);
		}

		/**
		 * 请求结束后，dismiss缓冲对话框
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			// Dismisses only when auto-dismiss is on and a dialog was shown. With auto-dismiss
			// off, the dialog stays up after the response.
			if (mAutoDismissWaitingDlg && mIsShow)
				mZZBCordovaPlugin.dismissWaitingDialog();
		}

		/**
		 * 请求开始前，显示缓冲对话框。
		 */
		@Override
		public void onStart() {
			super.onStart();
			// The name option is placed inside the title text; with the default empty name, only
			// the fixed text remains.
			if (mZZBCordovaPlugin != null && mIsShow) {
				String showTitle = "请求" + mName + "数据中......";
				mZZBCordovaPlugin.showWaitingDialog(showTitle, "发送请求中......",
						"ZZbRequestPlugin", null);
			}
		}

		public void setZZBCordovaPlugin(ZZBCordovaPlugin mZZBCordovaPlugin) {
			this.mZZBCordovaPlugin = mZZBCordovaPlugin;
		}

		public void setName(String mName) {
			this.mName = mName;
		}

		public void setIsShow(boolean mIsShow) {
			this.mIsShow = mIsShow;
		}

		public void setAutoDismissWaitingDlg(boolean mAutoDismissWaitingDlg) {
			this.mAutoDismissWaitingDlg = mAutoDismissWaitingDlg;
		}
	}


	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {

		boolean  result = true;
        if (action.equals("execute")) {

			// Saved before httpRequest, which reads its callback id to bind the handler.
			mCallbackContext = callbackContext;
			httpRequest(args);

			// Keeps the callback alive until the handler sends the real result.
			PluginResult pluginResult = new PluginResult(
					PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			return result;
        }
        else if(action.equals("dismissDialog")){
			dismissDialog();
		}

 		return false;
	}

	
	
	private void httpRequest(JSONArray args) {

		try {
			// Arguments are the URL, the request parameters and an options object; the last two
			// may be absent, and opt then returns null.
			String urlString = args.optString(0);
			JSONObject paramJson = args.optJSONObject(1);
			JSONObject optionObj = args.optJSONObject(2);
			Log.d("FGFG", String.valueOf(optionObj));

			if(request == null)
			{
				request = new CordevaHttpRequest(cordova.getActivity());
			}

			CordovaHttpResponseHandler handler = new CordovaHttpResponseHandler(
					super.webView, mCallbackContext.getCallbackId());
			handler.setZZBCordovaPlugin(this);

			if (optionObj != null) {
				if (optionObj.has("name")) {
					String name = optionObj.getString("name");
					// An empty name or the literal text null keeps the default empty name.
					if (!TextUtils.isEmpty(name) && name.equals("null") == false)
						handler.setName(name);

				}
				if (optionObj.has("isShow")) {
					// When a key is absent, the constructor defaults stay: isShow true and
					// isAutoDismiss true.
					handler.setIsShow(optionObj.optBoolean("isShow"));
				}
				if (optionObj.has("isAutoDismiss")) {
					handler.setAutoDismissWaitingDlg(optionObj
							.optBoolean("isAutoDismiss"));
				}
			}
			request.request(cordova.getActivity(), handler, urlString,
					paramJson);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 
}
