/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.CordovaActivity), written for this app:
 * only the members its activities call or override. Properties are the intent's extras.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.apache.cordova.api.CordovaInterface;

public class CordovaActivity extends Activity implements CordovaInterface {
    public static String TAG = "CordovaActivity";

    protected CordovaWebView appView;
    protected boolean cancelLoadUrl = false;
    protected boolean keepRunning = true;

    public void init() {
        CordovaWebView webView = new CordovaWebView(this);
        init(webView, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
    }

    public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
        appView = webView;
        appView.setWebViewClient(webViewClient);
        appView.setWebChromeClient(webChromeClient);
        setContentView(appView);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public void setIntegerProperty(String name, int value) {
        getIntent().putExtra(name, value);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || bundle.get(name) == null) {
            return defaultValue;
        }
        return Boolean.valueOf(bundle.get(name).toString());
    }

    public void loadUrl(String url) {
        // appView is null until init() runs, so calling this first throws a NullPointerException
        // in this stub; Cordova's own loadUrl calls init() itself in that case.
        appView.loadUrl(url);
    }

    public void loadUrl(String url, int time) {
        appView.loadUrl(url, time);
    }

    /** This stand-in has no splash screen. */
    protected void showSplashScreen(int time) {
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public boolean backHistory() {
        return appView.backHistory();
    }

    public void sendJavascript(String statement) {
        appView.sendJavascript(statement);
    }

    public void postMessage(String id, Object data) {
        appView.postMessage(id, data);
    }

    /** Messages the subclasses do not handle end here. */
    @Override
    public Object onMessage(String id, Object data) {
        // Every message id gets null here and nothing else happens; Cordova's own CordovaActivity
        // acts on some ids, such as "exit", which finishes the activity.
        return null;
    }
}
