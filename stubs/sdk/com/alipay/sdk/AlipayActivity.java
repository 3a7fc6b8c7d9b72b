/*
 * Stand-in for the Alipay SDK's pay screen, which the app opens with the action
 * com.draberia.action.fhbx.alipay and the order string it was handed ("orderInfo"), and which
 * tells the app the outcome by the broadcast com.draberia.action.fhbx.broadcast_alipay ("ret").
 * A billing service: it answers "the user cancelled" (resultStatus 6001) unless a test's own
 * call has put the order's out_trade_no into paidTrades (resultStatus 9000).
 */
package com.alipay.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AlipayActivity extends Activity {
    public static final Set<String> paidTrades = ConcurrentHashMap.newKeySet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderInfo = String.valueOf(getIntent().getStringExtra("orderInfo"));
        String ret;
        if (paidTrades.contains(field(orderInfo, "out_trade_no"))) {
            ret = "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        } else {
            ret = "resultStatus={6001};memo={用户中途取消};result={}";
        }
        sendBroadcast(new Intent("com.draberia.action.fhbx.broadcast_alipay").putExtra("ret", ret));
        finish();
    }

    /** The value of name="value" in the &-joined order string. */
    private static String field(String orderInfo, String name) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1).replace("\"", "");
            }
        }
        return "";
    }
}
