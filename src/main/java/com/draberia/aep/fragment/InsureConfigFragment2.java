/*
 * Builds an insurance-coverage adjustment form inside a fragment and moves quote data in and out
 * of it. A text asset describes the form, the form factory renders it into a LinearLayout, and a
 * DefaultInsConfigController reads and writes the item values. Saved quotes come in through
 * initMultiQuoteInfo and backToInsureConfig, which turn InsureConfig rows into EInsFormItemValue
 * lists; getInsureConfig reverses that. getCheckMsg validates the current values and recomputes
 * the compulsory, tax and business flags that the is* getters return. onCreateView must run before
 * anything that uses the controller, and onActivityCreated creates the scheme helper used by the
 * spinner methods.
 */
package com.draberia.aep.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.EInsFormItemList;
import com.altalix.insforms.EInsFormItemValue;
import com.altalix.insforms.InsFormUIFactoryImpl;
import com.altalix.insforms.InsFormUIFactoryInterface;
import com.altalix.insforms.InsFormUIMakeAdjustInsure;
import com.altalix.insforms.InsFormUtils;
import com.altalix.insforms.InsInsureConfig;
import com.altalix.insforms.OnInsInsureItemChangListener;
import com.altalix.insforms.ext.InsBisInsSlipeButton;
import com.altalix.insforms.view.BWInsureItem;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.Row;
import com.draberia.aep.bean.SelInsureConfig;
import com.draberia.aep.bean.VehiclePrice;
import com.draberia.aep.insforms.DefaultInsConfigController;
import com.draberia.aep.insforms.InsAdjustCoverage;
import com.draberia.aep.insforms.InsFormUIMakeAdjustCoverage;
import com.draberia.aep.util.InsureConfigSchemeHelper2;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * 方案调整fragment
 * 
 */
public class InsureConfigFragment2 extends QuoteBaseFragment {
	
	public static final String TAG = "InsureConfigFragment";
	
	/**
	 * 保险配置名称，配置文件的文件名，配置文件放在asset目录下，如果为null将取默认配置文件
	 */
	String mInsureConfigNames;

	/**
	 * Container that createForms fills; findViewByItemCode searches only inside it, while
	 * backToVehiclePrice and isHaveVehiclePrice search the whole activity.
	 */
	LinearLayout mInsureItemsParentView;

	/**
	 * Gets two extra UI makers in init, so the config text can contain adjust-coverage and
	 * adjust-insure controls.
	 */
	InsFormUIFactoryInterface mFormMaker;

	/**
	 * Stays null until a config loads in init, and is replaced outright when setInsureConfigNames
	 * reloads the form.
	 */
	DefaultInsConfigController mInsConfigController;

	int mState;

	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}

	/**
	 * These three flags are set by backToInsureConfig and cleared, then recomputed, by every
	 * getCheckMsg call.
	 */
	boolean isVehicleTax = false;
	boolean isVehicleCompulsoryIns = false;
	boolean isBussinessInsure = false;

	// 先保存一份旧的
	boolean isOldVehicleCompulsoryIns = false;
	/**
	 * The two "old" flags are only ever set to true, in backToInsureConfig, and nothing in this
	 * class clears them, so they keep what a restored quote contained.
	 */
	boolean isOldBussinessInsure = false;

	/**
	 * Created in onActivityCreated, so the spinner methods must not run before that callback.
	 */
	InsureConfigSchemeHelper2 mInsureConfigSchemeHelper;

	OnInsInsureItemChangListener mOnInsInsureItemChangListener;

	// 以下是返回的险目中有的字段
	String businessInsEffectDate;
	/**
	 * The form holds no dates, so these four are kept from the last restore and written back by
	 * getInsureConfig.
	 */
	String businessInsInvalidDate;
	String trafficInsEffectDate;
	String trafficInsInvalidDate;

	/**
	 * Looks up cached quote JSON by id; a missing or empty cache entry does nothing.
	 */
	public void initMultiQuoteInfoFromId(String multiId) {
		String multiQuoteCache = ZZBConfig.getInstance().get(multiId);
		if (!TextUtils.isEmpty(multiQuoteCache)) {
			initMultiQuoteInfo(multiQuoteCache);
		}
	}

	/**
	 * 初始化方案调整
	 * 
	 * @param multiQuoteInfoStr
	 */
	public void initMultiQuoteInfo(String multiQuoteInfoStr) {

		// A parse failure or a null insure config is caught here, so the second block still runs
		// and registers a temporary scheme from whatever the form currently holds.
		try {
			MultiQuoteInfo multiQuoteInfo = JSONObject.parseObject(
					multiQuoteInfoStr, MultiQuoteInfo.class);
			// backToInsureConfig reads the dates before its null check, so a MultiQuoteInfo
			// without a config throws and lands in the catch below.
			backToInsureConfig(multiQuoteInfo.getInsureConfig());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SelInsureConfig selInsureConfig = new SelInsureConfig();
			selInsureConfig.set_name("临时方案");
			selInsureConfig.set_type("temp");

			// Stores the form's values as JSON right after the restore, so the temp scheme added
			// to the helper's spinner holds this restored state.
			selInsureConfig.set_value(getInsureConfigValueJSONFormat());
			mInsureConfigSchemeHelper.addSpecifyInsureConfigToSpinner(selInsureConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化方案配置
	 * 
	 * @param multiQuoteInfoStr
	 */
	public void initMultiQuoteInfoConfig(String multiQuoteInfoStr) {
		// The input is already in the controller's JSON value format, not a MultiQuoteInfo. A
		// single try means a failed restore also skips adding the scheme.
		try {			
			backToInsureConfigByJSONFormat(multiQuoteInfoStr);
			SelInsureConfig selInsureConfig = new SelInsureConfig();
			selInsureConfig.set_name("临时方案");
			selInsureConfig.set_type("temp");
			selInsureConfig.set_value(getInsureConfigValueJSONFormat());
			mInsureConfigSchemeHelper.addSpecifyInsureConfigToSpinner(selInsureConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将方案添加到相应的名称和类型
	 * 
	 * @param name
	 * @param type
	 */
	public void addSpecifyInsureConfigToSpinner(String name,String type){
		// Same as the temp scheme above, but the caller picks the name and type.
		try {
			SelInsureConfig selInsureConfig = new SelInsureConfig();
			selInsureConfig.set_name(name);
			selInsureConfig.set_type(type);

			selInsureConfig.set_value(getInsureConfigValueJSONFormat());
			mInsureConfigSchemeHelper.addSpecifyInsureConfigToSpinner(selInsureConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SelInsureConfig getCurrentSelInsureConfig() {
		return mInsureConfigSchemeHelper.getCurrentSelInsureConfig();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("Fragment-->onCreateView");
		// init runs here, so the controller exists as soon as the view has been created.
		View view = inflater.inflate(R.layout.insureconfig_fragment_ui2,
				null);

		mInsureItemsParentView = (LinearLayout) view
				.findViewById(R.id.ll_insureconfigs_group);
		init();
		return view;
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

	@Override
	public void onStart() {
		super.onStart();

		System.out.println("Fragment-->onStart");
	}

	@Override
	public void onResume() {
		super.onResume();

		System.out.println("Fragment-->onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Fragment-->onDestroy");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("Fragment-->onActivityCreated");
		// The helper is created after onCreateView, so the controller already exists if a config
		// loaded.
		mInsureConfigSchemeHelper = new InsureConfigSchemeHelper2(
				getActivity(), this);
		mInsureConfigSchemeHelper.init();
		super.onActivityCreated(savedInstanceState);
	}

	public InsureConfigSchemeHelper2 getInsureConfigSchemeHelper() {
		return mInsureConfigSchemeHelper;
	}

	public void setInsureConfigSchemeHelper(
			InsureConfigSchemeHelper2 mInsureConfigSchemeHelper) {
		this.mInsureConfigSchemeHelper = mInsureConfigSchemeHelper;
	}

	private void init() {
		// Each init call adds the two makers again to the factory returned for this activity.
		mFormMaker = InsFormUIFactoryImpl.getInsFormUIFactory(getActivity());
		mFormMaker.addUIMaker(new InsFormUIMakeAdjustCoverage());
		mFormMaker.addUIMaker(new InsFormUIMakeAdjustInsure());

		String insureCongis;
		// A null or empty name falls back to the platform-dependent default asset.
		if (mInsureConfigNames == null || mInsureConfigNames.length() == 0) {
			insureCongis = loadDefaultInsureConfig();
		} else {
			insureCongis = loadInsureConfig(mInsureConfigNames);
		}

		// Null means the asset could not be read. The form and controller are then never built,
		// and methods that use mInsConfigController need a config that loaded.
		if (insureCongis == null) {
			Log.d(TAG, "@@##默认保险配置为空了");
		} else {
			mFormMaker.createForms(getActivity(), mInsureItemsParentView,
					insureCongis);
			mInsureItemsParentView.postInvalidate();

			// Built after createForms because the controller works over the already populated
			// parent view.
			mInsConfigController = new DefaultInsConfigController(getActivity(),
					mInsureItemsParentView);
			mInsConfigController.init();

			// Hands over a listener that may have been set before the view existed.
			mInsConfigController
					.setOnInsInsureItemChangListener(mOnInsInsureItemChangListener);
		}
	}

	private String loadDefaultInsureConfig() {
		boolean isFGPlatfrom = false;
		String fgplatfrom = ZZBConfig.getInstance().getStringFromPrefercence(
				"fgplatfrom");
		if (!TextUtils.isEmpty(fgplatfrom)) {
			try {
				// Boolean.parseBoolean does not throw; only "true", in any letter case, selects
				// fg_config.txt.
				isFGPlatfrom = Boolean.parseBoolean(fgplatfrom);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isFGPlatfrom) {
			return loadInsureConfig("fg_config.txt");
		} else {
			return loadInsureConfig("config.txt");
		}
	}

	/**
	 * Reads the whole asset into memory and decodes it with the platform default charset. Any
	 * failure, such as a missing asset, returns null.
	 */
	public String loadInsureConfig(String assertName) {
		String insureConfigStr = null;
		try {
			InputStream is = getActivity().getAssets().open(assertName);
			DataInputStream dis = new DataInputStream(is);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = dis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			bos.flush();
			insureConfigStr = bos.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return insureConfigStr;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 还原保险险目内容
	 * 
	 * @param insureConfig
	 */
	public void backToInsureConfig(InsureConfig insureConfig) {

		// These run before the null check below, so a null insureConfig throws here.
		businessInsEffectDate = insureConfig.getBusinessInsEffectDate();
		businessInsInvalidDate = insureConfig.getBusinessInsInvalidDate();
		trafficInsEffectDate = insureConfig.getTrafficInsEffectDate();
		trafficInsInvalidDate = insureConfig.getTrafficInsInvalidDate();

		if (insureConfig != null && insureConfig.getInsureItems() != null) {

			ArrayList<InsureConfig.EnsureItem> rows = insureConfig.getInsureItems().getRow();
			EInsFormItemList formitemList = new EInsFormItemList();
			if (rows != null) {
				for (int i = 0; i < rows.size(); i++) {
					InsureConfig.EnsureItem row = rows.get(i);
					EInsFormItemValue insFormItem = new EInsFormItemValue();
					String key = row.getCode();					
					String value = row.getMaxpay();

					insFormItem.setKey(row.getCode());

					Log.w(TAG, "@@##backToInsureConfig selectedOptioin:"+ row.getCode() + " - "+ row.getSelectedOption());

					// 判断是否为商业险的选中险目或者只有交强险和车船税的配置
					if (!TextUtils.isEmpty(value) && !"0".equals(value)
							&& !"0.0".equals(value)) {
						// A row counts as chosen when maxpay is non-empty and neither "0" nor
						// "0.0". For example, maxpay "1" on VehicleCompulsoryIns sets both
						// compulsory flags, and "500000" on any other code except userRemark sets
						// both business flags.
						if ("VehicleCompulsoryIns".equals(key)) {
							isVehicleCompulsoryIns = true;

							isOldVehicleCompulsoryIns = true;
						} else if ("VehicleTax".equals(key)) {
							isVehicleTax = true;
						} else if (!TextUtils.isEmpty(key) && !"userRemark".equals(key)) {
							isBussinessInsure = true;

							isOldBussinessInsure = true;
						}
					}

					// Rows with an option list keep their raw maxpay and selectedOption; other
					// rows go through translateMaxpay.
					if (row.getMaxpayOption() != null) {
						InsureConfig.MaxpayOption maxpayOption = row.getMaxpayOption();
						List<InsureConfig.MaxPayOptionRow> maxpayOptionRows = maxpayOption.getRow();
						// dealInsureConfig sorts and trims this same list in place and its return
						// value is ignored, so the BW options built below come from the trimmed
						// list.
						if ("WadingIns".equals(row.getCode()) && maxpayOptionRows != null) {// 涉水险
							dealInsureConfig(insureConfig, maxpayOptionRows);
						}

						if (maxpayOptionRows != null && maxpayOptionRows.size() > 0) {
							// Copies each option's amount and mark, in list order, into the array
							// the form item shows.
							BWInsureItem.BWMaxpayOption[] bwMaxpayOptions = new BWInsureItem.BWMaxpayOption[maxpayOptionRows.size()];
							for (int j = 0; j < maxpayOptionRows.size(); j++) {
								BWInsureItem.BWMaxpayOption bWMaxpayOption = new BWInsureItem.BWMaxpayOption();
								bWMaxpayOption.setAccount(maxpayOptionRows.get(j).getAmount());
								bWMaxpayOption.setMark(maxpayOptionRows.get(j).getMark());
								bwMaxpayOptions[j] = bWMaxpayOption;
							}
							insFormItem.setMaxPayOptionRows(bwMaxpayOptions);
						}
						insFormItem.setSelectedOption(row.getSelectedOption());
						insFormItem.setValue(row.getMaxpay());
					} else {
						String maxPay = translateMaxpay(row);

						insFormItem.setValue(maxPay);
					}
					
					// 设置下扩展字段
					insFormItem.setExtra(row.getExtra());
					formitemList.add(insFormItem);
				}
			}

			// The remark goes in as a pseudo-item keyed "userRemark" so the controller fills it
			// with the rest; getInsureConfig pulls it back out.
			if (insureConfig.getUserRemark() != null) {
				EInsFormItemValue insFormItem = new EInsFormItemValue();
				insFormItem.setKey("userRemark");
				insFormItem.setValue(insureConfig.getUserRemark());
				formitemList.add(insFormItem);
			}

			// With no form loaded, the flags and dates are still updated but no values are shown.
			if (mInsConfigController != null) {
				mInsConfigController.initFormsValues(formitemList);
			}

		}

	}

	/**
	 * Reads the wadingInsCoverageIsMust rule, true when absent, and sorts the options by ascending
	 * amount. With more than two options it removes the last amount "1" when the rule is true,
	 * otherwise it keeps only "0" and "1". For example, amounts 0, 1, 2000 become 0, 2000 with the
	 * rule true and 0, 1 with it false.
	 */
	private List<InsureConfig.MaxPayOptionRow> dealInsureConfig(InsureConfig insureConfig,
			List<InsureConfig.MaxPayOptionRow> maxpayOptionRows) {
		boolean wadingInsCoverageIsMust = true;
		if (insureConfig.getAttrs() != null) {
			if (insureConfig.getAttrs().row != null&& insureConfig.getAttrs().row.size() > 0) {

				for (int j = 0; j < insureConfig.getAttrs().row.size(); j++) {
					Row row = insureConfig.getAttrs().row.get(j);
					if ("ruleItem.wadingInsCoverageIsMust".equals(row.getKey())) {

						try {
							// Any value other than "true" turns the rule off; when several rows
							// match, the last one wins.
							wadingInsCoverageIsMust = Boolean.parseBoolean(row
									.getValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		Collections.sort(maxpayOptionRows, new Comparator<InsureConfig.MaxPayOptionRow>() {
			@Override
			public int compare(InsureConfig.MaxPayOptionRow lhs, InsureConfig.MaxPayOptionRow rhs) {
				float lhsF = Float.parseFloat(lhs.getAmount());
				float rhsF = Float.parseFloat(rhs.getAmount());
				// The float difference is cut to an int, so amounts less than 1 apart, such as 0.5
				// and 0, compare equal. A non-numeric amount throws out of the sort.
				return (int) (lhsF - rhsF);
			}
		});

		// Lists with two or fewer options stay as they are.
		if (maxpayOptionRows.size() > 2) {
			if (wadingInsCoverageIsMust) {
				for (int i = maxpayOptionRows.size() - 1; i >= 0; i--) {
					InsureConfig.MaxPayOptionRow row = maxpayOptionRows.get(i);
					if ("1".equals(row.getAmount())) {
						maxpayOptionRows.remove(row);
						break;
					}
				}
			} else {
				for (int i = maxpayOptionRows.size() - 1; i >= 0; i--) {
					InsureConfig.MaxPayOptionRow row = maxpayOptionRows.get(i);
					if ("0".equals(row.getAmount()) || "1".equals(row.getAmount())) {
						continue;
					} else {
						maxpayOptionRows.remove(row);
					}
				}
			}
		}

		return maxpayOptionRows;
	}

	/**
	 * Maps maxpay to a form value. Values above 0 and below 1 give "1". Values of 1 or more give
	 * "1" for VehicleDemageIns and WadingIns and the float text otherwise, so "500000" becomes
	 * "500000.0". Values of zero or less give "0", and a null or unparseable maxpay gives "".
	 */
	private String translateMaxpay(InsureConfig.EnsureItem item) {
		if (item.getMaxpay() != null) {
			try {
				float maxpayFloat = Float.parseFloat(item.getMaxpay());
				if (maxpayFloat > 0 && maxpayFloat < 1) {				
					return "1";
				} else if (maxpayFloat >= 1) {
					if (item.getCode() != null) {
						if (item.getCode().equals("VehicleDemageIns")) {
							return "1";
						} else if (item.getCode().equals("WadingIns")) {
							return "1";
						} else {
							return maxpayFloat + "";
						}
					} else {
						return maxpayFloat + "";
					}
				} else {
					return "0";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Hands the JSON straight to the controller; null is ignored, but the controller must already
	 * exist.
	 */
	public void backToInsureConfigByJSONFormat(String insureConfigJsonValue) {
		if (insureConfigJsonValue != null)
			mInsConfigController.initFormsByJsonValues(insureConfigJsonValue);
	}

	public String getInsureConfigValueJSONFormat() {
		String ret = mInsConfigController.getInsFormsJSONValue();
		return ret;
	}

	/**
	 * Rebuilds an InsureConfig from the form. Only String values set maxpay and selectedOption,
	 * the userRemark item becomes the remark, and extras are copied only when non-empty.
	 */
	public InsureConfig getInsureConfig() {
		InsureConfig insureConfig = new InsureConfig();

		// 保持这四个
		insureConfig.setBusinessInsEffectDate(businessInsEffectDate);
		insureConfig.setBusinessInsInvalidDate(businessInsInvalidDate);
		insureConfig.setTrafficInsEffectDate(trafficInsEffectDate);
		insureConfig.setTrafficInsInvalidDate(trafficInsInvalidDate);

		EInsFormItemList insFormitemList = mInsConfigController
				.getInsFormsValues();
		for (int i = 0; i < insFormitemList.getCount(); i++) {
			EInsFormItemValue item = insFormitemList.get(i);
			InsureConfig.EnsureItem row = new InsureConfig.EnsureItem();
			row.setCode(item.getKey());
			Object value = item.getValue();
			if (value instanceof String) {
				row.setMaxpay(value.toString());
				row.setSelectedOption(item.getSelectedOption());
			}

			// 保存下名字
			if (item.getName() != null) {
				row.setName(item.getName());
			}
			if (item.getKey() != null && item.getKey().equals("userRemark")) {
				insureConfig.setUserRemark(value.toString());
			} else {
				// 设置下扩展字段
				if (!TextUtils.isEmpty(item.getExtra())) {
					row.setExtra(item.getExtra());
				}
				insureConfig.ensureItemList.add(row);
			}
		}

		return insureConfig;
	}

	public boolean isSelectVehicleTax() {
		return isVehicleTax;
	}

	public void setVehicleTax(boolean tax) {
		this.isVehicleTax = tax;
	}

	public boolean isOldVehicleCompulsoryIns() {
		return isOldVehicleCompulsoryIns;
	}

	public boolean isOldBussinessInsure() {
		return isOldBussinessInsure;
	}

	public boolean isVehicleCompulsoryIns() {
		return isVehicleCompulsoryIns;
	}

	public boolean isBussinessInsure() {
		return isBussinessInsure;
	}

	/**
	 * Return codes: -2 for an invalid amount on TheftIns or CombustionIns, -1 for missing
	 * new-equipment or repair-compensation details, -4 for tax without compulsory, -3 for nothing
	 * selected, and 0 for success. The flags are cleared first, so after an early return they
	 * reflect only the items scanned so far.
	 */
	public RetCheckMsg getCheckMsg() {
		RetCheckMsg msg = new RetCheckMsg();

		boolean isOK = false;
		boolean isBusinessSame = false;
		isVehicleCompulsoryIns = false;
		isBussinessInsure = false;
		isVehicleTax = false;
		
		EInsFormItemList insFormitemList = mInsConfigController.getInsFormsValues();
		for (int i = 0; i < insFormitemList.getCount(); i++) {
			EInsFormItemValue item = insFormitemList.get(i);
			
			String key = item.getKey();

			// 增加对限额选择数据的判断
			if ("TheftIns".equals(key) || "CombustionIns".equals(key)) {
				// Checked before the value test, so a bad amount blocks submission even if the
				// item has no value.
				if (item.getType() == EInsFormItemValue.VALUE_CHECK_ERROR) {
					msg.setRetCode(-2);
					msg.setMsg("请输入正确的指定保额");
					return msg;
				}
			}

			Object value = item.getValue();
			if (value != null && value instanceof String) {
				String valStr = value.toString();
				// Here only "" and "0" count as unselected, so "0.0" counts as selected, unlike in
				// backToInsureConfig.
				if (valStr.length() > 0 && !valStr.equals("0")) {

					if (item.getKey() != null && !item.getKey().equals("userRemark")) {
						isOK = true;
					}

					if ("NewEquipmentIns".equals(key)) {
						String extra = item.getExtra();
						if (TextUtils.isEmpty(extra)) {
							msg.setMsg("请新增设备再提交");
							msg.setRetCode(-1);
							return msg;
						}

						try {
							// The extra must be a JSON array of objects that each have a non-empty
							// name and price, such as [{"name":"x","price":"100"}]. An element
							// that is not an object gives a null from optJSONObject, and the
							// resulting exception falls to the catch below.
							JSONArray jsonArray = new JSONArray(extra);

							for (int j = 0; j < jsonArray.length(); j++) {
								org.json.JSONObject jsonObject = jsonArray.optJSONObject(j);
								String name = jsonObject.optString("name");
								String price = jsonObject.optString("price");

								if (TextUtils.isEmpty(name)|| TextUtils.isEmpty(price)) {
									msg.setMsg("请新增设备输入完整再提交");
									msg.setRetCode(-1);
									return msg;
								}
							}

						} catch (Exception e) {
							e.printStackTrace();

							msg.setMsg("请新增设备再提交");
							msg.setRetCode(-1);

							return msg;
						}

					} else if ("CompensationDuringRepairIns".equals(key)) {// 修理期间费用补偿
						String extra = item.getExtra();
						if (TextUtils.isEmpty(extra)) {
							msg.setMsg("请输入天数再提交");
							msg.setRetCode(-1);
							return msg;
						}

						try {
							// The extra is an object whose amount must parse to 1 through 90. An
							// unparseable amount leaves days at 0 and fails the range check, and
							// "91" is rejected.
							org.json.JSONObject jsonObject = new org.json.JSONObject(extra);
							String amount = jsonObject.optString("amount");

							if (TextUtils.isEmpty(amount)) {
								msg.setMsg("请输入天数再提交");
								msg.setRetCode(-1);
								return msg;
							}

							int days = 0;
							try {
								days = Integer.parseInt(amount);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (days < 1 || days > 90) {
								msg.setMsg("修理期间费用补偿特约条款的最高赔偿天数不得小于1天或大于90天");
								msg.setRetCode(-1);
								return msg;
							}

						} catch (Exception e) {
							e.printStackTrace();

							msg.setMsg("请输入天数再提交");
							msg.setRetCode(-1);

							return msg;
						}
					}

					// Flags are recomputed only from items that count as selected.
					if ("VehicleCompulsoryIns".equals(key))
						isVehicleCompulsoryIns = true;
					else if ("VehicleTax".equals(key))
						isVehicleTax = true;
					else if (!TextUtils.isEmpty(key) && !"userRemark".equals(key))
						isBussinessInsure = true;
				}
			}

		}

		// isOK is set by any selected item except userRemark, so selecting only VehicleTax gives
		// isOK true with compulsory false and returns -4.
		if (isOK) {
			if (!isVehicleCompulsoryIns && isVehicleTax) {
				msg.setRetCode(-4);
				msg.setMsg("车船税需和交强险一起购买");
			} else {
				msg.setRetCode(0);
			}
		} else {
			// With nothing selected, the check passes only if the business slide button reports
			// the same cover as last year.
			View view = findViewByItemCode("BusinessInsSlipeBtn");
			if (null != view && view instanceof InsBisInsSlipeButton) {
				InsBisInsSlipeButton bisIns = (InsBisInsSlipeButton) view;
				isBusinessSame = bisIns.isSameLastYear();
			}

			if (isBusinessSame) {
				msg.setRetCode(0);
			} else {
				msg.setRetCode(-3);
				msg.setMsg("商业险或者交强险至少选择一项");
			}
		}
		return msg;
	}

	/**
	 * A lighter check than getCheckMsg: it returns 0 at the first non-remark item with a non-empty
	 * String value other than "0", and -3 otherwise. It leaves the flags untouched and does no
	 * per-item checks.
	 */
	public RetCheckMsg checkConfigChanged() {
		RetCheckMsg msg = new RetCheckMsg();

		EInsFormItemList insFormitemList = mInsConfigController.getInsFormsValues();
		for (int i = 0; i < insFormitemList.getCount(); i++) {

			EInsFormItemValue item = insFormitemList.get(i);
			Object value = item.getValue();
			if (value instanceof String) {
				String valStr = value.toString();
				Log.d(TAG, "value" + "   " + valStr);
				if (valStr.length() > 0 && !valStr.equals("0") && item.getKey() != null
						&& !item.getKey().equals("userRemark")) {
					msg.setRetCode(0);
					return msg;
				}
			}
		}

		msg.setRetCode(-3);
		msg.setMsg("商业险或者交强险至少选择一项");

		return msg;
	}

	/**
	 * Stored so that init and setInsureConfigNames pass it to each new controller; also applied at
	 * once if a controller already exists.
	 */
	public void setOnInsInsureItemChangListener(OnInsInsureItemChangListener OnInsInsureItemChangListener) {
		if (mInsConfigController != null) {
			mInsConfigController.setOnInsInsureItemChangListener(OnInsInsureItemChangListener);
		}
		mOnInsInsureItemChangListener = OnInsInsureItemChangListener;
	}

	/**
	 * Finds views by item-code id across the activity. It gives the price to AdjustCoverage and
	 * the depreciation price to TheftIns and CombustionIns, each only if its view has the expected
	 * type; a null price does nothing.
	 */
	public void backToVehiclePrice(VehiclePrice price) {
		if (price != null) {
			int viewId = InsFormUtils.getViewIdByItemCode("AdjustCoverage");
			int dispresViewId = InsFormUtils.getViewIdByItemCode("TheftIns");
			int combustionInsView=InsFormUtils.getViewIdByItemCode("CombustionIns");
			View view = getActivity().findViewById(viewId);
			View view2 = getActivity().findViewById(dispresViewId);
			View view3 = getActivity().findViewById(combustionInsView);
			if (null != view && view instanceof InsAdjustCoverage) {
				InsAdjustCoverage adjustCoverage = (InsAdjustCoverage) view;
				adjustCoverage.setVehiclePrice(price);
			}
			
			if (null != view2 && view2 instanceof InsInsureConfig) {
				InsInsureConfig insInsureAdjustConfig = (InsInsureConfig) view2;
				insInsureAdjustConfig.setDepreciationPrice(price.getDepreciationPrice());
			}
			
			if (null != view3 && view3 instanceof InsInsureConfig) {
				InsInsureConfig insInsureAdjustConfig = (InsInsureConfig) view3;
				insInsureAdjustConfig.setDepreciationPrice(price.getDepreciationPrice());
			}
		}
	}

	/**
	 * True only when the VehicleDemageIns control's selected option name is exactly "投保".
	 */
	public boolean isHaveVehiclePrice() {
		int viewId2 = InsFormUtils.getViewIdByItemCode("VehicleDemageIns");
		View view2 = getActivity().findViewById(viewId2);
		if (null != view2 && view2 instanceof InsInsureConfig) {
			InsInsureConfig insCompoment = (InsInsureConfig) view2;
			String name = insCompoment.getSelectedName();
			if ("投保".equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when no AdjustCoverage view of the expected type is found.
	 */
	public VehiclePrice getVehichlePrice() {
		int viewId = InsFormUtils.getViewIdByItemCode("AdjustCoverage");
		View view = getActivity().findViewById(viewId);
		VehiclePrice price = null;
		if (null != view && view instanceof InsAdjustCoverage) {
			InsAdjustCoverage adjustCoverage = (InsAdjustCoverage) view;
			price = adjustCoverage.getmVehiclePrice();
		}

		return price;
	}

	public String getInsureConfigNames() {
		return mInsureConfigNames;
	}

	/**
	 * Rebuilds only after the view exists; before that the name is just stored and init loads it
	 * in onCreateView. A new controller replaces the old one without restoring values, and a null
	 * or empty name gets no default fallback: the load returns null and the current form stays.
	 */
	public void setInsureConfigNames(String mInsureConfigNames) {
		this.mInsureConfigNames = mInsureConfigNames;
		if (mInsureItemsParentView != null && mFormMaker != null) {
			String insureConfigs = loadInsureConfig(mInsureConfigNames);
			if (insureConfigs == null) {
				Log.d(TAG, "默认保险配置为空了");
			} else {
				mInsureItemsParentView.removeAllViews();

				mFormMaker.createForms(getActivity(), mInsureItemsParentView, insureConfigs);

				mInsConfigController = null;

				mInsConfigController = new DefaultInsConfigController(getActivity(), mInsureItemsParentView);
				mInsConfigController.init();

				mInsConfigController.setOnInsInsureItemChangListener(mOnInsInsureItemChangListener);
			}
		}
	}

	/**
	 * Returns null before onCreateView, because the search is limited to the items container.
	 */
	public View findViewByItemCode(String code) {
		int viewId = InsFormUtils.getViewIdByItemCode(code);
		View view = null;
		if (mInsureItemsParentView != null) {
			view = mInsureItemsParentView.findViewById(viewId);
		}
		return view;
	}

}
