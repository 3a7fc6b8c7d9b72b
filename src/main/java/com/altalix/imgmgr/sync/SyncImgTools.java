/*
 * Compares the photo slots of a current album with those of a previous snapshot and writes one
 * sync task row per changed slot through AlbumOrderSQLiteHelper. createSyncTask pairs slots by
 * index. It calls addAlbumOrder for new or changed URLs and addDeleteOrder for cleared ones. Each
 * task row stores the album id, login number, a timestamp, the image key and a JSON payload.
 */
package com.altalix.imgmgr.sync;

import android.content.Context;
import android.util.Log;

import com.altalix.imgmgr.db.AlbumOrderSQLiteHelper;
import com.altalix.imgmgr.model.AlbumInfoModel;
import com.altalix.imgmgr.model.AlbumSyncTask;
import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.model.PhotoModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncImgTools {
	
	public static final String TAG = "SyncImgTools";
	private Context mContext;
	public SyncImgTools(Context context){
		this.mContext =context;
	}
	/**
	 * The current album and its photo list must be non-null. An old list, if present, needs at
	 * least as many entries as the current one. Any exception is caught and printed, so tasks
	 * already written for earlier slots remain and later slots are not processed.
	 */
	public void createSyncTask(AlbumVOModel currentAlbumVOModel,AlbumVOModel oldAlbumVOModel,String loginNo){
		try {
			AlbumOrderSQLiteHelper albumOrderSQLiteHelper = new AlbumOrderSQLiteHelper(mContext);

			ArrayList<PhotoModel> currentList = currentAlbumVOModel.getmAlbumInfoModel().getPhotosInfo().getPhoto();
			// Stays null when there is no previous snapshot, so every current slot with a URL is
			// treated as new.
			ArrayList<PhotoModel> oldList = null;
			if (oldAlbumVOModel != null && oldAlbumVOModel.getmAlbumInfoModel() != null) {
				AlbumInfoModel albumInfoModel = oldAlbumVOModel.getmAlbumInfoModel();
				
				if (albumInfoModel.getPhotosInfo()!=null) {
					oldList = albumInfoModel.getPhotosInfo().getPhoto();
				}
			}
			
			for(int i=0;i<currentList.size();i++){
				PhotoModel newChild = currentList.get(i);
				PhotoModel oldChild = null;
				if (oldList!=null) {
					oldChild = oldList.get(i);
				}
				
				// Example: an old empty URL and a new "a.jpg" queue an add task, while both URLs
				// empty queue nothing.
				if (oldChild == null || oldChild.getImageUrl() == null || oldChild.getImageUrl().length()==0){//新建
	
					if(newChild.getImageUrl() != null && newChild.getImageUrl().length()>0){
						addAlbumOrder(currentAlbumVOModel, loginNo, albumOrderSQLiteHelper, newChild);
					}
				}else {
					// Equal non-null URLs queue nothing. A differing URL queues a single type 0
					// task built from the new photo, with no separate task for the old file.
					if(oldChild.getImageUrl() != null && newChild.getImageUrl() != null && !oldChild.getImageUrl().equals(newChild.getImageUrl())){
						addAlbumOrder(currentAlbumVOModel, loginNo, albumOrderSQLiteHelper, newChild);
					}
					// The old slot had a URL and the new one is null or empty, so a delete is
					// queued. It is built from oldChild, so IMAGEKEY and FILE come from the
					// old slot.
					if(oldChild.getImageUrl() != null && (newChild.getImageUrl() == null || newChild.getImageUrl().length()==0)){
						addDeleteOrder(currentAlbumVOModel, loginNo, albumOrderSQLiteHelper, oldChild);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a task with state 0 and type 0 whose JSON value holds IMAGEKEY as the photo name and
	 * FILE as its URL. The name is also stored on its own through setImageKey.
	 */
	private void addAlbumOrder( AlbumVOModel albumVOModel, String loginNo, AlbumOrderSQLiteHelper albumOrderSQLiteHelper,
			PhotoModel newChild) throws JSONException {
		AlbumSyncTask albumImageOder = new AlbumSyncTask();
		JSONObject value = new JSONObject();
		value.put("IMAGEKEY",newChild.getName());
		value.put("FILE",newChild.getImageUrl());
		albumImageOder.set_albumId(albumVOModel.getAlbumId());
		albumImageOder.set_albumState(0);
		albumImageOder.set_albumType(0);
		albumImageOder.set_date(System.currentTimeMillis());
		albumImageOder.set_logingNo(loginNo);
		albumImageOder.set_value(value.toString());
		albumImageOder.setImageKey(newChild.getName());
		albumOrderSQLiteHelper.createAlbumOrder(albumImageOder);
		
		Log.d(TAG, "addAlbumOrder:"+newChild.getName() +"   "+value.toString());
	}
	
	/**
	 * Mirrors addAlbumOrder but sets type 4 and takes every field from the old photo.
	 */
	private void addDeleteOrder( AlbumVOModel albumVOModel, String loginNo, AlbumOrderSQLiteHelper albumOrderSQLiteHelper,
			PhotoModel oldChild) throws JSONException {
		AlbumSyncTask albumImageOder = new AlbumSyncTask();
		JSONObject value = new JSONObject();
		value.put("IMAGEKEY",oldChild.getName());
		value.put("FILE",oldChild.getImageUrl());
		albumImageOder.set_albumId(albumVOModel.getAlbumId());
		albumImageOder.set_albumState(0);
		albumImageOder.set_albumType(4);
		albumImageOder.set_date(System.currentTimeMillis());
		albumImageOder.set_logingNo(loginNo);
		albumImageOder.set_value(value.toString());
		albumImageOder.setImageKey(oldChild.getName());
		albumOrderSQLiteHelper.createAlbumOrder(albumImageOder);
		
		Log.d(TAG, "addDeleteOrder:"+oldChild.getName() +"   "+value.toString());
	}
}
