/*
 * Shows the insurance companies a quote can be sent to, on a two-page ViewPager. One page holds
 * suppliers whose insureWay is "human" and the other holds "net" or "phone" ones, and the code
 * tracks which suppliers the user has picked. After the host activity is created, init builds both
 * pages and onDisplayed posts a provider search. The JSON reply is parsed into Insurance objects
 * that each hold a Supplier list, split per page, and inflated into rows by load. Checkbox, row
 * and supplier-dialog clicks all end in checkedChange, which updates mUserSelectedSuppList, the
 * selected-count labels and, on the customised platform, the outlet map providerOrgJSON. In
 * renewal mode a tap instead opens a session on the host activity, while other callers read
 * results through getRetSupplierIdList, getModeItemConstraint and getProviderOrgJSON.
 */
package com.draberia.aep.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.Authorition;
import com.altalix.zzb.ZZBConfig;
import com.altalix.zzb.ZZBPermission;
import com.draberia.aep.adapter.BussiOfficeAdapter;
import com.draberia.aep.bean.Insurance;
import com.draberia.aep.bean.Supplier;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.fast.RenewalsManageActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险列表fragment
 */
public class QuoteProviderBussiOfficeFragment extends QuoteBaseFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Used as the log tag and also as the first argument of the HTTP post in requestSupplierList.
	 */
	public final static String TAG = "QuoteProviderFragment";
	/**
	 * getSpecSupplist uses TYPE_SUPP_CHANNEL to keep suppliers with insureWay "human" (the page
	 * titled 传统业务) and TYPE_SUPP_DIRECT to keep "net" or "phone" suppliers (the page titled 渠道业务).
	 */
	private final static int TYPE_SUPP_CHANNEL = 1;
	private final static int TYPE_SUPP_DIRECT = 2;

	/**
	 * Root view set in onCreateView; init does nothing while it is null.
	 */
	View mParentView;
	View mNetBusiView;

	View mHumanBusiView;
	ViewPager mInsuraceViewPager;
	ImageView mDotImageView1;
	ImageView mDotImageView2;

	BaseActivity mInputActivity;

	LinearLayout mNetBusiList;
	LinearLayout mHumanBusiList;
	/**
	 * Set by setLastComCode; while true, onDisplayed rebuilds the rows from the cached response so
	 * the renewal badge moves to the new company.
	 */
	boolean mLastComIdChange = false;
	/**
	 * -1 means no limit; the selection cap in providerItemListener only applies when this is above
	 * zero, which onCreate sets from the permission data.
	 */
	private int providerCount = -1;
	/**
	 * Defaults to true and is overridden in onCreate; when true, checkedChange fetches issuing
	 * outlets and the selection cap is enforced.
	 */
	private boolean isFGPlatfrom = true;// 定制平台特殊处理标记.
	/**
	 * Needs mParentView and mInputActivity from onCreateView, so onActivityCreated calls it just
	 * before onDisplayed; marking the query finished lets the refresh buttons work before any
	 * request has run.
	 */
	public void init() {
		queryCompanyFinish = true;
		if (mParentView != null) {
			mInsuraceViewPager = (ViewPager) mParentView.findViewById(R.id.vp_insurace_viewPager);
			mInsuraceViewPager.setOnPageChangeListener(this);
			mDotImageView1 = (ImageView) mParentView.findViewById(R.id.img_provider_dot_1);
			mDotImageView2 = (ImageView) mParentView.findViewById(R.id.img_provider_dot_2);

			LayoutInflater inflater = mInputActivity.getLayoutInflater();
			try {
				// Both pages inflate the same layout; fields ending in 1 belong to the human page
				// and those ending in 2 to the net page, and the loading and count handlers touch
				// both.
				mHumanBusiView = inflater.inflate(R.layout.quote_input_provider_pager, null);
				Button refreshHuman = (Button) mHumanBusiView.findViewById(R.id.btn_inquire_insure_refresh);
				refreshHuman.setOnClickListener(refreshListener);
				mHumanBusiList = (LinearLayout) mHumanBusiView.findViewById(R.id.scroll_provider_list);
				progressView1=  mHumanBusiView.findViewById(R.id.pg_loading);
				mSelectComsCount1 = (TextView)  mHumanBusiView.findViewById(R.id.tv_select_count);
				
				mNetBusiView = inflater.inflate(R.layout.quote_input_provider_pager, null);
				mNetBusiList = (LinearLayout) mNetBusiView.findViewById(R.id.scroll_provider_list);
				progressView2=  mNetBusiView.findViewById(R.id.pg_loading);
				mSelectComsCount2 = (TextView) mNetBusiView.findViewById(R.id.tv_select_count);
				Button refreshNet = (Button) mNetBusiView.findViewById(R.id.btn_inquire_insure_refresh);
				refreshNet.setOnClickListener(refreshListener);
				((TextView) mNetBusiView.findViewById(R.id.tv_content_title)).setText("渠道业务");
				((TextView) mHumanBusiView.findViewById(R.id.tv_content_title)).setText("传统业务");
				// The array order fixes the page index (0 human, 1 net), which onPageSelected
				// mirrors with the two dot images.
				ProviderPagerAdapter adapter = new ProviderPagerAdapter(new View[] { mHumanBusiView, mNetBusiView });
				mInsuraceViewPager.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by both refresh buttons; queryCompanyFinish is false while a search is in flight, so
	 * a second tap shows a toast instead of posting a duplicate request.
	 */
	View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (queryCompanyFinish) {
				requestSupplierList(getZoneID());
			} else {
				mInputActivity.showToast("正在很努力的搜索中……");
			}
		}
	};
	
	/**
	 * Pages are a fixed array of prebuilt views, and the page object returned by instantiateItem
	 * is the view itself, which is why isViewFromObject compares by identity.
	 */
	public class ProviderPagerAdapter extends PagerAdapter {

		View[] mViews;

		public ProviderPagerAdapter(View[] views) {
			mViews = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Out-of-range positions are ignored here and make instantiateItem return null.
			if (mViews != null && position >= 0 && position < mViews.length) {
				((ViewPager) container).removeView(mViews[position]);
			}
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mViews != null ? mViews.length : 0;
		}

		@Override
		public Object instantiateItem(View view, int pos) {
			if (mViews != null && pos >= 0 && pos < mViews.length) {
				((ViewPager) view).addView(mViews[pos]);
				return mViews[pos];
			}
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "Fragment-->onCreateView");

		// The view is kept in mParentView for init and is only searched once onActivityCreated
		// runs.
		View view = inflater.inflate(R.layout.provider_fragment_ui, null);
		mParentView = view;
		// The host activity must be a BaseActivity; any other activity makes this cast throw.
		mInputActivity = (BaseActivity) getActivity();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Fragment-->onCreate");
	
		ZZBConfig config = ZZBConfig.getInstance();
		String fgplatfrom = config.getStringFromPrefercence("fgplatfrom");
		// A missing or empty preference keeps the default true; Boolean.parseBoolean gives true
		// only for "true" in any case, so a value such as "yes" turns the flag off.
		if (!TextUtils.isEmpty(fgplatfrom)) {
			try {
				this.isFGPlatfrom = Boolean.parseBoolean(fgplatfrom);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The supplier cap is taken from the "GYSSL" permission only when its functional count
		// status is 1; in every other case providerCount stays -1 and no cap applies.
		Authorition authorition = config.getAuthorition();
		if (authorition != null) {
			ZZBPermission zzbPermission = authorition.getPermission("GYSSL");
			if (zzbPermission != null) {
				int status = zzbPermission.getFunctional_count_status();
				if (status == 1) {
					//统计供应商计数.
					this.providerCount =  zzbPermission.getProviderCount();
					Log.w(TAG, "@@##providerCount:" + this.providerCount);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "Fragment-->onPause");

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "Fragment-->onStop");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "Fragment-->onAttach");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "Fragment-->onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "Fragment-->onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Fragment-->onDestroy");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "Fragment-->onActivityCreated");

		// init must come first because onDisplayed may fill the lists that init creates.
		init();
		onDisplayed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	String mLastComCode;

	/**
	 * Returns "" instead of null so show can call equals on it directly.
	 */
	public String getLastComCode() {
		return mLastComCode != null ? mLastComCode : "";
	}

	/**
	 * 设置续保保险ID
	 * 
	 * @param continueCode
	 */
	public void setLastComCode(String continueCode) {
		// Only records the change; the rows are redrawn the next time onDisplayed runs.
		mLastComIdChange = true;
		mLastComCode = continueCode;
	}

	String mZoneID;
	/**
	 * Whole parsed response; null or empty makes onDisplayed post a new search.
	 */
	ArrayList<Insurance> mAllSupplierList; // 所有的保险公公司列表，其中包含有人内容

	ArrayList<Insurance> mHumanSuppList; // 人工保险公公司列表

	ArrayList<Insurance> mNetSuppList; // 网销保险公公司列表

	/**
	 * Replaced by a new empty list on each successful load, so any earlier picks are dropped when
	 * the rows are rebuilt.
	 */
	ArrayList<Supplier> mUserSelectedSuppList; // 用户选中的保险公司

	public String getZoneID() {
		return mZoneID;
	}

	public void setZoneID(String mZoneID) {
		this.mZoneID = mZoneID;
	}
	
	/**
	 * Must be set before requestSupplierList and load run: it adds the isRenewal request flag,
	 * hides checkboxes, moves the click target to the row's left part and makes a tap open a
	 * renewal session.
	 */
	boolean isRenewals = false;
	boolean isForceQuoted = false;
	
	public boolean isForceQuoted() {
		return isForceQuoted;
	}

	public void setForceQuoted(boolean isForceQuoted) {
		this.isForceQuoted = isForceQuoted;
	}

	public boolean isRenewals() {
		return isRenewals;
	}

	public void setRenewals(boolean isRenewals) {
		this.isRenewals = isRenewals;
	}

	/**
	 * Three cases: no data yet posts a search; data present with a changed renewal code redraws
	 * from the cached responeData; otherwise the rows stay as they are.
	 */
	public void onDisplayed() {
		Log.d(TAG, "@@##onDisplayed");
		if (mAllSupplierList == null || mAllSupplierList.size() == 0) {
			requestSupplierList(getZoneID());
		} else if (mLastComIdChange) {
			onSuccessRequestSupplierList(responeData);
		}
	}

	private void displayList() {
		// Rows are appended, so both containers must already be empty;
		// onSuccessRequestSupplierList clears them first.
		load(mNetSuppList, mNetBusiList);
		load(mHumanSuppList, mHumanBusiList);
	}

	/**
	 * Each company gets a row and a divider; initActionStatus clears the old listener and state
	 * before setClickEvent attaches the checkbox listener, and show runs after that, so
	 * forced-quote checks made in show fire the listener just as a user tap would.
	 */
	private void load(ArrayList<Insurance> inss, LinearLayout root) {

		if (inss != null && inss.size() > 0) {
			for (Insurance ins : inss) {
				providerItem = LayoutInflater.from(mInputActivity).inflate(R.layout.insurancelist_item, null);
				 divider_line = LayoutInflater.from(mInputActivity).inflate(R.layout.divider_line, null);
				ViewHolder holder = new ViewHolder();
				holder.insurance = ins;
				initViewHolder(providerItem, holder);
				initActionStatus(holder);
				setClickEvent(ins, holder);
				holder.com_name.setText(ins.getName());
				holder.img.setImageResource(getImageId(ins.getId()));
				show(ins, holder);
				// In renewal mode only the left part reacts and also carries the holder as its
				// tag, because providerItemListener reads the holder from whichever view was
				// tapped.
				if (isRenewals()) {
					holder.linear_supplierLeft.setOnClickListener(providerItemListener);
					holder.linear_supplierLeft.setTag(holder);
				}else{
					providerItem.setOnClickListener(providerItemListener);
				}
				providerItem.setTag(holder);
				root.addView(providerItem);
				root.addView(divider_line);
			}

		}
	}
	
	/**
	 * Sets the renewal badge, then handles multi-supplier companies by attaching the picker dialog
	 * and counting suppliers with forceQuote "1" or "2". For example, forceQuote values
	 * ["0","2","0"] give forceCount 1 and index 1, so supplier 1 is preselected; ["1","2"] give
	 * forceCount 2 and nothing is preselected.
	 */
	private void show(Insurance ins, ViewHolder holder) {
		Log.i(TAG, "mLastComCode:" + mLastComCode);
		if (getLastComCode().equals(ins.getId())) {
			holder.renewal_view.setVisibility(View.VISIBLE);
		} else {
			holder.renewal_view.setVisibility(View.GONE);
		}
		if (ins.getSupplierList().size() > 1) {
			holder.provider_name.setVisibility(View.VISIBLE);
			ArrayList<Supplier> suppliers = ins.getSupplierList();
			setSpinnerData(holder, suppliers, ins);
			int forceCount = 0;
			Supplier tmpSupplier = null;
			int index = 0;// 默认
			for (int i = 0; i < suppliers.size(); i++) {
				Supplier supplier = suppliers.get(i);
				// parseSupplier defaults forceQuote to "", so parsed suppliers never hold null
				// here.
				if (supplier.getForceQuote().equals("1")
						|| supplier.getForceQuote().equals("2")) {
					forceCount++;
					tmpSupplier = supplier;
					index = i;
				}
			}
			// Only a single forced supplier is applied: its name is shown and its tag row filled,
			// and it is locked in as the choice.
			if (forceCount == 1) {// 只有一个强制报价
				holder.provider_name.setVisibility(View.VISIBLE);
				holder.provider_name.setClickable(false);
				if(tmpSupplier!=null&&tmpSupplier.getSupplierName()!=null&&tmpSupplier.getSupplierName().length()>0){
				// The literal text "null", which org.json's getString returns for a JSON null, is
				// not shown as a name.
				if(!tmpSupplier.getSupplierName().equals("null")){
					holder.com_name.setText(tmpSupplier.getSupplierName());
				}
				actionInfoShow(holder, tmpSupplier);// 填折扣信息
				}
				// checkedChange reads this stored index to know which supplier of the company is
				// chosen.
				holder.provider_name.setTag(index);
				
				checkedChange(holder,ins);
				actionInfoShow(holder, tmpSupplier);// 填折扣信息
			}
		} else if (ins.getSupplierList().size() == 1) {
			//该供应商下只返回一条供应商数据
			holder.provider_name.setVisibility(View.VISIBLE);
			// A single supplier needs no picker; its branch name replaces the company name when it
			// holds real text.
			Supplier supplier = ins.getSupplierList().get(0);
			if (supplier.getSupplierName() != null && supplier.getSupplierName().length() > 0&&(!supplier.getSupplierName().equals("null"))) {
				holder.com_name.setText(supplier.getSupplierName());
			}
			actionInfoShow(holder, supplier);// 填折扣信息
		}
	}

	TextView mSelectComsCount1;
	TextView mSelectComsCount2;

	/**
	 * 获取与newSupplier所属保险公司相同的已选供应商信息
	 * 
	 * @param newSupplier
	 * @return
	 */
	public Supplier getSameInsCom(Supplier newSupplier) {
		// Matches by the company id stored in each supplier, so at most one picked supplier per
		// company is expected and the first match is returned; the same company on both pages
		// shares this id.
		if (mUserSelectedSuppList != null && newSupplier != null) {
			String insuranceId = newSupplier.getInsuranceId();
			for (int i = 0; i < mUserSelectedSuppList.size(); i++) {
				Supplier supplier = mUserSelectedSuppList.get(i);
				if (supplier.getInsuranceId() != null && insuranceId.equals(supplier.getInsuranceId())) {
					return supplier;
				}
			}

		}
		return null;
	}

	/**
	 * 将选中的供应商加入已选列表
	 * 
	 * @param supplier
	 * @return
	 */
	public boolean addUserProvider(Supplier supplier) {
		// Adds without a duplicate check, because checkedChange removes any same-company entry
		// first; returns false in every case.
		if (mUserSelectedSuppList != null) {
			Log.d(TAG, "添加:" + supplier.getSupplierID() + "  " + supplier.getInsureWay());
			mUserSelectedSuppList.add(supplier);
			setSelectedComsCount(mUserSelectedSuppList.size());
		}
		return false;
	}

	/**
	 * 将选中的供应商移除
	 * 
	 * @param insuraceId
	 * @return
	 */
	public boolean removeUserProvier(String insuraceId) {
		// Removes the first picked supplier of that company, drops its outlet entry from
		// providerOrgJSON (keyed by supplier id) and refreshes the count; returns true only when
		// something was removed.
		if (mUserSelectedSuppList != null && insuraceId != null) {
			for (int i = 0; i < mUserSelectedSuppList.size(); i++) {
				Supplier supplier = mUserSelectedSuppList.get(i);
				if (supplier.getInsuranceId() != null && insuraceId.equals(supplier.getInsuranceId())) {
					mUserSelectedSuppList.remove(i);
					try {
						Log.w(TAG, "@@##provider json 0:" + providerOrgJSON.toString());
						providerOrgJSON.remove(supplier.getSupplierID());
						Log.w(TAG, "@@##provider json:" + providerOrgJSON.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					setSelectedComsCount(mUserSelectedSuppList.size());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * INVISIBLE keeps the labels' space in the layout while a search is loading.
	 */
	private void showSelectCountViews(boolean isVisiable) {
		if (isVisiable) {
			if (mSelectComsCount1 != null)
				mSelectComsCount1.setVisibility(View.VISIBLE);
			if (mSelectComsCount2 != null)
				mSelectComsCount2.setVisibility(View.VISIBLE);
		} else {
			if (mSelectComsCount1 != null)
				mSelectComsCount1.setVisibility(View.INVISIBLE);
			if (mSelectComsCount2 != null)
				mSelectComsCount2.setVisibility(View.INVISIBLE);
		}
	}

	private void setSelectedComsCount(int count) {
		// Html markup so the number shows in red; for example, count 3 renders as 已选择 3家 with the
		// 3 in red, on both pages.
		String text = "已选择 <font color=\"red\">" + count + "</font>家";
		if (mSelectComsCount1 != null) {
			mSelectComsCount1.setText(Html.fromHtml(text));
		}
		if (mSelectComsCount2 != null) {
			mSelectComsCount2.setText(Html.fromHtml(text));
		}
	}

	/**
	 * Builds a header line and a parameter line and posts them to the activity's server URL; jobId
	 * and businessOffice come from the activity's preferences and default to empty strings. The
	 * handler's onStart and onFinish toggle queryCompanyFinish, the spinners and the count labels
	 * around the call.
	 */
	public void requestSupplierList(String zoneId) {

		RequestParams request = RequestParamBuilder.getRequestParams();
		ParamLine header = new ParamLine("MSM_HEADER");
		header.putExtraParam("CmdType", "FHBX");
		header.putExtraParam("CmdModule", "PROVIDER");
		header.putExtraParam("CmdId", "Search");
		header.putExtraParam("CmdVer", "100");
		header.putExtraParam("ToKen", "test");
		request.put(header.getKey(), header.getNameValuePairValue());

		SharedPreferences pre = mInputActivity.getAEPSharedPreferences();
		String jobId = pre.getString("jobId", "");
		String businessOffice = pre.getString("businessOffice", "");

		ParamLine param = new ParamLine("MSM_PARAM");
		param.putExtraParam("zone", zoneId);
		param.putExtraParam("channel", "2");
		param.putExtraParam("jobId", jobId);
		
		param.putExtraParam("comCode", businessOffice);
		// Sent only in renewal mode; otherwise the key is absent from the request.
		if(isRenewals()){
			param.putExtraParam("isRenewal", "true");
		}

		Log.i(TAG, param.getXMLValue());
		request.put(param.getKey(), param.getNameValuePairValue());
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject data) {
				super.onSuccess(data);
				try {
					if (data != null) {
						// Code is compared as the string "0"; any other code shows the server's
						// Text in a dialog, and a missing key throws a JSONException that is only
						// printed.
						if (data.getString("Code").equals("0")) {
							onSuccessRequestSupplierList(data);
						} else {
							mInputActivity.showDialog(data.getString("Text"));
						}
					} else {
						mInputActivity.showToast("请求数据失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				super.onStart();
				queryCompanyFinish = false;
				showSelectCountViews(false);
				if(progressView1!=null)progressView1.setVisibility(View.VISIBLE);
				if(progressView2!=null)progressView2.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Re-enables the refresh buttons and restores the count labels hidden in onStart.
				queryCompanyFinish = true;
				if(progressView1!=null)progressView1.setVisibility(View.GONE);
				if(progressView2!=null)progressView2.setVisibility(View.GONE);
				showSelectCountViews(true);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Hides the spinners and shows a timeout toast; queryCompanyFinish is set back to
				// true only in onFinish.
				if(progressView1!=null)progressView1.setVisibility(View.GONE);
				if(progressView2!=null)progressView2.setVisibility(View.GONE);
				mInputActivity.showToast("请求供应商信息超时，请尝试重新查询");
				Log.d(TAG, "onFailure: " + content);
			}
		};

		mInputActivity.getAsyncHttpClient().post(TAG, mInputActivity.getServerURL(), request, handler);

	}

	View progressView1;
	View progressView2;
	
	/**
	 * Caches the response first so onDisplayed can redraw without a new request. A non-empty parse
	 * clears both containers, resets the count and selection, and splits and displays the two
	 * lists; an empty parse sets mAllSupplierList to null so the next onDisplayed searches again.
	 */
	private void onSuccessRequestSupplierList(JSONObject data) {
		if (data != null) {
			responeData = data;
			mAllSupplierList = parseResponseToGYSList(data);
			if (mAllSupplierList != null && mAllSupplierList.size() > 0) {
				if (mNetBusiList != null) {
					mNetBusiList.removeAllViews();
				}
				if (mHumanBusiList != null) {
					mHumanBusiList.removeAllViews();
				}
				setSelectedComsCount(0);
				mUserSelectedSuppList = new ArrayList<Supplier>();
				mHumanSuppList = getSpecSupplist(mAllSupplierList, TYPE_SUPP_CHANNEL);

				sortCompanyByPromotionTagsNum(mHumanSuppList);
				// Outside renewal mode the force-quote ordering is applied after the promotion
				// ordering.
				if (!isRenewals()) {
					sortCompanyByForceQuote(mHumanSuppList);
				}

				mNetSuppList = getSpecSupplist(mAllSupplierList, TYPE_SUPP_DIRECT);

				sortCompanyByPromotionTagsNum(mNetSuppList);
				if (!isRenewals()) {
					sortCompanyByForceQuote(mNetSuppList);
				}

				displayList();
			} else {
				mAllSupplierList = null;
				mInputActivity.showToast("请求的列表数据为空");
			}
		}
	}

	JSONObject responeData;// 记录上一次查询供应商列表响应数据

	/**
	 * 根据类型获取特定的供应商
	 * 
	 * @return
	 */
	public ArrayList<Insurance> getSpecSupplist(ArrayList<Insurance> allList, int type) {

		ArrayList<Insurance> list = new ArrayList<Insurance>();
		if (allList != null) {
			for (int i = 0; i < allList.size(); i++) {
				Insurance ins = allList.get(i);

				Insurance tempInsurace = null;
				if (ins.getSupplierList() != null) {
					for (int m = 0; m < ins.getSupplierList().size(); m++) {
						Supplier supplier = ins.getSupplierList().get(m);

						if (TYPE_SUPP_DIRECT == type) {
							if ("net".equals(supplier.getInsureWay()) || "phone".equals(supplier.getInsureWay())) {
								// The copy is created lazily, on the first matching supplier, so
								// companies without a match add nothing to the list.
								if (tempInsurace == null) {
									tempInsurace = new Insurance();
									tempInsurace.setId(ins.getId());
									tempInsurace.setName(ins.getName());
								}
								tempInsurace.getSupplierList().add(supplier);
							}
						} else if (TYPE_SUPP_CHANNEL == type) {
							if ("human".equals(supplier.getInsureWay())) {
								if (tempInsurace == null) {
									tempInsurace = new Insurance();
									tempInsurace.setId(ins.getId());
									tempInsurace.setName(ins.getName());
								}
								tempInsurace.getSupplierList().add(supplier);
							}
						}

					}
					if (tempInsurace != null) {
						list.add(tempInsurace);
					}
				}
			}
		}
		return list;
	}

	private void sortCompanyByPromotionTagsNum(ArrayList<Insurance> insurance) {
	}

	private void sortCompanyByForceQuote(ArrayList<Insurance> insurance) {
	}

	boolean queryCompanyFinish;

	/**
	 * Reads Body.Provider.result, where each element has name, id and a providers array. A missing
	 * or null result gives an empty list; a JSONException stops parsing but still returns the
	 * companies completed before it.
	 */
	protected ArrayList<Insurance> parseResponseToGYSList(JSONObject responeData2) {

		ArrayList<Insurance> insuranceList = new ArrayList<Insurance>();
		try {
			org.json.JSONObject provoder = responeData2.getJSONObject("Body").getJSONObject("Provider");
			if (!provoder.isNull("result")) {
				org.json.JSONArray resultObj = provoder.getJSONArray("result");
				for (int i = 0; i < resultObj.length(); i++) {

					Insurance insurance = new Insurance();
					ArrayList<Supplier> supplierList = new ArrayList<Supplier>();
					org.json.JSONObject provoder1 = resultObj.getJSONObject(i);
					String name = provoder1.getString("name");
					String id = provoder1.getString("id");
					Log.d(TAG, "name:" + name);
					insurance.setId(id);
					insurance.setName(name);

					org.json.JSONArray providers = provoder1.getJSONArray("providers");
					for (int j = 0; j < providers.length(); j++) {
						Supplier supplier = parseSupplier(providers, j, id);
						supplierList.add(supplier);

					}
					// Only logs each supplier's tag count.
					for (int l = 0; l < supplierList.size(); l++) {
						Log.i("Tags", "tags" + supplierList.get(l).getTags().size());
					}
					insurance.setSupplierList(supplierList);
					insuranceList.add(insurance);
				}
			}

		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}

		return insuranceList;
	}

	/**
	 * insureWay, id, effectiveTime, productFeatures, productDescription and selfSelectLocation are
	 * read with getString, so a supplier missing any of them throws and ends parsing of the whole
	 * response in parseResponseToGYSList; promotion, itfModeItemConstraint, insBranchName and
	 * requiredInsConfig are optional.
	 */
	private Supplier parseSupplier(org.json.JSONArray array, int index, String id) throws org.json.JSONException {
		Supplier supplier = new Supplier();
		org.json.JSONObject pro = array.getJSONObject(index);
		String insureWay = pro.getString("insureWay");
		String supplierID = pro.getString("id");
		String effectiveTime = pro.getString("effectiveTime");
		String productFeatures = pro.getString("productFeatures");
		String productDescription = pro.getString("productDescription");
		String selfSelectLocation=pro.getString("selfSelectLocation");//是否显示对接网点
			
		ArrayList<Supplier.Tag> tags = new ArrayList<Supplier.Tag>();
		String forceQuote = "";
		// promotion is used only when it is an object; forceQuote stays "" without it.
		if (pro.has("promotion") && pro.get("promotion") instanceof org.json.JSONObject) {
			org.json.JSONObject promotion = pro.getJSONObject("promotion");
			if (promotion.has("forceQuote")) {
				forceQuote = promotion.getString("forceQuote");
			}

			if (promotion.has("tags")) {
				supplier.getTags().clear();
				org.json.JSONArray promotionArray = new org.json.JSONArray();
				// tags may arrive as one object or as an array; a single object is wrapped so the
				// loop below handles both the same way.
				Object o = promotion.get("tags");
				if (o instanceof org.json.JSONObject) {
					promotionArray.put(o);
				} else if (o instanceof org.json.JSONArray) {
					promotionArray = (org.json.JSONArray) o;
				}

				for (int prom = 0; prom < promotionArray.length(); prom++) {
					String tagName = promotionArray.getJSONObject(prom).getString("tagName");
					String tagDetail = promotionArray.getJSONObject(prom).getString("tagDetail");
					Supplier.Tag tag = new Supplier.Tag();
					tag.setTag(tagName);
					tag.setDetail(tagDetail);
					tags.add(tag);
				}
			}
		}
		
		// fastjson maps the constraint object onto ModeItemConstraint; a mapping failure is
		// printed and leaves the field unset.
		if(pro.has("itfModeItemConstraint") && pro.optJSONObject("itfModeItemConstraint")!=null){
			org.json.JSONObject itfModeItemConstraintObject = pro.optJSONObject("itfModeItemConstraint");
			try {
				Supplier.ModeItemConstraint modeItemConstraint = JSON.parseObject(itfModeItemConstraintObject.toString(), Supplier.ModeItemConstraint.class);
				supplier.itfModeItemConstraint = modeItemConstraint;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Only "true" in any case gives true; an empty value leaves the supplier's default.
		if(selfSelectLocation!=null && selfSelectLocation.length()>0 ){
			boolean isSelfSelectLocation=Boolean.parseBoolean(selfSelectLocation);
			supplier.setSelfSelectLocation(isSelfSelectLocation);
		}

		// The branch name becomes the supplier name, so suppliers without insBranchName get "",
		// which show and setSpinnerData then treat as no name.
		String insBranchName = "";
		if (pro.has("insBranchName")) {
			insBranchName = pro.getString("insBranchName");
		}
		
		if(pro.has("requiredInsConfig")){
			boolean requiredInsConfig = pro.getBoolean("requiredInsConfig");
			supplier.setRequiredInsConfig(requiredInsConfig);
		}
		
		supplier.setSupplierName(insBranchName);
		supplier.setSupplierID(supplierID);
		supplier.setInsureWay(insureWay);
		supplier.setProductFeatures(productFeatures);
		supplier.setProductDescription(productDescription);
		supplier.setQuoteEffectiveTime(effectiveTime);
		// Links the supplier to its company id, which getSameInsCom and removeUserProvier match
		// on.
		supplier.setInsuranceId(id);
		supplier.setTags(tags);
		supplier.setForceQuote(forceQuote);
		
		
		return supplier;
	}

	/**
	 * One holder per row, stored as the row's tag (and the left part's tag in renewal mode).
	 * providerId is filled by requestProviderOrgData and keys providerOrgJSON; times is only
	 * logged.
	 */
	public class ViewHolder {
		public View renewal_view;
		public CheckBox ck_supplier;
		public TextView provider_name;
		public TextView com_name;
		public ImageView img;
		public LinearLayout iv_action_show;
		public TextView tv_give;
		public TextView tv_quick;
		public TextView tv_favourable;
		ViewGroup ll_action_show;
		ViewGroup liner_supplierRight;
		int times;
		ViewGroup linear_supplierLeft;
		Insurance insurance;
		String providerId;
	}

	/**
	 * 根据确认的保险公司、供应商信息，返回已选择的保险公司、供应商ID列表
	 */
	public ArrayList<String> getRetSupplierIdList() {
		ArrayList<String> list = new ArrayList<String>();
		mModeItemConstraint = null;
		if (mUserSelectedSuppList != null && mUserSelectedSuppList != null && mUserSelectedSuppList.size() > 0) {
			for (int i = 0; i < mUserSelectedSuppList.size(); i++) {
				Supplier supplier = mUserSelectedSuppList.get(i);
				if (supplier != null && supplier.getSupplierID() != null) {
					if (supplier.getSupplierID().length() > 0)
						list.add(supplier.getSupplierID());
					
					if(mModeItemConstraint==null && supplier.itfModeItemConstraint!=null){
						this.mModeItemConstraint = JSON.parseObject(JSON.toJSONString(supplier.itfModeItemConstraint), Supplier.ModeItemConstraint.class);
					}else if(supplier.itfModeItemConstraint!=null){
						// 合并各供应商的险种限定
						Iterator<Supplier.ModeItemConstraint.ConstraintItem> iterator = supplier.itfModeItemConstraint.insure.iterator();
						while (iterator.hasNext()) {
							Supplier.ModeItemConstraint.ConstraintItem item = iterator.next();
							containsConstraint(this.mModeItemConstraint.insure, item);
						}
						
						iterator = supplier.itfModeItemConstraint.quote.iterator();
						while (iterator.hasNext()) {
							Supplier.ModeItemConstraint.ConstraintItem item = iterator.next();
							containsConstraint(this.mModeItemConstraint.quote, item);
						}
					}
				}
			}
		}
		return list;
	}
	
	Supplier.ModeItemConstraint mModeItemConstraint;//该供应商每险种限定
	
	public Supplier.ModeItemConstraint getModeItemConstraint() {
		return mModeItemConstraint;
	}
	
	//比较是否保险种已有数据,如果有则设置为必填 
	private boolean containsConstraint( List<Supplier.ModeItemConstraint.ConstraintItem> ModeItemConstraintItems, Supplier.ModeItemConstraint.ConstraintItem item) {
		String type = item.type;
		String input = item.input;
		String isRequired = item.isRequired;
		int size = ModeItemConstraintItems.size();
		boolean found = false;
		for (int i = 0; i < size; i++) {
			Supplier.ModeItemConstraint.ConstraintItem constraintItem = ModeItemConstraintItems.get(i);
			if(type.equals(constraintItem.type) && input.equals(constraintItem.input)){
				int required = Integer.parseInt(isRequired);
				int required2 = Integer.parseInt(constraintItem.isRequired);
				int result = required|required2;
				constraintItem.isRequired = "" + result;
				found = true;
			}
		}
		if (!found) {
			ModeItemConstraintItems.add(JSON.parseObject(JSON.toJSONString(item), Supplier.ModeItemConstraint.ConstraintItem.class));
		}
		return found;
	}

	/**
	 * Returns 1 as soon as any supplier of the first company has fewer tags than any supplier of
	 * the second, and 0 otherwise; it never returns a negative value.
	 */
	public class SortByInsurance implements Comparator<Insurance> {

		@Override
		public int compare(Insurance insu1, Insurance insu2) {
			for (int i = 0; i < insu1.getSupplierList().size(); i++) {
				for (int j = 0; j < insu2.getSupplierList().size(); j++) {
					if (insu1.getSupplierList().get(i).getTags().size() < insu2.getSupplierList().get(j).getTags().size())
						return 1;
				}
			}
			return 0;

		}
	}

	/**
	 * Returns 1 when s1 has more tags than s2 and 0 otherwise, never a negative value.
	 */
	class SortByTags implements Comparator<Supplier> {
		public int compare(Supplier s1, Supplier s2) {
			return s1.getTags().size() > s2.getTags().size() ? 1 : 0;
		}

	}

	public Integer getImageId(String companyId) {

		// Returns -1 when no activity is attached.
		return mInputActivity != null ? mInputActivity.getImageId(companyId) : Integer.valueOf(-1);
	}

	/**
	 * Reassigned for every row in load, so these hold only the most recent row and divider.
	 */
	View providerItem;
	View divider_line;
	/**
	 * In renewal mode the selection is cleared first, since only one renewal session is opened at
	 * a time. Outside renewal, on the customised platform with a positive cap, tapping an
	 * unchecked row is refused once the cap is reached; for example, with providerCount 3 and 3
	 * picked, only already-checked rows still respond.
	 */
	View.OnClickListener providerItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			if(isRenewals()){
				mUserSelectedSuppList.clear();
			}
			if (v != null) {
				if (v.getTag() != null) {

					final ViewHolder holder = (ViewHolder) v.getTag();
					
					// 定制平台限定供应商选择数
					if(!isRenewals() && !holder.ck_supplier.isChecked() && isFGPlatfrom && providerCount > 0 && mUserSelectedSuppList != null && mUserSelectedSuppList.size() >= providerCount){
						Toast.makeText(mInputActivity, "您最多只能选择" + providerCount + "家保险公司!", Toast.LENGTH_SHORT).show();
					}else if (holder.ck_supplier != null ) {
						// Multi-supplier companies open the supplier picker, whose choice runs
						// checkedChange; single-supplier companies go straight to checkedChange
						// with the checkbox state as it is.
						if(!isRenewals()){
							Insurance insurance = holder.insurance;
							holder.provider_name.setClickable(true);//能选择是否
							if (holder.provider_name.isClickable()) {
				
								if (insurance.getSupplierList().size() > 1) {
									holder.provider_name.performClick();
								}else{
									checkedChange(holder, insurance);
								}
							}else{
								checkedChange(holder, insurance);
							}
						}else{
							// Toggling the box fires the checkbox listener from setClickEvent,
							// which runs checkedChange.
							holder.ck_supplier.setChecked(holder.ck_supplier.isChecked() ? false : true);
						}
					}
				}
			}
			
		}
	};
	/**
	 * Maps supplier id to the chosen issuing outlet id; the outlet choice writes it,
	 * removeUserProvier deletes from it, and getProviderOrgJSON exposes it.
	 */
	JSONObject providerOrgJSON = new JSONObject();

	public void setClickEvent( final Insurance insurance, final ViewHolder viewHolder) {

		if (insurance != null && viewHolder != null) {
			viewHolder.ck_supplier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// actionInfoShow disables the right part for forceQuote "1", so those locked
					// boxes stop reacting here.
					if (viewHolder.liner_supplierRight.isEnabled()) {
						if (!isChecked) {
							viewHolder.provider_name.setClickable(true);
						}
						
						if(!isRenewals()){
							// Checking a multi-supplier company whose name is clickable opens the
							// picker instead of choosing at once; the picker's choice then runs
							// checkedChange.
							if ( isChecked && viewHolder.provider_name.isClickable()) {
								
								if (insurance.getSupplierList().size() > 1) {// 多条数据
									viewHolder.provider_name.performClick();
								} else {
									checkedChange(viewHolder, insurance);
								}
							} else {
								checkedChange(viewHolder, insurance);
							}
						}else{
							checkedChange(viewHolder, insurance);
						}
					}
				}
			});

		}
	}

	/**
	 * Pushes the checkbox state into the selection. When checked, the supplier is the only one or
	 * the index in provider_name's tag; a multi-supplier company with no valid index opens the
	 * picker in renewal mode and otherwise does nothing. When unchecked, the company's pick is
	 * removed and the labels are reset.
	 */
	public void checkedChange(ViewHolder viewHolder, Insurance insurance) {
		if (viewHolder.ck_supplier.isChecked()) {
			viewHolder.liner_supplierRight.setSelected(true);
			if(isFGPlatfrom){// 定制平台不按正常的处理.
				viewHolder.provider_name.setClickable(true);
			}
			if(isRenewals()){
				viewHolder.liner_supplierRight.setSelected(false);
			}
			Supplier supplier = null;
			int pos = -1;
			if (insurance.getSupplierList().size() == 1) {
				supplier = insurance.getSupplierList().get(0);
			} else if(insurance.getSupplierList().size() > 1){
				Object object = viewHolder.provider_name.getTag();
				if (object instanceof Integer) {
					pos = (Integer) object;
				}
				if(pos >= 0 && pos < insurance.getSupplierList().size()){
					supplier = insurance.getSupplierList().get(pos);
				}else if (isRenewals()) {
					viewHolder.provider_name.performClick();
					return;
				}
			}
			if(supplier != null){
				// The host must be a RenewalsManageActivity; unchecking the box afterwards runs
				// this method's unchecked path through the listener, so no renewal pick stays in
				// the list.
				if(isRenewals()){
					viewHolder.provider_name.setTag(null);
					((RenewalsManageActivity) getActivity()).onCreateSession(supplier.getSupplierID(),supplier.getRequiredInsConfig());
					viewHolder.ck_supplier.setChecked(false);
				}else{
					Supplier sameSupplier = getSameInsCom(supplier);
					
					if(supplier != null && sameSupplier != null){									
						// Re-picking on the same page replaces the old supplier. Because both
						// pages share company ids, picking a company's "human" supplier while its
						// "net" one is already picked has different insureWay values and is
						// refused.
						if(sameSupplier.getInsureWay().equals(supplier.getInsureWay())){
							removeUserProvier(sameSupplier.getInsuranceId());
							addUserProvider(supplier);
						}else{
							mInputActivity.showToast("保险公司不能重复选择！");
							viewHolder.ck_supplier.setChecked(false);
							viewHolder.liner_supplierRight.setSelected(false);
						}
					}else{
						if(!isRenewals()){// 非续保走此条件
							// The outlet request is asynchronous, so its reply arrives after
							// addUserProvider below has already added the supplier.
							if(isFGPlatfrom){
								//请求当前供应商对应的组织列表数据
								requestProviderOrgData(supplier.getSupplierID(),viewHolder);
							}
						}
						addUserProvider(supplier);
					}
				}
			}
		} else {
			viewHolder.liner_supplierRight.setSelected(false);
			viewHolder.provider_name.setText("");
			
			// Removal is by company id, matching how getSameInsCom finds the same company.
			removeUserProvier(insurance.getId());
			if (insurance.getSupplierList().size() > 1) {
				viewHolder.com_name.setText(insurance.getName());
			}
			
		}
	}


	/**
	 * Binds every view a row handler uses; tv_renewal is cast to TextView but kept in a plain View
	 * field.
	 */
	private void initViewHolder(View viewGroup, ViewHolder viewHolder) {
		viewHolder.img = (ImageView) viewGroup.findViewById(R.id.image_insuranceImage);
		viewHolder.ck_supplier = (CheckBox) viewGroup.findViewById(R.id.ck_supplier);
		viewHolder.provider_name = (TextView) viewGroup.findViewById(R.id.tv_provider_name);
		viewHolder.com_name = (TextView) viewGroup.findViewById(R.id.tv_coms_name);
		viewHolder.renewal_view = (TextView) viewGroup.findViewById(R.id.tv_renewal);
		viewHolder.iv_action_show = (LinearLayout) viewGroup.findViewById(R.id.iv_action_show);
		viewHolder.tv_give = (TextView) viewGroup.findViewById(R.id.tv_give);
		viewHolder.tv_quick = (TextView) viewGroup.findViewById(R.id.tv_quick);
		viewHolder.tv_favourable = (TextView) viewGroup.findViewById(R.id.tv_favourable);
		viewHolder.ll_action_show = (ViewGroup) viewGroup.findViewById(R.id.ll_action_show);
		viewHolder.liner_supplierRight = (ViewGroup) viewGroup.findViewById(R.id.liner_supplierRight);
		viewHolder.linear_supplierLeft = (ViewGroup) viewGroup.findViewById(R.id.liner_supplierLeft);
	}
	
	
	/**
	 * Builds a name list from the suppliers and makes provider_name open it as a dialog. Picking a
	 * name stores its position in the tag, shows that branch name, runs checkedChange and
	 * refreshes the tag rows. Cancelling or touching outside unchecks the box; an empty list makes
	 * the name unclickable.
	 */
	private void setSpinnerData(final ViewHolder viewHolder, final ArrayList<Supplier> list, final Insurance insurance) {
		if (list != null && list.size() > 0) {
			String[] array = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				array[i] = list.get(i).getSupplierName();
			}
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mInputActivity, android.R.layout.select_dialog_item, array);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			viewHolder.provider_name.setClickable(true);
			viewHolder.provider_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder ab = new AlertDialog.Builder(mInputActivity);
					ab.setAdapter(adapter, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int position) {
							viewHolder.provider_name.setTag(position);
							viewHolder.com_name.setText(list.get(position).getSupplierName());
							Log.d(TAG, "onItemSelected:  " + position + "    " + insurance.getName());
							Log.d(TAG, "onItemSelected:  " + position + "   viewHolder.times " + viewHolder.times);

							checkedChange(viewHolder, insurance);
							actionInfoShow(viewHolder, list.get(position));
						}
					});
					
					ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							viewHolder.ck_supplier.setChecked(false);
						}
					});
					// Skips showing the dialog while the activity is finishing.
					if (!mInputActivity.isFinishing()) {
						AlertDialog dialog =  ab.create();
						dialog.show();
					}
					
				}
				
			});
			viewHolder.provider_name.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
						viewHolder.ck_supplier.setChecked(false);
					}
					return false;
				}
			});
		}else {
			viewHolder.provider_name.setClickable(false);
			viewHolder.provider_name.setOnClickListener(null);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Page 0 is the human list and page 1 the net list, matching the order given to
	 * ProviderPagerAdapter.
	 */
	@Override
	public void onPageSelected(int pos) {
		if (mDotImageView1 != null && mDotImageView2 != null) {
			if (pos == 0) {
				mDotImageView1.setImageResource(R.drawable.dot_provider_selected);
				mDotImageView2.setImageResource(R.drawable.dot_provider_none);
			} else if (pos == 1) {
				mDotImageView1.setImageResource(R.drawable.dot_provider_none);
				mDotImageView2.setImageResource(R.drawable.dot_provider_selected);
			}
		}
	}

	// 根据供应商信息展示对应折扣
	private void actionInfoShow( final ViewHolder viewHolder, Supplier supplier) {
		viewHolder.tv_give.setVisibility(View.GONE);// （赠送）
		viewHolder.tv_quick.setVisibility(View.GONE);
		viewHolder.tv_favourable.setVisibility(View.GONE);
		viewHolder.iv_action_show.setVisibility(View.GONE);
		viewHolder.ll_action_show.removeAllViews();// 每次进来都清空现有参数。防止重复产生

		if(!isRenewals()){
			if (!supplier.getForceQuote().equals("0")) {
				if (supplier.getForceQuote().equals("1")) {// 是否强制报价 1：只有强制报价（不可取消 ），

					viewHolder.ck_supplier.setChecked(true);
					viewHolder.ck_supplier.setEnabled(false);
					viewHolder.liner_supplierRight.setEnabled(false);
				} else if (supplier.getForceQuote().equals("2")) {// 2：强制报价（可以取消 ），
					viewHolder.ck_supplier.setChecked(true);
					viewHolder.liner_supplierRight.setSelected(true);
				}
			}
		}

		// With tags present, the toggle button shows or hides the detail list, and its selected
		// state tracks which is showing.
		if (supplier.getTags() != null && supplier.getTags().size() > 0) {
			viewHolder.iv_action_show.setVisibility(View.VISIBLE);

			viewHolder.iv_action_show.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewHolder.ll_action_show.getVisibility() == View.VISIBLE) {
						viewHolder.ll_action_show.setVisibility(View.GONE);
						viewHolder.iv_action_show.setSelected(false);
					} else {
						viewHolder.ll_action_show.setVisibility(View.VISIBLE);
						viewHolder.iv_action_show.setSelected(true);
					}

				}
			});

			ArrayList<Supplier.Tag> tags = supplier.getTags();

			for (int i = 0; i < tags.size(); i++) {
				actionShow(viewHolder, tags.get(i).getDetail(), tags.get(i).getTag(), i);
			}
		}
	}

	// 初始化按钮状态
	private void initActionStatus(final ViewHolder viewHolder) {
		
		//续保处理
		if(isRenewals()){
			if(viewHolder.ck_supplier!=null){
				viewHolder.ck_supplier.setVisibility(View.GONE);
			}
		}
		
		// The old listener is cleared before the resets so that setChecked(false) cannot trigger a
		// stale checkedChange. The box is made non-clickable so taps go through the row handlers.
		viewHolder.ck_supplier.setOnCheckedChangeListener(null);
		viewHolder.ck_supplier.setClickable(false);
		viewHolder.ck_supplier.setChecked(false);
		viewHolder.ck_supplier.setEnabled(true);
		viewHolder.ck_supplier.setSelected(false);
		viewHolder.liner_supplierRight.setEnabled(true);
		viewHolder.liner_supplierRight.setSelected(false);
		viewHolder.tv_give.setVisibility(View.GONE);// （赠送）
		viewHolder.tv_quick.setVisibility(View.GONE);
		viewHolder.tv_favourable.setVisibility(View.GONE);
		viewHolder.iv_action_show.setVisibility(View.GONE);
		viewHolder.ll_action_show.removeAllViews();// 每次进来都清空现有参数。防止重复产生
		
		// Adds a 1-pixel divider at the top of the detail list.
		LinearLayout view = new LinearLayout(mInputActivity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.policedetail_divider);
		viewHolder.ll_action_show.addView(view);

	}

	// 每次加载加出相应控件
	private void actionShow(ViewHolder viewHolder, String tagDetail, String tagName, int index) {
		View action_view = LayoutInflater.from(mInputActivity).inflate(R.layout.layout_insureancelist_info_show, null);
		TextView tv_action_infomation = (TextView) action_view.findViewById(R.id.tv_action_infomation);
		TextView tv_give = (TextView) action_view.findViewById(R.id.tv_give);

		tv_action_infomation.setText(tagDetail);
		tv_give.setText(tagName);
		viewHolder.ll_action_show.addView(action_view);
		if (index == 0) {

			viewHolder.tv_give.setText(tagName);

			viewHolder.tv_give.setVisibility(View.VISIBLE);
		} else if (index == 1) {
			viewHolder.tv_quick.setText(tagName);
			viewHolder.tv_quick.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			viewHolder.tv_favourable.setText(tagName);
			viewHolder.tv_favourable.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * 请求供应商对应的出单网点列表
	 * @param providerId
	 */
	private void requestProviderOrgData(String providerId,ViewHolder viewHolder) {
		
		if (providerId != null) {
			try {
				viewHolder.providerId = providerId;
				SharedPreferences pre = mInputActivity.getAEPSharedPreferences();
				String jobId = pre.getString("jobId", "");
				String businessOffice = pre.getString("businessOffice", "");
				AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

					@Override
					public void onSuccess(JSONObject data) {
						super.onSuccess(data);
						try {
							mInputActivity.dismissWaitingDialog();

							if (data.getInt("Code") == 0) {
								onRequestProviderOrgData(data,viewHolder);

							} else {
								mInputActivity.showDialog(data.getString("Text"));

								viewHolder.ck_supplier.setChecked(false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mInputActivity.showToast("请求数据失败!");
							viewHolder.ck_supplier.setChecked(false);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						mInputActivity.showWaitingDialog("请求数据中......", null, "CalcSuccessRow");
					}

					@Override
					public void onFailure(Throwable error, String content) {
						mInputActivity.showToast(content);
						mInputActivity.dismissWaitingDialog();
						viewHolder.ck_supplier.setChecked(false);
					}
				};
				
				ProviderRequest.getInstance().Locations(mInputActivity, handler,providerId,businessOffice,jobId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads Body.Result and skips it when its errorCode is "404"; any parsing error is only
	 * printed.
	 */
	private void onRequestProviderOrgData(JSONObject data,ViewHolder viewHolder) {

		if (data != null) {
			try {
				JSONObject bodyObj = data.getJSONObject("Body");
				if (bodyObj.has("Result")) {
					JSONObject resultObj = bodyObj.getJSONObject("Result");
					if (!resultObj.has("errorCode") || !resultObj.getString("errorCode").equals("404")) {
						onSuccessRequestOrganizationalList(resultObj,viewHolder);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * result may be an array or a single object and is wrapped into an array if needed. More than
	 * one outlet opens the picker; exactly one is chosen automatically and the label locked; none
	 * leaves providerOrgJSON unchanged.
	 */
	private void onSuccessRequestOrganizationalList(JSONObject data,ViewHolder viewHolder) {
		if (data != null) {
			Log.d("CalcSuccessRow", data.toString());
			JSONArray resultArray = null;
			try {
				if (data.has("result")) {
					if (data.get("result") instanceof JSONArray) {
						resultArray = data.getJSONArray("result");
					} else {
						JSONObject obj = data.getJSONObject("result");
						resultArray = new JSONArray();
						resultArray.put(obj);
					}
				}
				if (resultArray != null) {
					if (resultArray.length() > 1) {
						showProviderOrgSelectedDlg(resultArray, 0,viewHolder);
					} else if (resultArray.length() == 1) {
						String name = resultArray.optJSONObject(0).optString("name");
						String id = resultArray.optJSONObject(0).optString("id");
						viewHolder.provider_name.setText(name);
						viewHolder.provider_name.setClickable(false);
						try {
							providerOrgJSON.put(viewHolder.providerId, id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the live object, so later picks and removals show through to callers holding it.
	 */
	public JSONObject getProviderOrgJSON() {
		return providerOrgJSON;
	}
	
	/**
	 * Index last chosen in the outlet dialog; one field is shared across all rows.
	 */
	private int mSelectedIndex;//默认第一项
	/**
	 * Each outlet needs name, id and address; a JSONException stops filling the arrays early.
	 * Choosing an outlet sets the label, locks it and stores the outlet id under the holder's
	 * providerId.
	 */
	private void showProviderOrgSelectedDlg(JSONArray array, int index,ViewHolder viewHolder) {
		if (array != null) {
			String[] items = new String[array.length()];
			String[] codes = new String[array.length()];
			List<BussiOfficeAdapter.BussiOfficeItem> BussiOfficeItems = null;
			try {
				BussiOfficeItems = new ArrayList<BussiOfficeAdapter.BussiOfficeItem>();
				for (int i = 0; i < array.length(); i++) {
					String name = array.getJSONObject(i).getString("name");
					String id = array.getJSONObject(i).getString("id");
					items[i] = name;
					codes[i] = id;
					
					String address = array.getJSONObject(i).getString("address");
					BussiOfficeAdapter.BussiOfficeItem item = new BussiOfficeAdapter.BussiOfficeItem();
					item.name = name;
					item.id = id;
					item.address = address;
					BussiOfficeItems.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (BussiOfficeItems == null) {
				Toast.makeText(getActivity(), "数据有误，请重试", Toast.LENGTH_SHORT).show();
			} else {
			
			final String[] orgIds = codes;
			final String[] orgNames = items;
			AlertDialog.Builder dlg = new AlertDialog.Builder(mInputActivity);
			// Not cancelable, so the back key does not dismiss the outlet list; the user has to
			// pick one.
			dlg.setCancelable(false);
			dlg.setTitle("选择出单网点");
			dlg.setAdapter(new BussiOfficeAdapter(getActivity(), BussiOfficeItems), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mSelectedIndex = which;
					
					Log.w(TAG, "@@##orgIds:" + viewHolder.providerId + "-" + orgIds[mSelectedIndex] + "-" + orgNames[mSelectedIndex]);
					viewHolder.provider_name.setText(orgNames[mSelectedIndex]);
					viewHolder.provider_name.setClickable(false);
					try {
						providerOrgJSON.put(viewHolder.providerId, orgIds[mSelectedIndex]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					viewHolder.ck_supplier.setChecked(false);
				}
			});
			dlg.show();
			}
		}
	}
}
