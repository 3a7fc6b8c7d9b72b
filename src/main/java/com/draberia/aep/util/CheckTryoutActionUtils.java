/*
 * Asks the server what a trial agent may do at a given business step, then turns the reply into a
 * dialog whose buttons call back into a TryoutActionListener. getTryOutAction skips the request
 * and calls allow at once when the stored agent status is "2". Otherwise it posts a header line
 * and a parameter line, and on a usable reply hands the parsed options to showTryOutDialog. Each
 * option's action picks one dialog button: allow, forbid, approve (which opens another app's
 * screen), or hidden (which drops the dialog and allows at once). An error code, a non-zero status
 * or a parse error calls neither listener method.
 */
package com.draberia.aep.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckTryoutActionUtils {
	/**
	 * Values sent as the "step" parameter.
	 */
	public static final String STEP_QUOTE = "quote";
	public static final String STEP_INSURE = "insure";
	public static final String STEP_PAY = "pay";
	public static final String STEP_RENEWAL = "renewal";
	
	/**
	 * Values matched against Option.action to pick a dialog button.
	 */
	public static final String ACTION_ALLOW = "allow";
	public static final String ACTION_FORBID = "forbid";
	public static final String ACTION_APPROVE = "approve";
	public static final String ACTION_HIDDEN = "hidden";
	
	
	public static final String TAG = CheckTryoutActionUtils.class.getSimpleName();
	
	public static void getTryOutAction(final ZZBBaseActivity context, String step, final TryoutActionListener listener) {
		ZZBConfig config = ZZBConfig.getInstance();
		String agentStatus = config.get("agent_status");
		// Agents whose stored status is "2" bypass the server check entirely.
		if("2".equals(agentStatus)) {
			listener.allow();
			return;
		}
		RequestParams params = RequestParamBuilder.getRequestParams();
		ParamLine msmHeader = new ParamLine("MSM_HEADER");
		msmHeader.putExtraParam("CmdType", "FHBX");
		msmHeader.putExtraParam("CmdModule", "AGENTS");
		msmHeader.putExtraParam("CmdId", "remaining");
		params.put(msmHeader.getKey(), msmHeader.getNameValuePairValue());
		
		// The stored eid is sent to the server as the uuid parameter.
		String eid = config.get("eid");
		
		ParamLine remainingParam = new ParamLine("MSM_PARAM");
		remainingParam.putExtraParam("step", step);
		remainingParam.putExtraParam("uuid", eid);
		params.put(remainingParam.getKey(), remainingParam.getNameValuePairValue());
		
		
		// onStart shows a waiting dialog tagged with TAG and onFinish dismisses it, so the user
		// sees progress for the length of the request.
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				Log.w(TAG, "@@##getTryOutAction " + jsonObject.toString());
				try {
					int code = jsonObject.getInt("Code");
					// A non-zero Code shows the server's Text in a dialog and leaves the listener
					// uncalled.
					if(code != 0) {
						String text = jsonObject.getString("Text");
						context.showDialog(text);
					}else {
						JSONObject responseObject = jsonObject.getJSONObject("Body");
						JSONObject successObject = responseObject.optJSONObject("Success");
						if(successObject.has("result")) {
							JSONObject resultObject = successObject.optJSONObject("result");
							if(resultObject.has("status")) {
								String status = resultObject.optString("status");//status:0表示请求成功
								String message = resultObject.optString("message");
								if("0".equals(status)) {
									JSONObject left = resultObject.optJSONObject("options");
									// The option field may hold one object or an array. A single
									// object is wrapped in a one-element array and written back,
									// so both shapes parse into a list.
									Object leftObject = left.opt("option");
									JSONArray array = null;
									if (null != leftObject && leftObject instanceof JSONObject) {
										array = new JSONArray();
										array.put((JSONObject)leftObject);
										left.put("option", array);
									}else if(null != leftObject && leftObject instanceof JSONArray){
										array = (JSONArray)leftObject;
									}
									if(null != array){
										// fastjson fills Option's public action and display fields
										// from each array element.
										List<Option> options = com.alibaba.fastjson.JSONArray.parseArray(array.toString(), Option.class);
										if(null != options){
											showTryOutDialog(context, message, options,listener);
										}
									}
								}else {
									// A non-zero status shows the server message as a toast and
									// calls neither allow nor forbid.
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				
				}catch(Exception e) {
					// Any JSON error ends handling silently, with no listener call.
					e.printStackTrace();
				}

			}
			
			@Override
			public void onStart() {
				super.onStart();
				context.showWaitingDialog("请求数据中......", null, TAG);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				context.dismissWaitingDialog();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
			}
		};
		// The request carries TAG as its tag and goes to the activity's server URL.
		context.getAsyncHttpClient().post(TAG, context.getServerURL(), params, handler);
	}

	/**
	 * Each action fills one fixed button slot, so a later option with the same action replaces the
	 * earlier label and callback. Unknown actions add nothing.
	 */
	public static void showTryOutDialog(final ZZBBaseActivity context,
			String message, List<Option> options,final TryoutActionListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		boolean isShow = true;
		for(int i = 0; i < options.size(); i ++) {
			Option option = options.get(i);
			if(ACTION_ALLOW.equals(option.action)) {
				builder.setNegativeButton(option.display, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.allow();
					}
				});
			}else if(ACTION_FORBID.equals(option.action)){
				builder.setPositiveButton(option.display, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.forbid();
					}
				});
			}else if(ACTION_APPROVE.equals(option.action)) {
				builder.setNeutralButton(option.display, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The approve button opens an explicit activity in another package,
						// passing action=approve, and calls neither listener method.
						Intent intent = new Intent();
						ComponentName componentName = new ComponentName("com.gemo.insurance2.activity",
								"com.gemo.insurance2.activity.MainActivity");
						intent.putExtra("action", ACTION_APPROVE);
						intent.setComponent(componentName);
						context.startActivity(intent);
					}
				});
			}else if(ACTION_HIDDEN.equals(option.action)) {
				// hidden calls allow even if the activity is finishing, and stops the loop so
				// later options are ignored.
				isShow = false;
				listener.allow();
				break;
			}
		}
		// The dialog is not shown on a finishing activity, and not shown at all after a hidden
		// option.
		if(!context.isFinishing() && isShow) {
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Callbacks for the outcome: allow when the step may continue, forbid from the forbid button.
	 */
	public interface TryoutActionListener{
		void allow();
		void forbid();
	}
	
	/**
	 * Bean filled by fastjson; action is matched against the ACTION_ constants and display becomes
	 * the button label.
	 */
	public static class Option{
		public String action;
		public String display;
	}
}
