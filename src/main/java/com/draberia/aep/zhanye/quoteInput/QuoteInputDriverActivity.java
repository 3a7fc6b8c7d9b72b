/*
 * Lets the user name up to three drivers for a quote, or choose none, and hands the choice back to
 * the calling screen as an activity result. Starting data comes in through the intent: a JSON
 * driver list plus the insured person's name, certificate type and number. The screen flips
 * between a list of three driver labels and a detail form. Tapping a label loads that slot into
 * the form, and saving or deleting writes back into the shared slot list mDrivers before returning
 * to the list. The confirm button turns mCurrentDriverPersonInfo into JSON with a display string
 * and finishes.
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsLabelDatePick;
import com.altalix.insforms.InsSpinner;
import com.altalix.ui.PromptDialog;
import com.altalix.views.ViewSlipeButton;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.util.ToDisplayTextUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;

import java.util.ArrayList;

/**
 * Receives state changes from both slide switches, but only the driver switch changes the layout
 * in OnSlipeStateChanged.
 */
public class QuoteInputDriverActivity extends BaseActivity implements ViewSlipeButton.OnSlipeStateChangedListener{
	
	/**
	 * Tab ids of the gender switch; getInputDiverInfo maps WOMAN to gender "2" and MAN to "1", and
	 * initTempleDriverBaseInfo maps them back.
	 */
	public static final int DRAG_TAB_WOMAN = 1; 
	public static final int DRAG_TAB_MAN = 2;
	ViewSlipeButton mSexSlipeButton;
	ViewSlipeButton mIsOpenDriver;
	
	
	/**
	 * Intent extra keys: the first two are read on entry and written on the result, and the other
	 * three bring in the insured person's data.
	 */
	public static final String EXTRA_DRIVERINFOS = "driverInfos";
	public static final String EXTRA_DISPALY_TEXT = "displayText";
	public static final String INSURED_PERSON = "insured_person";
	public static final String INSURED_CertType_ID = "certType_id";
	public static final String INSURED_ID_NO = "insuredNo";
	InsEditText mName;			//姓名
	InsLabel mbirthday;			//出生日期
	InsLabel mlicenseDate;		//发照日期
	InsSpinner mDriverType;		//驾照类型
	InsEditText mLicenseNo;		//驾驶证号
	/**
	 * Container of the three driver labels, shown or hidden by the driver switch.
	 */
	View mLinerDriverInfo;
	
	/**
	 * Label and slot object of the driver open in the form, set in onClickDriver and passed to
	 * save and delete.
	 */
	InsLabel mCurrentDriver;
	DriverPersonInfo mCurrentDriverPersonInfo;
	DriverPersonInfo.OneDriver mCurrentInputDriverBase;
	
	/**
	 * Slot list with at least SPECIFIE_DRIVER_COUNT entries; indices 0, 1 and 2 belong to
	 * mDriver1, mDriver2 and mDriver3. Save and delete find a slot by object identity, so entries
	 * must be the same objects that were handed to onClickDriver.
	 */
	ArrayList<DriverPersonInfo.OneDriver> mDrivers;
	
	InsLabel mDriver1;
	InsLabel mDriver2;
	InsLabel mDriver3;
	/**
	 * Child 0 is the driver list, child 1 the detail form.
	 */
	ViewFlipper mViewFlipper;
	
	public static final String name = "name";
	public static final String birthday = "birthday";
	public static final String licenseDate = "licenseDate";
	public static final String driverTypeCode = "driverTypeCode";	
	public static final String licenseNo ="licenseNo";
	public static final String gender ="gender";
	
	
	/**
	 * Views are looked up before initData, which sets the switches and labels on them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_input_driver);
		initViews();
		initData();
	}
	
	public void initViews() {
		
		mName = (InsEditText) findViewById(R.id.ins_edit_driverName);
		mbirthday = (InsLabel) findViewById(R.id.ins_label_birthday);
		mlicenseDate = (InsLabel)findViewById(R.id.ins_label_licensedDate);
		mDriverType = (InsSpinner) findViewById(R.id.ins_spinner_driver_type_code);
		mLicenseNo = (InsEditText) findViewById(R.id.ins_edit_licneseNO);
		
		mViewFlipper = (ViewFlipper)findViewById(R.id.vf_driver_exchange);
		mDriver1 = (InsLabel)findViewById(R.id.ins_label_driver1);
		mDriver2 = (InsLabel)findViewById(R.id.ins_label_driver2);
		mDriver3 = (InsLabel)findViewById(R.id.ins_label_driver3);
		// Only the first label stores the insured person's name on itself before opening the form.
		mDriver1.setInsClickListener(new InsLabel.InsLabelListerner(){
			public void onClick(View v) {
				mDriver1.putString(INSURED_PERSON,insuredName);
				onClickDriver(mDriver1,mDrivers.get(0));
				mViewFlipper.setDisplayedChild(1);
			}
			public Intent getIntent() {
				return null;
			}			
			public void onClick(int result, Intent data) {				
			}
		});
		mDriver2.setInsClickListener(new InsLabel.InsLabelListerner(){
			public void onClick(View v) {
				onClickDriver(mDriver2,mDrivers.get(1));
				mViewFlipper.setDisplayedChild(1);
			}
			public Intent getIntent() {
				return null;
			}			
			public void onClick(int result, Intent data) {				
			}
		});
		mDriver3.setInsClickListener(new InsLabel.InsLabelListerner(){
			public void onClick(View v) {
				onClickDriver(mDriver3,mDrivers.get(2));
				mViewFlipper.setDisplayedChild(1);
			}
			public Intent getIntent() {
				return null;
			}			
			public void onClick(int result, Intent data) {				
			}
		});
		mLinerDriverInfo = findViewById(R.id.liner_driver_info);
				
		// Attaches date pickers to the two date labels, one with the birthday pick type and one
		// with the license-date pick type.
		new InsLabelDatePick(this, mbirthday).setPickType(InsLabelDatePick.PICK_TYPE_BIRTHDAY);
		new InsLabelDatePick(this, mlicenseDate).setPickType(InsLabelDatePick.PICK_TYPE_LICENSE_DATE);
		
		Button btn_ensure = (Button)findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				saveAllDriverInfo();				
			}
		});
		Button btn_save = (Button)findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				// Writes the form back into the slot opened last; before any label has been tapped
				// the slot is null and nothing happens.
				saveDriverInfo(mCurrentInputDriverBase,mCurrentDriver);	
			}
		});
		
		Button btn_delete = (Button)findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				showDelConfirmDialog("亲，确认要删除驾驶人信息吗？");
			}
		});
		
		mSexSlipeButton = (ViewSlipeButton) findViewById(R.id.sex_control_layer);
		mSexSlipeButton.setOnSlipeStateChangedListener(this);
		
		mIsOpenDriver = (ViewSlipeButton) findViewById(R.id.drag_tab_driver_on);
		mIsOpenDriver.setOnSlipeStateChangedListener(this);
	}

	/**
	 * Tab ids of the driver switch: no named drivers versus named drivers.
	 */
	public static final int DRAG_TAG_NO_DRVER = 1;
	public static final int DRAG_TAG_SET_DRIVERS = 2;
	
	/**
	 * Shows a slot on its label as the name, a line break and the license number, rendered through
	 * Html.fromHtml. A slot with no person name leaves the label text as it was.
	 */
	public void backToDriverInfo(DriverPersonInfo.OneDriver currentDriverBaseInfo,
			InsLabel currentInsLabel){
		
		if(currentDriverBaseInfo != null){
			AgentInfoBean.PersonInfo personInfo = currentDriverBaseInfo.getPersonInfo();
			if(personInfo != null && personInfo.getPersonName() != null && personInfo.getPersonName().length() > 0){
				String display = personInfo.getPersonName()+"<br/>驾驶证号："+currentDriverBaseInfo.getLicenseNo();
				currentInsLabel.setValue(Html.fromHtml(display));
			}
		}
	}
	/**
	 * Hides the switch row and confirm bar and shows the form section; the caller then flips
	 * mViewFlipper to the form. A null label skips loading and keeps the previous current driver.
	 */
	public void onClickDriver(InsLabel inslabel, DriverPersonInfo.OneDriver drviverBaseInfo){
		
		findViewById(R.id.rl_driver_drag_tab).setVisibility(View.GONE);
		findViewById(R.id.ll_sure).setVisibility(View.GONE);
		findViewById(R.id.driver_detail_info).setVisibility(View.VISIBLE);
		
		if (inslabel != null){
			mCurrentDriver = inslabel;
			initTempleDriverBaseInfo(drviverBaseInfo);
			mCurrentInputDriverBase = drviverBaseInfo;
		}
	}
	
	/**
	 * Resets the form after save, delete or back so the next slot opens blank; the gender switch
	 * returns to MAN, as in initData.
	 */
	private void clearTempleDriverInfo(){
		mName.setValue("");
		mbirthday.setValue("");
		mlicenseDate.setValue("");
		mDriverType.setSelectedValue("");
		mLicenseNo.setValue("");
		mSexSlipeButton.setCurrentDrayTab(DRAG_TAB_MAN);
	}
	
	/**
	 * Fills the form from a slot that has person info. Gender "1" selects MAN, "2" selects WOMAN,
	 * and any other value leaves the switch as it is. For a slot without person info, if the name
	 * field is empty and an insured name came in, asks whether to import it: "需要" runs
	 * loadInsuredPersonInfo and "不需要" leaves the form blank.
	 */
	private void initTempleDriverBaseInfo(DriverPersonInfo.OneDriver drviverBaseInfo){
		if(drviverBaseInfo != null && drviverBaseInfo.getPersonInfo() != null){
			mName.setValue(drviverBaseInfo.getPersonInfo().getPersonName());
			mbirthday.setValue(drviverBaseInfo.getPersonInfo().getBirthday());
			mlicenseDate.setValue(drviverBaseInfo.getLicensedDate());
			mDriverType.setSelectedValue(drviverBaseInfo.getDriverTypeCode());
			mLicenseNo.setValue(drviverBaseInfo.getLicenseNo());
			
			if("1".equals(drviverBaseInfo.getPersonInfo().getGender())){
				mSexSlipeButton.setCurrentDrayTab(DRAG_TAB_MAN);
			}else if("2".equals(drviverBaseInfo.getPersonInfo().getGender())){
				mSexSlipeButton.setCurrentDrayTab(DRAG_TAB_WOMAN);
			}
		}else if(TextUtils.isEmpty(mName.getValue()) && !TextUtils.isEmpty(insuredName)){
			AlertDialog.Builder ab = new AlertDialog.Builder(this).setMessage("需要将被保人的信息导入到这里吗?")
			.setPositiveButton("需要", new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					loadInsuredPersonInfo();
				}				
			}).setNegativeButton("不需要", new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			// Avoids showing a dialog on an activity that is already finishing.
			if (!isFinishing()) {
				AlertDialog a = ab.create();
				a.show();
			}
		}
	}

	/**
	 * Copies the insured name. Only for certificate type "01" or "1" does it also derive gender
	 * and birthday from the number and reuse the number as the license number. Numbers of other
	 * lengths only set the license number.
	 */
	private void loadInsuredPersonInfo(){
		if(!TextUtils.isEmpty(insuredName)){
			mName.setValue(insuredName);
		}
		if(!TextUtils.isEmpty(idType) && ("01".equals(idType) || "1".equals(idType)) && !TextUtils.isEmpty(idNO)){
			if(idNO.length() == 15){// 15位身份证：末位奇数为男，偶数为女
				int sex = Integer.parseInt(idNO.charAt(14) + "");
				if(sex%2 == 0){
					mSexSlipeButton.setCurrentDrayTab(DRAG_TAB_WOMAN);
				}else{
					mSexSlipeButton.setCurrentDrayTab(DRAG_TAB_MAN);
				}
				// The two-digit year gets a "19" prefix: characters 6 to 11 reading "850312" give
				// "1985-03-12".
				String birth = "19"+idNO.substring(6,8)+"-"+idNO.substring(8,10)+"-"+idNO.substring(10,12);
				mbirthday.setValue(birth);
			}else if(idNO.length() == 18){// 18位身份证：第17位奇数为男，偶数为女
				int sex = Integer.parseInt(idNO.charAt(16) + "");
				if(sex%2 == 0){
					mSexSlipeButton.setCurrentDrayTab(DRAG_TAB_WOMAN);
				}else{
					mSexSlipeButton.setCurrentDrayTab(DRAG_TAB_MAN);
				}
				// Example: characters 6 to 13 reading "19900102" give "1990-01-02".
				String birth = idNO.substring(6,10)+"-"+idNO.substring(10,12)+"-"+idNO.substring(12,14);
				mbirthday.setValue(birth);				
			}		
			mLicenseNo.setValue(idNO);
		}	
		
	}
	
	/**
	 * Builds a new slot object from the form each time rather than editing the open slot. If the
	 * gender switch is on neither tab, gender stays unset.
	 */
	private DriverPersonInfo.OneDriver getInputDiverInfo(){
		DriverPersonInfo.OneDriver inputDriveInfo = new DriverPersonInfo.OneDriver();
	
		AgentInfoBean.PersonInfo inputPersonInfo = new AgentInfoBean.PersonInfo();			
		inputPersonInfo.setPersonName(mName.getValue());
		inputPersonInfo.setBirthday(mbirthday.getValue());
		
		inputDriveInfo.setLicensedDate(mlicenseDate.getValue());
		inputDriveInfo.setDriverTypeCode(mDriverType.getSelectedValue());
		inputDriveInfo.setLicenseNo(mLicenseNo.getValue());
		
		if(mSexSlipeButton.getCurrentTab() == DRAG_TAB_WOMAN){
			inputPersonInfo.setGender("2");
		}else if(mSexSlipeButton.getCurrentTab() == DRAG_TAB_MAN){
			inputPersonInfo.setGender("1");
		}
		
		

		inputDriveInfo.setPersonInfo(inputPersonInfo);
		
		return inputDriveInfo;
	}
	
	/**
	 * Does nothing when no slot is open or validation fails, leaving the form up with the error
	 * shown. Otherwise it replaces the matching entry in mDrivers with the new object, relabels,
	 * clears the form and returns to the list.
	 */
	private void saveDriverInfo(DriverPersonInfo.OneDriver currentDriverBaseInfo,
			InsLabel currentPerson){

		if(currentDriverBaseInfo != null){
			
			DriverPersonInfo.OneDriver inputDriveInfo = getInputDiverInfo();
			
			if(validateInput()){
				if(mDrivers != null && mDrivers.size()>0){
						for(int i = 0;i < mDrivers.size();i++){
							DriverPersonInfo.OneDriver baseItem = mDrivers.get(i);
							// Matching by identity means two slots with equal contents are never
							// mixed up.
							if(baseItem != null && (baseItem == currentDriverBaseInfo)){
								mDrivers.set(i, inputDriveInfo);
								
								break;
							}
						}
				}
				if(inputDriveInfo != null){
					backToDriverInfo(inputDriveInfo,currentPerson);
				}
				
				clearTempleDriverInfo();
				
				findViewById(R.id.rl_driver_drag_tab).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_sure).setVisibility(View.VISIBLE);
				findViewById(R.id.driver_detail_info).setVisibility(View.GONE);
				
				mViewFlipper.setDisplayedChild(0);

			}
		}			
		
	}
	
	/**
	 * Resets all three labels to "未填写" and replaces mDrivers with a new list of three blank slots,
	 * then hands that list to mCurrentDriverPersonInfo.
	 */
	public void deleteAllDriverInfo(){
		mDriver1.setValue("未填写");
		mDriver2.setValue("未填写");
		mDriver3.setValue("未填写");
		mDrivers.clear();
		mDrivers = new ArrayList<DriverPersonInfo.OneDriver>();
		for(int i = 0;i < SPECIFIE_DRIVER_COUNT;i++){
			mDrivers.add(new DriverPersonInfo.OneDriver());
		}
		mCurrentDriverPersonInfo.setRow(mDrivers);
	}
	
	
	/**
	 * With named drivers chosen but a null or empty row list, the result is still RESULT_OK,
	 * carrying no driver extras.
	 */
	public void saveAllDriverInfo(){
	 	Intent intent = new Intent();
	 	
	 	// Tab DRAG_TAG_NO_DRVER on the driver switch means no named drivers; the result then
	 	// carries an empty driver string and the text "不指定".
	 	boolean isNoLimit = mIsOpenDriver.getCurrentTab() == DRAG_TAG_NO_DRVER?true:false;
	 	
	 	if(isNoLimit){
	 			intent.putExtra(EXTRA_DRIVERINFOS, "");		
	 			intent.putExtra(EXTRA_DISPALY_TEXT, "不指定");
	 			setResult(RESULT_OK, intent);  	
	 	 	    finish();
	 	}else{	
		 	if(mCurrentDriverPersonInfo != null 
		 			&& mCurrentDriverPersonInfo.getRow() != null
		 			&& !mCurrentDriverPersonInfo.getRow().isEmpty()
		 	){		 		
		 		// The JSON goes on the intent before the display-text check, but an early return
		 		// drops the intent, so nothing is delivered.
		 		String driverPersonInfoJSONStr = JSONObject.toJSONString(mCurrentDriverPersonInfo);
		 		intent.putExtra(EXTRA_DRIVERINFOS, driverPersonInfoJSONStr);		
		 		String displayText = ToDisplayTextUtils.fromDriverPersonInfo(mCurrentDriverPersonInfo);
		 		// When ToDisplayTextUtils yields empty text, the screen stays open with a toast
		 		// instead of finishing.
		 		if(TextUtils.isEmpty(displayText)){
		 			Toast.makeText(this, "请输入指定驾驶人！", Toast.LENGTH_SHORT).show();
		 			return;
		 		}
		 		intent.putExtra(EXTRA_DISPALY_TEXT, displayText);
		 	}
	 		
	 	    setResult(RESULT_OK, intent);  	
	 	    finish();
 		   
	 	}	 	    
	}
	
	/**
	 * Swaps the matching slot for a new blank one instead of removing it, so the list keeps its
	 * length and its index-to-label mapping. The label is reset even if no slot matches.
	 */
	public void deleteDriverInfo(DriverPersonInfo.OneDriver currentDriverBaseInfo,
			InsLabel currentPerson){
			currentPerson.setValue("未填写");
			DriverPersonInfo.OneDriver deleteDiverInfo = new DriverPersonInfo.OneDriver();
			if(mDrivers != null && mDrivers.size()>0){
				for(int i = 0;i < mDrivers.size();i++){
					DriverPersonInfo.OneDriver baseItem = mDrivers.get(i);
					if(baseItem != null && baseItem == currentDriverBaseInfo){
						mDrivers.set(i, deleteDiverInfo);
						break;
					}
				}
			}
			clearTempleDriverInfo();
			
			findViewById(R.id.rl_driver_drag_tab).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_sure).setVisibility(View.VISIBLE);
			findViewById(R.id.driver_detail_info).setVisibility(View.GONE);
			mViewFlipper.setDisplayedChild(0);
			
	}
	
	public static final int SPECIFIE_DRIVER_COUNT = 3;
	private String insuredName;
	private String idNO;
	private String idType;
	/**
	 * Sets defaults first: named drivers on, gender MAN, and an empty DriverPersonInfo. It then
	 * reads the insured data and the stored driver JSON. A stored list shorter than three is
	 * padded with blank slots, and each of the first three is shown on its label.
	 */
	private void initData(){
		mIsOpenDriver.setCurrentDrayTab(DRAG_TAG_SET_DRIVERS);
		mSexSlipeButton.setCurrentDrayTab(DRAG_TAB_MAN);
		mCurrentDriverPersonInfo = new DriverPersonInfo();
	
		Intent intent = getIntent();
		if(intent != null){			
			String driverPersonInfoJSONStr = intent.getStringExtra(EXTRA_DRIVERINFOS);
			insuredName = intent.getStringExtra(INSURED_PERSON);
			idType = intent.getStringExtra(INSURED_CertType_ID);
			idNO = intent.getStringExtra(INSURED_ID_NO);
			try {
				if(driverPersonInfoJSONStr != null && driverPersonInfoJSONStr.length() > 0){
					DriverPersonInfo driverPersonInfo = JSONObject.parseObject(driverPersonInfoJSONStr,DriverPersonInfo.class);
					
					// A stored string whose row list is null or empty is handled like no stored
					// string: the switch opens on "no named drivers" with three blank slots.
					if(driverPersonInfo.getRow() != null 
							&& driverPersonInfo.getRow().size() > 0
					){	
	
						mIsOpenDriver.setCurrentDrayTab(DRAG_TAG_SET_DRIVERS);
						mDrivers = driverPersonInfo.getRow();
						if(mDrivers == null){
							mDrivers = new ArrayList<DriverPersonInfo.OneDriver>();
							for(int i = mDrivers.size();i < SPECIFIE_DRIVER_COUNT;i++){
								mDrivers.add(new DriverPersonInfo.OneDriver());
							}
						}else{
							// Example: a stored list of one driver gets two blank slots, so
							// indices 1 and 2 exist when mDriver2 or mDriver3 is tapped.
							if(mDrivers.size() < SPECIFIE_DRIVER_COUNT){
								for(int i = mDrivers.size();i < SPECIFIE_DRIVER_COUNT;i++){
									mDrivers.add(new DriverPersonInfo.OneDriver());
								}
							}
							for(int i = 0 ;i  < mDrivers.size() ;i++){
								InsLabel label = null;
								if(i == 0){
									label = mDriver1;
								}else if(i == 1){
									label = mDriver2;
								}else if(i == 2){
									label = mDriver3;
								}
								backToDriverInfo(mDrivers.get(i),label);
								
							}
						}
						
						mCurrentDriverPersonInfo.setRow(mDrivers);
					}else{
						mIsOpenDriver.setCurrentDrayTab(DRAG_TAG_NO_DRVER);
						mDrivers = new ArrayList<DriverPersonInfo.OneDriver>();
						for(int i = 0;i < SPECIFIE_DRIVER_COUNT;i++){
							mDrivers.add(new DriverPersonInfo.OneDriver());
						}
						mCurrentDriverPersonInfo.setRow(mDrivers);
					}
				}else{
					// A missing or empty stored string gives the no-driver state with three blank
					// slots.
					mIsOpenDriver.setCurrentDrayTab(DRAG_TAG_NO_DRVER);					
					mDrivers = new ArrayList<DriverPersonInfo.OneDriver>();
					for(int i = 0;i < SPECIFIE_DRIVER_COUNT;i++){
						mDrivers.add(new DriverPersonInfo.OneDriver());
					}
					mCurrentDriverPersonInfo.setRow(mDrivers);
 				}
			} catch (Exception e) {
			  e.printStackTrace();
			}
		}  
		
	}

	
	/**
	 * Checks name, birthday, license number and license date in that order and reports only the
	 * first empty one. Text fields get an inline error and focus, date labels a dialog. Driver
	 * type and gender are not checked.
	 */
	protected boolean validateInput(){
		boolean result = false;
		if(mName.getValue() == null || mName.getValue().length() ==0){
			mName.setError("请输入姓名");
			mName.requestFocus();
		}else if(mbirthday.getValue() == null || mbirthday.getValue().length() ==0){			
			showDialog("请选择出生日期");		
		}else if(mLicenseNo.getValue() == null || mLicenseNo.getValue().length() ==0){
			mLicenseNo.setError("请输入驾照号码");
			mLicenseNo.requestFocus();
		}else if(mlicenseDate.getValue() == null || mlicenseDate.getValue().length() ==0){
			showDialog("请选择发照日期");
		}else{
			result = true;
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		// On the form (child 1), returns to the list and drops unsaved edits; on the list (child
		// 0), closes with no result set.
		int currentId = mViewFlipper.getDisplayedChild();
		switch (currentId) {
		case 0:
			finish();
			break;
		case 1:
			clearTempleDriverInfo();
			
			findViewById(R.id.rl_driver_drag_tab).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_sure).setVisibility(View.VISIBLE);
			findViewById(R.id.driver_detail_info).setVisibility(View.GONE);
			mViewFlipper.setDisplayedChild(0);
			break;
		}

	}
	  /**
	   * 显示进度提示信息
	   * @param title
	   * @param message
	   */
	  
	  public void showWaitingDialog(String title, String message) {
		// Dismisses and replaces any earlier prompt, so mPromptDialog holds at most one.
		if (mPromptDialog != null && mPromptDialog.isShowing()) {
			mPromptDialog.dismiss();
		}
		mPromptDialog = null;
	    mPromptDialog = new PromptDialog(this, R.style.WaitingDialog);
	    mPromptDialog.setTitle(title);
	    mPromptDialog.setMessage(message);
	    mPromptDialog.setCancelable(false);
	    // Cancelling the prompt deletes the driver open in the form, just like confirming the
	    // delete dialog.
	    mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	      
		public void onCancel(DialogInterface dialog) {
			deleteDriverInfo(mCurrentInputDriverBase,mCurrentDriver);	
			
	      		if(mPromptDialog != null && mPromptDialog.getContextKey() != null) {
	      		}
		}
	    });
	    mPromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    
			public void onDismiss(DialogInterface dialog) {
	      		} 
	    });
	    mPromptDialog.show();
	  }
	  
	  /**
	   * Only "确认" deletes the open driver; "返回" just closes the dialog.
	   */
	  public void showDelConfirmDialog(String text) {
		    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		    dlg.setMessage(text);
		    dlg.setNegativeButton("返回", new DialogInterface.OnClickListener() {
		      
			public void onClick(DialogInterface dialog, int which) {
		      }
		    });
		    dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		      
			public void onClick(DialogInterface dialog, int which) {
				deleteDriverInfo(mCurrentInputDriverBase,mCurrentDriver);	
		      }
		    });
		    dlg.show();
		  }

	PromptDialog mPromptDialog; 
	/**
	 * Reacts only to the driver switch: the value "指定" shows the driver list and any other value
	 * hides it. Gender switch changes are ignored here, since the gender tab is read when saving.
	 */
	public void OnSlipeStateChanged(ViewSlipeButton view, String value) {
		if(view.getId() == mIsOpenDriver.getId()){
			if(value.equals("指定")){
				mLinerDriverInfo.setVisibility(View.VISIBLE);
			}else{
				mLinerDriverInfo.setVisibility(View.GONE);
				}
		}
	}
}
