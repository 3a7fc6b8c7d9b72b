/*
 * Base activity that gives screens a shared header and bottom bar, a waiting dialog, error
 * dialogs, a popup menu and one lazily built HTTP client. After a subclass sets its layout,
 * onInitBaseViews finds whichever header and bar views exist and wires them to back navigation,
 * the popup menu and bar navigation. The waiting-dialog methods can be called from any thread and
 * always reach the dialog on the UI thread. checkNetworkState checks the device connection before
 * posting a status command to the server, and getResponse answers requests locally from asset
 * files named by the command's CmdId.
 */
package com.altalix.zzb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.ui.WaitingDialog;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.AsyncHttpClient;
import com.draberia.async.LocalResponseListner;
import com.draberia.async.RequestParams;
import com.draberia.base.AEPActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.util.PlatformTools;
import com.draberia.zzb.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZZBBaseActivity extends AEPActivity implements
		LocalResponseListner,
		PopupMenu.OnMenuItemClickListener {
	/** 等待对话框 */
	protected WaitingDialog mWaitingDialog;
	/** 本地全局AsyncHttpClient */
	private AsyncHttpClient clientInstance;
	/**
	 * Loaded from getAEPSharedPreferences on first use in callCustomerServices.
	 */
	private SharedPreferences mPre;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after the layout is inflated so that findViewById can find the header and bar
		// views.
		onInitBaseViews();
	}
	/**
	 * The one client is created lazily and shared, and it is also the instance onStop cancels.
	 * Headers are set again on every call, so each request carries the sid, uid and token that
	 * ZZBConfig holds at that moment.
	 */
	public AsyncHttpClient getAsyncHttpClient() {
		if (clientInstance == null) {
			clientInstance = new AsyncHttpClient();
		}
		clientInstance.addHeader("me", "demo");
		clientInstance.addHeader("sid", ZZBConfig.getInstance().get("sid"));
		clientInstance.addHeader("uid", ZZBConfig.getInstance().get("uid"));
		clientInstance.addHeader("token", ZZBConfig.getInstance().get("token"));
		clientInstance.addHeader("terminal", "mob");
		// Every caller gets the client with its local response listener cleared.
		clientInstance.setLocalResponseListner(null);
		return clientInstance;
	}

	private void showWDialog(final String title, final String message,
			final String key) {
		try {
			if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
				// When a dialog is already showing, only its text is refreshed through
				// updateTitle, and the title argument is ignored.
				updateWaitingDialogMsg(message);
			} else {
				mWaitingDialog = null;
				mWaitingDialog = new WaitingDialog(this, R.style.WaitingDialog);
				mWaitingDialog.setTitle(title);
				mWaitingDialog.setMessage(message);
				// The key is stored as the dialog's context key, which the cancel listener uses to
				// cancel matching requests.
				if (key == null) {
					mWaitingDialog.setCancelable(false);
					mWaitingDialog.setContextKey(null);
				} else {
					mWaitingDialog.setCancelable(true);
					mWaitingDialog.setContextKey(key);
				}
				mWaitingDialog.setCancelable(false);
				mWaitingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (mWaitingDialog != null
										&& mWaitingDialog.getContextKey() != null) {
									getAsyncHttpClient().cancelRequests(
											mWaitingDialog.getContextKey(),
											true);
								}
								Log.d("WaitingDialog", "onCancel:"
										+ mWaitingDialog.getContextKey());
							}

						});
				mWaitingDialog.show();
			}
		} catch (Exception e) {
			// Any failure while building or showing the dialog is logged and swallowed, so callers
			// never see an exception.
			e.printStackTrace();
		}
	}

	public void showWaitingDialog(final String title, final String message,
			final String key) {
		// Dialogs must be touched on the main thread, so calls from other threads are posted
		// through runOnUiThread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showWDialog(title, message, key);
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showWDialog(title, message, key);
				}
			});
		}
	}

	public void updateWaitingDialogMsg(final String message) {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				// The new text goes to the dialog title, not its message.
				mWaitingDialog.updateTitle(message);
			} else {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mWaitingDialog.updateTitle(message);
					}
				});
			}
		}
	}

	public void dismissWaitingDialog() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}

	// 是否显示等待对话框
	public boolean isShowWaittingDialog() {
		return mWaitingDialog != null && mWaitingDialog.isShowing();
	}

	public void showErrorInfo(Throwable error, String content) {
		// Server content is preferred over the exception message, and a generic message is used
		// when both are null.
		if (content != null) {
			showDialog(content);
		} else if (error != null) {
			showDialog(error.getMessage());
		} else {
			showDialog("发生未知错误，请重试！");
		}
	}

	/**
	 * 获取后台的地址
	 */
	public String getServerURL() {
		ZZBConfig config = ZZBConfig.getInstance(this);
		return config.getZZBServer();
	}

	/**
	 * 弹出错误提示框，点击[确认]后退出该Activity
	 * 
	 * @param text
	 *            错误信息提示
	 */
	public void showError(String text) {
		try {
			// No dialog is built for an activity that is already finishing.
			if (isFinishing()) {
				return;
			}

			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage(text);
			dlg.setCancelable(false);
			dlg.setIcon(android.R.drawable.ic_dialog_info);
			dlg.setNegativeButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the error closes this activity.
					ZZBBaseActivity.this.finish();
				}
			});
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onInitBaseViews() {
		Log.d("onInitBaseViews", getComponentName().getClassName());
		TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		// Each header and bar view is optional, so a layout that lacks one simply skips its
		// wiring.
		if (tv_header_title != null)
			tv_header_title.setText(getHeaderTitle());
		final View btn_back = findViewById(R.id.img_btn_header_back);
		if (btn_back != null) {
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ZZBBaseActivity.this.onBackPressed();
				}
			});
		}
		final View btn_topMenu = findViewById(R.id.img_btn_header_topmenu);
		if (btn_topMenu != null) {
			btn_topMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ZZBBaseActivity.this.showPopup(v);
				}
			});
		}

		// One listener serves all five bar items and tells them apart by view id in
		// onClickBarItem.
		View.OnClickListener onBarItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickBarItem(v.getId());
			}
		};
		View ll_home = findViewById(R.id.ll_home);
		if (ll_home != null)
			ll_home.setOnClickListener(onBarItemClickListener);
		View ll_my_job = findViewById(R.id.ll_my_job);
		if (ll_my_job != null)
			ll_my_job.setOnClickListener(onBarItemClickListener);
		View ll_my_msg = findViewById(R.id.ll_my_msg);
		if (ll_my_msg != null)
			ll_my_msg.setOnClickListener(onBarItemClickListener);
		View ll_my_img = findViewById(R.id.ll_my_img);
		if (ll_my_img != null)
			ll_my_img.setOnClickListener(onBarItemClickListener);
		View ll_my_person = findViewById(R.id.ll_my_person);
		if (ll_my_person != null)
			ll_my_person.setOnClickListener(onBarItemClickListener);
	}
	/**
	 * This overloads the CharSequence version in Activity, so a String argument resolves here. A
	 * null title leaves the header text unchanged.
	 */
	public void setTitle(String title) {
		TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		if (tv_header_title != null) {
			if(title!=null){
				tv_header_title.setText(title);
			}
		}
	}
	/**
	 * Matching is by substring of the full class name and the first match wins. For example,
	 * MyJobMainActivity contains MainActivity but is caught earlier and gets the business title.
	 * Names that match nothing get the default app title.
	 */
	public String getHeaderTitle() {
		String title = "掌中保";
		String name = getComponentName().getClassName();
		if (name.indexOf("PersonalInfoCenterActivity") != -1) {
			title = "个人中心";
		} else if (name.indexOf("MsgCenterActivity") != -1) {
			title = "消息中心";
		} else if (name.indexOf("MyJobActivity") != -1) {
			title = "我的业务";
		} else if (name.indexOf("MyJobMainActivity") != -1) {
			title = "我的业务";
		} else if (name.indexOf("MainActivity") != -1) {
			title = "业务大厅";
		} else if (name.indexOf("SettingActivity") != -1) {
			title = "设置中心";
		} else if (name.indexOf("DiverseCarInsActivity") != -1) {
			title = "非车险信息";
		} else if (name.indexOf("InsPolicyDetailActivity") != -1) {
			title = "投保书";
		} else if (name.indexOf("AliPayNoCardActivity") != -1
				|| name.indexOf("AliPayResultActivity") != -1) {
			title = "支付宝无卡支付";
		}else if (name.indexOf("MyInsPolicyActivity") != -1) {
			title = "保单列表";
		}else if (name.indexOf("WaitingPaymentActivity") != -1) {
			title = "订单列表";
		}else if (name.indexOf("QuoteListSearchActivity") != -1) {
			title = "搜索";
		}else if (name.indexOf("OrderListSearchActivity") != -1) {
			title = "搜索";
		}else if (name.indexOf("ImageMgrActivity") != -1) {
			title = "影像管理";
		}else if (name.indexOf("DocImageActivity") != -1) {
			title = "新建影像";
		}else if (name.indexOf("GalleryAlbumActivity") != -1) {
			title = "单证影像";
		}
		return title;
	}
	/**
	 * Only the five bar ids set an action. Any other id leaves the action null, and nothing
	 * starts.
	 */
	private void onClickBarItem(int id) {
		Intent intent = new Intent();
		if (id == R.id.ll_home) {
			intent.setAction("com.draberia.action.fhbx.InsuranceHome");
		} else if (id == R.id.ll_my_job) {
			intent.setAction("com.draberia.action.fhbx.MyJobMain");
		} else if (id == R.id.ll_my_img) {
			//start the activity of image manage
			intent.setAction("com.draberia.action.fhbx.IMAGE_MANAGE");
		} else if (id == R.id.ll_my_person) {
			intent.setAction("com.altalix.action.webacitivty");
			ZZBConfig config = ZZBConfig.getInstance();
			// The URL is the stored web_server preference with the page name appended directly, so
			// the stored value must already end with a separator.
			intent.putExtra("url",
					config.getStringFromPrefercence("web_server")+"user-center.html");
			intent.putExtra("title", "个人中心");
		} else if (id == R.id.ll_my_msg) {
			intent.setAction("com.draberia.action.fhbx.MSG_CENTER");
		}
		if (intent.getAction() != null && intent.getAction().length() > 0) {
			// CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target and clears
			// the activities above it, so repeated bar taps do not stack copies.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * 显示弹出菜单
	 * 
	 * @param v
	 *            按钮
	 */
	public void showPopup(View v) {
		final PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		// A subclass can override getMenuResorce to return -1, and then no popup is shown.
		if (getMenuResorce() != -1) {
			inflater.inflate(getMenuResorce(), popup.getMenu());
			popup.setOnMenuItemClickListener(this);
			popup.show();
		}
	}

	public int getMenuResorce() {
		return R.menu.zzb_common_menu;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return onPopupMenuClick(item);
	}

	/**
	 * Returns true only for the two items handled here, and false for any other item.
	 */
	public boolean onPopupMenuClick(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == R.id.call_customer_services) {
			callCustomerServices();
		} else if (item.getItemId() == R.id.check_net) {
			checkNetworkState();
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * 呼叫客服中心
	 */
	public void callCustomerServices() {
		// When the device cannot place calls, an info dialog shows the hotline number instead of
		// dialing.
		if (!PlatformTools.isCanPhone(this)) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage("未找到SIM卡，如需咨询请拨打热线电话4001234567");
			dlg.setCancelable(false);
			dlg.setIcon(android.R.drawable.ic_dialog_info);
			dlg.setNegativeButton("确定", null);
			dlg.show();
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			if (mPre == null) {
				mPre = getAEPSharedPreferences();
			}
			// Before dialing, the preferences record that a call was made and which activity class
			// made it. commit writes synchronously, so the values are stored before the dialer
			// opens.
			SharedPreferences.Editor edit = mPre.edit();
			edit.putString("call_phone", "call");
			edit.putString("call_activity", ZZBBaseActivity.this.getClass()
					.getName());
			edit.commit();
			intent.setData(Uri.parse("tel:4001234567"));
			startActivity(intent);
		}
	}

	/**
	 * 检测本地网络状态
	 */
	public void checkNetworkState() {
		// 获取本地连接
		ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接信息
		if (connectManager != null) {
			NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
			// A missing active network and a network that is not connected both get the same
			// toast.
			if (networkInfo == null || !networkInfo.isConnected()) {
				showToast("无法连接到网络，请检查网络设置后重试");
			} else {
				// The server is contacted only when the state is CONNECTED.
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					checkWebServer();
				} else {
					showToast("无法连接到网络，请检查网络设置后重试");
				}
			}
		} else {
			showToast("没有网络连接设备");
		}
	}

	/**
	 * 检测后台服务的连接状态
	 */
	public void checkWebServer() {
		// The request carries a single MSM_HEADER parameter with CmdType FHBX, CmdModule SYS and
		// CmdId Index.
		RequestParams req = RequestParamBuilder.getRequestParams();
		ParamLine param = new ParamLine("MSM_HEADER");
		param.putExtraParam("CmdType", "FHBX");
		param.putExtraParam("CmdModule", "SYS");
		param.putExtraParam("CmdId", "Index");
		req.put(param.getKey(), param.getNameValuePairValue());
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (response != null) {
					try {
						// The reply must hold a Body object. If Body is missing, a JSONException
						// is thrown, logged and swallowed, and no toast appears. A Body without a
						// Success field gets the bad-data toast.
						JSONObject body = response.getJSONObject("Body");
						if (body.has("Success")) {
							boolean success = body.getBoolean("Success");
							if (success) {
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
				// The dialog is opened with an empty but non-null context key.
				showWaitingDialog("正在检测网络中......", "正在检测网络中......", "");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish closes the dialog that onStart opened, after both success and failure.
				dismissWaitingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Failures are shown in a dialog, with server content preferred over the exception
				// message, as in showErrorInfo.
				if (content != null) {
					showDialog(content);
				} else if (error != null) {
					showDialog(error.getMessage());
				} else {
					showDialog("发生未知错误！");
				}
				Log.d("AEPActivity", "onFailure: " + content);
			}
		};
		// The request is tagged with the context "AEPActivity".
		getAsyncHttpClient().post("AEPActivity", this.getServerURL(), req, handler);
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(clientInstance!=null){
			// Leaving the foreground cancels the shared client's requests tagged with the empty
			// context, without interrupting running ones.
			clientInstance.cancelRequests("", false);
		}
	}
	@Override
	public String getResponse(String url, String post) {
		Log.d("Post", post);
		// MSM_HEADER%3D'CmdType%3DFHBX%3BCmdModule%3DLPS%3BCmdId%3DLPSOrderInput'
		String[] postParam = post.split("&");
		if (postParam != null) {
			for (int i = 0; i < postParam.length; i++) {
				if (postParam[i].startsWith("MSM_HEADER")) {
					// The header value is split on URL-encoded separators. For the example above
					// this gives "MSM_HEADER%3D'CmdType%3DFHBX", "CmdModule%3DLPS" and
					// "CmdId%3DLPSOrderInput'".
					String[] headers = postParam[i].split("%3B");
					return handlerHeader(headers);
				} else if (postParam[i].startsWith("MSM_PARAM")) {

				}
			}
		} else {
			return "{\"Code\":\"1\",\"Text\":\"参数错误！\"}";
		}
		return "";
	}

	private String handlerHeader(String[] headers) {
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				String[] nameAndPair = headers[i].split("%3D");
				// Only pieces that split into exactly a name and a value are used, so the first
				// piece of the example, which has three parts, is skipped. The first CmdId found
				// wins, and its value passes on as it stands, trailing quote included.
				if (nameAndPair != null && nameAndPair.length == 2) {
					if (nameAndPair[0].equals("CmdModule")) {

					} else if (nameAndPair[0].equals("CmdId")) {
						return handleCmdId(nameAndPair[1]);
					}
				}
			}
		}
		return "";
	}

	/**
	 * Reads the asset whose file name is the command id and returns its full text as the mock
	 * response.
	 */
	public String handleCmdId(String cmdId) {
		InputStream is = null;
		ByteArrayOutputStream outputStream = null;
		try {
			is = getAssets().open(cmdId);
			outputStream = new ByteArrayOutputStream();
			// The asset is copied in 10 KB chunks until read returns -1, and the bytes are decoded
			// with the platform default charset.
			byte[] buffer = new byte[1024 * 10];
			int num = 0;
			while (num != -1) {
				num = is.read(buffer);
				if (num != -1) {
					outputStream.write(buffer, 0, num);
				}
			}
			return outputStream.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed whether the read succeeds or not. Closing runs before the
			// method returns its result.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when the asset cannot be opened or read, for example when no asset has that
		// name. The caller then gets an error JSON with Code 1.
		return "{\"Code\":\"1\",\"Text\":\"参数错误！\"}";
	}
}
