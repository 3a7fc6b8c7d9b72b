/*
 * A pager page that lets the user choose between a manual input process and an OCR process.
 * onCreateView inflates the mode-switch layout and keeps the host activity. onDispaly then finds
 * the two buttons in that activity and records the choice in mProcessType. The OCR button also
 * sets mAvoidInputFlag.
 */
package com.draberia.aep.inspager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altalix.ui.InsPager;
import com.draberia.aep.zhanye.R;

public class InsPagerInsureConfig extends InsPager {
	public static final String TYPE_PROCESS_OCR = "OCR";//OCR流程
	public static final String TYPE_PROCESS_NORMAL="NORMAL";//正常流程
	public static final String TAG = "InsPagerInsureConfig";
	/**
	 * Holds TYPE_PROCESS_NORMAL or TYPE_PROCESS_OCR after a button press, and stays null until
	 * then.
	 */
	private String mProcessType;
	private String mAvoidInputFlag;
	Activity context; 
	View mRootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		Log.d(TAG, "Fragment-->onCreateView");
		mRootView = inflater.inflate(R.layout.switch_mode, null);
		context = getActivity();
		return mRootView;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "Fragment-->onActivityCreated");
	}

	@Override
	public void onNext() {
		
	}

	@Override
	public void onPrevious() {
	}

	@Override
	public void onDispaly() {
		// 点击切换按钮事件
    	Button manual_mode = (Button) context.findViewById(R.id.manual_mode);
    	// The buttons are looked up through the activity, not mRootView. They must already be in
    	// the activity's view hierarchy, and context is only set once onCreateView has run. Each
    	// onDispaly call replaces both listeners.
    	manual_mode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProcessType = TYPE_PROCESS_NORMAL;
			}
		});
    	
        Button avoid_mode = (Button) context.findViewById(R.id.avoid_mode);
        avoid_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing manual mode later does not clear mAvoidInputFlag, which keeps the value
				// set here.
				mProcessType = TYPE_PROCESS_OCR;
				mAvoidInputFlag = "AVOIDINPUTORDER";
			}
		});
	}

}
