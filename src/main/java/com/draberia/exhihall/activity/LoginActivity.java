/*
 * Runs the login screen. On start it wipes cached session data, hides the manual credential fields
 * and prompts for any missing companion apps. Pressing login binds a user-info service in an
 * external app-center package and waits for its broadcast. The receiver stores the returned tokens
 * and profile in ZZBConfig and then calls requestConfigInfo, whose success chains into
 * requestAuthFunctionList, onLoginSucc and finally goMain, which opens the home screen. State
 * shared across these callbacks lives in the ZZBConfig singleton, the AEP shared preferences, and
 * fields such as mIsLoginSucc and mMobileNum that carry values from one network response to the
 * next.
 */
package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.CheckInputUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.AEPApplication;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.Manifest;
import com.draberia.exhihall.R;
import com.draberia.exhihall.payment.KuaiShuaUtils;
import com.draberia.exhihall.pushMsg.Utils;
import com.draberia.exhihall.request.RequestLogin;
import com.draberia.exhihall.util.Config;
import com.draberia.exhihall.utils.AppCenterUtils;
import com.draberia.util.PackageTools;
import com.draberia.update.UpdateActivity;
import com.draberia.update.UpdateUtils;
import com.draberia.util.PlatformTools;
import com.gemo.insurance.api.ILoginService;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network step runs asynchronously through ZZBJSONMessageHandler callbacks, so most methods
 * here only start a request and the next step begins inside its onSuccess.
 */
public class LoginActivity extends BaseActivity {

	private final static String TAG = LoginActivity.class.getName();
	
	private EditText ed_username,ed_password;
	/**
	 * Created only when the user accepts the install prompt in checkKuaiShua; onNewIntent checks
	 * it for null before forwarding a callback intent to it.
	 */
	KuaiShuaUtils mKuaiShuaUtils;
	/**
	 * mHandler and mRunnable are rebuilt on every initUIEvent call and drive the periodic reset of
	 * clickCount; onDestroy removes the runnable.
	 */
	private Handler mHandler;
	private Runnable mRunnable;
	
	/**
	 * Counts taps on the liner_copy view. mRunnable zeroes it every 4 seconds, so COUNTS (5) taps
	 * must land between two resets to open SettingActivity. For example, 3 taps, then a reset,
	 * then 4 more taps opens nothing.
	 */
	private int clickCount;
	private final static int COUNTS = 5;
	/**
	 * Compared with the installed versionCode in promptUpdateInfo; only an exact match can keep
	 * the "promp" preference at "1".
	 */
	private final static int VERSIONCODE = 51;
	
	/**
	 * Set by initUIEvent from whether the app-center package is installed; onClickLogin uses it to
	 * choose between the install prompt and bindLoginService.
	 */
	boolean isInstallAppCenter = false;
	/**
	 * Reset to false at the start of requestConfigInfo and set true once the config response
	 * carries clientSettingModels. The "later" button of an optional update dialog continues the
	 * login only while it is true.
	 */
	private boolean mIsLoginSucc = false;
	
	/**
	 * Assigned in connection.onServiceConnected; it stays null until the bound service connects.
	 */
	ILoginService iLoginService=null;
	private TextView tv_forget;
	@Override
	public void onCreate(Bundle bundle) {
		//关闭标题栏,要注意在super.onCreate(bundle);前面调用这句代码噢
					requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.login_ui);	
		// The return value of the getHeight call on the next line is discarded, so only the width
		// affects the layout below.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		//屏幕宽度占3分之2，高度为父容器
		ImageView logoIv = (ImageView)findViewById(R.id.logo_iv);
		// The logo gets two thirds of the screen width and the parent's full height, centred
		// horizontally. For example, a width of 1080 px gives a 720 px logo.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(screenWidth*2/3, LinearLayout.LayoutParams.MATCH_PARENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		logoIv.setLayoutParams(ll);
		Log.d(TAG, "packageName"+getPackageName());
		MobclickAgent.updateOnlineConfig(this);  //友盟更新
		MobclickAgent.setDebugMode(true); //这句代码是控制台显示log信息
		
		 AEPApplication aepApplication = (AEPApplication)getApplication();
		 // Both the application singletons and ZZBConfig are cleared before anything else reads
		 // them, so values from an earlier session cannot leak into this login.
		 aepApplication.clearStatic();
			//正常登录之前先清空单例类中存储的数据
		aepApplication.clear();
		ZZBConfig.getInstance(LoginActivity.this).clear();
		
		// initUIEvent runs before promptUpdateInfo. It needs the layout from setContentView
		// because it looks up and hides the input views.
		initUIEvent();
		promptUpdateInfo();
		
		// Clearing mMobileNum here means tryToUpdateMobile uploads nothing unless a new activation
		// dialog fills it in again.
		mIsLoginSucc = false;
		mMobileNum = null;
		
		//检测快刷是否已安装，未安装时提示用户安装
		checkKuaiShua();
		
		// The metrics gathered here are only logged; nothing else uses density or densityDPI.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density  = dm.density;        // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        int densityDPI = dm.densityDpi;     // 屏幕密度（每寸像素：120/160/240/320）
        
        Log.w(TAG, "@@##the width height:"+dm.heightPixels+"-"+dm.widthPixels+" "+density+" "+densityDPI);
	}
	
	/**
	 * Returns true when the card-reader app is installed. Otherwise it shows a prompt and returns
	 * false straight away, without waiting for an answer. The confirm action sits on the negative
	 * button; it creates mKuaiShuaUtils and starts the install. There, the unqualified hashCode()
	 * resolves to the anonymous listener object, not the activity.
	 */
	private boolean checkKuaiShua(){
		if(KuaiShuaUtils.isKuaiShuaInstall(this)){
			return true;
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("快刷5.1版本推出了，刷卡更稳定，增加刷头选择，请立即更新？");
			builder.setTitle("提示");
			builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mKuaiShuaUtils =  new KuaiShuaUtils(LoginActivity.this);
					mKuaiShuaUtils.installKuaiShua(hashCode());
				}
			});
			builder.setPositiveButton("取消",null);
			AlertDialog dialog = builder.create();
			dialog.show();
			return false;
		}
	}
	
	/**
	 * Keeps the "promp" preference at "1" only when the installed versionCode equals VERSIONCODE
	 * and the stored value is already "1"; an absent value defaults to "1". Any other case writes
	 * "0". For example, a first run at version 51 stores "1", while version 52 always stores "0".
	 */
	private void promptUpdateInfo(){
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			int versionCode = packageInfo.versionCode;
			SharedPreferences pre = getAEPSharedPreferences();
			String promp = pre.getString("promp", "1");
			if(versionCode == VERSIONCODE){
				if(promp!=null&&promp.equals("1")){
					pre.edit().putString("promp", "1").commit();
				}else{
					pre.edit().putString("promp", "0").commit();
				}
			}else{
				pre.edit().putString("promp", "0").commit();
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "@@onNewIntent");
		initUIEvent();
		if(mKuaiShuaUtils!=null&KuaiShuaUtils.isKuaiShuaInstall(this)){
			mKuaiShuaUtils.dealCallBackUrl(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An intent with from=BXApp triggers one automatic login tap. The extra is then blanked so
		// later resumes of the same intent do not log in again.
		String from = getIntent().getStringExtra("from");
		if("BXApp".equals(from)){
			findViewById(R.id.btn_login).performClick();
			getIntent().putExtra("from", "");
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.w(TAG, "@@on restart!");
		// Each return to this screen asks UpdateUtils to check whether an update install has
		// completed.
		UpdateUtils.checkIsInstall(this);
	}
	
	
	/**
	 * This prompt has only a positive button, which opens a download page in the browser. It is
	 * skipped while the activity is finishing, because showing a dialog on a finishing activity is
	 * not allowed.
	 */
	private void  showInstallBXAppCenter(){
		//这里提示升级！
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("掌中保已全面升级，需更新才能继续使用！").setPositiveButton("立即更新",
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
		                Intent intent= new Intent();
		                intent.setAction("android.intent.action.VIEW");    
		                Uri content_url = Uri.parse("http://www.appsite.example/hd/dl/new.html"); 
		                intent.setData(content_url);
		                startActivity(intent);
					}
				}
    			);
    	if(!isFinishing()){
    		AlertDialog dialog = builder.create();
    		dialog.show();
    	}
	}
	
	/** 展示对话框，提示是否更新版本
	 * @param context
	 * @param url 下载地址
	 * @param must 是否必须更新
	 * @param versionName 新版本名称
	 * @param updateLog 更新说明
	 */
	private void showUpdateDlg(Context context,final String url,boolean must,String versionName,String updateLog){
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("温馨提示");
		StringBuffer sb = new StringBuffer();
		if(versionName!=null){
			sb.append("版本:"+versionName+" <br/> ");
		}
		if(updateLog!=null && updateLog.length()>0){
			sb.append(updateLog);
		}else{
			sb.append("有新版本需要升级，是否立刻升级？");
		}
		
		// Each full-width semicolon gets an HTML break after it, so a log such as "a；b" is shown
		// as two lines.
		if(sb.indexOf("；")>=0){
			dlg.setMessage(Html.fromHtml(sb.toString().replaceAll("；", "；<br/>")));
		}else{
			dlg.setMessage(Html.fromHtml(sb.toString()));
		}
		
		
		if(must){
			dlg.setNeutralButton("立即更新", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(LoginActivity.this,UpdateActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
			
			dlg.setCancelable(true);
		}else{
			dlg.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(LoginActivity.this,UpdateActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
			dlg.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mIsLoginSucc){
						requestAuthFunctionList();
						tryToUpdateMobile();
					}
				}
			});
		}
		dlg.show();
	}
	
	/**
	 * mAuthCode, mMobileNum, mUserName and mPassword hold activation input. This lets showReBind
	 * resubmit the same values and lets tryToUpdateMobile upload the phone number once the config
	 * step succeeds.
	 */
	private String mAuthCode;
	private String mMobileNum;
	private String mUserName;
	private String mPassword;
	/**
	 * Called from onCreate and again from onNewIntent. Each call looks up the views anew, installs
	 * fresh listeners, and creates a new handler and runnable.
	 */
	private void initUIEvent(){
		
		ed_username = (EditText) findViewById(R.id.edit_username);
		ed_password = (EditText) findViewById(R.id.edit_password);
		
		
        isInstallAppCenter = 
        		PackageTools.isInstallPackage(this,"com.gemo.insurance2.activity");
        // Both branches hide the credential inputs and layout_center1; only the not-installed
        // branch also shows the install prompt. The hidden fields are still filled from
        // preferences because saveUserNameAndPwd and showActivitor read their text.
        if(isInstallAppCenter){
			ed_password.setVisibility(View.GONE);
			ed_username.setVisibility(View.GONE);
			findViewById(R.id.layout_center1).setVisibility(View.GONE);
			
		}else{
			showInstallBXAppCenter();
			ed_password.setVisibility(View.GONE);
			ed_username.setVisibility(View.GONE);
			findViewById(R.id.layout_center1).setVisibility(View.GONE);
		}
		
		// Declared final so the checkbox listener below can write to the same preferences object.
		final SharedPreferences pre = getAEPSharedPreferences();
		
		String userName = pre.getString("username", "");
		ed_username.setText(userName);
		
		final CheckBox cbSavePW = (CheckBox) findViewById(R.id.ck_savepwd);
		boolean isSavePW = pre.getBoolean("save_password", false);
		if(isSavePW){
			String password = pre.getString("password", "");
			ed_password.setText(password);
			cbSavePW.setChecked(true);
		}
		// Persists the checkbox state the moment it changes, independent of whether a login later
		// succeeds.
		cbSavePW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cbSavePW.setChecked(isChecked);
				pre.edit().putBoolean("save_password", isChecked).commit();
			}
		});
		
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			TextView versionNumber = (TextView)findViewById(R.id.versionNumber);
			if(pi!=null){
				versionNumber.setText("Version "+pi.versionName );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A Restart extra forces the save-password box on. Through the listener above, this also
		// writes save_password=true.
		boolean reStart = this.getIntent().getBooleanExtra("Restart", false);
		if(reStart){			
			cbSavePW.setChecked(true);
		}
						
		Button btnLogin = (Button)this.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickLogin();
			}
		});
		
		mHandler = new Handler();
		// The runnable reposts itself every 4000 ms for as long as it stays registered, zeroing
		// clickCount on each run. Only onDestroy removes it.
		mRunnable = new Runnable() {
			
			@Override
			public void run() {
				clickCount = 0;
				mHandler.postDelayed(this,4000);
			}
		};
		mHandler.postDelayed(mRunnable,4000);
		
		
		
		findViewById(R.id.liner_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickCount++;
				if(clickCount >= COUNTS){
					clickCount = 0;
					Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
					startActivity(intent);
				}
			}
		});
		tv_forget = (TextView)findViewById(R.id.tv_forget);
		tv_forget.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Shows the help message; a call button is added only when PlatformTools reports that the
		// device can place calls. Cancel simply dismisses the dialog, and the dialog cannot be
		// closed by tapping outside it.
		tv_forget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isFinishing()){
					AlertDialog.Builder dlg = new AlertDialog.Builder(LoginActivity.this);
					dlg.setMessage("如需找回密码，请拨打客服电话4000000000");

					dlg.setCancelable(false);
					dlg.setIcon(android.R.drawable.ic_dialog_info);
					
					if(PlatformTools.isCanPhone(LoginActivity.this))
						dlg.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String tel = "4000000000";
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
								startActivity(intent);
							}
						});
					
					dlg.setNegativeButton("取消", null);
					dlg.show();
				}
			}
		});
	}
	
	/**
	 * Starts push messaging with the api_key read from the manifest meta-data, using the
	 * application context so the push work is not tied to this activity.
	 */
	private void startMsgService(){
		Log.w(TAG, "@@##startService@@@@@@@@!");
		PushSettings.enableDebugMode(getApplicationContext(), true);
		PushManager.startWork(getApplicationContext(),0,
                Utils.getMetaValue(this, "api_key"));
	}
	
	@Override
	public void onDestroy(){
		// Removing the self-reposting runnable stops it from firing after the activity is
		// destroyed and keeping the activity referenced.
		if(mHandler!=null&&mRunnable!=null){
			mHandler.removeCallbacks(mRunnable);
		}
		super.onDestroy();
	}
	
	/**
	 * The username goes to preferences only when it is non-empty, but ZZBConfig always receives
	 * the trimmed username and the raw password. The password is written to preferences only when
	 * the box is checked and the value differs from the stored one. When the box is unchecked,
	 * only the on-screen field is cleared, and the stored preference is left unchanged.
	 */
	private void saveUserNameAndPwd(){
		SharedPreferences pre = getAEPSharedPreferences();
		String username = ed_username.getText().toString();
		if (username != null && username.length()> 0){
			pre.edit().putString("username", username.trim()).commit();
		}
		
		ZZBConfig config = ZZBConfig.getInstance();
		config.putToPreference("username", username.trim());
		// RequestParamBuilder receives the untrimmed username, unlike the two stores above.
		RequestParamBuilder.setmUser(username);
		final CheckBox cbSavePW = (CheckBox) findViewById(R.id.ck_savepwd);
		String pw = ed_password.getText().toString();
		config.putToPreference("password", pw);
		if (cbSavePW.isChecked()&&pw!=null&&!pre.getString("password", "").equals(pw)){
			pre.edit().putString("password", pw).commit();
		}else if(!cbSavePW.isChecked()){
			ed_password.setText("");
		}
	}
	
	public void onClickLogin() {
		if(!isInstallAppCenter){
			showInstallBXAppCenter();
			return;
		}
		
		String userID = ed_username.getText().toString();
		String password = ed_password.getText().toString();
		if(isInstallAppCenter){
			bindLoginService();
			return;
		}
		if (userID!=null && userID.length() == 0) {
			ed_username.setError("账号不能为空！");
			return;
		}else if (password!=null && password.length() == 0) {
			ed_password.setError("密码不能为空！");
			return;
		}

		RequestLogin request = new RequestLogin(this);
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try{
					Log.d(TAG, "登陆: "+response.toString());
					int code = response.getInt("Code");
					if (code==0) {
						//保存用户名密码等信息
						JSONObject bodyObj = response.getJSONObject("Body");
							//具有 ConfigInfo 节点时保存信息并请求配置，否则提示数据不完整
							if (!bodyObj.isNull("ConfigInfo")) {
								saveUserNameAndPwd();
								onResponseAuth(bodyObj);
								requestConfigInfo();
							} else {
								dismissWaitingDialog();
								showDialog("登录失败，返回数据不完整,请重试！");
							}
					}
					else if(code==401){
						dismissWaitingDialog();
						showActivitor();
					}else{
						dismissWaitingDialog();
						String text = response.getString("Text");
						showDialog(text);
					}
					
				}catch(JSONException e){
					dismissWaitingDialog();
					e.printStackTrace();
					showDialog("登录失败:" + e.getLocalizedMessage()+",请重试！");
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				dismissWaitingDialog();
				if(content !=null){
					showDialog(content);
				}else{
					if(error!=null)
						showDialog(error.getMessage());
					else
						showDialog("数据请求失败，请重新尝试！");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("请求数据中......", null, TAG);
			}
		};
		
		request.login(this, handler, userID, password);
	}
	
	
	
	
	

	/**
	 * The auth code from a previous attempt is prefilled. Submit copies the main username and
	 * password fields plus the dialog's code and phone into fields, then sends a first-time
	 * activation (rebind 0).
	 */
	protected void showActivitor() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("温馨提示");
		dlg.setMessage("您的设备尚未激活，请输入以下信息进行激活");
		
		//先做视图
		final View inputView = getLayoutInflater().inflate(R.layout.view_activitor, null);
		if(mAuthCode!=null){
			EditText  etAuthCode = (EditText) inputView.findViewById(R.id.edit_authCode);
			etAuthCode.setText(mAuthCode);
		}
		
		dlg.setView(inputView);
		dlg.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText etAuthCode = (EditText) inputView.findViewById(R.id.edit_authCode);
				EditText etMobile = (EditText) inputView.findViewById(R.id.edit_mobile);
				
				mUserName = ed_username.getText().toString();
				mPassword = ed_password.getText().toString();
				
				mAuthCode = etAuthCode.getText().toString();
				mMobileNum = etMobile.getText().toString();
				Log.w("Login","@@##mMobileNum:"+mMobileNum);
				
				requestActivitor(
						mUserName, 
						mPassword, 
						mAuthCode, 
						mMobileNum,
						0);
			}
		});
		
		
		dlg.setNegativeButton("取消", null);
		
		dlg.show();
	}
	
	/**
	 * 弹出确认框，询问用户是否要重新绑定
	 */
	protected void showReBind(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("温馨提示");
		dlg.setMessage("您的激活码已经重复激活，是否确认？");
		
		
		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mUserName!=null && mPassword!=null){
					Log.w("Login","@@##mMobileNum:"+mMobileNum);
					requestActivitor(
							mUserName, 
							mPassword, 
							mAuthCode, 
							mMobileNum,
							1);
				}else{
					showToast("激活失败，请再次尝试!");
				}
			}
		});
		
		
		dlg.setNegativeButton("取消", null);
		
		dlg.show();
	}
	
	/**
	 * Inputs are checked in order: auth code present, phone present, phone format. The first
	 * failure shows a toast and no request is sent.
	 */
	private void requestActivitor(String userId,String password,String authCode,String telphone,int rebind){
		if(authCode ==null || authCode.length() ==0){
			showToast("授权码为空！");
			return;
		}else if(telphone == null || telphone.length()==0){
			showToast("手机号码为空！");
			return;
		}else if(!CheckInputUtils.isCellphone(telphone)){
			showToast("手机号码格式错误！");
			return;
		}
		
		RequestLogin request = new RequestLogin(this);
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try{
					Log.d(TAG, "登陆: "+response.toString());
					dismissWaitingDialog();
					int code = response.getInt("Code");
					// On success mMobileNum is kept, so a later tryToUpdateMobile uploads it. Code
					// 4014 asks whether to rebind, and any other code clears the number before
					// showing the server text.
					if (code==0) {
						String text = "恭喜您，设备激活成功了！";
						showDialog(text);
					}
					else if(code == 4014){
						//代表重复 激活
						
						showReBind();
						//如果用户确定
						//设定rebind标志，重新提交
					}else{
						mMobileNum = null;
						String text = response.getString("Text");
						showDialog(text);
					}
					
				}catch(JSONException e){
					dismissWaitingDialog();
					e.printStackTrace();
					showDialog("登录失败:" + e.getLocalizedMessage()+",请重试！");
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				dismissWaitingDialog();
				if(content !=null){
					showDialog(content);
				}else{
					if(error!=null)
						showDialog(error.getMessage());
					else
						showDialog("数据请求失败，请重新尝试！");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("请求激活中......", null, TAG);
			}
		};
		
		request.activator(this, handler, userId, password, authCode,rebind);
	}
	
	/**
	 * Entries are scanned in order, and the first "android" entry decides the result on its own.
	 * Below minVersionCode, a mandatory update is shown. Above maxVersionCode, a mandatory update
	 * uses the max tip. Within [min, max), an optional update is shown. Exactly max returns true.
	 * For example, min 50, max 53 and current 52 gives an optional dialog and false, while current
	 * 53 gives true.
	 */
	private boolean responseClientSetting(JSONArray clientSettingModels){
		try {
			for(int i=0; i<clientSettingModels.length(); i++){
				// The installed version code is read again on every pass through the loop,
				// although it does not change between passes.
				int curAppVersonCode=PackageTools.getVersonCode(this);
				JSONObject client= clientSettingModels.getJSONObject(i);
				
				if(client.getString("systemPlatform").equals("android") ){
					int minVersion = client.getInt("minVersionCode");
					int maxVersion = client.getInt("maxVersionCode");
					
					if(curAppVersonCode<minVersion){
						String tips = client.getString("minVersionTip");
						showUpdateDlg(this, client.getString("downloadURL"), true, client.getString("minVersion"), tips);
						return false;
					}
					if(curAppVersonCode>maxVersion){
						String tips = client.getString("maxVersionTip");
						showUpdateDlg(this, client.getString("downloadURL"), true, client.getString("maxVersion"), tips);
						return false;
					}
					
					if(curAppVersonCode>=minVersion && curAppVersonCode < maxVersion ){
						String tips = client.getString("minVersionTip");
						showUpdateDlg(this, client.getString("downloadURL"), false, client.getString("maxVersion"), tips);
						return false;
					}
					return true;
				}else if(client.getString("systemPlatform").equals("app_android")){
					String packageName = client.getString("maxVersion");
					boolean isAvilible = PlatformTools.isAvilible(this, packageName);
					if(!isAvilible){
						String tips = client.getString("minVersionTip");
						showUpdateDlg(this, client.getString("downloadURL"), false, client.getString("minVersion"), tips);
						return false;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Copies each serverURL into ZZBConfig under a key chosen by serverCode. Codes up to
	 * bestpay_server match case-insensitively, later ones only exactly, and unknown codes are
	 * ignored. The method returns true after the full loop. A JSONException returns false, but
	 * entries stored before the failing one are kept.
	 */
	private boolean responseServerSetting(JSONArray serverSettingModels){
		try {
			int mustServerRet = 0;
			ZZBConfig config = ZZBConfig.getInstance();
			for(int i=0; i<serverSettingModels.length(); i++){
				JSONObject server= serverSettingModels.getJSONObject(i); 
				String serverCode = server.getString("serverCode");
				String serverURL = server.getString("serverURL");
				
				if(serverCode.equalsIgnoreCase("product") ){	
					// product 不做处理
				}else if(serverCode.equalsIgnoreCase("jf")){
					config.putToPreference("integral_host", serverURL);
				}else if(serverCode.equalsIgnoreCase("img") ){
					// img and zzb use dedicated ZZBConfig setters, while the other codes are
					// written as plain preferences.
					config.setAlbumServer(serverURL);
				}else if(serverCode.equalsIgnoreCase("im") ){
					config.putToPreference("xmpp_server",serverURL);
				}else if(serverCode.equalsIgnoreCase("zzb") ){
					config.setZZBServer(serverURL);
				}else if(serverCode.equalsIgnoreCase("info") ){
					// info 不做处理
				}else if(serverCode.equalsIgnoreCase("atm") ){
					config.putToPreference("atm_server",serverURL);
				}else if(serverCode.equalsIgnoreCase("API") ){
					config.putToPreference("form_api_server",serverURL);
				}else if(serverCode.equalsIgnoreCase("web") ){
					config.putToPreference("web_server",serverURL);
				}else if(serverCode.equalsIgnoreCase("crm") ){
					config.putToPreference("crm_server",serverURL);
				}else if(serverCode.equalsIgnoreCase("query")){
					config.putToPreference("query_server",serverURL);
				}else if(serverCode.equalsIgnoreCase("crm_rest")){
					config.putToPreference("crm_rest_server",serverURL);
				}else if(serverCode.equalsIgnoreCase("bestpay_server")){
					config.putToPreference("bestpay_server",serverURL);
				}else if(serverCode.equals("img_tq")){
					config.putToPreference("img_tq",serverURL);
				}else if(serverCode.equals("img_bucket")){
					config.putToPreference("img_bucket",serverURL);
				}else if("verdict_server".equals(serverCode)){
					config.putToPreference("verdict_server",serverURL);
				}else if("qunabao".equals(serverCode)){
					config.putToPreference("qunabao",serverURL);
				}else if("pay_qunabao".equals(serverCode)){
					config.putToPreference("pay_qunabao",serverURL);
				}
				
			}
			
			if(mustServerRet>=0){
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;	
	}
	
	/**
	 * Reads businessOffice and jobId from ZZBConfig, so onResponseAuth/updateAttribute or
	 * loadPersonInfoFormAppCenter must have stored them first. The request goes to the login
	 * server URL, not the one requestAuthFunctionList uses.
	 */
	public void requestConfigInfo(){
		mIsLoginSucc = false;
		RequestParams request = RequestParamBuilder.getRequestParams();
		ParamLine header = new ParamLine("MSM_HEADER");
		header.putExtraParam("CmdType", "FHBX");
		header.putExtraParam("CmdModule", "DEPLOY");
		header.putExtraParam("CmdId", "Config");
		request.put(header.getKey(), header.getNameValuePairValue());
		
		ZZBConfig config = ZZBConfig.getInstance();
		String orgId = config.get("businessOffice");
		String jobId = config.get("jobId");
		ParamLine param = new ParamLine("MSM_PARAM");
		param.putExtraParam("orgId", orgId);
		param.putExtraParam("jobId", jobId);
		
		request.put(param.getKey(), param.getNameValuePairValue());
		
		ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler(){

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					Log.d(TAG,response.toString());
					int code = response.getInt("Code");
					if(code == 0){
							JSONObject resultObj = response.getJSONObject("Body");
							resultObj = resultObj.getJSONObject("Success");
							// dataIsOK starts false and the client result overwrites the server
							// result when both arrays are present. For example, server true and
							// client false gives false, and a body with neither array also stops
							// here.
							boolean dataIsOK = false;
							if(resultObj.has("serverSettingModels")){
								JSONArray serverSettingModels = resultObj.getJSONArray("serverSettingModels");
								dataIsOK =  responseServerSetting(serverSettingModels);
							}
							if(resultObj.has("clientSettingModels")){
								mIsLoginSucc = true;
								JSONArray clientSettingModels = resultObj.getJSONArray("clientSettingModels");
								dataIsOK = responseClientSetting(clientSettingModels);
							}
							
							// On false, the waiting dialog is closed and any update dialog decides
							// what happens next. On true, the dialog stays open until
							// requestAuthFunctionList's onFinish closes it.
							if(!dataIsOK){
								dismissWaitingDialog();
							}else{
								requestAuthFunctionList();
								tryToUpdateMobile();
							}
					}else{
						dismissWaitingDialog();
						String text = response.getString("Text");
						showDialog(text);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissWaitingDialog();
					showDialog("获取登录配置信息出错了，请联系客服" + e.toString());
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("请求配置信息中......", null, TAG);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissWaitingDialog();
				showDialog(content);
			}
		};
		String mBaseUrl = getLoginServerURL();
		getAsyncHttpClient().post(TAG, mBaseUrl, request, handler);
	}
	
	/**
	 * 若激活时填写了手机号码，则在配置信息获取成功后上传一次给服务器
	 */
	private void tryToUpdateMobile(){
		if(mMobileNum!=null && mMobileNum.length()>0){
			String uuid = ZZBConfig.getInstance().get("eid");
			RequestLogin request = new RequestLogin(this);
			ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler(){

				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					super.onSuccess(response);
				}				
			};
			
			request.updateMobileNum(this, handler, uuid, mMobileNum);
			
			mMobileNum = null;
		}
	}
	
	/**
	 * The eid is sent as functional_id to the general server URL. onStart shows a waiting dialog
	 * and onFinish closes it, so it is dismissed whether the request succeeds or fails.
	 */
	public void requestAuthFunctionList(){
		RequestParams requestParams = RequestParamBuilder.getRequestParams();
		ParamLine header = new ParamLine("MSM_HEADER");
		header.putExtraParam("CmdType", "FHBX");
		header.putExtraParam("CmdModule", "ATM");
		header.putExtraParam("CmdId", "GetFunctionAPI");
		requestParams.put(header.getKey(), header.getNameValuePairValue());
		
		String eid = ZZBConfig.getInstance().get("eid");
		
		ParamLine param = new ParamLine("MSM_PARAM");
		param.putExtraParam("functional_id", eid);
		requestParams.put(param.getKey(), param.getNameValuePairValue());
		
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {		
					int code = response.getInt("Code");
					if(code == 0){
						//保存登录信息
						onLoginSucc();
						
						String result = response.getJSONObject("Body").getString("Success");
						ZZBConfig config = ZZBConfig.getInstance(LoginActivity.this);
						config.getAuthorition().initWithJSONString(result);
						
					}
					else{
						String text = response.getString("Text");
						showDialog(text);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
					showDialog("登录失败"+e.getLocalizedMessage());
				}

			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				showDialog(content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWaitingDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("请求数据中......", null, TAG);
			}
		};
		
		String mBaseUrl = getServerURL();
		getAsyncHttpClient().post(TAG, mBaseUrl, requestParams, handler);
	}
	
	/**
	 * Does nothing when Auth is absent or null. An empty token shows an error dialog but does not
	 * stop the remaining fields from being stored. A missing Token key throws JSONException to the
	 * caller.
	 */
	private void onResponseAuth(JSONObject bodyObj)throws JSONException{
		ZZBConfig config = ZZBConfig.getInstance(this);
		if( !bodyObj.isNull("Auth")){
			JSONObject authObj = bodyObj.getJSONObject("Auth");
			String token = authObj.getString("Token");
						
			if(token != null && token.length() > 0){
				config.putToPreference("token",token);
			}else{
				showDialog("令牌为空，登录失败！");
			}
			
			if(!authObj.isNull("InsureArea")){
				String zoneid = authObj.getString("InsureArea");
				config.putToPreference("zone_id",zoneid);
			}
			
			if( !authObj.isNull("businessOffice")){
				JSONObject bussiness = authObj.getJSONObject("businessOffice");
				String value = bussiness.getString("value");
				config.putToPreference("businessOffice",value);
				
				//当前登录用户的 机构的名称
				String businessOffice = "";
				try{
					businessOffice = bussiness.getJSONObject("org").getString("value");
				}catch(Exception e2){
					
				}
				
				config.putToPreference("businessOfficeName",businessOffice);
				
				
				// A single org object is wrapped into a one-element array so both shapes share the
				// loop. Each org's name becomes its own preference key holding the code, so
				// {"name":"a","code":"1"} stores a=1.
				if(!bussiness.isNull("org")){
					Object objorg = bussiness.get("org");
					JSONArray jsonArray = null;
					if (objorg instanceof JSONObject ){
						jsonArray = new JSONArray();
						JSONObject jsonObject = bussiness.getJSONObject("org");
						jsonArray.put(jsonObject);
					}else if(objorg instanceof JSONArray){
						jsonArray = bussiness.getJSONArray("org");
					}
					
					for( int i=0;i<jsonArray.length();i++)
					{
						JSONObject orgObject = jsonArray.getJSONObject(i);
						String orgname =orgObject.getString("name");
						String orgcode =orgObject.getString("code");
						config.putToPreference(orgname, orgcode);
					}
				}
				Log.d(TAG, "businessOffice "+value);
			}		
			
			
			if( authObj.has("Attributes")){
				JSONObject attributesObj = authObj.getJSONObject("Attributes");
				JSONArray auttriArray = attributesObj.getJSONArray("Attribute");
				
				updateAttribute(auttriArray);
				
			}
		}
	}

	/**
	 * agentLevel is reset to "0" before the loop and is overwritten only by a non-empty agentLevel
	 * attribute. Each element has its own try, so a malformed element is skipped and the rest are
	 * still read.
	 */
	protected void updateAttribute(JSONArray auttriArray){
		ZZBConfig config = ZZBConfig.getInstance(this);
		config.put("agentLevel", "0");
		if(auttriArray != null){
			for (int i = 0; i < auttriArray.length(); i++) {
				JSONObject attuObj;
				try {
					attuObj = auttriArray.getJSONObject(i);
					String name = attuObj.getString("name");
					if("code".equals(name)){
						String value = attuObj.getString("Value");
						config.putToPreference("code",value);
					}

					else if(name.equals("fullName")){
						//获取用户名称
						String value = attuObj.getString("Value");
						config.putToPreference("full_name",value);
					}
					else if(name.equals("eid")){
						// optString is used for eid, so a missing Value stores an empty string
						// instead of throwing. The same value becomes the request UUID.
						String value = attuObj.optString("Value");
						config.putToPreference("eid",value);
						RequestParamBuilder.setmUUID(value);
					}
					else if(name.equals("jobId")){
						String value = attuObj.getString("Value");
						config.putToPreference("jobId",value);
					}					
					else if(name.equals("mobile")){
						String value = attuObj.getString("Value");
						Log.w(TAG, "@@##Mobile:"+value);
						if(!TextUtils.isEmpty(value)){
							// A mobile value containing "[" is parsed as a JSON array and only its
							// first element is kept, so ["a","b"] stores a; if parsing fails,
							// nothing is stored.
							if(!value.contains("[")){
								config.putToPreference("mobile",value);
							}else{
								try {
									JSONArray array = new JSONArray(value);
									Log.w(TAG, "@@##array:"+array.getString(0));
									config.putToPreference("mobile",array.getString(0));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					else if(name.equals("mail")){
						String value = attuObj.getString("Value");
						if(value != null && value.length() > 0){
							config.putToPreference("email",value);
						}
					}
					else if(name.equals("first_time_login")){
						// The boolean is stored as the text "true" or "false".
						config.putToPreference("first_time_login", String.valueOf(attuObj.getBoolean("Value")));
					}
					else if(name.equals("insure_with_common_device") || name.equals("user_auth_code")){
						String value = attuObj.getString("Value");
						if(value != null && value.length() > 0){
							config.putToPreference(name,value);
						}
					}
					else if(name.equals("agentLevel")){
						String value = attuObj.getString("Value");
						if(value != null && value.length() > 0){
							config.putToPreference(name,value);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any request code with RESULT_OK is handled. The headers JSON supplies sid, uid and
		// token. A parse failure is only logged, and the profile from personInfo is still loaded.
		// loadPersonInfoFormAppCenter returns true on every path, so requestConfigInfo always
		// follows.
		if(resultCode == RESULT_OK)
		{
			String personInfo = data.getStringExtra("personInfo");
			Log.w(TAG, "@@##onActivityResult has personInfo:"+!TextUtils.isEmpty(personInfo));
			
			String token = data.getStringExtra("headers");
			Log.w(TAG, "@@##onActivityResult has token:"+!TextUtils.isEmpty(token));
			ZZBConfig config = ZZBConfig.getInstance();
			try {
				JSONObject jsonObject = new JSONObject(token);
				config.putToPreference("sid", jsonObject.optString("sid"));
				config.putToPreference("uid", jsonObject.optString("uid"));
				config.putToPreference("token", jsonObject.optString("token"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			boolean result = loadPersonInfoFormAppCenter(personInfo);
			if(result){
				requestConfigInfo();
			}
		}
	}
	
	/**
	 * Returns an explicit copy of the intent only when exactly one service resolves it; zero or
	 * several matches give null. The copy keeps the original action, data and extras.
	 */
	public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
	    if (resolveInfo == null || resolveInfo.size() != 1) {
	        return null;
	    }
	    ResolveInfo serviceInfo = resolveInfo.get(0);
	    String packageName = serviceInfo.serviceInfo.packageName;
	    String className = serviceInfo.serviceInfo.name;
	    ComponentName component = new ComponentName(packageName, className);
	    Intent explicitIntent = new Intent(implicitIntent);
	    explicitIntent.setComponent(component);
	    return explicitIntent;
	}
	
	/**
	 * The receiver is registered with a permission before binding, so a broadcast sent as soon as
	 * the service starts can already be received, and only senders holding that permission reach
	 * it. BIND_AUTO_CREATE starts the service if it is not running.
	 */
	private void bindLoginService(){
		Log.w(TAG, "@@##bindLoginService!");
		
		showWaitingDialog("正在登录...", null, TAG);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gemo.insurance.api.UserInfo");
		
		registerReceiver(receiver,filter,Manifest.permission.msg,null);
		Intent intent1 = new Intent("com.gemo.insurance.api.UserInfoService");
		intent1.setPackage("com.gemo.insurance2.activity");
		bindService(intent1, connection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Must follow bindLoginService. Calling unregisterReceiver for a receiver that is not
	 * registered throws IllegalArgumentException, so a second call without a new bind would fail.
	 */
	private void unBindLoginService(){
		Log.w(TAG, "@@##unBindLoginService!");
		dismissWaitingDialog();
		unregisterReceiver(receiver);
		unbindService(connection);
		Intent intent = new Intent("com.gemo.insurance.api.UserInfoService");
		intent.setPackage("com.gemo.insurance2.activity");
		
		stopService(intent);
	}
	
	ServiceConnection connection = new ServiceConnection(){
		//与服务的连接断开时调用
		@Override
		public void onServiceDisconnected(ComponentName name){
		}

		@Override
		public void onServiceConnected(ComponentName name,IBinder service){
			Log.w(TAG,"@@##onServiceConnected:"+name.getPackageName());
			iLoginService = ILoginService.Stub.asInterface(service);
			
			try {
				Log.w(TAG, "@@##the service:"+iLoginService.getCurrentUser(name.getPackageName()));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(final Context context,Intent intent){
			if(intent.getAction().equals("com.gemo.insurance.api.UserInfo")){
				String data = intent.getStringExtra("personInfo");
				String token = intent.getStringExtra("headers");
				Log.w(TAG, "@@##onReceive has data:"+!TextUtils.isEmpty(data));
				Log.w(TAG, "@@##has token:"+!TextUtils.isEmpty(token));
				
				// An empty personInfo sends the user to the app-center login screen. Otherwise the
				// tokens are stored, the profile is loaded and the config request starts. Each
				// path ends with exactly one unBindLoginService.
				if(TextUtils.isEmpty(data)){
					AppCenterUtils.jumpToAppCenterLogin(LoginActivity.this);
				}else{
					ZZBConfig config = ZZBConfig.getInstance();
					try {
						JSONObject jsonObject = new JSONObject(token);
						config.putToPreference("sid", jsonObject.optString("sid"));
						config.putToPreference("uid", jsonObject.optString("uid"));
						config.putToPreference("token", jsonObject.optString("token"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					boolean result = loadPersonInfoFormAppCenter(data);
					if(!result){
						unBindLoginService(); 
						return;
					}
					requestConfigInfo();
				}
				unBindLoginService(); 
			}
		}
	};
	
	/**
	 * Each field is copied only when its key exists. employeeNumber is stored as username, jobId
	 * and the request user, and plateName doubles as businessOfficeName. An exception stops the
	 * remaining copies but is swallowed, so the method always returns true.
	 */
	private boolean loadPersonInfoFormAppCenter(String data){
		try{
			JSONObject dataJson = new JSONObject(data);
			ZZBConfig config = ZZBConfig.getInstance();
			if(dataJson.has("status")){
				String status = dataJson.optString("status");
				config.putToPreference("agent_status", status);
			}
			if(dataJson.has("org")){
				JSONObject orgJson = dataJson.optJSONObject("org");
				if( !orgJson.isNull("businessOffice")){
					String bussiness = orgJson.optString("businessOffice");
					config.putToPreference("businessOffice",bussiness);
					
					//当前登录用户的 机构的名称
					String plateName = "";
					try{
						plateName = orgJson.optString("plateName");
					}catch(Exception e2){
						
					}
					config.putToPreference("businessOfficeName",plateName);
				}
				if(orgJson.has("plateName")){
					String platName = orgJson.optString("plateName");
					config.putToPreference("plateName", platName);
				}
				if(orgJson.has("platform")){
					String plateform = orgJson.optString("platform");
					config.putToPreference("platform", plateform);
				}
				if(orgJson.has("orgCityId")){
					String cityId = orgJson.optString("orgCityId");
					config.putToPreference("zone_id", cityId);
				}
			}
			if(dataJson.has("Attributes")){
				JSONObject attrJSON = dataJson.optJSONObject("Attributes");
				if(attrJSON.has("code")){
					String value = attrJSON.optString("code");
					config.putToPreference("code",value);
				}
				if(attrJSON.has("employeeNumber")){
					String value = attrJSON.optString("employeeNumber");
					config.putToPreference("username",value);
					RequestParamBuilder.setmUser(attrJSON.optString("employeeNumber"));
					config.putToPreference("jobId",value);
				}
				if(attrJSON.has("pwd")){
					config.putToPreference("password", attrJSON.optString("pwd"));
				}
				if(attrJSON.has("fullName")){
					config.putToPreference("full_name", attrJSON.optString("fullName"));
				}
				if(attrJSON.has("eid")){
					String eid = attrJSON.optString("eid");
					config.putToPreference("eid", eid);
					RequestParamBuilder.setmUUID(eid);
				}
				if(attrJSON.has("mobile")){
					String value = attrJSON.optString("mobile");
					Log.w(TAG, "@@##Mobile:"+value);
					if(!TextUtils.isEmpty(value)){
						if(!value.contains("[")){
							config.putToPreference("mobile", value);
						}else{
							try {
								JSONArray array = new JSONArray(value);
								Log.w(TAG, "@@##array:"+array.getString(0));
								config.putToPreference("mobile",array.getString(0));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				if(attrJSON.has("mail")){
					String value = attrJSON.optString("mail");
					if(value != null && value.length() > 0){
						config.putToPreference("email",value);
					}
				}
			}
			// isLogin 不为 1 时，first_time_login 记为 true
			if(dataJson.has("isLogin")){
				String isLogin = dataJson.optString("isLogin");
				config.putToPreference("first_time_login", String.valueOf(!"1".equals(isLogin)));
			}
			if(dataJson.has("insure_with_common_device")){
				String value = dataJson.optString("insure_with_common_device");
				if(value != null && value.length() > 0){
					config.putToPreference("insure_with_common_device",value);
				}
			}
			if(dataJson.has("user_auth_code")){
				config.putToPreference("user_auth_code",dataJson.optString("user_auth_code"));
			}
			// A missing fgplatfrom is written as an empty string, replacing any value left from a
			// previous login.
			if(dataJson.has("fgplatfrom")){
				config.putToPreference("fgplatfrom",dataJson.optString("fgplatfrom"));
			} else {
				config.putToPreference("fgplatfrom","");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Push messaging starts only when a username is stored. isLogin is then set to 1 before
	 * navigating to the home screen.
	 */
	private void onLoginSucc( ){
		ZZBConfig config = ZZBConfig.getInstance();
		String username = config.get("username");
		config.get("password");
		if(username!=null && username.length()>0){
			startMsgService();
		}

		config.put("isLogin", 1);
		goMain(config);
	}
	
	private void goMain(ZZBConfig config){
		boolean isMsgLogin = this.getIntent().getBooleanExtra("msgLogin", false);
		String bwMessage = this.getIntent().getStringExtra("BWPushMessage");
		
		//尚未记录缓存清理日期时，记录当天日期
		String cacheExist = getAEPSharedPreferences().getString("cacheClear", "");
		if(cacheExist == null || cacheExist.equals("")){
			config.putToPreference("cacheClear",String.valueOf(new Date().getDate()));
		}
		Intent intent  = new Intent(LoginActivity.this,InsuranceHomeActivity.class);
		intent.putExtra("offline", false);
		intent.putExtra("zoneid", config.get("zone_id"));
		intent.putExtra("name", config.get("full_name"));
		// The push-message extras are forwarded only for a msgLogin launch, and the flag is
		// cleared on this activity's intent so a later login does not forward them again.
		if(isMsgLogin){
			getIntent().putExtra("msgLogin", false);
			intent.putExtra("msgLogin", isMsgLogin);
			intent.putExtra("BWPushMessage", bwMessage);
		}
		startActivity(intent);

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the cache and ZZBConfig are then
		// cleared so no session data survives leaving the login screen.
		super.onBackPressed();
		new Config().clearCache(this);
		ZZBConfig.getInstance(LoginActivity.this).clear();
	}
}
