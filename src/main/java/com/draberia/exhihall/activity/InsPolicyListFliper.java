/*
 * Drives a paged insurance-policy search list inside a host BaseActivity. onCreate loads the eid
 * into mUuid and wires the search, date spinner and "more" controls; the first onDispalyed call
 * runs the initial search. The search button clears the offset and replaces the rows, while "more"
 * appends the next page from mOff. The progress view's visibility is the busy flag shared by every
 * entry point, set visible in onStart and hidden in onFinish. onCreate must run after the host has
 * set its content view and before any search, because all views are looked up in the host.
 */
package com.draberia.exhihall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsPolicyListFliper {
	public static final String TAG = InsPolicyListFliper.class.getName();
	/**
	 * Page size sent as "max" on every request.
	 */
	public static final int MAX = 10;
	private String mUuid;
	private String mOwnerName;
	private String mLicensePlate;
	private String mDateCreatedStart;
	/**
	 * Offset of the next page; reset to 0 by a new search and advanced by the number of entries
	 * each response brings.
	 */
	private int mOff = 0;
	/**
	 * Holds the type of the row most recently built or clicked; viewEnquiry reads it to pick the
	 * detail type.
	 */
	private String insureType;
	/**
	 * When true, the next successful response clears the list before adding rows; when false, rows
	 * are appended.
	 */
	private boolean mIsNew;

	private BaseActivity mContext;

	View mProgressQuoteList;

	public InsPolicyListFliper(BaseActivity context) {
		this.mContext = context;
	}

	public void onCreate() {
		Log.d(TAG, "onCreate");
		initData();
		initViews();
	}

	private void initViews() {
		final Activity activity = mContext;
		mProgressQuoteList = activity.findViewById(R.id.pb_quote_list_ins);
		mIsNew = false;

		Button btnSearch = (Button) activity.findViewById(R.id.btn_search_ins);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refuses a new search while one is running, so the filters and offset are not
				// changed under a request in flight.
				if (isSearchingInsPolicyList()) {
					showToast("正在努力查询中......");
					return;
				}
				mIsNew = true;
				EditText tvLicense = (EditText) activity.findViewById(R.id.edit_lisense_ins);
				mLicensePlate = tvLicense.getText().toString();
				// Empty text becomes null so searchInsPolicyList leaves the parameter out instead
				// of sending an empty filter.
				if (mLicensePlate.length() == 0) {
					mLicensePlate = null;
				}

				EditText tvOwner = (EditText) activity.findViewById(R.id.edit_onwer_ins);
				mOwnerName = tvOwner.getText().toString();
				if (mOwnerName.length() == 0) {
					mOwnerName = null;
				}
				mOff = 0;

				// Repeats the busy check just before sending.
				if (isSearchingInsPolicyList()) {
					showToast("正在努力查询中......");
				} else {
					searchInsPolicyList(mUuid, mOwnerName, mLicensePlate, mDateCreatedStart, MAX, mOff);
				}
			}
		});

		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_date_ins);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0, 1 and 2 map to three days, seven days and one month back; any other
				// position keeps the previous start date.
				if (position >= 0 && position <= 2) {
					mDateCreatedStart = getStartDate(position);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Button btn_searchMore = (Button) activity.findViewById(R.id.btn_search_more_ins);
		btn_searchMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSearchingInsPolicyList()) {
					showToast("正在努力查询中......");
				} else {
					// Keeps the filters of the last search and continues from mOff, so the new
					// rows are added below the existing ones.
					mIsNew = false;
					searchInsPolicyList(mUuid, mOwnerName, mLicensePlate, mDateCreatedStart, MAX, mOff);
				}
			}

		});

	}

	public void onDispalyed() {
		// Only the first call starts a search; later displays keep the rows already shown.
		if (!mIsInit) {
			mIsInit = true;
			searchInsPolicyList(mUuid, mOwnerName, mLicensePlate, mDateCreatedStart, MAX, mOff);
		}
	}

	public void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据选择的时间范围获取起始日期
	 * 
	 * @param pos
	 * @return
	 */
	public String getStartDate(int pos) {
		// Goes back from today by the span for pos and formats the result as yyyy-MM-dd; pos
		// outside 0 to 3 returns null. Calendar is lenient by default, so a day of the month that
		// goes below 1 rolls into the previous month: on the 2nd, pos 0 sets day -1, which gives
		// three days earlier in the previous month.
		Date today = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = null;
		if (pos == 0) {
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
			startDate = dateFormat.format(new Date(calendar.getTimeInMillis()));
		} else if (pos == 1) {
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
			startDate = dateFormat.format(new Date(calendar.getTimeInMillis()));
		} else if (pos == 2) {
			// In January this sets month -1, which the lenient Calendar turns into December of the
			// previous year.
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			startDate = dateFormat.format(new Date(calendar.getTimeInMillis()));
		} else if (pos == 3) {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
			startDate = dateFormat.format(new Date(calendar.getTimeInMillis()));
		}
		return startDate;
	}

	public boolean isSearchingInsPolicyList() {
		// Visible while a request runs, between the handler's onStart and onFinish.
		return mProgressQuoteList.getVisibility() == View.VISIBLE;
	}

	private void initData() {
		String eid = ZZBConfig.getInstance(mContext).get("eid");
		this.mUuid = eid;
	}

	private void searchInsPolicyList(String uuid, String ownerName, String licensePlate, String dateCreateStart, int max,
			int offset) {
		// The request carries an MSM_HEADER line naming the FHBX/INSPOLICY/Search command and an
		// MSM_PARAM line with the filters.
		RequestParams requestParams = RequestParamBuilder.getRequestParams();
		ParamLine header = new ParamLine("MSM_HEADER");
		header.putExtraParam("CmdType", "FHBX");
		header.putExtraParam("CmdModule", "INSPOLICY");
		header.putExtraParam("CmdId", "Search");
		header.putExtraParam("CmdVer", "1.0.0");
		header.putExtraParam("ToKen", "");
		requestParams.put(header.getKey(), header.getNameValuePairValue());

		ParamLine param = new ParamLine("MSM_PARAM");
		param.putExtraParam("uuid", uuid);

		Log.d(TAG, "uuid：" + uuid);
		// Null filters are left out of the request entirely.
		if (licensePlate != null) {
			param.putExtraParam("carLicense", licensePlate);
			Log.d(TAG, "licensePlate：" + licensePlate);
		}
		if (ownerName != null) {
			param.putExtraParam("ownerName", ownerName);
			Log.d(TAG, "ownerName：" + ownerName);
		}
		// The start date goes under "dateCreated", as MyInsPolicyActivity sends it.
		if (dateCreateStart != null) {
			param.putExtraParam("dateCreated", dateCreateStart);
			Log.d(TAG, "dateCreated：" + dateCreateStart);
		}
		// A value of -1 for max or offset leaves that paging parameter out.
		if (max != -1) {
			param.putExtraParam("max", max + "");
			Log.d(TAG, "max：" + max);
		}
		if (offset != -1) {
			param.putExtraParam("offset", offset + "");
			Log.d(TAG, "off：" + offset);
		}

		// Results come back newest first by creation date, so each further page holds older
		// policies.
		param.putExtraParam("sort", "dateCreated");
		param.putExtraParam("order", "desc");

		requestParams.put(param.getKey(), param.getNameValuePairValue());

		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.d(InsPolicyListFliper.TAG, response.toString());
				try {
					// Code 0 means success; any other code shows the server's Text message.
					if (response.getInt("Code") == 0) {
						JSONObject body = response.getJSONObject("Body");
						if (body.has("reponseData")) {
							JSONObject success = body.getJSONObject("reponseData");
							// The data sits under reponseData twice, Body.reponseData.reponseData.
							// mIsNew is read when the response arrives, not when the request was
							// sent.
							onSuccessResponse(success.getJSONObject("reponseData"), mIsNew);
						} else {
							InsPolicyListFliper.this.showToast("保单列表数据请求失败，请重新尝试！");
						}

					} else {
						InsPolicyListFliper.this.showToast(response.getString("Text"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					InsPolicyListFliper.this.showToast("保单列表数据请求失败，请重新尝试！");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Shows the content string from the failure as the toast text.
				InsPolicyListFliper.this.showToast(content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Hiding the progress view ends the busy state, letting the buttons start searches
				// again.
				if (mProgressQuoteList != null) {
					mProgressQuoteList.setVisibility(View.GONE);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (mProgressQuoteList != null) {
					mProgressQuoteList.setVisibility(View.VISIBLE);
				}
			}
		};
		// TAG is passed as the first argument to post.
		mContext.getAsyncHttpClient().post(TAG, mContext.getServerURL(), requestParams, handler);
	}

	private void onSuccessResponse(JSONObject reponseData, boolean isNew) {
		if (reponseData != null) {
			try {
				// A missing queryResult throws JSONException, which is caught below, so nothing
				// changes on screen.
				JSONObject response = reponseData.getJSONObject("queryResult");
				Activity activity = mContext;

				ViewGroup parent = (ViewGroup) activity.findViewById(R.id.l_quote_layout_ins);
				if (isNew) {
					// 清除所有的view
					parent.removeAllViews();
				}

				// For example, with max 10, offset 0 and insPolicyTotal 25, 0 + 10 < 25 shows
				// "more"; at offset 20, 30 is not below 25, so it is hidden. INVISIBLE still keeps
				// the button's space in the layout.
				if (response.has("max") && response.has("offset")) {
					int max = response.getInt("max");
					int off = Integer.parseInt(response.getString("offset"));
					int total = response.getInt("insPolicyTotal");
					Button btn_searchMore = (Button) activity.findViewById(R.id.btn_search_more_ins);
					if (off + max < total) {
						btn_searchMore.setVisibility(View.VISIBLE);
					} else {
						btn_searchMore.setVisibility(View.INVISIBLE);
					}
				}

				if (response.has("insPolicyInstance")) {
					JSONArray insPolicyInstanceArray;
					// A single policy can arrive as a plain object; it is wrapped in a one-element
					// array so the loop handles both forms.
					if (response.get("insPolicyInstance") instanceof JSONArray) {
						insPolicyInstanceArray = response.getJSONArray("insPolicyInstance");

					} else {
						insPolicyInstanceArray = new JSONArray();
						insPolicyInstanceArray.put(response.getJSONObject("insPolicyInstance"));
					}
					// mOff counts every received entry, including ones that produce no row, so the
					// next offset follows the server's count.
					mOff += insPolicyInstanceArray.length();
					for (int i = 0; i < insPolicyInstanceArray.length(); i++) {
						final JSONObject insPolicyInstance = insPolicyInstanceArray.getJSONObject(i);
						View insView = createViewByInsPolicy(insPolicyInstance);
						if (insView != null) {
							parent.addView(insView);
						}
					}
					parent.invalidate();
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * 解析保单节点, 生成保单列表行view
	 * 
	 * @param insPolicyIns
	 */
	private View createViewByInsPolicy(JSONObject insPolicyIns) {
		// Builds one list row from a policy node; returns null when the node is null, has no
		// bizTransactionId, or a read fails.
		if (insPolicyIns != null) {
			Activity activity = mContext;
			View quoteRow = activity.getLayoutInflater().inflate(R.layout.ins_policy_list_row, null);
			// CarInstance
			TextView tv_car = (TextView) quoteRow.findViewById(R.id.tv_car);
			StringBuffer carInfo = new StringBuffer();
			try {
				if (insPolicyIns.has("carInstance")) {
					JSONObject carInstance = insPolicyIns.getJSONObject("carInstance");
					String license = carInstance.getString("carLicense");
					// An empty licence or the literal text {} is shown as the not-registered
					// placeholder; the same rule applies to the owner name below.
					if (license.length() == 0 || license.equals("{}")) {
						license = "未上牌";
					}
					carInfo.append(license);
					carInfo.append("|");
					if (carInstance.has("ownerName")) {
						String ownerName = carInstance.getString("ownerName");
						if (ownerName.length() == 0 || ownerName.equals("{}")) {
							ownerName = "未登记";
						}
						carInfo.append(ownerName);

					}
				}
				tv_car.setText(carInfo.toString());

				// 创建时间
				TextView tv_last_updatetime = (TextView) quoteRow.findViewById(R.id.tv_last_updatetime);
				// Without dateCreated the row keeps the layout's default text.
				if (insPolicyIns.has("dateCreated")) {
					tv_last_updatetime.setText("更新:" + insPolicyIns.getString("dateCreated"));
				}

				// 保单号
				TextView tv_policy_no = (TextView) quoteRow.findViewById(R.id.tv_policy_no);
				// Only policies with a bizTransactionId become rows; for others the method falls
				// through to return null.
				if (insPolicyIns.has("bizTransactionId")) {
					final String bizTransactionId = insPolicyIns.getString("bizTransactionId");
					if (insPolicyIns.has("insureType")) {
						// Writes the shared field while the row is built, so after a page loads it
						// holds the type of the last such row read.
						insureType = insPolicyIns.getString("insureType");
						if (insureType.equals("02")) {
							tv_policy_no.setText("商业险保单号:" + bizTransactionId);
						} else if (insureType.equals("03")) {
							tv_policy_no.setText("交强险与车船税保单号:" + bizTransactionId);
						} else {
							tv_policy_no.setText("保单号:" + bizTransactionId);
						}
					} else {
						tv_policy_no.setText("保单号:" + bizTransactionId);
					}
					// 记住本行的险种，点击时使用
					final String rowInsureType = insPolicyIns.has("insureType") ? insureType : null;

					// view enquiry
					Button btn_view_detail = (Button) quoteRow.findViewById(R.id.btn_view_detail);

					// The row's own type is kept in rowInsureType, and a click copies it back into
					// the shared field before viewEnquiry reads it.
					btn_view_detail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clicks are ignored while a search is running.
							if (!isSearchingInsPolicyList()) {
								insureType = rowInsureType;
								viewEnquiry(bizTransactionId, mUuid);
							}

						}
					});

					return quoteRow;
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}

		return null;
	}

	private void viewEnquiry(final String bizId, final String uuid) {
		// With no known type, the user picks the policy kind in a dialog; with a known type, the
		// detail screen opens directly.
		if (this.insureType == null || this.insureType.length() == 0) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
			dlg.setTitle("选择查看的投保书");
			// -1 preselects nothing; choosing an item opens the detail screen at once, with "busi"
			// for the first and "traffic" for the second.
			dlg.setSingleChoiceItems(new String[] { "商业险", "交强险与车船税" }, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mContext, InsPolicyDetailActivity.class);
					if (which == 0) {
						intent.putExtra("type", "busi");

					} else if (which == 1) {
						intent.putExtra("type", "traffic");

					}
					intent.putExtra("bizTransactionId", bizId);
					intent.putExtra("uuid", uuid);
					mContext.startActivity(intent);

				}
			});
			dlg.setNeutralButton("取消", null);

			dlg.show();
		} else {
			Intent intent = new Intent(mContext, InsPolicyDetailActivity.class);
			// "02" maps to busi and "03" to traffic; any other non-empty type starts the detail
			// screen with no type extra.
			if (insureType.equals("02")) {
				intent.putExtra("type", "busi");

			} else if (insureType.equals("03")) {
				intent.putExtra("type", "traffic");

			}
			intent.putExtra("bizTransactionId", bizId);
			intent.putExtra("uuid", uuid);
			mContext.startActivity(intent);

		}
	}

	/**
	 * Set by the first onDispalyed call, so the initial search runs only once.
	 */
	boolean mIsInit = false;

}
