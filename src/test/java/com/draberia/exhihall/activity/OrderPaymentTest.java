/*
 * Exercises order detail and payment against the local server's quote store and pay part. Orders
 * are seeded through MyBusinessListsTest, and openDetail logs in once per test, then opens a
 * detail by intent. The pay button's trial check always refuses here, so payment is started by
 * calling the screen's private payment method with the order id and a channel code. Each test then
 * checks that channel's screens, dialogs and toasts, the store's payment status, and the callbacks
 * the server received. Native graphics and a fixed 360x720 dp screen let saveScreen draw the
 * detail to PNG files.
 */
package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.draberia.aep.zhanye.quoteInsure.PayChannelInfoActivity;
import com.draberia.exhihall.AppTest;
import com.draberia.exhihall.R;
import com.altalix.insforms.InsEditText;
import com.altalix.web.WebviewActivity;
import com.draberia.exhihall.payment.PayEcoNoCardActivity;
import com.draberia.exhihall.payment.bestpay.BestPayActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.android.KuaiShuaApp;
import standin.server.Msm;
import standin.server.PayCommands;
import standin.server.QuoteStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class OrderPaymentTest extends AppTest {
    /**
     * Set by openDetail on its first call so later calls reuse the session; JUnit makes a new
     * instance for each test, so it starts false.
     */
    private boolean loggedIn;

    @Test
    public void detailShowsPremiumAndPaymentMethodAndSavesAChangedMethod() throws Exception {
        ViewGroup rows = waitingRows("E3001", "粤A30001", "Mobile99bill");
        rows.getChildAt(0).findViewById(R.id.l_quote_row).performClick();
        OrderDetailActivity detail = host.waitFor(OrderDetailActivity.class, 5000);
        waitForText(detail, R.id.tv_paymentMethod, "移动快刷");
        assertEquals("￥3950.00", text(detail, R.id.tv_totalPaymentAmount));
        assertEquals("E3001", text(detail, R.id.tv_bizTransactionNo));
        // Each of the two seeded items gets its own product row.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.l_product_layout)).getChildCount());
        saveScreen(detail, "order-detail.png");
        View basePanel = detail.findViewById(R.id.liner_baseInfo);
        View baseContent = detail.findViewById(R.id.liner_baseInfo_content);
        // The base panel has no selection box, and each click on its arrow toggles the content:
        // GONE, then VISIBLE again.
        assertEquals(View.GONE, basePanel.findViewById(R.id.cb_panel_selected).getVisibility());
        basePanel.findViewById(R.id.img_dir_base).performClick();
        assertEquals(View.GONE, baseContent.getVisibility());
        basePanel.findViewById(R.id.img_dir_base).performClick();
        assertEquals(View.VISIBLE, baseContent.getVisibility());

        detail.findViewById(R.id.btn_change_pay_mothed).performClick();
        final PayChannelInfoActivity channels = host.waitFor(PayChannelInfoActivity.class, 5000);
        // The channel rows are found by the view id Math.abs of the channel code's hashCode.
        final int payeco = Math.abs("Payeco".hashCode());
        waitFor("channels", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return channels.findViewById(payeco) != null;
            }
        });
        // tap sends a down and up touch pair, so the row's own touch handling selects it.
        tap(channels.findViewById(payeco));
        host.run(100);
        channels.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(OrderDetailActivity.class, 5000);
        // Back on the detail screen, a dialog confirms the change. The positive button saves it,
        // and the store's paymentMethod becomes Payeco.
        assertEquals("确认修改支付方式为:无卡支付?", dialogMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(detail, R.id.tv_paymentMethod, "无卡支付");
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("Payeco", store().orders.get("E3001").getString("paymentMethod"));
    }

    @Test
    public void payByBestPayComesBackUnpaidUntilPaidThenTheCallbackMarksTheOrderPaid() throws Exception {
        PayCommands pay = server.part(PayCommands.class);
        // The server keeps the password as a SHA-1 hex digest under uuid 100001, the account every
        // seeded order carries.
        pay.payPasswords.put("100001", sha1("135790"));
        Map<String, String> cards = new HashMap<>();
        // A single card number, mapped to its signing code, is signed for that account.
        cards.put("6222020200112233445", "C77");
        pay.bestPaySignings.put("100001", cards);
        final OrderDetailActivity detail = openDetail("E3002", "Bestpay");

        // checkPayEnable is called directly, skipping the trial check, and must lead to the
        // pay-ready panel with its card field.
        ReflectionHelpers.callInstanceMethod(detail, "checkPayEnable");
        waitFor("pay-ready panel", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return detail.findViewById(R.id.editText_card) != null && detail.findViewById(R.id.editText_card).isShown();
            }
        });
        assertEquals("翼支付支持银行", text(detail, R.id.textView_channel_title));
        ((EditText) detail.findViewById(R.id.editText_card)).setText("6222020200112233445");
        detail.findViewById(R.id.button_fee).performClick();
        waitForText(detail, R.id.btn_pay, "提交");
        // With the card entered, the fee button turns the pay button into 提交, and the process fee
        // the screen shows must be 15.01.
        assertEquals("15.01", text(detail, R.id.tv_pay_process));
        saveScreen(detail, "order-pay-ready.png");
        payBehindTrialCheck(detail, "Bestpay");

        BestPayActivity bestPay = host.waitFor(BestPayActivity.class, 10000);
        bestPay.findViewById(R.id.btn_next).performClick();
        waitForText(bestPay, R.id.tv_header_title, "支付确认");
        // the pay password goes to the ATM server in DES and its answer comes back in DES
        enterPayPassword(bestPay, "111111");
        waitForToast("请输入正确的支付密码！");
        enterPayPassword(bestPay, "135790");
        waitForDialog("用户取消了支付，订单未支付");
        assertEquals("NTP", store().orders.get("E3002").getString("paymentStatus"));
        assertTrue(sent("ORDER/ClientCallbackResult").isEmpty());
        latestAlert().dismiss();

        // Once the server lists E3002 as paid, the same password makes the app report the result.
        // The store turns PAI, and the first callback names E3002.
        pay.bestPayPaid.add("E3002");
        enterPayPassword(bestPay, "135790");
        waitFor("order paid", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "PAI".equals(store().orders.get("E3002").optString("paymentStatus"));
            }
        });
        assertEquals("支付成功", text(bestPay, R.id.tv_header_title));
        assertEquals("E3002", sent("ORDER/ClientCallbackResult").get(0).param("bizTransactionId"));
    }

    @Test
    public void otherChannelsReachTheirProvidersAndComeBackUnpaid() throws Exception {
        // Alipay: its SDK's pay screen answers that the user cancelled
        OrderDetailActivity detail = openDetail("E3005", "MobileAlipay");
        payBehindTrialCheck(detail, "MobileAlipay");
        waitFor("pay prompt", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The amount in the prompt is the seeded total, 3950.00.
                return dialogMessage() != null && dialogMessage().contains("付款金额:3950.00元");
            }
        });
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("操作未成功");

        // Pingan: its web pay page, then the provider has no payment for the order
        detail = openDetail("E3006", "PinganEpay");
        payBehindTrialCheck(detail, "PinganEpay");
        WebviewActivity web = host.waitFor(WebviewActivity.class, 5000);
        // The web screen must load the server's pinganpay URL with the order id as
        // bizTransactionId.
        assertEquals(server.url("/pinganpay/pay?bizTransactionId=E3006"),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Going back asks whether the payment is done; confirming makes the app check, and the
        // server's refusal is shown.
        web.onBackPressed();
        waitForDialog("我已完成支付");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog("平安支付未收到该订单的付款");

        // Payeco: the card holder is rung to pay, and the order stays unpaid
        detail = openDetail("E3007", "Payeco");
        payBehindTrialCheck(detail, "Payeco");
        PayEcoNoCardActivity payeco = host.waitFor(PayEcoNoCardActivity.class, 5000);
        ((InsEditText) payeco.findViewById(R.id.ins_idcard)).setValue("440106198001011230");
        ((InsEditText) payeco.findViewById(R.id.ins_bank_number)).setValue("6222020200112233445");
        ((InsEditText) payeco.findViewById(R.id.ins_tel)).setValue("13800138000");
        // With id card, card number and phone filled, the first confirm turns the button into 刷新;
        // the second confirm shows the unpaid state.
        payeco.findViewById(R.id.btn_confirm_pay).performClick();
        waitForText(payeco, R.id.btn_confirm_pay, "刷新");
        payeco.findViewById(R.id.btn_confirm_pay).performClick();
        waitForText(payeco, R.id.tv_pay_state, "易联支付未收到付款\n状态:未支付");

        // None of the three channels changed a payment status.
        for (String id : new String[]{"E3005", "E3006", "E3007"}) {
            assertEquals("NTP", store().orders.get(id).getString("paymentStatus"));
        }
    }

    @Test
    public void payByCardReaderComesBackUnpaidUntilPaidThenTheCallbackMarksTheOrderPaid() throws Exception {
        // Installs the card-reader app on the host. The first payment comes back cancelled, and
        // the intent sent to it carries the order id as orderId.
        KuaiShuaApp cardReader = KuaiShuaApp.install(host);
        OrderDetailActivity detail = openDetail("E3008", "Mobile99bill");
        payBehindTrialCheck(detail, "Mobile99bill");
        waitForToast("【用户取消交易】 订单号:E3008");
        assertEquals("E3008", Uri.parse(host.toOtherApps.get(0).getDataString()).getQueryParameter("orderId"));
        assertEquals("NTP", store().orders.get("E3008").getString("paymentStatus"));
        assertTrue(sent("ORDER/ClientCallbackResult").isEmpty());

        // Once the card reader lists the order as paid, a second payment must notify the server,
        // and the store turns PAI.
        cardReader.paidOrders.add("E3008");
        payBehindTrialCheck(detail, "Mobile99bill");
        waitForToast("通知订单服务器支付结果成功");
        assertEquals("PAI", store().orders.get("E3008").getString("paymentStatus"));
    }

    @Test
    public void payEnableRefusalShowsTheServerMessage() throws Exception {
        OrderDetailActivity detail = openDetail("E3003", "Bestpay");
        // Setting the store's orderStatus to FLR after the detail is open makes the enable check
        // refuse. No PAYMENTENGINE/INDEX request is sent, and the pay-ready layout stays GONE.
        store().orders.get("E3003").put("orderStatus", "FLR");
        ReflectionHelpers.callInstanceMethod(detail, "checkPayEnable");
        waitForDialog("该订单已取消，不能支付");
        assertTrue(sent("PAYMENTENGINE/INDEX").isEmpty());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_pay_ready).getVisibility());
    }

    @Test
    public void unsupportedChannelShowsItsTip() throws Exception {
        // This channel only shows a tip dialog telling the customer to wait to be contacted.
        OrderDetailActivity detail = openDetail("E3004", "DoorCollection");
        payBehindTrialCheck(detail, "DoorCollection");
        waitForDialog("您选择的支付方式为“上门收款”，请等待我们的工作人员与您联系，确定具体收款时间！");
    }

    @Test
    public void waitingListOffersAPayButtonForAlipayOrders() throws Exception {
        ViewGroup rows = waitingRows("E3010", "粤A30010", "MobileAlipay");
        // For this channel the row shows the pay button and hides the method label.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.btn_payment).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv_pay_method).getVisibility());
    }

    @Test
    public void paidOrderDetailHasNoPayButton() throws Exception {
        MyBusinessListsTest.seedOrder(store(), "E3011", "粤A30011", "PAI", "Bestpay");
        login();
        // A paid order's detail, opened by its action with the order id as EnquiryId, has no pay
        // button.
        OrderDetailActivity detail = (OrderDetailActivity) host.start(
                new Intent("com.draberia.action.fhbx.ORDER_DETAIL").putExtra("EnquiryId", "E3011"));
        waitForText(detail, R.id.tv_bizTransactionNo, "E3011");
        assertEquals(View.GONE, detail.findViewById(R.id.btn_pay).getVisibility());
    }

    /** The waiting-payment list opened from the home screen, once it shows the one unpaid order seeded. */
    private ViewGroup waitingRows(String id, String plate, String method) throws Exception {
        // Seeds one unpaid order with the given method and opens the waiting list, polling for its
        // one row.
        MyBusinessListsTest.seedOrder(store(), id, plate, "NTP", method);
        login().findViewById(R.id.ll_my_job).performClick();
        host.waitFor(MyJobMainActivity.class, 5000).findViewById(R.id.myjob_hebao_Info).performClick();
        final ViewGroup rows = (ViewGroup) host.waitFor(WaitingPaymentActivity.class, 5000).findViewById(R.id.l_quote_layout_ins);
        waitFor("order row", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return rows.getChildCount() == 1;
            }
        });
        return rows;
    }

    /** The detail of an unpaid order, as the pay button's trial check leaves it: refused. */
    private OrderDetailActivity openDetail(String id, String method) throws Exception {
        // Every detail gets plate 粤A30009; only the id and the method vary between orders.
        MyBusinessListsTest.seedOrder(store(), id, "粤A30009", "NTP", method);
        if (!loggedIn) {
            login();
            loggedIn = true;
        }
        if (host.top() instanceof OrderDetailActivity) {
            // back first: the detail is singleTask, and would take the next order as a new intent
            host.top().onBackPressed();
        }
        OrderDetailActivity detail = (OrderDetailActivity) host.start(
                new Intent("com.draberia.action.fhbx.ORDER_DETAIL").putExtra("EnquiryId", id));
        waitForText(detail, R.id.tv_bizTransactionNo, id);
        // Each detail is returned after one refused click on pay, with the refusal dialog
        // dismissed.
        detail.findViewById(R.id.btn_pay).performClick();
        waitForDialog("试用期已结束，请成为正式代理人后再操作");
        latestAlert().dismiss();
        return detail;
    }

    /** What the pay button does once the trial check allows it, for a channel paid at once. */
    private void payBehindTrialCheck(OrderDetailActivity detail, String method) {
        // Calls the private payment method by name, with two String parameters: the id read from
        // the detail screen and the channel code.
        ReflectionHelpers.callInstanceMethod(detail, "payment",
                ClassParameter.from(String.class, text(detail, R.id.tv_bizTransactionNo)),
                ClassParameter.from(String.class, method));
    }

    private void enterPayPassword(BestPayActivity bestPay, String password) {
        bestPay.findViewById(R.id.btn_next).performClick();
        // The password dialog's view is an EditText, and the test submits it with BUTTON_NEGATIVE.
        AlertDialog dialog = latestAlert();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private void waitForToast(final String text) {
        waitFor("toast " + text, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Lower-case hex of the SHA-1 digest of the UTF-8 bytes, two digits per byte, so 40 characters
     * in all.
     */
    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private QuoteStore store() {
        return server.part(QuoteStore.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 10 s until the view's text equals the expected text exactly.
     */
    private void waitForText(final android.app.Activity activity, final int id, final String text) {
        waitFor(text, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text.equals(text(activity, id));
            }
        });
    }

    private void waitForDialog(final String message) {
        waitFor("dialog " + message, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return message.equals(dialogMessage());
            }
        });
    }

    /**
     * Every wait in this class allows 10 s.
     */
    private void waitFor(String what, BooleanSupplier condition) {
        host.until(what, 10000, condition);
    }

    /**
     * Collects each received request whose "module/id" matches, ignoring case, in log order, while
     * holding the log's monitor.
     */
    private List<Msm> sent(String command) {
        List<Msm> found = new ArrayList<>();
        synchronized (server.received) {
            for (Msm request : server.received) {
                if (command.equalsIgnoreCase(request.module + "/" + request.id)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** A PNG of the screen as it is now, next to the start command's screens. */
    private void saveScreen(android.app.Activity activity, String name) throws Exception {
        // The host runs for 200 ms first. Each bitmap side is at least 1, since a zero width or
        // height would make createBitmap throw.
        host.run(200);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory comes from the "screens" system property, defaulting to target/screens.
        // The PNG is written with quality 100, which PNG compression ignores.
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
