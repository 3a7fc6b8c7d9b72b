package com.draberia.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备能力
 */
public class PlatformTools {

	/**
	 * TelephonyManager.SIM_STATE_* of the device.
	 */
	public static int getSIMStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The state is read again on every call and never cached.
		return tm.getSimState();
	}

	/**
	 * A call can be placed only with a ready SIM card.
	 */
	public static boolean isCanPhone(Context context) {
		// Every other state, such as absent, locked or unknown, gives false.
		return getSIMStatus(context) == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isAvilible(Context context, String packageName) {
		return PackageTools.isInstallPackage(context, packageName);
	}
}
