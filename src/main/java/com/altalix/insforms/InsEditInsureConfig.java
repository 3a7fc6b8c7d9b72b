/*
 * Form row for choosing a maximum-payout option for one insurance item from a spinner, with a
 * checkbox row shown only when an NCF code is set and a day-amount field. setOptions fills the
 * spinner and mInsureItem.maxPayOptions in the same order, and most reads rely on spinner position
 * i matching list index i. setCompomentValue takes an EInsFormItemValue keyed by the item code or
 * the NCF code and restores the spinner, checkbox and day field; getCompomentValue turns the
 * current state back into an EInsFormItemList of up to two entries. Selection and checkbox changes
 * are reported to the listener set through setOnInsInsureItemChangeListener.
 */
package com.altalix.insforms;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.insforms.view.BWInsureItem;
import com.draberia.zzb.R;

import java.util.List;

import org.json.JSONObject;

public class InsEditInsureConfig extends BaseInsureConfig implements android.widget.AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener
{
	Context mContext;
	/**
	 * mDayLayout and mDayEdit are bound only by initWidget(), so they stay null when an instance
	 * comes from the Context-only or attribute constructor.
	 */
	RelativeLayout mDayLayout;
	EditText mDayEdit;
	/**
	 * A null item is replaced with an empty BWInsureItem so later calls can read its fields
	 * without null checks; this is the only constructor that binds the full set of child views and
	 * registers the spinner and checkbox listeners.
	 */
	public InsEditInsureConfig(Context context, BWInsureItem insureItem) {
		super(context);
		mContext = context;
		mInsureItem = insureItem;
		mIsFirstOnSelected = true;
		if(mInsureItem == null) {
			mInsureItem = new BWInsureItem();
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ins_form_edit_insure, this);
		initWidget();
	}
	
	public InsEditInsureConfig(Context context) {
		super(context);
		mContext = context;
		mIsFirstOnSelected = true;
		mInsureItem = new BWInsureItem();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ins_form_edit_insure, this);
		initWidget(null);
	}
	
	/**
	 * Unlike the other two constructors, this one does not set mIsFirstOnSelected, so the first
	 * selection event depends on whatever value that flag already holds.
	 */
	public InsEditInsureConfig(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInsureItem = new BWInsureItem();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ins_form_edit_insure, this);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Ins_Form_Spinner);
		initWidget(ta);
	}

	/**
	 * Must run after the layout is inflated, since findViewById searches only the inflated
	 * children; it binds the views and registers this object as the spinner and checkbox listener.
	 */
	private void initWidget() {
		mTextLabel = (TextView)findViewById(R.id.tv_insure_name);
		mTipsLayout = (RelativeLayout)findViewById(R.id.tips_layout);
		mEditTipsTv = (TextView)findViewById(R.id.tv_tips_text);
		mSpinner = (Spinner) findViewById(R.id.sp_maxpay_options);
		mCheckBox = (CheckBox)findViewById(R.id.ck_ncf);
		mNcfLayout = findViewById(R.id.ll_ncf);

		mSpinner.setOnItemSelectedListener(this);
		mCheckBox.setOnCheckedChangeListener(this);
		mDayLayout = (RelativeLayout)findViewById(R.id.day_edit_layout);
		mDayEdit = (EditText)findViewById(R.id.editText_value);
	}
	
	/**
	 * Looks up only the spinner, under a different id from initWidget(), and reads nothing from
	 * the TypedArray.
	 */
	private void initWidget(TypedArray ta) {
		mSpinner = (Spinner) findViewById(R.id.spinner_ins_list);
		
	}

	@Override
	public void setName(String name) {
		if(name != null && mTextLabel != null) {
			mTextLabel.setText(name);
		}
	}

	@Override
	public String getName() {
		return mTextLabel.getText().toString();
	}

	@Override
	public void setNCFChecked(boolean ischecked) {
		if(mCheckBox != null) {
			mCheckBox.setChecked(ischecked);
		}
	}

	@Override
	public boolean getNCFChecked() {
		if(mCheckBox != null) {
			Log.w("View", "@@##getNCFChecked:" + getName() + " " + mCheckBox.isEnabled() + " " + mCheckBox.isChecked());
			return mCheckBox.isChecked();
		}
		return false;
	}

	/**
	 * Does nothing when options or the item's list is null. Otherwise it rebuilds the item list
	 * and the spinner labels together in the same order, which ties spinner position i to
	 * maxPayOptions.get(i); a null mark is shown as an empty label.
	 */
	@Override
	public void setOptions(BWInsureItem.BWMaxpayOption[] options) {
		if(options != null && mInsureItem.maxPayOptions != null) {
			mInsureItem.maxPayOptions.clear();
			CharSequence[] names = new String[options.length];
			for(int i = 0; i < options.length; i++) {
				mInsureItem.maxPayOptions.add(options[i]);
				names[i] = options[i].mark;
				if(names[i] == null) {
					names[i] = "";
				}
			}
			
			if(mBaseAdapter != null) {
				mBaseAdapter = null;
			}
			mBaseAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
			mBaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			mSpinner.setAdapter(mBaseAdapter);
		}	
	}

	@Override
	public void setPrompt(String prompt) {
		if(mSpinner != null) {
			mSpinner.setPrompt(prompt);
		}
	}

	@Override
	public void setSelectedName(CharSequence name) {
		// Matches with equals against the adapter labels, so setOptions must have run first; the
		// first matching label wins, and an unknown name changes nothing.
		if(name != null) {
			for(int i = 0; i < mBaseAdapter.getCount(); i++) {
				if(name.equals(mBaseAdapter.getItem(i))) {
					mSpinner.setSelection(i);
					return;
				}
			}
		}
	}
	
	@Override
    public void setCode(String code) {
        mInsureItem.mCode = code;
    }
	
	/**
	 * Compares as floats, so "100" matches an account of "100.0", and options whose account does
	 * not parse are skipped. With no match, a positive value selects position 1, while zero or
	 * unparsable input leaves the selection alone; mMaxpay keeps the raw text in both cases.
	 */
	@Override
	public void setSelectedValue(CharSequence value) {
		if(mInsureItem.maxPayOptions != null) {
			boolean flag = false;
			for(int i = 0; i < mInsureItem.maxPayOptions.size(); i++) {
				try{
					if(Float.parseFloat(mInsureItem.maxPayOptions.get(i).account) == Float.parseFloat(value.toString())) {
						if(i < mSpinner.getCount()) {
							mSpinner.setSelection(i);
							mInsureItem.mMaxpay = value.toString();
							flag = true;
							break;
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(!flag) {
				float t = 0;
				try{
					t = Float.parseFloat(value.toString());
				}catch(Exception e) {
					e.printStackTrace();
				}
				if(t > 0) {
					mSpinner.setSelection(1);
				}
				mInsureItem.mMaxpay = value.toString();
			}
		}
	}

    /**
     * id is matched against option accounts, while value is what is stored in mMaxpay. With no
     * match and more than two options, a value of zero or one that fails to parse selects position
     * 1 and anything else selects position 2. With two or fewer options, only a positive value
     * moves the selection, to position 1; for example, three options and value "50" give position
     * 2.
     */
    public void setSelectedValue(String id, String value) {
        if(mInsureItem.maxPayOptions != null) {
            boolean flag = false;
            for(int i = 0; i < mInsureItem.maxPayOptions.size(); i++) {
                try{
                    if(Float.parseFloat(mInsureItem.maxPayOptions.get(i).account) == Float.parseFloat(id.toString())) {
                        if(i < mSpinner.getCount()) {
                            mSpinner.setSelection(i);
                            mInsureItem.mMaxpay = value.toString();
                            if("GlassIns".equals(mInsureItem.mCode)){

                            }
                            flag = true;
                            break;
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if(!flag) {
                float t1 = 0.0f;
                float t2 = 0.0f;
                try{
                    t2 = Float.parseFloat(value.toString());
                }catch(Exception e) {
                    e.printStackTrace();
                }
                if(mInsureItem.maxPayOptions.size() > 2){
                    if(t1 == t2){
                        mSpinner.setSelection(1);
                    }else {
                        mSpinner.setSelection(2);
                    }
                }else if(t2 > 0){
                    mSpinner.setSelection(1);
                }
                mInsureItem.mMaxpay = value.toString();
            }
        }
    }

    /**
     * Either way, the stored checked state is reset to false; a non-null code shows the checkbox
     * row and null hides it. The CheckBox widget itself is left unchanged.
     */
    @Override
	public void setNCFCode(String code) {
		if(code != null) {
			mInsureItem.ncfCode = code;
			mInsureItem.mNfcIsChecked = false;
			if(mNcfLayout != null) {
				mNcfLayout.setVisibility(View.VISIBLE);
			}
		}else {
			mInsureItem.ncfCode = null;
			mInsureItem.mNfcIsChecked = false;
			if(mNcfLayout != null) {
				mNcfLayout.setVisibility(View.GONE);
			}
		}
	}	
	
	@Override
	public void setPrice(String price) {
		mInsureItem.mPrice = price;
	}

	@Override
	public void setSelected(int pos) {
		// Out-of-range positions are ignored rather than passed to the spinner.
		if(mSpinner != null && pos >= 0 && pos < mSpinner.getCount()) {
			mSpinner.setSelection(pos);
		}
	}
	
	@Override
	public void seEditLabel(String labelString) {
		mValueLabel.setText(labelString);
	}

	@Override
	public void setEditTips(String editTips) {
		mEditTipsTv.setText(editTips);
	}
	
	@Override
	public void setTips(String tips) {
		Log.w("EditInsureConfig", "@@##setTips:" + tips);
		// Null or empty tips hide the whole tips row instead of showing blank text.
		if(!TextUtils.isEmpty(tips)) {
			mTipsLayout.setVisibility(VISIBLE);
			mEditTipsTv.setText(tips);
		}else {
			mTipsLayout.setVisibility(GONE);
		}
	}

	/**
	 * Maps the spinner position to the account of the option at the same index; it returns null
	 * when nothing is selected or the position is past the end of the list.
	 */
	@Override
	public String getSelectedValue() {
		if(mSpinner != null) {
			int pos = mSpinner.getSelectedItemPosition();
			if(mInsureItem.maxPayOptions != null && pos >= 0 && pos < mInsureItem.maxPayOptions.size()) {
				return mInsureItem.maxPayOptions.get(pos).account;
			}
		}
		
		return null;
	}
	
	@Override
	public String getSelectedName() {
		if(mSpinner != null && mSpinner.getSelectedItem() != null) {
			return mSpinner.getSelectedItem().toString();
		}
		return null;
	}

	@Override
	public int getSelectedPosition() {
		if(mSpinner != null) {
			return mSpinner.getSelectedItemPosition();
		}
		return -1;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling always greys the checkbox, but enabling restores it only when an option past
		// position 0 is selected.
		super.setEnabled(enabled);
		if(mSpinner != null) {
			mSpinner.setEnabled(enabled);
		}
		
		if(mCheckBox != null){
			if(enabled){
				if(mSpinner.getSelectedItemPosition() > 0){
					mCheckBox.setEnabled(enabled);//必须选择>0的选项才允许改变勾选状态
				}
			}else{
				mCheckBox.setEnabled(enabled);//灰掉不允许改变勾选状态
			}
		}
	}

	@Override
	public void setNcfItemEnable(boolean enabled) {
		if(mCheckBox != null) {
			mCheckBox.setEnabled(enabled);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	

	@Override
	public void setOnInsInsureItemChangeListener(OnInsInsureItemChangListener l) {
		mOnInsInsureItemChanged = l;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// When the flag is false, the event only sets it to true and is otherwise dropped, which
		// skips exactly one selection event. Otherwise the listener is told the new position, and
		// the day row is shown for any option whose account is neither "0" nor "0.0".
		if(!mIsFirstOnSelected) {
			mIsFirstOnSelected = true;
		}else {
			if(mOnInsInsureItemChanged != null) {
				mOnInsInsureItemChanged.OnItemSelectedChange(this, position);
			}
			//当选项不为"无"时，多个险种显示天数
			if(!("0").equals(mInsureItem.maxPayOptions.get(position).account)
					&& !("0.0").equals(mInsureItem.maxPayOptions.get(position).account)){
				mDayLayout.setVisibility(VISIBLE);
			}else{
				mDayLayout.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {		
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Changes made through setNCFChecked reach the listener here as well.
		if(mOnInsInsureItemChanged != null) {
			mOnInsInsureItemChanged.onNCFCheckChange(this, isChecked);
		}
	}

	@Override
	public String getInsureItemCode() {
		return (mInsureItem != null) ? mInsureItem.mCode : null;
	}
	
	/**
	 * Applies one keyed value; a key matching neither code is ignored.
	 */
	@Override
	public void setCompomentValue(Object value) {
		if(value != null) {
			if(value instanceof  EInsFormItemValue) {
				EInsFormItemValue itemValue = (EInsFormItemValue) value;
				if(itemValue.getKey() != null) {
					if(mInsureItem != null) {
						if(mInsureItem.mCode != null && mInsureItem.mCode.equals(itemValue.getKey())) { //name is insure name
							// The null value is replaced with "0" on the passed object itself, so
							// the caller sees that change.
							if(itemValue.getValue() == null) {
								itemValue.setValue("0");
							}
							String mAmount = "";
							// A non-empty selected option is used as the id to match in the
							// spinner, and the value as the stored amount; otherwise the value
							// does both jobs.
							if(!TextUtils.isEmpty(itemValue.getSelectedOption())){
								mAmount = itemValue.getSelectedOption();
								setSelectedValue(itemValue.getSelectedOption(), itemValue.getValue().toString());
							}else {
								mAmount = itemValue.getValue().toString();
								setSelectedValue(itemValue.getValue().toString());
							}
							// For a non-zero amount, the extra JSON written by getCompomentValue
							// restores the day field from "amount" and reselects the spinner from
							// "daily"; malformed JSON is caught and leaves both untouched.
							if(!"0".equals(mAmount)){
								try {
									String mExtra = itemValue.getExtra();
									if(!TextUtils.isEmpty(mExtra)){
										JSONObject mJsonObject = new JSONObject(mExtra);
										String mAmountDay = mJsonObject.optString("amount");
										String mDays = mJsonObject.optString("daily");
										mDayEdit.setText(mAmountDay);
										setSelectedValue(mDays);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						if(mInsureItem.ncfCode != null && mInsureItem.ncfCode.equals(itemValue.getKey())) { //name is ncf
							// Parsed as a float, so "1" and "1.0" both check the box; any other
							// number, a null value or unparsable text clears it.
							String selectedOption = itemValue.getValue() == null ? "0" : itemValue.getValue().toString();
							float selecctedItemId = 0;
							try{
								selecctedItemId = Float.parseFloat(selectedOption);
							}catch(Exception e) {
								e.printStackTrace();
							}
							if(selecctedItemId == 1) {
								setNCFChecked(true);
							}else {
								setNCFChecked(false);
							}
						}						
					}
				}
			}
		}
	}

	/**
	 * Returns null when the item has neither code; otherwise a list holding the main entry, the
	 * NCF entry, or both, in that order.
	 */
	@Override
	public Object getCompomentValue() {
		InsCompoment parent = getParentComp();
		String NONE_PRODUCT_VALUE = null;
		// A parent InsPanel that is unchecked forces both entries to "0", overriding whatever the
		// spinner shows.
		if(parent != null) {
			if(parent instanceof InsPanel){
				InsPanel mInsPanel = (InsPanel)parent;
				if(mInsPanel.isChecked() == false){
					NONE_PRODUCT_VALUE = "0";
				}
			}
		}
		
		EInsFormItemList resultList = new EInsFormItemList();
		
		
		if(mInsureItem != null) {
			EInsFormItemValue itemValue = null;
			if(mInsureItem.mCode != null) {
				String editValue = getSelectedValue();
				itemValue = new EInsFormItemValue();
				
				// 针对“当选项为时：”0"，或者”0.0“是，选项名存为0"
				if(("0").equals(editValue) || ("0.0").equals(editValue)){
					itemValue.setSelectedOption("0");
				}else{
					itemValue.setSelectedOption("1");
				}
				
				itemValue.setValue(editValue);
				//附加天数信息
				if(!"0".equals(itemValue.getSelectedOption())){
					// Stores the selected account under "daily" and the day-field text under
					// "amount", then replaces the value with their product; for example, account
					// "30" and day text "100" give "3000.0". If either fails to parse, the extra
					// is kept and the value stays the raw account.
					try {
						JSONObject mMaxpayJSONObject = new JSONObject();
						mMaxpayJSONObject.put("daily", getSelectedValue());
						mMaxpayJSONObject.put("amount", mDayEdit.getText().toString().trim());
						itemValue.setExtra(mMaxpayJSONObject.toString());

						float mDay = Float.parseFloat(getSelectedValue());//天数
						float mAmount = Float.parseFloat(mDayEdit.getText().toString().trim());//日保额
						float mInsureAmount = mDay * mAmount;
						itemValue.setValue(String.valueOf(mInsureAmount));						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				itemValue.setKey(mInsureItem.mCode);
				itemValue.setName(getName());
				if(NONE_PRODUCT_VALUE != null) {
					itemValue.setValue(NONE_PRODUCT_VALUE);
					itemValue.setSelectedOption("0");
				}
				
				resultList.add(itemValue);
			}
			
			if(mInsureItem.ncfCode != null) {
				itemValue = new EInsFormItemValue();
				itemValue.setKey(mInsureItem.ncfCode);
				// The NCF entry is "1" only when the box is checked and a non-zero option is
				// selected, so a checked box on option "0" still reports "0".
				if(getNCFChecked() == true && !"0".equals(getSelectedValue()) && !"0.0".equals(getSelectedValue())) {
					itemValue.setValue("1");
				}else {
					itemValue.setValue("0");
				}
				itemValue.setName("附加" + getName() + "不计免赔");
				if(NONE_PRODUCT_VALUE != null) {
					itemValue.setValue(NONE_PRODUCT_VALUE);
				}
				
				resultList.add(itemValue);
			}
			
			if(resultList.getCount() > 0) {
				return resultList;
			}
		}
		
		return null;
	}
}
