/*
 * Sends the HTTP calls for album images: saving an album's image record, looking one up by quote
 * ID, paging through a job's history, and fetching a COS upload signature. The image service base
 * URL comes from the config key img_tq and is reloaded on every getInstance call. The channel and
 * job numbers are also read from config at call time. JSON calls go through post, which wraps the
 * string as a UTF-8 entity, while the signature call sends form parameters to the main server
 * instead. All calls are asynchronous, so results arrive only through the given handlers.
 */
package com.altalix.imgmgr.request;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.altalix.cos.CosFileUtils;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.AsyncHttpClient;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class CosImageRequest{


    private static CosImageRequest instance;
    public final static String tag= CosImageRequest.class.getSimpleName();
   public String COS_IMG_URL = ZZBConfig.getInstance().get("img_tq");

    public static synchronized CosImageRequest getInstance() {
        if (instance == null) {
            instance = new CosImageRequest();
        }
        // Re-reads the base URL on every call, so a config change after the first call is picked
        // up by later requests.
        instance.COS_IMG_URL = ZZBConfig.getInstance().get("img_tq");
        return instance;
    }

    /**
     * Creates a fresh client for every request, so no client state carries over between calls.
     */
    private AsyncHttpClient getAsyncHttpClient(){
        return new AsyncHttpClient();
    }

    /**
     * post请求，以JSON字符串作为请求体
     * @param subUrl
     * @param applicationjson
     * @param responseHandler
     */
    public void post(String subUrl, String applicationjson, AsyncAbsHttpResponseHandler responseHandler) {
        try {
            HttpEntity entity = new StringEntity(applicationjson, "UTF-8");

            getAsyncHttpClient().post("CosImageRequest", subUrl, entity, "application/json;charset=UTF-8", responseHandler);
        } catch (Exception e) {
            // An exception while building or sending is only printed and is not passed to the
            // handler.
            e.printStackTrace();
        }
    }
    /**
     * 保存图片内容请求
     * @param mqId
     * @param cosImageItem
     * @param handle
     */
    public void saveCosImgContent(String mqId,CosImageItem cosImageItem,AsyncAbsHttpResponseHandler handle){
        String channelNo= ZZBConfig.getInstance().get("platform");
        String jobNo= ZZBConfig.getInstance().get("jobId");
        // The path segments are, in order: the fixed API path, the access ID segment, the bucket,
        // the channel number, the job number and the given mqId. None are URL-encoded, and a null
        // config value becomes the text "null".
        String uri=COS_IMG_URL+"/imageAPI"+"/tqSaveContent/ACCESS_ID_PLACEHOLDER"+"/"+ CosFileUtils.BUCKET+"/"+channelNo+"/"+jobNo+"/"+mqId;

        // Changes the caller's item before serializing it. A blank plate number or insured name is
        // replaced with a fixed default text, so neither is sent empty.
        if (TextUtils.isEmpty(cosImageItem.getPLATENUM())){
            cosImageItem.setPLATENUM("车牌号码");
        }
        if (TextUtils.isEmpty(cosImageItem.getRECOGNIZEE())){
            cosImageItem.setRECOGNIZEE("被保人姓名");
        }
        // The full body, including owner and plate data, is written to the warning log.
        String param = JSONObject.toJSONString(cosImageItem);
        Log.w(tag, "@@##saveCos :" + param);
        post(uri,param,handle);
    }
    /**
     * 获取cos上传图片所需的签名
     *
     * @param handler
     */
    public void getCOSSign(ZZBJSONMessageHandler handler) {

        // Builds a form request with two entries: a header line naming the command type, module
        // and ID, and a parameter line carrying the bucket.
        RequestParams rps = RequestParamBuilder.getRequestParams();

        ParamLine headPL = new ParamLine("MSM_HEADER");
        headPL.putExtraParam("CmdType", "FHBX");
        headPL.putExtraParam("CmdModule", "COS");
        headPL.putExtraParam("CmdId", "GetSign");

        rps.put(headPL.getKey(), headPL.getNameValuePairValue());


        ParamLine bodyPL = new ParamLine("MSM_PARAM");
        bodyPL.putExtraParam("bucketId", CosFileUtils.BUCKET);
        rps.put(bodyPL.getKey(), bodyPL.getNameValuePairValue());

        ZZBConfig config = ZZBConfig.getInstance();
        String url = config.getZZBServer();
        AsyncHttpClient ahc = getAsyncHttpClient();
        // Unlike the other calls, this one goes to the main server address rather than the img_tq
        // base.
        ahc.post("cos", url, rps, handler);
    }

    /**
     * 查询COS请求接口
     * @param multiQuoteId
     * @param handler
     */
    public void searchCosImgByMultiQuoteId(String multiQuoteId,AsyncAbsHttpResponseHandler handler){
        // Appends the ID to the path as is, without encoding, and sends a GET with no body.
        String uri=COS_IMG_URL+"/imageAPI"+"/tqSearchAlbumById/"+multiQuoteId;
        getAsyncHttpClient().get(uri, handler);
    }

    /**
     * 历史查询COS图片上传信息
     * @param condition
     * @param offset
     * @param pagesize
     * @param handler
     */
    public void searchCosImgHistory(String condition,int offset,int pagesize,AsyncAbsHttpResponseHandler handler){
        String jobNo= ZZBConfig.getInstance().get("jobId");
        String uri=COS_IMG_URL+"/imageAPI"+"/tqSearchHistory/"+jobNo;
        JSONObject param=new JSONObject();
        param.put("CONDITION",condition);
        // Offset and page size are sent as strings, for example 0 and 20 become "0" and "20". Both
        // date bounds are always sent as empty strings.
        param.put("OFFSET",""+offset);
        param.put("PAGESIZE",""+pagesize);
        param.put("DATECREATEDSTART","");
        param.put("DATECREATEDTO","");

        String paramStr=JSONObject.toJSONString(param);

        Log.w(tag, "@@##search cos param:" + paramStr);

        post(uri, paramStr,handler);
    }
}
