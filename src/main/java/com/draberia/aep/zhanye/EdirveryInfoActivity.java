/*
 * Lets the user choose delivery by express courier to an entered address or by pickup at a network
 * point, and returns the choice as an activity result. A delayed provider request's success
 * handler fills the delivery-method spinner, may start a second request for pickup points, and
 * then runs initData to restore an earlier choice from the launching intent. Spinner listeners
 * keep the visible panel, the description text and the accepted pickup code in step, and
 * mapDeliveryMethod links spinner entries back to server objects. onClickEnsure validates, packs
 * every value as extras plus one JSON string under "param", and finishes.
 */
package com.draberia.aep.zhanye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.CheckPageInputUtil;
import com.draberia.aep.bean.DeliveryMethod;
import com.draberia.aep.bean.Dict;
import com.draberia.aep.bean.OrganizationalUnit;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.util.BaseHelper;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class EdirveryInfoActivity extends BaseActivity {

	/**
	 * Log tag, set to the fully qualified class name.
	 */
	private static final String TAG = EdirveryInfoActivity.class.getName();

	private Spinner sp_city;

	private Spinner sp_province;

	private Spinner sp_qu;

	private Spinner sp_delivery_address; // 取件地址选项

	Spinner sp_deliveryMethod; // 配送方式选项

	/**
	 * Panel holding the pickup-point widgets; shown only while the selected method code is
	 * SelfTake.
	 */
	View myself;

	/**
	 * Panel holding the courier address form; shown only while the selected method code is
	 * Express.
	 */
	View express;
	/**
	 * Each DIRVERY_* key is used both as an intent extra name and as a key in the JSON "param"
	 * payload; initData reads the same keys that onClickEnsure writes, so renaming one side stops
	 * an earlier choice from being restored.
	 */
	public static final String DIRVERY_MENTHOD = "dirvery_menthod";

	private EditText delivery_name;

	private EditText delivery_phoneNo;

	private EditText delivery_postNo;

	private EditText delivery_extraAddressInfo;

	private TextView tv_selfAddress;

	/**
	 * Server object for the currently selected method, set by the method spinner listener and read
	 * only to show its description.
	 */
	DeliveryMethod mDeliveryMethod;

	/**
	 * Maps the codes Express and SelfTake to their server objects; rebuilt on every method list,
	 * and onClickEnsure puts the matching entry into the result.
	 */
	public HashMap<String, DeliveryMethod> mapDeliveryMethod;

	/**
	 * 地区管理类
	 */
	BaseHelper insurePageHelper;

	public static final String DIRVERY_DESC = "dirvery_desc";

	public static final String DIRVERY_USERNAME = "dirvery_username";
	public static final String DIRVERY_USERPHONE = "dirvery_userphone";
	public static final String DIRVERY_USERPOSTCODE = "dirvery_userpostcode";
	public static final String DIRVERY_PROVINCE = "dirvery_province";
	public static final String DIRVERY_CITY = "dirvery_city";
	public static final String DIRVERY_QU = "dirvery_qu";
	public static final String DIRVERY_EXTRAADDRESS = "dirvery_extraaddress";
	public static final String DIRVERY_EXTRAINFO = "dirvery_extrainfo";

	public static final String PROVIDERID = "providerid";

	public static final String DIRVERY_ADDRESS = "dirvery_address";

	public static final String DIRVERY_ORGANIZATION_ID = "dirvery_org_id";

	public static final String DIRVERY_ORGANIZATION_NAME = "dirvery_org_name";

	public static final String DIRVERY_UNIT = "dirvery_unit";

	/**
	 * 速递
	 */
	public static final String EXPRESS = "Express";

	/**
	 * 自取
	 */
	public static final String SELF = "SelfTake";
	// 用户选择的的code
	public static final String USER_SELECTED_CODE = "USER_SELECTED_CODE";

	/**
	 * Visible while the provider request runs; onClickEnsure treats VISIBLE as busy and ignores
	 * the click.
	 */
	View progress_loding;

	/**
	 * Code of the pickup point the user has accepted; choosing it again skips the confirmation
	 * dialog, and the dialog's cancel button moves the spinner back to it.
	 */
	String initNetworkaddress;

	/**
	 * 发放网点id配送地址
	 */
	public static final String ISSUINGNETWORKPOINTID = "issuingNetworkPointId";

	/**
	 * Pickup-point id passed by the caller, used for preselection only when no USER_SELECTED_CODE
	 * extra is present.
	 */
	private String issuingNetworkPointId;

	/**
	 * Shows the selected method's description rendered as HTML; its plain text is copied into the
	 * result under DIRVERY_DESC.
	 */
	private TextView tv_desc_show;

	private SharedPreferences pre;

	/**
	 * Region code from preferences, falling back to a fixed default; sent as the city code of the
	 * provider request and handed to the region spinner loader.
	 */
	private String zoneid;
	/**
	 * Extra key of the JSON string: initData reads it to restore values and onClickEnsure writes
	 * it with all result extras.
	 */
	private String EXTRA_PARAM = "param";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edeliveryinfo);
		// Views must be bound first, because the delayed request's callbacks write into the
		// spinners and text views found in initViews.
		initViews();
		installDeliveryMethodAndOrganizationalUnit();
		insurePageHelper.loadSpinner(this, zoneid, sp_province, sp_city, sp_qu);
		focusUI();

	}

	private void initViews() {
		insurePageHelper = new BaseHelper();

		progress_loding = findViewById(R.id.loginprogres);

		pre = getAEPSharedPreferences();
		// A missing zone_id preference yields the fixed default code.
		zoneid = pre.getString("zone_id", "440100");

		myself = (LinearLayout) findViewById(R.id.ll_get_myself);

		express = (LinearLayout) findViewById(R.id.ll_express);

		tv_desc_show = (TextView) findViewById(R.id.tv_desc_show);

		delivery_name = (EditText) findViewById(R.id.delivery_name);
		delivery_phoneNo = (EditText) findViewById(R.id.delivery_phoneNo);
		delivery_postNo = (EditText) findViewById(R.id.delivery_postNo);
		delivery_extraAddressInfo = (EditText) findViewById(R.id.delivery_extraAddressInfo);
		tv_selfAddress = (TextView) findViewById(R.id.tv_VAddress);

		sp_deliveryMethod = (Spinner) findViewById(R.id.sp_deliveryMethod);

		installDeliveryMethodAndOrganizationalUnit();

		insurePageHelper.loadSpinner(this, zoneid, sp_province, sp_city, sp_qu);

		Button btnEnsure = (Button) findViewById(R.id.btn_ensure);
		// The ensure button leads to onClickEnsure, which validates and builds the result.
		btnEnsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickEnsure();
			}
		});
	}

	private void focusUI() {
		// When the postcode field gains focus the phone field is checked first; an empty value or
		// one CheckPageInputUtil.isCellphone rejects gets an error and takes focus back, so the
		// user cannot move on with a bad phone number. Losing focus does nothing.
		delivery_postNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String dphoneNo = delivery_phoneNo.getText().toString();
				if (hasFocus) {
					if ("".equals(dphoneNo) || dphoneNo == null) {
						delivery_phoneNo.setError("请输入手机号码");
						delivery_phoneNo.requestFocus();
					} else {
						boolean b = CheckPageInputUtil.isCellphone(dphoneNo);
						if (!b) {
							delivery_phoneNo.setError("手机号码格式有误");
							delivery_phoneNo.requestFocus();
						}
					}
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void initData() {

		// Accepts two input forms: a URL-encoded JSON string under "param", or plain extras
		// carrying a serializable DeliveryMethod.
		Intent intent = getIntent();

		DeliveryMethod dirvery_menthod = null;

		String param = intent.getStringExtra(EXTRA_PARAM);
		if (param != null && param.length() > 0) {
			try {
				// The JSON is URL-decoded as UTF-8, its nested method object converted to
				// DeliveryMethod, and each top-level key copied back into the intent as a string
				// extra so the getStringExtra calls below work for both forms; any parse error is
				// printed and leaves the method null.
				JSONObject json = JSON.parseObject(URLDecoder.decode(param, "UTF-8"));
				dirvery_menthod = JSON.toJavaObject(json.getJSONObject(DIRVERY_MENTHOD), DeliveryMethod.class);
				Set<String> it = json.keySet();
				for (String key : it) {
					intent.putExtra(key, json.getString(key));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dirvery_menthod = (DeliveryMethod) intent.getSerializableExtra(DIRVERY_MENTHOD);
		}

		String _extrainfo = intent.getStringExtra(DIRVERY_EXTRAINFO);
		String _extraaddress = intent.getStringExtra(DIRVERY_EXTRAADDRESS);
		// With no earlier method, Express is preselected and the form stays empty.
		if (dirvery_menthod == null) {
			setSpinerSelected(EXPRESS);
			return;
		}

		// Only Express restores form fields; SelfTake just selects its spinner entry, and the
		// pickup point itself is restored in OnInstallWayOfDelivert from USER_SELECTED_CODE.
		if (EXPRESS.equals(dirvery_menthod.getCode())) {
			String _desc = intent.getStringExtra(DIRVERY_DESC);
			String _username = intent.getStringExtra(DIRVERY_USERNAME);
			String _userphone = intent.getStringExtra(DIRVERY_USERPHONE);
			String _userpostcode = intent.getStringExtra(DIRVERY_USERPOSTCODE);
			setSpinerSelected(EXPRESS);
			if (_desc != null) {
				tv_desc_show.setText(_desc);
			}
			if (_username != null) {
				delivery_name.setText(_username);
			}
			if (_userphone != null) {
				delivery_phoneNo.setText(_userphone);
			}
			if (_userpostcode != null) {
				delivery_postNo.setText(_userpostcode);
			}
			if (_extraaddress != null) {
				delivery_extraAddressInfo.setText(_extraaddress);
			}
		} else if (SELF.equals(dirvery_menthod.getCode())) {
			setSpinerSelected(SELF);

		}

	}

	/**
	 * 设置配送方式的选择状态
	 * 
	 * @param text
	 */
	void setSpinerSelected(String text) {
		// Compares against Dict.desc, which onInstallLinerDairyInfo fills with the method code
		// rather than the display name; e.g. with entries [Express, SelfTake],
		// setSpinerSelected("SelfTake") selects index 1. Nothing happens when the adapter is not
		// yet set or no entry matches.
		if (text != null && sp_deliveryMethod.getAdapter() != null) {
			for (int i = 0; i < sp_deliveryMethod.getAdapter().getCount(); i++) {
				if (text.equals(((Dict) sp_deliveryMethod.getAdapter().getItem(i)).getDesc())) {
					sp_deliveryMethod.setSelection(i);
					return;
				}
			}
		}
	}

	/**
	 * 配送方式Expess or SelfTake
	 */
	protected void onClickEnsure() {
		// Clicks are ignored while the provider request is in flight, since the spinners may not
		// be filled yet.
		if (progress_loding.getVisibility() == View.VISIBLE) {
			return;
		}
		String proName = "";
		String cityName = "";
		String quName = "";
		Intent intent = new Intent();
		// The selected Dict's desc holds the method code; a code other than Express or SelfTake
		// adds no delivery extras, yet a result is still returned.
		Dict dict = (Dict) sp_deliveryMethod.getSelectedItem();

		if (EXPRESS.equals(dict.getDesc())) {
			if (!validateInput()) {
				return;
			}
			intent.putExtra(DIRVERY_MENTHOD, mapDeliveryMethod.get(EXPRESS));
			intent.putExtra(DIRVERY_DESC, tv_desc_show.getText().toString().trim());
			intent.putExtra(DIRVERY_USERNAME, delivery_name.getText().toString());
			intent.putExtra(DIRVERY_USERPHONE, delivery_phoneNo.getText().toString());
			intent.putExtra(DIRVERY_USERPOSTCODE, delivery_postNo.getText().toString());
			// Region names come from the "region" column of each spinner's cursor; a disabled
			// spinner or no selection leaves that name as an empty string.
			if (sp_province.isEnabled()) {
				Cursor cursorProvince = (Cursor) sp_province.getSelectedItem();
				if (cursorProvince != null) {
					proName = cursorProvince.getString(cursorProvince.getColumnIndex("region"));
				}
			}
			if (sp_city.isEnabled()) {
				Cursor cursorCity = (Cursor) sp_city.getSelectedItem();
				if (cursorCity != null) {
					cityName = cursorCity.getString(cursorCity.getColumnIndex("region"));
				}
			}
			if (sp_qu.isEnabled()) {
				Cursor cursorQu = (Cursor) sp_qu.getSelectedItem();
				if (cursorQu != null) {
					quName = cursorQu.getString(cursorQu.getColumnIndex("region"));
				}
			}
			intent.putExtra(DIRVERY_PROVINCE, proName);
			intent.putExtra(DIRVERY_CITY, cityName);
			intent.putExtra(DIRVERY_QU, quName);
			intent.putExtra(DIRVERY_EXTRAADDRESS, delivery_extraAddressInfo.getText().toString());
		} else if (SELF.equals(dict.getDesc())) {

			// The selected point's code goes out under two keys, USER_SELECTED_CODE (read back by
			// OnInstallWayOfDelivert to reselect it next time) and DIRVERY_ORGANIZATION_ID; its
			// name goes under DIRVERY_UNIT and DIRVERY_ORGANIZATION_NAME.
			Dict selectDict = (Dict) sp_delivery_address.getSelectedItem();
			intent.putExtra(DIRVERY_MENTHOD, mapDeliveryMethod.get(SELF));
			intent.putExtra(DIRVERY_DESC, tv_desc_show.getText().toString().trim());
			intent.putExtra(DIRVERY_ADDRESS, tv_selfAddress.getText().toString());
			if (selectDict != null) {
				intent.putExtra(DIRVERY_UNIT, selectDict.getText());
				intent.putExtra(USER_SELECTED_CODE, selectDict.getCode());
				Dict dictValue = (Dict) selectDict;
				String comCode = dictValue.getCode();
				intent.putExtra(DIRVERY_ORGANIZATION_ID, comCode);
				intent.putExtra(DIRVERY_ORGANIZATION_NAME, dictValue.getText());
			}
		}

		Bundle bundle = intent.getExtras();

		// Serializes every extra into one JSON object: the DeliveryMethod becomes a nested object
		// through fastjson, other values are stored as they are. This is the form initData reads
		// back.
		if (bundle != null) {
			Set<String> set = bundle.keySet();
			try {
				JSONObject jsonObject = new JSONObject();
				for (String key : set) {
					if (key.equals(DIRVERY_MENTHOD)) {
						JSONObject sonObject = (JSONObject) JSON.toJSON(bundle.get(key));
						jsonObject.put(key, sonObject);
					} else {
						jsonObject.put(key, bundle.get(key));
					}
				}
				String jsonString = jsonObject.toString();
				// Escaped double quotes inside string values become \' sequences; e.g. a name
				// typed as A"B serializes to "A\"B" and is stored as "A\'B". If serialization
				// throws, the result simply lacks "param".
				String replaceRe = jsonString.replace("\\\"", "\\'");
				intent.putExtra(EXTRA_PARAM, replaceRe);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The result is always RESULT_OK once this point is reached.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 验证输入格式的正确性
	 * 
	 * @return
	 */
	boolean validateInput() {
		// Checks the Express form in a fixed order of name, phone, postcode, address; the first
		// failure sets an error on that field, focuses it and returns false. SelfTake passes with
		// no checks, and any other code fails.
		String dname = delivery_name.getText().toString();
		String dphoneNo = delivery_phoneNo.getText().toString();
		String dpostNo = delivery_postNo.getText().toString();
		String dextraAddressInfo = delivery_extraAddressInfo.getText().toString();

		Dict dict = (Dict) sp_deliveryMethod.getSelectedItem();
		if (SELF.equals(dict.getDesc())) {

		} else if (EXPRESS.equals(dict.getDesc())) {
			if ("".equals(dname) || dname == null) {
				delivery_name.setError("请输入收件人姓名");
				delivery_name.requestFocus();
				return false;
			} else {
				// Name format is decided by CheckPageInputUtil.isPersonName.
				boolean b = CheckPageInputUtil.isPersonName(dname);
				if (!b) {
					delivery_name.setError("输入信息格式不正确");
					delivery_name.requestFocus();
					return false;
				} else if (dname.length() < 1) {
					delivery_name.setError("姓名不能少于一位");
					delivery_name.requestFocus();
					return false;
				}
			}

			if ("".equals(dphoneNo) || dphoneNo == null) {
				delivery_phoneNo.setError("请输入手机号码");
				delivery_phoneNo.requestFocus();
				return false;
			} else {
				boolean b = CheckPageInputUtil.isCellphone(dphoneNo);
				if (!b) {
					delivery_phoneNo.setError("手机号码格式有误");
					delivery_phoneNo.requestFocus();
					return false;
				}
			}
			if ("".equals(dpostNo) || dpostNo == null) {
				delivery_postNo.setError("请输入邮编");
				delivery_postNo.requestFocus();
				return false;
			} else {
				// Only the length is checked here: it must be exactly six characters, so "51000"
				// and "5100000" both fail.
				if (dpostNo.length() != 6) {
					delivery_postNo.setError("邮编长度不正确");
					delivery_postNo.requestFocus();
					return false;
				}

			}

			if ("".equals(dextraAddressInfo) || dextraAddressInfo == null) {
				delivery_extraAddressInfo.setError("请输入地址");
				delivery_extraAddressInfo.requestFocus();
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 获取配送方式OrganizationalUnit
	 */
	private void installDeliveryMethodAndOrganizationalUnit() {
		// Read now and captured as final, then the request is posted to the activity's handler
		// with a 100 ms delay.
		final String providerId = getIntent().getStringExtra(PROVIDERID);
		hander.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestDeliveryMethodAndOrganizationalUnit(providerId, zoneid);
			}
		}, 100);

	}

	/**
	 * 获取配送方式OrganizationalUnit
	 * 
	 * @param providerId
	 */
	protected void requestDeliveryMethodAndOrganizationalUnit(String providerId, String cityCode) {
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(org.json.JSONObject response) {
				try {
					if (response != null) {
						// A Code of 0 means success; otherwise the server's Text is shown in a
						// dialog. A null response shows a toast, and a JSON error is only printed.
						int code = response.getInt("Code");
						if (code == 0) {
							org.json.JSONObject bodyObj = response.getJSONObject("Body");
							// initData runs only when Body has PaymentofDairlyInfo, after the
							// method spinner has been filled synchronously above, so restored
							// selections can find their entries; pickup points arrive later
							// through the second request.
							if (bodyObj.has("PaymentofDairlyInfo")) {
								org.json.JSONObject obj = bodyObj.getJSONObject("PaymentofDairlyInfo");
								if (obj.has("result")) {
									org.json.JSONObject resultObj = obj.getJSONObject("result");
									// 请求到配送方式列表
									if (resultObj.has("deliveryMethodList")) {
										onParseDeliveryMethod(resultObj);
									}

									// 获取网点
									if (resultObj.has("organizationalUnitList")) {

										// The unit list in this response is not parsed here; its
										// presence only triggers a separate Locations request,
										// whose result fills the pickup spinner.
										requestProviderOrgData(providerId);
									}

								}
								initData();
							}
						} else {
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
				// Making the progress view visible also marks the screen busy for onClickEnsure.
				progress_loding.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				progress_loding.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure: " + content);
				// Failures are logged and passed to showErrorInfo.
				showErrorInfo(error, content);
			}
		};
		ProviderRequest.getInstance().Provider(this, handler, providerId, cityCode);
	}

	/**
	 * 获取网点
	 * 
	 * @param providerId
	 */
	private void requestProviderOrgData(String providerId) {
		// Without a provider id nothing is requested and the pickup spinner stays empty; jobId and
		// businessOffice are empty strings when absent from preferences.
		if (providerId != null) {
			try {
				SharedPreferences pre = getAEPSharedPreferences();
				String jobId = pre.getString("jobId", "");
				String businessOffice = pre.getString("businessOffice", "");
				AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

					@Override
					public void onSuccess(org.json.JSONObject response) {
						try {
							if (response != null) {
								int code = response.getInt("Code");
								if (code == 0) {

									// Success data is expected at Body.Result; a missing level
									// throws and is only printed.
									onSuccessRequestOrganizationalList(response.getJSONObject("Body").getJSONObject(
											"Result"));
								} else {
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
					public void onFinish() {
						super.onFinish();
						dismissWaitingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						// A waiting dialog covers the request; onFailure and onFinish both dismiss
						// it.
						showWaitingDialog("请求数据中......", null, "CalcSuccessRow");
					}

					@Override
					public void onFailure(Throwable error, String content) {
						dismissWaitingDialog();
					}
				};
				ProviderRequest.getInstance().Locations(this, handler, providerId, businessOffice, jobId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onSuccessRequestOrganizationalList(org.json.JSONObject response) {
		// "result" may be an array or a single object; a single object is wrapped in a one-element
		// array so both shapes share one parse path. A missing result does nothing.
		if (response != null) {
			// 数据请求成功
			Log.d("CalcSuccessRow", response.toString());
			JSONArray resultArray = null;
			try {

				if (response.has("result")) {
					if (response.get("result") instanceof JSONArray) {
						resultArray = response.getJSONArray("result");
					} else {
						// 单个对象包装成数组
						org.json.JSONObject obj = response.getJSONObject("result");
						resultArray = new JSONArray();
						resultArray.put(obj);
					}

				}

				if (resultArray != null) {
					parseIssuingNetworkPoint(resultArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发放网点
	 * 
	 * @param array
	 */
	private void parseIssuingNetworkPoint(JSONArray array) {

		// id, name and address are all required: getString throws on any missing key, and the
		// catch then drops the whole list so the spinner is not filled.
		List<OrganizationalUnit> organizationalUnitList = new ArrayList<OrganizationalUnit>();
		try {
			for (int i = 0; i < array.length(); i++) {
				OrganizationalUnit organizationalUnitItem = new OrganizationalUnit();
				org.json.JSONObject jsonObj = array.getJSONObject(i);

				organizationalUnitItem.setComCode(jsonObj.getString("id"));
				organizationalUnitItem.setName(jsonObj.getString("name"));
				organizationalUnitItem.setAddress(jsonObj.getString("address"));
				organizationalUnitList.add(organizationalUnitItem);
			}
			OnInstallWayOfDelivert(organizationalUnitList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析返回的配送方式列表
	 * 
	 * @param resultObj
	 */
	protected void onParseDeliveryMethod(org.json.JSONObject resultObj) {

		// Each field is copied only when present, so absent ones keep DeliveryMethod's defaults;
		// the JSON key formDelivery feeds setFromDelivery. A JSON error drops the whole list and
		// leaves the spinner unset.
		List<DeliveryMethod> deliveryMethodList = new ArrayList<DeliveryMethod>();
		try {
			JSONArray deliveryMethodArray = resultObj.getJSONArray("deliveryMethodList");
			Log.d(TAG, "要解析的字符串为：" + deliveryMethodList.toString());
			for (int i = 0; i < deliveryMethodArray.length(); i++) {
				org.json.JSONObject deliveryMethodObj = (org.json.JSONObject) deliveryMethodArray.getJSONObject(i);
				DeliveryMethod deliveryMethod = new DeliveryMethod();

				if (deliveryMethodObj.has("name")) {
					String name = deliveryMethodObj.getString("name");
					deliveryMethod.setName(name);
				}
				if (deliveryMethodObj.has("code")) {
					String code = deliveryMethodObj.getString("code");
					deliveryMethod.setCode(code);
				}

				if (deliveryMethodObj.has("desc")) {
					String desc = deliveryMethodObj.getString("desc");
					deliveryMethod.setDesc(desc);
				}
				if (deliveryMethodObj.has("deliveryCost")) {
					String deliveryCost = deliveryMethodObj.getString("deliveryCost");
					deliveryMethod.setDeliveryCost(deliveryCost);
				}
				if (deliveryMethodObj.has("deliveryFreight")) {
					String deliveryFreight = deliveryMethodObj.getString("deliveryFreight");
					deliveryMethod.setDeliveryFreight(deliveryFreight);
				}

				if (deliveryMethodObj.has("formDelivery")) {
					String formDelivery = deliveryMethodObj.getString("formDelivery");
					deliveryMethod.setFromDelivery(formDelivery);
				}

				deliveryMethodList.add(deliveryMethod);
			}
			onInstallLinerDairyInfo(deliveryMethodList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析发放佣金的机构
	 * 
	 * @param resultObj
	 */
	protected void onParseOrganizationalUnit(org.json.JSONObject resultObj) {
		// Same pattern as the method parser but for pickup points, with every key optional,
		// including shortName, which OnInstallWayOfDelivert does not display.
		List<OrganizationalUnit> organizationalUnitList = new ArrayList<OrganizationalUnit>();
		try {

			JSONArray organizationalUnitArray = resultObj.getJSONArray("organizationalUnitList");
			for (int i = 0; i < organizationalUnitArray.length(); i++) {
				org.json.JSONObject organizationalUnitObj = (org.json.JSONObject) organizationalUnitArray
						.getJSONObject(i);
				OrganizationalUnit organizationalUnit = new OrganizationalUnit();

				if (organizationalUnitObj.has("address")) {
					String address = organizationalUnitObj.getString("address");
					organizationalUnit.setAddress(address);
				}
				if (organizationalUnitObj.has("id")) {
					String comCode = organizationalUnitObj.getString("id");
					organizationalUnit.setComCode(comCode);
				}
				if (organizationalUnitObj.has("name")) {
					String name = organizationalUnitObj.getString("name");
					organizationalUnit.setName(name);
				}
				if (organizationalUnitObj.has("shortName")) {
					String shortName = organizationalUnitObj.getString("shortName");
					organizationalUnit.setShortName(shortName);
				}

				organizationalUnitList.add(organizationalUnit);
			}
			OnInstallWayOfDelivert(organizationalUnitList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发放佣金的机构
	 * 
	 * @param organizationalUnitList
	 */
	public void OnInstallWayOfDelivert(final List<OrganizationalUnit> organizationalUnitList) {
		// Each unit becomes a Dict with text = name, desc = address, code = unit id, id = list
		// index. A null or empty list returns without touching the spinner.
		final List<Dict> dicts = new ArrayList<Dict>();
		if (organizationalUnitList != null && organizationalUnitList.size() > 0) {
			for (int i = 0; i < organizationalUnitList.size(); i++) {
				OrganizationalUnit organizationalUnit = organizationalUnitList.get(i);
				String name = organizationalUnit.getName();
				String address = organizationalUnit.getAddress();
				String comCode = organizationalUnit.getComCode();
				Dict dict = new Dict();
				dict.setId(i);
				dict.setText(name);
				dict.setDesc(address);
				dict.setCode(comCode);
				dicts.add(dict);
			}

			ArrayAdapter<Dict> adapter = new ArrayAdapter<Dict>(this, android.R.layout.simple_spinner_item, dicts);
			sp_delivery_address.setAdapter(adapter);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// USER_SELECTED_CODE from an earlier result wins; an absent or empty one falls back to
			// ISSUINGNETWORKPOINTID. E.g. extras {USER_SELECTED_CODE: "", issuingNetworkPointId:
			// "A7"} select the point whose code is "A7". If nothing matches, no point is
			// preselected and the address text is left as it was.
			issuingNetworkPointId = getIntent().getStringExtra(ISSUINGNETWORKPOINTID);
			initNetworkaddress = getIntent().getStringExtra(USER_SELECTED_CODE);
			if (initNetworkaddress == null || initNetworkaddress.length() == 0) {
				initNetworkaddress = issuingNetworkPointId;
			}
			for (int i = 0; i < dicts.size(); i++) {
				Dict dictItem = dicts.get(i);
				if (initNetworkaddress != null && initNetworkaddress.equals(dictItem.getCode())) {
					// An address of "" or "null" (the text org.json gives for a JSON null) falls
					// back to the point's name.
					if ("".equals(dictItem.getDesc()) || "null".equals(dictItem.getDesc())) {
						String name = dictItem.getText();
						tv_selfAddress.setText(name);
					} else {
						tv_selfAddress.setText(dictItem.getDesc());
					}
					sp_delivery_address.setSelection(i, true);
					break;
				}
			}
			sp_delivery_address.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					final Dict dict = (Dict) sp_delivery_address.getSelectedItem();
					// A point whose name contains the marker text after its first character, or
					// the already accepted point, is applied at once; any other choice asks for
					// confirmation first.
					if (dict.getText().indexOf("免运费") > 0 || dict.getCode().equals(initNetworkaddress)) {
						updateDeliveryAddress(dict);
					} else {
						alertDialog(dict, dicts);
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}

	/**
	 * 弹出对话框提示用户选择配送方式
	 */

	public void alertDialog(final Dict dict, final List<Dict> dicts) {

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("温馨提示");
		dlg.setMessage(getResources().getString(R.string.dirveryInfo_select));

		dlg.setPositiveButton("取消修改", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Moves the spinner back to the accepted point; if that selection fires the
				// listener again, its code equals initNetworkaddress so no new dialog appears. If
				// the accepted code is not in the list, the new selection stays.
				if (dict != null) {

					for (int i = 0; i < dicts.size(); i++) {
						Dict dictItem = dicts.get(i);
						if (dictItem.getCode().equals(initNetworkaddress)) {

							sp_delivery_address.setSelection(i, true);
							return;
						}
					}
				}

			}
		});

		dlg.setNegativeButton("确定修改", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming applies the address and makes this point the new baseline, so
				// choosing it again later skips the dialog.
				updateDeliveryAddress(dict);
				initNetworkaddress = dict.getCode();
			}
		});
		dlg.show();
	}

	public void updateDeliveryAddress(Dict dict) {
		// String.valueOf turns a null description into "null", so null and empty both show the
		// placeholder message; the Dict is also stored as the spinner's tag.
		String address = String.valueOf(dict.getDesc());
		if ("null".equals(address) || "".equals(address)) {
			tv_selfAddress.setText("取单网点没有对应的配送地址");
		} else {
			tv_selfAddress.setText(address);
		}
		sp_delivery_address.setTag(dict);

	}

	/**
	 * 安装交数佣金方式Linerdairy
	 * 
	 * @param deliveryMethodList
	 */
	public void onInstallLinerDairyInfo(List<DeliveryMethod> deliveryMethodList) {
		// Only codes Express and SelfTake enter the map, and a repeated code overwrites the
		// earlier entry. Each Dict gets text = name and desc = code, which setSpinerSelected,
		// validateInput and onClickEnsure compare against.
		mapDeliveryMethod = new HashMap<String, DeliveryMethod>();

		final List<Dict> dicts = new ArrayList<Dict>();
		for (int i = 0; i < deliveryMethodList.size(); i++) {
			DeliveryMethod deliveryMethod = deliveryMethodList.get(i);
			Dict dict = new Dict();
			dict.setId(i);
			dict.setText(deliveryMethod.getName());
			dict.setDesc(deliveryMethod.getCode());
			dicts.add(dict);

			String code = deliveryMethod.getCode();
			if (EXPRESS.equals(code)) {
				mapDeliveryMethod.put(EXPRESS, deliveryMethod);
			} else if (SELF.equals(code)) {
				mapDeliveryMethod.put(SELF, deliveryMethod);
			}
		}
		ArrayAdapter<Dict> adapter = new ArrayAdapter<Dict>(this, android.R.layout.simple_spinner_item, dicts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_deliveryMethod.setAdapter(adapter);
		sp_deliveryMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Dict dict = (Dict) sp_deliveryMethod.getSelectedItem();
				// Selecting any other code leaves mDeliveryMethod and both panels as they were.
				if (EXPRESS.equals(dict.getDesc())) {
					mDeliveryMethod = mapDeliveryMethod.get(EXPRESS);
					myself.setVisibility(View.GONE);
					express.setVisibility(View.VISIBLE);
				} else if (SELF.equals(dict.getDesc())) {
					mDeliveryMethod = mapDeliveryMethod.get(SELF);
					myself.setVisibility(View.VISIBLE);
					express.setVisibility(View.GONE);
				}
				String desc = mDeliveryMethod != null ? mDeliveryMethod.getDesc() : null;

				// An empty or missing description leaves the previous text in place; otherwise it
				// is rendered as HTML.
				if (desc != null && desc.length() > 0) {
					tv_desc_show.setText(Html.fromHtml(desc));
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}
}
