/*
 * Base class for form field validators. It holds a type name, the error message to report, a based
 * code, a base value a subclass may read, and a regular expression string. It declares check,
 * which each subclass implements to turn an input value into a ValidationCheckMsg.
 */
package com.altalix.insforms.validations;

public abstract class AbsInsValidation {
	
	String mType;
	String mMessage;
	String basedCode;
	String baseValue;
	private String match;//正则匹配字符串
	
	

	public String getBasedCode() {
		return basedCode;
	}

	public void setBasedCode(String basedCode) {
		this.basedCode = basedCode;
	}
	
	

	public String getBaseValue() {
		return baseValue;
	}

	public void setBaseValue(String baseValue) {
		this.baseValue = baseValue;
	}

	public String getType() {
		return mType;
	}

	public void setMatch(String match) {
		this.match = match;
	}

	public String getMatch() {
		return match;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}
	
	
	
	/**
	 * 验证输入的值是否匹配
	 * @param v 输入的值
	 * @return 验证结果，通过时结果码为OK，否则为ERROR并带错误信息
	 */
	public abstract ValidationCheckMsg check( String v );
	
	
	
}
