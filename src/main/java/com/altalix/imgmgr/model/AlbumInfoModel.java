/*
 * Wraps the parsed album content, the PhotosInfo holding the photo list, as fastjson fills it from
 * AlbumVOModel.value.
 */
package com.altalix.imgmgr.model;

/**
 * 相册内容：相册模板（assets/album_template.txt 的 "AlbumTemplate"）及按模板拍下的照片
 */
public class AlbumInfoModel {

    PhotosInfo photosInfo;

    public PhotosInfo getPhotosInfo() {
        return photosInfo;
    }

    public void setPhotosInfo(PhotosInfo photosInfo) {
        this.photosInfo = photosInfo;
    }
}
