/*
 * Pairs a text code with its value. The constructor sets both, and the class offers only getters.
 */
package com.draberia.aep.bean;

/**
 * 补充信息的一项
 */
public class AdditionInfo {

    String textCode;
    String value;

    public AdditionInfo(String textCode, String value) {
        this.textCode = textCode;
        this.value = value;
    }

    public String getTextCode() {
        return textCode;
    }

    public String getValue() {
        return value;
    }
}
