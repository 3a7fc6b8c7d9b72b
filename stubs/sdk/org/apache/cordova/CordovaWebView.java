/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.CordovaWebView), written for this app: a
 * real android.webkit.WebView with the members the app uses. Pages reach the plugins through the
 * JavaScript object _cordovaNative (see CordovaWebViewClient for the page side), and plugin
 * results go back as cordova.callbackFromNative(...) calls evaluated in the page.
 */
package org.apache.cordova;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;
import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;

public class CordovaWebView extends WebView {
    private CordovaInterface cordova;
    private PluginManager pluginManager;
    private Handler handler = new Handler(Looper.getMainLooper());

    public CordovaWebView(Context context) {
        super(context);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        cordova = (CordovaInterface) context;
        pluginManager = new PluginManager(this, cordova);
        addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
    }

    /** The object the page calls; plugins run on the UI thread. */
    public class ExposedJsApi {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String arguments) {
            // Plugins run on the UI thread here, unlike Cordova, which runs them on the JavaScript
            // bridge thread that calls exec.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pluginManager.exec(service, action, callbackId, arguments);
                }
            });
        }
    }

    public void setPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /** Reads a start value from the activity's intent extras. */
    public String getProperty(String name, String defaultValue) {
        Bundle bundle = cordova.getActivity().getIntent().getExtras();
        if (bundle == null || bundle.get(name) == null) {
            return defaultValue;
        }
        return bundle.get(name).toString();
    }

    /** Loads the url after time milliseconds. */
    public void loadUrl(final String url, int time) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        }, time);
    }

    public Object postMessage(String id, Object data) {
        return pluginManager.postMessage(id, data);
    }

    public void sendJavascript(final String statement) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(statement, null);
            }
        });
    }

    /** A NO_RESULT answer only keeps the callback, so nothing is sent for it. */
    public void sendPluginResult(PluginResult result, String callbackId) {
        if (result.getStatus() == PluginResult.Status.NO_RESULT) {
            return;
        }
        sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getStatus().ordinal() + ","
                + result.getMessage() + "," + result.getKeepCallback() + ");");
    }

    public boolean backHistory() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public boolean startOfHistory() {
        return !canGoBack();
    }
}
