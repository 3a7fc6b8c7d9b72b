/*
 * Base for request classes: it keeps the activity for toasts and dialogs and hands out one lazily
 * built HTTP client per instance.
 */
package com.draberia.aep.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncHttpClient;

public abstract class AbsRequestBase {
	private Activity mActivity;

	public AbsRequestBase(Activity activity) {
		this.mActivity = activity;
	}

	public abstract String getName();

	private AsyncHttpClient clientInstance;
	public AsyncHttpClient getAsyncHttpClient() {
		if (clientInstance == null) {
			clientInstance = new AsyncHttpClient();
		}
		// Headers are re-added on every call, so sid, uid and token reflect the current ZZBConfig
		// values rather than those at creation; the local response listener is also cleared each
		// time.
		clientInstance.addHeader("me", "alex");
		clientInstance.addHeader("sid", ZZBConfig.getInstance().get("sid"));
		clientInstance.addHeader("uid", ZZBConfig.getInstance().get("uid"));
		clientInstance.addHeader("token", ZZBConfig.getInstance().get("token"));
		clientInstance.addHeader("terminal", "mob");
		clientInstance.setLocalResponseListner(null);
		return clientInstance;
	}

	public String getServerURL() {
		ZZBConfig config = ZZBConfig.getInstance();
		return config.getZZBServer() ;
	}

	public void showToast(String text) {
		if (text != null && mActivity != null) {
			Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
		}
	}

	public void showDialog(String text) {
		// Any exception while building or showing the dialog is printed and ignored.
		try {
			AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
			dlg.setMessage(text);
			dlg.setNeutralButton("确认", null);
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
