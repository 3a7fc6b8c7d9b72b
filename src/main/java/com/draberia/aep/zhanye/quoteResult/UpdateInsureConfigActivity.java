/*
 * Lets the user edit the insurance coverage and vehicle purchase price of an existing enquiry,
 * then submits the changes and refreshes the cached enquiry. On each resume the enquiry JSON is
 * taken from the application object cache keyed by the enquiry id, or fetched with
 * QuoteRequest.Get, and is parsed into the configuration fragment. The submit button validates the
 * input, classifies how the coverage kind changed, and may upload a changed purchase price before
 * the configuration itself. A successful configuration upload is chained through a recalculation
 * request and a re-fetch that stores the fresh enquiry back in the cache. Finally the activity
 * either finishes or opens the preliminary quote screen.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.ui.PromptDialog;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.VehiclePrice;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.fragment.InsureConfigFragment2;
import com.draberia.aep.fragment.ModifyInsureDateFragment;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.util.DocTool;
import com.draberia.aep.util.InsureConfigSchemeHelper2;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.QuoteBaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.AEPApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toasts, dialogs, the waiting dialog, mZoneId and getAEPSharedPreferences are inherited from
 * QuoteBaseActivity, not declared here. A ViewFlipper holds two pages: first the coverage editor,
 * then the insurance-date editor that is reached only when the kind of coverage changes.
 */
public class UpdateInsureConfigActivity extends QuoteBaseActivity {

    private static final String TAG = "UpdateInsureConfigActivity";

    /**
     * Codes returned by checkQuoteType, naming the old and new coverage mix (compulsory traffic
     * only, commercial only, or both). nextPager treats only values above zero as a change of
     * kind, so this code and the -1 "no match" result both skip the date page.
     */
    public static final int Muti2Muti = 0;

    public static final int SingleTraffic2Bussi = 1;

    public static final int SingleBussi2Traffic = 2;

    public static final int SingleTraffic2Muti = 3;

    public static final int SingleBussi2Muti = 4;

    /**
     * Intent extra key for the enquiry id read in onCreate.
     */
    public static final String EXTRA_ENQUIRY_ID = "enquiryId";

    /**
     * Intent extra key for the enquiry status code read in onCreate.
     */
    public static final String EXTRA_STATE = "status";

    /**
     * Used as the key into the AEPApplication object cache, as the suffix of the "muddy"
     * preference key, and as the id for every request.
     */
    private String mEnquiryId;

    /**
     * Compared with "CalcSuccess" after the configuration upload succeeds.
     */
    private String mEnquiryStatusCode;

    /**
     * Written by commitConfigChanged before onClickCommit runs, and read by nextPager, so a submit
     * always classifies the change before paging.
     */
    private int mQuoteType;

    // UI
    InsureConfigFragment2 mInsureConfigFragment;

    ModifyInsureDateFragment mModifyInsureDateFragment;

    InsureConfigSchemeHelper2 mInsureConfigSchemeHelper;

    VehiclePrice mVehiclePrice;

    PromptDialog mPromptDialog;

    /**
     * True unless checkMuddy finds that the loaded configuration buys both compulsory and
     * commercial cover.
     */
    boolean isCanChangeMuddy = false;

    /**
     * Set to true only by the confirm dialog's positive button. updateApplicationCache reads it to
     * choose between opening the preliminary quote screen and finishing.
     */
    boolean isUserDoMuddyChanged = false;

    /**
     * Set to true by checkMuddy when an item counts as compulsory or commercial cover. Because
     * they are fields, they keep their values across calls.
     */
    boolean buyVehicle = false;
    boolean buyBusi = false;

    /**
     * The submit handler tells the two pages apart by whether the configuration fragment is
     * visible.
     */
    ViewFlipper mViewFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up the views and fragments by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_insureconfig_ui);
        mEnquiryId = getIntent().getStringExtra(EXTRA_ENQUIRY_ID);
        mEnquiryStatusCode = getIntent().getStringExtra(EXTRA_STATE);

        // Binds the views and fragments. The configuration itself is loaded later, in onResume,
        // once the fragments are attached.
        initView();
        isUserDoMuddyChanged = false;

    }

    /**
     * Runs on every resume, so returning to this screen re-reads the cache, which
     * updateApplicationCache may have refreshed.
     */
    private void initInsureConfig() {
        AEPApplication mAepApplication = (AEPApplication) getApplication();
        // The cache holds the vehicleEnquiry JSON object of this enquiry. A miss falls back to a
        // network fetch that parses the response but does not store it.
        JSONObject vehicleEnquiryObj = (JSONObject) mAepApplication.getObject(mEnquiryId);
        if (vehicleEnquiryObj != null) {
            setInsuerConfigValue(vehicleEnquiryObj);
        } else {
            requestInitInsureConfig(mEnquiryId);
        }
    }

    /**
     * Fills the vehicle price before the configuration. Any exception, including a
     * NumberFormatException thrown out of getVehiclePrice, is caught here and skips the rest of
     * the filling.
     */
    private void setInsuerConfigValue(JSONObject vehicleEnquiryObj) {
        if (vehicleEnquiryObj != null) {
            try {
                mVehiclePrice = getVehiclePrice(vehicleEnquiryObj);
                if (mVehiclePrice != null) {
                    mInsureConfigFragment.backToVehiclePrice(mVehiclePrice);
                }

                JSONObject insureConfigObj = getInsureConfigJSONObj(vehicleEnquiryObj);
                if (insureConfigObj != null) {
                    // The org.json object is serialized to a string and parsed again with fastjson
                    // to bind it to the InsureConfig bean.
                    InsureConfig insureConfig = com.alibaba.fastjson.JSONObject.parseObject(insureConfigObj.toString(),
                            InsureConfig.class);
                    mInsureConfigFragment.backToInsureConfig(insureConfig);
                    // Classifies the items that the loaded configuration buys.
                    isCanChangeMuddy = checkMuddy(insureConfig.getInsureItems().getRow());
                    // Adds a "temporary scheme" entry, keyed "temp", to the fragment's scheme
                    // spinner so that the loaded configuration can be selected.
                    mInsureConfigFragment.addSpecifyInsureConfigToSpinner("临时方案", "temp");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when the rows buy both compulsory and commercial cover. Matching is by
     * exact string, so a compulsory row counts only when its maxpay is "1.0"; a "1" falls to the
     * commercial branch. Example: VehicleCompulsoryIns with "1.0" plus another row with "50000"
     * sets both flags and gives false. VehicleTax rows and rows whose maxpay is "0" or "0.0" set
     * nothing.
     */
    public boolean checkMuddy(ArrayList<InsureConfig.EnsureItem> ensureLists) {
        boolean result = true;
        for (InsureConfig.EnsureItem ensureItem : ensureLists) {
            String trafficMaxPay = ensureItem.getMaxpay();
            String trafficCode = ensureItem.getCode();
            if ("VehicleTax".equals(trafficCode)) {
                // vehicle tax counts neither as compulsory nor as commercial insurance
            } else if ("VehicleCompulsoryIns".equals(trafficCode) && "1.0".equals(trafficMaxPay)) {
                buyVehicle = true;
            } else {
                if ("0".equals(trafficMaxPay) || "0.0".equals(trafficMaxPay)) {
                } else {
                    buyBusi = true;
                }
            }
        }

        if (buyVehicle && buyBusi) {
            result = false;
        }
        return result;
    }

    /**
     * Returns quoteInfo.insureConfig, with the enquiry-level "attrs" object copied into it under
     * "attrs". The put writes into the nested object held by vehicleEnquiryObj, so a cached
     * enquiry is changed in place. Returns null when insureConfig is absent or when quoteInfo is
     * missing or not an object.
     */
    public JSONObject getInsureConfigJSONObj(JSONObject vehicleEnquiryObj) {
        try {
            JSONObject quoteInfoObj = vehicleEnquiryObj.getJSONObject("quoteInfo");
            if (quoteInfoObj.has("insureConfig")) {
                JSONObject jsonObject = quoteInfoObj.getJSONObject("insureConfig");
                if (vehicleEnquiryObj.has("attrs")){
                    JSONObject resultObj = vehicleEnquiryObj.getJSONObject("attrs");
                    jsonObject.put("attrs",resultObj);
                }
                return jsonObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解析VehiclePrice和isFloatPriceUnlimited
     */
    public VehiclePrice getVehiclePrice(JSONObject vehicleEnquiryObj) {
        // Never returns null: each missing key leaves the bean's default. A JSONException stops
        // the parse and returns whatever has been set so far. A non-numeric maxpay in the fallback
        // below raises a NumberFormatException that is not caught here.
        VehiclePrice vehiclePrice = new VehiclePrice();

        try {
            JSONObject quoteInfoObj = vehicleEnquiryObj.getJSONObject("quoteInfo");
            if (quoteInfoObj.has("vehicleInfo")) {
                JSONObject vehicleInfoObj = quoteInfoObj.getJSONObject("vehicleInfo");
                if (vehicleInfoObj.has("minReplacementValue")) {
                    String minReplacementValue = vehicleInfoObj.getString("minReplacementValue");
                    // Values are parsed as float and truncated toward zero, so "123456.78" becomes
                    // 123456. A blank or non-numeric string leaves the minimum unset.
                    try {
                        float price = Float.parseFloat(minReplacementValue);
                        vehiclePrice.setMinReplacementValue((int) price);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if (vehicleInfoObj.has("rulePriceProvideType")) {
                    vehiclePrice.setRulePriceProvideType(vehicleInfoObj.getString("rulePriceProvideType"));
                }

                // Parsed and truncated in the same way as the minimum, for example "200000.9"
                // becomes 200000. inVechiPriceRightRange reads both bounds.
                if (vehicleInfoObj.has("maxReplacementValue")) {
                    String maxReplacementValue = vehicleInfoObj.getString("maxReplacementValue");
                    try {
                        float price = Float.parseFloat(maxReplacementValue);
                        vehiclePrice.setMaxReplacementValue((int) price);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if (vehicleInfoObj.has("newVehicleFlag")) {
                    String newVehicleFlag = vehicleInfoObj.getString("newVehicleFlag");
                    // The raw flag string is passed through DocTool.returnString before it is
                    // stored.
                    vehiclePrice.setNewVehicleFlag(DocTool.returnString(newVehicleFlag));
                }

                if (vehicleInfoObj.has("vehicleModelInfo")) {
                    JSONObject vehicleModelInfoObj = vehicleInfoObj.getJSONObject("vehicleModelInfo");
                    // optString is used here, while getString is used elsewhere; the key is
                    // already known to be present.
                    if (vehicleModelInfoObj.has("depreciationPrice")) {
                        vehiclePrice.setDepreciationPrice(vehicleModelInfoObj.optString("depreciationPrice"));
                    }

                    // userReplacementValue is read only when vehicleModelInfo is present, even
                    // though it sits on vehicleInfo. A value of zero or less, or a non-numeric
                    // one, falls back to the maxpay of the first insure item row. That fallback
                    // is stored as replacementValue, and only when it is positive.
                    if (vehicleInfoObj.has("userReplacementValue")) {
                        String userReplacementValue = vehicleInfoObj.getString("userReplacementValue");
                        float price = 0;
                        try {
                            price = Float.parseFloat(userReplacementValue);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (price > 0) {
                            vehiclePrice.setUserReplacementValue((int) price);
                        } else {
                            if (quoteInfoObj.has("insureConfig")) {
                                JSONObject insureConfigObj = quoteInfoObj.getJSONObject("insureConfig");

                                if (insureConfigObj.has("insureItems")) {
                                    JSONObject insureItemsObj = insureConfigObj.getJSONObject("insureItems");

                                    if (insureItemsObj.has("row")) {
                                        JSONObject resultRowObj;
                                        Object rowObj = insureItemsObj.get("row");

                                        // "row" may be a JSON array or a single object. For an
                                        // array, element 0 is used. Example: maxpay "80000.5"
                                        // stores a replacementValue of 80000, while "0" stores
                                        // nothing.
                                        if (rowObj instanceof JSONArray) {
                                            JSONArray rowArr = insureItemsObj.getJSONArray("row");
                                            resultRowObj = rowArr.getJSONObject(0);
                                        } else {
                                            resultRowObj = insureItemsObj.getJSONObject("row");
                                        }

                                        String maxPay = resultRowObj.getString("maxpay");
                                        float price1 = Float.parseFloat(maxPay);
                                        if (price1 > 0) {
                                            vehiclePrice.setReplacementValue((int) price1);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            // These attrs come from quoteInfo, unlike the enquiry-level attrs that
            // getInsureConfigJSONObj copies. A row without "key" or "value" throws a
            // JSONException, which ends the parse.
            if (quoteInfoObj.has("attrs")) {
                JSONObject jsonObject = quoteInfoObj.optJSONObject("attrs");
                if (jsonObject.has("row")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("row");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        Log.w(TAG,"@@##attrs item:"+ item.toString());
                        String key = item.getString("key");
                        String value = item.getString("value");

                        if ("ruleItem.isFloatPriceUnlimited".equals(key)) {
                            Log.w(TAG,"@@##isFloatPriceUnlimited item:" + item.toString());
                            try {
                                // parseBoolean does not throw. It gives true only for "true" in
                                // any letter case and false for anything else, including null.
                                boolean boolValue = Boolean.parseBoolean(value);
                                vehiclePrice.setFloatPriceUnlimited(boolValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vehiclePrice;
    }

    private void initView() {

        // Both pages live in this flipper. showNext in nextPager moves from the coverage page to
        // the date page.
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // Falls back to an empty zone id when the preference is unset.
        mZoneId = getAEPSharedPreferences().getString("zone_id", "");
        Button btn_reqVehice = (Button) findViewById(R.id.btn_submit);
        btn_reqVehice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commitConfigChanged();
            }
        });

        initHeadInfo();

        // Both fragments are static ones in the layout, found by id. Later code dereferences them
        // without null checks.
        mModifyInsureDateFragment = (ModifyInsureDateFragment) getFragmentManager().findFragmentById(
                R.id.modify_insure_date_fragment);
        mInsureConfigFragment = (InsureConfigFragment2) getFragmentManager().findFragmentById(
                R.id.l_quote_insureconfig_fragment);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Taken here, after the fragment exists and before onResume loads the configuration into
        // it.
        mInsureConfigSchemeHelper = mInsureConfigFragment.getInsureConfigSchemeHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initInsureConfig();
    }

    /**
     * Maps old and new coverage flags (commercial, compulsory traffic) to a quote type. Example:
     * old traffic only and new both gives SingleTraffic2Muti (3). Old both and new traffic only
     * matches no branch and gives -1, as does any combination where the new selection is neither
     * kind.
     */
    public int checkQuoteType(boolean oldBussi, boolean oldTraffic, boolean newBussi, boolean newTraffic) {
        int type = -1;
        if (!oldBussi && oldTraffic && newBussi && !newTraffic) {
            type = SingleTraffic2Bussi;
        } else if (oldBussi && !oldTraffic && !newBussi && newTraffic) {
            type = SingleBussi2Traffic;
        } else if (!oldBussi && oldTraffic) {
            if (newBussi && newTraffic) {
                type = SingleTraffic2Muti;
            }
        } else if (oldBussi && !oldTraffic) {
            if (newBussi && newTraffic) {
                type = SingleBussi2Muti;
            }
        } else if (oldBussi && oldTraffic) {
            if (newBussi && newTraffic) {
                type = Muti2Muti;
            }
        }
        Log.w(TAG, "@@##quote type :" + type);
        return type;
    }

    private void commitConfigChanged() {
        // A visible configuration fragment means the user is still on the first page. Otherwise
        // the date page is showing.
        if (mInsureConfigFragment.isVisible()) {
            try {
                InsureConfig insureConfig = mInsureConfigFragment.getInsureConfig();
                ArrayList<InsureConfig.EnsureItem> ensureItemList = insureConfig.ensureItemList;

                ZZBConfig config = ZZBConfig.getInstance();
                // The old flags describe the configuration as loaded, and the new ones the user's
                // current selection. Both feed checkQuoteType.
                boolean isOldBussinessInsure = mInsureConfigFragment.isOldBussinessInsure();
                boolean isOldTrafficInsure = mInsureConfigFragment.isOldVehicleCompulsoryIns();
                Log.w(TAG, "@@##isbussiness istraffic :" + isOldBussinessInsure + " " + isOldTrafficInsure);

                RetCheckMsg checkMsg = mInsureConfigFragment.getCheckMsg();


                boolean isNewBussinessInsure = mInsureConfigFragment.isBussinessInsure();
                boolean isNewTrafficInsure = mInsureConfigFragment.isVehicleCompulsoryIns();
                Log.w(TAG, "@@##isbussiness istraffic 2 :" + isNewBussinessInsure + " " + isNewTrafficInsure);

                // A return code of 0 means the fragment's input passed validation. Otherwise its
                // message is shown and nothing is sent.
                if (checkMsg.getRetCode() == 0) {
                    mQuoteType = checkQuoteType(isOldBussinessInsure, isOldTrafficInsure, isNewBussinessInsure, isNewTrafficInsure);
                    Log.w("EnquiryAdapter", "@@##EnquiryAdapter muddy update:" + mEnquiryId);
                    // Submission continues only when the preference "muddy" plus the enquiry id
                    // holds exactly "true". Any other value, including an unset one, shows a
                    // blocking dialog saying the item cannot be changed while the insurer's system
                    // is processing.
                    if (!"true".equals(config.getStringFromPrefercence("muddy" + mEnquiryId))) {
                        showDialog("正与保险公司系统交互中，无法修改此项。如需修改，请联系当地业管人员或拨打我们的服务热线4000-000-000。");
                    } else {
                        onClickCommit();
                    }

                } else {
                    showToast(checkMsg.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Date page: once the dates validate, they are written into the configuration from the
            // first page, and the combined configuration is uploaded.
            RetCheckMsg msg = mModifyInsureDateFragment.getRetCheckMsg();
            if (msg.getRetCode() == 0) {// 时间框输入符合条件
                InsureConfig insureConfig = mInsureConfigFragment.getInsureConfig();
                mModifyInsureDateFragment.setInsureConfigDate(insureConfig);
                updateInsureConfig(mEnquiryId, insureConfig);
            } else {
                showToast(msg.getMsg());
            }
        }
    }

    /**
     * Sets the title to "modify insurance configuration" and hands this activity to the header
     * fragment.
     */
    private void initHeadInfo() {

        HeaderFragment header = (HeaderFragment) getFragmentManager().findFragmentById(R.id.fm_header_fragment);
        header.setTitle("修改保险配置信息");
        header.setHeaderInfo(this);
    }

    /**
     * Checks the fragment again. The price step is skipped when no price was loaded, when the
     * price may float without limit, or when the fragment has no vehicle price. Otherwise the
     * edited price replaces mVehiclePrice, must pass isRightVehiclePrice, and is uploaded only if
     * it changed. An unchanged valid price goes straight to nextPager. Any exception shows a
     * "submit failed" toast.
     */
    private void onClickCommit() {
        try {
            RetCheckMsg checkMsg = mInsureConfigFragment.getCheckMsg();
            if (checkMsg.getRetCode() != 0) {
                showToast(checkMsg.getMsg());
            } else {

                if (mVehiclePrice == null || mVehiclePrice.isFloatPriceUnlimited() || !mInsureConfigFragment.isHaveVehiclePrice()) {
                    nextPager();
                } else {
                    mVehiclePrice = mInsureConfigFragment.getVehichlePrice();
                    RetCheckMsg checkMsg1 = isRightVehiclePrice(mVehiclePrice);
                    if (checkMsg1.getRetCode() != 0) {
                        showToast(checkMsg1.getMsg());
                    } else {
                        if (mVehiclePrice.isChanged()) {
                            updateVehiclePrice(mEnquiryId, mVehiclePrice, mInsureConfigFragment.getInsureConfig());
                        } else {
                            nextPager();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("提交请求失败了");
        }
    }

    /**
     * Quote types 1 to 4 mean the kind of coverage changed, so the date page is shown and told the
     * type. Muti2Muti (0) and -1 upload the configuration at once.
     */
    private void nextPager() {
        if (mQuoteType > 0) {
            mViewFlipper.showNext();
            mModifyInsureDateFragment.setQuoteType(mQuoteType, mInsureConfigFragment.getInsureConfig());
        } else {
            updateInsureConfig(mEnquiryId, mInsureConfigFragment.getInsureConfig());
        }
    }

    /**
     * 判断车辆新车购置价是否合法
     */

    public RetCheckMsg isRightVehiclePrice(VehiclePrice vehiclePriceObj) {
        // Returns -1 with a message for an empty price, a non-numeric price or one out of range,
        // and 0 otherwise. The price is parsed as a float and truncated. Example: "150000.9"
        // becomes 150000, which passes with bounds 100000 and 200000. "abc" throws in parseFloat
        // and gets the "enter a correct price" message.
        RetCheckMsg retCheckMsg = new RetCheckMsg();

        if (vehiclePriceObj.getVechiclePrice() == null || vehiclePriceObj.getVechiclePrice().length() == 0) {
            retCheckMsg.setMsg("请输入新车购置价");
            retCheckMsg.setRetCode(-1);
        } else {
            try {
                float dvehiclePriceFloat = Float.parseFloat(vehiclePriceObj.getVechiclePrice());
                int vehiclePriceInt = (int) dvehiclePriceFloat;

                int retCode;
                String msg;

                if ("".equals(vehiclePriceObj)) {
                    retCode = -1;
                    msg = "请输入新车购置价";

                } else if (!"".equals(vehiclePriceObj) && !inVechiPriceRightRange(vehiclePriceInt, vehiclePriceObj)) {
                    retCode = -1;
                    msg = "车辆损失险保额输入范围有误，请重新输入！";

                } else {
                    retCode = 0;
                    msg = "输入正确";
                }
                retCheckMsg.setRetCode(retCode);
                retCheckMsg.setMsg(msg);
            } catch (Exception e) {
                e.printStackTrace();
                retCheckMsg.setRetCode(-1);
                retCheckMsg.setMsg("请输入正确的新车购置价");
            }
        }
        return retCheckMsg;
    }

    /**
     * 车辆损失保额是否在车辆保额区间范围
     */
    private boolean inVechiPriceRightRange(int dvehiclePrice, VehiclePrice vehiclePrice) {
        // When both bounds are 0 the range is treated as unset and any price passes. Otherwise the
        // price must lie within the inclusive range [min, max]. Example: with 100000 and 200000,
        // 250000 fails and 200000 passes.
        if (vehiclePrice.getMinReplacementValue() == 0 && vehiclePrice.getMaxReplacementValue() == 0) {
            return true;
        } else if (dvehiclePrice < vehiclePrice.getMinReplacementValue()
                || dvehiclePrice > vehiclePrice.getMaxReplacementValue()) {
            if (dvehiclePrice <= 0) {
                return false;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Re-fetches the enquiry after recalculation. On Code 0 the response goes to
     * updateApplicationCache, otherwise the server's Text is shown.
     */
    protected void updateEnquriy(final String enquiryId) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        int retValue = response.getInt("Code");
                        if (retValue == 0) {
                            updateApplicationCache(response);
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
                // Only changes the message of the waiting dialog that was opened by
                // updateInsureConfig and left open through updateCalc.
                updateWaitingDialogMsg("正在更新数据...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This is where the chained waiting dialog is finally closed.
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("UpdateInsureConfigActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }

        };

        QuoteRequest.getQuoteRequest().Get(this, handler, enquiryId);
    }

    /**
     * Stores the fresh vehicleEnquiry under mEnquiryId, which initInsureConfig reads on the next
     * resume. A missing Body, Quote or vehicleEnquiry, or a missing multiQuoteId, falls through to
     * the error toast after the try block.
     */
    private void updateApplicationCache(JSONObject obj) {
        if (obj != null) {

            try {
                JSONObject bodyObj = obj.getJSONObject("Body");
                JSONObject quoteObj = bodyObj.getJSONObject("Quote");
                JSONObject vehicleEnquiryObj = quoteObj.getJSONObject("vehicleEnquiry");
                AEPApplication aepApplication = (AEPApplication) getApplication();
                aepApplication.putObject(mEnquiryId, vehicleEnquiryObj);

                showToast("更新保险配置成功了！");
                if (isUserDoMuddyChanged) {
                    // Reached only after the confirm dialog was accepted. The preliminary quote
                    // screen is opened with the multi-quote id, applicant name and plate number.
                    Intent intent = new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY");
                    // With CLEAR_TOP, if the target activity is already in the task, the
                    // activities above it are removed instead of a new copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("multiQuoteId", vehicleEnquiryObj.getString("multiQuoteId"));
                    String personName, plataeNumber;
                    try {
                        // A missing applicantInfo, vehicleInfo or key throws, and the catch sends
                        // empty strings instead of aborting the navigation.
                        personName = vehicleEnquiryObj.getJSONObject("quoteInfo")
                                .getJSONObject("applicantInfo").getString("personName");
                         plataeNumber = vehicleEnquiryObj.getJSONObject("quoteInfo")
                                .getJSONObject("vehicleInfo").getString("plateNumber");

                        if (personName == null) {
                            personName  = "";
                        }
                        if (plataeNumber == null ) {
                            plataeNumber  = "";
                        }


                    } catch (Exception e) {
                        personName  = "";
                        plataeNumber  = "";

                    }

                    intent.putExtra("personName",personName);
                    intent.putExtra("plateNumber",plataeNumber);

                    // The extra key is spelled "romote" and must match what the receiving screen
                    // reads.
                    intent.putExtra("romote", true);
                    startActivity(intent);
                } else {
                    finish();

                }
                // Returns early so that the error toast below shows only on failure.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showToast("更新数据错误，请重试！");
    }

    // 发送选择方案
    private void updateInsureConfig(final String enquiryId, InsureConfig insureConfig) {

        // Uploads the selected configuration. When Body.InsureConfig is "true", recalculation
        // follows through updateCalc on both branches of the status check. Any other value is
        // shown as dialog text.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                try {
                    JSONObject body = response.getJSONObject("Body");
                    String isSuccess = body.getString("InsureConfig");
                    if ("true".equals(isSuccess)) {
                        if (mEnquiryStatusCode != null && mEnquiryStatusCode.equals("CalcSuccess")) {
                            updateCalc(enquiryId);
                        } else {
                            updateCalc(enquiryId);
                        }
                    } else {
                        dismissWaitingDialog();
                        showDialog(isSuccess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissWaitingDialog();
                    showDialog("提交数据失败了");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // This waiting dialog stays open through updateCalc and updateEnquriy, which only
                // change its message.
                showWaitingDialog("正在提交保险配置信息...", "正在提交保险配置信息...", TAG);
            }

            @Override
            public void onFinish() {
                // Does not dismiss the dialog, because on success the chained requests keep using
                // it. Failure paths dismiss it themselves.
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("UpdateInsureConfigActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };
        QuoteRequest.getQuoteRequest().insureConfig(this, handler, enquiryId, insureConfig);
    }

    // 发送更新购置价
    private void updateVehiclePrice(final String enquiryId, final VehiclePrice vehiclePrice,
                                    final InsureConfig insureConfig) {

        // Uploads the edited price with the current configuration. Only Code 0 with Body.Success
        // "true" moves on to nextPager, which may start the configuration upload.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    int retValue = response.getInt("Code");
                    if (retValue == 0) {
                        JSONObject Body = response.getJSONObject("Body");
                        String succ = Body.getString("Success");
                        if (succ.equals("true")) {
                            nextPager();
                        } else {
                            showDialog(succ);
                        }
                    } else {
                        String Text = response.getString("Text");
                        showDialog(Text);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("请求数据失败");
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在更新购置价...", "正在更新购置价...", TAG);
            }

            @Override
            public void onFinish() {
                // Dismissed here unconditionally, unlike the configuration chain, since the price
                // step opens its own dialog.
                dismissWaitingDialog();
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("UpdateInsureConfigActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };
        QuoteRequest.getQuoteRequest().vehiclePrice(this, handler, enquiryId, vehiclePrice, insureConfig);
    }

    // 请求信息（单方详情)
    private void requestInitInsureConfig(final String enquiryId) {

        // Used only when the cache has no entry for the enquiry. The parsed enquiry fills the
        // fragments but is not written to the cache.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    Log.i(TAG, "@@##请求单方详情，初始化保险配置：" + response.toString());
                    JSONObject body = response.getJSONObject("Body");
                    JSONObject quoteObj = body.getJSONObject("Quote");
                    JSONObject vehicleEnquiryObj = quoteObj.getJSONObject("vehicleEnquiry");
                    // A JSONException while reading Body, Quote or vehicleEnquiry shows a toast
                    // asking the user to go back and retry.
                    setInsuerConfigValue(vehicleEnquiryObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("初始化保险配置信息出错了，请返回后重新尝试");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在请求信息中......", "正在请求信息中......", TAG);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("UpdateInsureConfigActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }

        };

        QuoteRequest.getQuoteRequest().Get(this, handler, enquiryId);
    }

    /**
     * 发送更新并且重新计算
     */
    protected void updateCalc(final String enquiryId) {
        // Asks the server to recalculate the quote. Code 0 with Body.Success "true" leads to the
        // re-fetch, and every failure branch closes the shared waiting dialog.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        int retValue = response.getInt("Code");
                        if (retValue == 0) {
                            JSONObject Body = response.getJSONObject("Body");
                            String isSuccess = Body.getString("Success");
                            if ("true".equals(isSuccess)) {

                                try {
                                    // Pauses the thread that runs this callback for 200 ms before
                                    // the re-fetch is issued.
                                    Thread.sleep(200);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateEnquriy(enquiryId);
                            } else {
                                dismissWaitingDialog();
                                showDialog(isSuccess);
                            }
                        } else {
                            dismissWaitingDialog();
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        dismissWaitingDialog();
                        showToast("请求重新试算失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissWaitingDialog();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                updateWaitingDialogMsg("正在重新请求估价...");
            }

            @Override
            public void onFinish() {
                // Leaves the waiting dialog open for the re-fetch, which closes it.
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("UpdateInsureConfigActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }

        };

        QuoteRequest.getQuoteRequest().calc(this, handler, enquiryId);
    }

    /**
     * 更新提示框
     */
    public void showConfirmDialog(String message) {
        // The negative button only closes the dialog. The positive one marks the change as
        // confirmed and resubmits through onClickCommit, so a successful update later opens the
        // preliminary quote screen instead of finishing.
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(message);

        dlg.setNegativeButton(
                "返回",

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dlg.setPositiveButton(
                "确认",

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isUserDoMuddyChanged = true;
                        onClickCommit();
                    }
                });
        try {
            // Showing a dialog on a finishing activity is skipped, and any exception from show is
            // caught and logged.
            if (!isFinishing()) {
                dlg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
