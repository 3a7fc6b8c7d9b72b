/*
 * Shows the bundled license agreement in a WebView with agree and disagree buttons and a header
 * whose back and menu buttons are hidden. Agreeing writes "exit"=true to the AEP shared
 * preferences, starts SplashScreenActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes. onStart
 * reads the same flag, so once agreement is stored every later start of this screen forwards to
 * the splash screen at once. Disagreeing only shows a non-cancelable confirmation prompt.
 */
package com.draberia.exhihall.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.ui.PromptDialog;
import com.draberia.base.BaseActivity;
import com.draberia.exhihall.R;

/**
 * 用户许可协议
 */
public class LicenseAgreementActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = LicenseAgreementActivity.class.getName();
	
	Button agree_license_btn;
	Button disagree_license_btn;
	
	WebView license_agreement_wv;
	
	 View    mView           = null;
	 View    header_back    = null;
	 View    btn_help_header = null;   
	TextView tv_header_title = null; 
	
	 PromptDialog mPromptDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_agreement_ui);
		// Runs after setContentView because every lookup in initViews needs license_agreement_ui
		// to be inflated.
		initViews();
	}
	
	private void initViews()
	{
		titleView();
		initWebView();
		agree_license_btn = (Button)findViewById(R.id.agree_license_btn);
		disagree_license_btn = (Button)findViewById(R.id.disagree_license_btn);
		agree_license_btn.setOnClickListener(this);
		disagree_license_btn.setOnClickListener(this);
	}

	private void titleView()
	{
		mView        = findViewById(R.id.header_inf);
		header_back = mView.findViewById(R.id.img_btn_header_back);
		btn_help_header = mView.findViewById(R.id.img_btn_header_topmenu);
		tv_header_title  = (TextView) mView.findViewById(R.id.tv_header_title); 
		// Both header buttons are hidden, so the header offers no way out of the agreement.
		header_back.setVisibility(View.INVISIBLE);
		btn_help_header.setVisibility(View.INVISIBLE);
		tv_header_title.setText("掌中保许可使用协议");
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		license_agreement_wv = (WebView)findViewById(R.id.license_agreement_wv);
		WebSettings webSettings = license_agreement_wv.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// 不保存密码和表单数据
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		// The page comes from the app's assets, so it loads without a network.
		license_agreement_wv.loadUrl("file:///android_asset/licenseagreement.html");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.agree_license_btn) {
				Intent intent = new Intent();
				intent.setClass(getApplication(), SplashScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SharedPreferences pre  = getAEPSharedPreferences();
				// commit() writes synchronously, so the flag is stored before the splash starts
				// and onStart sees it on any return here.
				pre.edit().putBoolean("exit", true).commit();
            	startActivity(intent);
            	finish();
		} else if (id == R.id.disagree_license_btn) {
				// The question text goes in as the title and the message is left empty.
				showWaitingDialog("亲， 不同意 ‘ 使用协议 ’ 将无法继续使用软件哦， 相关问题请致电４００　０００　０００咨询。 您确认 ‘ 不同意 ’ 的操作吗？", "");
		}
	}
	
	public void showWaitingDialog(String title, String message) {
	        if (mPromptDialog != null && mPromptDialog.isShowing()) {
	            mPromptDialog.dismiss();
	        }

	        // A new dialog is built on each call, so a previous instance is never reused.
	        mPromptDialog = null;
	        mPromptDialog = new PromptDialog(this, R.style.WaitingDialog);
	        mPromptDialog.setTitle(title);
	        mPromptDialog.setMessage(message);
	        mPromptDialog.setCancelable(false);
	        mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	            	finish();
	            	if ((mPromptDialog != null) && (mPromptDialog.getContextKey() != null)) {
	            	}
	            }
	        });
	        mPromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	            }
	        });

	        mPromptDialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences sharedPreferences = getAEPSharedPreferences();
		// A null preferences object counts as not yet agreed, and the screen stays.
		if (sharedPreferences != null && sharedPreferences.getBoolean("exit", false)) {
			Intent intent = new Intent();
	    	intent.setClass(getApplication(), SplashScreenActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    	finish();
        }
	}
}
