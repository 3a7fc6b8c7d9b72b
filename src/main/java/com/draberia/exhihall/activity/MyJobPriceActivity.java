/*
 * Loads the signed-in user's multi-party quotes page by page from the server and shows each one as
 * a row, with one nested line per vehicle enquiry under it. onCreate reads an optional quote-id
 * filter, wires the search and "more" buttons and posts the first load; onStart copies the session
 * id into mUuid before that load runs. searchQuoteList sends the request, and onSuccessResponse
 * appends rows built by createViewByMultiQuoteIns and createVehicleList while it advances mOff.
 * Tapping a row fetches supplier ids and opens the preliminary result screen. A long press offers
 * view, copy, cancel or delete; a successful cancel or delete removes the row, which is found by
 * its multiQuoteId tag.
 */
package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.request.CancelRequest;
import com.draberia.aep.util.CheckTryoutActionUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.quoteResult.ViewQuoteDetailActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ICompForResult;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJobPriceActivity extends BaseActivity {
    /**
     * The class name serves as the log tag and as the request tag. searchQuoteList and
     * requestSupplierList post under it, so onDestroy can cancel those requests together, and the
     * waiting dialogs receive it too.
     */
    private static final String TAG = MyJobPriceActivity.class.getName();
    /**
     * Search filters come back from QuoteListSearchActivity. They are kept between pages so that
     * "more" repeats the same query with a larger offset.
     */
    private String mInsuredName;
    private String mLicensePlate;
    private String mDateCreatedTo;
    private String mDateCreatedStart;
    /**
     * Session id read from the "eid" preference in onStart. While it is null or empty, every
     * search path shows the re-login toast and sends nothing.
     */
    private String mUuid;
    /**
     * Count of quote rows loaded so far, sent as the "offset" parameter. A new search resets it to
     * 0, and onSuccessResponse adds the number of instances each reply returns.
     */
    private int mOff = 0;
    /**
     * Page size sent as "max" with every list search.
     */
    public static final int MAX = 10;

    /**
     * Last multiQuoteInstanceList object handed to onSuccessResponse.
     */
    private JSONObject response;
    /**
     * Container for the quote rows. Each child is tagged with its multiQuoteId, so
     * removeCanceledQuote can find a row by tag.
     */
    private ViewGroup parent;

    /**
     * When true, the next list reply clears the container before adding rows (a fresh search).
     * When false, the reply is appended (first load and "more").
     */
    private boolean mIsNew;

    /**
     * Shown only when the server reports a total of zero. It is hidden again as each search
     * starts.
     */
    private TextView tv_nodata_tip;

    // 状态
    public static final String View_Modified = "view_modify";
    /**
     * These two view-side states are lower-case keys. getQuoteState compares them ignoring case,
     * and createVehicleList also uses them to force the price to 0.00.
     */
    public static final String View_Quoting = "view_quoting";

    public static final String Modified = "modify";

    public static final String Created = "Created"; // 新建中
    public static final String Calculating = "Calculating"; // 估价中
    public static final String CalcSuccess = "CalcSuccess"; // 估价成功
    public static final String CalcError = "CalcError"; // 估价失败
    public static final String CantInsure = "CantInsure"; // 无法承保
    public static final String Insurable = "Insurable"; // 可投保
    public static final String Quoting = "Quoting"; // 报价中
    public static final String QuoteError = "QuoteError"; // 报价错误
    public static final String QuoteSuccess = "QuoteSuccess"; // 可投保
    public static final String Cancelled = "Cancelled"; // 关闭
    public static final String QuoteTimeout = "QuoteTimeout";
    public static final String Verifying = "Verifying"; // 核保中
    public static final String VerifyError = "VerifyError"; // 核保失败
    /**
     * The server may not send this state. createVehicleList turns VerifyError into it when the
     * enquiry carries attrs, unless an attr row marks the enquiry as a continued insurance.
     */
    public static final String VerifyErrorBack = "VerifyErrorBack"; // 核保退回
    public static final String VerifySuccess = "VerifySuccess"; // 核保成功
    public static final String UnderwriteSuccess = "UnderwriteSuccess"; // 已承保
    public static final String PrintSuccess = "PrintSuccess"; // 已打单
    public static final String Finished = "Finished"; // 完成
    public static final String Interrupted = "Interrupted"; // 关闭
    public static final String TimeOut = "TimeOut"; // 报价失效

    public static final String Paying = "Paying"; // 支付确认中
    public static final String FirstPaySuccess = "FirstPaySuccess"; // 支付成功
    public static final String SecondPayMiddleSuccess = "SecondPayMiddleSuccess"; // 已支付
    public static final String SecondPayFinallySuccess = "SecondPayFinallySuccess"; // 确认支付成功
    public static final String PayFailure = "PayFailure"; // 支付失败
    public static final String PayTimeOut = "PayTimeOut"; // 支付已超时
    public static final String PayCancelled = "PayCancelled"; // 支付已取消
    /**
     * Compared with the multi-quote's own status, not with a vehicle state. Under it, a vehicle
     * line that would read 估价失败 reads 初审中 instead.
     */
    public static final String Multi_FirstVerifying = "FirstVerifying"; // 初审中

    /**
     * Optional quote-id filter from the launching intent. The first load and "more" send it; a new
     * search from the search screen passes null and drops it.
     */
    private String mMultiQuoteIds;
    /**
     * Status filter from the search screen; while it is null, no status is sent.
     */
    private String mStatus = null;

    SharedPreferences pre;

    /**
     * Used only to post the delayed first load from initViews.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quoteprice_list_ui);

        initValues();
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        String preUUID = getAEPSharedPreferences().getString("eid", null);

        if (preUUID != null && preUUID.length() > 0) {
            mUuid = preUUID;
        }
    }

    @Override
    public void onDestroy() {
        getAsyncHttpClient().cancelRequests(TAG, true);
        super.onDestroy();
    }

    private void initValues() {
        setHeaderInfo(this);
        // Null when the launcher passed no id. searchQuoteList then leaves out the multiQuoteId
        // parameter.
        mMultiQuoteIds = getIntent().getStringExtra("MultiQuoteId");
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setAction("com.draberia.action.fhbx.InsuranceHome");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        this.finish();
    }

    /**
     * The progress bar's visibility serves as the busy flag. The list handler shows it in onStart
     * and hides it in onFinish, and this check blocks overlapping searches and row taps.
     */
    public boolean isSearchingQuoteList() {
        return mProgressQuoteList.getVisibility() == View.VISIBLE;
    }

    private void initViews() {
        mIsNew = false;
        Button btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() { //绑定搜索按钮点击事件

            @Override
            public void onClick(View v) {
                // Set when the button is tapped, before the search screen opens, so the next list
                // reply replaces the current rows.
                mIsNew = true;
                Intent intent = new Intent(MyJobPriceActivity.this, QuoteListSearchActivity.class);
                startForICompResult(intent, new ICompForResult() {
                    @Override
                    public void onResult(int requestCode, Intent intent) {
                        // Filters are applied only when the callback's code equals RESULT_OK; with
                        // any other code the old filters and rows stay.
                        if (requestCode == RESULT_OK) {
                            mLicensePlate = intent.getStringExtra("mLicensePlate");
                            mInsuredName = intent.getStringExtra("insuredPerson");
                            mDateCreatedStart = intent
                                    .getStringExtra("searchDate");
                            mDateCreatedTo = intent.getStringExtra("dateCreatedTo");
                            mStatus = intent.getStringExtra("status");

                            // Empty plate and name become null because searchQuoteList omits only
                            // null filters. For example, a plate of "" would otherwise be sent as
                            // an empty licensePlate.
                            if (mLicensePlate != null && mLicensePlate.length() == 0) {
                                mLicensePlate = null;
                            }
                            if (mInsuredName != null && mInsuredName.length() == 0) {
                                mInsuredName = null;
                            }
                            // A new search starts from the first page.
                            mOff = 0;
                            if (isSearchingQuoteList()) {
                                showToast("正在努力查询中......");
                            } else {
                                if (mUuid == null || mUuid.length() == 0) {
                                    showToast("会话信息缺失，请您重新登录后继续操作！");
                                } else {
                                    if (mUuid != null && mUuid.length() > 0) {
                                        // 已登录
                                        searchQuoteList(mUuid, null, mInsuredName, mLicensePlate,
                                                mDateCreatedStart, mDateCreatedTo, mStatus, MAX,
                                                mOff);
                                    } else {
                                        // 未登录
                                        showToast("会话信息缺失，请您重新登录后继续操作！");
                                    }
                                }
                            }
                        }
                    }
                });

            }
        });

        final Button btn_searchMore = (Button) findViewById(R.id.btn_search_more);
        // Loads the next page with the current filters. It appends at offset mOff and is ignored
        // while a search is running.
        btn_searchMore.setOnClickListener(new View.OnClickListener() { //绑定更多查看按钮点击事件
            @Override
            public void onClick(View v) {
                if (isSearchingQuoteList()) {
                    showToast("正在努力查询中......");
                } else {
                    mIsNew = false;
                    if (mUuid == null || mUuid.length() == 0) {
                        showToast("会话信息缺失，请您重新登录后继续操作！");
                    } else if (mUuid != null && mUuid.length() > 0) {
                        // 已登录
                        searchQuoteList(mUuid, mMultiQuoteIds, mInsuredName, mLicensePlate,
                                mDateCreatedStart, mDateCreatedTo, mStatus, MAX, mOff);
                    } else {
                        // 未登录
                        showToast("会话信息缺失，请您重新登录后继续操作！");
                    }
                }
            }
        });
        // Must be assigned before any request starts; the handlers null-check it but
        // isSearchingQuoteList does not.
        mProgressQuoteList = findViewById(R.id.pb_quote_list);
        tv_nodata_tip = (TextView) findViewById(R.id.search_result_nodata);

        parent = (ViewGroup) findViewById(R.id.l_quote_layout);

        // Posted instead of run directly so that it executes after onStart has copied the session
        // id into mUuid; run inside onCreate, mUuid would still be null and the re-login toast
        // would show.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mUuid == null || mUuid.length() == 0) {
                    showToast("会话信息缺失，请您重新登录后继续操作！");
                } else if (mUuid != null && mUuid.length() > 0) {
                    // 已登录
                    searchQuoteList(mUuid, mMultiQuoteIds, mInsuredName, mLicensePlate,
                            mDateCreatedStart, mDateCreatedTo, mStatus, MAX, mOff);
                } else {
                    // 未登录
                    showToast("会话信息缺失，请您重新登录后继续操作！");
                }
            }
        }, 20);
    }

    // 报价搜索API
    private void searchQuoteList(String uuid, String multiQuoteId, String insuredPerson,
                                 String licensePlate, String begin, String end, String status, int max,
                                 int off) {
        if (uuid != null && uuid.length() == 0) {

        }

        RequestParams params = RequestParamBuilder.getRequestParams();

        // The header selects the Search command of the MULTIQUOTES module.
        ParamLine headerParam = new ParamLine("MSM_HEADER");
        headerParam.putExtraParam("CmdType", "FHBX");
        headerParam.putExtraParam("CmdModule", "MULTIQUOTES");
        headerParam.putExtraParam("CmdId", "Search");
        headerParam.putExtraParam("CmdVer", "1.0.0");
        headerParam.putExtraParam("ToKen", "");
        params.put(headerParam.getKey(), headerParam.getNameValuePairValue());

        // Each optional filter is added only when present: null for most, null or empty for the
        // end date. For example, a search with only a status of "Finished" sends uuid, status, max
        // 10 and offset.
        ParamLine bodyParam = new ParamLine("MSM_PARAM");
        bodyParam.putExtraParam("uuid", uuid);
        Log.d(TAG, "uuid：" + uuid);
        if (licensePlate != null) {
            bodyParam.putExtraParam("licensePlate", licensePlate);
            Log.d(TAG, "licensePlate：" + licensePlate);
        }
        if (begin != null) {
            bodyParam.putExtraParam("dateCreatedStart", begin);
            Log.d(TAG, "@@##dateCreateStart：" + begin);
        }

        if (!TextUtils.isEmpty(end)) {
            bodyParam.putExtraParam("dateCreatedTo", end);
            Log.d(TAG, "@@##dateCreatedTo：" + end);
        }

        if (insuredPerson != null) {
            bodyParam.putExtraParam("insuredName", insuredPerson);
            Log.d(TAG, "insuredName：" + insuredPerson);
        }
        if (status != null) {
            bodyParam.putExtraParam("status", status);
            Log.d(TAG, "status：" + status);
        }
        if (multiQuoteId != null) {
            bodyParam.putExtraParam("multiQuoteId", multiQuoteId);
            Log.d(TAG, "multiQuoteId：" + multiQuoteId);
        }
        // -1 is the "leave out" sentinel for max and offset. Every caller here passes MAX and
        // mOff, which are never negative, so both are always sent.
        if (max != -1) {
            bodyParam.putExtraParam("max", max + "");
            Log.d(TAG, "max：" + max);
        }
        if (off != -1) {
            bodyParam.putExtraParam("offset", off + "");
            Log.d(TAG, "off：" + off);
        }

        params.put(bodyParam.getKey(), bodyParam.getNameValuePairValue());

        // Replies are expected as Code (0 for success), then Body.Success.multiQuoteInstanceList.
        // Each missing level gets its own toast, and a non-zero Code shows the server's Text.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject object) {

                super.onSuccess(object);
                super.onSuccess(object);
                Log.d(TAG, object.toString());
                try {
                    int code = object.getInt("Code");
                    if (code == 0) {
                        JSONObject body = object.getJSONObject("Body");
                        if (body.has("Success")) {

                            JSONObject success = body.getJSONObject("Success");
                            if (success.has("multiQuoteInstanceList")) {
                                onSuccessResponse(success.getJSONObject("multiQuoteInstanceList"),
                                        mIsNew);
                            } else { // body success 不含multiQuotelnstanceList
                                showToast("报价列表返回数据为空,请重新尝试！");
                            }
                        } else { // body是 没有success
                            showToast("报价列表返请求超时，请重新尝试！");

                        }
                    } else {
                        showToast(object.getString("Text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("报价列表返回数据为空！");
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(content);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (mProgressQuoteList != null) {
                    mProgressQuoteList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (mProgressQuoteList != null) {
                    mProgressQuoteList.setVisibility(View.VISIBLE);
                }
                if (tv_nodata_tip.getVisibility() == View.VISIBLE) {
                    tv_nodata_tip.setVisibility(View.GONE);
                }

            }
        };
        getAsyncHttpClient().post(TAG, getServerURL(), params, handler);

    }

    View mProgressQuoteList;
    /**
     * Applies one page of results: it clears the rows on a new search, updates the no-data tip and
     * the "more" button, then appends one row per instance. JSON errors are printed and leave what
     * was already added.
     */
    private void onSuccessResponse(JSONObject obj, boolean isNew) {
        response = obj;
        if (response != null) {
            try {
                parent = (ViewGroup) findViewById(R.id.l_quote_layout);
                if (isNew) {
                    parent.removeAllViews();
                }

                // Paging runs only when the reply has both max and offset. offset is read as a
                // string and parsed. For example, max 10, offset 10 and total 25 show "more"
                // because 20 < 25; with offset 20, 30 ≥ 25 and the button becomes INVISIBLE, which
                // keeps its layout space.
                if (response.has("max") && response.has("offset")) {
                    int max = response.getInt("max");
                    int off = Integer.parseInt(response.getString("offset"));
                    int total = response.getInt("multiQuoteInstanceTotal");

                    // A total of zero hides the list and shows the tip; any other total does the
                    // reverse.
                    if (total == 0) { // 如果没有数据,设置提示
                        parent.setVisibility(View.GONE);
                        tv_nodata_tip.setVisibility(View.VISIBLE);
                    } else {
                        tv_nodata_tip.setVisibility(View.GONE);
                        parent.setVisibility(View.VISIBLE);
                    }

                    final Button btn_searchMore = (Button) findViewById(R.id.btn_search_more);
                    if (off + max < total) {
                        btn_searchMore.setVisibility(View.VISIBLE);
                    } else {
                        btn_searchMore.setVisibility(View.INVISIBLE);
                    }
                }

                if (response.has("multiQuoteInstance")) {
                    JSONArray enquiryArray;
                    // A single instance can arrive as a bare object instead of a one-element
                    // array. It is wrapped so that one loop handles both forms.
                    if (response.get("multiQuoteInstance") instanceof JSONArray) {
                        enquiryArray = response.getJSONArray("multiQuoteInstance");
                    } else {
                        enquiryArray = new JSONArray();
                        enquiryArray.put(response.getJSONObject("multiQuoteInstance"));
                    }
                    // The offset grows by the number of rows returned, not by MAX. For example,
                    // pages of 10 and then 4 leave mOff at 14.
                    mOff += enquiryArray.length(); // 偏移量加多少条
                    for (int i = 0; i < enquiryArray.length(); i++) {
                        JSONObject obj1 = enquiryArray.getJSONObject(i);
                        View view = createViewByMultiQuoteIns(obj1);
                        if (view != null) {
                            parent.addView(view);
                        }
                    }
                    parent.invalidate();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one quote row: a summary line, a submit time, click and long-click actions, and one
     * nested line per vehicle enquiry. It returns null for null input or on any exception, and the
     * caller skips that row.
     */
    private View createViewByMultiQuoteIns(final JSONObject multiQuoteInstance) {
        if (multiQuoteInstance != null) {
            try {
                View view = this.getLayoutInflater().inflate(R.layout.quote_pricelist_row, null);

                TextView tv_car = (TextView) view.findViewById(R.id.tv_car);
                StringBuffer stb = new StringBuffer();

                // These start as empty strings so that the click handler passes "" rather than
                // null when a key is absent. status stays null when the key is missing.
                String personName = "";
                String plateNumber = "";
                String status = null;

                if (multiQuoteInstance.has("status")) {
                    status = multiQuoteInstance.optString("status");
                }
                String insuredPerson = "";
                if (multiQuoteInstance.has("insuredName")) {
                    insuredPerson = multiQuoteInstance.getString("insuredName");
                    // An empty insured name shows as 未登记. The 被保人 label appears only when the key
                    // exists.
                    if (insuredPerson.length() == 0) {
                        insuredPerson = "未登记";
                    }
                    stb.append("被保人: ");
                    stb.append(insuredPerson);
                    stb.append("  ");
                }

                if (multiQuoteInstance.has("ownerName")) {
                    personName = multiQuoteInstance.getString("ownerName");
                }

                if (multiQuoteInstance.has("licensePlate")) { // 车牌
                    plateNumber = multiQuoteInstance.getString("licensePlate");
                    // org.json's getString returns "{}" when the value is an empty JSON object, so
                    // that case counts as an empty plate and shows 未上牌.
                    if (plateNumber.length() == 0 || plateNumber.equals("{}")) {
                        plateNumber = "未上牌";
                    }
                    stb.append("车牌: ");
                    stb.append(plateNumber);
                }

                tv_car.setText(stb.toString());
                TextView tv_last_updatetime = (TextView) view
                        .findViewById(R.id.tv_last_updatetime);

                if (multiQuoteInstance.has("lastUpdated")) { // 最后更新时间
                    tv_last_updatetime.setText("报价提交时间:"
                            + multiQuoteInstance.getString("dateCreated"));
                }

                // getString throws when multiQuoteId is missing, so the whole row is dropped. The
                // tag is what removeCanceledQuote matches on.
                String multiQuoteId = multiQuoteInstance.getString("multiQuoteId");
                view.setTag(multiQuoteId);

                final String multiQuoteId1 = multiQuoteId;
                final String personName1 = personName;
                final String plateNumber1 = plateNumber;
                final String insuredPerson1 = insuredPerson;
                final String status1 = status;

                LinearLayout l_header = (LinearLayout) view.findViewById(R.id.l_quote_list_row);
                l_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap while the list search is running is ignored. Otherwise it fetches
                        // the supplier ids and opens the result screen.
                        if (!isSearchingQuoteList()) {
                            requestSupplierList(multiQuoteId1, plateNumber1, personName1,
                                    insuredPerson1, status1);
                        }
                    }
                });

                l_header.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // Session id read from ZZBConfig rather than from mUuid. It is passed to
                        // the cancel confirmation.
                        final String uuid = ZZBConfig.getInstance().get("eid");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(MyJobPriceActivity.this);

                        dialog.setTitle("更多功能");
                        // The third action becomes 删除报价 when the quote's status is Finished or
                        // Cancelled; for any other status it reads 取消投保.
                        String[] items = new String[]{"查看投保信息", "复制并创建新报价", "取消投保"};

                        if (Finished.equals(status1) || Cancelled.equals(status1)) {
                            items[2] = "删除报价";
                        }

                        dialog.setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // which is the index into items, so indices 0 to 2 match the three
                                // labels in order.
                                switch (which) {
                                    case 0:
                                        // 查看投保信息
                                        Intent intent = new Intent(MyJobPriceActivity.this,
                                                ViewQuoteDetailActivity.class);

                                        intent.putExtra("multiQuoteId", multiQuoteId1);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        // 复制并创建新报价
                                        CheckTryoutActionUtils.getTryOutAction(MyJobPriceActivity.this, "quote",
                                                new CheckTryoutActionUtils.TryoutActionListener() {
                                                    @Override
                                                    public void forbid() {
                                                    }

                                                    @Override
                                                    public void allow() {
                                                        popAlert(MyJobPriceActivity.this, "提示",
                                                                "您要复制当前投保信息，创建一个新的投保吗?", multiQuoteId1);
                                                    }
                                                });
                                        break;
                                    case 2:
                                        // 取消投保

                                        String status = null;

                                        // Re-reads the status with the same Finished/Cancelled
                                        // rule used for the label, so the label and the action
                                        // always agree: delete or cancel.
                                        if (multiQuoteInstance.has("status")) {
                                            try {
                                                status = multiQuoteInstance.getString("status");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Log.i(TAG, "多方状态:" + status);
                                        }

                                        boolean isDelete = false;

                                        if (Finished.equals(status) || Cancelled.equals(status)) {
                                            isDelete = true;
                                        }

                                        showDialog(uuid, multiQuoteId1, isDelete);
                                        break;

                                    default:
                                        break;
                                }

                            }
                        });
                        dialog.create().show();
                        return true;
                    }
                });

                // 根据多方报价实例的车险询盘增加报价
                if (multiQuoteInstance.has("vehicleEnquiryInstance")) {

                    JSONArray vehicleArray;
                    // Same object-or-array wrapping as the quote list, applied to the vehicle
                    // enquiries.
                    if (multiQuoteInstance.get("vehicleEnquiryInstance") instanceof JSONArray) {
                        vehicleArray = multiQuoteInstance.getJSONArray("vehicleEnquiryInstance");
                    } else {
                        vehicleArray = new JSONArray();
                        vehicleArray.put(multiQuoteInstance.getJSONObject("vehicleEnquiryInstance"));
                    }

                    ViewGroup parentGroup = (ViewGroup) view.findViewById(R.id.l_quote_row_layout);

                    for (int m = 0; m < vehicleArray.length(); m++) {
                        JSONObject vehicleObj = vehicleArray.getJSONObject(m);
                        View vehicleView = createVehicleList(vehicleObj, status);

                        if (vehicleView != null) {
                            // Rows alternate colours by index. Index 0 gets quote_row_bg_2, index
                            // 1 gets quote_row_bg_1, and so on.
                            if (m % 2 == 0) {
                                vehicleView.setBackgroundColor(getResources().getColor(
                                        R.color.quote_row_bg_2));
                            } else {
                                vehicleView.setBackgroundColor(getResources().getColor(
                                        R.color.quote_row_bg_1));
                            }

                            parentGroup.addView(vehicleView);
                        }
                    }
                }
                return view;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Asks for confirmation, then deletes or cancels. The two cases differ only in title, message
     * and which request the positive button sends; the negative button just closes.
     */
    public void showDialog(final String uuid, final String multiQuoteId, final boolean isDelete) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);

        if (!isDelete) {

            dlg.setTitle("取消多方报价");
            dlg.setMessage("订单支付未完成，请确认是否取消？如需协助请拔打4000000000咨询。");
        } else {
            dlg.setTitle("删除多方报价");
            dlg.setMessage("您确定要删除该报价吗？");
        }

        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isDelete) {
                    // 执行删除
                    deleteQuote(multiQuoteId);
                } else {
                    // 执行取消
                    cancelQuote(uuid, multiQuoteId);
                }

            }
        });

        dlg.show();
    }

    /**
     * Confirms copying a quote. Accepting starts the QUOTE_INPUT action with CLEAR_TOP, the source
     * MultiQuoteId and a QuoteInputState of 2.
     */
    private void popAlert(Context context, String title, String tip, final String multiQuoteId) {

        new AlertDialog.Builder(context).setTitle(title).setMessage(tip)
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                    }
                })
                .setPositiveButton("没错,创建新的", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent("com.draberia.action.fhbx.QUOTE_INPUT");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MultiQuoteId", multiQuoteId);
                        intent.putExtra("QuoteInputState", 2);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Sends the cancel request. In the reply, Body.Success.response equal to "0000" removes the
     * row. tipMessage is toasted for any response code, and a missing response gives a generic
     * server-error toast.
     */
    private void cancelQuote(String uuid, final String multiQuoteId) {

        CancelRequest request = new CancelRequest(this);

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                Log.d(TAG, object.toString());
                try {

                    // When Body or Success is absent, nothing is shown. Exceptions, for example a
                    // missing tipMessage, are only printed.
                    if (object.has("Body")) {

                        JSONObject body = object.getJSONObject("Body");

                        if (body.has("Success")) {

                            JSONObject success = body.getJSONObject("Success");

                            if (success.has("response")) {

                                String code = success.getString("response");

                                if ("0000".equals(code)) {
                                    // 删除列表项
                                    removeCanceledQuote(multiQuoteId);

                                }

                                Toast.makeText(MyJobPriceActivity.this,
                                        success.getString("tipMessage"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyJobPriceActivity.this, "服务器异常",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The waiting dialog opened here is closed in onFinish, whichever way the request
                // ends.
                showWaitingDialog("正在取消报价", "请求数据中", TAG);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();

            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);

                showDialog(content);
            }

        };

        request.cancleMultiQuote(handler, multiQuoteId);

    }

    /**
     * Sends the delete request. Success is read with optString, so a boolean true and the string
     * "true" both count as deleted and remove the row; any other value toasts a server error.
     */
    private void deleteQuote(final String multiQuoteId) {
        CancelRequest request = new CancelRequest(this);
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                Log.d(TAG, object.toString());
                try {

                    if (object.has("Body")) {

                        JSONObject body = object.getJSONObject("Body");

                        if (body.has("Success")) {

                            String success = body.optString("Success");

                            if ("true".equals(success)) {
                                // 删除列表项
                                removeCanceledQuote(multiQuoteId);
                                Toast.makeText(MyJobPriceActivity.this, "删除报价成功!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyJobPriceActivity.this, "服务器异常",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在删除报价", "请求数据中", TAG);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();

            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);

                showDialog(content);
            }

        };

        request.deleteMultiQuote(handler, multiQuoteId);
    }

    /**
     * Removes the first row whose tag equals the id and stops there. When no row matches, the list
     * is unchanged.
     */
    private void removeCanceledQuote(String multiQuoteId) {

        for (int i = 0; i < parent.getChildCount(); i++) {

            View temp = parent.getChildAt(i);

            if (temp.getTag().equals(multiQuoteId)) {
                parent.removeView(temp);
                break;
            }
        }
    }

    /**
     * Builds one vehicle line: price, state text and insurer name. It returns null for null input
     * or on any exception, and the caller skips that line.
     */
    private View createVehicleList(JSONObject obj, String multiStatus) {
        // 车险询盘生成单条报价
        try {
            if (obj != null) {
                LayoutInflater inflater = getLayoutInflater();
                View enquiryRow = (View) inflater.inflate(R.layout.quote_list_enquriy_row, null);

                String com_name;
                String totalPrice = null;
                String currentState;
                String statusCode = null;
                if (obj.has("message")) {
                    obj.getString("message");
                }
                if (obj != null && obj.has("quoteResult")) {
                    JSONObject quoteResult = obj.getJSONObject("quoteResult");
                    if (quoteResult.has("totalPrice")) {
                        totalPrice = quoteResult.getString("totalPrice");
                    }
                    if (quoteResult.has("statusCode")) {
                        statusCode = quoteResult.optString("statusCode");
                    }
                }

                // Read after quoteResult, so insureResult's statusCode wins when both are present.
                if (obj != null && obj.has("insureResult")) {
                    JSONObject insureResult = obj.getJSONObject("insureResult");
                    if (insureResult.has("statusCode")) {
                        statusCode = insureResult.optString("statusCode");
                    }
                }

                // An empty exact price is treated as missing so that the estimate below can fill
                // in.
                if (totalPrice == null || totalPrice.length() == 0) {
                    totalPrice = null;
                } else {
                    // Prices carry font markup that Html.fromHtml renders. The exact price is
                    // tagged 精确.
                    totalPrice = "<font color=\"#e55e8d\">" + totalPrice + "(精确)</font>";
                }

                // The estimate is used only when there is no exact price. For example,
                // calcResult.totalPrice "980" shows as 980 followed by a gold (估价).
                if (totalPrice == null) {
                    if (obj.has("calcResult")) {
                        JSONObject calcResult = obj.getJSONObject("calcResult");
                        if (calcResult.has("totalPrice")) {
                            String price = calcResult.getString("totalPrice");
                            if (price != null && price.length() > 0) {
                                totalPrice = "<font  color=\"#e55e8d\">"
                                        + calcResult.getString("totalPrice") + "</font>"
                                        + "<font  color=\"#C49802\">(估价)</font>";
                            }
                        }
                    }
                }

                TextView tv = (TextView) enquiryRow.findViewById(R.id.tv_price);
                // When neither price exists, the line shows 0.00.
                if (totalPrice != null && totalPrice.length() > 0) {
                    tv.setText(Html.fromHtml(totalPrice));
                } else {
                    tv.setText("0.00");
                }

                TextView tv_state = (TextView) enquiryRow.findViewById(R.id.tv_state);
                if (obj.has("currentState")) {
                    currentState = obj.getString("currentState");

                    // VerifyError with attrs is shown as VerifyErrorBack. A row with key
                    // PROCESS_TYPE_ID and value CONTINUE_INSURE reverts it to VerifyError, and
                    // without attrs it stays VerifyError.
                    if (VerifyError.equals(currentState) && obj.has("attrs")) {

                        currentState = VerifyErrorBack;

                        JSONObject attrObj = obj.getJSONObject("attrs");
                        if (attrObj.has("row")) {
                            JSONArray attrRows;
                            // row may be a bare object or an array; it is wrapped as elsewhere.
                            if (attrObj.get("row") instanceof JSONArray) {
                                attrRows = attrObj.getJSONArray("row");
                            } else {
                                attrRows = new JSONArray();
                                attrRows.put(attrObj.getJSONObject("row"));
                            }

                            for (int i = 0; i < attrRows.length(); i++) {
                                // A row without key or value makes getString throw, and the whole
                                // vehicle line is dropped by the outer catch.
                                String key = attrRows.getJSONObject(i).getString("key");
                                String value = attrRows.getJSONObject(i).getString("value");
                                if (VehicleEnquiry.PROCESS_TYPE_ID.equals(key)
                                        && "CONTINUE_INSURE".equals(value)) {
                                    currentState = VerifyError;
                                    break;
                                }
                            }
                        }
                    }

                    String stateText = getQuoteState(currentState, statusCode);
                    Log.d(TAG, String.valueOf(multiStatus));
                    // For example, a CalcError vehicle under a FirstVerifying quote shows 初审中
                    // instead of 估价失败.
                    if (multiStatus != null && multiStatus.equals(Multi_FirstVerifying)
                            && stateText.equals("估价失败")) {
                        stateText = "初审中";
                    }

                    tv_state.setText(stateText);

                    // These states override any price already set and show 0.00.
                    if (currentState.equals(QuoteError) || currentState.equals(View_Quoting)
                            || currentState.equalsIgnoreCase(Modified)
                            || currentState.equalsIgnoreCase(View_Modified)) {
                        tv.setText("0.00");
                    }
                }

                tv_state.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                // The insurer's short name gets a channel suffix. For example, shortName "A" with
                // insureWay "human" shows as "A(传统)".
                if (obj.has("company")) {

                    JSONObject companyObj = obj.getJSONObject("company");

                    com_name = companyObj.getString("shortName");

                    String insureWayName = "";

                    if (obj.has("insureWay")) {
                        String insureWay = obj.getString("insureWay");

                        insureWayName = getInsureWayName(insureWay);
                    }

                    TextView tv_com_name = (TextView) enquiryRow.findViewById(R.id.tv_com_name);
                    tv_com_name.setText(com_name + insureWayName);
                }

                return enquiryRow;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Fetches the quote's details to collect supplier ids, then opens the preliminary result
     * screen. A null id only shows a toast. This request uses the waiting dialog, not the list
     * progress bar.
     */
    public void requestSupplierList(final String multiQuoteId, final String plateNum,
                                    final String personName, final String insuredPerson, final String status) {

        if (multiQuoteId == null) {
            showToast("参数为空！");
        } else {
            RequestParams request = RequestParamBuilder.getRequestParams();

            ParamLine headerParam = new ParamLine("MSM_HEADER");
            headerParam.putExtraParam("CmdType", "FHBX");
            headerParam.putExtraParam("CmdModule", "MULTIQUOTES");
            headerParam.putExtraParam("CmdId", "Get");
            headerParam.putExtraParam("CmdVer", "100");
            headerParam.putExtraParam("ToKen", "test");
            request.put(headerParam.getKey(), headerParam.getNameValuePairValue());

            ParamLine bodyParam = new ParamLine("MSM_PARAM");
            bodyParam.putExtraParam("multiQuoteId", multiQuoteId);

            Log.i(TAG, bodyParam.getXMLValue());

            request.put(bodyParam.getKey(), bodyParam.getNameValuePairValue());

            AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

                @Override
                public void onSuccess(JSONObject object) {
                    super.onSuccess(object);

                    try {
                        if (object != null) {
                            int code = object.getInt("Code");

                            if (code == 0) {
                                // An empty or null id string counts as a failed request, and the
                                // preliminary screen is not opened.
                                String supplierList = onSuccessSupplierList(object);

                                if (supplierList != null && supplierList.length() > 0) {
                                    // 获取到供应商列表
                                    viewQuoteResultActivity(multiQuoteId, plateNum, personName,
                                            insuredPerson, supplierList, status);
                                } else {
                                    showDialog("数据请求失败，请重新尝试");
                                }
                            } else {
                                showDialog(object.getString("Text"));
                            }
                        } else {
                            showToast("数据请求失败，请重新尝试!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showWaitingDialog("正在请求供应商数据", "请求数据中", TAG);

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissWaitingDialog();

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.d(TAG, "onFailure: " + content);

                    showDialog(content);
                }

            };

            // Posted under TAG, so it is also cancelled in onDestroy.
            getAsyncHttpClient().post(TAG, getServerURL(), request, handler);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.w(TAG, "@@##onResult:刷新!!!");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens the preliminary quote screen by action and passes the supplier ids as a comma-joined
     * string. The keys, including "romote", must match what that screen reads.
     */
    private void viewQuoteResultActivity(String multiQuoteId, String plateNumber,
                                         String personName, String insuredPerson, String supplierIds, String status) {
        Intent intent = new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY");
        intent.putExtra("multiQuoteId", multiQuoteId);
        intent.putExtra("personName", personName);
        intent.putExtra("plateNumber", plateNumber);
        intent.putExtra("insuredPerson", insuredPerson);
        intent.putExtra("supplierIds", supplierIds);
        intent.putExtra("quotePreliminary", "MyJob");
        intent.putExtra("romote", true);
        intent.putExtra("status", status);
        Log.d(TAG, "supplierIds:" + supplierIds);
        Log.d(TAG, "multiQuoteId:" + multiQuoteId);
        startActivityForResult(intent, 1);
    }

    /**
     * Walks Body.MultiQuoteInfo.multiQuote.vehicleEnquiryList.row and joins each supplerId with
     * commas. For example, rows with ids 3 and 7 give "3,7". It returns null when the result is
     * empty or any level is missing.
     */
    private String onSuccessSupplierList(JSONObject obj) {
        String supplierNamesArray = null;
        if (obj != null) {

            try {
                if (obj.has("Body")) {
                    JSONObject body = obj.getJSONObject("Body");

                    if (body.has("MultiQuoteInfo")) {
                        JSONObject supplierInfo = body.getJSONObject("MultiQuoteInfo");

                        // getJSONObject throws when a level is absent; the catch below turns that
                        // into a null result.
                        JSONObject multiQuote = supplierInfo.getJSONObject("multiQuote");

                        JSONObject vehicleEnquiryList = multiQuote
                                .getJSONObject("vehicleEnquiryList");
                        supplierNamesArray = "";

                        JSONArray rows;
                        if (vehicleEnquiryList.get("row") instanceof JSONArray) {
                            rows = vehicleEnquiryList.getJSONArray("row");
                        } else {
                            rows = new JSONArray();
                            rows.put(vehicleEnquiryList.getJSONObject("row"));
                        }

                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < rows.length(); i++) {

                            JSONObject object = rows.getJSONObject(i);
                            if (object.has("supplerId")) {
                                String supplerId = object.getString("supplerId");
                                if (i == rows.length() - 1) {
                                    sb.append(supplerId);
                                } else {
                                    sb.append(supplerId + ",");
                                }
                            }
                        }

                        supplierNamesArray = sb.toString();

                        if (supplierNamesArray.length() > 0) {
                            return supplierNamesArray;
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * net and phone both map to (渠道), and human maps to (传统). Null or any other value gives "", so
     * no suffix is shown.
     */
    public String getInsureWayName(String insureWay) {
        if (insureWay != null) {
            if (insureWay.equals("net")) {
                return "(渠道)";
            } else if (insureWay.equals("phone")) {
                return "(渠道)";
            } else if (insureWay.equals("human")) {
                return "(传统)";
            }
        }
        return "";
    }

    /**
     * Maps a state code to its display text, ignoring case; any unmatched code gives 未知.
     * currentState must be non-null, and the caller always passes a value read with getString.
     */
    public String getQuoteState(String currentState, String statusCode) {

        String quoteState = "未知";

        if (currentState.equalsIgnoreCase(Created)) {
            quoteState = "新建中";
        } else if (currentState.equalsIgnoreCase(Calculating)) {
            quoteState = "估价中";
        } else if (currentState.equalsIgnoreCase(CalcSuccess)) {
            quoteState = "估价成功";
        } else if (currentState.equalsIgnoreCase(CalcError)) {
            quoteState = "估价失败";
        } else if (currentState.equalsIgnoreCase(CantInsure)) {
            quoteState = "无法承保";
        } else if (currentState.equalsIgnoreCase(Quoting)) {
            quoteState = "报价中";
        } else if (currentState.equalsIgnoreCase(QuoteError)) {
            // A statusCode of "error" marks a returned-for-changes case. The same rule applies to
            // VerifyError below.
            if (!TextUtils.isEmpty(statusCode) && "error".equals(statusCode)) {
                quoteState = "报价退回修改";
            } else {
                quoteState = "报价错误";
            }
        } else if (currentState.equalsIgnoreCase(Insurable)) {
            // Insurable and QuoteSuccess share the 可投保 text, and Interrupted and Cancelled both
            // show 关闭.
            quoteState = "可投保";
        } else if (currentState.equalsIgnoreCase(QuoteSuccess)) {
            quoteState = "可投保";
        } else if (currentState.equalsIgnoreCase(Verifying)) {
            quoteState = "核保中";
        } else if (currentState.equalsIgnoreCase(VerifyError)) {
            if (!TextUtils.isEmpty(statusCode) && "error".equals(statusCode)) {
                quoteState = "核保退回修改";
            } else {
                quoteState = "核保失败";
            }
        } else if (currentState.equalsIgnoreCase(VerifySuccess)) {
            quoteState = "核保成功";
        } else if (currentState.equalsIgnoreCase(Finished)) {
            quoteState = "完成";
        } else if (currentState.equalsIgnoreCase(Interrupted)) {
            quoteState = "关闭";
        } else if (currentState.equalsIgnoreCase(Modified)
                || currentState.equalsIgnoreCase(View_Modified)) {
            quoteState = "返回修改";
        } else if (currentState.equalsIgnoreCase(Cancelled)) {
            quoteState = "关闭";
        } else if (currentState.equalsIgnoreCase(View_Quoting)) {
            quoteState = "转公司报价";
        } else if (currentState.equalsIgnoreCase(TimeOut)) {
            quoteState = "报价失效";
        } else if (currentState.equalsIgnoreCase(FirstPaySuccess)) {
            quoteState = "支付成功";
        } else if (currentState.equalsIgnoreCase(SecondPayMiddleSuccess)) {
            quoteState = "已支付";
        } else if (currentState.equalsIgnoreCase(SecondPayFinallySuccess)) {
            quoteState = "确认支付成功";
        } else if (currentState.equalsIgnoreCase(PayFailure)) {
            quoteState = "支付失败";
        } else if (currentState.equalsIgnoreCase(PayTimeOut)) {
            quoteState = "支付已超时";
        } else if (currentState.equalsIgnoreCase(PayCancelled)) {
            quoteState = "支付已取消";
        } else if (currentState.equalsIgnoreCase(UnderwriteSuccess)) {
            quoteState = "已承保";
        } else if (currentState.equalsIgnoreCase(PrintSuccess)) {
            quoteState = "已打单";
        } else if ((VerifyErrorBack).equalsIgnoreCase(currentState)) {
            quoteState = "核保退回";
        } else if (Paying.equalsIgnoreCase(currentState)) {
            quoteState = "支付确认中";
        }
        return quoteState;
    }
}
