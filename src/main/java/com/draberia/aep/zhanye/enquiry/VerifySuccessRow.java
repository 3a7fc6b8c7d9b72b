/*
 * Renders an enquiry that passed underwriting. The "isOutOfEffectDate" remark decides the right
 * button. When it is "true", the button reads re-underwrite and runs reInsure, which checks
 * permission through CheckQuoteInsureActionUtils and then posts a ReInsure request. Otherwise the
 * button opens the order detail once checkInsuredDate succeeds. The left button and a successful
 * re-underwrite both ask the hosting activity to refresh the enquiry, so mContext must be a
 * BaseActivity, ZZBBaseActivity and InterfaceRowAction.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBBaseActivity;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.util.CheckQuoteInsureActionUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySuccessRow extends AbsEnquiryRow {

	public VerifySuccessRow(Context context, View rowView,
			VehicleEnquiry enquiry) {
		super(context, rowView, enquiry);
	}
	
	public View.OnClickListener rightListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The remark is read at click time, so the action follows the enquiry's current
			// remarks rather than those seen when initViews set the label.
			String isOutOfEffectDate=getEnquiry().getRemark("isOutOfEffectDate");
			if("true".equals(isOutOfEffectDate)){
				reInsure();
			}else{
				viewOrderDetail();
			}
		}
	};
	
	public View.OnClickListener leftListener= new View.OnClickListener() {
		public void onClick(View v) {
	        InterfaceRowAction baseAct = (InterfaceRowAction)mContext;
	        baseAct.updateEnquiryInfo(getEnquiryId(), "Updating");
		}
	};
	
	void initViews() {
		if (mView == null )
			return;
		
		resetView();
		setInsComLogo();
		
		setRowPriceText("核保成功");
		setRowPriceState(null);
		setRowTextViewColor(R.id.tv_price, getColor(R.color.color_progress));
		setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_progress));
		setRowQuoteDes("核保通过,订单提交成功", "");
		setVisiablePromotion(true);
		showValidWarn();

		// A user remark replaces the success description only when it is non-empty and not the
		// literal "{}".
		if (getEnquiry().getRemark("userRemark") != null){
			//用户备注
			String userRemark = getEnquiry().getRemark("userRemark");
			if (userRemark.length() > 0 && !userRemark.equals("{}")){
				setRowQuoteDes(userRemark, null);
			}
		}

		Button btn_left = (Button) mView.findViewById(R.id.btn_left);
		btn_left.setText("刷新");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(leftListener);

		Button btn_right = (Button) mView.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("查看订单详情");
		btn_right.setOnClickListener(rightListener);
		
		// Only the label changes here; rightListener re-reads the same remark to choose its
		// action, so label and action agree.
		String isOutOfEffectDate=getEnquiry().getRemark("isOutOfEffectDate");
		if("true".equals(isOutOfEffectDate)){
			btn_right.setText("重新核保");
		}
	}
	
	/**
	 * 重新核保
	 */
	private void reInsure(){
		// oldProcess and allow both send the same request; forbid does nothing, leaving the row as
		// it is.
		CheckQuoteInsureActionUtils.checkQuoteInsureCount((ZZBBaseActivity) mContext, getEnquiryId(), "insure",
				new CheckQuoteInsureActionUtils.CheckActionListener() {
					@Override
					public void oldProcess() {
						reInsureRequest(getEnquiryId());
					}

					@Override
					public void forbid() {
					}

					@Override
					public void allow() {
						reInsureRequest(getEnquiryId());
					}
				});

	}

	private void reInsureRequest(final String id){
		RequestParams requestPars = RequestParamBuilder.getRequestParams((Activity) mContext);
		// The header line names the server command (module QUOTE, command ReInsure); the body line
		// carries only the enquiry id.
		ParamLine line = new ParamLine("MSM_HEADER");
		line.putExtraParam("CmdType", "FHBX");
		line.putExtraParam("CmdModule", "QUOTE");
		line.putExtraParam("CmdId", "ReInsure");
		line.putExtraParam("CmdVer", "100");
		line.putExtraParam("ToKen", "test");
		requestPars.put(line.getKey(), line.getNameValuePairValue());

		ParamLine paramBodyLine = new ParamLine("MSM_PARAM");
		paramBodyLine.putExtraParam("id", id);
		requestPars.put(paramBodyLine.getKey(), paramBodyLine.getNameValuePairValue());

		AsyncAbsHttpResponseHandler messageHandler = new ZZBJSONMessageHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					if (response != null){
						((BaseActivity)mContext).dismissWaitingDialog();
						// Code 0 means the call succeeded, and only a Body.Success of "true" then
						// triggers a refresh. Any other code shows the server's Text in a dialog.
						// A missing key throws JSONException, which only closes the waiting
						// dialog.
						if (response.getInt("Code") == 0){
							JSONObject bodyObj = response.getJSONObject("Body");
							String success = bodyObj.getString("Success");
							if("true".equals(success)){
								InterfaceRowAction baseAct = (InterfaceRowAction)mContext;
								baseAct.updateEnquiryInfo(getEnquiryId(), "Updating");
							}
						} else {
							String errMsg = response.getString("Text");
							((BaseActivity)mContext).showDialog(errMsg);
						}
					} else {// 返回空时，错误提示
						((BaseActivity)mContext).showToast("请求数据失败!");
						((BaseActivity)mContext).dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					((BaseActivity)mContext).dismissWaitingDialog();
				}
			}

			@Override
			public void onStart() {
				// The waiting dialog opened here is closed in onSuccess, onFailure and onFinish,
				// so it goes away however the request ends.
				super.onStart();
				((BaseActivity)mContext).showWaitingDialog("正在重新核保......", "正在重新核保......", "");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				((BaseActivity)mContext).dismissWaitingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d("VerifySuccess", "onFailure: " + content);
				((BaseActivity)mContext).dismissWaitingDialog();
				((BaseActivity)mContext).showToast("请求精确失败！"+content);
			}
			
		};
		((BaseActivity)mContext).getAsyncHttpClient().post("VerifySuccess", ((BaseActivity)mContext).getServerURL(), requestPars, messageHandler);
	}
	/**
	 * 查看订单详情
	 */
	private void viewOrderDetail(){
		// The order detail opens only from onSuccess of checkInsuredDate with "verify" and "0";
		// onFail leaves the row unchanged.
		checkInsuredDate("verify", "0",new CheckInsuredDateListener() {
			
			@Override
			public void onSuccess() {
				VehicleEnquiry enquiry = getEnquiry();
				viewOrderDetail(enquiry.getEnquiryId());
			}
			
			@Override
			public void onFail() {
			}
		});
	}
	
    private void viewOrderDetail(String enqueryId) {
        // The Intent is built from an action string, not a class, so whichever activity handles
        // that action opens, with the id under "EnquiryId".
        Intent intent = new Intent("com.draberia.action.fhbx.ORDER_DETAIL");
        intent.putExtra("EnquiryId", enqueryId);
        mContext.startActivity(intent);
    }
}
