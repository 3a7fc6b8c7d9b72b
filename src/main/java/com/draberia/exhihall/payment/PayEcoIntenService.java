/*
 * An IntentService that polls the server for the payment state of one order, identified by the
 * trace number in the intent. Each intent makes one blocking call to PayUtils.getPayStatus and
 * digs Code, Body, Success and result out of the reply. It broadcasts that result, then either
 * cancels the alarm when orderState is "02" or arms a one-shot alarm that sends the same intent
 * back to this service. The loop runs until a paid state arrives or an intent comes with no trace
 * number. The PendingIntent built in onHandleIntent and in stopAlarmManager uses the same action,
 * package and request code 0, so both refer to one alarm slot.
 */
package com.draberia.exhihall.payment;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.AsyncHttpClient;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

public class PayEcoIntenService extends IntentService
{
	private static final String TAG = "PayEcoIntenService";
	
	public static final String GET_STATUS_ACTION_RESULT = "com.altalix.nocardbuy.action.pay.status";
	public static final String SERVICE_ACTION = "com.draberia.exhihall.payment.PayEcoIntenService";
	public static final String TRACENUMBER = "traceNumber";
	
	/**
	 * Poll period in seconds. The next alarm is set to fire this long after the status request
	 * began. Example: a request that took 3000 ms gives interval 10*1000 - 3000 = 7000 ms. A
	 * request that took 12000 ms leaves interval at 0, so the alarm fires at once.
	 */
	private static final int seconds = 10*1 ;
	
	AsyncHttpClient clientInstance;
    
	/**
	 * Trace number of the intent being handled; stopAlarmManager copies it into the intent it uses
	 * for cancelling.
	 */
	private String traceNumber;

	public PayEcoIntenService()
	{
		super("PayIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		traceNumber = intent.getStringExtra(TRACENUMBER);
		// A missing or empty trace number ends polling instead of querying the server.
		if(TextUtils.isEmpty(traceNumber)){
			stopAlarmManager();
			return;
		}
		
        // 得到系统Alarm服务实例
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 创建一个延迟意向
		Intent sintent = new Intent();
		sintent.setAction(SERVICE_ACTION);
		sintent.setPackage(getPackageName());
		sintent.putExtra(TRACENUMBER, traceNumber);
		// Extras play no part in PendingIntent matching, so every order shares this one slot.
		// FLAG_UPDATE_CURRENT makes the latest trace number replace the one stored for the next
		// firing.
		PendingIntent pendingIntent = PendingIntent.getService(PayEcoIntenService.this, 0, sintent, PendingIntent.FLAG_UPDATE_CURRENT);
		
        //1： 运行定时任务————
        long datas_before = SystemClock.elapsedRealtime();
        // A blocking network call, which is acceptable here because onHandleIntent runs on the
        // IntentService worker thread. If it fails it returns null, and resultJSON then stays
        // null.
        String strResult = PayUtils.getPayStatus(PayEcoIntenService.this, traceNumber);
		long datas_after = SystemClock.elapsedRealtime();
		// Time spent on the request, used to shorten the wait so that polls start about every 10
		// seconds rather than 10 seconds after each reply.
		long time_zhi = datas_after - datas_before;
		long interval = 0;
		if(time_zhi < seconds * 1000){
			interval = seconds * 1000 - time_zhi;
		}
		Log.w(TAG, "@@##onHandle intent :" + interval + "-" + time_zhi);
		Log.w(TAG, "@@##pay status:" + strResult);
		
		JSONObject resultJSON = null;
		try {
			JSONObject payJson = JSONObject.parseObject(strResult);
			
			// Only a reply with Code "0" gives a result. The status-code JSON that PayUtils builds
			// for non-200 responses has no Code key, so it goes down the retry path.
			if(payJson!=null && payJson.containsKey("Code") && "0".equals(payJson.getString("Code")) ){
				if(payJson.containsKey("Body") ){
					JSONObject bodyJSON  = payJson.getJSONObject("Body");
					if(bodyJSON.containsKey("Success") ){
						JSONObject successJSON = bodyJSON.getJSONObject("Success");
						if(successJSON.containsKey("result") ){
							resultJSON = successJSON.getJSONObject("result");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 如果接收到了 获得的支付状态数据，则发送广播；
		if (resultJSON != null){
			//1: broadcast to update ui
			Intent resultIntent = new Intent(GET_STATUS_ACTION_RESULT);
			// The extra is keyed by the action string itself and carries the result object as JSON
			// text.
			resultIntent.putExtra(GET_STATUS_ACTION_RESULT, resultJSON.toJSONString());
			sendBroadcast(resultIntent);
			//2: judge the pay status, if paid , stop alarm manager
			if(resultJSON.containsKey("orderState") && "02".equals(resultJSON.getString("orderState") )){

				//停止——定时器
		        alarmManager.cancel(pendingIntent);
		        SharedPreferences.Editor sharedatas = getSharedPreferences("data", MODE_PRIVATE).edit();
		        sharedatas.clear();
			}else{//如果支付状态为：未支付，就继续请求订单支付状态，
				long triggerAtTime = SystemClock.elapsedRealtime();
				// AlarmManager.set is one-shot, so repeating depends on every handled intent
				// arming the next one.
				alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime + interval,
						pendingIntent);
			}
		}else{//如果支付状态有问题，就继续请求订单支付状态，
			//2: 设置下次请求执行的时间 ，设置定时
			long triggerAtTime = SystemClock.elapsedRealtime();
			// A failed request, malformed JSON or a non-"0" Code is retried after the same
			// computed interval.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime + interval,
			pendingIntent);
		}
	}
	
	/**
	 * Cancels the pending poll alarm by rebuilding a PendingIntent that matches the one
	 * onHandleIntent arms.
	 */
	public void stopAlarmManager(){
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent sintent = new Intent();
		sintent.setAction(SERVICE_ACTION);
		sintent.setPackage(getPackageName());
		sintent.putExtra(TRACENUMBER, traceNumber);
		PendingIntent pendingIntent = PendingIntent.getService(PayEcoIntenService.this, 0, sintent, PendingIntent.FLAG_UPDATE_CURRENT);
		//停止——定时器
        alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * 获取接口 ， 获取支付状态
	 * @param bizTransactionId
	 * @param handler
	 */
	private void getPayStatus(String bizTransactionId, AsyncAbsHttpResponseHandler handler) {
		RequestParams requestParams = RequestParamBuilder.getRequestParams();
		ParamLine header = new ParamLine("MSM_HEADER");
		header.putExtraParam("CmdType", "FHBX");
		header.putExtraParam("CmdModule", "PAY");
		header.putExtraParam("CmdId", "ACTION");
		header.putExtraParam("CmdVer", "1.0.0");
		header.putExtraParam("ToKen", "");
		requestParams.put(header.getKey(), header.getNameValuePairValue());

		ParamLine param = new ParamLine("MSM_PARAM");
		param.putExtraParam("method", "payeco");
		param.putExtraParam("action", "result");
		param.putExtraParam("bizTransactionId", bizTransactionId);
		requestParams.put(param.getKey(), param.getNameValuePairValue());
		getAsyncHttpClient().post(TAG, getServerURL(), requestParams, handler);
	}
	
	public String getServerURL(){
		ZZBConfig config = ZZBConfig.getInstance(this);
		return config.getZZBServer();
	}

	/**
	 * Creates the client lazily on first use and reuses it afterwards.
	 */
	public AsyncHttpClient getAsyncHttpClient(){
		if(clientInstance == null){
			clientInstance = new AsyncHttpClient();
		}
		return clientInstance;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.w(TAG, "@@##onDestroy!!!!");
	}
	
}
