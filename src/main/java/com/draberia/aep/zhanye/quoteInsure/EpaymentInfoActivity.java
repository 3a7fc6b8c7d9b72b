/*
 * Shows the payment methods offered for a provider and city, lets the user pick one, and returns
 * it to the caller. onCreate schedules the request through installPayment. The response is parsed
 * by onParsePaymentMethod, and onInstallLinerPayment then builds one radio button per method,
 * tagging each button with its PaymentMethod. initData re-checks the method the caller passed in,
 * and onClickEnsure reads the checked button's tag and returns it as the result. The loading view
 * doubles as a busy flag between the request and the confirm button.
 */
package com.draberia.aep.zhanye.quoteInsure;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.PayTarget;
import com.draberia.aep.bean.Payee;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.bean.ServiceProvider;
import com.draberia.aep.view.MyRadioButton;
import com.draberia.aep.view.MyRadioGroup;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EpaymentInfoActivity extends BaseActivity {

    private static final String TAG = EpaymentInfoActivity.class.getName();
    /**
     * 支付方式
     */
    public static final String PAYMENT_METHOD = "payment_method";
    /**
     * 供应商ID
     */
    public static final String PROVIDERID = "providerid";
    /**
     * Extra key for a URL-encoded JSON form of the payment method; it is read on entry and written
     * again on the result intent.
     */
    public static final String EXTRA_PARAM = "param";
    private MyRadioGroup insured_payment;
    private Button btn_ensure;

    /**
     * City code sent with the payment-method request; it comes from the shared preferences,
     * falling back to the literal default when unset.
     */
    private String zoneid;
    private SharedPreferences pre;
    /**
     * Visible only while the request runs, so onClickEnsure also treats it as a "still loading"
     * flag.
     */
    View progress_loding;
    View liner_parmentInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epaymentinfo);
        progress_loding = findViewById(R.id.loginprogres);
        liner_parmentInfo = findViewById(R.id.liner_parmentInfo);
        pre = getAEPSharedPreferences();
        zoneid = pre.getString("zone_id", "440100");
        insured_payment = (MyRadioGroup) findViewById(R.id.insured_payment);
        // The request is queued with a delay, so the radio group is still empty when initData runs
        // at the end of onCreate; the selection is applied again after the buttons are built.
        installPayment();
        btn_ensure = (Button) findViewById(R.id.btn_ensure);
        btn_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEnsure();
            }
        });
        initData();
    }

    /**
     * 数据初始化
     */
    private void initData() {

        Intent intent = getIntent();
        // The serializable extra is the fallback; a non-empty EXTRA_PARAM string replaces it
        // below.
        PaymentMethod payment_method = (PaymentMethod) intent.getSerializableExtra(PAYMENT_METHOD);
        String param = intent.getStringExtra(EXTRA_PARAM);
        // If decoding or parsing fails, the exception is only printed and the serializable value,
        // possibly null, is kept.
        if (param != null && param.length() > 0) {
            try {
                param = URLDecoder.decode(param, "UTF-8");
                payment_method = JSONObject.parseObject(param,PaymentMethod.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (payment_method != null) {
            // Children alternate between radio buttons and divider views, so the instanceof check
            // skips the dividers.
            for (int i = 0; i < insured_payment.getChildCount(); i++) {
                View view = insured_payment.getChildAt(i);
                MyRadioButton myRadioButton = null;
                if (view instanceof MyRadioButton) {
                    myRadioButton = (MyRadioButton) view;
                }
                if (myRadioButton != null) {
                    String value = myRadioButton.getText();
                    // Matching is by display name, and only the first button whose text equals the
                    // name is checked.
                    if (payment_method.getName().equals(value)) {
                        ((MyRadioButton) insured_payment.getChildAt(i)).setChecked(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 点击确定
     */
    public void onClickEnsure() {
        // Clicks are ignored while the request is in flight or before any option has been added.
        if (progress_loding.getVisibility() == View.VISIBLE || insured_payment.getChildCount() == 0) {
            return;
        }
        // Radio ids are the list indices assigned in onInstallLinerPayment, so this finds the
        // checked button in the activity's view tree.
        int radioButtonId = insured_payment.getCheckId();
        View radioButton = this.findViewById(radioButtonId);
        if (radioButton == null) {
            showToast("选择支付方式出错，请重新进入再试!");
            return;
        }
        Object object = radioButton.getTag();
        // The tag holds the PaymentMethod attached when the button was built; a missing or foreign
        // tag means the selection cannot be returned.
        if (object == null || !(object instanceof PaymentMethod)) {
            showToast("选择支付方式出错，请重新进入再试！");
            return;
        }
        PaymentMethod paymentMethod = (PaymentMethod) object;

        Intent intent = new Intent();
        if (paymentMethod != null) {
            intent.putExtra(PAYMENT_METHOD, paymentMethod);
            // The JSON text has each backslash-escaped double quote replaced by a
            // backslash-escaped single quote. For example, a value written as \"x\" inside the
            // JSON comes out as \'x\'.
            String param = JSONObject.toJSONString(paymentMethod).replace("\\\"", "\\\'");
            intent.putExtra(EXTRA_PARAM, param);
        }
        // The same method is returned in both forms, a serializable object under PAYMENT_METHOD
        // and a JSON string under EXTRA_PARAM, matching the two forms initData accepts.
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 安装支付方式
     */
    private void installPayment() {
        // The provider id is read from the intent now and captured by the runnable, which sends
        // the request 100 ms later through hander.
        final String providerId = getIntent().getStringExtra(PROVIDERID);
        hander.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPaymentMethod(providerId, zoneid);
            }
        }, 100);
    }

    /**
     * 请求支付方式
     */
    private void requestPaymentMethod(String providerId, String cityCode) {
        // Builds a two-part request: a MSM_HEADER line naming the command with an empty token, and
        // a MSM_PARAM line carrying the provider id and city code.
        RequestParams request = RequestParamBuilder.getRequestParams(this);
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "PROVIDER");
        header.putExtraParam("CmdId", "PaymentofDairlyInfo");
        header.putExtraParam("CmdVer", "1.0.0");
        header.putExtraParam("ToKen", "");
        request.put(header.getKey(), header.getNameValuePairValue());

        ParamLine param = new ParamLine("MSM_PARAM");
        param.putExtraParam("id", providerId);
        param.putExtraParam("cityCode", cityCode);
        Log.i(TAG, param.getXMLValue());
        request.put(param.getKey(), param.getNameValuePairValue());

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(org.json.JSONObject response) {
                try {
                    if (response != null) {
                        // A Code of 0 means success. Any other code shows the server's Text in a
                        // dialog.
                        if (response.getInt("Code") == 0) {
                            org.json.JSONObject bodyObj = response.getJSONObject("Body");
                            // Each level, Body → PaymentofDairlyInfo → result → paymentMethodList,
                            // is checked with has, so a missing key silently leaves the list
                            // empty.
                            if (bodyObj.has("PaymentofDairlyInfo")) {
                                org.json.JSONObject obj = bodyObj.getJSONObject("PaymentofDairlyInfo");
                                if (obj.has("result")) {
                                    org.json.JSONObject resultObj = obj.getJSONObject("result");
                                    if (resultObj.has("paymentMethodList")) {
                                        onParsePaymentMethod(resultObj);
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
                // The progress view replaces the content while loading; onFinish reverses this.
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
                // Logs the failure body, then hands both the error and the body to the base
                // activity's error display.
                showErrorInfo(error, content);
            }
        };


        // TAG is passed as the request's tag to the shared async client, and the server URL comes
        // from the base activity.
        getAsyncHttpClient().post(TAG, getServerURL(), request, handler);

    }

    /**
     * 解析支付方式
     */

    protected void onParsePaymentMethod(org.json.JSONObject resultObj) {
        List<PaymentMethod>  paymentMethodList = new ArrayList<>();
        try {
            // Any JSONException in any entry aborts the whole loop, so onInstallLinerPayment is
            // not called and no buttons appear.
            JSONArray paymentArray = resultObj.getJSONArray("paymentMethodList");
            for (int i = 0; i < paymentArray.length(); i++) {
                org.json.JSONObject paymentMethodObj = paymentArray.getJSONObject(i);
                PaymentMethod paymentMethod = new PaymentMethod();
                if (paymentMethodObj.has("autoGetPaymentResult")) {
                    String autoGetPaymentResult = paymentMethodObj.getString("autoGetPaymentResult");
                    paymentMethod.setAutoGetPaymentResult(autoGetPaymentResult);
                }
                if (paymentMethodObj.has("canChanged")) {
                    String canChanged = paymentMethodObj.getString("canChanged");
                    paymentMethod.setCanChanged(canChanged);
                }
                if (paymentMethodObj.has("code")) {
                    String code = paymentMethodObj.getString("code");
                    paymentMethod.setCode(code);
                }
                if (paymentMethodObj.has("desc")) {
                    String desc = paymentMethodObj.getString("desc");
                    paymentMethod.setDesc(desc);
                }
                if (paymentMethodObj.has("isPayOffline")) {
                    String isPayOffline = paymentMethodObj.getString("isPayOffline");
                    paymentMethod.setIsPayOffine(isPayOffline);
                }
                if (paymentMethodObj.has("name")) {
                    String name = paymentMethodObj.getString("name");
                    paymentMethod.setName(name);
                }

                // A PayTarget, Payee and ServiceProvider are always created and attached, even
                // when the key is absent. In that case the nested bean stays empty instead of
                // being null.
                PayTarget payTarget = new PayTarget();
                if (paymentMethodObj.has("payTarget")) {
                    // For a JSON null, org.json's get returns JSONObject.NULL rather than null, so
                    // the instanceof test is what skips null or non-object values.
                    if (paymentMethodObj.get("payTarget")!=null)
                        if(paymentMethodObj.get("payTarget") instanceof org.json.JSONObject) {
                            org.json.JSONObject payTargetObj = paymentMethodObj.getJSONObject("payTarget");
                            if (payTargetObj.has("name")) {
                                String name = payTargetObj.getString("name");
                                payTarget.setName(name);
                            }
                            if (payTargetObj.has("code")) {
                                String code = payTargetObj.getString("code");
                                payTarget.setCode(code);
                            }
                        }
                }
                Payee payee = new Payee();
                if (paymentMethodObj.has("payee")) {
                    if (paymentMethodObj.get("payee")!=null)
                        if(paymentMethodObj.get("payee") instanceof org.json.JSONObject) {
                            org.json.JSONObject payeeObj = paymentMethodObj.getJSONObject("payee");
                            if (payeeObj.has("name")) {
                                String name = payeeObj.getString("name");
                                payee.setName(name);
                            }
                            if (payeeObj.has("code")) {
                                String code = payeeObj.getString("code");
                                payee.setCode(code);
                            }
                            // Besides name and code, the payee carries merchant ids and a secure
                            // code; every one of these fields is copied only when present.
                            if (payeeObj.has("merchantId")) {
                                String merchantId = payeeObj.getString("merchantId");
                                payee.setMerchantId(merchantId);
                            }
                            if (payeeObj.has("thirdPartyMerchantId")) {
                                String thirdPartyMerchantId = payeeObj.getString("thirdPartyMerchantId");
                                payee.setThirdPartyMerchantId(thirdPartyMerchantId);
                            }
                            if (payeeObj.has("secureCode")) {
                                String secureCode = payeeObj.getString("secureCode");
                                payee.setSecureCode(secureCode);
                            }
                        }
                }
                ServiceProvider serviceProvider = new ServiceProvider();
                if (paymentMethodObj.has("serviceProvider")) {
                    if (paymentMethodObj.get("serviceProvider")!=null)
                        if(paymentMethodObj.get("serviceProvider") instanceof org.json.JSONObject) {
                            org.json.JSONObject serviceProviderObj = paymentMethodObj.getJSONObject("serviceProvider");
                            if (serviceProviderObj.has("name")) {
                                String name = serviceProviderObj.getString("name");
                                serviceProvider.setName(name);
                            }
                            if (serviceProviderObj.has("code")) {
                                String code = serviceProviderObj.getString("code");
                                serviceProvider.setCode(code);
                            }
                        }
                }
                paymentMethod.setPayTarget(payTarget);
                paymentMethod.setPayee(payee);
                paymentMethod.setServiceProvider(serviceProvider);
                paymentMethodList.add(paymentMethod);
            }
            onInstallLinerPayment(paymentMethodList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装的线性布置
     */

    public void onInstallLinerPayment(List<PaymentMethod> paymentMethodList) {
        for (int i = 0; i < paymentMethodList.size(); i++) {
            PaymentMethod paymentMethod = paymentMethodList.get(i);
            String code = paymentMethod.getCode();
            String name = paymentMethod.getName();
            Payee payee = paymentMethod.getPayee();
            PayTarget payTarget = paymentMethod.getPayTarget();
            // Both codes stay null when the nested bean has no code, and a null payee code
            // disables the tip check below.
            String payee_code = null;
            String payTarget_code = null;
            if (payee != null) {
                payee_code = payee.getCode();
            }
            if (payTarget != null) {
                payTarget_code = payTarget.getCode();
            }
            MyRadioButton radioButton = new MyRadioButton(this);
            radioButton.setTextColor(getResources().getColor(android.R.color.black));
            radioButton.setText(name);
            // The id is the list index (0, 1, 2, …). onClickEnsure depends on it to find the
            // checked button through findViewById.
            radioButton.setId(i);
            // The tag carries the full PaymentMethod, and onClickEnsure returns it unchanged.
            radioButton.setTag(paymentMethod);
            // Only this one method code gets a right-side link. It opens a web activity by action
            // name, pointing at a bundled asset page of supported banks.
            if ("Payeco".equals(code)) {
                radioButton.setRightText("查看支持的银行", true);
                radioButton.setRightTextColor(Color.parseColor("#5089C2"));
                radioButton.setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("com.altalix.action.webacitivty");
                        String url = "file:///android_asset/nocard-buy-bank-list.html";
                        intent.putExtra("url", url);
                        intent.putExtra("title", "支持的银行卡");
                        startActivity(intent);
                    }
                });
                radioButton.setRightTextLayoutParam(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            // The tip appears only when the payee code and pay-target code are equal and the
            // method code is one of the two named codes. For example, payee "A" and target "A"
            // with a named code show the tip, while target "B" or a null payee code does not.
            if (payee_code != null && payee_code.equals(payTarget_code)) {
                if ("Payeco".equals(code) || "Mobile99bill".equals(code)) {
                    radioButton.setChooseTips("(建议选择此方式)");
                }
            }
            insured_payment.addView(radioButton);
            View view = new View(this);
            view.setBackgroundColor(Color.parseColor("#E3E3E3"));
            // The divider fills the width and is 2 px tall. It is added to the same group, so
            // child indices do not equal button ids.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            insured_payment.addView(view);
        }
        // Runs the selection again now that buttons exist, because the call in onCreate ran before
        // the response arrived.
        initData();
    }
}
