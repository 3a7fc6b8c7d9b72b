package com.altalix.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * One item of a server-driven form. The JSON key "type" ("text", "select", "label", "date",
 * "slipe", "button", "dateRange") picks the InsCompoment that InsContainer builds for it.
 */
public class FormItemModel {
	/**
	 * The JSON key is "type". fastjson reads and writes it through this annotation, so without it
	 * the key becomes "typz" and every item arrives with a null type.
	 */
	@JSONField(name = "type")
	String typz;
	String code;
	String name;
	String value;
	String hint;
	String tips;
	String style;
	String inputType;
	String callback;
	/**
	 * This stays null when the JSON has no "options" key, and so do values and validations.
	 * Callers must check for null before iterating.
	 */
	ArrayList<String> options;
	ArrayList<String> values;
	/**
	 * Booleans other than visiable default to false when the server leaves them out.
	 */
	boolean required;
	/**
	 * An item is shown unless the server sends visiable=false.
	 */
	boolean visiable = true;
	boolean multiLine;
	boolean effective;
	/**
	 * Set by the server on a refreshed form for the items whose model has changed.
	 */
	boolean change;
	ArrayList<Validation> validations;

	/**
	 * One validation rule: type "format" checks the value against matcher, type "identify" checks
	 * an identity number whose kind is the value of the item basedCode.
	 */
	public static class Validation {
		String type;
		String matcher;
		String basedCode;
		String message;

		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getMatcher() {
			return matcher;
		}
		public void setMatcher(String matcher) {
			this.matcher = matcher;
		}
		public String getBasedCode() {
			return basedCode;
		}
		public void setBasedCode(String basedCode) {
			this.basedCode = basedCode;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
	}

	public String getTypz() {
		return typz;
	}
	public void setTypz(String typz) {
		this.typz = typz;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getInputType() {
		return inputType;
	}
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}
	public String getCallback() {
		return callback;
	}
	public void setCallback(String callback) {
		this.callback = callback;
	}
	public ArrayList<String> getOptions() {
		return options;
	}
	public void setOptions(ArrayList<String> options) {
		this.options = options;
	}
	public ArrayList<String> getValues() {
		return values;
	}
	public void setValues(ArrayList<String> values) {
		this.values = values;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public boolean isVisiable() {
		return visiable;
	}
	public void setVisiable(boolean visiable) {
		this.visiable = visiable;
	}
	public boolean isMultiLine() {
		return multiLine;
	}
	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}
	public boolean isEffective() {
		return effective;
	}
	public void setEffective(boolean effective) {
		this.effective = effective;
	}
	public boolean isChange() {
		return change;
	}
	public void setChange(boolean change) {
		this.change = change;
	}
	/**
	 * This returns the list itself, so a caller's changes to it show up in this model.
	 */
	public ArrayList<Validation> getValidations() {
		return validations;
	}
	public void setValidations(ArrayList<Validation> validations) {
		this.validations = validations;
	}
}
