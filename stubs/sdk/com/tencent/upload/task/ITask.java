/*
 * Stand-in for the Tencent COS upload SDK's ITask: a task on a bucket, run by UploadManager.
 */
package com.tencent.upload.task;

import android.os.Handler;

public abstract class ITask {

    /** Time-out of a task's request, in milliseconds. */
    protected static final int TIMEOUT = 30000;

    public enum TaskState {
        SENDING("sending"), SUCCEED("succeed"), FAILED("failed");

        private String mDesc;

        TaskState(String desc) {
            mDesc = desc;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    protected String mBucket;
    protected String mAuth;

    /** The stand-in server keeps one app, so the appid is not sent. */
    public void setAppid(String appid) {
    }

    public void setBucket(String bucket) {
        mBucket = bucket;
    }

    /** The sign, sent as the request's Authorization header. */
    public void setAuth(String auth) {
        mAuth = auth;
    }

    /** Runs the request on the calling thread and posts the result to the listener through handler. */
    public abstract void execute(Handler handler);
}
