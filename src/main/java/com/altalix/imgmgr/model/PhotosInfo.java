package com.altalix.imgmgr.model;

import java.util.ArrayList;

/**
 * Plain holder with no accessors apart from the photo list; the other fields are package-private
 * and read directly.
 */
public class PhotosInfo
{

	String user;
	String albumId;
	String albumName;
	int state;//状态
	int bindState;
	String _plateNumber;
	String _ownerName;
	String value;
	public ArrayList<PhotoModel> getPhoto() {
		return mPhotos;
	}

	public void setPhoto(ArrayList<PhotoModel> mPhotos) {
		this.mPhotos = mPhotos;
	}

	/**
	 * Starts as an empty list; setPhoto can replace it with null.
	 */
	ArrayList<PhotoModel> mPhotos=new ArrayList<PhotoModel>();
	
}
