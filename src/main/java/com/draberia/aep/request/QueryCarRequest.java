/*
 * Sends vehicle query requests to the query server named in ZZBConfig. Each method reads area,
 * requester and organisation from ZZBConfig and appends the platform to the area for two specific
 * area ids. It falls back to a request id derived from the content when none is given, then builds
 * a query string from these values. The two queryCar variants post the content as a UTF-8 XML
 * body, while queryRegisteredRobot issues a GET without a body. Responses go to the supplied
 * handler.
 */
package com.draberia.aep.request;

import android.app.Activity;
import android.util.Log;

import com.altalix.utils.ViewPermissionUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * AbsRequestBase supplies the HTTP client, and getName gives the tag passed with each post.
 */
public class QueryCarRequest extends AbsRequestBase {

    public static final String TAG = "QueryCarRequest";

    public QueryCarRequest(Activity activity) {
        super(activity);
    }


    /**
     * 查询车辆信息
     * @param baseActivity
     * @param ResponseHandler
     * @param reqId 外部回调的时候使用的回调ID
     * @param content
     * @param notItem
     * @param expectTime
     */
    public void requestQueryCar(Activity baseActivity, AsyncAbsHttpResponseHandler ResponseHandler, String reqId, String content, boolean notItem ,String expectTime ) {

        // All identity values are read from the shared ZZBConfig at call time, so config changes
        // affect the next request. username must be present, since it is trimmed without a null
        // check.
        ZZBConfig zzbConfig= ZZBConfig.getInstance();
        String areaId = zzbConfig.get("zone_id"); //业务归属地id
        String requesterId = zzbConfig.get("username").trim();  //请求人id
        String orgId = zzbConfig.get("businessOffice"); //请求人所属机构

        String platform = ZZBConfig.getInstance().get("platform");

        // For example, areaId 430100 with platform p becomes 430100_p; every other area id is sent
        // unchanged.
        if ("430100".equals(areaId) || "440600".equals(areaId)) {  //如果是长沙和佛山， 归属地需要设置为 + 平台
            areaId = areaId + "_" + platform;
        }

        // A null or empty reqId is replaced by the absolute hash of content, so content must be
        // non-null in that case, and equal content gives the same id. Math.abs leaves
        // Integer.MIN_VALUE negative, so that single hash gives an id with a minus sign.
        if(reqId == null || reqId.length() == 0){
            reqId = Math.abs(content.hashCode()) + "";
        }

        Log.w(TAG, "@@##@@requestQueryCar!" + content + " " + reqId );
        String serverUrl = zzbConfig.get("query_server");
        if(expectTime == null){
            //如果没有传查询时长,默认查询3秒.
            expectTime = "3000";
        }

        StringBuffer PostUrl = new StringBuffer();
        PostUrl.append(serverUrl + "/api-query/query/queryCar?");
        PostUrl.append("reqId=" + reqId);
        PostUrl.append("&areaId=" + areaId);
        PostUrl.append("&requesterId=" + requesterId);
        PostUrl.append("&orgId=" + orgId);
        PostUrl.append("&notItem=" + notItem );
        // This is the caller's value or the 3000 default; the other two methods always send 15000
        // and 2000.
        PostUrl.append("&expectTime=" + expectTime);
        PostUrl.append("&requesterType=" + "Agent");
        PostUrl.append("&uuid=" + zzbConfig.get("eid") );
        PostUrl.append("&reInsureItems=true");
        // Sends true only when ViewPermissionUtils reports that the current user holds the YCXGXR
        // permission.
        boolean isReturnPerson = ViewPermissionUtils.checkPermission("YCXGXR");
        PostUrl.append("&isReturnPerson=" + isReturnPerson );

        Log.w(TAG,"@@##postUrl:"+PostUrl);
        // If creating the entity or posting throws, the exception is only printed and the method
        // returns normally, so the caller cannot tell that nothing was posted.
        try {
            HttpEntity entity = new StringEntity(content, "UTF-8");
            getAsyncHttpClient().post(getName(), PostUrl.toString(), entity, "text/xml;charset=utf-8", ResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询车辆信息
     * @param baseActivity
     * @param ResponseHandler
     * @param reqId 外部回调的时候使用
     * @param content
     * @param notItem
     */
    public void requestQueryCar2_0(Activity baseActivity, AsyncAbsHttpResponseHandler ResponseHandler, String reqId, String content, boolean notItem ) {

        // Same query as requestQueryCar, but username is used untrimmed, so surrounding spaces are
        // sent as they are and a missing username does not throw here.
        ZZBConfig zzbConfig= ZZBConfig.getInstance();
        String areaId = zzbConfig.get("zone_id"); //业务归属地id
        String requesterId = zzbConfig.get("username");  //请求人id
        String orgId = zzbConfig.get("businessOffice"); //请求人所属机构

        // 长沙、佛山的areaId请求前拼接platform参数
        String platform = ZZBConfig.getInstance().get("platform");
        if ("430100".equals(areaId) || "440600".equals(areaId)) {
            areaId = areaId + "_" + platform;
        }

        if(reqId == null || reqId.length() == 0){
            reqId = Math.abs(content.hashCode()) + "";
        }

        Log.w(TAG, "@@##@@requestQueryCar2_0!" + content + " " + reqId );
        String serverUrl = zzbConfig.get("query_server");

        StringBuffer PostUrl = new StringBuffer();
        PostUrl.append(serverUrl + "/api-query/query/queryCar?");
        PostUrl.append("reqId=" + reqId);
        PostUrl.append("&areaId=" + areaId);
        PostUrl.append("&requesterId=" + requesterId);
        PostUrl.append("&orgId=" + orgId);
        PostUrl.append("&notItem=" + notItem );
        // No caller value is taken for this parameter; 15000 is always sent.
        PostUrl.append("&expectTime=" + 15000);
        PostUrl.append("&requesterType=" + "Agent");
        PostUrl.append("&uuid=" + zzbConfig.get("eid") );
        PostUrl.append("&reInsureItems=true");
        boolean isReturnPerson = ViewPermissionUtils.checkPermission("YCXGXR");
        PostUrl.append("&isReturnPerson=" + isReturnPerson );
        try {
            HttpEntity entity = new StringEntity(content, "UTF-8");
            getAsyncHttpClient().post(getName(), PostUrl.toString(), entity, "text/xml;charset=utf-8", ResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Queries registered robots for the same area and requester with a GET and a fixed expectTime
     * of 2000. content is not sent; it only feeds the fallback reqId and the log line. No
     * exception handling wraps this call.
     */
    public void queryRegisteredRobot(Activity baseActivity, AsyncAbsHttpResponseHandler ResponseHandler, String reqId, String content ) {

        ZZBConfig zzbConfig= ZZBConfig.getInstance();
        String areaId = zzbConfig.get("zone_id"); //业务归属地id
        String requesterId = zzbConfig.get("username").trim();  //请求人id
        String orgId = zzbConfig.get("businessOffice"); //请求人所属机构

        String platform = ZZBConfig.getInstance().get("platform");

        // 长沙、佛山的areaId请求前拼接platform参数
        if ("430100".equals(areaId) || "440600".equals(areaId)) {
            areaId = areaId + "_" + platform;
        }

        if(reqId == null || reqId.length() == 0){
            reqId = Math.abs(content.hashCode()) + "";
        }

        Log.w(TAG, "@@##@@queryRegisteredRobot!" + content + " " + reqId );
        String serverUrl = zzbConfig.get("query_server");

        StringBuffer PostUrl = new StringBuffer();

        PostUrl.append(serverUrl + "/api-query/query/queryRegisteredRobot?");
        PostUrl.append("reqId=" + reqId);
        PostUrl.append("&areaId=" + areaId);
        PostUrl.append("&requesterId=" + requesterId);
        PostUrl.append("&orgId=" + orgId);
        PostUrl.append("&expectTime=" + 2000);
        PostUrl.append("&requesterType=" + "Agent");
        PostUrl.append("&uuid=" + zzbConfig.get("eid") );
        PostUrl.append("&reInsureItems=true");

        Log.d(TAG,PostUrl.toString());
        getAsyncHttpClient().get(PostUrl.toString(), ResponseHandler);
    }

    /**
     * Returns TAG, which the queryCar methods pass as the request tag to the client.
     */
    @Override
    public String getName() {
        return TAG;
    }
}
