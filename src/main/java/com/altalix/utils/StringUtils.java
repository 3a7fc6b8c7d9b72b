/*
 * String helpers: getBetterStirng turns null or "{}" into "", and getScanURLParam parses a URL's
 * query into a JSONObject.
 */
package com.altalix.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
	
	public static String getBetterStirng(String str){
		if(str == null || str.equals("{}")){
			return "";
		}else{
			return str;
		}
	}
	
	public static JSONObject getScanURLParam(String url){
		JSONObject jsonObject = null;  
        if (TextUtils.isEmpty(url)) {  
            return null;  
        }  
        
        // Example: "a?x=1&y=2?z" gives start "a", x "1", y "2", and "z" stored as end because it
        // has no '='. A pair such as "k=a=b" splits into three parts and is also stored as end,
        // holding "k". Later duplicate keys overwrite earlier ones. Empty input or input without
        // '?' returns null.
        String[] result = url.split("\\?");  
        if(result.length <= 1){
        	return null;
        }
        jsonObject = new JSONObject();
		try {
			
			jsonObject.put("start", result[0]);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        for (int j = 1; j<result.length; j++) {  
	        String[] params = result[j].split("&");  
	        if (params.length>=0) {  
		        for (int i = 0; i < params.length; i++) {  
			        String[] param = params[i].split("=");  
			        if (param.length == 2) {  
			        	try {
							jsonObject.put(param[0], param[1]);
			        	} catch (JSONException e) {
			        		e.printStackTrace();  
		        		}
			        }else{
			        	try {
							jsonObject.put("end", param[0]);
						} catch (JSONException e) {
							e.printStackTrace();  
						}
			        }
		        }  
	        }  
        }
        try {
			if(jsonObject.length() > 0 )return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();  
		}
        
        return null;  
	}
}
