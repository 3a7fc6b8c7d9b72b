/*
 * Maps insurer id strings to a logo drawable and to a display name, using two tables filled once
 * by static initializers when the class loads. The first static block copies iconarray's
 * id/resource pairs into iconmap, keyed by each id's decimal text. companyName is filled
 * separately, so an id can have a name but no logo, as "87" does, or a logo but no name. Both
 * lookup methods are static and only read the maps.
 */
package com.draberia.aep.bean;

import com.draberia.aep.zhanye.R;

import java.util.HashMap;

public class InsuranceLocalImageIcon {
	
	/**
	 * Each row is {insurer id, drawable resource id}, and only indexes 0 and 1 are read. Id 1105
	 * appears in two rows, and the copy loop puts rows in order, so iconmap keeps the later row's
	 * drawable.
	 */
	static int [][] iconarray=new int[][]{

		{84,R.drawable.logo_inscom_edhic},
		{427,R.drawable.logo_inscom_bpic},
		{525,R.drawable.logo_inscom_ccic},
		{428,R.drawable.logo_inscom_haic},
		{276,R.drawable.logo_inscom_htic},
		{1105,R.drawable.logo_inscom_liberty},
		{423,R.drawable.logo_inscom_chartis},
		{333,R.drawable.logo_inscom_picc},
		{1486,R.drawable.logo_inscom_chubb},
		{277,R.drawable.logo_inscom_cpic},
		{426,R.drawable.logo_inscom_tpbx},
		{376,R.drawable.logo_inscom_tpic},
		{424,R.drawable.logo_inscom_smic},
		{278,R.drawable.logo_inscom_acic},
		{1404,R.drawable.logo_inscom_cnpc},
		{9001,R.drawable.logo_inscom_south},
		{9002,R.drawable.logo_inscom_north},
		{334,R.drawable.logo_inscom_paic},
		{9000,R.drawable.logo_inscom_one},
		{391,R.drawable.logo_imscom_anhua},
		{355,R.drawable.logo_inscom_minan},
		{422,R.drawable.logo_inscom_chanalife},
		{429,R.drawable.logo_inscom_yongan},
		{1336,R.drawable.logo_inscom_zijin},
		{188,R.drawable.logo_inscom_changan},
		{444,R.drawable.logo_inscom_zhonghua},
		{1854,R.drawable.logo_inscom_xinda},
		{430,R.drawable.logo_inscom_ancheng},
		{332,R.drawable.logo_inscom_dubang},
		{431,R.drawable.logo_inscom_dazhong},
		{2373,R.drawable.logo_inscom_yingda},
		{1134,R.drawable.logo_inscom_zheshang},
		{9430,R.drawable.logo_inscom_zhongcheng},
		{331,R.drawable.logo_inscom_zhongyin},
		{1105,R.drawable.logo_inscom_lb},
		{108,R.drawable.logo_inscom_guotai},
		{11837,R.drawable.logo_inscom_jintai},
		{425,R.drawable.logo_inscom_tianan},
		{9592,R.drawable.logo_inscom_fubang},
		{223,R.drawable.logo_inscom_anxinlongye},
		{398,R.drawable.logo_inscom_anbang},
		{342,R.drawable.logo_inscom_samsung},
		{658,R.drawable.logo_inscom_huanong},
		{2181,R.drawable.logo_inscom_guoyuan},
		{12448,R.drawable.logo_inscom_fude},
		{246,R.drawable.logo_inscom_yghdny},
		{12086,R.drawable.logo_inscom_taishan},
		{9521,R.drawable.logo_inscom_zhonghang},
		{12280,R.drawable.logo_inscom_tianancaixian},
		{13657,R.drawable.logo_inscom_chengtai},
		{13893,R.drawable.logo_inscom_yanzhao},
		{13986,R.drawable.logo_inscom_huahai},
		{9518,R.drawable.logo_inscom_zhongmei},
	
	};
	static HashMap<String, Integer> iconmap=new HashMap<String, Integer>();
	static{
		// Static initializers run in source order, so this block must stay after the iconarray
		// declaration, which has to be built before the loop reads it.
		for(int i=0;i<iconarray.length;i++){
			int [] item=iconarray[i];
			// Keys are String.valueOf of the int, so a lookup must use the plain decimal form:
			// "334" matches, while "0334" or " 334" does not and falls back to the default logo.
			iconmap.put(String.valueOf(item[0]), item[1]);
		}
	}
	
	private static HashMap<String, String > companyName = null;
	
	static{
		
		// Keys use the same id text as iconmap. "1105" and "108" are each put twice, and a later
		// put replaces the earlier value, so the last entry for an id is the one getInsureceName
		// returns.
		companyName = new HashMap<String, String>();
		companyName.put("84", "鼎和保险");
		companyName.put("87","太阳联合保险中国");
		companyName.put("108","国泰财险");
		companyName.put("188","长安责任保险");
		companyName.put("223","安信农业保险");
		companyName.put("246","阳光农业相互保险");
		
		companyName.put("276","华泰保险");
		companyName.put("277","太平洋保险");
		companyName.put("278","永诚保险");
		companyName.put("331","中银保险");
		companyName.put("332","都邦财险");
		
		companyName.put("333","人保财险");
		companyName.put("334","平安保险");
		companyName.put("342","三星财产保险");
		companyName.put("355","民安保险");
		companyName.put("376","太平财险");
		
		companyName.put("391","安华农业");
		companyName.put("398","安邦财险");
		companyName.put("422","中国人寿财险");
		companyName.put("423","利安人保");
		companyName.put("424","阳光保险");
		
		companyName.put("425","天安保险");
		companyName.put("426","天平保险");
		companyName.put("427","渤海保险");
		companyName.put("428","华安保险");
		companyName.put("429","永安财险");
		
		companyName.put("430","安诚财险");
		companyName.put("431","大众保险");
		companyName.put("432","三井海上火灾");
		companyName.put("444","中华联合财险");
		companyName.put("525","大地财险");
		
		companyName.put("622","现代保险");
		companyName.put("658","华农财产");
		companyName.put("803","安联保险公司");
		companyName.put("1085","法国安盟保险");
		companyName.put("1105","利宝互助保险");
		
		companyName.put("1134","浙商财险");
		companyName.put("1284","苏黎世保险公司");
		companyName.put("1328","日本财险");
		companyName.put("1336","紫金财险");
		companyName.put("1404","中意财产保险");
		
		companyName.put("1486","丘博保险中国");
		companyName.put("1489","日本东京海上火灾保险");
		companyName.put("1756","丰泰保险亚洲有限公司");
		companyName.put("1828","乐爱金财产保险中国");
		companyName.put("1854","信达财险");
		
		companyName.put("2181","国元保险");
		companyName.put("2373","英大财险");
		companyName.put("2374","百年人寿");
		companyName.put("2375","恒安标准人寿");
		companyName.put("2376","国华人寿");
		
		companyName.put("2377","阳光");
		companyName.put("2378","人保健康");
		companyName.put("9430","众诚保险");
		companyName.put("1105","利宝保险");
		companyName.put("108","国泰财险");
		companyName.put("11837","锦泰财险");
		companyName.put("9592","富邦财险");
		
		companyName.put("9001","南极保险");
		companyName.put("9002","北极保险");
		companyName.put("9000","一块钱");
		
		companyName.put("12448","富德财险");
		companyName.put("12086","泰山财险");
		companyName.put("9521","中航安盟财险");
		companyName.put("12280","天安财险");
		companyName.put("13657","诚泰财产");
		companyName.put("13893","燕赵财险");
		companyName.put("13986","华海财险");
		companyName.put("9518","中煤财险");
	}
	
	
	/**
	 * Returns the generic logo_com drawable for null, empty or unknown ids. Example: "334" has an
	 * icon row and gets its logo, while "87" has a name in companyName but no icon row, so it gets
	 * logo_com.
	 */
	public static int getInsureceIconResId(String insuId) {
		if(insuId==null||"".equals(insuId)){
			return R.drawable.logo_com;
		}
		// containsKey is what protects the else branch: for an unknown id, iconmap.get returns
		// null, and unboxing that null to int would throw NullPointerException.
		if(iconmap==null||iconmap.size()==0||!iconmap.containsKey(insuId)){
			return R.drawable.logo_com;
		}else{
			return iconmap.get(insuId);
		}
	}

	/**
	 * There is no fallback here: a null id, or an id absent from companyName, yields null, so
	 * callers must handle a missing name.
	 */
	public static String getInsureceName(String insuId){
		if(companyName != null && insuId != null) {
			return companyName.get(insuId);
		}
		return null;
	}
}
