/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.CordovaWebViewClient), written for this app.
 * Posts onPageStarted / onPageFinished / onReceivedError to the activity's onMessage and, when a
 * page has loaded, gives it window.cordova (exec and callbackFromNative over _cordovaNative) and
 * fires its deviceready event.
 */
package org.apache.cordova;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaWebViewClient extends WebViewClient {
    static final String BRIDGE_JS = "if(!window.cordova){(function(){var cbs={},n=0;"
            + "window.cordova={exec:function(ok,fail,service,action,args){var id=service+(n++);"
            + "cbs[id]={ok:ok,fail:fail};_cordovaNative.exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,success,status,msg,keep){var cb=cbs[id];if(!cb)return;"
            + "var f=success?cb.ok:cb.fail;if(f)f(msg);if(!keep)delete cbs[id];}};"
            + "var e=document.createEvent('Events');e.initEvent('deviceready',false,false);"
            + "document.dispatchEvent(e);})();}";

    CordovaInterface cordova;
    CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        appView.postMessage("onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This stub injects its own window.cordova and fires deviceready after every page load;
        // Cordova's own client injects no script, and the page loads cordova.js itself.
        appView.sendJavascript(BRIDGE_JS);
        appView.postMessage("onPageFinished", url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", errorCode);
            data.put("description", description);
            data.put("url", failingUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appView.postMessage("onReceivedError", data);
    }
}
