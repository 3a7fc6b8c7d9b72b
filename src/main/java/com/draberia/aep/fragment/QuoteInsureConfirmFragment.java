/*
 * Builds a read-only summary of a multi-quote before it is insured, and sends the insure request.
 * The host fills ids, office, payment and delivery through the setters, and onActivityCreated
 * fetches the enquiry through QuoteInsureUtils. In the listener callback the quote info is parsed
 * into mQuoteInfo, the delivery and payment are attached, and a table of parts is added to
 * mInsureContent. startRequestInsure posts that mQuoteInfo with the stored ids, so it sends
 * nothing until a fetch has succeeded. isAgressInsureDesc reports whether the terms checkbox is
 * ticked.
 */
package com.draberia.aep.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.altalix.insforms.view.ModelRowStyle;
import com.altalix.insforms.view.ModelTablePart;
import com.altalix.insforms.view.ModelTableView;
import com.altalix.insforms.view.TableViewBuilder;
import com.altalix.insforms.view.ViewTable;
import com.altalix.utils.AssetsUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.request.RequestSeriesAbs;
import com.draberia.aep.request.RequestSeriesInsure;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.util.TableViewUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.process.QuoteInsureUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuoteInsureConfirmFragment extends QuoteBaseFragment {

    LinearLayout mInsureContent;
    CheckBox mCheckBox;
    String mMultiQuoteId;
    /**
     * Null until the enquiry callback parses the quote, and reset to null if building the page
     * throws; startRequestInsure refuses to send while it is null.
     */
    MultiQuoteInfo mQuoteInfo;
    String mEnquryId;
    BusinessOffice mBusinessOffice;
    PaymentMethod mPaymentMethod;
    DeliverInfo mDeliverInfo;
    QuoteInsureUtils mQuoteInsureUtils;
    String mAlbumId;

    public void setAlbumId( String albumId ){
        mAlbumId = albumId;
    }

    public void setPaymentMethod(PaymentMethod mPaymentMethod){
        this.mPaymentMethod = mPaymentMethod;
    }
    public void setDeliverInfo(DeliverInfo mDeliverInfo){
        this.mDeliverInfo = mDeliverInfo;
    }

    public void setEnquryId(String enquryId){
        this.mEnquryId = enquryId;
    }
    public void setMultiQuoteId(String multiQuoteId){
        this.mMultiQuoteId = multiQuoteId;
    }

    public void setBusinessOffice(BusinessOffice mBusinessOffice){
        this.mBusinessOffice = mBusinessOffice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against container.
        View view = inflater.inflate(R.layout.fragment_ensure_insure,null);
        mInsureContent = (LinearLayout)view.findViewById(R.id.liner_insureContent);
        mCheckBox = (CheckBox)view.findViewById(R.id.cbox_agree_version);
        initView(view);
        return view;
    }

    private void  initView(View view){
        final ScrollView sv_insure_common = (ScrollView)view.findViewById(R.id.sv_insure_common);
        final ScrollView sv_agreement_term=(ScrollView) view.findViewById(R.id.sv_agreement_term);
        // The terms box sits inside the outer scroll view; while a touch is down or moving in it,
        // the outer view is told not to intercept, so the inner box scrolls, and ACTION_UP lets
        // the outer view intercept again. Returning false leaves the event to the inner
        // ScrollView's own handling.
        sv_agreement_term.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sv_insure_common.requestDisallowInterceptTouchEvent(false);
                } else {
                    sv_insure_common.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        View renewals = view.findViewById(R.id.ll_renewals);
        // Tapping anywhere on the renewals row flips the agreement checkbox, so the user need not
        // hit the box itself.
        renewals.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same view as mCheckBox, looked up again by the same id.
                CheckBox cb = (CheckBox)view.findViewById(R.id.cbox_agree_version);
                if(cb.isChecked()){
                    cb.setChecked(false);
                }else{
                    cb.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getQuoteEnqury();
    }

    public void getQuoteEnqury(){
        // Created once and reused on later calls; the page is built only inside the listener
        // callback.
        if(mQuoteInsureUtils==null){
            mQuoteInsureUtils = new QuoteInsureUtils((BaseActivity) getActivity());
        }
        mQuoteInsureUtils.getQuoteEnqury(mEnquryId, new QuoteInsureUtils.QuoteEnquryListner() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Any failure while building the page is logged and clears mQuoteInfo, which
                // leaves the content area empty and mQuoteInfo null; startRequestInsure checks
                // for that null.
                try {
                    createInusreContentPage(jsonObject);
                }catch(Exception e){
                    mQuoteInfo = null;
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Fills mQuoteInfo first, then builds the table only if the content layout exists, so
     * mQuoteInfo is set even when there is no view to draw into.
     */
    private void createInusreContentPage(JSONObject mVehicleEnquiryObj){
        // If the response has no quoteInfo this is null and a later step throws, which the
        // caller's catch turns into a null mQuoteInfo.
        JSONObject quoteObj = mVehicleEnquiryObj.optJSONObject("quoteInfo");
        JSONArrayFixedUtils.fixQuoteInfo(quoteObj);
        String quoteInfoStr = quoteObj.toString();
        // Round trip through a string turns the org.json object, after fixQuoteInfo has run on it,
        // into a fastjson MultiQuoteInfo bean.
        mQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(quoteInfoStr,MultiQuoteInfo.class);
        // Delivery and payment from the setters replace whatever the response carried, so they
        // must be set before the fetch answers.
        mQuoteInfo.setDeliveryInfo(mDeliverInfo);
        mQuoteInfo.setPaymentMethod(mPaymentMethod);

        //创建表格页
        if (mInsureContent != null) {
            // Clears any earlier table so a repeated fetch does not stack a second one.
            mInsureContent.removeAllViews();

            // 按屏幕对角线尺寸选择平板或手机样式
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Pixels divided by dots per inch give each side in inches; the diagonal follows by
            // Pythagoras. Example: 1080 x 1920 at 420 dpi gives 2.57 and 4.57 inches, sqrt(6.61 +
            // 20.90) ≈ 5.25, below 6.5, so insure_phone.css is used.
            double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
            double inches = Math.sqrt(x+y);
            Log.d("inches", inches + "");

            String insureCSS = "";
            if( inches >= 6.5 ) {
                insureCSS = AssetsUtils.loadString(getActivity(), "insure.css");
            }
            else{
                insureCSS = AssetsUtils.loadString(getActivity(), "insure_phone.css");
            }
            // The style asset is parsed as a JSON array of row styles for the table model.
            ArrayList<ModelRowStyle> styles = (ArrayList<ModelRowStyle>) JSONArray.parseArray(insureCSS, ModelRowStyle.class);
            ModelTableView modelTableView = new ModelTableView();
            modelTableView.setRowStyles(styles);
            VehicleInfo mVehicleInfoPlate = mQuoteInfo.getVehicleInfo();
            // The converted region is written back onto the vehicle info taken from mQuoteInfo,
            // not onto a copy made here.
            mVehicleInfoPlate.setDrivingRegion(TableViewUtils.getRegion(getActivity(), mVehicleInfoPlate.getDrivingRegion()));
            //司机信息汇总
            DriverPersonInfo driverPersonInfo = mQuoteInfo.getDriverInfoList();
            // Driver names are joined with a trailing space each, e.g. two drivers A and B give "A
            // B "; with no rows the builder stays empty and the vehicle's driver list is left
            // unchanged.
            if( driverPersonInfo != null ) {
                List<DriverPersonInfo.OneDriver> rows = driverPersonInfo.getRow();
                StringBuilder driverInfoList = new StringBuilder();
                for (DriverPersonInfo.OneDriver oneDriver : rows) {
                    driverInfoList.append(oneDriver.getPersonInfo().getPersonName()).append(" ");
                }
                if ( !TextUtils.isEmpty(driverInfoList) ) {
                    mVehicleInfoPlate.setDriverInfoList(driverInfoList.toString());
                }
            }
            // Parts are added only when their builder returns non-null, and the order of addPart
            // sets the display order: car, commercial insurance, compulsory insurance, insured,
            // applicant, beneficiary, effective date, payment, delivery, price total.
            ModelTablePart carPart = TableViewUtils.createCarInfoPart( mVehicleInfoPlate );
            if( carPart != null ) {
                modelTableView.addPart(carPart);
            }
            // The commercial part and the price total read the raw enquiry object, while the other
            // parts use the parsed bean.
            ModelTablePart busiInsure = TableViewUtils.createBusiInsurePart( mVehicleEnquiryObj,mQuoteInfo.getInsureConfig());
            if(busiInsure != null){
                modelTableView.addPart(busiInsure);
            }
            ModelTablePart compulsoryPart = TableViewUtils.createCompulsoryInsPart( mQuoteInfo.getInsureConfig());
            if(compulsoryPart != null){
                modelTableView.addPart(compulsoryPart);
            }

            ModelTablePart insuredPersonPart = TableViewUtils.createInsuredPersonPart( mQuoteInfo.getInsuredPersonInfoList() );
            if( insuredPersonPart != null ) {
                modelTableView.addPart(insuredPersonPart);
            }

            ModelTablePart applicantPart = TableViewUtils.createApplicantInfoPart( mQuoteInfo.getApplicantInfo());
            if(applicantPart != null){
                modelTableView.addPart(applicantPart);

            }
            // Falls back to the insured person when no beneficiary row is present, so the
            // beneficiary part shows the insured instead of being dropped.
            AgentInfoBean.PersonInfo beneficiariyPerson = null;
            if( null != mQuoteInfo.getBeneficiariyPersonInfoList() ){
                beneficiariyPerson = mQuoteInfo.getBeneficiariyPersonInfoList().getRow();
            }
            if( null == beneficiariyPerson && null != mQuoteInfo.getInsuredPersonInfoList() ){
                beneficiariyPerson = mQuoteInfo.getInsuredPersonInfoList().getRow();
            }
            ModelTablePart beneficiariyPart = TableViewUtils.createBeneficiariyPersonPart( beneficiariyPerson );
            if(beneficiariyPart != null){
                modelTableView.addPart(beneficiariyPart);
            }
            ModelTablePart effectDate = TableViewUtils.createInsEffectDatePart( mQuoteInfo.getInsureConfig());
            if(effectDate != null){
                modelTableView.addPart(effectDate);
            }

            ModelTablePart paymentPart = TableViewUtils.createPaymentInfoPart( mQuoteInfo.getPaymentMethod());
            if(paymentPart != null){
                modelTableView.addPart(paymentPart);
            }
            ModelTablePart deliveryPart = TableViewUtils.createDeliverInfoPart( mQuoteInfo.getDeliveryInfo());
            if(deliveryPart != null){
                modelTableView.addPart(deliveryPart);
            }
            ModelTablePart sumPart = TableViewUtils.createInsurePriceSumPart( mVehicleEnquiryObj );
            if( sumPart != null ){
                modelTableView.addPart(sumPart);
            }

            // The whole model becomes one ViewTable, the only child of the emptied content layout.
            ViewTable viewTable = TableViewBuilder.getInstance().createTableView(modelTableView, getActivity());
            mInsureContent.addView(viewTable);
        }
    }
    public void startRequestInsure( RequestSeriesAbs.RequestSeriesListener mRequestSeriesListener ){
        // The request is built before the null check; when mQuoteInfo is null only a toast is
        // shown and nothing is sent.
        RequestSeriesInsure insureRequest = new RequestSeriesInsure((BaseActivity) getActivity(),mRequestSeriesListener);
        if(mQuoteInfo ==null){
            Toast.makeText( getActivity(), "投保数据不正确，请返回重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        insureRequest.setParam("BusinessOffice", mBusinessOffice);
        insureRequest.setParam("EnquiryId",mEnquryId);
        insureRequest.setParam( "MultiQuoteId", mMultiQuoteId);
        insureRequest.setParam("QuoteInfo",mQuoteInfo);
        // The UUID parameter is the value stored under "eid" in ZZBConfig.
        String uuid = ZZBConfig.getInstance().get("eid");
        insureRequest.setParam("UUID", uuid);
        // mAlbumId stays null unless setAlbumId was called, and is passed as is.
        insureRequest.setParam("BindAlbumId",mAlbumId);

        //发起交强险 + 商业险 请求
        insureRequest.startRequest();
    }

    /**
     * Returns code 0 with the agree text when the box is ticked and -1 with a prompt otherwise; it
     * reads mCheckBox, so the view must already be created.
     */
    public RetCheckMsg isAgressInsureDesc(){
        String resultDesc = "同意";
        int reCode=0;
        if(!mCheckBox.isChecked()){
            resultDesc = "是否同意该保险条款?同意,请勾选保险条款!";
            reCode=-1;
        }
        RetCheckMsg retCheckMsg = new RetCheckMsg();
        retCheckMsg.setMsg(resultDesc);
        retCheckMsg.setRetCode(reCode);
        return retCheckMsg;
    }

}
