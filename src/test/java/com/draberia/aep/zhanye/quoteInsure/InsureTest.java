/*
 * Tests the insure screen against the test server without going through the wizard. seed writes an
 * enquiry and its multi-quote straight into the server's QuoteStore, openResult shows them on the
 * quote result list, and open starts InsureActivity with the enquiry's ids as extras.
 * deliverAndPay fills the delivery and payment pages that both submitting tests share, while
 * refresh, until, row, label and shown read back what the screens display. The tests cover a full
 * submission with a separate applicant, an insurer refusal and the unpaid order; an underwriting
 * send-back for a missing document, its resubmission, the payment and the issued policies; and an
 * empty certificate number that stops the flow before any quote command beyond QUOTE/Get reaches
 * the server.
 */
package com.draberia.aep.zhanye.quoteInsure;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.album.ImageMultiPickerMainActivity;
import com.altalix.album.SelectImgActivity;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInput.QuoteReadPersonActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteWizardCase;
import com.draberia.aep.zhanye.quoteResult.QuoteResultActivity;
import com.draberia.exhihall.AppTest;
import com.draberia.exhihall.activity.InsuranceHomeActivity;
import com.draberia.exhihall.activity.MyInsPolicyActivity;
import com.draberia.exhihall.activity.MyJobMainActivity;
import com.draberia.exhihall.activity.OrderDetailActivity;
import com.draberia.exhihall.payment.PayEcoNoCardActivity;
import com.draberia.exhihall.activity.WaitingPaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.android.StandInCamera;
import standin.server.InsureCommands;
import standin.server.Msm;
import standin.server.PayCommands;
import standin.server.QuoteStore;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsureTest extends AppTest {
    @Test
    public void insureAQuotedEnquiry() throws Exception {
        InsuranceHomeActivity home = login();
        JSONObject enquiry = seed("11010519491231002X");
        QuoteResultActivity result = openResult(enquiry.getString("multiQuoteId"));
        // seed returned the enquiry with currentState Quoting, so this passes only if the server's
        // answer to the result screen's read updated the very object the test holds.
        assertEquals("QuoteSuccess", enquiry.getString("currentState"));
        // The price is read from the row before insuring. It is checked later against the
        // summary's sum, the order total and the waiting-payment list.
        String price = ((TextView) row(result).findViewById(R.id.tv_price)).getText().toString();
        final InsureActivity insure = open(enquiry);

        // the provider's offices (PROVIDER/Locations): the one picked is the enquiry's
        final Spinner offices = (Spinner) insure.findViewById(R.id.ins_business_office).findViewById(R.id.spinner_ins_list);
        host.until("the provider's offices", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The offices come from the server, so the spinner is polled until it holds two
                // entries; only then does setSelection(1) have a second entry to pick.
                return offices.getCount() == 2;
            }
        });
        // Index 1 is the second office. The submission check below expects id 1102 in the enquiry,
        // while the seed lists only 1101, so this pick must reach the server.
        offices.setSelection(1);

        // the applicant differs from the insured
        click(insure, R.id.ins_other_applicantInfo);
        QuoteReadPersonActivity person = host.waitFor(QuoteReadPersonActivity.class, 5000);
        // The person page must offer the same-as-insured switch. tap turns it off, and the 300 run
        // lets that change settle before the applicant's fields are filled.
        assertTrue(QuoteWizardCase.texts(person.findViewById(R.id.relayout_is_same)).contains("与被保险人相同"));
        tap(person.findViewById(R.id.viewSlipeButton));
        host.run(300);
        ((InsEditText) person.findViewById(R.id.ins_label_insuredName)).setValue("李四");
        ((InsEditText) person.findViewById(R.id.ins_edit_certNo)).setValue("44010619850315002X");
        ((InsEditText) person.findViewById(R.id.ins_edit_phoneNo)).setValue("13900139000");
        person.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(InsureActivity.class, 5000);
        // The label's value starts with the applicant's name typed above, which shows the choice
        // came back to the insure screen.
        assertTrue(label(insure, R.id.ins_other_applicantInfo).startsWith("李四"));

        deliverAndPay(insure);

        // the summary page lists each cover with its premium, and the terms must be agreed to
        insure.findViewById(R.id.btn_next).performClick();
        // texts walks the summary depth first, so each cover's name is followed, two entries
        // later, by its premium; the loop below relies on that layout.
        List<String> summary = QuoteWizardCase.texts(insure.findViewById(R.id.liner_insureContent));
        double sum = 0;
        for (String cover : new String[]{"第三者责任险", "交强险"}) {
            assertTrue(summary.toString(), summary.contains(cover));
            // Premiums of 1000.50 and 950.00 add to 1950.5, which formats as ￥1950.50. Locale.US
            // keeps a point as the decimal separator whatever the default locale is.
            sum += Double.parseDouble(summary.get(summary.indexOf(cover) + 2));
        }
        assertEquals(price, String.format(java.util.Locale.US, "￥%.2f", sum));
        // the totals of the price it is insured at: the commercial subtotal; commercial, compulsory, tax and the total
        String buss = summary.get(summary.indexOf("第三者责任险") + 2);
        assertEquals(buss, summary.get(summary.indexOf("商业险小计(元):") + 1));
        // The tail after the vehicle tax label must be, in order: the commercial premium, the
        // compulsory premium, tax 0.00, an empty text, the total label, and the price without its
        // leading currency sign. That label ends with a full-width parenthesis, and indexOf needs
        // it exactly as written.
        assertEquals(java.util.Arrays.asList(buss, summary.get(summary.indexOf("交强险") + 2), "0.00", "", "总计(元):", price.substring(1)),
                summary.subList(summary.indexOf("车船税(元）") + 1, summary.size()));
        insure.findViewById(R.id.btn_commitInsure).performClick();
        // A commit before agreeing to the terms shows only this toast. ll_renewals is clicked
        // next, and the later commits rely on that click.
        assertEquals("是否同意该保险条款?同意,请勾选保险条款!", ShadowToast.getTextOfLatestToast());
        insure.findViewById(R.id.ll_renewals).performClick();

        // the insurer refuses the first submission: its message, and the enquiry stays quoted
        server.answerNext("QUOTE/Insure", StandInServer.businessError("500", "该车存在未结案赔案，暂不能承保"));
        insure.findViewById(R.id.btn_commitInsure).performClick();
        until("the refusal", "该车存在未结案赔案，暂不能承保");
        // After the refusal, the enquiry's state is unchanged and the insure screen is still on
        // top, so the agent can submit again from the same screen.
        assertEquals("QuoteSuccess", enquiry.getString("currentState"));
        assertTrue(host.top() == insure);
        latestAlert().dismiss();

        insure.findViewById(R.id.btn_commitInsure).performClick();
        until("the submission", "投保已提交成功!");
        // These read the object that seed returned, so they pass only if the server wrote the
        // submission into it. They check the separate applicant, the insured under
        // beneficiariyPersonInfoList (spelled as the server spells it), the delivery address, the
        // payment method and the office picked at index 1.
        assertEquals("李四", enquiry.getJSONObject("quoteInfo").getJSONObject("applicantInfo").getString("personName"));
        assertEquals("张三", enquiry.getJSONObject("quoteInfo").getJSONObject("beneficiariyPersonInfoList")
                .getJSONObject("row").getString("personName"));
        assertEquals("广东省广州市荔湾区中山五路1号", enquiry.getJSONObject("deliveryInfo").getString("receiveAddress"));
        assertEquals("Payeco", enquiry.getJSONObject("intendToPay").getString("paymentMethod"));
        assertEquals("1102", enquiry.getJSONObject("businessOffice").getString("id"));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(QuoteResultActivity.class, 5000);

        // the insurer's verdict on the next read, and the order of the enquiry's premium, which waits for payment
        refresh(result, "核保成功");
        row(result).findViewById(R.id.btn_right).performClick();
        final OrderDetailActivity detail = host.waitFor(OrderDetailActivity.class, 5000);
        // The total is polled rather than read once, and it must equal the price read from the row
        // before insuring.
        host.until("the order", 5000, () -> price.equals(text(detail.findViewById(R.id.tv_totalPaymentAmount))));
        // The order's transaction number is the enquiry's id.
        assertEquals(enquiry.getString("id"), text(detail.findViewById(R.id.tv_bizTransactionNo)));
        assertEquals("无卡支付", text(detail.findViewById(R.id.tv_paymentMethod)));
        home.findViewById(R.id.ll_my_job).performClick();
        host.waitFor(MyJobMainActivity.class, 5000).findViewById(R.id.myjob_hebao_Info).performClick();
        final ViewGroup orders = (ViewGroup) host.waitFor(WaitingPaymentActivity.class, 5000).findViewById(R.id.l_quote_layout_ins);
        // The list must hold exactly one unpaid order row, and that row's texts must include the
        // same price.
        host.until("the unpaid order", 5000, () -> orders.getChildCount() == 1);
        assertTrue(QuoteWizardCase.texts(orders).toString(), QuoteWizardCase.texts(orders).contains(price));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void underwritingSendsBackAMissingDocumentAndIssuesThePaidOrder() throws Exception {
        // The gallery steps below pick the first folder and its first image, so this file is the
        // one they are expected to find.
        StandInCamera.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg"));
        // Provider 11 is the seeded enquiry's provider; requiring the DRIVINGLICENSE document of
        // it is what makes underwriting send the enquiry back.
        server.part(InsureCommands.class).requiredDocuments.put("11", Collections.singletonMap("DRIVINGLICENSE", "行驶证"));
        login();
        JSONObject enquiry = seed("11010519491231002X");
        QuoteResultActivity result = openResult(enquiry.getString("multiQuoteId"));
        InsureActivity insure = open(enquiry);
        deliverAndPay(insure);
        insure.findViewById(R.id.btn_next).performClick();
        // ll_renewals agrees to the terms before the commit, as in the first test.
        insure.findViewById(R.id.ll_renewals).performClick();
        insure.findViewById(R.id.btn_commitInsure).performClick();
        until("the submission", "投保已提交成功!");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(QuoteResultActivity.class, 5000);

        // sent back for the driving licence it requires; resubmitted with a photo of it, it passes
        refresh(result, "核保退回修改");
        // The row carries the underwriter's reason for sending the enquiry back.
        assertTrue(QuoteWizardCase.texts(row(result)).contains("核保退回：缺少行驶证影像，请补充后重新提交"));
        row(result).findViewById(R.id.btn_right).performClick();
        QuoteVerifyBackActivity back = host.waitFor(QuoteVerifyBackActivity.class, 5000);
        // The image manager's row opens the multi-picker; muti_btn then opens the gallery, where
        // the first folder and the first image in it are picked.
        back.findViewById(R.id.ins_imgMrg).findViewById(R.id.l_ins_row).performClick();
        ImageMultiPickerMainActivity picker = host.waitFor(ImageMultiPickerMainActivity.class, 5000);
        host.run(300);
        picker.findViewById(R.id.muti_btn).performClick();
        SelectImgActivity gallery = host.waitFor(SelectImgActivity.class, 5000);
        shadowOf((ListView) gallery.findViewById(R.id.list_view)).performItemClick(0);
        host.run(300);
        GridView photos = (GridView) gallery.findViewById(R.id.grid_view);
        // GridView.performItemClick takes the child view, its position and its id, so the first
        // laid-out cell is passed as position 0.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        gallery.findViewById(R.id.ok_button).performClick();
        host.run(300);
        ((ListView) gallery.findViewById(R.id.list_view_select_type)).getChildAt(0).findViewById(R.id.spinner_type).performClick();
        // The test expects item 1 of the type dialog to be the document type that the server
        // demands in requiredDocuments; the success verdict below depends on it.
        shadowOf(latestAlert()).clickOnItem(1);
        gallery.findViewById(R.id.btn_sure).performClick();
        host.waitFor(ImageMultiPickerMainActivity.class, 5000).findViewById(R.id.save_btn).performClick();
        host.waitFor(QuoteVerifyBackActivity.class, 5000).findViewById(R.id.btn_commit).performClick();
        // 30000 bounds the wait for the resubmission to be underwritten and for the row to show
        // success.
        host.until("the verdict", 30000, () -> "核保成功".equals(text(row(result).findViewById(R.id.tv_price))));

        // paid (the payment the test makes with Payeco, the method submitted): the insurer issues its policies
        server.part(PayCommands.class).payecoPaid.add(enquiry.getString("id"));
        row(result).findViewById(R.id.btn_right).performClick();
        OrderDetailActivity detail = host.waitFor(OrderDetailActivity.class, 5000);
        // optString is used because a BooleanSupplier cannot throw the checked JSONException that
        // getString declares.
        host.until("the order", 5000, () -> enquiry.optString("id").equals(text(detail.findViewById(R.id.tv_bizTransactionNo))));
        // Calls the detail screen's payment method by reflection with the order id and method
        // name. Each ClassParameter pairs an argument with its declared type, so the method is
        // found by its signature.
        ReflectionHelpers.callInstanceMethod(detail, "payment", ClassParameter.from(String.class, enquiry.getString("id")),
                ClassParameter.from(String.class, "Payeco"));
        PayEcoNoCardActivity payeco = host.waitFor(PayEcoNoCardActivity.class, 5000);
        ((InsEditText) payeco.findViewById(R.id.ins_idcard)).setValue("11010519491231002X");
        ((InsEditText) payeco.findViewById(R.id.ins_bank_number)).setValue("6222020200112233445");
        ((InsEditText) payeco.findViewById(R.id.ins_tel)).setValue("13800138000");
        payeco.findViewById(R.id.btn_confirm_pay).performClick();
        // The confirm button's text changes as the payment proceeds: it becomes 刷新 after the call,
        // is clicked again, and then becomes 查看订单 once paid.
        host.until("the call", 10000, () -> "刷新".equals(text(payeco.findViewById(R.id.btn_confirm_pay))));
        payeco.findViewById(R.id.btn_confirm_pay).performClick();
        host.until("paid", 10000, () -> "查看订单".equals(text(payeco.findViewById(R.id.btn_confirm_pay))));
        host.start(new Intent("com.draberia.action.fhbx.MyInsPolicyActivity"));
        final ViewGroup policies = (ViewGroup) host.waitFor(MyInsPolicyActivity.class, 5000).findViewById(R.id.l_quote_layout_ins);
        // Two policy rows are expected, and between them their texts must show the insured label
        // and both kinds of cover.
        host.until("the policies", 5000, () -> policies.getChildCount() == 2);
        List<String> shown = QuoteWizardCase.texts(policies);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("被保人：张三", "商业险", "交强险")));
    }

    @Test
    public void aPersonWithoutCertificateNumberIsRefused() throws Exception {
        login();
        // An empty certificate number is seeded for both the insured and the applicant, since seed
        // uses one person object for each.
        InsureActivity insure = open(seed(""));
        insure.findViewById(R.id.btn_next).performClick();
        assertEquals("被保险人证件号为空，请补充", ShadowToast.getTextOfLatestToast());
        // The next button stays visible, so the screen did not move on.
        assertEquals(View.VISIBLE, insure.findViewById(R.id.btn_next).getVisibility());
        for (Msm request : server.received) {
            // Every request the server received is checked; any QUOTE request other than QUOTE/Get
            // means the blank certificate reached a quote command.
            assertFalse(request.toString(), request.module.equals("QUOTE") && !request.id.equals("Get"));
        }
    }

    /** Delivery by express to an address typed in, payment by the payment engine's Payeco channel. */
    private void deliverAndPay(final InsureActivity insure) {
        click(insure, R.id.ins_delivery);
        final DeliveryInfoActivity delivery = host.waitFor(DeliveryInfoActivity.class, 5000);
        host.until("the delivery methods", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both delivery methods must arrive before index 1, the second method, can be
                // selected.
                return ((Spinner) delivery.findViewById(R.id.sp_deliveryMethod)).getCount() == 2;
            }
        });
        ((Spinner) delivery.findViewById(R.id.sp_deliveryMethod)).setSelection(1);
        // The 500 run lets the selection's effects run before the fields are typed.
        host.run(500);
        ((EditText) delivery.findViewById(R.id.delivery_name)).setText("李四");
        ((EditText) delivery.findViewById(R.id.delivery_phoneNo)).setText("13900139000");
        ((EditText) delivery.findViewById(R.id.delivery_postNo)).setText("510000");
        ((EditText) delivery.findViewById(R.id.delivery_extraAddressInfo)).setText("中山五路1号");
        delivery.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(InsureActivity.class, 5000);
        // Only the street part is typed. The expected label puts a province, city and district in
        // front of it, which this method does not set.
        assertEquals("广东省广州市荔湾区中山五路1号", label(insure, R.id.ins_delivery_address));

        click(insure, R.id.ins_payment);
        final PayChannelInfoActivity channels = host.waitFor(PayChannelInfoActivity.class, 5000);
        assertFalse(channels.findViewById(R.id.textView_fast).isShown());
        // Channel rows carry ids made from the absolute hash of the channel key, so the test
        // computes the same number to find a row and waits until that row exists.
        final int payeco = Math.abs("Payeco".hashCode());
        host.until("the channels", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return channels.findViewById(payeco) != null;
            }
        });
        // the channel's banks of each card type, common-use ones first, with their limits
        channels.findViewById(payeco).findViewById(R.id.tv_all).performClick();
        final PayChannelBankListActivity banks = host.waitFor(PayChannelBankListActivity.class, 5000);
        host.until("the banks", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((ListView) banks.findViewById(R.id.listView_bank)).getAdapter() != null;
            }
        });
        // Each group header is followed by its banks, each as name, day limit and single limit:
        // 建设银行 allows 30000 a day and 10000 per payment.
        assertEquals("[常用银行, 建设银行, 30000, 10000, 其它银行, 工商银行, 20000, 5000, 农业银行, 10000, 3000]", shown(banks));
        // button_zhuxu switches the list to another card type, whose banks and limits differ.
        banks.findViewById(R.id.button_zhuxu).performClick();
        host.run(300);
        assertEquals("[常用银行, 农业银行, 50000, 20000, 中国银行, 50000, 20000, 其它银行, 工商银行, 5000, 5000]", shown(banks));
        banks.onBackPressed();
        host.waitFor(PayChannelInfoActivity.class, 5000);
        // a tap on a channel's row picks it; bank buttons only on the channels with banks
        assertFalse(channels.findViewById(Math.abs("MobileAlipay".hashCode())).findViewById(R.id.btn_xingyong).isShown());
        assertTrue(channels.findViewById(payeco).findViewById(R.id.btn_xingyong).isShown());
        // A tap on the row picks the channel; ensure returns to the insure screen, whose payment
        // label then shows the channel's display name.
        tap(channels.findViewById(payeco));
        host.run(100);
        channels.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(InsureActivity.class, 5000);
        assertEquals("无卡支付", label(insure, R.id.ins_payment));
    }

    /** The insure screen as a quoted row opens it (the row's own click is behind the trial check). */
    private InsureActivity open(JSONObject enquiry) throws Exception {
        // The extras are read from the seeded enquiry, so they match what the server holds.
        final InsureActivity insure = (InsureActivity) host.start(new Intent(app, InsureActivity.class)
                .putExtra("enquiryId", enquiry.getString("id")).putExtra("providerId", enquiry.getString("providerId"))
                .putExtra("companyId", enquiry.getString("companyId")).putExtra("multiQuoteId", enquiry.getString("multiQuoteId"))
                .putExtra("isSelectLocation", true));
        host.until("the enquiry's persons", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The wait ends when the insured label shows the seeded name, which shows the
                // enquiry's persons have been loaded into the screen.
                return label(insure, R.id.ins_insured_person).startsWith("张三");
            }
        });
        return insure;
    }

    /** 刷新 on the row, until it shows the state's label. */
    private void refresh(final QuoteResultActivity result, final String label) {
        row(result).findViewById(R.id.btn_left).performClick();
        // row(result) is read again on each poll, so a row view that the list has replaced in a
        // redraw is not held.
        host.until(label, 5000, () -> label.equals(text(row(result).findViewById(R.id.tv_price))));
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private void until(String what, final String message) {
        host.until(what, 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // message.equals returns false, not an exception, when dialogMessage gives null,
                // so the wait simply goes on until a dialog shows the message.
                return message.equals(dialogMessage());
            }
        });
    }

    /** The bank list's rows as shown: a group's header, then each bank's name, day and single limits. */
    private static String shown(PayChannelBankListActivity banks) {
        ListView list = (ListView) banks.findViewById(R.id.listView_bank);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so rows
            // outside the visible area are read too.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.textView_common, R.id.textView_name, R.id.textView_daylimit, R.id.textView_singlelimit}) {
                TextView text = (TextView) row.findViewById(id);
                // Only visible texts are kept, so a header row adds just its group name and a bank
                // row adds its name and two limits.
                if (text.getVisibility() == View.VISIBLE) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts.toString();
    }

    private static void click(InsureActivity insure, int label) {
        // The click goes to the l_ins_row inside the form label, the part that opens its page.
        insure.findViewById(label).findViewById(R.id.l_ins_row).performClick();
    }

    private static String label(InsureActivity insure, int id) {
        return ((InsLabel) insure.findViewById(id)).getValue();
    }

    private QuoteResultActivity openResult(String multiQuoteId) {
        host.start(new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY").putExtra("multiQuoteId", multiQuoteId)
                .putExtra("personName", "张三").putExtra("plateNumber", "粤A12345"));
        final QuoteResultActivity result = host.waitFor(QuoteResultActivity.class, 10000);
        host.until("the enquiry's row", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                ListView list = (ListView) result.findViewById(R.id.quote_result_list);
                // The wait needs exactly one row whose enquiry has left the Initing state, so the
                // row's state and price are final.
                return list.getChildCount() == 1 && !"Initing".equals(((VehicleEnquiry) list.getAdapter().getItem(0)).getCurrentState());
            }
        });
        return result;
    }

    private static View row(QuoteResultActivity result) {
        // Child 0 is the only row, since openResult waited for exactly one.
        return ((ListView) result.findViewById(R.id.quote_result_list)).getChildAt(0);
    }

    /**
     * A multi-quote with one enquiry of provider 11 asked for a precise quote, which the insurer
     * answers on the next QUOTE/Get (records in the shape RECORDS.md gives), insured and applicant
     * the same person, with this certificate number.
     */
    private JSONObject seed(String certNumber) throws Exception {
        QuoteStore store = server.part(QuoteStore.class);
        String multiQuoteId = store.newId("MQ");
        String enquiryId = store.newId("E");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The cover starts tomorrow and ends 365 days from now. The L suffix makes the
        // multiplication long: 365 × 86400000 = 31536000000, well beyond the int limit of
        // 2147483647.
        String start = day.format(new Date(System.currentTimeMillis() + 86400000L));
        String end = day.format(new Date(System.currentTimeMillis() + 365 * 86400000L));
        // One person object is used as owner, insured and applicant, so the certificate number
        // reaches all three.
        JSONObject person = new JSONObject().put("personName", "张三").put("mobile", "13800138000")
                .put("credential", new JSONObject().put("certType", "1").put("certName", "身份证").put("certNumber", certNumber));
        // These are the two covers, compulsory and third party, that the summary checks of the
        // first test look for.
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("code", "VehicleCompulsoryIns").put("name", "交强险").put("maxpay", "1"))
                .put(new JSONObject().put("code", "ThirdPartyIns").put("name", "第三者责任险").put("maxpay", "500000"));
        JSONObject quoteInfo = new JSONObject()
                .put("vehicleInfo", new JSONObject().put("plateNumber", "粤A12345").put("vin", "LSVAM4187C2184847")
                        .put("engineNo", "EN123456").put("firstRegisterDate", "2018-03-01").put("ownerInfo", person)
                        .put("vehicleModelInfo", new JSONObject().put("modelCode", "BJ7").put("modelName", "北京现代BH7160")
                                .put("displacement", "1591").put("seat", "5").put("price", "150000")))
                .put("insuredPersonInfoList", new JSONObject().put("row", person)).put("applicantInfo", person)
                .put("insureConfig", new JSONObject().put("insureItems", new JSONObject().put("row", items))
                        .put("businessInsEffectDate", start + " 00:00:00").put("businessInsInvalidDate", end + " 23:59:59")
                        .put("trafficInsEffectDate", start + " 00:00:00").put("trafficInsInvalidDate", end + " 23:59:59"))
                .put("attrs", new JSONObject().put("row", new JSONArray()))
                .put("agencyOrg", new JSONObject().put("comCode", "4401001").put("businessOffice", new JSONObject()
                        .put("row", new JSONArray().put(new JSONObject().put("id", "1101").put("name", "人保财险广州分公司营业部")
                                .put("nodeLevel", "5")))));
        JSONObject enquiry = new JSONObject().put("id", enquiryId).put("multiQuoteId", multiQuoteId)
                .put("providerId", "11").put("companyId", "333").put("companyName", "人保财险").put("insureWay", "human")
                .put("currentState", "Quoting").put("lastState", "CalcSuccess").put("couldInsure", "false")
                .put("quoteInfo", quoteInfo).put("attrs", new JSONObject().put("row", new JSONArray()));
        // The test keeps a reference to this enquiry object; the first tests' assertions read
        // changes from it.
        store.enquiries.put(enquiryId, enquiry);
        // The multi-quote names the enquiry's id and shares the same quoteInfo object. accountId
        // is taken from appCenter.eid.
        store.multiQuotes.put(multiQuoteId, new JSONObject().put("id", multiQuoteId).put("status", "Quoting")
                .put("processType", "Local").put("accountId", appCenter.eid).put("isVerify", "true").put("isLock", "false").put("remark", "")
                .put("supplierIds", "11").put("enquiryIds", new JSONArray().put(enquiryId)).put("quoteInfo", quoteInfo));
        return enquiry;
    }
}
