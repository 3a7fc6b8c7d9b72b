/*
 * Holds one vehicle model record as returned by a model-library query: naming, VIN template,
 * launch time, several price variants, capacity and weight figures, and classification codes.
 * Every field is a public String with a matching getter and setter. Numbers such as prices,
 * displacement, seat count and weights therefore arrive as text and must be parsed by the caller.
 * The class has no validation or derived state; each accessor reads or writes its field directly.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 车型数据-车型库查询车型时的车型数据
 */
public class VehicleData implements Serializable{
	
	public String vehicleSource;//车型来源
	
	public String brandName;//品牌名称
	
	public String aliasName;//品牌别名
	
	public String familyName;//车系名称
	
	public String standardName ;//车型名称
	
	public String vinTemplet;//VIN码模板
	
	public String markTime;//上市时间
	
	/**
	 * Four separate prices are kept side by side: the dealer price with and without tax, and the
	 * analogy price with and without tax. Nothing here derives one from another, so each must be
	 * filled independently.
	 */
	public String price ;//车商报价
	
	public String analogyPrice;//(不含税)类比报价
	
	public String taxPrice ;//车商报价(含税)
	
	public String analogyTaxPrice;//(含税)类比报价
		
	/**
	 * A two-digit text code such as "01", so the leading zero matters and the value must not be
	 * stored or compared as an integer.
	 */
	public String pricetype;//						备注 类比报价类型（01：KNF表类型；02：人保表类型；03：非营业类型；04：营业类型；05：车商核价表）
	
	public String displacement;//排量
	
	public String modelCode;//车型代码
	
	public String seat;//核载人数

	/**
	 * The three cases are told apart only by the text "1", "2" and empty. Null and empty reach
	 * callers as different values, so a check for the hidden case has to handle both.
	 */
	public String gearBox;//变速箱型号,为1手动，为2自动,为空司机版界面不展示
	
	public String fullWeight;//综合质量kg
	
	/**
	 * Loads is in tonnes while fullWeight is in kilograms, so comparing them needs a factor of
	 * 1000. For example, loads "1.5" matches a fullWeight of 1500.
	 */
	public String loads;//								备注 载货质量，单位为吨
	
	public String institution;//							备注 设置管控单位数据
	
	public String modelId;
	
	public String useProps;//					备注 PD特征表 ID
	/**
	 * A text code "1" or "2" rather than a number or enum, so any other value passes through the
	 * setter unchecked.
	 */
	public String vehicleType;//										备注 这条车型用来计算的车辆种类(1:客车,2:货车)
	

    public String remark;//											备注地方
	

	public String getInstitution() {
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getUseProps() {
		return useProps;
	}

	public void setUseProps(String useProps) {
		this.useProps = useProps;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getVinTemplet() {
		return vinTemplet;
	}

	public void setVinTemplet(String vinTemplet) {
		this.vinTemplet = vinTemplet;
	}

	public String getAnalogyPrice() {
		return analogyPrice;
	}

	public void setAnalogyPrice(String analogyPrice) {
		this.analogyPrice = analogyPrice;
	}

	public String getVehicleSource() {
		return vehicleSource;
	}

	public void setVehicleSource(String vehicleSource) {
		this.vehicleSource = vehicleSource;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getTaxPrice() {
		return taxPrice;
	}

	public void setTaxPrice(String taxPrice) {
		this.taxPrice = taxPrice;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getAnalogyTaxPrice() {
		return analogyTaxPrice;
	}

	public void setAnalogyTaxPrice(String analogyTaxPrice) {
		this.analogyTaxPrice = analogyTaxPrice;
	}

	public String getGearBox() {
		return gearBox;
	}

	public void setGearBox(String gearBox) {
		this.gearBox = gearBox;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getLoads() {
		return loads;
	}

	public void setLoads(String loads) {
		this.loads = loads;
	}

	public String getMarkTime() {
		return markTime;
	}

	public void setMarkTime(String markTime) {
		this.markTime = markTime;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getPricetype() {
		return pricetype;
	}

	public void setPricetype(String pricetype) {
		this.pricetype = pricetype;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStandardName() {
		return standardName;
	}

	public void setStandardName(String standardName) {
		this.standardName = standardName;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public String getFullWeight() {
		return fullWeight;
	}

	public void setFullWeight(String fullWeight) {
		this.fullWeight = fullWeight;
	}

		
	

}
