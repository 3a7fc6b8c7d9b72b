package com.draberia.exhihall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draberia.util.PackageTools;
import com.draberia.aep.zhanye.BaseActivity;

public class ShowIntroduceActivity extends BaseActivity {
    public static final String KEY_NEW_FUNCS_UI = "newFuncs";
    private static final String tag = ShowIntroduceActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView mWebView = new WebView(this);
        mWebView.loadUrl("file:///android_asset/ZZBWeb/zzb-intro/android.html");
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient() {
    
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.w(tag, "@@##url :" + url);
                
                if (url.startsWith("start://")) {
                   hasShow(KEY_NEW_FUNCS_UI, PackageTools.getVersonCode(
                           ShowIntroduceActivity.this));
                   startLogin();
                }
                // Returning true for every URL keeps the WebView from loading any link itself.
                return true;
            }
    
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
    
        });
    }
    private void hasShow(String key, int versionCode) {
        SharedPreferences sp = this.getAEPSharedPreferences();
        // commit writes synchronously, so the stored version code is in place before login starts.
        sp.edit().putInt(key, versionCode).commit();
    }
    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", this.getIntent().getStringExtra("from"));
        startActivity(intent);
        finish();
    }
}
