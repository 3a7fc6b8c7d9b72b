/*
 * Feeds an album list whose position 0 is a fixed "create" row, followed by one row per
 * AlbumVOModel, plus a trailing "load more" row when mTotalCount exceeds the loaded count. Every
 * row inflates the same layout and shows or hides its content and load-more sections. Album rows
 * carry their model as the tag of the row and of both buttons, and the click listeners forward it
 * to OnAlbumItemClickListener. mState chooses what the right button does. Tapping a row toggles
 * its button area, and currentShowButtonsView tracks the one that is open.
 */
package com.altalix.imgmgr.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.imgmgr.R;
import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.util.ImageManager2;
import com.altalix.views.ViewExpandAnimation;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {
	public static final String TAG = "AlbumListAdapter";
	/**
	 * Tags set on the create and load-more rows so callers can tell them from album rows, whose
	 * tag is the model.
	 */
	public static final int ROW_CREATE_ID = -1;
	public static final int ROW_LOAD_MORE = -2;
	public static final String ROW_CREATE = "create";
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<AlbumVOModel> mDataList;
	/**
	 * 1 is the viewing list (with delete), 2 is the selection list; any other value leaves the
	 * right button with the layout's text and no listener.
	 */
	private int mState;
	/**
	 * Total number of albums available; 0 or less turns off the load-more row.
	 */
	private int mTotalCount;
	private DisplayMetrics dm;
	private OnAlbumItemClickListener mOnItemClickListener;
	/**
	 * Button area of the row that is currently expanded, or null when none is open.
	 */
	private View currentShowButtonsView;

	public class ViewHolder {
		ImageView albumThumbnail;
		TextView albumName;
		TextView createDate;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public void setTotalCount(int totalCount) {
		this.mTotalCount = totalCount;
	}

	/**
	 * The context is cast to Activity for both the display metrics and the inflater, so passing
	 * any other Context throws ClassCastException.
	 */
	public AlbumListAdapter(Context c, ArrayList<AlbumVOModel> dataList) {
		this.mContext = c;
		this.mDataList = dataList;
		this.dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		this.mLayoutInflater = ((Activity) mContext).getLayoutInflater();
	}

	private boolean isHasMore() {
		// For example, total 25 with 20 loaded gives true, and a null list gives false.
		return this.mTotalCount > 0 && this.mDataList != null
				&& this.mTotalCount > this.mDataList.size();
	}

	@Override
	public int getCount() {
		// One extra row for "create" and one more for "load more": 20 albums with more to come
		// gives 22 rows, without more it gives 21, and a null list gives 1.
		if (mDataList != null) {
			if (isHasMore()) {
				return mDataList.size() + 2;
			}

			return mDataList.size() + 1;
		}
		return 1;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns 0 for every position, so the model is reached through the view tag instead.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return ROW_CREATE_ID;
	}

	private int isRowMorePosition() {
		// With 20 albums this is 21, the last position when isHasMore holds.
		int pos = mDataList.size() + 1;
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		// 第一行为“创建单证影像”
		if (position == 0) {
			result = getCreateRowView(convertView);
			result.setVisibility(View.VISIBLE);
		} else if (isHasMore() && position == isRowMorePosition()) {
			// 最后一行为“加载更多”
			result = getMoreRowView(convertView);
			result.setVisibility(View.VISIBLE);
		} else {
			// getAlbumVoModel maps position p to list index p-1, e.g. position 1 to index 0, and
			// gives null when the index is out of range.
			result = getAlbumRowView(convertView,
					(AlbumVOModel) getAlbumVoModel(position));
			result.setVisibility(View.VISIBLE);
		}

		return result;
	}

	private AlbumVOModel getAlbumVoModel(int pos) {
		int realPos = pos - 1;
		if (mDataList != null && realPos >= 0 && realPos < mDataList.size()) {
			return mDataList.get(realPos);
		}
		return null;
	}
	
	private View getCreateRowView(View convertView) {
		// convertView is ignored, and each call inflates a fresh view; the same holds for the
		// other row builders.
		View v = mLayoutInflater.inflate(R.layout.layout_row_album_list, null);

		View rl_load_more = v.findViewById(R.id.rl_load_more);
		rl_load_more.setVisibility(View.GONE);

		View ll_row_content = v.findViewById(R.id.ll_row_content);
		ll_row_content.setVisibility(View.VISIBLE);

		TextView albumName = (TextView) v.findViewById(R.id.tv_album_name);
		albumName.setText("创建单证影像");
		albumName.setTextColor(Color.rgb(17, 95, 173));

		ImageView albumThumbnail = (ImageView) v.findViewById(R.id.img_album_thumbnail);
		albumThumbnail.setImageResource(R.drawable.img_thumbnail_create);

		TextView createDate = (TextView) v.findViewById(R.id.tv_create_date); // 创建时间
		createDate.setVisibility(View.GONE);

		v.setTag(Integer.valueOf(ROW_CREATE_ID));

		return v;
	}

	private View getMoreRowView(View convertView) {
		View v = mLayoutInflater.inflate(R.layout.layout_row_album_list, null);

		View rl_load_more = v.findViewById(R.id.rl_load_more);
		rl_load_more.setVisibility(View.VISIBLE);

		View ll_row_content = v.findViewById(R.id.ll_row_content);
		ll_row_content.setVisibility(View.GONE);

		v.setTag(Integer.valueOf(ROW_LOAD_MORE));

		return v;
	}

	private View getAlbumRowView(View convertView, AlbumVOModel album) {
		View v = null;
		if (album == null) {
			return v;
		}

		// The same layout as the special rows, with the load-more part hidden and the content
		// shown.
		v = mLayoutInflater.inflate(R.layout.layout_row_album_list, null);
		View rl_load_more = v.findViewById(R.id.rl_load_more);
		rl_load_more.setVisibility(View.GONE);
		View ll_row_content = v.findViewById(R.id.ll_row_content);
		ll_row_content.setVisibility(View.VISIBLE);
		TextView albumName = (TextView) v.findViewById(R.id.tv_album_name); // 影像名称
		albumName.setText(album.getAlbumName());
		albumName.setTextColor(Color.rgb(0, 0, 0));

		TextView createDate = (TextView) v.findViewById(R.id.tv_create_date); // 创建时间
		createDate.setVisibility(View.VISIBLE);
		if (album.getCreateDate() != null) {
			createDate.setText("创建时间：" + album.getCreateDate());
		}

		ImageView albumThumbnail = (ImageView) v.findViewById(R.id.img_album_thumbnail);
		ImageView iv_mark_relation = (ImageView) v.findViewById(R.id.iv_mark_relation);

		// The cover is requested only when the album info model is present; otherwise the
		// thumbnail keeps what the layout sets.
		if (album.getmAlbumInfoModel() != null) {
			// 缩略图
			String coverUrl = album.getAlbumCoverUrl();
			// Square target of 120dp; at density 2.0 that is 240px.
			int wh = dipToPx(120);
			ImageManager2.from(this.mContext).displayImage(albumThumbnail,
					coverUrl, R.drawable.img_thumbnail_default, wh, wh);
		}

		if (album.isBound()) {
			iv_mark_relation.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so rows stay aligned.
			iv_mark_relation.setVisibility(View.INVISIBLE);
		}

		Button leftButtons = (Button) v.findViewById(R.id.btn_left_button);
		leftButtons.setOnClickListener(viewClickListener);
		leftButtons.setText("查看详情");
		Button rightButtons = (Button) v.findViewById(R.id.btn_right_button);

		// 1: 查看列表, 2: 选择列表
		if (mState == 1) {

			// In mode 1 bound albums get no delete button; in mode 2 the button's visibility is
			// left as the layout sets it.
			if (album.isBound()) { // 已绑定的不能删除
				rightButtons.setVisibility(View.GONE);
			} else {
				rightButtons.setVisibility(View.VISIBLE);
				rightButtons.setText("删除影像");
				rightButtons.setOnClickListener(delClickListener);
			}

		} else if (mState == 2) {
			rightButtons.setText("选择此影像");
			rightButtons.setOnClickListener(selectClickListener);
		}
		v.setOnClickListener(detailOnClickListener);

		// The tags are what the three listeners below read to find the album.
		rightButtons.setTag(album);
		leftButtons.setTag(album);
		v.setTag(album);
		return v;
	}

	private View.OnClickListener delClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are dropped when no listener is set or the tag is not an AlbumVOModel.
			if (mOnItemClickListener != null) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof AlbumVOModel) {
					AlbumVOModel bean = (AlbumVOModel) tag;
					mOnItemClickListener.onItemClickToDel(bean);
				}
			}
		}
	};

	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof AlbumVOModel) {
					AlbumVOModel bean = (AlbumVOModel) tag;
					mOnItemClickListener.onItemClickToView(bean);
				}
			}
		}
	};

	private View.OnClickListener selectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof AlbumVOModel) {
					AlbumVOModel bean = (AlbumVOModel) tag;
					mOnItemClickListener.onItemClickToSelected(bean);
				}
			}
		}
	};

	View.OnClickListener detailOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 判断每行的按钮区是展开还是收起;收起时要收起已经展开的,展开后要记录当前展开的view
			View lv = v.findViewById(R.id.ll_buttons);
			Log.d("AlbumList", "onClick " + lv);
			if (currentShowButtonsView != null
					&& currentShowButtonsView.equals(lv)) {
				Log.d("AlbumList", "onClick 1");
				currentShowButtonsView
						.startAnimation(new ViewExpandAnimation(
								currentShowButtonsView));
			} else if (currentShowButtonsView != null
					&& !currentShowButtonsView.equals(lv)) {
				// 收起已经展开的view
				currentShowButtonsView
						.startAnimation(new ViewExpandAnimation(
								currentShowButtonsView));
				Log.d("AlbumList", "onClick 2");
			}
			if (currentShowButtonsView != null
					&& currentShowButtonsView.equals(lv)) {
				// 收起
				currentShowButtonsView = null;
				Log.d("AlbumList", "onClick 4");
			} else {
				// 展开
				currentShowButtonsView = lv;
				lv.startAnimation(new ViewExpandAnimation(lv));
				Log.d("AlbumList", "onClick 3");
			}

			Log.d("AlbumList", "onClick 5");

		}
	};

	public int dipToPx(int dip) {
		// The 0.5 rounds to the nearest pixel: 120 dip at density 1.5 gives 180.5, which truncates
		// to 180.
		return (int) (dip * this.dm.density + 0.5f);

	}

	/**
	 * Receives the tagged album when its detail, delete or select button is clicked.
	 */
	public static interface OnAlbumItemClickListener {
		public void onItemClickToView(AlbumVOModel bean);
		public void onItemClickToDel(AlbumVOModel bean);
		public void onItemClickToSelected(AlbumVOModel bean);
	}

	public void setOnItemClickListener(OnAlbumItemClickListener l) {
		// Passing null turns off all three callbacks.
		this.mOnItemClickListener = l;
	}

}
