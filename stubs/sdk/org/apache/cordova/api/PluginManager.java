/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.api.PluginManager), written for this app.
 * Reads the plugins from res/xml/config.xml (<plugin name="Service" value="class"/>), creates each
 * one on its first call and routes a page's exec(service, action, callbackId, args) to it.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginManager {
    private final CordovaWebView app;
    private final CordovaInterface ctx;
    private final HashMap<String, String> classNames = new HashMap<String, String>();
    private final HashMap<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public PluginManager(CordovaWebView app, CordovaInterface ctx) {
        this.app = app;
        this.ctx = ctx;
        loadPlugins();
    }

    private void loadPlugins() {
        Activity activity = ctx.getActivity();
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        // If there is no config.xml, id is 0 and getXml throws here; Cordova's own PluginManager
        // checks for 0 and reports the missing configuration instead.
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
                    // The onload attribute is not read, so each plugin is created only on its
                    // first call; Cordova's own manager creates onload plugins at startup.
                    classNames.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xml.close();
        }
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && classNames.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(classNames.get(service)).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            plugin.initialize(ctx, app);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /**
     * Runs the action; an unknown service, an unknown action or bad arguments answer the page's
     * callback with an error.
     */
    public boolean exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return false;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
                return false;
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            return false;
        }
        return true;
    }

    public Object postMessage(String id, Object data) {
        return ctx.onMessage(id, data);
    }
}
