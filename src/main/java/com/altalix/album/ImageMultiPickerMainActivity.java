/*
 * Lets the user fill two lists of named photo slots, photo info and car info, which come from a
 * default template and are shown in a grid fragment. Slots can first be prefilled from a JSON
 * array passed in by the caller. A tapped slot is filled from the camera or the system gallery,
 * and a whole list can be filled in one batch through SelectImgActivity. Delete mode clears the
 * marked slots, and save returns every filled slot as JSON. Before launching the camera or
 * gallery, the code stores the tapped slot and its cell view, and onActivityResult writes the
 * result back to them; mSelectType decides which list batch add, delete and cancel act on.
 */
package com.altalix.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altalix.album.bean.AlbumTemplateModel;
import com.altalix.album.bean.AlbumTemplateModel.PhotoTemplate;
import com.altalix.album.fragment.TemplateGridFragment;
import com.altalix.album.fragment.TemplateGridFragment.TemplateListener;
import com.altalix.album.utils.AlbumTemplateUtils;
import com.altalix.imgmgr.util.ImgIOHelper;

import java.io.File;
import java.util.List;

/**
  多选组件主界面
 */
public class ImageMultiPickerMainActivity extends BaseActivity implements OnClickListener{
	public final static String tag=ImageMultiPickerMainActivity.class.getSimpleName();
	/**
	 * These request codes let onActivityResult tell apart results from the camera,
	 * SelectImgActivity and the system gallery.
	 */
	public static final int REQUEST_CODE_NEW_CAPTUTE = 1;
	public static final int REQUEST_CODE_MUTIPLE_SELECT = 2;
	public static final int REQUEST_CODE_SYSTEM_SELECT = 3;
	List<String> mPhotos = null;
	
	Button mSelectBtn,mMutiSelectBtn,mSaveBtn,mDeleteBtn;
	TemplateGridFragment mTemplateGridFragment;
	public static final int STATE_DEFAULT = 0;
	public static final int STATE_DELETE = 1;
	/**
	 * In default mode a tapped slot opens the camera/gallery dialog; in delete mode a tap toggles
	 * the slot's selection instead.
	 */
	int mState = STATE_DEFAULT; //0  1 删除模式
	/**
	 * Set by the fragment's onSelectType; 0 picks mPhotoModels and any other value picks
	 * mCarInfoModels.
	 */
	int mSelectType = 0;  // 0 第一种 1第二种
	/**
	 * Makes init run only on the first onResume, so slot edits survive later resumes such as
	 * returning from the camera.
	 */
	boolean isFirst = true; 
	
	/**
	 * The same key carries the prefill JSON in and the saved JSON back out to the caller.
	 */
	public static final String ACTION_PICK_PARAM="action_pick_param";
	
	AlbumTemplateModel mAlbumInfoModel;
	List<PhotoTemplate> mPhotoModels;
	List<PhotoTemplate> mCarInfoModels;
	String mParams ;
	
	JSONArray mImgArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_selected);
		super.onCreate(savedInstanceState);
		// initView only attaches the fragment; its data is supplied later in init on the first
		// onResume.
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(isFirst){
			init();
			
			isFirst = false;
		}
	
	}
	
	/**
	 * For each entry in the param JSON, every slot in both lists whose name equals the entry's
	 * "key" gets "path" as its image and "thumb" as its thumbnail, with path used when thumb is
	 * empty; e.g. {"key":"front","path":"/a.jpg","thumb":""} sets both to /a.jpg.
	 */
	void init(){
		mAlbumInfoModel = AlbumTemplateUtils.getDefaultAlbumTemplteModel(this);
		mPhotoModels = mAlbumInfoModel.getPhotoInfo();
		mCarInfoModels = mAlbumInfoModel.getCarInfo();
		// 获取传入的参数，动态生成grid界面
		mParams = getIntent().getStringExtra(ACTION_PICK_PARAM);
		Log.w(tag, "@@##init: mParams :"+mParams );
		// A null or empty param skips prefill, so the template's own values stay.
		if(!TextUtils.isEmpty(mParams)){
			mImgArray = JSONArray.parseArray(mParams);
			for (int j = 0; j < mImgArray.size(); j++) {
				String imageUrl,thumb;
				JSONObject object = mImgArray.getJSONObject(j);
				for (int i = 0; i < mPhotoModels.size(); i++) {
					PhotoTemplate model = mPhotoModels.get(i);
					// Slots with a null name never match; if two entries share a key, the later
					// one wins.
					if(model.getName() != null && model.getName().equals(object.getString("key"))){
						imageUrl = object.getString("path");
						thumb = object.getString("thumb");
						model.setImageUrl(imageUrl);
						if(!TextUtils.isEmpty(thumb))
							model.setThumb(thumb);
						else 
							model.setThumb(imageUrl);
					}
				}
				for (int i = 0; i < mCarInfoModels.size(); i++) {
					PhotoTemplate model = mCarInfoModels.get(i);
					if(model.getName() != null && model.getName().equals(object.getString("key"))){
						imageUrl = object.getString("path");
						thumb = object.getString("thumb");
						model.setImageUrl(imageUrl);
						if(!TextUtils.isEmpty(thumb))
							model.setThumb(thumb);
						else 
							model.setThumb(imageUrl);
					}
				}
			}
		}
		// 初始化数据
		mTemplateGridFragment.initData(
				mPhotoModels, 
				mCarInfoModels, 
				onItemClickListener,
				imageLoader,
				new TemplateListener() {
					
					// Records which list the fragment is showing, so later batch and delete
					// actions use that list.
					@Override
					public void onSelectType(int type) {
						mSelectType = type;
						if(mSelectType == 0)
							mMutiSelectBtn.setText("批量添加");
						else 
							mMutiSelectBtn.setText("批量添加");
					}
				});
	
	
	}
	

	private void initView() {
		mRightBtn.setBackgroundResource(0);
		
		mRightBtn.setVisibility(android.view.View.VISIBLE);
		mTemplateGridFragment = new TemplateGridFragment();
		// The fragment replaces whatever is in the grid container and receives its data only
		// later, in init.
		getFragmentManager().beginTransaction().replace(R.id.grid_selected, mTemplateGridFragment).commit();
		
		mSelectBtn = (Button) findViewById(R.id.btn_sure);
		mSelectBtn.setOnClickListener(this);
		mMutiSelectBtn = (Button) findViewById(R.id.muti_btn);
		mMutiSelectBtn.setOnClickListener(this);
		mSaveBtn = (Button) findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		mDeleteBtn = (Button) findViewById(R.id.delete_btn);
		mDeleteBtn .setOnClickListener(this);
	}
	
	PhotoTemplate mCurrentPhotoModel;
	View mCurrentItemView;

	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			
			if(mState == STATE_DEFAULT){
				// Default mode: remember nothing yet, just offer camera or gallery for this slot.
				final PhotoTemplate currentPhotoModel = (PhotoTemplate) parent.getAdapter().getItem(position);
				// 弹出提示框，选择照相、相册等
				showSelectedPic(currentPhotoModel, view);
			}else{
				PhotoTemplate photoModel =  (PhotoTemplate) parent.getAdapter().getItem(position);
				// Slots without an image cannot be marked for deletion.
				if(photoModel == null ||TextUtils.isEmpty(photoModel.getImageUrl())){
					Toast.makeText(ImageMultiPickerMainActivity.this, "不能选择无图单位！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The visibility of the check mark is the toggle state, and the model's flag is
				// kept in step because delete reads the flag.
				View iv = view.findViewById(R.id.iv_selected);
				if(iv != null){
					if(!iv.isShown()){
						photoModel.setIsSelected(true);
						iv.setVisibility(View.VISIBLE);
					}else {
						photoModel.setIsSelected(false);
						iv.setVisibility(View.GONE);
					}
					
				}
			}
		}
	};
	
	/**
	 * Option 0 opens the camera and option 1 the gallery; both first store the slot and its view
	 * so onActivityResult can update them.
	 */
	private void showSelectedPic(final PhotoTemplate currentPhotoModel,final View view) {
		CharSequence[] imgSelect = new CharSequence[]{"照相","相册"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setItems(imgSelect,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.w(tag, "@@##select pic :" + which);
						if(which == 0){
							mCurrentPhotoModel = currentPhotoModel;
							mCurrentItemView = view;
							doBeginCapture(currentPhotoModel.getDisplayName());
						}else if(which == 1){
							mCurrentPhotoModel = currentPhotoModel;
							mCurrentItemView = view;
							doSelectSysPhoto();
						}
					}
				});

		// The dialog is not shown while the activity is finishing.
		if(!isFinishing()){
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * Any app that offers image content may answer; the result comes back under
	 * REQUEST_CODE_SYSTEM_SELECT.
	 */
	private void doSelectSysPhoto() {
		Intent medialib = new Intent(Intent.ACTION_GET_CONTENT);
		medialib.setType("image/*");
		startActivityForResult(medialib, REQUEST_CODE_SYSTEM_SELECT);
	}
	
	String mCurrentCapturePhotoPath;
	/**
	 * Asks the camera to write straight to a file from ImgIOHelper.getStoragePath and remembers
	 * its path; on any exception the stack trace is printed and no camera is started.
	 */
	protected void doBeginCapture(String displayname) {
		try {
			// Cleared first, so a failed lookup leaves no stale path behind.
			mCurrentCapturePhotoPath = null;

			File imgFile;
			imgFile = ImgIOHelper
					.getStoragePath();

			mCurrentCapturePhotoPath = imgFile.getAbsolutePath();

			Intent it = new Intent();
			it.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			it.addCategory(Intent.CATEGORY_DEFAULT);
			Uri uri = Uri.fromFile(imgFile);
			it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(it, REQUEST_CODE_NEW_CAPTUTE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed results go to super and leave every slot unchanged.
		if (resultCode == RESULT_OK) {
			if(requestCode == REQUEST_CODE_NEW_CAPTUTE ){
				String outputPath =mCurrentCapturePhotoPath;
				Log.w("Main", "@@##onActivityResult:"+outputPath );
				if (outputPath != null
						&& !outputPath.equals(mCurrentCapturePhotoPath)) {
					mCurrentCapturePhotoPath = outputPath;
				}
				if (mCurrentCapturePhotoPath != null) {
					boolean hasImg = false;
					if(mCurrentPhotoModel.getImageUrl() != null && mCurrentPhotoModel.getImageUrl().length() > 0){
						hasImg = true;
					}
					// 当前路径不一致，更改图片
					if(!hasImg || (hasImg && !mCurrentPhotoModel.getImageUrl().equals(mCurrentCapturePhotoPath))){
						mCurrentPhotoModel.setImageUrl(mCurrentCapturePhotoPath);
						mCurrentPhotoModel.setThumb(mCurrentCapturePhotoPath);
						if(mCurrentItemView != null){
							View imageView = mCurrentItemView.findViewById(R.id.square_imageview);
							if(imageView != null && imageView instanceof ImageView)
								imageLoader.displayImage("file://"+mCurrentCapturePhotoPath, (ImageView)imageView,image_display_options);
						}
					}
				}
				// Cleared so a later result cannot reuse this path.
				mCurrentCapturePhotoPath = null;
			}else if (requestCode == REQUEST_CODE_MUTIPLE_SELECT) {
				// SelectImgActivity returns the bean-package PhotoInfo list under
				// "selected_photos"; each slot of the active list whose name equals a returned key
				// takes that path as both image and thumbnail.
				List<com.altalix.album.bean.PhotoInfo> selectedPhotos = (List<com.altalix.album.bean.PhotoInfo>) data.getSerializableExtra("selected_photos");
				List<PhotoTemplate> tmp;
				if(mSelectType == 0)
					tmp = mPhotoModels;
				else 
					tmp = mCarInfoModels;
				
				for (int i = 0; i < tmp.size(); i++) {
					PhotoTemplate model = tmp.get(i);
					for (int j = 0; j < selectedPhotos.size(); j++) {
						com.altalix.album.bean.PhotoInfo info = selectedPhotos.get(j);
						if(model.getName() != null && model.getName().equals(info.key)){
							model.setImageUrl(info.path);
							model.setThumb(info.path);
						}
					}
				}
				
				// Refreshes only the grid of the active type.
				mTemplateGridFragment.notiDataChanged(mSelectType);
				
			}else if(requestCode == REQUEST_CODE_SYSTEM_SELECT){
				// 系统相册
				Log.w(tag, "@@##system select:"+(data != null ? data.getDataString() : null));
				if(data != null){
					Uri uri = data.getData();
					
					// 获取图片
					mCurrentCapturePhotoPath =ImgIOHelper.getPath2(ImageMultiPickerMainActivity.this, uri);
					if (mCurrentCapturePhotoPath != null) {
						boolean hasImg = false;
						if(mCurrentPhotoModel.getImageUrl() != null && mCurrentPhotoModel.getImageUrl().length() > 0){
							hasImg = true;
						}
						// 当前路径不一致，更改图片
						if(!hasImg || (hasImg && !mCurrentPhotoModel.getImageUrl().equals(mCurrentCapturePhotoPath))){
							mCurrentPhotoModel.setImageUrl(mCurrentCapturePhotoPath);
							mCurrentPhotoModel.setThumb(mCurrentCapturePhotoPath);
							if(mCurrentItemView != null){
								View imageView = mCurrentItemView.findViewById(R.id.square_imageview);
								if(imageView != null && imageView instanceof ImageView)
									imageLoader.displayImage("file://"+mCurrentCapturePhotoPath, (ImageView)imageView,image_display_options);
							}
						}
					}
				}
				
				
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid == R.id.muti_btn){
			// 传入当前类型和可选的最大数量
			Intent intent = new Intent(this,SelectImgActivity.class);
			// max_num is the slot count of the active list, so for 8 slots at most 8 photos can be
			// picked.
			intent.putExtra("type", mSelectType);
			if(mSelectType == 0){
				if(mPhotoModels != null)
				intent.putExtra("max_num", mPhotoModels.size());
			}else if(mSelectType == 1){
				if(mCarInfoModels != null)
				intent.putExtra("max_num", mCarInfoModels.size());
			}
			startActivityForResult(intent, REQUEST_CODE_MUTIPLE_SELECT);
		}else if(vid == R.id.save_btn){
			// Photo slots are written first, then car slots; slots with an empty image are
			// skipped, and the thumbnail is not included.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject;
			// save 保存
			PhotoTemplate photoModel;
			for (int i = 0; i < mPhotoModels.size(); i++) {
				photoModel = mPhotoModels.get(i);
				if(!TextUtils.isEmpty(photoModel.getImageUrl())){
					jsonObject = new JSONObject();
					jsonObject.put("key", photoModel.getName());
					jsonObject.put("path", photoModel.getImageUrl());
					jsonObject.put("name", photoModel.getDisplayName());
					jsonArray.add(jsonObject);
				}
			}
			for (int i = 0; i < mCarInfoModels.size(); i++) {
				photoModel = mCarInfoModels.get(i);
				if(!TextUtils.isEmpty(photoModel.getImageUrl())){
					jsonObject = new JSONObject();
					jsonObject.put("key", photoModel.getName());
					jsonObject.put("path", photoModel.getImageUrl());
					jsonObject.put("name", photoModel.getDisplayName());
					jsonArray.add(jsonObject);
				}
			}
			
			// 将json 返回给 上一个页面
			Intent intent = new Intent();
			intent.putExtra(ACTION_PICK_PARAM, jsonArray.toJSONString());
			setResult(RESULT_OK, intent);
			finish();
			
		}else if(vid == R.id.iv_back){
			// Leaves without setting a result.
			finish();
		}else if(vid == R.id.btn_sure){
			// 切换到删除模式
			if(mState == STATE_DEFAULT){
				// Entering delete mode hides batch add and save, shows delete, and relabels the
				// right button.
				mMutiSelectBtn.setVisibility(View.INVISIBLE);
				mDeleteBtn.setVisibility(View.VISIBLE);
				mSaveBtn.setVisibility(View.GONE);
				mState = STATE_DELETE;
				mRightBtn.setText("取消");
			}else{
				// Leaving delete mode clears every selection flag in the active list and refreshes
				// it so the check marks disappear.
				mMutiSelectBtn.setVisibility(View.VISIBLE);
				mDeleteBtn.setVisibility(View.GONE);
				mSaveBtn.setVisibility(View.VISIBLE);
				mState = STATE_DEFAULT;
				mRightBtn.setText("选择");
				List<PhotoTemplate> tmp;
				if(mSelectType == 0)
					tmp = mPhotoModels;
				else 
					tmp = mCarInfoModels;
				
				for (PhotoTemplate photoTemplate : tmp) {
					if(photoTemplate.getIsSelected())
						photoTemplate.setIsSelected(false);
				}
				mTemplateGridFragment.notiDataChanged(mSelectType);
			}
		}else if(vid == R.id.delete_btn){
			// 将选中的标识的图片发生变化
			List<PhotoTemplate> tmp;
			if(mSelectType == 0)
				tmp = mPhotoModels;
			else 
				tmp = mCarInfoModels;
			
			// Marked slots lose their image and thumbnail, so save will skip them.
			for (PhotoTemplate photoTemplate : tmp) {
				if(photoTemplate.getIsSelected()){
					photoTemplate.setIsSelected(false);
					photoTemplate.setImageUrl("");
					photoTemplate.setThumb("");
				}
			}
			mTemplateGridFragment.notiDataChanged(mSelectType);
			// Reuses the toggle branch to leave delete mode and restore the buttons.
			findViewById(R.id.btn_sure).performClick();
		}
	}

}
