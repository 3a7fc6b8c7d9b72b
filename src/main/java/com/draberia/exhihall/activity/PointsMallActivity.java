/*
 * Opens the points mall in a WebView for the signed-in account. The address is built from the
 * integral_host config value plus the account name and eid. Link clicks are checked against
 * filterLists, and a URL containing a filter's string is handed to that filter; the only filter
 * here sends the user back to the home screen. The filter is added after the first load starts, so
 * it applies only to later link clicks.
 */
package com.draberia.exhihall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altalix.zzb.ZZBConfig;
import com.draberia.base.BaseActivity;
import com.draberia.exhihall.R;

import java.util.ArrayList;
import java.util.List;

public class PointsMallActivity extends BaseActivity {

	WebView mWebView;
	
	private SharedPreferences pre;
	
	/**
	 * Checked in order by the WebView client. While it is empty, every link click is swallowed
	 * without loading.
	 */
	List<URLFilterHander> filterLists = new ArrayList<URLFilterHander>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_mall);
		initViews();
	}

	private void initViews() {
		ZZBConfig config= ZZBConfig.getInstance(this);
		String accountId = config.get("username");
		config.get("businessOffice");
		String eid = config.get("eid");
		String integral_host = config.get("integral_host");
		String url = integral_host+"mobile/eProList?accountId="+accountId+"&eid="+eid;
		Log.i("PointsMall",url);
		mWebView = (WebView) findViewById(R.id.webView);
		// Loads the mall from the network rather than the cache, with JavaScript and zoom controls
		// enabled.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		//设置允许继续加页面内容
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (filterLists.size() > 0) {
					for ( int i = 0;i<PointsMallActivity.this.filterLists.size(); i++) {
						// Matching uses indexOf >= 0, so a filter string found anywhere in the URL,
						// including at index 0, counts as a match. A URL that misses the first filter is
						// loaded before later filters are checked.
						if (url.indexOf(PointsMallActivity.this.filterLists.get(i).getFilterURL()) >= 0) {
							return PointsMallActivity.this.filterLists.get(i).handlerFilter(view, url);
						} else {
							view.loadUrl(url);// 向当前页面继续加载URL
						}
					}
				} 
				// Returning true tells the WebView that the client handled the URL itself.
				return true;
			}

			
		});
		
		mWebView.setWebChromeClient(new WebChromeClient());
		
		webHtml(url);
		
		String string_bb_home_url = getResources().getString(R.string.string_bb_home_url);
		// Matches the home address held in string resources; returning true stops the WebView from
		// loading it.
		URLFilterHander urlFilterToHome = new URLFilterHander(string_bb_home_url){
			@Override
			boolean handlerFilter(WebView webview, String url) {
				backToHome();
				return true;
			}
		};
		
		filterLists.add(urlFilterToHome);
		
	}


	/**
	 * Any exception from loadUrl is dropped, so a failed load here leaves the page empty.
	 */
	private void webHtml(String url) {
		// 向页面加载url地址
		try {
			mWebView.loadUrl(url);
		} catch (Exception e) {
		}
	}
	
	public void backToHome() {
		Intent intent = new Intent(this, InsuranceHomeActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP：若目标Activity已在当前任务栈中，则关闭其上的所有Activity并把intent交给它
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	

	
	/**
	 * Pairs a substring to look for in URLs with the action for matching URLs. Its handlerFilter
	 * result is returned from shouldOverrideUrlLoading.
	 */
	public abstract class URLFilterHander {
		public URLFilterHander(String url) {
			mURL = url;
		}
		
		private String mURL;
		
		public String getFilterURL (){
			return mURL;
		}
		
		abstract boolean handlerFilter(WebView webview,String url);
	}
}
