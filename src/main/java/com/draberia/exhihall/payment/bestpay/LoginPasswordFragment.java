/*
 * Screen for the login password step of the payment flow. onCreate caches the host activity, and
 * onCreateView binds the password field. doLoginRequest checks the length, then sends the stored
 * username and the typed password through RequestLogin. On a complete success reply it tells the
 * host to switch to the "pay_password" fragment.
 */
package com.draberia.exhihall.payment.bestpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalix.insforms.InsEditText;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.BaseActivity;
import com.draberia.exhihall.R;
import com.draberia.exhihall.request.RequestLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordFragment  extends BaseFragment{
	
	private static final String TAG = LoginPasswordFragment.class.getSimpleName();
	
	/**
	 * 登录密码输入框
	 */
	InsEditText mPasswordEt;
	
	/**
	 * 当前Activity的引用，主要是获取一些需要用到的公共对象
	 */
	BaseActivity mActivty;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, otherwise this cast throws. doLoginRequest and its
		// handler depend on this field, so onCreate must run before a login is sent.
		mActivty = (BaseActivity) getActivity();
		Log.w("LoginPasswordFragment", "@@##onCreate!");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.w("LoginPasswordFragment", "@@##onStart!");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.w("LoginPasswordFragment", "@@##onActivityCreated!");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View widget = inflater.inflate(R.layout.bestpay_secure_login_password, null,true);
		// doLoginRequest reads this field, so it can be called only after the view has been
		// created.
		mPasswordEt = (InsEditText) widget.findViewById(R.id.et_login_password);
		mPasswordEt.showSoftInput();
		return widget;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w("LoginPasswordFragment", "@@##onDestroy!");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public void doLoginRequest(){
		// A password shorter than six characters gets a toast and no request is sent. An empty
		// field counts as length 0.
		if(mPasswordEt.getValue().length() < 6){
			mActivty.showToast("请输入不少于6位的登录密码!");
		}else{
			RequestLogin request = new RequestLogin(mActivty);
			AsyncAbsHttpResponseHandler mHandler = new ZZBJSONMessageHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					mActivty.dismissWaitingDialog();
					try {
						Log.d(TAG,"登陆: "+response.toString());
						int code = response.getInt("Code");
						if(code == 0){
							// Success requires Code 0 and a non-null Body.ConfigInfo. A Code 0
							// reply without ConfigInfo still ends in an error dialog.
							if (!response.getJSONObject("Body").isNull("ConfigInfo")) {
								
								// A host of any other class gets no navigation, so the user stays
								// on this screen after a successful login.
								if (mActivty instanceof BestPayActivity) {
									((BestPayActivity) mActivty).switchFragment("pay_password");
								}else if (mActivty instanceof ContentFragmentActivity) {
									((ContentFragmentActivity) mActivty).switchFragment("pay_password");
								}
							} else {
								mActivty.showDialog("登录失败，返回数据不完整,请重试！");
							}
						}else{
							
							mActivty.dismissWaitingDialog();
							// If the Text field is missing, getString throws and the catch below
							// reports the JSON error instead.
							String message = response.getString("Text");
							mActivty.showDialog(message);
						}
					} catch (JSONException e) {
						mActivty.dismissWaitingDialog();
						e.printStackTrace();
						mActivty.showDialog("登录失败:"+e.getLocalizedMessage()+",请重试！");
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					mActivty.dismissWaitingDialog();
					// The server content is preferred, then the exception message, then a generic
					// message.
					if (content!=null) {
						mActivty.showDialog(content);
					}else if(error!=null){
						mActivty.showDialog(error.getMessage());
					}else {
						mActivty.showDialog("数据请求失败，请重新尝试！");
					}
				}
				@Override
				public void onStart() {
					super.onStart();
					mActivty.showWaitingDialog("请求数据中......", null, TAG);
				}
			};
			
			
			// The username comes from shared preferences and is an empty string when none is
			// stored.
			String username=mActivty.getAEPSharedPreferences().getString("username", "");
			request.login(mActivty, mHandler, username, mPasswordEt.getValue());
		}
	}
	
}
