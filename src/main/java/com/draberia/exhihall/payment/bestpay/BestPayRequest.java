/*
 * Builds and sends this module's server requests as static calls. Each call takes the activity,
 * whose async HTTP client and server URL carry the request, and a handler that receives the
 * response. Every call puts an MSM_HEADER line with fixed CmdType, CmdModule and CmdVer values, an
 * empty token and an operation-specific CmdId, then an MSM_PARAM line with the operation's fields.
 * Payment, signing and sign validation send bizTransactionId in the clear, plus a JSON body passed
 * through EncodeUtils.decryptBestPay with that id as the second argument. Any exception is printed
 * and swallowed; if it happens before the send, the handler is never called.
 */
package com.draberia.exhihall.payment.bestpay;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

public class BestPayRequest {
	
	/**
	 * 支付接口
	 * @param mActivity
	 * @param bizTransactionId
	 * @param bankCardNumber
	 * @param contractId
	 * @param httpResponseHandler  
	 */
	public static void payment(BaseActivity mActivity,String bizTransactionId,String bankCardNumber,String contractId,AsyncAbsHttpResponseHandler httpResponseHandler){
		try{
			RequestParams requestParams=RequestParamBuilder.getRequestParams();
			ParamLine paramLine=new ParamLine("MSM_HEADER");
			paramLine.putExtraParam("CmdType", "FHBX");
			paramLine.putExtraParam("CmdModule", "BESTPAY");
			paramLine.putExtraParam("CmdId", "PAY");
			paramLine.putExtraParam("CmdVer", "1.0.0");
			paramLine.putExtraParam("ToKen", "");
			requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());
			ParamLine param=new ParamLine("MSM_PARAM");
			// The card number and contract id travel only inside the cryptograph, while
			// bizTransactionId is also sent as its own field.
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("bizTransactionId", bizTransactionId);
			jsonObject.put("bankCardNumber", bankCardNumber);
			jsonObject.put("contractId", contractId);
			Log.w("BestPayRequest", "@@##payment request:"+bizTransactionId);
			param.putExtraParam("bizTransactionId", bizTransactionId);
			param.putExtraParam("cryptograph", EncodeUtils.decryptBestPay(jsonObject.toJSONString(), bizTransactionId));
			requestParams.put(param.getKey(), param.getNameValuePairValue());
			Log.w("BestPay", "@@##server url:"+mActivity.getServerURL());
			// Sent as GET to the activity's server URL, with the activity's simple class name as
			// the client's first argument.
			mActivity.getAsyncHttpClient().get(mActivity.getClass().getSimpleName(), mActivity.getServerURL(), requestParams, httpResponseHandler);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 签约
	 * @param mActivity
	 * @param bestPaySignatureInfo
	 * @param httpResponseHandler
	 */
	public static void sign(BaseActivity mActivity,BestPaySignatureInfo bestPaySignatureInfo,AsyncAbsHttpResponseHandler httpResponseHandler){
		try{
			RequestParams requestParams=RequestParamBuilder.getRequestParams();
			ParamLine paramLine=new ParamLine("MSM_HEADER");
			paramLine.putExtraParam("CmdType", "FHBX");
			paramLine.putExtraParam("CmdModule", "BESTPAY");
			paramLine.putExtraParam("CmdId", "SIGN");
			paramLine.putExtraParam("CmdVer", "1.0.0");
			paramLine.putExtraParam("ToKen", "");
			requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());
			ParamLine param=new ParamLine("MSM_PARAM");
			param.putExtraParam("bizTransactionId", bestPaySignatureInfo.getBizTransactionId());
			// fastjson serializes the whole BestPaySignatureInfo, so every property it exposes
			// ends up in the cryptograph. A null info throws at the first getter above, and the
			// request is never sent.
			String jsonStr=JSON.toJSONString(bestPaySignatureInfo);
			Log.w("BestPayRequest", "@@##signature info :"+bestPaySignatureInfo.getBizTransactionId());
			param.putExtraParam("cryptograph", EncodeUtils.decryptBestPay(jsonStr, bestPaySignatureInfo.bizTransactionId));
			requestParams.put(param.getKey(), param.getNameValuePairValue());
			mActivity.getAsyncHttpClient().get(mActivity.getClass().getSimpleName(), mActivity.getServerURL(), requestParams, httpResponseHandler);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 签约确认
	 * @param mActivity
	 * @param bizTransactionId
	 * @param bankCardNumber
	 * @param httpResponseHandler
	 */
	public static void validationSign(BaseActivity mActivity,String bizTransactionId,String bankCardNumber,AsyncAbsHttpResponseHandler httpResponseHandler){
		try{
			RequestParams requestParams=RequestParamBuilder.getRequestParams();
			ParamLine paramLine=new ParamLine("MSM_HEADER");
			paramLine.putExtraParam("CmdType", "FHBX");
			paramLine.putExtraParam("CmdModule", "BESTPAY");
			paramLine.putExtraParam("CmdId", "ValidationSign");
			paramLine.putExtraParam("CmdVer", "1.0.0");
			paramLine.putExtraParam("ToKen", "");
			requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());
			ParamLine param=new ParamLine("MSM_PARAM");
			// Unlike payment, the body carries no contractId, only the transaction id and the card
			// number.
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("bizTransactionId", bizTransactionId);
			jsonObject.put("bankCardNumber", bankCardNumber);
			Log.w("BestPayRequest", "@@##ValidationSign request:"+bizTransactionId);
			param.putExtraParam("bizTransactionId", bizTransactionId);
			param.putExtraParam("cryptograph", EncodeUtils.decryptBestPay(jsonObject.toJSONString(), bizTransactionId));
			requestParams.put(param.getKey(), param.getNameValuePairValue());
			Log.w("BestPay", "@@##validationSign:"+mActivity.getServerURL());
			mActivity.getAsyncHttpClient().get(mActivity.getClass().getSimpleName(), mActivity.getServerURL(), requestParams, httpResponseHandler);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取银行卡支持列表
	 * @param mActivity
	 * @param httpResponseHandler
	 */
	public static void getBackCodes(BaseActivity mActivity,AsyncAbsHttpResponseHandler httpResponseHandler){
		try{
			RequestParams requestParams=RequestParamBuilder.getRequestParams();
			ParamLine paramLine=new ParamLine("MSM_HEADER");
			paramLine.putExtraParam("CmdType", "FHBX");
			paramLine.putExtraParam("CmdModule", "BESTPAY");
			paramLine.putExtraParam("CmdId", "BankCodes");
			paramLine.putExtraParam("CmdVer", "1.0.0");
			paramLine.putExtraParam("ToKen", "");
			requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());
			// Sends an empty MSM_PARAM line, since this operation takes no arguments.
			ParamLine param=new ParamLine("MSM_PARAM");
			requestParams.put(param.getKey(), param.getNameValuePairValue());
			mActivity.getAsyncHttpClient().get(mActivity.getClass().getSimpleName(), mActivity.getServerURL(), requestParams, httpResponseHandler);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 查询接口
	 * @param mActivity
	 * @param bizTransactionId
	 * @param uuid
	 * @param httpResponseHandler
	 */
	public static void retrieveSigning(BaseActivity mActivity,String bizTransactionId,String uuid,AsyncAbsHttpResponseHandler httpResponseHandler){
		try{
			RequestParams requestParams=RequestParamBuilder.getRequestParams();
			ParamLine paramLine=new ParamLine("MSM_HEADER");
			paramLine.putExtraParam("CmdType", "FHBX");
			paramLine.putExtraParam("CmdModule", "BESTPAY");
			paramLine.putExtraParam("CmdId", "RetrieveSigning");
			paramLine.putExtraParam("CmdVer", "1.0.0");
			paramLine.putExtraParam("ToKen", "");
			requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());
			ParamLine param=new ParamLine("MSM_PARAM");
			// These fields go in plain, without a cryptograph, and this is the only call sent as
			// POST.
			param.putExtraParam("bizTransactionId", bizTransactionId);
			param.putExtraParam("uuid", uuid);
			requestParams.put(param.getKey(), param.getNameValuePairValue());
			mActivity.getAsyncHttpClient().post(mActivity.getClass().getSimpleName(), mActivity.getServerURL(), requestParams, httpResponseHandler);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取返回码
	 */
	public static int getResultCode(){
		// No lookup is made; the method always returns 0.
		int code=0;
		return code;
	}
}
