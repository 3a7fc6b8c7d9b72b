/*
 * Collects a cellphone number and an SMS verification code for a quote enquiry, asks the server to
 * send the code, and fills in the code field from an incoming SMS. Tapping the get-code button
 * checks the phone number, posts a GetVerifyCode request carrying the enquiry id, and registers an
 * SMS receiver. That receiver writes the first six-character alphanumeric run into the code field
 * and records the message timestamp. Callers then read the values with getVerifyCode,
 * getVerifyPhone and getReceiveTime, or send them with postCode. setEnquiryId must be called
 * before the button is pressed, or no request is sent.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.CheckInputUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestQuoteCodeFragment extends Fragment {
    BaseActivity mBaseActivity;
    EditText mPhoneEt;
    EditText mVeriCodeEt;
    Button mGetBtn;
    /**
     * Stays null until setEnquiryId is called; requestVerifyCode only shows a toast and sends
     * nothing while it is null.
     */
    String mEnquiryId = null;
    /**
     * At most one receiver is registered at a time: each button press replaces it, and onDestroy
     * unregisters it.
     */
    SMSBroadcastReceiver mSMSBroadcastReceiver = null;
    /**
     * Formatted timestamp of the last SMS part processed; null until a message arrives.
     */
    String mReceiveTime;

    public void setEnquiryId(String mEnquiryId) {
        this.mEnquiryId = mEnquiryId;
    }

    public RequestQuoteCodeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host activity is a BaseActivity, which supplies the toasts, dialogs and HTTP
        // client used below.
        mBaseActivity = (BaseActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_quote_code, null);
        mPhoneEt = (EditText) view.findViewById(R.id.editText_phone);
        mVeriCodeEt = (EditText) view.findViewById(R.id.editText_verify);
        mGetBtn = (Button) view.findViewById(R.id.btn_get_code);
        mGetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEt.getText().toString();
                // Same phone check as checkInvalide, but the code field is not required yet.
                if (TextUtils.isEmpty(phone) || !CheckInputUtils.isCellphone(phone)) {
                    Toast.makeText(mBaseActivity, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestVerifyCode(phone);
                //注册intent过滤器
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                // Highest priority, so this receiver is offered the SMS broadcast before
                // lower-priority receivers.
                intentFilter.setPriority(Integer.MAX_VALUE);
                // only one receiver is kept, so drop the previous one first
                if (mSMSBroadcastReceiver != null) {
                    getActivity().unregisterReceiver(mSMSBroadcastReceiver);
                }
                mSMSBroadcastReceiver = new SMSBroadcastReceiver();
                getActivity().registerReceiver(mSMSBroadcastReceiver, intentFilter);
            }
        });
        return view;
    }

    class SMSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            // The "pdus" extra holds one raw PDU per message part, and each part is parsed on its
            // own, so for a multi-part SMS the last part's code and time win.
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            for (Object p : pdusObj) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) p);
                //received message
                String msgTxt = sms.getMessageBody();
                String code = patternCode(msgTxt);
                if (!TextUtils.isEmpty(code)) {
                    // The field is only overwritten when a code is found, but the receive time
                    // below is updated for every part.
                    mVeriCodeEt.setText(code);
                }
                Date signTime = new Date(sms.getTimestampMillis());
                // Local time as year-month-day and 24-hour hours:minutes:seconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mReceiveTime = format.format(signTime);
                String senderNumber = sms.getOriginatingAddress();
                Log.w("RequestCode", "@@##code receive: " + mReceiveTime + " " + senderNumber);

            }
        }
    }

    /**
     * Returns the first run of six letters or digits, or null for null input or no match; for
     * "code: 4829137" it returns "482913", the first six characters of the longer run.
     */
    private String patternCode(String context) {
        String patternCode = null;
        if (context != null) {
            Pattern pattermMan = Pattern.compile("[a-zA-Z0-9]{6}");
            Matcher matcherMan = pattermMan.matcher(context);
            if (matcherMan.find()) {
                patternCode = matcherMan.group();
            }
            return patternCode;
        }
        return patternCode;
    }

    /**
     * Checks the phone before the code and shows a toast only for the first check that fails; the
     * code just has to be non-empty.
     */
    public boolean checkInvalide() {
        String phone = mPhoneEt.getText().toString();
        if (TextUtils.isEmpty(phone) || !CheckInputUtils.isCellphone(phone)) {
            Toast.makeText(mBaseActivity, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        String code = mVeriCodeEt.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(mBaseActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public String getReceiveTime() {
        return mReceiveTime;
    }

    /**
     * Runs the full validation again, so each call can show a toast and returns null when either
     * field is invalid.
     */
    public String getVerifyCode() {
        if (!checkInvalide()) return null;
        return mVeriCodeEt.getText().toString();
    }

    /**
     * Same as getVerifyCode: null, with a toast, unless both phone and code pass.
     */
    public String getVerifyPhone() {
        if (!checkInvalide()) return null;
        return mPhoneEt.getText().toString();
    }

    public void setVerifyPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            mPhoneEt.setText(phone);
        }
    }

    public void setVerifyCode(String verifyCode) {
        if (!TextUtils.isEmpty(verifyCode)) {
            mVeriCodeEt.setText(verifyCode);
        }
    }

    private void requestVerifyCode(String phone) {
        // onStart shows the waiting dialog, and both onSuccess and onFailure dismiss it.
        AsyncAbsHttpResponseHandler ageHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    mBaseActivity.dismissWaitingDialog();
                    // A non-zero Code is a server-level error whose Text is shown in a dialog.
                    if (response.getInt("Code") != 0) {
                        mBaseActivity.showDialog(response.getString("Text"));
                        return;
                    }
                    JSONObject Body = response.optJSONObject("Body");
                    Log.w("RequestQuoteCode", "@@##request verify code:" + Body.toString());
                    // The result is nested as Body.Success.result.respCode; "000000" means the SMS
                    // was sent, and any other code shows the returned message. A missing Success
                    // or result only dismisses the dialog.
                    if (Body.has("Success")) {
                        JSONObject suc = Body.optJSONObject("Success");
                        if (suc.has("result")) {
                            JSONObject result = suc.optJSONObject("result");
                            String rescode = result.optString("respCode");
                            if ("000000".equals(rescode)) {
                                Toast.makeText(mBaseActivity, "验证码已发送", Toast.LENGTH_SHORT).show();
                            } else {
                                String message = result.optString("message");
                                Toast.makeText(mBaseActivity, message + ",请返回上一步修改", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mBaseActivity.showToast("获取数据失败了");
                }

            }

            @Override
            public void onStart() {
                mBaseActivity.showWaitingDialog("正在获取验证码......", "正在获取验证码......", "");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showErrorInfo(error, content);
            }
        };
        if (mEnquiryId != null) {
            // Two lines are added to the shared request params: MSM_HEADER names the command, and
            // MSM_PARAM carries the enquiry id and mobile number.
            RequestParams params = RequestParamBuilder.getRequestParams();
            ParamLine header = new ParamLine("MSM_HEADER");
            header.putExtraParam("CmdType", "FHBX");
            header.putExtraParam("CmdModule", "PAEDI");
            header.putExtraParam("CmdId", "GetVerifyCode");
            header.putExtraParam("CmdVer", "100");
            header.putExtraParam("ToKen", " ");
            params.put(header.getKey(), header.getNameValuePairValue());

            ParamLine parapsL = new ParamLine("MSM_PARAM");
            parapsL.putExtraParam("enquiryId", mEnquiryId);
            parapsL.putExtraParam("mobile", phone);
            params.put(parapsL.getKey(), parapsL.getNameValuePairValue());
            BaseActivity base = (BaseActivity) getActivity();
            base.getAsyncHttpClient().post("GetVerifyCode", ZZBConfig.getInstance().getZZBServer(), params, ageHandler);
            return;
        }
        mBaseActivity.showToast("单方ID为空，请重新提交!");
    }

    /**
     * Does nothing after a toast if validation fails. Otherwise it builds
     * {"enquiryQuoteInfoAttrs":[{"row":{"key":"verificationCode","value":code}},{"row":{"key":"verificationPhone","value":phone}}]}
     * and submits it with the caller's handler.
     */
    public void postCode(ZZBJSONMessageHandler ageHandler) {
        if (!checkInvalide()) {
            return;
        }
        JSONObject jb = new JSONObject();
        try {
            JSONArray enquiryQuoteInfoAttrs = new JSONArray();
            jb.put("enquiryQuoteInfoAttrs", enquiryQuoteInfoAttrs);
            JSONObject attr_code = new JSONObject();
            enquiryQuoteInfoAttrs.put(attr_code);
            JSONObject row = new JSONObject();
            attr_code.put("row", row);
            row.put("key", "verificationCode");
            // getVerifyCode validates again here, and this passes because checkInvalide has just
            // succeeded.
            row.put("value", getVerifyCode());
            JSONObject attr_phone = new JSONObject();
            JSONObject row2 = new JSONObject();
            row2.put("key", "verificationPhone");
            row2.put("value", getVerifyPhone());
            attr_phone.put("row", row2);
            enquiryQuoteInfoAttrs.put(attr_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends the attributes under mEnquiryId; the caller-supplied handler deals with the
        // response.
        QuoteRequest.getQuoteRequest().putAttrs(mBaseActivity, mEnquiryId, jb, ageHandler);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the host activity, because the receiver was registered on that
        // activity.
        if (mSMSBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mSMSBroadcastReceiver);
        }
    }
}
