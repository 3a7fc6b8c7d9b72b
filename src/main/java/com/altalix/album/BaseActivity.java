/*
 * Base for the album screens. onCreate builds the shared thumbnail display options and looks up
 * the header views. If a subclass calls super.onCreate before setting its layout, mRightBtn stays
 * null and the back view gets no listener. The back view, when present, goes to onBackPressed, and
 * setTitle writes only into a layout that has a title view.
 */
package com.altalix.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 相册组件界面的基类：图片加载器、缩略图显示参数及标题栏（返回 R.id.iv_back、标题 R.id.title、
 * 右侧按钮 R.id.btn_sure）。Subclasses set their layout before calling onCreate, so the header
 * views are found here.
 */
public abstract class BaseActivity extends Activity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected DisplayImageOptions image_display_options;

    protected Button mRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading, empty-uri and failure states all show the same default thumbnail. RGB_565 uses
        // two bytes per pixel instead of four, which halves the memory of cached thumbnails.
        image_display_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_thumbnail_default)
                .showImageForEmptyUri(R.drawable.img_thumbnail_default)
                .showImageOnFail(R.drawable.img_thumbnail_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Null when the layout has no btn_sure, so subclasses check it before use.
        mRightBtn = (Button) findViewById(R.id.btn_sure);
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Shows the title in the header's title view.
     */
    public void setTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
