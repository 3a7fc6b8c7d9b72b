/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.CordovaChromeClient), written for this app:
 * a plain WebChromeClient (the bridge goes through CordovaWebView's _cordovaNative object).
 */
package org.apache.cordova;

import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaChromeClient extends WebChromeClient {
    CordovaInterface cordova;
    CordovaWebView appView;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }
}
