/*
 * Base for the app's request classes: it owns one lazily built async HTTP client per request
 * object, supplies the server URLs from ZZBConfig, and manages the waiting dialog and alerts shown
 * around calls. Subclasses name themselves through getName and fetch the client each time they
 * send, which reapplies the session headers.
 */
package com.altalix.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.altalix.ui.WaitingDialog;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncHttpClient;
import com.draberia.zzb.R;

public abstract class InsRequest {
	
	protected Context mContext;
	private AsyncHttpClient clientInstance;
	protected WaitingDialog mWaitingDialog;
	
	public InsRequest(Context context) {
		mContext = context;
	}
	public AsyncHttpClient getAsyncHttpClient()
	{
		if(clientInstance==null)
		{
			clientInstance = new AsyncHttpClient();
		}
		// Headers are applied on every call rather than once at creation, so the current sid, uid
		// and token in ZZBConfig are read each time a request is sent.
		clientInstance.addHeader("me", "devuser");
		clientInstance.addHeader("sid", ZZBConfig.getInstance().get("sid"));
		clientInstance.addHeader("uid", ZZBConfig.getInstance().get("uid"));
		clientInstance.addHeader("token", ZZBConfig.getInstance().get("token"));
		clientInstance.addHeader("terminal", "mob");
		// Clears any local response listener left on the reused client before it is handed out.
		clientInstance.setLocalResponseListner(null);
		return clientInstance;
	}
	
	/**
	 * 抽象方法,请求名称
	 * @return
	 */
	public abstract String getName();
	
	public void invoke()
	{
		
	}
	
	public void onFinish() {
		
	}
	
	public String getServerURL() {
		ZZBConfig config = ZZBConfig.getInstance();
		return config.getZZBServer();
	}
	
	public String getLoginServerURL(){
		ZZBConfig config = ZZBConfig.getInstance();
		return config.getLoginServerURL();
	}
	
	public void showWaitingDialog(String context, String text,String key)
	{
		try
		{
			// Only one waiting dialog is kept: any visible one is dismissed and replaced. The
			// cancel listener below reads whichever dialog the field holds at the moment of
			// cancelling.
			if (mWaitingDialog != null && mWaitingDialog.isShowing())
			{
				mWaitingDialog.dismiss();
			}
			mWaitingDialog = null;
			mWaitingDialog = new WaitingDialog(mContext, R.style.WaitingDialog);
			
			mWaitingDialog.setTitle(context);
			mWaitingDialog.setMessage(text);
			if (key == null)
			{
				mWaitingDialog.setCancelable(false);
				mWaitingDialog.setContextKey(null);
			}
			else
			{
				mWaitingDialog.setCancelable(true);
				mWaitingDialog.setContextKey(key);
			}
			mWaitingDialog.setCancelable(false);
			mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					// cancel the requests bound to this dialog's context key
					if (mWaitingDialog != null && mWaitingDialog.getContextKey() != null)
					{
						// Cancelling by context key stops the requests sent under that key through
						// this object's client; with no key, nothing is cancelled.
						getAsyncHttpClient().cancelRequests(mWaitingDialog.getContextKey(), true);
					}
					Log.d("WaitingDialog", "onCancel:" + mWaitingDialog.getContextKey());
				}
			});
			mWaitingDialog.show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void dismissWaitingDialog()
	{
		if (mWaitingDialog != null && mWaitingDialog.isShowing())
		{
			mWaitingDialog.dismiss();
		}
	}
	
	public void showDialog(String str) {
		
		try
		{
			AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
			dlg.setMessage(str);
			dlg.setCancelable(false);
			dlg.setIcon(android.R.drawable.ic_dialog_info);
			// The button's listener is empty, and because the alert is not cancelable, this button
			// is the only way to close it.
			dlg.setNegativeButton("确认",new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	public void showToast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}
}
