/*
 * Builds and posts the server requests for a multi-party insurance quote. Each public request
 * method fills a RequestParams from RequestParamBuilder with an MSM_HEADER ParamLine and usually
 * an MSM_PARAM ParamLine. The header carries CmdType FHBX, CmdModule MULTIQUOTES and a per-method
 * CmdId. The MSM_PARAM line usually carries multiQuoteId, and for payload methods it also carries
 * a "content" string. That string comes from a JSONObject built inside an "XML" ParamLine and
 * turned into text by getXMLValue. Calls go out through the async client that a BaseActivity
 * exposes, to that activity's server URL, and results reach only the caller's handler, since these
 * methods return nothing. The calls share no state beyond the lazily created shared instance, and
 * insureDevice works by handing a list it builds to quoteItems.
 */
package com.draberia.aep.request;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.RecentInsure;
import com.draberia.aep.bean.TaxPayer;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BCConvert;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多方报价相关请求
 * 
 */
public class MultiQuoteRequest extends AbsRequestBase{

    /**
     * Simple class name, passed as the request tag in every post except taxPayer's, which uses its
     * own literal.
     */
    public static final String TAG = MultiQuoteRequest.class.getSimpleName();
    /**
     * Shared instance returned by getMultiQuoteRequest; it is created on first use and kept for
     * the life of the class.
     */
    private static MultiQuoteRequest gMultiQuoteRequest;

    /**
     * Binds the request helper to an Activity through the base class; most methods here still use
     * the BaseActivity passed to each call instead.
     */
    public MultiQuoteRequest(Activity mActivity) {
        super(mActivity);
    }

    /**
     * Builds an instance with no Activity, which is how the shared instance is made; quoteInfo is
     * the only method that uses the base class's own client and URL, so it depends on what that
     * base class does with a null activity.
     */
    public MultiQuoteRequest() {
        super(null);
    }
    

    /**
     * Lazily creates the shared instance on the first call and returns that same object on later
     * calls; there is no locking around the null check.
     */
    public static MultiQuoteRequest getMultiQuoteRequest(){
        if(null==gMultiQuoteRequest){
            gMultiQuoteRequest = new MultiQuoteRequest();
        }
        return gMultiQuoteRequest;
    }
    
    /**
     * 获取多方报价对象
     * 
     * @param baseActivity 当前activity
     * @param asyncHttpResponseHandler 请求回调
     * @param multiQuoteId _
     */
    public void get(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId) {
        //FHBX/multiQuotes/Get
        RequestParams params = RequestParamBuilder.getRequestParams();
        // Header line that picks the server command; only CmdId varies between methods, and
        // CmdVer/ToKen are added only in some methods.
        ParamLine mhParamLine = new ParamLine("MSM_HEADER");
        mhParamLine.putExtraParam("CmdType", "FHBX");
        mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
        mhParamLine.putExtraParam("CmdId", "Get");
        mhParamLine.putExtraParam("CmdVer", "100");
        // The header's version and token fields are fixed literals here, as they are wherever this
        // pair appears.
        mhParamLine.putExtraParam("ToKen", "test");
        // The header goes into params under the line's own key, so a second put with the same key
        // would replace it.
        params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
        ParamLine msmParamLine = new ParamLine("MSM_PARAM");
        msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
        // The parameter line is logged in its XML form before it is sent; this does not alter what
        // gets posted.
        Log.i(TAG, msmParamLine.getXMLValue());
        params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        // Posts asynchronously; success or failure arrives only through the handler, and this
        // method returns at once.
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    
    /**
     * 获取保险报价信息
     * 
     * @param baseActivity 当前activity
     * @param asyncHttpResponseHandler 请求回调
     * @param multiQuoteId _
     */   
    public void quoteInfo(Activity baseActivity,
            final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId) {
        //FHBX/multiQuotes/QuoteInfo
        RequestParams params = RequestParamBuilder.getRequestParams();
        // Same header as get but without CmdVer and ToKen, and CmdId QuoteInfo.
        ParamLine mhParamLine = new ParamLine("MSM_HEADER");
        mhParamLine.putExtraParam("CmdType", "FHBX");
        mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
        mhParamLine.putExtraParam("CmdId", "QuoteInfo");
        params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
        ParamLine msmParamLine = new ParamLine("MSM_PARAM");
        msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
        params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        Log.v("request_data", params.toString());
        // Unlike the other methods, this uses the client and server URL inherited from the base
        // class, so the baseActivity argument is ignored.
        getAsyncHttpClient().post(TAG, getServerURL(), params,
                asyncHttpResponseHandler);
    }
    
    /**
     * 上次投保信息
     * 
     * @param baseActivity 当前activity
     * @param asyncHttpResponseHandler 请求回调
     * @param multiQuoteId _
     * @param recentInsure 上次投保信息
     */
    public void recentInsure(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId,RecentInsure recentInsure) {
        
        // Root line whose JSONObject becomes the XML sent as "content"; fields must be placed into
        // this object before getXMLValue is called.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储上次投保信息
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        //创建 recentInsure 的 jsonObject 对象，用于存储上次投保信息
        JSONObject recentInsureJson = new JSONObject();
        
        // With a null recentInsure nothing is built or posted, and the handler is never called.
        if(recentInsure != null){
            // The empty recentInsure object is attached to the root before it is filled; org.json
            // keeps the same object reference, so fields added afterwards still show up in the
            // root. lastComId is always put, while avkt and drivingRegion are added only when
            // non-null.
            try{
                //将 recentInsureJson 插入到 xmlRoot 中
                xmlRoot.put("recentInsure", recentInsureJson);
                //将 recentInsure 信息存入 recentInsureJson 中
                recentInsureJson.put("lastComId",recentInsure.getLastComId());
                if(recentInsure.getAvkt() != null){
                    recentInsureJson.put("avkt",recentInsure.getAvkt());
                }
                if(recentInsure.getDrivingRegion() != null){
                    recentInsureJson.put("drivingRegion",recentInsure.getDrivingRegion());
                }
            }catch(JSONException e){
                // A JSONException is only printed; the request below is still sent with whatever
                // fields had been stored up to that point.
                e.printStackTrace();
            }
            
            // Serialization happens only after all fields are in place; values put into the JSON
            // afterwards would not reach the request.
            String xmlStr = xmlRootParamLine.getXMLValue();
            Log.v("request_data", xmlStr);
            
            //FHBX/multiQuotes/RecentInsure
            RequestParams params = RequestParamBuilder.getRequestParams();
            // Header for CmdId RecentInsure; quoteItems also sends this CmdId, and only the root
            // key ("recentInsure" here, "quoteItems" there) tells the two payloads apart.
            ParamLine mhParamLine = new ParamLine("MSM_HEADER");
            mhParamLine.putExtraParam("CmdType", "FHBX");
            mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
            mhParamLine.putExtraParam("CmdId", "RecentInsure");
            mhParamLine.putExtraParam("CmdVer", "100");
            mhParamLine.putExtraParam("ToKen", "test");
            params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
            ParamLine msmParamLine = new ParamLine("MSM_PARAM");
            msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
            // The XML payload travels as one string field beside multiQuoteId inside the MSM_PARAM
            // line.
            msmParamLine.putExtraParam("content", xmlStr);
            params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
            // Posts even if the JSON step failed part way, as long as recentInsure was non-null.
            baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                    asyncHttpResponseHandler);
        }
    }
    
    /**
     * 驾驶员信息
     * 
     * @param baseActivity 当前activity
     * @param asyncHttpResponseHandler 请求回调
     * @param multiQuoteId _
     * @param driverInfo 驾驶员信息
     */
    public void driverInfo(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, DriverPersonInfo driverInfo){
        
        // driverInfo must be non-null: getRow() is called on it outside any null check, and only
        // JSONException is caught.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储驾驶员信息
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        //创建 driverInfoJsonArray，用于存储驾驶员信息
        JSONArray driverInfoJsonArray = new JSONArray();
        
        try{
            // A null row list still yields a "drivers" key holding an empty array.
            ArrayList<DriverPersonInfo.OneDriver> rows = driverInfo.getRow();
            // Each kept driver becomes {"row": {name, gender, birthday, driverTypeCode, licenseNo,
            // licensedDate}} in list order.
            if(rows != null ){
                //将每个驾驶员信息存入 driverInfoJsonArray 中
                for(int i=0; i<rows.size(); i++){
                    
                    // Rows with no PersonInfo, a null name or an empty name are skipped silently;
                    // for example, with three rows whose names are "A", "" and "B", the array
                    // holds two entries.
                    AgentInfoBean.PersonInfo personInfo = rows.get(i).getPersonInfo();
                    if(personInfo != null && personInfo.getPersonName() != null 
                            && personInfo.getPersonName().length() > 0){
                        
                        // Name, gender and birthday come from the PersonInfo, while the licence
                        // fields come from the row itself.
                        JSONObject recentInsureJson = new JSONObject();
                        recentInsureJson.put("name",personInfo.getPersonName());
                        recentInsureJson.put("gender",personInfo.getGender());
                        recentInsureJson.put("birthday",personInfo.getBirthday()); 
                        recentInsureJson.put("driverTypeCode",rows.get(i).getDriverTypeCode());
                        recentInsureJson.put("licenseNo",rows.get(i).getLicenseNo());
                        recentInsureJson.put("licensedDate",rows.get(i).getLicensedDate());
                        // The extra "row" wrapper around each driver object is the shape this
                        // payload uses for list entries.
                        JSONObject driverJsonObj = new JSONObject();
                        driverJsonObj.put("row", recentInsureJson);
                        driverInfoJsonArray.put(driverJsonObj);
                    }
                }
            }
            //将 driverInfoJsonArray 插入到 xmlRoot 中
            xmlRoot.put("drivers", driverInfoJsonArray);
        }catch(JSONException e){
            // On a JSONException the "drivers" key may be missing; the request is still posted
            // afterwards.
            e.printStackTrace();
        }
        
        // The whole root, containing just the "drivers" array, becomes the content string.
        String xmlStr = xmlRootParamLine.getXMLValue();
        Log.v("request_data", xmlStr);
        
        //FHBX/multiQuotes/ownerInfo
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine mhParamLine = new ParamLine("MSM_HEADER");
        mhParamLine.putExtraParam("CmdType", "FHBX");
        mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
        // Driver data is posted under CmdId ownerInfo, the same CmdId ownerInfo() uses; the root
        // key "drivers" versus "ownerInfo" is what differs.
        mhParamLine.putExtraParam("CmdId", "ownerInfo");
        mhParamLine.putExtraParam("CmdVer", "100");
        mhParamLine.putExtraParam("ToKen", "test");
        params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
        ParamLine msmParamLine = new ParamLine("MSM_PARAM");
        msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
        msmParamLine.putExtraParam("content", xmlStr);
        params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        // Always posts once the JSON step finishes, including when the drivers array is empty.
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    
    /**
     * 创建保险报价
     * 
     * @param baseActivity 当前activity
     * @param asyncHttpResponseHandler 请求回调
     * @param supplist_id 供应商id
     * @param processType 为 "OCR" 时按 ProcessType 提交
     */
    public void create(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
    		ArrayList<String> supplist_id, String processType){
    	// Root for the supplier list; supplist_id must be non-null because its size() is read in
    	// the loop without a check.
    	ParamLine xmlRootParamLine = new ParamLine("XML");
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储供应商id列表
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        JSONArray supplier_id_list;
        JSONObject temp;
        try{
            supplier_id_list = new JSONArray();
            // Each id becomes {"supplierId": id}; an empty list sends an empty array, and
            // duplicate ids are sent as they are.
            for(int i = 0 ; i<supplist_id.size() ; i++){
            	temp = new JSONObject();
            	temp.put("supplierId", supplist_id.get(i));
            	supplier_id_list.put(temp);
            }
            //将 supplier_id_list 插入到 xmlRoot 中
            xmlRoot.put("suplierIdList", supplier_id_list);
            // The root holds only the "suplierIdList" key, spelled as the code writes it.
            String xmlStr = xmlRootParamLine.getXMLValue();
            // Unlike the other payload methods, this MSM_PARAM line carries no multiQuoteId, since
            // a quote is being created here.
            ParamLine msmParamLine = new ParamLine("MSM_PARAM");
            //FHBX/multiQuotes/create
            RequestParams params = RequestParamBuilder.getRequestParams();
            ParamLine mhParamLine = new ParamLine("MSM_HEADER");
            mhParamLine.putExtraParam("CmdType", "FHBX");
            mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
            // Only the exact string "OCR" picks the ProcessType command; null or any other value,
            // including "ocr", falls to Create.
            if(processType!=null&&processType.equals("OCR")){
            	mhParamLine.putExtraParam("CmdId", "ProcessType");
            	msmParamLine.putExtraParam("content", xmlStr);
            	params.put(msmParamLine.getKey(),msmParamLine.getNameValuePairValue());
            }else{
            	// For Create, the XML is stored under a key named MSM_PARAM inside the MSM_PARAM
            	// line instead of under "content".
            	mhParamLine.putExtraParam("CmdId", "Create");
            	// Both branches put the parameter line into params before the header, so the order
            	// of keys in params differs from the other methods.
            	msmParamLine.putExtraParam("MSM_PARAM", xmlStr);
            	params.put(msmParamLine.getKey(),msmParamLine.getNameValuePairValue());
            }
            // The header is added last, after CmdId has been chosen by the branch above; it has no
            // CmdVer or ToKen.
            params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
            Log.i("创建多方报价id", xmlStr);
            Log.i("创建多方报价id",baseActivity.getServerURL());
            // The post sits inside the try, so a JSONException raised while building the list
            // means no request is sent and the handler is never called.
            baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                    asyncHttpResponseHandler);
        }catch(JSONException e){
            // This is the only outcome of a build failure in this method: a printed stack trace
            // with no callback.
            e.printStackTrace();
        }
    }
    
    /**
     * 计算保险报价
     * 
     * @param baseActivity 当前activity
     * @param multiQuoteId _
     * @param asyncHttpResponseHandler 请求回调
     */
    public void calc(BaseActivity baseActivity,final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId){
        //Calc  
        RequestParams params = RequestParamBuilder.getRequestParams();
        // Sends only the header with CmdId Calc and the multiQuoteId; the server is expected to
        // compute from the data already set on that quote.
        ParamLine mhParamLine = new ParamLine("MSM_HEADER");
        mhParamLine.putExtraParam("CmdType", "FHBX");
        mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
        mhParamLine.putExtraParam("CmdId", "Calc");
        mhParamLine.putExtraParam("CmdVer", "100");
        mhParamLine.putExtraParam("ToKen", "test");
        params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
        ParamLine msmParamLine = new ParamLine("MSM_PARAM");
        // No content payload; a null multiQuoteId is passed straight to the line unchecked.
        msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
        params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    
    /**
     * 保存保险报价
     * 
     * @param baseActivity 当前activity
     * @param multiQuoteId _
     * @param asyncHttpResponseHandler 请求回调
     */
    public void save(BaseActivity baseActivity,final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId){
       //保存保险报价 Save  
        RequestParams params = RequestParamBuilder.getRequestParams();
        // Same shape as calc, with CmdId Save.
        ParamLine mhParamLine = new ParamLine("MSM_HEADER");
        mhParamLine.putExtraParam("CmdType", "FHBX");
        mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
        mhParamLine.putExtraParam("CmdId", "Save");
        mhParamLine.putExtraParam("CmdVer", "100");
        mhParamLine.putExtraParam("ToKen", "test");
        params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
        ParamLine msmParamLine = new ParamLine("MSM_PARAM");
        msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
        params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    
    /**
     * 绑定账号
     * 
     * @param baseActivity 当前activity
     * @param multiQuoteId _
     * @param accountId 绑定账号id
     * @param asyncHttpResponseHandler 请求回调
     */
    public void binding(BaseActivity baseActivity,final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, String accountId){
       //绑定账号 Binding  
        RequestParams params = RequestParamBuilder.getRequestParams();
        // Same shape as calc, with CmdId Binding and an extra accountId in the parameter line.
        ParamLine mhParamLine = new ParamLine("MSM_HEADER");
        mhParamLine.putExtraParam("CmdType", "FHBX");
        mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
        mhParamLine.putExtraParam("CmdId", "Binding");
        mhParamLine.putExtraParam("CmdVer", "100");
        mhParamLine.putExtraParam("ToKen", "test");
        params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
        ParamLine msmParamLine = new ParamLine("MSM_PARAM");
        msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
        msmParamLine.putExtraParam("accountId", accountId);
        params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        // Logs the parameter line's name/value form before posting; this does not change the
        // request.
        Log.d(TAG,msmParamLine.getNameValuePairValue().toString());
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    
    /**
     * 投保地址
     *  @param multiQuoteId 多方报价编号
     *  @param insureAddress
     *  @param baseActivity
     *  @param asyncHttpResponseHandler
     */
    public void insureAddress(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, InsureAddress insureAddress) {
        
        // Root for the address payload; nothing is posted when insureAddress is null.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储投保地址
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        //创建 insureAddress 的 jsonObject 对象，用于存储投保地址
        JSONObject insureAddressJson = new JSONObject();
        
        // A null address skips both the build and the post, so the handler is never called.
        if(insureAddress != null){
            try{
                //将 insureAddressJson 插入到 xmlRoot 中
                xmlRoot.put("insureAddress", insureAddressJson);
                //将 insureAddress 信息存入 insureAddressJson 中
                insureAddressJson.put("provinceName", insureAddress.getProvinceName());
                // The province and city are each sent as a name and code pair; under org.json, a
                // null getter value removes the key instead of storing a null.
                insureAddressJson.put("provinceCode", insureAddress.getProvinceCode());
                
                insureAddressJson.put("cityName", insureAddress.getCityName());
                insureAddressJson.put("cityCode", insureAddress.getCityCode());
            }catch(JSONException e){
                e.printStackTrace();
            }
            
            String xmlStr = xmlRootParamLine.getXMLValue();
            Log.v("request_data", xmlStr);
            
            //FHBX/multiQuotes/InsureAddress
            RequestParams params = RequestParamBuilder.getRequestParams();
            // Header with CmdId InsureAddress plus the fixed CmdVer/ToKen pair.
            ParamLine mhParamLine = new ParamLine("MSM_HEADER");
            mhParamLine.putExtraParam("CmdType", "FHBX");
            mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
            mhParamLine.putExtraParam("CmdId", "InsureAddress");
            mhParamLine.putExtraParam("CmdVer", "100");
            mhParamLine.putExtraParam("ToKen", "test");
            params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
            ParamLine msmParamLine = new ParamLine("MSM_PARAM");
            msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
            msmParamLine.putExtraParam("content", xmlStr);
            params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
            baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                    asyncHttpResponseHandler);
        }
    }
    
    /**
     * Sends the changed supplier list for an existing quote. Each id becomes {"row": id} under the
     * root key "supplierIdList", in contrast to create, which wraps ids as {"supplierId": id}.
     * supplist_id must be non-null. A JSONException stops the method before anything is posted.
     */
    public void supplierIdList (BaseActivity baseActivity,final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, ArrayList<String> supplist_id){ //多方报价变更信息列表 SupplierIdList   
        ParamLine xmlRootParamLine = new ParamLine("XML");
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储供应商id列表
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        JSONArray supplierId_list;
        JSONObject temp;
        try{
            supplierId_list = new JSONArray();
            // Keeps list order; an empty list posts an empty array.
            for(int i = 0 ; i<supplist_id.size() ; i++){
                temp = new JSONObject();
                // Here the id is the value of "row" itself rather than an object nested under
                // "row".
                temp.put("row", supplist_id.get(i));
                supplierId_list.put(temp);
            }
            //将 supplierId_list 插入到 xmlRoot 中
            xmlRoot.put("supplierIdList", supplierId_list);
            // Serialized inside the try, so everything up to the post is skipped if any put fails.
            String xmlStr = xmlRootParamLine.getXMLValue();
            Log.v("request_data", xmlStr);
            //FHBX/multiQuotes/SupplierIdList
            RequestParams params = RequestParamBuilder.getRequestParams();
            ParamLine mhParamLine = new ParamLine("MSM_HEADER");
            mhParamLine.putExtraParam("CmdType", "FHBX");
            mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
            // Header without CmdVer or ToKen.
            mhParamLine.putExtraParam("CmdId", "SupplierIdList");
            params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
            ParamLine msmParamLine = new ParamLine("MSM_PARAM");
            msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
            msmParamLine.putExtraParam("content", xmlStr);
            params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
            baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                    asyncHttpResponseHandler);
        }catch(JSONException e){
            // The failure path gives no handler callback.
            e.printStackTrace();
        }
    }
    
    /** 
     * 设置保险生效日期
     *  @param multiQuoteId 多方报价编号
     *  @param insureDate
     *  @param baseActivity
     *  @param asyncHttpResponseHandler
     */
    public void insureDate(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, InsureDate insureDate) {
        
        // Root for the effective-date payload; a null insureDate sends nothing.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储生效日期
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        //创建 ensureDateJson 的 jsonObject 对象，用于存储生效日期
        JSONObject ensureDateJson = new JSONObject();
        
        // Nothing is built or posted for a null insureDate.
        if(insureDate != null){
            try{
                //将 ensureDateJson 插入到 xmlRoot 中
                xmlRoot.put("insureDate", ensureDateJson);
                //将 insureDate 信息存入 ensureDateJson 中
                ensureDateJson.put("trafficInsEffectDate", insureDate.getTrafficInsEffectDate());
                // Compulsory-traffic and commercial policies each get a start and an end date,
                // passed on as the getters return them with no format check.
                ensureDateJson.put("trafficInsInvalidDate", insureDate.getTrafficInsInvalidDate());
                ensureDateJson.put("businessInsEffectDate", insureDate.getBusinessInsEffectDate());
                ensureDateJson.put("businessInsInvalidDate", insureDate.getBusinessInsInvalidDate());
            }catch(JSONException e){
                e.printStackTrace();
            }
            
            String xmlStr = xmlRootParamLine.getXMLValue();
            Log.v("request_data", xmlStr);
            
            //FHBX/multiQuotes/InsureDate
            RequestParams params = RequestParamBuilder.getRequestParams();
            ParamLine mhParamLine = new ParamLine("MSM_HEADER");
            mhParamLine.putExtraParam("CmdType", "FHBX");
            mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
            // Header with CmdId InsureDate and no CmdVer/ToKen.
            mhParamLine.putExtraParam("CmdId", "InsureDate");
            params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
            ParamLine msmParamLine = new ParamLine("MSM_PARAM");
            msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
            msmParamLine.putExtraParam("content", xmlStr);
            params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
            baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                    asyncHttpResponseHandler);
        }
    }
    /** 
     * 设置被保险人
     *  @param multiQuoteId 多方报价编号
     *  @param insuredPersonInfo
     *  @param baseActivity
     *  @param asyncHttpResponseHandler
     */
    public void InsuredPersonInfoList(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, AgentInfoBean.PersonInfo insuredPersonInfo){
        
        // insuredPersonInfo must be non-null: getPersonName() is the first call made on it, and
        // only JSONException is caught.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储被保险人信息
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        //创建 insuredJsonObj 的 jsonObject 对象，用于存储被保险人信息
        JSONObject insuredJsonObj = new JSONObject();
        
        JSONObject personJsonObj = new JSONObject();
        try{
            // Payload shape is {"insuredInfo": {"personInfo": {...}}}; the outer object is
            // attached first and filled by the later personInfo put.
            xmlRoot.put("insuredInfo", insuredJsonObj);
            
                personJsonObj.put("name",insuredPersonInfo.getPersonName());
                // Certificate type and number are sent only when a Credential is present;
                // otherwise both keys are left out.
                AgentInfoBean.Credential credential = insuredPersonInfo.getCredential();
                if(credential != null ){
                    personJsonObj.put("certificateType",insuredPersonInfo.getCredential().getCertType());
                    personJsonObj.put("certNumber",insuredPersonInfo.getCredential().getCertNumber());
                }
                
                personJsonObj.put("authority", insuredPersonInfo.getAuthority());
                
                personJsonObj.put("validStart",insuredPersonInfo.getValidStart());
                personJsonObj.put("validEnd",insuredPersonInfo.getValidEnd());
                personJsonObj.put("address",insuredPersonInfo.getAddress());
                personJsonObj.put("scaned",insuredPersonInfo.getScaned());
                personJsonObj.put("gender",insuredPersonInfo.getGender());
                personJsonObj.put("nation",insuredPersonInfo.getNation());
                // The mobile number goes under the key "tel" here, while contactsInfo uses
                // "mobile".
                personJsonObj.put("tel",insuredPersonInfo.getMobile());
                personJsonObj.put("email",insuredPersonInfo.getEmail());
                insuredJsonObj.put("personInfo", personJsonObj);

            
        }catch(JSONException e){
            e.printStackTrace();
        }
        
        String xmlStr = xmlRootParamLine.getXMLValue();
        Log.v("request_data", xmlStr);
        
        //FHBX/multiQuotes/insuredInfo
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine mhParamLine = new ParamLine("MSM_HEADER");
        mhParamLine.putExtraParam("CmdType", "FHBX");
        mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
        // Header CmdId insuredInfo, which applicantInfo sends as well; the root key ("insuredInfo"
        // versus "applicant") is what separates them.
        mhParamLine.putExtraParam("CmdId", "insuredInfo");
        params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
        ParamLine msmParamLine = new ParamLine("MSM_PARAM");
        msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
        msmParamLine.putExtraParam("content", xmlStr);
        params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    /**
     * contactsInfo 联系人信息
     * 
     * @param baseActivity 当前activity
     * @param asyncHttpResponseHandler 请求回调
     * @param multiQuoteId _
     * @param contactInfo 联系人信息
     */
    public void contactsInfo(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, AgentInfoBean.PersonInfo contactInfo){
        
        // contactInfo must be non-null for the same reason as in InsuredPersonInfoList.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储联系人信息
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        //创建 insuredJsonObj 的 jsonObject 对象，用于存储联系人信息
        JSONObject insuredJsonObj = new JSONObject();
        
        JSONObject personJsonObj = new JSONObject();
        try{
            // Payload shape is {"contactsInfo": {"personInfo": {...}}}.
            xmlRoot.put("contactsInfo", insuredJsonObj);
                personJsonObj.put("name",contactInfo.getPersonName());
                // The name is sent twice, under "name" and under "personName".
                personJsonObj.put("personName",contactInfo.getPersonName());
                AgentInfoBean.Credential credential = contactInfo.getCredential();
                if(credential != null ){
                    personJsonObj.put("certificateType",contactInfo.getCredential().getCertType());
                    personJsonObj.put("certNumber",contactInfo.getCredential().getCertNumber());
                }
                
                personJsonObj.put("authority", contactInfo.getAuthority());
                
                personJsonObj.put("validStart",contactInfo.getValidStart());
                personJsonObj.put("validEnd",contactInfo.getValidEnd());
                personJsonObj.put("address",contactInfo.getAddress());
                personJsonObj.put("scaned",contactInfo.getScaned());
                personJsonObj.put("gender",contactInfo.getGender());
                personJsonObj.put("nation",contactInfo.getNation());
                // A fixed default number is used when the contact's mobile is null or empty;
                // otherwise the contact's own value replaces it, so the "mobile" key is always
                // present.
                String mobile = "13812345678";
                if (contactInfo.getMobile()!=null&& contactInfo.getMobile().length()>0) {
                	mobile =contactInfo.getMobile();
				}
                personJsonObj.put("mobile",mobile);
                // The email works the same way: a fixed default unless the contact supplies a
                // non-empty one.
                String email = "contact@insurer.example";
                if (contactInfo.getEmail()!=null && contactInfo.getEmail().length()>0) {
					email = contactInfo.getEmail();
				}
                personJsonObj.put("email",email);
                insuredJsonObj.put("personInfo", personJsonObj);

            
        }catch(JSONException e){
            e.printStackTrace();
        }
        
        String xmlStr = xmlRootParamLine.getXMLValue();
        Log.v("request_data", xmlStr);
        
        //FHBX/multiQuotes/ContactsInfo
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine mhParamLine = new ParamLine("MSM_HEADER");
        mhParamLine.putExtraParam("CmdType", "FHBX");
        mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
        // Header with CmdId ContactsInfo and no CmdVer/ToKen.
        mhParamLine.putExtraParam("CmdId", "ContactsInfo");
        params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
        ParamLine msmParamLine = new ParamLine("MSM_PARAM");
        msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
        msmParamLine.putExtraParam("content", xmlStr);
        params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    
    /**
     * applicantInfo 投保人信息 
     * 
     * @param baseActivity 当前activity
     * @param asyncHttpResponseHandler 请求回调
     * @param multiQuoteId _
     * @param applicantInfo 投保人信息
     */
    public void applicantInfo(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
    		String multiQuoteId, AgentInfoBean.PersonInfo applicantInfo){
    	
    	// applicantInfo must be non-null; it is read without a check, and only JSONException is
    	// caught.
    	ParamLine xmlRootParamLine = new ParamLine("XML");
    	
    	//创建 xmlRootParamLine 的 jsonObject 对象，用于存储投保人信息
    	JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
    	//创建 insuredJsonObj 的 jsonObject 对象，用于存储投保人信息
    	JSONObject insuredJsonObj = new JSONObject();
    	
    	JSONObject personJsonObj = new JSONObject();
    	try{
    		// The root key "applicant" wraps the same personInfo shape that the insured and owner
    		// methods build.
    		xmlRoot.put("applicant", insuredJsonObj);
    		personJsonObj.put("name",applicantInfo.getPersonName());
    		AgentInfoBean.Credential credential = applicantInfo.getCredential();
    		if(credential != null ){
    			personJsonObj.put("certificateType",applicantInfo.getCredential().getCertType());
    			personJsonObj.put("certNumber",applicantInfo.getCredential().getCertNumber());
    		}
    		
    		personJsonObj.put("authority", applicantInfo.getAuthority());
    		
    		personJsonObj.put("validStart",applicantInfo.getValidStart());
    		personJsonObj.put("validEnd",applicantInfo.getValidEnd());
    		personJsonObj.put("address",applicantInfo.getAddress());
    		personJsonObj.put("nation",applicantInfo.getNation());
    		personJsonObj.put("scaned",applicantInfo.getScaned());
    		// The mobile goes under "tel", as in the insured and owner payloads.
    		personJsonObj.put("tel",applicantInfo.getMobile());
    		personJsonObj.put("email",applicantInfo.getEmail());
    		personJsonObj.put("gender",applicantInfo.getGender());
    		insuredJsonObj.put("personInfo", personJsonObj);
    		
    		
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    	
    	String xmlStr = xmlRootParamLine.getXMLValue();
    	Log.v("request_data", xmlStr);
    	
    	//FHBX/multiQuotes/insuredInfo
    	RequestParams params = RequestParamBuilder.getRequestParams();
    	ParamLine mhParamLine = new ParamLine("MSM_HEADER");
    	mhParamLine.putExtraParam("CmdType", "FHBX");
    	mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
    	// Posts under CmdId insuredInfo, so only the root key "applicant" separates this call from
    	// InsuredPersonInfoList.
    	mhParamLine.putExtraParam("CmdId", "insuredInfo");
    	params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
    	ParamLine msmParamLine = new ParamLine("MSM_PARAM");
    	msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
    	msmParamLine.putExtraParam("content", xmlStr);
    	params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
    	baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
    			asyncHttpResponseHandler);
    }
    
    /**
     * ownerInfo 车主信息 
     * 
     * @param baseActivity 当前activity
     * @param asyncHttpResponseHandler 请求回调
     * @param multiQuoteId _
     * @param OwnerInfo 车主信息
     */
    public void ownerInfo(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
    		String multiQuoteId, AgentInfoBean.PersonInfo OwnerInfo){
    	
    	// OwnerInfo must be non-null; its getters are called without a check.
    	ParamLine xmlRootParamLine = new ParamLine("XML");
    	
    	//创建 xmlRootParamLine 的 jsonObject 对象，用于存储车主信息
    	JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
    	JSONObject insuredJsonObj = new JSONObject();
    	
    	JSONObject personJsonObj = new JSONObject();
    	try{
    		// Payload shape is {"ownerInfo": {"personInfo": {...}}}.
    		xmlRoot.put("ownerInfo", insuredJsonObj);
    		personJsonObj.put("name",OwnerInfo.getPersonName());
    		AgentInfoBean.Credential credential = OwnerInfo.getCredential();
    		if(credential != null ){
    			personJsonObj.put("certificateType",OwnerInfo.getCredential().getCertType());
    			personJsonObj.put("certNumber",OwnerInfo.getCredential().getCertNumber());
    		}
    		
    		personJsonObj.put("authority", OwnerInfo.getAuthority());
    		personJsonObj.put("validStart",OwnerInfo.getValidStart());
    		personJsonObj.put("validEnd",OwnerInfo.getValidEnd());
    		personJsonObj.put("address",OwnerInfo.getAddress());
    		personJsonObj.put("gender",OwnerInfo.getGender());
    		personJsonObj.put("nation",OwnerInfo.getNation());
    		personJsonObj.put("scaned",OwnerInfo.getScaned());
    		personJsonObj.put("tel",OwnerInfo.getMobile());
    		personJsonObj.put("email",OwnerInfo.getEmail());
    		// "gender" is written again with the same getter, so the stored value does not change.
    		personJsonObj.put("gender",OwnerInfo.getGender());
    		insuredJsonObj.put("personInfo", personJsonObj);
    		
    		
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    	
    	String xmlStr = xmlRootParamLine.getXMLValue();
    	Log.v("request_data", xmlStr);
    	
    	//FHBX/multiQuotes/ownerInfo
    	RequestParams params = RequestParamBuilder.getRequestParams();
    	ParamLine mhParamLine = new ParamLine("MSM_HEADER");
    	mhParamLine.putExtraParam("CmdType", "FHBX");
    	mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
    	// Posts under CmdId ownerInfo, the same CmdId driverInfo uses, and without CmdVer/ToKen.
    	mhParamLine.putExtraParam("CmdId", "ownerInfo");
    	params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
    	ParamLine msmParamLine = new ParamLine("MSM_PARAM");
    	msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
    	msmParamLine.putExtraParam("content", xmlStr);
    	params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
    	baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
    			asyncHttpResponseHandler);
    }
    /** 
     * 设置车辆信息
     *  @param multiQuoteId 多方报价编号
     *  @param vehicleInfo
     *  @param baseActivity
     *  @param asyncHttpResponseHandler
     */
    public void vehicleInfo(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, VehicleInfo vehicleInfo) {
        
        // Root for the full vehicle payload; a null vehicleInfo sends nothing.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储车辆信息
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        //创建 vehicleJsonObj 的 jsonObject 对象，用于存储车辆信息
        JSONObject vehicleJsonObj = new JSONObject();
        
        // Nothing is built or posted for a null vehicleInfo.
        if(vehicleInfo != null){
            try{
                //将 vehicleJsonObj 插入到 xmlRoot 中
                xmlRoot.put("vehicleInfo", vehicleJsonObj);
                // Voucher, owner and model fields are always put; under org.json, a null value
                // removes the key rather than storing a null.
                vehicleJsonObj.put("voucherDate", vehicleInfo.getVoucherDate());
                vehicleJsonObj.put("voucherType", vehicleInfo.getVoucherType());
                
                vehicleJsonObj.put("voucherNum", vehicleInfo.getVoucherNum());
                vehicleJsonObj.put("owner", vehicleInfo.getOwner());
                vehicleJsonObj.put("modelId", vehicleInfo.getModelId());
                vehicleJsonObj.put("modelCode", vehicleInfo.getModelCode());
                if(vehicleInfo.getUseProperty() != null && vehicleInfo.getUseProperty().length() > 0){
                    vehicleJsonObj.put("useProperty", vehicleInfo.getUseProperty());
                }
                if(vehicleInfo.getInstitution() != null && vehicleInfo.getInstitution().length() > 0){
                        vehicleJsonObj.put("institutionType", vehicleInfo.getInstitution());
                }
                // rulePriceProvideType falls back to "0" when it is null or empty, so this key is
                // always present.
                if(vehicleInfo.getRulePriceProvideType() != null && vehicleInfo.getRulePriceProvideType().length() > 0){
                    vehicleJsonObj.put("rulePriceProvideType", vehicleInfo.getRulePriceProvideType());
                }else{
                    vehicleJsonObj.put("rulePriceProvideType","0");
                }
                if(vehicleInfo.getReplacementValue() != null && vehicleInfo.getReplacementValue().length() > 0){
                	vehicleJsonObj.put("replacementValue", vehicleInfo.getReplacementValue());
                }
                if(vehicleInfo.getComment() != null && vehicleInfo.getComment().length() > 0){
                    vehicleJsonObj.put("modelDesc", vehicleInfo.getComment());
                }
                if(vehicleInfo.getDisplacement() != null && vehicleInfo.getDisplacement().length() > 0){
                	
                	// Strips "T"/"t" before parsing; for example, "1.6T" becomes "1.6".
                	String displacementStr = vehicleInfo.getDisplacement().replace("T", "").replace("t", "");
                	try {
                		// Values of 100 or more are taken as needing division by 1000: "1598"
                		// parses to 1598.0, then 1.598, and is sent as "1.598". "1.6" is below 100
                		// and is sent as the stripped string itself, not as a reformatted float.
                		float floatdpt = Float.parseFloat(displacementStr);
                		// Smaller values keep their stripped text unchanged, so formatting such as
                		// trailing zeros is preserved.
                		if (floatdpt >= 100) {
                			floatdpt = floatdpt / 1000; 
                			displacementStr = floatdpt+"";
                		}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}                	
                    // If parsing fails, the inner catch prints the error and the stripped,
                    // unparsed text is still sent.
                    vehicleJsonObj.put("displacement", displacementStr);
                }
                if(vehicleInfo.getLicenseModelCode() != null
                        && vehicleInfo.getLicenseModelCode().length() > 0){
                    vehicleJsonObj.put("licenseModelCode", vehicleInfo.getLicenseModelCode());
                }
                if(vehicleInfo.getTonnage() != null
                        && vehicleInfo.getTonnage().length() > 0){
                    vehicleJsonObj.put("tonnage", vehicleInfo.getTonnage());
                }
                
                // The whole weight is sent under two keys, "wholeWeight" and "totalVehicleWeight",
                // with the same value.
                if(vehicleInfo.getWholeWeight() != null
                        && vehicleInfo.getWholeWeight().length() > 0){
                    vehicleJsonObj.put("wholeWeight",vehicleInfo.getWholeWeight());
                    vehicleJsonObj.put("totalVehicleWeight",vehicleInfo.getWholeWeight());
                }
                
                if(vehicleInfo.getRatedPassenger() != null
                        && vehicleInfo.getRatedPassenger().length() > 0){
                    vehicleJsonObj.put("ratedPassengerCapacity", vehicleInfo.getRatedPassenger());
                }
                // A plate is sent only when it is non-empty and is neither the literal "暂未上牌" nor
                // "{}"; otherwise the key is left out.
                String plateNumber = vehicleInfo.getPlateNumber();
                if(plateNumber != null
                        && plateNumber.length() > 0
                        && !plateNumber.equals("暂未上牌")
                        && !plateNumber.equals("{}")){
                    vehicleJsonObj.put("plateNumber", plateNumber);
                }
                // Registration date, VIN, engine number and the new-vehicle and owner-change
                // fields are always put, with no check.
                vehicleJsonObj.put("firstRegisterDate", vehicleInfo.getFirstRegisterDate());
                vehicleJsonObj.put("vin", vehicleInfo.getVin());
                vehicleJsonObj.put("engineNo", vehicleInfo.getEngineNo());
                
                vehicleJsonObj.put("newVehicleFlag", vehicleInfo.getNewVehicleFlag());
                vehicleJsonObj.put("chgOwnerFlag", vehicleInfo.getChgOwnerFlag());
                vehicleJsonObj.put("chgOwnerDate", vehicleInfo.getChgOwnerDate());

                Log.w("MultiQuote", "@@##vehicleInfo.getUserReplacementValue():"+vehicleInfo.getUserReplacementValue());
                //用户录入的车损险
                vehicleJsonObj.put("userReplacementValue", vehicleInfo.getUserReplacementValue());
            }catch(Exception e){
                // This catch takes any Exception, not just JSONException, raised while filling the
                // vehicle JSON.
                e.printStackTrace();
                // Reports failure to the handler with a null first argument; execution then
                // continues, so the request below is still posted with the partial payload, and
                // the handler may see both this failure and a later response.
                asyncHttpResponseHandler.onFailure(null,"数据有误，请重新提交！");
            }
            
            // Serialized after the try/catch, whether or not the build succeeded.
            String xmlStr = xmlRootParamLine.getXMLValue();
            Log.v("request_data", xmlStr);
            
            //FHBX/multiQuotes/vehicleInfo
            RequestParams params = RequestParamBuilder.getRequestParams();
            ParamLine mhParamLine = new ParamLine("MSM_HEADER");
            mhParamLine.putExtraParam("CmdType", "FHBX");
            mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
            // Header with CmdId vehicleInfo plus the fixed CmdVer/ToKen pair.
            mhParamLine.putExtraParam("CmdId", "vehicleInfo");
            mhParamLine.putExtraParam("CmdVer", "100");
            mhParamLine.putExtraParam("ToKen", "test");
            params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
            ParamLine msmParamLine = new ParamLine("MSM_PARAM");
            msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
            msmParamLine.putExtraParam("content", xmlStr);
            params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
            baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                    asyncHttpResponseHandler);
        }
    }
    
    /** 
     * 设置ownner信息(点击车型，请求车型类同时需要携带车主)
     *  @param multiQuoteId 多方报价编号
     *  @param ownner
     *  @param baseActivity
     *  @param asyncHttpResponseHandler
     */
    public void vehicleInfo(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, String ownner, String plateNum){
        
        // Lighter overload that sends only owner and plate, using the same command as the full
        // vehicleInfo.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储车辆信息
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        //创建 owner jsonObject 对象，用于存储车辆信息
        JSONObject vehicleJsonObj = new JSONObject();
        
        try{
            //将 vehicleJsonObj 插入到 xmlRoot 中
            xmlRoot.put("vehicleInfo", vehicleJsonObj);
            vehicleJsonObj.put("owner", ownner);
            // modelId and modelCode are fixed at "-1" because this overload has no model chosen.
            vehicleJsonObj.put("modelId", "-1");
            vehicleJsonObj.put("modelCode", "-1");
            // Same plate filter as the full overload, except that "{}" is not excluded here.
            if(plateNum != null
                    && plateNum.length() > 0
                    && !plateNum.equals("暂未上牌")){
                // A null or empty plate simply leaves the key out.
                vehicleJsonObj.put("plateNumber", plateNum);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        
        String xmlStr = xmlRootParamLine.getXMLValue();
        Log.v("request_data", xmlStr);
        
        //FHBX/multiQuotes/vehicleInfo
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine mhParamLine = new ParamLine("MSM_HEADER");
        mhParamLine.putExtraParam("CmdType", "FHBX");
        mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
        mhParamLine.putExtraParam("CmdId", "vehicleInfo");
        mhParamLine.putExtraParam("CmdVer", "100");
        mhParamLine.putExtraParam("ToKen", "test");
        params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
        ParamLine msmParamLine = new ParamLine("MSM_PARAM");
        msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
        msmParamLine.putExtraParam("content", xmlStr);
        params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    /** 
     * update TaxPayer
     *  @param multiQuoteId 多方报价编号
     *  @param taxPayer 纳税人
     *  @param baseActivity
     *  @param asyncHttpResponseHandler
     */
    public void taxPayer(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
    		String multiQuoteId, TaxPayer taxPayer){
        // Root for the tax-payer payload.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储纳税人信息
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        JSONObject taxPayerObj = new JSONObject();
        //创建 updateTaxPayer
        RequestParams params = RequestParamBuilder.getRequestParams();
        // With a null taxPayer, neither header nor parameter line is added, yet the post below
        // still goes out carrying only what RequestParamBuilder supplied.
        if(taxPayer != null){
            try{
        		taxPayerObj.put("name", taxPayer.getName());
        		taxPayerObj.put("certNumber", taxPayer.getCertNumber());
        		taxPayerObj.put("certType", taxPayer.getCertType());
        		taxPayerObj.put("taxRegistNo", taxPayer.getTaxRegistNo());
        		// The filled object is attached last, so a JSONException on any earlier put leaves
        		// "taxPayer" out of the root.
        		xmlRoot.put("taxPayer", taxPayerObj);
            }catch(JSONException e){
                e.printStackTrace();
            }
            // Serialized even after a JSON failure, producing a root without the taxPayer object.
            String xmlStr = xmlRootParamLine.getXMLValue();
            Log.v("request_data", xmlStr);
            //FHBX/multiQuotes/updateTaxPayer
            ParamLine mhParamLine = new ParamLine("MSM_HEADER");
            mhParamLine.putExtraParam("CmdType", "FHBX");
            mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
            // Header with CmdId TaxPayer plus the fixed CmdVer/ToKen pair.
            mhParamLine.putExtraParam("CmdId", "TaxPayer");
            mhParamLine.putExtraParam("CmdVer", "100");
            mhParamLine.putExtraParam("ToKen", "test");
            params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
            ParamLine msmParamLine = new ParamLine("MSM_PARAM");
            msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
            // The string concatenation keeps Log.v from receiving a null message when multiQuoteId
            // is null.
            Log.v("multiQuoteId", multiQuoteId+"");
            msmParamLine.putExtraParam("content", xmlStr);
            params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        }
        // This post runs outside the null check and uses the literal tag "updateTaxPayer" rather
        // than TAG.
        baseActivity.getAsyncHttpClient().post("updateTaxPayer", baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    
    /**
     * 判断是否显示添加车船税
     * @param insureConfig
     * @return 是否需要添加纳税人
     */
    public boolean isNeedAddTaxPayer(InsureConfig insureConfig){
    	// Returns false unless a VehicleTax item exists and its maxpay is "1"; a null config or a
    	// null item list gives false.
    	boolean isNeedAdd = false;
    	if(null!=insureConfig){
    		ArrayList<InsureConfig.EnsureItem> intemList = insureConfig.getEnsureItemList();	    	
	    	if(null!=intemList){
	    		InsureConfig.EnsureItem item ;
		    	// Scans in list order; each item before the match must have a non-null code, or
		    	// equals() throws.
		    	for(int i =0 ;i<intemList.size();i++){
		    		item = intemList.get(i);
		    		// The first item whose code is "VehicleTax" decides the result.
		    		if(item.getCode().equals("VehicleTax")){
		    			Log.d(TAG, "代缴车船税" +item.getMaxpay());
		    			// Only the exact string "1" counts; a null maxpay on the matched item
		    			// would throw.
		    			if(item.getMaxpay().equals("1")){
		    				isNeedAdd = true;
		    			}
		    			// Stops at the first VehicleTax item: for items [VehicleTax maxpay "0",
		    			// VehicleTax maxpay "1"] the result is false.
		    			break;
		    		}
		    	}
	    	}
    	}
    	// false is both the default and the result when no VehicleTax item is found.
    	return isNeedAdd;
    }
    
    /** 
     * 保险条款的配置
     *  @param multiQuoteId 多方报价编号
     *  @param insureConfig 险种配置
     *  @param baseActivity
     *  @param asyncHttpResponseHandler
     */
    public void insureConfig(BaseActivity baseActivity, final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
    		String multiQuoteId, InsureConfig insureConfig){
        // Root for the coverage configuration payload.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        //创建 xmlRootParamLine 的 jsonObject 对象，用于存储险种信息
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        JSONObject InsureConfigObj = new JSONObject();
        JSONArray rowList = new JSONArray();
        //创建 保险条款
        RequestParams params = RequestParamBuilder.getRequestParams();
        // Reads the ensureItemList field directly, so it must be non-null whenever insureConfig
        // is. An empty list skips the build, and the bare params are still posted below.
        if(insureConfig!=null&&insureConfig.ensureItemList.size()>0){
            try{
        		for(int i =0;i<insureConfig.ensureItemList.size();i++){
        			InsureConfig.EnsureItem ensureItem = insureConfig.ensureItemList.get(i);
        			JSONObject rowobj = new JSONObject();
        			// Each item becomes {"row": {...}}; "coverage" takes the same maxpay value as
        			// "maxpay".
        			JSONObject row = new JSONObject()
        					.put("code", ensureItem.getCode())
        					.put("maxpay", ensureItem.getMaxpay())
        					.put("name", ensureItem.getName())
        					.put("coverage", ensureItem.getMaxpay())
        					.put("selectedOption", ensureItem.getSelectedOption())
        					.put("extra", ensureItem.getExtra());
        			rowobj.put("row", row);
        			rowList.put(rowobj);
        		}
        		// The user remark is sent as one remark entry with the fixed code
        		// "insureConfigRemark001", its text passed through BCConvert.bj2qj.
        		JSONObject rowComment = new JSONObject()
        		.put("code", "insureConfigRemark001")
    			.put("value",BCConvert.bj2qj(insureConfig.getUserRemark()));
        		JSONObject remark = new JSONObject().put("remark", rowComment);
        		// The remarks and the item list go inside one insureConfig object, which is
        		// attached to the root last.
        		InsureConfigObj.put("remarks", remark);
        		InsureConfigObj.put("ensureItemList", rowList);
        		xmlRoot.put("insureConfig", InsureConfigObj);
            }catch(JSONException e){
                e.printStackTrace();
            }
            
            // Serialized even after a JSON failure; in that case the root may lack "insureConfig".
            String xmlStr = xmlRootParamLine.getXMLValue();
            Log.v("request_data", xmlStr);
            //FHBX/multiQuotes/InsureConfig
            ParamLine mhParamLine = new ParamLine("MSM_HEADER");
            mhParamLine.putExtraParam("CmdType", "FHBX");
            mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
            // Header with CmdId InsureConfig and no CmdVer/ToKen.
            mhParamLine.putExtraParam("CmdId", "InsureConfig");
            params.put(mhParamLine.getKey(),mhParamLine.getNameValuePairValue());
            ParamLine msmParamLine = new ParamLine("MSM_PARAM");
            msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
            msmParamLine.putExtraParam("content", xmlStr);
            params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        }
        // Posts whether or not the config passed the check above, in which case only the builder's
        // base params are sent.
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }
    
	/**
	 * Plain key/name/value/type holder for the entries that quoteItems sends; its fields are
	 * public and can also be set through the accessors.
	 */
	public static class QuoteItem {
		/**
		 * Used as the row's "key"; insureDevice sets only key, type and value, so name stays null
		 * and is left out of the JSON.
		 */
		public String key;
		public String name;
		public String value;
		public String type;
		/**
		 * @return the key
		 */
		public String getKey() {
			return key;
		}
		/**
		 * @param key the key to set
		 */
		public void setKey(String key) {
			this.key = key;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}
		/**
		 * @param value the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}
		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}
		/**
		 * @param type the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}
		
	}

    /** 
     * 上报报价项
     * @param multiQuoteId
     * @param baseActivity
     * @param asyncHttpResponseHandler
     * @param quoteItems 报价项列表
     */
    public void quoteItems(BaseActivity baseActivity,final AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId, List<QuoteItem> quoteItems) {
        // Root for the quote-item payload.
        ParamLine xmlRootParamLine = new ParamLine("XML");
        // This is the only method that turns the root line's TransHtml setting off before
        // serializing, and the change applies to this root only.
        xmlRootParamLine.setTransHtml(false);
        // 创建 xmlRootParamLine 的 jsonObject 对象，用于存储报价项
        JSONObject xmlRoot = xmlRootParamLine.getJSONObject();
        JSONArray rowList = new JSONArray();
        RequestParams params = RequestParamBuilder.getRequestParams();
        // A null or empty list skips the build, and the post at the end still goes out with only
        // the builder's base params.
        if (quoteItems != null && quoteItems.size() > 0) {
            try {
                for (int i = 0; i < quoteItems.size(); i++) {
                    QuoteItem quoteItem = quoteItems.get(i);
                    JSONObject rowobj = new JSONObject();
                    // Each item becomes {"row": {key, name, type, value}} in list order; duplicate
                    // keys are sent as separate rows.
                    JSONObject row = new JSONObject()
                    .put("key", quoteItem.getKey())
                    .put("name", quoteItem.getName())
                    .put("type", quoteItem.getType())
                    .put("value", quoteItem.getValue());
                    rowobj.put("row", row);
                    rowList.put(rowobj);
                }
                // The array is attached after the loop, so a JSONException partway through leaves
                // "quoteItems" missing from the root.
                xmlRoot.put("quoteItems", rowList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String xmlStr = xmlRootParamLine.getXMLValue();
            Log.v("request_data", xmlStr);
            // FHBX/multiQuotes/RecentInsure
            ParamLine mhParamLine = new ParamLine("MSM_HEADER");
            mhParamLine.putExtraParam("CmdType", "FHBX");
            mhParamLine.putExtraParam("CmdModule", "MULTIQUOTES");
            // Posts under CmdId RecentInsure, the same CmdId recentInsure uses; the root key
            // "quoteItems" is what separates the payloads.
            mhParamLine.putExtraParam("CmdId", "RecentInsure");
            params.put(mhParamLine.getKey(), mhParamLine.getNameValuePairValue());
            ParamLine msmParamLine = new ParamLine("MSM_PARAM");
            msmParamLine.putExtraParam("multiQuoteId", multiQuoteId);
            String content = xmlStr;
            try {
                // Encodes to UTF-8 and decodes again; for well-formed text the result equals
                // xmlStr, and if the call throws, content keeps the original string.
                content = new String(xmlStr.getBytes("UTF-8"), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            msmParamLine.putExtraParam("content", content);
            params.put(msmParamLine.getKey(), msmParamLine.getNameValuePairValue());
        }
        // Runs outside the non-empty check, so even an empty list produces a request.
        baseActivity.getAsyncHttpClient().post(TAG, baseActivity.getServerURL(), params,
                asyncHttpResponseHandler);
    }

    /**
     * Collects device and search details as QuoteItem entries and sends them through quoteItems in
     * one request. The common-device flag, IMEI and platform entries are always sent. The
     * duplication, business-office, cloud-search company and last-config entries are added only
     * when their argument is neither null nor empty, so with only isCopy set the list has four
     * items.
     */
    public void insureDevice(BaseActivity baseActivity, AsyncAbsHttpResponseHandler asyncHttpResponseHandler,
            String multiQuoteId,String CommonDevice, String imei,String cloudSearchCompany,String lastInsureConfig,String providerOrgJSON, String isCopy) {
        
        List<QuoteItem> quoteItems = new ArrayList<QuoteItem>();
        QuoteItem QuoteItem = new QuoteItem();
        // The common-device value is added even when CommonDevice is null.
        QuoteItem.setKey("other.insureWithCommonDevice");
        // This first entry's type is lowercase "string"; the others use "String", and the strings
        // are sent exactly as given.
        QuoteItem.setType("string");
        QuoteItem.setValue(CommonDevice);
        quoteItems.add(QuoteItem);
        QuoteItem = new QuoteItem();
        QuoteItem.setKey("other.device.imei");
        // The IMEI is added even when it is null, in which case its "value" key is left out of the
        // row.
        QuoteItem.setType("String");
        QuoteItem.setValue(imei);
        quoteItems.add(QuoteItem);
        QuoteItem = new QuoteItem();
        QuoteItem.setKey("other.device.platform");
        QuoteItem.setType("String");
        // The platform value is fixed to "android".
        QuoteItem.setValue("android");
        quoteItems.add(QuoteItem);
		// TextUtils.isEmpty treats null and "" alike, so either one leaves the entry out.
		if (!TextUtils.isEmpty(isCopy)) {
			QuoteItem = new QuoteItem();
			QuoteItem.setKey("other.duplication");
			QuoteItem.setType("String");
			QuoteItem.setValue(isCopy);
			quoteItems.add(QuoteItem);
		}
	    // The business-office JSON string is passed as one value; it is not parsed here.
	    if (!TextUtils.isEmpty(providerOrgJSON)) {
	        QuoteItem = new QuoteItem();
            QuoteItem.setKey("other.enquiryBusinessOffices");
            QuoteItem.setType("String");
            QuoteItem.setValue(providerOrgJSON);
            quoteItems.add(QuoteItem);
	    }
        if (!TextUtils.isEmpty(cloudSearchCompany)) {
            QuoteItem = new QuoteItem();
            QuoteItem.setKey("other.cloudSearch.company");
            QuoteItem.setType("String");
            QuoteItem.setValue(cloudSearchCompany);
            quoteItems.add(QuoteItem);
        }
        if (!TextUtils.isEmpty(lastInsureConfig)) {
            QuoteItem = new QuoteItem();
            QuoteItem.setKey("other.cloudSearch.lastInsureConfig");
            QuoteItem.setType("String");
            QuoteItem.setValue(lastInsureConfig);
            quoteItems.add(QuoteItem);
        }
        // The items keep the order they were added in; quoteItems posts them even if every
        // optional argument was empty.
        quoteItems(baseActivity, asyncHttpResponseHandler, multiQuoteId, quoteItems);
    }
    
    /**
     * Returns a fixed name for this request helper, independent of TAG.
     */
    @Override
    public String getName() {
        return "MultiQuoteRequest";
    }
    
    
   
}
