/*
 * Moves values between a JSON tree and Android intents or bundles, matching by leaf key name only,
 * so nesting is flattened. jsonToIntent decodes the text and copies each leaf into an intent
 * extra. updateJsonByBundle writes bundle values back into the same keys.
 */
package com.altalix.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.Set;

public class JSONIntentUtils {

	public static final JSONObject jsonToIntent(String json, Intent data) {
		JSONObject jsonObject = null;

		if (!TextUtils.isEmpty(json)) {

			try {
				// The input is URL-decoded before parsing; a parse failure leaves null, and then
				// no extras are added.
				jsonObject = JSON.parseObject(URLDecoder.decode(json));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (jsonObject != null) {
				objectToIntent(jsonObject, data);
			}
		}

		return jsonObject;
	}
	
	/**
	 * The recursive calls change nested objects in place, so the top-level toString includes them.
	 * A key absent from the bundle is overwritten with null, and either argument being null
	 * returns "".
	 */
	public static final String updateJsonByBundle(JSONObject jsonObject, Bundle bundle){
		String ret = "";
		
		if(jsonObject != null && bundle != null){
			for(String key: jsonObject.keySet()){
				if(jsonObject.get(key) instanceof JSONObject){
					updateJsonByBundle((JSONObject)jsonObject.get(key), bundle);					
				}else{
					Object obj = bundle.get(key);
					// Gender strings become codes: "男" is stored as "1" and "女" as "2".
					if (obj != null && obj.equals("男")) {
						jsonObject.put(key, "1");
					} else if (obj != null && obj.equals("女")) {
						jsonObject.put(key, "2");
					} else {
						jsonObject.put(key, obj);
					}					
				}
			}
			ret = jsonObject.toString();
		}
		
		return ret;
	}
	

	private static final void objectToIntent(JSONObject jsonObject, Intent data) {

		Set<String> keys = jsonObject.keySet();

		for (String key : keys) {
			if (jsonObject.get(key) instanceof JSONObject) {
				JSONObject obj = (JSONObject) jsonObject.get(key);
				objectToIntent(obj, data);
			} else {
				// Every leaf is stored as a string extra; when nested objects share a key, the one
				// visited last wins.
				data.putExtra(key, jsonObject.getString(key));
			}
		}

	}

}
