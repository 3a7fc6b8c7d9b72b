/*
 * A two-level image picker over the device's external image store. getAlbums groups every image
 * into Album objects by bucket name. A tapped album fills the photo grid, where taps toggle
 * membership in mSelectedPhotos up to mMaxNum; each selection is mirrored as a thumbnail in the
 * horizontal strip. The OK button flips to a third page where SelectPhotoTypeAdapter works on the
 * same selection and photos get a type key. Save returns the selection as a RESULT_OK extra. The
 * ViewFlipper child index holds the current page, and onBackPressed steps back one page at a time.
 */
package com.altalix.album;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.altalix.album.adapter.AlbumListViewAdapter;
import com.altalix.album.adapter.GridViewAdapter;
import com.altalix.album.adapter.SelectPhotoTypeAdapter;
import com.altalix.album.bean.Album;
import com.altalix.album.bean.PhotoInfo;
import com.altalix.album.dao.MediaDAO;
import com.altalix.album.utils.Util;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectImgActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = SelectImgActivity.class.getSimpleName();
    
    /**
     * Albums built by getAlbums on entry; the album page adapter is given this list.
     */
    private ArrayList<Album> albums;

    /**
     * These are the ViewFlipper children in layout order; onBackPressed compares getDisplayedChild
     * against them, so reordering the layout breaks back navigation.
     */
    private static final int VIEW_ALBUM = 0;
    private static final int VIEW_PHOTO = 1;
    private static final int VIEW_SELECT_TYPE = 2;

    private ImageView mBackBtn;
    private Button mSurebtn;

    private ViewFlipper mViewFlipper;
    private GridView gridView;
    private ListView listView;
    private ListView mSelectedPhotoListView;
    private TextView title;
    private Button okButton;

    private GridViewAdapter gridViewAdapter;
    private AlbumListViewAdapter listViewAdapter;
    
    private LinearLayout selectedImageLayout; // 底部缩略图区域
    private HorizontalScrollView scroll_view;
    private RelativeLayout mBottomLayout;

    /**
     * Points at the photos list of the album last opened in the grid.
     */
    private ArrayList<PhotoInfo> mPhotos = null;
    /**
     * Selection in the order the user tapped. It is passed to both the grid adapter and the type
     * adapter, and it is the list returned on save.
     */
    private ArrayList<PhotoInfo> mSelectedPhotos = new ArrayList<PhotoInfo>();
    
    /**
     * Image id as a decimal string mapped to a thumbnail file path; filled by getThumbnailsMap and
     * read by getAlbums.
     */
    HashMap<String, String> thumbnailsMap = new HashMap<String, String>();
    
    
    private int mSelectType;
    /**
     * Selection cap; it is 17 when the caller passes no "max_num" extra, and mSelectType is 0
     * without a "type" extra.
     */
    private int mMaxNum;
    
    /**
     * Stays null until the first OK press, which is why the deselect paths check it before
     * clearing a key.
     */
    SelectPhotoTypeAdapter mSelectPhotoTypeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main);
        super.onCreate(savedInstanceState);

        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
        listView = (ListView) findViewById(R.id.list_view);
        mSelectedPhotoListView = (ListView) findViewById(R.id.list_view_select_type);
        gridView = (GridView) findViewById(R.id.grid_view);
        listViewAdapter = new AlbumListViewAdapter(getApplicationContext(), imageLoader);
        selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom);
        scroll_view = (HorizontalScrollView) findViewById(R.id.scrollview);
        mBackBtn = (ImageView) findViewById(R.id.iv_back);
        mBackBtn.setOnClickListener(this);
        mSurebtn = (Button) findViewById(R.id.btn_sure);
        mSurebtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        // The two true flags pause image loading while a list is scrolled and while it is flung,
        // and all three lists share one listener.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        gridView.setOnScrollListener(listener);
        listView.setOnScrollListener(listener);
        mSelectedPhotoListView.setOnScrollListener(listener);
        mMaxNum = getIntent().getIntExtra("max_num", 17);
        mSelectType = getIntent().getIntExtra("type", 0);

        initAlbumListView();
    }

    /**
     * 初始化相册列表
     */
    private void initAlbumListView() {
        mSurebtn.setVisibility(View.GONE);
        mViewFlipper.setDisplayedChild(VIEW_ALBUM);
        // The albums are queried synchronously on the UI thread each time this page is built.
        albums = getAlbums();
        listViewAdapter.setAlbumsList(albums);
        listView.setAdapter(listViewAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album album = (Album) parent.getAdapter().getItem(position);
                // A null item is ignored, so the tap does nothing.
                if (album != null) {
                    initAlbumPhotosGridView(album);
                }
            }
        });

    }

    /**
     * 初始化相册的图片列表
     * 
     * @param album
     */
    private void initAlbumPhotosGridView(Album album) {
        mViewFlipper.setDisplayedChild(VIEW_PHOTO);
        mSurebtn.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        // The title shows the bucket name and count, e.g. "Camera(12)".
        title.setText(album.name + "(" + album.num + ")");
        mPhotos = album.photos;
        // The grid adapter is built once and only gets a new photo list afterwards, so the same
        // selection list carries across albums.
        if (gridViewAdapter == null) {
            gridViewAdapter = new GridViewAdapter(getApplicationContext(), mPhotos, mSelectedPhotos, imageLoader);
        } else {
            gridViewAdapter.setPhotosList(mPhotos);
        }
        gridView.setAdapter(gridViewAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PhotoInfo photoInfo = (PhotoInfo) parent.getAdapter().getItem(position);

                final View selectView = view.findViewById(R.id.gcViewSelect);
                final View imageViewTick = view.findViewById(R.id.gcImageViewTick);
                // Selection state is read from the overlay's visibility in the tapped cell, not
                // from mSelectedPhotos; isShown is also false when an ancestor is hidden.
                if (selectView != null && selectView.isShown()) { // 移除选择
                    mSelectedPhotos.remove(photoInfo);
                    if (mSelectPhotoTypeAdapter != null) {
                        // Clearing the key means a photo chosen again later starts without a type.
                        mSelectPhotoTypeAdapter.removeKey(photoInfo.key);
                        photoInfo.key = null;
                    }
                    // The strip thumbnail is found by the thumbnail path set as its tag when it
                    // was added.
                    ImageView iv = (ImageView) selectedImageLayout.findViewWithTag(photoInfo.thumbnails);
                    if (iv != null) {
                        selectedImageLayout.removeView(iv);
                    }
                    selectView.setVisibility(View.GONE);
                    imageViewTick.setVisibility(View.GONE);
                    okButton.setText("选取" + mSelectedPhotos.size() + "/" + mMaxNum);
                }else{
                    // With mMaxNum 3 and three photos chosen, a fourth tap only shows the toast
                    // and nothing is added.
                    if (mSelectedPhotos.size() >= mMaxNum) {
                        Toast.makeText(SelectImgActivity.this, "只能选择"+mMaxNum+"张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        final ImageView imageView = (ImageView) LayoutInflater.from(SelectImgActivity.this).inflate(
                            R.layout.choose_imageview, selectedImageLayout, false);
                        // Tapping a strip thumbnail deselects its photo. notifyDataSetChanged lets
                        // the grid redraw the cell without its overlay, since this path has no
                        // handle on the cell views.
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mSelectedPhotos.remove(photoInfo);
                                if (mSelectPhotoTypeAdapter != null) {
                                    mSelectPhotoTypeAdapter.removeKey(photoInfo.key);
                                    photoInfo.key = null;
                                }
                                selectedImageLayout.removeView(imageView);
                                gridViewAdapter.notifyDataSetChanged();
                                okButton.setText("选取" + mSelectedPhotos.size() + "/" + mMaxNum);
                            }
                        });
                        imageView.setTag(photoInfo.thumbnails); // 给ImageView设置路径Tag,便于取消选择时查找并移除
                        selectedImageLayout.addView(imageView);
                        // The 100 ms delay lets the strip measure the new child first. off is
                        // content width minus viewport, e.g. 900 - 720 = 180, which scrolls so the
                        // newest thumbnail shows at the right edge.
                        imageView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                int off = selectedImageLayout.getMeasuredWidth() - scroll_view.getWidth();
                                if (off > 0) {
                                    scroll_view.smoothScrollTo(off, 0);
                                }
                            }
                        }, 100);

                        selectView.setVisibility(View.VISIBLE);
                        imageViewTick.setVisibility(View.VISIBLE);
                        mSelectedPhotos.add(photoInfo);
                        okButton.setText("选取" + mSelectedPhotos.size() + "/" + mMaxNum);

                        // The prefix is needed because thumbnails holds a plain filesystem path,
                        // not a URI.
                        imageLoader.displayImage("file://"+photoInfo.thumbnails, imageView, image_display_options);
                    }
                }
            }
        });
    }

    private void initSelectedPhotoListView() {
        // The type page shows the save button and hides the bottom strip. Later visits reuse the
        // adapter and hand it the selection again.
        mViewFlipper.setDisplayedChild(VIEW_SELECT_TYPE);
        mSurebtn.setVisibility(View.VISIBLE);
        mSurebtn.setText("保存");
        mBottomLayout.setVisibility(View.GONE);
        if (mSelectPhotoTypeAdapter == null) {
            mSelectPhotoTypeAdapter = new SelectPhotoTypeAdapter(this, mSelectedPhotos, imageLoader, mSelectType);
            mSelectedPhotoListView.setAdapter(mSelectPhotoTypeAdapter);
        } else {
            mSelectPhotoTypeAdapter.setList(mSelectedPhotos);
        }
    }


    // 将系统相册的所有图片按bucketname分组放入相册list
    public ArrayList<Album> getAlbums() {
        ArrayList<Album> albums = new ArrayList<Album>();
        ContentResolver cr = getContentResolver();
        String[] projection = new String[] { Media.BUCKET_DISPLAY_NAME, Media.DATA, Media._ID };
        // Results are sorted by bucket name, so each album's photos appear in that order.
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media.BUCKET_DISPLAY_NAME);
        cursor.moveToFirst();
        int fileNume = cursor.getCount();
        Log.w("tag", "@@##fileNume:" + fileNume);
        // The loop runs getCount times instead of testing moveToNext, so an empty result gives
        // zero passes and an empty list.
        for (int counter = 0; counter < fileNume; counter++) {
            String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
            String albumName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
            Log.w(TAG, "@@##file_dir:" + albumName+" "+counter + " " + path);
            long id = cursor.getLong(cursor.getColumnIndex(Media._ID));
            Album album = isExist(albums, albumName);
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.bucket = albumName;
            photoInfo.imageId = id;
            photoInfo.path = path;
            // The thumbnail lookup uses the id as a string; with no entry (or an empty one) the
            // full image path is used instead.
            photoInfo.thumbnails = thumbnailsMap.get(""+id);
            Log.w(TAG, "@@##get thumbnails is :" + photoInfo.thumbnails);
            if (TextUtils.isEmpty(photoInfo.thumbnails)) {
                photoInfo.thumbnails = path;
            }
            // The first photo seen in a bucket creates its album and becomes its cover. isExist is
            // a linear scan, so the build costs about images times albums.
            if (album == null) {
                album = new Album();
                album.name = albumName;
                album.num = 1;
                album.coverUrl = photoInfo.thumbnails;
                album.photos = new ArrayList<PhotoInfo>();
                album.photos.add(photoInfo);
                albums.add(album);
            } else {
                album.num++;
                album.photos.add(photoInfo);
            }
            cursor.moveToNext();
        }
        
        cursor.close();
        return albums;
    }

    /**
     * This is a linear search by exact name, so a call costs the number of albums so far. A null
     * name matches an album whose name is also null.
     */
    public Album isExist(List<Album> albums, String name) {
        for (int i = 0; i < albums.size(); i++) {
            Album temp = albums.get(i);
            if (TextUtils.equals(name, temp.name)) {
                return temp;
            }
        }
        return null;
    }
    
    public void getThumbnailsMap() {
        // Each row maps an image id to its thumbnail path; a repeated id keeps the last path. A
        // null cursor leaves the map unchanged.
        Cursor mCursor = MediaDAO.getCameraThumbnails(this);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String imageId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                String thumbnilsPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                Log.w(TAG, "@@##getThumbnailsMap:"+imageId+" "+thumbnilsPath);
                thumbnailsMap.put(imageId, thumbnilsPath);
            }
            mCursor.close();
        }
    }

    /* 得到对应相册文件夹的图片数量 */
    public int getPicNum(String album_file_dir) {
        // Every external image is scanned, and those whose Util.getDir result equals
        // album_file_dir are counted. album_file_dir must be non-null because equals is called on
        // it.
        ContentResolver cr = getContentResolver();

        String[] projection = new String[] { Media.DATA };
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media.BUCKET_DISPLAY_NAME);

        cursor.moveToFirst();
        int fileNume = cursor.getCount();
        int photo_num = 0;
        for (int counter = 0; counter < fileNume; counter++) {
            Log.w("tag", "---file is:" + cursor.getString(cursor.getColumnIndex(Media.DATA)));
            String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
            String file_dir = Util.getDir(path);
            if (album_file_dir.equals(file_dir))
                photo_num++;
            cursor.moveToNext();
        }

        cursor.close();
        return photo_num;
    }

    /* 通过cursor移动得到所有图片的路径,然后放入photos中 */
    public ArrayList<String> getPhotos(String album_dir) {
        // Every path in the external image store is collected in bucket-name order.
        ArrayList<String> photos = new ArrayList<String>();

        ContentResolver cr = getContentResolver();

        String[] projection = new String[] { Media.DATA };
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media.BUCKET_DISPLAY_NAME);

        cursor.moveToFirst();
        int fileNume = cursor.getCount();
        for (int counter = 0; counter < fileNume; counter++) {
            Log.w("tag", "@@##getPhotos---file is:" + cursor.getString(cursor.getColumnIndex(Media.DATA)));
            String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
            Util.getDir(path);
            photos.add(path);
            cursor.moveToNext();
        }

        cursor.close();
        return photos;
    }

    /**
     * Only the first entry equal to compareString is removed, and equal later duplicates stay.
     */
    private void removeOneData(ArrayList<String> result, String compareString) {
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).equals(compareString)) {
                result.remove(i);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.ok_button) {
            // The type page can only be reached with at least one photo selected.
            if(mSelectedPhotos.isEmpty()){
                Toast.makeText(this, "请选择图片再确认!", Toast.LENGTH_SHORT).show();
                return;
            }
            initSelectedPhotoListView();
        } else if (vId == R.id.iv_back) {
            onBackPressed();
        } else if (vId == R.id.btn_sure) {
            // x counts selected photos with no type key. Save goes ahead if at least one photo has
            // a key. For example, with 3 selected and 1 typed, x is 2 and differs from len 3, so
            // the whole list of three is returned.
            int len = mSelectedPhotos.size();
            int x = 0;
            for (int i = len - 1; i >= 0; i--) { // 检测未选择类型的图片数量
                Log.w(TAG, "@@##selected photo:" + mSelectedPhotos.get(i).key);
                if (TextUtils.isEmpty(mSelectedPhotos.get(i).key)) {
                    x++;
                }
            }
            if (len == x) {
                Toast.makeText(this, "请选择图片类型再确认!不选类型则不选择该图", Toast.LENGTH_SHORT).show();
                return;
            }
            
            Intent mData = new Intent();
            // The ArrayList goes through the Serializable overload, so each PhotoInfo must be
            // serializable for the result to reach the caller.
            mData.putExtra("selected_photos", mSelectedPhotos);
            setResult(RESULT_OK,mData);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves type page to grid to album list, and finishes from the album list.
        int flag = mViewFlipper.getDisplayedChild();
        if (flag == VIEW_ALBUM) {
            finish();
        } else if (flag == VIEW_PHOTO) {
            // Leaving the grid does not hide the bottom strip, so it stays visible on the album
            // list.
            mSurebtn.setVisibility(View.GONE);
            mViewFlipper.setDisplayedChild(VIEW_ALBUM);
        } else if (flag == VIEW_SELECT_TYPE) {
            mSurebtn.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mViewFlipper.setDisplayedChild(VIEW_PHOTO);
        } else {
            super.onBackPressed();
        }
    }
}
