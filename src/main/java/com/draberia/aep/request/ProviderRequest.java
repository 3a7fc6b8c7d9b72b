/*
 * Builds provider-module requests and sends them to the server. Each method fills a RequestParams
 * with two ParamLine nodes, an MSM_HEADER carrying command type, module, id, version and token,
 * and an MSM_PARAM carrying the call's arguments. It then posts them to the activity's server URL.
 * The response comes back asynchronously through the supplied handler, and callers reach one
 * shared instance through getInstance.
 */
package com.draberia.aep.request;

import android.util.Log;

import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

public class ProviderRequest {
    public final static String TAG = ProviderRequest.class.getSimpleName();
    /**
     * Lazily created shared instance; the class holds no other instance state, so every caller can
     * reuse the same object.
     */
    private static ProviderRequest gProviderRequest;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ProviderRequest getInstance() {
        if (gProviderRequest == null) {
            gProviderRequest = new ProviderRequest();
        }
        return gProviderRequest;
    }


    /**
     * Requests locations for providerid within comcode and jobId, and always adds promo=true to
     * the param node. Nothing here catches exceptions, so one thrown while building or posting
     * reaches the caller.
     */
    public void Locations(BaseActivity act, AsyncAbsHttpResponseHandler ResponseHandler,String providerid, String comcode, String jobId) {
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine headNode = new ParamLine("MSM_HEADER");
        headNode.putExtraParam("CmdType", "FHBX");
        headNode.putExtraParam("CmdModule", "PROVIDER");
        headNode.putExtraParam("CmdId", "Locations");
        headNode.putExtraParam("CmdVer", "100");
        headNode.putExtraParam("ToKen", "test");
        // Each node is stored under its own key with its name-value-pair form; the XML form is
        // only written to the log.
        params.put(headNode.getKey(), headNode.getNameValuePairValue());

        ParamLine paramNode = new ParamLine("MSM_PARAM");
        paramNode.putExtraParam("id", providerid);
        paramNode.putExtraParam("comCode", comcode);
        paramNode.putExtraParam("jobId", jobId);
        paramNode.putExtraParam("promo", "true");
        Log.i("CalcSuccessRow", paramNode.getXMLValue());
        params.put(paramNode.getKey(), paramNode.getNameValuePairValue());
        // TAG is passed as the request tag, and the target URL is taken from the activity at call
        // time.
        act.getAsyncHttpClient().post(TAG, act.getServerURL(), params, ResponseHandler);
    }


    /**
     * Fetches one provider by providerid under CmdId Provider. Any exception while building or
     * posting is printed and swallowed, so the caller gets no failure signal from this method.
     */
    public void Provider(BaseActivity act, AsyncAbsHttpResponseHandler ResponseHandler,String providerid) {
        try {
            RequestParams params = RequestParamBuilder.getRequestParams();
            ParamLine headNode = new ParamLine("MSM_HEADER");
            headNode.putExtraParam("CmdType", "FHBX");
            headNode.putExtraParam("CmdModule", "PROVIDER");
            headNode.putExtraParam("CmdId", "Provider");
            headNode.putExtraParam("CmdVer", "100");
            headNode.putExtraParam("ToKen", "test");
            params.put(headNode.getKey(), headNode.getNameValuePairValue());

            ParamLine paramNode = new ParamLine("MSM_PARAM");
            paramNode.putExtraParam("providerId", providerid);

            Log.i("CalcSuccessRow", paramNode.getXMLValue());
            params.put(paramNode.getKey(), paramNode.getNameValuePairValue());
            act.getAsyncHttpClient().post(TAG, act.getServerURL(), params, ResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Although it shares the Provider name, this overload sends CmdId PaymentofDairlyInfo with
     * version 1.0.0 and an empty token. It passes the provider id as id together with cityCode.
     */
    public void Provider(BaseActivity act, AsyncAbsHttpResponseHandler ResponseHandler, String providerid, String cityCode) {
        try {
            RequestParams params = RequestParamBuilder.getRequestParams();
            ParamLine headNode = new ParamLine("MSM_HEADER");
            headNode.putExtraParam("CmdType", "FHBX");
            headNode.putExtraParam("CmdModule", "PROVIDER");
            headNode.putExtraParam("CmdId", "PaymentofDairlyInfo");
            headNode.putExtraParam("CmdVer", "1.0.0");
            headNode.putExtraParam("ToKen", "");
            params.put(headNode.getKey(), headNode.getNameValuePairValue());

            ParamLine paramNode = new ParamLine("MSM_PARAM");
            paramNode.putExtraParam("id", providerid);
            paramNode.putExtraParam("cityCode", cityCode);

            Log.i(TAG, paramNode.getXMLValue());
            params.put(paramNode.getKey(), paramNode.getNameValuePairValue());
            act.getAsyncHttpClient().post(TAG, act.getServerURL(), params, ResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
