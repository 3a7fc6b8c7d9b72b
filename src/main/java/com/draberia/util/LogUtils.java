/*
 * Sends debug messages to the platform log under one fixed tag.
 */
package com.draberia.util;

import android.util.Log;

public class LogUtils {
	public static final String TAG = "DrabeRia";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
