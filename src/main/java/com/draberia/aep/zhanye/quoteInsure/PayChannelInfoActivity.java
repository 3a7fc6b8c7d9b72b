/*
 * Lets the user choose a payment channel for an insurance quote and hands the choice back to the
 * caller. On create it takes a SearchChannelParam from the intent, fills in agent fields from
 * ZZBConfig and requests the channel list asynchronously. The response fills a radio group with
 * the first three standard channels plus an expand button, and a row of history channels that
 * select the matching standard one. Every standard button uses Math.abs(code.hashCode()) as its
 * view id, which is how initData, the history listener and onClickEnsure find a channel by code.
 * Confirming returns the item as a PaymentMethod, both serialized and as JSON, with RESULT_OK.
 */
package com.draberia.aep.zhanye.quoteInsure;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.PayChannelList;
import com.draberia.aep.bean.PaymentItem;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.bean.SearchChannelParam;
import com.draberia.aep.util.PayChannelUtils;
import com.draberia.aep.view.MyRadioGroup;
import com.draberia.aep.view.PaymentHistoryItemButton;
import com.draberia.aep.view.PaymentItemButton;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class PayChannelInfoActivity extends BaseActivity {

    private static final String TAG = PayChannelInfoActivity.class.getName();
    private MyRadioGroup mPaymentChannels;
    private MyRadioGroup mHistoryPayChannel;
    private Button btn_ensure;
    LinearLayout mHistoryLayout;
    TextView mFastTv;

    public static final String EXTRA_PARAM = "param";
    /**
     * Set only by installPayment from the PAYCHANNEL_PARAM extra; onClickAll later mutates this
     * same object, so its channel id, code and sub type stay changed afterwards.
     */
    SearchChannelParam mSearchChannelParam;

    public static final String PAYMENT_METHOD = "payment_method";
    public static final String USERTYPE = "user_type";
    public static final String TERMS = "terms";
    public static final String PROVIDERID = "providerid";
    public static final String DiscountPremium = "discountPremium";
    public static final String PAYMENT_CODE = "payment_method_code";

    public static final String PAYCHANNEL_PARAM = "paychannel_param";
    public static final String BizTransactionId = "BizTransactionId";


    PayChannelList mPayChannelList;
    /**
     * The BizTransactionId extra takes priority; the value inside the search param is used only
     * when that extra is empty.
     */
    String mBizTransactionId;

    /**
     * Its visibility also acts as a busy flag: onClickEnsure ignores taps while it is VISIBLE.
     */
    View progress_loding;
    View liner_parmentInfo;

    private SharedPreferences pre;
    private String zoneid;

    /**
     * Stays null unless the response has more than DEFAULT_CHANNEL_NUM items; initData and the
     * history listener check for null before clicking it.
     */
    TextView moreBtn;
    private static final int DEFAULT_CHANNEL_NUM = 3;
    /**
     * Limits initData to a single expand-and-retry pass.
     */
    boolean isFirst = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_channel_list);

        progress_loding = findViewById(R.id.loginprogres);
        liner_parmentInfo = findViewById(R.id.liner_parmentInfo);
        pre = getAEPSharedPreferences();
        zoneid = pre.getString("zone_id", "440100");

        mPaymentChannels = (MyRadioGroup) findViewById(R.id.insured_payment);
        mFastTv = (TextView) findViewById(R.id.textView_fast);
        mFastTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the history row; when it opens, the checked standard button (if any)
                // gets close() called on it. mHistoryPayChannel is assigned further down, but this
                // listener only runs after onCreate has finished.
                if (!mHistoryPayChannel.isShown()) {
                    mHistoryPayChannel.setVisibility(View.VISIBLE);
                    int checkId = mPaymentChannels.getCheckId();
                    if (checkId != -1) {
                        PaymentItemButton bt = (PaymentItemButton) mPaymentChannels
                                .findViewById(checkId);
                        bt.close();
                    }

                } else {
                    mHistoryPayChannel.setVisibility(View.GONE);
                }

            }
        });
        mHistoryLayout = (LinearLayout) findViewById(R.id.linear_banks);
        mHistoryPayChannel = (MyRadioGroup) findViewById(R.id.radio_group_history);
        mHistoryPayChannel.setGroupOrientation(LinearLayout.HORIZONTAL);
        btn_ensure = (Button) findViewById(R.id.btn_ensure);
        btn_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEnsure();
            }
        });

        // Order matters: installPayment sets mSearchChannelParam before initData reads its channel
        // code. The request is asynchronous, so the group is still empty here and this initData
        // call selects nothing; the real preselection happens when onInstallLinerPayment calls
        // initData again.
        installPayment();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initData() {
        Intent intent = getIntent();
        PaymentMethod option = (PaymentMethod) intent.getSerializableExtra(PAYMENT_METHOD);
        // mSearchChannelParam is only set when the launching intent carried a SearchChannelParam.
        // Without one, there is no channel code from it.
        String code = mSearchChannelParam != null ? mSearchChannelParam.getChannelCode() : null;

        // A URL-encoded JSON PaymentMethod in EXTRA_PARAM overrides the serialized PAYMENT_METHOD
        // extra. If decoding or parsing throws, the stack trace is printed and option keeps its
        // earlier value.
        String param = intent.getStringExtra(EXTRA_PARAM);
        if (param != null && param.length() > 0) {
            try {
                String paramJson = URLDecoder.decode(param, "UTF-8");
                option = JSONObject.parseObject(paramJson, PaymentMethod.class);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 选择好具体银行
         */
        if (option != null) {
            // Precedence of the code to preselect: JSON param, then serialized PaymentMethod, then
            // the search param's channel code. A non-null option with a null code empties it and
            // ends the method below.
            code = option.getCode();
        }

        if (TextUtils.isEmpty(code)) {
            return;
        }

        // Only PaymentItemButton children are matched; divider views and moreBtn fail the
        // instanceof check. The id checked is the one addPaymentItem gave the button with this
        // code.
        for (int i = 0; i < mPaymentChannels.getChildCount(); i++) {
            View v = mPaymentChannels.getChildAt(i);
            PaymentItemButton button = null;
            if (v instanceof PaymentItemButton) {
                button = (PaymentItemButton) v;
            }
            if (button != null) {
                PaymentItem option2 = button.getPaymentItem();
                if (option2 != null) {
                    String codeValue = option2.getCode();
                    if (code.equals(codeValue)) {
                        mPaymentChannels.check(Math.abs(code.hashCode()));
                        break;
                    }
                }
            }
        }
        // When no visible channel matches, the list is expanded once and the scan is repeated.
        // Example: with six channels and the fifth preselected, the first pass sees only three
        // buttons, performClick adds items 3 to 5, and the recursive call checks the fifth.
        // isFirst stops further expansion.
        if (!isFirst && moreBtn != null && mPaymentChannels.getCheckId() == -1) {
            Log.w(TAG, "@@##more btn:" + isFirst);
            isFirst = true;
            moreBtn.performClick();
            initData();
        }

    }

    public void onClickEnsure() {
        int id = mPaymentChannels.getCheckId();
        // Returns without a result if nothing is checked, the request is still running, or no
        // channels were built.
        if (id == -1 || progress_loding.getVisibility() == View.VISIBLE || mPaymentChannels.getChildCount() == 0) {
            return;
        }

        // Looked up by the hash-based id that addPaymentItem assigned.
        PaymentItemButton itemButton = (PaymentItemButton) findViewById(id);
        PaymentItem target = itemButton.getPaymentItem();

        Log.w(TAG, "@@##payment item:" + target.toString());

        // Copies the selected PaymentItem field by field; the PaymentMethod name comes from the
        // channel name.
        PaymentMethod po = new PaymentMethod();
        po.setAutoGetPaymentResult(target.getAutoGetPaymentResult());
        po.setCanChanged(target.getCanChanged());
        po.setCode(target.getCode());
        po.setDesc(target.getDesc());
        po.setDisplayOrder(target.getDisplayOrder());
        po.setIsPayOffine(target.getIsPayOffline());
        po.setName(target.getChannelName());
        po.setPayee(target.getPayee());
        po.setPayTarget(target.getPayTarget());
        po.setServiceProvider(target.getServiceProvider());

        Intent data = new Intent();

        //支付方式
        if (po != null) {
            data.putExtra(PAYMENT_METHOD, po);
            //主要是置换双引号
            String paramJsonStr = JSONObject.toJSONString(po).replace("\\\"", "\\'");
            data.putExtra(EXTRA_PARAM, paramJsonStr);
        }

        // The result uses the same PAYMENT_METHOD and EXTRA_PARAM keys that initData reads, so
        // sending it back in a new launch preselects the same channel.
        setResult(RESULT_OK, data);
        this.finish();
    }

    /**
     * 组装查询参数并请求支付方式
     */
    private void installPayment() {
        // Anything other than a SearchChannelParam here means no request is made; the group stays
        // empty and onClickEnsure does nothing.
        Serializable paychannel_param_obj = getIntent().getSerializableExtra(PAYCHANNEL_PARAM);
        mBizTransactionId = getIntent().getStringExtra(BizTransactionId);

        if (paychannel_param_obj instanceof SearchChannelParam) {
            mSearchChannelParam = (SearchChannelParam) paychannel_param_obj;
        }

        if (mSearchChannelParam != null) {
            if (TextUtils.isEmpty(mBizTransactionId)) {
                mBizTransactionId = mSearchChannelParam.getBizTransactionId();
            }

            // Agent id and level come from the global config. Bank, card type and distance are
            // blanked. Sub type "0" asks for the default channels, while onClickAll uses "1" for
            // the full bank list.
            String eid = ZZBConfig.getInstance().get("eid");
            mSearchChannelParam.setAgentId(eid);
            mSearchChannelParam.setBankId("");
            mSearchChannelParam.setCardType("");
            mSearchChannelParam.setDistance("");
            String agentLevel = ZZBConfig.getInstance().get("agentLevel");
            mSearchChannelParam.setLevel(agentLevel);
            mSearchChannelParam.setSubType("0");//默认的渠道
            mSearchChannelParam.setBizTransactionId(mBizTransactionId);
            requestPaymentMethod(mSearchChannelParam);
        }
    }

    private void requestPaymentMethod(SearchChannelParam param) {

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(org.json.JSONObject resultJSON) {
                super.onSuccess(resultJSON);
                try {
                    if (resultJSON != null) {
                        Log.w(TAG, "@@##requestPaymentMethod result:" + resultJSON.toString());
                        // Expected shape is Body.Success.STATUS. Only "success" builds the list;
                        // other cases show Success.MESSAGE if it is non-empty, otherwise the
                        // top-level Text.
                        if (resultJSON.has("Body")) {
                            org.json.JSONObject res = resultJSON.optJSONObject("Body").optJSONObject("Success");
                            if (res != null) {
                                if (res.has("STATUS")) {
                                    String status = res.optString("STATUS");
                                    if ("success".equals(status)) {
                                        // The org.json result is turned back into a string so
                                        // fastjson can bind it to PayChannelList.
                                        mPayChannelList = JSON.parseObject(res.toString(), PayChannelList.class);

                                        onInstallLinerPayment(mPayChannelList);
                                    } else {
                                        String msgResponse = res.optString("MESSAGE");
                                        if (!TextUtils.isEmpty(msgResponse)) {
                                            showDialog(msgResponse);
                                        }
                                    }
                                } else {
                                    String msgResponse = res.optString("MESSAGE");
                                    if (!TextUtils.isEmpty(msgResponse)) {
                                        showDialog(msgResponse);
                                    } else {
                                        showDialog(resultJSON.optString("Text"));
                                    }
                                }
                            } else {
                                showDialog(resultJSON.optString("Text"));
                            }
                        } else {
                            showDialog(resultJSON.optString("Text"));
                        }

                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Content stays hidden while the request runs; onFinish shows it again whatever
                // the outcome.
                progress_loding.setVisibility(View.VISIBLE);
                liner_parmentInfo.setVisibility(View.GONE);

            }

            @Override
            public void onFinish() {
                progress_loding.setVisibility(View.GONE);
                liner_parmentInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                showErrorInfo(error, content);
            }
        };

        // The server URL comes from BaseActivity; the handler callbacks above drive every UI
        // update for this request.
        PayChannelUtils.paymentEngine(getServerURL(), param, handler);

    }

    /**
     * Builds both radio groups from one response and then runs the preselection.
     */
    public void onInstallLinerPayment(PayChannelList mPayChannelList) {
        final List<PaymentItem> mPaymentItems = mPayChannelList.getPaymentTermsList();
        //标准支付渠道
        for (int i = 0; i < mPaymentItems.size(); i++) {
            // Adds only indexes 0 to 2 (DEFAULT_CHANNEL_NUM - 1). With five items, 0 to 2 are
            // added now and 3 and 4 when moreBtn is clicked.
            if (i <= DEFAULT_CHANNEL_NUM - 1) {
                final PaymentItem paymentMethod = mPaymentItems.get(i);
                addPaymentItem(paymentMethod);
            }
        }

        // moreBtn is appended after the first three buttons and their dividers. Items added later
        // go after it, and it is then hidden.
        if (mPaymentItems.size() > DEFAULT_CHANNEL_NUM) {
            moreBtn = new TextView(this);
            moreBtn.setPadding(10, 10, 10, 10);
            moreBtn.setBackgroundColor(Color.parseColor("#DCDCDC"));
            moreBtn.setText("更多支付方式 ▼");
            moreBtn.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setMargins(10, 10, 10, 10);
            ll.gravity = Gravity.CENTER_HORIZONTAL;
            moreBtn.setLayoutParams(ll);

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the remaining items lazily, each with its own hash id and divider.
                    for (int j = DEFAULT_CHANNEL_NUM; j < mPaymentItems.size(); j++) {
                        addPaymentItem( mPaymentItems.get(j) );
                    }
                    moreBtn.setVisibility(View.GONE);
                }
            });
            mPaymentChannels.addView(moreBtn);
        }

        /*
         *快捷支付渠道
         */
        List<PaymentItem> historyItems = mPayChannelList.getPayHistory();
        if (historyItems != null && historyItems.size() > 0) {
            mHistoryLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < historyItems.size(); i++) {
                PaymentItem paymentHistory = historyItems.get(i);
                PaymentHistoryItemButton radioButton = new PaymentHistoryItemButton(this);
                radioButton.setTextColor(getResources().getColor(
                        android.R.color.black));
                // History buttons use their list index as id, which is unique only within
                // mHistoryPayChannel.
                radioButton.setId(i);
                radioButton.setTag(paymentHistory);
                radioButton.initData(paymentHistory, false);
                mHistoryPayChannel.addView(radioButton);
            }
        } else {
            mHistoryLayout.setVisibility(View.GONE);
        }

        mHistoryPayChannel.setOnRadioGroupCheckChangeListener(new MyRadioGroup.OnRadioGroupCheckChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                Log.w(TAG, "@@##mHistoryPayChannel:" + group.getCheckId() + " " + checkedId);
                try {
                    PaymentHistoryItemButton itemButton = (PaymentHistoryItemButton) group.findViewById(checkedId);
                    PaymentItem historyItem = itemButton.getPaymentItem();
                    // Selecting a history entry checks the standard channel with the same code. If
                    // that channel is still behind moreBtn, the check fails (id -1), so the list
                    // is expanded and the check repeated.
                    mPaymentChannels.check(Math.abs(historyItem.getCode().hashCode()));

                    /**
                     * 如果没有勾选进行点击更多，等于没选中
                     * 进行自能触发点击更多
                     */
                    if (moreBtn != null && mPaymentChannels.getCheckId() == -1) {
                        moreBtn.performClick();
                        mPaymentChannels.check(Math.abs(historyItem.getCode().hashCode()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The group now has children, so this call can match the incoming code and may expand the
        // list once.
        initData();
    }

    /**
     * 添加支付方式
     * @param paymentItem
     */
    private void addPaymentItem(final PaymentItem paymentItem) {
        String code = paymentItem.getCode();
        String title = paymentItem.getChannelName();

        PaymentItemButton radioButton = new PaymentItemButton(this);
        radioButton.initData(paymentItem, false);
        radioButton.setListner(new PaymentItemButton.PaymentItemListner() {
            @Override
            public void onItemClick(PaymentItemButton view, boolean isChecked) {
                // Selecting a standard channel clears and hides the history row, so only one group
                // holds a selection.
                mHistoryPayChannel.clearCheck();
                mHistoryPayChannel.setVisibility(View.GONE);
            }

            @Override
            public void onClickAll(PaymentItem chPaymentItem) {
                Intent it = new Intent(PayChannelInfoActivity.this,
                        PayChannelBankListActivity.class);
                // Opens the full bank list for this channel with sub type "1", reusing and
                // changing the shared mSearchChannelParam. The activity is started without a
                // result request.
                mSearchChannelParam.setChannelId(chPaymentItem.getChannelId());
                mSearchChannelParam.setChannelCode(chPaymentItem.getCode());
                mSearchChannelParam.setSubType("1");//全部银行
                mSearchChannelParam.setBizTransactionId(mBizTransactionId);
                it.putExtra(EXTRA_PARAM, mSearchChannelParam);
                startActivity(it);
            }
        });
        radioButton.setTextColor(getResources().getColor(
                android.R.color.black));
        radioButton.setText(title);
        radioButton.setId(Math.abs(code.hashCode()));
        radioButton.setTag(paymentItem);
        mPaymentChannels.addView(radioButton);

        //划线
        View view = new View(this);
        view.setBackgroundColor(Color.parseColor("#E3E3E3"));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        mPaymentChannels.addView(view);
    }
}
