/*
 * Runs a four-page car-insurance renewal flow inside one ViewFlipper: pick a provider, edit the
 * insurance configuration, fill in the base-info form, then choose the issuing office, payment and
 * delivery before submitting the quote for audit. Each page's next button starts a chain of
 * asynchronous requests, and each success handler calls the next request while error paths show a
 * message. The enquiry (session) id and the multi-quote id sit in fields that every later request
 * reads. In modify mode they come from the intent; in create mode they come from the
 * create-session response. Modify mode opens on the configuration page, fills it from the stored
 * quote, and after saving goes straight to audit without showing the payment page.
 */
package com.draberia.aep.zhanye.fast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.insforms.EInsFormItemList;
import com.altalix.insforms.EInsFormItemValue;
import com.altalix.insforms.InsContainer;
import com.altalix.insforms.InsForm;
import com.altalix.insforms.InsPanel;
import com.altalix.insforms.InsSlipeButton;
import com.altalix.insforms.ext.InsBisInsSlipeButton;
import com.altalix.insforms.validations.ValidationCheckMsg;
import com.altalix.model.FormItemModel;
import com.altalix.model.FormModel;
import com.altalix.model.InsContainerModel;
import com.altalix.request.InsFormRequest;
import com.altalix.request.ReqParamChangList;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.DeviceUtils;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.DeliverInfo;
import com.draberia.aep.bean.DeliveryMethod;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.PayTarget;
import com.draberia.aep.bean.Payee;
import com.draberia.aep.bean.PaymentMethod;
import com.draberia.aep.bean.RecentInsure;
import com.draberia.aep.bean.Row;
import com.draberia.aep.bean.SelInsureConfig;
import com.draberia.aep.bean.ServiceProvider;
import com.draberia.aep.db.InsInsureConfigDbHelper;
import com.draberia.aep.fragment.InsureConfigFragment;
import com.draberia.aep.fragment.QuoteProviderFragment;
import com.draberia.aep.fragment.RenewalsPayGiveFragment;
import com.draberia.aep.fragment.RenewalsQuicklyFragment;
import com.draberia.aep.request.HandlerError;
import com.draberia.aep.request.MultiQuoteRequest;
import com.draberia.aep.request.ZhanyeJSONMessageHandler;
import com.draberia.aep.util.CheckServiceTimeUtils;
import com.draberia.aep.util.InsureConfigSchemeHelper;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.util.RetCheckMsg;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenewalsManageActivity extends BaseActivity{
	
	/**
	 * Child indices of vf_renewals_page_switch. They must match the order of the flipper's
	 * children in the layout, because onBackPressed and the page switchers read and set the
	 * displayed child by these numbers.
	 */
	public static final int VIEWFLIPPER_RENEWALS_COMANY_CHOICE = 0;
	public static final int VIEWFLIPPER_RENEWALS_INSURE_CONFIG = 1;
	public static final int VIEWFLIPPER_RENEWALS_BASE_INFO_INSERT = 2;
	public static final int VIEWFLIPPER_RENEWALS_PAY_GIVE = 3;
	
	
	/**
	 * Intent extra keys read once in initValues. A caller opening an existing quote passes
	 * STATE_MODIFY together with the multi-quote, enquiry and provider ids.
	 */
	public static final String EXTRA_STATE = "extraState";
	public static final String EXTRA_MultiQuoteId = "extraMultiQuoteId";
	public static final String EXTRA_EnquiryId = "extraEnquiryId";
	public static final String EXTRA_ProviderId = "extraProviderId";
	
	
	/**
	 * STATE_CREATE starts a new session from the provider page. STATE_MODIFY edits an existing
	 * quote and skips both the provider page and the payment page.
	 */
	public static final int STATE_CREATE = 0;
	public static final int STATE_MODIFY = 1;

	private int mCurrentState = STATE_CREATE;
	
	ImageButton img_btn_header_back;
	Button btn_renewals_forward,btn_renewals_next;
	
	QuoteProviderFragment mProviderFragment;
	InsureConfigFragment mInsureConfigFragment;
	RenewalsPayGiveFragment mRenewalsPayGiveFragment;
	RenewalsQuicklyFragment mRenewalsqQuicklyFragment;
	
	ViewFlipper vf_renewals_page_switch;
	
	/**
	 * Stored by onCreateSession and handed to the business-insurance switch when the configuration
	 * page opens with that switch on.
	 */
	boolean mRequiredInsConfig;
	
	private String zoneid,name;
	Context mContext;
	BaseActivity mBaseActivity;
	InsureConfigSchemeHelper mInsureConfigSchemeHelper;
	InsFormRequest mInsFormRequest;
	MultiQuoteInfo mMultiQuoteInfo;
	
	private String mBindAlbumId;
	
	/**
	 * Ids used by every request. They start empty, are overwritten by the intent extras (null when
	 * an extra is absent), and in create mode are replaced from the create-session response.
	 */
	String mMultiQuoteId = "";
	String mEnquiryId = "";
	String mProviderId = "";
	
	PaymentMethod paymentMethod;
	/**
	 * Issuing office chosen on the payment page. That page's next-button listener writes these
	 * just before requestCommitQuoteOrg reads them.
	 */
	private String issuingNetworkPointId;
	private String issuingNetworkPointName;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up before initValues, which sets listeners on them and may switch
		// pages. The cached quote is loaded last, but it is read only later, inside the
		// get-session callback.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renewals_manage);
		mContext = this;
		mBaseActivity = this;
		initViews();
		initValues();
		initXuBaoData();
		//检查服务是否在可提供服务时间
		CheckServiceTimeUtils.checkServiceTime(this, "insureTask", null);
	}
	
	private void initXuBaoData(){
		// Cached quote data is used only when the intent carries a non-empty cacheDataInit and
		// xubao_tag equals "true". The extra's own text is not parsed; the data comes from the
		// vehicleEnquiryCache entry.
		String xubaoTag = getIntent().getStringExtra("xubao_tag");
		String multiQuote = getIntent().getStringExtra("cacheDataInit");
		if(multiQuote != null&&multiQuote.length()>0&&"true".equals(xubaoTag)){
			try {
				ZZBConfig config = ZZBConfig.getInstance();
				String multiQuoteCache = config.getCache("vehicleEnquiryCache","multiQuote");
				JSONObject multiQuoteObj = null;
				if(multiQuoteCache != null&&multiQuoteCache.length()>0){
					multiQuoteObj = new JSONObject(multiQuoteCache);
				}
				JSONObject quoteInfoObj = multiQuoteObj.getJSONObject("quoteInfo");
				JSONArrayFixedUtils.fixQuoteInfo(quoteInfoObj);
				String quoteInfoObjString = quoteInfoObj.toString();
				// After fixQuoteInfo adjusts the org.json object, its text is parsed again with
				// fastjson into the bean that initContainerValueWithMultiQuote later reads.
				mMultiQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(
						quoteInfoObjString, MultiQuoteInfo.class);
				// The cache entry is cleared only after parsing succeeds, so a cached quote is
				// used once. On any exception it stays in place and mMultiQuoteInfo keeps its
				// earlier value.
				config.putCache("vehicleEnquiryCache", "multiQuote", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Back moves one page toward the provider list. The two later pages are left by calling
		// the page switchers again, which rebuild the footer buttons. The provider id is taken
		// from the payment fragment, where onSwitchToInsureConfigPage stored it.
		int displayChild = vf_renewals_page_switch.getDisplayedChild();
		if(displayChild == VIEWFLIPPER_RENEWALS_COMANY_CHOICE){
			finish();
		}else if(displayChild == VIEWFLIPPER_RENEWALS_INSURE_CONFIG){
			// In modify mode the configuration page is the first page shown, so back leaves the
			// activity instead of revealing the provider list.
			if(mCurrentState == STATE_MODIFY){
				finish();
			}else{
				// The provider page uses no footer buttons, so both are hidden before flipping
				// back to it.
				btn_renewals_forward.setVisibility(View.GONE);
				btn_renewals_next.setVisibility(View.GONE);
				vf_renewals_page_switch.setDisplayedChild(VIEWFLIPPER_RENEWALS_COMANY_CHOICE);
			}
			
		}else if(displayChild == VIEWFLIPPER_RENEWALS_BASE_INFO_INSERT){
			onSwitchToInsureConfigPage(mRenewalsPayGiveFragment.getProviderId());
		}else if(displayChild == VIEWFLIPPER_RENEWALS_PAY_GIVE){
			onSwitchToBaseInfoInsertPage(mRenewalsPayGiveFragment.getProviderId());
		}
		
	}

	private void initValues(){
		
		// Reads the zone and user name, wires the fragments, then branches on the launch state.
		ZZBConfig config = ZZBConfig.getInstance();
		
		zoneid = config.getStringFromPrefercence("zone_id");
		name = config.getStringFromPrefercence("full_name");
		
		// Without a zone id the method stops here, before the back-button listener, the fragment
		// lookups and the state extras are handled.
		if(zoneid == null || zoneid.length()==0){
			showError("获取区域信息失败了");
			return;
		}
		
		img_btn_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		
		mInsureConfigFragment = (InsureConfigFragment) getFragmentManager()
				.findFragmentById(R.id.l_quote_insureconfig_fragment);
		
		// Boolean.parseBoolean never throws. It yields true only for "true" in any letter case, so
		// a stored "TRUE" selects fg_renewals_config.txt and any other text selects
		// renewals_config.txt.
		boolean isFGPlatfrom = false;
		String fgplatfrom = config.getStringFromPrefercence("fgplatfrom");
		
		if(!TextUtils.isEmpty(fgplatfrom)){
			try {
				isFGPlatfrom = Boolean.parseBoolean(fgplatfrom);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(!isFGPlatfrom){
			mInsureConfigFragment.setInsureConfigNames("renewals_config.txt");
		}else{
			mInsureConfigFragment.setInsureConfigNames("fg_renewals_config.txt");
		}
		
		// The scheme helper is built on the configuration fragment after that fragment's config
		// file name is set, and it is initialised once the other fragments are found.
		mInsureConfigSchemeHelper = new InsureConfigSchemeHelper(this,mInsureConfigFragment);
		mProviderFragment = 
				(QuoteProviderFragment) getFragmentManager().findFragmentById(R.id.fm_renewals_provider);
		
		mProviderFragment.setZoneID(zoneid);
		mProviderFragment.setRenewals(true);
		
		mRenewalsPayGiveFragment = (RenewalsPayGiveFragment) getFragmentManager().findFragmentById(R.id.fm_renewals_pay_give);
		
		mRenewalsqQuicklyFragment = (RenewalsQuicklyFragment) getFragmentManager().findFragmentById(R.id.fm_renewals_quickly);
		
		mInsureConfigSchemeHelper.init();
		
		// Falls back to STATE_CREATE when the extra is absent.
		mCurrentState = getIntent().getIntExtra(EXTRA_STATE, STATE_CREATE);
		
		mMultiQuoteId = getIntent().getStringExtra(EXTRA_MultiQuoteId);
		
		mEnquiryId = getIntent().getStringExtra(EXTRA_EnquiryId);
		
		mProviderId = getIntent().getStringExtra(EXTRA_ProviderId);
		
		// Modify mode jumps to the configuration page with the passed provider, then loads the
		// existing quote to fill it. Create mode shows the provider list and adds the default
		// renewal scheme to the scheme spinner.
		if(mCurrentState == STATE_MODIFY){
			
			onSwitchToInsureConfigPage(mProviderId);
			
			updateGetMultiQuote(mMultiQuoteId);
			
		}else{
			mProviderFragment.onDisplayed();
			
			setDefaultInsureConfig();
		}
		
		
		
	}
	
	private void initViews(){
		// Both footer buttons start hidden because the provider page has none. The page switchers
		// show them again.
		vf_renewals_page_switch = (ViewFlipper) findViewById(R.id.vf_renewals_page_switch);
		btn_renewals_forward = (Button) findViewById(R.id.btn_renewals_forward);
		btn_renewals_next = (Button) findViewById(R.id.btn_renewals_next);
		btn_renewals_forward.setVisibility(View.GONE);
		btn_renewals_next.setVisibility(View.GONE);
		img_btn_header_back = (ImageButton) findViewById(R.id.img_btn_header_back);
	}

	/**
	 * Records whether an insurance configuration is required, then starts a new form session for
	 * the chosen provider. The configuration page opens only after a successful session response.
	 */
	public void onCreateSession(String providerId,boolean requiredInsConfig){
		
		mRequiredInsConfig = requiredInsConfig;
		
		updateCreateSession(providerId);
		
	}
	
	/**
	 * Shows the configuration page and rebinds both footer buttons. setOnClickListener replaces
	 * any earlier listener, so repeated calls from back navigation still leave one handler per
	 * button.
	 */
	public void onSwitchToInsureConfigPage(String providerId){
		// A null or empty id keeps the provider id the payment fragment already holds, as happens
		// when navigating back with the stored id.
		if(providerId!=null&&providerId.length()>0){
			mRenewalsPayGiveFragment.setProviderId(providerId);
		}
		
		mRenewalsPayGiveFragment.setPersonName("");
		
		btn_renewals_forward.setVisibility(View.VISIBLE);
		btn_renewals_next.setVisibility(View.VISIBLE);
		
		vf_renewals_page_switch.setDisplayedChild(VIEWFLIPPER_RENEWALS_INSURE_CONFIG);
		
		btn_renewals_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-zero return code blocks submission and shows the fragment's message. Code
				// 0 starts the chain updateInsureConfig, then updateQuoteItemCommercialInsSame,
				// then updateGetSession.
				RetCheckMsg retCheckMsg = mInsureConfigFragment.getCheckMsg();
				if(retCheckMsg.getRetCode()==0){
					updateInsureConfig();
				}else{
					showToast(retCheckMsg.getMsg());
				}
			}
		});
		
		btn_renewals_forward.setVisibility(View.VISIBLE);
		btn_renewals_forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//商业险开启时 传入是否必须配置保险
		InsBisInsSlipeButton insBisBtn = (InsBisInsSlipeButton) mInsureConfigFragment.findViewByItemCode("BusinessInsSlipeBtn");
		// The required flag is passed on only when the business-insurance switch exists and is on.
		if(insBisBtn!=null){
			if(insBisBtn.isON()){
				insBisBtn.setRequiredInsConfig(mRequiredInsConfig);
			}
		}
		
	}
	
	
	/**
	 * Sends the "same as last year" quote items for mMultiQuoteId. The commercial flag is encoded
	 * as text, so isSame false sends value "0".
	 */
	private void updateQuoteItemCommercialInsSame(boolean isSame){
		
		
		List<MultiQuoteRequest.QuoteItem> items = new ArrayList<MultiQuoteRequest.QuoteItem>();
		
		MultiQuoteRequest.QuoteItem quoteItem = new MultiQuoteRequest.QuoteItem();
		quoteItem.setKey("application.commercialInsSame");
		quoteItem.setName("商业险与去年一致");
		quoteItem.setType("boolean");
		
		if(isSame){
			quoteItem.setValue("1");
		}else{
			quoteItem.setValue("0");
		}
		
		// Create mode also sends the driver and driving-area items, both fixed to "1". Modify mode
		// sends only the commercial item.
		if(this.mCurrentState==STATE_CREATE){
			
			MultiQuoteRequest.QuoteItem driverSame = new MultiQuoteRequest.QuoteItem();
			driverSame.setKey("application.driverSame");
			driverSame.setName("指定驾驶人与去年一致");
			driverSame.setType("boolean");
			driverSame.setValue("1");
			
			MultiQuoteRequest.QuoteItem drivereaSame = new MultiQuoteRequest.QuoteItem();
			drivereaSame.setKey("application.drivereaSame");
			drivereaSame.setName("行驶区域与去年一致");
			drivereaSame.setType("boolean");
			drivereaSame.setValue("1");
			
			items.add(quoteItem);
			items.add(driverSame);
			items.add(drivereaSame);
			
		}else{
			items.add(quoteItem);
		}
		
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(this){
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					// On success the form session is fetched to build the base-info page. The
					// waiting dialog stays up for that next request and changes only its message.
					if("true".equals(isSuccess)){
						updateGetSession(mEnquiryId);
					}else{
						HandlerError.handleErrorRequest(RenewalsManageActivity.this, bodyobj);
						dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				updateWaitingDialogMsg("提交数据中.....");
			}
		};
		
		MultiQuoteRequest.getMultiQuoteRequest().quoteItems(RenewalsManageActivity.this, handler, mMultiQuoteId, items);
	}
	
	private void onSwitchToBaseInfoInsertPage(String providerId){
		// Shows the base-info page. Its next button submits the active form through
		// updateInsFormData, which starts the save chain.
		vf_renewals_page_switch.setDisplayedChild(VIEWFLIPPER_RENEWALS_BASE_INFO_INSERT);
		btn_renewals_next.setVisibility(View.VISIBLE);
		btn_renewals_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateInsFormData();
			}
		});
		
		btn_renewals_forward.setVisibility(View.VISIBLE);
		btn_renewals_forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
	
	/**
	 * Reached after the quote is saved and its images are uploaded. Modify mode submits for audit
	 * at once; create mode shows the payment page and binds its next button.
	 */
	private void onSwitchToPayGivePage(final String providerId){
		
		if(mCurrentState==STATE_MODIFY){
			updateAudit(mEnquiryId);
		}else{
			// The save chain's dialog is closed here because the payment page waits for user
			// input.
			dismissWaitingDialog();
			mRenewalsPayGiveFragment.requestProviderBaseInfo(providerId);
			vf_renewals_page_switch.setDisplayedChild(VIEWFLIPPER_RENEWALS_PAY_GIVE);
			btn_renewals_forward.setVisibility(View.VISIBLE);
			
			btn_renewals_forward.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			btn_renewals_next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 获取选择的网点
					Object object = mRenewalsPayGiveFragment.getCurrentGiveInsSpinner().getSelectedItem();
					// If the selection is not a BusinessOffice, the id from an earlier pick is
					// kept while the name is still refreshed from the spinner.
					BusinessOffice selBo = null;
					if(object!=null&&object instanceof BusinessOffice){
						selBo = (BusinessOffice) object;
					}
					if(selBo!=null){
						issuingNetworkPointId =  selBo.getId();
					}
					issuingNetworkPointName = mRenewalsPayGiveFragment.getCurrentGiveInsSpinner().getSelectedName();
					
					// The fragment check must return 0 before the requests run in order: issuing
					// office, delivery info, intended payment, audit.
					if(mRenewalsPayGiveFragment.checkCode().getCheckCode() == 0){
						
					requestCommitQuoteOrg(mEnquiryId);
					
					}else{
						showToast(mRenewalsPayGiveFragment.checkCode().getCheckMsg());
					}
				}
			});
			
		}
		
	}
	
	/**
	 * Creates a new form session of type "bt" for the provider, using the operator id stored under
	 * "eid" in the config.
	 */
	private void updateCreateSession(final String providerId){
		
		// The InsFormRequest is created lazily and reused by every later form-session call in this
		// activity.
		if(mInsFormRequest==null){
			mInsFormRequest = new InsFormRequest(this);
		}
		
		String uuid = ZZBConfig.getInstance(this).get("eid");
		
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try {
					dismissWaitingDialog();
					String status = response.getString("status");
					JSONObject restult = response.getJSONObject("result");
					
					// Status "1" means success. The session id becomes mEnquiryId and, when
					// present, additions.multiQuoteId becomes mMultiQuoteId; the configuration
					// page's requests need both. Other statuses show result.errMsg.
					if(status.equals("1")){
						String sessionId = restult.getString("sessionId");
						
						mEnquiryId = sessionId;
						
						if(restult.has("additions")){
							JSONObject addObj = restult.getJSONObject("additions");
							if(addObj.has("multiQuoteId")){
								String multiQuoteId = addObj.getString("multiQuoteId");
								mMultiQuoteId = multiQuoteId;
							}
						}
						
						onSwitchToInsureConfigPage(providerId);
					}else{
						showDialog(restult.getString("errMsg"));
					}
				} catch (JSONException e) {
					// A malformed response is only printed after closing the dialog, and the page
					// does not change.
					dismissWaitingDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dismissWaitingDialog();
				showDialog(content);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("正在创建快速续保中...", null, null);
			}
		};
		
		mInsFormRequest.createSession(handler, "bt", providerId, uuid);
		
		
	}
	
	/**
	 * Fetches the current form session and builds the base-info page from it.
	 */
	private void updateGetSession(String bizSessionId){
		
		if(mInsFormRequest==null){
			mInsFormRequest = new InsFormRequest(this);
		}
		
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try {
					dismissWaitingDialog();
					
					Log.d("AEPActivity", response.toString());
					
					InsContainer insContainer = mRenewalsqQuicklyFragment.getInsContainer();
					InsContainerModel insContainerModel;
					// The whole response is parsed as the container model, cut down to the forms
					// matching the chosen insurance types, and filled from the cached quote. Only
					// then is it handed to the container, so the form is built once with its final
					// values.
					insContainerModel = deleteUnusedForm(response.toString());
					//根据报价中的数据填充表单
					initContainerValueWithMultiQuote(
							mMultiQuoteInfo,
							insContainerModel);
					insContainer.initWithObject(insContainerModel);
					
					// The page switches only after the container has been initialised.
					onSwitchToBaseInfoInsertPage(mRenewalsPayGiveFragment.getProviderId());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dismissWaitingDialog();
				showDialog(content);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				updateWaitingDialogMsg("正在获取数据中...");
			}
		};
		
		mInsFormRequest.getSession(handler, "bt", bizSessionId);
		
	}
	
	/**
	 * When multiQuoteInfo is null, the model keeps the server's values. Otherwise every item of
	 * every form is overwritten, and codes that getValueFromMultiQuoteByCode does not map receive
	 * null.
	 */
	private void initContainerValueWithMultiQuote(MultiQuoteInfo multiQuoteInfo,InsContainerModel insContainerModel){
		if(multiQuoteInfo!=null){
			
			List<FormModel> forms = insContainerModel.getForms();
			for(int formIndex=0;formIndex<forms.size();formIndex++){
				List<FormItemModel> items = forms.get(formIndex).getItems();
				for(int figIndex=0;figIndex<items.size();figIndex++){
					FormItemModel item = items.get(figIndex);
					item.setValue(getValueFromMultiQuoteByCode(multiQuoteInfo, item.getCode()));
				}
			}
			
		}
	}
	
	/**
	 * Maps a form item code to the matching quote field. Unmapped codes, and any exception thrown
	 * while walking nested objects, give null.
	 */
	private String getValueFromMultiQuoteByCode(MultiQuoteInfo multiQuoteInfo,String code){
		String value = null;
		try {
			if("car.specific.license".equals(code)){
				value = multiQuoteInfo.getVehicleInfo().getPlateNumber();
			}else if("car.specific.vin".equals(code)){
				value = multiQuoteInfo.getVehicleInfo().getVin();
			}else if("car.specific.engineNum".equals(code)){
				value = multiQuoteInfo.getVehicleInfo().getEngineNo();
			}else if("application.lastCommercialPoliceyNum".equals(code)){
				value = multiQuoteInfo.getInsureConfig().getLastCommercialPoliceyNum();
			}else if("application.lastComulsoryPoliceyNum".equals(code)){
				value = multiQuoteInfo.getInsureConfig().getLastComulsoryPoliceyNum();
			}else if("insured.name".equals(code)){
				value = multiQuoteInfo.getInsuredPersonInfoList().getRow().getPersonName();
			}else if("car.specific.licenseType".equals(code)){
				value = multiQuoteInfo.getVehicleInfo().getInstitutionType();
			}else if("insured.certificate".equals(code)){
				value = multiQuoteInfo.getInsuredPersonInfoList().getRow().getCredential().getCertType();
			}else if("insured.IDNumber".equals(code)){
				value = multiQuoteInfo.getInsuredPersonInfoList().getRow().getCredential().getCertNumber();
			}else if("car.owner.name".equals(code)){
				value = multiQuoteInfo.getVehicleInfo().getOwnerInfo().getPersonName();
			}else if("car.owner.certificate".equals(code)){
				value = multiQuoteInfo.getVehicleInfo().getOwnerInfo().getCredential().getCertType();
			}else if("car.specific.regDate".equals(code)){
				value = multiQuoteInfo.getVehicleInfo().getFirstRegisterDate();
			}else if("car.owner.IDNumber".equals(code)){
				value = multiQuoteInfo.getVehicleInfo().getOwnerInfo().getCredential().getCertNumber();
			}else if("platform.commercialrepeatinsure.EffectiveDate_ExpiryDate".equals(code)){
				// A date range is joined as "effect|invalid", so an effect value E and an invalid
				// value X become "E|X". A null part appears as the text "null".
				InsureConfig insureConfig = multiQuoteInfo.getInsureConfig();
				value = insureConfig.getBusinessInsEffectDate()+"|"+insureConfig.getBusinessInsInvalidDate();
			}else if("platform.compulsoryrepeatinsure.EffectiveDate_ExpiryDate".equals(code)){
				InsureConfig insureConfig = multiQuoteInfo.getInsureConfig();
				value = insureConfig.getTrafficInsEffectDate()+"|"+insureConfig.getTrafficInsInvalidDate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	/**
	 * 
	 * 删除无用的form组件
	 * 
	 * @param respone
	 */
	private InsContainerModel deleteUnusedForm(String respone){
		
		
		// Both flags default to true, so an insurance type whose switch or panel view cannot be
		// found counts as selected.
		boolean isShowVehicleCompulsoryIns = true;
		boolean isShowcommercialIns = true;
		boolean isNeedChangeFormId = false;
		InsContainerModel containerModel = null;
		String userSelectTag;
		containerModel = com.alibaba.fastjson.JSONObject.parseObject(
				respone, InsContainerModel.class);
		
		String formId = containerModel.getCurrentFormId();
		
		Log.w("RenewalsManager", "@@FORM ID:"+formId);

		View vehicleCompulsoryInsSlipeView = mInsureConfigFragment
				.findViewByItemCode("VehicleCompulsoryIns");

		View transInsureView = mInsureConfigFragment.findViewByItemCode("TransInsure");

		View commercialInsSlipeView = mInsureConfigFragment
				.findViewByItemCode("BusinessInsSlipeBtn");
		
		View commercialInsPanelView = mInsureConfigFragment
				.findViewByItemCode("BussinessInsure");
		
		
		// Stays as "," when neither type is selected. In that case every form whose tag is not ","
		// is removed.
		userSelectTag = ",";

		if(vehicleCompulsoryInsSlipeView!=null&&transInsureView!=null){
			InsSlipeButton insSlipeButton = (InsSlipeButton) vehicleCompulsoryInsSlipeView;
			InsPanel insPanel = (InsPanel) transInsureView;
			Log.w("RenewalsManager", "@@交强险:"+insSlipeButton.isON()+"-"+insPanel.isChecked());
			// Compulsory insurance counts only when its switch is on and its panel is checked.
			// Commercial insurance below needs only its switch on; its panel state is logged but
			// not used.
			if(insSlipeButton.isON()&&insPanel.isChecked()){
				isShowVehicleCompulsoryIns = true;
			}else{
				isShowVehicleCompulsoryIns = false;
			}
		}
		
		if(commercialInsSlipeView!=null&&commercialInsPanelView!=null){
			InsPanel commercialInsPanel = (InsPanel) commercialInsPanelView;
			InsSlipeButton commercialinsSlipeButton = (InsSlipeButton) commercialInsSlipeView;
			Log.w("RenewalsManager", "@@商业险:"+commercialinsSlipeButton.isON()+"-"+commercialInsPanel.isChecked());
			if(commercialinsSlipeButton.isON()){
				isShowcommercialIns = true;
			}else{
				isShowcommercialIns = false;
			}
		}
		
		// If commercial is on and the compulsory panel is unchecked, the tag is "commercialIns",
		// so only forms tagged commercialIns remain.
		if(isShowcommercialIns&&isShowVehicleCompulsoryIns){
			userSelectTag = "both";
		}else if(!isShowcommercialIns&&isShowVehicleCompulsoryIns){
			userSelectTag = "vehicleCompulsoryIns";
		}else if(isShowcommercialIns&&!isShowVehicleCompulsoryIns){
			userSelectTag = "commercialIns";
		}
		
		
		ArrayList<FormModel> formModels = containerModel.getForms();
		
		if(formModels!=null){
			
			// An empty form list is returned as parsed, with the current form id unchanged.
			if(formModels.size() == 0){
				return containerModel;
			}
			
			int n = formModels.size();
			
			// Walks from the end so that removing a form does not shift the forms not yet visited.
			for(int i=n-1;i>=0;i--){
				FormModel form = formModels.get(i);
				
				Log.w("FormModel", "@@form "+form.getId()+"-"+form.getName()+"-"+form.getTag());
				
				String tag = form.getTag();
				// The id is turned into a string so it can be compared with the string current
				// form id.
				String id = "" + form.getId();
				
				if(!tag.equals(userSelectTag)){
					formModels.remove(form);
					if(id.equals(formId)){
						if(!isNeedChangeFormId){
							isNeedChangeFormId = true;
						}
					}
				}
			}
			
			// If the current form was removed, the first remaining form becomes current, or ""
			// when none remain.
			if(isNeedChangeFormId){
				if(formModels.size()>0){
					formId = ""+formModels.get(0).getId();
				}else{
					formId = "";
				}
			}
			
			
			
			containerModel.setForms(formModels);
			containerModel.setCurrentFormId(formId);
		}
		
		return containerModel;
	}
	
	public void goPreliminary(String multiQuoteId){
		// Opens the preliminary quote screen by action name, passing the multi-quote id and the
		// "romote" flag false, then finishes this activity and ends the flow.
		Intent sintent = new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY");
		sintent.putExtra("multiQuoteId", multiQuoteId);
		sintent.putExtra("romote", false);
		startActivity(sintent);
		finish();
	}
	
	
	/**
	 * Restores the configuration page from the quote's insureConfig and adds the result to the
	 * scheme spinner as a temporary scheme. A null object or a missing key does nothing.
	 */
	private void setInsuerConfigValue(JSONObject quoteInfoObj){
		
		if(quoteInfoObj==null){
			return ;
		}
		
		JSONObject insureConfigObj = null;
		
		try {
			
			if(quoteInfoObj.has("insureConfig")){
				insureConfigObj = quoteInfoObj.getJSONObject("insureConfig");
			}
			
			if(insureConfigObj!=null){
				InsureConfig insureConfig = com.alibaba.fastjson.JSONObject.parseObject(insureConfigObj.toString(), InsureConfig.class);
				// The fragment is restored first so that getInsureConfigValueJSONFormat below
				// reads the restored values into the new scheme.
				mInsureConfigFragment.backToInsureConfig(insureConfig);
				
				SelInsureConfig selInsureConfig = new SelInsureConfig();
				selInsureConfig.set_name("临时方案");
				selInsureConfig.set_type("temp");
				selInsureConfig.set_value(mInsureConfigFragment.getInsureConfigValueJSONFormat());
				mInsureConfigSchemeHelper.addSpecifyInsureConfigToSpinner(selInsureConfig);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Adds the default renewal scheme to the spinner in create mode. Its value is read from the
	 * database under the name insconfig_scheme_none.txt. Any failure is printed and the scheme is
	 * not added.
	 */
	private void setDefaultInsureConfig(){
		
		try {
			SelInsureConfig selInsureConfig = new SelInsureConfig();
			selInsureConfig.set_name("续保默认");
			selInsureConfig.set_type("temp");
			String configJsonValue = InsInsureConfigDbHelper.getConfigValueByName(this, "insconfig_scheme_none.txt");
			selInsureConfig.set_value(configJsonValue);
			mInsureConfigSchemeHelper.addSpecifyInsureConfigToSpinner(selInsureConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Loads an existing quote in modify mode and applies it to the configuration and base-info
	 * fragments.
	 */
	private void updateGetMultiQuote(String multiQuoteId){
		
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try {
					if(response.getInt("Code")==0){
						JSONObject bodyObj = response.getJSONObject("Body");
						JSONObject quoteInfoObj = null;
						// The quote may arrive as Body.quoteInfo or nested as
						// Body.QuoteInfo.quoteInfo. With neither, the parse below throws and the
						// catch closes the dialog.
						if(bodyObj.has("quoteInfo")){
							quoteInfoObj = bodyObj.getJSONObject("quoteInfo");
						}else if(bodyObj.has("QuoteInfo")){
							quoteInfoObj = bodyObj.getJSONObject("QuoteInfo").getJSONObject("quoteInfo");
						}
						JSONArrayFixedUtils.fixQuoteInfo(quoteInfoObj);
						MultiQuoteInfo multiQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(quoteInfoObj.toString(), MultiQuoteInfo.class);
						boolean commercialInsSame = getIsSame(multiQuoteInfo,"application.commercialInsSame");
						//不同步续保的情况下 标记商业险与去年不一致
						if(!commercialInsSame){
							initInsConfigController(multiQuoteInfo);
						}
						
						// A CommercialIns attribute of "false" sets the business switch to its
						// not-buying option.
						boolean commercialIns = getIsSame(multiQuoteInfo, "CommercialIns");
						if(!commercialIns){
							InsBisInsSlipeButton insBisBtn = (InsBisInsSlipeButton) mInsureConfigFragment
									.findViewByItemCode("BusinessInsSlipeBtn");
							insBisBtn.setSelValue("不购买");
						}
						// The configuration is restored after the switch flags above are set, and
						// the base-info fragment receives the parsed quote and mMultiQuoteId.
						setInsuerConfigValue(quoteInfoObj);
						mRenewalsqQuicklyFragment.backTo(multiQuoteInfo,mMultiQuoteId);
						dismissWaitingDialog();
					}else{
						showDialog(response.getString("Text"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissWaitingDialog();
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dismissWaitingDialog();
				showDialog(content);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("初始化数据中...", null, null);
			}
			
		};
		
		MultiQuoteRequest.getMultiQuoteRequest().quoteInfo(RenewalsManageActivity.this, handler, multiQuoteId);
		
	}
	
	/**
	 * Returns false only when the first attrs row with this key has the value "false". No attrs, a
	 * null key, no matching row or any other value returns true. With rows [(CommercialIns,
	 * "false")], CommercialIns gives false and application.commercialInsSame gives true.
	 */
	private boolean getIsSame(MultiQuoteInfo multiQuoteInfo, String key) {
		boolean result = true;

		if (multiQuoteInfo.getAttrs() != null && key != null) {

			ArrayList<Row> rows = multiQuoteInfo.getAttrs().getRow();

			if (rows != null) {
				for (Row row : rows) {
					// Stops at the first matching row, so later rows with the same key are
					// ignored.
					if (row.getKey().equals(key)) {
						if (row.getValue().equals("false")) {

							result = false;
						}

						break;
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Marks the business switch as differing from last year. Nothing happens when the switch view
	 * is absent.
	 */
	private void initInsConfigController(MultiQuoteInfo multiQuoteInfo) {
		
		InsBisInsSlipeButton insBisBtn = (InsBisInsSlipeButton) mInsureConfigFragment
				.findViewByItemCode("BusinessInsSlipeBtn");
		
		if(insBisBtn!=null){
			insBisBtn.setIsSameLastYear(false);
		}

	}
	
	
	/**
	 * Submits the form session for audit. Status "1" opens the preliminary screen, which finishes
	 * this activity, so that path does not close the dialog.
	 */
	private void  updateAudit(String bizSessionId){
		
		if(mInsFormRequest==null){
			mInsFormRequest = new InsFormRequest(this);
		}
		
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Log.d("AEPActivity", response.toString());
					String status = response.getString("status");
					JSONObject restult = response.getJSONObject("result");
					if(status.equals("1")){
						goPreliminary(mMultiQuoteId);
					}else{
						dismissWaitingDialog();
						showDialog(restult.getString("errMsg"));
					}
				} catch (Exception e) {
					dismissWaitingDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dismissWaitingDialog();
				showDialog(content);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				updateWaitingDialogMsg("正在提交投保中...");
			}
		};
		
		mInsFormRequest.audit(handler, "bt", bizSessionId);
		
	}
	
	
	/**
	 * Sends the common-device flag and the device id for the quote. On success it continues with
	 * driver info.
	 */
	private void updateInsureDevice() {

		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateDriverInfo();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.dismissWaitingDialog();
				}
			}

			// onFinish closes the dialog whatever the outcome.
			@Override
			public void onFinish() {
				super.onFinish();
				mBaseActivity.dismissWaitingDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.showWaitingDialog("正在提交设备信息...","正在提交设备信息...","");
			}
		};
		
		String insureDevice =  ZZBConfig.getInstance().get("insure_with_common_device");
		// An unset insure_with_common_device setting is sent as "false".
		if(insureDevice==null||insureDevice.length()==0){
			insureDevice = "false";
		}
		String imei = DeviceUtils.getDeviceID(mBaseActivity);
		
		MultiQuoteRequest.getMultiQuoteRequest().insureDevice(mBaseActivity, handler, mMultiQuoteId, insureDevice,imei, null, null, null,null);

	}

	
	/**
	 * Validates the active base-info form and submits it as a change list. A success continues
	 * through recent insurance, device, driver info, save and image upload, then opens the payment
	 * page or submits for audit.
	 */
	private void updateInsFormData(){
		final InsContainer insContainer = mRenewalsqQuicklyFragment.getInsContainer();
		String uuid = ZZBConfig.getInstance(this).get("eid");
		// A null container does nothing: no request is sent and no message is shown.
		if(insContainer!=null){
			ReqParamChangList paramChangeList = new ReqParamChangList();
			final InsForm activedForm = insContainer.getActivedForm();
			
			if(activedForm == null){
				dismissWaitingDialog();
				showToast("提示没有可用录入组合!");
			}else{
				ValidationCheckMsg msg = activedForm.checkVilidations();
				if(msg.getCheckCode()!=0){
					showToast(msg.getCheckMsg());
					// The failing component, when known, gets show style 1 and the message as its
					// tip.
					if(msg.getComp()!=null){
						msg.getComp().setShowstyle(1);
						msg.getComp().setTips(msg.getCheckMsg());
					}
				}else{
					// The change list carries the operator id, the container's local version and
					// the active form id against the enquiry session.
					paramChangeList.setOperatorId(uuid);
					paramChangeList.setLocalVersion(insContainer.getContainerModel().getCurrentVersion());
					paramChangeList.setFormId(""+activedForm.getFormId());
					paramChangeList.setOperatorType("Agent");
					paramChangeList.setSid(mEnquiryId);
					paramChangeList.setNextProcessByClient(false);
					EInsFormItemList itemList = activedForm.getFormValues();
					ArrayList<EInsFormItemValue> values = itemList.getInsFormList();
					// Null values are skipped, so a field without a value sends no update command.
					for(int i=0;i<values.size();i++){
						EInsFormItemValue value = values.get(i);
						
						if(value.getValue() == null){
							continue;
						}
						
						paramChangeList.addUpdateCmd(value.getKey(), value.getValue().toString());
					}
					
					if(mInsFormRequest==null){
						mInsFormRequest = new InsFormRequest(this);
					}
					
					AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){
						@Override
						public void onSuccess(JSONObject response) {
							try {
								Log.d("AEPActivity", response.toString());
								String status = response.getString("status");
								JSONObject restult = response.getJSONObject("result");
								// Status "1" continues the chain. Status "2" carries per-item
								// errors: the form style is reset once, then each message is
								// attached to its item and shown as a toast.
								if(status.equals("1")){
									updateRecentInsure();
								}else if(status.equals("2")){
									dismissWaitingDialog();
									if(restult.has("errors")){
										
										
										JSONArray erros = restult.getJSONArray("errors");
										
										if(erros.length()>0){
											activedForm.resetStyle();
										}
										
										for(int i=0;i<erros.length();i++){
											JSONObject error = erros.getJSONObject(i);
											String msg = error.getString("msg");
											String itemCode = error.getString("itemCode");
											insContainer.setError(itemCode, msg);
											showToast(msg);
										}
									}
								}
							} catch (Exception e) {
								dismissWaitingDialog();
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(Throwable error, String content) {
							dismissWaitingDialog();
							showDialog(content);
						}
						
						@Override
						public void onStart() {
							super.onStart();
							showWaitingDialog("正在提交投保数据中...", null, null);
						}

					};
					
					mInsFormRequest.changeList(handler, mEnquiryId, mEnquiryId, uuid, paramChangeList);
				}
			}
		}
	}
	
	/**
	 * Sends the configuration fragment's insurance settings. On success it reads the business
	 * switch's same-as-last-year flag and sends it as a quote item.
	 */
	private void updateInsureConfig() {
		
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(
				mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						View view = mInsureConfigFragment
								.findViewByItemCode("BusinessInsSlipeBtn");
						// Without the business switch view the chain stops with a toast.
						if (view != null) {
							InsBisInsSlipeButton bisIns = (InsBisInsSlipeButton) view;
							updateQuoteItemCommercialInsSame(bisIns.isSameLastYear());
						} else {
							showToast("未找到对应的数据");
						}
					} else {
						HandlerError
								.handleErrorRequest(mBaseActivity, bodyobj);
						dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("正在提交保险配置信息...", null, null);
			}
		};

		InsureConfig insureConfig = mInsureConfigFragment
				.getInsureConfig();
		
		MultiQuoteRequest.getMultiQuoteRequest().insureConfig(mBaseActivity, handler, 
				mMultiQuoteId, insureConfig);

	}
	
	/**
	 * Sends the recent insurance history from the base-info fragment. On success it continues with
	 * the device info.
	 */
	private void updateRecentInsure() {

		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateInsureDevice();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.showWaitingDialog("正在提交历史投保信息...","正在提交历史投保信息...","");
			}
		};
		
		RecentInsure recentInsure = mRenewalsqQuicklyFragment.getRecentInsure();

		MultiQuoteRequest.getMultiQuoteRequest().recentInsure(mBaseActivity, handler, mMultiQuoteId, recentInsure);
		
	}
	
	/**
	 * Sends driver info only when the fragment returns a driver list. A null driver object, a null
	 * list or an exception skips straight to updateSave, so saving still happens.
	 */
	private void updateDriverInfo() {

		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateSave();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				RenewalsManageActivity.this.showWaitingDialog("正在提交驾驶人信息...","正在提交驾驶人信息...","");
			}
		};
		
		DriverPersonInfo driverPersonInfo = mRenewalsqQuicklyFragment.getDriver();
		
		try {
			ArrayList<DriverPersonInfo.OneDriver> drivers = null;
			
			if(driverPersonInfo==null) {
				drivers=null;
			}
			else drivers = driverPersonInfo.getRow();
			
			if(drivers!=null){
				MultiQuoteRequest.getMultiQuoteRequest().driverInfo(mBaseActivity, handler, mMultiQuoteId, driverPersonInfo);
			}else {
				updateSave();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			updateSave();
		}

	}
	
	/**
	 * Saves the quote, then uploads the base-info fragment's images with a new CosImageItem. Only
	 * the upload listener's onSuccess moves on to the payment page or audit.
	 */
	public void updateSave() {
		ZhanyeJSONMessageHandler handler = new ZhanyeJSONMessageHandler(mBaseActivity) {
			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						
						/**
						 * Cos上传图片
						 */
						CosImageItem item = new CosImageItem();
						mRenewalsqQuicklyFragment.uploadImg(mMultiQuoteId,item,new InsLabelImgPicker.UploadImageListener() {

							@Override
							public void onSuccess() {
								
								onSwitchToPayGivePage(mRenewalsPayGiveFragment.getProviderId());
								
							}
							
							@Override
							public void onStart() {
								
							}
						});
						
						
						
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.showWaitingDialog("正在保存报价信息...","正在保存报价信息...","");
			}
		};

		MultiQuoteRequest.getMultiQuoteRequest().save(mBaseActivity, handler,
				mMultiQuoteId);
	}
	
	/**
	 * Posts the DeliveryInfo command for the enquiry. On success it continues with
	 * updateIntendToPay for the same enquiry.
	 */
	private void updateAddressInfo(final String enquiryId) {

		RequestParams request = RequestParamBuilder.getRequestParams(RenewalsManageActivity.this);
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "QUOTE");
        header.putExtraParam("CmdId", "DeliveryInfo");
        header.putExtraParam("CmdVer", "100");
        request.put(header.getKey(), header.getNameValuePairValue());

        ParamLine paramXml = new ParamLine("XML");
        JSONObject jsonObject = paramXml.getJSONObject();

        JSONObject param = new JSONObject();
        DeliverInfo deliverInfo = mRenewalsPayGiveFragment.getDeliverInfo();
        // With no delivery info, the request is still sent, but its XML has no deliveryInfo
        // object.
        if (deliverInfo != null) {
        	DeliveryMethod deliveryMethod = deliverInfo.getDeliveryMethod();
        	try {
        		param.put("personName", deliverInfo.getPersonName());
        		param.put("receiveAddress", deliverInfo.getReceiveAddress());
        		param.put("receiveMobile", deliverInfo.getReceiveMobile());
        		param.put("receivePostcode", deliverInfo.getReceivePostcode());
        		param.put("remark", deliverInfo.getRemark());
        		if(deliveryMethod!=null){
					param.put("code", deliveryMethod.getCode());
	        		param.put("formDelivery", deliveryMethod.getFromDelivery());
	        		param.put("deliveryFreight", deliveryMethod.getDeliveryFreight());
	        		param.put("deliveryCost", deliveryMethod.getDeliveryCost());
	        		// Shipping code and name are added only when non-null. The other fields are
	        		// put as returned.
	        		if(deliveryMethod.getShippingCode()!= null){
	        			param.put("shippingCode", deliveryMethod.getShippingCode());
	        		}
	        		if(deliveryMethod.getShippingName()!= null){
	        			param.put("shippingName", deliveryMethod.getShippingName());
	        		}
        		}
        		jsonObject.put("deliveryInfo", param);
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        }

        ParamLine paramL = new ParamLine("MSM_PARAM");
        // The XML text is read only after deliveryInfo has been put into jsonObject above.
        String requsetParam = paramXml.getXMLValue();
        Log.v("request_data", requsetParam);
        paramL.putExtraParam("enquiryId", enquiryId);
        paramL.putExtraParam("content", requsetParam);
        
        paramL.putExtraParam("mode", " ");
        

        request.put(paramL.getKey(), paramL.getNameValuePairValue());

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {

                try {

                    if (response != null) {
                        int code = response.getInt("Code");

                        if (code == 0) {
                            JSONObject jsonBody = response.getJSONObject("Body");
                            String isSuccess = jsonBody.getString("Success");
                            if ("true".equals( isSuccess)) {
                                updateIntendToPay(enquiryId);
                            } else {
                                // A Success value other than "true" is shown as the toast text
                                // itself.
                                showToast(isSuccess);
                                dismissWaitingDialog();
                            }
                        } else {
                            dismissWaitingDialog();
                            showDialog(response.getString("Text"));
                        }
                    } else {
                    	Toast.makeText(getApplicationContext(), "请求数据失败!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                updateWaitingDialogMsg("正在 更新配送地址...");
            }


            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("AEPActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };

        getAsyncHttpClient().post("AEPActivity", getServerURL(), request, handler);
	   
		
	}
	
	/**
	 * Posts the IntendToPay command with the payment method chosen on the payment page. Success
	 * shows a toast and submits the enquiry for audit.
	 */
	private void updateIntendToPay(final String enquiryId) {

		RequestParams request = RequestParamBuilder.getRequestParams(RenewalsManageActivity.this);
        ParamLine header = new ParamLine("MSM_HEADER");
        header.putExtraParam("CmdType", "FHBX");
        header.putExtraParam("CmdModule", "QUOTE");
        header.putExtraParam("CmdId", "IntendToPay");
        header.putExtraParam("CmdVer", "100");
        header.putExtraParam("ToKen", "test");
        request.put(header.getKey(), header.getNameValuePairValue());

        ParamLine paramXml = new ParamLine("XML");
        JSONObject jsonObject = paramXml.getJSONObject();

        JSONObject param = new JSONObject();
        // The method is read as the "payment_method" object of the selected payment entry. When it
        // is null, the XML has no intendToPay object.
        PaymentMethod paymentMethod = (PaymentMethod)mRenewalsPayGiveFragment.getCurrentPayInsSpinner().getObject("payment_method");
        if (paymentMethod != null) {
        	Payee payee = paymentMethod.getPayee();
        	ServiceProvider serviceProvider = paymentMethod.getServiceProvider();
        	PayTarget payTarget = paymentMethod.getPayTarget();
        	try {
        		param.put("paymentMethod", paymentMethod.getCode());
        		param.put("enableChanged", paymentMethod.getCanChanged());
        		param.put("enablePayOffline", paymentMethod.getIsPayOffine());
        		if(payee!=null){
        			// merchantId and thirdPartyMerchantId both take the payee's merchant id.
        			param.put("merchantId", payee.getMerchantId());
            		param.put("thirdPartyMerchantId", payee.getMerchantId());
            		param.put("payeeCode", payee.getCode());
        		}
        		if(serviceProvider!=null){
        			param.put("serviceProviderCode", serviceProvider.getCode());
        		}
        		if(payTarget!=null){
        			param.put("paymentTarget", payTarget.getCode());
        		}
        		jsonObject.put("intendToPay", param);
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        }

        ParamLine paramL = new ParamLine("MSM_PARAM");
        String requsetParam = paramXml.getXMLValue();
        Log.v("request_data", requsetParam);
        paramL.putExtraParam("enquiryId", enquiryId);
        paramL.putExtraParam("content", requsetParam);
        request.put(paramL.getKey(), paramL.getNameValuePairValue());

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {

                try {

                    if (response != null) {
                        int code = response.getInt("Code");

                        if (code == 0) {
                            JSONObject jsonBody = response.getJSONObject("Body");
                            String isSuccess = jsonBody.getString("Success");
                            if ("true".equals( isSuccess)) {
                                showToast("更新信息成功!");
                                updateAudit(enquiryId);
                            } else {
                                // This failure path also dismisses the waiting dialog.
                                dismissWaitingDialog();
                                showToast("更新意向支付信息失败!");
                            }
                        } else {
                            dismissWaitingDialog();
                            showDialog(response.getString("Text"));
                        }
                    } else {
                    	Toast.makeText(getApplicationContext(), "请求数据失败!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                updateWaitingDialogMsg("正在 更新意向支付信息...");
            }


            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("AEPActivity", "onFailure: " + content);
                dismissWaitingDialog();
                showErrorInfo(error, content);
            }
        };

        getAsyncHttpClient().post("AEPActivity", getServerURL(), request, handler);

	}
	
	/**
	 * Posts the BusinessOffice command with the chosen issuing office. It is the first request of
	 * the payment page's chain: office, delivery info, intended payment, audit.
	 */
	public void requestCommitQuoteOrg(final String enquiryId) {
		ParamLine line = new ParamLine("XML");
		JSONObject object = line.getJSONObject();
		JSONObject orgnizationObj = new JSONObject();
		// When either the id or the name is null, nothing is sent and no message is shown.
		if ((issuingNetworkPointId != null) && (issuingNetworkPointName != null)) {
			try {
				// The office object is put before its fields are filled. org.json stores the
				// reference, so the id and name set next still reach the XML.
				object.put("businessOffice", orgnizationObj);
				orgnizationObj.put("id", issuingNetworkPointId);
				orgnizationObj.put("name", issuingNetworkPointName);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String requestParam = line.getXMLValue();
			Log.v("request_data", requestParam);
			RequestParams request = RequestParamBuilder.getRequestParams((BaseActivity) mContext);
			ParamLine header = new ParamLine("MSM_HEADER");
			header.putExtraParam("CmdType", "FHBX");
			header.putExtraParam("CmdModule", "QUOTE");
			header.putExtraParam("CmdId", "BusinessOffice");
			header.putExtraParam("CmdVer", "100");
			header.putExtraParam("ToKen", "test");
			request.put(header.getKey(), header.getNameValuePairValue());
			ParamLine param = new ParamLine("MSM_PARAM");
			param.putExtraParam("enquiryId", enquiryId);
			param.putExtraParam("content", requestParam);
			request.put(param.getKey(), param.getNameValuePairValue());

			AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						if (response.getInt("Code") == 0) {
							JSONObject responseBody = response.getJSONObject("Body");
							// This command reports success under Body.Result rather than
							// Body.Success.
							String isSuccess = responseBody.getString("Result");
							if ("true".equals(isSuccess)) {
								// Continues with mEnquiryId, which is the same value the payment
								// page passed in as enquiryId.
								updateAddressInfo(mEnquiryId);
								Log.i("InsurePageHelper", "已经修改出单网点！");
							} else {
								dismissWaitingDialog();
								showDialog("修改出单网点错误,请重试！");
							}
						} else {
							dismissWaitingDialog();
							showDialog(response.getString("Text"));
						}
					} catch (JSONException e) {
						dismissWaitingDialog();
						e.printStackTrace();
						showDialog("返回数据错误,请重试！");
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					dismissWaitingDialog();
					showDialog(content);
				}
				@Override
				public void onStart() {
					super.onStart();
					showWaitingDialog("正在修改出单网点......", null, null);
				}
			};
			getAsyncHttpClient().post(null, getServerURL(), request, handler);
		}
	}

	
	
}
