/*
 * Holds the two photo template lists, personal documents and vehicle photos, which fastjson fills
 * through the setters. Both lists start empty, so a JSON text without one of the keys leaves an
 * empty list rather than null.
 */
package com.altalix.album.bean;

import com.altalix.imgmgr.model.PhotoModel;

import java.util.ArrayList;

/**
 * 照片类型模板（assets/album_template_model.txt）：个人证件类 PhotoInfo 与车辆类 CarInfo
 */
public class AlbumTemplateModel {

    ArrayList<PhotoTemplate> photoInfo = new ArrayList<PhotoTemplate>();

    ArrayList<PhotoTemplate> carInfo = new ArrayList<PhotoTemplate>();

    public ArrayList<PhotoTemplate> getPhotoInfo() {
        return photoInfo;
    }

    public void setPhotoInfo(ArrayList<PhotoTemplate> photoInfo) {
        this.photoInfo = photoInfo;
    }

    public ArrayList<PhotoTemplate> getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(ArrayList<PhotoTemplate> carInfo) {
        this.carInfo = carInfo;
    }

    /**
     * 一种照片：模板中的一张照片（name 为上传用的 key，displayName 为显示名称），另有缩略图 thumb
     */
    public static class PhotoTemplate extends PhotoModel {

        private static final long serialVersionUID = 1L;

        /**
         * Thumbnail image of the template entry, filled from the same JSON as the inherited
         * fields.
         */
        String thumb;

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
