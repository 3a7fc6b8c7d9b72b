/*
 * Base for form controllers that own a context and a root view group. Subclasses supply init and
 * onStart. getAllComponents walks the child views of the root, collects each form component and
 * records which panel it sits in.
 */
package com.altalix.insforms;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class AbsInsFormsController {
	public static final String TAG = "InsFormsController";
	private Context mContext;
	private ViewGroup mRootView;

	
	public AbsInsFormsController() {
	}

	public AbsInsFormsController(Context c, ViewGroup rootViewGroup) {
		mContext = c;
		mRootView = rootViewGroup;
	}

	public Context getmContext() {
		return mContext;
	}

	public ViewGroup getmRootView() {
		return mRootView;
	}

	abstract public void init();

	abstract public void onStart();

	/**
	 * Needs the two-argument constructor; with no root view, getChildCount is called on null and
	 * throws.
	 */
	public ArrayList<InsCompoment> getAllComponents() {
		ArrayList<InsCompoment> componentList = null;
		ViewGroup rootViewGroup = getmRootView();
		componentList = getCompsFromViewGroup(rootViewGroup, null);

		return componentList;
	}

	/**
	 * Only direct children that are InsCompoment are kept; a plain ViewGroup that is not a
	 * component is not searched. Panel contents are gathered first and the panel after them, so
	 * root [A, P[B, C]] gives [A, B, C, P] with B and C parented to P and A and P parented to
	 * null.
	 */
	private ArrayList<InsCompoment> getCompsFromViewGroup(ViewGroup viewGroup, InsCompoment supComment) {
		View tmpView;
		ArrayList<InsCompoment> tmpCompList = new ArrayList<InsCompoment>();
		int count = viewGroup.getChildCount();
		Log.d(TAG, "getComponentsFromViewGroup Count:  " + count);
		for (int i = 0; i < count; i++) {
			tmpView = viewGroup.getChildAt(i);

			if (tmpView instanceof InsCompoment) {
				if (tmpView instanceof InsPanel) {
					ArrayList<InsCompoment> childCompList = getCompsFromViewGroup(
							((InsPanel) tmpView).getPanelViewGroup(),
							(InsPanel)tmpView);
					tmpCompList.addAll(childCompList);
				}
				InsCompoment tmpComp = (InsCompoment) tmpView;
				tmpComp.setParentComp(supComment);
				tmpCompList.add(tmpComp);
			}
		}

		return tmpCompList;
	}

}
