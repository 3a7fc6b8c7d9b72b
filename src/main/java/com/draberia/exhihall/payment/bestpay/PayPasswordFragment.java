/*
 * Lets the user set a numeric payment password by typing it twice in two six-digit fields.
 * doSetSecureRequest checks the two entries, then sends the password with the user's "eid" through
 * PayATMRequest.accessKey. It decrypts the response's "data" with the key stored under
 * "atm_new_key_tag". When the reply reads "A|Y", it switches either supported host activity to
 * "pay_info".
 */
package com.draberia.exhihall.payment.bestpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalix.insforms.InsEditText;
import com.altalix.zzb.ZZBConfig;
import com.draberia.base.BaseActivity;
import com.draberia.exhihall.R;

import org.json.JSONObject;

public class PayPasswordFragment extends BaseFragment {
	private static final String tag = PayPasswordFragment.class.getSimpleName();
	BaseActivity mActivity;
	InsEditText  mPasswordET;
	InsEditText  mConfirmPasswordEt;
	
	public PayPasswordFragment(){
		super();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.w(tag,"@@##onActivityCreated!");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The host is captured here and must be a BaseActivity for the cast to succeed.
	    mActivity = (BaseActivity)getActivity();	
		View view = inflater.inflate(R.layout.bestpay_secure_pay_password, null, true);
		mPasswordET = (InsEditText)view.findViewById(R.id.ins_edit_password_first);
		// The keyboard opens on the first field as soon as the view is built.
		mPasswordET.showSoftInput();
		mPasswordET.setValidType(InsEditText.VALID_NUM);
		mPasswordET.setMaxLenth(6);//紧限制6位。
		mConfirmPasswordEt = (InsEditText)view.findViewById(R.id.ins_edit_password_second);
		mConfirmPasswordEt.setValidType(InsEditText.VALID_NUM);
		mConfirmPasswordEt.setMaxLenth(6);//最多限制6位。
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
	
	public void doSetSecureRequest(){
		String password = mPasswordET.getValue();
		String password2 = mConfirmPasswordEt.getValue();
		// Together with the six-character maximum, this accepts only exactly six digits in both
		// fields. A mismatch clears both fields so the user types again.
		if(password.length()<6 || password2.length()<6){
			mActivity.showToast("请输入不少于6位的密码！");
		}else if(!password.equals(password2)){
			mActivity.showToast("两次输入的密码不相同，请重新输入！");
			mPasswordET.setValue("");
			mConfirmPasswordEt.setValue("");
	    }else{
			final ZZBConfig config = ZZBConfig.getInstance();
			PayATMRequest.getInstance(mActivity).accessKey("s",password, config.get("eid"), "bestpay", new IPayATMRequest(){
				@Override
				public void onSuccess(JSONObject jsonObj) {
					try{
						  Log.d(tag, "@@##accessCode:"+jsonObj.toString());
						  String data = jsonObj.optString("data");
						  String result = EncodeUtils.decrypt(data, ZZBConfig.getInstance().get("atm_new_key_tag"));
						  Log.d(tag,"@@##accessCode result:"+result);
						  // Only replies prefixed "A|" are handled, so "A|Y" yields substring(2) =
						  // "Y" and moves to "pay_info". Any other suffix shows an error toast,
						  // and unprefixed replies are ignored.
						  if(result.startsWith("A|")){
							  String newKey = result.substring(2);
							  Log.w(tag,"@@##newKey:"+newKey);
							  if("Y".equals(newKey)){
								  //进入支付界面
								  if(mActivity instanceof BestPayActivity){
									  ((BestPayActivity)mActivity).switchFragment("pay_info");
								  }else if (mActivity instanceof ContentFragmentActivity){
									  ((ContentFragmentActivity)mActivity).switchFragment("pay_info");
								  }
							  }else{
								  //设置失败.提示
								  mActivity.showToast("设置密码出错，请重试!");
							  }
					      }
					}catch(Exception e){
						// A decrypt or parse failure shows the raw response JSON in a dialog.
						e.printStackTrace();
						if(jsonObj != null){
							mActivity.showDialog(jsonObj.toString());
						}
					}					
				}
			});
		}
   }
}
