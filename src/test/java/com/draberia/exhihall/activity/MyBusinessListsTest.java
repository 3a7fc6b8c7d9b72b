/*
 * Tests the quote list and the order list against records written straight into the server's quote
 * store. Seeding builds multi-quotes, each with one enquiry, and orders as JSON. Each test reaches
 * a list through login and the my-job screen. It then filters, pages or cancels from the screens
 * and checks the rows shown, the store's records, and the parameters of the last matching search
 * the server received. Row counts are polled through the host, since the lists fill only after the
 * server answers.
 */
package com.draberia.exhihall.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsSpinner;
import com.draberia.exhihall.AppTest;
import com.draberia.exhihall.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Msm;
import standin.server.QuoteStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBusinessListsTest extends AppTest {
    /**
     * Formatted once when the class loads, as "yyyy-MM-dd HH:mm:ss"; every seeded quote and order
     * uses it as its creation time.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    @Test
    public void quoteListFiltersByPlateAndCancelsAQuote() throws Exception {
        // Three quotes are seeded; the first row shown must be MQ3, the last one seeded.
        seedQuote("MQ1", "粤A10001", "李一");
        seedQuote("MQ2", "粤A10002", "王二");
        seedQuote("MQ3", "粤B30003", "赵三");
        // MQ3 quoted by a second insurer too
        store().enquiries.put("EMQ3b", new JSONObject(store().enquiries.get("EMQ3").toString()).put("id", "EMQ3b"));
        store().multiQuotes.get("MQ3").getJSONArray("enquiryIds").put("EMQ3b");
        MyJobPriceActivity list = openQuoteList();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.l_quote_layout);
        waitForRows(rows, 3);
        assertEquals("被保人: 赵三  车牌: 粤B30003", text(rows.getChildAt(0), R.id.tv_car));
        // The price is the enquiry's totalPrice, 3000.00, with the text the screen appends.
        assertEquals("3000.00(精确)", text(rows.getChildAt(0), R.id.tv_price));
        ViewGroup insurers = (ViewGroup) rows.getChildAt(0).findViewById(R.id.l_quote_row_layout);
        // The two insurer rows under one quote alternate backgrounds: the first uses
        // quote_row_bg_2 and the second quote_row_bg_1.
        assertEquals(app.getColor(R.color.quote_row_bg_2), ((ColorDrawable) insurers.getChildAt(0).getBackground()).getColor());
        assertEquals(app.getColor(R.color.quote_row_bg_1), ((ColorDrawable) insurers.getChildAt(1).getBackground()).getColor());

        list.findViewById(R.id.btn_search).performClick();
        QuoteListSearchActivity search = host.waitFor(QuoteListSearchActivity.class, 5000);
        ((InsEditText) search.findViewById(R.id.ins_label_plate_Num)).getEditText().setText("粤b3");
        search.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(MyJobPriceActivity.class, 5000);
        waitForRows(rows, 1);
        assertEquals("粤B3", last("MULTIQUOTES/Search").param("licensePlate"));

        // A long press opens the row's menu. The item at index 2, then the positive button, cancel
        // the quote; the row disappears and a toast confirms it.
        rows.getChildAt(0).findViewById(R.id.l_quote_list_row).performLongClick();
        shadowOf(latestAlert()).clickOnItem(2);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(rows, 0);
        assertEquals("报价已取消", ShadowToast.getTextOfLatestToast());
        // The cancel must reach the server: the store's record for MQ3 now has status Cancelled.
        assertEquals("Cancelled", store().multiQuotes.get("MQ3").getString("status"));
    }

    @Test
    public void quoteListPagesOnFromTheRowsShownAndShowsItsEmptyState() throws Exception {
        // Seeds twelve quotes, MQ10 to MQ21, more than one page.
        for (int i = 10; i < 22; i++) {
            seedQuote("MQ" + i, "粤A100" + i, "车主" + i);
        }
        MyJobPriceActivity list = openQuoteList();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.l_quote_layout);
        // The first page shows 10 rows and leaves the more button visible.
        waitForRows(rows, 10);
        View more = list.findViewById(R.id.btn_search_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitForRows(rows, 12);
        // The second request starts at offset 10, the number of rows already shown, and adds the
        // last 2. The more button then turns INVISIBLE.
        assertEquals("10", last("MULTIQUOTES/Search").param("offset"));
        assertEquals(View.INVISIBLE, more.getVisibility());

        list.findViewById(R.id.btn_search).performClick();
        QuoteListSearchActivity search = host.waitFor(QuoteListSearchActivity.class, 5000);
        ((InsEditText) search.findViewById(R.id.ins_label_Name)).getEditText().setText("无此人");
        search.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(MyJobPriceActivity.class, 5000);
        final View empty = list.findViewById(R.id.search_result_nodata);
        host.until("empty state", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // A new search starts again from offset 0. With no results, the empty view is VISIBLE and
        // the row container GONE.
        assertEquals("0", last("MULTIQUOTES/Search").param("offset"));
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void orderListShowsUnpaidOrdersAndCancellingOneMovesItToCancelled() throws Exception {
        // Two unpaid orders (NTP) and one paid order (PAI); the waiting list must show only the
        // two unpaid ones.
        seedOrder("E2001", "粤A20001", "NTP", "Bestpay");
        seedOrder("E2002", "粤A20002", "NTP", "Mobile99bill");
        seedOrder("E2003", "粤A20003", "PAI", "Bestpay");
        login().findViewById(R.id.ll_my_job).performClick();
        host.waitFor(MyJobMainActivity.class, 5000).findViewById(R.id.myjob_hebao_Info).performClick();
        WaitingPaymentActivity orders = host.waitFor(WaitingPaymentActivity.class, 5000);
        ViewGroup rows = (ViewGroup) orders.findViewById(R.id.l_quote_layout_ins);
        waitForRows(rows, 2);
        // The list's search filters orderStatus by "NTP", the value the seeds put in
        // paymentStatus.
        assertEquals("NTP", last("ORDER/Search").param("orderStatus"));
        View row = rows.getChildAt(0);
        // Rows are tagged with the order's bizTransactionNo, and E2002 comes first.
        assertEquals("E2002", row.getTag());
        // The cost is the sum of the two seeded items: 3000.00 + 950.00 = 3950.00.
        assertEquals("￥3950.00", text(row, R.id.tv_cost));
        assertEquals("  车牌：粤A20002", text(row, R.id.tv_plateNum));
        assertEquals(" 待支付", text(row, R.id.tv_orderStatus));

        // paying starts with the trial check, which refuses
        row.findViewById(R.id.btn_payment).performClick();
        waitForDialog("试用期已结束，请成为正式代理人后再操作");
        // After the trial check refuses, no PAY/ENABLE request is sent.
        assertTrue(sent("PAY/ENABLE").isEmpty());
        latestAlert().dismiss();

        // A long press on the row asks whether to cancel the order; the positive button confirms.
        row.findViewById(R.id.l_quote_row).performLongClick();
        assertEquals("您确认要取消该订单吗？", dialogMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(rows, 1);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("E2001", rows.getChildAt(0).getTag());
        // The server marks the cancelled order FLR, and E2001 is the only row left.
        assertEquals("FLR", store().orders.get("E2002").getString("orderStatus"));

        // the 已取消 filter lists it as cancelled
        orders.findViewById(R.id.btn_search).performClick();
        OrderListSearchActivity search = host.waitFor(OrderListSearchActivity.class, 5000);
        ((InsSpinner) search.findViewById(R.id.ins_spn_orderStatus)).setSelection(4);
        host.run(100);
        search.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(WaitingPaymentActivity.class, 5000);
        // Reuses the same rows container, waiting until it holds exactly one row tagged E2002.
        host.until("the cancelled order", 5000, () -> rows.getChildCount() == 1 && "E2002".equals(rows.getChildAt(0).getTag()));
        assertEquals("FLR", last("ORDER/Search").param("orderStatus"));
        assertEquals(" 已取消", text(rows.getChildAt(0), R.id.tv_orderStatus));
    }

    /**
     * Login, then the my-job screen's insure entry, reaches the quote list.
     */
    private MyJobPriceActivity openQuoteList() {
        login().findViewById(R.id.ll_my_job).performClick();
        host.waitFor(MyJobMainActivity.class, 5000).findViewById(R.id.myjob_Insure_Info).performClick();
        return host.waitFor(MyJobPriceActivity.class, 5000);
    }

    private QuoteStore store() {
        return server.part(QuoteStore.class);
    }

    /** A multi-quote with one quoted enquiry, in the keys of standin/server/RECORDS.md. */
    private void seedQuote(String id, String plate, String insured) throws Exception {
        // Each enquiry id is "E" plus the multi-quote id (MQ3 gives EMQ3), which the first test
        // relies on when it copies one.
        String enquiryId = "E" + id;
        store().enquiries.put(enquiryId, new JSONObject().put("id", enquiryId).put("multiQuoteId", id)
                .put("providerId", "3").put("companyName", "人保财险").put("currentState", "QuoteSuccess")
                .put("quoteResult", new JSONObject().put("totalPrice", "3000.00")));
        // The plate sits under vehicleInfo. The insured name is stored both as the vehicle owner
        // and under insuredPersonInfoList.row.
        store().multiQuotes.put(id, new JSONObject().put("id", id).put("status", "Quoting")
                .put("dateCreated", TODAY)
                .put("enquiryIds", new org.json.JSONArray().put(enquiryId))
                .put("quoteInfo", new JSONObject()
                        .put("vehicleInfo", new JSONObject().put("plateNumber", plate)
                                .put("ownerInfo", new JSONObject().put("personName", insured)))
                        .put("insuredPersonInfoList", new JSONObject().put("row", new JSONObject().put("personName", insured)))));
    }

    /** An order in the keys of standin/server/RECORDS.md. */
    static JSONObject seedOrder(QuoteStore store, String id, String plate, String paymentStatus, String method) throws Exception {
        // Static so that OrderPaymentTest can seed into its own store. Every order has uuid
        // 100001, the account key those pay tests use, and two items totalling 3950.00; its
        // orderStatus starts as NEW.
        JSONObject order = new JSONObject().put("bizTransactionNo", id).put("uuid", "100001")
                .put("dateCreated", TODAY)
                .put("companyCode", "333").put("insuredName", "张小明").put("carLicense", plate)
                .put("items", new org.json.JSONArray()
                        .put(new JSONObject().put("productName", "商业险").put("productListPrice", "3000.00"))
                        .put(new JSONObject().put("productName", "交强险").put("productListPrice", "950.00")))
                .put("paymentMethod", method).put("paymentStatus", paymentStatus).put("orderStatus", "NEW")
                .put("businessInsEffectDate", "2099-01-01 00:00:00");
        // Stored under its id, so reusing an id replaces the earlier order. The JSON object is
        // returned so a caller can change it.
        store.orders.put(id, order);
        return order;
    }

    private void seedOrder(String id, String plate, String paymentStatus, String method) throws Exception {
        seedOrder(store(), id, plate, paymentStatus, method);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 10 s for exactly count children; a count of 0 therefore waits for the list
     * to empty.
     */
    private void waitForRows(final ViewGroup rows, final int count) {
        host.until(count + " rows", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return rows.getChildCount() == count;
            }
        });
    }

    private void waitForDialog(final String message) {
        host.until("dialog " + message, 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return message.equals(dialogMessage());
            }
        });
    }

    /**
     * Collects every received request whose "module/id" matches, ignoring case, in log order,
     * while holding the log's monitor.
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

    /**
     * Returns the most recent match. With no match, the index is -1 and get throws
     * IndexOutOfBoundsException.
     */
    private Msm last(String command) {
        List<Msm> found = sent(command);
        return found.get(found.size() - 1);
    }
}
