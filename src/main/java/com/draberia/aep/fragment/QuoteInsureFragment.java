/*
 * Collects the business office, payment, delivery and a remark for an insure order. The host sets
 * office, provider and enquiry ids, then calls initUI once the view exists, which hands them to
 * the custom widgets and links the office spinner to the delivery label. The getters read the
 * widgets' current state, and checkDeliveryAndPayInfo validates them before the caller moves on.
 */
package com.draberia.aep.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.altalix.insforms.InsEditText;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.view.InsLabelDelivery;
import com.draberia.aep.view.InsLabelPayment;
import com.draberia.aep.view.InsSpinnerBusinessOffice;
import com.draberia.aep.zhanye.R;

public class QuoteInsureFragment extends QuoteBaseFragment{

    private final static String TAG = QuoteInsureFragment.class.getSimpleName();

    String mEnquiryId;
    String mProviderId;
    InsSpinnerBusinessOffice mInsSpinnerBusinessOffice;
    InsLabelDelivery mInsLabelDelivery;
    InsLabelPayment mInsLabelPayment;
    InsEditText mRemark;
    String mMultiQuoteId;

    BusinessOffice mOffice;

    public void setBusinessOffice( BusinessOffice office ){
        mOffice = office;
    }

    public String getEnquiryId() {
        return mEnquiryId;
    }
    public void setEnquiryId(String enquiryId) {
        this.mEnquiryId = enquiryId;
    }

    public void setProviderId(String providerId) {
        this.mProviderId = providerId;
    }

    public void setMultiQuoteId( String quoteId ){
        this.mMultiQuoteId = quoteId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_delivery,null);
        mInsSpinnerBusinessOffice = (InsSpinnerBusinessOffice)view.findViewById( R.id.ins_business_office );
        mInsLabelDelivery = (InsLabelDelivery)view.findViewById( R.id.ins_delivery );
        mInsLabelPayment =  (InsLabelPayment)view.findViewById( R.id.ins_payment );
        mRemark = (InsEditText)view.findViewById( R.id.ins_edittext_remark );
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Must run after onCreateView, because the widget fields are assigned only there.
     */
    public void initUI(){
        mInsSpinnerBusinessOffice.setBusinessOffice( mOffice );
        mInsSpinnerBusinessOffice.setProviderId( mProviderId );
        // Each spinner selection passes the spinner's current office to the delivery label; a null
        // office is skipped and the label keeps the one it had.
        mInsSpinnerBusinessOffice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                BusinessOffice office = mInsSpinnerBusinessOffice.getBusinessOffice();
                if( office != null ){
                    mInsLabelDelivery.setBussinessOffice(office);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mInsLabelPayment.setProviderId( mProviderId );
        // The enquiry id doubles as the payment widget's business transaction id.
        mInsLabelPayment.setBizTransactionId( mEnquiryId );
        mInsLabelDelivery.setProviderId( mProviderId );
    }

    public BusinessOffice getBusinessOffice(){
        return mInsSpinnerBusinessOffice.getBusinessOffice();
    }

    public PaymentMethod getPaymentMethod(){
        return mInsLabelPayment.getPayment();
    }

    /**
     * The remark is written onto the object returned by the delivery label before it is returned.
     */
    public DeliverInfo getDeliverInfo(){
        DeliverInfo deliverInfo = mInsLabelDelivery.getDeliveryInfo();
        deliverInfo.setRemark(mRemark.getValue());
        return deliverInfo;
    }

    /**
     * Payment is checked before delivery and only the first gap is reported with code -1; e.g.
     * with neither chosen the message asks for a payment method. Both present gives code 0.
     */
    public RetCheckMsg checkDeliveryAndPayInfo(){
        int return_code=0;
        String return_msg="输入正确";
        PaymentMethod paymentMethod = mInsLabelPayment.getPayment();
        DeliverInfo deliveryInfo = mInsLabelDelivery.getDeliveryInfo();
        // A payment without a code counts as unselected, as does a delivery without a receive
        // address.
        if(paymentMethod == null || paymentMethod.getCode() == null){
            return_msg = "请选择支付方式";
            return_code = -1;
        } else if (deliveryInfo==null||deliveryInfo.getReceiveAddress()==null){
            return_msg = "请选择配送方式";
            return_code = -1;
        }
        RetCheckMsg retCheckMsg = new RetCheckMsg(return_code,return_msg);
        return retCheckMsg;
    }
}
