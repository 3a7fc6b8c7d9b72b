/*
 * Collects an insured person's name, certificate type and certificate number, prefilled from the
 * launching intent, and returns them to the caller as an OK result. onCreate wires the views, ties
 * the type spinner to the number field's validation mode and hooks up the confirm button, then
 * initData prefills the form. On confirm, validateInput must pass before the result intent is
 * built with the four INSURED_ keys and the activity finishes.
 */
package com.draberia.aep.zhanye.quoteInput;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsSpinner;
import com.altalix.utils.CheckPageInputUtil;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;

public class QuoteInputInsuredActivity extends BaseActivity {

	/**
	 * These are the result extra keys. initData reads the same string values from the incoming
	 * intent, so a caller can pass a previous result straight back in.
	 */
	public static final String INSURED_CertType_ID = "certTypeID";
	public static final String INSURED_CertType = "certType";
	public static final String INSURED_ID_NO = "insuredNo";
	public static final String INSURED_Name = "insuredName";
	Activity context;
	InsEditText edit_insuredName;
	InsEditText edit_insured_certNo;
	InsSpinner spinner_inured_certype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_input_insured);
		context = this;
		edit_insuredName = (InsEditText) findViewById(R.id.ins_label_insuredName);
		edit_insured_certNo = (InsEditText) findViewById(R.id.ins_edit_certNo);
		spinner_inured_certype = (InsSpinner) findViewById(R.id.ins_edit_certType);
		spinner_inured_certype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position picks the number field's validation mode: 0 is ID, 1 is
				// certificate, and any later entry uses the generic mode.
				if( position == 0 ) {
					edit_insured_certNo.setValidType(InsEditText.VALID_ID);
				}else if( position == 1 ) {
					edit_insured_certNo.setValidType(InsEditText.VALID_CERTIFI);
				}else {
					edit_insured_certNo.setValidType(InsEditText.VALID_OTHER);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		Button btn_ensure = (Button) findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断相关数据的有效性
				if( validateInput()) {
					Intent intent = new Intent();
					intent.putExtra(INSURED_Name, edit_insuredName.getValue());
					// Both the display name and the underlying value of the selected type are
					// returned, under separate keys.
					String valueIndex = spinner_inured_certype.getSelectedName();
					String valueIndex2 = spinner_inured_certype.getSelectedValue();
					intent.putExtra(INSURED_CertType, valueIndex);
					intent.putExtra(INSURED_CertType_ID, valueIndex2);
					
					intent.putExtra(INSURED_ID_NO, edit_insured_certNo.getValue());
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
		
		// This must run after all three widget fields are assigned above, since it writes into
		// each of them.
		initData();

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			edit_insuredName.setValue(intent.getStringExtra("insuredName"));

			String cerType = intent.getStringExtra("certType");
			// The type is restored by its display name, not by its value.
			spinner_inured_certype.setSelectedName(cerType);
			edit_insured_certNo.setValue(intent.getStringExtra("insuredNo"));
		}

	}

	/**
	 * Checks run in order and stop at the first failure, which puts an error and focus on its
	 * field, or shows a dialog for a missing type. The result becomes true only on a passing
	 * branch. For example, the ID-card type passes only if isIdentir accepts the number, while any
	 * type other than the two named ones passes with no format check.
	 */
	protected boolean validateInput() {
		boolean result = false;
		String insuredName = edit_insuredName.getValue();
		String certType = spinner_inured_certype.getSelectedName();
		String insuredNo = edit_insured_certNo.getValue();
		if (insuredName == null || "".equals(insuredName)) {
			edit_insuredName.setError("请输入姓名");
			edit_insuredName.requestFocus();
		} else if (!CheckPageInputUtil.isPersonName(insuredName)) {
			edit_insuredName.setError("输入信息格式不正确");
			edit_insuredName.requestFocus();
		} else if (certType == null || "".equals(certType)) {
			showDialog("请选择证件类型");
			
		} else if("".equals(insuredNo) ){
			edit_insured_certNo.setError("请输入证件号码");
			edit_insured_certNo.requestFocus();
		}else if( certType.equals("身份证")) {
			if( CheckPageInputUtil.isIdentir(insuredNo)) {
				result = true;
			}else {
				edit_insured_certNo.setError("身份证号码不正确");
				edit_insured_certNo.requestFocus();
			}
		}else if( certType.equals("组织代码证")) {
			if( CheckPageInputUtil.isOrganizationID(insuredNo)) {
				result = true;
			}else {
				edit_insured_certNo.setError("组织代码证号码不正确");
				edit_insured_certNo.requestFocus();
			}
		}else {
			result = true;
		}
		return result;
	}

}
