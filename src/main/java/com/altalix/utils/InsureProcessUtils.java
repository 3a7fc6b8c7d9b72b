/*
 * Decides which insurance flow applies from values in the shared ZZBConfig: a zone prefix, a
 * platform code or a permission flag.
 */
package com.altalix.utils;

import com.altalix.zzb.ZZBConfig;
import com.altalix.zzb.ZZBPermission;

//你可以在这里实现所有的投保各个流程的方法,方便维护代码
public class InsureProcessUtils {

	/**
	 * 根据zone_id判断是否是河北, 13开头即为河北项目。注意，该zone_id必须是配置文件中的
	 */
	public static boolean isHeBei(){
		String zoeeId = ZZBConfig.getInstance().get("zone_id");
		return zoeeId.startsWith("13", 0);
		
	}
	
	
	/**
	 * 判断是否是广东南风
	 */
	public static boolean isGDNanFengPlatform() {
		ZZBConfig config = ZZBConfig.getInstance();
		String platform = config.get("platform");
		return "1244000000".equals(platform);
	}

	
	/**
	 * 判断TB2.0产品是否开通
	 */
	public static boolean isTB20Open() {
		ZZBConfig config = ZZBConfig.getInstance();
		try {
			ZZBPermission zzbPermission = config.getAuthorition().getPermission("TB20");
			// Only a status of exactly 1 counts as open; any exception during the lookup gives
			// false.
			if (zzbPermission.getFunctional_count_status()==1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	/**
	 * 判断是否以2.0或者走2.0流程
	 */
	public static boolean isInsure2_0() {
		
		// Evaluates left to right and stops at the first true check, so the permission lookup is
		// skipped when an earlier check already matches.
		return isHeBei() || isGDNanFengPlatform() || isTB20Open() ;
	}
	
}
