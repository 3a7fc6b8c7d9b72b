/*
 * Holds six string values for a payment channel: discount premium, provider id, user type, pay
 * price, channel code and channel id. Accessor names keep the m prefix, so derived bean property
 * names such as mChannelId match the field names.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

public class PayChannelParam implements Serializable{

    String  mDiscountPremium;
    String  mProviderId; 
    String  mUserType; 
    String  mPayPrice;
    String  mChannelCode;
    String  mChannelId; 
    
    
    
    public String getmChannelId() {
		return mChannelId;
	}

	public void setmChannelId(String mChannelId) {
		this.mChannelId = mChannelId;
	}

	public String getmDiscountPremium() {
        return mDiscountPremium;
    }

    public void setmDiscountPremium(String mDiscountPremium) {
        this.mDiscountPremium = mDiscountPremium;
    }

    public String getmProviderId() {
        return mProviderId;
    }

    public void setmProviderId(String mProviderId) {
        this.mProviderId = mProviderId;
    }

    public String getmUserType() {
        return mUserType;
    }

    public void setmUserType(String mUserType) {
        this.mUserType = mUserType;
    }

    public String getmPayPrice() {
        return mPayPrice;
    }

    public void setmPayPrice(String mPayPrice) {
        this.mPayPrice = mPayPrice;
    }

    public String getmChannelCode() {
        return mChannelCode;
    }

    public void setmChannelCode(String mChannelCode) {
        this.mChannelCode = mChannelCode;
    }

    /**
     * Reports only four of the six fields. mChannelCode and mChannelId do not appear in this text.
     */
    @Override
    public String toString() {
        return "PayChannelParam [mDiscountPremium=" + mDiscountPremium
                + ", mProviderId=" + mProviderId + ", mUserType=" + mUserType
                + ", mPayPrice=" + mPayPrice + "]";
    }
    
    
    
    
}
