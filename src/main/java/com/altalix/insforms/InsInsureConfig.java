/*
 * Shows one insurance item as a form row, with a label, a spinner of max-pay options, an edit box
 * for a typed amount and an optional NCF checkbox. setOptions fills mInsureItem.maxPayOptions and
 * the spinner adapter in the same order, so a spinner position also indexes the option list.
 * setCompomentValue pushes saved values in by matching the option accounts, and getCompomentValue
 * reads the spinner, edit box and checkbox back into an EInsFormItemList. Selection and checkbox
 * changes show or hide the edit area and are passed to the registered listener. mInsureItem and
 * depreciationPrice are shared by the setters and getters.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.insforms.view.BWInsureItem;
import com.draberia.zzb.R;

import java.util.List;

public class InsInsureConfig extends BaseInsureConfig implements AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener {
	TextView mTextLabel;
	Spinner mSpinner;// 选择组件
	View mNcfLayout;
	RelativeLayout mTipsLayout;
	TextView mEditTipsTv;
	LinearLayout mEditLayout;
	EditText mValueEditText;
	TextView mValueLabel;

	CheckBox mCheckBox;
	/**
	 * Holds the item code, the NCF code and the option list; the constructors never leave it null.
	 */
	BWInsureItem mInsureItem;
	/**
	 * Built again on each setOptions call; setSelectedName searches its items, so it expects
	 * setOptions to have run first.
	 */
	ArrayAdapter<CharSequence> mBaseAdapter;

	/**
	 * InsInsureConfig 构造类.
	 */
	public InsInsureConfig(Context context, BWInsureItem item) {
		super(context);
		mInsureItem = item;
		// Set to true so the first selection event is handled; the AttributeSet constructor leaves
		// it false, so there the first event is swallowed.
		mIsFirstOnSelected = true;
		if (mInsureItem == null) {
			mInsureItem = new BWInsureItem();
		}

		// panel.
		LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.inflate(R.layout.ins_form_insure_adjust, this);

		initWidget();
	}

	public InsInsureConfig(Context context) {
		super(context);
		mIsFirstOnSelected = true;
		mInsureItem = new BWInsureItem();

		// panel.
		LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.inflate(R.layout.ins_form_insure_adjust, this);
		initWidget(null);
	}

	public InsInsureConfig(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInsureItem = new BWInsureItem();

		// panel.
		LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.inflate(R.layout.ins_form_insure_adjust, this);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.Ins_Form_Spinner);
		initWidget(array);
	}

	private void initWidget() {
		mTextLabel = (TextView) findViewById(R.id.tv_insure_name);
		mEditLayout = (LinearLayout) findViewById(R.id.edit_layout);
		// The custom-amount area stays hidden until onItemSelected picks an option whose account
		// is 2.
		mEditLayout.setVisibility(View.GONE);

		mTipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
		mValueEditText = (EditText) findViewById(R.id.value_edittext);
		mValueLabel = (TextView) findViewById(R.id.label_edit);
		mEditTipsTv = (TextView) findViewById(R.id.tv_tips_text);
		mSpinner = (Spinner) findViewById(R.id.sp_maxpay_options);
		mCheckBox = (CheckBox) findViewById(R.id.ck_ncf);
		mNcfLayout = findViewById(R.id.ll_ncf);
		mSpinner.setOnItemSelectedListener(this);
		mCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Looks up only the label and spinner, by other ids than initWidget(); the checkbox, edit box
	 * and tips views stay null, which the null checks elsewhere allow for.
	 */
	private void initWidget(TypedArray array) {
		mTextLabel = (TextView) findViewById(R.id.tv_ins_label);
		mSpinner = (Spinner) findViewById(R.id.spinner_ins_list);
	}

	@Override
	public void setName(String name) {
		if (name != null && mTextLabel != null)
			mTextLabel.setText(name);
	}

	@Override
	public String getName() {
		return mTextLabel.getText().toString();
	}

	@Override
	public void setNCFChecked(boolean ischeck) {
		if (mCheckBox != null) {
			mCheckBox.setChecked(ischeck);
		}
	}

	@Override
	public boolean getNCFChecked() {
		if (mCheckBox != null) {
			Log.w("View", "@@##getNCFChecked:" + getName() + " "
					+ mCheckBox.isEnabled() + " " + mCheckBox.isChecked());
			return mCheckBox.isChecked();
		}
		return false;
	}

	@Override
	public void setOptions(BWInsureItem.BWMaxpayOption[] items) {
		String[] datas;
		// Nothing changes when either array is null; the existing list is reused, so its contents
		// are replaced rather than appended to.
		if (items != null && mInsureItem.maxPayOptions != null) {
			mInsureItem.maxPayOptions.clear();
			datas = new String[items.length];

			for (int i = 0; i < items.length; i++) {
				mInsureItem.maxPayOptions.add(items[i]);
				datas[i] = items[i].mark;
				// A null mark becomes an empty string so each option still gets a spinner row and
				// positions stay aligned.
				if (datas[i] == null) {
					datas[i] = "";
				}
			}

			if (mBaseAdapter != null) {
				mBaseAdapter = null;
			}

			mBaseAdapter = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item, datas);
			mBaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(mBaseAdapter);
		}

	}
	
	String depreciationPrice;

	public String getDepreciationPrice() {
		return depreciationPrice;
	}

	public void setDepreciationPrice(String depreciationPrice) {
		this.depreciationPrice = depreciationPrice;
	}

	@Override
	public void setPrompt(String name) {
		if (mSpinner != null) {
			mSpinner.setPrompt(name);
		}
	}

	@Override
	public void setSelectedName(CharSequence value) {
		if (value != null) {
			for (int i = 0; i < mBaseAdapter.getCount(); i++) {
				if (value.equals(mBaseAdapter.getItem(i))) {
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

	@Override
	public void setSelectedValue(CharSequence value) {
		// find.
		boolean isOK = false;
		if (mInsureItem.maxPayOptions != null) {
			for (int i = 0; i < mInsureItem.maxPayOptions.size(); i++) {
				try {
					float aa = Float.parseFloat(mInsureItem.maxPayOptions.get(i).account);
					float bb = Float.parseFloat(value.toString());
					if (aa == bb) {
						if (i < mSpinner.getCount()) {
							// 设置选择
							mSpinner.setSelection(i);
							mInsureItem.mMaxpay = value.toString();
							isOK = true;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// No account matched; a free amount is placed with the fallback rules below. Example:
			// accounts "0","1","2", value "5000", empty depreciationPrice: aa=0, bb=5000, the list
			// has more than two options and aa differs from bb, so index 2 is selected and "5000"
			// is written to the edit box.
			if (!isOK) {
				float aa = 0.0f;
				float bb = 0.0f;
				try {
					if (!TextUtils.isEmpty(depreciationPrice)) {
						aa = Float.parseFloat(depreciationPrice);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the stored string is raised to "1"; aa keeps the parsed value for the
				// comparison below.
				if (aa < 1) {
					depreciationPrice = "1";
				}
				try {
					bb = Float.parseFloat(value.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With at most two options, any positive value selects index 1 and a zero or
				// unparseable value leaves the selection alone.
				if (mInsureItem.maxPayOptions.size() > 2) {
					if (aa == bb) {
						mSpinner.setSelection(1);
					} else {
						mSpinner.setSelection(2);
						if(bb > 1)
							mValueEditText.setText(value.toString());
					}
				}  else {
					if(bb > 0)
						mSpinner.setSelection(1);
				}
				// mMaxpay keeps the raw value even when nothing was selected.
				mInsureItem.mMaxpay = value.toString();
			}
		}
	}
	
	/**
	 * Same as the single-argument form, but matches selectedOption against the accounts and stores
	 * value separately, so a typed amount is kept alongside option 2.
	 */
	public void setSelectedValue(String selectedOption, String value) {
		// find.
		boolean isOK = false;
		if (mInsureItem.maxPayOptions != null) {
			for (int i = 0; i < mInsureItem.maxPayOptions.size(); i++) {
				try {
					float aa = Float.parseFloat(mInsureItem.maxPayOptions.get(i).account);
					float bb = Float.parseFloat(selectedOption);
					if (aa == bb) {
						if (i < mSpinner.getCount()) {
							// 设置选择
							mSpinner.setSelection(i);
							mInsureItem.mMaxpay = value.toString();
							// Option 2 carries the typed amount, so the edit box is refilled,
							// except for "GlassIns", which never shows that box.
							if(!"GlassIns".equals(mInsureItem.mCode)&&bb==2){
								mValueEditText.setText(value.toString());
							}
							isOK = true;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!isOK) {
				float aa = 0.0f;
				float bb = 0.0f;
				try {
					if (!TextUtils.isEmpty(depreciationPrice)) {
						aa = Float.parseFloat(depreciationPrice);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (aa < 1) {
					depreciationPrice = "1";
				}
				try {
					bb = Float.parseFloat(value.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mInsureItem.maxPayOptions.size() > 2) {
					if (aa == bb) {
						mSpinner.setSelection(1);
					} else {
						mSpinner.setSelection(2);
						if(bb > 1)
							mValueEditText.setText(value.toString());
					}
				} else {
					if(bb > 0)
						mSpinner.setSelection(1);
				}
				mInsureItem.mMaxpay = value.toString();
			}
		}
	}

	@Override
	public void setNCFCode(String code) {
		// Only the model flag mNfcIsChecked is reset; the checkbox keeps its state.
		if (code != null) {
			mInsureItem.ncfCode = code;
			mInsureItem.mNfcIsChecked = false;

			if (mNcfLayout != null)
				mNcfLayout.setVisibility(View.VISIBLE);
		} else {
			mInsureItem.ncfCode = null;
			mInsureItem.mNfcIsChecked = false;

			if (mNcfLayout != null)
				mNcfLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void setPrice(String value) {
		mInsureItem.mPrice = value;
	}

	@Override
	public void setSelected(int index) {
		if (mSpinner != null && index >= 0 && index < mSpinner.getCount()) {
			mSpinner.setSelection(index);
		}
	}

	public void setEditValue(String value) {
		mValueEditText.setText(value);
	}

	@Override
	public void seEditLabel(String value) {
		mValueLabel.setText(value);
	}

	@Override
	public void setEditTips(String value) {
		mEditTipsTv.setText(value);
	}
	
	public void setEditHint(String value) {
		mValueEditText.setHint(value);
	}

	@Override
	public void setTips(String tips) {
		if (!TextUtils.isEmpty(tips)) {
			mTipsLayout.setVisibility(View.VISIBLE);
			mEditTipsTv.setText(tips);
		} else {
			mTipsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public String getSelectedValue() {
		String value = null;

		if (mSpinner != null) {
			int pos = mSpinner.getSelectedItemPosition();
			List<BWInsureItem.BWMaxpayOption> options = mInsureItem.maxPayOptions;
			if (options != null
					&& pos >= 0 && pos < options.size()) {
				value = options.get(pos).account;
			}
		}
		return value;
	}

	@Override
	public String getSelectedName() {
		String value = null;

		if (mSpinner != null && mSpinner.getSelectedItem() != null) {
			value = mSpinner.getSelectedItem().toString();
		}
		return value;
	}

	@Override
	public int getSelectedPosition() {
		return mSpinner != null ? mSpinner.getSelectedItemPosition() : -1;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (mSpinner != null) {
			mSpinner.setEnabled(enabled);
		}
		
		if(mCheckBox !=null){
			// Enabling turns the checkbox on only when an option other than index 0 is selected;
			// disabling always turns it off.
			if (enabled) {
				if(mSpinner.getSelectedItemPosition() > 0){
					mCheckBox.setEnabled(enabled);
				}
			} else {
				mCheckBox.setEnabled(enabled);
			}
		}
	}

	@Override
	public void setNcfItemEnable(boolean enable) {
		if (mCheckBox != null) {
			mCheckBox.setEnabled(enable);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	OnInsInsureItemChangListener mOnInsInsureItemChanged;

	@Override
	public void setOnInsInsureItemChangeListener(OnInsInsureItemChangListener l) {
		mOnInsInsureItemChanged = l;
	}

	private boolean mIsFirstOnSelected;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Swallows one event while the flag is false, then handles every later one.
		if (mIsFirstOnSelected == false) {
			mIsFirstOnSelected = true;
		} else {
			// position indexes maxPayOptions because setOptions filled the list and the adapter in
			// the same order.
			if(!"GlassIns".equals(mInsureItem.mCode)&&((mInsureItem.maxPayOptions.get(position) != null) && ("2".equals(mInsureItem.maxPayOptions.get(position).account) || "2.0".equals(mInsureItem.maxPayOptions.get(position).account)))){
				mEditLayout.setVisibility(View.VISIBLE);
			}else{
				mEditLayout.setVisibility(View.GONE);
			}
			if (mOnInsInsureItemChanged != null) {
				// Called after the edit area has been shown or hidden, so the listener sees the
				// new layout.
				mOnInsInsureItemChanged.OnItemSelectedChange(this, position);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mOnInsInsureItemChanged != null) {
			mOnInsInsureItemChanged.onNCFCheckChange(this, isChecked);
		}
	}

	@Override
	public String getInsureItemCode() {
		return mInsureItem != null ? mInsureItem.mCode : null;
	}

	@Override
	public void setCompomentValue(Object object) {
		if (object != null && object instanceof EInsFormItemValue) {
			EInsFormItemValue value = (EInsFormItemValue) object;
			if (value.getKey() != null && mInsureItem != null) {
				if (mInsureItem.mCode != null
						&& mInsureItem.mCode.equals(value.getKey())) {
					
					// A missing value becomes "0", so the parsing in setSelectedValue gets a
					// number.
					if(value.getValue() == null)
						value.setValue("0");
					// With a selected option the two-argument form is used, keeping a typed amount
					// separate from the option account.
					if(!TextUtils.isEmpty(value.getSelectedOption())){
						setSelectedValue(value.getSelectedOption(), value.getValue().toString());
					}else{
						setSelectedValue(value.getValue().toString());
					}
					
				}
				

				// The same value may update both the main item and the NCF checkbox if the keys
				// coincide; only a value parsing to exactly 1.0 checks the box, and unparseable
				// text leaves it unchecked.
				if (mInsureItem.ncfCode != null
						&& mInsureItem.ncfCode.equals(value.getKey())) {
					String valueStr = value.getValue() == null ? "0" : value.getValue().toString();
					
					float b = 0.0f;
					try {
						b = Float.parseFloat(valueStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(b == 1.0f){
						setNCFChecked(true);
					}else{
						setNCFChecked(false);
					}
				}
			}
		}
	}

	@Override
	public Object getCompomentValue() {
		// no value for check,when check!=true.
		InsCompoment pc = this.getParentComp();
		String require = null;
		// When the parent panel is unchecked, require is "0" and later overrides every value built
		// below.
		if (pc != null && pc instanceof InsPanel) {
			InsPanel p = (InsPanel) pc;
			if (p.isChecked() == false) {
				require = "0";
			}
		}

		// build ins values.
		EInsFormItemList list = new EInsFormItemList();

		if (mInsureItem != null) {

			// 险种
			if (mInsureItem.mCode != null) {
				String value = getSelectedValue();
				EInsFormItemValue value2 = new EInsFormItemValue();
				
				// Option 2 sends the typed amount; an empty or "0" entry is marked
				// VALUE_CHECK_ERROR so it can be caught as invalid.
				if("2".equals(value) || "2.0".equals(value)){
					if(!"GlassIns".equals(mInsureItem.mCode) && mValueEditText != null){
						value = mValueEditText.getText().toString();
						if(!TextUtils.isEmpty(value) && !"0".equals(value)){
							value2.setType(EInsFormItemValue.VALUE_EDIT_CHECK);
						} else {
							value2.setType(EInsFormItemValue.VALUE_CHECK_ERROR);
						}
					}
					value2.setSelectedOption("2");
				} else if ("1".equals(value) || "1.0".equals(value)) {
					float aa = 0.0f;
					try {
						if (!TextUtils.isEmpty(depreciationPrice)) {
							aa = Float.parseFloat(depreciationPrice);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (aa <= 1) {
						depreciationPrice = "1";
					}
					value = depreciationPrice;
					value2.setSelectedOption("1");
				} else if ("0".equals(value) || "0.0".equals(value)) {
					value2.setSelectedOption("0");
				} else {
					// Any other account is sent as both the value and the selected option; a null
					// selection gives null for both.
					value2.setSelectedOption(value);
				}
				
				value2.setKey(mInsureItem.mCode);
				value2.setValue(value);
				value2.setName(getName());
				// require replaces the value and resets the option to "0" for an unchecked parent
				// panel.
				if (require != null) {
					value2.setValue(require);
					value2.setSelectedOption("0");
				}
				list.add(value2);
			}
			if (mInsureItem.ncfCode != null) {
				EInsFormItemValue value = new EInsFormItemValue();
				value.setKey(mInsureItem.ncfCode);
				// NCF is sent as "1" only when it is checked and the main option is not zero; a
				// null selected value counts as non-zero.
				if (getNCFChecked() && !"0".equals(getSelectedValue()) && !"0.0".equals(getSelectedValue())) {
					value.setValue("1");
				} else {
					value.setValue("0");
				}
				value.setName("附加" + getName() + "不计免赔");
				if (require != null){
					value.setValue(require);
				}
				list.add(value);
			}

			// Returns null rather than an empty list when the item has neither code.
			if (list.getCount() > 0) {
				return list;
			}
		}
		return null;
	}

}
