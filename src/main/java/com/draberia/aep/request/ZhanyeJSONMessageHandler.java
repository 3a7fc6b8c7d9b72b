package com.draberia.aep.request;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.base.AEPApplication;
import com.draberia.implRespHandler.JSONMessageHandler;

import org.json.JSONObject;

/**
 * This is the base response handler for these requests. Subclasses override onSuccessResponse,
 * which runs only when the server's "Code" is 0.
 */
public class ZhanyeJSONMessageHandler extends JSONMessageHandler {
    public static final String TAG = ZhanyeJSONMessageHandler.class.getSimpleName();
    BaseActivity mBaseActivity;

    public ZhanyeJSONMessageHandler(BaseActivity activity) {
        this.mBaseActivity = activity;
    }

    /**
     * Called when the request finished successfully and the response Code is 0.
     *
     * @param response the response's pre-parsed content
     */
    public void onSuccessResponse(JSONObject response) {
    }

    /**
     * Called when the request finished successfully.
     *
     * @param response the response's pre-parsed content
     */
    @Override
    public void onSuccess(JSONObject response) {
        try {
            //主动登出check
            if (response.has("state")) {
                String state = response.optString("state");
                final String message = response.optString("message");
                if ("false".equals(state)) {
                    ComponentName componentName = new ComponentName("com.gemo.insurance2.activity", "com.gemo.insurance2.activity.LoginActivity");
                    Intent localIntent = new Intent();
                    localIntent.setComponent(componentName);
                    localIntent.putExtra("from", "exhihall_black");
                    localIntent.putExtra("message", message);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AEPApplication.application.startActivity(localIntent);
                    Process.killProcess(Process.myPid());
                    System.exit(1);
                    return;
                }
            }
            Log.d(TAG, "Hot Brand: " + response.toString());
            // A missing or non-integer "Code" throws here. It is caught below and only printed, so
            // onSuccessResponse is not called.
            if (response.getInt("Code") == 0) {
                onSuccessResponse(response);
            } else {
                // 错误处理
                mBaseActivity.dismissWaitingDialog();
                // For a nonzero code the server's "Text" is shown; if "Text" is absent, getString
                // throws and is caught below.
                mBaseActivity.showDialog(response.getString("Text"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the request is set to finish
     */
    @Override
    public void onFinish() {
        super.onFinish();
    }

    /**
     * Called when the client definitely knows that the request has
     * failed.
     *
     * @param error   the underlying cause of the failure
     * @param content the response body, if any
     */
    @Override
    public void onFailure(Throwable error, String content) {
        Log.d(TAG, "onFailure: " + content);
        // Any transport failure dismisses the waiting dialog before the error is shown, which ends
        // the request chain at that step.
        mBaseActivity.dismissWaitingDialog();
        mBaseActivity.showErrorInfo(error, content);
    }
}
