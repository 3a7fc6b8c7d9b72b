/*
 * Pairs one QuoteInfo with one InsureConfigDes as a serializable history entry. Both fields are
 * package-private, start as null and change only through the setters or same-package code.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

public class VehiciHistoryItem implements Serializable{
	
	private static final long serialVersionUID = 2949724292554972753L;
	
	QuoteInfo quoteInfo;
	InsureConfigDes insureConfigDes;
	
	public QuoteInfo getQuoteInfo() {
		return quoteInfo;
	}
	public void setQuoteInfo(QuoteInfo quoteInfo) {
		this.quoteInfo = quoteInfo;
	}
	public InsureConfigDes getInsureConfigDes() {
		return insureConfigDes;
	}
	public void setInsureConfigDes(InsureConfigDes insureConfigDes) {
		this.insureConfigDes = insureConfigDes;
	}
	

}
