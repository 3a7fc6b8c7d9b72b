/*
 * Rewrites a quote JSON in place so that a row field holding a single object under driverInfoList
 * or attrs becomes a one-element array; rows that are already arrays or other types are left
 * alone.
 */
package com.draberia.aep.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修复json格式：单个row对象转为数组。
 */
public class JSONArrayFixedUtils {

	/**
	 * 修复json格式
	 */
	public static boolean fixQuoteInfo(JSONObject quoteInfo) {
		if (quoteInfo != null) {
			// Returns true for null input or when nothing needed changing. It returns false only
			// on a JSONException, for example when driverInfoList is present but not an object;
			// any wrap done before the exception stays in place.
			try {
				// fix driverInfoList
				if (quoteInfo.has("driverInfoList")) {
					JSONObject driverInfoList = quoteInfo.getJSONObject("driverInfoList");
					if (driverInfoList.has("row")) {
						Object row = driverInfoList.get("row");
						if (row instanceof JSONObject) {
							// 当row为JSONObject类型时,需要组装为JSONArray.
							JSONArray rows = new JSONArray();
							rows.put(row);
							driverInfoList.put("row", rows);
						}
					}
				}

				if (quoteInfo.has("attrs")) {
					JSONObject attrs = quoteInfo.getJSONObject("attrs");
					if (attrs.has("row")) {
						Object row = attrs.get("row");
						if (row instanceof JSONObject) {
							// 当row为JSONObject类型时,需要组装为JSONArray.
							JSONArray rows = new JSONArray();
							rows.put(row);
							attrs.put("row", rows);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

}
