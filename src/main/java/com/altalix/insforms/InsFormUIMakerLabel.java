/*
 * Builds a label row from a JSON item of type Label by setting name and value on a new InsLabel
 * when those keys exist.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class InsFormUIMakerLabel implements InsFormUIInterfaceMaker {

	@Override
	public String getType() {
		return "Label";
	}

	@Override
	public View createFormItem(Activity context, LayoutInflater inflater,
			ViewGroup containerView, JSONObject jObj) {
		if (jObj != null) {
			try {
				InsLabel inputView = new InsLabel(context);
				inputView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				if (jObj.has("label")) {
					inputView.setName(jObj.getString("label"));
				}
				if (jObj.has("value")) {
					inputView.setValue(jObj.getString("value"));
				}

				return inputView;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	public String[] getTypes() {
		// Returns null rather than an array, unlike the other makers here, each of which returns
		// at least one entry.
		return null;
	}

}
