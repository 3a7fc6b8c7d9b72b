package com.altalix.imgmgr.model;

/**
 * 相册状态
 *
 */
public class AlbumState {
    //创建相册
    public static final int ALBUM_CRATE = 0;

    //上传中
    public static final int ALBUM_UPLOADING = 1;

    //已上传
    public static final int ALBUM_UPLOADED = 2;

    //取消
    public static final int ALBUM_CANCEL = 3;

    //异常
    public static final int ALBUM_ERROR = 4;

    //网络超时
    public static final int ALBUM_NET_ERROR = 5;

    //删除
    public static final int ALBUM_DELETE = 6;

}
