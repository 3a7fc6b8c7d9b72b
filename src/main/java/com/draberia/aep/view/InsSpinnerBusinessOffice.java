/*
 * Spinner for choosing the issuing business office ("出单网点") that a policy is booked through. A
 * caller either stores one office with setBusinessOffice, which becomes the sole entry, or calls
 * getLocations to fetch offices for the provider using the "jobId" and "businessOffice" values
 * from ZZBConfig. The JSON response is parsed with fastjson into mBusinessofficelist, and only a
 * list of more than one office replaces the entries, preselecting the stored office.
 * getBusinessOffice then reads the list at the selected position. isChangedOrg compares that
 * office against the id recorded when the single entry was set.
 */
package com.draberia.aep.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.altalix.insforms.InsSpinner;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.BusinessOffice;
import com.draberia.aep.bean.BusinessOfficeList;
import com.draberia.aep.request.ProviderRequest;
import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.async.AsyncAbsHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出单网点
 * 	需要先设置 providerId ,再调用 #getLocations() 查询 或者 #setBusinessOffice(BusinessOffice businessOffice).
 */
public class InsSpinnerBusinessOffice extends InsSpinner {
	public static final String TAG = "BusinessOffice";
	
	/**
	 * Recorded only by setBusinessOffice while there are at most one entries; while it is null,
	 * isChangedOrg always returns true.
	 */
	private String mSelectedOrgIdBefore;//出单网点变更时比较标识
	
	/** 保险公司代码 */
	private String mProviderId;
	/** 是否选择过位置 */
	private boolean mIsSelectLocation = false;
	/** 商业公司实体类 */
	private BusinessOffice mBusinessOffice;

	/**接口请求的公司列表*/
	BusinessOfficeList mBusinessofficelist;
	
	/**
	 * Must be a BaseActivity, because getActivity casts it to show toasts and dialogs.
	 */
	private Context mContext;
	public InsSpinnerBusinessOffice(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public InsSpinnerBusinessOffice(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init() {
		setName("出单网点");
		// Starts with no entries until setBusinessOffice or a fetched list supplies names.
		setEntries(new String[]{});
	}
	
	public void setProviderId(String providerId) {
		mProviderId = providerId;
	}
	
	/**
	 * 返回 商业公司对象。
	 * @return 商业公司对象
	 */
	public BusinessOffice getBusinessOffice(){
		// Until a list of more than one entry has been fetched, this returns whatever
		// setBusinessOffice stored, which may be null.
		if(mBusinessofficelist==null || mBusinessofficelist.getResult().size()<=1){
			return this.mBusinessOffice;
		}
		// The position indexes the result list directly, which relies on onResponsegetLocations
		// having built the entries from that same list in the same order.
		int index = getSelectedPosition();
		mBusinessOffice = mBusinessofficelist.getResult().get(index);
		return mBusinessOffice;
	}
	
	/**
	 * 设置商业公司对象
	 * @param businessOffice 商业公司对象
	 */
	public void setBusinessOffice(BusinessOffice businessOffice){
		this.mBusinessOffice = businessOffice;
		if(businessOffice==null){
			return;
		}
		// With zero or one entry, the office becomes the only entry and its id becomes the
		// baseline for isChangedOrg. With a longer list, or a null mEntries, it is only selected
		// by name.
		if(mEntries != null && mEntries.length <= 1){
			mSelectedOrgIdBefore = businessOffice.getId();
			setEntries(new String[]{businessOffice.getName()});
		}else{
			setSelectedName(businessOffice.getName());
		}
	}
	
	/**
	 * 是否选择过位置
	 * @return 是否选择过位置
	 */
	public boolean isSelectLocation() {
		return mIsSelectLocation;
	}
	//判断出单网点是否变更(或改变)过, changed :true
	public boolean isChangedOrg(){
		// Example: the baseline is "A". Picking the office with id "B" returns true, and picking
		// "A" again returns false.
		if(mSelectedOrgIdBefore != null){
			BusinessOffice bus = getBusinessOffice();
			if(bus != null && bus.getId().equals(mSelectedOrgIdBefore)){
				return false;
			}
		}
		return true;
	}
	/**
	 * 设置是否选择过位置
	 * @param isSelectLocation 是否选择过位置
	 */
	public void setIsSelectLocation(boolean isSelectLocation) {
		this.mIsSelectLocation = isSelectLocation;
	}
	private BaseActivity getActivity(){
		return (BaseActivity)mContext;
	}
	/**
	 * 查询,获取出单网点 目录 数据列表
	 */
	public void getLocations(){
		ZZBConfig zzbConfig = ZZBConfig.getInstance();
		String jobId = zzbConfig.get("jobId");
		String pySid=zzbConfig.get("businessOffice");
		// If any of the three values is missing, only a toast is shown and no request is sent.
		if(mProviderId == null || jobId == null || pySid == null){
			getActivity().showToast("请求出单网点失败了!");
			return;
		}
		AsyncAbsHttpResponseHandler jsonHandler = new ZZBJSONMessageHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				try {
					// Code 0 sends Body.Result on. Any other code shows the server's Text in a
					// dialog. A missing key throws JSONException, which ends in the timeout toast.
					int code = jsonObj.getInt("Code");
					if (code == 0) {
						JSONObject body = jsonObj.getJSONObject("Body");
						JSONObject result = body.getJSONObject("Result");
						onResponsegetLocations(result);
					} else {
						getActivity().showDialog(jsonObj.getString("Text"));
					}
		
				} catch (JSONException e) {
					getActivity().showToast("请求出单网点数据超时了，请返回重试!");
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}

		};
		// The result arrives later through jsonHandler, so mBusinessofficelist keeps its old value
		// until then.
		ProviderRequest.getInstance().Locations(getActivity(), jsonHandler,mProviderId,pySid,jobId);
	}

	/**
	 * getLocations()返回数据处理
	 * @param result
	 */
	private void onResponsegetLocations(JSONObject result) {
		if(result==null){
			return ;
		}
		Log.d(TAG, result.toString());
		try {
			// The list is stored even when it has one office or none. In that case
			// getBusinessOffice keeps returning the stored office and the entries stay unchanged.
			mBusinessofficelist = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), BusinessOfficeList.class);
			ArrayList<BusinessOffice> businessofficelist=mBusinessofficelist.getResult();
			// Example: three offices, with the stored office's id matching the second one. All
			// three names become entries and selectedIndex is 1. With no match, the first office
			// is selected.
			if(businessofficelist.size()>1){
				int selectedIndex =0;
				String[] names = new String[businessofficelist.size()];
				for(int i=0;i<businessofficelist.size();i++){
					names[i]=businessofficelist.get(i).getName();
					if(mBusinessOffice != null && businessofficelist.get(i).getId().equals(mBusinessOffice.getId())){
						selectedIndex = i;
					}
				}
				setEntries(names);
				setSelected(selectedIndex);
			}
		} catch (Exception e) {
			// Parse failures and a null result list are only printed. mBusinessofficelist may
			// already hold the new object.
			e.printStackTrace();	
		}
	}
}
