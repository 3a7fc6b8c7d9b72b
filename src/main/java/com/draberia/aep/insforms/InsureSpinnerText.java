/*
 * A compound form field that inflates a layout holding an InsureSpinner and an EditText. The
 * spinner chooses what kind of entry is wanted, and the edit text holds the typed value. Picking
 * an item sets the edit text's hint to a prompt followed by that item's name. getValue and
 * setValue work on the typed text, and both setEntries overloads pass straight through to the
 * inner spinner. getKey prefers the selected item's key over the one given to setKey.
 */
package com.draberia.aep.insforms;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draberia.aep.zhanye.R;

import java.util.List;

public class InsureSpinnerText extends LinearLayout implements InsureCompoment {
	private InsureSpinner mSpinner;
	private EditText mEditText;
	private String key;
	private Context mContext;
	View view;

	public InsureSpinnerText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidget(context);
	}

	public InsureSpinnerText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}

	/**
	 * Unlike the other constructors, this one prints and swallows any exception thrown during
	 * setup instead of propagating it.
	 */
	public InsureSpinnerText(Context context) {
		super(context);
		try {
			initWidget(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initWidget(Context context) {
		mContext = context;
		// The log casts the context to Activity. If the context is not an Activity, the cast
		// throws, and the catch lets setup continue.
		try {
			Log.w("SpinnerText",
					"@@##initWidget!" + ((Activity) mContext).isFinishing());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Inflating with this as the root attaches the layout's children to this LinearLayout, and
		// the call returns this.
		view = layoutInflater.inflate(R.layout.insure_spinner_text, this);
		// The layout must contain insure_spinner as an InsureSpinner and insure_edit as an
		// EditText, or these casts fail.
		mSpinner = (InsureSpinner) view.findViewById(R.id.insure_spinner);
		mEditText = (EditText) view.findViewById(R.id.insure_edit);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// Objects that are not Items leave the hint unchanged. For an item named X, the
				// hint becomes the prompt text followed by X.
				if (obj instanceof InsureSpinner.Item) {
					InsureSpinner.Item item = (InsureSpinner.Item) obj;
					mEditText.setHint("请输入" + item.name);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setEntries(List<InsureSpinner.Item> items) {
		mSpinner.setEntries(items);
	}
	public void setEntries(String[] items,String[] value) {
		mSpinner.setEntries(items,value);
	}

	public InsureSpinner getmSpinner() {
		return mSpinner;
	}

	/**
	 * Only the field is replaced. The spinner in the layout keeps its hint listener, while getKey
	 * and setEntries use the new reference from then on.
	 */
	public void setmSpinner(InsureSpinner mSpinner) {
		this.mSpinner = mSpinner;
	}

	@Override
	public Object getValue() {
		return mEditText.getText().toString();
	}

	@Override
	public void setValue(Object obj) {
		// obj must be non-null, since its toString supplies the text.
		mEditText.setText(obj.toString());
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public String getKey() {
		// Same rule as InsureSpinner.getKey, applied to the inner spinner's selection: a non-empty
		// item key wins, otherwise the stored key is returned.
		InsureSpinner.Item item = (InsureSpinner.Item) mSpinner.getSelectedItem();
		if (item != null && (!TextUtils.isEmpty(item.key))) {
			return item.key;
		}
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getType() {
		return "spinner_text";
	}


}
