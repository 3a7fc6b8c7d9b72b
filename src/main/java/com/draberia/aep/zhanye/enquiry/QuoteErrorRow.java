/*
 * Renders an enquiry row whose precise quote failed, and picks its buttons by status code. A
 * status starting with "verify" gets "refresh" on the right and "supplement information" on the
 * left. The exact status "error" is relabelled as sent back for changes and gets "refresh" plus a
 * resubmit screen. Any other status, including null, gets only "refresh". The description starts
 * from the enquiry message and can be overwritten by the two remarks in a fixed order.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInsure.QuoteVerifyBackActivity;

public class QuoteErrorRow extends AbsEnquiryRow {
    public QuoteErrorRow(Context context, View view,
                         VehicleEnquiry vehicleEnquiry) {
        super(context, view, vehicleEnquiry);
    }

    @Override
    void initViews() {
        if (mView != null) {
            resetView();
            setInsComLogo();
            setRowPriceText("精确报价失败了");
            setRowPriceState(null);
            setRowTextViewColor(R.id.tv_price, getColor(R.color.color_error));
            setRowTextViewColor(R.id.tv_price_state,
                    getColor(R.color.color_error));

            // The enquiry message and a fixed failure text are passed first, so the remark checks
            // below can overwrite them.
            setRowQuoteDes(getEnquiry().getMsg(), "精确报价失败！");
            if (this.getEnquiry().getRemark("userRemark") != null) {
                String remark = getEnquiry().getRemark("userRemark");
                if (remark.length() > 0 && !remark.equals("{}")) {
                    this.setRowQuoteDes(remark, null);
                }
            }
            // This remark is checked after userRemark, so when both are non-empty and not "{}",
            // the flow remark is the one shown.
            if (this.getEnquiry().getRemark("flow.need.quote.remark") != null) {
                String remark = getEnquiry().getRemark(
                        "flow.need.quote.remark");
                if (remark.length() > 0 && !remark.equals("{}")) {
                    this.setRowQuoteDes(remark, null);
                }
            }

            Button btn_left = (Button) mView.findViewById(R.id.btn_left);
            Button btn_right = (Button) mView.findViewById(R.id.btn_right);

            String statusCode = getEnquiry().getStatusCode();
            // The null check comes first because statusCode calls startsWith. In the verify branch
            // the left and right roles are swapped compared with the other branches.
            if (statusCode != null && statusCode.startsWith("verify")) {
                Log.d("QuoteError", getEnquiry().getStatusCode());
                // 更新
                btn_right.setVisibility(View.VISIBLE);
                btn_right.setText("刷新");
                btn_right.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        InterfaceRowAction action = (InterfaceRowAction) mContext;
                        action.updateEnquiryInfo(getEnquiryId(),
                                "Updating");
                    }

                });

                btn_left.setText("补充信息");
                btn_left.setVisibility(View.VISIBLE);
                btn_left.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Asks the host to collect the answer to the verification question for
                        // this enquiry.
                        InterfaceRowAction action = (InterfaceRowAction) mContext;
                        action.requestInputVerifyQutestion(getEnquiryId());
                    }
                });

            } else if("error".equals(statusCode)){
            	// This branch overwrites the price text and description set above with the
            	// sent-back wording.
            	showValidWarn("修改重新提交");
            	setRowPriceText("报价退回修改");
                setRowQuoteDes(getEnquiry().getMsg(), "报价退回修改！");

            	btn_left.setText("刷新");
                btn_left.setVisibility(View.VISIBLE);
                btn_left.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        InterfaceRowAction action = (InterfaceRowAction) mContext;
                        action.updateEnquiryInfo(getEnquiryId(),
                                "Updating");
                    }

                });
                
                btn_right.setText("修改重新提交");
                btn_right.setVisibility(View.VISIBLE);
                btn_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Extras use the keys "EnqueryId" and "MultiQuoteId" exactly as written.
						// Request code 12 is what the host activity receives in onActivityResult,
						// and mContext must be an Activity for the cast.
						Intent intent = new Intent(mContext, QuoteVerifyBackActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("EnqueryId", getEnquiryId());
						intent.putExtra("MultiQuoteId", getEnquiry().getMultiQuoteId());
						((Activity) mContext).startActivityForResult(intent, 12);

					}
				});
            } else {
                btn_left.setText("刷新");
                btn_left.setVisibility(View.VISIBLE);
                btn_left.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InterfaceRowAction action = (InterfaceRowAction) mContext;
                        action.updateEnquiryInfo(getEnquiryId(),
                                "Updating");
                    }
                });

                // INVISIBLE hides the button but keeps its layout space.
                btn_right.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Shows nothing for a null message. The dialog's only button has an empty listener, so
     * pressing it just closes the dialog.
     */
    void showErrorDetail(final String errormMssage) {
        if (errormMssage != null) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this.mContext);
            dlg.setTitle("错误详情");
            dlg.setMessage(errormMssage);
            dlg.setNeutralButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dlg.show();
        }
    }

}
