/*
 * Supplies device identifiers and screen measurements, returning the shared "simulator" marker
 * when no identifier is available. getDeviceID chains getIMEI and then getMAC. Both screen methods
 * require the Context to be an Activity because they cast it.
 */
package com.altalix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.altalix.zzb.ZZBConfig;

public class DeviceUtils {

	public final static String simulator = "simulator";

	/**
	 * Falls back from the IMEI to the Wi-Fi MAC; if the MAC is also null the marker is returned,
	 * so the result is never null.
	 */
	public final static String getDeviceID(Context context) {
		String device_id = getIMEI(context);

		if (device_id.equals(simulator)) {
			device_id = getMAC(context);
		}

		if (device_id == null) {
			device_id = simulator;
		}

		return device_id;
	}

	/**
	 * Reads the stored auth code from the shared config under "user_auth_code".
	 */
	public final static String getAuthCode() {

		return ZZBConfig.getInstance().get("user_auth_code");

	}

	public final static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		
		// A null IMEI and an all-zero IMEI both become the marker, so callers only test one value.
		if (imei == null) {
			imei = simulator;
		}

		if (imei.equals("000000000000000")) {
			imei = simulator;
		}

		return imei;
	}

	public final static String getMAC(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取物理尺寸，以inch为单位的
	 */
	public static double getPhysicSize(Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// 得到宽度
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		// 得到高度
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 求开方
		double screenInches = Math.sqrt(x + y);

		System.out.println("Screen inches : " + screenInches);
		return screenInches;
	}

	/**
	 * 获取设备的像素密度
	 */
	public static float getDeviceDensity(Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		System.out.println("像素密度 : " + dm.density);
		return dm.density;

	}

}
