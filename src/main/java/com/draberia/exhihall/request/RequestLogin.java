/*
 * Builds each login-server command as two form fields, an MSM_HEADER line that names the command
 * and an MSM_PARAM line that holds its arguments, and posts them through the shared client. The
 * three public calls differ only in what they put into MSM_PARAM before handing it to post.
 */
package com.draberia.exhihall.request;

import android.app.Activity;
import android.content.Context;

import com.altalix.request.InsRequest;
import com.altalix.utils.DeviceUtils;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

/**
 * The in-app login: account and password, device activation and the mobile number, all sent as
 * AGENTS commands to the login server.
 */
public class RequestLogin extends InsRequest {

	public RequestLogin(Context context) {
		super(context);
	}

	public String getName() {
		return "RequestLogin";
	}

	public void login(Activity baseActivity, AsyncAbsHttpResponseHandler handler, String userId, String password) {
		ParamLine msm_param = new ParamLine("MSM_PARAM");
		msm_param.putExtraParam("user", userId);
		msm_param.putExtraParam("password", password);
		// Login and activation both carry the device id; the mobile-number update names the
		// account by uuid instead.
		msm_param.putExtraParam("deviceId", DeviceUtils.getDeviceID(baseActivity));
		post("Login", msm_param, handler);
	}

	public void activator(Activity baseActivity, AsyncAbsHttpResponseHandler handler, String userId, String password,
			String authCode, int rebind) {
		ParamLine msm_param = new ParamLine("MSM_PARAM");
		msm_param.putExtraParam("user", userId);
		msm_param.putExtraParam("password", password);
		msm_param.putExtraParam("authCode", authCode);
		// rebind is sent as decimal text, so 1 goes as "1".
		msm_param.putExtraParam("rebind", String.valueOf(rebind));
		msm_param.putExtraParam("deviceId", DeviceUtils.getDeviceID(baseActivity));
		post("Activator", msm_param, handler);
	}

	public void updateMobileNum(Activity baseActivity, AsyncAbsHttpResponseHandler handler, String uuid, String mobile) {
		ParamLine msm_param = new ParamLine("MSM_PARAM");
		msm_param.putExtraParam("uuid", uuid);
		msm_param.putExtraParam("mobile", mobile);
		post("UpdateMobileNum", msm_param, handler);
	}

	private void post(String cmdId, ParamLine msm_param, AsyncAbsHttpResponseHandler handler) {
		// Starts from the builder's base params, and the two lines are added to them.
		RequestParams params = RequestParamBuilder.getRequestParams();
		ParamLine msm_header = new ParamLine("MSM_HEADER");
		msm_header.putExtraParam("CmdType", "FHBX");
		msm_header.putExtraParam("CmdModule", "AGENTS");
		msm_header.putExtraParam("CmdId", cmdId);
		params.put(msm_header.getKey(), msm_header.getNameValuePairValue());
		params.put(msm_param.getKey(), msm_param.getNameValuePairValue());
		// Sent under the tag "RequestLogin", so cancelRequests with that tag stops every pending
		// login command at once.
		getAsyncHttpClient().post(getName(), getLoginServerURL(), params, handler);
	}
}
