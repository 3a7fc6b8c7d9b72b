package com.altalix.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altalix.ui.ShareActivity;
import com.altalix.utils.StringUtils;
import com.draberia.zzb.R;

import java.net.URLDecoder;

import org.json.JSONObject;

public class WebviewActivity extends Activity {
	private static final String TAG = "WebviewActivity";
	private TextView textview;
	private WebView webview;

	private TextView textview_back;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_view);
		url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		textview = (TextView) findViewById(R.id.title);
		textview.setText(title);

		textview_back = (TextView) findViewById(R.id.textview_back);
		// Hidden until onPageFinished finds history to go back to.
		textview_back.setVisibility(View.INVISIBLE);
		// 初始化 WebView
		initWebView();
	}

	private void initWebView() {
		webview = (WebView) findViewById(R.id.webview);
		// 初始化WebView设置
		WebSettings settings = webview.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);

		// 点击标题刷新Webview
		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the title clears the cache, including disk files, before reloading, so
				// the page is fetched again.
				webview.clearCache(true);
				webview.reload();
			}
		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v(TAG, "@@##the webview url :" + url);
				// The URL's query parameters come back as a JSONObject or null. When it is null,
				// start stays null and the URL is loaded normally.
				JSONObject obj = StringUtils.getScanURLParam(url);
				String start = null;
				if (obj != null) {
					start = obj.optString("start");
				}
				if (!TextUtils.isEmpty(start) && start.startsWith("zzb://")) {
					String type = obj.optString("type");
					if ("zzbShare".equals(type)) {
						String shareurl = obj.optString("url");
						Intent intent = new Intent(WebviewActivity.this,
								ShareActivity.class);
						try {
							// The share url is Base64-decoded with NO_PADDING, and title and
							// content are URL-decoded. If any decoding throws, the extras set so
							// far are kept and ShareActivity still starts.
							intent.putExtra("url", new String(Base64.decode(
									shareurl, Base64.NO_PADDING)));
							intent.putExtra(
									"title",
									URLDecoder
											.decode(obj.optString("title")));
							intent.putExtra("content", URLDecoder.decode(obj
									.optString("content")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				} else {
					view.loadUrl(url);
				}
				// Always true, so the WebView never loads the URL itself; the else branch above
				// loads it explicitly.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("WebviewActivity", "onPageFinished-->");

				// Rechecked after each page so the back label matches the current history.
				if (webview.canGoBack()) {
					textview_back.setVisibility(View.VISIBLE);
				} else {
					textview_back.setVisibility(View.INVISIBLE);
				}

			}
		});

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				Log.d("ANDROID_LAB", "TITLE=" + title);
				// The page's own title replaces the one from the intent.
				textview.setText(title);
			}
		});

		if (webview != null) {
			webview.loadUrl(url);
		}
	}

	public void closedClicked(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void goBackClicked(View view) {
		webview.goBack();
	}

	@Override
	public void onBackPressed() {
		// Back walks the web history first and closes the screen only when none is left.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

}
