/*
 * Turns a failed server response body into a dialog on the given activity. A null body shows the
 * empty-data tip, and a malformed body, where a getter throws JSONException, shows the data-error
 * tip. Otherwise Success.errors supplies a code and a message. 404 and 500 show the generic
 * failure text followed by the message. 403 shows the message and finishes the activity when the
 * dialog is dismissed. 405 shows the message and, on dismissal, moves a QuoteInputActivity2's
 * insure process to pager 4. Any other case shows only the generic failure text.
 */
package com.draberia.aep.request;

import android.content.DialogInterface;

import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.process.BaseInsureProcess;
import com.draberia.aep.zhanye.quoteInput.QuoteInputActivity2;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerError {
	private static final String TIP_STR_RETURN_NULL = "服务器返回数据为空";
	private static final String TIP_STR_RETURN_ERROR = "服务器返回数据错误";

	public static void handleErrorRequest(final BaseActivity activity, JSONObject bodyObj) {
		if (bodyObj != null) {
			try {
				String errorStr = activity.getResources().getString(
						R.string.request_data_fail);
				if (bodyObj.has("Success")) {
					JSONObject successObj = bodyObj.getJSONObject("Success");
					if (successObj.has("errors")) {
						JSONObject errorObj = successObj
								.getJSONObject("errors");
						String errorCode = errorObj.getString("code");
						String errorMsg = errorObj.getString("msg");
						if (errorMsg != null) {
							// A message containing the marker text replaces the generic text with
							// a specific one. This shows only for 404, 500 and unlisted codes,
							// because 403 and 405 display the raw message.
							if (errorMsg.indexOf("状态下不能试算") != -1) {
								errorStr = "该状态无法进行重新试算";
							}
						} else {
							errorMsg = "";
						}
						if (errorCode != null) {
							if (errorCode.equals("404")) {
								activity.showDialog(errorStr + "     " + errorMsg);
								return;
							} else if (errorCode.equals("500")) {
								activity.showDialog(errorStr + "     " + errorMsg);
								return;
							} else if ("403".equals(errorCode)) {
								activity.showListenerDialog(errorMsg, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										activity.finish();
									}
								});
								return;
							} else if ("405".equals(errorCode)) {
								activity.showListenerDialog(errorMsg, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (activity instanceof QuoteInputActivity2) {
											BaseInsureProcess baseInsureProcess = ((QuoteInputActivity2) activity).getInsureProcess();
											if(baseInsureProcess != null) {
												baseInsureProcess.switchPager(4);
											}
										}
									}
								});
								return;
							}
						}
					}
				}
				activity.showDialog(errorStr);
			} catch (JSONException e) {
				e.printStackTrace();
				activity.showDialog(TIP_STR_RETURN_ERROR);
			}
		} else {
			activity.showDialog(TIP_STR_RETURN_NULL);
		}
	}

}
