/*
 * Settings screen that lets the user pick the app server, toggle whether new messages are
 * received, and see the device id. The message switch reports to onResult, which stores
 * "G_RECV_MSG_NEW" as the string "true" or "false". Turning it off asks for confirmation first,
 * and cancelling puts the switch back on. Choosing a server writes the address and its list index
 * to the configuration, taken either from one of four string resources or from a manually entered
 * address.
 */
package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.altalix.insforms.InsLabel;
import com.altalix.utils.DeviceUtils;
import com.altalix.views.ViewSlipeButton;
import com.altalix.zzb.ZZBConfig;
import com.draberia.base.BaseActivity;
import com.draberia.exhihall.R;

public class SettingActivity extends BaseActivity implements ViewSlipeButton.IResult {
	/**
	 * These are the values of curTab that the switch passes to onResult.
	 */
	public static final int SPB_OFF = 1;
	public static final int SPB_ON = 2;
	static final String TAG = SettingActivity.class.getName();

	InsLabel mLabelHost;
	ViewSlipeButton mMsgON;
	InsLabel m_ins_label_qmoney;
	/**
	 * Built on the first switch-off and kept, so later toggles show the same dialog instead of
	 * stacking new ones.
	 */
	AlertDialog mdlg=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_ui);

		// isInit stays false while initValues restores the switch, so onResult ignores any
		// callback raised by that restore and neither writes preferences nor shows the
		// confirmation.
		isInit = false;
		initView();
		initValues();
		isInit = true;
	}

	private void initView() {
		mLabelHost = (InsLabel) findViewById(R.id.ins_label_host);
		mLabelHost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showHostSelectedDlg();
			}
		});

		mMsgON = (ViewSlipeButton) findViewById(R.id.spb_recv_msg);
		mMsgON.setOnSlipeListener(this);
		
		InsLabel help_center=(InsLabel)findViewById(R.id.ins_label_help);
		help_center.setOnClickListener(new View.OnClickListener()
		{
			

			@Override
			public void onClick(View v) {
				//设定浏览器加载的界面
				Uri uri=Uri.parse("http://helpcenter.example/");
				//加载远程的网址
				Intent it=new Intent(Intent.ACTION_VIEW ,uri);
				startActivity(it);
			}
			
		});
		m_ins_label_qmoney=(InsLabel)findViewById(R.id.ins_label_qmoney);
		m_ins_label_qmoney.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
			}
		});
		InsLabel ins_label_device = (InsLabel)findViewById(R.id.ins_label_device_id);
		// Shows the id from DeviceUtils as the label value.
		ins_label_device.setValue(DeviceUtils.getDeviceID(this));
	}

	private boolean isInit = false;

	@Override
	public void onResult(int curTab) {
		if (isInit) {
			SharedPreferences pre = getAEPSharedPreferences();
			Log.w("Setting","@@curTab:"+curTab);
			// Switching on takes effect at once, without a dialog.
			if (curTab == SPB_ON) {// 开
				pre.edit().putString("G_RECV_MSG_NEW", "true")
						.commit();
				Log.d(SettingActivity.TAG, "curTab" + curTab + "  false");
			} else if (curTab == SPB_OFF) {// 关
				
				// The positive button's listener captures pre. Since the dialog is reused, later
				// confirmations write through the preferences object fetched on the first
				// switch-off.
				if(mdlg==null){
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
					dlgBuilder.setTitle("温馨提示");
					dlgBuilder.setMessage("设置为‘不接收消息’后报价服务消息将不会提醒，是否确认设置?");
					dlgBuilder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										pre.edit()
											.putString("G_RECV_MSG_NEW", "false")
											.commit();
										showToast("设置为:不接收");
									}
								});
					dlgBuilder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Cancelling sets the switch back to on, in line with
											// the stored value, which this path never changed.
											mMsgON.setCurrentDrayTab(SPB_ON);
										}
									});
					mdlg = dlgBuilder.show();
				}
				// The builder's show() already displays the dialog the first time; this line shows
				// the cached dialog again on later switch-offs.
				if(!mdlg.isShowing()){
					mdlg.show();
				}
			}
		}
	}

	private void initValues() {
		SharedPreferences pre = getAEPSharedPreferences();
		// An empty server address leaves the label's layout default in place.
		String host = pre.getString("app_server", "");
		if (host.length() > 0) {
			mLabelHost.setValue(host);
		}
		// A missing value counts as "true", so messages are received by default. Any value other
		// than "true" (case-insensitive) sets the switch off.
		String isRecvMsg = pre.getString("G_RECV_MSG_NEW", "true");
		Log.w("Setting","@@isRecvMsg:"+isRecvMsg);
		if (isRecvMsg.equalsIgnoreCase("true")) {
			mMsgON.setCurrentDrayTab(SPB_ON);
		} else {
			mMsgON.setCurrentDrayTab(SPB_OFF);
		}
	}

	private void showHostSelectedDlg() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(SettingActivity.this);
		dlg.setTitle("选择服务器");
		String[] arrayHost = { "研发测试(net)", "业务测试(org)", "生产系统(com.in)", "准生产(52zzb)","手动设置服务器" };
		// -1, the default when no server was ever chosen, leaves no item checked.
		int selected = getAEPSharedPreferences().getInt("G_HOST_TYPE", -1);
		dlg.setSingleChoiceItems(arrayHost, selected,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichBtn) {
						Log.d(SettingActivity.TAG, whichBtn + "");
						dialog.dismiss();

						setHostAddress(whichBtn);
					}
				});
		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dlg.show();
	}

	private void setHostAddress(int type) {
		final ZZBConfig config = ZZBConfig.getInstance(this);
		// Clears "cos_sign" on every selection, including a manual entry that is later cancelled.
		config.putToPreference("cos_sign", "");
		String host = null;
		String old = config.get("app_server");
		// Cases 0 to 3 map list positions to host_1 through host_4 and store the index; case 4
		// asks for an address.
		switch (type) {
		case 0:
			host = getResources().getString(R.string.host_1);
			config.putToPreference("G_HOST_TYPE", 0);
			break;
		case 1:
			host = getResources().getString(R.string.host_2);
			config.putToPreference("G_HOST_TYPE", 1);
			break;
		case 2:
			host = getResources().getString(R.string.host_3);
			config.putToPreference("G_HOST_TYPE", 2);
			break;
		case 3:
			host = getResources().getString(R.string.host_4);
			config.putToPreference("G_HOST_TYPE", 3);
			break;
		case 4:
			AlertDialog.Builder dlg = new AlertDialog.Builder(SettingActivity.this);
			dlg.setTitle("服务器地址");
			final EditText edit = new EditText(SettingActivity.this);
			if (old == null || old.length() == 0) {
				old= "http://";
			}
			edit.setText(old);
			dlg.setView(edit);
			dlg.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The typed address is stored only when confirmed. The outer
									// host stays null for case 4, so the block after the switch
									// does nothing here.
									String host = edit.getText().toString();
									config.putToPreference("app_server",
											host);
									mLabelHost.setValue(host);
									config.putToPreference("G_HOST_TYPE", 4);
								}
							});
			
			dlg.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
			
			dlg.show();
			break;
		default:
			break;
		}
		if (host != null) {
			config.putToPreference("app_server", host);
			mLabelHost.setValue(host);
		}
	}


	
}
