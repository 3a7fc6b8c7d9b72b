/*
 * Holds a service's name, code and provider id, all set by the constructor. Only name and code
 * have getters.
 */
package com.draberia.aep.bean;

/**
 * 供应商的扩展服务（ExtraSupplyItems）
 */
public class ExtraInfo {

    String name;
    String code;
    String providerId;

    public ExtraInfo(String name, String code, String providerId) {
        this.name = name;
        this.code = code;
        this.providerId = providerId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
