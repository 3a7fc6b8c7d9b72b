/*
 * Follows submitted multi-quotes on the result list, with the server's QuoteStore mostly filled
 * directly instead of through the wizard. seed writes a multi-quote with one enquiry per provider,
 * submitted posts MULTIQUOTES/Calc for it through msm as the app would, and openResult starts the
 * preliminary action and waits in loaded until every row has left Initing. row, text and calc then
 * find an insurer's row by its name prefix, read its views and fetch the estimate the store holds
 * for it. The tests cover coverage changes and recalculation, added details, rate factors,
 * cancelling, sharing, the buttons of each enquiry state, insurer questions and promotions, the
 * precise-quote checks and SMS code, the read card's sex switch and the trial check on copy. The
 * server, host and login are inherited from QuoteWizardCase, so each test logs in before opening a
 * screen that needs an agent.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsSlipeButton;
import com.altalix.insforms.InsSpinner;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.car.SelectCarActivity;
import com.draberia.aep.zhanye.quoteInput.AddDetailInfoActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteInputActivity2;
import com.draberia.aep.zhanye.quoteInput.QuoteReadPersonActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteWizardCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.FollowCommands;
import standin.server.LoginCommands;
import standin.server.QuoteStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the result list shows every insurer's row at once. */
@Config(qualifiers = "w400dp-h5000dp")
public class QuoteFollowUpTest extends QuoteWizardCase {

    @Test
    public void followAQuote() throws Exception {
        login();
        // Two multi-quotes with the same two insurers: the first is followed, the second has no
        // claims and is cancelled later.
        String multiQuoteId = submitted(seed(1, "11:333", "21:334"));
        String other = submitted(seed(1, "11:333", "21:334"));
        // the insurers' records: one compulsory and two commercial claims of this vehicle, none of the other
        vehicle(multiQuoteId).put("vin", "LSVAM4187C2184847");
        vehicle(other).put("vin", "LFV2A21K5C3000002");
        // One claim object used three times: once as a compulsory claim and twice as commercial
        // claims, so the rate factors show 1 and 2 claims and a total of 3 × 1200 = 3600.0.
        JSONObject claim = new JSONObject().put("insCorpName", "人保财险").put("caseStartTime", "2019-05-01")
                .put("caseEndTime", "2019-06-01").put("claimAmount", "1200");
        server.part(FollowCommands.class).claims.put("LSVAM4187C2184847", new JSONObject()
                .put("efcClaims", new JSONArray().put(claim)).put("bizClaims", new JSONArray().put(claim).put(claim)));
        QuoteResultActivity result = openResult(multiQuoteId);
        // no remark on this multi-quote
        assertFalse(result.findViewById(R.id.remark_btn).isShown() || result.findViewById(R.id.dev_liner).isShown());
        View picc = row(result, "人保财险");
        View paic = row(result, "平安保险");
        // Before any follow-up, 人保财险's left button offers a coverage change and 平安保险's right
        // button a quote.
        assertEquals("修改保险配置", text(picc, R.id.btn_left));
        assertEquals("获取报价", text(paic, R.id.btn_right));

        // modify coverage: third party 500,000 -> 1,000,000, then the insurer's recalculation
        String before = text(picc, R.id.tv_price);
        picc.findViewById(R.id.btn_left).performClick();
        UpdateInsureConfigActivity update = host.waitFor(UpdateInsureConfigActivity.class, 5000);
        host.run(300);
        // The coverage fragment finds an item's view by its code.
        View thirdParty = update.mInsureConfigFragment.findViewByItemCode("ThirdPartyIns");
        // 不计免赔 only on the items that have it
        assertTrue(thirdParty.findViewById(R.id.ck_ncf).isShown());
        assertFalse(update.mInsureConfigFragment.findViewByItemCode("GlassIns").findViewById(R.id.ck_ncf).isShown());
        ((Spinner) thirdParty.findViewById(R.id.sp_maxpay_options)).setSelection(6);
        // Submit recalculates with the insurer and returns to the list; the 500 ms run lets the
        // row refresh.
        update.findViewById(R.id.btn_submit).performClick();
        host.waitFor(QuoteResultActivity.class, 10000);
        host.run(500);
        String after = text(row(result, "人保财险"), R.id.tv_price);
        assertNotEquals(before, after);
        // The new price is the server's totalPrice for that enquiry, with a ￥ sign in front.
        assertEquals("￥" + calc(row(result, "人保财险")).getString("totalPrice"), after);

        // "get a quote" finds details missing: add them, and the precise quote is asked for
        row(result, "平安保险").findViewById(R.id.btn_right).performClick();
        // 获取报价 on 平安保险 finds engine number and VIN missing and asks first; the positive button
        // opens the details form.
        host.until("the add-details prompt", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return dialogMessage() != null && dialogMessage().startsWith("您录入的信息不完整");
            }
        });
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AddDetailInfoActivity details = host.waitFor(AddDetailInfoActivity.class, 5000);
        host.run(300);
        ((InsEditText) details.findViewById(R.id.ins_edit_engineNo)).setValue("EN123456");
        ((InsEditText) details.findViewById(R.id.ins_edit_vin)).setValue("LSVAM4187C2184847");
        details.findViewById(R.id.btn_submit).performClick();
        host.until("the details accepted", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "补充详细信息成功，点击确认返回".equals(dialogMessage());
            }
        });
        // The neutral button of the success dialog returns to the list.
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.waitFor(QuoteResultActivity.class, 5000);
        // (精确) marks the row's price as the precise quote; the right button then offers 开始投保.
        host.until("the quoted row", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "(精确)".equals(text(row(result, "平安保险"), R.id.tv_price_state));
            }
        });
        assertEquals("开始投保", text(row(result, "平安保险"), R.id.btn_right));
        // The enquiry found through calc's id is QuoteSuccess and carries the VIN typed in the
        // details form.
        JSONObject quoted = server.part(QuoteStore.class).enquiries.get(calc(row(result, "平安保险")).getString("id"));
        assertEquals("QuoteSuccess", quoted.getString("currentState"));
        assertEquals("LSVAM4187C2184847", quoted.getJSONObject("quoteInfo").getJSONObject("vehicleInfo").getString("vin"));

        // the rate factors from the result list's menu: the claims on record, and none for the other vehicle
        assertEquals("[投保类型, 非首次投保, 交强险理赔次数, 出险1次, 商业险理赔次数, 出险2次, 理赔总金额:3600.0]",
                rateFactors(result).toString());
        // The other multi-quote's VIN has no claims on record, so its factor screen has no rows.
        QuoteResultActivity otherResult = openResult(other);
        assertEquals("[]", rateFactors(otherResult).toString());

        // cancel the other multi-quote from its result list's menu
        otherResult.findViewById(R.id.btn_much_feature).performClick();
        shadowOf(latestAlert()).clickOnItem(8);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until("the cancelled multi-quote", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return otherResult.isFinishing();
            }
        });
        assertEquals("报价已取消", ShadowToast.getTextOfLatestToast());
        // Only the other multi-quote is Cancelled; this one stays Quoting.
        assertEquals("Cancelled", server.part(QuoteStore.class).multiQuotes.get(other).getString("status"));
        assertEquals("Quoting", server.part(QuoteStore.class).multiQuotes.get(multiQuoteId).getString("status"));

        // 发送报价 with the last insurer unticked: the link is made for the first one alone
        result.findViewById(R.id.btn_much_feature).performClick();
        shadowOf(latestAlert()).clickOnItem(6);
        host.run(100);
        shadowOf(latestAlert()).clickOnItem(1);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject multiQuote = server.part(QuoteStore.class).multiQuotes.get(multiQuoteId);
        // The share is stored on the multi-quote under shares; polled because it is written after
        // the confirm returns.
        host.until("the share link", 5000, () -> multiQuote.has("shares"));
        JSONObject shares = multiQuote.getJSONObject("shares");
        // The first share key maps to the 人保财险 enquiry id, the only insurer left ticked.
        assertEquals(calc(row(result, "人保财险")).getString("id"), shares.getString(shares.keys().next()));
    }

    @Test
    public void unchangedInfoIsResubmittedWithoutTheChangePrompt() throws Exception {
        login();
        String multiQuoteId = seed(1, "11:333");
        // Seeded with VIN and engine number so the modify form has nothing missing.
        vehicle(multiQuoteId).put("vin", "LSVAM4187C2184847").put("engineNo", "EN123456");
        QuoteResultActivity result = openResult(submitted(multiQuoteId));
        result.findViewById(R.id.btn_much_feature).performClick();
        // Item 3 of the 更多 menu opens the modify screen.
        shadowOf(latestAlert()).clickOnItem(3);
        MultiModifyInfoActivity modify = host.waitFor(MultiModifyInfoActivity.class, 10000);
        InsEditText vin = (InsEditText) modify.findViewById(R.id.ins_edit_vin);
        // The form fills from the quote after the screen opens, so the VIN is polled for before
        // submitting.
        host.until("the quote's info", 10000, () -> "LSVAM4187C2184847".equals(vin.getValue()));
        host.run(300);
        // nothing edited: no warning that the changes may affect the price
        modify.findViewById(R.id.btn_submit).performClick();
        host.run(500);
        // Submitting unchanged data shows no warning that the price may change.
        assertFalse(ShadowToast.showedToast("您修改的信息有可能会影响报价，请以核保后的价格为准"));
    }

    @Test
    public void commercialCoverAddedToACompulsoryOnlyQuoteTakesItsDates() throws Exception {
        login();
        String multiQuoteId = seed(1, "11:333");
        // The commercial dates are removed and only the first two coverage items (compulsory and
        // vehicle tax) kept, so the quote covers the compulsory insurance only.
        JSONObject config = server.part(QuoteStore.class).multiQuotes.get(multiQuoteId).getJSONObject("quoteInfo").getJSONObject("insureConfig");
        config.remove("businessInsEffectDate");
        config.remove("businessInsInvalidDate");
        JSONArray items = config.getJSONObject("insureItems").getJSONArray("row");
        config.getJSONObject("insureItems").put("row", new JSONArray().put(items.get(0)).put(items.get(1)));
        QuoteResultActivity result = openResult(submitted(multiQuoteId));
        row(result, "人保财险").findViewById(R.id.btn_left).performClick();
        UpdateInsureConfigActivity update = host.waitFor(UpdateInsureConfigActivity.class, 5000);
        host.run(300);
        // Raising third-party cover adds commercial insurance, so submit shows the dates page
        // instead of going back.
        View thirdParty = update.mInsureConfigFragment.findViewByItemCode("ThirdPartyIns");
        ((Spinner) thirdParty.findViewById(R.id.sp_maxpay_options)).setSelection(6);
        update.findViewById(R.id.btn_submit).performClick();
        host.run(300);

        // the dates page: 否 to the compulsory period, and the commercial period picked
        View dates = update.findViewById(R.id.modify_insure_date_fragment);
        assertTrue(dates.isShown());
        assertFalse(thirdParty.isShown());
        // The commercial start row stays hidden until the switch is tapped to 否.
        View start = dates.findViewById(R.id.ins_label_businessStartDate);
        assertFalse(start.isShown());
        tap(dates.findViewById(R.id.viewSlipeButton));
        assertTrue(start.isShown());
        start.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The commercial start picked is today + 10 days.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        update.findViewById(R.id.btn_submit).performClick();
        host.waitFor(QuoteResultActivity.class, 10000);
        // The single enquiry of the multi-quote is read back from the store to see what was sent.
        String enquiryId = server.part(QuoteStore.class).multiQuotes.get(multiQuoteId).getJSONArray("enquiryIds").getString(0);
        JSONObject sent = server.part(QuoteStore.class).enquiries.get(enquiryId).getJSONObject("quoteInfo").getJSONObject("insureConfig");
        assertTrue(sent.getJSONObject("insureItems").toString().contains("ThirdPartyIns"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), sent.getString("businessInsEffectDate"));
        // The end is the start plus one year minus one day, so a start ten days out ends the day
        // before its first anniversary.
        day.add(Calendar.YEAR, 1);
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), sent.getString("businessInsInvalidDate"));
    }

    @Test
    public void eachStateShowsItsActions() throws Exception {
        login();
        // Eight insurers, provider ids 11 to 18, one per state in states.
        String multiQuoteId = submitted(seed(1, "11:333", "12:334", "13:277", "14:276", "15:84", "16:108", "17:188", "18:278"));
        QuoteStore store = server.part(QuoteStore.class);
        JSONArray ids = store.multiQuotes.get(multiQuoteId).getJSONArray("enquiryIds");
        // The loop starts at 1: states[0] is never applied, and the first enquiry keeps the state
        // it has after submitted.
        String[] states = {"CalcSuccess", "CalcError", "QuoteSuccess", "Quoting", "VerifyError", "VerifySuccess", "Paying", "Verifying"};
        for (int i = 1; i < states.length; i++) {
            JSONObject enquiry = store.enquiries.get(ids.getString(i));
            // A copy of the enquiry's calcResult, re-parsed from its text, so changes to it don't
            // alter the stored calcResult.
            JSONObject result = new JSONObject(enquiry.getJSONObject("calcResult").toString());
            enquiry.put("currentState", states[i]);
            // CalcError: calcResult is replaced by the copy with an error status and message.
            if (states[i].equals("CalcError")) {
                enquiry.put("calcResult", result.put("statusCode", "error").put("msg", "该车型暂不承保"));
            } else if (states[i].equals("QuoteSuccess")) {
                // QuoteSuccess: the copy becomes the quoteResult and the enquiry may be insured.
                enquiry.put("quoteResult", result).put("couldInsure", "true");
            } else if (states[i].equals("Quoting")) {
                // asked for a precise quote without the first registration date: the insurer will ask
                enquiry.getJSONObject("quoteInfo").getJSONObject("vehicleInfo").put("vin", "LSVAM4187C2184847")
                        .put("engineNo", "EN123456").remove("firstRegisterDate");
            } else if (states[i].startsWith("Verify") || states[i].equals("Paying")) {
                // Both Verify states and Paying get an insureResult with the copy: status back for
                // VerifyError, success otherwise.
                enquiry.put("insureResult", result.put("statusCode", states[i].equals("VerifyError") ? "back" : "success")
                        .put("msg", "行驶证照片不清晰"));
            }
        }
        QuoteResultActivity result = openResult(multiQuoteId);
        // Expected left and right button texts per insurer in the order of states; null means the
        // right button is not visible.
        String[][] actions = {{"人保财险", "修改保险配置", "获取报价"}, {"平安保险", "刷新", "修改保险配置"},
                {"太平洋保险", "刷新", "开始投保"}, {"华泰保险", "补充信息", "刷新"}, {"鼎和保险", "刷新", "修改重新提交"},
                {"国泰财险", "刷新", "查看订单详情"}, {"长安责任保险", "刷新", null}, {"永诚保险", "刷新", null}};
        for (String[] action : actions) {
            View row = row(result, action[0]);
            assertEquals(action[0], action[1], text(row, R.id.btn_left));
            // The right button is visible exactly when a right text is expected.
            assertEquals(action[0], action[2] != null, row.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE);
            if (action[2] != null) {
                assertEquals(action[0], action[2], text(row, R.id.btn_right));
            }
        }

        // the insurer's question, answered on the verification screen, and the quote goes through
        row(result, "华泰保险").findViewById(R.id.btn_left).performClick();
        VerifyActivity verify = host.waitFor(VerifyActivity.class, 5000);
        assertEquals("车辆初次登记日期（如2018-03-01）", ((TextView) verify.findViewById(R.id.tv_question)).getText().toString());
        // a text question: its prompt above the input, and no image or choices
        View answer = verify.findViewById(R.id.edit_verify_input);
        // The answer field's parent holds the prompt before the input; a text question shows
        // neither image nor choice spinner.
        ViewGroup question = (ViewGroup) answer.getParent();
        assertEquals("请回答问题：", text(question, R.id.tv_prompt));
        assertTrue(question.indexOfChild(question.findViewById(R.id.tv_prompt)) < question.indexOfChild(answer));
        assertFalse(question.findViewById(R.id.img_image).isShown() || question.findViewById(R.id.spinner_preAnswers).isShown());
        ((TextView) verify.findViewById(R.id.edit_verify_input)).setText("2018-03-01");
        verify.findViewById(R.id.btn_submit).performClick();
        // ids index 3 is the 华泰保险 enquiry, the Quoting one, polled until it becomes QuoteSuccess.
        host.until("the quote", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "QuoteSuccess".equals(store.enquiries.get(ids.optString(3)).optString("currentState"));
            }
        });
        // The answer is stored as the vehicle's firstRegisterDate.
        assertEquals("2018-03-01", store.enquiries.get(ids.getString(3)).getJSONObject("quoteInfo")
                .getJSONObject("vehicleInfo").getString("firstRegisterDate"));
    }

    @Test
    public void insurersAskTheirQuestionsAndShowTheirPromotion() throws Exception {
        FollowCommands follow = server.part(FollowCommands.class);
        // Provider 21 gets a yes/no question and provider 11 the promotion P1 with one tag.
        follow.questions.put("21", new JSONObject().put("subject", "车辆是否加装设备").put("preAnswers", new JSONArray().put("否").put("是")));
        follow.promotions.put("P1", new JSONObject().put("providerId", "11").put("tags", new JSONArray()
                .put(new JSONObject().put("tagName", "送加油卡").put("tagDetail", "投保即送200元加油卡"))));
        // a quote made in the app, of a car typed in by hand
        QuoteInputActivity2 input = openWizard();
        toInputPage(input);
        registerDate(input);
        // A model with no catalogue match, so the car is added by hand.
        SelectCarActivity car = searchCar(input, "大众XYZ");
        car.findViewById(R.id.btn_manual_add_vehicle).performClick();
        host.run(300);
        ((InsEditText) car.findViewById(R.id.ins_edit_displacement)).setValue("1.6");
        ((InsEditText) car.findViewById(R.id.ins_edit_ratedPassenger)).setValue("5");
        ((InsSpinner) car.findViewById(R.id.ins_spinner_price)).setSelection(2);
        ((InsEditText) car.findViewById(R.id.ins_edit_price)).setValue("130000");
        car.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(QuoteInputActivity2.class, 5000);
        people(input);
        submit(input);
        // Waits up to 60 s for the whole submit chain, then for every row to be loaded.
        QuoteResultActivity result = loaded(host.waitFor(QuoteResultActivity.class, 60000));

        // the insurer's promotion on its row and in the row's 保险优惠 tab
        View picc = row(result, "人保财险");
        // The row shows the promotion tag's name.
        assertEquals("送加油卡", text(picc, R.id.tv_promotion_give));
        ListView list = (ListView) result.findViewById(R.id.quote_result_list);
        // Clicking the row in the list, at its child index, requests PROVIDER/Promotion;
        // btn_promotion then shows the tag's detail and name.
        list.performItemClick(picc, list.indexOfChild(picc), 0);
        host.until("the promotion", 5000, () -> sent("PROVIDER/Promotion"));
        host.run(500);
        picc.findViewById(R.id.btn_promotion).performClick();
        assertEquals("[投保即送200元加油卡, 送加油卡]", texts(picc.findViewById(R.id.ll_insurance_list_action_show)).toString());

        // the other insurer asks which of the brand's models the car is, then its own question
        row(result, "平安保险").findViewById(R.id.btn_right).performClick();
        assertEquals("[大众朗逸 1.6L 自动舒适版, 大众速腾 1.4T 自动豪华版, 大众帕萨特 1.8T 自动尊荣版]", answer(result, 1).toString());
        assertEquals("[否, 是]", answer(result, 1).toString());
        // The 平安保险 enquiry is polled until both answers lead to QuoteSuccess.
        JSONObject quoted = server.part(QuoteStore.class).enquiries.get(calc(row(result, "平安保险")).getString("id"));
        host.until("the quote", 10000, () -> "QuoteSuccess".equals(quoted.optString("currentState")));
        assertEquals("速腾", quoted.getJSONObject("quoteInfo").getJSONObject("vehicleInfo").getJSONObject("vehicleModelInfo").getString("series"));
    }

    /**
     * The insurer's next question on 平安保险's row (补充信息, on the verification screen): its
     * choices, the one at index picked and sent.
     */
    private List<String> answer(QuoteResultActivity result, int index) {
        // 补充信息 on the left button means a question is waiting for this row.
        host.until("the question", 10000, () -> "补充信息".equals(text(row(result, "平安保险"), R.id.btn_left)));
        row(result, "平安保险").findViewById(R.id.btn_left).performClick();
        VerifyActivity verify = host.waitFor(VerifyActivity.class, 5000);
        // Lets the choices load before they are read.
        host.run(500);
        Spinner choices = (Spinner) verify.findViewById(R.id.spinner_preAnswers);
        // Every choice is collected as text before one is picked.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < choices.getCount(); i++) {
            texts.add(String.valueOf(choices.getItemAtPosition(i)));
        }
        choices.setSelection(index);
        verify.findViewById(R.id.btn_submit).performClick();
        host.until("the answer taken", 10000, () -> "提交补充信息成功！".equals(dialogMessage()));
        // The negative button of the success dialog returns to the list.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(QuoteResultActivity.class, 5000);
        // When the right button offers 刷新 it is pressed, refreshing the row before the next call
        // or poll.
        if ("刷新".equals(text(row(result, "平安保险"), R.id.btn_right))) {
            row(result, "平安保险").findViewById(R.id.btn_right).performClick();
        }
        return texts;
    }

    @Test
    public void preciseQuoteChecksRefuse() throws Exception {
        login();
        // seed(0) starts the insurance today, which the date check reports as already past.
        QuoteResultActivity result = openResult(submitted(seed(0, "11:333")));
        // insured from today: the insure-date check refuses, and no quote is asked for
        row(result, "人保财险").findViewById(R.id.btn_right).performClick();
        host.run(1000);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("商业险起保日期" + today + "已过，请修改起保日期", dialogMessage());
        assertTrue(host.top() instanceof QuoteResultActivity);

        // a later start, where fgplatfrom is on: the count check stops the agent at the day's limit
        latestAlert().dismiss();
        // A daily limit of 0 with fgplatfrom set means the count check refuses any further quote.
        server.part(FollowCommands.class).quoteLimit = 0;
        ZZBConfig.getInstance().putToPreference("fgplatfrom", "true");
        // The store's only enquiry gets tomorrow's start dates, so the date check passes this
        // time; 86400000 ms is one day.
        JSONObject config = server.part(QuoteStore.class).enquiries.values().iterator().next()
                .getJSONObject("quoteInfo").getJSONObject("insureConfig");
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        config.put("businessInsEffectDate", tomorrow + " 00:00:00").put("trafficInsEffectDate", tomorrow + " 00:00:00");
        row(result, "人保财险").findViewById(R.id.btn_right).performClick();
        host.run(1000);
        assertEquals("您今日的报价次数（0次）已用完，请明天再试", dialogMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(500);
        assertTrue(host.top() instanceof QuoteResultActivity);
        // No provider lookup and no RequestQuote request was logged in either attempt.
        for (Object request : server.received) {
            assertFalse(request.toString(), request.toString().startsWith("PROVIDER/Provider") || request.toString().startsWith("QUOTE/RequestQuote"));
        }
    }

    @Test
    public void preciseQuoteAsksThePersonsThenTheSmsCode() throws Exception {
        // Grants forced ID-card reading before login so the agent has it.
        server.part(LoginCommands.class).grant("QZDQSFZ", "强制读取身份证");
        login();
        // Provider 11 needs an SMS code for the precise quote.
        server.part(FollowCommands.class).smsCodeProviders.add("11");
        String multiQuoteId = seed(1, "11:333");
        vehicle(multiQuoteId).put("vin", "LSVAM4187C2184847").put("engineNo", "EN123456");
        QuoteResultActivity result = openResult(submitted(multiQuoteId));
        row(result, "人保财险").findViewById(R.id.btn_right).performClick();
        RequestQuoteActivity request = host.waitFor(RequestQuoteActivity.class, 5000);
        host.run(500);
        View insured = request.findViewById(R.id.ins_insured_person);
        View phone = request.findViewById(R.id.editText_phone);
        // The first page asks for the insured person; the phone field is hidden until the next
        // page.
        assertTrue(insured.isShown());
        assertFalse(phone.isShown());

        // the insured's ID card was never read: the agent gives a passport instead
        insured.findViewById(R.id.l_ins_row).performClick();
        QuoteReadPersonActivity person = host.waitFor(QuoteReadPersonActivity.class, 5000);
        ((Spinner) person.findViewById(R.id.ins_edit_certType).findViewById(R.id.spinner_ins_list)).setSelection(6);
        // With a non-ID certificate chosen at position 6, the form can be confirmed without
        // reading the card.
        host.run(100);
        person.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(RequestQuoteActivity.class, 5000);
        // 下一步 moves to the code page: the insured row hides and the button reads 提交.
        request.findViewById(R.id.btn_next).performClick();
        host.until("the code page", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return phone.isShown();
            }
        });
        assertFalse(insured.isShown());
        assertEquals("提交", text(request.getWindow().getDecorView(), R.id.btn_next));

        // the code the insurer sent to the phone, and the precise quote is asked for
        final String enquiryId = server.part(QuoteStore.class).multiQuotes.get(multiQuoteId).getJSONArray("enquiryIds").getString(0);
        ((TextView) phone).setText("13800138000");
        // Asking for a code makes the server record one for this enquiry, which is then typed in.
        request.findViewById(R.id.btn_get_code).performClick();
        host.until("the code sent", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return server.part(FollowCommands.class).verifyCodes.containsKey(enquiryId);
            }
        });
        ((TextView) request.findViewById(R.id.editText_verify)).setText(server.part(FollowCommands.class).verifyCodes.get(enquiryId));
        // Submitting the code asks for the precise quote.
        request.findViewById(R.id.btn_next).performClick();
        host.until("the precise quote asked for", 5000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "获取精确报价已提交成功!".equals(dialogMessage());
            }
        });
    }

    @Test
    public void theInsuredsReadCardKeepsItsSexSwitchFromTaps() throws Exception {
        // Both grants are set before login so the agent holds them.
        server.part(LoginCommands.class).grant("QZDQSFZ", "强制读取身份证");
        server.part(LoginCommands.class).grant("WZSFZXX", "完整身份证信息");
        login();
        // the insured's ID card (a man's) was read at the quote, the applicant's not yet
        String multiQuoteId = seed(1, "11:333");
        vehicle(multiQuoteId).put("vin", "LSVAM4187C2184847").put("engineNo", "EN123456");
        // The insured row is a copy of the applicant with gender 1 and scaned true, so the form
        // opens as if the card was read.
        JSONObject info = server.part(QuoteStore.class).multiQuotes.get(multiQuoteId).getJSONObject("quoteInfo");
        info.getJSONObject("insuredPersonInfoList").put("row", new JSONObject(info.getJSONObject("applicantInfo").toString())
                .put("gender", "1").put("scaned", true));
        QuoteResultActivity result = openResult(submitted(multiQuoteId));
        row(result, "人保财险").findViewById(R.id.btn_right).performClick();
        RequestQuoteActivity request = host.waitFor(RequestQuoteActivity.class, 5000);
        host.run(500);
        request.findViewById(R.id.ins_insured_person).findViewById(R.id.l_ins_row).performClick();
        QuoteReadPersonActivity person = host.waitFor(QuoteReadPersonActivity.class, 5000);
        host.run(200);

        // the form stays as the card filled it: a tap on the sex switch leaves 男
        InsSlipeButton sex = (InsSlipeButton) person.findViewById(R.id.ins_sb_sex);
        assertTrue(sex.isShown());
        // 修改 on the read button shows the card counts as read.
        assertEquals("修改", text(person.getWindow().getDecorView(), R.id.btn_read_card));
        // A tap on the switch leaves 男, because the read card's sex is kept.
        tap(sex.findViewById(R.id.isb_ins_slipe_btn));
        assertEquals("男", sex.getValue());
    }

    @Test
    public void copyStopsAtTheTrialCheck() throws Exception {
        login();
        // the first review sends a multi-quote without the owner's name back
        String multiQuoteId = seed(1, "11:333");
        // Without the owner's name the first review fails.
        server.part(QuoteStore.class).multiQuotes.get(multiQuoteId).getJSONObject("quoteInfo")
                .getJSONObject("vehicleInfo").getJSONObject("ownerInfo").remove("personName");
        submitted(multiQuoteId);
        // Started directly on the preliminary action, which stays there because the review failed.
        QuotePreliminaryActivity preliminary = (QuotePreliminaryActivity) host.start(new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY")
                .putExtra("multiQuoteId", multiQuoteId).putExtra("personName", "张三").putExtra("plateNumber", "粤A12345"));
        host.run(1000);
        assertEquals("初审未通过：请补充车主姓名", ((TextView) preliminary.findViewById(R.id.view_failure_info)).getText().toString());

        // Item 2 of the more menu is copy, refused by the trial check.
        preliminary.findViewById(R.id.preliminary_btn_more).performClick();
        shadowOf(latestAlert()).clickOnItem(2);
        host.run(1000);
        assertEquals("试用期已结束，请成为正式代理人后再操作", dialogMessage());
        // Confirming the refusal leaves the preliminary screen on top.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(500);
        assertSame(preliminary, host.top());
    }

    private QuoteResultActivity openResult(String multiQuoteId) {
        // The preliminary action with the multi-quote id; once the review passed it goes on to the
        // result list, waited for and then loaded.
        host.start(new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY").putExtra("multiQuoteId", multiQuoteId)
                .putExtra("personName", "张三").putExtra("plateNumber", "粤A12345"));
        return loaded(host.waitFor(QuoteResultActivity.class, 10000));
    }

    private QuoteResultActivity loaded(final QuoteResultActivity result) {
        // Ready when no enquiry is still Initing and the list has a child view for every item;
        // with no adapter count is -1, so the loop is skipped and the child-count check never
        // holds.
        host.until("a row per insurer", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                ListView list = (ListView) result.findViewById(R.id.quote_result_list);
                int count = list.getAdapter() == null ? -1 : list.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    if ("Initing".equals(((VehicleEnquiry) list.getAdapter().getItem(i)).getCurrentState())) {
                        return false;
                    }
                }
                return list.getChildCount() == count;
            }
        });
        return result;
    }

    /** The rows of the result menu's 查看理赔次数 screen, in order, once its requests are done. */
    private List<String> rateFactors(QuoteResultActivity result) {
        // The number of verdict requests before opening, so the wait ends only on this screen's
        // own request.
        final List<String> asked = server.part(FollowCommands.class).verdictsAsked;
        final int before = asked.size();
        result.findViewById(R.id.btn_much_feature).performClick();
        // Item 1 of the 更多 menu opens 查看理赔次数.
        shadowOf(latestAlert()).clickOnItem(1);
        ViewRateFactorActivity factors = host.waitFor(ViewRateFactorActivity.class, 5000);
        host.until("the verdict server's answer", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return asked.size() > before;
            }
        });
        // Lets the rows be added after the answer arrives.
        host.run(500);
        List<String> texts = new ArrayList<>();
        ViewGroup rows = (ViewGroup) factors.findViewById(R.id.ll_view_parent);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Plain TextViews are headings and give one entry; other rows give their name and
            // value as two entries.
            if (row instanceof TextView) {
                texts.add(((TextView) row).getText().toString());
            } else {
                texts.add(text(row, R.id.tv_item_name));
                texts.add(text(row, R.id.tv_item_value));
            }
        }
        // Goes back so the caller finds the list on top again.
        factors.onBackPressed();
        host.waitFor(QuoteResultActivity.class, 5000);
        return texts;
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has the id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The estimate the stand-in holds for a row's enquiry (its calcResult), with the enquiry id. */
    private JSONObject calc(View row) throws Exception {
        // The row's displayed name must start with an enquiry's companyName, and only enquiries
        // with a calcResult count; the first match in the map's order wins.
        String company = text(row, R.id.tv_companyName);
        for (JSONObject enquiry : server.part(QuoteStore.class).enquiries.values()) {
            if (company.startsWith(enquiry.getString("companyName")) && enquiry.has("calcResult")) {
                // Returns a copy of calcResult with the enquiry id added, so the store's own
                // calcResult is never changed.
                return new JSONObject(enquiry.getJSONObject("calcResult").toString()).put("id", enquiry.getString("id"));
            }
        }
        throw new AssertionError("no enquiry of " + company);
    }

    private static View row(QuoteResultActivity result, String company) {
        // Only laid-out children are searched, which is why the class asks for a tall screen; the
        // first row whose name starts with company wins.
        ListView list = (ListView) result.findViewById(R.id.quote_result_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_companyName)).getText().toString().startsWith(company)) {
                return row;
            }
        }
        throw new AssertionError("no row of " + company);
    }

    private JSONObject vehicle(String multiQuoteId) throws Exception {
        // Returns the stored vehicle object itself, so the callers' puts change what the server
        // holds.
        return server.part(QuoteStore.class).multiQuotes.get(multiQuoteId).getJSONObject("quoteInfo").getJSONObject("vehicleInfo");
    }

    /** After the quote wizard's last request, MULTIQUOTES/Calc. */
    private String submitted(String multiQuoteId) throws Exception {
        // Posts MULTIQUOTES/Calc for the seeded multi-quote, as the wizard's last request would.
        msm("MULTIQUOTES", "Calc", "multiQuoteId=" + multiQuoteId);
        return multiQuoteId;
    }

    /**
     * A multi-quote as the quote wizard leaves it (records in the shape RECORDS.md gives), with an
     * enquiry for each "providerId:insurerId", insured from startInDays on.
     */
    private String seed(int startInDays, String... providers) throws Exception {
        QuoteStore store = server.part(QuoteStore.class);
        String id = store.newId("MQ");
        // startInDays * 86400000L is long arithmetic because the literal is long; startInDays 1
        // gives tomorrow.
        String start = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + startInDays * 86400000L));
        // The end is 364 days after the start, with start times at 00:00:00 and end times at
        // 23:59:59 below.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + (startInDays + 364) * 86400000L));
        JSONObject person = new JSONObject().put("personName", "张三").put("mobile", "13800138000")
                .put("credential", new JSONObject().put("certType", "1").put("certNumber", "11010519491231002X"));
        JSONArray items = new JSONArray();
        // Compulsory, vehicle tax, damage and third party at 500000, with the Ncf items beside
        // them.
        String[][] coverage = {{"VehicleCompulsoryIns", "1"}, {"VehicleTax", "1"}, {"VehicleDemageIns", "1"},
                {"NcfVehicleDemageIns", "1"}, {"ThirdPartyIns", "500000"}, {"NcfThirdPartyIns", "1"}};
        for (String[] item : coverage) {
            items.put(new JSONObject().put("code", item[0]).put("name", item[0]).put("maxpay", item[1]));
        }
        JSONObject quoteInfo = new JSONObject()
                .put("insureAddress", new JSONObject().put("provinceName", "广东").put("cityName", "广州").put("cityCode", "440100"))
                .put("vehicleInfo", new JSONObject().put("plateNumber", "粤A12345").put("firstRegisterDate", "2018-03-01").put("ownerInfo", person)
                        .put("vehicleModelInfo", new JSONObject().put("modelId", "M1").put("modelCode", "BJ7").put("price", "150000")
                                .put("seat", "5").put("displacement", "1598")))
                .put("insuredPersonInfoList", new JSONObject().put("row", person)).put("applicantInfo", person)
                .put("attrs", new JSONObject().put("row", new JSONArray()))
                .put("insureConfig", new JSONObject().put("insureItems", new JSONObject().put("row", items))
                        .put("businessInsEffectDate", start + " 00:00:00").put("businessInsInvalidDate", end + " 23:59:59")
                        .put("trafficInsEffectDate", start + " 00:00:00").put("trafficInsInvalidDate", end + " 23:59:59"));
        JSONArray enquiryIds = new JSONArray();
        StringBuilder supplierIds = new StringBuilder();
        for (String provider : providers) {
            // A provider such as 11:333 becomes 11:333:name, split into provider id, company id
            // and the insurer's name from the local icon table.
            String[] insurer = (provider + ":" + InsuranceLocalImageIcon.getInsureceName(provider.split(":")[1])).split(":");
            // Provider ids joined by commas, e.g. 11 and 21 give 11,21.
            supplierIds.append(supplierIds.length() > 0 ? "," : "").append(insurer[0]);
            String enquiryId = store.newId("E");
            // Each enquiry starts as Created with an empty quoteInfo; the full quote info is held
            // on the multi-quote.
            store.enquiries.put(enquiryId, new JSONObject().put("id", enquiryId).put("multiQuoteId", id)
                    .put("providerId", insurer[0]).put("companyId", insurer[1]).put("companyName", insurer[2])
                    .put("insureWay", "net").put("currentState", "Created").put("lastState", "").put("couldInsure", "false")
                    .put("quoteInfo", new JSONObject()).put("attrs", new JSONObject().put("row", new JSONArray())));
            enquiryIds.put(enquiryId);
        }
        store.multiQuotes.put(id, new JSONObject().put("id", id).put("status", "Created").put("processType", "Local")
                .put("isVerify", "false").put("isLock", "false").put("remark", "").put("supplierIds", supplierIds.toString())
                .put("enquiryIds", enquiryIds).put("quoteInfo", quoteInfo));
        return id;
    }

    /** One MSM command, as the app posts it. */
    private void msm(String module, String cmd, String param) throws Exception {
        // Posts a form to /msm with MSM_HEADER (command type, module and id) and MSM_PARAM, both
        // URL-encoded as UTF-8.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url("/msm")).openConnection();
        http.setDoOutput(true);
        String form = "MSM_HEADER=" + URLEncoder.encode("CmdType=FHBX;CmdModule=" + module + ";CmdId=" + cmd, "UTF-8")
                + "&MSM_PARAM=" + URLEncoder.encode(param, "UTF-8");
        OutputStream out = http.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // The exchange must answer 200, and closing the input stream ends it.
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
    }
}
