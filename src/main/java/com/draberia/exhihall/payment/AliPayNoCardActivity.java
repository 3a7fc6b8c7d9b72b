/*
 * Collects card-holder details for a card-less payment on an order, sends them to the server, and
 * opens the result screen when the server accepts them. onCreate parses the order JSON from the
 * launching intent, initView binds the widgets, and progressDataToView fills the labels from that
 * JSON and wires the listeners. The confirm button runs checkData, which validates each input in a
 * fixed order and copies it into mPaymentBean. Only when every check passes does
 * noCardPaymentRequest build the MSM_HEADER and MSM_PARAM groups from that bean and post them. The
 * back key and back press both lead to a confirmation dialog before the screen closes.
 */
package com.draberia.exhihall.payment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.CheckPageInputUtil;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝无卡支付页面,发送数据给服务器支付宝处理,返回支付结果
 */
public class AliPayNoCardActivity extends BaseActivity {
	public static final String EXTRA_ORDER_INFO = "orderInfo";
	public static final String TAG = AliPayNoCardActivity.class.getName();
	public static final String NOCARD_ACTION="com.draberia.exhihall.payment.AliPayNoCardActivity";

	/**
	 * Raw JSON text of the order, read from the EXTRA_ORDER_INFO intent extra.
	 */
	private String mOrderInfo;
	private String mEnquirId;// 订单Id
	private String mBizTransactionId;// 交易流水号
	/**
	 * Never null once onCreate has run; a missing, empty or unparseable extra leaves it as an
	 * empty object, so later has() checks simply find nothing.
	 */
	JSONObject mOrderInfoData;
	
	/**
	 * Filled field by field by checkData and read by noCardPaymentRequest, so it only holds
	 * complete data after a successful checkData call.
	 */
	PaymentBean mPaymentBean;
	
	/**
	 * Set by CustomDataSetListener in "month/year" form, for example "3/" followed by the year.
	 */
	private String cardValidity;

	TextView txt_ali_no_card_product_name;
	TextView txt_ali_no_card_pay_number;
	TextView txt_ali_no_card_pay_amount;

	Spinner spinner_ali_no_card_select_card_type;
	Spinner spinner_ali_no_card_select_pay_bank;

	Spinner spinner_ali_no_card_owner_cert_type;

	EditText edit_ali_no_card_card_number;
	EditText edit_ali_no_card_card_owner;
	EditText edit_ali_no_card_card_validity;
	EditText edit_ali_no_card_owner_cert_number;
	EditText edit_ali_no_card_owner_mobile;

	RelativeLayout l_validity_parent;

	Button btn_ali_no_card_card_validity_setting;
	Button btn_ali_no_card_confirm_pay;

	/* spinner 适配器 */
	ArrayAdapter<String> bank_adapter;

	/* 借记卡银行名称 */
	String[] debitbanks;

	/* 借记卡银行编号 */
	String[] debitbank_codes;

	/* 信用卡银行名称 */
	String[] creditbanks;

	/* 信用卡银行编号 */
	String[] creditbank_codes;

	/**
	 * Backing list of bank_adapter; it is cleared and refilled in place when the card type
	 * changes, and notifyDataSetChanged is then called so the bank spinner redraws.
	 */
	ArrayList<String> banks = new ArrayList<String>();

	CustomerDatePickerDialog mDialog;

	/**
	 * The order JSON must be parsed before progressDataToView runs, because that method reads
	 * mOrderInfoData and touches the widgets bound by initView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_alipay_no_card);
		mOrderInfo = getIntent().getStringExtra(EXTRA_ORDER_INFO);
		// An empty or missing extra gives an empty object. Unparseable JSON also gives an empty
		// object.
		if (null != mOrderInfo && mOrderInfo.length() > 0) {
			try {
				mOrderInfoData = new JSONObject(mOrderInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				mOrderInfoData = new JSONObject();
			}
		} else {
			mOrderInfoData = new JSONObject();
		}
		mPaymentBean = new PaymentBean();
		initView();
		progressDataToView();
	}

	private void initView() {
		txt_ali_no_card_product_name = (TextView) findViewById(R.id.txt_ali_no_card_product_name);
		txt_ali_no_card_pay_number = (TextView) findViewById(R.id.txt_ali_no_card_pay_number);
		txt_ali_no_card_pay_amount = (TextView) findViewById(R.id.txt_ali_no_card_pay_amount);

		spinner_ali_no_card_select_card_type = (Spinner) findViewById(R.id.spinner_ali_no_card_select_card_type);
		spinner_ali_no_card_select_pay_bank = (Spinner) findViewById(R.id.spinner_ali_no_card_select_pay_bank);
		spinner_ali_no_card_owner_cert_type = (Spinner) findViewById(R.id.spinner_ali_no_card_owner_cert_type);

		edit_ali_no_card_card_number = (EditText) findViewById(R.id.edit_ali_no_card_card_number);
		edit_ali_no_card_card_owner = (EditText) findViewById(R.id.edit_ali_no_card_card_owner);
		edit_ali_no_card_card_validity = (EditText) findViewById(R.id.edit_ali_no_card_card_validity);
		edit_ali_no_card_owner_cert_number = (EditText) findViewById(R.id.edit_ali_no_card_owner_cert_number);
		edit_ali_no_card_owner_mobile = (EditText) findViewById(R.id.edit_ali_no_card_owner_mobile);

		l_validity_parent = (RelativeLayout) findViewById(R.id.l_validity_parent);

		btn_ali_no_card_card_validity_setting = (Button) findViewById(R.id.btn_ali_no_card_card_validity_setting);
		btn_ali_no_card_confirm_pay = (Button) findViewById(R.id.btn_ali_no_card_confirm_pay);
	}

	/**
	 * Loads the bank name and code arrays, shows the transaction number, product and price from
	 * the order JSON, then attaches every listener and the bank adapter.
	 */
	private void progressDataToView() {
		debitbanks = getResources().getStringArray(R.array.ali_nocard_debitbank);
		debitbank_codes = getResources().getStringArray(
				R.array.ali_nocard_debitbank_code);

		creditbanks = getResources().getStringArray(
				R.array.ali_nocard_creditbank);
		creditbank_codes = getResources().getStringArray(
				R.array.ali_nocard_creditbank_code);

		// Expected shape is paymentList.payment.param, where each param entry has paramName and
		// paramValue; any missing level is skipped without error.
		try {
			JSONObject paymentList = null;
			if (mOrderInfoData.has("paymentList")) {
				paymentList = mOrderInfoData.getJSONObject("paymentList");
			}
			if (paymentList != null && paymentList.has("payment")) {
				JSONObject payment = paymentList.getJSONObject("payment");
				if (mOrderInfoData.has("bizTransactionId")) {
					mBizTransactionId = mOrderInfoData
							.getString("bizTransactionId");
					txt_ali_no_card_pay_number.setText(mBizTransactionId);
				}

				if (payment.has("param")) {
					JSONArray paramArray;
					// A single param object is wrapped into a one-element array so the loop below
					// handles both shapes the same way.
					if (payment.get("param") instanceof JSONArray) {
						paramArray = payment.getJSONArray("param");
					} else {
						paramArray = new JSONArray();
						paramArray.put(payment.getJSONObject("param"));
					}
					for (int i = 0; i < paramArray.length(); i++) {
						JSONObject param = paramArray.getJSONObject(i);
						String name = param.getString("paramName");
						String value = param.getString("paramValue");
						// Returning here, or on a JSONException below, skips all listener and
						// adapter setup, so neither button nor spinner responds and no payment can
						// be submitted.
						if (name.equals("paymentFlag")) {
							if (!value.equals("true")) {
								// 该产品不支持移动端支付
								showDialog(getResources().getString(
										R.string.no_allow_mobile_pay));
								return;
							}
						} else if (name.equals("goodsOrderDescription")) {
							txt_ali_no_card_product_name.setText(value);
						} else if (name.equals("price")) {
							// The price text is shown with a currency suffix, so a value "12.50"
							// displays as "12.50（元）".
							txt_ali_no_card_pay_amount.setText(value + "（元）");
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		btn_ali_no_card_card_validity_setting
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						validityDialog();
					}
				});

		// The bank list starts with the debit bank names, so before any card type is picked the
		// bank spinner offers debit banks.
		for (String item : debitbanks) {
			banks.add(item);
		}

		spinner_ali_no_card_select_card_type
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
												int pos, long id) {
						// Position 2 is a credit card: it shows the validity row and swaps in the
						// credit bank names. Position 1 swaps in the debit names. Any other
						// position hides the validity row and keeps the current list.
						if (pos == 2) {
							l_validity_parent.setVisibility(View.VISIBLE);

							banks.clear();
							for (String item : creditbanks) {
								banks.add(item);
							}
							bank_adapter.notifyDataSetChanged();
						} else {
							l_validity_parent.setVisibility(View.GONE);

							if (pos == 1) {
								banks.clear();
								for (String item : debitbanks) {
									banks.add(item);
								}
								bank_adapter.notifyDataSetChanged();
							}
						}
						// The bank choice is reset to position 0 on every type change, so a bank
						// index picked for one list is never reused against the other list's
						// arrays.
						spinner_ali_no_card_select_pay_bank.setSelection(0);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// The adapter wraps the shared banks list directly, which is why the listener above can
		// mutate the list and only call notifyDataSetChanged.
		bank_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, banks);
		bank_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_ali_no_card_select_pay_bank.setAdapter(bank_adapter);

		btn_ali_no_card_confirm_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkData()) {
					noCardPaymentRequest();
				}
			}
		});
	}

	/**
	 * Back is intercepted here instead of passed to super, so the confirmation dialog appears
	 * instead of the activity finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backConfirmDialog();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Routes the other back path to the same dialog, so both ways of going back need confirmation.
	 */
	@Override
	public void onBackPressed() {
		backConfirmDialog();
	}

	/**
	 * Only the positive button calls finish; the negative button just closes the dialog and leaves
	 * the entered data in place.
	 */
	private void backConfirmDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("操作尚未完成，确定放弃？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	class CustomDataSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, so monthOfYear 2 is shown as "3月" and stored as
			// "3/" followed by the year.
			edit_ali_no_card_card_validity.setText(year + "年"
					+ (monthOfYear + 1) + "月");
			cardValidity = (monthOfYear + 1) + "/" + year;
		}

	}

	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}
	}

	/**
	 * Opens a date picker starting at today's date. After show(), it searches the dialog's views
	 * for the DatePicker and hides the second child of the picker's first child container, which
	 * depends on the picker's internal view order.
	 */
	private void validityDialog() {
		Calendar cal = Calendar.getInstance();
		mDialog = new CustomerDatePickerDialog(AliPayNoCardActivity.this,
				new CustomDataSetListener(), cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		mDialog.setTitle("设置年月");
		mDialog.show();
		// The window's decor view only has its content once show() has run, so the search must
		// come after it.
		DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow()
				.getDecorView());
		if (dp != null) {
			// 隐藏日的选择,只保留年月
			((ViewGroup) dp.getChildAt(0)).getChildAt(1)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Depth-first search that returns the first DatePicker found under the given group, or null
	 * when there is none or the group is null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Position 0 of both spinners counts as nothing chosen. The bank position indexes into the
	 * debit or credit name and code arrays, so those arrays must stay aligned with the lists shown
	 * in the spinner.
	 */
	private boolean checkData() {
		// 1)卡种类型
		// 2)开户银行
		// 3)银行卡号
		// 4)信用卡有效期
		// 5)持卡人姓名
		// 6)证件号
		// 7)持卡人手机号
		int selectCardTypeIdx = spinner_ali_no_card_select_card_type
				.getSelectedItemPosition();
		if (selectCardTypeIdx == 0) {
			showDialog("请选择卡种！");
			return false;
		}

		int selectBankTypeIdx = spinner_ali_no_card_select_pay_bank
				.getSelectedItemPosition();
		if (selectBankTypeIdx == 0) {
			showDialog("请选择支付银行！");
			return false;
		}

		String cardType = debitbank_codes[selectCardTypeIdx];
		mPaymentBean.cardType = cardType;

		String bankName = "";
		String bankCode = "";
		if (selectCardTypeIdx == 1) {
			bankCode = debitbank_codes[selectBankTypeIdx];
			bankName = debitbanks[selectBankTypeIdx];
		} else if (selectCardTypeIdx == 2) {
			bankCode = creditbank_codes[selectBankTypeIdx];
			bankName = creditbanks[selectBankTypeIdx];
		}

		String cardNumber = edit_ali_no_card_card_number.getText().toString()
				.trim();
		if (null == cardNumber || cardNumber.length() <= 0) {
			showDialog("请输入卡号！");
			return false;
		}

		mPaymentBean.bankName = bankName;
		mPaymentBean.bankCode = bankCode;
		mPaymentBean.cardNumber = cardNumber;
		// The expiry check runs only for credit cards, so for debit cards an empty string is
		// stored in the bean.
		String cardValidity = "";
		if (selectCardTypeIdx == 2) {
			if (!checkCardRule(cardNumber)) {
				showDialog("请重新确认一下信用卡号！");
				return false;
			}
			
			cardValidity = edit_ali_no_card_card_validity.getText().toString()
					.trim();
			if (null == cardValidity || cardValidity.length() <= 0) {
				showDialog("请设置信用卡有效期！");
				return false;
			}
		}

		mPaymentBean.cardValidity = cardValidity;

		String cardOwner = edit_ali_no_card_card_owner.getText().toString()
				.trim();
		if (null == cardOwner || cardOwner.length() <= 0) {
			showDialog("请输入持卡人姓名！");
			return false;
		}
		// Each text field is first checked for emptiness, so each failure shows its own message;
		// the first failing check stops validation.
		if(!CheckPageInputUtil.isPersonName(cardOwner)){
			showDialog("请输入正确姓名！");
			return false;
		}
		mPaymentBean.cardOwner = cardOwner;

		String certNumber = edit_ali_no_card_owner_cert_number.getText()
				.toString().trim();
		if (null == certNumber || certNumber.length() <= 0) {
			showDialog("请输入持卡人身份证号！");
			return false;
		}else if(!CheckPageInputUtil.isIdentir(certNumber)){
			showDialog("身份证号不正确，请重新确认！");
			return false;
		}

		mPaymentBean.certNumber = certNumber;

		String mobile = edit_ali_no_card_owner_mobile.getText().toString()
				.trim();
		if (null == mobile || mobile.length() <= 0) {
			showDialog("请输入持卡人手机！");
			return false;
		}
		if(!CheckPageInputUtil.isCellphone(mobile)){
			showDialog("手机号不正确，请重新确认！");
			return false;
		}
		mPaymentBean.mobile = mobile;

		return true;
	}

	/**
	 * Builds the request from mPaymentBean and posts it; it relies on checkData having just
	 * returned true.
	 */
	private void noCardPaymentRequest() {
		RequestParams requestParams = RequestParamBuilder.getRequestParams();

		ParamLine header = new ParamLine("MSM_HEADER");
		header.putExtraParam("CmdType", "FHBX");
		header.putExtraParam("CmdModule", "ORDER");
		header.putExtraParam("CmdId", "AlipayClientCallback");
		header.putExtraParam("CmdVer", "1.0.0");
		header.putExtraParam("ToKen", "");

		requestParams.put(header.getKey(), header.getNameValuePairValue());

		ParamLine param = new ParamLine("MSM_PARAM");
		// This check comes after the header is built but before anything is posted, so a missing
		// transaction number only shows a dialog and sends nothing.
		if(mBizTransactionId == null){
			showDialog("交易流水号为空，出现严重错误,请重试！");
			return;
		}
		param.putExtraParam("bizTransactionId", mBizTransactionId);
		// Only non-null bean fields become parameters; IdentiType is never assigned in this class
		// and never sent.
		if (mPaymentBean != null) {
			if (mPaymentBean.cardType != null) {
				param.putExtraParam("card_type", mPaymentBean.cardType);
			}
			if (mPaymentBean.bankName != null) {
				param.putExtraParam("bank_name", mPaymentBean.bankName);
			}
			if (mPaymentBean.bankCode != null) {
				param.putExtraParam("bank_code", mPaymentBean.bankCode);
			}
			if (mPaymentBean.cardNumber != null) {
				param.putExtraParam("card_no", mPaymentBean.cardNumber);
			}
			if (mPaymentBean.cardValidity != null) {
				param.putExtraParam("card_validity", mPaymentBean.cardValidity);
			}
			if (mPaymentBean.cardOwner != null) {
				param.putExtraParam("real_name", mPaymentBean.cardOwner);
			}
			if (mPaymentBean.certNumber != null) {
				param.putExtraParam("cert_no", mPaymentBean.certNumber);
			}
			if (mPaymentBean.mobile != null) {
				param.putExtraParam("card_mobile", mPaymentBean.mobile);
			}
		}

		requestParams.put(param.getKey(), param.getNameValuePairValue());
		Log.d(TAG, "nocardPaymentRequest");

		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					int errCode = response.getInt("Code");
					// Success needs both Code 0 and Body.Success equal to the string "true". A
					// non-zero code shows the server's Text, and a missing key falls into the
					// JSONException branch.
					if (errCode == 0) {

						JSONObject body = response.getJSONObject("Body");
						String isSuccess = body.getString("Success");
						if ("true".equals(isSuccess)) {
							// The result screen receives only the transaction number, and this
							// screen finishes so back does not return to the filled-in form.
							Intent intent = new Intent(
									AliPayNoCardActivity.this,
									AliPayResultActivity.class);
							intent.putExtra("bizTransactionId",
									mBizTransactionId);

							startActivity(intent);
							finish();
						} else {
							showDialog("支付请求发送失败！");
						}
					} else {
						showDialog(response.getString("Text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showDialog("返回数据错误,请重试！");
				}
			}

			// The waiting dialog shown in onStart is dismissed here, so it closes after both
			// success and failure.
			@Override
			public void onFinish() {
				super.onFinish();
				dismissWaitingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showDialog("支付请求发送失败！");
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("正在处理支付请求......", null, TAG);
			}

		};
		// TAG is passed as the request tag and also to showWaitingDialog in onStart.
		getAsyncHttpClient().post(TAG, getServerURL(), requestParams, handler);

	}

	/**
	 * Plain holder of the validated inputs, with each field mapped to one MSM_PARAM key in
	 * noCardPaymentRequest.
	 */
	class PaymentBean {
		String cardType;
		String bankName;
		String bankCode;
		String cardNumber;
		String cardValidity;
		String cardOwner;
		String IdentiType;
		String certNumber;
		String mobile;
	}
	
	  /**
     * 信用卡号验证
     *
     * @param cardNum
     * @return
     */
    private boolean checkCardRule(String cardNum) {
        // Luhn-style check: digits are read from the last one backwards, so wei[0] is the final
        // digit. A character that is not a digit makes Integer.parseInt throw
        // NumberFormatException.
        int[] wei = new int[cardNum.length()];

        int sumUp = 0;          //奇数位数值之和
        int sumDown = 0;        //偶数位数值加倍处理后之和
        for (int i = 0; i < cardNum.length(); i++) {
            // 从末位开始倒序取出每一位数字
            wei[i] = Integer.parseInt(cardNum.substring(cardNum.length() - i - 1, cardNum.length() - i));


        }

        // Even indexes from the end are added as they are, and odd indexes are doubled, with 9
        // subtracted when the result exceeds 9. For "18": wei is {8,1}, so sumUp is 8, and 1
        // doubled gives sumDown 2, for a total of 10.
        for (int i = 0; i < cardNum.length() / 2; i++) {
            sumUp += wei[2 * i];

            // 偶数位乘以2,大于9则减去9
            if (wei[2 * i + 1] * 2 > 9) {
                wei[2 * i + 1] = wei[2 * i + 1] * 2 - 9;
            } else {
                wei[2 * i + 1] *= 2;
            }
            sumDown += wei[2 * i + 1];

        }
        // With an odd length, the loop above stops one short, so the leading digit at the last
        // index is added undoubled.
        if (cardNum.length() % 2 == 1) {
            sumUp += wei[cardNum.length() - 1];
        }

        System.out.println("奇数位的和是：" + sumUp);
        System.out.println("偶数位的和是：" + sumDown);

        int sum = sumUp + sumDown;
        // The number passes only when the total is a multiple of ten: "18" totals 10 and passes,
        // while "19" totals 9+2=11 and fails.
        if (sum % 10 == 0) {
            return true;
        } else {
            return false;
        }
    }
}
