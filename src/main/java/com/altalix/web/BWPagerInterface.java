/*
 * Contract a BWPager page activity implements: rendering, reading and writing form fields by id,
 * listing fields and events, and sending form values or visibility changes back to a JavaScript
 * callback id.
 */
package com.altalix.web;

import java.util.List;

import org.json.JSONObject;

public interface BWPagerInterface
{
	public boolean render (String context);

	public JSONObject getFiledValue(String views);
	
	public String setFiledValue(String viewsid,String results);
	
	public List<String> getFields();

	public List<String> getEvents();
	
	public void setFiledValueList(String callbackId,String rawArgs);
	public void setViewVisible(String callbackId,String rawArgs);
	
	public void getFormValues(String callbackId);

	public String getName();
	
	public void triggerEvent(String type, String mvalues);
}
