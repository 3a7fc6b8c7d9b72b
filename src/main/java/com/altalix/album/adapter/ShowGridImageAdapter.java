/*
 * Feeds an AdapterView with PhotoTemplate items. Each cell shows the item's display name, a
 * selection marker and a thumbnail that the injected ImageLoader loads asynchronously. The list is
 * held by reference, so setList swaps it and triggers a rebind. getView recycles cells through a
 * ViewHolder kept as the view's tag.
 */
package com.altalix.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.album.R;
import com.altalix.album.bean.AlbumTemplateModel;
import com.altalix.album.utils.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShowGridImageAdapter extends BaseAdapter {
    List<AlbumTemplateModel.PhotoTemplate> mPhotoModels;
    /**
     * Shared across getView calls; it only refers to the holder of the cell currently being bound.
     */
    ViewHolder mHolder;
    Context mContext;
    ImageLoader mImageLoader;

    public ShowGridImageAdapter(Context context, ImageLoader imageLoader,
                                List<AlbumTemplateModel.PhotoTemplate> list) {
        mContext = context;
        mPhotoModels = list;
        mImageLoader = imageLoader;
    }

    /**
     * Stores the caller's list itself rather than a copy, then notifies so visible cells rebind.
     * The list must be non-null because getCount calls size() on it.
     */
    public void setList(List<AlbumTemplateModel.PhotoTemplate> list) {
        this.mPhotoModels = list;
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

        // Recycled views already carry their holder as a tag, so inflation and the view lookups
        // run only for new cells.
        if (convertView == null) {
            mHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.show_imageview, null);
            mHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.square_imageview);
            mHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.selectedIcon = (ImageView) convertView
                    .findViewById(R.id.iv_selected);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility because a recycled cell may still show the previous item's
        // marker.
        if (mPhotoModels.get(position).getIsSelected()) {

            mHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {

            mHolder.selectedIcon.setVisibility(View.GONE);
        }

        mHolder.nameTv.setText(mPhotoModels.get(position).getDisplayName());

        String path = mPhotoModels.get(position).getThumb();
        String disPath;
        Log.w("ShowGrid", "@@##path:" + mPhotoModels.get(position).getDisplayName() + " " + path);
        if (!TextUtils.isEmpty(path) && (path.contains("http://") || path.contains("https://"))) {
            disPath = AppUtil.getThumbnailsUrl(path);
        } else {
            disPath = "file://" + path;
        }

        mImageLoader.displayImage(disPath, mHolder.imageView);

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        ImageView selectedIcon;
        TextView nameTv;
    }
}
