/*
 * Serializable bean for an insuring address at three levels, province, city and ungion, each kept
 * as a name and a code.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 投保地址（quoteInfo.insureAddress）
 */
public class InsureAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Name and code are stored independently, so nothing keeps a name matching its code; setting
     * one leaves the other unchanged.
     */
    String provinceName;
    String provinceCode;
    String cityName;
    String cityCode;
    String ungionName;
    String ungionCode;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getUngionName() {
        return ungionName;
    }

    public void setUngionName(String ungionName) {
        this.ungionName = ungionName;
    }

    public String getUngionCode() {
        return ungionCode;
    }

    public void setUngionCode(String ungionCode) {
        this.ungionCode = ungionCode;
    }
}
