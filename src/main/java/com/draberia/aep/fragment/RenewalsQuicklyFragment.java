/*
 * Hosts the renewal form inside a platform Fragment. onCreateView inflates the layout and caches
 * the image picker, the driving-region spinner and the driver-info label. onActivityCreated then
 * runs init, which reads the root view saved by onCreateView and, when the "fgplatfrom" preference
 * parses to true, fixes the region to "2" and hides the region and driver controls. The host reads
 * the form back through the getters, restores earlier answers through backTo, and passes image
 * uploads straight to the picker; the remaining lifecycle overrides only log.
 */
package com.draberia.aep.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.altalix.imgmgr.request.CosImageItem;
import com.altalix.insforms.InsContainer;
import com.altalix.insforms.InsSpinner;
import com.altalix.zzb.ZZBConfig;
import com.draberia.aep.bean.DriverPersonInfo;
import com.draberia.aep.bean.MultiQuoteInfo;
import com.draberia.aep.bean.RecentInsure;
import com.draberia.aep.util.ToDisplayTextUtils;
import com.draberia.aep.view.InsLabelDriverInfos;
import com.draberia.aep.view.InsLabelImgPicker;
import com.draberia.aep.zhanye.R;

public class RenewalsQuicklyFragment extends Fragment {
    public static final String TAG = "Renewals";
    InsContainer insContainer;
    InsLabelImgPicker mImageInsLabel;
    InsSpinner ins_renewals_space;
    InsLabelDriverInfos mDriverInfosInsLabel;
    private View mRootView;
    /**
     * Delegates to the picker, so it may only be called after onCreateView has assigned
     * mImageInsLabel; before that it throws a NullPointerException.
     */
    public void uploadImg(String multiQuoteId, CosImageItem listData, InsLabelImgPicker.UploadImageListener uploadImageListener) {
        mImageInsLabel.uploadImgFiles(multiQuoteId, listData, uploadImageListener);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run here and not earlier, because it reads mRootView, which onCreateView
        // assigns; onActivityCreated always follows onCreateView in the fragment lifecycle.
        init();
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.layout_renewals_quickly, null );

        mImageInsLabel = (InsLabelImgPicker) view.findViewById(R.id.ins_renewals_image);
        ins_renewals_space = (InsSpinner) view.findViewById(R.id.ins_renewals_space);
        mDriverInfosInsLabel = (InsLabelDriverInfos) view.findViewById(R.id.ins_renewals_driver);
        // Puts the driver label in its renewals mode before any value is restored into it by
        // backToDriverInfo.
        mDriverInfosInsLabel.setType(InsLabelDriverInfos.DRIVERINFO_RENEWALS);

        mRootView = view;
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    private void init(){
        // insContainer is looked up only here, so getInsContainer returns null until
        // onActivityCreated has run.
        insContainer = (InsContainer) mRootView.findViewById(R.id.ins_fragment);
        ZZBConfig config = ZZBConfig.getInstance();
        //fgplatfrom -> true,false
        String fgplatfrom = config.getStringFromPrefercence("fgplatfrom");
        boolean isFGPlatfrom = false;
        // Boolean.parseBoolean never throws and is true only for "true" in any letter case, so
        // "TRUE" gives true while "yes", "1" or junk give false; an empty or missing preference
        // skips parsing and leaves false.
        if(!TextUtils.isEmpty(fgplatfrom)){
            try {
                isFGPlatfrom = Boolean.parseBoolean(fgplatfrom);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        if(isFGPlatfrom){
            // The value is set before the spinner is hidden, so getRecentInsure still reports
            // region "2" even though the user cannot see or change it.
            ins_renewals_space.setSelectedValue("2");
            ins_renewals_space.setVisibility(View.GONE);
            mDriverInfosInsLabel.setVisibility(View.GONE);
        }
    }

    /**
     * 获取选中的影像id
     * @return
     */
    public String getSelectAlbumdId(){
        // Returns the value the picker keeps under the "BindAlbumId" key.
        return mImageInsLabel.getString("BindAlbumId");
    }

    /**
     * 获取续保基本信息
     * @return
     */
    public RecentInsure getRecentInsure(){
        // Only the driving region is filled in; every other field of the returned object is left
        // at its default.
        RecentInsure recentInsure = new RecentInsure();
        String drivingRegion = ins_renewals_space.getSelectedValue();
        recentInsure.setDrivingRegion(drivingRegion);
        return recentInsure;
    }

    /**
     * 获取驾驶员信息
     * @return
     */
    public DriverPersonInfo getDriver(){
        return mDriverInfosInsLabel.getDriver();
    }

    public InsContainer getInsContainer() {
        return insContainer;
    }

    /**
     * 后退，还原
     * @param multiQuoteInfo
     * @param multiQuoteId
     */
    public void backTo(MultiQuoteInfo multiQuoteInfo, String multiQuoteId) {
        // A null multiQuoteInfo restores nothing; a non-null one must carry vehicle info, because
        // getVehicleInfo is dereferenced without a check.
        if(multiQuoteInfo != null){
            DriverPersonInfo driverInfoList = multiQuoteInfo.getDriverInfoList();
            backToDriverInfo(driverInfoList);
            //空间
            String drvingRegion = multiQuoteInfo.getVehicleInfo().getDrivingRegion();
            // A null region leaves the spinner's current selection in place, so the forced "2"
            // from init survives on that platform.
            if (drvingRegion != null)
            ins_renewals_space.setSelectedValue(drvingRegion);
            // The picker is switched to renewal type and a new-album state only for a non-empty
            // id; for null or "" it keeps its current setup.
            if ((multiQuoteId != null) && (multiQuoteId.length() > 0)) {
                mImageInsLabel.setType(InsLabelImgPicker.TYPE_Renewals);
                mImageInsLabel.setAlbumState(InsLabelImgPicker.ALBUM_STATE_NEW);
                mImageInsLabel.setMultiQuoteId(multiQuoteId);
            }
        }
    }

    public void backToDriverInfo(DriverPersonInfo driverInfoList) {
        // 驾驶员
        if((driverInfoList != null) && (driverInfoList != null) && (driverInfoList.getRow() != null) && (driverInfoList.getRow().size() != 0) ){
                    // The whole object is stored as JSON under "driverInfos" for later reads,
                    // while the readable summary set next is only what the label displays.
                    String driversObjStr = JSONObject.toJSONString(driverInfoList);
                    mDriverInfosInsLabel.putString("driverInfos", driversObjStr);

                    //显示文字话
                    String displayText = ToDisplayTextUtils.fromDriverPersonInfo(driverInfoList);
                    mDriverInfosInsLabel.setValue(displayText);
        }
    }
}
