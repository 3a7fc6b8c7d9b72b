/*
 * A table cell that shows one text value in a TextView created on demand. Both setValue and
 * initStyle create the view if needed, so they can be called in either order. initStyle maps
 * background, text color, size, alignment and bold from the style model.
 */
package com.altalix.insforms.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.altalix.utils.DeviceUtils;

public class ViewTableColText extends ViewTableCol {
    TextView mTextView;
    public ViewTableColText(Context ctx) {
    	super(ctx);
    }
    
    @Override
    public View getView(){
    	if(mTextView == null) {
    		// Starts with empty text, so a column that never receives a value shows blank.
    		mTextView = new TextView(ctx);
    		mTextView.setText("");
    	}
    	return mTextView;
    }
    
    @Override
    public void setValue(String value) {
    	if(mTextView == null) {
     		getView();
     	}
    	mTextView.setText(value);
    }
    
    @Override
    public void initStyle(ModelItemStyle item){
    	View view = getView();
    	if(item.getBackground() != null) {
    		// Color.parseColor throws IllegalArgumentException on an unrecognized string; it is
    		// not caught here, so the caller's handler receives it.
    		view.setBackgroundColor(Color.parseColor(item.getBackground()));
    	}
    	if(item.getTextColor() != null) {
    		mTextView.setTextColor(Color.parseColor(item.getTextColor()));
    	}
    	// A size of zero or less keeps the TextView default.
    	if(item.getTextSize() > 0) {
    		// The style size is divided by the density and passed to setTextSize as sp. For
    		// example, size 30 at density 2.0 gives 15; at density 3.0 the divisor is forced to
    		// 2.0, so it also gives 15 rather than 10.
    		float density = DeviceUtils.getDeviceDensity(ctx);
    		if(density == 3.0){
				density = 2.0f;
			}
    		mTextView.setTextSize(item.getTextSize() / density);
    	}
    	// Unknown align values keep the TextView's default gravity.
    	if(item.getAlign() != null) {
    		if(item.getAlign().equals("left")) {
    			mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    		} else if(item.getAlign().equals("right")) {
    			mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    		} else if(item.getAlign().equals("center")) {
    			mTextView.setGravity(Gravity.CENTER);
    		}
    	}
    	if(item.getTextStyle() != null) {
    		// Only "bold" is recognized; fake bold thickens the strokes through the paint,
    		// whatever typeface is in use.
    		if(item.getTextStyle().equals("bold")) {
    			//About bold text type in android
    			TextPaint tp = mTextView.getPaint();
    			tp.setFakeBoldText(true);
    		}
    	}
    }
    
    
}
