/*
 * Plain bean holding a person's name, gender, mobile, email and certificate name, type and number,
 * with one getter and one setter per field. OwnerInfo extends it with its own fields. It
 * implements Serializable with a fixed serialVersionUID, so instances can go through Java
 * serialization.
 */
package com.draberia.aep.bean;

import java.io.Serializable;

/**
 * 投保人、被保险人、受益人共有的人员信息
 */
public class BaseInsuredInfo implements Serializable {

    /**
     * A fixed id keeps serialized instances readable after compatible field changes. Changing the
     * value makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a String that starts as null, and no setter checks format, so any text, or
     * null, is stored as given.
     */
    String personName;
    String gender;
    String mobile;
    String email;
    String certName;
    String certType;
    String certNumber;

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getCertNumber() {
        return certNumber;
    }

    public void setCertNumber(String certNumber) {
        this.certNumber = certNumber;
    }
}
