/*
 * Renders an enquiry row while the insurer is still quoting. It shows the quoting label, passes
 * null as the price state, uses the error colour and a waiting message, and wires only a left
 * refresh button. The right button is made invisible.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

public class QuotingRow extends AbsEnquiryRow {
    public QuotingRow(Context context, View view,
                      VehicleEnquiry vehicleEnquiry) {
        super(context, view, vehicleEnquiry);
    }

    @Override
    void initViews() {

        if (mView != null) {
            resetView();
            setInsComLogo();
            setRowPriceText("报价中");
            setRowPriceState(null);
            setRowTextViewColor(R.id.tv_price, getColor(R.color.color_error));
            setRowTextViewColor(R.id.tv_price_state,
                    getColor(R.color.color_error));
            setRowQuoteDes("保险公司报价中，请您耐心等待", "");
            setVisiablePromotion(true);


            Button btn_left = (Button) mView.findViewById(R.id.btn_left);
            btn_left.setText("刷新");
            // Refresh hands the enquiry id and the "Updating" status to the host activity, which
            // must implement InterfaceRowAction.
            btn_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InterfaceRowAction action = (InterfaceRowAction) mContext;
                    action.updateEnquiryInfo(getEnquiryId(), "Updating");
                }
            });

            Button btn_right = (Button) mView.findViewById(R.id.btn_right);
            // INVISIBLE keeps the button's space in the layout.
            btn_right.setVisibility(View.INVISIBLE);

        }

    }
}
