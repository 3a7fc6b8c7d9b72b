/*
 * Serializable record of one image: id, path, thumbnail, bucket, slot key and name, and selection
 * flags.
 */
package com.altalix.album;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

	public long imageId;
	public String path;
	public String thumbnails;
	public String bucket;
	public String key;
	public String keyName;
	public boolean isSelected;
	public boolean isOnClick = false;
}
