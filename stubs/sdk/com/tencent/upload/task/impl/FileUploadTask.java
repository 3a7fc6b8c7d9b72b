/*
 * Stand-in for the Tencent COS upload SDK's FileUploadTask: sends one file (op=upload, the file's
 * bytes as the body) and reports progress and the stored file's access URL.
 */
package com.tencent.upload.task.impl;

import android.os.Handler;

import com.tencent.cos.util.CosHttp;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;

public class FileUploadTask extends ITask {

    private String mSrcPath;
    private String mDestPath;
    private IUploadTaskListener mListener;

    /**
     * bizAttr is ignored, so no attribute is stored with the file, unlike the real upload call.
     */
    public FileUploadTask(String bucket, String srcPath, String destPath, String bizAttr, IUploadTaskListener listener) {
        mBucket = bucket;
        mSrcPath = srcPath;
        mDestPath = destPath;
        mListener = listener;
    }

    @Override
    public void execute(final Handler handler) {
        postState(handler, TaskState.SENDING);
        final CosHttp.Reply reply = CosHttp.request(mBucket, mDestPath, "op=upload", mAuth, new File(mSrcPath),
                TIMEOUT, new CosHttp.ProgressListener() {
                    @Override
                    public void onProgress(final long totalSize, final long sendSize) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onUploadProgress(totalSize, sendSize);
                            }
                        });
                    }
                });
        postState(handler, reply.code == 0 ? TaskState.SUCCEED : TaskState.FAILED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reply.code == 0) {
                    FileInfo info = new FileInfo();
                    info.url = reply.accessUrl;
                    mListener.onUploadSucceed(info);
                } else {
                    mListener.onUploadFailed(reply.code, reply.message);
                }
            }
        });
    }

    private void postState(Handler handler, final TaskState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onUploadStateChange(state);
            }
        });
    }
}
