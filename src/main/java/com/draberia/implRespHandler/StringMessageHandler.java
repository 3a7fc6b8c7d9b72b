/*
 * Reads an HTTP reply body as UTF-8 text and posts it as a success message; handleMessage delivers
 * that text to onSuccess and passes other codes to the base class. Read or parse errors become
 * failure messages carrying the exception's message.
 */
package com.draberia.implRespHandler;

import android.os.Message;

import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Hands on the reply as UTF-8 text.
 */
public class StringMessageHandler extends AsyncAbsHttpResponseHandler {

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == SUCCESS_OK_MESSAGE) {
			onSuccess((String) msg.obj);
		} else {
			super.handleMessage(msg);
		}
	}

	@Override
	protected void handleSuccessMessage(HttpEntity response) {
		try {
			sendSuccessOKMessage(EntityUtils.toString(response, "UTF-8"));
		} catch (ParseException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		}
	}

	public void onSuccess(String response) {
	}
}
