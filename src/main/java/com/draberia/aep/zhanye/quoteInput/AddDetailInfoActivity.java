/*
 * Lets the user complete missing detail on a vehicle insurance enquiry and then either request a
 * precise quote or go on to insuring. Ids come from the launching intent, extra supply fields are
 * built from the application cache, and the first onStart fills the shared QuoteInputFragment from
 * the cached enquiry JSON. Submitting validates, saves the insured person's mobile and email,
 * uploads images, then runs a request series. Its code 0 result starts a chain of server calls:
 * the extra info post, then the insure check or a quote plus enquiry refresh. Each handler passes
 * control to the next step, and all of them share one waiting dialog.
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.insforms.EInsFormItemValue;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.InsureProcessUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.AdditionInfo;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.ExtraInfo;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.QuoteInfo;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.fragment.QuoteInputFragment;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.request.RequestSeriesAbs;
import com.draberia.aep.request.RequestSeriesEnquriyInfo;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.QuoteBaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.enquiry.AbsEnquiryRow;
import com.draberia.aep.zhanye.enquiry.EnquiryCommon;
import com.draberia.aep.zhanye.quoteInsure.InsureActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.AEPApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener of its own RequestSeriesEnquriyInfo, so the series reports back through
 * onRequestResult once the images have been uploaded and the series has run.
 */
public class AddDetailInfoActivity extends QuoteBaseActivity implements RequestSeriesAbs.RequestSeriesListener {

    public static final int EXECUTE_MODEL_ADD_BASE_INFO = 0;
    public static final int EXECUTE_MODEL_MODIFY_CONFIG = 1;
    public static final int EXECUTE_MODEL_QUOTE_ERROR_ADD_INFO = 2;

    private static final String TAG = AddDetailInfoActivity.class.getName();

    /**
     * Copied from intent extras in onCreate; mEnquiryId is also the key of the cached enquiry JSON
     * in AEPApplication and is sent with every request made here.
     */
    private String mEnquiryId;
    private String mMultiQuoteId;
    private String mCompanyId;
    private String mProviderId;
    private String mStatus;
    /**
     * Read from extra isInsureable with default false; startNextQuoteRequest uses it to choose
     * between the insurability check and a precise quote request.
     */
    private boolean mIsInsureable;

    /**
     * Created in onCreate only when mEnquiryId is non-empty; startRequest fills its parameters and
     * starts it after the image upload succeeds.
     */
    private RequestSeriesEnquriyInfo mRequestSeriesEnquriyInfo;

    /**
     * Stays false until the first onStart has filled the form, so later onStart calls do not fill
     * the fragment from the cache again over what the user typed.
     */
    private boolean mIsInitOK;
    private AEPApplication mAepApplication;

    /**
     * Extra supply items for mProviderId and the edit fields built from them share the same index
     * order; the array stays null when no items exist, which makes updateAdditionInfo skip the
     * server post.
     */
    private ArrayList<ExtraInfo> mExtraInfoList;
    InsEditText[] mExtraEditTextArray;


    /**
     * Parsed from the cached quoteInfo JSON in initUIByEnquiryObj; onClickSubmit later reads
     * vehicle and insured person data from it for the upload metadata.
     */
    private QuoteInfo mQuoteInfo;
    QuoteInputFragment mQuoteInputFragment;
    InsLabel ins_label_insured_area;
    InsLabel ins_label_plate_num;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_detail_info);
        mAepApplication = (AEPApplication) this.getApplication();
        Intent intent = getIntent();
        mProviderId = intent.getStringExtra("providerId");
        mEnquiryId = intent.getStringExtra("enquiryId");
        mMultiQuoteId = intent.getStringExtra("multiQuoteId");
        mStatus = intent.getStringExtra("status");
        mCompanyId = intent.getStringExtra("CompanyId");
        mIsInsureable = intent.getBooleanExtra("isInsureable", false);
        // Header and views are set up before the enquiry id is checked, so the error case still
        // shows a complete layout behind the error.
        initHeadInfo();
        initView();

        // A missing or empty enquiryId shows an error and leaves mRequestSeriesEnquriyInfo null;
        // the init flag is then left at its default false.
        if (mEnquiryId == null || mEnquiryId.length() == 0) {
            showError("初始化出差了，点击确认返回");
        } else {
            // The activity is passed both as the context and as the series listener.
            mRequestSeriesEnquriyInfo = new RequestSeriesEnquriyInfo(this, this);
            mIsInitOK = false;
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once per instance: the flag is set even when the cache holds nothing under
        // mEnquiryId, and in that case the form keeps what initView set up.
        if (!mIsInitOK) {
            // The enquiry JSON is read from the application cache under the enquiry id;
            // updateApplicationCache writes the refreshed enquiry back under the same key.
            JSONObject vehicleEnquiryObj = (JSONObject) mAepApplication.getObject(mEnquiryId);
            if (vehicleEnquiryObj != null) {
                initUIByEnquiryObj(vehicleEnquiryObj);
            }
            mIsInitOK = true;

            // Called after the cached data has been pushed into the fragment, and on every first
            // start whether or not the cache had an entry.
            mQuoteInputFragment.showNeedAddDetail();

        }

    }

    private void initHeadInfo() {
        HeaderFragment header = (HeaderFragment) getFragmentManager().findFragmentById(R.id.fm_header_fragment);
        header.setTitle("补充详细信息");
        header.setHeaderInfo(this);
    }

    private void initView() {
        mQuoteInputFragment = (QuoteInputFragment) getFragmentManager().findFragmentById(
                R.id.fm_quote_input_fragment);

        // The fragment gets the multi-quote id before any data reaches it.
        mQuoteInputFragment.setmMultiQuoteId(mMultiQuoteId);

        ins_label_insured_area = (InsLabel) findViewById(R.id.ins_label_insured_area);
        ins_label_plate_num = (InsLabel) findViewById(R.id.ins_label_plate_num);

        // Insured area and plate number are display only on this screen; initUIByEnquiryObj sets
        // their values from the quote info.
        ins_label_insured_area.setEnabled(false);
        ins_label_plate_num.setEnabled(false);

        Button btn_reqVehice = (Button) findViewById(R.id.btn_submit);
        btn_reqVehice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSubmit();
            }
        });

        // 取得附加险信息
        JSONObject extraSupplyItemsObj = (JSONObject) mAepApplication.getObject("extraSupplyItems");
        // Fields are added only when the cache holds extraSupplyItems and parsing for mProviderId
        // gives at least one item; in every other case mExtraEditTextArray stays null.
        if (extraSupplyItemsObj != null) {
            mExtraInfoList = parseExtraSuppluItem(extraSupplyItemsObj, mProviderId);
            if (mExtraInfoList != null && mExtraInfoList.size() > 0) {
                setExtraInfoToUi(mExtraInfoList);
            }
        }
    }

    /**
     * 补充附加险信息
     */
    private void setExtraInfoToUi(ArrayList<ExtraInfo> extraInfoList) {
        // Each item becomes a full-width field whose name and hint come from the item name and
        // whose tag holds the item code. For example, an item named X gets the hint 请输入X.
        // checkAdditionInfo uses the name in its error, and updateAdditionInfo reads the code back
        // from the tag.
        if (extraInfoList != null && extraInfoList.size() > 0) {
            LinearLayout additionInfoLayout = (LinearLayout) findViewById(R.id.ll_addition_info);
            mExtraEditTextArray = new InsEditText[extraInfoList.size()];
            for (int i = 0; i < extraInfoList.size(); i++) {
                ExtraInfo extraInfo = extraInfoList.get(i);
                InsEditText editText = new InsEditText(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                editText.setLayoutParams(params);
                editText.setName(extraInfo.getName());
                // The code is kept both as a field value under Code and as the view tag; only the
                // tag is read back in this class.
                editText.putString("Code", extraInfo.getCode());
                editText.setHint("请输入" + extraInfo.getName());
                editText.setTag(extraInfo.getCode());
                additionInfoLayout.addView(editText);
                mExtraEditTextArray[i] = editText;
            }
            // The container is made visible only after at least one field has been added.
            additionInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the fragment section by section from quoteInfo; nothing happens when that key is
     * missing, and any exception in the outer try stops the remaining sections and is only
     * printed.
     */
    private void initUIByEnquiryObj(JSONObject vehicleEnquiryObj) {
        try {
            if (vehicleEnquiryObj != null && vehicleEnquiryObj.has("quoteInfo")) {
                JSONObject quoteInfoObj = vehicleEnquiryObj.getJSONObject("quoteInfo");

                JSONArrayFixedUtils.fixQuoteInfo(quoteInfoObj);

                // fastjson maps the fixed JSON text onto the QuoteInfo bean that the rest of the
                // method and onClickSubmit read from.
                mQuoteInfo = (QuoteInfo) com.alibaba.fastjson.JSONObject.parseObject(quoteInfoObj.toString(),
                        QuoteInfo.class);

                // 投保地区

                if (mQuoteInfo.getInsureAddress() != null) {
                    InsureAddress insureAddress = mQuoteInfo.getInsureAddress();

                    // Province and city names are joined with no separator, for example 广东省 and
                    // 广州市 give 广东省广州市.
                    String address = insureAddress.getProvinceName()+insureAddress.getCityName();

                    if (address != null && ins_label_insured_area != null) {
                        ins_label_insured_area.setValue(address);
                    }
                }


                // 车牌号
                if (ins_label_plate_num != null) {
                    String plateNum = mQuoteInfo.getVehicleInfo().getPlateNumber();
                    // A null plate number or the literal text {} is shown as 暂未上牌; any other value
                    // is shown as it is.
                    if (plateNum == null || plateNum.equals("{}")) {
                        ins_label_plate_num.setValue("暂未上牌");
                    } else {
                        ins_label_plate_num.setValue(plateNum);
                    }
                }

                // 被保人
                if (mQuoteInfo.getInsuredPersonInfoList() != null) {

                    InsuredPersonInfo insuredPersoninfo = mQuoteInfo.getInsuredPersonInfoList();


                    if (insuredPersoninfo.getRow() != null) {
                        AgentInfoBean.PersonInfo insuredPerson = insuredPersoninfo.getRow();
                        // Insured person, applicant and vehicle owner all pass through
                        // handleInsure2_0PersonCer before the fragment receives them.
                        AbsEnquiryRow.handleInsure2_0PersonCer(insuredPerson);

                        mQuoteInputFragment.backToInsuredPerson(insuredPersoninfo.getRow());

                    }
                }

                // 投保人
                try {
                    if (quoteInfoObj.has("applicantInfo")) {
                        JSONObject applicantInfoObj = quoteInfoObj.getJSONObject("applicantInfo");
                        AgentInfoBean.PersonInfo applicant = (AgentInfoBean.PersonInfo) com.alibaba.fastjson.JSONObject
                                .parseObject(applicantInfoObj.toString(), AgentInfoBean.PersonInfo.class);
                        AbsEnquiryRow.handleInsure2_0PersonCer(applicant);

                        mQuoteInputFragment.backToApplicantInfo(applicant);
                    }

                    if (quoteInfoObj.has("contactsInfo")) {
                        JSONObject contactsInfoObj = quoteInfoObj.getJSONObject("contactsInfo");
                        AgentInfoBean.PersonInfo personInfo = (AgentInfoBean.PersonInfo) com.alibaba.fastjson.JSONObject
                                .parseObject(contactsInfoObj.toString(), AgentInfoBean.PersonInfo.class);
                        mQuoteInputFragment.BackToContactsInfo(personInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 添加从SharedPreferences中读取联系人
                SharedPreferences pre = getAEPSharedPreferences();
                // Keys mobile and email are the same ones savePhoneNumberAndEmail writes through
                // ZZBConfig; saved values only fill blank fields of the current contact and never
                // replace existing ones.
                String mobile = pre.getString("mobile", "");
                AgentInfoBean.PersonInfo contact = mQuoteInputFragment.getContacsInfo();
                if (mobile != null && mobile.length() > 0 && contact != null) {
                    // 当前没有，才能去填写；
                    if (contact.getMobile() == null || contact.getMobile().length() == 0) {
                        contact.setMobile(mobile);
                    }
                }
                String email = pre.getString("email", "");
                // Unlike the mobile check, this one has no null test, which relies on the
                // empty-string default passed to getString.
                if (email.length() > 0 && contact != null) {
                    if (contact.getEmail() == null || contact.getEmail().length() == 0) {
                        contact.setEmail(email);
                    }
                }

                // The contact goes back to the fragment on every pass, whether or not either field
                // was filled from preferences.
                mQuoteInputFragment.BackToContactsInfo(contact);

                // 车辆信息
                VehicleInfo vehicleInfo = mQuoteInfo.getVehicleInfo();

                AgentInfoBean.PersonInfo personInfo = vehicleInfo.getOwnerInfo();

                // The owner is processed in place before the whole vehicle info is handed to the
                // fragment.
                AbsEnquiryRow.handleInsure2_0PersonCer(personInfo);

                mQuoteInputFragment.backToVehicleInfo(vehicleInfo);

                // 险种信息

                if (mQuoteInfo.getInsureConfig() != null) {
                    InsureConfig insureConfig = mQuoteInfo.getInsureConfig();

                    InsureDate insureDate = new InsureDate();
                    insureDate.setBusinessInsEffectDate(insureConfig.getBusinessInsEffectDate());
                    insureDate.setBusinessInsInvalidDate(insureConfig.getBusinessInsInvalidDate());
                    insureDate.setTrafficInsEffectDate(insureConfig.getTrafficInsEffectDate());
                    insureDate.setTrafficInsInvalidDate(insureConfig.getTrafficInsInvalidDate());

                    // An item counts only when its maxpay is non-empty and not 0 or 0.0. Code
                    // VehicleCompulsoryIns sets the compulsory flag, VehicleTax sets the tax flag,
                    // and any other non-empty code except userRemark sets the business flag.
                    // Example: VehicleCompulsoryIns=1, VehicleTax=0, X=5000 gives compulsory true,
                    // tax false, business true.
                    boolean isVehicleCompulsoryIns = false;// 交强险
                    boolean isBussinessInsure = false;// 商业险
                    boolean isVehicleTax = false;// 车船税

                    if (insureConfig != null && insureConfig.getInsureItems() != null) {
                        ArrayList<InsureConfig.EnsureItem> rows = insureConfig.getInsureItems().getRow();
                        if (rows != null) {
                            for (int i = 0; i < rows.size(); i++) {
                                InsureConfig.EnsureItem row = rows.get(i);
                                EInsFormItemValue insFormItem = new EInsFormItemValue();
                                String key = row.getCode();
                                String value = row.getMaxpay();
                                insFormItem.setKey(row.getCode());
                                String selectedOptioin = row.getSelectedOption();
                                Log.w(TAG, "@@##backToInsureConfig selectedOptioin:" + row.getCode() + " - "
                                        + selectedOptioin);
                                if (!TextUtils.isEmpty(value) && !("0".equals(value))
                                        && !("0.0".equals(value))) {
                                    if ("VehicleCompulsoryIns".equals(key)) {
                                        isVehicleCompulsoryIns = true;
                                    } else if ("VehicleTax".equals(key)) {
                                        isVehicleTax = true;
                                    } else if (!TextUtils.isEmpty(key) && !"userRemark".equals(key)) {
                                        isBussinessInsure = true;
                                    }
                                }

                            }
                        }

                    }

                    // Flags and dates reach the fragment only when insureConfig exists; without it
                    // the fragment keeps its own defaults.
                    mQuoteInputFragment.setHasVehicleTax(isVehicleTax);
                    mQuoteInputFragment.setBussiTrafficTag(isBussinessInsure, isVehicleCompulsoryIns);
                    mQuoteInputFragment.backToinsureDate(insureDate);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops at the first failed check with a toast, fragment base info first and extra fields
     * second. On success it saves the insured person's contact data and builds image metadata from
     * mQuoteInfo. The request series starts only from the upload's onSuccess callback, so a failed
     * upload never reaches the server chain.
     */
    private void onClickSubmit() {
        RetCheckMsg retCheckMsg = mQuoteInputFragment.checkPageBaseInfo();
        int retCode = retCheckMsg.getRetCode();
        if (retCode != 0) {
            showToast(retCheckMsg.getMsg());
        } else {
            retCheckMsg = checkAdditionInfo();
            if (retCheckMsg.getRetCode() != 0) {
                showToast(retCheckMsg.getMsg());
            } else {
                // 保存被保人手机号和邮箱
                savePhoneNumberAndEmail();

                CosImageItem item = new CosImageItem();
                // Vehicle data and insured person data each have their own try, so missing data in
                // one leaves those metadata fields unset without blocking the upload.
                try {
                    VehicleInfo vehicleInfo = mQuoteInfo.getVehicleInfo();
                    if (vehicleInfo != null) {
                        // 车主
                        String carOwer = vehicleInfo.getOwnerInfo().getPersonName();
                        item.setCAROWNER(carOwer);
                        // 车牌号
                        String plateNum = vehicleInfo.getPlateNumber();
                        item.setPLATENUM(plateNum);
                        // 车架号
                        String vin = vehicleInfo.getVin();
                        item.setVINNO(vin);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // 被保人
                    AgentInfoBean.PersonInfo personInfo = mQuoteInfo.getInsuredPersonInfoList().getRow();
                    item.setRECOGNIZEE(personInfo.getPersonName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Upload and the following request series are keyed by mMultiQuoteId.
                InsLabelImgPicker imgPicker = mQuoteInputFragment.getImgPicker();

                imgPicker.uploadImgFiles(mMultiQuoteId, item, new InsLabelImgPicker.UploadImageListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess() {
                        // 图片上传完成后,进入询价环节.
                        startRequest();
                    }
                });

            }
        }
    }

    /**
     * Takes mobile and email from the fragment's insured person rather than the contact, and
     * stores only non-empty values, so a blank field never erases a saved one; initUIByEnquiryObj
     * reads them back to prefill the contact on a later visit.
     */
    public void savePhoneNumberAndEmail() {
        ZZBConfig pre = ZZBConfig.getInstance();
        AgentInfoBean.PersonInfo contactInfo = mQuoteInputFragment.getInsuredPerson();
        String agentPhoneNumber = contactInfo.getMobile();// 被保人
        String agentEmail = contactInfo.getEmail();

        if (!TextUtils.isEmpty(agentPhoneNumber)) {
            pre.putToPreference("mobile", agentPhoneNumber);
        }
        if (!TextUtils.isEmpty(agentEmail)) {
            pre.putToPreference("email", agentEmail);
        }
    }

    /**
     * The series receives the enquiry id, multi-quote id and fragment under fixed keys before it
     * starts.
     */
    private void startRequest() {
        mRequestSeriesEnquriyInfo.setParam("EnquriyID", mEnquiryId);
        mRequestSeriesEnquriyInfo.setParam("MultiQuoteId", mMultiQuoteId);
        mRequestSeriesEnquriyInfo.setParam("QuoteInputFragment", mQuoteInputFragment);

        mRequestSeriesEnquriyInfo.startRequest();
    }

    @Override
    public void onRequestResult(int resultCode, Intent data) {
        Log.d(TAG, "onRequestResult  " + resultCode);
        if (resultCode == 0) {
            updateAdditionInfo();
        }
    }

    /** 校验补充信息的数据 */
    private RetCheckMsg checkAdditionInfo() {
        RetCheckMsg retCheckMsg = new RetCheckMsg();
        String msg = "";
        int retCode = -1;
        if (mExtraEditTextArray != null && mExtraEditTextArray.length > 0) {
            InsEditText insEditText;
            String additionTxt;
            String value;
            for (int i = 0; i < mExtraEditTextArray.length; i++) {
                insEditText = mExtraEditTextArray[i];
                additionTxt = insEditText.getName();
                value = insEditText.getValue();
                if (value == null || "".equals(value)) {
                    msg = additionTxt + "不能为空";
                    retCode = -1;
                    insEditText.requestFocus();
                    break;
                } else {
                    retCode = 0;
                    msg = "正确";
                }
            }
        } else {
            retCode = 0;
            msg = "正确";
        }
        retCheckMsg.setRetCode(retCode);
        retCheckMsg.setMsg(msg);
        return retCheckMsg;
    }

    /** 更新补充详细信息 */
    private void updateAdditionInfo() {
        if (mExtraEditTextArray != null) {
            ArrayList<AdditionInfo> additionList = new ArrayList<AdditionInfo>();
            InsEditText insEditText;
            String codeString;
            AdditionInfo info;
            for (int i = 0; i < mExtraEditTextArray.length; i++) {
                insEditText = mExtraEditTextArray[i];
                codeString = (String) insEditText.getTag();
                if (codeString != null && codeString.length() > 0) {
                    info = new AdditionInfo(codeString, insEditText.getValue());
                    additionList.add(info);
                }
            }
            // The list is posted even when every tag was blank and it is empty.
            updateAdditionInfo(mEnquiryId, additionList);
        } else {
            startNextQuoteRequest();
        }
    }

    /**
     * 根据是否为投保来区别直接投保或询价
     */
    private void startNextQuoteRequest() {
        // Reached either after the server accepts the extra info or directly when there are no
        // extra fields.
        if (mIsInsureable) {
            beginInsure();
        } else {
            requestQuote(mEnquiryId);
        }
    }

    /** 直接进入到“填写投保资料” */
    private void beginInsure() {
        // Status, provider and company id from the launching intent travel with the enquiry into
        // the insurability check and the insure intent.
        final VehicleEnquiry enquiry = new VehicleEnquiry(mEnquiryId, mMultiQuoteId, mProviderId, mStatus);
        enquiry.setCompanyId(mCompanyId);
        EnquiryCommon.IIsCanInsureable isCanInsureableInterface = new EnquiryCommon.IIsCanInsureable() {

            @Override
            public void onGetResult(boolean flag, String msg) {
                if (flag) {
                    goInsure(enquiry);
                } else {
                    if (msg == null) {
                        // A null message falls back to the no_insuerable_tip string resource.
                        msg = getResources().getString(R.string.no_insuerable_tip);
                    }

                    showCaninsureAbleDialog(msg);
                }

            }
        };
        EnquiryCommon.isCanInsureable(this, enquiry, isCanInsureableInterface);

    }

    /**
     * Builds an implicit intent with the BEGIN_INSURE action; isInsure2_0 replaces it with an
     * explicit InsureActivity intent. Either way the screen reports RESULT_OK and finishes right
     * after launching.
     */
    private void goInsure(VehicleEnquiry enquiry) {
        Intent intent = new Intent();
        intent.putExtra("enquiryId", enquiry.getEnquiryId());
        intent.putExtra("providerId", enquiry.getProviderId());
        intent.putExtra("companyId", enquiry.getCompanyId());
        intent.putExtra("multiQuoteId", enquiry.getMultiQuoteId());
        intent.setAction("com.draberia.action.fhbx.BEGIN_INSURE");

        if (InsureProcessUtils.isInsure2_0()) {
            intent = getInsure2_0Intent(enquiry);
        }

        startActivity(intent);
        setResult(android.app.Activity.RESULT_OK);
        finish();

    }

    /**
     * Carries the same four extras as the action intent, plus isSelectLocation forwarded from this
     * screen's own intent with default false.
     */
    public Intent getInsure2_0Intent(VehicleEnquiry enquiry) {
        Intent intent = new Intent(AddDetailInfoActivity.this, InsureActivity.class);
        intent.putExtra("enquiryId", enquiry.getEnquiryId());
        intent.putExtra("providerId", enquiry.getProviderId());
        intent.putExtra("companyId", enquiry.getCompanyId());
        intent.putExtra("multiQuoteId", enquiry.getMultiQuoteId());
        intent.putExtra("isSelectLocation", this.getIntent().getBooleanExtra("isSelectLocation", false));
        return intent;
    }

    private void showCaninsureAbleDialog(String msg) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(msg);
        // Dismissing returns RESULT_OK with the enquiry id and finishes, even though insuring was
        // refused.
        dlg.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("enquiryId", mEnquiryId);
                setResult(android.app.Activity.RESULT_OK, intent);
                finish();
            }
        });
        try {
            // Showing is skipped while the activity is finishing, and any exception from show is
            // only printed.
            if (!isFinishing()) {
                dlg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 补充详细信息 */
    protected void updateAdditionInfo(String enquiryID, ArrayList<AdditionInfo> additionInfos) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    int code = response.getInt("Code");
                    if (code == 0) {
                        JSONObject data = response.getJSONObject("Body");
                        String result = data.getString("AdditionlInfo");
                        if ("true".equals(result)) {
                            startNextQuoteRequest();
                        } else {
                            // Every path that ends the chain dismisses the waiting dialog; the
                            // success path keeps it, because the next request updates its message.
                            dismissWaitingDialog();
                            showDialog(result);
                        }
                    } else {
                        dismissWaitingDialog();
                        showDialog(response.getString("Text"));
                    }
                } catch (Exception e) {
                    // A missing key or wrong type in the reply lands here and ends the chain with
                    // a toast.
                    dismissWaitingDialog();
                    e.printStackTrace();
                    showToast("补充信息数据格式错误,请检查后重试!");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                updateWaitingDialogMsg("正在提交补充信息...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }

        };

        QuoteRequest.getQuoteRequest().additionInfo(this, handler, enquiryID, additionInfos);
    }

    /** 进行精确报价请求(补充信息通过--立即询价) */
    public void requestQuote(final String enquiryId) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        int code = response.getInt("Code");
                        if (code == 0) {// 成功获取调用接口

                            JSONObject data = response.getJSONObject("Body");
                            String result = data.getString("Success");// 判断请求返回结果
                            if ("true".equals(result)) {
                                updateEnquriy(enquiryId);
                            } else {
                                dismissWaitingDialog();
                                showDialog(result);
                            }

                        } else {
                            dismissWaitingDialog();
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        // A null response only shows a toast.
                        showToast("请求数据失败!");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                updateWaitingDialogMsg("正在请求精确保价...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }

        };

        QuoteRequest.getQuoteRequest().requestQuote(this, handler, enquiryId);
    }

    /**
     * The dialog cannot be cancelled, so the screen closes only through the button, which returns
     * RESULT_OK with the enquiry id.
     */
    private void onSuccessUpdateEnquiry(String enquiryId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("补充详细信息成功，点击确认返回").setCancelable(false).setNeutralButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("enquiryId", enquiryId);
                setResult(android.app.Activity.RESULT_OK, intent);
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /** 若询价成功，根据询价单号将新请求的询价单更新至缓存 */
    protected void updateEnquriy(final String enquiryId) {
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        int code = response.getInt("Code");
                        if (code == 0) {
                            // 更新至缓存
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
                updateWaitingDialogMsg("正在更新数据...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }

        };

        QuoteRequest.getQuoteRequest().Get(this, handler, enquiryId);
    }

    /** 询价后执行该操作 */
    private void updateApplicationCache(JSONObject obj) {
        if (obj != null) {
            try {
                JSONObject body = obj.getJSONObject("Body");
                JSONObject enquiry = body.getJSONObject("Quote");
                JSONObject vehicleEnquiry = enquiry.getJSONObject("vehicleEnquiry");
                AEPApplication aep = (AEPApplication) getApplication();
                // The refreshed enquiry replaces the entry that onStart read under the same key.
                aep.putObject(mEnquiryId, vehicleEnquiry);

                onSuccessUpdateEnquiry(mEnquiryId);

                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        showToast("更新数据错误,请重试！");
    }

}
