/*
 * Receives a PayChannelParam through the launching intent, builds a SearchChannelParam from it
 * plus the agent values in ZZBConfig, and posts a channel-search request to the server. The
 * response's Success object is parsed with fastjson into a PayChannelList. Its bank lists for the
 * matching channel code fill three radio groups: payment history, credit cards and deposit cards.
 * Two tab buttons switch which card group is visible, the refresh button repeats the same request,
 * and the pay button returns RESULT_OK only when a shown group has a checked bank. initView must
 * run before initPayment, because loading and the response handler write into the views it looks
 * up.
 */
package com.draberia.exhihall.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.PayChannelList;
import com.draberia.aep.bean.PayChannelParam;
import com.draberia.aep.bean.PaymentItem;
import com.draberia.aep.bean.PaymentItem.BankInfoList.BankItem;
import com.draberia.aep.bean.SearchChannelParam;
import com.draberia.aep.view.BankItemRadioButton;
import com.draberia.aep.view.MyRadioGroup;
import com.draberia.aep.view.PaymentHistoryItemButton;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.BaseActivity;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：选择支付银行页面
 */
public class PayReadyActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Serves as the log tag, the request tag passed to the async client's post, and the tag of the
	 * waiting dialog.
	 */
	public static final String TAG = PayReadyActivity.class.getSimpleName();

	/**
	 * Intent extra key whose value must be a PayChannelParam for initPayment to load anything.
	 */
	public static final String PAY_CHANNEL_PARAM = "pay_channel_param";
	public static final String PROVIDERID = "providerid";
	public static final String USERTYPE = "user_type";
	public static final String DiscountPremium = "discountPremium";
	public static final String CHANNEL_ID = "channel_id";
	public static final String PAYMENT_CODE = "payment_method_code";

	TextView mFastLabel;
	Button mXingYongBtn;
	Button mZhuxuBtn;
	MyRadioGroup mHistoryGroup;
	MyRadioGroup mCreditGroup;
	MyRadioGroup mDepositGroup;
	TextView mTotalPrice;
	TextView mProcessPrice;
	TextView mExpressPrice;
	TextView mAllPrice;
	Button mRefreshBtn;
	Button mPayBtn;

	Context mContext;
	/**
	 * Null when the extra is missing or of another type; then no request is sent.
	 */
	PayChannelParam mPayChannelParam;
	/**
	 * Built once in initPayment and reused unchanged by every refresh.
	 */
	SearchChannelParam mSearchChannelParam;
	PayChannelList mPayChannelList;
	/**
	 * Assigned from the bank lists of a response whose payment item code matches the channel code.
	 */
	List<BankItem> mCreditCardList;
	List<BankItem> mDepositCardList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_ready_ui);

		mContext = this;
		initView();

		// Runs after initView because it sets mTotalPrice and starts the request whose handler
		// fills the groups.
		initPayment();
	}

	private void initView() {
		mFastLabel = (TextView) this.findViewById(R.id.textView_fast);

		mXingYongBtn = (Button) this.findViewById(R.id.button_xingyong);
		mXingYongBtn.setOnClickListener(this);
		mZhuxuBtn = (Button) this.findViewById(R.id.button_zhuxu);
		mZhuxuBtn.setOnClickListener(this);

		mTotalPrice = (TextView) this.findViewById(R.id.tv_total_price);
		mExpressPrice = (TextView) this.findViewById(R.id.tv_express_price);
		mProcessPrice = (TextView) this.findViewById(R.id.tv_pay_process);
		mAllPrice = (TextView) this.findViewById(R.id.tv_all_price);

		mHistoryGroup = (MyRadioGroup) this
				.findViewById(R.id.radio_group_history);
		// Only the history group is laid out horizontally; the credit and deposit groups keep
		// their default orientation.
		mHistoryGroup.setGroupOrientation(LinearLayout.HORIZONTAL);
		mCreditGroup = (MyRadioGroup) this.findViewById(R.id.credit_group);

		mDepositGroup = (MyRadioGroup) this.findViewById(R.id.deposit_group);

		// only one of the three groups may hold a checked item at a time
		mHistoryGroup
				.setOnRadioGroupCheckChangeListener(new MyRadioGroup.OnRadioGroupCheckChangeListener() {

					@Override
					public void onCheckedChanged(MyRadioGroup group, int checkId) {
						mCreditGroup.clearCheck();
						mDepositGroup.clearCheck();
					}
				});

		mCreditGroup
				.setOnRadioGroupCheckChangeListener(new MyRadioGroup.OnRadioGroupCheckChangeListener() {

					@Override
					public void onCheckedChanged(MyRadioGroup group, int checkId) {
						mHistoryGroup.clearCheck();
						mDepositGroup.clearCheck();
					}
				});

		mDepositGroup
				.setOnRadioGroupCheckChangeListener(new MyRadioGroup.OnRadioGroupCheckChangeListener() {

					@Override
					public void onCheckedChanged(MyRadioGroup group, int checkId) {
						mCreditGroup.clearCheck();
						mHistoryGroup.clearCheck();
					}
				});

		mRefreshBtn = (Button) this.findViewById(R.id.btn_refresh);
		mRefreshBtn.setOnClickListener(this);
		mPayBtn = (Button) this.findViewById(R.id.btn_pay);
		mPayBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_refresh) {
			requestPaymentMethod(mSearchChannelParam);
		} else if (id == R.id.btn_pay) {
			// isShown is false when the group or an ancestor is not visible, so a bank checked in
			// the credit group before switching to the deposit tab does not count; -1 is the check
			// id meaning nothing is checked.
			if ((mHistoryGroup.isShown() && mHistoryGroup.getCheckId() != -1)
					|| (mCreditGroup.isShown() && mCreditGroup.getCheckId() != -1)
					|| (mDepositGroup.isShown() && mDepositGroup.getCheckId() != -1)) {
				// No Intent data is attached to the result.
				setResult(Activity.RESULT_OK);
				finish();
				// Zero animation resources suppress the exit transition.
				this.overridePendingTransition(0, 0);
			} else {
				Toast.makeText(this, "请选择一家银行再支付!", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (id == R.id.button_xingyong) {
			// Highlights the credit tab, dims the deposit tab, and shows only the credit group;
			// the next branch does the reverse.
			mXingYongBtn
					.setBackgroundResource(R.drawable.dialog_car_insured_gv_item);
			mXingYongBtn.setTextColor(Color.WHITE);
			mZhuxuBtn
					.setBackgroundResource(R.drawable.dialog_car_insured_black);
			mZhuxuBtn.setTextColor(Color.BLACK);
			mCreditGroup.setVisibility(View.VISIBLE);
			mDepositGroup.setVisibility(View.GONE);
		} else if (id == R.id.button_zhuxu) {
			mXingYongBtn
					.setBackgroundResource(R.drawable.dialog_car_insured_black);
			mZhuxuBtn
					.setBackgroundResource(R.drawable.dialog_car_insured_gv_item);
			mXingYongBtn.setTextColor(Color.BLACK);
			mZhuxuBtn.setTextColor(Color.WHITE);
			mCreditGroup.setVisibility(View.GONE);
			mDepositGroup.setVisibility(View.VISIBLE);
		}
	}

	public void initPayment() {
		Serializable serializable = this.getIntent().getSerializableExtra(
				PAY_CHANNEL_PARAM);
		// instanceof is also false for null, so a missing extra leaves mPayChannelParam unset.
		if (serializable instanceof PayChannelParam) {
			mPayChannelParam = (PayChannelParam) serializable;
		}

		if (mPayChannelParam != null) {
			// The price string is shown as-is and is also sent as discountPremium, which
			// getJSONParam parses to a double.
			mTotalPrice.setText(mPayChannelParam.getmPayPrice());
			mSearchChannelParam = new SearchChannelParam();
			String agentId = ZZBConfig.getInstance().get("eid");
			mSearchChannelParam.setAgentId(agentId);
			// Bank id, card type and distance are sent as empty strings.
			mSearchChannelParam.setBankId("");
			mSearchChannelParam.setCardType("");
			mSearchChannelParam.setDistance("");
			mSearchChannelParam.setChannelId(mPayChannelParam.getmChannelId());
			mSearchChannelParam.setSubType("0");
			mSearchChannelParam.setChannelCode(mPayChannelParam
					.getmChannelCode());
			mSearchChannelParam.setDiscountPremium(mPayChannelParam
					.getmPayPrice());
			String level = ZZBConfig.getInstance().get("agentLevel");
			mSearchChannelParam.setLevel(level);
			mSearchChannelParam.setProviderId(mPayChannelParam.getmProviderId());
			mSearchChannelParam.setUserType(mPayChannelParam.getmUserType());

			requestPaymentMethod(mSearchChannelParam);
		}
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field.
	 */
	private void requestPaymentMethod(SearchChannelParam mSearchChannelParam) {
		RequestParams requestParams = RequestParamBuilder.getRequestParams();

		// The header line carries the command identifiers and an empty token; the content goes in
		// the MSM_PARAM line.
		ParamLine reqLine = new ParamLine("MSM_HEADER");
		reqLine.putExtraParam("CmdType", "FHBX");
		reqLine.putExtraParam("CmdModule", "PAYCHANNEL");
		reqLine.putExtraParam("CmdId", "SEARCH");
		reqLine.putExtraParam("CmdVer", "1.0.0");
		reqLine.putExtraParam("ToKen", "");
		requestParams.put(reqLine.getKey(), reqLine.getNameValuePairValue());

		ParamLine reparam = new ParamLine("MSM_PARAM");
		// The content is the JSON built by getJSONParam, serialized to a string; providerId is
		// also sent outside it.
		String string = getJSONParam(mSearchChannelParam).toString();
		Log.w(TAG, "@@##requestPaymentMethod:" + string);
		reparam.putExtraParam("content", string);
		reparam.putExtraParam("providerId", mPayChannelParam.getmProviderId());
		requestParams.put(reparam.getKey(), reparam.getNameValuePairValue());

		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject jsonBodyObject) {
				try {
					if (jsonBodyObject != null) {
						Log.w(TAG, "@@##requestPaymentMethod result:"
								+ jsonBodyObject.toString());
						// A STATUS of "success" in Body.Success rebuilds the lists, and any other
						// STATUS value shows nothing. If Success is missing or has no STATUS, its
						// MESSAGE is shown when non-empty, otherwise the top-level Text.
						if (jsonBodyObject.has("Body")) {
							JSONObject success = jsonBodyObject.optJSONObject(
									"Body").optJSONObject("Success");
							if (success != null && success.has("STATUS")) {
								String result = success.optString("STATUS");
								if ("success".equals(result)) {
									mPayChannelList = JSON.parseObject(
											success.toString(),
											PayChannelList.class);
									initBankList(mPayChannelList);
								}
							} else {
								String mess = success != null ? success
										.optString("MESSAGE") : null;
								if (!TextUtils.isEmpty(mess)) {
									showDialog(mess);
								} else {
									showDialog(jsonBodyObject
											.optString("Text"));
								}
							}

						} else {
							showDialog(jsonBodyObject.optString("Text"));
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
				// Shown on start and removed in onFinish.
				showWaitingDialog("加载数据中...", "", TAG);
			}

			@Override
			public void onFinish() {
				dismissWaitingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A transport failure is only logged; no dialog or toast is shown.
				Log.d(TAG, "onFailure: " + content);
			}
		};

		getAsyncHttpClient().post(TAG, getServerURL(), requestParams, handler);
	}

	private void initBankList(PayChannelList payChannelList) {
		// Clearing first keeps a refresh from appending duplicate rows.
		mHistoryGroup.removeAllViews();
		mCreditGroup.removeAllViews();
		mDepositGroup.removeAllViews();
		List<PaymentItem> paymentLists = payChannelList.getPaymentTermsList();
		List<PaymentItem> historyLists = payChannelList.getPayHistory();
		for (PaymentItem item : paymentLists) {
			String code = item.getCode();
			// Only payment items whose code equals the channel code contribute. Within them,
			// cardType picks the list, and when several entries match, the last one wins.
			if (code.equals(mPayChannelParam.getmChannelCode())) {
				List<PaymentItem.BankInfoList> bankInfoList = item
						.getBankInfoList();
				for (PaymentItem.BankInfoList cardItem : bankInfoList) {
					if ("creditCard".equals(cardItem.getCardType())) {
						mCreditCardList = cardItem.getBankList();
					} else if ("depositCard".equals(cardItem.getCardType())) {
						mDepositCardList = cardItem.getBankList();
					}
				}
			}
		}

		// A null list hides its tab button; an empty but non-null list shows the button with no
		// rows.
		if (mCreditCardList != null) {
			mXingYongBtn.setVisibility(View.VISIBLE);
			for (BankItem item : mCreditCardList) {
				addBankItem(item, mCreditGroup);
			}
		} else {
			mXingYongBtn.setVisibility(View.GONE);
		}

		if (mDepositCardList != null) {
			mZhuxuBtn.setVisibility(View.VISIBLE);
			for (BankItem item : mDepositCardList) {
				addBankItem(item, mDepositGroup);
			}
		} else {
			mZhuxuBtn.setVisibility(View.GONE);
		}

		// performClick runs onClick, so the credit tab is selected when it has rows, otherwise the
		// deposit tab; with neither, tab state is left unchanged.
		if (mCreditGroup.getChildCount() > 0) {
			mXingYongBtn.performClick();
		} else if (mDepositGroup.getChildCount() > 0) {
			mZhuxuBtn.performClick();
		}

		// The history label and group are shown only when there is at least one history item.
		if (historyLists != null && historyLists.size() > 0) {
			mFastLabel.setVisibility(View.VISIBLE);
			mHistoryGroup.setVisibility(View.VISIBLE);
			for (PaymentItem item : historyLists) {
				addHistoryItem(item, mHistoryGroup);
			}
		} else {
			mFastLabel.setVisibility(View.GONE);
			mHistoryGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one checkable bank row followed by a divider, so the group's child count is twice the
	 * number of banks.
	 */
	private void addBankItem(BankItem item, MyRadioGroup myRadioGroup) {
		BankItemRadioButton tempButton = new BankItemRadioButton(mContext);
		tempButton.initData(item, false);
		tempButton.setTextColor(mContext.getResources().getColor(android.R.color.black));
		tempButton.setText(item.getBankName());
		// The view id comes from the bankId hash, so getCheckId identifies the bank. Equal
		// bankIds, or bankIds with equal hash codes, give equal ids.
		tempButton.setId(Math.abs(item.getBankId().hashCode()));
		myRadioGroup.addView(tempButton);
		View line = new View(mContext);
		line.setBackgroundColor(Color.parseColor("#E3E3E3"));
		ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 2);
		line.setLayoutParams(rowParams);
		myRadioGroup.addView(line);
	}

	/**
	 * Same row-and-divider layout as addBankItem, but builds a PaymentHistoryItemButton from a
	 * history PaymentItem.
	 */
	private void addHistoryItem(PaymentItem item, MyRadioGroup myRadioGroup) {
		PaymentHistoryItemButton tempButton = new PaymentHistoryItemButton(
				mContext);
		tempButton.initData(item, false);
		tempButton.setTextColor(mContext.getResources().getColor(android.R.color.black));
		tempButton.setText(item.getBankName());
		tempButton.setId(Math.abs(item.getBankId().hashCode()));
		myRadioGroup.addView(tempButton);
		View line = new View(mContext);
		line.setBackgroundColor(Color.parseColor("#E3E3E3"));
		ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 2);
		line.setLayoutParams(rowParams);
		myRadioGroup.addView(line);
	}

	/**
	 * Builds the nested request body with the objects payment, others, car.specific, agent,
	 * application and order.delivery.
	 */
	private JSONObject getJSONParam(SearchChannelParam mSearchChannelParam) {
		JSONObject retJsonObject = new JSONObject();
		JSONObject payment = new JSONObject();

		try {
			payment.put("channelId", mSearchChannelParam.getChannelId());
			payment.put("channelCode", mSearchChannelParam.getChannelCode());
			payment.put("distance", mSearchChannelParam.getDistance());
			payment.put("subTime", mSearchChannelParam.getSubTime());
			payment.put("hardwareType", "Mobile");
			// Device model and Android release are read from Build at request time.
			payment.put("model", Build.MODEL);
			payment.put("softwareType", "Android");
			payment.put("softwareVersion", Build.VERSION.RELEASE);
			payment.put("issupportable99bill", true);
			payment.put("cardType", mSearchChannelParam.getCardType());
			payment.put("bankId", mSearchChannelParam.getBankId());
			payment.put("subType", mSearchChannelParam.getSubType());
			retJsonObject.put("payment", payment);

			JSONObject others = new JSONObject();
			others.put("providerId", mSearchChannelParam.getProviderId());
			retJsonObject.put("others", others);

			JSONObject car = new JSONObject();
			JSONObject specific = new JSONObject();
			specific.put("userType", mSearchChannelParam.getUserType());
			car.put("specific", specific);
			retJsonObject.put("car", car);

			JSONObject agent = new JSONObject();
			agent.put("agentId", mSearchChannelParam.getAgentId());
			agent.put("level", mSearchChannelParam.getLevel());
			retJsonObject.put("agent", agent);

			JSONObject application = new JSONObject();
			// If discountPremium does not parse, for example null or "abc", application stays an
			// empty object and the rest of the body is still built; "1234.50" becomes 1234.5.
			try {
				double parseDouble = Double.parseDouble(mSearchChannelParam
						.getDiscountPremium());
				application.put("discountPremium", parseDouble);
			} catch (Exception e) {
				e.printStackTrace();
			}
			retJsonObject.put("application", application);

			JSONObject order = new JSONObject();
			JSONObject delivery = new JSONObject();
			delivery.put("terms", "");
			order.put("delivery", delivery);
			retJsonObject.put("order", order);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retJsonObject;
	}
}
