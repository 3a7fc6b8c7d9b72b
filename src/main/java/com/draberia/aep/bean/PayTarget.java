/*
 * Serializable bean for a payment target: a code and a display name, each with a getter and
 * setter.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 支付对象（paymentMethod.payTarget）
 */
public class PayTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    String code;
    String name;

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
}
