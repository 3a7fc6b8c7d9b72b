/*
 * Sends a JSON object's entries as form parameters in a POST to uri through the inherited async
 * HTTP client, and the handler receives the response.
 */
package com.altalix.web;

import android.app.Activity;

import com.altalix.request.InsRequest;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.RequestParamBuilder;

import java.util.Iterator;

import org.json.JSONObject;

public class CordevaHttpRequest extends InsRequest {
	
	public CordevaHttpRequest(Activity activity){
		super(activity);
	}

	@Override
	public String getName() {
		return null;	
	}

	public void request(Activity baseActivity,AsyncAbsHttpResponseHandler handler,String uri,JSONObject params){
		
		RequestParams p = RequestParamBuilder.getRequestParams();
		// Each key's value is turned into text with optString, so a number 5 is sent as "5" and a
		// nested object as its JSON text.
		Iterator it = params.keys();
		while(it.hasNext()){
			String key = it.next().toString();
			p.put(key, params.optString(key));
		}
		getAsyncHttpClient().post(this.getName(), uri, p, handler);
	}
}
