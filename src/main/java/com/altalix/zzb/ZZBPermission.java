/*
 * Holds one function-permission record as a plain bean, plus constants for feature names, switch
 * results and the visibility of a content view. Each accessor only stores or returns its field. No
 * method here reads the constants or checks a field against them, so any meaning given to the int
 * codes comes from callers.
 */
package com.altalix.zzb;

/**
 * 应用内容权限实体
 */
public class ZZBPermission {
	/**
	 * These are feature name codes kept as strings. Nothing in this class compares them with the
	 * name field.
	 */
	public static final String PERMISISION_NAME_GYSSL = "GYSSL";
	public static final String PERMISISION_NAME_CLLLPZ = "CLLLPZ";
	public static final String PERMISISION_NAME_WZSFZXX = "WZSFZXX";
	public static final String PERMISISION_NAME_QZDQSFZ = "QZDQSFZ";
	public static final String PERMISISION_NAME_QNBYW = "QNBYW";
	public static final String PERMISISION_NAME_YCXGXR = "YCXGXR";
	public static final String PERMISISION_NAME_TB20 = "TB20";
	public static final String PERMISSION_NAME_KSXB = "KSXB";
	public static final String PERMISSION_NAME_MKCS = "MKCS";
	public static final String PERMISSION_NAME_CRM = "CRM";
	public static final String PERMISSION_NAME_XLD = "MLD";

	/**
	 * Result codes start at zero for unknown, so an int field that has never been set reads as
	 * unknown.
	 */
	public static final int RESULT_UNKONW = 0;// 未知
	public static final int RESULT_OPEN = 1;// 已经开启
	public static final int RESULT_CLOSE = 2;// 已经关闭

	/**
	 * These visibility states run from hidden to fully usable. Zero means not visible, which is
	 * also what above_status holds before its setter runs.
	 */
	public static final int ABOVE_STATUS_UNABLE = 0;//内容视图不可见
	public static final int ABOVE_STATUS_INVISIABLE = 1;//内容视图可见但不可点击
	public static final int ABOVE_STATUS_VISIABLE = 2;//内容视图可见可点击
	
	/* 功能权限表中的字段 */
	/**服务提供者个数*/
	private int providerCount;
	/**功能名称*/
	private String name;
	/**功能id*/
	private String functional_id;
	/**模块id*/
	private String module_id;
	/**功能标记*/
	private String agent_id_flag;
	/**功能状态*/
	private int functional_status;
	/**多个服务提供者时是否可用*/
	private int functional_count_status;
	/**提示信息1*/
	private String start_remark;
	/**提示信息2*/
	private String stop_remark;
	/**
	 * Meant to hold one of the ABOVE_STATUS values, but the setter stores any int without checking
	 * that it falls in the range 0 to 2.
	 */
	private int above_status;
	
	public int getProviderCount() {
		return providerCount;
	}
	public void setProviderCount(int providerCount) {
		this.providerCount = providerCount;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFunctional_id() {
		return functional_id;
	}
	public void setFunctional_id(String functional_id) {
		this.functional_id = functional_id;
	}
	public String getModule_id() {
		return module_id;
	}
	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}
	public String getAgent_id_flag() {
		return agent_id_flag;
	}
	public void setAgent_id_flag(String agent_id_flag) {
		this.agent_id_flag = agent_id_flag;
	}
	public int getFunctional_status() {
		return functional_status;
	}
	/**
	 * Stored as a raw int with no checking, so any value the caller passes is kept as given.
	 */
	public void setFunctional_status(int functional_status) {
		this.functional_status = functional_status;
	}
	public int getFunctional_count_status() {
		return functional_count_status;
	}
	public void setFunctional_count_status(int functional_count_status) {
		this.functional_count_status = functional_count_status;
	}
	public String getStart_remark() {
		return start_remark;
	}
	public void setStart_remark(String start_remark) {
		this.start_remark = start_remark;
	}
	public String getStop_remark() {
		return stop_remark;
	}
	public void setStop_remark(String stop_remark) {
		this.stop_remark = stop_remark;
	}
	public int getAbove_status() {
		return above_status;
	}
	public void setAbove_status(int above_status) {
		this.above_status = above_status;
	}
}
