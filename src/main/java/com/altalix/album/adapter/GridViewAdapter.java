/*
 * Shows local photos in a selection grid, marking with a tick and overlay each photo whose
 * thumbnails path matches an entry in the shared selected list. As the grid's scroll listener, it
 * stops starting image loads while the user drags or flings. When scrolling stops, it re-binds the
 * visible cells so the skipped thumbnails load. Photos are copied into the adapter's own list,
 * while the selected list is kept by reference, so the owner can change the selection and then
 * call notifyDataSetChanged.
 */
package com.altalix.album.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.altalix.album.R;
import com.altalix.album.bean.PhotoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter implements OnScrollListener {
	private String TAG = GridViewAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The adapter's own copy; the caller's list can change without affecting the grid until
	 * setPhotosList is called.
	 */
	private ArrayList<PhotoInfo> mPhotos = new ArrayList<PhotoInfo>();
	/**
	 * Must be non-null; entries are matched by their thumbnails string, not by object identity.
	 */
	private ArrayList<PhotoInfo> mSelectedPhotos;
	ImageLoader mImageLoader = null;

	/**
	 * True until a drag or fling starts, and set back to true when scrolling goes idle.
	 */
	protected boolean shouldLoadImages = true;

	public interface OnItemClickListener {
		boolean onItemClick(View v, int selectType, PhotoInfo photoInfo, boolean canSelectedMore);
	}

	/**
	 * photos must be non-null, since its entries are copied with addAll.
	 */
	public GridViewAdapter(Context ctx, ArrayList<PhotoInfo> photos,
			ArrayList<PhotoInfo> selectedPhotos, ImageLoader loader) {
		context = ctx;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mPhotos.clear();
		// 自己添加的Bean
		mPhotos.addAll(photos);

		mSelectedPhotos = selectedPhotos;
		mImageLoader = loader;
	}

	public void setPhotosList(ArrayList<PhotoInfo> photos) {

		mPhotos.clear();
		mPhotos.addAll(photos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mPhotos != null) {
			count = mPhotos.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		PhotoInfo photoInfo = mPhotos.get(position);
		if (view == null) {
			view = mInflater.inflate(R.layout.select_imageview, parent, false);
			holder = new ViewHolder();
			holder.imageViewThumb = (ImageView) view
					.findViewById(R.id.gcImageViewThumb);
			holder.imageViewTick = (ImageView) view
					.findViewById(R.id.gcImageViewTick);
			holder.viewSelect = view.findViewById(R.id.gcViewSelect);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Log.d(TAG, String.format(" poistion = %d", position));
		// While loading is paused, the thumbnail view keeps whatever it last showed until the idle
		// refresh binds it again.
		if (shouldLoadImages) {
			Uri uri = Uri.parse(photoInfo.thumbnails);
			String uriString = uri.toString();
			// 查看下载前的图片URl
			Uri.decode(uriString);
			// UniversalImageLoader load Local Image
			mImageLoader.displayImage("file://"+photoInfo.thumbnails, holder.imageViewThumb);
		}
		// The tick and overlay are updated on every bind, even while image loading is paused.
		if (isInSelectedDataList(photoInfo.thumbnails)) {
			holder.imageViewTick.setVisibility(View.VISIBLE);
			holder.viewSelect.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewTick.setVisibility(View.GONE);
			holder.viewSelect.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * A linear scan over the selection run for each bound cell; every selected entry needs a
	 * non-null thumbnails value.
	 */
	private boolean isInSelectedDataList(String selectedString) {
		boolean isInSelectedDataList = false;
		for (int i = 0; i < mSelectedPhotos.size(); i++) {
			PhotoInfo photoInfo = mSelectedPhotos.get(i);
			if (photoInfo.thumbnails.equals(selectedString)) {
				isInSelectedDataList = true;
				break;
			}
		}
		return isInSelectedDataList;
	}

	public class ViewHolder {
		public ImageView imageViewThumb;
		public View viewSelect;
		public ImageView imageViewTick;
        public ImageView imageViewVideo;
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int nIndex = scrollState;
		switch (nIndex) {
		// 滚动停止,恢复加载图片
		case OnScrollListener.SCROLL_STATE_IDLE:
			shouldLoadImages = true;
			// Re-binding now that shouldLoadImages is true makes getView start loads for the cells
			// that were skipped during the scroll.
			GridViewAdapter.this.notifyDataSetChanged();
			break;

		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case OnScrollListener.SCROLL_STATE_FLING:
			// Both touch scrolling and flinging pause loading, so fast scrolls do not queue a load
			// for every cell passed.
			shouldLoadImages = false;
			break;

		default:
			break;
		}
	}
}
