/*
 * Builds a checkable insurance panel from a JSON item of type InsPanel by setting code, label and
 * checked state on a new InsPanel.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * 数据格式
 * {
 *      "type":"InsPanel", //控件类型
 *      "label":"商业险",  //标签
 *      "code":"001",
 *      "checked"："true"//false
 * }
 */
public class InsFormUIMakeInsPanel implements InsFormUIInterfaceMaker {

	private static String[] TYPES = new String[] { "" };

	@Override
	public String getType() {
		return "InsPanel";
	}

	@Override
	public View createFormItem(Activity context, LayoutInflater inflater,
			ViewGroup containerView, JSONObject jObj) {
		if (jObj != null) {
			try {
				InsPanel insPanel = new InsPanel(context);
				insPanel.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				if (jObj.has("code")) {
					insPanel.setCodeName(jObj.optString("code"));
					// The view id is the absolute hash of the code, the same rule as
					// InsFormUtils.getViewIdByItemCode. For code 001 the hash is 47665, so that
					// becomes the id.
					insPanel.setId(Math.abs(jObj.optString("code").hashCode()));
				}
				if (jObj.has("label")) {
					insPanel.setName(jObj.getString("label"));
				}
				if (jObj.has("checked")) {
					// getBoolean throws on a value it cannot read as a boolean, and the catch
					// turns that into a null result.
					boolean checked = jObj.getBoolean("checked");
					insPanel.setPanelChecked(checked);
				}
				// The check style is always applied, whatever the JSON holds.
				insPanel.setDisplayStyle(InsPanel.STYLE_CHECK);
				return insPanel;
			} catch (Exception e) {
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
