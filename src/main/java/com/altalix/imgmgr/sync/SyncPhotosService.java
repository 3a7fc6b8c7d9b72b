/*
 * Runs album photo sync work as a started Android service. onCreate builds the config helpers, a
 * 3-thread pool and the SQLite helper for sync orders. Each start stores the intent's state extra
 * and then scans every stored order in one pass. Orders are sent on by album type, and type 0 goes
 * to the upload path, which builds a remote directory from config values and reads the local file
 * from the order's JSON value. The JSON helpers, the order check, progress broadcasts and the
 * Wi-Fi test are separate public or private helpers.
 */
package com.altalix.imgmgr.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.altalix.cos.CosFileUtils;
import com.altalix.imgmgr.db.AlbumOrderSQLiteHelper;
import com.altalix.imgmgr.model.AlbumSyncTask;
import com.altalix.zzb.ZZBConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SyncPhotosService extends Service {
    private static final String TAG = "SyncPhotosInfoService";

    /**
     * State codes that sendBroadcast puts under EXTRA_STATE so receivers can tell sync, upload,
     * download, stop, error and finish apart.
     */
    public static final int STATE_SYNC = 0;
    public static final int STATE_UPLOAD = 1;
    public static final int STATE_DOWNLOAD = 2;
    public static final int STATE_STOP = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_FINISH = 5;

    public static final String ACTION_UPDATE_PROGRESS = "com.draberia.action.UpdateProgress";
    public static final String ACTION_STOP_SYNC = "com.draberia.action.StopSync";
    public static final String ACTION_DO_SYNC = "com.draberia.action.DoSyncAlbum";

    public static final String EXTRA_PROGRESS = "ProgressText";
    public static final String EXTRA_STATE = "State";

    public static final int MAX_ERROR_COUNT = 5;

    private ConnectivityManager mConnMan;

    private AlbumSyncTask mCurAlbumOder;

    /**
     * Holds the "state" int extra of the latest start intent; it stays -1 until a non-null intent
     * brings one, and a start without the extra resets it to -1.
     */
    private int mState = -1;

    /**
     * Starts the service with an intent that carries only the ACTION_DO_SYNC action; each
     * delivered start runs onStart, which rescans the whole order table.
     */
    public static void notifyDataChanged(Context context) {
        Intent it = new Intent(SyncPhotosService.ACTION_DO_SYNC);
        context.startService(it);
    }

    AlbumOrderSQLiteHelper mAlbumOrderSQLiteHelper;

    CosFileUtils mCosUtils;

    ExecutorService mExecutorService;
    List<String> mUploadPath;

    @Override
    public void onCreate() {
        Log.w(TAG, "@@##onCreate!");

        // The null checks make each helper get created only once per service instance, even if
        // onCreate were called again.
        if (mCosUtils == null) {
            mCosUtils = new CosFileUtils(this);
        }

        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(3);
        }
        if (mAlbumOrderSQLiteHelper == null) {
            mAlbumOrderSQLiteHelper = new AlbumOrderSQLiteHelper(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (intent != null) {
            // Starts with a null intent leave mState as it was but still rescan the orders.
            mState = intent.getIntExtra("state", -1);
        }
        // getOrderTask runs right here on the thread that delivers onStart, so the database read
        // and the order dispatch finish before the start callback returns; onStartCommand reaches
        // this through its super call.
        this.getOrderTask();

        Log.w(TAG, "@@##onStart!");
    }

    private void getOrderTask() {
        // Needs mAlbumOrderSQLiteHelper from onCreate, and a non-null list, because size() is
        // called on it directly.
        ArrayList<AlbumSyncTask> orderList = mAlbumOrderSQLiteHelper.getAlbumOrders();
        Log.w(TAG, "@@##getOrderTask:" + orderList.size());
        // Orders are handled in list order, one after another; an empty table only logs a count of
        // 0.
        for (int i = 0; i < orderList.size(); i++) {
            AlbumSyncTask task = orderList.get(i);
            updateOrder(task);
        }
    }
    /**
     *根据工单类型 执行相应操作
     *@param albumOrder
     */
    private void updateOrder(AlbumSyncTask albumOrder) {
        // Null orders are skipped; type 0 uploads, type 4 only logs, and every other type is
        // ignored.
        if (null != albumOrder) {
        	//上传
            if (albumOrder.get_albumType() == 0) {
                Log.d(TAG, "@@##updateorder上传照片");
                uploadPhoto(albumOrder);
            } else if (albumOrder.get_albumType() == 4) {
                Log.d(TAG, "@@##updateorder删除照片");
            }
        }
    }

    private void uploadPhoto(AlbumSyncTask task) {

        String dir = "";
        String platform = ZZBConfig.getInstance().get("platform");
        String JOBID = ZZBConfig.getInstance().get("jobId");
        // The remote directory is "/platform/jobId/albumId"; for example platform "a", jobId "7"
        // and album "12" give "/a/7/12". A missing config value shows up in the path as the text
        // "null".
        dir = "/" + platform + "/" + JOBID + "/" + task.get_albumId();

        // Reads the FILE entry out of the order's JSON value; a malformed value gives null rather
        // than an exception.
        getUploadFile(task.get_value());

        dir = "" + dir;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    // 取消此次同步工单
    public int cancelOrder(AlbumSyncTask albumOrder) {
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
    }

    public void sendBroadcast(int state, String progressText) {
        // A null or empty progressText sends nothing; otherwise the intent carries both text and
        // state.
        if (progressText != null && progressText.length() > 0) {
            Intent intent = new Intent(ACTION_UPDATE_PROGRESS);
            intent.putExtra(EXTRA_PROGRESS, progressText);
            intent.putExtra(EXTRA_STATE, state);
            // This resolves to Context.sendBroadcast(Intent), not back to this (int, String)
            // overload.
            sendBroadcast(intent); 
        }
    }

    public String getUploadServer() {
        String value = null;
        ZZBConfig config = ZZBConfig.getInstance();

        value = config.getAlbumServer();
        return value;
    }

    public String getImageKey(String value) {
        String str = null;
        try {
            JSONObject jsonValue = new JSONObject(value);
            // getString throws when IMAGEKEY is absent; that exception is caught, so a missing
            // key, malformed JSON or a null value all return null.
            str = jsonValue.getString("IMAGEKEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public String getUploadFile(String value) {
        String str = null;
        try {
            JSONObject jsonValue = new JSONObject(value);
            // Same handling as getImageKey, but for the FILE entry.
            str = jsonValue.getString("FILE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 上传的图片信息是否合法
     * @param albumOrder
     * @return
     */
    private boolean uploadPhotoTaskIsOK(AlbumSyncTask albumOrder) {
        // True only when the id, logingNo and value are all non-empty, the value's JSON has
        // non-empty IMAGEKEY and FILE, and FILE names a path that exists; any exception, including
        // a null order, gives false.
        try {
            if ((null != albumOrder.get_id() && albumOrder.get_id().length() > 0)
                    && (null != albumOrder.get_logingNo() && albumOrder.get_logingNo().length() > 0)
                    && (null != albumOrder.get_value() && albumOrder.get_value().length() > 0)) {
                JSONObject info = new JSONObject(albumOrder.get_value());
                String IMAGEKEY = info.getString("IMAGEKEY");
                String FILE = info.getString("FILE");
                Log.d(TAG, "IMAGEKEY: " + IMAGEKEY + "  FILE:" + FILE);
                if (IMAGEKEY.length() > 0 && FILE.length() > 0) {
                    File file = new File(FILE);
                    if (file.exists()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean isWIFI() {
        boolean wifiConnected = false;
        // Asks the system for the connectivity service on each call rather than using a stored
        // manager.
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi; any other active type, such as mobile data, also
        // gives false.
        if (activeInfo != null) {
            int type = activeInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                wifiConnected = true;
            }
        }
        return wifiConnected;
    }
}
