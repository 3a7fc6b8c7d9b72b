/*
 * Serializable public-field record for one photo; isOnClick starts false, and the other fields
 * take Java defaults.
 */
package com.altalix.album.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    public String path;

    public String bucket;
    public String keyName;
    public long imageId;
    public String thumbnails;

    public String key;

    public boolean isSelected;
    public boolean isOnClick = false;
}
