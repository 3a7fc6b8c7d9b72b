/*
 * Builds a text-input row from a JSON item of type EditText by copying label, value, hint and code
 * onto a new InsEditText. The item's own type string is then mapped to the view's validation mode.
 * The public VALID_ constants are the strings that mapping compares against, and TYPES lists them
 * as this maker's subtypes.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class InsFormUIMakeEdittext implements InsFormUIInterfaceMaker {

	//手机号 验证码  （勿删）
	public static String VALID_PHONE = "Mobile";
	// 输入身份证号 （勿删）
	public static String VALID_ID = "ID";

	// 输入vin码
	public static String VALID_VIN = "VIN";
	// 输入发动机号
	public static String VALID_ENGINE_NO = "EngineNo";
	// 输入数字
	public static String VALID_NUM = "Num";
	//输入证件
	public static String VALID_CERTIFI = "Certifi";
	
	private static String[] TYPES = new String[] { VALID_PHONE , VALID_VIN , VALID_ID , VALID_NUM , VALID_CERTIFI , VALID_ENGINE_NO};

	@Override
	public String getType() {
		return "EditText";
	}

	@Override
	public View createFormItem(Activity context, LayoutInflater inflater,
			ViewGroup containerView, JSONObject jObj) {
		if (jObj != null) {
			try {
				InsEditText inputView = new InsEditText(context);				
				inputView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				if (jObj.has("label")) {
					inputView.setName(jObj.getString("label"));
				}
				if (jObj.has("value")) {
					inputView.setValue(jObj.getString("value"));
				}
				if (jObj.has("hint")) {
					inputView.setHint(jObj.getString("hint"));
				}
				if (jObj.has("code")) {
					inputView.setCodeName(jObj.getString("code"));
				}
				// Only the presence of multiLine matters and its value is never read, so a value
				// of false still enables multiline.
				if (jObj.has("multiLine")) {
					inputView.setMultiLine();
				}
				// getString throws if type is missing. The exception is caught below and the
				// method returns null, even though the view was already configured.
				String type = jObj.getString("type");
				setTypeEditText(inputView , type);
				return inputView;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Unmatched types, including Certifi, which is listed in TYPES, set no validation type and
	 * leave the view's default in place.
	 */
	private void setTypeEditText(InsEditText inputView ,String type){
		if(inputView==null||type==null) return;
		if(VALID_PHONE.equals(type)){
			inputView.setValidType(InsEditText.VALID_PHONE);
		}else if(VALID_VIN.equals(type)){
			inputView.setValidType(InsEditText.VALID_VIN);
		}else if(VALID_NUM.equals(type)){
			inputView.setValidType(InsEditText.VALID_NUM);
		}else if(VALID_ENGINE_NO.equals(type)){
			inputView.setValidType(InsEditText.VALID_ENGINE_NO);
		}else if(VALID_ID.equals(type)){
			inputView.setValidType(InsEditText.VALID_ID);
		}
	}
	 
	@Override
	public String[] getTypes() {
		return TYPES;
	}

}
