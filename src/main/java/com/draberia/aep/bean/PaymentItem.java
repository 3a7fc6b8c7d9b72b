/*
 * Holds one payment option as a plain Serializable bean: each field has a pass-through getter and
 * setter, and nested objects (pay target, payee, service provider and per-card-type bank lists)
 * hang off it so the whole option serializes in one piece. Nothing is validated or defaulted
 * beyond Java's own defaults, so object and String fields stay null and boolean fields stay false
 * until a setter or a reflective mapper fills them.
 */
package com.draberia.aep.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 支付方式（PAYMENTENGINE 返回的 paymentTermsList / payHistory 的一项）
 */
public class PaymentItem implements Serializable {

    /**
     * Java serialization compares this value when reading; a mismatch makes deserialization fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the accessors.
     */
    String code;
    String channelId;
    String channelName;
    String desc;
    String remark;
    String concessionsDesc;
    /**
     * Kept as text, so sorting by it compares characters: "10" comes before "9" unless the value
     * is parsed as a number first.
     */
    String displayOrder;
    /**
     * These three flags are Strings, not booleans, so callers must compare the text received; null
     * means the value was never set.
     */
    String autoGetPaymentResult;
    String canChanged;
    String isPayOffline;
    /**
     * Real booleans default to false, so an option whose source omitted them reads as no discount,
     * no cost and not customer-payable.
     */
    boolean isDisCount;
    boolean isPayCost;
    boolean isCustPayAble;
    String bankId;
    String bankName;
    String bankNum;
    /**
     * For Java serialization to succeed, each non-null object referenced here must itself be
     * Serializable, or writing throws NotSerializableException; ServiceProvider is.
     */
    PayTarget payTarget;
    Payee payee;
    ServiceProvider serviceProvider;
    /**
     * Null until set; the getter hands back this same list, so changes made through it change the
     * item.
     */
    List<BankInfoList> bankInfoList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getConcessionsDesc() {
        return concessionsDesc;
    }

    public void setConcessionsDesc(String concessionsDesc) {
        this.concessionsDesc = concessionsDesc;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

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

    public String getIsPayOffline() {
        return isPayOffline;
    }

    public void setIsPayOffline(String isPayOffline) {
        this.isPayOffline = isPayOffline;
    }

    /**
     * Under JavaBeans naming this get/set pair forms the property isDisCount, matching the field
     * name.
     */
    public boolean getIsDisCount() {
        return isDisCount;
    }

    public void setIsDisCount(boolean isDisCount) {
        this.isDisCount = isDisCount;
    }

    public boolean getIsPayCost() {
        return isPayCost;
    }

    public void setIsPayCost(boolean isPayCost) {
        this.isPayCost = isPayCost;
    }

    public boolean getIsCustPayAble() {
        return isCustPayAble;
    }

    public void setIsCustPayAble(boolean isCustPayAble) {
        this.isCustPayAble = isCustPayAble;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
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

    public List<BankInfoList> getBankInfoList() {
        return bankInfoList;
    }

    /**
     * Stores the caller's list reference, not a copy.
     */
    public void setBankInfoList(List<BankInfoList> bankInfoList) {
        this.bankInfoList = bankInfoList;
    }

    /**
     * 某一卡种（creditCard / depositCard）可用的银行
     */
    public static class BankInfoList implements Serializable {

        /**
         * Groups banks under one card type string; cardType and bankList stay null until set, so
         * callers should check bankList before iterating.
         */
        private static final long serialVersionUID = 1L;

        String cardType;
        List<BankItem> bankList;

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public List<BankItem> getBankList() {
            return bankList;
        }

        public void setBankList(List<BankItem> bankList) {
            this.bankList = bankList;
        }

        /**
         * One bank under a card type; its limits are kept as text exactly as received, so any
         * comparison with an amount needs a numeric parse, and isCommonUsed defaults to false.
         */
        public static class BankItem implements Serializable {

            private static final long serialVersionUID = 1L;

            String bankId;
            String bankName;
            String dayLimit;
            String singleLimit;
            boolean isCommonUsed;

            public String getBankId() {
                return bankId;
            }

            public void setBankId(String bankId) {
                this.bankId = bankId;
            }

            public String getBankName() {
                return bankName;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public String getDayLimit() {
                return dayLimit;
            }

            public void setDayLimit(String dayLimit) {
                this.dayLimit = dayLimit;
            }

            public String getSingleLimit() {
                return singleLimit;
            }

            public void setSingleLimit(String singleLimit) {
                this.singleLimit = singleLimit;
            }

            public boolean getIsCommonUsed() {
                return isCommonUsed;
            }

            public void setIsCommonUsed(boolean isCommonUsed) {
                this.isCommonUsed = isCommonUsed;
            }
        }
    }
}
