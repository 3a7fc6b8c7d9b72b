/*
 * Base activity for quote screens that turns enquiry JSON from the server into VehicleEnquiry
 * beans and field values, and posts quote commands to the server. requestQuote and reRequestQuote
 * post a RequestQuote or ReRequestQuote command. A confirmed success reaches
 * onSuccessRequestQuote, which calls updateEnquiryInfo to post a Get command for the same enquiry.
 * Every network result is reported through overridable hook methods that here only log, so
 * subclasses react by overriding them. Zone id and user name are read lazily from the app
 * preferences and cached in fields.
 */
package com.draberia.aep.zhanye;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.StringUtils;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.enquiry.InterfaceRowAction;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteBaseActivity extends BaseActivity implements InterfaceRowAction{
	
	/**
	 * Serves both as the log tag and as the tag passed with every post to the async client.
	 */
	public final static String TAG = QuoteBaseActivity.class.getName();
	/**
	 * Null until getZoneId first runs; after that it holds the cached preference value.
	 */
	protected String mZoneId;

	/**
	 * Keys accepted by getValueFromEnquiry; each one selects a different JSON path, and any other
	 * key yields an empty value.
	 */
	public static final String VALUE_OWN_NAME = "ownerInfo";
	public static final String VALUE_PLATE_NUM = "plateNumber";
	public static final String VALUE_INSURED_PERSON = "insuredPersonInfoList";
	protected String mName;

	public QuoteBaseActivity() {
		super();
	}

	/**
	 * The empty default is not null, so a missing preference is cached as "" and the preferences
	 * are never read again for this instance.
	 */
	public String getZoneId() {
		if (mZoneId == null) {
			mZoneId = getAEPSharedPreferences().getString("zone_id", "");
		}
		return mZoneId;
	}

	/**
	 * Same lazy caching as getZoneId, using the "full_name" preference.
	 */
	public String getName() {
		if (null == mName) {
			mName = getAEPSharedPreferences().getString("full_name", "");
		}
		return mName;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so an override refreshes the enquiry view each time the activity
		// becomes visible again.
		syncEnquiryView();
	}

	/**
	 * 同步询价视图
	 */
	protected void syncEnquiryView() {
		// The base version only logs; subclasses supply the real refresh.
		Log.d(TAG, "syncEnquiryView");

	}

	/**
	 * The dialog cannot be cancelled, and its only button closes the activity, so an error shown
	 * here ends the screen. Any exception while building or showing the dialog is printed and
	 * ignored.
	 */
	@Override
	public void showError(String text) {
		AlertDialog.Builder dlg;
		Context mContext = this;
		try {
			dlg = new AlertDialog.Builder(mContext);
			dlg.setMessage(text);
			dlg.setCancelable(false);
			dlg.setIcon(android.R.drawable.ic_dialog_info);
			dlg.setNegativeButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();

						}
					});
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the first of insureResult, quoteResult, calcResult and insureData that is present,
	 * in that order. If the first present key is not an object, getJSONObject throws, the later
	 * keys are skipped and null is returned. Null is also returned when none of the keys is
	 * present.
	 */
	@Override
	public JSONObject getResultObjectFromVehicle(JSONObject vehicleEnquiryObj) {
		JSONObject resultObj = null;
		try {
			if(vehicleEnquiryObj.has("insureResult"))
				resultObj = vehicleEnquiryObj.getJSONObject("insureResult");
			if(resultObj==null && vehicleEnquiryObj.has("quoteResult"))
				resultObj = vehicleEnquiryObj.getJSONObject("quoteResult");
			if(resultObj==null && vehicleEnquiryObj.has("calcResult"))
				resultObj = vehicleEnquiryObj.getJSONObject("calcResult");
			if(resultObj==null && vehicleEnquiryObj.has("insureData"))
				resultObj = vehicleEnquiryObj.getJSONObject("insureData");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObj;
	}

	/**
	 * The keys providerId, currentState, companyId, multiQuoteId and id are required; if any is
	 * missing, the exception is caught and null is returned. Once the bean exists, a later parse
	 * failure returns it only partly filled.
	 */
	public VehicleEnquiry getVehicleEnquiryFromVehicle(JSONObject vehicleEnquiryObj) {
		VehicleEnquiry vehicleEnquiry = null;
		try {
			String _ProviduerId = vehicleEnquiryObj.getString("providerId");
			String _CurrentState = vehicleEnquiryObj.getString("currentState");
			String _LastState = "";
			if (vehicleEnquiryObj.has("lastState")) {
				_LastState = vehicleEnquiryObj.getString("lastState");
			}
			// The companyId value serves as the quote number and is also the key for the insurer
			// name lookup below.
			String _QuoteNo = vehicleEnquiryObj.getString("companyId");
			String _MultiQuoteId = vehicleEnquiryObj.getString("multiQuoteId");
			String _id = vehicleEnquiryObj.getString("id");
			String _TotalPrice = "";
			String _InsurCompany = "";
			JSONObject _QuoteResultObj = getResultObjectFromVehicle(vehicleEnquiryObj);
			boolean _isInsurableInCalcSuccess = false;
			String _statusCode = null;
			String _msg = null;
			if (_QuoteResultObj != null) {
				// The price source starts as the chosen result object, and the two checks below
				// may replace it.
				JSONObject _QuoteResult = _QuoteResultObj;
				// The `}if` starts a separate statement, so the second check can override the
				// first. For example, with currentState "CalcSuccess" and a top-level insureData,
				// that insureData's quoteResult wins and the enquiry is flagged as insurable.
				if(_QuoteResultObj.has("insureData")){
					JSONObject insureData = _QuoteResultObj.getJSONObject("insureData");
					if(insureData.has("quoteResult"))
						_QuoteResult = insureData.getJSONObject("quoteResult");
				}if(vehicleEnquiryObj.has("insureData") && _CurrentState.equals("CalcSuccess")){//可承保处理
					_isInsurableInCalcSuccess = true;
					JSONObject insureData = vehicleEnquiryObj.getJSONObject("insureData");
					if(insureData.has("quoteResult"))
						_QuoteResult = insureData.getJSONObject("quoteResult");
				}
				
				// A totalPrice that reads back as the text "{}" (an empty object) is stored as
				// "0.00"; when the key is absent the price stays "".
				if (_QuoteResult.has("totalPrice")) {
					_TotalPrice = _QuoteResult.getString("totalPrice");
					if(_TotalPrice.equals("{}"))
						_TotalPrice = "0.00";
				}
				// statusCode and msg come from the outer result object, not from the nested
				// quoteResult used for the price.
				if(_QuoteResultObj.has("statusCode")){
					_statusCode = _QuoteResultObj.getString("statusCode");
				}
				if(_QuoteResultObj.has("msg")){
					_msg = _QuoteResultObj.getString("msg");
				}
			}
			// When the lookup finds no name for the companyId, the name becomes "".
			_InsurCompany = InsuranceLocalImageIcon
					.getInsureceName(_QuoteNo);
			if (_InsurCompany == null) {
				_InsurCompany = "";
			}
			vehicleEnquiry = new VehicleEnquiry(_id, _MultiQuoteId, _QuoteNo,
					_ProviduerId, _CurrentState, _LastState, _TotalPrice,
					_InsurCompany);
			vehicleEnquiry.setInsurableInCalcSuccess(_isInsurableInCalcSuccess);
			// optString gives "" when insureWay is absent.
			vehicleEnquiry.setInsureWay(vehicleEnquiryObj.optString("insureWay"));//设置询价方式
			if(_statusCode!=null){
				vehicleEnquiry.setStatusCode(_statusCode);
			}if(_msg!=null){
				vehicleEnquiry.setMsg(_msg);
			}if(_QuoteResultObj!=null){
				// Remarks are collected from three places in this order: the result object's
				// attrs, then quoteInfo's attrs, then the top-level attrs. In each place "row" may
				// be one object or an array, and a single object is wrapped so one loop handles
				// both. Every row must have both "key" and "value".
				if(_QuoteResultObj.has("attrs")){
					JSONObject _quoteResultAttrs = _QuoteResultObj.getJSONObject("attrs");
					if (_quoteResultAttrs.has("row")) {
						JSONArray attrsList = null;
						if(_quoteResultAttrs.get("row") instanceof JSONArray){
							attrsList = (JSONArray) _quoteResultAttrs.getJSONArray("row");
						}else{
							attrsList = new JSONArray();
							attrsList.put(_quoteResultAttrs.getJSONObject("row"));
						}
						for (int i = 0; i < attrsList.length(); i++) {
							String key = attrsList.getJSONObject(i).getString(
									"key");
							String value = attrsList.getJSONObject(i)
									.getString("value");
							vehicleEnquiry.putRemark(key, value);
						}
					}
					
				}
			}
			if(vehicleEnquiryObj.optJSONObject("quoteInfo") != null){
				// optJSONObject returns null when "quoteInfo" is not an object, so such an entry
				// is skipped by the check above.
				JSONObject quoteInfoJSON = vehicleEnquiryObj.optJSONObject("quoteInfo");
				// The four insurance dates are copied with optString, so an absent date is stored
				// as "".
				if (quoteInfoJSON.optJSONObject("insureConfig") != null) {
					JSONObject insureConfigJSON = quoteInfoJSON.optJSONObject("insureConfig");
					vehicleEnquiry.setBusinessInsEffectDate(insureConfigJSON.optString("businessInsEffectDate"));
					vehicleEnquiry.setBusinessInsInvalidDate(insureConfigJSON.optString("businessInsInvalidDate"));
					vehicleEnquiry.setTrafficInsEffectDate(insureConfigJSON.optString("trafficInsEffectDate"));
					vehicleEnquiry.setTrafficInsInvalidDate(insureConfigJSON.optString("trafficInsInvalidDate"));
				}
				// Second remark source, quoteInfo.attrs, with the same single-or-array handling.
				if(quoteInfoJSON.has("attrs")){
					JSONObject _attrs = quoteInfoJSON.getJSONObject("attrs");
					if (_attrs.has("row")) {
						JSONArray attrsList = null;
						if(_attrs.get("row") instanceof JSONArray){
							attrsList = (JSONArray) _attrs.getJSONArray("row");
						}else{
							attrsList = new JSONArray();
							attrsList.put(_attrs.getJSONObject("row"));
						}
						for (int i = 0; i < attrsList.length(); i++) {
							String key = attrsList.getJSONObject(i).getString(
									"key");
							String value = attrsList.getJSONObject(i)
									.getString("value");
							vehicleEnquiry.putRemark(key, value);
						}
					}
				}
			}
			// Third and last remark source, the enquiry's own top-level attrs.
			if(vehicleEnquiryObj.has("attrs")){
				JSONObject _attrs = vehicleEnquiryObj.getJSONObject("attrs");
				if (_attrs.has("row")) {
					JSONArray attrsList = null;
					if(_attrs.get("row") instanceof JSONArray){
						attrsList = (JSONArray) _attrs.getJSONArray("row");
					}else{
						attrsList = new JSONArray();
						attrsList.put(_attrs.getJSONObject("row"));
					}
					for (int i = 0; i < attrsList.length(); i++) {
						String key = attrsList.getJSONObject(i).getString(
								"key");
						String value = attrsList.getJSONObject(i)
								.getString("value");
						vehicleEnquiry.putRemark(key, value);
					}
				}
			}
		} catch (JSONException e) {
			// After an error the method returns null if the bean was not yet built, or the bean as
			// filled so far.
			e.printStackTrace();
		}
		return vehicleEnquiry;
	}

	/**
	 * Returns quoteInfo.insureConfig.insureItems.row as an array, wrapping a single object in a
	 * new one-element array. It returns null for a null argument, for a missing insureConfig or
	 * insureItems, and for any exception, such as a missing row or a row that is neither object
	 * nor array, which triggers a caught ClassCastException.
	 */
	public JSONArray getInsureItemsFromQuoteInfo(JSONObject quoteInfoObj) {
		JSONArray insureItems = null;
		if(quoteInfoObj!=null){
			try {
				JSONObject insureConfig = null;
				if (quoteInfoObj.has("insureConfig")) {
					insureConfig = quoteInfoObj
							.getJSONObject("insureConfig");
				}
				if (insureConfig != null && insureConfig.has("insureItems")) {
					Object _insureItems = insureConfig.getJSONObject(
							"insureItems").get("row");
					if (_insureItems instanceof JSONObject) {
						insureItems = new JSONArray();
						insureItems.put(_insureItems);
					} else {
						insureItems = (JSONArray) _insureItems;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return insureItems;
	}


	/**
	 * Posts a QUOTE Get command for the enquiry. A null enquiryId sends nothing and fires no
	 * hooks. setState only reaches onStartUpdateEnquiry and is not sent to the server.
	 */
	@Override
	public void updateEnquiryInfo(final String enquiryId, final String setState) {
		if(enquiryId!=null){
			RequestParams params = RequestParamBuilder.getRequestParams();
			ParamLine msm_header_reqLine = new ParamLine(
					"MSM_HEADER");
			msm_header_reqLine.putExtraParam("CmdType", "FHBX");
			msm_header_reqLine.putExtraParam("CmdModule", "QUOTE");
			msm_header_reqLine.putExtraParam("CmdId", "Get");
			msm_header_reqLine.putExtraParam("ExtraId", "Quoting");
			msm_header_reqLine.putExtraParam("CmdVer", "100");
			msm_header_reqLine.putExtraParam("ToKen", " ");
			// Each ParamLine becomes one request parameter, named by its key, with its extra
			// params as the value.
			params.put(msm_header_reqLine.getKey(), msm_header_reqLine.getNameValuePairValue() );
		
			ParamLine msm_param_reqLine = new ParamLine("MSM_PARAM");
			msm_param_reqLine.putExtraParam("enquiryId", enquiryId);
			params.put(msm_param_reqLine.getKey(), msm_param_reqLine
					.getNameValuePairValue());
		
			AsyncAbsHttpResponseHandler httpResponseHandler = new ZZBJSONMessageHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					try{
						if(response!=null){
							// Code 0 goes to the success hook. Any other code shows the server's
							// Text in a dialog, and a null response shows a toast. A JSON error is
							// printed, and no hook runs on that path.
							if (response.getInt("Code") == 0) {
								QuoteBaseActivity.this.onSuccessUpdateEnquiry(response,enquiryId);
								return;
							} else {
								showDialog(response.getString("Text"));
								return;
							}
						}else{
							Toast.makeText(getApplicationContext(), "请求数据失败!", Toast.LENGTH_SHORT).show();
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onStart() {
					super.onStart();
					// This hook is the only place the caller's setState is used.
					onStartUpdateEnquiry(enquiryId,setState);
				}
				
				@Override
				public void onFinish() {
					// No finish hook exists for this request; only the parent's onFinish runs.
					super.onFinish();
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					Log.d(TAG, "onFailure: " + content);
					// Failure hook; subclasses override it to handle a failed refresh.
					QuoteBaseActivity.this.onFailureUpdateEnquiry(enquiryId);
				}
			};
			getAsyncHttpClient().post(TAG, getServerURL(), params,
					httpResponseHandler);
		}
		
	}
	
	/**
	 * The three update hooks below only log; subclasses override them to use the refreshed
	 * enquiry.
	 */
	public void onSuccessUpdateEnquiry(JSONObject response,String enquiryId){
		Log.d(TAG, "onSuccessUpdateEnquiry:"+enquiryId);
		if(response!=null){
			Log.d(TAG, "onSuccessUpdateEnquiry:"+response.toString());
		}
		
	}
	public void onFailureUpdateEnquiry(String enquiryId){
		Log.d(TAG, "onFailureUpdateEnquiry:"+enquiryId);
	}
	public void onStartUpdateEnquiry(String enquiryId,String State){
		Log.d(TAG, "onStartUpdateEnquiry:"+enquiryId);
		
	}
	
	
	@Override
	public void enquiryRequstQuote(String enquiryId) {
		// Both interface entry points use request code 0 and the state "Quoting".
		requestQuote(enquiryId, "Quoting");
	}
	@Override
	public void enquiryReRequstQuote(String enquiryId) {
		reRequestQuote(0,enquiryId, "Quoting");
	}
	public void requestQuote(String enquiryId, final String State) {
		requestQuote(0, enquiryId, State); 
	}
	
	/**
	 * reqCode and State are not sent to the server; they come back only through the hook calls, so
	 * a subclass can tell several requests apart.
	 */
	public void requestQuote(final int reqCode ,final String enquiryId, final String State) {
		RequestParams params = RequestParamBuilder
				.getRequestParams(QuoteBaseActivity.this);
		ParamLine msm_header_reqLine = new ParamLine("MSM_HEADER");
		msm_header_reqLine.putExtraParam("CmdType", "FHBX");
		msm_header_reqLine.putExtraParam("CmdModule", "QUOTE");
		msm_header_reqLine.putExtraParam("CmdId", "RequestQuote");
		msm_header_reqLine.putExtraParam("CmdVer", "100");
		msm_header_reqLine.putExtraParam("ToKen", "test");
		params.put(msm_header_reqLine.getKey(),
				msm_header_reqLine.getNameValuePairValue());

		ParamLine msm_param_reqLine = new ParamLine("MSM_PARAM");
		msm_param_reqLine.putExtraParam("enquiryId", enquiryId);
		params.put(msm_param_reqLine.getKey(),
				msm_param_reqLine.getNameValuePairValue());

		final ZZBJSONMessageHandler httpResponseHandler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try{
					if(response!=null){
						// Success needs Code 0 and a Body.Success string exactly equal to "true".
						// With Code 0 but any other Success value, nothing is shown and no success
						// hook runs.
						if (response.getInt("Code") == 0) {
							JSONObject body = response.getJSONObject("Body");
							String isSuccess = body.getString("Success");
							if ("true".equals(isSuccess)) {
								QuoteBaseActivity.this.onSuccessRequestQuote(reqCode,enquiryId);
								return;
							}
		
						} else {
							showDialog(response.getString("Text"));
							return;
						}
					}else{
						showToast("请求数据失败!");
					}
					
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				onStartRequestQuote(reqCode,enquiryId,State);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinishRequestQuote is called only from this handler, so it never fires for
				// reRequestQuote.
				onFinishRequestQuote(reqCode,enquiryId);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure: " + content);
				// On a network failure the failure hook runs first, then a toast shows the failure
				// content.
				QuoteBaseActivity.this
						.onFailureRequestQuote(reqCode,enquiryId, content);
				showToast("请求精确失败！" + content);
			}
		};
		getAsyncHttpClient().post(TAG, getServerURL(), params,
				httpResponseHandler);
	}
	
	/**
	 * Works like requestQuote, but sends CmdId ReRequestQuote with the enquiry under the parameter
	 * "id". It shows and dismisses a waiting dialog instead of calling the start and finish hooks.
	 * State is not used here.
	 */
	public void reRequestQuote(final int reqCode ,final String enquiryId, final String State) {
		RequestParams params = RequestParamBuilder
				.getRequestParams(QuoteBaseActivity.this);
		ParamLine msm_header_reqLine = new ParamLine("MSM_HEADER");
		msm_header_reqLine.putExtraParam("CmdType", "FHBX");
		msm_header_reqLine.putExtraParam("CmdModule", "QUOTE");
		msm_header_reqLine.putExtraParam("CmdId", "ReRequestQuote");
		msm_header_reqLine.putExtraParam("CmdVer", "100");
		msm_header_reqLine.putExtraParam("ToKen", "test");
		params.put(msm_header_reqLine.getKey(),
				msm_header_reqLine.getNameValuePairValue());

		ParamLine msm_param_reqLine = new ParamLine("MSM_PARAM");
		msm_param_reqLine.putExtraParam("id", enquiryId);
		params.put(msm_param_reqLine.getKey(),
				msm_param_reqLine.getNameValuePairValue());

		final ZZBJSONMessageHandler httpResponseHandler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try{
					if(response!=null){
						if (response.getInt("Code") == 0) {
							JSONObject body = response.getJSONObject("Body");
							String isSuccess = body.getString("Success");
							// Success handling matches requestQuote, so the same
							// onSuccessRequestQuote hook and its follow-up refresh run.
							if ("true".equals(isSuccess)) {
								QuoteBaseActivity.this.onSuccessRequestQuote(reqCode,enquiryId);
								return;
							}
		
						} else {
							showDialog(response.getString("Text"));
							return;
						}
					}else{
						showToast("请求数据失败!");
					}
					
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				// The dialog opens when the request starts and is dismissed in onFinish below.
				showWaitingDialog("正在重新报价......",
						"正在重新报价......", "");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWaitingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure: " + content);
				QuoteBaseActivity.this
						.onFailureRequestQuote(reqCode,enquiryId, content);
				showToast("请求精确失败！" + content);
			}
		};
		getAsyncHttpClient().post(TAG, getServerURL(), params,
				httpResponseHandler);
	}
	/**
	 * Hooks for the quote requests; code is the reqCode given to requestQuote or reRequestQuote.
	 */
	public void onStartRequestQuote(final int code ,String enquiryId,String State){
		Log.d(TAG, "onStartrequestQuote:"+enquiryId);
	}
	public void onFailureRequestQuote(final int code ,String enquiryId,String content){
		Log.d(TAG, "onStartrequestQuote:"+enquiryId);
	}
	public void onFinishRequestQuote(final int code ,String enquiryId){
		Log.d(TAG, "onFinishRequestQuote:"+enquiryId);
		
	}
	public void onSuccessRequestQuote(final int code ,String enquiryId){
		Log.d(TAG, "onFinishRequestQuote:"+enquiryId);
		// Chains the refresh after a successful quote request. An override that does not call
		// super loses the follow-up updateEnquiryInfo request.
		updateEnquiryInfo(enquiryId, "Quoting");//重新获取询价信息
		
	}
	
	@Override
	public void requestInputVerifyQutestion(String currEnquiryId){
		// An implicit intent, so some activity must be registered for this action; otherwise
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent();
		intent.setAction("com.draberia.action.fhbx.Verify");
		intent.putExtra("EnquiryId", currEnquiryId);
		startActivity(intent);
	}
	/**
	 * Reads quoteInfo.vehicleInfo.ownerInfo.personName, quoteInfo.vehicleInfo.plateNumber, or
	 * quoteInfo.insuredPersonInfoList.row.personName, depending on the key. Any missing step
	 * throws, the exception is caught and "" is kept. The result always goes through
	 * StringUtils.getBetterStirng.
	 */
	public String getValueFromEnquiry(JSONObject mCurrEnquiryEntityJSON,String key){
		String retValue = "";
		try {
			JSONObject quoteInfo = mCurrEnquiryEntityJSON.getJSONObject("quoteInfo");
			if(key.equals(VALUE_OWN_NAME)||key.equals(VALUE_PLATE_NUM)){
				JSONObject vehicleInfo = quoteInfo.getJSONObject("vehicleInfo");
					if(key.equals(VALUE_OWN_NAME)){
						retValue = vehicleInfo.getJSONObject("ownerInfo").getString("personName");
					} if (key.equals(VALUE_PLATE_NUM)) {
						retValue = vehicleInfo.getString("plateNumber");
					}
				
			}else if (VALUE_INSURED_PERSON.equals(key)) {
					// optJSONObject returns null for a missing or non-object value, so a missing
					// list or an array-valued row makes the next call throw NullPointerException,
					// which the catch below turns into "".
					retValue = quoteInfo.optJSONObject("insuredPersonInfoList").optJSONObject("row").optString("personName");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StringUtils.getBetterStirng(retValue);
	}
}
