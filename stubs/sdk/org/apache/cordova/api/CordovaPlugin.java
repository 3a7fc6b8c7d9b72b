/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.api.CordovaPlugin), written for this app:
 * only the members its plugins use or override.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    /** Called by the PluginManager once, when the plugin is first used. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Returns false for an action the plugin does not know; the page then gets INVALID_ACTION. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
