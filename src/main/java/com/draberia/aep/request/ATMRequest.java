/*
 * Builds and posts agent-account commands: changing the password, reading personal info, and
 * reading or updating bound mobile numbers. Each method fills a MSM_HEADER line (CmdType FHBX,
 * CmdModule AGENTS, a per-command CmdId, CmdVer 1.0.0, empty ToKen) and a MSM_PARAM line that
 * carries the uuid taken from the eid config value. It then posts both lines through the shared
 * client from AbsRequestBase to the configured server. Results come back only through the handler
 * passed in.
 */
package com.draberia.aep.request;

import android.app.Activity;

import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

public class ATMRequest extends AbsRequestBase {

	public ATMRequest(Activity baseActivity) {
		super(baseActivity);
	}

	public void requestChangePassword(Activity baseActivity,
			AsyncAbsHttpResponseHandler handler, String oldPassword,
			String newPassword) {
		RequestParams requestParam = RequestParamBuilder.getRequestParams();

		// The header line is put into the params before pl is reused for MSM_PARAM, so reassigning
		// pl does not drop it.
		ParamLine pl = new ParamLine("MSM_HEADER");
		pl.putExtraParam("CmdType", "FHBX");
		pl.putExtraParam("CmdModule", "AGENTS");
		pl.putExtraParam("CmdId", "UpdatePassword");
		pl.putExtraParam("CmdVer", "1.0.0");
		pl.putExtraParam("ToKen", "");
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());

		// MSM_PARAM
		pl = new ParamLine("MSM_PARAM");
		pl.putExtraParam("oldPassword", oldPassword);
		pl.putExtraParam("newPassword", newPassword);

		ZZBConfig config = ZZBConfig.getInstance();
		String eid = config.get("eid");
		// The account is identified by the eid config entry read at call time, so a change of
		// login takes effect on the next request.
		pl.putExtraParam("uuid", eid);
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());

		getAsyncHttpClient().post(getName(), getServerURL(), requestParam,
				handler);
	}

	public void requestPersonInfo(Activity baseActivity,
			AsyncAbsHttpResponseHandler handler) {

		RequestParams requestParam = RequestParamBuilder.getRequestParams();

		ParamLine pl = new ParamLine("MSM_HEADER");
		pl.putExtraParam("CmdType", "FHBX");
		pl.putExtraParam("CmdModule", "AGENTS");
		pl.putExtraParam("CmdId", "AgentService");
		pl.putExtraParam("CmdVer", "1.0.0");
		pl.putExtraParam("ToKen", "");
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());

		ZZBConfig config = ZZBConfig.getInstance();
		String eid = config.get("eid");
		pl = new ParamLine("MSM_PARAM");
		pl.putExtraParam("uuid", eid);
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());

		getAsyncHttpClient().post(getName(), getServerURL(), requestParam,
				handler);
	}

	public void requestGTelephone(Activity baseActivity,
			AsyncAbsHttpResponseHandler handler) {

		RequestParams requestParam = RequestParamBuilder.getRequestParams();

		ParamLine pl = new ParamLine("MSM_HEADER");
		pl.putExtraParam("CmdType", "FHBX");
		pl.putExtraParam("CmdModule", "AGENTS");
		pl.putExtraParam("CmdId", "GetMobiles");
		pl.putExtraParam("CmdVer", "1.0.0");
		pl.putExtraParam("ToKen", "");
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());

		pl = new ParamLine("MSM_PARAM");

		ZZBConfig config = ZZBConfig.getInstance();
		String eid = config.get("eid");
		pl.putExtraParam("uuid", eid);

		requestParam.put(pl.getKey(), pl.getNameValuePairValue());

		getAsyncHttpClient().post(getName(), getServerURL(), requestParam,
				handler);
	}

	public void requestChangeTelephone(Activity baseActivity,
			AsyncAbsHttpResponseHandler handler, String telephone_one,
			String telephone_two) {

		RequestParams requestParam = RequestParamBuilder.getRequestParams();

		ParamLine pl = new ParamLine("MSM_HEADER");
		pl.putExtraParam("CmdType", "FHBX");
		pl.putExtraParam("CmdModule", "AGENTS");
		pl.putExtraParam("CmdId", "UpdateMobiles");
		pl.putExtraParam("CmdVer", "1.0.0");
		pl.putExtraParam("ToKen", "");
		requestParam.put(pl.getKey(), pl.getNameValuePairValue());

		// MSM_PARAM

		pl = new ParamLine("MSM_PARAM");

		// Both numbers must be non-null. Two non-empty values are joined with a comma, so "a" and
		// "b" give mobile "a,b". A single non-empty value is sent alone, so "" and "b" give "b".
		// Two empty values leave the mobile key out entirely.
		if (telephone_one.length() > 0 && telephone_two.length() > 0) {
			pl.putExtraParam("mobile", telephone_one + "," + telephone_two);
		} else if (telephone_one.length() > 0 || telephone_two.length() > 0) {
			if (telephone_one.length() > 0)
				pl.putExtraParam("mobile", telephone_one);
			if (telephone_two.length() > 0)
				pl.putExtraParam("mobile", telephone_two);
		}

		ZZBConfig config = ZZBConfig.getInstance();
		String eid = config.get("eid");
		pl.putExtraParam("uuid", eid);

		requestParam.put(pl.getKey(), pl.getNameValuePairValue());

		getAsyncHttpClient().post(getName(), getServerURL(), requestParam,
				handler);
	}

	@Override
	public String getName() {
		// Used as the tag for every post made by this class.
		return "ATMRequest";
	}

}
