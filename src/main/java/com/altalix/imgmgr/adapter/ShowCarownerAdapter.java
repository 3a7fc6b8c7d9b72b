/*
 * Backs a list of vehicle-owner records in which each row shows the plate number, owner name and
 * multi-quote id of one ShowCarOwner.
 */
package com.altalix.imgmgr.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.imgmgr.R;
import com.altalix.imgmgr.model.ShowCarOwner;

import java.util.List;

/**
 * 已有车辆所有人信息
 */
public class ShowCarownerAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Must not be null, since getCount and getView read it directly.
     */
    private List<ShowCarOwner> carOwnerList;

    public ShowCarownerAdapter(Activity activity, List<ShowCarOwner> carOwnerList) {
	this.activity = activity;
	this.carOwnerList = carOwnerList;
    }

    @Override
    public int getCount() {
	return carOwnerList.size();
    }

    @Override
    public Object getItem(int position) {
	return carOwnerList.get(position);
    }

    @Override
    public long getItemId(int position) {
	// Every row reports id 0.
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View v = convertView;
	// A recycled view is reused, and only a missing one is inflated.
	if (convertView == null) {
	    v = activity.getLayoutInflater().inflate(R.layout.layout_row_select_carowner_list, null);
	} 
	
	    // All three fields are written on every call, so a recycled row never shows stale data.
	    ShowCarOwner showCarOwner = carOwnerList.get(position);
	    
	    TextView carPlateNum = (TextView) v.findViewById(R.id.value_car_plate_num);
	    carPlateNum.setText(showCarOwner.getLicensePlate());
	    
	    TextView carOwnerName = (TextView) v.findViewById(R.id.value_car_owner_name);
	    carOwnerName.setText(showCarOwner.getOwnerName());
	    
	    TextView multiQuoteInfoId = (TextView) v.findViewById(R.id.value_multi_quote_info_id);
	    multiQuoteInfoId.setText(showCarOwner.getMultiQuoteId());
	
	return v;
    }
}
