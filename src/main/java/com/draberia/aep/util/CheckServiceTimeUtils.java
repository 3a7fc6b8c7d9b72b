/*
 * Decides whether a task of a given type may go ahead now, using a service-hours setting stored as
 * JSON in preferences under "service_time", and shows an alert when it may not. It also folds task
 * type strings onto the two keys that setting uses. checkServiceTime returns true to let the
 * caller proceed. It returns false after it has shown a dialog, whose button runs the caller's
 * listener, or when the stored JSON cannot be parsed. The context must be an Activity, since it is
 * cast to one before a dialog is shown.
 */
package com.draberia.aep.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.ServiceTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckServiceTimeUtils {
    
	/**
	 * Task type keys compared against each WorkTime's taskTypeKey, and the values getTaskTypeKey
	 * takes and returns.
	 */
	public static final String QUOTETASK="quoteTask";// 报价
	public static final String INSUREYTASK="insureTask";//投保
	public static final String VERIFYTASK="verifyTask";//核保
	public static final String UNDERWRITETASK="underwriteTask";//核保出单
	public static final String DELIVERYTASK="deliveryTask";//配送
	public static final String PAYMENTTASK="paymentTask";//支付
	public static final String SECONDPAYMENTTASK="secondPaymentTask";//二次收款
	public static final String INSPOLICYSYNCTASK="insPolicySyncTask";//保单信息获取
	/**
	 * 时间判断
	 */
    public static boolean checkServiceTime(Context context, String typeKey,final DialogInterface.OnClickListener listener) {
        ZZBConfig zzbConfig = ZZBConfig.getInstance(context);
        String json = zzbConfig.getStringFromPrefercence("service_time");
        // No stored setting means no restriction, so the task is allowed.
        if(TextUtils.isEmpty(json)) {
        	return true;
        }
        ServiceTime serviceTime = null;
        try{
        	serviceTime = JSONObject.parseObject(json, ServiceTime.class);
        }catch(Exception e) {
        	e.printStackTrace();
        }
        // A stored value that fails to parse blocks the task without showing any dialog.
        if(serviceTime == null) {
        	return false;
        }
        
        // All five time strings of an entry must use this pattern.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<ServiceTime.WorkTime> workTimes = serviceTime.getWorkTime();
        Date currentTime = null;
        Date startTime = null;
        Date endTime = null;
        // An empty list, like a missing setting, allows every task.
        if(workTimes == null || workTimes.isEmpty()) {
        	return true;
        }
        // only the first matching configuration is checked
        for(ServiceTime.WorkTime workTime : workTimes) {
        	String taskTypeKey = workTime.getTaskTypeKey();
        	// An entry matches when its key equals typeKey and exitsConfig is anything but the
        	// string "false", including null. typeKey must not be null, since equals is called on
        	// it.
        	if(typeKey.equals(taskTypeKey) && !"false".equals(workTime.exitsConfig)){
        		String beginningTime =  workTime.getBeginningTime();
        		String closingTime = workTime.getClosingTime();
        		String workRemindBeginningTime = workTime.getWorkRemindBeginningTime();
        		String workRemindClosingTime = workTime.getWorkRemindClosingTime();
        		String currentDate = workTime.getCurrentDate();
        		// Parse errors are swallowed, and the first failure skips the parses after it. Any
        		// date left null makes the hours check below be skipped, which leads on to the
        		// remind check.
        		try {
        			startTime = parser.parse(beginningTime);
					endTime = parser.parse(closingTime);
					currentTime = parser.parse(currentDate);
					parser.parse(workRemindBeginningTime);
					parser.parse(workRemindClosingTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		// The hours check applies only when the server-supplied current time falls on the
        		// same calendar day as the start time, read through Date's local-time getters.
        		// Both bounds are exclusive: with start 08:30:00 and end 17:30:00, both 18:00:00
        		// and exactly 08:30:00 count as outside.
        		if(currentTime != null && startTime != null && endTime != null && currentTime.getYear() == startTime.getYear() && currentTime.getMonth() == startTime.getMonth() && currentTime.getDate() == startTime.getDate()){
        			if(currentTime.after(startTime) && currentTime.before(endTime)) {
        				// within service hours
        			}else{
        				// If the activity is finishing, no dialog can be shown and the task is let
        				// through.
        				if(!((Activity)context).isFinishing()) {
	        				AlertDialog.Builder builder = new AlertDialog.Builder(context);
		            		builder.setTitle("提示");
		            		builder.setMessage(workTime.getForbiddenMessage());
		            		builder.setPositiveButton("确定", listener);
		            		AlertDialog dialog = builder.create();
		            		dialog.show();
		            		return false;
        				}
        				return true;
        			}
        		}
        		// Reached when inside hours, on another day, or after a parse failure. A set
        		// remind flag shows the remind message and returns false just like a refusal.
        		if(workTime.isWorkRemind()) {
        			if(!((Activity)context).isFinishing()) {
        				AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            		builder.setTitle("提示");
	            		builder.setMessage(workTime.getWorkRemindMessage());
	            		builder.setPositiveButton("确定", listener);
	            		AlertDialog dialog = builder.create();
	            		dialog.show();
	            		return false;
        			}
        			return true;
        		}
        		return true;
        	}
        	
        }
        // No matching entry was found, so the task is allowed.
        return true;
    }
    
	/**
	 * quoteTask and insureTask map to insureTask. The six other known types map to verifyTask.
	 * Anything else, null included, maps to "".
	 */
	public static String getTaskTypeKey(String taskType){
		String taskTypeKey = "";
		if(!QUOTETASK.equals(taskType) && !INSUREYTASK.equals(taskType)){
			if(!DELIVERYTASK.equals(taskType) && !INSPOLICYSYNCTASK.equals(taskType) && !PAYMENTTASK.equals(taskType)
					&& !SECONDPAYMENTTASK.equals(taskType) && !UNDERWRITETASK.equals(taskType)
					&& !VERIFYTASK.equals(taskType)){
					taskTypeKey = "";
			}else{
					taskTypeKey = VERIFYTASK;
			}
		}else{
			taskTypeKey = INSUREYTASK;
		}
		return taskTypeKey;
	}
}
