/*
 * Serializable bean for delivery details: the method, the receiver's name, address, mobile, phone
 * and postcode, and a remark. It only stores values and checks none of them.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 配送信息（deliveryInfo）
 */
public class DeliverInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as a DeliveryMethod object, not a String, so it is written along with this object. If
     * DeliveryMethod were not Serializable, writing a DeliverInfo with this set would throw
     * NotSerializableException.
     */
    DeliveryMethod deliveryMethod;
    String personName;
    String receiveAddress;
    /**
     * Mobile and landline are kept in separate fields, and either can be null while the other is
     * set.
     */
    String receiveMobile;
    String receivePhone;
    String receivePostcode;
    String remark;

    public DeliveryMethod getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(DeliveryMethod deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    public String getReceiveMobile() {
        return receiveMobile;
    }

    public void setReceiveMobile(String receiveMobile) {
        this.receiveMobile = receiveMobile;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        this.receivePhone = receivePhone;
    }

    public String getReceivePostcode() {
        return receivePostcode;
    }

    public void setReceivePostcode(String receivePostcode) {
        this.receivePostcode = receivePostcode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
