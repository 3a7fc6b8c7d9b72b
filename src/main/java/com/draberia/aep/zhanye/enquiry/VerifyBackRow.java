/*
 * Renders an enquiry whose underwriting was sent back. The price area shows the returned status in
 * the progress colour. The left button opens QuoteVerifyBackActivity to edit and resubmit, and the
 * right button asks the hosting activity to refresh this enquiry. Both handlers cast mContext, so
 * the row must be created with an Activity that also implements InterfaceRowAction.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInsure.QuoteVerifyBackActivity;

public class VerifyBackRow extends AbsEnquiryRow {

	public VerifyBackRow(Context context, View rowView, VehicleEnquiry enquiry) {
		super(context, rowView, enquiry);
	}
	
	void initViews(){
		if (mView == null )
			return;
		resetView();
		setInsComLogo();
		
		showValidWarn("修改重新提交");
		setRowPriceText("核保退回");
		setRowPriceState(null);

		setRowTextViewColor(R.id.tv_price, getColor(R.color.color_progress));
		setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_progress));
		setRowQuoteDes("", "");
		setVisiablePromotion(true);
	
		Button btn_left = (Button) mView.findViewById(R.id.btn_left);
		btn_left.setText("修改重新提交");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, QuoteVerifyBackActivity.class);
				// Type 1 and request code 12 mark this entry into QuoteVerifyBackActivity;
				// VerifyErrorRow opens the same screen without a type and with request code 102.
				intent.putExtra("type", 1);
				intent.putExtra("EnqueryId", getEnquiryId());
				intent.putExtra("MultiQuoteId", getEnquiry().getMultiQuoteId());
	            ((Activity) mContext).startActivityForResult(intent, 12);
			}
		});
		
		Button btn_right = (Button) mView.findViewById(R.id.btn_right);
		btn_right.setText("刷新");
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        InterfaceRowAction baseAct = (InterfaceRowAction)mContext;
		        // "Updating" is the status every row in this package sends when asking for a
		        // refresh.
		        baseAct.updateEnquiryInfo(getEnquiryId(), "Updating");
			}
		});
	}
}
