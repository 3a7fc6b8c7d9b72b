/*
 * A pager page that collects vehicle-owner basics: plate number, owner name, a not-yet-plated
 * checkbox and an insured-area label. onCreateView wires the views and their listeners.
 * onActivityCreated then reads the platform setting, resolves the area from mZoneId, fills the
 * area label and prefills the city's plate prefix, so setZoneId must be called before that.
 * Setters and getters move plate, owner and address in and out. checkPageCarOwnerInfo validates
 * the input in a fixed order, marks the first failing field and returns a code and message.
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
import android.widget.PopupWindow;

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

public class CopyOfInsPagerPlateNumHB extends InsPager {

	public static final String TAG = "InputPlateNumPageHB";
	public static final int REQ_DATE_CODE = 1000;

	public InsEditText mCarOwnerName;
	private CheckBox ck_newVehicleFlag;
	String mPlateNumber;
	// 地区
	private String mZoneId;
	// 车牌号前缀
	private String plateNumPre;
	// 当前地区定制
	String currentPlatform;

	// 车牌号
	private EditText edit_plateNumber;
	InsPanel liner_baseInfo;
	InsLabel mSelAddress;
	PopupWindow mPopupWindow;
	String carOwnerName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "Fragment-->onCreateView");
		View mRootView = inflater.inflate(R.layout.queto_carowerinfo_hb, null);
		liner_baseInfo = (InsPanel) mRootView.findViewById(R.id.liner_baseInfo);
		// The title is built as HTML so the required-field note renders in red.
		String name = "基本信息"
				+ "<font color=\"red\">*必填项</font>";
		liner_baseInfo.setName(Html.fromHtml(name));

		mSelAddress = (InsLabel) mRootView.findViewById(R.id.ins_label_address);
		edit_plateNumber = (EditText) mRootView
				.findViewById(R.id.edit_plateNumber);
		edit_plateNumber.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// setText re-enters this watcher. The second pass sees equal strings and stops, which
			// ends the recursion. The cursor index is restored because setText moves it. Example:
			// typing "a" after the prefix yields "A", with the cursor still after it.
			public void afterTextChanged(Editable s) {
				// 如果车牌号中包含小写字母 将其改为大写字母
				String text1 = s.toString().toUpperCase();
				String text2 = edit_plateNumber.getText().toString();
				int index = edit_plateNumber.getSelectionEnd();
				if (!text1.equals(text2)) {
					edit_plateNumber.setText(text1);
					edit_plateNumber.setSelection(index);
				}
			}
		});
		mCarOwnerName = (InsEditText) mRootView
				.findViewById(R.id.ins_edit_text_car_owner);
		ck_newVehicleFlag = (CheckBox) mRootView
				.findViewById(R.id.ck_newVehicleFlag);
		ck_newVehicleFlag
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking writes the placeholder text, clears any earlier error and locks
						// the field. Unchecking restores the city prefix, or empty text, rather
						// than the plate typed before.
						if (isChecked) {
							edit_plateNumber.setError(null);
							edit_plateNumber.setText("暂未上牌");
							edit_plateNumber.setEnabled(false);

						} else {
							if (plateNumPre != null)
								edit_plateNumber.setText(plateNumPre);
							else {
								edit_plateNumber.setText("");
							}
							edit_plateNumber.setEnabled(true);
						}

					}
				});

		return mRootView;

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "Fragment-->onActivityCreated");

		// The platform value chosen here later drives the forced prefix in loadPlateNumHead and
		// the regional branches of checkPageCarOwnerInfo.
		currentPlatform = ZZBConfig.getInstance(getActivity()).get("platform");
		InsureAddress mInsureAddress = DicUtils.getInsureAddress(getActivity(),
				mZoneId);
		// The label shows the union name. City, province and zone are stored as extras so
		// getInsureAddress can rebuild them.
		if (mInsureAddress != null) {
			mSelAddress.setValue(mInsureAddress.getUngionName());
			if (mInsureAddress != null) {
				mSelAddress.putString("CityCode", mInsureAddress.getCityCode());
				mSelAddress.putString("CityName", mInsureAddress.getCityName());
				mSelAddress.putString("ProvinceCode",
						mInsureAddress.getProvinceCode());
				mSelAddress.putString("ProvinceName",
						mInsureAddress.getProvinceName());
			}
			mSelAddress.putString("ZoneId", mZoneId);
		}

		// The prefix is loaded only when an address resolved. Because it replaces the field text,
		// a plate set earlier through setPlateNum is overwritten.
		if (mInsureAddress != null) {
			this.loadPlateNumHead(getActivity(), mInsureAddress.getCityCode());
		}
	}

	public void setZoneId(String zoneId) {
		this.mZoneId = zoneId;
	}

	/**
	 * Nothing happens before onCreateView or for a null argument.
	 */
	public void setPlateNum(String plateNumber) {
		if (edit_plateNumber != null) {
			if (plateNumber != null) {

				// Empty, "{}" or the placeholder all mean no plate. Checking the box triggers its
				// listener, which writes the placeholder and disables the field.
				if (TextUtils.isEmpty(plateNumber)
						|| "{}".equals(plateNumber)
						|| "暂未上牌".equals(plateNumber)) {
					ck_newVehicleFlag.setChecked(true);
				} else {
					// Unchecking comes first, because its listener resets the text to the prefix
					// when the state changes. The given plate then replaces that text.
					ck_newVehicleFlag.setChecked(false);
					edit_plateNumber.setText(plateNumber);
				}
			}
		}
	}

	/**
	 * 获取页面录入的车牌号
	 * 
	 * @return
	 */
	public String getPlateNum() {
		return edit_plateNumber.getText().toString();
	}

	public void setCarOwnerName(String carOwnerName) {
		if (mCarOwnerName != null) {
			if (carOwnerName != null) {
				mCarOwnerName.setValue(carOwnerName);
			}
		}
	}

	public String getCarOwnerName() {
		return mCarOwnerName.getValue();
	}

	/**
	 * Applied only when both province and city names are non-empty. Unlike onActivityCreated, the
	 * label shows province plus city concatenated, and ZoneId is left as it was.
	 */
	public void setInsureAddress(InsureAddress mInsureAddress) {
		if (mInsureAddress != null
				&& !TextUtils.isEmpty(mInsureAddress.getProvinceName())
				&& !TextUtils.isEmpty(mInsureAddress.getCityName())) {

			mSelAddress.putString("CityCode", mInsureAddress.getCityCode());
			mSelAddress.putString("CityName", mInsureAddress.getCityName());
			mSelAddress.putString("ProvinceCode",
					mInsureAddress.getProvinceCode());
			mSelAddress.putString("ProvinceName",
					mInsureAddress.getProvinceName());
			mSelAddress.setValue(mInsureAddress.getProvinceName()
					+ mInsureAddress.getCityName());
		}
	}

	/**
	 * A new object is rebuilt from the label text and its extras on each call. ZoneId is not
	 * copied back.
	 */
	public InsureAddress getInsureAddress() {
		InsureAddress insureAddress = new InsureAddress();
		insureAddress.setUngionName(mSelAddress.getValue());
		insureAddress.setCityCode(mSelAddress.getString("CityCode"));
		insureAddress.setCityName(mSelAddress.getString("CityName"));
		insureAddress.setProvinceCode(mSelAddress.getString("ProvinceCode"));
		insureAddress.setProvinceName(mSelAddress.getString("ProvinceName"));
		return insureAddress;
	}

	/* 加载车牌前缀 */
	private void loadPlateNumHead(final Activity activity, String cityCode) {
		// The dictionary prefix for the city is replaced by a fixed character when the platform
		// setting is "1243100000".
		plateNumPre = DicUtils.getPlateNumHead(activity, cityCode);
		if ("1243100000".equals(this.currentPlatform)) {
			plateNumPre = "湘";
		}
		edit_plateNumber.setText(plateNumPre);
	}

	/**
	 * Checks run in order and stop at the first failure. Plate empty, then plate format, then the
	 * letter I, then owner name, then platform rules. retCode is 0 on success, -2 for bad input
	 * and -3 for a regional refusal.
	 */
	public RetCheckMsg checkPageCarOwnerInfo() {
		int retCode = 0;
		String retMsg = "校验成功";
		mPlateNumber = edit_plateNumber.getText().toString();
		carOwnerName = mCarOwnerName.getValue();
		if (mPlateNumber.equals("")) {
			retCode = -2;
			retMsg = "请输入车牌号码";
			edit_plateNumber.setError(retMsg);
			edit_plateNumber.requestFocus();

		} else if (!mPlateNumber.equals("暂未上牌")
				&& !CheckPageInputUtil.isplateNumber(mPlateNumber)) { // 判断车牌号格式是否正确
			retCode = -2;
			retMsg = "车牌号码格式不正确";
			edit_plateNumber.setError(retMsg);
			edit_plateNumber.requestFocus();
		} else if (!mPlateNumber.equals("暂未上牌")
				&& mPlateNumber.toUpperCase().contains("I")) {
			retCode = -2;
			retMsg = "车牌号码格式不正确";
			edit_plateNumber.setError(retMsg);
			edit_plateNumber.requestFocus();
		} else if (carOwnerName.equals("")) {
			retCode = -2;
			retMsg = "请输入车主姓名";
			mCarOwnerName.setError(retMsg);
			mCarOwnerName.requestFocus();

		} else if ("1243100000".equals(currentPlatform)) {// 相应地区特殊处理

			// 车牌含湘A、湘O、湘S则不允许报价
			if (!mPlateNumber.contains("湘A") && !mPlateNumber.contains("湘O")
					&& !mPlateNumber.contains("湘S")) {

			} else {
				// On platform "1243100000", a plate containing any of the three listed prefixes is
				// refused. Example: "湘A12345" gives -3.
				retCode = -3;
				retMsg = "由于业务归属原因，您无法通过掌中保为该车报价，请到各营业网点的柜台进行出单。具体请拔打4000000000咨询。";
				edit_plateNumber.setError(retMsg);
				edit_plateNumber.requestFocus();

			}

		} else if ("1243000000".equals(currentPlatform)) {

			// 湘字头但不含湘A、湘O、湘S的车牌不允许报价
			if (mPlateNumber.contains("湘A") || mPlateNumber.contains("湘O")
					|| mPlateNumber.contains("湘S") || !mPlateNumber.contains("湘")) {

			} else {
				// On platform "1243000000", the refusal is inverted: a plate containing "湘" but
				// none of the three prefixes gives -3, while "湘A…" or a plate without "湘" passes.
				retCode = -3;
				retMsg = "由于业务归属原因，您无法通过掌中保为该车报价，请到各营业网点的柜台进行出单。具体请拔打4000000000咨询。";
				edit_plateNumber.setError(retMsg);
				edit_plateNumber.requestFocus();

			}
		}

		RetCheckMsg retCheckMsg = new RetCheckMsg(retCode, retMsg);

		return retCheckMsg;
	}

	@Override
	public void onPrevious() {

	}

	@Override
	public void onDispaly() {

	}

	/**
	 * The message comes from content first, then the error's message, then a default text.
	 */
	private void showNoFindFailureDialog(Throwable error, String content) {
		String errorMessage = "发生未知错误,请重试！";

		if (content != null) {
			errorMessage = content;
		} else if (error != null) {
			errorMessage = error.getMessage();
		}

		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setTitle("提示");
		dlg.setMessage(errorMessage);
		dlg.setNeutralButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming reports event code 101 to the pager's event listener, with this page
				// as the source.
				getInsPagerOnEventListner().onEvent(
						CopyOfInsPagerPlateNumHB.this, 101, null);

			}
		});

		dlg.show();

	}

}
