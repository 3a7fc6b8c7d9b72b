package com.altalix.insforms.view;

/**
 * A form-table event: its name (e.g. "click"), the code of the column that sent it, and a
 * parameter.
 */
public class BeanEvent {

	/**
	 * The public fields and the accessors hold the same state.
	 */
	public String name;
	public String source;
	public String param;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
}
