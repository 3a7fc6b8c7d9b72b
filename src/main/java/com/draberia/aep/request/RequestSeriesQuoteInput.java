/*
 * Sends the data collected for one multi-quote to the server as a strict chain of asynchronous
 * requests, where each step starts the next only from its own success callback. startRequest
 * checks the required parameters stored by setParam and then runs binding, insure address, insure
 * date, insured person, applicant, contact, owner, recent insurance, the optional taxpayer step,
 * drivers, insure config, vehicle, device, save and finally calc. Every step reads its data from
 * the shared QuoteInputFragment and sends it under mMultiQuoteId. The shared waiting dialog is
 * opened at the start and updated by each step. When a step's response does not report success,
 * the error is handled and the chain stops; when calc succeeds, the listener gets result code 0.
 */
package com.draberia.aep.request;

import android.content.Intent;
import android.util.Log;

import com.altalix.utils.DeviceUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.RecentInsure;
import com.draberia.aep.bean.TaxPayer;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.QuoteInputFragment;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.implRespHandler.JSONMessageHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSeriesQuoteInput extends RequestSeriesAbs
{
    /**
     * Used as the log tag and as the tag passed to showWaitingDialog, which opens the dialog that
     * later steps update with updateWaitingDialogMsg.
     */
    public static final String TAG = RequestSeriesQuoteInput.class
            .getSimpleName();
    /**
     * Keys accepted by setParam; each one fills the field of the matching type.
     */
    public static final String INSURECONFIG = "InsureConfig";
    public static final String PARAM_INSURE_ADDRESS = "InsureAddress";
    public static final String PROVIDER_ORG_JSON = "provider_org_json";
    public static final String MULTI_QUOTE_ID = "MultiQuoteId";
    public static final String AVOID_INPUT_IMAGE_ID = "avoidImageId";

    public static final String CAR_ONWER_NAME = "CarOnwerName";
    public static final String PLATE_NUMBER = "PlateNum";
    public static final String PARAM_ACCOUNT_ID = "AccountId";

    public static final String INPUT_FRAGMENT = "QuoteInputFragment";

    public static final String PARAM_CLOUD_COMPANY = "param_cloud_company";
    public static final String PARAM_CLOUD_LAST_INSURE_CONFIG = "param_cloud_last_insure_config";

    /**
     * The value for this key must be a Boolean; it is stored in mIsCopy and sent as the text
     * "true" or "false" in the device step.
     */
    public static final String ISCOPY = "other.duplication";

    private String mBindAlbumId;
    /**
     * These three optional values are not checked by startRequest and are forwarded unchanged,
     * possibly null, to the insureDevice request.
     */
    private String mProviderOrgJson;
    private String mCloudSearchCompany;
    private String mCloudLastInsureConfig;
    /**
     * Stays false unless setParam receives ISCOPY with Boolean.TRUE.
     */
    boolean mIsCopy ;

    public RequestSeriesQuoteInput(BaseActivity activity,
                                   RequestSeriesListener listener)
    {
        super(activity, listener);
    }

    /**
     * Sent with every request in the chain; startRequest refuses to run while it is null.
     */
    private String mMultiQuoteId;
    /**
     * Each step reads its data from this fragment only when that step runs, so values are taken at
     * the moment of sending, not when startRequest is called.
     */
    private QuoteInputFragment mQuoteInputFragment;
    private InsureConfig mInsureConfig;
    private String mAccountId;
    private InsureAddress mInsureAddress;

    /**
     * Entry point: the chain runs only if all five required fields were set through setParam
     * beforehand.
     */
    @Override
    public void startRequest()
    {
        // The && short-circuits, so only the first missing field is reported; for example, a null
        // fragment shows the "基本信息" message and the later checks are skipped.
        if (isParamOK(mMultiQuoteId, "供应商")
                && isParamOK(mQuoteInputFragment, "基本信息")
                && isParamOK(mInsureConfig, "保险配置")
                && isParamOK(mAccountId, "账户")
                && isParamOK(mInsureAddress, "投保地区"))
        {
            // 依次提交各项报价信息，每一步成功后进入下一步
            bindingAgentWithMultiQuote();
        }
    }

    /**
     * Returns false for null after showing an error dialog that names the field by msg and closing
     * the waiting dialog; any non-null object passes, including an empty string.
     */
    private boolean isParamOK(Object obj, String msg)
    {
        boolean b = true;
        if (obj == null)
        {
            mBaseActivity.showDialog(msg + "有误，很抱歉，出错了，请返回车牌录入界面后重新提交");
            mBaseActivity.dismissWaitingDialog();
            b = false;
        }
        return b;
    }

    /**
     * Stores one named value for a later startRequest; a null key or value, or a key not listed
     * here, leaves every field unchanged.
     */
    @Override
    public void setParam(String key, Object value)
    {
        if (key != null && value != null)
        {
            try
            {
                if (MULTI_QUOTE_ID.equals(key))
                {
                    mMultiQuoteId = (String) value;
                }
                else if (INPUT_FRAGMENT.equals(key))
                {
                    mQuoteInputFragment = (QuoteInputFragment) value;
                }
                else if (INSURECONFIG.equals(key))
                {
                    mInsureConfig = (InsureConfig) value;
                }
                else if (PARAM_ACCOUNT_ID.equals(key))
                {
                    mAccountId = (String) value;
                }
                else if (PARAM_INSURE_ADDRESS.equals(key))
                {
                    mInsureAddress = (InsureAddress) value;
                }
                else if (PARAM_CLOUD_COMPANY.equals(key))
                {
                    mCloudSearchCompany = (String) value;
                }
                else if (PARAM_CLOUD_LAST_INSURE_CONFIG.equals(key))
                {
                    mCloudLastInsureConfig = (String) value;
                }
                else if (PROVIDER_ORG_JSON.equals(key)){
                    mProviderOrgJson = (String) value;
                }else if (ISCOPY.equals(key)){
                    // Unboxing cast: a value that is not a Boolean throws ClassCastException,
                    // which the catch below absorbs, so mIsCopy keeps its previous value.
                    mIsCopy =(Boolean)value;
                }
            }
            catch (Exception e)
            {
                // A value of the wrong type for its key is only logged; the field is not changed
                // and the caller is not told.
                e.printStackTrace();
            }
        }
    }

    // 更新保险日期
    private void updateInsureDate()
    {
        // Third step of the chain. The insure date comes from the fragment, and success moves on
        // to the insured person step.
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    // Like every step below, the response counts as successful only when
                    // Body.Success reads as the string "true"; any other value is passed to
                    // HandlerError and closes the dialog, and a missing Body or Success key throws
                    // JSONException.
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateInsuredPerson();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                // Calls showWaitingDialog with TAG again instead of only changing the message as
                // the later steps do.
                mBaseActivity.showWaitingDialog("正在提交投保日期...", "", TAG);
            }

        };

        InsureDate insureDate = mQuoteInputFragment.getInsureDate();
        MultiQuoteRequest.getMultiQuoteRequest().insureDate(mBaseActivity,
                handler, mMultiQuoteId, insureDate);
    }

    // 重新报价
    private void updateCalc()
    {
        // Last step: asks the server to recalculate the quote, then reports completion.
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        // The dialog is closed before the listener is notified, so the listener
                        // may open its own UI.
                        mBaseActivity.dismissWaitingDialog();

                        if (null != mRequestSeriesListener)
                        {
                            // Completion is reported as result code 0 with an empty Intent;
                            // without a listener the chain ends silently.
                            Intent data = new Intent();
                            mRequestSeriesListener.onRequestResult(
                                    0, data);
                        }
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在重新估价中...");
            }

        };
        // Sends only the quote id; the server recalculates from the data stored by the earlier
        // steps.
        MultiQuoteRequest.getMultiQuoteRequest().calc(mBaseActivity, handler,
                mMultiQuoteId);
    }

    /**
     * Asks the server to save the quote and continues to calc on success; it is reached from the
     * device step and also from unBindImage.
     */
    private void updateSave()
    {
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateCalc();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在保存报价信息...");
            }

        };
        MultiQuoteRequest.getMultiQuoteRequest().save(mBaseActivity, handler,
                mMultiQuoteId);
    }

    /**
     * Sends the driver list, or skips straight to the insure config step when there is nothing to
     * send.
     */
    private void updateDriverInfo()
    {

        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateInsureConfig();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交驾驶人信息...");
            }

        };
        DriverPersonInfo driverPersonInfo = mQuoteInputFragment.getDriver();
        try
        {
            // A null DriverPersonInfo and a null row list are treated alike: no driverInfo request
            // is made.
            ArrayList<DriverPersonInfo.OneDriver> drivers = driverPersonInfo == null ? null
                    : driverPersonInfo.getRow();
            if (drivers != null)
            {
                MultiQuoteRequest.getMultiQuoteRequest().driverInfo(
                        mBaseActivity, handler, mMultiQuoteId, driverPersonInfo);
            }
            else
            {
                // With no drivers the chain continues directly, so insure config still runs and
                // only the driver request is left out.
                updateInsureConfig();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception while reading the drivers or starting the request also continues with
            // insure config, so driver problems never stop the chain.
            updateInsureConfig();
        }

    }

    /**
     * Sends the recent insurance record and then branches on whether the taxpayer step is needed.
     */
    private void updateRecentInsure()
    {
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        // Taxpayer data is sent only when the configuration has a VehicleTax item
                        // whose max pay is "1"; in both branches the chain reaches
                        // updateDriverInfo next.
                        if (mInsureConfig != null && isNeedAddTaxPayer(mInsureConfig))
                        {
                            // 提交纳税人信息
                            updateTaxpayer();
                        } else
                        {
                            updateDriverInfo();
                        }

                    } else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交历史投保信息...");
            }

        };
        RecentInsure recentInsure = mQuoteInputFragment.getRecentInsure();
        MultiQuoteRequest.getMultiQuoteRequest().recentInsure(mBaseActivity,
                handler, mMultiQuoteId, recentInsure);

    }

    // 提交纳税人信息
    private void updateTaxpayer()
    {
        // Optional step between recent insurance and drivers, run only when isNeedAddTaxPayer
        // returns true.
        ZhanyeJSONMessageHandler taxPayerHandle = new ZhanyeJSONMessageHandler(mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        // Rejoins the main chain at the same point the non-taxpayer branch uses.
                        updateDriverInfo();
                    } else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交纳税人信息...");
            }

        };
        TaxPayer taxpayer = mQuoteInputFragment.getTaxpayer();
        MultiQuoteRequest.getMultiQuoteRequest().taxPayer(
                mBaseActivity, taxPayerHandle, mMultiQuoteId, taxpayer);
    }

    // 提交车主信息
    private void updateOwnnerInfo()
    {
        // Sends the vehicle owner's details, or skips to recent insurance when the vehicle carries
        // none.
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateRecentInsure();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交车主信息...");
            }

        };

        VehicleInfo vehicleInfo = mQuoteInputFragment.getVehicleInfo();
        // The owner comes from the fragment's VehicleInfo, which must be non-null here; a null
        // owner means no ownerInfo request, and the chain moves on.
        AgentInfoBean.PersonInfo ownerInfo = vehicleInfo.getOwnerInfo();
        if (ownerInfo != null)
        {
            MultiQuoteRequest.getMultiQuoteRequest().ownerInfo(mBaseActivity, handler,
                    mMultiQuoteId, ownerInfo);
        }
        else
        {
            updateRecentInsure();
        }
    }

    // 提交车辆信息
    private void updateVehicleInfo()
    {
        // Sends the vehicle details after insure config, continuing to the device step on success.
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateInsureDevice();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交车辆信息...");
            }

        };

        VehicleInfo vehicleInfo = mQuoteInputFragment.getVehicleInfo();
        // A replacement value made only of blanks, such as "  ", is rewritten as "0" before
        // sending; a null value is sent unchanged.
        if (vehicleInfo.getReplacementValue() != null && vehicleInfo.getReplacementValue().trim().length() == 0)
        {
            vehicleInfo.setReplacementValue("0");
        }
        MultiQuoteRequest.getMultiQuoteRequest().vehicleInfo(mBaseActivity, handler,
                mMultiQuoteId, vehicleInfo);
    }

    // 提交设备信息
    private void updateInsureDevice()
    {
        // Sends device and context data, including the optional cloud and provider values, then
        // continues to save.
        ZhanyeJSONMessageHandler saveHandler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateSave();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }
            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交设备信息...");
            }

        };

        // The shared config entry "insure_with_common_device" is sent as given; a missing or empty
        // value becomes "false".
        String insureDevice = ZZBConfig.getInstance().get(
                "insure_with_common_device");
        if (insureDevice == null || insureDevice.length() == 0)
        {
            insureDevice = "false";
        }

        // The device id is read from the current activity and sent with the quote.
        String imei = DeviceUtils.getDeviceID(mBaseActivity);

        // String.valueOf turns the boolean into "true" or "false" for the request.
        String isCopy = String.valueOf(mIsCopy);
        MultiQuoteRequest.getMultiQuoteRequest().insureDevice(mBaseActivity,
                saveHandler, mMultiQuoteId, insureDevice, imei,
                mCloudSearchCompany, mCloudLastInsureConfig,mProviderOrgJson,isCopy);
    }

    /**
     * Sends the contact person's details and continues to the owner step.
     */
    private void updateContactInfo()
    {

        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {
            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateOwnnerInfo();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交联系人信息...");
            }
        };

        AgentInfoBean.PersonInfo contacsInfo = mQuoteInputFragment
                .getContacsInfo();
        MultiQuoteRequest.getMultiQuoteRequest().contactsInfo(mBaseActivity,
                handler, mMultiQuoteId, contacsInfo);
    }

    /**
     * Sends mInsureConfig, the object checked in startRequest, and continues to the vehicle step.
     */
    private void updateInsureConfig()
    {
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateVehicleInfo();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交保险配置信息...");
            }

        };

        MultiQuoteRequest.getMultiQuoteRequest().insureConfig(mBaseActivity,
                handler, mMultiQuoteId, mInsureConfig);

    }

    /**
     * Sends the applicant's details from the fragment and continues to the contact step.
     */
    private void updateApplicantInfo()
    {
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateContactInfo();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交投保人信息...");
            }

        };
        AgentInfoBean.PersonInfo applicantInfo = mQuoteInputFragment.getApplicantInfo();
        MultiQuoteRequest.getMultiQuoteRequest().applicantInfo(mBaseActivity, handler,
                mMultiQuoteId, applicantInfo);
    }

    // 更新被保险人
    private void updateInsuredPerson()
    {
        // Fourth step: sends the insured person from the fragment, then continues to the applicant
        // step.
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {
            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateApplicantInfo();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交被保险人信息...");
            }
        };

        AgentInfoBean.PersonInfo insuredPerson = mQuoteInputFragment
                .getInsuredPerson();
        // The request method name starts with a capital letter and takes a single PersonInfo, not
        // a list.
        MultiQuoteRequest.getMultiQuoteRequest().InsuredPersonInfoList(
                mBaseActivity, handler, mMultiQuoteId, insuredPerson);
    }

    /**
     * Unbinds an album from the quote and then runs save and calc, skipping the earlier steps of
     * the chain.
     */
    public void unBindImage(String albumdId)
    {

        AsyncAbsHttpResponseHandler handler = new JSONMessageHandler()
        {

            @Override
            public void onSuccess(JSONObject response)
            {
                try
                {
                    // Both keys must exist, or a JSONException shows the unbind failure dialog;
                    // the STATUS value itself is only logged.
                    String isSuccess = response.getString("STATUS");
                    String MESSAGE = response.getString("MESSAGE");
                    if (isSuccess != null && MESSAGE != null)
                    {
                        Log.d(TAG, "解绑  " + isSuccess + "    " + MESSAGE);
                    }
                    // Save runs whatever STATUS says, as long as both keys could be read.
                    updateSave();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                    mBaseActivity.showDialog("解绑影像失败了");
                }
            }

            // Network or HTTP failure closes the waiting dialog and shows the content text
            // returned with the failure.
            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                Log.d(TAG, "onFailure" + content);

                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showDialog(content);
            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在处理影像信息中...");
            }
        };

        // The "eid" preference is read with a null default, so the request gets null when it was
        // never stored.
        String uuid = mBaseActivity.getAEPSharedPreferences().getString("eid",
                null);
        ImageRquest.getImageRquest().unBindImage(mBaseActivity, handler,
                mMultiQuoteId, albumdId, uuid, "multiInfo");
    }

    /**
     * First step of the chain: binds the account in mAccountId to the quote, then continues to the
     * insure address step on success.
     */
    public void bindingAgentWithMultiQuote()
    {
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateInsureAddress();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart()
            {
                super.onStart();
                // Opens the waiting dialog that later steps only update, tagged with TAG.
                mBaseActivity.showWaitingDialog("正在提交用户信息...", "", TAG);
            }
        };

        // Both ids were checked for null in startRequest before this call is reached.
        MultiQuoteRequest.getMultiQuoteRequest().binding(mBaseActivity, handler,
                mMultiQuoteId, mAccountId);
    }

    /**
     * Second step: sends mInsureAddress and continues to the insure date step on success.
     */
    public void updateInsureAddress()
    {
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
                mBaseActivity)
        {

            @Override
            public void onSuccessResponse(JSONObject response)
            {
                try
                {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess))
                    {
                        updateInsureDate();
                    }
                    else
                    {
                        HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
                        mBaseActivity.dismissWaitingDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart()
            {
                super.onStart();
                mBaseActivity.updateWaitingDialogMsg("正在提交投保地区信息...");
            }
        };

        MultiQuoteRequest.getMultiQuoteRequest().insureAddress(mBaseActivity,
                handler, mMultiQuoteId, mInsureAddress);

    }

    /**
     * Decides whether the taxpayer step runs: true only when the first item with code "VehicleTax"
     * has max pay equal to "1".
     */
    private boolean isNeedAddTaxPayer(InsureConfig insureConfig)
    {
        boolean needAddTaxpayer = false;
        // A null config or a null item list gives false, so the taxpayer step is skipped.
        if (insureConfig != null)
        {
            ArrayList<InsureConfig.EnsureItem> intemList = insureConfig.getEnsureItemList();
            if (intemList != null)
            {
                for (int i = 0; i < intemList.size(); i++)
                {
                    InsureConfig.EnsureItem item = intemList.get(i);
                    // The code comparison is case sensitive; for example, "vehicletax" does not
                    // match.
                    if (item.getCode().equals("VehicleTax"))
                    {
                        Log.d(TAG, "代缴车船税" + item.getMaxpay());
                        // Only the exact string "1" counts; for example, "0" or "2" leaves the
                        // result false.
                        if (item.getMaxpay().equals("1"))
                        {
                            needAddTaxpayer = true;
                        }
                        // The loop stops at the first VehicleTax item, so later items with the
                        // same code are never checked.
                        break;
                    }
                }
            }
        }

        return needAddTaxpayer;
    }

}
