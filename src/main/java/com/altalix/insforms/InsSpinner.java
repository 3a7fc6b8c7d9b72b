/*
 * A labelled drop-down form field that wraps a Spinner, with display entries and a parallel array
 * of submitted values. When a hint is set, setEntries puts the hint at position 0 and shifts the
 * values by one with a null in front. This keeps adapter positions and value indices aligned and
 * makes the hint position read as no selection. Setup from XML or from initWithModel fills values,
 * then entries, then the selected value. getCompomentValue reports the selected value under the
 * code name.
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.altalix.model.FormItemModel;
import com.draberia.zzb.R;

public class InsSpinner extends InsCompoment {
	protected String mHint;
	/**
	 * Display texts; after setEntries runs with a hint, index 0 holds the hint.
	 */
	protected CharSequence[] mEntries;
	/**
	 * Submitted values, indexed like adapter positions; index 0 is null when a hint has been
	 * shifted in.
	 */
	protected CharSequence[] mValues;

	protected TextView mTextLabel;
	protected Spinner mSpinner;
	protected ArrayAdapter<CharSequence> mBaseAdapter;
	/**
	 * Spinner background captured during XML setup so that setEnabled can restore it after
	 * clearing it.
	 */
	Drawable background;
	public InsSpinner(Context context) {
		super(context);
		// Without attributes, no label text, hint, entries or enabled state are read; initWidget
		// only finds the views.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ins_form_spinner, InsSpinner.this);
		initWidget(null);
	}

	public InsSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ins_form_spinner, InsSpinner.this);
		// Values are read before setEntries is called inside initWidget, so XML values are shifted
		// together with the entries when a hint is present.
		TypedArray mArray = context.obtainStyledAttributes(attrs,
				R.styleable.Ins_Form_Spinner);

		initWidget(mArray);
	}

	// 初始化组件参数
	private void initWidget(TypedArray mArray) {

		mTextLabel = (TextView) findViewById(R.id.tv_ins_label);
		mSpinner = (Spinner) findViewById(R.id.spinner_ins_list);

		if (mArray != null) {
			// 提前把参数读取出来
			String name = mArray
					.getString(R.styleable.Ins_Form_Base_name);
			if (name != null) {
				mTextLabel.setText(name);
			}

			String value = mArray
					.getString(R.styleable.Ins_Form_Base_value);

			String hint = mArray
					.getString(R.styleable.Ins_Form_Base_hint);
			if (hint != null) {
				mHint = hint;

			}

			mEntries = mArray
					.getTextArray(R.styleable.Ins_Form_Spinner_entries);
			mValues = mArray.getTextArray(R.styleable.Ins_Form_Spinner_values);
			if (mEntries != null) {
				setEntries(mEntries);

			}
			// Selected once the entries and values are in place.
			if (value != null) {
				setSelectedValue(value);
			}
			background = mSpinner.getBackground();
			boolean enable = mArray.getBoolean(R.styleable.Ins_Form_Base_enable,
					true);
			setEnabled(enable);
			boolean required = mArray.getBoolean(R.styleable.Ins_Form_Label_required,
					false);
			
			setRequired(required);
			mArray.recycle();

		}

	}
	/**
	 * A true flag adds the required marker drawable to the right of the label. A false flag only
	 * records the flag and leaves any marker already shown.
	 */
	private void setRequired(boolean required){
		if(required){
		Drawable drawable = getResources().getDrawable(R.drawable.img_required);
		mTextLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		}
		mRequired = required;
	}

	/**
	 * 设置Tiltle的名称
	 * 
	 * @param name
	 */
	public void setName(String name) {
		if (name != null && mTextLabel != null) {
			mTextLabel.setText(name);
		}
	}

	public void setSpinnerTextColor(int color){
	}
	/**
	 * 设置提示
	 * 
	 * @param hint
	 */
	public void setHint(String hint) {
		if (hint != null) {
			mHint = hint;
		}
	}

	/**
	 * 设置提示标签
	 * 
	 * @param prompt
	 */
	public void setPropmt(CharSequence prompt) {
		mSpinner.setPrompt(prompt);
	}

	/**
	 * 设置选项对应的值
	 * 
	 * @param values
	 */
	public void setValues(CharSequence[] values) {
		mValues = values;
	}

	/**
	 * 按显示文本选择
	 * 
	 * @param name
	 */
	public void setSelectedName(CharSequence name) {
		if (name != null) {
			// Searches the adapter built by setEntries for the first entry equal to the given
			// text; with a hint, the hint text itself can match at position 0.
			for (int i = 0; i < mBaseAdapter.getCount(); i++) {
				if (name.equals(mBaseAdapter.getItem(i))) {
					mSpinner.setSelection(i);
					return;
				}
			}
		}
	}
	@Override
	public void setValue(CharSequence value) {
		setSelectedValue(value);
	}

	@Override
	public String getValue(){
		return getSelectedValue();
	}

	/**
	 * 选择值
	 * 
	 * @param value
	 */
	public void setSelectedValue(CharSequence value) {
		// Matches against the value array, so with a hint the null at index 0 never matches and
		// the hint cannot be selected by value. The matching position must also exist in the
		// spinner. Null or unknown values leave the selection unchanged.
		if (mValues != null) {
			for (int i = 0; i < mValues.length; i++) {
				// 判断取到一样的值，才做处理
				if (mValues[i] != null && mValues[i].equals(value) && i < mSpinner.getCount()) {
					mSpinner.setSelection(i);
					return;
				}

			}
		}
	}
	
	/**
	 * 设置选中的值
	 * @param index
	 */
	public void setSelected(int index) {
		// The index counts real entries only, so with a hint index 0 becomes spinner position 1.
		// Out-of-range indexes are ignored.
		if(mHint!=null){
			index++;
		}
		
		if (mSpinner != null && index >= 0 && index < mSpinner.getCount())
			mSpinner.setSelection(index);

	}
	
	/**
	 * 设置选中的值
	 * @param index
	 */
	public void setSelection(int index) {
		// Unlike setSelected, this takes raw spinner positions, with the hint counted as position
		// 0.
		if (mSpinner != null && index >= 0 && index < mSpinner.getCount())
			mSpinner.setSelection(index);

	}
	
	public void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener listener) {
		if (mSpinner != null && listener != null)
			mSpinner.setOnItemSelectedListener(listener);
	}

	/**
	 * 返回选中的值
	 * 
	 * @return String
	 */
	public String getSelectedValue() {
		String result = null;
		// Position 0 means the hint is showing, so the result is null. Example: hint "Choose" with
		// entries A and B and values a and b gives positions Choose, A, B and values null, a, b;
		// selecting position 2 returns "b".
		if (mHint == null || mSpinner == null
				|| mSpinner.getSelectedItemPosition() != 0) {
			if (mSpinner != null) {
				int position = mSpinner.getSelectedItemPosition();
				if (position > -1 && mValues != null && position < mValues.length)
					result = (String) mValues[position];
			}

		}
		return result;
	}

	/**
	 * 返回选中的文本内容
	 * 
	 * @return String
	 */
	public String getSelectedName() {
		String result = null;
		if (mHint == null || mSpinner == null
				|| mSpinner.getSelectedItemPosition() != 0) {

			if (mSpinner != null && mSpinner != null
					&& mSpinner.getSelectedItem() != null) {
				result = mSpinner.getSelectedItem().toString();
			}
		}
		return result;
	}

	/**
	 * 返回选中的的位置
	 * 
	 * @return int, 不存在默认 -1
	 */
	public int getSelectedPosition() {
		// Returns the raw spinner position, so with a hint the first real entry reports 1 and the
		// hint position reports -1.
		int result = -1;
		if (mHint == null || mSpinner == null
				|| mSpinner.getSelectedItemPosition() != 0) {

			if (mSpinner != null)
				result = mSpinner.getSelectedItemPosition();
		}
		return result;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (mSpinner != null
				) {
			mSpinner.setEnabled(enabled);
			// Enabling restores the saved background and black text, while disabling removes the
			// background and uses a blue text colour. Only the item view currently shown is
			// recoloured.
			if(enabled){
				mSpinner.setBackgroundDrawable(background);
				View v = mSpinner.getSelectedView();
				
				if(v!=null&&v instanceof TextView){
					((TextView)v).setTextColor(Color.parseColor("#ff000000"));
				}
				
			}else{
				mSpinner.setBackgroundDrawable(null);
				View v = mSpinner.getSelectedView();
				if(v!=null&&v instanceof TextView){
					((TextView)v).setTextColor(Color.parseColor("#2D71B5"));
				}
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}

	public void setEntries(CharSequence[] mEntries_new) {
		if (mEntries_new != null) {
			// 如果是有效的，则生成新的适配器
			if (mBaseAdapter != null) {
				mBaseAdapter = null;
			}
			this.mEntries = mEntries_new;
			// The hint is prepended only if it is already set when this runs; a hint set later
			// does not reach the current adapter.
			if (mHint != null && mEntries != null) {
				// 首项为提示文字，值数组同步前移一位
				CharSequence[] tempEntries = new CharSequence[mEntries.length
						+ 1];
				tempEntries[0] = mHint;
				System.arraycopy(mEntries, 0, tempEntries, 1,
						mEntries.length);
				mEntries = null;
				mEntries = tempEntries;
				
				// Values are shifted only if they exist at this moment, so they are set before the
				// entries.
				if(mValues != null) {
					CharSequence[] tempValues = new CharSequence[mValues.length + 1];
					tempValues[0] = null;
					System.arraycopy(mValues, 0, tempValues, 1, mValues.length);
					mValues= null;
					mValues = tempValues;
				}
			
			}

			// A new adapter is built on every call and replaces the spinner's adapter, using the
			// hint-prefixed entries when a hint exists.
			mBaseAdapter = new ArrayAdapter<CharSequence>(getContext(),
					android.R.layout.simple_spinner_item, mEntries);

			mBaseAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(mBaseAdapter);

		}

	}

	@Override
	public Object getCompomentValue() {
		// The value is null when the hint is selected or when no value lines up with the selected
		// position.
		EInsFormItemValue value = new EInsFormItemValue() ;
		value.setValue(getSelectedValue());
		value.setKey(getCodeName());
		return value;
	}

	@Override
	public void initWithModel(FormItemModel model) {
		super.initWithModel(model);
		if (model.getName() != null) {
			setName(model.getName());
		}
		if (model.getCode() != null) {
			setCodeName(model.getCode());
		}
		
		 if(model.getTips()!=null){
			setTips(model.getTips());
		}

		// Stored unshifted here; the shift happens in setEntries below.
		if (model.getValues() != null) {
			String[] arr = new String[0];
			arr =  model.getValues().toArray(arr);
			setValues(arr);
		
		}

		// Values are set first, so that setEntries shifts them past the hint with the entries.
		if (model.getOptions() != null) {
			String[] arr = new String[0];
			arr =  model.getOptions().toArray(arr);
			setEntries(arr);
			
		}
		
		if(model.getValue()!=null){
			setSelectedValue(model.getValue());
		}
		
		
	}
	/**
	 * 设置Label的提示内容
	 * 
	 * @param tips
	 */
	@Override
	public void setTips(String tips) {
		super.setTips(tips);
		View v = findViewById(R.id.rl_ins_spinner_tip);
		// Hides the whole tip row for null or empty text; otherwise shows the row with the text.
		if (tips == null || tips.length() == 0) {
			v.setVisibility(GONE);
		} else {
			v.setVisibility(VISIBLE);
			TextView tip = (TextView) v.findViewById(R.id.tv_ins_spinner_tips);
			tip.setText(tips);

		}
	}

	/**
	 * Bypasses setEntries, so no hint is added and neither mValues nor mBaseAdapter is updated,
	 * although getSelectedValue and setSelectedName still read them.
	 */
	public void setAdapter(SpinnerAdapter adapter) {
		mSpinner.setAdapter(adapter);
	}

	public Object getSelectedItem() {
		return mSpinner.getSelectedItem();
	}
	

	
}
