package com.draberia.exhihall.pushMsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class Utils {

	/**
	 * A meta-data value of the application in the manifest, such as the push "api_key"; null when
	 * it is not there.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			// GET_META_DATA is needed, or metaData is left unfilled.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data.
			if (ai.metaData != null) {
				// A numeric meta-data value gives null, because Bundle.getString returns only
				// strings.
				value = ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the flag is stored when this returns.
		sp.edit().putBoolean("bind_flag", flag).commit();
	}
}
