/*
 * Shows one insurance order, fetched by the enquiry id passed in the intent, and lets the user pay
 * for it, change its payment method or change its delivery. onCreate checks the id, takes the user
 * id from preferences, wires the buttons and sends an "Order" request. onSuccessOrderDetail then
 * fills the screen and sets the shared state that later steps need: the transaction id, the
 * payment method code and the matching InsPayment handler. Paying either posts "PaymentService"
 * directly or, for card-based methods, first runs a server check and then a pay-ready fragment;
 * the scroll view and that fragment's container are shown one at a time. A payment method can be
 * changed through PayChannelInfoActivity (request code 11), or through a "ListPayment" request
 * followed by a chooser and a "ModifyPayment" request; both end by reloading the order.
 */
package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altalix.insforms.InsPanel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.DeliveryMethod;
import com.draberia.aep.bean.PayChannelList;
import com.draberia.aep.bean.PaymentItem;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.bean.SearchChannelParam;
import com.draberia.aep.util.CheckTryoutActionUtils;
import com.draberia.aep.view.InsDeliveryButton;
import com.draberia.aep.zhanye.quoteInsure.PayChannelInfoActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;
import com.draberia.exhihall.payment.InsPayment;
import com.draberia.exhihall.payment.PayUtils;
import com.draberia.exhihall.payment.PaymentAlipay;
import com.draberia.exhihall.payment.PaymentBestPay;
import com.draberia.exhihall.payment.PaymentEcoNoCardPay;
import com.draberia.exhihall.payment.PaymentKuaiShua;
import com.draberia.exhihall.payment.PaymentPinganEpay;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class OrderDetailActivity extends BaseActivity implements InsPayment.InterfaceOrderAction {
    public static final String EXTRA_UUID = "UUID";
    /**
     * Intent extra key for the enquiry id. onCreate shows an error and loads nothing when the
     * value is missing or empty.
     */
    public static final String EXTRA_ID = "EnquiryId";
    /**
     * Also used as the request tag for every HTTP post and as the tag of each waiting dialog.
     */
    private static final String TAG = OrderDetailActivity.class.getName();

    String mUserType;
    /**
     * The label switches between "支付" on the detail view and "提交" on the pay-ready view;
     * switchFragment, commintCardNum and onStop set it.
     */
    Button btn_pay;
    /**
     * User id read from the "eid" preference in initValues and sent as "uuid" on every request; it
     * stays null if that preference is absent.
     */
    private String mUUID;
    /**
     * 支付流水号
     */
    private String mBizTransactionId;
    /**
     * Enquiry id from the intent. Note that it is the value sent as "bizTransactionId" in the
     * Order request and passed to the policy detail screen.
     */
    private String mEnquirId;
    /**
     * Receives the parsed delivery data from handleDeliveryInfoList; when the user saves a change,
     * its onResult reloads the whole order.
     */
    private InsDeliveryButton mInsDeliveryButton;
    /**
     * Payment handler chosen by getInsPayment from the current method code. It stays null for
     * methods the client can't pay in-app, and payment() then shows getCantPayTip instead.
     */
    private InsPayment mInsPayment;

    /**
     * Raw totalPaymentAmount string from the last order load, stored without the currency sign.
     */
    String mPayPrice;
    String mProviderId;
    /**
     * Forwarded as the discount premium in the channel search built by checkPayEnable.
     */
    String mDiscountPremium;

    /**
     * Opens the payment channel screen. Its visibility follows the order status and enableChanged;
     * its enabled state follows the overdue flags in handleEfficteDate.
     */
    Button btn_change_pay;
    
    /**
     * 支付方式
     */
    private String mPaymentMethod;
    /**
     * Holds the pay-ready fragment. It is visible only while mScrollView is gone, and isShown() on
     * it decides what back, the pay button and switchFragment do.
     */
    FrameLayout mPayReadyLayout;
    ScrollView mScrollView;

    /**
     * Created either in initViews from a channel list passed in the intent, or in
     * initPayReadFragment after the server confirms that payment is allowed.
     */
    PayReadyFragment2 mPayReadyFragment;
    
    /**
     * Reloads the order on the detail view and acts as a back button on the pay-ready view;
     * switchFragment and onStop swap its listener.
     */
    Button btn_refresh;
    /**
     * Starts true and is set false only when the order is paid ("PAI") or failed ("FLR"). From
     * then on, enableChanged can't re-show the change button and handleEfficteDate keeps the pay
     * button hidden.
     */
    private boolean isChanged = true;
    /**
     * True when the activity was opened without a PayChannelList extra. False means it opened
     * straight into the pay-ready view: back then closes the activity, order status doesn't
     * re-show the pay button, and the payment handler gets a callback URL.
     */
    private boolean isFromLocal = true;
    
    /**
     * 是否需要显示支付准备，还是全部
     */
    private boolean isToShowAll = false;
    
    /**
     * Without a non-empty enquiry id nothing is loaded. Otherwise the user id must be resolved
     * before initViews and the first request, because both send it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_ui);
        mEnquirId = getIntent().getStringExtra(EXTRA_ID);
        Log.w(TAG, "@@##onCreate:" + mEnquirId);
        if (mEnquirId == null || mEnquirId.length() == 0) {
            showError("单方保价参数错误，点击确认返回");
        } else {
            initValues();
            initViews();
            if (mEnquirId != null) {
                requestOrderDetail(mEnquirId, mUUID);
            }
        }
    }
    
    /**
     * On the pay-ready view, back closes the activity if it was opened directly into that view;
     * otherwise it returns to the order detail through the switchFragment toggle.
     */
    @Override
    public void onBackPressed() {
        if (mPayReadyLayout != null && mPayReadyLayout.isShown()) {
            if (!isFromLocal) {
                finish();
            } else {
                switchFragment();
            }
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Lets the current payment handler release what it holds when the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "@@##onDestroy!!");
        if (mInsPayment != null) {
            mInsPayment.onDestory();
        }
    }
    
    /**
     * Reads the user id only if none is set yet. A null result later makes showPaymentList and
     * modifyPayment stop with a toast.
     */
    private void initValues() {
        if (mUUID == null) {
            mUUID = getAEPSharedPreferences().getString("eid", null);
        }
    }

    /**
     * Wires the controls, then decides the starting view. A PayChannelList extra in the intent
     * builds the pay-ready fragment at once and switches to it; without that extra the detail view
     * shows and waits for the order response.
     */
    private void initViews() {
        mInsDeliveryButton = (InsDeliveryButton)findViewById(R.id.insLabelDeliveryid);
        mInsDeliveryButton.setText("修改配送方式");
        mInsDeliveryButton.setEnquiryId(mEnquirId);
        // Only onResult acts: it refetches the order so the changed delivery data and any status
        // change appear.
        mInsDeliveryButton.setListner(new InsDeliveryButton.InsDeliveryModifyBtnListner() {
            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onResult(DeliverInfo deliverInfo) {
                if (mEnquirId != null) {
                    requestOrderDetail(mEnquirId, mUUID);
                }
            }
            
            @Override
            public void onFinish() {
            }
        });

        
        // Initial refresh behaviour; switchFragment and onStop replace this listener when the view
        // changes.
        btn_refresh = (Button)findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                requestOrderDetail(mEnquirId, mUUID);
            }
        });

        
        // Every pay click first passes the "pay" tryout check; if that check forbids the action,
        // nothing happens.
        btn_pay = (Button)findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckTryoutActionUtils.getTryOutAction(OrderDetailActivity.this, "pay", new CheckTryoutActionUtils.TryoutActionListener() {
                    @Override
                    public void allow() {
                        // These four method codes need card entry in the pay-ready fragment before
                        // payment. Any other code, including an empty one, posts the payment
                        // request directly.
                        if ("Mobile99bill".equals(mPaymentMethod) || "Bestpay".equals(mPaymentMethod) || "Payeco".equals(mPaymentMethod) 
                                || "PinganEpay".equals(mPaymentMethod)) {
                            // On the pay-ready view a card selection is required, then the brush
                            // type check, before paying. On the detail view the server check runs
                            // first, and it opens the pay-ready view.
                            if (mPayReadyLayout.isShown() && mPayReadyFragment != null){
                                if (mPayReadyFragment.checkSelect()) {
                                    if (checkBrushType()) {
                                        payment(mBizTransactionId, mPaymentMethod);
                                    }
                                } else {
                                    showToast("请输入卡号再提交!");
                                }
                            } else {
                                checkPayEnable();
                            }
                        } else {
                            payment(mBizTransactionId, mPaymentMethod);
                        }
                    }
                    @Override
                    public void forbid() {
                    }
                });
            }
        });

        // Opens the channel picker with the current transaction and method and subtype "0". The
        // chosen PaymentMethod comes back through onActivityResult with request code 11.
        btn_change_pay = (Button)findViewById(R.id.btn_change_pay_mothed);
        btn_change_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, PayChannelInfoActivity.class);
                SearchChannelParam param = new SearchChannelParam();
                param.setBizTransactionId(mBizTransactionId);
                param.setChannelCode(mPaymentMethod);
                param.setSubType("0");
                intent.putExtra("paychannel_param", param);
                startActivityForResult(intent, 11);
            }
        });
        
        // Each panel header is wired to collapse and expand its own content view.
        InsPanel liner_baseInfo =(InsPanel)findViewById(R.id.liner_baseInfo);
        View liner_baseInfo_content =(View)findViewById(R.id.liner_baseInfo_content);
        liner_baseInfo.initClick(liner_baseInfo_content);
        InsPanel liner_paymentInfo =(InsPanel)findViewById(R.id.liner_paymentInfo);
        View liner_paymentInfo_content =(View)findViewById(R.id.liner_paymentInfo_content);
        liner_paymentInfo.initClick(liner_paymentInfo_content);
        InsPanel liner_orderListInfo =(InsPanel)findViewById(R.id.liner_orderListInfo);
        View l_product_layout =(View)findViewById(R.id.l_product_layout);
        liner_orderListInfo.initClick(l_product_layout);
        InsPanel liner_deliveryInfo =(InsPanel)findViewById(R.id.liner_deliveryInfo);
        View liner_deliveryInfo_content =(View)findViewById(R.id.liner_deliveryInfo_content);
        liner_deliveryInfo.initClick(liner_deliveryInfo_content);
        // Reset before the intent extras are read, so only a PayChannelList extra can make it
        // false.
        isFromLocal = true;
        mPayReadyLayout = (FrameLayout)findViewById(R.id.layout_pay_ready);
        mPayReadyLayout.setVisibility(View.GONE);
        mScrollView = (ScrollView)findViewById(R.id.scroll_content);
        mScrollView.setVisibility(View.VISIBLE);
        // The search parameters are optional and are read only when a PayChannelList is present;
        // otherwise the fragment gets null for them.
        Serializable mParam = getIntent().getSerializableExtra("PayChannelList");
        Serializable mSearchParam = getIntent().getSerializableExtra("SearchChannelParam");
        SearchChannelParam searchChannelParam = null;
        if (mParam != null && mParam instanceof PayChannelList) {
            PayChannelList payChannelList = (PayChannelList) mParam;
            if (mSearchParam != null && mSearchParam instanceof SearchChannelParam) {
                searchChannelParam = (SearchChannelParam)mSearchParam;
            }
            mPayReadyFragment = new PayReadyFragment2();
            mPayReadyFragment.setPayChannelList(this, searchChannelParam, payChannelList);
            // The container was hidden above, so the switchFragment call below takes the branch
            // that shows it. The instanceof test already ensures payChannelList is non-null, so
            // any PayChannelList extra starts the screen on the pay-ready view.
            getFragmentManager().beginTransaction().replace(R.id.layout_pay_ready, mPayReadyFragment).commit();
            if (payChannelList != null) {
                isFromLocal = false;
                switchFragment();
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.w(TAG, "@@##onWindowFocusChanged:" + hasFocus);
    }

    /**
     * 去检查卡的快刷刷头类型
     * @return 是否通过了
     */
    private boolean checkBrushType() {
        // Only Mobile99bill with no stored "mobile99bill_brushType" blocks: it shows a chooser and
        // returns false. A choice stores which + 2 as text (item 0 gives "2", item 1 gives "3")
        // and starts payment from inside the dialog. In all other cases it returns true and the
        // caller pays.
        boolean isOk = true;
        String brushType = ZZBConfig.getInstance().get("mobile99bill_brushType");
        if ("Mobile99bill".equals(mPaymentMethod) && TextUtils.isEmpty(brushType)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择快刷刷头类型");
            builder.setItems(R.array.array_brush_type, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String brushType = "" + (which + 2);
                    Log.w(TAG, "@@select brushType:" + brushType);
                    ZZBConfig.getInstance().putToPreference("mobile99bill_brushType", brushType);
                    payment(mBizTransactionId, mPaymentMethod);
                }
            });
            final AlertDialog dlg = builder.create();
            // The dialog is shown only while the activity is not finishing, because showing a
            // dialog on a closing window can fail.
            if (isFinishing() == false) {
                dlg.show();
            }
            // Returns false even though the dialog starts payment itself, so the caller doesn't
            // start a second payment.
            isOk = false;
        }
        return isOk;
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    private void switchFragment() {
        // Chooses the direction from the container's current visibility. Entering the pay view
        // hides the pay button until commintCardNum shows it again and makes refresh a "返回" button
        // that goes through onBackPressed. Leaving it restores "支付" and the reload listener.
        if (!mPayReadyLayout.isShown()) {
            mPayReadyLayout.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            btn_refresh.setVisibility(View.VISIBLE);
            btn_pay.setText("提交");
            btn_pay.setVisibility(View.GONE);
            btn_refresh.setText("返回");
            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
        } else {
            mPayReadyLayout.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            btn_refresh.setVisibility(View.VISIBLE);
            btn_refresh.setText("刷新");
            btn_pay.setVisibility(View.VISIBLE);
            btn_pay.setText("支付");
            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    requestOrderDetail(mEnquirId, mUUID);
                }
            });
        }
    }
    /**
     * 输入卡号后提交支付操作
     */
    public void commintCardNum() {
        // Makes the pay button reappear as "提交" on the pay-ready view; its click then goes through
        // checkSelect and checkBrushType before payment().
        btn_pay.setVisibility(View.VISIBLE);
        btn_pay.setText("提交");
    }

    private void checkPayEnable() {
        // Handler for the server check on whether the transaction can be paid; the request is sent
        // at the end of this method through PayUtils.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onStart() {
                showWaitingDialog("正在检查是否可支付......", null, TAG);
            }
            
            @Override
            public void onFailure(String errText) {
                showDialog(errText);
            }

            @Override
            public void onFinish() {
                dismissWaitingDialog();
            }
            
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                super.onSuccess(json);
                try {
                    Log.w(TAG, "@@##checkPayEnable:" + json.toString());
                    // Expected path is Body.Success.payment.param. A missing Body or Success shows
                    // the response "Text"; a missing payment object does nothing.
                    if (json != null && json.has("Body")) {
                        JSONObject json2 = json.optJSONObject("Body");
                        if (json2 != null && json2.has("Success")) {
                            json2 = json2.optJSONObject("Success");
                            if (json2 != null && json2.has("payment")) {
                                json2 = json2.optJSONObject("payment");
                                JSONArray params = json2.optJSONArray("param");
                                String paymentFlag = null;
                                String message = null;
                                // Collects values from name/value pairs; a later duplicate name
                                // overwrites an earlier one. For example
                                // [{paramName:"paymentFlag",paramValue:"TRUE"}] passes, because
                                // the flag is compared ignoring case.
                                for (int i = 0; i < params.length(); ++i) {
                                    JSONObject param = params.optJSONObject(i);
                                    if ("paymentFlag".equals(param.optString("paramName"))) {
                                        paymentFlag = param.optString("paramValue");
                                    } else if ("message".equals(param.optString("paramName"))) {
                                        message = param.optString("paramValue");
                                    }
                                }

                                // Allowed: builds a channel search with subtype "2" and opens the
                                // pay-ready fragment. Refused: shows the server's message, which
                                // may be null if none was sent.
                                if ("true".equalsIgnoreCase(paymentFlag)) {
                                    SearchChannelParam param = new SearchChannelParam();
                                    param.setBizTransactionId(mBizTransactionId);
                                    param.setChannelCode(mPaymentMethod);
                                    param.setSubType("2");
                                    param.setDiscountPremium(mDiscountPremium);
                                    payChannelEngine(param);
                                } else {
                                    showDialog(message);
                                }
                            }
                        } else {
                            showDialog(json.optString("Text"));
                        }
                    } else {
                        showDialog(json.optString("Text"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        PayUtils.checkPayEnable(this, mBizTransactionId, handler);
    }

    private void payChannelEngine(final SearchChannelParam searchChannel) {
        // Only delegates; the channel request itself starts in initPayReadFragment.
        initPayReadFragment(searchChannel);
    }

    private void initPayReadFragment(final SearchChannelParam payChannelParam) {
        // A fresh fragment replaces any earlier one each time. Its listener receives the channel
        // list from the request that initPayment("1") starts below.
        mPayReadyFragment = new PayReadyFragment2();
        mPayReadyFragment.setPayReadyListner(this, payChannelParam, new PayReadyFragment.PayReadyListner() {
            @Override
            public void requestResult(PayChannelList channelList) {
                // A null list is ignored without any message. A list whose checked info reports no
                // channel asks the user to change the payment method.
                if (channelList != null) {
                    PayChannelList.CheckedInfo checkedInfo = channelList.getCheckedInfo();
                    if (checkedInfo != null && checkedInfo.getIsExistsChannel()) {
                        List<PaymentItem> paymentItemList = channelList.getPaymentTermsList();
                        if (paymentItemList != null && paymentItemList.size() > 0) {
                            // Copies the first payment term's channel name into the search
                            // parameters before the bank list is shown.
                            payChannelParam.setChannelName(paymentItemList.get(0).getChannelName());
                        }
                        // Called only after a valid channel list, so the user stays on the detail
                        // view when the check fails.
                        switchFragment();
                        //显示保险公司的银行卡列表
                        mPayReadyFragment.initBankList(channelList, 0);
                    } else {
                        showToast("您所选的支付方式有误，请点击”修改支付方式“进行修改。");
                    }
                }
            }
        });
        getFragmentManager().beginTransaction().replace(R.id.layout_pay_ready, mPayReadyFragment).commit();
        mPayReadyFragment.initPayment("1");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 11 comes from the channel picker and leads to a confirmation before the change
        // request. The Pingan Epay code reports success to the handler with no intent. Any other
        // result, and every non-OK result, goes to the base class.
        if (resultCode == RESULT_OK && requestCode == 11) {
            PaymentMethod paymentMethod = (PaymentMethod)data.getSerializableExtra("payment_method");
            if (paymentMethod != null) {
                modifyPayment(mBizTransactionId, mUUID, paymentMethod.getName(), paymentMethod.getCode());
            }
        } else if (resultCode == RESULT_OK && requestCode == PaymentPinganEpay.REQUEST_CODE) {
            if (mInsPayment != null) {
                mInsPayment.payedSuccess(null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showPaymentList(String bizTransactionId, String uuid) {
        // Both ids are needed in the request, so a missing one stops here with a toast and no
        // request is sent.
        if (bizTransactionId == null || uuid == null) {
            showToast("流水号或用户ID为空！");
            return;
        }
        // Builds the "ListPayment" command: the header carries type, module and id, and the
        // parameter line carries the transaction and user ids.
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine headerLine = new ParamLine("MSM_HEADER");
        headerLine.putExtraParam("CmdType", "FHBX");
        headerLine.putExtraParam("CmdModule", "ORDER");
        headerLine.putExtraParam("CmdId", "ListPayment");
        params.put(headerLine.getKey(), headerLine.getNameValuePairValue());
        ParamLine paramsLine = new ParamLine("MSM_PARAM");
        paramsLine.putExtraParam("bizTransactionId", bizTransactionId);
        paramsLine.putExtraParam("uuid", uuid);
        params.put(paramsLine.getKey(), paramsLine.getNameValuePairValue());
        
        AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, response.toString());
                try {
                    // Code 0 with Body.paymentList moves on to onSuccessPaymentList. Any other
                    // code shows the server's Text. A missing key throws and shows the generic
                    // retry dialog.
                    int code = response.getInt("Code");
                    switch (code) {
                    case 0:
                        JSONObject body = response.getJSONObject("Body");
                        if (!body.has("paymentList")) {
                            showDialog("订单数据暂未创建成功！");
                        } else {
                            JSONObject responseData = body.getJSONObject("paymentList");
                            onSuccessPaymentList(responseData);
                        }
                        break;
                    default:
                        showDialog(response.getString("Text"));
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showDialog("数据请求失败，请重新尝试");
                }
            }
            
            @Override
            public void onFailure(Throwable e, String errorResponse) {
                showDialog(errorResponse);
            }
            
            // The waiting dialog opened in onStart closes here, whether the request succeeded or
            // failed.
            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }        
            
            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在请求支付方式信息......", null, TAG);
            }
        };
        getAsyncHttpClient().post(TAG, getServerURL(), params, responseHandler);
    }
    
    protected void onSuccessPaymentList(JSONObject responseData) {
        // Reads result.paymentList.paymentMethod. The payment list opens only when the current
        // method code is found and its "canChanged" is "1". Every other outcome, including a
        // missing key or an empty current method, ends in the "can't be changed" dialog.
        if (responseData == null) {
            return;
        }
        Log.d(TAG, responseData.toString());
        try {
            if (responseData.has("result")) {
                JSONObject paymentList = responseData.getJSONObject("result");
                if (paymentList.has("paymentList")) {
                    paymentList = paymentList.getJSONObject("paymentList");
                    if (paymentList.has("paymentMethod")) {
                        JSONArray paymentMethods = null;
                        // A single method arrives as an object rather than an array, so it is
                        // wrapped to let one loop handle both forms.
                        if (paymentList.get("paymentMethod") instanceof JSONArray) {
                            paymentMethods = paymentList.getJSONArray("paymentMethod");
                        } else {//There may be only one record.
                            paymentMethods = new JSONArray();
                            paymentMethods.put(paymentList.getJSONObject("paymentMethod"));
                        }
                        if (mPaymentMethod == null || mPaymentMethod.length() <=0 ) {
                            Log.e(TAG, "当前支付方式为空");
                        } else {
                            boolean isCanChange = false;
                            // Stops at the first entry whose code matches. If none matches,
                            // isCanChange stays false. For example, current "MobileAlipay" with
                            // {code:"MobileAlipay",canChanged:"0"} shows the dialog.
                            for (int i = 0; i < paymentMethods.length(); ++i) {
                                JSONObject jsonObj = paymentMethods.getJSONObject(i);
                                String paymentMethod = jsonObj.getString("code");
                                if (mPaymentMethod.equals(paymentMethod)) {
                                    if (jsonObj.getString("canChanged").equals("1")) {
                                        isCanChange = true;
                                    }
                                    break;
                                }
                            }
                            if (isCanChange) {
                                showPaymentMethodList(paymentMethods, mPaymentMethod);
                                return;
                            } else {
                                showDialog("由于支付方式或订单超时等问题该订单支付方式不可修改了！");
                                return;
                            }
                        }
                    }
                }
            }            
            showDialog("由于支付方式或订单超时等问题该订单支付方式不可修改了！");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public String getCantPayTip(String originalPaymentMethod) {
        // Only DoorCollection, CounterPos and Transfer get specific instructions; every other
        // code, and null or empty, gets the generic unsupported text. payment() uses this when
        // there is no handler.
        if (originalPaymentMethod != null && originalPaymentMethod.length()>0) {
            if (originalPaymentMethod.equals("DoorCollection")) {
                return "您选择的支付方式为“上门收款”，请等待我们的工作人员与您联系，确定具体收款时间！";
            } else if (originalPaymentMethod.equals("CounterPos")) {
                return "您选择的支付方式为“柜台Pos刷卡”，请持您的银联卡至选定的出单网点进行刷卡支付！";
            } else if (originalPaymentMethod.equals("Transfer")) {
                return "您选择的支付方式为“转账”，请等待我们的工作人员与您联系，确定保险公司收款账号！";
            }
        }
        return "该支付方式，移动客户端暂未支持！";
    }
    
    private void showPaymentMethodList(JSONArray paymentMethodList, final String originalPaymentMethod) {
        // Builds parallel name and code arrays from the server list and marks the current method.
        // curPos stays -1 when it isn't found, so no item starts checked.
        if (paymentMethodList == null) {
            return;
        }
        String[] paymentName = new String[paymentMethodList.length()];
        final String[] paymentCode = new String[paymentMethodList.length()];        
        int i = 0;
        int curPos = -1;
        try {
            for(i=0; i<paymentName.length; i++) {
                paymentName[i] = paymentMethodList.getJSONObject(i).getString("name");
                paymentCode[i] = paymentMethodList.getJSONObject(i).getString("code");
                if (originalPaymentMethod != null && paymentCode[i].equals(originalPaymentMethod)) {
                    curPos = i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int mOldcurPos = curPos;
        final String[] names =paymentName;
        final String[] codes = paymentCode;
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("修改支付方式");
        dlg.setSingleChoiceItems(paymentName, curPos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking the current method only shows a toast and keeps the list open. Any other
                // pick closes it and asks for confirmation with that name and code.
                if (which == mOldcurPos) {
                    showToast("您选择修改的支付方式和当前相同，请重新选择！");
                } else {
                    dialog.dismiss();
                    modifyPayment(mBizTransactionId, mUUID, names[which], codes[which]);
                }
            }
        });
        dlg.setNeutralButton("取消", new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.show();
    }
    
    private void modifyPayment(final String bizTransactionId, final String uuid, String paymentMethod, final String paymentMethodCode) {
        // The display name appears only in the confirmation text; only the code is sent, and only
        // after the user confirms.
        if (bizTransactionId == null || uuid == null) {
            showToast("流水号或用户ID为空！");
            return;
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("提示");
        dlg.setMessage("确认修改支付方式为:" + paymentMethod + "?");
        dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestChangePaymentMethod(bizTransactionId,uuid, paymentMethodCode);
            }
        });
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.show();
    }
    
    private void requestChangePaymentMethod(String bizTransactionId, String uuid, String paymentMethodCode) {
        // Builds the "ModifyPayment" command with the user id, the transaction id and the new
        // method code.
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine headerLine = new ParamLine("MSM_HEADER");
        headerLine.putExtraParam("CmdType", "FHBX");
        headerLine.putExtraParam("CmdModule", "ORDER");
        headerLine.putExtraParam("CmdId", "ModifyPayment");
        params.put(headerLine.getKey(), headerLine.getNameValuePairValue());
        ParamLine paramsLine = new ParamLine("MSM_PARAM");
        paramsLine.putExtraParam("uuid", uuid);
        paramsLine.putExtraParam("bizTransactionId", bizTransactionId);
        paramsLine.putExtraParam("paymentMethodCode", paymentMethodCode);
        Log.d(TAG, "uuid" + uuid + "  bizID  " + bizTransactionId + "  code" + paymentMethodCode);
        params.put(paramsLine.getKey(), paramsLine.getNameValuePairValue());
        AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, response.toString());
                try {
                    int code = response.getInt("Code");
                    switch (code) {
                    case 0:
                        JSONObject body = response.getJSONObject("Body");                        
                        body = body.getJSONObject("paymentList");
                        // A change counts as successful only when Body.paymentList.result is the
                        // string "true"; the order is then reloaded so the new method and handler
                        // take effect. A missing result key shows nothing.
                        if (body.has("result")) {
                            String result = body.getString("result");
                            if (result.equals("true")) {//changed success.
                                requestOrderDetail(mEnquirId, mUUID);
                                showToast("修改成功！");
                            } else {
                                showDialog("修改支付方式失败了");
                            }
                        }
                        break;
                    default:
                        showDialog(response.getString("Text"));
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showDialog("数据请求失败，请重新尝试");
                }
            }
            
            @Override
            public void onFailure(Throwable e, String errorResponse) {
                showDialog(errorResponse);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }        
            
            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在修改支付方式......", null, TAG);
            }
        };
        getAsyncHttpClient().post(TAG, getServerURL(), params, responseHandler);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A pending show-all flag is used up here and the current view is kept. Otherwise a
        // visible pay-ready view is folded back to the order detail, so returning to this screen
        // starts on the detail view.
        if (isToShowAll()) {
            setToShowAll(false);
        } else if (mScrollView != null && mPayReadyLayout != null && mPayReadyLayout.getVisibility() == View.VISIBLE) {
            mScrollView.setVisibility(View.VISIBLE);
            mPayReadyLayout.setVisibility(View.GONE);
            btn_refresh.setText("刷新");
            btn_pay.setVisibility(View.VISIBLE);
            btn_pay.setText("支付");
            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    requestOrderDetail(mEnquirId, mUUID);
                }
            });
        }
    }
    private void payment(String bizTransactionId, final String payMethod) {
        // Posts "PaymentService" for the given method. The server's payment data then goes to the
        // current handler, and where there is no handler a method-specific tip is shown.
        if (bizTransactionId == null || payMethod == null) {
            showToast("流水号或支付方式为空！");
            return;
        }
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine headerLine = new ParamLine("MSM_HEADER");
        headerLine.putExtraParam("CmdType", "FHBX");
        headerLine.putExtraParam("CmdModule", "ORDER");
        headerLine.putExtraParam("CmdId", "PaymentService");
        headerLine.putExtraParam("CmdVer", "1.0.0");
        headerLine.putExtraParam("ToKen", "");
        params.put(headerLine.getKey(), headerLine.getNameValuePairValue());
        ParamLine paramsLine = new ParamLine("MSM_PARAM");
        paramsLine.putExtraParam("payMethod", payMethod);
        paramsLine.putExtraParam("bizTransactionId", bizTransactionId);
        Log.d(TAG, "payMethod：" + payMethod + "        bizTransactionId:" + bizTransactionId);
        params.put(paramsLine.getKey(), paramsLine.getNameValuePairValue());
        
        AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    Log.d(TAG, response.toString());
                    int code = response.getInt("Code");
                    switch (code) {
                    case 0:
                        JSONObject body = response.getJSONObject("Body");
                        if (!body.has("paymentList")) {
                            showDialog("订单数据暂未创建成功！");
                        } else {
                            JSONObject responseData= body.getJSONObject("paymentList");
                            if (mInsPayment != null) {
                                
                                // Adds the card number to the nested paymentList before the
                                // handler sees it: the fragment's getBankCard() value, or "" when
                                // there is no fragment. A missing nested object ends in the catch
                                // and the retry dialog.
                                JSONObject jsonObj = responseData.optJSONObject("paymentList");
                                jsonObj.put("bankCard", mPayReadyFragment != null? mPayReadyFragment.getBankCard()
                                        : "");
                                if (!isFromLocal) {
                                    mInsPayment.setCallBackURL("WaitingPaymentActivity://");
                                }
                                mInsPayment.onSuccessPayment(responseData);
                            } else {
                                showDialog(getCantPayTip(payMethod));
                            }
                        }
                        break;
                    default:
                        showDialog(response.getString("Text"));
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialog("数据请求失败，请重新尝试");
                }
            }
            
            @Override
            public void onFailure(Throwable e, String errorResponse) {
                showDialog(errorResponse);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }        
            
            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在请求支付信息......", null, TAG);
            }
        };
        getAsyncHttpClient().post(TAG, getServerURL(), params, responseHandler);
    }
    
    public String getEditTextValue(View parent, int resId) {
        // Looks inside the given parent, or the whole activity when parent is null, and returns ""
        // when no such view exists.
        EditText tv = null;
        if (parent != null) {
            tv = (EditText)parent.findViewById(resId);            
        } else {
            tv = (EditText)findViewById(resId);
        }
        return tv != null ? tv.getText().toString(): "";
    }
    
    /**
     * Sends the "Order" command. Callers pass the enquiry id as bizTransactionId. The reply's
     * Body.reponseData (spelled this way) goes to onSuccessOrderDetail.
     */
    private void requestOrderDetail(String bizTransactionId, String uuid) {
        RequestParams params = RequestParamBuilder.getRequestParams();
        ParamLine headerLine = new ParamLine("MSM_HEADER");
        headerLine.putExtraParam("CmdType", "FHBX");
        headerLine.putExtraParam("CmdModule", "ORDER");
        headerLine.putExtraParam("CmdId", "Order");
        headerLine.putExtraParam("CmdVer", "1.0.0");
        headerLine.putExtraParam("ToKen", "");
        params.put(headerLine.getKey(), headerLine.getNameValuePairValue());
        ParamLine paramsLine = new ParamLine("MSM_PARAM");
        paramsLine.putExtraParam("uuid", uuid);
        paramsLine.putExtraParam("bizTransactionId", bizTransactionId);
        Log.d(TAG, "uuid：" + uuid + "        bizTransactionId:" + bizTransactionId);
        params.put(paramsLine.getKey(), paramsLine.getNameValuePairValue());
        
        AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, response.toString());
                try {
                    int code = response.getInt("Code");
                    switch (code) {
                    case 0:
                        JSONObject body = response.getJSONObject("Body");
                        // A code-0 reply without that key is treated as a failed request, not as
                        // an empty order.
                        if (!body.has("reponseData")) {
                            showDialog("数据请求失败，请重新尝试！");
                        } else {
                            JSONObject responseData= body.getJSONObject("reponseData");
                            onSuccessOrderDetail(responseData);
                        }
                        break;
                    default:
                        showDialog(response.getString("Text"));
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showDialog("数据请求失败，请重新尝试");
                }
            }
            
            @Override
            public void onFailure(Throwable e, String errorResponse) {
                showDialog(errorResponse);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }        
            
            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在查询中......", null, TAG);
            }
        };
        getAsyncHttpClient().post(TAG, getServerURL(), params, responseHandler);
    }
    
    private void setTextViewValue(int resId, String content) {
        // A null value leaves the view's current text in place, so a reload that leaves out a
        // field keeps the old text. A view that is missing or of the wrong type is skipped.
        if (content != null) {
            try {
                TextView tv = (TextView)findViewById(resId);
                if (tv != null) {
                    tv.setText(content);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onSuccessOrderDetail(JSONObject responseData) {
        // Takes orderdetail from reponseData.orderListModel or from orderList; when both are
        // present the orderList one wins because it is read second. With neither, an error is
        // shown that returns the user.
        try{
            if(responseData!=null){
                JSONObject dataModel = null;
                if (responseData.has("reponseData")) {
                    JSONObject resObj = responseData.getJSONObject("reponseData");
                    if (resObj.has("orderListModel")) {
                        JSONObject orderListModel = resObj.getJSONObject("orderListModel");
                        if (orderListModel.has("orderdetail")) {
                            dataModel = orderListModel.getJSONObject("orderdetail");
                        }
                    }
                }
                if (responseData.has("orderList")) {
                    JSONObject orderList = responseData.getJSONObject("orderList");
                    if (orderList.has("orderdetail")) {
                        dataModel = orderList.getJSONObject("orderdetail");
                    }
                }
                if (dataModel != null) {
                    System.out.println(dataModel.toString());
                    String deliveryRemarkValue = "";
                    String underwriteRemarkValue = "";
                    String paymentRemarkValue = "";
                    if (dataModel.has("deliveryRemark")) {
                        deliveryRemarkValue = dataModel.getString("deliveryRemark");
                    }
                    if (dataModel.has("underwriteRemark")) {
                        underwriteRemarkValue = dataModel.getString("underwriteRemark");
                    }
                    if (dataModel.has("paymentRemark")) {
                        paymentRemarkValue = dataModel.getString("paymentRemark");
                    }
                    
                    //流水号
                    if (dataModel.has("bizTransactionNo")) {
                        String value = dataModel.getString("bizTransactionNo");
                        setTextViewValue(R.id.tv_bizTransactionNo, value);
                        mBizTransactionId = value;
                    }
                    //支付金额
                    if(dataModel.has("totalPaymentAmount")) {
                        String value = dataModel.getString("totalPaymentAmount");
                        // Shown with a currency sign: "1200.00" appears as "￥1200.00".
                        setTextViewValue(R.id.tv_totalPaymentAmount, "￥" + value);
                        mPayPrice = value;
                    }
                    //订单状态:   支付状态,核保状态,配送状态
                    StringBuffer sbStatus = new StringBuffer();
                    if (dataModel.has("paymentStatus")) {
                         String value = "<font color=\"red\">"+dataModel.getJSONObject("paymentStatus").getString("name") + "</font>";
                         sbStatus.append("(支付)"+value);
                         sbStatus.append("  "+paymentRemarkValue);
                         String payCode = dataModel.getJSONObject("paymentStatus").getString("code");
                         // When paymentStatus is present, orderStatus must be too; if it is
                         // missing, the JSONException ends the parse with a retry toast.
                         String orderCode = dataModel.getJSONObject("orderStatus").getString("code");
                         Button pay=(Button)findViewById(R.id.btn_pay);
                         Button btn_change_pay=(Button)findViewById(R.id.btn_change_pay_mothed);
                         // A paid order or a failed order hides pay and both change controls and
                         // clears isChanged for the rest of this activity's life.
                         if(payCode.equals("PAI") || orderCode.equals("FLR")){
                             pay.setVisibility(View.GONE);
                             btn_change_pay.setVisibility(View.INVISIBLE);
                             mInsDeliveryButton.setVisibility(View.INVISIBLE);
                             isChanged = false;
                         }else{
                             // The pay button is re-shown only on the detail flow; when the screen
                             // opened into the pay-ready view it stays as switchFragment left it.
                             if (isFromLocal) {
                                 pay.setVisibility(View.VISIBLE);
                             }
                             mInsDeliveryButton.setVisibility(View.VISIBLE);
                             btn_change_pay.setVisibility(View.VISIBLE);
                         }
                    }
                    if (dataModel.has("taskStatus")) {
                        String value = "<font color=\"red\">"+dataModel.getJSONObject("taskStatus").getString("name") + "</font>";
                        sbStatus.append("<br/>(承保)"+value);
                        sbStatus.append("  "+underwriteRemarkValue);
                    }
                    if (dataModel.has("deliveryStatus")) {
                        String value = "<font color=\"red\">"+dataModel.getJSONObject("deliveryStatus").getString("name") + "</font>";
                        sbStatus.append("<br/>(配送)"+value);
                        sbStatus.append("  "+deliveryRemarkValue);
                    }

                    final TextView tv = (TextView)findViewById(R.id.tv_orderStatus);
                    tv.setText(Html.fromHtml(sbStatus.toString()));
                    if (dataModel.has("dateCreated")) {//下单日期
                        String value = dataModel.getJSONObject("dateCreated").getString("content");
                        setTextViewValue(R.id.tv_dateCreated, value);
                    }
                    // This runs after the status block and can hide the pay button again or
                    // disable the change buttons; handlepaymentInfoList runs later still and can
                    // override the change button's visibility.
                    if (dataModel.has("additionalInfo")) {//保险期间的信息
                        String show = handleEfficteDate(dataModel);
                        Log.d(TAG, show);
                        TextView tv1 = (TextView)findViewById(R.id.tv_dateEffective);
                        tv1.setText(Html.fromHtml(show));
                    }
                    if (dataModel.has("orderItemList")) {
                        handleOrderItemList(dataModel);
                    }
                    if (dataModel.has("paymentInfoList")) {
                        handlepaymentInfoList(dataModel);
                    }
                    if (dataModel.has("deliveryInfoList")) {
                        handleDeliveryInfoList(dataModel);
                    }
                } else {
                    showError("请求的订单未创建成功，点击'确认'返回");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("数据请求失败，请重新尝试！");
        }        
    }

    private void handlepaymentInfoList(JSONObject productInfo) {
        try {
            // Reads paymentInfoList.entry.paymentInfo. Any failure is swallowed, so the fields
            // that were already set stay as they are.
            JSONObject orderItemList = productInfo.getJSONObject("paymentInfoList");
            if (orderItemList.has("entry")) {
                orderItemList = orderItemList.getJSONObject("entry");
                if (orderItemList.has("paymentInfo")) {
                    orderItemList = orderItemList.getJSONObject("paymentInfo");
                    if (orderItemList.has("enableChanged")) {
                        String isChange = orderItemList.getString("enableChanged");
                        if(isChange!=null && !"".equals(isChange)){
                            // "1" shows the button only while the order is not paid or failed, "0"
                            // hides it, and an empty value shows it. Any other value leaves it as
                            // the status block set it.
                            if ("1".equals(isChange) && isChanged ) {
                                btn_change_pay.setVisibility(View.VISIBLE);
                            } else if ("0".equals(isChange)) {
                                btn_change_pay.setVisibility(View.GONE);
                            }
                        }else{
                            btn_change_pay.setVisibility(View.VISIBLE);
                        }
                    }
                    if (orderItemList.has("paymentMethod")) {
                        JSONObject methodObj = orderItemList.getJSONObject("paymentMethod");
                        String value = methodObj.getString("name");
                        setTextViewValue(R.id.tv_paymentMethod, value);
                        if (methodObj.has("code")) {
                            mPaymentMethod = methodObj.getString("code");
                            // Each order load picks a handler for the current code. The handler
                            // gets the transaction id set above and this activity as its
                            // order-action listener, which lets it ask for a payment method
                            // change.
                            mInsPayment = getInsPayment(mPaymentMethod);
                            if (mInsPayment != null) {
                                mInsPayment.setBizTransactionId(mBizTransactionId);
                                mInsPayment.init();
                                mInsPayment.setOrderActionListner(this);
                            }
                        } else {
                            // With no code the method becomes empty and the previous handler, if
                            // any, is kept.
                            mPaymentMethod = "";
                        }
                    }
                    
                    // Shows "trace/check": both present gives "T/C", and both missing gives just
                    // "/".
                    StringBuffer payAndCheckcodeSb = new StringBuffer();
                    if (orderItemList.has("paymentTraceNumber")) {
                        String value = orderItemList.getString("paymentTraceNumber");
                        payAndCheckcodeSb.append(value);
                    }
                    payAndCheckcodeSb.append("/");
                    if (orderItemList.has("checkCode")) {
                        String value = orderItemList.getString("checkCode");
                        payAndCheckcodeSb.append(value);
                    }
                    TextView tv = (TextView)findViewById(R.id.tv_payNo);
                    tv.setText(payAndCheckcodeSb.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public InsPayment getInsPayment(String paymentCode) {
        InsPayment insPayment = null;
        // "OnlinePay", DoorCollection, CounterPos, Transfer, unknown codes and null all return
        // null. Payment for those ends in getCantPayTip instead of an in-app flow.
        if (paymentCode != null && !"OnlinePay".equals(paymentCode)) {//在线支付
            if ("Mobile99bill".equals(paymentCode)) {//快刷
                insPayment = new PaymentKuaiShua(this);
            } else if ("DoorCollection".equals(paymentCode)) {//上门收款：暂时不支持，等待人为接洽

            } else if ("MobileAlipay".equals(paymentCode)) {
                insPayment = new PaymentAlipay(this);
            } else if ("CounterPos".equals(paymentCode) || "Transfer".equals(paymentCode)) {//柜台Pos刷卡,转账
                
            } else if ("Payeco".equals(paymentCode)) {
                insPayment = new PaymentEcoNoCardPay(this);
            } else if ("Bestpay".equals(paymentCode)) {
                insPayment = new PaymentBestPay(this);
            } else if ("PinganEpay".equals(paymentCode)) {
                insPayment = new PaymentPinganEpay(this);                
            }
        }
        return insPayment;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A returning intent is passed to the current handler as a payment result; the order
        // itself is not reloaded here.
        super.onNewIntent(intent);
        Log.w(TAG, "@@##onNewIntent:" + mEnquirId);
        if (mInsPayment != null) {
            mInsPayment.payedSuccess(intent);
        }
    }

    /**
     * 处理保险的期限
     * 
     * @param productInfo
     * @return
     */
    private String handleEfficteDate(JSONObject productInfo) {
        // Reads additionalInfo.entry, where each item's "string" array is [key, value]. It returns
        // HTML with the business line, then the traffic line, then an optional red overdue notice,
        // and it sets the button states as a side effect.
        try {
            String businessRate = "";
            String trafficRate= "";
            String businessDate = "";
            String trafficDate = "";
            String businessStatus = "";
            String trafficStatus= "";
            JSONObject orderItemList = productInfo.getJSONObject("additionalInfo");
            JSONArray entry = null;
            // 如果为JSONArray则可以直接取
            if (orderItemList.get("entry") instanceof JSONArray) {
                // Only the array form is read; any other form ends in the catch, which returns ""
                // and leaves the buttons unchanged.
                entry = orderItemList.getJSONArray("entry");
            }
            for (int i = 0; i < entry.length(); i++) {
                JSONObject temp = entry.getJSONObject(i);
                if (temp.has("string")) {
                    JSONArray array = temp.getJSONArray("string");
                    if (array.getString(0).equals("insureBusinessName")) {
                        businessRate = array.getString(1);
                    } else if (array.getString(0).equals("insureTrafficName")) {
                        trafficRate= array.getString(1);
                    } else if (array.getString(0).equals("businessInsEffectDate")) {//保险起期（商）
                        businessDate = array.getString(1);
                        // Only the first ten characters of a longer date value are kept and 零时 is
                        // appended, so a 19-character value becomes ten characters plus
                        // "&nbsp;零时". Values of ten characters or fewer are shown unchanged.
                        if(businessDate.length() > 10){
                            businessDate = businessDate.substring(0, 10)+"&nbsp;零时";
                        }
                    } else if (array.getString(0).equals("trafficInsEffectDate")) {//保险起期(交)
                        trafficDate = array.getString(1);
                        if(trafficDate.length() > 10){
                            trafficDate = trafficDate.substring(0, 10)+"&nbsp;零时";
                        }
                    } else if (array.getString(0).equals("outLastBusinessEffectDate")) {//是否超期(商)
                        businessStatus= array.getString(1);
                    }else if (array.getString(0).equals("outLastTrafficEffectDate")) {//是否超期(交)
                        trafficStatus= array.getString(1);
                    }
                }
            }
            // Name and date are joined by a space entity: names B and T with dates D1 and D2 give
            // "B&nbsp;D1<br/>T&nbsp;D2". Without a business name the first line is just "&nbsp;"
            // and the date.
            String sDivider = "&nbsp;";
            String sBusiValue = businessRate + sDivider + businessDate;
            String sTraffValue = trafficRate+ sDivider + trafficDate;
            // The line break is added only when both names are present; otherwise the two parts
            // run together on one line.
            if (!("".equals(businessRate)) && !("".equals(trafficRate))) {
                sTraffValue = "<br/>" + sTraffValue; //second line, needn't divider.
            }

            StringBuffer sb = new StringBuffer();
            sb.append(sBusiValue).append(sTraffValue);
            // A "1" in either overdue flag blocks payment: the change-payment and delivery buttons
            // are disabled, the pay button is hidden and a red warning is appended. Any other
            // value re-enables them; the pay button only reappears while the order is not paid or failed.
            if ("1".equals(businessStatus) || "1".equals(trafficStatus)) {
                String sValueAddition = "<br/><font color=\"red\">该订单超过起保日期不可支付</font>";
                sb.append(sValueAddition);
                btn_change_pay.setEnabled(false);//this button is used to modify and select the pay channel. 
                findViewById(R.id.btn_pay).setVisibility(View.GONE);
                mInsDeliveryButton.setEnabled(false);
            } else {
                btn_change_pay.setEnabled(true);
                findViewById(R.id.btn_pay).setVisibility(isChanged ? View.VISIBLE : View.GONE);
                mInsDeliveryButton.setEnabled(true);
            }
            
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    private void handleOrderItemList(JSONObject productInfo) {
        try {
            // Rebuilds the product rows on each load. removeAllViews keeps a reload from adding
            // duplicates, and a single entry object is wrapped the same way as the payment
            // methods.
            JSONObject orderItemList = productInfo.getJSONObject("orderItemList");
            JSONArray entry = null;
            // 如果为JSONArray则可以直接取
            if (orderItemList.get("entry") instanceof JSONArray) {
                entry = orderItemList.getJSONArray("entry");
            } else {//There may be only one record.
                entry = new JSONArray();
                entry.put(orderItemList.getJSONObject("entry"));
            }
            try {                
                ViewGroup parent = (ViewGroup)findViewById(R.id.l_product_layout);
                parent.removeAllViews();
                LayoutInflater inflater = getLayoutInflater();
                for (int i = 0; i < entry.length(); i++) {
                    JSONObject temp = entry.getJSONObject(i);
                    if (temp.has("orderItemInfo")) {
                        JSONObject orderItemInfo = temp.getJSONObject("orderItemInfo");
                        String productName = "";
                        String productPrice = "";
                        if (orderItemInfo.has("productName")) {
                            productName = orderItemInfo.getString("productName");
                        }
                        if (orderItemInfo.has("productListPrice")) {
                            productPrice = orderItemInfo.getString("productListPrice");
                        }
                        
                        View view = inflater.inflate(R.layout.order_product_item, null);
                        TextView tv_product_name = (TextView)view.findViewById(R.id.tv_product_name);
                        TextView tv_product_price = (TextView)view.findViewById(R.id.tv_product_price);
                        tv_product_name.setText(productName);
                        tv_product_price.setText("￥" + productPrice);
                        // Row colours alternate by entry index, starting with the first colour at
                        // index 0.
                        if (i%2 == 0) {
                            view.setBackgroundColor(getResources().getColor(R.color.order_row_bg_1));
                        } else {
                            view.setBackgroundColor(getResources().getColor(R.color.order_row_bg_2));
                        }
                        Button btnView = (Button)view.findViewById(R.id.btn_view_ins);
                        // The product name is stored as the button tag because
                        // onViewInsPolicyDetail picks the policy type from words in that name.
                        btnView.setTag(productName);
                        btnView.setOnClickListener(new View.OnClickListener() {                            
                            @Override
                            public void onClick(View v) {
                                onViewInsPolicyDetail((String)v.getTag());
                            }
                        });
                        parent.addView(view);
                    }
                }                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void onViewInsPolicyDetail(String type) {
        // A name containing "商业险" sends type "busi" and one containing "交强险" sends "traffic"; any
        // other name opens the screen without a type. The enquiry id is passed as
        // bizTransactionId.
        if (type != null) {
            Intent intent = new Intent(this, InsPolicyDetailActivity.class);
            if (type.contains("商业险")) {
                intent.putExtra("type", "busi");
            } else if (type.contains("交强险")) {
                intent.putExtra("type", "traffic");
            }
            intent.putExtra("bizTransactionId", mEnquirId);
            intent.putExtra("uuid", mUUID);
            startActivity(intent);
        }
    }
    
    private void handleDeliveryInfoList(JSONObject productInfo) {
        // Reads deliveryInfoList.entry.deliveryInfo, fills the delivery fields and gives the same
        // values to the delivery button as a DeliverInfo, so its edit screen starts from the
        // current data.
        try {
            JSONObject orderItemList = productInfo.getJSONObject("deliveryInfoList");
            if (orderItemList.has("entry")) {
                orderItemList = orderItemList.getJSONObject("entry");
                if (orderItemList.has("deliveryInfo")) {
                    orderItemList = orderItemList.getJSONObject("deliveryInfo");
                    DeliverInfo deliverInfo = new DeliverInfo();
                    DeliveryMethod deliveryMethod = new DeliveryMethod();
                    StringBuffer addressSb = new StringBuffer();
                    if (orderItemList.has("detailAddress")) {
                        String value = orderItemList.getString("detailAddress");
                        addressSb.append(value);
                    }
                    // The address is always written, as "" when absent, so a reload clears an old
                    // address; the other fields change only when present.
                    TextView tv = (TextView)findViewById(R.id.tv_address);
                    tv.setText(addressSb.toString());
                    deliverInfo.setDeliveryMethod(deliveryMethod);
                    deliverInfo.setReceiveAddress(addressSb.toString());
                    
                    if (orderItemList.has("postCode")) {
                        String value = orderItemList.getString("postCode");
                        TextView _tv = (TextView)findViewById(R.id.tv_postcode);
                        _tv.setText(value);
                        deliverInfo.setReceivePostcode(orderItemList.optString("postCode"));
                    }
                    if (orderItemList.has("contactName")) {
                        String value = orderItemList.getString("contactName");
                        TextView _tv = (TextView)findViewById(R.id.tv_contactName);
                        _tv.setText(value);
                        deliverInfo.setPersonName(orderItemList.optString("contactName"));
                    }
                    if (orderItemList.has("contactTelNumber")) {
                        String value = orderItemList.getString("contactTelNumber");
                        setTextViewValue(R.id.tv_contactTelNumber, value);
                        // The one contact number fills both the mobile and the phone fields of the
                        // delivery data.
                        deliverInfo.setReceiveMobile(value);
                        deliverInfo.setReceivePhone(value);
                    }
                    if (orderItemList.has("deliveryAmount")) {
                    }
                    if (orderItemList.has("deliveryMode")) {
                        JSONObject temp = orderItemList.getJSONObject("deliveryMode");
                        if (temp.has("name")) {
                            String value = temp.getString("name");
                            setTextViewValue(R.id.tv_deliveryMode, value);
                            deliveryMethod.setName(value);
                        }
                        // Code and desc are set even when absent; optString gives "" for a missing
                        // key.
                        deliveryMethod.setCode(temp.optString("code"));
                        deliveryMethod.setDesc(temp.optString("desc"));
                    }
                    mInsDeliveryButton.setDeliverInfo(deliverInfo);                    
                }                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onOrderAction(String actionName) {
        // Only "changePayMethod" is handled; it starts the ListPayment flow for the current
        // transaction.
        if (actionName != null && actionName.equals("changePayMethod")) {
            showPaymentList(mBizTransactionId, mUUID);
        }
    }

    public boolean isToShowAll() {
        // Read and cleared by onStop to keep the pay-ready view across one stop.
        return isToShowAll;
    }

    public void setToShowAll(boolean isToShowAll) {
        this.isToShowAll = isToShowAll;
    }
}
