/*
 * Collects and confirms the bank card for a payment hosted by BestPayActivity, reading the
 * cardholder name, amount and any preset card number from the activity's mPaymentInfo. Without a
 * preset card it fetches the user's signed cards into a spinner, adding a blank entry for typing a
 * number. The isConfirmed flag splits the flow into an editing stage and a confirmation stage. In
 * the editing stage, doPaymentRequest either confirms a signed card directly or validates a typed
 * one through validationSign. Once confirmed, doPaymentRequest asks the activity for the password
 * dialog. Validation and payment responses both go through onPaymentResponse, which opens the
 * signing screen, confirms, or moves to the success screen.
 */
package com.draberia.exhihall.payment.bestpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsSpinner;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.exhihall.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PayInfoFragment extends BaseFragment {
	private static final String TAG = "PayInfoFragment";
	
	private String  mName,mPrice;
	/**
	 * False means the editing stage; true means the confirmation stage, where the card shows
	 * read-only in mBankNoLabel. Only confirm sets it; preBack and onCreate clear it.
	 */
	private boolean isConfirmed = false;
	/**
	 * A non-empty preset number makes onStart lock the card field and skip the signed-card lookup;
	 * doPaymentRequest and getmBankNo overwrite it with the field's text.
	 */
	private String mBankNo;
	BestPayActivity		mActivity;
	/**
	 * 放置的是要签约的银行卡号
	 */
	InsEditText			mBankNoEt;
	InsEditText         mBankNoEt1;
	
	InsLabel            mNameLabel;
	InsLabel            mPriceLabel;
	InsLabel            mBankNoLabel;
	
	EditText            mEditText;
	InsSpinner 			mSignCardSpinner;
	/**
	 * Current spinner choice; a non-empty bankAcct marks a signed card, while the blank entry
	 * appended by initSignedBankCards means free entry.
	 */
	private SignBankCard mCurrentSignBankCard = null;
	
	public PayInfoFragment() {
		super();
		Log.w(TAG, "@@##constructor!"+mActivity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isConfirmed = false;
		Log.w(TAG, "@@##onCreate:");
		// The host must be a BestPayActivity, otherwise this cast throws ClassCastException.
		mActivity = (BestPayActivity)getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On missing data only a toast is shown; name, price and card number stay null and onStart
		// shows empty labels.
		if(mActivity!=null && mActivity.mPaymentInfo!=null){
			mName = mActivity.mPaymentInfo.getIdCardName();
			mPrice = mActivity.mPaymentInfo.getPaymentAmount();
			mBankNo = mActivity.mPaymentInfo.getBankCardNumber();
			Log.w(TAG,"@@##onActivityCreated!");
		}else{
			Toast.makeText(getActivity(), "数据有误，请重新支付!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so visibility is recomputed from the
		// current stage each time.
		if(!isConfirmed){
			mBankNoEt.setVisibility(View.VISIBLE);
			mBankNoLabel.setVisibility(View.GONE);
		}else{
			mBankNoEt.setVisibility(View.GONE);
			mBankNoLabel.setVisibility(View.VISIBLE);
		}
		
		// With a preset card the field is filled, disabled and the spinner hidden; otherwise the
		// field is cleared, the keyboard forced up and the signed cards requested again on each
		// onStart.
		if(!TextUtils.isEmpty(mBankNo)){
			mBankNoEt.setValue(mBankNo);
			mSignCardSpinner.setVisibility(View.GONE);
			mBankNoEt.setEnabled(false);
		}else{
			mSignCardSpinner.setVisibility(View.VISIBLE);
			mBankNoEt.setValue("");
			mBankNoEt.setEnabled(true);
			EditText editText = mBankNoEt.getEditText();
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,  
			        InputMethodManager.HIDE_IMPLICIT_ONLY);
			getSignBankCards();
		}
		
		mNameLabel.setValue(mName);
		mPriceLabel.setValue(mPrice);
	}
	
	/**
	 * 获取签约银行卡。
	 */
	private void getSignBankCards() {
		// The user id comes from the "eid" config entry, and the request is tied to the activity's
		// business transaction id.
		String uuid = ZZBConfig.getInstance().get("eid");
		String bizId = mActivity.getBizTransactionId();
		BestPayRequest.retrieveSigning(mActivity, bizId, uuid, new ZZBJSONMessageHandler(){

			@Override
			public void onStart() {
				super.onStart();
				mActivity.showWaitingDialog("正在获取签约银行卡...", "正在获取签约银行卡...", "PayInfoFragment");
			}

			@Override
			public void onFinish() {
				mActivity.dismissWaitingDialog();
			}

			@Override
			public void onFailure(String result) {
				Log.w(TAG, "@@##onFailure:"+result);
				mActivity.showToast(result);
			}

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				Log.w(TAG,"@@##getSignBankCards");
				// The result is read from Body, then Success, then result; a missing level ends
				// handling silently and any exception is only printed.
				try{
					if (result.has("Body")) {
						JSONObject bodyJSON = result.optJSONObject("Body");
						if(bodyJSON.has("Success")){
							JSONObject successJSON = bodyJSON.optJSONObject("Success");
							if(successJSON.has("result")){
								JSONObject resultJson = successJSON.optJSONObject("result");
								if(resultJson.has("respCode")){
									String respCode = resultJson.optString("respCode");
									String message = resultJson.optString("message");
									// Only respCode "000000" fills the spinner; any other code
									// shows its message, or the whole result JSON when the message
									// is empty.
									if("000000".equals(respCode)){
										initSignedBankCards(resultJson);
									}else{
										if(!TextUtils.isEmpty(message)){
											mActivity.showDialog(message);
										}else{
											mActivity.showDialog(resultJson.toString());
										}
									}
								}
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}

	/**
	 * Turns "signings.signing" into a list with fastjson, accepting either an array or a single
	 * object, which is wrapped in a one-element array. A missing key or parse error gives an empty
	 * list. A blank card is always appended as the free-entry choice, so two signed cards give
	 * three spinner items with the blank one last.
	 */
	private void initSignedBankCards(JSONObject object) {
		List<SignBankCard> signBankCards = null;
		if(object!=null){
			try{
				if(object.has("signings")){
					Object signingObject = object.optJSONObject("signings").opt("signing");
					if(signingObject instanceof JSONArray){
						JSONArray signArray = (JSONArray)signingObject;
						if(signArray != null){
							signBankCards = com.alibaba.fastjson.JSONArray.parseArray(signArray.toString(),SignBankCard.class);
						}
					}else if(signingObject instanceof JSONObject){
						//如果出现为一个的情况则封装成一个JSONArray.
						JSONObject jsonObject = (JSONObject)signingObject;
						JSONArray array = new JSONArray();
						array.put(jsonObject);
						object.put("signing", array);
						if(array != null){
							signBankCards = com.alibaba.fastjson.JSONArray.parseArray(array.toString(),SignBankCard.class);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(signBankCards == null){
			signBankCards = new ArrayList<SignBankCard>() ;
		}
		// The blank entry stays current until the spinner reports a selection.
		mCurrentSignBankCard = new SignBankCard();
		signBankCards.add(mCurrentSignBankCard);//直接在底部加上一个空的自由绑定即可。
		ArrayAdapter<SignBankCard> adapter = new ArrayAdapter<SignBankCard>(mActivity,android.R.layout.simple_list_item_1,signBankCards);
		mSignCardSpinner.setAdapter(adapter);
		// On each selection the card's contract id is passed to the activity, which is empty for
		// the blank entry. A signed card hides the field but writes bankAcct into it, so later
		// getValue calls return that number. The blank entry shows the field again and clears it.
		mSignCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				SignBankCard signBankCard = (SignBankCard)adapter.getItem(position);
				mCurrentSignBankCard = signBankCard;
				/*
				 * 如果签约号码存在.则隐藏自己输入的银行卡号
				 */
				mActivity.setContractId(signBankCard.getContractId());
				if(signBankCard != null && !TextUtils.isEmpty(signBankCard.bankAcct)){
					mBankNoEt.setVisibility(View.GONE);
					mBankNoEt.setValue(signBankCard.bankAcct);
				}else{
					mBankNoEt.setVisibility(View.VISIBLE);
					mBankNoEt.setValue("");
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.w(TAG,"@@##onCreateView()");
		// With a null root, the third argument has no effect and the view is returned unattached,
		// as a fragment's view must be.
		View view = inflater.inflate(R.layout.bestpay_pay_info, null, true);
		mBankNoEt = (InsEditText)view.findViewById(R.id.ins_edit_bank_no);
		// Kept hidden until onStart decides between field and label.
		mBankNoEt.setVisibility(View.GONE);
		mNameLabel = (InsLabel)view.findViewById(R.id.ins_label_name);
		mNameLabel.setTips("(持卡人必须为本人)");
		mPriceLabel = (InsLabel)view.findViewById(R.id.ins_label_total_price);
		// Opaque red in ARGB.
		mPriceLabel.setTextColor(0xFFFF0000);
		mSignCardSpinner = (InsSpinner)view.findViewById(R.id.select_sign_card);
		mBankNoLabel = (InsLabel)view.findViewById(R.id.ins_label_bank_no);
		Log.w(TAG,"@@##onCreateView!"+mBankNoEt.getValue());
		return view;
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
	 * Shared by validation (isValidate true) and payment (false) after fastjson maps the result
	 * into BestPayResult. Code "002038" opens a dialog whose button switches to "pay_signature".
	 * Code "000000" confirms after validation. After payment, it broadcasts "receiver_tag" with
	 * the transaction id and switches to "pay_success", but only when orderState is "02". Any
	 * other code shows the message when it is non-empty.
	 */
	private void onPaymentResponse(boolean isValidate,JSONObject resultJson){
		BestPayResult result = com.alibaba.fastjson.JSON.parseObject(resultJson.toString(),BestPayResult.class);
		if("002038".equals(result.respCode)){
			AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
			if(!TextUtils.isEmpty(result.message)){
				dlg.setMessage(result.message+"，请先进行签约,再支付！");
			}else{
				dlg.setMessage("银行帐号未与该合作伙伴及其网点商户进行签约,请先进行签约,再支付！");
			}
			dlg.setNegativeButton("确认", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.switchFragment("pay_signature");
				}
				
			});
			try{
				// The dialog is shown only while the activity is alive; the try also catches a
				// window that has already gone.
				if(!mActivity.isFinishing()){
					dlg.show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if("000000".equals(result.respCode)){
			if(isValidate){
				confirm();
				// Validation runs only for a typed number, so this card is the blank entry and now
				// carries the returned contract id, as does the activity.
				if(mCurrentSignBankCard!=null){
					mCurrentSignBankCard.setContractId(result.contractId);
					mActivity.setContractId(result.contractId);
				}
			}else{
			 if("02".equals(result.orderState)){
				 Intent intent = new Intent("receiver_tag");
				 intent.putExtra("bizTransactionId",result.bizTransactionId);
				 mActivity.sendBroadcast(intent);
				 mActivity.switchFragment("pay_success");
			 }
			}
		}else {
			if(!TextUtils.isEmpty(result.message)){
				mActivity.showDialog(result.message);
			}
		}
	}
	
	/**
	 * In the confirmation stage, Back returns to editing, bringing back the spinner and, unless a
	 * signed card is chosen, the field with its keyboard. In the editing stage it finishes the
	 * activity.
	 */
	public void preBack(){
		if(isConfirmed){
			isConfirmed = false;
			if(mCurrentSignBankCard != null && !TextUtils.isEmpty(mCurrentSignBankCard.bankAcct)){
				mBankNoEt.setVisibility(View.GONE);
			}else{
				mBankNoEt.setVisibility(View.VISIBLE);
				mBankNoEt.showSoftInput();//自动弹出输入键盘
			}
			
			mBankNoLabel.setVisibility(View.GONE);
			mSignCardSpinner.setVisibility(View.VISIBLE);
			mBankNoLabel.setValue(mBankNoEt.getValue());
		}else{
			mActivity.finish();
		}
	}
	
	/**
	 * Guarded by isConfirmed, so repeated calls change nothing. A signed card is shown through its
	 * toString, and a typed card as the raw field text.
	 */
	public void confirm(){
		if(!isConfirmed){
			isConfirmed = true;
			mBankNoEt.setVisibility(View.GONE);
			mBankNoLabel.setVisibility(View.VISIBLE);
			mSignCardSpinner.setVisibility(View.GONE);
			if(mCurrentSignBankCard != null && !TextUtils.isEmpty(mCurrentSignBankCard.bankAcct)){
				mBankNoLabel.setValue(mCurrentSignBankCard.toString());
			}else{
				mBankNoLabel.setValue(mBankNoEt.getValue());
			}
			mActivity.setTitle("支付确认");
		}
	}
	
	/**
	 * Empty input only raises a toast. In the confirmation stage it opens the password dialog. A
	 * chosen signed card is confirmed locally with no request. A typed number is sent to
	 * validationSign, whose result reaches onPaymentResponse with isValidate true.
	 */
	public void doPaymentRequest(){
		Log.w(TAG,"@@##doRequest!");
		
		String bankCardNumber = mBankNoEt.getValue();
		// Stored before the emptiness check, so an empty field also clears mBankNo.
		mBankNo = bankCardNumber;
		if(TextUtils.isEmpty(bankCardNumber)){
			Toast.makeText(mActivity, "请输入银行卡号", Toast.LENGTH_SHORT).show();
		}else{
			if(isConfirmed){
				mActivity.showPasswordDialog();
			}else{
				if(mCurrentSignBankCard != null && !TextUtils.isEmpty(mCurrentSignBankCard.bankAcct)){
					confirm();
				}else{
					BestPayRequest.validationSign(mActivity, mActivity.getBizTransactionId(),bankCardNumber,new ZZBJSONMessageHandler(){
			
						@Override
						public void onStart() {
							super.onStart();
							mActivity.showWaitingDialog("正在加载数据...", "正在加载数据...", "PayInfoFragment");
						}
			
						@Override
						public void onFinish() {
							mActivity.dismissWaitingDialog();
						}
			
						@Override
						public void onFailure(String result) {
							Log.w(TAG,"@@##onFailure:"+result);
							mActivity.showToast(result);
						}
			
						@Override
						public void onSuccess(JSONObject result) {
							super.onSuccess(result);
							Log.w(TAG,"@@##validationSign");
							if (result.has("Body")) {
								JSONObject bodyJSON = result.optJSONObject("Body");
								if(bodyJSON.has("Success")){
									JSONObject successJSON = bodyJSON.optJSONObject("Success");
									if(successJSON.has("result")){
										JSONObject resultJson = successJSON.optJSONObject("result");
										onPaymentResponse(true,resultJson);
									}
								}
							}
						}
						
					});
				}
			}
		}
	}
	
	/**
	 * An empty argument falls back to the field's text. The contract id is taken from the
	 * activity, as set by the spinner or by validation.
	 */
	public void payment(String bankCardNumber){
		if(TextUtils.isEmpty(bankCardNumber)){
			bankCardNumber = mBankNoEt.getValue();
		}
		
		try {
			BestPayRequest.payment(mActivity,  mActivity.getBizTransactionId(), bankCardNumber,mActivity.getContractId(),new ZZBJSONMessageHandler(){

				@Override
				public void onStart() {
					super.onStart();
					mActivity.showWaitingDialog("正在加载数据...", "正在加载数据...", "PayInfoFragment");
				}

				@Override
				public void onFinish() {
					mActivity.dismissWaitingDialog();
				}

				@Override
				public void onFailure(String result) {
					Log.w(TAG,"@@##onFailure:"+result);
					mActivity.showToast(result);
				}

				@Override
				public void onSuccess(JSONObject result) {
					super.onSuccess(result);
				    super.onSuccess(result);
					Log.w(TAG,"@@##payment");
					try{
						if (result.has("Body")) {
							JSONObject bodyJSON = result.optJSONObject("Body");
							if(bodyJSON.has("Success")){
								JSONObject successJSON = bodyJSON.optJSONObject("Success");
								if(successJSON.has("result")){
									JSONObject resultJson = successJSON.optJSONObject("result");
									onPaymentResponse(false,resultJson);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						// When the response cannot be handled, the raw JSON is shown in a dialog
						// instead.
						if(result!= null){
							mActivity.showDialog(result.toString());
						}
					}
				}
				
			});
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
	}
	
	
	/**
	 * Re-reads the field on each call, so it returns the current input rather than the preset
	 * number.
	 */
	public String getmBankNo() {
		mBankNo = mBankNoEt.getValue();
		return mBankNo;
	}
	
	public void setmBankNo(String mBankNo) {
		this.mBankNo = mBankNo;
	}
	
}
