package com.draberia.aep.zhanye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.CheckPageInputUtil;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录入车牌号码Activity： 功能主要有： 1、新车未上牌 2、录入车牌号 result: 1、新车未上牌标记 2、车牌号 3、车辆信息 第一次操作原则流程：
 * 1、如果还没有输入过车牌号码，提示输入，2、如果之前已经输入过车牌号码，修改显示为已经输入的车牌号
 */
public class QuoteInputLicenseNumActivity extends BaseActivity {
    public static final String TAG = "LicenseNumActivity";
    // 车牌号码
    public static final String EXTRA_PLATENUM = "plateNumber";
    public static final String EXTRA_NEW_FALG = "newFlag";
    public static final String EXTRA_CARINFO = "carInfo";

    private EditText edit_plateNumber;
    private CheckBox ck_newVehicleFlag;
    private String plateNumPre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quote_input_license_num);

        edit_plateNumber = (EditText) findViewById(R.id.edit_plateNumber);
        edit_plateNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Upper-cases input in place. setText re-enters this watcher, and the equality
                // check stops the loop on the second pass, once the text already matches.
                String text = s.toString().toUpperCase();
                String oldText = edit_plateNumber.getText().toString();
                // Cursor position is read before setText, which would move it to the start;
                // upper-casing keeps the length, so the old offset stays valid.
                int selection = edit_plateNumber.getSelectionEnd();
                if (!text.equals(oldText)) {
                    edit_plateNumber.setText(text);
                    edit_plateNumber.setSelection(selection);
                }
            }
        });

        ck_newVehicleFlag = (CheckBox) findViewById(R.id.ck_newVehicleFlag);
        ck_newVehicleFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box replaces the text with a placeholder and locks the field.
                // validateInput skips the plate checks in this state, so the placeholder is never
                // validated.
                if (isChecked) {
                    edit_plateNumber.setError(null);
                    edit_plateNumber.setText("暂未上牌");
                    edit_plateNumber.setEnabled(false);
                } else {
                    // Unchecking restores the plate passed in by the caller, if any, not what the
                    // user typed before checking.
                    if (plateNumPre != null) {
                        edit_plateNumber.setText(plateNumPre);
                    } else {
                        edit_plateNumber.setText("");
                    }
                    edit_plateNumber.setEnabled(true);
                }
            }
        });

        Button btn_ensure = (Button) findViewById(R.id.btn_ensure);
        btn_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a new-vehicle flag finishes at once; a plate always goes through the server
                // lookup, which finishes the activity from its callbacks.
                if (validateInput()) {
                    if (ck_newVehicleFlag.isChecked()) {
                        // 新车未上牌，直接完成退出操作
                        Intent data = new Intent();
                        data.putExtra(EXTRA_NEW_FALG, true);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        // 查询车主如果有该车辆的信息则返回车主信息，没有则返回空
                        String plateNum = edit_plateNumber.getText().toString();
                        requestCarInfo(plateNum);
                    }
                }
            }
        });

        // 处理初始化数据
        initData();
    }

    /**
     * Runs after the listeners are attached, so checking the box here also fills the placeholder
     * and disables the field through onCheckedChanged.
     */
    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            // 查看获得标志new flag is true or false?
            boolean newFlag = data.getBooleanExtra(EXTRA_NEW_FALG, false);
            if (newFlag) {
                ck_newVehicleFlag.setChecked(true);
            } else {
                String plateNum = data.getStringExtra(EXTRA_PLATENUM);
                // plateNumPre is set only for a non-empty plate, so unchecking later clears the
                // field when none was passed.
                if (plateNum != null && plateNum.length() > 0) {
                    edit_plateNumber.setText(plateNum);
                    this.plateNumPre = plateNum;
                }
            }
        }
    }

    /**
     * 用户没有查询结果返回的输入设置操作
     */
    private void exitWithSearchNoResult() {
        // Still returns RESULT_OK with the typed plate and an empty car-info string, so the caller
        // can go on without lookup data.
        showToast("未查询到车主信息");
        Intent intent = new Intent();
        if (ck_newVehicleFlag.isChecked()) {
            intent.putExtra(EXTRA_NEW_FALG, true);
        } else {
            intent.putExtra(EXTRA_NEW_FALG, false);
            // 当前车牌号
            String plateNum = edit_plateNumber.getText().toString();
            intent.putExtra(EXTRA_PLATENUM, plateNum);
            // 该处返回的车辆信息应该为一个JSONObj
            intent.putExtra(EXTRA_CARINFO, "");
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 用户有查询结果返回的输入设置操作
     * 
     * @param infoObj
     */
    private void exitWithSearchResult(JSONObject infoObj) {
        // A null object falls through to the no-result exit, so every path through here finishes
        // the activity.
        if (infoObj != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_NEW_FALG, false);
            // 当前车牌号
            String plateNum = edit_plateNumber.getText().toString();
            intent.putExtra(EXTRA_PLATENUM, plateNum);

            try {
                // Without a "vehicleInfo" key the car info is sent as an empty string, the same
                // shape as the no-result exit.
                if (infoObj.has("vehicleInfo")) {
                    intent.putExtra(EXTRA_CARINFO, infoObj.toString());
                } else {
                    intent.putExtra(EXTRA_CARINFO, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            exitWithSearchNoResult();
        }
    }

    /**
     * 请求车辆信息
     * 
     * @param plateNumber
     */
    private void requestCarInfo(String plateNumber) {

        // The body JSON is wrapped as {"vehicleInfo": {"plateNumber": ...}} and read out as XML
        // before the header line is built, since line is reused below.
        ParamLine line = new ParamLine("XML");
        JSONObject json = line.getJSONObject();
        JSONObject infoObj = new JSONObject();
        try {
            json.put("vehicleInfo", infoObj);
            infoObj.put("plateNumber", plateNumber);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String reqParams = line.getXMLValue();
        Log.v("request_data", reqParams);
        RequestParams requestParams = RequestParamBuilder.getRequestParams(this);

        // Header and param lines are added as two separate request parameters keyed by each line's
        // key.
        line = new ParamLine("MSM_HEADER");
        line.putExtraParam("CmdType", "FHBX");
        line.putExtraParam("CmdModule", "CarInfo");
        line.putExtraParam("CmdId", "Query");
        line.putExtraParam("CmdVer", "");
        line.putExtraParam("ToKen", "");
        requestParams.put(line.getKey(), line.getNameValuePairValue());

        line = new ParamLine("MSM_PARAM");
        line.putExtraParam("content", reqParams);// 请求参数
        requestParams.put(line.getKey(), line.getNameValuePairValue());

        AsyncAbsHttpResponseHandler responseHandler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response != null) {
                        // Code 0 means success; any other code shows the server Text in a dialog
                        // and leaves the activity open so the user can retry.
                        int Code = response.getInt("Code");
                        if (Code == 0) {
                            JSONObject body = response.getJSONObject("Body");
                            // Only a "quoteInfo" object inside vehicleInfo counts as an owner
                            // match; a missing Body or vehicleInfo throws and is treated as no
                            // result.
                            JSONObject infoObj = body.getJSONObject("vehicleInfo");

                            // 判断是否有车主信息：有则exitWithSearchResult(car),否则exitWithSearchNoResult
                            if (infoObj.has("quoteInfo")) {
                                exitWithSearchResult(infoObj.getJSONObject("quoteInfo"));
                            } else {
                                exitWithSearchNoResult();
                            }

                        } else {
                            String Text = response.getString("Text");
                            showDialog(Text);
                        }
                    } else {
                        // A null response shows a toast and leaves the activity open.
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    exitWithSearchNoResult();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在查询车主信息...", "正在查询车主信息...", TAG);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                // The waiting dialog is dismissed here as well as in onFinish; the failure dialog
                // then exits as no-result once confirmed.
                dismissWaitingDialog();
                showFailureDialog(error, content);
            }
        };
        getAsyncHttpClient().post(TAG, getServerURL(), requestParams, responseHandler);
    }

    /**
     * 展示对话框并且退出到无车辆信息状态
     * 
     * @param error
     * @param content
     */
    private void showFailureDialog(Throwable error, String content) {
        String errMsg = "发生未知错误,请重试！";
        // Server content takes priority over the exception message; the default text is shown only
        // when both are null.
        if (content != null) {
            errMsg = content;
        } else if (error != null) {
            errMsg = error.getMessage();
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);

        dlg.setTitle("提示");
        dlg.setMessage(errMsg);
        dlg.setNeutralButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitWithSearchNoResult();
            }
        });
        dlg.show();
    }

    /**
     * 验证依据：是否勾上了新车未上牌或者车牌号码是否正确
     */
    protected boolean validateInput() {
        boolean valid = true;

        if (!ck_newVehicleFlag.isChecked()) {
            String plateNumber = edit_plateNumber.getText().toString();
            if (plateNumber.length() == 0) {
                edit_plateNumber.setError("请输入车牌号吗");
                edit_plateNumber.requestFocus();
                valid = false;
            } else if (!CheckPageInputUtil.isplateNumber(plateNumber)) {
                edit_plateNumber.setError("车牌号码格式不正确");
                edit_plateNumber.requestFocus();
                valid = false;
            } else if (plateNumber.toUpperCase().contains("I")) {
                edit_plateNumber.setError("车牌号码格式不正确");
                edit_plateNumber.requestFocus();
                valid = false;
            }
        }
        return valid;
    }

}
