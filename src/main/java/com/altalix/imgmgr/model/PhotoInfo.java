/*
 * Serializable record of one album as kept on the device: its name, creating login, album ID,
 * binding state and bound business number, a record ID, plate number, owner name, a state code and
 * the photos in it. It has only getters and setters, so keeping the fields consistent with each
 * other is left to callers.
 */
package com.altalix.imgmgr.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoInfo  implements Serializable
{
	/**
	 * Java serialization compares this value when reading an object back. Changing it makes
	 * instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	//设置相册名称
	String albumName;
	//创建人
	String loginNo;
	//相册ID
	String albumId;
	//绑定完成状态
	int bindState;
	//绑定业务单号
	String value;
	//记录ID
	int  _id;
	//车牌号码
	String  _plateNumber;
	//车主姓名
	String _ownerName;

	/**
	 * Plain int state code with no comment of its own. Nothing here limits its values.
	 */
	int state;



	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLoginNo() {
		return loginNo;
	}

	public void setLoginNo(String loginNo) {
		this.loginNo = loginNo;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	/**
	 * Starts as an empty list, so getPhotos returns null only after setPhotos(null). The getter
	 * hands out the live list, so changes made through it alter this object.
	 */
	ArrayList<PhotoModel> photos=new ArrayList<PhotoModel>();
	
	public ArrayList<PhotoModel> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<PhotoModel> photos) {
		this.photos = photos;
	}
	
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String get_plateNumber() {
		return _plateNumber;
	}

	public void set_plateNumber(String _plateNumber) {
		this._plateNumber = _plateNumber;
	}

	public String get_ownerName() {
		return _ownerName;
	}

	public void set_ownerName(String _ownerName) {
		this._ownerName = _ownerName;
	}

	/**
	 * Static accessor for the serialization constant, so it always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public int getBindState() {
		return bindState;
	}

	public void setBindState(int bindState) {
		this.bindState = bindState;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
