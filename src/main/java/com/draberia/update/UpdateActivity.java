/*
 * Downloads an update APK from the URL passed in the launching Intent, shows its progress, then
 * hands the file to the system package installer. onCreate resolves its layout and views by
 * reflection, checks the URL and free space, and posts startDownload on mHandler. download sends
 * the request through the shared AsyncHttpClient under TAG, which lets cancleDownload cancel it.
 * Progress and failure callbacks become CODE_OK and CODE_ERROR messages that MyHandleMessage
 * handles on mHandler's thread. On success the path is recorded through UpdateUtils and setup
 * launches the installer; the static showUpdateDlg lets another activity prompt the user and start
 * this one.
 */
package com.draberia.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.activity.R;
import com.draberia.async.AsyncHttpClient;
import com.draberia.implRespHandler.FileDownloadMessageHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

public class UpdateActivity extends Activity{
	
	public static final String TAG = UpdateActivity.class.getName();
	
	/**
	 * Message.what values that MyHandleMessage switches on: CODE_ERROR comes from onFailure and
	 * CODE_OK from onDownloadSize.
	 */
	private static final int CODE_ERROR = -1;
	
	private static final int CODE_OK = 1;
	
	public static final String EXTRA_SAVE_PATH = "savepath";
	
	public static final String EXTRA_URL = "url";
	
	
	private ProgressBar downloadbar;

	private TextView resultView;

	private String mDownloadUrl;
	
	/**
	 * Reported by isDownloading; written by the download callbacks and by MyHandleMessage.
	 */
	private boolean mIsDownloading;
	
	private AsyncHttpClient mClient;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is looked up by name at runtime; -1 means the reflection lookup failed, so
		// the activity closes at once.
		int layoutId = getLayoutId("download_view");
		if(layoutId == -1){
			showShortToast("未找到对应资源!");
			finish();
			return;
		}else{
			setContentView(layoutId);
		}
		mIsDownloading = false;
		downloadbar = (ProgressBar) findViewById(getViewId("downloadbar"));

		resultView = (TextView) findViewById(getViewId("result"));
		//从Intent获取信息
		Intent intentBundle = getIntent();
		mDownloadUrl = intentBundle.getStringExtra(EXTRA_URL);
		
		// The cancel button is wired before the checks below, so it also works while an error
		// dialog is open.
		Button btnCancel = (Button) findViewById(getViewId("btn_cancle"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancleDownload();
			}
		});
		// Both error branches return with a dialog whose button finishes the activity, so no
		// download is started.
		if(mDownloadUrl == null){
			showErrorMsg("请求下载地址为空......！");
			return;
		}else if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) && !isAvaiableSpace(15)){
			showErrorMsg("SD卡剩余空间不足15MB,请清空一些文件后再试！");
			return;
		}else{		
			// startDownload runs on the main thread 50 ms later, after onCreate has returned.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
			        startDownload();		        
				}
			}, 50);
	        // Stops a touch outside the window from finishing the activity while the download
	        // runs.
	        setFinishOnTouchOutside(false);
		}
	}
	
	/**
	 * Returns false when external storage is not mounted.
	 */
	public static boolean isAvaiableSpace(int sizeMb) {
		boolean ishasSpace = false;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs sf = new StatFs(sdcard);
			long blockSize = sf.getBlockSize();
			// 减去预留的
			long availCount = sf.getAvailableBlocks();
			// Free bytes are converted to whole MB by integer division, and the test below is
			// strict. Example: 3840 free blocks of 4096 bytes is exactly 15 MB, and 15 > 15 fails.
			long availableSpare = (availCount * blockSize) / (1024 * 1024);
			Log.d("剩余空间", "availableSpare = " + availableSpare);
			if (availableSpare > sizeMb) {
				ishasSpace = true;
			}
		}
		return ishasSpace;
	}
	
	public int getLayoutId(String name){
		int id = getResId("R$layout", name);
		return id;
	}
	
	public int getViewId(String name){
		int id  = getResId("R$id",name);
		return id;
	}
	
	/**
	 * Loads the nested R class for the running package (for example "<package>.R$layout") and
	 * reads the named static int field. Every reflection exception listed is caught, and -1 is
	 * returned.
	 */
	public int getResId(String className,String resName){
		try {
			String packageName = getPackageName();
			String fullClassName = packageName +"."+ className;
			Log.d("UpdateActivitiy","forName"+fullClassName);
			Class<?> layout = Class.forName(fullClassName);
			Field layoutProField = layout.getDeclaredField(resName);
			return layoutProField.getInt(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return -1;
	}

	private void startDownload()
	{
		try
		{
			// Both branches save the same file name under a "DrabeRia" folder: external storage
			// when mounted, otherwise the app's cache directory.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				//检测SD卡
				File saveFile = null;
				String tempFile = "updateTempFile.apk";
				File fileDir = new File(Environment.getExternalStorageDirectory(),
						"DrabeRia");
				if (!fileDir.exists())
				{
					fileDir.mkdirs();
				}
				saveFile = new File(Environment.getExternalStorageDirectory(),
						"DrabeRia/" + tempFile);
				Log.i("UpdateActivity",saveFile.getAbsolutePath());
				download(mDownloadUrl, saveFile, tempFile);
			}
			else
			{//SD卡检测失败,放缓存位置
				String tempFile = "updateTempFile.apk";
				File fileDir = new File(this.getCacheDir(),
						"DrabeRia");
				if (!fileDir.exists())
					fileDir.mkdir();
				File saveFile = new File(this.getCacheDir(),"DrabeRia/" + tempFile);
				Log.i("UpdateActivity",saveFile.getAbsolutePath());
				download(mDownloadUrl, saveFile, tempFile);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showShortToast("升级失败了");
			finish();
		}
	}
	
	private void cancleDownload(){
		Log.d(TAG, "cancleDownload");
		// Cancels every request registered under TAG (the tag download passes to get), allowing
		// running ones to be interrupted.
		getHttpClient().cancelRequests(TAG, true);
		finish();
	}
	
	/**展示错误信息**/
	public void showErrorMsg(String msg) {
		new AlertDialog.Builder(this).setTitle("升级提示")
				.setMessage(msg)
				.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();							
							}
						}).show();	
	}
	/**
	 * 展示Toast
	 * @param msg
	 */
	public void showShortToast(String msg){
		Toast.makeText(this,msg , Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 安装升级程序
	 * @param apkName 被检测的App文件名
	 */
	private void setup(String apkName) {
		if (apkName == null) {
			showErrorMsg("安装失败！");
		} else {
			File file = new File(apkName);
			if (!file.exists()) {
				showErrorMsg("指定的文件不存在！");
			} else {
				// 解决文件权限问题
				String filePermissionCmd = "chmod 644 "
						+ file.getAbsolutePath();
				Log.i("zyl", "command = " + filePermissionCmd);
				try {
					Runtime.getRuntime().exec(filePermissionCmd);
				} catch (IOException e) {
					showErrorMsg(e.getMessage());
					return;
				}
				// The activity finishes before the installer intent is sent;
				// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
				finish();
				Log.d(TAG, file.getAbsolutePath() + "len: " + file.length());
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);			
			}
		}
	}
	
	public boolean MyHandleMessage(Message msg){
		final int code = msg.what;
		switch (code)
		{
			case CODE_OK:
				//更新百分比
				int percent = msg.getData()
				.getInt("percent");
				downloadbar.setProgress(percent);
				float result = (float) downloadbar.getProgress()
						/ (float) downloadbar.getMax();
				int p = (int) (result * 100);
				resultView.setText(
						"下载进度" + p + "%");
				// 下载完成
				if (downloadbar.getProgress() == downloadbar
						.getMax()) {
					mIsDownloading = false;
					showShortToast("下载成功");
				}
				break;
			case CODE_ERROR:
				//下载出错
				mIsDownloading = false;
				showErrorMsg(getResources().getString(R.string.download_fail));			
				break;
		}
		// mHandler ignores this return value.
		return false;
	}

	/**
	 * Created lazily, so download and cancleDownload share one client and cancellation by tag
	 * reaches the running request.
	 */
	public AsyncHttpClient getHttpClient(){
		if(mClient == null){
			mClient = new AsyncHttpClient();
		}
		return mClient;
	}
	/**
	 * Created while the activity is constructed, so it is bound to that thread's Looper. Messages
	 * sent from the client callbacks are handled there.
	 */
	protected Handler mHandler = new Handler(){
		public void handleMessage (Message msg) {
			MyHandleMessage(msg);
		}
	};
	/**
	 * 下载文件
	 * @param apkPath
	 * @param dstFile
	 * @param saveFileName
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak", "HandlerLeak", "HandlerLeak" })
	private void download(String apkPath,File dstFile,String saveFileName){
		Log.d(TAG, "downlaod" + apkPath);
		getHttpClient().get(TAG, apkPath, new FileDownloadMessageHandler(saveFileName, dstFile) {			
			@Override
			public void onStart() {
				Log.i("DOWNLAOD:","onStart");
				// Records DOWNING in shared preferences; onFailure resets it to NO_DOWN and
				// saveLastDownAPK sets DOWNED.
				UpdateUtils.saveIsNewDown(UpdateActivity.this
						.getApplicationContext(),UpdateUtils.DOWNING);
			}

			@Override
			public void onFailure(Throwable error, String content) {				
				UpdateUtils.saveIsNewDown(UpdateActivity.this
						.getApplicationContext(),UpdateUtils.NO_DOWN);
				// A null failure text is replaced by the download_fail resource string.
				if(content == null){
					content = getResources().getString(R.string.download_fail);
				}
				Log.i("DOWNLAOD:Error",content);
				mIsDownloading = false;
				Message msg = new Message();
				msg.what = CODE_ERROR;
				msg.getData().putString("error", content);
				if(mHandler != null)
					mHandler.sendMessage(msg);		
			}

			@Override
			public void onSuccess(String apkPath) {
				Log.i("DOWNLAOD","onSuccess");
				mIsDownloading = true;
				// Stores the path, the current version code and DOWNED so
				// UpdateUtils.checkIsInstall can offer the install later.
				UpdateUtils.saveLastDownAPK(UpdateActivity.this,apkPath);
				setup(apkPath);
			}
			@Override
			public void onFinish() {
				mIsDownloading = false;
				Log.i("DOWNLAOD:","onFinish");
			}
			@Override
			public void onProgress(long bytesWrite, long totalSize) {
				// Float division avoids integer truncation to 0. Example: 3,000,000 of 12,000,000
				// bytes gives 0.25, which becomes 25. When totalSize is 0 the result is NaN or
				// infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
				int percent = (int)(((float)bytesWrite/(float)totalSize)*100);
				onDownloadSize(percent);
			}
		});
	}
	/**
	 * 显示下载进度
	 * @param percent
	 */
	public void onDownloadSize(int percent) {
		// The percent goes through a CODE_OK message so the views are updated on mHandler's
		// thread.
		Message msg = new Message();
		msg.what = CODE_OK;
		msg.getData().putInt("percent",
				percent);
		mHandler.sendMessage(msg);
	}
	/**是否在下载**/
	public boolean isDownloading(){
		return mIsDownloading;
	}
	
	/**
	 * 显示升级信息提示框
	 * @param activity
	 * @param url
	 * @param must
	 * @param newVerInfo 新版本文件升级说明
	 * @param versionName 最新版本名称
	 */
	public static void showUpdateDlg(final Activity activity,final String url,boolean must,String versionName,String newVerInfo) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
		dlg.setTitle("有新版本升级");
		StringBuffer sb = new StringBuffer();
		if(versionName != null){
			sb.append("最新版本:" + versionName + " <br/> ");
		}
		if(newVerInfo != null && newVerInfo.length() > 0){
			sb.append(newVerInfo);
		}else{
			sb.append("有新版本需要升级，是否立刻升级？");
		}
		// Each full-width semicolon is followed by an HTML line break, so every listed item shows
		// on its own line once Html.fromHtml renders it.
		if(sb.indexOf("；") >= 0){
			String s = sb.toString();
			s = s.replaceAll("；", "；<br/>");
			dlg.setMessage(Html.fromHtml(s));
		}else{
			dlg.setMessage(Html.fromHtml(sb.toString()));
		}
		// In the must case only a neutral "update now" button is shown, with no postpone button,
		// though the dialog can still be cancelled with Back. Both "update now" buttons start
		// UpdateActivity with the URL in EXTRA_URL.
		if (must == true) {
			dlg.setNeutralButton("立即更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(activity,UpdateActivity.class);
							intent.putExtra(UpdateActivity.EXTRA_URL, url);
							activity.startActivity(intent);
						}
					});
			dlg.setCancelable(true);
		} else {
			dlg.setPositiveButton("立即更新",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(activity,UpdateActivity.class);
							intent.putExtra(UpdateActivity.EXTRA_URL, url);
							activity.startActivity(intent);
						}
					});
			dlg.setNegativeButton("以后再说",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		dlg.show();

	}
}
