/*
 * Serializable bean for the effective and end dates of two kinds of cover, traffic and business,
 * plus an isChecked flag. All five are Strings that hold text exactly as given.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 保险起止日期
 */
public class InsureDate implements Serializable {

    private static final long serialVersionUID = 1L;

    String trafficInsEffectDate;
    String trafficInsInvalidDate;
    String businessInsEffectDate;
    String businessInsInvalidDate;
    /**
     * A String, not a boolean, so it can be null or hold any text; callers compare its content
     * rather than test it as true or false.
     */
    String isChecked;

    /**
     * The no-argument constructor leaves every field null. It lets the bean be created empty and
     * filled through setters.
     */
    public InsureDate() {
    }

    /**
     * Arguments are taken in field order: traffic effective, traffic end, business effective,
     * business end, then isChecked. Swapping two Strings compiles but stores the dates in the
     * wrong fields.
     */
    public InsureDate(String trafficInsEffectDate, String trafficInsInvalidDate, String businessInsEffectDate,
            String businessInsInvalidDate, String isChecked) {
        this.trafficInsEffectDate = trafficInsEffectDate;
        this.trafficInsInvalidDate = trafficInsInvalidDate;
        this.businessInsEffectDate = businessInsEffectDate;
        this.businessInsInvalidDate = businessInsInvalidDate;
        this.isChecked = isChecked;
    }

    public String getTrafficInsEffectDate() {
        return trafficInsEffectDate;
    }

    public void setTrafficInsEffectDate(String trafficInsEffectDate) {
        this.trafficInsEffectDate = trafficInsEffectDate;
    }

    public String getTrafficInsInvalidDate() {
        return trafficInsInvalidDate;
    }

    public void setTrafficInsInvalidDate(String trafficInsInvalidDate) {
        this.trafficInsInvalidDate = trafficInsInvalidDate;
    }

    public String getBusinessInsEffectDate() {
        return businessInsEffectDate;
    }

    public void setBusinessInsEffectDate(String businessInsEffectDate) {
        this.businessInsEffectDate = businessInsEffectDate;
    }

    public String getBusinessInsInvalidDate() {
        return businessInsInvalidDate;
    }

    public void setBusinessInsInvalidDate(String businessInsInvalidDate) {
        this.businessInsInvalidDate = businessInsInvalidDate;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
