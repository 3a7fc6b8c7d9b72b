/*
 * Result of one validation: a code that is OK (0) or ERROR (-1), a message for failures, and the
 * form component the result refers to.
 */
package com.altalix.insforms.validations;

import com.altalix.insforms.InsCompoment;

/**
 * 验证结果消息结构
 */
public class ValidationCheckMsg {

	int mCheckCode;
	String mCheckMsg;
	InsCompoment mComp;
	
	public static final int OK = 0;
	public static final int ERROR  = -1;
	
	/**
	 * The no-arg constructor leaves the code at 0, which equals OK until a check sets it.
	 */
	public ValidationCheckMsg(){
		
	}
	public  ValidationCheckMsg( int code,String msg ){
		mCheckCode = code;
		mCheckMsg = msg;
	}
	public int getCheckCode() {
		return mCheckCode;
	}
	public void setCheckCode(int mCheckCode) {
		this.mCheckCode = mCheckCode;
	}
	public String getCheckMsg() {
		return mCheckMsg;
	}
	public void setCheckMsg(String mCheckMsg) {
		this.mCheckMsg = mCheckMsg;
	}
	public InsCompoment getComp() {
		return mComp;
	}
	public void setComp(InsCompoment mComp) {
		this.mComp = mComp;
	}
}
