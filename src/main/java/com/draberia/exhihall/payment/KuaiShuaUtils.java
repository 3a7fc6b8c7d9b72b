/*
 * Hands a payment or activation request to an external payment app through a custom URL scheme and
 * handles the URL it sends back. Activation runs as a chain: startGetActivedCodeTask starts
 * GetActivationCodeAsyncTask, which posts the device ID to the server, and a 20-character reply
 * goes to activeKuaiShua, which builds the URL that sendUrl launches. If no handler of version 12
 * or higher is installed, sendUrl offers installKuaiShua instead. That method copies a bundled
 * APK, then registers a package receiver that fetches a code once the app appears. The app returns
 * through the callback URL, which dealCallBackUrl parses with getParamValue, showing toasts and
 * reporting activation status to the server on a background thread. CALLBACK_URL is static, so all
 * instances share it, while activeCode and activeCount belong to each instance.
 */
package com.draberia.exhihall.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.altalix.utils.DeviceUtils;
import com.altalix.utils.FileTools;
import com.draberia.exhihall.activity.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class KuaiShuaUtils {

    public static final String TAG = "KuaiShuaUtils";
    public static final String mGetCodeUrl = "publicAPI/findCode";// 激活码获取接口
    public static final String mUpdateCodeStatusUrl = "publicAPI/updateCodeStatus";//激活状态更新
    private static final String HEAD_URL = "kuaishua://www.99bill.com/pay?";
    private static String CALLBACK_URL = "WaitingPaymentActivity://";
    Context mContext;
    String activeCode;
    /**
     * postBaseClient writes these three fields, and both the async task and the status-update
     * threads call it on the same instance.
     */
    private HttpResponse httpResponse = null;
    private HttpEntity httpEntity = null;
    InputStream inputStream = null;
    /**
     * Indexed by methodType in sendParamsUrl, so only 0 to 3 are valid there; activeKuaiShua
     * always sends M001.
     */
    private final String[] METHOD_TYPE = { "M001", "M002", "M003", "M004" };
    private final int OQSSEARCH = 1;
    private final int PAY = 2;
    private final int ACTIVED_PAY = 3;
    /**
     * Lets unregistReceiver skip the unregister call when registBroadcast has not run since the
     * last unregister.
     */
    boolean isRegistReceiver = false;
    /**
     * Counts activation failures for this instance; showGetCodeFail refetches a code automatically
     * only while the count is at most 1, and nothing shown resets it.
     */
    int activeCount = 0;
    public KuaiShuaUtils(Context context){
        mContext = context;
        // Overwrites the shared static callback with this context's simple class name plus "://".
        CALLBACK_URL = mContext.getClass().getSimpleName() + "://";
    }

    //激活码
    public String getActiveCode(){ return activeCode; }
    public void setActiveCode(String activeCode) { this.activeCode = activeCode; }

    public void setCallBackURL(String url){
        CALLBACK_URL = url;
    }


    /**
     * 更新激活码状态
     * */
    private void requestUpdateCodeStatus(final String activeCode, final String result){
        // A null code or result sends nothing; when the async task has not yet produced a code,
        // activeCode may still be null.
        if(activeCode != null && result != null){
            // postBaseClient blocks on the network, so it runs on its own thread here, and its
            // reply is discarded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateCodeStatus(activeCode, result);
                }
            }).start();
        }
    }

    //激活码获取接口
    public void startGetActivedCodeTask(){
        // The device ID is the only request parameter; the reply is classified in the task's
        // onPostExecute.
        new GetActivationCodeAsyncTask(mContext).execute(DeviceUtils.getDeviceID(mContext));
    }

    /**
     * Returns the response body when the status is 200, the literal "200" for any other status,
     * "error" when executing or reading throws, and a fixed fallback string when the form entity
     * cannot be built.
     */
    private String postBaseClient(List<NameValuePair> nameValuePairs , String url ){
        HttpEntity requestHttpEntity;
        String result =null;
        try {
            requestHttpEntity = new UrlEncodedFormEntity(nameValuePairs);
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(requestHttpEntity);
            HttpClient httpClient = new DefaultHttpClient();
            try {
                httpResponse = httpClient.execute(httppost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();
                    // Uses the platform default charset, and readLine drops line breaks, so a body
                    // of "ab" newline "cd" comes back as "abcd".
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                }else{
                    // A non-200 status is reported as the literal "200", which onPostExecute shows
                    // as a data error.
                    result = "200";
                }
            } catch (Exception e) {
                result = "error";
                e.printStackTrace();
            }finally{
                        try {
                            // Closes the shared stream field; any exception here, including one
                            // from a null stream, is only printed.
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
        } catch (Exception e) {
            e.printStackTrace();
            result = "00000000000000000000";
        }
        return result;
    }
    //使用激活码激活快刷
    private void activeKuaiShua(String codeStr){
        // Once a code has arrived, the install receiver is no longer needed.
        unregistReceiver();
        // Stored so that dealCallBackUrl can later report this code's status to the server.
        setActiveCode(codeStr);

        if(TextUtils.isEmpty(CALLBACK_URL)){
            Toast.makeText(mContext, "CallBack Url 不可为空" , Toast.LENGTH_LONG).show();
            return;
        }

        String url = (HEAD_URL).concat("activeCode=" + codeStr).concat("&urlType=M001&callbackUri=" + CALLBACK_URL);
        sendUrl(url);
    }

    /**
     * 使用HashMap 参数向快刷发送一个URL自动打开
     *
     * @param maps URL 参数
     * @param methodType 支付方式，取 METHOD_TYPE 中的下标
     */
    public void sendParamsUrl(HashMap<String, String> maps, int methodType) {
        // The analytics event is sent before the callback check below, so it is recorded even when
        // that check aborts.
        MobclickAgent.onEvent(mContext, "qmoney_pay", maps);
        StringBuffer urlStringBuffer = new StringBuffer(HEAD_URL);
        Iterator<Map.Entry<String, String>> iter = maps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            try {
                urlStringBuffer.append(key.toString()).append("=");
                // The '%' is turned into "%25" before encoding, and the encoder then encodes that
                // '%' again, so "5%" becomes "5%2525".
                urlStringBuffer.append(URLEncoder.encode(val.toString().replaceAll("%", "%25"), "UTF-8"));
                urlStringBuffer.append("&");
            } catch (Exception e) {
                // A failing entry is only printed, which can leave a dangling "key=" segment in
                // the URL.
                e.printStackTrace();
            }

        }
        // The user parameters come in HashMap iteration order, and urlType and callbackUri always
        // come last.
        urlStringBuffer.append("urlType=" + METHOD_TYPE[methodType] + "&");

        if(TextUtils.isEmpty(CALLBACK_URL)){
            Toast.makeText(mContext, "CallBack Url 不可为空" , Toast.LENGTH_LONG).show();
            return;
        }

        urlStringBuffer.append("callbackUri=" + CALLBACK_URL);
        Log.w(TAG, "@@##urlParamUrl is:" + urlStringBuffer.toString());

        sendUrl(urlStringBuffer.toString());
    }

    /* 向快刷发送参数url */
    private void sendUrl(String url){
        Log.w("PayMentKuaiShua", "@@##the url is :" + url);
        FileTools.saveToMonthFile(url);
        // The version check applies too, so an old install also gets this dialog. The URL is not
        // sent again after installing; the package receiver fetches a fresh code instead.
        if(!isKuaiShuaInstall(mContext)){
            AlertDialog.Builder  builder = new AlertDialog.Builder(mContext);
            builder.setMessage("抱歉！请先安装最新快刷支付！");
            builder.setTitle("提示");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The context's hash code serves as the request code for
                    // startActivityForResult.
                    installKuaiShua(mContext.hashCode());
                }
            });
            // The positive button, labelled cancel, just closes the dialog; only the negative
            // button starts the install.
            builder.setPositiveButton("取消", null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(it);
    }

    //安装快刷
    public void installKuaiShua(int requestCode){
        // Registered before the install starts, so that the PACKAGE_ADDED broadcast for the new
        // app reaches the receiver.
        registBroadcast();
        String apkPath = "99bill.apk";
        // The APK goes into the app's internal files directory, whatever the variable name says.
        String sdPath = mContext.getFilesDir().getAbsolutePath() + "/" + apkPath;
        boolean isOk = copyApkFromAssets(mContext, apkPath, sdPath);
        if(isOk){
            new File(sdPath).setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + sdPath),
                    "application/vnd.android.package-archive");
            ((Activity)mContext).startActivityForResult(intent, requestCode);
        }else{
            Toast.makeText(mContext, "未找到SD卡，安装快刷失败了，请检查SD卡是否正常", Toast.LENGTH_SHORT).show();
        }
    }

    //监听快刷安装、卸载
    public void registBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so without this scheme the filter matches none
        // of them.
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
        isRegistReceiver = true;
    }

    public void unregistReceiver(){
        if (isRegistReceiver) {
            mContext.unregisterReceiver(receiver);
            isRegistReceiver = false;
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(TAG, "@@##onReceive:" + intent.getAction() + " " + intent.getDataString() + " " + intent.getData());
            // Acts only when all three checks pass: the action is an install, the data names the
            // payment package, and isKuaiShuaInstall accepts its version.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    && intent.getDataString().contains("com.bill99.kuaishua") && KuaiShuaUtils.isKuaiShuaInstall(mContext)) {
                // Fetches a code only when none is stored yet and the host is not LoginActivity.
                if (TextUtils.isEmpty(getActiveCode()) && !(mContext instanceof LoginActivity)) {
                    startGetActivedCodeTask();
                }
            }

        }

    };

    /**
     * Returns true only when the whole asset has been copied without an IOException; an existing
     * file is truncated by the output stream.
     */
    public boolean copyApkFromAssets(Context context, String fileName, String path){
        boolean copyIsFinish = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File file = new File(path);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // The loop ends when read returns 0 or -1.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }

    /**
     * 检测是否存在处理运行URL指定操作的组件
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        // True when at least one activity resolves the intent.
        return list.size() > 0;
    }

    /**
     * Resolves a VIEW intent for HEAD_URL, takes the first handler's package, and accepts it only
     * if that installed package has versionCode 12 or higher; a handler at version 11 returns
     * false.
     */
    public static boolean isKuaiShuaInstall(Context ctx) {
        boolean isKuaiShuaInstall = false;
        PackageManager mPackageManager = ctx.getPackageManager();
        Intent mIntent = new Intent("android.intent.action.VIEW", Uri.parse(HEAD_URL));
        List<ResolveInfo> mResolveInfo = mPackageManager.queryIntentActivities(mIntent,
                PackageManager.GET_ACTIVITIES);
        if (mResolveInfo != null && mResolveInfo.size() > 0) {
            String packageName = mResolveInfo.get(0).activityInfo.applicationInfo.packageName;
            Log.w(TAG, "@@##packageName:" + packageName);
            PackageManager pm = ctx.getPackageManager();
            List<PackageInfo> pkgList = pm.getInstalledPackages(0);
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pI = pkgList.get(i);
                if (pI.applicationInfo.packageName.equals(packageName)
                        && pI.versionCode >= 12) {
                    isKuaiShuaInstall = true;
                    break;
                }
            }
        }
        return isKuaiShuaInstall;
    }

    /**
     * 处理快刷支付回来的 Intent
     */
    public PaymentKuaiShua.KuaiShuaPayResult dealCallBackUrl(Intent getIntent) {
        if (getIntent == null) return null;
        Uri data = getIntent.getData();
        if (data == null) return null;

        String url = data.toString();
        PaymentKuaiShua.KuaiShuaPayResult result = null;
        // "://" 后若不是 "?"，补上 "?" 以便按查询参数解析
        char x = url.charAt(url.indexOf("://") + 3);
        Log.w(TAG, "@@##the x is:" + x);
        if (x != '?') {
            int index = url.indexOf("://");
            String part1 = url.substring(0, index + 3);
            String part2 = url.substring(index + 3);
            url = part1 + "?" + part2;
        }
        Log.w(TAG, "@@##the new uriString is:" + url);
        data = Uri.parse(url);
        Log.w(TAG, "@@##the new uri is:" + data);

        if (data.getEncodedQuery() != null) {
            url = data.getEncodedQuery();
        } else {
            // With no query, getParamValue searches the whole URI string.
            url = data.toString();
        }

        if (url == null || url.trim().equals("")) {
            return null;
        }

        result = new PaymentKuaiShua.KuaiShuaPayResult();
        // getParamValue returns "" for an absent name, so the checks below test for blank strings
        // as well as null.
        String resultCode = getParamValue(url, "resultCode");
        String payResult = getParamValue(url, "payResult");

        result.setResultCode(resultCode);
        result.setPayResult(payResult);

        String errorMsg = getParamValue(url, "errorMsg");
        String active = getParamValue(url, "active");
        String orderId = getParamValue(url, "orderId");
        String txnReferenceId = getParamValue(url, "txnReferenceId");
        String requestId = getParamValue(url, "requestId");

        result.setErrorMsg(errorMsg);
        result.setActive(active);
        result.setOrderId(orderId);
        result.setTxnReferenceId(txnReferenceId);
        result.setRequestId(requestId);
        // A result code marks this as an activation callback, and payResult is then ignored. Code
        // 200 reports status 1, 220 means already active, 240 means cancelled, and 210 and 230 go
        // to the failure path, with 230 also returning null.
        if (resultCode != null && !resultCode.trim().equals("")) {// 返回了激活码结果码
            if (resultCode.equals("200")) {
                Toast.makeText(mContext, "【快刷激活成功!】", Toast.LENGTH_LONG).show();
                //激活成功后更新激活码状态上传服务器
                requestUpdateCodeStatus(getActiveCode() , "1");
            } else if (resultCode.equals("220")) {
                Toast.makeText(mContext, "【快刷已经激活!】", Toast.LENGTH_LONG).show();
            }else if (resultCode.equals("210")) {
                showGetCodeFail();
            } else if (resultCode.equals("240")) {
                Toast.makeText(mContext, "【取消快刷激活!】", Toast.LENGTH_LONG).show();
            }else if (resultCode.equals("230")) {
                showGetCodeFail();
                result = null;

            }
        } else {
            if (payResult != null && !payResult.trim().equals(""))
            {
                // Never changed after this line, so it adds nothing to the toasts.
                String activeMsg = "";
                // Active "01" counts as a bad code and returns null before payResult is read.
                if (active != null && active.trim().equals("01")){//激活码错误时统一提示
                    showGetCodeFail();
                    result = null;
                    return result;
                }
                // Result 00 shows order details, 02 shows the returned errorMsg, and 01 shows a
                // generic failure; any other value returns the filled result without a toast.
                if(payResult.equals("00")){
                    String str = "【支付成功!】" + activeMsg + " 订单号:"
                            + getParamValue(url, "orderId") + "  订单金额:"
                            + getParamValue(url, "payAmt") + " 参考号:"
                            + getParamValue(url, "txnReferenceId");
                    Toast.makeText(mContext, str, Toast.LENGTH_LONG)
                            .show();
                }else if(payResult.equals("02")){
                    Toast.makeText(mContext,
                            "【" + getParamValue(url, "errorMsg") + "】" + activeMsg  + " 订单号:" + getParamValue(url, "orderId")
                            , Toast.LENGTH_LONG).show();
                }else if(payResult.equals("01")){
                    String str = "支付失败，请重新再试";
                    Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                }
            }
        }
        return result;
    }


    private void showGetCodeFail(){
        // Reports the current code as failed with status 2 before a replacement is fetched.
        requestUpdateCodeStatus(activeCode, "2");
        ++activeCount;
        Log.w(TAG, "@@##activeCount:" + activeCount);
        // The first failure brings activeCount to 1 and triggers a refetch; every later failure
        // shows the contact toast instead.
        if(activeCount <= 1){//激活失败只自动重新获取激活码一次
            startGetActivedCodeTask();
        }else{
            Toast.makeText(mContext, "激活快刷失败了，请重新启动掌中保应用尝试再激活或联系客服4000000000", Toast.LENGTH_LONG)
                    .show();
        }
    }


    /**
     * 获取返回的参数
     */
    public static String getParamValue(String src, String paramName) {
        // Matches the first occurrence of the name anywhere in src, not only at a key position.
        String paramValue = null;

        if (src.indexOf(paramName) == -1) {
            paramValue = "";
        } else {
            // Skips the name and one more character, taken to be '='; for
            // "resultCode=200&payResult=00" and payResult, the value is "00".
            int paramIndexStart = src.indexOf(paramName)
                    + paramName.length() + 1;
            int paramIndexEnd = src.indexOf("&", paramIndexStart);
            // The last parameter has no trailing '&', so its value runs to the end of the string.
            if (paramIndexEnd == -1) {
                paramIndexEnd = src.length();
            }
            try {
                paramValue = URLDecoder
                        .decode(src.substring(paramIndexStart, paramIndexEnd), "utf-8");
            } catch (Exception e) {
                // A decoding failure leaves the value null, not "".
                e.printStackTrace();
            }
        }
        return paramValue;

    }

    /**
     * Blocks on the network and is called from doInBackground, so it runs off the UI thread.
     */
    private String getCode(Context ctx, String imei){
        BasicNameValuePair imeiValuePairs = new BasicNameValuePair("IMEI", imei);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(imeiValuePairs);
        String getCodeUrl = getATMHost(ctx) + mGetCodeUrl;
        String jsonObjectStr = postBaseClient(nameValuePairs, getCodeUrl);
        return jsonObjectStr;

    }

    private String getATMHost(Context ctx){
        String host = "http://atm.portal-com.example/";
        String atmCom = "http://atm.portal-com.example/"; //com版本
        String atmOrg = "http://atm.portal-org.example/"; //org版本
        try{
            host = ctx.getSharedPreferences("com.draberia.exhihall", Context.MODE_PRIVATE).getString("app_server", "");
            if(host == null || host.length() == 0){
                host = atmCom;//默认打开com
            }else if(host.indexOf("org") == -1 ){
                host = atmCom; //不含org
            }else{
                host = atmOrg; //包含org
            }

        }catch (Exception e){
            // If reading the preference throws, host keeps its initial value, which equals the com
            // host.
            e.printStackTrace();
        }
        return host;
    }

    /**
     * status : 1.激活成功
     * status : 2.激活失败
     * */
    private String updateCodeStatus(String code, String status){
        Log.i(TAG, "code:" + code +"status:" + status);
        BasicNameValuePair codeValuePairs = new BasicNameValuePair("code", code);
        BasicNameValuePair statusValuePairs = new BasicNameValuePair("status", status);
        String imei = DeviceUtils.getDeviceID(mContext);
        BasicNameValuePair imeiValuePairs = new BasicNameValuePair("imei", imei);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(codeValuePairs);
        nameValuePairs.add(statusValuePairs);
        nameValuePairs.add(imeiValuePairs);
        String getCodeUrl = getATMHost(mContext) + mUpdateCodeStatusUrl;
        String result = postBaseClient(nameValuePairs, getCodeUrl);
        return result;
    }

    /**
     * An inner class, so it calls the outer getCode, activeKuaiShua and requestUpdateCodeStatus,
     * while its own mContext shadows the outer one.
     */
    protected class GetActivationCodeAsyncTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDlg;
        public String activationId;
        private Context mContext;

        public GetActivationCodeAsyncTask(Context context) {
            mContext = context;
        }
        @Override
        protected String doInBackground(String... params) {// params[0]: 设备ID
            activationId = getCode(mContext, params[0]);
            return activationId;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When the activity is finishing no dialog is shown, progressDlg stays null, and
            // onPostExecute checks for that.
            if(!((Activity)mContext).isFinishing()){
                progressDlg = ProgressDialog.show(mContext
                        , ""
                        , "正在获取激活码，请等待...");
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if(!((Activity)mContext).isFinishing()){
                if(progressDlg != null && progressDlg.isShowing()){
                    progressDlg.dismiss();
                }
            }
            // Classifies the reply by length: exactly 20 characters counts as a code, longer is a
            // format error, and shorter replies are matched against the postBaseClient markers,
            // with "null" meaning the server has none left.
            if(result.length() < 20){
                if(result.equals("error")){
                    Toast.makeText(mContext, "网络连接失败！", Toast.LENGTH_LONG).show();
                }else if(result.equals("200")){
                    Toast.makeText(mContext, "网络数据错误！", Toast.LENGTH_LONG).show();
                }else if(result.equals("null")){
                    Toast.makeText(mContext, "激活码已经用完，请联系客服人员！", Toast.LENGTH_LONG).show();
                }else{
                    // Any other short reply is reported to the server as a failed code before the
                    // toast, so "error" (5 characters) only shows the network toast, while "abc"
                    // is reported.
                    requestUpdateCodeStatus(result , "2");
                    Toast.makeText(mContext, "获取的激活码长度不正确", Toast.LENGTH_LONG).show();
                }
            }else if(result.length() > 20){
                Toast.makeText(mContext, "激活码格式错误", Toast.LENGTH_LONG).show();
            }else{
                activeKuaiShua(result);
            }
        }

    }
}
