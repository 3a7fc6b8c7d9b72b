/*
 * Tracks one insurer's enquiry inside a multi-quote: identifiers and price fixed at construction,
 * state, status and message fields updated through setters, and attrs rows kept in a map. Identity
 * fields (enquiryId, multiQuoteId, providerId, totalPrice, companyName) have no setters, so
 * changing them means building a new object. The four constants name attrs keys to pass to
 * getRemark. The class is not Serializable.
 */
package com.draberia.aep.bean;

import java.util.HashMap;

/**
 * 单个保险公司的询价（vehicleEnquiry）
 */
public class VehicleEnquiry {

    // keys of the attrs rows the server sends with an enquiry
    public static final String PROCESS_TYPE_ID = "processTypeId";
    /**
     * Read with getRemark(LIMIT_DATE); a missing row yields null, not an empty string.
     */
    public static final String LIMIT_DATE = "limitDate";
    public static final String PROMOTION_ID = "promotionId";
    public static final String PROMOTION_TAGS = "promotionTags";

    String enquiryId;
    String multiQuoteId;
    String companyId;
    String providerId;
    /**
     * setCurrentState does not copy the previous value into lastState; keeping the prior state
     * needs a separate setLastState call.
     */
    String currentState;
    String lastState;
    /**
     * The price is kept as text exactly as given; parse it before arithmetic.
     */
    String totalPrice;
    String companyName;
    String insureWay;
    String statusCode;
    String msg;
    boolean insurableInCalcSuccess;
    /**
     * The four policy-date fields are write-only here: they have setters but no getters.
     */
    String businessInsEffectDate;
    String businessInsInvalidDate;
    String trafficInsEffectDate;
    String trafficInsInvalidDate;
    // attrs rows: key -> value
    HashMap<String, String> remarks = new HashMap<String, String>();

    /**
     * The short form leaves companyId, lastState, totalPrice and companyName null; only companyId
     * and lastState can be filled later through setters.
     */
    public VehicleEnquiry(String enquiryId, String multiQuoteId, String providerId, String currentState) {
        this.enquiryId = enquiryId;
        this.multiQuoteId = multiQuoteId;
        this.providerId = providerId;
        this.currentState = currentState;
    }

    public VehicleEnquiry(String enquiryId, String multiQuoteId, String companyId, String providerId,
            String currentState, String lastState, String totalPrice, String companyName) {
        // Delegates so both constructors set the four shared fields the same way.
        this(enquiryId, multiQuoteId, providerId, currentState);
        this.companyId = companyId;
        this.lastState = lastState;
        this.totalPrice = totalPrice;
        this.companyName = companyName;
    }

    public String getEnquiryId() {
        return enquiryId;
    }

    public String getMultiQuoteId() {
        return multiQuoteId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getLastState() {
        return lastState;
    }

    public void setLastState(String lastState) {
        this.lastState = lastState;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getInsureWay() {
        return insureWay;
    }

    public void setInsureWay(String insureWay) {
        this.insureWay = insureWay;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isInsurableInCalcSuccess() {
        return insurableInCalcSuccess;
    }

    public void setInsurableInCalcSuccess(boolean insurableInCalcSuccess) {
        this.insurableInCalcSuccess = insurableInCalcSuccess;
    }

    public void setBusinessInsEffectDate(String businessInsEffectDate) {
        this.businessInsEffectDate = businessInsEffectDate;
    }

    public void setBusinessInsInvalidDate(String businessInsInvalidDate) {
        this.businessInsInvalidDate = businessInsInvalidDate;
    }

    public void setTrafficInsEffectDate(String trafficInsEffectDate) {
        this.trafficInsEffectDate = trafficInsEffectDate;
    }

    public void setTrafficInsInvalidDate(String trafficInsInvalidDate) {
        this.trafficInsInvalidDate = trafficInsInvalidDate;
    }

    /**
     * A repeated key replaces the earlier value; HashMap also accepts a null key or value, and a
     * stored null reads back the same as a missing row.
     */
    public void putRemark(String key, String value) {
        remarks.put(key, value);
    }

    /**
     * Returns the value of the attrs row with this key, or null when there is none.
     */
    public String getRemark(String key) {
        return remarks.get(key);
    }
}
