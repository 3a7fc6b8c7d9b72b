/*
 * Abstract base for a payment method bound to a hosting BaseActivity. Subclasses must supply a
 * method code and handle a successful order result. The transaction id, callback URL and an
 * optional order-action listener are set from outside. init, payedSuccess and onDestory do nothing
 * here and are for subclasses to override.
 */
package com.draberia.exhihall.payment;

import android.content.Intent;

import com.draberia.base.BaseActivity;

import org.json.JSONObject;

public abstract class InsPayment {
	protected BaseActivity mContext;
	public static final String TAG = "InsPayment";

	protected String mbalanceAccountID;
	public static final String ACTION_CHANGE_PAY_METHOED="changePayMethod";
	
	protected String mUUID;
	protected String mCallBackUrl;
	
	protected String mBizTransactionId;
	public void setBizTransactionId(String bizTransactionId) {
		mBizTransactionId = bizTransactionId;
	}

	public void setCallBackURL(String url) {
		mCallBackUrl = url;
	}
	
	public InsPayment(BaseActivity context) {
		mContext = context;
	}
	
	public void init(){
		
	}
	
	/**
	 * 支付结果返回, 成功
	 */
	public abstract void onSuccessPayment(JSONObject orderResult);
	
	public void payedSuccess(Intent intent){
		
	}
	
	public void onDestory() {
	}
	
	/**
	 * 获取该支付方式的code
	 */
	public abstract String getPaymentMethodCode();

	/**
	 * 订单操作回调接口
	 */
	public interface InterfaceOrderAction {
		void onOrderAction(String data);
	}

	InterfaceOrderAction mInterfaceOrderAction;

	public void setOrderActionListner(InterfaceOrderAction listner) {
		this.mInterfaceOrderAction = listner;
	}
	
	/**
	 * Calls are dropped silently until setOrderActionListner has supplied a listener.
	 */
	public void doOrderAction(String data) {
		if (mInterfaceOrderAction != null) {
			mInterfaceOrderAction.onOrderAction(data);
		}
	}
}
