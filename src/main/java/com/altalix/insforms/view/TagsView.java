package com.altalix.insforms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Tag buttons of which one is picked at a time: the RadioButtons it holds in its layout.
 */
public class TagsView extends RadioGroup {

	public TagsView(Context context) {
		super(context);
	}

	/**
	 * This is the constructor used when the view is inflated from XML.
	 */
	public TagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
