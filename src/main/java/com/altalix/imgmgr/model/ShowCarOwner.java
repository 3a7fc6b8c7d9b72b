/*
 * Read-only record of an existing vehicle's licence plate, owner name and multi-quote id. It has
 * no setters, so its fields can only be assigned from this package or by reflection.
 */
package com.altalix.imgmgr.model;

/**
 * 已有车辆所有人：车牌、车主及其多方报价ID
 */
public class ShowCarOwner {

    String licensePlate;

    String ownerName;

    String multiQuoteId;

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getMultiQuoteId() {
        return multiQuoteId;
    }
}
