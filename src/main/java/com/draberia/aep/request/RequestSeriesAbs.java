/*
 * Base for a multi-step request series that runs against a BaseActivity. A subclass receives its
 * inputs through setParam, runs its steps after startRequest, and reports the outcome to the
 * RequestSeriesListener with one of the three result codes.
 */
package com.draberia.aep.request;

import android.content.Intent;

import com.draberia.aep.zhanye.BaseActivity;

public abstract class RequestSeriesAbs {

    protected BaseActivity mBaseActivity;

    protected RequestSeriesListener mRequestSeriesListener;

    public RequestSeriesAbs(BaseActivity baseActivity, RequestSeriesListener requestSeriesListener) {
        mBaseActivity = baseActivity;
        mRequestSeriesListener = requestSeriesListener;
    }

    public abstract void startRequest();

    /**
     * Ignores all input here; subclasses override it to accept named inputs before startRequest is
     * called.
     */
    public void setParam(String key, Object value) {
    }

    /**
     * Receives the series outcome as RESULT_OK, RESULT_CANCEL or RESULT_FAILURE, together with an
     * Intent for any extra data.
     */
    public interface RequestSeriesListener {

        int RESULT_OK = 0;

        int RESULT_CANCEL = 1;

        int RESULT_FAILURE = 2;


        void onRequestResult(int resultCode, Intent data);
    }


    public void uploadPhoto() {

    }

    public BaseActivity getmBaseActivity() {
        return mBaseActivity;
    }

    public void setmBaseActivity(BaseActivity mBaseActivity) {
        this.mBaseActivity = mBaseActivity;
    }

    public RequestSeriesListener getmRequestSeriesListener() {
        return mRequestSeriesListener;
    }

    public void setmRequestSeriesListener(RequestSeriesListener mRequestSeriesListener) {
        this.mRequestSeriesListener = mRequestSeriesListener;
    }

    public void parsePhotoInfoAndUploadImage() {

    }
}
