/*
 * Shows one ad inside a WebView by building an HTML page from an inline template with the ad id
 * filled in, loading it, and letting the page's script report back through a JavaScript bridge.
 * The bridge shows or hides the view depending on what the page reports, and resizes the view to
 * the ad's aspect ratio across the screen width. Optional cancel or skip image buttons sit at the
 * top-right corner and forward taps to an AdWebViewListner. Link taps never navigate this view;
 * when clicks are enabled they open a separate WebviewActivity. The view's Context must be an
 * Activity, because screen metrics and UI-thread posting cast it to one.
 */
package com.draberia.aep.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.altalix.web.WebviewActivity;
import com.draberia.aep.zhanye.R;

import java.io.InputStream;

public class AdWebView extends WebView
{

	/**
	 * Here init() runs with the field defaults: mType is BTN_DEFAULT, adId is null and isClick is
	 * true. So no button is added, and the page loads with the text "null" as the ad id.
	 */
	public AdWebView(Context context) {
		super(context);
		init();
	}
	
	public AdWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The attributes are read before init() because init builds the button and loads the page
		// from these fields. Field initializers have already run after super(), so these
		// assignments override them.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdWebView);
		adId = ta.getString(R.styleable.AdWebView_adId);
		mType = ta.getInteger(R.styleable.AdWebView_btnType, BTN_DEFAULT);
        isClick = ta.getBoolean(R.styleable.AdWebView_isClick, true);
		ta.recycle();
		init();
	}
	
	/**
	 * Only init() reads this, so calling setBtnType after construction neither adds nor replaces a
	 * button.
	 */
	int mType = BTN_DEFAULT;
    boolean isClick = true;
	/**
	 * This value is inserted unquoted into the page script as a raw JavaScript expression. A new
	 * value takes effect only on the next loadAdUrl() call.
	 */
	String adId;
	public static int BTN_DEFAULT = 0;
	public static int BTN_CANCEL = 1;
	public static int BTN_SKIP = 2;
	
	public void setBtnType(int mType) {
		this.mType = mType;
	}
	
	public void setAdId(String adId) {
		this.adId = adId;
	}
	
	public static interface AdWebViewListner {
		public void cancel();
		public void skip();
	}
	
	AdWebViewListner mListner;
	public void setAdWebViewListner(AdWebViewListner l) {
		mListner = l;
	}
	
	/**
	 * These are the last content size the page reported. They are written on the bridge thread and
	 * read in the UI-thread runnable that resizes the view.
	 */
	int webviewContentWidth = 0;
	int webviewContentHeight = 0;
	
	boolean isOk = false;
	/**
	 * Keeps the content's aspect ratio at full screen width. Example: on a 1080x1920 screen with
	 * content 640x100, the width is 1079 and the height is 1080*100/640 = 168 after integer
	 * division. The caller must not pass w1 = 0.
	 */
	private int[] transferWH(int w1,int h1) {
		int[] wh = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
	    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
	    wh[0] = dm.widthPixels - 1;
	    wh[1] = dm.widthPixels * h1 / w1;
		// A very tall ad is clipped to the screen height rather than scaled down, so the ratio is
		// lost in that case.
		if (wh[1] > dm.heightPixels) {
			wh[1] = dm.heightPixels;
		}
		
		Log.w("AdWebView", "@@##the width height:" + wh[0] +" " + wh[1]);
		return wh;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		InputStream in = null;
		// Both button variants wrap the ImageView in a RelativeLayout that is added as a child of
		// this WebView. The alignment rules pin it to the top-right corner.
		if (mType == BTN_CANCEL) {
			final RelativeLayout layout = new RelativeLayout(getContext());
			ImageView button = new ImageView(getContext());
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel hides the ad itself before notifying the listener, while skip only
					// notifies and leaves visibility to the listener.
					AdWebView.this.setVisibility(View.GONE);
					if (mListner != null) {
						mListner.cancel();
					}
				}
			});
			try {
				in = this.getClass().getResourceAsStream("icon_cancel.png");
			    Bitmap bitmapImage = BitmapFactory.decodeStream(in);
			    if (bitmapImage != null) {
			    	button.setImageBitmap(bitmapImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		   
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addView(button,rl);
			addView(layout);
		}else if (mType == BTN_SKIP) {
			final RelativeLayout layout = new RelativeLayout(getContext());
			ImageView button = new ImageView(getContext());
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListner != null) {
						mListner.skip();
					}
				}
			});
			try {
				in = this.getClass().getResourceAsStream("icon_skip.png");
			    Bitmap bitmapImage = BitmapFactory.decodeStream(in);
			    if (bitmapImage != null) {
			    	button.setImageBitmap(bitmapImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp, so the visual offset differs between screen
			// densities.
			rl.rightMargin = 20;
			rl.topMargin = 20;
			rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addView(button,rl);
			addView(layout);
		}
		
		/*WebView access Baidu configuration */
		WebSettings ws = getSettings(); 
        ws.setDomStorageEnabled(true);  
        ws.setAppCacheEnabled(true);
        ws.setAppCacheMaxSize(1024 * 1024 * 8); //Set cache size, 8M  
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);  
        // JavaScript is required both for the template's ad script and for the ZZBAD bridge
        // callbacks.
        ws.setJavaScriptEnabled(true);  
        ws.setJavaScriptCanOpenWindowsAutomatically(true);  
      
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        // The name must match the window.ZZBAD calls inside the template in loadAdUrl.
        addJavascriptInterface(new JavaScriptInterface(), "ZZBAD");
        
        // clicked links are opened in WebviewActivity instead of this view
        setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
            	Log.v("Qunabao", "@@##the webview url :" + url);
            	// isClick can be set only from the XML attribute; no setter exists, so views built
            	// in code always open links.
            	if (isClick) {
                	if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(getContext(), WebviewActivity.class);
						intent.putExtra("url", url);
						getContext().startActivity(intent);
					}
				}
            	// Returning true always stops this view from following the link, even when isClick
            	// is false or the URL is empty, so those taps are simply dropped.
            	return true ;
            }
            @Override
            public void onPageFinished(WebView view, String url) {  
                
            };
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	Log.w("MainActivity", "@@##onReceivedError:" + errorCode +" " + failingUrl);
            	super.onReceivedError(view, errorCode, description, failingUrl);
            };
        });
        
        setWebChromeClient(new WebChromeClient() {
        	@Override
        	public void onReceivedTitle(WebView view, String title) {
        		super.onReceivedTitle(view, title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
        	}
		});

		// The page loads last, after the settings, the bridge and both clients are in place, so
		// the script's callbacks and link handling have targets.
		loadAdUrl();

	}
	
	/**
	 * The WebView calls these methods on a background thread, not the UI thread. That is why every
	 * view change here is posted through runOnUiThread.
	 */
	class JavaScriptInterface{
		
		@JavascriptInterface
		public void getContentFrame(String width, String height){
			Log.d("Main", "@@##getContentWidth");
			// Null or non-numeric sizes are logged and ignored. Width 0 is rejected because
			// transferWH divides by it. The height is accepted as given.
			if (width != null && height != null) {
				int w;
				int h;
				try {
					w = Integer.parseInt(width);
					h = Integer.parseInt(height);
				} catch (NumberFormatException e) {
					Log.w("Main", "@@##invalid content frame: " + width + " " + height);
					return;
				}
				if (w == 0) {
					return;
				}
				webviewContentWidth = w;
				webviewContentHeight = h;
				Log.d("Main", "@@##the webviewContentHeight: " + webviewContentWidth + " " + webviewContentHeight);
				((Activity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams vl = AdWebView.this.getLayoutParams();
				        // Only RelativeLayout and LinearLayout parents get resized; under any
				        // other parent the layout size stays as set. Subtracting 1 again means the
				        // width ends up at screen width minus 2, for example 1078 on a 1080-pixel
				        // screen.
				        if (vl instanceof RelativeLayout.LayoutParams) {
				        	RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) vl;
							int[] wh = transferWH(webviewContentWidth,  webviewContentHeight);
							rl.width = wh[0] - 1;
							rl.height = wh[1] - 1;
							setLayoutParams(rl);
						}else if (vl instanceof LinearLayout.LayoutParams) {
							LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) vl;
							int[] wh = transferWH(webviewContentWidth, webviewContentHeight);
							ll.width = wh[0] - 1;
							ll.height = wh[1] - 1;
							setLayoutParams(ll);
						}
					}
				});
			}
		}
		
		@JavascriptInterface
		public String getWH(){
			DisplayMetrics dm = new DisplayMetrics();
		    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm.widthPixels + "," + dm.heightPixels;
		}
		

		
		@JavascriptInterface
		public void getDIVContent(String content){
			final int visibility;
			if (!TextUtils.isEmpty(content)) {
				Log.w("Main", "@@##Result from content:"+content);
				visibility = View.VISIBLE;
			}else {
				Log.w("Main", "@@##Result from content:"+content);
				visibility = View.GONE;
			}
			((Activity)getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdWebView.this.setVisibility(visibility);
				}
			});
		}
	}
	
	public void loadAdUrl() {
		// Once the page is complete, the script restyles the first iframe and calls
		// getDIVContent("ok") then getContentFrame(width, height), or calls getDIVContent("fail")
		// when no iframe window exists. Every literal percent sign is written as %% because the
		// whole template goes through String.format.
		String adContent ="<html>\n<head>\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n    <meta name=\"HandheldFriendly\" content=\"True\">\n    <meta name=\"format-detection\" content=\"telephone=no\">\n    <meta name=\"viewport\"\n          content=\"width=device-width,height=device-height, minimum-scale=1.0, maximum-scale=1.0\">\n    <meta http-equiv=\"cleartype\" content=\"on\">\n    <!-- 请置于所有广告位代码之前 -->\n    <script type=\"text/javascript\" src=\"https://dup.baidustatic.com/js/zm.js\"></script>\n</head>\n<body>\n<!-- 广告位：首页广告 -->\n<div id=\"baidu_dup_1112433\">\n</div>\n<script type=\"text/javascript\">\n    document.getElementsByTagName(\"body\")[0].style.cssText = \"margin:0;padding:0;\";\n    (BAIDU_DUP = window.BAIDU_DUP || []).push(['fillAsync', %s, 'baidu_dup_1112433']);\n    document.onreadystatechange = subSomething;\n    function subSomething() {\n        if (document.readyState == \"complete\")\n        {\n            document.getElementsByTagName(\"iframe\")[0].style.cssText = \"height:100%%;width:100%%\";\n\n            var iframe = document.getElementsByTagName(\"iframe\")[0];\n            if (iframe && iframe.contentWindow) {\n                window.ZZBAD.getDIVContent(\"ok\");\n                var img = iframe.contentWindow.document.getElementsByTagName(\"img\")[0];\n                var body = iframe.contentWindow.document.getElementsByTagName(\"html\")[0];\n\n                if (img) {\n                    img.style.cssText = \"opacity: 0\";\n                    body.style.cssText = \"background:url('\" + img.src + \"') no-repeat top center;background-size:auto 100%%;height:100%%\";\n                }\n                var width = iframe.width;\n                var height = iframe.height;\n               window.ZZBAD.getContentFrame(width, height);\n            } else {\n                window.ZZBAD.getDIVContent(\"fail\");\n            }\n        }\n    }\n</script>\n</body>\n</html>";
		// The single %s is replaced by adId; a null adId becomes the text "null".
		String adContents =String.format(adContent, adId);
		loadData(adContents, "text/html", "UTF-8");
	}
}
