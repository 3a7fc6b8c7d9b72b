package com.draberia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 应用包信息
 */
public class PackageTools {

	public static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 loads no extra data, such as signatures or permissions.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returned only when the app's own package name is not found.
		return null;
	}

	public static int getVersonCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * Whether a package of that name is installed on the device.
	 */
	public static boolean isInstallPackage(Context context, String packageName) {
		try {
			// Only whether the lookup succeeds matters; the returned info is dropped.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The signing certificates of this app as hex text, or null when they cannot be read.
	 */
	public static String getSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (Signature signature : info.signatures) {
				// The certificates' hex texts are joined with no separator, so an app with several
				// signers gets one long string.
				sb.append(signature.toCharsString());
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
