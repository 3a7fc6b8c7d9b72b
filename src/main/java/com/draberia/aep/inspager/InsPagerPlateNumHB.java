/*
 * Collects a vehicle's plate number, owner name and insured region on one page of a multi-page
 * flow, then validates them. onCreateView inflates the layout and keeps the host activity, and
 * onActivityCreated finds every view through that activity. So the setters that touch views
 * (setPlateNum, setCarOwnerName, setInsureAddress) only take effect after onActivityCreated, while
 * setZoneId must come before it to fill the region. The region's codes and names live as string
 * extras on the address label: onActivityCreated and setInsureAddress write them, and
 * getInsureAddress reads them back. checkPageCarOwnerInfo stores the plate and owner name that
 * setHeaderInfo() later shows.
 */
package com.draberia.aep.inspager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsPanel;
import com.altalix.ui.InsPager;
import com.altalix.utils.CheckPageInputUtil;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.util.DicUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.R;

/**
 * Description::输入车牌Page
 * 
 */
public class InsPagerPlateNumHB extends InsPager {


	/**
	 * 打印TAG
	 */
	public static final String TAG = "InputPlateNumPageHB";
	
	/**
	 * 上下文对象
	 */
	private Activity context;

	/**
	 * 输入车主姓名
	 */
	public InsEditText mCarOwnerName;

	/**
	 * 车牌号码
	 */
	String mPlateNumber;
	
	/**
	 * 补充信息布局
	 */
	LinearLayout hb_view_need;

	/**
	 * 主体页面布局
	 */
	View mRootView;

	/**
	 * 车主姓名
	 */
	String carOwnerName;

	/**
	 * 请求码
	 */
	public static final int REQ_DATE_CODE = 1000;

	/**
	 * 车牌第一个汉字
	 */
	private String plateNumPre;
	
	/**
	 * 输入车牌号码
	 */
	private EditText edit_plateNumber;
	
	/**
	 * 复选框：新车暂未上牌
	 */
	private CheckBox ck_newVehicleFlag;

	/**
	 * 弹出窗口
	 */
	PopupWindow mPopupWindow;
	InsPanel liner_baseInfo;

	/**
	 * 所选地区name
	 */
	InsLabel mSelAddress;

	/**
	 * 当前渠道id
	 */
	String currentPlatform;

	View mHBRoot;
	
	/**
	 * 缓存地区id
	 */
	private String mZoneId;
	
	/**
	 * 发动机号
	 */
	InsEditText hb_et_engineNo;
	
	/**
	 * 车架号
	 */
	InsEditText hb_et_vinNo;
	
	/**
	 * 车架号后几位提示语TextView
	 */
	TextView hb_text_lastno_tip;
	
	/**
	 * 发动机号和车架号提示TextView
	 */
	TextView hb_text_engine_vin_tip;
	
	/**
	 * 车架号后几位
	 */
	InsEditText hb_et_lastNo;

	/**
	 * Only inflates the layout and labels the base-info panel with a red required marker; the
	 * other views are bound in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(TAG, "Fragment-->onCreateView");
		mRootView = inflater.inflate(R.layout.queto_carowerinfo_hb, null);
		
		liner_baseInfo=(InsPanel) mRootView.findViewById(R.id.liner_baseInfo);
		String str="基本信息"+"<font color=\"red\">*必填项</font>";

		liner_baseInfo.setName(Html.fromHtml(str));

			context = getActivity();
	
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "Fragment-->onActivityCreated");
		
		// Views are found through the activity, so the layout must already be attached to its
		// window, which is why this work waits for onActivityCreated.
		ck_newVehicleFlag = (CheckBox) context.findViewById(R.id.ck_newVehicleFlag);
		
		currentPlatform = ZZBConfig.getInstance(getActivity()).get(
				"platform");
		mSelAddress = (InsLabel) context
				.findViewById(R.id.ins_label_address);
		// The zone id comes from setZoneId; if it is unset or the dictionary has no match, the
		// region label and the plate prefix are both left untouched.
		InsureAddress insureAddress = DicUtils.getInsureAddress(
				context, mZoneId);
		
		if (insureAddress != null) {
			mSelAddress.setValue(insureAddress.getUngionName());
			if (insureAddress != null) {
				mSelAddress.putString("CityCode",
						insureAddress.getCityCode());
				mSelAddress.putString("CityName",
						insureAddress.getCityName());

				mSelAddress.putString("ProvinceCode",
						insureAddress.getProvinceCode());
				mSelAddress.putString("ProvinceName",
						insureAddress.getProvinceName());

			}
			mSelAddress.putString("ZoneId",mZoneId);

		}
		
		edit_plateNumber=(EditText)context.findViewById(R.id.edit_plateNumber);

		// Forces typed plate text to upper case.
		edit_plateNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText re-enters afterTextChanged, but the second pass finds the text
				// already upper case and stops. For example, typing "a" becomes "A" once and then
				// stops.
				final String text = s.toString().toUpperCase();
				final String preText =edit_plateNumber.getText().toString();
				int position = edit_plateNumber.getSelectionEnd();
				if (!text.equals(preText)) {
					edit_plateNumber.setText(text);
					// setText moves the caret, so the earlier selection end is restored to keep
					// typing in place.
					edit_plateNumber.setSelection(position);
				}
			}
		});
		
		if (insureAddress != null) {
			loadPlateNumHead(context, insureAddress.getCityCode());
		}
		
		mCarOwnerName = (InsEditText) context.findViewById(R.id.ins_edit_text_car_owner);
		
		//车牌设置新车未上牌的
		ck_newVehicleFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Ticking the box puts the fixed "not yet registered" text in the
								// field, clears any error and locks the field. Unticking restores
								// the province prefix from loadPlateNumHead, or an empty field if
								// no prefix was loaded.
								if (isChecked) {
									edit_plateNumber.setError(null);
									edit_plateNumber.setText("暂未上牌");
									edit_plateNumber.setEnabled(false);
								}else {
									if(plateNumPre!=null){
										edit_plateNumber.setText(plateNumPre);
									}else{
										edit_plateNumber.setText("");
									}
									edit_plateNumber.setEnabled(true);
								}
							}
				});
		
	}

	/**
	 * Must be called before onActivityCreated, which is the only place the zone id is read.
	 */
	public void setZoneId(String zoneid) {
		this.mZoneId = zoneid;
	}

	/**
	 * 方法:设置车牌号码 <br>
	 * 描述:初始化设置车牌号码<br>
	 * @param plateNum 车牌号
	 */
	public void setPlateNum(String plateNum) {
		if (edit_plateNumber != null) {
			if (plateNum != null) {
				// An empty value, "{}" or the "not yet registered" text all tick the checkbox, and
				// its listener then writes that text and locks the field. A null value changes
				// nothing.
				if(!TextUtils.isEmpty(plateNum) && !"{}".equals(plateNum) && !"暂未上牌".equals(plateNum)){//车辆已上牌
					// Unticking comes first: if the box was ticked, its listener writes the prefix
					// and re-enables the field, and the next line then overwrites the field with
					// the real plate.
					ck_newVehicleFlag.setChecked(false);
					edit_plateNumber.setText(plateNum);
				}else{//新车暂未上牌
					ck_newVehicleFlag.setChecked(true);
				}
			}
		}
	}
	
	/**
	 * 方法:获取车牌号码<br>
	 * 描述:获取车牌输入框的车牌信息<br>
	 * @return 车牌号
	 */
	public String getPlateNum() {
		return edit_plateNumber.getText().toString();
	}
	
	/**
	 * 描述:初始化页面车主姓名<br>
	 * @param ownerName 车主姓名
	 */
	public void setCarOwnerName(String ownerName) {
		if (mCarOwnerName != null && ownerName != null) {
			mCarOwnerName.setValue(ownerName);
		}
	}

	/**
	 * 描述:获取页面车主姓名 
	 * @return 车主姓名
	 */
	public String getCarOwnerName() {
		return mCarOwnerName.getValue();
	}

	/**
	 * 描述：保存地区地址到界面<br>
	 * @param insureAddress 地址对象
	 */
	public void setInsureAddress(InsureAddress insureAddress) {
		// Returns without changes unless both the province name and the city name are present.
		if ((insureAddress == null)
				|| (TextUtils.isEmpty(insureAddress.getProvinceName()))
				|| (TextUtils.isEmpty(insureAddress
						.getCityName()))) {
			return;
		}

		mSelAddress.putString("CityCode", insureAddress.getCityCode());
		mSelAddress.putString("CityName",
				insureAddress.getCityName());

		mSelAddress.putString("ProvinceCode",
				insureAddress.getProvinceCode());
		mSelAddress.putString("ProvinceName",
				insureAddress.getProvinceName());
		// The label shows the province name followed by the city name, unlike onActivityCreated,
		// which shows the union name. The ZoneId extra is not updated here.
		mSelAddress.setValue(insureAddress.getProvinceName()
				+ insureAddress.getCityName());
	}

	/**
	 * 获取界面地址
	 * 
	 * @return 地址对象
	 */
	public InsureAddress getInsureAddress() {

		// Builds a new object from the label's stored extras on every call; ZoneId is not copied
		// into it.
		InsureAddress insureAddress = new InsureAddress();
		insureAddress.setUngionName(mSelAddress.getValue());
		insureAddress.setCityCode(mSelAddress
				.getString("CityCode"));
		insureAddress.setCityName(mSelAddress
				.getString("CityName"));

		insureAddress.setProvinceCode(mSelAddress
				.getString("ProvinceCode"));
		insureAddress.setProvinceName(mSelAddress
				.getString("ProvinceName"));
		return insureAddress;
	}

	/**
	 * 根据地区id加载车牌号头文
	 * @param context 上下文对象
	 * @param cityId 地区id
	 */
	private void loadPlateNumHead(Activity context,String cityId) {
		// The prefix comes from the dictionary by city code and is kept for the checkbox listener.
		// For one platform id it is always replaced by "湘".
		plateNumPre = DicUtils.getPlateNumHead(context, cityId);
		if("1243100000".equals(currentPlatform)){
			plateNumPre = "湘";
		}
		edit_plateNumber.setText(plateNumPre);
	}

	/**
	 * 验证页面输入信息<br>
	 * 方法:checkPageCarOwnerInfo<br>
	 * 描述:验证页面输入信息<br>
	 * <ul>
	 * <li>车主信息是否为空</li>
	 * <li>车牌号是否填写正确</li>
	 * <li>车主姓名是否正确</li>
	 * @return 返回页面校验结果的状态及提示消息
	 */
	public RetCheckMsg checkPageCarOwnerInfo() {
		
		EditText edit_plateNumber=(EditText)context.findViewById(R.id.edit_plateNumber);
		
		// Stored in fields so setHeaderInfo() can show them later.
		mPlateNumber = edit_plateNumber.getText().toString();
		carOwnerName = mCarOwnerName.getValue();

		int retCode = 0;
		String retMsg = "校验成功";

		if (TextUtils.isEmpty(mPlateNumber)) {
			retCode = -2;
			retMsg = "请输入车牌号码";
			edit_plateNumber.setError(retMsg);
			edit_plateNumber.requestFocus();
		}else if (!mPlateNumber.equals("暂未上牌")&&!CheckPageInputUtil.isplateNumber(mPlateNumber)) {
			retCode = -2;
			retMsg = "车牌号码格式不正确";
			edit_plateNumber.setError(retMsg);
			edit_plateNumber.requestFocus();
		}else if (!mPlateNumber.equals("暂未上牌")&&mPlateNumber.toUpperCase().contains("I")) {//勾选暂未上牌的II时不会提示
			retCode = -2;
			retMsg = "车牌号码格式不正确";
			edit_plateNumber.setError(retMsg);
			edit_plateNumber.requestFocus();
		}else if (carOwnerName.equals("")) {
			retCode = -2;
			retMsg = "请输入车主姓名";
			mCarOwnerName.setError(retMsg);
			mCarOwnerName.requestFocus();
		}else if("1243100000".equals(currentPlatform)){
			if(mPlateNumber.contains("湘A")|| mPlateNumber.contains("湘O")||mPlateNumber.contains("湘S")){
				retCode = -3;
				retMsg = "由于业务归属原因，您无法通过掌中保为该车报价，请到各营业网点的柜台进行出单。具体请拔打4000000000咨询。";
				edit_plateNumber.setError(retMsg);
				edit_plateNumber.requestFocus();
			}
		}else if("1243000000".equals(currentPlatform)){
			if(mPlateNumber.contains("湘")){
				if(!mPlateNumber.contains("湘A")&& !mPlateNumber.contains("湘O")&&!mPlateNumber.contains("湘S")){
					retCode = -3;
					retMsg = "由于业务归属原因，您无法通过掌中保为该车报价，请到各营业网点的柜台进行出单。具体请拔打4000000000咨询。";
					edit_plateNumber.setError(retMsg);
					edit_plateNumber.requestFocus();
				}
			}
		}

		return new RetCheckMsg(retCode, retMsg);
	}


	
	/**
	 * 方法:setHeaderInfo<br>
	 * 描述:初始化页面头信息
	 */
	public void setHeaderInfo() {
		TextView tv_name_label = (TextView) context
				.findViewById(R.id.tv_name_label);

		tv_name_label.setText("车主姓名：");
		String head = carOwnerName;
		// Names longer than six characters are cut to six plus "..", so "ABCDEFGH" shows as
		// "ABCDEF..".
		if (carOwnerName != null && carOwnerName.length() > 6) {
			head = head.substring(0, 6) + "..";
		}

		((TextView) context.findViewById(R.id.tv_name)).setText(head);

		TextView tv_address_info_label = (TextView) context
				.findViewById(R.id.tv_address_info_label);
		tv_address_info_label.setText("车牌号：");
		((TextView) context.findViewById(R.id.tv_address_info))
				.setText(mPlateNumber);

		// Makes the plate label, divider and value visible; the two-argument overload leaves
		// visibility as it is.
		context.findViewById(R.id.tv_address_info_label).setVisibility(
				View.VISIBLE);
		context.findViewById(R.id.tv_dividingline)
				.setVisibility(View.VISIBLE);
		context.findViewById(R.id.tv_address_info).setVisibility(
				View.VISIBLE);
	}

	/**
	 * 方法:设置头部信息 <br>
	 * 描述:设置头部信息<br>
	 * @param name    车主姓名
	 * @param address 车牌号
	 */
	public void setHeaderInfo(String name, String address) {

		((TextView) context.findViewById(R.id.tv_name_label)).setText("车主姓名：");
		// Uses the same six-character truncation as setHeaderInfo().
		String head = name;
		if (name != null && name.length() > 6) {
			head = head.substring(0, 6) + "..";
		}

		((TextView) context.findViewById(R.id.tv_name)).setText(head);

		((TextView) context.findViewById(R.id.tv_address_info_label)).setText("车牌号：");
		((TextView) context.findViewById(R.id.tv_address_info)).setText(address);
	}

	@Override
	public void onPrevious() {

	}

	/**
	 * Resets the header captions to the region and user wording used outside this page.
	 */
	@Override
	public void onDispaly() {
		((TextView) context.findViewById(R.id.tv_address_info_label))
				.setText("地区：");
		((TextView) context.findViewById(R.id.tv_name_label)).setText("用户：");
	}

	/**
	 * 描述:显示失败提示框<br>
	 * @param error   exception对象
	 * @param content Http请求异常说明
	 */
	private void showNoFindFailureDialog(Throwable error, String content) {
		// Prefers the given content, then the throwable's message, then a generic retry text.
		String message;
		if (content != null) {
			message = content;
		} else if (error != null) {
			message = error.getMessage();
		} else {
			message = "发生未知错误,请重试！";
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setTitle("提示");
		dlg.setMessage(message);
		dlg.setNeutralButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// Confirming the dialog reports event code 101 from this page to the pager's
				// listener.
				getInsPagerOnEventListner().onEvent(InsPagerPlateNumHB.this,
						101, null);
			}
		});
		dlg.show();
	}

}
