/*
 * Draws the row for a finished order: the company logo, the price text 完成 in the error color with
 * no state label, a fixed success description, and both action buttons hidden.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

/**
 * <pre>
 * 订单已完成时的询价单列表item，左右两边的按钮都隐藏
 * 
 * src/main/java/com/draberia/aep/zhanye/enquiry/FinishedRow.java
 * 
 *      |--AbsEnquiryRow           询价单列表item的抽象类
 *          |--FinishedRow         定单已完成的item
 * 
 * </pre>
 * 
 */
public class FinishedRow extends AbsEnquiryRow {
    public FinishedRow(Context context, View view, VehicleEnquiry tVehicle) {
        super(context, view, tVehicle);
    }

    @Override
    void initViews() {
        resetView();
        // 添加logo
        setInsComLogo();
        // 添加标签
        setRowPriceText("完成");
        setRowPriceState(null);
        setRowTextViewColor(R.id.tv_price, getColor(R.color.color_error));
        setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_error));
        // 添加报价公司描述
        setRowQuoteDes("本次投保交易成功", "");

        // Uses GONE rather than INVISIBLE, so the hidden buttons take no space in the row.
        // InitErrorRow uses INVISIBLE for its right button and so keeps that space.
        Button btn_left = (Button) mView.findViewById(R.id.btn_left);
        btn_left.setVisibility(View.GONE);
        Button btn_right = (Button) mView.findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);

    }

}
