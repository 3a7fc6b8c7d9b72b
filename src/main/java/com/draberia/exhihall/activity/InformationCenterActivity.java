/*
 * Shows a web page in a WebView inside the app's common header layout. The page address comes from
 * the "URL" intent extra when that is non-empty, otherwise from the diverse_car_info_url string
 * resource. A stored businessOffice value, when present, is added as a bid query parameter. Links
 * open in the same WebView, and the back key walks its history before leaving the screen.
 */
package com.draberia.exhihall.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.exhihall.R;

public class InformationCenterActivity extends BaseActivity {
	public static final String TAG = InformationCenterActivity.class.getName();
	WebView mWebView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diverse_car_ins_ui);
		// setHeaderInfo comes after setContentView, so the header views it works on already exist.
		setHeaderInfo(this);
		initViews();
	}

	private void initViews() {

		//判断标题栏是否需要隐藏
		boolean bHidenTitle = getIntent().getBooleanExtra("HidenTitle",false);
		// When the HidenTitle extra is true, both in_info and l_title are removed from the layout
		// with GONE, so they take up no space.
		if(bHidenTitle) {
			View in_info = (View) findViewById(R.id.in_info);
			in_info.setVisibility(View.GONE);
			View l_title = (View) findViewById(R.id.l_title);
			l_title.setVisibility(View.GONE);
		}

		mWebView = (WebView) findViewById(R.id.wb_webview);
		// The client must be set before loadUrl so that link handling applies from the first page.
		mWebView.setWebViewClient(mWebViewClient);
		
		String intentUrl = getIntent().getStringExtra("URL");
		String url = getResources().getString(R.string.diverse_car_info_url);
		// A null or empty extra keeps the resource default.
		if(intentUrl != null && intentUrl.length() > 0){
			url = intentUrl;
		}
		WebSettings setting = mWebView.getSettings();
		// JavaScript is off by default in WebView, so pages that need scripts would not run
		// without this.
		setting.setJavaScriptEnabled(true);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置优先级
		SharedPreferences pre = getAEPSharedPreferences();
		// An empty default means a missing preference adds no query parameter.
		String businessOffice = pre.getString("businessOffice", "");
		String loadUrl = url;
		// The URL is assumed to carry no query string of its own.
		if(businessOffice.length() > 0){
			// For example, a url ending in /info with businessOffice 12 loads /info?bid=12.
			loadUrl = url + "?bid=" + businessOffice;
		}
		Log.d(TAG, "loadUrl: " + loadUrl);
		mWebView.loadUrl(loadUrl);
	}

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears any block on network images once loading ends, so images left out of the page
			// are fetched.
			view.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while the WebView has history; only on its first page
		// does the key fall through and close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
