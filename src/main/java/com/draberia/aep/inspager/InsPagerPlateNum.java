/*
 * Drives one page of a multi-step form: it collects a vehicle's plate number and owner name,
 * checks them, and asks the server for that vehicle's details. onCreateView inflates the layout,
 * and onActivityCreated then finds the views through the host activity, fills the region label
 * from the zone id given to setZoneId, puts the region's plate prefix in the field, and wires the
 * uppercase watcher and the new-vehicle checkbox. onNext runs checkPageCarOwnerInfo and then
 * requestCarInfo, whose handler reports to the pager's event listener with code 101, passing
 * vehicleInfo only when it carries quoteInfo. mPlateNumber and carOwnerName are filled by the
 * check and read later by the no-argument setHeaderInfo.
 */
package com.draberia.aep.inspager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.ui.InsPager;
import com.altalix.utils.CheckPageInputUtil;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.InsureAddress;
import com.draberia.aep.request.OtherRequest;
import com.draberia.aep.util.DicUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InsPagerPlateNum extends InsPager {

    /**
     * Also used as the tag of the waiting dialog opened in requestCarInfo.
     */
    public static final String TAG = "InputPlateNumPageHelper";
    public static final int REQ_DATE_CODE = 1000;
    public InsEditText mCarOwnerName;
    private EditText edit_plateNumber;  //车牌号码
    View mRootView;
    InsLabel mSelAddress;
    private Activity context;
    /**
     * Region prefix set by loadPlateNumHead; it is put back when the new-vehicle box is unchecked,
     * and it stays null if no address was found.
     */
    private String plateNumPre;
    /**
     * Written by checkPageCarOwnerInfo and onNext, sent by requestCarInfo and shown by
     * setHeaderInfo().
     */
    String mPlateNumber;//用户车牌号
    private String mZoneId;
    String  carOwnerName;
    private CheckBox ck_newVehicleFlag;
    String currentPlatform;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Fragment-->onCreateView");
        mRootView = inflater.inflate(R.layout.queto_carowerinfo, null);
        // The activity is cached because every later view lookup goes through it, not through
        // mRootView.
        context = this.getActivity();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "Fragment-->onActivityCreated");
        // The platform value is compared against two fixed ids in loadPlateNumHead and
        // checkPageCarOwnerInfo to change the default prefix and the region rules.
        currentPlatform = ZZBConfig.getInstance(getActivity()).get("platform");

        mSelAddress = (InsLabel) context.findViewById(R.id.ins_label_address);
        // setZoneId must run before this point; if the lookup returns null, both the label fill
        // and the plate prefix are skipped.
        InsureAddress insureAddress = DicUtils.getInsureAddress(context, mZoneId);
        if (insureAddress != null) {
            mSelAddress.setValue(insureAddress.getUngionName());
            if (insureAddress != null) {
                mSelAddress.putString("CityCode", insureAddress.getCityCode());
                mSelAddress.putString("CityName", insureAddress.getCityName());
                mSelAddress.putString("ProvinceCode", insureAddress.getProvinceCode());
                mSelAddress.putString("ProvinceName", insureAddress.getProvinceName());
            }
            // ZoneId is stored only here; setInsureAddress and getInsureAddress do not touch it.
            mSelAddress.putString("ZoneId", mZoneId);
        }

        //车牌头
        edit_plateNumber = (EditText) context.findViewById(R.id.edit_plateNumber);
        edit_plateNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is uppercased in place. The setText call fires this watcher again, but
                // on that pass the text already matches, so the loop stops; the old cursor end is
                // restored. Typing "a" after "湘" gives "湘a", which is replaced by "湘A" with the
                // cursor at 2.
                String content = s.toString();
                content = content.toUpperCase();
                String text = edit_plateNumber.getText().toString();
                int selectEnd = edit_plateNumber.getSelectionEnd();
                if (!content.equals(text)) {
                    edit_plateNumber.setText(content);
                    edit_plateNumber.setSelection(selectEnd);
                }
            }
        });
        if (insureAddress != null) {
            loadPlateNumHead(context, insureAddress.getCityCode());
        }

        mCarOwnerName = (InsEditText) context.findViewById(R.id.ins_edit_text_car_owner);

        ck_newVehicleFlag = (CheckBox) context.findViewById(R.id.ck_newVehicleFlag);
        ck_newVehicleFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box puts the literal "暂未上牌" in the field and disables it; the check
                // later exempts exactly that text from the format rules.
                if (isChecked) {
                    edit_plateNumber.setError(null);
                    edit_plateNumber.setText("暂未上牌");
                    edit_plateNumber.setEnabled(false);
                } else {
                    // Unchecking restores the region prefix if one was loaded, otherwise it clears
                    // the field.
                    if (plateNumPre != null) {
                        edit_plateNumber.setText(plateNumPre);
                    } else {
                        edit_plateNumber.setText("");
                    }
                    edit_plateNumber.setEnabled(true);
                }
            }
        });
    }

    public void setZoneId(String zoneId){
        this.mZoneId=zoneId;
    }
    /**
     * A call made before onActivityCreated has bound the field, or with null, is ignored.
     */
    public void setPlateNum(String plateNum){
        if(edit_plateNumber!=null&&plateNum!=null){
            edit_plateNumber.setText(plateNum);
        }
    }
    /**
     * Requires onActivityCreated to have bound the field first.
     */
    public String getPlateNum(){
        return edit_plateNumber.getText().toString();
    }
    public void setCarOwnerName(String carOwnerName){
        if(mCarOwnerName!=null&&carOwnerName!=null){
            mCarOwnerName.setValue(carOwnerName);
        }
    }

    public String getCarOwnerName(){
        return mCarOwnerName.getValue();
    }
    /**
     * The label shows province name plus city name here, whereas onActivityCreated shows the union
     * name; ZoneId is left as it was.
     */
    public void setInsureAddress(InsureAddress insureAddress){
        if(insureAddress!=null){
            mSelAddress.putString("CityCode",insureAddress.getCityCode());
            mSelAddress.putString("CityName",insureAddress.getCityName());
            mSelAddress.putString("ProvinceCode",insureAddress.getProvinceCode());
            mSelAddress.putString("ProvinceName",insureAddress.getProvinceName());
            mSelAddress.setValue(insureAddress.getProvinceName()+insureAddress.getCityName());
        }
    }
    /**
     * Builds a new address from the strings stored on the label; the union name is whatever the
     * label currently displays.
     */
    public InsureAddress getInsureAddress(){
        InsureAddress insureAddress = new InsureAddress();
        insureAddress.setUngionName(mSelAddress.getValue());
        insureAddress.setCityCode(mSelAddress.getString("CityCode"));
        insureAddress.setCityName(mSelAddress.getString("CityName"));
        insureAddress.setProvinceCode(mSelAddress.getString("ProvinceCode"));
        insureAddress.setProvinceName(mSelAddress.getString("ProvinceName"));
        return insureAddress;
    }
    /**
     * 车牌区域首字母
     */
    private void loadPlateNumHead(Activity context,String cityId) {
        // Overwrites any text already in the field with the prefix.
        plateNumPre = DicUtils.getPlateNumHead(context, cityId);
        if("1243100000".equals(currentPlatform)){//该平台默认车牌头为湘
            plateNumPre="湘";
        }
        edit_plateNumber.setText(plateNumPre);
    }

    /**
     * Checks run in order and the first failure wins: 0 means passed, -2 means bad or missing
     * input, -3 means a platform region restriction. As side effects it stores mPlateNumber and
     * carOwnerName and puts the error and focus on the failing field.
     */
    public RetCheckMsg checkPageCarOwnerInfo() {

        int retCode = 0;
        String retMsg = "校验成功";

        // This local shadows the field of the same name and is looked up again by the same id.
        EditText edit_plateNumber = (EditText) context.findViewById(R.id.edit_plateNumber);

        mPlateNumber = edit_plateNumber.getText().toString();

        carOwnerName = mCarOwnerName.getValue();
        if (mPlateNumber.equals("")) {
            retCode = -2;
            retMsg = "请输入车牌号码";
            edit_plateNumber.setError(retMsg);
            edit_plateNumber.requestFocus();
        } else if (!mPlateNumber.equals("暂未上牌")
                && !CheckPageInputUtil.isplateNumber(mPlateNumber)) {
            retCode = -2;
            retMsg = "车牌号码格式不正确";
            edit_plateNumber.setError(retMsg);
            edit_plateNumber.requestFocus();
        } else if (!mPlateNumber.equals("暂未上牌")
                && mPlateNumber.toUpperCase().contains("I")) {
            retCode = -2;
            retMsg = "车牌号码格式不正确";
            edit_plateNumber.setError(retMsg);
            edit_plateNumber.requestFocus();
        } else if (carOwnerName.equals("")) {
            retCode = -2;
            retMsg = "请输入车主姓名";
            mCarOwnerName.setError(retMsg);
            mCarOwnerName.requestFocus();
        } else if("1243100000".equals(currentPlatform)){
            if(mPlateNumber.contains("湘A") || mPlateNumber.contains("湘O")|| mPlateNumber.contains("湘S")){
                retCode = -3;
                retMsg = "由于业务归属原因，您无法通过掌中保为该车报价，具体请拨打4000000000咨询。";
                edit_plateNumber.setError(retMsg);
                edit_plateNumber.requestFocus();
            }
        }else if("1243000000".equals(currentPlatform)){
            if(!mPlateNumber.contains("湘A") && !mPlateNumber.contains("湘O") && !mPlateNumber.contains("湘S") && mPlateNumber.contains("湘")){
                retCode = -3;
                retMsg = "由于业务归属原因，您无法通过掌中保为该车报价，具体请拨打4000000000咨询。";
                edit_plateNumber.setError(retMsg);
                edit_plateNumber.requestFocus();
            }
        }

        RetCheckMsg ret = new RetCheckMsg(retCode, retMsg);
        return ret;
    }

    /**
     * Uses the values stored by the last check, so it must run after checkPageCarOwnerInfo. A name
     * longer than six characters is cut to its first six plus "..".
     */
    public void setHeaderInfo() {
        TextView tvName = (TextView) context.findViewById(R.id.tv_name_label);
        tvName.setText("车主姓名：");
        String carOwnerNameHead = carOwnerName;
        if (carOwnerName != null && carOwnerName.length() > 6) {
            carOwnerNameHead = carOwnerNameHead.substring(0, 6) + "..";
        }

        TextView tv_name = (TextView) context.findViewById(R.id.tv_name);
        tv_name.setText(carOwnerNameHead);

        //车牌号
        TextView tvPlate_label = (TextView) context.findViewById(R.id.tv_address_info_label);
        tvPlate_label.setText("车牌号：");
        TextView tvPlate = (TextView) context.findViewById(R.id.tv_address_info);
        tvPlate.setText(mPlateNumber);
        // Makes the plate label, divider and value visible; the two-argument overload leaves
        // visibility as it is.
        context.findViewById(R.id.tv_address_info_label).setVisibility(View.VISIBLE);
        context.findViewById(R.id.tv_dividingline).setVisibility(View.VISIBLE);
        context.findViewById(R.id.tv_address_info).setVisibility(View.VISIBLE);
    }

    /**
     * Same header fill as above, but it takes its values from the arguments and does not change
     * visibility.
     */
    public void setHeaderInfo(String carOwnerName,String plateNumber) {
        TextView tvName = (TextView) context.findViewById(R.id.tv_name_label);
        tvName.setText("车主姓名：");
        String carOwnerNameHead = carOwnerName;
        if (carOwnerName != null && carOwnerName.length() > 6) {
            carOwnerNameHead = carOwnerNameHead.substring(0, 6) + "..";
        }

        TextView tv_name = (TextView) context.findViewById(R.id.tv_name);
        tv_name.setText(carOwnerNameHead);

        //车牌号
        TextView tvPlate_label = (TextView) context.findViewById(R.id.tv_address_info_label);
        tvPlate_label.setText("车牌号：");
        TextView tvPlate = (TextView) context.findViewById(R.id.tv_address_info);
        tvPlate.setText(plateNumber);
    }

    @Override
    public void onNext() {
        RetCheckMsg checkMsg = checkPageCarOwnerInfo();
        // Only -1 shows a toast; -2 and -3 have already shown their message as a field error
        // during the check.
        if (checkMsg.getRetCode() == 0) {
            // The plate is read again from the field, replacing the value stored by the check.
            mPlateNumber = getPlateNum();

            String carOwnerName = mCarOwnerName.getValue();
            // A whitespace-only name such as "  " passes the check's empty test, but after trim
            // its length is 0, so it is stopped here before any request is made.
            if(carOwnerName.trim()==null||carOwnerName.trim().length()==0){
                mCarOwnerName.setError("请输入正确的车主姓名");
                mCarOwnerName.requestFocus();
            }else{
                requestCarInfo();
            }
        } else if (checkMsg.getRetCode() == -1) {
            this.showToast(checkMsg.getMsg());
        }
    }

    @Override
    public void onPrevious() {
    }

    @Override
    public void onDispaly() {
        // Resets the header labels to the region and user captions that setHeaderInfo replaces.
        TextView tvPlate_label = (TextView) context.findViewById(R.id.tv_address_info_label);
        tvPlate_label.setText("地区：");
        TextView tvName = (TextView) context.findViewById(R.id.tv_name_label);
        tvName.setText("用户：");
    }

    private void requestCarInfo() {
        // Credentials come from the app's shared preferences and default to empty strings when
        // missing.
        SharedPreferences pre = getAEPSharedPreferences(context);
        String username = pre.getString("username", "");
        String eid = pre.getString("eid", "");
        ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Code 0 means success; any other code shows the server's Text in a dialog and
                    // fires no event, so the page stays put.
                    int code = response.getInt("Code");
                    if (code == 0) {
                        JSONObject body = response.getJSONObject("Body");
                        JSONObject vehicleInfo = body.getJSONObject("vehicleInfo");

                        // The listener receives vehicleInfo only when it has quoteInfo; otherwise,
                        // or on a JSON parse error, it receives null, so the flow still moves on
                        // without data.
                        if (vehicleInfo.has("quoteInfo")) {
                            getInsPagerOnEventListner().onEvent(InsPagerPlateNum.this, 101, vehicleInfo);
                        } else {
                            getInsPagerOnEventListner().onEvent(InsPagerPlateNum.this, 101, null);
                        }
                    } else {
                        String msg = response.getString("Text");
                        showDialog(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getInsPagerOnEventListner().onEvent(InsPagerPlateNum.this, 101, null);
                }
            }


            @Override
            public void onStart() {
                super.onStart();
                // The waiting dialog opened here is dismissed in onFinish and also in onFailure.
                showWaitingDialog("正在查询车主信息...", "正在查询车主信息...", TAG);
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
                showNoFindFailureDialog(error, content);
            }

        };

        // The owner name is read from the field again, while the plate comes from the value onNext
        // just stored.
        OtherRequest.getInstance().requestCarInfo((BaseActivity) context, handler, username, eid, mCarOwnerName.getValue(), mPlateNumber);
    }

    /**
     * 查询车主信息错误捕获器
     */
    private void showNoFindFailureDialog(Throwable error, String content) {
        // The message prefers the response content, then the exception message, then a generic
        // retry text.
        String msg = "";
        if (content != null) {
            msg = content;
        } else if (error != null) {
            msg = error.getMessage();
        } else {
            msg = "发生未知错误,请重试！";
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setTitle("提示");
        dlg.setMessage(msg);
        dlg.setNeutralButton("确认",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog fires event 101 with null, so a failed lookup moves on the
                // same way as a lookup that found no quote data.
                getInsPagerOnEventListner().onEvent(InsPagerPlateNum.this, 101, null);
            }
        });
        dlg.show();
    }

}
