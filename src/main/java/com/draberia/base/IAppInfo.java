/*
 * Interface for querying app and MSM identity and versions, with default values given as
 * constants.
 */
package com.draberia.base;

public interface IAppInfo {

	String VERSION_CODE = "3";
	String VERIONS_NAME = "v0.03";
	String MSM_CODE = "2";
	String MSM_VNAME = "v0.02";
	String APP_ID = "fhbx";
	String APP_SERVER = "100";
	
	String getAppId();
	String getVersionCode();
	String getVersionName();
	String getMSMVCode();
	String getMSMVName();
	String getAppServer();
}
