/*
 * Row of the local album table, keeping the album content as a JSON string in value.
 * getmAlbumInfoModel parses that string lazily and caches the result. setValue clears the cache so
 * the next read parses the new text, and getAlbumCoverUrl walks the parsed photo list to find the
 * cover.
 */
package com.altalix.imgmgr.model;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 相册记录：本地相册表的一行，value 为相册内容（AlbumInfoModel）的 JSON
 */
public class AlbumVOModel {

    //相册ID
    String albumId;

    //相册名称
    String albumName;

    //相册内容 JSON
    String value;

    //创建时间
    String createDate;

    //创建人
    String user;

    //是否已绑定业务
    boolean bound;

    //由 value 解析出的相册内容，value 改变时重新解析
    AlbumInfoModel mAlbumInfoModel;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        // Without this reset, the model parsed from the old JSON would still be returned.
        mAlbumInfoModel = null;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * Null when value is empty or is not an album JSON.
     */
    public AlbumInfoModel getmAlbumInfoModel() {
        // A failed parse leaves the cache null, so each later call tries again; a null or empty
        // value is never parsed.
        if (mAlbumInfoModel == null && value != null && value.length() > 0) {
            try {
                mAlbumInfoModel = JSONObject.parseObject(value, AlbumInfoModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mAlbumInfoModel;
    }

    /**
     * 封面：第一张有图片路径的照片，没有则为 null
     */
    public String getAlbumCoverUrl() {
        AlbumInfoModel albumInfoModel = getmAlbumInfoModel();
        if (albumInfoModel != null && albumInfoModel.getPhotosInfo() != null) {
            ArrayList<PhotoModel> photos = albumInfoModel.getPhotosInfo().getPhoto();
            if (photos != null) {
                // Photos with a null or empty imageUrl are skipped. With photos [empty, "a.jpg",
                // "b.jpg"] the cover is "a.jpg".
                for (int i = 0; i < photos.size(); i++) {
                    String url = photos.get(i).getImageUrl();
                    if (url != null && url.length() > 0) {
                        return url;
                    }
                }
            }
        }
        return null;
    }
}
