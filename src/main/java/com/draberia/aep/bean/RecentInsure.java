/*
 * Carries the prior-year insurance record as a Serializable bean with one pass-through getter and
 * setter per field and no checks.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 上年投保信息（recentInsure）
 */
public class RecentInsure implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, so an unset count reads as 0, indistinguishable from a record that reports
     * zero accidents.
     */
    int accidentNum;
    String lastComId;
    String drivingRegion;
    String avkt;

    public int getAccidentNum() {
        return accidentNum;
    }

    public void setAccidentNum(int accidentNum) {
        this.accidentNum = accidentNum;
    }

    public String getLastComId() {
        return lastComId;
    }

    public void setLastComId(String lastComId) {
        this.lastComId = lastComId;
    }

    public String getDrivingRegion() {
        return drivingRegion;
    }

    public void setDrivingRegion(String drivingRegion) {
        this.drivingRegion = drivingRegion;
    }

    public String getAvkt() {
        return avkt;
    }

    public void setAvkt(String avkt) {
        this.avkt = avkt;
    }
}
