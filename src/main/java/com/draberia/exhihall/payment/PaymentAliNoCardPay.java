/*
 * Implements the card-free Alipay payment method on top of InsPayment. init registers a receiver
 * for RECEIVER_ACTION and onDestory unregisters it, so the two must be called in pairs. The
 * receiver only records the last intent it was given. A successful payment response is passed on
 * as JSON text to another activity, which is started by implicit action.
 */
package com.draberia.exhihall.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.draberia.base.BaseActivity;

import org.json.JSONObject;

/**
 * 无卡支付宝
 */
public class PaymentAliNoCardPay extends InsPayment
{

    public final static String RECEIVER_ACTION = "com.draberia.action.fhbx.broadcast_alipay_nocard";

    public PaymentAliNoCardPay(BaseActivity context)
    {
        super(context);
    }

    @Override
    public void init()
    {
        super.init();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION);
        // Pairs with the unregister in onDestory. Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        mContext.registerReceiver(payresultReceiver, filter);
    }
    
    @Override
    public void onDestory()
    {
    	mContext.unregisterReceiver(payresultReceiver);
    }
    
    @Override
    public String getPaymentMethodCode()
    {
        // The payment-method code this class reports for itself.
        return "Alipay_nocard";
    }

    private Intent mLastIntent;
    BroadcastReceiver payresultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Compares by reference, so only a second delivery of the very same Intent object
            // counts as a repeat.
            if (mLastIntent != null && mLastIntent == intent)
            {
                Log.d("InsPayment", "重复接收了");
            }
            else
            {
                mLastIntent = intent;
            }

        }

    };

    @Override
    public void onSuccessPayment(JSONObject josn)
    {
        // Hands the entire success response, as JSON text, to the activity that handles the
        // implicit action "com.draberia.exhihall.payment.AliPayNoCardActivity".
        Intent intent = new Intent("com.draberia.exhihall.payment.AliPayNoCardActivity");
        intent.putExtra("orderInfo", josn.toString());
        mContext.startActivity(intent);
    }

}
