/*
 * Stand-in for the Baidu push SDK's PushManager. A device-local push service with no network: it
 * keeps this device's user id, channel id and tags in the app's SharedPreferences file
 * "baidu_push_standin" and answers each call with an ACTION_RECEIVE broadcast to this app's
 * receivers, as the real service does (formats in PushConstants).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class PushManager {

    private static final String PREFS = "baidu_push_standin";
    private static final Random RANDOM = new Random();

    /**
     * Binds this device: the first bind makes its user id and channel id, later binds answer the
     * same ones. The api key stands as the app id.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        // loginType is ignored here. The real SDK reads it to tell whether the third argument is
        // an api key or an access token.
        SharedPreferences prefs = prefs(context);
        String channelId = prefs.getString("channel_id", null);
        String userId = prefs.getString("user_id", null);
        if (channelId == null) {
            channelId = String.valueOf(Math.abs(RANDOM.nextLong()));
            userId = String.valueOf(Math.abs(RANDOM.nextLong()));
            prefs.edit().putString("channel_id", channelId).putString("user_id", userId).commit();
        }
        try {
            JSONObject content = new JSONObject();
            content.put("appid", apiKey);
            content.put("user_id", userId);
            content.put("channel_id", channelId);
            answer(context, PushConstants.METHOD_BIND, 0, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Adds the tags to this device. A null or empty tag fails. */
    public static void setTags(Context context, List<String> tags) {
        changeTags(context, PushConstants.METHOD_SET_TAGS, tags, true);
    }

    public static void delTags(Context context, List<String> tags) {
        changeTags(context, PushConstants.METHOD_DEL_TAGS, tags, false);
    }

    public static void listTags(Context context) {
        try {
            JSONObject content = new JSONObject();
            content.put("tags", new JSONArray(prefs(context).getStringSet("tags", new HashSet<String>())));
            answer(context, PushConstants.METHOD_LIST_TAGS, 0, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void changeTags(Context context, String method, List<String> tags, boolean add) {
        SharedPreferences prefs = prefs(context);
        Set<String> saved = new HashSet<String>(prefs.getStringSet("tags", new HashSet<String>()));
        List<String> successTags = new ArrayList<String>();
        List<String> failTags = new ArrayList<String>();
        for (String tag : tags) {
            if (tag == null || tag.length() == 0) {
                failTags.add(tag);
                continue;
            }
            if (add) {
                saved.add(tag);
            } else {
                saved.remove(tag);
            }
            successTags.add(tag);
        }
        prefs.edit().putStringSet("tags", saved).commit();
        int errorCode = successTags.isEmpty() && !failTags.isEmpty() ? PushConstants.ERROR_TAGS_FAILED : 0;
        try {
            JSONObject content = new JSONObject();
            content.put("success_tags", new JSONArray(successTags));
            content.put("fail_tags", new JSONArray(failTags));
            answer(context, method, errorCode, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void answer(Context context, String method, int errorCode, JSONObject content)
            throws JSONException {
        content.put("request_id", String.valueOf(Math.abs(RANDOM.nextInt())));
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, method);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(PushConstants.EXTRA_CONTENT, content.toString().getBytes());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
