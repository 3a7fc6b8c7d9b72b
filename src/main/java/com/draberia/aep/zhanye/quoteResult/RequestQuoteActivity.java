/*
 * Runs a two-page screen that requests a precise quote for an existing enquiry: the first page
 * edits the insured person, applicant and beneficiary, and the second collects a verification
 * code. On start, the enquiry id from the intent either loads the enquiry from the server to fill
 * the person panels, or, when the "scaned" extra is true, opens straight on the code page. The
 * next button acts on mIndex: it either runs a chain of three uploads (applicant, then insured,
 * then beneficiary), each started from the previous one's success callback, or it submits the
 * code. The chain ends by showing the code page when the enquiry's needVerificationCode attribute
 * was true, and otherwise by posting the RequestQuote command. A confirmed quote request returns
 * RESULT_OK to the caller and closes the activity.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.ViewPermissionUtils;
import com.draberia.aep.bean.AgentInfoBean.PersonInfo;
import com.draberia.aep.bean.Attrs;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.Row;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.view.InsLabelInsuredPerson;
import com.draberia.aep.view.InsLabelOtherPerson;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestQuoteActivity extends BaseActivity {

    /**
     * Child indexes of mViewFlipper. mIndex holds one of them and decides what the next button and
     * the back key do.
     */
    private static final int VIEW_PERSON_INFO = 0;
    private static final int VIEW_VIRIFY_CODE = 1;

    ViewFlipper mViewFlipper;
    Button mNextBtn;

    InsLabelInsuredPerson mInsLabelInsuredPerson;
    InsLabelOtherPerson mInsLabelApplicationPerson;
    InsLabelOtherPerson mInsLabelBenefitPerson;
    HeaderFragment mHeaderFragment;
    RequestQuoteCodeFragment mRequestQuoteCodeFragment;

    int mIndex = 0;//0表示投保人的材料信息，1表示验证码信息

    /**
     * Set once in initData from the intent extra. When the extra is missing or empty, no request
     * is started on open.
     */
    private String mEnquiryId = null;
    /**
     * Filled from the needVerificationCode attribute in parseQuoteEnqury and read at the end of
     * the upload chain. It stays false if the enquiry was never loaded or has no such row, so the
     * chain then goes straight to requestQuote.
     */
    boolean isShowRequoteCode = false;
    //是否已经进行身份证扫描操作
    boolean scaned = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_quote);

        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_content);

        //各个人员信息面板设置
        mInsLabelInsuredPerson = (InsLabelInsuredPerson) findViewById(R.id.ins_insured_person);

        mInsLabelApplicationPerson = (InsLabelOtherPerson) findViewById(R.id.ins_other_applicantInfo);
        // Applicant and beneficiary use the same panel type, so the title passed here is what
        // tells them apart on screen.
        mInsLabelApplicationPerson.setPersonTitle("投保人");

        mInsLabelBenefitPerson = (InsLabelOtherPerson) findViewById(R.id.ins_other_beneficiary);
        mInsLabelBenefitPerson.setPersonTitle("权益索赔人");

        //FragmentManager获取两个fragment
        mHeaderFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.fm_header_fragment);
        mHeaderFragment.setHeaderInfo(this);

        // The code fragment gets its enquiry id later, in initData, and the click handler checks
        // it for null before using it.
        mRequestQuoteCodeFragment = (RequestQuoteCodeFragment) getFragmentManager().findFragmentById(R.id.request_code);

        mNextBtn = (Button) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the person page the scan check runs first; if it fails, a toast has already
                // been shown and nothing is uploaded.
                if (mIndex == VIEW_PERSON_INFO) {
                    if(!checkScaned()){
                        return;
                    }
                    uploadApplicantInfo(mEnquiryId);
                } else if (mIndex == VIEW_VIRIFY_CODE) {
                    if(mRequestQuoteCodeFragment == null) return;
                    // On the code page the fragment validates its own input, and postCode runs
                    // only when checkInvalide returns true.
                    if(mRequestQuoteCodeFragment.checkInvalide()){
                        postCode();
                    }
                }
            }
        });

        // Runs last because it uses mViewFlipper, mNextBtn and mRequestQuoteCodeFragment, which
        // are all assigned above.
        initData();

    }

    /**
     * 判断是否已经进行过身份证扫描操作
     *
     * @return true 扫描成功或无需扫描，false，没有扫描
     */
    private boolean checkScaned() {
        // When this permission check returns false, no scan is required and the panels are not
        // inspected at all.
        boolean isNeedReadCard = ViewPermissionUtils.checkPermission("QZDQSFZ");
        if (!isNeedReadCard) {
            return true;
        }

        // The three panels are checked in a fixed order: insured, then applicant, then
        // beneficiary. Only the first failing person gets a toast before false is returned, and a
        // panel that returns null is skipped.
        PersonInfo _Insuredpersoninfo = mInsLabelInsuredPerson.getPersonInfo();
        PersonInfo _Applicantinfo = mInsLabelApplicationPerson.getPersonInfo();
        PersonInfo _Beneficiariypersoninfo = mInsLabelBenefitPerson.getPersonInfo();

        if (_Insuredpersoninfo != null) {
            boolean scaned = _Insuredpersoninfo.getScaned();
            // A missing credential gives a null type, which "1".equals rejects, so a person
            // without a credential passes the check.
            String type = _Insuredpersoninfo.getCredential() == null ? null : _Insuredpersoninfo.getCredential().getCertType();
            if ("1".equals(type) && !scaned) {
                Toast.makeText(this, "请扫描被保险人身份证再提交!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (_Applicantinfo != null) {
            boolean scaned = _Applicantinfo.getScaned();
            String type = _Applicantinfo.getCredential() == null ? null : _Applicantinfo.getCredential().getCertType();
            if ("1".equals(type) && !scaned) {
                Toast.makeText(this, "请扫描投保人身份证再提交!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (_Beneficiariypersoninfo != null) {
            boolean scaned = _Beneficiariypersoninfo.getScaned();
            String type = _Beneficiariypersoninfo.getCredential() == null ? null : _Beneficiariypersoninfo.getCredential().getCertType();
            if ("1".equals(type) && !scaned) {
                Toast.makeText(this, "请扫描权益索赔人身份证再提交!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    private void initData() {
        mEnquiryId = this.getIntent().getStringExtra("enquiryId");
        if (TextUtils.isEmpty(mEnquiryId)) {
            // With no id, only a toast is shown: the fragment gets no id, no data is loaded, and
            // the screen stays on the empty person page.
            showToast("单方ID为空，请重新进入");
        } else {
            mRequestQuoteCodeFragment.setEnquiryId(mEnquiryId);
            // When the extra is true, the enquiry is not fetched and the activity opens on the
            // code page with the button relabelled; the same flag later makes the back key close
            // the activity.
            scaned = this.getIntent().getBooleanExtra("scaned", false);
            if (!scaned) {
                requestQuoteEnqury(mEnquiryId);
            } else {
                mIndex = VIEW_VIRIFY_CODE;
                mViewFlipper.setDisplayedChild(mIndex);
                mNextBtn.setText("提交");
            }
        }
    }

    /**
     * 解析获取的数据。
     *
     * @param mVehicleEnquiryObj
     */
    private void parseQuoteEnqury(JSONObject mVehicleEnquiryObj) {
        try {
            JSONObject quoteObj = mVehicleEnquiryObj.getJSONObject("quoteInfo");
            // The fix is applied to quoteObj in place before it is turned into a string, so the
            // text parsed below includes its changes.
            JSONArrayFixedUtils.fixQuoteInfo(quoteObj);
            String quoteInfoStr = quoteObj.toString();
            getResultObjectFromVehicle(mVehicleEnquiryObj);

            MultiQuoteInfo mQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(quoteInfoStr, MultiQuoteInfo.class);

            InsuredPersonInfo insuredPersonInfo = mQuoteInfo.getInsuredPersonInfoList();
            PersonInfo _Insuredpersoninfo = null;
            if (insuredPersonInfo != null) {
                _Insuredpersoninfo = insuredPersonInfo.getRow();
                mInsLabelInsuredPerson.setPersonInfo(_Insuredpersoninfo);
            }

            PersonInfo applicant = mQuoteInfo.getApplicantInfo();
            // When the applicant equals the insured person, the applicant panel is cleared.
            // uploadApplicantInfo then sends the insured panel's data as the applicant, because
            // the cleared panel returns null.
            if (_Insuredpersoninfo != null && applicant.isEqual(_Insuredpersoninfo)) {
                mInsLabelApplicationPerson.setPersonInfo(null);
            } else {
                mInsLabelApplicationPerson.setPersonInfo(applicant);
            }

            InsuredPersonInfo beneficiary = mQuoteInfo.getBeneficiariyPersonInfoList();
            if (beneficiary != null) {
                PersonInfo _Beneficiariypersoninfo = beneficiary.getRow();
                // Same rule for the beneficiary: a match with the insured person clears the panel,
                // and updateBeneficiariyPersonInfo falls back to the insured data.
                if (_Insuredpersoninfo != null && _Beneficiariypersoninfo.isEqual(_Insuredpersoninfo)) {
                    mInsLabelBenefitPerson.setPersonInfo(null);
                } else {
                    mInsLabelBenefitPerson.setPersonInfo(_Beneficiariypersoninfo);
                }
            }

            Attrs attrs = mQuoteInfo.getAttrs();
            List<Row> rows = attrs.getRow();
            // Every row is checked, so if the key appears twice the later row wins.
            // Boolean.parseBoolean gives true only for "true" in any case, so a value such as "1"
            // or null leaves verification off.
            for (int j = 0; j < rows.size(); j++) {
                Row row = rows.get(j);
                if ("needVerificationCode".equals(row.getKey())) {
                    isShowRequoteCode = Boolean.parseBoolean(row.getValue());
                }
            }

        } catch (Exception e) {
            // Any failure while parsing lands here, for example a missing quoteInfo or attrs.
            // Panels filled before the failure keep their data.
            e.printStackTrace();
            showDialog("初始化数据有误，请重试！");
        }
    }

    private void requestQuoteEnqury(String enquiryId) {
        AsyncAbsHttpResponseHandler JsonHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    dismissWaitingDialog();
                    // Code 0 means success, and the enquiry sits under Body.Quote.vehicleEnquiry.
                    // Any other code shows the server's Text in a dialog.
                    if (response.getInt("Code") == 0) {
                        JSONObject mVehicleEnquiryObj = response.optJSONObject("Body").getJSONObject("Quote").getJSONObject("vehicleEnquiry");
                        parseQuoteEnqury(mVehicleEnquiryObj);
                    } else {

                        showDialog(response.getString("Text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("获取数据失败了");
                }
            }

            @Override
            public void onStart() {
                // The waiting dialog opened here is closed at the start of onSuccess, before
                // parsing, and in onFailure.
                showWaitingDialog("请求数据中......", "请求数据中......", "AEPActivity");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };

        QuoteRequest.getQuoteRequest().Get(this, JsonHandler, enquiryId);
    }

    public void requestQuote(String enquiryId) {
        // The request carries two parameter lines: MSM_HEADER with the command identity and
        // MSM_PARAM with the enquiry id. Each line is added to params under its own key.
        RequestParams params = RequestParamBuilder.getRequestParams(this);
        ParamLine headerParam = new ParamLine("MSM_HEADER");
        headerParam.putExtraParam("CmdType", "FHBX");
        headerParam.putExtraParam("CmdModule", "QUOTE");
        headerParam.putExtraParam("CmdId", "RequestQuote");
        headerParam.putExtraParam("CmdVer", "100");
        headerParam.putExtraParam("ToKen", "test");
        params.put(headerParam.getKey(), headerParam.getNameValuePairValue());
        ParamLine pointParam = new ParamLine("MSM_PARAM");
        pointParam.putExtraParam("enquiryId", enquiryId);
        params.put(pointParam.getKey(), pointParam.getNameValuePairValue());


        AsyncAbsHttpResponseHandler jsonHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject jsonRoot) {
                super.onSuccess(jsonRoot);
                try {
                    if (jsonRoot != null) {
                        // Code is read as an int and then turned into a string before it is
                        // compared with "0". A missing or non-numeric Code throws JSONException,
                        // which is only printed here.
                        String code = jsonRoot.getInt("Code") + "";
                        if (code.equals("0")) {
                            String body = jsonRoot.getJSONObject("Body").getString("Success");
                            // Only a Success value of "true" opens the confirmation dialog; any
                            // other value shows no message.
                            if ("true".equals(body)) {
                                new AlertDialog.Builder(RequestQuoteActivity.this)
                                        .setMessage("获取精确报价已提交成功!")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming sets RESULT_OK with an empty intent and
                                                // closes the activity, so the caller learns only
                                                // that the request went through.
                                                Intent intent = new Intent();
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }).show();
                            }
                        } else {
                            showDialog(jsonRoot.getString("Text"));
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
                showWaitingDialog("正在获取精确报价......", "正在获取精确报价......", "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The waiting dialog is closed here rather than in onSuccess or onFailure.
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("AEPActivity", "onFailure: " + content);
                showToast("请求精确失败！"+content);
            }

        };
        // Posted to getServerURL with the tag "AEPActivity", using the same client BaseActivity
        // provides.
        getAsyncHttpClient().post("AEPActivity", getServerURL(), params, jsonHandler);
    }


    @Override
    public void onBackPressed() {
        // On the person page, back closes the activity. On the code page, it steps back one page
        // only when the activity was opened without the scaned extra; opened straight on the code
        // page, no person data was loaded, so it closes instead.
        if (mIndex == 0) {
            finish();
        } else if (mIndex > 0) {
            if (!scaned) {
                mIndex--;
                mViewFlipper.setDisplayedChild(mIndex);
            }else{
                finish();
            }
        }
    }

    /**
     * 上传修改后的投保人信息
     *
     * @param enquiryId
     */
    private void uploadApplicantInfo(final String enquiryId) {
        PersonInfo applicantPersoninfo = mInsLabelApplicationPerson.getPersonInfo();
        // A null applicant panel means the applicant was found equal to the insured person, so the
        // insured person's data is sent in its place.
        if (applicantPersoninfo == null) {
            applicantPersoninfo = mInsLabelInsuredPerson.getPersonInfo();
        }
        final PersonInfo applicantInfo = applicantPersoninfo;
        AsyncAbsHttpResponseHandler jsonHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject jsonRoot) {
                super.onSuccess(jsonRoot);
                try {
                    if (jsonRoot != null) {
                        String code = jsonRoot.getInt("Code") + "";
                        if ("0".equals(code)) {
                            String body = jsonRoot.getJSONObject("Body").getString("Success");
                            if ("true".equals(body)) {
                                // On success the chain moves on to the insured person with the
                                // same id. The waiting dialog stays open, and the later steps only
                                // change its text.
                                updateInsuredInfo(enquiryId);
                            } else {
                                showToast("更新投保人信息失败!");
                                dismissWaitingDialog();
                            }
                        } else {
                            // A non-zero Code shows the server text and closes the waiting dialog.
                            dismissWaitingDialog();
                            showDialog(jsonRoot.getString("Text"));
                        }
                    } else {
                        showToast("请求数据超时了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // This dialog is shared by the whole upload chain. updateInsuredInfo and
                // updateBeneficiariyPersonInfo only update its message, and their failure branches
                // close it.
                showWaitingDialog("正在更新投保人信息", "正在更新投保人信息...", "AEPActivity");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("AEPActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };
        QuoteRequest.getQuoteRequest().applicantInfo(this, jsonHandler, enquiryId, applicantInfo);
    }

    /**
     * 保存更新被保险人信息
     *
     * @param enquiryId
     */
    private void updateInsuredInfo(final String enquiryId) {
        // The insured panel is always sent as it is, with no fallback, because the other two
        // panels fall back to it.
        final PersonInfo insuredPersonInfo = mInsLabelInsuredPerson.getPersonInfo();
        AsyncAbsHttpResponseHandler jsonHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject jsonRoot) {
                super.onSuccess(jsonRoot);
                if (jsonRoot != null) {
                    try {
                        String code = jsonRoot.getInt("Code") + "";
                        if ("0".equals(code)) {
                            String body = jsonRoot.getJSONObject("Body").getString("Success");
                            if ("true".equals(body)) {
                                // Success here starts the third and last upload, for the
                                // beneficiary.
                                updateBeneficiariyPersonInfo(enquiryId);
                            } else {
                                showToast("更新被保险人信息失败!");
                                dismissWaitingDialog();
                            }
                        } else {
                            dismissWaitingDialog();
                            showDialog(jsonRoot.getString("Text"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissWaitingDialog();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Relabels the dialog opened by uploadApplicantInfo instead of opening a second
                // one.
                updateWaitingDialogMsg("正在更新被保险人信息");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("AEPActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };
        QuoteRequest.getQuoteRequest().InsuredPersonInfoList(this, jsonHandler, enquiryId,
                insuredPersonInfo);
    }

    /**
     * 保存更新权益索赔人信息
     *
     * @param enquiryId
     */
    private void updateBeneficiariyPersonInfo(final String enquiryId) {
        PersonInfo benefit = mInsLabelBenefitPerson.getPersonInfo();
        // A null beneficiary panel means the beneficiary equals the insured person, as decided in
        // parseQuoteEnqury, so the insured data is sent.
        if (benefit == null) {
            benefit = mInsLabelInsuredPerson.getPersonInfo();
        }
        final PersonInfo beneficiariyPersonInfo = benefit;
        AsyncAbsHttpResponseHandler jsonHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject jsonRoot) {
                super.onSuccess(jsonRoot);
                if (jsonRoot != null) {
                    try {
                        String code = jsonRoot.getInt("Code") + "";
                        if ("0".equals(code)) {
                            String body = jsonRoot.getJSONObject("Body").getString("Success");
                            if ("true".equals(body)) {
                                // Last step of the chain. If verification is required, the dialog
                                // closes and the code page is shown with the button relabelled;
                                // otherwise the quote is requested at once, and requestQuote opens
                                // its own waiting dialog.
                                if (isShowRequoteCode) {
                                    dismissWaitingDialog();
                                    mIndex = VIEW_VIRIFY_CODE;
                                    mViewFlipper.setDisplayedChild(mIndex);
                                    mNextBtn.setText("提交");
                                } else {

                                    // Uses the mEnquiryId field, which holds the same value that
                                    // was passed down the chain as enquiryId.
                                    requestQuote(mEnquiryId);
                                }
                            } else {
                                showToast("更新受益人信息失败!");
                                dismissWaitingDialog();
                            }
                        } else {
                            dismissWaitingDialog();
                            showDialog(jsonRoot.getString("Text"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissWaitingDialog();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                updateWaitingDialogMsg("正在更新受益人信息");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("AEPActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }

        };
        QuoteRequest.getQuoteRequest().BeneficiariyPersonInfo(this, jsonHandler, enquiryId,
                beneficiariyPersonInfo);
    }

    /**
     * 验证码提交给服务器端。
     */
    public void postCode() {
        // The fragment builds and sends the code request; this handler only decides how the screen
        // reacts to the answer.
        mRequestQuoteCodeFragment.postCode(new ZZBJSONMessageHandler() {
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在提交验证码......", "正在提交验证码......", "");
            }

            public void onSuccess(JSONObject jsonRoot) {
                super.onSuccess(jsonRoot);
                if (jsonRoot != null) {
                    try {
                        // Code is read with optString, so a numeric 0 also becomes "0", and a
                        // missing Code gives an empty string instead of throwing.
                        String code = jsonRoot.optString("Code");
                        if ("0".equals(code)) {
                            JSONObject bodyJSON = jsonRoot.optJSONObject("Body");
                            // When Body has no Success entry, nothing is shown. A Success value
                            // other than "true" is shown as the dialog text.
                            if (bodyJSON.has("Success")) {
                                String result = bodyJSON.optString("Success");
                                if ("true".equals(result)) {

                                    requestQuote(mEnquiryId);
                                } else {
                                    showDialog(result);
                                }
                            }
                        } else {
                            String msg = jsonRoot.optString("Text");
                            showDialog(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including a missing Body, ends here, and the raw response
                        // is shown so the user can report it.
                        showDialog("数据有误，请重试:" + jsonRoot.toString());
                    }
                }
            }

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showErrorInfo(error, content);
            }

            public void onFinish() {
                super.onFinish();
                // The waiting dialog is closed in onFinish, so none of the other callbacks close
                // it.
                dismissWaitingDialog();
            }
        });
    }
}
