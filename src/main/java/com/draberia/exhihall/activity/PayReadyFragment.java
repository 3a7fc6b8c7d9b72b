/*
 * Shows the pre-payment screen of an order: the amount due, a row of previously used payment
 * methods, and credit-card and debit-card bank lists to pick a bank from. initPayment builds a
 * SearchChannelParam from the PayChannelParam given at construction plus agent values read from
 * ZZBConfig, and requestPaymentMethod posts it through the host OrderDetailActivity's HTTP client.
 * On a "success" reply the parsed PayChannelList either rebuilds the bank lists through
 * initBankList (type "0") or goes to the PayReadyListner (type "1"). The three radio groups clear
 * each other on change, and checkSelect reads their state before paying. onCreateView must have
 * run before initBankList or checkSelect touch the views.
 */
package com.draberia.exhihall.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.draberia.aep.bean.SearchChannelParam;
import com.draberia.aep.util.PayChannelUtils;
import com.draberia.aep.view.BankItemRadioButton;
import com.draberia.aep.view.MyRadioGroup;
import com.draberia.aep.view.PaymentHistoryItemButton;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.exhihall.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Lint's check is suppressed because the fragment takes its collaborators through a constructor
 * with arguments instead of a no-argument one.
 */
@SuppressLint("ValidFragment")
public class PayReadyFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = PayReadyFragment.class.getSimpleName();

	public static final String CHANNEL_ID = "channel_id";
	public static final String PAYMENT_CODE = "payment_method_code";
	public static final String PROVIDERID = "providerid";
	public static final String USERTYPE = "user_type";
	public static final String DiscountPremium = "discountPremium";
	public static final String PAY_CHANNEL_PARAM = "pay_channel_param";

	/**
	 * Set in the constructor and set again from getActivity() in onCreateView; used for toasts,
	 * dialogs, the HTTP client and the server URL.
	 */
	OrderDetailActivity mContext;
	PayReadyListner mListner;

	/**
	 * Supplies channel id and code, pay price, provider id and user type; initPayment sends
	 * nothing while it is null.
	 */
	PayChannelParam mPayChannelParam;
	/**
	 * Built by initPayment; requestPaymentMethod serializes whatever it holds when called, so
	 * initPayment is expected to run first.
	 */
	SearchChannelParam mSearchChannelParam;

	LinearLayout mTitleLayout;
	TextView mAllPrice;
	/** 总保费 */
	TextView mTotalPrice;
	/** 快递费用 */
	TextView mExpressPrice;
	/** 手续费 */
	TextView mProcessPrice;
	TextView mFastLabel;

	/**
	 * Holds the previously used payment methods, laid out horizontally.
	 */
	MyRadioGroup mHistoryGroup;

	LinearLayout mBanksLayout;
	MyRadioGroup mCreditGroup;
	MyRadioGroup mDepositGroup;
	/**
	 * Tab buttons: the first shows mCreditGroup, the second mDepositGroup.
	 */
	Button mXingYongBtn;
	Button mZhuxuBtn;

	/**
	 * Filled by initBankList from the payment term whose code equals the channel code.
	 */
	List<PaymentItem.BankInfoList.BankItem> mCreditCardList;
	List<PaymentItem.BankInfoList.BankItem> mDepositCardList;
	/**
	 * Last PayChannelList parsed from a "success" reply.
	 */
	PayChannelList mPayChannelList;

	/**
	 * Stores the host activity, the channel parameters and the listener that receives the result
	 * of a type "1" request.
	 */
	public PayReadyFragment(OrderDetailActivity context, PayChannelParam payChannelParam,
			PayReadyListner listner) {
		mContext = context;
		mPayChannelParam = payChannelParam;
		mListner = listner;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be an OrderDetailActivity, otherwise this cast throws ClassCastException.
		mContext = (OrderDetailActivity) getActivity();
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		View contextView = inflater.inflate(R.layout.pay_ready_ui, null);
		initView(contextView);

		return contextView;
	}

	private void initView(View view) {

		mFastLabel = (TextView) view.findViewById(R.id.textView_fast);

		mXingYongBtn = (Button) view.findViewById(R.id.button_xingyong);
		mXingYongBtn.setOnClickListener(this);

		mZhuxuBtn = (Button) view.findViewById(R.id.button_zhuxu);
		mZhuxuBtn.setOnClickListener(this);

		mTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
		mExpressPrice = (TextView) view.findViewById(R.id.tv_express_price);
		mProcessPrice = (TextView) view.findViewById(R.id.tv_pay_process);
		mAllPrice = (TextView) view.findViewById(R.id.tv_all_price);
		mHistoryGroup = (MyRadioGroup) view.findViewById(R.id.radio_group_history);
		mHistoryGroup.setGroupOrientation(LinearLayout.HORIZONTAL);
		mCreditGroup = (MyRadioGroup) view.findViewById(R.id.credit_group);
		mDepositGroup = (MyRadioGroup) view.findViewById(R.id.deposit_group);

		mBanksLayout = (LinearLayout) view.findViewById(R.id.layout_banks);
		mTitleLayout = (LinearLayout) view.findViewById(R.id.layout_title);

		// Each group's listener clears the other two, so checking a bank in one group unchecks
		// whatever was checked in the others.
		mHistoryGroup.setOnRadioGroupCheckChangeListener(new MyRadioGroup.OnRadioGroupCheckChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkId) {
				mCreditGroup.clearCheck();
				mDepositGroup.clearCheck();
			}
		});

		mCreditGroup.setOnRadioGroupCheckChangeListener(new MyRadioGroup.OnRadioGroupCheckChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkId) {
				mHistoryGroup.clearCheck();
				mDepositGroup.clearCheck();
			}
		});

		mDepositGroup.setOnRadioGroupCheckChangeListener(new MyRadioGroup.OnRadioGroupCheckChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkId) {
				mCreditGroup.clearCheck();
				mHistoryGroup.clearCheck();
			}
		});

		// Shows the pay price from the constructor parameters at once, before any server reply;
		// mPayChannelParam must not be null here.
		mTotalPrice.setText(mPayChannelParam.getmPayPrice());
	}

	/**
	 * Returns true when some shown group has a checked item (getCheckId other than -1), and also
	 * when none of the three groups is shown, since then there is nothing to choose. It shows a
	 * toast and returns false only when a group is shown but nothing shown is checked; for
	 * example, credit group shown with no check and the others hidden gives false.
	 */
	public boolean checkSelect() {
		if ((mHistoryGroup.isShown() && mHistoryGroup.getCheckId() != -1)
				|| (mCreditGroup.isShown() && mCreditGroup.getCheckId() != -1)
				|| (mDepositGroup.isShown() && mDepositGroup.getCheckId() != -1)) {
		} else {
			if (mHistoryGroup.isShown() || mCreditGroup.isShown() || mDepositGroup.isShown()) {
				Toast.makeText(mContext, "请选择一家银行再支付!", Toast.LENGTH_SHORT).show();

				return false;
			}
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Refresh asks again with type "0", which rebuilds the bank lists.
		if (id == R.id.btn_refresh) {
			requestPaymentMethod("0");

		} else if (id == R.id.btn_pay) {
			// The same test as checkSelect, written as its negation: prompt when no shown group
			// has a checked item.
			if ((!mHistoryGroup.isShown() || mHistoryGroup.getCheckId() == -1)
					&& (!mCreditGroup.isShown() || mCreditGroup.getCheckId() == -1)
					&& (!mDepositGroup.isShown() || mDepositGroup.getCheckId() == -1)) {
				Toast.makeText(mContext, "请选择一家银行再支付!", Toast.LENGTH_SHORT).show();

				return;
			}

		} else if (id == R.id.button_xingyong) {
			// Highlights the credit tab (white text), dims the debit tab (black text) and shows
			// only the credit group.
			mXingYongBtn.setBackgroundResource(R.drawable.dialog_car_insured_gv_item);
			mXingYongBtn.setTextColor(0xffffffff);
			mZhuxuBtn.setBackgroundResource(R.drawable.dialog_car_insured_black);
			mZhuxuBtn.setTextColor(0xff000000);
			mCreditGroup.setVisibility(View.VISIBLE);
			mDepositGroup.setVisibility(View.GONE);

		} else if (id == R.id.button_zhuxu) {
			// Mirror of the credit tab: highlights debit and shows only the deposit group.
			mXingYongBtn.setBackgroundResource(R.drawable.dialog_car_insured_black);
			mZhuxuBtn.setBackgroundResource(R.drawable.dialog_car_insured_gv_item);
			mXingYongBtn.setTextColor(0xff000000);
			mZhuxuBtn.setTextColor(0xffffffff);
			mCreditGroup.setVisibility(View.GONE);
			mDepositGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills a new SearchChannelParam with the agent id, channel id and code, pay price, agent
	 * level, provider id and user type, leaves bank id, card type and distance empty, and passes
	 * type straight to requestPaymentMethod.
	 */
	public void initPayment(String type) {
		if (mPayChannelParam != null) {
			mSearchChannelParam = new SearchChannelParam();
			String eid = ZZBConfig.getInstance().get("eid");
			// 工号
			mSearchChannelParam.setAgentId(eid);
			// 银行卡清空
			mSearchChannelParam.setBankId("");
			mSearchChannelParam.setCardType("");
			mSearchChannelParam.setDistance("");
			mSearchChannelParam.setChannelId(mPayChannelParam.getmChannelId());
			mSearchChannelParam.setSubType("2");
			// 子渠道Code
			mSearchChannelParam.setChannelCode(mPayChannelParam.getmChannelCode());
			// 支付金额
			mSearchChannelParam.setDiscountPremium(mPayChannelParam.getmPayPrice());
			// Agent level is read from ZZBConfig the same way as the agent id above.
			String agentLevel = ZZBConfig.getInstance().get("agentLevel");
			// 专管员级别
			mSearchChannelParam.setLevel(agentLevel);
			mSearchChannelParam.setProviderId(mPayChannelParam.getmProviderId());
			mSearchChannelParam.setUserType(mPayChannelParam.getmUserType());
			requestPaymentMethod(type);
		}
	}

	/**
	 * type =0 是初始化列表 = 1 支付
	 * 
	 * @param type
	 */
	public void requestPaymentMethod(final String type) {
		// The request carries an MSM_HEADER line with fixed command fields and an empty token, and
		// an MSM_PARAM line with the JSON search content and the provider id.
		RequestParams params = RequestParamBuilder.getRequestParams();
		ParamLine headerParamLine = new ParamLine("MSM_HEADER");
		headerParamLine.putExtraParam("CmdType", "FHBX");
		headerParamLine.putExtraParam("CmdModule", "PAYCHANNEL");
		headerParamLine.putExtraParam("CmdId", "SEARCH");
		headerParamLine.putExtraParam("CmdVer", "1.0.0");
		headerParamLine.putExtraParam("ToKen", "");
		params.put(headerParamLine.getKey(), headerParamLine.getNameValuePairValue());

		ParamLine reparam = new ParamLine("MSM_PARAM");
		String content = PayChannelUtils.getJSONParam(mSearchChannelParam).toString();

		// Logs the full request content at warn level.
		Log.w(TAG, "@@##requestPaymentMethod:" + content);

		reparam.putExtraParam("content", content);
		reparam.putExtraParam("providerId", mPayChannelParam.getmProviderId());

		params.put(reparam.getKey(), reparam.getNameValuePairValue());

		AsyncAbsHttpResponseHandler erJsonHttpResponseHandler = new ZZBJSONMessageHandler() {

			@Override
			public void onSuccess(JSONObject resultJSON) {
				try {
					if (resultJSON != null) {
						Log.w(TAG, "@@##requestPaymentMethod result:" + resultJSON.toString());
						// Expected reply shape is Body.Success.STATUS; only "success" is parsed,
						// and another STATUS value shows nothing.
						if (resultJSON.has("Body")) {
							JSONObject bodyObject = resultJSON.optJSONObject("Body");
							JSONObject successObject = bodyObject.optJSONObject("Success");
							if (successObject != null && successObject.has("STATUS")) {
								String status = successObject.optString("STATUS");
								if ("success".equals(status)) {
									// fastjson maps the whole Success object onto PayChannelList.
									mPayChannelList = JSON.parseObject(successObject.toString(),
											PayChannelList.class);

									// Type "0" rebuilds the lists and type "1" hands the result to
									// the listener; any other type only stores it in
									// mPayChannelList.
									if ("0".equals(type)) {
										initBankList(mPayChannelList);
									} else if ("1".equals(type)) {
										mListner.requestResult(mPayChannelList);
									}
								}
							} else {
								// Without a STATUS, Success.MESSAGE is shown if non-empty,
								// otherwise the top-level Text field.
								String message = successObject != null ? successObject.optString("MESSAGE") : null;
								if (!TextUtils.isEmpty(message)) {
									mContext.showDialog(message);
								} else {
									mContext.showDialog(resultJSON.optString("Text"));
								}
							}

						} else {
							mContext.showDialog(resultJSON.optString("Text"));
						}
					} else {
						mContext.showToast("请求数据失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				super.onStart();
				// The waiting dialog is tagged with TAG and dismissed in onFinish.
				mContext.showWaitingDialog("加载数据中...", "", TAG);
			}

			@Override
			public void onFinish() {
				mContext.dismissWaitingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A transport failure is only logged; the user gets no message here.
				Log.d(TAG, "onFailure: " + content);
			}
		};
		// Posts to the host's server URL, with TAG as the first argument.
		mContext.getAsyncHttpClient().post(TAG, mContext.getServerURL(), params, erJsonHttpResponseHandler);
	}

	/**
	 * Clears all three groups, takes the credit and debit lists from the payment term matching the
	 * channel code, adds a button per bank and shows each tab only when its list is non-empty,
	 * selects a default tab, and finally fills the history group.
	 */
	public void initBankList(PayChannelList mPayChannelList) {
		mHistoryGroup.removeAllViews();
		mCreditGroup.removeAllViews();
		mDepositGroup.removeAllViews();

		List<PaymentItem> paymentItems = mPayChannelList.getPaymentTermsList();
		List<PaymentItem> historyItems = mPayChannelList.getPayHistory();

		// If several terms match, or several lists share a card type, the last one read wins.
		for (PaymentItem paymentItem : paymentItems) {
			String code = paymentItem.getCode();
			if (code.equals(mPayChannelParam.getmChannelCode())) {
				List<PaymentItem.BankInfoList> list = paymentItem.getBankInfoList();
				for (PaymentItem.BankInfoList bankInfoList : list) {
					if ("creditCard".equals(bankInfoList.getCardType())) {
						mCreditCardList = bankInfoList.getBankList();

					} else if ("depositCard".equals(bankInfoList.getCardType())) {
						mDepositCardList = bankInfoList.getBankList();

					}
				}
			}
		}

		// 代收信用卡
		if (mCreditCardList != null && mCreditCardList.size() > 0) {
			mXingYongBtn.setVisibility(View.VISIBLE);
			for (PaymentItem.BankInfoList.BankItem bankItem : mCreditCardList) {
				addBankItem(bankItem, mCreditGroup);
			}
		} else {
			mXingYongBtn.setVisibility(View.GONE);
		}

		// 代收储蓄卡
		if (mDepositCardList != null && mDepositCardList.size() > 0) {
			mZhuxuBtn.setVisibility(View.VISIBLE);
			for (PaymentItem.BankInfoList.BankItem bankItem : mDepositCardList) {
				addBankItem(bankItem, mDepositGroup);
			}
		} else {
			mZhuxuBtn.setVisibility(View.GONE);
		}

		mBanksLayout.setVisibility(View.VISIBLE);
		mTitleLayout.setVisibility(View.VISIBLE);

		// performClick runs onClick for that tab, so credit is preferred: with no credit banks and
		// three debit banks, the debit tab is clicked and its group shown.
		if (mCreditGroup.getChildCount() > 0) {
			mXingYongBtn.performClick();
		} else if (mDepositGroup.getChildCount() > 0) {
			mZhuxuBtn.performClick();
		} else {
			if (mHistoryGroup.getChildCount() > 0) {
				mTitleLayout.setVisibility(View.GONE);
			} else {
				mBanksLayout.setVisibility(View.GONE);
				mCreditGroup.setVisibility(View.GONE);
				mDepositGroup.setVisibility(View.GONE);
			}
		}

		// The quick-pay label and history group are shown only when the reply has history items.
		if (historyItems != null && historyItems.size() > 0) {
			mFastLabel.setVisibility(View.VISIBLE);
			mHistoryGroup.setVisibility(View.VISIBLE);
			for (PaymentItem paymentItem : historyItems) {
				addHistoryItem(paymentItem, mHistoryGroup);
			}
		} else {
			mFastLabel.setVisibility(View.GONE);
			mHistoryGroup.setVisibility(View.GONE);
		}

	}

	private void addBankItem(PaymentItem.BankInfoList.BankItem bankItem, MyRadioGroup radioGroup) {
		BankItemRadioButton radioButton = new BankItemRadioButton(mContext);
		radioButton.initData(bankItem, false);
		radioButton.setTextColor(mContext.getResources().getColor(android.R.color.black));
		radioButton.setText(bankItem.getBankName());
		// View id is the absolute hash of the bank id, so it is never -1 and equal bank ids in one
		// group give equal ids; e.g. a hash of -5 becomes id 5.
		radioButton.setId(Math.abs(bankItem.getBankId().hashCode()));
		radioGroup.addView(radioButton);

		// 分隔线
		View divider = new View(mContext);
		divider.setBackgroundColor(Color.parseColor("#E3E3E3"));
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		divider.setLayoutParams(layoutParams);
		radioGroup.addView(divider);
	}

	/**
	 * Same id scheme as addBankItem, but no divider is added between history items.
	 */
	private void addHistoryItem(PaymentItem paymentItem, MyRadioGroup radioGroup) {
		PaymentHistoryItemButton radioButton = new PaymentHistoryItemButton(mContext);
		radioButton.initData(paymentItem, false);
		radioButton.setTextColor(mContext.getResources().getColor(android.R.color.black));
		radioButton.setId(Math.abs(paymentItem.getBankId().hashCode()));
		radioGroup.addView(radioButton);
	}

	/**
	 * Callback that receives the parsed PayChannelList of a type "1" request.
	 */
	interface PayReadyListner {
		void requestResult(PayChannelList payChannelList);
	}

}
