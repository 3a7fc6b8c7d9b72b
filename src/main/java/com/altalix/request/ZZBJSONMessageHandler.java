/*
 * Extends the JSON response handler so that any successful reply whose "state" field is the string
 * "false" sends the user to the login screen and ends the app process.
 */
package com.altalix.request;

import android.content.ComponentName;
import android.content.Intent;

import com.draberia.base.AEPApplication;
import com.draberia.implRespHandler.JSONMessageHandler;

import org.json.JSONObject;

public class ZZBJSONMessageHandler extends JSONMessageHandler {
	public void onSuccess(JSONObject jobject)
	{
		super.onSuccess(jobject);
		if(jobject.has("state"))
		{
			String state = jobject.optString("state");
			String message = jobject.optString("message");
			// state "false": open the login screen with the message and end this process
			if("false".equals(state))
			{
				String pkg="com.gemo.insurance2.activity";
				String cls="com.gemo.insurance2.activity.LoginActivity";
				ComponentName cn = new ComponentName(pkg,cls);
				Intent intent = new Intent();
				intent.setComponent(cn);
				intent.putExtra("from", "exhihall_black");
				intent.putExtra("message", message);
				// The activity is started from the application context, which requires a new task.
				// The process is then killed, so the server message reaches the login screen only
				// through the intent extra.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AEPApplication.application.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}
	}
}
