/*
 * Collects the bank card signing details (bank, branch address, card type, validity, ID and
 * mobile) and hands them to the confirm page as a BestPaySignatureInfo. onCreateView binds the
 * widgets and calls initData, which pre-fills ID and mobile fields from the activity's payment
 * info. It also fills the bank spinner from a cached "bank_code" list and then requests a fresh
 * list; that response is cached again and rebuilds the spinner. Listeners on the bank spinner and
 * the city picker keep the branch text in step as bank name plus province plus city plus "分行".
 * getBestPaySignatureInfo runs checkInput, then copies every widget value into mSignatureInfo,
 * which onStart replaces on each start.
 */
package com.draberia.exhihall.payment.bestpay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.altalix.insforms.InsDatePickLabel;
import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsSpinner;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.CheckPageInputUtil;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.view.SpinnerProvinceCity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.exhihall.R;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签约信息填写页面
 */
public class SignatureFragment extends BaseFragment {

	private static final String TAG = "SignatureFragment";
	
	private BestPayActivity mActivity;
	
	private InsEditText mBankNameEt;
	/**
	 * Province and city picker whose selected names feed the branch text and whose selected codes
	 * become the bank address.
	 */
	private SpinnerProvinceCity bankAddressSpinner;
	private InsSpinner bankCodeSpinner;
	/**
	 * Looked up by the same id as mBankNameEt, so both fields refer to one edit field; it holds
	 * the branch text built by the listeners and must be non-empty for checkInput to pass.
	 */
	private InsEditText bankInfoEt;
	private InsSpinner cardFlagSpinner;
	private InsDatePickLabel creditValidTimeDatePick;
	private InsEditText creditValidCodeEt;
	private InsEditText mobileNumberEt;
	private InsEditText idCardAddressEt;
	private InsEditText idCardNumberEt;
	private InsSpinner idCardCodeSpinner;
	
	
	/**
	 * onStart replaces this object each time; getBestPaySignatureInfo fills and returns this same
	 * instance.
	 */
	private BestPaySignatureInfo mSignatureInfo;
	
	/**
	 * Formats the card validity date as a two-digit year followed by a two-digit month for
	 * creditValidTime; the picker's display text is stored separately.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyMM");
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.w(TAG,"@@##onActivityCreated!");
		// Also assigned in onCreateView, which runs earlier and needs it because initData reads
		// the activity there.
		mActivity = (BestPayActivity) getActivity();
	}

	
	@Override
	public void onStart() {
		super.onStart();
		
		Log.w(TAG,"@@##onStart!"+mBankNameEt.getValue());
		
		// Each start discards earlier info and copies only the card number from the pay info
		// fragment when it exists; all other fields are filled later by getBestPaySignatureInfo.
		mSignatureInfo = new BestPaySignatureInfo();
		
		if(mActivity.mPayInfoFragment !=null) {	
			mSignatureInfo.bankCardNumber = mActivity.mPayInfoFragment.getmBankNo();
			Log.w(TAG,"@@##the bankcar no is set");
		}
	
	}

	
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
	
			// Assigned here because initData, called below, reads mActivity.mPaymentInfo and the
			// activity's resources before onActivityCreated runs.
			mActivity = (BestPayActivity) getActivity();
		
	      View view=inflater.inflate(R.layout.bestpay_signature, null,true);  
	      try {
			
				
				mBankNameEt = (InsEditText) view.findViewById(R.id.ins_edit_bank_name);
				
				bankAddressSpinner = (SpinnerProvinceCity) view.findViewById(R.id.ins_spinner_province_city);
				bankAddressSpinner.setLabel("银行所在地址");
				bankCodeSpinner = (InsSpinner)view.findViewById(R.id.ins_spinner_banklist);
				
				bankInfoEt = (InsEditText)view.findViewById(R.id.ins_edit_bank_name);
				
				
				// When a bank is chosen and both province and city are selected, the branch text
				// becomes the bank name plus province plus city plus "分行"; for bank B, province P
				// and city C it becomes "BPC分行".
				bankCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						
						String []address = bankAddressSpinner.getSelectedAddress();
						if (address != null && address.length > 1) {
							bankInfoEt.setValue(parent.getSelectedItem().toString()+address[0]+address[1]+"分行");
						}
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				
				});
				
				cardFlagSpinner = (InsSpinner) view.findViewById(R.id.ins_spinner_bank_type);
				
				creditValidTimeDatePick =(InsDatePickLabel) view.findViewById(R.id.ins_datepick_date);
				creditValidTimeDatePick.setShowType(2);
				
				creditValidCodeEt = (InsEditText) view.findViewById(R.id.ins_edit_check_code);
				
				mobileNumberEt = (InsEditText) view.findViewById(R.id.ins_edit_phone_no);
				idCardAddressEt = (InsEditText) view.findViewById(R.id.ins_edit_address);
				idCardNumberEt = (InsEditText) view.findViewById(R.id.ins_edit_card_no);
				idCardCodeSpinner = (InsSpinner) view.findViewById(R.id.ins_spinner_card_type);
				
				initData();
				
				bankAddressSpinner.setVisible(0, 0, View.GONE);
				// The city listener builds the same text from the bank spinner's selected name, so
				// the branch text follows whichever of bank or city changed last.
				bankAddressSpinner.setmSpinnerListner(new SpinnerProvinceCity.SpinnerListner(){
	
					@Override
					public void onSelectRegion(String region) {					
					}
	
					@Override
					public void onSelectProvince(String province) {
					}
	
					@Override
					public void onSelectCity(String city) {	
						
						
						String[] address = bankAddressSpinner.getSelectedAddress();
						if (address!=null && address.length > 1)
						{	
							Log.w(TAG,"@@##onSelectCity:"+address[0]+" "+address[1]);
							bankInfoEt.setValue(bankCodeSpinner.getSelectedName()+address[0]+address[1]+"分行");
						}
						
					
					}
					
					
					
				});
				
				// The zone id read from ZZBConfig is handed to the picker before initWidget is
				// called.
				String zoneId=ZZBConfig.getInstance().get("zone_id");
				bankAddressSpinner.setZoneid(zoneId);
	
				bankAddressSpinner.initWidget();
			
			}
			catch (Exception e) {
				e.printStackTrace();
			
			}
	      
	      return view;
	 }
	
	private void initData()
	{
		
		// ID address, ID number and mobile are pre-filled only when payment info exists; otherwise
		// they start empty.
		if(mActivity.mPaymentInfo!=null)
		{
			idCardAddressEt.setValue(mActivity.mPaymentInfo.idCardAddress);
			idCardNumberEt.setValue(mActivity.mPaymentInfo.idCardNumber);
			
			mobileNumberEt.setValue(mActivity.mPaymentInfo.mobileNumber);
		}
		
		// A bank list cached by an earlier getBankCodes response fills the spinner at once; if it
		// fails to parse, the error is printed and the spinner waits for the network refresh.
		String bankArrayString = ZZBConfig.getInstance().get("bank_code");
		if(!TextUtils.isEmpty(bankArrayString)) {
			try {
				JSONArray array = new JSONArray(bankArrayString);		
				initBankCodeSpinner(array);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		// Entries and values pair by index, so debit card maps to "1" and credit card to "2"; the
		// default "2" shows the validity fields.
		CharSequence[] entries = new CharSequence[]{"借记卡","信用卡"};
		cardFlagSpinner.setEntries(entries);
		
		CharSequence[] values = new CharSequence[]{"1","2"};
		cardFlagSpinner.setValues(values);
		cardFlagSpinner.setValue("2");
		cardFlagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is debit: the date and check code fields are hidden, and checkInput
				// then skips the check code because isShown returns false.
				if(position ==0 ) {
					creditValidTimeDatePick.setVisibility(View.GONE);
					creditValidCodeEt.setVisibility(View.GONE);
				}
				else {
					creditValidTimeDatePick.setVisibility(View.VISIBLE);
					creditValidCodeEt.setVisibility(View.VISIBLE);
				}
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		
		initCardTypeSpinner();
		
		// Runs after the cached list is applied, so a successful response replaces the cached
		// entries when it arrives.
		getBankCodes();
	}
	
	/**
	 * Returns null after the first failed check, with its toast already shown. Otherwise it fills
	 * and returns mSignatureInfo, creating it if onStart has not run.
	 */
	public BestPaySignatureInfo getBestPaySignatureInfo(){
		if(!checkInput()) {
			return null;
		}
		if(mSignatureInfo ==null){
			mSignatureInfo = new BestPaySignatureInfo();
		}
		if(mActivity.mPayInfoFragment !=null) {
			mSignatureInfo.bankCardNumber =mActivity.mPayInfoFragment.getmBankNo();
		}
		// With at least two selected codes, the second code becomes bankAddress and the first two
		// names are joined into bankAddressName; with fewer, both keep their earlier values.
		String[] codes = bankAddressSpinner.getSelectedAddressCode();
		Log.w(TAG,"@@##bank address code:"+codes);
		if (codes.length > 1)	{			
			mSignatureInfo.bankAddress = codes[1];
			String[] names = bankAddressSpinner.getSelectedAddress();
			mSignatureInfo.bankAddressName =  names[0]+names[1];
		}
		
		
		mSignatureInfo.bizTransactionId = mActivity.getBizTransactionId();
		mSignatureInfo.bankCode = bankCodeSpinner.getValue();
		mSignatureInfo.bankCodeName = bankCodeSpinner.getSelectedName();
		mSignatureInfo.bankInfo = bankInfoEt.getValue();
		mSignatureInfo.bizTransactionId = mActivity.getBizTransactionId();
		mSignatureInfo.cardFlag = cardFlagSpinner.getValue();
		mSignatureInfo.cardFlagName = cardFlagSpinner.getSelectedName();
		mSignatureInfo.creditValidCode = creditValidCodeEt.getValue();
		// Both date fields are set even for debit cards: the sdf-formatted value for the request
		// and the picker's raw text for the confirm page.
		mSignatureInfo.creditValidTime = creditValidTimeDatePick.getFormatDate(sdf);
		mSignatureInfo.creditValidTimeLabel = creditValidTimeDatePick.getValue();
		Log.w(TAG,"@@##getInfo time:"+mSignatureInfo.creditValidTime);
		mSignatureInfo.idCardAddress = idCardAddressEt.getValue();
		mSignatureInfo.idCardCode = idCardCodeSpinner.getValue();
		mSignatureInfo.idCardCodeName = idCardCodeSpinner.getSelectedName();
		mSignatureInfo.idCardNumber = idCardNumberEt.getValue();
		mSignatureInfo.mobileNumber = mobileNumberEt.getValue();

		return mSignatureInfo;
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows its toast and returns false, so the
	 * user sees one message at a time.
	 */
	private boolean checkInput(){
		if (TextUtils.isEmpty(bankInfoEt.getValue())) {
			mActivity.showToast("请输入银行开户行！");
			return false;
		}
		if (creditValidCodeEt.isShown() && TextUtils.isEmpty(creditValidCodeEt.getValue())){
			mActivity.showToast("请输入校验码！");
			return false;
		}
		// ID type "00" must pass isIdentir; any other type only needs a non-empty number.
		if ("00".equals(idCardCodeSpinner.getValue())){		//身份证
			if (!CheckPageInputUtil.isIdentir(idCardNumberEt.getValue())){
				mActivity.showToast("请输入正确的身份证号！");
				return false;
			}
		} else {
			if (TextUtils.isEmpty(idCardNumberEt.getValue())){
				mActivity.showToast("请输入证件号！");
				return false;
			}
		}
		// An empty mobile and a malformed mobile show different messages.
		String mobile = mobileNumberEt.getValue();
		if (TextUtils.isEmpty(mobile)){
			mActivity.showToast("请输入手机号！");
			return false;
		} else if (!CheckPageInputUtil.isCellphone(mobile)){
			mActivity.showToast("请输入正确的手机号！");
			return false;
		}
		if (TextUtils.isEmpty(idCardAddressEt.getValue())) {
			mActivity.showToast("请输入联系地址!");
			return false;
		}
		
		
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG,"@@##onDestroy:"+mBankNameEt.getValue());
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.w(TAG,"@@##onAttach:");
	}

	private void getBankCodes(){
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				Log.w(TAG,"@@##getBankCodes:"+response.toString());
			
				// Only when the full path Body, Success, result, banks, bank exists is the array
				// cached under "bank_code" and the spinner rebuilt; otherwise the response is
				// ignored.
				if(response.has("Body")) {
					JSONObject bodyJSON = response.optJSONObject("Body");
					if(bodyJSON.has("Success")) {
						JSONObject successOjbect = bodyJSON.optJSONObject("Success");
						if(successOjbect.has("result")) {
							JSONObject resultJSON = successOjbect.optJSONObject("result");
							if(resultJSON.has("banks")) {
								JSONObject banksJSON = resultJSON.optJSONObject("banks");
								if(banksJSON.has("bank")) {
									JSONArray bankArray = banksJSON.optJSONArray("bank");
									ZZBConfig.getInstance().put("bank_code", bankArray.toString());
									initBankCodeSpinner(bankArray);
								}
							}
						
						}
					}
				}
			}
			
			
			@Override
			public void onFailure(String error) {
				super.onFailure(error);
			}
		};
		
		BestPayRequest.getBackCodes(mActivity, handler);
  	}
	
	/**
	 * Synchronized because it is called from initData and from the network callback; it builds
	 * entry and value arrays that pair by index, and optString gives an empty string for any
	 * missing key.
	 */
	private synchronized void initBankCodeSpinner(JSONArray bankArray) {
    	CharSequence[] enties = new CharSequence[bankArray.length()];
    	CharSequence[] values = new CharSequence[bankArray.length()];
    	for(int i =0;i<bankArray.length();i++) {
    		JSONObject object = bankArray.optJSONObject(i);
    		enties[i] = object.optString("name");
    		values[i] = object.optString("value");
    	}
    	
    	bankCodeSpinner.setEntries(enties);
    	bankCodeSpinner.setValues(values);
    }
    
    private void initCardTypeSpinner() {
    	// ID type names and ids come from two resource arrays that pair by index.
    	String[] strings = mActivity.getResources().getStringArray(R.array.best_pay_idcard_type_name);
    	idCardCodeSpinner.setEntries(strings);
    	String[] values = mActivity.getResources().getStringArray(R.array.best_pay_idcard_type_id);
    	idCardCodeSpinner.setValues(values);
    	
    	idCardCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 sets ID validation and every other position sets certificate
				// validation; checkInput decides its rule separately by the value "00".
				if(position == 0) {		//身份证
					idCardNumberEt.setValidType(InsEditText.VALID_ID);
				}
				else {
					idCardNumberEt.setValidType(InsEditText.VALID_CERTIFI);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
    }
	
}
