/*
 * Handles the payment method coded PAYMENT_METHOD_CODE. onSuccessPayment normalizes the server's
 * payment-list reply and binds it to PaymentList. When any payment carries a paymentFlag of
 * "true", it opens PayEcoNoCardActivity with the whole list; otherwise it toasts the server's
 * message or a fixed fallback. init registers a receiver for RECEIVER_ACTION and onDestory removes
 * it, so init must be called first.
 */
package com.draberia.exhihall.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draberia.base.BaseActivity;

import java.util.List;

import org.json.JSONObject;

public class PaymentEcoNoCardPay extends InsPayment {

	public static final String PAYMENT_METHOD_CODE = "Payeco";
	public static final String RECEIVER_ACTION = "com.draberia.action.fhbx.broadcast_eco_nocard";
	/**
	 * Last intent seen by payresultReceiver, kept only to spot the same Intent object being
	 * delivered twice.
	 */
	private Intent mLastIntent;

	public PaymentEcoNoCardPay(BaseActivity context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVER_ACTION);
		// Registered without a broadcast permission, so any sender of RECEIVER_ACTION reaches this
		// receiver.
		mContext.registerReceiver(payresultReceiver, filter);
	}

	@Override
	public void onDestory() {
		mContext.unregisterReceiver(payresultReceiver);
	}

	@Override
	public String getPaymentMethodCode() {
		return PAYMENT_METHOD_CODE;
	}

	@Override
	public void onSuccessPayment(JSONObject json) {
		Log.d("PaymentEco", "@@##onSuccessPayment:" + json.toString());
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
		try {
			// If binding fails, paymentList stays null, the flag stays false and the fallback
			// toast is shown.
			paymentList = com.alibaba.fastjson.JSONObject.parseObject(paymentListStr, PaymentList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean paymentFlag = false;
		String message = null;
		if (paymentList != null) {
			List<PaymentList.Payment> list = paymentList.getPayment();
			if (list != null && list.size() > 0) {

				for (int i = 0; i < list.size(); i++) {
					PaymentList.Payment payment = list.get(i);
					List<PaymentList.Param> paramList = payment.param;
					if (paramList != null) {
						// A paymentFlag of "true" in any payment, in any letter case, enables the
						// flow; the last "message" param read is the one shown.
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
			if (TextUtils.isEmpty(message)) {
				message = "抱歉，您暂不能使用易联无卡支付!";
			}
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(mContext, PayEcoNoCardActivity.class);
			// The activity receives the full PaymentList under "params", rather than a PaymentInfo
			// built from one matching payment.
			intent.putExtra("params", paymentList);
			mContext.startActivity(intent);
		}

	}

	BroadcastReceiver payresultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Compares by reference, so only a redelivery of the identical Intent instance is
			// logged as a repeat; nothing else is done with the broadcast.
			if (mLastIntent != null && mLastIntent == intent) {
				Log.d("InsPayment", "重复接收了");
			} else {
				mLastIntent = intent;

			}

		}
	};

}
