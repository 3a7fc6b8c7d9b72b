/*
 * Screen for changing the payment password. The user enters the old password once and the new one
 * twice. doSetSecureRequest checks lengths and that the two new entries match. validatePassword
 * then checks the old password with operation "r" through PayATMRequest's accessKey/accessCode
 * exchange. Only a decrypted "A|Y" reply leads on to modifyPassword, which submits the new
 * password with operation "s". A second "A|Y" shows a success dialog that closes the activity.
 */
package com.draberia.exhihall.payment.bestpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altalix.insforms.InsEditText;
import com.altalix.zzb.ZZBConfig;
import com.draberia.exhihall.R;

import org.json.JSONObject;

public class ModifyPayPasswordFragment extends BaseFragment{
	
	private final static String tag = ModifyPayPasswordFragment.class.getSimpleName();
	
	ContentFragmentActivity mActivity;
	
	Button mButton;
	
	//支付密码
	InsEditText mPasswordET;
	//再次确认
	InsEditText mConfirmPasswordEt;
	
	//旧密码
	InsEditText mOldPasswordEt;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The host must be a ContentFragmentActivity, otherwise this cast throws.
		mActivity=(ContentFragmentActivity) getActivity();
		View widget = inflater.inflate(R.layout.modify_secure_pay_password, null,true);
		mOldPasswordEt = (InsEditText) widget.findViewById(R.id.ins_edit_old_password);
		mPasswordET = (InsEditText) widget.findViewById(R.id.ins_edit_password_first);
		mOldPasswordEt.showSoftInput();
		
		mConfirmPasswordEt = (InsEditText) widget.findViewById(R.id.ins_edit_password_second);
		
		mButton = (Button) widget.findViewById(R.id.btn_sure);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSetSecureRequest();
			}
		});
		
		return widget;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public void doSetSecureRequest(){
		String oldPassword = mOldPasswordEt.getValue();
		String password = mPasswordET.getValue();
		String confirmpassword = mConfirmPasswordEt.getValue();
		
		// All three fields must hold at least six characters. For example, an old password of five
		// characters blocks the request even if both new entries are valid.
		if(password.length()<6||confirmpassword.length()<6||oldPassword.length()<6){
			mActivity.showToast("请输入不少于6位的密码！");
		}else{			
			if(!password.equals(confirmpassword)){
				mActivity.showToast("两次输入的密码不相同，请重新输入！");
				// Only the two new-password fields are cleared, and the old password is kept.
				mPasswordET.setValue("");
				mConfirmPasswordEt.setValue("");
			}else{
				validatePassword(oldPassword,password);
			}
		}
	}
	
	/**
	 * 验证旧密码
	 * @param oldpassword
	 * @param newPassword
	 */
	private void validatePassword(String oldpassword, final String newPassword){
		
		ZZBConfig config = ZZBConfig.getInstance();
		// The reply is later decrypted with the key that accessKey stored under ATM_NEW_KEY_TAG
		// just before it called accessCode.
		PayATMRequest.getInstance(mActivity).accessKey("r", oldpassword, config.get("eid"), "bestpay", new IPayATMRequest() {
			
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Log.d(tag, "@@##accessCode:"+response.toString());
					String code = response.optString("data");
					String result = EncodeUtils.decrypt(code, ZZBConfig.getInstance().get(EncodeUtils.ATM_NEW_KEY_TAG));
					Log.d(tag, "@@##accessCode result:"+result);
					// An old-password match is shown only by the exact text "A|Y". A reply without
					// the "A|" prefix shows no message. A null decrypt result makes startsWith
					// throw, and the catch then shows the raw response.
					if(result.startsWith("A|")){
						String newKey = result.substring(2);
						Log.w(tag, "@@##newKey:"+newKey);
						
						if("Y".equals(newKey)){
							modifyPassword(newPassword);
						}else{
							mActivity.showToast("请输入正确的旧密码!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(response!=null){
						mActivity.showDialog(response.toString());
					}
				}
			}
		});
	}

	private void modifyPassword(String password){
		ZZBConfig config = ZZBConfig.getInstance();
		// The new password goes through the same two-request exchange, this time with operation
		// "s".
		PayATMRequest.getInstance(mActivity).accessKey("s", password, config.get("eid"), "bestpay", new IPayATMRequest() {
			
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Log.d(tag, "@@##accessCode:"+response.toString());
					String code = response.optString("data");
					String result = EncodeUtils.decrypt(code, ZZBConfig.getInstance().get(EncodeUtils.ATM_NEW_KEY_TAG));
					Log.d(tag, "@@##accessCode result:"+result);
					if(result.startsWith("A|")){
						String newKey = result.substring(2);
						Log.w(tag, "@@##newKey:"+newKey);
						
						if("Y".equals(newKey)){
							// Confirming the dialog finishes the whole activity, not only this
							// fragment.
							mActivity.showListenerDialog("修改密码成功！", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mActivity.finish();
								}
							});
						}else{
							mActivity.showToast("设置密码出错，请重试!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(response!=null){
						mActivity.showDialog(response.toString());
					}
				}
			}
		});
	}
}
