/*
 * Drives an Android quote-input form for car insurance: vehicle model, first registration, VIN and
 * engine number, insured person, applicant, owner, contacts, insurance dates, transfer status,
 * last-year data, driver and images. initViews wires the widgets. Clicks open picker activities
 * through startForICompResult, and each result is kept as keyed entries and objects on the clicked
 * InsLabel. The backTo* and setDataFromWeb methods refill those same entries from a saved
 * multi-quote or a car lookup, and the get* methods rebuild beans from them. checkPageBaseInfo,
 * isCanCommit and checkNull judge the entries against the required flags set by setShowInsure2_0
 * or setNormalProcess.
 */
package com.draberia.aep.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.altalix.imgmgr.activity.ImageMgrActivity;
import com.altalix.insforms.InsCompoment;
import com.altalix.insforms.InsEditEmail;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsLabelDatePick;
import com.altalix.insforms.InsPanel;
import com.altalix.insforms.InsSpinner;
import com.altalix.utils.CheckPageInputUtil;
import com.altalix.utils.InsureProcessUtils;
import com.altalix.utils.PopupWindowUtils;
import com.altalix.utils.ViewPermissionUtils;
import com.altalix.zzb.OnDataChangedLisntener;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.AgentInfoBean.Credential;
import com.draberia.aep.bean.AgentInfoBean.PersonInfo;
import com.draberia.aep.bean.Driver;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.QueryCar;
import com.draberia.aep.bean.RecentInsure;
import com.draberia.aep.bean.Supplier;
import com.draberia.aep.bean.TaxPayer;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.bean.VehicleModelInfo;
import com.draberia.aep.util.DicUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.util.ToDisplayTextUtils;
import com.draberia.aep.view.InsLabelDriverInfos;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.car.SelectCarActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteChgOnwerActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteInsureDateActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteReadPersonActivity;
import com.draberia.base.ICompForResult;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Most widget state lives as string, boolean and object entries on each InsLabel, under keys such
 * as "inputName", "isChecked", "person_info" and "VehicleInfo". Every picker result, refill,
 * getter and check goes through those keys, so a renamed key has to change in every method that
 * reads it.
 */
public class QuoteInputFragment extends QuoteBaseFragment {

	public static final String TAG = QuoteInputFragment.class.getSimpleName();

	/**
	 * Album state codes for setAlbumState, which keeps the value and forwards it to the image
	 * picker. Unlike most constants here, these are public and not final.
	 */
	public static int ALBUM_STATE_QUOTE_INPUT = 1;

	public static int ALBUM_STATE_MODIFY_MULTI = 2;

	public static int ALBUM_STATE_ADD_DETAIL_INFO = 3;

	public static int ALBUM_STATE_INSURE = 4;

	/**
	 * Keys accepted by setEnabled. "vin" toggles the VIN field, "engineNo" the engine field and
	 * "car_info" the model label; any other key does nothing.
	 */
	public static String ITEM_KEY_VIN = "vin";

	public static String ITEM_KEY_ENGINE = "engineNo";

	public static String ITEM_KEY_CAR_INFO = "car_info";

	// 车型信息的KEY
	public static final String VEHICLE_INFO_MODEL_CODE = "modelCode";
	/**
	 * VEHICLE_INFO_CAR_MODEL is the name handed to the data-change listener after a model is
	 * picked in onClickSelectCar.
	 */
	public static final String VEHICLE_INFO_MODEL_ID = "modelId";
	public static final String VEHICLE_INFO_CAR_MODEL = "carModel";

	// 影像相关
	public static final String BIND_ALBUM_ID = "BindAlbumId";

	/**
	 * getViewByCode compares against these same strings written as literals, so changing a
	 * constant here alone does not change that lookup.
	 */
	public static final String CODE_VIEW_ENGINE= "engine";
	public static final String CODE_VIEW_VIN = "vin";
	public static final String CODE_VIEW_IMAGE = "imgView";

	/**
	 * Key sent with the owner's name through onInputDataChanged whenever a change to the insured
	 * person or the owner label changes the effective owner.
	 */
	public static final String KEY_CarOwnerName = "OwnerName";

	/**
	 * Person-type codes for onClickInputPerson. With CAR_OWNER, a checked owner label passes its
	 * own stored name to the picker and, in the 2.0 flow, shapes the result text. QUOTE_PERSON is
	 * the code used for the applicant label.
	 */
	public static final int QUOTE_PERSON = 0;
	public static final int CAR_OWNER = 1 ;
	public static final int CAR_OWNER_NOTIFY = 2;

	/**
	 * Only forwarded to the car picker as the "hasVehicleTax" extra; set through setHasVehicleTax.
	 */
	boolean hasVehicleTax = false;
	/**
	 * Insurance-type flags set through setBussiTrafficTag. They pick the busiEqTraf default in
	 * initInsureDate and are sent to the date picker. They also make checkPageBaseInfo demand a
	 * start and an end date for each chosen type.
	 */
	boolean isVehicleCompulsoryIns = false;
	boolean isBussinessInsure = false;

	//是否是分光的签单
	boolean isFGPlatfrom = false;

	/**
	 * Damage-cover price forwarded unchanged to the car picker as "VehicleDemagePrice"; it is null
	 * until the setter runs.
	 */
	String vehicleDemagePrice;

	public String getVehicleDemagePrice() {
		return vehicleDemagePrice;
	}

	public void setVehicleDemagePrice(String vehicleDemagePrice) {
		this.vehicleDemagePrice = vehicleDemagePrice;
	}

	public void setHasVehicleTax(boolean hasVehicleTax) {
		this.hasVehicleTax = hasVehicleTax;
	}

	/**
	 * 设置商业险交强险的标志位
	 * @param isBussinessInsure
	 * @param isVehicleCompulsoryIns
     */
	public void setBussiTrafficTag(boolean isBussinessInsure,
			boolean isVehicleCompulsoryIns) {
		this.isBussinessInsure = isBussinessInsure;
		this.isVehicleCompulsoryIns = isVehicleCompulsoryIns;
	}

	public InsLabelImgPicker getImgPicker() {
		return mImageInsLabel;
	}

	/**
	 * 返回已选择的影像数据
	 * @return
     */
	public String getSelectedImgArrayString() {
		// An absent selection gives an empty string rather than null, so callers can store the
		// result directly.
		JSONArray array = mImageInsLabel.getSelectedImagesArray();
		return array != null ? array.toString() : "";
	}
	///////////////////////////////////////////////////////////////////////////
	// 报价输入页面的所有控件
	///////////////////////////////////////////////////////////////////////////
	InsSpinner mSpinerAvkt;
	/**
	 * Driving-region spinner. It and the driver label are hidden on the FG platform, but
	 * getVehicleInfo and getRecentInsure still read their values.
	 */
	InsSpinner mDriverRegion;
	InsLabel mSelAddress;
	//人员信息
	InsLabel mInsuredPerson, mCarOnwer, mApplicantInfo;
	// 车型信息、日期操作
	InsLabel mfirstRegisterDate;
	/**
	 * Date picker for the first-registration label. setOnDataChangeListener hands it the
	 * data-change listener, but only once it exists.
	 */
	InsLabelDatePick datepick;
	/**
	 * Besides its own driver entries, the driver label carries "insured_person", "certType_id" and
	 * "insuredNo". These are copied from the insured person whenever that person is picked or
	 * refilled.
	 */
	InsLabelDriverInfos mDriverInsLabel;
	/**
	 * Model label. Its entries carry the selected VehicleInfo plus "initCar", "plateNumber",
	 * "NewVehicleFlag", "licenseModelCode" and "is_select", which getVehicleInfo, checkNull and
	 * the car picker read back.
	 */
	InsLabel mvehicleInfo;
	// 电话、邮箱
	InsEditText mMobile;
	InsEditEmail mEmail;
	// 过户车
	InsLabel mChgOnwer;
	// 发动机号、 车架号
	InsEditText mEngineNo;
	/**
	 * VIN input. Its listeners count characters against a 17-character length and show the count
	 * as a popup while editing, or as an inline tip afterwards.
	 */
	InsEditText mVin;
	// 保险生效日期
	InsLabel mInsuredDate;

	// 上年投保公司
	InsSpinner mlastCom;

	// 影像相关
	InsLabelImgPicker mImageInsLabel;

	//行驶证相关的控件
	InsEditText mVoucherNumEt;
	/**
	 * Vehicle-certificate widgets are created only when the "CLLLPZ" permission check passes in
	 * initViews. They stay null otherwise, so every reader checks for null first.
	 */
	InsSpinner mVoucherTypeSpinner;
	InsLabel mVoucherDate;
	InsLabelDatePick mVoucherDatePick;

	/**
	 * 添加标题面板
	 */
	InsPanel insBasePanel,insVehiclePanel;
	/**
	 * Content area of the base panel; setShowInsure2_0 makes it visible.
	 */
	View baseContent;
	///////////////////////////////////////////////////////////////////////////
	// 在此页面中用到的一些变量、或对象
	///////////////////////////////////////////////////////////////////////////
	PopupWindow mPopupWindow;
	// 标识位
	private boolean mIsFcousedVin;
	/**
	 * Plate number set by setPlateNum or initCarOwnerName. The value "暂未上牌" makes checkNewCar
	 * report a new car without looking at dates.
	 */
	public String mPlateNum;
	
	/**
	 * Multi-quote id, also pushed into the image picker by initMultiQuoteInfoFromId and
	 * setmMultiQuoteId.
	 */
	String mMultiQuoteId;
	
	// 影像的AlbumId
	String mAlbumId;

	/**
	 * Last album state given to setAlbumState.
	 */
	int mAlbumState;

	// 需要解除绑定的相册ID
	String mUnBindingAlubmId;
	
	/**
	 * Progress listener. Methods call dataChange with the widget and a name only when that widget
	 * is required and holds a usable value. It may be null, so each call site checks first.
	 */
	OnDataChangedLisntener mOnDataChangedLisntener;
	
	/**
	 * Listener told about owner-name changes under KEY_CarOwnerName; while null, no one is told.
	 */
	OnInputDataChangedLisntener mOnInputDataChangedLisntener;
	
	/**
	 * 回填入险种相关的约束对象
	 */
	public Supplier.ModeItemConstraint mModeItemConstraint;

	/**
	 * initViews runs here, so every widget field stays null until this returns. Any method that
	 * touches widgets must run after it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("Fragment-->onCreateView");
		View view = inflater.inflate(R.layout.quote_input_fragment_ui, null);
		initViews(view);
		return view;
	}

	/**
	 * Sets the id on the image picker, then reads the cached JSON for this id from ZZBConfig. With
	 * no cache the form is left as it is.
	 */
	public void initMultiQuoteInfoFromId(String multiId) {
		mMultiQuoteId = multiId;
		mImageInsLabel.setMultiQuoteId(mMultiQuoteId);
		String multiQuoteCache = ZZBConfig.getInstance().get(multiId);
		if(false == TextUtils.isEmpty(multiQuoteCache)) {
			initMultiQuoteInfo(multiQuoteCache);
		}
	}

	public void initMultiQuoteInfo(String multiQuoteCache) {
		try {
			// The whole refill sits in one try. A parse failure or any throw part-way keeps the
			// fields filled so far and skips the rest.
			MultiQuoteInfo multiQuoteInfo = JSONObject.parseObject(multiQuoteCache, MultiQuoteInfo.class);
			if(multiQuoteInfo.getInsuredPersonInfoList() != null) {
				InsuredPersonInfo insuredPersoninfo = multiQuoteInfo.getInsuredPersonInfoList();
				if(insuredPersoninfo.getRow() != null) {
					backToInsuredPerson(insuredPersoninfo.getRow());
				}
			}

			// Applicant and vehicle come after the insured person because both compare their
			// person against getInsuredPerson() to decide whether to show "同被保险人".
			backToApplicantInfo(multiQuoteInfo.getApplicantInfo());
			backToVehicleInfo(multiQuoteInfo.getVehicleInfo());

			// Contacts fall back to the applicant, so the mobile and email fields get the
			// applicant's values when no separate contact exists.
			AgentInfoBean.PersonInfo contacts = multiQuoteInfo.getContactsInfo();
			if(contacts == null) {
				contacts = multiQuoteInfo.getApplicantInfo();
			}
			BackToContactsInfo(contacts);
			backToDriverInfo(multiQuoteInfo.getDriverInfoList());

			if(multiQuoteInfo.getInsureConfig() != null) {
				// Only the four dates are copied into a fresh InsureDate and no isChecked is set
				// here. backToinsureDate reads isChecked to choose between one shared date range
				// and two separate ones.
				InsureConfig insureConfig = multiQuoteInfo.getInsureConfig();
				InsureDate insureDate = new InsureDate();
				insureDate.setBusinessInsEffectDate(insureConfig.getBusinessInsEffectDate());
				insureDate.setBusinessInsInvalidDate(insureConfig.getBusinessInsInvalidDate());
				insureDate.setTrafficInsEffectDate(insureConfig.getTrafficInsEffectDate());
				insureDate.setTrafficInsInvalidDate(insureConfig.getTrafficInsInvalidDate());
				backToinsureDate(insureDate);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("Fragment-->onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("Fragment-->onStop");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("Fragment-->onAttach");
	}

	/**
	 * Runs setShowInsure2_0 on every start. Required flags, panel title and check marks are
	 * therefore reapplied after any refill done while the fragment was stopped.
	 */
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("@@##Fragment-->onStart");
		setShowInsure2_0();
	}

	/**
	 * 将保险日期重置为默认值
	 */
	public void initInsureDate() {
		//设置为初始值
		mInsuredDate.setValue("");
		// Blank entries mean onClickInsureDate sends empty strings to the date picker and
		// getInsureDate sets no dates.
		mInsuredDate.putString("insureBusinessStartDate", "");
		mInsuredDate.putString("insureBusinessEndDate", "");
		mInsuredDate.putString("trafficStartDate", "");
		mInsuredDate.putString("insureTrafficEndDate", "");
		// Shared dates are the default when both insurance types are chosen or when neither is.
		// With exactly one chosen, for example commercial only, busiEqTraf is "false".
		if((isBussinessInsure && isVehicleCompulsoryIns) || (isBussinessInsure == false && isVehicleCompulsoryIns == false)) {
			mInsuredDate.putString("busiEqTraf", "true");
		}else {
			mInsuredDate.putString("busiEqTraf", "false");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("@@##Fragment-->onResume");
	}

	//设置默认的手机号和邮箱
	public void initCantactInfo() {
		// Defaults come from the stored user profile in ZZBConfig. onActivityCreated calls this,
		// so later refills such as BackToContactsInfo or backToMobileEmail replace these values.
		String mobile = ZZBConfig.getInstance().getUseMobile();
		mMobile.setValue(mobile);
		String email = ZZBConfig.getInstance().getUseEmail();
		mEmail.setValue(email);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Fragment-->onDestroy");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("Fragment-->onActivityCreated");
		initCantactInfo();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews(View rootView) {
		// The flag comes from preferences as text and an empty value leaves it false.
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other text
		// also means false.
		String fgplatfrom = ZZBConfig.getInstance().getStringFromPrefercence("fgplatfrom");
		if(!TextUtils.isEmpty(fgplatfrom)) {
			try {
				isFGPlatfrom = Boolean.parseBoolean(fgplatfrom);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		//滑动时清除车架号输入框的焦点，事件不消费
		ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
		// Losing focus runs the VIN focus listener below, which dismisses the tip popup so it is
		// not left floating while the page scrolls. Returning false leaves the touch to the scroll
		// view.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					if(mVin.hasFocus()) {
						mVin.clearFocus();
					}
				}
				return false;
			}
		});
		mfirstRegisterDate = (InsLabel) rootView.findViewById(R.id.ins_firstRegisterDate);
		// The label gets its own date picker, and this same instance later receives the
		// data-change listener.
		datepick = new InsLabelDatePick(getActivity(), mfirstRegisterDate);
		
		mvehicleInfo = (InsLabel) rootView.findViewById(R.id.ins_label_select_car);
		// Starts as confirmed. setVehicleDataFromWeb sets it false after filling a looked-up
		// model, and checkNull refuses to go on until a pick in onClickSelectCar sets it back to
		// true.
		mvehicleInfo.putBoolean("is_select", true);
		mvehicleInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "搜选车型");
				onClickSelectCar(mvehicleInfo);
			}
		});
		
		mInsuredPerson  = (InsLabel) rootView.findViewById(R.id.ins_label_insured_person);
		// The "Title" entry is sent to the person picker. onClickInputPerson also compares it with
		// "车主信息" to decide whether to announce an owner-name change.
		mInsuredPerson.putString("Title", "被保险人信息");
		mInsuredPerson.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "被保险人信息");
				onClickInsuredPerson(mInsuredPerson);
			}
		});
		
		mCarOnwer = (InsLabel) rootView.findViewById(R.id.ins_label_car_owner);
		mCarOnwer.putString("Title", "车主信息");
		mCarOnwer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "车主信息");
				onClickInputPerson(mCarOnwer, true, CAR_OWNER);
			}
		});
		
		mApplicantInfo = (InsLabel) rootView.findViewById(R.id.ins_label_applicantInfo);
		mApplicantInfo.putString("Title", "投保人信息");
		mApplicantInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "投保人信息");
				onClickInputPerson(mApplicantInfo,  true, QUOTE_PERSON);
			}
		});
		// The applicant starts as the insured person. With "isChecked" true, getApplicantInfo
		// returns getInsuredPerson() until the user picks someone else.
		mApplicantInfo.setValue("与被保险人相同");
		mApplicantInfo.putBoolean("isChecked", true);
		
		mEngineNo = (InsEditText) rootView.findViewById(R.id.ins_edit_engineNo);
		// The engine number notifies only on losing focus with a non-empty value, and only when
		// the field is required; no format is checked.
		mEngineNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String value = mEngineNo.getValue();
				if(!hasFocus && value != null && value.length() > 0) {
					if(null != mOnDataChangedLisntener && mEngineNo.ismRequired()){
						mOnDataChangedLisntener.dataChange(mEngineNo, "mEngineNo");
					}
				}
			}
		});
		// Stays false until the VIN first gains focus. Text set by code before that, such as
		// refills or lookups, therefore does not open tip popups through the text watcher.
		mIsFcousedVin = false;
		mVin = (InsEditText) rootView.findViewById(R.id.ins_edit_vin);
		mVin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Characters still missing from 17: a 12-character value gives 5, and a full one
				// gives 0.
				int canInputLen = 17 - mVin.getValue().length();
				if(b) {
					//获取焦点的时候,弹出提示内容
					mVin.setTips(null);
					String tips = null;
					if(canInputLen == 0) {
						tips = String.format("很棒,输入完成了");
					}else {
						tips = String.format("车架号一般为17位，您还可输入%d位", canInputLen);
					}
					// The popup is only shown while the fragment is visible, and onHiddenChanged
					// dismisses it when the fragment is hidden.
					if(isVisible()) {
						mPopupWindow = PopupWindowUtils.setInputTips(getActivity(), mPopupWindow, mVin, tips, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
					}
					if (!mIsFcousedVin) {
						mIsFcousedVin = true;
					}
				}else {
					// On leaving the field the popup goes away. A short VIN keeps a red inline
					// tip; 15 characters, for example, give a remaining count of 2.
					if(mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					if(canInputLen > 0){
						String tips = String.format("车架号一般为17位，您还可输入%d位", canInputLen);
						//文本形式提示,红色
						mVin.setTips(tips, Color.RED);
					}else {
						mVin.setTips(null);
					}
				}
			}
		});

		mVin.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Ignored until the field has been focused once. After that, every edit refreshes
				// the popup count.
				if(mIsFcousedVin) {
					/**
					 * 监听数据变化，实时控制弹出窗口
					 */
					int canInputLen = 17 - mVin.getValue().length();
					// Only reaching exactly 17 characters clears the inline tip and notifies the
					// listener. Leaving the field never notifies for the VIN.
					if(canInputLen == 0) {
						if(isVisible()) {
							String tips = String.format("很棒,输入完成了");
							mPopupWindow = PopupWindowUtils.setInputTips(getActivity(), mPopupWindow, mVin, tips, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
						}
						mVin.setTips(null);
						//如果mVin为必填项目,那么刷新完成进度条
						if(mOnDataChangedLisntener != null && mVin.ismRequired()) {
							mOnDataChangedLisntener.dataChange(mVin, "mVin");
						}
					}else {
						String tips = String.format("车架号一般为17位，您还可输入%d位", canInputLen);
						if(isVisible()) {
							mPopupWindow = PopupWindowUtils.setInputTips(getActivity(), mPopupWindow, mVin, tips, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
						}
					}
				}
			}
		});

		// The mobile number is checked on blur with CheckPageInputUtil.isCellphone. A bad number
		// shows an error and skips the listener, while an empty one does nothing.
		mMobile = (InsEditText) rootView.findViewById(R.id.ins_edit_mobile);
		mMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String value = mMobile.getValue();
				if(!hasFocus && value != null && value.length() > 0) {
					if(!CheckPageInputUtil.isCellphone(value)) {
						mMobile.setError("手机号码格式不正确");
					} else {
						if(null != mOnDataChangedLisntener && mMobile.ismRequired()){
							mOnDataChangedLisntener.dataChange(mMobile, "mMobile");
						}
					}
				}
			}
		});
		mEmail = (InsEditEmail) rootView.findViewById(R.id.ins_edit_email);
		// Same pattern as the mobile field, using CheckPageInputUtil.isEmail; an empty email is
		// allowed here and in checkPageBaseInfo.
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String value = mEmail.getValue();
				if(!hasFocus && value != null && value.length() > 0) {
					if(!CheckPageInputUtil.isEmail(value)) {
						mEmail.setError("邮件格式不正确");
					} else {
						if(null != mOnDataChangedLisntener && mEmail.ismRequired()){
							mOnDataChangedLisntener.dataChange(mEmail, "mEmail");
						}
					}
				}
			}
		});
		// Insurance-date label. Its entries hold the four dates and busiEqTraf, written by
		// onClickInsureDate, initInsureDate and backToinsureDate and read by getInsureDate.
		mInsuredDate = (InsLabel) rootView.findViewById(R.id.ins_label_insureDate);
		mInsuredDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "保险生效日期");
				onClickInsureDate(mInsuredDate);
			}
		});
		
		mSpinerAvkt = (InsSpinner) rootView.findViewById(R.id.ins_spinner_avkt);
		mDriverRegion = (InsSpinner) rootView.findViewById(R.id.ins_spinner_driverRegion);
		mChgOnwer = (InsLabel) rootView.findViewById(R.id.ins_label_chgOwner);
		mChgOnwer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickChgOnwer(mChgOnwer);
			}
		});

		//增加驾驶员信息
		mDriverInsLabel = (InsLabelDriverInfos)rootView.findViewById(R.id.ins_label_driver);
		// On the FG platform the driving region and driver info are hidden, and onClickSelectCar
		// also demands a register date first.
		if(isFGPlatfrom) {
			mDriverRegion.setVisibility(View.GONE);
			mDriverInsLabel.setVisibility(View.GONE);
		}

		mlastCom = (InsSpinner) rootView.findViewById(R.id.ins_spinner_last_com);
		insBasePanel = (InsPanel)rootView.findViewById(R.id.liner_baseInfo);
		baseContent = rootView.findViewById(R.id.liner_baseinfo_content);
		insBasePanel.initClick(baseContent);

		insVehiclePanel = (InsPanel)rootView.findViewById(R.id.liner_verhicleInfo);
		View vehicleContent = rootView.findViewById(R.id.liner_vehicleinfo_content);
		insVehiclePanel.initClick(vehicleContent);

		InsPanel insOtherPanel = (InsPanel)rootView.findViewById(R.id.liner_otherInfos);
		View otherContent = rootView.findViewById(R.id.linear_otherinfo_content);
		insOtherPanel.initClick(otherContent);


		mImageInsLabel = (InsLabelImgPicker) rootView.findViewById(R.id.ins_label_image_info);
		//判断是否需要显示行驶证
		boolean isVehicleCert = ViewPermissionUtils.checkPermission("CLLLPZ");
		// The certificate section sits in a ViewStub, which must be inflated before its children
		// can be found with findViewById. It is inflated only when the permission check passes.
		if(isVehicleCert) {
			ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewStub_vehicle_cert);
			viewStub.inflate();
			mVoucherNumEt = (InsEditText) rootView.findViewById(R.id.ins_edit_voucherNum);
			mVoucherTypeSpinner = (InsSpinner) rootView.findViewById(R.id.ins_spinner_voucherType);
			mVoucherDate = (InsLabel) rootView.findViewById(R.id.ins_label_voucherDate);
			mVoucherDatePick = new InsLabelDatePick(getActivity(), mVoucherDate);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Dismisses the VIN tip popup when the fragment is hidden, so it does not stay over
		// whatever replaces it.
		if(hidden && mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	/**
	 * 影像相关
	 */
	public void showCantChangeImageTips() {
		// Shows an information dialog whose only button closes it; nothing else changes.
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setTitle("温馨提示");
		dlg.setMessage("该相册已绑定，不能修改");
		dlg.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}
	
	/**
	 * Lets the user unbind or replace the album bound to a label; the album id lives on the label
	 * under BIND_ALBUM_ID.
	 */
	public void showUpdateImageTips(final InsLabel insLabel, final String albumdId) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setTitle("温馨提示");
		dlg.setMessage("您已经选择了影像，现在是想删除绑定的影像还是重新选择绑定的影像？");
		dlg.setPositiveButton("删除影像", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the first bound id is kept for unbinding. Deleting and reselecting several
				// times still unbinds the album that was bound at the start, and
				// getUnBindingAlubmId hands that id out.
				if(null == mUnBindingAlubmId || mUnBindingAlubmId.length() == 0) {
					mUnBindingAlubmId = insLabel.getString(BIND_ALBUM_ID);
				}
				insLabel.remove(BIND_ALBUM_ID);
				insLabel.remove("albumName");
				insLabel.setValue("");
			}
		});
		
		dlg.setNegativeButton("重新选择", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				jumpjumpImageIndex(insLabel);
			}
		});
		
		dlg.show();
	}

	/**
	 * Decides new-car status. The plate "暂未上牌" wins, and an empty register date means not new.
	 * Otherwise the car is new when it was registered at most 270 days ago.
	 */
	public boolean checkNewCar() {
		if(!TextUtils.isEmpty(mPlateNum) && "暂未上牌".equals(mPlateNum)) {
			return true;
		}
		String firstRegisterDate = mfirstRegisterDate.getValue();
		if(TextUtils.isEmpty(firstRegisterDate)) {
			return false;
		}
		Date registDate = null;
		Date today = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			registDate = simpleDateFormat.parse(firstRegisterDate);
			// Today is formatted and then reparsed, so both dates sit at midnight and the
			// difference comes out in whole days.
			String todayString = simpleDateFormat.format(new Date());
			today = simpleDateFormat.parse(todayString);
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Divides milliseconds by 86,400,000 per day. A car registered 270 days ago gives 270 and
		// counts as new; 271 days does not.
		long dis = (today.getTime() - registDate.getTime()) / (1000l*60*60*24);
		Log.w("checknewCar", "@@##checkNewCar:" + dis);
		//初登日期超过270天不算新车
		if(dis > 270) {
			return false;
		}
		return true;
	}
	/**
	 * Opens the image manager with state 2 and, on success, binds the chosen album's id and name
	 * to the label.
	 */
	public void jumpjumpImageIndex(final InsLabel insLabel) {
		if(null != insLabel) {
			Intent intent = new Intent(getActivity(), ImageMgrActivity.class);
			intent.putExtra("State", 2);
			insLabel.startForICompResult(intent, new ICompForResult() {
				@Override
				public void onResult(int resultCode, Intent data) {
					if(resultCode == Activity.RESULT_OK) {
						// The old id is captured before it is overwritten below, so it can still
						// be unbound later.
						if(null == mUnBindingAlubmId || mUnBindingAlubmId.length() == 0) {
							mUnBindingAlubmId = insLabel.getString(BIND_ALBUM_ID);
						}
						
						String albumId = data.getStringExtra("AlbumdId");
						// Choosing the same album that was queued for unbinding cancels the
						// unbinding. For example, binding A, deleting it, then choosing A again
						// leaves nothing to unbind.
						if (null != mUnBindingAlubmId && null != albumId && albumId.equals(mUnBindingAlubmId)) {
							// 不需要删除
							mUnBindingAlubmId = null;
						}

						String albumName = data.getStringExtra("albumName");
						insLabel.putString(BIND_ALBUM_ID, albumId);
						insLabel.putString("albumName", albumName);
						insLabel.setValue(albumName);
					}
					
				}
			});
		}
	}
	/**
	 * 获取车主信息，与被保险人相同时取被保险人
	 * @return
     */
	public AgentInfoBean.PersonInfo getCarOwner() {
		// The "isChecked" default is true, so a label that was never set counts as the insured
		// person. An unchecked owner returns its stored PersonInfo, or null if none is stored.
		AgentInfoBean.PersonInfo ownerInfo  = null;
		if(mCarOnwer.getBoolean("isChecked", true)) {
			ownerInfo = getInsuredPerson();
		} else {
			Object carOnwerObject = mCarOnwer.getObject("person_info");
			if(null != carOnwerObject && carOnwerObject instanceof AgentInfoBean.PersonInfo) {
				ownerInfo = (AgentInfoBean.PersonInfo) carOnwerObject;
			}
		}
		return ownerInfo;
  	}
	/**
	 * 点击车型信息选择车型
	 */
	public void onClickSelectCar(final InsLabel insLabel) {
		//分光的签单，不选择汽车初登日期就无法选择车型
		if(isFGPlatfrom) {
			// On the FG platform the picker needs a register date first; a toast explains this and
			// nothing opens.
			String firstRegistDate = mfirstRegisterDate.getValue();
			if(TextUtils.isEmpty(firstRegistDate)) {
				Toast.makeText(getActivity(), "请输入初登日期，再选择车型", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(null != insLabel) {
			Intent intent = new Intent(getActivity(), SelectCarActivity.class);
			// The owner comes from getCarOwner, so a same-as-insured owner uses the insured
			// person's credential.
			AgentInfoBean.PersonInfo carOwner = getCarOwner();
			if(carOwner != null) {
				AgentInfoBean.Credential credential = carOwner.getCredential();
				String type = credential != null ? credential.getCertType() : null;
				// For cert type "66" the owner's certificate number goes to the car picker as
				// carOwnerSocialCode; without a credential nothing is added.
				if("66".equals(type)){
					//证件类型为66时带上车主的证件号
					String code = credential.getCertNumber();
					if(!TextUtils.isEmpty(code)) {
						intent.putExtra("carOwnerSocialCode", code);
					}
				}
			}
			// The picker also gets the new-car result, the tax flag and the damage price; none of
			// these change the label.
			intent.putExtra("isNewCar", checkNewCar());
			//车船税开关
			intent.putExtra("hasVehicleTax", hasVehicleTax);
			//车损险价格
			intent.putExtra("VehicleDemagePrice", vehicleDemagePrice);
			Log.i(TAG, "@@##modelCode:" + insLabel.getValue() + " " + insLabel.getString("initCar"));
			// A previous pick is reopened by sending "initCar" as both the initCar and the
			// ModelCode extra.
			String model = insLabel.getString("initCar");
			if(!TextUtils.isEmpty(model)) {
				intent.putExtra("initCar", model);
				intent.putExtra("ModelCode", model);
			}

			Object vehicleInfo = insLabel.getObject("VehicleInfo");
			// When a VehicleInfo is stored, ModelCode is overwritten with the label's shown text
			// and the object itself is passed. This block must therefore stay after the initCar
			// extras.
			if(vehicleInfo != null) {
				intent.putExtra("ModelCode", insLabel.getValue());
				intent.putExtra("VehicleInfo_object", (VehicleInfo) vehicleInfo);
				intent.putExtra("VehicleInfo", true);
			}
			insLabel.startForICompResult(intent, new ICompForResult() {
				
				@Override
				public void onResult(int resultCode, Intent data) {
					if(resultCode == Activity.RESULT_OK) {
						// Any successful pick marks the model as confirmed, undoing the false set
						// after a lookup fill.
						mvehicleInfo.putBoolean("is_select", true);
						String vehicleInfoJsonString = data.getExtras().getString("VehicleInfo_Select");
						Log.i(TAG, "select vehicle:" + vehicleInfoJsonString);
						// The picker returns the vehicle as JSON under "VehicleInfo_Select", which
						// fastjson parses into a VehicleInfo.
						VehicleInfo vehicleInfo = JSONObject.parseObject(vehicleInfoJsonString, VehicleInfo.class);
						VehicleModelInfo model = vehicleInfo.getVehicleModelInfo();
						
						insLabel.putObject("VehicleInfo", vehicleInfo);
						String modelId = model.getModelId();
						//执行显示
						String licenseModelCode = vehicleInfo.getLicenseModelCode();
						String text = licenseModelCode;
						// A model id of "-1" adds a second line, "手动输入车型". getModelName later
						// strips that suffix before the model is sent out.
						if(modelId != null && modelId.equals("-1")){
							text =  licenseModelCode + "<br/>" + "手动输入车型";
						}
						// The licence model code is stored as "initCar", so the next time the
						// picker opens it starts from this model.
						insLabel.putString("initCar", licenseModelCode);
						insLabel.setValue(Html.fromHtml(text));
						if(null != mOnDataChangedLisntener && insLabel.ismRequired()){
							mOnDataChangedLisntener.dataChange(insLabel, VEHICLE_INFO_CAR_MODEL);
						}
					}
				}
			});
		}
	}

	/**
	 * Opens the person picker for the insured person. It passes the constraint list, any stored
	 * PersonInfo, and whichever of the label's name and certificate entries are non-empty.
	 */
	public void onClickInsuredPerson(final InsLabel insLabel) {
		if(null != insLabel) {
			Intent intent = new Intent(getActivity(), QuoteReadPersonActivity.class);
			intent.putExtra("Title", insLabel.getString("Title"));
			//进入页面携带的约束条件
			if(mModeItemConstraint != null) {
				intent.putParcelableArrayListExtra("key_Constraint_Items", mModeItemConstraint.quote);
			}
			Object object = insLabel.getObject("person_info");
			if(null != object && object instanceof AgentInfoBean.PersonInfo) {
				intent.putExtra("person_info", (Serializable)object);
			}
			// The insured person has no "same as" option, so the picker is always told unchecked.
			intent.putExtra("isChecked", false);

			String insuredName = insLabel.getString("inputName");
			String insuredCertType = insLabel.getString("inputType");
			String insuredCertTypeID = insLabel.getString("certTypeID");
			String insuredNo = insLabel.getString("inputNo");
			
			if(null != insuredName && !"".equals(insuredName)) {
				intent.putExtra("inputName", insuredName);
			}
			if(null != insuredCertType && !"".equals(insuredCertType)) {
				intent.putExtra("inputType", insuredCertType);
			}
			if(null != insuredCertTypeID && !"".equals(insuredCertTypeID)) {
				intent.putExtra("certTypeID", insuredCertTypeID);
			}
			if(null != insuredNo && !"".equals(insuredNo)) {
				intent.putExtra("inputNo", insuredNo);
			}
			
			insLabel.startForICompResult(intent, new ICompForResult() {
				@Override
				public void onResult(int resultCode, Intent data) {
					if(resultCode == Activity.RESULT_OK) {
						// A returned PersonInfo replaces the stored one, and its name plus
						// certificate name and number become the label text.
						Serializable object =  data.getSerializableExtra("person_info");
						if(null != object && object instanceof AgentInfoBean.PersonInfo) {
							AgentInfoBean.PersonInfo personInfo = (AgentInfoBean.PersonInfo)object;
							Log.w(TAG, "@@## the insure person:" + JSONObject.toJSONString(personInfo));
							insLabel.putObject("person_info", personInfo);
							String insuredName = personInfo.getPersonName();
							Credential credential = personInfo.getCredential();
							String insuredCertName = credential!=null?personInfo.getCredential().getCertName():"";
							String insuredNo = credential!=null?personInfo.getCredential().getCertNumber():"";
							String certType = credential!=null?credential.getCertType():"";
							String authority = personInfo.getAuthority();
							String validStart = personInfo.getValidStart();
							String validEnd = personInfo.getValidEnd();
							String  address = personInfo.getAddress();

							String displayText = insuredName + "<br/>" + insuredCertName + " " + insuredNo;

							insLabel.setValue(Html.fromHtml(displayText));
							//同步更新被保险人和驾驶员信息
							mDriverInsLabel.putString("insured_person", insuredName);
							// The driver label gets the same name and certificate, so its own form
							// can start from the insured person.
							mDriverInsLabel.putString("certType_id", certType);
							mDriverInsLabel.putString("insuredNo", insuredNo);

							insLabel.putString("insured_person", insuredName);
							insLabel.putString("certType_id", certType);
							insLabel.putString("insuredNo", insuredNo);

							if(null != mOnInputDataChangedLisntener) {
								//当车主和被保险人一致的时候,判断投保名单车主选项，
								if(mCarOnwer.getBoolean("sameIdNo", false) && mCarOnwer.getBoolean("isChecked", false)) {
									//车主之前与被保险人信息一致，现在被保险人发生了变化，
									// 那么车主发生了变化，需要更改车主的值
									String carOwnerName = mCarOnwer.getString("inputName");
									if(carOwnerName != null && !insuredName.equals(carOwnerName)) {
										//设置为false
										mCarOnwer.putBoolean("sameIdNo", false);
										// The owner is now a different person, so both flags drop
										// and the label shows the old owner name with no
										// certificate.
										mCarOnwer.putBoolean("isChecked", false);
										mCarOnwer.setValue(carOwnerName+"\r\n证件为空");
									}
								}
								//被保险人信息被更新,那么其车主信息也被更新
								if(mCarOnwer.getBoolean("isChecked", false)) {
									// While the owner is still the same as the insured person, the
									// new insured name is announced as the owner's name.
									mOnInputDataChangedLisntener.onInputDataChanged(KEY_CarOwnerName, insuredName);
								}
							}
						}
					}
					// This sits outside the RESULT_OK check, so a required label also notifies
					// when the picker is cancelled.
					if(null != mOnDataChangedLisntener  && insLabel.ismRequired()){
						mOnDataChangedLisntener.dataChange(insLabel, "mInsuredPerson");
					}
				}
			});
		}
	}

	/**
	 * 点击投保人和车主信息，如果是点击投保人信息
	 */
	public void onClickInputPerson(final InsLabel insLabel, boolean isInit, final int type) {
		// Three paths build the picker request. isInit false, used by the mismatch dialogs, sends
		// only the label's name and certificate type. A checked label sends isChecked true.
		// Otherwise the stored person and its entries are sent.
		if(null != insLabel) {
			Intent intent = new Intent(getActivity(), QuoteReadPersonActivity.class);
			intent.putExtra("Title", insLabel.getString("Title"));
			String name;
			String certType;
			String noId;
			if(!isInit){
				name = insLabel.getString("inputName");
				certType = insLabel.getString("certTypeID");
				intent.putExtra("isChecked", false);
				if(null != name || !"".equals(name)) {
					intent.putExtra("inputName", name);
				}
				if(null != certType || !"".equals(certType)) {
					intent.putExtra("certTypeID", certType);
				}
			} else if (insLabel.getBoolean("isChecked", false)) {
				//如果是车主信息，
				if (type == CAR_OWNER) {
					//如果是车主,直接拿姓名
					name = getCarOwnerName();
					// A checked owner still sends its own stored name, taken from getCarOwnerName.
					intent.putExtra("inputName",name);
				} else if (type == QUOTE_PERSON && getInsuredPerson() != null
						&& getInsuredPerson().getCredential() != null) {
					getInsuredPersonName();
					getInsuredPerson().getCredential().getCertType();
					getInsuredPerson().getCredential().getCertNumber();
				}
				intent.putExtra("isChecked", true);
			} else {
				// 取出投保人信息
				Object object = insLabel.getObject("person_info");
				// Unchecked path: the stored PersonInfo, if any, goes along with the label's name,
				// certificate type and number.
				if(null != object && object instanceof AgentInfoBean.PersonInfo) {
					AgentInfoBean.PersonInfo personInfo = (AgentInfoBean.PersonInfo)object;
					intent.putExtra("person_info", personInfo);
				}
				name = insLabel.getString("inputName");
				certType = insLabel.getString("certTypeID");
				noId = insLabel.getString("inputNo");
				intent.putExtra("isChecked", false);
				if(null != name || !"".equals(name)) {
					intent.putExtra("inputName", name);
				}
				if(null != certType || !"".equals(certType)) {
					intent.putExtra("certTypeID", certType);
				}
				if(null != noId || !"".equals(noId)) {
					intent.putExtra("inputNo", noId);
				}
			}
			
			insLabel.startForICompResult(intent, new ICompForResult() {
				@Override
				public void onResult(int resultCode, Intent data) {
					if(resultCode == Activity.RESULT_OK) {
						// The returned flag is stored first, so the owner-name event below reads
						// the new value.
						boolean isChecked = data.getBooleanExtra("isChecked", false);
						String ownerName;
						insLabel.putBoolean("isChecked", isChecked);
						if (isChecked) {
							// In the 2.0 flow, a same-as-insured owner shows its own stored name
							// with "证件与被保人一致". Every other checked result shows "与被保险人相同".
							if (InsureProcessUtils.isInsure2_0() && type == CAR_OWNER) {
								String ownerName1 = insLabel.getString("inputName");
								insLabel.setValue(ownerName1 + "\r\n证件与被保人一致");
							} else {
								insLabel.setValue("与被保险人相同");
							}
						} else {
							Serializable object =  data.getSerializableExtra("person_info");
							if (null != object && object instanceof AgentInfoBean.PersonInfo) {
								AgentInfoBean.PersonInfo personInfo = (AgentInfoBean.PersonInfo) object;
								Log.w(TAG, "@@## the insure person:" + JSONObject.toJSONString(personInfo));
								// A different person is stored under "person_info" and shown as
								// name, certificate name and number.
								insLabel.putObject("person_info", personInfo);
								ownerName = personInfo.getPersonName();
								Credential credential = personInfo.getCredential();
								String ownerTypeName = credential != null ? credential.getCertName() : "";
								String personNo = credential != null ? credential.getCertNumber() : "";
								String certType = credential != null ? credential.getCertType() : "";
								String authority = personInfo.getAuthority();
								String validStart = personInfo.getValidStart();
								String validEnd = personInfo.getValidEnd();
								String address = personInfo.getAddress();
								String displayText = ownerName + "<br/>" + ownerTypeName + "  " + personNo;
								insLabel.setValue(Html.fromHtml(displayText));
								if (null != mOnDataChangedLisntener && insLabel.ismRequired()) {
									mOnDataChangedLisntener.dataChange(insLabel, "mCarOnwer");
								}
							}
						}

						//如果是车主的信息修改，那么发送修改车主的消息
						String title = insLabel.getString("Title");
						if(null != title && title.equals("车主信息") && null != mOnInputDataChangedLisntener) {
							boolean isKeepSame = insLabel.getBoolean("isChecked", true);
							if(isKeepSame) {
								ownerName = getInsuredPersonName();
							} else {
								ownerName = insLabel.getString("inputName");
							}
							mOnInputDataChangedLisntener.onInputDataChanged(KEY_CarOwnerName, ownerName);
						}
					}
				}
			});
		}	
	}
	/**
	 * Opens the date picker with the insurance-type flags, the four stored dates and busiEqTraf,
	 * which defaults to "true" when nothing is stored.
	 */
	public void onClickInsureDate(final InsLabel insLabel) {
		if(null != insLabel) {
			Intent intent = new Intent(getActivity(), QuoteInsureDateActivity.class);
			intent.putExtra("isBussinessInsure", isBussinessInsure);
			intent.putExtra("isVehicleCompulsoryIns", isVehicleCompulsoryIns);
			String tTrafficStartDate = insLabel.getString("trafficStartDate");
			String trafficEndDate = insLabel.getString("insureTrafficEndDate");
			String businessStartDate = insLabel.getString("insureBusinessStartDate");
			String businessEndDate = insLabel.getString("insureBusinessEndDate");

			if(null != tTrafficStartDate || !"".equals(tTrafficStartDate)) {
				intent.putExtra("trafficStartDate", tTrafficStartDate);
			}
			if(null != trafficEndDate || !"".equals(trafficEndDate)) {
				intent.putExtra("insureTrafficEndDate", trafficEndDate);
			}
			if(null != businessStartDate || !"".equals(businessStartDate)) {
				intent.putExtra("insureBusinessStartDate", businessStartDate);
			}
			
			if(null != businessEndDate || !"".equals(businessEndDate)) {
				intent.putExtra("insureBusinessEndDate", businessEndDate);
			}

			String equle = insLabel.getString("busiEqTraf");
			if(equle != null && equle.length() != 0) {
				intent.putExtra("busiEqTraf", equle);
			}else {
				intent.putExtra("busiEqTraf", "true");
			}
			insLabel.startForICompResult(intent, new ICompForResult() {

				@Override
				public void onResult(int resultCode, Intent data) {
					if(resultCode == Activity.RESULT_OK) {
						// Returned dates and busiEqTraf replace the stored entries exactly as
						// given; the label then shows them through getInsuredTextValue.
						String trafficStartDate = data.getStringExtra("trafficStartDate");
						String trafficEndDate = data.getStringExtra("insureTrafficEndDate");
						String businessStartDate = data.getStringExtra("insureBusinessStartDate");
						String businessEndDate = data.getStringExtra("insureBusinessEndDate");
						String isEqule = data.getStringExtra("busiEqTraf");

						insLabel.putString("trafficStartDate", trafficStartDate);
						insLabel.putString("insureTrafficEndDate", trafficEndDate);
						insLabel.putString("insureBusinessStartDate", businessStartDate);
						insLabel.putString("insureBusinessEndDate", businessEndDate);
						insLabel.putString("busiEqTraf", isEqule);

						String displayText = getInsuredTextValue(trafficStartDate, trafficEndDate, businessStartDate, businessEndDate);
						insLabel.setValue(Html.fromHtml(displayText));
						if(null != mOnDataChangedLisntener && insLabel.ismRequired()){
							mOnDataChangedLisntener.dataChange(insLabel, "mInsuredDate");
						}
					}
				}
			});
		}
	}

	/**
	 * Builds small HTML: a traffic line only when its start is non-empty, then a commercial line
	 * only when its start is non-empty. With both present and dates S and E, the result is
	 * "<small>交强险  S零时至E二十四时<br/>商业险  S零时至E二十四时</small>".
	 */
	private String getInsuredTextValue(String trafficStartDate, String trafficEndDate, String businessStartDate, String businessEndDate) {
		StringBuilder display = new StringBuilder("<small>");
		if (!TextUtils.isEmpty(trafficStartDate)) {
			display.append("交强险  ").
					append(getDisplayDateFormat(trafficStartDate, trafficEndDate)).append("<br/>");
		}
		if (!TextUtils.isEmpty(businessStartDate)) {
			display.append("商业险  ").append(getDisplayDateFormat(businessStartDate, businessEndDate));
		}
		display.append("</small>");
		return display.toString();
	}

	/**
	 * Joins the two dates as start + "零时至" + end + "二十四时", and returns null when either date is
	 * null.
	 */
	public String getDisplayDateFormat(String startDate, String endDate){
		String s = null;
		if(startDate != null && endDate != null){
			StringBuffer sb = new StringBuffer();
			sb.append(startDate);
			sb.append("零时至");
			sb.append(endDate);
			sb.append("二十四时");
			s = sb.toString();
		}
		return s;
	}

	public void onClickChgOnwer(final InsLabel insLabel) {
		if(null != insLabel) {
			Intent intent = new Intent(getActivity(), QuoteChgOnwerActivity.class);
			// A label showing "否" reopens as no transfer. Any other value reopens as a transfer,
			// with the stored date if there is one.
			if(mChgOnwer.getValue() != null && mChgOnwer.getValue().equals("否")) {
				intent.putExtra("chgOwnerFlag", false);
			} else {
				String chgOwnerDate = mChgOnwer.getString("chgOwnerDate");
				if(null != chgOwnerDate) {
					intent.putExtra("chgOwnerDate", chgOwnerDate);
				}
				intent.putExtra("chgOwnerFlag", true);
			}
			insLabel.startForICompResult(intent, new ICompForResult() {
				
				@Override
				public void onResult(int resultCode, Intent data) {
					if(resultCode == Activity.RESULT_OK) {
						// A transfer shows "是" with its date and stores both; no transfer stores
						// false and shows "否".
						boolean chgFlag = data.getBooleanExtra("chgOwnerFlag", false);
						if(chgFlag) {
							String chgDate = data.getStringExtra("chgOwnerDate");
							String display = "是<br/>过户日期:" + chgDate;
							mChgOnwer.setValue(Html.fromHtml(display));
							mChgOnwer.putString("chgOwnerDate", chgDate);
							mChgOnwer.putBoolean("chgOwnerFlag", true);
						} else {
							mChgOnwer.putBoolean("chgOwnerFlag", false);
							mChgOnwer.setValue("否");
						}
					}
				}
			});
		}
	}

	/**
	 * Returns false and shows a dialog only for 1 to 16 characters; empty values and 17 or more
	 * pass. The user's answer arrives later, so the result does not depend on it, and "重新填写" just
	 * refocuses the VIN.
	 */
	public boolean checkInputVin() {
		boolean checkPass = true;
		String value = mVin.getValue();
		if(value.length() > 0 && value.length() < 17) {
			checkPass = false;
			AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
			dlg.setTitle("温馨提示");
			dlg.setMessage("您输入的车架号不足17位，是否再检查一下？");
			dlg.setPositiveButton("就是这样，没错", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			dlg.setNegativeButton("重新填写", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mVin.requestFocus();
				}
			});
			dlg.show();
		}
		return checkPass;
	}

	/**
	 * 上年投保相关信息
	 * @return
     */
	public RecentInsure getRecentInsure() {
		// Reads the three spinner values as they stand, with no checks.
		RecentInsure recentInsure = new RecentInsure();
		recentInsure.setAvkt(mSpinerAvkt.getSelectedValue());
		recentInsure.setDrivingRegion(mDriverRegion.getSelectedValue());
		recentInsure.setLastComId(mlastCom.getSelectedValue());

		return recentInsure;
	}
	public DriverPersonInfo getDriver() {
		return mDriverInsLabel.getDriver();
	}
	/**
	 * 根据车主信息生成纳税人
	 * @return
     */
	public TaxPayer getTaxpayer() {
		// The taxpayer is derived from the owner in getVehicleInfo(), which rebuilds the whole
		// vehicle from the form. Without a credential, only the name is set.
		TaxPayer taxpayer = new TaxPayer();
		PersonInfo personinfo = getVehicleInfo().getOwnerInfo();
		if(personinfo != null) {
			if(personinfo.getCredential() != null) {
				taxpayer.setCertNumber(personinfo.getCredential().getCertNumber());
				taxpayer.setCertType(personinfo.getCredential().getCertType());
			}
			taxpayer.setName(personinfo.getPersonName());
		}
		return taxpayer;
	}
	/**
	 * 驾驶员信息
	 * @param driverInfo
	 */
	public void backToDriverInfo(DriverPersonInfo driverInfo) {
		/**
		 * 驾驶员信息的回填
		 */
		if(null != driverInfo && null != driverInfo && null != driverInfo.getRow() &&
				driverInfo.getRow().size() != 0) {
			// Driver data is stored as JSON under "driverInfos" and shown as text. A null value or
			// an empty row list leaves the label unchanged.
			String driversObjStr = JSONObject.toJSONString(driverInfo);
			mDriverInsLabel.putString("driverInfos", driversObjStr);
			String displayText = ToDisplayTextUtils.fromDriverPersonInfo(driverInfo);
			mDriverInsLabel.setValue(displayText);
		}
	}
	public void setPlateNum(String plateNum) {
		// A null plate is ignored, so an earlier plate stays.
		if(null != plateNum) {
			mvehicleInfo.putString("plateNumber", plateNum);
			mPlateNum = plateNum;
		}
	}
	// 车型信息 
	public void setExtraInitCar(String model){
		// Skips null and the literal "{}". Any other value becomes "initCar" for the next model
		// pick.
		if(null != model && !model.equals("{}")){
			if(mvehicleInfo != null){
				mvehicleInfo.putString("initCar", model);
			}
		}
	}
	
	/**
	 * Refills the form from a VehicleInfo and rewrites the passed object itself. Model code, id,
	 * brand model, comment, passenger count and replacement value are set before the object is
	 * shown.
	 */
	public void backToVehicleInfo(final VehicleInfo vehicleInfo) {
		if(null != vehicleInfo) {
			if(null != mvehicleInfo) {
				VehicleModelInfo vehicleModelInfo = vehicleInfo.getVehicleModelInfo();
				mvehicleInfo.putObject("VehicleInfo", vehicleInfo);
				
				String licenseCode = null;
				String modeId = null;
				
				if(vehicleModelInfo != null) {
					//得到车型信息
					licenseCode = vehicleModelInfo.getLicenseModelCode();
					// The display code falls back from licence model code to model code, then to
					// brand.
					if(TextUtils.isEmpty(licenseCode)) {
						licenseCode = vehicleModelInfo.getModelCode();
						if(TextUtils.isEmpty(licenseCode)) {
							//如果为空，那么取品牌
							licenseCode = vehicleModelInfo.getBrand();
						}
					}
					//车型ID，当为手动录入得时候,-1
					modeId = vehicleModelInfo.getModelId();
					
					// The chosen code is written into licence model code, model code and brand
					// model alike, so all three read the same afterwards.
					vehicleInfo.setLicenseModelCode(licenseCode);
					
					vehicleInfo.setModelId(modeId);
					//车型代码
					vehicleInfo.setModelCode(licenseCode);
					//品牌型号
					vehicleInfo.setBrandModel(licenseCode);
					//备注
					vehicleInfo.setComment(vehicleModelInfo.getUserRemark());				
				}
								
				vehicleInfo.setRatedPassenger(vehicleInfo.getRatedPassengerCapacity());
				// The user's replacement value is used only when the vehicle has none. Otherwise,
				// when model info exists, the model's value replaces the vehicle's; a vehicle
				// holding 100000 with a model holding 90000 ends with 90000.
				if(vehicleInfo.getReplacementValue() == null && vehicleInfo.getUserReplacementValue() != null) {
					vehicleInfo.setReplacementValue(vehicleInfo.getUserReplacementValue());
				}else if(vehicleModelInfo != null) {
					vehicleInfo.setReplacementValue(vehicleModelInfo.getReplacementValue());
				}
				//显示信息
				if(TextUtils.isEmpty(licenseCode)) {
					//如果平台没有返回licenseCode这个字段
					licenseCode = vehicleInfo.getModelCode();
					// Without model info, the code falls back to the vehicle's model code and then
					// to its Chinese brand name.
					if(TextUtils.isEmpty(licenseCode)) {
						licenseCode = vehicleInfo.getBrandCN();
					}
				}

				String text = licenseCode;
				// For model id "-1" the label shows the code plus "手动输入车型", but only when the code
				// is neither null nor "{}". Otherwise that branch leaves the label text unchanged.
				if(modeId != null && modeId.equals("-1")){
					//显示的列表是手动输入车型
					if(licenseCode != null && !licenseCode.equals("{}")){
						text = licenseCode + "<br/>" + "手动输入车型";
						mvehicleInfo.setValue(Html.fromHtml(text));
					}
				}else {
					mvehicleInfo.setValue(licenseCode);
				}

				//设置licenseCode用于提交验证
				if(vehicleModelInfo != null){
					// The stored "licenseModelCode" is the raw value from the model info, or from
					// the vehicle, not the fallback shown above.
					mvehicleInfo.putString("licenseModelCode",vehicleModelInfo.getLicenseModelCode());
				}else {
					mvehicleInfo.putString("licenseModelCode",vehicleInfo.getLicenseModelCode());
				}
				// Plate and new-vehicle flag are stored so getVehicleInfo can put them back onto
				// the vehicle.
				mvehicleInfo.putString("plateNumber", vehicleInfo.getPlateNumber());
				mvehicleInfo.putString("NewVehicleFlag", vehicleInfo.getNewVehicleFlag());
			}

			
			
			if(mfirstRegisterDate != null){
				mfirstRegisterDate.setValue(vehicleInfo.getFirstRegisterDate());
			}

			if(vehicleInfo != null){
				mVin.setValue(vehicleInfo.getVin());
				mEngineNo.setValue(vehicleInfo.getEngineNo());

				//行驶证相关
				boolean isVehicleCert = ViewPermissionUtils.checkPermission("CLLLPZ");
				// Certificate fields are filled only with the permission and only with non-empty
				// values; otherwise existing entries are kept.
				if(isVehicleCert) {
					if (mVoucherNumEt != null && !TextUtils.isEmpty(vehicleInfo.getVoucherNum())) {
						mVoucherNumEt.setValue(vehicleInfo.getVoucherNum());
					}
					if (mVoucherDate != null && !TextUtils.isEmpty(vehicleInfo.getVoucherDate())) {
						mVoucherDate.setValue(vehicleInfo.getVoucherDate());
					}
					if (mVoucherTypeSpinner != null && !TextUtils.isEmpty(vehicleInfo.getVoucherType())) {
						mVoucherTypeSpinner.setSelectedValue(vehicleInfo.getVoucherType());
					}
				}
			}
			
			//过户车
			if("true".equals(vehicleInfo.getChgOwnerFlag())){
				// Flag "true" with a non-empty date shows "是" and the date. A flag without a date,
				// or any other flag value, means no transfer.
				String chgDate = vehicleInfo.getChgOwnerDate();
				if(null != chgDate && chgDate.length() > 0) {
					mChgOnwer.putBoolean("chgOwnerFlag", true);
					mChgOnwer.putString("chgOwnerDate", chgDate);
					String display = "是<br/>过户日期:" + chgDate;
					mChgOnwer.setValue(Html.fromHtml(display));
				} else {
					mChgOnwer.setValue("否");
					mChgOnwer.putBoolean("chgOwnerFlag", false);
				}
			} else {
				//是否过户车
				mChgOnwer.setValue("否");
				mChgOnwer.putBoolean("chgOwnerFlag", false);
			}
			//车主信息
			if(null != vehicleInfo && null != vehicleInfo.getOwnerInfo()) {
				// An owner with a name is stored and shown with the certificate name from DicUtils
				// when that resolves, and its entries are copied. A certificate number of "{}" is
				// cleared to empty first.
				PersonInfo ownerInfo = vehicleInfo.getOwnerInfo();
				if(ownerInfo != null){
					mCarOnwer.putObject("person_info", ownerInfo);
					if( ownerInfo.getPersonName() != null) {
						mCarOnwer.setValue(ownerInfo.getPersonName());
						mCarOnwer.putBoolean("isChecked", false);
						if(null != ownerInfo.getPersonName() && ownerInfo.getPersonName().length() > 0) {
							String displayOwner = ownerInfo.getPersonName();
							Log.e(TAG, displayOwner);
							Credential credential = ownerInfo.getCredential();
							if(credential != null && credential.getCertNumber()!=null){
								if(credential.getCertNumber().equals("{}")){
									credential.setCertNumber("");
								}
							}
							if(credential != null && !TextUtils.isEmpty(DicUtils.getCertNameBy(credential.getCertType()))){
								displayOwner += "<br/>" + DicUtils.getCertNameBy(credential.getCertType()) + "  " + credential.getCertNumber();
							}
							Log.e(TAG, displayOwner);
							mCarOnwer.setValue(Html.fromHtml(displayOwner));
							mCarOnwer.putString("inputName", ownerInfo.getPersonName());
							if(credential != null) {
								mCarOnwer.putString("inputNo", ownerInfo.getCredential().getCertNumber());
								mCarOnwer.putString("inputType", DicUtils.getCertNameBy(ownerInfo.getCredential().getCertType()));
								mCarOnwer.putString("certTypeID", ownerInfo.getCredential().getCertType());
							}
							// Outside the 2.0 flow, an owner equal to the insured person collapses
							// to "同被保险人". This depends on the insured person having been filled
							// first.
							if(!InsureProcessUtils.isInsure2_0()) {
								AgentInfoBean.PersonInfo insuredPerson = getInsuredPerson();
								if (insuredPerson != null && insuredPerson.isEqual(ownerInfo)) {
									mCarOnwer.setValue("同被保险人");
									mCarOnwer.putBoolean("isChecked", true);
								}
							}
						}
					}
				}
				else {
					mCarOnwer.setValue("同被保险人");
					mCarOnwer.putBoolean("isChecked", true);
				}
			}
			//上年投保信息
			if(null != vehicleInfo.getDrivingRegion()) {
				// Spinners change only for non-null values, except the last-company spinner, which
				// is always set.
				mDriverRegion.setSelectedValue(vehicleInfo.getDrivingRegion());
			}
			
			if(null != vehicleInfo.getDrivenDistanceRange()) {
				mSpinerAvkt.setSelectedValue(vehicleInfo.getDrivenDistanceRange());
			}
			
			mlastCom.setSelectedValue(vehicleInfo.getHistoryCompanyId());
		}
	}
	/**
	 * 回填地址
	 * @param insureAddress
	 */
	public void backToInsureAddress(InsureAddress insureAddress){
		if(null != insureAddress) {
			// With null parts the address reads "null…"; mSelAddress is never found in initViews,
			// so nothing is filled in unless it is set elsewhere.
			String address = insureAddress.getProvinceName() + insureAddress.getCityName();
			if(null != address && null != mSelAddress) {
				mSelAddress.setValue(address);
			}
			if(null != mSelAddress) {
				mSelAddress.putString("CityCode", insureAddress.getCityCode());
				mSelAddress.putString("CityName", insureAddress.getCityName());
				mSelAddress.putString("ProvinceCode", insureAddress.getProvinceCode());
				mSelAddress.putString("ProvinceName", insureAddress.getProvinceName());
			}
		}
	}

	/**
	 * 回填投保人信息
	 * @param applicantInfo
     */
	public void backToApplicantInfo(PersonInfo applicantInfo) {
		// A same-as-insured applicant just shows "同被保险人". Otherwise the person is stored and
		// shown, then collapses back to same when isEqual matches the current insured person.
		if(applicantInfo != null) {
			if(!applicantInfo.isSameInsured()) {
				mApplicantInfo.setValue(null);
				mApplicantInfo.putBoolean("isChecked", false);
				mApplicantInfo.putObject("person_info", applicantInfo);
				if(null != applicantInfo.getPersonName() && applicantInfo.getPersonName().length() > 0) {
					String displayOwner = "";
					Credential credential = applicantInfo.getCredential();
					if(credential != null && credential.getCertNumber() != null){
						if(credential.getCertNumber().equals("{}")){
							credential.setCertNumber("");
						}
					}
					displayOwner = applicantInfo.getPersonName();
					if(applicantInfo.getCredential() != null && applicantInfo.getCredential().getCertNumber() != null){
						displayOwner = displayOwner+ "<br/>" + DicUtils.getCertNameBy(applicantInfo.getCredential().getCertType()) + "  " + applicantInfo.getCredential().getCertNumber();
					}
					mApplicantInfo.setValue(Html.fromHtml(displayOwner));
					mApplicantInfo.putString("inputName", applicantInfo.getPersonName());
					// These are only set when a credential exists.
					if(credential != null) {
						mApplicantInfo.putString("inputNo", applicantInfo.getCredential().getCertNumber());
						mApplicantInfo.putString("inputType", DicUtils.getCertNameBy(applicantInfo.getCredential().getCertType()));
						mApplicantInfo.putString("certTypeID", applicantInfo.getCredential().getCertType());
					}
					AgentInfoBean.PersonInfo insuredPerson = getInsuredPerson();
					if(insuredPerson != null && insuredPerson.isEqual(applicantInfo)) {
						mApplicantInfo.setValue("同被保险人");
						mApplicantInfo.putBoolean("isChecked", true);
					}
				}
			}else {
				mApplicantInfo.setValue("同被保险人");
				mApplicantInfo.putBoolean("isChecked", true);
			}

		}
	}

	/**
	 * 回填保险生效日期
	 * @param insureDate
	 */
	public void backToinsureDate(InsureDate insureDate) {
		// substring(0, 10) keeps the leading yyyy-MM-dd of values like those getInsureDate builds.
		// A value shorter than 10 characters throws, is caught below, and leaves only the entries
		// already written.
		if(null != insureDate) {
			String trafficInsEffectDate = insureDate.getTrafficInsEffectDate();
			String trafficInsInvalidDate = insureDate.getTrafficInsInvalidDate();
			String businessInsEffectDate = insureDate.getBusinessInsEffectDate();
			String businessInsInvalidDate = insureDate.getBusinessInsInvalidDate();
			try {
				// Shared mode prefers the traffic pair and falls back to the commercial pair, then
				// writes that one range into all four keys.
				if("true".equals(insureDate.getIsChecked())){
					//保险日期相同
					mInsuredDate.putString("busiEqTraf", "true");
					String startDate;
					String endDate;
					if(!TextUtils.isEmpty(trafficInsEffectDate) && !TextUtils.isEmpty(trafficInsInvalidDate)) {
						startDate = trafficInsEffectDate.substring(0, 10);
						endDate = trafficInsInvalidDate.substring(0, 10);
					}else {
						startDate = businessInsEffectDate.substring(0, 10);
						endDate = businessInsInvalidDate.substring(0, 10);
					}
					mInsuredDate.putString("trafficStartDate", startDate);
					mInsuredDate.putString("insureTrafficEndDate", endDate);
					mInsuredDate.putString("insureBusinessStartDate", startDate);
					mInsuredDate.putString("insureBusinessEndDate", endDate);

					//陈列显示效果
					String displayText = getInsuredTextValue(startDate, endDate, startDate, endDate);
					mInsuredDate.setValue(Html.fromHtml(displayText));
				} else {
					// Separate mode stores each pair only when both of its ends are present.
					// busiEqTraf turns "true" again if the two stored pairs match exactly.
					mInsuredDate.putString("busiEqTraf", "false");

					String traffStartDate = null;
					String traffEndDate = null;
					if(!TextUtils.isEmpty(trafficInsEffectDate) && !TextUtils.isEmpty(trafficInsInvalidDate)) {
						traffStartDate = trafficInsEffectDate.substring(0, 10);
						traffEndDate = trafficInsInvalidDate.substring(0, 10);
						mInsuredDate.putString("trafficStartDate", traffStartDate);
						mInsuredDate.putString("insureTrafficEndDate", traffEndDate);
					}
					String busiStartDate = null;
					String busiEndDate = null;
					if(!TextUtils.isEmpty(businessInsEffectDate) && !TextUtils.isEmpty(businessInsInvalidDate)) {
						busiStartDate = businessInsEffectDate.substring(0, 10);
						busiEndDate = businessInsInvalidDate.substring(0, 10);
						mInsuredDate.putString("insureBusinessStartDate", busiStartDate);
						mInsuredDate.putString("insureBusinessEndDate", busiEndDate);
					}

					//判断商业险和交强险是不是一致
					if(busiStartDate != null && busiStartDate.equals(traffStartDate) &&
							busiEndDate != null && busiEndDate.equals(traffEndDate)) {
						mInsuredDate.putString("busiEqTraf", "true");
					}
					String displayText = getInsuredTextValue(traffStartDate, traffEndDate, busiStartDate, busiEndDate);
					mInsuredDate.setValue(Html.fromHtml(displayText));
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mobile and email are overwritten with the contact's values, even when those are null.
	 */
	public void BackToContactsInfo(AgentInfoBean.PersonInfo contactsInfo) {
		if(null != contactsInfo) {
			mMobile.setValue(contactsInfo.getMobile());
			mEmail.setValue(contactsInfo.getEmail());
		}
	}
	/**
	 * 回填被保险人信息
	 * @param insuredPerson
	 */
	public void backToInsuredPerson(PersonInfo insuredPerson) {

		// Needs a name. Certificate entries and the display text are set only when a credential
		// with a number exists. Without one, the label text is unchanged and "inputType" is stored
		// as null.
		if(null != insuredPerson && null != insuredPerson.getPersonName()) {
			String displayText = null;
			String certTypeName = null;
			if(null == mInsuredPerson) {
			}

			Credential credential = insuredPerson.getCredential();
			if(credential != null && credential.getCertNumber()!=null){
				if(credential.getCertNumber().equals("{}")) {
					credential.setCertNumber("");
				}
				certTypeName = DicUtils.getCertNameBy(insuredPerson.getCredential().getCertType());
				mInsuredPerson.putString("inputNo", insuredPerson.getCredential().getCertNumber());
				mInsuredPerson.putString("certTypeID", insuredPerson.getCredential().getCertType());
				displayText = insuredPerson.getPersonName();
				//陈列的方法
				if(!TextUtils.isEmpty(certTypeName)){
					displayText = displayText + "<br/>" + certTypeName + "  " + insuredPerson.getCredential().getCertNumber();
				}
				mInsuredPerson.setValue(Html.fromHtml(displayText));
				// The driver label keeps the insured certificate in step, as onClickInsuredPerson
				// does.
				mDriverInsLabel.putString("certType_id", credential.getCertType());
				mDriverInsLabel.putString("insuredNo", credential.getCertNumber());
			}

			mInsuredPerson.putString("inputName", insuredPerson.getPersonName());
			mDriverInsLabel.putString("insured_person", insuredPerson.getPersonName());
			mInsuredPerson.putString("inputType", certTypeName);
			mInsuredPerson.putObject("person_info", insuredPerson);
		}
	}

	/**
	 * The 2.0 flow always uses the owner label's own name. Otherwise a same-as owner takes the
	 * insured label's name.
	 */
	public String getOwnerName(){
		String carName = null;
		if(InsureProcessUtils.isInsure2_0()) {
			carName = mCarOnwer.getString("inputName");
		}else {
			if(mCarOnwer.getBoolean("isChecked", true)){
				carName = mInsuredPerson.getString("inputName");
			} else {
				carName = mCarOnwer.getString("inputName");
			}
		}
		return carName;
	}


	/**
	 * Stores the owner as a separate person. With a credential it shows the certificate. Without
	 * one it compares names with the insured person, marking the owner as the same when the names
	 * match or the insured name is empty.
	 */
	public void backToOwner(PersonInfo personInfo){
		if(personInfo != null){
			mCarOnwer.putString("inputName", personInfo.getPersonName());
			mCarOnwer.putBoolean("isChecked", false);
			mCarOnwer.putBoolean("sameIdNo", false);
			mCarOnwer.putObject("person_info", personInfo);

			if(!personInfo.isCredentialNull()){
				Credential credential = personInfo.getCredential();
				mCarOnwer.putString("inputType", credential.getCertTypeName());
				mCarOnwer.putString("certTypeID", credential.getCertType());
				mCarOnwer.putString("inputNo", credential.getCertNumber());
				String displayText = personInfo.getPersonName() + "<br/>" + credential.getCertTypeName() + "  " + credential.getCertNumber();
				mCarOnwer.setValue(Html.fromHtml(displayText));
				mCarOnwer.putObject("person_info",personInfo);
			} else {
				String insuredName = getInsuredPersonName();
				if(!TextUtils.isEmpty(insuredName) && !personInfo.getPersonName().equals(insuredName)){
					mCarOnwer.setValue(personInfo.getPersonName() + "\r\n证件与被保人不一致");
					mCarOnwer.putBoolean("isChecked", false);
					mCarOnwer.putBoolean("sameIdNo", false);
				} else {
					mCarOnwer.putBoolean("isChecked", true);
					mCarOnwer.putBoolean("sameIdNo", true);
					mCarOnwer.setValue(personInfo.getPersonName() + "\r\n证件与被保人一致");
				}
			}
		}
	}
	/**
	 * 获取被保险人的名字
	 * @return
	 */
	public String getInsuredPersonName() {
		// getInsuredPerson() never returns null, so only the name itself can be null.
		PersonInfo personInfo = getInsuredPerson();
		return personInfo.getPersonName();
	}
	/**
	 * 
	 * @return
	 */
	public VehicleInfo getVehicleInfo() {
		// Starts from the VehicleInfo stored on the model label, or a new one, and then overlays
		// every form field onto it.
		Object object = mvehicleInfo.getObject("VehicleInfo");
		VehicleInfo vehicleInfo = null;
		
		if(null != object && object instanceof VehicleInfo) {
			vehicleInfo = (VehicleInfo) object;
			if(mvehicleInfo.getString("plateNumber")!= null){
				vehicleInfo.setPlateNumber(mvehicleInfo.getString("plateNumber"));
			}
			if(mvehicleInfo.getString("NewVehicleFlag") != null){
				if(mvehicleInfo.getString("NewVehicleFlag").equals("true")){
					vehicleInfo.setNewVehicleFlag("true");
				}else{
					vehicleInfo.setNewVehicleFlag("false");
				}
			}
		}
		if(null == vehicleInfo) {
			vehicleInfo = new VehicleInfo();
		}
		//判断如果modelId是-2，那么要置为-1
		if("-2".equals(vehicleInfo.getModelId())) {
			// Model id "-2" is sent as "-1", both on the vehicle and on its model info.
			vehicleInfo.setModelId("-1");
			VehicleModelInfo vehicleModelInfo = vehicleInfo.getVehicleModelInfo();
			if(vehicleModelInfo != null) {
				vehicleModelInfo.setModelId("-1");
			}
		}

		/**
		 * 如果输入框不为NULL，那么去得到初登日期
		 */
		if(null != mfirstRegisterDate) {
			Log.d(TAG, "vehicleInfo  mfirstRegisterDate: " + mfirstRegisterDate.getValue());
			vehicleInfo.setFirstRegisterDate(mfirstRegisterDate.getValue());
		}
		if(null != getOwnerName()) {
			Log.d(TAG, "vehicleInfo  Owner: " + getOwnerName());
			vehicleInfo.setOwner(getOwnerName());
		}

		if(null != mVin.getValue()) {
			// VIN and engine number are sent in upper case, so "abc123" becomes "ABC123".
			vehicleInfo.setVin(mVin.getValue().toUpperCase());
		}

		if(null != mEngineNo.getValue()) {
			vehicleInfo.setEngineNo(mEngineNo.getValue().toUpperCase());
		}

		// The transfer date is sent only when the transfer flag is true.
		boolean chgOwner = mChgOnwer.getBoolean("chgOwnerFlag", false);
		if(chgOwner) {
			vehicleInfo.setChgOwnerFlag("true");
			vehicleInfo.setChgOwnerDate(mChgOnwer.getString("chgOwnerDate"));
		} else {
			vehicleInfo.setChgOwnerFlag("false");
		}

		// 上年投保信息
		vehicleInfo.setDrivenDistanceRange(mSpinerAvkt.getSelectedValue());
		vehicleInfo.setDrivingRegion(mDriverRegion.getSelectedValue());
		vehicleInfo.setLastComId(mlastCom.getSelectedValue());
		vehicleInfo.setHistoryCompanyId(mlastCom.getSelectedValue());
		

		// Driver fields come from the driver label's own entries; missing entries give nulls.
		Driver driver = new Driver();
		driver.setName(mDriverInsLabel.getString("name"));
		driver.setGender(mDriverInsLabel.getString("gender"));
		driver.setDriverTypeCode(mDriverInsLabel.getString("driverTypeCode"));
		driver.setBirthday(mDriverInsLabel.getString("birthday"));
		driver.setLicensedDate(mDriverInsLabel.getString("licenseDate"));
		driver.setLicenseNo(mDriverInsLabel.getString("licenseNo"));

		vehicleInfo.setDriver(driver);

		if(mVoucherTypeSpinner != null){
			vehicleInfo.setVoucherType(mVoucherTypeSpinner.getSelectedValue());
		}
		if(mVoucherNumEt != null){
			vehicleInfo.setVoucherNum(mVoucherNumEt.getValue());
		}
		if(mVoucherDate != null){
			vehicleInfo.setVoucherDate(mVoucherDate.getValue());
		}
		
		//车主信息
		PersonInfo ownerInfo = new PersonInfo();
		// The name set here survives only when the owner is unchecked and no PersonInfo is stored;
		// the other branches replace this object.
		if(null != getOwnerName()) {
			ownerInfo.setPersonName(getOwnerName());
		} 
		if(mCarOnwer.getBoolean("isChecked", true)) {
			// 与被保人相同
			ownerInfo = getInsuredPerson();
		}else {
			// 不相同
			Object carOnwerObject = mCarOnwer.getObject("person_info");
			if(null != carOnwerObject && carOnwerObject instanceof PersonInfo) {
				ownerInfo = (PersonInfo) carOnwerObject;
			}
		}
		// Form email and mobile go onto whichever owner object was chosen, including the insured
		// person's object for a same-as owner.
		ownerInfo.setEmail(mEmail.getValue());
		ownerInfo.setTelephone(mMobile.getValue());
		ownerInfo.setMobile(mMobile.getValue());

		vehicleInfo.setOwnerInfo(ownerInfo);

		return vehicleInfo;
	}

	/**
	 * Adds times to the stored dates, so start D becomes "D 00:00:00" and end E becomes "E
	 * 23:59:59". A pair is skipped when its start is empty.
	 */
	public InsureDate getInsureDate() {
		InsureDate insureDate = new InsureDate();
		String traffEffect = mInsuredDate.getString("trafficStartDate");
		if(!TextUtils.isEmpty(traffEffect)){
			insureDate.setTrafficInsEffectDate(traffEffect + " 00:00:00");
			String traffInvalid = mInsuredDate.getString("insureTrafficEndDate") + " 23:59:59";
			insureDate.setTrafficInsInvalidDate(traffInvalid);
		}
		String businessEffect = mInsuredDate.getString("insureBusinessStartDate");
		if(!TextUtils.isEmpty(businessEffect)) {
			String businessInvalid = mInsuredDate.getString("insureBusinessEndDate") + " 23:59:59";
			insureDate.setBusinessInsEffectDate(businessEffect + " 00:00:00");
			insureDate.setBusinessInsInvalidDate(businessInvalid);
		}

		// isChecked is set only for "true"; otherwise it is left as the new bean holds it.
		String isChecked = mInsuredDate.getString("busiEqTraf");
		if(isChecked != null && isChecked.equals("true")) {
			insureDate.setIsChecked("true");
		}
		return insureDate;
	}

	public PersonInfo getContacsInfo() {
		//联系人默认是投保人
		return getApplicantInfo();
	}
	/**
	 * 使用约束时，涉及到的方法
	 */
	private boolean checkConstraintsIsExist(String input) {
		//检查字段是否存在
		boolean ret = false;
		// Scans the quote constraint list for a matching input name; with no constraint object the
		// answer is false.
		if(mModeItemConstraint != null) {
			for(Supplier.ModeItemConstraint.ConstraintItem item : mModeItemConstraint.quote) {
				if(input.equals(item.input)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	/**
	 * 检测前判断约束
	 * @return
	 */
	public PersonInfo getInsuredPerson() {
		// Returns the object under "person_info" with the form email and mobile set on it, or
		// builds a person from the label entries. The result is never null.
		PersonInfo insuredPersonInfo = null;
		
		Object object = mInsuredPerson.getObject("person_info");
		if(null != object && object instanceof PersonInfo) {
			insuredPersonInfo = (PersonInfo) object;
			insuredPersonInfo.setEmail(mEmail.getValue());
			insuredPersonInfo.setMobile(mMobile.getValue());
			// The address is dropped unless the constraints list "idcardAddr".
			if(!checkConstraintsIsExist("idcardAddr")) {
				insuredPersonInfo.setAddress(null);
			}
		} else {
			insuredPersonInfo = new PersonInfo();
			String personName;
			personName = mInsuredPerson.getString("inputName");
			// A credential is attached only when a name is stored; otherwise the person carries
			// just email and mobile.
			if(null != personName) {
				insuredPersonInfo.setPersonName(personName);
				Credential credential = new Credential();
				insuredPersonInfo.setCredential(credential);
				credential.setCertName(mInsuredPerson.getString("inputType"));
				credential.setCertType(mInsuredPerson.getString("certTypeID"));
				credential.setCertNumber(mInsuredPerson.getString("inputNo"));
			}
			insuredPersonInfo.setEmail(mEmail.getValue());
			insuredPersonInfo.setMobile(mMobile.getValue());
		}
		return insuredPersonInfo;
	}
	
	/**
	 * The "isChecked" default is true, so an untouched applicant is the insured person. An
	 * unchecked applicant without a stored object is rebuilt from the label entries.
	 */
	public PersonInfo getApplicantInfo() {
		PersonInfo applicantInfo = null;
		if(mApplicantInfo.getBoolean("isChecked", true)) {
			applicantInfo = getInsuredPerson();
		} else {
			Object object = mApplicantInfo.getObject("person_info");
			if(null != object && object instanceof PersonInfo) {
				applicantInfo = (PersonInfo) object;
				applicantInfo.setEmail(mEmail.getValue());
				applicantInfo.setMobile(mMobile.getValue());
			} else {
				applicantInfo = new PersonInfo();
				applicantInfo.setPersonName(mApplicantInfo.getString("inputName"));
				Credential credential = new Credential();
				applicantInfo.setCredential(credential);
				credential.setCertName(mApplicantInfo.getString("inputType"));
				String certType = mApplicantInfo.getString("certTypeID");
				if(null != certType) {
					credential.setCertType(certType);
				}

				String certNumber = mApplicantInfo.getString("inputNo");
				if(null != certNumber) {
					credential.setCertNumber(certNumber);
				}
				applicantInfo.setEmail(mEmail.getValue());
				applicantInfo.setMobile(mMobile.getValue());
			}
		}
		return applicantInfo;
	}

	public JSONArray getSelectImgs() {
		return mImageInsLabel.getSelectedImagesArray();
	}
	
	/**
	 * Malformed JSON is printed and ignored, leaving the picker as it was.
	 */
	public void backToAlubmInfo(String arrayString) {
		if(!TextUtils.isEmpty(arrayString)) {
			try{
				JSONArray array = new JSONArray(arrayString);
				mImageInsLabel.setImgArray(array);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks fields in a fixed order and reports only the first failure. Code -2 marks a label
	 * with a popup and red colour, and -1 covers edit-field errors and the per-type date checks. 0
	 * means everything passed.
	 */
	@SuppressLint("ResourceAsColor")
	public RetCheckMsg checkPageBaseInfo() {
		int retCode = 0;
		String retMsg = null;
		String brand_model = mvehicleInfo.getValue();
		String engineNo = mEngineNo.getValue();

		String email = mEmail.getValue();
		String mobile = mMobile.getValue();
		
		String vin = mVin.getValue();
		String firstRegisterDate = mfirstRegisterDate.getValue();
		String insuredDate = mInsuredDate.getValue();

		String insuredPerson = mInsuredPerson.getValue();
		InsureDate insureDate = getInsureDate();

		String insurePersonIdNo = null;
		try {
			// A missing credential throws inside the try and leaves the number null, which the
			// first check then reports.
			Object object = mInsuredPerson.getObject("person_info");
			if(null != object && object instanceof PersonInfo) {
				PersonInfo info = (PersonInfo)object;
				insurePersonIdNo = info.getCredential().getCertNumber();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String carOwnerIDNo = null;
		// A checked owner reuses the insured person's number.
		if(mCarOnwer.getBoolean("isChecked", false)) {
			carOwnerIDNo = insurePersonIdNo;
		} else {
			try {
				Object object = mCarOnwer.getObject("person_info");
				if(null != object && object instanceof PersonInfo) {
					PersonInfo info = (PersonInfo)object;
					carOwnerIDNo = info.getCredential().getCertNumber();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 保险人名字和证件号码必须填写
		if(null == insuredPerson || insuredPerson.equals("") || TextUtils.isEmpty(insurePersonIdNo) || "{}".equals(insurePersonIdNo)) {
			// Empty insured text, or a number that is empty or "{}", fails here before anything
			// else.
			retCode = -2;
			retMsg = "请输入被保险人证件号";
			PopupWindowUtils.setLabelErrorCheck(getActivity(), mInsuredPerson, retMsg, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
			mInsuredPerson.setColor(R.color.red);
		} else if (carOwnerIDNo == null || carOwnerIDNo.equals("")) {
			// 车主名字和证件号码必须填写
			retCode = -2;
			retMsg = "请输入车主证件号";
			PopupWindowUtils.setLabelErrorCheck(getActivity(), mCarOnwer, retMsg, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
			mCarOnwer.setColor(R.color.red);
		} else if(null == brand_model || brand_model.equals("") || brand_model.equals("{}")) {
			// 车型型号必须填写
			retCode = -2;
			retMsg = "请输入品牌车型";
			PopupWindowUtils.setLabelErrorCheck(getActivity(), mvehicleInfo, retMsg, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
			mvehicleInfo.setColor(R.color.red);
		} else if(null == engineNo || "".equals(engineNo)) {
			// 发动机号必须填写
			retCode = -1;
			retMsg = "请输入发动机号";
			mEngineNo.setError(retMsg);
			mEngineNo.requestFocus();
		}else  if(null == vin || "".equals(vin)) {
			// 车架号必须填写
			retCode = -1;
			retMsg = "请填输入车架号";
			mVin.setError(retMsg);
			mVin.requestFocus();
		} else if(!CheckPageInputUtil.isVin(vin)){
			retCode = -1;
			retMsg = "请填写17位的车架号";
			mVin.setError(retMsg);
			mVin.requestFocus();
		} else if(null == mobile || "".equals(mobile)) {
			// 手机号必须填写
			retCode = -1;
			retMsg = "请输入手机号码";
			mMobile.setError(retMsg);
			mMobile.requestFocus();
		} else if (!CheckPageInputUtil.isCellphone(mobile)) {
			// 手机号码格式不正确
			retCode = -1;
			retMsg = "请填写正确的手机号码";
			mMobile.setError(retMsg);
			mMobile.requestFocus();
		} else if(!CheckPageInputUtil.isEmail(email) && !TextUtils.isEmpty(email)){
			// email格式不正确
			retCode = -1;
			retMsg = "请填写正确的E-mail地址";
			mEmail.setError(retMsg);
			mEmail.requestFocus();
		}else if(null == firstRegisterDate || "".equals(firstRegisterDate)) {
			// 车辆注册日期必须填写
			retCode = -2;
			retMsg = "请选择车辆初登日期";
			PopupWindowUtils.setLabelErrorCheck(getActivity(), mfirstRegisterDate, retMsg, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
			mfirstRegisterDate.setColor(R.color.red);
		} else if(null == insuredDate ||  "".equals(insuredDate)) {
			// 保单生效日期必须填写
			retCode = -2;
			retMsg = "请选择保险生效日期";
			PopupWindowUtils.setLabelErrorCheck(getActivity(), mInsuredDate, retMsg, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
			mInsuredDate.setColor(R.color.red);
		}else if(!TextUtils.isEmpty(insuredDate)) {
			if(isBussinessInsure) {
				String bussStart = insureDate.getBusinessInsEffectDate();
				String bussEnd = insureDate.getBusinessInsInvalidDate();
				if(TextUtils.isEmpty(bussStart) || TextUtils.isEmpty(bussEnd)) {
					retCode = -1;
					retMsg = "请选择商业险生效日期";
					PopupWindowUtils.setLabelErrorCheck(getActivity(), mInsuredDate, retMsg, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
					mInsuredDate.setColor(R.color.red);
					RetCheckMsg retCheckMsg = new RetCheckMsg(retCode, retMsg);
					return retCheckMsg;
				}
			}
			if(isVehicleCompulsoryIns) {
				String traffStart = insureDate.getTrafficInsEffectDate();
				String traffEnd = insureDate.getTrafficInsInvalidDate();
				if(TextUtils.isEmpty(traffStart) || TextUtils.isEmpty(traffEnd)) {
					retCode = -1;
					retMsg = "请选择交强险生效日期";
					PopupWindowUtils.setLabelErrorCheck(getActivity(), mInsuredDate, retMsg, R.layout.alertdlg_popupwindow_error, R.drawable.icon_prompt_message);
					mInsuredDate.setColor(R.color.red);
					return new RetCheckMsg(retCode, retMsg);
				}
			}

		}

		return new RetCheckMsg(retCode, retMsg);
	}

	/**
	 * Puts a fixed default address into an empty email field so later checks see a value.
	 */
	public void setEmail() {
		if(TextUtils.isEmpty(mEmail.getValue())) {
			mEmail.setValue("default@insurer.example");
		}
	}
	
	/**
	 * The flag goes straight to setEnabled, so true makes the field editable. Fields not yet
	 * created are skipped.
	 */
	public void setEnabled(String itemKey, boolean readonly) {
		if(null != itemKey) {
			if(ITEM_KEY_VIN.equals(itemKey)) {
				// 车架号是否可编辑
				if(null != mVin) {
					mVin.setEnabled(readonly);
				}
			} else if(ITEM_KEY_ENGINE.equals(itemKey)) {
				if(null != mEngineNo) {
					//发动机是否可编辑
					mEngineNo.setEnabled(readonly);
				}
			} else if(ITEM_KEY_CAR_INFO.equals(itemKey)) {
				//车型信息是否可编辑
				if(null != mvehicleInfo) {
					mvehicleInfo.setEnable(readonly);
					mvehicleInfo.setClickable(readonly);
				}
			}
		}
	}

	//同步车主信息
	public void initCarOwnerName(String carOwnerName, String plateNumber) {
		// Syncs the owner with a given name. A different stored name is replaced while the
		// certificate entries are kept, and an equal one is left alone. With no stored name, the
		// owner becomes the insured person and the name is copied to the insured and driver
		// labels.
		String backToCarOwnerName= mCarOnwer.getString("inputName");
		mPlateNum = plateNumber;

		//判断是带回的数据还是存在车主名字
		if(null != backToCarOwnerName && backToCarOwnerName.length() > 0) {
			if(null != backToCarOwnerName && !backToCarOwnerName.equals(carOwnerName)) {
				String certTypeId = mCarOnwer.getString("certTypeID");
				String idNo = mCarOnwer.getString("inputNo");
				if(certTypeId == null) {
					certTypeId = "";
				}
				if(idNo == null) {
					idNo = "";
				}
				String displayValue = carOwnerName + " <br/> " + DicUtils.getCertNameBy(certTypeId) + "   " + idNo;
				mCarOnwer.putString("inputName", carOwnerName);
				mCarOnwer.setValue(Html.fromHtml(displayValue));
				mCarOnwer.putBoolean("isChecked", false);
				mCarOnwer.putBoolean("sameIdNo", false);
			}
		} else {
			// Only the name and text change on the insured label; its certificate entries and
			// stored person are untouched.
			mCarOnwer.setValue(carOwnerName + "\r\n证件与被保人一致");
			mCarOnwer.putBoolean("isChecked", true);
			mCarOnwer.putString("inputName", carOwnerName);
			mCarOnwer.putBoolean("sameIdNo", true);

			//更新被保险人和驾驶员的姓名信息
			mInsuredPerson.putString("inputName",carOwnerName);
			mInsuredPerson.setValue(carOwnerName);
			mDriverInsLabel.putString("insured_person", carOwnerName);
		}
		
		// The plate "暂未上牌" sets NewVehicleFlag to "true", and anything else, including null, sets
		// "false"; getVehicleInfo copies this flag onto the vehicle.
		if(plateNumber != null && plateNumber.equals("暂未上牌")){
			mvehicleInfo.putString("NewVehicleFlag", "true");
		}else{
			mvehicleInfo.putString("NewVehicleFlag", "false");
		}
	}
	
	public void setOnInputDataChangedLisntener(OnInputDataChangedLisntener onInputDataChangedLisntener) {
		this.mOnInputDataChangedLisntener = onInputDataChangedLisntener;
	}
	/**
	 * 设置数据改变事件
	 * @param onDataChangeListener
	 */
	public void setOnDataChangeListener(OnDataChangedLisntener onDataChangeListener) {
		// datepick exists only after initViews, so this must run after onCreateView for the date
		// picker to get the listener too.
		this.mOnDataChangedLisntener = onDataChangeListener;
		if(null != datepick ) {
			datepick.setOnDataChangedLisntener(mOnDataChangedLisntener);
		}
	}

	//通过文本的代码获取相应的View
	public View getViewByCode(String code) {
		// Maps "vin", "imgView" and "engine" to their widgets; any other code, or null, gives
		// null.
		if(null != code) {
			//获取底盘号
			if(code.equals("vin")) {
				return mVin;
			} else if(code.equals("imgView")) {
				return mImageInsLabel;
			} else if(code.equals("engine")) {
				return mEngineNo;
			}
		}
		return null;
	}

	/**
	 * 设置多报价ID，并同步给影像控件
	 * @param multiQuoteId
	 */
	public void setmMultiQuoteId(String multiQuoteId) {
		// The id is kept even before the image picker exists, and is forwarded only when the
		// picker is present.
		mMultiQuoteId = multiQuoteId;
		if(null != mImageInsLabel){
			mImageInsLabel.setMultiQuoteId(mMultiQuoteId);
		}
	}

	public String getUnBindingAlubmId() {
		return mUnBindingAlubmId;
	}
	
	public void setAlbumState(int albumState) {
		mAlbumState = albumState;
		if(null != mImageInsLabel) {
			mImageInsLabel.setAlbumState(albumState);
		}
	}

	
	/**
	 * Fills the model only when none is stored, or when the label is empty and required. A
	 * looked-up model is stored as an unconfirmed pick. Inside this branch a required label gets
	 * the red cross even after filling.
	 */
	private void setVehicleDataFromWeb(QueryCar car) {
		//车型尚未选择时，用查询到的车型数据填充
		if(null == mvehicleInfo.getObject("VehicleInfo") || (TextUtils.isEmpty(mvehicleInfo.getValue()) && mvehicleInfo.ismRequired())) {
			if(null != car && null != car.getCarSpecificModel()) {
				String mode = car.getCarSpecificModel();
				if(mode.length() > 0) {
					mvehicleInfo.putString("initCar", car.getCarSpecificModel().trim());
					mvehicleInfo.setValue(Html.fromHtml("<font color=\"#FFC125\">品牌型号已查到，请确认</font>"));
					mvehicleInfo.putObject("VehicleInfo", car.toVehicleInfo());
					// Marking the pick unconfirmed makes checkNull ask the user to confirm the
					// model.
					mvehicleInfo.putBoolean("is_select", false);
				}
			}

			if(mvehicleInfo.ismRequired()) {
				setRightError(mvehicleInfo);
			}
		}
	}

	private void setPersonInfoFromWeb(QueryCar car) {
		if(null != car) {
			//被保险人有数据，那么结合之前的数据
			String insuredName = car.getInsuredName();
			// The insured name from the lookup is merged into the current insured person. A
			// missing credential gets the name "身份证" with type "1", and the looked-up number and
			// type replace the current ones when non-empty.
			if(!TextUtils.isEmpty(insuredName)) {
				AgentInfoBean.PersonInfo personInfo = getInsuredPerson();
				personInfo.setPersonName(insuredName);
				AgentInfoBean.Credential credential = personInfo.getCredential();
				if(credential == null) {
					credential = new AgentInfoBean.Credential();
					credential.setCertName("身份证");
					credential.setCertType("1");
				}
				String insuredIDNumber = car.getInsuredIDNumber();
				if (null != insuredIDNumber && insuredIDNumber.length() > 0) {
					credential.setCertNumber(insuredIDNumber);
				}
				String insuredCertificate = car.getInsuredCertificate();
				if (insuredCertificate != null && insuredCertificate.length() > 0) {
					credential.setCertType(insuredCertificate);
				}
				personInfo.setCredential(credential);
				backToInsuredPerson(personInfo);
			}
			//申请人信息
			String proposerName = car.getProposerName();
			// The applicant name merges the same way. A missing credential gets "其他证件", type "99"
			// and number "000000" until the lookup supplies its own.
			if(!TextUtils.isEmpty(proposerName)) {
				AgentInfoBean.PersonInfo personInfo = getApplicantInfo();
				personInfo.setPersonName(proposerName);
				AgentInfoBean.Credential credential = personInfo.getCredential();
				if(credential == null) {
					credential = new AgentInfoBean.Credential();
					credential.setCertName("其他证件");
					credential.setCertType("99");
					credential.setCertNumber("000000");
				}
				String proposerIDNumber = car.getProposerNumber();
				if (null != proposerIDNumber && proposerIDNumber.length() > 0) {
					credential.setCertNumber(proposerIDNumber);
				}
				String proposerCertificate = car.getProposerCertificate();
				if (proposerCertificate != null && proposerCertificate.length() > 0) {
					credential.setCertType(proposerCertificate);
				}
				personInfo.setCredential(credential);
				backToApplicantInfo(personInfo);
			}
			String carOwnerName = car.getCarOwnerName();
			// The owner is rebuilt from the lookup only when its name equals the current owner
			// name. Otherwise the owner flags follow whether the owner and insured names match.
			if(!TextUtils.isEmpty(carOwnerName) && carOwnerName.equals(getCarOwnerName())) {
				AgentInfoBean.PersonInfo ownerInfo = new AgentInfoBean.PersonInfo();
				ownerInfo.setPersonName(carOwnerName);
				AgentInfoBean.Credential credential = new AgentInfoBean.Credential();
				credential.setCertName("身份证");
				credential.setCertType("1");
				String carOwnerIDNumber = car.getCarOwnerIDNumber();
				if (null != carOwnerIDNumber && carOwnerIDNumber.length() > 0) {
					credential.setCertNumber(carOwnerIDNumber);
				}
				String carOwnerCertificate = car.getCarOwnerCertificate();
				if (carOwnerCertificate != null && carOwnerCertificate.length() > 0) {
					credential.setCertType(carOwnerCertificate);
				}
				ownerInfo.setCredential(credential);
				this.backToOwner(ownerInfo);
			}
			else{
				// An empty insured name counts as a match, so the owner is marked the same.
				if(!TextUtils.isEmpty(getInsuredPersonName())
					&& !getCarOwnerName().equals(getInsuredPersonName())) {
					mCarOnwer.setValue(getCarOwnerName() + "\r\n证件与被保人不一致");
					mCarOnwer.putBoolean("isChecked", false);
					mCarOnwer.putBoolean("sameIdNo", false);
				}else{
					mCarOnwer.setValue(getCarOwnerName() + "\r\n证件与被保人一致");
					mCarOnwer.putBoolean("isChecked", true);
					mCarOnwer.putBoolean("sameIdNo", true);
				}
			}
		}
	}

	/**
	 * 清空车型、发动机号、车架号、车辆初登日期
	 */
	public void clearDataFromWeb() {
		mvehicleInfo.setValue("");
		// Clearing the model label also removes its stored entries, including the VehicleInfo, so
		// isCanCommit then treats the model as missing.
		mvehicleInfo.clear();
		setRightNormal(mvehicleInfo);
		mEngineNo.setValue("");
		setRightNormal(mEngineNo);
		mVin.setValue("");
		setRightNormal(mVin);
		mfirstRegisterDate.setValue("");
		setRightNormal(mfirstRegisterDate);
	}

	/**
	 * Runs the model and person fills first. Then, for engine, VIN and register date, it puts in
	 * any looked-up value, trimmed and ticked green when required, or marks an empty required
	 * field red. car must not be null here.
	 */
	public void setDataFromWeb(QueryCar car) {
		setVehicleDataFromWeb(car);
		setPersonInfoFromWeb(car);
		//有查询到的发动机号则填入，否则为空时标记错误
		if(!TextUtils.isEmpty(car.getCarSpecificEngineNum())) {
			mEngineNo.setValue(car.getCarSpecificEngineNum().trim());
			if (mEngineNo.ismRequired()) {
				setRightFinish(mEngineNo);
			}
		}else{
			if (TextUtils.isEmpty(mEngineNo.getValue()) && mEngineNo.ismRequired()) {
				setRightError(mEngineNo);
			}
		}
		//有查询到的车架号则填入，否则为空时标记错误
		if(!TextUtils.isEmpty(car.getCarSpecificVin())) {
			mVin.setValue(car.getCarSpecificVin().trim());
			if (mVin.ismRequired()) {
				setRightFinish(mVin);
			}
		}else{
			if (TextUtils.isEmpty(mVin.getValue()) && mVin.ismRequired()) {
				setRightError(mVin);
			}
		}
		//有查询到的车辆初登日期则填入，否则为空时标记错误
		if(!TextUtils.isEmpty(car.getCarSpecificRegDate())) {
			mfirstRegisterDate.setValue(car.getCarSpecificRegDate().trim());
			if (mfirstRegisterDate.ismRequired()) {
				setRightFinish(mfirstRegisterDate);
			}
		}else{
			if (TextUtils.isEmpty(mfirstRegisterDate.getValue()) && mfirstRegisterDate.ismRequired()) {
				setRightError(mfirstRegisterDate);
			}
		}
	}
	
	/**
	 * 恢复
	 */
	public void setNormalProcess() {
		// Marks the main fields required again and sets both panel titles. Unlike
		// setShowInsure2_0, it shows no panels and sets no check marks.
		mInsuredPerson.setRequired(true);
		mApplicantInfo.setRequired(true);
		mMobile.setRequired(true);
		mCarOnwer.setRequired(true);

		mvehicleInfo.setRequired(true);
		mEngineNo.setRequired(true);
		mVin.setRequired(true);
		mfirstRegisterDate.setRequired(true);
		mInsuredDate.setRequired(true);
		// The transfer label uses setmRequired here, where setShowInsure2_0 uses setRequired.
		mChgOnwer.setmRequired(true);
		String vehiclePanelName = "车辆相关信息   <font color=\"red\" size=\"12px\">*必填项</font>";
		insVehiclePanel.setName(Html.fromHtml(vehiclePanelName));

		String personPanelName = "被保人及投保人信息   <font color=\"red\" size=\"12px\">*必填项</font>";
		insBasePanel.setName(Html.fromHtml(personPanelName));
	}
	
	/**
	 * 显示2.0版本的输入项，设为必填，并给已填写的必填项打勾
	 */
	public void setShowInsure2_0() {
		// Shows the base panel and the owner label and makes the main fields required. It then
		// ticks each required field that already has a value.
		insBasePanel.setVisibility(View.VISIBLE);
		baseContent.setVisibility(View.VISIBLE);
		mCarOnwer.setVisibility(View.VISIBLE);

		mvehicleInfo.setRequired(true);
		mEngineNo.setRequired(true);
		mVin.setRequired(true);
		mfirstRegisterDate.setRequired(true);
		mInsuredDate.setRequired(true);

		mChgOnwer.setRequired(true);
		mInsuredPerson.setRequired(true);
		mApplicantInfo.setRequired(true);
		mMobile.setRequired(true);
		mCarOnwer.setRequired(true);

		String vehiclePanelName = "车辆信息   <font color=\"red\" size=\"12px\">*为必填项</font>";
		insVehiclePanel.setName(Html.fromHtml(vehiclePanelName));

		// The owner is ticked by its stored name and the model by a stored VehicleInfo plus shown
		// text; the other fields are ticked by their shown values.
		if(!TextUtils.isEmpty(mCarOnwer.getString("inputName"))) {
			if(mCarOnwer.ismRequired()) {
				setRightFinish(mCarOnwer);
			}
		}

		if (null != mvehicleInfo.getObject("VehicleInfo")) {
			if (!TextUtils.isEmpty(mvehicleInfo.getValue()) && mvehicleInfo.ismRequired()) {
				setRightFinish(mvehicleInfo);
			}
		}
		if (!TextUtils.isEmpty(mEngineNo.getValue()) && mEngineNo.ismRequired()) {
			setRightFinish(mEngineNo);
		}
		if (!TextUtils.isEmpty(mVin.getValue())) {
			if(mVin.ismRequired()) {
				setRightFinish(mVin);
			}
		}

		if(!TextUtils.isEmpty(mfirstRegisterDate.getValue())) {
			if(mfirstRegisterDate.ismRequired()) {
				setRightFinish(mfirstRegisterDate);
			}
		}

		if(!TextUtils.isEmpty(mInsuredDate.getValue())) {
			if(mInsuredDate.ismRequired()) {
				setRightFinish(mInsuredDate);
			}
		}
	}

	public String getCarOwnerName() {
		return mCarOnwer.getString("inputName");
	}

	/**
	 * Keys of fields that differ from the lookup. checkDataChange refills the list and getContent
	 * sends it as "confirmItems".
	 */
	List<String> confirms = new ArrayList<String>();
	/**
	 * Compares engine, VIN and register date with non-empty lookup values, and the model only when
	 * the form also has one. Any difference sets code 1 and lists the form's value; a lookup VIN X
	 * against a form VIN Y adds "车架号：Y".
	 */
	public RetCheckMsg checkDataChange(QueryCar car) {
		confirms.clear();
		RetCheckMsg msg = new RetCheckMsg();
		msg.setRetCode(0);
		StringBuffer sb = new StringBuffer("您提交的信息与系统查询数据有差异，请核对您录入的数据。\n\n差异数据项有以下这些：\n");

		final String TIPS_MODEL = "car.specific.model";
		final String TIPS_ENGINE = "car.specific.engineNum";
		final String TIPS_VIN = "car.specific.vin";
		final String TIPS_DATE = "car.specific.regDate";

		if(null != car) {
			if (!TextUtils.isEmpty(car.getCarSpecificModel()) && !TextUtils.isEmpty(mvehicleInfo.getValue())
					&& !mvehicleInfo.getValue().equals(car.getCarSpecificModel())) {
				//车型数据不同
				msg.setRetCode(1);
				sb.append("品牌型号：").append(mvehicleInfo.getValue()).append("\n");
				confirms.add(TIPS_MODEL);
			}
			if (!TextUtils.isEmpty(car.getCarSpecificEngineNum())
					&& !mEngineNo.getValue().equals(car.getCarSpecificEngineNum())) {
				//发动机号不同
				msg.setRetCode(1);
				sb.append("发动机号：").append(mEngineNo.getValue()).append("\n");
				confirms.add(TIPS_ENGINE);
			}
			if (!TextUtils.isEmpty(car.getCarSpecificVin()) && !mVin.getValue().equals(car.getCarSpecificVin())) {
				//车架号不同
				msg.setRetCode(1);
				sb.append("车架号：").append(mVin.getValue()).append("\n");
				confirms.add(TIPS_VIN);
			}
			if (!TextUtils.isEmpty(car.getCarSpecificRegDate()) && !mfirstRegisterDate.getValue().equals(car.getCarSpecificRegDate())) {
				//车辆初登日期不同
				msg.setRetCode(1);
				sb.append("车辆初登日期:").append(mfirstRegisterDate.getValue());
				confirms.add(TIPS_DATE);
			}
			// The message is attached only when something differs; otherwise the result is code 0
			// with no message.
			if(msg.getRetCode() == 1) {
				msg.setMsg(sb.toString());
			}
		}
		return msg;
	}

	/**
	 * 判断是否可以提交
	 * @return
	 */
	public boolean isCanCommit() {
		//车型信息
		if (null == mvehicleInfo.getObject("VehicleInfo") && mvehicleInfo.ismRequired()) {
			// Each required field without a value fails. Unlike checkPageBaseInfo, no formats are
			// checked and no error is shown.
			return false;
		}
		//发动机号
		if (TextUtils.isEmpty(mEngineNo.getValue()) && mEngineNo.ismRequired() ) {
			return false;
		}

		//车架号
		if (TextUtils.isEmpty(mVin.getValue()) && mVin.ismRequired()) {
			return false;
		}
		//车初登日期
		if (TextUtils.isEmpty(mfirstRegisterDate.getValue()) && mfirstRegisterDate.ismRequired()) {
			return false;
		}
		//保险生效日期
		if (TextUtils.isEmpty(mInsuredDate.getValue()) && mInsuredDate.ismRequired()) {
			return false;
		}
		//被保险人
		if (mInsuredPerson.ismRequired() && TextUtils.isEmpty(mInsuredPerson.getValue())) {
			return false;
		}

		//车主
		if (mCarOnwer.ismRequired() && TextUtils.isEmpty(mCarOnwer.getValue())) {
			return false;
		}

		//手机
		if(mMobile.isRequired() && TextUtils.isEmpty(mMobile.getValue())) {
			return false;
		}

		return true;
	}
	/**
	 * 校验数据是否准确
	 */
	public boolean checkNull(Activity act) {
		// Checks in order: insured person, insured number, applicant, owner, then name consistency
		// and required fields. It shows one dialog for the first problem found.
		boolean isCanNext = true;
		PersonInfo personInfo = getInsuredPerson();
		if (personInfo == null || personInfo.isNull()) {
			isCanNext = false;
			showDialog(act, "insured_person");
		}else {
			if(TextUtils.isEmpty(personInfo.getCredential().getCertNumber())){
				isCanNext = false;
				showDialog(act, "insured_person_id");
			}else{
				// Both flags start from the labels and are also set true when certificate type and
				// number match the insured person's, even if the labels say otherwise.
				boolean isSame = mCarOnwer.getBoolean("isChecked", false);
				boolean isApplicationSame = mApplicantInfo.getBoolean("isChecked", false);
				PersonInfo applicationInfo = null;
				// Exceptions here, such as a person without a credential, are printed, and the
				// checks below still run with whatever was set.
				try {
					applicationInfo = getApplicantInfo();
					//判断投保人是否和被保险人一致
					if (applicationInfo == null) {
						showDialog(act, "application_info");
						return false;
					}
					String applicationCertType = applicationInfo.getCredential().getCertType();
					String insuredCertType = personInfo.getCredential().getCertType();
					String applicationId = applicationInfo.getCredential().getCertNumber();
					if(TextUtils.isEmpty(applicationId)) {
						showDialog(act, "application_info_id");
						return false;
					}
					String insuredId = personInfo.getCredential().getCertNumber();
					//判断投保人和被保险人的证件类型和证件号码是不是都一样
					if(applicationCertType.equals(insuredCertType) && applicationId.equals(insuredId)) {
						isApplicationSame = true;
					}
					PersonInfo ownerInfo = getVehicleInfo().getOwnerInfo();
					if(ownerInfo == null) {
						showDialog(act, "owner_info");
						return false;
					}
					String ownerCertType = ownerInfo.getCredential().getCertType();
					insuredCertType = personInfo.getCredential().getCertType();
					String ownerId = ownerInfo.getCredential().getCertNumber();
					if(TextUtils.isEmpty(ownerId)) {
						showDialog(act, "owner_info_id");
						return false;
					}
					String insuredId1 = personInfo.getCredential().getCertNumber();
					//判断车主和被保险人的证件类型和证件号码是不是一样
					if(ownerCertType.equals(insuredCertType) && ownerId.equals(insuredId1)) {
						isSame = true;
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Matching certificates with a different name fails. An applicant holding the
				// insured person's type and number under another name, for example, shows
				// "application_not_same".
				if (applicationInfo != null && !personInfo.getPersonName().equals(applicationInfo.getPersonName()) && isApplicationSame) {
					isCanNext = false;
					showDialog(act, "application_not_same");
				} else if (!personInfo.getPersonName().equals(getCarOwnerName()) && isSame) {
					isCanNext = false;
					showDialog(act, "carOwner_not_same");
				} else if(null == mvehicleInfo.getObject("VehicleInfo") && mvehicleInfo.ismRequired()){
					isCanNext = false;
					showDialog(act, "mvehicleInfo");
				} else if(mMobile.ismRequired() && (TextUtils.isEmpty(mMobile.getValue())||(!CheckPageInputUtil.isCellphone(mMobile.getValue())))){
					//手机号码
					isCanNext = false;
					showDialog(act, "mMobile");
				}
				else if(TextUtils.isEmpty(mEngineNo.getValue()) && mEngineNo.ismRequired()){
					isCanNext = false;
					showDialog(act, "mEngineNo");
				}else if(TextUtils.isEmpty(mVin.getValue()) && mVin.ismRequired()){
					isCanNext = false;
					showDialog(act, "mVin");
				}else if(TextUtils.isEmpty(mfirstRegisterDate.getValue()) && mfirstRegisterDate.ismRequired()){
					isCanNext = false;
					showDialog(act, "mfirstRegisterDate");
				}else if(TextUtils.isEmpty(mInsuredDate.getValue()) && mInsuredDate.ismRequired()){
					isCanNext = false;
					showDialog(act, "mInsuredDate");
				}
				else if (!mvehicleInfo.getBoolean("is_select", false)) {
					// Runs last: a model filled by a lookup but never confirmed in the picker
					// stops here.
					isCanNext = false;
					showDialog(act, "is_select");
				}
			}
		}
		return isCanNext;
	}

	/**
	 * Maps a check key to its message. On the button, the model, engine, VIN, register date and
	 * insurance date keys and the two mismatch keys jump to their editor; the others just close
	 * the dialog.
	 */
	private void showDialog(Activity act, final String msg) {
		String unImputProp = null;
		if("mvehicleInfo".equals(msg)){
			unImputProp = "车辆型号";
		}else if("mEngineNo".equals(msg)){
			unImputProp = "发动机号";
		}else if("mVin".equals(msg)){
			unImputProp = "车架号";
		}else if("mfirstRegisterDate".equals(msg)){
			unImputProp = "车辆初登日期";
		}else if("mInsuredDate".equals(msg)){
			unImputProp = "保险生效日期";
		}else if("carOwner_not_same".equals(msg)) {
			unImputProp = "车主与被保险人姓名不一致，请提交车主的证件信息";
		}else if("is_select".equals(msg)) {
			unImputProp = "请确认已选择车型";
		}else if("insured_person_id".equals(msg)) {
			unImputProp = "请输入被保险人证件号";
		}else if("insured_person".equals(msg)) {
			unImputProp = "请输入被保险人信息";
		}else if("owner_info_id".equals(msg)) {
			unImputProp = "请输入车主证件号";
		}else if("owner_info".equals(msg)) {
			unImputProp = "请输入车主信息";
		} else if("mMobile".equals(msg)) {
			unImputProp = "请输入正确的手机号";
		}else if("application_not_same".equals(msg)) {
			unImputProp = "投保人与被保险人姓名不一致，请提交投保人的证件信息";
		}else if("application_info".equals(msg)) {
			unImputProp = "请输入投保人信息";
		} else if("application_info_id".equals(msg)) {
			unImputProp = "输入投保人证件号";
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(act);
		dlg.setTitle("温馨提示");
		dlg.setMessage("请录入以下信息：\n" + unImputProp);
		dlg.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if("mvehicleInfo".equals(msg)){
					onClickSelectCar(mvehicleInfo);
				}else if("mEngineNo".equals(msg)){
					mEngineNo.requestFocus();
				}else if("mVin".equals(msg)){
					mVin.requestFocus();
				}else if("mfirstRegisterDate".equals(msg)){
					mfirstRegisterDate.performClick();
				}else if("mInsuredDate".equals(msg)){
					onClickInsureDate(mInsuredDate);
				}else if("carOwner_not_same".equals(msg)) {
					//跳转到车主页面
					onClickInputPerson(mCarOnwer, false, CAR_OWNER);
				}else if("application_not_same".equals(msg)) {
					//跳转到投保人页面
					onClickInputPerson(mApplicantInfo, false, QUOTE_PERSON);
				}
			}
		});
		dlg.show();
	}


	/**
	 * 验证车辆
	 * @param onclicks
	 * @return
	 */
	public boolean checkVehicleForCertType(DialogInterface.OnClickListener onclicks) {
		// Blocks computing when applicant, insured person and owner all have certificate type "21"
		// and the vehicle's institution type or use property is "1". It returns false at once, and
		// "确认无误" runs the caller's listener.
		boolean isCanCompute = true;
		PersonInfo applicanInfo = getApplicantInfo();
		PersonInfo insuredPerson = getInsuredPerson();
		VehicleInfo vehicleInfo = getVehicleInfo();
		PersonInfo carOwner= vehicleInfo.getOwnerInfo();

		// Each person's credential is read directly, so all three must carry one.
		String applicanInfoCertType = applicanInfo.getCredential().getCertType();
		String insuredPersonCertType = insuredPerson.getCredential().getCertType();
		String carOwnerCertType = carOwner.getCredential().getCertType();

		if("21".equals(applicanInfoCertType) && "21".equals(insuredPersonCertType) &&
				"21".equals(carOwnerCertType) && ("1".equals(vehicleInfo.getInstitutionType()) || "1".equals(vehicleInfo.getUseProperty()))){
			AlertDialog.Builder dlg = new  AlertDialog.Builder(getActivity());
			dlg.setMessage("被保人、投保人、车主的证件类型都为组织机构证，所属性质不能为个人用车，车辆性质不能为家庭自用车，请确认。");
			dlg.setNegativeButton("确认无误", onclicks);
			dlg.setPositiveButton("重新选择", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onClickSelectCar(mvehicleInfo);
				}
			});
			// The dialog is only shown while the activity is not finishing, and errors from
			// showing it are printed.
			try {
				if(!getActivity().isFinishing()) {
					dlg.show();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			isCanCompute = false;
		}
		return isCanCompute;
	}

	/**
	 * 设置红色的叉号
	 * @param ins
     */
	public void setRightError(InsCompoment ins) {
		// Red cross for labels and edit fields; other component types are left unchanged.
		if(ins instanceof InsLabel) {
			((InsLabel) ins).setRightImgResId(R.drawable.ins_img_arrow_right_error);
		}else if(ins instanceof InsEditText) {
			((InsEditText)ins).setRightDrawable(R.drawable.ins_img_arrow_right_error);
		}
	}

	/** 设置绿色的勾号
	 *
	 * @param ins
	 */
	public void setRightFinish(InsCompoment ins) {
		// Green tick. InsLabel is tested first, then InsEditText, then InsEditEmail.
		if(ins instanceof InsLabel) {
			((InsLabel) ins).setRightImgResId(R.drawable.ins_img_arrow_right_finish);
		}else if(ins instanceof InsEditText) {
			((InsEditText)ins).setRightDrawable(R.drawable.ins_img_arrow_right_finish);
		}else if(ins instanceof InsEditEmail) {
			((InsEditEmail) ins).setRightImgResId(R.drawable.ins_img_arrow_right_finish);
		}
	}

	/**
	 * 设置 '>'
	 * @param ins
     */
	public void setRightNormal(InsCompoment ins) {
		// Plain arrow for labels; edit fields get resource 0 for their right image.
		if(ins instanceof InsLabel) {
			((InsLabel) ins).setRightImgResId(R.drawable.ins_img_arrow_right);
		}else if(ins instanceof InsEditText) {
			((InsEditText)ins).setRightDrawable(0);
		}else if(ins instanceof InsEditEmail) {
			((InsEditEmail)ins).setRightImgResId(0);
		}
	}

	/**
	 * 设置被保险人姓名
	 * @param mCarOwnerName
     */
	public void setInsuredName(String mCarOwnerName) {
		// Only the text and name change. A stored insured PersonInfo stays, and getInsuredPerson
		// keeps returning it.
		mInsuredPerson.setValue(mCarOwnerName);
		mInsuredPerson.putString("inputName", mCarOwnerName);
	}
	/**
	 * 设置车主姓名
	 * @param mCarOwnerName
     */
	public void setCarOwnerName(String mCarOwnerName) {
		// Shows a tick only when the owner is required.
		mCarOnwer.setValue(mCarOwnerName);
		mCarOnwer.putString("inputName", mCarOwnerName);
		if(mCarOnwer.ismRequired())
			setRightFinish(mCarOnwer);
	}
	/**
	 * 回填手机号跟邮件
	 * @param mobile
     * @param email
     */
	public void backToMobileEmail(String mobile, String email){
		// Empty values are ignored, keeping what the fields already hold.
		if(!TextUtils.isEmpty(mobile)) mMobile.setValue(mobile);
		if(!TextUtils.isEmpty(email)) mEmail.setValue(email);
	}

	public String getVin() {
		return mVin.getValue();
	}

	public String getEngineNo() {
		return mEngineNo.getValue();
	}
	/**
	 * Builds JSON with "items" and, when present, "confirmItems" using fastjson. The model id and
	 * user type are read from the stored VehicleInfo, so a vehicle must be stored before this is
	 * called.
	 */
	public String getContent(String mPlateNumber,String multiQuoteId) {
		Map<String, Object> content = new HashMap<String, Object>();
		Map<String, String> item = new HashMap<String, String>();
		item.put("biz.multiQuoteId", multiQuoteId);
		item.put("car.specific.license", mPlateNumber);
		item.put("car.owner.name", getCarOwnerName());

		// The model name has the manual-input suffix removed and is sent under both model keys.
		item.put("car.specific.model", getModelName(mvehicleInfo.getValue()));
		item.put("car.specific.modelName", getModelName(mvehicleInfo.getValue()));
		item.put("car.specific.modelID", ((VehicleInfo)mvehicleInfo.getObject("VehicleInfo")).getModelId());
		item.put("car.specific.userType",((VehicleInfo)mvehicleInfo.getObject("VehicleInfo")).getInstitution());
		item.put("car.specific.engineNum", mEngineNo.getValue());
		item.put("car.specific.vin", mVin.getValue());
		//车辆初登日期
		item.put("car.specific.regDate", mfirstRegisterDate.getValue());
		content.put("items", item);
		// confirmItems appear only after checkDataChange has found differences.
		if(confirms.size() > 0) {
			content.put("confirmItems", confirms);
		}
		com.alibaba.fastjson.JSONObject contents = new com.alibaba.fastjson.JSONObject(content);
		return contents.toJSONString();
	}
	/**
	 * Removes a newline followed by "手动输入车型". A value of ABC, a newline and 手动输入车型 becomes ABC,
	 * while text with the marker but no newline before it comes back unchanged.
	 */
	private String getModelName(String model) {
		if(!TextUtils.isEmpty(model) && model.contains("手动输入车型")) {
			model = model.replace("\n手动输入车型", "");
		}
		return model;
	}
	/**
	 * Overwrites the three fields exactly as given, including with null or empty values.
	 */
	public void setLastCom(String lastComid, String engine, String vin) {
		mlastCom.setSelectedValue(lastComid);
		mEngineNo.setValue(engine);
		mVin.setValue(vin);
	}
	/**
	 * Marks every missing field at once, unlike checkPageBaseInfo. Labels turn red, edit fields
	 * get an error, and most of them become required; nothing is returned.
	 */
	public void showNeedAddDetail() {
		String retMsg = null;
		String brand_model = mvehicleInfo.getValue();

		String engineNo = mEngineNo.getValue();

		String mobile = mMobile.getValue();
		String vin = mVin.getValue();
		String firstRegisterDate = mfirstRegisterDate.getValue();
		String insuredDate = mInsuredDate.getValue();

		String insuredPerson = mInsuredPerson.getValue();

		// Certificate numbers come from the label entries, not from the stored PersonInfo as in
		// checkPageBaseInfo.
		String insurePersonIdNo = mInsuredPerson.getString("inputNo");

		String carOwnerIDNo = null;
		if(mCarOnwer.getBoolean("isChecked", false)) {
			carOwnerIDNo = mInsuredPerson.getString("inputNo");
		} else {
			carOwnerIDNo = mCarOnwer.getString("inputNo");

		}

		// 保险人名字和证件号码必须填写
		if(null == insuredPerson || insuredPerson.equals("") || TextUtils.isEmpty(insurePersonIdNo)) {
			mInsuredPerson.setColor(R.color.red);
			mInsuredPerson.setRequired(true);
		}

		// 车主名字和证件号码必须填写
		if (carOwnerIDNo == null || carOwnerIDNo.equals("")) {
			mCarOnwer.setColor(R.color.red);
			mCarOnwer.setRequired(true);
		}

		// 车型型号必须填写
		if(null == brand_model || brand_model.equals("") || brand_model.equals("{}")) {
			mvehicleInfo.setColor(R.color.red);
			mvehicleInfo.setRequired(true);
		}

		// 发动机号必须填写
		if(null == engineNo || "".equals(engineNo)) {
			retMsg = "请输入发动机号";
			mEngineNo.setError(retMsg);
			mEngineNo.setRequired(true);
		}
		// 车架号必须填写
		if(null == vin || "".equals(vin)) {
			retMsg = "请填输入车架号";
			mVin.setError(retMsg);
			mVin.setRequired(true);
		}
		// 手机号必须填写
		if(null == mobile || "".equals(mobile)) {
			retMsg = "请输入手机号码";
			mMobile.setError(retMsg);
			mMobile.setRequired(true);
		}

		// 车辆注册日期必须填写
		if(null == firstRegisterDate || "".equals(firstRegisterDate)) {
			// The register date only turns red here; it is not made required.
			mfirstRegisterDate.setColor(R.color.red);

		}
		// 保单生效日期必须填写
		if(null == insuredDate ||  "".equals(insuredDate)) {
			mInsuredDate.setColor(R.color.red);
			mInsuredDate.setRequired(true);
		}

	}

	/**
	 * Keeps the first 10 characters of longer values, so yyyy-MM-dd followed by 00:00:00 gives
	 * just the yyyy-MM-dd part. Null and short values are returned as they are.
	 */
	private static String toDay(String date) {
		return date != null && date.length() > 10 ? date.substring(0, 10) : date;
	}

	/**
	 * Reports whether the form differs from a saved multi-quote and returns at the first change.
	 * It checks the model code, then register date, VIN and engine, then the traffic and
	 * commercial dates.
	 */
	public boolean isModified(MultiQuoteInfo mMultiQuoteInfo) {
		if(null != mMultiQuoteInfo) {
			String brand_model = mvehicleInfo.getValue();

			String engineNo = mEngineNo.getValue();
			String vin = mVin.getValue();
			String firstRegisterDate = mfirstRegisterDate.getValue();
			String insuredDate = mInsuredDate.getValue();

			System.out.println("品牌型号：" +brand_model);
			System.out.println("发动机号：" +engineNo);
			System.out.println("车架号：" +vin);
			System.out.println("初登日期：" +firstRegisterDate);
			System.out.println("生效日期：" +insuredDate);
			
			VehicleInfo vehicleInfo = mMultiQuoteInfo.getVehicleInfo();
			// Without vehicle info there is no model to compare.
			VehicleModelInfo vehicleModelInfo = vehicleInfo != null ? vehicleInfo.getVehicleModelInfo() : null;
			// The model counts as changed only when a saved licence code exists and differs from
			// the label text.
			if(vehicleModelInfo != null) {
				String licenseCode = vehicleModelInfo.getLicenseModelCode();
				if(null != licenseCode && !licenseCode.equals(brand_model)) {
					System.out.println("licenseCode:" + licenseCode);
					System.out.println("品牌型号有变动");
					return true;
				}
			}
			
			if(null != vehicleInfo) {
				// The form values are the receivers of equals, so a saved null counts as a change.
				if(!firstRegisterDate.equals(vehicleInfo.getFirstRegisterDate())){
					System.out.println("firstRegisterDate:" + vehicleInfo.getFirstRegisterDate());
					System.out.println("初登日期有变动");
					return true;
				}
				if(!vin.equals(vehicleInfo.getVin())){
					System.out.println("vin:" + vehicleInfo.getVin());
					System.out.println("车架号有变动");
					return true;
				}
				if(!engineNo.equals(vehicleInfo.getEngineNo())) {
					System.out.println("engineNO:" +vehicleInfo.getEngineNo());
					System.out.println("发动机号有变动");
					return true;
				}
			}
			
			//设置保险日期
			final String trafStart = mInsuredDate.getString("trafficStartDate");
			final String trafEnd = mInsuredDate.getString("insureTrafficEndDate");
			final String busiStart = mInsuredDate.getString("insureBusinessStartDate");
			final String busiEnd = mInsuredDate.getString("insureBusinessEndDate");
			
			InsureConfig insureConfig = mMultiQuoteInfo.getInsureConfig();
			
			// Stored dates here are plain "yyyy-MM-dd" while the InsureConfig values may carry a
			// time, so only the date part of the InsureConfig values is compared.
			if(trafStart != null && trafEnd != null){
				// 交强险日期发生了改变
				if(!trafStart.equals(toDay(insureConfig.getTrafficInsEffectDate())) || !trafEnd.equals(toDay(insureConfig.getTrafficInsInvalidDate()))){
					System.out.println("交强险生效日期有变动");
					return true;
				}
			}
			// Each date pair is compared only when both of its stored ends exist.
			if(busiStart != null && busiEnd != null){
				// 商业险日期发生了改变
				if(!busiStart.equals(toDay(insureConfig.getBusinessInsEffectDate())) || !busiEnd.equals(toDay(insureConfig.getBusinessInsInvalidDate()))){
					System.out.println("商业险生效日期有变动");
					return true;
				}
			}
			
		}
		return false;
	}
}
