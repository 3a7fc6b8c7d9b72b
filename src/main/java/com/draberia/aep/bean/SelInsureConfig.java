/*
 * Holds one saved insurance option row as four Strings; it is not Serializable, and _id can be set
 * but has no getter here.
 */
package com.draberia.aep.bean;

/**
 * 本地保存的险种方案（InsInsureConfigDbHelper 的一行）
 */
public class SelInsureConfig {

    String _id;
    String _name;
    String _type;
    String _value;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    /**
     * Lists and adapters that display items via toString show the name; an unset name gives null.
     */
    @Override
    public String toString() {
        return _name;
    }
}
