/*
 * Holds the price state for one vehicle: purchase price, new-vehicle flag, allowed insured-amount
 * range, replacement value before and after user edits, last depreciation, and two flags. The
 * range bounds and replacement values are ints, so any that are unset read as 0. The setters store
 * values as given, without comparing them to the min and max bounds.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 
 * 车辆价格查询
 * Description : 车辆价格查询
 */
public class VehiclePrice implements Serializable{
 
	private static final long serialVersionUID = 1L;

	//购置价格
	String vechiclePrice;
	
	//新车标记
	String newVehicleFlag;
	
	//最小保险金额
	int minReplacementValue;
	
	//最大保险金额
	int  maxReplacementValue;
	
	//车型来源(1,号码真实  2,免费车型  3,车型库返回车型)
	String rulePriceProvideType;
	
	//重置价
	int replacementValue;
	
	//用户修改后的重置价
	int  userReplacementValue;
	
	//上一次投保折旧率
	public String depreciationPrice;
	
	//价格是否允许自由浮动
	boolean isFloatPriceUnlimited;
	
	/**
	 * The JavaBean property name is floatPriceUnlimited, because the accessors drop the "is"
	 * prefix of the field name.
	 */
	public boolean isFloatPriceUnlimited() {
		return isFloatPriceUnlimited;
	}

	public void setFloatPriceUnlimited(boolean isFloatPriceUnlimited) {
		this.isFloatPriceUnlimited = isFloatPriceUnlimited;
	}

	public String getDepreciationPrice() {
		return depreciationPrice;
	}

	public void setDepreciationPrice(String depreciationPrice) {
		this.depreciationPrice = depreciationPrice;
	}
	
	//价格是否发生修改
	public boolean isChanged=false;

	/**
	 * Static accessor for the class's serialization version, which always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getMinReplacementValue() {
		return minReplacementValue;
	}

	public void setMinReplacementValue(int minReplacementValue) {
		this.minReplacementValue = minReplacementValue;
	}

	public int getMaxReplacementValue() {
		return maxReplacementValue;
	}

	public void setMaxReplacementValue(int maxReplacementValue) {
		this.maxReplacementValue = maxReplacementValue;
	}

	public int getReplacementValue() {
		return replacementValue;
	}

	public void setReplacementValue(int replacementValue) {
		this.replacementValue = replacementValue;
	}

	public String getNewVehicleFlag() {
		return newVehicleFlag;
	}

	public void setNewVehicleFlag(String newVehicleFlag) {
		this.newVehicleFlag = newVehicleFlag;
	}

	public String getVechiclePrice() {
		return vechiclePrice;
	}

	public void setVechiclePrice(String vechiclePrice) {
		this.vechiclePrice = vechiclePrice;
	}

	public String getRulePriceProvideType() {
		return rulePriceProvideType;
	}

	public void setRulePriceProvideType(String rulePriceProvideType) {
		this.rulePriceProvideType = rulePriceProvideType;
	}

	/**
	 * Kept apart from replacementValue, so the original replacement value and the user-modified
	 * one can both be held, for example 120000 and 110000.
	 */
	public int getUserReplacementValue() {
		return userReplacementValue;
	}

	public void setUserReplacementValue(int userReplacementValue) {
		this.userReplacementValue = userReplacementValue;
	}

	public boolean isChanged() {
		return isChanged;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

}
