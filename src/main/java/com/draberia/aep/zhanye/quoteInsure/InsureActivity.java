/*
 * Runs the step that turns an existing quote enquiry into a submitted insurance application. After
 * the widgets are bound, the enquiry is fetched, and its quote fills the insured, applicant,
 * beneficiary, office, delivery and payment widgets. "Next" checks ID scans, copies the form back
 * into mQuoteInfo, validates it and shows a read-only summary. "Commit" needs the terms checkbox
 * and, when the quote asks for one, a verification code page; it then uploads images and sends the
 * insure request. mQuoteInfo and mVehicleEnquiryObj are shared state, so initData must run before
 * any button handler uses them.
 */
package com.draberia.aep.zhanye.quoteInsure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsPanel;
import com.altalix.insforms.view.ModelRowStyle;
import com.altalix.insforms.view.ModelTablePart;
import com.altalix.insforms.view.ModelTableView;
import com.altalix.insforms.view.TableViewBuilder;
import com.altalix.insforms.view.ViewTable;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.AssetsUtils;
import com.altalix.utils.ViewPermissionUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.Attrs;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.bean.Row;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.request.RequestSeriesAbs;
import com.draberia.aep.request.RequestSeriesInsure;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.util.TableViewUtils;
import com.draberia.aep.view.InsLabelDelivery;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.view.InsLabelInsuredPerson;
import com.draberia.aep.view.InsLabelOtherPerson;
import com.draberia.aep.view.InsLabelPayment;
import com.draberia.aep.view.InsSpinnerBusinessOffice;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteResult.RequestQuoteCodeFragment;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class InsureActivity extends BaseActivity implements RequestSeriesAbs.RequestSeriesListener {
	public static final String TAG = "InsureActivity";
	/**
	 * Stays hidden until the delivery widget reports a non-empty address through its listener.
	 */
	InsLabel mInsDeliveryAddress;
	InsLabelDelivery mInsDelivery;
	InsLabelOtherPerson mBeneficiary;
	InsLabelOtherPerson mApplicantInfo;
	InsLabelInsuredPerson mInsuredPerson;
	InsLabelPayment mInsPayment;
	LinearLayout mInsureContent;
	InsEditText mRemarkEditText;
	InsSpinnerBusinessOffice mInsOffice;
	InsLabelImgPicker mInsImgMrg;
	/**
	 * Stays null unless the quote's attrs ask for a verification code; btnCommitClickListener and
	 * startRequestInsure treat null as "no code to check or send".
	 */
	RequestQuoteCodeFragment mRequestQuoteCodeFragment = null;
	/**
	 * Outer scroll view; the terms scroll view blocks and releases its touch interception.
	 */
	ScrollView sv_insure_common;

	private String mEnquiryId;
	private String mMultiQuoteId;
	private String mProviderId; // 供应商
	/**
	 * Null until the enquiry response is parsed in initData; updateQuoteInfo writes the form back
	 * into it, and the same object is sent as the QuoteInfo param.
	 */
	private MultiQuoteInfo mQuoteInfo = null;
	/**
	 * Raw vehicleEnquiry JSON, kept because the price and business-insurance summary parts are
	 * built from it, not from mQuoteInfo.
	 */
	private JSONObject mVehicleEnquiryObj;
	/**
	 * Children used by index: 0 is the input form, 1 the summary built by createInusreContentPage,
	 * 2 the verification code page.
	 */
	private ViewFlipper mViewflipper;
	private Button btn_next,btn_previous,btn_commitInsure;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insure_delivery);
		// providerId and enquiryId are required below; multiQuoteId is not checked here and is
		// only passed on to the image picker and the insure request.
		mEnquiryId = getIntent().getStringExtra("enquiryId"); 
		mProviderId = getIntent().getStringExtra("providerId");
		mMultiQuoteId = getIntent().getStringExtra("multiQuoteId");
		Log.w(TAG, "@@##insureActivity mEnquiryId mMultiQuoteId:" + mEnquiryId + " "+ mMultiQuoteId);
		misSelectLocation = getIntent().getBooleanExtra("isSelectLocation", false);
		// Returning here skips initView, so no widget is bound and no button listener is set; only
		// the error shown by showError remains.
		if (mProviderId == null || mEnquiryId == null) {
			this.showError("初始化投保流程失败了，请重试!");
			return;
		}
		initView();
		initHeadInfo();
		reqEnquryDelayed(mEnquiryId);
	}

	/**
	 * Posts the request on hander to run 100 ms later, after onCreate has returned and the views
	 * and header are set up.
	 */
	private void reqEnquryDelayed(final String equiryId) {
		hander.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestQuoteEnqury(equiryId);
			}
		}, 100);
	}

	private void requestQuoteEnqury(String enquiryId) {
		// onStart shows the waiting dialog and both onSuccess and onFailure dismiss it. A Code of
		// 0 stores Body.Quote.vehicleEnquiry and fills the page. Any other code shows the server's
		// Text. A missing key raises JSONException, which ends in a toast, and initData is then
		// never called.
		AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler() {
			public void onSuccess(org.json.JSONObject response) {
				super.onSuccess(response);
				try {
					dismissWaitingDialog();
					if (response.getInt("Code") == 0) {
						JSONObject obj = response.getJSONObject("Body");
						mVehicleEnquiryObj = obj.getJSONObject("Quote").getJSONObject("vehicleEnquiry");
						initData();
					} else {
						InsureActivity.this.showDialog(response.getString("Text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("获取数据失败了");
				}
			}
							
			public void onStart() {
				InsureActivity.this.showWaitingDialog("请求数据中......", "请求数据中......", "InsureActivity");
			}

			public void onFailure(Throwable error, String content) {
				dismissWaitingDialog();
				InsureActivity.this.showErrorInfo(error, content);
			}
		};
		QuoteRequest.getQuoteRequest().Get(this, responseHandler, enquiryId);
	}
	
	/**
	 * 根据询价结果填充投保页面
	 */
	private void initData(){
		try {
			JSONObject quoteObj = mVehicleEnquiryObj.getJSONObject("quoteInfo");
			// The fix is applied to the JSONObject before toString, so the fastjson parse below
			// sees the corrected structure; reordering these lines would parse the unfixed text.
			JSONArrayFixedUtils.fixQuoteInfo(quoteObj);
			String quoteInfoStr = quoteObj.toString();
			// totalPrice is read from the object returned by getResultObjectFromVehicle, and the
			// payment widget's discount premium is set only when that key exists.
			JSONObject jsonObj = this.getResultObjectFromVehicle(mVehicleEnquiryObj);
			if (jsonObj.has("totalPrice")) {
				String totalPrice = jsonObj.optString("totalPrice");
				mInsPayment.setDiscountPremium(totalPrice);
			}
			mQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(quoteInfoStr, MultiQuoteInfo.class);
			// The same org unit goes to both the office spinner and the delivery widget, so
			// delivery starts with the office the quote came from.
			if (mQuoteInfo.getAgencyOrg() != null) {
				BusinessOffice officeTmp = mQuoteInfo.getAgencyOrg().getOrgUnit("5");
				mInsOffice.setBusinessOffice(officeTmp); // 填充业务员归属
				mInsDelivery.setBussinessOffice(officeTmp);
			}
			
			// The location flag from the intent is always passed to the spinner, but locations are
			// fetched only when it is true.
			mInsOffice.setIsSelectLocation(misSelectLocation);
			if(misSelectLocation) {
				mInsOffice.getLocations();	
			}
			
			mInsDelivery.setDeliveryInfo(mQuoteInfo.getDeliveryInfo());
			mInsDelivery.initDelivery();
			
			// 被保险人
			AgentInfoBean.PersonInfo insuredInfo = null;
			// insuredInfo stays null when the list is missing; the applicant and beneficiary
			// comparisons below are then skipped and their raw values shown.
			InsuredPersonInfo insuredInfoInfo = mQuoteInfo.getInsuredPersonInfoList();
			if(insuredInfoInfo != null){
				insuredInfo = insuredInfoInfo.getRow();
				mInsuredPerson.setPersonInfo(insuredInfo);
			}
			
			AgentInfoBean.PersonInfo applicantInfoTmp = mQuoteInfo.getApplicantInfo();
			// An applicant equal to the insured is shown as empty. updateQuoteInfo replaces a null
			// applicant with the insured, so an unchanged form sends the same person back.
			if (insuredInfo != null && applicantInfoTmp != null && applicantInfoTmp.isEqual(insuredInfo)) {
				mApplicantInfo.setPersonInfo(null);
			}else{
				mApplicantInfo.setPersonInfo(applicantInfoTmp);
			}
			
			//权益索赔人
			InsuredPersonInfo beneficiaryInfoInfo = mQuoteInfo.getBeneficiariyPersonInfoList();
			AgentInfoBean.PersonInfo beneficiaryInfo;
			// Without a beneficiary list the beneficiary widget is left untouched. A beneficiary
			// equal to the insured is shown as empty, matching the applicant rule above.
			if(beneficiaryInfoInfo != null){
				beneficiaryInfo = beneficiaryInfoInfo.getRow();
				if (insuredInfo != null && beneficiaryInfo != null && beneficiaryInfo.isEqual(insuredInfo)) {
					mBeneficiary.setPersonInfo(null);
				} else {
					mBeneficiary.setPersonInfo(beneficiaryInfo);
				}
			}
			//车主信息 
			if(mQuoteInfo.getVehicleInfo() != null){
				AgentInfoBean.PersonInfo ownerPerson = mQuoteInfo.getVehicleInfo().getOwnerInfo();
				mInsPayment.setUserType(mQuoteInfo.getVehicleInfo().getInstitutionType());
			}
			
			// Scans key/value attrs. For example, rows needVerificationCode="true" and
			// verificationPhone set give isShowRequoteCode true and a phone to pre-fill.
			// Boolean.parseBoolean gives false for anything but a case-insensitive "true", and a
			// later needVerificationCode row overrides an earlier one.
			Attrs attrs = mQuoteInfo.getAttrs();
			List<Row> lists = attrs.getRow();
			String verificationCode = null;
			String verifycationPhone = null;
			for (int i = 0; i < lists.size(); i++) {
				Row row = lists.get(i);
				String key = row.getKey();
				String value = row.getValue();
				if ("needVerificationCode".equals(key)) {
					isShowRequoteCode = Boolean.parseBoolean(value);
				}
				if ("verificationCode".equals(key)) {
					verificationCode = value;
				} else if ("verificationPhone".equals(key)) {
					verifycationPhone = value;
				}
			}
			// The code fragment is looked up only when it is needed. Empty code or phone values
			// are not forwarded, so the fragment keeps its own defaults.
			if(isShowRequoteCode) {
				mRequestQuoteCodeFragment = (RequestQuoteCodeFragment) getFragmentManager().findFragmentById(
						R.id.fragment_request_code);
				// 后面在填充关键信息
				mRequestQuoteCodeFragment.setEnquiryId(mEnquiryId);
				if(!TextUtils.isEmpty(verificationCode))
					mRequestQuoteCodeFragment.setVerifyCode(verificationCode);
				if(!TextUtils.isEmpty(verifycationPhone))
					mRequestQuoteCodeFragment.setVerifyPhone(verifycationPhone);
			}
		}catch(Exception e){
			e.printStackTrace();
			showDialog("初始化数据有误，请重试！");
		}
		
		
	}
	private void initHeadInfo(){
		// The header fragment comes from the layout, so its title and header info are set without
		// waiting for the enquiry.
		HeaderFragment headerFm = (HeaderFragment)getFragmentManager().findFragmentById(R.id.fm_header_fragment);
		headerFm.setTitle("开始投保");
		headerFm.setHeaderInfo(this);
	}
	/**
	 *  初始化页面内信息
	 */
	private void initView() {
		InsPanel insPanel = (InsPanel) findViewById(R.id.tv_labelTitle);
		insPanel.setRightIconSrc(-1, null);
		sv_insure_common = (ScrollView) findViewById(R.id.sv_insure_common);
		
		//条款区域滚动时阻止外层拦截触摸事件
		ScrollView sv_agreement_term = (ScrollView) findViewById(R.id.sv_agreement_term);
		// Any action other than ACTION_UP stops the outer scroll view from stealing the gesture,
		// so the terms can scroll inside it. Lifting the finger hands control back to the outer
		// view.
		sv_agreement_term.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sv_insure_common.requestDisallowInterceptTouchEvent(false);
				}else{
					sv_insure_common.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false lets the inner ScrollView still receive and handle the event
				// itself.
				return false;
			}
		});
		mInsuredPerson = (InsLabelInsuredPerson) this.findViewById(R.id.ins_insured_person);
		mApplicantInfo = (InsLabelOtherPerson) this.findViewById(R.id.ins_other_applicantInfo);
		mApplicantInfo.setPersonTitle("投保人");
		mBeneficiary = (InsLabelOtherPerson) this.findViewById(R.id.ins_other_beneficiary);
		mBeneficiary.setPersonTitle("权益索赔人");
		
		mInsOffice = (InsSpinnerBusinessOffice) this.findViewById(R.id.ins_business_office);
		mInsOffice.setProviderId(mProviderId);
		// A spinner change pushes the newly chosen office into the delivery widget; a null office
		// leaves the previous delivery office in place.
		mInsOffice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				BusinessOffice businessOffice = mInsOffice.getBusinessOffice();
				if(businessOffice != null){
					mInsDelivery.setBussinessOffice(businessOffice);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mInsPayment = (InsLabelPayment) this.findViewById(R.id.ins_payment);
		mInsPayment.setProviderId(mProviderId);
		// The enquiry id serves as the payment widget's business transaction id.
		mInsPayment.setBizTransactionId(mEnquiryId);
		
		mInsDelivery = (InsLabelDelivery) this.findViewById(R.id.ins_delivery); 
		mInsDelivery.setProviderId(mProviderId); //配送方式.
		
		mInsDeliveryAddress = (InsLabel)  this.findViewById(R.id.ins_delivery_address);
		mInsDeliveryAddress.setVisibility(View.GONE);
		// Only onResult acts: a non-empty address shows the address label with that value, and an
		// empty or null one hides it again.
		mInsDelivery.setListner(new InsLabelDelivery.InsLabelDeliveryListner() {
				@Override
				public void onStart() {
				}
				@Override
				public void onFinish() {
				}
				@Override
				public void onResult(String deliveryAddress) {
					if (!TextUtils.isEmpty(deliveryAddress)) {
						mInsDeliveryAddress.setVisibility(View.VISIBLE);
						mInsDeliveryAddress.setValue(deliveryAddress);
					} else {
						mInsDeliveryAddress.setVisibility(View.GONE);
					}
				}
			});
		mRemarkEditText = (InsEditText) this.findViewById(R.id.ins_edittext_remark);
		mInsImgMrg = (InsLabelImgPicker) this.findViewById(R.id.ins_imgMrg);
		// The picker is tied to the multi-quote id here; its images are uploaded only in
		// beginToCommitImg, with the same id.
		mInsImgMrg.initWithMultiId(mMultiQuoteId);
		mInsImgMrg.setType(InsLabelImgPicker.TYPE_INSURE);
		mInsImgMrg.setAlbumState(InsLabelImgPicker.ALBUM_STATE_MODIFY);
		
		mInsureContent = (LinearLayout) this.findViewById(R.id.liner_insureContent);
		
		mViewflipper = (ViewFlipper) this.findViewById(R.id.l_main_body);
		btn_next  = (Button) this.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(btnNextClickListener);
		
		btn_previous  = (Button) this.findViewById(R.id.btn_first);
		btn_previous.setOnClickListener(btnPreviousClickListener);

		btn_commitInsure  = (Button) this.findViewById(R.id.btn_commitInsure);
		// This initial listener is replaced once "Next" succeeds; btnCommitClickListener is set
		// again only when the verification code page is shown.
		btn_commitInsure.setOnClickListener(btnCommitClickListener);
		
		// 点击条款区域切换同意勾选
		View renewals = this.findViewById(R.id.ll_renewals);
		renewals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the same checkbox that isAgressInsureDesc checks before commit.
				CheckBox cb = (CheckBox)InsureActivity.this.findViewById(R.id.cbox_agree_version);
				Boolean checked = cb.isChecked();
				if(checked) {
					cb.setChecked(false);
				} else {
					cb.setChecked(true);
				}
			}
		});		
	}

	/**
	 * 检查身份证是否已扫描：具备QZDQSFZ权限时，身份证类证件必须经过扫描
	 */
	private boolean checkScaned(){
	    // Without this permission the method returns true with no checks. Otherwise insured,
	    // applicant and beneficiary are checked in that order. The first person with cert type "1"
	    // who is not scanned gets a toast and a false result. Null persons and null credentials
	    // pass.
	    boolean isNeedReadCard = ViewPermissionUtils.checkPermission("QZDQSFZ");
		boolean isSuccess = true;
		if(isNeedReadCard){
			AgentInfoBean.PersonInfo insuredPerson = mInsuredPerson.getPersonInfo();
			AgentInfoBean.PersonInfo applicationPerson = mApplicantInfo.getPersonInfo();
			AgentInfoBean.PersonInfo beneficiaryPerson = mBeneficiary.getPersonInfo();
			boolean isScaned;
			String cardType;
			
			//判读身份证是否扫描成功
			if(insuredPerson != null){
				isScaned = insuredPerson.getScaned();
				cardType = insuredPerson.getCredential() == null ? null : insuredPerson.getCredential().getCertType();
				if("1".equals(cardType) && !isScaned){
					Toast.makeText(this, "请扫描被保险人身份证再提交!", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			if(applicationPerson != null){
				isScaned = applicationPerson.getScaned();
				cardType = applicationPerson.getCredential() == null ? null : applicationPerson.getCredential().getCertType();
				if("1".equals(cardType) && !isScaned){
					Toast.makeText(this, "请扫描投保人身份证再提交!", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			if(beneficiaryPerson != null){
				isScaned = beneficiaryPerson.getScaned();
				cardType = beneficiaryPerson.getCredential() == null ? null : beneficiaryPerson.getCredential().getCertType();
				if("1".equals(cardType) && !isScaned){
					Toast.makeText(this, "请扫描权益索赔人身份证再提交!", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Flow is scan check, then copying the form into mQuoteInfo, then validation. Only a fully
	 * valid form moves to the summary page and arms the commit step.
	 */
	private View.OnClickListener btnNextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(checkScaned() == false){
				return;
			}
			// A failure here only shows a toast; validation still runs on whatever updateQuoteInfo
			// managed to write before it threw.
			try {
				InsureActivity.this.updateQuoteInfo(); 
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(InsureActivity.this, "数据有误，请重试!", Toast.LENGTH_SHORT).show();
			}
			RetCheckMsg retCheckMsg  = InsureActivity.this.validInsureInfo();
			if(retCheckMsg.getRetCode()!=0){
				InsureActivity.this.showToast(retCheckMsg.getMsg());
			}else{
				btn_next.setVisibility(View.GONE);
				btn_previous.setVisibility(View.VISIBLE);
				btn_commitInsure.setVisibility(View.VISIBLE);
				// The summary is rebuilt on every successful "Next", so going back and editing
				// changes what is shown.
				createInusreContentPage();
				mViewflipper.setDisplayedChild(1);
				// Rebinds commit on each pass through "Next". The terms must be agreed first. If a
				// code is required the flipper moves to page 2 and the button switches to
				// btnCommitClickListener; otherwise upload starts at once.
				btn_commitInsure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RetCheckMsg retCheckMsg = isAgressInsureDesc();
						if (retCheckMsg.getRetCode() != 0) {
							InsureActivity.this.showToast(retCheckMsg.getMsg());
						} else {
							if (isShowRequoteCode) {
								mViewflipper.setDisplayedChild(2);
								// 调整三个按钮的显示
								btn_previous.setVisibility(View.GONE);
								btn_next.setVisibility(View.GONE);
								btn_commitInsure.setVisibility(View.VISIBLE);
								btn_commitInsure
										.setOnClickListener(btnCommitClickListener);
								btn_commitInsure.setText("提交");
							} else {
								beginToCommitImg();
							}
						}
					}
				});
			}
			
		}

	};
	
	/**
	 * Returns to the form page. The commit listener set by "Next" stays in place, but the button
	 * is hidden until "Next" passes again.
	 */
	private View.OnClickListener btnPreviousClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			btn_next.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.GONE);
			btn_commitInsure.setVisibility(View.GONE);
			mViewflipper.setDisplayedChild(0);
		}
	};
	
	/**
	 * Used on the verification code page. Upload starts when there is no code fragment or when its
	 * checkInvalide returns true; otherwise the click does nothing here.
	 */
	private View.OnClickListener btnCommitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mRequestQuoteCodeFragment == null || mRequestQuoteCodeFragment.checkInvalide()) {
				beginToCommitImg();
			}
		}
	};
	
	/**
	 * Copies widget state into mQuoteInfo, so it needs initData to have run. A null applicant or
	 * beneficiary from its widget falls back to the insured, undoing the empty display chosen in
	 * initData. The remark is stored on the delivery info, not on the quote.
	 */
	private void updateQuoteInfo(){
		// 1:被保险人
		AgentInfoBean.PersonInfo insuerPersonInfoTmp = mInsuredPerson.getPersonInfo();
		InsuredPersonInfo insuerPerson = new InsuredPersonInfo();
		insuerPerson.setRow(insuerPersonInfoTmp);
		mQuoteInfo.setInsuredPersonInfoList(insuerPerson);
		
		// 2.投保人
		AgentInfoBean.PersonInfo applicantInfoTmp = mApplicantInfo.getPersonInfo();
		if(applicantInfoTmp == null){
			applicantInfoTmp = insuerPersonInfoTmp;
		}
		mQuoteInfo.setApplicantInfo(applicantInfoTmp);
		
		// 3.权益索赔人
		AgentInfoBean.PersonInfo beneficiaryInfoTmp = mBeneficiary.getPersonInfo();
		if(beneficiaryInfoTmp == null){
			beneficiaryInfoTmp = insuerPersonInfoTmp;
		}
		InsuredPersonInfo BPerson = new InsuredPersonInfo();
		BPerson.setRow(beneficiaryInfoTmp);
		mQuoteInfo.setBeneficiariyPersonInfoList(BPerson);

		//VehicleInfo
		VehicleInfo vinfo = mQuoteInfo.getVehicleInfo();
		// Ensures a vehicle info object exists, because createInusreContentPage reads it without a
		// null check.
		if(vinfo == null)
			vinfo = new VehicleInfo();
		mQuoteInfo.setVehicleInfo(vinfo);
		
		DeliverInfo deliveryInfoTmp = mInsDelivery.getDeliveryInfo();
		if(deliveryInfoTmp != null){
			deliveryInfoTmp.setRemark(mRemarkEditText.getValue());
		}
		mQuoteInfo.setDeliveryInfo(deliveryInfoTmp);
		
		//5. 支付方式
		mQuoteInfo.setPaymentMethod(mInsPayment.getPayment());
		
	}
	
	/**
	 * Person checks run first; delivery and payment are checked only if every person passes, so
	 * the first failure is the one reported.
	 */
	private RetCheckMsg validInsureInfo(){
		RetCheckMsg ret = this.checkPersonsInfo();
		if(ret.getRetCode() == 0){
			ret = this.checkDeliveryAndPayInfo();
		}
		return ret;
	}
	
	/**
	 * Reads from mQuoteInfo, not from the widgets, so it reflects the last updateQuoteInfo.
	 * Payment is checked before delivery; -1 means failure and 0 success.
	 */
	public RetCheckMsg checkDeliveryAndPayInfo(){
		int retCode;
		String msg;
		PaymentMethod payPlan = mQuoteInfo.getPaymentMethod();
		DeliverInfo deliveryTmp = mQuoteInfo.getDeliveryInfo();
		if(payPlan == null || payPlan.getCode() == null){
			retCode = -1;
			msg = "请选择支付方式";
		}else if(deliveryTmp == null || deliveryTmp.getReceiveAddress() == null){
			retCode = -1;
			msg = "请选择配送方式";
		}else{
			retCode = 0;
			msg = "输入正确";
		}
		RetCheckMsg ret = new RetCheckMsg(retCode,msg);
		return ret;
	}
	
	/**
	 * Checks in order: missing person, empty name, missing credential, empty cert number. The
	 * first failure is returned with the title as a prefix, e.g. "投保人" with an empty name gives
	 * "投保人姓名为空，请补充".
	 */
	private RetCheckMsg checkPerson(AgentInfoBean.PersonInfo PersonTmp,String templeTitle){
		RetCheckMsg ret;
		int retCode = -1;
		if(PersonTmp == null){ 
			ret =new RetCheckMsg(retCode,templeTitle + "信息不完整，请补充");
		}else if(PersonTmp.getPersonName() == null || PersonTmp.getPersonName().length() == 0 ){
			ret =new RetCheckMsg(retCode,templeTitle + "姓名为空，请补充");
		}else{
			AgentInfoBean.Credential credential =  PersonTmp.getCredential();
			if(credential == null){
				ret =new RetCheckMsg(retCode,templeTitle + "证件为空，请补充");
			}else if(credential.getCertNumber() == null || credential.getCertNumber().length() == 0){
				ret =new RetCheckMsg(retCode,templeTitle + "证件号为空，请补充");
			}else{
				ret = new RetCheckMsg(0,"");
			}
		}
		return ret;
	}
	
	/**
	 * Checks insured, then applicant, then beneficiary, and stops at the first person that fails;
	 * a missing mQuoteInfo fails before any person is looked at.
	 */
	private RetCheckMsg checkPersonsInfo(){
		int retCode = -1;
		RetCheckMsg ret;
		if (mQuoteInfo == null) {
			ret = new RetCheckMsg(retCode, "获取单方详情出错，请重试！");
		} else {
			// 1.被保险人信息
			InsuredPersonInfo insurePerson = mQuoteInfo
					.getInsuredPersonInfoList();
			AgentInfoBean.PersonInfo insuerPersonInfo = insurePerson.getRow();
			if (insurePerson == null || insuerPersonInfo == null) {
				ret = new RetCheckMsg(retCode, "被保险人信息不完整，请补充");
			} else {
				ret = this.checkPerson(insuerPersonInfo, "被保险人");
			}
			if (ret.getRetCode() == 0) {
				AgentInfoBean.PersonInfo applicantInfoTmp = mQuoteInfo
						.getApplicantInfo();
				ret = this.checkPerson(applicantInfoTmp, "投保人");
				if (ret.getRetCode() == 0) {
					InsuredPersonInfo BPerson = mQuoteInfo
							.getBeneficiariyPersonInfoList();
					AgentInfoBean.PersonInfo beneficiaryPerson = BPerson
							.getRow();
					if (BPerson == null || beneficiaryPerson == null) {
						ret = new RetCheckMsg(retCode, "权益索赔人信息不完整，请补充");
					} else {
						ret = this.checkPerson(beneficiaryPerson, "权益索赔人");
						if (ret.getRetCode() == 0) {
							ret = new RetCheckMsg(0, "");
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * 创建投保内容
	 */
	private void createInusreContentPage(){
		if(mInsureContent != null){
			// Clears the container first so repeated "Next" clicks replace the summary instead of
			// stacking copies.
			mInsureContent.removeAllViews();
			ArrayList<ModelRowStyle> lists;
			
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			// Diagonal in inches from pixels over dpi. For example, 1080x1920 at 480 dpi gives
			// 2.25 and 4 inches, so sqrt(5.0625 + 16) ≈ 4.59, below 6.5, and the phone stylesheet
			// is used.
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2); 
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2); 
			double screenInches = Math.sqrt(x + y);// 屏幕尺寸
			Log.d("inches", screenInches + ""); 
			String insureCSS;
			if(screenInches >= 6.5){
				insureCSS = AssetsUtils.loadString(this, "insure.css");
			}else{
				insureCSS = AssetsUtils.loadString(this, "insure_phone.css");
			}
			// The asset text is a JSON array of row styles that the table builder applies to every
			// part.
			lists = (ArrayList<ModelRowStyle>) JSONArray.parseArray(insureCSS, ModelRowStyle.class);
			ModelTableView modelTableView = new ModelTableView();
			modelTableView.setRowStyles(lists);
		
			//创建投保车辆部分
			VehicleInfo vinfo = mQuoteInfo.getVehicleInfo();
			// Writes the converted region back into mQuoteInfo's vehicle info, which is the object
			// later sent as QuoteInfo.
			vinfo.setDrivingRegion(TableViewUtils.getRegion(this, vinfo.getDrivingRegion()));
			//司机
			DriverPersonInfo driverInfo = mQuoteInfo.getDriverInfoList();
			if(driverInfo != null){
				List<DriverPersonInfo.OneDriver> drivers = driverInfo.getRow();
				StringBuilder sBuilder = new StringBuilder();
				// Joins driver names with a trailing space each, e.g. two drivers give "A B "; the
				// vehicle field is set only when at least one name was appended.
				for (DriverPersonInfo.OneDriver oneDriver : drivers) {
					sBuilder.append(oneDriver.getPersonInfo().getPersonName()).append(" ");
				}
				if(!TextUtils.isEmpty(sBuilder)){
					vinfo.setDriverInfoList(sBuilder.toString());
				}
			}
			// Parts are added in a fixed order that sets the summary's section order; any part the
			// utils return as null is left out.
			ModelTablePart part = TableViewUtils.createCarInfoPart(vinfo);
			if (part != null) {
				modelTableView.addPart(part);
			}
			//创建投保险种部分
			part = TableViewUtils.createBusiInsurePart(mVehicleEnquiryObj, mQuoteInfo.getInsureConfig());
			if (part != null) {
				modelTableView.addPart(part);
			}
			//交强险
			part = TableViewUtils.createCompulsoryInsPart(mQuoteInfo.getInsureConfig());
			if(part != null){
				modelTableView.addPart(part);
			}
			//创建 被保险人信息
			part = TableViewUtils.createInsuredPersonPart(mQuoteInfo.getInsuredPersonInfoList());
			if (part != null) {
				modelTableView.addPart(part);
			}
			
			part = TableViewUtils.createApplicantInfoPart(mQuoteInfo.getApplicantInfo());
			if (part != null) {
				modelTableView.addPart(part);
			}

			//权益索赔人
			AgentInfoBean.PersonInfo beneficiary = null;
			if(mQuoteInfo.getBeneficiariyPersonInfoList() != null){
				beneficiary = mQuoteInfo.getBeneficiariyPersonInfoList().getRow();
			}
			if(beneficiary == null && mQuoteInfo.getInsuredPersonInfoList() != null){
				beneficiary = mQuoteInfo.getInsuredPersonInfoList().getRow();
			}
			part = TableViewUtils.createBeneficiariyPersonPart(beneficiary);
			if (part != null) {
				modelTableView.addPart(part);		
			}
			//生效时间
			part = TableViewUtils.createInsEffectDatePart(mQuoteInfo.getInsureConfig());
			if (part != null) {
				modelTableView.addPart(part);		
			}
			//支付方式
			part = TableViewUtils.createPaymentInfoPart(mQuoteInfo.getPaymentMethod());
			if (part != null) {
				modelTableView.addPart(part);		
			}
			//创建配送信息Part
			part = TableViewUtils.createDeliverInfoPart(mQuoteInfo.getDeliveryInfo());
			if (part != null) {
				modelTableView.addPart(part);		
			}
			
			//创建部分保费总计
			part = TableViewUtils.createInsurePriceSumPart(mVehicleEnquiryObj);
			if(part != null){
				modelTableView.addPart(part);		
			}
			
			//生产View
			ViewTable viewTable = TableViewBuilder.getInstance().createTableView(modelTableView, this);
			mInsureContent.addView(viewTable);
		}
	}
	boolean isShowRequoteCode = false;//是否显示投保码信息，
	
	private boolean misSelectLocation;
	/**
	 * Tags the upload with owner, plate, VIN and insured name. Each block has its own try, so
	 * missing owner or insured data only leaves those tags unset and the upload still runs.
	 */
	private void beginToCommitImg() {
		CosImageItem item = new CosImageItem();
		try {
			VehicleInfo vehicleInfo = mQuoteInfo.getVehicleInfo();
			if (vehicleInfo != null) {
				String carOwner = vehicleInfo.getOwnerInfo().getPersonName();
				String plateNum = vehicleInfo.getPlateNumber();
				String vin = vehicleInfo.getVin();
				item.setCAROWNER(carOwner);
				item.setPLATENUM(plateNum);
				item.setVINNO(vin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AgentInfoBean.PersonInfo recogizer = mQuoteInfo.getInsuredPersonInfoList().getRow();
			item.setRECOGNIZEE(recogizer.getPersonName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mInsImgMrg.uploadImgFiles(mMultiQuoteId, item,
				new InsLabelImgPicker.UploadImageListener() {
					// The insure request starts only after a successful upload; nothing here
					// handles a failed upload.
					@Override
					public void onSuccess() {
						InsureActivity.this.startRequestInsure();
					}

					@Override
					public void onStart() {
					}
				});
	}

	/**
	 * 其他图片，提交完成后开始请求投保
	 */
	private void startRequestInsure(){
		// Sends the quote and ids, plus the verification code and phone only when a code was
		// required. The office is added only if the user changed it. This activity is the
		// listener, so the outcome arrives in onRequestResult.
		RequestSeriesInsure insureRequest = new RequestSeriesInsure(this,this);
		if(mQuoteInfo == null){
			this.showToast("投保数据不正确，请返回重试！");
			return;
		}
		if(isShowRequoteCode && mRequestQuoteCodeFragment != null){
			insureRequest.setVerifyCode(mRequestQuoteCodeFragment.getVerifyCode());
			insureRequest.setVerifyPhone(mRequestQuoteCodeFragment.getVerifyPhone());
		}
		if (mInsOffice.isChangedOrg()){
			BusinessOffice businessOffice = mInsOffice.getBusinessOffice();
			insureRequest.setParam("BusinessOffice", businessOffice);
		}
		insureRequest.setParam("EnquiryId", mEnquiryId);
		insureRequest.setParam("MultiQuoteId", mMultiQuoteId);
		insureRequest.setParam("QuoteInfo", mQuoteInfo);
		// The UUID param comes from the config's "eid" entry.
		String eid = ZZBConfig.getInstance().get("eid");
		insureRequest.setParam("UUID", eid);
		insureRequest.startRequest();
	}
	
	/**
	 * 是否同意保险条款
	 * 
	 * */
	public RetCheckMsg isAgressInsureDesc (){
		
		// Returns 0 when the terms box is ticked and -1 with a prompt otherwise; the caller only
		// looks at the code and shows the message.
		CheckBox cb = (CheckBox)InsureActivity.this.findViewById(R.id.cbox_agree_version);
		Boolean checked = cb.isChecked();
		int retCode;
		String msg;
		if(!checked){
			retCode = -1;
			msg = "是否同意该保险条款?同意,请勾选保险条款!";
		}else{
			retCode = 0;
			msg = "同意";
		}
		RetCheckMsg retCheckMsg = new RetCheckMsg();
		retCheckMsg.setMsg(msg);
		retCheckMsg.setRetCode(retCode);
		return retCheckMsg;
	}
	
	@Override
	public void onRequestResult(int resultCode, Intent data) {
		// Only result code 0 is handled here; other codes get no response from this method.
		if (resultCode == 0) {
			this.onSuccessToInsure();
		}
	}

	private void onSuccessToInsure() {
		// Once the user confirms, the activity returns RESULT_OK with an empty intent and closes.
		new AlertDialog.Builder(this).setMessage("投保已提交成功!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						InsureActivity.this.setResult(android.app.Activity.RESULT_OK, intent);
						InsureActivity.this.finish();
					}
				}).show();
	}
}
