/*
 * Robolectric tests of quick renewal from the home screen: picking an insurer, paging through
 * RenewalsManageActivity, filling the form server's fields, then choosing office, payment and
 * delivery before submitting. Before each test the quote store gets one finished quote, whose
 * vehicle the form offers to renew. pickInsurer sets renewal, so next and field only work after
 * it.
 */
package com.draberia.aep.zhanye.fast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsForm;
import com.altalix.insforms.InsSpinner;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInsure.DeliveryInfoActivity;
import com.draberia.aep.zhanye.quoteInsure.EpaymentInfoActivity;
import com.draberia.aep.zhanye.quoteResult.QuoteResultActivity;
import com.draberia.exhihall.AppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.server.FormServer;
import standin.server.QuoteStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenewalTest extends AppTest {
    /**
     * The server part holding multi-quotes and enquiries by id; tests read what the app submitted
     * from it.
     */
    private QuoteStore store;
    private RenewalsManageActivity renewal;

    /** The agent's last quote: the vehicle the form server offers to renew. */
    @Before
    public void lastYearsQuote() throws Exception {
        store = server.part(QuoteStore.class);
        // Quote MQ1 holds the vehicle, its owner and the insured person;
        // theFormServersErrMsgIsShown clears it to get the no-vehicle answer.
        store.multiQuotes.put("MQ1", new JSONObject().put("id", "MQ1").put("status", "Finished").put("quoteInfo",
                new JSONObject().put("vehicleInfo", new JSONObject().put("plateNumber", "粤A12345")
                        .put("vin", "LSVAB1234C5678901").put("engineNo", "E1234567")
                        .put("ownerInfo", new JSONObject().put("personName", "李四").put("credential",
                                new JSONObject().put("certType", "01").put("certNumber", "440101199001011233"))))
                .put("insuredPersonInfoList", new JSONObject().put("row", new JSONObject().put("personName", "李四")
                        .put("credential", new JSONObject().put("certType", "01").put("certNumber", "440101199001011233"))))));
    }

    @Test
    public void renewFromHomeToTheFollowUp() throws Exception {
        // Screens go under the folder named by the screens property, or target/screens when it is
        // unset.
        host.savingScreensTo(new File(System.getProperty("screens", "target/screens"), "renewal"));
        openForm();
        host.saveScreen(renewal);
        // The plate comes prefilled from the stored quote.
        assertEquals("粤A12345", field("car.specific.license").getValue());
        field("application.lastComulsoryPoliceyNum").setValue("PDZA2019440100000123");
        // Waits for page 2, the form, then moves on to page 3, where office, payment and delivery
        // are chosen.
        next(3);

        InsSpinner office = renewal.mRenewalsPayGiveFragment.getCurrentGiveInsSpinner();
        // The office spinner fills after a wait; index 1 is picked once it has a selection.
        host.until("offices", 10000, () -> office.getSelectedItem() != null);
        office.setSelection(1);
        renewal.findViewById(R.id.ins_renewals_pay_way).findViewById(R.id.l_ins_row).performClick();
        EpaymentInfoActivity payment = host.waitFor(EpaymentInfoActivity.class, 5000);
        host.until("payment methods", 10000, () -> ((ViewGroup) payment.findViewById(R.id.insured_payment)).getChildCount() > 0);
        ((ViewGroup) payment.findViewById(R.id.insured_payment)).getChildAt(0).findViewById(R.id.my_radioButton).performClick();
        payment.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(RenewalsManageActivity.class, 5000);
        renewal.findViewById(R.id.ins_renewals_give_way).findViewById(R.id.l_ins_row).performClick();
        DeliveryInfoActivity delivery = host.waitFor(DeliveryInfoActivity.class, 5000);
        host.until("delivery methods", 10000, () -> delivery.findViewById(R.id.loginprogres).getVisibility() == View.GONE);
        // Delivery is confirmed without changing it; the enquiry below records SelfTake.
        delivery.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(RenewalsManageActivity.class, 5000);
        ((CheckBox) renewal.findViewById(R.id.cb_renewals)).setChecked(true);
        renewal.findViewById(R.id.btn_renewals_next).performClick();

        QuoteResultActivity followUp = host.waitFor(QuoteResultActivity.class, 15000);
        // The follow-up screen gets the new multi-quote id, which keys the store's records.
        String multiQuoteId = followUp.getIntent().getStringExtra("multiQuoteId");
        JSONObject quoteInfo = store.multiQuotes.get(multiQuoteId).getJSONObject("quoteInfo");
        assertEquals("粤A12345", quoteInfo.getJSONObject("vehicleInfo").getString("plateNumber"));
        assertEquals("PDZA2019440100000123", quoteInfo.getJSONObject("insureConfig").getString("lastComulsoryPoliceyNum"));
        assertEquals("true", store.multiQuotes.get(multiQuoteId).getString("isVerify"));
        // The quote's first enquiry id finds the enquiry holding delivery, payment and office.
        JSONObject enquiry = store.enquiries.get(store.multiQuotes.get(multiQuoteId).getJSONArray("enquiryIds").getString(0));
        assertEquals("SelfTake", enquiry.getJSONObject("deliveryInfo").getString("code"));
        assertEquals("Mobile99bill", enquiry.getJSONObject("intendToPay").getString("paymentMethod"));
        assertTrue(enquiry.getJSONObject("businessOffice").has("id"));
    }

    @Test
    public void formFieldsFailingTheirRulesAreRefusedWithTheirMessages() throws Exception {
        openForm();
        // A two-character plate is refused at once with a toast, and nothing reaches the form
        // server: its session has no answers.
        field("car.specific.license").setValue("A1");
        renewal.findViewById(R.id.btn_renewals_next).performClick();
        assertEquals("输入的车牌号不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.part(FormServer.class).sessions.values().iterator().next().getJSONObject("answers").length());

        field("car.specific.license").setValue("粤A54321");
        // These values are refused after a wait, each field getting its own tip and the first one
        // also a toast.
        field("car.owner.IDNumber").setValue("440101199001011234");
        field("application.lastComulsoryPoliceyNum").setValue("no.1");
        renewal.findViewById(R.id.btn_renewals_next).performClick();
        host.until("refused", 10000, () -> field("car.owner.IDNumber").getTips() != null);
        assertEquals("车主证件号码不正确", field("car.owner.IDNumber").getTips());
        assertEquals("上年交强险保单号格式不正确", field("application.lastComulsoryPoliceyNum").getTips());
        assertTrue(ShadowToast.showedToast("车主证件号码不正确"));
        // The screen stays on page 2, and the stored quote still has the old plate.
        assertEquals(2, renewal.vf_renewals_page_switch.getDisplayedChild());
        assertEquals("粤A12345", store.multiQuotes.get(renewal.mMultiQuoteId).getJSONObject("quoteInfo")
                .getJSONObject("vehicleInfo").getString("plateNumber"));
    }

    @Test
    public void theFormServersErrMsgIsShown() {
        store.multiQuotes.clear();
        pickInsurer();
        // With no stored quote the server's error text is shown in a dialog and the screen stays
        // on page 0.
        host.until("refusal", 10000, () -> dialogMessage() != null && dialogMessage().equals("没有找到可续保的车辆"));
        assertEquals(0, renewal.vf_renewals_page_switch.getDisplayedChild());
    }

    /** Quick renewal from home: the insurer, the coverage page, then the form server's form. */
    private void openForm() {
        pickInsurer();
        // From page 1, the coverage page, to page 2, the form.
        next(2);
    }

    private void pickInsurer() {
        login().findViewById(com.draberia.exhihall.R.id.btn_renewal).performClick();
        renewal = host.waitFor(RenewalsManageActivity.class, 5000);
        LinearLayout insurers = (LinearLayout) renewal.findViewById(R.id.scroll_provider_list);
        host.until("insurers", 10000, () -> insurers.getChildCount() > 0);
        insurers.getChildAt(0).performClick();
    }

    private void next(final int page) {
        // Waits for the page before the target to be shown, clicks next, then waits for the
        // target; e.g. next(3) waits for child 2, then child 3.
        host.until("page " + (page - 1), 10000, () -> renewal.vf_renewals_page_switch.getDisplayedChild() == page - 1);
        renewal.findViewById(R.id.btn_renewals_next).performClick();
        host.until("page " + page, 10000, () -> renewal.vf_renewals_page_switch.getDisplayedChild() == page);
    }

    private InsEditText field(String code) {
        InsForm form = renewal.mRenewalsqQuicklyFragment.getInsContainer().getActivedForm();
        // Looks up the active form's component by its field code and casts it to InsEditText.
        return (InsEditText) form.getComps(code);
    }
}
