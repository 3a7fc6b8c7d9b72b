/*
 * Implements mobile Alipay wallet payment on top of InsPayment. onSuccessPayment reads the server
 * response's paymentList.payment.param name/value list and stops with a dialog if paymentFlag is
 * not "true". Otherwise it collects the order string, seller and fee. queryPay shows a
 * confirmation dialog whose confirm button starts the Alipay activity with the order string. A
 * receiver registered in init and removed in onDestory listens for the wallet's broadcast result.
 * It shows a toast when the result status is not {9000}.
 */
package com.draberia.exhihall.payment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.util.Log;

import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝移动钱包支付
 *
 */
public class PaymentAlipay extends InsPayment
{
    /**
     * Broadcast action the receiver listens for. The broadcast is expected to carry the wallet
     * result text in the "ret" extra.
     */
    public final static String RECEIVER_ACTION = "com.draberia.action.fhbx.broadcast_alipay";

    public PaymentAlipay(BaseActivity context)
    {
        super(context);
        Log.d("InsPayment", "PaymentAlipay created");
    }

    @Override
    public void init()
    {
        super.init();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION);
        mContext.registerReceiver(payresultReceiver, filter);
    }
    
    @Override
    public void onDestory()
    {
    	mContext.unregisterReceiver(payresultReceiver);
    }
    
    @Override
    public String getPaymentMethodCode()
    {
        return "MobileAlipay";
    }

    private Intent mLastIntent;
    BroadcastReceiver payresultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Compares by reference, so only a second delivery of the very same Intent object is
            // skipped.
            if (mLastIntent != null && mLastIntent == intent)
            {
                Log.d("InsPayment", "重复接收了");
            }
            else
            {
                mLastIntent = intent;
                
                String ret = intent.getStringExtra("ret");
				
                Log.d("InsPayment", "alipay ret" + ret);
                if (ret != null && ret.length() > 0)
                {
                	String newStr = "resultStatus=";
                    // Takes the text between "resultStatus=" and ";memo=". Example:
                    // "resultStatus={9000};memo={}" gives start 0+13=13 and end 19, so
                    // substring(13,19) is "{9000}". If either marker is missing or out of order,
                    // resultStatus stays null.
                    int imemoStart = ret.indexOf("resultStatus=");
                    int imemoEnd = ret.indexOf(";memo=");
                    String resultStatus = null;
                    if (imemoStart >= 0 && imemoEnd >= imemoStart + newStr.length())
                    {
                        imemoStart += newStr.length();
                        resultStatus = ret.substring(imemoStart, imemoEnd);
                    }
                    // The braces are part of the compared value. Any status other than exactly
                    // {9000}, including null, shows the failure toast.
                    if ("{9000}".equals(resultStatus))
                    {
                        // 支付成功；
                    }
                    else
                    {
                    	mContext.showToast("操作未成功");
                    }
                }
            }

        }

    };
    
    
    /**
     * Returns the value of the first param named "message", or the no_allow_mobile_pay resource
     * string if there is none. optString yields "" for missing keys, so the equals call never sees
     * null. A found value may still be empty, which the caller then replaces.
     */
    public String getErrorMsg(JSONArray array){
    	String errorMsg = mContext.getResources().getString(R.string.no_allow_mobile_pay);
		try {
			for(int i = 0; i < array.length(); i++){
	    		JSONObject object1 = array.getJSONObject(i);
	    		String paramName = object1.optString("paramName");
	    		String paramValue = object1.optString("paramValue");
	    		if(paramName.equals("message")){
	    			errorMsg = paramValue;
	    			break;
	    		}
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return errorMsg;
    }

    @Override
    public void onSuccessPayment(JSONObject responseData)
    {
        if (responseData != null)
        {
            Log.d("InsPayment", responseData.toString());
            PaymentAlipayInfo alipayinfo = new PaymentAlipayInfo();
            // 解析数据
            JSONObject paymentList = null;
            try
            {
                // If paymentList or payment is missing, nothing is parsed, orderInfo stays null,
                // and the incomplete-data dialog is shown below.
                if (responseData.has("paymentList"))
                {
                    paymentList = responseData.getJSONObject("paymentList");
                }
                if (paymentList != null && paymentList.has("payment"))
                {
                    JSONObject payment = paymentList.getJSONObject("payment");
                    if (responseData.has("bizTransactionId"))
                    {
                        
                    }
                    if (payment.has("param"))
                    {
                    	JSONArray jSONArray;
                    	// The server may send param as a single object or as an array. A single
                    	// object is wrapped into a one-element array so the loop handles both.
                    	if(payment.get("param") instanceof JSONArray){
                    		jSONArray = payment.getJSONArray("param");
                    	}else{
                    		jSONArray = new JSONArray();
                    		jSONArray.put(payment.getJSONObject("param"));
                    	}
                        for (int i = 0; i < jSONArray.length(); i++)
                        {
                        	JSONObject object1 = jSONArray.getJSONObject(i);
                        	// getString throws if a param lacks either key. The catch below then
                        	// logs it and returns without any dialog.
                        	String paramName = object1.getString("paramName");
                            String paramValue = object1.getString("paramValue");
                            
                            // Params are handled in list order, so values before paymentFlag are
                            // already collected when a failing flag returns early. Only the exact
                            // value "true" lets parsing continue.
                            if(paramName.equals("paymentFlag")){
                            	// 如果该方式不可支付，则提示
	                            if(paramValue.equals("ERROR_PAYMENT_TRACE")){
	                            	mContext.showDialog("支付号申请失败，请更改另外的支付方式");
	                            	return;
	                            }else if(!paramValue.equals("true")){
	                            	// Scans the whole param array again for a "message" entry to
	                            	// use as the dialog text.
	                            	String tips = getErrorMsg(jSONArray);
	                            	if(tips == null || tips.length() == 0){
	                            		tips = "该订单选择的支付方式暂时不允许移动支付！";
	                            	}
	                            	mContext.showDialog(tips);
	                            	return;
	                            }
                            }else if (paramName.equals("orderInfoContent"))
                            {
                                alipayinfo.orderInfo = paramValue;
                            }else if (paramName.equals("seller"))
                            {
                                alipayinfo.seller = paramValue;
                            }else if (paramName.equals("total_fee"))
                            {
                                alipayinfo.total_fee = paramValue;
                            }
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return;
            }
            // Only orderInfo is checked here. queryPay also requires seller and total_fee, and
            // shows the same dialog if either is null.
            if(alipayinfo.orderInfo == null || alipayinfo.orderInfo.length() == 0){
            	mContext.showDialog("服务器返回的支付信息不完整，无法支付！");
            }else{
            	queryPay(alipayinfo);
            }

        }
    }

    /**
     * Builds the confirmation text as HTML lines joined with <br/> and rendered by Html.fromHtml.
     * Example: seller "S" and total_fee "10.00" give "收款帐户:保网(S)<br/>付款金额:10.00元<br/>付款方式:移动支付宝".
     */
    private void queryPay(PaymentAlipayInfo info)
    {
        if (info != null)
        {
            if (info.orderInfo != null && info.seller !=null && info.total_fee !=null)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("收款帐户:");
                sb.append("保网(");
                sb.append(info.seller);
                sb.append(")");
                sb.append("<br/>");
                sb.append("付款金额:");
                sb.append(info.total_fee);
                sb.append("元");
                sb.append("<br/>");
                sb.append("付款方式:");
                sb.append("移动支付宝");
                
                final String display = sb.toString();
                AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
                dlg.setTitle("支付提示");
                dlg.setMessage(Html.fromHtml(display));
                dlg.setPositiveButton("确认支付", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Confirming starts the activity for this implicit action with the order
                        // string. The cancel button has a null listener, so it only closes the
                        // dialog.
                        Intent intent = new Intent("com.draberia.action.fhbx.alipay");
                        intent.putExtra("orderInfo", info.orderInfo);
                        mContext.startActivity(intent);
                    }
                });
                dlg.setNegativeButton("取消", null);
                dlg.show();
            }else{
            	mContext.showDialog("服务器返回的支付信息不完整，无法支付！");
            }
        }
    }

    /**
     * Builds an ORDER/AlipayClientCallback request. Each null argument is left out of MSM_PARAM
     * rather than sent empty. The request is posted asynchronously through the activity's client,
     * and progress and success are reported as toasts.
     */
    private void requestPaymentCallBack(String seller, String partner, String out_trade_no, String success)
    {
        RequestParams requestParams = RequestParamBuilder.getRequestParams();
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "ORDER");
        header.putExtraParam("CmdId", "AlipayClientCallback");
        header.putExtraParam("CmdVer", "1.0.0");
        header.putExtraParam("ToKen", "");
        requestParams.put(header.getKey(), header.getNameValuePairValue());

        ParamLine param = new ParamLine("MSM_PARAM");
        if (seller != null)
            param.putExtraParam("seller", seller);
        if (partner != null)
            param.putExtraParam("partner", partner);
        if (out_trade_no != null)
            param.putExtraParam("out_trade_no", out_trade_no);
        if (success != null)
            param.putExtraParam("success", success);
        requestParams.put(param.getKey(), param.getNameValuePairValue());
        Log.d("InsPayment", "requestPaymentCallBack： " + param.getNameValuePairValue());
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler()
        {

            @Override
            public void onStart()
            {
                super.onStart();
                mContext.showToast("通知订单服务器支付结果");
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                Log.d("InsPayment", response.toString());
                mContext.showToast("通知订单服务器支付结果成功");
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }

        };
        mContext.getAsyncHttpClient().post("InsPayment", mContext.getServerURL(), requestParams, handler);
    }

    /**
     * Fields filled from the param list; queryPay reads orderInfo, seller and total_fee.
     */
    class PaymentAlipayInfo
    {
        String orderInfo;
        String out_trade_no;
        String seller;
        String total_fee;
        String method;
    }

}
