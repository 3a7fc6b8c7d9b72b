/*
 * Shows an album's photos, passed in as JSON, in a swipeable pager with a horizontal strip of
 * thumbnails underneath. onCreate parses the intent extras, then builds the pager adapter and one
 * thumbnail view per photo. The photo whose display name matches the second extra becomes the
 * starting page. Page swipes and thumbnail taps both go through setCurrentPhoto, which keeps the
 * pager, the selected thumbnail and the strip's scroll position in step.
 */
package com.altalix.imgmgr.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.altalix.imgmgr.R;
import com.altalix.imgmgr.model.AlbumInfoModel;
import com.altalix.imgmgr.model.PhotoModel;
import com.altalix.imgmgr.util.ImageManager2;
import com.altalix.zzb.ZZBBaseActivity;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class GalleryAlbumActivity extends ZZBBaseActivity {

	public static final String TAG = "GalleryAlbumActivity";

	/**
	 * Album as JSON text, parsed into AlbumInfoModel with fastjson.
	 */
	public static final String EXTRA_JSON_ALBUMD_INFO = "albumInfo";

	/**
	 * Display name of the photo to open first.
	 */
	public static final String EXTRA_DISPALYNAME = "displayName";

	private AlbumInfoModel mAlbumInfoModel;

	private String mDefaultDisplayPhoto;

	private ViewPager mViewPager;

	private HorizontalScrollView mHorizontalScrollView;

	private LinearLayout mBottomGallery;

	/**
	 * Thumbnail views in photo order, so a pager position indexes straight into this list.
	 */
	private ArrayList<View> mBottomViews;

	private View mLastSelectedView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and initValues must run first
		// because initViews reads the parsed model.
		setContentView(R.layout.activity_gallery_album);
		initValues();
		initViews();
	}

	/**
	 * Builds a zoomable PhotoView per page on demand and removes it when the pager drops that
	 * page; a null list gives zero pages, and no state is saved.
	 */
	static class SamplePagerAdapter extends PagerAdapter {

		ArrayList<PhotoModel> mPhotos;

		public SamplePagerAdapter(ArrayList<PhotoModel> photos) {
			this.mPhotos = photos;
		}

		@Override
		public int getCount() {
			return mPhotos != null ? mPhotos.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = "";
			if (mPhotos != null && position < mPhotos.size()) {
				url = mPhotos.get(position).getImageUrl();
			}
			// Photos with a URL are handed to ImageManager2; those without one show the default
			// thumbnail, centered without being enlarged.
			if (url != null && url.length() > 0) {
				photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageManager2.from(container.getContext()).displayImage(photoView, url, R.drawable.bg_black);
			} else {
				photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				photoView.setImageResource(R.drawable.img_thumbnail_default);
			}
			ViewGroup vg = ((ViewGroup) container);
			vg.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return photoView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * A parse error is printed and leaves mAlbumInfoModel null, so the gallery opens empty.
	 */
	private void initValues() {
		try {
			String albumJson = getIntent().getStringExtra(EXTRA_JSON_ALBUMD_INFO);
			mAlbumInfoModel = JSONObject.parseObject(albumJson, AlbumInfoModel.class);
			mDefaultDisplayPhoto = getIntent().getStringExtra(EXTRA_DISPALYNAME);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViews() {
		ArrayList<PhotoModel> list = null;
		// The model or its photos info may be null; list then stays null and the adapter reports
		// zero pages.
		if (mAlbumInfoModel != null && mAlbumInfoModel.getPhotosInfo() != null ) {
			list = mAlbumInfoModel.getPhotosInfo().getPhoto();
		}
		SamplePagerAdapter adapter = new SamplePagerAdapter(list);
		mViewPager = (ViewPager) findViewById(R.id.pager_photos);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				Log.d(TAG, "onPageSelected  " + pos);
				setCurrentPhoto(pos);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs_scrollview_photos);
		LayoutInflater mInflater = getLayoutInflater();
		mBottomViews = new ArrayList<View>();
		mBottomGallery = (LinearLayout) findViewById(R.id.ll_bottom_gallery);
		int defaultIndex = 0 ;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String url = list.get(i).getImageUrl();
				View view = createGalleryView(mInflater, url , i);
				mBottomGallery.addView(view);
				mBottomViews.add(view);
				// If several display names match, the last match becomes the starting photo; with
				// no match it stays 0.
				if (mDefaultDisplayPhoto != null && mDefaultDisplayPhoto.equals(list.get(i).getDisplayName())) {
					defaultIndex = i;
				}
			}
		}
		mViewPager.setCurrentItem(defaultIndex);
		// setCurrentPhoto scrolls the strip using its width and the thumbnail's edges, which read
		// 0 before layout; so for index 5 or more the selection is posted 500 ms later, while
		// lower indices are selected at once.
		if (defaultIndex < 5) {
			setCurrentPhoto(defaultIndex);
		} else {
			final int initIndex = defaultIndex;
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setCurrentPhoto(initIndex);
				}
			}, 500);
		}
	}

	private View createGalleryView(LayoutInflater inflater, String url ,int index) {
		View view = inflater.inflate(R.layout.layout_gallery_bottom_img, null);
		view.setAlpha(144f);
		ImageView img = (ImageView) view.findViewById(R.id.img_thumbnail);
		img.setAlpha(144);
		if (url != null && url.length() > 0) {
			ImageManager2.from(this).displayImage(img, url, -1);
		} else {
			img.setImageResource(R.drawable.img_thumbnail_default);
		}
		view.setOnClickListener(onGalleryImgClickListner);  
		// The index stored as the tag is what the shared click listener reads back to choose the
		// page.
		view.setTag(index);
		return view;
	}
	
	private View.OnClickListener onGalleryImgClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer index = (Integer) v.getTag();
			Log.d(TAG, "onGalleryImgClick   " + index);
			setCurrentPhoto(index);
		}
	};
	
	/**
	 * Deselects the previous thumbnail, moves the pager, then selects the thumbnail at index and
	 * scrolls the strip toward it. An out-of-range index still reaches the pager but selects no
	 * thumbnail; exceptions are printed and swallowed.
	 */
	private void setCurrentPhoto(int index) {
		if (mLastSelectedView != null) {
			mLastSelectedView.setSelected(false);
			mLastSelectedView = null;
		}
		try {
			mViewPager.setCurrentItem(index);
			if (index >= 0 && index < mBottomViews.size()) {
				mBottomViews.get(index).setSelected(true);
				mLastSelectedView = mBottomViews.get(index);
				int width = mHorizontalScrollView.getWidth();
				int scrollX = mHorizontalScrollView.getScrollX();
				Log.d(TAG, "scrollX:  " + scrollX + "   width: " + width);
				Log.d(TAG, "SelectedView:  x " + mLastSelectedView.getLeft() + "   right:" + mLastSelectedView.getRight());
				// Past the right edge: with width 600, scrollX 0 and a thumbnail spanning 600 to
				// 700, the target is 700 − 600 + 100 = 200.
				if (scrollX + width < mLastSelectedView.getRight()) {
					scrollX = mLastSelectedView.getRight() - width + mLastSelectedView.getWidth();
					mHorizontalScrollView.smoothScrollTo(scrollX, mHorizontalScrollView.getScrollY());
				} else if (scrollX > mLastSelectedView.getLeft()) {
					scrollX = scrollX - mLastSelectedView.getWidth();
					mHorizontalScrollView.smoothScrollTo(scrollX, mHorizontalScrollView.getScrollY());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
