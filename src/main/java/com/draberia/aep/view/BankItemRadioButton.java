/*
 * Shows one bank as a selectable radio row: an inflated layout holds a RadioButton with the bank
 * name and two text views for the single and daily limits. A tap anywhere on the row toggles the
 * inner button. Each change of that button's checked state is forwarded to the listener inherited
 * from RadioLayout, with this row as the source. initData fills the texts from a BankItem, and the
 * checked-state methods delegate to the inner button.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draberia.aep.bean.PaymentItem;
import com.draberia.aep.zhanye.R;

public class BankItemRadioButton extends RadioLayout implements View.OnClickListener
{
	Context mContext;
	RadioButton mRadioButton;
	TextView mSingleLimitTv;
	TextView mDayLimitTv;
	PaymentItem.BankInfoList.BankItem mBankItem;
	
	public PaymentItem.BankInfoList.BankItem getmBankItem()
	{
		return mBankItem;
	}
	public void setmBankItem(PaymentItem.BankInfoList.BankItem mBankItem)
	{
		this.mBankItem = mBankItem;
	}
	
	
	public static interface PaymentItemListner {
		public void onItemClick(BankItemRadioButton button, boolean checkStatus);
		public void onClickAll(PaymentItem button);
	}
	
	PaymentItemListner mListner;
	public PaymentItemListner getListner() {
		return mListner;
	}
	public void setListner(PaymentItemListner l) {
		mListner = l;
	}
	
	
	public BankItemRadioButton(Context context)
	{
		super(context);
		init(context);
	}
	
	public BankItemRadioButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		mContext = context;
		// Inflating with this as root attaches the layout's children to this row. That must happen
		// before the findViewById calls.
		LayoutInflater.from(context).inflate(R.layout.bank_item_button, this);
		mRadioButton = (RadioButton) findViewById(R.id.my_radioButton);

		mRadioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		mSingleLimitTv = (TextView) findViewById(R.id.tv_single_limit);
		mDayLimitTv = (TextView) findViewById(R.id.tv_day_limit);
		
		// Forwarding happens on checked-change, so setChecked() and toggle() called from code
		// notify too, but only when the state actually changes.
		mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(mOnRadioButtonCheckedChangedListener != null)
				{
					mOnRadioButtonCheckedChangedListener.onCheckedChanged(BankItemRadioButton.this, mRadioButton.isChecked());
				}
			}
		});
	
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mRadioButton.toggle();
			}
		});
	}
	
	public void close() {
		
	}
	
	/**
	 * A null bankItem changes nothing. An empty bank name keeps whatever text the button had
	 * before.
	 */
	public void initData(final PaymentItem.BankInfoList.BankItem bankItem, boolean isOpen)
	{
		if (bankItem != null) {
			mBankItem = bankItem; 
			if (! TextUtils.isEmpty(mBankItem.getBankName())) {
				mRadioButton.setText(mBankItem.getBankName());
			}
			float dayLimit = 0.0f;
			float singleLimit = 0.0f;
			// Both parses share one try block, so a bad day limit skips the single-limit parse.
			// Example: day "abc" and single "-1" leave both values at 0, so both raw strings are
			// shown.
			try {
				if (! TextUtils.isEmpty(bankItem.getDayLimit())) {
					dayLimit = Float.parseFloat(bankItem.getDayLimit());
				}
				if (! TextUtils.isEmpty(bankItem.getSingleLimit())) {
					singleLimit = Float.parseFloat(bankItem.getSingleLimit());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// A negative limit shows a fixed label. Any other value shows the original string
			// unchanged, so "5000.00" stays "5000.00" rather than the parsed float.
			if (dayLimit < 0.0f) {
				mDayLimitTv.setText("无限额");
			}else {
				mDayLimitTv.setText(bankItem.getDayLimit());
			}
			
			if (singleLimit < 0.0f) {
				mSingleLimitTv.setText("无限额");
			}else {
				mSingleLimitTv.setText(bankItem.getSingleLimit());
			}
		}
	}
	@Override
	public void onClick(View v)
	{
		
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
