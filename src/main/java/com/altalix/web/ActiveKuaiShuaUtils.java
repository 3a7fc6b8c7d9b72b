/*
 * Drives activation and payment through an external app reached by the custom URL scheme in
 * HEAD_URL. An activation code is fetched by POSTing the device ID to a server chosen from shared
 * preferences. A code of exactly 20 characters is sent in an ACTION_VIEW URL whose callbackUri
 * comes from the hosting context's class name; payment URLs are built the same way from a caller's
 * parameter map. When nothing resolves the URL, a bundled APK is copied from assets and installed,
 * and a package-added receiver fetches a code once the matching app and version appear.
 * dealCallBackUrl parses the returned URI, reports the code's status to the server on a background
 * thread, and refetches once after a failure.
 */
package com.altalix.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

public class ActiveKuaiShuaUtils {
	

	public static final String TAG = "KuaiShuaUtils";
	private static final String HEAD_URL = "kuaishua://www.99bill.com/pay?";
	/**
	 * Static, so each constructor call overwrites it for every instance; the most recently
	 * constructed instance's context class name wins.
	 */
	private static String CALLBACK_URL = "WaitingPaymentActivity://";

	
	//对网络请求的相关处理
	private HttpResponse httpResponse = null;
	private HttpEntity httpEntity = null;
	InputStream inputStream = null;

	
	Context mContext;
	String activeCode;
	
	
	/**
	 * Indexed by the methodType argument of sendParamsUrl, so only 0 to 3 are valid; e.g. PAY (2)
	 * selects "M003". Index 0 matches the literal urlType used for activation.
	 */
	private final String[] METHOD_TYPE = new String[]{"M001","M002","M003","M004"};
	private final int OQSSEARCH=1;//订单查询
	private final int PAY=2;//支付
	private final int ACTIVED_PAY=3;//支付

	public String getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}
	
	public ActiveKuaiShuaUtils(Context context){
		mContext = context;
		
		CALLBACK_URL = mContext.getClass().getSimpleName() + "://";
	}

	/**
	 * Fire-and-forget report: skipped when either argument is null, and the server reply is
	 * discarded. Call sites pass "1" after a successful activation and "2" after a failure or bad
	 * code.
	 */
	private void requestUpdateCodeStatus(final String activeCode,
			final String result) {
		if (activeCode != null && result != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateCodeStatus(activeCode, result);
				}
			}).start();
		}
	}
	
	
	public void startGetActivedCodeTask() {
		new GetActivationCodeAsyncTask(mContext).execute(DeviceUtils
				.getDeviceID(mContext));
	}

	/**
	 * The context must be an Activity, because onPreExecute and onPostExecute cast it to check
	 * isFinishing before touching the dialog.
	 */
	protected class GetActivationCodeAsyncTask extends
			AsyncTask<String, String, String> {
		private ProgressDialog progressDlg;
		public String activationId;
		private Context mContext;

		public GetActivationCodeAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; getCode returns the response body or one of postBaseClient's
			// fixed marker strings.
			activationId = getCode(mContext, params[0]);
			return activationId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!((Activity) mContext).isFinishing()) {
				progressDlg = ProgressDialog.show(mContext, "", "正在获取激活码，请等待...");
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!((Activity) mContext).isFinishing()) {
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
			}
			// Results shorter than 20 include the markers "error" (request threw) and "200"
			// (non-200 status), plus a server body of "null"; any other short value is reported
			// back with status "2". Only exactly 20 characters proceeds. The twenty-zero marker
			// returned when the form entity cannot be built is also 20 characters long, so it
			// takes the activation branch.
			if (result.length() < 20) {
				if (result.equals("error")) {
					Toast.makeText(mContext, "网络连接失败！", Toast.LENGTH_LONG)
							.show();
				} else if (result.equals("200")) {
					Toast.makeText(mContext, "网络数据错误！", Toast.LENGTH_LONG)
							.show();
				} else if (result.equals("null")) {
					Toast.makeText(mContext, "激活码已经用完，请联系客服人员！",
							Toast.LENGTH_LONG).show();
				} else {
					requestUpdateCodeStatus(result, "2");
					Toast.makeText(mContext, "获取的激活码长度不正确",
							Toast.LENGTH_LONG).show();
				}
			} else if (result.length() > 20) {
				Toast.makeText(mContext, "激活码格式错误", Toast.LENGTH_LONG).show();
			} else {
				activeKuaiShua(result);
			}
		}
	}

	// 获取激活码及更新激活码使用情况的接口路径
	public final static String mGetCodeUrl = "publicAPI/findCode";

	public final static String mUpdateCodeStatusUrl = "publicAPI/updateCodeStatus";

	/**
	 * 发起请求，并等待服务器返回
	 * 
	 * @param nameValuePairs
	 * @param url
	 */
	private String postBaseClient(List<NameValuePair> nameValuePairs, String url) {
		// Returns the body, "200" for a non-200 status, "error" if executing or reading throws, or
		// twenty zeros if building the entity throws. The response, entity and stream are stored
		// in instance fields, not locals.
		String s = null;
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
					nameValuePairs);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(requestHttpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			try {
				httpResponse = httpClient.execute(httpPost);
				// 判断是否请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 获得响应信息
					httpEntity = httpResponse.getEntity();
					inputStream = httpEntity.getContent();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					// Lines are concatenated without separators, so a multi-line body loses its
					// line breaks.
					s = "";
					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						s += line;
					}
				} else
					s = "200";
			} catch (Exception e) {
				e.printStackTrace();
				s = "error";
			} finally {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = "00000000000000000000";
		}
		return s;
	}

	/**
	 * 调用启活
	 * 
	 * @param code
	 */
	private void activeKuaiShua(String code) {
		// The install receiver's job ends once a code is in hand, so it is removed before
		// launching.
		unregistReceiver();
		// Stored so later callbacks in dealCallBackUrl and showGetCodeFail can report this code's
		// status.
		setActiveCode(code);
		if (TextUtils.isEmpty(CALLBACK_URL)) {
			Toast.makeText(mContext, "CallBack Url 不可为空", Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			// Result is HEAD_URL + "activeCode=<code>&urlType=M001&callbackUri=" + CALLBACK_URL;
			// the code is appended without URL encoding.
			String startActiveUrl = HEAD_URL.concat("activeCode=" + code)
					.concat("&urlType=M001&callbackUri=" + CALLBACK_URL);
			sendUrl(startActiveUrl);// 发送激活请求
		}
	}

	/**
	 * 拼装URL
	 * 
	 * @param maps
	 *            参数组
	 * @param methodType
	 *            支付类型
	 */
	public void sendParamsUrl(HashMap<String, String> maps, int methodType){
		// Logs an analytics event with the same parameter map before the URL is built.
		MobclickAgent.onEvent(mContext, "qmoney_pay", maps);

		StringBuffer urlStringBuffer = new StringBuffer(HEAD_URL);
		Iterator<Map.Entry<String, String>> iter = maps.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
					.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			try {
				urlStringBuffer.append(key.toString()).append("=");
				// Percent signs are escaped twice: "50%" becomes "50%25", which URLEncoder turns
				// into "50%2525".
				urlStringBuffer.append(URLEncoder.encode(val.toString().replaceAll("%", "%25"), "UTF-8"));
				urlStringBuffer.append("&");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		urlStringBuffer.append("urlType="+METHOD_TYPE[methodType] + "&");
		if (TextUtils.isEmpty(CALLBACK_URL)) {
			Toast.makeText(mContext, "CallBack Url 不可为空", Toast.LENGTH_LONG).show();
			return;
		} else {
			urlStringBuffer.append("callbackUri=" + CALLBACK_URL);
			Log.w(TAG, "@@##urlParamUrl is:" + urlStringBuffer.toString());
			sendUrl(urlStringBuffer.toString());
		}
	}
	
	/** 打开快刷的url，未安装快刷时提示安装
	 * 
	 * @param url
	 */
	private void sendUrl(String url){
		Log.w("PayMentKuaiShua", "@@##the url is :" + url);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Any activity that resolves the scheme counts; without one the user is offered the
		// bundled installer instead.
		if (!isIntentAvailable(mContext, intent)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("抱歉！请先安装快刷支付！");
			builder.setTitle("提示");
			// The negative button starts the install, using the context's hashCode as the activity
			// request code; the positive button only closes the dialog.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					installKuaiShua(mContext.hashCode());
				}
			});
			
			builder.setPositiveButton("取消", null);

			AlertDialog dialog = builder.create();

			dialog.show();
		} else {
			mContext.startActivity(intent);
		}
	}

	/**
	 * 安装快刷安全包
	 */
	public void installKuaiShua(int requestCode) {
		// Registered before the installer starts, so the package-added broadcast that follows the
		// install is received.
		registBroadcast();
		String filename = "99bill.apk";
		String filePath = mContext.getFilesDir()
				.getAbsolutePath() + "/" + filename;
		boolean isOk = copyApkFromAssets(mContext, filename, filePath);
		if (isOk) {
			new File(filePath).setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			((Activity) mContext).startActivityForResult(intent, requestCode);
		} else {
			// Shown for any IOException during the copy, including a missing asset.
			Toast.makeText(mContext, "未找到SD卡，安装快刷3.0失败了，请检查SK卡是否正常",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created in the instance initializer below; isRegistReceiver prevents a second unregister,
	 * which would throw IllegalArgumentException.
	 */
	BroadcastReceiver receiver;
	boolean isRegistReceiver = false;

	/**
	 * 注册广播
	 * 
	 */
	public void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		mContext.registerReceiver(receiver, filter);
		isRegistReceiver = true;
	}

	/** 注销广播 **/
	public void unregistReceiver() {
		if (isRegistReceiver) {
			mContext.unregisterReceiver(receiver);
			isRegistReceiver = false;
		}
	}
	

	/**
	 * Failed activation attempts for this instance, consulted by showGetCodeFail to allow a single
	 * refetch.
	 */
	int activeCount = 0;

	{
		// The initializer runs before the constructor body, so the receiver exists before any
		// registBroadcast call.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.w(TAG, "@@##onReceive:" + intent.getAction() + " "
						+ intent.getDataString() + " " + intent.getData());
				// The data string has the form "package:<name>", so a substring match on the
				// package name is used. A code is fetched only if isKuaiShuaInstall accepts the
				// version and no code is stored yet.
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
						&& intent.getDataString().contains("com.bill99.kuaishua")) {
					if (isKuaiShuaInstall(mContext)) {
						if(TextUtils.isEmpty(getActiveCode())){
							startGetActivedCodeTask();
						}
					}
				}

			}

		};
	}
	
	
	/**
	 * 把一个文件从apk包的assets文件夹里拷贝到指定的路径
	 * 
	 * @param context
	 *            程序上下文
	 * @param oldPath
	 *            apk包的assets文件夹里的文件
	 * @param newPath
	 *            拷贝到指定的路径
	 * 
	 * @return 拷贝是否成功
	 * 
	 */
	public boolean copyApkFromAssets(Context context, String oldPath,
			String newPath) {
		boolean copyIsFinish = false;
		try {
			// Copies in 1 KB chunks until read returns 0 or -1; createNewFile leaves an existing
			// file, and FileOutputStream truncates it.
			InputStream is = context.getAssets().open(oldPath); // assets文件夹下的apk名字
			File file = new File(newPath);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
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
	 * 判断Intent是否可用
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		// True when at least one activity resolves the intent.
		return list.size() > 0;
	}

	

	/**
	 * 判断快刷是否已安装.
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isKuaiShuaInstall2(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HEAD_URL));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		// Only checks that the scheme resolves, with no version check.
		return (null != list && list.size() > 0);
	}
	
	/**
	 * Stricter check: the first activity resolving HEAD_URL must belong to an installed package
	 * with versionName "V3.2" and versionCode 6. Any other version returns false even though the
	 * URL resolves.
	 */
	public static boolean isKuaiShuaInstall(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HEAD_URL));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		if (null != list && list.size() > 0) {
			ResolveInfo resolveInfo = list.get(0);
			String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			Log.w(TAG, "@@##packageName:" + packageName);

			List<PackageInfo> pinfo = ctx.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < pinfo.size(); i++) {
				PackageInfo packageInfo = pinfo.get(i);
				String pName = packageInfo.applicationInfo.packageName;
				if (pName.equals(packageName) && packageInfo.versionName.equals("V3.2") && packageInfo.versionCode == 6) { 
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	
	
	/**
	 * Always returns null; its effects are toasts, status reports and retries. The URI must
	 * contain "://", whose index is used to read the next character.
	 */
	public String dealCallBackUrl(Intent intent) {
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String uriString = uri.toString();
				char x = uriString.charAt(uriString.indexOf("://") + 3);
				Log.w(TAG, "@@##the x is:" + x);
				if (x != '?') {
					int start = uriString.indexOf("://");
					String be = uriString.substring(0, start + 3);
					String end = uriString.substring(start + 3);
					uriString = be + "?" + end;
				}
				Log.w(TAG, "@@##the new uriString is:" + uriString);
				uri = Uri.parse(uriString);
				Log.w(TAG, "@@##the new uri is:" + uri);
				String url;
				url = uri.getEncodedQuery();
				if (url == null) {
					url = uri.toString();
				}

				if (null == url || url.trim().equals(""))
					return null;
				String resultCode = getParamValue(url, "resultCode");
				String payResult = getParamValue(url, "payResult");
				String errorMsg = getParamValue(url, "errorMsg");
				String active = getParamValue(url, "active");
				String orderId = getParamValue(url, "orderId");
				String txnReferenceId = getParamValue(url, "txnReferenceId");
				String requestId = getParamValue(url, "requestId");
				// resultCode takes precedence over payResult. 200 reports status "1"; 220 means
				// already active; 240 means cancelled; 210 and 230 go to showGetCodeFail; other
				// codes are ignored. The literal 1 passed to makeText equals Toast.LENGTH_LONG.
				if (null != resultCode && !resultCode.trim().equals("")) {
					if (resultCode.equals("200")) {
						Toast.makeText(mContext, "【快刷激活成功!】", 1).show();
						// 调取快刷接口 更新AM库中激活码使用
						requestUpdateCodeStatus(getActiveCode(), "1");
					} else if (resultCode.equals("220"))
						Toast.makeText(mContext, "【快刷已经激活!】", 1).show();
					else if (resultCode.equals("210")) {
						showGetCodeFail();
					} else if (resultCode.equals("240"))
						Toast.makeText(mContext, "【取消快刷激活!】", 1).show();
					else if (resultCode.equals("230")) {
						showGetCodeFail();
					}
				} else if (null != payResult && !payResult.trim().equals("")) {
					String activeMsg = "";
					// Because && binds before ||, this is true when active is null or anything
					// other than "01"; only active "01" reaches the failure branch.
					if (null != active && active.trim().equals("00")
							|| null == active || !active.trim().equals("01")) {
						// "00" shows orderId, payAmt and txnReferenceId; "02" shows errorMsg and
						// orderId; "01" shows a retry prompt; other values show nothing.
						if (payResult.equals("00")) {
							String result = "【支付成功!】" + activeMsg + " 订单号:"
									+ getParamValue(url, "orderId") + "  订单金额:"
									+ getParamValue(url, "payAmt") + " 参考号:"
									+ getParamValue(url, "txnReferenceId");
							Toast.makeText(mContext, result, 1).show();
						} else if (payResult.equals("02")) {
							Toast.makeText(
									mContext,
									"【" + getParamValue(url, "errorMsg") + "】"
											+ activeMsg + " 订单号:"
											+ getParamValue(url, "orderId"), 1).show();
						} else if (payResult.equals("01")) {
							String result = "支付失败，请重新再试";
							Toast.makeText(mContext, result, 1).show();
						}
					} else {
						showGetCodeFail();
					}
				}
			}
		}
		return null;

	}

	/**
	 * Reports the current code as status "2", then counts the attempt: the first failure (count 1)
	 * refetches a code, and later ones only show the contact message.
	 */
	private void showGetCodeFail() {
		// 激活失败，更新AM激活码使用信息
		requestUpdateCodeStatus(activeCode, "2");
		activeCount++;
		Log.w(TAG, "@@##activeCount:" + activeCount);

		if (activeCount <= 1) {
			startGetActivedCodeTask();
		} else {
			Toast.makeText(
					mContext,
					"激活快刷3.0失败了，请重新启动掌中保应用尝试再激活或联系客服4000000000",
					Toast.LENGTH_LONG).show();
		}

	}

	/*******************************************
	 * 功能说明：获取url 中的参数
	 * 
	 * 入参：url 参数名字 出参：参数值
	 ********************************************/
	public static String getParamValue(String src, String paramName) {
		// Returns "" when the name is absent and null when decoding throws. The first occurrence
		// anywhere counts, even inside a longer name or a value. Example: "a=1&orderId=A%20B&c=2"
		// with "orderId" starts after "orderId=", ends at the next "&", and decodes to "A B".
		String value = "";
		if (src.indexOf(paramName) == -1) {
			return value;
		}
		// The +1 skips the "=" expected after the name.
		int start = src.indexOf(paramName) + paramName.length() + 1;
		int end = src.indexOf("&", start);
		if ((end == -1))
			end = src.length();
		value = null;
		try {
			value = URLDecoder.decode(src.substring(start, end), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	private String getCode(Context ctx, String imei) {
		String s = null;
		BasicNameValuePair basicNameValuePair = new BasicNameValuePair("IMEI",
				imei);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(basicNameValuePair);
		String getCodeUrl = null;
		// The host returned by getATMHost ends with "/", so the relative path is appended
		// directly.
		getCodeUrl = getATMHost(ctx) + mGetCodeUrl;
		s = postBaseClient(nameValuePairs, getCodeUrl);
		return s;
	}

	/**
	 * 获取ATM服务地址
	 * 
	 * @return
	 */
	private String getATMHost(Context ctx) {
		// An "app_server" preference containing "org" selects the second host; a missing or empty
		// value, any other value, or an exception selects the first.
		String comATM = "http://atm.host-one.example/";
		String orgATM = "http://atm.host-two.example/";
		String url = "";
		try {
			SharedPreferences sp = ctx.getSharedPreferences(
					"com.draberia.exhihall", Context.MODE_PRIVATE);
			url = sp.getString("app_server", "");
			if (url == null || url.length() == 0) {
				url = comATM;
			} else {
				if (url.indexOf("org") != -1) {
					url = orgATM;
				} else {
					url = comATM;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			url = comATM;
		}

		return url;
	}

	/**
	 * Posts code, status and device ID; returns the body or postBaseClient's marker string, which
	 * requestUpdateCodeStatus ignores.
	 */
	private String updateCodeStatus(String code, String status) {
		Log.i(TAG, "code:" + code + "status:" + status);
		String s = null;
		BasicNameValuePair pair1 = new BasicNameValuePair("code", code);
		BasicNameValuePair pair2 = new BasicNameValuePair("status", status);
		String imei=DeviceUtils.getDeviceID(mContext);
		BasicNameValuePair pair3 = new BasicNameValuePair("imei", imei);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(pair1);
		nameValuePairs.add(pair2);
		nameValuePairs.add(pair3);
		String getCodeUrl = null;
		getCodeUrl = getATMHost(mContext) + mUpdateCodeStatusUrl;
		s = postBaseClient(nameValuePairs, getCodeUrl);
		return s;
	}

}
