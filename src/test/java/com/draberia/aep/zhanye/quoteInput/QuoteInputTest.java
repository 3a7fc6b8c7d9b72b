/*
 * Runs the quote-input wizard against the test server, through the helpers inherited from
 * QuoteWizardCase (openWizard, toInputPage, registerDate, pickCar, people, submit). One test walks
 * the whole wizard and checks the multi-quote the server stored, its enquiries and the details
 * screen. Another checks that an empty plate or owner stops the wizard before any request, and
 * that a saved draft comes back in a new wizard. Others check that a business error from one step
 * of the submit chain stops the later steps, and that a Hebei agent's last-year-insurer dialog and
 * its robot query behave as expected. The private helpers each wait through host for the next
 * screen before returning.
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.adapter.DialogCarInsuredAdapter;
import com.draberia.aep.dialog.CarInsuredDialog;
import com.draberia.aep.dialog.CarInsuredResultDialog;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.car.SelectCarActivity;
import com.draberia.aep.zhanye.quoteResult.QuotePreliminaryActivity;
import com.draberia.aep.zhanye.quoteResult.QuoteResultActivity;
import com.draberia.aep.zhanye.quoteResult.ViewQuoteDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import standin.server.CarCommands;
import standin.server.QuoteStore;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * server, host and appCenter are inherited from QuoteWizardCase and shared by every test and
 * helper here.
 */
public class QuoteInputTest extends QuoteWizardCase {

    @Test
    public void quoteFromHomeIsSubmittedAndOpensTheFollowUp() throws Exception {
        QuoteInputActivity2 input = openWizard();
        toInputPage(input);
        // each insurer's row: its name where it is tapped
        View insurer = views(input.findViewById(R.id.main_body_framelayout), R.id.liner_supplierLeft).get(0);
        assertTrue(texts(insurer).toString(), texts(insurer).contains("人保财险广州分公司"));
        registerDate(input);

        // A model name the catalogue does not know: the search screen shows its empty state and
        // offers manual entry instead of a result list.
        SelectCarActivity car = searchCar(input, "火星车");
        assertEquals(View.VISIBLE, car.findViewById(R.id.l_no_result).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.l_result_list).getVisibility());
        assertFalse(car.findViewById(R.id.list_vehicle).isShown());
        assertTrue(car.findViewById(R.id.btn_manual_add_vehicle).isShown());
        // Back to the wizard without choosing a car; pickCar picks one later.
        car.onBackPressed();
        host.waitFor(QuoteInputActivity2.class, 5000);
        // Opens the insure-date screen from its label; it states that both insurances start on the
        // same day.
        input.findViewById(R.id.ins_label_insureDate).performClick();
        QuoteInsureDateActivity dates = host.waitFor(QuoteInsureDateActivity.class, 5000);
        assertTrue(texts(dates.findViewById(R.id.layout_tochoose)).contains("交强险与商业险起保日期相同"));
        // a start after the end the agent chose is refused
        Calendar day = Calendar.getInstance();
        // day is tomorrow and stays tomorrow, because pickDate clones it; each pickDate call below
        // counts its days from tomorrow.
        day.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        pickDate(dates.findViewById(R.id.ins_label_insureStartDate), day, 0);
        pickDate(dates.findViewById(R.id.ins_label_insureEndDate), day, 10);
        pickDate(dates.findViewById(R.id.ins_label_insureStartDate), day, 20);
        assertEquals("起保日期不可超过终保日期", ShadowToast.getTextOfLatestToast());
        assertEquals(tomorrow, ((InsLabel) dates.findViewById(R.id.ins_label_insureStartDate)).getString("StartDate"));
        // The latest dialog is dismissed before leaving the dates screen with back.
        ShadowDialog.getLatestDialog().dismiss();
        dates.onBackPressed();
        // a transferred car (是) gives its transfer date, 不是 hides it
        input.findViewById(R.id.ins_label_chgOwner).performClick();
        QuoteChgOnwerActivity owner = host.waitFor(QuoteChgOnwerActivity.class, 5000);
        // The transfer-date row is shown at first, which is the 是 side; one tap on the switch
        // hides it.
        View date = owner.findViewById(R.id.ins_label_chgOnwerDate);
        assertTrue(date.isShown());
        tap(owner.findViewById(R.id.isb_ins_slipe_btn));
        assertFalse(date.isShown());
        owner.onBackPressed();
        host.waitFor(QuoteInputActivity2.class, 5000);

        pickCar(input);
        people(input);
        namedDriver(input);
        submit(input);

        // the follow-up (fhbx.QUOTE_PRELIMINARY) goes on to the result list once the first review passed
        host.until("the follow-up", 60000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() instanceof QuotePreliminaryActivity || host.top() instanceof QuoteResultActivity;
            }
        });
        // The wizard finishes itself once the multi-quote is submitted.
        assertTrue(input.isFinishing());
        QuoteStore store = server.part(QuoteStore.class);
        assertEquals(1, store.multiQuotes.size());
        // The top screen's intent carries the multi-quote id, which is the key into the store.
        JSONObject mq = store.multiQuotes.get(host.top().getIntent().getStringExtra("multiQuoteId"));
        // Two suppliers, 11 and 21, joined by a comma, with one enquiry each for companies 333 and
        // 334 in the order of enquiryIds.
        assertEquals("11,21", mq.getString("supplierIds"));
        JSONArray enquiries = mq.getJSONArray("enquiryIds");
        assertEquals("333", store.enquiries.get(enquiries.getString(0)).getString("companyId"));
        assertEquals("334", store.enquiries.get(enquiries.getString(1)).getString("companyId"));
        assertEquals("100001", mq.getString("accountId"));

        JSONObject info = mq.getJSONObject("quoteInfo");
        JSONObject vehicle = info.getJSONObject("vehicleInfo");
        assertEquals("粤A12345", vehicle.getString("plateNumber"));
        assertEquals("LSVAM4187C2184847", vehicle.getString("vin"));
        assertEquals("2014-03-10", vehicle.getString("firstRegisterDate"));
        assertEquals("朗逸", vehicle.getJSONObject("vehicleModelInfo").getString("series"));
        assertEquals("张三", vehicle.getJSONObject("ownerInfo").getString("personName"));
        assertEquals("1", info.getJSONObject("insuredPersonInfoList").getJSONObject("row").getString("gender"));
        assertEquals("440106198001010019", info.getJSONObject("applicantInfo").getJSONObject("credential").getString("certNumber"));
        assertEquals("440100", info.getJSONObject("insureAddress").getString("cityCode"));
        JSONObject config = info.getJSONObject("insureConfig");
        assertTrue(config.getString("businessInsEffectDate").length() > 0);
        // Checked on the serialised JSON, so the compulsory item's code and maxpay must appear
        // next to each other in this order.
        assertTrue(config.getJSONObject("insureItems").toString().contains("\"code\":\"VehicleCompulsoryIns\",\"maxpay\":\"1\""));
        assertTrue(info.getJSONObject("attrs").toString().contains("other.device.platform"));
        // The plate typed on the first page was sent to the car lookup during the wizard.
        assertTrue(server.part(CarCommands.class).queried.contains("粤A12345"));
        // The named driver from namedDriver: class C1, gender 2 after the tap on the sex control,
        // and a licence number equal to the insured's ID number, since the slot was filled from
        // the insured.
        JSONObject driver = info.getJSONObject("driverInfoList").getJSONArray("row").getJSONObject(0);
        assertEquals("C1", driver.getString("driverTypeCode"));
        assertEquals("2", driver.getJSONObject("personInfo").getString("gender"));
        assertEquals("440106198001010019", driver.getString("licenseNo"));

        // the quote's details from the result list's menu: the catalogue model's displacement
        QuoteResultActivity result = host.waitFor(QuoteResultActivity.class, 30000);
        result.findViewById(R.id.btn_much_feature).performClick();
        // Item 2 of the 更多 menu opens the quote's details.
        shadowOf(latestAlert()).clickOnItem(2);
        ViewQuoteDetailActivity detail = host.waitFor(ViewQuoteDetailActivity.class, 5000);
        // The details fill in after the screen opens, so the text is polled for.
        host.until("the vehicle's details", 10000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return texts(detail.findViewById(R.id.linear_quote_detail)).contains("排气量1.598L");
            }
        });
    }

    @Test
    public void emptyPlateOrOwnerIsRefusedBeforeAnyRequestAndADraftIsKept() {
        QuoteInputActivity2 input = openWizard();
        int sent = server.received.size();
        // Reload before any draft exists gives the no-draft message.
        menu(input, R.id.id_reload);
        assertEquals("您之前没有暂存记录", dialogMessage());
        latestAlert().dismiss();
        EditText plate = (EditText) input.findViewById(R.id.edit_plateNumber);
        InsEditText owner = (InsEditText) input.findViewById(R.id.ins_edit_text_car_owner);

        // Empty plate with an owner set: the error is on the plate field.
        plate.setText("");
        owner.setValue("张三");
        input.findViewById(R.id.btn_next).performClick();
        host.run(300);
        assertEquals("请输入车牌号码", String.valueOf(plate.getError()));

        plate.setText("粤A12345");
        // Valid plate with an empty owner: the error is on the owner's inner EditText.
        owner.setValue("");
        input.findViewById(R.id.btn_next).performClick();
        host.run(300);
        assertEquals("请输入车主姓名", String.valueOf(owner.getEditText().getError()));

        // The wizard's page index is still 0 after both attempts.
        assertEquals(0, input.getInsureProcess().mIndex);
        assertEquals(sent, server.received.size());
        assertTrue(server.part(CarCommands.class).queried.isEmpty());

        // the plate page kept as a draft comes back in a new wizard
        owner.setValue("张三");
        menu(input, R.id.id_temporary_storage);
        assertEquals("您的数据已保存", ShadowToast.getTextOfLatestToast());
        // A new wizard; the negative button of the reload prompt restores the draft, as the
        // asserts on the plate and owner show.
        QuoteInputActivity2 next = openWizard();
        menu(next, R.id.id_reload);
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(300);
        assertEquals("粤A12345", ((EditText) next.findViewById(R.id.edit_plateNumber)).getText().toString());
        assertEquals("张三", ((InsEditText) next.findViewById(R.id.ins_edit_text_car_owner)).getValue());
    }

    /** 指定 on the drivers' switch, the first slot filled from the insured as a woman with a C1 licence. */
    private void namedDriver(QuoteInputActivity2 input) {
        // Opens the driver screen from the driver label's row.
        input.findViewById(R.id.ins_label_driver).findViewById(R.id.l_ins_row).performClick();
        QuoteInputDriverActivity drivers = host.waitFor(QuoteInputDriverActivity.class, 5000);
        View slot = drivers.findViewById(R.id.ins_label_driver1);
        // The first slot stays hidden until the 指定 switch is tapped.
        assertFalse(slot.isShown());
        tap(drivers.findViewById(R.id.drag_tab_driver_on));
        assertTrue(slot.isShown());
        // The slot's row raises a prompt; its positive button fills the slot from the insured and
        // hides the slot until btn_save below shows it again.
        slot.findViewById(R.id.l_ins_row).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertFalse(slot.isShown());
        // The licence-date row opens a date picker, and its default date is accepted unchanged.
        drivers.findViewById(R.id.ins_label_licensedDate).findViewById(R.id.l_ins_row).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        Spinner classes = (Spinner) drivers.findViewById(R.id.ins_spinner_driver_type_code).findViewById(R.id.spinner_ins_list);
        // Position 5 of the licence-class list is C1, as the next line checks.
        classes.setSelection(5);
        assertEquals("C1", classes.getSelectedItem());
        View sex = drivers.findViewById(R.id.sex_control_layer);
        // The sex control holds 男, 女 and an empty text; one tap on it makes the driver a woman,
        // seen as gender 2 in the submitted quote.
        assertEquals(Arrays.asList("男", "女", ""), texts(sex));
        tap(sex);
        // btn_save closes the driver form and shows the filled slot; btn_ensure then returns to
        // the wizard.
        drivers.findViewById(R.id.btn_save).performClick();
        assertTrue(slot.isShown());
        drivers.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(QuoteInputActivity2.class, 5000);
    }

    /** The date some days after from, picked on a date label. */
    private void pickDate(View label, Calendar from, int days) {
        // Clones from, so the caller's Calendar is never moved and repeated calls count from the
        // same base day.
        Calendar day = (Calendar) from.clone();
        day.add(Calendar.DAY_OF_MONTH, days);
        label.performClick();
        // The label's click opens a DatePickerDialog, found as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the label take the picked date before the caller reads it or picks again.
        host.run(100);
    }

    /** An item of the title menu. */
    private static void menu(QuoteInputActivity2 input, int item) {
        // The popup's listener is called directly with the item found by id, rather than by
        // clicking a rendered menu row.
        input.findViewById(R.id.img_btn_header_topmenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void aChainStepAnsweringErrorsStopsTheChain() {
        QuoteInputActivity2 input = openWizard();
        toInputPage(input);
        registerDate(input);
        pickCar(input);
        people(input);

        // The InsureDate step of the submit chain is answered with business error 404.
        server.answerNext("MULTIQUOTES/InsureDate", StandInServer.businessError("404", "投保日期有误"));
        submit(input);
        host.until("the error dialog", 30000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return dialogMessage() != null && dialogMessage().contains("投保日期有误");
            }
        });
        // The dialog joins a generic failure text and the server's message.
        assertEquals("请求数据失败，请稍后重试     投保日期有误", dialogMessage());
        host.run(500);
        // 500 ms later insuredInfo has still not been sent, so the chain stopped at InsureDate.
        assertFalse(sent("MULTIQUOTES/insuredInfo"));
        latestAlert().dismiss();

        // A 405 on vehicleInfo gets a dialog with only the server's message.
        server.answerNext("MULTIQUOTES/vehicleInfo", StandInServer.businessError("405", "该保险公司暂不承保此车"));
        submit(input);
        host.until("the 405 dialog", 30000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "该保险公司暂不承保此车".equals(dialogMessage());
            }
        });
        // The negative button leaves the wizard on page index 4 without Save or Calc being sent,
        // and the wizard stays on top.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(300);
        assertEquals(4, input.getInsureProcess().mIndex);
        assertFalse(sent("MULTIQUOTES/Save") || sent("MULTIQUOTES/Calc"));
        assertTrue(input == host.top());
    }

    @Test
    public void aHebeiAgentNamesLastYearsInsurerForTheRobotQueryOrSaysItDoesNotKnow() throws Exception {
        // The agent's org city id is set before the wizard opens; with it, 下一步 on the plate page
        // asks for last year's insurer.
        appCenter.orgCityId = "130100";
        // no model known: the answers are not full, so the robot query is repeated on the input page
        server.part(QuoteStore.class).multiQuotes.put("MQ1", new JSONObject().put("id", "MQ1").put("quoteInfo",
                new JSONObject().put("vehicleInfo", new JSONObject().put("plateNumber", "冀A7Q512")
                        .put("vin", "LFV2A21K6C4100001").put("engineNo", "EA211001")
                        .put("ownerInfo", new JSONObject().put("personName", "赵敏")))));
        CarCommands cars = server.part(CarCommands.class);
        QuoteInputActivity2 input = openWizard();
        ((EditText) input.findViewById(R.id.edit_plateNumber)).setText("冀A7Q512");
        ((InsEditText) input.findViewById(R.id.ins_edit_text_car_owner)).setValue("赵敏");

        // 不知道: no robot query, on to the coverage page
        CarInsuredDialog dialog = lastYearsInsurer(input);
        GridView grid = (GridView) dialog.findViewById(R.id.dialog_insured_company);
        DialogCarInsuredAdapter cells = (DialogCarInsuredAdapter) grid.getAdapter();
        // Four cells: insurers 333 and 334 by id, then the 其他公司 and 不知道 cells, read by their text.
        assertEquals(4, cells.getCount());
        assertEquals("333 334 其他公司 不知道", cells.getId(0) + " " + cells.getId(1) + " "
                + texts(cells.getView(2, null, grid)).get(0) + " " + texts(cells.getView(3, null, grid)).get(0));
        // Cell 3 is 不知道: the wizard goes to page index 3 with no robot query and no failure toast.
        grid.performItemClick(cells.getView(3, null, grid), 3, 3);
        host.until("the coverage page", 30000, () -> input.getInsureProcess().mIndex == 3);
        host.run(500);
        assertTrue(cars.robotQueries.isEmpty());
        assertFalse(ShadowToast.showedToast("查询失败了！"));

        // back to the plate page, then last year's insurer and its form: engine number and VIN
        input.findViewById(R.id.btn_pre).performClick();
        host.run(300);
        dialog = lastYearsInsurer(input);
        grid = (GridView) dialog.findViewById(R.id.dialog_insured_company);
        // Cell 0 is insurer 333 (人保财险), which shows the second level asking for engine number and
        // VIN.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_car_level2).getVisibility());
        // The flattened texts of level 2 in view order, empty ones included.
        assertEquals("[你选择了：人保财险, , 发动机号+车架号, 上年保单号, , , , 不知道, 开始查询]",
                texts(dialog.findViewById(R.id.dialog_car_level2)).toString());
        ((EditText) dialog.findViewById("car.specific.engineNum".hashCode())).setText("EA211009");
        ((EditText) dialog.findViewById("car.specific.vin".hashCode())).setText("lfv2a21k6c4100001");
        dialog.findViewById(R.id.dialog_car_bn_sure1).performClick();
        // Done when a robot query was logged and its result dialog has closed again.
        host.until("the robot's answer", 30000, () -> !cars.robotQueries.isEmpty()
                && ShadowDialog.getLatestDialog() instanceof CarInsuredResultDialog && !ShadowDialog.getLatestDialog().isShowing());
        JSONObject sent = cars.robotQueries.get(0);
        // The querier string names the robot, insurer 333 and a timespan; the plate in the query
        // comes from the plate page.
        assertEquals("shipperType=robot,id=333,timespan=10;", sent.getString("other.start.querier"));
        assertEquals("EA211009 LFV2A21K6C4100001 冀A7Q512", sent.getString("car.specific.engineNum") + " "
                + sent.getString("car.specific.vin") + " " + sent.getString("car.specific.license"));
        // The answer moves the wizard to page index 3 by itself.
        assertEquals(3, input.getInsureProcess().mIndex);
        // The stored QueryCar config still holds the seeded engine number EA211001, not the typed
        // EA211009.
        assertTrue(ZZBConfig.getInstance().get("QueryCar").contains("\"car.specific.engineNum\":\"EA211001\""));
        assertFalse(ShadowToast.showedToast("查询失败了！"));

        // an insurer chosen, on to the input page: the robot query again, its summary stays open
        input.findViewById(R.id.btn_next).performClick();
        // Waits until the insurer rows exist, then chooses the first one.
        host.until("the insurers", 30000, () -> !views(input.findViewById(R.id.main_body_framelayout), R.id.liner_supplierLeft).isEmpty());
        views(input.findViewById(R.id.main_body_framelayout), R.id.liner_supplierLeft).get(0).performClick();
        host.run(500);
        input.findViewById(R.id.btn_next).performClick();
        // The second query's summary dialog is found by its timing text.
        host.until("the second answer", 30000, () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("车辆云查询用时1秒"));
        // Two robot queries in all, and the second one's summary is still showing.
        assertEquals(2, cars.robotQueries.size());
        assertTrue("the second query's result dialog is closed", ShadowDialog.getLatestDialog().isShowing());
    }

    /** 下一步 on the plate page: the dialog asking which insurer covered the car last year. */
    private CarInsuredDialog lastYearsInsurer(QuoteInputActivity2 input) {
        // Waits for the dialog to be a CarInsuredDialog and showing, since it appears only after
        // the plate page's requests.
        input.findViewById(R.id.btn_next).performClick();
        host.until("the insurers' dialog", 30000, () -> ShadowDialog.getLatestDialog() instanceof CarInsuredDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (CarInsuredDialog) ShadowDialog.getLatestDialog();
    }
}
