/*
 * Bean for one saved delivery address: numeric id, province, city and zone ids, street address,
 * contact name and phone, postcode, and whether it is the default. Unlike DeliverInfo, it does not
 * implement Serializable.
 */
package com.draberia.aep.bean;

/**
 * 配送地址（DELIVERY/METHOD 的 addresses）
 */
public class DeliveryAddressInfo {

    /**
     * A long, not an int, so ids above 2^31-1 fit.
     */
    long id;
    /**
     * Region ids are ints that start at 0, so 0 cannot be told apart from a value that was never
     * set.
     */
    int provinceId;
    int cityId;
    int zoneId;
    String address;
    String contactName;
    String contactTel;
    String postCode;
    boolean isDefault;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    /**
     * Named getIsDefault rather than isDefault(), so JavaBeans rules see a property called
     * isDefault, the same as the field name.
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
