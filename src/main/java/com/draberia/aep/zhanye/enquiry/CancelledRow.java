/*
 * Draws a cancelled enquiry as a closed row in the error colour. It shows a fixed
 * cancelled-or-expired description, a visible refresh button that sends "Updating" to the host,
 * and a hidden right button.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

/**
 * 询价已取消
 */
public class CancelledRow extends AbsEnquiryRow {

	public CancelledRow(Context context, View v, VehicleEnquiry e) {
		super(context, v, e);
	}

	/**
	 * The row view is used without a null check here, so it must be set before this is called.
	 */
	@Override
	void initViews() {

		// 重置控件显示本样式状态
		resetView();

		// 显示保险公司Logo
		setInsComLogo();

		setRowPriceText("关闭");

		setRowPriceState(null);

		// 颜色
		setRowTextViewColor(R.id.tv_price, getColor(R.color.color_error));
		setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_error));

		String desc = "该报价已被取消或超过时效";
		// The description is a non-empty constant, so the "" default is never used.
		setRowQuoteDes(desc, "");

		Button btn_left = (Button) mView.findViewById(R.id.btn_left);
		btn_left.setText("刷新");
		// Made visible explicitly in case an earlier state hid it.
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InterfaceRowAction action = (InterfaceRowAction) mContext;
				action.updateEnquiryInfo(getEnquiryId(), "Updating");
			}
		});

		Button btn_right = (Button) mView.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);
	}
}
