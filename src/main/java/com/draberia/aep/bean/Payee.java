/*
 * Serializable bean for a payee: code, name, merchantId, thirdPartyMerchantId and secureCode, all
 * plain Strings with a getter and setter each.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 收款方（paymentMethod.payee）
 */
public class Payee implements Serializable {

    private static final long serialVersionUID = 1L;

    String code;
    String name;
    String merchantId;
    /**
     * Separate from merchantId, so each id can be set or left null on its own.
     */
    String thirdPartyMerchantId;
    /**
     * Stored and serialized like every other field, with no transient marker, so Java
     * serialization writes it out along with the rest.
     */
    String secureCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getThirdPartyMerchantId() {
        return thirdPartyMerchantId;
    }

    public void setThirdPartyMerchantId(String thirdPartyMerchantId) {
        this.thirdPartyMerchantId = thirdPartyMerchantId;
    }

    public String getSecureCode() {
        return secureCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }
}
