/*
 * Hub screen whose three labels each start another screen; the ll_my_job view is set selected and
 * header setup goes to the base class's setHeaderInfo. myjob_Insure_Info opens MyJobPriceActivity,
 * and the other two labels both open WaitingPaymentActivity, differing only in the FromPage extra
 * that myjob_hebao_Info adds.
 */
package com.draberia.exhihall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.altalix.insforms.InsLabel;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.exhihall.R;

public class MyJobMainActivity extends BaseActivity {
	private String name;
	private String zoneid;
	SharedPreferences pre;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myjob_main_ui);
		initView();
		initListener();
	}
	
	public void initView() {
		View ll_myjob = findViewById(R.id.ll_my_job);
		ll_myjob.setSelected(true);
		setHeaderInfo(this);
	}
	
	public void initListener() {
		// Each label is looked up by id and cast to InsLabel; a layout missing any of them makes
		// its setOnClickListener call throw.
		InsLabel myjob_Insure_Info = (InsLabel) findViewById(R.id.myjob_Insure_Info);
		InsLabel myjob_hebao_Info = (InsLabel) findViewById(R.id.myjob_hebao_Info);
		InsLabel myjob_allrecord_Info = (InsLabel) findViewById(R.id.myjob_allrecord_Info);
		
		ImageButton btn_header_topmenu = (ImageButton) findViewById(R.id.img_btn_header_topmenu);
		
		myjob_Insure_Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyJobMainActivity.this,
						MyJobPriceActivity.class);
				startActivity(it);
			}
		});
		
		myjob_hebao_Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyJobMainActivity.this,
						WaitingPaymentActivity.class);
				it.putExtra("FromPage",
						"unpaymentOrder");
				startActivity(it);
			}
		});
		
		myjob_allrecord_Info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MyJobMainActivity.this,
						WaitingPaymentActivity.class);
				// No FromPage extra here; that is the only difference from the myjob_hebao_Info
				// launch.
				startActivity(it);
			}
		});
		
	}
	
}
