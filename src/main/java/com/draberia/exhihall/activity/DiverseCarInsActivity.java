/*
 * Shows a web flow in a WebView and turns special link targets into native actions. The start URL
 * comes from the URL extra or else a string resource, with bid appended from the stored
 * businessOffice preference. Every navigation passes through addFilterBB, which either runs the
 * native handler for the first of four resource marker strings the URL contains, or loads the URL
 * itself and records it in lastUrl. Load errors go through handler to a bundled error page, and a
 * waiting dialog covers each page load.
 */
package com.draberia.exhihall.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altalix.ui.WaitingDialog;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.exhihall.R;
import com.draberia.exhihall.util.Config;
import com.draberia.exhihall.util.PDFScanningUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class DiverseCarInsActivity extends BaseActivity {

	public final static String TAG = "DiverseCarInsActivity";
	

	public final static int MAX_CACHE_SIZE_BB = 5 * 1024;

	WebView mWebView;
	
	String mURL;
	
	WaitingDialog mWaitingDialog;
	
	// addFilterBB checks these in insertion order, and the first match wins; initViews fills the
	// list at its end.
	List<URLFilterHander> filterLists = new ArrayList<URLFilterHander>();
	
	
	public static final int MSG_ERROR_REQ = 0;
	
	// The error callback posts MSG_ERROR_REQ here, so localREQError runs as a later message on
	// this handler's thread instead of inside the callback.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR_REQ:
				localREQError(mWebView);
				break;
			default:
				break;
			}
		}
	};
	
	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.stopLoading();
			view.clearView();
			Message message = handler.obtainMessage(MSG_ERROR_REQ);
			message.sendToTarget();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the URL on its own; with the handlers
			// added in initViews, addFilterBB always returns true and does every load itself.
			return addFilterBB(view, url);
		}

		public void onPageFinished(WebView view, String url) {
			view.getSettings().setBlockNetworkImage(false);
			// initViews creates mWaitingDialog before the first load, so it is not null when page
			// callbacks run.
			mWaitingDialog.dismiss();
			super.onPageFinished(view, url);
		};

		public void onPageStarted(android.webkit.WebView view, String url,
				Bitmap favicon) {
			mWaitingDialog.show();
			super.onPageStarted(view, url, favicon);
		};

	};
	
	// Set only for URLs that addFilterBB loads itself, so it stays empty on the start page until
	// the first in-page navigation; refresh reloads it, and the error page uses it as its history
	// URL.
	String lastUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diverse_car_ins_ui);
		setHeaderInfo(this);
		initViews();
	}

	private void initViews() {
		boolean bHidenTitle = getIntent().getBooleanExtra("HidenTitle", false);
		if (bHidenTitle) {
			View in_info = findViewById(R.id.in_info);
			in_info.setVisibility(View.GONE);
			View l_title = findViewById(R.id.l_title);
			l_title.setVisibility(View.GONE);
		}
		mWebView = (WebView) findViewById(R.id.wb_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(MAX_CACHE_SIZE_BB);  
		mWebView.setWebViewClient(mWebViewClient);
		showWaitingDialog("正在加载数据", null);
		String intentUrl = getIntent().getStringExtra("URL");
		mURL = getResources().getString(R.string.diverse_car_info_url);
		if (intentUrl != null && intentUrl.length() > 0) {
			mURL = intentUrl;

		}
        SharedPreferences pre = getAEPSharedPreferences();
        String businessOffice = pre.getString("businessOffice", "");
        String loadUrl = mURL;
        // Picks ? or & by whether a query already exists: page with bid 12 becomes page?bid=12,
        // and page?a=1 becomes page?a=1&bid=12.
        if (businessOffice.length() > 0)
            loadUrl = mURL + (mURL.indexOf("?") < 0 ? "?" : "&") + "bid=" + businessOffice;
		Log.d(TAG, "loadUrl: " + loadUrl);
		mWebView.loadUrl(loadUrl);
		String string_bb_home_url = getResources().getString(R.string.string_bb_home_url);
		String string_bb_pdf_url = getResources().getString(R.string.string_bb_pdf_url);
		String string_bb_refresh = getResources().getString(R.string.string_bb_refresh);
		String string_bb_back = getResources().getString(R.string.string_bb_back);
		URLFilterHander urlFilterToHome = new URLFilterHander(string_bb_home_url) {
			@Override
			boolean handlerFilter(WebView webview,String url) {
				backToHome();
				return true;
			}
		};
		URLFilterHander urlFilterPDFScanning = new URLFilterHander(string_bb_pdf_url) {
			@Override
			boolean handlerFilter(WebView webview,String url) {
				// No page load follows a PDF link to dismiss the dialog, so it is closed here
				// before the full URL goes to PDFScanningUtil.
				mWaitingDialog.dismiss();
				PDFScanningUtil pdfscan = new PDFScanningUtil(DiverseCarInsActivity.this);
				pdfscan.startScanning(url);
				return true;
			}
		};
		URLFilterHander urlFilterToBack = new URLFilterHander(string_bb_back) {
			@Override
			boolean handlerFilter(WebView webview,String url) {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					backToHome();
				}
				return true;
			}
		};
		URLFilterHander urlFilterToRefresh = new URLFilterHander(string_bb_refresh) {
			@Override
			boolean handlerFilter(WebView webview,String url) {
				mWebView.loadUrl(lastUrl);
				return true;
			}
		};
		// Order matters: a URL that contains several markers triggers only the first of home, PDF,
		// back and refresh.
		filterLists.add(urlFilterToHome);
		filterLists.add(urlFilterPDFScanning);
		filterLists.add(urlFilterToBack);
		filterLists.add(urlFilterToRefresh);
	}
	
	//WebView可以后退时，按返回键回到上一个网页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * webview跳转过滤
	 */
	private boolean addFilterBB(WebView view, String url) {
		Log.i(TAG, "url:" + url);
		int i = 0;
		// With no filters registered, nothing is loaded, yet the URL is still recorded and true is
		// returned.
		if (filterLists.size() > 0) {
			// indexOf >= 0, with i fixed at 0, means the marker appears anywhere in the URL; the
			// handler's result is returned at once, so lastUrl keeps its old value.
			for (int j = 0; j < filterLists.size(); j++) {
				if (url.indexOf(filterLists.get(j).getFilterURL()) >= i)
					return filterLists.get(j).handlerFilter(view,url);
			}
			view.loadUrl(url);
		} 
		lastUrl = url;
		Log.i(TAG, "lastUrl:" + lastUrl);
		return true;
	}
	
	// Replaces any current dialog with a new one that cannot be cancelled, then shows it; the back
	// key is handled in the overridden onKeyDown, which stops loading, dismisses the dialog and
	// finishes the activity.
	public void showWaitingDialog(String title, String msg) {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
		mWaitingDialog = null;

		mWaitingDialog = new WaitingDialog(this, R.style.WaitingDialog) {
			public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mWebView.stopLoading();
					mWaitingDialog.dismiss();
					finish();
				}
				return super.onKeyDown(keyCode, event);
			};
		};
		mWaitingDialog.setTitle(title);

		mWaitingDialog.setMessage(msg);

		mWaitingDialog.setCancelable(false);
		mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				if (mWaitingDialog != null
						&& mWaitingDialog.getContextKey() != null) {

				}
			}
		});

		mWaitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		mWaitingDialog.show();
	}
	
	// Pairs a marker substring with an action. The class is non-static so handlers can reach the
	// activity, and the value handlerFilter returns becomes the answer of
	// shouldOverrideUrlLoading.
	public abstract class URLFilterHander {
		private String mURL;
		public URLFilterHander(String url){
			mURL = url;
		}
		public String getFilterURL(){
			return mURL;
		}
		abstract boolean handlerFilter(WebView webview,String url);
	}
	
private void localREQError(WebView webView){
        
        String localAdd = "";
        
        try {
            
            localAdd = new Config().getFromAssets(getApplication(), "404Error/error.html", "UTF-8");
            
            // Using the asset folder as base URL lets relative links in the error page resolve
            // there, and lastUrl becomes its history entry; any failure is only printed, which
            // leaves the cleared view.
            webView.loadDataWithBaseURL("file:///android_asset/404Error/", localAdd, "text/html", "UTF-8", lastUrl);
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        
    }

	/**
	 * 返回给insuranceActivity 销毁自己
	 */
	public void backToHome() {
		Intent intent = new Intent(this, InsuranceHomeActivity.class);
		// CLEAR_TOP finishes every activity above an existing InsuranceHomeActivity in the task,
		// including this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
