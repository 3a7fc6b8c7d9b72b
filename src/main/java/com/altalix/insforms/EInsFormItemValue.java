/*
 * Data for one form field: key, name, display type, value, remark, extra text, selected option and
 * max-pay option rows. The constants mark check results and checked or unchecked states as
 * strings. clone builds a partial copy.
 */
package com.altalix.insforms;

import com.altalix.insforms.view.BWInsureItem;

/**
 * 单项表单数据表
 * 
 */

public class EInsFormItemValue {
	/// 表单值检测接口： 不符合格式监测
	public static final int VALUE_CHECK_ERROR = -2;

	/// 表单值检测接口： 编辑框需要检测
	public static final int VALUE_EDIT_CHECK = 2;

	// 表单值检测接口： CHECK = 1; NO CHECK = 0
	public static final String VALUE_CHECKED = "1";
	/**
	 * The checked and unchecked constants are strings, so compare them with equals and not with
	 * ==.
	 */
	public static final String VALUE_UN_CHECKED = "0";

	private BWInsureItem.BWMaxpayOption[] maxPayOptionRows;
	private String extra;
	private String name;
	private int type;
	private String remark;
	private String key;
	/**
	 * Any type can be stored here; callers must know what type to cast to.
	 */
	private Object value;

	private String selectedOption;

	public EInsFormItemValue() {
		super();
	}

	public BWInsureItem.BWMaxpayOption[] getMaxPayOptionRows() {
		return maxPayOptionRows;
	}

	public void setMaxPayOptionRows(BWInsureItem.BWMaxpayOption[] maxPayOptionRows) {
		this.maxPayOptionRows = maxPayOptionRows;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getType() {
		return type;
	}

	public void setType(int mType) {
		this.type = mType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String mRemark) {
		this.remark = mRemark;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String mKey) {
		this.key = mKey;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object mValue) {
		this.value = mValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSelectedOption() {
		return selectedOption;
	}

	public void setSelectedOption(String selectedOption) {
		this.selectedOption = selectedOption;
	}

	/**
	 * Builds a new instance without super.clone, so Cloneable is not needed. It copies
	 * selectedOption, key, type, remark and value; name, extra and maxPayOptionRows stay null in
	 * the copy, and value is the same object, not a copy.
	 */
	public Object clone() {
		EInsFormItemValue item = new EInsFormItemValue();
		item.selectedOption = this.selectedOption;
		item.key = this.key;
		item.type = this.type;
		item.remark = this.remark;
		item.value = this.value;

		return item;
	}
}
