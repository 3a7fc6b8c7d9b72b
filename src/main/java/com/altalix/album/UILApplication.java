/*
 * Configures the Universal Image Loader singleton once when the application process starts, so
 * every later ImageLoader.getInstance() call uses these settings. By default, images show the same
 * thumbnail drawable while loading, for an empty URI and on failure, and are cached both in memory
 * and on disk.
 */
package com.altalix.album;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class UILApplication extends Application {

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
    }

    /**
     * Static, so it can be called with any context; the application context is passed so the
     * loader does not hold an activity.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        DisplayImageOptions image_display_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_thumbnail_default)
                .showImageForEmptyUri(R.drawable.img_thumbnail_default)
                .showImageOnFail(R.drawable.img_thumbnail_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Decoded bitmaps are cached at up to 160x160, one size per URI, within 15 MB; in RGB_565
        // a 160x160 bitmap takes 160*160*2 = 51,200 bytes, so about 300 fit. Disk files are named
        // by the MD5 of the URI and capped at 50 MB. Six threads run below normal priority, and
        // LIFO order loads the most recently requested images, such as those just scrolled into
        // view, first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheExtraOptions(160, 160) // default = device screen
                // dimensions
                .memoryCacheSize(15 * 1024 * 1024) // 内存缓存大小 15M
                .diskCacheSize(50 * 1024 * 1024) // 磁盘缓存大小50 M
                .threadPoolSize(6)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .defaultDisplayImageOptions(image_display_options)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

}
