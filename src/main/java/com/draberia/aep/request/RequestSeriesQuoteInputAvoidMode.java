/*
 * Runs a fixed chain of asynchronous quote requests. Each step is started from the success
 * callback of the step before it: account binding, insured address, insure config, vehicle info,
 * album binding, device info, save, and then recalculation. Callers first pass the inputs through
 * setParam and then call startRequest, which will not begin unless six of them are set. All steps
 * share the activity's waiting dialog, which the first step opens and each later step relabels,
 * and a rejected response dismisses it and ends the chain. A separate photo path walks a JSONArray
 * one entry at a time, uploading each file, and once the index passes the end it joins the chain
 * at the address step.
 */
package com.draberia.aep.request;

import android.content.Intent;
import android.util.Log;

import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.BindVOModel;
import com.altalix.imgmgr.model.PhotoInfo;
import com.altalix.utils.DeviceUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.fragment.QuoteInputFragment;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.AsyncHttpClient;
import com.draberia.async.RequestParams;
import com.draberia.implRespHandler.FileUploadMessageHandler;
import com.draberia.implRespHandler.JSONMessageHandler;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 规避录入系列请求<br/>
 * 1、绑定代理人和multiQuoteId<br/>
 * 2、提交被保险人地址<br/>
 * 3、提交投保配置<br/>
 */
public class RequestSeriesQuoteInputAvoidMode extends RequestSeriesAbs{
	// 请求配置
	public static final String TAG = "RequestAvoidMode";
	/**
	 * Shared by every instance of this class and created on the first call to getAsyncHttpClient;
	 * only the photo upload uses it.
	 */
	private static AsyncHttpClient clientInstance;// 异步请求客户端单例
	// 请求必须参数
	private String mMultiQuoteId;// 询价标示
	private InsureConfig mInsureConfig;// 询价配置
	private String mAccountId;// 账户标示
	private InsureAddress mInsureAddress;// 投保地址
	private String mPlateNumber;//车牌号
	private String mCarOwnerName;//车主
	/**
	 * Photo entries stored by parsePhotoInfoAndUploadImage. The upload success callback reads this
	 * field again to reach the next entry, so it must keep the same array for the whole upload
	 * run.
	 */
	private JSONArray mPhotoInfoArray;// 上传图像信息
	/**
	 * Position in mPhotoInfoArray of the next entry to handle; it is reset to 0 before a run and
	 * raised after each successful upload or skipped entry.
	 */
	public int mUploadImageFlagIndex = 0;// 上传图像索引

	/**
	 * Album id sent as ALBUMID with each photo and also used by the album binding step, which is
	 * skipped when this is null or empty.
	 */
	private String mAvoidInputAlbumId; // 规避录入相册id
	
	private QuoteInputFragment mQuoteInputFragment; // 询价录入的界面
	
	// setParam 参数键
	public static final String MULTI_QUOTE_ID = "MultiQuoteId";
	public static final String INSURECONFIG = "InsureConfig";
	public static final String PARAM_ACCOUNT_ID = "AccountId";
	public static final String PARAM_INSURE_ADDRESS = "InsureAddress";
	public static final String INPUT_FRAGMENT = "QuoteInputFragment";
	public static final String AVOID_INPUT_IMAGE_ID = "avoidImageId";
	public static final String PLATE_NUMBER="PlateNum";//车牌号
	public static final String CAR_ONWER_NAME="CarOnwerName";//车主
	
	
	public RequestSeriesQuoteInputAvoidMode(BaseActivity state,
			RequestSeriesListener listener) {
		super(state, listener);
	}

	@Override
	public void startRequest() {
		
		// All six inputs are required, while the album id and the fragment are optional. Each
		// missing input is logged by name, then the dialog is closed and an error dialog tells the
		// user to go back to plate entry.
		if (mMultiQuoteId == null || mInsureConfig == null || mAccountId == null 
				|| mInsureAddress == null || mPlateNumber == null||mCarOwnerName==null) {
			if (mMultiQuoteId == null) LogNull("mMultiQuoteId");
			if (mInsureConfig == null)LogNull("mInsureConfig");
			if (mAccountId == null) LogNull("mAccountId");
			if (mInsureAddress == null)  LogNull("mInsureAddress");
			if (mPlateNumber == null)  LogNull("mPlateNumber");
			if (mCarOwnerName==null) LogNull("mCarOwnerName");
			mBaseActivity.dismissWaitingDialog();
			mBaseActivity.showDialog("很抱歉，出错了，请返回车牌录入界面后重新提交");
			return;
		}
		// Only the first step is called here; every later step is started from the success
		// callback of the step before it.
		bindingAgentWithMultiQuote();
	}
	/**
	 * Logs at debug level that the named input is null; a null name logs nothing.
	 */
	private void LogNull(String variResourceName)
	{
		if (variResourceName != null)
		Log.d(TAG, variResourceName + " is   null");
	}
	@Override
	public void setParam(String key, Object value) {
		// A null key or value is ignored, and so is an unknown key. A value of the wrong type
		// throws ClassCastException, which is printed and leaves the field unchanged. Setting the
		// same key again replaces the earlier value.
		if (key != null && value != null) {
			try {
				if (MULTI_QUOTE_ID.equals(key)) {
					mMultiQuoteId = (String) value;
				} else if (INPUT_FRAGMENT.equals(key)) {
					mQuoteInputFragment = (QuoteInputFragment) value;
				} else if (INSURECONFIG.equals(key)) {
					mInsureConfig = (InsureConfig) value;
				} else if (PARAM_ACCOUNT_ID.equals(key)) {
					mAccountId = (String) value;
				} else if (PARAM_INSURE_ADDRESS.equals(key)) {
					mInsureAddress = (InsureAddress) value;
				} else if (AVOID_INPUT_IMAGE_ID.equals(key)) {
					mAvoidInputAlbumId = (String) value;
				}
				else if(PLATE_NUMBER.equals(key)){
					mPlateNumber=(String)value;
				}
				else if(CAR_ONWER_NAME.equals(key)){
					mCarOwnerName=(String)value;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 重新更新询价
	 */
	private void updateCalc() {
		// Last step of the chain: on Success "true" the dialog is closed before the listener gets
		// result code 0 with an empty Intent.
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						mBaseActivity.dismissWaitingDialog();
						// 显示询价结果
						if (mRequestSeriesListener != null) {
							Intent intent = new Intent();
							mRequestSeriesListener.onRequestResult(0, intent);
						}
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在重新估价中...");
			}
		};
		MultiQuoteRequest.getMultiQuoteRequest().calc(mBaseActivity, handler,
				mMultiQuoteId);
	}

	/**
	 * 重新保存询价信息
	 */
	public void updateSave() {
		// Runs after the device step succeeds and starts updateCalc when the save succeeds.
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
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

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在保存报价信息...");
			}
		};
		MultiQuoteRequest.getMultiQuoteRequest().save(mBaseActivity, handler,
				mMultiQuoteId);
	}

	/**
	 * 提交保险配置信息（更改询价保险配置）
	 */
	private void updateInsureConfig() {
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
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

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交保险配置信息...");
			}
		};
		// Sends mInsureConfig, which startRequest checked is non-null; on success the chain moves
		// to vehicle info.
		MultiQuoteRequest.getMultiQuoteRequest().insureConfig(mBaseActivity,
				handler, mMultiQuoteId, mInsureConfig);
	}

	
	/**
	 * 更新车辆信息（更改询价车辆信息）
	 */
	private void updateVehicleInfo() {
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						
						bindMultiIdWithAlbumdId();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交车辆信息...");
			}
		};
		Log.i("quotedebug","提交车辆信息");
		// Sends the owner name and plate number, both checked non-null in startRequest, together
		// with the quote id.
		MultiQuoteRequest.getMultiQuoteRequest().vehicleInfo(mBaseActivity,
				handler, mMultiQuoteId, mCarOwnerName, mPlateNumber);
	}

	/**
	 * 绑定询价ID与影像相册ID
	 */
	public void bindMultiIdWithAlbumdId() {
		// This step uses a plain JSONMessageHandler with a different reply shape: STATUS "0" means
		// success, and any other status shows MESSAGE as a toast.
		AsyncAbsHttpResponseHandler mContactListHandler = new JSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.d(TAG, "onSuccess" + "" + response.toString());
				JSONObject jObject = response;
				try {
					String isSuccess = jObject.getString("STATUS");
					// MESSAGE is read before STATUS is checked, so a reply without MESSAGE throws
					// JSONException and ends the chain even when STATUS is "0".
					String MESSAGE = jObject.getString("MESSAGE");
					if ("0".equals(isSuccess)) {
						Log.i("quotedebug", "绑定的时候id mMultiQuoteId = " + mMultiQuoteId);
						// Records the album-to-quote binding locally under biz type "multiInfo"
						// and closes the adapter before moving on to the device step.
						AlbumDBAdapter dbAdapter = AlbumDBAdapter.getDBAdapterInstance(mBaseActivity);
						BindVOModel vo = new BindVOModel();
						vo.setAlbumId(mAvoidInputAlbumId);
						vo.setBizId(mMultiQuoteId);
						vo.setBizType("multiInfo");
						dbAdapter.insertBindItem(vo);
						dbAdapter.close();
						updateInsureDevice();
					} else {
						mBaseActivity.showToast(MESSAGE);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A transport failure closes the dialog and shows the error, and the chain stops
				// here.
				super.onFailure(error, content);
				Log.d(TAG, "onFailure" + content);
				mBaseActivity.dismissWaitingDialog();
				mBaseActivity.showErrorInfo(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.d(TAG, "onFinish");

			}

			@Override
			public void onStart() {
				super.onStart();
				Log.d(TAG, "onStart");
				mBaseActivity.updateWaitingDialogMsg("正在绑定影像数据中...");
			}
		};
		// Login id stored as "eid". With no stored id, or with no album id, both the remote
		// binding and the local record are skipped and the chain goes straight to the device step.
		String val = mBaseActivity.getAEPSharedPreferences().getString("eid",
				null);
		Log.i("quotedebug", "绑定影像id:" + mAvoidInputAlbumId);
		// 绑定影像id
		if (mAvoidInputAlbumId != null && mAvoidInputAlbumId.length() > 0
				&& val != null) {
			ImageRquest.getImageRquest().bindAlbumId(mBaseActivity,
					mContactListHandler, mMultiQuoteId, mAvoidInputAlbumId,
					val, "multiInfo");
		} else {
			updateInsureDevice();
		}
	}
	/**
	 * 绑定代理人和询价ID<br/>
	 * 1、绑定multiQuoteId与accountId <br/>
	 * 2、绑定成功以后提交被保险人地址信息
	 */
	public void bindingAgentWithMultiQuote() {
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					// Every ZhanyeJSONMessageHandler step here uses the same check. Success must
					// be the string "true"; any other value goes to HandlerError and closes the
					// dialog. A missing Body or Success throws JSONException, which also closes
					// the dialog.
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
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

			@Override
			public void onStart() {
				super.onStart();
				// The first step opens the waiting dialog tagged with TAG; later steps only change
				// its text.
				mBaseActivity.showWaitingDialog("正在提交用户信息...", "正在提交用户信息...", TAG);
			}
		};
		MultiQuoteRequest.getMultiQuoteRequest().binding(mBaseActivity,
				handler, mMultiQuoteId, mAccountId);
	}

	/**
	 * Reached both from the binding step and from uploadImages once every photo is handled; on
	 * success it moves to the config step.
	 */
	public void updateInsureAddress() {
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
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

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交投保地区信息...");
			}
		};
		MultiQuoteRequest.getMultiQuoteRequest().insureAddress(mBaseActivity,
				handler, mMultiQuoteId, mInsureAddress);
	}

	/**
	 * Posts one file with its key, album id and login id to the upload server's "uploadPhoto"
	 * path. A null key or path returns without sending any request, so the photo run stops there.
	 */
	public void uploadPhoto(String imageKey, String imageUrl, String displayName, int uploadImageFlag) {
		if (imageKey == null || imageUrl == null) 
			return;
		File file = null;
		try {
			file = new File(imageUrl);
			if (file != null) {
				// The login id defaults to an empty string here, unlike the binding step, which is
				// skipped when the id is missing.
				String loginNo = mBaseActivity.getAEPSharedPreferences().getString("eid", "");
				RequestParams params = new RequestParams();
				params.put("CREUSER", loginNo);
				params.put("IMAGEKEY", imageKey);
				params.put("ALBUMID", mAvoidInputAlbumId);
				params.put("FILE", file); 
				Log.d(TAG, params.toString());

				FileUploadMessageHandler asyncHttpResponseHandler = new FileUploadMessageHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.d(TAG, "onSuccess" + "" + content);
						// Advances the index and recurses into uploadImages, which uploads the
						// next entry or, once past the end, starts the address step.
						mUploadImageFlagIndex++;
						uploadImages(mPhotoInfoArray);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (content != null && !"".equals(content)) {
							Log.d(TAG, content);
						}
						// A failed upload closes the dialog and shows the server text; no later
						// photo or chain step runs.
						mBaseActivity.dismissWaitingDialog();
						mBaseActivity.showDialog(content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d(TAG, "onFinish");

					}

					@Override
					public void onStart() {
						super.onStart();
						Log.d(TAG, "onStart");
						String message = "正在上传" + displayName + "......";
						mBaseActivity.updateWaitingDialogMsg(message);
					}

				};
			
				String mUploadServer = getUploadServer();
				// With no upload server stored, nothing is posted and no callback fires, so the
				// run ends with only a log line.
				if (mUploadServer != null) {
					Log.d(TAG, "地址:" + mUploadServer + "uploadPhoto");
					getAsyncHttpClient().post(TAG, mUploadServer + "uploadPhoto", params, asyncHttpResponseHandler);
				} else {
					Log.d(TAG, "影像服务器地址为空");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the static client lazily; later calls from any instance return the same object.
	 */
	public AsyncHttpClient getAsyncHttpClient() {
		if (clientInstance == null) {
			clientInstance = new AsyncHttpClient();
		}
		return clientInstance;
	}

	/**
	 * Reads "UploadServer" from the app's preferences and returns null when that key is not
	 * stored.
	 */
	public String getUploadServer() {
		String mUplaodServer = null;
		String exType = "AEP";
		if (exType == null || "AEP".equals(exType)) {
			mUplaodServer = mBaseActivity.getAEPSharedPreferences().getString(
					"UploadServer", null);
		}
		return mUplaodServer;
	}

	@Override
	public void parsePhotoInfoAndUploadImage() {
		PhotoInfo mPhotoInfo = null;
		// Any exception, including a JSON parse error, is printed and no upload starts.
		try {
			String photosInfoStr = mPhotoInfo.getValue();
			if (photosInfoStr != null) {
				// Expects a JSON object whose photosInfo object holds a Photo array. The array is
				// stored and the index reset to 0 before uploading, so the success callback
				// continues from the first entry.
				JSONObject jsonObject = new JSONObject(photosInfoStr);
				JSONObject photoObject = jsonObject.getJSONObject("photosInfo");
				mPhotoInfoArray = null;
				mPhotoInfoArray = photoObject.getJSONArray("Photo");
				mUploadImageFlagIndex = 0;
				uploadImages(mPhotoInfoArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Description：上传图片 Parm :<br/>
	 * photosInfoArray 所有图片信息的JSONArray形式 <br/>
	 * Return : void
	 */
	private void uploadImages(JSONArray photosInfoArray) {
		// A null array does nothing, while an empty array or an index past the end goes straight
		// to the address step. Example with three entries where the second has imageUrl "{}":
		// entry 0 uploads and its success sets the index to 1. Entry 1 is skipped to 2, entry 2
		// uploads and its success sets 3, then 3 < 3 fails so updateInsureAddress runs.
		if (photosInfoArray != null) {
			int imageItemSize = photosInfoArray.length();
			if (imageItemSize > 0 && mUploadImageFlagIndex < imageItemSize) {
				try {
					JSONObject photoInfoObject = photosInfoArray
							.getJSONObject(mUploadImageFlagIndex);
					String mImageKey = photoInfoObject.getString("name");
					String mImageUrl = null;
					if (photoInfoObject.has("imageUrl")) {
						mImageUrl = photoInfoObject.getString("imageUrl");
					}
					// An entry with no imageUrl, an empty one or "{}" is skipped by advancing the
					// index and recursing without sending a request.
					if (mImageUrl == null || mImageUrl.length() == 0 || mImageUrl.equals("{}")) {
						mUploadImageFlagIndex++;
						uploadImages(photosInfoArray);
					} else {
						// If any entry lacks name, or an entry to upload lacks DisplayName,
						// JSONException is printed and the run stops.
						String displayName = photoInfoObject.getString("DisplayName");
						uploadPhoto(mImageKey, mImageUrl, displayName,mUploadImageFlagIndex);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				//所有多渠道的影像都上传上了
				updateInsureAddress();
			}
		}
	}
	/**
	 * 提交设备信息
	 */
	private void updateInsureDevice() {
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						// On success the chain moves on to the save step.
						updateSave();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交设备信息...");
			}
		};
		// The config value insure_with_common_device falls back to "false" when it is absent or
		// empty.
		String insureDevice = ZZBConfig.getInstance().get("insure_with_common_device");
		if (insureDevice == null || insureDevice.length() == 0) {
			insureDevice = "false";
		}
		// The device id from DeviceUtils is sent as imei, and the remaining four device fields are
		// sent as null.
		String imei = DeviceUtils.getDeviceID(mBaseActivity);

		String deviceId = null;
		String platformId = null;
		String platformCode = null;
		String restrictionDemo = null;
		MultiQuoteRequest.getMultiQuoteRequest().insureDevice(mBaseActivity,
				handler, mMultiQuoteId, insureDevice, imei, deviceId,
				platformId, platformCode, restrictionDemo);
	}
}
