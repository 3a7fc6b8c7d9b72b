/*
 * Builds string maps from Android string-array resources, returning null when the context is null
 * or the arrays cannot be paired.
 */
package com.altalix.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InsDictionaryUtils {
	/**
	 * Pairs the two arrays by index; differing lengths give null, and a repeated key keeps its
	 * last value.
	 */
	public static Map<String,String> getMap(Context context,int keyId,int valueId){
		Map<String,String> m = null;
		if(context!=null){
			String[] namesKey = context.getResources().getStringArray(keyId);
			String[] namesVal = context.getResources().getStringArray(valueId);
			if(namesKey!=null&&namesVal!=null&&namesKey.length==namesVal.length){
				m = new HashMap<String,String>();
				for(int i=0;i<namesKey.length;i++){
					m.put(namesKey[i], namesVal[i]);
				}
			}
		}
		return m;
	}
	
	
	/**
	 * Reads one array of alternating keys and values, e.g. ["a","1","b","2"] becomes {a=1, b=2};
	 * an odd length gives null.
	 */
	public static Map<String,String> getMap(Context context,int resId){
		Map<String,String> m = null;
		if(context!=null){
			String[] nameValue = context.getResources().getStringArray(resId);
			if(nameValue!=null&&nameValue.length%2==0){
				m = new HashMap<String,String>();
				for(int i=0;i<nameValue.length;i+=2){
					m.put(nameValue[i], nameValue[i+1]);
				}
			}
		}
		return m;
	}
	
}
