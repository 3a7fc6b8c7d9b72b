/*
 * Collects string name/value pairs for one request parameter in a JSONObject. It renders them
 * either as a ";"-joined name=value string or as XML elements. The key given to the constructor
 * names the parameter, such as MSM_HEADER in checkWebServer. Nested objects and arrays reach the
 * output only through setJSONObject, since putExtraParam adds strings.
 */
package com.draberia.base;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamLine {
	
	public static final String TAG = ParamLine.class.getName();

	public static final String TOKEN = "ToKen";
	public static final String CMD_TYPE = "CmdType";
	public static final String CMD_MODULE = "CmdModule";
	public static final String CMD_ID = "CmdId";
	public static final String CMD_VER = "CmdVer";
    public String mKey;

    /**
     * When true, text values written to XML get &, < and > escaped; element names are never
     * escaped.
     */
    private boolean isTransHtml = true ;
    public void setTransHtml(boolean isTransHtml) {
        this.isTransHtml = isTransHtml;
    }

    private JSONObject mJSONObject;

	public ParamLine() {
		mJSONObject = new JSONObject();
	}
	
	public ParamLine(String key) {
		mKey = key;
		mJSONObject = new JSONObject();
	}
	
	public JSONObject getJSONObject() {
		return mJSONObject;
	}
	
	public void setJSONObject(JSONObject mSuperJSONObject) {
		this.mJSONObject = mSuperJSONObject;
	}


	public void putExtraParam(String key, String value){
		
		try {
			mJSONObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getKey() {
		return mKey;
	}

	public String getNameValuePairValue() {
		// Joins every entry as key=value with ";" between entries; for example, CmdType=FHBX and
		// CmdId=Index give "CmdType=FHBX;CmdId=Index". A null object gives "".
		StringBuffer result = new StringBuffer();
		if(mJSONObject != null){
			Iterator<String> keys = mJSONObject.keys();
			while(keys.hasNext()){
				String key = keys.next();
				String value = mJSONObject.optString(key);
				if(value != null){
					if(result.length() > 0){
						result.append(";");
					}
					
					result.append(key);
					result.append("=");
					result.append(value);
				}
			}
		}
		return result.toString();
	}

	private void jsonToXML(JSONObject jsonObject, StringBuffer sb) {
        // Recursively writes each key as an element, with nested objects as nested elements. An
        // array becomes a single element whose items are concatenated without their own tags, so
        // {"a":[1,{"b":2}]} yields "<a>1<b>2</b></a>".
        if (sb == null || jsonObject == null) {
            return;
        }
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (jsonObject.get(key) instanceof JSONObject) {
                    sb.append("<" + key + ">");
                    jsonToXML((JSONObject) jsonObject.get(key), sb);
                    sb.append("</" + key + ">");
                } else if (jsonObject.get(key) instanceof JSONArray) {
                    sb.append("<" + key + ">");
                    JSONArray array = (JSONArray) jsonObject.get(key);
                    for (int i = 0; i < array.length(); i++) {
                        if (array.get(i) instanceof JSONObject) {
                            jsonToXML((JSONObject) array.get(i), sb);
                        } else {
                            sb.append(transHtmlCode(array.get(i).toString()));
                        }
                    }
                    sb.append("</" + key + ">");
                } else {
                    sb.append("<" + key + ">" + transHtmlCode(jsonObject.get(key).toString()) + "</" + key + ">");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String transHtmlCode(String src) {
        if(isTransHtml){
            // "&" is replaced first so the entities added for "<" and ">" are not escaped again;
            // "a<b&c" becomes "a&lt;b&amp;c".
            src = src.replace("&", "&amp;");
            src = src.replace("<", "&lt;");
            src = src.replace(">", "&gt;");
        }

		return src;
	}

    public String getXMLValue() {
		// The output has no root element and no XML declaration.
		StringBuffer sb = new StringBuffer();
		jsonToXML(mJSONObject,sb);
		Log.d(TAG, "getXMLValue: " + sb.toString());
		return sb.toString();
	}
}
