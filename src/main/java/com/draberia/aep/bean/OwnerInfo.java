/*
 * Adds a telephone and a sameInsured flag to the inherited person fields.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 车主信息（vehicleInfo.ownerInfo）
 */
public class OwnerInfo extends BaseInsuredInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    String telephone;
    /**
     * A primitive that defaults to false when it is never set.
     */
    boolean sameInsured;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public boolean isSameInsured() {
        return sameInsured;
    }

    public void setSameInsured(boolean sameInsured) {
        this.sameInsured = sameInsured;
    }
}
