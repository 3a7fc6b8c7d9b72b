/*
 * Drives the quote wizard through its screens the way an agent would, to reach an input page with
 * plate, owner, insurers, register date, car model, insured person, engine and frame numbers and
 * insurance dates filled. filledQuoteInput calls the steps in a fixed order, and each step acts on
 * the page the step before it leaves showing. Each step then waits through host for the next
 * activity or state before it goes on. sent, texts and views are shared helpers: sent scans the
 * requests the test server has received, and texts and views walk a view tree depth first.
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.insforms.InsEditText;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.car.SelectCarActivity;
import com.draberia.exhihall.AppTest;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Msm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The quote wizard driven as the agent does, for the tests that start from a filled quote input. */
public abstract class QuoteWizardCase extends AppTest {

    /** From home to the quote input page with the car, the people and the dates filled. */
    protected QuoteInputActivity2 filledQuoteInput() {
        QuoteInputActivity2 input = openWizard();
        toInputPage(input);
        registerDate(input);
        pickCar(input);
        people(input);
        return input;
    }

    /** Home "开始投保", manual input: the wizard on its plate page. */
    protected QuoteInputActivity2 openWizard() {
        login().findViewById(com.draberia.exhihall.R.id.btn_autoInsure).performClick();
        // The button only starts the wizard, so the activity is waited for, up to 5000, before any
        // of its views are used.
        QuoteInputActivity2 input = host.waitFor(QuoteInputActivity2.class, 5000);
        input.findViewById(R.id.manual_mode).performClick();
        // host.run(200) lets the work posted by the mode switch run before the plate page is
        // filled.
        host.run(200);
        return input;
    }

    /** Plate and owner, the coverage page as it comes, the first two insurers: the input page. */
    protected void toInputPage(QuoteInputActivity2 input) {
        ((EditText) input.findViewById(R.id.edit_plateNumber)).setText("粤A12345");
        ((InsEditText) input.findViewById(R.id.ins_edit_text_car_owner)).setValue("张三");
        input.findViewById(R.id.btn_next).performClick();
        host.until("the coverage page", 30000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The wait is on the wizard's own step index, which is 3 on the coverage page, and
                // it is bounded by 30000.
                return input.getInsureProcess().mIndex == 3;
            }
        });
        input.findViewById(R.id.btn_next).performClick();
        host.until("the insurers", 30000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // At least two insurer rows must exist, because the next lines click rows 0 and 1,
                // and get(1) would throw on a single row.
                return views(input.findViewById(R.id.main_body_framelayout), R.id.liner_supplierLeft).size() > 1;
            }
        });
        // Every insurer row shares the id liner_supplierLeft, so they are gathered with views;
        // findViewById would return only the first.
        List<View> insurers = views(input.findViewById(R.id.main_body_framelayout), R.id.liner_supplierLeft);
        insurers.get(0).performClick();
        insurers.get(1).performClick();
        host.run(500);
        input.findViewById(R.id.btn_next).performClick();
        host.run(1000);
        // Once the insurers are chosen, the wizard must report step 2, the input page that the
        // later steps fill; any other index fails the test here.
        assertEquals(2, input.getInsureProcess().mIndex);
    }

    protected void registerDate(QuoteInputActivity2 input) {
        input.findViewById(R.id.ins_firstRegisterDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2014, 2, 10) picks 10 March 2014.
        date.updateDate(2014, 2, 10);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    protected SelectCarActivity searchCar(QuoteInputActivity2 input, String key) {
        input.findViewById(R.id.ins_label_select_car).performClick();
        SelectCarActivity car = host.waitFor(SelectCarActivity.class, 5000);
        ((TextView) car.findViewById(R.id.edit_key_word)).setText(key);
        car.findViewById(R.id.btn_search_car).performClick();
        host.until("the search", 30000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The wait needs both the request on the server and the hidden progress view, so
                // it cannot end on a progress view that was already hidden before the search went
                // out.
                return sent("CAR/NewSearchList") && car.findViewById(R.id.progress_searching).getVisibility() == View.GONE;
            }
        });
        host.run(200);
        return car;
    }

    protected void pickCar(QuoteInputActivity2 input) {
        SelectCarActivity car = searchCar(input, "朗逸");
        // Position 0 is the first model that the search for the given key returned.
        shadowOf((ListView) car.findViewById(R.id.list_vehicle)).performItemClick(0);
        host.run(300);
        car.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(QuoteInputActivity2.class, 5000);
    }

    /** The insured person (owner and applicant the same), engine and frame numbers, the dates. */
    protected void people(QuoteInputActivity2 input) {
        input.findViewById(R.id.ins_label_insured_person).performClick();
        QuoteReadPersonActivity person = host.waitFor(QuoteReadPersonActivity.class, 5000);
        ((InsEditText) person.findViewById(R.id.ins_label_insuredName)).setValue("张三");
        ((InsEditText) person.findViewById(R.id.ins_edit_certNo)).setValue("440106198001010019");
        person.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(QuoteInputActivity2.class, 5000);
        ((InsEditText) input.findViewById(R.id.ins_edit_engineNo)).setValue("CSS123456");
        ((InsEditText) input.findViewById(R.id.ins_edit_vin)).setValue("LSVAM4187C2184847");
        input.findViewById(R.id.ins_label_insureDate).performClick();
        QuoteInsureDateActivity dates = host.waitFor(QuoteInsureDateActivity.class, 5000);
        dates.findViewById(R.id.ins_label_insureStartDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        dates.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(QuoteInputActivity2.class, 5000);
    }

    /** "提交", then "以后再说" to the tip that no photos were added. */
    protected void submit(QuoteInputActivity2 input) {
        input.findViewById(R.id.btn_next).performClick();
        host.run(200);
        assertEquals("为了核对您提交的信息，请添加客户的影像资料", dialogMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected boolean sent(String command) {
        // The scan holds the list's own monitor, so any writer that also locks on it cannot change
        // the list in the middle of iteration. On an empty list the method returns false.
        synchronized (server.received) {
            for (Msm request : server.received) {
                // Commands are matched as module and id joined by a slash, for example
                // CAR/NewSearchList.
                if ((request.module + "/" + request.id).equals(command)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the text views in a view's tree, in order, trimmed. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            // Texts are trimmed, so padding spaces in a view do not break the exact contains
            // checks that tests make on the result.
            texts.add(((TextView) view).getText().toString().trim());
        }
        // The walk is pre-order: a layout with a header TextView and a group holding two TextViews
        // a and b gives [header, a, b].
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    protected static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        // The root itself counts, and every match is kept, because list rows repeat the same ids.
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
