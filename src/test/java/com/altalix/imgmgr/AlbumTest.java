/*
 * Robolectric tests that drive the image manager's album screens through the UI and check what the
 * album server received. The helpers chain: openAlbums returns the album list, newAlbum fills
 * photo slots through TakepictureActivity, create names and saves the album and returns to the
 * list, and pending reads the count of photos still waiting for upload from the local database.
 * Each step waits for the next activity with host.waitFor, so the clicks must come in this order.
 */
package com.altalix.imgmgr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.altalix.imgmgr.activity.DocImageActivity;
import com.altalix.imgmgr.activity.GalleryAlbumActivity;
import com.altalix.imgmgr.activity.ImageMgrActivity;
import com.altalix.imgmgr.activity.TakepictureActivity;
import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.db.AlbumOrderSQLiteHelper;
import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.model.PhotoModel;
import com.draberia.aep.zhanye.quoteInput.QuoteInputActivity2;
import com.draberia.exhihall.AppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.android.StandInCamera;
import standin.server.AlbumServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Albums of the image manager, photos from the camera, synced to the album server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends AppTest {
    /**
     * Server part holding the albums it received by id and the uploaded files, keyed as album id,
     * a slash and the image key.
     */
    private AlbumServer albums;

    @Before
    public void sdCard() {
        // Looked up from the test server before each test.
        albums = server.part(AlbumServer.class);
    }

    private ImageMgrActivity openAlbums(Activity tabs) {
        // The home tab that opens the album list; the short run afterwards lets the list fill its
        // rows before callers read them.
        tabs.findViewById(R.id.ll_my_img).performClick();
        ImageMgrActivity list = host.waitFor(ImageMgrActivity.class, 5000);
        host.run(500);
        return list;
    }

    private View photoRow(DocImageActivity album, int index) {
        // Photo slots are the children of ll_imag_list, in slot order.
        return ((ViewGroup) album.findViewById(R.id.ll_imag_list)).getChildAt(index);
    }

    /** From the album list: the create row, then a photo from the camera for each of the first rows. */
    private DocImageActivity newAlbum(ImageMgrActivity list, int photos) {
        ListView rows = (ListView) list.findViewById(R.id.list_image_mgr);
        // Row 0 of the album list is the create-album row, so clicking it opens an empty album
        // screen.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        DocImageActivity album = host.waitFor(DocImageActivity.class, 5000);
        assertFalse(album.findViewById(R.id.iv_mark_relation).isShown());
        for (int i = 0; i < photos; i++) {
            // Each slot opens the camera; taking and confirming the picture returns to the same
            // album screen, so slot i is filled before slot i+1 is clicked.
            photoRow(album, i).performClick();
            TakepictureActivity camera = host.waitFor(TakepictureActivity.class, 5000);
            camera.findViewById(R.id.btn_take_picture).performClick();
            // One host step lets the capture finish before the preview's confirm button is
            // clicked.
            host.step();
            camera.findViewById(R.id.btn_sure_preview).performClick();
            host.waitFor(DocImageActivity.class, 5000);
        }
        return album;
    }

    /** 创建 with the album's name: back on the album list. */
    private ImageMgrActivity create(DocImageActivity album, String name) {
        // The right header button asks for the name in an alert whose view is the EditText; its
        // positive button saves.
        album.findViewById(R.id.btn_right_button).performClick();
        ((EditText) shadowOf(latestAlert()).getView()).setText(name);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving starts the sync as well, hence the longer 10-second wait.
        return host.waitFor(ImageMgrActivity.class, 10000);
    }

    private String pending() {
        // The tip text from the local task table, e.g. "(待上传照片0个)" when nothing waits.
        return new AlbumOrderSQLiteHelper(app).getRemainderTaskCountTips();
    }

    /** The row's 拍照 screen → 相册: the gallery (here: the test) hands back the photo's content uri. */
    private void pickFromGallery(DocImageActivity album, int index, File photo) {
        photoRow(album, index).performClick();
        TakepictureActivity camera = host.waitFor(TakepictureActivity.class, 5000);
        camera.findViewById(R.id.btn_album_button).performClick();
        host.step();
        // The most recent intent sent to other apps must be the gallery pick.
        Intent pick = host.toOtherApps.get(host.toOtherApps.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The media provider's scan_file call registers the file; its returned bundle carries the
        // content uri under EXTRA_STREAM, which goes back to the camera screen as the pick's
        // result.
        Uri uri = app.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", photo.getPath(), null)
                .getParcelable(Intent.EXTRA_STREAM);
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        camera.findViewById(R.id.btn_sure_preview).performClick();
        host.waitFor(DocImageActivity.class, 5000);
    }

    /** A photo's colour (each is of one colour), as the app re-encodes it for the upload. */
    private static int colour(byte[] jpeg) {
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Keeping only the top two bits of each channel drops the alpha and the low bits that JPEG
        // re-encoding shifts; e.g. a centre pixel 0xFF7F3A10 becomes 0x400000.
        return photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2) & 0xC0C0C0;
    }

    /**
     * Two camera photos fill slots 0 and 1 and a gallery photo fills slot 2; after saving, the
     * server must hold three files and list the images in slot order.
     */
    @Test
    public void albumIsSyncedReopenedEditedAndInsured() throws Exception {
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        StandInCamera.photo(new File(gallery, "IMG_0001.jpg"));
        StandInCamera.photo(new File(gallery, "IMG_0002.jpg"));
        DocImageActivity created = newAlbum(openAlbums(login()), 2);
        pickFromGallery(created, 2, new File(gallery, "IMG_0002.jpg"));
        ImageMgrActivity list = create(created, "粤A12345 张三");
        // The upload runs after the list reappears, so the test polls until all three files
        // arrive.
        host.until("the photos on the server", 20000, () -> albums.files.size() == 3);
        host.run(500);

        JSONObject stored = albums.albums.values().iterator().next();
        assertEquals("粤A12345 张三", stored.getString("ALBUMNAME"));
        // Slot 0's photo is stored as DRIVINGLICENSE1 and slot 1's as IDCARD1.
        assertEquals("DRIVINGLICENSE1", stored.getJSONArray("IMAGELIST").getJSONObject(0).getString("IMAGEKEY"));
        assertEquals("IDCARD1", stored.getJSONArray("IMAGELIST").getJSONObject(1).getString("IMAGEKEY"));
        assertTrue(albums.files.get(stored.getString("ALBUMID") + "/IDCARD1").length > 0);
        String picked = stored.getJSONArray("IMAGELIST").getJSONObject(2).getString("IMAGEKEY");
        // The gallery photo is compared by colour, since the uploaded bytes are a re-encoding of
        // the original file.
        assertEquals(colour(Files.readAllBytes(new File(gallery, "IMG_0002.jpg").toPath())),
                colour(albums.files.get(stored.getString("ALBUMID") + "/" + picked)));
        assertEquals("(待上传照片0个)", pending());

        // Row 1 is the new album, just below the create row.
        View albumRow = ((ListView) list.findViewById(R.id.list_image_mgr)).getChildAt(1);
        assertEquals("粤A12345 张三", ((TextView) albumRow.findViewById(R.id.tv_album_name)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.tv_progress).getVisibility());

        albumRow.findViewById(R.id.btn_left_button).performClick();
        DocImageActivity album = host.waitFor(DocImageActivity.class, 5000);
        host.run(1000);
        // Filled slots 0 and 2 show the green arrow; empty slot 3 does not.
        assertEquals(View.VISIBLE, photoRow(album, 0).findViewById(R.id.img_arrow_green).getVisibility());
        assertEquals(View.VISIBLE, photoRow(album, 2).findViewById(R.id.img_arrow_green).getVisibility());
        assertEquals(View.INVISIBLE, photoRow(album, 3).findViewById(R.id.img_arrow_green).getVisibility());

        photoRow(album, 1).findViewById(R.id.img_album_thumbnail).performClick();
        GalleryAlbumActivity photos = host.waitFor(GalleryAlbumActivity.class, 5000);
        // Opening the thumbnail of slot 1 starts the pager at that photo.
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.pager_photos)).getCurrentItem());
        photos.onBackPressed();
        host.waitFor(DocImageActivity.class, 5000);

        // long press → 删除照片 → 保存: the sync deletes that photo on the server, the others stay
        photoRow(album, 0).performLongClick();
        // Item 0 of the long-press menu deletes the photo; the save below syncs the deletion.
        shadowOf(latestAlert()).clickOnItem(0);
        album.findViewById(R.id.btn_right_button).performClick();
        host.waitFor(ImageMgrActivity.class, 10000);
        host.until("the photo deleted", 20000, () -> albums.files.size() == 2);
        // The test expects the server to update the stored album in place: the same object now
        // lists two photos, with IDCARD1 first.
        assertEquals("IDCARD1", stored.getJSONArray("IMAGELIST").getJSONObject(0).getString("IMAGEKEY"));
        assertEquals(2, stored.getJSONArray("IMAGELIST").length());

        ((ListView) list.findViewById(R.id.list_image_mgr)).getChildAt(1).findViewById(R.id.btn_left_button).performClick();
        album = host.waitFor(DocImageActivity.class, 5000);
        album.findViewById(R.id.btn_create_insure).performClick();
        QuoteInputActivity2 quote = host.waitFor(QuoteInputActivity2.class, 5000);
        // The insure button passes the saved album's id on to the quote screen.
        assertEquals(stored.getString("ALBUMID"), quote.getIntent().getStringExtra(DocImageActivity.EXTRA_ALBUMD_ID));
    }

    @Test
    public void loadMoreAddsTheNextAlbumsToTheList() {
        // twelve albums the agent made earlier
        AlbumDBAdapter db = AlbumDBAdapter.getDBAdapterInstance(app);
        // Twelve albums, ALB10 to ALB21, created at seconds 10 to 21, so ALB10 is the oldest.
        for (int i = 10; i < 22; i++) {
            AlbumVOModel album = new AlbumVOModel();
            album.setAlbumId("ALB" + i);
            album.setAlbumName("粤A000" + i);
            album.setUser(appCenter.eid);
            album.setCreateDate("2026-12-01 10:00:" + i);
            db.insertAlbumItem(album);
        }
        db.close();
        ListView rows = (ListView) openAlbums(login()).findViewById(R.id.list_image_mgr);
        // 12 rows: the create row, the first ten albums and a load-more row.
        assertEquals(12, rows.getCount());
        rows.setSelection(11);
        host.run(100);
        View more = rows.getChildAt(rows.getChildCount() - 1);
        // The load-more row is recognised by its tag, -2.
        assertEquals(-2, more.getTag());
        rows.performItemClick(more, 11, 0);
        // Loading the rest leaves 13 rows: the create row and all twelve albums, with no load-more
        // row.
        host.until("all twelve albums", 5000, () -> rows.getCount() == 13);
        rows.setSelection(12);
        host.run(100);
        View oldest = rows.getChildAt(rows.getChildCount() - 1);
        // The oldest album, ALB10, ends the list.
        assertEquals("粤A00010", ((TextView) oldest.findViewById(R.id.tv_album_name)).getText().toString());
    }

    /**
     * An album whose slot 0 file is gone and whose first upload fails keeps one photo pending
     * until a later sync sends it.
     */
    @Test
    public void photoWithoutFileIsRefusedAndFailedUploadStaysPending() throws Exception {
        DocImageActivity album = newAlbum(openAlbums(login()), 2);
        // 去投保 on an album not yet created only tells so
        album.findViewById(R.id.btn_create_insure).performClick();
        // Before the album is saved, the insure button only shows a toast.
        assertEquals("相册尚未保存", ShadowToast.getTextOfLatestToast());
        // Each row's tag is its PhotoModel; deleting its image file leaves slot 0 without a photo
        // to send.
        new File(((PhotoModel) photoRow(album, 0).getTag()).getImageUrl()).delete();
        // The next uploadPhoto call fails, so slot 1's photo stays pending.
        albums.failNext("uploadPhoto");
        ImageMgrActivity list = create(album, "粤B54321 李四");
        TextView progress = (TextView) list.findViewById(R.id.tv_progress);
        host.until("the failure shown", 20000, () -> progress.getText().toString().equals("同步影像失败了......"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // One photo waits: slot 1's, whose upload failed; the album itself already reached the
        // server, but no file did.
        assertEquals("(待上传照片1个)", pending());
        assertTrue(albums.files.isEmpty());
        String albumId = albums.albums.keySet().iterator().next();

        // the next sync (here: another album created) sends the pending photo
        create(newAlbum(list, 0), "粤B00000");
        host.until("the pending photo uploaded", 20000, () -> albums.files.size() == 1);
        // The pending photo lands in the first album as IDCARD1.
        assertEquals("IDCARD1", albums.albums.get(albumId).getJSONArray("IMAGELIST").getJSONObject(0).getString("IMAGEKEY"));
    }
}
