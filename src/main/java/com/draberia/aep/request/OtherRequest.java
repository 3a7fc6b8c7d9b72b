/*
 * Queries vehicle details by plate number. requestCarInfo fills a vehicleInfo JSON object inside a
 * ParamLine and renders it as an XML string. That string goes in the content field of a MSM_PARAM
 * line next to a CarInfo/Query header, and both are posted through the activity's client to its
 * server URL. getInstance lazily creates one shared instance.
 */
package com.draberia.aep.request;

import android.util.Log;

import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.implRespHandler.JSONMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherRequest {
    public static final String TAG = OtherRequest.class.getSimpleName();

    private static OtherRequest gOtherRequest;

    public static OtherRequest getInstance() {
        if (gOtherRequest == null) {
            gOtherRequest = new OtherRequest();
        }
        return gOtherRequest;
    }

    /**
     * 接口作用：根据车牌号查询车辆信息 <br/>
     *
     * @param carOwerName  车主姓名
     * @param plateNumber  车牌号码
     */
    public void requestCarInfo(BaseActivity baseActivity,
                               JSONMessageHandler handler, String loginName, String uuid, String carOwerName,
                               String plateNumber) {

        ParamLine pl = new ParamLine("XML");
        ZZBConfig config = ZZBConfig.getInstance();
        String areaId = config.get("zone_id");
        String comCode = config.get("platform");
        JSONObject object = pl.getJSONObject();
        JSONObject vehicleInfoObj = new JSONObject();
        try {
            // vehicleInfo is attached before it is filled; the later puts still appear because the
            // outer object holds the same JSONObject.
            object.put("vehicleInfo", vehicleInfoObj);
            vehicleInfoObj.put("accountId", uuid);
            vehicleInfoObj.put("accountCode", loginName);
            vehicleInfoObj.put("owner", carOwerName);
            // Area and company code come from the zone_id and platform config entries and are left
            // out when missing or empty.
            if (areaId != null && areaId.length() > 0)
                vehicleInfoObj.put("drivingAddress", areaId);
            if (comCode != null && comCode.length() > 0)
                vehicleInfoObj.put("comCode", comCode);
            vehicleInfoObj.put("plateNumber", plateNumber);
        } catch (JSONException e) {
            // A JSONException is printed, and the request is still sent with whatever fields had
            // been put.
            e.printStackTrace();
        }
        // The XML is rendered only after all fields are set, so it reflects the finished
        // vehicleInfo.
        String requestParam = pl.getXMLValue();
        Log.v("request_data", requestParam);

        RequestParams reqParam = RequestParamBuilder.getRequestParams();

        ParamLine mh_pm = new ParamLine("MSM_HEADER");
        mh_pm.putExtraParam("CmdType", "FHBX");
        mh_pm.putExtraParam("CmdModule", "CarInfo");
        mh_pm.putExtraParam("CmdId", "Query");
        mh_pm.putExtraParam("CmdVer", "");
        mh_pm.putExtraParam("ToKen", "");
        reqParam.put(mh_pm.getKey(), mh_pm.getNameValuePairValue());

        mh_pm = new ParamLine("MSM_PARAM");
        mh_pm.putExtraParam("content", requestParam);
        reqParam.put(mh_pm.getKey(), mh_pm.getNameValuePairValue());

        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(),
                reqParam, handler);
    }
}
