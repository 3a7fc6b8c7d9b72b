/*
 * Callback for reporting that an input, identified by a string key, took a new value.
 */
package com.draberia.aep.fragment;

public interface OnInputDataChangedLisntener {
	public void onInputDataChanged(String key,Object value);
}
