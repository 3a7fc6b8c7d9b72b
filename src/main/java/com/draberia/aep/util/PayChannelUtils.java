/*
 * Turns a SearchChannelParam into request data for the payment engine. getJSONParam builds a
 * nested JSON body with payment, others, car, agent, application and order sections, and it
 * returns whatever it managed to fill without throwing. paymentEngine and paymentEngineFee each
 * put an MSM_HEADER line and an MSM_PARAM line into the request and add session headers read from
 * ZZBConfig. They then post with a fresh AsyncHttpClient, and the reply arrives only through the
 * supplied handler.
 */
package com.draberia.aep.util;

import android.os.Build;
import android.util.Log;

import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.SearchChannelParam;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.AsyncHttpClient;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import org.json.JSONObject;

/**
 * 支付渠道
 */
public class PayChannelUtils
{

  public static final String TAG = PayChannelUtils.class.getSimpleName();

  /**
   * Values come straight from the getters, except the device fields, which come from
   * android.os.Build, and the fixed hardwareType, softwareType, issupportable99bill and
   * order.delivery.terms entries.
   */
  public static JSONObject getJSONParam(SearchChannelParam param)
  {
    JSONObject paramJson = new JSONObject();
    // Any exception in this outer block stops filling at that point and is only printed, so a
    // caller may receive a partly built object.
    try{

      JSONObject payment = new JSONObject();
      payment.put("channelId", param.getChannelId());
      payment.put("channelCode", param.getChannelCode());
      payment.put("distance", param.getDistance());
      payment.put("subTime", param.getSubTime());
      payment.put("hardwareType", "Mobile");
      payment.put("model", Build.MODEL);
      payment.put("softwareType", "Android");
      payment.put("softwareVersion", Build.VERSION.RELEASE);
      payment.put("issupportable99bill", true);
      payment.put("cardType", param.getCardType());
      payment.put("bankId", param.getBankId());
      payment.put("subType", param.getSubType());
      paramJson.put("payment", payment);

      JSONObject others = new JSONObject();
      others.put("providerId", param.getProviderId());
      paramJson.put("others", others);

      JSONObject car = new JSONObject();
      JSONObject specific = new JSONObject();
      specific.put("userType", param.getUserType());
      car.put("specific", specific);
      paramJson.put("car", car);

      JSONObject agent = new JSONObject();
      agent.put("agentId", param.getAgentId());
      agent.put("level", param.getLevel());
      paramJson.put("agent", agent);

      // discountPremium is parsed on its own so that a bad value drops only that key. "12.5" is
      // stored as the number 12.5, while a null or non-numeric string throws and is caught,
      // leaving application as an empty object that is still attached.
      JSONObject application = new JSONObject();
      try
      {
        double dis = Double.parseDouble(param.getDiscountPremium());  // 空报错try catch
        application.put("discountPremium", dis);
      }catch (Exception e){
        e.printStackTrace();
      }
      paramJson.put("application", application);

      JSONObject order = new JSONObject();
      JSONObject delivery = new JSONObject();
      delivery.put("terms", "");
      order.put("delivery", delivery);
      paramJson.put("order", order);

    }catch (Exception e){
      e.printStackTrace();
    }

    return paramJson;
  }

  /**
   * Sends the INDEX command: the header line names module PAYMENTENGINE at version 1.0.0, and the
   * parameter line carries the transaction and channel fields.
   */
  public static void paymentEngine(String url, SearchChannelParam param, AsyncAbsHttpResponseHandler handler)
  {
    RequestParams requestParams = RequestParamBuilder.getRequestParams();

    ParamLine paramLine = new ParamLine("MSM_HEADER");
    paramLine.putExtraParam("CmdType", "FHBX");
    paramLine.putExtraParam("CmdModule", "PAYMENTENGINE");
    paramLine.putExtraParam("CmdId", "INDEX");
    paramLine.putExtraParam("CmdVer", "1.0.0");
    paramLine.putExtraParam("ToKen", "");
    requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());

    ParamLine reparam = new ParamLine("MSM_PARAM");
    reparam.putExtraParam("bizTransactionId", param.getBizTransactionId());
    reparam.putExtraParam("channelId", param.getChannelId());
    reparam.putExtraParam("channelCode", param.getChannelCode());
    // Unlike getJSONParam, distance is always sent empty here and the boolean flag is sent as the
    // string "true".
    reparam.putExtraParam("distance", "");
    reparam.putExtraParam("hardwareType", "Mobile");
    reparam.putExtraParam("model", Build.MODEL);
    reparam.putExtraParam("softwareType", "Android");
    reparam.putExtraParam("softwareVersion", Build.VERSION.RELEASE);
    reparam.putExtraParam("issupportable99bill", "true");
    reparam.putExtraParam("subType", param.getSubType());
    requestParams.put(reparam.getKey(), reparam.getNameValuePairValue());

    Log.w(TAG, "@@##paymentEngine param channelCode:" + param.getChannelCode());

    // A new client is created for each call, so the headers added below apply only to this
    // request; sid, uid and token are read from ZZBConfig at send time.
    AsyncHttpClient mClient = new AsyncHttpClient();

    mClient.addHeader("me","tester");
    mClient.addHeader("sid", ZZBConfig.getInstance().get("sid"));
    mClient.addHeader("uid", ZZBConfig.getInstance().get("uid"));
    mClient.addHeader("token", ZZBConfig.getInstance().get("token"));
    mClient.addHeader("terminal","mob");

    // Returns at once; success or failure is reported to handler, with TAG passed as the first
    // argument of post.
    mClient.post(TAG, url, requestParams, handler);

  }

  /**
   * Same request as paymentEngine but with CmdId FEE and an added cardNum parameter; keep the
   * shared fields of both methods in step when changing either.
   */
  public static void paymentEngineFee(String url, SearchChannelParam param, AsyncAbsHttpResponseHandler handler)
  {
    RequestParams requestParams = RequestParamBuilder.getRequestParams();

    ParamLine paramLine = new ParamLine("MSM_HEADER");
    paramLine.putExtraParam("CmdType", "FHBX");
    paramLine.putExtraParam("CmdModule", "PAYMENTENGINE");
    paramLine.putExtraParam("CmdId", "FEE");
    paramLine.putExtraParam("CmdVer", "1.0.0");
    paramLine.putExtraParam("ToKen", "");
    requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());

    ParamLine reparam = new ParamLine("MSM_PARAM");
    reparam.putExtraParam("bizTransactionId", param.getBizTransactionId());
    reparam.putExtraParam("channelId", param.getChannelId());
    reparam.putExtraParam("channelCode", param.getChannelCode());
    reparam.putExtraParam("distance", "");
    reparam.putExtraParam("hardwareType", "Mobile");
    reparam.putExtraParam("model", Build.MODEL);
    reparam.putExtraParam("softwareType", "Android");
    reparam.putExtraParam("softwareVersion", Build.VERSION.RELEASE);
    reparam.putExtraParam("issupportable99bill", "true");
    reparam.putExtraParam("subType", param.getSubType());
    reparam.putExtraParam("cardNum", param.getCardNum());
    requestParams.put(reparam.getKey(), reparam.getNameValuePairValue());

    Log.w(TAG, "@@##paymentFee request channelCode:" + param.getChannelCode());

    AsyncHttpClient mClient = new AsyncHttpClient();
    mClient.addHeader("me","tester");
    mClient.addHeader("sid",ZZBConfig.getInstance().get("sid"));
    mClient.addHeader("uid",ZZBConfig.getInstance().get("uid"));
    mClient.addHeader("token",ZZBConfig.getInstance().get("token"));
    mClient.addHeader("terminal","mob");
    mClient.post(TAG, url, requestParams, handler);

  }
  
}
