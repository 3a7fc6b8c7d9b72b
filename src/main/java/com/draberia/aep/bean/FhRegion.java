/*
 * One region row: code, region name and parent_code.
 */
package com.draberia.aep.bean;

/**
 * 行政区域（region 数据库 xzqhdm 表的一行）
 */
public class FhRegion {

    String code;
    String region;
    /**
     * The underscore in the name is kept, so mapping by field or property name matches a key
     * spelled parent_code.
     */
    String parent_code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getParent_code() {
        return parent_code;
    }

    public void setParent_code(String parent_code) {
        this.parent_code = parent_code;
    }

    /**
     * Returns the region name for display; it is null until setRegion is called.
     */
    @Override
    public String toString() {
        return region;
    }
}
