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

import java.util.List;

public class CosImageGridItemAdapter extends BaseAdapter{
	
	List<CosImageItem.ImageItem> mPhotoModels;
	Context mContext;
	/**
	 * Shared across calls and reassigned in every getView, so it refers only to the cell currently
	 * being bound.
	 */
	ViewHolder mHolder ;
	ImageLoader mImageLoader;
	
	/**
	 * photoModels must be non-null, since getCount calls size() on it.
	 */
	public CosImageGridItemAdapter(Context context, ImageLoader loader,List<CosImageItem.ImageItem> photoModels) {
		this.mContext = context;
		this.mPhotoModels = photoModels;
		this.mImageLoader = loader;
	}
	
	public void setList(List<CosImageItem.ImageItem> photoModels){
		this.mPhotoModels = photoModels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPhotoModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null ) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.show_imageview, null);
			mHolder.imageView = (ImageView)	convertView.findViewById(R.id.square_imageview);
			mHolder.nameTv = (TextView)convertView.findViewById(R.id.tv_name);
			mHolder.selectedIcon = (ImageView)convertView.findViewById(R.id.iv_selected); 
			// The selection tick stays hidden in this read-only grid, and nothing shows it again
			// on recycled cells.
			mHolder.selectedIcon.setVisibility(View.GONE);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// 设置数据
		String name = mPhotoModels.get(position).getNAME();
		String path = mPhotoModels.get(position).getURL();
		String thumb = mPhotoModels.get(position).thumb;
		if (!TextUtils.isEmpty(name)) {
			mHolder.nameTv.setVisibility(View.VISIBLE);
			mHolder.nameTv.setText(name);
		} else {
			mHolder.nameTv.setVisibility(View.GONE);
		}
		
		String disPath ;
		if (!TextUtils.isEmpty(path) && (path.contains("http://") || path.contains("https://"))) { // Cos
			if (!TextUtils.isEmpty(thumb)) {
				disPath = thumb;
			} else {
				disPath = path;
			}
		} else { 
			// 本地
			disPath = "file://"+path;
		}

		mImageLoader.displayImage(disPath, mHolder.imageView);
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView imageView;
		ImageView selectedIcon;
		TextView  nameTv;
	}

}
