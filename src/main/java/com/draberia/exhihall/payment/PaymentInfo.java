package com.draberia.exhihall.payment;

import java.io.Serializable;

/**
 * Holds one payment's parameters. It is filled by fastjson binding a JSON object whose keys are
 * the param names, so each field name must match the paramName the server sends, and names with no
 * matching field are left out. It travels to the payment activity as an Intent extra, which needs
 * it to be Serializable.
 */
public class PaymentInfo implements Serializable {

	/**
	 * Both flags bind from text param values such as "true"; hasAccessedCode decides whether
	 * payment starts directly or after the password-setup prompt.
	 */
	public boolean needAccessedCode;
	public boolean hasAccessedCode;

	/**
	 * Kept as text; the enable check reads the raw param values, not this field.
	 */
	public String paymentFlag;

	/**
	 * Set after binding from the list-level bizTransactionId, replacing any same-named param
	 * value.
	 */
	public String bizTransactionId;

	public String traceNumber;
	public String paymentAmount;
	public String userNameIdCardNumber;
	public String paymentType;
	public String mobileNumber;
	/**
	 * Likewise overwritten after binding from the list-level bankCard value.
	 */
	public String bankCardNumber;
	public String idCardNumber;
	public String idCardName;
	public String userName;
	public String bankAddress;
	public String idCardAddress;
	public String idCardRegPhone;

	public boolean isNeedAccessedCode() {
		return needAccessedCode;
	}

	public void setNeedAccessedCode(boolean needAccessedCode) {
		this.needAccessedCode = needAccessedCode;
	}

	public boolean isHasAccessedCode() {
		return hasAccessedCode;
	}

	public void setHasAccessedCode(boolean hasAccessedCode) {
		this.hasAccessedCode = hasAccessedCode;
	}

	public String getPaymentFlag() {
		return paymentFlag;
	}

	public void setPaymentFlag(String paymentFlag) {
		this.paymentFlag = paymentFlag;
	}

	public String getBizTransactionId() {
		return bizTransactionId;
	}

	public void setBizTransactionId(String bizTransactionId) {
		this.bizTransactionId = bizTransactionId;
	}

	public String getTraceNumber() {
		return traceNumber;
	}

	public void setTraceNumber(String traceNumber) {
		this.traceNumber = traceNumber;
	}

	public String getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public String getUserNameIdCardNumber() {
		return userNameIdCardNumber;
	}

	public void setUserNameIdCardNumber(String userNameIdCardNumber) {
		this.userNameIdCardNumber = userNameIdCardNumber;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getBankCardNumber() {
		return bankCardNumber;
	}

	public void setBankCardNumber(String bankCardNumber) {
		this.bankCardNumber = bankCardNumber;
	}

	public String getIdCardNumber() {
		return idCardNumber;
	}

	public void setIdCardNumber(String idCardNumber) {
		this.idCardNumber = idCardNumber;
	}

	public String getIdCardName() {
		return idCardName;
	}

	public void setIdCardName(String idCardName) {
		this.idCardName = idCardName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBankAddress() {
		return bankAddress;
	}

	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}

	public String getIdCardAddress() {
		return idCardAddress;
	}

	public void setIdCardAddress(String idCardAddress) {
		this.idCardAddress = idCardAddress;
	}

	public String getIdCardRegPhone() {
		return idCardRegPhone;
	}

	public void setIdCardRegPhone(String idCardRegPhone) {
		this.idCardRegPhone = idCardRegPhone;
	}

}
