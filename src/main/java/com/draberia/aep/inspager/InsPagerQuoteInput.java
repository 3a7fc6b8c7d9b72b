/*
 * Drives a quote-entry page whose form lives in a QuoteInputFragment held in mQuoteInputFragment,
 * which every method except the lifecycle ones dereferences. onNext hides the keyboard and runs
 * the fragment's base check, then a VIN length check and an image check. It saves the insured
 * person's phone and email only when all three pass. initCarInfo fills the fragment from a
 * vehicle-lookup JSON, and both it and initCarInfoNoQueryCarOnwer finish by filling in the owner
 * and contact details.
 */
package com.draberia.aep.inspager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altalix.insforms.InsEditText;
import com.altalix.ui.InsPager;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.QuoteInputFragment;
import com.draberia.aep.util.InputMethodUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <li>描述: 报价录入Page</li><br>
 */
public class InsPagerQuoteInput extends InsPager {

	/**
	 * 报价的Fragment
	 */
	QuoteInputFragment mQuoteInputFragment;
	
	/**
	 * Activity页面
	 */
	Activity context;

	/**
	 * 布局对象
	 */
	View mRootView;

	/**
	 * 是否拷贝过来
	 */
	private boolean mIsCreateByCopy;

	/**
	 * 打印TAG
	 */
	public static final String TAG = "InsPagerAvoidInput";

	/**
	 * 车牌号码
	 */
	private String mPlateNumber;
	
	/**
	 * 车主姓名
	 */
	private String mCarOwnerName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "Fragment-->onCreateView");
		mRootView = inflater.inflate(R.layout.switch_mode, null);
		context = getActivity();
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "Fragment-->onActivityCreated");
	}

	/**
	 * <li>描述: 下一步，校验页面输入</li><br>
	 */
	@Override
	public void onNext() {
		InputMethodUtils.inputMethodHiden(context);

		// A code of 0 moves on to the extra checks; -2 and any other code end the step without
		// saving.
		RetCheckMsg msg = mQuoteInputFragment.checkPageBaseInfo();
		if (msg.getRetCode() == 0) {

			// Short-circuiting means the image check, and its dialog, only runs when the VIN check
			// passes, so at most one dialog appears.
			if (checkInputVin() && checkInputAlbum()) {
				savePhoneNumberAndEmail();
			}

		} else if (msg.getRetCode() == -2) {
			return;
		}

	}

	@Override
	public void onPrevious() {

	}

	@Override
	public void onDispaly() {

	}

	/**
	 * <li>描述: 检查车架号信息</li><br>
	 * @return boolean类型，true代表车架号信息完整，false代表车架号不足17位
	 */
	public boolean checkInputVin() {
		View view = mQuoteInputFragment.getViewByCode("vin");
		if (view != null && view instanceof InsEditText) {
			final InsEditText vinEditTextView = (InsEditText) view;
			String vin = vinEditTextView.getValue();
			// An empty VIN passes, as does a VIN of 17 or more characters; only 1 to 16 characters
			// opens the dialog. A missing view, or one that is not an InsEditText, also passes.
			if (vin.length() > 0 && vin.length() < 17) {

				AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setTitle("温馨提示");
				dlg.setMessage("您输入的车架号不足17位，是否再检查一下？");
				dlg.setPositiveButton("就是这样，没错",
						new DialogInterface.OnClickListener() {
							// Confirming the short VIN runs the image check, which may show its
							// own tip, but the save in onNext is not repeated.
							public void onClick(DialogInterface dialog,
									int which) {

								if(!checkInputAlbum()){
								}

							}
						});

				dlg.setNegativeButton("重新填写",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								vinEditTextView.requestFocus();

							}
						});

				dlg.show();

				// Returns at once while the dialog is still open, so onNext does not save on this
				// pass.
				return false;
			}

		}
		return true;
	}

	/**
	 * <li>描述: 检查是否已添加影像资料</li><br>
	 * @return boolean类型，true代表已添加，false代表未添加
	 */
	private boolean checkInputAlbum() {
		boolean bRet = true;
		JSONArray imgs = mQuoteInputFragment.getSelectImgs();
		// A null or empty image list shows the tip and fails the check.
		if (imgs == null || imgs.length() == 0) {
			showSelectImageTips();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * <li>描述: 保存电话号码和邮箱地址</li><br>
	 */
	public void savePhoneNumberAndEmail() {
		// Writes the insured person's mobile and email to ZZBConfig.
		AgentInfoBean.PersonInfo info = mQuoteInputFragment.getInsuredPerson();
		String phone = info.getMobile();
		String email = info.getEmail();
		ZZBConfig.getInstance(getActivity()).setSaveMobileEmail(phone, email);
	}

	/**
	 * <li>描述: 提示添加影像资料</li><br>
	 */
	public void showSelectImageTips() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle("温馨提示");
		dlg.setMessage("为了核对您提交的信息，请添加客户的影像资料");
		dlg.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		dlg.setNegativeButton("现在添加",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		dlg.show();
	}

	/**
	 * <li>描述: 复制车辆信息，根据查询车主信息返回的车型相关信息进行复制</li><br>
	 * @param json
	 * 该json中数据字段vehicleInfo代表查询车主信息返回的车型相关信息
	 */
	public void initCarInfo(String json) {
		// Null or empty input does nothing, and so does JSON without a "vehicleInfo" key.
		if (json == null || json.length() == 0) {
			return;
		}
		try {
			Log.d(TAG, json);
			JSONObject obj = new JSONObject(json);

			if (obj.has("vehicleInfo")) {

				obj = obj.getJSONObject("vehicleInfo");

				// The sub-object is turned back into text so fastjson can bind it to VehicleInfo.
				VehicleInfo vehicleInfo = com.alibaba.fastjson.JSONObject
						.parseObject(obj.toString(), VehicleInfo.class);
				if (vehicleInfo != null) {
					AgentInfoBean.PersonInfo ownerInfo = vehicleInfo.getOwnerInfo();

					// The owner, the vehicle and, when a model record is present, the model name
					// are pushed to the fragment in that order.
					mQuoteInputFragment.backToInsuredPerson(ownerInfo);

					mQuoteInputFragment.backToVehicleInfo(vehicleInfo);

					if (vehicleInfo.getVehicleModelInfo() != null) {
						String modelName = vehicleInfo.getVehicleModelInfo()
								.getModelName();
						mQuoteInputFragment.setExtraInitCar(modelName);
					}

				}

                // 初始化车主姓名、车牌号及联系人信息
				initContactInfoByAgentIno();

			}

		} catch (Exception e) {
			// Any parse or fragment error is printed and swallowed, so the fragment may be left
			// partly filled.
			e.printStackTrace();
		}
	}

	/**
	 * <li>描述: 初始化车主姓名、车牌号及联系人手机和邮箱</li><br>
	 */
	private void initContactInfoByAgentIno() {
		// The owner name and plate are passed only when the owner name is set.
		if (mCarOwnerName != null) {
			mQuoteInputFragment.initCarOwnerName(mCarOwnerName, mPlateNumber);
		}

		String mobile = ZZBConfig.getInstance(getActivity()).getUseMobile();
		String email = ZZBConfig.getInstance(getActivity()).getUseEmail();
		// The fragment's contact keeps its other fields; only mobile and email are replaced with
		// the ZZBConfig values before it is written back.
		AgentInfoBean.PersonInfo contact = mQuoteInputFragment.getContacsInfo();
		contact.setMobile(mobile);
		contact.setEmail(email);
		mQuoteInputFragment.BackToContactsInfo(contact);
	}

	/**
	 * <li>描述: 不查询车主信息时初始化联系人信息</li><br>
	 */
	public void initCarInfoNoQueryCarOnwer() {
		if (mIsCreateByCopy) {

		}

		initContactInfoByAgentIno();
	}

}
