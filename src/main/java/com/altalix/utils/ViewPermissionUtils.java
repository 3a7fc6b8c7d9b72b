/*
 * Applies the permissions that ZZBConfig's Authorition holds to views and actions.
 * checkViewPermission looks up a ZZBPermission by name. When functional_count_status is 2 and
 * above_status is 1, it may disable the view; otherwise it installs a click listener that calls
 * checkOpen or shows the stop remark. When there is no Authorition or no matching entry, the view
 * is left untouched.
 */
package com.altalix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.altalix.zzb.Authorition;
import com.altalix.zzb.ZZBConfig;
import com.altalix.zzb.ZZBPermission;

public class ViewPermissionUtils {
	private static final String TAG = "ViewPermissionUtils";
	public static final int VIEW_INVISIBLE = 0; //view不显示
	public static final int VIEW_VISIBLE = 1;  //view显示
	/**
	 * 检验view权限。只能检验view权限,权限不具体业务.
	 * @param ctx
	 * @param v        被点击的view
	 * @param permissionName   从配置文件获取的含义
	 * @param viewPermissionInterface    
	 */
	public static void checkViewPermission(final Context ctx, final View v, final String permissionName,final ViewPermissionInterface viewPermissionInterface){
		final ZZBConfig config = ZZBConfig.getInstance();
		final Authorition authorition = config.getAuthorition();
		final ZZBPermission zzbPermission = authorition == null ? null : authorition.getPermission(permissionName);
		// With no Authorition or no permission entry, no listener is set, so the view keeps
		// whatever listener it already had.
		if(authorition != null && zzbPermission != null ){
			//处理样式 关闭不显示
			if(zzbPermission.getFunctional_count_status() == 2
				&& zzbPermission.getAbove_status() == 1){
				// The view is disabled only when the interface asks for it. No listener is set on
				// this branch.
				if(viewPermissionInterface.checkCloseInVisible())v.setEnabled(false);
			}else{
				// Replaces any click listener already set on v.
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.w(TAG, "@@permission:"+zzbPermission.getFunctional_count_status()+"-"+zzbPermission.getAbove_status());
						// A status of 2 means closed, and any other value counts as open. When
						// closed, above_status 0 shows the tip; other values do nothing on click.
						if(zzbPermission == null || zzbPermission.getFunctional_count_status() != 2 ){//权限开设置点击事件
							viewPermissionInterface.checkOpen();
						}else{
							if(zzbPermission.getAbove_status() == 0 ){//权限关闭但显示时做出提示
								if( viewPermissionInterface.checkCloseVisible() ){
									String tips = zzbPermission.getStop_remark();
									// An empty stop remark falls back to a "feature temporarily
									// unavailable" message.
									if(TextUtils.isEmpty(tips))tips = "该功能暂时无法使用";
									ViewUtils.showDialog(ctx, tips);
								}
							}
						}
					}
				});
			}
		}
	}
	
	/** 对于非view的权限校验方式 */
	public static boolean checkPermission( String permissionName ){
		// Uses the same lookup as checkViewPermission. A missing config, a missing entry or a
		// status of 2 all give false.
		boolean canIEdit = false;
		ZZBConfig config = ZZBConfig.getInstance();
		Authorition authorition = config.getAuthorition();
		ZZBPermission perm = authorition == null ? null : authorition.getPermission(permissionName);
		if(authorition != null && perm != null && perm.getFunctional_count_status() != 2){
			canIEdit = true;
		}
		return canIEdit;
	}
	
	/*
	 * 权限接口
	 */
	public static interface ViewPermissionInterface{
		/**权限关闭是否显示不可点的样式  */
		boolean checkCloseVisible();
		/**权限关闭是否显示Invisible样式  */
		boolean checkCloseInVisible();
		/**权限开启就做的权限验证(例如稍晚做验证) */
		void checkOpen();
	}
	
}
