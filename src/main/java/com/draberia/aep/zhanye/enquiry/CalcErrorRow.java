/*
 * Drives a list row for a vehicle enquiry whose price estimate failed: it shows the failure text,
 * a dialog of rule reject messages, a refresh button and a right-hand button. By default the right
 * button opens the insurance config screen. When the remark "flow.need.quote.flag" is "true", it
 * instead starts a chain: provider info, then optionally an issuing-office list, a confirm dialog
 * and an office commit, and finally doDefaultProcedure. That final step prompts for missing data
 * or requests a quote. The code casts mContext to Activity, BaseActivity and InterfaceRowAction on
 * these paths, so the host must be all three. mProviderArray and mSelectedIndex carry the office
 * list between dialogs.
 */
package com.draberia.aep.zhanye.enquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.altalix.request.ZZBJSONMessageHandler;
import com.draberia.aep.adapter.BussiOfficeAdapter;
import com.draberia.aep.adapter.BussiOfficeAdapter.BussiOfficeItem;
import com.draberia.aep.bean.AgentInfoBean.PersonInfo;
import com.draberia.aep.bean.ExtraInfo;
import com.draberia.aep.bean.InsureConfig;
import com.draberia.aep.bean.InsuredPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.bean.VehicleInfo;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.request.QuoteRequest;
import com.draberia.aep.util.JSONArrayFixedUtils;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;
import com.draberia.aep.zhanye.quoteInput.AddDetailInfoActivity;
import com.draberia.aep.zhanye.quoteResult.QuoteDetailInfoActivity;
import com.draberia.aep.zhanye.quoteResult.RequestQuoteActivity;
import com.draberia.aep.zhanye.quoteResult.UpdateInsureConfigActivity;
import com.draberia.base.AEPApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CalcErrorRow extends AbsEnquiryRow{
	/**
	 * Reset to false on every provider-info response, then set from "selfSelectLocation"; true
	 * sends the flow through office selection, false skips it.
	 */
	private boolean mIsSelectLocation = false;
	/**
	 * Holds the last office list shown, so the "重选" button in the confirm dialog can reopen the
	 * same list without another request.
	 */
	private JSONArray mProviderArray;
	/**
	 * Position of the office last tapped in the list dialog, handed back when the list is
	 * reopened.
	 */
	private int mSelectedIndex;
	/**
	 * Set to the chosen office name just before the commit request is sent.
	 */
	String SELECTED_NET_NAME;
	/**
	 * Delegates to AbsEnquiryRow, which holds the context, row view and enquiry used by every
	 * method here.
	 */
	public CalcErrorRow(Context context, View convertView,
			VehicleEnquiry enquiry) {
		super(context, convertView, enquiry);
	}
	
	/**
	 * Shows a dialog listing the enquiry message and its rule reject messages.
	 */
	public void showRemarkDetailDialog() {
		// The enquiry message is always the first bullet; rule messages from the remark follow it
		// in array order.
		String msg = getEnquiry().getMsg();
		// Expected to be a JSON array string; each element's "ruleItem.ruleMsg" becomes one
		// bullet, and elements with an empty or missing value add nothing.
		String msgItems = getEnquiry().getRemark("rule.reject.message");
		Dialog dialog = new Dialog(mContext,R.style.myDialogTheme1);
		View view = LayoutInflater.from(mContext).inflate(R.layout.quote_remark_dialog, null);
	    LinearLayout layout1=(LinearLayout) view.findViewById(R.id.layout_content);
	    // One LayoutParams instance, with 2 px margins, is shared by every bullet view added to
	    // the layout.
	    LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	    		ViewGroup.LayoutParams.WRAP_CONTENT);
	        TextView textView=new TextView(mContext);
	        textView.setTextSize(16);
	        textView.setPadding(2, 2, 2, 2);
	        textView.setTextColor(Color.parseColor("#888888"));
	        textView.setText(" · "+msg);
	        ll.setMargins(2, 2, 2, 2);
	        layout1.addView(textView, ll);
		// A parse error is only printed; bullets added before it stay, and the dialog is still
		// shown.
		if (!TextUtils.isEmpty(msgItems)) {
			try {
				com.alibaba.fastjson.JSONArray jsonArray = com.alibaba.fastjson.JSONArray
						.parseArray(msgItems);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					 
					String ruleMsg = object.getString("ruleItem.ruleMsg");
					if (!TextUtils.isEmpty(ruleMsg)) {
						TextView textView1=new TextView(mContext);
						 textView1.setPadding(2, 2, 2, 2);
						 textView1.setTextSize(16);
						 textView1.setTextColor(Color.parseColor("#888888"));
						 textView1.setText(" · "+ruleMsg);
						 layout1.addView(textView1, ll);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	    // The dialog's only button just dismisses it.
	    Button button=(Button) view.findViewById(R.id.button);
	    button.setOnClickListener(new OnClickListener() {
	        @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	            }
	        });

	    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManager.getDefaultDisplay();
	        dialog.setContentView(view);
	        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
	        // Width is 90% of the display width, truncated to int; for example 1080 px gives 972
	        // px.
	        p.width = (int)(display.getWidth() * 0.9);
	        dialog.getWindow().setAttributes(p);
	        // Showing a dialog on a finishing activity can fail, so the dialog is skipped in that
	        // case.
	        if(!((Activity) mContext).isFinishing())
	        dialog.show();
	}

	@Override
	void initViews() {
		resetView();
		setInsComLogo();
		setRowPriceText("估算价格失败了");
		setRowQuoteDes(getEnquiry().getMsg(),"估价失败了！");
		String userRemark = getEnquiry().getRemark("flow.need.quote.remark");
		// Second description call uses the user remark "flow.need.quote.remark", with no default
		// text.
		setRowQuoteDes(userRemark,null);
		setRowTextViewColor(R.id.tv_price, getColor(R.color.color_error));
		setRowPriceState(null);
		// Without a row view, only the texts above are set and no button gets a listener.
		if(mView!=null){
			Button btn_detail = (Button)mView.findViewById(R.id.btn_remark);
			String msg = getEnquiry().getMsg();
			// The detail button appears only when there is an enquiry message to show as the
			// dialog's first bullet.
			if(!TextUtils.isEmpty(msg)){
				btn_detail.setVisibility(View.VISIBLE);
				btn_detail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showRemarkDetailDialog();
					}
				});
			}else{
				btn_detail.setVisibility(View.GONE);
			}
			
			Button btn_left =  (Button)mView.findViewById(R.id.btn_left);
			btn_left.setText("刷新");
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Refresh hands the enquiry id and the state "Updating" to the host activity,
					// which must implement InterfaceRowAction.
					InterfaceRowAction action = (InterfaceRowAction)mContext;
					action.updateEnquiryInfo(getEnquiryId(), "Updating");
				}
			});
			
			Button btn_right = (Button)mView.findViewById(R.id.btn_right);
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// On a passing date check, opens the config editor for a result with request
					// code 101; onFail does nothing.
					checkInsuredDate("quote", "0", new CheckInsuredDateListener() {
						
						@Override
						public void onSuccess() {
							Intent insureConfigIntent = new Intent();
							insureConfigIntent.setClass(mContext, UpdateInsureConfigActivity.class);
							insureConfigIntent.putExtra("enquiryId",getEnquiry().getEnquiryId());
							insureConfigIntent.putExtra("status", "CalcSuccess");
							//onActivityResult requestCode=101
							((Activity) mContext).startActivityForResult(insureConfigIntent, 101);
							openEnquiryPriceDetail(false);
						}
						
						@Override
						public void onFail() {
						}
					});
				}
			});
			btn_right.setText("修改保险配置");
			
			// Only the exact string "true" switches the row to "submit to insurer" mode; null or
			// any other value keeps the config-editor button.
			String needQuote = getEnquiry().getRemark("flow.need.quote.flag");
			if (needQuote != null && needQuote.equals("true")) {
				setRowPriceText("转保险公司报价");
				// When no user remark exists, the enquiry message is used as the description
				// instead.
				if (TextUtils.isEmpty(userRemark)) {
					userRemark = getEnquiry().getMsg();
				}
				setRowQuoteDes(userRemark, "请选择出单网点，提交保险公司报价");
				showValidWarn("选择出单网点");
				btn_right.setText("选择出单网点");
				// Replaces the config-editor listener set above, so in this mode the button starts
				// office selection instead.
				btn_right.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						checkInsuredDate("quote", "0", new CheckInsuredDateListener() {
							
							@Override
							public void onSuccess() {
								// A null provider id makes requestProviderBaseInfo send nothing.
								String providerId = getEnquiry().getProviderId();
								requestProviderBaseInfo(providerId);//setSelfSelectLocation Request
								openEnquiryPriceDetail(false);
							}
							
							@Override
							public void onFail() {
							}
							
						});
					}
				});
			}
		}
	}
	/**
	 * In QuoteDetailInfoActivity it only tells the user to restart; elsewhere it asks for
	 * confirmation and finishes the host activity on "确定".
	 */
	private void goBack(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle("提示");
		if (mContext instanceof QuoteDetailInfoActivity) {
			dlg.setMessage("试算错误，请重新开始一个多方报价流程！");
			dlg.setNeutralButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}else{
			dlg.setMessage("是否确认返回上一步重新录入数据，将会放弃当前多方报价过程和结果");
			dlg.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Activity activity = (Activity)mContext;
					activity.finish();
				}
			});
		}
		
		dlg.show();
	}
	//报价网点选择
	private BaseActivity getBaseActivity(){
		// Throws ClassCastException if the row is hosted by anything other than a BaseActivity.
		return (BaseActivity)mContext;
	}                                                             
	/**
	 * Shows a waiting dialog on start and dismisses it on success or failure. A response with Code
	 * 0 goes to onRequestProviderBaseInfo; any other code shows the server's "Text".
	 */
	private void requestProviderBaseInfo(String providerId){
		if(providerId!=null){
			ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler() {
				
				
				@Override
				public void onSuccess(org.json.JSONObject response) {
					super.onSuccess(response);
					try {
						getBaseActivity().dismissWaitingDialog();
						if(response.getInt("Code")==0){
							onRequestProviderBaseInfo(response);
						}else{
							getBaseActivity().showDialog(response.getString("Text"));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						getBaseActivity().showToast("请求数据失败!");
						
					}
					
				}
				@Override
				public void onStart() {
					super.onStart();
					getBaseActivity().showWaitingDialog("请求数据中......", null, "CalcSuccessRow");
				}
				// Network failure just closes the waiting dialog, with no message to the user.
				@Override
				public void onFailure(Throwable error, String content) {
					getBaseActivity().dismissWaitingDialog();
				}
			};
			ProviderRequest.getInstance().Provider(getBaseActivity(), handler, providerId);
		}
		
	}
	
	/**
	 * Walks Body.ProviderInfo.result.selfSelectLocation; if any level is absent the flag stays
	 * false and the default procedure runs. A missing "Body" throws, is printed, and nothing
	 * further happens.
	 */
	private void onRequestProviderBaseInfo(org.json.JSONObject response){
		try {
			org.json.JSONObject body = response.getJSONObject("Body");
			mIsSelectLocation = false;
			if(body.has("ProviderInfo")){
				org.json.JSONObject ProviderInfoObj =  body.getJSONObject("ProviderInfo");
				if(ProviderInfoObj.has("result")){
					org.json.JSONObject resultObj = ProviderInfoObj.getJSONObject("result");
					if(resultObj.has("selfSelectLocation")){
						mIsSelectLocation = resultObj.getBoolean("selfSelectLocation");
					}
				}
			}
			
			if(mIsSelectLocation){
				progressOnClickAccurateQuote();
			}else{
				doDefaultProcedure();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * 处理精准报价模式
	 */
	private void progressOnClickAccurateQuote() {
		// Re-reads the provider id and also rejects an empty string, unlike the null-only check in
		// requestProviderBaseInfo.
		String providerId = getEnquiry().getProviderId();
		if(providerId!=null&&providerId.length()>0){
			requestProviderOrgData(providerId);
		}else{
			((BaseActivity)mContext).showDialog("供应商数据为空，请求失败了");
		}
		
	}
	/**
	 * Sends "jobId" and "businessOffice" from the app's shared preferences, or "" when unset, with
	 * the provider id to fetch the office list.
	 */
	private void requestProviderOrgData(String providerId){
		if(providerId!=null){
			try{
				SharedPreferences pre = getBaseActivity().getAEPSharedPreferences();
				String jobId = pre.getString("jobId", "");
				String businessOffice = pre.getString("businessOffice", "");
				ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler() {
					
					@Override
					public void onSuccess(org.json.JSONObject response) {
						super.onSuccess(response);
						try {
							getBaseActivity().dismissWaitingDialog();
							if(response.getInt("Code")==0){
								onRequestProviderOrgData(response);
							}else{
								getBaseActivity().showDialog(response.getString("Text"));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							getBaseActivity().showToast("请求数据失败!");
							
						}
						
					}
					@Override
					public void onStart() {
						super.onStart();
						getBaseActivity().showWaitingDialog("请求数据中......", null, "CalcSuccessRow");
					}
					// Unlike the provider-info request, network failure here also shows the
					// failure content as a toast.
					@Override
					public void onFailure(Throwable error, String content) {
						getBaseActivity().showToast(content);
						getBaseActivity().dismissWaitingDialog();
					}
				};
				ProviderRequest.getInstance().Locations(getBaseActivity(), handler, providerId,businessOffice,jobId);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads Body.Result. An "errorCode" of exactly "404" skips office selection and runs the
	 * default procedure; any other code, or none, goes on to the office list. A missing "Result"
	 * ends the flow silently.
	 */
	private void onRequestProviderOrgData(org.json.JSONObject response){
		if(response!=null){
			try {
				org.json.JSONObject bodyObj = response.getJSONObject("Body");
				if(bodyObj.has("Result")){
					org.json.JSONObject resultObj = bodyObj.getJSONObject("Result");
					if (resultObj.has("errorCode")) {
						if (resultObj.getString("errorCode").equals("404")) {
							doDefaultProcedure();
							return;
						}
					}
						onSuccessRequestOrganizationalList(resultObj);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * "result" may be an array or a single object; a single object is wrapped into a one-element
	 * array, so the dialog handles both shapes. A missing "result" shows nothing.
	 */
	private void onSuccessRequestOrganizationalList(org.json.JSONObject response) {
		if (response != null) {
			Log.d("CalcSuccessRow", response.toString());
			JSONArray resultArray = null;
			try {
				if (response.has("result")) {
					if (response.get("result") instanceof JSONArray)
					resultArray = response.getJSONArray("result");
					else {
						org.json.JSONObject obj = response.getJSONObject("result");
						resultArray = new JSONArray();
						resultArray.put(obj);
					}
				}
				if (resultArray != null) {
					showProviderOrgSelectedDlg(resultArray, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds id and name arrays indexed like the adapter items, so a tapped position maps straight
	 * to its id and name. Parsing stops at the first element missing "name", "id" or "address";
	 * only items built so far are listed.
	 */
	private void showProviderOrgSelectedDlg(JSONArray array,int index){
		if(array!=null){
            String[] 		 	items 		= null;					//组织名称列表
            String[] 		 	codes 		= null;					//组织id列表


            mProviderArray = array;
            items = new String[array.length()];
            codes = new String[array.length()];

            List<BussiOfficeItem> BussiOfficeItems = null;
            try {
            	BussiOfficeItems = new ArrayList<BussiOfficeItem>();
                for (int i=0; i<array.length(); i++) {
                   	String name	= array.getJSONObject(i).getString("name");
                   	String id	= array.getJSONObject(i).getString("id");
                    items[i] 	= name;
                    codes[i] 	= id;
                    
                    String address	= array.getJSONObject(i).getString("address");
                    BussiOfficeItem item = new BussiOfficeItem();
                    item.name = name;
                    item.id = id;
                    item.address = address;
                    BussiOfficeItems.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(items == null){
                Toast.makeText(mContext, "数据有误，请重试", Toast.LENGTH_SHORT).show();
            }else{
            	final String []		 	orgIds 		= codes;
            	final String []		 	orgNames 	= items;
            	// One-element array gives the anonymous listener a slot it can write the tapped
            	// position into.
            	final int 				selectIdx[] = new int[1];

                AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
                dlg.setTitle("选择出单网点");
                dlg.setAdapter(new BussiOfficeAdapter(mContext, BussiOfficeItems), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectIdx[0] = which;
						mSelectedIndex = which;
						
						showOnsureDialog(orgIds[selectIdx[0]],orgNames[selectIdx[0]]);
					}
				});
                dlg.show();
            }
		}
	}
	/**
	 * Confirm commits the chosen office; "重选" reopens the list from mProviderArray with no new
	 * request.
	 */
	private void showOnsureDialog(final String orgId,final String orgName){
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle("提示");
		dlg.setMessage("您选择的出单网点为：" + orgName+"!");
		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestCommitQuoteOrg(orgId,orgName);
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
	 * Sends nothing unless both id and name are non-null. The waiting dialog opens on start and is
	 * closed in onFinish. Only Code 0 with Body.Result equal to the string "true" counts as
	 * success and moves on to doDefaultProcedure.
	 */
	private void requestCommitQuoteOrg(String orgId,String orgName){
		if(orgId!=null&&orgName!=null){
			SELECTED_NET_NAME = orgName;
			ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler() {
				
				@Override
				public void onSuccess(org.json.JSONObject response) {
					super.onSuccess(response);
					try {
						if(response.getInt("Code")==0){
							org.json.JSONObject bodyObj = response.getJSONObject("Body");
							String	isSuccess = bodyObj.getString("Result");
							if("true".equals(isSuccess)){
								doDefaultProcedure();
							}else{
								getBaseActivity().showDialog("修改出单网点失败了！");
							}
						}else{
							getBaseActivity().showDialog(response.getString("Text"));
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
						getBaseActivity().showDialog("返回数据错误,请重试！");
						
					}
				}
				 
				@Override
				public void onFailure(Throwable error, String content) {
					
					getBaseActivity().showDialog(content);
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					getBaseActivity().dismissWaitingDialog();
				}
				
				@Override
				public void onStart() {
					super.onStart();
					getBaseActivity().showWaitingDialog("正在修改出单网点......", null,
							"CalcSuccessRow");
				}
			};
			QuoteRequest.getQuoteRequest().BusinessOffice(getBaseActivity(),
					handler, getEnquiryId(), orgId, orgName);
		}
	}
	/**
	 * Missing data first prompts for more input. Otherwise "needVerificationCode" equal to "true"
	 * always opens RequestQuoteActivity. When no code is needed, a scanned enquiry asks the host
	 * to request the quote directly; an unscanned one also opens RequestQuoteActivity. Example:
	 * flag "false" with scaned true calls enquiryRequstQuote.
	 */
	private void doDefaultProcedure() {
		if (isNeedToAddInfo()) {
			inquiryToAddDetailInfo();
		} else {
			boolean scaned = checkScaned();
			String isNeedVefifyCode = getEnquiry().getRemark("needVerificationCode");
			Log.w("CalcError", "@@##isNeedVefifyCode:"+isNeedVefifyCode+" "+scaned);
			//浏览扫描过？发送认证码
			if ("true".equals(isNeedVefifyCode)) {
				Intent intent = new Intent(mContext,
						RequestQuoteActivity.class);
				intent.putExtra("enquiryId", getEnquiryId());
				intent.putExtra("scaned", scaned);
				//onActivityResult requestCode=12
				((Activity) mContext).startActivityForResult(intent, 12);
			} else if (scaned) {
				InterfaceRowAction action = (InterfaceRowAction) mContext;
				action.enquiryRequstQuote(getEnquiry().getEnquiryId());
			} else {
				Intent intent = new Intent(mContext,
						RequestQuoteActivity.class);
				intent.putExtra("enquiryId", getEnquiryId());
				intent.putExtra("scaned", scaned);
				//onActivityResult requestCode=12
				((Activity) mContext).startActivityForResult(intent, 12);
			}
		}
	}
	/**
	 * Reads the enquiry JSON cached in the application under the enquiry id and parses its
	 * "quoteInfo". Returns true at the first missing required field; any exception returns false,
	 * letting the flow proceed. Fields count as empty per isNullInputString, so "{}" counts as
	 * missing.
	 */
	protected boolean isNeedToAddInfo() {
		try {
			BaseActivity resultActivity = (BaseActivity) mContext;
			AEPApplication aepApplication = (AEPApplication) resultActivity
					.getApplication();
			ArrayList<ExtraInfo> extraInfoList = null;
			if (aepApplication == null) {
				return true;
			}

			org.json.JSONObject vehicleEnquiryObj  = (org.json.JSONObject) aepApplication
					.getObject(getEnquiry().getEnquiryId());
			// Extra supply items are parsed for this enquiry's provider; a non-empty result forces
			// true at the end even when every other field is filled.
			org.json.JSONObject extraSupplyItemsObj = (org.json.JSONObject) aepApplication
					.getObject("extraSupplyItems");
			if (extraSupplyItemsObj != null) {
				extraInfoList = resultActivity.parseExtraSuppluItem(
						extraSupplyItemsObj, getEnquiry().getProviderId());
			}

			MultiQuoteInfo quoteInfo = null;
			// A JSON error leaves quoteInfo null; the next call then throws, and the outer catch
			// returns false.
			try {
				org.json.JSONObject quoteInfoObj = vehicleEnquiryObj
						.getJSONObject("quoteInfo");
				JSONArrayFixedUtils.fixQuoteInfo(quoteInfoObj);
				quoteInfo = JSONObject.parseObject(quoteInfoObj.toString(),
						MultiQuoteInfo.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// contactsInfo
			PersonInfo contactsInfo = quoteInfo.getContactsInfo();
			if (contactsInfo == null) {
				return true;
			}
			VehicleInfo vehicleInfo = quoteInfo.getVehicleInfo();
			if (vehicleInfo == null) {
				return true;
			}
			PersonInfo ownerInfo = vehicleInfo.getOwnerInfo();
			if (ownerInfo == null) {
				return true;
			}
			InsureConfig insureConfig = quoteInfo.getInsureConfig();
			if (insureConfig == null) {
				return true;
			}
			InsuredPersonInfo insuredPersonInfo = quoteInfo
					.getInsuredPersonInfoList();
			if (insuredPersonInfo == null) {
				return true;
			}
			PersonInfo insuredPerson = insuredPersonInfo.getRow();
			if (insuredPersonInfo == null || insuredPerson == null
					|| isNullInputString(insuredPerson.getPersonName())) {
				return true;
			}
			// Runs on the insured person before its credential and certificate number are checked.
			handleInsure2_0PersonCer(insuredPerson);
			if (insuredPerson.getCredential() == null
					|| isNullInputString(insuredPerson.getCredential()
							.getCertNumber())) {
				return true;
			}
			// At least one of the commercial or compulsory insurance effective dates must be
			// present.
			if (isNullInputString(insureConfig.getBusinessInsEffectDate())
					&& isNullInputString(insureConfig.getTrafficInsEffectDate())) {
				return true;
			}

			// Either the owner's telephone or the contact's mobile is enough; both empty means
			// more input is needed.
			if ((isNullInputString(ownerInfo.getTelephone()) && contactsInfo != null && isNullInputString(contactsInfo
					.getMobile()))) {
				return true;
			}
			if(vehicleInfo.getVehicleModelInfo()==null){
				return true;
			}

			// Either a model id or a model code identifies the vehicle model; both empty fails.
			if ((isNullInputString(vehicleInfo.getVehicleModelInfo()
					.getModelId()))
					&& (isNullInputString(vehicleInfo.getVehicleModelInfo()
							.getModelCode()))) {
				return true;
			}

			if (isNullInputString(contactsInfo.getEmail())) {
				return true;
			}

			if (isNullInputString(ownerInfo.getPersonName())) {
				return true;
			}

			if (isNullInputString(vehicleInfo.getEngineNo())) {
				return true;
			}

			if (isNullInputString(vehicleInfo.getVin())) {
				return true;
			}

			// Any extra supply item for this provider counts as still-missing input.
			if (extraInfoList != null && extraInfoList.size() > 0) {
				return true;
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Not cancelable, so the user must choose; "确认" opens the input screen, "取消" just closes the
	 * dialog.
	 */
	private void inquiryToAddDetailInfo() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle("温馨提示");
		dlg.setMessage("您录入的信息不完整，无法进行下一步操作，点击'确认'补充剩余信息!");
		dlg.setCancelable(false);
		dlg.setIcon(android.R.drawable.ic_dialog_info);
		dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startToAddInfo();
			}
		});
		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dlg.show();
	}
	/**
	 * Passes company, enquiry, current state, insurable flag, multi-quote id and provider id. It
	 * uses request code 101, the same as the config editor, so the host handles both results in
	 * one branch.
	 */
	private void startToAddInfo() {
		Intent addInfoIntent = new Intent();
		addInfoIntent.setClass(mContext, AddDetailInfoActivity.class);
		addInfoIntent.putExtra("CompanyId", getEnquiry().getCompanyId());
		addInfoIntent.putExtra("enquiryId", getEnquiry().getEnquiryId());
		addInfoIntent.putExtra("status", getEnquiry().getCurrentState());
		addInfoIntent.putExtra("isInsureable",
				getEnquiry().isInsurableInCalcSuccess());
		addInfoIntent.putExtra("multiQuoteId", getEnquiry().getMultiQuoteId());
		addInfoIntent.putExtra("providerId", getEnquiry().getProviderId());
		// onActivityResult requestCode=101
		((Activity) mContext).startActivityForResult(addInfoIntent, 101);
	}
	/**
	 * Null, the empty string and the literal "{}" count as empty; for example "{}" returns true
	 * while " " returns false.
	 */
	private boolean isNullInputString(String inputText) {
		return inputText == null || inputText.equals("{}")
				|| inputText.length() == 0;
	}
}
