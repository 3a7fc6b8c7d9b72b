/*
 * A button that, once tapped, fetches the enquiry details from the server, takes the provider id
 * and an issuing office from the reply, then opens DeliveryInfoActivity so the user can pick a
 * delivery method. When that activity returns OK, the button builds a DeliverInfo from the result
 * extras, may save it as JSON in ZZBConfig preferences, and posts it with a ModifyDeliveryInfo
 * command, reporting success through InsDeliveryModifyBtnListner.onResult. Separately,
 * initDelivery loads the provider's delivery methods and offices and may restore a saved default
 * DeliverInfo. The callbacks share mProviderId, mBusinessOffice, dirveryMenthod and deliverInfo,
 * and the hosting Context is cast to ZZBBaseActivity, AEPActivity and BaseActivity.
 */
package com.draberia.aep.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.insforms.InsLabel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.DeliveryMethod;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.quoteInsure.DeliveryInfoActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.AEPActivity;
import com.draberia.base.ICompForResult;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsDeliveryButton extends Button {

    private static final String TAG = InsDeliveryButton.class.getSimpleName();
    /**
     * The hosting context cast to ZZBBaseActivity. It supplies dialogs, toasts, the HTTP client
     * and the server URL for both enquiry and update requests.
     */
    ZZBBaseActivity mBaseActivity;
    /**
     * Receives onStart/onFinish around the provider request and onResult after a successful
     * delivery update; every call site checks it for null first.
     */
    InsDeliveryModifyBtnListner mListner;
    /**
     * Current delivery details. They are replaced by setDeliverInfo, by setDeliveryInfo after the
     * picker returns, or by reloadDelivery when a saved default matches; getDeliveryInfo reads
     * them.
     */
    DeliverInfo deliverInfo = null;
    /**
     * Method passed to the picker as its preselection and overwritten with whatever the picker
     * returns, including null.
     */
    DeliveryMethod dirveryMenthod;
    private String mProviderId;
    private String mEnquiryId;
    private BusinessOffice mBusinessOffice;
    private Context mContext;
    public static final String DEFAULT_DELIVERYINFO = "default_delivery_info";
    /**
     * Used two ways: as the ZZBConfig key holding the default method code, and as the result extra
     * that names the preference key to save the chosen DeliverInfo under.
     */
    public static final String DELIVERY_DEFAULT_TAG = "delivery_default_tag";
    /**
     * Default method code, read once in init; reloadDelivery does nothing while it is empty or
     * null.
     */
    private String mDefaultDelivery = null;

    /**
     * Both constructors store the context before init, because init casts it to ZZBBaseActivity
     * and would throw ClassCastException for any other Context.
     */
    public InsDeliveryButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public InsDeliveryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public InsDeliveryModifyBtnListner getListner() {
        return mListner;
    }

    public void setListner(InsDeliveryModifyBtnListner listner) {
        mListner = listner;
    }

    public void setProviderId(String providerId) {
        mProviderId = providerId;
    }

    /**
     * Sends the provider id as it stands, so setProviderId should be called first; the city code
     * is the "zone_id" value from ZZBConfig.
     */
    public void initDelivery() {
        String zoneid = ZZBConfig.getInstance().get("zone_id");
        requestDeliveryMethodAndOrganizationalUnit(mProviderId, zoneid);
    }

    public void setEnquiryId(String enquiryId) {
        mEnquiryId = enquiryId;
    }

    /**
     * A null argument clears deliverInfo but leaves the previous dirveryMenthod in place.
     */
    public void setDeliverInfo(DeliverInfo deliverInfo) {
        this.deliverInfo = deliverInfo;
        if (deliverInfo != null) {
            dirveryMenthod = deliverInfo.getDeliveryMethod();
        }
    }

    public void setBussinessOffice(BusinessOffice office) {
        mBusinessOffice = office;
    }

    private void init() {
        mBaseActivity = (ZZBBaseActivity) mContext;
        setText("修改配送方式");
        mDefaultDelivery = ZZBConfig.getInstance().get(DELIVERY_DEFAULT_TAG);
        // A tap does not open the picker directly: getEnquiryDetail reloads the enquiry first, and
        // its success handler calls startDeliveryInfo with the provider id and office taken from
        // the server.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEnquiryDetail(mEnquiryId);
            }
        });
    }

    /**
     * Opens the picker only when an issuing office is set and the provider id is non-empty;
     * otherwise it shows a toast and returns without starting anything.
     */
    private void startDeliveryInfo() {
        if (mBusinessOffice == null) {
            Toast.makeText(mContext, "出单网点不能为空，请重新选择!", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(mProviderId)) {
            Toast.makeText(mContext, "供应商ID不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(mContext, DeliveryInfoActivity.class);
        intent.putExtra("providerid", mProviderId);
        intent.putExtra("issuingNetworkPointId", mBusinessOffice.getId());
        if (dirveryMenthod != null) {
            intent.putExtra("dirvery_menthod", dirveryMenthod);
        }
        // The same office id goes out as both issuingNetworkPointId and userSelectedCode; the
        // second extra is added only when the id is non-null.
        String user_selected_code = mBusinessOffice.getId();
        if (user_selected_code != null) {
            intent.putExtra("userSelectedCode", user_selected_code);
        }
        // 默认选择出单网点
        intent.putExtra("default", mBusinessOffice);

        AEPActivity aepActivity = (AEPActivity) mContext;
        // The picker result arrives through AEPActivity.startForICompResult rather than
        // onActivityResult, so this callback runs only while that activity instance is alive.
        aepActivity.startForICompResult(intent, new ICompForResult() {

            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // The field is overwritten even when the picker returns no method;
                    // setDeliveryInfo runs only for a non-null method because it dereferences
                    // dirveryMenthod.
                    DeliveryMethod dirvery_menthod = (DeliveryMethod) data
                            .getSerializableExtra("dirvery_menthod");
                    dirveryMenthod = dirvery_menthod;
                    if (dirvery_menthod != null) {
                        setDeliveryInfo(data);
                    }
                    // When present, this extra is the preference key. The value saved is the JSON
                    // of the current deliverInfo, which is the older object when no method came
                    // back.
                    String defalut = data.getStringExtra(DELIVERY_DEFAULT_TAG);
                    if (!TextUtils.isEmpty(defalut)) {
                        //存储配送方式信息
                        DeliverInfo deliverInfo = getDeliveryInfo();
                        ZZBConfig config = ZZBConfig.getInstance();
                        config.putToPreference(defalut, JSON.toJSONString(deliverInfo));
                        Log.w(TAG, "@@##getDeliveryInfo save info!" + JSON.toJSONString(deliverInfo));
                    }
                    // Runs on every OK result, so the server gets an update even when the picker
                    // returned no method.
                    updateAddressInfo(deliverInfo);
                }
            }
        });
    }

    /**
     * Expects Code 0 and Body.PaymentofDairlyInfo.result holding deliveryMethodList and
     * organizationalUnitList. A missing key skips that part silently, and a JSONException is only
     * printed, so no reload takes place.
     */
    private void parseDeliveryMethodAndOrganizationalUnit(JSONObject response) {
        try {
            int code = response.getInt("Code");
            if (code == 0) {
                JSONObject bodyObj = response.getJSONObject("Body");
                if (bodyObj.has("PaymentofDairlyInfo")) {
                    JSONObject obj = bodyObj.getJSONObject("PaymentofDairlyInfo");
                    if (obj.has("result")) {
                        JSONObject resultObj = obj.getJSONObject("result");
                        Log.d(TAG, "配送方式和网点数据:" + resultObj.toString());
                        List<DeliveryMethod> deliveryMethodList = null;
                        JSONArray deliveryMethodArray = null;
                        if (resultObj.has("deliveryMethodList")) {
                            deliveryMethodArray = resultObj.getJSONArray("deliveryMethodList");
                            Log.i(TAG, deliveryMethodArray.toString());
                            deliveryMethodList = com.alibaba.fastjson.JSONObject.parseArray(deliveryMethodArray.toString(), DeliveryMethod.class);
                        }
                        List<BusinessOffice> bos = new ArrayList<BusinessOffice>();
                        // The current issuing office is placed first, and server offices with the
                        // same id are skipped below, so the list never holds that office twice.
                        // mBusinessOffice is only added when it is set.
                        if (mBusinessOffice != null) {
                            bos.add(mBusinessOffice);
                        }
                        if (resultObj.has("organizationalUnitList")) {
                            List<BusinessOffice> parsedBos = null;
                            Log.d(TAG, "@@##远程打单网点：" + resultObj.getString("organizationalUnitList").toString());
                            // First attempt reads the offices as a flat array of objects; a parse
                            // failure is logged and parsedBos stays null.
                            try {
                                parsedBos = com.alibaba.fastjson.JSONArray.parseArray(resultObj.getString("organizationalUnitList").toString(), BusinessOffice.class);
                            }catch (Exception e){
                                Log.e(TAG, e.getLocalizedMessage());
                            }
                            // Fallback for a nested shape: the first element of the outer array is
                            // taken as the office array, for example [[{office},{office}]] yields
                            // those two offices.
                            if (parsedBos == null) {
                                try {
                                    JSONArray nullArray = resultObj.getJSONArray("organizationalUnitList").getJSONArray(0);
                                    parsedBos = com.alibaba.fastjson.JSONArray.parseArray(nullArray.toString(), BusinessOffice.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (parsedBos != null && parsedBos.size() > 0) {
                                for (BusinessOffice b : parsedBos) {
                                    if (mBusinessOffice == null || !b.getId().equals(mBusinessOffice.getId()))
                                        bos.add(b);
                                }
                            }
                        }
                        reloadDelivery(deliveryMethodList, bos);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a saved default only when its code is among the offered methods. For example, with
     * mDefaultDelivery "SelfTake" and a list containing code "SelfTake", the JSON stored under
     * "SelfTake" is parsed; any other matching code is accepted as soon as it parses to non-null.
     */
    private void reloadDelivery(List<DeliveryMethod> deliveryMethodList, List<BusinessOffice> bos) {
        if (deliveryMethodList == null || deliveryMethodList.isEmpty() || TextUtils.isEmpty(mDefaultDelivery))
            return;
        int i = 0;
        boolean isExist = false;
        for (i = 0; i < deliveryMethodList.size(); i++) {
            if (mDefaultDelivery.equals(deliveryMethodList.get(i).getCode())) {
                isExist = true;
                break;
            }
        }
        DeliverInfo deliverInfo = null;
        if (isExist) {
            ZZBConfig config = ZZBConfig.getInstance();
            // The saved DeliverInfo is looked up with the method code itself as the preference
            // key.
            String result = config.get(mDefaultDelivery);
            deliverInfo = com.alibaba.fastjson.JSONObject.parseObject(result, DeliverInfo.class);
        }
        if (deliverInfo != null) {
            boolean isOrgExists = false;
            // For SelfTake the saved shipping code must equal the id of one of the offices in bos,
            // the current office included. If none matches, deliverInfo keeps its old value and
            // the method returns early.
            if (mDefaultDelivery.equals("SelfTake") && bos != null) {
                for (i = 0; i < bos.size(); i++) {
                    String id = bos.get(i).getId();
                    if (id.equals(deliverInfo.getDeliveryMethod().getShippingCode())) {
                        isOrgExists = true;
                        break;
                    }
                }
                if (isOrgExists) {
                    this.deliverInfo = deliverInfo;
                }
                return;
            }
            this.deliverInfo = deliverInfo;
        }
    }

    /**
     * The handler forwards start and finish to the listener. A null response shows a toast, and a
     * failure is only logged, with no message for the user.
     */
    private void requestDeliveryMethodAndOrganizationalUnit(String providerId, String cityCode) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        parseDeliveryMethodAndOrganizationalUnit(response);
                    } else {
                        Toast.makeText(mContext, "请求数据失败!", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (mListner != null) {
                    mListner.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (mListner != null) {
                    mListner.onFinish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
            }
        };

        ProviderRequest.getInstance().Provider((BaseActivity) mContext,
                handler, providerId, cityCode);
    }

    private void setInsDiveryInfo(InsLabel insLabel, Intent intent) {
        String dirvery_desc = insLabel.getString("dirvery_desc");
        if (dirvery_desc != null || !"".equals(dirvery_desc)) {
            intent.putExtra("dirvery_username", dirvery_desc);
        }
        String dirvery_username = insLabel.getString("dirvery_username");
        if (dirvery_username != null || !"".equals(dirvery_username)) {
            intent.putExtra("dirvery_username", dirvery_username);
        }
        String dirvery_userphone = insLabel.getString("dirvery_userphone");
        if (dirvery_userphone != null || !"".equals(dirvery_userphone)) {
            intent.putExtra("dirvery_userphone", dirvery_userphone);
        }
        String dirvery_userpostcode = insLabel
                .getString("dirvery_userpostcode");
        if (dirvery_userpostcode != null || !"".equals(dirvery_userpostcode)) {
            intent.putExtra("dirvery_userpostcode", dirvery_userpostcode);
        }
        String dirvery_extraaddress = insLabel
                .getString("dirvery_extraaddress");
        if (dirvery_extraaddress != null || !"".equals(dirvery_extraaddress)) {
            intent.putExtra("dirvery_extraaddress", dirvery_extraaddress);
        }
        String dirvery_extrainfo = insLabel.getString("dirvery_extrainfo");
        if (dirvery_extrainfo != null || !"".equals(dirvery_extrainfo)) {
            intent.putExtra("dirvery_extrainfo", dirvery_extrainfo);
        }

    }

    /**
     * Needs dirveryMenthod to be non-null, which the picker callback checks. Office id and name
     * from the result override the method's shipping code and name, and a new DeliverInfo replaces
     * the previous one.
     */
    private void setDeliveryInfo(Intent data) {
        String comdCode = data.getStringExtra("dirvery_org_id");
        String comName = data.getStringExtra("dirvery_org_name");
        if (comdCode != null) {
            dirveryMenthod.setShippingCode(comdCode);
        }
        if (comName != null) {
            dirveryMenthod.setShippingName(comName);
        }

        deliverInfo = new DeliverInfo();
        deliverInfo.setDeliveryMethod(dirveryMenthod);

        String dirvery_username = data.getStringExtra("dirvery_username");
        if (!TextUtils.isEmpty(dirvery_username)) {
            deliverInfo.setPersonName(dirvery_username);
        } else {
            // Fallbacks when the picker sends no contact: the name comes from the "full_name"
            // config value and the mobile from ZZBConfig.getUseMobile.
            String name = ZZBConfig.getInstance().get("full_name");
            deliverInfo.setPersonName(name);
        }
        String dirvery_userphone = data.getStringExtra("dirvery_userphone");
        if (!TextUtils.isEmpty(dirvery_userphone)) {
            deliverInfo.setReceiveMobile(dirvery_userphone);
        } else {
            deliverInfo.setReceiveMobile(ZZBConfig.getInstance().getUseMobile());
        }

        String dirvery_userpostcode = data
                .getStringExtra("dirvery_userpostcode");
        if (!TextUtils.isEmpty(dirvery_userpostcode)) {
            deliverInfo.setReceivePostcode(dirvery_userpostcode);
        } else {
            // A single space, not empty, so TextUtils.isEmpty(" ") is false and updateAddressInfo
            // still sends receivePostcode as " ".
            deliverInfo.setReceivePostcode(" ");
        }

        String dirvery_extraaddress = data
                .getStringExtra("dirvery_extraaddress");
        // Address and remark are set only when the extra exists; an empty string is kept as is,
        // unlike the checks above.
        if (dirvery_extraaddress != null) {
            deliverInfo.setReceiveAddress(dirvery_extraaddress);
        }

        String dirvery_extrainfo = data.getStringExtra("dirvery_extrainfo");
        if (dirvery_extrainfo != null) {
            deliverInfo.setRemark(dirvery_extrainfo);
        }
        String jsonString = JSON.toJSONString(deliverInfo);
        Log.w(TAG,"@@##the deliver info is " + jsonString);
    }

    /**
     * May return null until a DeliverInfo is set, chosen or restored.
     */
    public DeliverInfo getDeliveryInfo() {
        return deliverInfo;
    }

    /**
     * Posts the given DeliverInfo for mEnquiryId. Only Code 0 with Body.Success equal to "true"
     * calls the listener's onResult with that same object; other replies show the Success text as
     * a toast or the Text field in a dialog.
     */
    public void updateAddressInfo(final DeliverInfo deliverInfo) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // A null response is ignored, and no dialog is dismissed on this path.
                if (response != null) {
                    try {
                        int code = response.getInt("Code");
                        if (code == 0) {
                            JSONObject body = response.getJSONObject("Body");
                            String isSuccess = body.getString("Success");
                            if ("true".equals(isSuccess)) {
                                if (mListner != null) {
                                    mListner.onResult(deliverInfo);
                                }
                            } else {
                                mBaseActivity.showToast(isSuccess);
                                mBaseActivity.dismissWaitingDialog();
                            }

                        } else {
                            mBaseActivity.showDialog(response.getString("Text"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Changes the text of the waiting dialog; dismissal happens only on failure or a
                // non-"true" Success.
                mBaseActivity.updateWaitingDialogMsg("正在更新配送地址");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showError(content);
            }
        };
        // 网络请求
        try {
            // The request has three parts: MSM_HEADER with the command fields, XML holding the
            // deliveryInfo object, and MSM_PARAM carrying enquiryId, the XML text as content, and
            // mode.
            RequestParams request = RequestParamBuilder.getRequestParams();
            ParamLine header = new ParamLine("MSM_HEADER");
            header.putExtraParam("CmdType", "FHBX");
            header.putExtraParam("CmdModule", "QUOTE");
            header.putExtraParam("CmdId", "ModifyDeliveryInfo");
            header.putExtraParam("CmdVer", "100");
            header.putExtraParam("ToKen", "test");
            request.put(header.getKey(), header.getNameValuePairValue());
            // 内容
            ParamLine paramXml = new ParamLine("XML");
            JSONObject jsonObject = paramXml.getJSONObject();

            JSONObject param = new JSONObject();

            // With a null deliverInfo the request is still sent, only without a deliveryInfo
            // entry.
            if (deliverInfo != null) {
                DeliveryMethod deliveryMethod = deliverInfo.getDeliveryMethod();
                try {
                    // Android's JSONObject.put with a null value removes the key, so null fields
                    // such as a missing remark are left out of the payload instead of being sent
                    // as null.
                    param.put("personName", deliverInfo.getPersonName());
                    param.put("receiveAddress", deliverInfo.getReceiveAddress());
                    param.put("receiveMobile", deliverInfo.getReceiveMobile());

                    String postCode = deliverInfo.getReceivePostcode();
                    if (!TextUtils.isEmpty(postCode)) {
                        param.put("receivePostcode", postCode);
                    }
                    param.put("remark", deliverInfo.getRemark());
                    // Method fields are added only when a method is attached; shipping code and
                    // name are also skipped when null.
                    if (deliveryMethod != null) {
                        param.put("code", deliveryMethod.getCode());
                        param.put("formDelivery", deliveryMethod.getFromDelivery());
                        param.put("deliveryFreight", deliveryMethod.getDeliveryFreight());
                        param.put("deliveryCost", deliveryMethod.getDeliveryCost());
                        if (deliveryMethod.getShippingCode() != null) {
                            param.put("shippingCode", deliveryMethod.getShippingCode());
                        }
                        if (deliveryMethod.getShippingName() != null) {
                            param.put("shippingName", deliveryMethod.getShippingName());
                        }
                    }
                    jsonObject.put("deliveryInfo", param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ParamLine paramL = new ParamLine("MSM_PARAM");
            // The XML text is read only after the deliveryInfo entry has been put into jsonObject,
            // and it then becomes the MSM_PARAM content.
            String requsetParam = paramXml.getXMLValue();
            Log.v("request_data", requsetParam);

            paramL.putExtraParam("enquiryId", mEnquiryId);
            paramL.putExtraParam("content", requsetParam);
            paramL.putExtraParam("mode", "3");

            request.put(paramL.getKey(), paramL.getNameValuePairValue());

            // The post is tagged with TAG, and the reply goes to the handler above.
            mBaseActivity.getAsyncHttpClient().post(TAG, mBaseActivity.getServerURL(),
                    request, handler);

        } catch (Exception e) {
            // An exception while building the request is only printed, so no handler callback runs
            // and the listener is not told.
            e.printStackTrace();
        }
    }

    /**
     * 车险报价单获取（获取详情）
     */
    private void getEnquiryDetail(String enquiryId) {
        // Cast again from the context, the same as in init, before the handler uses it.
        mBaseActivity = (ZZBBaseActivity) mContext;
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    Log.d(TAG, "@@##getEnquiryDetail:" + response.toString());
                    int code = response.getInt("Code");
                    if (code == 0) {
                        JSONObject body = response.getJSONObject("Body");
                        if (body.has("Quote")) {
                            JSONObject quoteJSON = body.optJSONObject("Quote");
                            if (quoteJSON.has("vehicleEnquiry")) {
                                JSONObject vehicleEnquiryJSON = quoteJSON.optJSONObject("vehicleEnquiry");
                                if (vehicleEnquiryJSON.has("providerId")) {
                                    // A provider id in the reply replaces the one given to
                                    // setProviderId; if the key is absent, the earlier value is
                                    // kept.
                                    mProviderId = vehicleEnquiryJSON.optString("providerId");
                                }
                                JSONObject quoteInfoObj = vehicleEnquiryJSON.getJSONObject("quoteInfo");
                                JSONArrayFixedUtils.fixQuoteInfo(quoteInfoObj);
                                String quoteInfoStr = quoteInfoObj.toString();
                                MultiQuoteInfo mQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(quoteInfoStr, MultiQuoteInfo.class);
                                // If the office lookup throws, mBusinessOffice keeps its earlier
                                // value; when that is null, startDeliveryInfo shows the toast for
                                // a missing office.
                                try {
                                    mBusinessOffice = mQuoteInfo.getAgencyOrg().getOrgUnit("5");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The picker opens only when Quote contains vehicleEnquiry. A
                                // Quote without it ends with the waiting dialog dismissed in
                                // onFinish and nothing shown.
                                startDeliveryInfo();
                            }
                        } else {
                            mBaseActivity.showDialog(response.optString("Text"));
                        }
                    } else {
                        mBaseActivity.showDialog(response.getString("Text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON error while reading the reply, including a missing quoteInfo, ends
                    // with a generic retry dialog.
                    mBaseActivity.showDialog("数据请求失败，请重新尝试");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mBaseActivity.showDialog(content);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mBaseActivity.dismissWaitingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                mBaseActivity.showWaitingDialog("正在请求单方详情......", null, TAG);
            }
        };

        // With a null enquiryId no request is sent, so the tap has no visible effect.
        if (enquiryId != null) {
            RequestParams request = RequestParamBuilder.getRequestParams();
            ParamLine header = new ParamLine("MSM_HEADER");
            header.putExtraParam("CmdType", "FHBX");
            header.putExtraParam("CmdModule", "QUOTE");
            header.putExtraParam("CmdId", "Get");
            header.putExtraParam("CmdVer", "100");
            header.putExtraParam("ToKen", " ");
            request.put(header.getKey(), header.getNameValuePairValue());

            ParamLine param = new ParamLine("MSM_PARAM");
            param.putExtraParam("enquiryId", enquiryId);
            request.put(param.getKey(), param.getNameValuePairValue());
            mBaseActivity.getAsyncHttpClient().post(TAG, mBaseActivity.getServerURL(), request, handler);
        }
    }

    /**
     * Hosts implement this to follow the button: onStart and onFinish are raised only around the
     * provider request, and onResult only after a successful delivery update.
     */
    public interface InsDeliveryModifyBtnListner {
        void onResult(DeliverInfo info);

        void onStart();

        void onFinish();

    }

}
