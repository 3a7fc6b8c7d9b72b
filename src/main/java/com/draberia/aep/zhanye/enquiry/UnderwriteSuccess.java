/*
 * Renders an enquiry row after underwriting has succeeded. It shows the underwritten label and
 * success message, passes null as the price state, and hides both buttons so the row has no
 * action.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

public class UnderwriteSuccess extends AbsEnquiryRow {
    public UnderwriteSuccess(Context context, View view, VehicleEnquiry vehicleEnquiry) {
        super(context, view, vehicleEnquiry);
    }
    @Override
    void initViews() {

        resetView();
        setInsComLogo();
        setRowPriceText("已承保");
        setRowPriceState(null);
        setRowTextViewColor(R.id.tv_price,getColor(R.color.color_error));
        setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_error));
        setRowQuoteDes("本次投保已承保成功", "");

        // GONE removes both buttons and their layout space.
        Button btn_left = (Button) mView.findViewById(R.id.btn_left);
        btn_left.setVisibility(View.GONE);
        Button btn_right = (Button) mView.findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);

        }
    }
