/*
 * Abstract Cordova activity that builds its own CordovaWebView and installs a plugin manager,
 * which answers the page's "BWPager" calls with native form-field operations. onCreate must run
 * initViews before init, because init rejects a null web view. BWPluginManager.exec tries bwExec
 * first and falls back to the stock manager for other services. bwExec maps each action to a
 * BWPagerInterface method that the concrete subclass implements, and posts the view-changing ones
 * to the UI thread. Results go back to JavaScript through sendPluginResult under the caller's
 * callback id.
 */
package com.altalix.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BWPagerActivity extends WebviewBaseActivity implements BWPagerInterface {

	public static final String TAG = "BWPagerActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must come first: init in WebviewBaseActivity throws when mCordovaWebView is
		// still null.
		initViews();
		init();
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void initViews() {
		// 初始化 mCordovaWebView
		mCordovaWebView = new CordovaWebView(this);
		// 初始化WebView设置
		WebSettings settings = mCordovaWebView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		// Application cache limit of 1024*1024*8 = 8,388,608 bytes.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Installed after the settings are applied, so plugin calls from this web view reach
		// BWPluginManager's exec.
		setNewPluginManager();
	}
	
	private void setNewPluginManager(){
		BWPluginManager newPlugin = new BWPluginManager(mCordovaWebView,this);
		mCordovaWebView.setPluginManager(newPlugin);
	}
	
	public CordovaWebView getCordovaWebView(){
		return mCordovaWebView;
	}
	
	/**
	 * Returns the text of an EditText or TextView, or the string form of a Spinner's selection. A
	 * missing id, any other view type or a Spinner with no selection gives "" rather than null.
	 */
	public String getViewValue(int id){
		View view = findViewById(id);
		if(view != null){
			if(view instanceof EditText)
			{
				EditText edittext = (EditText)view;
				return edittext.getText().toString();
			}
			else if(view instanceof TextView)
			{
				TextView textView = (TextView)view;	
				return textView.getText().toString();
			}
			else if(view instanceof Spinner)
			{
				Spinner spinner = (Spinner)view;
				Object selected = spinner.getSelectedItem();
				return selected != null ? selected.toString() : "";
			}
		}
		
		return "";
	}
	
	public class BWPluginManager extends PluginManager{

		public BWPluginManager(CordovaWebView app, CordovaInterface ctx) {
			super(app, ctx);
		}
		
		/**
		 * rawArgs is handed unparsed to the subclass's getFiledValue, and the JSONObject it
		 * returns is sent as an OK result. Any exception is only printed, so the callback then
		 * gets no reply.
		 */
		public void getFiled(String callbackId,String rawArgs){
			try {

				final String id = callbackId;
				JSONObject value = getFiledValue(rawArgs);
				PluginResult cr = new PluginResult(PluginResult.Status.OK, value);
				getCordovaWebView().sendPluginResult(cr, id);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * rawArgs is a JSON array of [field id, value]. For ["name","Tom"] it calls
		 * setFiledValue("name","Tom") and echoes "Tom" back to the callback.
		 */
		public void setFiled(String callbackId, String rawArgs) {
			try {
				final String id = callbackId;
				JSONArray jsonArray = new JSONArray(rawArgs);
				String filedId = jsonArray.getString(0);
				String value = jsonArray.getString(1);
				
				setFiledValue(filedId,value);
				
				//回写给webview
				PluginResult cr = new PluginResult(PluginResult.Status.OK,value);
				getCordovaWebView().sendPluginResult(cr, id);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Takes the first element of the JSON args array as the render message; no result is sent
		 * back to the callback.
		 */
		public void ToRender(String callbackId, String rawArgs) {
			try {
				String viewmessage = new JSONArray(rawArgs).getString(0);
				render(viewmessage);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		/**
		 * Returns true for any action under service "BWPager", including unknown ones, which then
		 * do nothing. Only other services return false and reach the stock manager.
		 */
		public boolean bwExec(String service, String action, String callbackId, String rawArgs) {
			// 自定义 action
			if (service.equals("BWPager")) {
				if (action.equals("getFiledValue")) {
					//异步请求页面字段值
					getFiled(callbackId,rawArgs);
				} else if (action.equals("render")) {
					//渲染页面
					ToRender(callbackId,rawArgs);
				} else if ("setFiledValue".equals(action)) {
					final String id = callbackId;
					final String args = rawArgs;
					// Field writes, visibility changes and list changes touch views, so they run
					// on the UI thread. getFiled, render and getFormValues run on the calling
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setFiled(id, args);
						}
					});
				} else if ("setViewVisible".equals(action)) {
					final String id = callbackId;
					final String args = rawArgs;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setViewVisible(id, args);						
						}
					});	
				} else if ("setFiledValueList".equals(action)) {
					final String id = callbackId;
					final String args = rawArgs;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {																					
							setFiledValueList(id, args);						
						}
					});	
				} else if ("getFormValues".equals(action)) {
					final String id = callbackId;
					getFormValues(id);
				}else if ("setPagerTitle".equals(action)){
					// The title request is passed on unchanged as a message whose id is the action
					// name.
					postMessage(action,rawArgs);
				}
				return true;
			}

			return false;
		}
		
		@Override
		public boolean exec(String service, String action, String callbackId,String rawArgs) {
			Log.d("BWPagerActivity", "-------------"+service+"  action"+action +"  callbackId:"+callbackId+"rawArgs"+rawArgs);
			if(bwExec(service, action, callbackId, rawArgs)){
				return true;
			}else{
				return super.exec(service, action, callbackId, rawArgs);
			}
			
		}
	}
}
