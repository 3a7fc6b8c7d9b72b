/*
 * Fragment base for pages. Its lifecycle callbacks only log, and the display and navigation hooks
 * are empty so subclasses can override them. It adds shared helpers: a page-event listener, the
 * app's private SharedPreferences, toasts, a one-button alert, and a WaitingDialog. Cancelling
 * that dialog cancels HTTP requests tagged with its context key on one AsyncHttpClient, which a
 * static field shares across every instance.
 */
package com.altalix.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draberia.async.AsyncHttpClient;
import com.draberia.zzb.R;

public class InsPager extends Fragment {
	public static final String TAG = "InsPager";
	/**
	 * Static, so every InsPager and subclass instance shares one client, created on first use.
	 */
	private static AsyncHttpClient clientInstance;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
    	Log.d(TAG, "Fragment-->onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Fragment-->onCreateView");
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "Fragment-->onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Fragment-->onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Fragment-->onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Fragment-->onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "Fragment-->onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Fragment-->onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
       
    }
    
    public void onDispaly() {
    	
    }
    public void onDisappear() {
    	
    }
    public void onPrevious() {
    	
    }
    public void onNext() {
    	
    }
    public void onDispaly(Object obj) {
    	
    }
    /**
     * A single listener slot; setting a new one replaces the previous one.
     */
    private InsPagerOnEventListner mInsPagerOnEventListner;
    public InsPagerOnEventListner getInsPagerOnEventListner() {
    	return mInsPagerOnEventListner;
    }
    public void setInsPagerOnEventListner(InsPagerOnEventListner pager) {
    	mInsPagerOnEventListner = pager;
    }
    
    public SharedPreferences getAEPSharedPreferences(Context context){
  		// The preferences file is named after the app's package name and opened in MODE_PRIVATE.
  		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
  	}
   
    public void showToast(String message){
  		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  	}
 
    /**
     * Every call clears the local response listener on the shared client, so a listener set
     * through an earlier call does not carry over to the next caller.
     */
    public AsyncHttpClient getAsyncHttpClient(){
		if(clientInstance==null){
			clientInstance = new AsyncHttpClient();
		} 	
		clientInstance.setLocalResponseListner(null);
		return clientInstance;
	}
    
    protected WaitingDialog mWaitingDialog = null;
    /**
     * Any dialog already showing is dismissed and replaced, so at most one dialog from this field
     * is visible. A non-null key is stored on the dialog so that cancelling it can cancel the
     * matching requests.
     */
    public void showWaitingDialog(String title,String message, String key){
		try{
			if(mWaitingDialog!=null && mWaitingDialog.isShowing()){
				mWaitingDialog.dismiss();
			}
			mWaitingDialog = null;
			mWaitingDialog = new WaitingDialog(getActivity(), R.style.WaitingDialog);
			mWaitingDialog.setTitle(title);
			mWaitingDialog.setMessage(message);
			if(key==null){
				mWaitingDialog.setCancelable(false);
				mWaitingDialog.setContextKey(null);
				
			}else{
				mWaitingDialog.setCancelable(true);
				mWaitingDialog.setContextKey(key);
			}
			// Because this runs after the branch, the dialog ends up non-cancelable by the back
			// key whatever key is. The dialog's own button calls cancel(), which still reaches the
			// listener below.
			mWaitingDialog.setCancelable(false);
			mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(mWaitingDialog!=null && mWaitingDialog.getContextKey()!=null){
						// Cancels, on the shared client, the requests tagged with this dialog's
						// key.
						getAsyncHttpClient().cancelRequests(mWaitingDialog.getContextKey(), true);
					}
					
					Log.d("WaitingDialog", "onCancel:" + mWaitingDialog.getContextKey());
				}
			});
			mWaitingDialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
    public void dismissWaitingDialog(){
		// The reference is kept after dismissal; the next showWaitingDialog replaces it.
		if(mWaitingDialog!=null && mWaitingDialog.isShowing()){
			mWaitingDialog.dismiss();
		}
	}

    public void showDialog(String message){
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setMessage(message);
		// The empty handler means the button only closes the dialog.
		dlg.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		try{
			// Skips showing when the activity is finishing.
			if(!getActivity().isFinishing())dlg.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
			
	}
}
