/*
 * Builds an insurance coverage form inside a fragment and moves values between it and InsureConfig
 * beans, JSON text and vehicle prices. onCreateView finds the form container and runs init. init
 * loads a text asset and has the form factory, extended with adjustable coverage and premium
 * makers, render it into that container. It then wraps the container in a
 * DefaultInsConfigController, and later reads, restores and checks all go through that controller,
 * so they expect onCreateView to have succeeded first. setInsureConfigNames can swap the asset
 * afterwards by rebuilding both the views and the controller, and the stored item-change listener
 * is reattached to each new controller.
 */
package com.draberia.aep.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.draberia.aep.bean.Row;
import com.draberia.aep.bean.VehiclePrice;
import com.draberia.aep.insforms.DefaultInsConfigController;
import com.draberia.aep.insforms.InsAdjustCoverage;
import com.draberia.aep.insforms.InsFormUIMakeAdjustCoverage;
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
import org.json.JSONObject;

public class InsureConfigFragment extends Fragment {

    public static final String TAG = "InsureConfigFragment";

	/**
	 * Set in init and reused by setInsureConfigNames to rebuild the forms, so a non-null value
	 * marks that init has run.
	 */
	InsFormUIFactoryInterface mFormMaker;
	LinearLayout mInsureItemsParentView;
	

	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}

    /**
     * Reads and writes form values; stays null if init finds no config text, and is replaced each
     * time setInsureConfigNames rebuilds the forms.
     */
    DefaultInsConfigController mInsConfigController;
    
	int mState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		System.out.println("Fragment-->onCreateView");
		
		// Inflated without a parent; the LinearLayout looked up next must be set before init,
		// because createForms and the controller both work on it.
		View view = inflater.inflate(R.layout.insureconfig_fragment_ui, null);
		mInsureItemsParentView = (LinearLayout) view.findViewById(R.id.ll_insureconfigs_group);
	
		init();
		return view;
	}
	@Override
	public void onPause()
	{
		super.onPause();
		System.out.println("Fragment-->onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("Fragment-->onStop");
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		System.out.println("Fragment-->onAttach");
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		System.out.println("Fragment-->onStart");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		System.out.println("Fragment-->onResume");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	  	System.out.println("Fragment-->onDestroy");
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Asset name chosen through setInsureConfigNames; when null or empty, init falls back to the
	 * platform-dependent default asset.
	 */
	String mInsureConfigNames;
	/**
	 * 创建保险配置表单并初始化控制器
	 */
	private void init() {
		//保险配置列表
		mFormMaker = InsFormUIFactoryImpl.getInsFormUIFactory(getActivity());
		
		//可调节保额
		mFormMaker.addUIMaker(new InsFormUIMakeAdjustCoverage());
		//可调节保费
		mFormMaker.addUIMaker(new InsFormUIMakeAdjustInsure());
		
		String insureCongis = null;
		if(mInsureConfigNames != null && mInsureConfigNames.length() != 0)
		{
			insureCongis = loadInsureConfig(mInsureConfigNames);
		}
		else
		{
			 insureCongis = loadDefaultInsureConfig();
		}
		// With no config text nothing is rendered and mInsConfigController stays null, so the
		// controller-based methods below have nothing to work on.
		if(insureCongis == null)
		{
			Log.d(TAG,"默认保险配置为空了");
			return;
		}
		
		mFormMaker.createForms(getActivity(),
				mInsureItemsParentView,insureCongis);
		
		// The controller is created after createForms because it is given the container that now
		// holds the rendered item views.
		mInsConfigController = new DefaultInsConfigController(getActivity(),mInsureItemsParentView);
		mInsConfigController.init();
		mInsConfigController.setOnInsInsureItemChangListener(mOnInsInsureItemChangListener);
	}
	
	private  String loadDefaultInsureConfig(){
		
		// Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" selects
		// fg_config.txt while "yes", "1" or an empty value select config.txt.
		String fgplatfrom = ZZBConfig.getInstance().getStringFromPrefercence("fgplatfrom");
		boolean isFGPlatfrom = false;
		// FG平台单独处理
		if (!TextUtils.isEmpty(fgplatfrom)){
			try {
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
	 * 加载保险配置,返回的是字符串描述
	 * @return 配置内容，读取失败时为null
	 */
	public String loadInsureConfig(String assertName)
	{
		String insureConfigStr = null;
		// Copies the whole asset into memory in 1 KB chunks, and toString then decodes the bytes
		// with the platform default charset. Any exception is caught and leaves the result null,
		// including a missing asset or a detached fragment where getActivity() is null.
		try {
			InputStream is = getActivity().getAssets().open(assertName);
			DataInputStream dis = new DataInputStream(is);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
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
	
	
	
	public void backToInsureConfig(InsureConfig insureConfig){
		// Turns a saved InsureConfig into an EInsFormItemList keyed by item code and pushes it
		// into the controller; a null config, null insure items or a null controller means nothing
		// is applied.
		if(insureConfig != null && insureConfig.getInsureItems() != null){
		
			ArrayList<InsureConfig.EnsureItem> rows = insureConfig.getInsureItems().getRow();
		
			//将保险配置里面的信息读取完成后，重新初始化函数
			EInsFormItemList formitemList = new EInsFormItemList();
			
			if (rows != null) {
				for (int i = 0; i < rows.size(); i++) {
					InsureConfig.EnsureItem row = rows.get(i);
					EInsFormItemValue insFormItem = new EInsFormItemValue();
					insFormItem.setKey(row.getCode());
					Log.w(TAG, "@@##backToInsureConfig selectedOptioin:"+row.getCode() + " - " + row.getSelectedOption());
					// A non-empty selected option marks a choice-type item, so its option list is
					// copied and the raw maxpay kept; other items get their maxpay converted by
					// translateMaxpay. Such rows must carry a MaxpayOption, since it is read
					// without a null check.
					if(!TextUtils.isEmpty(row.getSelectedOption())){
						
						InsureConfig.MaxpayOption maxpayOption = row.getMaxpayOption();
						List<InsureConfig.MaxPayOptionRow> maxpayOptionRows = maxpayOption.getRow();
						
						// dealInsureConfig sorts and trims this list in place, so the filtered
						// options are what the loop below copies into BWMaxpayOption entries.
						if ("WadingIns".equals(row.getCode()) && maxpayOptionRows != null){
							dealInsureConfig(insureConfig,maxpayOptionRows);
						}
						
						if (maxpayOptionRows != null && maxpayOptionRows.size() > 0) {
							BWInsureItem.BWMaxpayOption[] bwMaxpayOptions = new BWInsureItem.BWMaxpayOption[maxpayOptionRows.size()];
							for (int j = 0; j < maxpayOptionRows.size(); j++){
								BWInsureItem.BWMaxpayOption bWMaxpayOption = new BWInsureItem.BWMaxpayOption();
								bWMaxpayOption.setAccount(maxpayOptionRows.get(j).getAmount());
								bWMaxpayOption.setMark(maxpayOptionRows.get(j).getMark());
								bwMaxpayOptions[j] = bWMaxpayOption;
							}
							insFormItem.setMaxPayOptionRows(bwMaxpayOptions);
						}
						insFormItem.setSelectedOption(row.getSelectedOption());
						insFormItem.setValue(row.getMaxpay());
					}else{//不是单选框
						String maxPay = translateMaxpay(row);
						insFormItem.setValue(maxPay);
					}
					insFormItem.setExtra(row.getExtra());
					formitemList.add(insFormItem);
				}
			}
			
			// The remark travels as its own item keyed "userRemark", which getInsureConfig and the
			// checks treat apart from coverage items.
			if(insureConfig.getUserRemark() != null){
				EInsFormItemValue insFormItem = new EInsFormItemValue();
				insFormItem.setKey("userRemark");
				insFormItem.setValue(insureConfig.getUserRemark() );
				formitemList.add(insFormItem);
			}
			
			if(mInsConfigController != null){
				mInsConfigController.initFormsValues(formitemList);
			}
		}
	}

	/**
	 * Edits the option list in place. The "ruleItem.wadingInsCoverageIsMust" attribute defaults to
	 * true and is false for any value other than "true" in any case. Options are sorted by amount
	 * ascending. With more than two options, a required coverage drops the last "1" option;
	 * otherwise every option except "0" and "1" is dropped. Example: amounts 5000, 1, 0 sort to 0,
	 * 1, 5000; required gives 0, 5000, and not required gives 0, 1.
	 */
	private List<InsureConfig.MaxPayOptionRow> dealInsureConfig(InsureConfig insureConfig,
			List<InsureConfig.MaxPayOptionRow> maxpayOptionRows) {
		
		boolean wadingInsCoverageIsMust = true;
		
		if (insureConfig.getAttrs() != null && insureConfig.getAttrs().row!=null && insureConfig.getAttrs().row.size() > 0){
			
			for (int j = 0; j < insureConfig.getAttrs().row.size(); j++){
				Row attrsRow = insureConfig.getAttrs().row.get(j);
				if ("ruleItem.wadingInsCoverageIsMust".equals(attrsRow.getKey())){
					
					try {
						wadingInsCoverageIsMust = Boolean.parseBoolean(attrsRow.getValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}
		
		// Every amount must parse as a float, or the sort throws out of backToInsureConfig.
		Collections.sort(maxpayOptionRows, new Comparator<InsureConfig.MaxPayOptionRow>() {

			@Override
			public int compare(InsureConfig.MaxPayOptionRow lhs, InsureConfig.MaxPayOptionRow rhs) {
				float lhsF = Float.parseFloat(lhs.getAmount());
				float rhsF = Float.parseFloat(rhs.getAmount());
				return (int) (lhsF - rhsF);
			}
		});
		
		if (maxpayOptionRows.size() > 2){
			
			if (wadingInsCoverageIsMust){									
				// Walking backwards keeps the indices of rows not yet visited valid when one is
				// removed.
				for (int i = maxpayOptionRows.size() -1; i >=0; i--){
					InsureConfig.MaxPayOptionRow row = maxpayOptionRows.get(i);
					if("1".equals(row.getAmount())){
						maxpayOptionRows.remove(row);
						return maxpayOptionRows;
					}
				}
										
			} else {
				
				for (int i = maxpayOptionRows.size() -1; i >=0; i--){
					InsureConfig.MaxPayOptionRow row = maxpayOptionRows.get(i);
					if(!"0".equals(row.getAmount()) && !"1".equals(row.getAmount())){
						maxpayOptionRows.remove(row);
					}
				}
			}						
		}
		return maxpayOptionRows;
	}

	/**
	 * 把得到的maxpay的值转换为界面显示的值
	 * @param item
	 * @return
	 */
	private String translateMaxpay(InsureConfig.EnsureItem item) {
		
		// Examples: "0.5" gives "1"; "50000.8" gives "50000" by truncation; any value of at least
		// 1 for VehicleDemageIns or WadingIns gives "1"; "0" or a negative value gives "0"; a null
		// or non-numeric maxpay gives "".
		if (item.getMaxpay() != null){
			try {
				float maxpayFloat = Float.parseFloat(item.getMaxpay());
				
				if (maxpayFloat > 0 && maxpayFloat < 1){
					return "1";
				} else if (maxpayFloat >= 1){
					if ((item.getCode() != null)){
						if (item.getCode().equals("VehicleDemageIns")){
							return "1";
						} else if (item.getCode().equals("WadingIns")){
							return "1";
						}
					}
					return "" + (int)maxpayFloat;
				} else {
					return "0";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}


	public void backToInsureConfigByJSONFormat(String insureConfigJsonValue){
		
		// Needs the controller built by init or setInsureConfigNames; a null string is ignored.
		if(insureConfigJsonValue != null){
			mInsConfigController.initFormsByJsonValues(insureConfigJsonValue);
		}
	}
	
	
	public String getInsureConfigValueJSONFormat()
	{
		// Returns the controller's JSON for the current values, the counterpart of
		// backToInsureConfigByJSONFormat.
		String ret = mInsConfigController.getInsFormsJSONValue();
		return ret;
	}
	
	/**
	 * 获取保险配置的相关信息
	 * @return
	 */
	public InsureConfig getInsureConfig(){
		// Reverses backToInsureConfig: each form item becomes an EnsureItem keyed by its code.
		// Maxpay and selected option are filled only for String values, and the "userRemark" item
		// goes to the config's remark instead of the item list.
		InsureConfig insureConfig = new InsureConfig();
		EInsFormItemList insFormitemList =  mInsConfigController.getInsFormsValues();
		for(int i=0;i<insFormitemList.getCount();i++){
			EInsFormItemValue  item = insFormitemList.get(i);
			InsureConfig.EnsureItem row = new InsureConfig.EnsureItem();
			row.setCode(item.getKey());
			
			Object value =  item.getValue();
			if (value instanceof String){
				row.setMaxpay(value.toString());
				row.setSelectedOption(item.getSelectedOption());
			}
			
			if(item.getName() != null){
				row.setName(item.getName());
			}
			
			if(item.getKey() != null && item.getKey().equals("userRemark"))
			{
				insureConfig.setUserRemark(value.toString());
			}
			else
			{
				if(!TextUtils.isEmpty(item.getExtra())){
					row.setExtra(item.getExtra());
				}				
				if(!TextUtils.isEmpty(item.getExtra())){
					row.setExtra(item.getExtra());
				}	
				insureConfig.ensureItemList.add(row);
			}
		}
		
		return insureConfig;
	}
	
	public RetCheckMsg getCheckMsg(){
		//对TheftIns和CombustionIn做特殊处理
		RetCheckMsg msg = new RetCheckMsg();
		
		// Return codes: -2 when TheftIns or CombustionIns reports VALUE_CHECK_ERROR; -1 when a
		// chosen NewEquipmentIns or CompensationDuringRepairIns lacks complete extra data; -4 when
		// VehicleTax is chosen without VehicleCompulsoryIns; -3 when nothing is chosen and the
		// last-year slip button is not set; 0 otherwise. For -2 and -1, the first failing item in
		// list order decides.
		boolean isOK = false;
		boolean isBusinessSame = false;
		boolean isVehicleCompulsoryIns = false;
		boolean isVehicleTax = false;
		
		EInsFormItemList insFormitemList =  mInsConfigController.getInsFormsValues();
		for(int i=0;i<insFormitemList.getCount();i++){
			EInsFormItemValue  item = insFormitemList.get(i);
			
			String key = item.getKey();
			Log.w(TAG, "@@##key:" + key + " " + item.getValue());
			if ("TheftIns".equals(key) || "CombustionIns".equals(key)){
				if (item.getType() == EInsFormItemValue.VALUE_CHECK_ERROR){
					msg.setRetCode(-2);
					msg.setMsg("请输入正确的指定保额");
					return msg;
				}
			}
			
			Object value =  item.getValue();
			if(value != null && value instanceof String){
				String valStr = value.toString();
				// An item counts as chosen when its value is a non-empty String other than "0";
				// the remark item never sets isOK.
				if(valStr.length()>0 && !valStr.equals("0"))
				{
					if(item.getKey() != null && !item.getKey().equals("userRemark"))
					{
						isOK = true;
					}
					
					//检验新增设备
					if ("NewEquipmentIns".equals(key)){
						
						// Extra must be a JSON array whose every object has a non-empty name and
						// price; any exception while reading it gives the same -1 result as empty
						// data.
						String extra =  item.getExtra();
						if (TextUtils.isEmpty(extra)){
							msg.setMsg("请新增设备再提交");
							msg.setRetCode(-1);
							return msg;
						} else {
							try {
								
								JSONArray jsonArray = new JSONArray(extra);
								
								for (int j = 0; j < jsonArray.length(); j++){
									JSONObject jsonObject = jsonArray.optJSONObject(j); 
									String name = jsonObject.optString("name");
									String price = jsonObject.optString("price");
									if (TextUtils.isEmpty(name) || TextUtils.isEmpty(price)){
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
							
						}
					} else if ("CompensationDuringRepairIns".equals(key)){//检验天数
						
						// Extra must be a JSON object with a non-empty "amount", the day count.
						String extra =  item.getExtra();
						if (TextUtils.isEmpty(extra)){
							msg.setMsg("请输入天数再提交");
							msg.setRetCode(-1);
							return msg;
						} else {
							try {
								
								JSONObject jsonObject = new JSONObject(extra);
								String amount = jsonObject.optString("amount");								
								if (TextUtils.isEmpty(amount)){
									msg.setMsg("请输入天数再提交");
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
					}
					
					if ("VehicleCompulsoryIns".equals(key)){
						isVehicleCompulsoryIns = true;
					} else if ("VehicleTax".equals(key)){
						isVehicleTax = true;
					}
				}
			}
		}
		
		if(isOK)
		{
			
			// Example: VehicleTax alone gives -4; VehicleTax with VehicleCompulsoryIns, or any
			// choice without VehicleTax, gives 0.
			if (isVehicleCompulsoryIns || !isVehicleTax) {
				msg.setRetCode(0);
			} else {
				msg.setRetCode(-4);
				msg.setMsg("车船税需和交强险一起购买");
			}
			
			
		}
		else
		{
			//判断上一年商业险是否相同
			View  view = findViewByItemCode("BusinessInsSlipeBtn");
			if(view != null && view instanceof InsBisInsSlipeButton)
			{
				InsBisInsSlipeButton bisIns = (InsBisInsSlipeButton)view;
				isBusinessSame = bisIns.isSameLastYear();
			}
			
			if(isBusinessSame)
			{
				msg.setRetCode(0);//如果和上一年的相同，返回0
			}
			else
			{
				msg.setRetCode(-3);
				msg.setMsg("商业险或者交强险至少选择一项");
			}
		}
		
		return msg;
	}
	
	public RetCheckMsg checkConfigChanged(){
		// Same chosen-item rule as getCheckMsg but without the item-specific checks: returns 0 at
		// the first chosen non-remark item, else -3.
		RetCheckMsg msg = new RetCheckMsg();
		EInsFormItemList insFormitemList =  mInsConfigController.getInsFormsValues();
		for(int i=0;i<insFormitemList.getCount();i++){
			EInsFormItemValue  item = insFormitemList.get(i);
			
			Object value =  item.getValue();
			if(value != null && value instanceof String){
				String valStr = value.toString();
				Log.d(TAG,"value   " + valStr);
				if(valStr.length()>0 && !valStr.equals("0"))
				{
					if(item.getKey() != null && !item.getKey().equals("userRemark"))
					{
						msg.setRetCode(0);
						return msg;
					}
				}
			}
		}
		
		msg.setRetCode(-3);
		msg.setMsg("商业险或者交强险至少选择一项");
		return  msg;
	}
	
	/**
	 * Kept so controllers created later by init or setInsureConfigNames receive it; if set before
	 * onCreateView, it is attached when the controller is built.
	 */
	OnInsInsureItemChangListener mOnInsInsureItemChangListener;
	public void setOnInsInsureItemChangListener(OnInsInsureItemChangListener OnInsInsureItemChangListener) {
		if(mInsConfigController != null){
			mInsConfigController.setOnInsInsureItemChangListener(OnInsInsureItemChangListener);
		}
		mOnInsInsureItemChangListener = OnInsInsureItemChangListener;
	}
	
	
	public void backToVehiclePrice(VehiclePrice price){
		if(price != null){
			int viewId = InsFormUtils.getViewIdByItemCode("AdjustCoverage");//将车价信息赋值到调整保额当中
			int dispresViewId = InsFormUtils.getViewIdByItemCode("TheftIns");//将车价信息赋值到盗抢上面
			int combustionInsView = InsFormUtils.getViewIdByItemCode("CombustionIns");//起火燃烧同样
			// These lookups search the whole activity by the ids InsFormUtils maps from item
			// codes. A view that is missing or of another type is skipped, and getActivity() must
			// be non-null.
			View view = getActivity().findViewById(viewId);
			View view2 = getActivity().findViewById(dispresViewId);
			View view3 = getActivity().findViewById(combustionInsView);
			if(view != null && view instanceof InsAdjustCoverage){
				InsAdjustCoverage  adjustCoverage = (InsAdjustCoverage)view;
				adjustCoverage.setVehiclePrice(price);
			}
			if(view2 != null && view2 instanceof InsInsureConfig){
				InsInsureConfig insInsureAdjustConfig = (InsInsureConfig)view2;
				insInsureAdjustConfig.setDepreciationPrice(price.getDepreciationPrice());
			}
			if(view3 != null && view3 instanceof InsInsureConfig){
				InsInsureConfig insInsureAdjustConfig = (InsInsureConfig)view3;
				insInsureAdjustConfig.setDepreciationPrice(price.getDepreciationPrice());
			}
		}
	}
	
	
	public boolean isHaveVehiclePrice(){//是否购买车损险
		// True only when the VehicleDemageIns item's selected option name is exactly "投保"; a
		// missing view or any other choice gives false.
		int viewId2 = InsFormUtils.getViewIdByItemCode("VehicleDemageIns");
		View view2 = getActivity().findViewById(viewId2);
		if(view2 != null && view2 instanceof InsInsureConfig){
			InsInsureConfig insCompoment = (InsInsureConfig)view2;
			String name = insCompoment.getSelectedName();
			if("投保".equals(name))return true;
		}
		return false;
	}
	
	public VehiclePrice getVehichlePrice(){
		int viewId = InsFormUtils.getViewIdByItemCode("AdjustCoverage");
		View view = getActivity().findViewById(viewId);
		// Stays null unless the AdjustCoverage view exists and is an InsAdjustCoverage; the price
		// it holds is returned as is.
		VehiclePrice price = null;
		if(view != null && view instanceof InsAdjustCoverage){//取得数据
			InsAdjustCoverage  adjustCoverage = (InsAdjustCoverage)view;
			price = adjustCoverage.getmVehiclePrice();
		}
		
		return price;
	}

	public String getInsureConfigNames() {
		return mInsureConfigNames;
	}

	public void setInsureConfigNames(String mInsureConfigNames) {
		this.mInsureConfigNames = mInsureConfigNames;
		// Before onCreateView only the name is stored, and init uses it later. Afterwards the
		// forms and controller are rebuilt from the new asset; a failed load keeps the old views
		// and controller while the new name stays stored.
		if(mInsureItemsParentView != null && mFormMaker != null)
		{
			String insureConfigs = loadInsureConfig(mInsureConfigNames);
			if(insureConfigs == null)
			{
				Log.d(TAG,"默认保险配置为空了");
				return;
			}
			
			// Clearing first leaves the container holding only the forms built from the new asset.
			mInsureItemsParentView.removeAllViews();
			mFormMaker.createForms(getActivity(),
					mInsureItemsParentView,insureConfigs);
			
			mInsConfigController = null;
			// A fresh controller is built on the container's new item views, and the saved
			// listener is passed on to it.
			mInsConfigController = new DefaultInsConfigController(getActivity(),mInsureItemsParentView);
			mInsConfigController.init();
			mInsConfigController.setOnInsInsureItemChangListener(mOnInsInsureItemChangListener);
		}
	}
	public View findViewByItemCode(String code){
		// Searches only inside the form container, unlike the activity-wide lookups in
		// backToVehiclePrice, and returns null before onCreateView.
		int viewId = InsFormUtils.getViewIdByItemCode(code);
		if(mInsureItemsParentView != null)
			return mInsureItemsParentView.findViewById(viewId);
		return null;
	}

}
