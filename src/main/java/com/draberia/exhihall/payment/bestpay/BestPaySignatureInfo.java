package com.draberia.exhihall.payment.bestpay;

/**
 * 签约信息: what the signature form holds. The codes go to BESTPAY/SIGN as JSON; the *Name and
 * *Label fields are the texts shown on the confirm screen.
 */
public class BestPaySignatureInfo {
	public String bizTransactionId;  //业务交易号
	public String bankCardNumber;    //银行卡号
	public String bankAddress;       //开户行所在地编码
	/**
	 * Each *Name field is the shown text of the code above it; creditValidTimeLabel plays the same
	 * role for creditValidTime.
	 */
	public String bankAddressName;
	public String bankCode;          //银行编码
	public String bankCodeName;
	public String bankInfo;          //开户行
	public String cardFlag;          //卡类型
	public String cardFlagName;
	public String creditValidCode;   //信用卡验证码
	public String creditValidTime;   //信用卡有效期
	public String creditValidTimeLabel;
	public String idCardAddress;
	public String idCardCode;        //证件类型
	public String idCardCodeName;
	public String idCardNumber;
	public String mobileNumber;

	/**
	 * Only some fields have getters; the rest are read and written directly.
	 */
	public String getBizTransactionId() {
		return bizTransactionId;
	}
	public String getBankInfo() {
		return bankInfo;
	}
	public String getCardFlag() {
		return cardFlag;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public String getIdCardAddress() {
		return idCardAddress;
	}
	public String getIdCardNumber() {
		return idCardNumber;
	}
}
