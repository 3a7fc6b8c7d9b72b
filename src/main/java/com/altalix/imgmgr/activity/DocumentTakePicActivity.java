/*
 * Walks the user through a fixed sequence of document photo slots taken from an album template,
 * and fills each slot with a camera capture or a gallery pick. Each slot opens on the live camera
 * face or, if it already has an image, on the preview face. Confirming a slot asks
 * getNextTakePhotoModel for the next one; that choice depends on the current slot's name and on
 * two same-person flags, which the popup switches can change. When no slot remains, ACTION_CREATE
 * returns the filled slots to the caller as a JSON array. ACTION_VIEW instead saves the album to
 * the database and queues a sync task. mCurrentPhotoModel, mPath and mAlbumInfoModel are the
 * shared state read and written along this path.
 */
package com.altalix.imgmgr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altalix.camera.PreviewFragment;
import com.altalix.imgmgr.R;
import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.AlbumInfoModel;
import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.model.PhotoModel;
import com.altalix.imgmgr.request.ImageRequest;
import com.altalix.imgmgr.sync.SyncImgTools;
import com.altalix.imgmgr.sync.SyncPhotoInfoService;
import com.altalix.imgmgr.util.AlbumTemplate;
import com.altalix.imgmgr.util.ImgIOHelper;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.DateTools;
import com.altalix.views.ViewSlipeButton;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentTakePicActivity extends ZZBBaseActivity {
	public static String TAG=DocumentTakePicActivity.class.getName();
	public static final int ACTION_CREATE = 0;
	public static final int ACTION_VIEW = 1;
	public static final String EXTRA_ACTION_NAME = "Actions";
	public static final String EXTRA_INIT_VIEWER_PATH = "path";

	public static final String EXTRA_ALBUMD_ID = "AlbumId";
	public static final String EXTRA_ALBUM_NAME = "AlbumName";
	public static final String PHOTO_MODEL_DRIVINGLICENSE = "DRIVINGLICENSE1";
	public static final String PHOTO_MODEL_IDCARD = "IDCARD1";
	public static final String PHOTO_MODEL_CAROWNWRID = "CAROWNERID1";
	public static final String PHOTO_MODEL_INSUREDID = "INSUREDID1";
	/**
	 * Child indexes for vf_takepicture: 0 is the live camera face and 1 the still preview face, so
	 * they must follow the child order of the ViewFlipper in the layout.
	 */
	public static int PICTURE_TAKE_FACE = 0;
	public static int PICTURE_PREVIEW_FACE = 1;
	/**
	 * These are the two values of the popup's ViewSlipeButtons; onDismiss compares only against
	 * VALUE_UN_SAME, so any other value, null included, counts as same.
	 */
	private static final String VALUE_IS_SAME="一致";
	private static final String VALUE_UN_SAME="不一致";

	public static int PHOTO_QUALITY_NUM=99;//图片质量值

	/**
	 * Request code for the gallery pick started in doSelect and matched in onActivityResult.
	 */
	private static final int REQUEST_SELECT_CDDE = 2;
	Button cancel_button,album_button;
	Button take_picture;

	Button btn_re_preview;
	Button btn_sure_preview,btn_skip;
	Button btn_person_set;
	
	TextView take_top_picture_tv;
	TextView viewer_top_picture_tv;
	
	ViewFlipper vf_takepicture;

	PreviewFragment mPreviewFragment;
	AlbumDBAdapter mAlbumDBAdapter;
	/**
	 * mPath is the output path of the current capture; switcTakePhoto sets it and mHandler stores
	 * it into the slot after a successful capture.
	 */
	String mPath;
	PopupWindow mPopupWindow;
	ViewGroup ll_image_preview;
	/**
	 * Defaults to ACTION_CREATE when the intent lacks the extra; finishTakePic branches on it.
	 */
	int mActionState;//照片目录操作状态;ACTION_VIEW与ACTION_CREATE
	
	/**
	 * mCurrentPhotoModel is the slot being shot, and null means the sequence has not started;
	 * getNextTakePhotoModel reads it, while the capture handler and gallery result write the image
	 * path into it.
	 */
	private PhotoModel mCurrentPhotoModel;
	private AlbumInfoModel mAlbumInfoModel;
	private AlbumVOModel mAlbumVOModel;
	
	//标识当前相册是否有改变
	private boolean mIsAlbumChanged;
	
	/**
	 * Both flags start true in initValues, are cleared by initVspButton when the matching slot
	 * already has an image, and are rewritten on popup dismissal; while a flag is true, its slot
	 * is skipped by getNextTakePhotoModel.
	 */
	private boolean mVspAppLication;//是否投保人一致?
	private boolean mVspCarOwnerPerson;//是否车主一致？
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initValues, because initValues reaches beginTakePhoto, which
		// uses the buttons, titles and flipper found in initViews.
		setContentView(R.layout.activity_document_take_pic);
		initViews();
		initValues();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter exists only if getDBAdapter was called; a failure on close is logged and
		// ignored.
		if(mAlbumDBAdapter!=null)
		{
			try {
				mAlbumDBAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}

	private void initViews() {

		mPreviewFragment = (PreviewFragment) getFragmentManager()
				.findFragmentById(R.id.fg_preview_fragment);
		vf_takepicture = (ViewFlipper) findViewById(R.id.vf_takepicture);
		
		ll_image_preview = (ViewGroup) findViewById(R.id.ll_image_preview);
		take_picture = (Button) findViewById(R.id.btn_take_picture);
		take_picture.setOnClickListener(btnListener);
		cancel_button = (Button) findViewById(R.id.btn_cancel_button);
		cancel_button.setOnClickListener(btnListener);

		album_button= (Button) findViewById(R.id.btn_album_button);
		album_button.setOnClickListener(btnListener);

		btn_re_preview = (Button) findViewById(R.id.btn_re_preview);
		btn_re_preview.setOnClickListener(btnListener);

		btn_sure_preview = (Button) findViewById(R.id.btn_sure_preview);
		btn_sure_preview.setOnClickListener(btnListener);

		btn_person_set=(Button)findViewById(R.id.btn_person_set);
		btn_person_set.setOnClickListener(btnListener);

		btn_skip=(Button)findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(btnListener);
		
		take_top_picture_tv=(TextView)findViewById(R.id.take_top_picture_tv);
		viewer_top_picture_tv=(TextView)findViewById(R.id.viewer_top_picture_tv);
	}

	private void initValues() {
		
		mActionState=getIntent().getIntExtra(EXTRA_ACTION_NAME, ACTION_CREATE);
		mPreviewFragment.initValue(mPath,PHOTO_QUALITY_NUM);//初始化预览参数
		
		// The default template supplies the slot list; in ACTION_VIEW it is replaced by the stored
		// album's info only when the lookup returns an album that has one, otherwise the blank
		// template stays.
		mAlbumInfoModel=AlbumTemplate.getDefaultAlbumTemplte(this);
		if(mActionState==ACTION_VIEW)
		{
			mAlbumVOModel=getAlbumVOModelFromDB(getIntent().getStringExtra(EXTRA_ALBUMD_ID));
			if(mAlbumVOModel!=null&&mAlbumVOModel.getmAlbumInfoModel()!=null)
			{
				mAlbumInfoModel=mAlbumVOModel.getmAlbumInfoModel();
			}
		}

		// img_array uses the same key/path objects that finishTakePic returns, so a caller can
		// pass back earlier results; malformed JSON is logged and leaves the template untouched.
		String img_array=getIntent().getStringExtra("img_array");
		
		JSONArray imgArray=null;
		if(!TextUtils.isEmpty(img_array))
		{
			try {
				imgArray=new JSONArray(img_array);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Each slot whose name equals an entry's key takes that entry's path; the inner loop never
		// breaks, so with duplicate keys the last matching entry wins, and entries with no
		// matching slot are ignored.
		if(imgArray!=null&&imgArray.length()>0)//同步图片操作
		{
			ArrayList<PhotoModel> list=mAlbumInfoModel.getPhotosInfo().getPhoto();
			for(int i=0;i<list.size();i++)
			{
				PhotoModel photoModel=list.get(i);
				for(int j=0;j<imgArray.length();j++)
				{
					JSONObject jsonObject=imgArray.optJSONObject(j);
					String key=jsonObject.optString("key");
					String url=jsonObject.optString("path");
					
					if(key.equals(photoModel.getName()))
					{
						photoModel.setImageUrl(url);
					}
				}
			}
		}

		// The flags are reset before initVspButton, which can only clear them; a slot already
		// holding an image therefore marks that person as different and is kept in the sequence.
		mIsAlbumChanged=false;
		/****初始化投保人/车主相同状态***/
		mVspAppLication=true;
		mVspCarOwnerPerson=true;
		
		initVspButton(mAlbumInfoModel);
		
		// mCurrentPhotoModel is still null here, so the first slot chosen is DRIVINGLICENSE; if
		// the template has no such slot, beginTakePhoto receives null and does nothing.
		mCurrentPhotoModel=getNextTakePhotoModel(mAlbumInfoModel);
		beginTakePhoto(mCurrentPhotoModel);
		//初始化时判断是否需要显示拍照提示
		showTakePicTips();
	}

	/**
	 * Lazily creates one adapter that all reads and writes reuse and onDestroy closes.
	 */
	private AlbumDBAdapter getDBAdapter()
	{
		if(mAlbumDBAdapter==null)
		{
			mAlbumDBAdapter=AlbumDBAdapter.getDBAdapterInstance(this);
		}
		return mAlbumDBAdapter;
	}
	
	/**
	 * Returns the adapter's result for the id, or null when the lookup throws.
	 */
	private AlbumVOModel getAlbumVOModelFromDB(String albumId)
	{
		AlbumVOModel albumVOModel=null;
		try {
			AlbumDBAdapter dbAdapter=getDBAdapter();
			albumVOModel=dbAdapter.getAlbumAlbumVOModel(albumId);
		} catch (Exception e) {
			e.printStackTrace();
			albumVOModel=null;
		}
		return albumVOModel;
	}
	/***
	 * 判断是否显示拍照提示信息
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	void showTakePicTips(){
		ZZBConfig zzbconfig=ZZBConfig.getInstance(this);
		// The preference defaults to 1, so the tips dialog shows on every start until the positive
		// button stores -1; any value above zero shows it.
		int isShow=zzbconfig.getIntFromPrefercence("showTakePicTips", 1);
		if(isShow>0){
			AlertDialog.Builder dlg=new AlertDialog.Builder(this);
			dlg.setTitle("温馨提示");
			dlg.setMessage(getResources().getString(R.string.string_take_pic_tips));
			dlg.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			dlg.setPositiveButton("下次不再提醒",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					zzbconfig.putToPreference("showTakePicTips", -1);
				}
			});
			dlg.show();  
		}
	}
	/***
	 * 跳过此步操作
	 */
	void onButtonSkipClick(){
		// Only the negative button ends the sequence through finishTakePic; the positive button
		// just closes the dialog and leaves the current page open.
		AlertDialog.Builder dlg=new AlertDialog.Builder(this);
		dlg.setTitle("温馨提示");
		dlg.setMessage("跳过此步骤不会影响报价获取，但在提交核保前，还需要手动添加被保人信息，您确定跳过吗？");
		dlg.setNegativeButton("确认跳过", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishTakePic();
			}
		});
		dlg.setPositiveButton("我要继续拍照",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dlg.show();
	}
	/**
	 * 重拍按钮
	 */
	private void onReTakeClick()
	{
		// The slot's old image URL stays in place until mHandler reports a successful capture to
		// the new output path.
		File imgFile=ImgIOHelper.getStoragePath();
		switcTakePhoto(imgFile.getAbsolutePath());
	}
	/**
	 * 确定按钮
	 */
	private void onTakePicSureClick()
	{
		// A null next slot means the sequence is done; with both flags true, confirming on the
		// IDCARD page ends it, because nothing follows IDCARD.
		mCurrentPhotoModel=getNextTakePhotoModel(mAlbumInfoModel);
		if(mCurrentPhotoModel==null)
		{
			finishTakePic();
		}else
		{
			beginTakePhoto(mCurrentPhotoModel);
		}
	}
	
	private void finishTakePic()
	{
		// Only slots with a non-empty image URL are returned, each as key, path and display name,
		// under the img_array extra that initValues reads.
		if(mActionState==ACTION_CREATE)
		{
			if(mAlbumInfoModel!=null){
				ArrayList<PhotoModel> list=mAlbumInfoModel.getPhotosInfo().getPhoto();
				JSONArray array=new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					PhotoModel photoModel=list.get(i);
					JSONObject object=new JSONObject();
					if(!TextUtils.isEmpty(photoModel.getImageUrl())){

						try {
							object.put("key", photoModel.getName());
							object.put("path", photoModel.getImageUrl());
							object.put("name", photoModel.getDisplayName());
							array.put(object);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				Intent intent = new Intent();
				intent.putExtra("img_array",array.toString());
				this.setResult(Activity.RESULT_OK, intent);

				finish();
			}			
		}else if(mActionState==ACTION_VIEW)
		{
			// The result is RESULT_OK with an empty intent whether or not save succeeded; save
			// reports its outcome only by toast.
			save();
			Intent intent = new Intent();
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	/**
	 * 点击拍照按钮
	 */
	private void onTakePicClick()
	{
		// Capture is attempted only while external storage is mounted; stopPreview is handed
		// mHandler so the capture result comes back through handleMessage.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (!sdCardExist) {
			showToast("SD卡状态不正常，无法拍照");
		}else{
			mPreviewFragment.stopPreview(mHandler);
		}
	}
	/**
	 * 通过已拍的照片是否有值,来初始化"投保人一致/车主一致"的相应状态
	 * @param albumInfoModel
	 */
	private void initVspButton(AlbumInfoModel albumInfoModel)
	{
		// A slot counts as taken when its image URL is non-null and non-empty; the button shows
		// the same-person background only when both flags stay true.
		if(albumInfoModel!=null)
		{
			
			PhotoModel photoModel=getPhotoModelByName(albumInfoModel, PHOTO_MODEL_INSUREDID);
			if(photoModel!=null)
			{
				if(photoModel.getImageUrl()!=null&&photoModel.getImageUrl().length()>0)
				{
					mVspAppLication=false;
				}
			}
			photoModel=getPhotoModelByName(albumInfoModel, PHOTO_MODEL_CAROWNWRID);
			if(photoModel!=null)
			{
				if(photoModel.getImageUrl()!=null&&photoModel.getImageUrl().length()>0)
				{
					mVspCarOwnerPerson=false;
				}
			}
			if(mVspCarOwnerPerson&&mVspAppLication)
			{
				changeSetPersonButtonBg(true);
			}else{
				changeSetPersonButtonBg(false);
			}
		}
	}
	/**
	 * 开始拍照
	 * @param photoModel
	 */
	private void beginTakePhoto(PhotoModel photoModel)
	{
		// The title is written to both faces, so it is correct whichever face opens; a slot with
		// an image opens on the preview face for confirm or retake.
		if(photoModel!=null)
		{
			String displayName=photoModel.getDisplayName();
			String photoUrl=photoModel.getImageUrl();
			
			setDisplayTitle(displayName);
			onSwichTakePhotoPage(photoModel.getName());
			if(photoUrl!=null&&photoUrl.length()>0)
			{
				this.switcDisplayPhoto(photoUrl);
			}else
			{
				File imgFile = ImgIOHelper.getStoragePath();
				this.switcTakePhoto(imgFile.getAbsolutePath());
			}
		}
	}
	private void onSwichTakePhotoPage(String photoModelName)
	{
		//投被保人一致提示和跳过此步按钮默认不显示
		btn_person_set.setVisibility(View.GONE);
		btn_skip.setVisibility(View.GONE);
		View view=findViewById(R.id.img_person_set_line);
		view.setVisibility(View.GONE);
		
		// Only the IDCARD page shows the person-set button, its divider line and the skip button;
		// every other page hides all three.
		if(photoModelName!=null&&photoModelName.equals(PHOTO_MODEL_IDCARD))
		{
			//投被保人一致
			btn_person_set.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			//跳过此步
			btn_skip.setVisibility(View.VISIBLE);
		}
	}
	public void switcDisplayPhoto(String photoUrl)
	{
		// A null or empty URL is ignored, and the flipper stays on whatever face it was showing.
		if(photoUrl!=null&&photoUrl.length()>0){
			this.setPreivewImage(photoUrl);
			vf_takepicture.setDisplayedChild(PICTURE_PREVIEW_FACE);
		}
	}
	public void switcTakePhoto(String outPutPath) {
		// mPath is updated and handed to the fragment before the preview starts, so the handler
		// later stores this same path in the slot.
		if(outPutPath!=null&&outPutPath.length()>0){
			mPath = outPutPath;
			mPreviewFragment.initValue(mPath,PHOTO_QUALITY_NUM);
			vf_takepicture.setDisplayedChild(PICTURE_TAKE_FACE);
			mPreviewFragment.startPreview();
		}
	}

	public void setDisplayTitle(String displayName)
	{
		take_top_picture_tv.setText(displayName);
		viewer_top_picture_tv.setText(displayName);
	}
	public void setPreivewImage(String path) {
		ImageView iv_preview = (ImageView) findViewById(R.id.iv_preview);
		
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			path = "file://" + path;
		}
		ImageLoader.getInstance().displayImage(path, iv_preview);
	}

	/**
	 *  取下一张要拍的照片
	 *  第一次进入时,拍驾驶证
	 *  如果已经拍了驾驶证,则拍身份证
	 *  如果已经拍了身份证：投保人不一致则拍投保人，否则车主不一致则拍车主
	 *  如果已经拍了投保人：车主不一致则拍车主
	 */
	PhotoModel getNextTakePhotoModel(AlbumInfoModel albumInfoModel)
	{
		// The decision uses only the current slot's name and the two flags. For example, with
		// mVspAppLication true and mVspCarOwnerPerson false the order is DRIVINGLICENSE, IDCARD,
		// CAROWNWRID, then null. With both false, INSUREDID comes before CAROWNWRID. A name
		// outside these four, or a slot missing from the template, yields null and ends the
		// sequence.
		PhotoModel photoModel=null;
		if(mCurrentPhotoModel==null)
		{
			photoModel=getPhotoModelByName(albumInfoModel, PHOTO_MODEL_DRIVINGLICENSE);
		}else if(mCurrentPhotoModel.getName().equals(PHOTO_MODEL_DRIVINGLICENSE))
		{
			photoModel=getPhotoModelByName(albumInfoModel, PHOTO_MODEL_IDCARD);
		}else if(mCurrentPhotoModel.getName().equals(PHOTO_MODEL_IDCARD))
		{
			//录了身份证则先显示投保人，投保人不需要则显示车主
			{
				photoModel=null;
				if(!mVspAppLication)//投保人不一致，需要拍
				{
					photoModel=getPhotoModelByName(albumInfoModel, PHOTO_MODEL_INSUREDID);
				}else if(!mVspCarOwnerPerson)//车主不一致，需要拍
				{
					photoModel=getPhotoModelByName(albumInfoModel, PHOTO_MODEL_CAROWNWRID);
				}
			}
		}else if(mCurrentPhotoModel.getName().equals(PHOTO_MODEL_INSUREDID))
		{
			//录了投保人，则显示车主
			if(!mVspCarOwnerPerson)
			{
				photoModel=getPhotoModelByName(albumInfoModel, PHOTO_MODEL_CAROWNWRID);				
			}
		}else if(mCurrentPhotoModel.getName().equals(PHOTO_MODEL_CAROWNWRID))
		{
			//录了车主，拍摄结束
		}
		return photoModel;
	}

	/**
	 * Linear search returning the first slot whose name equals name exactly; it returns null when
	 * there is no match or when reading the album's photo list throws.
	 */
	private PhotoModel getPhotoModelByName(AlbumInfoModel albumInfoModel,String name)
	{
		PhotoModel photoModel=null;
		try {
			ArrayList<PhotoModel> list=albumInfoModel.getPhotosInfo().getPhoto();
			for(int i=0;i<list.size();i++)
			{
				PhotoModel item=list.get(i);
				String photoName=item.getName();
				if(photoName!=null&&name.equals(photoName))
				{
					photoModel=list.get(i);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoModel;
	}
	
	/**
	 * 选择一致
	 */
	private void showPopupmenu(final View view) {
		// The popup and its dismiss listener are created once and reused; before each show the
		// switches are loaded from the current flags, so closing without changes keeps the flags
		// as they were.
		if (mPopupWindow == null) {
			mPopupWindow = this.createPopupMenu(this);
			mPopupWindow.setOnDismissListener (new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					
					//参数设置完毕后，重设置VspCarOwerPerson和VspApplication
					Log.d(TAG, "onDismiss");
					// New flag values affect only later getNextTakePhotoModel calls; slots already
					// passed are not revisited.
					String vspApState=getPopupMenuViewSlipeButton(R.id.vsp_application_person);
					String vspCwState=getPopupMenuViewSlipeButton(R.id.vsp_carower_person);
					if(vspApState!=null&&vspApState.equals(VALUE_UN_SAME))
					{
						mVspAppLication=false;
					}else{
						mVspAppLication=true;
					}
					if(vspCwState!=null&&vspCwState.equals(VALUE_UN_SAME))
					{
						mVspCarOwnerPerson=false;
					}else{
						mVspCarOwnerPerson=true;
					}
					Log.d(TAG, vspApState);
					Log.d(TAG, vspCwState);
					if(mVspCarOwnerPerson&&mVspAppLication)
					{
						changeSetPersonButtonBg(true);
					}else{
						changeSetPersonButtonBg(false);
					}
				}
			});
		}
		if (!mPopupWindow.isShowing()) {
			//按当前状态设置投保人和车主一致开关
			setPopupMenuViewSlipeButton(R.id.vsp_application_person, mVspAppLication);
			setPopupMenuViewSlipeButton(R.id.vsp_carower_person, mVspCarOwnerPerson);
			// The popup opens beside the anchor: for a 100 by 40 px button the offset is (100,
			// -42), raising it to roughly the button's own row.
			mPopupWindow.showAsDropDown(view, view.getWidth(),-(view.getHeight()+2));
		}
	}
	
	/*
	 * 改变投保人-车主拍照set的背景图,isSamePerson表示是否都一致
	 */
	private void changeSetPersonButtonBg(boolean isSamePerson)
	{
		View view=findViewById(R.id.btn_person_set);
		if(isSamePerson)
		{
			view.setBackgroundResource(R.drawable.btn_set_person);
		}else{
			view.setBackgroundResource(R.drawable.btn_person_unequally);
		}
	}
	
	private String getPopupMenuViewSlipeButton(int viewId)
	{
		// Returns null when the popup was never created or the layout has no view with that id.
		String selectedValue=null;
		if(mPopupWindow!=null)
		{
			View popView=mPopupWindow.getContentView();
			ViewSlipeButton slipeButton=(ViewSlipeButton)popView.findViewById(viewId);
			if(slipeButton!=null)
			{
				selectedValue=slipeButton.getSelValue();
			}
		}
		return selectedValue;
	}
	private void setPopupMenuViewSlipeButton(int viewId,boolean vspState)
	{
		if(mPopupWindow!=null)
		{
			View popView=mPopupWindow.getContentView();
			ViewSlipeButton slipeButton=(ViewSlipeButton)popView.findViewById(viewId);
			if(slipeButton!=null)
			{
				if(vspState)
				{
					slipeButton.setSelValue(VALUE_IS_SAME);
				}else{
					slipeButton.setSelValue(VALUE_UN_SAME);
				}
			}
		}
	}
	@SuppressWarnings("deprecation")
	public PopupWindow createPopupMenu(Context context) {
		PopupWindow mPopupWindow = null;
		try {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup mContentView = (ViewGroup) mInflater.inflate(R.layout.layout_popup_menu, null, true);
			mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPopupWindow;
	}
	/**
	 * 同步到远程服务器上
	 * @param albumName
	 */
	private void requestCreateAlbum(final String albumName)
	{
		// The eid from ZZBConfig serves as the user both in the request and in the local record.
		// On STATUS "0" the server's ALBUMID is used for the local insert, and success returns id
		// and name to the caller and finishes. Any other status shows the server's MESSAGE.
		final String uuid = ZZBConfig.getInstance(this).get("eid");
		ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler() {
			public void onSuccess(JSONObject response) {
				try {
					dismissWaitingDialog();
					JSONObject res = response;
					String status = res.getString("STATUS");
					String msg = res.getString("MESSAGE");
					
					if (status.equals("0"))
					{	
						String albumId = response.getString("ALBUMID");
						boolean ret=createNewAlbum(albumName,albumId,uuid);
						if(ret)
						{
							showToast("创建相册成功了");
							Intent intent = new Intent();
	    					intent.putExtra(EXTRA_ALBUMD_ID, albumId);
	    					intent.putExtra(EXTRA_ALBUM_NAME, albumName);
	    					setResult(RESULT_OK, intent);
	    					finish();							
						}else{
							showDialog("创建相册失败了");
						}
					}
					else{
					
						showDialog(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissWaitingDialog();
					showDialog("创建相册失败了");
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showWaitingDialog("正在创建相册...","",TAG);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissWaitingDialog();
				showDialog(content);
			}			
		};
		ImageRequest.getImageRequest().createAlbum(this,handler, uuid,albumName);
	}
	/**
	 * 本地创建相册
	 * @param albumName
	 * @param albumdId
	 */
	private boolean createNewAlbum(String albumName,String albumdId,String Uer)
	{
		if(mAlbumInfoModel!=null)
		{
			try {				
				// The whole album info is serialized with fastjson into the record's value; only
				// after a successful insert is a sync task created, with a null previous state,
				// and the sync service notified. The method returns false if the model is null or
				// any step throws.
				String jsonObj=com.alibaba.fastjson.JSONObject.toJSONString(mAlbumInfoModel);
				AlbumVOModel albumVOModel=new AlbumVOModel();
				albumVOModel.setValue(jsonObj);
				albumVOModel.setUser(Uer);
				albumVOModel.setAlbumName(albumName);
				albumVOModel.setAlbumId(albumdId);
				String dateStr = DateTools.getCurrentTime();
				albumVOModel.setCreateDate(dateStr);
				AlbumDBAdapter db = getDBAdapter();
				boolean ret= db.insertAlbumItem(albumVOModel);
				if(ret){
					//创建同步任务
					new SyncImgTools(this).createSyncTask(albumVOModel, null, Uer);
					SyncPhotoInfoService.notifyDataChanged(this);
				}
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private void save()
	{
		if(mAlbumVOModel!=null)
		{
			try {
				// The current slots are serialized into the loaded record before the change check,
				// so the sync task receives the new content; the database update runs whether or
				// not anything changed.
				String jsonObj=com.alibaba.fastjson.JSONObject.toJSONString(mAlbumInfoModel);
				mAlbumVOModel.setValue(jsonObj);
				
				checkAlbumChange(mAlbumVOModel);
				
				AlbumDBAdapter db = getDBAdapter();
				boolean ret=db.updateAlbumItem(mAlbumVOModel);
				if(ret){
					showToast("保存成功了");
				}else{
					showToast("保存失败了");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 检查相册是否有更新,如果有则提交最新的数据内容
	 * @param current
	 */
	private void checkAlbumChange(AlbumVOModel current)
	{
		if(current!=null&&mIsAlbumChanged)
		{
			Log.d(TAG, "checkAlbumChange");
			try {
				// The stored copy is read before updateAlbumItem runs in save, so it still holds
				// the previous content passed to createSyncTask next to the new record.
				AlbumVOModel albumOriginal=getAlbumVOModelFromDB(current.getAlbumId());
				if(albumOriginal!=null)
				{
					final String uuid = ZZBConfig.getInstance(this).get("eid");
					SyncImgTools syncTools = new SyncImgTools(this);
					syncTools.createSyncTask(mAlbumVOModel, albumOriginal, uuid);
					SyncPhotoInfoService.notifyDataChanged(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * 点击相册：选择图片加载路径
	 */
	private void doSelect() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_SELECT_CDDE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful gallery pick is handled; a cancelled pick leaves the page as it was.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_SELECT_CDDE) {
				if (data == null || data.getData() == null) {
					// This result is overwritten if finishTakePic later sets its own.
					this.setResult(Activity.RESULT_CANCELED);
					showToast("拍照失败，请重新尝试拍摄！");
					return;
				}
				// The flag is set before the path is resolved, so it stays true even when
				// resolution fails.
				mIsAlbumChanged=true;
				Uri uri = data.getData();
				// On success the slot takes the resolved file path and the preview face opens, so
				// a gallery pick is confirmed or retaken with the same buttons as a camera
				// capture.
				String filepath=ImgIOHelper.getPath(this, uri);
				if (!TextUtils.isEmpty(filepath)) {
					
					if(mCurrentPhotoModel!=null)
					{
						mCurrentPhotoModel.setImageUrl(filepath);
					}
					//预览
					this.setPreivewImage(filepath);
					vf_takepicture.setDisplayedChild(PICTURE_PREVIEW_FACE);
				} else {
					showToast("获取图片失败!");
				}
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG," == onConfigurationChanged");
	}
	
	View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Cancel finishes without calling setResult, so the caller gets the last result set,
			// which is RESULT_CANCELED unless something else was set earlier.
			if (v.getId() == R.id.btn_take_picture) {
				onTakePicClick();
			} else if (v.getId() == R.id.btn_cancel_button) {
				finish();
			}else if(v.getId() == R.id.btn_album_button){
				doSelect();
			} else if (v.getId() == R.id.btn_re_preview) {
				onReTakeClick();
			} else if (v.getId() == R.id.btn_sure_preview) {
				onTakePicSureClick();
			} else if (v.getId() == R.id.btn_skip) {
				onButtonSkipClick();
			} else if (v.getId() == R.id.btn_person_set) {
				showPopupmenu(v);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// MSG_TAKE_PICTURE is the capture result sent back to mHandler, which was handed to
		// PreviewFragment.stopPreview. Any non-null obj other than "ERROR" counts as success, and
		// the picture is then read from mPath, the path given to the fragment in switcTakePhoto.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PreviewFragment.MSG_TAKE_PICTURE:
				String retObj = (String) msg.obj;
				if (retObj != null && !retObj.equals("ERROR") ) {
					// Marking the album changed lets save queue a sync task; on failure only a
					// toast is shown and the slot's image URL is left unchanged.
					mIsAlbumChanged=true;
					if(mCurrentPhotoModel!=null)
					{
						mCurrentPhotoModel.setImageUrl(mPath);
					}
					setPreivewImage(mPath);
					vf_takepicture.setDisplayedChild(PICTURE_PREVIEW_FACE);
				} else {
					showToast("拍照失败了");
				}
				break;
			default:
				break;
			}
		}
	};
}
