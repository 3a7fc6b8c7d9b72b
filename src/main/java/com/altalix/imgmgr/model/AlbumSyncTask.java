/*
 * Holds one queued album sync job as a mutable record: which album, what kind of job, its current
 * state, an extra value, a timestamp, the creating user and, for image deletions, the image key.
 * Nothing here checks or links the fields. Callers fill it through the constructor or the setters
 * and read it back through the matching getters.
 */
package com.altalix.imgmgr.model;

/**
 * 同步相册状态类
 */
public class AlbumSyncTask {

    //语句ID
    String _id;

    //相册ID
    String _albumId;

    //任务类型
    int _albumType;

    //状态
    int _albumState;

    //扩展字段
    String _value;

    //时间戳
    long _date;

    //创建人
    String _logingNo;

    //删除任务的图片Key
    String imageKey;

    /**
     * Leaves every field at its Java default: null strings and zero numbers. Callers must then set
     * each field they rely on.
     */
    public AlbumSyncTask(){

    }

    /**
     * Copies each argument straight into its field. Type and state are plain ints, so a code
     * outside the known ranges is stored as given.
     */
    public AlbumSyncTask(String id, String albumId, int albumType, int albumState, String value, long date, String logingNo, String imageKey){
        _id = id;
        _albumId = albumId;
        _albumType = albumType;
        _albumState = albumState;
        _value = value;
        _date = date;
        _logingNo = logingNo;
        this.imageKey = imageKey;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_albumId() {
        return _albumId;
    }

    public void set_albumId(String _albumId) {
        this._albumId = _albumId;
    }

    public int get_albumType() {
        return _albumType;
    }

    public void set_albumType(int _albumType) {
        this._albumType = _albumType;
    }

    public int get_albumState() {
        return _albumState;
    }

    public void set_albumState(int _albumState) {
        this._albumState = _albumState;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    public long get_date() {
        return _date;
    }

    public void set_date(long _date) {
        this._date = _date;
    }

    public String get_logingNo() {
        return _logingNo;
    }

    public void set_logingNo(String _logingNo) {
        this._logingNo = _logingNo;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
}
