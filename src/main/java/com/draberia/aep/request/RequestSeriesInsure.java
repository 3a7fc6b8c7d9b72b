/*
 * Submits one enquiry's stored quote data to the server as a strict chain of asynchronous calls
 * and then requests underwriting. The caller fills the fields through setParam and optionally the
 * verification setters, then calls startRequest, which checks the required values and starts the
 * chain: optional business-office update, applicant, insured, beneficiary, delivery address and
 * payment method. It then runs postCode when a verification code is set, or requestToInsure
 * directly, and finally updateInsureSucc and onSuccUpdateInsureSucc. Each step starts the next one
 * only from its own success callback, so a failing step ends the chain there. All steps share
 * mEnquiryId, mQuoteInfo and the waiting dialog of mBaseActivity.
 */
package com.draberia.aep.request;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.BindVOModel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.AEPApplication;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 依次提交投保相关信息并请求核保
 */
public class RequestSeriesInsure extends RequestSeriesAbs {
    /**
     * Used as the log tag, as the waiting-dialog tag in uploadApplicantInfo, and as the request
     * tag passed to post in requestToInsure.
     */
    public static final String TAG = "RequestSeriesInsure";
    /**
     * Keys accepted by setParam; each key fills exactly one field, and a name matching none of
     * them is ignored.
     */
    public static final String PARAM_ENQUIRY_ID = "EnquiryId";
    public static final String PARAM_QUOTE_INFO = "QuoteInfo";
    public static final String PARAM_ALBUMD_ID = "BindAlbumId";
    public static final String PARAM_UUID = "UUID";
    public static final String PARAM_BusinessOffice = "BusinessOffice";
    public static final String PARAM_MULTI_ID = "MultiQuoteId";

    //验证码
    private String verifyCode;
    //验证码手机号
    private String verifyPhone;

    /**
     * After the payment step, a non-empty code sends the chain through postCode; a null or empty
     * code skips straight to requestToInsure.
     */
    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * Sent together with the code in postCode; it is not checked for null before that.
     */
    public void setVerifyPhone(String verifyPhone) {
        this.verifyPhone = verifyPhone;
    }

    /**
     * Only passes the activity and listener to the base class; all request data must be supplied
     * afterwards through setParam before startRequest.
     */
    public RequestSeriesInsure(BaseActivity content, RequestSeriesListener listener) {
        super(content, listener);
    }

    /**
     * Required by startRequest; passed down the chain as eid and read directly by postCode and
     * requestToInsure.
     */
    private String mEnquiryId;
    //用于绑定保单与图片
    private String mMultiQuoteId;
    private String mBindAlbumId;
    /**
     * Optional; when it stays null, updateBusinessOffice skips the office update and goes straight
     * to the applicant step.
     */
    private BusinessOffice mBusinessOffice;

    /**
     * Only checked for null in startRequest; no request in this class sends it.
     */
    private String mUUID;

    /**
     * Supplies the applicant, insured, beneficiary, delivery and payment data read by each step,
     * so it must be set before the chain starts.
     */
    private MultiQuoteInfo mQuoteInfo;

    /**
     * The && chain short-circuits, so only the first null value gets a dialog and nothing is sent;
     * mEnquiryId and mMultiQuoteId are reported under the same label.
     */
    public void startRequest() {
        if (isParamOK(mEnquiryId, "业务跟踪号") &&
                isParamOK(mUUID, "代理人工号") &&
                isParamOK(mQuoteInfo, "投保信息") &&
                isParamOK(mMultiQuoteId, "业务跟踪号")) {
            updateBusinessOffice();
        }
    }

    /**
     * Only null is rejected; an empty string passes this check.
     */
    private boolean isParamOK(Object item, String name) {
        boolean result = true;
        if (item == null) {
            mBaseActivity.showDialog(name + "有误，很抱歉，出错了，请返回车牌录入界面后重新提交");
            result = false;
        }
        return result;
    }

    /**
     * A null name or value leaves every field unchanged, and calling again with the same key
     * replaces the earlier value. A value of the wrong type throws ClassCastException, which is
     * caught and printed, and the field keeps its old value.
     */
    public void setParam(String name, Object item) {
        try {
            if (name == null || item == null) {
                return;
            }
            if (PARAM_ENQUIRY_ID.equals(name)) {
                mEnquiryId = (String) item;
            } else if (PARAM_QUOTE_INFO.equals(name)) {
                mQuoteInfo = (MultiQuoteInfo) item;
            } else if (PARAM_MULTI_ID.equals(name)) {
                mMultiQuoteId = (String) item;
            } else if (PARAM_ALBUMD_ID.equals(name)) {
                mBindAlbumId = (String) item;
            } else if (PARAM_UUID.equals(name)) {
                mUUID = (String) item;
            } else if (PARAM_BusinessOffice.equals(name)) {
                mBusinessOffice = (BusinessOffice) item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新出单网点
     */
    private void updateBusinessOffice() {
        // Without an office the chain starts at the applicant step, which then opens its own
        // waiting dialog.
        if (mBusinessOffice == null) {
            uploadApplicantInfo(mEnquiryId);
        } else {
            AsyncAbsHttpResponseHandler getHandler = new ZZBJSONMessageHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        // This step counts as successful only when Code is 0 and Body holds Result
                        // equal to "true". The other steps in this class check Body.Success
                        // instead.
                        if (response.getInt("Code") == 0) {
                            JSONObject bodyObj = response.getJSONObject("Body");
                            String isSuccess = bodyObj.getString("Result");
                            if ("true".equals(isSuccess)) {
                                uploadApplicantInfo(mEnquiryId);
                            } else {
                                mBaseActivity.dismissWaitingDialog();
                                mBaseActivity.showDialog("修改出单网点失败了，请重试！");
                            }
                        } else {
                            mBaseActivity.dismissWaitingDialog();
                            mBaseActivity.showDialog(response.getString("Text"));
                        }
                    } catch (JSONException e) {
                        mBaseActivity.dismissWaitingDialog();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    mBaseActivity.dismissWaitingDialog();
                    mBaseActivity.showErrorInfo(error, content);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Opens the waiting dialog that later steps reuse by only changing its
                    // message.
                    mBaseActivity.showWaitingDialog("正在修改出单网点", null, "CalcSuccessRow");
                }

            };

            // The short name is preferred and the full name is used only when the short name is
            // null. An empty short name is still sent.
            String BusinessOfficeId = mBusinessOffice.getId();
            String BusinessOfficeName = mBusinessOffice.getShortName();
            if (BusinessOfficeName == null) {
                BusinessOfficeName = mBusinessOffice.getName();
            }
            QuoteRequest.getQuoteRequest().BusinessOffice(mBaseActivity, getHandler,
                    mEnquiryId,
                    BusinessOfficeId,
                    BusinessOfficeName);
        }
    }

    /**
     * 提交投保人信息
     */
    private void uploadApplicantInfo(final String eid) {
        // mQuoteInfo cannot be null here because startRequest checked it before any step ran.
        AgentInfoBean.PersonInfo applicantInfo = mQuoteInfo.getApplicantInfo();
        AsyncAbsHttpResponseHandler getHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Opened here as well as in the office step, so the chain has a visible dialog
                // whether or not the office update ran.
                mBaseActivity.showWaitingDialog("正在更新投保人信息", "正在更新投保人信息...", TAG);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // A null response is reported as a timeout toast and ends the chain.
                    if (response != null) {
                        if (response.getInt("Code") == 0) {
                            JSONObject body_json = response.getJSONObject("Body");
                            String isSuccess = body_json.getString("Success");
                            if ("true".equals(isSuccess)) {
                                updateInsuredInfo(eid);
                            } else {
                                mBaseActivity.showToast("更新投保人信息失败!");
                                mBaseActivity.dismissWaitingDialog();
                            }
                        } else {
                            mBaseActivity.dismissWaitingDialog();
                            mBaseActivity.showDialog(response.getString("Text"));
                        }
                    } else {
                        mBaseActivity.showToast("请求数据超时了");
                        mBaseActivity.dismissWaitingDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mBaseActivity.showToast("更新投保人信息失败!");
                    mBaseActivity.dismissWaitingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showErrorInfo(error, content);
            }


        };
        QuoteRequest.getQuoteRequest().applicantInfo(mBaseActivity, getHandler, eid, applicantInfo);
    }

    /**
     * 更新被保险人信息
     */
    private void updateInsuredInfo(final String eid) {
        // getRow is called on the list without a guard, so the insured list must be present in
        // mQuoteInfo.
        AgentInfoBean.PersonInfo insured = mQuoteInfo.getInsuredPersonInfoList()
                .getRow();
        AsyncAbsHttpResponseHandler getHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response != null) {
                    try {
                        if (response.getInt("Code") == 0) {
                            JSONObject body_json = response.getJSONObject("Body");
                            String isSuccess = body_json.getString("Success");
                            if ("true".equals(isSuccess)) {
                                updateBeneficiariyPersonInfo(eid);
                            } else {
                                mBaseActivity.showToast("更新被保险人信息失败!");
                                mBaseActivity.dismissWaitingDialog();
                            }

                        } else {
                            mBaseActivity.dismissWaitingDialog();
                            mBaseActivity.showDialog(response.getString("Text"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mBaseActivity.showToast("更新被保险人信息失败!");
                        mBaseActivity.dismissWaitingDialog();
                    }
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在更新被保险人信息");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showErrorInfo(error, content);
            }


        };
        QuoteRequest.getQuoteRequest().InsuredPersonInfoList(mBaseActivity, getHandler, eid,
                insured);
    }

    /**
     * 更新受益人信息，没有受益人时使用被保险人
     */
    private void updateBeneficiariyPersonInfo(final String eid) {
        // Starts as null and is filled below from either the beneficiary row or the insured row.
        AgentInfoBean.PersonInfo beneficiary = null;
        InsuredPersonInfo beneficiaryPersonInfoList = mQuoteInfo
                .getBeneficiariyPersonInfoList();
        // The insured row is used when the beneficiary list is missing or its row is null. For
        // example, with no beneficiary entered, the insured person is sent as beneficiary.
        if (beneficiaryPersonInfoList != null && beneficiaryPersonInfoList.getRow() != null) {
            beneficiary = beneficiaryPersonInfoList.getRow();
        } else {
            beneficiary = mQuoteInfo.getInsuredPersonInfoList()
                    .getRow();
        }
        AsyncAbsHttpResponseHandler getHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response != null) {
                    try {
                        if (response.getInt("Code") == 0) {
                            JSONObject body_json = response.getJSONObject("Body");
                            String isSuccess = body_json.getString("Success");
                            if ("true".equals(isSuccess)) {
                                updateAddressInfo(eid);
                            } else {
                                mBaseActivity.showToast("更新受益人信息失败!");
                                mBaseActivity.dismissWaitingDialog();
                            }

                        } else {
                            mBaseActivity.showDialog(response.getString("Text"));
                            mBaseActivity.dismissWaitingDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在更新受益人信息");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showErrorInfo(error, content);
            }


        };
        QuoteRequest.getQuoteRequest().BeneficiariyPersonInfo(mBaseActivity, getHandler, eid,
                beneficiary);
    }

    /**
     * 提交验证码及手机号，成功后请求核保
     */
    public void postCode(String vcodde, String phone) {
        // Builds
        // {"enquiryQuoteInfoAttrs":[{"row":{"key":"verificationCode","value":code}},{"row":{"key":"verificationPhone","value":phone}}]}.
        // Any JSONException is printed, and the request is still sent with whatever was built.
        JSONObject avobj = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            avobj.put("enquiryQuoteInfoAttrs", jsonArray);

            JSONObject row = new JSONObject();
            // The first row is added to the array before it is filled. Because the array holds the
            // same object, the later puts still show up in it.
            jsonArray.put(row);

            JSONObject row_attr = new JSONObject();
            row.put("row", row_attr);
            row_attr.put("key", "verificationCode");
            // JSONObject.put with a null value removes the key, so a null code or phone leaves
            // that row without "value".
            row_attr.put("value", vcodde);

            row = new JSONObject();
            row_attr = new JSONObject();
            row_attr.put("key", "verificationPhone");
            row_attr.put("value", phone);
            row.put("row", row_attr);

            jsonArray.put(row);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Public, so it can also be called outside the chain, but mEnquiryId must already be set.
        QuoteRequest.getQuoteRequest().putAttrs(mBaseActivity, mEnquiryId, avobj, new
                ZZBJSONMessageHandler() {

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.showWaitingDialog("正在提交验证码......", "正在提交验证码......", "");
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response != null) {
                    try {
                        // optString turns a numeric Code 0 into "0", so both number and string
                        // forms match.
                        if ("0".equals(response.optString("Code"))) {
                            JSONObject body = response.optJSONObject("Body");
                            // A missing Body makes body null; the resulting exception is caught
                            // below and the raw response is shown. If Body has no Success key,
                            // nothing is shown and only onFinish closes the dialog.
                            if (body.has("Success")) {
                                String result = body.optString("Success");
                                if ("true".equals(result)) {
                                    requestToInsure();
                                } else {
                                    // The Success text itself becomes the message, for example
                                    // "false".
                                    mBaseActivity.showDialog(result);
                                }
                            }

                        } else {
                            String msg = response.optString("Text");
                            mBaseActivity.showDialog(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mBaseActivity.showDialog("数据有误，请重试:" + response.toString());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mBaseActivity.showErrorInfo(error, content);
            }

            // Closes the dialog on every outcome of this request, including success.
            // requestToInsure opens its own dialog in its onStart.
            @Override
            public void onFinish() {
                super.onFinish();
                mBaseActivity.dismissWaitingDialog();
            }
        });
    }

    /**
     * 提交配送地址信息
     */
    private void updateAddressInfo(final String eid) {
        AsyncAbsHttpResponseHandler getHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response != null) {
                    try {
                        if (response.getInt("Code") == 0) {
                            JSONObject body_json = response.getJSONObject("Body");
                            String isSuccess = body_json.getString("Success");
                            if ("true".equals(isSuccess)) {
                                updateIntendToPay(eid);
                            } else {
                                // The toast shows the Success value itself rather than a fixed
                                // message.
                                mBaseActivity.showToast(isSuccess);
                                mBaseActivity.dismissWaitingDialog();
                            }

                        } else {
                            mBaseActivity.dismissWaitingDialog();
                            mBaseActivity.showDialog(response.getString("Text"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mBaseActivity.dismissWaitingDialog();
                    }
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在更新配送地址");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showErrorInfo(error, content);
            }


        };

        DeliverInfo deliveryInfo = mQuoteInfo.getDeliveryInfo();
        QuoteRequest.getQuoteRequest().deliveryInfo(mBaseActivity, getHandler,
                eid,
                deliveryInfo);

    }

    /**
     * 更新意向支付方式
     */
    private void updateIntendToPay(final String eid) {

        PaymentMethod payMent = mQuoteInfo.getPaymentMethod();

        AsyncAbsHttpResponseHandler getHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response != null) {
                    try {
                        if (response.getInt("Code") == 0) {
                            JSONObject body_json = response.getJSONObject("Body");
                            String isSuccess = body_json.getString("Success");
                            if ("true".equals(isSuccess)) {
                                // TextUtils.isEmpty treats both null and "" as empty, and in
                                // either case the code submission is skipped.
                                if (!TextUtils.isEmpty(verifyCode)) {
                                    postCode(verifyCode, verifyPhone);
                                } else {
                                    requestToInsure();
                                }
                            } else {
                                mBaseActivity.showToast("更新意向支付信息失败!");
                                mBaseActivity.dismissWaitingDialog();
                            }

                        } else {
                            // When Code is non-zero, the waiting dialog is closed on this path.
                            mBaseActivity.dismissWaitingDialog();
                            mBaseActivity.showDialog(response.getString("Text"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在更新支付信息");
            }

            // Leaves the dialog open, because on success the next request keeps using it.
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showErrorInfo(error, content);
            }


        };

        QuoteRequest.getQuoteRequest().paymentMethod(mBaseActivity, getHandler, eid,
                payMent);
    }

    /**
     * 把业务单图片标识与业务跟踪号绑定
     */
    private void freshAlbumBindRelation(String eid) {
        // Records a binding whose album id is the given eid and whose business id is
        // mMultiQuoteId, with type "multiInfo". The adapter is closed right after the single
        // insert.
        AlbumDBAdapter instance = AlbumDBAdapter.getDBAdapterInstance(mBaseActivity);
        BindVOModel bve = new BindVOModel();
        bve.setAlbumId(eid);
        bve.setBizId(mMultiQuoteId);
        bve.setBizType("multiInfo");
        instance.insertBindItem(bve);
        instance.close();
    }

    /**
     * 请求核保
     */
    private void requestToInsure() {
        // Unlike the other steps, this request is built here rather than through QuoteRequest. A
        // header line carries fixed command fields, and a parameter line carries only the enquiry
        // id. Both are posted to the activity's server URL.
        final RequestParams rp = RequestParamBuilder.getRequestParams();
        ParamLine pl = new ParamLine("MSM_HEADER");
        pl.putExtraParam("CmdType", "FHBX");
        pl.putExtraParam("CmdModule", "QUOTE");
        pl.putExtraParam("CmdId", "Insure");
        pl.putExtraParam("CmdVer", "100");
        pl.putExtraParam("ToKen", "test");
        rp.put(pl.getKey(), pl.getNameValuePairValue());

        pl = new ParamLine("MSM_PARAM");
        pl.putExtraParam("enquiryId", mEnquiryId);
        // Logs the XML form of the parameter line before it is added.
        Log.v("request_data", pl.getXMLValue());
        rp.put(pl.getKey(), pl.getNameValuePairValue());

        AsyncAbsHttpResponseHandler getHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                JSONObject sero_body_json = null;
                try {
                    if (response != null) {
                        if (response.getInt("Code") == 0) {
                            sero_body_json = response.getJSONObject("Body");
                            // optString does not throw when Success is missing or is an object, so
                            // the branch below is reached for any value other than "true".
                            String isSuccess = sero_body_json.optString("Success");
                            if ("true".equals(isSuccess)) {
                                updateInsureSucc(mEnquiryId);
                            } else {
                                // If Success is present but is not an object holding errors.msg,
                                // a general failure message is shown.
                                if (sero_body_json.has("Success")) {
                                    // 失败时 Success 可能是包含错误信息的对象
                                    JSONObject optJSONObject = sero_body_json.optJSONObject
                                            ("Success");
                                    // For example, Success {"errors":{"msg":"X"}} shows "X", while
                                    // Success "false" gives no object and so shows the general
                                    // retry message.
                                    JSONObject error_obj = optJSONObject != null ? optJSONObject
                                            .optJSONObject("errors") : null;
                                    mBaseActivity.dismissWaitingDialog();
                                    if (error_obj != null && error_obj.has("msg")) {
                                        mBaseActivity.showDialog(error_obj.optString("msg"));
                                    } else {
                                        mBaseActivity.showDialog("核保失败了，请重试！");
                                    }
                                } else {
                                    // Reached only when Body has no Success key at all.
                                    mBaseActivity.dismissWaitingDialog();
                                    mBaseActivity.showDialog("投保失败了，可能该保单进行了重复提交，请到历史报价界面查询最新状态，如还有问题请联系客服!");
                                }


                            }
                        } else {
                            mBaseActivity.dismissWaitingDialog();
                            mBaseActivity.showDialog(response.getString("Text"));

                        }

                    } else {
                        // A null response ends the chain with a toast after closing the dialog.
                        mBaseActivity.dismissWaitingDialog();
                        mBaseActivity.showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.showWaitingDialog("正在请求核保...", "正在请求核保...", "");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showErrorInfo(error, content);
            }


        };
        mBaseActivity.getAsyncHttpClient().post(TAG, mBaseActivity.getServerURL(), rp,
                getHandler);

    }

    /**
     * Protected, so a subclass can replace the post-underwriting step. The parameter shadows the
     * field; requestToInsure passes the field itself. A null id sends nothing.
     */
    protected void updateInsureSucc(String mEnquiryId) {
        if (mEnquiryId != null) {
            AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        // Only Code is checked here; the layout of Body is validated in
                        // onSuccUpdateInsureSucc.
                        if (response.getInt("Code") == 0) {
                            onSuccUpdateInsureSucc(response);
                        } else {
                            mBaseActivity.showToast("更新数据失败");
                            mBaseActivity.dismissWaitingDialog();
                        }

                    } catch (JSONException e) {
                        mBaseActivity.dismissWaitingDialog();
                        mBaseActivity.showToast("请求数据失败!");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Only changes the message of the dialog opened by requestToInsure.
                    mBaseActivity.updateWaitingDialogMsg("正在更新数据...");
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.d(TAG, "onFailure: " + content);
                    mBaseActivity.dismissWaitingDialog();
                    mBaseActivity.showErrorInfo(error, content);
                }

            };
            QuoteRequest.getQuoteRequest().Get(mBaseActivity, handler, mEnquiryId);
        }
    }

    private void onSuccUpdateInsureSucc(JSONObject response) {
        if (response != null) {
            try {
                // Expects the layout Body.Quote.vehicleEnquiry. If any level is missing, the
                // dialog is closed and the listener is not called.
                JSONObject body = response.getJSONObject("Body");
                JSONObject quoteObj = body.getJSONObject("Quote");
                JSONObject vehicleJsonObj = quoteObj.getJSONObject("vehicleEnquiry");
                // The vehicleEnquiry object is stored on the application keyed by the enquiry id
                // before the listener is told.
                AEPApplication application = (AEPApplication) mBaseActivity.getApplication();
                application.putObject(mEnquiryId, vehicleJsonObj);
                mBaseActivity.dismissWaitingDialog();
                if (mRequestSeriesListener != null) {
                    // The listener receives result code 0 with an empty Intent; the data itself is
                    // only in the application store.
                    Intent date = new Intent();
                    mRequestSeriesListener.onRequestResult(0, date);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mBaseActivity.dismissWaitingDialog();
            }

        } else {
            mBaseActivity.showToast("更新数据失败！");
            mBaseActivity.dismissWaitingDialog();
        }
    }

}
