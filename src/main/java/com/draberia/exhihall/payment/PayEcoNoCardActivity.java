/*
 * Collects payer identity and bank card details for a no-card payment, posts them to the server,
 * then tracks the order state until it succeeds or fails. onCreate reads a PaymentList extra, and
 * the entry whose method code is "Payeco" is turned into the PaymentInfo that fills the form. The
 * field mIndex holds the current step; for steps 0 to 2 it is also the ViewFlipper child on
 * screen, and clicks, back navigation and status handling all branch on it. A submit goes through
 * callPhonePay, whose reply may show success, ask for extra bank fields, or start status tracking.
 * Tracking uses a service and a broadcast receiver that feeds checkOrderStatus, and the refresh
 * button's GetPayStateTask rebroadcasts fetched status to that same receiver.
 */
package com.draberia.exhihall.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsSpinner;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.AssetsUtils;
import com.altalix.utils.CheckPageInputUtil;
import com.altalix.views.InnerScrollView;
import com.draberia.aep.view.SpinnerProvinceCity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.Manifest;
import com.draberia.exhihall.R;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity for payment.
 *
 */
public class PayEcoNoCardActivity extends BaseActivity {

    public static final String ACTION = "com.draberia.exhihall.payment.PayEcoNoCardActivity";

    public static final String tag = "PayEcoNoCardActivity";

    /**
     * params of payment(json).
     * value type: PaymentList
     */
    public static final String PARAMS = "params";

    /**
     * quick pay code "02".
     */
    public static final String QUICK_PAY_TYPE = "02";

    /**
     * password pay code "07".
     */
    public static final String PASSWORD_PAY_TYPE = "07";

    private static final int BASE_INFO = 0;

    private static final int EXTRAS_BANK_INFO = 1;

    private static final int PAYING = 2;

    private static final int PAY_SUCCESS = 3;

    private static final int PAY_FAIL = 4;

    InnerScrollView mInnerScrollView;

    ScrollView mLfirstScrollView;

    ViewFlipper mViewFlipper;

    TextView mQuickPayAgreementTv;

    TextView mPayInfoTv;

    TextView mPayStateTv;

    ImageView mStateImageView;

    String mPayType = PASSWORD_PAY_TYPE;

    int mIndex;

    TextView mPasswordPayTab;

    TextView mQuickPayTab;

    ImageButton mBackImageButton;

    InsSpinner mNameSpinner;

    InsEditText mOtherNameEditText;

    InsEditText mIDNoEditText;

    InsEditText mBankCardEditText;

    InsEditText mTelEditText;

    SpinnerProvinceCity mBankAddressSpinner;

    InsEditText mIdCardAddressEditText;

    InsEditText mIdCardRegPhoneEditText;

    Button mCancalBtn;

    Button mCommitBtn;

    TextView mQuickpayTipsTv;

    LinearLayout mQuickPayCheckLayout;

    LinearLayout mPayEcoLayout;

    CheckBox mCheckBox;

    InsLabel mPayAmount;

    PaymentList mPaymentList;

    PaymentInfo mPaymentParams;

    PaymentInfo mPaymentInfo;

    BroadcastReceiver mPayStatusBroadcastReceiver;

    /**
     * Quick payment agreement of Payeco detail.
     */
    String mEcoQuickPayAgreenment;

    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_eco_nocard);
        Intent intent = getIntent();
        // The extra must hold a PaymentList. Any other type or a missing extra leaves mPaymentList
        // null.
        Serializable serializable = intent.getSerializableExtra(PARAMS);
        if (serializable != null && serializable instanceof PaymentList) {
            mPaymentList = (PaymentList) serializable;
        }
        // With no payment list only a toast is shown: views are not looked up, listeners are not
        // attached and the form is not filled.
        if (mPaymentList == null) {
            Toast.makeText(this, "抱歉，您暂不能使用易联无卡支付!", Toast.LENGTH_SHORT).show();
        } else {
            initView();
            initData();
            fillBaseInfo(mPayType);
        }
    }

    /**
     * Picks the first payment whose method code equals paymentType and copies its name/value
     * params into one JSON object. fastjson then maps that object onto PaymentInfo by property
     * name; for example, a param named paymentAmount with value "100" sets paymentAmount to "100".
     * It returns null when no payment matches. If the conversion throws, the empty PaymentInfo
     * created on the first line is returned instead.
     */
    public PaymentInfo paymentParamToPaymentInfo(String paymentType, PaymentList paymentList) {
        PaymentInfo paymentInfo = new PaymentInfo();
        PaymentList.Payment currentPayment = null;
        List<PaymentList.Payment> paymentList0 = paymentList.payment;

        // find payment by paymentType
        for (PaymentList.Payment payment : paymentList0) {
            if (paymentType.equals(payment.paymentMethod.code)) {
                currentPayment = payment;
                break;
            }
        }

        if (currentPayment == null) {
            paymentInfo = null;
        } else {
            // do transform
            JSONObject jsonObject = new JSONObject();
            List<PaymentList.Param> param = currentPayment.getParam();
            for (PaymentList.Param param1 : param) {
                // A repeated paramName overwrites the earlier value, so the last one in the list
                // wins.
                jsonObject.put(param1.paramName, param1.paramValue);
            }

            try {
                paymentInfo = JSONObject.toJavaObject(jsonObject, PaymentInfo.class);
                // The list-level transaction id is only a fallback, used when the payment's own
                // params carry none.
                if (TextUtils.isEmpty(paymentInfo.bizTransactionId)) {
                    paymentInfo.setBizTransactionId(paymentList.bizTransactionId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return paymentInfo;
    }

    public void initView() {
        // init view
        mLfirstScrollView = (ScrollView) findViewById(R.id.scroll_l_first);

        mInnerScrollView = (InnerScrollView) findViewById(R.id.sv_agreement_term);
        // The inner agreement scroll view gets a reference to the outer scroll view that contains
        // it.
        mInnerScrollView.parentScrollView = mLfirstScrollView;

        TextView titleTv = (TextView) findViewById(R.id.textView_title);
        String title = "<span><big><font color=\"#1763AE\" size=\"20pt\">请补充以下信息</font></big>"
                + "<small><font color=\"#ff0000\">*必填</font></h></small>";
        titleTv.setText(Html.fromHtml(title));

        TextView extraTips = (TextView) findViewById(R.id.tv_extra_tips);
        String tips = "<font color=\"#ff0000\" size=\"20\">温馨提醒：</font><font color=\"#000000\">如果您不记得以下信息，您可以返回，换另外一张银行卡尝试或更改支付方式。</font>";
        extraTips.setText(Html.fromHtml(tips));

        mNameSpinner = (InsSpinner) findViewById(R.id.ins_name);
        mOtherNameEditText = (InsEditText) findViewById(R.id.ins_other_name);
        mIDNoEditText = (InsEditText) findViewById(R.id.ins_idcard);
        mBankCardEditText = (InsEditText) findViewById(R.id.ins_bank_number);
        mTelEditText = (InsEditText) findViewById(R.id.ins_tel);
        mBankAddressSpinner = (SpinnerProvinceCity) findViewById(R.id.ins_bank_address);
        // initWidget runs before the visibility and label calls that follow it.
        mBankAddressSpinner.initWidget();
        mBankAddressSpinner.setVisible(0, 0, View.GONE);
        mBankAddressSpinner.setLabel("开户银行所在省市");

        mIdCardAddressEditText = (InsEditText) findViewById(R.id.ins_idcard_address);
        mIdCardRegPhoneEditText = (InsEditText) findViewById(R.id.ins_idcard_reg_phone);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mBackImageButton = (ImageButton) findViewById(R.id.img_btn_header_back);
        mBackImageButton.setOnClickListener(onClickListener);
        mPasswordPayTab = (TextView) findViewById(R.id.tv_kami_pay);
        mQuickPayTab = (TextView) findViewById(R.id.tv_quick_pay);
        mPasswordPayTab.setOnClickListener(onClickListener);
        mQuickPayTab.setOnClickListener(onClickListener);
        mPayInfoTv = (TextView) findViewById(R.id.tv_pay_info);
        mPayStateTv = (TextView) findViewById(R.id.tv_pay_state);
        mCancalBtn = (Button) findViewById(R.id.btn_cancel);
        mCommitBtn = (Button) findViewById(R.id.btn_confirm_pay);
        mCancalBtn.setOnClickListener(onClickListener);
        mCommitBtn.setOnClickListener(onClickListener);

        mQuickpayTipsTv = (TextView) findViewById(R.id.tv_quickpay_tips);
        mQuickPayCheckLayout = (LinearLayout) findViewById(R.id.lay_quickpay_check);
        mPayEcoLayout = (LinearLayout) findViewById(R.id.layout_pay_eco_ing);
        mQuickPayAgreementTv = (TextView) findViewById(R.id.tv_ecopay_tips);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox);

        // 支付金额
        mPayAmount = (InsLabel) findViewById(R.id.ins_payamount);

        mStateImageView = (ImageView) findViewById(R.id.imageView_eco_status);
    }

    private void initData() {
        // The method code is the literal "Payeco", so the PaymentList must contain a payment with
        // that code or the activity finishes right away.
        mPaymentInfo = paymentParamToPaymentInfo("Payeco", mPaymentList);
        if (mPaymentInfo == null) {
            Toast.makeText(this, "支付参数有误!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            String bankCard = mPaymentList.getBankCard();
            // A card number that came with the payment list is shown and locked. Without one the
            // user must type it.
            if (!TextUtils.isEmpty(bankCard)) {
                mBankCardEditText.setValue(bankCard);
                mBankCardEditText.setEnabled(false);
            } else {
                mBankCardEditText.setEnabled(true);
            }
            mPayAmount.setTextColor(Color.RED);
            mPayAmount.setEnabled(false);
            mPayAmount.setValue("￥" + mPaymentInfo.paymentAmount);

            // Display entries and submitted values are parallel arrays. Index 0 is idCardName,
            // index 1 is userName with a label suffix added only for display, and index 2 is the
            // free-entry choice. The positions tested in the listener below rely on this order.
            String[] mNameList = new String[] { mPaymentInfo.idCardName, mPaymentInfo.userName + "(投保人)", "其它" };

            String[] mValueList = new String[] { mPaymentInfo.idCardName, mPaymentInfo.userName, "其它" };
            mNameSpinner.setEntries(mNameList);
            mNameSpinner.setValues(mValueList);
            mNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Choosing the free-entry name shows the extra name field and clears the ID
                    // number, because the prefilled number belongs to another person.
                    if (position == 2) { // 其它
                        mOtherNameEditText.setVisibility(View.VISIBLE);
                        mIDNoEditText.setValue("");
                    } else if (position == 0) { // 被保险人姓名
                        mIDNoEditText.setValue(mPaymentInfo.idCardNumber);
                        mOtherNameEditText.setVisibility(View.GONE);
                    } else if (position == 1) { // 投保人
                        // The literal "{}" is treated as no ID number on file, so the field is
                        // cleared rather than filled with those two characters.
                        if (!"{}".equals(mPaymentInfo.userNameIdCardNumber)) {
                            mIDNoEditText.setValue(mPaymentInfo.userNameIdCardNumber);
                        } else {
                            mIDNoEditText.setValue("");
                        }

                        mOtherNameEditText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure: it puts an error on that
     * field, focuses it and returns false. The free-entry name is checked only while visible. The
     * two extra fields are checked only on the extra-bank-info step, and only when shown, so
     * fields hidden by fillExtrasBankInfo never block a submit.
     */
    private boolean validateInput() {
        boolean result = false;
        String idNo = mIDNoEditText.getValue();
        String tel = mTelEditText.getValue();
        String bankCard = mBankCardEditText.getValue();
        String otherName = mOtherNameEditText.getValue();
        if (mOtherNameEditText.isShown() && TextUtils.isEmpty(otherName)) {
            mOtherNameEditText.setError("请输入姓名");
            mOtherNameEditText.requestFocus();
        } else if (!CheckPageInputUtil.isIdentir(idNo)) {
            mIDNoEditText.setError("身份证号码不正确");
            mIDNoEditText.requestFocus();
        } else if (!CheckPageInputUtil.isCellphone(tel)) {
            mTelEditText.setError("电话号码不正确");
            mTelEditText.requestFocus();
        } else if (TextUtils.isEmpty(bankCard)) {
            mBankCardEditText.setError("银行卡号不能为空");
            mBankCardEditText.requestFocus();
        } else {
            if (mIndex == EXTRAS_BANK_INFO) {
                String idCardAddress = mIdCardAddressEditText.getValue();
                String regTel = mIdCardRegPhoneEditText.getValue();
                if (mIdCardAddressEditText.isShown() && TextUtils.isEmpty(idCardAddress)) {
                    mIdCardAddressEditText.setError("开户证件地址不能为空");
                    mIdCardAddressEditText.requestFocus();
                } else if (mIdCardRegPhoneEditText.isShown() && TextUtils.isEmpty(regTel)) {
                    mIdCardRegPhoneEditText.setError("开户预留固定电话不能为空");
                    mIdCardRegPhoneEditText.requestFocus();
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Resets the flow to the first step, whichever step was active before, and restyles the tabs
     * for the chosen type. Tab clicks and the retry button after a failure both land here.
     */
    private void fillBaseInfo(String paymentType) {
        mPayType = paymentType;
        mIndex = BASE_INFO;
        mViewFlipper.setDisplayedChild(mIndex);
        mCancalBtn.setVisibility(View.VISIBLE);
        mCancalBtn.setText("取消");
        mCommitBtn.setVisibility(View.VISIBLE);
        mCommitBtn.setText("提交");
        mPayInfoTv.setText(getResources().getString(R.string.eco_paying_tips));
        mPayStateTv.setText("");

        // 被保险人姓名默认的被选择项为第一个
        mNameSpinner.setSelected(true);
        // Returns the name spinner to entry 0. If this fires the selection listener, the ID field
        // is refilled from idCardNumber.
        mNameSpinner.setSelection(0);

        // 证件号码

        if (mPaymentInfo != null && !TextUtils.isEmpty(mPaymentInfo.idCardNumber)) {
            mIDNoEditText.setValue(mPaymentInfo.idCardNumber);
        }

        if (PASSWORD_PAY_TYPE.equals(paymentType)) {
            mIDNoEditText.setEnabled(true);
            mPasswordPayTab.setBackgroundColor(Color.parseColor("#4A89DC"));
            mQuickPayTab.setBackgroundColor(Color.parseColor("#CCD1D9"));
            mQuickPayTab.setTextColor(Color.parseColor("#828994"));
            mPasswordPayTab.setTextColor(Color.WHITE);

            mQuickPayCheckLayout.setVisibility(View.GONE);
            mQuickpayTipsTv.setVisibility(View.GONE);
            mNameSpinner.setEnabled(true);
        } else if (QUICK_PAY_TYPE.equals(paymentType)) {
            mIDNoEditText.setEnabled(false);
            // The agreement text is read from assets only while the cached field is still empty. A
            // failed or empty read is retried on the next quick-pay selection.
            if (TextUtils.isEmpty(mEcoQuickPayAgreenment)) {
                mEcoQuickPayAgreenment = AssetsUtils.getTextFromAssets(this, "eco_agreement");
            }
            if (!TextUtils.isEmpty(mEcoQuickPayAgreenment)) {
                mQuickPayAgreementTv.setText(mEcoQuickPayAgreenment);
            }
            // Quick pay locks the name and ID fields to the prefilled values, so the payer cannot
            // be changed on that tab.
            mNameSpinner.setEnabled(false);
            mQuickPayCheckLayout.setVisibility(View.VISIBLE);
            mQuickpayTipsTv.setVisibility(View.VISIBLE);
            mQuickPayTab.setBackgroundColor(Color.parseColor("#4A89DC"));
            mPasswordPayTab.setBackgroundColor(Color.parseColor("#CCD1D9"));
            mPasswordPayTab.setTextColor(Color.parseColor("#828994"));
            mQuickPayTab.setTextColor(Color.WHITE);
        }

    }

    /**
     * Validates, then copies the form into mPaymentParams and posts it. Quick pay also needs the
     * agreement box checked; otherwise only a toast is shown. mPaymentParams is created once and
     * reused, so extra bank fields set on an earlier submit from the extra step stay set when a
     * later submit comes from the first step.
     */
    private void confirmBaseInfo() {
        if (validateInput()) {
            if (QUICK_PAY_TYPE.equals(mPayType)) {
                if (!mCheckBox.isChecked()) {
                    Toast.makeText(this, "请阅读快捷支付协议，并选择同意，再确认支付!", Toast.LENGTH_SHORT).show();
                } else {
                    if (mPaymentParams == null) {
                        mPaymentParams = new PaymentInfo();
                    }
                    mPaymentParams.bizTransactionId = mPaymentInfo.bizTransactionId;
                    mPaymentParams.paymentType = mPayType;
                    mPaymentParams.userName = mPaymentInfo.userName;
                    mPaymentParams.userNameIdCardNumber = mPaymentInfo.userNameIdCardNumber;
                    // When the free-entry field is visible, its typed name is sent. Otherwise the
                    // spinner's value is sent, which never includes the display-only suffix.
                    if (mOtherNameEditText.getVisibility() == View.VISIBLE) {
                        mPaymentParams.idCardName = mOtherNameEditText.getValue();
                        mPaymentParams.idCardNumber = mIDNoEditText.getValue();
                    } else {
                        mPaymentParams.idCardName = mNameSpinner.getValue();
                        mPaymentParams.idCardNumber = mIDNoEditText.getValue();
                    }

                    mPaymentParams.bankCardNumber = mBankCardEditText.getValue();
                    mPaymentParams.mobileNumber = mTelEditText.getValue();

                    // Extra fields are copied only while the extra step is showing. For example, a
                    // selected province "P" and city "C" become bankAddress "P,C".
                    if (mIndex == EXTRAS_BANK_INFO) {
                        mPaymentParams.bankAddress = mBankAddressSpinner.getSelectedAddress()[0] + ","
                                + mBankAddressSpinner.getSelectedAddress()[1];
                        mPaymentParams.idCardAddress = mIdCardAddressEditText.getValue();
                        mPaymentParams.idCardRegPhone = mIdCardRegPhoneEditText.getValue();
                    }

                    callPhonePay(mPaymentParams);
                }
            } else {
                if (mPaymentParams == null) {
                    mPaymentParams = new PaymentInfo();
                }
                // Same build as the quick-pay branch, except that the payment type is forced to
                // the password code and no agreement check is needed.
                mPaymentParams.paymentType = PASSWORD_PAY_TYPE;
                mPaymentParams.bizTransactionId = mPaymentInfo.bizTransactionId;
                mPaymentParams.userName = mPaymentInfo.userName;
                mPaymentParams.userNameIdCardNumber = mPaymentInfo.userNameIdCardNumber;
                if (mOtherNameEditText.getVisibility() == View.VISIBLE) {
                    mPaymentParams.idCardName = mOtherNameEditText.getValue();
                    mPaymentParams.idCardNumber = mIDNoEditText.getValue();
                } else {
                    mPaymentParams.idCardName = mNameSpinner.getValue();
                    mPaymentParams.idCardNumber = mIDNoEditText.getValue();
                }
                mPaymentParams.bankCardNumber = mBankCardEditText.getValue();
                mPaymentParams.mobileNumber = mTelEditText.getValue();

                if (mIndex == EXTRAS_BANK_INFO) {
                    mPaymentParams.bankAddress = mBankAddressSpinner.getSelectedAddress()[0] + ","
                            + mBankAddressSpinner.getSelectedAddress()[1];
                    mPaymentParams.idCardAddress = mIdCardAddressEditText.getValue();
                    mPaymentParams.idCardRegPhone = mIdCardRegPhoneEditText.getValue();
                }

                callPhonePay(mPaymentParams);
            }
        }
    }

    /**
     * Moves to the second flipper child and shows only the fields the server reply marked as
     * needed. Hidden fields are skipped by validateInput because it tests isShown.
     */
    private void fillExtrasBankInfo(PayResult payResult) {
        mIndex = EXTRAS_BANK_INFO;
        mViewFlipper.setDisplayedChild(mIndex);
        if (payResult.needBankAddress) {
            mBankAddressSpinner.setVisibility(View.VISIBLE);
        } else {
            mBankAddressSpinner.setVisibility(View.GONE);
        }
        if (payResult.needIdCardAddress) {
            mIdCardAddressEditText.setVisibility(View.VISIBLE);
        } else {
            mIdCardAddressEditText.setVisibility(View.GONE);
        }
        if (payResult.needIdCardRegPhone) {
            mIdCardRegPhoneEditText.setVisibility(View.VISIBLE);
        } else {
            mIdCardRegPhoneEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the paying step with an empty status line and registers the status receiver first, so
     * no status broadcast is missed. It then waits 20 seconds before starting the status service
     * with the transaction id as traceNumber. The intent is limited to this app's package.
     */
    private void goToPhonePay(final String traceNumber) {
        payIng(null, null);
        registerPayStatusReceiver();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.draberia.exhihall.payment.PayEcoIntenService");
                intent.setPackage(getPackageName());
                intent.putExtra("traceNumber", traceNumber);
                startService(intent);
            }
        }, 20 * 1000);
    }

    /**
     * Sends the same service intent with an empty traceNumber instead of a transaction id. It is
     * called after a success or failure state and when the activity is destroyed.
     */
    private void stopGetStatus() {
        Intent service = new Intent("com.draberia.exhihall.payment.PayEcoIntenService");
        service.setPackage(getPackageName());
        service.putExtra("traceNumber", "");
        startService(service);
    }

    /**
     * Maps the order state to a screen. "01" and "06" keep the paying step and show the message.
     * "02" and "10" show success and stop polling. The failure codes show failure only once mIndex
     * is PAYING or later, so a failure status that arrives on an earlier step is ignored. Any
     * state not listed is ignored.
     */
    private void checkOrderStatus(PayResult payResult) {
        String orderState = payResult.orderState;
        if ("01".equals(orderState) || "06".equals(orderState)) {
            payIng(payResult.message, payResult.orderState);
        } else if ("02".equals(orderState) || "10".equals(orderState)) {
            paySuccess();
            stopGetStatus();
        } else if ("03".equals(orderState) || "04".equals(orderState) || "05".equals(orderState)
                || "07".equals(orderState) || "08".equals(orderState) || "09".equals(orderState)
                || "11".equals(orderState) || "12".equals(orderState)) {
            if (mIndex >= PAYING) {
                payFail(payResult);
                stopGetStatus();
            }
        }

    }

    /**
     * The commit button becomes a refresh button here, and onClick starts a GetPayStateTask for it
     * at the PAYING step.
     */
    private void payIng(String message, String orderStatus) {
        mStateImageView.setImageResource(R.drawable.eco_paying);
        mCancalBtn.setVisibility(View.GONE);
        mCommitBtn.setVisibility(View.VISIBLE);
        mCommitBtn.setText("刷新");
        mPayInfoTv.setText(getResources().getString(R.string.eco_paying_tips));
        // The status line is left blank only when both inputs are empty. For message "M" and state
        // "01", the line becomes "M", a line break, then the status label with the Chinese name
        // PayUtils gives for "01".
        if (TextUtils.isEmpty(orderStatus) && TextUtils.isEmpty(message)) {
            mPayStateTv.setText("");
        } else {
            mPayStateTv.setText(Html.fromHtml(message + "<br> 状态:" + PayUtils.getPayStatusChinese(orderStatus)));
        }
        mIndex = PAYING;
        mViewFlipper.setDisplayedChild(mIndex);
    }

    /**
     * Neither this method nor payFail changes the flipper child. They change the state image and
     * texts on whatever child is already showing.
     */
    private void paySuccess() {
        mStateImageView.setImageResource(R.drawable.eco_pay_success);
        mIndex = PAY_SUCCESS;
        mCancalBtn.setVisibility(View.GONE);
        mCommitBtn.setVisibility(View.VISIBLE);
        mPayInfoTv.setText("交易成功!");
        mPayStateTv.setText("");
        // At PAY_SUCCESS the commit button only finishes the activity.
        mCommitBtn.setText("查看订单");

    }

    /**
     * Sets the texts for the failure step. At PAY_FAIL, cancel finishes the activity and commit
     * restarts at the first step with password pay. A null result leaves the previous status line
     * in place.
     */
    private void payFail(PayResult payResult) {
        mStateImageView.setImageResource(R.drawable.eco_pay_fail);
        mIndex = PAY_FAIL;
        mCancalBtn.setVisibility(View.VISIBLE);
        mCancalBtn.setText("修改支付方式");
        mCommitBtn.setVisibility(View.VISIBLE);
        mCommitBtn.setText("重新支付");
        mPayInfoTv.setText("支付失败");
        if (payResult != null) {
            mPayStateTv.setText(Html.fromHtml("原因:" + payResult.message + "<br>状态:"
                    + PayUtils.getPayStatusChinese(payResult.orderState)));
        }
    }

    @Override
    public void onBackPressed() {
        // Only the extra-bank-info step steps back inside the activity (index 1 to 0). The first
        // step and every state from PAYING onward leave through the default back handling.
        if (mIndex > BASE_INFO && mIndex < PAYING) {
            mIndex = mIndex - 1;
            mViewFlipper.setDisplayedChild(mIndex);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver exists only after goToPhonePay has run, hence the null check. It is cleared
        // so it is never unregistered twice.
        if (mPayStatusBroadcastReceiver != null) {
            unregisterReceiver(mPayStatusBroadcastReceiver);
            mPayStatusBroadcastReceiver = null;
        }
        // Sent on every destroy, whether or not status tracking was ever started.
        stopGetStatus();
        super.onDestroy();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_kami_pay:
                fillBaseInfo(PASSWORD_PAY_TYPE);
                break;
            case R.id.tv_quick_pay:
                fillBaseInfo(QUICK_PAY_TYPE);
                break;
            case R.id.img_btn_header_back:
                onBackPressed();
                break;
            case R.id.btn_cancel:
                // After a failure the cancel button closes the activity. On earlier steps it
                // behaves like back.
                if (mIndex == PAY_FAIL) {
                    finish();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.btn_confirm_pay:
                // The first two steps share one submit path. confirmBaseInfo reads mIndex itself
                // to decide whether extra fields are checked and sent.
                if (mIndex == BASE_INFO) {
                    confirmBaseInfo();
                } else if (mIndex == EXTRAS_BANK_INFO) {
                    confirmBaseInfo();
                } else if (mIndex == PAY_SUCCESS) {
                    finish();
                }
                else if (mIndex == PAYING) {
                    // Status is queried by the transaction id from the original payment info, the
                    // same id passed to goToPhonePay.
                    new GetPayStateTask(PayEcoNoCardActivity.this).execute(mPaymentInfo.bizTransactionId);
                } else if (mIndex == PAY_FAIL) {
                    fillBaseInfo(PASSWORD_PAY_TYPE);
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * 手机支付.
     *
     * @param paymentInfo
     *            the info of the payment
     */
    private void callPhonePay(PaymentInfo paymentInfo) {
        // Builds a two-part request. The header part holds fixed command fields, and the param
        // part holds the method and action plus every property of the payment info as a string.
        RequestParams requestParams = RequestParamBuilder.getRequestParams();

        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "PAY");
        header.putExtraParam("CmdId", "ACITON");
        header.putExtraParam("CmdVer", "1.0.0");
        header.putExtraParam("ToKen", "");
        requestParams.put(header.getKey(), header.getNameValuePairValue());

        ParamLine param = new ParamLine("MSM_PARAM");
        param.putExtraParam("method", "payeco");
        param.putExtraParam("action", "payment");

        // fastjson turns the bean into a map keyed by property name. Each value is converted with
        // string concatenation, so a null value would be sent as the text "null".
        JSONObject paymentJSON = (JSONObject) JSONObject.toJSON(paymentInfo);
        Set<Map.Entry<String, Object>> sets = paymentJSON.entrySet();
        Iterator<Map.Entry<String, Object>> entryIterator = sets.iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, Object> entry = entryIterator.next();
            Log.w(tag, "@@##Iterator:" + entry.getKey());
            param.putExtraParam(entry.getKey(), "" + entry.getValue());
        }
        requestParams.put(param.getKey(), param.getNameValuePairValue());

        AsyncAbsHttpResponseHandler callPhoneResponseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(org.json.JSONObject response) {
                Log.d(tag, "@@##onSuccess call phone response:" + response.toString());
                onResponseCallPhonePay(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On transport failure the error content is shown in a dialog, and the form stays
                // on the current step.
                showDialog(content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在请求支付信息......", null, "AEPActivity");
            }
        };

        // The request tag matches the waiting dialog's tag.
        getAsyncHttpClient().post("AEPActivity", getServerURL(), requestParams, callPhoneResponseHandler);
    }

    /**
     * The reply counts only when its Code is "0"; any other or missing code gives a network-error
     * toast. The result object sits at Body, then Success, then result. A reply missing any of
     * these levels is ignored with no message.
     */
    private void onResponseCallPhonePay(org.json.JSONObject response) {
        String code = null;
        if (response.has("Code")) {
            code = response.optString("Code");
        }
        if (!TextUtils.isEmpty(code) && "0".equals(code)) {
            // 解析支付结果
            if (response.has("Body")) {
                org.json.JSONObject bodyJSON = response.optJSONObject("Body");

                if (bodyJSON.has("Success")) {
                    org.json.JSONObject successJSON = bodyJSON.optJSONObject("Success");

                    if (successJSON.has("result")) {
                        org.json.JSONObject resultJSON = successJSON.optJSONObject("result");
                        PayResult payResult = JSONObject.parseObject(resultJSON.toString(), PayResult.class);
                        if (payResult != null) {
                            // success
                            if ("0000".equals(payResult.respCode) && "02".equals(payResult.orderState)) {
                                // show success
                                paySuccess();
                            }
                            // extra bank info needed
                            else if ("T437".equals(payResult.respCode) || "T438".equals(payResult.respCode)) {
                                fillExtrasBankInfo(payResult);
                            }
                            // call phone
                            else if ("BW222222".equals(payResult.respCode) || "00A4".equals(payResult.respCode)
                                    || "00A3".equals(payResult.respCode)) {
                                goToPhonePay(mPaymentInfo.bizTransactionId);
                                // show paying page
                            }
                            else if("T404".equals(payResult.respCode)){
                                if(!TextUtils.isEmpty(payResult.message)){
                                    Toast.makeText(this, payResult.message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            else {
                                if(!TextUtils.isEmpty(payResult.message)){
                                    Toast.makeText(this, payResult.message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, "网络出错，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The receiver object is created once and kept in the field, and onDestroy unregisters it.
     * Registration requires senders to hold the app's msg permission, so GetPayStateTask's own
     * broadcast reaches it only if this app holds that permission too.
     */
    private void registerPayStatusReceiver() {
        if (mPayStatusBroadcastReceiver == null) {
            mPayStatusBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    if ("com.altalix.nocardbuy.action.pay.status".equals(action)) {
                        // send action message
                        String payResultString = intent.getStringExtra("com.altalix.nocardbuy.action.pay.status");
                        Log.w("AEPActivity", "@@##onReceive:" + payResultString);
                        PayResult payResult = null;
                        try {
                            // The payload is JSON text of a PayResult. Unparsable or missing text
                            // is logged and dropped without any change to the screen.
                            payResult = JSONObject.parseObject(payResultString, PayResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (payResult != null) {
                            checkOrderStatus(payResult);
                        }
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.altalix.nocardbuy.action.pay.status");
        this.registerReceiver(mPayStatusBroadcastReceiver, intentFilter, Manifest.permission.msg, null);
    }

    /**
     * Fetches the current payment status off the main thread and rebroadcasts it on the status
     * action. The activity's registered receiver then handles it through checkOrderStatus like any
     * service update.
     */
    class GetPayStateTask extends AsyncTask<String, Void, String> {

        Context mContext;

        public GetPayStateTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {

            showWaitingDialog("请求数据中......", null, "AEPActivity");
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the transaction id passed to execute.
            String payStatusResult = PayUtils.getPayStatus(mContext, params[0]);

            String result = null;
            try {
                JSONObject payJson = JSONObject.parseObject(payStatusResult);

                // The same Code "0", then Body, Success and result path as onResponseCallPhonePay
                // is used here, but only the inner result object is kept as text.
                if (payJson.containsKey("Code") && "0".equals(payJson.getString("Code"))) {
                    if (payJson.containsKey("Body")) {
                        JSONObject bodyJSON = payJson.getJSONObject("Body");

                        if (bodyJSON.containsKey("Success")) {
                            JSONObject successJSON = bodyJSON.getJSONObject("Success");

                            if (successJSON.containsKey("result")) {
                                JSONObject resultJSON = successJSON.getJSONObject("result");
                                result = resultJSON.toJSONString();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the path is not found or parsing throws, the raw reply is forwarded unchanged.
            // The receiver then tries to parse that text as a PayResult itself.
            if (result == null) {
                result = payStatusResult;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissWaitingDialog();
            // A null or empty result sends nothing, so the screen stays as it was apart from the
            // closed waiting dialog.
            if (!TextUtils.isEmpty(result)) {
                Intent intent = new Intent("com.altalix.nocardbuy.action.pay.status");
                intent.putExtra("com.altalix.nocardbuy.action.pay.status", result);
                sendBroadcast(intent);
            }
        }
    }

}
