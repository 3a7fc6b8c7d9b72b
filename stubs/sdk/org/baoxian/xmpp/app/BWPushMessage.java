/*
 * Stand-in for the XMPP push library's BWPushMessage: the push message body. The push server sends
 * it as JSON (parsed with fastjson) and the app stores, lists and passes it on (Serializable).
 */
package org.baoxian.xmpp.app;

import java.io.Serializable;

public class BWPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgID;
    private String msgType;
    private String msgTitle;
    private String msgText;
    private String msgDate;
    private String msgUser;
    private int msgState;
    private String bizId;
    private String bizStatus;
    private String taskType;
    private String msgSender;
    private String enablePay;
    private String payStyle;
    private String zzbPrvId;

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    public String getMsgUser() {
        return msgUser;
    }

    public void setMsgUser(String msgUser) {
        this.msgUser = msgUser;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getMsgSender() {
        return msgSender;
    }

    public void setMsgSender(String msgSender) {
        this.msgSender = msgSender;
    }

    public String getEnablePay() {
        return enablePay;
    }

    public void setEnablePay(String enablePay) {
        this.enablePay = enablePay;
    }

    public String getPayStyle() {
        return payStyle;
    }

    public void setPayStyle(String payStyle) {
        this.payStyle = payStyle;
    }

    public String getZzbPrvId() {
        return zzbPrvId;
    }

    public void setZzbPrvId(String zzbPrvId) {
        this.zzbPrvId = zzbPrvId;
    }
}
