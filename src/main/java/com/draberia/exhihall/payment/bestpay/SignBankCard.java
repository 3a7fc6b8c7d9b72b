package com.draberia.exhihall.payment.bestpay;

/**
 * 已签约的银行卡, one entry of BESTPAY's "signings.signing". An empty one stands for a card
 * number typed in by hand.
 */
public class SignBankCard {
	public String bankAcct;  //银行卡号
	String contractId;       //签约合同号

	public String getContractId() {
		return contractId;
	}
	public void setContractId(String contractId) {
		this.contractId = contractId;
	}

	@Override
	public String toString() {
		// The card number, or a blank entry for the hand-typed one.
		return bankAcct == null ? "" : bankAcct;
	}
}
