/*
 * Defines the string code for each coverage type, plus the compulsory cover and the vehicle tax.
 * Every base coverage except glass and the specified repair shop entry has a matching Ncf
 * constant.
 */
package com.draberia.aep.bean;

/**
 * Each code is a plain String, so spelling and case are part of the value.
 * InsureConfig.traslateMaxpayName identifies the glass coverage by its display name rather than by
 * GLASSINS.
 */
public class InsureConfigCodeConst {
	// 损失险
	public static final String VEHICLEDEMAGEINS = "VehicleDemageIns";
	// “NCF”为不计免赔的缩写
	// 不计免赔损失险
	public static final String NCFVEHICLEDEMAGEINS = "NcfVehicleDemageIns";
	// 第三者责任险
	public static final String THIRDPARTYINS = "ThirdPartyIns";
	// 不计免赔第三者责任险
	public static final String NCFTHIRDPARTYINS = "NcfThirdPartyIns";
	// 驾驶人
	public static final String DRIVERINS = "DriverIns";
	// 不计免赔驾驶人
	public static final String NCFDRIVERINS = "NcfDriverIns";
	// 乘客责任险
	public static final String PASSENGERINS = "PassengerIns";
	// 不计免赔乘客责任险
	public static final String NCFPASSENGERSINS = "NcfPassengerIns";
	// 不计免赔乘客责任险（code带两个字母s）
	public static final String NCFPASSENGERSSINS = "NcfPassengersIns";
	// 盗抢险
	public static final String THEFTINS = "TheftIns";
	// 不计免赔盗抢险
	public static final String NCFTHEFTINS = "NcfTheftIns";
	// 玻璃单独破碎险
	public static final String GLASSINS = "GlassIns";
	// 自燃损失险
	public static final String COMBUSTIONINS = "CombustionIns";
	// 不计免赔自燃损失险
	public static final String NCFCOMBUSTIONINS = "NcfCombustionIns";
	// 划痕险
	public static final String SCRATCHINS = "ScratchIns";
	// 不计免赔划痕险
	public static final String NCFSCRATCHINS = "NcfScratchIns";
	// 不计免赔涉水险
	public static final String NCFWADINGINS = "NcfWadingIns";
	// 涉水险(发动机进水后导致的发动机损坏险)
	public static final String WADINGINS = "WadingIns";
	// 指定修理厂
	public static final String SPECIFYINGPLANTCLA = "SpecifyingPlantCla";
	//交强险
	public static final String VEHICLECOMPULSORYINS = "VehicleCompulsoryIns";
	//车船税
	public static final String VEHICLETAX = "VehicleTax";
}
