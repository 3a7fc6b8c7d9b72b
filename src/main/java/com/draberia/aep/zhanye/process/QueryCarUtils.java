/*
 * Looks up a vehicle by plate and owner name before an insurance quote, and steers the caller's
 * pager from the result. start() sends a first query through QueryCarRequest. The requestVehicle
 * handler stores the result in ZZBConfig, passes it to the start listener and may open the
 * insure-items screen. For INSURE_2 it then asks which robot shippers are registered and shows
 * CarInsuredDialog, whose callback sends a robot query through requestVehicle again. Each branch
 * records mQueryType, and later restart() reads it with isCRMFull to run a second robot or CRM
 * query; the shared fields mean start must run first.
 */
package com.draberia.aep.zhanye.process;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.InsureProcessUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.QueryCar;
import com.draberia.aep.bean.RegisteredRobot;
import com.draberia.aep.dialog.CarInsuredDialog;
import com.draberia.aep.dialog.CarInsuredResultDialog;
import com.draberia.aep.request.QueryCarRequest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.quoteResult.ViewInsureConfigActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.AEPApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 描述：该工具类的主要功能是在UI上查询车辆信息<br/>
 *
 */
public class QueryCarUtils
{

    /**
     * Only keeps the activity; the owner name, plate and listener arrive later through start(),
     * which must be called before restart() or any request.
     */
    public QueryCarUtils(BaseActivity context)
    {
        this.mContext = context;
       
    }
    
    /**
     * 车辆请求类型
     */
    enum StartRequestType
    {
        /**
         * Sent as a CRM lookup: shows the activity's waiting dialog and resets isCRMFull when it
         * starts.
         */
        CRM,// crm查询
        /**
         * Sent as a robot lookup: shows mCarDialog with a cancel button and passes an expected
         * time of 15000 to the request.
         */
        ROBOT// 精灵查询
    }

    /**
     * Log tag shared by every handler in this class.
     */
    private static final String tag = QueryCarUtils.class.getSimpleName();
    /**
     * Process types given to start(); INSURE_1 and INSURE_2 both send getCRMParam(), BEIJING sends
     * getBeijingCRMParam(), and only INSURE_2 chains a robot lookup after the CRM answer.
     */
    public static final int INSURE_1 = 1;
    public static final int INSURE_2 = 2;
    public static final int BEIJING = 3;
    
    
    
    // mQueryType：0:不进行二次查询; 1:精灵查询； 2：crm查询
    public static final int QUERY_NO_RESTART = 0; // 不进行二次查询
    /**
     * restart() sends requestVehicleQuery() when mQueryType holds this value and isCRMFull is
     * false.
     */
    public static final int QUERY_ROBOT = 1; // 精灵查询
    /**
     * restart() sends restartRequestCRMQuery() when mQueryType holds this value and isCRMFull is
     * false.
     */
    public static final int QUERY_CRM = 2; // crm查询
    public static final int QUERY_LAUCH_FAIL = 0;
    
    /**
     * Values for showQueryResultDialog(); the failure dialog is also requested by its literal 3 in
     * the restart handlers.
     */
    public static final int TYPE_QUERY_RESULT_DLG_LANUCH_QUERY = 1;
    public static final int TYPE_QUERY_RESULT_DLG_SUCCESS = 2;
    public static final int TYPE_QUERY_RESULT_DLG_FAILURE = 3;
    public static final int TYPE_QUERY_RESULT_DLG_TIME_OUT = 4;

    /**
     * Seconds text for the success dialog, filled by handleVehicle from the result's queryTime or
     * the default "20".
     */
    private String mQueryTime;
    /**
     * Set by start(); requestVehicle reads it to decide whether a CRM answer leads on to
     * requestRobot().
     */
    private int mProcessType; // 车险投保流程类型
    String mPlateNumber; // 车牌号码
    /**
     * Holds QUERY_NO_RESTART, QUERY_ROBOT or QUERY_CRM; written by the request handlers and the
     * dialog callback, read only by restart().
     */
    int mQueryType; // 二次查询类型
    /**
     * Default kind; requestVehicle takes its own kind as a parameter and does not read this field.
     */
    private StartRequestType mStartRequestType = StartRequestType.CRM; // 发送请求的类型
    String mCarOwnerName; // 车主姓名
    /**
     * 二次查询参数
     */
    String mQueryReqContent;
    /**
     * 开始查询接口
     */
    IQueryCarListner mStartListner;

    /**
     * 开启精灵二次查询接口
     */

    IQueryCarListner mReStartListner;

    /**
     * 查询结果
     */
    private QueryCar mCarQueryResult;
    private String mQueryResult;
    /**
     * Set true when a result carries requireIsFull with non-empty items; restart() then runs no
     * second query, and a later non-full robot result is dropped.
     */
    boolean isCRMFull = false;
    /**
     * Robot picker created in requestRobot(); its choice comes back through mCarInsuredInterface.
     */
    CarInsuredDialog dialog = null;
    /**
     * Waiting dialog of a robot requestVehicle call; onFinish dismisses it and the success handler
     * checks whether the user closed it.
     */
    CarInsuredResultDialog mCarDialog = null;
    /**
     * The single dialog used by the restart flows; showQueryResultDialog always dismisses the
     * previous one before creating the next.
     */
    CarInsuredResultDialog mQueryResultDialog;
    /**
     * Supplies the waiting dialogs, the toasts, the application object and the handler used for
     * posted work.
     */
    BaseActivity mContext;
    /**
     * Callback from CarInsuredDialog. It builds the items for a robot query from the plate, the
     * owner name and the extras of the chosen type, then starts that query. Type 0 with a null
     * bundle (the dialog's extra cells, and requestRobot) launches no query.
     */
    CarInsuredDialog.CarInsuredInterface mCarInsuredInterface = new CarInsuredDialog.CarInsuredInterface()
    {
        // Item keys depend on the chosen type; a null bundle with types 2 to 5 or 11 throws and is
        // caught below, so no query starts and the pager is not switched.
        @Override
        public void onSetInsuredBundleResult(int type, Bundle bunch)
        {
            try
            {
                // Wrapped as {"items": {...}} so the request matches the shape built by
                // getCRMParam().
                Map<String, Object> content = new HashMap<String, Object>();
                Map<String, String> item = new HashMap<String, String>();
                item.put("car.specific.license", mPlateNumber);
                item.put("car.owner.name", mCarOwnerName);
                switch (type)
                {
                // Types 2 and 3 put the previous policy number from the bundle key "bill" under
                // the commercial or compulsory key.
                case 2:
                    item.put("application.commercial.lastPoliceyNum", bunch.getString("bill"));
                    break;
                case 3:
                    item.put("application.compulsory.lastPoliceyNum", bunch.getString("bill"));
                    break;
                case 4:
                    item.put("car.specific.engineNum", bunch.getString("bunch1"));
                    item.put("car.specific.vin", bunch.getString("bunch2"));
                    break;
                case 5:
                    item.put("car.specific.licenseType", bunch.getString("type"));
                    break;
                // Type 11 copies every bundle entry as a string item, overriding the plate or
                // owner name if the bundle carries those keys.
                case 11:
                    Set<String> keySet = bunch.keySet();
                    for (String key : keySet)
                    {
                        String value = bunch.getString(key);
                        if ("car.specific.engineNum".equals(key) || "car.specific.vin".equals(key))
                        {
                            // Engine number and VIN are sent in upper case, e.g. "lsv12ab" becomes
                            // "LSV12AB".
                            value = value.toUpperCase();
                        }
                        item.put(key, value);
                    }
                    break;
                default:
                    break;
                }
                Log.d(tag, "CarInsuredInterface:  type" + type);
                // A positive type launches the robot query; type 0 records that no second query
                // will run.
                if (type > 0)
                {
                	// Empty company id when there is no bundle, so the querier string is still
                	// well formed.
                	String companyId = "";
                	if (bunch != null) {
						companyId = bunch.getString("company");
					}
                    // For company id "C7" this yields "shipperType=robot,id=C7,timespan=10;"; the
                    // CRM form in getCRMParam has no trailing semicolon.
                    String querier = String.format("shipperType=robot,id=%s,timespan=10;", companyId);
                    item.put("other.start.querier", querier);
                    content.put("items", item);
                    JSONObject contents = new JSONObject(content);
                    // Set before the request so restart() would treat it as a robot query;
                    // requestVehicle's handler overwrites it when the answer arrives.
                    mQueryType = 1;
                    // Kept for getCloudCompany(); the robot handler clears it again on cancel,
                    // failure or a result that is not full.
                    mCloudCompany = InsuranceLocalImageIcon.getInsureceName(companyId);
                    // Passing true stores this content in mQueryReqContent, so a later
                    // requestVehicleQuery() repeats the same robot items.
                    requestVehicle(contents.toJSONString(), StartRequestType.ROBOT, true);
                }
                else
                {
                    mQueryType = 0;
                }
                // Runs for both branches, so the pager moves on while the robot query is still
                // pending.
                mStartListner.switchNextPager(3);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    String mCloudCompany = null;

    /**
     * Replaces only the start listener; start() replaces it again.
     */
    public void setIQueryCarListner(IQueryCarListner listner)
    {
        this.mStartListner = listner;
    }

    /**
     * Stores the inputs in fields read by every later request and callback, then sends the first
     * query. An unknown type sends nothing: the listener gets onStart and switchNextPager(-1)
     * right away.
     */
    public void start(String carOwnerName, String plateNumber, int type, IQueryCarListner listner)
    {
        this.mCarOwnerName = carOwnerName;
        this.mPlateNumber = plateNumber;
        this.mProcessType = type;
        this.mStartListner = listner;
        // INSURE_1 and INSURE_2 send the same CRM content; the type only matters later, when the
        // answer arrives.
        if (type == INSURE_1)
        {
            requestVehicle(getCRMParam(), StartRequestType.CRM, false);
        }
        else if (type == INSURE_2)
        {
            requestVehicle(getCRMParam(), StartRequestType.CRM, false);
        }
        else if (type == BEIJING)
        {
            requestVehicle(getBeijingCRMParam(), StartRequestType.CRM, false);
        }
        else
        {
            // Only this path checks the listener for null; the request handlers' failure path and
            // ignoreQueryProcess call it without a check.
            if (mStartListner != null)
            {
                mStartListner.onStart();
                mStartListner.switchNextPager(-1);
            }
        }
    }

    /**
     * 
     * <p>
     * Title: restart
     * </p>
     * <p>
     * Description:进行二次查询或者CRM查询
     * </p>
     * 
     * @param iQueryCarListner
     */
    public void restart(IQueryCarListner iQueryCarListner)
    {
        // Replaces the restart listener, which receives onStart, onSuccess and onResult from the
        // second query; the start listener is not touched here.
        this.mReStartListner = iQueryCarListner;
        // No second query when a full result has already arrived or mQueryType is
        // QUERY_NO_RESTART.
        if (!isCRMFull && mQueryType == QUERY_CRM)
        {
            restartRequestCRMQuery();
        }
        else if (!isCRMFull && mQueryType == QUERY_ROBOT)
        {
            requestVehicleQuery();
        }
        else
        {
            // Posted to the activity's handler so onStart reaches the listener after this call
            // returns, like the asynchronous branches.
            mContext.hander.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mReStartListner != null)
                    {
                        mReStartListner.onStart();
                    }
                }
            });
        }
    }

    /**
     * 描述：请求车辆信息-精灵服务
     * 
     * @param queryCar
     */
    private void requestRobot(final QueryCar queryCar)
    {
        // Asks which robot shippers are registered for the plate. The flow ends in one of three
        // ways: the dialog callback with type 0, the picker dialog, or ignoreQueryProcess(), which
        // each record mQueryType and switch the pager.
        QueryCarRequest req = new QueryCarRequest(mContext);
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler()
        {

            @Override
            public void onSuccess(org.json.JSONObject response)
            {
                super.onSuccess(response);
                try
                {
                	Log.d(tag, "@@\u6240\u6709\u7684\u6ce8\u518c\u7cbe\u7075: " + response.toString());
                	List<String> comIds = new ArrayList<String>();
                    // A status other than 1 skips both the previous-insurer check and the picker.
                    if (response.getInt("status") == 1)
                    {
                        RegisteredRobot robots = JSONObject.parseObject(response.toString(), RegisteredRobot.class);
                        
                        // Without a vehicle result there is no previous-insurer check, and the
                        // picker below is skipped too.
                        if (queryCar != null) {
                        	String lastComIds = queryCar.getLastComIds();
                        	// 往年投保公司id 
                            if (!TextUtils.isEmpty(lastComIds))
                            {
                                // Splits on commas and skips empty tokens: "A,,B" gives [A, B].
                                StringTokenizer st = new StringTokenizer(lastComIds, ",");
                                while (st.hasMoreTokens())
                                {
                                    comIds.add(st.nextToken());
                                }

                                Log.d(tag, "\u5f80\u5e74\u6295\u4fdd\u516c\u53f8id = " + comIds.toString());
                                // A previous insurer that has a registered robot needs no picker:
                                // type 0 records QUERY_NO_RESTART and moves to page 3.
                                RegisteredRobot.RegAbilities abilitie = compareComId(robots, comIds);
                                // 有往年投保记录
                                if (abilitie != null)
                                {
                                    mCarInsuredInterface.onSetInsuredBundleResult(0, null);
                                    return;
                                }
                            }
                        }
                        
                        // A null result object or list throws here and ends in the catch, which
                        // ignores the query.
                        ArrayList<RegisteredRobot.RegAbilities> regs = robots.getResult().getRegAbilities();
                        // The picker needs both a non-empty list and the vehicle result, which the
                        // dialog is built with.
                        if (regs != null && regs.size() > 0 && queryCar != null)
                        {
                            try
                            {

                                dialog = new CarInsuredDialog(mContext, regs, mCarInsuredInterface, queryCar);
                                dialog.show();
                            }
                            catch (Exception e)
                            {
                            	e.printStackTrace();
                            }

                        }
                        else
                        {
                        	// Nothing to pick, so the flow goes on without a second query.
                        	ignoreQueryProcess();
                        }
                    }
                    else
                    {
                    	ignoreQueryProcess();
                    }
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                    // Any parse or dialog failure, including one inside compareComId, also ends
                    // without a second query.
                    ignoreQueryProcess();
                }
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                // Closes the waiting dialog opened for the earlier CRM request, whose own onFinish
                // may already have run.
                mContext.dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                // Failure closes the waiting dialog itself, shows a toast and moves on without a
                // second query.
                mContext.dismissWaitingDialog();
                Log.e(tag, "onFailure:" + content);
                mContext.showToast("\u67e5\u8be2\u5931\u8d25\u4e86\uff01");
                ignoreQueryProcess();
            }
        };
        String reqId = "";
        // Only the plate is sent; the reqId is empty.
        String content = "{\"items\": {\"car.specific.license\": \"" + mPlateNumber + "\"}}";
        Log.d(tag, "content:" + content);
        req.queryRegisteredRobot(mContext, handler, reqId, content);
    }

    /**
     * 
     * <p>
     * Title: compareComId
     * </p>
     * <p>
     * Description: 用往年的投保公司id和可联系的精灵公司id做比较
     * </p>
     * 
     * @param robots
     * @param comIds
     * @return
     */
    private RegisteredRobot.RegAbilities compareComId(RegisteredRobot robots, List<String> comIds)
    {
        // Returns the first registered ability whose shipper id equals a past company id, trying
        // the past ids in order. With ids [A, B] and abilities [B, A], the ability for A wins
        // because A is checked first. Empty ids give null.
        RegisteredRobot.RegAbilities abilities = null;
        for (String id : comIds)
        {
        	ArrayList<RegisteredRobot.RegAbilities> abilityList = robots.getResult().getRegAbilities(); 
            for (RegisteredRobot.RegAbilities ability : abilityList)
            {
                // Past ids must match getShipperId() exactly; the comparison is case-sensitive.
                if (id.equals(ability.getShipperId()))
                {
                    abilities = ability;
                    break;
                }
            }
            // Stops at the first past id that matched, so later ids are never checked.
            if (abilities != null)
            {
                break;
            }
        }
        return abilities;
    }

    /**
     * Company name chosen in the picker, or null after a cancel, failure, ignored query or
     * non-full robot result.
     */
    public String getCloudCompany()
    {
        return mCloudCompany;
    }

    /**
     * Sends one vehicle query and routes its answer. The handler notifies the start listener, may
     * open the insure-items screen, and either chains requestRobot() (CRM answer under INSURE_2)
     * or records mQueryType and switches to page 3. The kind decides which waiting UI is shown and
     * how long the request may take.
     */
    public void requestVehicle(final String content, final StartRequestType startRequestType, final boolean getQueryResult)
    {
        QueryCarRequest req = new QueryCarRequest(mContext);
        ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler()
        {
            @Override
            public void onFinish()
            {
                super.onFinish();
                mContext.dismissWaitingDialog();
                // The robot waiting dialog closes here on success and failure alike.
                if (mCarDialog != null && mCarDialog.isShowing())
                {
                    mCarDialog.dismiss();
                }
                
            }

            // Per-request flag set by the cancel button; the success handler reads it together
            // with the dialog state.
            boolean isCancle = false;

            @Override
            public void onStart()
            {
                super.onStart();
                
                if (mStartListner != null)
                {
                    mStartListner.onStart();
                }
                // CRM starts clear isCRMFull, so each new CRM lookup decides fullness anew; robot
                // starts leave it as it was.
                if (startRequestType == StartRequestType.CRM)
                {
                    isCRMFull = false;
                    mContext.showWaitingDialog("\u6b63\u5728\u67e5\u8be2\u4fe1\u606f\u4e2d......", "", tag);
                }
                else
                {
                    // The cancel button only hides the dialog and marks the request as cancelled;
                    // the request keeps running and its answer is discarded on arrival.
                    mCarDialog = new CarInsuredResultDialog(mContext, "", "\u6b63\u5728\u67e5\u8be2\u9669\u79cd\u4fe1\u606f...\n\r \u60a8\u53ef\u80fd\u9700\u8981\u7b49\u5f8515\u79d2", CarInsuredResultDialog.ICON_FINDING, "\u6682\u4e0d\u67e5\u8be2",
                            new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    Log.w("QueryCarutils", "@@##\u6682\u4e0d\u67e5\u8be2");
                                    mCarDialog.dismiss();
                                    // Checked on success together with the dialog no longer
                                    // showing; both must hold before the answer is dropped.
                                    isCancle = true;
                                    mCloudCompany = null;
                                }
                            });
                    mCarDialog.show();
                }
            }

            @Override
            public void onSuccess(org.json.JSONObject response)
            {
                super.onSuccess(response);
                Log.w(tag, "@@##requestVehicle:" + response.toString());
                // 清掉北京车船险对应的报价缓存信息
                AEPApplication application = (AEPApplication) mContext.getApplication();
                // Runs on every successful answer, before status is checked, so a failed status
                // still clears these cached values.
                application.remove("bj_quoteInfo");
                application.putObject("bj_flag", "false");
                QueryCar queryCar = null;
                try
                {
                    // A cancelled robot query is ignored: no listener call, no page switch and no
                    // change to mQueryType.
                    if (startRequestType == StartRequestType.ROBOT && mCarDialog != null && !mCarDialog.isShowing() && isCancle)
                    {
                        mCloudCompany = null;
                    }
                    else
                    {
                        // A status other than 1 leaves requireIsFull false, so the code goes
                        // straight to choosing the next step.
                        int status = response.getInt("status");
                        boolean requireIsFull = false;
                        boolean isHasInsureItems = false;
                        if (status == 1 && response.has("result"))
                        {
                            org.json.JSONObject result = response.getJSONObject("result");

                            // Caches the raw result under "QueryCar" before any further parsing.
                            ZZBConfig.getInstance().put("QueryCar", result.toString());
                            if (mStartListner != null)
                            {
                                mStartListner.onSuccess(result);
                            }
                            // requireIsFull is only true when the result says so; missing means
                            // false.
                            if (result.has("requireIsFull"))
                            {
                                requireIsFull = result.getBoolean("requireIsFull");
                            }

                            if (result.has("items"))
                            {
                                org.json.JSONObject items = result.getJSONObject("items");
                                
                                // Empty items leave queryCar null and force requireIsFull false,
                                // so the jump below cannot happen.
                                if (items != null && items.keys().hasNext())
                                {
                                    queryCar = new QueryCar(items);
                                    if (requireIsFull)
                                    {
                                        queryCar.requireIsFull = true;
                                        isCRMFull = true;
                                    }
                                }
                                else {
                                	requireIsFull = false;
                                }
                                // After a full CRM result, a robot result that is not full is
                                // discarded, so the listener keeps the full data instead.
                                if (isCRMFull && !requireIsFull) {
                               		queryCar = null;
                                }
                                
                                // onResult runs only with a parsed QueryCar; onSuccess above
                                // already received the raw result.
                                if (mStartListner != null && !(queryCar == null))
                                {
                                	mStartListner.onResult(queryCar);
                                }
                    
                            }

                            if (result.has("insureItems"))
                            {
                                // A non-object insureItems gives null here and throws on the next
                                // line, which the catch treats as a failed answer.
                                org.json.JSONObject InsureItems = result.optJSONObject("insureItems");

                                // Rows are passed on as a JSON string; the activity gets the
                                // screen's answer under request code 111.
                                JSONArray rows = InsureItems.optJSONArray("row");
                                if (rows != null && rows.length() > 0)
                                {
                                    isHasInsureItems = true;
                                    Intent intent = new Intent(mContext, ViewInsureConfigActivity.class);
                                    intent.putExtra("view_type", ViewInsureConfigActivity.ViewType.VIEW_ISUSED);
                                    intent.putExtra("key_insure_items", rows.toString());
                                    // isHasInsureItems becomes true only on this branch, which is
                                    // what allows the direct jump below.
                                    mContext.startActivityForResult(intent, 111);
                                }
                                else if (startRequestType == StartRequestType.ROBOT)
                                {
                                    // Only the robot query reports empty insurance rows; a CRM
                                    // answer with none goes on silently.
                                    Toast.makeText(mContext, "\u67e5\u8be2\u9669\u79cd\u4fe1\u606f\u4e3a\u7a7a!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // 查询汽车节点并且有险种信息时，直接跳转
                        if (requireIsFull && isHasInsureItems)
                        {
                            // A full vehicle record with insurance rows leaves nothing for a
                            // second query, and returns before requestRobot is chained.
                            mQueryType = QUERY_NO_RESTART;
                            if(mStartListner != null){
                                mStartListner.switchNextPager(3);
                            }
                            return;
                        }
                        else if (!requireIsFull)
                        {
                            // A result that is not full drops any company chosen for the robot
                            // query.
                            mCloudCompany = null;
                        }
                        
                        // Only a CRM answer under INSURE_2 chains the robot lookup; the pager
                        // switch then comes from requestRobot's own paths.
                        if (startRequestType == StartRequestType.CRM && mProcessType == INSURE_2)
                        {
                            requestRobot(queryCar);
                            return;
                        }
                        else
                        {
                            // Records which kind of second query restart() should send.
                            if (startRequestType == StartRequestType.CRM)
                            {
                                mQueryType = QUERY_CRM;
                            }
                            else
                            {
                                mQueryType = QUERY_ROBOT;
                            }
                        }

                        if (mStartListner != null)
                        {
                            mStartListner.switchNextPager(3);
                        }
                    }
                }
                // 请求异常处理，直接跳转即可
                catch (Exception e)
                {
                    // A parse failure still chains the robot lookup under INSURE_2; any other case
                    // sets QUERY_CRM, even for a robot request, so restart() retries through CRM.
                    e.printStackTrace();
                    if (startRequestType == StartRequestType.CRM && mProcessType == INSURE_2)
                    {
                        requestRobot(queryCar);
                    }
                    else
                    {
                        mQueryType = QUERY_CRM;
                        if (mStartListner != null)
                        {
                            mStartListner.switchNextPager(3);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                Log.w(tag, "@@##onFailure:" + content);
                mContext.dismissWaitingDialog();
                if (content != null)
                {
                    mContext.showToast(content);
                }
                // Failure means no second query; mStartListner must be set here since it is called
                // without a null check.
                mQueryType = 0;
                mCloudCompany = null;
                mStartListner.switchNextPager(3);
            }
        };
        Log.d(tag, "@@##content:" + content);
        
        // Only the robot path from the dialog callback passes true; a CRM query clears the stored
        // content, and requestVehicleQuery then sends only the plate.
        if (getQueryResult)
        {
            mQueryReqContent = content;
        }
        else
        {
            mQueryReqContent = null;
        }

        // 保险精灵需要超时
        String expectTime = null;
        // CRM requests pass a null expected time; restartRequestCRMQuery passes "5000".
        if(startRequestType == StartRequestType.ROBOT){
            expectTime = "15000";
        }
        // The reqId is always empty and the fourth argument false for both kinds.
        req.requestQueryCar(mContext, handler, "", content, false, expectTime);
    }

    /**
     * Vehicle parsed by handleVehicle during a restart; null until a second query returns items.
     */
    public QueryCar getQueryCarResult()
    {
        return mCarQueryResult;
    }

    /**
     * 描述：请求车辆信息-云服务
     */
    private void requestVehicleQuery()
    {
        // Second robot query through requestQueryCar2_0. Its answer goes to the restart listener
        // and handleVehicle, provided the launch dialog is still open; a failed answer or failure
        // callback shows the failure dialog.
        QueryCarRequest req = new QueryCarRequest(mContext);
        ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler()
        {
            // The launch dialog made in onStart, kept so success can tell whether the user closed
            // it.
            CarInsuredResultDialog carInsuredResultDialog;
            @Override
            public void onFinish()
            {
                super.onFinish();
                mContext.dismissWaitingDialog();
            }
            
            @Override
            public void onStart() {
            	super.onStart();
            	if(mReStartListner!= null){
            		mReStartListner.onStart();
            	}
            	// Not cancelable by touch or back, so the user closes it only with its button.
            	carInsuredResultDialog = showQueryResultDialog(TYPE_QUERY_RESULT_DLG_LANUCH_QUERY);
            }
            
            @Override
            public void onSuccess(org.json.JSONObject response)
            {
                super.onSuccess(response);
                try
                {
                    Log.d(tag, "@@##\u4e8c\u6b21\u67e5\u8be2\u7cbe\u7075:" + response.toString());
                    // An answer without status is ignored and the launch dialog stays open.
                    if (!response.has("status"))
                    {
                        return;
                    }
                    int status = response.getInt("status");
                    if (status == 1)
                    {
                        org.json.JSONObject resultObj = response.getJSONObject("result");

                        if (resultObj.has("status"))
                        {
                            org.json.JSONObject statusJSON = resultObj.optJSONObject("status");
                            if (statusJSON.has("isFinished"))
                            {
                                boolean isFinished = statusJSON.optBoolean("isFinished");
                            }
                        }
                        // If the user closed the launch dialog, the answer is dropped: no listener
                        // call and no result dialog.
                        if(carInsuredResultDialog == null || carInsuredResultDialog.isShowing()) {
                        	
                        	if (mReStartListner != null)
                        	{
                        		mReStartListner.onSuccess(resultObj);
                        	}
                        	
                        	// The launch dialog closes before handleVehicle shows the result.
                        	dissmissQueryResultDialog();
                        	handleVehicle(resultObj, true);
                        } 
                    }
                    else
                    {
                        // Literal 3 is TYPE_QUERY_RESULT_DLG_FAILURE, which closes itself through
                        // postDissmissQueryDlgMsg.
                        showQueryResultDialog(3);
                    }
                }
                catch (JSONException e)
                {
                    dissmissQueryResultDialog();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                // Same failure dialog as a bad status; the launch dialog is replaced, not left
                // open.
                showQueryResultDialog(3);
            }

        };
        String reqId = null;
        // Falls back to a plate-only request when no robot content was stored, e.g. after a
        // CRM-only start.
        if (TextUtils.isEmpty(mQueryReqContent))
        {
            mQueryReqContent = "{\"items\": {\"car.specific.license\": \"" + mPlateNumber + "\"}}";
        }
        String content = mQueryReqContent;

        Log.v(tag, "content:" + content);
        req.requestQueryCar2_0(mContext, handler, reqId, content, false);
    }

    /**
     * 描述：请求车辆信息-云服务
     */
    private void restartRequestCRMQuery()
    {
        // Second CRM query. It sends getCRMParam() when InsureProcessUtils.isInsure2_0() is true
        // and getBeijingCRMParam() otherwise, with an expected time of "5000", and hands a
        // status-1 result to handleVehicle in CRM mode.
        QueryCarRequest req = new QueryCarRequest(mContext);
        ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler()
        {
        	CarInsuredResultDialog carInsuredResultDialog;
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                mContext.dismissWaitingDialog();
            }
            
            @Override
            public void onStart()
            {
            	super.onStart();
            	if(mReStartListner!= null){
            		mReStartListner.onStart();
            	}
            	
            	// Stored so success can check whether the user has closed the dialog meanwhile.
            	carInsuredResultDialog = showQueryResultDialog(TYPE_QUERY_RESULT_DLG_LANUCH_QUERY); 
            }

            @Override
            public void onSuccess(org.json.JSONObject response)
            {
                super.onSuccess(response);
                try
                {
                    Log.d(tag, "@@##requestCRMQuery" + response.toString());
                    if (!response.has("status"))
                    {
                        return;
                    }
                    int status = response.getInt("status");
                    if (status == 1)
                    {
                        org.json.JSONObject resultObj = response.getJSONObject("result");
                        
                        // A dismissed launch dialog means the answer is dropped, as in
                        // requestVehicleQuery.
                        if(carInsuredResultDialog == null || carInsuredResultDialog.isShowing()) {
                        	
                        	if (mReStartListner != null)
                        	{
                        		mReStartListner.onSuccess(resultObj);
                        	}
                        	
                        	// false makes handleVehicle close the dialog instead of showing the
                        	// success text.
                        	handleVehicle(resultObj, false);
                        } 
                    }
                    else
                    {
                    	// A bad CRM status just closes the dialog, unlike the robot query, which
                    	// shows the failure dialog.
                    	dissmissQueryResultDialog();
                    }
                }
                catch (JSONException e)
                {
                    dissmissQueryResultDialog();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                // A transport failure shows the failure dialog in both restart queries.
                showQueryResultDialog(3);
            }

        };
        String reqId = "";
        String content;
        if(InsureProcessUtils.isInsure2_0()){
            content = getCRMParam();
        }else{
            content = getBeijingCRMParam();
        }
        Log.w("requestQueryCar", "@@##requestQueryCar:" + content);
        req.requestQueryCar(mContext, handler, reqId, content, false,"5000");
    }

    /**
     * 
     * <p>
     * Title: handleVehicle
     * </p>
     * <p>
     * Description: 处理车辆信息查询结果
     * </p>
     * 
     * @param resultObj
     * @param isQuerySpirit
     * @throws JSONException
     */
    private void handleVehicle(org.json.JSONObject resultObj, boolean isQuerySpirit) throws JSONException
    {
        // Parses a second-query result, reports the vehicle to the restart listener and fills the
        // success text. Finished and unfinished results are handled the same way, except the time:
        // finished uses the result's queryTime and unfinished always uses "20". isQuerySpirit true
        // shows the success dialog; false closes the dialog.
        String queryTime = "20";
        // 暂时容错处理
        if (resultObj == null)
        {
            dissmissQueryResultDialog();
            return;
        }
        // Example: queryTime "12" with isFinished true shows 12 seconds; with isFinished false the
        // text still says 20.
        if (resultObj.has("queryTime"))
        {
            queryTime = resultObj.getString("queryTime");
        }

        // 根据status判断当前是否查询完成
        if (!resultObj.has("status"))
        {
        	dissmissQueryResultDialog();
            return;
        }
        // A status that is not an object throws JSONException, which the caller's catch turns into
        // closing the dialog.
        org.json.JSONObject statusObj = resultObj.getJSONObject("status");
        // Without items mCarQueryResult keeps the earlier vehicle; its info still fills the text,
        // but onResult is not sent.
        if (resultObj.has("items"))
        {
            org.json.JSONObject itemObj = resultObj.getJSONObject("items");
            mCarQueryResult = new QueryCar(itemObj);
        }
        boolean isFinished = false;
        // A missing isFinished counts as unfinished.
        if (statusObj.has("isFinished"))
        {
            isFinished = statusObj.getBoolean("isFinished");
        }
        if (isFinished)
        {
        	if (resultObj.has("items") && mCarQueryResult!= null && mReStartListner != null)
            {
        		mReStartListner.onResult(mCarQueryResult);
            }
            mQueryTime = queryTime;
            // Null vehicle leaves mQueryResult null; showQueryResultDialog turns that into an
            // empty string.
            mQueryResult = mCarQueryResult != null ? mCarQueryResult.getQueryInfo() : null;
            if (isQuerySpirit)
            {
            	showQueryResultDialog(TYPE_QUERY_RESULT_DLG_SUCCESS);
            }
            else
            {
            	dissmissQueryResultDialog();
            }
        }
        else
        {
        	if (resultObj.has("items") && mCarQueryResult != null && mReStartListner != null)
            {
                mReStartListner.onResult(mCarQueryResult);
            }
            // The default time is used even when the result carries a queryTime.
            mQueryTime = "20";
            mQueryResult = mCarQueryResult != null ? mCarQueryResult.getQueryInfo() : null;
            Log.d(tag, "\u67e5\u8be2\u672a\u5b8c\u6210\uff0c\u7ee7\u7eed\u67e5\u8be2");
            
            if (isQuerySpirit)
            {
            	showQueryResultDialog(TYPE_QUERY_RESULT_DLG_SUCCESS);
            }
            else
            {
            	dissmissQueryResultDialog();
            }
        }
    }

    /**
     * <p>
     * Title: showQueryResultDialog
     * </p>
     * <p>
     * Description: 显示车辆信息查询结果
     * </p>
     * 
     * @param type
     */
    private CarInsuredResultDialog showQueryResultDialog(int type)
    {
        // Builds and shows one of the restart dialogs in mQueryResultDialog and returns it.
        // Failure and success dialogs close themselves through a delayed message. An unknown type
        // or a construction error returns whatever the field held after the dismiss.
        dissmissQueryResultDialog();

        try
        {
            if (type == TYPE_QUERY_RESULT_DLG_LANUCH_QUERY)
            {
                // 车辆云服务开始查询
                mQueryResultDialog = new CarInsuredResultDialog(mContext, "", "\u52aa\u529b\u67e5\u8be2\u8f66\u8f86\u4fe1\u606f\u4e2d......\r\n\u4f30\u8ba1\u7528\u65f615\u79d2", CarInsuredResultDialog.ICON_FINDING, "\u6682\u4e0d\u67e5\u8be2",
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Log.w("mQueryResultDialog", "@@##\u6682\u4e0d\u67e5\u8be2");
                                mQueryResultDialog.dismiss();
                            }
                        });
                // The launch dialog blocks touch and back cancel, so its button is the only way
                // out and the handlers can detect it.
                mQueryResultDialog.setCanceledOnTouchOutside(false);
                mQueryResultDialog.setCancelable(false);
                mQueryResultDialog.show();
            }
            else if (type == TYPE_QUERY_RESULT_DLG_TIME_OUT)
            {
                // 超时
                mQueryResultDialog = new CarInsuredResultDialog(mContext, "", "\u5f88\u9057\u61be\uff0c\u6682\u65f6\u67e5\u8be2\u4e0d\u5230\u8f66\u8f86\u4fe1\u606f\u3002\r\n\u8bf7\u7a0d\u540e\u518d\u8bd5\u6216\u8005\u624b\u52a8\u5f55\u5165\u3002", CarInsuredResultDialog.ICON_FAIL,
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            	// Dismisses only a dialog that exists and is showing.
                            	if(  ! (mQueryResultDialog == null || !mQueryResultDialog.isShowing()) ){
                                	mQueryResultDialog.dismiss();
                            	}
                            }
                        }, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The retry button sends the robot second query again with the
                                // stored content.
                                requestVehicleQuery();
                            }
                        });
                // Unlike the launch dialog, the time-out dialog can be closed by touch or back.
                mQueryResultDialog.setCanceledOnTouchOutside(true);
                mQueryResultDialog.setCancelable(true);
                mQueryResultDialog.show();
            }
            else if (type == TYPE_QUERY_RESULT_DLG_FAILURE)
            {
                // 二次查询失败
            	mQueryResultDialog = new CarInsuredResultDialog(mContext, "", "\u5f88\u9057\u61be\uff0c\u65e0\u6cd5\u67e5\u8be2\u5230\u8f66\u8f86\u4fe1\u606f\uff0c\u8bf7\u624b\u52a8\u5f55\u5165\u3002", CarInsuredResultDialog.ICON_FAIL);
                mQueryResultDialog.show();
                
                // Sends message 1 to the activity's handler after 2 seconds; the handler's
                // reaction is defined by the activity.
                postDissmissQueryDlgMsg();
            }
            else if (type == TYPE_QUERY_RESULT_DLG_SUCCESS)
            {
                // Null text and time become empty strings so the message never shows "null".
                if (mQueryResult == null)
                {
                    mQueryResult = "";
                }
                if (mQueryTime == null)
                {
                    mQueryTime = "";
                }
                // Shows the time and the vehicle info gathered by handleVehicle.
                mQueryResultDialog = new CarInsuredResultDialog(mContext, "", "\u8f66\u8f86\u4e91\u67e5\u8be2\u7528\u65f6" + mQueryTime + "\u79d2\uff0c\u4e3a\u60a8\u67e5\u5230\u7684\u8f66\u8f86\u4fe1\u606f\u6709\uff1a\n\r" + mQueryResult + "\u3002", CarInsuredResultDialog.ICON_SUCCESS);
                mQueryResultDialog.show();
                
                postDissmissQueryDlgMsg();
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
        // Returned so the restart handlers can check later whether the user dismissed it.
        return mQueryResultDialog;
    }
    
    /**
     * Uses the activity's handler, so the delay runs on that handler's thread; a newer dialog may
     * be open when it fires.
     */
    private void postDissmissQueryDlgMsg() {
    	Message msg = mContext.hander.obtainMessage(1);
    	mContext.hander.sendMessageDelayed(msg, 2000L);
    }

    /**
     * The field is cleared only when the dialog was showing, so a dialog closed by the user stays
     * referenced and the handlers can see isShowing() false.
     */
    private void dissmissQueryResultDialog()
    {
        if (mQueryResultDialog != null && mQueryResultDialog.isShowing())
        {
        	mQueryResultDialog.dismiss();
        	mQueryResultDialog = null;
        }
    }

    /**
     * Returns false and sets QUERY_NO_RESTART when the plate equals a fixed text; any other plate,
     * null included, gives true.
     */
    private boolean isCanlanuchQuery()
    {
        boolean booCanLayuchQuery = true;
        if ("\u6682\u672a\u4e0a\u724c".equals(mPlateNumber))
        {
            mQueryType = QUERY_NO_RESTART;
            booCanLayuchQuery = false;
        }
        return booCanLayuchQuery;
    }

    /**
     * Ends the robot branch: no company, no second query, pager to page 3. mStartListner must be
     * set, since it is called without a null check.
     */
    private void ignoreQueryProcess()
    {
        mCloudCompany = null;
        mQueryType = QUERY_NO_RESTART;
        // Page 3 is the target used by every completed path in this class.
        mStartListner.switchNextPager(3);
    }
    
    /**
     * Builds the CRM request: plate, owner name and a crm querier item, wrapped under "items" as a
     * JSON string.
     */
    private String getCRMParam()
    {
        Map<String, Object> con = new HashMap<String, Object>();
        Map<String, String> item = new HashMap<String, String>();
        item.put("car.specific.license", mPlateNumber);
        // No trailing semicolon here, unlike the robot querier.
        item.put("other.start.querier", "shipperType=crm,id=crm,timespan=10");
        item.put("car.owner.name", mCarOwnerName);
        con.put("items", item);
        JSONObject conObj = new JSONObject(con);
        return conObj.toJSONString();
    }
    
    /**
     * Same content as getCRMParam without the querier item; used for BEIJING starts and for CRM
     * restarts when isInsure2_0() is false.
     */
    private String getBeijingCRMParam()
    {
        Map<String, Object> con = new HashMap<String, Object>();
        Map<String, String> item = new HashMap<String, String>();
        item.put("car.specific.license", mPlateNumber);
        item.put("car.owner.name", mCarOwnerName);
        con.put("items", item);
        JSONObject conObj = new JSONObject(con);
        return conObj.toJSONString();
    }
}
