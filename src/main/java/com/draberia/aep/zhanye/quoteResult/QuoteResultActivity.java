/*
 * Shows the insurer quotes for one multi-quote and runs the actions offered on it. Loading is a
 * chain. onNewIntent either refreshes one enquiry or requests supplier extra items. Their success
 * fetches the multi-quote, whose rows become Initing placeholders in mData, and per-enquiry
 * requests then replace those placeholders by id. mData, the EnquiryAdapter, mStatus and each
 * enquiry's JSON cached in AEPApplication are shared by the list, the broadcast receiver, the
 * refresh paths and the more-features menu. The menu is built from mStatus and rebuilt whenever
 * Finished or Cancelled is seen. The send-quote entry composes SMS and QQ texts and requests a
 * share link.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.ShareUtils;
import com.altalix.utils.StringUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.request.CancelRequest;
import com.draberia.aep.util.CheckTryoutActionUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.QuoteBaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.enquiry.EnquiryAdapter;
import com.draberia.aep.zhanye.enquiry.InterfaceRowAction;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.AEPApplication;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车险询价结果列表界面
 */
public class QuoteResultActivity extends QuoteBaseActivity implements InterfaceRowAction {
    /**
     * Request codes for screens started for a result. REQ_CODE_VIEW_ENQUIRY and
     * REQ_CODE_MODIFY_MULTI_INFO share the values 10 and 11 with REQUEST_ADD_BASE_INFO and
     * REQUEST_ADD_CONFIG_INFO, so onActivityResult takes the same branch for a result under either
     * name.
     */
    public static final int REQ_CODE_VIEW_ENQUIRY = 10;
    public static final int REQ_CODE_MODIFY_MULTI_INFO = 11;
    /**
     * onActivityResult checks this code by name; an OK result refreshes every row.
     */
    public static final int REQ_CODE_REQUEST_QUOTE_ERROR = 12;
    /**
     * Also the tag for every HTTP post in this class, which lets onBackPressed cancel them all at
     * once.
     */
    private static final String TAG = QuoteResultActivity.class.getName();
    /**
     * Action the receiver listens for while the activity is started; the broadcast carries the
     * enquiry id in its bizId extra.
     */
    private static final String UPDATE_ACTION = "org.baoxian.action.update";
    public static final int REQUEST_ADD_BASE_INFO = 10;
    public static final int REQUEST_ADD_CONFIG_INFO = 11;
    /**
     * Application object used as a shared store: the supplierIds string, the extraSupplyItems JSON
     * and each enquiry's JSON under its own id.
     */
    public AEPApplication aepApplication;
    /**
     * Row list handed to each new EnquiryAdapter. parseResponseToList replaces it,
     * initVehicleEnquiry appends placeholders, and the per-enquiry handlers swap entries in place
     * and then call notifyDataSetChanged.
     */
    private LinkedList<VehicleEnquiry> mData;
    TextView sortHighBtn;
    TextView sortLowBtn;
    private TextView progress_tv;
    private ListView quoteResultList;
    /**
     * Context passed to each new EnquiryAdapter; set to this in onCreate.
     */
    private Context instance;
    private EnquiryAdapter adapter;

    /**
     * Fills the detail panel of the row expanded most recently; replaced on each expansion.
     */
    private QuoteDetailInfoTool mQuoteDetailInfoTool;

    /**
     * Progress view; every handler in this class only ever hides it.
     */
    private View loginprogress;
    /**
     * Detail panel of the one expanded row, or null. onResultListItemClick uses it to close the
     * previous panel, so at most one stays open.
     */
    private View curDisplayedDetailView;
    /**
     * True from onCreate until the first syncEnquiryView call, which returns without work and
     * clears it.
     */
    private boolean mIsCreate;
    /**
     * Priced rows offered in the send-quote dialog; initNewsDatas clears and refills the same
     * list.
     */
    List<EnquiryCompany> enquiryCompanies = null;
    /**
     * The from_type extra; the value Image makes the back confirmation simply finish instead of
     * returning to the history screen.
     */
    String fromType = null;

    View.OnClickListener showRemark = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Refreshes the row whose enquiry id equals the broadcast's bizId. An absent or empty bizId,
     * or no adapter yet, does nothing. The loop does not stop at a match, so every row with that
     * id triggers its own updateEnquiryInfo call.
     */
    BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizId");
            if ((bizId != null) && (bizId.length() > 0)) {
                if (adapter != null) {
                    int c = adapter.getCount();
                    for (int i = 0; i < c; i++) {
                        VehicleEnquiry vehicleEnquiry = (VehicleEnquiry) adapter.getItem(i);
                        if ((vehicleEnquiry.getEnquiryId() != null) && vehicleEnquiry.getEnquiryId().equals(bizId)) {
                            updateEnquiryInfo(bizId, "Updating");
                        }
                    }
                }
            }
        }

    };
    String enquiryIds = null;
    /**
     * Id of the multi-quote on screen; sent with every menu action and part of the preference key
     * that mutes the remark dialog.
     */
    private String mMultiQuoteId;
    /**
     * 被保险人
     */
    private String insuredPerson;
    /**
     * 车牌号
     */
    private String plateNumber;
    private String personName;
    private String executeInput;
    /**
     * True when the intent set the romote flag; backToVehicleHistory then opens the MyJobPrice
     * action directly instead of going through InsuranceHome.
     */
    private boolean mEntryFromMyJobUI;
    /**
     * Overall status. It comes first from the status extra and is later overwritten by
     * parseResponseToList and onUpdateEnquiryView; initViewAndEvent reads it to choose the last
     * menu entry.
     */
    String mStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queto_result_ui);
        instance = this;
        aepApplication = (AEPApplication) getApplication();
        // The intent is handled before initViewAndEvent so that mStatus from the status extra is
        // already set when the menu is built. setContentView must come first because setOwnerInfo
        // looks up the header views.
        onNewIntent(getIntent());
        initViewAndEvent();
        mIsCreate = true;

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Log.d(TAG, "onNewIntent " + intent.toString());
        // Overwritten on every intent. On a later intent the menu is not rebuilt here, so it keeps
        // its old cancel or delete entry until a Finished or Cancelled status arrives from the
        // server.
        mStatus = intent.getStringExtra("status");
        fromType = intent.getStringExtra("from_type");
        String enquiryId = intent.getStringExtra("enquiryId");
        mMultiQuoteId = intent.getStringExtra("multiQuoteId");

        // An enquiryId without a multiQuoteId means a single-row refresh; any other combination
        // starts the full load chain from the extras.
        if (enquiryId != null && mMultiQuoteId == null) {
            Log.d(TAG, "onNewIntent " + enquiryId);
            updateEnquiryInfo(enquiryId, "Updating");
        } else {
            try {
                // A null extras bundle or any other failure while reading the extras is caught
                // below, and the list is then never loaded.
                mMultiQuoteId = intent.getExtras().getString("multiQuoteId");
                personName = intent.getExtras().getString("personName");
                plateNumber = intent.getExtras().getString("plateNumber");
                insuredPerson = intent.getExtras().getString("insuredPerson");
                executeInput = intent.getExtras().getString("executeInput");

                // The header shows the insured person, not personName, next to the plate.
                setOwnerInfo(insuredPerson, plateNumber);

                // 是否远程调用标识
                boolean remote = intent.getExtras().getBoolean("romote", false);
                mEntryFromMyJobUI = false;
                String ids = null;
                // Remote callers pass the supplier ids in the intent; otherwise they are read from
                // the application's store under supplierIds.
                if (remote) {
                    // 远程调用
                    mEntryFromMyJobUI = true;
                    // 远程调用id列表
                    ids = intent.getExtras().getString("supplierIds");
                } else {
                    ids = aepApplication.getString("supplierIds");
                }
                // With no ids nothing is requested and the list stays empty, because the
                // multi-quote is fetched only after the supplier extras succeed.
                if (ids != null && !"".equals(ids)) {
                    getExteraInfoByProviderId(ids, mMultiQuoteId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds views, listeners and the more-features dialog. It runs from onCreate and again
     * whenever a Finished or Cancelled status arrives; setOnClickListener replaces the earlier
     * listeners instead of adding more.
     */
    private void initViewAndEvent() {
        this.setHeaderInfo(this);

        loginprogress = findViewById(R.id.loginprogres);
        progress_tv = (TextView) findViewById(R.id.progress_tv);

        sortHighBtn = (TextView) findViewById(R.id.sort_high_btn);
        sortLowBtn = (TextView) findViewById(R.id.sort_low_btn);
        // 保费高
        sortHighBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // setSort(1) orders by highest premium and setSort(0) by lowest, matching the
                // labels. A tap before the adapter exists only recolours the buttons.
                if (adapter != null) {
                    adapter.setSort(1);
                }
                // The tapped button takes the highlight colour and the other the plain one, so
                // exactly one looks selected.
                sortHighBtn.setTextColor(Color.parseColor("#ff8000"));
                sortLowBtn.setTextColor(Color.parseColor("#333333"));
            }
        });
        // 保费低
        sortLowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.setSort(0);
                }
                sortLowBtn.setTextColor(Color.parseColor("#ff8000"));
                sortHighBtn.setTextColor(Color.parseColor("#333333"));
            }
        });
        quoteResultList = (ListView) findViewById(R.id.quote_result_list);
        quoteResultList.setDivider(null);
        quoteResultList.setDividerHeight(1);
        quoteResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick：" + position);
                VehicleEnquiry vehicleEnquiry = (VehicleEnquiry) adapter.getItem(position);
                if (vehicleEnquiry != null && vehicleEnquiry.getEnquiryId() != null) {
                }
                // Expands or collapses the detail panel of the tapped row.
                onResultListItemClick(parent, view, position);
            }
        });
        boolean tmpIsDelete = false;
        String[] arrayFruit = new String[]{"订单跟踪", "查看理赔次数", "查看投保信息", "修改投保信息",
                "查看上年投保险种", "复制并创建新报价", "发送报价", "刷新", "取消投保"};
        // For finished or cancelled quotes the ninth entry deletes instead of cancelling. The
        // choice is copied into the final isDelete because the dialog below captures it once per
        // initViewAndEvent call.
        if ("Finished".equals(mStatus) || "Cancelled".equals(mStatus)) {
            tmpIsDelete = true;
            arrayFruit = new String[]{"订单跟踪", "查看理赔次数", "查看投保信息", "修改投保信息",
                    "查看上年投保险种", "复制并创建新报价", "发送报价", "刷新", "删除报价"};
        }
        final boolean isDelete = tmpIsDelete;

        // The which index follows the order of arrayFruit, so reordering the labels requires
        // renumbering the cases.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("更多功能").setItems(arrayFruit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 8:
                        showDeleteDialog(mMultiQuoteId, isDelete);
                        break;
                    case 7:
                        updateAllEnquiry();
                        break;
                    case 6:
                        // initNewsDatas returns -1 when there is no adapter, and nothing is shown
                        // then. It returns 0 when no row is in a priced state, and otherwise the
                        // number of insurers offered.
                        int result = initNewsDatas();
                        if (result == 0) {
                            showEmptyDialog("没有可选的保险公司");
                        } else if (result != -1) {
                            showNewsDialog(enquiryCompanies);
                        }
                        break;
                    case 5:
                        // The copy prompt appears only when the trial check allows it; a forbidden
                        // result does nothing.
                        CheckTryoutActionUtils.getTryOutAction(QuoteResultActivity.this, "quote", new CheckTryoutActionUtils.TryoutActionListener() {
                            @Override
                            public void allow() {
                                popAlert(QuoteResultActivity.this, "提示", "您要复制当前投保信息，创建一个新的投保吗?");
                            }

                            @Override
                            public void forbid() {

                            }
                        });
                        break;
                    case 4:
                        // Opens the coverage view in result mode for this multi-quote.
                        Intent viewInsureConfig = new Intent(QuoteResultActivity.this, ViewInsureConfigActivity.class);
                        viewInsureConfig.putExtra("multiQuoteId", mMultiQuoteId);
                        viewInsureConfig.putExtra("view_type", ViewInsureConfigActivity.ViewType.VIEW_RESULT);
                        startActivity(viewInsureConfig);
                        break;
                    case 3:
                        // Asks the server whether every row can still be edited before opening the
                        // editor.
                        isCanModify(QuoteResultActivity.this, mMultiQuoteId);
                        break;
                    case 2:
                        viewQuoteDetail();
                        break;
                    case 1:
                        Intent viewRateFactorIntent = new Intent(QuoteResultActivity.this, ViewRateFactorActivity.class);
                        viewRateFactorIntent.putExtra("multiQuoteId", mMultiQuoteId);
                        startActivity(viewRateFactorIntent);
                        break;
                    case 0:
                        Intent intent = new Intent(QuoteResultActivity.this, OrderTrackingActivity.class);
                        intent.putExtra("multiQuoteId", mMultiQuoteId);
                        startActivity(intent);
                        break;
                }
            }
        }).create();
        // Each initViewAndEvent call creates a new dialog and rebinds this button, so the button
        // shows the menu built from the latest mStatus.
        Button btn_much_feature = (Button) findViewById(R.id.btn_much_feature);
        btn_much_feature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });
        // The stored username and eid, defaulting to empty strings, go into RequestParamBuilder's
        // static user and UUID for the requests that follow.
        SharedPreferences sp = getAEPSharedPreferences();
        String userName = sp.getString("username", "");
        String uuid = sp.getString("eid", "");
        RequestParamBuilder.setmUser(userName);
        RequestParamBuilder.setmUUID(uuid);

    }

    /**
     * 取消或删除多方报价
     */
    public void showDeleteDialog(final String multiQuoteId, final boolean isDelete) {
        // isDelete chooses both the wording and the server call; the negative button only closes
        // the dialog.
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
                if (!isDelete) {
                    cancelQuote(multiQuoteId);
                } else {
                    deleteQuote(multiQuoteId);
                }
            }
        });
        dlg.show();

    }

    /**
     * 取消报价
     */
    private void cancelQuote(String multiQuoteId) {
        // Success here is an object. Its response field holds the result code and its tipMessage
        // the text to show. Only 0000 sets RESULT_OK and finishes, but the tip toast appears for
        // any code.
        CancelRequest request = new CancelRequest(QuoteResultActivity.this);
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, response.toString());
                try {
                    if (response.has("Body")) {
                        JSONObject body = response.getJSONObject("Body");
                        if (body.has("Success")) {
                            JSONObject success = body.getJSONObject("Success");
                            if (success.has("response")) {
                                String code = success.getString("response");
                                if ("0000".equals(code)) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                Toast.makeText(QuoteResultActivity.this, success.getString("tipMessage"), Toast.LENGTH_SHORT).show();
                            } else {
                                // A Success without a response field is reported as a server
                                // error; a Body without Success shows nothing.
                                Toast.makeText(QuoteResultActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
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
                // The waiting dialog shown here is dismissed in onFinish.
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
     * Unlike cancelQuote, Success is read as text, so a boolean true from the server compares
     * equal to the string true; any other value shows the server-error toast.
     */
    private void deleteQuote(String multiQuoteId) {
        CancelRequest request = new CancelRequest(QuoteResultActivity.this);
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, response.toString());
                try {
                    if (response.has("Body")) {
                        JSONObject body = response.getJSONObject("Body");
                        if (body.has("Success")) {
                            String success = body.optString("Success");
                            if ("true".equals(success)) {
                                Toast.makeText(QuoteResultActivity.this, "删除报价成功!", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(QuoteResultActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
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
     * Picks an enquiry in a post-quote state to open. Because break leaves only the inner loop,
     * the id kept belongs to the last row in one of these states. Null is sent when no row matches
     * or there is no adapter.
     */
    private void viewQuoteDetail() {
        String enquiryId = null;
        if (adapter != null) {
            String[] statusCodes = new String[]{"CantInsure",
                    "UnderwriteSuccess",
                    "Finished", "Verifying",
                    "VerifyError",
                    "VerifySuccess"};
            for (int i = 0; i < adapter.getCount(); i++) {
                VehicleEnquiry entity = (VehicleEnquiry) adapter.getItem(i);
                for (int j = 0; j < statusCodes.length; j++) {
                    if (statusCodes[j].equals(entity.getCurrentState())) {
                        enquiryId = entity.getEnquiryId();
                        break;
                    }

                }
            }
        }
        Intent viewQuoteIntent = new Intent(QuoteResultActivity.this, ViewQuoteDetailActivity.class);
        viewQuoteIntent.putExtra("multiQuoteId", mMultiQuoteId);
        viewQuoteIntent.putExtra("enquiryId", enquiryId);
        startActivity(viewQuoteIntent);
    }

    /**
     * Confirms copying the current quote; only the positive button acts, by calling
     * onCopyMultiInsure.
     */
    public void popAlert(Context context, String titlestr, String messageStr) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(titlestr)
                    .setMessage(messageStr)
                    .setNeutralButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                }
                            })
                    .setPositiveButton("没错,创建新的",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onCopyMultiInsure();
                                }
                            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the multi-quote and opens MultiModifyInfoActivity only when every row is CalcSuccess
     * or CalcError, ignoring case. All feedback goes through the activity argument.
     */
    public void isCanModify(BaseActivity activity, String multiQuoteId) {
        RequestParams request = RequestParamBuilder.getRequestParams();
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "MULTIQUOTES");
        header.putExtraParam("CmdId", "Get");
        header.putExtraParam("CmdVer", "100");
        header.putExtraParam("ToKen", "");
        request.put(header.getKey(), header.getNameValuePairValue());

        ParamLine param = new ParamLine("MSM_PARAM");
        param.putExtraParam("multiQuoteId", multiQuoteId);
        request.put(param.getKey(), param.getNameValuePairValue());

        Log.v("request_data", request.toString());
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        // A non-zero Code shows the server's Text. A null response and a JSON
                        // error each show their own toast.
                        if (response.getInt("Code") == 0) {
                            JSONObject bodyObj = response.getJSONObject("Body");
                            if (bodyObj.has("MultiQuoteInfo")) {
                                JSONObject multiQuoteInfoObj = bodyObj.getJSONObject("MultiQuoteInfo");
                                if (multiQuoteInfoObj.has("multiQuote")) {
                                    JSONObject multiQuoteObj = multiQuoteInfoObj.getJSONObject("multiQuote");
                                    if (multiQuoteObj.has("vehicleEnquiryList")) {
                                        JSONObject vehicleEnquiryListObj = multiQuoteObj.getJSONObject("vehicleEnquiryList");
                                        if (vehicleEnquiryListObj.has("row")) {
                                            JSONArray rowArray = null;
                                            // A single row arrives as an object instead of an
                                            // array, so it is wrapped to go through the same loop.
                                            if (vehicleEnquiryListObj.get("row") instanceof JSONArray) {
                                                rowArray = vehicleEnquiryListObj.getJSONArray("row");
                                            } else {
                                                rowArray = new JSONArray();
                                                rowArray.put(vehicleEnquiryListObj.getJSONObject("row"));
                                            }
                                            // Starts true, so an empty row array also allows
                                            // editing. Example: rows CalcSuccess and CalcError
                                            // keep it true, and one more Insurable row makes it
                                            // false.
                                            boolean isCan = true;
                                            for (int i = 0; i < rowArray.length(); i++) {
                                                JSONObject item = rowArray.getJSONObject(i);
                                                item.getString("id");
                                                String currentState = item.getString("currentState");
                                                if (currentState.equalsIgnoreCase("CalcSuccess")
                                                        || currentState.equalsIgnoreCase("CalcError")) {// 在报价成功或者失败的情况下，入口是可以打开的。
                                                } else {
                                                    isCan = false;
                                                }
                                            }
                                            if (isCan) {// 如果所有的子单状态都是可修改的。那么可以跳转到修改单选
                                                Intent intentMuli = new Intent(QuoteResultActivity.this, MultiModifyInfoActivity.class);
                                                // The extra uses the field mMultiQuoteId, not the
                                                // multiQuoteId argument. The result returns under
                                                // REQUEST_ADD_CONFIG_INFO and, when OK with data,
                                                // refreshes all rows.
                                                intentMuli.putExtra("multiQuoteId", mMultiQuoteId);
                                                startActivityForResult(intentMuli, REQUEST_ADD_CONFIG_INFO);
                                                // Returning here skips the refusal dialog below.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached when any row has another state or any expected node in the
                            // body is missing.
                            activity.showDialog("您已经提交报价或者核保，不能修改信息了！ ");
                        } else {
                            activity.showDialog(response.getString("Text"));
                        }
                    } else {
                        activity.showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.showToast("请求数据格式失败!");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                activity.showWaitingDialog("请求可投保信息中......", "请求可投保信息中......", "CalcSuccessRow");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                activity.dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failures dismiss the waiting dialog themselves before showing the error text.
                activity.dismissWaitingDialog();
                activity.showDialog(content);
            }
        };
        activity.getAsyncHttpClient()
                .post(TAG, activity.getServerURL(), request, handler);
    }

    /**
     * Starts the quote input screen for the first row's multi-quote with QuoteInputState 0.
     * CLEAR_TOP closes any activities above an existing instance of that screen.
     */
    protected void onCopyMultiInsure() {

        if (adapter != null) {
            VehicleEnquiry entity = (VehicleEnquiry) adapter.getItem(0);
            Intent intent = new Intent("com.draberia.action.fhbx.QUOTE_INPUT");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("MultiQuoteId", entity.getMultiQuoteId());
            intent.putExtra("QuoteInputState", 0);
            startActivity(intent);
        } else {
            showToast("初始化未完成，请稍后重新尝试");
        }
    }

    /**
     * 单击列表项
     *
     * @param adapter
     * @param view
     * @param position
     */
    public void onResultListItemClick(AdapterView<?> adapter, View view, int position) {
        // 0. 取出保存过的VehicleEnquiry对象
        VehicleEnquiry enquiry = (VehicleEnquiry) this.adapter.getItem(position);
        // The parent argument is named adapter and shadows the field, so the row is read through
        // this.adapter.
        final String enquiryId = enquiry.getEnquiryId();
        // 1. 取出需要展开的View
        final View detailView = view.findViewById(R.id.linear_quote_detail_info);// 详情
        // 是否超出保险有效期
        final TextView tv_valid_warn = (TextView) view.findViewById(R.id.tv_valid_warn);

        final TextView quoteDesTextView = (TextView) view.findViewById(R.id.tv_quote_des);// 简介
        final ImageView imageArrow = (ImageView) view.findViewById(R.id.img_arrow);
        // Toggles on the panel's current visibility; a panel that is INVISIBLE matches neither
        // branch and is left as it is.
        if (detailView != null) {
            // Collapsing restores the single-line summary and removes its tap handler.
            if (detailView.getVisibility() == View.VISIBLE) {// 如果为可见
                // 设置为单行
                quoteDesTextView.setSingleLine(true);
                quoteDesTextView.setOnClickListener(null);
                imageArrow.setImageResource(R.drawable.insured_click_before);
                detailView.setVisibility(View.GONE);// 设置为不可见
                tv_valid_warn.setVisibility(View.VISIBLE);
                curDisplayedDetailView = null;
            } else if (detailView.getVisibility() == View.GONE) {
                // 设置为多行
                quoteDesTextView.setSingleLine(false);
                final String remark = quoteDesTextView.getText().toString();
                if (remark.length() > 50) {
                    // 设置点击事件，点击后显示对话框，以免超过两行后可能看不到剩余信息
                    quoteDesTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showDialog(remark);
                        }
                    });
                }
                imageArrow.setImageResource(R.drawable.insured_click_later);
                // Closes the previously expanded panel first, so only one is open at a time.
                if (curDisplayedDetailView != null) {
                    curDisplayedDetailView.setVisibility(View.GONE);
                    curDisplayedDetailView = null;
                }
                if (mQuoteDetailInfoTool != null) {
                    mQuoteDetailInfoTool = null;
                }
                // A new detail tool is bound to this row's enquiry id and fills the panel before
                // it is made visible.
                mQuoteDetailInfoTool = new QuoteDetailInfoTool(this, enquiryId);
                mQuoteDetailInfoTool.initResultListItemDetail(detailView);
                detailView.setVisibility(View.VISIBLE);// 设置为可见
                // The validity warning stays visible whether the panel opens or closes.
                tv_valid_warn.setVisibility(View.VISIBLE);
                curDisplayedDetailView = detailView;
            }
        }
    }

    /**
     * Second step of the load chain, called after the supplier extras arrive. On Code 0 the body
     * becomes list rows; any other code shows the server's Text.
     */
    protected void getMultiQuoteInfoById(String multiQuoteId) {

        RequestParams request = RequestParamBuilder
                .getRequestParams(QuoteResultActivity.this);
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "MULTIQUOTES");
        header.putExtraParam("CmdId", "Get");
        header.putExtraParam("CmdVer", "100");
        header.putExtraParam("ToKen", "test");
        request.put(header.getKey(), header.getNameValuePairValue());

        ParamLine param = new ParamLine("MSM_PARAM");
        param.putExtraParam("multiQuoteId", multiQuoteId);
        request.put(param.getKey(), param.getNameValuePairValue());
        Log.v("request_data", request.toString());

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        if (response.getInt("Code") == 0) {
                            // 1. 取出bizId集合
                            // 2. 初始化多个VehicleEnquiry为“正在初始化”,初始化适配器对象，关联ListView视图与数据
                            parseResponseToList(response);
                        } else {
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                loginprogress.setVisibility(View.GONE);
                progress_tv.setVisibility(View.GONE);
                progress_tv.setText("正在获取多方报价信息...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loginprogress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                loginprogress.setVisibility(View.GONE);
                showErrorInfo(error, content);
            }
        };
        getAsyncHttpClient()
                .post(TAG, getServerURL(), request, handler);
    }

    /**
     * 取出JSON响应中，保单集合，转换为LinkedList
     *
     * @param response
     */
    protected void parseResponseToList(JSONObject response) {
        // A new list replaces the earlier rows, so a reload never duplicates entries.
        mData = new LinkedList<VehicleEnquiry>();
        try {
            JSONObject multiQuoteInfoObj = response.getJSONObject("Body")
                    .getJSONObject("MultiQuoteInfo")
                    .getJSONObject("multiQuote");
            // A finished or cancelled status rebuilds the menu so its last entry becomes delete.
            mStatus = multiQuoteInfoObj.optString("status");
            if ("Finished".equals(mStatus) || "Cancelled".equals(mStatus)) {
                initViewAndEvent();
            }

            RelativeLayout remarkLayout = (RelativeLayout) findViewById(R.id.tv_remark_layout);
            final TextView remarkTextView = (TextView) findViewById(R.id.tv_remark);
            final TextView remarkBtn = (TextView) findViewById(R.id.remark_btn);
            // The remark area is hidden and emptied first, so a quote without a remark does not
            // keep an earlier one.
            remarkTextView.setText("");
            remarkLayout.setVisibility(View.GONE);
            if (multiQuoteInfoObj.has("remark")) {// 如果有备注信息，将备注信息显示出来
                String remark = multiQuoteInfoObj.getString("remark");
                // Blank remarks and the literal {} both count as no remark.
                if (remark != null && remark.trim().length() > 0 && !remark.equals("{}")) {
                    findViewById(R.id.dev_liner).setVisibility(View.VISIBLE);
                    remarkLayout.setVisibility(View.VISIBLE);
                    remarkTextView.setText(remark);
                    // The expand button appears only when the remark takes more than two lines,
                    // and it starts in the collapsed state.
                    if (remarkTextView.getLineCount() > 2) {
                        // The tag holds whether the remark is expanded; each tap flips between two
                        // lines and unlimited lines and swaps the label.
                        remarkBtn.setTag(false);
                        remarkBtn.setVisibility(View.VISIBLE);
                        remarkBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                boolean isShow = Boolean.parseBoolean(remarkBtn.getTag().toString());
                                if (isShow) {
                                    remarkBtn.setTag(false);
                                    remarkBtn.setText("查看全部");
                                    remarkTextView.setMaxLines(2);
                                } else {
                                    remarkBtn.setTag(true);
                                    remarkBtn.setText("收起");
                                    remarkTextView.setMaxLines(Integer.MAX_VALUE);
                                }

                            }
                        });
                    } else {
                        remarkBtn.setVisibility(View.GONE);
                    }
                    // 判断是否显示备注弹窗
                    if (TextUtils.isEmpty(ZZBConfig.getInstance().get(mMultiQuoteId + "_is_show_remark"))) {
                        // The dialog keeps appearing until its positive button stores a value
                        // under this quote's _is_show_remark key.
                        showRemarkDialog(remark);
                    }
                }
            }

            // Each row first gets an Initing placeholder and then a detail request. Responses
            // replace placeholders by id, so their arrival order does not change the row order.
            JSONObject jsonObj = multiQuoteInfoObj.getJSONObject("vehicleEnquiryList");// 请求子单信息
            if (!jsonObj.isNull("row")) {
                Object value = jsonObj.get("row");

                if (value instanceof JSONArray) {
                    JSONArray rowArrayObj = jsonObj.getJSONArray("row");
                    if (!(rowArrayObj.length() == 0)) {
                        for (int i = 0; i < rowArrayObj.length(); i++) {
                            JSONObject rowObj = rowArrayObj.getJSONObject(i);
                            // getString throws when a row lacks id or companyName, which ends the
                            // loop through the catch below.
                            String enquiryId = rowObj.getString("id");
                            String companyName = rowObj.getString("companyName");
                            initVehicleEnquiry(enquiryId);
                            getVehicleEnquiryById(i, enquiryId, companyName);
                        }
                    }
                } else {
                    // A lone row arrives as an object and is requested as index 0.
                    JSONObject rowObject = jsonObj.getJSONObject("row");
                    String enquiryId = rowObject.getString("id");
                    String companyName = rowObject.getString("companyName");
                    initVehicleEnquiry(enquiryId);
                    getVehicleEnquiryById(0, enquiryId, companyName);
                }
            }
        } catch (Exception e) {
            // An exception stops parsing; rows already added and requests already sent remain.
            e.printStackTrace();
        }
    }

    /*
     * 显示备注弹窗
     */
    private void showRemarkDialog(String remark) {
        // The positive button stores 0 under the quote's key so parseResponseToList stops showing
        // this dialog; the negative button just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(remark).setPositiveButton("下次不再提醒", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ZZBConfig.getInstance().putToPreference(mMultiQuoteId + "_is_show_remark", "0");
            }
        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Skipped while the activity is finishing, since a dialog cannot be attached to a window
        // that is going away.
        if (!isFinishing()) {
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 创建初始状态的报价对象，并重建适配器
     *
     * @param enquiryId
     */
    protected void initVehicleEnquiry(String enquiryId) {
        // Placeholder with no company and the Initing state until its detail arrives.
        VehicleEnquiry vehicleEnquiry = new VehicleEnquiry(enquiryId, mMultiQuoteId, null, "Initing");
        mData.add(vehicleEnquiry);
        // The adapter is cleared just before the check, so each call builds a new EnquiryAdapter
        // over mData and applies the low-price sort again. For three rows this happens three
        // times.
        adapter = null;
        ZZBConfig.getInstance().putToPreference("muddy", "true");
        if (adapter == null) {
            adapter = new EnquiryAdapter(instance, mData);
            quoteResultList.setAdapter(adapter);
            sortLowBtn.performClick();// 模拟点击选择保费由低到高
        }
    }

    /**
     * 请求报价实体
     *
     * @param postion
     * @param enquiryId
     * @param companyName
     */

    private void getVehicleEnquiryById(final int postion, final String enquiryId, final String companyName) {
        RequestParams request = RequestParamBuilder.getRequestParams(QuoteResultActivity.this);
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "QUOTE");
        header.putExtraParam("CmdId", "Get");
        header.putExtraParam("CmdVer", "100");
        header.putExtraParam("ToKen", getToken());
        request.put(header.getKey(), header.getNameValuePairValue());
        ParamLine param = new ParamLine("MSM_PARAM");
        param.putExtraParam("enquiryId", enquiryId);
        // postion appears only in this log line; rows are matched by enquiryId.
        Log.v("request_data", "enquiryId" + postion + "^^^" + enquiryId);
        request.put(param.getKey(), param.getNameValuePairValue());
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        if (response.getInt("Code") == 0) {
                            JSONObject vehicleEnquiryObj = response.getJSONObject("Body")
                                    .getJSONObject("Quote")
                                    .getJSONObject("vehicleEnquiry");
                            if (vehicleEnquiryObj != null) {
                                // Cached in the application under the enquiry id so
                                // syncEnquiryView can redraw the row without another request.
                                aepApplication.putObject(enquiryId, vehicleEnquiryObj);
                                updateVehicleInfo(vehicleEnquiryObj);

                                VehicleEnquiry entity = getVehicleEnquiryFromVehicle(vehicleEnquiryObj);
                                // Replaces the row with the same id in place, keeping the list
                                // order, and stops at the first match. With no match the parsed
                                // entity is dropped.
                                for (int i = 0; i < mData.size(); i++) {
                                    String initEnquiryId = mData.get(i)
                                            .getEnquiryId();
                                    if (!mData.isEmpty() && entity.getEnquiryId().equals(initEnquiryId)) {
                                        mData.remove(i);
                                        mData.add(i, entity);
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        } else {
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                loginprogress.setVisibility(View.GONE);
                progress_tv.setVisibility(View.GONE);
                progress_tv.setText("正在获取单方报价实体...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loginprogress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                // On failure the placeholder becomes an InitError row instead of being removed.
                VehicleEnquiry entity = new VehicleEnquiry(enquiryId, mMultiQuoteId, null, "InitError");
                for (int i = 0; i < mData.size(); i++) {
                    String initEnquiryId = mData.get(i).getEnquiryId();
                    if (!mData.isEmpty() && enquiryId.equals(initEnquiryId)) {
                        mData.remove(i);
                        mData.add(i, entity);
                        break;
                    }
                }
                // The adapter is notified even when no row matched.
                adapter.notifyDataSetChanged();
                // 标记失败
                loginprogress.setVisibility(View.GONE);

            }
        };
        getAsyncHttpClient()
                .post(TAG, getServerURL(), request, handler);
    }

    /**
     * The parameters shadow the fields of the same names; both values pass through
     * StringUtils.getBetterStirng before display.
     */
    private void setOwnerInfo(String personName, String plateNumber) {
        String personName_ = StringUtils.getBetterStirng(personName);
        String plateNumber_ = StringUtils.getBetterStirng(plateNumber);
        TextView tv_personName = (TextView) findViewById(R.id.tv_personName);
        tv_personName.setText(personName_);
        final TextView tv_plateNumber = (TextView) findViewById(R.id.tv_plateNumber);
        tv_plateNumber.setText(plateNumber_);
    }

    /**
     * 获取精确报价补充信息附加支持id列表调用函数
     *
     * @param supplierIds
     * @param multiQuoteId
     */
    private void getExteraInfoByProviderId(final String supplierIds, final String multiQuoteId) {
        // First step of the load chain. ExtraSupplyItems, when present, are stored in the
        // application under extraSupplyItems. Code 0 always continues to getMultiQuoteInfoById,
        // even without them; another code shows Text and ends the chain.
        RequestParams request = RequestParamBuilder.getRequestParams(QuoteResultActivity.this);
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "PROVIDER");
        header.putExtraParam("CmdId", "ExtraSupplyItems");
        header.putExtraParam("CmdVer", "100");
        header.putExtraParam("ToKen", getToken());
        request.put(header.getKey(), header.getNameValuePairValue());

        ParamLine param = new ParamLine("MSM_PARAM");
        param.putExtraParam("ids", supplierIds);
        Log.i(TAG, "request_code" + supplierIds);
        request.put(param.getKey(), param.getNameValuePairValue());
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        if (response.getInt("Code") == 0) {
                            JSONObject bodyobj = response.getJSONObject("Body");
                            if (bodyobj.has("ExtraSupplyItems")) {
                                JSONObject extraSupplyItemsObj = bodyobj.getJSONObject("ExtraSupplyItems");
                                // Stored before the next step so that other code can read it from
                                // the application.
                                aepApplication.putObject("extraSupplyItems", extraSupplyItemsObj);
                            }
                            getMultiQuoteInfoById(multiQuoteId);
                        } else {
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请求数据失败!",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                loginprogress.setVisibility(View.GONE);
                progress_tv.setVisibility(View.GONE);
                progress_tv.setText("正在获取精确报价补充信息...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loginprogress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                loginprogress.setVisibility(View.GONE);
                showErrorInfo(error, content);
            }
        };
        getAsyncHttpClient()
                .post(TAG, getServerURL(), request, handler);
    }

    /**
     * 请求可投保信息
     *
     * @param multiQuoteId
     */
    protected void getInsurableInfoById(String multiQuoteId, final String bizId) {
        // Posts the same multi-quote Get command as getMultiQuoteInfoById; bizId is not sent. A
        // non-zero Code or a failure shows a dialog.
        RequestParams request = RequestParamBuilder
                .getRequestParams(QuoteResultActivity.this);
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "MULTIQUOTES");
        header.putExtraParam("CmdId", "Get");
        header.putExtraParam("CmdVer", "100");
        header.putExtraParam("ToKen", "test");
        request.put(header.getKey(), header.getNameValuePairValue());

        ParamLine param = new ParamLine("MSM_PARAM");
        param.putExtraParam("multiQuoteId", multiQuoteId);
        request.put(param.getKey(), param.getNameValuePairValue());
        Log.v("request_data", request.toString());
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        if (response.getInt("Code") == 0) {

                        } else {
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showDialog(content);
            }
        };
        getAsyncHttpClient()
                .post(TAG, getServerURL(), request, handler);
    }

    /**
     * 判断录入是否可以投保
     *
     * @param response
     */
    protected int isCanInsureable(JSONObject response, String bizId) {
        // Returns 0 only when row is a single object whose id equals bizId. Every other case
        // yields -1, including an array of rows, a missing node and a null argument.
        if (response != null && bizId != null) {

            try {
                JSONObject jsonObj = response.getJSONObject("Body")
                        .getJSONObject("MultiQuoteInfo")
                        .getJSONObject("multiQuote")
                        .getJSONObject("vehicleEnquiryList");
                if (!jsonObj.isNull("row")) {
                    Object value = jsonObj.get("row");

                    if (value instanceof JSONArray) {
                        JSONArray rowArrayObj = jsonObj.getJSONArray("row");
                        if (!(rowArrayObj.length() == 0)) {
                            for (int i = 0; i < rowArrayObj.length(); i++) {
                                JSONObject rowObj = rowArrayObj
                                        .getJSONObject(i);
                                rowObj.getString("id");
                                rowObj.getString("companyName");
                            }
                        }
                    } else {
                        JSONObject rowObject = jsonObj.getJSONObject("row");
                        String rowId = rowObject.getString("id");
                        if (rowId.equals(bizId)) {
                            return 0;

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_ACTION);
        // Paired with unregisterReceiver in onStop, so the receiver runs only while the activity
        // is started. Unregistering a receiver that was never registered throws
        // IllegalArgumentException, so the two calls must stay paired.
        registerReceiver(msgReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(msgReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the adapter dropped, paths that check for null, such as updateAllEnquiry and
        // updateEnquiryRowState, do nothing afterwards.
        adapter = null;
    }

    /**
     * 更新到视图列表
     */
    @Override
    protected void syncEnquiryView() {
        Log.d(TAG, "syncEnquiryView");
        // The first call after onCreate returns early and clears the flag; later calls redraw
        // every row from its cached JSON.
        if (mIsCreate) {
            mIsCreate = false;
            return;
        }
        if (adapter != null) {
            // Posted on hander with a 50 ms delay; rows with no cached JSON are left as they are.
            hander.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int c = adapter.getCount();
                    AEPApplication aepApplication = (AEPApplication) getApplication();
                    for (int i = 0; i < c; i++) {
                        VehicleEnquiry vehicleEnquiry = (VehicleEnquiry) adapter
                                .getItem(i);
                        String enquiryId = vehicleEnquiry.getEnquiryId();
                        JSONObject vehicleObj = (JSONObject) aepApplication
                                .getObject(enquiryId);
                        if (vehicleObj != null) {
                            onUpdateEnquiryView(vehicleObj);
                        }
                    }
                }
            }, 50);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 101, 102 and REQ_CODE_REQUEST_QUOTE_ERROR need only RESULT_OK, while the two
        // REQUEST_ADD codes also need a non-null data intent. Every accepted result refreshes all
        // rows.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                updateAllEnquiry();
            }
        } else if (requestCode == REQUEST_ADD_BASE_INFO) {
            if (resultCode == RESULT_OK && data != null) {
                updateAllEnquiry();
            }
        } else if (requestCode == REQUEST_ADD_CONFIG_INFO) {
            if (resultCode == RESULT_OK && data != null) {
                updateAllEnquiry();
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                updateAllEnquiry();
            }
        } else if (requestCode == REQ_CODE_REQUEST_QUOTE_ERROR) {
            if (resultCode == RESULT_OK) {
                updateAllEnquiry();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void updateAllEnquiry() {
        // Runs after 50 ms and reads the row count at that moment; each row is refreshed with the
        // Updating state.
        hander.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (adapter == null) {
                    showToast("当前列表数据为空......");
                } else {
                    int c = adapter.getCount();
                    for (int i = 0; i < c; i++) {
                        VehicleEnquiry vehicleEnquiry = (VehicleEnquiry) adapter.getItem(i);
                        updateEnquiryInfo(vehicleEnquiry.getEnquiryId(), "Updating");
                    }
                }
            }
        }, 50);

    }

    @Override
    public void onBackPressed() {
        // 取消异步操作
        getAsyncHttpClient().cancelRequests(TAG, true);
        // Requests tagged TAG are cancelled before this dialog opens, so they stay cancelled even
        // if the user chooses to stay.
        AlertDialog.Builder dlg = new AlertDialog.Builder(QuoteResultActivity.this);
        dlg.setTitle("提示");
        dlg.setMessage("确认返回?");
        // Not cancelable, so one of the two buttons must be chosen.
        dlg.setCancelable(false);
        dlg.setIcon(android.R.drawable.ic_dialog_info);
        dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only from_type Image simply closes this screen; any other origin returns to the
                // history list.
                if (!TextUtils.isEmpty(fromType) && "Image".equals(fromType)) {
                    QuoteResultActivity.this.finish();
                } else {
                    backToVehicleHistory();
                }
            }
        });
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlg.show();
    }

    /**
     * 返回到“车险投保历史”界面。
     */
    protected void backToVehicleHistory() {
        if (adapter != null) {
            // The adapter's quoting list is cleared before leaving.
            adapter.clearQuotingList();
        }
        Intent intent = new Intent();
        // Remote entry opens the MyJobPrice action directly; otherwise InsuranceHome opens with
        // MyJobPrice as its JumpAction extra.
        if (mEntryFromMyJobUI) {
            intent.setAction("com.draberia.action.fhbx.MyJobPrice");
        } else {
            intent.setAction("com.draberia.action.fhbx.InsuranceHome");
            intent.putExtra("JumpAction", "com.draberia.action.fhbx.MyJobPrice");
        }
        // CLEAR_TOP closes any activities above an existing instance of the target, and this
        // screen then finishes too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /*
     * 监听状态变化回调接口
     */
    @Override
    public void onStartRequestQuote(int code, String bizId, String state) {

        Log.d(TAG, "onStartRequestQuote:" + bizId);
        // A null state leaves the row as it is.
        if (state != null) {
            updateEnquiryRowState(bizId, state);
        }
    }

    @Override
    public void onFailureUpdateEnquiry(String enquiryId) {
        Log.d(TAG, "onFailureUpdateEnquiry:" + enquiryId);
        // Puts the row back to its previous state through the adapter.
        updateEnquiryRowToLastState(enquiryId);
    }

    @Override
    public void onStartUpdateEnquiry(String enquiryId, String state) {
        Log.d(TAG, "onStartUpdateEnquiry:" + enquiryId);
        if (state != null) {
            updateEnquiryRowState(enquiryId, state);
        }
    }

    /**
     * 更新适配器，根据新状态，更新对应行的视图
     *
     * @param state     本次状态
     * @param bizId     保单ID
     */
    public void updateEnquiryRowState(String bizId, String state) {
        if (adapter != null) {
            // The adapter finds the row by bizId; without an adapter the call is dropped.
            adapter.updateState(bizId, state);
        }
    }

    /**
     * 更新适配器，根据新状态，更新对应行的视图
     *
     * @param bizId     保单ID
     */
    public void updateEnquiryRowToLastState(String bizId) {
        if (adapter != null) {
            adapter.updateToLastState(bizId);
        }
    }

    /**
     * The person name is overwritten from insuredPersonInfoList on every call, but the plate is
     * filled only while the header's plate is still empty, so a plate taken from the intent is
     * kept.
     */
    private void updateVehicleInfo(JSONObject vehicleEnquiryObj) {
        TextView tv_personName = (TextView) findViewById(R.id.tv_personName);
        final TextView tv_plateNumber = (TextView) findViewById(R.id.tv_plateNumber);
        tv_personName.getText().toString();
        final String pNum = tv_plateNumber.getText().toString();

        String personName = getValueFromEnquiry(vehicleEnquiryObj, "insuredPersonInfoList");
        tv_personName.setText(personName);
        if (pNum.length() == 0) {
            String plateNum = getValueFromEnquiry(vehicleEnquiryObj, "plateNumber");
            tv_plateNumber.setText(plateNum);
        }
    }

    @Override
    public void onSuccessUpdateEnquiry(JSONObject obj, String enquiryId) {
        Log.d(TAG, "onSuccessUpdateEnquiry:" + enquiryId);
        try {
            JSONObject vehicleEnquiryObj = obj.getJSONObject("Body")
                    .getJSONObject("Quote").getJSONObject("vehicleEnquiry");
            // A vehicleEnquiry without a result object counts as a failed update, and the row
            // returns to its last state.
            JSONObject resultObj = getResultObjectFromVehicle(vehicleEnquiryObj);
            if (resultObj == null) {
                Log.d(TAG, "resultObj == null");
                onFailureUpdateEnquiry(enquiryId);
                return;
            }
            updateVehicleInfo(vehicleEnquiryObj);
            AEPApplication aepApplication = (AEPApplication) getApplication();
            // Refreshes the same cache that getVehicleEnquiryById fills, so later syncEnquiryView
            // passes show this version.
            aepApplication.putObject(enquiryId, vehicleEnquiryObj);

            onUpdateEnquiryView(vehicleEnquiryObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mStatus takes the state of the row updated last. Finished or Cancelled rebuilds the menu
     * before adapter.updateEnquiry replaces the row by id.
     */
    private void onUpdateEnquiryView(JSONObject vehicleEnquiryObj) {
        if (vehicleEnquiryObj != null) {
            VehicleEnquiry v = getVehicleEnquiryFromVehicle(vehicleEnquiryObj);
            mStatus = v.getCurrentState();
            if ("Finished".equals(mStatus) || "Cancelled".equals(mStatus)) {
                initViewAndEvent();
            }
            adapter.updateEnquiry(v.getEnquiryId(), v);
            updateVehicleInfo(vehicleEnquiryObj);
        }
    }

    /**
     * One insurer offered in the send-quote dialog. The prices are the server's strings, and flag
     * says whether the insurer is checked.
     */
    class EnquiryCompany {
        String company;
        String price;
        String enquiryId;
        String busiPrice;
        String vehicleTax;
        String trafficPrice;
        boolean flag;
    }

    /**
     * Collects rows in a priced state. Each row matches at most one code, so none is added twice.
     * Example: rows CalcSuccess, CalcError and Insurable give 2.
     */
    private int initNewsDatas() {
        int len = 0;
        if (adapter == null) {
            return -1;
        }
        if (enquiryCompanies == null) {
            enquiryCompanies = new ArrayList<QuoteResultActivity.EnquiryCompany>();
        } else {
            enquiryCompanies.clear();
        }

        String[] statusCodes = new String[]{
                "CalcSuccess",
                "QuoteSuccess",
                "Insurable",
                "VerifySuccess"
        };
        VehicleEnquiry entity;
        for (int i = 0; i < adapter.getCount(); i++) {
            entity = (VehicleEnquiry) adapter.getItem(i);
            for (int j = 0; j < statusCodes.length; j++) {
                if (statusCodes[j].equals(entity.getCurrentState())) {
                    EnquiryCompany enquiryCompany = new EnquiryCompany();
                    enquiryCompany.company = entity.getCompanyName();
                    enquiryCompany.enquiryId = entity.getEnquiryId();
                    try {
                        // If the price lookup throws, busiPrice, trafficPrice and vehicleTax stay
                        // null, but the company is still listed.
                        JSONObject jsonObject = QuoteDetailInfoTool.getEnquiryObjPrice(QuoteResultActivity.this, enquiryCompany.enquiryId);
                        enquiryCompany.busiPrice = jsonObject.optString("bussPrice");// 商业险费用
                        enquiryCompany.trafficPrice = jsonObject.optString("trafficPrice");// 交强险费用
                        enquiryCompany.vehicleTax = jsonObject.optString("vehicleTax");// 车船税费用

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every collected company starts checked.
                    enquiryCompany.flag = true;
                    // The row's total price is used as the sum in both share texts.
                    enquiryCompany.price = entity.getTotalPrice();
                    enquiryCompanies.add(enquiryCompany);
                }
            }
        }
        len = enquiryCompanies.size();
        return len;
    }

    private void showNewsDialog(final List<EnquiryCompany> lists) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("可选的保险公司");
        // companys and flags mirror lists by index. The dialog changes only flags, which are
        // copied back to the list when send is pressed.
        final String[] companys = new String[lists.size()];
        final boolean[] flags = new boolean[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            companys[i] = lists.get(i).company;
            flags[i] = lists.get(i).flag;
        }
        builder.setMultiChoiceItems(companys, flags, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                flags[which] = isChecked;
            }
        });

        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < companys.length; i++) {
                    lists.get(i).flag = flags[i];
                }
                strMosaic(lists);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /**
     * 拼接短信和QQ分享的报价内容，并生成分享链接
     *
     * @param lists
     */
    private void strMosaic(final List<EnquiryCompany> lists) {
        // An empty list shows a toast and sends nothing.
        if (lists == null || lists.size() == 0) {
            Toast.makeText(QuoteResultActivity.this, "请至少选择一家保险公司", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder qqMessage = new StringBuilder();// 用于qq分享的内容
        qqMessage.append("亲爱的客户,您的车险报价:");
        // Two texts are built side by side: the SMS text lists company and total only, while the
        // QQ text also lists the commercial, tax and compulsory parts.
        StringBuffer SMSMessage = new StringBuffer();// 用于短信分享的内容
        SMSMessage.append("亲爱的客户,您的车险报价:");
        StringBuilder sb = new StringBuilder();
        int dataFlag = 0;
        // Counted first so the loop below can recognise the last checked entry.
        int checkedCount = 0;
        for (EnquiryCompany enquiryCompany : lists) {
            if (enquiryCompany.flag) {
                checkedCount++;
            }
        }
        for (EnquiryCompany enquiryCompany : lists) {
            // dataFlag counts checked entries only, so the closing format applies to the last
            // checked entry. Example: with three checked companies whose
            // ids are a, b and c, sb becomes "a,b,c".
            if (enquiryCompany.flag) {
                dataFlag++;
                // The tax and compulsory parts are included only when they parse above zero, and
                // parsing stops at the first failure. Example: vehicleTax 300 and an empty
                // trafficPrice give tax 300 and traffic 0, so only the tax part is added.
                float tax = 0;
                float traffic = 0;
                try {
                    tax = Float.parseFloat(enquiryCompany.vehicleTax);
                    traffic = Float.parseFloat(enquiryCompany.trafficPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The last checked entry closes both texts and adds its id without a trailing
                // comma. The SMS text then ends with a literal %s that this method does not fill.
                if (dataFlag == checkedCount) {
                    SMSMessage.append(enquiryCompany.company).append(enquiryCompany.price)
                            .append("元,详情请点击%s");
                    qqMessage.append(enquiryCompany.company)
                            .append("(商业险" + enquiryCompany.busiPrice + "元,");
                    if (tax > 0) {
                        qqMessage.append("车船税" + enquiryCompany.vehicleTax + "元,");
                    }
                    if (traffic > 0) {
                        qqMessage.append("交强险" + enquiryCompany.trafficPrice + "元,");
                    }
                    qqMessage.append("合计" + enquiryCompany.price + "元 )。报价详情请点击查看。如有问题，您跟我说,我马上为您处理。 ");
                    sb.append(enquiryCompany.enquiryId);
                } else {
                    SMSMessage.append(enquiryCompany.company).append(enquiryCompany.price)
                            .append("元，");
                    qqMessage.append(enquiryCompany.company)
                            .append("(商业险" + enquiryCompany.busiPrice + "元,");
                    if (tax > 0) {
                        qqMessage.append("车船税" + enquiryCompany.vehicleTax + "元,");
                    }
                    if (traffic > 0) {
                        qqMessage.append("交强险" + enquiryCompany.trafficPrice + "元,");
                    }
                    qqMessage.append("合计" + enquiryCompany.price + "元 )");

                    sb.append(enquiryCompany.enquiryId + ",");
                }
            }
        }
        createShareLink(SMSMessage.toString(), qqMessage.toString(), sb.toString());
    }

    /**
     * 发送分享链接
     *
     * @param smsContent
     * @param qqContent
     * @param ids
     */
    private void createShareLink(final String smsContent, final String qqContent, final String ids) {
        // Sends the comma-joined enquiry ids with the multi-quote id. The share dialog opens only
        // when Code is 0 and Success carries respCode 0000, with shortUrl as the link; any other
        // success response shows nothing.
        RequestParams request = RequestParamBuilder.getRequestParams(QuoteResultActivity.this);
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "SHARE");
        header.putExtraParam("CmdId", "CreateLink");
        header.putExtraParam("CmdVer", "100");
        header.putExtraParam("ToKen", "test");
        request.put(header.getKey(), header.getNameValuePairValue());

        ParamLine param = new ParamLine("MSM_PARAM");
        param.putExtraParam("vehicleEnquiryId", ids);
        param.putExtraParam("multiQuoteId", mMultiQuoteId);
        request.put(param.getKey(), param.getNameValuePairValue());

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        if (response.getInt("Code") == 0) {
                            Log.w(TAG, "@@##CreateLink:" + response.toString());
                            JSONObject bodyJSON = response.optJSONObject("Body");
                            if (bodyJSON.has("Success")) {
                                JSONObject successJSON = bodyJSON.optJSONObject("Success");
                                // respCode 为 0000 表示成功
                                if (successJSON.has("respCode")) {
                                    String respCode = successJSON.optString("respCode");
                                    if ("0000".equals(respCode)) {
                                        ShareUtils.ShareContent shareContent = new ShareUtils.ShareContent();
                                        shareContent.setQQContent(qqContent);
                                        shareContent.setSMSContent(smsContent);
                                        shareContent.setTitle("亲爱的客户,请点击查看详情!");
                                        shareContent.setUrl(successJSON.optString("shortUrl"));
                                        ShareUtils shareUtils = new ShareUtils(QuoteResultActivity.this);
                                        shareUtils.showShareDialog(shareContent);
                                    }
                                }
                            }
                        } else {
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                loginprogress.setVisibility(View.GONE);
                progress_tv.setVisibility(View.GONE);
                showWaitingDialog("正在生成分享链接...", null, TAG);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                loginprogress.setVisibility(View.GONE);
                showErrorInfo(error, content);
            }
        };
        getAsyncHttpClient().post(TAG, getServerURL(), request, handler);
    }

    /**
     * Message dialog whose only button closes it.
     */
    private void showEmptyDialog(String str) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /**
     * Opens the messaging app through ACTION_VIEW on smsto:, passing the text in the sms_body
     * extra.
     */
    private void callSMS(String sms) {

        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", sms);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }

}
