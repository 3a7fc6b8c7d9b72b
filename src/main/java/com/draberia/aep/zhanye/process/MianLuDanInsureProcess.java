/*
 * Runs the form-free ("mian lu dan") quote flow. The flow reads the owner name and plate, queries
 * the vehicle and fills the quote form from the returned quoteInfo. The back and next buttons then
 * move between pages chosen by mIndex, and the quote is requested once the configuration is valid
 * and at least one insurer is chosen. The inherited fields mCarOwnerName and mPlateNumber are
 * shared: start and nextOnclick set them, and initContactInfoByAgentIno reads them.
 */
package com.draberia.aep.zhanye.process;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.QueryCar;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.util.CheckServiceTimeUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.quoteInput.QuoteInputActivity2;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 免录单，查询车辆信息后，修改一些录入界面的操作
 */
 public class MianLuDanInsureProcess extends BaseInsureProcess {

	private static final String TAG = InsureProcess1_0.class.getSimpleName();

	
	QueryCarUtils mQueryCarUtils;
	
	public MianLuDanInsureProcess(QuoteInputActivity2 activity) {
		super(activity);
		// The same type 4 is passed to the vehicle query in start.
		mProcessType = 4;
		mQueryCarUtils = new QueryCarUtils(activity);

	}
	@Override
	public void destroy() {
		super.destroy();
	}


	/**
	 * 初始化车主，车牌信息后, 开始进行车辆信息查询
	 */
	@Override
	public void start() {
		mTmpFragment = mInsPagerPlateNum;
		if(mInsPagerPlateNum != null) {
			mCarOwnerName = mInsPagerPlateNum.getCarOwnerName();
			mPlateNumber = mInsPagerPlateNum.getPlateNum();
		}
		
		// The query runs only when both the owner name and the plate are non-empty; otherwise a
		// toast is shown and nothing else changes.
		if(TextUtils.isEmpty(mCarOwnerName) || TextUtils.isEmpty(mPlateNumber) ) {
			mQuoteInputActivity.showToast("请输入车牌号码和车主名字，再提交!");
			return;
		}
		mQueryCarUtils.start(mCarOwnerName, mPlateNumber, 4, new IQueryCarListner() {
			
			@Override
			public void switchNextPager(int type) {
				// The query's -1 result falls back to page 3; any other type is used directly as
				// the page index.
				if(type == -1){
					switchPager(3);
				}else{
					switchPager(type);
				}
			}
			
		
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(JSONObject object) {
				if(object.has("quoteInfo"))
				{
					// Only a response with a quoteInfo object is used; its string form is parsed
					// again in initCarInfo.
					Log.v(TAG,"@@##onSuccess:"+object.optJSONObject("quoteInfo").toString());
					initCarInfo(object.optJSONObject("quoteInfo").toString());
				}
			}
			
		

			@Override
			public void onResult(QueryCar queryCar) {
				
			}

			@Override
			public void onFailure(Throwable t, String json) {
				
			}
		});
		
	}
	
	
	private int checkPermission() {
        return 0;
	}
	
	
	/**
	 * 上一步按键处理
	 */
	@Override
	public void preOnclick() { 
		// Page 0 goes back to page 1 when an input-mode fragment exists, and otherwise closes the
		// activity. Pages 2 and 4 return to page 3, and page 3 returns to page 0. Any other index
		// does nothing.
		switch(mIndex) {
		case 0:
			if(mSelectInputModeFragment !=null)
				switchPager(1);
			else
				mQuoteInputActivity.finish();
			break;
			case 1:
				mQuoteInputActivity.finish();
				break;
			case 2:
				switchPager(3);
				break;
			case 3:
				switchPager(0);
				break;
			case 4:
				switchPager(3);
				break;
		}
	}

	/**
	 * 下一步按键处理
	 */
	@Override
	public void nextOnclick() {
		switch(mIndex) {
			case 0:
				// Both page-0 paths lead to start, which reads the owner name and plate from the
				// plate page again.
				RetCheckMsg retMapMsg = mInsPagerPlateNum.checkPageCarOwnerInfo();
				if(retMapMsg.getRetCode() == 0) {
					mPlateNumber = mInsPagerPlateNum.getPlateNum();
					mCarOwnerName = mInsPagerPlateNum.mCarOwnerName.getValue();
					// A name that is blank after trimming marks the field as an error instead of
					// starting the query.
					if(mCarOwnerName.trim() == null || mCarOwnerName.trim().length() == 0) {
						mInsPagerPlateNum.mCarOwnerName.setError("请输入正确的车主姓名");
						mInsPagerPlateNum.mCarOwnerName.requestFocus();
				}else
					start();
				}
				break;
			case 3:
				RetCheckMsg checkMsg = mInsureConfigFragment.getCheckMsg();
				if (checkMsg.getRetCode() == 0) {
					switchPager(4);
				} else {
					mQuoteInputActivity.showToast(checkMsg.getMsg());
				}
				break;
			case 4:
				ArrayList<String> supplist = mProviderFragment.getRetSupplierIdList(); 
				if(supplist.size() > 0)
				{
					startInsure();
				} else
				{
					mQuoteInputActivity.showToast("请选择保险公司");
				}
				break;
		}
	}
	
	private void startInsure() {
		// When the check returns true, the quote is requested right away; otherwise requestQuote
		// runs only if the listener's onClick fires.
		boolean isOk = CheckServiceTimeUtils.checkServiceTime(mQuoteInputActivity,
				"verifyTask", new DialogInterface.OnClickListener() {
			@Override
					public void onClick(DialogInterface dialog, int which) {
				requestQuote();
					}
				});
		if (isOk) {
			requestQuote();
		}
	}

	@Override
	public void onRequestResult(int resultCode, Intent  data) {
		super.onRequestResult(resultCode, data);
	}
	
	
	@Override
	public void onResponseMultiQuoteInfo() {
	}
	
	

	/**
	 * 车辆查询返回
	 */
	@Override
	public void initCarInfo(String json) {
		// An empty or null response leaves the form unchanged.
		if(json == null || json.length() == 0) {
			return;
		}
		try {
			Log.d(tag,"@@##car info:"+json);
			JSONObject quoteInfoObj = new JSONObject(json);
			if (quoteInfoObj.has("vehicleInfo")) {
				JSONObject vehicleInfoObj = quoteInfoObj.getJSONObject("vehicleInfo");
				// fastjson maps vehicleInfo onto VehicleInfo. Its owner fills the insured person,
				// the vehicle fills the vehicle section, and the model name is passed on as the
				// extra car.
				VehicleInfo vehicleInfoRef = com.alibaba.fastjson.JSONObject.parseObject(vehicleInfoObj.toString(), VehicleInfo.class);
				if (vehicleInfoRef != null) {
					AgentInfoBean.PersonInfo personInfo = vehicleInfoRef.getOwnerInfo();
					mQuoteInputFragment.backToInsuredPerson(personInfo);
					mQuoteInputFragment.backToVehicleInfo(vehicleInfoRef);
					if (vehicleInfoRef.getVehicleModelInfo() != null) {
						String carModelCode = vehicleInfoRef.getVehicleModelInfo().getModelName();
						mQuoteInputFragment.setExtraInitCar(carModelCode);
					}
				}
			}

		} catch (Exception e) {
			// A parse failure is only printed, so any fragment updates made before it stay
			// applied.
			e.printStackTrace();
		}
	}

	@Override
	public void initCarInfoNoQueryCarOnwer() {
		initContactInfoByAgentIno();
	}

    /**
     * Stored agent values fill only a blank contact field. When the stored value is empty, the
     * login value replaces the contact's value even if one is set; for example, an empty
     * agent_number overwrites an existing mobile with the configured "mobile".
     */
    private void initContactInfoByAgentIno(){
        if (mCarOwnerName != null) {
            mQuoteInputFragment.initCarOwnerName(mCarOwnerName,mPlateNumber);
        }
        SharedPreferences pre = mQuoteInputActivity.getAEPSharedPreferences();
        String mobile = pre.getString("agent_number", "");
        AgentInfoBean.PersonInfo contact = mQuoteInputFragment.getContacsInfo();
        if(mobile != null && mobile.length() > 0 && contact != null) {
            if(contact.getMobile() == null || contact.getMobile().length() == 0) {
                contact.setMobile(mobile);
            }
        }else if(contact != null){
            String loginMobile = ZZBConfig.getInstance().get("mobile");
            contact.setMobile(loginMobile);
        }
        String email = pre.getString("agent_email","");
        if( email.length() > 0 && contact != null){
            if(contact.getEmail() == null ||  contact.getEmail().length()==0){
                contact.setEmail(email);
            }
        }else if( contact != null){
            String loginEmail = ZZBConfig.getInstance().get("email");
            contact.setEmail(loginEmail);
        }
        // This call is made even when the contact is null.
        mQuoteInputFragment.BackToContactsInfo(contact);
    }
	
}
