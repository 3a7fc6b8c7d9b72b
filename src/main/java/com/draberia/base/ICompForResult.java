/*
 * Callback receiving a result code, matching Activity's RESULT_OK or RESULT_CANCELED values, and
 * an Intent.
 */
package com.draberia.base;

import android.content.Intent;

public interface ICompForResult {

	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
	
	public void onResult(int result, Intent data);
}
