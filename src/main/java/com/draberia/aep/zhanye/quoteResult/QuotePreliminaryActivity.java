/*
 * Shows the preliminary-review state of one multi-party quote and keeps reloading it until the
 * quote passes review. At that point it hands off to QuoteResultActivity and closes. Each load
 * goes through getMultiQuoteInfoById or reFreshMultiQuoteInfo, whose success handlers feed
 * isPreliminary; that method copies status, isVerify, isLock, remark and supplier IDs into shared
 * fields, which setBottomButtons, setTipIcons, clickMore and goToQuoteResultActivity then read.
 * Reloads come from the buttons, the more-menu, onNewIntent, an UPDATE_ACTION broadcast and a
 * timer; the last two only run between onStart and onStop. For a rejected OCR quote,
 * againTakePhoto opens the camera screen with request code 11, onActivityResult uploads the new
 * images, and requestReCalc asks the server to recalculate and then reloads.
 */
package com.draberia.aep.zhanye.quoteResult;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.imgmgr.activity.DocumentTakePicActivity;
import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.imgmgr.request.CosImageRequest;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.request.CancelRequest;
import com.draberia.aep.request.HandlerError;
import com.draberia.aep.request.MultiQuoteRequest;
import com.draberia.aep.request.ZhanyeJSONMessageHandler;
import com.draberia.aep.util.CheckTryoutActionUtils;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.QuoteBaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.AEPApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:初审状态
 * 定时自动再次获取MultiQuoteInfo数据
 */
public class QuotePreliminaryActivity extends QuoteBaseActivity {
    /**
     * Quote key sent with every request; replaced in onCreate and onNewIntent by the
     * "multiQuoteId" extra.
     */
    String multiQuoteId = "";
    String personName = "";
    String plateNumber = "";
    /**
     * Counts taps on btn_prefresh; reset to 0 on the fifth tap, right after the patience toast is
     * shown.
     */
    int refresh_times = 0;
    /**
     * Progress panel shown while getMultiQuoteInfoById is in flight; its visibility doubles as the
     * busy flag that the broadcast receiver and the timer check before reloading.
     */
    private View loginprogress;
    private TextView progress_tv;
    private TextView view_premResult, view_failureInfo;
    /**
     * Caller tag from the "quotePreliminary" extra: "Image" makes Back simply finish, "MyJob"
     * picks the reviewing icon in setTipIcons, and the value is forwarded as from_type.
     */
    private String quotePreliminary;
    private View view_modify;
    private Button btn_modifyInfo, btn_refresh, btn_more;
    private View view_prefresh;
    private Button btn_prefresh;
    private ImageView view_icon;

    /**
     * Review state copied from the last parsed response and compared only against literal strings
     * such as "true", "false", "Cancelled" or "Finished"; a key missing from a response keeps the
     * previous value.
     */
    String mIsVerify = "", mIsLock = "", mStatus, mProcessType, mRemark = "";
    /**
     * Supplier IDs joined with commas by isPreliminary; goToQuoteResultActivity falls back to the
     * "supplierIds" extra when no response supplied any.
     */
    private String mSupplierIds;
    /**
     * Broadcast action that triggers a reload while the screen is started.
     */
    private static final String UPDATE_ACTION = "org.baoxian.action.update";
    /**
     * Fallback tip for a rejected review that has no remark, outside the MyJob flow.
     */
    String isNotVerify = "无法报价原因：您提交的信息有误，被退回了，请修改...";

    /**
     * Fallback tip while the quote waits for underwriting with no remark.
     */
    String isNotCb = "报价申请提交成功，我们会尽快为您处理。";

    /**
     * Polling timer; a new one is created in initTimer on every onStart, and it is cancelled and
     * cleared in destoryTimer.
     */
    Timer mTimer;
    String insuredPerson;
    /**
     * Bound only when setBottomButtons sees a rejected OCR quote and null otherwise; request code
     * 11 is only issued by againTakePhoto, which is reachable only after this binding.
     */
    InsLabelImgPicker mInsLableImgPicker;

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation first; the cancel button leaves the screen open.
        AlertDialog.Builder dlg = new AlertDialog.Builder(QuotePreliminaryActivity.this);
        dlg.setTitle("提示").setMessage("确认返回?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Screens opened with the "Image" tag just close; any other entry point
                        // reopens the job-price list with CLEAR_TOP so screens above it are
                        // dropped, then closes this one.
                        if (!TextUtils.isEmpty(quotePreliminary) && "Image".equals(quotePreliminary)) {
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.draberia.action.fhbx.MyJobPrice");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 1);
                            finish();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 is the camera screen started by againTakePhoto; the returned JSON image list
        // replaces the picker's list before the upload.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            String img_array = data.getStringExtra("img_array");
            Log.d(TAG, "@@##img_array:  " + img_array);
            try {
                JSONArray jsonArray = new JSONArray(img_array);
                mInsLableImgPicker.setImgArray(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Plate and owner label the uploaded images; onSuccess chains into requestReCalc,
            // which reloads the quote once the server has recalculated.
            CosImageItem item=new CosImageItem();
            item.setPLATENUM(plateNumber);
            item.setCAROWNER(personName);
            mInsLableImgPicker.uploadImgFiles(multiQuoteId, item,new InsLabelImgPicker.UploadImageListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    requestReCalc(multiQuoteId);
                }
            });
        } else if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.queto_preliminary_ui);
        personName = getIntent().getExtras().getString("personName");
        plateNumber = getIntent().getExtras().getString("plateNumber");
        insuredPerson = getIntent().getExtras().getString("insuredPerson");
        // The header shows the values read from the extras bundle; the second read of the same
        // keys further down does not touch these views.
        setOwnerInfo(personName, plateNumber);

        setHeaderInfo(this);
        loginprogress = findViewById(R.id.loginprogres);
        progress_tv = (TextView) findViewById(R.id.progress_tv);
        view_premResult = (TextView) findViewById(R.id.view_preminalaryResult);
        view_failureInfo = (TextView) findViewById(R.id.view_failure_info);
        view_icon = (ImageView) findViewById(R.id.view_icon);
        view_modify = findViewById(R.id.view_modify);
        view_prefresh = findViewById(R.id.view_prefresh);
        btn_modifyInfo = (Button) findViewById(R.id.btn_modifyInfo);
        btn_modifyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModifyQuoteInfo();
            }
        });
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        // Plain reload at first; setBottomButtons replaces this listener with the retake flow for
        // rejected OCR quotes.
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMultiQuoteInfoById(multiQuoteId);
            }
        });


        btn_prefresh = (Button) findViewById(R.id.btn_prefresh);
        btn_prefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_icon.setVisibility(View.GONE);
                refresh_times++;
                // Example: taps one to four only reload; the fifth also shows the patience toast
                // and resets the counter, so the toast repeats on every fifth tap while every tap
                // still reloads.
                if (refresh_times >= 5) {
                    showToast("刷新正在努力进行中，请耐心等待");
                    refresh_times = 0;
                }
                getMultiQuoteInfoById(multiQuoteId);
            }
        });

        btn_more = (Button) findViewById(R.id.preliminary_btn_more);
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMore();
            }
        });

        multiQuoteId = getIntent().getStringExtra("multiQuoteId");
        Log.i(TAG, multiQuoteId);
        Log.i("testuser", "----------------重新拍摄照片-----------------");
        personName = getIntent().getStringExtra("personName");
        plateNumber = getIntent().getStringExtra("plateNumber");
        quotePreliminary = getIntent().getStringExtra("quotePreliminary");
        // The first load starts last so that multiQuoteId and quotePreliminary, which its response
        // handlers read, are already set.
        getMultiQuoteInfoById(multiQuoteId);
    }

    /**
     * 单击更多
     */
    private void clickMore() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(QuotePreliminaryActivity.this);
        dialog.setTitle("更多功能");
        String[] items = null;
        boolean is_delete = false;
        // The last entry is cancel while the quote is live and delete once mStatus is Finished or
        // Cancelled; the flag is captured so item 4 runs the request matching the label that was
        // shown.
        items = new String[]{"查看投保信息", "查看上年投保险种", "复制并创建新报价", "刷新", "取消投保"};
        if ("Finished".equals(mStatus) || "Cancelled".equals(mStatus)) {
            is_delete = true;
            items = new String[]{"查看投保信息", "查看上年投保险种", "复制并创建新报价", "刷新", "删除报价"};
        }

        final boolean isDelete = is_delete;
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items, so these cases must stay in the array's order.
                switch (which) {
                    case 0:
                        Intent intent = new Intent(QuotePreliminaryActivity.this,
                                ViewQuoteDetailActivity.class);
                        intent.putExtra("multiQuoteId", multiQuoteId);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent viewInsureConfig = new Intent(QuotePreliminaryActivity.this, ViewInsureConfigActivity.class);
                        viewInsureConfig.putExtra("multiQuoteId", multiQuoteId);
                        viewInsureConfig.putExtra("view_type", ViewInsureConfigActivity.ViewType.VIEW_RESULT);
                        startActivity(viewInsureConfig);
                        break;
                    case 2:
                        // Copying is gated by the tryout check for "quote"; forbid does nothing
                        // here.
                        CheckTryoutActionUtils.getTryOutAction(QuotePreliminaryActivity.this, "quote", new CheckTryoutActionUtils.TryoutActionListener() {
                            @Override
                            public void allow() {
                                popAlert(QuotePreliminaryActivity.this, "提示", "您要复制当前投保信息，创建一个新的投保吗?", multiQuoteId);
                            }

                            @Override
                            public void forbid() {

                            }
                        });
                        break;
                    case 3:
                        getMultiQuoteInfoById(multiQuoteId);
                        break;
                    case 4:
                        // Index 4 is the cancel/delete slot whose label was chosen above.
                        showDeleteDialog(multiQuoteId, isDelete);
                        break;
                    default:
                        break;
                }

            }
        });
        dialog.create().show();
    }

    /**
     * 取消或删除报价
     */
    public void showDeleteDialog(final String multiQuoteId, final boolean isDelete) {
        // isDelete picks both the dialog text and, on confirm, whether cancelQuote or deleteQuote
        // runs; the cancel button just closes the dialog.
        AlertDialog.Builder dlg = new AlertDialog.Builder(QuotePreliminaryActivity.this);
        if (!isDelete) {
            dlg.setTitle("取消多方报价").setMessage("订单支付未完成，请确认是否取消？如需协助请拔打4000000000咨询。");
        } else {
            dlg.setTitle("删除多方报价").setMessage("您确定要删除该报价吗？");
        }
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (!isDelete) {
                    cancelQuote(multiQuoteId);
                } else {
                    deleteQuote(multiQuoteId);
                }
            }
        });
        dlg.show();
    }

    private void cancelQuote(String multiQuoteId) {
        // The waiting dialog covers the request from onStart to onFinish.
        CancelRequest request = new CancelRequest(QuotePreliminaryActivity.this);
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, response.toString());

                try {
                    // Expects Body.Success as an object whose "response" code "0000" means
                    // cancelled; then RESULT_OK tells the caller and this screen closes. A missing
                    // Body or Success shows nothing.
                    if (response.has("Body")) {
                        JSONObject body = response.getJSONObject("Body");
                        if (body.has("Success")) {
                            JSONObject success = body.getJSONObject("Success");

                            if (success.has("response")) {
                                String code = success.getString("response");
                                if ("0000".equals(code)) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                // tipMessage is toasted for every code, including 0000; if it is
                                // absent, getString throws, the exception is only logged and
                                // nothing is shown.
                                Toast.makeText(QuotePreliminaryActivity.this, success.getString("tipMessage"), Toast.LENGTH_SHORT).show();
                            } else {
                                // Success without a response code shows a generic server-error
                                // toast.
                                Toast.makeText(QuotePreliminaryActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在取消报价", "请求数据中", TAG);
            }


            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The server content is shown in a dialog; the waiting dialog is closed in
                // onFinish.
                Log.d(TAG, "onFailure: " + content);
                showDialog(content);
            }

        };
        request.cancleMultiQuote(handler, multiQuoteId);
    }


    /**
     * 删除多方报价信息
     */
    private void deleteQuote(String multiQuoteId) {
        // Same flow as cancelQuote, but Body.Success is read as a string flag rather than an
        // object.
        CancelRequest request = new CancelRequest(QuotePreliminaryActivity.this);
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, response.toString());

                try {
                    if (response.has("Body")) {
                        JSONObject body = response.getJSONObject("Body");
                        if (body.has("Success")) {
                            // optString also turns a boolean true into "true", so both JSON forms
                            // count as success.
                            String success = body.optString("Success");

                            if ("true".equals(success)) {
                                Toast.makeText(QuotePreliminaryActivity.this, "删除报价成功!", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(QuotePreliminaryActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在删除报价", "请求数据中", TAG);
            }


            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure: " + content);
                showDialog(content);
            }

        };
        request.deleteMultiQuote(handler, multiQuoteId);
    }

    private void popAlert(Context context, String title, String tip, final String multiQuoteId) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(tip)
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {

                    }
                })
                .setPositiveButton("没错,创建新的", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // QuoteInputState 0 is sent for the copy-and-create choice, while
                        // onModifyQuoteInfo sends 1 for the same quote.
                        Intent intent = new Intent("com.draberia.action.fhbx.QUOTE_INPUT");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("MultiQuoteId", multiQuoteId);
                        intent.putExtra("QuoteInputState", 0);
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the supplierIds and romote reads in
        // goToQuoteResultActivity, see the new intent; personName and plateNumber keep their first
        // values.
        setIntent(intent);
        multiQuoteId = getIntent().getStringExtra("multiQuoteId");
        quotePreliminary = getIntent().getStringExtra("quotePreliminary");
        getMultiQuoteInfoById(multiQuoteId);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_ACTION);
        // Receiver and timer exist only while started; onStop undoes both, so no reload runs in
        // the background.
        registerReceiver(msgReceiver, filter);
        initTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer is cancelled and nulled here, so the later destoryTimer call in onDestroy
        // finds nothing left to cancel.
        unregisterReceiver(msgReceiver);
        destoryTimer();
    }

    BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while a load is in flight (progress visible) is dropped,
            // not queued.
            if (loginprogress.getVisibility() == View.GONE) {
                view_icon.setVisibility(View.GONE);
                getMultiQuoteInfoById(multiQuoteId);
            }

        }

    };

    protected void onModifyQuoteInfo() {
        // Opens the input screen in state 1 for this quote; CLEAR_TOP drops screens above an
        // existing instance of it.
        Intent intent = new Intent("com.draberia.action.fhbx.QUOTE_INPUT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MultiQuoteId", multiQuoteId);
        intent.putExtra("QuoteInputState", 1);
        startActivity(intent);
    }

    private void setOwnerInfo(String spersonName, String splateNumber) {
        TextView tv_personName = (TextView) findViewById(R.id.tv_personName);
        tv_personName.setText(spersonName);
        TextView tv_plateNumber = (TextView) findViewById(R.id.tv_plateNumber);
        tv_plateNumber.setText(splateNumber);
    }

    protected void getMultiQuoteInfoById(final String multiQuoteId) {
        // Foreground load: a response with Code 0 goes to isPreliminary, any other code shows the
        // server's Text in a dialog, and a JSONException is only logged.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        if (response.getInt("Code") == 0) {
                            isPreliminary(response);
                        } else {
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        showToast("请求数据失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // Showing the panel also sets the busy flag that the receiver and the timer check.
                view_icon.setVisibility(View.GONE);
                loginprogress.setVisibility(View.VISIBLE);
                progress_tv.setText("正在查询初审结果...");
                view_premResult.setText("");
                view_failureInfo.setText("");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loginprogress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On network failure the icon comes back and the panel is hidden here as well,
                // then the error is reported.
                view_icon.setVisibility(View.VISIBLE);
                loginprogress.setVisibility(View.GONE);
                showErrorInfo(error, content);
            }

        };
        MultiQuoteRequest.getMultiQuoteRequest().get(this, handler, multiQuoteId);
    }

    protected void reFreshMultiQuoteInfo(final String multiQuoteId) {
        // Silent load used by the timer: no progress panel and no error display, and a non-zero
        // Code is ignored.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("Code") == 0) {
                        isPreliminary(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        MultiQuoteRequest.getMultiQuoteRequest().get(this, handler, multiQuoteId);
    }

    //解析多方报价详细信息
    protected void isPreliminary(JSONObject response) {
        JSONObject multiQuoteObj;
        JSONObject vehicleEnquiryListObj;
        try {
            // Body.MultiQuoteInfo.multiQuote is required; a missing level throws, the exception is
            // logged and the screen stays as it was.
            multiQuoteObj = response.getJSONObject("Body").getJSONObject("MultiQuoteInfo").getJSONObject("multiQuote");


            //报价状态
            if (multiQuoteObj.has("status")) {
                this.mStatus = multiQuoteObj.getString("status");
            }

            //标签拌随图片类型（OCR、Local）
            if (multiQuoteObj.has("processType")) {
                this.mProcessType = multiQuoteObj.getString("processType");
            }


            //初审是否通过
            if (multiQuoteObj.has("isVerify")) {
                this.mIsVerify = multiQuoteObj.getString("isVerify");
            }
            //是否承保
            if (multiQuoteObj.has("isLock")) {
                this.mIsLock = multiQuoteObj.getString("isLock");
            }


            // vehicleEnquiryList is required too, and it is read before the remark and the state
            // branch, so without it no UI update happens.
            vehicleEnquiryListObj = multiQuoteObj.getJSONObject("vehicleEnquiryList");
            //供应商ID List
            if (vehicleEnquiryListObj.has("row")) {
                // row is an array for several suppliers and a single object for one. Example: rows
                // with supplerId "A" and "B" give "A,B", and a lone object row "A" gives "A".
                Object obj = vehicleEnquiryListObj.get("row");
                if (obj instanceof JSONArray) {
                    JSONArray rowJsonArray = vehicleEnquiryListObj.getJSONArray("row");
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < rowJsonArray.length(); i++) {
                        JSONObject jsonObject = rowJsonArray.getJSONObject(i);
                        // The last ID gets no trailing comma.
                        if (i == rowJsonArray.length() - 1) {
                            sb.append(jsonObject.getString("supplerId"));
                        } else {
                            sb.append(jsonObject.getString("supplerId") + ",");
                        }
                    }
                    this.mSupplierIds = sb.toString();

                } else {
                    this.mSupplierIds = vehicleEnquiryListObj.getJSONObject("row").getString("supplerId");
                }
            }

            //原因
            if (multiQuoteObj.has("remark") && !"Created".equals(this.mStatus)&& !"FirstVerifying".equals(this.mStatus)) {
                // Read only outside Created and FirstVerifying, and shown unless empty or "{}"; a
                // JSON null comes from getString as the text "null", which setTipIcons replaces
                // with a fixed message.
                this.mRemark = multiQuoteObj.getString("remark");
                if (!"".equals(this.mRemark) && this.mRemark != null && !this.mRemark.equals("{}")) {
                    view_failureInfo.setVisibility(View.VISIBLE);
                    this.view_failureInfo.setText(this.mRemark);
                }
            }

            // Cancelled overrides the server's flags with isVerify false, isLock true and a cancel
            // remark, so the screen takes the underwriting layout with the error icon and that
            // remark.
            if (this.mStatus != null && this.mStatus.equals("Cancelled")) {
                this.mIsVerify = "false";
                this.mIsLock = "true";
                this.mRemark = "报价已经取消";
                setBottomButtons(mIsVerify, mIsLock, mProcessType);
                setTipIcons(mIsVerify, mIsLock, mRemark, mProcessType);
            } else if ("false".equals(this.mIsVerify) && "false".equals(this.mIsLock)) {
                //初审不通过
                setBottomButtons(mIsVerify, mIsLock, mProcessType);
                setTipIcons(mIsVerify, mIsLock, mRemark, mProcessType);


            } else if ("false".equals(this.mIsVerify) && "true".equals(this.mIsLock)) {
                // isVerify false with isLock true shows the refresh layout.
                setBottomButtons(mIsVerify, mIsLock, mProcessType);
                setTipIcons(mIsVerify, mIsLock, mRemark, mProcessType);
            } else if ("true".equals(this.mIsVerify)) {
                // An approved quote leaves for the result screen; other combinations, such as
                // isVerify still empty, change nothing here.
                goToQuoteResultActivity();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBottomButtons(String isVerify, String isLock, String processType) {
        // Only null arguments are checked; the layout choice below reads mIsVerify and mIsLock,
        // which isPreliminary has just set to the same values.
        if (isVerify == null || isLock == null) {
            return;
        }
        if ("false".equals(this.mIsVerify) && "false".equals(this.mIsLock)) {
            // Rejected review: modify panel visible, refresh panel hidden.
            view_premResult.setVisibility(View.GONE);
            view_premResult.setText("无法报价");
            view_modify.setVisibility(View.VISIBLE);
            view_prefresh.setVisibility(View.GONE);
            // For OCR quotes the refresh button becomes the retake button and the modify button
            // the manual-supplement button; this listener stays in place for the rest of the
            // activity's life.
            if (processType != null && processType.equals("OCR")) {
                mInsLableImgPicker = (InsLabelImgPicker) findViewById(R.id.ins_label_image_info);
                btn_refresh.setText("重新拍摄");
                btn_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        againTakePhoto();
                    }
                });
                btn_modifyInfo.setText("手动补充资料");
            }
        } else if ("false".equals(this.mIsVerify) && "true".equals(this.mIsLock)) {
            // Waiting for underwriting: only the refresh panel shows.
            view_premResult.setVisibility(View.GONE);
            view_premResult.setText("");
            view_modify.setVisibility(View.GONE);
            view_prefresh.setVisibility(View.VISIBLE);


        }
    }

    private void againTakePhoto() {
        // Looks up the stored album for this quote, converts its images to the picker's JSON shape
        // and opens the camera screen with request code 11.
        CosImageRequest.getInstance().searchCosImgByMultiQuoteId(multiQuoteId, new ZZBJSONMessageHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在获取相片...", null, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response != null) {
                    Log.w(TAG, "@@##onSuccess img list:" + response.toString());
                    if (response.has("STATUS")) {
                        String status = response.optString("STATUS");
                        // STATUS "0" with ALBUMINFO marks a successful album lookup. Any other
                        // answer does nothing, and the camera screen is not opened.
                        if ("0".equals(status) && response.optJSONObject("ALBUMINFO") != null) {

                            JSONObject albuminfo = response.optJSONObject("ALBUMINFO");

                            // fastjson maps ALBUMINFO onto CosImageItem, which supplies IMAGELIST.
                            CosImageItem cosImageItem = com.alibaba.fastjson.JSONObject.parseObject(albuminfo.toString(), CosImageItem.class);

                            JSONArray imgArray = new JSONArray();
                            try {
                                // Each image becomes an object with key, path (taken from URL),
                                // name and action at the same index; for example KEY "k1" and URL
                                // "u1" give {"key":"k1","path":"u1",...}. An exception stops the
                                // loop, and the images converted so far are still sent.
                                for (int i=0;i<cosImageItem.IMAGELIST.size();i++) {
                                    CosImageItem.ImageItem item=cosImageItem.IMAGELIST.get(i);

                                    JSONObject object = new JSONObject();
                                    object.put("key", item.getKEY());
                                    object.put("path", item.getURL());
                                    object.put("name", item.getNAME());
                                    object.put("action", item.getACTION());
                                    imgArray.put(i, object);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mInsLableImgPicker != null) {
                                mInsLableImgPicker.setImgArray(imgArray);
                            }

                            Intent intent = new Intent(QuotePreliminaryActivity.this, DocumentTakePicActivity.class);
                            intent.putExtra("img_array", imgArray.toString());
                            // The returned img_array comes back through onActivityResult under
                            // request code 11.
                            intent.putExtra("Actions", 0);
                            startActivityForResult(intent, 11);
                        }
                    }
                }
            }
        });
        // Logged as soon as the lookup is queued, before any response.
        Log.d(TAG, "重新拍摄");
    }

    private void requestReCalc(final String multiQuoteId) {
        // Success "true" reloads the quote; any other value goes to HandlerError. Both paths close
        // the waiting dialog opened in onStart.
        ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(this) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    JSONObject bodyobj = response.getJSONObject("Body");
                    String isSuccess = bodyobj.getString("Success");
                    if ("true".equals(isSuccess)) {
                        dismissWaitingDialog();
                        getMultiQuoteInfoById(multiQuoteId);
                    } else {
                        HandlerError.handleErrorRequest(QuotePreliminaryActivity.this, bodyobj);
                        dismissWaitingDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在提交数据中...", "正在提交数据中...", null);
            }
        };
        MultiQuoteRequest.getMultiQuoteRequest().calc(this, handler, multiQuoteId);
    }

    private void setTipIcons(String isVerify, String isLock, String remark, String processType) {
        // Sets the icon and tip text for the two non-approved states; other states leave them
        // untouched.
        if ("false".equals(this.mIsVerify) && "false".equals(this.mIsLock)) {
            view_icon.setVisibility(View.VISIBLE);
            view_failureInfo.setVisibility(View.VISIBLE);

            // Example: remark "bad photo" shows the fail icon with that text; remark "null" shows
            // the fixed correction message; no remark in the MyJob flow shows the reviewing icon;
            // otherwise the start icon with isNotVerify.
            if (mRemark != null && mRemark.length() > 0) {
                view_icon.setImageResource(R.drawable.big_icon_reviewing_fail);
                view_failureInfo.setText("null".equals(this.mRemark) ? "提交资料有误，请退回修改" : this.mRemark);
            } else if (this.quotePreliminary != null && this.quotePreliminary.equals("MyJob")) {
                view_icon.setImageResource(R.drawable.big_icon_reviewing);
                view_failureInfo.setText("正在初审中，请等待...");
            } else {
                view_icon.setImageResource(R.drawable.big_icon_start);
                view_failureInfo.setText(isNotVerify);
            }

        } else if ("false".equals(this.mIsVerify) && "true".equals(this.mIsLock)) {
            view_icon.setVisibility(View.VISIBLE);
            view_failureInfo.setVisibility(View.VISIBLE);
            // Default text, overwritten by each of the three branches below.
            view_failureInfo.setText(isNotCb);

            // Same three-way choice as above, with the error icon and the refusal message for
            // "null".
            if (mRemark != null && mRemark.length() > 0) {
                view_icon.setImageResource(R.drawable.big_icon_error);
                view_failureInfo.setText("null".equals(this.mRemark) ? "初审拒绝承保" : this.mRemark);
            } else if (this.quotePreliminary != null && this.quotePreliminary.equals("MyJob")) {
                view_icon.setImageResource(R.drawable.big_icon_reviewing);
                view_failureInfo.setText("正在初审中，请等待...");
            } else {
                view_icon.setImageResource(R.drawable.big_icon_start);
                view_failureInfo.setText(isNotCb);
            }

        }
    }

    private void goToQuoteResultActivity() {
        // Passes quote, owner, caller tag and status to QuoteResultActivity, then finishes so Back
        // skips this screen.
        Intent intent = new Intent(this, QuoteResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("multiQuoteId", multiQuoteId);
        bundle.putString("personName", personName);
        bundle.putString("plateNumber", plateNumber);
        bundle.putString("insuredPerson", insuredPerson);
        bundle.putString("from_type", quotePreliminary);
        // IDs from the response win; the extra is only a fallback.
        if (this.mSupplierIds == null) {
            this.mSupplierIds = getIntent().getExtras().getString("supplierIds");
        }
        boolean isRomte = getIntent().getBooleanExtra("romote",false);
        // Supplier IDs, and the romote flag with them, are passed only when non-empty; they are
        // also stored in AEPApplication under the same key.
        if (this.mSupplierIds != null && this.mSupplierIds.length() > 0) {
            intent.putExtra("supplierIds", this.mSupplierIds);
            intent.putExtra("romote",isRomte);
            AEPApplication aepApplication = (AEPApplication) this.getApplication();
            aepApplication.putString("supplierIds", this.mSupplierIds);
        }
        bundle.putString("status", mStatus);
        bundle.putString("executeInput", "quoteInput");
        intent.putExtras(bundle);

        startActivityForResult(intent, 2);
        finish();
        // Applied after finish so the switch between screens fades.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void initTimer() {
        mTimer = new Timer();
        // First tick 20 s after onStart, then every 15 s. Example: started at t=0, ticks fire at
        // 20, 35 and 50 s and so on until onStop.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; a tick is skipped while a foreground load shows the
                // progress panel, otherwise a message is posted to handler so the reload starts on
                // its thread.
                if (loginprogress.getVisibility() != View.VISIBLE) {
                    Message msg = handler.obtainMessage();
                    msg.sendToTarget();
                }
            }
        }, 20000, (15) * 1000);
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so messages run
     * on the main thread; each one triggers a silent reload.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (multiQuoteId != null) {
                reFreshMultiQuoteInfo(multiQuoteId);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        destoryTimer();
    }

    private void destoryTimer() {
        // The null check makes repeated calls harmless; onStop and onDestroy both call it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
