/*
 * Handles the payment method whose code is PAYMENT_METHOD_CODE. onSuccessPayment normalizes the
 * server's payment-list reply and binds it to PaymentList, then checks the paymentFlag parameter.
 * It either shows a toast or opens BestPayActivity with a PaymentInfo built from the matching
 * payment's parameters. A broadcast receiver, registered in init and removed in onDestory, waits
 * for a RECEIVER_ACTION broadcast carrying a bizTransactionId and posts that id back to the order
 * server. init must run before onDestory, because unregisterReceiver throws when the receiver was
 * never registered.
 */
package com.draberia.exhihall.payment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.Manifest;
import com.draberia.exhihall.payment.bestpay.BestPayActivity;

import java.util.List;

import org.json.JSONObject;

public class PaymentBestPay extends InsPayment {

	/**
	 * Matched against each payment's paymentMethod.code when the PaymentInfo is built, and
	 * returned by getPaymentMethodCode.
	 */
	public static final String PAYMENT_METHOD_CODE = "Bestpay";

	public static final String RECEIVER_ACTION = "receiver_tag";

	public PaymentBestPay(BaseActivity context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();

		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVER_ACTION);
		// Passing Manifest.permission.msg as the broadcast permission means only senders holding
		// that permission reach this receiver.
		mContext.registerReceiver(payresultReceiver, filter, Manifest.permission.msg, null);

	}

	@Override
	public void onDestory() {
		mContext.unregisterReceiver(payresultReceiver);
	}

	@Override
	public String getPaymentMethodCode() {
		return PAYMENT_METHOD_CODE;
	}

	/**
	 * Ignores other actions and any broadcast whose bizTransactionId is null or empty; otherwise
	 * reports that id through requestPaymentCallBack.
	 */
	BroadcastReceiver payresultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (RECEIVER_ACTION.equals(intent.getAction())) {
				String bizTransactionId = intent.getStringExtra("bizTransactionId");
				if (!TextUtils.isEmpty(bizTransactionId)) {
					requestPaymentCallBack(bizTransactionId);
				}

			}

		}
	};

	@Override
	public void onSuccessPayment(JSONObject json) {
		Log.d("BestPay", "@@##onSuccessPayment:" + json.toString());
		com.alibaba.fastjson.JSONObject paramJsonObject = com.alibaba.fastjson.JSONObject.parseObject(json.toString());
		com.alibaba.fastjson.JSONObject jsonObjectTmp = paramJsonObject.getJSONObject("paymentList");
		Object tmpObj = jsonObjectTmp.get("payment");
		// a single payment comes as an object; normalize it to an array
		if (tmpObj instanceof com.alibaba.fastjson.JSONObject) {
			com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray();
			jsonArray.add(tmpObj);
			jsonObjectTmp.put("payment", jsonArray);
		}
		com.alibaba.fastjson.JSONArray paymentArray = jsonObjectTmp.getJSONArray("payment");
		for (int i = 0; i < paymentArray.size(); i++) {
			com.alibaba.fastjson.JSONObject paymentJSON = paymentArray.getJSONObject(i);
			// Each payment's param gets the same object-to-array treatment, so
			// {"param":{"paramName":"paymentFlag","paramValue":"true"}} becomes a one-element
			// array that binds to List<PaymentList.Param>.
			if (paymentJSON.containsKey("param")) {
				Object t = paymentJSON.get("param");
				if (t instanceof com.alibaba.fastjson.JSONObject) {
					com.alibaba.fastjson.JSONArray jsontmp = new com.alibaba.fastjson.JSONArray();
					jsontmp.add(t);
					paymentJSON.put("param", jsontmp);
				}
			}

		}
		String paymentListStr = jsonObjectTmp.toJSONString();
		PaymentList paymentList = null;
		// A bind failure is only printed: paymentList stays null, paymentFlag stays false and the
		// user gets the fallback toast.
		try {
			paymentList = com.alibaba.fastjson.JSONObject.parseObject(paymentListStr, PaymentList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean paymentFlag = false;
		String message = null;
		if (paymentList != null) {
			List<PaymentList.Payment> list = paymentList.getPayment();
			if (list != null && list.size() > 0) {

				// Scans every param of every payment, so a paymentFlag of "true" in any payment,
				// in any letter case, enables the flow; when several "message" params exist, the
				// last one read wins.
				for (int i = 0; i < list.size(); i++) {
					PaymentList.Payment payment = list.get(i);
					List<PaymentList.Param> paramList = payment.param;
					if (paramList != null) {
						for (PaymentList.Param param : paramList) {
							if (param.paramName != null && "paymentFlag".equals(param.paramName)) {
								if ("true".equals(param.paramValue.toLowerCase())) {
									paymentFlag = true;
								}
							} else if ("message".equals(param.paramName)) {
								message = param.paramValue;
							}
						}

					}

				}
			}

		}
		if (!paymentFlag) {
			// With no server message, a fixed text saying this payment method cannot be used yet
			// is shown.
			if (TextUtils.isEmpty(message)) {
				message = "抱歉，您暂不能使用翼支付!";
			}
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		} else {

			// When hasAccessedCode is true the activity opens directly in "pay_info" mode;
			// otherwise the user is first prompted to set a payment password.
			PaymentInfo paymentInfo = paymentParamToPaymentInfo("Bestpay", paymentList);
			if (paymentInfo.hasAccessedCode) {
				startBestActivity(paymentInfo, "pay_info");
			} else {
				showDialog(paymentInfo);
			}

		}

	}

	/**
	 * The tag extra selects the activity's mode and BestPay_Params carries the Serializable
	 * PaymentInfo; any launch exception is printed and swallowed, so the user sees nothing.
	 */
	private void startBestActivity(PaymentInfo paymentInfo, String tag) {
		try {
			Intent intent = new Intent(mContext, BestPayActivity.class);
			intent.putExtra("tag", tag);
			intent.putExtra("BestPay_Params", paymentInfo);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when no payment's paymentMethod.code equals paymentCode, and the first match
	 * wins if several do. Each param becomes a key of a JSON object that fastjson binds to
	 * PaymentInfo fields by name, so paramName "hasAccessedCode" with value "true" sets that
	 * boolean; duplicate names keep the last value. If binding throws, the empty PaymentInfo
	 * created first is returned.
	 */
	public PaymentInfo paymentParamToPaymentInfo(String paymentCode, PaymentList params) {

		PaymentInfo paymentInfo = new PaymentInfo();
		PaymentList.Payment payment = null;

		for (PaymentList.Payment p : params.payment) {
			if (paymentCode.equals(p.paymentMethod.code)) {
				payment = p;
				break;
			}
		}

		if (payment == null) {
			paymentInfo = null;
		} else {
			com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();

			List<PaymentList.Param> params1 = payment.getParam();
			for (PaymentList.Param param1 : params1) {
				obj.put(param1.paramName, param1.paramValue);
			}

			try {
				paymentInfo = com.alibaba.fastjson.JSONObject.toJavaObject(obj, PaymentInfo.class);
				// The card number and transaction id come from the list level and overwrite any
				// same-named param values.
				paymentInfo.setBankCardNumber(params.bankCard);
				paymentInfo.setBizTransactionId(params.bizTransactionId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return paymentInfo;
	}

	public void showDialog(final PaymentInfo paymentInfo) {
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle("温馨提示");
		ab.setMessage("您还没有设置安全支付密码，为了您的资金安全，请马上设置。");
		// The positive button, labelled cancel, has an empty listener and only dismisses the
		// dialog. The negative button, labelled set now, opens the activity in "login_password"
		// mode with the same PaymentInfo.
		ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		ab.setNegativeButton("马上设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startBestActivity(paymentInfo, "login_password");
			}
		});

		AlertDialog ad = ab.create();
		ad.show();
	}

	/**
	 * Builds an MSM_HEADER line naming the ClientCallbackResult command with an empty token, and
	 * an MSM_PARAM line holding the transaction id, then posts both to the server URL under the
	 * request tag "InsPayment".
	 */
	private void requestPaymentCallBack(String bizTransactionId) {
		RequestParams requestParams = RequestParamBuilder.getRequestParams();

		ParamLine headerParam = new ParamLine("MSM_HEADER");
		headerParam.putExtraParam("CmdType", "FHBX");
		headerParam.putExtraParam("CmdModule", "ORDER");
		headerParam.putExtraParam("CmdId", "ClientCallbackResult");
		headerParam.putExtraParam("CmdVer", "1.0.0");
		headerParam.putExtraParam("ToKen", "");

		requestParams.put(headerParam.getKey(), headerParam.getNameValuePairValue());
		ParamLine listParam = new ParamLine("MSM_PARAM");
		if (bizTransactionId != null) {
			listParam.putExtraParam("bizTransactionId", bizTransactionId);
		}
		requestParams.put(listParam.getKey(), listParam.getNameValuePairValue());
		Log.d("InsPayment", "@@##requestPaymentCallBack： " + listParam.getNameValuePairValue());

		AsyncAbsHttpResponseHandler asyncHandler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject json) {
				Log.d("InsPayment", "@@##requestPaymentCallBack:" + json.toString());

				// Toasts mark the start and the success of the report; onFailure is empty, so a
				// failed report shows no message.
				mContext.showToast("通知订单服务器支付结果成功");

			}

			@Override
			public void onFailure(Throwable error, String content) {

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
				mContext.showToast("通知订单服务器支付结果");

			}

		};
		mContext.getAsyncHttpClient().post("InsPayment", mContext.getServerURL(), requestParams, asyncHandler);
	}
}
