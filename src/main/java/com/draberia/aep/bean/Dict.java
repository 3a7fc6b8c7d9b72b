/*
 * One entry of a drop-down list: a code, a display text and a description.
 */
package com.draberia.aep.bean;

/**
 * 下拉框的一项
 */
public class Dict {

    int id;
    String code;
    String text;
    String desc;

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns text, so a list that shows entries through toString shows the label, while code
     * holds the value behind it.
     */
    @Override
    public String toString() {
        return text;
    }
}
