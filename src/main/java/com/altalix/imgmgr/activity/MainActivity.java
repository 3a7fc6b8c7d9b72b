/*
 * Entry screen for trying out the album manager and a form demo. onEnter and onSelected write an
 * upload server and the "eid" user id into ZZBConfig preferences, then open ImageMgrActivity in
 * view or select mode. A selection comes back through onActivityResult. onForm builds two InsForm
 * fragments holding labels, text fields and a spinner, and onOK validates the first form, which it
 * finds by tag.
 */
package com.altalix.imgmgr.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.altalix.imgmgr.R;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsForm;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsSpinner;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;

public class MainActivity extends ZZBBaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void onEnter(View v){
		ZZBConfig config = ZZBConfig.getInstance(this);
		// These preferences must be written before ImageMgrActivity starts, because its initValues
		// reads "eid" as the user whose albums are listed.
		config.putToPreference("UploadServer",
				"http://203.0.113.10:8080/cloud_img/access/");
		config.putToPreference("eid",
				"1000000001");
		Intent it = new Intent(this, ImageMgrActivity.class);
		it.putExtra(ImageMgrActivity.EXTRA_ACTION_NAME,
				ImageMgrActivity.ACTION_STATE_VIEW);
		startActivity(it);
		
	}
	
	public void onSelected(View v){
		ZZBConfig config = ZZBConfig.getInstance(this);
		config.putToPreference("UploadServer",
				"http://203.0.113.10:8080/cloud_img/access/");
		config.putToPreference("eid",
				"1000000001");
		Intent it = new Intent(this, ImageMgrActivity.class);
		it.putExtra(ImageMgrActivity.EXTRA_ACTION_NAME,
				ImageMgrActivity.ACTION_STATE_SELECT);
		// Opens the album list in select mode. onActivityResult checks only the result code, not
		// request code 100.
		startActivityForResult(it, 100);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if (resultCode==RESULT_OK) {
	            // Reads the album id and name extras that ImageMgrActivity puts on its result when
	            // an album is picked.
	            String albumId=data.getStringExtra(ImageMgrActivity.EXTRA_ALBUMD_ID);
	            String albumName=data.getStringExtra(ImageMgrActivity.EXTRA_ALBUM_NAME);
	            Log.d("onActivityResult", "albumId"+albumId+"    "+albumName);

	            showToast("选择了"+albumName);
		}
    } 
	
	public void onForm(View v){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		InsForm insForm = new InsForm();
		InsForm insForm2 = new InsForm();
		// Each form is added in its own transaction under its own tag, so onOK can later look up
		// "insForm" by that tag.
		fragmentTransaction.add(R.id.ll_root_main, insForm,"insForm");
		fragmentTransaction.commit();
		FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
		fragmentTransaction2.add(R.id.ll_root_main, insForm2,"insForm2");
		fragmentTransaction2.commit();
		insForm.setDividerLineResourceId(R.layout.divider_line_at_insform_items);
		InsLabel insLabel = new InsLabel(this);
		insLabel.setName("test");
		insLabel.setValue("value");
		InsEditText editText = new InsEditText(this);
		editText.setName("上年商业保单号");
		insForm2.addView(editText);
		insForm.addView(insLabel);
		editText = new InsEditText(this);
		editText.setName("车牌号");
		editText.setMaxLenth(10);
		editText.setCodeName("car.specific.license");
		insForm.addView(editText);
		editText = new InsEditText(this);
		editText.setName("车辆识别代号");
		editText.setCodeName("car.specific.vin");
		insForm.addView(editText);
		editText = new InsEditText(this);
		editText.setName("发动机号");
		editText.setTips("车辆识别代号长度不正确，请快速修复");
		editText.setShowstyle(1);
		insForm.addView(editText);
		editText = new InsEditText(this);
		editText.setName("被保险人姓名");
		editText.setShowstyle(1);
		insForm.addView(editText);
		editText = new InsEditText(this);
		editText.setName("上年商业险保单号");
		insForm.addView(editText);
		editText = new InsEditText(this);
		editText.setName("上年交强险保单号");
		insForm.addView(editText);
		InsSpinner insSpinner = new InsSpinner(this);
		insSpinner.setName("号牌种类");
		// Entries and values pair by index: the first label maps to "1", the second to "2", and so
		// on up to "8".
		insSpinner.setEntries(new String[]{"小型汽车","使馆汽车","领馆汽车","境外汽车","外籍汽车","两三轮摩托车","农用运输车","拖拉机"});
		insSpinner.setValues(new String[]{"1","2","3","4","5","6","7","8"});
		insForm.addView(insSpinner);
	}
	
	public void onOK(View v){
		FragmentManager fragmentManager = getFragmentManager();
		// Returns null if onForm has not run yet, and then no validation happens.
		InsForm insForm = (InsForm) fragmentManager.findFragmentByTag("insForm");
		if (insForm != null) {
			insForm.checkVilidations();
		}
	}
}
