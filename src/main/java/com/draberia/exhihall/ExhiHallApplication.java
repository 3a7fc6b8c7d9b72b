/*
 * Sets up app-wide services at startup: LeakCanary, a log line with the package signature,
 * ZZBConfig.getInstance with this context, analytics debug mode taken from BuildConfig.DEBUG, and
 * the shared Universal Image Loader. The image loader setup is a static method, so other code can
 * call it with any Context. A static helper builds a JSON string of device identifiers, and an
 * instance method opens the private preference file com.draberia.aep.
 */
package com.draberia.exhihall;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.draberia.util.PackageTools;
import com.altalix.zzb.ZZBConfig;
import com.draberia.base.AEPApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ExhiHallApplication extends AEPApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);


        String signed = PackageTools.getSignature(this);
        Log.d(TAG, "ExhiHallApplication is onCreate......" + signed);

        ZZBConfig.getInstance(this);
        MobclickAgent.setDebugMode(BuildConfig.DEBUG);

        initImageLoader(getApplicationContext());

    }

    public static void initImageLoader(Context context) {
        // Every image shows the same thumbnail drawable while loading, for an empty URI and on
        // failure, and is cached both in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_thumbnail_default)
                .showImageForEmptyUri(R.drawable.img_thumbnail_default)
                .showImageOnFail(R.drawable.img_thumbnail_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565) //设置为RGB565比起默认的ARGB_8888要省一半内存
                .build();
        // Limits are a 15 MB memory cache and a 50 MB disk cache with MD5-hashed file names, on
        // six threads at NORM_PRIORITY - 2 (5 - 2 = 3); LIFO order fetches the most recently
        // requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheSize(15 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(6)
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);

    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo(Context context) {
        // The device_id falls back in three steps: the telephony device id, then the Wi-Fi MAC,
        // then Settings.Secure.ANDROID_ID. For example, a device with no telephony id and MAC m
        // reports device_id m. Any exception is printed, and the method then returns null.
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            // The org.json put removes the key when the value is null, so a null MAC leaves no mac
            // entry.
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private final static String TAG = ExhiHallApplication.class.getName();


    /**
     * If the lookup of the package context throws NameNotFoundException, appContext stays null and
     * the return line throws NullPointerException.
     */
    public SharedPreferences getAEPSharedPreferences() {
        Context appContext = null;
        try {
            appContext = this.createPackageContext(getPackageName(),
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appContext.getSharedPreferences("com.draberia.aep", Context.MODE_PRIVATE);
    }
}
