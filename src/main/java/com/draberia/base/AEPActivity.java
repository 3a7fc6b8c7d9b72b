/*
 * Base activity that gives subclasses toasts, one-button message dialogs, package-named shared
 * preferences, package contexts, and a callback form of startActivityForResult.
 * startForICompResult stores the callback under the request code it launches with, and
 * onActivityResult hands the matching result to that callback. The table is cleared in onDestroy,
 * so pending callbacks are dropped with the activity.
 */
package com.draberia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.Hashtable;

@SuppressLint({"WorldWriteableFiles", "WorldReadableFiles" })
public abstract class AEPActivity extends Activity {
	public static final String TAG = "AEPActivity";
	public static String PACKAGE_NAME = "com.draberia.exhihall";
	private Hashtable<String,ICompForResult > mICompResultHashMap;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mICompResultHashMap != null)
			mICompResultHashMap.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, 0).show();
	}

	// Shows nothing while the activity is finishing, and an exception from show is printed rather
	// than thrown. The confirm button only dismisses the dialog.
	public void showDialog(String text) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(text);
		dlg.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		try{
			if (!isFinishing()){
				dlg.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void showListenerDialog(String text, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(text);
		dlg.setNegativeButton("确认", onClickListener);
		try{
			if (!isFinishing()){
				dlg.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public SharedPreferences getAEPSharedPreferences(){
		return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	}

	// Returns null when the package context cannot be created.
	public Context getSharedContext() {
		Context friendContext = null;
		try {
			friendContext = createPackageContext(getPackageName(), 0x00000002);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return friendContext;
	}

	public static Context getSharedContext(Context context) {
		Context friendContext = null;
		try {
			friendContext = context.createPackageContext(context.getPackageName(), 0x00000002);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return friendContext;
	}
	
	// The request code is the absolute value of the intent's hash code, and the callback is keyed
	// by its decimal string; for example a hash of -42 gives request code 42 and key "42". A
	// second intent with the same hash replaces the earlier callback.
	public void startForICompResult(Intent intent,ICompForResult ICompForResult){
		if(mICompResultHashMap == null)
			mICompResultHashMap = new Hashtable<String,ICompForResult>();
		int hashCode = Math.abs(intent.hashCode());
		mICompResultHashMap.put(""+hashCode,ICompForResult);
		Log.d(TAG, "intent.hashCode():"+hashCode);
		super.startActivityForResult(intent, hashCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mICompResultHashMap != null){
			String key = ""+requestCode;
			ICompForResult IForResult = mICompResultHashMap.get(key);
			if(IForResult != null){
				mICompResultHashMap.remove(key);
				IForResult.onResult(resultCode,data);
			}else
				super.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}
}
