package com.altalix.imgmgr.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 相册缩略图及大图的加载。Local paths and http urls are handed to the application's
 * universal-image-loader (initialised in ExhiHallApplication).
 */
public class ImageManager2 {

    private static ImageManager2 sInstance;

    public DiskCache mDiskCache;

    private ImageLoader mImageLoader;

    private ImageManager2() {
        mImageLoader = ImageLoader.getInstance();
        mDiskCache = new DiskCache();
    }

    /**
     * The context is neither used nor kept.
     */
    public static ImageManager2 from(Context context) {
        if (sInstance == null) {
            sInstance = new ImageManager2();
        }
        return sInstance;
    }

    /**
     * defaultResId is shown while loading and when the url is empty or fails; -1 shows none.
     */
    public void displayImage(ImageView imageView, String url, int defaultResId) {
        displayImage(imageView, url, defaultResId, 0, 0);
    }

    /**
     * As above, decoded to about width x height pixels when both are given.
     */
    public void displayImage(ImageView imageView, String url, int defaultResId, int width, int height) {
        // New options are built on every call from the arguments given.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
        // Both 0 and -1 leave the view without any placeholder.
        if (defaultResId > 0) {
            builder.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
                    .showImageOnFail(defaultResId);
        }
        String uri = url;
        if (url != null && url.startsWith("/")) {
            uri = "file://" + url;
        }
        ImageSize size = null;
        // Unless both sizes are positive, size stays null and the loader picks the size.
        if (width > 0 && height > 0) {
            size = new ImageSize(width, height);
        }
        mImageLoader.displayImage(uri, new ImageViewAware(imageView), builder.build(), size, null, null);
    }

    /**
     * The loader's disk cache of downloaded images.
     */
    public static class DiskCache {

        public void clearCache() {
            // This clears the shared loader's whole disk cache, not only images shown through this
            // class.
            ImageLoader.getInstance().clearDiskCache();
        }
    }
}
