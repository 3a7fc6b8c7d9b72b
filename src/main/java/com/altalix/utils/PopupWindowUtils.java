/*
 * Shows a small error or tip bubble anchored over an input view. setLabelErrorCheck builds a new
 * focusable PopupWindow on every call and then re-focuses the view. setInputTips reuses a window
 * passed in, or creates a non-focusable one, and returns it so the caller can keep it. Exceptions
 * in either method are logged and swallowed.
 */
package com.altalix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draberia.zzb.R;

public class PopupWindowUtils {
	public static void setLabelErrorCheck(Context ctx, View v, CharSequence errorResult, int layout, int drawable) {
		PopupWindow pw = null;
		try {
			// Focus is dropped before the bubble is shown and requested again afterwards, so the
			// view ends up focused while the bubble is displayed.
			if (v.hasFocus()) {
				v.setFocusable(false);
				v.setFocusableInTouchMode(true);
			}
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup menuView = (ViewGroup)inflater.inflate(layout, null, true);
			if(pw == null){
				pw = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pw.setBackgroundDrawable(ctx.getResources().getDrawable(drawable));
			}
			TextView tvResult = (TextView) menuView.findViewById(R.id.tv_popupwindow_error);
			tvResult.setText(errorResult);
			// Offset x is width/5 + 35 px and offset y is -4/3 of the height. For a 200x60 view
			// that gives x=75 and y=-80, which puts the bubble's top 20 px above the view's top
			// edge.
			pw.showAsDropDown(v, v.getWidth()/5 + 35 , v.getHeight() * (-4) / 3);
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static  PopupWindow setInputTips(Context ctx, PopupWindow pw, View v, String result, int layout,
			int drawable) {
		PopupWindow window = null;
		try {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup menuView = (ViewGroup)inflater.inflate(layout, null, true);
			// When a window is passed in, its existing content is kept and the newly inflated
			// menuView is discarded. The text is then set on pw's own content view.
			if(pw == null){
				pw = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pw.setBackgroundDrawable(ctx.getResources().getDrawable(drawable));
				pw.setFocusable(false);
				pw.setOutsideTouchable(false);
			}
			pw.showAsDropDown(v, v.getWidth()/5 + 35 , v.getHeight() * (-4) / 3);
			TextView tv = (TextView)pw.getContentView().findViewById(R.id.tv_popupwindow_error);
			tv.setText(result);
			pw.getContentView().refreshDrawableState();
			window = pw;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// Null if any step threw; otherwise the window that was shown.
		return window;
	}
}
