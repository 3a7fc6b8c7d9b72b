/*
 * Runs a vehicle lookup for an insurance entry flow and routes the user to the next page. start
 * builds a request body for the process type and calls requestVehicle to launch the query. For
 * INSURE_2, that handler asks requestRobot for registered robots and may show a company dialog
 * whose callback fetches a robot result; every other route opens page 3 through the start
 * listener. Each route sets mQueryType, which restart reads to re-run the CRM query, re-poll the
 * robot query with the saved mQueryReqContent, or only report onStart. The re-query handlers pass
 * results to handleVehicle, which stores a QueryCar with its timing and shows or closes the shared
 * mQueryResultDialog.
 */
package com.draberia.aep.zhanye.process;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.altalix.utils.InsureProcessUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.QueryCar;
import com.draberia.aep.bean.RegisteredRobot;
import com.draberia.aep.dialog.CarInsuredDialog;
import com.draberia.aep.dialog.CarInsuredResultDialog;
import com.draberia.aep.request.OtherRequest;
import com.draberia.aep.request.QueryCarRequest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.AEPApplication;
import com.draberia.implRespHandler.JSONMessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONException;

public class QueryCarUtils2 {

    /**
     * Log tag, also passed as the tag argument of showWaitingDialog.
     */
    private static final String tag = QueryCarUtils2.class.getSimpleName();
    BaseActivity mContext;
    /**
     * Company-choice dialog created in requestRobot when robots are registered and the launch
     * returned items.
     */
    CarInsuredDialog dialog = null;
    /**
     * Progress dialog shown by requestVehicle's onStart for a result fetch (getQueryResult true)
     * and dismissed in its onFinish if still showing.
     */
    CarInsuredResultDialog mCarDialog = null;
    /**
     * First-pass listener, set by start or setIQueryCarListner and called from requestVehicle,
     * requestRobot (through ignoreQueryProcess), requestCarInfo and the company-dialog callback.
     */
    IQueryCarListner mStartListner;
    /**
     * Restart listener, replaced on every restart call and used by the CRM and robot re-query
     * handlers and by handleVehicle.
     */
    IQueryCarListner mReStartListner;
    String mPlateNumber;
    String mCarOwnerName;
    /**
     * Holds the type passed to start; the launch handler in requestVehicle goes on to requestRobot
     * only when it equals INSURE_2.
     */
    private int mProcessType;

    public final static int INSURE_1 = 1;
    public final static int INSURE_2 = 2 ;
    public final static int BEIJING = 3 ;

    /**
     * Starts at 0, so a restart before any handler has set it only reports onStart; the response
     * handlers set it to QUERY_CRM, QUERY_ROBOT or QUERY_NO_RESTART.
     */
    int mQueryType ; //0:查询启动失败 1：精灵查询启动成功  2. CRM查询启动成功
    public final static int QUERY_NO_RESTART = 0; // 手动
    public final static int QUERY_ROBOT= 1; // 精灵
    public final static int QUERY_CRM= 2; // CRM

    /**
     * Shares the value 0 with QUERY_NO_RESTART, so mQueryType cannot tell the two apart.
     */
    public final static int QUERY_LAUCH_FAIL = 0; // 查询启动失败

    /**
     * Seconds and summary text for the success dialog, filled by handleVehicle;
     * showQueryResultDialog turns null values into empty strings.
     */
    private String mQueryTime;
    private String mQueryResult;
    /**
     * Set from result items in handleVehicle and returned by getQueryCarResult; stays null until a
     * re-query returns items.
     */
    private QueryCar mCarQueryResult; // 车管家查询存储数据

    /**
     * showQueryResultDialog closes the previous dialog before creating the next, so this field
     * holds one at a time.
     */
    CarInsuredResultDialog mQueryResultDialog; //查询二次调用时候的提示框

    /**
     * requestVehicle sets it to the body of a result fetch and clears it for a launch;
     * requestVehicleQuery resends it, falling back to a plate-only body when empty.
     */
    String mQueryReqContent; // 查询精灵，二次查询的时候需要调用

    // 查询精灵，CRM 返回结果UI

    public final static int TYPE_QUERY_RESULT_DLG_LANUCH_QUERY = 1;
    /**
     * showType values for showQueryResultDialog: TIME_OUT builds a cancelable dialog whose second
     * button re-runs requestVehicleQuery, while FAILURE and SUCCESS post a delayed handler message
     * after showing.
     */
    public final static int TYPE_QUERY_RESULT_DLG_SUCCESS = 2;
    public final static int TYPE_QUERY_RESULT_DLG_FAILURE = 3;
    public final static int TYPE_QUERY_RESULT_DLG_TIME_OUT = 4;

    /**
     * Keeps the activity used for preferences, dialogs, toasts, its handler and the application
     * object; nothing is requested until start or requestCarInfo is called.
     */
    public QueryCarUtils2(BaseActivity context) {
        mContext = context;
    }

    /**
     * Replaces only the first-pass listener; start overwrites it again with its own argument.
     */
    public void setIQueryCarListner(IQueryCarListner listner) {
        mStartListner = listner;
    }


    // 起点
    public void start(String carOwnerName,String plateNumber,int type,IQueryCarListner listner){
        mCarOwnerName = carOwnerName;  //车主姓名
        mPlateNumber = plateNumber;  // 车牌号
        mProcessType = type; //2.0 1.0 北京
        mStartListner = listner;  // 开始查询回调
        // INSURE_1 and INSURE_2 both launch with the CRM body (plate, owner name and a crm querier
        // entry); BEIJING launches with the same body minus the querier entry. Passing false marks
        // a launch, so requestVehicle clears mQueryReqContent.
        if(type == INSURE_1){ // 1.0
            requestVehicle(getCRMParam(),false);
        }
        else if(type == INSURE_2){ // 2.0
            requestVehicle(getCRMParam(),false);
        }
        else if(type == BEIJING){ // 北京
            requestVehicle(getBeijingCRMParam(),false);
        }
        else{
            // Any other type skips the lookup: the listener gets onStart and then
            // switchNextPager(-1), and mQueryType keeps whatever value it had.
            if(mStartListner != null){
                mStartListner.onStart();
                mStartListner.switchNextPager(-1);  //不走查询流程
            }
        }
    }

    // 重新开始
    public void restart(IQueryCarListner iQueryCarListner){
        // Stored before branching because the re-query handlers and handleVehicle call
        // mReStartListner, not the start listener.
        mReStartListner = iQueryCarListner;
        // The value left by the first pass picks the branch; for example after the company dialog
        // callback with type 2 it is QUERY_ROBOT, so the robot query is polled again.
        if(mQueryType == QUERY_CRM){
            restartRequestCRMQuery(); // CRM
        }else if(mQueryType == QUERY_ROBOT)
            requestVehicleQuery(); // 精灵
        else{
            // With nothing to redo, onStart is posted to the activity's handler rather than called
            // inline, so it runs on a later turn of that handler's loop.
            mContext.hander.post(new Runnable() {
                @Override
                public void run() {
                    if(mReStartListner != null){
                        mReStartListner.onStart();
                    }
                }
            });
        }
    }


    /**
     * Separate owner and vehicle lookup that sends username and eid from the activity's shared
     * preferences, or empty strings when they are absent, with the given owner name and plate.
     */
    public void requestCarInfo(String carowerName,String plateNumber){
        SharedPreferences pre = mContext.getAEPSharedPreferences();
        String userName = pre.getString("username", "");
        String eid = pre.getString("eid", "");

        JSONMessageHandler handler = new JSONMessageHandler() {

            @Override
            public void onSuccess(org.json.JSONObject response) {
                try {
                    Log.v(tag,"@@##请求的车型车主数据：" + response.toString());
                    // Code 0 hands Body.vehicleInfo to the start listener's onSuccess; any other
                    // code shows the response Text in a dialog, and a JSON error is only printed.
                    if(response.getInt("Code") == 0){
                        org.json.JSONObject vehilce = response.getJSONObject("Body").getJSONObject("vehicleInfo");
                        mStartListner.onSuccess(vehilce);
                        if(vehilce.has("quoteInfo")){
                            Log.v(tag,"@@##" + vehilce.getJSONObject("quoteInfo").toString());
                        }
                    }
                    else {
                        mContext.showDialog(response.getString("Text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mContext.showWaitingDialog("正在查询车主信息...",
                        "正在查询车主信息...", tag);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mContext.dismissWaitingDialog();

            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(tag, "onFailure: " + content);
                mContext.dismissWaitingDialog();
                // Failure closes the waiting dialog here as well as in onFinish, then forwards
                // error and content to the start listener.
                mStartListner.onFailure(error,content);

            }
        };
        OtherRequest.getInstance().requestCarInfo(mContext, handler, userName, eid, carowerName, plateNumber);
    }

    /**
     * 请求所有组件
     */
    private void requestRobot(final QueryCar queryCar) {
        // Asks for the robots registered for mPlateNumber. Status 1 is parsed into RegisteredRobot
        // with fastjson; any other status, an exception while handling, or a network failure ends
        // in ignoreQueryProcess, which marks the flow manual and opens page 3.
        QueryCarRequest req = new QueryCarRequest(mContext);
        AsyncAbsHttpResponseHandler handler = new JSONMessageHandler() {
            @Override
            public void onSuccess(org.json.JSONObject response) {
                try {
                    Log.d(tag, "@@所有的注册精灵: " + response.toString());
                    List<String > comIds = new ArrayList<String>(); // 往年投保过的公司ID
                    int status = response.getInt("status");
                    if(status == 1){

                        RegisteredRobot regrobot = JSONObject.parseObject(response.toString(),RegisteredRobot.class);

                        // A matching registered robot for a prior-year company id calls the
                        // callback with type 0 and a null bundle. That marks the flow manual and
                        // switches to page 3. The dialog below is then skipped.
                        if(queryCar != null){
                            String comId = queryCar.getLastComIds();
                            if(!TextUtils.isEmpty(comId)){
                                // Splits the comma-separated ids, so "A,B" gives [A, B];
                                // StringTokenizer skips empty tokens, so "A,,B" also gives two
                                // ids.
                                StringTokenizer st = new StringTokenizer(comId,",");
                                while(st.hasMoreTokens()){
                                    comIds.add(st.nextToken());
                                }
                                Log.d(tag,"往年投保公司id = " + comIds.toString());
                                RegisteredRobot.RegAbilities abilitie=  compareComId(regrobot,comIds);
                                if(abilitie != null) {
                                    mCarInsuredInterface.onSetInsuredBundleResult(0, null); // 客户已经在同一个公司续投保直接进入下一个页面
                                    return;
                                }
                            }
                        }

                        // The company dialog is shown only when at least one robot is registered
                        // and the launch returned items (queryCar not null); otherwise the flow
                        // drops to manual entry.
                        ArrayList<RegisteredRobot.RegAbilities> robots  = regrobot.getResult().getRegAbilities(); //所有注册精灵公司
                        if (robots != null && robots.size() >0 && queryCar != null) {
                            try {
                                dialog = new CarInsuredDialog(mContext, robots, mCarInsuredInterface,queryCar);
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else{
                            ignoreQueryProcess();
                        }
                    }else{ // 精灵查询没有返回数据
                        ignoreQueryProcess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ignoreQueryProcess();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mContext.dismissWaitingDialog();

            }

            @Override
            public void onFailure(Throwable error, String content) {
                mContext.dismissWaitingDialog();
                Log.e(tag, "onFailure:" + content);
                mContext.showToast("查询失败了！");
                ignoreQueryProcess();
            }
        };
        // The body carries only the plate under items, and reqId is sent empty.
        String reqId = "";
        String content = "{\"items\": {\"car.specific.license\": \"" + mPlateNumber
                + "\"}}";
        Log.d(tag,"content:"+content);
        req.queryRegisteredRobot(mContext, handler, reqId, content);
    }

    /**
     * Returns the first registered ability whose shipper id equals a prior-year id, checking ids
     * in list order, so an earlier id wins; null when nothing matches or comIds is empty. A null
     * ability list throws, which the caller's catch turns into ignoreQueryProcess.
     */
    private RegisteredRobot.RegAbilities compareComId(RegisteredRobot regisgroupt, List<String> comIds) {
        RegisteredRobot.RegAbilities abilities1 = null;
        for( String id: comIds){
            ArrayList<RegisteredRobot.RegAbilities> abilities = regisgroupt.getResult().getRegAbilities();
            for(RegisteredRobot.RegAbilities abilities2:abilities){
                if(id.equals(abilities2.getShipperId())){
                    return abilities2;
                }
            }
        }
        return abilities1;
    }

    /**
     * Callback from the company dialog, also called directly by requestRobot with type 0 and a
     * null bundle. It builds an items map of plate and owner name plus fields chosen by type, and
     * for a positive type launches a robot result fetch with that body.
     */
    CarInsuredDialog.CarInsuredInterface mCarInsuredInterface = new CarInsuredDialog.CarInsuredInterface() {
        @Override
        public void onSetInsuredBundleResult(int type,Bundle bundle) {
            try {
                Map<String, Object> content = new HashMap<String, Object>();
                Map<String, String> item = new HashMap<String, String>();
                item.put("car.specific.license",mPlateNumber);
                item.put("car.owner.name",mCarOwnerName);

                // Types 2 and 3 add a previous policy number, 4 adds engine number and VIN, 5 adds
                // the plate type, and 11 copies every bundle key; any other type adds nothing
                // here.
                switch (type) {
                    case 2: // 商业险投保单号
                        item.put("application.commercial.lastPoliceyNum",bundle.getString("bill"));
                        break;
                    case 3: // 交强险投保单号
                        item.put("application.compulsory.lastPoliceyNum",bundle.getString("bill"));
                        break;
                    case 4: // 发动机号和车架号
                        item.put("car.specific.engineNum",bundle.getString("bunch1"));
                        item.put("car.specific.vin",bundle.getString("bunch2"));
                        break;
                    case 5: // 车牌类型
                        item.put("car.specific.licenseType",bundle.getString("type"));
                        break;
                    case 11:
                    {
                        Set<String> keys = bundle.keySet();
                        for(String key:keys){
                            String value = bundle.getString(key);
                            if("car.specific.engineNum".equals(key) || "car.specific.vin".equals(key)){
                                // Engine number and VIN are upper-cased, so {car.specific.vin:
                                // abc} is sent as ABC. If either maps to null, toUpperCase throws
                                // and the outer catch ends the callback before any request or page
                                // switch.
                                value = value.toUpperCase();
                            }
                            item.put(key,value);
                        }
                        break;
                    }
                    default:
                        break;
                }

                Log.d(tag,"CarInsuredInterface:  type" + type);
                // Any positive type, including ones the switch ignores such as 1, reads company
                // from the bundle for the robot querier entry, so the bundle must not be null
                // then; type 0 or below only marks the flow manual.
                if(type > 0){
                    String shipperType = String.format("shipperType=robot,id=%s,timespan=10;", bundle.getString("company")); // 精灵模式
                    item.put("other.start.querier", shipperType); // 精灵模式
                    content.put("items", item);
                    JSONObject contentJson = new JSONObject(content);
                    mQueryType = QUERY_ROBOT;
                    // true makes this a result fetch: requestVehicle keeps the body in
                    // mQueryReqContent for later restarts and shows the progress dialog instead of
                    // the waiting dialog.
                    requestVehicle(contentJson.toJSONString(), true);//精灵二次查询
                }else{
                    mQueryType = QUERY_NO_RESTART;
                }
                // Runs on both branches as soon as requestVehicle returns, so page 3 opens without
                // waiting for the fetch response.
                mStartListner.switchNextPager(3); //直接进入录入页面
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    } ;

    /**
     * @param getQueryResult false 代表启动查询,true 代表获取查询结果
     */
    public void requestVehicle(String content, final boolean getQueryResult) {
        // Shared by the first-pass launch and the robot result fetch. For a launch, a status 1
        // response with result is saved in ZZBConfig under QueryCar and passed to the start
        // listener, and its items become a QueryCar passed to onResult.
        QueryCarRequest req = new QueryCarRequest(mContext);
        AsyncAbsHttpResponseHandler handler = new JSONMessageHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                mContext.dismissWaitingDialog();
                if(mCarDialog!=null&&mCarDialog.isShowing()){
                    mCarDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart reaches the start listener in both modes, so the fetch started by the
                // dialog callback triggers it too.
                if(mStartListner != null){
                    mStartListner.onStart();
                }
                if(!getQueryResult){
                    mContext.showWaitingDialog("正在查询信息中......",
                            "", tag);
                }else{
                    mCarDialog = new CarInsuredResultDialog(mContext, "",
                            "云查询开始！\n\r请先填写保险配置", CarInsuredResultDialog.ICON_FINDING);
                    mCarDialog.show();
                }
            }

            @Override
            public void onSuccess(org.json.JSONObject response) {
                Log.w(tag, "@@##onSuccess:" + response.toString());
                // Each success first removes bj_quoteInfo and sets bj_flag to "false" on the
                // application, in both modes.
                AEPApplication application = (AEPApplication)mContext.getApplication();
                application.remove("bj_quoteInfo");
                application.putObject("bj_flag", "false");
                QueryCar queryCar = null;
                try {
                    // A result fetch does nothing more on success: the response is only logged and
                    // its progress dialog closes in onFinish.
                    if(!getQueryResult){ // 启动查询
                        Log.d(tag,"北京流程测试: "+response.toString());
                        int status = response.getInt("status");
                        boolean requireIsFull = false;
                        if(status == 1 && response.has("result")){
                            org.json.JSONObject result = response.getJSONObject("result");
                            ZZBConfig.getInstance().put("QueryCar",result.toString());
                            if(mStartListner != null){
                                mStartListner.onSuccess(result);
                            }
                            if(result.has("items")){
                                org.json.JSONObject items = result.getJSONObject("items");
                                queryCar = new QueryCar(items);
                                if(mStartListner != null){
                                    mStartListner.onResult(queryCar); // 在精灵提交，校验前调用
                                }
                            }
                            if(result.has("requireIsFull")){
                                requireIsFull = result.getBoolean("requireIsFull");
                            }
                        }
                        // requireIsFull true goes to page 3 as manual; otherwise INSURE_2 asks for
                        // robots with the parsed QueryCar, which may be null, and other types mark
                        // the flow CRM and open page 3. A non-1 status leaves requireIsFull false,
                        // so status 0 under INSURE_1 still sets QUERY_CRM.
                        if(requireIsFull){ // 非精灵流程，直接进入输入页面
                            mQueryType = QUERY_NO_RESTART;
                            if(mStartListner != null){
                                mStartListner.switchNextPager(3);
                            }
                        } else {
                            if(!getQueryResult && mProcessType== INSURE_2){ // 2.0
                                requestRobot(queryCar);
                            } else {
                                mQueryType = QUERY_CRM;
                                if(mStartListner != null){
                                    mStartListner.switchNextPager(3);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(!getQueryResult && mProcessType==INSURE_2){ // 2.0
                        requestRobot(queryCar);
                    } else {
                        mQueryType = QUERY_CRM;
                        if(mStartListner != null){
                            mStartListner.switchNextPager(3);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.w(tag, "@@##onFailure:" + content);
                mContext.dismissWaitingDialog();
                if(content != null){
                    mContext.showToast(content);
                }
                // A network failure in either mode marks the flow manual and opens page 3; the
                // start listener is called here without a null check, so it must be set.
                mQueryType = QUERY_NO_RESTART;
                mStartListner.switchNextPager(3);
            }
        };
        Log.d(tag,"@@##content:" + content);
        // Only a result fetch keeps its body; a launch clears it so requestVehicleQuery will fall
        // back to a plate-only body.
        if(getQueryResult){
            mQueryReqContent = content;
        }
        else{
            mQueryReqContent = null;
        }
        // The last argument is null here, while restartRequestCRMQuery passes "5000" in the same
        // slot.
        req.requestQueryCar(mContext, handler, "", content, getQueryResult,null);
    }

    /**
     * Returns the QueryCar from the latest handleVehicle call that had items; launch responses
     * build only a local QueryCar and never set this.
     */
    public QueryCar getQueryCarResult(){
        return mCarQueryResult ;
    }

    /**
     * 精灵二次查询
     */
    private void requestVehicleQuery() {
        // Resends the saved robot query body through requestQueryCar2_0 and shows the launch
        // dialog on start. Status 1 passes result to the restart listener and to handleVehicle in
        // robot mode; other statuses and network failures show the failure dialog.
        QueryCarRequest req = new QueryCarRequest(mContext);
        AsyncAbsHttpResponseHandler handler = new JSONMessageHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                mContext.dismissWaitingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                if(mReStartListner != null){
                    mReStartListner.onStart();
                }
                showQueryResultDialog(QueryCarUtils2.TYPE_QUERY_RESULT_DLG_LANUCH_QUERY);
            }

            @Override
            public void onSuccess(org.json.JSONObject response) {
                try {
                    Log.d(tag, "@@##二次查询精灵:" + response.toString());
                    // A response without status returns here, leaving the launch dialog open,
                    // since onFinish only closes the waiting dialog.
                    if (!response.has("status")) {
                        return;
                    }

                    int status = response.getInt("status");
                    if (status == 1) {
                        org.json.JSONObject resultObj = response.getJSONObject("result");
                        boolean isFinished = false;
                        if(resultObj.has("status")){
                            org.json.JSONObject statusJSON = resultObj.optJSONObject("status");
                            if(statusJSON.has("isFinished")){
                                isFinished = statusJSON.optBoolean("isFinished");
                            }
                        }

                        if(mReStartListner != null){
                            mReStartListner.onSuccess(resultObj);
                        }
                        // The launch dialog closes before handleVehicle, which in robot mode then
                        // shows the success dialog when result has a status.
                        dissmissQueryResultDialog(); // 关闭弹出框
                        handleVehicle(resultObj,true);
                    } else {
                        showQueryResultDialog(QueryCarUtils2.TYPE_QUERY_RESULT_DLG_FAILURE); //显示未查到
                    }
                } catch (JSONException e) {
                    // A JSON error only closes the dialog, unlike a non-1 status, which shows the
                    // failure dialog.
                    dissmissQueryResultDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showQueryResultDialog(QueryCarUtils2.TYPE_QUERY_RESULT_DLG_FAILURE);
            }
        };
        String reqId = null;
        // For plate P the fallback body is {"items": {"car.specific.license": "P"}}, and it is
        // saved for later calls.
        if(TextUtils.isEmpty(mQueryReqContent)){
            mQueryReqContent = "{\"items\": {\"car.specific.license\": \""
                    + mPlateNumber + "\"}}";
        }
        String content = mQueryReqContent;
        Log.v(tag, "content:" + content);
        req.requestQueryCar2_0(mContext, handler, reqId, content, false);
    }

    /**
     * 启动查询CRM
     */
    private void restartRequestCRMQuery() {
        // Re-launches the CRM query with a fresh body and the same launch dialog. Status 1 goes to
        // the restart listener and handleVehicle in CRM mode, which closes the dialog; another
        // status just closes it; a network failure shows the failure dialog.
        QueryCarRequest req = new QueryCarRequest(mContext);
        AsyncAbsHttpResponseHandler handler = new JSONMessageHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                mContext.dismissWaitingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                if(mReStartListner != null){
                    mReStartListner.onStart();
                }
                showQueryResultDialog(QueryCarUtils2.TYPE_QUERY_RESULT_DLG_LANUCH_QUERY);
            }

            @Override
            public void onSuccess(org.json.JSONObject response) {
                try {
                    Log.d(tag, "@@##requestCRMQuery" + response.toString());
                    if (!response.has("status")) {
                        return;
                    }

                    int status = response.getInt("status");
                    if (status == 1) {
                        org.json.JSONObject resultObj = response.getJSONObject("result");
                        if(mReStartListner != null){
                            mReStartListner.onSuccess(resultObj);
                        }
                        handleVehicle(resultObj,false);
                    } else {
                        dissmissQueryResultDialog();
                    }
                } catch (JSONException e) {
                    dissmissQueryResultDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showQueryResultDialog(QueryCarUtils2.TYPE_QUERY_RESULT_DLG_FAILURE);
            }
        };

        String reqId = "";
        String content=null;
        // The body follows InsureProcessUtils.isInsure2_0, not mProcessType: true gives the CRM
        // body with its querier entry, false gives the Beijing body without it.
        if(InsureProcessUtils.isInsure2_0()){
            content = getCRMParam();
        }  else {
            content =  getBeijingCRMParam();
        }
        Log.w("requestQueryCar", "@@##requestQueryCar:" + content);
        req.requestQueryCar(mContext, handler, reqId, content, false,"5000");
    }

    /**
     * Reads queryTime (default "20"), stores items as mCarQueryResult, reports it to the restart
     * listener and records the summary. Robot mode then shows the success dialog and CRM mode
     * closes the dialog; a null result or one without status only closes it. A status that is not
     * an object throws to the caller.
     */
    private void handleVehicle(org.json.JSONObject resultObj,boolean isQuerySpirit) throws JSONException {
        String queryTime = "20";
        if(resultObj != null){
            if(resultObj.has("queryTime")){
                queryTime = resultObj.getString("queryTime");
            }
            if(resultObj.has("status")){
                org.json.JSONObject statusObj = resultObj.getJSONObject("status");
                if(resultObj.has("items")){
                    org.json.JSONObject itemObj = resultObj.getJSONObject("items");
                    // Replaced only when items are present, so a result without items keeps the
                    // previous QueryCar for the summary while onResult is skipped.
                    mCarQueryResult = new QueryCar(itemObj);
                }
                boolean isFinished = false;
                if(statusObj.has("isFinished")){
                    isFinished = statusObj.getBoolean("isFinished");
                }
                // The finished and unfinished branches differ only in the time: with queryTime
                // "12", isFinished true records 12 seconds, while false records "20".
                if(isFinished){ // 精灵查询完毕，存储返回数据，并做出后续操作
                    if(resultObj.has("items") && mCarQueryResult != null&& mReStartListner != null){
                        mReStartListner.onResult(mCarQueryResult);
                    }
                    mQueryTime = queryTime;
                    mQueryResult = mCarQueryResult != null ? mCarQueryResult.getQueryInfo() : null;
                    if(isQuerySpirit){
                        showQueryResultDialog(QueryCarUtils2.TYPE_QUERY_RESULT_DLG_SUCCESS);
                    }
                    else{
                        dissmissQueryResultDialog();
                    }
                }
                else{
                    if(resultObj.has("items") && mCarQueryResult != null&& mReStartListner != null){
                        mReStartListner.onResult(mCarQueryResult);
                    }
                    mQueryTime = "20";
                    mQueryResult = mCarQueryResult != null ? mCarQueryResult.getQueryInfo() : null;
                    Log.d(tag, "查询未完成，继续查询");
                    if(isQuerySpirit){
                        showQueryResultDialog(QueryCarUtils2.TYPE_QUERY_RESULT_DLG_SUCCESS);
                    }
                    else{
                        dissmissQueryResultDialog();
                    }
                }
                return;
            }
        }
        dissmissQueryResultDialog();
    }


    /**
     * 精灵查询 结果
     * @param showType 显示类型
     */
    private void showQueryResultDialog(int showType) {
        // Closes the current dialog first. A showType outside the four constants leaves no dialog;
        // the launch dialog ignores back and outside touches, while the time-out dialog allows
        // both.
        dissmissQueryResultDialog();
        try{
            if(showType == QueryCarUtils2.TYPE_QUERY_RESULT_DLG_LANUCH_QUERY){
                mQueryResultDialog = new CarInsuredResultDialog(mContext, "",
                        "努力查询车辆信息中......\r\n估计用时15秒", CarInsuredResultDialog.ICON_FINDING);
                mQueryResultDialog.setCanceledOnTouchOutside(false);
                mQueryResultDialog.setCancelable(false);
                mQueryResultDialog.show();
            }else if(showType == QueryCarUtils2.TYPE_QUERY_RESULT_DLG_TIME_OUT){
                mQueryResultDialog = new CarInsuredResultDialog(mContext, "",
                        "很遗憾，暂时查询不到车辆信息。\r\n请稍后再试或者手动录入。", CarInsuredResultDialog.ICON_FAIL,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mQueryResultDialog != null && mQueryResultDialog.isShowing())
                            mQueryResultDialog.dismiss();

                    }
                },new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry re-runs the robot query, whose onStart replaces this dialog with
                        // the launch dialog.
                        requestVehicleQuery();
                    }
                });
                mQueryResultDialog.setCanceledOnTouchOutside(true);
                mQueryResultDialog.setCancelable(true);
                mQueryResultDialog.show();
            }else if(showType == QueryCarUtils2.TYPE_QUERY_RESULT_DLG_FAILURE){
                mQueryResultDialog = new CarInsuredResultDialog(mContext, "",
                        "很遗憾，无法查询到车辆信息，请手动录入。", CarInsuredResultDialog.ICON_FAIL);
                mQueryResultDialog.show();
                // After showing, message 1 goes to the activity's handler with a 2000 ms delay;
                // how it is handled belongs to the activity.
                postDissmissQueryDlgMsg();
            }else if(showType == QueryCarUtils2.TYPE_QUERY_RESULT_DLG_SUCCESS){
                // Null time or summary become empty strings before building the text; with time 12
                // and summary S the message reports 12 seconds followed by S.
                if(mQueryResult == null){
                    mQueryResult = "";
                }
                if(mQueryTime == null){
                    mQueryTime = "";
                }
                mQueryResultDialog = new CarInsuredResultDialog(mContext, "",
                        "车辆云查询用时" + mQueryTime + "秒，为您查到的车辆信息有：\n\r" + mQueryResult + "。", CarInsuredResultDialog.ICON_SUCCESS);
                mQueryResultDialog.show();
                postDissmissQueryDlgMsg();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void postDissmissQueryDlgMsg() {
        // The message carries only what = 1 and is delivered 2000 ms later whether or not the
        // dialog is still open.
        Message msg = mContext.hander.obtainMessage(1);
        mContext.hander.sendMessageDelayed(msg, 2000);
    }

    /**
     * The field is cleared only when the dialog was showing; one already hidden stays referenced
     * until showQueryResultDialog replaces it.
     */
    private void dissmissQueryResultDialog() {
        if (mQueryResultDialog != null && mQueryResultDialog.isShowing()) {
            mQueryResultDialog.dismiss();
            mQueryResultDialog = null;
        }
    }

    /**
     * 校验条件，目前只有车牌号
     * @return true 校验通过
     */
    private boolean isCanlanuchQuery() {
        // Fails only for the exact placeholder literal, and then also sets mQueryType to
        // QUERY_NO_RESTART; any other plate, including null or empty, passes.
        boolean isCan = true;
        if ("暂未上牌".equals(mPlateNumber)){ // 暂未上牌不查询
            mQueryType = QUERY_NO_RESTART;
            isCan = false ;
        }
        return isCan;
    }

    /**
     * 忽略查询步骤
     */
    private void ignoreQueryProcess(){
        // Common exit to manual entry: a later restart will only report onStart, and the start
        // listener must be set.
        mQueryType = QUERY_NO_RESTART;
        mStartListner.switchNextPager(3);
    }

    /**
     * CRM参数填充
     */
    private String getCRMParam(){
        // Serialises {items: {plate, owner name, crm querier entry}} with fastjson; key order in
        // the output is not fixed because HashMap is used.
        Map<String,Object> con = new HashMap<String, Object>();
        Map<String ,String>item = new HashMap<String, String>();
        item.put("car.specific.license",mPlateNumber);
        item.put("other.start.querier", "shipperType=crm,id=crm,timespan=10");
        item.put("car.owner.name",mCarOwnerName);
        con.put("items", item);
        JSONObject conObj = new JSONObject(con);
        return conObj.toJSONString();
    }

    /**
     * Same body as getCRMParam without the other.start.querier entry.
     */
    private String getBeijingCRMParam(){
        Map<String,Object> con = new HashMap<String, Object>();
        Map<String ,String>item = new HashMap<String, String>();
        item.put("car.specific.license",mPlateNumber);
        item.put("car.owner.name",mCarOwnerName);
        con.put("items", item);
        JSONObject conObj = new JSONObject(con);
        return conObj.toJSONString();
    }

}
