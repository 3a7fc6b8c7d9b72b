/*
 * Static navigation helpers that turn a Context plus a few arguments into an Intent and start it,
 * either by explicit activity class or by an action string that another component resolves. The
 * web screens share one action and pass the page address in the "url" extra; that address is built
 * from ZZBConfig values or from the AEP shared preferences. A push message is routed by its task
 * type to one of three detail screens. The car-lookup result dialog lives in one static field, so
 * each new dialog replaces the previous one.
 */
package com.draberia.exhihall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.dialog.CarInsuredResultDialog;
import com.draberia.base.AEPActivity;
import com.draberia.exhihall.util.Config;

import org.baoxian.xmpp.app.BWPushMessage;

public class JumpToActivity {
	static int mType = 1;
	public static final int TYPE_QUERY_RESULT_DLG_LANUCH_QUERY = 1;
	public static final int TYPE_QUERY_RESULT_DLG_SUCCESS = 2;
	public static final int TYPE_QUERY_RESULT_DLG_FAILURE = 3;
	/**
	 * Seconds spliced into the success dialog text; with the default "10" the message begins
	 * 车辆云查询用时10秒.
	 */
	static String mQueryTime = "10";
	public static final int TYPE_QUERY_RESULT_DLG_TIME_OUT = 4;
	/**
	 * Shared by every call of showQueryResultDialog and reassigned on each call that matches a
	 * type.
	 */
	static CarInsuredResultDialog mQueryResultDialog;
	
	public static void showHelpActivity(Context context) {
		Intent intent = new Intent();
		// Action for the generic web screen: the page to load goes in the "url" extra and the
		// header text in "title".
		intent.setAction("com.altalix.action.webacitivty");
		intent.putExtra("url", "http://info.example/list-96-1.html");
		intent.putExtra("title", "帮助中心");
		context.startActivity(intent);
	}
	
	
    public static void showExchangeServer(Context context) {
        Intent intent = new Intent(context, ExchangeServerActivity.class);
        context.startActivity(intent);
    }
    
	/**
	 * Dismisses any visible dialog first, then builds the one matching type; a type outside 1 to 4
	 * leaves no dialog shown. Only the time-out dialog gets click handlers: the first dismisses it
	 * and the second does nothing.
	 */
	private static void showQueryResultDialog(Context context,int type) {
		dissmissQueryResultDialog();
		if (type == TYPE_QUERY_RESULT_DLG_LANUCH_QUERY) {
			mQueryResultDialog = new CarInsuredResultDialog(context, "", "努力查询车辆信息中......\n估计用时15秒", CarInsuredResultDialog.ICON_FINDING);
			mQueryResultDialog.show();
		}else if (type == TYPE_QUERY_RESULT_DLG_TIME_OUT) {
			mQueryResultDialog = new CarInsuredResultDialog(context, "", "很遗憾，暂时查询不到车辆信息。\r\n请稍后再试或者手动录入。", CarInsuredResultDialog.ICON_FAIL
					, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mQueryResultDialog != null && mQueryResultDialog.isShowing()) {
								mQueryResultDialog.dismiss();
							}
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			mQueryResultDialog.show();
		}else if (type == TYPE_QUERY_RESULT_DLG_FAILURE) {
			mQueryResultDialog = new CarInsuredResultDialog(context, "", "很遗憾，无法查询到车辆信息，请手动录入。", CarInsuredResultDialog.ICON_FAIL);
			mQueryResultDialog.show();
		}else if (type == TYPE_QUERY_RESULT_DLG_SUCCESS) {
			mQueryResultDialog = new CarInsuredResultDialog(context, "", "车辆云查询用时"+mQueryTime+"秒，为您查到的车辆信息有：\n\r品牌型号、车架号、发动机号、车辆初登日期、保险期间。", CarInsuredResultDialog.ICON_SUCCESS);
			mQueryResultDialog.show();
		}
	}
	
	/**
	 * The field is cleared only when the dialog was showing; a dialog that is not showing stays
	 * referenced until the next assignment.
	 */
	private static void dissmissQueryResultDialog() {
		if (mQueryResultDialog != null && mQueryResultDialog.isShowing()) {
			mQueryResultDialog.dismiss();
			mQueryResultDialog = null;
		}
	}


	public static void showMyJobActivity(Context context){
		Intent intent = new Intent(context, MyJobPriceActivity.class);
		context.startActivity(intent);
	}
	


	public static void showUnPayOrderList(Context context) {
		Intent intent= new Intent(context, WaitingPaymentActivity.class);
		// Same extra MyJobMainActivity sets for its myjob_hebao_Info label, so both routes start
		// WaitingPaymentActivity with identical extras.
		intent.putExtra("FromPage",
				"unpaymentOrder");
		context.startActivity(intent);
	}
	

	
    
    public static void showCustomerManager(Context context) {
        ZZBConfig zzbConfig = ZZBConfig.getInstance();
        String crmSever = zzbConfig.get("crm_server");
        String crmRestServer = zzbConfig.get("crm_rest_server");
        // An empty or missing crm_rest_server falls back to a fixed REST address before it is
        // logged.
        if (TextUtils.isEmpty(crmRestServer)) {
            crmRestServer = "http://crm.example/service/v4_1/rest.php";
        }
        Log.d("crm", "@@##crm: "  + " rest : " + crmRestServer);
        String agentCode = zzbConfig.get("username");
        zzbConfig.get("password");
        // Values are joined without encoding: base B and username a1 give B?_agentCode=a1#/.
        String url = crmSever + "?_agentCode=" + agentCode + "#/";
        Intent intent = new Intent();
        intent.setAction("com.altalix.action.webacitivty");
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    
    public static void showInsureList(Context context) {
        ZZBConfig zzbConfig = ZZBConfig.getInstance();
        String crmSever = zzbConfig.get("crm_server");
        String crmServer = zzbConfig.get("zzb_server");
        String uuid = zzbConfig.get("eid");
        // The query carries eid and the zzb_server address, and the #/warranty-list fragment picks
        // the page route; base B, eid E and server S give B?_uuid=E&_url=S#/warranty-list.
        String url = crmSever+"?_uuid="+uuid+"&_url="+crmServer + "#/warranty-list";
        Intent intent = new Intent();
        intent.setAction("com.altalix.action.webacitivty");
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
	
    
    
	public static void showMyCenterActivity(Context context) {
		ZZBConfig zzbConfig = ZZBConfig.getInstance();
		Intent intent = new Intent();
        intent.setAction("com.altalix.action.webacitivty");
        String webHost=zzbConfig.get("web_server");
        // web_server is joined without a separator, so it must end with "/" for the page to
        // resolve under it.
        intent.putExtra("url", webHost+"user-center.html");
        intent.putExtra("bottom", "个人中心");
        intent.putExtra("title", "个人中心");
        context.startActivity(intent);
	}
	
	public static void showInformationCenterActivity(Context context) {
		Intent intent = new Intent(context, InformationCenterActivity.class);
		context.startActivity(intent);
	}
	
	
    public static void showDiverseCarInsActivity(Context context) {
    	Config con = new Config();
    	con.clearCache(context);
		// The cast requires context to be an AEPActivity; any other Context throws
		// ClassCastException after the cache clear but before anything starts.
		AEPActivity activity = (AEPActivity)context;
    	SharedPreferences pre = activity.getAEPSharedPreferences();
		String token =pre.getString("token", "");
		String businessOffice=pre.getString("businessOffice", "");
		String uuid=pre.getString("eid", "");
		String url=pre.getString("app_server", "");
    	Intent intent = new Intent(context, DiverseCarInsActivity.class);
    	// The stored app_server value is turned into the service host; that host is both logged
    	// and the base of the launch URL.
    	String serviceHost = con.getBBServieHost(context, url);
    	String xmppServer = serviceHost;
    	if ((token != null)&&(businessOffice != null)&&(uuid != null)) {
    		// Example: host H, token T, office O and eid E give H?token=T&businessOffice=O&eid=E;
    		// a missing key reads as "" and still yields the key with an empty value.
    		xmppServer=xmppServer+"?token="+token+"&businessOffice="+businessOffice+"&eid="+uuid;
		}
    	// only the host is printed, the full URL carries the token
    	System.out.println("非车险Server："+serviceHost);
    	intent.putExtra("URL", xmppServer);
    	intent.putExtra("HidenTitle", true);
    	context.startActivity(intent);
    }
	public static void showMyAccount(Context context)
	{
		Toast.makeText(context, "个人账户暂未开发！", Toast.LENGTH_SHORT).show();
	}
	
	
	
	public static void showImageManageActivity(Context context){
		Intent intent = new Intent();
		 	intent.setAction("com.draberia.action.fhbx.IMAGE_MANAGE");
	        context.startActivity(intent);
	}
	
	
	/**
	 * Nothing is started when zoneCode or name is null, and the caller gets no signal.
	 */
	public static void showRenewalsManageActivity(Context context,String zoneCode,String name){
		Intent intent = new Intent();
		 if(zoneCode!=null&&name!=null)
		 {
			 intent.putExtra("zone", zoneCode);
			 intent.putExtra("name", name);
			 intent.setAction("com.draberia.action.fhbx.RENEWALS_MANAGE");
		     context.startActivity(intent);
		 }
	}
	
	public static void showMsgCenterActivity(Context context){
		Intent intent = new Intent(context,MsgCenterActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Same null guard as showRenewalsManageActivity, but for the quote-input action.
	 */
	public static void showStartinsure(Context context,String zoneCode,String name){
		Intent intent = new Intent();
		if(zoneCode!=null&&name!=null)
		 {
			 intent.putExtra("zone", zoneCode);
			 intent.putExtra("name", name);
			 intent.setAction("com.draberia.action.fhbx.QUOTE_INPUT");
		     context.startActivity(intent);
		 }
	}
	
	
	
	/**
	 * Unlike the two helpers above, this one starts even when zoneCode or name is null and passes
	 * the nulls as extras.
	 */
	public static void showVehiciInsured(Context context,String zoneCode,String name)
	{
		Intent intent = new Intent();	
		 intent.putExtra("zone", zoneCode);
		 intent.putExtra("name", name);
		 intent.setAction("com.draberia.action.fhbx.VehiInsured");
	     context.startActivity(intent);
	}

	public static void showInsuranceHome(Context context) {
		Intent intent = new Intent(context,InsuranceHomeActivity.class);
		context.startActivity(intent);
	}
	
	public static void onClickViewMsgDetail(Context context,BWPushMessage bwMessage){
		
		// VERIFY in any case goes to the quick quote, UNDERWRITE or DISTRIBUTE to the order
		// detail, and anything else to the enquiry detail; a null type fails every comparison and
		// lands on the enquiry detail.
		if (bwMessage.getTaskType()!=null && ("VERIFY".equalsIgnoreCase(bwMessage.getTaskType()))){
			//跳入快速报价页面
			JumpToActivity.goPreliminary(context, bwMessage);
		}
		else if("UNDERWRITE".equalsIgnoreCase(bwMessage.getTaskType()) || "DISTRIBUTE".equalsIgnoreCase(bwMessage.getTaskType())){
			//跳入订单详情
			JumpToActivity.goOrderDetail(context,bwMessage.getBizId());
		}
		else{
			//跳入询价详情
			JumpToActivity.goDetail(context, bwMessage.getBizId());
		}
	}
	
	private static void goDetail(Context context,String bizId) {
        // 车险子功能：询价详情
        Intent sintent = new Intent("com.draberia.action.fhbx.ViewEnquiry");
        sintent.putExtra("EnquiryId", bizId);
        sintent.putExtra("Refresh",true);
        context.startActivity(sintent);
    }
	
	public static void goOrderDetail(Context context,String bizId) {
        // 车险子功能：订单详情
        Intent intent = new Intent("com.draberia.action.fhbx.ORDER_DETAIL");
        // The order detail also receives the business id under the EnquiryId key.
        intent.putExtra("EnquiryId", bizId);
        context.startActivity(intent);
    }

	
	
	/**
     * 跳转至快速报价
     * 
     * @param bwMessage 消息体 
     */
    private static void goPreliminary(Context context,BWPushMessage bwMessage) {
        // The bizId becomes multiQuoteId; the plate number and person name are parsed from the
        // message text below.
        Intent sintent = new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY");
        sintent.putExtra("multiQuoteId", bwMessage.getBizId());
        String content = bwMessage.getMsgText();
        String carNo = "";
        String personName = "";
        if (content!=null && content.length()>0){
            try {
                // Keeps the text between the full-width parentheses, splits it on the full-width
                // comma, and takes what follows the full-width colon in the first two parts;
                // "…（车牌：A1，姓名：B）" gives carNo "A1" and personName "B".
                content = content.substring(content.indexOf("（")+1,content.indexOf("）"));
                String[] cs = content.split("，");
                carNo = cs[0].split("：")[1];
                personName = cs[1].split("：")[1];
            } catch (Exception e) {
                e.printStackTrace();
                carNo ="";
                personName = "";
            }
           
        }
        sintent.putExtra("personName", personName);
        sintent.putExtra("plateNumber", carNo);
        sintent.putExtra("romote", false);
        context.startActivity(sintent);
    }
}
