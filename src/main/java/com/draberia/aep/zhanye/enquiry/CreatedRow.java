/*
 * Draws a newly created enquiry in the progress colour, with a being-created description and a
 * refresh button that sends "Updating" to the host. The right button is hidden. goBack builds a
 * confirmation dialog whose content depends on the host. Inside QuoteDetailInfoActivity it only
 * informs the user and restarts nothing. Anywhere else, confirming finishes the host Activity and
 * drops the current multi-quote run.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteResult.QuoteDetailInfoActivity;

/**
 * 报价查询已创建
 */
public class CreatedRow extends AbsEnquiryRow {

	public CreatedRow(Context context, View v, VehicleEnquiry e) {
		super(context, v, e);
	}

	/**
	 * The text helpers use the row view before the null check, so only the button setup is
	 * actually guarded.
	 */
	@Override
	void initViews() {
		// 重置控件显示本样式状态
		resetView();

		// 显示保险公司Logo
		setInsComLogo();

		setRowPriceText("估算任务新建中");

		setRowPriceState(null);

		setRowTextViewColor(R.id.tv_price, getColor(R.color.color_progress));
		setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_progress));

		// "新建中" is never empty, so the "" default is not used.
		setRowQuoteDes("新建中", "");

		if (mView != null) {
			Button btn_left = (Button) mView.findViewById(R.id.btn_left);
			btn_left.setText("刷新");
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InterfaceRowAction action = (InterfaceRowAction) mContext;
					action.updateEnquiryInfo(getEnquiryId(), "Updating");
				}
			});

			Button btn_right = (Button) mView.findViewById(R.id.btn_right);
			btn_right.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * mContext must be an Activity for the positive button's finish call.
	 */
	private void goBack() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle("提示");
		// Inside the quote-detail screen only an OK button is offered, and its listener does
		// nothing besides the dialog's own dismissal.
		if (mContext instanceof QuoteDetailInfoActivity) {
			dlg.setMessage("试算错误，请重新开始一个多方报价流程！");
			dlg.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else {
			dlg.setMessage("是否确认返回上一步重新录入数据，将会放弃当前多方报价过程和结果");
			// Cancel only dismisses, leaving the current quote process running.
			dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			// Confirming finishes the host Activity, which returns the user to the previous
			// screen.
			dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((Activity) mContext).finish();
				}
			});
		}
		dlg.show();
	}

}
