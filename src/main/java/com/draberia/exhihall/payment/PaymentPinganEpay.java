/*
 * Starts a web payment and then asks the user whether they paid. onSuccessPayment converts the
 * org.json reply into fastjson and wraps a single payment or param object in an array so it binds
 * to PaymentList. It uses the value of the pinganPaymentInterface param as the page URL and opens
 * WebviewActivity, or shows a toast when no URL exists. When payedSuccess is called, a yes/no
 * dialog sends GetPayResult with ok "y" or "n", and the reply decides which message is shown.
 */
package com.draberia.exhihall.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.web.WebviewActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPinganEpay extends InsPayment {
	public static final String PAYMENT_METHOD_CODE = "PinganEpay";
	/**
	 * Taken from the Class object's hashCode, so it is not a fixed number and may differ between
	 * runs.
	 */
	public static final int REQUEST_CODE = PaymentPinganEpay.class.hashCode();
	String mPayUrl = null;

	public PaymentPinganEpay(BaseActivity context) {
		super(context);
	}

	@Override
	public void init() {

		super.init();
	}

	@Override
	public void onDestory() {
		// do nothing
	}

	@Override
	public void payedSuccess(Intent data) {
		showIsPayDialog();
	}

	@Override
	public String getPaymentMethodCode() {
		return PAYMENT_METHOD_CODE;
	}

	@Override
	public void onSuccessPayment(JSONObject obj) {
		Log.d(PAYMENT_METHOD_CODE, "@@##onSuccessPayment:" + obj.toString());
		// Parsed again from its string form so the tree can be edited in place and bound to
		// PaymentList.
		com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(obj.toString());
		com.alibaba.fastjson.JSONObject paymentList = jsonObj
				.getJSONObject("paymentList");
		// normalize single "payment"/"param" objects into arrays
		Object payment = paymentList.get("payment");
		if (payment instanceof com.alibaba.fastjson.JSONObject) {
			JSONArray array = new JSONArray();
			array.add(payment);
			paymentList.put("payment", array);
		}
		JSONArray payments = paymentList.getJSONArray("payment");
		for (int index = 0; index < payments.size(); index++) {
			com.alibaba.fastjson.JSONObject json = payments
					.getJSONObject(index);
			if (json.containsKey("param")) {
				Object param = json.get("param");
				if (param instanceof com.alibaba.fastjson.JSONObject) {
					JSONArray array = new JSONArray();
					array.add(param);
					json.put("param", array);
				}
			}
		}

		// A binding failure is only logged; data stays null and the "cannot use" toast follows.
		String resp = paymentList.toJSONString();
		PaymentList data = null;
		try {
			data = com.alibaba.fastjson.JSONObject.parseObject(resp,
					PaymentList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = null;
		if (data != null) {
			List<PaymentList.Payment> paymentList2 = data.getPayment();
			if (paymentList2 != null && paymentList2.size() > 0) {
				for (int i = 0; i < paymentList2.size(); i++) {
					PaymentList.Payment payment2 = paymentList2.get(i);
					List<PaymentList.Param> params = payment2.param;
					if (params != null) {
						// There is no break, so when several params carry pinganPaymentInterface,
						// the last one across all payments wins.
						for (PaymentList.Param param : params) {
							if (param.paramName != null
									&& "pinganPaymentInterface"
											.equals(param.paramName)) {
								url = param.paramValue;
							}
						}
					}
				}
			}
		}
		if (TextUtils.isEmpty(url)) {
			String message = "抱歉，您暂不能使用平安支付!";
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(mContext, WebviewActivity.class);
			intent.putExtra("url", url);
			// payedSuccess ignores the returned intent and only shows the confirmation dialog.
			mContext.startActivityForResult(intent, REQUEST_CODE);
		}
	}

	private void showIsPayDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setMessage("我已完成支付");
		ab.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkPayResult(mBizTransactionId, "n");
			}

		});
		ab.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkPayResult(mBizTransactionId, "y");
			}
		});
		// Not cancelable, so the user must answer. It is shown only while the activity is not
		// finishing.
		ab.setCancelable(false);
		AlertDialog dialog = ab.create();
		if (!mContext.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * The guard checks the mBizTransactionId field, which both dialog buttons also pass in. When
	 * it is empty, a toast is shown and no request is sent.
	 */
	private void checkPayResult(final String bizTransactionId,String ok) {
		if (TextUtils.isEmpty(mBizTransactionId)) {
			mContext.showToast("询价号为空，请重试");
			return;
		}
		
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					mContext.dismissWaitingDialog();
					// Code 0 leads to Body.Success.result. A respCode of "0000" shows a success
					// dialog whose button finishes the activity, with a default text when message
					// is empty. Any other respCode shows message, and a non-zero Code shows the
					// reply's Text. A missing Code throws and ends in the failure toast.
					if(response.getInt("Code") ==0){
						JSONObject body = response.optJSONObject("Body");
						Log.w("RequestQuoteCode", "@@##GetPayResult code:"+body);
						if(body != null && body.has("Success"))
						{
							JSONObject success = body.optJSONObject("Success");
							if(success.has("result"))
							{
								JSONObject result = success.optJSONObject("result");
								String respCode = result.optString("respCode");
								String message = result.optString("message");
								if("0000".equals(respCode))
								{
									mContext.showListenerDialog(TextUtils.isEmpty(message)?"支付成功":message, new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mContext.finish();
										}
									});
									
								}
								else
								{
									mContext.showDialog(message);
								}
							}
						}
					}else{
						mContext.showDialog(response.getString("Text")); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mContext.showToast("获取数据失败了");
				}
			}
			@Override
			public void onStart(){
				// The waiting dialog opened here is dismissed in both onSuccess and onFailure.
				mContext.showWaitingDialog("正在查询支付结果......", "正在查询支付结果......", "");
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				mContext.dismissWaitingDialog();
				mContext.showDialog(content);
			}
		};
		RequestParams request = RequestParamBuilder.getRequestParams();
		ParamLine head = new ParamLine("MSM_HEADER");
		head.putExtraParam("CmdType", "FHBX");
		head.putExtraParam("CmdModule", "PAEDI");
		head.putExtraParam("CmdId", "GetPayResult");
		head.putExtraParam("CmdVer", "100");
		head.putExtraParam("ToKen", " ");
		request.put(head.getKey(), head.getNameValuePairValue());

		ParamLine line = new ParamLine("MSM_PARAM");
		line.putExtraParam("bizTransactionId", bizTransactionId);
		line.putExtraParam("ok", ok);
		request.put(line.getKey(), line.getNameValuePairValue());

		// Posted to the ZZBServer address from config rather than getServerURL().
		mContext.getAsyncHttpClient().post("GetVerifyCode",
				ZZBConfig.getInstance().getZZBServer(), request, handler);
		
	}
}
