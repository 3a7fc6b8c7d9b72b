/*
 * Stand-in for the Tencent COS upload SDK's DirCreateTask: creates one directory (op=create).
 */
package com.tencent.upload.task.impl;

import android.os.Handler;

import com.tencent.cos.util.CosHttp;
import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;

public class DirCreateTask extends ITask {

    public interface IListener {
        void onSuccess(CmdTaskRsp cmdTaskRsp);

        void onFailure(int ret, String msg);
    }

    public static class CmdTaskRsp {
    }

    private String mPath;
    private IListener mListener;

    /**
     * fileType and bizAttr are ignored, so no attribute is stored with the directory, unlike the
     * real create call.
     */
    public DirCreateTask(Const.FileType fileType, String bucket, String path, String bizAttr, IListener listener) {
        mBucket = bucket;
        mPath = path;
        mListener = listener;
    }

    @Override
    public void execute(Handler handler) {
        final CosHttp.Reply reply = CosHttp.request(mBucket, mPath + "/", "op=create", mAuth, null, TIMEOUT, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reply.code == 0) {
                    mListener.onSuccess(new CmdTaskRsp());
                } else {
                    mListener.onFailure(reply.code, reply.message);
                }
            }
        });
    }
}
