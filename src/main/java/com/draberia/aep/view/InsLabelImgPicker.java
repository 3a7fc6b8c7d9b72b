/*
 * A form field that picks customer images through an album picker, loads images saved earlier for
 * a multi-quote id from a COS image service, and uploads new local images to COS before saving the
 * image list. init refreshes the COS signature cached in preferences when it is missing or
 * expired. setMultiQuoteId fills mRemoteImgArray and mImgArray from the server, and
 * onClickAddImage replaces mImgArray with the picker's result. uploadImgFiles diffs mImgArray
 * against mRemoteImgArray in getUploadArray, then uploads local files one at a time through
 * cosUploadImgFile; after the last entry, saveCosImgInfo posts the list and calls
 * mUploadImageListener.onSuccess on the main thread. The dialog and runOnUiThread calls cast
 * mContext to BaseActivity, so the view must live in one.
 */
package com.draberia.aep.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.altalix.cos.CosFileUtils;
import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.imgmgr.request.CosImageRequest;
import com.altalix.insforms.InsLabel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.base.ICompForResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入框组件-影像上传
 */
public class InsLabelImgPicker extends InsLabel {


    /**
     * Used both as the log tag and as the tag passed to the activity's waiting dialog.
     */
    private static final String tag = InsLabelImgPicker.class.getSimpleName();

    /**
     * Kept so the upload and save callbacks can cast it to BaseActivity for dialogs and
     * runOnUiThread.
     */
    private Context mContext;

    /**
     * Current selection; each element is a JSONObject with at least "key" and "path", later given
     * "action", "state" and "fileName" by the upload steps. May be null until an image source sets
     * it.
     */
    JSONArray mImgArray;
    String mMultiQuoteId;

    /**
     * Length of the last array built by getUploadArray, thumbnails and deletions included; it is
     * the denominator of the upload percentage.
     */
    int mUploadSize;
    UploadImageListener mUploadImageListener;
    /**
     * Values written to an entry's "state": STATE_UPLOAD for a local path still to send,
     * STATE_LINK once the path is a remote URL.
     */
    public static final int STATE_UPLOAD = 0;
    public static final int STATE_LINK = 1;

    /**
     * Read only by dealModifyTag to decide how each entry's "action" is set.
     */
    public static final int TYPE_QUOTE = 0;
    public static final int TYPE_INSURE = 1;
    public static final int TYPE_INSURE_BACK = 2;
    public static final int TYPE_Renewals = 3;

    private int mType;


    /**
     * Stored and returned through setAlbumState and getAlbumState; nothing in this class branches
     * on them.
     */
    public static int ALBUM_STATE_QUOTE_INPUT = 1;
    public static int ALBUM_STATE_MODIFY_MULTI = 2;
    public static int ALBUM_STATE_ADD_DETAIL_INFO = 3;
    public static int ALBUM_STATE_QUOTE_INSURE = 4;
    public static int ALBUM_STATE_NEW = 5;
    public static int ALBUM_STATE_MODIFY = 6;

    int mAlbumState;
    /**
     * Image list as last loaded from the server; getUploadArray uses it as the baseline when
     * deciding which entries are replaced or removed.
     */
    JSONArray mRemoteImgArray;

    public InsLabelImgPicker(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public InsLabelImgPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void setType(int type) {
        mType = type;
    }

    private void init() {
        this.setHint("请添加客户影像资料");
        // Only the View click overload does work, opening the picker; the other two callbacks
        // return null or do nothing.
        this.setInsClickListener(new InsLabelListerner() {
            @Override
            public Intent getIntent() {
                return null;
            }

            @Override
            public void onClick(int resultCode, Intent data) {

            }

            @Override
            public void onClick(View v) {
                onClickAddImage();
            }
        });

        // get sign
        String expiredDateString = ZZBConfig.getInstance().get("cos_expiredDate");
        String last_update_sign = ZZBConfig.getInstance().get("cos_sign");
        // Today is formatted and parsed back to strip the time of day, so an expiry equal to today
        // compares as 0 and counts as expired.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date today = sdf.parse(sdf.format(new Date()));
            Date expiredDate = null;
            if (!TextUtils.isEmpty(expiredDateString)) {
                expiredDate = sdf.parse(expiredDateString);
            }

            // The empty checks short-circuit before compareTo, so a null expiredDate is never
            // compared. An expiry string that fails to parse throws into the outer catch and skips
            // the refresh.
            if (TextUtils.isEmpty(last_update_sign) || TextUtils.isEmpty(expiredDateString) || today.compareTo(expiredDate) >= 0) {
                // The new sign and expiry are stored only for Code 0 with Body.Success.result
                // present; any other shape or any exception leaves the stored values as they were.
                CosImageRequest.getInstance().getCOSSign(new ZZBJSONMessageHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            if (response.getInt("Code") == 0) {
                                JSONObject bodyObj = response.optJSONObject("Body");
                                if (bodyObj.has("Success")) {
                                    JSONObject successObject = bodyObj.optJSONObject("Success");
                                    if (successObject.has("result")) {
                                        JSONObject result = successObject.optJSONObject("result");
                                        String sign = result.optString("sign");
                                        String expiredDate = result.optString("expiredDate");
                                        ZZBConfig.getInstance().putToPreference("cos_expiredDate", expiredDate);
                                        ZZBConfig.getInstance().putToPreference("cos_sign", sign);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void setValue(String value) {
        super.setValue(value);
    }


    /**
     * 当前选择的图片
     */
    public JSONArray getSelectedImagesArray() {
        return mImgArray;
    }


    /**
     * 重新整理上传参数
     */
    private JSONArray getUploadArray() {
        JSONArray array = new JSONArray();
        try {
            // One timestamp at second precision is shared by every file name built in this call.
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = DATE_FORMAT.format(new Date());
            if (mRemoteImgArray != null && mRemoteImgArray.length() > 0) {
                //修改状态
                for (int i = 0; i < mRemoteImgArray.length(); i++) {
                    JSONObject remoteJSON = mRemoteImgArray.optJSONObject(i);
                    final String remoteKey = remoteJSON.optString("key");
                    final String remotePath = remoteJSON.optString("path");
                    // Counts selected entries whose key differs from this remote key; reaching the
                    // selection's length means no match.
                    int count = 0;
                    if (mImgArray != null && mImgArray.length() > 0) {
                        for (int j = 0; j < mImgArray.length(); j++) {
                            JSONObject newJSON = mImgArray.optJSONObject(j);
                            final String newKey = newJSON.optString("key");
                            final String newPath = newJSON.optString("path");

                            // This resets action and fileName on the selected objects themselves,
                            // so mImgArray is changed in place. The reset happens on the first pass
                            // of the outer loop only, so a later remote entry keeps an earlier match.
                            if (i == 0) {
                                newJSON.put("action", 0);
                                newJSON.put("fileName", newKey + "_" + time + "_orig.jpg");
                            }

                            if (remoteKey.equals(newKey)) {
                                if (!newPath.equals(remotePath)) {
                                    newJSON.put("action", 1);
                                }
                            } else {
                                count++;
                            }
                            if (i == 0) {
                                array.put(newJSON);
                                // Thumbnails are added only for local paths here, so an image that
                                // is already a URL is not uploaded again.
                                if (!newPath.startsWith("http://") && !newPath.startsWith("https://")) {
                                    JSONObject thumJSON = new JSONObject();
                                    thumJSON.put("key", newKey + "_thumb");
                                    thumJSON.put("path", newPath);
                                    thumJSON.put("fileName", newKey + "_" + time + ".jpg");
                                    array.put(thumJSON);
                                }

                            }
                        }
                    }
                    // Example: remote keys A and B, selected keys A and C. For B the count is 2,
                    // equal to the length, so B is sent with action 2; for A the count is 1, so A
                    // is not.
                    if (count == mImgArray.length()) {
                        //删除的情况
                        remoteJSON.put("action", 2);
                        array.put(remoteJSON);
                    }
                }
            } else {
                // Unlike the branch above, a thumbnail entry is added for every image whatever its
                // path.
                if (mImgArray != null && mImgArray.length() > 0) {
                    for (int j = 0; j < mImgArray.length(); j++) {
                        JSONObject newJSON = mImgArray.optJSONObject(j);
                        final String newKey = newJSON.optString("key");
                        final String newPath = newJSON.optString("path");

                        newJSON.put("action", 0);
                        newJSON.put("fileName", newKey + "_" + time + "_orig.jpg");

                        array.put(newJSON);
                        JSONObject thumJSON = new JSONObject();
                        thumJSON.put("key", newKey + "_thumb");
                        thumJSON.put("path", newPath);
                        thumJSON.put("fileName", newKey + "_" + time + ".jpg");
                        array.put(thumJSON);
                    }

                }

            }

            Log.w("InsLabelImgPicker", "@@##thumbnails:" + array.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The count includes thumbnails and deletion entries, so progress is measured over all of
        // them.
        if (array != null) {
            mUploadSize = array.length();
        } else {
            mUploadSize = 0;
        }

        return array;
    }

    /**
     * 点击添加图片按钮
     */
    public void onClickAddImage() {
        Intent intent = new Intent("com.altalix.album.multiple_pick");
        // selected image datas
        if (mImgArray != null) {
            intent.putExtra("action_pick_param", mImgArray.toString());
        } else if (mRemoteImgArray != null) {
            intent.putExtra("action_pick_param", mRemoteImgArray.toString());
        }
        startForICompResult(intent, new ICompForResult() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String result = data.getStringExtra("action_pick_param");
                    Log.w(tag, "@@##onResult:" + result);

                    try {
                        mImgArray = new JSONArray(result);
                        Log.w(tag, "@@##onResult after deal:" + mImgArray.toString());
                        if (mImgArray != null && mImgArray.length() > 0) {
                            setValue(mImgArray.length() + "张");
                        } else {
                            setValue("");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sets "action" and "state" on each entry of newArray in place. Quote and renewal types get
     * action 0; the insure types compare against oldArray, and when oldArray is null the entry is
     * skipped entirely, including the state step.
     */
    private void dealModifyTag(JSONArray newArray, JSONArray oldArray) {
        try {
            if (newArray != null) {
                for (int i = 0; i < newArray.length(); i++) {
                    JSONObject newJSON = newArray.optJSONObject(i);
                    final String newKey = newJSON.optString("key");
                    final String newPath = newJSON.optString("path");
                    if (mType == TYPE_QUOTE || mType == TYPE_Renewals) {
                        newJSON.put("action", 0);
                        newJSON.put("state", STATE_UPLOAD);
                    } else if (mType == TYPE_INSURE || mType == TYPE_INSURE_BACK) {
                        if (oldArray == null) {
                            continue;
                        }
                        // Each old entry overwrites the action, so the result comes from the last
                        // entry of oldArray, not the first match.
                        for (int j = 0; j < oldArray.length(); j++) {
                            JSONObject oldJSON = oldArray.optJSONObject(j);
                            final String oldKey = oldJSON.optString("key");
                            final String oldPath = oldJSON.optString("path");
                            if (newKey.equals(oldKey) && (oldPath.startsWith("http://") || oldPath.startsWith("https://")) && !oldPath.equals(newPath)) {//替换
                                newJSON.put("action", "1");
                            } else if (newPath.startsWith("http://") || newPath.startsWith("https://")) {//完全未修改
                                newJSON.put("action", "1");
                            } else {//本地的，完全未修改
                                newJSON.put("action", "0");
                            }
                        }
                    }


                    //覆盖状态
                    if (newPath.startsWith("http://") || newPath.startsWith("https://")) {//远程的
                        // The state is reset from the path alone, overriding the STATE_UPLOAD set
                        // in the quote branch when the path is a URL.
                        newJSON.put("state", STATE_LINK);
                    } else {
                        newJSON.put("state", STATE_UPLOAD);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAlbumState() {
        return mAlbumState;
    }

    public void setAlbumState(int mAlbumState) {
        this.mAlbumState = mAlbumState;
    }

    public String getMultiQuoteId() {
        return mMultiQuoteId;
    }

    /**
     * The displayed count changes only for a non-empty array; passing null or an empty array
     * leaves the old text.
     */
    public void setImgArray(JSONArray mImgArray) {
        this.mImgArray = mImgArray;
        if (mImgArray != null && mImgArray.length() > 0) {
            setValue(mImgArray.length() + "张");
        }
    }

    /**
     * 根据投保单ID查询CoS图片列表
     */
    public void setMultiQuoteId(String multiQuoteId) {
        mMultiQuoteId = multiQuoteId;

        if (!TextUtils.isEmpty(mMultiQuoteId)) {
            CosImageRequest cosImageRequest = CosImageRequest.getInstance();
            cosImageRequest.searchCosImgByMultiQuoteId(mMultiQuoteId, new ZZBJSONMessageHandler() {
                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    if (response != null) {
                        Log.w(tag, "@@##onSuccess img list:" + response.toString());
                        if (response.has("STATUS")) {
                            String status = response.optString("STATUS");
                            if ("0".equals(status) && response.optJSONObject("ALBUMINFO") != null) {
                                JSONObject albuminfo = response.optJSONObject("ALBUMINFO");
                                // The response is parsed with fastjson into CosImageItem. Without
                                // ALBUMINFO (no images yet) there is nothing to load.
                                CosImageItem cosImageItem = com.alibaba.fastjson.JSONObject.parseObject(albuminfo.toString(), CosImageItem.class);
                                mRemoteImgArray = dealThumbData(cosImageItem.IMAGELIST);
                                if (mRemoteImgArray != null && mRemoteImgArray.length() > 0) {
                                    setValue(mRemoteImgArray.length() + "张");
                                    // Both fields now refer to one array, so until the picker
                                    // returns a new one, edits through either are seen by the
                                    // other.
                                    mImgArray = mRemoteImgArray;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Log.w(tag, "@@##onFailure:" + content);
                }
            });
        }
    }

    /**
     * Returns the first entry whose "key" equals key, or null; the array must not be null.
     */
    private JSONObject isJSONObjectExists(String key, JSONArray array) {

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            String remoteKey = object.optString("key");
            if (key.equals(remoteKey)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Turns server items into picker entries with state STATE_LINK. A URL containing "_orig" also
     * gets a "thumb" with that part removed, so ".../k_t_orig.jpg" becomes ".../k_t.jpg", the name
     * getUploadArray gives thumbnails. An empty list yields an empty array; any exception yields
     * null.
     */
    private JSONArray dealThumbData(List<CosImageItem.ImageItem> list) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                CosImageItem.ImageItem item = list.get(i);
                String key = item.getKEY();
                String url = item.getURL();
                String name = item.getNAME();
                String action = item.getACTION();

                JSONObject object = new JSONObject();
                object.put("key", key);
                object.put("path", url);
                object.put("name", name);
                object.put("action", action);
                object.put("state", STATE_LINK);

                if (url.contains("_orig")) {
                    object.put("thumb", url.replace("_orig", ""));
                }
                array.put(object);

            }
        } catch (Exception e) {
            e.printStackTrace();
            array = null;
        }
        return array;
    }


    public void initWithMultiId(String mutilQuoteId) {
        setMultiQuoteId(mutilQuoteId);
    }

    /**
     * Walks the array by recursion: each local file is uploaded to
     * getBasePath(mMultiQuoteId)/fileName and the next index starts only from the callback, so
     * uploads run strictly one after another. URL paths are skipped without reporting progress.
     * Once index passes the end, saveCosImgInfo runs.
     */
    public void cosUploadImgFile(final int index, final CosImageItem item, final JSONArray array, final CosFileUtils cosUtils, final UploadUpdateListener listener) {
        if (index > array.length() - 1) {
            saveCosImgInfo(array, item);
        } else {
            final JSONObject jsonObject = array.optJSONObject(index);
            final String key = jsonObject.optString("key");
            final String path = jsonObject.optString("path");
            final int state = jsonObject.optInt("state");
            final int action = jsonObject.optInt("action");
            final String fileName = jsonObject.optString("fileName");

            // Deletion entries and unchanged remote images land here.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                cosUploadImgFile(index + 1, item, array, cosUtils, listener);
            } else {
                // 上传本地文件到COS
                cosUtils.uploadFile(path, getBasePath(mMultiQuoteId) + "/" + fileName, new CosFileUtils.IUploadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long p) {

                    }

                    @Override
                    public void onSuccess(String url) {
                        // Reports index + 1, the position in the array, not a count of files
                        // uploaded.
                        listener.updateProgress(index + 1);
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                // The entry object is shared with mImgArray when it came from the
                                // selection, so the selection also ends up holding the remote URL.
                                jsonObject.put("path", url);
                                jsonObject.put("state", STATE_LINK);
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                        cosUploadImgFile(index + 1, item, array, cosUtils, listener);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // For these two codes the message text is stored as the path and the chain
                        // goes on; any other failure shows the message and stops, so
                        // saveCosImgInfo and the success listener are never reached.
                        if (code == -4018 || code == -177) {
                            if (!TextUtils.isEmpty(msg)) {
                                try {
                                    jsonObject.put("path", msg);
                                    jsonObject.put("state", STATE_LINK);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                            cosUploadImgFile(index + 1, item, array, cosUtils, listener);
                        } else {
                            ((BaseActivity) mContext).showDialog(msg);
                            ((BaseActivity) mContext).dismissWaitingDialog();
                        }

                    }
                });
            }


        }
    }


    /**
     * 批量上传
     **/
    public void uploadImgFiles(String mutiQuoteId, CosImageItem item, UploadImageListener uploadImageListener) {
        mMultiQuoteId = mutiQuoteId;
        mUploadImageListener = uploadImageListener;
        JSONArray array = getUploadArray();

        if (array != null && array.length() > 0) {
            ((BaseActivity) mContext).showWaitingDialog("正在上传图片...0%", "正在上传图片...0%", tag);

            final CosFileUtils cosUtils = new CosFileUtils(mContext);
            cosUploadImgFile(0, item, array, cosUtils, new UploadUpdateListener() {
                @Override
                public void updateProgress(final int percent) {
                    ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Example: with mUploadSize 4, the callback for the third entry gives
                            // 3 / 4, shown as 75%.
                            float b = Float.parseFloat("" + percent) / mUploadSize;
                            ((BaseActivity) mContext).showWaitingDialog("", String.format("正在上传图片...%d%%", (int) (b * 100f)), tag);
                        }
                    });

                }
            });

        } else {
            ((BaseActivity) mContext).dismissWaitingDialog();
            // The success callback always runs on the main thread: directly when already there,
            // otherwise posted through runOnUiThread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mUploadImageListener.onSuccess();
            } else {
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUploadImageListener.onSuccess();
                    }
                });
            }
        }

    }

    /**
     * 获取cos路径
     * 路径: /{platform}/{jobId}/{multiQuoteId}
     */
    public String getBasePath(String mutilQuoteId) {
        String platform = ZZBConfig.getInstance().get("platform");
        String jobId = ZZBConfig.getInstance().get("jobId");
        String path = "/" + platform + "/" + jobId + "/" + mutilQuoteId;
        return path;
    }


    /**
     * 保存图片content到cos中
     */
    private void saveCosImgInfo(JSONArray array, CosImageItem cosImageItem) {
        String fullName = ZZBConfig.getInstance().get("full_name");
        cosImageItem.setAGENTNAME(fullName);
        List<CosImageItem.ImageItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            CosImageItem.ImageItem item = new CosImageItem.ImageItem();
            String key = jsonObject.optString("key");
            if (!key.contains("_thumb")) {
                item.setACTION(jsonObject.optString("action"));
                item.setKEY(key);
                item.setNAME(jsonObject.optString("name"));
                item.setURL(jsonObject.optString("path"));
                list.add(item);
            }
        }
        cosImageItem.setIMAGELIST(list);
        CosImageRequest cosImageRequest = CosImageRequest.getInstance();
        cosImageRequest.saveCosImgContent(mMultiQuoteId, cosImageItem, new ZZBJSONMessageHandler() {
            @Override
            public void onStart() {
                ((BaseActivity) mContext).showWaitingDialog("正在关联已上传影像...", "正在关联已上传影像...", tag);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ((BaseActivity) mContext).dismissWaitingDialog();
                ((BaseActivity) mContext).showDialog(content + " " + error.toString());

            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response != null) {
                    Log.w(tag, "@@##saveCosImgContent:" + response.toString());
                    if (response.has("STATUS")) {
                        String status = response.optString("STATUS");
                        // Only STATUS "0" reaches the success listener; other statuses show the
                        // server MESSAGE, and a missing STATUS or null response shows a fixed
                        // retry message.
                        if ("0".equals(status)) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                mUploadImageListener.onSuccess();
                            } else {
                                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mUploadImageListener.onSuccess();
                                    }
                                });
                            }

                        } else {
                            String msgStr = response.optString("MESSAGE");
                            ((BaseActivity) mContext).dismissWaitingDialog();
                            ((BaseActivity) mContext).showDialog(msgStr);
                        }
                    } else {
                        ((BaseActivity) mContext).dismissWaitingDialog();
                        ((BaseActivity) mContext).showDialog("数据有误,请重试!");
                    }
                } else {
                    ((BaseActivity) mContext).dismissWaitingDialog();
                    ((BaseActivity) mContext).showDialog("关联失败，请重试!");
                }
            }


        });
    }


    /**
     * Receives index + 1 after each successful upload in cosUploadImgFile.
     */
    interface UploadUpdateListener {
        public void updateProgress(int percent);
    }

    /**
     * onSuccess is called when the save finishes or when there was nothing to upload.
     */
    public interface UploadImageListener {
        void onSuccess();

        void onStart();
    }
}
