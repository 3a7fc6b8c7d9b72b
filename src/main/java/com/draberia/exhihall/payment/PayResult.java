/*
 * A plain holder for a payment result: a trace number and business transaction id, three
 * requirement flags, and a message, response code and order state. Its fields are public, so they
 * can be set directly as well as through the matching getters and setters.
 */
package com.draberia.exhihall.payment;

public class PayResult {
	public String traceNumber;

	/**
	 * The three requirement flags default to false until set.
	 */
	public boolean needBankAddress;

	public boolean needIdCardAddress;

	public boolean needIdCardRegPhone;

	public String bizTransactionId;
	public String message;
	public String respCode;
	/**
	 * Kept as a string, so two-digit codes with a leading zero such as "02" are preserved.
	 */
	public String orderState;
	
	
	public String getTraceNumber() {
		return traceNumber;
	}

	public void setTraceNumber(String traceNumber) {
		this.traceNumber = traceNumber;
	}

	public boolean isNeedBankAddress() {
		return needBankAddress;
	}

	public void setNeedBankAddress(boolean needBankAddress) {
		this.needBankAddress = needBankAddress;
	}

	public boolean isNeedIdCardAddress() {
		return needIdCardAddress;
	}

	public void setNeedIdCardAddress(boolean needIdCardAddress) {
		this.needIdCardAddress = needIdCardAddress;
	}

	public boolean isNeedIdCardRegPhone() {
		return needIdCardRegPhone;
	}

	public void setNeedIdCardRegPhone(boolean needIdCardRegPhone) {
		this.needIdCardRegPhone = needIdCardRegPhone;
	}

	public String getBizTransactionId() {
		return bizTransactionId;
	}

	public void setBizTransactionId(String bizTransactionId) {
		this.bizTransactionId = bizTransactionId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	
}
