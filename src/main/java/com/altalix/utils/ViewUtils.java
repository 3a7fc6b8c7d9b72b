/*
 * Shows a message dialog whose confirm button only dismisses it. The dialog is not shown if ctx is
 * not an Activity or the activity is finishing; such errors are logged.
 */
package com.altalix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ViewUtils {


	public static void showDialog(Context ctx, String text) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
		dlg.setMessage(text);
		dlg.setNegativeButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		try {
			if(!((Activity) ctx).isFinishing())dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
