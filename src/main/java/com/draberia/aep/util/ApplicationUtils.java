/*
 * Static helpers that launch another installed app by package name, or a second app when the first
 * is absent, and open the system Bluetooth settings screen. Failures are reported with short
 * toasts rather than thrown.
 */
package com.draberia.aep.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

/*
 * 定义App应用与APP应用之间直接跳转等通用工具类。
 */

public class ApplicationUtils {
	/*
	 * 应用间互相跳转
	 */
	public static void betweenAppToApp(Context context, String packagename) {
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager
					.getLaunchIntentForPackage(packagename);
			// A null launch intent means the package is not installed or has no launchable
			// activity.
			if (intent == null) {
				Toast.makeText(context, "没有安装该应用！", Toast.LENGTH_SHORT).show();
			} else {
				context.startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the lookup or launch is reported through this toast.
			Toast.makeText(context, "打开应用失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/* 应用间互相跳转 (如第一packagename不存在，跳第二应用) */
	public static void betweenAppToApp(Context context, String packagename,
			String packagenameReserve) {
		try {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager
					.getLaunchIntentForPackage(packagename);
			Intent intentReserve = packageManager
					.getLaunchIntentForPackage(packagenameReserve);
			// The primary package wins whenever it resolves; the reserve is used only when the
			// primary is missing.
			if (intent == null && intentReserve != null) {
				context.startActivity(intentReserve);
			} else if (intent != null) {
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "没有安装该应用！", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "打开应用失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/* 打开蓝牙设置 */
	public static void startBluetooth(Context context) {

		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		// Only checks that the device has an adapter; it opens the settings screen and does not
		// turn Bluetooth on.
		if (mAdapter != null) {
			Intent mIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			context.startActivity(mIntent);
		} else {
			Toast.makeText(context, "没有找到蓝牙设备！", Toast.LENGTH_SHORT).show();
		}

	}
}
