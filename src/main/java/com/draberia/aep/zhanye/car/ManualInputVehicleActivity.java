/*
 * Screen for entering or correcting a vehicle's model code, use property, seats, displacement,
 * load, weight and price by hand, then handing the result back to the caller as a VehicleInfo.
 * initData fills the form from a VehicleData extra, a VehicleInfo extra or only a model code, and
 * records the reference price and model id. Picking a use property changes which fields are
 * required. The confirm button runs validateInput, then valideUseProperty, then
 * provingVehicleType, whose prompts can lead back into queryConfirm. queryConfirm lists
 * differences from the loaded VehicleData and ends in confirmOK, which packs the form into the
 * result intent and finishes.
 */
package com.draberia.aep.zhanye.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsSpinner;
import com.draberia.aep.bean.VehicleData;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.bean.VehicleModelInfo;
import com.draberia.aep.util.InputMethodUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;

import java.io.Serializable;

/**
 * 人工录入车辆类型
 */
public class ManualInputVehicleActivity extends BaseActivity {
	/**
	 * 车型代码字段
	 */
	public static final String modeCode = "ModelCode";
	
	/**
	 * Holds the same string as modeCode, so either constant reads the same launch extra.
	 */
	public static final String EXTRA_MODEL_CODE= "ModelCode";
	/**
	 *  接收VehicleInfo对象的Key
	 */
	public static final String VEHICLEINFO_OBJECT = "VehicleInfo_object";
	
	
	/** 车辆信息 */
	public static final String VEHICLEINFO = "VehicleInfo_Select";
	/** 是否是修改车辆对象 */
	public static final String EXTRA_QUERY_DETAIL = "VehicleInfo";

	public static final String institution = "institution";
	public static final String licenseModelCode = "licenseModelCode";
	public static final String displacement = "displacement";
	public static final String ratedPassenger = "ratedPassenger";
	public static final String useProperty = "useProperty";
	public static final String price = "price";
	public static final String comment = "comment";
	
	/**
	 * Values carried in the "type" extra. initData compares the launching intent's type with
	 * TYPE_CREATE, and confirmOK sends TYPE_CONFIRM back.
	 */
	public static final String TYPE_REBACK = "type_re_REBACK";
	public static final String TYPE_RECHOOSE = "type_re_choose";
	public static final String TYPE_DEFAULT = "type_default";
	public static final String TYPE_LIST = "type_list";
	public static final String TYPE_CREATE = "type_create";
	public static final String TYPE_CONFIRM = "type_confirm";
	public static final String TYPE_CANCLE = "type_cancle";
	
	String selectType = "";
	
	/**照会界面传回数据*/
	private VehicleData mVehicleData;
	/** 车模ID */
	String mModeId;
	/** 品牌型号 */
	String mCarModel;
	// 车船税
	boolean hasVehicleTax;
	
	InsEditText edit_licenseModelCode;
	InsEditText edit_tonnage, edit_wholeWeight, edit_displacement,
			edit_ratedPassenger, edit_price, edit_comment;
	InsSpinner spinner_institution, spinner_useProperty, ins_spinner_price;
	/** 选择车型按钮 */
	Button mChooseCarbtn;
	/** 是修改还是新建车辆对象 */
	boolean mIsModifyVehObj;
	
	/**
	 * Reference price taken from the loaded data. It is returned as the replacement value and
	 * shown in the price hint when a set price is chosen.
	 */
	String defaultPrice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_car_manual_input_ui);
		// "-1" is used as the model id whenever no id comes from loaded data or the user changed
		// the looked-up fields.
		mModeId = "-1";
		// When set, a non-empty whole weight also becomes required for some use properties, and a
		// zero whole weight triggers a prompt in provingVehicleType.
		hasVehicleTax=getIntent().getBooleanExtra("hasVehicleTax", false);
		edit_licenseModelCode = (InsEditText) findViewById(R.id.ins_edit_licenseModelCode);
		edit_licenseModelCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Forces the model code to upper case. Calling setValue fires this watcher again, but
			// the second pass finds the text already upper case and stops. The saved caret end is
			// restored so typing keeps its place.
			@Override
			public void afterTextChanged(Editable s) {
				String str=s.toString().toUpperCase();
				String lm=edit_licenseModelCode.getValue().toString();
				int i=edit_licenseModelCode.getEditText().getSelectionEnd();
				if(!str.equals(lm)){
					edit_licenseModelCode.setValue(str);
					edit_licenseModelCode.getEditText().setSelection(i);
				}
			}
		});
		edit_tonnage = (InsEditText) findViewById(R.id.ins_edit_tonnage);
		edit_wholeWeight = (InsEditText) findViewById(R.id.ins_edit_wholeWeight);
		edit_displacement = (InsEditText) findViewById(R.id.ins_edit_displacement);
		edit_ratedPassenger = (InsEditText) findViewById(R.id.ins_edit_ratedPassenger);
		edit_price = (InsEditText) findViewById(R.id.ins_edit_price);
		edit_comment = (InsEditText) findViewById(R.id.ins_edit_comment);
		spinner_institution = (InsSpinner) findViewById(R.id.ins_spinner_institution);
		spinner_useProperty = (InsSpinner) findViewById(R.id.ins_spinner_useProperty);
		spinner_useProperty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				onUsePropertyChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		ins_spinner_price = (InsSpinner) findViewById(R.id.ins_spinner_price);
		ins_spinner_price.setPropmt("车价选择");
		// The spinner position drives the price field's visibility and is checked as position 2 in
		// validateInput and queryConfirm.
		ins_spinner_price.setOnItemSelectedListener(spinner_price_listener);

		Button btn_ensure = (Button) findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checker is created before validation because valideInstitution inside
				// validateInput and valideUseProperty both call it.
				if(vehicleCheckUtils == null){
					vehicleCheckUtils = new VehicleCheckUtils(ManualInputVehicleActivity.this);
				}
				// && short-circuits, so the model and use-property check runs only after every
				// field check passes. When that check fails, its dialog can call
				// provingVehicleType later instead.
				if (validateInput()&& valideUseProperty()) {
					provingVehicleType();
				}
			}
		});

		TextView tv_required = (TextView) findViewById(R.id.tv_required);
		String tv_required_text = "<small>标记为<font color='red'>*</font>为必填项</small>";
		tv_required.setText(Html.fromHtml(tv_required_text));
		
		// initChooseButton must run before initData, because initData may call performClick on
		// mChooseCarbtn.
		initChooseButton();

		Intent intent = getIntent();
		initData(intent);
	}
	
	/**
	 * Recomputes the required flags from the selected use property code. Every flag is cleared
	 * first, so switching to an unlisted code drops requirements set by an earlier choice.
	 * Example: "240" requires tonnage, plus whole weight if hasVehicleTax is set; "3" requires
	 * displacement and rated passengers.
	 */
	private void onUsePropertyChanged() {

		String value = spinner_useProperty.getSelectedValue();

		Log.d("AEPActivity", "useProperty  " + value);
		String[] array = { "240", "7", "301", "302" };

		// Reset before the loop so only a matching code turns the flags back on.
		edit_tonnage.setRequired(false);
		edit_wholeWeight.setRequired(false);
		int i = 0;
		for (; i < array.length; i++) {
			if (!value.equals(array[i])) {
				// 不同于这几个性质的
				continue;
			} 
			edit_tonnage.setRequired(true);
			if (hasVehicleTax==true) {
				edit_wholeWeight.setRequired(true);
			}
			break;
		}

		// The two code lists are checked independently, so a code in both lists would set all four
		// flags.
		edit_displacement.setRequired(false);
		edit_ratedPassenger.setRequired(false);

		boolean isDisplaySated = false;
		String[] array2 = { "1", "220", "230", "3", "4", "5" };
		for (int j = 0; j < array2.length; j++) {
			if (value.equals(array2[j])) {
				isDisplaySated = true;
				break;
			}
		}

		if (isDisplaySated == true) {

			edit_displacement.setRequired(true);
			edit_ratedPassenger.setRequired(true);
		}
	}

	/**
	 * Wires the choose-car button, which only finishes this screen, and in modify mode routes the
	 * header back button to cancelInputVehicle so the caller gets RESULT_CANCELED.
	 */
	private void initChooseButton() {
		mChooseCarbtn = (Button) findViewById(R.id.btn_choose_car);
		mChooseCarbtn.setVisibility(View.VISIBLE);
		mChooseCarbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ManualInputVehicleActivity.this.finish();
			}
		});
		mIsModifyVehObj = getIntent().getBooleanExtra(EXTRA_QUERY_DETAIL, false);
		if(mIsModifyVehObj){
			// modify the logic of pressing "返回" button at the top
			View btn_back=findViewById(R.id.img_btn_header_back);
			if(btn_back!=null){
				btn_back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ManualInputVehicleActivity.this.cancelInputVehicle();
					}
				});
			}
			
		}
		
	}
	
	
	/**
	 * 验证当前车辆类型数据是否合理。
	 */
	public void provingVehicleType() {

		// Asks for confirmation before accepting unusual load values, then continues to
		// queryConfirm. Empty or unparsable numbers count as 0. Example: use property "240" with
		// tonnage "" prompts about the load; "1" with tonnage "2500" prompts about the use
		// property; "1" with "1500" goes straight on.
		String useProperty = spinner_useProperty.getSelectedValue();

		String tonnage = edit_tonnage.getValue();
		String wholeWeight = edit_wholeWeight.getValue();

		final float tonnageFloat;
		float wholeWeightFloat = 0;
		if (tonnage.length() > 0) {
			float f = 0;
			try {
				f = Float.valueOf(tonnage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tonnageFloat = f;
		} else {
			tonnageFloat = 0;
		}

		if (!TextUtils.isEmpty(wholeWeight)) {
			float f = 0;
			try {
				f = Float.valueOf(wholeWeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
			wholeWeightFloat = f;
		} else {
			wholeWeightFloat = 0;
		}
		// For these two codes, a zero tonnage is checked before a zero whole weight, so at most
		// one prompt appears per press.
		if ("240".equals(useProperty) || "7".equals(useProperty)) {

			if (tonnageFloat == 0) {
				promptDialog("货车购买车船税需提供核定载质量，您确定不填写核定载质量吗", "不填写",
						"填写");
			} else if (hasVehicleTax && wholeWeightFloat == 0) {
				promptDialog("货车购买车船税需提供整备质量，您确定不填写整备质量吗", "不填写",
						"填写");
			} else {
				queryConfirm();
			}
		} else {
			// Only tonnage above 2000 combined with use property "1" prompts. Any other property
			// skips the prompt whatever the tonnage.
			if (tonnageFloat > 2000) {

				if ("1".equals(useProperty)) {

					promptDialog("您确定车辆使用性质为家庭自用汽车吗？", "确定", "取消");
				} else {
					queryConfirm();
				}
			} else {
				queryConfirm();
			}
		}
	}
	/**
	 * 选择车辆，并退出
	 * @param sure_modify 	<code>true</code>时表示：修改了部分车辆信息 <code>false</code>时表示：没有修改车辆信息
	 */
	private void confirmOK(boolean sure_modify) {

		/** 返回给上个Activity */
		Intent intent = new Intent();
		/** 车辆对象 */
		VehicleInfo vehicleInfo = new VehicleInfo();

		vehicleInfo.setInstitution(spinner_institution.getSelectedValue());
		vehicleInfo.setInstitutionType(spinner_institution.getSelectedValue());
		
		vehicleInfo.setTonnage(edit_tonnage.getValue());
		vehicleInfo.setWholeWeight(edit_wholeWeight.getValue());
		vehicleInfo.setLicenseModelCode(edit_licenseModelCode.getValue());
		
		// defaultPrice is the looked-up reference price, while the user's typed price goes
		// separately into the user replacement value.
		vehicleInfo.setReplacementValue(defaultPrice);
		vehicleInfo.setUserReplacementValue(edit_price.getValue());
		// The spinner position is stored as text, for example "2". initData parses it back into a
		// spinner selection when this VehicleInfo is passed in again.
		vehicleInfo.setRulePriceProvideType(ins_spinner_price.getSelectedPosition()+"");
		
		vehicleInfo.setComment(edit_comment.getValue());
		vehicleInfo.setRatedPassenger(edit_ratedPassenger.getValue());
		vehicleInfo.setUseProperty(spinner_useProperty.getSelectedValue());
		vehicleInfo.setDisplacement(edit_displacement.getValue());
		
		VehicleModelInfo vInfo = new VehicleModelInfo();
		
		// With no stored brand model, the model code becomes the brand model. The value stays in
		// mCarModel, so later calls reuse it.
		if(mCarModel == null){
			mCarModel=edit_licenseModelCode.getValue();
			vehicleInfo.setBrandModel(mCarModel);
		}
		
		vInfo.setReplacementValue(defaultPrice);
		// Changed looked-up data must not keep the looked-up model id, so the id returns to "-1".
		if(sure_modify){
			mModeId = "-1";
		}
		vInfo.setModelId(mModeId);
		
		vInfo.setModelCode(edit_licenseModelCode.getValue());
		vInfo.setLicenseModelCode(edit_licenseModelCode.getValue());
		
		vehicleInfo.setBrandModel(mCarModel);
		
		vehicleInfo.setVehicleModelInfo(vInfo);
		vehicleInfo.setModelId(mModeId);
		vehicleInfo.setLicenseModelCode(edit_licenseModelCode.getValue());
		vehicleInfo.setModelCode(edit_licenseModelCode.getValue());
		/** 用JSONObject将vehicleInfo转化成String */
		String vehicleInfoJsonString = JSONObject.toJSONString(vehicleInfo);
		
		// The same JSON string is also put under "param" below, so the caller can read it under
		// either key.
		intent.putExtra(ManualInputVehicleActivity.VEHICLEINFO, vehicleInfoJsonString);

		intent.putExtra(ManualInputVehicleActivity.VEHICLEINFO_OBJECT, this.mVehicleData);
		intent.putExtra(ManualInputVehicleActivity.VEHICLEINFO_OBJECT, vehicleInfo);

		intent.putExtra("param", vehicleInfoJsonString);

		intent.putExtra("type", TYPE_CONFIRM);

		// The caller gets RESULT_OK with "type" set to TYPE_CONFIRM, which sets this result apart
		// from the back-press result that carries mType.
		setResult(RESULT_OK, intent);

		finish();
	}
	/**
	 * 从返回数据中取出车辆信息，组装结果Intent。
	 */
	private void exitParentActivity(Intent result){
		
		String vehicleInfoJsonString = result.getStringExtra(ManualInputVehicleActivity.VEHICLEINFO);
		
		Intent intent = new Intent();
		intent.putExtra(ManualInputVehicleActivity.VEHICLEINFO, vehicleInfoJsonString);
		
		intent.putExtra("param", vehicleInfoJsonString);
	}
	/**
	 * 通过照会，修改部分车辆信息后，用户进行了取消操作
	 */
	private void cancelInputVehicle(){
		
		setResult(RESULT_CANCELED);
		
		finish();
	}

	/**
	 * 通过照会，查询出的车辆信息被修改了，或是直接录入的车辆信息，此时在确认录入前，做数据的修改确认
	 */
	private void queryConfirm() {

		// Builds an HTML list of fields that differ from the looked-up data, ignoring case. When
		// anything differs, showDialog asks first and confirmOK(true) follows. Otherwise
		// confirmOK(false) runs at once. Example: a seat count changed from "5" to "7" lists
		// "核定载人数:7" and opens the dialog.
		if (mVehicleData != null) { // 说明是照会来的，做数据变更确认

			String ModelCode = edit_licenseModelCode.getValue();
			String price = edit_price.getValue();
			String ratedPassenger = edit_ratedPassenger.getValue();
			String displacement = edit_displacement.getValue();

			boolean modify = false;
			StringBuffer sb = new StringBuffer();
			sb.append("您有如下数据进行了修改：<br/>");

			if (!mVehicleData.standardName.equalsIgnoreCase(ModelCode)) {
				sb.append("车型代码:" + ModelCode + "<br/>");
				modify = true;
			}
			// A changed price is listed only when a set price is chosen (position 2), and it never
			// sets modify. A price change alone therefore confirms without a dialog.
			if (mVehicleData.price != null) {
				if (!mVehicleData.price.equalsIgnoreCase(price)) {
					if (ins_spinner_price.getSelectedPosition() == 2)//指定车价
					{
						sb.append("购置价:" + price + "<br/>");
					}
				}
			} else {
				// A missing price is stored as "0" in the shared VehicleData.
				mVehicleData.price = "0";
			}
			if (!mVehicleData.seat
					.equalsIgnoreCase(ratedPassenger)) {
				sb.append("核定载人数:" + ratedPassenger + "<br/>");
				modify = true;
			}
			if (!mVehicleData.displacement
					.equalsIgnoreCase(displacement)) {
				sb.append("排气量:" + displacement + "<br/>");
				modify = true;
			}
			sb.append("是否确认？");
			if (modify) {
				showDialog(sb);
			} else {
				/**
				 * 如果没有修改照会出块的车辆信息，则将false传入confirmOK
				 */
				confirmOK(false);
			}
		} else {
			confirmOK(false);
		}
	}
	/**
	 * 将吨转换成千克
	 */
	public String getTonnageToKG(String tonnge){
		
		if(tonnge != null && tonnge.length() > 0){
			
			try {
				
				float disValueInt = Float.parseFloat(tonnge);
				int retValue = (int) (disValueInt * 1000);
				
				return retValue+"";
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 11 is the only result handled. A result carrying a vehicle object refills
		// the form through initData. A null result with an empty model code closes this screen.
		if (resultCode == RESULT_OK && requestCode == 11) {
			
			if(data != null && data.getSerializableExtra("VehicleInfo_object") != null){
				
				initData(data);
			}else if(data == null && TextUtils.isEmpty(edit_licenseModelCode.getValue())){
				
				finish();
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		
		Intent i=new Intent();
		// Hardware back still reports RESULT_OK, with the "type" that the last initData call read.
		i.putExtra("type", mType);
		setResult(RESULT_OK, i);
		finish();
	}
	private void initData(Intent intent) {
		// mType comes from the intent passed in, which may be a result intent. The source check
		// further down reads the launching intent instead.
		mType=intent.getStringExtra("type");
		/** 照会返回来的车辆信息 */
		Serializable object = intent.getSerializableExtra("VehicleInfo_object");
		
		if (object != null && object instanceof VehicleData) {

			mVehicleData = (VehicleData) object;
			
			defaultPrice=mVehicleData.price;
			
			mModeId = mVehicleData.modelId;
			
			edit_ratedPassenger.setValue(mVehicleData.seat);
			edit_licenseModelCode.setValue(mVehicleData.standardName);

			// 载质量以吨给出，换算为千克
			String loadsValue = mVehicleData.loads;
			// Example: loads "1.5" sets tonnage to "1500". Values below 0.0001, including
			// unparsable text read as 0, leave the tonnage field as it was.
			if (loadsValue != null && loadsValue.length() > 0) {
				float floatValue = 0.0f;
				try {
					floatValue = Float.valueOf(loadsValue);
				} catch (Exception e) {

					e.printStackTrace();
				}

				if (floatValue >= 0.0001) {

					edit_tonnage.setValue((int) (floatValue * 1000) + "");
				}

			}
			edit_wholeWeight.setValue(mVehicleData.fullWeight);
			String diplacement = mVehicleData.getDisplacement();
			if (diplacement != null && diplacement.length() > 0) {
				// A trailing "L" is removed before parsing. Values above 100 are taken as
				// millilitres, so "1598" is shown as 1.598. The shown text is kept in
				// mVehicleData so queryConfirm compares against it.
				if (diplacement.contains("L")) {
					diplacement = diplacement.replace("L", "");
				}
				float disFloat = 0;
				
				try {
					
					disFloat = Float.parseFloat(diplacement);
				}catch (Exception e) {
					
					e.printStackTrace();
				}
				
				if(disFloat > 100) {
					
					disFloat = disFloat/1000;
					edit_displacement.setValue(""+disFloat);
				}else{
					
					edit_displacement.setValue(diplacement);
				}
				mVehicleData.displacement = edit_displacement.getValue();
				
			}else{
				
				mVehicleData.displacement = "";
			}

			// Each spinner is set only when the source value is not null, so a missing value keeps
			// the spinner's current choice.
			if (mVehicleData.institution != null) {
				
				spinner_institution
						.setSelectedValue(mVehicleData.institution);
			}

			
			if (mVehicleData.useProps != null) {

				spinner_useProperty
						.setSelectedValue(mVehicleData.useProps);
			}

			edit_comment.setValue(mVehicleData.remark);
		} else if (object != null && object instanceof VehicleInfo) {
			
			VehicleInfo vehicleInfo = (VehicleInfo) object;
			/** 所属性质 */
			spinner_institution.setSelectedValue(vehicleInfo.getInstitution());
			/** 核定载质量 */
			edit_tonnage.setValue(vehicleInfo.getTonnage());

			edit_wholeWeight.setValue(vehicleInfo.getWholeWeight());
			/** 品牌型号 */
			edit_licenseModelCode.setValue(vehicleInfo.getLicenseModelCode());
			defaultPrice=vehicleInfo.getReplacementValue();
			/** 购置价 */
			edit_price.setValue(vehicleInfo.getUserReplacementValue());
			String rulePriceProvideType=vehicleInfo.getRulePriceProvideType();
			
			// The stored text is the spinner position written by confirmOK. Text that does not
			// parse is logged and leaves the selection unchanged.
			if (rulePriceProvideType!=null) {
				try {
					int type=Integer.parseInt(rulePriceProvideType);
					ins_spinner_price.setSelection(type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			edit_comment.setValue(vehicleInfo.getComment());
			/** 核定载人数 */
			edit_ratedPassenger.setValue(vehicleInfo.getRatedPassenger());
			/** 使用性质 */
			spinner_useProperty.setSelectedValue(vehicleInfo.getUseProperty());

			/** 排气量 */
			String dis=vehicleInfo.getDisplacement();
			// Uses the same rule as the VehicleData branch: "1598" shows as 1.598 and "1.6L" as
			// 1.6. An empty or null value clears the field. Unlike that branch, nothing is written
			// back for later comparison, because mVehicleData is not set here.
			if (dis!=null&&dis.length()>0) {
				if(dis.contains("L")){
					dis=dis.replace("L", "");
				}
				float disFloat = 0;
				
				try {
					
					disFloat = Float.parseFloat(dis);
				}catch (Exception e) {
					
					e.printStackTrace();
				}
				
				if(disFloat > 100) {
					
					disFloat = disFloat/1000;
					edit_displacement.setValue(""+disFloat);
				}else{
					
					edit_displacement.setValue(dis);
				}
			}else{
				edit_displacement.setValue("");
			}
			
			
			
			// Falls back to "-1" when the VehicleInfo has no model id.
			mModeId = "-1";
			if (vehicleInfo.getModelId() != null) {
				mModeId = vehicleInfo.getModelId();
			}
		} else {
			
			/** 车牌型号 */
			String modeCode = this.getIntent().getStringExtra(
					ManualInputVehicleActivity.modeCode);
			// Used only when the intent carries no vehicle object. The model code comes from the
			// launching intent's "ModelCode" extra.
			if (!TextUtils.isEmpty(modeCode)) {

				edit_licenseModelCode.setValue(modeCode);
			}
		}
		/** 来源 */
		String type = this.getIntent().getStringExtra("type");
		// Unless the screen was opened as TYPE_CREATE, an empty model code triggers the choose
		// button, which finishes the activity.
		if (!TYPE_CREATE.equals(type)) {
			if (TextUtils.isEmpty(edit_licenseModelCode.getValue())) {
				mChooseCarbtn.performClick();
			}
		}
	}
	
	/**
	 * Checks fields in a fixed order and stops at the first failure, showing a field error, toast
	 * or dialog for it. Tonnage, whole weight, displacement and passenger checks run only when
	 * onUsePropertyChanged marked those fields required.
	 */
	protected boolean validateInput() {

		boolean ret = false;

		String ModelCode = edit_licenseModelCode.getValue();
		String price = edit_price.getValue();
		String ratedPassenger = edit_ratedPassenger.getValue();

		if (ModelCode == null || ModelCode.length() == 0) {

			edit_licenseModelCode.setError("请输入品牌型号");
			edit_licenseModelCode.requestFocus();

			return ret;
		}
		if (ins_spinner_price.getSelectedPosition() == 2)//指定车价
		{
			int priceInt=0;
			try {
				// Integer parsing only. "120000" passes, while "" or "12.5" fail to parse, stay 0
				// and show the price error.
				priceInt=Integer.parseInt(price);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (priceInt == 0) {
				edit_price.setError("请输入新车购置价");
				edit_price.requestFocus();

				return ret;
			}
		}

		// A selected value of "0" counts the same as no selection.
		if (spinner_institution.getSelectedValue() == null
				|| spinner_institution.getSelectedValue().equals("0")) {

			showToast("请选择所属性质");
			return ret;
		}

		if (spinner_useProperty.getSelectedValue() == null
				|| spinner_useProperty.getSelectedValue().equals("0")) {

			showToast("请选择车辆性质");
			
			return ret;
		}
		
		if (edit_ratedPassenger.isRequired()) {

			if (ratedPassenger == null || ratedPassenger.length() == 0) {

				edit_ratedPassenger.setError("请输入核定载人数");
				edit_ratedPassenger.requestFocus();

				return ret;
			}

			// Uses validPositiveNumber, so "0" or "-3" show the invalid-count error.
			if (ratedPassenger != null && ! validPositiveNumber(ratedPassenger)) {

				edit_ratedPassenger.setError("请输入有效的核定载人数");
				edit_ratedPassenger.requestFocus();

				return ret;
			}
 		}

		if (edit_displacement.isRequired()) {

			if (! validDisplacement()) {

				return ret;
			}
		}
		
		// Always runs, whatever the required flags, and compares institution with use property
		// through vehicleCheckUtils.
		if (! valideInstitution()) {

			return ret;
		}
		
		if (edit_tonnage.isRequired()) {

			if (! validTonnage()) {

				return ret;
			}
		}
		
		if (edit_wholeWeight.isRequired()) {

			if (! validWholeWeight()) {

				return ret;
			}
		}
		
		return true;
	}
	VehicleCheckUtils vehicleCheckUtils = null;
	
	private boolean valideInstitution(){
		
		RetCheckMsg msg = vehicleCheckUtils.checkUseProperty(spinner_institution.getSelectedValue(), spinner_useProperty.getSelectedValue());
		
		if(msg.getRetCode() != 0){
			
			showDialog(msg.getMsg());
			return false;
		}
		
		return true;
	}
	
	/**
	 * When the model-code check fails, shows a dialog and returns false. "确认无误" goes on to
	 * provingVehicleType, while "重新选择" only closes the dialog. The dialog is skipped while the
	 * activity is finishing.
	 */
	private boolean valideUseProperty(){
		
		RetCheckMsg msg = vehicleCheckUtils.checkVehicleModel(edit_licenseModelCode.getValue(), spinner_useProperty.getValue());
		
		if(msg.getRetCode() != 0){
			
			final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage(msg.getMsg());
			dlg.setNegativeButton("确认无误", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					provingVehicleType();
				}
			});
			dlg.setPositiveButton("重新选择", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			try {
				if(!isFinishing()){
					dlg.show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}
		
		return true;
	}
	/**
	 * 是否是有效的正数
	 * @param number
	 * @return
	 */
	private boolean validPositiveNumber(String number) {
		// Example: "0" or "-1" return false and "3" returns true. Null, and text that fails to
		// parse, reach the final return true.
		if (number != null) {
			try {
				float f = Float.parseFloat(number);
				if (f <= 0) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Example: "1.6" passes and "150" fails the range check. Unparsable text is read as 0, so a
	 * required field shows the cannot-be-0 error.
	 */
	private boolean validDisplacement() {
		
		String displacementString = edit_displacement.getValue();
		if (edit_displacement.isRequired() && TextUtils.isEmpty(displacementString)) {

			edit_displacement.setError("汽车排气量不能为空,请重新输入排气量");
			edit_displacement.requestFocus();

			return false;
		}
		float displacement = 0;
		try {

			displacement = Float.parseFloat(displacementString);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (displacement != 0 && displacement >= 100) {

			edit_displacement.setError("汽车排气量应在0-100升内,请重新输入排气量");
			edit_displacement.requestFocus();

			return false;
		}
		
		if (displacement == 0 && edit_displacement.isRequired()) {

			edit_displacement.setError("汽车排气量不能为0,请重新输入排气量");
			edit_displacement.requestFocus();

			return false;
		}
		
		return true;
	}
	
	/**
	 * Tonnage is in kilograms. The absolute value is taken, so "-500" is checked as 500 and
	 * passes, while "80" or unparsable text read as 0 fail the check that the value is above 100.
	 */
	private boolean validTonnage() {
		
		String tonnage = edit_tonnage.getValue();
		if (TextUtils.isEmpty(tonnage) && edit_tonnage.isRequired()) {

			edit_tonnage.setError("核定载质量不能为空，请重新输入");
			edit_tonnage.requestFocus();
			return false;
		}
		
		float ton = 0.0f;
		try {
			ton = Float.parseFloat(tonnage);
			ton = Math.abs(ton);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (ton>=0 && ton <= 100) {
			edit_tonnage.setError("核定载质量范围必须在100千克以上，请重新输入");
			edit_tonnage.requestFocus();

			return false;
		}

		if (ton == 0 && edit_tonnage.isRequired()) {

			edit_tonnage.setError("核定载质量不能为0，请重新输入");
			edit_tonnage.requestFocus();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Example: "3000" passes, while "80" or unparsable text read as 0 fail the above-100 check. No
	 * absolute value is taken here.
	 */
	private boolean validWholeWeight() {
		String fullWeight = edit_wholeWeight.getValue();
		if (TextUtils.isEmpty(fullWeight) && edit_wholeWeight.isRequired()) {

			edit_wholeWeight.setError("整备质量不能为空，请重新输入");
			edit_wholeWeight.requestFocus();
			return false;
		}
		
		float weight = 0.0f;
		try {
			weight = Float.parseFloat(fullWeight);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (weight >= 0 && weight <= 100) {
			edit_wholeWeight.setError("整备质量范围必须在100千克以上，请重新输入");
			edit_wholeWeight.requestFocus();

			return false;
		}
		
		return true;
	}
	
	/**
	 * Shared by every provingVehicleType prompt. The positive button accepts the value as entered
	 * and continues to queryConfirm. The negative button moves focus to the whole weight field and
	 * hides the keyboard.
	 */
	public void promptDialog(String message, String positive, String negative) {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("温馨提示");
		ad.setMessage(message);
		ad.setPositiveButton(positive, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				ManualInputVehicleActivity.this.queryConfirm();
			}

		});
		ad.setNegativeButton(negative, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				edit_wholeWeight.requestFocus();
				InputMethodUtils.inputMethodHiden(ManualInputVehicleActivity.this);
			}

		});
		ad.show();
	}
	
	/**
	 * The text is the HTML built by queryConfirm. Only "确认修改" proceeds, and it calls
	 * confirmOK(true) so the model id resets. "取消" simply dismisses.
	 */
	public void showDialog(StringBuffer sb) {
		final AlertDialog.Builder dg = new AlertDialog.Builder(this);
		dg.setTitle("温馨提示");
		dg.setMessage(Html.fromHtml(sb.toString()));
		dg.setPositiveButton("确认修改", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				confirmOK(true);
			}

		});
		dg.setNegativeButton("取消", null);
		dg.show();
	}

	AdapterView.OnItemSelectedListener spinner_price_listener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Positions 0 and 1 hide the typed price and position 2 shows it. The position is also
			// copied as text into pricetype when looked-up data exists.
			switch (position) {
			case 0:

				edit_price.setVisibility(View.GONE);
				if(mVehicleData != null){
					mVehicleData.pricetype = "0";
				}
				break;
			case 1:

				edit_price.setVisibility(View.GONE);
				if(mVehicleData != null){
					mVehicleData.pricetype = "1";
				}
				break;
			case 2:

				edit_price.setVisibility(View.VISIBLE);
				if(mVehicleData != null){
					mVehicleData.pricetype = "2";
				}
				// The hint appends defaultPrice, or nothing when no reference price is known.
				edit_price.setHint("请在此输入指定车价，新车购置参考价"+(defaultPrice==null?"":defaultPrice));
				break;

			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	String mType = null;
	/**
	 * Same upper-casing rule as the watcher attached in onCreate. Here the caret is read only when
	 * the text actually changes.
	 */
	TextWatcher mToUpperTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String str=s.toString().toUpperCase();
			String lm=edit_licenseModelCode.getValue();
			if(!str.equals(lm)){
				int i=edit_licenseModelCode.getEditText().getSelectionEnd();
				edit_licenseModelCode.setValue(str);
				edit_licenseModelCode.getEditText().setSelection(i);
			}
		}
	};
}
