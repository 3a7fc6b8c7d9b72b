package com.altalix.imgmgr.model;

/**
 * 相册队列相册类型
 *
 */
public class AlbumType {

    //图片上传，仅上传图片内容，无需上传相册信息
    public static final int _IMAGE_UPLOAD = 0;

    //相册信息上传，仅上传相册信息，图片已上传
    public static final int _INFO_UPLOAD = 1;

    //相册新建
    public static final int _ALBUM_CREATE = 2;

    //相册删除
    public static final int _ALBUM_DELETE = 3;

    //图片删除
    public static final int _IMAGE_DELETE = 4;

}
