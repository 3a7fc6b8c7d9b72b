/*
 * Drives the quote wizard's image picker with two camera photos written to emulated external
 * storage, then checks what the server's cloud image part stored. phone() writes the photos and
 * captures that part in cloud before each test. pickTwoPhotos wraps pickPhotos, which goes through
 * picker, gallery, type choice and save, then waits for the wizard to return. The first test
 * submits, checks the stored album and files, reopens the quote from the result menu and replaces
 * one photo. The second test makes the signing command fail and checks that nothing reaches
 * storage and no binding request is sent.
 */
package com.altalix.album;

import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.quoteInput.QuoteInputActivity2;
import com.draberia.aep.zhanye.quoteResult.MultiModifyInfoActivity;
import com.draberia.aep.zhanye.quoteResult.QuoteResultActivity;
import com.draberia.aep.zhanye.quoteInput.QuoteWizardCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.android.StandInCamera;
import standin.server.CloudImageServer;
import standin.server.Msm;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos picked into the quote's template slots go to cloud storage under the multi-quote. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuotePhotosTest extends QuoteWizardCase {
    /**
     * Set in phone(); the assertions read albums keyed by the multi-quote id and files keyed by
     * the URL path after /cos.
     */
    private CloudImageServer cloud;

    @Before
    public void phone() throws Exception {
        // The files go under DCIM/Camera because pickPhotos expects the gallery's first album to
        // be named Camera.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        StandInCamera.photo(new File(camera, "IMG_0001.jpg"));
        StandInCamera.photo(new File(camera, "IMG_0002.jpg"));
        cloud = server.part(CloudImageServer.class);
    }

    /** 影像资料 → 批量添加: the two gallery photos, typed 行驶证 and 身份证, saved into the picker. */
    private InsLabelImgPicker pickTwoPhotos(QuoteInputActivity2 input) {
        // The picker is reached through the input fragment of the activity's insure process, so it
        // is the same view whose value the caller reads afterwards.
        InsLabelImgPicker label = input.getInsureProcess().mQuoteInputFragment.getImgPicker();
        pickPhotos(label, 2);
        // Waits until the wizard is on top again after the picker's save, so the label's value is
        // read only once the picks are applied.
        host.waitFor(QuoteInputActivity2.class, 5000);
        return label;
    }

    /** 影像资料 → 批量添加: the first count gallery photos, typed 行驶证, 身份证.. in turn, saved. */
    private void pickPhotos(InsLabelImgPicker label, int count) {
        label.findViewById(R.id.l_ins_row).performClick();
        // Clicking the label's row opens the multi-picker; the 300 ms run lets it settle before
        // its batch button is used.
        ImageMultiPickerMainActivity picker = host.waitFor(ImageMultiPickerMainActivity.class, 5000);
        host.run(300);
        picker.findViewById(R.id.muti_btn).performClick();
        SelectImgActivity gallery = host.waitFor(SelectImgActivity.class, 5000);
        ListView albums = (ListView) gallery.findViewById(R.id.list_view);
        assertEquals("Camera", ((TextView) albums.getChildAt(0).findViewById(R.id.album_name)).getText().toString());
        // Opens the first album (Camera), whose grid then lists its photos.
        shadowOf(albums).performItemClick(0);
        GridView photos = (GridView) gallery.findViewById(R.id.grid_view);
        host.run(300);
        // Selects the first count cells of the grid; with count 2 these are the two files written
        // in phone().
        for (int i = 0; i < count; i++) {
            photos.performItemClick(photos.getChildAt(i), i, i);
        }
        gallery.findViewById(R.id.ok_button).performClick();
        host.run(300);
        ListView types = (ListView) gallery.findViewById(R.id.list_view_select_type);
        // Each selected photo has its own type spinner, and photo i gets item i + 1 of the alert,
        // so item 0 is never chosen: with count 2, photo 0 gets item 1 and photo 1 gets item 2.
        for (int i = 0; i < count; i++) {
            types.getChildAt(i).findViewById(R.id.spinner_type).performClick();
            shadowOf(latestAlert()).clickOnItem(i + 1);
        }
        // btn_sure returns to the multi-picker, and only its save_btn then commits the picks to
        // the label.
        gallery.findViewById(R.id.btn_sure).performClick();
        host.waitFor(ImageMultiPickerMainActivity.class, 5000);
        picker.findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void pickedPhotosAreUploadedWithTheQuoteAndComeBack() throws Exception {
        QuoteInputActivity2 input = filledQuoteInput();
        // The label shows 2张 once both photos are attached.
        assertEquals("2张", pickTwoPhotos(input).getValue());
        input.findViewById(R.id.btn_next).performClick();
        // The upload starts after 下一步; polling until one album exists keeps the asserts below from
        // running before it is stored.
        host.until("the photos saved", 30000, () -> cloud.albums.size() == 1);

        // After the wait there is exactly one album, so its only key is the multi-quote id.
        String multiQuoteId = cloud.albums.keySet().iterator().next();
        JSONArray images = cloud.albums.get(multiQuoteId).getJSONArray("IMAGELIST");
        assertEquals("DRIVINGLICENSE1", images.getJSONObject(0).getString("KEY"));
        assertEquals("IDCARD1", images.getJSONObject(1).getString("KEY"));
        String url = images.getJSONObject(1).getString("URL");
        // The second image's URL is built from the bucket path, the fixed path segments, the
        // multi-quote id and its key IDCARD1 followed by an underscore.
        assertTrue(url, url.startsWith(server.url("/cos/bucket/zzb/A100001/" + multiQuoteId + "/IDCARD1_")));
        assertTrue(cloud.files.get(url.substring(server.url("/cos").length())).length > 0);
        // Four files are stored for the two photos picked.
        assertEquals(4, cloud.files.size());

        // 更多 → 修改 reopens the quote's input, which shows the photos from the cloud
        host.until("the quote result", 30000, () -> host.top() instanceof QuoteResultActivity);
        host.top().findViewById(R.id.btn_much_feature).performClick();
        shadowOf(latestAlert()).clickOnItem(3);
        MultiModifyInfoActivity modify = host.waitFor(MultiModifyInfoActivity.class, 10000);
        InsLabelImgPicker again = (InsLabelImgPicker) modify.findViewById(R.id.ins_label_image_info);
        // The modify screen fills the picker after it opens, so its value is polled until it reads
        // 2张 again.
        host.until("the photos shown", 10000, () -> "2张".equals(again.getValue()));
        // The image's path on the modify screen is the cloud URL itself, the same one stored
        // above.
        assertEquals(url, again.getSelectedImagesArray().getJSONObject(1).getString("path"));

        // a new 行驶证 in place of the first cloud photo, submitted: it is saved as a replacement
        JSONObject saved = cloud.albums.get(multiQuoteId);
        // Picks one gallery photo typed with the first type, the same type as the first stored
        // image.
        pickPhotos(again, 1);
        host.waitFor(MultiModifyInfoActivity.class, 5000);
        modify.findViewById(R.id.btn_submit).performClick();
        host.until("the photos saved again", 30000, () -> cloud.albums.get(multiQuoteId) != saved);
        JSONObject replaced = cloud.albums.get(multiQuoteId).getJSONArray("IMAGELIST").getJSONObject(0);
        assertEquals("DRIVINGLICENSE1", replaced.getString("KEY"));
        assertEquals("1", replaced.getString("ACTION"));
    }

    @Test
    public void failedSignatureStopsTheUpload() throws Exception {
        // Every COS/GetSign request in this test is answered with a server error 500, so the
        // upload gets no signature.
        server.command("COS/GetSign", new StandInServer.Command() {
            @Override
            public JSONObject run(Msm request) {
                return StandInServer.error(500, "签名服务暂不可用");
            }
        });
        QuoteInputActivity2 input = filledQuoteInput();
        pickTwoPhotos(input);
        input.findViewById(R.id.btn_next).performClick();
        host.until("the refusal", 30000, () -> "签名校验失败".equals(dialogMessage()));
        // The extra 500 ms gives any request that would still follow time to arrive before the
        // asserts.
        host.run(500);
        assertTrue(cloud.files.isEmpty());
        assertTrue(cloud.albums.isEmpty());
        // Each request in the server's log is checked, and none may be MULTIQUOTES/Binding.
        for (Msm sent : server.received) {
            assertFalse(sent.toString(), "MULTIQUOTES/Binding".equals(sent.module + "/" + sent.id));
        }
    }
}
