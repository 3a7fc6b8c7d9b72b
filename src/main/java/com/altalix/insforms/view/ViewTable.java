/*
 * Vertical container for the rendered table parts. Every constructor records the context and
 * applies the same setup: vertical orientation, full width, wrap-content height, and left,
 * vertically centered gravity.
 */
package com.altalix.insforms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 表格视图，由一组分组表格组成
 */
public class ViewTable extends LinearLayout {

	Context mContext;
	public ViewTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public ViewTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	public ViewTable(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		setLayoutParams(lp);
	}

	public void addPart( ViewTablePart part,String code ) 
	{
		// Tagging each part with its code lets the part be found later by that code with
		// findViewWithTag.
		part.setTag(code);
		addView(part);
	}

	

}
