/*
 * Lists the user's insurance policies page by page from a server and turns each returned record
 * into a clickable row. On creation the activity reads the user id and an optional transaction id,
 * sets the start date one month back, and runs the first search. The search button replaces the
 * list with fresh results, while the load-more button appends the next page from the running
 * offset mOff. Progress-bar visibility doubles as the in-flight flag that blocks overlapping
 * searches. From a row, the user opens the policy detail screen or runs the image chain: unbind
 * old images, pick an album, bind it on the server, then record the binding locally.
 */
package com.draberia.exhihall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.imgmgr.activity.ImageMgrActivity;
import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.BindVOModel;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.request.ImageRquest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ICompForResult;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInsPolicyActivity extends BaseActivity {

	/**
	 * List container, looked up again on every successful response; rows are appended to it.
	 */
	private ViewGroup parent;
	/**
	 * Holds the queryResult object of the latest successful search.
	 */
	private JSONObject response;
	private String mUuid;
	private String mZoneId;
	private String mName;
	/**
	 * Page size sent as "max" on every search.
	 */
	public static final int MAX = 10;
	/**
	 * Number of records received since the last fresh search, sent as "offset" for the next page;
	 * reset to 0 when a new search starts.
	 */
	private int mOff = 0;
	/**
	 * Read when the response arrives, not when the request is sent: true clears the list before
	 * adding rows, false appends.
	 */
	private boolean mIsNew;
	
	private String mLicensePlate;
	private String mInsuredName;
	/**
	 * Start date filter as yyyy-MM-dd; initData sets it one month back and a returned search can
	 * overwrite it, possibly with null.
	 */
	private String mDateCreatedStart;
	private String mDateCreatedTo;
	
	/**
	 * Its visibility is the busy flag: shown in the request's onStart, hidden in onFinish.
	 */
	View mProgressQuoteList;
	SharedPreferences pre;
	private TextView tv_nodata_tip;
	String bizTransactionId;

	/**
	 * initData must run before initViews because initViews fires the first search, which uses
	 * mUuid, bizTransactionIdList and mDateCreatedStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quote_info_list_ui);
		initData();
		initViews();
	}

	/**
	 * 初始化数据：读取用户eid和业务流水号，并将默认查询起始日期设为一个月前
	 */
	private void initData(){
		SharedPreferences preferences = getAEPSharedPreferences();
		mUuid = preferences.getString("eid", "");
		setHeaderInfo(this);

		// Optional transaction id from the launching intent; when null or empty it is left out of
		// the request.
		bizTransactionIdList=getIntent().getStringExtra("bizTransactionId");
		Calendar c=Calendar.getInstance();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Calendar is lenient here, so in January the month becomes -1 and rolls back to December
		// of the previous year.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH)-1);
		mDateCreatedStart=sdf.format(new Date(c.getTimeInMillis()));
	}
	
	String bizTransactionIdList;
	
	private void initViews() {
		
		mProgressQuoteList = findViewById(R.id.pb_quote_list_ins);
		
		// Clear the name and plate filters and the offset so the first search uses only the user
		// id, the transaction id and the default start date.
		mIsNew =false;
		mLicensePlate = null;
		mInsuredName = null;
		mOff =0;
		tv_nodata_tip = (TextView) findViewById(R.id.search_result_nodata);

		// Must come after mProgressQuoteList and tv_nodata_tip are assigned, because the handler's
		// onStart touches both and does not null-check tv_nodata_tip.
		onDispalyed();
		
		Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MyInsPolicyActivity.this, QuoteListSearchActivity.class);
				intent.putExtra("from", "MyInsPolicyActivity");
				startForICompResult(intent, new ICompForResult() {
					
					// On RESULT_OK all four filters are replaced with the search screen's values,
					// so an absent extra clears that filter.
					public void onResult(int resultCode, Intent data) {
						if (resultCode == RESULT_OK){
							mInsuredName = data.getStringExtra("insuredPerson");
							mLicensePlate = data.getStringExtra("mLicensePlate");
							mDateCreatedStart = data.getStringExtra("searchDate");
							mDateCreatedTo = data.getStringExtra("dateCreatedTo");
							// A fresh search clears the list and restarts paging from offset 0.
							mIsNew = true;
							mOff = 0;
							// A toast is shown instead of a second request while one is still in
							// flight.
							if (isSearchingInsPolicyList()){
								MyInsPolicyActivity.this.showToast("正在努力查询中......");
							}else{
								searchInsPolicyList(mUuid, bizTransactionIdList,mInsuredName, mLicensePlate, mDateCreatedStart,mDateCreatedTo,MAX, mOff);
							}
						}
					}
				});
			}
		});
		
		Button btn_searchMore = (Button) findViewById(R.id.btn_search_more_ins);
		btn_searchMore.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if (isSearchingInsPolicyList()){
					MyInsPolicyActivity.this.showToast("正在努力查询中......");
				}else{
					// Load-more keeps the current filters and sends mOff, so the next page starts
					// right after the rows already received.
					mIsNew = false;
					searchInsPolicyList(mUuid, bizTransactionIdList,mInsuredName, mLicensePlate, mDateCreatedStart,mDateCreatedTo,MAX, mOff);
				}
			}
		});
		
	}
	
	/**
	 * Read from preferences on first call and cached for the activity's lifetime; an empty string
	 * is cached when the key is absent.
	 */
	public String getZoneId(){
		if (mZoneId == null) {
			SharedPreferences preferences = getAEPSharedPreferences();
			mZoneId = preferences.getString("zone_id", "");
		}
		return mZoneId;
	}
	

	public String getName(){
		if (mName == null) {
			SharedPreferences preferences = getAEPSharedPreferences();
			mName = preferences.getString("full_name", "");
		}
		return mName;
	}

	/**
	 * 按条件分页查询用户名下的保单
	 * @param uuid
	 * @param bizTransactionIdList
	 * @param insuredName
	 * @param licensePlate
	 * @param dateCreatedStart
	 * @param dateCreatedTo
	 * @param max
	 * @param offset
	 */
	private void searchInsPolicyList(String uuid,String bizTransactionIdList,String insuredName,String licensePlate,String dateCreatedStart,String dateCreatedTo,int max,int offset){
		RequestParams requestParams = RequestParamBuilder.getRequestParams();
		// Header block naming the command; the token is sent empty.
		ParamLine header = new ParamLine("MSM_HEADER");//头部区
		header.putExtraParam("CmdType", "FHBX");
		header.putExtraParam("CmdModule", "INSPOLICY");
		header.putExtraParam("CmdId", "Search");
		header.putExtraParam("CmdVer", "1.0.0");
		header.putExtraParam("ToKen", "");
		requestParams.put(header.getKey(), header.getNameValuePairValue());

		ParamLine param = new ParamLine("MSM_PARAM");//请求参数
		param.putExtraParam("uuid", uuid);Log.d("AEPActivity","uuid："+uuid);
		// Plate, transaction id and dates are sent only when non-empty, but insuredName is sent
		// for any non-null value, including an empty string.
		if(licensePlate!=null&&licensePlate.length()>0){
			param.putExtraParam("carLicense",licensePlate);Log.d("AEPActivity","licensePlate："+licensePlate);
		}
		if(bizTransactionIdList!=null&&bizTransactionIdList.length()>0){
			param.putExtraParam("bizTransactionId",bizTransactionIdList);Log.d("AEPActivity","bizTransactionId："+bizTransactionIdList);
		}
		if(insuredName!=null){
			param.putExtraParam("insuredName", insuredName);Log.d("AEPActivity","insuredName："+insuredName);
		}
		if(dateCreatedStart!=null&&dateCreatedStart.length()>0){
			param.putExtraParam("dateCreated", dateCreatedStart);Log.d("AEPActivity","@@##dateCreated"+dateCreatedStart);
		}
		if(!TextUtils.isEmpty(dateCreatedTo)){
			param.putExtraParam("dateCreatedTo", dateCreatedTo);Log.d("AEPActivity","@@##dateCreatedTo"+dateCreatedTo);
		}
		// -1 would omit the paging field; every call in this class passes MAX and mOff, so both
		// are always sent.
		if(max!=-1){
			param.putExtraParam("max", max+"");Log.d("AEPActivity","max："+max);
		}
		if(offset!=-1){
			param.putExtraParam("offset", offset+"");Log.d("AEPActivity","off："+offset);
		}
		// Results come newest first by creation date.
		param.putExtraParam("sort", "dateCreated");
		param.putExtraParam("order", "desc");

		requestParams.put(param.getKey(), param.getNameValuePairValue());
		Log.w("MyInsPolicy", "@@##key value:" + requestParams.getContentEncoding());

		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

			public void onSuccess(JSONObject response) {
				Log.d("AEPActivity",response.toString());
				try {
					// Code 0 means success; the page data sits two levels deep, at
					// Body.reponseData.reponseData. Any other code shows the server's Text, and a
					// parse error shows a generic toast.
					if (response.getInt("Code") == 0){
						JSONObject body = response.getJSONObject("Body");
						if (body.has("reponseData")) {
							JSONObject success=body.getJSONObject("reponseData");
							onSuccessResponse(success.getJSONObject("reponseData"), mIsNew);
						}else{
							MyInsPolicyActivity.this.showToast("保单列表数据请求失败，请重新尝试");
						}
					}else{
						MyInsPolicyActivity.this.showToast(response.getString("Text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyInsPolicyActivity.this.showToast("保单列表数据请求失败，请重新尝试！");
				}
			}

			public void onFailure(Throwable error, String content) {
				MyInsPolicyActivity.this.showToast(content);
			}
			// Hiding the progress view here clears the busy flag, whether the request succeeded or
			// failed.
			public void onFinish(){
				super.onFinish();
				if (mProgressQuoteList !=null)
					mProgressQuoteList.setVisibility(View.GONE);
			}
			public void onStart(){
				super.onStart();
				if (mProgressQuoteList !=null)
					mProgressQuoteList.setVisibility(View.VISIBLE);

				// The no-data tip is hidden while loading; onSuccessResponse shows it again if the
				// total is zero.
				if (tv_nodata_tip.getVisibility() == View.VISIBLE){
					tv_nodata_tip.setVisibility(View.GONE);
				}
			}
		};
		getAsyncHttpClient().post("AEPActivity", getServerURL(), requestParams, handler);
	}
	
	/**
	 * 成功请求到保单列表的回调
	 * @param reponseData
	 * @param isNew
	 */
	private void onSuccessResponse(JSONObject reponseData,boolean isNew){

		// A null argument leaves the list unchanged.
		if (reponseData != null)
			try {
				response = reponseData.getJSONObject("queryResult");
				parent = (ViewGroup) findViewById(R.id.l_quote_layout_ins);
				// The list is cleared before the paging and no-data updates, so an empty fresh
				// result shows no stale rows.
				if (isNew) {
					parent.removeAllViews();
				} 
				// insPolicyTotal is read without a has check; if it is missing, the JSONException
				// ends this method before any rows are added.
				if (response.has("max") && response.has("offset")) {
					int max = response.getInt("max");
					int off = Integer.parseInt(response.getString("offset"));
					int total = response.getInt("insPolicyTotal");

					if (total == 0) {
						parent.setVisibility(View.GONE);
						tv_nodata_tip.setVisibility(View.VISIBLE);
					}  else {
						tv_nodata_tip.setVisibility(View.GONE);
						parent.setVisibility(View.VISIBLE);
					} 
					Button btn_searchMore = (Button) findViewById(R.id.btn_search_more_ins);

					// Example: offset 0, max 10, total 25 shows the button; offset 20 gives 30,
					// which is not below 25, so it is hidden.
					if ((off + max) < total) {
						btn_searchMore.setVisibility(View.VISIBLE);
					} else {
						btn_searchMore.setVisibility(View.INVISIBLE);
					}
				}
				if (response.has("insPolicyInstance")) {
					JSONArray qPjArray;
					// The server may send one policy as a bare object instead of an array, so it
					// is wrapped in a one-element array.
					if (response.get("insPolicyInstance") instanceof JSONArray) {
						qPjArray = response.getJSONArray("insPolicyInstance");
					} else {
						qPjArray = new JSONArray();
						qPjArray.put(response.getJSONObject("insPolicyInstance"));
					}
					// The offset advances by the number of records received, so records that
					// produce no row still count toward the next page.
					mOff = mOff + qPjArray.length();
					for (int i = 0; i < qPjArray.length(); i++) {
						JSONObject QPj = qPjArray.getJSONObject(i);
						View view = createViewByInsPolicy(QPj);
						if (view != null) {
							parent.addView(view);
						}
					}
					parent.invalidate();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 根据服务端返回的保单数据生产保单信息视图
	 * @param insPolicyIns
	 * @return
	 */
	private View createViewByInsPolicy(JSONObject insPolicyIns){
		// A null record yields null, and the caller skips it.
		if (insPolicyIns != null) {
			LayoutInflater inflater = getLayoutInflater();
			// Inflated without a parent; onSuccessResponse attaches it with addView.
			View view = inflater.inflate(R.layout.quote_search_row_result, null);
			try {
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				if (insPolicyIns.has("insuredName")) {
					String insuredName = insPolicyIns.getString("insuredName");
					tv_name.setText("被保人：" + insuredName);
				}
				
				TextView tv_car = (TextView) view.findViewById(R.id.tv_plateNum);
				String license = "";
				if (insPolicyIns.has("carInstance")) {
					JSONObject carInstance = insPolicyIns.getJSONObject("carInstance");
					license = carInstance.getString("carLicense");

					
					// An empty licence or the literal string "{}" is shown as the unregistered
					// label.
					if(license.length()==0)
						license="未上牌";else
						if(license.equals("{}"))
							license="未上牌";
						
				}

				tv_car.setText("  车牌：" + license);

	
				ImageView image_logo = (ImageView) view.findViewById(R.id.image_logo);
				image_logo.setImageResource(R.drawable.msg_default);
				
				TextView tv_companyName = (TextView) view.findViewById(R.id.tv_companyName);
				tv_companyName.setText("保险公司");

				if (insPolicyIns.has("insCompanyId")) {
					image_logo.setImageResource(getImageId(insPolicyIns.getString("insCompanyId")));
					tv_companyName.setText(getCompanyName(insPolicyIns.getString("insCompanyId")));
				}

				// 显示保险日期段
				TextView tv_insure_date = (TextView)view.findViewById(R.id.tv_insure_date);

				// Dates are shown only when longer than ten characters, cut to their first ten;
				// the expiry part is appended only when the effect date was shown.
				if (insPolicyIns.has("effectDate") && insPolicyIns.get("effectDate").toString().length() > 10) {
					StringBuffer insureDate = new StringBuffer();
					insureDate.append(insPolicyIns.get("effectDate").toString().substring(0, 10));
					insureDate.append("零时");
					if (insPolicyIns.has("expiryDate") && insPolicyIns.get("expiryDate").toString().length() > 10) {
						insureDate.append(" 至 ");
						insureDate.append(insPolicyIns.get("expiryDate").toString().substring(0, 10));
						insureDate.append("二十四时");
					}
					tv_insure_date.setText(insureDate);
				} 

				final TextView tv_policy_no = (TextView) view.findViewById(R.id.tv_enquiry_id);
				final TextView tv_insure_type = (TextView) view.findViewById(R.id.tv_insure_type);
				final String bizTransactionId;
				
				if (insPolicyIns.has("policyCode")) {
					String policyCode = insPolicyIns.getString("policyCode");
					// The literal "{}" is skipped, leaving the layout's default text in place.
					if (!policyCode.equals("{}"))
						tv_policy_no.setText(policyCode);

				}

				// Without a transaction id nothing can be opened, so the whole row is dropped by
				// returning null.
				if (insPolicyIns.has("bizTransactionId")) {
					bizTransactionId = insPolicyIns.getString("bizTransactionId");
				} else {
					return null;
				}
				final String insureType;
				// Click handlers are attached only when insureType exists. Codes other than "02"
				// and "03" leave the type label unset but stay clickable; in viewEnquiry they
				// start the detail screen with no "type" extra.
				if (insPolicyIns.has("insureType")) {
					insureType = insPolicyIns.getString("insureType");
					if (insureType.equals("02")) {
						tv_insure_type.setText("商业险");
					} else if (insureType.equals("03")) {
						tv_insure_type.setText("交强险");
					}
					
					// The tag holds the same id the listeners capture; the long-click handler
					// prefers the tag when it is set.
					view.setTag(bizTransactionId);
					
					view.findViewById(R.id.l_quote_row).setOnLongClickListener(new View.OnLongClickListener(){
						public boolean onLongClick(View v) {

							String localInsureType = insureType;
							String id = bizTransactionId;
							if (v.getTag() != null){
								id = v.getTag().toString();
							}

							Log.d("View InsPolicy", id);
							showListDialog(id, mUuid, localInsureType); 		
							// Returning true consumes the long press, so the click listener does
							// not also fire.
							return true;
						}
					});
					view.findViewById(R.id.l_quote_row).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							viewEnquiry(bizTransactionId, mUuid,insureType);
						}
					});
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}

			return view;
		} else {
			return null;
		}
	}

	/**
	 * 显示更多功能的选择列表对话框
	 */
	private void showListDialog(final String bizTransactionId,final String uuid, final String insureType) {
		
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("更多功能");
		// Item order must match the switch below: 0 opens details, 1 starts the image upload
		// chain.
		String[] onMenuList = new String[2]; 
		onMenuList[0]="查看保单详情";
		onMenuList[1]="上传影像";

		DialogInterface.OnClickListener clickListener=new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:					
					viewEnquiry(bizTransactionId, uuid,insureType);
					
					break;
				case 1:
					searchImgByBizBind(bizTransactionId);
					break;
				}
			}
		};
		dialog.setItems(onMenuList, clickListener);
		dialog.create().show();
	}
	
	
	/**
	 * 确认是否上传影像，确认后先取消原有影像绑定
	 * @param bizId
	 */
	private void searchImgByBizBind(final String bizId) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("温馨提示");
		dlg.setMessage("是否确认上传影像？");

		// Only confirming proceeds; cancel just closes the dialog.
		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				unBindImage(bizId);
			}});

		dlg.setNegativeButton("取消", null);
		dlg.show();
	}

	/**
	 * 取消绑定影像
	 * @param bizTransactionId
	 */
	private void unBindImage(final String bizTransactionId) {

		// STATUS "0" moves on to picking an album, and any other status shows MESSAGE. A response
		// without these keys also moves on, through the catch block.
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.d("AEPActivity","onSuccess"+response.toString());
				try {
					// The waiting dialog from onStart is dismissed on both success and failure.
					dismissWaitingDialog();
					String isSuccess = response.getString("STATUS");
					String MESSAGE = response.getString("MESSAGE");
					if ("0".equals(isSuccess)) {
						imageAttach(bizTransactionId);
						
					} else {
						MyInsPolicyActivity.this.showToast(MESSAGE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					imageAttach(bizTransactionId);
				}

			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("AEPActivity","onFailure" + content);
				dismissWaitingDialog();
				showErrorInfo(error, content);
			}

			public void onStart(){
				super.onStart();

				Log.d("AEPActivity","onStart");
				showWaitingDialog("正在提交请求...", "正在提交请求...", null);
			}
		};
		// Uses the same "enquiry" business type that bizBindAlbum records later.
		ImageRquest.getImageRquest().unBindImage(this, handler, bizTransactionId, null,mUuid, "enquiry");
		
	}
 
	/**
	 * 打开影像管理页面，并进行照片上传
	 * @param bizTransactionId
	 */
	private void imageAttach(final String bizTransactionId){
		Intent intent = new Intent(this, ImageMgrActivity.class);
        intent.putExtra("State", 2);
        // On RESULT_OK the chosen album id comes back under the "AlbumdId" extra and is bound to
        // this transaction.
        startForICompResult(intent, new ICompForResult() {
			public void onResult(int result, Intent data) {
				if(result==RESULT_OK){
					String albumId=data.getStringExtra("AlbumdId");
					bizBindAlbum(mUuid, albumId, bizTransactionId);
				}
			}
		});
	}

	/**
	 * 将相册与业务单号绑定，成功后在本地记录绑定关系
	 * @param user
	 * @param albumId
	 * @param bizId
	 */
	private void bizBindAlbum(final String user,final String albumId,final String bizId) {

		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.d("AEPActivity","onSuccess"+response.toString());
				try {
					dismissWaitingDialog();
					String isSuccess = response.getString("STATUS");
					String MESSAGE = response.getString("MESSAGE");
					// Both "0" and "-2" count as bound and are recorded in the local album
					// database with type "enquiry"; the adapter is closed right after the insert.
					if ("0".equals(isSuccess) || "-2".equals(isSuccess)) {
						AlbumDBAdapter db = AlbumDBAdapter.getDBAdapterInstance(MyInsPolicyActivity.this);
						BindVOModel model = new BindVOModel();
						model.setAlbumId(albumId);
						model.setBizId(bizId);
						model.setBizType("enquiry");
						db.insertBindItem(model);
						db.close();
						MyInsPolicyActivity.this.showToast("关联影像成功！");
					} else {
						MyInsPolicyActivity.this.showToast(MESSAGE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.d("AEPActivity","onFailure" + content);
				dismissWaitingDialog();
				showErrorInfo(error, content);
			}

			public void onFinish(){
				super.onFinish();
				Log.d("AEPActivity","onFinish");
			}

			public void onStart(){
				super.onStart();
				Log.d("AEPActivity","onStart");
				showWaitingDialog("正在绑定相册...", "正在绑定相册...", null);
			}
		};
		String uuid;
		uuid=user;
		// The request is skipped with a toast when the album id is null or empty or the user is
		// null; the handler built above then goes unused.
		if (albumId == null || albumId.length() <=0 ||uuid == null)
			showToast("添加影像失败了");
		else {
			ImageRquest.getImageRquest().bindAlbumId(this, handler, bizId, albumId, uuid, "enquiry");
		}
	}

	private void viewEnquiry(final String bizId,final String uuid,final String insureType){

		// Without an insure type the user picks one: item 0 opens the commercial policy ("busi"),
		// item 1 the compulsory policy ("traffic").
		if (insureType == null || insureType.length() == 0){
			
			AlertDialog.Builder dlg= new AlertDialog.Builder(this);
			dlg.setTitle("选择查看的投保书");
			String [] items = new String[] {"商业险","交强险与车船税"};
			dlg.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MyInsPolicyActivity.this, InsPolicyDetailActivity.class);
					if (which == 0){
						intent.putExtra("type", "busi");
					}else if (which ==1){
						intent.putExtra("type", "traffic");
					}
					intent.putExtra("bizTransactionId", bizId);
					intent.putExtra("uuid", uuid);
					MyInsPolicyActivity.this.startActivity(intent);
				}
			});
			dlg.setNeutralButton("取消", null);
			dlg.show();
		}else{
			Intent intent = new Intent(MyInsPolicyActivity.this, InsPolicyDetailActivity.class);
			// "02" maps to "busi" and "03" to "traffic", the same codes createViewByInsPolicy
			// labels.
			if (insureType.equals("02")){
				intent.putExtra("type", "busi");
			}else if (insureType.equals("03")){
				intent.putExtra("type", "traffic");
			}
			intent.putExtra("bizTransactionId", bizId);
			intent.putExtra("uuid", uuid);
			startActivity(intent);
		}
	}
	
	/**
	 * Before the first request the progress view keeps its layout visibility, so the result
	 * depends on that initial state.
	 */
	public boolean isSearchingInsPolicyList(){
		return mProgressQuoteList.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Ensures the automatic first search runs only once, even if onDispalyed is called again.
	 */
	boolean mIsInit = false;
	public void onDispalyed(){
		if (!mIsInit){
			mIsInit = true;
			searchInsPolicyList(mUuid, bizTransactionIdList,mInsuredName, mLicensePlate, mDateCreatedStart,mDateCreatedTo, MAX, mOff);
		}
	}
	
	public void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Both lookups delegate to InsuranceLocalImageIcon using the server's insCompanyId.
	 */
	public Integer getImageId(String companyId){
		return InsuranceLocalImageIcon.getInsureceIconResId(companyId);
	}
	
	public String getCompanyName(String companyId){
		return InsuranceLocalImageIcon.getInsureceName(companyId);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
