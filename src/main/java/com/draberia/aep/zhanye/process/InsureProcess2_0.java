/*
 * Extends the same paged quote flow with a process type, an input-mode page, a second car lookup
 * and two extra pages, 5 and 6, for delivery and payment details and for the final underwriting
 * confirmation. init sets the starting state and opens page 0, and start runs a QueryCarUtils
 * lookup whose type comes from mProcessType and isCanlanuchQuery, keeping the parsed result in
 * mCRMQueryCar. Picking suppliers on page 4 leads into startInsure2, which opens page 2 and may
 * restart the lookup to refill the input page; the next press on page 2 then calls requestQuote.
 * onRequestResult hands multi-supplier results to the base class, while a single supplier first
 * fetches the multi-quote info and then either opens page 5 or falls back to the base handling.
 * Page 6 submits the underwriting request, logs the chosen companies to analytics and opens the
 * quote result.
 */
package com.draberia.aep.zhanye.process;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.QueryCar;
import com.draberia.aep.bean.SelInsureConfig;
import com.draberia.aep.dialog.CarInsuredResultDialog;
import com.draberia.aep.fragment.IQuoteFragmentListner;
import com.draberia.aep.fragment.QuoteInsureConfirmFragment;
import com.draberia.aep.fragment.QuoteInsureFragment;
import com.draberia.aep.request.RequestSeriesAbs;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInput.QuoteInputActivity2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class InsureProcess2_0 extends BaseInsureProcess {

    /**
     * Page indexes beyond 0 to 3: 4 is the supplier page, 5 the delivery and payment page and 6
     * the confirmation page.
     */
    public final static int STATE_NEW_INSURE_QUOTE = 4;
    public final static int VIEW_QUOTE_INSURE = 5;
    public final static int VIEW_QUOTE_INSURE_CONFIRM = 6;
    private static final String TAG = InsureProcess2_0.class.getSimpleName();

    QuoteInsureFragment mQuoteInsureFragment;
    QuoteInsureConfirmFragment mQuoteInsureConfirmFragment;

    CarInsuredResultDialog mCarDialog = null;
    QueryCarUtils mQueryCarUtils = null;
    QuoteInsureUtils mQuoteInsureUtils;
    /**
     * Set when the restart lookup from startInsure2 begins and cleared by start when it wipes the
     * input page; while it is true, startInsure2 skips another restart.
     */
    boolean isReQuery = false;
    /**
     * Latest parsed lookup result from start's listener; startInsure2 reapplies it when the
     * restart begins, and start clears it along with the page data.
     */
    QueryCar mCRMQueryCar = null;
    String mQueryReqContent;
    public InsureProcess2_0(QuoteInputActivity2 mActivity,int type) {
        super(mActivity,type);
        mProcessType = type;
        mQueryCarUtils = new QueryCarUtils(mActivity);
    }

    public void init(int state) {
        // The state set here is what isCanlanuchQuery and startInsure2 later test.
        mState = state;
        switchPager(0);
    }

    public void destroy() {
        super.destroy();
    }

    public void start() {
        mTmpFragment = mInsPagerPlateNum;
        // Type 0 is the default, kept when isCanlanuchQuery refuses a fresh lookup.
        int type = 0;
        if(mInsPagerPlateNum != null){
            mCarOwnerName = mInsPagerPlateNum.getCarOwnerName();
            mPlateNumber = mInsPagerPlateNum.getPlateNum();
        }
        if(!TextUtils.isEmpty(mCarOwnerName) && !TextUtils.isEmpty(mPlateNumber)) {
            if(isCanlanuchQuery()){
                    // mProcessType 1 maps to lookup type 1, and both 2 and 3 map to 2; any other
                    // value keeps 0 even when a query is allowed.
                    if (mProcessType == 2) {
                        type = 2;
                    } else if (mProcessType == 1) {
                        type = 1;
                    } else if (mProcessType == 3) {
                        type = 2;
                    }
                    // A fresh lookup first wipes the web data on an added input fragment, the
                    // cached QueryCar entry in ZZBConfig and the kept result, and clears isReQuery
                    // so startInsure2 can restart again.
                    if (mQuoteInputFragment != null && mQuoteInputFragment.isAdded()) {
                        mQuoteInputFragment.clearDataFromWeb();
                        isReQuery = false;
                        ZZBConfig.getInstance().put("QueryCar", "");//清理 这个数据
                        mCRMQueryCar = null;
                    }
            }else {
                type = 0;
            }
        // The lookup runs whenever both fields are filled, with type 0 when a fresh query is not
        // allowed.
        mQueryCarUtils.start(mCarOwnerName,mPlateNumber,type,new IQueryCarListner() {
            @Override
            public void switchNextPager(int index) {
                // -1 maps to page 3; any other index opens that page directly.
                if(index == -1) {
                    switchPager(3);
                }else InsureProcess2_0.this.switchPager(index);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                return;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                return;
            }

            @Override
            public void onStart() {
                // When the lookup starts, the input page is prefilled with the owner name and
                // plate.
                if(mQuoteInputFragment != null) {
                    mQuoteInputFragment.initCarOwnerName(mCarOwnerName, mPlateNumber);
                }
            }

            @Override
            public void onResult(QueryCar queryCar) {
                // Only the parsed result is kept; the raw JSON and failures are ignored.
                mCRMQueryCar = queryCar;
            }
        });
    }else {
            mQuoteInputActivity.showToast("请输入车牌号码和车主名字，再提交!");
        }
    }
    //暂未上牌不能询价
    private boolean isCanlanuchQuery() {
        boolean canQuery = false;
        // A lookup is refused for the not-yet-registered placeholder plate. In the copy, reload or
        // modify states it is allowed only when mOldCopyLicenseNum is set and differs from the
        // plate ignoring case, so "ABC1" against "abc1" counts as the same; in that case mState is
        // reset to 0, the value startInsure2 later tests.
        if (!"暂未上牌".equals(mPlateNumber)) {
            if (mState != STATE_COPY_NEW_QUOTE && mState != STATE_DATA_RELOAD && mState != STATE_OLD_MODIFY) {
                // This inner check is always true, because STATE_DATA_RELOAD is already excluded
                // one line above.
                if (mState != STATE_DATA_RELOAD) {
                    canQuery = true;
                }
            } else if (mOldCopyLicenseNum != null && !mPlateNumber.equalsIgnoreCase(mOldCopyLicenseNum)) {
                //车牌号码是新的才能询价
                mState = 0;
                canQuery = true;
            }
        }
        return canQuery;
    }

    @Override
    public void preOnclick() {
        FragmentTransaction transation;
        // Back: page 0 goes to the input-mode page 1 when that fragment exists and closes
        // otherwise; page 1 closes, page 2 returns to the supplier page 4, 3 to 0, 4 to 3 and 5 to
        // 2.
        switch (mIndex){
            case 0:
                if(mSelectInputModeFragment != null) {
                    switchPager(1);
                } else {
                    mQuoteInputActivity.finish();
                }
                break;
            case 1:
                mQuoteInputActivity.finish();
                break;
            case 2:
                switchPager(STATE_NEW_INSURE_QUOTE);
                break;
            case 3:
                switchPager(0);
                break;
            case STATE_NEW_INSURE_QUOTE:
                switchPager(3);
                break;
            case VIEW_QUOTE_INSURE:
                switchPager(2);
                break;
            case VIEW_QUOTE_INSURE_CONFIRM:
                transation = mQuoteInputActivity.getFragmentManager().beginTransaction();
                transation.remove(mQuoteInsureConfirmFragment);
                // Dropping the reference makes the next visit to page 6 create a new confirmation
                // fragment.
                mQuoteInsureConfirmFragment = null;
                switchPager(VIEW_QUOTE_INSURE);
                break;
        }
    }
    @Override
    public void nextOnclick() {
        switch (mIndex){
            case 0:
                RetCheckMsg checkMsg = mInsPagerPlateNum.checkPageCarOwnerInfo();
                // Same owner check as on the first page: code 0, then a name that is not blank
                // after trimming, before the lookup starts again.
                if(checkMsg.getRetCode() == 0) {
                    mPlateNumber = mInsPagerPlateNum.getPlateNum();
                    mCarOwnerName = mInsPagerPlateNum.mCarOwnerName.getValue();
                    if (mCarOwnerName.trim() == null ||
                            mCarOwnerName.trim().length() == 0) {
                        mInsPagerPlateNum.mCarOwnerName.setError("请输入正确的车主姓名");
                        mInsPagerPlateNum.mCarOwnerName.requestFocus();
                        return;
                    }
                    start();
                }
                break;
            case 1:
                // On page 1, next only prompts the user to pick an input mode.
                mQuoteInputActivity.showToast("请选择录入模式！");
                break;
            case 2:
                // The cloud company is read from the last lookup before checking; all five checks
                // must pass, in order, before the quote request is sent.
                mCloudCompany = mQueryCarUtils.getCloudCompany();
                if (mQuoteInputFragment.checkNull(mQuoteInputActivity) &&
                        checkBeforeCommit(mQueryCarUtils.getQueryCarResult()) &&
                        checkVehicleForCertType() &&
                        checkInputVin() &&
                        checkInputAlbum()){
                    requestQuote();
                }
                break;
            case 3:
                RetCheckMsg retCheckMsg = mInsureConfigFragment.getCheckMsg();
                if(retCheckMsg.getRetCode() == 0) {
                    // The chosen configuration's name is saved to preferences under
                    // last_SelInsureConfig before the supplier page opens.
                    SelInsureConfig selInsureConfig = mInsureConfigFragment.getCurrentSelInsureConfig();
                    ZZBConfig.getInstance().putToPreference("last_SelInsureConfig",selInsureConfig.get_name());
                    switchPager(4);
                }else mQuoteInputActivity.showToast(retCheckMsg.getMsg());
                break;
            case 4:
                // The selected ids are kept in mSupplistId, whose size later makes onRequestResult
                // choose single- or multi-supplier handling.
                mSupplistId = mProviderFragment.getRetSupplierIdList();
                if (mSupplistId.size()>0) {
                    startInsure2();
                }else {
                    mQuoteInputActivity.showToast("请选择保险公司");
                }
                break;
            case VIEW_QUOTE_INSURE:
                // Delivery and payment are checked only when the page 5 fragment exists; a nonzero
                // code shows its message and stays on the page.
                if(mQuoteInsureFragment != null){
                    RetCheckMsg msg = mQuoteInsureFragment.checkDeliveryAndPayInfo();
                    if(msg.getRetCode() != 0) {
                        mQuoteInputActivity.showToast(msg.getMsg());
                        break;
                    }
                }
                switchPager(VIEW_QUOTE_INSURE_CONFIRM);
                break;
            case VIEW_QUOTE_INSURE_CONFIRM:
                // The confirmation page must report agreement, code 0, before the underwriting
                // request starts.
                RetCheckMsg msg = mQuoteInsureConfirmFragment.isAgressInsureDesc();
                if(msg.getRetCode() != 0) {
                    mQuoteInputActivity.showToast(msg.getMsg());
                    break;
                }
                mQuoteInsureConfirmFragment.startRequestInsure(new RequestSeriesAbs.RequestSeriesListener() {
                    @Override
                    public void onRequestResult(int resultCode, Intent data) {
                        // On code 0, each selected supplier id is logged as both key and value of
                        // an analytics event, so ids A and B give {A=A, B=B}; then the result
                        // screen for mMultiQuoteId opens and this activity closes.
                        if(resultCode == 0) {
                           ArrayList<String> companyIds = mProviderFragment.getRetSupplierIdList();
                            //记录报价事件
                            HashMap<String, String> companyInfs = new HashMap<>();
                            for(String companyId:companyIds){
                                companyInfs.put(companyId,companyId);
                            }
                            MobclickAgent.onEvent(mQuoteInputActivity, "QuoteInfoEventId",companyInfs);
                            viewQuoteResultActivity(mMultiQuoteId);
                            mQuoteInputActivity.finish();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void switchPager(int index) {
        // The base switchPager runs first; pages 5 and 6 are then set up here, each with its own
        // label on the next button.
        super.switchPager(index);
        switch (index){
            case VIEW_QUOTE_INSURE:
                View btnNext =  mQuoteInputActivity.findViewById(R.id.btn_next);
                if(btnNext != null  && btnNext instanceof Button){
                    ((Button)btnNext).setText("下一步");
                }
                // The delivery fragment is created once and reused on later visits; the listener
                // attached to it has empty methods.
                if(mQuoteInsureFragment == null){
                    mQuoteInsureFragment = new QuoteInsureFragment();
                    mQuoteInsureFragment.setIQuoteFragmentListner(new IQuoteFragmentListner() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void initQuoteInfo() {

                        }

                        @Override
                        public void onCreate() {

                        }
                    });
                }
                switchContent(mTmpFragment, mQuoteInsureFragment);
                break;
            case VIEW_QUOTE_INSURE_CONFIRM:
                View btn =  mQuoteInputActivity.findViewById(R.id.btn_next);
                if(btn != null  && btn instanceof Button){
                    ((Button)btn).setText("提交核保");
                }
                // Page 6 copies the enquiry id, office, payment method and delivery data from the
                // page 5 fragment, so page 5 must have been built first.
                if(mQuoteInsureConfirmFragment == null) {
                    mQuoteInsureConfirmFragment = new QuoteInsureConfirmFragment();
                }
                mQuoteInsureConfirmFragment.setEnquryId(mQuoteInsureFragment.getEnquiryId());
                mQuoteInsureConfirmFragment.setMultiQuoteId(mMultiQuoteId);
                mQuoteInsureConfirmFragment.setBusinessOffice(mQuoteInsureFragment.getBusinessOffice());
                mQuoteInsureConfirmFragment.setPaymentMethod(mQuoteInsureFragment.getPaymentMethod());
                mQuoteInsureConfirmFragment.setDeliverInfo(mQuoteInsureFragment.getDeliverInfo());
                switchContent(mTmpFragment, mQuoteInsureConfirmFragment);
                break;
        }
    }

    @Override
    public void onRequestResult(int resultCode, Intent data) {
        // More than one supplier goes straight to the base handling, a single supplier first
        // fetches the multi-quote info, and a null or empty mSupplistId does nothing.
        if(mSupplistId != null && mSupplistId.size() > 1){ //多保险公司方式，交给调父类处理
            super.onRequestResult(resultCode, data);
        }else if(mSupplistId != null && mSupplistId.size() ==1) { //单保险公司
            if(mQuoteInsureUtils == null) {
                mQuoteInsureUtils = new QuoteInsureUtils(mQuoteInputActivity);
            }
            mQuoteInsureUtils.getMultiQuoteInfo(mMultiQuoteId, new QuoteInsureUtils.QuoteInsureListner() {
                @Override
                public void onResponse(String enquiryId,  String providerId, String orgId, String orgName) {
                    // The response fills the page 5 fragment with the enquiry, provider and
                    // office; without that fragment, the input fragment's multi-quote id is left
                    // unchanged as well.
                    if(mQuoteInsureFragment != null) {
                        mQuoteInsureFragment.setEnquiryId(enquiryId);
                        mQuoteInsureFragment.setProviderId(providerId);
                        mQuoteInputFragment.setmMultiQuoteId(mMultiQuoteId);
                        BusinessOffice businessOffice = new BusinessOffice();
                        businessOffice.setId(orgId);
                        businessOffice.setName(orgName);
                        mQuoteInsureFragment.setBusinessOffice(businessOffice);
                        mQuoteInsureFragment.initUI();
                    }
                }

                @Override
                public void onResponseInsureStatus(boolean iRet) {
                    // A true status opens page 5; false passes the original resultCode and data to
                    // the base handler.
                    if(iRet)
                        switchPager(VIEW_QUOTE_INSURE);
                    else {
                        onSupnerRequestResult(resultCode, data);//调用父类OnRequestResult
                    }

                }
            });
        }
    }

    /**
     * Lets the listener above reach the base class's onRequestResult, skipping this class's
     * override.
     */
    private void onSupnerRequestResult(int resultCode, Intent data) {
        super.onRequestResult(resultCode, data);
    }

    public void onResponseMultiQuoteInfo() {

    }
    private void startInsure2(){
        // Opens the input page 2, relabels the next button and sets the album state from mState.
        switchPager(2);
        View btn =  mQuoteInputActivity.findViewById(R.id.btn_next);
        if(btn != null  && btn instanceof Button){
            ((Button)btn).setText("提交");
        }
        if(mQuoteInputFragment != null ) {
            mQuoteInputFragment.setAlbumState(mState);
        }
        // A restart lookup runs only for a new quote that has not restarted yet; the copy, reload
        // and modify states keep their loaded data.
        if(!(mState == STATE_COPY_NEW_QUOTE ||
             mState == STATE_DATA_RELOAD ||
             mState == STATE_OLD_MODIFY ||
             isReQuery ) )
          {
                 mQueryCarUtils.restart(new IQueryCarListner() {
                     @Override
                     public void switchNextPager(int index) {
                         return;
                     }

                     @Override
                     public void onSuccess(JSONObject jsonObject) {
                         return;
                     }

                     @Override
                     public void onFailure(Throwable error, String content) {}

                     @Override
                     public void onStart() {
                         // Setting isReQuery here blocks a second restart; the input page is
                         // prefilled and the result kept by start is applied again, and onResult
                         // below then applies the new result.
                         isReQuery = true;
                         mQuoteInputFragment.initCarOwnerName(mCarOwnerName, mPlateNumber);
                         if(mCRMQueryCar != null) {
                             mQuoteInputFragment.setDataFromWeb(mCRMQueryCar);
                         }
                     }

                     @Override
                     public void onResult(QueryCar queryCar) {
                         mQuoteInputFragment.setDataFromWeb(queryCar);
                     }
                 });
       }
    }
}
