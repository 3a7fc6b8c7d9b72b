/*
 * Request body for saving an album's image record to the COS image service. It carries account and
 * bucket identifiers, agent code and name, the external business number, the vehicle owner, plate
 * number, VIN, creation time, the insured person's name, and a list of per-file entries.
 * CosImageRequest.saveCosImgContent fills in a blank plate number or insured name and then
 * serializes the whole object with fastjson as the POST body. Every field is public and most also
 * have a getter and setter, so a value can be set either way.
 */
package com.altalix.imgmgr.request;

import java.io.Serializable;
import java.util.List;

/**
 * Both this class and its nested ImageItem implement Serializable, since IMAGELIST holds ImageItem
 * entries. Neither declares a serialVersionUID, so the default computed value applies.
 */
public class CosImageItem implements Serializable{
    
    /**
     * 访问ID
     */
    public String ACCESSID;
    /**
     * 空间名
     */
    public String BUCKET;
    /**
     * 渠道代码
     */
    public String AGENTCODE;
    /**
     * 渠道名称
     */
    public String AGENTNAME;
    /**
     * 外部业务号
     */
    public String BIZNO;
    /**
     * 车主信息
     */
    public String CAROWNER;
    /**
     * 车牌号码
     */
    public String PLATENUM;
    /**
     * 车架号
     */
    public String VINNO;
    /**
     * 创建时间
     */
    public String CREATETIME;
    /**
     * 用来标示被保人的姓名字段
     */
    public String RECOGNIZEE;
    /**
     * 文件信息数组
     */
    public List<ImageItem> IMAGELIST;

    public String getACCESSID() {
        return ACCESSID;
    }

    public void setACCESSID(String ACCESSID) {
        this.ACCESSID = ACCESSID;
    }

    public String getBUCKET() {
        return BUCKET;
    }

    public void setBUCKET(String BUCKET) {
        this.BUCKET = BUCKET;
    }

    public String getAGENTCODE() {
        return AGENTCODE;
    }

    public void setAGENTCODE(String AGENTCODE) {
        this.AGENTCODE = AGENTCODE;
    }

    public String getAGENTNAME() {
        return AGENTNAME;
    }

    public void setAGENTNAME(String AGENTNAME) {
        this.AGENTNAME = AGENTNAME;
    }

    public String getBIZNO() {
        return BIZNO;
    }

    public void setBIZNO(String BIZNO) {
        this.BIZNO = BIZNO;
    }


    public String getCAROWNER() {
        return CAROWNER;
    }

    public void setCAROWNER(String CAROWNER) {
        this.CAROWNER = CAROWNER;
    }

    public String getPLATENUM() {
        return PLATENUM;
    }

    public void setPLATENUM(String PLATENUM) {
        this.PLATENUM = PLATENUM;
    }

    public String getVINNO() {
        return VINNO;
    }

    public void setVINNO(String VINNO) {
        this.VINNO = VINNO;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }

    public void setCREATETIME(String CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public String getRECOGNIZEE() {
        return RECOGNIZEE;
    }

    public void setRECOGNIZEE(String RECOGNIZEE) {
        this.RECOGNIZEE = RECOGNIZEE;
    }

    /**
     * Nothing initializes the list, so this returns null until setIMAGELIST or a direct assignment
     * supplies one.
     */
    public List<ImageItem> getIMAGELIST() {
        return IMAGELIST;
    }

    public void setIMAGELIST(List<ImageItem> IMAGELIST) {
        this.IMAGELIST = IMAGELIST;
    }



    /****
     * 文件信息
     */
    public static class ImageItem implements Serializable {
        /**
         * ACTION is a free-form string, and nothing here limits its values.
         */
        public String ACTION;
        public String KEY;
        public String URL;
        public String NAME;
        /**
         * Unlike the other four fields, thumb has no getter or setter and is reached only as a
         * public field.
         */
        public String thumb;

        public String getKEY() {
            return KEY;
        }

        public void setKEY(String KEY) {
            this.KEY = KEY;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public String getACTION() {
            return ACTION;
        }

        public void setACTION(String ACTION) {
            this.ACTION = ACTION;
        }
    }
}
