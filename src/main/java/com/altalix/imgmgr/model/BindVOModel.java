/*
 * Links an image album to a business record by its record ID, business number, album ID and
 * business type. The class also names three business-type strings (enquiry, multi-code enquiry and
 * new policy creation) that callers can put in bizType.
 */
package com.altalix.imgmgr.model;

/**
 *影像相册和业务关联类
 */
public class BindVOModel {

    //影像绑定影像ID
    String _ID;

    //影像绑定业务编号
    String bizId;

    //影像绑定的相册ID
    String albumId;

    //影像绑定的业务类型
    String bizType;

    //业务类型：询价
    public static final String BIZ_TYPE_ENQUIRY = "enquiry";

    //业务类型：多码询价
    public static final String BIZ_TYPE_MULTIINFO = "multiInfo";

    //业务类型：生成新投保单
    public static final String BIZ_TYPE_CREATE_NEW_INSURE = "createNewInsure";

    public String get_ID() {
        return _ID;
    }

    public void set_ID(String _ID) {
        this._ID = _ID;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Returns whatever was set. The value is not limited to the three BIZ_TYPE constants, and it
     * is null until setBizType is called.
     */
    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}
