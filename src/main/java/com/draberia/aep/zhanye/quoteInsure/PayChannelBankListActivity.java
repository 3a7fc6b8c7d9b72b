/*
 * Shows a server-supplied list of banks for one payment channel, split into credit-card and
 * deposit-card lists, with two toggle buttons to switch between them. onCreate reads the search
 * parameters from the intent, initView wires the views and sends the request, and the response
 * handler parses the reply into a PayChannelList. initBankAdpater then keeps only the bank lists
 * whose payment item code matches the channel code and sorts common banks first. A single
 * BankItemAdapter is reused for both lists; switching tabs only swaps its backing list.
 */
package com.draberia.aep.zhanye.quoteInsure;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.bean.PayChannelList;
import com.draberia.aep.bean.PaymentItem;
import com.draberia.aep.bean.SearchChannelParam;
import com.draberia.aep.util.PayChannelUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class PayChannelBankListActivity extends BaseActivity implements
		View.OnClickListener {

	Button mXingyongBtn, mZhuxuBtn;
	ListView mListView;
	LinearLayout mLoadingLayout;
	PayChannelList mPayChannelList;

	/**
	 * Both lists stay null until a successful response has been parsed, so the tab buttons do
	 * nothing before then.
	 */
	List<PaymentItem.BankInfoList.BankItem> mCreditCardList;
	List<PaymentItem.BankInfoList.BankItem> mDepositCardList;

	/**
	 * Created on the first initAdapter call and reused afterwards for whichever card list is
	 * shown.
	 */
	BankItemAdapter mAdapter;

	SearchChannelParam mParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_channel_bank_list);

		// Only a SearchChannelParam extra is accepted; anything else leaves mParam null.
		Serializable serial = getIntent().getSerializableExtra("param");
		if (serial != null && serial instanceof SearchChannelParam) {
			mParam = (SearchChannelParam) serial;
		}

		initView();
	}

	private void initView() {
		mXingyongBtn = (Button) findViewById(R.id.button_xingyong);
		mXingyongBtn.setOnClickListener(this);
		mZhuxuBtn = (Button) findViewById(R.id.button_zhuxu);
		mZhuxuBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView_bank);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

		// The request goes out as soon as the views exist, so the loading callbacks can rely on
		// mLoadingLayout and mListView being set.
		requestPaymentMethod(mParam);
	}

	@Override
	public void onClick(View v) {
		// Each button highlights itself with the filled background and white text and resets the
		// other, then shows its own list if that list has been loaded.
		switch (v.getId()) {
		case R.id.button_xingyong:
			mXingyongBtn.setBackgroundResource(R.drawable.dialog_car_insured_gv_item);
			mXingyongBtn.setTextColor(Color.WHITE);

			mZhuxuBtn
					.setBackgroundResource(R.drawable.dialog_car_insured_black);
			mZhuxuBtn.setTextColor(Color.BLACK);

			if (mCreditCardList != null) {
				initAdapter(mCreditCardList);
			}
			break;
		case R.id.button_zhuxu:
			mXingyongBtn
					.setBackgroundResource(R.drawable.dialog_car_insured_black);
			mZhuxuBtn.setBackgroundResource(R.drawable.dialog_car_insured_gv_item);

			mXingyongBtn.setTextColor(Color.BLACK);
			mZhuxuBtn.setTextColor(Color.WHITE);

			if (mDepositCardList != null) {
				initAdapter(mDepositCardList);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Every payment item is scanned, so if several items match the channel code, the last matching
	 * card lists win. Card types other than creditCard and depositCard are ignored.
	 */
	private void initBankAdpater(PayChannelList paychannelList) {
		List<PaymentItem> payMentItemList = paychannelList
				.getPaymentTermsList();
		for (PaymentItem item : payMentItemList) {
			String channelCode = item.getCode();
			if (channelCode.equals(mParam.getChannelCode())) {

				List<PaymentItem.BankInfoList> banklist = item.getBankInfoList();
				for (PaymentItem.BankInfoList infoList : banklist) {
					if ("creditCard".equals(infoList.getCardType())) {
						mCreditCardList = infoList.getBankList();
						sortList(mCreditCardList);

					} else if ("depositCard".equals(infoList.getCardType())) {
						mDepositCardList = infoList.getBankList();
						sortList(mDepositCardList);
					}
				}
			}
		}

		// The list view only gets data when both card types were found, and the credit-card list
		// is shown first.
		if (mCreditCardList != null && mDepositCardList != null) {
			initAdapter(mCreditCardList);
		}
	}

	/**
	 * Collections.sort is stable, so common banks move to the front and each group keeps its
	 * server order: [A no, B yes, C no, D yes] becomes [B, D, A, C]. The list is sorted in place.
	 */
	private void sortList(List<PaymentItem.BankInfoList.BankItem> list) {
		Collections.sort(list,
				new Comparator<PaymentItem.BankInfoList.BankItem>() {

					@Override
					public int compare(PaymentItem.BankInfoList.BankItem lhs,
							PaymentItem.BankInfoList.BankItem rhs) {
						if (lhs.getIsCommonUsed() && !rhs.getIsCommonUsed()) {
							return -1;
						} else if (rhs.getIsCommonUsed() && !lhs.getIsCommonUsed()) {
							return 1;
						}
						return 0;
					}
				});
	}

	/**
	 * The first call attaches a new adapter to the ListView; later calls hand the new list to the
	 * same adapter, which refreshes the rows.
	 */
	private void initAdapter(List<PaymentItem.BankInfoList.BankItem> list) {
		if (mAdapter == null) {
			mAdapter = new BankItemAdapter(this, list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
		}
	}

	/**
	 * The handler's callbacks toggle the loading view around the request and feed a successful
	 * reply into initBankAdpater.
	 */
	private void requestPaymentMethod(SearchChannelParam param) {
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject message) {
				try {
					if (message != null) {
						Log.w("AEPActivity", "@@##requestPaymentMethod result:"
								+ message.toString());
						// Expected reply shape is Body.Success with a STATUS field; without a
						// Body, the top-level Text is shown as the error.
						if (message.has("Body")) {
							JSONObject body = message.optJSONObject("Body");
							JSONObject data = body.optJSONObject("Success");
							if (data.has("STATUS")) {
								String status = data.optString("STATUS");
								// A STATUS other than success is ignored silently, with no dialog
								// or toast.
								if ("success".equals(status)) {
									mPayChannelList = JSON.parseObject(data
											.toString(), PayChannelList.class);
									initBankAdpater(mPayChannelList);

								}
							} else {
								// Reached only when Success has no STATUS field, in which case its
								// MESSAGE is shown.
								String errorMsg = data.getString("MESSAGE");
								showDialog(errorMsg);
							}

						} else {
							String errorMsg = message.optString("Text");
							showDialog(errorMsg);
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
				// Hides the list while loading so stale rows are not visible during the request.
				mLoadingLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}

			@Override
			public void onFinish() {
				// Restores the list whether the request succeeded or failed.
				mLoadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFailure(Throwable e, String responseMessage) {
				Log.d("AEPActivity","onFailure: " + responseMessage);
				showErrorInfo(e,responseMessage);
			}

		};

		// PayChannelUtils.paymentEngine receives the server URL, the parameters and this handler;
		// an exception thrown here is only printed, so the loading view is never shown.
		try {
			PayChannelUtils
					.paymentEngine(getServerURL(), param, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a nested request body with payment, others, car.specific, agent, application and
	 * order sections. Device model and OS version come from Build. An exception part way through
	 * returns the object as filled so far.
	 */
	private JSONObject getJSONParam(SearchChannelParam param) {
		JSONObject json = new JSONObject();

		JSONObject payment = new JSONObject();
		try {
			payment.put("channelId", param.getChannelId());
			payment.put("distance", param.getDistance());
			payment.put("subTime", param.getSubTime());
			payment.put("hardwareType", "Mobile");
			payment.put("model", Build.MODEL);
			payment.put("softwareType", "Android");
			payment.put("softwareVersion", Build.VERSION.RELEASE);
			payment.put("issupportable99bill", true);
			payment.put("cardType", param.getCardType());
			payment.put("bankId", param.getBankId());

			payment.put("subType", param.getSubType());
			json.put("payment", payment);

			JSONObject others = new JSONObject();
			others.put("providerId", param.getProviderId());
			json.put("others", others);

			JSONObject car = new JSONObject();
			JSONObject specific = new JSONObject();
			specific.put("userType", param.getUserType());

			car.put("specific", specific);

			json.put("car", car);

			JSONObject agent = new JSONObject();
			agent.put("agentId", param.getAgentId());
			agent.put("level", param.getLevel());
			json.put("agent", agent);

			JSONObject application = new JSONObject();
			double discountPremium = 0;
			// discountPremium is added only if the string parses, so "1200.5" gives 1200.5 while
			// an unparsable value leaves the application object empty.
			try{
				discountPremium = Double.parseDouble(param.getDiscountPremium());
				application.put("discountPremium", discountPremium);
			}catch (Exception e) {
				e.printStackTrace();
			}
			json.put("application", application);

			JSONObject order = new JSONObject();
			JSONObject delivery = new JSONObject();
			delivery.put("terms", "");
			order.put("delivery", delivery);
			json.put("order", order);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Keeps the passed list by reference rather than copying it, and shows it as rows with group
	 * headers and limits.
	 */
	class BankItemAdapter extends BaseAdapter {

		Context mContext;
		List<PaymentItem.BankInfoList.BankItem> mList;

		public BankItemAdapter(Context context,
				List<PaymentItem.BankInfoList.BankItem> list) {
			mContext = context;
			mList = list;
		}

		public void setList(List<PaymentItem.BankInfoList.BankItem> list) {
			mList = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Assumes mList is non-null, which holds because initAdapter is only called with
			// loaded lists.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// New rows cache their child views in a ViewHolder tag; recycled rows reuse it, so
			// every branch below must reset the header visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.pay_channel_bank_item, null);
				holder = new ViewHolder();
				holder.mCommonTitle = (TextView) convertView
						.findViewById(R.id.textView_common);
				holder.mCommonTitle.setVisibility(View.GONE);
				holder.mName = (TextView) convertView
						.findViewById(R.id.textView_name);
				holder.mDayLimit = (TextView) convertView
						.findViewById(R.id.textView_daylimit);
				holder.mSigleLimit = (TextView) convertView
						.findViewById(R.id.textView_singlelimit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Even rows get a grey background and odd rows white, set on every call because
			// recycled views keep the old colour.
			if (position % 2 == 0) {
				Log.w("AEPActivity", "@@##convertView color red:" + position);
				convertView.setBackgroundColor(Color.parseColor("#EBEBEB"));
			} else {
				Log.w("AEPActivity", "@@##convertView color white:" + position);
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			PaymentItem.BankInfoList.BankItem item = mList.get(position);
			// A common-bank header appears where a common bank follows an uncommon one, or at
			// position 0. An other-bank header appears at the first uncommon bank after a common
			// one. For sorted [B yes, D yes, A no], row 0 gets the common header, row 2 the other
			// header and row 1 none.
			if (item.getIsCommonUsed() && position > 0
					&& !mList.get(position - 1).getIsCommonUsed()) {
				holder.mCommonTitle.setVisibility(View.VISIBLE);
				holder.mCommonTitle.setText("常用银行");
			} else if (!item.getIsCommonUsed() && position >= 1
					&& mList.get(position - 1).getIsCommonUsed()) {
				holder.mCommonTitle.setVisibility(View.VISIBLE);
				holder.mCommonTitle.setText("其它银行");
			} else if (position == 0 && item.getIsCommonUsed()) {
				holder.mCommonTitle.setVisibility(View.VISIBLE);
				holder.mCommonTitle.setText("常用银行");
			} else {
				holder.mCommonTitle.setVisibility(View.GONE);
			}

			holder.mName.setText(item.getBankName());

			// A limit that is missing or unparsable stays 0 and its raw text is shown. Both parses
			// share one try, so a bad day limit also skips parsing the single limit.
			float dayLimit = 0.0f;
			float singLimit = 0.0f;
			try {
				if (!TextUtils.isEmpty(item.getDayLimit())) {
					dayLimit = Float.parseFloat(item.getDayLimit());
				}
				if (!TextUtils.isEmpty(item.getSingleLimit())) {
					singLimit = Float.parseFloat(item.getSingleLimit());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// A negative value such as "-1" is shown as the no-limit text instead of the number.
			if (dayLimit < 0) {
				holder.mDayLimit.setText("无限额");
			} else {
				holder.mDayLimit.setText(item.getDayLimit());
			}
			if (singLimit < 0) {
				holder.mSigleLimit.setText("无限额");
			} else {
				holder.mSigleLimit.setText(item.getSingleLimit());
			}
			return convertView;
		}

		/**
		 * Holds the four views found once per inflated row so rebinding avoids repeated
		 * findViewById calls.
		 */
		class ViewHolder {
			TextView mCommonTitle;
			TextView mName;
			TextView mDayLimit;
			TextView mSigleLimit;

		}
	}
}
