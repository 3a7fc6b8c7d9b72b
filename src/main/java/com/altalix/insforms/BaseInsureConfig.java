/*
 * Form component for one base insurance coverage: a name label, a spinner of max-pay options, an
 * NCF checkbox and a tips line. setOptions fills both the spinner adapter and
 * mInsureItem.maxPayOptions in the same order, so a spinner position maps straight to an option,
 * and getSelectedValue relies on that. Spinner picks and checkbox changes go to the listener set
 * through setOnInsInsureItemChangeListener. mInsureItem is a public field that this class only
 * reads and writes, so it must be assigned before the setters that touch it.
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.insforms.view.BWInsureItem;
import com.draberia.zzb.R;

import java.util.List;

/**
 * 基本险种配置 组件
 * 
 */
public class BaseInsureConfig extends InsCompoment implements
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	public BaseInsureConfig(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseInsureConfig(Context context) {
		super(context);
	}

	public TextView mTextLabel;
	View mNcfLayout;
	Spinner mSpinner;

	/** 险种保费描述 */
	public TextView mEditTipsTv;
	public BWInsureItem mInsureItem;
	ArrayAdapter<CharSequence> mBaseAdapter;
	public TextView mValueLabel;
	CheckBox mCheckBox;
	RelativeLayout mTipsLayout;

	/**
	 * Starts false; the first onItemSelected call only sets it, so the first selection event, such
	 * as the one a spinner sends for its first item, never reaches the listener.
	 */
	boolean mIsFirstOnSelected;
	OnInsInsureItemChangListener mOnInsInsureItemChanged;

	/**
	 * Finds the widgets in the inflated layout and registers this object as listener for both the
	 * spinner and the checkbox.
	 */
	private void initWidget() {
		mTextLabel = (TextView) findViewById(R.id.tv_insure_name);
		mTipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
		mEditTipsTv = (TextView) findViewById(R.id.tv_tips_text);
		mSpinner  =  (Spinner) findViewById(R.id.sp_maxpay_options);
		mCheckBox = (CheckBox) findViewById(R.id.ck_ncf);
		mNcfLayout = findViewById(R.id.ll_ncf);
		
		mSpinner.setOnItemSelectedListener(this);
		mCheckBox.setOnCheckedChangeListener(this);
	}

	private void initWidget(TypedArray typedArray) {
		// This variant looks up the spinner under a different id and leaves the other widget
		// fields unchanged.
		mSpinner = (Spinner) findViewById(R.id.spinner_ins_list);
	}

	public void setName(String name) {
		if (name != null && mTextLabel != null) {
			mTextLabel.setText(name);
		}

	}

	public String getName() {
		// Throws if mTextLabel was never found.
		return mTextLabel.getText().toString();
	}

	public void setNCFChecked(boolean b) {
		if (mCheckBox != null) {
			mCheckBox.setChecked(b);
		}
	}

	public boolean getNCFChecked() {
		boolean checked = false;
		if (mCheckBox != null) {
			Log.w("View", "@@##getNCFChecked:" + getName() + " " + mCheckBox.isEnabled() + " " + mCheckBox.isChecked());
			checked = mCheckBox.isChecked();
		}
		return checked;
	}

	public void setOptions(BWInsureItem.BWMaxpayOption options[]) {
		CharSequence entries[] = null;
		// Nothing happens when options is null or mInsureItem.maxPayOptions is null; mInsureItem
		// itself must not be null.
		if (options != null && mInsureItem.maxPayOptions != null ) {
			// 每次刷新都清空，防止累加
			mInsureItem.maxPayOptions.clear();

			entries = new String[options.length];
			for (int i = 0; i < options.length; i++) {
				mInsureItem.maxPayOptions.add(options[i]);
				// 根据标识设置选项值
				entries[i] = options[i].mark;
				// A null mark shows as an empty row, so with marks ["A", null] the spinner lists
				// "A" and "".
				if (entries[i] == null) {
					entries[i] = "";
				}
			}

			if (mBaseAdapter != null)
				mBaseAdapter = null;

			mBaseAdapter = new ArrayAdapter<CharSequence>(getContext(),
					android.R.layout.simple_spinner_item, entries);
			mBaseAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// A new adapter replaces the old one, so the spinner selection starts over from the
			// new list.
			mSpinner.setAdapter(mBaseAdapter);
		}
	}

	public void setPrompt(String text) {
		if (mSpinner != null) {
			mSpinner.setPrompt(text);
		}
	}

	public void setSelectedName(CharSequence name) {
		if (name != null) {
			// Compares the name with each adapter entry and selects the first match; no match
			// leaves the selection as it is. setOptions must have run first.
			for (int i = 0; i < mBaseAdapter.getCount(); i++) {
				if (name.equals(mBaseAdapter.getItem(i))) {
					mSpinner.setSelection(i);
					return;
				}
			}
		}
	}

	public void setCode(String code) {
		mInsureItem.mCode = code;
	}

	public void setSelectedValue(CharSequence chars) {
	}

	/**
	 * Either branch clears mNfcIsChecked; a non-null code shows the NCF row and null hides it. The
	 * checkbox itself is not changed.
	 */
	public void setNCFCode(String code) {
		if (code != null) {
			mInsureItem.ncfCode = code;
			mInsureItem.mNfcIsChecked = false;
			if (mNcfLayout != null) {
				mNcfLayout.setVisibility(View.VISIBLE);
			}
		} else {
			mInsureItem.ncfCode = null;
			mInsureItem.mNfcIsChecked = false;
			if (mNcfLayout != null) {
				mNcfLayout.setVisibility(View.GONE);
			}

		}

	}

	public void setPrice(String price) {
		mInsureItem.mPrice = price;
	}

	public void setSelected(int position) {
		// Positions outside 0..count-1 are ignored, so -1 cannot clear the selection.
		if (mSpinner != null && position >= 0 && position < mSpinner.getCount()) {
			mSpinner.setSelection(position);
		}
	}

	public void seEditLabel(String title) {
		mValueLabel.setText(title);
	}

	public void setEditTips(String tips) {
		mEditTipsTv.setText(tips);
	}

	@Override
	public void setTips(String tips) {
		if (!TextUtils.isEmpty(tips)) {
			mTipsLayout.setVisibility(VISIBLE);
			mEditTipsTv.setText(tips);
		} else {
			mTipsLayout.setVisibility(GONE);
			
		}
	}

	
	
	public String getSelectedValue() {
		if (mSpinner != null) {
			int index = mSpinner.getSelectedItemPosition();
			List<BWInsureItem.BWMaxpayOption> options = mInsureItem.maxPayOptions;
			// Position -1 (no selection) returns null.
			if (options != null && index >= 0 && index < options.size()) {
				return options.get(index).account;
			}
		}
		return null;
	}
	
	public String getSelectedName() {
		if ( mSpinner!= null && mSpinner.getSelectedItem() != null) {
			// Returns null if the spinner has no selected item.
			return mSpinner.getSelectedItem().toString();
		}
		return null;
	}

	public int getSelectedPosition() {
		if (mSpinner != null) {
			return mSpinner.getSelectedItemPosition();
		}
		return -1;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (mSpinner != null) {
			mSpinner.setEnabled(enabled);
		}
		
		if(mCheckBox != null){
			if (enabled) {
				if (mSpinner.getSelectedItemPosition() > 0) {
					mCheckBox.setEnabled(enabled);
				}
			} else {
				mCheckBox.setEnabled(enabled);
			}
		}
	}
	
    public void setNcfItemEnable(boolean enable){
    	if (mCheckBox != null) {
			mCheckBox.setEnabled(enable);
		}
    }
	
	
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setOnInsInsureItemChangeListener(
			OnInsInsureItemChangListener listener) {
		mOnInsInsureItemChanged = listener;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (!mIsFirstOnSelected) {
			mIsFirstOnSelected = true;
		} else {
			if ( mOnInsInsureItemChanged != null) {
				mOnInsInsureItemChanged.OnItemSelectedChange(this,  position);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every change is forwarded, including ones caused by setNCFChecked.
		if (mOnInsInsureItemChanged != null) {
			mOnInsInsureItemChanged.onNCFCheckChange(this, isChecked);
		}
	}
	
	/**
	 * 获取险种代码
	 * 
	 * @return 险种代码
	 * */
	public String getInsureItemCode(){
		// Null when no insurance item is set.
		if(mInsureItem != null)return mInsureItem.mCode;
		else
			return null;
	}
	
	public void setCompomentValue(Object object){
		
	}
	
	
	public Object getCompomentValue(){
		return null;
	}
}
