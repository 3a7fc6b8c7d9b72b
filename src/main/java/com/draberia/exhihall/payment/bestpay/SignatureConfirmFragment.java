/*
 * Shows a read-only summary of the bank signing details entered in the activity's signing form
 * fragment, then sends the signing request. onCreateView binds the labels and calls initView,
 * which pulls a validated BestPaySignatureInfo from that fragment and copies each field into a
 * label. doRequest later sends the info that initView stored, so it relies on initView having run
 * first. The request handler shows a waiting dialog while the call runs. On a success code it
 * saves the contract id on the activity and opens the password dialog; otherwise it shows the
 * server's message.
 */
package com.draberia.exhihall.payment.bestpay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalix.insforms.InsLabel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.exhihall.R;

import org.json.JSONObject;

/**
 * 签约确认页面
 */
public class SignatureConfirmFragment extends BaseFragment {

	/**
	 * The tag value is the same "SignatureFragment" string used by the form fragment, so logs from
	 * both fragments appear under one tag.
	 */
	private static final String TAG = "SignatureFragment";
	
	/**
	 * Set in onCreateView; initView and every request callback read payment data, the form
	 * fragment and the dialogs through this activity reference.
	 */
	private BestPayActivity mActivity;

	private InsLabel bankUserNameLabel;
	private InsLabel bankNoLabel;
	private InsLabel bankAddressLabel;
	private InsLabel bankInfoLabel;
	private InsLabel bankCodeLabel;
	private InsLabel cardFlagLabel;
	private InsLabel creditValidTimeLabel;
	private InsLabel mobileNumberLabel;
	private InsLabel idCardAddressLabel;
	private InsLabel idCardNumberLabel;
	private InsLabel idCardCodeLabel;
	private InsLabel totalpriceLable;
	
	
	/**
	 * Filled by initView and later sent unchanged by doRequest; it stays null when the form's
	 * input checks failed.
	 */
	private BestPaySignatureInfo mSignatureInfo;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.w(TAG,"@@##onActivityCreated!");
	}

	
	@Override
	public void onStart() {
		super.onStart();
		
		Log.w(TAG,"@@##onStart!");
	}

	
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
	
			mActivity = (BestPayActivity) getActivity();
			
			
			View view=inflater.inflate(R.layout.bestpay_signature_confirm, null,true);  		
			bankUserNameLabel = (InsLabel) view.findViewById(R.id.ins_label_username);
			bankNoLabel = (InsLabel) view.findViewById(R.id.ins_label_bankno);
			
			bankAddressLabel= (InsLabel)view.findViewById(R.id.ins_label_province_city);
			bankInfoLabel= (InsLabel)view.findViewById(R.id.ins_label_bank_name);
			bankCodeLabel = (InsLabel)view.findViewById(R.id.ins_label_banklist);
			cardFlagLabel = (InsLabel)view.findViewById(R.id.ins_label_bank_type);
			creditValidTimeLabel = (InsLabel)view.findViewById(R.id.ins_label_datepick_date);
			mobileNumberLabel = (InsLabel)view.findViewById(R.id.ins_label_phone_no);
			idCardAddressLabel = (InsLabel)view.findViewById(R.id.ins_label_address);
			idCardNumberLabel = (InsLabel)view.findViewById(R.id.ins_label_card_no);
			idCardCodeLabel = (InsLabel)view.findViewById(R.id.ins_label_card_type);
			totalpriceLable =(InsLabel)view.findViewById(R.id.ins_label_totalprice);
			totalpriceLable.setTextColor(Color.parseColor("#FF3300"));
			
			initView();
			
			
			return view;
	 }
	
	public void initView()
	{
		
		// getBestPaySignatureInfo runs the form's input checks and returns null when any of them
		// fails; the method then shows a toast and returns, so every label stays empty.
		mSignatureInfo = mActivity.mSignatureFragment.getBestPaySignatureInfo();
		if(mSignatureInfo == null) {
			mActivity.showToast("签约信息有误，请重新输入");
			return;
		}
		if (mActivity.mPaymentInfo != null) {
			bankUserNameLabel.setValue(mActivity.mPaymentInfo.idCardName);
		}
		bankNoLabel.setValue(mSignatureInfo.bankCardNumber);
		bankAddressLabel.setValue(mSignatureInfo.bankAddressName);
		bankInfoLabel.setValue(mSignatureInfo.getBankInfo());
		bankCodeLabel.setValue(mSignatureInfo.bankCodeName);
		cardFlagLabel.setValue(mSignatureInfo.cardFlagName);
		// Card flag "1" is the debit card entry of the form's card type spinner, which has no
		// validity date, so the row is hidden; any other flag shows the date text captured from
		// the form's date picker.
		if("1".equals(mSignatureInfo.getCardFlag()))
		{		
			creditValidTimeLabel.setVisibility(View.GONE);
			
		}
		else
		{
			creditValidTimeLabel.setVisibility(View.VISIBLE);
			creditValidTimeLabel.setValue(mSignatureInfo.creditValidTimeLabel);
		}
		mobileNumberLabel.setValue(mSignatureInfo.getMobileNumber());
		idCardAddressLabel.setValue(mSignatureInfo.getIdCardAddress());
		idCardNumberLabel.setValue(mSignatureInfo.getIdCardNumber());
		idCardCodeLabel.setValue(mSignatureInfo.idCardCodeName);
		
		// The null check guards the amount label.
		if (mActivity != null && mActivity.mPaymentInfo != null) {
			totalpriceLable.setValue(mActivity.mPaymentInfo.paymentAmount);
		}
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	
	/**
	 * Sends the mSignatureInfo stored by initView; the waiting dialog opens in the handler's
	 * onStart and is always dismissed in onFinish.
	 */
	public void doRequest() {
		Log.w(TAG,"@@##SignatureConfirm dorequest!");
		try {
			BestPayRequest.sign(mActivity,mSignatureInfo,new ZZBJSONMessageHandler(){

				@Override
				public void onStart() {
					super.onStart();
					mActivity.showWaitingDialog("正在签约...", "", TAG);
				}

				@Override
				public void onFinish() {
					mActivity.dismissWaitingDialog();
				}

				@Override
				public void onSuccess(JSONObject response) {
					Log.w(TAG,"@@##sign");
					
					try {
						// Walks Body, then Success, then result, then respCode; if any key is
						// missing, the method ends without any message to the user.
						if(response.has("Body")) {
							JSONObject bodyJSON = response.optJSONObject("Body");
							if(bodyJSON.has("Success")) {
								JSONObject successJSON = bodyJSON.optJSONObject("Success");
								if(successJSON.has("result")) {
									JSONObject resultJson = successJSON.optJSONObject("result");
									if(resultJson.has("respCode")) {
										String respCode = resultJson.optString("respCode");
										// Only "000000" takes the success branch: the contract id
										// is stored on the activity, and the password dialog opens
										// only when the pay info fragment exists.
										if("000000".equals(respCode)) {
											mActivity.setContractId(resultJson.optString("contractId"));
											
											if(mActivity.mPayInfoFragment!=null)	
											{
												mActivity.showPasswordDialog();
											}
										}
										else
										{
											if(resultJson.has("message")) {
												mActivity.showToast(resultJson.optString("message"));
											}
										}
									}
								}
							}
						}
					}
					catch (Exception e) {
							// An exception while reading the response shows the raw response text
							// in a dialog, for example when Body is present but not an object and
							// optJSONObject returns null.
							e. printStackTrace();
							if(response!=null)
							{
								mActivity.showDialog(response.toString());
							}
							
						}
					
				}
				
			});
			
			
			
			
		} catch (Exception e) {
			// Exceptions thrown while building or sending the request are only printed, and the
			// user sees no message.
			e.printStackTrace();
		}
	}
	
}
