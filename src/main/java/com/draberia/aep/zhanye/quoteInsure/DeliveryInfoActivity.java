/*
 * Lets the user choose how a quoted insurance policy is delivered, either express mail to an
 * address or pickup at a business office, and returns the choice to the calling screen. On
 * creation it requests the provider's delivery methods and office list, fills the method spinner
 * and office spinner, and then restores any earlier choice passed in by the caller. Choosing
 * express loads the user's saved addresses from the server; the user can add, edit or remove them,
 * or fill in an inline form when none exist. Confirming copies the chosen values into result
 * extras, and also packs them as one JSON string under "param", before the screen finishes.
 */
package com.draberia.aep.zhanye.quoteInsure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.CheckPageInputUtil;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliveryAddressInfo;
import com.draberia.aep.bean.DeliveryMethod;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.view.DeliveryAddressRadioItem;
import com.draberia.aep.view.MyRadioGroup;
import com.draberia.aep.view.SpinnerOrgUnitView;
import com.draberia.aep.view.SpinnerProvinceCity;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * The screen must be started with extras under the keys below. The same keys carry the user's
 * choice back in the result intent.
 */
public class DeliveryInfoActivity extends BaseActivity {// 配送信息页面

    private static final String TAG = DeliveryInfoActivity.class.getName();

    private Spinner sp_deliveryMethod;

    private SpinnerProvinceCity sp_province_city;

    /**
     * Extra keys shared with the caller: they are read in initData, backExpressData and
     * initDeliveryAddress, and written in onClickEnsure.
     */
    public static final String DIRVERY_USERNAME = "dirvery_username";
    public static final String DIRVERY_USERPHONE = "dirvery_userphone";
    public static final String DIRVERY_USERPOSTCODE = "dirvery_userpostcode";

    public static final String DIRVERY_PROVINCE = "dirvery_province";
    public static final String DIRVERY_CITY = "dirvery_city";
    public static final String DIRVERY_QU = "dirvery_qu";
    public static final String DIRVERY_EXTRAINFO = "dirvery_extrainfo";
    public static final String DIRVERY_EXTRAADDRESS = "dirvery_extraaddress";

    private static final String EXPRESS_ADDRESSES = "express_address";

    public static final String DIRVERY_DESC = "dirvery_desc";

    public static final String DIRVERY_UNIT = "dirvery_unit";

    public static final String DIRVERY_ORGANIZATION_ID = "dirvery_org_id";
    public static final String DIRVERY_ORGANIZATION_NAME = "dirvery_org_name";

    public static final String DIRVERY_MENTHOD = "dirvery_menthod";

    /**
     * Delivery method codes as the server sends them in DeliveryMethod.getCode(). Only these two
     * codes get a panel, a map entry and result extras.
     */
    public static final String SELF = "SelfTake";
    public static final String EXPRESS = "Express";

    public static final String DEFAULT = "default";
    /**
     * Extra carrying the id of the office chosen on an earlier visit. initDeliveryAddress prefers
     * it over ISSUINGNETWORKPOINTID.
     */
    public static final String USER_SELECTED_CODE = "userSelectedCode";

    public static final String ISSUINGNETWORKPOINTID = "issuingNetworkPointId";

    public static final String PROVIDERID = "providerid";

    /**
     * Methods from the latest server reply, in spinner order, so an index in this list is also a
     * spinner position.
     */
    List<DeliveryMethod> deliveryMethodList = new ArrayList<DeliveryMethod>();

    /**
     * Maps EXPRESS and SELF to their DeliveryMethod objects. It is null until initDeliveryMethod
     * runs.
     */
    public HashMap<String, DeliveryMethod> mapDeliveryMethod;

    View selfTake;
    View express;

    View progress_loding;

    private EditText delivery_name;

    private EditText delivery_phoneNo;

    private EditText delivery_postNo;

    private EditText delivery_extraAddressInfo;

    private SharedPreferences pre;

    /**
     * Zone code from preferences. It seeds the province/city pickers and is sent as the city code
     * when methods and offices are requested.
     */
    private String zoneid;

    private TextView tv_desc_show;

    private TextView tv_selfAddress;
    private SpinnerOrgUnitView bov;
    private boolean lock;
    /**
     * Id of the office that should be selected in the office spinner. It is set from intent extras
     * in initDeliveryAddress, and updated whenever the user picks or confirms an office.
     */
    private String temp;
    private String issuingNetworkPointId;
    private String initNetworkaddress;
    private LinearLayout mExpressAddressLayout;
    private MyRadioGroup mAddressGroup;
    private LinearLayout mExpressEditLayout;
    private Button mAddBtn;

    /**
     * Extra key for the JSON copy of all result extras. initData reads the same key back when the
     * screen is reopened with it.
     */
    private String EXTRA_PARAM = "param";

    /**
     * Code of the method treated as default. initDeliveryMethod sets it from the server flag, and
     * initData overrides it when the incoming method matches the stored default. It decides both
     * the checkbox state and whether confirming clears the stored default.
     */
    private String mDefaultDeliveryCode = null;

    CheckBox mDefaultCheckBox;

    /**
     * Last mapped method chosen in the spinner, used only to show its description.
     */
    DeliveryMethod mDeliveryMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edeliveryinfo);

        initViews();

        // The provider id selects which provider's methods and offices are requested; the request
        // runs 100 ms after creation, once views are bound by initViews.
        String providerId = getIntent().getStringExtra(PROVIDERID);

        hander.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestDeliveryMethodAndOrganizationalUnit(providerId, zoneid);
            }
        }, 100);
    }

    /**
     * Binds views and listeners only. Data-driven setup happens later in
     * parseDeliveryMethodAndOrganizationalUnit.
     */
    private void initViews() {
        progress_loding = findViewById(R.id.loginprogres);

        pre = getAEPSharedPreferences();

        // Falls back to a fixed zone code when no "zone_id" has been stored.
        zoneid = pre.getString("zone_id", "440100");

        mDefaultCheckBox = (CheckBox) findViewById(R.id.checkBox_default);
        selfTake = (LinearLayout) findViewById(R.id.ll_get_myself);
        express = (LinearLayout) findViewById(R.id.ll_express);
        tv_desc_show = (TextView) findViewById(R.id.tv_desc_show);

        delivery_name = (EditText) findViewById(R.id.delivery_name);
        delivery_phoneNo = (EditText) findViewById(R.id.delivery_phoneNo);
        delivery_postNo = (EditText) findViewById(R.id.delivery_postNo);

        mExpressEditLayout = (LinearLayout) findViewById(R.id.ll_express_edit);

        mExpressAddressLayout = (LinearLayout) findViewById(R.id.delivery_express_address);
        mAddressGroup = (MyRadioGroup) findViewById(R.id.radio_group_express);
        mAddBtn = (Button) findViewById(R.id.button_add);
        mAddBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                showAddressDialog(null);
            }
        });


        sp_province_city = (SpinnerProvinceCity) findViewById(R.id.sp_prcvince_city);
        sp_province_city.setZoneid(zoneid);
        sp_province_city.initWidget();
        delivery_extraAddressInfo = (EditText) findViewById(R.id.delivery_extraAddressInfo);
        tv_selfAddress = (TextView) findViewById(R.id.tv_VAddress);
        sp_deliveryMethod = (Spinner) findViewById(R.id.sp_deliveryMethod);

        // Entering the postcode field first checks the phone number. An empty or malformed number
        // pulls focus back to the phone field with an error, so the user can't move past it.
        delivery_postNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String dphoneNo = delivery_phoneNo.getText().toString();

                if (hasFocus) {
                    if (TextUtils.isEmpty(dphoneNo)) {
                        delivery_phoneNo.setError("请输入手机号码");
                        delivery_phoneNo.requestFocus();
                        return;
                    }

                    if (!CheckPageInputUtil.isCellphone(dphoneNo)) {
                        delivery_phoneNo.setError("手机号码格式有误");
                        delivery_phoneNo.requestFocus();
                        return;
                    }
                }
            }
        });

        Button btnEnsure = (Button) findViewById(R.id.btn_ensure);
        btnEnsure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickEnsure();
            }
        });

    }

    /**
     * Restores an earlier choice from the launching intent. It runs only after the methods reply
     * has been parsed, because setSpinerSelected needs the spinner's list to be filled.
     */
    private void initData() {
        Intent intent = getIntent();
        DeliveryMethod dirvery_menthod = null;
        String param = intent.getStringExtra(EXTRA_PARAM);
        // A non-empty "param" is the JSON built by onClickEnsure. Each of its top-level keys is
        // copied back into the intent as a string extra, so later reads such as backExpressData
        // find the same values as plain extras.
        if (param != null && param.length() > 0) {
            try {
                // Parse or decode failures are only printed. dirvery_menthod then stays null and
                // the default-method branches below decide the selection.
                JSONObject json = JSON.parseObject(URLDecoder.decode(param, "UTF-8"));
                dirvery_menthod = JSON.toJavaObject(json.getJSONObject(DIRVERY_MENTHOD), DeliveryMethod.class);

                Set<String> it = json.keySet();
                for (String key : it) {
                    intent.putExtra(key, json.getString(key));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without "param", the method is expected as a Serializable DeliveryMethod extra.
            dirvery_menthod = (DeliveryMethod) intent.getSerializableExtra(DIRVERY_MENTHOD);
        }


        // Default method code saved by onClickEnsure when the default checkbox was ticked; empty
        // when none.
        String defaultDelivery = pre.getString("delivery_default_tag", "");
        Log.w(TAG, "@@##the default delivery is " + defaultDelivery);

        // Selection priority: first the incoming method, then the stored default, then the server
        // default in mDefaultDeliveryCode. The checkbox is ticked only when the chosen code is the
        // stored default.
        if (dirvery_menthod != null) {

            if (EXPRESS.equals(dirvery_menthod.getCode())) {
                String _desc = intent.getStringExtra(DIRVERY_DESC);
                if (_desc != null) {
                    tv_desc_show.setText(_desc);
                }
                backExpressData();
            } else if (SELF.equals(dirvery_menthod.getCode())) {
                setSpinerSelected(SELF);
            }
            // Making the incoming code the default here means onClickEnsure will clear the stored
            // default if the user unticks the box for this method.
            if  (!TextUtils.isEmpty(defaultDelivery) && defaultDelivery.equals(dirvery_menthod.getCode())) {

                mDefaultDeliveryCode = dirvery_menthod.getCode();
                mDefaultCheckBox.setChecked(true);
            }

        } else if (!TextUtils.isEmpty(defaultDelivery)) {
            setSpinerSelected(defaultDelivery);
            mDefaultCheckBox.setChecked(true);

        } else {
            // When the server marked no method as default, mDefaultDeliveryCode is null, nothing
            // is in the codes list to match, and the spinner stays on its first item.
            setSpinerSelected(mDefaultDeliveryCode);
            mDefaultCheckBox.setChecked(false);

        }
    }

    /**
     * Fills the inline express form. Values passed in the intent win over the ones saved in
     * preferences by the last confirm.
     */
    private void backExpressData() {
        Intent intent = getIntent();

        String _extraaddress = intent.getStringExtra(DIRVERY_EXTRAADDRESS);
        String _username = intent.getStringExtra(DIRVERY_USERNAME);
        String _userphone = intent.getStringExtra(DIRVERY_USERPHONE);
        String _userpostcode = intent.getStringExtra(DIRVERY_USERPOSTCODE);

        ZZBConfig config = ZZBConfig.getInstance();
        String ex_username = config.getStringFromPrefercence("ex_username");
        String ex_address = config.getStringFromPrefercence("ex_address");
        String ex_mobile = config.getStringFromPrefercence("ex_mobile");
        String ex_postcode = config.getStringFromPrefercence("ex_postcode");

        setSpinerSelected(EXPRESS);
        // Note that DIRVERY_EXTRAADDRESS from onClickEnsure already has the province, city and
        // district names in front, while the saved "ex_address" holds only the typed street text.
        if (_username != null) {
            delivery_name.setText(_username);
        } else {
            delivery_name.setText(ex_username);
        }

        if (_userphone != null) {
            delivery_phoneNo.setText(_userphone);
        } else {
            delivery_phoneNo.setText(ex_mobile);
        }
        if (_userpostcode != null) {
            delivery_postNo.setText(_userpostcode);
        } else {
            delivery_postNo.setText(ex_postcode);
        }
        if (_extraaddress != null) {
            delivery_extraAddressInfo.setText(_extraaddress);
        } else {
            delivery_extraAddressInfo.setText(ex_address);
        }
    }


    /**
     * Sends one delivery-address command to the server. method is "list", "add", "modify" or
     * "remove", and param is the JSON body for it ("" for list). Every successful add, modify or
     * remove triggers a fresh "list", so the radio group always shows the server's current
     * addresses.
     */
    private void requestDeliveryAddress(final String method, String param) {
        Log.w(TAG, "@@##param:" + param);
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(org.json.JSONObject result) {
                try {
                    if (null != result) {
                        Log.w(TAG, "@@##requestDeliveryAddress result:" + method + " - " + result.toString());
                        // A reply without "Body" is treated as an error, and its "Text" is shown.
                        // A Body without "Success" is ignored without notice.
                        if (result.has("Body")) {
                            org.json.JSONObject response = result.optJSONObject("Body").optJSONObject("Success");
                            if (null != response) {
                                // "0000" is the success code. Any other code shows the reply's
                                // "Text" in a dialog.
                                if ("0000".equals(response.optString("resp_code"))) {

                                    // A non-empty list swaps the inline form for the radio list;
                                    // an empty list shows the form, so onClickEnsure knows which
                                    // source to read from mExpressEditLayout.isShown().
                                    if ("list".equals(method)) {//显示获取到的地址列表
                                        List<DeliveryAddressInfo> deliveryAddressInfos = JSON.parseArray(response.optJSONArray("addresses").toString(), DeliveryAddressInfo.class);
                                        if (null != deliveryAddressInfos && deliveryAddressInfos.size() > 0) {
                                            mExpressAddressLayout.setVisibility(View.VISIBLE);
                                            mExpressEditLayout.setVisibility(View.GONE);
                                            initExpressAddressList(deliveryAddressInfos);
                                        } else {
                                            mExpressAddressLayout.setVisibility(View.GONE);
                                            mExpressEditLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else if ("add".equals(method)) {
                                        requestDeliveryAddress("list", "");
                                    } else if ("modify".equals(method)) {
                                        requestDeliveryAddress("list", "");
                                    } else if ("remove".equals(method)) {
                                        requestDeliveryAddress("list", "");
                                    }
                                } else {
                                    // getString throws when "Text" is absent; the outer catch only
                                    // prints it.
                                    showDialog(response.getString("Text"));
                                }
                            }
                        } else {
                            showDialog(result.optString("Text"));
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // While the progress view is visible, onClickEnsure ignores taps, so the user
                // can't confirm in the middle of an address request.
                progress_loding.setVisibility(View.VISIBLE);
                showWaitingDialog("正在操作,请稍候......", "正在操作...", "");
            }

            @Override
            public void onFinish() {
                progress_loding.setVisibility(View.GONE);
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                showErrorInfo(error, content);
            }
        };

        // The header fields name the server command; every address operation uses the same
        // command, and the operation is chosen by "method" in MSM_PARAM.
        RequestParams request = RequestParamBuilder.getRequestParams();
        ParamLine header = new ParamLine("MSM_HEADER");

        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "DELIVERY");
        header.putExtraParam("CmdId", "METHOD");
        header.putExtraParam("CmdVer", "1.0.0");
        header.putExtraParam("ToKen", "");
        request.put(header.getKey(), header.getNameValuePairValue());

        ParamLine reparam = new ParamLine("MSM_PARAM");
        reparam.putExtraParam("method", method);

        // The stored "eid" identifies the user whose addresses are listed or changed.
        String uuid = ZZBConfig.getInstance().get("eid");

        reparam.putExtraParam("uuid", uuid);
        reparam.putExtraParam("param", param);
        request.put(reparam.getKey(), reparam.getNameValuePairValue());
        // Posts to getServerURL(), and the response handler above runs when it completes.
        getAsyncHttpClient().post("", getServerURL(), request, handler);
    }

    /**
     * Rebuilds the radio list from scratch on every list reply, with one item per address. Each
     * item's modify action opens the edit dialog pre-filled with that address.
     */
    private void initExpressAddressList(List<DeliveryAddressInfo> list) {

        mAddressGroup.removeAllViews();

        DeliveryAddressRadioItem radioItem;
        for (DeliveryAddressInfo deliveryAddressInfo : list) {
            radioItem = new DeliveryAddressRadioItem(this);
            radioItem.initData(deliveryAddressInfo);
            radioItem.setModifyListner(new DeliveryAddressRadioItem.ModifyListner() {
                @Override
                public void onItemClick(DeliveryAddressRadioItem view, boolean isChecked) {
                    showAddressDialog(view);
                }
            });
            mAddressGroup.addView(radioItem);
        }
        // Checks the first address by default. The view id used is the first address's hashCode,
        // so this relies on how DeliveryAddressRadioItem assigns its id.
        mAddressGroup.check(list.get(0).hashCode());
    }

    /**
     * Opens the add/edit dialog. A null radioItem means add mode. Otherwise the item's address id
     * is stored as the name field's tag, and that tag later decides whether delete is shown and
     * whether confirm sends "modify" or "add".
     */
    private void showAddressDialog(DeliveryAddressRadioItem radioItem) {

        final DeliveryAddressInfo info = null != radioItem ? radioItem.getAddressInfo() : null;
        final Dialog dialog = new Dialog(DeliveryInfoActivity.this, R.style.myDialogTheme1);

        View view = LayoutInflater.from(DeliveryInfoActivity.this).inflate(R.layout.express_dialog, null);
        final EditText name = (EditText) view.findViewById(R.id.delivery_name);
        final EditText phone = (EditText) view.findViewById(R.id.delivery_phoneNo);
        final EditText postNo = (EditText) view.findViewById(R.id.delivery_postNo);
        final EditText extraAddressInfo = (EditText) view.findViewById(R.id.delivery_extraAddressInfo);
        final SpinnerProvinceCity provinceCity = (SpinnerProvinceCity) view.findViewById(R.id.sp_prcvince_city);

        provinceCity.setmSpinnerListner(new SpinnerProvinceCity.SpinnerListner() {
            @Override
            public void onSelectRegion(String region) {
                Log.w(TAG, "@@##onSelectRegion:" + region);
            }

            @Override
            public void onSelectProvince(String province) {
                Log.w(TAG, "@@##onSelectProvince:" + province);
            }

            @Override
            public void onSelectCity(String city) {
                Log.w(TAG, "@@##onSelectCity:" + city);
            }
        });

        // Edit mode selects the saved province, city and zone ids in the picker; the ints become
        // strings by appending "". Add mode starts the picker at the user's zone.
        if (null != info) {
            name.setTag(info.getId());
            name.setText(info.getContactName());
            phone.setText(info.getContactTel());
            postNo.setText(info.getPostCode());
            extraAddressInfo.setText(info.getAddress());
            provinceCity.setSelect(info.getProvinceId() + "", info.getCityId() + "", info.getZoneId() + "");
        } else {
            provinceCity.setZoneid(zoneid);
            provinceCity.initWidget();
        }

        TextView deleteBtn = (TextView) view.findViewById(R.id.textView_delete);
        // Delete is offered only for an existing address, since only then does the name field
        // carry an id tag.
        if (null == name.getTag()) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                try {
                    // The id goes back to the server as a number, e.g. tag "42" gives {"id":42}.
                    // If parsing fails the dialog stays open.
                    jsonObject.put("id", Long.parseLong(name.getTag().toString()));
                    requestDeliveryAddress("remove", jsonObject.toString());
                    dialog.dismiss();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Button cancelBtn = (Button) view.findViewById(R.id.button_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button sureBtn = (Button) view.findViewById(R.id.button_sure);
        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeliveryAddressInfo info = new DeliveryAddressInfo();
                String method = "add";
                // If the tag can't be parsed as a long, the method stays "add", so the form is
                // sent as a new address.
                if (null != name.getTag()) {
                    try {
                        info.setId(Long.parseLong(name.getTag().toString()));
                        method = "modify";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Every address saved from this dialog is sent with the default flag set.
                info.setIsDefault(true);
                try {
                    String[] result = provinceCity.getSelectedAddress();

                    // The stored address joins the picker's names and the typed text, e.g. picker
                    // names "A","B","C" and text "D" give "ABCD".
                    info.setAddress(result[0] + result[1] + result[2] + extraAddressInfo.getText().toString());
                    info.setContactName(name.getText().toString());
                    info.setContactTel(phone.getText().toString());
                    info.setPostCode(postNo.getText().toString());

                    // A non-numeric code makes parseInt throw. The catch skips the request, and
                    // the dialog is still dismissed below without a message.
                    String[] cityCodes = provinceCity.getSelectedAddressCode();
                    info.setProvinceId(Integer.parseInt(cityCodes[0]));
                    info.setCityId(Integer.parseInt(cityCodes[1]));
                    info.setZoneId(Integer.parseInt(cityCodes[2]));
                    Log.w(TAG, "@@##delivery address info is:" + info.toString());
                    JSON infoJSON = (JSON) JSON.toJSON(info);
                    requestDeliveryAddress(method, infoJSON.toJSONString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 设置spinner选中的项
     *
     * @param text 配送方式
     */
    private void setSpinerSelected(String text) {
        List<String> codes = getDeliveryMethodCodes();
        // Works because codes and spinner entries come from the same list in the same order, e.g.
        // methods [SelfTake, Express] and text "Express" give index 1. An unknown or null code
        // leaves the selection unchanged.
        int index = codes.indexOf(text);
        if (-1 != index) {
            sp_deliveryMethod.setSelection(index);
        }
    }

    /**
     * Builds the result intent from the selected method and the current panel, saves or clears the
     * default method, then finishes with RESULT_OK. The only early returns are a request in
     * progress, no method selected, or a failed express form check.
     */
    protected void onClickEnsure() {
        if (progress_loding.getVisibility() == View.VISIBLE) {
            return;
        }
        // A null item means the method list never loaded, for example after a failed request.
        Object object = sp_deliveryMethod.getSelectedItem();
        if (object == null) {
            Toast.makeText(this, "配送方式为空，请重新进入选择 ！", Toast.LENGTH_SHORT).show();
            return;
        }

        DeliveryMethod dm = (DeliveryMethod) object;

        Intent intent = new Intent();

        // Ticking the box stores this code as the default. Unticking it clears the stored default
        // only when this method was the default; unticking another method leaves the stored
        // default alone.
        if (mDefaultCheckBox.isChecked()) {
            ZZBConfig.getInstance().putToPreference("delivery_default_tag", dm.getCode());
            intent.putExtra("delivery_default_tag", dm.getCode());
        } else if (!TextUtils.isEmpty(mDefaultDeliveryCode)
                && mDefaultDeliveryCode.equals(dm.getCode())) {
            ZZBConfig.getInstance().putToPreference("delivery_default_tag", "");
            intent.putExtra("delivery_default_tag", "");
        }

        // Express has two sources. The inline form is used when no saved addresses exist, and the
        // checked radio item when they do.
        if (EXPRESS.equals(dm.getCode())) {

            // validateInput returns false when the form is hidden, so this branch handles only a
            // form that is shown and valid.
            if (mExpressEditLayout.isShown() && validateInput()) {
                intent.putExtra(DIRVERY_MENTHOD, mapDeliveryMethod.get(EXPRESS));
                intent.putExtra(DIRVERY_DESC, tv_desc_show.getText().toString().trim());
                intent.putExtra(DIRVERY_USERNAME, delivery_name.getText().toString());
                intent.putExtra(DIRVERY_USERPHONE, delivery_phoneNo.getText().toString());
                intent.putExtra(DIRVERY_USERPOSTCODE, delivery_postNo.getText().toString());

                // The extra holds the full address, with picker names in front of the typed text.
                String[] result = sp_province_city.getSelectedAddress();
                intent.putExtra(DIRVERY_EXTRAADDRESS, result[0] + result[1] + result[2] + delivery_extraAddressInfo.getText().toString());

                ZZBConfig config = ZZBConfig.getInstance();
                // Saves the form values for backExpressData to pre-fill next time; ex_address
                // keeps only the typed street text.
                config.putToPreference("ex_username", delivery_name.getText()
                        .toString());
                config.putToPreference("ex_address",
                        delivery_extraAddressInfo.getText().toString());
                config.putToPreference("ex_mobile", delivery_phoneNo.getText().toString());
                config.putToPreference("ex_postcode", delivery_postNo.getText().toString());

                // Also saves the typed address to the server as a new address, so on the next
                // visit it appears in the list.
                if (mExpressEditLayout.isShown()) {
                    DeliveryAddressInfo info = new DeliveryAddressInfo();

                    try {
                        info.setAddress(result[0] + result[1] + result[2] + delivery_extraAddressInfo.getText().toString());
                        String[] codes = sp_province_city.getSelectedAddressCode();
                        info.setProvinceId(Integer.parseInt(codes[0]));
                        info.setCityId(Integer.parseInt(codes[1]));
                        info.setZoneId(Integer.parseInt(codes[2]));
                        info.setContactName(delivery_name.getText().toString());
                        info.setContactTel(delivery_phoneNo.getText().toString());
                        info.setPostCode(delivery_postNo.getText().toString());
                        requestDeliveryAddress("add", ((JSON) JSON.toJSON(info)).toJSONString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mExpressEditLayout.isShown()) {
                // The form is shown but failed validation, so the screen stays open with the field
                // error set by validateInput.
                return;
            } else {
                // 使用列表中选中的地址
                int id = mAddressGroup.getCheckId();
                // If no item is checked or it has no address, nothing for express is added, and
                // the screen still finishes with whatever extras were set above.
                DeliveryAddressRadioItem deliveryAddressRadioItem = (DeliveryAddressRadioItem) mAddressGroup.findViewById(id);
                if (null != deliveryAddressRadioItem) {
                    if (null != deliveryAddressRadioItem.getAddressInfo()) {
                        DeliveryAddressInfo deliveryAddressInfo = deliveryAddressRadioItem.getAddressInfo();
                        intent.putExtra(DIRVERY_MENTHOD, mapDeliveryMethod.get(EXPRESS));
                        intent.putExtra(DIRVERY_DESC, tv_desc_show.getText().toString().trim());
                        intent.putExtra(DIRVERY_USERNAME, deliveryAddressInfo.getContactName());
                        intent.putExtra(DIRVERY_USERPHONE, deliveryAddressInfo.getContactTel());
                        intent.putExtra(DIRVERY_USERPOSTCODE, deliveryAddressInfo.getPostCode());
                        intent.putExtra(DIRVERY_EXTRAADDRESS, deliveryAddressInfo.getAddress());
                    }
                }
            }
        } else if (SELF.equals(dm.getCode())) {

            // bov is null when the server reply had no office list; then only the method,
            // description and address text are returned.
            BusinessOffice bo = bov != null ? (BusinessOffice) bov.getSelectItem() : null;

            intent.putExtra(DIRVERY_MENTHOD, mapDeliveryMethod.get(SELF));
            intent.putExtra(DIRVERY_DESC, tv_desc_show.getText().toString().trim());
            intent.putExtra(DIRVERY_EXTRAADDRESS, tv_selfAddress.getText().toString());

            // The office id is returned under USER_SELECTED_CODE so that initDeliveryAddress
            // re-selects the same office when the screen is reopened with these extras.
            if (bo != null) {
                intent.putExtra(DIRVERY_UNIT, bo.getName());
                intent.putExtra(USER_SELECTED_CODE, bo.getId());
                String id = bo.getId();
                intent.putExtra(DIRVERY_ORGANIZATION_ID, id);
                intent.putExtra(DIRVERY_ORGANIZATION_NAME, bo.getName());
            }
        }

        // Copies every extra into one JSON object, which initData can turn back into extras.
        // getExtras returns null when nothing was added, and then no "param" is set.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> set = bundle.keySet();
            try {
                Set<String> keySet = set;
                JSONObject jsonObject = new JSONObject();
                for (String key : keySet) {
                    // The method object is turned into a nested JSON object, so that initData can
                    // rebuild it with JSON.toJavaObject.
                    if (key.equals(DIRVERY_MENTHOD)) {
                        JSONObject sonObject = (JSONObject) JSON.toJSON(bundle.get(key));
                        jsonObject.put(key, sonObject);
                        continue;
                    }
                    jsonObject.put(key, bundle.get(key));
                }
                String jsonString = jsonObject.toString();
                // Escaped double quotes become escaped single quotes, e.g. a value serialized as
                // "a\"b" turns into "a\'b".
                String replaceRe = jsonString.replace("\\\"", "\\'");
                intent.putExtra(EXTRA_PARAM, replaceRe);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * Checks the inline express form, in order name, phone, postcode and address, and stops at the
     * first failure with an error on that field. It returns false whenever the form is hidden or
     * the method is neither express nor self-pickup, and true at once for self-pickup.
     */
    boolean validateInput() {
        if (mExpressEditLayout.isShown()) {

            String dname = delivery_name.getText().toString();
            String dphoneNo = delivery_phoneNo.getText().toString();
            String dpostNo = delivery_postNo.getText().toString();
            String dextraAddressInfo = delivery_extraAddressInfo.getText().toString();

            DeliveryMethod dm = (DeliveryMethod) sp_deliveryMethod.getSelectedItem();

            if (SELF.equals(dm.getCode())) {
                return true;
            } else if (EXPRESS.equals(dm.getCode())) {

                // Every check works on getText().toString(), so the null tests never trigger; the
                // empty-string test is the one that applies.
                if ("".equals(dname) || dname == null) {
                    delivery_name.setError("请输入收件人姓名");
                    delivery_name.requestFocus();
                    return false;
                }
                if (!CheckPageInputUtil.isPersonName(dname)) {
                    delivery_name.setError("输入信息格式不正确");
                    delivery_name.requestFocus();
                    return false;
                } else {
                    if (dname.length() < 1) {
                        delivery_name.setError("姓名不能少于一位");
                        delivery_name.requestFocus();
                        return false;
                    }

                }


                if ("".equals(dphoneNo) || dphoneNo == null) {
                    delivery_phoneNo.setError("请输入手机号码");
                    delivery_phoneNo.requestFocus();
                    return false;
                }

                if (!CheckPageInputUtil.isCellphone(dphoneNo)) {
                    delivery_phoneNo.setError("手机号码格式有误");
                    delivery_phoneNo.requestFocus();
                    return false;
                }

                if ("".equals(dpostNo) || dpostNo == null) {
                    delivery_postNo.setError("请输入邮编");
                    delivery_postNo.requestFocus();
                    return false;
                } else {
                    // The postcode must be exactly 6 characters; its content isn't checked.
                    if (dpostNo.length() != 6) {
                        delivery_postNo.setError("邮编长度不正确");
                        delivery_postNo.requestFocus();
                        return false;
                    }

                }

                if ("".equals(dextraAddressInfo) || dextraAddressInfo == null) {
                    delivery_extraAddressInfo.setError("请输入地址");
                    delivery_extraAddressInfo.requestFocus();
                    return false;
                }

                return true;
            }
        }


        return false;
    }

    /**
     * Handles the provider reply. A non-zero "Code" shows its "Text". Otherwise it reads
     * Body.PaymentofDairlyInfo.result, where the methods must be parsed before the office list,
     * because initDeliveryMethod sets temp, which the office spinner then uses as its current
     * value.
     */
    public void parseDeliveryMethodAndOrganizationalUnit(org.json.JSONObject response) {
        try {
            if (response.getInt("Code") == 0) {
                org.json.JSONObject bodyObj = response.getJSONObject("Body");
                if (bodyObj.has("PaymentofDairlyInfo")) {
                    org.json.JSONObject obj = bodyObj
                            .getJSONObject("PaymentofDairlyInfo");
                    if (obj.has("result")) {
                        org.json.JSONObject resultObj = obj.getJSONObject("result");

                        Log.d(TAG, "配送方式和网点数据:" + resultObj.toString());

                        // Without "deliveryMethodList" the method spinner stays empty and temp
                        // stays unset.
                        if (resultObj.has("deliveryMethodList")) {
                            onParseDeliveryMethod(resultObj);
                        }
                        // The office spinner is set up only when the reply lists offices, so bov
                        // stays null otherwise.
                        if (resultObj.has("organizationalUnitList")) {

                            bov = (SpinnerOrgUnitView) findViewById(R.id.sp_delivery_unit);
                            String providerId = getIntent().getStringExtra("providerid");
                            bov.setLabel("配送网点");
                            bov.setProviderId(providerId);
                            bov.setCurrentValue(temp);
                            // The office passed under DEFAULT always goes first in the list.
                            BusinessOffice recieveBo = (BusinessOffice) getIntent()
                                    .getSerializableExtra(DEFAULT);
                            List<BusinessOffice> bos = new ArrayList<BusinessOffice>();
                            bos.add(recieveBo);
                            List<BusinessOffice> parsedBos = null;

                            Log.d(TAG, "fw远程打单网点：" + resultObj.getString("organizationalUnitList").toString());
                            try {
                                parsedBos = JSONArray.parseArray(resultObj.getString("organizationalUnitList").toString(), BusinessOffice.class);
                            } catch (Exception e) {
                                Log.e(TAG, e.getLocalizedMessage());
                            }

                            // 网点列表可能嵌套在数组的第一项中
                            if (parsedBos == null) {
                                try {
                                    org.json.JSONArray nullArray = resultObj.getJSONArray("organizationalUnitList").getJSONArray(0);
                                    parsedBos = JSONArray.parseArray(nullArray.toString(), BusinessOffice.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Offices with the default office's id are skipped so it isn't listed
                            // twice, e.g. default id 7 and parsed ids [5,7,9] give the order
                            // [7,5,9].
                            if (parsedBos != null && parsedBos.size() > 0) {
                                for (BusinessOffice b : parsedBos) {
                                    if (!b.getId().equals(recieveBo.getId())) {
                                        bos.add(b);
                                    }
                                }
                            }

                            // setSelectValue with tv_selfAddress selects the office matching temp
                            // and shows its address; the selection listener is attached only
                            // afterwards.
                            bov.setBos(bos);
                            bov.init();
                            bov.setSelectValue(temp, tv_selfAddress);
                            bov.setOnItemSelectedListener(itemSelectListener);

                        }

                    }

                    // initData runs even without "result", but only when PaymentofDairlyInfo is
                    // present.
                    initData();
                }
            } else {
                showDialog(response.getString("Text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the provider's delivery methods and offices for one city code. It only toggles the
     * progress view, not the waiting dialog, and the reply goes to
     * parseDeliveryMethodAndOrganizationalUnit.
     */
    protected void requestDeliveryMethodAndOrganizationalUnit(
            final String providerId, final String cityCode) {

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(org.json.JSONObject response) {
                super.onSuccess(response);
                try {
                    if (null != response) {
                        parseDeliveryMethodAndOrganizationalUnit(response);
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                progress_loding.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progress_loding.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                showErrorInfo(error, content);
            }
        };

        // ProviderRequest builds and sends the request, and its reply comes back through the
        // handler above.
        ProviderRequest.getInstance().Provider(this, handler, providerId,
                cityCode);

    }

    /**
     * Replaces deliveryMethodList with the server's list and rebuilds the spinner from it. A
     * missing or malformed array only prints the exception, and the old list is kept.
     */
    protected void onParseDeliveryMethod(org.json.JSONObject resultObj) {
        try {
            org.json.JSONArray deliveryMethodArray = resultObj
                    .getJSONArray("deliveryMethodList");
            Log.i(TAG, deliveryMethodArray.toString());
            deliveryMethodList = JSONObject.parseArray(
                    deliveryMethodArray.toString(), DeliveryMethod.class);
            initDeliveryMethod(deliveryMethodList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides which office is pre-selected: the caller's earlier office choice wins, and the
     * issuing network point is used when no choice was passed.
     */
    private void initDeliveryAddress() {
        issuingNetworkPointId = getIntent().getStringExtra(ISSUINGNETWORKPOINTID);
        initNetworkaddress = getIntent().getStringExtra(USER_SELECTED_CODE);
        if (initNetworkaddress == null || initNetworkaddress.length() == 0) {
            temp = issuingNetworkPointId;
        } else {

            temp = initNetworkaddress;
        }
    }

    /**
     * Returns the method codes in spinner order, or an empty list when no methods are loaded.
     */
    private List<String> getDeliveryMethodCodes() {
        List<String> result = new ArrayList<String>();

        if (deliveryMethodList.size() > 0 && deliveryMethodList != null && deliveryMethodList.size() > 0) {

            for (DeliveryMethod dm : deliveryMethodList) {
                result.add(dm.getCode());
            }

        }
        return result;
    }

    /**
     * Confirmation dialog before a new office is applied. The positive button restores the spinner
     * to the office in temp, and the negative button applies the new office.
     */
    public void alertDialog(final BusinessOffice bo, final List<BusinessOffice> bos) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("温馨提示");
        dlg.setMessage(getResources().getString(R.string.dirveryInfo_select));
        dlg.setPositiveButton("取消修改", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                bov.setSelectValue(temp, null);

            }
        });
        // The new office's id becomes temp, so a later "cancel" in this dialog returns to it.
        dlg.setNegativeButton("确定修改", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateDeliveryAddress(bo);
                temp = bo.getId();
            }
        });
        dlg.show();

    }

    /**
     * Shows the office's address, or a notice when it has none, for the self-pickup panel. The
     * office is stored as bov's tag, and temp is set to its id so later restores select it.
     */
    public void updateDeliveryAddress(BusinessOffice bo) {
        if (TextUtils.isEmpty(bo.getAddress())) {
            tv_selfAddress.setText("取单网点没有对应的配送地址");
        } else {
            tv_selfAddress.setText(bo.getAddress());
        }
        bov.setTag(bo);
        temp = bo.getId();
    }

    /**
     * Builds the code-to-method map and the spinner. Only Express and SelfTake are mapped.
     * Selecting any other code leaves mDeliveryMethod as it was, and if it was never set, the
     * description is cleared.
     */
    public void initDeliveryMethod(List<DeliveryMethod> deliveryMethodList) {

        // Any method with getDefaultMethod() == 1 sets mDefaultDeliveryCode; when several are
        // flagged, the last one wins.
        mapDeliveryMethod = new HashMap<String, DeliveryMethod>();
        for (int i = 0; i < deliveryMethodList.size(); i++) {
            DeliveryMethod deliveryMethod = deliveryMethodList.get(i);
            String code = deliveryMethod.getCode();

            if (deliveryMethod.getDefaultMethod() == 1) {
                mDefaultDeliveryCode = code;
            }

            if (EXPRESS.equals(code)) {
                mapDeliveryMethod.put(EXPRESS, deliveryMethod);
            } else if (SELF.equals(code)) {
                mapDeliveryMethod.put(SELF, deliveryMethod);
            }

        }

        ArrayAdapter<DeliveryMethod> adapter = new ArrayAdapter<DeliveryMethod>(this,
                android.R.layout.simple_spinner_item, deliveryMethodList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_deliveryMethod.setAdapter(adapter);
        // Runs on every selection. It switches between the express and self-pickup panels, updates
        // the description, and ticks the default checkbox only for the default code.
        sp_deliveryMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                DeliveryMethod dm = (DeliveryMethod) sp_deliveryMethod.getSelectedItem();
                // Picking express pre-fills the form and reloads the saved addresses each time,
                // which also decides whether the form or the list is shown.
                if (EXPRESS.equals(dm.getCode())) {
                    mDeliveryMethod = mapDeliveryMethod.get(EXPRESS);
                    selfTake.setVisibility(View.GONE);
                    express.setVisibility(View.VISIBLE);
                    backExpressData();
                    requestDeliveryAddress("list","");
                } else if (SELF.equals(dm.getCode())) {
                    mDeliveryMethod = mapDeliveryMethod.get(SELF);
                    selfTake.setVisibility(View.VISIBLE);
                    express.setVisibility(View.GONE);
                }

                String desc = mDeliveryMethod != null ? mDeliveryMethod.getDesc() : null;
                if (desc != null && desc.length() > 0) {
                    tv_desc_show.setText(Html.fromHtml(desc));
                } else {
                    tv_desc_show.setText("");
                }

                // The checkbox follows the selected method, so it shows ticked only for the
                // current default code.
                if (!TextUtils.isEmpty(mDefaultDeliveryCode)
                        && mDefaultDeliveryCode.equals(dm.getCode())) {
                    mDefaultCheckBox.setChecked(true);
                } else {
                    mDefaultCheckBox.setChecked(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Sets temp after the spinner is ready, so the office spinner built next can select it.
        initDeliveryAddress();
    }

    /**
     * Every pick in the office spinner applies the office at once through updateDeliveryAddress,
     * without asking first.
     */
    AdapterView.OnItemSelectedListener itemSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            BusinessOffice bo = (BusinessOffice) bov.getSelectItem();
            updateDeliveryAddress(bo);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
