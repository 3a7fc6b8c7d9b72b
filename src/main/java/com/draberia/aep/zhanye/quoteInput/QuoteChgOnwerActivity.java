/*
 * Shows a screen that asks whether the vehicle is a transfer-ownership car and, if so, the
 * transfer date, then hands the answer back to the launching screen. initData prefills both
 * controls from the launching intent's extras. The slide switch and the DragTab callback each show
 * or hide the date section. The confirm button validates the input, then returns the flag and the
 * date under the same extra keys that initData reads.
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsLabelDatePick;
import com.altalix.insforms.InsSlipeButton;
import com.altalix.views.ViewSlipeButton;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.ui.DragTab;

public class QuoteChgOnwerActivity extends BaseActivity implements
		DragTab.CallDragTab {

	Activity context;

	public static final int DRAG_TAB_UN = 1;
	
	public static final int DRAG_TAB_SAME = 2;
	
	public static final String chgOwnerFlag = "chgOwnerFlag";
	
	public static final String chgOwnerDate = "chgOwnerDate";
	
	InsSlipeButton insSlipeButton;
	
	View mliner_chg_onwerInfo;
	
	InsLabel mChgOwnerDate;
	
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_chg_owner);
		
		insSlipeButton = (InsSlipeButton)findViewById(R.id.insSlipeButton);
		insSlipeButton.setOffText("不是");
		insSlipeButton.setOnText("是");
		insSlipeButton.setName("过户车");
		insSlipeButton.setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener(){

			@Override
			public void OnSlipeStateChanged(ViewSlipeButton view, String value) {
				if(view.isON()){
					mliner_chg_onwerInfo.setVisibility(View.VISIBLE);
				}else{
					mliner_chg_onwerInfo.setVisibility(View.GONE);
				}
			}
			
		});

		mChgOwnerDate = (InsLabel)findViewById(R.id.ins_label_chgOnwerDate);
		new InsLabelDatePick(this, mChgOwnerDate).setPickType(InsLabelDatePick.PICK_TYPE_CHG_ONW_DATE);
		
		// The slide listener set above dereferences this view, so it must be assigned before any
		// switch state change reaches that listener.
		mliner_chg_onwerInfo = findViewById(R.id.liner_chg_onwerInfo);

		Button btn_ensure = (Button)findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (validateInput()) {
					Intent intent = new Intent();
					// The date extra is sent only when the switch is on; when it is off, the
					// caller receives only a false flag and no date key.
					if(insSlipeButton.isON()){
						intent.putExtra(chgOwnerFlag, true);
						intent.putExtra(chgOwnerDate, mChgOwnerDate.getValue());
					}else{
						intent.putExtra(chgOwnerFlag, false);
					}
					setResult(RESULT_OK, intent);
					finish();					
				}				
			}
		});
		
		
		initData();

	}
	
	@Override
	public void getData(View view, int curTab) {
		Log.d("GetData",""+curTab);
		// Only DRAG_TAB_SAME (2) shows the section; DRAG_TAB_UN (1) or any other value hides it.
		if (curTab == DRAG_TAB_SAME){
			mliner_chg_onwerInfo.setVisibility(View.VISIBLE);
		}else{
			mliner_chg_onwerInfo.setVisibility(View.GONE);
		}
	}
	
	private void initData(){
		Intent it = getIntent();
		if(it != null){
			
			String chgDate = it.getStringExtra(chgOwnerDate);
			// A missing date extra leaves the label's current value untouched.
			if(chgDate != null)
				mChgOwnerDate.setValue(chgDate);
			// An absent flag defaults to false, so the switch starts off.
			boolean bChgOwnerFlag = it.getBooleanExtra(chgOwnerFlag, false);
			if(bChgOwnerFlag)
				insSlipeButton.setOn(true);
			else
				insSlipeButton.setOn(false);
		}
	}

	protected boolean validateInput() {
		boolean bFlag = true;
		// A null or empty date blocks confirmation only while the switch is on; with it off,
		// validation always passes.
		if(insSlipeButton.isON() && (mChgOwnerDate.getValue() == null || mChgOwnerDate.getValue().length() == 0)){
			showDialog("请选择过户日期");
			bFlag = false;
		}
		
		return bFlag;
	}

}
