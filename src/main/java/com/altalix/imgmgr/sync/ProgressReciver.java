/*
 * Broadcast receiver that shows or hides a progress label and indicator in an activity, based on
 * the integer "State" and string "ProgressText" extras of each received intent. Both views are
 * looked up once, in the constructor, so the activity's layout must already be set when the
 * receiver is created.
 */
package com.altalix.imgmgr.sync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.altalix.imgmgr.R;

public class ProgressReciver extends BroadcastReceiver {
   public final static String TAG = "ProgressReciver"; 
	private TextView mTextView;
	private View mProgeress;
	/**
	 * Either view can be null if the activity's layout lacks that id.
	 */
	public ProgressReciver(Activity context) {
		mTextView = (TextView) context.findViewById(R.id.tv_progress);
		mProgeress = context.findViewById(R.id.pb_upload_photo);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive"+String.valueOf(intent.getExtras()));
		String text = intent.getStringExtra("ProgressText");
		// A missing State extra yields -1, which hides both views the same way any negative value
		// does.
		int state = intent.getIntExtra("State", -1);
		if (state > -1) {
			if (mTextView != null) {
				// States 0 and 1 show the text and indicator in the same way, and 2 hides both.
				// Any other non-negative value leaves the views unchanged.
				if (state==1) {
					mTextView.setText(text);
					mTextView.setVisibility(View.VISIBLE);
					mProgeress.setVisibility(View.VISIBLE);
				} else if(state == 0){
					mTextView.setText(text);
					mTextView.setVisibility(View.VISIBLE);
					mProgeress.setVisibility(View.VISIBLE);
				}else if(state == 2){
					mTextView.setVisibility(View.GONE);
					mProgeress.setVisibility(View.GONE);
				}
			}
		} else {
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
				mProgeress.setVisibility(View.GONE);
			}
		}
	}
}
