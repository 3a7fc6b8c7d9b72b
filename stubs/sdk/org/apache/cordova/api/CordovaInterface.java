/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.api.CordovaInterface), written for this app:
 * only the members its code uses.
 */
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {

    Activity getActivity();

    /** Receives the messages that the web view and the plugins post. */
    Object onMessage(String id, Object data);
}
