/*
 * Draws a row whose price is still being estimated. It shows progress-coloured estimating text
 * with no state text, a left button that asks the host to refresh this enquiry, and a hidden right
 * button. Nothing is drawn when the row view is null.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

/**
 * 估价中
 */
public class CalculatingRow extends AbsEnquiryRow {

	public CalculatingRow(Context context, View v, VehicleEnquiry e) {
		super(context, v, e);
	}

	@Override
	void initViews() {

		if (mView != null) {
			// 重置控件显示本样式状态
			resetView();

			// 显示保险公司Logo
			setInsComLogo();

			// 设置报价
			setRowPriceText("估价中......");

			// 设置报价状态
			setRowPriceState(null);

			// 颜色
			setRowTextViewColor(R.id.tv_price, getColor(R.color.color_progress));
			setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_progress));

			// The text and listener are set again on every binding, replacing whatever an earlier
			// state put there.
			Button btn_left = (Button) mView.findViewById(R.id.btn_left);
			btn_left.setText("刷新");
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast happens at click time, so the host Context must implement
					// InterfaceRowAction or the click throws.
					InterfaceRowAction action = (InterfaceRowAction) mContext;
					action.updateEnquiryInfo(getEnquiryId(), "Updating");
				}
			});

			Button btn_right = (Button) mView.findViewById(R.id.btn_right);
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			btn_right.setVisibility(View.INVISIBLE);
		}
	}
}
