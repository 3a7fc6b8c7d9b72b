/*
 * Form label for choosing a payment method. Setters store the transaction id, provider id,
 * discount premium and user type. getIntent packs these into a SearchChannelParam for
 * PayChannelInfoActivity, together with any method already chosen. A RESULT_OK reply stores the
 * returned PaymentMethod under "payment_method" in the label's object store and shows its name,
 * and getPayment reads it back from there.
 */
package com.draberia.aep.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.altalix.insforms.InsLabel;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.bean.SearchChannelParam;
import com.draberia.aep.zhanye.quoteInsure.PayChannelInfoActivity;

public class InsLabelPayment extends InsLabel {
    private Context mContext;
    /**
     * These must be set before the label is tapped. getIntent reads them at launch, so later
     * changes apply only to the next launch.
     */
    private String mBizTransactionId;
    private String mProviderId;
    private String mDiscountPremium;
    private String mUserType;

    public InsLabelPayment(Context context) {
        super(context);

        mContext = context;

        init();
    }

    public InsLabelPayment(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    public String getBizTransactionId() {
        return mBizTransactionId;
    }

    public void setBizTransactionId(String bizTransactionId) {
        mBizTransactionId = bizTransactionId;
    }

    public void setProviderId(String providerId) {
        mProviderId = providerId;
    }

    public String getDiscountPremium() {
        return mDiscountPremium;
    }

    public void setDiscountPremium(String discountPremium) {
        mDiscountPremium = discountPremium;
    }

    public String getUserType() {
        return mUserType;
    }

    public void setUserType(String userType) {
        mUserType = userType;
    }

    private void init() {
        setName("支付方式");
        setHint("请选择支付方式");

        setInsClickListener(new InsLabelListerner() {

            @Override
            public void onClick(View view) {

            }

            @Override
            public Intent getIntent() {
                Intent intent = new Intent(mContext, PayChannelInfoActivity.class);
                // The transaction id is sent both as its own extra and inside the param object.
                intent.putExtra("BizTransactionId", mBizTransactionId);
                SearchChannelParam param = new SearchChannelParam();
                param.setBizTransactionId(mBizTransactionId);
                param.setProviderId(mProviderId);
                param.setDiscountPremium(mDiscountPremium);
                param.setUserType(mUserType);
                intent.putExtra("paychannel_param", param);

                // Passes the earlier choice to the next screen. It is left out before the first
                // selection.
                PaymentMethod paymentMethod = (PaymentMethod) getObject("payment_method");
                if (paymentMethod != null) {
                    intent.putExtra("payment_method", paymentMethod);
                }

                return intent;
            }

            @Override
            public void onClick(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    PaymentMethod paymentMethod = (PaymentMethod) data.getSerializableExtra("payment_method");
                    // getIntent and getPayment read the same key, so all three share one stored
                    // value.
                    putObject("payment_method", paymentMethod);
                    setValue(paymentMethod.getName());
                }
            }
        });
    }

    public PaymentMethod getPayment() {
        PaymentMethod paymentMethod = (PaymentMethod) getObject("payment_method");
        return paymentMethod;
    }
}
