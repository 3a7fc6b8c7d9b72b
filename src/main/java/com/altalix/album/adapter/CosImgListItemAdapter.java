/*
 * Backs a list of CosImageItem records, one row each with plate number, insured person, creation
 * date and a thumbnail taken from the record's first image. Records accumulate: addList appends
 * and refreshes the view. clear empties the list without notifying, so the view sees the change
 * only after the next addList or an explicit notifyDataSetChanged.
 */
package com.altalix.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.album.R;
import com.altalix.imgmgr.request.CosImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CosImgListItemAdapter extends BaseAdapter {

    List<CosImageItem> mList = new ArrayList<CosImageItem>();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 年月日格式
    ImageLoader mImageLoader = null;
    Context mContext;

    public CosImgListItemAdapter(Context context, ImageLoader imageLoader) {
        mContext = context;
        mImageLoader = imageLoader;
    }

    /**
     * list must be non-null; records already present are appended again, not merged.
     */
    public void addList(List<CosImageItem> list) {
        mList.addAll(list);
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created with the row view and stored in its tag, so a recycled view reuses
        // its looked-up children.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cos_img_list_item, null);
            holder.mImgIv = (ImageView)convertView.findViewById(R.id.iv_img);
            holder.mPlateTv = (TextView)convertView.findViewById(R.id.tv_plate_num);
            holder.mInsuredTv = (TextView)convertView.findViewById(R.id.tv_insured);
            holder.mCreateDateTv = (TextView)convertView.findViewById(R.id.tv_create_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // 填充数据
        CosImageItem item = mList.get(position);
        holder.mPlateTv.setText(item.getPLATENUM());
        holder.mInsuredTv.setText(item.getRECOGNIZEE());
        // Only the first ten characters of CREATETIME are shown, which is the yyyy-MM-dd part of a
        // longer timestamp; CREATETIME must be non-null and at least ten characters long, or
        // substring throws.
        holder.mCreateDateTv.setText(item.getCREATETIME().substring(0, 10));
        List<CosImageItem.ImageItem> images = item.getIMAGELIST();
        String url = null;
        if (images != null && images.size()>0) {
            // The first image's thumb is preferred and its full URL is the fallback; a record with
            // no images leaves url null, which the loader handles as an empty URI.
            url = images.get(0).thumb;
            if (TextUtils.isEmpty(url)) {
                url = images.get(0).URL;
            }
        }

        mImageLoader.displayImage(url, holder.mImgIv);

        return convertView;
    }

    /**
     * No notifyDataSetChanged here, unlike addList.
     */
    public void clear() {
        mList.clear();
    }

    class ViewHolder {
        // 左下缩略图
        ImageView mImgIv;
        // 车牌号
        TextView mPlateTv;
        // 被保人
        TextView mInsuredTv;
        // 创建日期
        TextView mCreateDateTv;
    }

}
