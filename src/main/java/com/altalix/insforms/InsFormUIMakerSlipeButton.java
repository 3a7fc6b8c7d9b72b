/*
 * Builds an on/off switch row from a JSON item. The view class is chosen by the item's type
 * string, and then label, on and off texts, code and initial state are copied onto it.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalix.insforms.ext.InsBisInsSlipeButton;

import org.json.JSONObject;

public class InsFormUIMakerSlipeButton implements InsFormUIInterfaceMaker {

	@Override
	public String getType() {
		return "InsSlipeButton";
	}

	@Override
	public View createFormItem(Activity context, LayoutInflater inflater,
			ViewGroup containerView, JSONObject jObj) {
		try {
			if (jObj != null) {
				String type = jObj.getString("type");
				InsSlipeButton inputView;
				// Only the exact string InsBisInsSlipeButton picks the subclass. InsSlipeButton or
				// any other type gets the base view, and a missing type throws and returns null.
				if (type.equals("InsBisInsSlipeButton")) {
					Log.d("type", type);
					inputView = new InsBisInsSlipeButton(context);
				}else {
					inputView = new InsSlipeButton(context);
				}
				inputView
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				if (jObj.has("label")) {
					inputView.setName(jObj.getString("label"));
				}
				if (jObj.has("onText")) {
					inputView.setOnText(jObj.getString("onText"));
				}
				if (jObj.has("offText")) {
					inputView.setOffText(jObj.getString("offText"));
				}

				if (jObj.has("code")) {
					inputView.setCodeName(jObj.getString("code"));
				}

				if (jObj.has("on")) {
					boolean isOn = jObj.getBoolean("on");
					inputView.setOn(isOn);
				}
				return inputView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String[] getTypes() {
		// Builds a new array on each call, listing both type strings this maker handles.
		return new String[] { "InsSlipeButton" ,"InsBisInsSlipeButton"} ;
	}

}
