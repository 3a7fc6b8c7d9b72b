/*
 * Serializable description of a vehicle model: identity, brand and series, licence model code,
 * displacement, passenger capacity, prices and a usage remark. The fields are package-private
 * Strings, so same-package code can touch them directly and other code goes through the plain
 * getters and setters. Prices here are text, unlike the int replacement values in VehiclePrice, so
 * moving values between the two needs parsing or formatting.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

public class VehicleModelInfo implements Serializable {
	/**
	 * Fixed at 1L, so serialized instances remain readable across compatible changes to the field
	 * layout.
	 */
	private static final long serialVersionUID = 1L;
	//车型id
	String modelId;
	//车型名称
	String modelName;
	//系列
	String series;
	//品牌
     String brand;
    //车牌型号
	 String licenseModelCode;
	//排量
	 String displacement;
	//核定载客量
	 String ratedPassengerCapacity; 
	//牵引方式
	 String derailleurType;
	//折旧价格
	 String depreciationPrice;
	//新车购置价
	 String replacementValue;
	//车型代码
	 String modelCode;
	//使用备注
     String userRemark;
	public String getDisplacement() {
		return displacement;
	}
	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}
	public String getLicenseModelCode() {
		return licenseModelCode;
	}
	public void setLicenseModelCode(String licenseModelCode) {
		this.licenseModelCode = licenseModelCode;
	}
	public String getModelId() {
		return modelId;
	}
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	public String getDerailleurType() {
		return derailleurType;
	}
	public void setDerailleurType(String derailleurType) {
		this.derailleurType = derailleurType;
	}
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getRatedPassengerCapacity() {
		return ratedPassengerCapacity;
	}
	public void setRatedPassengerCapacity(String ratedPassengerCapacity) {
		this.ratedPassengerCapacity = ratedPassengerCapacity;
	}
	public String getModelCode() {
		return modelCode;
	}
	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}
	/**
	 * Kept as text, and the matching VehiclePrice field is also a String, so the value can be
	 * copied across without conversion.
	 */
	public String getDepreciationPrice() {
		return depreciationPrice;
	}
	public void setDepreciationPrice(String depreciationPrice) {
		this.depreciationPrice = depreciationPrice;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	/**
	 * Text here while VehiclePrice.replacementValue is an int, so a non-numeric value cannot be
	 * carried over directly.
	 */
	public String getReplacementValue() {
		return replacementValue;
	}
	public void setReplacementValue(String replacementValue) {
		this.replacementValue = replacementValue;
	}
	public String getUserRemark() {
		return userRemark;
	}
	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}
	
   
}
