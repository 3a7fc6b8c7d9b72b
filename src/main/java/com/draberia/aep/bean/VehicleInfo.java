/*
 * Holds the vehicle section of a quote as a Serializable bean: identification, model,
 * registration, ownership, usage and driver data, each behind a pass-through getter and setter
 * with no validation. Almost every field is a String, including numeric and date values, so
 * parsing and format checks fall to whoever reads them. The object-typed fields (ownerInfo,
 * vehicleModelInfo, driver) make serialization depend on those classes: each non-null one must
 * also be Serializable, or writeObject throws NotSerializableException.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 车辆信息（quoteInfo.vehicleInfo）
 */
public class VehicleInfo implements Serializable {

    /**
     * Java serialization compares this value when reading; a mismatch makes deserialization fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Plate number, engine number and VIN are kept exactly as set, with no trimming or case
     * folding, so "abc" and "ABC" stay different values.
     */
    String plateNumber;
    String engineNo;
    String vin;
    /**
     * modelId, modelCode and licenseModelCode are three separate identifiers; setting one does not
     * update the others.
     */
    String modelId;
    String modelCode;
    String licenseModelCode;
    /**
     * Displacement, tonnage, weight and passenger counts are text; for example "1.6" must go
     * through Double.parseDouble before comparing with a number, and a null or empty value makes
     * that parse throw.
     */
    String displacement;
    /**
     * owner is a plain String while ownerInfo holds a structured person record; the two are set
     * independently and are not kept in sync here.
     */
    String owner;
    AgentInfoBean.PersonInfo ownerInfo;
    String brandCN;
    String brandModel;
    /**
     * Flags such as newVehicleFlag and chgOwnerFlag are Strings, so their values are whatever text
     * the source supplies, and null means unset.
     */
    String newVehicleFlag;
    /**
     * Dates are Strings with no format enforced here; comparing two as text orders them correctly
     * only if both use the same zero-padded year-first layout.
     */
    String firstRegisterDate;
    String chgOwnerFlag;
    String chgOwnerDate;
    String institution;
    String institutionType;
    String useProperty;
    VehicleModelInfo vehicleModelInfo;
    String tonnage;
    String wholeWeight;
    String ratedPassenger;
    String ratedPassengerCapacity;
    /**
     * replacementValue and userReplacementValue are stored side by side, so a user-entered figure
     * does not overwrite the other.
     */
    String replacementValue;
    String userReplacementValue;
    String rulePriceProvideType;
    String comment;
    /**
     * voucherDate, voucherType and voucherNum are independent Strings; nothing here requires them
     * to be set together.
     */
    String voucherDate;
    String voucherType;
    String voucherNum;
    String drivingRegion;
    String drivenDistanceRange;
    /**
     * lastComId and drivingRegion also appear on RecentInsure; the two beans do not share or copy
     * these values.
     */
    String lastComId;
    String historyCompanyId;
    /**
     * driverInfoList is a single String, not a list, while driver holds one structured Driver
     * object; they are separate fields.
     */
    String driverInfoList;
    Driver driver;

    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * Setters store what they get, including null, with no side effects on other fields.
     */
    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getLicenseModelCode() {
        return licenseModelCode;
    }

    public void setLicenseModelCode(String licenseModelCode) {
        this.licenseModelCode = licenseModelCode;
    }

    public String getDisplacement() {
        return displacement;
    }

    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns the stored reference, so changes to the returned record change this vehicle's owner
     * data.
     */
    public AgentInfoBean.PersonInfo getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(AgentInfoBean.PersonInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public String getBrandCN() {
        return brandCN;
    }

    public void setBrandCN(String brandCN) {
        this.brandCN = brandCN;
    }

    public String getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(String brandModel) {
        this.brandModel = brandModel;
    }

    public String getNewVehicleFlag() {
        return newVehicleFlag;
    }

    public void setNewVehicleFlag(String newVehicleFlag) {
        this.newVehicleFlag = newVehicleFlag;
    }

    public String getFirstRegisterDate() {
        return firstRegisterDate;
    }

    public void setFirstRegisterDate(String firstRegisterDate) {
        this.firstRegisterDate = firstRegisterDate;
    }

    public String getChgOwnerFlag() {
        return chgOwnerFlag;
    }

    public void setChgOwnerFlag(String chgOwnerFlag) {
        this.chgOwnerFlag = chgOwnerFlag;
    }

    public String getChgOwnerDate() {
        return chgOwnerDate;
    }

    public void setChgOwnerDate(String chgOwnerDate) {
        this.chgOwnerDate = chgOwnerDate;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public String getInstitutionType() {
        return institutionType;
    }

    public void setInstitutionType(String institutionType) {
        this.institutionType = institutionType;
    }

    public String getUseProperty() {
        return useProperty;
    }

    public void setUseProperty(String useProperty) {
        this.useProperty = useProperty;
    }

    public VehicleModelInfo getVehicleModelInfo() {
        return vehicleModelInfo;
    }

    public void setVehicleModelInfo(VehicleModelInfo vehicleModelInfo) {
        this.vehicleModelInfo = vehicleModelInfo;
    }

    public String getTonnage() {
        return tonnage;
    }

    public void setTonnage(String tonnage) {
        this.tonnage = tonnage;
    }

    public String getWholeWeight() {
        return wholeWeight;
    }

    public void setWholeWeight(String wholeWeight) {
        this.wholeWeight = wholeWeight;
    }

    public String getRatedPassenger() {
        return ratedPassenger;
    }

    public void setRatedPassenger(String ratedPassenger) {
        this.ratedPassenger = ratedPassenger;
    }

    public String getRatedPassengerCapacity() {
        return ratedPassengerCapacity;
    }

    public void setRatedPassengerCapacity(String ratedPassengerCapacity) {
        this.ratedPassengerCapacity = ratedPassengerCapacity;
    }

    public String getReplacementValue() {
        return replacementValue;
    }

    public void setReplacementValue(String replacementValue) {
        this.replacementValue = replacementValue;
    }

    public String getUserReplacementValue() {
        return userReplacementValue;
    }

    public void setUserReplacementValue(String userReplacementValue) {
        this.userReplacementValue = userReplacementValue;
    }

    public String getRulePriceProvideType() {
        return rulePriceProvideType;
    }

    public void setRulePriceProvideType(String rulePriceProvideType) {
        this.rulePriceProvideType = rulePriceProvideType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getVoucherDate() {
        return voucherDate;
    }

    public void setVoucherDate(String voucherDate) {
        this.voucherDate = voucherDate;
    }

    public String getVoucherType() {
        return voucherType;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }

    public String getVoucherNum() {
        return voucherNum;
    }

    public void setVoucherNum(String voucherNum) {
        this.voucherNum = voucherNum;
    }

    public String getDrivingRegion() {
        return drivingRegion;
    }

    public void setDrivingRegion(String drivingRegion) {
        this.drivingRegion = drivingRegion;
    }

    public String getDrivenDistanceRange() {
        return drivenDistanceRange;
    }

    public void setDrivenDistanceRange(String drivenDistanceRange) {
        this.drivenDistanceRange = drivenDistanceRange;
    }

    public String getLastComId() {
        return lastComId;
    }

    public void setLastComId(String lastComId) {
        this.lastComId = lastComId;
    }

    public String getHistoryCompanyId() {
        return historyCompanyId;
    }

    public void setHistoryCompanyId(String historyCompanyId) {
        this.historyCompanyId = historyCompanyId;
    }

    public String getDriverInfoList() {
        return driverInfoList;
    }

    public void setDriverInfoList(String driverInfoList) {
        this.driverInfoList = driverInfoList;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }
}
