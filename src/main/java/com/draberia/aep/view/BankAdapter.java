/*
 * Backs a grid with a replaceable list of bank items and draws each one as a centred TextView of
 * its bank name; the position also serves as the item id.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberia.aep.bean.PaymentItem;

import java.util.List;

/**
 * Bank names of a payment channel, one per cell of the bank grid; setList switches the grid
 * between the credit-card and the deposit-card banks.
 */
public class BankAdapter extends BaseAdapter {

	Context mContext;
	List<PaymentItem.BankInfoList.BankItem> mList;

	public BankAdapter(Context context, List<PaymentItem.BankInfoList.BankItem> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Keeps the caller's list itself and redraws the grid.
	 */
	public void setList(List<PaymentItem.BankInfoList.BankItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameTv = (TextView) convertView;
		// Only a new cell gets gravity and padding (4 px at the sides, 8 px at top and bottom); a
		// recycled cell already has them, so only its text changes.
		if (nameTv == null) {
			nameTv = new TextView(mContext);
			nameTv.setGravity(Gravity.CENTER);
			nameTv.setPadding(4, 8, 4, 8);
		}
		nameTv.setText(mList.get(position).getBankName());
		return nameTv;
	}
}
