/*
 * Runs a multi-step payment screen that swaps fragments inside one frame: login, pay-password
 * setup, payment info, signing, signing confirmation and success. The PaymentInfo passed under
 * PARAMS picks the first step. mIndexTag records the current step, so the shared previous and next
 * buttons can call the right fragment method or move to the right step. switchFragment must set
 * mIndexTag before it calls switchContent, because that tag also becomes the fragment-manager tag
 * when a fragment is first added, and restoreFragments relies on it after recreation. Fragments
 * are hidden and shown, never replaced, so each keeps its view state while the activity lives.
 */
package com.draberia.exhihall.payment.bestpay;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altalix.zzb.ZZBConfig;
import com.draberia.base.BaseActivity;
import com.draberia.exhihall.R;
import com.draberia.exhihall.payment.PaymentInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class BestPayActivity extends BaseActivity implements View.OnClickListener{
	public final static String LOGIN_PASSWORD_TAG="login_password";
	public final static String PAY_PASSWORD_TAG="pay_password";
	public final static String PAY_INFO_TAG="pay_info";
	public final static String PAY_SIGNATURE_TAG="pay_signature";
	public final static String PAY_SIGNATURE_CONFIRM_TAG="pay_signature_confirm";
	public final static String PAY_SUCCESS_TAG="pay_success";
	/**
	 * Intent extra key for the PaymentInfo; initData finishes the activity when this extra is
	 * missing or holds another type.
	 */
	public static final String PARAMS="BestPay_Params";
	public final static String tag=BestPayActivity.class.getSimpleName();
	/**
	 * Bundle key under which onSaveInstanceState stores mIndexTag for restoreFragments to read
	 * back.
	 */
	private static final String STATE_INDEX_TAG="index_tag";
	/*
	 * 相应的fragment布局
	 */
	Button mPreBtn,mNextBtn;
	/**
	 * switchFragment creates each step fragment the first time it is needed and reuses it
	 * afterwards; after recreation, restoreFragments fills these fields from the fragment manager
	 * instead.
	 */
	LoginPasswordFragment mLoginPasswordFragment;
	PayPasswordFragment mPayPasswordFragment;
	PayInfoFragment mPayInfoFragment;
	PaySuccessFragment mPaysuccessFragment;
	SignatureFragment mSignatureFragment;
	SignatureConfirmFragment mSignConfirmFragment;
	/**
	 * The fragment currently shown; switchContent hides it before showing the next one and
	 * compares against it to skip a switch to the same fragment.
	 */
	Fragment mTmpFragment;

	PaymentInfo mPaymentInfo;  //总的支付信息

	/**
	 * Taken from the signature fragment when next is pressed on the signing step; only a non-null
	 * value lets the flow move on to confirmation.
	 */
	BestPaySignatureInfo mBestPaySignatureInfo; //签约信息

	/**
	 * Copied from the PaymentInfo in initData; the setter lets other code replace it later.
	 */
	private String bizTransactionId; 	//业务交易号

	/*
	 * 当前fragment
	 */
	private String mIndexTag="login_password";

	public String getContractId() {
		return contractId;
	}
	public void setContractId(String contractId) {
		this.contractId = contractId;
	}
	/**
	 * 合同号
	 */
	private String contractId;
	/**
	 * initView must run before anything touches the buttons. restoreFragments must run before
	 * initData, because initData checks mTmpFragment to decide whether to resume a restored step.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.bestpay_main);
		initView();
		if(bundle!=null){
			restoreFragments(bundle);
		}
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_INDEX_TAG, mIndexTag);
	}

	/**
	 * Looks up every step fragment by the tags switchContent gave them; a step that was never
	 * added yields null, so switchFragment creates it anew the first time it is needed.
	 */
	private void restoreFragments(Bundle bundle){
		FragmentManager fm=getFragmentManager();
		mLoginPasswordFragment=(LoginPasswordFragment)fm.findFragmentByTag(LOGIN_PASSWORD_TAG);
		mPayPasswordFragment=(PayPasswordFragment)fm.findFragmentByTag(PAY_PASSWORD_TAG);
		mPayInfoFragment=(PayInfoFragment)fm.findFragmentByTag(PAY_INFO_TAG);
		mSignatureFragment=(SignatureFragment)fm.findFragmentByTag(PAY_SIGNATURE_TAG);
		mSignConfirmFragment=(SignatureConfirmFragment)fm.findFragmentByTag(PAY_SIGNATURE_CONFIRM_TAG);
		mPaysuccessFragment=(PaySuccessFragment)fm.findFragmentByTag(PAY_SUCCESS_TAG);
		String index=bundle.getString(STATE_INDEX_TAG);
		// With no saved tag, mIndexTag keeps its default and mTmpFragment stays null, so initData
		// chooses the first step from the PaymentInfo.
		if(index!=null){
			mIndexTag=index;
			mTmpFragment=fm.findFragmentByTag(index);
		}
	}

	private void initData() {
		Intent intent=getIntent();
		Serializable obj=intent.getSerializableExtra(PARAMS);
		// instanceof is also false for a null extra, so a missing PaymentInfo takes the error
		// branch.
		if(obj instanceof PaymentInfo){
			mPaymentInfo=(PaymentInfo)obj;
			bizTransactionId=mPaymentInfo.getBizTransactionId();
			ZZBConfig config=ZZBConfig.getInstance();
			config.get("eid");
			if(mTmpFragment!=null){
				// A recreated screen returns to its restored step; the signature info is not kept,
				// so a restored confirm step goes back to the signature step.
				switchFragment(PAY_SIGNATURE_CONFIRM_TAG.equals(mIndexTag)?PAY_SIGNATURE_TAG:mIndexTag);
			}else if(mPaymentInfo.isHasAccessedCode()){
				//显示支付信息
				switchFragment(PAY_INFO_TAG);
			}else{
				//进行登录、设置安全支付密码
				switchFragment(LOGIN_PASSWORD_TAG);
			}
		}else{
			// finish follows the toast, so no step is shown without payment data.
			showToast("\u6570\u636e\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u518d\u8bd5!");
			finish();
		}
	}

	private void initView() {
		mPreBtn=(Button)findViewById(R.id.btn_pre);
		mPreBtn.setOnClickListener(this);
		mNextBtn=(Button)findViewById(R.id.btn_next);
		mNextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_pre:
			// On payment info the fragment decides what going back means. From signing or
			// confirmation the flow steps back one screen. On any other step, success included,
			// the activity finishes with RESULT_OK.
			if(PAY_INFO_TAG.equals(mIndexTag)){
				if(mPayInfoFragment!=null){
					mPayInfoFragment.preBack();
				}
			}else if(PAY_SIGNATURE_TAG.equals(mIndexTag)){
				switchFragment(PAY_INFO_TAG);
			}else if(PAY_SIGNATURE_CONFIRM_TAG.equals(mIndexTag)){
				switchFragment(PAY_SIGNATURE_TAG);
			}else{
				setResult(RESULT_OK);
				finish();
			}
			
			break;
		case R.id.btn_next:
			// These two branches assume their fragment exists; switchFragment creates it before
			// mIndexTag can name that step.
			if(LOGIN_PASSWORD_TAG.equals(mIndexTag)){
				//登陆请求
				mLoginPasswordFragment.doLoginRequest();
			}else if(PAY_PASSWORD_TAG.equals(mIndexTag)){
				mPayPasswordFragment.doSetSecureRequest();
			}else if(PAY_INFO_TAG.equals(mIndexTag)){
				//进行支付
				if(mPayInfoFragment!=null){
					mPayInfoFragment.doPaymentRequest();
				}
				// The button label changes right after the payment request is issued, whatever its
				// outcome.
				mNextBtn.setText("\u786e\u5b9a");
			}else if(PAY_SIGNATURE_TAG.equals(mIndexTag)){
				//切换到签约确认
				mBestPaySignatureInfo=mSignatureFragment.getBestPaySignatureInfo();
				// A null signature info keeps the user on the signing step.
				if(mBestPaySignatureInfo!=null){
					switchFragment(PAY_SIGNATURE_CONFIRM_TAG);
				}
			}else if(PAY_SIGNATURE_CONFIRM_TAG.equals(mIndexTag)){
				//发送签名
				if(mSignConfirmFragment!=null){
					mSignConfirmFragment.doRequest();
				}				
			}
			break;
		}
	}

	/**
	 * An unknown tag still overwrites mIndexTag but shows nothing, leaving the current fragment
	 * and title in place.
	 */
	public void switchFragment(String tag){
		mIndexTag=tag;
		if(LOGIN_PASSWORD_TAG.equals(tag)){
			if(mLoginPasswordFragment==null){
				mLoginPasswordFragment=new LoginPasswordFragment();
			}
			switchContent(mTmpFragment,mLoginPasswordFragment);
			setTitle("\u5b89\u5168\u652f\u4ed8\u5bc6\u7801\u8bbe\u7f6e");
		}else if(PAY_PASSWORD_TAG.equals(tag)){
			if(mPayPasswordFragment==null){
				mPayPasswordFragment=new PayPasswordFragment();
			}
			mNextBtn.setText("\u5b8c\u6210");
			switchContent(mTmpFragment,mPayPasswordFragment);
			setTitle("\u5b89\u5168\u652f\u4ed8\u5bc6\u7801\u8bbe\u7f6e");
		}else if(PAY_SIGNATURE_TAG.equals(tag)){
			if(mSignatureFragment==null){
				mSignatureFragment=new SignatureFragment();
			}
			//修改下一步文字
			mNextBtn.setText("\u786e\u5b9a");
			setTitle("\u652f\u4ed8\u8ba4\u8bc1\u7b7e\u7ea6");
			switchContent(mTmpFragment,mSignatureFragment);
		}else if(PAY_INFO_TAG.equals(tag)){
			if(mPayInfoFragment==null){
				mPayInfoFragment=new PayInfoFragment();
			}
			//修改下一步文本
			mNextBtn.setText("\u63d0\u4ea4");
			setTitle("\u586b\u5199\u652f\u4ed8\u4fe1\u606f");
			switchContent(mTmpFragment,mPayInfoFragment);
		}else if(PAY_SIGNATURE_CONFIRM_TAG.equals(tag)){
			// A reused confirmation fragment has initView called again before it is shown, since
			// hide and show alone do not re-run its view setup.
			if(mSignConfirmFragment==null){
				mSignConfirmFragment=new SignatureConfirmFragment();
			}else{
				mSignConfirmFragment.initView();
			}
			mNextBtn.setText("\u786e\u5b9a");
			setTitle("\u652f\u4ed8\u786e\u8ba4");
			switchContent(mTmpFragment,mSignConfirmFragment);
		}else if(PAY_SUCCESS_TAG.equals(tag)){
			//修改按钮文字和动作
			mPreBtn.setText("\u67e5\u770b\u8ba2\u5355");
			setTitle("\u652f\u4ed8\u6210\u529f");
			// The next button is hidden here and nothing in this class makes it visible again, so
			// the success step offers only the previous button, which finishes the activity.
			mNextBtn.setVisibility(View.GONE);
			if(mPaysuccessFragment==null){
				mPaysuccessFragment=new PaySuccessFragment();
			}
			switchContent(mTmpFragment,mPaysuccessFragment);
		}
	}

	/**
	 * Does nothing when the target is already current. A fragment not yet added is added under the
	 * current mIndexTag, so restoreFragments can find it later. An added fragment is shown while
	 * the previous one is hidden, which keeps both alive.
	 */
	public void switchContent(Fragment from,Fragment to){
		if(mTmpFragment!=to){
			mTmpFragment=to;
			FragmentTransaction transaction=getFragmentManager().beginTransaction();
			if(!to.isAdded()){
				if(from==null){
					transaction.add(R.id.frame_bestpay, to, mIndexTag).commit();
				}else{
					transaction.hide(from).add(R.id.frame_bestpay, to, mIndexTag).commit();
				}
			}else{
				if(from==null){
					transaction.add(R.id.frame_bestpay, to).commit();
				}else{
					transaction.hide(from).show(to).commit();
				}
			}
		}
	}

	public String getBizTransactionId() {
		return bizTransactionId;
	}
	public void setBizTransactionId(String bizTransactionId) {
		this.bizTransactionId = bizTransactionId;
	}

	/**
	 * 显示弹出框
	 */
	public void showPasswordDialog(){
		// Builds a dialog that asks for the secure pay password. The positive button returns to
		// the login step; the negative button checks the input and, if it is long enough, calls
		// accessKey before paying.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("\u8bf7\u8f93\u5165\u516d\u4f4d\u5b89\u5168\u652f\u4ed8\u5bc6\u7801!");
		final EditText editText=new EditText(this);
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		builder.setView(editText);
		builder.setPositiveButton("\u5fd8\u8bb0\u5bc6\u7801", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switchFragment(LOGIN_PASSWORD_TAG);
			}
		});
		builder.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password=editText.getText().toString();
				// getText().toString() is never null, so only inputs shorter than six characters
				// are rejected; six or more go to the server.
				if(password!=null&&password.length()<6){
					showToast("\u8bf7\u8f93\u5165\u4e0d\u5c11\u4e8e6\u4f4d\u7684\u6b63\u786e\u5bc6\u7801!");
				}else{
					// 进行支付访问
					ZZBConfig config=ZZBConfig.getInstance();
					PayATMRequest.getInstance(BestPayActivity.this).accessKey("r", password, config.get("eid"), "bestpay", new IPayATMRequest(){
						@Override
						public void onSuccess(JSONObject response) {
							//进行支付操作
							Log.d(tag, "@@##accessCode:"+response.toString());
							String data=response.optString("data");
							ZZBConfig config=ZZBConfig.getInstance();
							// The data field is decrypted with the key stored in the config under
							// atm_new_key_tag; the code expects the plain result to start with A|
							// followed by a flag.
							String re=EncodeUtils.decrypt(data, config.get("atm_new_key_tag"));
							Log.d(tag, "@@##accessCode result:"+re);
							// For example, a result of A|Y gives re_str Y and pays through the
							// pay-info fragment with a null argument. A| with any other remainder
							// shows a toast. A result without the A| prefix does nothing.
							if(re.startsWith("A|")){
								String re_str=re.substring(2);
								Log.w(tag, "@@##newKey:"+re_str);
								//进行支付
								if("Y".equals(re_str)){
									if(mPayInfoFragment!=null){
										mPayInfoFragment.payment(null);
									}
								}else{
									showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u652f\u4ed8\u5bc6\u7801\uff01");
								}
							}
						}
					});
				}
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}
}
