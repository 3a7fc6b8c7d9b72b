/*
 * Key strings shared across the app, mostly names for kinds of role configuration data, plus two
 * execution input keys.
 */
package com.draberia.aep.util;

/**
 * 存放全局变量
 */
public class GlobalData {
	// 角色配置信息(缓存)
	public static final String COMMON_CONFIG = "commonConfig";
	// 角色配置信息(删除)
	public static final String TEMP_CONFIG = "tempConfig";
	// 角色配置信息(新增)
	public static final String CREATE_CONFIG = "createConfig";
	// 角色配置信息(全量)
	public static final String ALL_CONFIG = "allConfig";
	// 全量基础信息接口中的关键字
	public static final String OTHER_CONFIG = "otherConfig";
	public static final String SIMPLE_CONFIG = "simpleConfig";
	
	public static final String EXECUTE_INPUT_QUOTE_INPUT = "quoteInput";
	public static final String EXECUTE_INPUT_MYJOB = "MyJob";
}
