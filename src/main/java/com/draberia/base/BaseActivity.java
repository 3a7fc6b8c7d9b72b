/*
 * Base screen class that wires a shared header and bottom bar into every layout set through
 * setContentView, titles the header by matching the running activity's class name, and routes bar
 * taps to other screens by intent action. Its top popup menu offers a customer-service call and a
 * network check. The network check first asks ConnectivityManager for an active connection. Only
 * then does it post a ParamLine-built MSM_HEADER request to the configured server, with a waiting
 * dialog open until the request finishes. getResponse and handleCmdId answer a request string
 * locally by loading the asset named by its CmdId. It also reports resume and pause to
 * MobclickAgent, and it opens the Bugly feedback screen after a fast burst of volume-down presses.
 */
package com.draberia.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.altalix.album.R;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.ui.WaitingDialog;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.LocalResponseListner;
import com.draberia.async.RequestParams;
import com.draberia.util.PlatformTools;
import com.tencent.bugly.sdk.BuglyFeedback;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends ZZBBaseActivity implements LocalResponseListner,PopupMenu.OnMenuItemClickListener {

    protected WaitingDialog mWaitingDialog;
    /**
     * Number of consecutive volume-down presses that each came 10 to 299 ms after the previous
     * one; any other gap resets it to 0, and it is also reset after the feedback screen opens.
     */
    private int mKeyDownCount;
    /**
     * Time of the last volume-down press in epoch milliseconds; it starts at 0, so the first press
     * always counts as a long gap.
     */
    private long mLastDownTimeMills;

    private boolean mIsDemo ;//是否企业演示环境
    private SharedPreferences mPre;

    public void setDemo(boolean demo) {
        mIsDemo = demo;
    }

    /**
     * Looks up the ZZBConfig singleton on each call; checkWebServer posts to this address.
     */
    public String getServerURL() {
        ZZBConfig config = ZZBConfig.getInstance(this);
        return config.getZZBServer();
    }

    /**
     * Same lookup under the "atm_server" config key.
     */
    public String getATMURL() {
        ZZBConfig config = ZZBConfig.getInstance(this);
        return config.get("atm_server");
    }

    public String getLoginServerURL() {
        ZZBConfig config = ZZBConfig.getInstance(this);
        return config.getLoginServerURL();
    }

    /**
     * Opens the enquiry screen through an implicit action, passing the id as "EnquiryId" with
     * Refresh set to true; startActivity throws ActivityNotFoundException if no activity handles
     * the action.
     */
    public void goDetail(String bizId){
        Intent sintent = new Intent("com.draberia.action.fhbx.ViewEnquiry");
        sintent.putExtra("EnquiryId", bizId);
        sintent.putExtra("Refresh", true);

        startActivity(sintent);
    }

    /**
     * Shows a modal, non-cancelable dialog whose only button closes this activity, so it suits
     * errors after which the screen cannot go on. Nothing is shown once the activity is finishing,
     * and any exception while building or showing the dialog is only printed.
     */
    public void showError(String text){
        try {
            if(!isFinishing()){
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setMessage(text);
                dlg.setCancelable(false);
                dlg.setIcon(android.R.drawable.ic_dialog_info);

                dlg.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                dlg.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a form-encoded post string locally instead of over the network. It splits on "&",
     * takes the first MSM_HEADER pair and hands its "%3B"-separated (URL-encoded ";") parts to
     * handlerHeader. For "MSM_HEADER=CmdType%3DFHBX%3BCmdId%3DIndex" the parts are
     * "MSM_HEADER=CmdType%3DFHBX" and "CmdId%3DIndex", and the result is the asset named "Index".
     * It returns "" when no MSM_HEADER pair is present.
     */
    public String getResponse(String url, String post) {
        Log.d("Post",post);
        String msg = "";
        String[] postParam = post.split("&");
        if(postParam != null){
            for (int i = 0; i < postParam.length; i++) {
                if(postParam[i].startsWith("MSM_HEADER")){
                    String[] headers = postParam[i].split("%3B");
                    return handlerHeader(headers);
                }else if(postParam[i].startsWith("MSM_PARAM")){

                }
            }
        }else{
            return "{\"Code\":\"1\",\"Text\":\"参数错误！\"}";
        }
        return msg;
    }

    /**
     * Splits each part on "%3D" (URL-encoded "=") and skips parts that do not give exactly two
     * pieces. It returns the asset for the first part named CmdId, or "" when there is none.
     */
    private String handlerHeader(String[] headers) {
        if(headers != null){
            for (int i = 0; i < headers.length; i++) {
                String[] nameAndPair = headers[i].split("%3D");
                if(nameAndPair != null && nameAndPair.length == 2){
                    if(nameAndPair[0].equals("CmdId")){
                        return handleCmdId(nameAndPair[1]);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads the whole asset file named cmdId into memory in 10 KB chunks and returns it decoded
     * with the platform default charset. If the asset is missing or a read fails, it returns the
     * fixed Code "1" error JSON instead.
     */
    public String handleCmdId(String cmdId) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = getAssets().open(cmdId);
            bos = new ByteArrayOutputStream();

            byte[] buff = new byte[1024*10];
            int rc = 0;
            while ((rc = is.read(buff)) != -1) {
                if(rc != -1){
                    bos.write(buff, 0, rc);
                }
            }

            return bos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Both streams are closed whether or not reading succeeded; a close failure is only
            // printed and does not change the returned value.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "{\"Code\":\"1\",\"Text\":\"参数错误！\"}";
    }

    @Override
    public void setContentView(int layoutResID) {
        // The base views are bound right after the layout is inflated, because findViewById finds
        // nothing before that; subclasses get the header and bar wiring just by setting a layout.
        super.setContentView(layoutResID);
        onInitBaseViews();
    }

    @Override
    public void setTitle(String title) {
    	// Writes into the shared header title view rather than the window title; layouts without
    	// that view ignore the call.
    	TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        if(tv_header_title != null) {
        	tv_header_title.setText(title);
        }
    }
    
    public void onInitBaseViews(){
    	
    	// Every view here is optional: each is looked up by id in the current layout and wired
    	// only if present, so a layout may include any subset of the header and bottom bar.
    	final String activityName = this.getComponentName().getClassName();
    	Log.d("onInitBaseViews", activityName);
    	 final TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
         if(tv_header_title != null) {
        	 tv_header_title.setText(getHeaderTitle());
         }
         final View btn_back = findViewById(R.id.img_btn_header_back);
         if(btn_back != null) {
         	btn_back.setOnClickListener(new View.OnClickListener() {
     			
     			@Override
     			public void onClick(View v) {
     				onBackPressed();
     				
     			}
     		});
         }
         
         // The top-menu button opens the popup from getMenuResorce, anchored to the button itself.
         final View btn_topMenu = findViewById(R.id.img_btn_header_topmenu);
         if(btn_topMenu != null) {
        	 btn_topMenu.setOnClickListener(new View.OnClickListener() {
      			
      			@Override
      			public void onClick(View v) {
      				BaseActivity.this.showPopup(v);
      			}
        	}); 
         }
         
         
    	
        
        // One listener serves all five bottom-bar items; it passes the tapped view's id to
        // onClickBarItem, which picks the target screen.
        View.OnClickListener onBarItemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickBarItem(v.getId());
			}
		};
		
        final View ll_home = findViewById(R.id.ll_home);
        if(ll_home != null) {
        	ll_home.setOnClickListener(onBarItemClickListener);
        }
        
        final View ll_my_job = findViewById(R.id.ll_my_job);
        if(ll_my_job != null) {
        	ll_my_job.setOnClickListener(onBarItemClickListener);
        }
        
        final View ll_my_msg = findViewById(R.id.ll_my_msg);
        if(ll_my_msg != null) {
        	ll_my_msg.setOnClickListener(onBarItemClickListener);
        }

        final View ll_my_img = findViewById(R.id.ll_my_img);
        if(ll_my_img != null) {
        	ll_my_img.setOnClickListener(onBarItemClickListener);
        }
        
        final View ll_my_person = findViewById(R.id.ll_my_person);
        if(ll_my_person != null) {
        	ll_my_person.setOnClickListener(onBarItemClickListener);
        }
    }
    
    public String getHeaderTitle() {
    	// Picks a title by substring search on the full class name, taking the first match in
    	// order and falling back to the default. Order matters because names overlap: for a class
    	// ending in "MyJobMainActivity", the MyJobMainActivity branch matches before the broader
    	// MainActivity branch is reached.
    	final String activityName = this.getComponentName().getClassName();
    	String title = "掌中保";
    	
    	if(activityName.indexOf("PersonalInfoCenterActivity") != -1) {
    		title = "个人中心";
    	}else if(activityName.indexOf("MsgCenterActivity") != -1) {
    		title = "消息中心";
    	}else if(activityName.indexOf("MyJobActivity") != -1) {
    		title = "我的业务";
		}else if(activityName.indexOf("MyJobMainActivity") != -1) {
				title = "我的业务";
		}else if(activityName.indexOf("MainActivity") != -1) {
			title = "业务大厅";
		}else if(activityName.indexOf("SettingActivity") != -1) {
			title = "设置中心";
		}else if(activityName.indexOf("DiverseCarInsActivity") != -1) {
			title = "非车险信息";
		}else if(activityName.indexOf("InsPolicyDetailActivity") != -1) {
			title = "投保书";
		}else if(activityName.indexOf("AliPayNoCardActivity") != -1 || activityName.indexOf("AliPayResultActivity") != -1){
			title = "支付宝无卡支付";
		}else if(activityName.indexOf("MyInsPolicyActivity") != -1){
			title = "保单列表";
		}else if(activityName.indexOf("WaitingPaymentActivity") != -1){
			title = "订单列表";
        }else if(activityName.indexOf("QuoteListSearchActivity") != -1){
            title = "搜索";
        }else if(activityName.indexOf("OrderListSearchActivity") != -1){
            title = "搜索";
        }else if(activityName.indexOf("LicenseAgreementActivity") != -1){
            title = "掌中保许可使用协议";
        }

    	return title;
    }

	private void onClickBarItem(int id) {
		// Maps a bottom-bar id to an intent action. The personal item instead opens a web screen
		// whose url is the "web_server" preference plus "user-center.html". An id with no branch
		// leaves the action null, so nothing starts.
		Intent intent = new Intent();
		if(id == R.id.ll_home) {
			intent.setAction("com.draberia.action.fhbx.InsuranceHome");
		}
		else if(id == R.id.ll_my_job) {
			intent.setAction("com.draberia.action.fhbx.MyJobMain");
		}
		else if(id == R.id.ll_my_img) {
			intent.setAction("com.draberia.action.fhbx.IMAGE_MANAGE");
		}
		else if(id == R.id.ll_my_person) {
            intent.setAction("com.altalix.action.webacitivty");
            ZZBConfig config = ZZBConfig.getInstance();
            intent.putExtra("url", config.getStringFromPrefercence("web_server") + "user-center.html");
            intent.putExtra("title", "个人中心");
            intent.putExtra("bottom", "个人中心");
		}
		else if(id == R.id.ll_my_msg) {
			intent.setAction("com.draberia.action.fhbx.MSG_CENTER");
		}
		
		if(intent.getAction() != null && intent.getAction().length() > 0) {
			// CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task and
			// removes the activities above it, so repeated bar taps do not stack copies of the
			// same screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        // A value of -1 from getMenuResorce means the screen has no menu, so the popup is never
        // shown; subclasses override getMenuResorce to supply or disable a menu.
        if(getMenuResorce() == -1) {
            return;
        }
        inflater.inflate(getMenuResorce(), popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    public int getMenuResorce() {
        return com.draberia.exhihall.R.menu.common_menu;
    }

    public boolean onPopupMenuClick(MenuItem item){
        // Handles the two shared menu items and returns false for any other id; subclasses can
        // override this to add items and fall back to it for the shared ones.
        int id = item.getItemId();

        boolean ret = true;
        if (id == R.id.call_customer_services) {
            callCustomerServices();
        } else if (id == R.id.check_net) {
            checkNetworkState();
        } else {
            ret = false;
        }

        return ret;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(onPopupMenuClick(item)){
            return true;
        }
        return false;
    }

    public void callCustomerServices() {
        // Without phone capability it shows a dialog with the hotline number. Otherwise it records
        // in preferences that a call was placed and from which activity class, then dials directly
        // with ACTION_CALL, which needs the CALL_PHONE permission.
        if(!PlatformTools.isCanPhone(BaseActivity.this)){
            AlertDialog.Builder dlg = new AlertDialog.Builder(BaseActivity.this);
            dlg.setMessage("未找到SIM卡，如需咨询请拨打热线电话4000000000");
            dlg.setCancelable(false);
            dlg.setIcon(android.R.drawable.ic_dialog_info);

            dlg.setNegativeButton("确定", null);

            dlg.show();
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);

            // The preferences are fetched once from getAEPSharedPreferences and then cached in
            // mPre.
            if(mPre == null){
                mPre = getAEPSharedPreferences();
            }
            SharedPreferences.Editor edit = mPre.edit();
            edit.putString("call_phone", "call");
            edit.putString("call_activity", this.getClass().getName());
            // commit writes synchronously, so both values are stored before the call screen takes
            // over.
            edit.commit();
            intent.setData(Uri.parse("tel:4000000000"));
            startActivity(intent);
        }
    }

    public void checkNetworkState() {
        // Only a connected active network leads on to the server check. No active network, a
        // disconnected one, or any state other than CONNECTED shows a toast, and a missing
        // ConnectivityManager shows a different toast.
        ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectManager != null){
            NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();
            if(activeNetworkInfo == null || !activeNetworkInfo.isConnected()){
                showToast("无法连接到网络，请检查网络设置后重试");
            }else if(activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED){
                checkWebServer();
            }else{
                showToast("无法连接到网络，请检查网络设置后重试");
            }
        }else{
            showToast("没有网络连接设备");
        }
    }

    public void checkWebServer() {
        // Sends a minimal request holding only an MSM_HEADER with CmdType FHBX, CmdModule SYS and
        // CmdId Index. ParamLine joins these into "name=value" pairs separated by ";". The outcome
        // is reported in toasts or a dialog.
        RequestParams request = RequestParamBuilder.getRequestParams();
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "SYS");
        header.putExtraParam("CmdId", "Index");
        request.put(header.getKey(), header.getNameValuePairValue());
        AsyncAbsHttpResponseHandler asyncAbsHttpResponseHandler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A reply counts as healthy only when Body.Success is true, and a false value or a
                // missing Success key each gets its own toast. A missing or non-object Body throws
                // JSONException, which is only printed, so no toast appears.
                if (jsonObject != null) {
                    try {
                        JSONObject body = jsonObject.getJSONObject("Body");
                        if (body.has("Success")) {
                            boolean success = body.getBoolean("Success");
                            if (success == true) {
                                showToast("与后台服务器连接正常");
                            } else {
                                showToast("本地网络正常，后台服务器发生异常");
                            }
                        } else {
                            showToast("本地网络正常，后台服务器发送数据有误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                String message = "正在检测网络中......";
                // The waiting dialog opened here is closed in onFinish.
                showWaitingDialog(message, message, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // The response text is preferred over the throwable's message for the dialog, with
                // a generic message when both are null.
                if (s != null) {
                    showDialog(s);
                } else if (throwable != null) {
                    showDialog(throwable.getMessage());
                } else {
                    showDialog("发生未知错误！");
                }

                Log.d("AEPActivity", "onFailure: " + s);
            }
        };

        getAsyncHttpClient().post("AEPActivity", getServerURL(), request, asyncAbsHttpResponseHandler);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AEPActivity", "Base2 onResume:" + getClass().getSimpleName());
        // MobclickAgent.onResume and onPause are paired across the lifecycle for session tracking,
        // and every subclass gets this through the base class.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("AEPActivity", "Base2 onPause:" + getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * 返回业务返回数据中的Result
     *
     *
     * 核保返回：insureResult
     * 报价返回：quoteResult
     * 承保计价：calcResult
     *
     */
    public JSONObject getResultObjectFromVehicle(JSONObject vehicleEnquiryObj){
        // Returns the first result object found in the order insureResult, quoteResult,
        // calcResult, or null if none exists. If a present key holds a non-object, getJSONObject
        // throws and null is returned without trying the later keys.
        JSONObject resultObj = null;

        try {
            if(vehicleEnquiryObj.has("insureResult")){
                resultObj = vehicleEnquiryObj.getJSONObject("insureResult");
            }

            if(resultObj == null && vehicleEnquiryObj.has("quoteResult")){
                resultObj = vehicleEnquiryObj.getJSONObject("quoteResult");
            }

            if(resultObj == null && vehicleEnquiryObj.has("calcResult")){
                resultObj = vehicleEnquiryObj.getJSONObject("calcResult");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultObj;

    }

    private void onHandelVoLKeyDown(){
        // Counts a press only when it follows the previous one by 10 to 299 ms; any other gap
        // resets the count to 0, so the first press of a burst scores 0. With presses 200 ms apart
        // the count reaches 5 on the sixth press, which opens the feedback screen and starts the
        // count again.
        long current = System.currentTimeMillis();
        long dValue = current - mLastDownTimeMills;
        if(dValue >= 10 && dValue < 300 ){
            ++mKeyDownCount;
        }else {
            mKeyDownCount = 0;
        }

        mLastDownTimeMills = current;

        if(mKeyDownCount >= 5){
            BuglyFeedback.getInstance().show(BaseActivity.this);
            mKeyDownCount = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-down goes to the burst counter and returns false without calling super, reporting
        // the key as unhandled; all other keys keep the default handling.
        boolean ret = false;
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:{
                onHandelVoLKeyDown();
                break;
            }
            default:{
                ret = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return ret;
    }
}
