/*
 * Stand-in for the card-reader pay app (快刷, package com.bill99.kuaishua), a billing service that
 * the app opens by VIEW kuaishua://www.99bill.com/pay?orderId=..&orderAmt=..&callbackUri=X:// and
 * that answers by VIEW X://payResult=..&orderId=.. (KuaiShuaUtils.sendParamsUrl, dealCallBackUrl).
 * It answers "not paid, the user cancelled" (payResult 02) unless a test's own call has put the
 * order into paidOrders (payResult 00). install() does the host's part: the package is installed
 * at the version KuaiShuaUtils.isKuaiShuaInstall asks for, and takes the kuaishua:// intents.
 */
package standin.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class KuaiShuaApp implements AppHost.OtherApp {
    public static final String PACKAGE = "com.bill99.kuaishua";

    /** Orders the card holder has paid; only a test's call adds one. */
    public final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private int references;

    public static KuaiShuaApp install(AppHost host) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("kuaishua");
        KuaiShuaApp app = new KuaiShuaApp();
        host.installApp(PACKAGE, 12, filter, app);
        return app;
    }

    @Override
    public Intent handle(Intent intent) {
        Uri pay = intent.getData();
        String orderId = pay.getQueryParameter("orderId");
        String answer;
        try {
            if (paidOrders.contains(orderId)) {
                answer = "payResult=00&orderId=" + orderId + "&payAmt=" + pay.getQueryParameter("orderAmt")
                        + "&txnReferenceId=" + String.format("%012d", ++references);
            } else {
                answer = "payResult=02&orderId=" + orderId + "&errorMsg=" + URLEncoder.encode("用户取消交易", "UTF-8");
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(pay.getQueryParameter("callbackUri") + answer));
    }
}
