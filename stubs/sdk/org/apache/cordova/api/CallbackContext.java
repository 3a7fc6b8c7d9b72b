/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.api.CallbackContext), written for this app:
 * only the members its plugins use.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /**
     * There is no finished check, so a second result after a final one is still sent; Cordova's
     * own CallbackContext drops it.
     */
    public void sendPluginResult(PluginResult pluginResult) {
        webView.sendPluginResult(pluginResult, callbackId);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }
}
