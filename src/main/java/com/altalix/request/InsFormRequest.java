/*
 * Calls the form API endpoints whose base address comes from the "form_api_server" config entry:
 * create a business session, fetch its form, send a change list, and submit it for audit. Each
 * method joins the ids into a URL path, sends it through the shared async client under this
 * request's name, and hands the response to the caller's handler. If an exception is thrown while
 * the URL is built or the request is sent, it closes the waiting dialog and shows a fixed alert
 * instead.
 */
package com.altalix.request;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.RequestParamBuilder;

public class InsFormRequest extends InsRequest {
	public InsFormRequest(Context context) {
		super(context);
	}
	public static final String TAG = "InsFormRequest";
	public static final String BIZ_TYPE_KSXB = "bt";	//bt快速续保
	public String getName()
	{
		return "InsFormRequest";
	}
	
	public void createSession(AsyncAbsHttpResponseHandler handler,String bizType,String providerId,String agentCode) {
		
		RequestParams params = RequestParamBuilder.getRequestParams();
		String base = ZZBConfig.getInstance(mContext).get("form_api_server");
		try {
			// With bizType "bt", providerId "P1" and agentCode "A1", this yields
			// base+"api/bizType/bt/provider/P1/account/A1/". The ids are inserted without
			// encoding, and the base must end with a slash for the path to join correctly.
			String url = base+"api/bizType/"+bizType+"/provider/"+providerId+"/account/"+agentCode+"/";
			Log.d(TAG, url);
			this.getAsyncHttpClient().post(this.getName(), url, params,handler);	
		} catch (Exception e) {
			e.printStackTrace();
			this.dismissWaitingDialog();
			this.showDialog("服务器地址为空");
		}
		
	}
	
	public void audit(AsyncAbsHttpResponseHandler handler,String bizType,String bizSessionId) {
		
		RequestParams params = RequestParamBuilder.getRequestParams();
		String base = ZZBConfig.getInstance(mContext).get("form_api_server");
		try {
			String url = base+"api/bizType/"+bizType+"/bizSession/"+bizSessionId+"/audit/";
			Log.d(TAG, url);
			// Audit is sent as a PUT with no body fields, unlike the POST used to create a
			// session.
			this.getAsyncHttpClient().put(this.getName(), url, params,handler);	
		} catch (Exception e) {
			e.printStackTrace();
			this.dismissWaitingDialog();
			this.showDialog("服务器地址为空");
		}
		
	}
	
	public void getSession(AsyncAbsHttpResponseHandler handler,String bizType,String bizSessionId) {
		
		RequestParams params = RequestParamBuilder.getRequestParams();
		String base = ZZBConfig.getInstance(mContext).get("form_api_server");
		try {
			String url = base+"api/bizType/"+bizType+"/bizSession/"+bizSessionId+"/form/";
			Log.d(TAG, url);
			this.getAsyncHttpClient().get(this.getName(), url, params,handler);	
		} catch (Exception e) {
			e.printStackTrace();
			this.dismissWaitingDialog();
			this.showDialog("服务器地址为空");
		}
		
	}
	
	public void changeList(AsyncAbsHttpResponseHandler handler,String bizType,String bizSessionId,String processPersonId,ReqParamChangList reqParams) {
		
		RequestParams params = RequestParamBuilder.getRequestParams();
		String base = ZZBConfig.getInstance(mContext).get("form_api_server");
		try {
			String url = base+"api/bizType/"+bizType+"/bizSession/"+bizSessionId+"/changList/";
			Log.d(TAG, url);
			// The change list is serialized with fastjson and sent as one form field named
			// "changList", with an explicit URL-encoded content type declared as UTF-8.
			String changListString = JSONObject.toJSONString(reqParams);
			Log.d(TAG, changListString);
			params.put("changList", changListString);
			this.getAsyncHttpClient().post(this.getName(), url, params,"application/x-www-form-urlencoded; charset=UTF-8",handler);
		} catch (Exception e) {
			e.printStackTrace();
			this.dismissWaitingDialog();
			this.showDialog("服务器地址为空");
		}
		
	}
}
