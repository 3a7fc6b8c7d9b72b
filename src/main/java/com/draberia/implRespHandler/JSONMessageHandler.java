/*
 * Reads an HTTP reply as UTF-8 text, parses it into a JSONObject and posts that as a success
 * message, which handleMessage then hands to onSuccess. Read, parse and JSON errors are each
 * posted as a failure carrying the exception and its message, and any other message code goes to
 * the base class.
 */
package com.draberia.implRespHandler;

import android.os.Message;
import android.util.Log;

import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the reply as a JSON object; an empty body gives onSuccess(null).
 */
public class JSONMessageHandler extends AsyncAbsHttpResponseHandler {

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == SUCCESS_OK_MESSAGE) {
			onSuccess((JSONObject) msg.obj);
		} else {
			super.handleMessage(msg);
		}
	}

	@Override
	protected void handleSuccessMessage(HttpEntity response) {
		try {
			String actualResponse = EntityUtils.toString(response, "UTF-8");
			Log.i("ZZBReq", "Return JSON String: " + actualResponse);
			JSONObject jsonObject = null;
			// Empty or whitespace-only text skips parsing, so null is posted and onSuccess
			// receives null.
			if (actualResponse != null && actualResponse.trim().length() > 0) {
				jsonObject = (JSONObject) new JSONTokener(actualResponse)
						.nextValue();
			}
			sendSuccessOKMessage(jsonObject);
		} catch (ParseException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		}
	}

	public void onSuccess(JSONObject response) {
	}
}
