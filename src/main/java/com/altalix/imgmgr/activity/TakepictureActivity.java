/*
 * A capture screen that lets the user take a photo through a preview fragment or pick one from the
 * gallery, shows it on the flipper's preview face, and hands the chosen file path back to the
 * caller. onCreate runs initViews and then initValues, which reads the intent extras and tells the
 * fragment where to write the photo. A capture starts with stopPreview(mHandler), and the fragment
 * reports the outcome to mHandler as a message. mRet and mPath are shared by the capture, gallery
 * and confirm paths, and the confirm button returns both through setResult.
 */
package com.altalix.imgmgr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altalix.camera.PreviewFragment;
import com.altalix.imgmgr.R;
import com.altalix.imgmgr.util.ImgIOHelper;
import com.altalix.zzb.ZZBBaseActivity;

/**
 * 拍照界面
 */
public class TakepictureActivity extends ZZBBaseActivity {
    public static String TAG = TakepictureActivity.class.getName();
    /**
     * Child indexes of vf_takepicture: 0 is the live camera face and 1 is the face that shows the
     * captured or picked image.
     */
    public static int PICTURE_TAKE_FACE = 0;
    public static int PICTURE_PREVIEW_FACE = 1;

    /**
     * Looked up by id in initViews; it must be set before initValues calls initValue on it.
     */
    PreviewFragment mPreviewFragment;
    /**
     * Used twice: as the key for the requested output file in the incoming intent, and as the key
     * for the chosen path in the returned result.
     */
    public static final String EXTRA_OUT_PHOTO_PATH = "OUT_PHOTO_PATH";
    public static final String EXTRA_INIT_VIEWER_PATH = "path";
    public static String EXTRA_DISPLAY_NAME = "displayname";

    /**
     * Path of the image currently shown; initPicture updates it and the confirm button returns it.
     */
    String mPath;
    /**
     * Camera destination, fixed in initValues; unlike mPath, a gallery pick never changes it.
     */
    String mOutPath;
    ViewGroup ll_image_preview;
    Button btn_re_preview;
    Button btn_sure_preview;
    ViewFlipper vf_takepicture;
    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int REQUEST_SELECT_CDDE = 2;
    /**
     * Result code passed to setResult on confirm; it starts as RESULT_CANCELED and becomes
     * RESULT_OK after a capture message or a successful gallery pick.
     */
    private int mRet;
    TextView take_top_picture_tv, viewer_top_picture_tv;
    Button take_picture, cancel_button, album_button;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only the capture message is handled, and any other what is ignored.
            if (msg.what == PreviewFragment.MSG_TAKE_PICTURE) {
                mRet = Activity.RESULT_OK;
                String retObj = (String) msg.obj;
                // A null obj or the string "ERROR" marks a failed capture, and the screen stays on
                // the camera face.
                if (retObj == null || (retObj != null && retObj.equals("ERROR"))) {
                    showToast("拍照失败了");
                } else {
                    // mOutPath is the output path handed to the preview fragment in initValues, so
                    // the captured photo is expected at that file when message 100 arrives.
                    initPicture(mOutPath);
                    vf_takepicture.setDisplayedChild(PICTURE_PREVIEW_FACE);
                }
            }
        }
    };
    /**
     * JPEG quality handed to the preview fragment together with the output path.
     */
    public static int PHOTO_QUALITY_NUM = 99;

    /**
     * 拍照界面
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_take_picture);

        // initViews must come first because initValues uses the flipper, both title views and the
        // fragment.
        initViews();
        initValues();
    }

    private void initViews() {
        mPreviewFragment = (PreviewFragment) getFragmentManager()
                .findFragmentById(R.id.fg_preview_fragment);
        vf_takepicture = (ViewFlipper) findViewById(R.id.vf_takepicture);
        ll_image_preview = (ViewGroup) findViewById(R.id.ll_image_preview);

        take_picture = (Button) findViewById(R.id.btn_take_picture);
        take_picture.setOnClickListener(btnListener);
        cancel_button = (Button) findViewById(R.id.btn_cancel_button);
        cancel_button.setOnClickListener(btnListener);
        album_button = (Button) findViewById(R.id.btn_album_button);
        album_button.setOnClickListener(btnListener);
        btn_re_preview = (Button) findViewById(R.id.btn_re_preview);
        btn_re_preview.setOnClickListener(btnListener);
        btn_sure_preview = (Button) findViewById(R.id.btn_sure_preview);
        btn_sure_preview.setOnClickListener(btnListener);

        take_top_picture_tv = (TextView) findViewById(R.id.take_top_picture_tv);
        viewer_top_picture_tv = (TextView) findViewById(R.id.viewer_top_picture_tv);
    }

    View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // All five buttons share this listener, which dispatches on the view id.
            if (v.getId() == R.id.btn_take_picture) // 拍照
            {
                onTakePicClick();
            } else if (v.getId() == R.id.btn_cancel_button) // 取消
            {
                finish();
            } else if (v.getId() == R.id.btn_album_button) // 打开相册
            {
                doSelect();
            } else if (v.getId() == R.id.btn_re_preview) // 重新预览
            {
                // A retake restarts the preview and flips back, but mPath keeps the previous image
                // until the next capture or pick.
                mPreviewFragment.startPreview();
                vf_takepicture.setDisplayedChild(PICTURE_TAKE_FACE);
            } else if (v.getId() == R.id.btn_sure_preview) // 确定
            {
                onTahePicSureClick();
            }
        }
    };

    /**
     * 点选择确定
     */
    private void onTahePicSureClick() {
        // If nothing was captured or picked, mRet is still RESULT_CANCELED, yet the path extra is
        // included anyway.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_OUT_PHOTO_PATH, mPath);
        setResult(mRet, intent);
        finish();

    }

    /**
     * 拍照事件发生
     */
    private void onTakePicClick() {

        // Capture is refused with a toast unless external storage reports MEDIA_MOUNTED.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            showToast("SD卡状态不正常，无法拍照");
            return;
        } else {
            // The result is not returned here; it arrives later through mHandler.
            mPreviewFragment.stopPreview(mHandler);
        }
    }

    /**
     * 初始化值
     */
    private void initValues() {
        mRet = Activity.RESULT_CANCELED;
        String path = getIntent().getStringExtra(EXTRA_INIT_VIEWER_PATH);
        // A null or empty extra skips the preview and leaves the camera face showing.
        if (path != null && path.length() > 0) {
            initPicture(path);
            vf_takepicture.setDisplayedChild(PICTURE_PREVIEW_FACE);
        }
        String displayname = getIntent().getStringExtra(EXTRA_DISPLAY_NAME);
        if (displayname != null && displayname.length() > 0) {
            take_top_picture_tv.setText(displayname);
            viewer_top_picture_tv.setText(displayname);
        }

        // initPicture above already set mPath to the viewer path, but this line replaces it with
        // the output-path extra, so confirming straight away returns the output path.
        mPath = getIntent().getStringExtra(EXTRA_OUT_PHOTO_PATH);
        mOutPath = mPath;
        mPreviewFragment.initValue(mPath, PHOTO_QUALITY_NUM);

    }

    /**
     * 初始化预览图片
     */
    public void initPicture(String path) {
        ImageView iv_preview = (ImageView) findViewById(R.id.iv_preview);
        Bitmap bmpDefaultPic;
        // Decodes at full size; if the file cannot be decoded the bitmap is null and the ImageView
        // is cleared, while mPath is still updated.
        bmpDefaultPic = BitmapFactory.decodeFile(path, null);
        mPath = path;
        iv_preview.setImageBitmap(bmpDefaultPic);
    }

    @Override
    public void onBackPressed() {
        // Back reports cancelled: no photo path is handed back.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 从相册选取照片
     */
    private void doSelect() {
        // ACTION_GET_CONTENT with an image MIME filter lets any gallery or file picker answer.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        startActivityForResult(intent, REQUEST_SELECT_CDDE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks and other request codes fall through with no effect.
        if (resultCode == RESULT_OK
                && requestCode == REQUEST_SELECT_CDDE) {

            if (data != null && data.getData() != null) {

                Uri uri = data.getData();

                // The content Uri is turned into a file path, because initPicture decodes from a
                // path; an empty result shows a toast and keeps the current state.
                String path = ImgIOHelper.getPath2(this, uri);
                if (TextUtils.isEmpty(path))
                    showToast("获取图片失败!");
                else {
                    initPicture(path);
                    mRet = Activity.RESULT_OK;
                    vf_takepicture.setDisplayedChild(PICTURE_PREVIEW_FACE);
                }
            } else {
                // The result is set to cancelled, but the activity stays open for another try.
                setResult(RESULT_CANCELED);
                showToast("拍照失败，请重新尝试拍摄！");
            }
        }
    }

    /**
     * 根据Uri查询文件路径
     */
    public String getPath(Uri uri) {
        // Reads the MediaStore DATA column from the first row of the query; it returns null when
        // the cursor is null.
        String path = null;
        String[] projection = {
                android.provider.MediaStore.Images.Media.DATA
        };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }

        return path;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the change; the screen state lives in fields.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, " == onConfigurationChanged");
    }

}
