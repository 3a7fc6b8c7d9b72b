/*
 * Lets the user either mark a party as the same as the insured or enter that party's own name,
 * certificate type and number, then returns the choice as an OK result. The title extra decides
 * whether that party is treated as a vehicle owner or a policyholder. onCreate wires the form, the
 * spinner's validation mode, the confirm button and the slide switch, applies the title, and then
 * calls initData to prefill. Both the slide switch listener and the DragTab callback getData show
 * or hide the owner-info block. On confirm, validateInput runs before the result intent is built.
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsSpinner;
import com.altalix.utils.CheckPageInputUtil;
import com.altalix.views.ViewSlipeButton;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.ui.DragTab;

public class QuotePersonActivity extends BaseActivity implements DragTab.CallDragTab {

	/**
	 * These are the intent extra keys. INPUT_CertType_ID uses the same string as the insured
	 * screen's type-value key.
	 */
	public static final String EXTRA_TITILE = "Title";
	public static final String INPUT_Name = "inputName";
	public static final String INPUT_CertType_ID = "certTypeID";
	public static final String INPUT_CertType = "inputType";
	public static final String INPUT_ID_NO = "inputNo";
	public static final String INPUT_SAME_INSURED = "isChecked";
	public static final String INPUT_SAME_ID_NO = "sameIdNo";
	Activity context;
	ViewSlipeButton viewSlipeButton;
	InsEditText edit_Name;
	InsEditText edit_certNo;
	InsSpinner spinner_certype;
	/**
	 * These tab values are passed to the slide switch and received in getData. DRAG_TAB_SAME means
	 * the party is the same as the insured.
	 */
	public static final int DRAG_TAB_UN = 1;
	public static final int DRAG_TAB_SAME = 2;
	View liner_certype;
	View liner_onwerInfo;
	TextView tv_owner_certype;
	/**
	 * This flag is set from the title in onCreate before initData applies it to the name field.
	 */
	boolean isNameEnalbe = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_owner_info);

		liner_onwerInfo = findViewById(R.id.liner_onwerInfo);

		edit_Name = (InsEditText) findViewById(R.id.ins_label_insuredName);
		edit_certNo = (InsEditText) findViewById(R.id.ins_edit_certNo );
		spinner_certype = (InsSpinner) findViewById(R.id.ins_edit_certType);
		
		spinner_certype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 selects ID validation, 1 selects certificate validation, and anything
				// else selects the generic mode.
				if( position == 0 ) {
					edit_certNo.setValidType(InsEditText.VALID_ID);
				}else if( position == 1 ) {
					edit_certNo.setValidType(InsEditText.VALID_CERTIFI);
				}else {
					edit_certNo.setValidType(InsEditText.VALID_OTHER);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		Button btn_ensure = (Button) findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断相关数据的有效性
				if (validateInput()) {
					Intent intent = new Intent();
					// When the switch is on, only the flag is returned, so the caller must take
					// the name, type and number from the insured data itself.
					if (viewSlipeButton.isON() ) {
						intent.putExtra(INPUT_SAME_INSURED, true);
					} else {
						intent.putExtra(INPUT_Name, edit_Name.getValue());
						intent.putExtra(INPUT_CertType, spinner_certype.getSelectedName());
						intent.putExtra(INPUT_CertType_ID, spinner_certype.getSelectedValue());
						intent.putExtra(INPUT_ID_NO, edit_certNo.getValue());
						intent.putExtra(INPUT_SAME_INSURED, false);
					}

				
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		// This is assigned after the confirm listener is created, which works because that
		// listener only reads it on click. initData below needs it to be set.
		viewSlipeButton = (ViewSlipeButton) findViewById(R.id.viewSlipeButton);
		viewSlipeButton.setOnSlipeStateChangedListener(new ViewSlipeButton.OnSlipeStateChangedListener(){

			@Override
			public void OnSlipeStateChanged(ViewSlipeButton view, String str) {
				// The separate owner fields stay hidden while the switch is on.
				if( view.isON() ) {
					liner_onwerInfo.setVisibility(View.GONE);
				} else {
					liner_onwerInfo.setVisibility(View.VISIBLE);
				}
				
			}
			
		});
		String title = getIntent().getStringExtra(EXTRA_TITILE);
		if (title != null && title.length() > 0) {
			Log.d("QuoteOwnerInfoActivity", "Title" + title);
			TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
			if (tv_header_title != null) {
				tv_header_title.setText(title);
				// A title containing the vehicle-owner word disables name editing, and one
				// containing the policyholder word keeps it enabled. Any other title leaves the
				// default of true.
				if( title.indexOf("车主") != -1 ) {
					edit_Name.setHint("请输入车主姓名");
					isNameEnalbe = false;
				}else if ( title.indexOf("投保人") != -1 ) {
					edit_Name.setHint("请输入投保人姓名");
					isNameEnalbe = true;
				}
			}
		}
		initData();
	}

	@Override
	public void getData(View v, int moveTab) {
		Log.d("GetData",moveTab+"");
		// Any tab value other than DRAG_TAB_SAME shows the block.
		if( moveTab == DRAG_TAB_SAME ) {
			liner_onwerInfo.setVisibility(View.GONE);
		} else {
			liner_onwerInfo.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing flag defaults to true, so a launch without it opens in same-as-insured
			// mode with an empty certificate number.
			boolean isSame = intent.getBooleanExtra("isChecked", true);

			if (isSame) {
				viewSlipeButton.setCurrentDrayTab(DRAG_TAB_SAME);//设置为 同被保险人 .
				edit_certNo.setValue("");
			}else {
				edit_certNo.setValue(intent.getStringExtra(INPUT_ID_NO));
				viewSlipeButton.setCurrentDrayTab(DRAG_TAB_UN);//设置为 不 同被保险人 .
			}
			edit_Name.setValue(intent.getStringExtra(INPUT_Name));
			edit_Name.setEnabled(isNameEnalbe);
			
			// The type value is preferred. If it is absent or empty, the type name is passed to
			// setSelectedValue instead.
			String cerType = intent.getStringExtra(INPUT_CertType_ID);
			if( cerType == null || cerType.length()<=0 ){
				cerType = intent.getStringExtra(INPUT_CertType);
				spinner_certype.setSelectedValue(cerType);
			}else {
				spinner_certype.setSelectedValue(cerType);
			}
		}

	}

	protected boolean validateInput() {
		// This starts true, so with the switch on no field is checked at all. Each failing branch
		// sets an error or shows a dialog and flips it to false. Types other than the two named
		// ones accept any non-empty number.
		boolean result = true;
		if (!viewSlipeButton.isON( )){
			String insuredName = edit_Name.getValue();
			String certType = spinner_certype.getSelectedName();
			String insuredNo = edit_certNo.getValue();
			if (insuredName == null || "".equals(insuredName)) {
				edit_Name.setError("请输入姓名");
				edit_Name.requestFocus();
				result =false;
			} else if (!CheckPageInputUtil.isPersonName(insuredName)) {
				edit_Name.setError("输入信息格式不正确");
				edit_Name.requestFocus();
				result =false;
			} else if (certType == null || "".equals(certType)) {
				showDialog("请选择证件类型");
				result =false;
			} else if("".equals(insuredNo) ){
				edit_certNo.setError("请输入证件号码");
				edit_certNo.requestFocus();
				result =false;
			}else if( certType.equals("身份证")) {
				if( !CheckPageInputUtil.isIdentir(insuredNo)) {
					edit_certNo.setError("身份证号码不正确");
					edit_certNo.requestFocus();
					result = false;
				}
			}else if( certType.equals("组织代码证")) {
				if( !CheckPageInputUtil.isOrganizationID(insuredNo)) {
					edit_certNo.setError("组织代码证号码不正确");
					edit_certNo.requestFocus();
					result = false;
				}
			}
		}
		return result;
	}

}
