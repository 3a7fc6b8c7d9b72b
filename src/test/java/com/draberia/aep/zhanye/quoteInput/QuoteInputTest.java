package com.draberia.aep.zhanye.quoteInput;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.altalix.insforms.InsEditText;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.car.SelectCarActivity;
import com.draberia.aep.zhanye.quoteResult.QuotePreliminaryActivity;
import com.draberia.aep.zhanye.quoteResult.QuoteResultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.function.BooleanSupplier;

import standin.server.CarCommands;
import standin.server.QuoteStore;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuoteInputTest extends QuoteWizardCase {

    @Test
    public void quoteFromHomeIsSubmittedAndOpensTheFollowUp() throws Exception {
        QuoteInputActivity2 input = openWizard();
        toInputPage(input);
        registerDate(input);

        SelectCarActivity car = searchCar(input, "火星车");
        assertEquals(View.VISIBLE, car.findViewById(R.id.l_no_result).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.l_result_list).getVisibility());
        car.onBackPressed();
        host.waitFor(QuoteInputActivity2.class, 5000);

        pickCar(input);
        people(input);
        submit(input);

        // the follow-up (fhbx.QUOTE_PRELIMINARY) goes on to the result list once the first review passed
        host.until("the follow-up", 60000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return host.top() instanceof QuotePreliminaryActivity || host.top() instanceof QuoteResultActivity;
            }
        });
        assertTrue(input.isFinishing());
        QuoteStore store = server.part(QuoteStore.class);
        assertEquals(1, store.multiQuotes.size());
        JSONObject mq = store.multiQuotes.get(host.top().getIntent().getStringExtra("multiQuoteId"));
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
        assertTrue(config.getJSONObject("insureItems").toString().contains("\"code\":\"VehicleCompulsoryIns\",\"maxpay\":\"1\""));
        assertTrue(info.getJSONObject("attrs").toString().contains("other.device.platform"));
        assertTrue(server.part(CarCommands.class).queried.contains("粤A12345"));
    }

    @Test
    public void emptyPlateOrOwnerIsRefusedBeforeAnyRequest() {
        QuoteInputActivity2 input = openWizard();
        int sent = server.received.size();
        EditText plate = (EditText) input.findViewById(R.id.edit_plateNumber);
        InsEditText owner = (InsEditText) input.findViewById(R.id.ins_edit_text_car_owner);

        plate.setText("");
        owner.setValue("张三");
        input.findViewById(R.id.btn_next).performClick();
        host.run(300);
        assertEquals("请输入车牌号码", String.valueOf(plate.getError()));

        plate.setText("粤A12345");
        owner.setValue("");
        input.findViewById(R.id.btn_next).performClick();
        host.run(300);
        assertEquals("请输入车主姓名", String.valueOf(owner.getEditText().getError()));

        assertEquals(0, input.getInsureProcess().mIndex);
        assertEquals(sent, server.received.size());
        assertTrue(server.part(CarCommands.class).queried.isEmpty());
    }

    @Test
    public void aChainStepAnsweringErrorsStopsTheChain() {
        QuoteInputActivity2 input = openWizard();
        toInputPage(input);
        registerDate(input);
        pickCar(input);
        people(input);

        server.answerNext("MULTIQUOTES/InsureDate", StandInServer.businessError("404", "投保日期有误"));
        submit(input);
        host.until("the error dialog", 30000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return dialogMessage() != null && dialogMessage().contains("投保日期有误");
            }
        });
        assertEquals("请求数据失败，请稍后重试     投保日期有误", dialogMessage());
        host.run(500);
        assertFalse(sent("MULTIQUOTES/insuredInfo"));
        latestAlert().dismiss();

        server.answerNext("MULTIQUOTES/vehicleInfo", StandInServer.businessError("405", "该保险公司暂不承保此车"));
        submit(input);
        host.until("the 405 dialog", 30000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "该保险公司暂不承保此车".equals(dialogMessage());
            }
        });
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(300);
        assertEquals(4, input.getInsureProcess().mIndex);
        assertFalse(sent("MULTIQUOTES/Save") || sent("MULTIQUOTES/Calc"));
        assertTrue(input == host.top());
    }
}
