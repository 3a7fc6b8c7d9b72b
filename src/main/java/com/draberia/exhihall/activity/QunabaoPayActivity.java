/*
 * Drives a payment screen for the business transaction carried by a BWPushMessage in the launching
 * intent. onCreate reads the message and asks the server for the provider's payment methods.
 * parsePayList adds one radio button per method, with the method's JSON stored in the button's
 * tag. On Next, checkBrushType may first ask for a brush type or open a web page; otherwise
 * getPayParam picks an InsPayment for the method code, fetches its parameters and passes them to
 * it. The payment's outcome comes back through onActivityResult or onNewIntent, which lead to
 * checkPayResult posting paySuccess or payFail to the quote server.
 */
package com.draberia.exhihall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.web.WebviewActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.AsyncHttpClient;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;
import com.draberia.exhihall.payment.InsPayment;
import com.draberia.exhihall.payment.PaymentAlipay;
import com.draberia.exhihall.payment.PaymentBestPay;
import com.draberia.exhihall.payment.PaymentEcoNoCardPay;
import com.draberia.exhihall.payment.PaymentKuaiShua;
import com.draberia.exhihall.payment.PaymentPinganEpay;

import java.io.Serializable;

import org.baoxian.xmpp.app.BWPushMessage;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mInsPayment and mBizTransactionId are shared between the request callbacks and the activity
 * callbacks that receive the external payment result.
 */
public class QunabaoPayActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = QunabaoPayActivity.class.getSimpleName();
    /** 获取支付参数及更新支付状态的url */
    String mUrl = null;
    /**
     * Base address of the page that onClick opens for the Payeco method instead of fetching
     * parameters natively.
     */
    String mPayUrl = null;

    RadioGroup mRadioGroup;
    Button mButton;

    /**
     * Stays null when the intent has no usable "msg" extra, and then onCreate finishes the
     * activity before any request is made.
     */
    BWPushMessage mBWPushMessage;

    /**
     * Taken from the push message in onCreate, and used later by the result checks and the Payeco
     * page URL.
     */
    String mBizTransactionId;

    /**
     * Replaced on every getPayParam call and left null for offline methods, so the result
     * callbacks check it before use.
     */
    InsPayment mInsPayment;
    /**
     * Written by checkBrushType each time Next is pressed, holding the code of the selected
     * method.
     */
    String mPayMethod; /* 支付方式 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qunabao_activity);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mButton = (Button) findViewById(R.id.btn_next);
        mButton.setOnClickListener(this);

        // 初始化url
        mUrl = ZZBConfig.getInstance().get("qunabao");
        // Each config value falls back to a built-in base address when it is missing or empty.
        mPayUrl = ZZBConfig.getInstance().get("pay_qunabao");
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = "http://quote.example";
        }
        if (TextUtils.isEmpty(mPayUrl)) {
            mPayUrl = "http://pay.example";
        }

        // 获取消息
        Serializable object = getIntent().getSerializableExtra("msg");
        // instanceof is already false for null, so a missing extra and an extra of another type
        // both leave mBWPushMessage null.
        if (object != null && object instanceof BWPushMessage) {
            mBWPushMessage = (BWPushMessage) object;
            mBizTransactionId = mBWPushMessage.getBizId();
        }
        if (mBWPushMessage == null) {
            Toast.makeText(this, "支付信息有误!", Toast.LENGTH_SHORT).show();
            // finish() does not end onCreate, so the else branch is what keeps the list request
            // from running without a message.
            finish();
        }
        else {
            // The provider id from the push message selects whose payment configuration the server
            // returns.
            getPayList(mBWPushMessage.getZzbPrvId());
        }
    }

    /**
     * 解析支付列表,为每种支付方式添加一个单选按钮
     * 
     * @param array
     */
    private void parsePayList(JSONArray array) {
        // Buttons are only appended and the group is never cleared, which holds because getPayList
        // runs once, from onCreate.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            String name = jsonObject.optString("name");
            String code = jsonObject.optString("code");

            RadioButton radioBtn = new RadioButton(this);
            radioBtn.setPadding(5, 5, 5, 5);
            android.widget.RadioGroup.LayoutParams vl = new android.widget.RadioGroup.LayoutParams(
                    android.widget.RadioGroup.LayoutParams.MATCH_PARENT,
                    android.widget.RadioGroup.LayoutParams.WRAP_CONTENT);
            radioBtn.setText(name);
            radioBtn.setTextColor(Color.BLACK);
            // The whole method object goes into the tag so onClick can later read its "code" and
            // getPayParam its "payee" merchant id.
            radioBtn.setTag(jsonObject);
            radioBtn.setLayoutParams(vl);

            mRadioGroup.addView(radioBtn);
        }
    }

    /**
     * Posts a header/param request to getServerURL() and, on success, fills the radio group from
     * Body.Success.result.
     */
    private void getPayList(final String providerId) {
        // header
        RequestParams request = RequestParamBuilder.getRequestParams();
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "PROVIDER");
        header.putExtraParam("CmdId", "PaymentConfigs");
        header.putExtraParam("CmdVer", "1.0.0");
        header.putExtraParam("ToKen", "");
        // Each ParamLine becomes one request field, keyed by its name, whose value is the pairs
        // put into it.
        request.put(header.getKey(), header.getNameValuePairValue());

        // param
        ParamLine reparam = new ParamLine("MSM_PARAM");
        reparam.putExtraParam("providerId", providerId);
        request.put(reparam.getKey(), reparam.getNameValuePairValue());
        Log.w(TAG, "@@##getpayList param:" + reparam.getNameValuePairValue());

        // 异步执行请求
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject resultJSON) {
                try {
                    if (resultJSON != null) {
                        Log.w(TAG, "@@##getPayList result:" + resultJSON.toString());
                        if (resultJSON.has("Body")) {
                            // A missing Body object makes the chained optJSONObject throw, and
                            // that exception ends in the catch below, which only logs it.
                            JSONObject response = resultJSON.optJSONObject("Body").optJSONObject("Success");
                            if (response != null && response.has("result")) {
                                JSONArray resultArray = response.optJSONArray("result");
                                parsePayList(resultArray);
                            }
                            else {
                                // The error text falls back in order: Success.MESSAGE when present
                                // and non-empty, otherwise the top-level "Text" field.
                                String msg = response != null ? response.optString("MESSAGE") : null;
                                if (!TextUtils.isEmpty(msg)) {
                                    showDialog(msg);
                                }
                                else {
                                    showDialog(resultJSON.optString("Text"));
                                }
                            }
                        }
                        else {
                            showDialog(resultJSON.optString("Text"));
                        }
                    }
                    else {
                        showToast("请求数据失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("获取供应商支付列表...", "获取供应商支付列表...", "");
            }

            @Override
            public void onFinish() {
                dismissWaitingDialog();
            }

            // On failure the content is only logged, so the user sees just the waiting dialog
            // close and no methods listed.
            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
            }
        };
        new AsyncHttpClient().post(TAG, getServerURL(), request, handler);
    }

    /**
     * 获取支付参数(请求头中sid固定为"mock")
     * 
     * @param bizId
     * @param jsonObject
     */
    private void getPayParam(String bizId, final JSONObject jsonObject) {
        // The method code both chooses the InsPayment class and forms the last path segment of the
        // request URL.
        final String payMethod = jsonObject.optString("code");
        mInsPayment = getInsPayment(payMethod);
        if (mInsPayment != null) {
            mInsPayment.setBizTransactionId(bizId);
            // The business id is set before init(), so the payment object already holds it when
            // the parameters arrive in onSuccess.
            mInsPayment.init();
            // 异步执行请求
            AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

                @Override
                public void onSuccess(JSONObject resultJSON) {
                    try {
                        if (resultJSON != null) {
                            Log.w(TAG, "@@##getPayParam result:" + resultJSON.toString());
                            if (resultJSON.has("code")) {
                                String code = resultJSON.optString("code");
                                // Code "0" delivers parameters, "-1" is reported as an offline
                                // method, and any other code shows the server's "msg".
                                if ("0".equals(code)) {
                                    if (resultJSON.has("paymentList")) {
                                        JSONObject paymentListObject = resultJSON.optJSONObject("paymentList");
                                        // Checked again because the response arrives later, and
                                        // mInsPayment may have been replaced by then.
                                        if (mInsPayment != null) {
                                            // 将所选支付方式中收款方的商户号作为stlMerchantId加入支付参数
                                            JSONObject paramItem = new JSONObject();
                                            // For example, a payee with merchantId "M1" adds
                                            // {"paramName":"stlMerchantId","paramValue":"M1"} to
                                            // paymentList.payment.param. If payee or that array is
                                            // missing, the chain throws and the catch shows a
                                            // parse-error toast.
                                            paramItem.put("paramName", "stlMerchantId");
                                            paramItem.put("paramValue", jsonObject.optJSONObject("payee").optString(
                                                    "merchantId"));
                                            paymentListObject.optJSONObject("payment").optJSONArray("param")
                                                    .put(paramItem);
                                            // 拿到返回参数后回调
                                            mInsPayment.onSuccessPayment(resultJSON);
                                        }
                                    }
                                }
                                else if ("-1".equals(code)) {
                                    showDialog("您选择的支付方式为线下支付，请到出单网点进行支付");
                                }
                                else {
                                    showDialog(resultJSON.optString("msg"));
                                }
                            }
                            else {
                                showDialog("数据有误，请重试!s");
                            }
                        }
                        else {
                            showToast("请求数据失败!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("数据解析出错!");
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showWaitingDialog("获取支付参数...", "获取支付参数...", "");
                }

                @Override
                public void onFinish() {
                    dismissWaitingDialog();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.d(TAG, "onFailure: " + content);
                }
            };
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("sid", "mock");
            String url = mUrl + "/quote/sq/" + bizId + "/payStyle/" + payMethod;
            client.post(TAG, url, null, handler);
        }
        else {
            // Reached when getInsPayment returns null: a null code, "OnlinePay", DoorCollection,
            // CounterPos, Transfer or an unknown code.
            showDialog("您选择的支付方式为线下支付，请到出单网点进行支付");
        }

    }

    /**
     * 支付后检查更新支付状态
     * 
     * @param isSucess
     */
    private void checkPayResult(boolean isSucess, String bizId) {
        // Reports the outcome to the quote server; only a "0" reply leads to the confirming dialog
        // whose button closes the activity.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject resultJSON) {
                try {
                    if (resultJSON != null) {
                        Log.w(TAG, "@@##checkPayResult result:" + resultJSON.toString());
                        if (resultJSON.has("code")) {
                            String code = resultJSON.optString("code");
                            String msg = resultJSON.optString("msg");
                            if ("0".equals(code)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(QunabaoPayActivity.this);
                                builder.setTitle("提示");
                                builder.setMessage(msg);
                                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                // Skips showing the dialog once the activity is finishing, since
                                // its window may already be going away.
                                if (!QunabaoPayActivity.this.isFinishing()) {
                                    dialog.show();
                                }
                            }
                            else {
                                showDialog(resultJSON.optString("msg"));
                            }
                        }
                        else {
                            showDialog("数据有误，请重试!s");
                        }
                    }
                    else {
                        showToast("请求数据失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据解析出错!");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在确认支付状态,请稍候...", "正在确认支付状态,请稍候...", "");
            }

            @Override
            public void onFinish() {
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
            }
        };
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("sid", "mock");
        String url;
        // The flag only changes the final path segment, for example
        // .../quote/sq/B1/action/paySuccess versus .../action/payFail.
        if (isSucess) {
            url = mUrl + "/quote/sq/" + bizId + "/action/paySuccess";
        }
        else {
            url = mUrl + "/quote/sq/" + bizId + "/action/payFail";
        }
        client.post(TAG, url, null, handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled external payment leaves the
        // screen as it is with no status report.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PaymentPinganEpay.REQUEST_CODE) {
                if (mInsPayment != null) {
                    // For the PinganEpay request code, the payment object handles confirmation
                    // itself with no intent data; any other request code asks the user whether
                    // they paid.
                    mInsPayment.payedSuccess(null);
                }
            }
            else {
                showIsPayDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != mInsPayment) {
            // KuaiShua results come back as a new intent; only a parsed result whose pay result is
            // "00" is reported, and any other result is dropped.
            if (mInsPayment instanceof PaymentKuaiShua) {
                PaymentKuaiShua.KuaiShuaPayResult result = ((PaymentKuaiShua) mInsPayment).mKuaiShuaUtils
                        .dealCallBackUrl(intent);
                if (result != null && "00".equals(result.getPayResult())) {
                    checkPayResult(true, mBizTransactionId);
                }
            }
            else {
                // Every other payment type interprets the returned intent itself.
                mInsPayment.payedSuccess(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "@@##onDestroy!!");
        if (mInsPayment != null) {
            // Lets the current payment object release whatever it holds when the screen is
            // destroyed.
            mInsPayment.onDestory();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // With nothing checked the id is -1, findViewById finds no view, and the user is
                // asked to choose a method.
                int checkId = mRadioGroup.getCheckedRadioButtonId();
                View view = mRadioGroup.findViewById(checkId);
                if (view == null) {
                    Toast.makeText(this, "请选择支付方式!", Toast.LENGTH_SHORT).show();
                    return;
                }

                RadioButton radioBtn = (RadioButton) view;
                final JSONObject object = (JSONObject) radioBtn.getTag();
                // A false return means checkBrushType has either deferred the request to its
                // brush-type dialog or handed off to a web page.
                if (checkBrushType(object)) {
                    getPayParam(mBWPushMessage.getBizId(), object);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 根据支付类型返回不同的支付实例类
     * 
     * @param paymentCode
     */
    public InsPayment getInsPayment(String paymentCode) {
        InsPayment payment = null;
        // A null code and "OnlinePay" skip the whole chain, and so does any code not matched
        // below, all yielding null.
        if (paymentCode != null && !"OnlinePay".equals(paymentCode)) { // 网银支付
            if ("Mobile99bill".equals(paymentCode)) { // 快刷
                payment = new PaymentKuaiShua(this);
            }
            else if ("DoorCollection".equals(paymentCode)) { // 上门收款
            }
            else if ("MobileAlipay".equals(paymentCode)) { // 手机alipay支付
                payment = new PaymentAlipay(this);
            }
            else if ("CounterPos".equals(paymentCode)) { // 柜台POS
            }
            else if ("Transfer".equals(paymentCode)) { // 转账
            }
            else if ("Payeco".equals(paymentCode)) { // 易联支付
                payment = new PaymentEcoNoCardPay(this);
            }
            else if ("Bestpay".equals(paymentCode)) { // 翼支付
                payment = new PaymentBestPay(this);
            }
            else if ("PinganEpay".equals(paymentCode)) { // 平安e付
                payment = new PaymentPinganEpay(this);
            }
        }
        return payment;
    }

    /**
     * 选择支付方式后的检查
     */
    private boolean checkBrushType(final JSONObject payObject) {
        boolean result = false;
        String brushType = ZZBConfig.getInstance().get("mobile99bill_brushType");
        mPayMethod = payObject.optString("code");
        if ("Mobile99bill".equals(mPayMethod) && TextUtils.isEmpty(brushType)) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("请选择快刷刷头类型");
            // The list entries come from the array_brush_type resource, and the tapped index is
            // passed to the listener as which.
            builder.setItems(R.array.array_brush_type, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For example, tapping the first entry (which = 0) stores "2", and the second
                    // (which = 1) stores "3".
                    String brushType = "" + (which + 2); // 刷头类型取值为选项下标+2
                    Log.w(TAG, "@@select brushType:" + brushType);
                    ZZBConfig.getInstance().putToPreference("mobile99bill_brushType", brushType);
                    // 选定刷头类型后再获取支付参数
                    getPayParam(mBWPushMessage.getBizId(), payObject);
                }
            });
            AlertDialog dialog = builder.create();
            if (!this.isFinishing()) {
                dialog.show();
            }
        }
        else if ("Payeco".equals(mPayMethod)) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("url", mPayUrl + "/paySystem.do?payId=" + mBizTransactionId);
            startActivity(intent);
        }
        else {
            result = true;
        }
        return result;
    }

    /**
     * 弹出是否已支付窗口
     */
    private void showIsPayDialog() {
        // Shown after an external payment returns RESULT_OK without a request code that reports
        // its own status.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("我已完成支付");
        ab.setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The user's answer alone decides whether payFail or paySuccess is posted.
                checkPayResult(false, mBizTransactionId);
            }
        });
        ab.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPayResult(true, mBizTransactionId);
            }
        });
        // Not cancelable, so back or an outside tap cannot close it without an answer.
        ab.setCancelable(false);
        AlertDialog dialog = ab.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

}
