/*
 * Hosts the password screens outside the payment flow, reusing the bestpay_main layout and the
 * step tags of BestPayActivity. The from intent extra picks the start: modify opens the
 * pay-password change fragment with the bottom buttons hidden, and anything else opens the login
 * step. The next button calls the login or pay-password fragment according to mIndexTag. Switching
 * to the pay-info tag ends the flow with a dialog that finishes the activity. Unlike
 * BestPayActivity, it adds fragments without tags and saves no state.
 */
package com.draberia.exhihall.payment.bestpay;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draberia.base.BaseActivity;
import com.draberia.exhihall.R;

/**
 * 登录界面，用以修改安全支付密码
 *
 */
public class ContentFragmentActivity extends BaseActivity implements View.OnClickListener {

	private final String MODIFY_PASSW_TAG="modify_password_tag";
	private final String MODIFY="modify";
	private final String FIND="find";
	LinearLayout mBottomLayout;
	Button mPreBtn,mNextBtn;
	Fragment mTmpFragment;
	LoginPasswordFragment mLoginPasswordFragment;
	PayPasswordFragment mPayPasswordFragment;
	ModifyPayPasswordFragment mModifyPayPasswordFragment;
	/*
	 * 当前fragment
	 */
	String mIndexTag;
	/**
	 * onCreate overwrites this from the from extra before any use, so the initial value never
	 * decides the start step; a missing extra gives null and thus the login step.
	 */
	String tag="modify"; 		//判断是修改安全密码还是找回密码
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.bestpay_main);
		initView();
		tag=getIntent().getStringExtra("from");
		if(MODIFY.equals(tag)){
			switchFragment(MODIFY_PASSW_TAG);
		}else{
			//进行登录、设置安全支付密码
			switchFragment("login_password");
		}		
	}
	
	private void initView() {
		mBottomLayout=(LinearLayout)findViewById(R.id.bottom_layout);
		mPreBtn=(Button)findViewById(R.id.btn_pre);
		mPreBtn.setOnClickListener(this);
		mNextBtn=(Button)findViewById(R.id.btn_next);
		mNextBtn.setOnClickListener(this);
	}
	

	/**
	 * The tag parameter shadows the field of the same name. Each known tag creates its fragment
	 * once and reuses it; the pay-info tag shows no fragment at all.
	 */
	public void switchFragment(String tag){
		mIndexTag=tag;
		if(BestPayActivity.LOGIN_PASSWORD_TAG.equals(tag)){
			if(mLoginPasswordFragment==null){
				mLoginPasswordFragment=new LoginPasswordFragment();
			}
			switchContent(mTmpFragment,mLoginPasswordFragment);
			setTitle("\u5b89\u5168\u652f\u4ed8\u5bc6\u7801\u8bbe\u7f6e");
			mBottomLayout.setVisibility(View.VISIBLE);
		}else if(BestPayActivity.PAY_PASSWORD_TAG.equals(tag)){
			if(mPayPasswordFragment==null){
				mPayPasswordFragment=new PayPasswordFragment();
			}
			mNextBtn.setText("\u5b8c\u6210");
			switchContent(mTmpFragment,mPayPasswordFragment);
			setTitle("\u5b89\u5168\u652f\u4ed8\u5bc6\u7801\u8bbe\u7f6e");
			mBottomLayout.setVisibility(View.VISIBLE);
		}else if(MODIFY_PASSW_TAG.equals(tag)){
			if(mModifyPayPasswordFragment==null){
				mModifyPayPasswordFragment=new ModifyPayPasswordFragment();
			}
			mNextBtn.setText("\u5b8c\u6210");
			switchContent(mTmpFragment, mModifyPayPasswordFragment);		
			mBottomLayout.setVisibility(View.GONE);
		}else if(BestPayActivity.PAY_INFO_TAG.equals(tag)){
			//提示完成信息
			showListenerDialog("\u5b89\u5168\u5bc6\u7801\u8bbe\u7f6e\u6210\u529f", new DialogInterface.OnClickListener() {
				
				// Only this button's click finishes the activity; until then mIndexTag holds the
				// pay-info tag, so the next button does nothing.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}
	
	/**
	 * 切换fragment
	 * @param from
	 * @param to
	 */
	public void switchContent(Fragment from,Fragment to){
		// Same hide-and-show logic as BestPayActivity.switchContent, but fragments are added
		// without a tag, so they cannot be looked up by tag later.
		if(mTmpFragment!=to){
			mTmpFragment=to;
			FragmentTransaction transaction=getFragmentManager().beginTransaction();
			if(!to.isAdded()){
				if(from==null){
					transaction.add(R.id.frame_bestpay, to).commit();
				}else{
					transaction.hide(from).add(R.id.frame_bestpay, to).commit();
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

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_pre:
			// Previous always closes the activity, whatever step is shown.
			finish();
			break;
		case R.id.btn_next:
			if(BestPayActivity.LOGIN_PASSWORD_TAG.equals(mIndexTag)){
				//登陆请求
				mLoginPasswordFragment.doLoginRequest();
			}else if(BestPayActivity.PAY_PASSWORD_TAG.equals(mIndexTag)){
				mPayPasswordFragment.doSetSecureRequest();
			}
			break;
		}
	}
}
