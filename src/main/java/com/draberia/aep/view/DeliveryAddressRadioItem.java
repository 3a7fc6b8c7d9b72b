/*
 * Shows one delivery address as a selectable radio row: an inflated layout with a RadioButton, a
 * title line of contact name and phone, an address line with postcode, and a modify button. A tap
 * on the row toggles the button and then notifies the inherited RadioLayout listener. A tap on
 * modify goes to a ModifyListner together with the current checked state.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draberia.aep.bean.DeliveryAddressInfo;
import com.draberia.aep.zhanye.R;

public class DeliveryAddressRadioItem extends RadioLayout {
	Context mContext;
	RadioButton mRadioButton;
	TextView mAddressTv;
	TextView mTitleTv;
	Button mModifyBtn;
	DeliveryAddressInfo mAddressInfo;

	public static interface ModifyListner {
		public void onItemClick(DeliveryAddressRadioItem button, boolean checkStatus);
	}

	ModifyListner mListner;
	public ModifyListner getModifyListner() {
		return mListner;
	}
	public void setModifyListner(ModifyListner l) {
		mListner = l;
	}

	public DeliveryAddressInfo getAddressInfo() {
		return mAddressInfo;
	}
	public void setAddressInfo(DeliveryAddressInfo mAddressInfo) {
		this.mAddressInfo = mAddressInfo;
	}

	public DeliveryAddressRadioItem(Context context)
	{
		super(context);
		init(context);
	}

	public DeliveryAddressRadioItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.delivery_address_item, this);
		mRadioButton = (RadioButton) findViewById(R.id.my_radioButton);

		// 让自定义组件去利用默认RadioButton所占的空间
		mRadioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mModifyBtn = (Button) findViewById(R.id.tv_modify);
		// Modify does not toggle the row; it only reports whether the row is checked.
		mModifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListner != null) {
					mListner.onItemClick(DeliveryAddressRadioItem.this, isChecked());
				}
			}
		});

		// Notification lives in the click handler, not on a checked-change listener. So
		// setChecked() or toggle() called from code never notify; only user taps do, and they pass
		// the state after the toggle.
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mRadioButton.toggle();
				if(mOnRadioButtonCheckedChangedListener != null)
				{
					mOnRadioButtonCheckedChangedListener.onCheckedChanged(DeliveryAddressRadioItem.this, mRadioButton.isChecked());
				}
			}
		});
	}

	public void initData(final DeliveryAddressInfo paymentItem)
	{
		if (paymentItem != null) {
			// The view id comes from the info object's hashCode and replaces any id from XML. Two
			// items with equal hash codes get the same id.
			setId(paymentItem.hashCode());
			mAddressInfo = paymentItem;
			// String concatenation turns a null name, phone, address or postcode into the text
			// "null".
			mTitleTv.setText(mAddressInfo.getContactName() + "    " + mAddressInfo.getContactTel());
			mAddressTv.setText(mAddressInfo.getAddress() + " " + mAddressInfo.getPostCode());
		}
	}

	public void setTextColor(int color)
	{
		mRadioButton.setTextColor(color);
	}

	public void setTextSize(int size)
	{
		mRadioButton.setTextSize(size);
	}

	public void setText(String text)
	{
		mRadioButton.setText(text);
	}

	public String getText()
	{
		return mRadioButton.getText().toString();
	}

	@Override
	public boolean isChecked()
	{
		return mRadioButton.isChecked();
	}

	@Override
	public void setChecked(boolean checked)
	{
		mRadioButton.setChecked(checked);
	}

	@Override
	public void toggle()
	{
		mRadioButton.toggle();
	}
}
