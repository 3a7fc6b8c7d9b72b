/*
 * Renders a fallback row for a status code that no other row type handles. It shows the raw code
 * together with a readable label from getUnkownStatus, leaves the description empty, offers only a
 * refresh button, and makes the right button invisible.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

public class UnknownRow extends AbsEnquiryRow {

    /**
     * These status codes are matched ignoring case in getUnkownStatus. Each one maps to its own
     * label.
     */
    public static final String TimeOut = "TimeOut";
    public static final String FirstPaySuccess = "FirstPaySuccess";
    public static final String SecondPayMiddleSuccess = "SecondPayMiddleSuccess";
    public static final String SecondPayFinallySuccess = "SecondPayFinallySuccess";
    public static final String PayFailure = "PayFailure";
    public static final String PayTimeOut = "PayTimeOut";
    public static final String PayCancelled = "PayCancelled";
    public static final String UnderwriteSuccess = "UnderwriteSuccess";
    public static final String PrintSuccess = "PrintSuccess";

    public UnknownRow(Context context, View view,
                      VehicleEnquiry vehicleEnquiry) {
        super(context, view, vehicleEnquiry);
    }

    @Override
    void initViews() {

        resetView();
        setInsComLogo();
        // For the status "PayFailure", the text becomes "未知状态:PayFailure-支付失败".
        setRowPriceText("未知状态:" + getStatusCode() + "-"
                + getUnkownStatus());
        setRowPriceState(null);
        setRowTextViewColor(R.id.tv_price, getColor(R.color.color_error));
        setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_error));
        setRowQuoteDes("", "");
        if (mView != null) {
            Button btn_left = (Button) mView.findViewById(R.id.btn_left);
            btn_left.setText("刷新");
            btn_left.setVisibility(View.VISIBLE);
            // Refresh hands the enquiry id and the "Updating" status to the host, which must
            // implement InterfaceRowAction.
            btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InterfaceRowAction action = (InterfaceRowAction) mContext;
                    action.updateEnquiryInfo(getEnquiryId(),
                            "Updating");
                }
            });

            Button btn_right = (Button) mView.findViewById(R.id.btn_right);
            // INVISIBLE keeps the button's space in the layout.
            btn_right.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Compares the status code with each constant in turn, ignoring case, so "payfailure" also
     * matches PayFailure. A code that matches none returns "未知状态".
     */
    private String getUnkownStatus() {
        String currentState = getStatusCode();
        if (currentState.equalsIgnoreCase(TimeOut)) {
            return "报价失效";
        } else if (currentState.equalsIgnoreCase(FirstPaySuccess)) {
            return "支付成功";
        } else if (currentState.equalsIgnoreCase(SecondPayMiddleSuccess)) {
            return "已支付";
        } else if (currentState.equalsIgnoreCase(SecondPayFinallySuccess)) {
            return "确认支付成功";
        } else if (currentState.equalsIgnoreCase(PayFailure)) {
            return "支付失败";
        } else if (currentState.equalsIgnoreCase(PayTimeOut)) {
            return "支付已超时";
        } else if (currentState.equalsIgnoreCase(PayCancelled)) {
            return "支付已取消";
        } else if (currentState.equalsIgnoreCase(UnderwriteSuccess)) {
            return "已承保";
        } else if (currentState.equalsIgnoreCase(PrintSuccess)) {
            return "已打单";
        } else {
            return "未知状态";
        }
    }
}
