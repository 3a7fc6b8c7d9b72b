package com.draberia.aep.zhanye.car;

import android.content.Context;

import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用途性质+所属性质 >>> (校验车辆)
 * 
 * 用途性质+车辆型号  >>>  (校验车辆)
 */
public class VehicleCheckUtils {
	Context mContext;
	//用途性质校验 校验规则
	// key是所属性质
	HashMap<String, String[]> institutionRules = new HashMap<String, String[]>();
	// 用途性质
	HashMap<String, String> usePropertys = new HashMap<String, String>();
	// 所属性质
	HashMap<String, String> institutions = new HashMap<String, String>();
	
	//车辆型号校验规则
	List<RuleModel> licenseModelRules = new ArrayList<RuleModel>();
	
	class RuleModel{
		String[] keyArray;
		String[] valueArray;
	}
	
	public VehicleCheckUtils(Context context){
		this.mContext = context;
		init();
	}
	
	private void init(){
		// The label and value arrays are paired by index; the loop runs over the value array, so
		// the label array must be at least as long.
		String[] array_institution = mContext.getResources().getStringArray(R.array.array_institution);
		String[] array_institution_value = mContext.getResources().getStringArray(
				R.array.array_institution_value);
		for (int i = 0; i < array_institution_value.length; i++)
			institutions.put(array_institution_value[i], array_institution[i]);
		String[] array_useProperty = mContext.getResources().getStringArray(R.array.array_useProperty);
		String[] array_useProperty_value = mContext.getResources().getStringArray(
				R.array.array_useProperty_value);
		for (int i = 0; i < array_useProperty_value.length; i++)
			usePropertys.put(array_useProperty_value[i], array_useProperty[i]);
		
		//校验所属性质与用途性质
		institutionRules.put("1", new String[]{"220", "230"});
		institutionRules.put("2", new String[]{"1"});
		institutionRules.put("3", new String[]{"1"});
		// 校验车辆型号与用途性质
		RuleModel model = new RuleModel();
		// A model matches when its name contains any keyword, so one model can hit several
		// keywords and both rule groups.
		model.keyArray = new String[] { "客车", "轿车", "越野车", "旅行车", "跑车", "轿跑车",
				"多用途乘用车", "校车" };
		model.valueArray = new String[] {"240", "7", "301", "302"};
		licenseModelRules.add(model);
		model = new RuleModel();
		model.keyArray = new String[] { "货车", "载货汽车", "自卸汽车", "自卸车", "运输车",
				"运输汽车", "挂车", "半挂车", "牵引汽车", "牵引车", "冷藏车", "冷藏汽车", "清障车",
				"三轮汽车", "三轮车", "农用车", "拖拉机", "清洗车", "厢式车", "厢式汽车","吊车" };
		model.valueArray = new String[] {"1", "220", "230", "3","4","5"};
		licenseModelRules.add(model);
		
	}
	
	/**
	 * 用途性质校验
	 * @param institution 所属性质
	 * @param usePro  用途性质
	 * @return
	 */
	public RetCheckMsg checkUseProperty(String institution, String usePro) {
		RetCheckMsg msg = new RetCheckMsg(0, "success");

		// An institution code with no rule gives null, and the loop then throws; the caller must
		// pass a code listed in init.
		String[] arry = institutionRules.get(institution);
		for (int i = 0; i < arry.length; i++) {
			if (usePro.equals(arry[i])) {
				msg.setRetCode(-1);

				String tipMsg = "所属性质为%s时，车辆性质不能为%s，请重新选择。";
				String res = String.format(tipMsg, institutions.get(institution),
						usePropertys.get(usePro));
				msg.setMsg(res);
			}
		}
		return msg;
	}
	
	/**
	 * 车辆型号与用途性质校验
	 * @param licenseModel
	 * @param usePro
	 * @return
	 */
	public RetCheckMsg checkVehicleModel(String licenseModel,String usePro){
		RetCheckMsg msg = new RetCheckMsg(0, "success");
		int total = licenseModelRules.size();
		// Nothing stops at the first match, so a later match overwrites the message. The break
		// ends only the innermost value loop.
		for(int i = 0 ;i < total ; i++){
			RuleModel ruleModel = licenseModelRules.get(i);
			String[] curKeyArray = ruleModel.keyArray;
			String[] curValueArray = ruleModel.valueArray;
			for(int j = 0; j < curKeyArray.length ; j++){
				if(licenseModel.contains(curKeyArray[j])){
					for(int k = 0 ; k < curValueArray.length ; k++){
						if(usePro.equals(curValueArray[k])){
							msg.setRetCode(-1);
							
							String tipMsg = "您的车型为%s，车辆性质不能为%s，请确认。";
							String res = String.format(tipMsg, curKeyArray[j],
									usePropertys.get(usePro));
							msg.setMsg(res);
							break;
						}
					}
				}
			}
		}
		
		return msg;
	}
	
	private boolean check(RuleModel model){
		
		return true;
	}
	
	public static void main(String[] args) {
	}
}
