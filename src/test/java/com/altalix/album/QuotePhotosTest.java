package com.altalix.album;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.insforms.InsEditText;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.car.SelectCarActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteInputActivity2;
import com.draberia.aep.zhanye.quoteInput.QuoteInsureDateActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteReadPersonActivity;
import com.draberia.aep.zhanye.quoteResult.MultiModifyInfoActivity;
import com.draberia.aep.zhanye.quoteResult.QuoteResultActivity;
import com.draberia.exhihall.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.android.StandInCamera;
import standin.server.CloudImageServer;
import standin.server.Msm;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11b: photos picked into the quote's template slots go to cloud storage under the multi-quote. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuotePhotosTest extends AppTest {
    private CloudImageServer cloud;

    @Before
    public void phone() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        StandInCamera.photo(new File(camera, "IMG_0001.jpg"));
        StandInCamera.photo(new File(camera, "IMG_0002.jpg"));
        cloud = server.part(CloudImageServer.class);
    }

    /** The quote input page with the car, the insured and the dates filled (as QuoteInputTest does). */
    private QuoteInputActivity2 quoteInput() {
        login().findViewById(com.draberia.exhihall.R.id.btn_autoInsure).performClick();
        final QuoteInputActivity2 input = host.waitFor(QuoteInputActivity2.class, 5000);
        input.findViewById(R.id.manual_mode).performClick();
        host.run(200);
        ((EditText) input.findViewById(R.id.edit_plateNumber)).setText("粤A12345");
        ((InsEditText) input.findViewById(R.id.ins_edit_text_car_owner)).setValue("张三");
        input.findViewById(R.id.btn_next).performClick();
        host.until("the coverage page", 10000, () -> input.getInsureProcess().mIndex == 3);
        input.findViewById(R.id.btn_next).performClick();
        host.until("the insurers", 10000, () -> views(input.findViewById(R.id.main_body_framelayout), R.id.liner_supplierLeft).size() > 1);
        List<View> insurers = views(input.findViewById(R.id.main_body_framelayout), R.id.liner_supplierLeft);
        insurers.get(0).performClick();
        insurers.get(1).performClick();
        host.run(500);
        input.findViewById(R.id.btn_next).performClick();
        host.run(1000);

        input.findViewById(R.id.ins_firstRegisterDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2014, 2, 10);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        input.findViewById(R.id.ins_label_select_car).performClick();
        final SelectCarActivity car = host.waitFor(SelectCarActivity.class, 5000);
        ((TextView) car.findViewById(R.id.edit_key_word)).setText("朗逸");
        car.findViewById(R.id.btn_search_car).performClick();
        host.until("the cars", 10000, () -> ((ListView) car.findViewById(R.id.list_vehicle)).getCount() > 0);
        shadowOf((ListView) car.findViewById(R.id.list_vehicle)).performItemClick(0);
        host.run(300);
        car.findViewById(R.id.btn_ensure).performClick();
        host.waitFor(QuoteInputActivity2.class, 5000);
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
        return host.waitFor(QuoteInputActivity2.class, 5000);
    }

    /** 影像资料 → 批量添加: the two gallery photos, typed 行驶证 and 身份证, saved into the picker. */
    private InsLabelImgPicker pickTwoPhotos(QuoteInputActivity2 input) {
        InsLabelImgPicker label = input.getInsureProcess().mQuoteInputFragment.getImgPicker();
        label.findViewById(R.id.l_ins_row).performClick();
        ImageMultiPickerMainActivity picker = host.waitFor(ImageMultiPickerMainActivity.class, 5000);
        host.run(300);
        picker.findViewById(R.id.muti_btn).performClick();
        SelectImgActivity gallery = host.waitFor(SelectImgActivity.class, 5000);
        ListView albums = (ListView) gallery.findViewById(R.id.list_view);
        assertEquals("Camera", ((TextView) albums.getChildAt(0).findViewById(R.id.album_name)).getText().toString());
        shadowOf(albums).performItemClick(0);
        GridView photos = (GridView) gallery.findViewById(R.id.grid_view);
        host.run(300);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        gallery.findViewById(R.id.ok_button).performClick();
        host.run(300);
        ListView types = (ListView) gallery.findViewById(R.id.list_view_select_type);
        for (int i = 0; i < 2; i++) {
            types.getChildAt(i).findViewById(R.id.spinner_type).performClick();
            shadowOf(latestAlert()).clickOnItem(i + 1);
        }
        gallery.findViewById(R.id.btn_sure).performClick();
        host.waitFor(ImageMultiPickerMainActivity.class, 5000);
        picker.findViewById(R.id.save_btn).performClick();
        host.waitFor(QuoteInputActivity2.class, 5000);
        return label;
    }

    @Test
    public void pickedPhotosAreUploadedWithTheQuoteAndComeBack() throws Exception {
        QuoteInputActivity2 input = quoteInput();
        assertEquals("2张", pickTwoPhotos(input).getValue());
        input.findViewById(R.id.btn_next).performClick();
        host.until("the photos saved", 30000, () -> cloud.albums.size() == 1);

        String multiQuoteId = cloud.albums.keySet().iterator().next();
        JSONArray images = cloud.albums.get(multiQuoteId).getJSONArray("IMAGELIST");
        assertEquals("DRIVINGLICENSE1", images.getJSONObject(0).getString("KEY"));
        assertEquals("IDCARD1", images.getJSONObject(1).getString("KEY"));
        String url = images.getJSONObject(1).getString("URL");
        assertTrue(url, url.startsWith(server.url("/cos/bucket/zzb/A100001/" + multiQuoteId + "/IDCARD1_")));
        assertTrue(cloud.files.get(url.substring(server.url("/cos").length())).length > 0);
        assertEquals(4, cloud.files.size());

        // 更多 → 修改 reopens the quote's input, which shows the photos from the cloud
        host.until("the quote result", 30000, () -> host.top() instanceof QuoteResultActivity);
        host.top().findViewById(R.id.btn_much_feature).performClick();
        shadowOf(latestAlert()).clickOnItem(3);
        MultiModifyInfoActivity modify = host.waitFor(MultiModifyInfoActivity.class, 10000);
        InsLabelImgPicker again = (InsLabelImgPicker) modify.findViewById(R.id.ins_label_image_info);
        host.until("the photos shown", 10000, () -> "2张".equals(again.getValue()));
        assertEquals(url, again.getSelectedImagesArray().getJSONObject(1).getString("path"));
    }

    @Test
    public void failedSignatureStopsTheUpload() throws Exception {
        server.command("COS/GetSign", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) {
                return StandInServer.error(500, "签名服务暂不可用");
            }
        });
        QuoteInputActivity2 input = quoteInput();
        pickTwoPhotos(input);
        input.findViewById(R.id.btn_next).performClick();
        host.until("the refusal", 30000, () -> "签名校验失败".equals(dialogMessage()));
        host.run(500);
        assertTrue(cloud.files.isEmpty());
        assertTrue(cloud.albums.isEmpty());
        for (Msm sent : server.received) {
            assertFalse(sent.toString(), "MULTIQUOTES/Binding".equals(sent.module + "/" + sent.id));
        }
    }

    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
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
