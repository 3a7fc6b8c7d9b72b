/*
 * Shows the result of an Alipay payment and lets the user act on it through a single button driven
 * by a three-state status: 0 pending, 1 paid, 2 timed out. The bizTransactionId extra from the
 * launching intent identifies the payment. In state 0 the button posts a query to the server, and
 * the asynchronous reply sets status and redraws the image, text and button label. In state 1 the
 * button opens the order detail screen, and in state 2 it closes this screen.
 */
package com.draberia.exhihall.payment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayResultActivity extends BaseActivity{

	public static final String TAG = AliPayResultActivity.class.getName();
	private String mEnquirId;
	private String mBizTransactionId;
	
	private ImageView img_status;
	private TextView txt_status_content;
	private Button btn_confirm;
	/**
	 * Index into the three parallel arrays below; it stays 0 until a reply says otherwise, becomes
	 * 1 when Success is "true" and 2 when it is "false" in any case.
	 */
	private int status = 0;
	
	/**
	 * buttonName, statusContents and image_ids must each keep three entries in the same order, so
	 * that every status picks a matching label, message and image.
	 */
	private String[] buttonName = new String[]{"查询支付结果","去查看订单","重新支付"};
	private String[] statusContents = new String[]{"支付申请已经提交，处理支付可能需要一段时间。","支付成功！","支付超时，支付未取得验证信息。"};
	private int[] image_ids = new int[]{R.drawable.big_icon_00,R.drawable.big_icon_11,R.drawable.big_icon_22};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_alipay_no_card_result);
		
		//获取参数
		Bundle param = getIntent().getExtras();
		mBizTransactionId = param.getString("bizTransactionId");
		// The order is the enquiry paid for; its transaction id is also sent as EnquiryId below.
		mEnquirId = mBizTransactionId;
		
		img_status = (ImageView) findViewById(R.id.img_status);
		txt_status_content = (TextView) findViewById(R.id.txt_status_content);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(status){
				case 0:
					requestPayResult();
					break;
				case 1:
					goToOrderDetail();
					break;
				case 2:
					rePayGoToOrder();
					break;
				}
				// Runs right after the click; an asynchronous query updates the screen again
				// when it answers.
				setContentAndBtnTitle(status);
			}
		});
	}

	/**
	 * A status outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
	 */
	private void setContentAndBtnTitle(int status) {
		Drawable image = this.getResources().getDrawable(image_ids[status]);
		img_status.setImageDrawable(image);
		
		btn_confirm.setText(buttonName[status]);
		txt_status_content.setText(statusContents[status]);
	}
	
	private void requestPayResult() {
		RequestParams params = RequestParamBuilder.getRequestParams();
		
		// The request has a header line naming the AlipayClientCallback command of the ORDER
		// module and a body line carrying the transaction id as EnquiryId; both go into one
		// RequestParams under their own keys.
		ParamLine header = new ParamLine("MSM_HEADER");
		header.putExtraParam("CmdType", "FHBX");
		header.putExtraParam("CmdModule", "ORDER");
		header.putExtraParam("CmdId","AlipayClientCallback");
		header.putExtraParam("CmdVer", "1.0.0");
		header.putExtraParam("ToKen", "");
		
		params.put(header.getKey(), header.getNameValuePairValue());
		//下面是请求body
		ParamLine param = new ParamLine("MSM_PARAM");
		param.putExtraParam("EnquiryId", mBizTransactionId);
		params.put(param.getKey(), param.getNameValuePairValue());
		
		Log.d(TAG,"requestPaymentCallBack： "+param.getNameValuePairValue());
		
		AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				try {
					int resultcode = jsonObj.getInt("Code");
					// A nonzero Code leaves status and screen unchanged.
					if (resultcode == 0) {
						JSONObject body = jsonObj.getJSONObject("Body");
						String success = body.getString("Success");
						// Success is compared as text: "true" must match exactly, but "false"
						// matches in any case, so "True" falls through to the else branch and
						// resets status to 0.
						if ("true".equals(success)) {
							status = 1;
						} else if ("false".equalsIgnoreCase(success)) {
							status = 2;
						} else {
							status = 0;
						}
						setContentAndBtnTitle(status);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(final java.lang.Throwable error,
					String content) {
			};

			@Override
			public void onFinish() {
				super.onFinish();
			};
			
			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("正在查询支付结果......", null, TAG);
			};
		};
		getAsyncHttpClient().post(TAG, getServerURL(), params, responseHandler);
	}
	
	private void goToOrderDetail(){
		// mEnquirId comes straight from the extra, so without it the button does nothing in state
		// 1.
		if (mEnquirId != null) {
			Intent intent = new Intent("com.draberia.action.fhbx.ORDER_DETAIL");
			intent.putExtra("EnquiryId", mEnquirId);
			startActivity(intent);
		}
	}
	
	private void rePayGoToOrder() {
		finish();
	}
}
