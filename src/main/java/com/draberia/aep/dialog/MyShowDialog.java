/*
 * Shows a themed dialog whose inner linear layout callers fill through addView, with a settable
 * title and a button that dismisses it. The constructor inflates the layout and keeps the content
 * container and the title view for later calls. It then sets the content width to the screen width
 * minus 20 density-independent pixels.
 */
package com.draberia.aep.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberia.aep.zhanye.R;

public class MyShowDialog extends Dialog {
	LinearLayout mContentLayout;	
	/**
	 * One shared parameter object is reused for every added view: full width, with height wrapping
	 * the content.
	 */
	android.widget.LinearLayout.LayoutParams ll = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
	TextView mTitleView;
	public MyShowDialog(Context context) {
		super(context,R.style.myDialogTheme1);

		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.quote_remark_dialog, null);
		mContentLayout = (LinearLayout) contentView.findViewById(R.id.layout_content);
		mTitleView=(TextView) contentView.findViewById(R.id.textView6);
		
		Button button = (Button) contentView.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        float scale = dm.density;
        // For example, a screen 1080 px wide at density 3.0 gives 1080 - 60 = 1020 px.
        int mWidth = (int) (screenWidth - 20 *scale);
        Log.w("CarInsure","@@##mWidth:"+mWidth);
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);		
		setContentView(contentView, lp);
	}
	
	public void addView(View view){
		mContentLayout.addView(view,ll);
	}
	
	public void setTitle(String titleStr){
		mTitleView.setText(titleStr);
	}


}
