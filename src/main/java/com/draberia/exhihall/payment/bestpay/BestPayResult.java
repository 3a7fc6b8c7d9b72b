/*
 * Plain data holder for a payment result: response code, order state, message, business
 * transaction id, trace number and contract id, each with a getter and setter. Nothing here
 * validates or parses them.
 */
package com.draberia.exhihall.payment.bestpay;

/**
 * 返回支付结果
 *
 */
public class BestPayResult {
	/**
	 * All fields are package-private strings with no defaults, so an unset value reads as null.
	 */
	String respCode;  //返回码
	String orderState; //订单状态
	String message; //消息说明
	String bizTransactionId; 
	String paymentTraceNumber; //交易流水号
	String contractId;
	public String getContractId() {
		return contractId;
	}
	public void setContractId(String contractId) {
		this.contractId = contractId;
	}
	public String getRespCode() {
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getBizTransactionId() {
		return bizTransactionId;
	}
	public void setBizTransactionId(String bizTransactionId) {
		this.bizTransactionId = bizTransactionId;
	}
	public String getPaymentTraceNumber() {
		return paymentTraceNumber;
	}
	public void setPaymentTraceNumber(String paymentTraceNumber) {
		this.paymentTraceNumber = paymentTraceNumber;
	}
	
}
