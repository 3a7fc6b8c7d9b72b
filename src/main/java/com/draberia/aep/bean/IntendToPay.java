/*
 * Holds six string values (currency code, payment method, service provider code, payment provider,
 * payment bank and transaction type) behind plain getters and setters. Nothing is checked,
 * converted or defaulted. Each getter returns exactly what was last set, or null if its setter was
 * never called.
 */
package com.draberia.aep.bean;

public class IntendToPay {
	String currencyCode;
	String paymentMethod;
	String serviceProviderCode;
	String paymentProvider;
	String paymentBank;
	String txType;
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public String getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public String getServiceProviderCode() {
		return serviceProviderCode;
	}
	public void setServiceProviderCode(String serviceProviderCode) {
		this.serviceProviderCode = serviceProviderCode;
	}
	public String getPaymentProvider() {
		return paymentProvider;
	}
	public void setPaymentProvider(String paymentProvider) {
		this.paymentProvider = paymentProvider;
	}
	public String getPaymentBank() {
		return paymentBank;
	}
	public void setPaymentBank(String paymentBank) {
		this.paymentBank = paymentBank;
	}
	public String getTxType() {
		return txType;
	}
	public void setTxType(String txType) {
		this.txType = txType;
	}
}
