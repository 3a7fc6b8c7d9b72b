/*
 * Holds one key/value pair as a Serializable bean; both fields start null and the accessors pass
 * values through unchanged.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * attrs 中的一行 key/value
 */
public class Row implements Serializable {

    private static final long serialVersionUID = 1L;

    String key;
    String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
