/*
 * Drives a fixed chain of server calls that submits quote input for one multi-quote id, each call
 * started from the success callback of the one before it. Callers pass the six inputs through
 * setParam and then call startRequest, which checks them and begins by binding the account. The
 * chain then sends the insure address, the insure config, the owner name and plate, and the device
 * registration, then saves and finally recalculates. A step moves on only when the response Body
 * carries Success "true"; any other value goes to HandlerError and closes the waiting dialog,
 * which otherwise stays open across steps while each onStart updates its message. When the
 * recalculation succeeds, the listener gets result code 0 with an empty Intent.
 */
package com.draberia.aep.request;

import android.content.Intent;
import android.util.Log;

import com.altalix.utils.DeviceUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报价要素输入-北京模式
 * 
 */
public class RequestSeriesQuoteInputBeijingMode extends
		RequestSeriesAbs {
	public static final String TAG = "RequestSeriesQuoteInputBeijingMode";
	/**
	 * Static, so one client is shared by every instance of this class; it is created lazily in
	 * getAsyncHttpClient.
	 */
	private static AsyncHttpClient clientInstance;
	public static final String INPUT_FRAGMENT = "QuoteInputFragment";

	/** 多报价方案id，	 系列报价 */
	public static final String MULTI_QUOTE_ID = "MultiQuoteId";
	/** 保险配置参数，	系列报价 */
	public static final String INSURECONFIG = "InsureConfig";
	/** 用户账号id，	 系列报价 */
	public static final String PARAM_ACCOUNT_ID = "AccountId";
	/** 投保地区，	 系列报价，指定投保地区 */
	public static final String PARAM_INSURE_ADDRESS = "InsureAddress";
	/** 车主姓名，	 系列报价，车主姓名 */
	public static final String CAR_ONWER_NAME = "CarOnwerName";
	/** 车牌号，系列报价 */
	public static final String PLATE_NUMBER = "PlateNum";
	
	/**
	 * The six fields below are filled only by setParam and read by the chain steps; startRequest
	 * sends nothing while any of them is null.
	 */
	private InsureConfig mInsureConfig;
	private String mMultiQuoteId;
	private String mAccountId;
	private InsureAddress mInsureAddress;
	private String mPlateNumber;
	private String mCarOwnerName;
	
	public RequestSeriesQuoteInputBeijingMode(BaseActivity activity,
			RequestSeriesListener requestSeriesListener) {
		super(activity, requestSeriesListener);
	}
	
	public int mUploadImageFlagIndex = 0;
	
	@Override
	public void startRequest() {
		// All six inputs must be set. If any is missing, no request is sent, each null field is
		// logged by name, and the waiting dialog is replaced by an error dialog.
		if (null != mMultiQuoteId && null != mInsureConfig && null != mAccountId 
				&& null != mInsureAddress && null != mPlateNumber && null != mCarOwnerName) {
			bindingAgentWithMultiQuote();
		} else {
			if (null == mMultiQuoteId) {
				LogNull("mMultiQuoteId");
			}
			if (null == mInsureConfig) {
				LogNull("mInsureConfig");
			}
			if (null == mAccountId) {
				LogNull("mAccountId");
			}
			if (null == mInsureAddress) {
				LogNull("mInsureAddress");
			}
			if (null == mPlateNumber) {
				LogNull("mPlateNumber");
			}
			if (null == mCarOwnerName) {
				LogNull("mCarOwnerName");
			}
			mBaseActivity.dismissWaitingDialog();
			mBaseActivity.showDialog("很抱歉，出错了，请返回车牌录入界面后重新提交");
		}
	}
	
	/**
	 * Writes a debug line naming the field, for example "mAccountId is" followed by "null".
	 */
	private void LogNull(String paramName) {
		if (null != paramName) {
			Log.d(TAG, paramName + " is " + " " +  " null");
		}
	}
	
	@Override
	public void setParam(String key, Object value) {
		// Null keys or values are ignored, so no field can be cleared back to null through here.
		// An unknown key is ignored too, and a repeated key overwrites the earlier value.
		if ( key == null || value == null )
			return;
		// A value of the wrong type makes its cast throw ClassCastException, which is caught and
		// printed, leaving that field unchanged.
		try{
			if ( MULTI_QUOTE_ID.equals(key)) {
				mMultiQuoteId = (String)value;
			} else if ( INSURECONFIG.equals(key)) {
				mInsureConfig = (InsureConfig) value;
			} else if ( PARAM_ACCOUNT_ID.equals(key)) {
				mAccountId = (String) value;
			} else if ( PARAM_INSURE_ADDRESS.equals(key)) {
				mInsureAddress = (InsureAddress) value;
			} else if ( PLATE_NUMBER.equals(key)) {
				mPlateNumber = (String) value;
			} else if ( CAR_ONWER_NAME.equals(key)) {
				mCarOwnerName = (String) value;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Last step of the chain, run only after a successful save: asks the server to recalculate the
	 * quote for mMultiQuoteId.
	 */
	private void updateCalc() {
		ZhanyeJSONMessageHandler messageHandler = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在重新估价中...");
			}
			
			// Reached only when the response Code is 0, as ZhanyeJSONMessageHandler.onSuccess
			// dispatches; a non-zero Code shows the response Text instead and stops the chain.
			@Override
			public void onSuccessResponse(JSONObject json) {
				JSONObject bodyobj;
				try {
					bodyobj = json.getJSONObject("Body");
					String success = bodyobj.getString("Success");
					// Only this branch ends the chain successfully: the dialog is closed and the
					// listener, if present, gets code 0 with an Intent carrying no extras.
					if ("true".equals(success)) {
						mBaseActivity.dismissWaitingDialog();
						if (mRequestSeriesListener != null){
							Intent intent = new Intent();
							mRequestSeriesListener.onRequestResult(0, intent);
						}
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					// A response without Body or Success lands here; the dialog is closed and the
					// chain stops without telling the listener.
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}
				
			}
		};
		// Each step reaches MultiQuoteRequest through its static getMultiQuoteRequest accessor and
		// hands it the handler built just above for the response.
		MultiQuoteRequest multiQuoteRequest = MultiQuoteRequest.getMultiQuoteRequest();
		multiQuoteRequest.calc(mBaseActivity, messageHandler, mMultiQuoteId);
	}
	
	
	/**
	 * 更新保单保存，成功后进行重新估价
	 */
	public void updateSave() {
		// Saves the quote and, on Success "true", goes on to updateCalc. Because the method is
		// public, calling it directly skips the earlier steps and startRequest's null checks.
		ZhanyeJSONMessageHandler messageHandler = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在保存报价信息...");
			}
			
			@Override
			public void onSuccessResponse(JSONObject json) {
				JSONObject bodyobj;
				try {
					bodyobj = json.getJSONObject("Body");
					String success = bodyobj.getString("Success");
					if ("true".equals(success)) {
						updateCalc();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}
				
			}
		};
		MultiQuoteRequest multiQuoteRequest = MultiQuoteRequest.getMultiQuoteRequest();
		multiQuoteRequest.save(mBaseActivity, messageHandler, mMultiQuoteId);
	}
	
	
	
	
	/**
	 * 更新投保配置
	 */
	private void updateInsureConfig() {
		// Sends mInsureConfig for the quote. It runs after the insure address step, and its
		// success leads to updateVehicleInfo.
		ZhanyeJSONMessageHandler messageHandler = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交保险配置信息...");
			}
			
			@Override
			public void onSuccessResponse(JSONObject json) {
				JSONObject bodyobj;
				try {
					bodyobj = json.getJSONObject("Body");
					String success = bodyobj.getString("Success");
					if ("true".equals(success)) {
						updateVehicleInfo();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}
				
			}
		};
		MultiQuoteRequest multiQuoteRequest = MultiQuoteRequest.getMultiQuoteRequest();
		multiQuoteRequest.insureConfig(mBaseActivity, messageHandler, mMultiQuoteId, mInsureConfig);
	}
	
	/**
	 * 更新车辆信息
	 */
	private void updateVehicleInfo() {
		// Sends the owner name and plate number; success leads to the device registration step.
		ZhanyeJSONMessageHandler messageHandler = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交车辆信息...");
			}
			
			@Override
			public void onSuccessResponse(JSONObject json) {
				JSONObject bodyobj;
				try {
					bodyobj = json.getJSONObject("Body");
					String success = bodyobj.getString("Success");
					if ("true".equals(success)) {
						updateInsureDevice();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}
				
			}
		};
		
		Log.i("quote_dev", "提交车辆信息");
		
		MultiQuoteRequest multiQuoteRequest = MultiQuoteRequest.getMultiQuoteRequest();
		multiQuoteRequest.vehicleInfo(mBaseActivity, messageHandler, mMultiQuoteId, mCarOwnerName, mPlateNumber);
	}
	
	/**
	 * First step of the chain, called by startRequest once all inputs are present: binds
	 * mAccountId to the multi-quote id. It is public, so it can also run without those checks.
	 */
	public void bindingAgentWithMultiQuote() {
		ZhanyeJSONMessageHandler messageHandler = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交用户信息...");
			}
			
			@Override
			public void onSuccessResponse(JSONObject json) {
				JSONObject bodyobj;
				try {
					bodyobj = json.getJSONObject("Body");
					String success = bodyobj.getString("Success");
					if ("true".equals(success)) {
						updateInsureAddress();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}
				
			}
		};
		MultiQuoteRequest multiQuoteRequest = MultiQuoteRequest.getMultiQuoteRequest();
		multiQuoteRequest.binding(mBaseActivity, messageHandler, mMultiQuoteId, mAccountId);
	}
	
	/**
	 * 更新投保地区信息
	 */
	public void updateInsureAddress() {
		// Sends mInsureAddress after the binding succeeds; success goes on to updateInsureConfig.
		ZhanyeJSONMessageHandler messageHandler = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交投保地区信息...");
			}
			
			@Override
			public void onSuccessResponse(JSONObject json) {
				JSONObject bodyobj;
				try {
					bodyobj = json.getJSONObject("Body");
					String success = bodyobj.getString("Success");
					if ("true".equals(success)) {
						updateInsureConfig();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}
				
			}
		};
		MultiQuoteRequest multiQuoteRequest = MultiQuoteRequest.getMultiQuoteRequest();
		multiQuoteRequest.insureAddress(mBaseActivity, messageHandler, mMultiQuoteId, mInsureAddress);
	}
	
	/**
	 * 注册投保公共设备信息
	 */
	private void updateInsureDevice() {
		// Registers the device for the quote; success goes on to updateSave.
		ZhanyeJSONMessageHandler messageHandler = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交设备信息...");
			}
			
			@Override
			public void onSuccessResponse(JSONObject json) {
				JSONObject bodyobj;
				try {
					bodyobj = json.getJSONObject("Body");
					String success = bodyobj.getString("Success");
					if ("true".equals(success)) {
						updateSave();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// The config value is passed on as a string; when it is absent or empty, the default
		// "false" is sent instead.
		String insureWithCommonDevice = ZZBConfig.getInstance().get("insure_with_common_device");
		if (null == insureWithCommonDevice || insureWithCommonDevice.length() == 0) {
			insureWithCommonDevice = "false";
		}
		// The device id from DeviceUtils fills the deviceType argument, while the app type, agent,
		// channel and package arguments are sent as null.
		String deviceType = DeviceUtils.getDeviceID(mBaseActivity);
		String appType = null;
		String agent = null;
		String channel = null;
		String pkg = null;
		MultiQuoteRequest multiQuoteRequest = MultiQuoteRequest.getMultiQuoteRequest();
		multiQuoteRequest.insureDevice(mBaseActivity, messageHandler, mMultiQuoteId, insureWithCommonDevice, deviceType, appType, agent, channel, pkg);
	}
	
	/**
	 * Creates the shared client on the first call and returns that same client to every instance
	 * afterwards.
	 */
	public AsyncHttpClient getAsyncHttpClient() {
		if (null == clientInstance ) {
			clientInstance = new AsyncHttpClient();
		}
		return clientInstance;
	}
	
}
