/*
 * Draws the row for an enquiry whose initialization failed. It shows an error-colored failure text
 * and a left button labelled 刷新. Tapping that button asks the hosting context to update the
 * enquiry with the Updating state.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

/**
 * <pre>
 * 询价单列表一行为初始化异常时的布局
 * 
 * src/main/java/com/draberia/aep/zhanye/enquiry/InitErrorRow.java
 * 
 *      |--AbsEnquiryRow       询价单列表行对应的抽象类
 *          |--InitErrorRow    询价单列表行为初始化异常时的布局
 * 
 * </pre>
 * 
 */
public class InitErrorRow extends AbsEnquiryRow {

    public InitErrorRow(Context context, View view, VehicleEnquiry tVehicle) {
        super(context, view, tVehicle);
    }

    @Override
    void initViews() {
        // With a null mView nothing is drawn and no click handler is set.
        if (mView != null) {

            resetView();

            setInsComLogo();
            setRowPriceText("请求失败......");
            setRowPriceState(null);
            setRowTextViewColor(R.id.tv_price, getColor(R.color.color_error));
            setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_error));
            // 添加报价公司描述
            setRowQuoteDes(" ", "");

            Button btn_left = (Button) mView.findViewById(R.id.btn_left);
            btn_left.setText("刷新");
            btn_left.setVisibility(View.VISIBLE);
            btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The context given to the row must implement InterfaceRowAction, or this cast
                    // throws ClassCastException when the button is tapped.
                    InterfaceRowAction rowAction = ((InterfaceRowAction) mContext);
                    rowAction.updateEnquiryInfo(getEnquiryId(), EnquiryStatusCode.Updating);
                }
            });

            Button btn_right = (Button) mView.findViewById(R.id.btn_right);
            // INVISIBLE hides the right button but keeps its space in the layout.
            btn_right.setVisibility(View.INVISIBLE);

        }
    }
}
