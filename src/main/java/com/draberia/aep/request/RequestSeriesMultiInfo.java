/*
 * Submits an edited multi-quote to the server as a strict chain of requests. Each step starts only
 * from the success callback of the one before it, in this order: insure date, insured person,
 * applicant, contact, vehicle, owner, recent insurance history, driver, taxpayer, the album
 * binding step, save, and finally recalculation. Callers must pass the quote id and the input
 * fragment through setParam before startRequest. Every step reads its data from that fragment when
 * the step runs and sends it with the same quote id. Only the final recalculation reports back to
 * the listener.
 */
package com.draberia.aep.request;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.BindVOModel;
import com.draberia.aep.bean.AgentInfoBean;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.InsureDate;
import com.draberia.aep.bean.RecentInsure;
import com.draberia.aep.bean.TaxPayer;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.fragment.QuoteInputFragment;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.implRespHandler.JSONMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSeriesMultiInfo extends RequestSeriesAbs {

    public static final String TAG = RequestSeriesMultiInfo.class.getSimpleName();
	
	/**
	 * Keys accepted by setParam; the QUOTE_INPUT_FRAGMENT value must be a QuoteInputFragment and
	 * the MULTI_QUOTE_ID value a String.
	 */
	public static final String QUOTE_INPUT_FRAGMENT = "QuoteInputFragment";
	public static final String MULTI_QUOTE_ID = "MultiQuoteId";
	
	/**
	 * Server-side id of the multi-quote, passed unchanged to every request in the chain and used
	 * as the business id of the album binding record.
	 */
	private String mMultiQuoteId;
	/**
	 * Source of all submitted data; each getter is called only when its own step runs, not once
	 * when the chain starts.
	 */
	private QuoteInputFragment mQuoteInputFragment;
	
    /**
     * Album id to link with the quote; the binding handler writes a local record only when this is
     * non-null.
     */
    private String mBindAlbumId;

    public RequestSeriesMultiInfo(BaseActivity base, RequestSeriesListener eListener) {
        super(base, eListener);
    }

    @Override
    public void startRequest() {
        // Both parameters are required, and the chain must begin with the insure-date step because
        // it is the only step that opens the waiting dialog; the later steps only change the
        // dialog's text.
        if (mMultiQuoteId != null && mQuoteInputFragment != null) {
            updateInsureDate();
        } else {
            mBaseActivity.showDialog("参数为空，请求失败了");
        }


    }

    @Override
    public void setParam(String exKey, Object value) {
        // Null keys or values are ignored, so a parameter cannot be cleared once set; unknown keys
        // are ignored as well.
        if (exKey != null && value != null) {
            // A value of the wrong type throws ClassCastException here, which is only printed and
            // leaves the previous value in place, so a never-set field makes startRequest fail its
            // null check.
            try {
            	if(MULTI_QUOTE_ID.equals(exKey)) {
            		mMultiQuoteId = (String) value;
            	} else if (QUOTE_INPUT_FRAGMENT.equals(exKey)) {
            		mQuoteInputFragment = (QuoteInputFragment) value;
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void updateInsureDate() {
    	// Same handler shape as every later server step: read Body.Success and advance only on the
    	// exact string "true"; otherwise pass the body to HandlerError, close the dialog and end
    	// the chain. A missing Body or Success throws JSONException, which is only printed, so the
    	// chain also stops there.
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateInsuredPerson();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Opens the waiting dialog, tagged with TAG, that every later step reuses by
				// updating its message.
				mBaseActivity.showWaitingDialog("正在提交投保日期...", "", TAG);
			}
    		
    	};
    	
    	InsureDate insureDate = mQuoteInputFragment.getInsureDate();
    	
    	MultiQuoteRequest.getMultiQuoteRequest().insureDate(mBaseActivity,
    			publich, mMultiQuoteId, insureDate);
    }
    
    /**
     * Last step of the chain: on success it closes the dialog, shows a success toast and notifies
     * the listener, if one was given.
     */
    private void updateCalc() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						mBaseActivity.dismissWaitingDialog();
						mBaseActivity.showToast("修改投保信息成功了");
						if (mRequestSeriesListener != null) {
							Intent intent = new Intent();
							// Result code 0 with an empty Intent marks the whole series as
							// completed; no data travels back to the caller.
							mRequestSeriesListener.onRequestResult(0, intent);
						}
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在重新估价中...");
			}
    		
    	};
    	
		MultiQuoteRequest.getMultiQuoteRequest().calc(mBaseActivity, publich, mMultiQuoteId);
    }
    
    /**
     * Recalculation is started only from this success callback, so a failed save never triggers a
     * new price.
     */
    private void updateSave() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateCalc();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在保存报价信息...");
			}
    		
    	};
    	
		MultiQuoteRequest.getMultiQuoteRequest().save(mBaseActivity, publich, mMultiQuoteId);
    }
    
    /**
     * Optional step: when the fragment returns no driver, the request is skipped and the chain
     * goes straight to the taxpayer step, so it continues either way.
     */
    private void updateDriverInfo() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updatTaxpayer();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交驾驶人信息...");
			}
    		
    	};
    	
    	DriverPersonInfo driverPersonInfo = mQuoteInputFragment.getDriver();
    	
    	// Both branches end up in updatTaxpayer, either directly here or from the driver request's
    	// success callback.
    	if(driverPersonInfo == null) {
    		updatTaxpayer();
    	} else {
    		MultiQuoteRequest.getMultiQuoteRequest().driverInfo(mBaseActivity, publich,
        			mMultiQuoteId, driverPersonInfo);
    	}
    }
    
    /**
     * Unlike the owner and driver steps, the taxpayer is sent without a null check; success moves
     * on to the album binding step.
     */
    private void updatTaxpayer() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						bindMultiIdWithAlbumdId();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交请求中...");
			}
    		
    	};
    	
    	TaxPayer taxpayer = mQuoteInputFragment.getTaxpayer();
    	
    	MultiQuoteRequest.getMultiQuoteRequest().taxPayer(mBaseActivity, publich, mMultiQuoteId, taxpayer);
    }

    /**
     * Sent without a null check; success leads to the driver step.
     */
    private void updateRecentInsure() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateDriverInfo();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交历史投保信息...");
			}
    		
    	};
    	
    	RecentInsure recentInsure = mQuoteInputFragment.getRecentInsure();
    	
    	MultiQuoteRequest.getMultiQuoteRequest().recentInsure(mBaseActivity, publich, 
    			mMultiQuoteId, recentInsure);
    }
    
    /**
     * Owner details come from the vehicle info rather than a separate getter. When they are
     * absent, the owner request is skipped and the chain jumps straight to the recent-insurance
     * step.
     */
    private void updateOwnnerInfo() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateRecentInsure();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交车主信息...");
			}
    		
    	};
    	
    	AgentInfoBean.PersonInfo ownerInfo = mQuoteInputFragment.getVehicleInfo().getOwnerInfo();
    	if(ownerInfo != null) {
    		MultiQuoteRequest.getMultiQuoteRequest().ownerInfo(mBaseActivity, publich,
        			mMultiQuoteId, ownerInfo);
    	} else {
    		updateRecentInsure();
    	}
    }
    
    /**
     * Success leads to the owner step, which reads the owner from the vehicle info again at that
     * point.
     */
    private void updateVehicleInfo() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateOwnnerInfo();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交车辆信息...");
			}
    		
    	};
    	
    	VehicleInfo vehicleInfo = mQuoteInputFragment.getVehicleInfo();
    	
    	MultiQuoteRequest.getMultiQuoteRequest().vehicleInfo(mBaseActivity, publich, mMultiQuoteId,
    			vehicleInfo);
    }
    
    /**
     * Success leads to the vehicle step.
     */
    private void updateContactInfo() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateVehicleInfo();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交联系人信息...");
			}
    		
    	};
    	
    	AgentInfoBean.PersonInfo contacsInfo = mQuoteInputFragment.getContacsInfo();
    	
    	MultiQuoteRequest.getMultiQuoteRequest().contactsInfo(mBaseActivity, publich, mMultiQuoteId,
    			contacsInfo);
    }

    /**
     * Success leads to the contact step.
     */
    private void updateApplicantInfo() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateContactInfo();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交投保人信息...");
			}
    		
    	};
    	
    	AgentInfoBean.PersonInfo applicantInfo = mQuoteInputFragment.getApplicantInfo();
    	
    	MultiQuoteRequest.getMultiQuoteRequest().applicantInfo(mBaseActivity, publich, mMultiQuoteId,
    			applicantInfo);
    }
    
    /**
     * Second step, started by the insure-date success; it sends the insured person through
     * InsuredPersonInfoList and continues with the applicant on success.
     */
    private void updateInsuredPerson() {
    	ZhanyeJSONMessageHandler publich = new ZhanyeJSONMessageHandler(mBaseActivity) {

			@Override
			public void onSuccessResponse(JSONObject response) {
				try {
					JSONObject bodyobj = response.getJSONObject("Body");
					String isSuccess = bodyobj.getString("Success");
					if ("true".equals(isSuccess)) {
						updateApplicantInfo();
					} else {
						HandlerError.handleErrorRequest(mBaseActivity, bodyobj);
						mBaseActivity.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				mBaseActivity.updateWaitingDialogMsg("正在提交被保险人信息...");
			}
    		
    	};
    	
    	AgentInfoBean.PersonInfo insuredPerson = mQuoteInputFragment.getInsuredPerson();
    	
    	MultiQuoteRequest.getMultiQuoteRequest().InsuredPersonInfoList(mBaseActivity,
    			publich, mMultiQuoteId, insuredPerson);
    }

    /**
     * Public, unlike the other steps; it sits between the taxpayer step and save in the chain.
     */
    public void bindMultiIdWithAlbumdId() {
        JSONMessageHandler jsonMessageHandler = new JSONMessageHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.d(TAG, "onSuccess" + response.toString());
                try {
                    String isSuccess = response.getString("STATUS");
                    String message = response.getString("MESSAGE");

                    // STATUS "0" and "-2" both count as bound, and only then is the album link
                    // stored locally; save follows whatever the status is.
                    if("0".equals(isSuccess) || "-2".equals(isSuccess)) { //绑定成功
                        if(mBindAlbumId != null) {
                            AlbumDBAdapter db = AlbumDBAdapter.getDBAdapterInstance(mBaseActivity);
                            BindVOModel bindItem = new BindVOModel();
                            bindItem.setAlbumId(mBindAlbumId);
                            bindItem.setBizId(mMultiQuoteId);
                            // The record is tagged with business type "multiInfo" and the quote id
                            // as its business id.
                            bindItem.setBizType("multiInfo");
                            db.insertBindItem(bindItem);
                            db.close();
                        }
                        updateSave();
                    } else {
                        updateSave();
                    }
                } catch (JSONException e) {
                    // A response without STATUS or MESSAGE closes the dialog and ends here without
                    // reaching save.
                    e.printStackTrace();
                    mBaseActivity.dismissWaitingDialog();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On a transport failure the dialog is closed and the error is shown; save is not
                // reached from this path.
                super.onFailure(error, content);
                Log.d(TAG, "onFailure" + content);
                mBaseActivity.dismissWaitingDialog();
                mBaseActivity.showErrorInfo(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.d(TAG, "onFinish");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(TAG, "onStart");
                mBaseActivity.updateWaitingDialogMsg("正在提交影像数据中...");
            }
        };
        SharedPreferences sharedPreferences = mBaseActivity.getAEPSharedPreferences();
        // Reads the stored eid preference, with null as the default when the key is absent.
        String eid = sharedPreferences.getString("eid", null);
        // Continues straight to save from here, so the chain goes on to save and recalculation
        // once the taxpayer step has succeeded.
        updateSave();

    }
}
