package com.draberia.aep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 单选组：管理加入的 RadioLayout 子控件，同一时间只保持一个选中。
 */
public class MyRadioGroup extends LinearLayout {
	
	private OnRadioGroupCheckChangeListener mOnRadioGroupCheckChangeListener;
	/**
	 * -1 means nothing is checked.
	 */
	private int mCheckedId = -1;

	//<editor-fold desc="Constructor">
	public MyRadioGroup(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setGroupOrientation(int orientation) {
		setOrientation(orientation);
	}
	
	
	
	@Override
	public void addView(View child) {
		// Only RadioLayout children are hooked up; other views are added without taking part in
		// the group.
		if(child instanceof RadioLayout){
			RadioLayout myRadioButton = (RadioLayout) child;
			myRadioButton.setOnRadioButtonCheckedChangedListener(new OnRadioButtonCheckedChangedListener() {
				
				@Override
				public void onCheckedChanged(View radioButton, boolean isChecked) {
					
					Log.w("MyRadioGroup", "@@##radio button onCheckedChanged:"+radioButton.getTag());
					// Called for both check and uncheck, so unchecking a child calls check with
					// its id too; when that is already the checked id, nothing happens.
					check(radioButton.getId());
				}
			});
		}
		super.addView(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children from a layout file or added with index/params arrive here.
		if(child instanceof RadioLayout){
			((RadioLayout) child).setOnRadioButtonCheckedChangedListener(new OnRadioButtonCheckedChangedListener() {
				@Override
				public void onCheckedChanged(View radioButton, boolean isChecked) {
					check(radioButton.getId());
				}
			});
		}
		super.addView(child, index, params);
	}


	//</editor-fold>
	public int getCheckId() {
		return mCheckedId;
	}


	public void check(int id) {

		// Passing -1 always goes through, which clears the selection and notifies the listener.
		if (id == -1 || (id != mCheckedId)) {
			if (mCheckedId != -1) {
				setCheckedStateForView(mCheckedId, false);
			}

			if (id != -1) {
				//如果选中的控件为空的话，则将 mCheckedId 设置为-1
				View checkView = setCheckedStateForView(id, true);
				// No view has that id, so the selection is recorded as empty and the listener gets
				// -1.
				if(checkView==null){
					 setCheckedId(-1);
					 return;
				}
			}
			setCheckedId(id);
		}
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mOnRadioGroupCheckChangeListener != null) {
			mOnRadioGroupCheckChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	/**
	 * 设置指定 id 子控件的选中状态，返回找到的控件（未找到为 null）。
	 */
	private View setCheckedStateForView(int viewId, boolean checked) {
		View checkedView = findViewById(viewId);
		if (checkedView != null && checkedView instanceof RadioLayout) {
			((RadioLayout)checkedView).setChecked(checked);
		}
		return checkedView;
	}

	public void clearCheck() {
		if(mCheckedId!=-1){
			setCheckedStateForView(mCheckedId, false);
		}
		// Unlike check(-1), this does not notify the listener.
		mCheckedId = -1;
	}

	public OnRadioGroupCheckChangeListener getMyOnCheckChangeListener() {
		return mOnRadioGroupCheckChangeListener;
	}

	public void setOnRadioGroupCheckChangeListener(
			OnRadioGroupCheckChangeListener myOnCheckChangeListener) {
		mOnRadioGroupCheckChangeListener = myOnCheckChangeListener;
	}

	/**
	 * Interface definition for a callback to be invoked when the checked radio
	 * button changed in this group.
	 */
	public interface OnRadioGroupCheckChangeListener {
		/**
		 * Called when the checked radio button has changed. When the selection
		 * is cleared, checkedId is -1.
		 *
		 * @param group     the group in which the checked radio button has changed
		 * @param checkedId the unique identifier of the newly checked radio button
		 */
		public void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

}
