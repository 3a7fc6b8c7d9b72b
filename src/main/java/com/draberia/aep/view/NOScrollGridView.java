package com.draberia.aep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that does not scroll itself: it is measured tall enough for all its rows, so it can
 * sit inside a ScrollView.
 */
public class NOScrollGridView extends GridView {

	public NOScrollGridView(Context context) {
		super(context);
	}

	public NOScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can carry makes GridView measure every row.
		// The top two bits hold the mode, hence >> 2.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
