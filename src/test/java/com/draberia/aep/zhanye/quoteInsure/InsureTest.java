package com.draberia.aep.zhanye.quoteInsure;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInput.QuoteReadPersonActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteWizardCase;
import com.draberia.aep.zhanye.quoteResult.QuoteResultActivity;
import com.draberia.exhihall.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Msm;
import standin.server.QuoteStore;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InsureTest extends AppTest {
    @Test
    public void insureAQuotedEnquiry() throws Exception {
        login();
        JSONObject enquiry = seed("11010519491231002X");
        QuoteResultActivity result = openResult(enquiry.getString("multiQuoteId"));
        assertEquals("QuoteSuccess", enquiry.getString("currentState"));
        String price = ((TextView) row(result).findViewById(R.id.tv_price)).getText().toString();
        final InsureActivity insure = open(enquiry);

        // the provider's offices (PROVIDER/Locations): the one picked is the enquiry's
        final Spinner offices = (Spinner) insure.findViewById(R.id.ins_business_office).findViewById(R.id.spinner_ins_list);
        host.until("the provider's offices", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return offices.getCount() == 2;
            }
        });
        offices.setSelection(1);

        // the applicant differs from the insured
        click(insure, R.id.ins_other_applicantInfo);
        QuoteReadPersonActivity person = host.waitFor(QuoteReadPersonActivity.class, 5000);
        assertTrue(QuoteWizardCase.texts(person.findViewById(R.id.relayout_is_same)).contains("与被保险人相同"));
        tap(person.findViewById(R.id.viewSlipeButton));
        host.run(300);
        ((InsEditText) person.findViewById(R.id.ins_label_insuredName)).setValue("李四");
        ((InsEditText) person.findViewById(R.id.ins_edit_certNo)).setValue("44010619850315002X");
        ((InsEditText) person.findViewById(R.id.ins_edit_phoneNo)).setValue("13900139000");
        person.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(InsureActivity.class, 5000);
        assertTrue(label(insure, R.id.ins_other_applicantInfo).startsWith("李四"));

        // delivery by express to an address typed in
        click(insure, R.id.ins_delivery);
        final DeliveryInfoActivity delivery = host.waitFor(DeliveryInfoActivity.class, 5000);
        host.until("the delivery methods", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((Spinner) delivery.findViewById(R.id.sp_deliveryMethod)).getCount() == 2;
            }
        });
        ((Spinner) delivery.findViewById(R.id.sp_deliveryMethod)).setSelection(1);
        host.run(500);
        ((EditText) delivery.findViewById(R.id.delivery_name)).setText("李四");
        ((EditText) delivery.findViewById(R.id.delivery_phoneNo)).setText("13900139000");
        ((EditText) delivery.findViewById(R.id.delivery_postNo)).setText("510000");
        ((EditText) delivery.findViewById(R.id.delivery_extraAddressInfo)).setText("中山五路1号");
        delivery.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(InsureActivity.class, 5000);
        assertEquals("广东省广州市荔湾区中山五路1号", label(insure, R.id.ins_delivery_address));

        // payment: the payment engine's channels for this enquiry
        click(insure, R.id.ins_payment);
        final PayChannelInfoActivity channels = host.waitFor(PayChannelInfoActivity.class, 5000);
        assertFalse(channels.findViewById(R.id.textView_fast).isShown());
        final int payeco = Math.abs("Payeco".hashCode());
        host.until("the channels", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return channels.findViewById(payeco) != null;
            }
        });
        channels.findViewById(payeco).findViewById(R.id.layout_header).performClick();
        channels.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(InsureActivity.class, 5000);
        assertEquals("无卡支付", label(insure, R.id.ins_payment));

        // the summary page lists each cover with its premium, and the terms must be agreed to
        insure.findViewById(R.id.btn_next).performClick();
        List<String> summary = QuoteWizardCase.texts(insure.findViewById(R.id.liner_insureContent));
        double sum = 0;
        for (String cover : new String[]{"第三者责任险", "交强险"}) {
            assertTrue(summary.toString(), summary.contains(cover));
            sum += Double.parseDouble(summary.get(summary.indexOf(cover) + 2));
        }
        assertEquals(price, String.format(java.util.Locale.US, "￥%.2f", sum));
        insure.findViewById(R.id.btn_commitInsure).performClick();
        assertEquals("是否同意该保险条款?同意,请勾选保险条款!", ShadowToast.getTextOfLatestToast());
        insure.findViewById(R.id.ll_renewals).performClick();

        // the insurer refuses the first submission: its message, and the enquiry stays quoted
        server.answerNext("QUOTE/Insure", StandInServer.businessError("500", "该车存在未结案赔案，暂不能承保"));
        insure.findViewById(R.id.btn_commitInsure).performClick();
        until("the refusal", "该车存在未结案赔案，暂不能承保");
        assertEquals("QuoteSuccess", enquiry.getString("currentState"));
        assertTrue(host.top() == insure);
        latestAlert().dismiss();

        insure.findViewById(R.id.btn_commitInsure).performClick();
        until("the submission", "投保已提交成功!");
        assertEquals("Verifying", enquiry.getString("currentState"));
        assertEquals("李四", enquiry.getJSONObject("quoteInfo").getJSONObject("applicantInfo").getString("personName"));
        assertEquals("张三", enquiry.getJSONObject("quoteInfo").getJSONObject("beneficiariyPersonInfoList")
                .getJSONObject("row").getString("personName"));
        assertEquals("广东省广州市荔湾区中山五路1号", enquiry.getJSONObject("deliveryInfo").getString("receiveAddress"));
        assertEquals("Payeco", enquiry.getJSONObject("intendToPay").getString("paymentMethod"));
        assertEquals("1102", enquiry.getJSONObject("businessOffice").getString("id"));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(QuoteResultActivity.class, 5000);
        host.run(500);
        assertEquals("核保中......", ((TextView) row(result).findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void aPersonWithoutCertificateNumberIsRefused() throws Exception {
        login();
        InsureActivity insure = open(seed(""));
        insure.findViewById(R.id.btn_next).performClick();
        assertEquals("被保险人证件号为空，请补充", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, insure.findViewById(R.id.btn_next).getVisibility());
        for (Msm request : server.received) {
            assertFalse(request.toString(), request.module.equals("QUOTE") && !request.id.equals("Get"));
        }
    }

    /** The insure screen as a quoted row opens it (the row's own click is behind the trial check). */
    private InsureActivity open(JSONObject enquiry) throws Exception {
        final InsureActivity insure = (InsureActivity) host.start(new Intent(app, InsureActivity.class)
                .putExtra("enquiryId", enquiry.getString("id")).putExtra("providerId", enquiry.getString("providerId"))
                .putExtra("companyId", enquiry.getString("companyId")).putExtra("multiQuoteId", enquiry.getString("multiQuoteId"))
                .putExtra("isSelectLocation", true));
        host.until("the enquiry's persons", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return label(insure, R.id.ins_insured_person).startsWith("张三");
            }
        });
        return insure;
    }

    private void until(String what, final String message) {
        host.until(what, 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return message.equals(dialogMessage());
            }
        });
    }

    private static void click(InsureActivity insure, int label) {
        insure.findViewById(label).findViewById(R.id.l_ins_row).performClick();
    }

    private static String label(InsureActivity insure, int id) {
        return ((InsLabel) insure.findViewById(id)).getValue();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private QuoteResultActivity openResult(String multiQuoteId) {
        host.start(new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY").putExtra("multiQuoteId", multiQuoteId)
                .putExtra("personName", "张三").putExtra("plateNumber", "粤A12345"));
        final QuoteResultActivity result = host.waitFor(QuoteResultActivity.class, 10000);
        host.until("the enquiry's row", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                ListView list = (ListView) result.findViewById(R.id.quote_result_list);
                return list.getChildCount() == 1 && !"Initing".equals(((VehicleEnquiry) list.getAdapter().getItem(0)).getCurrentState());
            }
        });
        return result;
    }

    private static View row(QuoteResultActivity result) {
        return ((ListView) result.findViewById(R.id.quote_result_list)).getChildAt(0);
    }

    /**
     * A multi-quote with one enquiry of provider 11 asked for a precise quote, which the insurer
     * answers on the next QUOTE/Get (records in the shape store.md gives), insured and applicant
     * the same person, with this certificate number.
     */
    private JSONObject seed(String certNumber) throws Exception {
        QuoteStore store = server.part(QuoteStore.class);
        String multiQuoteId = store.newId("MQ");
        String enquiryId = store.newId("E");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String start = day.format(new Date(System.currentTimeMillis() + 86400000L));
        String end = day.format(new Date(System.currentTimeMillis() + 365 * 86400000L));
        JSONObject person = new JSONObject().put("personName", "张三").put("mobile", "13800138000")
                .put("credential", new JSONObject().put("certType", "1").put("certName", "身份证").put("certNumber", certNumber));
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
        store.enquiries.put(enquiryId, enquiry);
        store.multiQuotes.put(multiQuoteId, new JSONObject().put("id", multiQuoteId).put("status", "Quoting")
                .put("processType", "Local").put("isVerify", "true").put("isLock", "false").put("remark", "")
                .put("supplierIds", "11").put("enquiryIds", new JSONArray().put(enquiryId)).put("quoteInfo", quoteInfo));
        return enquiry;
    }
}
