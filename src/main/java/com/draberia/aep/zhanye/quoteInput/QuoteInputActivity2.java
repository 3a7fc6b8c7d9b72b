/*
 * Runs the multi-step vehicle quote entry screen and passes almost all of its work to a
 * BaseInsureProcess held in mInsureProcess. onCreate works out an input state from the intent. It
 * then either shows a mode-selection fragment or builds a process at once through checkProcesType,
 * whose choice comes from getProcessType. After that, the bottom buttons, the back key, the popup
 * menu and activity results all call into that process. Stored or cached renewal quote JSON
 * reaches the process through onResponseMultiQuoteInfo, and while the screen is resumed a handler
 * loop saves the process data every two minutes.
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.imgmgr.activity.DocumentTakePicActivity;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.InsureProcessUtils;
import com.altalix.zzb.Authorition;
import com.altalix.zzb.ZZBConfig;
import com.altalix.zzb.ZZBPermission;
import com.draberia.aep.bean.Insurance;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.TaxPayer;
import com.draberia.aep.dialog.CarInsuredResultDialog;
import com.draberia.aep.fragment.OnInputDataChangedLisntener;
import com.draberia.aep.fragment.SelectInputModeFragment;
import com.draberia.aep.request.MultiQuoteRequest;
import com.draberia.aep.util.CheckServiceTimeUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.process.BaseInsureProcess;
import com.draberia.aep.zhanye.process.InsureProcess2_0;
import com.draberia.aep.zhanye.process.MianLuDanInsureProcess;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.AEPApplication;
import com.draberia.base.ICompForResult;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
   * * 此类实现车单录入模式，并有模式选择到中间代码等衔接
   */

public class QuoteInputActivity2 extends BaseActivity implements OnInputDataChangedLisntener ,View.OnClickListener{
    public static final String EXTRA_STATE = "QuoteInputState";
    public static final String EXTRA_MULTI_ID = "MultiQuoteId";
    public static final String PHOTOINFO_INTENT = "photoinfo";
    public static final String TYPE_PROCESS_NORMAL = "NORMAL";//要报价
    public static final String TYPE_PROCESS_OCR = "OCR";//不要报价

    /**
     * Process type codes. getProcessType only ever yields PROCESS_INSURE1, PROCESS_INSURE2 or
     * PROCESS_OCR, and the photo-capture branch of showAvoidMode sets 4 directly.
     */
    public static final int PROCESS_COPY = 0;
    public static final int PROCESS_INSURE1 = 1;
    public static final int PROCESS_INSURE2 = 2;
    public static final int PROCESS_BEIJING = 3;
    public static final int PROCESS_OCR = 4;

    public static final int MULTIQUOTE_CREATE_DELAYED = 2;//报价单置为暂存
    public static final int MULTIQUOTE_XUBAO = 3;//多方报价，续保车辆

    public static final int REQ_CODE_TAKEPHOTO = 100;

    //保存要上传文件的文件夹id
    private String albumId;

    //保存要上传的文件夹的名字，如图片采集上传的时候就是之前输入的车牌号
    private String albumName;
    /**
    * 进度 0-复制 1-第一套流程 2-第二套流程 3-北京流程 4-以OCR方式进入
    * 默认值 0
    */
    int mProcessType;

    /**
     * The active entry flow: navigation, saving, reloading and result merging all go through it.
     * It stays null while the mode-selection fragment waits for a choice, which is why several
     * handlers check it first.
     */
    BaseInsureProcess mInsureProcess;

    /** 车主姓名或者车牌号 */
    String mPlateNumber = null;
    /**
     * Kept in step with owner-name edits through onInputDataChanged and with the name restored in
     * onRestoreInstance.
     */
    String mCarOwnerName = null;

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstance.
     */
    private static final String KEY_SAVE_PLATE_NUM = "plateNum";
    private static final String KEY_SAVE_OWNER_NAME = "ownerName";
    private static final String KEY_SAVE_PROCESS_TYPE = "ProcessType";
    private static final String KEY_SAVE_INSURE_ADDRESS = "InsureAddress";
    private static final String KEY_SAVE_CurrentFlipIndex = "CurrentFlipIndex";
    private static final String KEY_SAVE_AVOID_INPUT_ALBUMDID = "AvoidInputAlbumId";

    private Button mPreBtn;//底部上一步按钮
    private Button mNextBtn;//底部下一步按钮

    private String process;

    // 业务入口传递过来的网点ID
    private String zoneid;
    // 业务入口传递过来的网点名
    private String name;

    //输入模式
    int mState;
    private String mOldCopyLicenseNum;//老车车牌号
    private String mQueryReqContent;//查询获得的数据

    /**
     * Handles messages on the looper this Handler was created with. what 1 closes one auto-save
     * cycle, and MULTIQUOTE_XUBAO delivers the cached renewal quote posted by initMultiQuote.
     */
    Handler mHandler = new Handler(){//心跳包保存
        @Override
        public void handleMessage(Message msg) {
            // Reposting here is what makes the save repeat: each run of newThread ends by sending
            // what 1, which schedules the next run 120 seconds later.
            if (msg.what == 1) {
                showToast("您的数据已保存");
                mHandler.postDelayed(newThread, 120 * 1000);// 心跳包循环
            }else if(msg.what == MULTIQUOTE_XUBAO){
                // The cache read in initMultiQuote may leave obj null when nothing was cached; in
                // that case the message is ignored.
                if(msg.obj!=null && msg.obj instanceof JSONObject){
                    mInsureProcess.onResponseMultiQuoteInfo((JSONObject)msg.obj,"xubao_tag");
                    msg.obj = null;
                }
            }
        }
    };

    /**
     * Despite its name this is not a separate thread. It runs on the handler's looper, saves the
     * current process data if a process exists, and then signals the handler to show a toast and
     * reschedule itself.
     */
    Runnable newThread = new Runnable() {//将数据提交到服务器
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            if (mInsureProcess != null) { // 把数据存入服务器
                mInsureProcess.onTemporaryStorageMenu();
            }
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    };


    AEPApplication aepApplication;
    MultiQuoteInfo multiQuoteInfo; //暂存中拿到的数据
    ArrayList<Insurance> allData;
    TaxPayer taxPayer;

    /**
     * Non-empty when the screen opens from a stored quote. It forces mState to 2 unless the caller
     * passed state 1, and it makes onCreate call requestMultiQuoteInfo.
     */
    String mMultiQuoteId; //暂存编号

    String mLastComCode; //最后修改的保险公司的ComCode

    String xubaoTag;

    CarInsuredResultDialog mCarDialog = null;

    public BaseInsureProcess getInsureProcess() {
        return mInsureProcess;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_queto_input);
        initView();
        context=this;
        Log.d("AEPActivity", "onCreate  QuoteInputAcitivity");

        // State resolution example: no EXTRA_STATE and MultiQuoteId "q1" gives mState 2. Adding
        // xubao_tag "true" then overrides it to 1. With neither extra, mState stays 0 and the
        // mode-selection path runs.
        mState = getIntent().getIntExtra(EXTRA_STATE, 0);
        //获取暂存编号
        mMultiQuoteId = getIntent().getStringExtra(EXTRA_MULTI_ID);

        if (!TextUtils.isEmpty(mMultiQuoteId) && mState != 1)//!=1 续保情况下 一直进入到流程的第二套
        {
            mState = 2;
        }
        xubaoTag = getIntent().getStringExtra("xubao_tag");
        if("true".equals(xubaoTag)){
            mState = 1;//续保进入第二套
        }

        // State 0 may leave mInsureProcess null until the user picks a mode; every other state
        // builds a process immediately.
        if (mState == 0) {//免录单模式,复制后的状态，重新进入返回到免录单
            showAvoidMode();
        } else {
            checkProcesType();
        }

        aepApplication = (AEPApplication)getApplication();
        /** 是否需要清除全局数据 */
        boolean clearGlobalData = getIntent().getBooleanExtra("clearGlobalData", true);
        // Callers must pass false to keep application-wide data, because the extra defaults to
        // true.
        if (clearGlobalData) {
            aepApplication.clear();
        }

        // A non-empty id means mState is 1 or 2, so checkProcesType has already built the process
        // that the response handler calls into.
        if (!TextUtils.isEmpty(mMultiQuoteId)) {
            //若是从暂存进入,请求数据,初始化界面元素
            requestMultiQuoteInfo(mMultiQuoteId);
        }

        // Runs after the process is built, because restoring writes into the process's
        // plate-number page. In avoid mode with no selection yet it returns early.
        onRestoreInstance(savedInstanceState);//各种重启和初始化

        // The intent key is spelled "AlbumdId" and must match what callers put.
        albumId  = getIntent().getStringExtra("AlbumdId");
        albumName  = getIntent().getStringExtra("albumName");
        Log.w("AEPActivity", "@@ albumId name is " + albumId+"-" +albumName);

        // Runs after the process exists, because the handler message it posts is consumed by
        // mInsureProcess.
        initMultiQuote();

        CheckServiceTimeUtils.checkServiceTime(this,"verifyTask",null);
    }

    /**
     * Shows the input-mode chooser only when the user holds the "MLD" permission. Otherwise it
     * falls straight through to checkProcesType. Both choices end by hiding the fragment and
     * leaving a process in mInsureProcess.
     */
    private void showAvoidMode() {
        Authorition auth = ZZBConfig.getInstance(QuoteInputActivity2.this).getAuthorition();
        ZZBPermission permission = auth.getPermission("MLD");
        // Either an outright "MLD" grant or a non-null "MLD" permission entry whose above status
        // is 0 enables the chooser.
        if (auth.hasPermission("MLD") || (permission != null && permission.getAbove_status() == 0)) {
            SelectInputModeFragment selectFragment = new SelectInputModeFragment();
            //选择免录单模式的话，选完请按车牌号查询车主按钮显示车牌号
            selectFragment.setOnClickMode(new SelectInputModeFragment.OnClickMode() {
                @Override
                public void clickManualMode() {
                    // The fragment reference is attached after checkProcesType, because that call
                    // replaces mInsureProcess.
                    checkProcesType();
                    mInsureProcess.mSelectInputModeFragment = selectFragment;
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.hide(selectFragment).commit();
                }

                @Override
                public void clickAvoidMode() {
                    Log.w("AEPActivity", "@@##avoid mode!");
                    // Opens the document photo screen with Actions 0. The flow only switches when
                    // that screen returns RESULT_OK; cancelling leaves the chooser visible with no
                    // process.
                    Intent newIntent = new Intent(QuoteInputActivity2.this,DocumentTakePicActivity.class);
                    newIntent.putExtra("Actions",0);
                    startForICompResult(newIntent,new ICompForResult() {
                        @Override
                        public void onResult(int resultcode, Intent data) {
                            String img_array;
                            if (resultcode==RESULT_OK){
                                img_array = data.getStringExtra("img_array");
                                Log.d("AEPActivity", "@@##img_array:  "+img_array);
                                // A malformed img_array is only logged: the avoid-mode process is
                                // still built below, just without images in the picker.
                                try {
                                    JSONArray jsonArray = new JSONArray(img_array);
                                    selectFragment.getImgPicker().setImgArray(jsonArray);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //初始化免录单界面
                                if(mInsureProcess!=null){
                                    // The previous process is destroyed before being replaced, so
                                    // only one flow is alive at a time.
                                    mInsureProcess.destroy();
                                    mInsureProcess=null;
                                }
                                // Sets the code directly to PROCESS_OCR (4) and builds a
                                // MianLuDanInsureProcess instead of going through getProcessType.
                                mProcessType = 4;
                                mInsureProcess = new MianLuDanInsureProcess(QuoteInputActivity2.this);
                                mInsureProcess.init(mState);
                                mInsureProcess.setZoneId(zoneid);
                                mInsureProcess.mSelectInputModeFragment = selectFragment;
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.hide(selectFragment).commit();
                            }
                        }
                    });
                }
            });

            // Adds the chooser over main_body_framelayout; the two callbacks above later hide it
            // rather than remove it.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.main_body_framelayout, selectFragment).commit();

        }else{
            checkProcesType();
        }
    }

    /**
     * Reads a renewal quote from the ZZBConfig cache only when the intent carries a non-empty
     * cacheDataInit and xubao_tag is "true".
     */
    private void initMultiQuote() {
        String multiQuote = getIntent().getStringExtra("cacheDataInit");

        if(multiQuote!=null&&multiQuote.length()>0&&"true".equals(xubaoTag)){//得到多方报价的已经缓存的数据
            JSONObject multiQuoteObj = null;
            try {
                ZZBConfig config = ZZBConfig.getInstance();
                String multiQuoteCache = config.getCache("vehicleEnquiryCache", "multiQuote");
                if(multiQuoteCache!=null&&multiQuoteCache.length()>0){
                    multiQuoteObj = new JSONObject(multiQuoteCache);
                }

                // Delivered through the handler, so the process receives the quote after onCreate
                // returns. obj is null when the cache was empty.
                Message msg = mHandler.obtainMessage();
                msg.obj = multiQuoteObj;
                msg.what = MULTIQUOTE_XUBAO;
                msg.sendToTarget();
                // Clears the cache entry so a later launch does not replay the same quote.
                config.putCache("vehicleEnquiryCache","multiQuote","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("AEPActivity", "In  onSaveInstanceState ............................");
        outState.putBoolean("onSaveInstanceState", true);
        if (mInsureProcess != null && mInsureProcess.mInsPagerPlateNum != null){
            outState.putString(KEY_SAVE_PLATE_NUM, mInsureProcess.mInsPagerPlateNum.getPlateNum());
            outState.putString(KEY_SAVE_OWNER_NAME, mInsureProcess.mInsPagerPlateNum.getCarOwnerName());
            Log("save ownerName:  " + mInsureProcess.mInsPagerPlateNum.getCarOwnerName());
            Log("save plateNum:  " + mInsureProcess.mInsPagerPlateNum.getPlateNum());
            outState.putString(KEY_SAVE_PROCESS_TYPE, process);
            outState.putSerializable(KEY_SAVE_INSURE_ADDRESS, mInsureProcess.mInsPagerPlateNum.getInsureAddress());
            // The current page index lets onRestoreInstance call switchPager after recreation.
            outState.putInt(KEY_SAVE_CurrentFlipIndex, mInsureProcess.mIndex);
        }
        Log.d("AEPActivity", "Out  onSaveInstanceState ............................");
    }

    /**
     * Debug log helper that skips null strings.
     */
    private void Log(String log) {
        if (log != null) {
            Log.d("AEPActivity", log);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            onRestoreInstance(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Applies saved values to the current process. Empty or missing plate and owner strings are
     * skipped, so they do not overwrite what the process already holds.
     */
    private void onRestoreInstance(Bundle savedInstanceState) {
        Log("In onRestoreInstance........................");
        if (savedInstanceState == null){
            return;
        }
        String plateNum = savedInstanceState.getString(KEY_SAVE_PLATE_NUM);
        String ownerName = savedInstanceState.getString(KEY_SAVE_OWNER_NAME);
        // Values read above are dropped when no process or plate page exists yet, for example
        // while the mode chooser is still showing.
        if (mInsureProcess == null || mInsureProcess.mInsPagerPlateNum == null) {
            return;
        }
        if (plateNum != null && plateNum.length() > 0) {
            mInsureProcess.mInsPagerPlateNum.setPlateNum(plateNum);
            mPlateNumber = plateNum;
        }

        if (ownerName != null && ownerName.length() > 0) {
            mInsureProcess.mInsPagerPlateNum.setCarOwnerName(ownerName);
            mCarOwnerName = ownerName;
        }

        process = savedInstanceState.getString(KEY_SAVE_PROCESS_TYPE);
        Log("Restore ProcessType" + mProcessType);

        // The default -1 and the strict check mean only pages above 0 are restored. For example, a
        // saved index 3 calls switchPager(3), while 0 or a missing key does nothing.
        int pageIndex = savedInstanceState.getInt(KEY_SAVE_CurrentFlipIndex, -1);
        if (pageIndex > 0){// 进行页面恢复
            Log("pageIndex   "+pageIndex);
            mInsureProcess.switchPager(pageIndex);
        }

        Log("Out onRestoreInstance........................");
    }

    /**
     * Wires the bottom buttons, resolves the zone id and name, and pushes the stored user name and
     * eid into RequestParamBuilder for later requests.
     */
    private void initView() {

        mPreBtn = (Button) findViewById(R.id.btn_pre);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mPreBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        SharedPreferences pre = getAEPSharedPreferences();
        zoneid = getIntent().getStringExtra("zone");
        name = getIntent().getStringExtra("name");
        // 直接启动App时，没有把业务入口传入的zoneid传入，就从本地缓存中取。
        if (zoneid == null || zoneid.length() == 0) {
            // Falls back to the zone cached in preferences when the intent supplies none.
            zoneid = pre.getString("zone_id", "");
            name = pre.getString("full_name", "");
            // With no zone id anywhere, an error is shown and the method returns before the header
            // and request user parameters are set.
            if (zoneid == null || zoneid.length() == 0) {
                showError("地区ID错误，点击确认返回！");
                return;
            }
        }
        setHeaderInfo(zoneid, name);

        /**
         * 个人信息
         */
        String userName = pre.getString("username", "");
        String uuid = pre.getString("eid", "");
        RequestParamBuilder.setmUser(userName);
        RequestParamBuilder.setmUUID(uuid);
    }

    // 如果发生异常显示对话框
    public void showFailureDialog(Throwable error, String content) {
        // Message priority is content, then the error's message, then a fixed fallback text.
        String msg;
        if (content != null) {
            msg = content;
        } else if (error != null) {
            msg = error.getMessage();
        } else {
            msg = "发生未知错误,请重试！";
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("提示");
        dlg.setMessage(msg);
        dlg.setNeutralButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming continues car-info entry without the owner lookup. It requires a
                // non-null process.
                mInsureProcess.initCarInfoNoQueryCarOnwer();
            }
        });
        dlg.show();
    }

    /**
     * Adjusts the header for the owner page: the label becomes "用户：" and the address label,
     * divider and address text are hidden.
     */
    private void onSwitchCarOwnerInfoPage() {
        getFragmentManager().beginTransaction();
        setHeaderEvent(zoneid, name);
        ((TextView) findViewById(R.id.tv_name_label)).setText("用户：");
        findViewById(R.id.tv_address_info_label).setVisibility(View.GONE);
        findViewById(R.id.tv_dividingline).setVisibility(View.GONE);
        findViewById(R.id.tv_address_info).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
       if(mInsureProcess!=null){
           mInsureProcess.preOnclick();
       }else{
           super.onBackPressed();
       }
    }

    /**
     * 根据多方报价的编号，获取多方报价信息
     * @param multiQuoteId
     */
    public void requestMultiQuoteInfo(final String multiQuoteId) {
        // Shows a waiting dialog on start, dismisses it on finish or failure, and passes the quote
        // JSON to the process on success.
        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
            @Override
            public void onSuccess(final JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response != null) {
                        // Code 0 means success; any other code shows the server's Text field in a
                        // dialog.
                        if (response.getInt("Code") == 0) {
                            JSONObject bodyObj = response.getJSONObject("Body");
                            // The body key is accepted in either "quoteInfo" or "QuoteInfo"
                            // spelling; a body with neither is ignored without a message.
                            if(bodyObj.has("quoteInfo")) {
                                mInsureProcess.onResponseMultiQuoteInfo(bodyObj.getJSONObject("quoteInfo"),multiQuoteId);
                            }else if(bodyObj.has("QuoteInfo")) {
                                mInsureProcess.onResponseMultiQuoteInfo(bodyObj.getJSONObject("QuoteInfo"),multiQuoteId);
                            }
                        } else {
                            showDialog(response.getString("Text"));
                        }
                    } else {
                        showToast("初始化数据失败了!");
                    }
                } catch (Exception e) {
                    // Any JSON or callback error ends in the same failure toast as a null
                    // response.
                    e.printStackTrace();
                    showToast("初始化数据失败了!");
                }
            }
            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("获取投保信息详情", "正在获取投保信息详情中......", "AEPActivity");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(final Throwable error, String content) {
                // Dismissed here as well as in onFinish, so the waiting dialog is closed on the
                // failure path.
                dismissWaitingDialog();

                showDialog(content);
            }
        };

        // Sends the request with this activity as context and the handler above for callbacks.
        MultiQuoteRequest.getMultiQuoteRequest().quoteInfo(this, handler,multiQuoteId);
    }

    @Override
    public int getMenuResorce() {
        return R.menu.input_menu_zhanye;
    }

    @Override
    public boolean onPopupMenuClick(MenuItem item) {
        // Returning false leaves the menu item unhandled until an input mode has been chosen.
        if(mInsureProcess==null){
            showToast("请选择录入模式！");
            return false;
        }

        boolean result = false;
        int itemId = item.getItemId();
        if (itemId == R.id.id_temporary_storage) { // 暂存数据
            mInsureProcess.onTemporaryStorageMenu();
            result = true;
            showToast("您的数据已保存");
        } else if (itemId == R.id.id_reload) {
            // 重新载入数据
            SharedPreferences preferences = getAEPSharedPreferences();
            // An empty "flag" preference means nothing was ever saved; otherwise the user must
            // confirm before reload overwrites the current input.
            if (preferences.getString("flag", "").equals("")) {
                showDialog("您之前没有暂存记录");
            } else {
                alertDialog(this, "重新载入的数据将会覆盖现在已有的数据，您确定载入吗？");
            }
            result = true;
        } else if (itemId == R.id.call_customer_services) { // 联系客服
            callCustomerServices();
            result = true;
        } else if (itemId == R.id.check_net_zhanye) {
            checkNetworkState();
            result = true;
        }
        // True for the four handled menu ids and false for any other item.
        return result;
    }

    /**
     * 提示，取消或者确认
     * @param context
     * @param msg
     */
    public void alertDialog(Context context, String msg) {
        // The positive slot carries the "取消" label and does nothing. The negative slot carries
        // "确定" and calls onReloadMenu on the current process.
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setMessage(msg);
        dlg.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlg.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mInsureProcess.onReloadMenu();
            }
        });

        dlg.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the two-minute auto-save cycle each time the screen resumes.
        mHandler.postDelayed(newThread, 120 * 1000); // 两分钟后执行
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending run so no save fires while the screen is paused; onResume starts a
        // fresh cycle.
        mHandler.removeCallbacks(newThread); // 停掉心跳包
    }

    /**
     * 改变上面查询搜车主修改后，页面上面的名字改变
     * @param name
     */
    private void changeHeaderOwnerName(String name) {
        // Null names are ignored, and the view lookup is checked because the layout may lack
        // tv_name.
        if (name != null) {
            TextView tv = (TextView) findViewById(R.id.tv_name);
            if (tv != null) {
                tv.setText(name);
            }
        }
    }

    /**
     * 数据有变化
     * @param key
     * @param value
     */
    @Override
    public void onInputDataChanged(String key, Object value) {
        if (key != null && value != null) {
            // Only the "OwnerName" key is handled: it updates the header and mCarOwnerName, and
            // all other keys and null values are ignored.
            if (key.equals("OwnerName")) {
                String name = value.toString();
                changeHeaderOwnerName(name);
                mCarOwnerName = name;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("AEPActivity", " == onConfigurationChanged");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no process, the previous button closes the screen and the next button only shows a
        // toast.
        if (id == R.id.btn_pre) {
            if(mInsureProcess!=null){
                mInsureProcess.preOnclick();
            }else{
                finish();
            }
        } else if (id == R.id.btn_next) {
            if(mInsureProcess!=null){
                mInsureProcess.nextOnclick();
            }else{
                showToast("请选择录入模式！");
            }
        }
    }

    /** 选择流程(山西或者河北等) */
    private void checkProcesType() {
        // Also sets mProcessType as a side effect of getProcessType.
        int type = getProcessType();

        // Destroys any existing flow first, so switching modes never leaves two processes alive.
        if(mInsureProcess!=null){
            mInsureProcess.destroy();
            mInsureProcess = null;
        }

        switch (type) {
            case PROCESS_BEIJING:
                mInsureProcess = new InsureProcess2_0(this,PROCESS_BEIJING);
                mInsureProcess.init(mState);
                mInsureProcess.setZoneId(zoneid);
                break;
            case PROCESS_INSURE1:
                mInsureProcess = new InsureProcess2_0(this,PROCESS_INSURE1);
                mInsureProcess.init(mState);
                mInsureProcess.setZoneId(zoneid);
                break;
            case PROCESS_INSURE2:
                mInsureProcess = new InsureProcess2_0(this,PROCESS_INSURE2);
                mInsureProcess.init(mState);
                mInsureProcess.setZoneId(zoneid);
                break;
            // The OCR type builds the same InsureProcess2_0 class in PROCESS_INSURE1 mode. Every
            // branch calls init(mState) before setZoneId.
            case PROCESS_OCR:
                mInsureProcess = new InsureProcess2_0(this,PROCESS_INSURE1);
                mInsureProcess.init(mState);
                mInsureProcess.setZoneId(zoneid);
                break;
        }

    }

    /**
     * The Hebei check wins first: when InsureProcessUtils.isInsure2_0 is true the result is
     * PROCESS_INSURE2. Otherwise the "MLD" permission gives PROCESS_OCR, and all other cases give
     * PROCESS_INSURE1.
     */
    private int getProcessType() {
        if(isHebeiProcess()){
            mProcessType=PROCESS_INSURE2;
            Log.w(tag, "@@##process type:河北");
        }
        else {
            Authorition auth = ZZBConfig.getInstance(QuoteInputActivity2.this).getAuthorition();
            ZZBPermission permission = auth.getPermission("MLD");
            // Because && binds tighter than ||, this reads as (auth not null and grants MLD) or
            // (MLD entry exists with above status 0).
            if (auth != null && auth.hasPermission("MLD") || (permission != null && permission.getAbove_status() == 0)) {
                mProcessType=PROCESS_OCR;
                Log.w(tag, "@@##process type:免录单");
            }else {
                mProcessType=PROCESS_INSURE1;
            }
        }

        return mProcessType;
    }

    private static final String tag = QuoteInputActivity2.class.getName();
    /**
     * Assigned to this activity in onCreate.
     */
    Activity context;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only results for request code 111 with RESULT_OK are handled. key_close_type defaults to
       // 2, which matches neither branch and changes nothing.
       if(resultCode == Activity.RESULT_OK && requestCode== 111){
           int type = data.getIntExtra("key_close_type",2);
           String text = data.getStringExtra("key_insure_items");
           String vehicleDemagePrice = data.getStringExtra("key_vehicleDemagePrice");
           if(type == 0){
               if(!TextUtils.isEmpty(text)){
                   // Type 0 with non-empty text merges last year's items into the current
                   // insurance configuration, which is loaded from "tempConfig.txt".
                   mInsureProcess.mInsureConfigFragment.setInsureConfigNames("tempConfig.txt");
                   InsureConfig indexInsureConfig = mInsureProcess.mInsureConfigFragment.getInsureConfig();
                   List<InsureConfig.EnsureItem> list = com.alibaba.fastjson.JSONArray.parseArray(text, InsureConfig.EnsureItem.class);
                   List<InsureConfig.EnsureItem> indexList = indexInsureConfig.getEnsureItemList();
                   StringBuilder remarkSB = null;
                   InsureConfig.EnsureItem item,indexItem;
                   // For each returned item, the first current item with the same code takes its
                   // maxpay and price. Items with no matching code are collected into a user
                   // remark instead.
                   for(int i=0;i<list.size();i++){
                       item = list.get(i);
                       boolean isIn = false;
                       for(int j=0;j<indexList.size();j++){
                           indexItem = indexList.get(j);
                           if(indexItem.getCode().equals(item.getCode())){
                               indexItem.setMaxpay(item.getMaxpay());
                               indexItem.setPrice(item.getPrice());
                               isIn = true;
                               break;
                           }
                       }

                       // Example: an unmatched item named X with maxpay "1" adds "X：投保；" to the
                       // remark, while a matched item only has its values copied.
                       if(!isIn){
                           if(remarkSB==null)remarkSB = new StringBuilder();
                           remarkSB.append(item.getName()+"："+translateMaxpaytoShow(item.getMaxpay())).append("；");
                       }
                   }

                   // The remark is set only when at least one item had no matching code.
                   if(!TextUtils.isEmpty(remarkSB))
                       indexInsureConfig.setUserRemark(remarkSB.toString());

                   // Writes the updated list back as the rows, then shows the merged configuration
                   // and adds a "按上年险种配置" spinner entry under the key "last_year".
                   indexInsureConfig.getInsureItems().setRow((ArrayList)indexList);

                   mInsureProcess.mInsureConfigFragment.backToInsureConfig(indexInsureConfig);
                   mInsureProcess.mInsureConfigFragment.addSpecifyInsureConfigToSpinner("按上年险种配置", "last_year");

                   mInsureProcess.mLastInsureConfig = text;
                   mInsureProcess.mVehicleDemagePrice = vehicleDemagePrice;
               }
           }else if(type == 1){
               // Type 1 only stores the raw item text and damage price, without touching the
               // displayed configuration.
               mInsureProcess.mLastInsureConfig = text;
               mInsureProcess.mVehicleDemagePrice = vehicleDemagePrice;
           }
       }

        // The superclass is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isBeijingProcess() {
        // True only when mState is not 2 and the configured zone_id equals the literal "110100".
        return mState!=2 && "110100".equals(ZZBConfig.getInstance().get("zone_id"));
    }

    /**
     * 是否河北流程
     */
    private boolean isHebeiProcess() {
        // Returns exactly what InsureProcessUtils.isInsure2_0 reports.
        if(InsureProcessUtils.isInsure2_0()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Maps a numeric maxpay of 0 to "不投保" and 1 to "投保". Any other number, such as "50000", and
     * any unparsable or null input are returned unchanged, because the parse exception is caught.
     */
    private String translateMaxpaytoShow(String maxpayString){
        try{
            float maxpay = Float.parseFloat(maxpayString);
            if(maxpay == 0.0f){
                maxpayString = "不投保";
            }else if(maxpay==1.0f){
                maxpayString = "投保";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return maxpayString;
    }

}
