/*
 * Runs a multi-page car-insurance quote entry flow inside QuoteInputActivity2. switchPager swaps
 * the activity's main body between five fragments that are created on first use, and mState
 * decides how each new fragment is prefilled: from a multi-quote id, from a draft saved in shared
 * preferences, or not at all. On submit, requestQuote either creates a multi-quote id through
 * createmultiQuoteId or reuses the current one. updateSupplies then posts the supplier ids and
 * uploads images, and startUpdateMultiQuteInfo sends the collected form data through a request
 * series whose result returns in onRequestResult. onResponseMultiQuoteInfo writes quote JSON back
 * into whichever fragments exist, while onTemporaryStorageMenu and onReloadMenu save and restore a
 * draft.
 */
package com.draberia.aep.zhanye.process;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.QueryCar;
import com.draberia.aep.bean.SelInsureConfig;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.IQuoteFragmentListner;
import com.draberia.aep.fragment.InsureConfigFragment2;
import com.draberia.aep.fragment.QuoteInputFragment;
import com.draberia.aep.fragment.QuoteProviderFragment;
import com.draberia.aep.fragment.SelectInputModeFragment;
import com.draberia.aep.inspager.InsPagerPlateNumHB;
import com.draberia.aep.request.MultiQuoteRequest;
import com.draberia.aep.request.RequestSeriesAbs;
import com.draberia.aep.request.RequestSeriesQuoteInput;
import com.draberia.aep.request.RequestSeriesQuoteInputAvoidMode;
import com.draberia.aep.util.DateUtils;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInput.QuoteInputActivity2;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestSeriesListener so that the series started in startUpdateMultiQuteInfo reports
 * back to onRequestResult; subclasses supply the button handlers and the start step.
 */
public abstract class BaseInsureProcess implements RequestSeriesAbs.RequestSeriesListener {

	public static final String tag = BaseInsureProcess.class.getSimpleName();

	/**
	 * Values for mProcessType. Within this class only PROCESS_OCR changes behavior: it selects the
	 * avoid-mode request series, the "OCR" create type and image upload from the select-mode
	 * fragment.
	 */
	public static final int PROCESS_COPY = 0;
	public static final int PROCESS_INSURE1 = 1;
	public static final int PROCESS_INSURE2 = 2;
	public static final int PROCESS_BEIJING = 3;
	public static final int PROCESS_OCR = 4;

	/**
	 * Values for mState. The state picks the prefill source used when a fragment's listener calls
	 * initQuoteInfo, and it decides whether requestQuote updates an existing quote or creates a
	 * new one.
	 */
	public static final int STATE_NEW_QUOTE = 0;//新建的报价
	public static final int STATE_OLD_MODIFY = 1;//已有报价,这是创建报价后，修改
	public static final int STATE_COPY_NEW_QUOTE = 2;//复制的报价
	public static final int STATE_DATA_RELOAD = 3;//预览过报价，数据重新加载

	/**
	 * Stays 0, which equals PROCESS_COPY, when the one-argument constructor is used.
	 */
	int mProcessType;

	public int getProcessType() {
		return mProcessType;
	}

	// 5个View
	public static final int VIEW_CAROWERINFO = 0;
	/**
	 * Page indices accepted by switchPager and recorded in mIndex.
	 */
	public static final int VIEW_SWITCH_MODE = 1;
	public static final int VIEW_QUOTE_INPUT = 2;
	public static final int VIEW_INSURE_CONFIG = 3;
	public static final int VIEW_PROVIDER = 4;

	/**
	 * Marker passed in place of a real multi-quote id. In OLD_MODIFY state
	 * onResponseMultiQuoteInfo moves all four policy dates one year forward, and requestQuote
	 * never treats this value as an existing quote to update.
	 */
	public static final String XUBAO = "xubao_tag";

	/**
	 * Index of the page most recently requested through switchPager; it is set even when no case
	 * matches the index.
	 */
	public int mIndex;
	/**
	 * VIN captured by checkInputVin. It is compared in checkIsCopy and attached as image metadata
	 * in updateSupplies.
	 */
	String mVINNO;
	String mCarOwnerName;
	/**
	 * Sent as the avoidImageId parameter of the request series.
	 */
	String mAvoidInputAlbumId;
	BaseActivity mBaseActivity;
	public InsPagerPlateNumHB mInsPagerPlateNum;
	public QuoteProviderFragment mProviderFragment;
	public QuoteInputFragment mQuoteInputFragment;
	public InsureConfigFragment2 mInsureConfigFragment;
	public SelectInputModeFragment mSelectInputModeFragment;
	/**
	 * Fragment currently shown in the main body. switchContent treats it as current and hides it
	 * when another fragment takes its place.
	 */
	public Fragment mTmpFragment;
	/**
	 * Passed as-is as the param_cloud_last_insure_config request parameter.
	 */
	public String mLastInsureConfig;
	/**
	 * Handed to the quote input fragment each time that page is shown.
	 */
	public String mVehicleDemagePrice;
	/**
	 * Result of checkIsCopy, sent to the request series as "other.duplication".
	 */
	boolean mIsCopy;
	String mPlateNumber;
	/**
	 * One of the STATE_ values. createmultiQuoteId, onResponseMultiQuoteInfo and onReloadMenu also
	 * change it.
	 */
	int mState;
	/**
	 * Fallback supplier id list, used when the provider page yields none.
	 */
	ArrayList<String> mSupplistId;
	QuoteInputActivity2 mQuoteInputActivity;
	String mCloudCompany;
	String mZoneId;
	
	
	/**
	 * Plate number, engine number and VIN of the vehicle in the loaded quote. checkIsCopy compares
	 * these against the current input to decide whether the same car is being quoted.
	 */
	String mOldCopyVin;
	String mOldCopyLicenseNum;
	String mOldCopyEngineNo;
	/**
	 * Holds the series from the latest startUpdateMultiQuteInfo call, so it is replaced on every
	 * submit.
	 */
	RequestSeriesAbs mRequestSeriesMultiInfo;

	public BaseInsureProcess(QuoteInputActivity2 activity, int process_type) {
		mQuoteInputActivity = activity;
		mProcessType = process_type;
	}

	/**
	 * Leaves mProcessType at 0, so this process behaves as PROCESS_COPY.
	 */
	public BaseInsureProcess(QuoteInputActivity2 activity) {
		mQuoteInputActivity = activity;
	}

	public void setState(int state) {
		mState = state;
	}

	/**
	 * Builds a new standard series on each call; it never returns mRequestSeriesMultiInfo or the
	 * avoid-mode variant.
	 */
	public RequestSeriesAbs getRequestSeriesAbs() {
		return new RequestSeriesQuoteInput(mQuoteInputActivity, this);
	}

	/**
	 * Shows the car-owner pager first. Later steps read the plate number, address and owner name
	 * from that pager, and setZoneId needs it to exist.
	 */
	public void init(int state) {
		mState = state;
		switchPager(VIEW_CAROWERINFO);
	}

	/**
	 * Removes four of the page fragments in a single transaction; the select-mode fragment is left
	 * in place.
	 */
	public void destroy() {
		FragmentTransaction transation = mQuoteInputActivity.getFragmentManager().beginTransaction();
		
		if (mInsPagerPlateNum != null) {
			transation.remove(mInsPagerPlateNum);
		}
		if (mInsureConfigFragment != null) {
			transation.remove(mInsureConfigFragment);
		}
		if (mProviderFragment != null) {
			transation.remove(mProviderFragment);
		}
		if (mQuoteInputFragment != null) {
			transation.remove(mQuoteInputFragment);
		}
		// Using commitAllowingStateLoss lets teardown run even after the activity has saved its
		// state.
		transation.commitAllowingStateLoss();
		// Clears the activity reference, so no other method of this instance can be used after
		// destroy.
		mQuoteInputActivity = null;
	}

	@Override
	public void onRequestResult(int resultType, Intent data) {
		// Only resultType 0 is acted on. The chosen supplier ids are sent as an analytics event,
		// with each id mapped to itself. The preliminary result screen then opens for
		// mMultiQuoteId, and this input activity finishes.
		if (resultType == 0) {
			ArrayList<String> companyIds = mProviderFragment.getRetSupplierIdList();
			HashMap<String, String> companyInfs = new HashMap<String, String>();
			for (String companyId : companyIds) {
				companyInfs.put(companyId, companyId);
			}
			MobclickAgent.onEvent(mQuoteInputActivity, "QuoteInfoEventId", companyInfs);

			viewQuoteResultActivity(mMultiQuoteId);
			mQuoteInputActivity.finish();
		}
	}

	public void viewQuoteResultActivity(String multiQuoteId) {
		// Opens the preliminary-quote screen through an implicit action intent. The extras carry
		// the id, owner name and plate number held in this class; the "romote" key is read by the
		// receiving screen.
		Intent intent = new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY");
		intent.putExtra("multiQuoteId", multiQuoteId);
		intent.putExtra("personName", mCarOwnerName);
		intent.putExtra("plateNumber", mPlateNumber);
		intent.putExtra("romote", true);
		Log.d(tag, "multiQuoteId:" + multiQuoteId);
		mQuoteInputActivity.startActivity(intent);
	}

	/**
	 * 切换页面
	 * 
	 * @param index
	 *            Fragment的序号
	 */
	public void switchPager(int index) {
		// mIndex is recorded before the switch, so an index that matches no case still changes it
		// while nothing else happens.
		mIndex = index;
		switch (index) {
		case VIEW_CAROWERINFO:
			// Each page fragment is created only once and then reused, so entries survive moving
			// back and forth between pages.
			if (mInsPagerPlateNum == null)
				mInsPagerPlateNum = new InsPagerPlateNumHB();
			switchContent(mTmpFragment, mInsPagerPlateNum);
			break;

		case VIEW_SWITCH_MODE:
			if (mSelectInputModeFragment == null)
				mSelectInputModeFragment = new SelectInputModeFragment();
			switchContent(mTmpFragment, mSelectInputModeFragment);

			break;
		case VIEW_QUOTE_INPUT:
			// The shared next button is relabelled per page: the quote input page sets it to
			// submit, and the provider page sets it back to next.
			View btn = mQuoteInputActivity.findViewById(R.id.btn_next);
			if (btn != null && btn instanceof Button) {
				((Button) btn).setText("提交");
			}
			// On first creation the listener lets the fragment pull the owner name when it is
			// created and its prefill at initQuoteInfo. On later visits only the insurance dates
			// are initialised again.
			if (mQuoteInputFragment == null) {
				mQuoteInputFragment = new QuoteInputFragment();
				mQuoteInputFragment.setIQuoteFragmentListner(new IQuoteFragmentListner() {

					@Override
					public void onStart() {

					}

					@Override
					public void onCreate() {
						mQuoteInputFragment.initCarOwnerName(mCarOwnerName, mPlateNumber);
					}

					@Override
					public void initQuoteInfo() {
						// Copy and modify states load from mMultiQuoteId. Reload state replays the
						// JSON saved under fix_quoteInfo and the album saved under albumdImg. A
						// new quote gets no prefill.
						if (mState == STATE_COPY_NEW_QUOTE || mState == STATE_OLD_MODIFY) {
							mQuoteInputFragment.initMultiQuoteInfoFromId(mMultiQuoteId);
						} else if (mState == STATE_DATA_RELOAD) {
							mQuoteInputFragment.initMultiQuoteInfo(getFixQuoteInfo());
							mQuoteInputFragment.backToAlubmInfo(getImgArrayReload());
						}
					}

				});
			}
			else{
				mQuoteInputFragment.initInsureDate();
			}
			// Carries the vehicle-tax, business and compulsory choices from the config page so the
			// input page matches them. This is skipped when the config page has never been shown.
			if (mInsureConfigFragment != null) {
				mQuoteInputFragment.setHasVehicleTax(mInsureConfigFragment.isSelectVehicleTax());
				mQuoteInputFragment.setBussiTrafficTag(mInsureConfigFragment.isBussinessInsure(), mInsureConfigFragment.isVehicleCompulsoryIns());
			}

			mQuoteInputFragment.setVehicleDemagePrice(mVehicleDemagePrice);

			// The provider page's mode constraint is copied in on each visit, so changing
			// providers and returning updates the input rules.
			if (mProviderFragment != null) {
				mQuoteInputFragment.mModeItemConstraint = mProviderFragment.getModeItemConstraint();
			}
			switchContent(mTmpFragment, mQuoteInputFragment);

			break;
		case VIEW_INSURE_CONFIG:

			// Same lazy creation. On reload the listener restores the config from the JSON saved
			// under insureConfig by onTemporaryStorageMenu.
			if (mInsureConfigFragment == null) {
				mInsureConfigFragment = new InsureConfigFragment2();
				mInsureConfigFragment.setIQuoteFragmentListner(new IQuoteFragmentListner() {

					@Override
					public void onStart() {
						if (mState == STATE_DATA_RELOAD) {

						}
					}

					@Override
					public void onCreate() {

					}

					@Override
					public void initQuoteInfo() {
						if (mState == STATE_COPY_NEW_QUOTE || mState == STATE_OLD_MODIFY) {
							mInsureConfigFragment.initMultiQuoteInfoFromId(mMultiQuoteId);
						} else if (mState == STATE_DATA_RELOAD) {
							mInsureConfigFragment.initMultiQuoteInfoConfig(getInsureConfig());
						}

					}

				});
			}
			
			switchContent(mTmpFragment, mInsureConfigFragment);
			break;
		case VIEW_PROVIDER:
			View v = mQuoteInputActivity.findViewById(R.id.btn_next);
			if (v != null && v instanceof Button) {
				((Button) v).setText("下一步");
			}
			if (mProviderFragment == null) {
				mProviderFragment = new QuoteProviderFragment();
			}
			// The zone is pushed on every visit, so a zone changed through setZoneId reaches the
			// provider page.
			mProviderFragment.setZoneID(mZoneId);
			// Once the input page exists, its most recent insurer id is passed to the provider
			// page and forced quoting is switched on.
			if (mQuoteInputFragment != null) {
				String mLastComCode = mQuoteInputFragment.getRecentInsure().getLastComId();
				mProviderFragment.setLastComCode(mLastComCode);
				mProviderFragment.setForceQuoted(true);
			}
			switchContent(mTmpFragment, mProviderFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * Callers pass mTmpFragment as from; it is evaluated before the field is reassigned, so from
	 * is always the previous page. For example, going from the config page back to the
	 * already-added, hidden input page runs hide(config).show(input).
	 */
	public void switchContent(Fragment from, Fragment to) {
		Log.w(tag, "@@##switchContent!");
		// A target that is already current produces no transaction. An added target that is not
		// hidden becomes current without any transaction.
		if (mTmpFragment != to) {
			mTmpFragment = to;
			FragmentTransaction transaction = mQuoteInputActivity.getFragmentManager().beginTransaction();
			if (!to.isAdded()) {
				// then add it
				if (from == null) {
					transaction.add(R.id.main_body_framelayout, to).commitAllowingStateLoss();
				} else {
					transaction.hide(from).add(R.id.main_body_framelayout, to).commitAllowingStateLoss();
				}
			} else {
				if (to.isHidden()) {
					if (from == null) {
						transaction.add(R.id.main_body_framelayout, to).commitAllowingStateLoss();
					} else {
						transaction.hide(from).show(to).commitAllowingStateLoss();
					}
				}
			}
		}
	}

	/**
	 * The three abstract methods are implemented by subclasses and are not called anywhere in this
	 * class.
	 */
	public abstract void preOnclick();

	public abstract void nextOnclick();

	public abstract void start();

	/**
	 * Returns true when no input page exists; otherwise the fragment decides. The listener
	 * continues the submit chain with the VIN check, the album check and then requestQuote when
	 * the fragment's dialog invokes it.
	 */
	boolean checkVehicleForCertType() {
		boolean ret = true;
		if (mQuoteInputFragment != null)
			ret = mQuoteInputFragment.checkVehicleForCertType(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (checkInputVin() && checkInputAlbum()) {
						requestQuote();
					}
				}
			});
		return ret;
	}

	/**
	 * Assumes the input page exists. With no selected images it shows the prompt and returns
	 * false, and the prompt's buttons then either submit anyway or open the picker.
	 */
	boolean checkInputAlbum() {
		boolean ret = true;
		JSONArray imgs = mQuoteInputFragment.getSelectImgs();
		if (imgs == null || imgs.length() == 0) {
			showSelectImageTips();
			ret = false;
		}

		return ret;
	}

	/**
	 * Caches the insured person's mobile and email, not the contact's, in ZZBConfig before each
	 * submit.
	 */
	public void savePhoneNumberAndEmail() {
		if (mQuoteInputFragment != null) {
			AgentInfoBean.PersonInfo contactInfo = mQuoteInputFragment.getInsuredPerson();
			String agentPhoneNumber = contactInfo.getMobile();
			String agentEmail = contactInfo.getEmail();

			ZZBConfig.getInstance().setSaveMobileEmail(agentPhoneNumber, agentEmail);
		}
	}

	/**
	 * Stores the VIN in mVINNO on every call where the vin field is an InsEditText, even when the
	 * check passes.
	 */
	public boolean checkInputVin() {
		View vinView = mQuoteInputFragment.getViewByCode("vin");
		if (vinView != null && vinView instanceof InsEditText) {
			final InsEditText vinEditTextView = (InsEditText) vinView;
			String value = vinEditTextView.getValue();
			mVINNO = value;
			// Only a non-empty VIN shorter than 17 characters is questioned. A 16-character VIN
			// returns false, and the dialog's confirm button resumes with the album check and
			// requestQuote. An empty VIN, or one of 17 or more characters, returns true.
			if (value.length() > 0 && value.length() < 17) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(mQuoteInputActivity);
				dlg.setTitle("温馨提示");
				dlg.setMessage("您输入的车架号不足17位，是否再检查一下？");
				dlg.setPositiveButton("就是这样，没错", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (checkInputAlbum()) {
							requestQuote();
						}
					}
				});
				dlg.setNegativeButton("重新填写", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						vinEditTextView.requestFocus();
					}
				});

				dlg.show();
				return false;
			}
		}

		return true;
	}

	/**
	 * The "later" button submits without images. The "add now" button opens the picker only when
	 * the imgView field is an InsLabelImgPicker, and any failure there is only logged.
	 */
	public void showSelectImageTips() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mQuoteInputActivity);
		dlg.setTitle("温馨提示");
		dlg.setMessage("为了核对您提交的信息，请添加客户的影像资料");
		dlg.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestQuote();
			}
		});

		dlg.setNegativeButton("现在添加", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					InsLabel imgLabel = (InsLabel) mQuoteInputFragment.getViewByCode("imgView");

					if (imgLabel != null && imgLabel instanceof InsLabelImgPicker) {
						InsLabelImgPicker picker = (InsLabelImgPicker) imgLabel;
						picker.onClickAddImage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dlg.show();
	}

	/**
	 * The no-argument form is left to subclasses; the two-argument overload below does the actual
	 * loading.
	 */
	public abstract void onResponseMultiQuoteInfo();

	/**
	 * These three getters read back what onResponseMultiQuoteInfo and onTemporaryStorageMenu
	 * wrote, and return an empty string when nothing was saved.
	 */
	public String getFixQuoteInfo() {
		String fix_quoteInfo = mQuoteInputActivity.getAEPSharedPreferences().getString("fix_quoteInfo", "");
		return fix_quoteInfo;
	}

	public String getImgArrayReload() {
		return mQuoteInputActivity.getAEPSharedPreferences().getString("albumdImg", "");
	}

	public String getInsureConfig() {
		return mQuoteInputActivity.getAEPSharedPreferences().getString("insureConfig", "");
	}

	String copyValue;

	/**
	 * Does nothing unless the data holds a quoteInfo object. The normalised JSON is saved under
	 * fix_quoteInfo before it is parsed with fastjson, so the reload prefill in switchPager can
	 * replay it.
	 */
	public void onResponseMultiQuoteInfo(JSONObject jsonObjData, String multiQuoteId) {
		if (jsonObjData != null) {
			boolean has = jsonObjData.has("quoteInfo");
			JSONObject quoteInfoObj;
			try {
				if (has) {
					quoteInfoObj = jsonObjData.getJSONObject("quoteInfo");
					JSONArrayFixedUtils.fixQuoteInfo(quoteInfoObj);
					String quoteInfoObjString = quoteInfoObj.toString();
					SharedPreferences pr = mQuoteInputActivity.getAEPSharedPreferences();
					pr.edit().putString("fix_quoteInfo", quoteInfoObjString).commit();
					MultiQuoteInfo multiQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(quoteInfoObjString, MultiQuoteInfo.class);
					if (multiQuoteInfo != null) {
						// Only a non-empty id outside reload state enters this block; onReloadMenu
						// passes null, so it is skipped there. In any state other than OLD_MODIFY
						// the state becomes COPY_NEW_QUOTE and all four dates are cleared. In
						// OLD_MODIFY with the XUBAO id, each date moves to the next year.
						if (!TextUtils.isEmpty(multiQuoteId) && mState != STATE_DATA_RELOAD) {
							if (mState != STATE_OLD_MODIFY) {
								mState = STATE_COPY_NEW_QUOTE;
								// 投保起期全部置空
								multiQuoteInfo.getInsureConfig().setBusinessInsEffectDate(null);
								multiQuoteInfo.getInsureConfig().setBusinessInsInvalidDate(null);
								multiQuoteInfo.getInsureConfig().setTrafficInsEffectDate(null);
								multiQuoteInfo.getInsureConfig().setTrafficInsInvalidDate(null);
							} else if (XUBAO.equals(multiQuoteId)) {
								InsureConfig insureConfig = multiQuoteInfo.getInsureConfig();
								multiQuoteInfo.getInsureConfig().setBusinessInsEffectDate(DateUtils.toNextYearDate(insureConfig.getBusinessInsEffectDate()));
								multiQuoteInfo.getInsureConfig().setBusinessInsInvalidDate(DateUtils.toNextYearDate(insureConfig.getBusinessInsInvalidDate()));
								multiQuoteInfo.getInsureConfig().setTrafficInsEffectDate(DateUtils.toNextYearDate(insureConfig.getTrafficInsEffectDate()));
								multiQuoteInfo.getInsureConfig().setTrafficInsInvalidDate(DateUtils.toNextYearDate(insureConfig.getTrafficInsInvalidDate()));
							}
							// The loaded id becomes current, and the vehicle's identity is
							// remembered for checkIsCopy; without vehicle info all three values
							// are reset to null.
							mMultiQuoteId = multiQuoteId;
							if (multiQuoteInfo.getVehicleInfo() != null) {
								mOldCopyLicenseNum = multiQuoteInfo.getVehicleInfo().getPlateNumber();
								mOldCopyEngineNo = multiQuoteInfo.getVehicleInfo().getEngineNo();
								mOldCopyVin = multiQuoteInfo.getVehicleInfo().getVin();
							} else {
								mOldCopyLicenseNum = null;
								mOldCopyVin = null;
								mOldCopyEngineNo = null;
							}
						}

						// 投保地址
						if (mInsPagerPlateNum != null && multiQuoteInfo.getInsureAddress() != null) {
							InsureAddress insureAddress = multiQuoteInfo.getInsureAddress();
							mInsPagerPlateNum.setInsureAddress(insureAddress);
						}
						// 车牌号和车主
						if (mInsPagerPlateNum != null && multiQuoteInfo.getVehicleInfo() != null) {
							String plateNum = multiQuoteInfo.getVehicleInfo().getPlateNumber();
							if (plateNum != null) {
								mInsPagerPlateNum.setPlateNum(plateNum);
							}

							// Any failure while reading the owner name, such as a missing owner
							// record, is only logged so the rest of the load continues.
							try {
								String ownerName = multiQuoteInfo.getVehicleInfo().getOwnerInfo().getPersonName();
								mInsPagerPlateNum.setCarOwnerName(ownerName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Each section is pushed into the input page only if that page exists;
						// pages created later prefill themselves through their listeners instead.
						if (mQuoteInputFragment != null) {
							if (multiQuoteInfo.getInsuredPersonInfoList() != null) {
								InsuredPersonInfo insuredPersoninfo = multiQuoteInfo.getInsuredPersonInfoList();
								if (insuredPersoninfo.getRow() != null) {
									mQuoteInputFragment.backToInsuredPerson(insuredPersoninfo.getRow());
								}
							}

							mQuoteInputFragment.backToApplicantInfo(multiQuoteInfo.getApplicantInfo());
							mQuoteInputFragment.backToVehicleInfo(multiQuoteInfo.getVehicleInfo());
							mQuoteInputFragment.BackToContactsInfo(multiQuoteInfo.getContactsInfo());
							mQuoteInputFragment.backToDriverInfo(multiQuoteInfo.getDriverInfoList());
							mQuoteInputFragment.getImgPicker().setMultiQuoteId(multiQuoteId);

							if (multiQuoteInfo.getInsureConfig() != null) {
								InsureConfig insureConfig = multiQuoteInfo.getInsureConfig();
								InsureDate insureDate = new InsureDate();
								insureDate.setBusinessInsEffectDate(insureConfig.getBusinessInsEffectDate());
								insureDate.setBusinessInsInvalidDate(insureConfig.getBusinessInsInvalidDate());
								insureDate.setTrafficInsEffectDate(insureConfig.getTrafficInsEffectDate());
								insureDate.setTrafficInsInvalidDate(insureConfig.getTrafficInsInvalidDate());
								// Dates are restored only when modifying an existing quote; copies
								// keep the dates cleared above.
								if (mState == STATE_OLD_MODIFY && mQuoteInputFragment != null) {
									mQuoteInputFragment.backToinsureDate(insureDate);
								}

							}
						}
						// After the config is restored, its current value is added to the scheme
						// spinner as a temporary entry named "临时方案" of type temp.
						if (mInsureConfigFragment != null) {
							mInsureConfigFragment.backToInsureConfig(multiQuoteInfo.getInsureConfig());
							// 获得当前取值并添加到下拉列表
							SelInsureConfig selInsureConfig = new SelInsureConfig();
							selInsureConfig.set_name("临时方案");
							selInsureConfig.set_type("temp");
							selInsureConfig.set_value(mInsureConfigFragment.getInsureConfigValueJSONFormat());
							mInsureConfigFragment.getInsureConfigSchemeHelper().addSpecifyInsureConfigToSpinner(selInsureConfig);
						}

						// Caches the adjusted quote as JSON in ZZBConfig, keyed by the multi-quote
						// id.
						ZZBConfig.getInstance().put(multiQuoteId, com.alibaba.fastjson.JSONObject.toJSON(multiQuoteInfo).toString());
					}
				}
			} catch (JSONException e) {
				// Exceptions are only logged, and fragments filled before the failure keep the
				// values they received.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads the vehicleInfo object from the given JSON and fills the input page: the owner becomes
	 * the insured person, and the model name becomes extra car info. Null or empty input is
	 * ignored, parse errors are logged, and the input page must already exist.
	 */
	public void initCarInfo(String carInfo) {
		if (carInfo != null && carInfo.length() != 0) {
			try {
				Log.d(tag, carInfo);
				JSONObject quoteInfo = new JSONObject(carInfo);
				if (quoteInfo.has("vehicleInfo")) {
					JSONObject vehicleInfoObj = quoteInfo.getJSONObject("vehicleInfo");
					VehicleInfo vehicleInfo = com.alibaba.fastjson.JSONObject.parseObject(vehicleInfoObj.toString(), VehicleInfo.class);
					if (vehicleInfo != null) {

						AgentInfoBean.PersonInfo ownerInfo = vehicleInfo.getOwnerInfo();
						mQuoteInputFragment.backToInsuredPerson(ownerInfo);
						mQuoteInputFragment.backToVehicleInfo(vehicleInfo);
						if (vehicleInfo.getVehicleModelInfo() != null) {
							String modelName = vehicleInfo.getVehicleModelInfo().getModelName();
							mQuoteInputFragment.setExtraInitCar(modelName);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void initCarInfoNoQueryCarOnwer() {
		initContactInfoByAgentIno();
	}

	/**
	 * A saved agent mobile or email only fills a field that is empty. When none is saved, the
	 * login value from ZZBConfig overwrites the field. For example, with agent_number saved and
	 * the contact mobile empty, the saved number is used; a filled mobile is kept.
	 */
	private void initContactInfoByAgentIno() {
		if (mCarOwnerName != null) {
			mQuoteInputFragment.initCarOwnerName(mCarOwnerName, mPlateNumber);
		}

		SharedPreferences pre = mQuoteInputActivity.getAEPSharedPreferences();
		String mobile = pre.getString("agent_number", "");
		AgentInfoBean.PersonInfo contact = mQuoteInputFragment.getContacsInfo();
		if (mobile != null && mobile.length() > 0 && contact != null) {
			if (contact.getMobile() == null || contact.getMobile().length() == 0) {
				contact.setMobile(mobile);
			}

		} else {
			if (contact != null) {
				String loginMobile = ZZBConfig.getInstance().get("mobile");
				contact.setMobile(loginMobile);
			}
		}
		String email = pre.getString("agent_email", "");
		if (email.length() > 0 && contact != null) {
			if (contact.getEmail() == null || contact.getEmail().length() == 0) {
				contact.setEmail(email);
			}
		} else {
			if (contact != null) {
				String loginEmail = ZZBConfig.getInstance().get("email");
				contact.setEmail(loginEmail);
			}
		}
		mQuoteInputFragment.BackToContactsInfo(contact);
	}

	/**
	 * Final submit step, reached from the image upload callback. It requires the provider, pager
	 * and config fragments to exist.
	 */
	private void startUpdateMultiQuteInfo(String multiQuoteId) {

		// The OCR flow uses the avoid-mode series, and every other process type uses the standard
		// one.
		if (mProcessType == PROCESS_OCR) {
			mRequestSeriesMultiInfo = new RequestSeriesQuoteInputAvoidMode(mQuoteInputActivity, this);
			Log.w(tag, "mRequestSeriesMultiInfo  created");
		} else {
			mRequestSeriesMultiInfo = new RequestSeriesQuoteInput(mQuoteInputActivity, this);
		}

		mRequestSeriesMultiInfo.setParam("provider_org_json", mProviderFragment.getProviderOrgJSON().toString());
		mRequestSeriesMultiInfo.setParam("param_cloud_company", mCloudCompany);
		mRequestSeriesMultiInfo.setParam("param_cloud_last_insure_config", mLastInsureConfig);
		mRequestSeriesMultiInfo.setParam("MultiQuoteId", multiQuoteId);
		mRequestSeriesMultiInfo.setParam("other.duplication", mIsCopy);
		// The plate number and email are pushed into the input fragment before it is handed over,
		// so the series reads the current values.
		if (mQuoteInputFragment != null) {
			mQuoteInputFragment.setPlateNum(mInsPagerPlateNum.getPlateNum());
			mQuoteInputFragment.setEmail();
			mRequestSeriesMultiInfo.setParam("QuoteInputFragment", mQuoteInputFragment);
		}
		mRequestSeriesMultiInfo.setParam("InsureAddress", mInsPagerPlateNum.getInsureAddress());
		mRequestSeriesMultiInfo.setParam("InsureConfig", mInsureConfigFragment.getInsureConfig());
		String eid = mQuoteInputActivity.getAEPSharedPreferences().getString("eid", "");
		mRequestSeriesMultiInfo.setParam("AccountId", eid);
		mRequestSeriesMultiInfo.setParam("avoidImageId", mAvoidInputAlbumId);
		mRequestSeriesMultiInfo.setParam("PlateNum", mInsPagerPlateNum.getPlateNum());
		mRequestSeriesMultiInfo.setParam("CarOnwerName", mInsPagerPlateNum.getCarOwnerName());
		mRequestSeriesMultiInfo.startRequest();
	}

	/**
	 * Posts the supplier ids for the quote, then uploads the images and continues with
	 * startUpdateMultiQuteInfo. The upload uses mMultiQuoteId, while the continuation uses the
	 * argument; both callers pass mMultiQuoteId for both.
	 */
	public void updateSupplies(final String multiQuoteId, ArrayList<String> supplist_id) {
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject jsonObjData) {
				super.onSuccess(jsonObjData);
				try {
					String isSuccess = jsonObjData.getJSONObject("Body").getString("Success");
					// The Success field is compared as the string "true". The images are tagged
					// with the owner, plate and VIN, and the non-OCR flow also adds the insured
					// person's name.
					if ("true".equals(isSuccess)) {
						CosImageItem item = new CosImageItem();
						item.setCAROWNER(mCarOwnerName);
						item.setPLATENUM(mPlateNumber);
						item.setVINNO(mVINNO);

						// OCR uploads from the select-mode picker and other flows upload from the
						// input page picker. If the needed fragment is absent, nothing further
						// happens.
						if (mProcessType == PROCESS_OCR) {
							if (mSelectInputModeFragment != null)
								mSelectInputModeFragment.getImgPicker().uploadImgFiles(mMultiQuoteId, item, new InsLabelImgPicker.UploadImageListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onSuccess() {
										startUpdateMultiQuteInfo(multiQuoteId);
									}
								});
						} else {
							if (mQuoteInputFragment != null) {
								AgentInfoBean.PersonInfo personInfo = mQuoteInputFragment.getInsuredPerson();
								item.setRECOGNIZEE(personInfo.getPersonName());
								mQuoteInputFragment.getImgPicker().uploadImgFiles(mMultiQuoteId, item, new InsLabelImgPicker.UploadImageListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onSuccess() {
										startUpdateMultiQuteInfo(multiQuoteId);
									}
								});
							}
						}

					} else {
						// Any Success value other than "true" is shown to the user as dialog text.
						mQuoteInputActivity.showDialog(isSuccess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mQuoteInputActivity.dismissWaitingDialog();
					mQuoteInputActivity.showDialog("创建报价失败了");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				mQuoteInputActivity.showWaitingDialog("正在提交供应商信息...", "正在提交供应商信息...", tag);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(tag, "onFailure: " + content);
				mQuoteInputActivity.dismissWaitingDialog();
				mQuoteInputActivity.showErrorInfo(error, content);
			}
		};

		MultiQuoteRequest.getMultiQuoteRequest().supplierIdList(mQuoteInputActivity, handler, multiQuoteId, supplist_id);
	}

	/**
	 * The copy check and contact caching run first so their results are in place for the request
	 * parameters.
	 */
	void requestQuote() {
		checkIsCopy();// 检查是否在复制
		savePhoneNumberAndEmail();// 缓存联系人信息
		ArrayList<String> supplist_id = null;
		try {
			supplist_id = mProviderFragment.getRetSupplierIdList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to mSupplistId when the provider page throws or returns null. An empty list
		// asks the user to choose an insurer.
		if (supplist_id == null) {
			supplist_id = mSupplistId;
		}

		// A real id in OLD_MODIFY state updates that quote; any other case creates one, typed
		// "OCR" for PROCESS_OCR and null otherwise. After a first create sets OLD_MODIFY, a second
		// submit updates instead of creating again.
		if (supplist_id != null && supplist_id.size() > 0) {
			if (!TextUtils.isEmpty(mMultiQuoteId) && !XUBAO.equals(mMultiQuoteId) && mState == STATE_OLD_MODIFY) {
				updateSupplies(mMultiQuoteId, supplist_id);
			} else {
				String type = null;
				if (mProcessType == PROCESS_OCR)
					type = "OCR";
				createmultiQuoteId(supplist_id, type);
			}
			// 提交并更新供应商信息
		} else {
			mQuoteInputActivity.showToast("请选择保险公司");
		}
	}

	String mMultiQuoteId;

	/**
	 * Leaves mIsCopy unchanged when the input page does not exist. It relies on mVINNO, which
	 * checkInputVin sets.
	 */
	void checkIsCopy() {
		// 检查是否替换车牌
		if (mQuoteInputFragment != null) {
			View vinView = mQuoteInputFragment.getViewByCode("engine");
			InsEditText vinEditTextView = (InsEditText) vinView;
			String mEngineNo = vinEditTextView.getValue();
			// The submission counts as a duplicate when both the VIN and the engine number match
			// the loaded vehicle, ignoring case, or when the plate number alone matches.
			if ((mOldCopyVin != null && mOldCopyVin.equalsIgnoreCase(mVINNO) && mOldCopyEngineNo != null && mOldCopyEngineNo.equalsIgnoreCase(mEngineNo)) || (mOldCopyLicenseNum != null && mOldCopyLicenseNum.equalsIgnoreCase(mPlateNumber))) {
				mIsCopy = true;
			} else {
				mIsCopy = false;
			}
		}
	}

	/**
	 * processType is sent with the create call; requestQuote passes "OCR" or null.
	 */
	public void createmultiQuoteId(final ArrayList<String> supplist_id, String processType) {
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject jsonObjData) {
				super.onSuccess(jsonObjData);
				try {
					JSONObject bodyobj = jsonObjData.getJSONObject("Body");
					// On success the new id is stored, the state becomes OLD_MODIFY and the flow
					// chains to updateSupplies. Without an id, the server's Text field is shown.
					if (bodyobj.has("MultiQuoteId")) {
						String multiQuoteId = bodyobj.getString("MultiQuoteId");
						mMultiQuoteId = multiQuoteId;
						mState = BaseInsureProcess.STATE_OLD_MODIFY;
						Log.d(tag, "@@##MultiQuoteId：" + mMultiQuoteId);
						updateSupplies(mMultiQuoteId, supplist_id);
					} else {
						mQuoteInputActivity.showToast("创建报价失败了");
						mQuoteInputActivity.showDialog(jsonObjData.getString("Text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mQuoteInputActivity.dismissWaitingDialog();
					mQuoteInputActivity.showDialog("创建报价失败了");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				mQuoteInputActivity.showWaitingDialog("请求数据...", "正在创建报价任务...", tag);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(tag, "onFailure: " + content);
				mQuoteInputActivity.dismissWaitingDialog();
				mQuoteInputActivity.showErrorInfo(error, content);
			}
		};

		MultiQuoteRequest.getMultiQuoteRequest().create(mQuoteInputActivity, handler, supplist_id, processType);
	}

	/**
	 * Rebuilt on each draft save; only onTemporaryStorageMenu writes it.
	 */
	MultiQuoteInfo multiQuoteInfo;

	/**
	 * Only pages that exist contribute to the draft, so keys belonging to absent pages keep their
	 * earlier values. commit writes synchronously, and the flag "true" marks that a draft is
	 * present.
	 */
	public void onTemporaryStorageMenu() {
		Log.i(tag, "--------暂存数据的时候--------");
		multiQuoteInfo = new MultiQuoteInfo();
		SharedPreferences pr = mQuoteInputActivity.getAEPSharedPreferences();
		SharedPreferences.Editor editor = pr.edit();
		if (mQuoteInputFragment != null) {
			AgentInfoBean.PersonInfo insuredPerson = mQuoteInputFragment.getInsuredPerson();
			AgentInfoBean.PersonInfo applicantInfo = mQuoteInputFragment.getApplicantInfo();
			VehicleInfo vehicleInfo = mQuoteInputFragment.getVehicleInfo();
			AgentInfoBean.PersonInfo contactsInfo = mQuoteInputFragment.getContacsInfo();
			InsureDate insureDate = mQuoteInputFragment.getInsureDate();
			DriverPersonInfo driverPersonInfo = mQuoteInputFragment.getDriver();
			String imgArray = mQuoteInputFragment.getSelectedImgArrayString();
			InsuredPersonInfo insuredPersonInfoList = new InsuredPersonInfo();
			insuredPersonInfoList.setRow(insuredPerson);
			mQuoteInputFragment.getTaxpayer();
			multiQuoteInfo.setApplicantInfo(applicantInfo);
			multiQuoteInfo.setContactsInfo(contactsInfo);
			multiQuoteInfo.setDriverInfoList(driverPersonInfo);
			multiQuoteInfo.setInsuredPersonInfoList(insuredPersonInfoList);
			multiQuoteInfo.setVehicleInfo(vehicleInfo);
			// The fields are ordered traffic start, traffic end, business start, business end,
			// then the checked flag. onReloadMenu splits them and passes the five parts in this
			// same order.
			String insureDateString = insureDate.getTrafficInsEffectDate() + ";" + insureDate.getTrafficInsInvalidDate() + ";" + insureDate.getBusinessInsEffectDate() + ";" + insureDate.getBusinessInsInvalidDate() + ";" + insureDate.getIsChecked();
			editor.putString("albumdImg", imgArray);
			editor.putString("insureDate", insureDateString);
		}

		// 保存当前车险方案
		if (mInsureConfigFragment != null) {
			String insureConfigJsonString = mInsureConfigFragment.getInsureConfigValueJSONFormat();
			editor.putString("insureConfig", insureConfigJsonString);
			InsureConfig insureConfig = mInsureConfigFragment.getInsureConfig();
			multiQuoteInfo.setInsureConfig(insureConfig);
		}

		// 保存车牌号以及车主
		if (mInsPagerPlateNum != null) {
			InsureAddress insureAddress = mInsPagerPlateNum.getInsureAddress();
			multiQuoteInfo.setInsureAddress(insureAddress);
			editor.putString("plateNumber", mInsPagerPlateNum.getPlateNum());
			editor.putString("carOwner", mInsPagerPlateNum.getCarOwnerName());
		}

		String quoteInfoJsonString = com.alibaba.fastjson.JSONObject.toJSONString(multiQuoteInfo);
		editor.putString("quoteInfo", quoteInfoJsonString); // 保存QuoteInfo需要的数据
		editor.putString("flag", "true");// 表示有本地数据
		editor.commit();
	}

	/**
	 * The state is set first, so the onResponseMultiQuoteInfo call at the end, made with a null
	 * id, skips copy handling.
	 */
	public void onReloadMenu() {
		mState = STATE_DATA_RELOAD;
		try {
			SharedPreferences pr = mQuoteInputActivity.getAEPSharedPreferences();
			String quoteInfoJsonString = pr.getString("quoteInfo", "");
			String plateNumber = pr.getString("plateNumber", "");
			// The saved plate becomes the copy reference, so resubmitting the same plate marks the
			// quote as a duplicate.
			mOldCopyLicenseNum = plateNumber;
			String carOwner = pr.getString("carOwner", "");
			String insureConfigJsonString = pr.getString("insureConfig", "");
			String insureDateString = pr.getString("insureDate", "");
			String albumdArray = pr.getString("albumdImg", "");

			// 恢复车牌号和车主信息
			if (mInsPagerPlateNum != null) {
				if (plateNumber != null && !plateNumber.equals("")) {
					mInsPagerPlateNum.setPlateNum(plateNumber);
				}
				if (carOwner != null && !carOwner.equals("")) {
					mInsPagerPlateNum.setCarOwnerName(carOwner);
				}
			}

			// 恢复QuteInputFragment数据
			if (mQuoteInputFragment != null) {
				if (!TextUtils.isEmpty(albumdArray)) {
					mQuoteInputFragment.backToAlubmInfo(albumdArray);
					mQuoteInputFragment.setAlbumState(QuoteInputFragment.ALBUM_STATE_QUOTE_INPUT);
				}
				// The stored date string is five ";"-joined fields, so an untouched form saves
				// "null;null;null;null;null" and restoring is skipped; any other value that does
				// not split into at least five parts, blank ones kept, is skipped as well.
				if (insureDateString != null && !insureDateString.equals("null;null;null;null;null")) {
					String[] insureDateArr = insureDateString.split(";", -1);
					if (insureDateArr.length >= 5) {
						InsureDate insureDate = new InsureDate(insureDateArr[0], insureDateArr[1], insureDateArr[2], insureDateArr[3], insureDateArr[4]);
						mQuoteInputFragment.backToinsureDate(insureDate);
					}
				}
			}

			// 恢复车险方案
			if (mInsureConfigFragment != null) {
				if (insureConfigJsonString != null && !insureConfigJsonString.equals("")) {
					mInsureConfigFragment.backToInsureConfigByJSONFormat(insureConfigJsonString);
				}
			}
			// An empty quoteInfo makes this parse throw, which is caught below, so only the
			// restores above take effect.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("quoteInfo", new JSONObject(quoteInfoJsonString));
			onResponseMultiQuoteInfo(jsonObj, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getZoneId() {
		return mZoneId;
	}

	/**
	 * Requires the car-owner pager to exist, which means init must have run first.
	 */
	public void setZoneId(String mZoneId) {
		this.mZoneId = mZoneId;
		mInsPagerPlateNum.setZoneId(mZoneId);
	}

	public String getAvoidInputAlbumId() {
		return mAvoidInputAlbumId;
	}

	public void setAvoidInputAlbumId(String mAvoidInputAlbumId) {
		this.mAvoidInputAlbumId = mAvoidInputAlbumId;
	}

	// 返回false 表示未填写或者填写不完整
	public boolean checkBeforeCommit(QueryCar queryCar) {
		// Returns true only when queryCar matches the page data and the base-info check returns 0.
		boolean resulet = false;
		// 检查一致性
		RetCheckMsg msg = mQuoteInputFragment.checkDataChange(queryCar);
		// Code 1 from the consistency check, or any base-info code other than -1 or 0, opens
		// showCompareDialog, whose confirm button can still submit. Code -1 returns false with no
		// message.
		if (msg.getRetCode() == 1) {
			showCompareDialog(msg.getMsg());
		} else {
			RetCheckMsg msg2 = mQuoteInputFragment.checkPageBaseInfo();
			if (msg2.getRetCode() == -1) {
				// 完全为空
			} else if (msg2.getRetCode() == 0) {
				// 非完全为空
				resulet = true;
			} else {
				// 数据格式错误
				showCompareDialog(msg2.getMsg());
			}
		}
		return resulet;
	}

	/**
	 * The "返回修改" button only closes the dialog. The other button re-runs the full submit chain.
	 */
	public void showCompareDialog(String msg) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mQuoteInputActivity);
		dlg.setTitle("温馨提示");
		dlg.setMessage(msg);
		dlg.setPositiveButton("返回修改", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dlg.setNegativeButton("确认无误", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The checks stop at the first one returning false; each shows its own dialog,
				// which can resume the submit later.
				if (checkVehicleForCertType() && checkInputVin() && checkInputAlbum()) {
					requestQuote();
				}
			}
		});

		dlg.show();
	}

}
