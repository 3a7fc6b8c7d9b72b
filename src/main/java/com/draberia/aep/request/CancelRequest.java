/*
 * Sends cancel and delete commands for multi-quotes and orders. Each method builds a MSM_HEADER
 * line with CmdType FHBX and a module-specific CmdId, then a MSM_PARAM line with the target id. It
 * logs the full parameters and posts them to the server URL through the client inherited from
 * InsRequest. Unlike the agent requests, these headers carry no CmdVer or ToKen.
 */
package com.draberia.aep.request;

import android.content.Context;
import android.util.Log;

import com.altalix.request.InsRequest;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

public class CancelRequest extends InsRequest {
	public static final String TAG = "CancelRequest";
	
	public CancelRequest(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "CancelRequest";
	}

	public void cancleMultiQuote(AsyncAbsHttpResponseHandler handler, String multiQuoteId){
		RequestParams requestParam = RequestParamBuilder.getRequestParams();

		ParamLine pl = new ParamLine("MSM_HEADER");
		pl.putExtraParam("CmdType", "FHBX");
		pl.putExtraParam("CmdModule", "MULTIQUOTES");
		pl.putExtraParam("CmdId", "CANCEL");
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());
		
		ZZBConfig config = ZZBConfig.getInstance();
		// The user uuid comes from the eid config entry here, whereas cancleOrder takes it from
		// the caller.
		String uuid = config.get("eid");
		
		// MSM_PARAM
		pl = new ParamLine("MSM_PARAM");
		pl.putExtraParam("id", multiQuoteId);
		pl.putExtraParam("uuid", uuid);
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());
		
		// Logs every parameter, including the uuid, at verbose level.
		Log.v("request_data", requestParam.toString());
		
		getAsyncHttpClient().post(getName(), getServerURL(), requestParam, handler);
	}
	
	public void deleteMultiQuote(AsyncAbsHttpResponseHandler handler, String multiQuoteId){
		RequestParams requestParam = RequestParamBuilder.getRequestParams();
		ParamLine pl = new ParamLine("MSM_HEADER");
		pl.putExtraParam("CmdType", "FHBX");
		pl.putExtraParam("CmdModule", "MULTIQUOTES");
		pl.putExtraParam("CmdId", "DeleteFlag");			
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());
		// MSM_PARAM
		 pl = new ParamLine("MSM_PARAM");
		 // Only the multi-quote id is sent, under the key multiQuoteId instead of id, and no uuid
		 // is added.
		 pl.putExtraParam("multiQuoteId", multiQuoteId);
		 requestParam.put(pl.getKey(), pl.getNameValuePairValue());
				
		Log.v("request_data", requestParam.toString());
		
		getAsyncHttpClient().post(getName(), getServerURL(), requestParam, handler);
	}
	
	
	public void cancleOrder(AsyncAbsHttpResponseHandler handler, String uuid, String orderId){
		RequestParams requestParam = RequestParamBuilder.getRequestParams();
		
		final ParamLine pl = new ParamLine("MSM_HEADER");
		pl.putExtraParam("CmdType", "FHBX");
		pl.putExtraParam("CmdModule", "ORDER");
		pl.putExtraParam("CmdId", "CANCEL");
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());
		
		// MSM_PARAM
		final ParamLine msm_pm = new ParamLine("MSM_PARAM");
		msm_pm.putExtraParam("id", orderId);
		msm_pm.putExtraParam("uuid", uuid);
		requestParam.put(msm_pm.getKey(), msm_pm.getNameValuePairValue());
		
		Log.v("request_data", requestParam.toString());
		// Posts under TAG instead of getName(); both are "CancelRequest", so the tag is the same.
		getAsyncHttpClient().post(CancelRequest.TAG, getServerURL(), requestParam, handler);
	}
	

}
