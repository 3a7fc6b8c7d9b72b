/*
 * Stand-in for the Tencent COS upload SDK's UploadManager. Each task runs on its own thread as
 * one request to the storage server named by the Java system property "cos.upload.url"
 * (protocol in com.tencent.cos.util.CosHttp); its listener is called on the main thread.
 */
package com.tencent.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.impl.FileUploadTask;

public class UploadManager {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Context context, String appid, Const.FileType fileType, String persistenceId) {
    }

    public void upload(FileUploadTask task) {
        start(task);
    }

    public void sendCommand(ITask task) {
        start(task);
    }

    private void start(final ITask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.execute(mHandler);
            }
        }).start();
    }
}
