/*
 * Binds one VehicleEnquiry to a list row view and gives the subclasses shared helpers for filling
 * that row. Each subclass draws one enquiry state in initViews, usually in this order: resetView,
 * setInsComLogo, price text, state text, colours, description, then the buttons. mContext serves
 * two roles: it is cast to BaseActivity to send requests and show waiting dialogs, and it is cast
 * to other host interfaces by the subclasses. checkInsuredDate asks the server about the start
 * date and calls the listener only on a confirmed result. getQuoteInfo reads quote data cached in
 * the application under the enquiry id, and checkScaned uses that data to decide whether ID cards
 * have been scanned.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.ViewPermissionUtils;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.async.RequestParams;
import com.draberia.base.AEPApplication;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象类
 */
public abstract class AbsEnquiryRow {
	/**
	 * The enquiry this row shows. setEnquiry can replace it, and every getter here reads it
	 * without a null check.
	 */
	VehicleEnquiry mEnquiry;
	/**
	 * The row layout. All findViewById lookups go through it. Some helpers check it for null, but
	 * resetView, setInsComLogo and the setRow* text helpers use it directly, so it must be set
	 * before initViews runs.
	 */
	View mView;
	/**
	 * Must be a BaseActivity for checkInsuredDate. Subclasses also cast it to InterfaceRowAction
	 * in their click handlers.
	 */
	Context mContext;

	public static final int REQ_CODE_UPDATE_INS_CONFIG = 100;
	public static final int REQ_CODE_ADD_INS_INFO = 101;
	public static final int REQ_CODE_MODFIXED_INS_INFO = 102;

	public AbsEnquiryRow(Context context, View v, VehicleEnquiry e) {
		mEnquiry = e;
		mView = v;
		mContext = context;
	}

	/**
	 * Each subclass fills the row for one enquiry state. The method is package-private, so it can
	 * only be overridden and called within this package.
	 */
	abstract void initViews();

	/**
	 * 检查起保日期
	 * 
	 * @param status
	 * @param isBack
	 * @param listener
	 */
	public void checkInsuredDate(String status, String isBack, final CheckInsuredDateListener listener) {
		String enquiryId = mEnquiry.getEnquiryId();
		try {
			RequestParams request = RequestParamBuilder.getRequestParams();
			// The header names the server command (type, module, id). Each ParamLine is added to
			// the request under its own key.
			ParamLine header = new ParamLine("MSM_HEADER");
			header.putExtraParam("CmdType", "FHBX");
			header.putExtraParam("CmdModule", "Enquirys");
			header.putExtraParam("CmdId", "checkInsureDate");
			request.put(header.getKey(), header.getNameValuePairValue());

			// The caller's status and rollback flag are passed through unchanged as accessType and
			// isRollback.
			ParamLine param = new ParamLine("MSM_PARAM");
			param.putExtraParam("id", enquiryId);
			param.putExtraParam("accessType", status);
			param.putExtraParam("isRollback", isBack);
			request.put(param.getKey(), param.getNameValuePairValue());

			((BaseActivity) mContext)
					.getAsyncHttpClient()
					.post("AbsEnquiryRow", ((BaseActivity) mContext).getServerURL(),
							request, new ZZBJSONMessageHandler() {
								// The waiting dialog shown here is dismissed in onFinish.
								@Override
								public void onStart() {
									super.onStart();
									((BaseActivity) mContext).showWaitingDialog("正在检查有效期", "正在检查有效期", "");
								}

								@Override
								public void onSuccess(JSONObject response) {
									super.onSuccess(response);
									// Only Code "0" is handled. Inside Body.Success, an object
									// with "errors" shows its msg in a dialog, and the exact
									// string "true" calls listener.onSuccess. Any other shape does
									// nothing, and the listener is not called.
									if (response.has("Code")) {
										String code = response.optString("Code");
										if ("0".equals(code)) {
											// Body -> Success ->
											// errors->msg
											JSONObject BodyJSON = response.optJSONObject("Body");
											if (BodyJSON != null) {
												if (BodyJSON.has("Success")) {
													Object object = BodyJSON.opt("Success");
													if (object instanceof JSONObject) {
														JSONObject SuccessJSON = (JSONObject) object;
														if (SuccessJSON.has("errors")) {
															JSONObject errorJSON = SuccessJSON
																	.optJSONObject("errors");
															errorJSON.optString("code");
															String msg = errorJSON.optString("msg");
															// An empty or null msg becomes "", so the dialog
															// always receives a non-null message.
															if (TextUtils.isEmpty(msg)) {
																msg = "";
															}
															// The single OK button has a null listener, so
															// pressing it just dismisses the dialog.
															AlertDialog.Builder builder = new AlertDialog.Builder(
																	mContext);
															builder.setPositiveButton("确定",
																	null);
															builder.setMessage(msg);
															AlertDialog alertDialog = builder
																	.create();
															alertDialog.show();
														}
													} else if (object instanceof String) {
														String result = (String) object;
														// The match is exact, so "True" or "1" do not count
														// as success.
														if ("true".equals(result)) {
															listener.onSuccess();
														}
													}
												}
											}
										}
									}
								}

								@Override
								public void onFinish() {
									super.onFinish();
									((BaseActivity) mContext).dismissWaitingDialog();
								}

								// Failures are only passed to the superclass. The listener is not
								// notified.
								@Override
								public void onFailure(Throwable error, String content) {
									super.onFailure(error, content);
								}

								@Override
								public void onFailure(String error) {
									super.onFailure(error);
								}
							});
		} catch (Exception e) {
			// Any exception thrown while building or posting the request is printed, and no
			// callback runs.
			e.printStackTrace();
		}
	}

	/**
	 * 是否在当前时间点可以报价
	 * 
	 * @param vehicleEnquiry
	 * @return true:可以
	 */
	public boolean checkQuoteDay(VehicleEnquiry vehicleEnquiry) {
		// Returns true for every enquiry; the argument is not read.
		return true;
	}

	public String getEnquiryId() {
		return mEnquiry.getEnquiryId();
	}

	public VehicleEnquiry getEnquiry() {
		return mEnquiry;
	}

	public void setEnquiry(VehicleEnquiry enquiry) {
		mEnquiry = enquiry;
	}

	/**
	 * @return 获取状态码
	 */
	public String getStatusCode() {
		return mEnquiry.getCurrentState();
	}

	public View getRowView() {
		return mView;
	}

	/**
	 * 设置右侧箭头是否可见
	 */
	public void setVisiableArrowRight(boolean isVisiable) {
		// Only hiding is handled here. Passing true leaves the arrow as it is, and resetView is
		// what makes it visible again.
		if (!isVisiable && mView != null) {
			View view = (View) mView.findViewById(R.id.img_arrow);
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * @param isVisible
	 *            是否可见
	 */
	protected void openEnquiryPriceDetail(boolean isVisible) {
		// Passing false removes the detail block with GONE. Passing true leaves it unchanged.
		if (!isVisible && mView != null) {
			View quoteDetailView = mView.findViewById(R.id.linear_quote_detail_info);
			if (quoteDetailView != null)
				quoteDetailView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置促销
	 */
	public void setVisiablePromotion(boolean pro) {
		String promotion = getEnquiry().getRemark(VehicleEnquiry.PROMOTION_TAGS);

		// Requires pro to be true, the promotion remark to be non-empty, and the row view to
		// exist.
		if (promotion != null && pro == true && promotion != null
				&& promotion.length() > 0 && this.mView != null) {
			TextView tv_give = (TextView) mView.findViewById(R.id.tv_promotion_give);
			TextView tv_quick = (TextView) mView.findViewById(R.id.tv_promotion_quick);
			TextView tv_favourable = (TextView) mView.findViewById(R.id.tv_promotion_favourable);

			// All three labels are hidden first, so tags left from an earlier binding disappear.
			tv_give.setVisibility(View.GONE);
			tv_quick.setVisibility(View.GONE);
			tv_favourable.setVisibility(View.GONE);

			// Splits on commas followed by optional spaces, so "A, B,C" gives [A, B, C]. Labels
			// fill from the left. Four or more tags match no branch and leave all three labels
			// hidden.
			String[] ary = promotion.split(",\\s*");
			if (ary.length == 1) {
				tv_give.setText(ary[0]);
				tv_give.setVisibility(View.VISIBLE);
			} else if (ary.length == 2) {
				tv_give.setText(ary[0]);
				tv_quick.setText(ary[1]);

				tv_give.setVisibility(View.VISIBLE);
				tv_quick.setVisibility(View.VISIBLE);
			} else if (ary.length == 3) {
				tv_give.setText(ary[0]);
				tv_quick.setText(ary[1]);
				tv_favourable.setText(ary[2]);

				tv_give.setVisibility(View.VISIBLE);
				tv_quick.setVisibility(View.VISIBLE);
				tv_favourable.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showValidWarn() {
		String limit = getEnquiry().getRemark(VehicleEnquiry.LIMIT_DATE);
		TextView tv_valid_warn = (TextView) this.mView.findViewById(R.id.tv_valid_warn);
		// A null limit leaves the label untouched. An empty limit hides it. Otherwise the label
		// shows the quote-valid-until text followed by the limit.
		if (limit != null) {
			if (limit != null && limit.length() > 0 && this.mView != null) {
				tv_valid_warn.setVisibility(View.VISIBLE);
				tv_valid_warn.setText("报价有效期至" + limit);
			} else {
				tv_valid_warn.setVisibility(View.GONE);
			}
		}
	}

	public void showValidWarn(String doTips) {
		String limit = getEnquiry().getRemark(VehicleEnquiry.LIMIT_DATE);
		TextView tv_valid_warn = (TextView) this.mView.findViewById(R.id.tv_valid_warn);
		// Same rules as showValidWarn(). The text is built as the prefix, then limit, then the
		// "before" word, then doTips, so doTips names the action due by that limit.
		if (limit != null) {
			if (limit != null && limit.length() > 0 && this.mView != null) {
				tv_valid_warn.setVisibility(View.VISIBLE);
				tv_valid_warn.setText("请在" + limit + "前" + doTips);
			} else {
				tv_valid_warn.setVisibility(View.GONE);
			}
		}
	}

	public Integer getImageId(String companyId) {
		// setInsComLogo unboxes this Integer, so a null result there throws.
		return InsuranceLocalImageIcon.getInsureceIconResId(companyId);
	}

	/**
	 * 重置状态，主要是为了恢复成初始状态，界面元素重新显示
	 */
	protected void resetView() {
		// Puts the row back to one baseline before a subclass restyles it. The price state is
		// cleared, init_layout is hidden, and the progress area and arrow are shown.
		TextView tvPriceState = (TextView) mView.findViewById(R.id.tv_price_state);
		if (tvPriceState != null) {
			tvPriceState.setText("");
		}
		// These three ids are looked up without null checks, so the row layout must contain them.
		this.mView.findViewById(R.id.init_layout).setVisibility(View.GONE);

		View linerBeijingView = mView.findViewById(R.id.liner_bjing);
		linerBeijingView.setVisibility(View.VISIBLE);

		View imgArrowView = mView.findViewById(R.id.img_arrow);
		imgArrowView.setVisibility(View.VISIBLE);
	}

	/**
	 * 给每个行显示保险公司Logo
	 */
	public void setInsComLogo() {
		ImageView image_logo = (ImageView) mView.findViewById(R.id.image_logo);
		image_logo.setImageResource(getImageId(getEnquiry().getCompanyId()));
		TextView tv_companyName = (TextView) mView.findViewById(R.id.tv_companyName);
		// The company name gets a channel suffix, for example "net" adds "(渠道)".
		String insureWay = getInsureWayName(getEnquiry().getInsureWay());
		tv_companyName.setText(getEnquiry().getCompanyName() + insureWay);
	}

	public String getInsureWayName(String insureWay) {
		// "net" and "phone" share one label and "human" has another. Null or any other value gives
		// "", so the name is shown on its own.
		if (insureWay != null) {
			if (insureWay.equals("net")) {
				return "(渠道)";
			} else if (insureWay.equals("phone")) {
				return "(渠道)";
			} else if (insureWay.equals("human")) {
				return "(传统)";
			}
		}
		return "";
	}

	/**
	 * 额外信息 报价，报价状态等
	 */
	public void setRowPriceText(String price) {
		TextView tvPrice = (TextView) mView.findViewById(R.id.tv_price);// 报价
		// Null or the literal "{}" clears the price. The case-insensitive comparison behaves like
		// equals here, because "{}" has no letters.
		if (price != null && !price.equalsIgnoreCase("{}")) {
			tvPrice.setText(price);
		} else {
			tvPrice.setText("");
		}
	}

	public void setRowPriceState(String text) {
		TextView tvPriceState = (TextView) mView.findViewById(R.id.tv_price_state);// 报价状态描述
		// Uses the same null and "{}" rule as setRowPriceText, applied to the state label.
		if (text != null && !text.equalsIgnoreCase("{}")) {
			tvPriceState.setText(text);
		} else {
			tvPriceState.setText("");
		}
	}

	/**
	 * 改变报价的颜色和报价状态的颜色
	 */
	public void setRowTextViewColor(int viewId, int color) {
		TextView tv = (TextView) mView.findViewById(viewId);
		// An id missing from this row is skipped without error.
		if (tv != null) {
			tv.setTextColor(color);
		}
	}

	public int getColor(int colorId) {
		return mContext.getResources().getColor(colorId);
	}

	public void setRowQuoteDes(String desString, String defaultText) {
		TextView tv_quote_des = (TextView) mView.findViewById(R.id.tv_quote_des);

		// desString is used when it is non-null, non-empty and not "{}". Otherwise defaultText is
		// used. If defaultText is also null, the label is left exactly as it was.
		if (desString != null && !desString.equals("{}") && desString.length() > 0) {
			tv_quote_des.setVisibility(View.VISIBLE);
			tv_quote_des.setText(desString);
		} else if (defaultText != null) {
			tv_quote_des.setVisibility(View.VISIBLE);
			tv_quote_des.setText(defaultText);
		}
	}

	public MultiQuoteInfo getQuoteInfo() {
		MultiQuoteInfo multiQuoteInfo = null;
		// Looks up the JSON cached in the application under this enquiry id. It returns null when
		// nothing is cached or when "quoteInfo" is missing, because that JSONException is caught.
		AEPApplication app = (AEPApplication) mContext.getApplicationContext();
		if (app != null) {
			JSONObject insurediJSON = (JSONObject) app.getObject(this.getEnquiry().getEnquiryId());
			if (insurediJSON == null) {
				return multiQuoteInfo;
			}
			JSONObject quoteInfoJSON;
			try {
				quoteInfoJSON = insurediJSON.getJSONObject("quoteInfo");
				// The JSON is passed through fixQuoteInfo before fastjson maps it onto
				// MultiQuoteInfo.
				JSONArrayFixedUtils.fixQuoteInfo(quoteInfoJSON);
				multiQuoteInfo = com.alibaba.fastjson.JSONObject.parseObject(quoteInfoJSON.toString(), MultiQuoteInfo.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return multiQuoteInfo;
	}

	public boolean checkScaned() {
		// Starts as true, so the result is true when the permission check is off or there is no
		// cached quote info.
		boolean cerStatus = true;
		// 检查身份证是否扫描
		boolean isNeedReadCard = ViewPermissionUtils.checkPermission("QZDQSFZ");
		if (isNeedReadCard) {
			MultiQuoteInfo multiQuoteInfo = getQuoteInfo();
			if (multiQuoteInfo != null) {
				// The insured-person list is dereferenced without a check, while the beneficiary
				// list is checked first.
				AgentInfoBean.PersonInfo insuredPerson = multiQuoteInfo.getInsuredPersonInfoList().getRow();
				AgentInfoBean.PersonInfo applicationPerson = multiQuoteInfo.getApplicantInfo();
				AgentInfoBean.PersonInfo benefitPerson = null;
				if (multiQuoteInfo.getBeneficiariyPersonInfoList() != null) {
					benefitPerson = multiQuoteInfo.getBeneficiariyPersonInfoList().getRow();
				}

				// Checks the insured person, then the applicant, then the beneficiary. The first
				// person with cert type "1" who is not scanned returns false at once. People of
				// other types, or with no credential, are skipped. For example, an insured "1" who
				// is scanned and an applicant "1" who is not gives false.
				if (insuredPerson != null) {
					boolean scaned = insuredPerson.getScaned();
					String type = insuredPerson.getCredential() == null ? null : insuredPerson.getCredential().getCertType();
					if ("1".equals(type)) {
						if (scaned) {
							cerStatus = true;
						} else {
							cerStatus = false;
							return cerStatus;
						}
					}
				}

				if (applicationPerson != null) {
					boolean scaned = applicationPerson.getScaned();
					String type = applicationPerson.getCredential() == null ? null : applicationPerson.getCredential().getCertType();
					if ("1".equals(type)) {
						if (scaned) {
							cerStatus = true;
						} else {
							cerStatus = false;
							return cerStatus;
						}
					}
				}

				if (benefitPerson != null) {
					boolean scaned = benefitPerson.getScaned();
					String type = benefitPerson.getCredential() == null ? null : benefitPerson.getCredential().getCertType();
					if ("1".equals(type)) {
						if (scaned) {
							cerStatus = true;
						} else {
							cerStatus = false;
							return cerStatus;
						}
					}
				}
			}
		}

		return cerStatus;
	}

	/**
	 * Callback given to checkInsuredDate. onSuccess fires when the server returns Success "true".
	 */
	public interface CheckInsuredDateListener {
		public void onSuccess();

		public void onFail();
	}

	/**
	 * 证件号为000000且类型为99时，清空证件号并改成1，表示身份证
	 */
	public static void handleInsure2_0PersonCer(AgentInfoBean.PersonInfo personInfo) {
		// Turns the placeholder number "000000" with type "99" into an empty number with type "1",
		// which checkScaned then treats as needing a scan. The number is compared before the type.
		// A null number or type throws, and the exception is caught and printed, leaving the
		// person unchanged.
		if (personInfo != null && personInfo.getCredential() != null) {
			AgentInfoBean.Credential cer = personInfo.getCredential();
			try {
				if (cer.getCertNumber().equals("000000")) {
					if (cer.getCertType().equals("99")) {
						personInfo.getCredential().setCertNumber("");
						personInfo.getCredential().setCertType("1");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
