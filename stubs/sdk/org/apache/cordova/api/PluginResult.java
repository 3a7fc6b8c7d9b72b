/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.api.PluginResult), written for this app:
 * only the statuses and members its code and this stand-in use.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

    public enum Status {
        NO_RESULT("No result"),
        OK("OK"),
        CLASS_NOT_FOUND_EXCEPTION("Class not found"),
        INVALID_ACTION("Invalid action"),
        JSON_EXCEPTION("JSON error");

        final String message;

        Status(String message) {
            this.message = message;
        }
    }

    private final Status status;
    /** The message as a JavaScript literal, ready to be put into the callback call. */
    private final String encodedMessage;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, status.message);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.encodedMessage = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.encodedMessage = String.valueOf(message);
    }

    public void setKeepCallback(boolean b) {
        this.keepCallback = b;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    /**
     * Returns the enum where Cordova returns an int ordinal, and these ordinals differ from
     * Cordova's.
     */
    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return encodedMessage;
    }
}
