/*
 * Shows one vehicle insurance policy. onCreate resolves the zone id from the intent or from shared
 * preferences and checks the three required extras. It then posts a QUOTE/Get request with the
 * business transaction id as enquiryId. When the reply has Code 0, UpdateEnquiryView reads
 * Body/Quote/vehicleEnquiry/insureResult, copies the proposal numbers and prices into a small
 * price object, and createInsPolicyDetail appends every section to linear_policy_common_info in
 * this order: basic info, vehicle, coverage, payment and delivery, then the person blocks. The
 * four menu buttons show or hide those section groups. A horizontal fling slides the left menu
 * panel in or out.
 */
package com.draberia.exhihall.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.insforms.InsPanel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;
import com.draberia.exhihall.payment.PayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保单详情
 */
public class InsPolicyDetailActivity extends BaseActivity {
	
	/**
	 * Used as the log tag, and also as the request tag for the HTTP post and the waiting dialog.
	 */
	public static final String TAG = "InsPolicyDetailActivity";
	/**
	 * The values match the literals "busi" and "traffic" that mType is compared with in
	 * createCommonPage and addInsureConfig, so changing a value here means changing those literals
	 * too.
	 */
	public static final String INS_TYPE_BUSI = "busi";
	public static final String INS_TYPE_TRAF = "traffic";
	
	/**
	 * Intent extra keys; onCreate shows an error and stops if any of the three is null or empty.
	 */
	public static final String EXTRA_BIZ = "bizTransactionId"; //业务跟踪号
	public static final String EXTRA_UUID = "uuid";
	public static final String EXTRA_INS_TYPE = "type";
	
	/**
	 * Comes from the "zone" extra, or from the "zone_id" preference when the extra is missing or
	 * empty.
	 */
	private String zoneid;
	private String name;
	/**
	 * Sent as the enquiryId of the detail request.
	 */
	private String mbizTransactionId;
	private String mUUID;
	/**
	 * Picks the coverage layout and the total shown in basic info: "busi" for commercial
	 * insurance, "traffic" for compulsory insurance plus vehicle tax.
	 */
	private String mType;
	
	Context mContext;
	/**
	 * The left menu panel starts GONE. A right fling shows it, and a left fling or any menu button
	 * hides it.
	 */
	LinearLayout layout_left;
	LinearLayout layout_right;
	
	private TextView mButtonAll;
	private TextView mButtonVehicle;
	private TextView mButtonInsure;
	private TextView mButtonCustomer;
	
	
	/**
	 * Both animations are built once, from the panel width at the time of first use, and reused
	 * after that, so a later width change is not picked up.
	 */
	private TranslateAnimation mAnimationIn;
	private TranslateAnimation mAnimationOut;
	
	private GestureDetector mGestureDetector;
	
	private int window_width;
	private int mLayoutRightWidth;
	
	//保费信息json对象
	private JSONObject mPriceJSON;
	
	/**
	 * 请求返回的数据对象
	 */
	JSONObject mJsonObject;
	
	//////////////////////////////////////////////////////////////
	// view pager and pages
	LayoutInflater mInflater;
	ViewPager mViewPager;
	ImageView mDotImageView1;
	ImageView mDotImageView2;
	/**
	 * Both pages are inflated without a parent and never attached. createPage2 only checks
	 * mRootPage2 for null; its rows go into mCommonViewGroup instead.
	 */
	ViewGroup mRootPage1;
	ViewGroup mRootPage2;
	
	
	/**
	 * Holds every section. It stays null until a successful reply has been rendered, and
	 * IntentListener does nothing while it is null.
	 */
	ViewGroup mCommonViewGroup;
	
	//////////////////////////////////////////////////////////////
	// linear layout
	LinearLayout viewC;
	/**
	 * Wraps the coverage group (viewBIC or viewTIC), so the insure button can reveal either type
	 * by showing this one view.
	 */
	LinearLayout viewP;
	LinearLayout viewBIC;
	LinearLayout viewTIC;
	/**
	 * Vehicle info group; it stays null when quoteInfo has no vehicleInfo.
	 */
	LinearLayout viewV;
	/**
	 * Payment and delivery group; it stays null unless both deliveryInfo and intendToPay exist.
	 */
	LinearLayout viewPAD;
	
	/**
	 * Steps run in this order: layout, menu buttons, gesture detector, width listener, zone,
	 * header, extras, views, request. Each showError path returns early, so no request is made on
	 * bad input.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ins_policy_detail_ui);
		
		mContext = this;
		
		this.layout_left = (LinearLayout) findViewById(R.id.layout_left);
		// Hidden at start; MyGestureDetector and IntentListener toggle it.
		layout_left.setVisibility(View.GONE);
		this.layout_right = (LinearLayout) findViewById(R.id.layout_right);
		
		/*
		 * 标签选择
		 */
		mButtonAll = (TextView) findViewById(R.id.button_all);
		mButtonVehicle = (TextView) findViewById(R.id.button_vehicle);
		mButtonInsure = (TextView) findViewById(R.id.button_insure);
		mButtonCustomer = (TextView) findViewById(R.id.button_customer);
		
		mButtonAll.setOnClickListener(new IntentListener());
		mButtonVehicle.setOnClickListener(new IntentListener());
		mButtonInsure.setOnClickListener(new IntentListener());
		mButtonCustomer.setOnClickListener(new IntentListener());
		
		//滑动手势显示或隐藏左边导航
		this.mGestureDetector = new GestureDetector(new MyGestureDetector());
		// Long press is turned off, so holding a finger down never fires onLongPress while a fling
		// is being detected.
		mGestureDetector.setIsLongpressEnabled(false);
		
		// Needs layout_left and layout_right from above, because it registers a pre-draw listener
		// on the panel and reads the right layout's width.
		getMAX_WIDTH();
		
		// Both the zone and the name fall back to preferences together, with "" as the default for
		// each.
		zoneid = getIntent().getStringExtra("zone");
		name = getIntent().getStringExtra("name");
		if (zoneid == null || zoneid.length() == 0){
			SharedPreferences pre = this.getAEPSharedPreferences();
			zoneid = pre.getString("zone_id", "");
			name = pre.getString("full_name", "");
			
			// After the preference fallback an empty zone id is still fatal: the error is shown
			// and nothing else runs.
			if (zoneid == null || zoneid.length() == 0){
				showError("地区ID错误，点击确认返回！");
				return;
			}
		}
		// Runs only once a zone id is known.
		setHeaderInfo(this);
		/*
		 * 获取参数
		 */
		mbizTransactionId = getIntent().getStringExtra(EXTRA_BIZ);
		mUUID = getIntent().getStringExtra(EXTRA_UUID);
		mType = getIntent().getStringExtra(EXTRA_INS_TYPE);
		
		// Extras are checked in this order, and the first missing one stops setup before initViews
		// and the request.
		if (mbizTransactionId == null || mbizTransactionId.length() == 0){
			showError("参数不正确，业务跟踪号为空！");
			return;
		}
		if (mUUID == null || mUUID.length() == 0){
			showError("参数不正确，uuid为空！");
			return;
		}
		if (mType == null || mType.length() == 0){
			showError("参数不正确，投保书类型为空！");
			return;
		}
		
		// initViews must come before initValues, because it sets mInflater, which every row
		// builder uses when the reply arrives.
		initViews();
		
		initValues();
	}
	
	private void initViews(){
		LayoutInflater inflater = getLayoutInflater();
		
		mInflater = inflater;
		
		// Inflated with a null parent, so the root layout parameters of ins_policy_pager are not
		// applied.
		mRootPage1 = (ViewGroup) inflater.inflate(R.layout.ins_policy_pager,
				null); 
		
		mRootPage2 = (ViewGroup) inflater.inflate(R.layout.ins_policy_pager,
				null);
	}
	
	
	private void initValues(){
		
		//请求保单详情
		requestEnquiryInfo(mbizTransactionId);
	}
	
	
	/**
	 * 根据报价id请求保单详情
	 */
	public void requestEnquiryInfo(final String enquiryId){
			
		// A null id sends nothing. An empty id cannot reach here from onCreate, which already
		// rejects it.
		if(enquiryId != null){
			RequestParams params = RequestParamBuilder.getRequestParams(this);
			// The MSM_HEADER line selects the command (type FHBX, module QUOTE, id Get, version
			// 100). Each ParamLine becomes one request parameter under its key.
			ParamLine commHeader = new ParamLine("MSM_HEADER");
			commHeader.putExtraParam("CmdType", "FHBX");
			commHeader.putExtraParam("CmdModule", "QUOTE");
			commHeader.putExtraParam("CmdId", "Get");
			commHeader.putExtraParam("CmdVer", "100");
			commHeader.putExtraParam("ToKen", " ");
			params.put(commHeader.getKey(), commHeader.getNameValuePairValue());
			
			ParamLine commFormBody = new ParamLine("MSM_PARAM");
			commFormBody.putExtraParam("enquiryId", enquiryId);
	
			params.put(commFormBody.getKey(), commFormBody.getNameValuePairValue());
			
			// onStart shows the waiting dialog and onFinish dismisses it. onFailure dismisses it
			// too before showing the failure text as a toast.
			AsyncAbsHttpResponseHandler commResHandler = new ZZBJSONMessageHandler() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						if (null != response) {
							
							// Code 0 means success; any other code shows the server's Text field.
							// If Code or Text is missing, the JSONException is only printed and
							// the user sees nothing.
							if (response.getInt("Code") == 0) {
								
								// Keeps the whole reply; the rendering below works only from the
								// arguments passed in.
								mJsonObject = response;
								onSuccessRequestEnquiry(response, enquiryId);
								
							}else{
								showDialog(response.getString("Text"));
							}
							
						} else {
							showToast("请求数据失败!");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onStart() {
					super.onStart();
					showWaitingDialog("请求保单详情中......", "请求保单详情中......", TAG);
					
				}

				@Override
				public void onFinish() {
					super.onFinish();
					
					dismissWaitingDialog();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					Log.d(TAG, "onFailure: "+ content );
					dismissWaitingDialog();
					showToast(content);
				}

			};

			// Posts to the server URL from BaseActivity, tagged with TAG.
			getAsyncHttpClient().post(TAG, getServerURL(), params, commResHandler);
		}
		
		
	}
	
	/**
	 * Looks for vehicleEnquiry first, then errors/msg, then falls back to a generic message. A
	 * missing Body or Quote, or an errors object without msg, also ends in the generic message.
	 */
	protected void onSuccessRequestEnquiry(JSONObject response, String enquiryId) {
		Log.d(TAG, "onSuccessRequestEnquiry:"+enquiryId);
		try {
			JSONObject quoteObj = response.getJSONObject("Body").getJSONObject("Quote");
			
			if(quoteObj.has("vehicleEnquiry")){
				JSONObject vehicleEnquiryObj = quoteObj.getJSONObject("vehicleEnquiry");
				UpdateEnquiryView(vehicleEnquiryObj, enquiryId);
			}else if(quoteObj.has("errors")){
				String msg = quoteObj.getJSONObject("errors").getString("msg");
				showError(msg);
			}else{
				showError("没有对应的保单信息！");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			showError("没有对应的保单信息！");
		}
	}
	
	/**
	 * 判断Json对象中是否有该路径path
	 * @param jsonObj json对象
	 * @param path 路径 如 a/b/c
	 * @return
	 */
	public boolean hasJSONElement(JSONObject jsonObj, String path)
	{
		// Walks a slash-separated path one object at a time and checks that each key exists. Only
		// the last key may hold a non-object. For example, "a/b/c" on {"a":{"b":{"c":1}}} gives
		// true. If b is a JSONArray instead, getJSONObject throws, the exception is printed, and
		// the result is false.
		boolean ret = false;
		
		if (jsonObj == null || path == null )
			return ret;
		
		JSONObject tempJSONObj = jsonObj;
		// String.split never returns null. An empty path becomes [""], which then requires a key
		// named "".
		String names[] = path.split("/");
		if(names == null)
			return ret;
		
		try
		{
			for (int i=0; i<names.length; i++)
			{
				if (!tempJSONObj.has(names[i]))
				{
					return ret;
				}
				// The last segment is only checked for existence and never descended into, so its
				// value may be of any type.
				if (i == names.length-1)
					break;
				tempJSONObj = tempJSONObj.getJSONObject(names[i]);
			}
			ret = true;
		}
		catch (JSONException e)
		{	
			e.printStackTrace();
		}
		return ret;
	}
	
	
	/**
	 * 取出Json对象中某路径的元素
	 * @param jsonObj
	 * @param path
	 * @return
	 */
	public Object getJSONElement(JSONObject jsonObj, String path)
	{
		// Walks the path the same way as hasJSONElement, but returns the raw value of the last
		// key. It returns null when a key is missing or when an intermediate value is not an
		// object.
		Object ret = null;
		
		if (jsonObj == null || path == null )
			return ret;
		
		JSONObject tempJSONObj = jsonObj;
		String names[] = path.split("/");
		if(names == null)
			return ret;
		
		try
		{
			for (int i=0; i<names.length; i++)
			{
				if (!tempJSONObj.has(names[i]))
				{
					return ret;
				}
				if (i == names.length-1)
				{
					// Returns the value as stored (String, number, JSONObject, JSONArray and so
					// on); callers cast it to the type they expect.
					return tempJSONObj.get(names[i]);
				}
				else
				{
					tempJSONObj = tempJSONObj.getJSONObject(names[i]);
				}
			}
			ret = true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	
	private void updateView(){
		
		
	}
	
	/**
	 * Filled by UpdateEnquiryView before createCommonPage reads it; stays "" when the reply has no
	 * companyId.
	 */
	String companyName = "";
	
	/**
	 * Builds the price object from insureResult: both proposal numbers, plus the prices under
	 * insureData/quoteResult. bussPrice, avoidLossAddon and trafficPrice are set to "0.0" when
	 * getString returns "{}", which is how an empty nested object reads as text. Rendering starts
	 * only when quoteResult also has quoteInfo.
	 */
	private void UpdateEnquiryView(JSONObject vehicleEnquiryObj, String id) {
		updateView();
		
		JSONObject jo = vehicleEnquiryObj;
		JSONObject wo, po, qo;
		
		if(jo == null)
			return ;
		
		if(jo.has("companyId")){
			try {
				String companyId = jo.getString("companyId");
				// The name comes from a local lookup by company id in InsuranceLocalImageIcon.
				companyName = InsuranceLocalImageIcon.getInsureceName(companyId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(jo.has("insureResult")){
			try {
				wo = jo.getJSONObject("insureResult");
				
				po = new JSONObject();
				String params = "";
				if(wo.has("businessInsPropNum")){
					params = wo.getString("businessInsPropNum");
					po.put("businessInsPropNum", params);
				}
				if(wo.has("trafficInsPropNum")){
					params = wo.getString("trafficInsPropNum");
					po.put("trafficInsPropNum", params);
				}
				
				// Checked first, so the cast below sees only a value that exists; it still has to
				// be a JSONObject.
				if(hasJSONElement(wo, "insureData/quoteResult")){
					qo = (JSONObject) getJSONElement(wo, "insureData/quoteResult");
					if(qo.has("totalPrice")){
						params = qo.getString("totalPrice");
						po.put("totalPrice", params);
					}
					if(qo.has("bussPrice")){
						params = qo.getString("bussPrice");
						if(params!=null && !params.equals("{}")){
							po.put("bussPrice", params);
						}else{
							po.put("bussPrice", "0.0");
						}
					}
					if(qo.has("avoidLossAddon")){
						params = qo.getString("avoidLossAddon");
						if(params!=null && !params.equals("{}")){
							po.put("avoidLossAddon", params);
						}else{
							po.put("avoidLossAddon", "0.0");
						}
					}
					if(qo.has("trafficPrice")){
						params = qo.getString("trafficPrice");
						if(params!=null && !params.equals("{}")){
							po.put("trafficPrice", params);
						}else{
							po.put("trafficPrice", "0.0");
						}
					}
					if(qo.has("taxPrice")){
						params = qo.getString("taxPrice");
						po.put("taxPrice", params);
					}
					if(qo.has("quoteInfo")){
						JSONObject wo_quoteInfo = qo.getJSONObject("quoteInfo");
						createInsPolicyDetail(po, wo.getJSONObject("insureData"), wo_quoteInfo);
					}
				}
				
				// Returns even when quoteResult or quoteInfo is missing, so the page stays empty
				// without an error. The error below shows only when insureResult is absent or a
				// JSONException is thrown.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
		}
		showError("未找到保单详情信息，跟踪号: " + id);
		
	}
	
	/**
	 * The order matters. mPriceJSON is assigned before createPage1, because addBusiInsureConfig
	 * reads avoidLossAddon from it. The sections are appended in call order: basic info first,
	 * then vehicle, coverage and payment, and the person blocks last.
	 */
	void createInsPolicyDetail(JSONObject priceJSON, JSONObject insureData, JSONObject quoteInfo){
		mCommonViewGroup = (ViewGroup) findViewById(R.id.linear_policy_common_info);
		
		createCommonPage(mCommonViewGroup, priceJSON, quoteInfo);
		
		this.mPriceJSON = priceJSON;
		
		// set content
		createPage1(mCommonViewGroup, quoteInfo, insureData);
		createPage2(mCommonViewGroup, quoteInfo);
	}
	
	
	/**
	 * oddLine numbers the rows so addContentView can alternate their backgrounds. For commercial
	 * insurance the total is bussPrice. For compulsory insurance it is trafficPrice plus taxPrice
	 * as BigDecimal: "950.0" and "300" give 1250.0, shown as "￥1250.0元". If a required proposal
	 * number is missing, getString throws, and the rows after it are skipped.
	 */
	private void createCommonPage(ViewGroup viewGroup,JSONObject priceJSON, JSONObject quoteInfo){
		try{
		int oddLine = 0;
		this.viewC = addViewGroup(viewGroup);
		addTitleView(viewC, "基本信息");
		
		if(mType.equals("busi")){
			addContentView(viewC, "保险名称", "商业险", oddLine++);
		}else if(mType.equals("traffic")){
			addContentView(viewC, "保险名称", "交强险及车船税", oddLine++);
		}
		
		if(hasJSONElement(quoteInfo, "insuredPersonInfoList/row/personName")){
		}
		String name_title = "保险公司名称";
		addContentView(viewC, name_title, companyName, oddLine++);
		
		// hasJSONElement returns false when row is a JSONArray, because it cannot descend into an
		// array. In that case the insured name row is left out here; createPage2 still lists each
		// person.
		if(hasJSONElement(quoteInfo, "insuredPersonInfoList/row/personName")){
			String personName = (String) getJSONElement(quoteInfo, "insuredPersonInfoList/row/personName");
			
			String title = "被保险人姓名";
			addContentView(viewC, title, personName, oddLine++);
		}
		
		if (mType.equals("busi")){
			String insPropNum = priceJSON.getString("businessInsPropNum");
			String title = "投保单号";
			String content = insPropNum;
			addContentView(viewC, title, content, oddLine++);
			
			title = "保费合计";
			content = "￥"+priceJSON.getString("bussPrice") + "元";
			addContentView(viewC, title, content, oddLine++);
			
		}else if(mType.equals("traffic")){
			String insPropNum = priceJSON.getString("trafficInsPropNum");
			String title = "投保单号";
			String content = insPropNum;
			addContentView(viewC, title, content, oddLine++);
			
			title = "保费合计";
			// Starts at zero, so a missing or empty price adds nothing. A price that fails to
			// parse stops the sum but keeps whatever was added before it.
			BigDecimal totalBd = new BigDecimal(0);
			String price = getString(priceJSON, "trafficPrice"); // 交强险
			String price2 = getString(priceJSON, "taxPrice");	 //车船税
			try{
				if(price != null && price.length()>0){
					BigDecimal bd = new BigDecimal(price);
					totalBd = totalBd.add(bd);
				}
				if(price2 != null && price2.length()>0){
					BigDecimal bd = new BigDecimal(price2);
					totalBd = totalBd.add(bd);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			content = "￥"+totalBd+"元";
			addContentView(viewC, title, content, oddLine++);
		}
		
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Appends the vehicle, coverage and payment groups in that order. Payment needs both
	 * deliveryInfo and intendToPay.
	 */
	private void createPage1(ViewGroup viewGroup, JSONObject quoteInfo, JSONObject insureData){
		if (quoteInfo == null || insureData == null) {
			return;
		}
		
		try {
			if (quoteInfo.has("vehicleInfo")) {
				addVehicleInfo(viewGroup, quoteInfo.getJSONObject("vehicleInfo"));
			}
			
			addInsureConfig(viewGroup, mType, quoteInfo);
			
			if (quoteInfo.has("deliveryInfo") && insureData.has("intendToPay")) {
				addPayAndDeliery(viewGroup, quoteInfo.getJSONObject("deliveryInfo"), insureData.getJSONObject("intendToPay"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each person list's row may be a single object or an array, so a lone object is wrapped into
	 * a one-element array. A missing insuredPersonInfoList, applicantInfo or beneficiary list
	 * throws, and every person section after that point is skipped.
	 */
	private void createPage2(ViewGroup viewGroup, JSONObject quoteInfo) {
		if (mRootPage2 == null) {
			return;
		}
		try {
			JSONArray jsonArr;
			JSONObject jsonObj;

			JSONObject jo = quoteInfo.getJSONObject("insuredPersonInfoList");
			
			if (jo.get("row") instanceof JSONArray) {
				jsonArr = jo.getJSONArray("row");
			} else {
				jsonArr = new JSONArray();
				jsonArr.put(jo.getJSONObject("row"));
			}

			for (int i = 0; i < jsonArr.length(); i++) {
				jsonObj = jsonArr.getJSONObject(i);
				createPersonView(viewGroup, jsonObj, "被保险人信息");
			}
			
			jo = quoteInfo.getJSONObject("applicantInfo");
			createPersonView(viewGroup, jo, "投保人信息");
			
			jo = quoteInfo.getJSONObject("beneficiariyPersonInfoList");
			if (jo.get("row") instanceof JSONArray) {
				jsonArr = jo.getJSONArray("row");
			} else {
				jsonArr = new JSONArray();
				jsonArr.put(jo.getJSONObject("row"));
			}

			for (int i = 0; i < jsonArr.length(); i++) {
				jsonObj = jsonArr.getJSONObject(i);
				createPersonView(viewGroup, jsonObj, " 权益索赔人信息");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The title and rows are added straight into parent, not into a wrapper group. That is why the
	 * customer button can show these blocks while it hides the grouped sections.
	 */
	private void createPersonView(ViewGroup parent, JSONObject json, String title) {
		if (parent == null || json == null || title == null) {
			return;
		}
		
		int oddLine = 0;
		
		addTitleView(parent, title);
		
		// set content
		String content = getString(json, "personName");
		
		String name_title = "姓名";
		addContentView(parent, name_title, content, oddLine++);
		
		// Code "1" shows male and "2" shows female. Any other non-empty code is shown as it
		// stands, and an empty value shows as unknown.
		content = getString(json, "gender");
		if(content != null && content.length()>0){
			if(content.equals("1"))
				content = "男";
			else if(content.equals("2"))
				content = "女";
		}else{
			content = "未知";
		}
		String gender_title = "性别";
		addContentView(parent, gender_title, content, oddLine++);

		try {
			if (json.has("credential")) {
				JSONObject jo = json.getJSONObject("credential");
				String certNumber = getString(jo, "certNumber");
				String certType = getString(jo, "certType");
				String certName = getCertName(certType);
				
				String credential_title = "证件";
				// Shows the certificate type name, two spaces, then the number.
				String credential_content= certName+"  "+certNumber;
				addContentView(parent, credential_title, credential_content, oddLine++);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		content = getString(json, "mobile");
		String mobile_title = "手机号码";
		addContentView(parent, mobile_title, content, oddLine++);
		
		content = getString(json, "email");
		String email_title = "E-mail";
		addContentView(parent, email_title, content, oddLine++);
	}
	
	/**
	 * Maps the certificate type code to a display name; null or an unlisted code gives the "other
	 * certificate" name.
	 */
	private String getCertName(String code){
		String name = "其他证件";
		if(code != null){
			if (code.equals("1"))
				name = "身份证";
			else if (code.equals("2"))
				name = "户口本";
			else if (code.equals("3"))
				name = "驾照";
			else if (code.equals("4"))
				name = "军官证 /士兵证";
			else if (code.equals("5"))
				name = "护照";
			else if (code.equals("6"))
				name = "澳回乡证/台胞证";
			else if (code.equals("21"))
				name = "组织代码证";
			else if (code.equals("99"))
				name = "其他证件";
			else if ("66".equals(code))
				name = "社会信用代码";
		}
		return name;
	}
	

	/**
	 * The coverage group is always wrapped in viewP. A type other than busi or traffic leaves
	 * viewP empty.
	 */
	private void addInsureConfig(ViewGroup mRootPage, String ensureType, JSONObject jsonObject) {
		if (mRootPage == null || ensureType == null || jsonObject == null) {
			return;
		}

		this.viewP = addViewGroup(mRootPage);
		ViewGroup view = this.viewP;

		if (ensureType.equals("busi")) {
			addBusiInsureConfig(view, jsonObject);
		} else if (ensureType.equals("traffic")) {
			addTrafInsureConfig(view, jsonObject);
		}
	}

	/**
	 * vehicleModelInfo and ownerInfo are read first. If either is missing, the exception comes
	 * before any row, so only the title appears. Both return paths return false, so the result
	 * carries no status.
	 */
	boolean addVehicleInfo(ViewGroup parent, JSONObject vehicleInfo) {
		if (parent == null || vehicleInfo == null) {
			return false;
		}

		int oddLine = 0;

		this.viewV = addViewGroup(parent);
		addTitleView(this.viewV, "车辆信息");

		JSONObject jo = null;
		JSONObject jo2 = null;

		String title = null;
		String content = null;
		try {
			jo = vehicleInfo.getJSONObject("vehicleModelInfo");
			jo2 = vehicleInfo.getJSONObject("ownerInfo");

			content = getString(vehicleInfo, "plateNumber");
			title = "车牌号码";
			addContentView(this.viewV, title, content, oddLine++);

			content = getString(jo, "brand");
			title = "车辆品牌";
			addContentView(this.viewV, title, content, oddLine++);

			content = getString(jo, "modelName");
			// Model name and description are joined with no separator.
			content = content + getString(jo, "modelDesc");
			title = "车辆型号";
			addContentView(this.viewV, title, content, oddLine++);

			content = getString(jo2, "personName");
			title = "车主";
			addContentView(this.viewV, title, content, oddLine++);

			content = getString(vehicleInfo, "engineNo");
			title = "发动机号";
			addContentView(this.viewV, title, content, oddLine++);

			content = getString(vehicleInfo, "vin");
			title = "车辆识别代码";
			addContentView(this.viewV, title, content, oddLine++);

			content = getString(vehicleInfo, "firstRegisterDate");
			title = "车辆初登日期";
			addContentView(this.viewV, title, content, oddLine++);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	
	/**
	 * The payment row is always added. After it, SelfTake adds only the pickup address, Express
	 * adds recipient, mobile, postcode, address and an optional remark, and any other delivery
	 * code adds nothing more.
	 */
	boolean addPayAndDeliery(ViewGroup parent, JSONObject deliveryInfo, JSONObject intendToPay) {
		if (parent == null || deliveryInfo == null || intendToPay == null) {
			return false;
		}
		int oddLine = 0;
		
		
		this.viewPAD = addViewGroup(parent);
		addTitleView(this.viewPAD, "支付及配送信息");
		
		try {
			String code = getString(intendToPay, "paymentMethod");
			String method = PayUtils.getPaymentMedthodName(code);
			
			String title  = "支付方式";
			String content = method;
			addContentView(this.viewPAD, title, content, oddLine++);
			
			code = getString(deliveryInfo, "code");
			// getString never returns null, so equals is safe even when code is absent; it is then
			// "".
			if(code.equals("SelfTake")){
				content = getString(deliveryInfo, "receiveAddress");
				title = "出单地址";
				addContentView(this.viewPAD, title, content, oddLine++);
			}else if(code.equals("Express")){
				content = getString(deliveryInfo, "personName");
				title = "收件人";
				addContentView(this.viewPAD, title, content, oddLine++);
				
				content = getString(deliveryInfo, "receiveMobile");
				title = "手机号码";
				addContentView(this.viewPAD, title, content, oddLine++);
				
				content = getString(deliveryInfo, "receivePostcode");
				title = "邮编";
				addContentView(this.viewPAD, title, content, oddLine++);
				
				content = getString(deliveryInfo, "receiveAddress");
				title = "收件地址";
				addContentView(this.viewPAD, title, content, oddLine++);
				
				content = getString(deliveryInfo, "remark");
				if(content != null && content.length() > 0){
					title = "备注";
					addContentView(this.viewPAD, title, content, oddLine++);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	

	/**
	 * Goes through insureItems/row and skips items whose maxpay is 0 or less, and also the
	 * compulsory and vehicle tax items. Codes containing NCF (ignoring case) go to the additional
	 * list; all other codes go to the main list. Each list numbers its rows on its own, so both
	 * lists start with the same background.
	 */
	boolean addBusiInsureConfig(ViewGroup parent, JSONObject quoteInfo) {
		try {
			this.viewBIC = addViewGroup(parent);
			ViewGroup view = this.viewBIC;
			
			addTitleView(view, "车辆商业险");
			
			JSONObject jo1 = quoteInfo.getJSONObject("insureConfig");
			JSONObject jo3 = null;

			JSONArray jsonArr;

			ArrayList<View> mainInsureList = new ArrayList<View>();
			ArrayList<View> nfcInsureList = new ArrayList<View>();

			int MAIN = 0;
			int NCF = 0;

			String title = null;
			String content = null;
			jo3 = jo1.getJSONObject("insureItems");

			jsonArr = jo3.getJSONArray("row");

			JSONObject jo2 = null;

			String code = "";
			String name = "";
			String maxpay = "";
			String price = "";
			for (int j = 0; j < jsonArr.length(); j++) {
				jo2 = jsonArr.getJSONObject(j);
				code = getString(jo2, "code");
				name = getString(jo2, "name");
				maxpay = getString(jo2, "maxpay");
				// An empty or non-numeric maxpay throws NumberFormatException here. The outer
				// catch then drops the rest of this section, including the list titles.
				float maxpayInt = Float.parseFloat(maxpay);
				Log.d(TAG, "name:" + name + "    " + maxpayInt);
				if (maxpayInt <= 0 || 
						code.equalsIgnoreCase("VehicleCompulsoryIns") ||
						code.equalsIgnoreCase("VehicleTax")//交强险||车船税不显示
						) {
					continue;
				}

				price = getString(jo2, "price");

				InsureConfig.EnsureItem ensureItem = new InsureConfig.EnsureItem();
				ensureItem.setCode(code);
				ensureItem.setName(name);
				ensureItem.setMaxpay(maxpay);
				ensureItem.setPrice(price);

				// A row counts only when createEnsureConfigRow returns a view, so rows it rejects
				// do not shift the background alternation.
				if (code.toUpperCase().contains("NCF")) {
					View v = createEnsureConfigRow(ensureItem, NCF);
					if (v != null) {
						NCF++;
						nfcInsureList.add(v);
					}
				} else {
					View v = createEnsureConfigRow(ensureItem, MAIN);
					if (v != null) {
						MAIN++;
						mainInsureList.add(v);
					}
				}
			}
			
			// Both list titles are added even when their list is empty.
			View vTitle =  mInflater.inflate(R.layout.ensure_insureconfig_title, null); 
			TextView tv_ins_item = (TextView) vTitle.findViewById(R.id.tv_ins_item);
			tv_ins_item.setText("保险责任(主险)");
			view.addView(vTitle);
			
			for (int j = 0; j < mainInsureList.size(); j++) {
				view.addView(mainInsureList.get(j));
			}
			
			vTitle =  mInflater.inflate(R.layout.ensure_insureconfig_title, null); 
			tv_ins_item = (TextView) vTitle.findViewById(R.id.tv_ins_item);
			tv_ins_item.setText("保险责任(附加险)");
			view.addView(vTitle);
			
			for (int j = 0; j < nfcInsureList.size(); j++) {
				view.addView(nfcInsureList.get(j));
			}
			
			//商业险附加不计免赔
			if(this.mPriceJSON != null && mPriceJSON.has("avoidLossAddon")){
				// The value is truncated to an int before the check: "0.5" gives 0 and the row is
				// hidden, while "120.5" gives 120 and the row is shown with price "120.5".
				String avoidLossAddon = mPriceJSON.getString("avoidLossAddon");
				int bp = 0;
				try{
					float b = Float.parseFloat(avoidLossAddon);
					bp = (int) b;
				}catch(Exception e){
					e.printStackTrace();
				}
				if(bp > 0){
					InsureConfig.EnsureItem ensureItem = new InsureConfig.EnsureItem();
					ensureItem.setName("商业险附加不计免赔");
					ensureItem.setPrice(avoidLossAddon);
					// The row has no maxpay, so only its name and price are set.
					View v = createEnsureConfigRow(ensureItem, 0);
					if(v != null){
						view.addView(v);
					}
				}
			}
			
			addTitleView(view, "商业险生效日期");
			title = "生效日期";
			// Effective period text: from the start date at midnight to the end date at 24:00.
			// Missing dates show as empty text.
			content = "自"+getString(jo1, "businessInsEffectDate") + "零时起到"+getString(jo1, "businessInsInvalidDate")+"二十四时止";
			addContentView(view, title, content, 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Keeps only the compulsory insurance and vehicle tax items. The full-list index j is passed
	 * as the row number, so a row's background follows its position in the server list, not among
	 * the rows shown. Exceptions other than JSONException are swallowed without logging.
	 */
	boolean addTrafInsureConfig(ViewGroup parent, JSONObject quoteInfo) {
		try{
			
			this.viewTIC = addViewGroup(parent);
			ViewGroup view = this.viewTIC;
			
			JSONObject jo1 = quoteInfo.getJSONObject("insureConfig");
			
			addTitleView(view, "交强险及车船税");
			
			View vTitle =  mInflater.inflate(R.layout.ensure_insureconfig_title, null); 
			TextView tv_ins_item = (TextView) vTitle.findViewById(R.id.tv_ins_item);
			tv_ins_item.setText("保险责任");
			view.addView(vTitle);
			
			boolean bohTrafSingleIns = false;
			
			JSONObject jo3 = null;
			JSONArray jsonArr;
			
			String title = null;
			String content = null;
			jo3 = jo1.getJSONObject("insureItems");
			
			jsonArr = jo3.getJSONArray("row");
			
			JSONObject jo2 = null;
			
			
			String code = "";
			String name = "";
			String maxpay = "";
			String price = "";
			for(int j=0; j<jsonArr.length(); j++){
				jo2 = jsonArr.getJSONObject(j);
				
				code = getString(jo2, "code");
				
				// The empty branch lets the two kept codes fall through; every other item is
				// skipped by the continue.
				if (code.equalsIgnoreCase("VehicleCompulsoryIns")
						|| code.equalsIgnoreCase("VehicleTax")) {
					
				} else {
					continue;
				}
				name = getString(jo2, "name");
				
				maxpay = getString(jo2, "maxpay");
				
				price =getString(jo2, "price");
				
				InsureConfig.EnsureItem ensureItem = new InsureConfig.EnsureItem();
				ensureItem.setCode(code);
				ensureItem.setName(name);
				ensureItem.setMaxpay(maxpay);
				ensureItem.setPrice(price);
				
				View v = createEnsureConfigRow(ensureItem, j);
				if(v != null){
					view.addView(v);
				}
				
				// A vehicle tax maxpay of exactly "1" sets the flag, and the flag is only logged.
				if(code.equalsIgnoreCase("VehicleTax")){
					if(maxpay.equals("1")){
						bohTrafSingleIns = true;
					}
				}
			}
			
			
			addTitleView(view, "交强险生效日期");
			title = "生效日期";
			content = "自"+getString(jo1, "trafficInsEffectDate") + "零时起到"+getString(jo1, "trafficInsInvalidDate")+"二十四时止";
			addContentView(view, title, content, 0);
		
			if(bohTrafSingleIns){ //代缴了车船税
				Log.d(TAG, "代缴了车船税");
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			
		}
		
		return false;
	}
	
	
	/**
	 * Returns "" for a null argument, a missing key, an empty value, or a value whose text is
	 * "{}". For example, {"a":{}} gives "" for "a". It never returns null, which callers rely on
	 * when they call equals or concatenate.
	 */
	public String getString(JSONObject jo, String name){
		String content = "";
		if(jo != null && name != null){
			if(jo.has(name)){
				try {
					content = jo.getString(name);
					if(content.length() <= 0 || content.equals("{}")){
						content = "";
					}									
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}
	
	
	/**
	 * 添加分组标题
	 * @param title 分组标题
	 */
	void addTitleView(ViewGroup parent, String title){
		// A null title inflates the row but adds nothing to parent.
		View view = mInflater.inflate(R.layout.ensure_insure_row, null); 
		InsPanel insPanelTitle= (InsPanel) view.findViewById(R.id.tv_labelTitle);
		
		if(title != null){
			insPanelTitle.setName(title);
			parent.addView(view);
		}
	}
	
	
	/**
	 * 添加一行名称和值，按奇偶行设置背景色
	 * @param parent 父布局
	 * @param key 名称
	 * @param value 值
	 * @param oddLine 行号
	 */
	void addContentView(ViewGroup parent, final String key, final String value, int oddLine){
		// The "保费合计" key shows its value in red through HTML. A value of "{}" is blanked, and
		// every other value is set as plain text.
		View view = mInflater.inflate(R.layout.ensure_row_only, null); 
		
		if(view != null){
			TextView name_textView = (TextView) view.findViewById(R.id.tv_ins_label);
			TextView value_textView = (TextView) view.findViewById(R.id.tv_ins_value);
			
			name_textView.setText(key);
			
			if(key.equals("保费合计")){
				value_textView.setText(Html.fromHtml("<font color=\"red\">"
						+ value + "</font>"));
			}else if ("{}".equals(value)){
				value_textView.setText("");
			}else{
				value_textView.setText(value);
			}
			
			// Row numbers alternate the background: even numbers get quote_row_bg_2 and odd
			// numbers get quote_row_bg_1, so the first row (0) uses bg_2.
			if(oddLine % 2 == 0){
	       		view.setBackgroundColor(getResources().getColor(R.color.quote_row_bg_2));
	       	}else{
	       		view.setBackgroundColor(getResources().getColor(R.color.quote_row_bg_1));
	       	}
			
			parent.addView(view);
		}
	}
	
	
	View createEnsureConfigRow(InsureConfig.EnsureItem ensureItem, int oddLine){
		View view =  mInflater.inflate(R.layout.insureconfig_item_row, null); 
		if (ensureItem != null) {
			String name = ensureItem.getName();
			String price = ensureItem.getPrice();
			String maxpay = ensureItem.getMaxpay();
			String code = ensureItem.getCode();
			
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			if (name != null && !"".equals(name)) {
				tv_name.setText(name);
			}
			
			// maxpay is parsed only when it is non-empty. An item with no maxpay, such as the
			// deductible add-on row, skips this whole mapping and its maxpay cell stays unset.
			if (maxpay != null && !"".equals(maxpay)) {
				try {
					float maxpayInt = Float.parseFloat(maxpay);
					if (maxpayInt == 0) {
						return null;
					} else if (maxpayInt == 1 || maxpayInt<1) {
						maxpay = "投保";
					}
					
					if (name.equals("玻璃单独破碎险")) {
						if (maxpayInt == 1) {
							maxpay = "国产玻璃";
						} else if (maxpayInt == 2) {
							maxpay = "进口玻璃";
						}
					}

					if (name.equals("倒车镜车灯损坏险")) {
						if (maxpayInt == 1) {
							maxpay = "国产玻璃";
						} else if (maxpayInt == 2) {
							maxpay = "进口玻璃";
						} else if (maxpayInt == 3) {
							maxpay = "投保";
						}
					}
					
					// 事故责任免赔等级
					if ("AccidentfranchiseCla".equals(code)) {
						if (maxpayInt == 0) {
							maxpay = "险别不投保";
						} else if (maxpayInt == 1) {
							maxpay = "事故责任免赔率I";
						} else if (maxpayInt == 2) {
							maxpay = "事故责任免赔率II";
						} else if (maxpayInt == 3) {
							maxpay = "事故责任免赔率III";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			TextView tv_maxpay = (TextView) view.findViewById(R.id.tv_maxpay);
			if (maxpay != null && !"".equals(maxpay)) {
				tv_maxpay.setText(maxpay);
			}
			
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			if (price != null && !"".equals(price)) {
				tv_price.setText(price);
			}
			

       		if(oddLine % 2 == 0){
	       		view.setBackgroundColor(getResources().getColor(R.color.quote_row_bg_2));
	       	}else{
	       		view.setBackgroundColor(getResources().getColor(R.color.quote_row_bg_1));
	       	}
		}else{
			view = null;
		}
		
		return view;
	}
	
	
	/**
	 * Adds a vertical LinearLayout, full width and wrapping its height, to the given parent and
	 * returns it; a null parent returns null.
	 */
	public LinearLayout addViewGroup(ViewGroup viewGroup){
		if(viewGroup == null)
			return null;
		LinearLayout view = new LinearLayout(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setOrientation(LinearLayout.VERTICAL);
		viewGroup.addView(view);
		return view;
	}
	
	
	
	/**
	 * 切换菜单，并改变该项的背景
	 * 
	 * @param id
	 *            当前项的id
	 */
	public void selectedState(int id) {
		// Every button is reset to the normal background first, so only the matched id ends up
		// highlighted. An unknown id leaves all four unselected.
		mButtonCustomer.setBackgroundResource(R.drawable.policedetail_menu);
		mButtonAll.setBackgroundResource(R.drawable.policedetail_menu);
		mButtonVehicle.setBackgroundResource(R.drawable.policedetail_menu);
		mButtonInsure.setBackgroundResource(R.drawable.policedetail_menu);

		if (id == R.id.button_all) {
			mButtonAll.setBackgroundResource(R.drawable.policedetail_selected);
		} else if (id == R.id.button_vehicle) {
			mButtonVehicle.setBackgroundResource(R.drawable.policedetail_selected);
		} else if (id == R.id.button_insure) {
			mButtonInsure.setBackgroundResource(R.drawable.policedetail_selected);
		} else if (id == R.id.button_customer) {
			mButtonCustomer.setBackgroundResource(R.drawable.policedetail_selected);
		}
	}
	
	
	/**
	 * 左右滑动手势，显示或隐藏左侧边栏
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Distances are in pixels and velocity is in pixels per second. For example, a fling from
		 * x 400 to x 250 covers 150, which is more than 120, so it counts as a left swipe if its
		 * horizontal speed exceeds 160.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 160;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean flag = false;
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {// 向左滑隐藏左侧边栏
				// AnimationIn builds and caches mAnimationIn (and starts it) on first use. The
				// following startAnimation then runs the cached animation every time.
				if (layout_left.getVisibility() != View.GONE) {
					if (mAnimationIn == null) {
						layout_left.startAnimation(AnimationIn(layout_left)); //开启动画 
					}
					layout_left.startAnimation(mAnimationIn);
					layout_left.setVisibility(View.GONE);
					flag = true;
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {// 向右滑才显示左侧边栏
				if (layout_left.getVisibility() != View.VISIBLE) {
					if (mAnimationOut == null) {
						layout_left.startAnimation(AnimationOut(layout_left)); //开启动画 
					}
					layout_left.startAnimation(mAnimationOut);
					layout_left.setVisibility(View.VISIBLE);
					flag = true;
				}
			}
			return flag;
		}
	}
	
	
	/**
	 * Set to layout_right's width on the first pre-draw pass; AsynMove uses it as the left-margin
	 * limit.
	 */
	private int MAX_WIDTH = 0;//左侧的最大位置 
	/**
	 * 测量一次右侧布局的宽度，作为左侧栏移动的极限位置。 
	 */
	private boolean hasMeasured = false;
	/**
	 * The listener stays registered and runs on every pre-draw, but hasMeasured makes it measure
	 * only once. Returning true lets each draw go ahead. The layout params are cast to
	 * RelativeLayout params, so the panel's parent must be a RelativeLayout.
	 */
	void getMAX_WIDTH(){
		ViewTreeObserver viewTreeObserver = layout_left.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if( !hasMeasured ){
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout_left.getLayoutParams();
					layout_left.setLayoutParams(layoutParams);
					
					MAX_WIDTH = layout_right.getWidth();
					hasMeasured = true;
				}
				return true;
			}
		});
	}
	
	
	
	/**
	 * 左侧栏向左移出的动画
	 */
	public Animation AnimationIn(ViewGroup layout_left){
		// Slides the panel left by its own width over 200 ms and holds it at the end position. The
		// width is read once, so a panel that has not been laid out gives 0 and the cached
		// animation never moves it.
		int width = layout_left.getWidth();
		mAnimationIn = new TranslateAnimation(
				Animation.ABSOLUTE, 0f,	Animation.ABSOLUTE, -(width),
					Animation.ABSOLUTE, 0f,	Animation.ABSOLUTE, 0f
				);
		mAnimationIn.setDuration(200);
		mAnimationIn.setFillAfter(true);
		return mAnimationIn;
	}
	
	private static final int SPEED = 30;
	/**
	 * 左侧栏向右移入的动画
	 */
	public Animation AnimationOut(ViewGroup left_layout){
		// Slides the panel right by its own width over 200 ms and holds it at the end position. It
		// is called while the panel is not visible, so the width is whatever the last layout
		// produced: 0 if the panel has never been laid out.
		int width = left_layout.getWidth();
		mAnimationOut = new TranslateAnimation( //移动动画 
				Animation.ABSOLUTE, 0f,	Animation.ABSOLUTE, width,
				Animation.ABSOLUTE, 0f,	Animation.ABSOLUTE, 0f
				);
		mAnimationOut.setDuration(200);
		mAnimationOut.setFillAfter(true); //动画结束后固定在终点位置 
		return mAnimationOut;
	}
	
	
	/**
	 * Each button filters the sections, highlights itself and hides the panel. "All" shows every
	 * child. "Vehicle" shows only viewV. "Insure" shows viewP and viewPAD. "Customer" shows
	 * everything and then hides the four groups, leaving only the person blocks added directly to
	 * the container.
	 */
	class IntentListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if (mCommonViewGroup == null) {
				return;
			}
			int cCount = mCommonViewGroup.getChildCount();
			if(id == R.id.button_all){
				for (int i = 0; i < cCount; i++) {
					mCommonViewGroup.getChildAt(i).setVisibility(View.VISIBLE);
				}
				selectedState(R.id.button_all);
				if (mAnimationIn == null) {
					layout_left.startAnimation(AnimationIn(layout_left));
				}
				layout_left.startAnimation(mAnimationIn);
				layout_left.setVisibility(View.GONE);
			}else if(id == R.id.button_vehicle){
				for (int i = 0; i < cCount; i++) {
					mCommonViewGroup.getChildAt(i).setVisibility(View.GONE);
				}
				if(viewV != null){
					viewV.setVisibility(View.VISIBLE);
				}
				selectedState(R.id.button_vehicle);
				if (mAnimationIn == null) {
					layout_left.startAnimation(AnimationIn(layout_left));
				}
				layout_left.startAnimation(mAnimationIn);
				layout_left.setVisibility(View.GONE);
			}else if(id == R.id.button_insure){
				for (int i = 0; i < cCount; i++) {
					mCommonViewGroup.getChildAt(i).setVisibility(View.GONE);
				}
				if (viewP != null) {
					viewP.setVisibility(View.VISIBLE);
				}
				if (viewPAD != null) {
					viewPAD.setVisibility(View.VISIBLE);
				}
				selectedState(R.id.button_insure);
				if (mAnimationIn == null) {
					layout_left.startAnimation(AnimationIn(layout_left));
				}
				layout_left.startAnimation(mAnimationIn);
				layout_left.setVisibility(View.GONE);
			}else if(id == R.id.button_customer){
				for (int i = 0; i < cCount; i++) {
					mCommonViewGroup.getChildAt(i).setVisibility(View.VISIBLE);
				}
				if (viewC != null) {
					viewC.setVisibility(View.GONE);
				}
				if (viewP != null) {
					viewP.setVisibility(View.GONE);
				}
				if (viewV != null) {
					viewV.setVisibility(View.GONE);
				}
				if (viewPAD != null) {
					viewPAD.setVisibility(View.GONE);
				}
				selectedState(R.id.button_customer);
				if (mAnimationIn == null) {
					layout_left.startAnimation(AnimationIn(layout_left));
				}
				layout_left.startAnimation(mAnimationIn);
				layout_left.setVisibility(View.GONE);
			}
		
		}
	}
	
	
	/**
	 * Moves the panel in steps of params[0] pixels, which must be non-zero. For example, with
	 * MAX_WIDTH 300 and step -30 it takes 10 steps; with 310 it takes 11, and the last step is
	 * clamped. Each step sleeps as many milliseconds as the step size.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {
		// 可变长输入参数，与AsyncTask.execute()对应
		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			if (MAX_WIDTH % Math.abs(params[0]) == 0) // 整除
				times = MAX_WIDTH / Math.abs(params[0]);
			else
				times = MAX_WIDTH / Math.abs(params[0]) + 1;// 有余数，则多移动一次，多出的移动剩余的像素值

			for (int i = 0; i < times; i++) {
				publishProgress(params[0]);
				try {
					Thread.sleep(Math.abs(params[0])); // 每步间隔的毫秒数与步长相同
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The left margin stays within [-MAX_WIDTH, 0]. A positive step moves the panel toward
			// 0, and a negative step moves it toward -MAX_WIDTH.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			// 移动的条件：右移并且没有达到边界值；左移并且没有达到边界值。
			if (values[0] > 0) {
				lp.leftMargin = Math.min(lp.leftMargin + values[0], 0); // 右移不能超过0
			} else {
				lp.leftMargin = Math.max(lp.leftMargin + values[0], -MAX_WIDTH);// 左移不能超过MAX_WIDTH
			}
			layout_left.setLayoutParams(lp);
		}
	}
	

	/**
	 * Every touch reaches the gesture detector before any child view. Only a fling that changes
	 * the panel's visibility makes onFling report true, and that event is then consumed here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event))
			return true;
		return super.dispatchTouchEvent(event);
	}
	
}
