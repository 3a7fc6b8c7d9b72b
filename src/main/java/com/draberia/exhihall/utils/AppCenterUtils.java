package com.draberia.exhihall.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * The companion sign-in app (App Center).
 */
public class AppCenterUtils {

	/**
	 * Opens the App Center's login screen. It answers through onActivityResult with the
	 * "personInfo" and "headers" extras.
	 */
	public static void jumpToAppCenterLogin(Activity activity) {
		Intent intent = new Intent();
		// An explicit component, so only that app can answer. If it is not installed, the start
		// throws ActivityNotFoundException.
		intent.setComponent(new ComponentName("com.gemo.insurance2.activity",
				"com.gemo.insurance2.activity.LoginActivity"));
		// onActivityResult recognises this answer by request code 0.
		activity.startActivityForResult(intent, 0);
	}
}
