/*
 * Stores update-download state in SharedPreferences named after the package and launches the
 * installer for a downloaded APK. DOWN_TAG holds NO_DOWN, DOWNING, DOWNED or INSTALL.
 * UpdateActivity writes DOWNING and NO_DOWN from its download callbacks, and saveLastDownAPK
 * writes DOWNED together with the file path and the version code at download time. checkIsInstall
 * reads these values back and, if the rules hold, launches the install and marks INSTALL.
 */
package com.draberia.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draberia.util.PackageTools;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class UpdateUtils {
	private static final String TAG = "UpdateUtils";
	/**最后下载的文件地址**/
	public static final String LAST_DOWN_APK = "last_down_apk";
	
	/**旧的版本号**/
	public static final String OLD_VERSION  = "old_version";
	
	/**是否需要安装新版本  0 没下载或下载没成功,1 正在下载，2下载完了 3，安完了**/
	public static final String DOWN_TAG = "is_down";

	public static final int NO_DOWN = 0;
	
	public static final int DOWNING = 1;
	
	public static final int DOWNED  = 2;
	
	public static final int INSTALL = 3 ;
	
	/**
	 * 安装升级程序
	 * @param apkName 被检测的App文件名
	 */
	public static void setup(Context ctx,String apkName) {
		Log.w("UpdateUtils", "@@set up install");
		if (apkName == null) {
			showErrorMsg(ctx,"安装失败！");
		} else {
			Log.w("UpdateUtils", "@@set up install 0 ");
			File file = new File(apkName);
			if (!file.exists()) {
				showErrorMsg(ctx,"指定的文件不存在！");
			} else {
				Log.w("UpdateUtils", "@@set up install 1");
				// 解决文件权限问题
				String filePermissionCmd = "chmod 644 "
						+ file.getAbsolutePath();
				Log.i("zyl", "command = " + filePermissionCmd);
				try {
					Runtime.getRuntime().exec(filePermissionCmd);
				} catch (IOException e) {
					showErrorMsg(ctx,e.getMessage());
					return;
				}
				Log.d(TAG, file.getAbsolutePath() + "len: " + file.length());
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);			
				Log.w("UpdateUtils", "@@set up install over");
			}
		}
	}
	
	/**保存最后下载的地址**/
	public static void saveLastDownAPK(Context ctx,String lastApkName){
		// All three values are committed in a single edit, so the path, the version and DOWNED are
		// saved together.
		SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		sp.edit().putString(UpdateUtils.LAST_DOWN_APK, lastApkName)
				.putInt(UpdateUtils.OLD_VERSION,
						PackageTools.getVersonCode(ctx))
		.putInt(DOWN_TAG, DOWNED).commit();
	}
	
	/**获取最后下载的地址**/
	public static String getLastDownApk(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return sp.getString(LAST_DOWN_APK, null);
	}

	/**获取老的版本号**/
	public static int getOldVersion(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return sp.getInt(OLD_VERSION, 0);
	}
	/**获取是否已经下载新的版本**/
	public static int getIsNewDown(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		return sp.getInt(DOWN_TAG, NO_DOWN);
	}
	
	/**保存是否已经或正在下载新的版本**/
	public static void saveIsNewDown(Context ctx,int downTag){
		SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		sp.edit().putInt(DOWN_TAG, downTag).commit();
	}
	/**
	 * 检测是升级
	 * @param ctx
	 */
	public static boolean checkIsInstall(Context ctx){
		boolean result = false;
		int downTag = getIsNewDown(ctx);
		// Installs only if the app's version code is unchanged since the download, meaning the new
		// APK is not yet installed.
		if(downTag == DOWNED){
			int currentVersionCode = PackageTools.getVersonCode(ctx);
			int oldVersionCode = getOldVersion(ctx);
			if(currentVersionCode == oldVersionCode){
				String lastDownApk = getLastDownApk(ctx);
				if(!TextUtils.isEmpty(lastDownApk)){
					File lastDownApkFile = new File(lastDownApk);
					if(lastDownApkFile.exists()){
						Calendar c = Calendar.getInstance();
						long t = c.getTimeInMillis();
						long lastModify = lastDownApkFile.lastModified();
						// 3 * 60 * 1000 is 180,000 ms. Example: a file modified 2 minutes ago
						// gives 120,000 < 180,000, so the install runs; at 4 minutes it does not.
						// Returns true only on this path.
						if((t - lastModify) < 3 * 60 * 1000){
							//如果最后修改时间和最后下载版本时间不超3分钟，显示升级
							UpdateUtils.setup(ctx, lastDownApk);
							saveIsNewDown(ctx, INSTALL);
							result = true;
						}							
					}
				}
				
			}
		}
		return result;
	}
	
	/**
	 * The button casts ctx to Activity and finishes it, so ctx must be an Activity.
	 */
	public static void showErrorMsg(final Context ctx,String msg) {
		new AlertDialog.Builder(ctx).setTitle("升级提示")
				.setMessage(msg)
				.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((Activity) ctx).finish();							
							}
						}).show();	
	}
	
	public void showShortToast(Context ctx, String msg){
		Toast.makeText(ctx,msg , Toast.LENGTH_SHORT).show();
	}
}
