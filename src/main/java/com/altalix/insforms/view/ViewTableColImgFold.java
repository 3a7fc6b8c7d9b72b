/*
 * A table cell that shows a toggle icon and, on tap, hides or shows the content area of the table
 * part that owns its row. getView builds a centered horizontal wrapper around an ImageView on the
 * first call and returns that same wrapper afterward. initStyle applies the background and
 * alignment and installs the click handler. The target is looked up at click time through the row
 * from getViewRow and that row's part, so a tap does nothing until the row is attached to a part.
 */
package com.altalix.insforms.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draberia.zzb.R;

public class ViewTableColImgFold extends ViewTableCol {
    ImageView mImageView;
    LinearLayout mLLayout;
    
    public ViewTableColImgFold(Context ctx) {
    	super(ctx);
    }
    
    @Override
    public View getView(){
    	// The wrapper and the image are created together, so a null image view means neither
    	// exists yet.
    	if(mImageView == null) {
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    		mLLayout = new LinearLayout(ctx);
    		mLLayout.setOrientation(LinearLayout.HORIZONTAL);
    		mLLayout.setGravity(Gravity.CENTER);
    		mLLayout.setLayoutParams(params);
    		mImageView = new ImageView(ctx);
    		mLLayout.addView(mImageView);
    	}
    	// Returns the wrapper rather than the image, so the row sizes and colors the container.
    	return mLLayout;
    }
    
    @Override
    public void setValue(String value) {
    	// The value is not displayed; this call only makes sure the views exist.
    	if(mImageView == null) {
    		getView();
        }
    }

	/**
	 * Any exception along the row to part to content chain, such as a row with no part, is logged
	 * and yields null, which the click handler treats as nothing to toggle.
	 */
	private View getTargetView(){
		View view = null;
		try {
			ViewTableRow rowView = getViewRow();
			ViewTablePart part = rowView.getViewTablePart();
			view =  part.getContentView();
		}catch (Exception e){
			e.printStackTrace();
		}
		return  view;
	}

    @Override
    public void initStyle(final ModelItemStyle item){
    	View view = getView();
		if(item.getBackground() != null) {
			view.setBackgroundColor(Color.parseColor(item.getBackground()));
		}
		// Starts with the minimize icon, matching a content area that is visible at first.
		mImageView.setImageResource(R.drawable.icon_mimimize);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up on each tap rather than cached, so it follows the row's current part.
				if(getTargetView() != null){
					// VISIBLE becomes GONE with the maximize icon; GONE or INVISIBLE becomes
					// VISIBLE with the minimize icon.
					if(getTargetView().getVisibility() == View.VISIBLE){
						getTargetView().setVisibility(View.GONE);
						mImageView.setImageResource(R.drawable.icon_maxmize);
					}else{
						getTargetView().setVisibility(View.VISIBLE);
						mImageView.setImageResource(R.drawable.icon_mimimize);
					}
				}
			}
		});
		// Unrecognized align strings keep the CENTER gravity set in getView.
		if(item.getAlign() != null) {
			if(item.getAlign().equals("left")) {
				mLLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else if(item.getAlign().equals("right")) {
				mLLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else if(item.getAlign().equals("center")) {
				mLLayout.setGravity(Gravity.CENTER);
			}
		}
    }


}
