/*
 * Gathers the query fields for looking up payment channels into one Serializable bean; every field
 * is a String with a plain getter and setter, so callers fill only the fields a given query needs
 * and the rest stay null. Because nothing is typed or checked here, formats are whatever the
 * caller and the receiving side agree on.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 支付渠道查询参数
 */
public class SearchChannelParam implements Serializable {

    /**
     * Java serialization compares this value when reading; a mismatch makes deserialization fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This class does not require the transaction id or any other field to be set before use.
     */
    String bizTransactionId;
    String providerId;
    String agentId;
    String level;
    String userType;
    String channelId;
    String channelCode;
    String channelName;
    String subType;
    String subTime;
    /**
     * Numeric-looking values such as distance and discountPremium are kept as text, so a value
     * like "1.5" must be parsed before arithmetic, and an empty string is not the same as null.
     */
    String distance;
    String cardType;
    /**
     * The card number is stored as plain text with no masking or format check in this class.
     */
    String cardNum;
    String bankId;
    String discountPremium;

    public String getBizTransactionId() {
        return bizTransactionId;
    }

    public void setBizTransactionId(String bizTransactionId) {
        this.bizTransactionId = bizTransactionId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubTime() {
        return subTime;
    }

    public void setSubTime(String subTime) {
        this.subTime = subTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getDiscountPremium() {
        return discountPremium;
    }

    public void setDiscountPremium(String discountPremium) {
        this.discountPremium = discountPremium;
    }
}
