package com.altalix.insforms.view;

/**
 * 表格列数据：name is the code of the column style that shows value.
 */
public class ModelTableCol {

	/**
	 * Must equal the code of a ModelItemStyle for the value to get that style.
	 */
	String name;
	String value;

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
}
