package com.altalix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView placed inside another one: while a finger is down on it, the outer parentScrollView
 * is kept from taking the scroll, so this view scrolls its own content.
 */
public class InnerScrollView extends ScrollView {

	/**
	 * When this is null, the view behaves as a plain ScrollView.
	 */
	public ScrollView parentScrollView;

	public InnerScrollView(Context context) {
		super(context);
	}

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The outer view is blocked on ACTION_DOWN, before it can claim the gesture on a later
		// move.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			setParentScrollAble(false);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// The block is released on CANCEL as well as UP; otherwise the outer view would stay
		// blocked after an interrupted gesture.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setParentScrollAble(true);
		}
		return super.onTouchEvent(ev);
	}

	private void setParentScrollAble(boolean flag) {
		if (parentScrollView != null) {
			parentScrollView.requestDisallowInterceptTouchEvent(!flag);
		}
	}
}
