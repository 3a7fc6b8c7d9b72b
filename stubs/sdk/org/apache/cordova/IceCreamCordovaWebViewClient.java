/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.IceCreamCordovaWebViewClient), written for
 * this app: the client the app uses from API 11 on; it behaves as CordovaWebViewClient.
 */
package org.apache.cordova;

import org.apache.cordova.api.CordovaInterface;

/**
 * Lacks Cordova's shouldInterceptRequest override.
 */
public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {

    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }
}
