/*
 * Renders one enquiry row for a quote that can now be insured: it shows the total price in the
 * money colour and a description, which a non-empty userRemark replaces. The left button asks the
 * host to refresh the enquiry. The right button has two modes. When the isOutOfEffectDate remark
 * is "true", it re-requests the quote. Otherwise it runs three asynchronous gates before
 * startInsure: the tryout check, the insured-date check, then the quote/insure count check. Every
 * listener casts mContext to a host type (BaseActivity, ZZBBaseActivity or InterfaceRowAction), so
 * the hosting activity must be all of these.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.altalix.utils.InsureProcessUtils;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.util.CheckQuoteInsureActionUtils;
import com.draberia.aep.util.CheckTryoutActionUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInsure.InsureActivity;

public class InsurableRow extends AbsEnquiryRow {

	public static final String TAG = "InsurableRow";

	public InsurableRow(Context context, View view,
			VehicleEnquiry vehicleEnquiry) {
		super(context, view, vehicleEnquiry);
	}

	@Override
	void initViews() {
		// A null mView skips all setup, so the row's views keep their previous content.
		if (mView != null) {
			resetView();
			setInsComLogo();

			// The price text is the yuan sign followed by the total price, so a total of 1234.5 is
			// shown as "￥1234.5".
			setRowPriceText("￥" + getEnquiry().getTotalPrice());
			setRowPriceState("(精确)");
			setRowTextViewColor(R.id.tv_price, getColor(R.color.color_money));
			setRowTextViewColor(R.id.tv_price_state,
					getColor(R.color.color_money));

			// This default description is set before the remark check so that a usable userRemark
			// can overwrite it.
			setRowQuoteDes("恭喜您获得报价", "");
			showValidWarn();// 设置底部的过期时间
			if (this.getEnquiry().getRemark("userRemark") != null) {
				String remark = getEnquiry().getRemark("userRemark");
				// An empty remark or the literal "{}" counts as no remark, so the congratulation
				// text stays.
				if (remark.length() > 0 && !remark.equals("{}")) {
					this.setRowQuoteDes(remark, null);
				}
			}

			// 更新
			Button btn_left = (Button) mView.findViewById(R.id.btn_left);
			btn_left.setText("刷新");
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setOnClickListener(leftListener);
			// 开始投保
			Button btn_right = (Button) mView.findViewById(R.id.btn_right);
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setText("开始投保");
			btn_right.setOnClickListener(rightListener);

			// The same remark is read again in rightListener at click time, so the button label
			// and the click action agree. The check is null-safe, and only the exact lowercase
			// "true" switches the mode.
			String isOutOfEffectDate = getEnquiry().getRemark(
					"isOutOfEffectDate");
			if ("true".equals(isOutOfEffectDate)) {
				btn_right.setText("重新报价");
			}

		}
	}

	public View.OnClickListener rightListener = new View.OnClickListener() {
		public void onClick(View v) {

			String isOutOfEffectDate = getEnquiry().getRemark(
					"isOutOfEffectDate");
			if ("true".equals(isOutOfEffectDate)) {
				reRequestQuote();
			} else {
				// The three checks are chained through callbacks, and each step starts only from
				// the previous one's success. The forbid and onFail callbacks are empty, so this
				// listener stops there with no further action.
				CheckTryoutActionUtils.getTryOutAction(
						(BaseActivity) mContext, "insure",
						new CheckTryoutActionUtils.TryoutActionListener() {

							@Override
							public void forbid() {
							}

							@Override
							public void allow() {
								checkInsuredDate("verify", "0",
										new CheckInsuredDateListener() {

											@Override
											public void onSuccess() {
												// 进行投保前检查
												CheckQuoteInsureActionUtils
														.checkQuoteInsureCount(
																(ZZBBaseActivity) mContext,
																getEnquiryId(),
																"insure",
																new CheckQuoteInsureActionUtils.CheckActionListener() {

																	// oldProcess goes through isCanInsureable, which may
																	// ask the user to confirm first, while allow calls
																	// startInsure directly.
																	@Override
																	public void oldProcess() {
																		isCanInsureable();
																	}

																	@Override
																	public void forbid() {
																	}

																	@Override
																	public void allow() {
																		startInsure();
																	}
																});
											}

											@Override
											public void onFail() {

											}
										});

							}
						});
			}

		}
	};

	/**
	 * Re-quoting passes the "quote" action to the count check. The request reaches the host's
	 * enquiryReRequstQuote only on allow. oldProcess just shows a toast.
	 */
	private void reRequestQuote() {
		CheckQuoteInsureActionUtils.checkQuoteInsureCount(
				(ZZBBaseActivity) mContext, getEnquiryId(), "quote",
				new CheckQuoteInsureActionUtils.CheckActionListener() {

					@Override
					public void oldProcess() {
						((ZZBBaseActivity) mContext).showToast("非费改流程不需要检查投保有效期");
					}

					@Override
					public void forbid() {
					}

					@Override
					public void allow() {
						InterfaceRowAction action = (InterfaceRowAction) mContext;
						action.enquiryReRequstQuote(getEnquiryId());
					}
				});
	}

	/**
	 * Refresh hands the enquiry id and the "Updating" status to the host activity.
	 */
	public View.OnClickListener leftListener = new View.OnClickListener() {
		public void onClick(View v) {
			InterfaceRowAction action = (InterfaceRowAction) mContext;
			action.updateEnquiryInfo(getEnquiryId(), "Updating");
		}
	};

	/**
	 * Asks EnquiryCommon whether the enquiry can be insured and acts in the callback. If not, it
	 * shows the returned message, or the no_insuerable_tip string when the message is null.
	 */
	private void isCanInsureable() {
		EnquiryCommon.IIsCanInsureable isCanInsureableInterface = new EnquiryCommon.IIsCanInsureable() {
			@Override
			public void onGetResult(boolean isCanInsureable, String message) {
				if (isCanInsureable) {
					boolean isFGPlatfrom = false;
					// A missing or empty preference leaves the flag false. parseBoolean ignores
					// case, so "TRUE" gives true and any other text gives false.
					String fgplatfrom = ZZBConfig.getInstance()
							.getStringFromPrefercence("fgplatfrom");
					if (!TextUtils.isEmpty(fgplatfrom)) {
						try {
							isFGPlatfrom = Boolean.parseBoolean(fgplatfrom);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (isFGPlatfrom) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						// Insurance starts from the negative-slot "确认" button. "返回" has a null
						// listener, so it only closes the dialog.
						builder.setNegativeButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										startInsure();
									}
								});
						builder.setPositiveButton("返回", null);
						builder.setMessage("提交核保后，该多方报价中的未完成报价会被取消，您确认要提交吗？");
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					} else {
						startInsure();
					}

				} else {
					if (message == null) {
						message = mContext.getResources().getString(
								R.string.no_insuerable_tip);
					}
					EnquiryCommon.showCantInsureableDialog(
							(BaseActivity) mContext, message);
				}
			}
		};
		EnquiryCommon.isCanInsureable((BaseActivity) mContext, getEnquiry(),
				isCanInsureableInterface);
	}

	/**
	 * Builds an implicit intent carrying the four enquiry ids. When
	 * InsureProcessUtils.isInsure2_0() is true, that intent is replaced entirely by the explicit
	 * one from getInsure2_0Intent. openEnquiryPriceDetail(false) runs only after the activity is
	 * launched.
	 */
	private void startInsure() {
		Intent intent = new Intent();
		intent.putExtra("enquiryId", getEnquiry()
				.getEnquiryId());
		intent.putExtra("providerId", getEnquiry()
				.getProviderId());
		intent.putExtra("companyId", getEnquiry()
				.getCompanyId());
		intent.putExtra("multiQuoteId", getEnquiry()
				.getMultiQuoteId());
		intent.setAction("com.draberia.action.fhbx.BEGIN_INSURE");

		if (InsureProcessUtils.isInsure2_0()) {
			intent = getInsure2_0Intent();
		}

		mContext.startActivity(intent);
		openEnquiryPriceDetail(false);
	}

	/**
	 * Carries the same four extras as the implicit intent, targets InsureActivity directly, and
	 * adds isSelectLocation set to true.
	 */
	public Intent getInsure2_0Intent() {
		Intent intent = new Intent(mContext, InsureActivity.class);
		intent.putExtra("enquiryId", getEnquiry()
				.getEnquiryId());
		intent.putExtra("providerId", getEnquiry()
				.getProviderId());
		intent.putExtra("companyId", getEnquiry()
				.getCompanyId());
		intent.putExtra("multiQuoteId", getEnquiry()
				.getMultiQuoteId());
		intent.putExtra("isSelectLocation", true);
		return intent;
	}

}
