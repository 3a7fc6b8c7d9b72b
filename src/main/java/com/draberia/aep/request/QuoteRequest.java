/*
 * Builds and sends quote-module requests for one business record identified by an enquiry id, with
 * each public method sending one command. Each method assembles a RequestParams from
 * RequestParamBuilder. It holds an MSM_HEADER ParamLine that names the command through CmdType,
 * CmdModule and CmdId, and an MSM_PARAM ParamLine that carries enquiryId and, for most commands, a
 * content string. That content comes from filling the JSONObject of an XML ParamLine and
 * converting it with getXMLValue. Each request that gets built is posted to the activity's server
 * URL through its async client, and the reply reaches the caller only through the supplied
 * handler. The class keeps no per-call state, so the shared instance from getQuoteRequest can
 * serve any caller.
 */
package com.draberia.aep.request;

import android.util.Log;

import com.draberia.aep.bean.AdditionInfo;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.DeliveryMethod;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.PayTarget;
import com.draberia.aep.bean.Payee;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.bean.ServiceProvider;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.bean.VehiclePrice;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BCConvert;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteRequest {

	/**
	 * TAG is the log tag and is also passed as the first argument of every post call made in this
	 * class.
	 */
	public static final String TAG = QuoteRequest.class.getSimpleName();
	/**
	 * Starts as null and is set by the first getQuoteRequest call; later calls reuse it.
	 */
	private static QuoteRequest gInstance;

	/**
	 * Returns the shared instance, creating it on the first call; every later call returns that
	 * same object.
	 */
	public static QuoteRequest getQuoteRequest() {
		if (gInstance == null)
			gInstance = new QuoteRequest();
		return gInstance;
	}

	/**
	 * Fetches the record for enquiryId by sending the Get command, with only enquiryId as a
	 * parameter. Unlike the other methods, it checks its arguments: if activity, handler or
	 * enquiryId is null it returns without posting, so the handler is never called.
	 */
	public void Get(BaseActivity activity, AsyncAbsHttpResponseHandler handler,
			String enquiryId) {

		if (activity == null || handler == null || enquiryId == null) {
			return;
		}

		RequestParams request = RequestParamBuilder.getRequestParams();
		ParamLine param_header = new ParamLine("MSM_HEADER");
		param_header.putExtraParam("CmdType", "FHBX");
		param_header.putExtraParam("CmdModule", "QUOTE");
		param_header.putExtraParam("CmdId", "Get");
		param_header.putExtraParam("CmdVer", "100");
		// The token here is a single space, whereas most other commands in this class send "test".
		param_header.putExtraParam("ToKen", " ");

		// The header line is stored in the request under the line's own key, with its entries
		// encoded by getNameValuePairValue; every header and parameter line in this class is added
		// the same way.
		request.put(param_header.getKey(),
				param_header.getNameValuePairValue());

		ParamLine param_param = new ParamLine("MSM_PARAM");
		param_param.putExtraParam("enquiryId", enquiryId);

		request.put(param_param.getKey(),
				param_param.getNameValuePairValue());

		// Logs the target URL before posting; the post itself uses the same getServerURL value.
		Log.w(TAG, "@@#########:" + activity.getServerURL());
		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);
	}

	/**
	 * 计算
	 * 
	 * @param activity
	 * @param handler
	 * @param enqId
	 *            业务ID
	 * */
	public void calc(BaseActivity activity, AsyncAbsHttpResponseHandler handler,
			String enqId) {
		// Sends the Calc command for enqId with no content string. There is no null check, so a
		// null activity ends in a NullPointerException when the client is fetched.
		RequestParams request = RequestParamBuilder.getRequestParams();
		ParamLine param_header = new ParamLine("MSM_HEADER");
		param_header.putExtraParam("CmdType", "FHBX");
		param_header.putExtraParam("CmdModule", "QUOTE");
		param_header.putExtraParam("CmdId", "Calc");
		param_header.putExtraParam("CmdVer", "100");
		param_header.putExtraParam("ToKen", "test");

		request.put(param_header.getKey(),
				param_header.getNameValuePairValue());

		ParamLine param_param = new ParamLine("MSM_PARAM");
		param_param.putExtraParam("enquiryId", enqId);
		
		// Logs the parameter line as XML, using the enquiry id itself as the log tag.
		Log.i(enqId, param_param.getXMLValue());

		request.put(param_param.getKey(),
				param_param.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);
	}
	
	/**
	 * 保存生成正式报价单
	 * 
	 * @param activity
	 * @param handler
	 * @param enqId
	 *            业务ID
	 * */
	public void requestQuote(BaseActivity activity, AsyncAbsHttpResponseHandler handler,
			String enqId) {
		// Sends the RequestQuote command with only enquiryId, built the same way as calc; the
		// result arrives through handler.
		RequestParams request = RequestParamBuilder.getRequestParams();
		ParamLine param_header = new ParamLine("MSM_HEADER");
		param_header.putExtraParam("CmdType", "FHBX");
		param_header.putExtraParam("CmdModule", "QUOTE");
		param_header.putExtraParam("CmdId", "RequestQuote");
		param_header.putExtraParam("CmdVer", "100");
		param_header.putExtraParam("ToKen", "test");

		request.put(param_header.getKey(),
				param_header.getNameValuePairValue());

		ParamLine param_param = new ParamLine("MSM_PARAM");
		param_param.putExtraParam("enquiryId", enqId);

		request.put(param_param.getKey(),
				param_param.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);
	}

	/**
	 * 设置投保项目信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param insureConfig
	 *            险种信息实体
	 */
	public void insureConfig(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			InsureConfig insureConfig) {

		// Sends the InsureConfig command with the selected coverage items and the four policy
		// dates, all placed in one insureConfig object under the XML root.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();

		JSONObject InsureConfigObj = new JSONObject();
		JSONArray rowList = new JSONArray();

		RequestParams request = RequestParamBuilder.getRequestParams();

		// The whole request is built and posted only when insureConfig is non-null and
		// ensureItemList has at least one item; otherwise the method returns without posting, and
		// the handler never runs.
		if (insureConfig != null && insureConfig.ensureItemList.size() > 0) {

			try {
				// Each item becomes its own {"row": {...}} object appended to the insureItems
				// array, so item order is kept; for example, two items give an array of two row
				// wrappers.
				for (int i = 0; i < insureConfig.ensureItemList.size(); i++) {
					InsureConfig.EnsureItem insureItem = insureConfig.ensureItemList.get(i);
					JSONObject rowobj = new JSONObject();
					rowobj.put(
							"row",
							new JSONObject()
									.put("code", insureItem.getCode())
									.put("maxpay", insureItem.getMaxpay())
									.put("name", insureItem.getName())
									.put("coverage", insureItem.getMaxpay())
									.put("selectedOption",
											insureItem.getSelectedOption())
									.put("extra", insureItem.getExtra()));
					rowList.put(rowobj);
				}

				InsureConfigObj.put("insureItems", rowList);

				// userRemark is added only when it is set, while the four date keys below are
				// always present: a null date is sent as an empty string instead of being dropped.
				if (null != insureConfig.getUserRemark()) {
					InsureConfigObj.put("userRemark",
							insureConfig.getUserRemark());
				}
				
				InsureConfigObj.put(
						"trafficInsEffectDate",
						null == insureConfig.getTrafficInsEffectDate() ? ""
								: insureConfig.getTrafficInsEffectDate());
				InsureConfigObj.put(
						"trafficInsInvalidDate",
						null == insureConfig.getTrafficInsInvalidDate() ? ""
								: insureConfig.getTrafficInsInvalidDate());
				InsureConfigObj.put(
						"businessInsEffectDate",
						null == insureConfig.getBusinessInsEffectDate() ? ""
								: insureConfig.getBusinessInsEffectDate());
				InsureConfigObj.put(
						"businessInsInvalidDate",
						null == insureConfig.getBusinessInsInvalidDate() ? ""
								: insureConfig.getBusinessInsInvalidDate());
				
				// The assembled object is attached to the root last. If any put above throws
				// JSONException, this put is skipped and the request still goes out with an empty
				// root, because the catch only prints the trace.
				jsonObject.put("insureConfig", InsureConfigObj);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The XML is read into this string once, after the JSON is complete, and then placed
			// in the content parameter, so nothing added to the JSON later would be sent.
			String requestParam = paramXml.getXMLValue();
			Log.v("request_data", requestParam);

			ParamLine paramHeader = new ParamLine("MSM_HEADER");
			paramHeader.putExtraParam("CmdType", "FHBX");
			paramHeader.putExtraParam("CmdModule", "QUOTE");
			paramHeader.putExtraParam("CmdId", "InsureConfig");
			paramHeader.putExtraParam("CmdVer", "100");
			paramHeader.putExtraParam("ToKen", "test");

			request.put(paramHeader.getKey(),
					paramHeader.getNameValuePairValue());
			ParamLine paramParam = new ParamLine("MSM_PARAM");
			paramParam.putExtraParam("enquiryId", enquiryId);
			paramParam.putExtraParam("content", requestParam);
			request.put(paramParam.getKey(),
					paramParam.getNameValuePairValue());

			activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
					request, handler);
		}

	}

	/**
	 * 修改车辆信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param vehicleInfo
	 *            车辆信息实体
	 */
	public void vehicleInfo(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			VehicleInfo vehicleInfo) {

		// Sends the VehicleInfo command with the vehicle record and its owner and taxpayer blocks;
		// nothing is sent when vehicleInfo is null. getOwnerInfo must return non-null: its getters
		// are called without a check, and the resulting NullPointerException is not caught by the
		// JSONException handler, so it leaves the method before any post.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();

		JSONObject vehicleInfoObj = new JSONObject();

		if (vehicleInfo != null) {
			try {
				// The child object is attached before it is filled. This works because the root
				// keeps a reference to vehicleInfoObj, so later puts still reach the XML
				// conversion.
				jsonObject.put("vehicleInfo", vehicleInfoObj);

				// These keys are put unconditionally. With org.json, putting a null value removes
				// the key, so a null getter result simply leaves that key out.
				vehicleInfoObj.put("voucherDate", vehicleInfo.getVoucherDate());
				vehicleInfoObj.put("voucherType", vehicleInfo.getVoucherType());
				vehicleInfoObj.put("voucherNum", vehicleInfo.getVoucherNum());
				vehicleInfoObj.put("owner", vehicleInfo.getOwner());
				vehicleInfoObj.put("modelId", vehicleInfo.getModelId());
				vehicleInfoObj.put("modelCode", vehicleInfo.getModelCode());
				
				// The optional fields below are sent only when they are non-null and non-empty, so
				// an empty form value never reaches the request.
				if(null != vehicleInfo.getUseProperty() && vehicleInfo.getUseProperty().length() > 0)
					vehicleInfoObj.put("useProperty", vehicleInfo.getUseProperty());
				
				if(null != vehicleInfo.getInstitution() && vehicleInfo.getInstitution().length() > 0)
					vehicleInfoObj.put("institutionType", vehicleInfo.getInstitution());
				
				if(null != vehicleInfo.getReplacementValue() && vehicleInfo.getReplacementValue().length() > 0)
					vehicleInfoObj.put("replacementValue", vehicleInfo.getReplacementValue());
				
				// Displacement is normalised: every T or t is stripped, and a number of 100 or
				// more is divided by 1000. For example, "1598" becomes 1.598f and is sent as
				// "1.598", while "1.6T" becomes "1.6" and is kept because 1.6 is below 100.
				if(null != vehicleInfo.getDisplacement() && vehicleInfo.getDisplacement().length() > 0){
					String displacement = vehicleInfo.getDisplacement();
					displacement = displacement.replace("T", "");
					displacement = displacement.replace("t", "");
					// A value that does not parse as a float, such as "abc", only prints the stack
					// trace; the stripped text is still sent unchanged.
					try {
						float displacementNum = Float.parseFloat(displacement);
						// values of 100 and above are taken as millilitres and converted to litres
						if(displacementNum >= 100) {
							displacementNum /= 1000;
							// The float goes back to text in Java's float-to-string form, so
							// "2000" is sent as "2.0", not "2".
							displacement = displacementNum + "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					vehicleInfoObj.put("displacement", displacement);
				}

				if(null != vehicleInfo.getLicenseModelCode() && vehicleInfo.getLicenseModelCode().length() > 0)
					vehicleInfoObj.put("licenseModelCode", vehicleInfo.getLicenseModelCode());
				
				if(null != vehicleInfo.getTonnage() && vehicleInfo.getTonnage().length() > 0)
					vehicleInfoObj.put("tonnage", vehicleInfo.getTonnage());
				
				// The whole weight is sent under two keys, wholeWeight and totalVehicleWeight,
				// with the same value.
				if(null != vehicleInfo.getWholeWeight() && vehicleInfo.getWholeWeight().length() > 0){
					vehicleInfoObj.put("wholeWeight", vehicleInfo.getWholeWeight());
					vehicleInfoObj.put("totalVehicleWeight", vehicleInfo.getWholeWeight());
				}

				if(null != vehicleInfo.getRatedPassenger() && vehicleInfo.getRatedPassenger().length() > 0)
					vehicleInfoObj.put("ratedPassengerCapacity", vehicleInfo.getRatedPassenger());
				
				String plateNumber = vehicleInfo.getPlateNumber();
				// The plate is left out when it is empty, when it equals the literal text 暂未上牌
				// (not yet plated), or when it equals the text {}.
				if(null != plateNumber && plateNumber.length() > 0 && !plateNumber.equals("暂未上牌") && !plateNumber.equals("{}")){
					vehicleInfoObj.put("plateNumber", plateNumber);
				}
				
				vehicleInfoObj.put("firstRegisterDate",
						vehicleInfo.getFirstRegisterDate());
				vehicleInfoObj.put("vin", vehicleInfo.getVin());
				vehicleInfoObj.put("engineNo", vehicleInfo.getEngineNo());

				vehicleInfoObj.put("newVehicleFlag",
						vehicleInfo.getNewVehicleFlag());
				vehicleInfoObj.put("chgOwnerFlag",
						vehicleInfo.getChgOwnerFlag());
				vehicleInfoObj.put("chgOwnerDate",
						vehicleInfo.getChgOwnerDate());
				vehicleInfoObj.put("drivingRegion",
						vehicleInfo.getDrivingRegion());
				vehicleInfoObj.put("drivenDistanceRange",
						vehicleInfo.getDrivenDistanceRange());

				// The historyCompanyId key is filled from getLastComId.
				vehicleInfoObj.put("historyCompanyId",
						vehicleInfo.getLastComId());

				// 车主信息
				AgentInfoBean.PersonInfo ownnerInfo = vehicleInfo.getOwnerInfo();
				// The owner's name goes under both personName and name, and the mobile number
				// below goes under tel, telephone and mobile, so those three keys carry the same
				// value.
				JSONObject ownnerObj = new JSONObject();
				ownnerObj.put("personName", ownnerInfo.getPersonName());
				ownnerObj.put("name", ownnerInfo.getPersonName());
				// credentialObj is always attached to the owner block; when getCredential returns
				// null it stays an empty object.
				JSONObject credentialObj = new JSONObject();
				AgentInfoBean.Credential credential = ownnerInfo.getCredential();
				if (credential != null) {
					credentialObj.put("certName", credential.getCertName());
					credentialObj.put("certType", credential.getCertType());
					credentialObj.put("certNumber", credential.getCertNumber());
				}
				ownnerObj.put("credential", credentialObj);
				ownnerObj.put("authority", ownnerInfo.getAuthority());
				ownnerObj.put("validStart", ownnerInfo.getValidStart());
				ownnerObj.put("validEnd", ownnerInfo.getValidEnd());
				ownnerObj.put("address", ownnerInfo.getAddress());
				ownnerObj.put("scaned", ownnerInfo.getScaned());
				ownnerObj.put("nation", ownnerInfo.getNation());
				ownnerObj.put("tel", ownnerInfo.getMobile());
				ownnerObj.put("telephone", ownnerInfo.getMobile());
				ownnerObj.put("mobile", ownnerInfo.getMobile());
				ownnerObj.put("email", ownnerInfo.getEmail());

				vehicleInfoObj.put("ownerInfo", ownnerObj);

				// 纳税人信息
				JSONObject taxpayerInfoOjb = new JSONObject();
				// The taxpayer block reuses the owner's data: the same name, and the credential
				// number and type as the taxpayer certificate fields. Those two fields are left
				// out when there is no credential.
				taxpayerInfoOjb.put("personName", ownnerInfo.getPersonName());
				if (credential != null) {
					taxpayerInfoOjb.put("taxPersonCert", credential.getCertNumber());
					taxpayerInfoOjb.put("taxPersonCertType", credential.getCertType());
				}
				vehicleInfoObj.put("taxpayerInfo", taxpayerInfoOjb);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The request is built after the try block, so a JSONException part way through still
			// sends a partly filled vehicleInfo object.
			String requestParam = paramXml.getXMLValue();

			Log.v("request_data", requestParam);

			RequestParams request = RequestParamBuilder.getRequestParams();

			ParamLine paramHeader = new ParamLine("MSM_HEADER");
			paramHeader.putExtraParam("CmdType", "FHBX");
			paramHeader.putExtraParam("CmdModule", "QUOTE");
			paramHeader.putExtraParam("CmdId", "VehicleInfo");
			paramHeader.putExtraParam("CmdVer", "100");
			paramHeader.putExtraParam("ToKen", "test");

			request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
			ParamLine paramParam = new ParamLine("MSM_PARAM");
			paramParam.putExtraParam("enquiryId", enquiryId);
			paramParam.putExtraParam("content", requestParam);
			request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

			activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
					request, handler);
		}

	}

	/**
	 * 修改车辆信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param vehicleInfo
	 *            车辆信息实体
	 */
	public void vehicleInfoOwnner(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			VehicleInfo vehicleInfo) {

		// Sends the same VehicleInfo command as vehicleInfo, but with only the owner field and the
		// owner and taxpayer blocks, built exactly as there. Nothing is sent for a null
		// vehicleInfo, and a null getOwnerInfo ends in an uncaught NullPointerException before
		// posting.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();

		JSONObject vehicleInfoObj = new JSONObject();

		if (vehicleInfo != null) {
			try {
				jsonObject.put("vehicleInfo", vehicleInfoObj);

				vehicleInfoObj.put("owner", vehicleInfo.getOwner());
			
				// 车主信息
				AgentInfoBean.PersonInfo ownnerInfo = vehicleInfo.getOwnerInfo();
				JSONObject ownnerObj = new JSONObject();
				ownnerObj.put("personName", ownnerInfo.getPersonName());
				ownnerObj.put("name", ownnerInfo.getPersonName());
				JSONObject credentialObj = new JSONObject();
				AgentInfoBean.Credential credential = ownnerInfo.getCredential();
				if (credential != null) {
					credentialObj.put("certName", credential.getCertName());
					credentialObj.put("certType", credential.getCertType());
					credentialObj.put("certNumber", credential.getCertNumber());
				}
				ownnerObj.put("credential", credentialObj);
				ownnerObj.put("authority", ownnerInfo.getAuthority());
				ownnerObj.put("validStart", ownnerInfo.getValidStart());
				ownnerObj.put("validEnd", ownnerInfo.getValidEnd());
				ownnerObj.put("address", ownnerInfo.getAddress());
				ownnerObj.put("scaned", ownnerInfo.getScaned());
				ownnerObj.put("nation", ownnerInfo.getNation());
				ownnerObj.put("tel", ownnerInfo.getMobile());
				ownnerObj.put("telephone", ownnerInfo.getMobile());
				ownnerObj.put("mobile", ownnerInfo.getMobile());
				ownnerObj.put("email", ownnerInfo.getEmail());

				vehicleInfoObj.put("ownerInfo", ownnerObj);

				// 纳税人信息
				JSONObject taxpayerInfoOjb = new JSONObject();
				taxpayerInfoOjb.put("personName", ownnerInfo.getPersonName());
				if (credential != null) {
					taxpayerInfoOjb.put("taxPersonCert", credential.getCertNumber());
					taxpayerInfoOjb.put("taxPersonCertType", credential.getCertType());
				}
				vehicleInfoObj.put("taxpayerInfo", taxpayerInfoOjb);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String requestParam = paramXml.getXMLValue();

			Log.v("request_data", requestParam);

			RequestParams request = RequestParamBuilder.getRequestParams();

			ParamLine paramHeader = new ParamLine("MSM_HEADER");
			paramHeader.putExtraParam("CmdType", "FHBX");
			paramHeader.putExtraParam("CmdModule", "QUOTE");
			paramHeader.putExtraParam("CmdId", "VehicleInfo");
			paramHeader.putExtraParam("CmdVer", "100");
			paramHeader.putExtraParam("ToKen", "test");

			request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
			ParamLine paramParam = new ParamLine("MSM_PARAM");
			paramParam.putExtraParam("enquiryId", enquiryId);
			paramParam.putExtraParam("content", requestParam);
			request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

			activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
					request, handler);
		}

	}
	
	
	/**
	 * 修改车辆信息,定价信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param priceType
	 *            定价方案
	 */
	public void rulePriceProvideType(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			String priceType) {

		// Sends the VehicleInfo command once more, this time with a vehicleInfo object holding
		// only rulePriceProvideType. There is no null check, so the request is always posted; a
		// null priceType is dropped by org.json, leaving vehicleInfo as an empty object.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();


		JSONObject vehicleInfoObj = new JSONObject();
		try {
			jsonObject.put("vehicleInfo", vehicleInfoObj);

			vehicleInfoObj.put("rulePriceProvideType", priceType);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String requestParam = paramXml.getXMLValue();

		Log.v("request_data", requestParam);

		RequestParams request = RequestParamBuilder.getRequestParams();

		ParamLine paramHeader = new ParamLine("MSM_HEADER");
		paramHeader.putExtraParam("CmdType", "FHBX");
		paramHeader.putExtraParam("CmdModule", "QUOTE");
		paramHeader.putExtraParam("CmdId", "VehicleInfo");
		paramHeader.putExtraParam("CmdVer", "100");
		paramHeader.putExtraParam("ToKen", "test");

		request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
		ParamLine paramParam = new ParamLine("MSM_PARAM");
		paramParam.putExtraParam("enquiryId", enquiryId);
		paramParam.putExtraParam("content", requestParam);
		request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);

	}

	/**
	 * 设置车辆价格
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param vehiclePrice
	 *            车辆价格实体
	 */
	public void vehiclePrice(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			VehiclePrice vehiclePrice, InsureConfig insureConfig) {
		// Sends the VehiclePrice command with the price under vehicleInfo.price. When vehiclePrice
		// is null, vehicleInfo is never attached, yet the request is still posted with content
		// converted from the empty root.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();
		JSONObject vechicleInfo = new JSONObject();
		if (vehiclePrice != null) {
			try {
				// String concatenation turns the price into text, so it is sent as a string rather
				// than as a JSON number.
				vechicleInfo
						.put("price", vehiclePrice.getVechiclePrice() + "");
				jsonObject.put("vehicleInfo", vechicleInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String requestParam = paramXml.getXMLValue();
		Log.v("request_data", requestParam);

		RequestParams request = RequestParamBuilder.getRequestParams();

		ParamLine paramHeader = new ParamLine("MSM_HEADER");
		paramHeader.putExtraParam("CmdType", "FHBX");
		paramHeader.putExtraParam("CmdModule", "QUOTE");
		paramHeader.putExtraParam("CmdId", "VehiclePrice");
		paramHeader.putExtraParam("CmdVer", "100");
		paramHeader.putExtraParam("ToKen", "test");

		request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
		ParamLine paramParam = new ParamLine("MSM_PARAM");
		paramParam.putExtraParam("enquiryId", enquiryId);
		paramParam.putExtraParam("content", requestParam);
		request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);

	}

	/**
	 * Sends the AdditionalInfo command with one additionalInfo object whose keys are each item's
	 * text code and whose values are the item values. A later item with the same text code
	 * overwrites an earlier one, and an empty list sends an empty additionalInfo object. A null
	 * list throws NullPointerException out of the method, because only JSONException is caught.
	 */
	public void additionInfo(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			ArrayList<AdditionInfo> additionInfos) {

		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();

		JSONObject additionInfoObj = new JSONObject();
		try {
			jsonObject.put("additionalInfo", additionInfoObj);
			for (int i = 0; i < additionInfos.size(); i++) {
				AdditionInfo info = additionInfos.get(i);
				additionInfoObj.put(info.getTextCode(), info.getValue());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String requestParam = paramXml.getXMLValue();

		Log.v("request_data", requestParam);

		RequestParams request = RequestParamBuilder.getRequestParams();

		ParamLine paramHeader = new ParamLine("MSM_HEADER");
		paramHeader.putExtraParam("CmdType", "FHBX");
		paramHeader.putExtraParam("CmdModule", "QUOTE");
		paramHeader.putExtraParam("CmdId", "AdditionalInfo");
		paramHeader.putExtraParam("CmdVer", "100");
		paramHeader.putExtraParam("ToKen", "test");

		request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
		ParamLine paramParam = new ParamLine("MSM_PARAM");
		paramParam.putExtraParam("enquiryId", enquiryId);
		paramParam.putExtraParam("content", requestParam);
		request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);

	}

	/**
	 * 设置承保时间
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param insureDate
	 *            承保时间实体
	 */
	public void insureDate(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			InsureDate insureDate) {

		// Sends the InsureConfig command with only the four policy dates, placed under
		// insureConfig as in insureConfig(), except that null dates are dropped by org.json rather
		// than sent as empty strings. Nothing is sent for a null insureDate.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();

		JSONObject insureConfig = new JSONObject();

		if (insureDate != null) {
			try {
				jsonObject.put("insureConfig", insureConfig);
				insureConfig.put("trafficInsEffectDate",
						insureDate.getTrafficInsEffectDate());
				insureConfig.put("trafficInsInvalidDate",
						insureDate.getTrafficInsInvalidDate());
				insureConfig.put("businessInsEffectDate",
						insureDate.getBusinessInsEffectDate());
				insureConfig.put("businessInsInvalidDate",
						insureDate.getBusinessInsInvalidDate());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String requestParam = paramXml.getXMLValue();

			Log.v("request_data", requestParam);

			RequestParams request = RequestParamBuilder.getRequestParams();

			// This header carries CmdType, CmdModule and CmdId only, without the CmdVer and ToKen
			// entries that insureConfig() sends for the same command.
			ParamLine paramHeader = new ParamLine("MSM_HEADER");
			paramHeader.putExtraParam("CmdType", "FHBX");
			paramHeader.putExtraParam("CmdModule", "QUOTE");
			paramHeader.putExtraParam("CmdId", "InsureConfig");
			request.put(paramHeader.getKey(),
					paramHeader.getNameValuePairValue());
			ParamLine paramParam = new ParamLine("MSM_PARAM");
			paramParam.putExtraParam("enquiryId", enquiryId);
			paramParam.putExtraParam("content", requestParam);
			request.put(paramParam.getKey(),
					paramParam.getNameValuePairValue());

			activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
					request, handler);
		}
	}

	/**
	 * 设置要保人信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param applicantInfo
	 *            要保人信息实体
	 */
	public void applicantInfo(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			AgentInfoBean.PersonInfo applicantInfo) {

		// Sends the ApplicantInfo command with the applicant's person block. There is no null
		// check on applicantInfo: a null value throws NullPointerException at the first getter,
		// which the JSONException handler does not catch, so nothing is posted.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();

		JSONObject personInfoObj = new JSONObject();
		try {
			jsonObject.put("applicantInfo", personInfoObj);

			personInfoObj.put("personName", applicantInfo.getPersonName());
			personInfoObj.put("name", applicantInfo.getPersonName());
			JSONObject credentialObj = new JSONObject();
			AgentInfoBean.Credential credential = applicantInfo.getCredential();
			// The credential object is attached even when empty, so the applicant block always has
			// a credential key.
			if (credential != null) {
				credentialObj.put("certName", credential.getCertName());
				credentialObj.put("certType", credential.getCertType());
				credentialObj.put("certNumber", credential.getCertNumber());
			}
			personInfoObj.put("gender", applicantInfo.getGender());
			personInfoObj.put("credential", credentialObj);

			// The mobile number is sent under both mobile and tel.
			personInfoObj.put("mobile", applicantInfo.getMobile());
			personInfoObj.put("tel", applicantInfo.getMobile());
			personInfoObj.put("email", applicantInfo.getEmail());
			personInfoObj.put("authority", applicantInfo.getAuthority());
			personInfoObj.put("validStart", applicantInfo.getValidStart());
			personInfoObj.put("validEnd", applicantInfo.getValidEnd());
			personInfoObj.put("address", applicantInfo.getAddress());
			personInfoObj.put("scaned", applicantInfo.getScaned());
			personInfoObj.put("nation", applicantInfo.getNation());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String requestParam = paramXml.getXMLValue();

		Log.v("request_data", requestParam);

		RequestParams request = RequestParamBuilder.getRequestParams();

		ParamLine paramHeader = new ParamLine("MSM_HEADER");
		paramHeader.putExtraParam("CmdType", "FHBX");
		paramHeader.putExtraParam("CmdModule", "QUOTE");
		paramHeader.putExtraParam("CmdId", "ApplicantInfo");
		request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
		ParamLine paramParam = new ParamLine("MSM_PARAM");
		paramParam.putExtraParam("enquiryId", enquiryId);
		paramParam.putExtraParam("content", requestParam);
		request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);
	}

	/**
	 * 设置被保人信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param insuredPersonInfo
	 *            被保人信息实体
	 */
	public void InsuredPersonInfoList(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			AgentInfoBean.PersonInfo insuredPersonInfo) {

		// Sends the InsuredPersonInfoList command for a single insured person. Although the key
		// names a list, the person is wrapped as one {"row": person} object rather than a JSON
		// array, whereas driverInfo builds an array of such rows.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();

		JSONObject personInfoObj = new JSONObject();
		JSONObject row = new JSONObject();
		try {
			personInfoObj.put("personName", insuredPersonInfo.getPersonName());
			personInfoObj.put("name", insuredPersonInfo.getPersonName());
			JSONObject credentialObj = new JSONObject();
			AgentInfoBean.Credential credential = insuredPersonInfo.getCredential();
			if (credential != null) {
				credentialObj.put("certName", credential.getCertName());
				credentialObj.put("certType", credential.getCertType());
				credentialObj.put("certNumber", credential.getCertNumber());
			}
			personInfoObj.put("authority", insuredPersonInfo.getAuthority());
			personInfoObj.put("validStart", insuredPersonInfo.getValidStart());
			personInfoObj.put("validEnd", insuredPersonInfo.getValidEnd());
			personInfoObj.put("address", insuredPersonInfo.getAddress());
			personInfoObj.put("scaned", insuredPersonInfo.getScaned());
			personInfoObj.put("nation", insuredPersonInfo.getNation());
			personInfoObj.put("gender", insuredPersonInfo.getGender());
			personInfoObj.put("credential", credentialObj);
			personInfoObj.put("mobile", insuredPersonInfo.getMobile());
			personInfoObj.put("tel", insuredPersonInfo.getMobile());
			personInfoObj.put("email", insuredPersonInfo.getEmail());
			// The row wrapper is completed before it is attached to the root, so a JSONException
			// part way through leaves insuredPersonInfoList out of the content entirely while the
			// request is still posted.
			row.put("row", personInfoObj);
			jsonObject.put("insuredPersonInfoList", row);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String requestParam = paramXml.getXMLValue();

		Log.v("request_data", requestParam);

		RequestParams request = RequestParamBuilder.getRequestParams();

		ParamLine paramHeader = new ParamLine("MSM_HEADER");
		paramHeader.putExtraParam("CmdType", "FHBX");
		paramHeader.putExtraParam("CmdModule", "QUOTE");
		paramHeader.putExtraParam("CmdId", "InsuredPersonInfoList");
		request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
		ParamLine paramParam = new ParamLine("MSM_PARAM");
		paramParam.putExtraParam("enquiryId", enquiryId);
		paramParam.putExtraParam("content", requestParam);
		request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);
	}

	/**
	 * 设置受益人信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param insuredPersonInfo
	 *            受益人信息实体
	 */
	public void BeneficiariyPersonInfo(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			AgentInfoBean.PersonInfo insuredPersonInfo) {

		// Sends the BeneficiariyPersonInfoList command with the same person block and single-row
		// wrapper as InsuredPersonInfoList, under the beneficiariyPersonInfoList key. A null
		// person throws NullPointerException out of the method before anything is posted.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();

		JSONObject personInfoObj = new JSONObject();
		JSONObject row = new JSONObject();
		try {
			personInfoObj.put("personName", insuredPersonInfo.getPersonName());
			personInfoObj.put("name", insuredPersonInfo.getPersonName());
			JSONObject credentialObj = new JSONObject();
			AgentInfoBean.Credential credential = insuredPersonInfo.getCredential();
			if (credential != null) {
				credentialObj.put("certName", credential.getCertName());
				credentialObj.put("certType", credential.getCertType());
				credentialObj.put("certNumber", credential.getCertNumber());
			}
			personInfoObj.put("authority", insuredPersonInfo.getAuthority());
			personInfoObj.put("validStart", insuredPersonInfo.getValidStart());
			personInfoObj.put("validEnd", insuredPersonInfo.getValidEnd());
			personInfoObj.put("address", insuredPersonInfo.getAddress());
			personInfoObj.put("scaned", insuredPersonInfo.getScaned());
			personInfoObj.put("nation", insuredPersonInfo.getNation());
			personInfoObj.put("gender", insuredPersonInfo.getGender());
			personInfoObj.put("credential", credentialObj);
			personInfoObj.put("mobile", insuredPersonInfo.getMobile());
			personInfoObj.put("tel", insuredPersonInfo.getMobile());
			personInfoObj.put("email", insuredPersonInfo.getEmail());
			row.put("row", personInfoObj);
			jsonObject.put("beneficiariyPersonInfoList", row);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String requestParam = paramXml.getXMLValue();

		Log.v("request_data", requestParam);

		RequestParams request = RequestParamBuilder.getRequestParams();

		ParamLine paramHeader = new ParamLine("MSM_HEADER");
		paramHeader.putExtraParam("CmdType", "FHBX");
		paramHeader.putExtraParam("CmdModule", "QUOTE");
		paramHeader.putExtraParam("CmdId", "BeneficiariyPersonInfoList");
		request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
		ParamLine paramParam = new ParamLine("MSM_PARAM");
		paramParam.putExtraParam("enquiryId", enquiryId);
		paramParam.putExtraParam("content", requestParam);
		request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);
	}

	/**
	 * 设置联系人信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param contactInfo
	 *            联系人信息实体
	 */
	public void contactsInfo(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			AgentInfoBean.PersonInfo contactInfo) {

		// Sends the ContactsInfo command with the contact's person block. Unlike applicantInfo,
		// the mobile number is sent only under mobile, not also under tel, and the header again
		// has only three entries.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();

		JSONObject personInfoObj = new JSONObject();
		try {
			jsonObject.put("contactsInfo", personInfoObj);
			personInfoObj.put("personName", contactInfo.getPersonName());
			personInfoObj.put("name", contactInfo.getPersonName());
			JSONObject credentialObj = new JSONObject();
			AgentInfoBean.Credential credential = contactInfo.getCredential();
			if (credential != null) {
				credentialObj.put("certName", credential.getCertName());
				credentialObj.put("certType", credential.getCertType());
				credentialObj.put("certNumber", credential.getCertNumber());
			}
			personInfoObj.put("authority", contactInfo.getAuthority());
			personInfoObj.put("validStart", contactInfo.getValidStart());
			personInfoObj.put("validEnd", contactInfo.getValidEnd());
			personInfoObj.put("address", contactInfo.getAddress());
			personInfoObj.put("scaned", contactInfo.getScaned());
			personInfoObj.put("nation", contactInfo.getNation());

			personInfoObj.put("credential", credentialObj);

			personInfoObj.put("gender", contactInfo.getGender());
			personInfoObj.put("mobile", contactInfo.getMobile());
			personInfoObj.put("email", contactInfo.getEmail());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String requestParam = paramXml.getXMLValue();

		Log.v("request_data", requestParam);

		RequestParams request = RequestParamBuilder.getRequestParams();

		ParamLine paramHeader = new ParamLine("MSM_HEADER");
		paramHeader.putExtraParam("CmdType", "FHBX");
		paramHeader.putExtraParam("CmdModule", "QUOTE");
		paramHeader.putExtraParam("CmdId", "ContactsInfo");

		request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
		ParamLine paramParam = new ParamLine("MSM_PARAM");
		paramParam.putExtraParam("enquiryId", enquiryId);
		paramParam.putExtraParam("content", requestParam);
		request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);
	}

	/**
	 * 设置驾驶员信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param driverPerson
	 *            驾驶员信息列表
	 */
	public void driverInfo(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			DriverPersonInfo driverPerson) {

		// Sends the driverInfoList command with a drivers array of {"row": ...} objects. Each row
		// holds a personInfo block with name, gender and birthday, plus the driver type code,
		// license number and licensed date.
		ParamLine paramXml = new ParamLine("XML");
		JSONObject jsonObject = paramXml.getJSONObject();
		JSONArray rows = new JSONArray();

		try {

			// driverPerson must be non-null: a null value throws NullPointerException here,
			// outside the JSONException handler, and nothing is posted.
			ArrayList<DriverPersonInfo.OneDriver> driverInfos = driverPerson.getRow();

			// A null row list yields an empty drivers array, and the drivers key is still sent.
			if (driverInfos != null) {
				for (int i = 0; i < driverInfos.size(); i++) {
					AgentInfoBean.PersonInfo personInfo = driverInfos.get(i).getPersonInfo();
					// Drivers without a personInfo or with an empty name are skipped; with three
					// rows where one name is empty, the array holds two entries.
					if (personInfo != null
							&& personInfo.getPersonName() != null
							&& personInfo.getPersonName().length() > 0) {
						JSONObject personInfoObj = new JSONObject();
						JSONObject personInfoSingle = new JSONObject();
						personInfoSingle.put("personName",
								personInfo.getPersonName());
						personInfoSingle.put("gender", personInfo.getGender());
						personInfoSingle.put("birthday",
								personInfo.getBirthday());
						personInfoObj.put("personInfo", personInfoSingle);
						personInfoObj.put("driverTypeCode", driverInfos.get(i)
								.getDriverTypeCode());
						personInfoObj.put("licenseNo", driverInfos.get(i)
								.getLicenseNo());
						personInfoObj.put("licensedDate", driverInfos.get(i)
								.getLicensedDate());
						JSONObject row = new JSONObject();
						row.put("row", personInfoObj);
						rows.put(row);
					}
				}
			}
			// The array is attached once it is complete. A JSONException inside the loop skips
			// this put, so drivers is left out of the content while the request is still posted.
			jsonObject.put("drivers", rows);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String requestParam = paramXml.getXMLValue();

		Log.v("request_data", requestParam);

		RequestParams request = RequestParamBuilder.getRequestParams();

		ParamLine paramHeader = new ParamLine("MSM_HEADER");
		paramHeader.putExtraParam("CmdType", "FHBX");
		paramHeader.putExtraParam("CmdModule", "QUOTE");
		// This command id starts with a lower-case letter, unlike the other commands in this
		// class.
		paramHeader.putExtraParam("CmdId", "driverInfoList");
		paramHeader.putExtraParam("CmdVer", "100");
		paramHeader.putExtraParam("ToKen", "test");

		request.put(paramHeader.getKey(), paramHeader.getNameValuePairValue());
		ParamLine paramParam = new ParamLine("MSM_PARAM");
		paramParam.putExtraParam("enquiryId", enquiryId);
		paramParam.putExtraParam("content", requestParam);
		request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

		activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
				request, handler);
	}

	/**
	 * 营销机构
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param id
	 *            机构id
	 * @param name
	 *            机构名称
	 */

	public void BusinessOffice(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId, String id,
			String name) {
		// Sends the BusinessOffice command naming the organisation by id and name, and does so
		// only when both are non-null. The outer catch takes any exception, including a null
		// activity at the post call, prints it and returns, so in that case the handler is never
		// called.
		try {

			ParamLine paramXml = new ParamLine("XML");
			JSONObject jsonObject = paramXml.getJSONObject();

			JSONObject orgnizationObj = new JSONObject();
			if (id != null && name != null) {
				try {
					jsonObject.put("businessOffice", orgnizationObj);
					orgnizationObj.put("id", id);
					orgnizationObj.put("name", name);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String requestParam = paramXml.getXMLValue();

				Log.v("request_data", requestParam);

				RequestParams request = RequestParamBuilder.getRequestParams();

				ParamLine paramHeader = new ParamLine("MSM_HEADER");
				paramHeader.putExtraParam("CmdType", "FHBX");
				paramHeader.putExtraParam("CmdModule", "QUOTE");
				paramHeader.putExtraParam("CmdId", "BusinessOffice");
				paramHeader.putExtraParam("CmdVer", "100");
				paramHeader.putExtraParam("ToKen", "test");

				request.put(paramHeader.getKey(),
						paramHeader.getNameValuePairValue());
				ParamLine paramParam = new ParamLine("MSM_PARAM");
				paramParam.putExtraParam("enquiryId", enquiryId);
				paramParam.putExtraParam("content", requestParam);
				request.put(paramParam.getKey(),
						paramParam.getNameValuePairValue());

				activity.getAsyncHttpClient().post(TAG,
						activity.getServerURL(), request, handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付方式，支付对象，收款人
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param paymentMethod
	 *            支付信息实体
	 */
	public void paymentMethod(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			PaymentMethod paymentMethod) {

		// Sends the IntendToPay command with the chosen payment method, payee, service provider
		// and payment target. The header is added before the content is built. When paymentMethod
		// is null, intendToPay is never attached and the content comes from an empty root, but the
		// request is still posted. Any exception is printed and swallowed, leaving the handler
		// uncalled.
		try {
			RequestParams request = RequestParamBuilder.getRequestParams();

			ParamLine paramHeader = new ParamLine("MSM_HEADER");
			paramHeader.putExtraParam("CmdType", "FHBX");
			paramHeader.putExtraParam("CmdModule", "QUOTE");
			paramHeader.putExtraParam("CmdId", "IntendToPay");
			paramHeader.putExtraParam("CmdVer", "100");
			paramHeader.putExtraParam("ToKen", "test");

			request.put(paramHeader.getKey(),
					paramHeader.getNameValuePairValue());

			ParamLine paramXml = new ParamLine("XML");
			JSONObject jsonObject = paramXml.getJSONObject();

			JSONObject param = new JSONObject();

			if (paymentMethod != null) {
				Payee payee = paymentMethod.getPayee();
				ServiceProvider serviceProvider = paymentMethod
						.getServiceProvider();
				PayTarget payTarget = paymentMethod.getPayTarget();
				try {
					param.put("paymentMethod", paymentMethod.getCode());
					param.put("enableChanged", paymentMethod.getCanChanged());
					param.put("enablePayOffline",
							paymentMethod.getIsPayOffine());

					// The payee's merchant id is sent twice, as merchantId and
					// thirdPartyMerchantId. Payee, service provider and target are each optional,
					// and their keys are left out when they are null.
					if (payee != null) {
						param.put("merchantId", payee.getMerchantId());
						param.put("thirdPartyMerchantId", payee.getMerchantId());
						param.put("payeeCode", payee.getCode());
					}
					if (serviceProvider != null) {
						param.put("serviceProviderCode",
								serviceProvider.getCode());
					}
					if (payTarget != null) {
						param.put("paymentTarget", payTarget.getCode());
					}
					jsonObject.put("intendToPay", param);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			ParamLine paramL = new ParamLine("MSM_PARAM");

			// The XML is produced after the optional block, so it reflects whether intendToPay was
			// attached.
			String requsetParam = paramXml.getXMLValue();
			Log.v("request_data", requsetParam);

			paramL.putExtraParam("enquiryId", enquiryId);
			paramL.putExtraParam("content", requsetParam);

			request.put(paramL.getKey(), paramL.getNameValuePairValue());
			activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
					request, handler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置投保时的配送信息
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param deliverInfo
	 *            配送信息实体
	 */
	public void deliveryInfo(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId,
			DeliverInfo deliverInfo) {

		// Sends the DeliveryInfo command with recipient details and, when present, the delivery
		// method. As in paymentMethod, a null deliverInfo still posts a request whose content
		// comes from an empty root, and any exception is printed and swallowed.
		try {

			RequestParams request = RequestParamBuilder.getRequestParams();

			ParamLine paramHeader = new ParamLine("MSM_HEADER");
			paramHeader.putExtraParam("CmdType", "FHBX");
			paramHeader.putExtraParam("CmdModule", "QUOTE");
			paramHeader.putExtraParam("CmdId", "DeliveryInfo");
			paramHeader.putExtraParam("CmdVer", "100");
			paramHeader.putExtraParam("ToKen", "test");

			request.put(paramHeader.getKey(),
					paramHeader.getNameValuePairValue());

			ParamLine paramXml = new ParamLine("XML");
			JSONObject jsonObject = paramXml.getJSONObject();

			JSONObject param = new JSONObject();

			if (deliverInfo != null) {
				DeliveryMethod deliveryMethod = deliverInfo.getDeliveryMethod();
				try {
					param.put("personName", deliverInfo.getPersonName());
					param.put("receiveAddress",
							deliverInfo.getReceiveAddress());
					param.put("receiveMobile", deliverInfo.getReceiveMobile());
					param.put("receivePostcode",
							deliverInfo.getReceivePostcode());
					// The remark goes through BCConvert.bj2qj before it is stored; the other
					// recipient fields are sent as given.
					param.put("remark", BCConvert.bj2qj(deliverInfo.getRemark()));

					// The method fields are written into the same flat object as the recipient
					// fields. shippingCode and shippingName are added only when non-null, while
					// the other four are put directly.
					if (deliveryMethod != null) {
						param.put("code", deliveryMethod.getCode());
						param.put("formDelivery",
								deliveryMethod.getFromDelivery());
						param.put("deliveryFreight",
								deliveryMethod.getDeliveryFreight());
						param.put("deliveryCost",
								deliveryMethod.getDeliveryCost());
						if (deliveryMethod.getShippingCode() != null) {
							param.put("shippingCode",
									deliveryMethod.getShippingCode());
						}
						if (deliveryMethod.getShippingName() != null) {
							param.put("shippingName",
									deliveryMethod.getShippingName());
						}
					}
					// deliveryInfo is attached only after every put above succeeds; a
					// JSONException before this point leaves the content root empty.
					jsonObject.put("deliveryInfo", param);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			ParamLine paramL = new ParamLine("MSM_PARAM");

			String requsetParam = paramXml.getXMLValue();
			Log.v("request_data", requsetParam);

			paramL.putExtraParam("enquiryId", enquiryId);
			paramL.putExtraParam("content", requsetParam);

			// The parameter line carries a third entry, mode, set to a single space; no other
			// method in this class sends it.
			paramL.putExtraParam("mode", " ");
			request.put(paramL.getKey(), paramL.getNameValuePairValue());
			activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
					request, handler);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 查询业务当前状态
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 */
	public void currentState(BaseActivity activity,
			AsyncAbsHttpResponseHandler handler, String enquiryId) {
		// Queries the record's current state with the CurrentState command, sending only enquiryId
		// and no content string. Any exception, such as a null activity, is printed and swallowed
		// without calling the handler.
		try {

			RequestParams request = RequestParamBuilder.getRequestParams();

			ParamLine paramHeader = new ParamLine("MSM_HEADER");
			paramHeader.putExtraParam("CmdType", "FHBX");
			paramHeader.putExtraParam("CmdModule", "QUOTE");
			paramHeader.putExtraParam("CmdId", "CurrentState");

			request.put(paramHeader.getKey(),
					paramHeader.getNameValuePairValue());

			ParamLine paramL = new ParamLine("MSM_PARAM");

			paramL.putExtraParam("enquiryId", enquiryId);

			request.put(paramL.getKey(), paramL.getNameValuePairValue());
			activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
					request, handler);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 设置订单属性
	 * 
	 * @param activity
	 * @param handler
	 * @param enquiryId
	 *            业务id
	 * @param paramJson
	 *            参数
	 */
	public void putAttrs(BaseActivity activity, String enquiryId,
			JSONObject paramJson, AsyncAbsHttpResponseHandler handler) {

		// Sends the Attr command using the caller's JSON object as the content instead of building
		// one, so the caller decides every key. The handler is the last argument here, unlike in
		// the other methods. Exceptions are printed and swallowed.
		try {
			ParamLine paramXml = new ParamLine("XML");

			// paramJson is set as this line's JSON object before conversion, so the XML below is
			// produced from it.
			paramXml.setJSONObject(paramJson);

			String requestParam = paramXml.getXMLValue();

			Log.v("request_data", "@@##putAttrs:" + requestParam);
			RequestParams request = RequestParamBuilder.getRequestParams();

			ParamLine paramHeader = new ParamLine("MSM_HEADER");
			paramHeader.putExtraParam("CmdType", "FHBX");
			paramHeader.putExtraParam("CmdModule", "QUOTE");
			paramHeader.putExtraParam("CmdId", "Attr");
			paramHeader.putExtraParam("CmdVer", "100");
			paramHeader.putExtraParam("ToKen", "");

			request.put(paramHeader.getKey(),
					paramHeader.getNameValuePairValue());
			ParamLine paramParam = new ParamLine("MSM_PARAM");
			paramParam.putExtraParam("enquiryId", enquiryId);
			paramParam.putExtraParam("content", requestParam);
			request.put(paramParam.getKey(), paramParam.getNameValuePairValue());

			activity.getAsyncHttpClient().post(TAG, activity.getServerURL(),
					request, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
