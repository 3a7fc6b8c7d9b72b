package com.draberia.aep.zhanye.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.draberia.aep.view.NOScrollGridView;

/**
 * The insurer grid of CarInsuredDialog. It sits in the dialog's ScrollView, so it is the
 * non-scrolling grid that shows all its rows.
 */
public class DialogInsuredGridView extends NOScrollGridView {

	public DialogInsuredGridView(Context context) {
		super(context);
	}

	/**
	 * The two-argument constructor is the one used when the grid is inflated from layout XML.
	 */
	public DialogInsuredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
