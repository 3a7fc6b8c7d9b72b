/*
 * Shows the payment step of an order. It lists the banks a channel supports, split into credit and
 * deposit cards, along with the premium, delivery charge, processing fee and total that the server
 * returns. The host activity passes in the search parameters, and optionally a prefetched channel
 * list, through one of the two setters before the view is built; initView reads the premium from
 * those parameters, so they must be set first. Replies from requestPaymentMethod and paymentFee
 * are parsed into mPayChannelList and drawn by initBankList, which may itself start a fee request.
 * A typed card number is kept in mBankCardNum only after its fee request succeeds.
 */
package com.draberia.exhihall.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.PayChannelList;
import com.draberia.aep.bean.PaymentItem;
import com.draberia.aep.bean.SearchChannelParam;
import com.draberia.aep.util.PayChannelUtils;
import com.draberia.aep.view.BankAdapter;
import com.draberia.aep.view.NOScrollGridView;
import com.draberia.aep.zhanye.quoteInsure.PayChannelBankListActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.exhihall.R;

import java.util.List;

import org.json.JSONObject;

public class PayReadyFragment2 extends Fragment implements View.OnClickListener{
	
	public static final String TAG = PayReadyFragment2.class.getSimpleName();
	public static final String CHANNEL_ID = "channel_id";
	public static final String PAYMENT_CODE = "payment_method_code";
	public static final String USERTYPE = "user_type";
	public static final String DiscountPremium = "discountPremium";
	public static final String PAY_CHANNEL_PARAM = "pay_channel_param";
	public static final String PROVIDERID = "providerid";
	
	/**
	 * Card number accepted by the last successful fee request. It stays null until then, and
	 * becomes the empty string when the fee was requested without a card.
	 */
	String mBankCardNum;
	TextView mChannelTitle,mProcessPriceLabel;
	TextView mTotalPrice,mExpressPrice,mProcessPrice,mAllPrice,mMoreBtn;
	NOScrollGridView mBankGridView;
	EditText mCardEt;
	Button mCommitBtn,mXingYongBtn,mZhuxuBtn;
	LinearLayout mBanksLayout,mExpressLayout,mUserCostLayout,mDiscountLayout,mCardEditLayout,mPayInfoLayout;
	RelativeLayout mBankTitleBar;
	
	/**
	 * Host activity, which supplies toasts, dialogs, the waiting dialog and the server URL. The
	 * cast in onCreateView means this fragment only works inside OrderDetailActivity.
	 */
	OrderDetailActivity mContext ;
	BankAdapter mBankAdapter;
	
	/**
	 * Bank lists for the selected channel, filled by initBankList and swapped into the grid by the
	 * card-type buttons. Each keeps its earlier value when a later reply has no list of that type.
	 */
	List<PaymentItem.BankInfoList.BankItem> mCreditCardList;
	List<PaymentItem.BankInfoList.BankItem> mDepositCardList;
	
	/**
	 * Last channel reply, either handed in through setPayChannelList or overwritten by each
	 * successful server response.
	 */
	PayChannelList mPayChannelList;
	PayReadyFragment.PayReadyListner mListner;
	SearchChannelParam mSearchChannelParam;
	
	/**
	 * Used when the list will be fetched with type "1", so the reply goes to the listener instead
	 * of being drawn here.
	 */
	public void setPayReadyListner(OrderDetailActivity context,
			SearchChannelParam param, PayReadyFragment.PayReadyListner listner) {
		mContext = context;
		mSearchChannelParam = param;
		mListner = listner;
	}
	
	/**
	 * Used when the channel list is already known; onActivityCreated then draws it as a first
	 * load.
	 */
	public void setPayChannelList(OrderDetailActivity context,
			SearchChannelParam param, PayChannelList payChannelList) {
		mContext = context;
		mSearchChannelParam = param;
		mPayChannelList = payChannelList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Replaces any context passed to the setters with the activity this fragment is attached
		// to.
		mContext = (OrderDetailActivity)getActivity();
		View view = inflater.inflate(R.layout.pay_ready_ui2, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		mChannelTitle = (TextView)view.findViewById(R.id.textView_channel_title);
		mMoreBtn = (TextView)view.findViewById(R.id.textView_all);
		// The underline makes the text look like a link; clicking it opens the full bank list.
		mMoreBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		mMoreBtn.setOnClickListener(this);
		
		mExpressLayout = (LinearLayout)view.findViewById(R.id.layout_express_price);
		mUserCostLayout = (LinearLayout)view.findViewById(R.id.layout_pay_process);
		mDiscountLayout = (LinearLayout)view.findViewById(R.id.layout_total_price);
		mBankTitleBar = (RelativeLayout)view.findViewById(R.id.bar_bank);
		mBankTitleBar.setOnClickListener(this);
		mBanksLayout = (LinearLayout)view.findViewById(R.id.layout_bank);
		mCardEditLayout = (LinearLayout)view.findViewById(R.id.layout_edit);
		mPayInfoLayout = (LinearLayout)view.findViewById(R.id.layout_pay);
		// The price summary stays hidden until a fee request succeeds.
		mPayInfoLayout.setVisibility(View.GONE);
		mBankGridView = (NOScrollGridView)view.findViewById(R.id.nOScrollGridView1);
		mCardEt = (EditText)view.findViewById(R.id.editText_card);
		mCommitBtn = (Button)view.findViewById(R.id.button_fee);
		mCommitBtn.setOnClickListener(this);
		mXingYongBtn = (Button)view.findViewById(R.id.button_xingyong);
		mXingYongBtn.setOnClickListener(this);
		mZhuxuBtn = (Button)view.findViewById(R.id.button_zhuxu);
		mZhuxuBtn.setOnClickListener(this);
		
		mTotalPrice = (TextView)view.findViewById(R.id.tv_total_price);
		mExpressPrice = (TextView)view.findViewById(R.id.tv_express_price);
		mProcessPrice = (TextView)view.findViewById(R.id.tv_pay_process);
		mProcessPriceLabel = (TextView)view.findViewById(R.id.tv_pay_process_tag);
		mAllPrice = (TextView)view.findViewById(R.id.tv_all_price);
		
		// Shows the premium from the parameters straight away; initBankList later replaces it with
		// the server's discountPremium value.
		mTotalPrice.setText(""+mSearchChannelParam.getDiscountPremium());
	}


	public void setChannelTitle (String title){
		// Appends "supported banks" to the channel name.
		mChannelTitle.setText(title+"支持银行");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// A list handed in through setPayChannelList is drawn here as a first load (type 0), which
		// may start a fee request.
		if (mPayChannelList != null) {
			initBankList(mPayChannelList,0);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Returns true when the card field is hidden, so no card is needed, or when it is shown and a
	 * card has been accepted. getBankCard returns the accepted number, not the current text of the
	 * field.
	 */
	public boolean checkSelect() {
		String card = getBankCard();
		if ((mCardEditLayout != null && !mCardEditLayout.isShown()) || mCardEditLayout.isShown()&&!TextUtils.isEmpty(card)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Type "0" redraws this screen with the reply.
		if (id == R.id.btn_refresh) {
			requestPaymentMethod("0");
		} else if (id == R.id.button_fee) {
			commitCard();
		} else if (id == R.id.button_xingyong) {
			// Blue marks the chosen card type and grey the other; the grid then shows that type's
			// banks.
			mXingYongBtn.setBackgroundColor(Color.parseColor("#0265BB"));
			mZhuxuBtn.setBackgroundColor(Color.parseColor("#757575"));
			initAdapter(mCreditCardList);
		} else if (id == R.id.button_zhuxu) {
			mXingYongBtn.setBackgroundColor(Color.parseColor("#757575"));
			mZhuxuBtn.setBackgroundColor(Color.parseColor("#0265BB"));
			initAdapter(mDepositCardList);
		} else if (id == R.id.textView_all) {
			Intent intent = new Intent(mContext,PayChannelBankListActivity.class);
			// This changes the shared parameters, so later requests also carry subtype "1" until
			// initPayment sets "2" again. The host is flagged so it knows the full list was
			// opened.
			mSearchChannelParam.setSubType("1");
			intent.putExtra("param", mSearchChannelParam);
			mContext.setToShowAll(true);
			startActivity(intent);
		} else if (id == R.id.bar_bank) {
			// Toggles the bank grid open or closed.
			if (mBanksLayout.isShown())
				mBanksLayout.setVisibility(View.GONE);
			else 
				mBanksLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public String getBankCard (){
		return mBankCardNum;
	}
	
	private void commitCard(){
		// Rejects empty input and anything under 15 characters before calling the server. For
		// example, 14 digits only shows a toast, while 16 digits starts paymentFee.
		String card = mCardEt.getText().toString();
		if(TextUtils.isEmpty(card)||card.length() < 15)
			mContext.showToast("请输入正确的银行卡号!");
		else {
			paymentFee(card);
		}
	}
	
	/**
	 * Creates the adapter once and afterwards only replaces its data; a null list leaves the grid
	 * as it was.
	 */
	private void initAdapter (List<PaymentItem.BankInfoList.BankItem> list){
		if (list != null) {
			if (mBankAdapter == null) {
				mBankAdapter = new BankAdapter(mContext,list);
				mBankGridView.setAdapter(mBankAdapter);
			} else{
				mBankAdapter.setList(list);
			}
		}
	}

	/**
	 * Fills the parameters with the agent id and level from config, clears the bank, card type and
	 * distance, and sets subtype "2" before requesting channels. Does nothing if no parameters
	 * were set.
	 */
	public void initPayment(String type) {
		if (mSearchChannelParam != null) {
			ZZBConfig config = ZZBConfig.getInstance();
			String eid = config.get("eid");
			mSearchChannelParam.setAgentId(eid);
			mSearchChannelParam.setBankId("");
			mSearchChannelParam.setCardType("");
			mSearchChannelParam.setDistance("");
			mSearchChannelParam.setSubType("2");
			String level= config.get("agentLevel");
			mSearchChannelParam.setLevel(level);
			requestPaymentMethod(type);
		}
	}
	
	/**
	 * Asks the server for a fee quote for the card. On STATUS "success" it shows the price block,
	 * keeps the card, relabels the button to "change card number", redraws, notifies the host, and
	 * hides the bank grid when a card was given. Other replies show the server's MESSAGE, or the
	 * top-level Text, in a dialog.
	 */
	private void paymentFee(final String cardNum){
		mSearchChannelParam.setCardNum(cardNum);
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject resultJSON) {
				try {
					if (resultJSON != null) {
						Log.w(TAG, "@@##paymentFee result:" + resultJSON.toString());
						if (resultJSON.has("Body")) {
							JSONObject body = resultJSON.optJSONObject("Body");
							JSONObject response = body.optJSONObject("Success");
							if (response != null&&response.has("STATUS")) {
								String result = response.optString("STATUS");
								if ("success".equals(result)) {
									mPayInfoLayout.setVisibility(View.VISIBLE);
									mPayChannelList = JSON.parseObject(response.toString(),PayChannelList.class);
									if (mPayChannelList != null) {
										mBankCardNum = cardNum;
										mCommitBtn.setText("修改卡号");
										// Type 1 skips the card-field check in initBankList, so
										// this cannot call paymentFee again.
										initBankList(mPayChannelList,1);
										mContext.commintCardNum();
										if (!TextUtils.isEmpty(cardNum))
											mBanksLayout.setVisibility(View.GONE);
										else
											mBanksLayout.setVisibility(View.VISIBLE);
										
									} else {
										mContext.showToast("返回数据有误，请重新提交!");
									}
									
								} else {
									String msg = response.optString("MESSAGE");
									if(!TextUtils.isEmpty(msg))
										mContext.showDialog(msg);
								}
							} else {
								mContext.showDialog(resultJSON.optString("Text"));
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
				mContext.showWaitingDialog("正在计算手续费...", "", TAG);
			}

			@Override
			public void onFinish() {
				mContext.dismissWaitingDialog();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure: "+ content);
			}
		};
		PayChannelUtils.paymentEngineFee(mContext.getServerURL(), mSearchChannelParam,  handler);
	}
	
	/**
	 * Type "0" draws the reply here and "1" hands it to the listener; any other value only stores
	 * it in mPayChannelList.
	 */
	public void requestPaymentMethod(final String type){
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject resultJSON) {
				try {
					if (resultJSON != null) {
						Log.w(TAG, "@@##requestPaymentMethod result:" + resultJSON.toString());
						if (resultJSON.has("Body")) {
							JSONObject body = resultJSON.optJSONObject("Body");
							JSONObject response = body.optJSONObject("Success");
							if (response != null&&response.has("STATUS")) {
								String result = response.optString("STATUS");
								if ("success".equals(result)) {
									mPayChannelList = JSON.parseObject(response.toString(),PayChannelList.class);
									if("0".equals(type)){
										initBankList(mPayChannelList,0);
									}else if("1".equals(type)){
										if (mListner != null) {
											mListner.requestResult(mPayChannelList);
										}
									}
								} else {
									String msg = response.optString("MESSAGE");
									if(!TextUtils.isEmpty(msg))
										mContext.showDialog(msg);
								}
							} else {
								mContext.showDialog(resultJSON.optString("Text"));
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
				mContext.showWaitingDialog("加载数据中...", "", TAG);
			}

			@Override
			public void onFinish() {
				mContext.dismissWaitingDialog();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure: "+ content);
			}
		};
		
		PayChannelUtils.paymentEngine(mContext.getServerURL(), mSearchChannelParam, handler);
	}
	
	/**
	 * Type 0 is a first load. If userCostType is "2", the card field is shown so the user can
	 * enter a card; otherwise the field is hidden and a fee is requested at once with an empty
	 * card. Any other type only redraws.
	 */
	public void initBankList (PayChannelList payChannelList,int type) {
		if (payChannelList != null) {
			setChannelTitle(mSearchChannelParam.getChannelName());
			PayChannelList.CheckedInfo info = payChannelList.getCheckedInfo();
			if (info != null) {
				if (type == 0) {//首次加载
					if ("2".equals(info.getUserCostType())) {
						mCardEditLayout.setVisibility(View.VISIBLE);
					} else {
						mCardEditLayout.setVisibility(View.GONE);
						paymentFee("");
					}
				}
				String deliveryType = info.getDeliveryFreight();
				String express = "";
				// A deliveryFreight of "1" shows free shipping and "2" cash on delivery; any other
				// value shows the delivery charge from the reply.
				if ("1".equals(deliveryType)) {
					express  = "包邮";
				} else if ("2".equals(deliveryType)) {
					express  = "到付";
				} else {
					express  = info.getOrderDeliveryExpenses();
				}
				mExpressPrice.setText(express);
				
				//是否显示支付手续费
				if (info.getIsDisplayCost()) {
					mUserCostLayout.setVisibility(View.VISIBLE);
					// When the fee is displayed but not charged, a red note says it is waived
					// during the promotion.
					if (!info.getIsPayCost())
						mProcessPriceLabel.setText(Html.fromHtml("支付手续费<font color='red'>(优惠期间不收取)</font>"));
					else 
						mProcessPriceLabel.setText("支付手续费");
					mProcessPrice.setText(info.getUserCost());
				} else {
					mUserCostLayout.setVisibility(View.GONE);
				}
				
				mTotalPrice.setText(info.getDiscountPremium());
				mAllPrice.setText(info.getTotalCost());
			}
			
			List<PaymentItem> paymentItems = payChannelList.getPaymentTermsList();
			payChannelList.getPayHistory();
			// Only the payment item whose code matches the channel code in the parameters feeds
			// the bank lists. When several lists share a card type, the last one read wins.
			if (paymentItems != null) {
				for (PaymentItem paymentItem : paymentItems) {
					String code = paymentItem.getCode();
					if (code.equals(mSearchChannelParam.getChannelCode())) {
						List<PaymentItem.BankInfoList> bankInfoLists = paymentItem.getBankInfoList();
						for (PaymentItem.BankInfoList bankInfoList : bankInfoLists) {
							if ("creditCard".equals(bankInfoList.getCardType())) {
								mCreditCardList = bankInfoList.getBankList();
							} else if ("depositCard".equals(bankInfoList.getCardType())) {
								mDepositCardList = bankInfoList.getBankList();
							}
						}
					}
				}
			}
			boolean isHasCredit,isHasDeposit;
			if(mCreditCardList !=null&&mCreditCardList.size()>0){
				mXingYongBtn.setVisibility(View.VISIBLE);
				isHasCredit = true;
			} else {
				mXingYongBtn.setVisibility(View.GONE);
				isHasCredit = false;
			}
			if(mDepositCardList !=null&&mDepositCardList.size()>0){
				mZhuxuBtn.setVisibility(View.VISIBLE);
				isHasDeposit = true;
			} else {
				mZhuxuBtn.setVisibility(View.GONE);
				isHasDeposit = false;
			}
			// Opens the bank grid, then clicks the credit button if it has banks, else the deposit
			// one, so the grid and the button colors agree. With neither, the grid is hidden.
			mBanksLayout.setVisibility(View.VISIBLE);
			if(isHasCredit) 
				mXingYongBtn.performClick();
			else if (isHasDeposit) {
				mZhuxuBtn.performClick();
			} else
				mBanksLayout.setVisibility(View.GONE);
		}
	}
	
}
