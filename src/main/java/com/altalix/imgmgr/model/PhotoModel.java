/*
 * Serializable record of one photo: its path or URL, display name, album ID, an MD5 digest that
 * setImageUrl keeps in step with the URL, selection and upload flags, a state code, a version and
 * a name, and a nested holder for a list of PhotoKey entries. toString returns the display name,
 * so anything that renders the object as text shows that name.
 */
package com.altalix.imgmgr.model;

import com.altalix.imgmgr.util.MD5;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	String imageUrl;
    String displayName;
    String albumId;
    String md5;

    public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	boolean isSelected=false;

	boolean isUpdateOK;
   
    int imgState;

	String imgVersion;

	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
        return displayName;
    }

	/**
	 * A null argument is ignored and leaves both imageUrl and md5 as they were. A non-empty string
	 * is stored and md5 is recomputed from the URL text with MD5.md5sum. An empty string is stored
	 * and md5 is cleared to null.
	 */
	public void setImageUrl(String _imageUrl)
{
	if(_imageUrl != null) {
		imageUrl = _imageUrl;
		if (imageUrl != null && imageUrl.length() > 0) {
			md5 = MD5.md5sum(imageUrl);
		} else {
			md5 = null;
		}
	}
    
}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
  
    String thumbnail;
    
    /**
     * Non-static inner class, so each instance holds a reference to its enclosing PhotoModel.
     * Serializing a PhotoKeys therefore also serializes that PhotoModel.
     */
    public class PhotoKeys implements Serializable
    {

    	private static final long serialVersionUID = 1L;

    	public void setKey(ArrayList<PhotoKey> mArryListPhotoKeys)
    	{
    		arryListPhotoKeys=mArryListPhotoKeys;
    	}
    	
    	public ArrayList<PhotoKey> getKey()
    	{
    		return arryListPhotoKeys;
    	}
    	
    	
    	ArrayList<PhotoKey> arryListPhotoKeys=new  ArrayList<PhotoKey>();

    	
    }


    /**
     * The field has the same name as its type. It starts null, so getPhotoKeys returns null until
     * setPhotoKeys is called.
     */
    PhotoKeys PhotoKeys;
    
 
	
	public PhotoKeys getPhotoKeys() {
		return PhotoKeys;
	}

	public void setPhotoKeys(PhotoKeys mPhotoKeys) {
		PhotoKeys = mPhotoKeys;
	}

	

	/**
	 * Assigns imageUrl directly. Unlike setImageUrl, it leaves md5 unchanged and also accepts
	 * null.
	 */
	public void  photo(String mPath)
	{
		imageUrl=mPath;
	}

    public String getImageUrl() {
		return imageUrl;
	}

	public int getImgState() {
		return imgState;
	}

	public void setImgState(int imgState) {
		this.imgState = imgState;
	}

	public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String mAlbumId)
    {
        this.albumId = mAlbumId;
    }


	public boolean isUpdateOK() {
		return isUpdateOK;
	}

	public void setUpdateOK(boolean updateOK) {
		isUpdateOK = updateOK;
	}

	/**
	 * Returns null when no display name has been set.
	 */
	@Override
	public String toString(){

		return displayName;
	}
}
