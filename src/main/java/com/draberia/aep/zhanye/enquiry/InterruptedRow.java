/*
 * Renders an enquiry row whose insurance with the company has been closed. It shows the closing
 * label and message in the error colour, passes null as the price state, and hides both action
 * buttons, so the row offers no action.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

public class InterruptedRow extends AbsEnquiryRow {
    public InterruptedRow(Context context, View view, VehicleEnquiry vehicleEnquiry) {
        super(context, view, vehicleEnquiry);
    }
    @Override
    void initViews() {

        resetView();
        setInsComLogo();
        setRowPriceText("关闭");
        setRowPriceState(null);
        setRowTextViewColor(R.id.tv_price,getColor(R.color.color_error));
        setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_error));
        setRowQuoteDes("该公司投保已关闭", "");

        // GONE, unlike INVISIBLE, also removes the buttons' layout space.
        Button btn_left = (Button) mView.findViewById(R.id.btn_left);
      btn_left.setVisibility(View.GONE);
        Button btn_right = (Button) mView.findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);

        }
    }
