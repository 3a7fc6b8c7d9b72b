/*
 * Static payment helpers that talk to the server configured in ZZBConfig and turn payment codes
 * into display text. getPayStatus posts a blocking form request for an order's state and returns
 * the raw reply text. checkPayEnable sends an asynchronous request through the activity's client
 * and hands the reply to the caller's handler. getPayStatusChinese and getPaymentMedthodName are
 * pure lookups with fallback labels.
 */
package com.draberia.exhihall.payment;

import android.content.Context;

import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PayUtils
{
	public final static String TAG = PayUtils.class.getSimpleName();

	public static String startPay()
	{
		return null;
	}

	/**
	 * 同步查询订单的支付状态。
	 * 返回服务器响应内容；HTTP状态码不是200时返回带respCode的JSON字符串；出错时返回null。
	 * @param traceNumber
	 * @return
	 */
	public static String getPayStatus(Context context, String traceNumber)
	 {
       // A synchronous call: it blocks on the network and, on Android, must run off the main
       // thread, as PayEcoIntenService does.
       String strResult = null;
		ZZBConfig config = ZZBConfig.getInstance(context);
		String httpUrl = config.getZZBServer();
		// 创建HttpPost对象
		HttpPost httpRequest = new HttpPost(httpUrl);
		List <NameValuePair> params = new ArrayList <NameValuePair> ();
		
		
		// Parameters are semicolon-separated key=value pairs. Example: traceNumber "T1" gives
		// "method=payeco;action=result;bizTransactionId=T1;".
		String MSM_PARAM = "method=payeco;action=result;bizTransactionId=" + traceNumber+ ";";
		
		String MSM_HEADER = "CmdType=FHBX;CmdModule=PAY;CmdId=ACITON;";
		
		params.add(new BasicNameValuePair("MSM_PARAM", MSM_PARAM));
		params.add(new BasicNameValuePair("MSM_HEADER", MSM_HEADER));	
		
		try
		{
			// 发出HTTP request
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
			httpRequest.setEntity(httpentity);
			HttpClient httpclient = new DefaultHttpClient();
			// 取得HTTP response
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200)
			{
				// 获取相应的结果
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
			else
			{
				// Example: status 500 gives {respCode:"500",message:""}. The keys are unquoted,
				// and there is no Code key, so callers that check Code treat it as a failure.
				strResult = "{respCode:\"" + statusCode + "\",message:\"" + "" + "\"}";
			}
		}
		catch (Exception e)
		{
			// Any exception leaves strResult null, which is what the caller receives.
			e.printStackTrace();
		}

		return strResult;
	}
	
	/**
	 * Maps a two-digit order-state code to its Chinese label. Null or any unlisted code gives
	 * "未知". Example: "02" returns "已支付".
	 */
	public static String getPayStatusChinese(String ordetState){
//		订单状态:  
//		01-未支付 02-已支付 
//		03-已退款(全额撤销/冲正) 04-已过期  
//		05-已作废 06-支付中  
//		07-退款中08-已被商户撤销 
//		09-已被持卡人撤销 10-调账-支付成功 
//		11-调账-退款成功 12-已退货
		
		String text = "未知";
		
		if("01".equals(ordetState)){
			text = "未支付";
		}else if("02".equals(ordetState)){
			text = "已支付";
		}else if("03".equals(ordetState)){
			text = "已退款(全额撤销/冲正)";
		}else if("04".equals(ordetState)){
			text = "已过期";
		}else if("05".equals(ordetState)){
			text = "已作废";
		}else if("06".equals(ordetState)){
			text = "支付中";
		}else if("07".equals(ordetState)){
			text = "退款中";
		}else if("08".equals(ordetState)){
			text = "已被商户撤销";
		}else if("09".equals(ordetState)){
			text = "已被持卡人撤销";
		}else if("10".equals(ordetState)){
			text = "调账-支付成功";
		}else if("11".equals(ordetState)){
			text = "调账-退款成功";
		}else if("12".equals(ordetState)){
			text = "已退货";
		}
		
		return text;
		
	}
	
	
	/**
	 * A null code returns an empty string, while a non-null code that is not listed returns
	 * "未知方式". This lets callers tell a missing method from an unrecognised one. Example: "Payeco"
	 * returns "无卡支付".
	 */
	public static String getPaymentMedthodName( String paymentCode){
		String paymentName = "";
		if(paymentCode != null){
			if("OnlinePay".equals(paymentCode)){
				paymentName = "在线支付";
			}else if("Mobile99bill".equals(paymentCode)){
				paymentName = "移动快刷";
			}else if("DoorCollection".equals(paymentCode)){
				paymentName = "上门收款";
			}else if("MobileAlipay".equals(paymentCode)){
				paymentName = "移动支付宝";
			}else if("CounterPos".equals(paymentCode)){
				paymentName = "柜台Pos刷卡";
			}else if("Transfer".equals(paymentCode)){
				paymentName = "转账";
			}else if("Payeco".equals(paymentCode)){
				paymentName = "无卡支付";
			}else if("Bestpay".equals(paymentCode)){
				paymentName = "翼支付";
			}else{
				paymentName = "未知方式";
			}
		}else{
			paymentName = "";
		}
		return  paymentName;
		
	}
	
	
	
	
	/**
	 * 检测是否允许移动支付
	 * 
	 * @param baseActivity
	 * @param bizTransactionId
	 * @param handler
	 */
	public static void checkPayEnable(BaseActivity baseActivity, String bizTransactionId, final AsyncAbsHttpResponseHandler handler)
	{
		// This request uses the ENABLE command with only the transaction id as its parameter. It
		// is posted asynchronously with the activity's client and server URL, and the result
		// reaches the caller only through the handler.
		RequestParams request = RequestParamBuilder.getRequestParams();
		ParamLine header = new ParamLine("MSM_HEADER");
		header.putExtraParam("CmdType", "FHBX");
		header.putExtraParam("CmdModule", "PAY");
		header.putExtraParam("CmdId", "ENABLE");
		header.putExtraParam("CmdVer", "1.0.0");
		header.putExtraParam("ToKen", "");
		request.put(header.getKey(), header.getNameValuePairValue());

		ParamLine param = new ParamLine("MSM_PARAM");
		param.putExtraParam("bizTransactionId", bizTransactionId);
		request.put(param.getKey(), param.getNameValuePairValue());
		baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), request, handler);
	}
}
