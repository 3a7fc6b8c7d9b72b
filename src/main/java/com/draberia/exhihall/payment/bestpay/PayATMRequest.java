/*
 * Runs a two-request exchange against the ATM endpoints of the host activity. accessKey fetches
 * encrypted data and decrypts it with ATM_KEY. It stores the part after "A|" in ZZBConfig under
 * ATM_NEW_KEY_TAG and then calls accessCode. accessCode packs the operation, agent number and
 * SHA-1 of the password into one string and encrypts it with that stored key. It sends the result
 * and passes the raw reply to the caller's IPayATMRequest. Each request shows a waiting dialog
 * when it starts and dismisses it on finish or failure.
 */
package com.draberia.exhihall.payment.bestpay;

import android.util.Log;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.secure.DigestUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.RequestParamBuilder;

import org.json.JSONObject;

public class PayATMRequest {

	private static final String tag = PayATMRequest.class.getSimpleName();
	private static PayATMRequest instance ;
	private BaseActivity baseActivity;
	private PayATMRequest(BaseActivity baseActivity){
		
		this.baseActivity=baseActivity;
	}
	
	public synchronized static PayATMRequest getInstance(BaseActivity baseActivity) {
		instance = null;
		if (instance == null) {
			instance = new PayATMRequest(baseActivity);
		}
		return instance;
	}
	
	
	/**
	 * 获取新的秘钥，成功后继续请求accessCode
	 * @param opera
	 * @param password
	 * @param uuid
	 * @param module
	 * @param iPayATMRequest
	 */
	public void accessKey(final String opera,final String password,final String uuid,final String module,final IPayATMRequest iPayATMRequest){
		
		String url = "/publicAPI/accessKey";
		
		final AsyncAbsHttpResponseHandler mHandler = new ZZBJSONMessageHandler() {
			@Override
			public void onFinish() {
				baseActivity.dismissWaitingDialog();
			}
			
			@Override
			public void onSuccess(JSONObject response) {
					try {
						Log.d(tag, "@@##accessKey:"+response.toString());
						String code = response.optString("code");
						
						// Any code other than "0" ends the flow silently, and the caller's
						// callback is never called.
						if("0".equals(code)){
							String data = response.optString("data");
							/*@@##对data进行解密,解密的key为EncodeUtils.ATM_KEY*/
							
							String result = EncodeUtils.decrypt(data, EncodeUtils.ATM_KEY);
							
							// The stored key is read back by accessCode and by callers that
							// decrypt the final reply. For example, decrypted data "A|k9" stores
							// "k9".
							if(result.startsWith("A|")){
								String newKey = result.substring(2);
								ZZBConfig.getInstance().put(EncodeUtils.ATM_NEW_KEY_TAG, newKey);
								accessCode(password, uuid, module,opera,iPayATMRequest);
								
							}
						}
					} catch (Exception e) {
						// This catch is also reached when decrypt returns null, because startsWith
						// then throws.
						e.printStackTrace();
						baseActivity.showToast("请求数据失败!");
					}
				
			}
			
			@Override
			public void onStart() {
				super.onStart();
				baseActivity.showWaitingDialog("请求数据中......", null, "accessKey");
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				baseActivity.dismissWaitingDialog();
			}
		};
		
		
		try {
			RequestParams requestParams = RequestParamBuilder.getRequestParams();
			requestParams.put("agentNumber", uuid);
			requestParams.put("module", "bestpay");
			baseActivity.getAsyncHttpClient().get(baseActivity.getClass().getSimpleName(), baseActivity.getATMURL()+url, requestParams, mHandler);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 进行进一步请求
	 * @param password
	 * @param agentNumber
	 * @param module
	 * @param operate
	 * @param iPayATMRequest
	 */
	public void accessCode(final String password,final String agentNumber,final String module,String operate,final IPayATMRequest iPayATMRequest){
	
		String url = "/publicAPI/accessCode";
		
		final AsyncAbsHttpResponseHandler mHandler = new ZZBJSONMessageHandler() {
			@Override
			public void onFinish() {
				baseActivity.dismissWaitingDialog();
			}
			
			@Override
			public void onSuccess(JSONObject response) {
					try {
						// The reply reaches the caller unchanged, and decrypting its data field is
						// left to the caller.
						iPayATMRequest.onSuccess(response);
					} catch (Exception e) {
						e.printStackTrace();
						baseActivity.showToast("请求数据失败!");
					}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				baseActivity.showWaitingDialog("请求数据中......", null, "CalcSuccessRow");
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				baseActivity.dismissWaitingDialog();
				Log.w(tag, "@@##onFailure:"+content);
			}
		};
		
		
		try {
			RequestParams requestParams = RequestParamBuilder.getRequestParams();
			
			String shaCode = DigestUtils.shaHex(password);
			// For example, operate "r", agentNumber "A1" and password "123456" give "d=r|a=A1|i="
			// followed by the SHA-1 hex of "123456". Only the hash is sent, never the password
			// itself.
			String codeString = "d="+operate+"|a="+agentNumber+"|i="+shaCode;
			
			// This relies on accessKey having stored the key first, so accessCode is meant to run
			// from accessKey's success path.
			String encode = EncodeUtils.encrypt(codeString, ZZBConfig.getInstance().get(EncodeUtils.ATM_NEW_KEY_TAG));
			Log.w(tag, "@@##encode:"+encode);
			
			requestParams.put("code", encode);
			requestParams.put("agentNumber", agentNumber);
			requestParams.put("module", module);
			baseActivity.getAsyncHttpClient().get(baseActivity.getClass().getSimpleName(), baseActivity.getATMURL()+url, requestParams, mHandler);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}
	
}
