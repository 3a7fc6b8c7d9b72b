/*
 * Bridges calls from a Cordova web page to native Android features. execute matches the action
 * string and then does one of four things: it answers at once through the CallbackContext,
 * forwards the request to the hosting web view as a posted message, starts an activity or dialog,
 * or begins a network request. Settings and cache values are read and written through the
 * ZZBConfig singleton. Some answers arrive later, such as the single-choice selection. For those,
 * a NO_RESULT reply with keep-callback set keeps the callback id usable. The update check runs
 * asynchronously and reports through dialogs rather than through the JavaScript callback.
 */
package com.altalix.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.request.AppRequest;
import com.altalix.utils.DeviceUtils;
import com.draberia.util.PackageTools;
import com.altalix.zzb.ZZBConfig;
import com.altalix.zzb.ZZBPermission;
import com.draberia.implRespHandler.JSONMessageHandler;
import com.draberia.update.UpdateActivity;
import com.draberia.util.PlatformTools;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZZbAppPlugin extends ZZBCordovaPlugin {
	/**
	 * Log tag, also passed as the tag argument of the waiting dialog shown by checkUpdate.
	 */
	public static String TAG = "ZZbAppPlugin";
	ArrayList<String> items;
	String selectedItem;
	
	//累计结果
	PluginResult KEEP_RESULT;
	CallbackContext mCallbackContext;
	String mCallbackId;
	
	public  ZZbAppPlugin() {
	    // Prebuilt empty reply with keep-callback set, the same shape that execute builds inline
	    // for showSingleChoiceItems.
	    KEEP_RESULT = new PluginResult(PluginResult.Status.NO_RESULT);
	    KEEP_RESULT.setKeepCallback(true);
	}
	
	/**
	 * Dispatches on the action name, and the returned value tells Cordova whether the action was
	 * recognised. Most branches return true directly. The first few set result instead, which
	 * starts false and is returned at the end, so an unknown action yields false. Arguments read
	 * with getString, getBoolean or getJSONArray throw JSONException when missing or of the wrong
	 * type, and that exception leaves execute.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        boolean result = false;
        // Overwritten on every call, so it always refers to the most recent invocation.
        mCallbackContext = callbackContext;

        if (action.equals("showToast")) {
            // Show Toast
            result = true;
            this.showToast(args);
        } else if (action.equals("activateQmoney")) {

            result = true;
        }else if (action.equals("exitApp")){
            // The flag decides whether a confirmation dialog is shown before leaving; see exitApp.
            boolean bShowPrompt = args.getBoolean(0);
        	exitApp(bShowPrompt);
            result = true;
        } else if (action.equals("updateConfig")){
            String key = args.getString(0);
            String value = args.getString(1);
            updateConfig(key, value);
            result = true;
        } else if (action.equals("getConfig")){
            String strKey = "";
            String strValue = "";
            JSONObject json = new JSONObject();
            // Each argument is a preference key, and the reply maps every key to its stored
            // string, e.g. args ["token","city"] give {"token":..., "city":...}. A repeated key
            // overwrites its earlier entry, and no arguments yield an empty object.
            for (int i = 0; i < args.length(); i++) {
                strKey = args.getString(i);
                strValue = getConfig(strKey);
                json.put(strKey, strValue);
            }
            callbackContext.success(json);
            result = true;
        }
        else if(action.equals("getZZBPermission")){
            String key = args.getString(0);
            // Null when the permission is absent or cannot be converted; see
            // getZZBPermissionByKey.
            JSONObject jsonObject = getZZBPermissionByKey(key);
            callbackContext.success(jsonObject);
        }
        else if(action.equals("setResult")){
           final String param = args.getString(0);
            Intent retIntent = new Intent();
            retIntent.putExtra("param",param);
            // The string goes back to whichever activity started this one, under the extra name
            // param with RESULT_OK, and is delivered when this activity finishes.
            cordova.getActivity().setResult(Activity.RESULT_OK, retIntent);
            return true;
        }
        else if(action.equals("onBackPress")){
           // Not handled here: the web view's message listeners receive the id and decide what
           // going back means.
           this.postMessage("onBackPress","");
            return true;
        }
        else if(action.equals("checkUpdate")){
            this.checkUpdate();
            return true;
        }else if(action.equals("getPackageInfo")){
            PackageInfo packageInfo =   PackageTools.getPackageInfo(cordova.getActivity());
            // The reply is the fastjson text of PackageInfo, so the page receives a JSON string
            // that it must parse, not an object.
            String strPkg = JSON.toJSONString(packageInfo);
            callbackContext.success(strPkg);
            return true;
        }else if(action.equals("setAppTitle")){
            // optString yields an empty string when the argument is missing, so the title, header
            // and bottom actions never throw on absent input.
            String title = args.optString(0);
            this.postMessage("setTitle",title);
            return true;
        }
        else if(action.equals("showSetHeaderRigthItem")){
            String param = args.optString(0);
            postMessage(action,param) ;
            return true;
        }
        else if(action.equals("showSetHeaderLeftItem")){
            String param = args.optString(0);
            postMessage(action,param) ;
            return true;
        }else if(action.equals("setHeadrRightItemVisible")){
            String param = args.optString(0);
            postMessage(action, param);
        }else if(action.equals("setAppBottom")){
            String title = args.optString(0);
            this.postMessage("setBottom",title);
            return true;
        }else if(action.equals("showSingleChoiceItems")){
            // The choice list and the callback id go to the message listener, which answers later.
            // The NO_RESULT reply with keep-callback keeps the callback registered until that
            // answer.
            showSingleChoiceItems(args, callbackContext.getCallbackId());
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        }
        else if(action.equals("startActivityForResult")){ 
        	String uri = args.optString(0);
        	JSONObject extractJson = args.optJSONObject(1);
        	
        	Log.w(TAG, "@@startActivityForResult:" + uri+"-" + extractJson);
        	
            // The first argument serves as the intent action, and the optional second argument
            // carries a flag and extras.
            Intent intent = new Intent(uri);
            if(extractJson != null)
            {
            	if(extractJson.has("intentFlag"))
            	{
            		String intentFlag = extractJson.getString("intentFlag");
            		// Only FLAG_ACTIVITY_CLEAR_TOP is recognised, matched without regard to case;
            		// any other intentFlag value leaves the flags unset.
            		if(intentFlag.equalsIgnoreCase("FLAG_ACTIVITY_CLEAR_TOP"))
            		{
            			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		}
            	}
            	
            	
            	intent.setAction(uri);
                @SuppressWarnings("unchecked")
    		    Iterator<String> it = extractJson.keys();
		    	// Every top-level key becomes a string extra, including intentFlag itself. A
		    	// nested object is flattened one level, with its own keys added directly. Example:
		    	// {"intentFlag":"FLAG_ACTIVITY_CLEAR_TOP","data":{"id":"7"}} gives extras
		    	// intentFlag and id="7", and no extra named data. A nested key equal to an outer
		    	// key overwrites it in the order the iterator yields them.
		    	while(it.hasNext()) //遍历JSONObject
		    	{
		    		String key = it.next().toString();
		    		
		    		if(extractJson.get(key) instanceof JSONObject)
		    		{
		    		    JSONObject extract = (JSONObject) extractJson.get(key);
		    			@SuppressWarnings("unchecked")
		        		Iterator<String> it2 = extract.keys();
				    	while(it2.hasNext())
				    	{
				    		String key2 = it2.next().toString();
				    		intent.putExtra(key2, extract.optString(key2));
				    	}
		    		}else
		    		{
		    			intent.putExtra(key, extractJson.optString(key));
		    		}
		    	}//end while
            }
            
            // The request code is derived from the action string, so the same target action always
            // uses the same code when the result returns to the activity.
            cordova.getActivity().startActivityForResult(intent, Math.abs(uri.hashCode()));
			return true;
        }else if (action.equals("putCache")) {
            String label = args.getString(0);
            String key = args.getString(1);
            String value = args.getString(2);
            // The label groups keys, so one key can hold different values under different labels.
            ZZBConfig congig = ZZBConfig.getInstance();
            congig.putCache(label,key,value);
            return true;
        }
        else if (action.equals("getCache")) {

            ZZBConfig config = ZZBConfig.getInstance();
            String label = args.getString(0);
            JSONArray jsonArray = args.getJSONArray(1);

            String strKey = "";
            String strValue = "";
            JSONObject json = new JSONObject();

            // Keys come from the second argument array, and the reply maps each one to its cached
            // string under the given label.
            for (int i = 0; i < jsonArray.length(); i++) {
                strKey = jsonArray.getString(i);
                strValue = config.getCache(label,strKey);
                json.put(strKey, strValue);
            }
            callbackContext.success(json);
            return true;
        }  else  if(action.equals("callPhone")){   
        	String phonenumber = args.getString(0);
        	// Opens the dialer with the number filled in; the user still places the call.
        	callPhone(phonenumber);
        	return true;
        }else if(action.equals("sendMessage")){ 
        	String mobile = args.getString(0);
        	String strsmsbody = args.getString(1);
        	sendSmsWithBody(mobile,strsmsbody);
        	return true;
        }else if(action.equals("getLocation")){
        	return true;
        }else if(action.equals("listenerButton")){ 
        	Log.w(TAG, "@@##ZZBAppPlugin: listenerButton!" + args.toString());
        	JSONObject jsonObject = args.optJSONObject(0);
        	postMessage(action, jsonObject);
        	return true;
        }else if(action.equals("getSIMStatus")){
        	JSONObject json = new JSONObject();
        	// The integer comes straight from PlatformTools and is returned as {"status": n}.
        	int status = PlatformTools.getSIMStatus(cordova.getActivity());
         	json.put("status", status);
         	callbackContext.success(json);
         	return true;
        }else if(action.equals("getDeviceInfo")){
        	JSONObject json = new JSONObject();
        	json.put("deviceId", DeviceUtils.getDeviceID(cordova.getActivity()));
        	json.put("authCode", DeviceUtils.getAuthCode());
         	callbackContext.success(json);
        	return true;
        }else if (action.equals("umengFeedback")){
        	// Opens the Umeng feedback screen; nothing is returned to the page.
        	FeedbackAgent agent = new FeedbackAgent(cordova.getActivity());
        	agent.startFeedbackActivity();
        	return true;
        }

 		return result;
	}
	
	
	private void  callPhone(String phonenumber)
	{
		Uri uri = Uri.parse("tel:" + phonenumber);
		// ACTION_DIAL only shows the number in the dialer, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL , uri); 
		cordova.getActivity().startActivity(intent);
	}
	
	 public void sendSmsWithBody(String mobile,String strsmsbody){ 
	         // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to mobile, and
	         // sms_body prefills the text. Nothing is sent until the user confirms.
	         Intent sendIntent = new Intent(Intent.ACTION_SENDTO); 
	         sendIntent.setData(Uri.parse("smsto:" + mobile)); 
	         sendIntent.putExtra("sms_body", strsmsbody); 
	         cordova.getActivity().startActivity(sendIntent); 
	 }
	
	private void showSingleChoiceItems(JSONArray args,String callbackId) throws JSONException {
		// The listener receives a two-element array: the original arguments and the callback id it
		// must answer.
		postMessage("showSingleChoiceItems", new Object[]{args,callbackId});
	}
	

	
	/**
	 * Every forwarded action passes through here and is delivered to the web view's registered
	 * message listeners.
	 */
	private void postMessage(String id,Object data) {
		 webView.postMessage(id, data);
	}
	

	private void updateConfig(String key,String value){
        // A null key or value is ignored rather than stored.
        if(key == null || value == null){
            return ;
        }
        ZZBConfig config = ZZBConfig.getInstance();
        config.putToPreference(key, value);
    }
    private String getConfig(String key){
        ZZBConfig config = ZZBConfig.getInstance(this.cordova.getActivity());
        return config.getStringFromPrefercence(key);
    }
    /**
     * The permission object is serialised by fastjson and reparsed into org.json, so it can be
     * passed to CallbackContext.success. Any failure is printed and yields null.
     */
    private JSONObject getZZBPermissionByKey(String key){
        ZZBConfig config = ZZBConfig.getInstance();
        ZZBPermission zzbPermission = config.getAuthorition().getPermission(key);
        JSONObject jsonObject = null;
        try{
            if(zzbPermission != null){
                String json = JSON.toJSONString(zzbPermission);
                if(json != null)
                    jsonObject = new JSONObject(json);
            }
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Leaving the app means starting the login action with CLEAR_TOP and then storing isLogin as
     * 0. Both paths do these two steps in that order.
     */
    private void exitApp(boolean bShowPrompt){

        final ZZBConfig config = ZZBConfig.getInstance();
        final Intent intent= new Intent("com.draberia.action.fhbx.login");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cordova.getActivity().startActivity(intent);
                config.put("isLogin", 0);
            }
        };

        if(bShowPrompt){
            // The dialog is built on the UI thread, since execute may run elsewhere. The captured
            // listener performs the exit only when the positive button is tapped, and the negative
            // button just closes the dialog.
            cordova.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    showDialog("温馨提示",
                            "是否确认退出应用？",
                            "确认", listener, "取消", null);
                }
            });
        }else{
            cordova.getActivity().startActivity(intent);
            config.put("isLogin", 0);
        }
    }

    /**
     * Shows the first array element as a short toast. A null array, a missing activity or a
     * missing first element makes it return silently.
     */
    public void showToast(JSONArray json) {

        if(json == null){
            return ;
        }

        if(cordova.getActivity() == null){
            return ;
        }

        String strMsg = null;
        try {
            strMsg = json.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
            return ;
        }

        Toast.makeText(cordova.getActivity(), strMsg, Toast.LENGTH_SHORT).show();
    }
	@Override
	public void showDialog(String text) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(cordova.getActivity());
		dlg.setMessage(text);
		 dlg.setNeutralButton("确认", null);
		try{
		    dlg.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
    /**
     * A null title or button label leaves that part out, and a button given a null listener just
     * closes the dialog.
     */
    public void showDialog(String title,String msg,String PositiveButton,DialogInterface.OnClickListener PositiveButtonlistener,
                                             String negativeButton,DialogInterface.OnClickListener negativeButtonlistener){
        AlertDialog.Builder dlg = new AlertDialog.Builder(cordova.getActivity());
        if(title != null)  dlg.setTitle(title);
        dlg.setMessage(msg);
        if(PositiveButton != null)
            dlg.setPositiveButton(PositiveButton, PositiveButtonlistener);
        if(negativeButton != null)
            dlg.setNegativeButton(negativeButton, negativeButtonlistener);

        try{
            dlg.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the server for client settings. The handler shows a waiting dialog on start and
     * dismisses it before reporting. A Code of 0 leads to Body.Success.clientSettingModels being
     * checked against the installed version, and any other code shows the server's Text. A missing
     * field or other exception shows a generic failure message.
     */
    private void checkUpdate(){
        AppRequest appRequest = new AppRequest(cordova.getActivity());
        JSONMessageHandler jsonMessageHandler = new JSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject entity) {
                try {
                    Log.d(TAG, entity.toString());
                    dismissWaitingDialog();
                        //通信成功
                        int nCode = entity.getInt("Code");
                        if (nCode == 0) {
                            JSONObject jsonObject = entity.getJSONObject("Body");
                            JSONObject jsonSuccess = jsonObject.getJSONObject("Success");
                            if(jsonSuccess.has("clientSettingModels")){
                                JSONArray clientSettingModels =  jsonSuccess.getJSONArray("clientSettingModels");
                                responseClientSetting(clientSettingModels);
                            }
                            else{
                                showDialog("检测新版本失败了");
                            }
                        } else {
                            String strText = entity.getString("Text");
                            showDialog(strText);
                        }
                }catch (Exception e){
                    e.printStackTrace();
                    dismissWaitingDialog();
                    showDialog("检测新版本失败了");
                }
            }
            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("请求信息中......", "", TAG, "");
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissWaitingDialog();
                showDialog(content);
            }
        };
        appRequest.requestCheckupdate(cordova.getActivity(), jsonMessageHandler);
    }

    /**
     * Only the first entry whose systemPlatform is android is used, because each of the three
     * branches breaks out. Example: with minVersionCode 10 and maxVersionCode 20, installed 25
     * takes the second branch and offers maxVersion, while installed 15 reports the app as
     * current. Both update branches show minVersionTip. Returns true once an android entry is
     * handled, and false when none exists or a field is missing.
     */
    private boolean responseClientSetting(JSONArray clientSettingModels){
        // stays false when no android entry is present
        boolean ret = false;
        try{
            for(int i=0;i<clientSettingModels.length();i++){
                JSONObject client =  clientSettingModels.getJSONObject(i);
                if(client.getString("systemPlatform").equals("android")){
                    ret = true;
                    int minVersionCode =client.getInt("minVersionCode");
                    int maxVersionCode = client.getInt("maxVersionCode");
                    int nCurVersonCode = PackageTools.getVersonCode(cordova.getActivity());
                    if(nCurVersonCode < minVersionCode){
                        String minVersionTip = client.getString("minVersionTip");
                        UpdateActivity.showUpdateDlg(cordova.getActivity(), client.getString("downloadURL"), true, client.getString("minVersion"), minVersionTip);
                        break;
                    }
                    else if(nCurVersonCode > maxVersionCode){
                        String minVersionTip = client.getString("minVersionTip");
                        UpdateActivity.showUpdateDlg(cordova.getActivity(), client.getString("downloadURL"), true, client.getString("maxVersion"), minVersionTip);
                        break;
                    }
                    else{
                        showDialog("已经是最新版本了");
                        break;
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
}
