/*
 * Pairs a service provider's code with its name in a Serializable bean; both start null and the
 * accessors pass values through.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 支付服务商（paymentMethod.serviceProvider）
 */
public class ServiceProvider implements Serializable {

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
