/*
 * Lists the signed-in user's insurance orders page by page and lets the user search them, open an
 * order's detail, cancel an unpaid order, or start paying it. onCreate shows either a guide image
 * or the list layout. Building the list reads user data from preferences and sets a default start
 * date one month back, then onDispalyed sends the first order Search request. Replies flow into
 * onSuccessOrderList, which adds one row per order built by createOrderItemView. The paging fields
 * mOff and mIsNew are shared between the two buttons and the reply handler, and the progress
 * view's visibility serves as the busy flag. Paying runs a chain of steps: the tryout check, then
 * checkPayEnable, then payChannelEngine, which picks mInsPayment and opens the order detail;
 * onNewIntent later hands an incoming intent to that payment object.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.FhRegion;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.PayChannelList;
import com.draberia.aep.bean.PaymentItem;
import com.draberia.aep.bean.SearchChannelParam;
import com.draberia.aep.db.RegionDBHelper;
import com.draberia.aep.request.CancelRequest;
import com.draberia.aep.util.CheckTryoutActionUtils;
import com.draberia.aep.util.PayChannelUtils;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ICompForResult;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;
import com.draberia.exhihall.payment.InsPayment;
import com.draberia.exhihall.payment.PayUtils;
import com.draberia.exhihall.payment.PaymentAlipay;
import com.draberia.exhihall.payment.PaymentBestPay;
import com.draberia.exhihall.payment.PaymentEcoNoCardPay;
import com.draberia.exhihall.payment.PaymentKuaiShua;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WaitingPaymentActivity extends BaseActivity {

	/**
	 * Payment status code for an unpaid order; it is also used as the order-status filter when the
	 * screen is opened from the unpaid-orders entry.
	 */
	public static final String ORDER_NTP = "NTP";
	/**
	 * Page size sent as "max" on every list request; onSuccessOrderList also uses it to decide
	 * whether the "more" button stays visible.
	 */
	public static final int MAX = 10;
	View mProgressView;
	/**
	 * Number of order rows loaded so far, sent as the "offset" of the next page; reset to 0 for a
	 * new search or a fresh layout.
	 */
	private int mOff = 0;
	private ViewGroup parent;
	private String paymentMethod;
	SharedPreferences pre;
	/**
	 * Holds the "orderList" object from the most recent list reply.
	 */
	private JSONObject reponseData;
	private String mStartDate;
	private TextView tv_nodata_tip;
	private String fromPageFlag;
	RegionDBHelper helper;
	/**
	 * Guards onDispalyed so the automatic first request runs once per layout; initPromptInfo
	 * clears it so the list reloads after the guide image is dismissed.
	 */
	boolean mIsInit = false;
	FhRegion provinceRegion;
	FhRegion cityRegion;
	private InsPayment mInsPayment;

	private String mOrderStatus;
	private String mUuid;
	private String mZoneId;
	private String mName;
	private boolean mIsNew;
	String mProviderId;
	String mUserType;
	String mDiscountPremium;
	String mPayPrice;
	
	/**
	 * When the "promp" preference is "1", the guide image is shown first and its click builds the
	 * list; any other value, including the empty default, builds the list at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		pre = getAEPSharedPreferences();
		String promp = pre.getString("promp", "");

		if (promp != null && promp.equals("1")) {
			initPromptInfo();
		} else {
			setContentView(R.layout.order_info_list_ui);
			initOrderInfo();
		}
	}

	/**
	 * Asks whether the new-version notes should be shown again; "不再提醒" stores "0" under "promp" so
	 * onCreate skips the guide next time, and both buttons then build the list layout.
	 */
	public void alertDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("温馨提示");
		dlg.setMessage("您希望下次还提醒新版本的修改内容吗？");
		dlg.setPositiveButton("不再提醒", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pre.edit().putString("promp", "0").commit();
				setContentView(R.layout.order_info_list_ui);
				initOrderInfo();
			}
		});
		dlg.setNegativeButton("再次提醒", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				setContentView(R.layout.order_info_list_ui);
				initOrderInfo();
			}
		});
		dlg.show();
		return;
	}

	/**
	 * Swaps in the guide-image layout; tapping the image replaces it with the list layout and
	 * calls initOrderInfo, which reloads the list because mIsInit was reset here.
	 */
	private void initPromptInfo() {

		mIsInit = false;
		setContentView(R.layout.order_info_prompt_image);
		View prompIv = findViewById(R.id.prompt_info);
		prompIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setContentView(R.layout.order_info_list_ui);
				initOrderInfo();
			}
		});

	}

	/**************************************** 初始化数据 *********************************************/

	private void initOrderInfo() {
		// initData must run before initViews, because initViews ends with onDispalyed, which sends
		// the first request using mUuid, fromPageFlag and mStartDate set here.
		initData();
		initViews();

	}

	/**
	 * 获取当前订单时间
	 * */
	private void initData() {
		// Shows "name (所属office)" in the header from the stored full name and office name, and
		// keeps the user id ("eid") that every list request sends as uuid.
		SharedPreferences pre = getAEPSharedPreferences();
		mUuid = pre.getString("eid", "");
		String address = pre.getString("businessOfficeName", "");
		String name = pre.getString("full_name", "");
		if (name != null && address != null) {
			TextView tv_name = ((TextView) findViewById(R.id.tv_name));
			tv_name.setText(name + " (所属" + address + ")");
		}

		// 获取首页-->未支付订单，传过来的状态为未支付，开始时间默认一个月以前
		Intent intent = getIntent();
		fromPageFlag = intent.getStringExtra("FromPage");
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Moves the calendar back one month for the default search start; in January the month
		// becomes -1 and the lenient Calendar rolls it into December of the previous year.
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
		mStartDate = dateFormat.format(new Date(calendar.getTimeInMillis()));
	}

	/**
	 * Reads zone_id from preferences on first call and caches it, so later preference changes are
	 * not seen by this instance.
	 */
	public String getZoneId() {
		if (mZoneId == null)
			mZoneId = getAEPSharedPreferences().getString("zone_id", "");
		return mZoneId;
	}

	public String getName() {
		if (mName == null)
			mName = getAEPSharedPreferences().getString("full_name", "");
		return mName;
	}

	/**
	 * Runs each time the list layout is set: it looks up the fresh views, resets paging, wires the
	 * search and more buttons, then triggers the first load through onDispalyed.
	 */
	private void initViews() {
		mIsNew = false;
		mOff = 0;
		mProgressView = findViewById(R.id.pb_quote_list_ins);
		tv_nodata_tip = (TextView) findViewById(R.id.search_result_nodata);

		Button btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A request is in flight while the progress view is visible, so a second request
				// is refused instead of being queued.
				if (isLoadingData()) {
					showToast("正在努力查询数据中...");
				} else {
					// Setting mIsNew and a zero offset before the search screen opens makes the
					// next reply replace the current rows instead of appending.
					mIsNew = true;
					mOff = 0;
					// 点击查询按钮进入查询页面，选择状态与日期，申明Intent，startForICompResult（Intent，Icomp）
					Intent intent = new Intent(WaitingPaymentActivity.this, OrderListSearchActivity.class);

					startForICompResult(intent, new ICompForResult() {

						@Override
						public void onResult(int resultCode, Intent data) {
							// -1 is Activity.RESULT_OK; on any other result nothing is requested
							// and the old rows stay.
							if (resultCode == -1) {
								mOrderStatus = data.getStringExtra("orderStatus");
								mStartDate = data.getStringExtra("searchDate");
								// 获取到订单状态与时间，调用查询订单函数进行查询
								Log.d("AEPActivity", "搜索的订单状态:" + mOrderStatus + ",时间：" + mStartDate);
								requestOrderList(mUuid, mOrderStatus, mStartDate, null, MAX, mOff);
							}
						}
					});
				}

			}
		});

		Button btn_searchMore = (Button) findViewById(R.id.btn_search_more_ins);
		btn_searchMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLoadingData()) {
					showToast("正在努力查询中......");
				} else {
					// Appends the next page: same filters, offset equal to the rows already
					// loaded.
					mIsNew = false;
					requestOrderList(mUuid, mOrderStatus, mStartDate, null, MAX, mOff);
				}
			}
		});

		onDispalyed();
	}

	/**
	 * True between the handler's onStart and onFinish, which show and hide the progress view.
	 */
	public boolean isLoadingData() {
		return mProgressView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds a Search command in two parts, an MSM_HEADER line naming the command and an MSM_PARAM
	 * line with filters; null filters and a max or off of -1 are left out. The reply handler
	 * passes Body.reponseData.orderList to onSuccessOrderList together with the current mIsNew
	 * value.
	 */
	public void requestOrderList(String uuid, String orderStatus, String startDate, String endDate, int max, int off) {
		RequestParams requestParams = RequestParamBuilder.getRequestParams();
		ParamLine paramLine = new ParamLine("MSM_HEADER");
		paramLine.putExtraParam("CmdType", "FHBX");
		paramLine.putExtraParam("CmdModule", "ORDER");
		paramLine.putExtraParam("CmdId", "Search");
		paramLine.putExtraParam("CmdVer", "1.0.0");
		paramLine.putExtraParam("ToKen", "");
		requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());
		paramLine = new ParamLine("MSM_PARAM");
		paramLine.putExtraParam("uuid", uuid);
		Log.d("AEPActivity", "uuid：" + uuid);
		if (orderStatus != null) {
			paramLine.putExtraParam("orderStatus", orderStatus);
			Log.d("AEPActivity", "orderStatus：" + orderStatus);
		}
		if (startDate != null) {
			paramLine.putExtraParam("startDate", startDate);
			Log.d("AEPActivity", "startDate：" + startDate);
		}
		if (startDate != null) {
			paramLine.putExtraParam("endDate", endDate);
			Log.d("AEPActivity", "endDate：" + endDate);
		}
		if (max != -1) {
			paramLine.putExtraParam("max", max + "");
			Log.d("AEPActivity", "max：" + max);
		}
		if (off != -1) {
			paramLine.putExtraParam("offset", off + "");
			Log.d("AEPActivity", "off：" + off);
		}
		requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.d("AEPActivity", response.toString());
				try {
					// A Code of 0 means success; any other code shows the server's Text message,
					// and a missing key ends in the generic failure toast.
					if (response.getInt("Code") == 0) {
						JSONObject body = response.getJSONObject("Body");
						if (body.has("reponseData")) {
							JSONObject ReponseData = body.getJSONObject("reponseData").getJSONObject("orderList");
							onSuccessOrderList(ReponseData, mIsNew);
						} else {
							showToast("数据请求失败，请重新尝试");
						}
					} else {
						showToast(response.getString("Text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("数据请求失败，请重新尝试！");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Hiding the progress view here re-enables the search and more buttons through
				// isLoadingData, whatever the outcome.
				mProgressView.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				super.onStart();
				mProgressView.setVisibility(View.VISIBLE);
				// Hides a previous "no data" tip while the new request runs; onSuccessOrderList
				// decides again whether to show it.
				if (tv_nodata_tip.getVisibility() == View.VISIBLE) {
					tv_nodata_tip.setVisibility(View.GONE);
				}
			}

		};

		getAsyncHttpClient().post("AEPActivity", getServerURL(), requestParams, handler);
	}

	/**
	 * Renders one page of orders. With isNew the container is cleared first; otherwise rows are
	 * appended. Any parse error is printed and the rows added up to that point remain.
	 */
	private void onSuccessOrderList(JSONObject reponse, boolean isNew) {
		reponseData = reponse;
		if (null != reponseData) {
			try {
				parent = (ViewGroup) findViewById(R.id.l_quote_layout_ins);
				if (isNew) {
					parent.removeAllViews();
				}

				int total = reponseData.getInt("totalOrderNum");
				Button btn_searchMore = (Button) findViewById(R.id.btn_search_more_ins);
				// Uses the offset before this page is counted. With total 25: page one checks
				// 0+10<25 (visible), page two 10+10<25 (visible), page three 20+10<25 is false, so
				// the button is hidden.
				if (mOff + MAX < total) {
					btn_searchMore.setVisibility(Button.VISIBLE);
				} else {
					btn_searchMore.setVisibility(Button.INVISIBLE);
				}

				if (total == 0) {
					parent.setVisibility(View.GONE);
					tv_nodata_tip.setVisibility(View.VISIBLE);
				} else {
					tv_nodata_tip.setVisibility(View.GONE);
					parent.setVisibility(View.VISIBLE);
				}

				if (reponseData.has("orderdetail")) {
					JSONArray orderInfoArray;
					// A single order comes as an object rather than an array, so it is wrapped in
					// a one-element array and both shapes go through the same loop.
					Object orderObject = reponseData.get("orderdetail");
					if (orderObject instanceof JSONArray) {
						orderInfoArray = reponseData.getJSONArray("orderdetail");
					} else {
						orderInfoArray = new JSONArray();
						orderInfoArray.put(reponseData.getJSONObject("orderdetail"));
					}

					// The offset grows by the rows actually received, not by MAX, so a short last
					// page sets it to the true count.
					mOff += orderInfoArray.length();
					JSONObject orderItemJSON;
					for (int i = 0; i < orderInfoArray.length(); i++) {
						orderItemJSON = orderInfoArray.getJSONObject(i);
						if (orderItemJSON.has("paymentInfoList")) {
							// paymentMethod is a field, so an order without paymentInfoList keeps
							// the method read for the previous order in the loop; getEnquiryDetail
							// also reads this field.
							paymentMethod = orderItemJSON.getJSONObject("paymentInfoList").getJSONObject("entry")
									.getJSONObject("paymentInfo").getJSONObject("paymentMethod").getString("code");
						}
						View insView = createOrderItemView(orderItemJSON, paymentMethod);
						if (insView != null) {
							parent.addView(insView);
						}
					}

					parent.invalidate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Inflates one order row and fills in its price, status text, remarks, company logo and name,
	 * premiums, insured name and plate. It wires click to the detail page, long-press to
	 * cancellation, and the pay button when the order is unpaid. On a parse error the partly
	 * filled row is still returned.
	 */
	private View createOrderItemView(final JSONObject orderJSON, String paymentMethod) {

		LayoutInflater factory = getLayoutInflater();
		View quoteRow = factory.inflate(R.layout.order_search_row_result, null);
		final Button btn_payment = (Button) quoteRow.findViewById(R.id.btn_payment);
		TextView tv_pay_method = (TextView) quoteRow.findViewById(R.id.tv_pay_method);
		if (orderJSON != null) {
			try {
				if (orderJSON.has("totalProductListPrice")) {
					TextView tv_cost = (TextView) quoteRow.findViewById(R.id.tv_cost);
					// mPayPrice is overwritten by each row built, which is why the pay button
					// reads the price from its own order again in allow().
					mPayPrice = orderJSON.getString("totalProductListPrice");
					tv_cost.setText("￥" + mPayPrice);
				}
				if (orderJSON.has("bizTransactionNo")) {
					final String orderId = orderJSON.getString("bizTransactionNo");
					// The transaction number is stored as the row's tag; removeCanceledOrder finds
					// the row to drop by comparing this tag.
					quoteRow.setTag(orderId);
					quoteRow.findViewById(R.id.l_quote_row).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							viewOrderDetail(orderId);
						}
					});
					quoteRow.findViewById(R.id.l_quote_row).setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							try {
								String paymentS = orderJSON.getJSONObject("paymentStatus").getString("code");
								String orderS = orderJSON.getJSONObject("orderStatus").getString("code");
								Log.d("AEPActivity", "支付状态：" + paymentS);
								Log.d("AEPActivity", "订单状态：" + orderS);
								// Paid ("PAI") or successful ("SCC") orders cannot be cancelled.
								// Cancelling is offered only when payment is "NTP" and the order
								// is not "FLR"; any other combination does nothing, but the long
								// press is still consumed by returning true.
								if ("PAI".equals(paymentS) || "SCC".equals(orderS)) {
									Toast.makeText(WaitingPaymentActivity.this, "订单已支付成功，无法取消", Toast.LENGTH_SHORT).show();
								} else if (ORDER_NTP.equals(paymentS) && !"FLR".equals(orderS)) {
									String uuid = ZZBConfig.getInstance().get("eid");
									String trim = "您确认要取消该订单吗？";
									showDialog(trim, uuid, orderId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					});
					// The pay controls appear only for an unpaid ("NTP") order whose order status
					// is not "FLR"; every other row hides both the button and the method label.
					if (!(ORDER_NTP.equals(orderJSON.getJSONObject("paymentStatus").getString("code")) && !orderJSON
							.getJSONObject("orderStatus").getString("code").equals("FLR"))) {
						tv_pay_method.setVisibility(View.GONE);
						btn_payment.setVisibility(View.GONE);
					} else {
						// These five method codes get an in-app pay button; any other method is
						// only shown as text. Of these five, getInsPayment has a payment class for
						// every code except PinganEpay.
						if ("Mobile99bill".equals(paymentMethod) || "MobileAlipay".equals(paymentMethod)
								|| "Payeco".equals(paymentMethod) || "Bestpay".equals(paymentMethod)
								|| "PinganEpay".equals(paymentMethod)) {
							btn_payment.setVisibility(View.VISIBLE);
							tv_pay_method.setVisibility(View.GONE);
							// The method code is kept on the button as its tag, and allow() reads
							// it from there as the channel code.
							btn_payment.setTag(paymentMethod);
							btn_payment.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 判断试用期
									CheckTryoutActionUtils.getTryOutAction(WaitingPaymentActivity.this, "pay",
											new CheckTryoutActionUtils.TryoutActionListener() {

												@Override
												public void forbid() {
													// 不允许操作
												}

												@Override
												public void allow() {
													try {
														mPayPrice = orderJSON.getString("totalProductListPrice");
													} catch (JSONException e) {
														e.printStackTrace();
													}
													SearchChannelParam param = new SearchChannelParam();
													param.setBizTransactionId(orderId);
													param.setChannelCode(btn_payment.getTag().toString());
													// Sub-type "2" and the order's list price go into
													// the channel query that checkPayEnable forwards to
													// payChannelEngine once the server allows payment.
													param.setSubType(2 + "");
													// 保单的列表价
													param.setDiscountPremium(mPayPrice);

													checkPayEnable(param);

												}
											});
								}
							});
						} else {
							tv_pay_method.setVisibility(View.VISIBLE);
							btn_payment.setVisibility(View.GONE);
							tv_pay_method.setText("支付方式：" + paymentMethod);
						}
						// 保单只要支付成功了就不走这
					}
				}

				TextView remark = (TextView) quoteRow.findViewById(R.id.tv_busiz_remark_value);
				// Joins whichever of the delivery, underwrite and payment remarks are present,
				// each with its label, and leaves the text empty when none are present.
				String remarkValue = "";
				if (orderJSON.has("deliveryRemark")) {
					remarkValue = "配送备注：" + orderJSON.getString("deliveryRemark") + ";  ";
				}
				if (orderJSON.has("underwriteRemark")) {
					remarkValue += "承保备注：" + orderJSON.getString("underwriteRemark") + ";  ";
				}
				if (orderJSON.has("paymentRemark")) {
					remarkValue += "支付备注：" + orderJSON.getString("paymentRemark");
				}
				remark.setText(remarkValue);

				// The label comes from the payment status code. For "PAI" it is "已支付", extended
				// with underwriting state from taskStatus and delivery state from deliveryStatus;
				// an unknown delivery code replaces the whole label with " 完成". "SCC" and "FLR"
				// get their own labels, any other code shows " 待支付", and with no paymentStatus the
				// text is set to null.
				String orderStatusStr = null;
				TextView tv_orderStatus = (TextView) quoteRow.findViewById(R.id.tv_orderStatus);
				JSONObject orderStatus;
				if (orderJSON.has("paymentStatus")) {
					orderStatus = orderJSON.getJSONObject("paymentStatus");
					System.out.println("orderStatus:" + orderStatus.toString());
					System.out.println("orderStatus.getString(\"name\"):" + orderStatus.getString("name"));
					if ("PAI".equals(orderStatus.getString("code"))) {
						orderStatusStr = " 已支付 ";
						if (orderJSON.has("taskStatus")) {
							JSONObject taskStatus = orderJSON.getJSONObject("taskStatus");
							if ("处理完成".equals(taskStatus.getString("name"))) {
								orderStatusStr += "已承保 ";
								if (orderJSON.has("deliveryStatus")) {
									JSONObject deliveryStatus = orderJSON.getJSONObject("deliveryStatus");
									if ("NDL".equals(deliveryStatus.getString("code"))) {
										orderStatusStr += "待配送";
									} else if ("DLG".equals(deliveryStatus.getString("code"))) {
										orderStatusStr += "配送中";
									} else {
										orderStatusStr = " 完成";
									}
								}
							} else {
								orderStatusStr += "待承保 ";
							}
						}
					} else if ("SCC".equals(orderStatus.getString("code"))) {
						orderStatusStr = " 交易成功";
					} else if ("FLR".equals(orderStatus.getString("code"))) {
						orderStatusStr = " 已取消";
					} else {
						orderStatusStr = " 待支付";
					}
				}
				tv_orderStatus.setText(orderStatusStr);

				JSONObject additionalInfo = null;
				String companyCode = null;
				String busizCost = null;
				String trafficCost = null;
				// An array of entries is read as first item commercial premium and second item
				// compulsory traffic premium, and the logo, company and additional info come from
				// the first item. A single object supplies only the commercial premium.
				if (orderJSON.has("orderItemList")) {
					Object entry = orderJSON.getJSONObject("orderItemList").get("entry");

					if (entry instanceof JSONArray) {
						additionalInfo = ((JSONArray) entry).getJSONObject(0).getJSONObject("orderItemInfo")
								.getJSONObject("additionalInfo");
						companyCode = ((JSONArray) entry).getJSONObject(0).getJSONObject("orderItemInfo")
								.getString("companyCode");
						busizCost = ((JSONArray) entry).getJSONObject(0).getJSONObject("orderItemInfo")
								.getString("productListPrice");
						trafficCost = ((JSONArray) entry).getJSONObject(1).getJSONObject("orderItemInfo")
								.getString("productListPrice");
					} else if (entry instanceof JSONObject) {
						additionalInfo = ((JSONObject) entry).getJSONObject("orderItemInfo").getJSONObject(
								"additionalInfo");
						companyCode = ((JSONObject) entry).getJSONObject("orderItemInfo")
								.getString("companyCode");
						busizCost = ((JSONObject) entry).getJSONObject("orderItemInfo")
								.getString("productListPrice");
					}

					if (companyCode != null) {
						ImageView image_logo = (ImageView) quoteRow.findViewById(R.id.image_logo);
						image_logo.setImageResource(getImageId(companyCode));
						TextView tv_companyName = (TextView) quoteRow.findViewById(R.id.tv_companyName);
						tv_companyName.setText(getCompanyName(companyCode));
					}

					if (busizCost != null) {
						TextView tv_busiz_cost = (TextView) quoteRow.findViewById(R.id.tv_busiz_cost);
						tv_busiz_cost.setText("商业险：￥" + busizCost + "  ");
					}

					if (trafficCost != null) {
						TextView tv_traffic_cost = (TextView) quoteRow.findViewById(R.id.tv_traffic_cost);
						tv_traffic_cost.setText("交强险：￥" + trafficCost);
					}

					if (additionalInfo != null) {
						JSONArray entryInfo = additionalInfo.getJSONArray("entry");

						JSONArray stringArray;
						for (int i = 0; i < entryInfo.length(); i++) {
							JSONObject item = entryInfo.getJSONObject(i);
							// Each info item is a name/value pair under "string". When only a name
							// arrives, "暂未上牌" is added as its value so that index 1 always exists.
							Object objectString = item.get("string");
							if (objectString instanceof JSONArray) {
								stringArray = item.getJSONArray("string");
							} else {
								stringArray = new JSONArray();
								stringArray.put(item.getString("string"));
								stringArray.put("暂未上牌");
							}
							String name = stringArray.getString(0);
							String value = stringArray.getString(1);

							if (name.equals("insuredName")) {
								TextView tv_name = (TextView) quoteRow.findViewById(R.id.tv_name);
								tv_name.setText("被保人：" + value);
							} else if (name.equals("carLicense")) {
								TextView tv_plateNum = (TextView) quoteRow.findViewById(R.id.tv_plateNum);
								// An empty value or the literal "{}" is shown as "未上牌" instead of
								// a plate number.
								if (!("".equals(value) || value == null || value.equals("{}")))
									tv_plateNum.setText("  车牌：" + value);
								else
									tv_plateNum.setText("  车牌：" + "未上牌");
							}
						}
					}
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

		}

		return quoteRow;
	}

	/**
	 * Cancel-confirmation dialog: the negative button only closes it, and the positive button
	 * sends the cancel request for this order.
	 */
	public void showDialog(String text, final String uuid, final String orderId) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(WaitingPaymentActivity.this);
		dlg.setTitle("取消订单");
		dlg.setMessage(text);
		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				cancelQuote(uuid, orderId);
			}
		});

		dlg.show();
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Hands an intent delivered to this running activity to the payment object last chosen in
	 * payChannelEngine; before any payment is chosen it is only logged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.w("WaitingPayment", "@@##onNewIntent !!");
		if (mInsPayment != null)
			mInsPayment.payedSuccess(intent);
	}

	/**
	 * Sends the cancel through CancelRequest while a waiting dialog is shown. Only a
	 * Body.Success.response of "0000" removes the row, but tipMessage is shown for any response
	 * code; a missing response shows "服务器异常".
	 */
	private void cancelQuote(String uuid, final String orderId) {
		// 调用取消方法
		CancelRequest request = new CancelRequest(this);
		AsyncAbsHttpResponseHandler httpHandler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				Log.d("AEPActivity", jsonObject.toString());
				try {
					if (jsonObject.has("Body")) {
						JSONObject object = jsonObject.getJSONObject("Body");
						if (object.has("Success")) {
							object = object.getJSONObject("Success");
							if (object.has("response")) {
								String data = object.getString("response");
								if ("0000".equals(data)) {
									removeCanceledOrder(orderId);
								}
								Toast.makeText(WaitingPaymentActivity.this, object.getString("tipMessage"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(WaitingPaymentActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("正在取消订单", "请求数据中", "AEPActivity");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWaitingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d("AEPActivity", "onFailure: " + content);
				showDialog(content);
			}

		};
		request.cancleOrder(httpHandler, uuid, orderId);
	}

	/**
	 * Removes the first row whose tag equals the given transaction number, then stops; if none
	 * matches, the list is left as is.
	 */
	private void removeCanceledOrder(String multiQuoteId) {
		View temp;
		for (int i = 0; i < parent.getChildCount(); i++) {
			temp = parent.getChildAt(i);
			if (temp.getTag().equals(multiQuoteId)) {
				parent.removeView(temp);
				break;
			}
		}
	}

	/**
	 * Maps a company code to its logo resource through InsuranceLocalImageIcon.
	 */
	public Integer getImageId(String id) {

		return InsuranceLocalImageIcon.getInsureceIconResId(id);
	}

	public String getCompanyName(String id) {

		return InsuranceLocalImageIcon.getInsureceName(id);
	}

	/**
	 * Sends the first request at most once per layout. When opened from the unpaid-orders entry
	 * ("unpaymentOrder") it filters on NTP; otherwise the status filter stays null and is left out
	 * of the request.
	 */
	public void onDispalyed() {
		if (!mIsInit) {
			mIsInit = true;
			if ("unpaymentOrder".equals(fromPageFlag))
				mOrderStatus = ORDER_NTP;
			requestOrderList(mUuid, mOrderStatus, mStartDate, null, MAX, mOff);
		}
	}

	/**
	 * Opens the order detail screen through an implicit action, with the transaction number passed
	 * as EnquiryId; a null id does nothing.
	 */
	private void viewOrderDetail(String id) {

		if (id != null) {
			Intent intent = new Intent("com.draberia.action.fhbx.ORDER_DETAIL");
			intent.putExtra("EnquiryId", id);
			startActivity(intent);
		}
	}

	/**
	 * Asks the server for payment data (PaymentService) and passes Body.paymentList to
	 * mInsPayment. When no payment object is set, it shows the offline instruction for the method;
	 * when either argument is null, nothing is sent.
	 */
	private void payment(final String bizTransactionId, final String payMethod) {

		if (bizTransactionId != null && payMethod != null) {

			RequestParams requestParams = RequestParamBuilder.getRequestParams();
			ParamLine paramLine = new ParamLine("MSM_HEADER");
			paramLine.putExtraParam("CmdType", "FHBX");
			paramLine.putExtraParam("CmdModule", "ORDER");
			paramLine.putExtraParam("CmdId", "PaymentService");
			paramLine.putExtraParam("CmdVer", "1.0.0");
			paramLine.putExtraParam("ToKen", "");
			requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());

			paramLine = new ParamLine("MSM_PARAM");
			paramLine.putExtraParam("payMethod", payMethod);
			paramLine.putExtraParam("bizTransactionId", bizTransactionId);
			Log.d("AEPActivity", "payMethod：" + payMethod + "        bizTransactionId:" + bizTransactionId);
			requestParams.put(paramLine.getKey(), paramLine.getNameValuePairValue());

			AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					Log.d("AEPActivity", response.toString());
					try {
						if (response.getInt("Code") == 0) {

							// payment response
							JSONObject body = response.getJSONObject("Body");

							if (body.has("paymentList")) {
								JSONObject responseData = body.getJSONObject("paymentList");
								if (mInsPayment != null) {
									mInsPayment.onSuccessPayment(responseData);
								} else {
									showDialog(getCantPayTip(payMethod));
								}
							} else {
								showDialog("订单数据暂未创建成功！");
							}

						} else {
							showDialog(response.getString("Text"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showDialog("数据请求失败，请重新尝试！");
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					showDialog(content);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dismissWaitingDialog();
				}

				@Override
				public void onStart() {
					super.onStart();
					showWaitingDialog("正在请求支付信息......", null, "AEPActivity");

				}

			};

			getAsyncHttpClient().post("AEPActivity", getServerURL(), requestParams, handler);

		} else {
			showToast("流水号或支付方式为空！");
		}
	}

	
	/**
	 * Gives instructions for the three offline methods (DoorCollection, CounterPos, Transfer);
	 * null, empty or any other code gets the generic "not supported on mobile" message.
	 */
	public String getCantPayTip(String cantPayMethod) {
		if (null != cantPayMethod && cantPayMethod.length() > 0) {
			if (cantPayMethod.equals("DoorCollection"))
				return "您选择的支付方式为“上门收款”，请等待我们的工作人员与您联系，确定具体收款时间！";
			else if (cantPayMethod.equals("CounterPos"))
				return "您选择的支付方式为“柜台Pos刷卡”，请持您的银联卡至选定的出单网点进行刷卡支付！";
			else if (cantPayMethod.equals("Transfer"))
				return "您选择的支付方式为“转账”，请等待我们的工作人员与您联系，确定保险公司收款账号！";
		}
		return "该支付方式，移动客户端暂未支持！";
	}

	/**
	 * Picks the payment class for a channel code: Mobile99bill, MobileAlipay, Payeco and Bestpay
	 * each get their own class. null, OnlinePay, DoorCollection, CounterPos, Transfer and any
	 * other code return null.
	 */
	public InsPayment getInsPayment(String method) {
		if (null != method && !"OnlinePay".equals(method)) {
			if ("Mobile99bill".equals(method))
				return new PaymentKuaiShua(this);
			if (!"DoorCollection".equals(method)) {
				if ("MobileAlipay".equals(method))
					return new PaymentAlipay(this);
				if (!"CounterPos".equals(method)
						&& !"Transfer".equals(method)) {
					if ("Payeco".equals(method))
						return new PaymentEcoNoCardPay(this);
					if ("Bestpay".equals(method))
						return new PaymentBestPay(this);
				}
			}
		}
		return null;
	}

	/**
	 * Empty or null arguments leave the matching header text unchanged.
	 */
	protected void setHeaderInfo(String zoneId, String name) {
		if (zoneId != null && !"".equals(zoneId)) {
			String addressinfo = getAddressInfoByZoneId(zoneId);
			TextView tv_address_info = ((TextView) findViewById(R.id.tv_address_info));
			tv_address_info.setText(addressinfo);
		}
		if (name != null && !"".equals(name)) {
			TextView tv_name = ((TextView) findViewById(R.id.tv_name));
			tv_name.setText(name);
		}
	}

	/**
	 * Looks up the city region for the zone, then the province from the city's parent code, and
	 * returns province followed by city. If a lookup throws, it shows a toast and finishes the
	 * activity, and the text is built from whatever regions are still held in the fields.
	 */
	private String getAddressInfoByZoneId(String lzoneid) {
		String result = null;
		StringBuilder addressResult = new StringBuilder();

		RegionDBHelper helper = getHelper();
		try {
			cityRegion = helper.getAddressInfoByZoneId(lzoneid);
			provinceRegion = helper.getAddressInfoByZoneId(cityRegion.getParent_code());
		} catch (Exception e) {
			e.printStackTrace();
			showToast("本地数据无法找到该用户的区域信息，请核对后再登录！");
			finish();
		}
		if (provinceRegion != null) {
			addressResult.append(provinceRegion.getRegion());
		}
		if (cityRegion != null) {
			addressResult.append(cityRegion.getRegion());
		}
		if (addressResult != null)
			result = addressResult.toString();

		return result;
	}

	/**
	 * Creates the region helper on first use and keeps it for later lookups.
	 */
	public RegionDBHelper getHelper() {
		if (helper == null) {
			helper = RegionDBHelper.getInstance();

		}
		return helper;
	}

	@Override
	public int getMenuResorce() {
		return R.menu.order_menu;
	}

	/**
	 * Returns true only for the two items handled here. The guide item shows the guide image and
	 * reloads the list after it is tapped, but still returns false, like unknown items.
	 */
	@Override
	public boolean onPopupMenuClick(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.call_customer_services) {
			callCustomerServices();
		} else if (id == R.id.check_net) {
			checkNetworkState();
		} else {
			if (id == R.id.operate_guide) {
				initPromptInfo();
			}
			return false;
		}
		return true;
	}

	// 检查是否允许支付
	private void checkPayEnable(final SearchChannelParam param) {

		AsyncAbsHttpResponseHandler otherHandler = new ZZBJSONMessageHandler() {

			public void onStart() {
				showWaitingDialog("正在查询是否可支付......", null, "AEPActivity");

			}

			@Override
			public void onFailure(String result) {
				showDialog(result);
			}

			@Override
			public void onFinish() {
				dismissWaitingDialog();
			}

			@Override
			public void onSuccess(JSONObject resultJSON) {
				super.onSuccess(resultJSON);
				try {
					Log.w("AEPActivity", "@@##checkPayEnable:" + resultJSON.toString());
					if (null != resultJSON && resultJSON.has("Body")) {
						JSONObject body = resultJSON.optJSONObject("Body");
						if (null != body && body.has("Success")) {
							JSONObject checkResult = body.optJSONObject("Success");
							if (null != checkResult && checkResult.has("payment")) {
								JSONArray paramArray = checkResult.optJSONObject("payment").optJSONArray("param");

								String payFlag = null;
								String message = null;
								for (int i = 0; i < paramArray.length(); i++) {
									JSONObject data = paramArray.optJSONObject(i);
									if ("paymentFlag".equals(data.opt("paramName")))
										payFlag = data.optString("paramValue");
									else if ("message".equals(data.opt("paramName")))
										message = data.optString("paramValue");
								}
								if ("true".equalsIgnoreCase(payFlag)) {
									payChannelEngine(param);
								} else {
									showDialog(message);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		PayUtils.checkPayEnable(this, param.getBizTransactionId(), otherHandler);
	}

	/**
	 * Queries the payment channels for the order. On STATUS "success" the reply is parsed into
	 * PayChannelList with fastjson. If the checked channel exists, the first term's channel name
	 * is copied into the parameter, mInsPayment is chosen from the channel code, and the detail
	 * screen opens with the channel list and parameter. A non-success status shows MESSAGE when it
	 * is not empty.
	 */
	private void payChannelEngine(final SearchChannelParam param) {
		AsyncAbsHttpResponseHandler searchChannelListener = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject resultJSON) {
				try {
					if (null != resultJSON) {
						Log.w("AEPActivity", "@@##requestPaymentMethod result:" + resultJSON.toString());
						if (resultJSON.has("Body")) {
							JSONObject body = resultJSON.optJSONObject("Body");
							JSONObject response = body.optJSONObject("Success");
							if (response != null && response.has("STATUS")) {
								String status = response.optString("STATUS");
								if ("success".equals(status)) {
									PayChannelList payChannelList = JSON.parseObject(response.toString(),
											PayChannelList.class);
									PayChannelList.CheckedInfo info = payChannelList.getCheckedInfo();
									if (info != null && info.getIsExistsChannel()) { // 存在
										List<PaymentItem> dataList = payChannelList.getPaymentTermsList();
										if (dataList != null && dataList.size() > 0) {
											param.setChannelName(dataList.get(0).getChannelName());
										}
										mInsPayment = getInsPayment(param.getChannelCode());
										Intent intent = new Intent("com.draberia.action.fhbx.ORDER_DETAIL");
										intent.putExtra("PayChannelList", payChannelList);
										intent.putExtra("SearchChannelParam", param);
										intent.putExtra("EnquiryId", param.getBizTransactionId());
										startActivity(intent);

									} else {
										showToast("您所选的支付方式有误，请点击”修改支付方式“进行修改。");
									}
								} else {
									String msg = response.optString("MESSAGE");
									if (!TextUtils.isEmpty(msg)) {
										showDialog(msg);
									}
								}
							} else {
								showDialog(resultJSON.optString("Text"));
							}
						} else {
							showDialog(resultJSON.optString("Text"));
						}
					} else {
						showToast("请求数据失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("加载数据中...", "", "AEPActivity");
			}

			@Override
			public void onFinish() {
				// Only closes the waiting dialog; a failure is just logged, so the user sees no
				// message for it.
				dismissWaitingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d("AEPActivity", "onFailure: " + content);
			}
		};
		PayChannelUtils.paymentEngine(getServerURL(), param, searchChannelListener);
	}

	/**
	 * Loads an enquiry (QUOTE Get) and collects provider id, total price and institution type into
	 * the fields, then opens OrderDetailActivity with a SearchChannelParam built from them and the
	 * current paymentMethod field. A null id sends nothing.
	 */
	private void getEnquiryDetail(final String enquiryId) {
		AsyncAbsHttpResponseHandler enquiryHandler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					Log.d("AEPActivity", "@@##getEnquiryDetail:" + response.toString());
					if (response.getInt("Code") == 0) {
						JSONObject body = response.getJSONObject("Body");
						if (body.has("Quote")) {
							JSONObject quoteJSON = body.optJSONObject("Quote");
							if (quoteJSON.has("vehicleEnquiry")) {
								JSONObject vehicleEnquiryJSON = quoteJSON.optJSONObject("vehicleEnquiry");
								if (vehicleEnquiryJSON.has("providerId")) {
									mProviderId = vehicleEnquiryJSON.optString("providerId");
								}
								// The total price comes from the result object that
								// getResultObjectFromVehicle returns for this vehicle enquiry;
								// mDiscountPremium keeps its old value when totalPrice is absent.
								JSONObject priceResult = getResultObjectFromVehicle(vehicleEnquiryJSON);
								if (priceResult.has("totalPrice")) {
									String totalPrice = priceResult.optString("totalPrice");
									mDiscountPremium = totalPrice;
								}
								if (vehicleEnquiryJSON.optJSONObject("quoteInfo") != null) {
									JSONObject quotInfo = vehicleEnquiryJSON.optJSONObject("quoteInfo");
									JSONObject vehicleInfo = quotInfo.optJSONObject("vehicleInfo");
									mUserType = vehicleInfo.optString("institutionType");
								}
								Log.w("AEPActivity", "@@##mDiscountPremium, mProviderId, mUserType:" + mDiscountPremium + " - " + mProviderId + " - "
										+ mUserType);

								// payment method property
								SearchChannelParam payChannelParam = new SearchChannelParam();
								payChannelParam.setBizTransactionId(enquiryId);
								payChannelParam.setChannelCode(paymentMethod);
								payChannelParam.setDiscountPremium(mDiscountPremium);
								payChannelParam.setProviderId(mProviderId);
								payChannelParam.setUserType(mUserType);

								Intent intent = new Intent(WaitingPaymentActivity.this, OrderDetailActivity.class);
								intent.putExtra("PayChannelParam", payChannelParam);
								intent.putExtra("EnquiryId", enquiryId);
								startActivity(intent);
							}
						} else {
							showDialog(response.optString("Text"));
						}
					} else {
						showDialog(response.getString("Text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showDialog("数据请求失败，请重新尝试");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showDialog(content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWaitingDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("正在请求单方详情......", null, "AEPActivity");
			}
		};

		if (enquiryId != null) {
			RequestParams request = RequestParamBuilder.getRequestParams();
			ParamLine paramLine = new ParamLine("MSM_HEADER");
			paramLine.putExtraParam("CmdType", "FHBX");
			paramLine.putExtraParam("CmdModule", "QUOTE");
			paramLine.putExtraParam("CmdId", "Get");
			// This command sends version "100" and a single-space token, unlike the "1.0.0" and
			// empty token of the ORDER commands above.
			paramLine.putExtraParam("CmdVer", "100");
			paramLine.putExtraParam("ToKen", " ");
			request.put(paramLine.getKey(), paramLine.getNameValuePairValue());
			paramLine = new ParamLine("MSM_PARAM");
			paramLine.putExtraParam("enquiryId", enquiryId);
			request.put(paramLine.getKey(), paramLine.getNameValuePairValue());

			getAsyncHttpClient().post("AEPActivity", getServerURL(), request, enquiryHandler);
		}
	}
}
