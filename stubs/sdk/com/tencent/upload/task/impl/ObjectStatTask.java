/*
 * Stand-in for the Tencent COS upload SDK's ObjectStatTask: looks up one stored file (op=stat).
 */
package com.tencent.upload.task.impl;

import android.os.Handler;

import com.tencent.cos.util.CosHttp;
import com.tencent.upload.Const;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;

public class ObjectStatTask extends ITask {

    public interface IListener {
        void onSuccess(CmdTaskRsp cmdTaskRsp);

        void onFailure(int ret, String msg);
    }

    public static class CmdTaskRsp {
        public Dentry inode;
    }

    private String mPath;
    private IListener mListener;

    /**
     * fileType and statFlag are ignored, and only inode.accessUrl gets filled, unlike the real
     * stat, which also returns size and times.
     */
    public ObjectStatTask(Const.FileType fileType, String bucket, String path, int statFlag, IListener listener) {
        mBucket = bucket;
        mPath = path;
        mListener = listener;
    }

    @Override
    public void execute(Handler handler) {
        final CosHttp.Reply reply = CosHttp.request(mBucket, mPath, "op=stat", mAuth, null, TIMEOUT, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reply.code == 0) {
                    CmdTaskRsp rsp = new CmdTaskRsp();
                    rsp.inode = new Dentry();
                    rsp.inode.accessUrl = reply.accessUrl;
                    mListener.onSuccess(rsp);
                } else {
                    mListener.onFailure(reply.code, reply.message);
                }
            }
        });
    }
}
