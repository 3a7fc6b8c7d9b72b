/*
 * Builds the additional-insurance row from one JSON item of type InsureItem by wrapping a new
 * BWInsureItem in an InsInsureConfig view and copying each present key through its setter. The
 * flow matches the editable main-insurance maker, except that the view class differs and no tips
 * key is read. A null item returns null. Any exception while reading keys is printed and also
 * yields null, discarding the partly configured view.
 */
package com.altalix.insforms;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalix.insforms.view.BWInsureItem;
import com.altalix.insforms.view.BWInsureItem.BWMaxpayOption;

import org.json.JSONArray;
import org.json.JSONObject;

//附加险
/**
 * 数据格式
 * {
 *        "type":"InsureItem",
 *        "label":"天津市城市大于35万人的选择主险",
 *        "price":"(100.00 元)",
 *        "maxpay":"不设置附加险",
 *        "maxpayOption":[
 *          {"amount":"不设置附加险","remark":"site1"},
 *          {"amount":"不计免赔","remark":"site2"},
 *         ]
 * }
 */
public class InsFormUIMakeInsure implements InsFormUIInterfaceMaker{

	private static String[] TYPES = new String[] { "" };
	
	@Override
	public String getType() {
		return "InsureItem";
	}
	
	@Override
	public View createFormItem(Activity context, LayoutInflater inflater,
			ViewGroup containerView, JSONObject jObj) {
		try {
			if (jObj != null) {
				BWInsureItem insureItem = new BWInsureItem();
				InsInsureConfig insureView = new InsInsureConfig(
						context, insureItem);
				insureView
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

				if (jObj.has("label")) {
					insureView.setName(jObj.getString("label"));
				}
				// 设置可选保额列表
				if(jObj.has("maxpayOption")&&jObj.get("maxpayOption") instanceof JSONArray){
					JSONArray maxpayOptionsArray = jObj.getJSONArray("maxpayOption"); 
					// One BWMaxpayOption is created per array entry. An entry lacking amount or
					// remark keeps that field at whatever the new option starts with.
					BWMaxpayOption[] options = new BWMaxpayOption[maxpayOptionsArray.length()];
					for (int i = 0; i < options.length; i++) {
						options[i] = new BWMaxpayOption();
						JSONObject json = maxpayOptionsArray.getJSONObject(i); 
						if (json.has("amount")) {
							options[i].setAccount(json.getString("amount"));
						}
						if (json.has("remark")) {
							options[i].setMark(json.getString("remark"));
						}
					}
					insureView.setOptions(options);
				}
				// 设置险种编号
				if (jObj.has("code")) {
					insureView.setCode(jObj.getString("code"));
				}
				if (jObj.has("ncfCode")) {
					insureView.setNCFCode(jObj.getString("ncfCode"));
				}else {
					// An absent ncfCode is still pushed as null, so the view receives a value in
					// every case.
					insureView.setNCFCode(null);
				}
				// 设置价格
				if (jObj.has("price")) {
					insureView.setPrice(jObj.getString("price"));
				}
				// 设置保额
				if (jObj.has("maxpay")) {
					insureView.setSelectedValue(jObj.getString("maxpay"));
				}
				// 设置tag
				if (jObj.has("id")) {
					insureView.setTag(jObj.getString("id"));
				}
				// 设置提示
				if (jObj.has("prompt")) {
					insureView.setPrompt(jObj.getString("prompt"));
				}
				
				return insureView;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String[] getTypes() {
		return TYPES;
	}
	
}
