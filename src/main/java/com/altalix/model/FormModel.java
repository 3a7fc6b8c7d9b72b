package com.altalix.model;

import java.util.ArrayList;

/**
 * One server-driven form of an InsContainerModel, parsed by fastjson: its id, code, title, tips,
 * tag and the items shown in it.
 */
public class FormModel {
	/**
	 * This stays 0 when the JSON has no id.
	 */
	int id;
	String code;
	String name;
	String tips;
	String tag;
	boolean showTitle;
	/**
	 * This is null, not empty, when the JSON has no "items" key.
	 */
	ArrayList<FormItemModel> items;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public boolean isShowTitle() {
		return showTitle;
	}
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}
	public ArrayList<FormItemModel> getItems() {
		return items;
	}
	public void setItems(ArrayList<FormItemModel> items) {
		this.items = items;
	}
}
