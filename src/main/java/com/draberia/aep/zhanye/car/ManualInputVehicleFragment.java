/*
 * Collects vehicle details by hand in a form of InsEditText and InsSpinner fields, which initData
 * can pre-fill from a VehicleData or a VehicleInfo. The ensure button runs validateInput, then
 * valideUseProperty (both use VehicleCheckUtils), then provingVehicleType, which may prompt about
 * tonnage or whole weight before queryConfirm. queryConfirm compares the fields with the
 * pre-filled data and either shows a change dialog or calls confirmOK, which packs a VehicleInfo
 * as JSON into an Intent for SelectCarActivity.setResult. The use-property spinner decides which
 * fields are required, and hasVehicleTax, isFGPlatform and isNewCar adjust the checks and the
 * price choices. Views are bound in onCreateView, so initData, the validators and confirmOK must
 * only run after it.
 */
package com.draberia.aep.zhanye.car;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsSpinner;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.VehicleData;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.bean.VehicleModelInfo;
import com.draberia.aep.util.InputMethodUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.R;

/**
 * 手动选车
 */
public class ManualInputVehicleFragment extends Fragment {

    private static final String TAG = ManualInputVehicleFragment.class.getSimpleName();
    public static final String EXTRA_MODEL_CODE = "ModelCode";
    public static final String EXTRA_QUERY_DETAIL = "VehicleInfo";
    //车主身份
    public static final String institution = "institution";
    //核定载人数
    public static final String ratedPassenger = "ratedPassenger";
    //车辆车型代码
    public static final String licenseModelCode = "licenseModelCode";
    //车辆购置价
    public static final String price = "price";
    //使用性质
    public static final String useProperty = "useProperty";
    //排气量
    public static final String displacement = "displacement";
    //备注
    public static final String comment = "comment";
    //车型传值
    public static final String VEHICLEINFO = "VehicleInfo_Select";
    //车型传值
    public static final String VEHICLEINFO_OBJECT = "VehicleInfo_object";
    public static final String KEY_MODELCODE = "ModelCode";

    //选中的车型数据
    private VehicleData mVehicleData;
    //新车购置参考价
    String defaultPrice;
    //上年度车辆的年度核保参考价
    String vehicleDemagePrice;

    public String getVehicleDemagePrice() {
        return vehicleDemagePrice;
    }

    /**
     * When non-empty, this value replaces defaultPrice in the hint that the price spinner listener
     * shows for position 2.
     */
    public void setVehicleDemagePrice(String vehicleDemagePrice) {
        this.vehicleDemagePrice = vehicleDemagePrice;
    }

    // 是否需要验证车船税相关字段
    public boolean isHasVehicleTax() {
        return hasVehicleTax;
    }

    /**
     * Read by onUsePropertyChanged to make whole weight required for the truck-like use
     * properties, and by provingVehicleType to prompt on a zero whole weight; a change only
     * affects required flags at the next use-property selection.
     */
    public void setHasVehicleTax(boolean hasVehicleTax) {
        this.hasVehicleTax = hasVehicleTax;
    }

    /**
     * Defaults to false, so whole weight is neither required nor prompted for unless a caller sets
     * it.
     */
    boolean hasVehicleTax;

    /**
     * Model id sent out by confirmOK; "-1" marks data not tied to a catalogue model.
     * onActivityCreated sets it to "-1", so initData must run after that callback or the id it
     * loads is lost.
     */
    String mModeId;
    InsEditText edit_licenseModelCode;
    InsEditText edit_tonnage;
    InsEditText edit_wholeWeight;
    InsEditText edit_comment;
    InsEditText edit_price;
    InsEditText edit_ratedPassenger;
    InsEditText edit_displacement;
    InsSpinner spinner_institution;
    InsSpinner spinner_useProperty;
    InsSpinner ins_spinner_price;
    /**
     * Set by casting the host in onActivityCreated, so hosting this fragment in any other activity
     * throws ClassCastException; used by the choose button and confirmOK.
     */
    SelectCarActivity mActivity;
    /**
     * Model code as loaded by initData; queryConfirm compares the current field against it when no
     * VehicleData was loaded, and a null value means no comparison.
     */
    String mCarModel;


    public static final String TYPE_DEFAULT = "type_default";
    public static final String TYPE_RECHOOSE = "type_re_choose";
    public static final String TYPE_REBACK = "type_re_REBACK";
    String selectType = "";
    /**
     * Sent as the "type" extra by confirmOK.
     */
    public static final String TYPE_CONFIRM = "type_confirm";
    public static final String TYPE_CREATE = "type_create";
    public static final String TYPE_LIST = "type_list";
    public static final String TYPE_CANCLE = "type_cancle";
    /**
     * Set by initData; together with isFGPlatform it switches the price spinner to an
     * invoice-price mode and changes the price error text in validateInput.
     */
    boolean isNewCar = false;
    /**
     * Loaded once in onCreate from the "fgplatfrom" preference; initData reads it to replace the
     * price spinner choices.
     */
    boolean isFGPlatform = false;

    /**
     * Read only in initView, so it must be assigned before onCreateView runs; its second character
     * picks the default institution.
     */
    String carOwnerSocialCode;// 车主身份证号码或企业代码

    boolean mIsModifyVehObj;

    /**
     * The listener is only called from onStart, so it must be set before the fragment starts to be
     * notified.
     */
    public void setCarFragmentListener(CarFragmentListener listenter) {
        mListener = listenter;
    }

    CarFragmentListener mListener;

    @Override
    public void onStart() {
        super.onStart();
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.parseBoolean never throws and returns true only for "true" in any letter case,
        // so any other stored text leaves isFGPlatform false.
        String fgplatfrom = ZZBConfig.getInstance().getStringFromPrefercence("fgplatfrom");
        if (!TextUtils.isEmpty(fgplatfrom)) {
            try {
                isFGPlatform = Boolean.parseBoolean(fgplatfrom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reset before any initData call so that a form without loaded data reports "-1" as its
        // model id.
        mModeId = "-1";
        mActivity = (SelectCarActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.select_car_manual_input_ui, null);
        initView(view);
        return view;
    }

    /**
     * Created lazily on the first ensure click, before validateInput runs; valideInstitution and
     * valideUseProperty dereference it, so they must only be reached through that click.
     */
    VehicleCheckUtils vehicleCheckUtils = null;
    Button mChooseCarbtn;

    /**
     * Binds every view field and attaches listeners; all other methods that touch the form assume
     * this has already run.
     */
    private void initView(View view) {
        mChooseCarbtn = (Button) view.findViewById(R.id.btn_choose_car);
        edit_licenseModelCode = (InsEditText) view.findViewById(R.id.ins_edit_licenseModelCode);
        // Forces the model code to upper case as it is typed, for example "ab12" becomes "AB12".
        edit_licenseModelCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String UpperCaseStr = s.toString().toUpperCase();
                String beforsChangedString = edit_licenseModelCode.getValue().toString();
                // The caret is saved before setValue because replacing the text moves it;
                // restoring it keeps the user's cursor where it was.
                int selectionPosInt = edit_licenseModelCode.getEditText().getSelectionEnd();
                // setValue triggers this watcher again, but the second pass finds the text already
                // upper case and stops, which prevents an endless loop.
                if (!UpperCaseStr.equals(beforsChangedString)) {
                    edit_licenseModelCode.setValue(UpperCaseStr);
                    edit_licenseModelCode.getEditText().setSelection(selectionPosInt);
                }
            }
        });
        edit_tonnage = (InsEditText) view.findViewById(R.id.ins_edit_tonnage);
        edit_wholeWeight = (InsEditText) view.findViewById(R.id.ins_edit_wholeWeight);
        edit_displacement = (InsEditText) view.findViewById(R.id.ins_edit_displacement);
        edit_ratedPassenger = (InsEditText) view.findViewById(R.id.ins_edit_ratedPassenger);
        edit_price = (InsEditText) view.findViewById(R.id.ins_edit_price);
        edit_comment = (InsEditText) view.findViewById(R.id.ins_edit_comment);
        spinner_institution = (InsSpinner) view.findViewById(R.id.ins_spinner_institution);
        //根据车主证件代码设置所属性质默认值
        if (!TextUtils.isEmpty(carOwnerSocialCode)) {
            // Takes the second character; a code of length one would throw
            // StringIndexOutOfBoundsException here. String.subSequence returns a String, so the
            // equals checks compare text.
            CharSequence socialCodeinteger = carOwnerSocialCode.subSequence(1, 2);
            Log.w(TAG, "@@##the social code is " + socialCodeinteger);
            // Second character 1, 2, 4 or 5 selects institution value "2"; 3, 6 or 7 selects "3";
            // any other character leaves the spinner at its default.
            if ("1".equals(socialCodeinteger) || "2".equals(socialCodeinteger) || "4".equals(socialCodeinteger) || "5".equals(socialCodeinteger)) {
                spinner_institution.setSelectedValue("2");
            } else if ("3".equals(socialCodeinteger) || "6".equals(socialCodeinteger) || "7".equals(socialCodeinteger)) {
                spinner_institution.setSelectedValue("3");
            }
        }
        spinner_useProperty = (InsSpinner) view.findViewById(R.id.ins_spinner_useProperty);
        // Every selection, including ones made by initData through setSelectedValue, recomputes
        // which fields are required.
        spinner_useProperty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onUsePropertyChanged();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ins_spinner_price = (InsSpinner) view.findViewById(R.id.ins_spinner_price);
        ins_spinner_price.setPropmt("车价选择");
        // spinner_price_listener is a field initializer, so it already exists when initView runs
        // during onCreateView.
        ins_spinner_price.setOnItemSelectedListener(spinner_price_listener);
        Button btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
        // The && short-circuits, so the model check in valideUseProperty runs only after all field
        // checks pass, and provingVehicleType only after both succeed.
        btn_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vehicleCheckUtils == null) {
                    vehicleCheckUtils = new VehicleCheckUtils(getActivity());
                }
                if (validateInput() && valideUseProperty()) {
                    provingVehicleType();
                }
            }
        });
        TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
        // The HTML marks the asterisk red to explain the required-field marker.
        String tv_required_text = "<small>标记为<font color='red'>*</font>为必填项</small>";
        tv_required.setText(Html.fromHtml(tv_required_text));
        initChooseButton();
    }

    // 根据使用性质设置必填项
    private void onUsePropertyChanged() {
        // Clears then re-sets required flags, so switching use property also removes requirements
        // from the previous choice; values in neither list leave all four fields optional.
        String useProperty = spinner_useProperty.getSelectedValue();
        Log.d(TAG, "useProperty  " + useProperty);

        {//核定载质量、整备质量
            // For "7", tonnage becomes required, whole weight too if hasVehicleTax, and
            // displacement and passenger count become optional. provingVehicleType gives truck
            // prompts only for "240" and "7", so "301" and "302" only get the required flags.
            String[] vehicleUsebusiness = new String[]{"240", "7", "301", "302"};
            edit_tonnage.setRequired(false);
            edit_wholeWeight.setRequired(false);
            for (int j = 0; j < vehicleUsebusiness.length; j++) {
                if (useProperty.equals(vehicleUsebusiness[j])) {
                    edit_tonnage.setRequired(true);
                    if (hasVehicleTax) {
                        edit_wholeWeight.setRequired(true);
                    }
                    break;
                }
            }
        }
        //排气量和核定载人数
        {
            edit_displacement.setRequired(false);
            edit_ratedPassenger.setRequired(false);
            // For "1", displacement and rated passenger count become required, while tonnage and
            // whole weight stay optional.
            String[] propertArray = new String[]{"1", "220", "230", "3", "4", "5"};
            for (int i = 0; i < propertArray.length; i++) {
                if (useProperty.equals(propertArray[i])) {
                    edit_displacement.setRequired(true);
                    edit_ratedPassenger.setRequired(true);
                    break;
                }
            }
        }
    }

    private void initChooseButton() {
        mChooseCarbtn.setVisibility(View.VISIBLE);
        mChooseCarbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current code to the activity so a model can be picked from a list;
                // setModelCode writes the chosen code back.
                mActivity.switchSelectVehicleFragment(edit_licenseModelCode.getValue());
            }
        });
    }

    AdapterView.OnItemSelectedListener spinner_price_listener = new AdapterView.OnItemSelectedListener() {
        // Position 0 and 1 hide the price field, position 2 shows it for a custom price; the
        // position is mirrored into mVehicleData.pricetype and later sent by confirmOK as the rule
        // price type. Positions above 2 change nothing.
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            switch (position) {
                case 0:
                    edit_price.setVisibility(View.GONE);
                    if (mVehicleData != null) {
                        mVehicleData.pricetype = "0";
                    }
                    break;
                case 1:
                    edit_price.setVisibility(View.GONE);
                    if (mVehicleData != null) {
                        mVehicleData.pricetype = "1";
                    }
                    break;
                case 2:
                    edit_price.setVisibility(View.VISIBLE);
                    if (mVehicleData != null) {
                        mVehicleData.pricetype = "2";
                    }
                    // A previous-year price takes priority in the hint; otherwise a defaultPrice
                    // of "120000" gives "请在此输入指定车价，新车购置参考价120000", and with neither only the bare
                    // prompt shows.
                    if (TextUtils.isEmpty(vehicleDemagePrice)) {
                        if (!TextUtils.isEmpty(defaultPrice)) {
                            edit_price.setHint("请在此输入指定车价，" + "新车购置参考价" + (defaultPrice == null ? "" : defaultPrice));
                        } else {
                            edit_price.setHint("请在此输入指定车价");
                        }
                    } else {
                        edit_price.setHint("上年投保车辆参考价" + " ：" + vehicleDemagePrice + "元");
                    }
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    // 将车型代码转为大写
    TextWatcher mToUpperTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Same upper-casing as the inline watcher in initView, but the caret position is read only
        // when the text actually changes.
        @Override
        public void afterTextChanged(Editable s) {
            String upperCaseStr = s.toString().toUpperCase();
            String currentValue = edit_licenseModelCode.getValue();
            if (!upperCaseStr.equals(currentValue)) {
                int selectionEnd = edit_licenseModelCode.getEditText().getSelectionEnd();
                edit_licenseModelCode.setValue(upperCaseStr);
                edit_licenseModelCode.getEditText().setSelection(selectionEnd);
            }
        }
    };

    //验证车辆
    public void provingVehicleType() {
        // Empty or unparsable tonnage and whole weight both end up as 0 and are treated as not
        // filled in. Trucks ("240" or "7") are prompted for a zero tonnage, then for a zero whole
        // weight when hasVehicleTax; other use properties are prompted only when tonnage exceeds
        // 2000 and the use property is "1". For example, use "1" with tonnage "2500" prompts, and
        // "1500" goes straight to queryConfirm.
        String useProperty = spinner_useProperty.getSelectedValue();
        String tonnage = edit_tonnage.getValue();
        String wholeWeight = edit_wholeWeight.getValue();
        float fTonnoge = 0;
        if (tonnage.length() > 0) {
            try {
                fTonnoge = Float.valueOf(tonnage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float wholeWeightv = 0;
        if (!TextUtils.isEmpty(wholeWeight)) {
            try {
                wholeWeightv = Float.valueOf(wholeWeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if ("240".equals(useProperty) || "7".equals(useProperty)) {//货车
            if (fTonnoge == 0) {
                // The positive button of promptDialog calls queryConfirm directly, so choosing not
                // to fill tonnage also skips the whole-weight prompt below.
                promptDialog("货车购买车船税需提供核定载质量，您确定不填写核定载质量吗", "不填写", "填写");
                return;
            }
            if (hasVehicleTax && wholeWeightv == 0) {
                promptDialog("货车购买车船税需提供整备质量，您确定不填写整备质量吗", "不填写", "填写");
                return;
            }
            queryConfirm();
        } else {
            // Tonnage is entered in kilograms, as validTonnage's messages state, so 2000 means two
            // tonnes.
            if (fTonnoge > 2000) {
                if ("1".equals(useProperty)) {
                    promptDialog("您确定车辆使用性质为家庭自用汽车吗？", "确定", "取消");
                } else {
                    queryConfirm();
                }
            } else {
                queryConfirm();
            }
        }
    }


    //查询确认
    private void confirmOK(boolean isModify) {
        // Builds the result purely from the form fields; the model code doubles as license model
        // code, model code, model name and brand model.
        Intent i = new Intent();
        VehicleInfo queryVehicleData = new VehicleInfo();
        queryVehicleData.setInstitution(spinner_institution.getSelectedValue());
        queryVehicleData.setInstitutionType(spinner_institution.getSelectedValue());
        queryVehicleData.setTonnage(edit_tonnage.getValue());
        queryVehicleData.setWholeWeight(edit_wholeWeight.getValue());
        queryVehicleData.setLicenseModelCode(edit_licenseModelCode.getValue());
        // defaultPrice is the price loaded by initData, while the user's own entry travels
        // separately as the user replacement value.
        queryVehicleData.setReplacementValue(defaultPrice);
        queryVehicleData.setUserReplacementValue(edit_price.getValue());
        // The spinner position becomes a string, for example 2 becomes "2", which initData parses
        // back with setSelection when a VehicleInfo is reloaded.
        queryVehicleData.setRulePriceProvideType(ins_spinner_price.getSelectedPosition() + "");
        queryVehicleData.setComment(edit_comment.getValue());
        queryVehicleData.setRatedPassenger(edit_ratedPassenger.getValue());
        queryVehicleData.setUseProperty(spinner_useProperty.getSelectedValue());
        queryVehicleData.setDisplacement(edit_displacement.getValue());
        VehicleModelInfo vehicleModelInfo = new VehicleModelInfo();
        vehicleModelInfo.setReplacementValue(defaultPrice);
        // true comes from the change dialog in showDialog; confirming changes detaches the result
        // from the loaded catalogue model by sending "-1".
        if (isModify) {
            mModeId = "-1";
        }
        vehicleModelInfo.setModelId(mModeId);
        vehicleModelInfo.setModelCode(edit_licenseModelCode.getValue());
        vehicleModelInfo.setLicenseModelCode(edit_licenseModelCode.getValue());
        vehicleModelInfo.setModelName(edit_licenseModelCode.getValue());
        queryVehicleData.setBrandModel(edit_licenseModelCode.getValue());
        queryVehicleData.setVehicleModelInfo(vehicleModelInfo);

        //重新设置modelId
        queryVehicleData.setModelId(mModeId);
        queryVehicleData.setLicenseModelCode(edit_licenseModelCode.getValue());
        queryVehicleData.setModelCode(edit_licenseModelCode.getValue());
        // fastjson serializes the bean through its getters; the same JSON goes out under both
        // VEHICLEINFO and "param".
        String VehicleInforString = JSONObject.toJSONString(queryVehicleData);
        i.putExtra(VEHICLEINFO, VehicleInforString);
        i.putExtra(VEHICLEINFO_OBJECT, mVehicleData);

        // An Intent keeps only the last value put under a key, so the VehicleInfo put here
        // replaces the VehicleData put two lines above.
        i.putExtra(VEHICLEINFO_OBJECT, queryVehicleData);
        i.putExtra("param", VehicleInforString);
        i.putExtra("type", TYPE_CONFIRM);
        mActivity.setResult(i);
    }

    private void exitParentActivity(Intent data) {
        String VehicleInforString = data.getStringExtra(VEHICLEINFO);
        Intent i = new Intent();
        i.putExtra(VEHICLEINFO, VehicleInforString);
        i.putExtra("param", VehicleInforString);
    }


    //查询，二次确认框
    private void queryConfirm() {
        // With loaded VehicleData, lists the changed model code, passenger count and displacement
        // as HTML lines and asks for confirmation; with no changes it confirms directly.
        // standardName, seat and displacement are dereferenced, so they must be non-null; initData
        // guarantees this only for displacement.
        String licenseModelCode = edit_licenseModelCode.getValue();
        if (mVehicleData != null) {
            String price = edit_price.getValue();
            String ratedPassenger = edit_ratedPassenger.getValue();
            String displacement = edit_displacement.getValue();
            boolean flag = false;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("您有如下数据进行了修改：<br/>");
            // equalsIgnoreCase makes "abc1234" match a stored "ABC1234", so case alone never
            // counts as a change.
            if (!mVehicleData.standardName.equalsIgnoreCase(licenseModelCode)) {
                stringBuffer.append("车型代码:" + licenseModelCode + "<br/>");
                flag = true;
            }
            if (null != mVehicleData.price) {
                // A price difference counts only in custom-price mode and adds a line without
                // setting flag, so it appears only when another field also differs.
                if (!mVehicleData.price.equalsIgnoreCase(price) && ins_spinner_price.getSelectedPosition() == 2) {
                    stringBuffer.append("购置价:" + price + "<br/>");
                }
            } else {
                // A missing loaded price is replaced with "0", which later comparisons and
                // pricetype-based callers will see.
                mVehicleData.price = "0";
            }
            if (!mVehicleData.seat.equalsIgnoreCase(ratedPassenger)) {
                stringBuffer.append("核定载人数:" + ratedPassenger + "<br/>");
                flag = true;
            }
            if (!mVehicleData.displacement.equalsIgnoreCase(displacement)) {
                stringBuffer.append("排气量:" + displacement + "<br/>");
                flag = true;
            }
            stringBuffer.append("是否确认？");
            if (flag) {
                showDialog(stringBuffer.toString());
            } else {
                confirmOK(false);
            }
        } else {
            //车型代码被修改时需确认
            if (mCarModel != null && !mCarModel.equalsIgnoreCase(licenseModelCode)) {
                // The model id is dropped before asking; if the user cancels, it stays "-1" for
                // the next attempt.
                mModeId = "-1";
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("车型代码:" + licenseModelCode + "<br/>");
                showDialog(stringBuffer.toString());
            } else {
                confirmOK(false);
            }
        }
    }

    public String getTonnageToKG(String tonnage) {
        // Converts tonnes to whole kilograms by truncation, for example "1.5" gives "1500"; null,
        // empty or unparsable input gives "".
        if (null != tonnage && tonnage.length() > 0) {
            try {
                float disValueF = Float.parseFloat(tonnage);
                int disValueInt = (int) (disValueF * 1000);
                return disValueInt + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // 选中车型后更新车型代码
    public void setModelCode(String modelCode) {
        // Ignores calls made before onCreateView and empty codes; the text watcher upper-cases the
        // value written here.
        if (edit_licenseModelCode != null && !TextUtils.isEmpty(modelCode)) {
            edit_licenseModelCode.setValue(modelCode);
        }
    }

    /**
     * object 为 VehicleData 或 VehicleInfo 时回填车型数据，否则使用 modeCode 作为车型代码
     */
    public void initData(Object object, String modeCode, boolean isNew) {
        // A VehicleData fills the form from catalogue data and is kept for queryConfirm; a
        // VehicleInfo, such as one produced by confirmOK, restores a previous form; anything else,
        // null included, only sets modeCode. The third case leaves mVehicleData as a previous call
        // set it.
        isNewCar = isNew;
        if (null != object && object instanceof VehicleData) {
            // Catalogue data starts in price mode position 0.
            ins_spinner_price.setSelected(0);
            mVehicleData = (VehicleData) object;
            defaultPrice = mVehicleData.price;
            mModeId = mVehicleData.modelId;
            edit_ratedPassenger.setValue(mVehicleData.seat);
            edit_licenseModelCode.setValue(mVehicleData.standardName);
            mCarModel = mVehicleData.standardName;
            // Loads are stored in tonnes and shown in kilograms, for example "2.5" becomes "2500";
            // values below 0.0001, including unparsable text read as 0, leave the tonnage field
            // untouched.
            String vht_tonnage = mVehicleData.loads;
            if (vht_tonnage != null && vht_tonnage.length() > 0) {
                float tonQianKeFloat = 0;
                try {
                    tonQianKeFloat = Float.valueOf(vht_tonnage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tonQianKeFloat >= 0.0001) {
                    int tonKeValue = (int) (tonQianKeFloat * 1000);
                    edit_tonnage.setValue(tonKeValue + "");
                }
            }
            edit_wholeWeight.setValue(mVehicleData.fullWeight);
            String displace = mVehicleData.getDisplacement();
            if (null != displace && displace.length() > 0) {
                // A trailing litre unit is stripped first, so "1.6L" becomes "1.6".
                if (displace.contains("L")) {
                    displace = displace.replace("L", "");
                }
                float fValue = 0;
                try {
                    fValue = Float.parseFloat(displace);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Values above 100 are taken as millilitres and shown in litres, for example
                // "1598" becomes "1.598".
                if (fValue > 100) {
                    displace = fValue / 1000 + "";
                    edit_displacement.setValue(displace);
                } else {
                    edit_displacement.setValue(displace);
                }
                // The value shown (in litres) is kept on mVehicleData so queryConfirm compares the
                // field against the same value.
                mVehicleData.displacement = displace;
            } else {
                mVehicleData.displacement = "";
            }
            // Null values keep the spinners at their current selection instead of clearing them.
            if (mVehicleData.institution != null) {
                spinner_institution.setSelectedValue(mVehicleData.institution);
            }
            if (mVehicleData.useProps != null) {
                spinner_useProperty.setSelectedValue(mVehicleData.useProps);
            }
            edit_comment.setValue(mVehicleData.remark);
        } else if (null != object && object instanceof VehicleInfo) {
            VehicleInfo mItemData = (VehicleInfo) object;
            spinner_institution.setSelectedValue(mItemData.getInstitution());
            edit_tonnage.setValue(mItemData.getTonnage());
            edit_wholeWeight.setValue(mItemData.getWholeWeight());
            edit_licenseModelCode.setValue(mItemData.getLicenseModelCode());
            mCarModel = mItemData.getLicenseModelCode();
            defaultPrice = mItemData.getReplacementValue();
            edit_price.setValue(mItemData.getUserReplacementValue());
            // Restores the price mode; "2" selects position 2, which reveals the price field
            // through the listener, and non-numeric text is ignored.
            if (mItemData.getRulePriceProvideType() != null) {
                try {
                    String priceT = mItemData.getRulePriceProvideType();
                    int priceTy = Integer.parseInt(priceT);
                    ins_spinner_price.setSelection(priceTy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            edit_comment.setValue(mItemData.getComment());
            edit_ratedPassenger.setValue(mItemData.getRatedPassenger());
            spinner_useProperty.setSelectedValue(mItemData.getUseProperty());
            String displacement1 = mItemData.getDisplacement();
            if (null != displacement1 && displacement1.length() > 0) {
                if (displacement1.contains("L")) {
                    displacement1 = displacement1.replace("L", "");
                }
                float fValue2 = 0;
                try {
                    fValue2 = Float.parseFloat(displacement1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Divides by 1000 up to twice, so "1600" becomes 1.6 and "1600000" becomes 1600
                // then 1.6.
                if (fValue2 > 100) {
                    fValue2 = fValue2 / 1000;
                    if (fValue2 > 100) {
                        fValue2 = fValue2 / 1000;
                    }
                    edit_displacement.setValue(fValue2 + "");
                } else {
                    edit_displacement.setValue(displacement1);
                }
            } else {
                edit_displacement.setValue("");
            }
            // A missing model id falls back to "-1".
            mModeId = "-1";
            if (null != mItemData.getModelId()) {
                mModeId = mItemData.getModelId();
            }
        } else {
            if (!TextUtils.isEmpty(modeCode)) {
                edit_licenseModelCode.setValue(modeCode);
            }
        }
        // Runs after all fills, so on this platform it overrides any price mode restored above.
        if (isFGPlatform) {
            if (isNewCar) {
                // New cars are forced into position 2, labelled as invoice price, with the spinner
                // hidden and the price cleared, so validateInput demands a non-zero price.
                ins_spinner_price.setEntries(new String[]{"最低", "最高", "车价选择"});
                ins_spinner_price.setValues(new String[]{"0", "1", "2"});
                ins_spinner_price.setSelected(2);
                edit_price.setValue("");
                edit_price.setHint("发票价");
                edit_price.setName("车价选择");
                ins_spinner_price.setVisibility(View.GONE);
            } else {
                // Older cars get only the minimum and maximum choices, fixed at position 0 by
                // disabling the spinner.
                ins_spinner_price.setEntries(new String[]{"最低", "最高"});
                ins_spinner_price.setValues(new String[]{"0", "1"});
                ins_spinner_price.setSelected(0);
                ins_spinner_price.setEnabled(false);
            }
        }
    }

    protected boolean validateInput() {
        // Checks run in a fixed order and the first failure shows its message, usually focusing
        // that field, and returns false.
        String licenseModelCode = edit_licenseModelCode.getValue();
        String price = edit_price.getValue();
        String ratedPassenger = edit_ratedPassenger.getValue();
        if (licenseModelCode == null || licenseModelCode.length() == 0) {
            edit_licenseModelCode.setError("请输入品牌型号");
            edit_licenseModelCode.requestFocus();
            return false;
        }
        // In custom-price mode the price must parse as a non-zero integer; "150000" passes, while
        // "12.5" or empty text parse as 0 and fail.
        if ((ins_spinner_price.getSelectedPosition() == 2)) {
            int priceIns = 0;
            try {
                priceIns = Integer.parseInt(price);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (priceIns == 0) {
                if (isFGPlatform && isNewCar) {
                    edit_price.setError("请输入发票价");
                } else {
                    edit_price.setError("请输入新车购置价");
                }
                edit_price.requestFocus();
                return false;
            }
        }
        // A selected value of "0" counts as no selection for both spinners.
        if (spinner_institution.getSelectedValue() == null || spinner_institution.getSelectedValue().equals("0")) {
            showToast("请选择所属性质");
            return false;
        }
        if (spinner_useProperty.getSelectedValue() == null || spinner_useProperty.getSelectedValue().equals("0")) {
            showToast("请选择车辆性质");
            return false;
        }
        // Required flags come from onUsePropertyChanged, so these checks depend on the last
        // use-property selection.
        if (edit_ratedPassenger.isRequired()) {
            if (ratedPassenger == null || ratedPassenger.length() == 0) {
                edit_ratedPassenger.setError("请输入核定载人数");
                edit_ratedPassenger.requestFocus();
                return false;
            } else {
                if ((null != ratedPassenger) && !validPositiveNumber(ratedPassenger)) {
                    edit_ratedPassenger.setError("请输入有效的核定载人数");
                    edit_ratedPassenger.requestFocus();
                    return false;
                }
            }
        }
        if (edit_displacement.isRequired()) {
            if (!validDisplacement()) {
                return false;
            }
        }
        // Runs on every submit, unlike the required-only checks around it.
        if (!valideInstitution()) {
            return false;
        }
        if (edit_tonnage.isRequired()) {
            if (!validTonnage()) {
                return false;
            }
        }
        if (edit_wholeWeight.isRequired()) {
            if (!validWholeWeight()) {
                return false;
            }
        }
        return true;
    }

    private boolean valideInstitution() {
        RetCheckMsg retCheckMsg = null;
        // Any non-zero return code rejects the institution and use-property combination and shows
        // the returned message.
        retCheckMsg = vehicleCheckUtils.checkUseProperty(spinner_institution.getSelectedValue(), spinner_useProperty.getSelectedValue());
        if (retCheckMsg.getRetCode() != 0) {
            showDialogTwo(retCheckMsg.getMsg());
            return false;
        }
        return true;
    }

    /**
     * 校验车型代码与使用性质
     */
    private boolean valideUseProperty() {
        RetCheckMsg retCheckMsg = null;
        // A non-zero return code rejects the model code for this use property; false is returned
        // whether or not the dialog could be shown.
        retCheckMsg = vehicleCheckUtils.checkVehicleModel(edit_licenseModelCode.getValue(), spinner_useProperty.getValue());
        if (retCheckMsg.getRetCode() != 0) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
            dlg.setMessage(retCheckMsg.getMsg());
            dlg.setPositiveButton("重新选择", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int w) {
                }
            });
            try {
                // The dialog is shown only while the activity is not finishing, and its button
                // only dismisses it.
                if (!getActivity().isFinishing()) {
                    dlg.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    private boolean validPositiveNumber(String value) {
        // Only values that parse to zero or less are rejected: "0" and "-3" fail, "5" passes, and
        // unparsable text such as "abc" passes because the exception is swallowed.
        if (null != value) {
            try {
                float fValue = Float.parseFloat(value);
                if (fValue <= 0) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 验证排气量
     */
    private boolean validDisplacement() {
        // Empty input fails first; then 100 litres or more fails, for example "150", and zero
        // fails, which includes unparsable text such as "abc" because it stays 0; "1.6" passes.
        String dis = edit_displacement.getValue();
        if (edit_displacement.isRequired() && TextUtils.isEmpty(dis)) {
            edit_displacement.setError("汽车排气量不能为空,请重新输入排气量");
            edit_displacement.requestFocus();
            return false;
        }
        float disPNumber = 0;
        try {
            disPNumber = Float.parseFloat(dis);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (disPNumber != 0 && disPNumber >= 100) {
            edit_displacement.setError("汽车排气量应在0-100升内,请重新输入排气量");
            edit_displacement.requestFocus();
            return false;
        }
        if (disPNumber == 0 && edit_displacement.isRequired()) {
            edit_displacement.setError("汽车排气量不能为0,请重新输入排气量");
            edit_displacement.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 吨位验证
     */
    private boolean validTonnage() {
        // The sign is dropped, so "-500" passes as 500; anything from 0 to 100 inclusive fails,
        // including unparsable text read as 0, so "100" fails and "101" passes.
        String tonnage = edit_tonnage.getValue();
        if (TextUtils.isEmpty(tonnage) && edit_tonnage.isRequired()) {
            edit_tonnage.setError("核定载质量不能为空，请重新输入");
            edit_tonnage.requestFocus();
            return false;
        }
        float value = 0;
        try {
            value = Float.parseFloat(tonnage);
            value = Math.abs(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (value >= 0 && value <= 100) {
            edit_tonnage.setError("核定载质量范围必须在100千克以上，请重新输入");
            edit_tonnage.requestFocus();
            return false;
        }
        if (value == 0.0f && edit_tonnage.isRequired()) {
            edit_tonnage.setError("核定载质量不能为0，请重新输入");
            edit_tonnage.requestFocus();
            return false;
        }
        return true;
    }

    //整备质量
    private boolean validWholeWeight() {
        // Empty input fails; then any value from 0 to 100 inclusive fails, including unparsable
        // text read as 0.
        String tonnage = edit_wholeWeight.getValue();
        if (TextUtils.isEmpty(tonnage) && edit_wholeWeight.isRequired()) {
            edit_wholeWeight.setError("整备质量不能为空，请重新输入");
            edit_wholeWeight.requestFocus();
            return false;
        }
        float value = 0;
        try {
            value = Float.parseFloat(tonnage);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (value >= 0 && value <= 100) {
            edit_wholeWeight.setError("整备质量范围必须在100千克以上，请重新输入");
            edit_wholeWeight.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The positive button reruns queryConfirm, skipping the check that raised the prompt; the
     * negative button moves focus to the whole-weight field and hides the keyboard.
     */
    public void promptDialog(String message, String but1, String but2) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("温馨提示");
        ad.setMessage(message);
        ad.setPositiveButton(but1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                queryConfirm();
            }
        });
        ad.setNegativeButton(but2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                edit_wholeWeight.requestFocus();
                InputMethodUtils.inputMethodHiden(getActivity());
            }
        });
        ad.show();
    }

    /**
     * The message is HTML so the br tags built by queryConfirm become line breaks; confirming
     * calls confirmOK(true), and cancel only dismisses.
     */
    public void showDialog(String stringBuffer) {
        AlertDialog.Builder dg = new AlertDialog.Builder(getActivity());
        dg.setTitle("温馨提示");
        dg.setMessage(Html.fromHtml(stringBuffer));
        dg.setPositiveButton("确认修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmOK(true);
            }
        });
        dg.setNegativeButton("取消", null);
        dg.show();

    }

    /**
     * Its only button dismisses; validation has already returned false, so the user must press
     * ensure again after correcting the selection.
     */
    public void showDialogTwo(String stringBuffer) {
        AlertDialog.Builder dg = new AlertDialog.Builder(getActivity());
        dg.setTitle("温馨提示");
        dg.setMessage(Html.fromHtml(stringBuffer));
        dg.setNegativeButton("重新选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dg.show();

    }


    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
