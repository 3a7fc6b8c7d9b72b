/*
 * Shared base for the app's screens. After setContentView it wires the optional header and tab-bar
 * views, picks a title from the class name, and offers a popup menu for calling the hotline or
 * testing the network. It can also answer requests locally by turning the encoded MSM_HEADER
 * fields into an asset file name. Most of the code turns nested quote JSON into bean objects:
 * setDataToObj and parseJsonToObject choose which sections to read, call one parse method per
 * section, and set each filled bean on the caller's QuoteInfo. Parse errors are caught, so partly
 * filled beans still come back, and returnRightString maps placeholder texts to "".
 */
package com.draberia.aep.zhanye;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.ApplicantInfo;
import com.draberia.aep.bean.BaseInsuredInfo;
import com.draberia.aep.bean.ContactsInfo;
import com.draberia.aep.bean.Driver;
import com.draberia.aep.bean.ExtraInfo;
import com.draberia.aep.bean.FhRegion;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.OwnerInfo;
import com.draberia.aep.bean.QuoteInfo;
import com.draberia.aep.bean.RecentInsure;
import com.draberia.aep.bean.TaxPayer;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.bean.VehicleModelInfo;
import com.draberia.aep.bean.VehiclePrice;
import com.draberia.aep.db.RegionDBHelper;
import com.draberia.aep.fragment.HeaderFragment;
import com.draberia.aep.zhanye.ui.DragTab;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.LocalResponseListner;
import com.draberia.async.RequestParams;
import com.draberia.base.AEPApplication;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.util.PlatformTools;
import com.tencent.bugly.sdk.BuglyFeedback;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核心业务基类，把一些每个模块可公用的方法和变量放在这里
 */
public abstract class BaseActivity extends ZZBBaseActivity implements LocalResponseListner, DragTab.CallDragTab, PopupMenu.OnMenuItemClickListener {
    /**
     * Position last reported through getData; it starts at -1 so the first tap on any tab,
     * including position 0, counts as a change.
     */
    private int currentClick = -1;
    static int get = 0;

    /**
     * handleMessage only defers to the default, which does nothing with messages, but Runnables
     * posted here still run on the looper of the thread that built the activity, because
     * dispatchMessage runs callbacks before handleMessage.
     */
    public Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * DragTab callback: forwards a position to onResult only when it differs from the previous
     * one, so tapping the selected tab again fires nothing. The position is recorded even when
     * onResult is null, so a listener set later hears nothing about that tab until a different one
     * is chosen.
     */
    @Override
    public void getData(View convertView, int position) {
        if (currentClick != position) {
            currentClick = position;
            if (onResult != null)
                onResult.onResult(currentClick);
        }
    }

    /**
     * Listener that receives the newly selected tab position from getData; being package-private,
     * only classes in this package can implement it.
     */
    interface IResult {
        void onResult(int position);
    }

    /**
     * Receiver for tab changes; it may stay null, which getData checks before each call.
     */
    IResult onResult;

    FhRegion provinceRegion;
    FhRegion cityRegion;
    FhRegion quRegion;
    /**
     * Cached region database helper, filled on the first getHelper call.
     */
    RegionDBHelper helper;
    /**
     * Not assigned anywhere in this class; getAddressInfo returns null until a subclass sets it.
     */
    TextView tv_address_info;

    /**
     * Shows a list of certificate types and writes the chosen label text, not a code, into the
     * given view; a dialog built with setItems closes itself after a row is picked.
     */
    protected void selCertType(final TextView view) {
        final String[] certTypes = {"身份证", "户口本", "驾照", "军官证 /士兵证", "护照", "澳回乡证/台胞证", "其他证件"};
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle("请选择证件类型");
        DialogInterface.OnClickListener itemsOnClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index into certTypes, so the list rows and the array always
                // agree; picking the third row writes "驾照".
                view.setText(certTypes[which]);
            }
        };
        builder.setItems(certTypes, itemsOnClick);
        builder.create().show();

    }

    /**
     * Thin wrapper over put: a repeated key overwrites the earlier value, and a null value is
     * stored as given, since HashMap accepts nulls.
     */
    void putIntentData(HashMap<String, String> map, String key, String value) {
        map.put(key, value);
    }

    /**
     * Stores the four policy dates under the fixed keys trafficStartDate, trafficEndDate,
     * businessStartDate and businessEndDate, which readers of the map must use verbatim.
     */
    void putInsureDate(HashMap<String, String> map, String trafficStartDate,
                       String trafficEndDate, String businessStartDate, String businessEndDate) {
        putIntentData(map, "trafficStartDate", trafficStartDate);
        putIntentData(map, "trafficEndDate", trafficEndDate);
        putIntentData(map, "businessStartDate", businessStartDate);
        putIntentData(map, "businessEndDate", businessEndDate);

    }

    public void setDemo(boolean isDemo) {
        mIsDemo = isDemo;
    }

    private boolean mIsDemo;


    /**
     * 本地模拟响应：根据请求头从assets中读取对应的文件内容
     */
    @Override
    public String getResponse(String url, String post) {
        // Logs the raw form body, then splits it on '&' into name=value parameters; only the first
        // parameter starting with MSM_HEADER decides the answer, and MSM_PARAM entries are matched
        // but ignored.
        Log.d("Post", post);
        String[] sm = post.split("&");
        if (sm != null) {
            for (int i = 0; i < sm.length; i++) {
                if (sm[i].startsWith("MSM_HEADER")) {
                    // The header value is still URL-encoded, so its fields are separated by %3B,
                    // the encoded ';'. The first piece still carries the "MSM_HEADER=" prefix, as
                    // in "MSM_HEADER=CmdType%3DFHBX", so its key never equals CmdModule, CmdId or
                    // ExtraId.
                    String[] HEADERS = sm[i].split("%3B");
                    return handlerHeader(HEADERS);
                } else if (sm[i].startsWith("MSM_PARAM")) {

                }
            }
            // Reached when no parameter starts with MSM_HEADER; the caller then gets an empty
            // string, not JSON.
            return "";
        } else {
            return "{\"Code\":\"1\",\"Text\":\"Error!\"}";
        }

    }

    /**
     * Pulls CmdModule, CmdId and ExtraId out of the encoded header pieces and hands them to
     * handleCmdId. A key that appears twice keeps its last value, and a missing key stays "".
     */
    private String handlerHeader(String[] HEADERS) {
        String result = "";
        if (HEADERS != null) {
            String CmdModule = "", CmdId = "", ExtraId = "";
            for (int i = 0; i < HEADERS.length; i++) {
                // %3D is the encoded '='. Pieces that do not split into exactly two parts, such as
                // a value that itself holds an encoded '=', are skipped; "CmdModule%3DSYS" gives
                // module SYS.
                String[] headerCode = HEADERS[i].split("%3D");
                if (headerCode != null && headerCode.length == 2) {
                    if (headerCode[0].equals("CmdModule")) {
                        CmdModule = headerCode[1];
                    } else if (headerCode[0].equals("CmdId")) {
                        CmdId = headerCode[1];
                    } else if (headerCode[0].equals("ExtraId")) {
                        ExtraId = headerCode[1];
                    }
                }
            }
            result = handleCmdId(CmdModule, CmdId, ExtraId);
        }
        return result;

    }

    /**
     * Returns the whole text of the asset named module_cmdId, or module_cmdId_extraId when extraId
     * is non-empty: SYS, Index and "" open "SYS_Index", and with extraId 2 it opens "SYS_Index_2".
     * A missing asset ends in the IOException branch, which returns a fixed error JSON with Code
     * 1.
     */
    private String handleCmdId(String cmdModule, String cmdId, String extraId) {
        try {
            String sub = "";
            if (extraId != null && !"".equals(extraId)) {
                sub = "_" + extraId;
            }
            InputStream isInputStream;
            try {
                isInputStream = this.getAssets().open(cmdModule + "_" + cmdId + sub);
            } catch (Exception e) {
                isInputStream = this.getAssets().open(cmdModule + "_" + cmdId + sub);
            }
            if (isInputStream.available() == 0) {
                isInputStream = this.getAssets().open(cmdModule + "_" + cmdId + sub);
            }
            // Copies the stream in 10240-byte chunks until read returns -1. toString decodes the
            // collected bytes with the platform default charset, so asset files must be stored in
            // that encoding to read back intact.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[10240];
            int nRead = 0;
            while (nRead != -1) {
                nRead = isInputStream.read(buffer);
                if (nRead != -1) {
                    bos.write(buffer, 0, nRead);
                }
            }
            return bos.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "{\"Code\":\"1\",\"Text\":\"Error！\"}";
        }
    }


    /**
     * Fetches the shared RegionDBHelper instance on first use and caches it in helper, so later
     * calls skip getInstance.
     */
    public RegionDBHelper getHelper() {
        if (helper == null) {
            helper = RegionDBHelper.getInstance();
        }
        return helper;
    }

    /**
     * Delegates to setHeaderInfo(String, String); comCode is passed on, but that method does not
     * read it.
     */
    public void setHeaderEvent(String comCode, String name) {
        setHeaderInfo(comCode, name);

    }

    @Override
    public void showErrorInfo(Throwable error, String content) {
        if (content != null) {
            showDialog(content);
        } else if (error != null) {
            showDialog(error.getMessage());
        } else {
            showDialog("发生未知错误，请重试！");
        }
    }

    //定义对话框对象AlertDialog
    public static void btexit(Context context) {
        // Static, so any Context can show this dialog; its title, icon, message and button labels
        // all come from resources.
        new AlertDialog.Builder(context)
                .setTitle(R.string.exit_app)
                .setIcon(R.drawable.dialog_info)
                .setMessage(R.string.question_exit)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton(R.string.cancle, null).create().show();
    }

    /**
     * 设置标题
     *
     * @param comCode 机构编码
     * @param name    登录者名字
     */
    protected void setHeaderInfo(String comCode, String name) {
        // Runs only when a non-empty name is given. The office name comes from the
        // "businessOfficeName" preference and defaults to empty, so name A with office B shows "A
        // (所属B)".
        if (!TextUtils.isEmpty(name)) {
            TextView tv_name = (TextView) findViewById(R.id.tv_name);
            String com = getAEPSharedPreferences().getString("businessOfficeName", "");
            tv_name.setText(name + " (所属" + com + ")");
            // With a name shown, the address label, divider and address text are hidden. None of
            // these findViewById results is null-checked, so the layout must contain all four ids.
            findViewById(R.id.tv_address_info_label).setVisibility(View.GONE);
            findViewById(R.id.tv_dividingline).setVisibility(View.GONE);
            findViewById(R.id.tv_address_info).setVisibility(View.GONE);
        }
    }

    protected void setHeaderInfo(BaseActivity activity) {
        // Finds the header fragment by id and lets it fill itself from the given activity; the
        // cast assumes the layout holds a HeaderFragment under fm_header_fragment.
        HeaderFragment headerFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.fm_header_fragment);
        headerFragment.setHeaderInfo(activity);
    }

    /**
     * 获取地址信息
     *
     * @return 地址信息
     */
    public String getAddressInfo() {
        // Returns null while tv_address_info is unset, otherwise the text currently shown.
        return tv_address_info != null ? tv_address_info.getText().toString() : null;
    }

    @Override
    public void showError(String message) {
        // Unlike showErrorInfo, confirming this dialog finishes the activity, so it suits errors
        // the screen cannot recover from.
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(message);
        dlg.setIcon(android.R.drawable.ic_dialog_info);
        dlg.setNegativeButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dlg.show();
    }

    public Integer getImageId(String code) {
        // A null or empty code, or a code the icon table maps to 0, falls back to the placeholder
        // drawable test.
        if (code != null && !"".equals(code)) {
            Integer id = InsuranceLocalImageIcon.getInsureceIconResId(code);
            id = id == 0 ? R.drawable.test : InsuranceLocalImageIcon.getInsureceIconResId(code);
            return id;
        }
        return R.drawable.test;

    }

    @Override
    public void dismissWaitingDialog() {
        // Dismissing can throw once the dialog's window is gone, for example while the activity is
        // finishing; the exception is printed and swallowed so callers such as onFinish handlers
        // do not crash.
        try {
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getServerURL() {
        // Both URLs come from ZZBConfig's stored configuration; getServerURL is the endpoint that
        // checkWebServer posts to.
        ZZBConfig config = ZZBConfig.getInstance(this);
        return config.getZZBServer();
    }

    public String getAlbumURL() {
        ZZBConfig config = ZZBConfig.getInstance(this);
        return config.getAlbumServer();
    }

    /**
     * Reads the token from the application's in-memory store first. If that is absent or empty, it
     * loads "token" from preferences and copies a non-empty value back into the application, so
     * the next call skips the preference read. Returns null when neither place holds one.
     */
    public String getToken() {
        AEPApplication app = (AEPApplication) this.getApplication();
        String token = app.getString("Token");
        if (token == null || token.length() <= 0) {
            token = this.getAEPSharedPreferences().getString("token",
                    null);
            if (token != null && token.length() > 0) {
                app.putString("Token", token);
            }
        }
        return token;
    }

    /**
     * 解析json对象为扩展服务集合对象
     *
     * @param extraSupplyItemsObj 只有extraSupplyItems节点的json对象
     * @param providerId          保险公司编码
     * @return 返回扩展服务集合对象
     */
    public ArrayList<ExtraInfo> parseExtraSuppluItem(JSONObject extraSupplyItemsObj, String providerId) {
        // Keeps only entries in "result" whose providerId equals the given one; a missing "result"
        // yields an empty list. An entry lacking name, code or providerId throws JSONException,
        // and the items collected before it are returned.
        ArrayList<ExtraInfo> extraInfoList = new ArrayList<ExtraInfo>();
        try {
            if (extraSupplyItemsObj.has("result")) {
                JSONArray extraArr = extraSupplyItemsObj.getJSONArray("result");
                for (int extra = 0; extra < extraArr.length(); extra++) {
                    JSONObject extraObj = extraArr.getJSONObject(extra);
                    String name = extraObj.getString("name");
                    String code = extraObj.getString("code");
                    String sProviderId = extraObj.getString("providerId");
                    if (providerId.equals(sProviderId)) {
                        ExtraInfo info = new ExtraInfo(name, code, sProviderId);
                        extraInfoList.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraInfoList;
    }

    /**
     * 从json对象解析其中信息填充进报价对象
     *
     * @param quoteInfoObj 投保接口后台返回对象中的quoteInfo对象
     * @param quoteInfo    承载quote后台返回信息对象
     */
    public QuoteInfo parseJsonToObject(JSONObject quoteInfoObj, QuoteInfo quoteInfo) {

        // Each bean is created fresh, filled by its parser, then set on quoteInfo, so fields
        // absent from the JSON keep the bean's defaults rather than values quoteInfo held before.
        InsureAddress insureAddress = new InsureAddress();
        VehicleInfo vehicleInfo = new VehicleInfo();
        ContactsInfo contactsInfo = new ContactsInfo();
        InsureConfig insureConfig = new InsureConfig();
        OwnerInfo ownerInfo = new OwnerInfo();
        InsureDate insureDate = new InsureDate();
        TaxPayer taxPayer = new TaxPayer();
        RecentInsure recentInsure = new RecentInsure();
        // Covers contacts, address, vehicle, owner, insurance items, tax payer, dates and recent
        // history, but not the insured person, applicant, driver or price. The parsers catch their
        // own JSON errors; this empty catch swallows anything else, and quoteInfo keeps whatever
        // was set before the failure.
        try {
            // 解析联系人信息
            parseContacesInfo(quoteInfoObj, contactsInfo);
            quoteInfo.setContactsInfo(contactsInfo);
            // 解析投保地址信息
            parseInsureAddress(quoteInfoObj, insureAddress);
            quoteInfo.setInsureAddress(insureAddress);
            // 解析车辆信息
            parseVechicleInfo(quoteInfoObj, vehicleInfo);
            quoteInfo.setVehicleInfo(vehicleInfo);
            //车主信息
            parseOwnerInfo(quoteInfoObj, ownerInfo);
            quoteInfo.setOwnerInfo(ownerInfo);
            //险种设置
            parseInsureConfig(quoteInfoObj, insureConfig);
            quoteInfo.setInsureConfig(insureConfig);
            //交税人信息
            parseTaxPayer(quoteInfoObj, taxPayer);
            quoteInfo.setTaxPayer(taxPayer);

            parseInsureDate(quoteInfoObj, insureDate);
            quoteInfo.setInsureDate(insureDate);

            parseRecentInsure(quoteInfoObj, recentInsure);
            quoteInfo.setRecentInsure(recentInsure);
        } catch (Exception e) {
        }

        return quoteInfo;
    }

    /**
     * Fills the accident count and last company from recentInsure first, then lets vehicleInfo's
     * dangerCount and historyCompanyId overwrite them, so vehicleInfo wins when both are present.
     * drivingRegion and drivenDistanceRange come only from vehicleInfo.
     */
    private void parseRecentInsure(JSONObject quoteInfoObj, RecentInsure recentInsure) {
        try {
            if (quoteInfoObj.has("recentInsure")) {
                JSONObject recentInsureObj = quoteInfoObj.getJSONObject("recentInsure");
                if (recentInsureObj.has("accidentNum")) {
                    String accidentNum = recentInsureObj.getString("accidentNum");
                    // This parseInt has no guard of its own: a non-numeric accidentNum jumps to
                    // the outer catch and skips the whole vehicleInfo block below.
                    recentInsure.setAccidentNum(Integer.parseInt(accidentNum));
                }
                if (recentInsureObj.has("lastComId")) {
                    String lastComId = recentInsureObj.getString("lastComId");
                    recentInsure.setLastComId(lastComId);
                }
            }
            if (quoteInfoObj.has("vehicleInfo")) {
                JSONObject vehicleInfo = quoteInfoObj.getJSONObject("vehicleInfo");
                if (vehicleInfo.has("drivingRegion")) {
                    recentInsure.setDrivingRegion(vehicleInfo.getString("drivingRegion"));
                }
                if (vehicleInfo.has("drivenDistanceRange")) {
                    recentInsure.setAvkt(vehicleInfo.getString("drivenDistanceRange"));
                }
                if (vehicleInfo.has("dangerCount")) {
                    String dangerCount = vehicleInfo.getString("dangerCount");
                    // A non-numeric dangerCount is logged and stored as 0: "abc" gives 0 while "3"
                    // gives 3.
                    int accidentNum = 0;
                    try {
                        accidentNum = Integer.parseInt(dangerCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recentInsure.setAccidentNum(accidentNum);
                }
                if (vehicleInfo.has("historyCompanyId")) {
                    String historyCompanyId = vehicleInfo.getString("historyCompanyId");
                    recentInsure.setLastComId(historyCompanyId);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tax payer data sits under vehicleInfo.taxpayerInfo, and the name sits one level deeper in
     * personInfo.personName; any absent level leaves the matching fields untouched.
     */
    private void parseTaxPayer(JSONObject quoteInfoObj, TaxPayer taxPayer) {
        try {
            if (quoteInfoObj.has("vehicleInfo")) {
                JSONObject vehicleInfoObj = quoteInfoObj.getJSONObject("vehicleInfo");
                if (vehicleInfoObj.has("taxpayerInfo")) {
                    JSONObject taxPayerObj = vehicleInfoObj.getJSONObject("taxpayerInfo");
                    if (taxPayerObj.has("taxPersonCert")) {
                        String taxPersonCert = taxPayerObj.getString("taxPersonCert");
                        taxPayer.setCertNumber(taxPersonCert);
                    }
                    if (taxPayerObj.has("taxRegistNo")) {
                        String taxRegistNo = taxPayerObj.getString("taxRegistNo");
                        taxPayer.setTaxRegistNo(taxRegistNo);
                    }
                    if (taxPayerObj.has("taxPersonCertType")) {
                        String taxPersonCertType = taxPayerObj.getString("taxPersonCertType");
                        taxPayer.setCertType(taxPersonCertType);
                    }
                    if (taxPayerObj.has("personInfo")) {
                        JSONObject personInfoObj = taxPayerObj.getJSONObject("personInfo");
                        if (personInfoObj.has("personName")) {
                            String personName = personInfoObj.getString("personName");
                            taxPayer.setName(personName);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a single driver only: driverInfoList.row must be a JSON object. If it is an array,
     * getJSONObject throws and the driver stays empty.
     */
    private void parseDriver(JSONObject quoteInfoObj, Driver driver) {
        try {
            if (quoteInfoObj.has("driverInfoList")) {
                JSONObject driverInfoList = quoteInfoObj.getJSONObject("driverInfoList");
                if (driverInfoList.has("row")) {
                    JSONObject row = driverInfoList.getJSONObject("row");
                    if (row.has("personInfo")) {
                        JSONObject personInfo = row.getJSONObject("personInfo");
                        if (personInfo.has("personName")) {
                            driver.setName(personInfo.getString("personName"));
                        }
                        if (personInfo.has("gender")) {
                            driver.setGender(personInfo.getString("gender"));
                        }
                        if (personInfo.has("birthday")) {
                            driver.setBirthday(personInfo.getString("birthday"));
                        }
                    }
                    if (row.has("driverTypeCode")) {
                        driver.setDriverTypeCode(row.getString("driverTypeCode"));
                    }
                    if (row.has("licenseNo")) {
                        driver.setLicenseNo(row.getString("licenseNo"));
                    }
                    if (row.has("licensedDate")) {
                        driver.setLicensedDate(row.getString("licensedDate"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从json对象解析其中信息填充进报价对象
     *
     * @param calcResultObj 询价接口后台返回对象个中calcResult对象
     * @param quoteInfo     承载quote后台返回信息对象
     * @param       flag  解析方式
     */
    public QuoteInfo setDataToObj(JSONObject calcResultObj, int flag, QuoteInfo quoteInfo) {
        // flag picks the sections. 0 fills everything, including applicant, driver and tax payer.
        // 1 fills only insurance items, vehicle price and tax payer. 2 is like 0 without applicant
        // and tax payer. Any other flag, or a calcResult without quoteInfo, returns quoteInfo
        // unchanged.
        InsureAddress insureAddress = new InsureAddress();
        VehicleInfo vehicleInfo = new VehicleInfo();
        ContactsInfo contactsInfo = new ContactsInfo();
        InsureConfig insureConfig = new InsureConfig();
        OwnerInfo ownerInfo = new OwnerInfo();
        InsureDate insureDate = new InsureDate();
        TaxPayer taxPayer = new TaxPayer();
        VehiclePrice vehiclePrice = new VehiclePrice();
        JSONObject quoteInfoObj;
        // An exception that escapes a parser, such as a NumberFormatException from
        // parseVehiclePrice, stops the rest of the chosen branch; setters that already ran keep
        // their values.
        try {
            if (calcResultObj.has("quoteInfo")) {
                quoteInfoObj = calcResultObj.getJSONObject("quoteInfo");
                if (flag == 0) {
                    // 解析联系人信息
                    parseContacesInfo(quoteInfoObj, contactsInfo);
                    quoteInfo.setContactsInfo(contactsInfo);

                    // 解析投保地址信息
                    parseInsureAddress(quoteInfoObj, insureAddress);
                    quoteInfo.setInsureAddress(insureAddress);
                    // 解析车辆信息
                    parseVechicleInfo(quoteInfoObj, vehicleInfo);
                    quoteInfo.setVehicleInfo(vehicleInfo);
                    //被保人信息
                    InsuredPersonInfo insuredPerson = new InsuredPersonInfo();
                    parseBaseInsuredInfo(quoteInfoObj, insuredPerson);
                    quoteInfo.setInsuredPersonInfo(insuredPerson);

                    ApplicantInfo applicantInfo = new ApplicantInfo();
                    parseApplicantInfo(quoteInfoObj, applicantInfo);
                    quoteInfo.setApplicantInfo(applicantInfo);
                    //车主信息
                    parseOwnerInfo(quoteInfoObj, ownerInfo);
                    quoteInfo.setOwnerInfo(ownerInfo);

                    parseInsureDate(quoteInfoObj, insureDate);
                    quoteInfo.setInsureDate(insureDate);

                    RecentInsure recentInsure = new RecentInsure();
                    parseRecentInsure(quoteInfoObj, recentInsure);
                    quoteInfo.setRecentInsure(recentInsure);
                    Driver driver = new Driver();
                    parseDriver(quoteInfoObj, driver);
                    quoteInfo.setDriver(driver);
                    //险种设置
                    parseInsureConfig(quoteInfoObj, insureConfig);
                    quoteInfo.setInsureConfig(insureConfig);
                    //交税人信息
                    parseTaxPayer(quoteInfoObj, taxPayer);
                    quoteInfo.setTaxPayer(taxPayer);
                } else if (1 == flag) {
                    //险种设置
                    parseInsureConfig(quoteInfoObj, insureConfig);
                    quoteInfo.setInsureConfig(insureConfig);

                    //车辆信息、报价信息
                    parseVehiclePrice(quoteInfoObj, vehiclePrice);
                    quoteInfo.setVehiclePrice(vehiclePrice);
                    //交税人信息
                    parseTaxPayer(quoteInfoObj, taxPayer);
                    quoteInfo.setTaxPayer(taxPayer);
                } else if (2 == flag) {
                    // 解析联系人信息
                    parseContacesInfo(quoteInfoObj, contactsInfo);
                    quoteInfo.setContactsInfo(contactsInfo);

                    // 解析投保地址信息
                    parseInsureAddress(quoteInfoObj, insureAddress);
                    quoteInfo.setInsureAddress(insureAddress);
                    // 解析车辆信息
                    parseVechicleInfo(quoteInfoObj, vehicleInfo);
                    quoteInfo.setVehicleInfo(vehicleInfo);
                    //被保人信息
                    InsuredPersonInfo insuredPerson = new InsuredPersonInfo();
                    parseBaseInsuredInfo(quoteInfoObj, insuredPerson);
                    quoteInfo.setInsuredPersonInfo(insuredPerson);
                    //车主信息
                    parseOwnerInfo(quoteInfoObj, ownerInfo);
                    quoteInfo.setOwnerInfo(ownerInfo);
                    parseInsureDate(quoteInfoObj, insureDate);
                    quoteInfo.setInsureDate(insureDate);
                    RecentInsure recentInsure = new RecentInsure();
                    parseRecentInsure(quoteInfoObj, recentInsure);
                    quoteInfo.setRecentInsure(recentInsure);
                    Driver driver = new Driver();
                    parseDriver(quoteInfoObj, driver);
                    quoteInfo.setDriver(driver);
                    //险种设置
                    parseInsureConfig(quoteInfoObj, insureConfig);
                    quoteInfo.setInsureConfig(insureConfig);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return quoteInfo;
    }

    /**
     * 被保险人信息结构解析
     *
     * @param quoteInfoObj       quoteObj 解析的对象
     * @param insuredPersonInfo 转化成的被保险人对象
     */
    public void parseBaseInsuredInfo(JSONObject quoteInfoObj, BaseInsuredInfo insuredPersonInfo) {
        // Insured data comes from insuredPersonInfoList.row as one object. mobile and telephone
        // both feed setMobile, and telephone is read second, so it wins when both are non-empty
        // and not "{}".
        try {
            if (quoteInfoObj.has("insuredPersonInfoList")) {
                JSONObject insuredPersonInfoList = quoteInfoObj.getJSONObject("insuredPersonInfoList");
                if (insuredPersonInfoList.has("row")) {
                    JSONObject row = insuredPersonInfoList.getJSONObject("row");
                    if (row.has("personName")) {
                        // personName skips returnRightString, so a literal "{}" or "null" is
                        // stored as is.
                        String personName = row.getString("personName");
                        insuredPersonInfo.setPersonName(personName);
                    }

                    if (row.has("mobile")) {
                        String telephone = row.getString("mobile");
                        // An empty string or "{}" counts as no value, and in that case any mobile
                        // set earlier is kept.
                        if (telephone != null && !telephone.equals("{}") && telephone.length() > 0) {
                            insuredPersonInfo.setMobile(returnRightString(telephone));
                        }
                    }
                    if (row.has("telephone")) {
                        String telephone = row.getString("telephone");
                        if (telephone != null && !telephone.equals("{}") && telephone.length() > 0) {
                            insuredPersonInfo.setMobile(returnRightString(telephone));
                        }
                    }

                    if (row.has("email")) {
                        String email = row.getString("email");
                        insuredPersonInfo.setEmail(returnRightString(email));
                    }

                    if (row.has("gender")) {
                        String gender = row.getString("gender");
                        insuredPersonInfo.setGender(returnRightString(gender));
                    } else {
                        // A missing gender defaults to "1"; a gender that is present but a
                        // placeholder becomes "" through returnRightString.
                        insuredPersonInfo.setGender("1");
                    }

                    if (row.has("credential")) {
                        JSONObject credentialObj = row.getJSONObject("credential");

                        if (credentialObj.has("certNumber")) {
                            String certNumber = credentialObj.getString("certNumber");
                            insuredPersonInfo.setCertNumber(returnRightString(certNumber));
                        }

                        if (credentialObj.has("certType")) {
                            String certType = credentialObj.getString("certType");
                            insuredPersonInfo.setCertType(returnRightString(certType));
                        }
                        if (credentialObj.has("certName")) {
                            String certName = credentialObj.getString("certName");
                            insuredPersonInfo.setCertName(returnRightString(certName));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 投保人信息结构解析
     *
     * @param quoteInfoObj       quoteObj 解析的对象
     * @param applicantInfo 转化成的投保人对象
     */
    public void parseApplicantInfo(JSONObject quoteInfoObj, BaseInsuredInfo applicantInfo) {
        // Same field mapping as parseBaseInsuredInfo, but the applicant is read directly from
        // quoteInfo.applicantInfo with no list or row wrapper.
        try {
            if (quoteInfoObj.has("applicantInfo")) {
                JSONObject row = quoteInfoObj.getJSONObject("applicantInfo");
                if (row.has("personName")) {
                    String personName = row.getString("personName");
                    applicantInfo.setPersonName(personName);
                }

                if (row.has("mobile")) {
                    String telephone = row.getString("mobile");
                    if (telephone != null && !telephone.equals("{}") && telephone.length() > 0) {
                        applicantInfo.setMobile(returnRightString(telephone));
                    }
                }
                if (row.has("telephone")) {
                    String telephone = row.getString("telephone");
                    if (telephone != null && !telephone.equals("{}") && telephone.length() > 0) {
                        applicantInfo.setMobile(returnRightString(telephone));
                    }
                }

                if (row.has("email")) {
                    String email = row.getString("email");
                    applicantInfo.setEmail(returnRightString(email));
                }

                if (row.has("gender")) {
                    String gender = row.getString("gender");
                    applicantInfo.setGender(returnRightString(gender));
                } else {
                    applicantInfo.setGender("1");
                }

                if (row.has("credential")) {
                    JSONObject credentialObj = row.getJSONObject("credential");

                    if (credentialObj.has("certNumber")) {
                        String certNumber = credentialObj.getString("certNumber");
                        applicantInfo.setCertNumber(returnRightString(certNumber));
                    }

                    if (credentialObj.has("certType")) {
                        String certType = credentialObj.getString("certType");
                        applicantInfo.setCertType(returnRightString(certType));
                    }
                    if (credentialObj.has("certName")) {
                        String certName = credentialObj.getString("certName");
                        applicantInfo.setCertName(returnRightString(certName));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从json对象解析受益人信息填充进基本信息对象
     *
     * @param quoteInfoObj          quoteObj 解析的对象
     * @param applicantInfo    转化成的对象
     */
    public void parseBeneficiariyPersonInfo(JSONObject quoteInfoObj, BaseInsuredInfo applicantInfo) {
        // Same field mapping as parseBaseInsuredInfo, read from beneficiariyPersonInfoList.row,
        // with the key spelled as in the JSON; the result goes into whichever BaseInsuredInfo is
        // passed in.
        try {
            if (quoteInfoObj.has("beneficiariyPersonInfoList")) {
                JSONObject beneficiariyRow = quoteInfoObj.getJSONObject("beneficiariyPersonInfoList");
                if (beneficiariyRow.has("row")) {
                    JSONObject row = beneficiariyRow.getJSONObject("row");
                    if (row.has("personName")) {
                        String personName = row.getString("personName");
                        applicantInfo.setPersonName(personName);
                    }

                    if (row.has("mobile")) {
                        String telephone = row.getString("mobile");
                        if (telephone != null && !telephone.equals("{}") && telephone.length() > 0) {
                            applicantInfo.setMobile(returnRightString(telephone));
                        }
                    }
                    if (row.has("telephone")) {
                        String telephone = row.getString("telephone");
                        if (telephone != null && !telephone.equals("{}") && telephone.length() > 0) {
                            applicantInfo.setMobile(returnRightString(telephone));
                        }
                    }

                    if (row.has("email")) {
                        String email = row.getString("email");
                        applicantInfo.setEmail(returnRightString(email));
                    }

                    if (row.has("gender")) {
                        String gender = row.getString("gender");
                        applicantInfo.setGender(returnRightString(gender));
                    } else {
                        applicantInfo.setGender("1");
                    }

                    if (row.has("credential")) {
                        JSONObject credentialObj = row.getJSONObject("credential");

                        if (credentialObj.has("certNumber")) {
                            String certNumber = credentialObj.getString("certNumber");
                            applicantInfo.setCertNumber(returnRightString(certNumber));
                        }

                        if (credentialObj.has("certType")) {
                            String certType = credentialObj.getString("certType");
                            applicantInfo.setCertType(returnRightString(certType));
                        }
                        if (credentialObj.has("certName")) {
                            String certName = credentialObj.getString("certName");
                            applicantInfo.setCertName(returnRightString(certName));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 对车主信息的解析
     *
     * @param quoteInfoObj 被解析的对象
     * @param ownerInfo    解析生成的对象
     */
    public void parseOwnerInfo(JSONObject quoteInfoObj, OwnerInfo ownerInfo) {
        // sameInsured starts true whenever ownerInfo exists and turns false only when it carries a
        // personName, so an ownerInfo holding just a credential still counts as the same as the
        // insured.
        try {
            if (quoteInfoObj.has("vehicleInfo")) {
                JSONObject vehicleInfoObj = quoteInfoObj.getJSONObject("vehicleInfo");

                if (vehicleInfoObj.has("ownerInfo")) {
                    JSONObject ownerInfoObj = vehicleInfoObj.getJSONObject("ownerInfo");
                    ownerInfo.setSameInsured(true);
                    if (ownerInfoObj.has("personName")) {
                        String personName = ownerInfoObj.getString("personName");
                        ownerInfo.setPersonName(returnRightString(personName));
                        ownerInfo.setSameInsured(false);
                    }
                    if (ownerInfoObj.has("credential")) {
                        JSONObject credentialObj = ownerInfoObj.getJSONObject("credential");

                        if (credentialObj.has("certNumber")) {
                            String certNumber = credentialObj.getString("certNumber");
                            ownerInfo.setCertNumber(returnRightString(certNumber));
                        }

                        if (credentialObj.has("certType")) {
                            String certType = credentialObj.getString("certType");
                            ownerInfo.setCertType(returnRightString(certType));
                        }
                        if (credentialObj.has("certName")) {
                            String certName = credentialObj.getString("certName");
                            ownerInfo.setCertName(returnRightString(certName));
                        }
                        //取与被保险人对象的公共信息
                        if (ownerInfoObj.has("telephone")) {
                            String telephone = ownerInfoObj.getString("telephone");
                            ownerInfo.setTelephone(returnRightString(telephone));
                        }

                        if (ownerInfoObj.has("email")) {
                            String email = ownerInfoObj.getString("email");
                            ownerInfo.setEmail(returnRightString(email));
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对车型信息的解析
     *
     * @param quoteInfoObj     被解析的对象
     * @param vehicleModelInfo 解析生成的对象
     */
    public void parseVechicleModelInfo(JSONObject quoteInfoObj, VehicleModelInfo vehicleModelInfo) {

        // Copies vehicleModelInfo fields as raw strings without returnRightString, so "{}"
        // placeholders pass through. Every exception is swallowed, leaving whatever was set before
        // it.
        try {
            if (quoteInfoObj.has("vehicleInfo")) {
                JSONObject vehicleInfoObj = quoteInfoObj.getJSONObject("vehicleInfo");

                if (vehicleInfoObj.has("vehicleModelInfo")) {
                    JSONObject vehicleModelInfoObj = vehicleInfoObj.getJSONObject("vehicleModelInfo");

                    if (vehicleModelInfoObj.has("modelId")) {
                        String modelId = vehicleModelInfoObj.getString("modelId");
                        vehicleModelInfo.setModelId(modelId);
                    }
                    if (vehicleModelInfoObj.has("derailleurType")) {
                        String derailleurType = vehicleModelInfoObj.getString("derailleurType");
                        vehicleModelInfo.setDerailleurType(derailleurType);
                    }
                    if (vehicleModelInfoObj.has("series")) {
                        String series = vehicleModelInfoObj.getString("series");
                        vehicleModelInfo.setSeries(series);
                    }
                    if (vehicleModelInfoObj.has("modelName")) {
                        String modelName = vehicleModelInfoObj.getString("modelName");
                        vehicleModelInfo.setModelName(modelName);
                    }
                    if (vehicleModelInfoObj.has("ratedPassengerCapacity")) {
                        String ratedPassengerCapacity = vehicleModelInfoObj.getString("ratedPassengerCapacity");
                        vehicleModelInfo.setRatedPassengerCapacity(ratedPassengerCapacity);
                    }
                    if (vehicleModelInfoObj.has("modelCode")) {
                        String modelCode = vehicleModelInfoObj.getString("modelCode");
                        vehicleModelInfo.setModelCode(modelCode);
                    }
                    if (vehicleModelInfoObj.has("depreciationPrice")) {
                        String depreciationPrice = vehicleModelInfoObj.getString("depreciationPrice");
                        vehicleModelInfo.setDepreciationPrice(depreciationPrice);
                    }
                    if (vehicleModelInfoObj.has("brand")) {
                        String brand = vehicleModelInfoObj.getString("brand");
                        vehicleModelInfo.setBrand(brand);
                    }
                    if (vehicleModelInfoObj.has("replacementValue")) {
                        String replacementValue = vehicleModelInfoObj.getString("replacementValue");
                        vehicleModelInfo.setReplacementValue(replacementValue);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 车辆信息结构解析
     *
     * @param quoteInfoObj 被解析的对象
     * @param vehicleInfo  将被解析填充的对象
     */
    public void parseVechicleInfo(JSONObject quoteInfoObj, VehicleInfo vehicleInfo) {
        // Several fields are written more than once, and the later source wins. owner is replaced
        // by ownerInfo.personName. brandModel goes brandCN, then brandModel, then
        // vehicleModelInfo.modelName. modelId, modelCode, comment and displacement are replaced by
        // their vehicleModelInfo values. Reordering these blocks changes which value survives.
        try {
            if (quoteInfoObj.has("vehicleInfo")) {
                JSONObject vehicleInfoObj = quoteInfoObj.getJSONObject("vehicleInfo");
                if (vehicleInfoObj.has("plateNumber")) {
                    String plateNumber = vehicleInfoObj.getString("plateNumber");
                    vehicleInfo.setPlateNumber(returnRightString(plateNumber));
                } else {
                    // A missing plateNumber is shown as "暂未上牌"; one that is present but a
                    // placeholder becomes "".
                    vehicleInfo.setPlateNumber("暂未上牌");
                }
                if (vehicleInfoObj.has("engineNo")) {
                    String engineNo = vehicleInfoObj.getString("engineNo");
                    vehicleInfo.setEngineNo(returnRightString(engineNo));
                }
                if (vehicleInfoObj.has("modelId")) {
                    String modelId = vehicleInfoObj.getString("modelId");
                    vehicleInfo.setModelId(modelId);
                }
                if (vehicleInfoObj.has("userRemark")) {
                    String comment = vehicleInfoObj.getString("userRemark");
                    vehicleInfo.setComment(comment);
                }

                if (vehicleInfoObj.has("modelCode")) {
                    String modelCode = vehicleInfoObj.getString("modelCode");
                    vehicleInfo.setModelCode(modelCode);
                }


                if (vehicleInfoObj.has("displacement")) {
                    String displacement = vehicleInfoObj.getString("displacement");
                    vehicleInfo.setDisplacement(displacement);
                }

                if (vehicleInfoObj.has("owner")) {
                    String owner = vehicleInfoObj.getString("owner");
                    vehicleInfo.setOwner(returnRightString(owner));
                }

                if (vehicleInfoObj.has("ownerInfo")) {
                    JSONObject ownerInfoObj = vehicleInfoObj.getJSONObject("ownerInfo");
                    if (ownerInfoObj.has("personName")) {
                        String personName = ownerInfoObj.getString("personName");
                        vehicleInfo.setOwner(returnRightString(personName));
                    }
                }


                if (vehicleInfoObj.has("brandCN")) {
                    String brandCN = vehicleInfoObj.getString("brandCN");
                    vehicleInfo.setBrandModel(returnRightString(brandCN));
                }

                if (vehicleInfoObj.has("brandModel")) {
                    String brandModel = vehicleInfoObj.getString("brandModel");
                    vehicleInfo.setBrandModel(returnRightString(brandModel));
                }

                if (vehicleInfoObj.has("newVehicleFlag")) {
                    String newVehicleFlag = vehicleInfoObj.getString("newVehicleFlag");
                    vehicleInfo.setNewVehicleFlag(returnRightString(newVehicleFlag));
                }

                if (vehicleInfoObj.has("firstRegisterDate")) {
                    String firstRegisterDate = vehicleInfoObj.getString("firstRegisterDate");
                    vehicleInfo.setFirstRegisterDate(returnRightString(firstRegisterDate));
                }

                if (vehicleInfoObj.has("chgOwnerFlag")) {
                    String chgOwnerFlag = vehicleInfoObj.getString("chgOwnerFlag");
                    vehicleInfo.setChgOwnerFlag(chgOwnerFlag);
                }
                if (vehicleInfoObj.has("chgOwnerDate")) {
                    String chgOwnerDate = vehicleInfoObj.getString("chgOwnerDate");
                    vehicleInfo.setChgOwnerDate(chgOwnerDate);
                }
                //车架号
                if (vehicleInfoObj.has("vin")) {
                    String vin = vehicleInfoObj.getString("vin");
                    vehicleInfo.setVin(returnRightString(vin));
                }

                if (vehicleInfoObj.has("institutionType")) {
                    String institutionType = vehicleInfoObj.getString("institutionType");
                    // The same institutionType string is stored in both the institution and
                    // institutionType fields.
                    vehicleInfo.setInstitution(returnRightString(institutionType));
                    vehicleInfo.setInstitutionType(returnRightString(institutionType));
                }

                if (vehicleInfoObj.has("useProperty")) {
                    String useProperty = vehicleInfoObj.getString("useProperty");
                    vehicleInfo.setUseProperty(returnRightString(useProperty));
                }
                //车辆型号信息
                if (vehicleInfoObj.has("vehicleModelInfo")) {
                    JSONObject vehicleModelInfoObj = vehicleInfoObj.getJSONObject("vehicleModelInfo");

                    if (vehicleModelInfoObj.has("modelId")) {
                        String modelId = vehicleModelInfoObj.getString("modelId");
                        Log.d("modelId:", modelId);
                        vehicleInfo.setModelId(returnRightString(modelId));
                    }
                    if (vehicleModelInfoObj.has("userRemark")) {
                        String comment = vehicleModelInfoObj.getString("userRemark");
                        vehicleInfo.setComment(comment);
                    }


                    if (vehicleModelInfoObj.has("modelCode")) {
                        String modelCode = vehicleModelInfoObj.getString("modelCode");
                        vehicleInfo.setModelCode(returnRightString(modelCode));
                    }


                    if (vehicleModelInfoObj.has("modelName")) {
                        String modelName = vehicleModelInfoObj.getString("modelName");
                        // modelName "{}" is mapped to "" here directly, not through
                        // returnRightString, so only that one placeholder is cleared.
                        if (!modelName.equals("{}"))
                            vehicleInfo.setBrandModel(modelName);
                        else
                            vehicleInfo.setBrandModel("");
                    }
                    //吨位
                    if (vehicleModelInfoObj.has("tonnage")) {
                        String tonnage = vehicleModelInfoObj.getString("tonnage");
                        vehicleInfo.setTonnage(tonnage);
                    }
                    //整备质量
                    if (vehicleModelInfoObj.has("wholeWeight")) {
                        String wholeWeight = vehicleModelInfoObj.getString("wholeWeight");
                        vehicleInfo.setWholeWeight(wholeWeight);
                    }
                    if (vehicleModelInfoObj.has("displacement")) {
                        String displacement = vehicleModelInfoObj.getString("displacement");
                        // Converts the model's displacement to litres only when the text is longer
                        // than three characters: "1598" stores "1.598", while "998" or "1.6" leave
                        // dis at 0 and store "0.0". An unparsable value also stores "0.0". Either
                        // way this replaces any top-level displacement read earlier.
                        float dis = 0f;
                        try {
                            if (displacement != null)
                                if (displacement.length() > 3)
                                    dis = Float.parseFloat(displacement) / 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        vehicleInfo.setDisplacement(dis + "");
                    }
                    //新车购置价
                    if (vehicleModelInfoObj.has("replacementValue")) {
                        String replacementValue = vehicleModelInfoObj.getString("replacementValue");
                        vehicleInfo.setReplacementValue(replacementValue);
                    }

                    if (vehicleModelInfoObj.has("licenseModelCode")) {
                        String licenseModelCode = vehicleModelInfoObj.getString("licenseModelCode");
                        vehicleInfo.setLicenseModelCode(licenseModelCode);
                    }

                    //核定载客
                    if (vehicleModelInfoObj.has("ratedPassengerCapacity")) {
                        String ratedPassengerCapacity = vehicleModelInfoObj.getString("ratedPassengerCapacity");
                        vehicleInfo.setRatedPassenger(ratedPassengerCapacity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 从json对象解析其中信息填充进车辆价格对象
     *
     * @param quoteInfoObj 被解析的对象
     * @param vehiclePrice 将被解析填充的对象
     */
    public void parseVehiclePrice(JSONObject quoteInfoObj, VehiclePrice vehiclePrice) {
        // Prices are parsed as floats and truncated to int, so "123456.78" becomes 123456. The
        // catch handles only JSONException, so a non-numeric price throws NumberFormatException
        // out to the caller.
        if (quoteInfoObj.has("vehicleInfo")) {
            try {
                JSONObject vehicleInfoObj = quoteInfoObj.getJSONObject("vehicleInfo");
                if (vehicleInfoObj.has("minReplacementValue")) {
                    String minReplacementValue = vehicleInfoObj.getString("minReplacementValue");
                    float price = Float.parseFloat(minReplacementValue);
                    vehiclePrice.setMinReplacementValue((int) price);
                }
                if (vehicleInfoObj.has("maxReplacementValue")) {
                    String maxReplacementValue = vehicleInfoObj.getString("maxReplacementValue");
                    float price = Float.parseFloat(maxReplacementValue);
                    vehiclePrice.setMaxReplacementValue((int) price);
                }
                if (vehicleInfoObj.has("newVehicleFlag")) {
                    String newVehicleFlag = vehicleInfoObj.getString("newVehicleFlag");
                    vehiclePrice.setNewVehicleFlag(returnRightString(newVehicleFlag));
                }

                if (vehicleInfoObj.has("vehicleModelInfo")) {
                    JSONObject vehicleModelInfoObj = vehicleInfoObj.getJSONObject("vehicleModelInfo");
                    if (vehicleModelInfoObj.has("replacementValue")) {
                        String replacementValue = vehicleModelInfoObj.getString("replacementValue");
                        float price = Float.parseFloat(replacementValue);
                        vehiclePrice.setReplacementValue((int) price);

                    }
                    //用户修改的价格
                    if (vehicleInfoObj.has("userReplacementValue")) {
                        String userReplacementValue = vehicleInfoObj.getString("userReplacementValue");
                        float price = Float.parseFloat(userReplacementValue);
                        if (price > 0)
                            vehiclePrice.setReplacementValue((int) price);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对联系信息的解析
     *
     * @param quoteInfoObj    被解析的对象
     * @param contactsInfo 解析生成的对象
     */
    public void parseContacesInfo(JSONObject quoteInfoObj, ContactsInfo contactsInfo) {
        // Both fields skip "{}", but only email goes through returnRightString; mobile is stored
        // raw, so a "null" text is kept.
        try {
            if (quoteInfoObj.has("contactsInfo")) {
                JSONObject contactsInfoObj = quoteInfoObj.getJSONObject("contactsInfo");
                if (contactsInfoObj.has("email")) {
                    String email = contactsInfoObj.getString("email");
                    if (email != null && !email.equals("{}")) {
                        contactsInfo.setEmail(returnRightString(email));
                    }
                }
                if (contactsInfoObj.has("mobile")) {
                    String mobile = contactsInfoObj.getString("mobile");
                    if (mobile != null && !mobile.equals("{}")) {
                        contactsInfo.setMobile(mobile);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 对投保地址信息的解析
     *
     * @param quoteInfoObj  被解析的对象
     * @param insureAddress 解析生成的对象
     */
    public void parseInsureAddress(JSONObject quoteInfoObj, InsureAddress insureAddress) {
        // provinceName, provinceCode, cityCode and cityName are all required: if any is missing,
        // getString throws before any setter runs and the address stays empty. The ungion fields
        // are optional.
        try {
            if (quoteInfoObj.has("insureAddress")) {
                JSONObject insureAddressObj = quoteInfoObj.getJSONObject("insureAddress");
                String provinceName = insureAddressObj.getString("provinceName");
                String provinceCode = insureAddressObj.getString("provinceCode");
                String cityCode = insureAddressObj.getString("cityCode");
                String cityName = insureAddressObj.getString("cityName");
                if (insureAddressObj.has("ungionName")) {
                    String ungionName = insureAddressObj.getString("ungionName");
                    insureAddress.setUngionName(ungionName);
                }
                if (insureAddressObj.has("ungionCode")) {
                    String ungionCode = insureAddressObj.getString("ungionCode");
                    insureAddress.setUngionCode(ungionCode);
                }
                insureAddress.setProvinceName(provinceName);
                insureAddress.setProvinceCode(provinceCode);
                insureAddress.setCityName(cityName);
                insureAddress.setCityCode(cityCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对投保时间的解析
     *
     * @param quoteInfoObj 被解析的对象
     * @param insureDate   解析生成的对象
     */
    public void parseInsureDate(JSONObject quoteInfoObj, InsureDate insureDate) {
        // The dates are read from insureConfig. If a date key is missing, the matching field keeps
        // its prior value.
        if (quoteInfoObj.has("insureConfig")) {
            try {
                JSONObject insureConfigObj = quoteInfoObj.getJSONObject("insureConfig");

                if (insureConfigObj.has("businessInsEffectDate")) {
                    String businessInsEffectDate = insureConfigObj.getString("businessInsEffectDate");
                    insureDate.setBusinessInsEffectDate(businessInsEffectDate);
                }

                if (insureConfigObj.has("businessInsInvalidDate")) {
                    String businessInsInvalidDate = insureConfigObj.getString("businessInsInvalidDate");
                    insureDate.setBusinessInsInvalidDate(businessInsInvalidDate);
                }

                if (insureConfigObj.has("trafficInsEffectDate")) {
                    String trafficInsEffectDate = insureConfigObj.getString("trafficInsEffectDate");
                    insureDate.setTrafficInsEffectDate(trafficInsEffectDate);
                }

                if (insureConfigObj.has("trafficInsInvalidDate")) {
                    String trafficInsInvalidDate = insureConfigObj.getString("trafficInsInvalidDate");
                    insureDate.setTrafficInsInvalidDate(trafficInsInvalidDate);
                }
                // isChecked becomes "true" only when both effect dates are present and equal and
                // both invalid dates are present and equal, that is, when business and traffic
                // cover share the same start and end; otherwise it is left as it was.
                if (null != insureDate.getBusinessInsEffectDate() && null != insureDate.getTrafficInsEffectDate() && insureDate.getBusinessInsEffectDate().equals(insureDate.getTrafficInsEffectDate())) {

                } else {
                    return;
                }

                if (null != insureDate.getBusinessInsInvalidDate() && null != insureDate.getTrafficInsInvalidDate() && insureDate.getBusinessInsInvalidDate().equals(insureDate.getTrafficInsInvalidDate())) {
                    insureDate.setIsChecked("true");
                    return;
                } else {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对险种的解析
     *
     * @param calcResultObj 被解析的对象
     * @return 返回险种的json字符串
     */
    public String getInsureConfig(JSONObject calcResultObj) {
        // Returns the insureConfig section wrapped in a new object as {"insureConfig": {...}}, or
        // "" when quoteInfo or insureConfig is absent or is not an object.
        JSONObject rootObj = new JSONObject();
        try {
            JSONObject quoteInfoObj;
            if (calcResultObj.has("quoteInfo")) {
                quoteInfoObj = calcResultObj.getJSONObject("quoteInfo");
                if (quoteInfoObj.has("insureConfig")) {
                    JSONObject insureConfigObj = quoteInfoObj.getJSONObject("insureConfig");
                    if (insureConfigObj != null) {
                        rootObj.put("insureConfig", insureConfigObj);
                        return rootObj.toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 对险种的解析
     *
     * @param quoteInfoObj 被解析的对象
     * @param insureConfig 被解析生成的对象
     */
    public void parseInsureConfig(JSONObject quoteInfoObj, InsureConfig insureConfig) {
        // Each row of insureConfig.insureItems.row becomes an EnsureItem appended to
        // ensureItemList, so an InsureConfig that already holds items gains duplicates. row must
        // be an array: a single object throws, which also skips userRemark and configName.
        JSONObject insureConfigObj;
        try {
            if (quoteInfoObj.has("insureConfig")) {
                insureConfigObj = quoteInfoObj.getJSONObject("insureConfig");
                if (insureConfigObj.has("insureItems")) {
                    JSONObject rows = insureConfigObj.getJSONObject("insureItems");
                    JSONArray rowArr = rows.getJSONArray("row");
                    // A row missing name, code, maxpay or price throws and ends the loop; the
                    // items added before it stay in the list.
                    for (int i = 0; i < rowArr.length(); i++) {
                        JSONObject rowObj = rowArr.getJSONObject(i);
                        String ensureName = rowObj.getString("name");
                        String ensureCode = rowObj.getString("code");
                        String insureAmount = rowObj.getString("maxpay");
                        String insurePrice = rowObj.getString("price");
                        InsureConfig.EnsureItem ensureItem = new InsureConfig.EnsureItem(ensureCode, ensureName, insureAmount);
                        ensureItem.setPrice(insurePrice);
                        insureConfig.ensureItemList.add(ensureItem);
                    }
                }

                if (insureConfigObj.has("userRemark")) {
                    String comment = insureConfigObj.getString("userRemark");
                    insureConfig.setUserRemark(comment);
                }
                if (insureConfigObj.has("configName")) {
                    String configName = insureConfigObj.getString("configName");
                    insureConfig.setConfigName(configName);
                } else {
                    // Without a configName the plan is labelled "临时方案".
                    insureConfig.setConfigName("临时方案");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the placeholder texts "", "{}" and "null" to ""; any other value, including null, is
     * returned unchanged.
     */
    private String returnRightString(String provinceName) {
        if ("".equals(provinceName) || "{}".equals(provinceName) || "null".equals(provinceName)) {
            return "";
        } else {
            return provinceName;

        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // onInitBaseViews runs after the layout is inflated, so its findViewById calls can find
        // the header and tab-bar views. Every screen built through this method also keeps the
        // display on.
        super.setContentView(layoutResID);
        onInitBaseViews();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onInitBaseViews() {
        Log.d("onInitBaseViews", getComponentName().getClassName());
        // Each header and tab-bar view is optional: layouts without one simply get no listener for
        // it, so any layout can use this base.
        View btn_back = findViewById(R.id.img_btn_header_back);
        if (btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.this.onBackPressed();
                }
            });
        }

        View btn_topMenu = findViewById(R.id.img_btn_header_topmenu);
        if (btn_topMenu != null) {
            btn_topMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v);
                }
            });
        }

        TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        if (tv_header_title != null) {
            tv_header_title.setText(getHeaderTitle());
        }

        // One shared listener routes all five tab-bar items to onClickBarItem by view id.
        View.OnClickListener onBarItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.this.onClickBarItem(view.getId());
            }
        };

        View ll_home = findViewById(R.id.ll_home);
        if (ll_home != null) {
            ll_home.setOnClickListener(onBarItemClickListener);
        }
        View ll_my_job = findViewById(R.id.ll_my_job);
        if (ll_my_job != null) {
            ll_my_job.setOnClickListener(onBarItemClickListener);
        }
        View ll_my_msg = findViewById(R.id.ll_my_msg);
        if (ll_my_msg != null) {
            ll_my_msg.setOnClickListener(onBarItemClickListener);
        }
        View ll_my_img = findViewById(R.id.ll_my_img);
        if (ll_my_img != null) {
            ll_my_img.setOnClickListener(onBarItemClickListener);
        }
        View ll_my_person = findViewById(R.id.ll_my_person);
        if (ll_my_person != null) {
            ll_my_person.setOnClickListener(onBarItemClickListener);
        }
    }

    @Override
    public String getHeaderTitle() {
        // Chooses the title by substring match on the class name, testing in order and keeping the
        // first match, and falls back to "掌中保" when none matches. A class whose name contains
        // "MyJobMainActivity" gets "我的业务". Some titles are shared by two keys, such as "搜索" and
        // "财险首页".
        String result = "掌中保";
        String name = getComponentName().getClassName();
        if (name.indexOf("QuoteDetailInfoActivity") != -1) {
            result = "报价详情";
        } else if (name.indexOf("BeginInsureActivity") != -1) {
            result = "车险投保";
        } else if (name.indexOf("QuoteInputActivity") != -1) {
            result = "车辆投保";
        } else if (name.indexOf("SelectCarActivity") != -1) {
            result = "车型选择";
        } else if (name.indexOf("QuoteResultActivity") != -1) {
            result = "报价列表";
        } else if (name.indexOf("VehiInsuredActivity") != -1) {
            result = "财险首页";
        } else if (name.indexOf("QuoteBaseActivity") != -1) {
            result = "信息补充";
        } else if (name.indexOf("AddDetailInfoActivity") != -1) {
            result = "补充详细信息";
        } else if (name.indexOf("ImageIndexActivity") != -1) {
            result = "影像管理";
        } else if (name.indexOf("InputImageInfoActivity") != -1) {
            result = "单证影像";
        } else if (name.indexOf("InsuranceHomeActivity") != -1) {
            result = "财险首页";
        } else if (name.indexOf("QuoteInputInsuredActivity") != -1) {
            result = "被保险人信息";
        } else if (name.indexOf("QuoteOwnerInfoActivity") != -1) {
            result = "车主信息";
        } else if (name.indexOf("QuoteInsureDateActivity") != -1) {
            result = "保险生效日期";
        } else if (name.indexOf("QuoteInputDriverActivity") != -1) {
            result = "驾驶员信息";
        } else if (name.indexOf("SelectVehicleActivity") != -1) {
            result = "选择车型";
        } else if (name.indexOf("QuoteChgOnwerActivity") != -1) {
            result = "过户车辆";
        } else if (name.indexOf("VerifyActivity") != -1) {
            result = "补充信息";
        } else if (name.indexOf("EinsuredInfoActivity") != -1) {
            result = "被保险人信息";
        } else if (name.indexOf("EpaymentInfoActivity") != -1) {
            result = "支付信息";
        } else if (name.indexOf("EdirveryInfoActivity") != -1) {
            result = "配送信息";
        } else if (name.indexOf("EapplicantInfoActivity") != -1) {
            result = "投保人信息";
        } else if (name.indexOf("EbenefinfoActivity") != -1) {
            result = "索赔权益人信息";
        } else if (name.indexOf("QuoteInputLicenseNumActivity") != -1) {
            result = "车牌号码";
        } else if (name.indexOf("QuotePreliminaryActivity") != -1) {
            result = "提交初审";
        } else if (name.indexOf("MyJobMainActivity") != -1) {
            result = "我的业务";
        } else if (name.indexOf("MyJobPriceActivity") != -1) {
            result = "车险报价";
        } else if (name.indexOf("MyInsPolicyActivity") != -1) {
            result = "保单列表";
        } else if (name.indexOf("WaitingPaymentActivity") != -1) {
            result = "订单列表";
        } else if (name.indexOf("QuoteListSearchActivity") != -1) {
            result = "搜索";
        }
        else if (name.indexOf("OrderListSearchActivity") != -1) {
            result = "搜索";
        }
        else if (name.indexOf("RenewalsManageActivity") != -1) {
            result = "快速续保";
        }
        return result;
    }

    /**
     * Maps a tab-bar view id to an implicit intent action. An unknown id sets no action, so
     * nothing starts and the current screen stays.
     */
    private void onClickBarItem(int id) {
        Intent intent = new Intent();
        switch (id) {
            case R.id.ll_home:
                intent.setAction("com.draberia.action.fhbx.InsuranceHome");
                break;

            case R.id.ll_my_job:
                intent.setAction("com.draberia.action.fhbx.MyJobMain");
                break;

            case R.id.ll_my_img:
                intent.setAction("com.draberia.action.fhbx.IMAGE_MANAGE");
                break;

            case R.id.ll_my_person:
                intent.setAction("com.altalix.action.webacitivty");
                ZZBConfig config = ZZBConfig.getInstance();
                // The personal-centre URL is the "web_server" preference with "user-center.html"
                // appended, opened in the web activity under its own title.
                intent.putExtra("url", config.getStringFromPrefercence("web_server") + "user-center.html");
                intent.putExtra("title", "个人中心");
                break;

            case R.id.ll_my_msg:
                intent.setAction("com.draberia.action.fhbx.MSG_CENTER");
                break;

            default:
                break;
        }
        // With CLEAR_TOP, if the target screen is already in the task the screens above it are
        // closed, and finish() removes this one, so switching tabs does not pile up screens.
        if (intent.getAction() != null && intent.getAction().length() > 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    //显示标题的菜单
    @Override
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        // A subclass that returns -1 from getMenuResorce turns the menu off: nothing is inflated
        // and no popup appears.
        if (getMenuResorce() != -1) {
            inflater.inflate(getMenuResorce(), popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }

    @Override
    public int getMenuResorce() {
        return R.menu.common_menu_zhanye;
    }

    @Override
    public boolean onPopupMenuClick(MenuItem item) {
        // Returns false for items it does not know, so an overriding subclass can call this first
        // and handle the remaining items itself.
        boolean result = true;
        if (item.getItemId() == R.id.call_for_customer_services) {// 呼叫客服
            callCustomerServices();
        } else if (item.getItemId() == R.id.check_net_zhanye) {// 查看网络状态
            checkNetworkState();
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onPopupMenuClick(item);
    }

    /**
     * 呼叫客服热线
     */
    @Override
    public void callCustomerServices() {
        // When PlatformTools.isCanPhone reports no usable phone, a non-cancelable info dialog
        // shows the hotline instead of dialing.
        if (!PlatformTools.isCanPhone(this)) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage("未找到SIM卡，如需咨询请拨打热线电话4000000000");
            dlg.setCancelable(false);
            dlg.setIcon(android.R.drawable.ic_dialog_info);
            dlg.setNegativeButton("确定", null);
            dlg.show();
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CALL");

            if (mPre == null) {
                mPre = getAEPSharedPreferences();
            }

            // Before dialing, stores "call_phone" and the current class name under "call_activity"
            // in preferences. commit writes synchronously, so the values are saved before the call
            // screen takes over.
            SharedPreferences.Editor edit = mPre.edit();
            edit.putString("call_phone", "call");
            edit.putString("call_activity", getClass().getName());
            edit.commit();

            // ACTION_CALL dials at once without a confirmation step and needs the CALL_PHONE
            // permission at run time.
            intent.setData(Uri.parse("tel:" + "4000000000"));
            startActivity(intent);
        }
    }

    @Override
    public void checkNetworkState() {
        // Three outcomes: no connectivity service, no connected active network, or a connected
        // one; only the last goes on to the backend round trip in checkWebServer.
        ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectManager != null) {
            NetworkInfo info = connectManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    // 有网络连接
                    checkWebServer();
                } else {
                    // 无法连接到网络，请检查网络设置后重试
                    showToast("无法连接到网络，请检查网络设置后重试");
                }
            } else {
                // 无法连接到网络，请检查网络设置后重试
                showToast("无法连接到网络，请检查网络设置后重试");
            }
        } else {
            // 没有网络连接设备
            showToast("没有网络连接设备");
        }
    }

    /**
     * 检查应用权限，子类可覆盖并作相应的申请处理
     */
    public void checkPermission() {
        Log.w("Base", "@@##check permission:" + getClass().getSimpleName());
    }

    @Override
    public void checkWebServer() {
        // Sends a header-only request with CmdType FHBX, CmdModule SYS and CmdId Index;
        // getResponse would answer this same header from the asset "SYS_Index".
        RequestParams request = RequestParamBuilder.getRequestParams();
        ParamLine header = new ParamLine("MSM_HEADER");

        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "SYS");
        header.putExtraParam("CmdId", "Index");

        request.put(header.getKey(), header.getNameValuePairValue());

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                // Reads Body.Success: true means the server answered normally, false means it
                // answered with an error, and a missing key means a malformed reply. A missing
                // Body throws and is only logged.
                if (result != null) {
                    try {
                        JSONObject body = result.getJSONObject("Body");
                        if (body.has("Success")) {
                            boolean ret = body.getBoolean("Success");
                            if (ret) {
                                showToast("与后台服务器连接正常");
                            } else {
                                showToast("本地网络正常，后台服务器发生异常");
                            }
                        } else {
                            showToast("本地网络正常，后台服务器发送数据有误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart and onFinish bracket the request with the waiting dialog, so the dialog
                // is dismissed after success and failure alike.
                showWaitingDialog("正在检测网络中......", "正在检测网络中......", "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Same message priority as showErrorInfo, with a different generic text.
                if (content != null) {
                    showDialog(content);
                } else if (error != null) {
                    showDialog(error.getMessage());
                } else {
                    showDialog("发生未知错误！");
                }
                Log.d("AEPActivity", "onFailure: " + content);
            }
        };
        getAsyncHttpClient().post("AEPActivity", getServerURL(), request, handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AEPActivity", "Base1 onResume:" + getClass().getSimpleName());
        // MobclickAgent.onResume and onPause must stay paired with these lifecycle calls so each
        // screen's time is counted.
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("AEPActivity", "Base1 onPause:" + getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Does nothing in this class; it is public and non-final, so subclasses may override it.
     */
    public void takePictureLaterView(int dialog_id, ImageView view, Camera mCamera, View... filter_view) {

    }

    /**
     * Returns the first JSON object found among insureResult, quoteResult and calcResult, in that
     * priority, or null when none exists. If a present key holds something other than an object,
     * the JSONException ends the search and null is returned.
     */
    public JSONObject getResultObjectFromVehicle(JSONObject data) {
    	JSONObject result = null;
		try {
			if(data.has("insureResult")) {
				result = data.getJSONObject("insureResult");
			}
			if(result == null && data.has("quoteResult")) {
				result = data.getJSONObject("quoteResult");
			}
			if(result == null && data.has("calcResult")) {
				result = data.getJSONObject("calcResult");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return result;
    }
    
    /**
     * Time of the previous volume-down press, used by onHandelVoLKeyDown to measure the gap to the
     * next one.
     */
    private long mLastDownTimeMills;
    /**
     * Count of quick presses after the first one in a burst; it resets to 0 after a slow press and
     * after the feedback screen opens.
     */
    private int mKeyDownCount;
    /**
     * Preference handle cached on first use by callCustomerServices.
     */
    private SharedPreferences mPre;

    // 连续快速按音量下键5次打开反馈界面
    private void onHandelVoLKeyDown() {
        // A press counts when it comes 10 to 299 ms after the previous one; any other gap resets
        // the count. The first press of a burst only starts the clock, so reaching 5 takes six
        // quick presses, after which BuglyFeedback's screen opens and counting starts over.
        long cu = System.currentTimeMillis();
        long t = cu - mLastDownTimeMills;
        if (t >= 10 && t < 300) {
            mKeyDownCount++;
        } else {
            mKeyDownCount = 0;
        }
        mLastDownTimeMills = cu;
        if (mKeyDownCount >= 5) {
            BuglyFeedback.getInstance().show(this);
            mKeyDownCount = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-down is only observed here, not consumed: returning false leaves the event
        // unhandled by this method. All other keys go to the parent implementation.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            onHandelVoLKeyDown();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
