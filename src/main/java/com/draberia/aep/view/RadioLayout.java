/*
 * Holds the one listener that a row reports its checked changes to; the class is abstract, so the
 * Checkable methods are left to its subclasses.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * 单选行的基类：子类把自己的布局填入本视图，实现选中状态，并在选中状态改变时通知
 * mOnRadioButtonCheckedChangedListener（MyRadioGroup 借此保持单选）。
 */
public abstract class RadioLayout extends RelativeLayout implements Checkable {

	/**
	 * Null until setOnRadioButtonCheckedChangedListener is called; a second call replaces the
	 * listener rather than adding another.
	 */
	protected OnRadioButtonCheckedChangedListener mOnRadioButtonCheckedChangedListener;

	public RadioLayout(Context context) {
		super(context);
	}

	public RadioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRadioButtonCheckedChangedListener(OnRadioButtonCheckedChangedListener listener) {
		mOnRadioButtonCheckedChangedListener = listener;
	}
}
