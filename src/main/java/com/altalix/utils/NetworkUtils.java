/*
 * Resolves host names to addresses and splits a scanned URL into its query parameters as an
 * org.json object.
 */
package com.altalix.utils;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class NetworkUtils {

	/**
	 * 通过网络名称找到真实的IP地址
	 * @param hostname
	 */
	public static final String getIPByName(Context context, String hostname){
		String result = null;
		
		try {
			// Blocks on a DNS lookup; an unknown host gives null.
			InetAddress inetAddress = InetAddress.getByName(hostname);
			result = inetAddress.getHostAddress();
			System.out.println(result);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
    public static JSONObject getScanURLParam(String scanJson) {

        JSONObject resultJson = null;
        if(TextUtils.isEmpty(scanJson)) {
            return resultJson;
        }

        // Text before the first "?" becomes "start", and each later "?"-separated segment is split
        // on "&" into key=value items; "h/p?a=1&b" gives {start:"h/p", a:"1", end:"b"}.
        String[] sArray = scanJson.split("\\?");

        // Input with no "?" returns null, as does empty input.
        if(sArray.length>1) {
            resultJson = new JSONObject();
            try {
                resultJson.put("start", sArray[0]);
                for(int i=1;i<sArray.length;i++){
                    String[] items = sArray[i].split("&");
                    int itemLength = items.length;
                    if(itemLength>=0) {
                        for(int j=0;j<items.length;j++){
                            String[] keyValue = items[j].split("=");
                            // Items without exactly one "=", such as "b" or "a=b=c", are stored
                            // under "end" by their first part, so the last such item wins.
                            if(keyValue.length==2) {
                                resultJson.put(keyValue[0],keyValue[1]);
                            } else {
                                resultJson.put("end",keyValue[0]);
                            }

                        }
                    }

                }

                if(resultJson.length()>0) {
                    return resultJson;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        resultJson = null;
        return resultJson;
    }
}
