/*
 * Connects JSON request callbacks to a BaseActivity. A waiting dialog is shown on start and
 * dismissed on finish. A successful response is split by its integer "Code": 0 goes to the
 * overridable onSuccessResponse hook, and any other value shows the response's "Text" in a dialog.
 * A transport failure shows the failure content string.
 */
package com.draberia.aep.zhanye;

import android.util.Log;

import com.draberia.implRespHandler.JSONMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhanYeJSONMessageHandler extends JSONMessageHandler{

    public static final String TAG = ZhanYeJSONMessageHandler.class.getName();


    /**
     * The activity that owns the dialogs; every callback below uses it.
     */
    BaseActivity mBaseActivity;

    public ZhanYeJSONMessageHandler(BaseActivity activity){
        this.mBaseActivity = activity;
    }

    /**
     * 如果Code 不为 0 自动弹出错误对话框
     * 如果为0 在此HOOK方法中处理成功后的业务逻辑
     */
    public void onSuccessResponse(JSONObject response){
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d(TAG,"Hot Brand: "+response.toString());
        try {
            // If "Code" is missing, or "Text" is missing when the code is non-zero, a
            // JSONException is thrown and caught below. In that case neither the hook nor the
            // error dialog runs.
            int code = response.getInt("Code");
            if (code == 0){
                onSuccessResponse(response);
            }else{
            	mBaseActivity.showDialog(response.getString("Text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The handler's TAG is passed along with the message text.
        mBaseActivity.showWaitingDialog("正在请求数据中......",null,TAG);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        mBaseActivity.dismissWaitingDialog();
    }
    @Override
    public void onFailure(Throwable error, String content) {
        mBaseActivity.showDialog(content);
        Log.d(TAG,"onFailure: "+content);
    }
}
