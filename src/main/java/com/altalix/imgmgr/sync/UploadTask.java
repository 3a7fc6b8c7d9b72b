/*
 * Runs one file upload off the UI thread and reports its outcome to a callback. The task takes
 * three strings in order (folder, file path, identifier) and hands the folder and path to
 * CosUtils.doUploadFile. onPostExecute then runs on the UI thread and passes the identifier,
 * result code and message text to ITaskCallBack.
 */
package com.altalix.imgmgr.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.altalix.imgmgr.cos.CosUtils;
import com.tencent.cos.bean.Message;

public class UploadTask extends AsyncTask<String, Void, Message> {
    Context mContext;//上下文环境
    CosUtils mCosUtils;//上传工具类
    ITaskCallBack mITaskCallBack;
    String mDir;//要上传的文件夹
    String mPath;//要上传文件的路径
    /**
     * Kept as a field so that onPostExecute can report which file this result belongs to.
     */
    String mId;//用来标识是哪个要上传的文件

    private static final String tag = UploadTask.class.getSimpleName();

    public UploadTask(Context context, CosUtils cosUtils, ITaskCallBack iTaskCB) {
        this.mContext = context;
        this.mCosUtils = cosUtils;
        mITaskCallBack = iTaskCB;
    }


    @Override
    protected Message doInBackground(String... strings) {
        // At least three arguments are required in this order; with fewer, the array access throws
        // ArrayIndexOutOfBoundsException.
        mDir = strings[0];
        mPath = strings[1];
        mId = strings[2];
        Message result = mCosUtils.doUploadFile(mDir, mPath);
        return result;
    }

    /**
     * 上传结果的反馈，交给 ITaskCallBack 处理
     */
    @Override
    protected void onPostExecute(Message message) {
        // A null result returns here, so the callback is never told about that upload.
        if (message == null) return;//首先判断上传结果的有效性
        // Code 0 is only logged as success; every non-null result, successful or not, still
        // reaches the callback below.
        if (message.getCode() == 0) {//上传成功
            Log.w(tag, "@@##onPostExecute:" + message.getCode() + " " + message.getMessage());
        }
        mITaskCallBack.onResult(mId, message.getCode(), message.getMessage());
    }
}
