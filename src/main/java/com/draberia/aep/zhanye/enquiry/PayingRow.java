/*
 * Renders an enquiry row while payment is being confirmed: a progress-coloured status, a
 * description that a usable userRemark replaces, and the validity warning. initViews wires only
 * the left refresh button and hides the right button, so rightListener and its order-detail launch
 * are not attached here.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

public class PayingRow extends AbsEnquiryRow {

    public PayingRow(Context context, View view, VehicleEnquiry vehicleEnquiry) {
        super(context, view, vehicleEnquiry);
    }

    @Override
    void initViews() {

        if (mView != null) {
            resetView();
            setInsComLogo();
            setRowPriceText("支付确认中");
            setRowPriceState(null);
            setRowTextViewColor(R.id.tv_price, getColor(R.color.color_progress));
            setRowTextViewColor(R.id.tv_price_state,
                    getColor(R.color.color_progress));
            setRowQuoteDes("正在为你确认支付状态", "");
            setVisiablePromotion(true);
            showValidWarn();// 设置底部的过期时间
            // Only a non-null, non-empty userRemark other than "{}" replaces the
            // confirming-payment description.
            if (this.getEnquiry().getRemark("userRemark")!=null){
                String remark=getEnquiry().getRemark("userRemark");
                if (remark.length()>0&&!remark.equals("{}")){
                    this.setRowQuoteDes(remark,null);
                }
            }
            // 更新
            Button btn_left = (Button) mView.findViewById(R.id.btn_left);
            btn_left.setText("刷新");
            btn_left.setVisibility(View.VISIBLE);
            btn_left.setOnClickListener(leftListener);

            Button btn_right = (Button) mView.findViewById(R.id.btn_right);
            btn_right.setVisibility(View.GONE);
        }
    }

    public View.OnClickListener rightListener = new View.OnClickListener() {
        public void onClick(View v) {
            viewOrderDetail(getEnquiry().getEnquiryId());
        }
    };


    /**
     * Refresh hands the enquiry id and the "Updating" status to the host, which must implement
     * InterfaceRowAction.
     */
    public View.OnClickListener leftListener = new View.OnClickListener() {
        public void onClick(View v) {
            InterfaceRowAction action = (InterfaceRowAction) mContext;
            action.updateEnquiryInfo(getEnquiryId(), "Updating");
        }
    };


    /**
     * Opens the order detail through an implicit intent action and puts the id under the key
     * "EnquiryId".
     */
    private void viewOrderDetail(String enquiryId){
        mContext.startActivity(new Intent(
                "com.draberia.action.fhbx.ORDER_DETAIL").putExtra("EnquiryId",
                enquiryId));
    }

}
