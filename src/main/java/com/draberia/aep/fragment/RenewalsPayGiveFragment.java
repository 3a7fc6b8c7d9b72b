/*
 * Collects the payment method and policy delivery choices for a renewal and checks that the
 * agreement box is ticked before submission. onCreateView binds the views, and onActivityCreated
 * then runs init, which stores the host activity and wires the click handlers.
 * requestProviderBaseInfo starts a chain: its success goes to onRequestProviderBaseInfo, then
 * progressOnClickAccurateQuote, then requestProviderOrgData, and finally onRequestProviderOrgData
 * fills the office spinner. Picking a real office in that spinner passes the provider and office
 * to the delivery view, which later reports an address back through its listener. The request
 * methods depend on mContext, so they can only be called after onActivityCreated.
 */
package com.draberia.aep.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.altalix.insforms.InsEditText;
import com.altalix.insforms.InsLabel;
import com.altalix.insforms.InsSpinner;
import com.altalix.insforms.validations.ValidationCheckMsg;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.view.InsLabelDelivery;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInsure.EpaymentInfoActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.ICompForResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenewalsPayGiveFragment extends Fragment {
	public static final String TAG = RenewalsPayGiveFragment.class.getName();
	public static final int PAY_GIVE = 0;
	/**
	 * Holds the host activity once init has run. getBaseActivity casts it to BaseActivity, so the
	 * host must extend BaseActivity.
	 */
	Context mContext;
	InsSpinner ins_renewals_bill_space;// 网点选择
	InsLabelDelivery ins_renewals_give_way;// 保单配送方式
	InsLabel ins_renewals_pay_way;// 缴费方式
	InsLabel ins_renewals_delivery_address;// 保单地址
	InsEditText ins_renewals_remark;// 备注
	/** 协议勾选 */
	CheckBox cb_renewals;
	View ll_renewals;
	private String personName;

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	/**
	 * Returns the office-selection spinner bound in onCreateView. It is null until the view has
	 * been created.
	 */
	public InsSpinner getCurrentGiveInsSpinner() {
		return ins_renewals_bill_space;
	}

	public void setCurrentGiveInsSpinner(InsSpinner currentInsSpinner) {
		this.ins_renewals_bill_space = currentInsSpinner;
	}

	public InsLabel getCurrentPayInsSpinner() {
		return ins_renewals_pay_way;
	}

	public void setCurrentPayInsSpinner(InsLabel currentInsSpinner) {
		this.ins_renewals_pay_way = currentInsSpinner;
	}

    /**
     * Maps a null id to an empty string, so callers can check length without a separate null
     * check.
     */
    public String getProviderId() {
		return providerId==null?"":providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

    /**
     * Must be set before onCreateView for the delivery view to receive it there. It is also passed
     * again each time a real office is selected.
     */
    String providerId;
	
	private String issuingNetworkPointId;
	
	/**
	 * init needs both the bound views from onCreateView and a non-null getActivity, so it runs
	 * here and not earlier.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	DeliverInfo deliverInfo;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_renewals_pay_give_info,
				null);
		// 网点选择
		ins_renewals_bill_space = (InsSpinner) view
				.findViewById(R.id.ins_renewals_bill_space);
		// 缴费方式
		ins_renewals_pay_way = (InsLabel) view
				.findViewById(R.id.ins_renewals_pay_way);
		// 保单提供方式
		ins_renewals_give_way = (InsLabelDelivery) view
				.findViewById(R.id.ins_renewals_give_way);
		ins_renewals_delivery_address = (InsLabel) view
				.findViewById(R.id.ins_renewals_delivery_address);
		// 设置providerId
		ins_renewals_give_way.setProviderId(providerId);
		// A non-empty address shows the address label and fills it. An empty or null address hides
		// the label again.
		ins_renewals_give_way.setListner(new InsLabelDelivery.InsLabelDeliveryListner() {
			@Override
			public void onResult(String address) {
				if(!TextUtils.isEmpty(address)){
					ins_renewals_delivery_address.setVisibility(View.VISIBLE);
					ins_renewals_delivery_address.setValue(address);
				}else{
					ins_renewals_delivery_address.setVisibility(View.GONE);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}
		});
		// The address label stays hidden until the delivery view reports its first non-empty
		// address.
		ins_renewals_delivery_address.setVisibility(View.GONE);
		// 协议checkbox
		cb_renewals = (CheckBox) view.findViewById(R.id.cb_renewals);
		ll_renewals = view.findViewById(R.id.ll_renewals);
		// 备注
		ins_renewals_remark = (InsEditText) view
				.findViewById(R.id.ins_renewals_remark);
		final ScrollView rootScroll = (ScrollView) view
				.findViewById(R.id.rootScroll);
		final ScrollView sv_agreement_term = (ScrollView) view
				.findViewById(R.id.sv_agreement_term);
		// 协议内容滚动时不让外层ScrollView拦截触摸事件
		sv_agreement_term.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// For every action other than UP, including CANCEL, the outer ScrollView is told
				// not to intercept, so the inner agreement text can scroll on its own. Only UP
				// gives interception back to the outer view.
				if (event.getAction() == MotionEvent.ACTION_UP)
					rootScroll.requestDisallowInterceptTouchEvent(false);
				else
					rootScroll.requestDisallowInterceptTouchEvent(true);

				// Returning false leaves the event unconsumed, so the inner ScrollView still
				// handles its own scrolling.
				return false;
			}
		});

		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	private void init() {
		deliverInfo=new DeliverInfo();
		mContext = getActivity();
		// Tapping anywhere on the row flips the checkbox, so the whole row works as a larger touch
		// target.
		ll_renewals.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb_renewals.isChecked()) {
					cb_renewals.setChecked(false);
				} else {
					cb_renewals.setChecked(true);
				}
			}
		});
		// 缴费方式点击事件
		ins_renewals_pay_way.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickPaymentInfo(ins_renewals_pay_way);
			}
		});
	}
	
	/**
	 * 点击的时候，执行的操作
	 * @param insLabel
	 */
	public void onClickPaymentInfo(final InsLabel insLabel) {
		// Starts EpaymentInfoActivity with the provider id and any payment method already picked.
		// The result comes back through the label's startForICompResult callback and not through
		// this fragment's onActivityResult.
		Intent intent =new Intent(mContext,EpaymentInfoActivity.class);
		intent.putExtra("providerid", providerId);
		PaymentMethod paymentMethod = (PaymentMethod)insLabel.getObject("payment_method");
		if (paymentMethod != null) {
			intent.putExtra("payment_method", paymentMethod);
		}
		insLabel.startForICompResult(intent, new ICompForResult() {
			@Override
			public void onResult(int resultCode, Intent data) {
				// Any result other than OK, such as cancel, leaves the earlier selection and text
				// on the label unchanged.
				if (resultCode == Activity.RESULT_OK) {
					PaymentMethod paymentMethod = (PaymentMethod) data
							.getSerializableExtra("payment_method");
					// The chosen method is stored as an object on the label under
					// "payment_method", which is how the next call to this method finds the
					// previous choice.
					insLabel.putObject("payment_method", paymentMethod);
					insLabel.setValue(paymentMethod.getName());
				}
			}
		});
	}


    
	/**
	 * 取保司基础配置信息
	 *
	 * @param providerId 供应商ID
	 */
	public void requestProviderBaseInfo(String providerId){
		// With a null id nothing is requested and the user sees no message.
		if(providerId!=null){
			// onStart shows the waiting dialog, and onSuccess or onFailure closes it. The response
			// counts as success only when Code is 0; any other code shows the server's Text in a
			// dialog.
			AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						getBaseActivity().dismissWaitingDialog();
						if (response.getInt("Code") == 0) {
							onRequestProviderBaseInfo(response);
						} else {
							getBaseActivity().showDialog(response.getString("Text"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						getBaseActivity().showToast("请求数据失败!");
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					getBaseActivity().showWaitingDialog("请求数据中......", null, "CalcSuccessRow");
				}

				// A failed base-info request only closes the waiting dialog and shows no message,
				// unlike the office request, which also shows a toast.
				@Override
				public void onFailure(Throwable error, String content) {
					getBaseActivity().dismissWaitingDialog();
				}
			};
			ProviderRequest.getInstance().Provider(getBaseActivity(), handler, providerId);
		}
	}
	/**
	 * 取保司网点数据
	 *
	 * @param providerId 供应商ID
	 */
	public void requestProviderOrgData(String providerId) {
		if(providerId!=null){
			try {
				SharedPreferences pre = getBaseActivity().getAEPSharedPreferences();
				// Both values default to an empty string when the stored preferences lack them,
				// and they are still sent with the request.
				String jobId = pre.getString("jobId", "");
				String businessOffice = pre.getString("businessOffice", ""); // 调用网点接口时传网点编码
				AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							getBaseActivity().dismissWaitingDialog();
							if (response.getInt("Code") == 0) {
								onRequestProviderOrgData(response);
							} else {
								getBaseActivity().showDialog(response.getString("Text"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							getBaseActivity().showToast("请求数据失败!");
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						getBaseActivity().showWaitingDialog("请求数据中......", null, "CalcSuccessRow");
					}

					@Override
					public void onFailure(Throwable error, String content) {
						getBaseActivity().showToast(content);
						getBaseActivity().dismissWaitingDialog();
					}
				};
				// Asks for the offices for this provider, filtered by the stored office code and
				// job id. The result goes to onRequestProviderOrgData.
				ProviderRequest.getInstance().Locations(getBaseActivity(), handler, providerId, businessOffice, jobId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Throws a ClassCastException if the host activity is not a BaseActivity. mContext is also
	 * null until init has run.
	 */
	private BaseActivity getBaseActivity() {
		return ((BaseActivity) mContext);
	}

	private boolean mIsSelectLocation;

	/**
	 * Walks Body, then ProviderInfo, then result. If any level is missing, it returns without
	 * requesting offices. JSON errors are caught and logged.
	 */
	private void onRequestProviderBaseInfo(JSONObject response) {
		try {
			JSONObject body=response.getJSONObject("Body");
			if(body.has("ProviderInfo")){
				JSONObject ProviderInfo=body.getJSONObject("ProviderInfo");
				if(ProviderInfo.has("result")){
					JSONObject resultMeans=ProviderInfo.getJSONObject("result");
					if(resultMeans.has("paymentMeans")){
						if (resultMeans.get("paymentMeans") instanceof JSONArray) {
							resultMeans.getJSONArray("paymentMeans");
						} else {
							JSONObject obj = resultMeans.getJSONObject("paymentMeans");
							JSONArray resultArray = new JSONArray();
							resultArray.put(obj);
						}
					}

					// selfSelectLocation is read with false as the default when the key is absent.
					mIsSelectLocation = false;
					if (body.has("ProviderInfo")) {
						JSONObject ProviderInfoObj = body.getJSONObject("ProviderInfo");
						if(ProviderInfoObj.has("result")){
							JSONObject resultObj=ProviderInfoObj.getJSONObject("result");
							if (resultObj.has("selfSelectLocation")) {
								mIsSelectLocation = resultObj.getBoolean("selfSelectLocation");
							}
						}
					}
					// 始终展示网点选择
					mIsSelectLocation = true;
					// Reached whenever Body.ProviderInfo.result exists, whatever
					// selfSelectLocation said. So the office request always follows a successful
					// base-info response that has a result.
					if (mIsSelectLocation) { //如果配置选择网点,则请求网点数据
						progressOnClickAccurateQuote();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The server may send result either as an array or as a single object. A single object is
	 * wrapped in a one-element array: for example {"result":{"id":"7"}} becomes [{"id":"7"}]. If
	 * result is missing, the spinner is left untouched.
	 */
	private void onRequestProviderOrgData(JSONObject response) {
		try{
		if (response != null) {
			JSONObject bodyObj=response.getJSONObject("Body");
			if(bodyObj.has("Result")){
				JSONObject resultObj=bodyObj.getJSONObject("Result");
				JSONArray resultArray=null;
				if(resultObj.has("result")){
					if(resultObj.get("result") instanceof JSONArray){
						resultArray =resultObj.getJSONArray("result");
					}else{
						JSONObject obj=resultObj.getJSONObject("result");
						resultArray = new JSONArray();
						resultArray.put(obj);
					}
				}
			if (resultArray != null) {
				// fastjson turns each array element into a BusinessOffice. The returned list is
				// then changed in place by the insert below.
				List<BusinessOffice> bos = com.alibaba.fastjson.JSONArray.parseArray(resultArray.toString(), BusinessOffice.class);
				// A placeholder with id "-1" goes in at index 0, so the spinner starts on it.
				// Selecting it does nothing, so the delivery view gets no office until the user
				// picks a real one.
				BusinessOffice tipsOffice = new BusinessOffice();
				tipsOffice.setName("请选择");
				tipsOffice.setId("-1");
				bos.add(0, tipsOffice);
				// ArrayAdapter shows each entry using BusinessOffice.toString().
				ArrayAdapter<BusinessOffice> adapter =
						new ArrayAdapter<BusinessOffice>(mContext, android.R.layout.simple_spinner_item, bos);
				ins_renewals_bill_space.setAdapter(adapter);
				ins_renewals_bill_space.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    	Object object = parent.getItemAtPosition(position);
                    	if (null !=object && object instanceof BusinessOffice) {
							BusinessOffice businessOffice = (BusinessOffice)object;
							// For a real office, the provider id and the office are passed to the
							// delivery view, and initDelivery reloads its options. Picking the
							// same office again repeats this.
							if(!"-1".equals(businessOffice.getId())) {
								ins_renewals_give_way.setProviderId(providerId);
								ins_renewals_give_way.setBussinessOffice(businessOffice);
								//点击初始化
								ins_renewals_give_way.initDelivery();
							}
						}
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
				// The dropdown layout is set after setAdapter, but it takes effect the next time
				// the dropdown opens.
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
			Log.i(TAG,"response"+response);
		}
		}}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 请求网点数据
	 */
	private void progressOnClickAccurateQuote() {
		// getProviderId never returns null, so only the length matters here. An empty id shows a
		// dialog instead of making a request.
		if(getProviderId()!=null&&getProviderId().length()>0){
			requestProviderOrgData(getProviderId());
		}else{
			((BaseActivity) mContext).showDialog("供应商数据为空，请求失败了");
		}
	}
	// 带入的账单地址
	private void setInsDiveryInfo(InsLabel insLabel, Intent intent) {
		String dirvery_desc=insLabel.getString("dirvery_desc");
		if(dirvery_desc!=null||!"".equals(dirvery_desc)){
			intent.putExtra("dirvery_username", dirvery_desc);
		}
		String dirvery_username=insLabel.getString("dirvery_username");
		if(dirvery_username!=null||!"".equals(dirvery_username)){
			intent.putExtra("dirvery_username", dirvery_username);
		}
		String dirvery_userphone =insLabel.getString("dirvery_userphone");
		if(dirvery_userphone!=null||!"".equals(dirvery_userphone)){
			intent.putExtra("dirvery_userphone", dirvery_userphone);
		}
		String dirvery_userpostcode =insLabel.getString("dirvery_userpostcode");
		if(dirvery_userpostcode!=null||!"".equals(dirvery_userpostcode)){
			intent.putExtra("dirvery_userpostcode", dirvery_userpostcode);
		}
		String dirvery_extraaddress =insLabel.getString("dirvery_extraaddress");
		if(dirvery_extraaddress!=null||!"".equals(dirvery_extraaddress)){
			intent.putExtra("dirvery_extraaddress", dirvery_extraaddress);
		}
		String dirvery_extrainfo =insLabel.getString("dirvery_extrainfo");
		if(dirvery_extrainfo!=null||!"".equals(dirvery_extrainfo)){
			intent.putExtra("dirvery_extrainfo", dirvery_extrainfo);
		}
	}
	/**
	 * Copies only the extras that are present, so a key missing from the result keeps the value
	 * the label already held.
	 */
	private void setInsExpressInfo(InsLabel insLabel, Intent data) {
		String dirvery_desc=data.getStringExtra("dirvery_desc");
		if(dirvery_desc!=null){
			insLabel.putString("dirvery_desc", dirvery_desc);
		}
		String dirvery_username=data.getStringExtra("dirvery_username");
		if(dirvery_username!=null){
			insLabel.putString("dirvery_username", dirvery_username);
		}
		String dirvery_userphone =data.getStringExtra("dirvery_userphone");
		if(dirvery_userphone!=null){
			insLabel.putString("dirvery_userphone", dirvery_userphone);
		}
		String dirvery_userpostcode =data.getStringExtra("dirvery_userpostcode");
		if(dirvery_userpostcode!=null){
			insLabel.putString("dirvery_userpostcode", dirvery_userpostcode);
		}
		String dirvery_province =data.getStringExtra("dirvery_province");
		if(dirvery_province!=null){
			insLabel.putString("dirvery_province", dirvery_province);
		}
		String dirvery_city =data.getStringExtra("dirvery_city");
		if(dirvery_city!=null){
			insLabel.putString("dirvery_city", dirvery_city);
		}
		String dirvery_qu =data.getStringExtra("dirvery_qu");
		if(dirvery_qu!=null){
			insLabel.putString("dirvery_qu", dirvery_qu);
		}
		String dirvery_extraaddress =data.getStringExtra("dirvery_extraaddress");
		if(dirvery_extraaddress!=null){
			insLabel.putString("dirvery_extraaddress", dirvery_extraaddress);
		}
		String dirvery_extrainfo =data.getStringExtra("dirvery_extrainfo");
		if(dirvery_extrainfo!=null){
			insLabel.putString("dirvery_extrainfo", dirvery_extrainfo);
		}
	}

	/**
	 * 设置自取方式信息
	 * 
	 * @param data
	 */
	protected void setInsSelf1Info(InsLabel insLabel, Intent data) {
		String dirvery_address = data.getStringExtra("dirvery_extraaddress");
		String dirvery_unit = data.getStringExtra("dirvery_unit");
		String user_selected_code = data.getStringExtra("userSelectedCode");
		String dirvery_extrainfo = data.getStringExtra("dirvery_extrainfo");
		insLabel.putString("dirvery_extraaddress", dirvery_address);
		insLabel.putString("dirvery_unit", dirvery_unit);
		insLabel.putString("userSelectedCode", user_selected_code);
		insLabel.putString("dirvery_extrainfo", dirvery_extrainfo);
		insLabel.putString("dirvery_org_id", data.getStringExtra("dirvery_org_id"));
		insLabel.putString("dirvery_org_name",
				data.getStringExtra("dirvery_org_name"));
	}

	/**
	 * Reads the delivery info straight from the delivery view. The deliverInfo field is not used
	 * here.
	 */
	public DeliverInfo getDeliverInfo() {
		return ins_renewals_give_way.getDeliveryInfo();
	}

	/**
	 * 验证提交数据是否合法，0 合法可以提交，-1 不合法不能提交；
	 * checkMsg 验证失败时，需要给出提示
	 * 
	 */
	public ValidationCheckMsg checkCode() {
		ValidationCheckMsg validationCheckMsg = new ValidationCheckMsg();
		// Fails when the delivery view holds no object under "dirvery_menthod" or the agreement is
		// not ticked. The payment method and office selection are not checked here.
		if (ins_renewals_give_way.getObject("dirvery_menthod") == null || ! cb_renewals.isChecked()) {
			validationCheckMsg.setCheckCode(-1);
			validationCheckMsg.setCheckMsg("验证失败，请确认信息录入完整且同意上述协议");
		} else {
			validationCheckMsg.setCheckCode(0);
			validationCheckMsg.setCheckMsg("验证通过，可以提交");
		}
		return validationCheckMsg;
	}


}
