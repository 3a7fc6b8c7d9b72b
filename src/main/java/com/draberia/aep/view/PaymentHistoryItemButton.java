/*
 * Selectable row for a saved payment item, inflated from payment_history_item. A click anywhere on
 * the row toggles the inner RadioButton. Its change is forwarded through the RadioLayout listener,
 * so a MyRadioGroup can keep one row selected. initData fills the bank and card labels and keeps
 * the item for getPaymentItem.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draberia.aep.bean.PaymentItem;
import com.draberia.aep.zhanye.R;

public class PaymentHistoryItemButton extends RadioLayout {

	Context mContext;
	RadioButton mRadioButton;
	TextView mBankTv, mCardNoTv, mPayTypeTv;
	//bean
	PaymentItem mPaymentItem;

	public PaymentHistoryItemButton(Context context) {
		super(context);
		init(context);
	}

	public PaymentHistoryItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {

		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.payment_history_item,
				this);
		mRadioButton = (RadioButton) findViewById(R.id.my_radioButton);
		// Removes any compound drawables the layout set on all four sides of the button.
		mRadioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		mBankTv = (TextView) findViewById(R.id.tv_bank);
		mCardNoTv = (TextView) findViewById(R.id.tv_cardno);
		mPayTypeTv = (TextView)findViewById(R.id.tv_paytype);
		mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.w("PaymentHistoryItemButton", "@@##onCheckChanged:"+isChecked);
				if(mOnRadioButtonCheckedChangedListener!=null){
					// Passes this row so a group checks by the row's id. mRadioButton.isChecked()
					// equals the isChecked argument here.
					mOnRadioButtonCheckedChangedListener.onCheckedChanged(PaymentHistoryItemButton.this, mRadioButton.isChecked());
				}
			}
		});
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RadioButton.toggle does nothing when already checked, so clicking a selected row
				// leaves it selected and fires no change.
				mRadioButton .toggle();
			}
		});
	}

	/**
	 * Example: bankNum "1234" shows "尾号1234". A null item clears mPaymentItem but leaves the
	 * previous labels on screen.
	 */
	public void initData(PaymentItem item,boolean isAddButtonStyle){
		mPaymentItem = item;
		if(item!=null){
			mCardNoTv.setText("尾号"+item.getBankNum());
		}
		
		if(item!=null)
		{
			// A null or empty channel name hides the bank label with GONE.
			if(!TextUtils.isEmpty(item.getChannelName())){
				mBankTv.setVisibility(View.VISIBLE);
				mBankTv.setText(item.getChannelName());
			}else {
				mBankTv.setVisibility(View.GONE);
			}
			
		}
	}


	public void setTextColor(int color) {
		mRadioButton.setTextColor(color);
	}

	public void setTextSize(int size) {
		mRadioButton.setTextSize(size);
	}

	public void setText(String text) {
		mRadioButton.setText(text);
	}

	public String getText() {
		return mRadioButton.getText().toString();
	}

	@Override
	public boolean isChecked() {
		return mRadioButton.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		mRadioButton.setChecked(checked);
	}

	@Override
	public void toggle() {
		mRadioButton.toggle();
	}

	public PaymentItem getPaymentItem() {
		return mPaymentItem;
	}

	/**
	 * Only stores the item; unlike initData, the labels are not refreshed.
	 */
	public void setPaymentItem(PaymentItem mPaymentItem) {
		this.mPaymentItem = mPaymentItem;
	}
}
