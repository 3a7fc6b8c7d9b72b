package com.altalix.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shared helpers of the form pages.
 */
public class PagerHelper {

	/**
	 * Call this on the main thread; Toast.makeText throws on a thread without a Looper.
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
