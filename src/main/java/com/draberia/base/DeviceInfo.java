/*
 * Static helpers that report device facts from android.os.Build and the display.
 */
package com.draberia.base;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {
	
	private static String mScreenSize;

	public static String getOSName() {
		return "Android";
	}
	
	public static String getBrand() {
		return android.os.Build.BRAND;
	}

	public static String getModel() {
		return android.os.Build.MODEL ;
	}

	public static String getSDKVersion() {
		return android.os.Build.VERSION.SDK ;
	}
	
	public static String getIMEI(Context conetxt) {
		return "";
	}
	
	public static String getIMSI(Context context) {
		return ""; 
	}
	
	public static String getDeviceId(Context context) {
		return "";
	}
	
	public static String getScreenSize(Activity context){
		// Measures the default display once and caches "width*height" in a static field, for
		// example "1080*1920"; later calls return the cached value for any activity passed in.
		if(mScreenSize == null){
			DisplayMetrics dm = new DisplayMetrics();    
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);    
			mScreenSize = dm.widthPixels + "*" + dm.heightPixels;
		}
		
		return mScreenSize;
	}
}
