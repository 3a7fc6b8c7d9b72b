/*
 * Asks the server whether a quote or insure attempt may proceed for an enquiry and routes the
 * answer to a CheckActionListener. When the platform-switch preference is not "true", it calls
 * oldProcess and sends no request. Otherwise it posts header and parameter lines asynchronously,
 * showing a waiting dialog from onStart until onFinish. A zero Code with status "0" produces a
 * choice dialog built from the returned options. Any other status shows its message as a toast,
 * and a nonzero Code shows the response Text in a dialog.
 */
package com.draberia.aep.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * 
 * @desc 报价和核保尝试功能的实现
 */
public class CheckQuoteInsureActionUtils {

	public static final String TAG = CheckQuoteInsureActionUtils.class
			.getSimpleName();
	public static final String STEP_QUOTE = "quote";
	public static final String STEP_INSURE = "insure";
	public static final String ACTION_ALLOW = "allow";
	public static final String ACTION_FORBID = "forbid";
	public static final String ACTION_HIDDEN = "hidden";
	public static final String ACTION_APPROVE = "approve";

	public interface CheckActionListener {
		public void allow();

		public void forbid();

		public void oldProcess();
	}

	public static class Option {
		public String action;
		public String display;
	}

	public static void checkQuoteInsureCount(final ZZBBaseActivity context,
			String enquiryId, final String action,
			final CheckActionListener listener) {
		ZZBConfig config = ZZBConfig.getInstance();
		String fgplatfrom = config.getStringFromPrefercence("fgplatfrom");
		// A missing preference compares unequal, so it also takes the old process.
		if (!"true".equals(fgplatfrom)) {// 关闭新旧平台切换
			listener.oldProcess();
			return;
		}

		RequestParams requestParams = RequestParamBuilder.getRequestParams();

		ParamLine paramHeader = new ParamLine("MSM_HEADER");
		paramHeader.putExtraParam("CmdType", "FHBX");
		paramHeader.putExtraParam("CmdModule", "Enquirys");
		paramHeader.putExtraParam("CmdId", "checkQuoteInsureCount");
		requestParams.put(paramHeader.getKey(),
				paramHeader.getNameValuePairValue());

		String uuid = config.get("eid");

		ParamLine paramLine = new ParamLine("MSM_PARAM");
		paramLine.putExtraParam("step", action);
		paramLine.putExtraParam("uuid", uuid);
		paramLine.putExtraParam("enquiryId", enquiryId);
		requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());

		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.w(TAG, "@@##checkQuoteInsureCount: " + response.toString());
				try {
					// A missing Code or Body throws and is caught below, so no listener method
					// runs.
					int code = response.getInt("Code");
					if (code == 0) {
						JSONObject body = response.getJSONObject("Body");
						JSONObject success = body.optJSONObject("Success");
						if (success.has("result")) {
							JSONObject result = success.optJSONObject("result");
							if (result.has("status")) {
								String status = result.optString("status");
								String message = result.optString("message");
								if ("0".equals(status)) {
									JSONObject options = result
											.optJSONObject("options");
									// The server may send one option object or an array. A single
									// object is wrapped into a one-element array and written back
									// into options; any other type leaves dOption null and no
									// dialog appears.
									Object oOption = options.opt("option");
									JSONArray dOption = null;
									if (oOption != null
											&& oOption instanceof JSONObject) {
										dOption = new JSONArray();
										dOption.put((JSONObject) oOption);
										options.put("option", dOption);
									} else if (oOption != null
											&& oOption instanceof JSONArray) {
										dOption = (JSONArray) oOption;
									}
									if (dOption != null) {
										// Maps each element's action and display into the public
										// fields of Option.
										List<Option> dOptions = com.alibaba.fastjson.JSONArray
												.parseArray(dOption.toString(),
														Option.class);
										if (dOptions != null) {
											showTryOutDialog(context, message,
													dOptions, listener);
										}
									}
								} else {
									Toast.makeText(context, message,
											Toast.LENGTH_SHORT).show();

								}
							}
						}
					} else {
						String text = response.getString("Text");
						context.showDialog(text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// On failure no listener method is called; only onFinish dismisses the waiting dialog.
			@Override
			public void onFailure(Throwable error, String content) {

			}

			@Override
			public void onFinish() {
				super.onFinish();
				context.dismissWaitingDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The step value chooses which waiting message is shown.
				if (STEP_INSURE.equals(action))
					context.showWaitingDialog("正在检查核保次数......", null, TAG);
				else
					context.showWaitingDialog("正要检查报价次数......", null, TAG);
			}
		};

		context.getAsyncHttpClient().post(TAG, context.getServerURL(), requestParams, handler);
	}

	public static void showTryOutDialog(final ZZBBaseActivity context,
			String message, List<Option> options,
			final CheckActionListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		boolean show = true;
		for (int i = 0; i < options.size(); i++) {
			Option option = options.get(i);
			// An allow option becomes the negative button and a forbid option the positive one; a
			// later option of the same kind replaces the earlier button.
			if (ACTION_ALLOW.equals(option.action)) {
				builder.setNegativeButton(option.display,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								listener.allow();
							}
						});
			} else if (ACTION_FORBID.equals(option.action)) {
				builder.setPositiveButton(option.display,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								listener.forbid();
							}
						});
			} else if (ACTION_HIDDEN.equals(option.action)) {
				// A hidden option calls allow at once and stops the scan, so no dialog shows. For
				// example, with options [allow, hidden], allow runs and the dialog is suppressed.
				listener.allow();
				show = false;
				break;
			}
		}
		// The dialog is not created for a finishing activity; with no matching options it shows
		// only the message.
		if (!context.isFinishing() && show) {
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
