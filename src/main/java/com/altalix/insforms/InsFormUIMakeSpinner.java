/*
 * Builds a dropdown row from a JSON item of type Spinner by copying label and hint and converting
 * the entries array into a String array for InsSpinner.setEntries.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据格式
 * {
 *      "type":"Spinner", //控件类型
 *      "label":"交强险",  //标签
 *      "hint":"请选择",  //提示
 *      "entries":["1年以下","1年到3年","3年到5年","5年到10年","10年以上"]//选项列表
 * }
 *
 */
public class InsFormUIMakeSpinner implements InsFormUIInterfaceMaker {

	private static String[] TYPES = new String[] { "" };
	
	@Override
	public String getType() {
		return "Spinner";
	}
	
	@Override
	public View createFormItem(Activity context, LayoutInflater inflater,
			ViewGroup containerView, JSONObject jObj) {
		if (jObj != null) {
			try {
				InsSpinner insSpinner = new InsSpinner(context);
				insSpinner
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				if (jObj.has("label")) {
					insSpinner.setName(jObj.getString("label"));
				}
				if(jObj.has("hint")){
					insSpinner.setHint(jObj.getString("hint"));
				}
				// An entries value that is not an array is ignored rather than failing, and
				// setEntries is then not called. An empty array passes a zero-length array.
				if (jObj.has("entries")&& jObj.get("entries") instanceof JSONArray) {
					JSONArray array = jObj.getJSONArray("entries");
					String[] entries = new String[array.length()];
					for(int i=0; i<array.length(); i++){
						entries[i] = array.getString(i);
					}
					insSpinner.setEntries(entries);
				}
				
				return insSpinner;
			} catch (Exception e) {
				// Any JSON read failure is printed here, and the method returns null instead of a
				// partial spinner.
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	public String[] getTypes() {
		return TYPES;
	}
	
}
