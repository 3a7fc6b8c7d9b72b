/*
 * Shows a splash screen for about seven seconds and then opens LoginActivity. onCreate sizes the
 * logo, shows the package version and starts a background thread that posts one message every 200
 * ms to the handler. The handler moves a single checked box around a ring of six check boxes as a
 * progress indicator. When the thread's 35 ticks run out, or when the ad view reports a skip,
 * startLogin passes the incoming "from" extra on to the login screen and finishes this activity.
 */
package com.draberia.exhihall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.utils.DensityUtil;
import com.draberia.aep.view.AdWebView;
import com.draberia.base.AEPActivity;
import com.draberia.exhihall.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SplashScreenActivity extends AEPActivity {
	private CheckBox[] checkBoxArray;
	private CheckBox lastCheckBox;
	/**
	 * The timer thread sends one message per tick, so 35 ticks at 200 ms each give about 7 seconds
	 * before login opens.
	 */
	private int tick = 0; // 计时
	private int max_tick = 35;
	private int req_code_update = 100;
	/**
	 * Index of the next check box to light; the handler keeps it within 0..5.
	 */
	private int mIndex;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		dm = this.getResources().getDisplayMetrics();
		float density  = dm.density;//应用屏幕的逻辑密度
		int densityDPI = dm.densityDpi;//应用屏幕的逻辑密度(每英寸的点)
		Log.i("density", "density"+density+"   densityDPI:"+densityDPI);
		setContentView(R.layout.splashscreen);

		// The translucent status and navigation bars and the status-bar tint are applied only
		// above API 18, that is from KitKat on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			// 	configure the SystemBarTintManager
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true); // 显示状态栏颜色
		}

		AdWebView adWebView = (AdWebView)findViewById(R.id.adWebView);
		adWebView.setAdWebViewListner(new AdWebView.AdWebViewListner() {
			@Override
			public void skip() {
				startLogin();
			}
			@Override
			public void cancel() {

			}
		});

		ImageView logoIv = (ImageView)findViewById(R.id.iv_logo);
		// The logo takes two thirds of the screen width, e.g. a 1080 px wide screen gives 720 px,
		// centred horizontally.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				2*screenWidth/3, LayoutParams.FILL_PARENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		logoIv.setLayoutParams(ll);

		PackageManager pm = getPackageManager();
		PackageInfo pi;
		// If the package lookup fails, the exception is printed and the version label keeps its
		// layout text.
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			TextView versionnumber = (TextView) findViewById(R.id.versionNumber);
			if (pi != null) {
				String versionName = pi.versionName;
				versionnumber.setText("Version " + versionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both counters are reset before the timer thread starts, because the thread reads tick
		// and the handler reads mIndex.
		tick = 0;
		mIndex = 0;
		checkBoxArray = new CheckBox[6];
		checkBoxArray[0] = (CheckBox) findViewById(R.id.cb_start_1);
		checkBoxArray[1] = (CheckBox) findViewById(R.id.cb_start_2);
		checkBoxArray[2] = (CheckBox) findViewById(R.id.cb_start_3);
		checkBoxArray[3] = (CheckBox) findViewById(R.id.cb_start_4);
		checkBoxArray[4] = (CheckBox) findViewById(R.id.cb_start_5);
		checkBoxArray[5] = (CheckBox) findViewById(R.id.cb_start_6);

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (tick < max_tick) {
					// Views may only be changed on the main thread, so the thread only posts
					// messages and the handler does the check box updates.
					Message msg = handler.obtainMessage(req_code_update);
					msg.sendToTarget();
					tick++;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Keeps a splash that was skipped or closed from launching login again.
				if (!SplashScreenActivity.this.isFinishing()) {
					startLogin();
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// update progress indicator
			if (lastCheckBox != null) {
				// Clearing the previous box first means at most one box is checked at a time.
				lastCheckBox.setChecked(false);
			}

			lastCheckBox = checkBoxArray[mIndex];
			lastCheckBox.setChecked(true);

			mIndex++;

			// Wraps after the sixth box: ticks 0..5 light boxes 1..6, and tick 6 lights box 1
			// again.
			if (mIndex >= checkBoxArray.length)
				mIndex = 0;

			super.handleMessage(msg);
		}
	};

	private void startLogin() {
		DensityUtil.getInstance(this);

		SharedPreferences mSp = getAEPSharedPreferences();
		int newFuncs = mSp.getInt("newFuncs", 0);

		Intent mainIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
		// The "from" extra is copied as it stands, null if absent, so LoginActivity gets the same
		// origin value the splash was started with.
		mainIntent.putExtra("from", getIntent().getStringExtra("from"));
		startActivity(mainIntent);
		finish();
	}
}
