/*
 * Adapts a list of business office items for an Android list view: each row is a vertical
 * LinearLayout built in code, with an 18sp title showing the item's name above a 14sp line showing
 * its address. The adapter keeps the caller's list reference rather than a copy, and recycles rows
 * through a ViewHolder stored in each row's tag.
 */
package com.draberia.aep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 业务区域的适配器
 */
public class BussiOfficeAdapter extends BaseAdapter {
  Context mContext;
  List<BussiOfficeAdapter.BussiOfficeItem> mList;

  public BussiOfficeAdapter(Context context, List<BussiOfficeAdapter.BussiOfficeItem> mList) {
    mContext = context;
    this.mList = mList;
  }

  @Override
  public int getCount() {
    return mList.size();
  }

  @Override
  public Object getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position serves as the id, so ids shift when items are inserted or removed.
    return position;
  }
 
  public static class BussiOfficeItem
  {
    public String name;
    public String address;
    public String id;
  }
  
  public class ViewHolder
  {
    public TextView titleTv;
    public TextView addressTv;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // Child views are created only for a fresh row; a recycled row reuses the holder from its tag
    // instead of building new views.
    if (convertView == null) {
      holder = new ViewHolder();
      LinearLayout linearLayout = new LinearLayout(mContext);
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      
      holder.titleTv = new TextView(mContext);
      holder.titleTv.setTextSize(18);
      linearLayout.addView(holder.titleTv);
      
      holder.addressTv = new TextView(mContext);
      holder.addressTv.setTextSize(14);
      linearLayout.addView(holder.addressTv);
      
      convertView = linearLayout;
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    
    holder.titleTv.setText(mList.get(position).name);
    holder.addressTv.setText(mList.get(position).address);
    return convertView;
  }
}
