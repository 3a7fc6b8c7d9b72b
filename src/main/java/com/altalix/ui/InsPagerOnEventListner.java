/*
 * Callback that receives an InsPager, an int code and an Object.
 */
package com.altalix.ui;

public interface InsPagerOnEventListner {
	public void onEvent(InsPager pager, int what, Object obj);
}
