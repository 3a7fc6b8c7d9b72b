/*
 * Submits the quote input of one enquiry as a fixed chain of six server calls. setParam first
 * supplies the enquiry id and the QuoteInputFragment, and startRequest checks that both are set.
 * The steps then run in order: insure date, insured person, applicant, contact, vehicle and
 * driver. Each step starts only from the previous step's success callback. A step succeeds when
 * its Body flag is the string true; otherwise the server error is shown, the waiting dialog is
 * dismissed and the chain stops. After the driver step the listener receives RESULT_OK.
 */
package com.draberia.aep.request;

import android.content.Intent;
import android.util.Log;

import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.QuoteInputFragment;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.implRespHandler.JSONMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSeriesEnquriyInfo extends RequestSeriesAbs {
    public static final String TAG = RequestSeriesEnquriyInfo.class.getSimpleName();

    /**
     * Keys accepted by setParam; ENQUIRY_ID and QUOTE_INPUT_FRAGMENT must both be set before
     * startRequest or the series does not run.
     */
    public static final String ENQUIRY_ID = "EnquriyID";
    public static final String MULTI_QUOTE_ID = "MultiQuoteId";
    public static final String QUOTE_INPUT_FRAGMENT = "QuoteInputFragment";
    /**
     * Every submitted value comes from here. Each step reads its part when that step is sent, so
     * edits made while the chain runs can reach later steps.
     */
    private QuoteInputFragment mQuoteInputFragment;
    private String mMultiQuoteId;
    private String mEnquiryId;
    private String mBindAlbumId;


    public RequestSeriesEnquriyInfo(BaseActivity baseActivity, RequestSeriesListener requestSeriesListener) {
        super(baseActivity, requestSeriesListener);

    }

    @Override
    public void startRequest() {
        // A missing input ends the series here with no listener callback. When both are missing,
        // both dialogs are requested one after the other.
        if (mEnquiryId == null || mQuoteInputFragment == null) {

            if (mEnquiryId == null) {
                mBaseActivity.showDialog("很抱歉，业务ID为空，请求失败了，请返回重新尝试");
            }
            if (mQuoteInputFragment == null) {
                mBaseActivity.showDialog("很抱歉，录入信息获取失败了，请返回重新尝试");
            }
            return;
        }
        updateInsureDate();
    }

    @Override
    public void setParam(String key, Object value) {
        // A value of the wrong type throws ClassCastException, which is caught and printed,
        // leaving the field unchanged. Null keys or values and unknown keys are ignored, so this
        // method cannot clear a field.
        try {
            if (key != null && value != null) {
                if (ENQUIRY_ID.equals(key)) {
                    mEnquiryId = (String) value;
                } else if (QUOTE_INPUT_FRAGMENT.equals(key)) {
                    mQuoteInputFragment = (QuoteInputFragment) value;
                } else if (MULTI_QUOTE_ID.equals(key)) {
                    mMultiQuoteId = (String) value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1.修改起保日期
     */
    private void updateInsureDate() {
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    // This first step checks InsureConfig rather than Success in Body; only the
                    // string true moves the chain on to the insured person step.
                    String isSuccess = bodyobj.getString("InsureConfig");
                    if ("true".equals(isSuccess)) {
                        updateInsuredPerson();
                    } else {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }

                } catch (JSONException e) {
                    // Here a parse failure closes the dialog and hands the whole response, not
                    // just Body, to HandlerError.
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                    HandlerError.handleErrorRequest(mBaseActivity, response);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only this first step opens the waiting dialog; each later step just replaces its
                // message, and a failed step dismisses it.
                mBaseActivity.showWaitingDialog("正在提交投保日期...", "", TAG);
            }
        };

        // The insure date is read from the fragment now, and QuoteRequest sends it with the
        // handler above.
        InsureDate insureDate = mQuoteInputFragment.getInsureDate();
        QuoteRequest.getQuoteRequest().insureDate(mBaseActivity, handler, mEnquiryId, insureDate);

    }

    /**
     * 6.更新修改驾驶人信息
     */
    private void updateDriverInfo() {

        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess)) {
                        // Driver success completes the whole series.
                        requestFinishOK();
                    } else {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }

                } catch (JSONException e) {
                    // A JSONException in this or any later step is only printed; the dialog stays
                    // open and the listener is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交驾驶人信息...");
            }
        };


        DriverPersonInfo driverPersonInfo = mQuoteInputFragment.getDriver();
        // With no driver entered, the last request is skipped and the series reports success at
        // once. The other steps send their data without such a null check.
        if (driverPersonInfo == null) {
            requestFinishOK();
            return;
        }
        QuoteRequest.getQuoteRequest().driverInfo(mBaseActivity, handler, mEnquiryId, driverPersonInfo);
    }

    /**
     * 5.更新车辆信息
     */
    private void updateVehicleInfo() {

        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess)) {
                        updateDriverInfo();
                    } else {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交车辆信息...");
            }
        };


        VehicleInfo vehicleInfo = mQuoteInputFragment.getVehicleInfo();
        QuoteRequest.getQuoteRequest().vehicleInfo(mBaseActivity, handler, mEnquiryId, vehicleInfo);
    }

    /**
     * 4.更新联系人信息
     */
    private void updateContactInfo() {
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess)) {
                        updateVehicleInfo();
                    } else {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交联系人信息...");
            }
        };


        AgentInfoBean.PersonInfo contacsInfo = mQuoteInputFragment.getContacsInfo();
        QuoteRequest.getQuoteRequest().contactsInfo(mBaseActivity, handler, mEnquiryId, contacsInfo);
    }


    /**
     * 3.更新投保人信息
     */
    private void updateApplicantInfo() {

        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess)) {
                        updateContactInfo();
                    } else {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交投保人信息...");
            }
        };

        AgentInfoBean.PersonInfo applicantInfo = mQuoteInputFragment.getApplicantInfo();
        QuoteRequest.getQuoteRequest().applicantInfo(mBaseActivity, handler, mEnquiryId, applicantInfo);
    }


    /**
     * 2.更新被保险人信息
     */
    private void updateInsuredPerson() {

        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess)) {
                        updateApplicantInfo();
                    } else {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交被保险人信息...");
            }
        };


        AgentInfoBean.PersonInfo insuredPerson = mQuoteInputFragment.getInsuredPerson();
        QuoteRequest.getQuoteRequest().InsuredPersonInfoList(mBaseActivity, handler, mEnquiryId, insuredPerson);
    }


    public void bindMultiIdWithAlbumdId2() {
        new JSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, "onSuccess" + response.toString());

                try {
                    String isSuccess = response.getString("STATUS");
                    String MESSAGE = response.getString("MESSAGE");
                    if ("0".equals(isSuccess) || "-2".equals(isSuccess)) {
                        if (mBindAlbumId != null) {

                        }
                        requestFinishOK();

                    } else {
                        mBaseActivity.showToast(MESSAGE);
                        mBaseActivity.dismissWaitingDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d(TAG, "onFailure" + content);
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showErrorInfo(error, content);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d(TAG, "onFinish");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(TAG, "onStart");
                mBaseActivity.updateWaitingDialogMsg("正在提交影像数据中...");

            }
        };

        mBaseActivity.getAEPSharedPreferences().getString("eid", null);
        // Reports RESULT_OK to the listener through requestFinishOK.
        requestFinishOK();
    }

    /**
     * Does nothing when no listener is set; otherwise it passes RESULT_OK with an empty Intent.
     * The waiting dialog is not dismissed here.
     */
    private void requestFinishOK() {
        if (mRequestSeriesListener != null) {
            Intent intent = new Intent();
            mRequestSeriesListener.onRequestResult(RequestSeriesListener.RESULT_OK, intent);
        }
    }

    private void requestError(String erros) {
        if (mRequestSeriesListener != null) {
            Intent intent = new Intent();
            mRequestSeriesListener.onRequestResult(RequestSeriesListener.RESULT_FAILURE, intent);
        }
    }
}
