/*
 * Drives the quote-to-insure flow: loads a multi-supplier quote, decides whether it can be
 * insured, then fetches the supplier's issuing offices, lets the user pick and confirm one, and
 * submits that choice. Each step is an asynchronous request whose success handler starts the next
 * step, so control passes from one JSON callback to the next. Ids parsed in onMultiQuoteGet are
 * kept in fields and read by the later requests, which is why getMultiQuoteInfo has to run first.
 * getQuoteEnqury is a separate one-shot lookup of a single vehicle enquiry, returned through its
 * own listener.
 */
package com.draberia.aep.zhanye.process;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.adapter.BussiOfficeAdapter;
import com.draberia.aep.request.MultiQuoteRequest;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报价投保工具类
 */
public class QuoteInsureUtils {

	private static final String TAG = QuoteInsureUtils.class.getSimpleName();
	
	/**
	 * Host activity that supplies dialogs, toasts, the waiting dialog and shared preferences, and
	 * is passed as the context of every request.
	 */
	BaseActivity mBaseActivity;
	
	/**
	 * Last office list shown, kept so the "re-choose" button can reopen the list without another
	 * request.
	 */
	private JSONArray mProviderArray;
	/**
	 * Position of the office clicked last; it is passed back when the list is reopened.
	 */
	private int mSelectedIndex;
	boolean mIsSelectLocation = false;//供应商是否可自选出单网点
	
	/**
	 * Set only when the quote has a single enquiry row; it is the enquiry id sent when committing
	 * the chosen office.
	 */
	String mEnquiryId;//询价id
	/**
	 * Also set only in the single-row case; progressOnClickAccurateQuote refuses to continue while
	 * it is null or empty.
	 */
	String mProviderId;//供应商id
	/**
	 * Comma-joined enquiry ids, e.g. rows with ids 1 and 2 give "1,2"; a single row gives its id
	 * alone.
	 */
	String mEnquiryIds;//询价单id集合
	String mSupplierIds;//供应商id集合
	String mStatus;//状态
	/**
	 * Name of the office last submitted by requestCommitQuoteOrg.
	 */
	String SELECTED_NET_NAME;//所选的网点名称
	
	/**
	 * Set by getMultiQuoteInfo; the multi-quote and office-commit callbacks call it without a null
	 * check, so it must be set before they run.
	 */
	QuoteInsureListner mQuoteInsureListner;
	QuoteEnquryListner mQuoteEnquryListner;
	
	public QuoteInsureUtils(BaseActivity activity) {
		this.mBaseActivity = activity;
	}

	public void init() {
		
	}
	
	/**
	 * Shows a waiting dialog tagged with TAG when the request starts and dismisses it first on
	 * success or failure; on Code 0 the nested enquiry object goes to the listener, other codes
	 * show the server's Text, and parse errors show a toast.
	 */
	public void getQuoteEnqury(String enquiryId, final QuoteEnquryListner enquryListner) {
		// 请求数据的消息处理函数
		AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
			// 请求成功
			@Override
			public void onSuccess(JSONObject response) {
				try {
					mBaseActivity.dismissWaitingDialog();
					if (response.getInt("Code") == 0) {
						// Body, then Quote, then vehicleEnquiry; a missing level throws
						// JSONException and ends in the toast.
						JSONObject vehicleEnquiryObj = response
								.getJSONObject("Body").getJSONObject("Quote")
								.getJSONObject("vehicleEnquiry");
						enquryListner.onResponse(vehicleEnquiryObj);
					} else {
						mBaseActivity.showDialog(response.getString("Text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mBaseActivity.showToast("获取数据失败了");
				}
			}

			@Override
			public void onStart() {
				mBaseActivity.showWaitingDialog("请求数据中......",
						"请求数据中......", TAG);
			}

			// 请求失败错误处理
			@Override
			public void onFailure(Throwable error, String content) {
				mBaseActivity.dismissWaitingDialog();
				mBaseActivity.showErrorInfo(error, content);
			}
		};
		QuoteRequest.getQuoteRequest().Get(mBaseActivity, handler, enquiryId);
	}
	
    /**
     *获取报价单信息 
     */
    public void getMultiQuoteInfo(String multiQuoteId,QuoteInsureListner listner){
    	// Stored before sending so the later callbacks in the chain (insure status, committed
    	// office) can reach it.
    	mQuoteInsureListner = listner;
    	
    	// No onStart or onFailure override here, so no waiting dialog is shown and a non-zero Code
    	// is dropped without telling the user or the listener.
    	AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
            // 请求成功
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getInt("Code") == 0) {
                        onMultiQuoteGet(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };        
        MultiQuoteRequest.getMultiQuoteRequest().get(mBaseActivity, handler, multiQuoteId);
    }
    
    /**
     * Reads the quote status, sub-process type and verification flag, then the enquiry rows, and
     * tells the listener whether insuring is allowed; when it is, the office-selection chain
     * starts at once. Any exception is caught and only printed.
     */
    @SuppressWarnings("unused")
	protected void onMultiQuoteGet(JSONObject response) {
        
        try {
            JSONObject multiQuoteObj = response.getJSONObject("Body").getJSONObject("MultiQuoteInfo").getJSONObject("multiQuote");
            
            //状态
            if(multiQuoteObj.has("status")){
                mStatus = multiQuoteObj.optString("status");
            }
            
            //子流程类型
            String mProcessType = null;
            if(multiQuoteObj.has("processType")){
                mProcessType = multiQuoteObj.optString("processType");
            }             
            //是否已校验
            String mIsVerify = null;
            if(multiQuoteObj.has("isVerify")){
                mIsVerify = multiQuoteObj.optString("isVerify");
            }            
            String mCurrentState = null;
            String mCouldInsure = null;
            // Throws if vehicleEnquiryList is missing; the catch below then swallows it and the
            // listener is never told.
            JSONObject vehicleEnquiryListObj = multiQuoteObj.getJSONObject("vehicleEnquiryList");
            if(vehicleEnquiryListObj.has("row")){
            	Object obj = vehicleEnquiryListObj.get("row");
            	//多供应商
            	if(obj instanceof JSONArray){
                    JSONArray rowJsonArray = vehicleEnquiryListObj.getJSONArray("row");
                    
                    StringBuffer sb = new StringBuffer();
                    StringBuffer sb2 = new StringBuffer();
                    for (int i = 0; i < rowJsonArray.length(); i++) {
                        JSONObject jsonObject = rowJsonArray.getJSONObject(i);
                        // No comma after the last entry: suppliers A and B give "A,B".
                        if(i == rowJsonArray.length() -1){                            
                            sb.append(jsonObject.getString("supplerId"));
                            sb2.append(jsonObject.getString("id"));
                        }else{
                            sb.append(jsonObject.getString("supplerId") + ",");
                            sb2.append(jsonObject.getString("id") + ",");
                        }
                    }
                    //把供应商Id集合、询价单Id集合转成字符串
                    mSupplierIds = sb.toString();
                    mEnquiryIds = sb2.toString();
            	}else{
        			// Single supplier: the id becomes the provider id as well, and the row's
        			// calculation state and insure flag are read for the check below.
        			JSONObject jsonObject = vehicleEnquiryListObj.getJSONObject("row");
        			mSupplierIds = jsonObject.getString("supplerId");
        			mEnquiryId = jsonObject.optString("id");
        			mEnquiryIds = mEnquiryId;
        			
        			mProviderId = mSupplierIds;
        			
        			mCurrentState = jsonObject.optString("currentState");
        			mCouldInsure = jsonObject.optString("couldInsure");
        		}
                //是否可以投保
                final boolean isCouldInsure;
                // All five values must match. In the array branch the state and insure flag stay
                // null, so a quote with several suppliers is never insurable here.
                if("Quoting".equals(mStatus) && 
                	"INSURE".equals(mProcessType) && 
                	"true".equals(mIsVerify) && 
                	"CalcSuccess".equals(mCurrentState) &&
                	"true".equals(mCouldInsure)) {
                	isCouldInsure = true;
                } else {
                	isCouldInsure = false;
                }
                // The listener is told the result only when "row" exists; a missing "row" produces
                // no callback.
                mQuoteInsureListner.onResponseInsureStatus(isCouldInsure);
                if(isCouldInsure) {
                	progressOnClickAccurateQuote();
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取供应商基本信息
     * 
     * @param providerId
     */
    private void requestProviderBaseInfo(String providerId) {
        // Fetches the supplier's base info; the waiting dialog uses the shared CalcSuccessRow tag,
        // and success goes to onRequestProviderBaseInfo.
        if (providerId != null) {
            
            
            // 请求数据的消息处理函数
            AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
                // 请求成功
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        mBaseActivity.dismissWaitingDialog();
                        if (response.getInt("Code") == 0) {
                            onRequestProviderBaseInfo(response);
                        } else {
                            mBaseActivity.showDialog(response.getString("Text"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mBaseActivity.showToast("请求数据失败!");
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    mBaseActivity.showWaitingDialog("请求数据中......", null,
                            TAG_CalcSuccessRow);
                }

                // 请求失败错误处理
                @Override
                public void onFailure(Throwable error, String content) {
                    // Network failure only closes the waiting dialog; no message is shown.
                    mBaseActivity.dismissWaitingDialog();
                }
            };
            ProviderRequest.getInstance().Provider(mBaseActivity, handler, providerId);
        }
    }
    
    /**
     * 处理供应商基本信息
     */
    private void onRequestProviderBaseInfo(JSONObject response) {
        try {
            JSONObject body = response.getJSONObject("Body");
            // Reset before parsing so a missing selfSelectLocation means false rather than a value
            // left from an earlier supplier.
            mIsSelectLocation = false;
            if (body.has("ProviderInfo")) {
                JSONObject ProviderInfoObj = body.getJSONObject("ProviderInfo");
                if (ProviderInfoObj.has("result")) {
                    JSONObject resultObj = ProviderInfoObj.getJSONObject("result");
                    if (resultObj.has("selfSelectLocation")) {
                        mIsSelectLocation = resultObj.getBoolean("selfSelectLocation");
                    }
                }
            }
            //供应商是否可自选出单网点
            if (mIsSelectLocation) {
            	progressOnClickAccurateQuote();
            } else {
                doDefaultProcedure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    @SuppressWarnings("unused")
	public void progressOnClickAccurateQuote() {
        String providerId = mProviderId;
        if (providerId != null && providerId.length() > 0) {
            requestProviderOrgData(providerId);
        } else {
            mBaseActivity.showDialog("供应商数据为空，请求失败了");
            return;
        }
    }
    
    /**
     * 请求供应商网点列表
     */
    private void requestProviderOrgData(String providerId) {
        if (providerId != null) {
            try {
                // jobId and businessOffice come from the app's preferences and default to empty
                // strings, which are still sent.
                SharedPreferences pre = mBaseActivity.getAEPSharedPreferences();
                String jobId = pre.getString("jobId", "");
                String businessOffice = pre.getString("businessOffice", "");
                // 请求数据的消息处理函数
                AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
                    // 请求成功
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            mBaseActivity.dismissWaitingDialog();
                            if (response.getInt("Code") == 0) {
                                onRequestProviderOrgData(response);
                            } else {
                                mBaseActivity.showDialog(response.getString("Text"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mBaseActivity.showToast("请求数据失败!");
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        mBaseActivity.showWaitingDialog("请求数据中......", null,
                                TAG_CalcSuccessRow);
                    }

                    // 请求失败错误处理
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Unlike the base-info request, a failure here also shows the error
                        // content as a toast.
                        mBaseActivity.showToast(content);
                        mBaseActivity.dismissWaitingDialog();
                    }
                };
                ProviderRequest.getInstance().Locations(mBaseActivity, handler, providerId, businessOffice, jobId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }    
    
    /**
     * 处理供应商网点数据
     */
    private void onRequestProviderOrgData(JSONObject response) {
        if (response == null) {
        } else {
            try {
                JSONObject bodyObj = response.getJSONObject("Body");
                if (bodyObj.has("Result")) {
                    JSONObject resultObj = bodyObj.getJSONObject("Result");
                    // An errorCode of "404" takes the default route instead of a list; any other
                    // result, including one with no errorCode, is treated as an office list. A
                    // Body with no Result does nothing.
                    if (resultObj.has("errorCode") && resultObj.getString("errorCode").equals("404")) {
                        doDefaultProcedure();
                    } else {
                        onSuccessRequestOrganizationalList(resultObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 请求供应商网点列表信息回调处理
     * 
     * @param response
     */
    private void onSuccessRequestOrganizationalList(JSONObject response) {
        if (response == null)
            return;
        // Logged under the same tag the waiting dialogs use.
        final String tag = "CalcSuccessRow";
        Log.d(tag, response.toString());
        JSONArray resultArray = null;
        try {
            if (response.has("result")) {
                // Normalises the result so that a single office object becomes a one-element array
                // and the dialog code handles one shape.
                if (response.get("result") instanceof JSONArray) {
                    resultArray = response.getJSONArray("result");
                } else {
                    JSONObject obj = response.getJSONObject("result");
                    resultArray = new JSONArray();
                    resultArray.put(obj);
                }
            }
            if (resultArray != null) {
                // No "result" key means no dialog at all.
                showProviderOrgSelectedDlg(resultArray, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 显示供应商网点选择对话框
     * 
     * @param array
     */
    private void showProviderOrgSelectedDlg(JSONArray array, int index) {
        if (array != null) {
            mProviderArray = array;
            final String[] items;
            final String[] orgIds;
            final String[] orgNames;
            items = new String[array.length()];
            orgIds = new String[array.length()];
            // orgNames is the same array as items, not a copy.
            orgNames = items;
            
            List<BussiOfficeAdapter.BussiOfficeItem> BussiOfficeItems = null;
            
            // If an entry lacks name, id or address, the loop stops there; the adapter list then
            // holds only the entries read before it, in array order, so a clicked position still
            // indexes orgIds and orgNames correctly.
            try {
            	BussiOfficeItems = new ArrayList<BussiOfficeAdapter.BussiOfficeItem>();
                for (int i = 0; i < array.length(); i++) {
                    String name = array.getJSONObject(i).getString("name");
                    String id = array.getJSONObject(i).getString("id");
                    items[i] = name;
                    orgIds[i] = id;
                    
                    String address = array.getJSONObject(i).getString("address");
                    
                    BussiOfficeAdapter.BussiOfficeItem item = new BussiOfficeAdapter.BussiOfficeItem();
                    item.name = name;
                    item.id = id;
                    item.address = address;
                    
                    BussiOfficeItems.add(item);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (items == null) {
                Toast.makeText(mBaseActivity, "数据有误，请重试", Toast.LENGTH_SHORT).show();
            } else {
                // One-element array so the anonymous listener can write the chosen position.
                final int[] selectIdx = new int[1];
                AlertDialog.Builder dlg = new AlertDialog.Builder(mBaseActivity);
                dlg.setTitle("选择出单网点");
                dlg.setAdapter(new BussiOfficeAdapter(mBaseActivity, BussiOfficeItems),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectIdx[0] = which;
                        mSelectedIndex = selectIdx[0];
                        // The clicked position indexes the parallel arrays directly, e.g. position
                        // 2 gives orgIds[2] and orgNames[2].
                        showOnsureDialog(orgIds[selectIdx[0]], orgNames[selectIdx[0]]);
                    }
                });
                dlg.show();
            }
        }
    }
    
    /**
     * 显示供应商网点选择确认对话框
     * 
     * @param orgId
     * @param orgName
     */
    private void showOnsureDialog(final String orgId, final String orgName) {
        // Confirm or re-choose: confirming submits the office, re-choosing reopens the list stored
        // in mProviderArray.
        AlertDialog.Builder dlg = new AlertDialog.Builder(mBaseActivity);
        dlg.setTitle("提示");
        dlg.setMessage("您选择的出单网点为：" + orgName + "!");
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is sent to the server until the user confirms here.
                requestCommitQuoteOrg(orgId, orgName);
            }
        });
        dlg.setNegativeButton("重选", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProviderOrgSelectedDlg(mProviderArray, mSelectedIndex);
            }
        });
        dlg.show();
    }
    
    /**
     * 提交出单网点,修改出单网点信息
     * 
     * @param orgId
     * @param orgName
     */
    @SuppressWarnings("unused")
	private void requestCommitQuoteOrg(final String orgId, final String orgName) {
        if (orgId != null && orgName != null) {
            // Recorded before the request, so it holds the name even if the submission later
            // fails.
            SELECTED_NET_NAME = orgName;
            // 请求数据的消息处理函数
            AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {
                // 请求成功
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (response.getInt("Code") == 0) {
                            // Result is read as a string, so a JSON boolean true and the text
                            // "true" both pass.
                            String isSuccess = response.getJSONObject("Body").getString("Result");
                            if ("true".equals(isSuccess)) {
                                doDefaultProcedure();
                                mQuoteInsureListner.onResponse(mEnquiryIds, mSupplierIds, orgId, orgName);
                            } else {
                                mBaseActivity.showDialog("修改出单网点失败了！");
                            }
                        } else {
                            mBaseActivity.showDialog(response.getString("Text"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mBaseActivity.showDialog("返回数据错误,请重试！");
                    }
                }

                // 请求失败错误处理
                @Override
                public void onFailure(Throwable error, String content) {
                    // Failure shows the error content; the waiting dialog is closed in onFinish.
                    mBaseActivity.showDialog(content);
                }

                // Here the waiting dialog is closed in onFinish, which covers both success and
                // failure, instead of in each handler.
                @Override
                public void onFinish() {
                    super.onFinish();

                    mBaseActivity.dismissWaitingDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();

                    mBaseActivity.showWaitingDialog("正在修改出单网点......",
                            null, TAG_CalcSuccessRow);
                }

            };
            // Uses the single enquiry id, which only the single-row branch of onMultiQuoteGet
            // sets.
            QuoteRequest.getQuoteRequest().BusinessOffice(mBaseActivity, handler, mEnquiryId, orgId, orgName);
        }
    }
    
    /**
     * Shared waiting-dialog tag for the provider, office-list and office-commit requests.
     */
    final static String TAG_CalcSuccessRow = "CalcSuccessRow";

    
    private void doDefaultProcedure() {
    }
 
	/**
	 * Callbacks for the multi-quote flow: the insure decision, then the confirmed issuing office.
	 */
	public interface QuoteInsureListner {
		public void onResponse(String enquryIds, String supplierIds, String orgId, String orgName);
		
		public void onResponseInsureStatus(boolean isCouldInsure);
	}
	
	/**
	 * Receives the vehicleEnquiry object fetched by getQuoteEnqury.
	 */
	public interface QuoteEnquryListner {
		public void onResponse(JSONObject vehicleEnquiryObj);
	}

}
