/*
 * Lets the user edit the insurance details of an existing multi-quote. On creation it takes
 * "multiQuoteId" from the intent, fetches the quote (CmdId "QuoteInfo") and fills
 * QuoteInputFragment and the two read-only labels from the response. On submit it validates the
 * form and, if fields changed, asks for confirmation. It then asks the server (CmdId "Get")
 * whether every enquiry row is in CalcSuccess or CalcError. Only then does it upload images and
 * pass the form to RequestSeriesMultiInfo, whose result code 0 closes the screen with RESULT_OK.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.insforms.InsLabel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.fragment.QuoteInputFragment;
import com.draberia.aep.request.RequestSeriesAbs;
import com.draberia.aep.request.RequestSeriesMultiInfo;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：修改投保信息
 */
public class MultiModifyInfoActivity extends BaseActivity implements
        RequestSeriesAbs.RequestSeriesListener {
    QuoteInputFragment mQuoteInputFragment;
    /**
     * Parsed quote details, assigned only in onResponseMultiQuoteInfo; sumbit compares the form
     * against it and start reads vehicle and insured data from it.
     */
    MultiQuoteInfo mMultiQuoteInfo;
    private RequestSeriesMultiInfo mRequestSeriesMultiInfo;
    /**
     * Set only when the intent carries a non-empty id; reused by the state check, the image upload
     * and the resubmission.
     */
    private String mMultiQuoteId;

    InsLabel ins_label_insured_area;
    InsLabel ins_label_plate_num;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.multimodify_info_ui);
	String multiQuoteId = getIntent().getStringExtra("multiQuoteId");
	// A null or empty id skips the fetch and shows an error, but the rest of onCreate still builds
	// the screen.
	if (multiQuoteId != null && multiQuoteId.length() > 0) {
	    mMultiQuoteId = multiQuoteId;
	    // The request is asynchronous, so its response is handled after onCreate has looked up the
	    // fragment and labels that onResponseMultiQuoteInfo writes to.
	    requestMultiQuoteInfo(multiQuoteId);
	} else {
	    showError("请求修改投保信息出错咯");
	}

	initHeadInfo();
	mQuoteInputFragment = (QuoteInputFragment) getFragmentManager()
		.findFragmentById(R.id.fm_quote_input_fragment);

	// 投保区域
	ins_label_insured_area = (InsLabel) findViewById(R.id.ins_label_insured_area);
	// 原车辆牌照
	ins_label_plate_num = (InsLabel) findViewById(R.id.ins_label_plate_num);
	// Area and plate are display-only; their values come from the fetched quote.
	ins_label_insured_area.setEnabled(false);
	ins_label_plate_num.setEnabled(false);

	Button submit = (Button) findViewById(R.id.btn_submit);
	submit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		sumbit();
	    }
	});

	// This activity is passed as the listener, so the outcome of the resubmission arrives in
	// onRequestResult.
	mRequestSeriesMultiInfo = new RequestSeriesMultiInfo(this, this);
    }

    @Override
    public void onStart() {
	super.onStart();
    }

    @Override
    public void onResume() {
	// Re-applied on every resume, so VIN, engine and car-info items stay locked on this screen.
	super.onResume();

	// 禁用
	mQuoteInputFragment.setEnabled(QuoteInputFragment.ITEM_KEY_VIN, false);
	mQuoteInputFragment
		.setEnabled(QuoteInputFragment.ITEM_KEY_ENGINE, false);
	mQuoteInputFragment.setEnabled(QuoteInputFragment.ITEM_KEY_CAR_INFO,
		false);
    }

    /**
     * Validation must return code 0 before anything is sent; any other code only shows its
     * message. A form that differs from mMultiQuoteInfo shows a toast and a confirm dialog, and
     * only the positive button continues to isCanModify. An unchanged form goes there directly.
     */
    private void sumbit() {
	RetCheckMsg retCheckMsg = mQuoteInputFragment.checkPageBaseInfo();
	if (retCheckMsg.getRetCode() != 0) {
	    // 失败
	    showToast(retCheckMsg.getMsg());
	} else
	{

	    // 如果信息有修改的话，提示
	    if (mQuoteInputFragment.isModified(mMultiQuoteInfo)) {
		Toast.makeText(this, "您修改的信息有可能会影响报价，请以核保后的价格为准", Toast.LENGTH_LONG).show();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您修改的信息有可能会影响报价，请以核保后的价格为准");
		builder.setPositiveButton(
			"确定",
			new android.content.DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				isCanModify(MultiModifyInfoActivity.this,
					mMultiQuoteId);
			    }
			});
		builder.setNegativeButton(
			"取消",
			new android.content.DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				// alert is assigned before show(), so it is non-null by the time Cancel can be
				// pressed.
				alert.dismiss();
			    }
			});
		alert = builder.create();
		alert.show();
	    } else
		isCanModify(MultiModifyInfoActivity.this, mMultiQuoteId);
	}
    }

    /**
     * Posts a Get request for the multi-quote and calls start() only when every enquiry row
     * reports CalcSuccess or CalcError. All messages and the waiting dialog go through the passed
     * activity.
     */
    public void isCanModify(final BaseActivity activity,
	    final String multiQuoteId) {
	RequestParams params = RequestParamBuilder.getRequestParams();

	ParamLine headParamLine = new ParamLine("MSM_HEADER");
	headParamLine.putExtraParam("CmdType", "FHBX");
	headParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
	headParamLine.putExtraParam("CmdId", "Get");
	headParamLine.putExtraParam("CmdVer", "100");
	headParamLine.putExtraParam("ToKen", "");
	params.put(headParamLine.getKey(), headParamLine.getNameValuePairValue());

	ParamLine paramLine = new ParamLine("MSM_PARAM");
	paramLine.putExtraParam("multiQuoteId", multiQuoteId);
	params.put(paramLine.getKey(), paramLine.getNameValuePairValue());
	Log.v("request_data", params.toString());
	// 判断是否可以修改：所有询价都已算价成功或失败时才可修改
	AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
	    @Override
	    public void onSuccess(JSONObject response) {

		try {
		    if (response != null) {
			if (response.getInt("Code") == 0) {
			    JSONObject objBody = response.getJSONObject("Body");
			    if (objBody.has("MultiQuoteInfo")) {
				JSONObject info = objBody
					.getJSONObject("MultiQuoteInfo");
				if (info.has("multiQuote")) {
				    JSONObject multiQuote = info
					    .getJSONObject("multiQuote");
				    if (multiQuote.has("vehicleEnquiryList")) {
					JSONObject vehicleEnquiryList = multiQuote
						.getJSONObject("vehicleEnquiryList");
					if (vehicleEnquiryList.has("row")) {
					    JSONArray rowArray = null;
					    // "row" may be a single object instead of an array; wrapping it lets one
					    // loop handle both shapes.
					    if (vehicleEnquiryList.get("row") instanceof JSONArray) {
						rowArray = vehicleEnquiryList
							.getJSONArray("row");
					    } else {
						rowArray = new JSONArray();
						rowArray.put(vehicleEnquiryList
							.getJSONObject("row"));
					    }
					    // Starts true, so an empty row array also allows the edit. Example: rows
					    // "CalcSuccess" and "calcerror" pass (case is ignored), while one row in
					    // any other state blocks it.
					    boolean isCan = true;
					    for (int i = 0; i < rowArray
						    .length(); i++) {
						JSONObject item = rowArray
							.getJSONObject(i);
						// The value is discarded, but a row without "id" throws and ends in the
						// format-error toast.
						item.getString("id");
						String currentState = item
							.getString("currentState");
						if (!currentState
							.equalsIgnoreCase("CalcSuccess")
							&& !currentState
								.equalsIgnoreCase("CalcError")) {
						    isCan = false;
						}
					    }
					    if (isCan) {
						start();
					    } else {
						activity.showDialog("您已经提交报价或者核保，不能修改信息了！ ");
					    }
					    // Returning here skips the refusal dialog below, which is shown whenever
					    // one of the nested keys is missing.
					    return;
					}
				    }
				}
			    }
			    activity.showDialog("您已经提交报价或者核保，不能修改信息了！ ");
			} else {
			    // A nonzero Code shows the server's Text.
			    activity.showDialog(response.getString("Text"));
			}
		    } else {
			activity.showToast("请求数据失败!");
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		    activity.showToast("请求数据格式失败!");
		}
	    }

	    @Override
	    public void onStart() {
		super.onStart();
		activity.showWaitingDialog("请求可投保信息中......", "请求可投保信息中......",
			"CalcSuccessRow");
	    }

	    @Override
	    public void onFinish() {
		super.onFinish();
		activity.dismissWaitingDialog();
	    }

	    @Override
	    public void onFailure(Throwable error, String content) {
		activity.dismissWaitingDialog();
		activity.showDialog(content);
	    }
	};

	activity.getAsyncHttpClient().post("AEPActivity",
		activity.getServerURL(), params, handler);
    }

    /**
     * Holds the confirm dialog built in sumbit so its Cancel listener can dismiss it.
     */
    AlertDialog alert = null;

    /**
     * Builds the image metadata from the fetched quote. Owner, plate and VIN come from the
     * vehicle, and the insured name from the insured list row. Each part is wrapped separately, so
     * a missing section leaves its fields unset instead of stopping the upload.
     */
    private void start() {
	CosImageItem cosImageItem = new CosImageItem();

	try {
	    VehicleInfo vehicleInfo = mMultiQuoteInfo.getVehicleInfo();
	    if (vehicleInfo != null) {
		String carowner = vehicleInfo.getOwnerInfo().getPersonName();
		cosImageItem.setCAROWNER(carowner);
		String plateNum = vehicleInfo.getPlateNumber();
		cosImageItem.setPLATENUM(plateNum);
		String vinNo = vehicleInfo.getVin();
		cosImageItem.setVINNO(vinNo);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	try {
	    AgentInfoBean.PersonInfo applicantInfo = mMultiQuoteInfo
		    .getInsuredPersonInfoList().getRow();
	    cosImageItem.setRECOGNIZEE(applicantInfo.getPersonName());
	} catch (Exception e) {
	    e.printStackTrace();
	}

	// Resubmission starts only when the picker reports success; its onStart does nothing.
	mQuoteInputFragment.getImgPicker().uploadImgFiles(mMultiQuoteId,
		cosImageItem, new InsLabelImgPicker.UploadImageListener() {
		    @Override
		    public void onStart() {

		    }

		    @Override
		    public void onSuccess() {

			startRequest();
		    }

		});

    }

    /**
     * The fragment itself is passed, carrying the edited values, along with the id; the series
     * reports back through onRequestResult.
     */
    private void startRequest() {
	// 重新提交数据
	mRequestSeriesMultiInfo.setParam("MultiQuoteId", mMultiQuoteId);
	mRequestSeriesMultiInfo.setParam("QuoteInputFragment",
		mQuoteInputFragment);
	mRequestSeriesMultiInfo.startRequest();
    }

    private void initHeadInfo() {
	HeaderFragment fragment = (HeaderFragment) getFragmentManager()
		.findFragmentById(R.id.fm_header_fragment);
	fragment.setTitle("修改投保信息");
	fragment.setHeaderInfo(this);
    }

    /**
     * A zero Code with a QuoteInfo body fills the form. A zero Code without that key changes
     * nothing on screen, and a nonzero Code shows the server's Text.
     */
    public void requestMultiQuoteInfo(final String multiQuoteId) {
	RequestParams params = RequestParamBuilder.getRequestParams();
	ParamLine headParamLine = new ParamLine("MSM_HEADER");
	headParamLine.putExtraParam("CmdType", "FHBX");
	headParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
	headParamLine.putExtraParam("CmdId", "QuoteInfo");
	params.put(headParamLine.getKey(), headParamLine.getNameValuePairValue());

	ParamLine paramLine = new ParamLine("MSM_PARAM");
	paramLine.putExtraParam("multiQuoteId", multiQuoteId);
	params.put(paramLine.getKey(), paramLine.getNameValuePairValue());
	Log.v("request_data", params.toString());
	AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
	    @Override
	    public void onSuccess(JSONObject response) {
		try {
		    if (response != null) {
			if (response.getInt("Code") == 0) {
			    JSONObject objBody = response.getJSONObject("Body");
			    if (objBody.has("QuoteInfo")) {
				onResponseMultiQuoteInfo(objBody
					.getJSONObject("QuoteInfo"));
			    }
			} else {
			    showDialog(response.getString("Text"));
			}
		    } else {
			dismissWaitingDialog();
			showToast("初始化数据失败了!");
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    dismissWaitingDialog();
		    showToast("初始化数据失败了!");
		}
	    }

	    @Override
	    public void onStart() {
		super.onStart();
		showWaitingDialog("获取投保信息详情", "正在获取投保信息详情中......", "AEPActivity");
	    }

	    @Override
	    public void onFinish() {
		super.onFinish();
		dismissWaitingDialog();
	    }

	    @Override
	    public void onFailure(Throwable error, String content) {
		dismissWaitingDialog();
		showDialog(content);
	    }
	};
	getAsyncHttpClient().post("AEPActivity", getServerURL(), params,
		handler);
    }

    /**
     * Does nothing unless the object has "quoteInfo". fixQuoteInfo runs on the raw JSON before
     * fastjson maps it into MultiQuoteInfo. Each section is then pushed into the fragment; any
     * exception stops the remaining steps.
     */
    private void onResponseMultiQuoteInfo(final JSONObject objQuoteInfo) {
	if (objQuoteInfo != null && objQuoteInfo.has("quoteInfo")) {
	    try {
		JSONObject quoteInfoObj = objQuoteInfo
			.getJSONObject("quoteInfo");
		JSONArrayFixedUtils.fixQuoteInfo(quoteInfoObj);
		mMultiQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(
			quoteInfoObj.toString(), MultiQuoteInfo.class);
		// The insured person row is applied only when both the list and its row exist.
		if (mMultiQuoteInfo.getInsuredPersonInfoList() != null) {
		    InsuredPersonInfo insuredPersoninfo = mMultiQuoteInfo
			    .getInsuredPersonInfoList();
		    if (insuredPersoninfo.getRow() != null) {
			mQuoteInputFragment.backToInsuredPerson(insuredPersoninfo
				.getRow());
		    }
		}
		mQuoteInputFragment.backToApplicantInfo(mMultiQuoteInfo
			.getApplicantInfo());
		mQuoteInputFragment.backToVehicleInfo(mMultiQuoteInfo
			.getVehicleInfo());
		mQuoteInputFragment.BackToContactsInfo(mMultiQuoteInfo
			.getContactsInfo());

		// Dates are copied field by field from the config into an InsureDate, the type the
		// fragment takes.
		if (mMultiQuoteInfo.getInsureConfig() != null) {
		    InsureConfig config = mMultiQuoteInfo.getInsureConfig();
		    InsureDate insureDate = new InsureDate();
		    insureDate.setBusinessInsEffectDate(config
			    .getBusinessInsEffectDate());
		    insureDate.setBusinessInsInvalidDate(config
			    .getBusinessInsInvalidDate());
		    insureDate.setTrafficInsEffectDate(config
			    .getTrafficInsEffectDate());
		    insureDate.setTrafficInsInvalidDate(config
			    .getTrafficInsInvalidDate());
		    mQuoteInputFragment.backToinsureDate(insureDate);
		}

		mQuoteInputFragment.backToDriverInfo(mMultiQuoteInfo
			.getDriverInfoList());
		// 获取该车投保地区
		if (mMultiQuoteInfo.getInsureAddress() != null) {
		    InsureAddress insureAddress = mMultiQuoteInfo
			    .getInsureAddress();
		    // Province and city names are joined with no separator, e.g. "A" and "B" give "AB".
		    String value = insureAddress.getProvinceName()
			    + insureAddress.getCityName();
		    if (value != null && ins_label_insured_area != null)
			ins_label_insured_area.setValue(value);
		}
		// 获取原车辆的牌照
		if (ins_label_plate_num != null) {
		    // A null plate or the literal text "{}" is shown as 未上牌; any other value is shown
		    // as-is.
		    if (mMultiQuoteInfo.getVehicleInfo().getPlateNumber() != null
			    && !mMultiQuoteInfo.getVehicleInfo()
				    .getPlateNumber()
				    .equals("{}")) {
			ins_label_plate_num.setValue(mMultiQuoteInfo
				.getVehicleInfo().getPlateNumber());
		    } else {
			ins_label_plate_num.setValue("未上牌");
		    }
		}
		// The image picker gets the same id that start later uploads under.
		mQuoteInputFragment.getImgPicker().setMultiQuoteId(mMultiQuoteId);
	    } catch (JSONException e) {
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Only resultCode 0 is acted on: the screen closes with RESULT_OK and an empty intent, and
     * other codes leave it open.
     */
    @Override
    public void onRequestResult(int resultCode, Intent data) {
	if (resultCode == 0) {
	    // 提交数据成功
	    Intent i = new Intent();
	    setResult(Activity.RESULT_OK, i);
	    finish();
	}
    }

}
