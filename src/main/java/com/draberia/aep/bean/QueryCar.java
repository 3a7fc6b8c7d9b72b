/*
 * Wraps a flat JSONObject of vehicle, owner, insured, proposer and policy-history fields and
 * exposes each field through a String getter. Every getter passes one fixed dotted key to
 * getValue. getValue returns the stored string, or an empty string when the key is missing or the
 * read throws JSONException, so a getter never hands back null. getQueryInfo combines four of
 * those reads into a list of labels, and toVehicleInfo copies load, weight, seat, displacement and
 * model values into a new VehicleInfo. The wrapped object is set once in the constructor and is
 * only read afterwards.
 */
package com.draberia.aep.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCar {
	/**
	 * May be null: length reports 0 in that case, but every getter reaches obj.has and so needs a
	 * non-null object.
	 */
	private JSONObject obj;
	
	/**
	 * Keeps the reference as given, so later changes made to the same JSONObject show up in every
	 * getter.
	 */
	public QueryCar(JSONObject obj){
		this.obj = obj;
	}
	
	/**
	 * Counts top-level keys and returns 0 instead of throwing when no object was supplied; for
	 * example, an object holding car.specific.vin and car.specific.model gives 2.
	 */
	public int length(){
		int len = 0;
		if(obj != null){
			len = obj.length();
		}
		return len;
	}
	
	/**
	 * Looks up key as one literal top-level name, so car.specific.vin is matched as that whole
	 * string, not as a nested path. A missing key yields the empty string, so callers cannot tell
	 * an absent field from one stored as "".
	 */
	public String getValue(String key){
		String value = "";
		try {
			if(obj.has(key)){
				value = obj.getString(key);
			}
		} catch (JSONException e) {
			// A JSONException from getString is printed and swallowed. value is still "" at that
			// point, so the caller gets the same result as for a missing key.
			e.printStackTrace();
		}
		return value;
	}
	
	public boolean requireIsFull;

	/**
	 * These public constants spell field names in camelCase, such as carSpecificModel, unlike the
	 * dotted form such as car.specific.model that the getters below pass to getValue.
	 */
	public static final String car_licenseType = "carSpecificLicenseType";//车辆小型或大类别
	public static final String car_userType = "carSpecificUserType";// 使用性质
	public static final String car_model = "carSpecificModel";//品牌型号
	public static final String car_remark = "carSpecificRemark";// 车型备注
	public static final String car_seats = "carModelSeats";// 核定载客
	public static final String car_ratedPassengerCapacity = "carSpecificRatedPassengerCapacity";//载客人数	
	public static final String car_displacementl  = "carModelDisplacement";// 排量
	public static final String car_fullLoad = "carModelFullLoad";//总质量 
	public static final String car_modelLoad = "carModelModelLoad";// 核定载质量	
	public static final String car_useProps = "carSpecificUseProps";//车的用途
		
	/**查询的上一家保险公司**/
	public String getLastComIds(){
		// Reads application.agoInsureCompany; like every getter below, it returns "" when that key
		// is absent.
		return getValue("application.agoInsureCompany");
	}
	public String getCarSpecificModel(){//品牌型号
		return getValue("car.specific.model");
	}
	public String getCarSpecificRemark(){//车型备注
		return getValue("car.specific.remark");
	}
	public String getCarSpecificRatedPassengerCapacity(){//核定载客
		return getValue("car.specific.ratedPassengerCapacity");
	}
	public String getCarSpecificEngineNum(){//发动机号码
		return getValue("car.specific.engineNum");
	}
	public String getCarSpecificRegDate(){//注册日期
		return getValue("car.specific.regDate");
	}
	public String getCarSpecificLicense(){//车牌号码
		return getValue("car.specific.license");
	}
	public String getCarOwnerName(){//车主姓名
		return getValue("car.owner.name");
	}
	public String getCarOwnerCertificate(){//车主证件类型
		return getValue("car.owner.certificate");
	}
	public String getCarOwnerIDNumber(){//车主证件号码
		return getValue("car.owner.IDNumber");
	}
	public String getCarSpecificVin(){//车架号码
		return getValue("car.specific.vin");
	}
	public String getCarModelBrandName(){//车型描述
		return getValue("car.model.brandName");
	}
	public String getInsuredName(){//被保险人姓名
		return getValue("insured.name");
	}
	public String getInsuredIDNumber(){//被保险人证件号码
		return getValue("insured.IDNumber");
	}
	public String getInsuredCertificate(){//被保险人证件类型
		return getValue("insured.certificate");
	}
	public String getProposerName(){//投保人姓名
		return getValue("proposer.name");
	}
	public String getProposerNumber(){//投保人证件号码
		return getValue("proposer.IDNumber");
	}
	public String getProposerCertificate(){//投保人证件类型
		return getValue("proposer.certificate");
	}
	public String getCarSpecificLicenseType(){//车辆种类
		return getValue("car.specific.licenseType");
	}
	public String getCarSpecificHaulage(){//载重（货车专用）
		return getValue("car.specific.haulage");
	}
	public String getCarSpecificNoLicenseFlag(){//未上牌
		return getValue("car.specific.noLicenseFlag");
	}
	public String getCarSpecificRiskFlag(){//标示（车险风险报告标示）
		return getValue("car.specific.riskFlag");
	}
	public String getCarSpecificLoanVehicleFlag(){//是否抵押车辆（Y表示这个车辆是抵押车辆）
		return getValue("car.specific.loanVehicleFlag");
	}
	public String getCarSpecificFleetFlag(){//是否车队标示（Y表示这个车辆是车队车辆）
		return getValue("car.specific.fleetFlag");
	}
	public String getCarSpecificFleetNo(){//车队编号
		return getValue("car.specific.fleetNo");
	}
	public String getCarSpecificPmQueryNo(){//共保平台查询单号
		return getValue("car.specific.pmQueryNo");
	}
	public String getCarSpecificLfDate(){//生效日（当车辆是车队模式时，车辆套餐生效日）
		return getValue("car.specific.lfDate");
	}
	public String getCarSpecificNoDamageYears(){//连续无验车年数
		return getValue("car.specific.noDamageYears");
	}
	public String getCarSpecificVehicleId(){//车架号
		return getValue("car.specific.vehicleId");
	}
	public String getCarSpecificRegisterAddress(){//车主地住址
		return getValue("car.specific.registerAddress");
	}
	public String getCarSpecificDrivingAddress(){//行驶证住址
		return getValue("car.specific.drivingAddress");
	}
	public String getCarSpecificDrivenDistance(){//行驶里程
		return getValue("car.specific.drivenDistance");
	}
	public String getCarSpecificDrivenDistanceRange(){//行驶里程范围（10万依上/10万以内）
		return getValue("car.specific.drivenDistanceRange");
	}
	public String getCarSpecificAliasName(){//车辆别名
		return getValue("car.specific.aliasName");
	}
	public String getCarSpecificAvgMileage(){//平均每月行驶里程数
		return getValue("car.specific.avgMileage");
	}
	public String getCarSpecificBodyColor(){//车身颜色
		return getValue("car.specific.bodyColor");
	}
	public String getApplicationCommercialLastInsureCo(){//商业险上年保险公司
		return getValue("application.commercial.lastInsureCo");
	}
	public String getApplicationIsSpecifyDriver(){//是否允许指定驾驶员
		return getValue("application.isSpecifyDriver");
	}
	public String getApplicationCommercialNum(){//商业险历年赔款次数
		return getValue("application.commercial.num");
	}
	public String getApplicationCompulsoryNum(){//交强险历年赔款次数
		return getValue("application.compulsory.num");
	}
	public String getApplicationCommercialClaimTimes(){//商业险出险次数
		return getValue("application.commercial.claimTimes");
	}
	public String getApplicationCompulsoryClaimTimes(){//交强险出险次数
		return getValue("application.compulsory.claimTimes");
	}
	public String getApplicationCommercialLastClaimSum(){//商业险上一次赔偿金额
		return getValue("application.commercial.lastClaimSum");
	}
	public String getApplicationCompulsoryLastClaimSum(){//交强险上一次赔偿金额
		return getValue("application.compulsory.lastClaimSum");
	}
	/**
	 * car.specific.price, car.specific.floatPrice and car.specific.depPrice are three distinct
	 * keys read by three getters, even though their labels say the same thing.
	 */
	public String getCarSpecificPrice(){//车价
		return getValue("car.specific.price");
	}
	public String getCarSpecificUseProps(){//车辆使用性质
		return getValue("car.specific.useProps");
	}
	public String getCarModelType(){//车型种类
		return getValue("car.model.type");
	}
	public String getCarModelLoad(){//核定载质量
		return getValue("car.model.modelLoad");
	}
	public String getCarSpecificFieldCar(){//是否销售车型（Y/N）
		return getValue("car.specific.fieldCar");
	}
	public String getApplicationCompulsoryEffectiveDate(){//交强险合同生效日期
		return getValue("application.compulsory.effectiveDate");
	}
	public String getApplicationCommercialEffectiveDate(){//商业险合同生效日期
		return getValue("application.commercial.effectiveDate");
	}
	public String getApplicationCompulsoryExpiryDate(){//交强险合同失效日期
		return getValue("application.compulsory.expiryDate");
	}
	public String getApplicationCommercialExpiryDate(){//商业险合同失效日期
		return getValue("application.commercial.expiryDate");
	}
	public String getCarModelDisplacement(){//排量
		return getValue("car.model.displacement");
	}
	public String getCarSpecificDrivingArea(){//行驶区域
		return getValue("car.specific.drivingArea");
	}
	/**
	 * The key is car.model.carModelDate, with the prefix repeated inside the field name, so data
	 * must use that exact spelling to be found.
	 */
	public String getCarModelDate(){//生产日期
		return getValue("car.model.carModelDate");
	}
	public String getCarSpecificIsNew(){//是否全新车（Y/N）
		return getValue("car.specific.isNew");
	}
	public String getCarSpecificIsPayOffLoan(){//是否还清按揭车上个险种（Y/N）
		return getValue("car.specific.isPayOffLoan");
	}
	public String getCarModelGearBox(){//变速箱类型
		return getValue("car.model.gearBox");
	}
	public String getCarSpecificLicenseColor(){//车牌颜色
		return getValue("car.specific.licenseColor");
	}
	public String getCarModelFamilyName(){//车系名称
		return getValue("car.model.familyName");
	}
	public String getCarSpecificGlassType(){//玻璃类型
		return getValue("car.specific.glassType");
	}
	public String getCarSpecificModelID(){//车型编码
		return getValue("car.specific.modelID");
	}
	public String getCarSpecificInsModelID(){//车型代码
		return getValue("car.specific.insModelID");
	}
	public String getCarSpecificFloatPrice(){//车价
		return getValue("car.specific.floatPrice");
	}
	public String getCarModelPower(){//功率
		return getValue("car.model.power");
	}
	public String getCarSpecificAnalogyPrice(){//车损车价（不含税）
		return getValue("car.specific.analogyPrice");
	}
	public String getCarSpecificAnalogyTaxPrice(){//车损车价（含税）
		return getValue("car.specific.analogyTaxPrice");
	}
	/**
	 * Reads car.specific.specialVehicleType; the key spells special, not the word that appears in
	 * the method name.
	 */
	public String getCarSpecificSpecificVehicleType(){//特殊车辆类型
		return getValue("car.specific.specialVehicleType");
	}
	public String getCarSpecificVehicularApplications(){//车辆使性质
		return getValue("car.specific.vehicularApplications");
	}
	public String getCarSpecificMaxPriceRate(){//最新新车购置价比率
		return getValue("car.specific.maxPriceRate");
	}
	public String getCarSpecificMinPriceRate(){//最新新车购置价比率
		return getValue("car.specific.minPriceRate");
	}
	public String getCarSpecificModelCode(){//车型代码
		return getValue("car.specific.modelCode");
	}
	/**
	 * Reads car.specific.licenseType, the same key as getCarSpecificLicenseType, so the two
	 * methods always return identical strings.
	 */
	public String getCarSpecificVehicleType(){//CI车辆类别
		return getValue("car.specific.licenseType");
	}
	public String getCarSpecificIneffectualDate(){//报废年限
		return getValue("car.specific.ineffectualDate");
	}
	public String getCarSpecificRejectDate(){//实际报废日期（否则”0”）
		return getValue("car.specific.rejectDate");
	}
	public String getCarSpecificLastCheckDate(){//上次验车日期
		return getValue("car.specific.lastCheckDate");
	}
	public String getCarSpecificTransferDate(){//转入日期（当车辆是转入车辆时，显示转入日期）
		return getValue("car.specific.transferDate");
	}
	public String getCarSpecificLicenseModelCode(){//车牌车型代码（针对计费车型）
		return getValue("car.specific.licenseModelCode");
	}
	public String getCarSpecificMadeFactory(){//制造厂
		return getValue("car.specific.madeFactory");
	}
	public String getCarSpecificUserType(){//核保车辆类型
		return getValue("car.specific.userType");
	}
	public String getCarSpecificIsSpecial(){//单台估价车辆Flag(Y/N)
		return getValue("car.specific.isSpecial");
	}
	public String getCarSpecificIsDanger(){//危险品运输车辆Flag
		return getValue("car.specific.isDanger");
	}
	public String getCarSpecificIsRob(){//高危车型标示（Y否则为N）
		return getValue("car.specific.isRob");
	}
	public String getCarSpecificModelAccuracy(){//车型匹配精准度
		return getValue("car.specific.modelAccuracy");
	}
	public String getCarModelVehicleOrigin(){//产地（1：进口，0：国产）
		return getValue("car.model.vehicleOrigin");
	}
	public String getCarSpecificIsAgriculture(){//农用型车辆（Y/N）
		return getValue("car.specific.isAgriculture");
	}
	public String getCarSpecificTaxPrice(){//含税车价
		return getValue("car.specific.taxPrice");
	}
	public String getCarSpecificDepPrice(){//车价
		return getValue("car.specific.depPrice");
	}
	public String getCarSpecificMaxPrice(){//厂家最高限价
		return getValue("car.specific.maxPrice");
	}
	public String getCarSpecificMinPrice(){//厂家最低限价
		return getValue("car.specific.minPrice");
	}
	public String getCarSpecificIsTransferCar(){//是否转入车辆（Y/N）
		return getValue("car.specific.isTransferCar");
	}
	public String getCarModelSeats(){//座位数
		return getValue("car.model.seats");
	}
	public String getCarSpecificTaxVehicleModeCode(){//税费车型代码
		return getValue("car.specific.taxVehicleModeCode");
	}
	public String getCarSpecificTaxVehicleModeName(){//税费车型代码名称
		return getValue("car.specific.taxVehicleModeName");
	}
	public String getCarSpecificVehicleRiskItemFactor(){//车辆风险因子
		return getValue("car.specific.vehicleRiskItemFactor");
	}
	public String getCarSpecificVehicleRiskWarningClaimItem(){//出险次数与警告等级对应Key
		return getValue("car.specific.vehicleRiskWarningClaimItem");
	}
	public String getCarSpecificVehicleRiskWarningInfo(){//车辆风险警告描述
		return getValue("car.specific.vehicleRiskWarningInfo");
	}
	public String getCarModelModelName(){//模糊匹配车型
		return getValue("car.model.modelName");
	}
	public String getCarSpecificModelName(){//模糊匹配车型名称
		return getValue("car.specific.modelName");
	}
	public String getCarSpecificAbsFlag(){//是否有制动系统
		return getValue("car.specific.absFlag");
	}
	public String getCarSpecificAlarmFlag(){//是否有倒车影像
		return getValue("car.specific.alarmFlag");
	}
	public String getCarSpecificAirbagNum(){//气囊数
		return getValue("car.specific.airbagNum");
	}
	public String getCarSpecificTotalVehicleWeight(){//算税总质量
		return getValue("car.specific.totalVehicleWeight");
	}
	public String getCarModelFullLoad(){//总质量
		return getValue("car.model.fullLoad");
	}
	/**
	 * Reads a top-level certificate key with no section prefix. It is separate from
	 * car.owner.certificate, insured.certificate and proposer.certificate.
	 */
	public String getCertificate(){
		return getValue("certificate");
	}
	
	
	
	/**
	 * Builds a list of labels for the vehicle fields that hold a value, checking brand/model, VIN,
	 * engine number and first registration date in that order. A field whose getter returns ""
	 * adds nothing, and when all four are empty the result is "".
	 */
	public String getQueryInfo(){//从前一步更新的查询信息（车辆信息）
		StringBuffer qiSb = new StringBuffer();
		String model = getCarSpecificModel();
		// The first label has no separator while each later one starts with 、. So with model, vin
		// and regDate present the result is 品牌型号、车架号、车辆初登日期, and with only vin present it is 、车架号.
		if(null != model && model.length()>0){
			qiSb.append("品牌型号");
		}
		
		String vin = getCarSpecificVin();
		if(null != vin && vin.length()>0){
			qiSb.append("、车架号");
		}
		
		String EngineNum = getCarSpecificEngineNum();
		if(null != EngineNum && EngineNum.length()>0){
			qiSb.append("、发动机号");
		}
		
		String RegDate = getCarSpecificRegDate();
		if(null != RegDate && RegDate.length()>0){
			qiSb.append("、车辆初登日期");
		}
		return qiSb.toString();
	}

	/**
	 * Creates fresh VehicleInfo and VehicleModelInfo objects on every call. Values are copied as
	 * strings, so an absent field becomes "" rather than null in the result.
	 */
	public VehicleInfo toVehicleInfo() {
		VehicleInfo vehicleInfo = new VehicleInfo();
		vehicleInfo.setTonnage(getCarModelLoad());
		vehicleInfo.setWholeWeight(getCarModelFullLoad());
		// licenseModelCode and, further down, modelCode are both filled from car.specific.model
		// rather than from the car.specific.licenseModelCode or car.specific.modelCode keys.
		vehicleInfo.setLicenseModelCode(getCarSpecificModel());
		vehicleInfo.setRatedPassenger(getCarModelSeats());
		vehicleInfo.setDisplacement(getCarModelDisplacement());
		// Writes the same value to licenseModelCode a second time, so dropping either of the two
		// calls leaves the result unchanged.
		vehicleInfo.setLicenseModelCode(getCarSpecificModel());
		vehicleInfo.setModelCode(getCarSpecificModel());
		// The same fixed "-2" model id goes on both the VehicleInfo and its nested
		// VehicleModelInfo, whatever obj contains.
		vehicleInfo.setModelId("-2");

		VehicleModelInfo vehicleModelInfo = new VehicleModelInfo();
		vehicleModelInfo.setModelId("-2");
		vehicleInfo.setVehicleModelInfo(vehicleModelInfo);

		return vehicleInfo;
	}
}
