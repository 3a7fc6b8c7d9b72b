/*
 * Drives a step-by-step quote entry flow whose pages are numbered 0 to 4 and opened through
 * switchPager, with the back and next handlers branching on the page number held in mIndex. Page 0
 * collects the plate number and owner name, and start passes them to a QueryCarUtils lookup with
 * type 1. The lookup's callbacks either jump to another page or, when the JSON carries quoteInfo,
 * hand it to initCarInfo, which parses vehicleInfo and pushes owner and vehicle data into
 * mQuoteInputFragment. Later next presses validate the input page, the insurance configuration
 * page and the supplier selection in turn, and the last step checks service time before calling
 * requestQuote. initContactInfoByAgentIno fills the contact's mobile and email from stored
 * preferences or from the login config.
 */
package com.draberia.aep.zhanye.process;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.QueryCar;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.util.CheckServiceTimeUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.quoteInput.QuoteInputActivity2;

import java.util.ArrayList;

import org.json.JSONObject;

public class InsureProcess1_0 extends BaseInsureProcess {
    private static final String TAG = InsureProcess1_0.class.getSimpleName();
    /**
     * Lookup helper shared by start and by the page 2 check, which passes its getQueryCarResult to
     * checkBeforeCommit.
     */
    QueryCarUtils mQueryCarUtils;
    public InsureProcess1_0(QuoteInputActivity2 mActivity) {
        super(mActivity);
        // Runs before mQueryCarUtils is assigned, so anything reached from this switchPager(0)
        // call sees that field as null.
        switchPager(0);
        mQueryCarUtils = new QueryCarUtils(mActivity);
    }

    @Override
    public void start() {
        mTmpFragment = mInsPagerPlateNum;
        // Owner name and plate are refreshed from the page only when the page exists; otherwise
        // the values kept from an earlier call are tested.
        if(mInsPagerPlateNum != null) {
            mCarOwnerName = mInsPagerPlateNum.getCarOwnerName();
            mPlateNumber = mInsPagerPlateNum.getPlateNum();
        }
        // Both values must be non-empty, and TextUtils.isEmpty treats null and "" alike; otherwise
        // only a toast is shown and no lookup starts.
        if(!TextUtils.isEmpty(mCarOwnerName) && !TextUtils.isEmpty(mPlateNumber)) {
            // Type 1 is the lookup mode this flow passes, and the listener below picks the next
            // page from the answer.
            mQueryCarUtils.start(mCarOwnerName, mPlateNumber, 1, new IQueryCarListner() {
                @Override
                public void switchNextPager(int index) {
                    // An index of -1 sends the flow to page 2; any other value is passed through
                    // unchanged, so 3 opens page 3.
                    if(index == -1) {
                        switchPager(2);
                    } else InsureProcess1_0.this.switchPager(index);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Only a quoteInfo object is used: its string form goes to initCarInfo, and
                    // without it the flow falls back to page 2.
                    if(jsonObject.has("quoteInfo")) {
                        Log.v(TAG, "@@##onSuccess:" + jsonObject.optJSONObject("quoteInfo").toString());
                        initCarInfo(jsonObject.optJSONObject("quoteInfo").toString());
                    } else {
                        switchPager(2);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Nothing here reacts to a failure, so no page change comes from this
                    // callback.
                    return;
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onResult(QueryCar queryCar) {

                }
            });
        }else {
            mQuoteInputActivity.showToast("请输入车牌号码和车主名字，再提交!");
        }
    }

    private int checkPermission() {
        return 0;
    }

    @Override
    public void preOnclick() {
        // Back navigation: page 0 closes the activity, pages 1 and 2 return to 0, page 3 goes to 2
        // and page 4 to 3; other indexes do nothing.
        switch (mIndex){
            case 0:
                mQuoteInputActivity.finish();
                break;
            case 1:
                switchPager(0);
                break;
            case 2:
                switchPager(0);
                break;
            case 3:
                switchPager(2);
                break;
            case 4:
                switchPager(3);
                break;
        }
    }
    @Override
    public void nextOnclick() {
        // Forward navigation checks the current page before moving on; page 1 has no case, so a
        // press there does nothing.
        switch (mIndex){
            case 0:
                // A retCode of 0 means the owner page passed its own checks; the owner name is
                // then reread and must not be blank.
                RetCheckMsg checkMsg = mInsPagerPlateNum.checkPageCarOwnerInfo();
                if(checkMsg.getRetCode() == 0) {
                    mPlateNumber = mInsPagerPlateNum.getPlateNum();
                    mCarOwnerName = mInsPagerPlateNum.mCarOwnerName.getValue();
                    // A name made only of spaces, such as "  ", trims to length 0 and is rejected
                    // with an inline error and focus on the field.
                    if (mCarOwnerName.trim() == null ||
                            mCarOwnerName.trim().length() == 0) {
                        mInsPagerPlateNum.mCarOwnerName.setError("请输入正确的车主姓名");
                        mInsPagerPlateNum.mCarOwnerName.requestFocus();
                       return;
                    }
                    // start repeats the lookup with the values just read.
                    start();
                }
                break;
            case 2:
                // The five checks run left to right and && stops at the first failure, so each
                // later check only runs once the earlier ones pass.
                if (mQuoteInputFragment.checkNull(mQuoteInputActivity) &&
                        checkBeforeCommit(mQueryCarUtils.getQueryCarResult()) &&
                        checkVehicleForCertType() &&
                        checkInputVin() &&
                        checkInputAlbum()){
                    switchPager(3);
                }
                break;
            case 3:
                // Code 0 from the configuration page advances to the supplier page; any other code
                // shows its message instead.
                RetCheckMsg retCheckMsg = mInsureConfigFragment.getCheckMsg();
                if(retCheckMsg.getRetCode() == 0) {
                    switchPager(4);
                }else mQuoteInputActivity.showToast(retCheckMsg.getMsg());
                break;
            case 4:
                ArrayList<String> supplist_id = mProviderFragment.getRetSupplierIdList();
                // At least one supplier id is required before quoting.
                if (supplist_id.size()>0) {
                    startInsure();
                }else {
                    mQuoteInputActivity.showToast("请选择保险公司");
                }
                break;

        }
    }

    private void startInsure(){
        // The listener passed in calls requestQuote when its dialog button is clicked, and the
        // direct call below runs only when the check returns true.
        boolean isOk = CheckServiceTimeUtils.checkServiceTime(mQuoteInputActivity,"verifyTask",
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestQuote();
                    }
                });
        if(isOk){
            requestQuote();
        }
    }

    @Override
    public void onRequestResult(int resultCode, Intent data) {
        super.onRequestResult(resultCode, data);
    }

    @Override
    public void onResponseMultiQuoteInfo() {

    }

    @Override
    public void initCarInfo(String result){
        // Null or empty input is ignored.
        if(result == null || result.length() == 0)
            return;
        try {
           Log.d(tag,"@@##car info:" + result);
           JSONObject jo = new JSONObject(result);
            // Only the vehicleInfo object is read, and its JSON text is parsed again by fastjson
            // into a VehicleInfo bean.
            if(jo.has("vehicleInfo")) {//车辆基本信息
                JSONObject vehicleInfoObj = jo.getJSONObject("vehicleInfo");
                VehicleInfo vehicleInfo = com.alibaba.fastjson.JSONObject.parseObject(vehicleInfoObj.toString(),VehicleInfo.class);
                // Nothing is applied unless both the bean and the input fragment exist; the owner
                // goes to the insured person section, the whole vehicle to the vehicle section,
                // then the model name when a model is present.
                if(vehicleInfo != null && mQuoteInputFragment != null) {
                    AgentInfoBean.PersonInfo contact = vehicleInfo.getOwnerInfo();//车主信息
                    mQuoteInputFragment.backToInsuredPerson(contact);
                    mQuoteInputFragment.backToVehicleInfo(vehicleInfo);
                    if(vehicleInfo.getVehicleModelInfo() != null) {
                        String autoModeName = vehicleInfo.getVehicleModelInfo().getModelName();
                        mQuoteInputFragment.setExtraInitCar(autoModeName);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initCarInfoNoQueryCarOnwer() {
        initContactInfoByAgentIno();
    }
    //设置联系人的手机号码和邮箱
    private void initContactInfoByAgentIno(){
        // The owner name and plate go to the input fragment only when a name has been read.
        if(mCarOwnerName != null) {
            mQuoteInputFragment.initCarOwnerName(mCarOwnerName,mPlateNumber);
        }
        SharedPreferences pre = mQuoteInputActivity.getAEPSharedPreferences();
        String agent_number = pre.getString("agent_number", "");
        AgentInfoBean.PersonInfo contact = mQuoteInputFragment.getContacsInfo();
        // A stored agent number fills the mobile only when the contact has none; without a stored
        // number, the login mobile from ZZBConfig replaces the contact's mobile outright.
        if(agent_number != null  && agent_number.length() > 0 && contact != null) {
            if(contact.getMobile() == null || contact.getMobile().length() == 0 ) {
                contact.setMobile(agent_number);
            }
        }else if(contact != null) { //显示登录时的手机号码
            String mobile = ZZBConfig.getInstance().get("mobile");
            contact.setMobile(mobile);
        }

        // Email follows the same rule: a stored agent_email fills only an empty email, and
        // otherwise the login email overwrites it.
        String agent_email = pre.getString("agent_email","");
        if(agent_email.length() > 0 && contact != null) {
            if(contact.getEmail() == null || contact.getEmail().length() == 0 ) {
                contact.setEmail(agent_email);
            }
        } else if(contact != null)  {//显示登录时的邮箱
            String email = ZZBConfig.getInstance().get("email");
            contact.setEmail(email);
        }
        // The updated contact, which is null when the fragment had none, is handed back to the
        // fragment.
        mQuoteInputFragment.BackToContactsInfo(contact);
    }

    @Override
    public void destroy() {

    }


}
