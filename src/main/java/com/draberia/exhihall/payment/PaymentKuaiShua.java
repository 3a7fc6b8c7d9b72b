/*
 * Turns a server payment list into a pay request and reports a successful payment back to the
 * order server. onSuccessPayment reads the paymentList.payment.param entries into a fresh
 * KuaiShuaPayInfo. It stops with a dialog when paymentFlag reports an error; otherwise it calls
 * doPay. doPay checks the order id, amount and settlement merchant id, fills payInfoMaps and hands
 * the map to KuaiShuaUtils with a mode code. When the pay screen returns, payedSuccess passes the
 * intent to KuaiShuaUtils and, on result "00", posts ClientCallbackResult using the
 * mBizTransactionId saved while parsing.
 */
package com.draberia.exhihall.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentKuaiShua extends InsPayment{
	public final static String TAG = "KuaiShuaUtils";
	private final int OQSSEARCH = 1;
	/**
	 * Mode codes for sendParamsUrl: doPay passes ACTIVED_PAY when actived is true and PAY
	 * otherwise.
	 */
	private final int PAY = 2;
    private final int ACTIVED_PAY = 3;
	public static final String mGetCodeUrl = "publicAPI/findCode";
	public static final String mUpdateCodeStatusUrl = "publicAPI/updateCodeStatus";
	
	/**
	 * Shared across calls and cleared at the start of each doPay, so no keys from an earlier doPay
	 * remain.
	 */
	private HashMap<String,String> payInfoMaps = new HashMap<String,String>();
	public KuaiShuaUtils mKuaiShuaUtils;
	/**
	 * Replaced by a new instance at the start of each non-null onSuccessPayment, so fields from an
	 * earlier payment list never reach the next doPay.
	 */
	KuaiShuaPayInfo payInfo = new KuaiShuaPayInfo();

	BaseActivity mContext;
	/**
	 * While null or empty, doPay does not forward anything, and KuaiShuaUtils keeps whatever
	 * callback URL it already has.
	 */
	public String CallBackURL = null;
	private HttpResponse httpResponse = null;
	private HttpEntity httpEntity = null;
	InputStream inputStream = null;
	public PaymentKuaiShua(BaseActivity context) {
		super(context);
		mContext = context;	
		mKuaiShuaUtils = new KuaiShuaUtils(context);		
		Log.d(TAG, "PaymentKuaiShua created");			
	}
	@Override
	public void setCallBackURL(String url){
		CallBackURL = url;
	}
	
	/**
	 * Checks run in a fixed order: order id, then amount, then settlement merchant id. The first
	 * failure shows a toast and returns, so no request is sent with a partial map.
	 */
	private void doPay(KuaiShuaPayInfo payInfo,boolean actived){
		payInfoMaps.clear();
		// brushType is optional: when the config value is empty, neither payInfo nor the map gets
		// it.
		String brushType = ZZBConfig.getInstance().get("mobile99bill_brushType");
		if(!TextUtils.isEmpty(brushType)){
			payInfo.setBrushType(brushType);
			payInfoMaps.put("brushType", brushType);
		}
		
		if (!TextUtils.isEmpty(payInfo.orderId)) {
			// Limit is inclusive: a 50-character id passes and a 51-character id is rejected.
			if (payInfo.orderId.length() > 50) {
				mContext.showToast("订单号长度不能超过50!");
				return;
			}else{
				payInfoMaps.put("orderId", payInfo.orderId);
				
				if (!TextUtils.isEmpty(payInfo.getOrderAmt())) 
				{
					payInfoMaps.put("orderAmt", payInfo.orderAmt);
				}
				else
				{
					mContext.showToast("订单金额不能为空!");
					return;
				}
			}
		}
		else
		{
			mContext.showToast("订单号不能为空!");
			return;
		}

		// These two keys are always put, even with null values, which HashMap accepts.
		payInfoMaps.put("appendData", payInfo.appendData);
		payInfoMaps.put("productName",payInfo.getProductName());
		if(!TextUtils.isEmpty(payInfo.getStlMerchantId()))
		{
			payInfoMaps.put("stlMerchantId", payInfo.getStlMerchantId());
			// The merchant name is optional and is only sent together with a merchant id.
			if (!TextUtils.isEmpty(payInfo.getStlMerchantNam())) {
				payInfoMaps.put("stlMerchantNam", payInfo.getStlMerchantNam());
			}			
		}else
		{
			mContext.showToast("结算商户号不能为空，请重试！");
			return;
		}
		
		
		// Forwarded before sending so that this request uses the current callback URL.
		if(!TextUtils.isEmpty(CallBackURL)){
			mKuaiShuaUtils.setCallBackURL(CallBackURL);
		}	
        if (actived) {
			mKuaiShuaUtils.sendParamsUrl(payInfoMaps,ACTIVED_PAY);
		}else{
			mKuaiShuaUtils.sendParamsUrl(payInfoMaps,PAY);
		}
	}	
	

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void onDestory() {
		
	}

	@Override
	public void payedSuccess(Intent data) {
		Log.w("PaymentKuaiShua", "@@##payed success:");
		if(null != data)
		{		
			Log.w("PaymentKuaiShua", "@@##payed success:"+data.getData());
			KuaiShuaPayResult result = mKuaiShuaUtils.dealCallBackUrl(data);
			if(result != null && "00".equals(result.getPayResult()))
			{
				requestPaymentCallBack(mBizTransactionId);
			}
		}
	}

	@Override
	public String getPaymentMethodCode() {
		return "Mobile99bill";
	}
	/**
	 * Returns the paramValue of the first entry named "message", or the no_allow_mobile_pay string
	 * when there is none. A message entry without a value yields "" because optString falls back
	 * to empty. A JSONException is logged and the value found so far is returned.
	 */
	public String getErrorMsg(JSONArray paramArray){
		
		String errorMsg = mContext.getResources().getString(R.string.no_allow_mobile_pay);
		try{
			for(int i=0;i<paramArray.length(); i++)
			{
				JSONObject param = paramArray.getJSONObject(i);
				String paramName = param.optString("paramName");
				String paramValue = param.optString("paramValue");
			
				if(paramName.equals("message"))
				{
					errorMsg = paramValue;
					break;
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return errorMsg;
	}
	/**
	 * The negative button only closes the dialog; the positive button passes "changePayMethod" to
	 * doOrderAction.
	 */
	public void onCreatePayNoError(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle("提示");
		dlg.setMessage("支付号申请失败");
		dlg.setNegativeButton("稍后重试", null);
		dlg.setPositiveButton("更改支付方式", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doOrderAction("changePayMethod");
			}
        });
		dlg.show();
	}
	
	@Override
	public void onSuccessPayment(JSONObject paymentListJSON) {
		if(null != paymentListJSON)
		{
			Log.d(TAG, "@@onSuccessPayment:"+paymentListJSON.toString());
			// Cleared on every call so that a balance account id from an earlier list does not
			// carry over.
			mbalanceAccountID = "";
			payInfo = new KuaiShuaPayInfo();
			JSONObject paymentList= null;
			try {
				if (paymentListJSON.has("paymentList")) {
					paymentList = paymentListJSON.getJSONObject("paymentList");
				}
				
				// paymentList stays null when the key is absent.
				if(paymentList != null && paymentList.has("payment"))
				{
					JSONObject payment = paymentList.getJSONObject("payment");
					
					if(paymentList.has("bizTransactionId"))
					{
						String bizTransactionId = paymentList.getString("bizTransactionId");
						payInfo.setOrderId(bizTransactionId);
						// Kept in the field because requestPaymentCallBack later sends
						// mBizTransactionId, not payInfo.
						mBizTransactionId = bizTransactionId;
					}

					if(payment.has("param"))
					{
						// "param" may be a single object or an array
						JSONArray paramArray =null;
						if(payment.get("param") instanceof JSONArray)
						{
							paramArray = payment.getJSONArray("param");
						}
						else
						{
							paramArray = new JSONArray();
							paramArray.put(payment.getJSONObject("param"));
						}
						// Entries apply in array order, so later ones win. A goodsOrderID replaces
						// the bizTransactionId order id, and a remark after goodsOrderDescription
						// replaces appendData while productName keeps the description.
						for(int paymentIndex=0;paymentIndex<paramArray.length(); paymentIndex++)
						{
							JSONObject param = paramArray.getJSONObject(paymentIndex);
							// getString throws when a key is missing; the catch below then returns
							// without calling doPay.
							String paramName = param.getString("paramName");
							String paramValue = param.getString("paramValue");
						
							// Only "true" lets parsing continue. ERROR_PAYMENT_TRACE opens the
							// retry or change-method dialog, ERROR_PAYMENT_TIME_OUT reports an
							// expired order, and any other value shows the server message. Each of
							// these returns before doPay.
							if(paramName.equals("paymentFlag")){
								if (paramValue.equals("ERROR_PAYMENT_TRACE")) {
									onCreatePayNoError();
									return;
								}else if (paramValue.equals("ERROR_PAYMENT_TIME_OUT")) {
									mContext.showDialog("该订单已经过期，请重新投保");
									return;
								}else if (!paramValue.equals("true")) {
									String tips = getErrorMsg(paramArray);
									if (tips == null) {
										tips = "支付号正在申请中，请等待，再尝试";
									}
									mContext.showDialog(tips);
									return;
								}
							}
							else if(paramName.equals("price"))
							{
								payInfo.setOrderAmt(paramValue);
							}
							else if(paramName.equals("goodsOrderDescription"))
							{
								payInfo.setAppendData(paramValue);
								payInfo.setProductName(paramValue);
							}
							else if(paramName.equals("goodsOrderID"))
							{
								payInfo.setOrderId(paramValue);
							}
							else if(paramName.equals("operator"))
							{
								
							}
							else if(paramName.equals("balanceAccountName"))
							{
								payInfo.setStlMerchantNam(paramValue);						
							}
							else if(paramName.equals("balanceAccountID") || "stlMerchantId".equals(paramName))
							{
								payInfo.setStlMerchantId(paramValue);
								mbalanceAccountID = paramValue;
							}
							else if(paramName.equals("remark"))
							{
								payInfo.setAppendData(paramValue);
							}
						}
					}
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Any parse error drops the whole payment, so doPay is never reached.
				return;
			}
						
			// Reached even when paymentList or payment was absent; payInfo is then empty and doPay
			// stops at the empty order id toast. This path always uses the ACTIVED_PAY mode.
			doPay(payInfo,true);
		}
	}
	
	/**
	 * The argument only decides whether bizTransactionId is added. The value sent is the
	 * mBizTransactionId field, posted to getServerURL() with a fixed ORDER/ClientCallbackResult
	 * header.
	 */
	private void requestPaymentCallBack(final String bizTransactionId)
	{		
		RequestParams requestParams = RequestParamBuilder.getRequestParams();		
		
		ParamLine headerParamLine = new ParamLine("MSM_HEADER");
		headerParamLine.putExtraParam("CmdType", "FHBX");
		headerParamLine.putExtraParam("CmdModule", "ORDER");
		headerParamLine.putExtraParam("CmdId", "ClientCallbackResult");
		headerParamLine.putExtraParam("CmdVer", "1.0.0");
		headerParamLine.putExtraParam("ToKen", "");
		requestParams.put(headerParamLine.getKey(), headerParamLine.getNameValuePairValue());

		ParamLine payInfoLine = new ParamLine("MSM_PARAM");
		if(bizTransactionId != null)
			payInfoLine.putExtraParam("bizTransactionId", mBizTransactionId);	
		requestParams.put(payInfoLine.getKey(), payInfoLine.getNameValuePairValue());
		
		Log.d(TAG, "requestPaymentCallBack： "+payInfoLine.getNameValuePairValue());
		
		// Shows toasts when the request starts and when it succeeds; a failure shows nothing.
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
			@Override
			public void onSuccess(JSONObject response){
				Log.d(TAG, response.toString());				
				mContext.showToast("通知订单服务器支付结果成功");
			}
			@Override
			public void onFailure(Throwable error,String content){
			}
			@Override
			public void onFinish(){
				super.onFinish();
			}
			@Override
			public void onStart(){
				super.onStart();
				mContext.showToast("通知订单服务器支付结果");
			}
		};
		mContext.getAsyncHttpClient().post(TAG, mContext.getServerURL(), requestParams, handler);
	}
	
	/**
	 * Inner class rather than static, so instances need an enclosing PaymentKuaiShua;
	 * onSuccessPayment fills it and doPay reads it.
	 */
	public  class KuaiShuaPayInfo{
		
		String brushType;
		String orderId;
		String orderAmt;
		String productName;
		String id;
		String holderName;
		String appendData;
		String stlMerchantId;
		String stlMerchantNam;
		
		public String getBrushType() {
			return brushType;
		}
		public void setBrushType(String brushType) {
			this.brushType = brushType;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getOrderAmt() {
			return orderAmt;
		}
		public void setOrderAmt(String orderAmt) {
			this.orderAmt = orderAmt;
		}
		public String getProductName() {
			return productName;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getHolderName() {
			return holderName;
		}
		public void setHolderName(String holderName) {
			this.holderName = holderName;
		}
		public String getAppendData() {
			return appendData;
		}
		public void setAppendData(String appendData) {
			this.appendData = appendData;
		}
		public String getStlMerchantId() {
			return stlMerchantId;
		}
		public void setStlMerchantId(String stlMerchantId) {
			this.stlMerchantId = stlMerchantId;
		}
		public String getStlMerchantNam() {
			return stlMerchantNam;
		}
		public void setStlMerchantNam(String stlMerchantNam) {
			this.stlMerchantNam = stlMerchantNam;
		}
	}
	
	/**
	 * Returned by dealCallBackUrl; payedSuccess reads only payResult.
	 */
	public static class KuaiShuaPayResult
	{
		String payResult;
		String orderId;
		String txnReferenceId;
		String payAmt;
		String errorMsg;
		String active;
		String resultCode;
		String requestId;
		
		public String getPayResult() {
			return payResult;
		}
		public void setPayResult(String payResult) {
			this.payResult = payResult;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getTxnReferenceId() {
			return txnReferenceId;
		}
		public void setTxnReferenceId(String txnReferenceId) {
			this.txnReferenceId = txnReferenceId;
		}
		public String getPayAmt() {
			return payAmt;
		}
		public void setPayAmt(String payAmt) {
			this.payAmt = payAmt;
		}
		public String getErrorMsg() {
			return errorMsg;
		}
		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}
		public String getActive() {
			return active;
		}
		public void setActive(String active) {
			this.active = active;
		}
		public String getResultCode() {
			return resultCode;
		}
		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}
		public String getRequestId() {
			return requestId;
		}
		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}		
		
	}
}
