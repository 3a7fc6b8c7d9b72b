/*
 * Shows the home menu and takes the agent's zone id and name from the starting intent or, failing
 * that, from the saved preferences. Each of its thirteen buttons opens a screen through
 * JumpToActivity. When the screen is started after a push-message login, it also opens that
 * message at once, after initView has loaded the zone and name.
 */
package com.draberia.exhihall.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.exhihall.GlobalKey;
import com.draberia.exhihall.R;

import org.baoxian.xmpp.app.BWPushMessage;

/**
 * 首页: the entries of the app, with the zone and name of the agent who logged in.
 */
public class InsuranceHomeActivity extends BaseActivity implements View.OnClickListener {
	private String name;
	private String zoneid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instance_home);
		initView();
		// Logged in from a push message: go on to that message.
		if (getIntent().getBooleanExtra("msgLogin", false)) {
			// Parses the message JSON from the extra with fastjson; this runs after initView, so
			// the header is already filled in.
			BWPushMessage bwMessage = JSON.parseObject(getIntent().getStringExtra("BWPushMessage"), BWPushMessage.class);
			JumpToActivity.onClickViewMsgDetail(this, bwMessage);
		}
	}

	public void initView() {
		zoneid = getIntent().getStringExtra(GlobalKey.G_KEY_ZONEID);
		name = getIntent().getStringExtra(GlobalKey.G_KEY_NAME);
		// The home tab of the bottom bar starts this screen without extras.
		if (zoneid == null) {
			SharedPreferences pre = getAEPSharedPreferences();
			zoneid = pre.getString("zone_id", "");
			name = pre.getString("full_name", "");
		}
		findViewById(R.id.ll_home).setSelected(true);
		setHeaderInfo(this);
		setHeaderInfo(zoneid, name);

		// Every id must exist in instance_home; otherwise findViewById returns null and setting
		// the listener fails.
		int[] ids = {R.id.btn_autoInsure, R.id.btn_renewal, R.id.btn_instance_history, R.id.btn_tobypay,
				R.id.btn_customer, R.id.btn_policy, R.id.btn_person_center, R.id.btn_info_center,
				R.id.btn_non_instance, R.id.btn_photo, R.id.btn_msg_center, R.id.btn_help,
				R.id.btn_exchange_server};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the two insure entries receive the zone id and name; the other entries open their
		// screens without them.
		case R.id.btn_autoInsure:
			JumpToActivity.showStartinsure(this, zoneid, name);
			break;
		case R.id.btn_renewal:
			JumpToActivity.showRenewalsManageActivity(this, zoneid, name);
			break;
		case R.id.btn_instance_history:
			JumpToActivity.showMyJobActivity(this);
			break;
		case R.id.btn_tobypay:
			JumpToActivity.showUnPayOrderList(this);
			break;
		case R.id.btn_customer:
			JumpToActivity.showCustomerManager(this);
			break;
		case R.id.btn_policy:
			JumpToActivity.showInsureList(this);
			break;
		case R.id.btn_person_center:
			JumpToActivity.showMyCenterActivity(this);
			break;
		case R.id.btn_info_center:
			JumpToActivity.showInformationCenterActivity(this);
			break;
		case R.id.btn_non_instance:
			JumpToActivity.showDiverseCarInsActivity(this);
			break;
		case R.id.btn_photo:
			JumpToActivity.showImageManageActivity(this);
			break;
		case R.id.btn_msg_center:
			JumpToActivity.showMsgCenterActivity(this);
			break;
		case R.id.btn_help:
			JumpToActivity.showHelpActivity(this);
			break;
		case R.id.btn_exchange_server:
			JumpToActivity.showExchangeServer(this);
			break;
		default:
			break;
		}
	}
}
