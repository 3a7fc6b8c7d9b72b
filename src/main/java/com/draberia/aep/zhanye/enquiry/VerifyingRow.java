/*
 * Renders an enquiry still in underwriting. It shows a progress-coloured status with empty
 * descriptions, a hidden right button, and a left button that asks the hosting activity, cast to
 * InterfaceRowAction, to refresh the enquiry with status "Updating".
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

public class VerifyingRow extends AbsEnquiryRow {

	public VerifyingRow(Context context, View rowView, VehicleEnquiry enquiry) {
		super(context, rowView, enquiry);
	}
	
	void initViews(){
		if (mView == null )
			return;
		resetView();
		setInsComLogo();
		
		setRowPriceText("核保中......");
		setRowPriceState(null);
		setRowTextViewColor(R.id.tv_price, getColor(R.color.color_progress));
		setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_progress));
		setRowQuoteDes("", "");		
		setVisiablePromotion(true);

		Button btn_left = (Button) mView.findViewById(R.id.btn_left);
		btn_left.setText("刷新");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        InterfaceRowAction baseAct = (InterfaceRowAction)mContext;
		        baseAct.updateEnquiryInfo(getEnquiryId(), "Updating");
			}
		});
		
		Button btn_right = (Button) mView.findViewById(R.id.btn_right);
		// INVISIBLE keeps the button's space while it has no action in this state.
		btn_right.setVisibility(View.INVISIBLE);
	}

}
