/*
 * Feeds a ListView with device albums, each row showing an Album's cover, name and photo count.
 * setAlbumsList swaps the whole backing list and redraws. getView recycles rows through a
 * ViewHolder kept in each row's tag, so the findViewById lookups run only once per inflated row.
 */
package com.altalix.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.album.R;
import com.altalix.album.bean.Album;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 系统相册列表：封面、相册名及照片数
 */
public class AlbumListViewAdapter extends BaseAdapter {

    private Context mContext;

    private ImageLoader mImageLoader;

    private ArrayList<Album> mAlbums = new ArrayList<Album>();

    public AlbumListViewAdapter(Context context, ImageLoader imageLoader) {
        mContext = context;
        mImageLoader = imageLoader;
    }

    public void setAlbumsList(ArrayList<Album> albums) {
        // The list is held, not copied, so the caller's later changes show on the next redraw;
        // passing null makes getCount throw.
        mAlbums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAlbums.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change meaning whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_list_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.album_cover);
            holder.name = (TextView) convertView.findViewById(R.id.album_name);
            holder.num = (TextView) convertView.findViewById(R.id.album_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Album album = mAlbums.get(position);
        holder.name.setText(album.name);
        // A count of 12 shows as "(12)".
        holder.num.setText("(" + album.num + ")");
        mImageLoader.displayImage("file://" + album.coverUrl, holder.cover);
        return convertView;
    }

    class ViewHolder {
        ImageView cover;
        TextView name;
        TextView num;
    }
}
