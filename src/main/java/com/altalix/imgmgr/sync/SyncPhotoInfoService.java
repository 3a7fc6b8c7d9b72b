/*
 * Runs the app's queue of album sync tasks as a started service. It takes one task at a time from
 * AlbumOrderSQLiteHelper and either uploads the photo file (type 0) or asks the album server to
 * delete it (type 4), broadcasting progress text as it goes. ACTION_DO_SYNC intents are handed
 * from the main thread to a private HandlerThread, which starts the chain through doSyncJob and
 * doNextJob. After that, each request's success callback calls doNextJob again, so the HTTP
 * callbacks, not a loop, move the queue forward. The flag mIsWorking, the failure counter
 * mErrorTimes and the progress text are shared between the handler thread and those callbacks, and
 * task rows get state codes 1, 2, 4, 5 or 6 along the way.
 */
package com.altalix.imgmgr.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.altalix.imgmgr.db.AlbumOrderSQLiteHelper;
import com.altalix.imgmgr.model.AlbumSyncTask;
import com.altalix.imgmgr.util.ImgIOHelper;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncHttpClient;
import com.draberia.async.RequestParams;
import com.draberia.implRespHandler.FileUploadMessageHandler;
import com.draberia.implRespHandler.JSONMessageHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片同步服务
 */
public class SyncPhotoInfoService extends Service {
    /**
     * Also passed as the request tag to every post call.
     */
    private static final String TAG = "SyncPhotosInfoService";
    /**
     * Broadcast action used by sendBroadcast(int, String); receivers read the EXTRA_PROGRESS text
     * and the EXTRA_STATE code, one of the STATE_ constants below.
     */
    public static final String ACTION_UPDATE_PROGRESS = "com.draberia.action.UpdateProgress";
    public static final String ACTION_STOP_SYNC = "com.draberia.action.StopSync";
    // 启动影像同步
    public static final String ACTION_DO_SYNC = "com.draberia.action.DoSyncAlbum";
    /**
     * 影像同步的状态
     */
    // 同步中
    public static final int STATE_UPLOADING = 0;
    // 上传问题
    public static final int STATE_ERROR = 1;
    // 同步完毕
    public static final int STATE_FINISH = 2;
    // 停止
    public static final int STATE_STOP = 3;

    public static final String EXTRA_PROGRESS = "ProgressText";
    public static final String EXTRA_STATE = "State";

    /**
     * The check is "greater than", so finishJob runs on the sixth failure in a row. The count is
     * reset by each successful request and by each new ACTION_DO_SYNC intent.
     */
    public static final int MAX_ERROR_COUNT = 5; // 同步影像的错误次数，连续超过此次数，则结束同步


    /**
     * Created lazily by getAsyncHttpClient and static, so every instance of this service in the
     * process shares one client.
     */
    private static AsyncHttpClient clientInstance;
    private ConnectivityManager mConnMan;
    /**
     * Assigned in onCreate, before any onStart can post to it.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;

    /**
     * Convenience entry point: starts or wakes the service with ACTION_DO_SYNC so that any pending
     * tasks get processed.
     */
    public static void notifyDataChanged(Context context) {
        Intent intent = new Intent(ACTION_DO_SYNC);
        intent.setClass(context, SyncPhotoInfoService.class);
        context.startService(intent);
    }

    /**
     * Remaining-task text from the helper, appended to the "uploading" broadcast; refreshed on
     * every doNextJob that finds work.
     */
    private String mProgressSize;
    private AlbumSyncTask mCurAlbumOder;

    /**
     * Built when the object is constructed, with the service itself as Context, and used for every
     * task read and state write.
     */
    AlbumOrderSQLiteHelper mAlbumOrderSQLiteHelper = new AlbumOrderSQLiteHelper(this);

    /**
     * Latest start id. stopSelf(int) stops the service only if this still matches the most recent
     * start request, so a newer intent keeps it alive.
     */
    private int mStartId;
    /**
     * Chooses what onStartCommand returns; it stays false unless setIntentRedelivery(true) is
     * called.
     */
    private boolean mRedelivery;

    private boolean mIsWorking = false;
    private int mErrorTimes;


    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    /**
     * Runs on the main thread. It only records the id and queues the intent, so slow work never
     * blocks the caller.
     */
    public void onStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mStartId = startId;

        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // With redelivery on, the system restarts the service with the last intent after a kill;
        // otherwise a killed service is not restarted.
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every onHandleIntent call runs in turn on this one thread, so two intents are never
        // handled at the same time.
        HandlerThread thread = new HandlerThread("IntentService[SyncPhotosInfoService]");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Ends the worker thread; any intents still queued there are dropped.
        mServiceLooper.quit();
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }

    /**
     * Intents with any other action are ignored.
     */
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onHandleIntent");
        if (action.equals(ACTION_DO_SYNC)) {
            // Each new sync request starts with a fresh count of consecutive failures.
            mErrorTimes = 0;
            doSyncJob();
        }
    }

    /**
     * Not synchronized; it is called from the handler thread and from the HTTP callbacks.
     */
    public AsyncHttpClient getAsyncHttpClient() {
        if (clientInstance == null) {
            clientInstance = new AsyncHttpClient();
        }
        return clientInstance;
    }

    private void doSyncJob() {
        // Guards against two chains of uploads running at once. The flag is set here and cleared
        // when the chain finishes or pauses.
        if (!mIsWorking) {
            mIsWorking = true;
            doNextJob();
        }
    }

    /**
     * Does nothing when the text is null or empty. The call inside goes to
     * Context.sendBroadcast(Intent), not back into this method.
     */
    public void sendBroadcast(int state, String progressText) {
        if (progressText != null && progressText.length() > 0) {
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_PROGRESS);

            intent.putExtra(EXTRA_PROGRESS, progressText);
            intent.putExtra(EXTRA_STATE, state);
            sendBroadcast(intent);
        }
    }

    /**
     * Asks the helper for the orders again on every step instead of keeping a list, so tasks added
     * during a sync are seen and the state written for the last task is taken into account.
     */
    private void doNextJob() {
        Log.d(TAG, "准备开始处理上传影像");
        // 获取同步影像 命令
        ArrayList<AlbumSyncTask> orderList = mAlbumOrderSQLiteHelper.getAlbumOrders();
        if (orderList.size() > 0) {
            mProgressSize = mAlbumOrderSQLiteHelper.getRemainderTaskCountTips();
            Log.d(TAG, "剩余任务数" + orderList.size());
            // 取出第一个
            mCurAlbumOder = orderList.get(0);
            // 进行同步
            updateOrder(mCurAlbumOder);
        } else {
            // An empty queue ends the chain: the flag is cleared and the service asks to stop.
            finishJob();
        }
    }

    /**
     * Does not clear mIsWorking itself; the caller at the missing-server branch clears it before
     * calling.
     */
    public void stopJob() {
        String text = "停止照片上传了......";
        sendBroadcast(STATE_STOP, text);
        Log.d(TAG, "停止上传任务");

        stopSelf(mStartId);
    }



    /**
     * The normal end of a chain. After this, a later ACTION_DO_SYNC can start a new chain.
     */
    public void finishJob() {
        mIsWorking = false;
        String text = "恭喜，照片已经上传完成了......";
        sendBroadcast(STATE_FINISH, text);
        Log.d(TAG, "没有新任务了,关闭");
        stopSelf(mStartId);
    }

    /**
     * Only types 0 and 4 are sent to a handler; a null order is skipped.
     */
    private void updateOrder(AlbumSyncTask albumOrder) {
        // 上传照片
        if (albumOrder != null) {
            if (albumOrder.get_albumType() == 0) { // 上传
                Log.d(TAG, "上传照片");
                uploadPhoto(albumOrder);
            } else if (albumOrder.get_albumType() == 4) { // 删除
                Log.d(TAG, "删除照片");
                deletePhoto(albumOrder);
            }
        }
    }

    public int cancelOrder(AlbumSyncTask albumOrder) {
        return -1;
    }


    /**
     * 上传影像
     */
    private void uploadPhoto(final AlbumSyncTask albumOrder) {
        if (albumOrder == null) {
            Log.d(TAG, "数据为空，上传任务停止");
            // 任务停止
            finishJob();
        } else {
            // 检查包里的数据是否正确
            boolean isOK = uploadPhotoTaskIsOK(albumOrder);
            // An invalid task is marked with state 4 and the chain moves to the next task, so one
            // bad row does not stop the sync.
            if (!isOK) {
                // 更新任务数据 为上传失败
                mAlbumOrderSQLiteHelper.updateAlbumState(albumOrder.get_id(), 4);

                doNextJob();
            } else {
                // Both values are parsed again from the JSON value, which uploadPhotoTaskIsOK has
                // already checked.
                String IMAGEKEY = getImageKey(albumOrder.get_value());
                String path = getUploadFile(albumOrder.get_value());

                File file = new File(path);
                ZZBConfig config = ZZBConfig.getInstance();
                // A missing preference counts as "1", so by default photos are compressed when not
                // on Wi-Fi.
                String str3g_wifi_compass = config
                        .getStringFromPrefercence("3g_wifi_compass");
                if (str3g_wifi_compass == null) {
                    str3g_wifi_compass = "1";
                }
                boolean is3gUploada = false;
                // Example: on mobile data with the preference unset, "1" matches and the photo is
                // compressed; on Wi-Fi the original file is always sent.
                if (!isWIFI() && "1".equals(str3g_wifi_compass)) {
                    is3gUploada = true;
                }
                if (is3gUploada) {
                    // Loads the whole original file into memory so it can be decoded; if reading
                    // fails, the original file is uploaded.
                    byte[] ImgData = getByte(file);
                    if (ImgData != null) {
                        Log.d(TAG, "3g下上传压缩图片 1024*768");
                        Bitmap bt = BitmapFactory.decodeByteArray(ImgData, 0,
                                ImgData.length);
                        // Scales to exactly 1024x768, whatever the original aspect ratio.
                        bt = Bitmap.createScaledBitmap(bt, 1024, 768, true);
                        try {
                            File dir = new File(ImgIOHelper.ZZB_STORE_DIR);
                            if (!dir.isDirectory()) {
                                dir.mkdirs();
                            }
                            // 获取当前时间
                            Date date = new Date();
                            // The timestamp makes the temporary file name, so each compressed copy
                            // is written to ZZB_STORE_DIR with the prefix "temp_".
                            String fileNameAddr = ImgIOHelper.DATE_FORMAT
                                    .format(date);
                            File compressFile = new File(dir, "temp_"
                                    + fileNameAddr);
                            OutputStream stream = new FileOutputStream(
                                    compressFile);
                            bt.compress(Bitmap.CompressFormat.JPEG, 99, stream);
                            stream.close();
                            // Points the upload at the compressed copy. It is reached only if
                            // writing succeeded; after an IOException the original file is still
                            // used.
                            file = new File(dir, "temp_"
                                    + fileNameAddr);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                RequestParams reqParams = new RequestParams();
                try {

                    reqParams.put("CREUSER", albumOrder.get_logingNo());
                    reqParams.put("IMAGEKEY", IMAGEKEY);
                    reqParams.put("ALBUMID", albumOrder.get_albumId());

                    reqParams.put("FILE", file);
                    Log.d(TAG, reqParams.toString());
                    // Callback order for one upload: onStart marks the row 1, then onSuccess marks
                    // it 2 and moves to the next task, or onFailure marks it 5 and ends the chain.
                    FileUploadMessageHandler fileHandler = new FileUploadMessageHandler() {

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // 更新任务数据 为上传成功
                            mAlbumOrderSQLiteHelper.updateAlbumState(
                                    albumOrder.get_id(), 2);
                            Log.d(TAG, "onSuccess" + response);

                            // A success breaks any run of failures.
                            mErrorTimes = 0;
                            doNextJob();
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            if (content != null && !"".equals(content)) {
                                Log.d(TAG, content);
                            }
                            // 更新任务数据 为上传失败
                            mAlbumOrderSQLiteHelper.updateAlbumState(
                                    albumOrder.get_id(), 5);
                            // The chain stops here without moving to the next task; the next
                            // ACTION_DO_SYNC intent finds the flag clear and starts over.
                            mIsWorking = false;

                            String text = "同步影像失败了......";
                            sendBroadcast(STATE_ERROR, text);

                            // 操作连续失败，则停止程序运行
                            mErrorTimes++;
                            // Example: if the counter was already at 5, this failure makes it 6,
                            // which is more than 5, so the counter resets and finishJob stops the
                            // service.
                            if (mErrorTimes > MAX_ERROR_COUNT) {
                                mErrorTimes = 0;
                                finishJob();
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Cleared only when the chain fails or ends. Until then doSyncJob
                            // ignores new ACTION_DO_SYNC intents, so each request's own callbacks
                            // must drive the chain forward.
                            Log.d(TAG, "onFinish");
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            Log.d(TAG, "onStart");
                            // 更新任务数据 为上传中
                            mAlbumOrderSQLiteHelper.updateAlbumState(
                                    albumOrder.get_id(), 1);
                            // Keeps the progress text from showing "null" when no remaining-count
                            // text was loaded.
                            if (mProgressSize == null) {
                                mProgressSize = "";
                            }
                            String text = "正在同步影像资料中" + mProgressSize + "......";
                            sendBroadcast(STATE_UPLOADING, text);
                        }
                    };

                    // The endpoint name is added straight onto the configured server string, so
                    // that string must already end with any separator it needs.
                    String baseUrl = getUploadServer();
                    // With no album server configured, nothing is posted and no callback runs.
                    // The chain is stopped and the task keeps its current state.
                    if (baseUrl != null) {
                        Log.d(TAG, "地址:" + baseUrl + "uploadPhoto");
                        getAsyncHttpClient().post(TAG,
                                baseUrl + "uploadPhoto",
                                reqParams, fileHandler);
                    } else {
                        Log.d(TAG, "影像服务器地址为空");
                        mIsWorking = false;
                        stopJob();
                    }
                } catch (Exception e) {
                    // Any exception while building or posting the request is only printed.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断影像同步的状态及数据合法性
     */
    private boolean uploadPhotoTaskIsOK(AlbumSyncTask albumOrder) {
        // A task is valid only if it has a non-empty id, login number and value, and the value is
        // JSON with non-empty IMAGEKEY and FILE entries naming a file that exists. Any parse error
        // gives false.
        boolean isOK = false;
        try {
            if (albumOrder.get_id() != null && albumOrder.get_id().length() > 0) {
                if (albumOrder.get_logingNo() != null
                        && albumOrder.get_logingNo().length() > 0) {
                    if (albumOrder.get_value() != null
                            && albumOrder.get_value().length() > 0) {
                        JSONObject value = new JSONObject(albumOrder.get_value());
                        String IMAGEKEY = value.getString("IMAGEKEY");
                        String FILE = value.getString("FILE");
                        Log.d(TAG, "IMAGEKEY: " + IMAGEKEY + "  FILE:" + FILE);

                        if (IMAGEKEY.length() > 0 && FILE.length() > 0) {
                            File file = new File(FILE);
                            if (file.exists()) {
                                isOK = true;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }

    /**
     * 是否WIFI环境.
     */
    private boolean isWIFI() {
        boolean isWIFI = false;

        // With no active network, activeInfo is null and the result is false, so being offline
        // counts the same as mobile data.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // 检查默认网络
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null) {
            int netType = activeInfo.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                isWIFI = true;
            }
        }
        return isWIFI;
    }

    /**
     * 删除照片
     */
    private void deletePhoto(final AlbumSyncTask albumOrder) {

        RequestParams reqParams = new RequestParams();
        try {
            reqParams.put("CREUSER", albumOrder.get_logingNo());
            String IMAGEKEY = getImageKey(albumOrder.get_value());

            // getImageKey returns null for unparseable JSON or a missing key; such a task gets
            // state 5 and the chain moves on.
            if (IMAGEKEY == null) {
                // 更新任务数据 为上传失败
                Log.d(TAG, "照片ImageKey为空");
                mAlbumOrderSQLiteHelper.updateAlbumState(albumOrder.get_id(), 5);
                doNextJob();
            } else {
                reqParams.put("IMAGEKEY", IMAGEKEY);
                reqParams.put("ALBUMID", albumOrder.get_albumId());

                JSONMessageHandler fileHandler = new JSONMessageHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        try {
                            // STATUS 0 marks the row 6 and any other status marks it 4. If STATUS
                            // is missing, the row keeps state 1 from onStart, but the chain still
                            // moves on.
                            if (response!=null&&response.has("STATUS")){
                                int status = response.getInt("STATUS");
                                if (status==0){
                                    mAlbumOrderSQLiteHelper.updateAlbumState(albumOrder.get_id(), 6);
                                }else {
                                    mAlbumOrderSQLiteHelper.updateAlbumState(albumOrder.get_id(), 4);
                                }
                            }

                            Log.d(TAG, "onSuccess" + response.toString());
                            // Starts the next task; the request it starts is asynchronous, so the
                            // counter is reset before any of its callbacks run.
                            doNextJob();
                            mErrorTimes = 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (content != null && !"".equals(content)) {
                            Log.d(TAG, content);
                        }
                        // 更新任务数据 为上传失败
                        mAlbumOrderSQLiteHelper.updateAlbumState(albumOrder.get_id(), 5);
                        // Same as upload failure: the row gets state 5, the chain stops, and
                        // consecutive failures are counted toward MAX_ERROR_COUNT.
                        mIsWorking = false;

                        String text = "同步影像失败了......";
                        sendBroadcast(STATE_ERROR, text);

                        // 操作连续失败，则停止程序运行
                        mErrorTimes++;
                        if (mErrorTimes > MAX_ERROR_COUNT) {
                            mErrorTimes = 0;
                            finishJob();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.d(TAG, "onFinish");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.d(TAG, "onStart");
                        // 更新任务数据 为上传中
                        mAlbumOrderSQLiteHelper.updateAlbumState(albumOrder.get_id(), 1);
                        if (mProgressSize == null) {
                            mProgressSize = "";
                        }
                        String text = "正在同步影像资料中" + mProgressSize + "......";
                        sendBroadcast(STATE_UPLOADING, text);
                    }

                };
                //删除的地址
                String baseUrl = getUploadServer();
                getAsyncHttpClient().post(TAG,
                        baseUrl + "delAlbum", reqParams,
                        fileHandler);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUploadServer() {
        ZZBConfig config = ZZBConfig.getInstance();
        // Reads the album server from the ZZBConfig singleton; uploadPhoto treats a null result as
        // "no server configured".
        return config.getAlbumServer();
    }

    /**
     * Returns null when the value is not valid JSON or has no IMAGEKEY; callers rely on that null.
     */
    public String getImageKey(String value) {
        // value 为含 IMAGEKEY 和 FILE 的 JSON 字符串
        String IMAGEKEY = null;
        try {
            JSONObject json = new JSONObject(value);
            IMAGEKEY = json.getString("IMAGEKEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return IMAGEKEY;
    }

    /**
     * Returns null on the same failures, for the FILE entry.
     */
    public String getUploadFile(String value) {
        String path = null;
        try {
            JSONObject json = new JSONObject(value);
            path = json.getString("FILE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns the full contents of the file, or null if the file is null, cannot be opened, fails
     * while reading, or comes up short.
     */
    public byte[] getByte(File file) {
        byte[] buffer = null;
        if (file != null) {
            try {
                FileInputStream fi = new FileInputStream(file);
                int length = (int) file.length();
                if (length > Integer.MAX_VALUE) {
                    System.err.println("this file is max ");
                    fi.close();
                    return null;
                }
                buffer = new byte[length];
                int count = 0;
                // A single read may return fewer bytes than asked, so it keeps reading until the
                // buffer is full or the stream ends.
                while (count < buffer.length) {
                    int read = fi.read(buffer, count, buffer.length - count);
                    if (read < 0) {
                        break;
                    }
                    count += read;
                }
                // Stream ended before the expected length, for example because the file shrank
                // after its length was taken.
                if (count < buffer.length) {
                    System.err.println("file length is error");
                    fi.close();
                    return null;
                }
                fi.close();
                return buffer;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an exception, so a failed read always gives null.
            buffer = null;
        }
        return buffer;
    }
}
