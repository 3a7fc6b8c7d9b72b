/*
 * Defines three no-argument, no-result callbacks for implementers to supply.
 */
package com.draberia.aep.fragment;

/**
 * Fragment监听
 *
 */
public interface IQuoteFragmentListner {
	void initQuoteInfo();

	public void onCreate();

	public void onStart();
	
}
