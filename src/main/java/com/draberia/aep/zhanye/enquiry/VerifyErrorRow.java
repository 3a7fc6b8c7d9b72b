/*
 * Renders an enquiry whose underwriting failed, picking one of two layouts from the enquiry's
 * process-type remark and status code. A CONTINUE_INSURE enquiry whose status is not "error" gets
 * a button that opens RenewalsManageActivity to modify data. Every other case is treated as
 * returned for resubmission and opens QuoteVerifyBackActivity. In both cases, tapping the price
 * text shows the enquiry message in a dialog, the left button requests a refresh, and a non-empty
 * user remark replaces the description.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.fast.RenewalsManageActivity;
import com.draberia.aep.zhanye.quoteInsure.QuoteVerifyBackActivity;

public class VerifyErrorRow extends AbsEnquiryRow {

	public VerifyErrorRow(Context context, View rowView, VehicleEnquiry enquiry) {
		super(context, rowView, enquiry);
	}
	
	void initViews(){
		if (mView == null ) return;
		
		String verifyType = getEnquiry().getRemark(VehicleEnquiry.PROCESS_TYPE_ID);
		String curStatus = getEnquiry().getStatusCode();
		resetView();
		setInsComLogo();
		setRowPriceState(null);
		setRowTextViewColor(R.id.tv_price, getColor(R.color.color_error));
		setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_error));
		
		TextView tvError = (TextView) mView.findViewById(R.id.tv_price);
		// getMsg is read at tap time, so the dialog shows the current message; a null message
		// shows nothing.
		tvError.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showErrorDetail(getEnquiry().getMsg());
			}
		});
		
		Button btn_left = (Button) mView.findViewById(R.id.btn_left);
		btn_left.setText("刷新");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        InterfaceRowAction baseAct = (InterfaceRowAction)mContext;
		        baseAct.updateEnquiryInfo(getEnquiryId(), "Updating");
			}
		});
		
		Button btn_right = (Button) mView.findViewById(R.id.btn_right);
		// Hidden here and made visible again by whichever branch below sets its label and click
		// action.
		btn_right.setVisibility(View.INVISIBLE);
		
		// Example: verifyType "CONTINUE_INSURE" with any status but "error" takes the renewal
		// branch; the same type with status "error", or a null type, falls to the resubmit branch.
		// Writing "error".equals(curStatus) also copes with a null status.
		if (verifyType != null && verifyType.equals("CONTINUE_INSURE") 
				&& !("error".equals(curStatus))){
			//快速续保支持的核保数据错误处理
			setRowPriceText("核保失败了");
			setRowQuoteDes(getEnquiry().getMsg(), "无法核保,需要修改数据！");
			btn_right.setText("修改信息");
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, RenewalsManageActivity.class);
					 intent.putExtra("extraState", 1);
					 // The renewal screen gets the enquiry, multi-quote and provider ids plus
					 // extraState 1.
					 intent.putExtra("extraEnquiryId", getEnquiry().getEnquiryId());
					 intent.putExtra("extraMultiQuoteId", getEnquiry().getMultiQuoteId());
					 intent.putExtra("extraProviderId", getEnquiry().getProviderId());
					 mContext.startActivity(intent);
					 openEnquiryPriceDetail(false);
				}
			});
		}else{
			showValidWarn("修改重新提交");
			setRowPriceText("核保退回修改");
			setRowQuoteDes(getEnquiry().getMsg(), "您的核保申请被退回，请修改后重新提交!");
			btn_right.setText("修改重新提交");
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, QuoteVerifyBackActivity.class);
		            intent.putExtra("EnqueryId", getEnquiryId());
		            intent.putExtra("MultiQuoteId", getEnquiry().getMultiQuoteId());
		            ((Activity) mContext).startActivityForResult(intent, 102);
				}
			});
		}
		
		// The remark replaces the description set by the branch above only when it is non-empty
		// and not the literal "{}", an empty JSON object.
		if (getEnquiry().getRemark("userRemark") != null){
			//用户备注
			String userRemark = getEnquiry().getRemark("userRemark");
			if (userRemark.length() > 0 && !userRemark.equals("{}")){
				setRowQuoteDes(userRemark, null);
			}
		}
	}
	
	void showErrorDetail(String error){
		// With a null message no dialog is built, so tapping the price text does nothing.
		if (error == null)
			return;
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle("错误详情");
		dlg.setMessage(error);
		// The neutral button's handler is empty; AlertDialog closes itself when a button is
		// pressed.
		dlg.setNeutralButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}
}
