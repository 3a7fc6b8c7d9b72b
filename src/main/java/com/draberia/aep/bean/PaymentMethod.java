/*
 * Describes one payment method: its code, name, description, display order and string flags, plus
 * attached PayTarget, Payee and ServiceProvider objects. Every value is stored and returned
 * unchanged except the name.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

public class PaymentMethod implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	String autoGetPaymentResult;
    String canChanged;
    String code;
    String desc;
    String displayOrder;
    String isPayOffine;
    String name;
    PayTarget payTarget;
    Payee payee;
    ServiceProvider serviceProvider;
	public String getAutoGetPaymentResult() {
		return autoGetPaymentResult;
	}
	public void setAutoGetPaymentResult(String autoGetPaymentResult) {
		this.autoGetPaymentResult = autoGetPaymentResult;
	}
	public String getCanChanged() {
		return canChanged;
	}
	public void setCanChanged(String canChanged) {
		this.canChanged = canChanged;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}
	public String getIsPayOffine() {
		return isPayOffine;
	}
	public void setIsPayOffine(String isPayOffine) {
		this.isPayOffine = isPayOffine;
	}
	/**
	 * Only name is defaulted, so a null name reads as an empty string and callers can show it
	 * without a null check. Every other getter can still return null.
	 */
	public String getName() {
		return (name==null ? "" : name);
	}
	public void setName(String name) {
		this.name = name;
	}
	public PayTarget getPayTarget() {
		return payTarget;
	}
	public void setPayTarget(PayTarget payTarget) {
		this.payTarget = payTarget;
	}
	public Payee getPayee() {
		return payee;
	}
	public void setPayee(Payee payee) {
		this.payee = payee;
	}
	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}
	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}
    
}
