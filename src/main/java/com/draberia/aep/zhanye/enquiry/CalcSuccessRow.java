/*
 * Drives one enquiry-list row for an enquiry whose price calculation succeeded. initViews fills in
 * the price, an exact or estimate label and the buttons; the left button edits the insurance
 * configuration, and the right button runs a chain of checks before it either starts insuring or
 * requests a quote. When the provider asks for a self-selected location, the chain first fetches
 * the business offices, lets the user pick and confirm one, and commits it; only then does it call
 * doDefaultProcedure. The field mIsSelectLocation is set from the provider-info response and
 * passed on to the insure and add-info screens. The preference "fgplatfrom" is read in three
 * places and picks which variant of the flow runs.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.InsureProcessUtils;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.adapter.BussiOfficeAdapter;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.ExtraInfo;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.util.CheckQuoteInsureActionUtils;
import com.draberia.aep.util.CheckTryoutActionUtils;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInput.AddDetailInfoActivity;
import com.draberia.aep.zhanye.quoteInsure.InsureActivity;
import com.draberia.aep.zhanye.quoteResult.RequestQuoteActivity;
import com.draberia.aep.zhanye.quoteResult.UpdateInsureConfigActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.base.AEPApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context given to the constructor is cast to BaseActivity, ZZBBaseActivity, Activity and
 * InterfaceRowAction in different handlers, so it has to be an activity that is all of these
 * types.
 */
public class CalcSuccessRow extends AbsEnquiryRow {

	/**
	 * Holds the last office list that was shown, so that the reselect button in the confirmation
	 * dialog can reopen the same list without another request.
	 */
	private JSONArray mProviderArray;
	/**
	 * Index the user picked in the office dialog; it is passed back when the list is shown again.
	 */
	private int mSelectedIndex;
    /**
     * Set to the chosen office name just before the commit request is sent.
     */
    String SELECTED_NET_NAME;
    /**
     * Reset to false on every provider-info response and set to true only when
     * Body.ProviderInfo.result.selfSelectLocation is true. It is sent as the "isSelectLocation"
     * extra by beginInsure, getInsure2_0Intent and startToAddInfo.
     */
    private boolean mIsSelectLocation = false;

	public CalcSuccessRow(Context context, View view, VehicleEnquiry enquiry) {
		super(context, view, enquiry);
	}

	@Override
	void initViews() {
		// A row without a view has nothing to bind, so all setup is skipped.
		if (mView == null) {
			return;
		}

		resetView();

		setInsComLogo();

		// 金额
		setRowPriceText("￥" + getEnquiry().getTotalPrice());

		setVisiablePromotion(true);

		String msg = getEnquiry().getMsg();
		if (msg != null) {
			Log.d("CalcSuccessRow", msg);
		}

		TextView tvPriceState = (TextView) mView
				.findViewById(R.id.tv_price_state);
		// 车辆是否可投保（true代表可投保；否则只是试算金额 isInsureable
		if (getEnquiry().isInsurableInCalcSuccess()) {
			tvPriceState.setText("(精确)");
			setRowTextViewColor(R.id.tv_price, getColor(R.color.color_money));
			setRowTextViewColor(R.id.tv_price_state, getColor(R.color.color_money));
			showValidWarn();
		} else {
			tvPriceState.setText("(估价)");
			setRowTextViewColor(R.id.tv_price,
					getColor(R.color.color_progress));
			setRowTextViewColor(R.id.tv_price_state,
					getColor(R.color.color_progress));
		}

		// 显示补充报价说明 isNeedQuote
		String stateString = "报价与最终报价之间存在差异，仅供参考";
		// The remark stored under "flow.need.quote.remark" is passed together with the default
		// disclaimer text to setRowQuoteDes.
		String userRemakr = getEnquiry().getRemark("flow.need.quote.remark");
		setRowQuoteDes(userRemakr, stateString);

		Button btn_left = (Button) mView.findViewById(R.id.btn_left);
		btn_left.setVisibility(View.VISIBLE);

		// Opens the configuration editor through updateInsureConfig.
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateInsureConfig();

			}
		});

		btn_left.setText("修改保险配置");
		Button btn_right = (Button) mView.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);

		// Captured as final so the right-button listener below uses the insurability read at bind
		// time, not a later value.
		final boolean isInsureAble = getEnquiry()
				.isInsurableInCalcSuccess();

		if (isInsureAble) {
			Button btn_right_extra = (Button) mView
					.findViewById(R.id.btn_right_extra);
			// The comparison is exact and case-sensitive, so a null remark or any text other than
			// "true" hides the extra button.
			if ("true".equals(getEnquiry()
					.getRemark("canRequestQuoting"))) {
				btn_right_extra.setVisibility(View.VISIBLE);
				btn_right_extra.setText("获取精确报价");
				btn_right_extra.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Runs the date check with type "verify", then the count check with step
						// "quote". Only allow() acts: it asks the host activity to request a quote
						// for this enquiry. oldProcess, forbid and onFail leave the row unchanged.
						checkInsuredDate("verify", "0",new CheckInsuredDateListener() {
							@Override
							public void onSuccess() {
								VehicleEnquiry vehicleEnquiry = getEnquiry();
								CheckQuoteInsureActionUtils.checkQuoteInsureCount((ZZBBaseActivity)mContext,vehicleEnquiry.getEnquiryId(),"quote",new CheckQuoteInsureActionUtils.CheckActionListener() {
									@Override
									public void oldProcess() {
									}
									@Override
									public void allow() {
										InterfaceRowAction action = (InterfaceRowAction)mContext;
										action.enquiryRequstQuote(getEnquiry().getEnquiryId());
									}
									@Override
									public void forbid() {

									}
								});
							}

							@Override
							public void onFail() {

							}
						});

					}
				});
			} else {
				btn_right_extra.setVisibility(View.GONE);
			}
			btn_right.setText("开始投保");
		} else {
			// For a non-insurable enquiry, both the warning and the right button show the
			// get-quote text, and the extra button is not touched in this branch.
			showValidWarn("获取报价");
			btn_right.setText("获取报价");
		}
		// Insurable enquiries must first pass the tryout check for "insure"; for the others the
		// button goes straight to onClickRightButton.
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInsureAble) {
					CheckTryoutActionUtils.getTryOutAction((BaseActivity)mContext, "insure",
							new CheckTryoutActionUtils.TryoutActionListener() {
								@Override
								public void allow() {
									onClickRightButton();
								}
								@Override
								public void forbid() {

								}
							}
					);
				} else {
					onClickRightButton();
				}

			}
		});

        // An absent or empty preference leaves the flag false. Boolean.parseBoolean accepts only
        // "true" in any letter case, so any other text also gives false.
        ZZBConfig config = ZZBConfig.getInstance();
        boolean isFGPlatfrom = false;
        String fgplatfrom  = config.getStringFromPrefercence("fgplatfrom");
        if (!TextUtils.isEmpty(fgplatfrom)) {
            try {
                isFGPlatfrom = Boolean.parseBoolean(fgplatfrom);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // On that platform, with the need-quote flag exactly "true", the price text, description,
        // warning and right-button text are replaced. The listener set above is also replaced, so
        // this button skips the tryout and date checks.
        if (isFGPlatfrom) {
            String needQuote = getEnquiry().getRemark("flow.need.quote.flag");
            if (needQuote != null && needQuote.equals("true")) {
                setRowPriceText("转保险公司报价");
                String userRemark = getEnquiry().getRemark("flow.need.quote.remark");
                // When the remark is empty, the enquiry message is used as the description
                // instead.
                if (TextUtils.isEmpty(userRemark)) {
                    userRemark = getEnquiry().getMsg();
                }
                setRowQuoteDes(userRemark, "请选择出单网点，提交保险公司报价");
                showValidWarn("选择出单网点");
                btn_right.setText("选择出单网点");
                btn_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Fetches the provider info; its response decides between choosing an
                        // office and doDefaultProcedure.
                        String providerId = getEnquiry().getProviderId();
                        requestProviderBaseInfo(providerId);
                        openEnquiryPriceDetail(false);

                    }
                });
            }
        }

    }

    /**
     * Starts the config editor with request code 101 and status "CalcSuccess", so the host
     * activity receives the result. It then calls openEnquiryPriceDetail(false), as the other
     * navigation paths in this class do.
     */
    private void updateInsureConfig() {
        Intent insureConfigIntent = new Intent();
        insureConfigIntent.setClass(mContext, UpdateInsureConfigActivity.class);
        insureConfigIntent.putExtra("enquiryId", getEnquiry().getEnquiryId() );
        insureConfigIntent.putExtra("status", "CalcSuccess" );
        getBaseActivity().startActivityForResult(insureConfigIntent, 101);
        openEnquiryPriceDetail(false);
    }

    /**
     * Picks the check arguments from insurability: insurable gives type "verify" and step
     * "insure", otherwise both are "quote". After the date check passes, the count check decides
     * the route: oldProcess goes to beginInusre, allow to doFGDefaultProcedure, and forbid or a
     * failed date check does nothing.
     */
    private void onClickRightButton() {
        final boolean isInsureAble=getEnquiry()
                .isInsurableInCalcSuccess();
        String type="quote";
        String step="quote";
        if (isInsureAble) {
            type="verify";
            step="insure";
        }
        // A final copy is needed because the anonymous listener below reads it.
        final String steps=step;
        checkInsuredDate(type, "0",new CheckInsuredDateListener() {
            @Override
            public void onSuccess() {
                final VehicleEnquiry vehicleEnquiry = getEnquiry();
                CheckQuoteInsureActionUtils.checkQuoteInsureCount((ZZBBaseActivity)mContext,vehicleEnquiry.getEnquiryId(),steps,new CheckQuoteInsureActionUtils.CheckActionListener() {
                    @Override
                    public void oldProcess() {
                        beginInusre(vehicleEnquiry);
                    }
                    @Override
                    public void allow() {
                        doFGDefaultProcedure();
                    }
                    @Override
                    public void forbid() {

                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * An insurable enquiry is first checked through EnquiryCommon. A refusal shows a dialog with
     * the returned info, or with the no_insuerable_tip string when the info is null. On approval,
     * the non-FG platform fetches the provider info, while the FG platform goes directly to
     * doDefaultProcedure. Enquiries that are not insurable, or a null argument, always fetch the
     * provider info using the row's own enquiry.
     */
    private void beginInusre(VehicleEnquiry vehicleEnquiry){
        if (vehicleEnquiry != null && vehicleEnquiry.isInsurableInCalcSuccess()) {
            EnquiryCommon.IIsCanInsureable isCanInsureableInterface = new EnquiryCommon.IIsCanInsureable() {
                @Override
                public void onGetResult(boolean isCan, String info) {
                    if (!isCan) {
                        if (info == null) {
                            info = mContext.getResources().getString(R.string.no_insuerable_tip);
                        }
                        EnquiryCommon.showCantInsureableDialog((BaseActivity) mContext,
                                info);
                    } else {
                        boolean isFGPlatfrom = false;
                        String fgplatfrom = ZZBConfig.getInstance().getStringFromPrefercence("fgplatfrom");
                        if (!TextUtils.isEmpty(fgplatfrom)) {
                            try {
                                isFGPlatfrom = Boolean.parseBoolean(fgplatfrom);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!isFGPlatfrom) {
                            String providerId = getEnquiry().getProviderId();
                            requestProviderBaseInfo(providerId);
                            openEnquiryPriceDetail(false);
                        } else {
                            doDefaultProcedure();
                        }
                    }
                }
            };
            EnquiryCommon.isCanInsureable((BaseActivity)mContext, getEnquiry(), isCanInsureableInterface);
        } else {
            String providerId = getEnquiry().getProviderId();
            requestProviderBaseInfo(providerId);
            openEnquiryPriceDetail(false);
        }
    }

	/**
	 * Builds an implicit intent for the BEGIN_INSURE action with five extras. When
	 * InsureProcessUtils.isInsure2_0() is true, that intent is dropped and the explicit
	 * InsureActivity intent from getInsure2_0Intent, with the same extras, is started instead.
	 */
	private void beginInsure() {
		
		Intent intent = new Intent();
		intent.putExtra("enquiryId", getEnquiry().getEnquiryId());
		intent.putExtra("providerId", getEnquiry().getProviderId());
		intent.putExtra("companyId", getEnquiry().getCompanyId());
		intent.putExtra("multiQuoteId", getEnquiry().getMultiQuoteId());
        intent.putExtra("isSelectLocation", mIsSelectLocation);
		intent.setAction("com.draberia.action.fhbx.BEGIN_INSURE");

		if(InsureProcessUtils.isInsure2_0()){
			intent = getInsure2_0Intent();
		}
		mContext.startActivity(intent);
	}

	 /**
	  * Carries the same five extras as the action-based intent in beginInsure, so a change to one
	  * should be mirrored in the other.
	  */
	 public Intent getInsure2_0Intent(){
		 Intent intent = new Intent(mContext, InsureActivity.class);
		 intent.putExtra("enquiryId", getEnquiry().getEnquiryId());
		 intent.putExtra("providerId", getEnquiry().getProviderId());
		 intent.putExtra("companyId", getEnquiry().getCompanyId());
		 intent.putExtra("multiQuoteId", getEnquiry().getMultiQuoteId());
        intent.putExtra("isSelectLocation", mIsSelectLocation);
		 return intent;
	 }

	/**
	 * A null or empty provider id shows an error dialog instead of sending the location request.
	 */
	private void progressOnClickAccurateQuote() {
		String providerId = getEnquiry().getProviderId();
		if (providerId != null && providerId.length() > 0) {
			requestProviderOrgData(providerId);
		} else {
			((BaseActivity) mContext)
					.showDialog("供应商数据为空，请求失败了");
		}
	}

	/**
	 * A null provider id sends nothing and shows nothing. On success the waiting dialog is closed;
	 * Code 0 passes the response on, and any other code shows the server's Text. A malformed
	 * response shows a toast, and a transport failure only closes the waiting dialog, without a
	 * message.
	 */
	private void requestProviderBaseInfo(String providerId) {
		if (providerId != null) {
			AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						getBaseActivity().dismissWaitingDialog();
						if (response.getInt("Code") == 0) {
							onRequestProviderBaseInfo(response);// 成功
						} else {
							getBaseActivity().showDialog(response.getString("Text"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						getBaseActivity().showToast("请求数据失败!");
					}
				}

				public void onStart() {
					super.onStart();
					getBaseActivity().showWaitingDialog("请求数据中......", null, "CalcSuccessRow");
				}

				public void onFailure(Throwable error, String content) {
					getBaseActivity().dismissWaitingDialog();
				}
			};

			ProviderRequest.getInstance().Provider(getBaseActivity(), handler, providerId);
		}
	}

	/**
	 * Reads Body.ProviderInfo.result.selfSelectLocation, and a missing level at any point leaves
	 * the flag false. A true flag leads to the office selection; false goes to doDefaultProcedure.
	 * Any exception, including a missing Body, is only logged, and the flow stops there.
	 */
	private void onRequestProviderBaseInfo(JSONObject response){
		try {
			JSONObject bodyObj = response.getJSONObject("Body");
            mIsSelectLocation = false;
            if( bodyObj.has("ProviderInfo") ){
                JSONObject ProviderInfoObj = bodyObj.getJSONObject("ProviderInfo");
                if( ProviderInfoObj.has("result") ){
                    JSONObject resultObj = ProviderInfoObj.getJSONObject("result");
                    if( resultObj.has("selfSelectLocation") ){
                        mIsSelectLocation = resultObj.getBoolean("selfSelectLocation");
                    }
                }
            }

            if( mIsSelectLocation ){
                progressOnClickAccurateQuote();
            }else{
                doDefaultProcedure();
            }
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * The add-info check comes first. After it, a non-insurable enquiry or a need-quote flag of
     * "true" goes to the quote path, and anything else calls beginInsure directly, with no
     * confirmation dialog, unlike doDefaultProcedure.
     */
    private void doFGDefaultProcedure() {
        if (isNeedToAddInfo()) {
            inquiryToAddDetailInfo();
        } else {
            String needQuote = getEnquiry().getRemark("flow.need.quote.flag");
            if (!getEnquiry()
                    .isInsurableInCalcSuccess() ||
                    ( needQuote != null && needQuote.equals("true"))) {
                // 不可直接下单时，获取报价
                boolean scaned = checkScaned();
                String isNeedVefifyCode = getEnquiry().getRemark("needVerificationCode");
                Log.w("CalcError", "@@##isNeedVefifyCode:" + isNeedVefifyCode + " " + scaned);
                if ("true".equals(isNeedVefifyCode)) {
                    Intent intent = new Intent(mContext, RequestQuoteActivity.class);
                    intent.putExtra("enquiryId", getEnquiryId());
                    intent.putExtra("scaned", scaned);
                    ((Activity) mContext).startActivityForResult(intent, 12);
                } else {
                    if (scaned) {
                        InterfaceRowAction action = (InterfaceRowAction) mContext;
                        action.enquiryRequstQuote(getEnquiry().getEnquiryId());
                    } else {
                        Intent intent = new Intent(mContext, RequestQuoteActivity.class);
                        intent.putExtra("enquiryId", getEnquiryId());
                        intent.putExtra("scaned", scaned);
                        ((Activity) mContext).startActivityForResult(intent, 12);
                    }
                }
            } else {
                beginInsure();
            }
        }
    }

	/**
	 * Uses the reverse of the test in doFGDefaultProcedure: insurable and a need-quote flag that
	 * is not "true" lead to insuring, and everything else goes to the same quote path. Incomplete
	 * input always goes to the add-info prompt first.
	 */
	private void doDefaultProcedure() {
        if (isNeedToAddInfo()) {
            inquiryToAddDetailInfo();
        } else {
            String needQuote = getEnquiry().getRemark("flow.need.quote.flag");
            if (getEnquiry()
                    .isInsurableInCalcSuccess() && (needQuote == null || !needQuote.equals("true"))) {
                ZZBConfig config = ZZBConfig.getInstance();
                boolean isFGPlatfrom = false;
                String fgplatfrom  = config.getStringFromPrefercence("fgplatfrom");
                if (!TextUtils.isEmpty(fgplatfrom)) {
                    try {
                        isFGPlatfrom = Boolean.parseBoolean(fgplatfrom);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // On the FG platform the user must confirm first. The negative button, labelled as
                // confirm, calls beginInsure; the positive button has no listener and only closes
                // the dialog.
                if (isFGPlatfrom) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(getBaseActivity());
                    builder.setNegativeButton("确认",new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            beginInsure();

                        }
                    });
                    builder.setPositiveButton("返回", null);
                    builder.setMessage("提交核保后，该多方报价中的未完成报价会被取消，您确认要提交吗？");
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    beginInsure();
                }
            } else {
                // 不可直接下单时，获取报价
                boolean scaned = checkScaned();
                String isNeedVefifyCode = getEnquiry().getRemark("needVerificationCode");
                Log.w("CalcError", "@@##isNeedVefifyCode:" + isNeedVefifyCode + " " + scaned);
                if ("true".equals(isNeedVefifyCode)) {
                    Intent intent = new Intent(mContext, RequestQuoteActivity.class);
                    intent.putExtra("enquiryId", getEnquiryId());
                    intent.putExtra("scaned", scaned);
                    ((Activity) mContext).startActivityForResult(intent, 12);
                } else {
                    if (scaned) {
                        InterfaceRowAction action = (InterfaceRowAction) mContext;
                        action.enquiryRequstQuote(getEnquiry().getEnquiryId());
                    } else {
                        Intent intent = new Intent(mContext, RequestQuoteActivity.class);
                        intent.putExtra("enquiryId", getEnquiryId());
                        intent.putExtra("scaned", scaned);
                        ((Activity) mContext).startActivityForResult(intent, 12);
                    }
                }
            }
        }
	}
	
	/**
	 * Sends the saved jobId and businessOffice from the app's shared preferences along with the
	 * provider id; a missing key is sent as an empty string. Unlike the provider-info handler, a
	 * failure here shows the returned content as a toast before closing the waiting dialog.
	 */
	private void requestProviderOrgData(String providerId) {
		if (providerId != null) {
            try {
                //sharePrefrence方式传递数据
                SharedPreferences pre = getBaseActivity().getAEPSharedPreferences();
                String jobId = pre.getString("jobId", "");//取出数据
                String businessOffice = pre.getString("businessOffice", "");
                AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            getBaseActivity().dismissWaitingDialog();
                            if (response.getInt("Code") == 0) {
                                onRequestProviderOrgData(response);// 成功
                            } else {
                                getBaseActivity()
                                        .showDialog(response.getString("Text"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getBaseActivity().showToast("请求数据失败!");
                        }
                    }

                    public void onStart() {
                        super.onStart();
                        getBaseActivity().showWaitingDialog("请求数据中......", null,
                                "CalcSuccessRow");
                    }

                    public void onFailure(Throwable error, String content) {
                        getBaseActivity().showToast(content);
                        getBaseActivity().dismissWaitingDialog();
                    }
                };

                ProviderRequest.getInstance().Locations(getBaseActivity(), handler, providerId,
                        businessOffice,jobId);
            }catch (Exception e){
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Reads Body.Result. An errorCode of "404" means no office is configured, so the flow
	 * continues with doDefaultProcedure; any other Result goes to the office list. If there is no
	 * Result, nothing further happens.
	 */
	private void onRequestProviderOrgData(JSONObject response) {
		if (response != null) {
			try {
				JSONObject bodyObj = response.getJSONObject("Body");
				if (bodyObj.has("Result")) {
					JSONObject resultObj = bodyObj.getJSONObject("Result");
					if (resultObj.has("errorCode") && resultObj.getString("errorCode").equals("404")) {
						//如果没有配置机构，直接下单投保或获取报价
						doDefaultProcedure();

					}else {
						onSuccessRequestOrganizationalList(resultObj);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Casts on every call, so a context that is not a BaseActivity throws ClassCastException here.
	 */
	private BaseActivity getBaseActivity(){
		return (BaseActivity)mContext;
	}

	/**
	 * The "result" value may be an array or a single object. A single object is wrapped in a
	 * one-element array, so the dialog handles both forms the same way. A missing "result" shows
	 * nothing.
	 */
	private void onSuccessRequestOrganizationalList(JSONObject response) {
		if (response != null) {
			Log.d("CalcSuccessRow", response.toString());
			JSONArray resultArray = null;
			try {
				if( response.has("result") ){
					if( response.get("result") instanceof JSONArray ){
						resultArray = response.getJSONArray("result");
					}else{
						JSONObject obj = response.getJSONObject("result");
						resultArray = new JSONArray();
						resultArray.put(obj);
					}
				}
				
				if(resultArray != null){
					showProviderOrgSelectedDlg(resultArray, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds parallel name and id arrays plus adapter items, in the same order, so a clicked
	 * position indexes both arrays. Each entry needs string "name", "id" and "address" values. If
	 * one is missing, the loop stops there and the dialog lists only the entries before it.
	 */
	private void showProviderOrgSelectedDlg(JSONArray array, int index) {
		if (array != null) {
			mProviderArray = array;
			final String[] items = new String[array.length()];
			final String[] codes = new String[array.length()];
			List<BussiOfficeAdapter.BussiOfficeItem> BussiOfficeItems = null;
			try {
				BussiOfficeItems = new ArrayList<BussiOfficeAdapter.BussiOfficeItem>();
				for (int i = 0; i < array.length(); i++) {
					String name = array.getJSONObject(i).getString("name");
					String id = array.getJSONObject(i).getString("id");
					items[i] = name;
					codes[i] = id;
					String address = array.getJSONObject(i).getString("address");
					BussiOfficeAdapter.BussiOfficeItem  item = new BussiOfficeAdapter.BussiOfficeItem();
					item.name=name;
					item.id=id;
					item.address=address;
					BussiOfficeItems.add(item);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (BussiOfficeItems == null) {
				Toast.makeText(mContext, "数据有误，请重试", Toast.LENGTH_SHORT).show();
				return;
			}else {
				final String[] orgIds = codes;
				final String[] orgNames = items;
				// A one-element array lets the anonymous listener store the picked index, since it
				// cannot assign a local variable.
				final int[] selectIdx = new int[1];
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setTitle("选择出单网点");

				dlg.setAdapter(new BussiOfficeAdapter(mContext, BussiOfficeItems),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectIdx[0] = which;
						// Saved in the field as well, so the reselect path in showOnsureDialog can
						// pass it back.
						mSelectedIndex = which;

						showOnsureDialog(orgIds[selectIdx[0]], orgNames[selectIdx[0]]);
					}
				});
				dlg.show();
			}
		}

	}

	/**
	 * The confirm button commits the chosen office. The reselect button reopens the stored list
	 * through mProviderArray, with no new request.
	 */
	private void showOnsureDialog(final String orgId, final String orgName) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle("提示");
		dlg.setMessage("您选择的出单网点为：" + orgName + "!");
		dlg.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestCommitQuoteOrg(orgId, orgName);

					}
				});
		dlg.setNegativeButton("重选",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showProviderOrgSelectedDlg(mProviderArray, mSelectedIndex);
					}
				});
		dlg.show();
	}

	
	/**
	 * Needs both the id and the name to be non-null. Success requires Code 0 and Body.Result to be
	 * the string "true", and it then re-enters doDefaultProcedure, which runs the add-info and
	 * insurability checks again. The waiting dialog is closed in onFinish, so it closes after
	 * success, failure and parse errors alike.
	 */
	private void requestCommitQuoteOrg(String orgId, String orgName) {
		if (orgId != null && orgName != null) {
            SELECTED_NET_NAME = orgName;
			
			AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler(){

				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						if (response.getInt("Code") == 0) {
							String isSuccess = response.getJSONObject("Body").getString("Result");
							if ("true".equals(isSuccess)) {
								doDefaultProcedure();
							} else {
								getBaseActivity().showDialog("修改出单网点失败了！");
							}
						} else {
							getBaseActivity().showDialog(response.getString("Text"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						getBaseActivity().showDialog("返回数据错误,请重试！");
					}
				}

				public void onFailure(Throwable error, String content) {
					getBaseActivity().showDialog(content);
				}
				
				public void onFinish() {
					super.onFinish();
					getBaseActivity().dismissWaitingDialog();
				}
				
				public void onStart() {
					super.onStart();
					getBaseActivity().showWaitingDialog("正在修改出单网点......", null, "CalcSuccessRow");
				}
				
			} ;
			
			QuoteRequest.getQuoteRequest().BusinessOffice(getBaseActivity(), handler, getEnquiryId(), orgId, orgName);
		}
	}
	
	/**
	 * The dialog cannot be dismissed by back or an outside touch. Confirm opens the add-info
	 * screen, and cancel leaves the flow stopped.
	 */
	private void inquiryToAddDetailInfo() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle("温馨提示");
		dlg.setMessage("您录入的信息不完整，无法进行下一步操作，点击'确认'补充剩余信息!");
		dlg.setCancelable(false);
		dlg.setIcon(android.R.drawable.ic_dialog_info);
		dlg.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startToAddInfo();
					}
				});
		dlg.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dlg.show();
	}

	/**
	 * Uses request code 101, the same code as the config editor, so the host activity sees both
	 * results under one code.
	 */
	private void startToAddInfo() {
		Intent intent = new Intent();
		intent.setClass(mContext, AddDetailInfoActivity.class);
		intent.putExtra("CompanyId", getEnquiry().getCompanyId());
		intent.putExtra("enquiryId", getEnquiry().getEnquiryId());
		intent.putExtra("status", getEnquiry().getCurrentState());
		intent.putExtra("isInsureable", getEnquiry().isInsurableInCalcSuccess());
		intent.putExtra("multiQuoteId", getEnquiry().getMultiQuoteId());
		intent.putExtra("providerId", getEnquiry().getProviderId());
        intent.putExtra("isSelectLocation", mIsSelectLocation);
		((Activity) mContext).startActivityForResult(intent, 101);
	}

	/**
	 * 是否需要增加信息(车主信息、被保险人信息、发动机号、vin码为必填
     */
	protected boolean isNeedToAddInfo() {
		// Returns true when required input is missing, which triggers the add-info prompt. The
		// enquiry JSON is cached in the application object store under the enquiry id. A null
		// application gives true, but a missing cache entry gives false. Any exception thrown
		// during the checks is caught and gives false.
		boolean ret = true;
        try {
            BaseActivity resultActivity = (BaseActivity) mContext;
            AEPApplication aepApplication = (AEPApplication)resultActivity.getApplication();

            JSONObject vehicleEnquiryObj;
            JSONObject quoteInfoObj;
            MultiQuoteInfo quoteInfo = null;
            VehicleInfo vehicleInfo = null;
            AgentInfoBean.PersonInfo owner = null;
            InsureConfig insureConfig = null;
            InsuredPersonInfo insuredPersonInfoList = null;
            AgentInfoBean.PersonInfo insuredPerson = null;
            ArrayList<ExtraInfo> extraInfoList = null;

            if( aepApplication != null ){
                // The extra supply items are parsed for this enquiry's provider; the result is
                // used in the last check below.
                vehicleEnquiryObj = (JSONObject)aepApplication.getObject(getEnquiry().getEnquiryId());
                JSONObject extraSupplyItemsObj = (JSONObject)aepApplication.getObject("extraSupplyItems");
                if( extraSupplyItemsObj != null ){
                    extraInfoList = resultActivity.parseExtraSuppluItem(extraSupplyItemsObj, getEnquiry().getProviderId() );
                }
            }else{
                return true;
            }

            // If the quote info fails to parse, quoteInfo stays null, the next call throws, and
            // the outer catch returns false.
            if( vehicleEnquiryObj != null ){
                try{
                    quoteInfoObj = vehicleEnquiryObj.getJSONObject("quoteInfo");
                    // JSONArrayFixedUtils.fixQuoteInfo rewrites the JSON before fastjson maps it
                    // onto MultiQuoteInfo.
                    JSONArrayFixedUtils.fixQuoteInfo(quoteInfoObj);
                    quoteInfo = com.alibaba.fastjson.JSONObject.parseObject(quoteInfoObj.toString(), MultiQuoteInfo.class);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                return false;
            }

            // 这里仅判断一些简单条件
            // 车主信息
            vehicleInfo = quoteInfo.getVehicleInfo();
            if( vehicleInfo != null ){
                // 车主信息
                owner = vehicleInfo.getOwnerInfo();
                if( owner == null ){
                    return true;
                }
            }else{
                return true;
            }

            insureConfig = quoteInfo.getInsureConfig();
            if (insureConfig == null) {
                return true;
            }

            // The checks run in a fixed order (owner, config, insured person and name, credential,
            // dates, model, owner name, engine number, VIN, extra items), and the first one that
            // fails returns true.
            insuredPersonInfoList = quoteInfo.getInsuredPersonInfoList();
            if (insuredPersonInfoList == null) {
                return true;
            }
            insuredPerson = insuredPersonInfoList.getRow();

            // 被保险人姓名
            if (insuredPersonInfoList == null
                    || insuredPerson == null
                    || isNullInputString(insuredPerson.getPersonName())) {
                return true;
            }

            // Non-insurable enquiries pass the insured person to handleInsure2_0PersonCer before
            // its credential is checked.
            if(!getEnquiry().isInsurableInCalcSuccess()){
                // 2.0被保险人证件类型和号码处理
                handleInsure2_0PersonCer(insuredPerson);
            }

            if (insuredPerson.getCredential() == null
                    || isNullInputString(insuredPerson.getCredential().getCertNumber())) {
                return true;
            }

            // Only one of the two effect dates is needed: the check fails only when both the
            // business and the traffic date are empty.
            if (insureConfig != null) {
                // 判断日期
                if (isNullInputString(insureConfig.getBusinessInsEffectDate())
                        && isNullInputString(insureConfig.getTrafficInsEffectDate())) {
                    return true;
                }
            } else {
                return true;
            }

            // 车型
            if (vehicleInfo.getVehicleModelInfo() == null) {
                return true;
            }
            else if ( isNullInputString(vehicleInfo.getVehicleModelInfo().getModelId())
                    && isNullInputString(vehicleInfo.getVehicleModelInfo().getModelCode()) ) {
                return true;
            }

            if (isNullInputString(owner.getPersonName())) {
                return true;
            }

            if (isNullInputString(vehicleInfo.getEngineNo())) {
                return true;
            }

            if (isNullInputString(vehicleInfo.getVin())) {
                return true;
            }

            // 附加信息
            if (extraInfoList != null && extraInfoList.size() > 0) {
                return true;
            }

            ret = false;
            return ret;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
	}


    /**
     * Treats null, "" and the literal text "{}" as empty. For example, a name stored as "{}"
     * counts as missing, while " " (a single space) does not.
     */
    private boolean isNullInputString(String inputStr) {
        if (inputStr == null || inputStr.equals("{}") || inputStr.length() == 0) {
            return true;
        }
        return false;
    }

}
