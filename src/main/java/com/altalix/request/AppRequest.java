/*
 * Sends two fixed command requests to the main server returned by getServerURL: a deployment
 * config query carrying the org and job ids from ZZBConfig, and a system index call used to check
 * the web server. Both build their form parameters as ParamLine groups and post them
 * asynchronously, so the results reach only the handler passed in.
 */
package com.altalix.request;

import android.app.Activity;
import android.content.Context;

import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

public class AppRequest extends InsRequest {
	public AppRequest(Context context) {
		super(context);
	}
	public String getName()
	{
		return "WebRequest";
	}
	
	public void requestCheckupdate(Activity baseActivity,AsyncAbsHttpResponseHandler handler)
	{
		RequestParams params = RequestParamBuilder.getRequestParams();
		// The MSM_HEADER group selects the server command: here module DEPLOY with id Config,
		// whereas checkWebServer uses SYS with Index.
		ParamLine msm_header = new ParamLine("MSM_HEADER");
		msm_header.putExtraParam("CmdType", "FHBX");
		msm_header.putExtraParam("CmdModule", "DEPLOY");
		msm_header.putExtraParam("CmdId", "Config");
		params.put(msm_header.getKey(), msm_header.getNameValuePairValue());
		ZZBConfig config = ZZBConfig.getInstance();
		// Both values are read from the shared config singleton at call time, so a null or stale
		// orgId or jobId is sent exactly as stored.
		String businessOffice = config.get("businessOffice");
		String jobId = config.get("jobId");
		ParamLine msm_param = new ParamLine("MSM_PARAM");
		msm_param.putExtraParam("orgId", businessOffice);
		msm_param.putExtraParam("jobId", jobId);
		params.put(msm_param.getKey(), msm_param.getNameValuePairValue());
			
		this.getAsyncHttpClient().post(this.getName(),this.getServerURL(), params,handler);
	}
	
	public void checkWebServer(Activity baseActivity,AsyncAbsHttpResponseHandler handler)
	{
		RequestParams params = RequestParamBuilder.getRequestParams();
		ParamLine msm_header = new ParamLine("MSM_HEADER");
		msm_header.putExtraParam("CmdType", "FHBX");
		msm_header.putExtraParam("CmdModule", "SYS");
		msm_header.putExtraParam("CmdId", "Index");
		params.put(msm_header.getKey(), msm_header.getNameValuePairValue());
		this.getAsyncHttpClient().post(this.getName(),this.getServerURL(), params,handler);
	}
}
