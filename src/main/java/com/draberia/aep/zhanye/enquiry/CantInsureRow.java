/*
 * Draws an enquiry that cannot be insured, in the error colour. The description comes from the
 * server message, or from a user remark when one exists. The left button refreshes through the
 * host and the right button is hidden.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

/**
 * 无法承保
 */
public class CantInsureRow extends AbsEnquiryRow {

	public CantInsureRow(Context context, View v, VehicleEnquiry e) {
		super(context, v, e);
	}

	@Override
	void initViews() {
		if (mView != null) {
			// 重置控件显示本样式状态
			resetView();

			// 显示保险公司Logo
			setInsComLogo();

			setRowPriceText("无法承保了");

			// 设置报价状态
			setRowPriceState(null);

			setRowTextViewColor(R.id.tv_price, getColor(R.color.color_error));
			setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_error));

			// Shows the enquiry's message, falling back to the fixed cannot-insure text when it is
			// null, empty or "{}".
			setRowQuoteDes(getEnquiry().getMsg(), "无法承保！");

			// 有用户备注时显示用户备注
			if (getEnquiry().getRemark("userRemark") != null) {
				String userRemark = getEnquiry().getRemark("userRemark");

				setRowQuoteDes(userRemark, null);
			}

			Button btn_left = (Button) mView.findViewById(R.id.btn_left);
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setText("刷新");
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InterfaceRowAction action = (InterfaceRowAction) mContext;
					// Asks the host activity to reload this enquiry with the "Updating" state.
					action.updateEnquiryInfo(getEnquiryId(), "Updating");
				}
			});

			Button btn_right = (Button) mView.findViewById(R.id.btn_right);
			// Hidden rather than removed, so the layout keeps its space.
			btn_right.setVisibility(View.INVISIBLE);
		}
	}
}
